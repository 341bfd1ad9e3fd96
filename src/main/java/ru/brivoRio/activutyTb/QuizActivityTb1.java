/*
 * Runs a multiple-choice quiz loaded from a bundled JSON asset. onCreate builds the state and
 * views, then parses the questions into a shuffled list, and showQuestion copies the current
 * question's answers and backgrounds into the lists the adapter was given. An answer click colours
 * backgrounds green or red, updates the counters and sets answered. The next button then records a
 * ResultModel and advances, or asks through a confirm dialog to skip; the reply returns through
 * onDialogResult by tag. Wrong answers use up attempts; at zero a rewarded-ad dialog can restore
 * them, otherwise the score card opens with the collected results.
 */
package ru.brivoRio.activutyTb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.chop6fri.R;
import ru.brivoRio.models.quiz.QuizModel;
import ru.brivoRio.models.quiz.ResultModel;

import app.adapter.QuizAdapter;
import base.BaseActivity;
import prefs.SettingsStore;
import listeners.OnAnswerClickListener;
import utils.AdManager;
import utils.ConfirmDialogFragment;
import utils.Navigator;
import utils.SoundEffect;
import utils.SoundPlayer;

public class QuizActivityTb1 extends BaseActivity {

    private Activity activity;
    private Context context;

    private List<QuizModel> questions;
    /**
     * Handed to the adapter in initViews and never reassigned afterwards; showQuestion clears and
     * refills this same list object for each question.
     */
    ArrayList<String> answerTexts;
    /**
     * Drawable names, one per entry in answerTexts at the same index; the answer click handler
     * overwrites single entries to mark right and wrong choices.
     */
    ArrayList<String> answerBackgrounds;
    /**
     * Played by index: 0 after a correct answer, 1 when advancing, 2 after a wrong answer.
     */
    private List<SoundEffect> sounds;

    private QuizAdapter adapter = null;
    private RecyclerView recyclerView;

    private TextView questionText;
    private TextView questionTitle;
    private Button nextButton;
    private ImageButton speakerButton;

    /**
     * Set once after parsing and used only as the total in the question title.
     */
    private int questionCount = 0;
    /**
     * Position in the shuffled questions list; it starts at 0 and is raised only by
     * showNextQuestion.
     */
    private int questionIndex = 0;
    private int correctCount = 0;
    private int wrongCount = 0;
    private int skippedCount = 0;
    /**
     * Lowered by one for each wrong answer; once it reaches 0, showNextQuestion stops advancing
     * until resetAttempts restores it to 202.
     */
    private int attemptsLeft = 202;

    private boolean soundEnabled;
    /**
     * Becomes true on the first answer click for a question, which blocks further clicks and makes
     * the next button record the result; showNextQuestion clears it.
     */
    private boolean answered = false;
    /**
     * recordResult clears both this flag and answeredCorrectly after each record, so every
     * question starts unflagged.
     */
    private boolean skipped = false;
    private boolean answeredCorrectly = false;

    private SoundPlayer soundManager;

    /**
     * These three strings are captured for the ResultModel that recordResult builds.
     */
    private String currentQuestion;
    private String selectedAnswer;
    private String correctAnswer;

    private ArrayList<ResultModel> results;

    private RewardedAd rewardedAd;

