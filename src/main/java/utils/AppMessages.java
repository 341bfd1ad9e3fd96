package utils;

import android.app.Activity;
import android.app.AlertDialog;

import ru.chop6fri.R;

/**
 * Messages shown by the home screen.
 */
public class AppMessages {
    /**
     * Asks whether to leave the app. Yes closes all its screens, No dismisses the question.
     */
    public static void showExitMessage(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.exit)
                .setMessage(R.string.exit_prompt)
                .setPositiveButton(R.string.yes, (dialog, which) -> activity.finishAffinity())
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
