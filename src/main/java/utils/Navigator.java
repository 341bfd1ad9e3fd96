/*
 * Starts activities through one shared Navigator and fills each Intent with the extras its target
 * reads. Every open method builds an explicit Intent for the target class, adds its extras under
 * plain string keys and hands the Intent to start. start launches it and finishes the caller when
 * asked to. A receiving screen has to read the same key names that are written here.
 */
package utils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import ru.brivoRio.models.content.Contents;
import ru.brivoRio.models.quiz.ResultModel;

/**
 * Opens screens. Each method starts the target from the given activity and finishes that
 * activity when finish is true.
 */
public class Navigator {
    private static Navigator instance;

    /**
     * The constructor is private, so getInstance is the only way to get a Navigator, and
     * synchronized keeps two threads from each creating one.
     */
    private Navigator() {
    }

    public static synchronized Navigator getInstance() {
        if (instance == null) {
            instance = new Navigator();
        }
        return instance;
    }

    public void openActivity(Activity activity, Class<?> target, boolean finish) {
        start(activity, new Intent(activity, target), finish);
    }

    /**
     * Opens a score card with the counts and the per-question results it reads.
     */
    public void openScoreCard(Activity activity, Class<?> target, int correct, int wrong, int skipped,
                              ArrayList<ResultModel> results, boolean finish) {
        Intent intent = new Intent(activity, target);
        // The score card must read these same keys. The results travel as a parcelable list, so
        // ResultModel has to be Parcelable for this call to compile.
        intent.putExtra("score", correct);
        intent.putExtra("wrong_ans", wrong);
        intent.putExtra("skip", skipped);
        intent.putParcelableArrayListExtra("item", results);
        start(activity, intent, finish);
    }

    public void openWithData(Activity activity, Class<?> target, Contents content, boolean finish) {
        Intent intent = new Intent(activity, target);
        intent.putExtra("content", content);
        start(activity, intent, finish);
    }

    public void openWithTitleAndUrl(Activity activity, Class<?> target, String title, String url, boolean finish) {
        Intent intent = new Intent(activity, target);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        start(activity, intent, finish);
    }

    private void start(Activity activity, Intent intent, boolean finish) {
        activity.startActivity(intent);
        // finish runs after startActivity, so the new screen is already requested by the time the
        // caller is taken off the back stack.
        if (finish) {
            activity.finish();
        }
    }
}
