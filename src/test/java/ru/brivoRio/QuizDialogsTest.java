/*
 * Robolectric tests that drive quiz screens through QuizDriver to check the skip, exit and
 * out-of-lives confirm dialogs, that the speaker setting carries over, and that each section menu
 * starts its quizzes. Each test builds a fresh activity, acts on its views, then checks either the
 * dialog kept under the tag "dialog_fragment" or the Intent the screen starts, whose extras
 * "score", "wrong_ans", "skip" and "item" carry the result. loseAllLives leaves the reward dialog
 * open, so it has to run before the test answers that dialog and before
 * assertEndsOnScoreCardAsPlayed reads the score card.
 */
package ru.brivoRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.brivoRio.activity.MainActivity;
import ru.brivoRio.activity.QuizActivityIj71;
import ru.brivoRio.activity.ScoreCardActivityIj71;
import ru.brivoRio.activityPeriod.PeriodActivity;
import ru.brivoRio.activityPeriod.QuizActivityExam;
import ru.brivoRio.activityPeriod.QuizActivityFzor;
import ru.brivoRio.activityPeriod.QuizActivityKoap;
import ru.brivoRio.activityPeriod.QuizActivityMed;
import ru.brivoRio.activityPeriod.QuizActivityOgne;
import ru.brivoRio.activityPeriod.QuizActivityUkrf;
import ru.brivoRio.activityPeriod.QuizActivityVoh;
import ru.brivoRio.activityPojar.PojarActivity;
import ru.brivoRio.activityPojar.QuizActivityBilet1;
import ru.brivoRio.activityPojar.QuizActivityBilet2;
import ru.brivoRio.activityPojar.QuizActivityBilet3;
import ru.brivoRio.activityPojar.QuizActivityBilet4;
import ru.brivoRio.activityPojar.QuizActivityBilet5;
import ru.brivoRio.activityPojar.QuizActivityBilet6;
import ru.brivoRio.activityPojar.QuizActivityBilet7;
import ru.brivoRio.activityPojar.QuizActivityBilet8;
import ru.brivoRio.activutyTb.QuizActivityTb1;
import ru.brivoRio.activutyTb.QuizActivityTb2;
import ru.brivoRio.activutyTb.TbActivity;
import ru.brivoRio.models.quiz.ResultModel;
import ru.chop6fri.R;

