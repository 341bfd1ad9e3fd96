/*
 * Parameterized Robolectric test that runs each of 18 quiz screens paired with the score card
 * class its section must open. playsFromFirstQuestionToScoreCard follows a fixed script: a right
 * answer, a wrong one, a skip, then right answers to the end. It checks row backgrounds, life
 * icons, the skip dialog and the extras on the final card.
 * whereAnyAnswerCountsATapIsRightAndASkipIsRecorded first makes every loaded question accept any
 * answer through QuizDriver.anyAnswerCounts, then checks that a tap scores and a skip is still
 * recorded.
 */
package ru.brivoRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.annotation.Config;

import ru.brivoRio.activity.QuizActivityIj71;
import ru.brivoRio.activity.ScoreCardActivityIj71;
import ru.brivoRio.activityPeriod.QuizActivityExam;
import ru.brivoRio.activityPeriod.QuizActivityFzor;
import ru.brivoRio.activityPeriod.QuizActivityKoap;
import ru.brivoRio.activityPeriod.QuizActivityMed;
import ru.brivoRio.activityPeriod.QuizActivityOgne;
import ru.brivoRio.activityPeriod.QuizActivityUkrf;
import ru.brivoRio.activityPeriod.QuizActivityVoh;
import ru.brivoRio.activityPeriod.ScoreCardActivity;
import ru.brivoRio.activityPojar.QuizActivityBilet1;
import ru.brivoRio.activityPojar.QuizActivityBilet2;
import ru.brivoRio.activityPojar.QuizActivityBilet3;
import ru.brivoRio.activityPojar.QuizActivityBilet4;
import ru.brivoRio.activityPojar.QuizActivityBilet5;
import ru.brivoRio.activityPojar.QuizActivityBilet6;
import ru.brivoRio.activityPojar.QuizActivityBilet7;
import ru.brivoRio.activityPojar.QuizActivityBilet8;
import ru.brivoRio.activityPojar.ScoreCardActivityPojar;
import ru.brivoRio.activutyTb.QuizActivityTb1;
import ru.brivoRio.activutyTb.QuizActivityTb2;
import ru.brivoRio.activutyTb.ScoreCardActivityTb;
import ru.brivoRio.models.quiz.ResultModel;
import ru.chop6fri.R;

