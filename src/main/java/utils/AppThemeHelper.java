package utils;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import ru.chop6fri.R;

/**
 * Sets the app theme on a screen. Call it before setContentView.
 */
public class AppThemeHelper {
    public static void applyTheme(Activity activity, FragmentManager fragmentManager) {
        activity.setTheme(R.style.AppTheme);
    }
}