/**
 * The quiz dialogs and settings (issues 3 and 7), on QuizActivityIj71 unless said, and the
 * section menus opening their quizzes (issue 9).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class QuizDialogsTest {

    @Test
    public void speakerSettingLastsIntoNewQuizScreen() {
        // The second QuizDriver builds a new activity, so its icon being off shows that the
        // setting outlives the first screen instance.
        QuizDriver q = new QuizDriver(QuizActivityIj71.class);
        assertEquals(R.drawable.ic_speaker, q.speakerIcon());
        q.speaker();
        assertEquals(R.drawable.ic_speaker_not, q.speakerIcon());
        assertEquals(R.drawable.ic_speaker_not, new QuizDriver(QuizActivityIj71.class).speakerIcon());
    }

    @Test
    public void skipAsksFirstAndOnlyYesRecordsIt() {
        // Next without an answer opens the skip dialog. No keeps question 1 and closes the dialog,
        // and yes records the skip and moves on.
        QuizDriver q = new QuizDriver(QuizActivityIj71.class);
        int n = q.total();
        q.next();
        q.answerDialog(false);
        assertNull(q.dialog());
        assertEquals(1, q.number());
        q.next();
        q.answerDialog(true);
        assertEquals(2, q.number());

        // Every other question is answered right, so with n = 10 the card gets score 9, wrong 0
        // and skip 1. It also gets 10 items, because the skipped question still gets its own row.
        Intent card = q.answerRightToEnd();
        assertEquals(n - 1, card.getIntExtra("score", -1));
        assertEquals(0, card.getIntExtra("wrong_ans", -1));
        assertEquals(1, card.getIntExtra("skip", -1));
        assertEquals(n, card.<ResultModel>getParcelableArrayListExtra("item").size());
    }

    @Test
    public void backAsksAndYesGoesHome() {
        backAsksAndYesOpens(QuizActivityIj71.class, MainActivity.class);
    }

    @Test
    public void backOnPeriodQuizAsksAndYesGoesToPeriodMenu() {
        backAsksAndYesOpens(QuizActivityKoap.class, PeriodActivity.class);
    }

    /**
     * Starts the given quiz, presses back and expects a dialog with nothing started yet. Yes on
     * that dialog must start the target screen, which differs by section: home for Ij71, the
     * period menu for Koap.
     */
    private static void backAsksAndYesOpens(Class<? extends FragmentActivity> quiz, Class<?> target) {
        QuizDriver q = new QuizDriver(quiz);
        q.back();
        assertNotNull("exit dialog", q.dialog());
        // started() pops the queued intent, so this null check also proves that back alone did not
        // leave the screen.
        assertNull(q.started());
        q.answerDialog(true);
        assertEquals(target.getName(), q.started().getComponent().getClassName());
    }

    /** Every quiz whose lives run out before its questions do (the Tb quizzes give 202 and 213). */
    @Test
    public void outOfLivesYesOnRewardRefillsLivesAndGoesOnWithOneRowPerQuestion() {
        for (Class<? extends FragmentActivity> quiz : Arrays.asList(QuizActivityIj71.class, QuizActivityExam.class,
                QuizActivityFzor.class, QuizActivityKoap.class, QuizActivityMed.class, QuizActivityOgne.class,
                QuizActivityUkrf.class, QuizActivityVoh.class, QuizActivityBilet1.class, QuizActivityBilet2.class,
                QuizActivityBilet3.class, QuizActivityBilet4.class, QuizActivityBilet5.class, QuizActivityBilet6.class,
                QuizActivityBilet7.class, QuizActivityBilet8.class)) {
            // Reads lives before any tap, so it holds the full count that the reward must restore.
            QuizDriver q = new QuizDriver(quiz);
            int n = q.total();
            int lives = q.lives();
            int wrong = 0;
            // Each round taps a wrong row and presses Next until the reward dialog appears. With 3
            // lives that happens after the third round, leaving wrong = 3. The wrong < n bound
            // ends the loop on a quiz whose lives never run out, and answerDialog then fails with
            // "no dialog open".
            for (; q.dialog() == null && wrong < n; wrong++) {
                q.tap(q.wrongRow());
                q.next();
            }
            q.answerDialog(true);
            String name = quiz.getSimpleName();
            // After yes, the lives are back to the starting count, the quiz sits on the question
            // after the last wrong one (4 when wrong = 3), and no screen has been started.
            assertEquals(name, lives, q.lives());
            assertEquals(name, wrong + 1, q.number());
            assertNull(name, q.started());

            // The remaining questions are answered right, so the score is n - wrong and the item
            // list still has one row for each of the n questions.
            Intent card = q.answerRightToEnd();
            assertEquals(name, n - wrong, card.getIntExtra("score", -1));
            assertEquals(name, wrong, card.getIntExtra("wrong_ans", -1));
            assertEquals(name, n, card.<ResultModel>getParcelableArrayListExtra("item").size());
        }
    }

    @Test
    public void outOfLivesNoOnRewardEndsOnScoreCard() {
        QuizDriver q = loseAllLives();
        q.answerDialog(false);
        assertEndsOnScoreCardAsPlayed(q);
    }

    @Test
    public void outOfLivesBackOnRewardEndsOnScoreCardAsNoDoes() {
        QuizDriver q = loseAllLives();
        // Presses back on the reward dialog itself rather than on the activity, then idles so the
        // resulting start is queued.
        q.dialog().getDialog().onBackPressed();
        QuizDriver.idle();
        assertEndsOnScoreCardAsPlayed(q);
    }

    /**
     * The expected counts follow from loseAllLives: three wrong answers and nothing else played.
     * There are 3 items rather than one per question, because only the played questions are
     * listed.
     */
    private static void assertEndsOnScoreCardAsPlayed(QuizDriver q) {
        Intent card = q.started();
        assertEquals(ScoreCardActivityIj71.class.getName(), card.getComponent().getClassName());
        assertEquals(0, card.getIntExtra("score", -1));
        assertEquals(3, card.getIntExtra("wrong_ans", -1));
        assertEquals(3, card.<ResultModel>getParcelableArrayListExtra("item").size());
    }

    /** Three wrong answers in a row on QuizActivityIj71; the next Next offers the reward. */
    private static QuizDriver loseAllLives() {
        // Each wrong tap hides one life icon at once, before Next, so the count goes 2, 1, 0.
        QuizDriver q = new QuizDriver(QuizActivityIj71.class);
        assertEquals(3, q.lives());
        for (int i = 1; i <= 3; i++) {
            assertEquals(i, q.number());
            q.tap(q.wrongRow());
            assertEquals(3 - i, q.lives());
            q.next();
        }
        assertNotNull("reward dialog", q.dialog());
        assertNull(q.started());
        return q;
    }

    @Test
    public void menusOpenTheirQuizzes() {
        assertMenuOpens(PojarActivity.class, QuizActivityBilet1.class, QuizActivityBilet2.class, QuizActivityBilet3.class,
                QuizActivityBilet4.class, QuizActivityBilet5.class, QuizActivityBilet6.class, QuizActivityBilet7.class,
                QuizActivityBilet8.class);
        assertMenuOpens(TbActivity.class, QuizActivityTb1.class, QuizActivityTb2.class);
        assertMenuOpens(PeriodActivity.class, QuizActivityExam.class, QuizActivityFzor.class, QuizActivityKoap.class,
                QuizActivityMed.class, QuizActivityOgne.class, QuizActivityUkrf.class, QuizActivityVoh.class);
    }

    /** Button i (R.id.button1, button2, ...) of the menu opens quizzes[i - 1]. */
    private static void assertMenuOpens(Class<? extends Activity> menu, Class<?>... quizzes) {
        // Only eight button ids are listed, so a menu passed more than eight quizzes would index
        // past the array.
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
                R.id.button7, R.id.button8};
        Activity activity = Robolectric.buildActivity(menu).setup().get();
        for (int i = 0; i < quizzes.length; i++) {
            // Each click's intent is popped by getNextStartedActivity, so every button is checked
            // against its own start in order.
            activity.findViewById(buttons[i]).performClick();
            assertEquals(quizzes[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
