/*
 * Test helper that plays one Robolectric-built quiz activity through its views. It reads the
 * question number and total from the title, taps answer rows in the RecyclerView after forcing a
 * tall layout, presses Next, speaker and back, and answers the confirm dialog. After each action
 * it idles the main looper so that posted work has run before the next read. The right row is
 * found by building a key from the question text and the row texts and looking it up in a map
 * built once from the JSON quiz assets, so the shown texts must match the asset strings after HTML
 * rendering and trimming.
 */
package ru.brivoRio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import ru.brivoRio.models.quiz.QuizModel;
import ru.chop6fri.R;

/**
 * Plays one quiz screen through its views as a user does: reads the title, taps answer rows,
 * presses Next and the speaker, answers the confirm dialog. The right answer of the shown question
 * is looked up in the quiz assets (src/main/assets/json/quiz).
 */
final class QuizDriver {
    /**
     * Group 1 is the current question number and group 2 the total. The whole title must match.
     */
    private static final Pattern TITLE = Pattern.compile("Вопрос (\\d+) из (\\d+)");
    /** Shown question and its shown answers, one a line -> the right answer's text (null: any). */
    private static Map<String, String> rightAnswers;

    final FragmentActivity activity;

    QuizDriver(Class<? extends FragmentActivity> screen) {
        // setup() takes the activity through create, start and resume, and idle() then runs
        // anything it posted.
        activity = Robolectric.buildActivity(screen).setup().get();
        idle();
    }

    /** Sets every loaded question's right index to -1, as a "correct_answer" of "-1" does: any answer counts. */
    void anyAnswerCounts() {
        try {
            // Writes the private QuizModel field directly. Only fields declared on the concrete
            // activity class are scanned, not inherited ones, and any List held there has its
            // QuizModel items changed.
            Field right = QuizModel.class.getDeclaredField("correctAnswer");
            right.setAccessible(true);
            for (Field field : activity.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                if (field.get(activity) instanceof List)
                    for (Object item : (List<?>) field.get(activity))
                        if (item instanceof QuizModel)
                            right.setInt(item, -1);
            }
        } catch (ReflectiveOperationException e) {
            // Any reflection failure becomes an AssertionError, so the calling test fails instead
            // of going on with unchanged answers.
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    int number() {
        return title(1);
    }

    int total() {
        return title(2);
    }

    private int title(int group) {
        String title = text(activity.findViewById(R.id.tvQuestionTitle));
        Matcher m = TITLE.matcher(title);
        // Fails with the shown title when it does not have the "Вопрос N из M" form.
        assertTrue("title: " + title, m.matches());
        return Integer.parseInt(m.group(group));
    }

    int rowCount() {
        return list().getAdapter().getItemCount();
    }

    /** The answer row's text view, which carries the row's background. */
    TextView row(int i) {
        // findViewHolderForAdapterPosition gives null for an unbound row; list() lays the view out
        // tall enough that every row is bound.
        return list().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.answer_text);
    }

    int background(int i) {
        // Gives the drawable resource the background was inflated from, so callers can compare it
        // with R.drawable ids.
        return shadowOf(row(i).getBackground()).getCreatedFromResId();
    }

    void tap(int i) {
        // The click goes to the row's card view, not to the text view that row(i) returns.
        list().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.card_view).performClick();
        idle();
    }

    int rightRow() {
        // The key has the same shape as the asset keys: the question, then each row on its own
        // line, so "Q" with rows "A" and "B" gives "Q\nA\nB".
        StringBuilder key = new StringBuilder(text(activity.findViewById(R.id.question_text)));
        for (int i = 0; i < rowCount(); i++)
            key.append('\n').append(text(row(i)));
        // containsKey is needed because a null value is a valid entry meaning any answer counts,
        // in which case row 0 is returned.
        if (!rightAnswers().containsKey(key.toString()))
            fail("not in the assets: " + key);
        String right = rightAnswers().get(key.toString());
        for (int i = 0; i < rowCount(); i++)
            if (right == null || right.equals(text(row(i))))
                return i;
        throw new AssertionError("no right row: " + key);
    }

    int wrongRow() {
        // Takes the row after the right one and wraps, so with 4 rows and right row 3 this gives
        // row 0. It needs at least 2 rows to differ from the right row.
        return (rightRow() + 1) % rowCount();
    }

    /** Visible life icons, or -1 where the screen has none. */
    int lives() {
        int visible = -1;
        for (int id : new int[] {R.id.first_life, R.id.second_life, R.id.third_life}) {
            View icon = activity.findViewById(id);
            if (icon != null)
                visible = Math.max(visible, 0) + (icon.getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return visible;
    }

    int speakerIcon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.btn_speaker)).getDrawable()).getCreatedFromResId();
    }

    void speaker() {
        activity.findViewById(R.id.btn_speaker).performClick();
        idle();
    }

    void next() {
        activity.findViewById(R.id.btn_next).performClick();
        idle();
    }

    void back() {
        activity.onBackPressed();
        idle();
    }

    DialogFragment dialog() {
        // Returns null when no fragment has that tag.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
    }

    /** Presses yes or no on the open confirm dialog. */
    void answerDialog(boolean yes) {
        DialogFragment f = dialog();
        assertNotNull("no dialog open", f);
        ((AlertDialog) f.getDialog()).getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    Intent started() {
        // getNextStartedActivity removes the intent it returns, so each started screen is seen by
        // one call only and the next call gives null or a later start.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Answers right and presses Next until a screen is started; returns it. */
    Intent answerRightToEnd() {
        Intent started;
        // guard runs from 0 and fails once it passes total(), so at most total() + 1 questions are
        // answered before a start is required.
        for (int guard = 0; (started = started()) == null; guard++) {
            assertTrue("no score card after " + guard + " more questions", guard <= total());
            tap(rightRow());
            next();
        }
        return started;
    }

    private RecyclerView list() {
        // Laid out tall enough for every row to be bound, whatever the screen size.
        RecyclerView rv = activity.findViewById(R.id.rvQuiz);
        // Fixed exact pixel sizes make the layout independent of the configured screen qualifiers.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 5000);
        return rv;
    }

    private static String text(TextView view) {
        return view.getText().toString().trim();
    }

    private static String html(String s) {
        // Renders markup and entities in legacy mode and trims, so asset strings compare equal to
        // the text the views show.
        return HtmlCompat.fromHtml(s, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    private static Map<String, String> rightAnswers() {
        // Built on the first call and reused by every later call.
        if (rightAnswers != null)
            return rightAnswers;
        Map<String, String> map = new HashMap<>();
        try {
            // The path is relative to the working directory. If the directory is missing,
            // listFiles gives null and the loop throws, which the catch below turns into an
            // AssertionError.
            for (File file : new File("src/main/assets/json/quiz").listFiles()) {
                JSONArray items = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                        .getJSONArray("questionnaires");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    JSONArray answers = item.getJSONArray("answers");
                    StringBuilder key = new StringBuilder(html(item.getString("question")));
                    for (int a = 0; a < answers.length(); a++)
                        key.append('\n').append(html(answers.getString(a)));
                    // correct_answer is stored as a string. A negative index maps to null (any
                    // answer counts), and an out-of-range one throws and fails the load.
                    int right = Integer.parseInt(item.getString("correct_answer"));
                    // If two assets hold the same question and answers, whichever file is read
                    // later wins, and listFiles has no set order.
                    map.put(key.toString(), right < 0 ? null : html(answers.getString(right)));
                }
            }
        } catch (Exception e) {
            throw new AssertionError("quiz assets", e);
        }
        return rightAnswers = map;
    }
}