/**
 * Every quiz screen played as a user does, from "Вопрос 1 из N" to its section's score card:
 * a right answer, a wrong one, a skip, then right answers to the end (issue 9).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class QuizFlowTest {
    /**
     * Drawable resources compared with QuizDriver.background for a right, a wrong and an untouched
     * row.
     */
    private static final int GREEN = R.drawable.rectangle_quiz_green_normal;
    private static final int RED = R.drawable.rectangle_quiz_red_normal;
    private static final int WHITE = R.drawable.rectangle_white_normal;

    /**
     * The first array element is used only as the test's display name; the constructor ignores it.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> quizzes() {
        return Arrays.asList(new Object[][] {
                {"Ij71", QuizActivityIj71.class, ScoreCardActivityIj71.class},
                {"Exam", QuizActivityExam.class, ScoreCardActivity.class},
                {"Fzor", QuizActivityFzor.class, ScoreCardActivity.class},
                {"Koap", QuizActivityKoap.class, ScoreCardActivity.class},
                {"Med", QuizActivityMed.class, ScoreCardActivity.class},
                {"Ogne", QuizActivityOgne.class, ScoreCardActivity.class},
                {"Ukrf", QuizActivityUkrf.class, ScoreCardActivity.class},
                {"Voh", QuizActivityVoh.class, ScoreCardActivity.class},
                {"Bilet1", QuizActivityBilet1.class, ScoreCardActivityPojar.class},
                {"Bilet2", QuizActivityBilet2.class, ScoreCardActivityPojar.class},
                {"Bilet3", QuizActivityBilet3.class, ScoreCardActivityPojar.class},
                {"Bilet4", QuizActivityBilet4.class, ScoreCardActivityPojar.class},
                {"Bilet5", QuizActivityBilet5.class, ScoreCardActivityPojar.class},
                {"Bilet6", QuizActivityBilet6.class, ScoreCardActivityPojar.class},
                {"Bilet7", QuizActivityBilet7.class, ScoreCardActivityPojar.class},
                {"Bilet8", QuizActivityBilet8.class, ScoreCardActivityPojar.class},
                {"Tb1", QuizActivityTb1.class, ScoreCardActivityTb.class},
                {"Tb2", QuizActivityTb2.class, ScoreCardActivityTb.class},
        });
    }

    private final Class<? extends FragmentActivity> quiz;
    private final Class<?> scoreCard;

    /**
     * Each parameter row supplies the quiz screen to play and the score card class it is expected
     * to start.
     */
    public QuizFlowTest(String name, Class<? extends FragmentActivity> quiz, Class<?> scoreCard) {
        this.quiz = quiz;
        this.scoreCard = scoreCard;
    }

    @Test
    public void playsFromFirstQuestionToScoreCard() {
        QuizDriver q = new QuizDriver(quiz);
        int n = q.total();
        assertEquals(1, q.number());
        // At least two rows are required because the other and wrong rows below wrap modulo the
        // row count and would equal the right row with one.
        assertTrue("answers shown", q.rowCount() >= 2);

        // The speaker switches its icon both ways.
        int icon = q.speakerIcon();
        q.speaker();
        assertEquals(icon == R.drawable.ic_speaker ? R.drawable.ic_speaker_not : R.drawable.ic_speaker, q.speakerIcon());
        q.speaker();
        assertEquals(icon, q.speakerIcon());

        // Question 1: the right answer turns green; a later tap changes nothing.
        int right = q.rightRow();
        int other = (right + 1) % q.rowCount();
        q.tap(right);
        assertEquals(GREEN, q.background(right));
        // Once question 1 is answered, a tap on another row must leave that row white and the
        // right row green.
        q.tap(other);
        assertEquals(WHITE, q.background(other));
        assertEquals(GREEN, q.background(right));
        q.next();
        assertEquals(2, q.number());

        // Question 2: a wrong answer turns red, the right one green, and a life goes.
        int lives = q.lives();
        right = q.rightRow();
        int wrong = q.wrongRow();
        q.tap(wrong);
        assertEquals(RED, q.background(wrong));
        assertEquals(GREEN, q.background(right));
        if (lives >= 0)
            assertEquals("life icons after a wrong answer", lives - 1, q.lives());
        q.next();
        assertEquals(3, q.number());

        // Question 3: Next before an answer asks; yes skips.
        q.next();
        assertTrue("skip dialog", q.dialog() != null && q.dialog().getDialog().isShowing());
        q.answerDialog(true);
        assertEquals(4, q.number());

        // The rest answered right; the last Next opens the score card.
        for (int i = 4; i <= n; i++) {
            assertEquals(i, q.number());
            assertNull(q.started());
            q.tap(q.rightRow());
            q.next();
        }
        Intent card = q.started();
        assertNotNull("score card after question " + n, card);
        assertEquals(scoreCard.getName(), card.getComponent().getClassName());
        // Only question 2 is wrong and question 3 skipped, so with n = 10 the expected score is 8.
        assertEquals(n - 2, card.getIntExtra("score", -1));
        assertEquals(1, card.getIntExtra("wrong_ans", -1));
        assertEquals(1, card.getIntExtra("skip", -1));
        ArrayList<ResultModel> items = card.getParcelableArrayListExtra("item");
        assertEquals(n, items.size());
        assertTrue(items.get(0).isCorrect());
        assertFalse(items.get(1).isCorrect() || items.get(1).isSkipped());
        assertTrue(items.get(2).isSkipped());
    }

    @Test
    public void whereAnyAnswerCountsATapIsRightAndASkipIsRecorded() {
        QuizDriver q = new QuizDriver(quiz);
        int n = q.total();
        // Called before any tap, so question 1 already accepts any row, and tapping the last row
        // must turn it green.
        q.anyAnswerCounts();
        int last = q.rowCount() - 1;
        q.tap(last);
        assertEquals(GREEN, q.background(last));
        // The first Next leaves answered question 1. The second, with question 2 unanswered, opens
        // the skip dialog, and yes moves to question 3.
        q.next();
        q.next();
        q.answerDialog(true);
        assertEquals(3, q.number());

        // rightRow still reads the assets, but any row counts now, so every remaining tap scores
        // and only the skip is missing from the score.
        Intent card = q.answerRightToEnd();
        assertEquals(n - 1, card.getIntExtra("score", -1));
        assertEquals(1, card.getIntExtra("skip", -1));
        ArrayList<ResultModel> items = card.getParcelableArrayListExtra("item");
        // When any answer counts, the recorded correct answer is the one that was tapped.
        assertEquals(items.get(0).getSelectedAnswer(), items.get(0).getCorrectAnswer());
        assertTrue(items.get(1).isSkipped());
    }
}