    /**
     * Order matters: initState creates the lists and sound player that initViews hands to the
     * adapter, setupScreen uses the views and adapter, and setListeners needs the adapter to
     * exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMobileAds();
        loadRewardedAd();
        initState();
        initViews();
        setupScreen();
        setListeners();
    }

    private void initState() {
        activity = QuizActivityTb1.this;
        context = getApplicationContext();
        questions = new ArrayList<>();
        answerTexts = new ArrayList<>();
        answerBackgrounds = new ArrayList<>();
        results = new ArrayList<>();
        soundManager = new SoundPlayer(activity);
        sounds = soundManager.getSounds();
    }

    private void initViews() {
        setContentView(R.layout.activity_quiztb);

        speakerButton = findViewById(R.id.btn_speaker);
        nextButton = findViewById(R.id.btn_next);
        questionText = findViewById(R.id.question_text);
        questionText.setMovementMethod(new ScrollingMovementMethod());
        questionTitle = findViewById(R.id.tvQuestionTitle);
        recyclerView = findViewById(R.id.rvQuiz);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        adapter = new QuizAdapter(context, activity, answerTexts, answerBackgrounds);
        recyclerView.setAdapter(adapter);

        enableBackButton(true);
        setToolbarTitle(getString(R.string.about_tb));
        initToolbar();
        initLoader();
    }

    private void initQuiz() {
        showLoader();
        // Sound defaults to on when no value has been stored under "sound".
        soundEnabled = SettingsStore.getInstance(activity).getBoolean("sound", true);
        updateSoundIcon();
        loadQuestionsFromAssets();
    }

    /**
     * Reads the asset line by line and joins the lines without newlines, then parses the result;
     * if reading throws, the text gathered so far is still passed on, and a JSONException there
     * ends in showEmptyView.
     */
    private void loadQuestionsFromAssets() {
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(getAssets().open("json/quiz/question_tb1.json")));
            String line;
            while ((line = br.readLine()) != null) stringBuffer.append(line);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try { br.close(); } catch (Exception e) { e.printStackTrace(); }
        }

        parseQuestions(stringBuffer.toString());
    }


    /**
     * Only onRewarded acts: it restores the attempts and calls showNextQuestion, which can then
     * advance because attemptsLeft is above zero again.
     */
    private void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        rewardedAd = new RewardedAd(this);
        rewardedAd.setAdUnitId("YOUR_REWARDED_AD_UNIT_ID");
        rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {

            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {}

            @Override
            public void onAdShown() {}

            @Override
            public void onAdDismissed() {}

            @Override
            public void onImpression(ImpressionData impressionData) {}

            @Override
            public void onRewarded(Reward reward) {
                resetAttempts();
                showNextQuestion();
            }

            @Override
            public void onLeftApplication() {}

            @Override
            public void onReturnedToApplication() {}

            @Override
            public void onAdClicked() {}
        });
        rewardedAd.loadAd(adRequest);
    }


    private void updateSoundIcon() {
        speakerButton.setImageResource(soundEnabled ? R.drawable.ic_speaker : R.drawable.ic_speaker_not);
    }

    private void setupScreen() {
        initQuiz();
        AdManager.getInstance(context).loadBanner(findViewById(R.id.adsView));
    }

    public void initMobileAds() {
        MobileAds.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                Log.d("YandexMobileAds", "SDK initialized");
            }
        });
    }

    /**
     * Expects an object whose "questionnaires" array holds entries with "question", a string
     * "correct_answer" and an "answers" array. For example, "correct_answer": "2" with answers [a,
     * b, c] marks c as correct. Every answer starts with the background "rectangle_white_normal".
     * Shuffling reorders whole QuizModel objects, so each stored index still matches its own
     * answer list.
     */
    public void parseQuestions(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray questionsArray = jsonObject.getJSONArray("questionnaires");
            for (int i = 0; i < questionsArray.length(); i++) {
                final JSONObject questionObject = questionsArray.getJSONObject(i);
                String question = questionObject.getString("question");
                int correctIndex = Integer.parseInt(questionObject.getString("correct_answer"));
                JSONArray answers = questionObject.getJSONArray("answers");
                ArrayList<String> answerList = new ArrayList<String>();
                ArrayList<String> answerBack = new ArrayList<String>();

                for (int j = 0; j < answers.length(); j++) {
                    answerList.add(answers.get(j).toString());
                    answerBack.add("rectangle_white_normal");
                }

                questions.add(new QuizModel(question, answerList, correctIndex, answerBack));
                Collections.shuffle(questions);
            }
            // The count is taken after every entry has been added, so it equals the number of
            // parsed questions.
            questionCount = questions.size();
            Collections.shuffle(questions);
            hideLoader();
            // questionIndex is still 0 here, so the first question in the shuffled order is shown.
            showQuestion();
        } catch (JSONException e) {
            e.printStackTrace();
            showEmptyView();
        }
    }

    public void showExitDialog() {
        FragmentManager fm = getSupportFragmentManager();
        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(getString(R.string.exit), getString(R.string.quiz_close_prompt), getString(R.string.yes), getString(R.string.no), "close");
        dialogFragment.show(fm, "dialog_fragment");
    }

    /**
     * With 10 questions, index 8 moves to 9 and is shown; at index 9 the else branch opens the
     * score card. If attempts are 0 with questions remaining, the reward dialog appears only when
     * the rewarded ad is loaded, and the score card opens otherwise. An interstitial is loaded on
     * every advance and shown when the new index is even (2, 4, ...).
     */
    public void showNextQuestion() {
        if (soundEnabled) soundManager.play(sounds.get(1));
        answered = false;
        if(questionIndex < questions.size() - 1 && attemptsLeft > 0) {
            questionIndex++;
            AdManager.getInstance(context).loadInterstitial(activity);
            if (questionIndex % 2 == 0) AdManager.getInstance(context).showInterstitial();
            showQuestion();
        } else {
            if (questionIndex < questions.size() - 1 && attemptsLeft == 0 && rewardedAd.isLoaded()){
                FragmentManager fm = getSupportFragmentManager();
                ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(getString(R.string.reward_dialog_title), getString(R.string.reward_dialog_message),
                        getString(R.string.yes), getString(R.string.no), "reward");
                dialogFragment.show(fm, "dialog_fragment");
            } else {
                Navigator.getInstance().openScoreCard(activity, ScoreCardActivityTb.class, correctCount, wrongCount, skippedCount, results, true);
            }
        }
    }

    /**
     * The layout scrolls back to the top before the lists are refilled. Because addAll copies the
     * elements, the colour changes made by answer clicks do not carry over into the model's own
     * background list.
     */
    public void showQuestion() {
        answerTexts.clear();
        answerBackgrounds.clear();
        recyclerView.getLayoutManager().scrollToPosition(0);
        answerTexts.addAll(questions.get(questionIndex).getAnswers());
        answerBackgrounds.addAll(questions.get(questionIndex).getAnswerBackgrounds());
        adapter.notifyDataSetChanged();
        // The question is rendered as HTML in legacy mode for display, while currentQuestion keeps
        // the raw string for the result record.
        questionText.setText(HtmlCompat.fromHtml(questions.get(questionIndex).getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        currentQuestion = questions.get(questionIndex).getQuestion();
        // The number shown is 1-based: index 0 of 10 questions passes 1 and 10 to the format
        // string.
        questionTitle.setText(getString(R.string.quiz_question_title, questionIndex + 1, questionCount));
    }

    /**
     * Snapshots the current question state into results. selectedAnswer and correctAnswer are not
     * cleared, because both are set again before the next record.
     */
    public void recordResult() {
        results.add(new ResultModel(currentQuestion, selectedAnswer, correctAnswer, answeredCorrectly, skipped));
        answeredCorrectly = false;
        skipped = false;
    }

    public void setListeners() {
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new setting is saved at once, so initQuiz reads it back the next time this
                // screen opens.
                soundEnabled = !soundEnabled;
                SettingsStore.getInstance(activity).putBoolean("sound", soundEnabled);
                updateSoundIcon();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an answer, the skip confirmation is shown, and its reply is handled
                // under the "skip" tag in onDialogResult.
                if (!answered) {
                    FragmentManager fm = getSupportFragmentManager();
                    ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(getString(R.string.skip_text), getString(R.string.skip_prompt),
                            getString(R.string.yes), getString(R.string.no), "skip");
                    dialogFragment.show(fm, "dialog_fragment");
                } else {
                    recordResult();
                    showNextQuestion();
                }
            }
        });

        adapter.setOnAnswerClickListener(new OnAnswerClickListener() {
            @Override
            public void onAnswerClick(int position, View view) {
                // Each answer index is checked in turn. With correct index 1 and a tap on 3, entry
                // 3 turns red, wrongCount and the attempt count change, and entry 1 turns green
                // and is scrolled into view.
                if (!answered) {
                    if (questions.get(questionIndex).getCorrectAnswer() != -1) {
                        for (int i = 0; i < answerTexts.size(); i++) {
                            if (i == position && i == questions.get(questionIndex).getCorrectAnswer()) {
                                answerBackgrounds.set(i, "rectangle_quiz_green_normal");
                                correctCount++;
                                answeredCorrectly = true;
                                if (soundEnabled) soundManager.play(sounds.get(0));
                            } else if (i == position && i != questions.get(questionIndex).getCorrectAnswer()) {
                                answerBackgrounds.set(i, "rectangle_quiz_red_normal");
                                wrongCount++;
                                if (soundEnabled) soundManager.play(sounds.get(2));
                                decrementAttempts();
                            } else if (i == questions.get(questionIndex).getCorrectAnswer()) {
                                answerBackgrounds.set(i, "rectangle_quiz_green_normal");
                                recyclerView.getLayoutManager().scrollToPosition(i);
                            }
                        }
                    } else {
                        // A stored correct index of -1 makes whichever answer was tapped count as
                        // correct and turn green, with no sound played.
                        answerBackgrounds.set(position, "rectangle_quiz_green_normal");
                        correctCount++;
                        answeredCorrectly = true;
                    }
                    selectedAnswer = questions.get(questionIndex).getAnswers().get(position);
                    // When the correct index is -1, the chosen answer is also recorded as the
                    // correct one.
                    correctAnswer = questions.get(questionIndex).getCorrectAnswer() != -1
                            ? questions.get(questionIndex).getAnswers().get(questions.get(questionIndex).getCorrectAnswer())
                            : selectedAnswer;
                    answered = true;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Dispatches on the tag passed to ConfirmDialogFragment: "close" returns to TbActivity, "skip"
     * records a skipped result and advances, and "reward" shows the rewarded ad.
     */
    @Override
    public void onDialogResult(Boolean result, String tag) {
        if (result) {
            if (tag.equals("close")) {
                Navigator.getInstance().openActivity(activity, TbActivity.class, true);
            } else if (tag.equals("skip")) {
                skippedCount++;
                skipped = true;
                selectedAnswer = getResources().getString(R.string.skipped_text);
                correctAnswer = questions.get(questionIndex).getCorrectAnswer() != -1
                        ? questions.get(questionIndex).getAnswers().get(questions.get(questionIndex).getCorrectAnswer())
                        : "";
                recordResult();
                showNextQuestion();
            } else if (tag.equals("reward")){
                rewardedAd.show();
            }
        } else if (!result && tag.equals("reward")){
            Navigator.getInstance().openScoreCard(activity, ScoreCardActivityTb.class, correctCount, wrongCount, skippedCount, results, true);
        }
    }

    /**
     * Back goes through the exit confirmation instead of closing the screen directly.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Only the home button is handled here, by showing the exit dialog and returning true; every
     * other id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);

            case android.R.id.home:
                showExitDialog();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called only from the wrong-answer branch of the answer click handler.
     */
    public void decrementAttempts() {
        --attemptsLeft;
    }

    /**
     * Only raises the count back to 202 and never lowers it; called when the rewarded ad grants
     * its reward.
     */
    void resetAttempts() {
        if (attemptsLeft < 202) attemptsLeft = 202;
    }
}
