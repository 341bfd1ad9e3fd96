/*
 * Robolectric tests that open each of the four score cards with hand-built extras of the kind a
 * quiz sends. They check the count texts, the greeting, one coloured row per result, the three pie
 * slices and where play again leads. checkCard builds the results in the order right, then wrong,
 * then skipped, and every row and slice check depends on that order. The greeting cases fix the
 * scaling to 10 as right over all results, for example 3 of 3 + 1 + 0 giving 7.5.
 */
package ru.brivoRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.brivoRio.activity.QuizActivityIj71;
import ru.brivoRio.activity.ScoreCardActivityIj71;
import ru.brivoRio.activityPeriod.PeriodActivity;
import ru.brivoRio.activityPeriod.ScoreCardActivity;
import ru.brivoRio.activityPojar.PojarActivity;
import ru.brivoRio.activityPojar.ScoreCardActivityPojar;
import ru.brivoRio.activutyTb.ScoreCardActivityTb;
import ru.brivoRio.activutyTb.TbActivity;
import ru.brivoRio.models.quiz.ResultModel;
import ru.chop6fri.R;

/**
 * Each score card, opened with the extras a quiz sends, shows the counts, the greeting of the
 * band of right answers (of 10), one row per result and the counts in its pie; play again leaves
 * for the card's menu or quiz.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ScoreCardTest {

    @Test
    public void periodCardWithFourOfTenRightGivesTheFirstGreeting() {
        // 4 of 10 right: top of band 0-4.
        checkCard(ScoreCardActivity.class, 4, 5, 1, R.string.greeting_text1, PeriodActivity.class);
    }

    @Test
    public void pojarCardWithHalfRightGivesTheSecondGreeting() {
        // 5 of 10 right: bottom of band 5-7.
        checkCard(ScoreCardActivityPojar.class, 5, 3, 2, R.string.greeting_text2, PojarActivity.class);
    }

    @Test
    public void tbCardWithAllRightGivesTheThirdGreeting() {
        // 10 of 10 right: top of band 8-10.
        checkCard(ScoreCardActivityTb.class, 10, 0, 0, R.string.greeting_text3, TbActivity.class);
    }

    @Test
    public void ij71CardRoundsSevenAndAHalfUpToTheThirdGreeting() {
        // 3 of 4 right is 7.5 of 10, which rounds to 8.
        checkCard(ScoreCardActivityIj71.class, 3, 1, 0, R.string.greeting_text3, QuizActivityIj71.class);
    }

    /**
     * Every assertion for one card is in checkCard, and each test differs only in its counts,
     * expected greeting and play-again target.
     */
    private static void checkCard(Class<? extends Activity> card, int right, int wrong, int skipped,
                                  int greeting, Class<? extends Activity> playAgain) {
        ArrayList<ResultModel> results = new ArrayList<>();
        for (int i = 0; i < right; i++) {
            // Right results carry matching answer strings with the first flag set. Wrong ones
            // carry differing strings with neither flag set, and skipped ones an empty answer with
            // the second flag set.
            results.add(new ResultModel("Вопрос " + (results.size() + 1), "Да", "Да", true, false));
        }
        for (int i = 0; i < wrong; i++) {
            results.add(new ResultModel("Вопрос " + (results.size() + 1), "Нет", "Да", false, false));
        }
        for (int i = 0; i < skipped; i++) {
            results.add(new ResultModel("Вопрос " + (results.size() + 1), "", "Да", false, true));
        }
        // Uses the same extra keys the quiz screens put on the Intent they start.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), card);
        intent.putExtra("score", right);
        intent.putExtra("wrong_ans", wrong);
        intent.putExtra("skip", skipped);
        intent.putParcelableArrayListExtra("item", results);
        Activity activity = Robolectric.buildActivity(card, intent).setup().get();

        assertEquals(String.valueOf(right), text(activity, R.id.txt_score));
        assertEquals(String.valueOf(wrong), text(activity, R.id.txt_wrong));
        assertEquals(String.valueOf(skipped), text(activity, R.id.txt_skip));
        assertEquals(HtmlCompat.fromHtml(activity.getString(greeting), HtmlCompat.FROM_HTML_MODE_LEGACY).toString(),
                text(activity, R.id.greeting_text));

        RecyclerView rows = activity.findViewById(R.id.rvContent);
        // Idles before measuring so that pending adapter work has run. The 20000-pixel height lets
        // every row be laid out as a child, which the child count check relies on.
        shadowOf(Looper.getMainLooper()).idle();
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 20000);
        assertEquals(results.size(), rows.getChildCount());
        for (int i = 0; i < results.size(); i++) {
            View row = rows.getChildAt(i);
            ResultModel result = results.get(i);
            assertEquals(result.getQuestion(), ((TextView) row.findViewById(R.id.result_question)).getText().toString());
            // Skipped takes precedence, then correct, and anything else is expected in red.
            int colour = result.isSkipped() ? R.color.orange : result.isCorrect() ? R.color.green : R.color.red;
            assertEquals(ContextCompat.getColor(activity, colour),
                    ((TextView) row.findViewById(R.id.result_selected)).getCurrentTextColor());
        }

        // Three slices are expected even when some counts are zero, as in the Tb case with 0 wrong
        // and 0 skipped. Each value must match exactly.
        PieData pie = ((PieChart) activity.findViewById(R.id.piechart)).getData();
        List<Entry> slices = pie.getDataSet().getEntries();
        assertEquals(3, slices.size());
        assertEquals(right, slices.get(0).getVal(), 0f);
        assertEquals(wrong, slices.get(1).getVal(), 0f);
        assertEquals(skipped, slices.get(2).getVal(), 0f);
        // Each slice sits at the x index of its own label.
        assertEquals(activity.getString(R.string.wrong), pie.getXVals().get(slices.get(1).getXIndex()));
        assertEquals(activity.getString(R.string.skipped), pie.getXVals().get(slices.get(2).getXIndex()));

        // Play again must start the card's own menu or quiz, and it must finish the score card as
        // well.
        activity.findViewById(R.id.btn_play_again).performClick();
        assertEquals(playAgain.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
