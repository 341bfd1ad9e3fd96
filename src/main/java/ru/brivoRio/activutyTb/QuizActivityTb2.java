/*
 * Runs one quiz round from a bundled JSON asset: the file is read, parsed into QuizModel objects,
 * shuffled and shown one question at a time. Each question refills the answerTexts and
 * answerColors lists that the adapter displays. Tapping an answer colors the choices, updates the
 * counters and lives, and marks the question answered. Next then records a ResultModel and
 * advances, or asks through a confirm dialog whether to skip. Dialog choices come back to
 * onDialogResult by tag, and when questions or lives run out the counts and results go to the
 * score card, with a rewarded ad offered to restore lives.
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

import ru.brivoRio.models.quiz.QuizModel;
import ru.brivoRio.models.quiz.ResultModel;
import ru.chop6fri.R;

import app.adapter.QuizAdapter;

import base.BaseActivity;

import prefs.SettingsStore;

import listeners.OnAnswerClickListener;

import utils.AdManager;
import utils.ConfirmDialogFragment;
import utils.Navigator;
import utils.SoundEffect;
import utils.SoundPlayer;


public class QuizActivityTb2 extends BaseActivity {

    /*-- Views --*/
    private ImageButton speakerButton;
    private TextView questionText;
    private TextView questionTitleText;
    private RecyclerView answersList;
    private Button nextButton;

    /**
     * Built in initViews over answerTexts and answerColors, so it must be notified after those
     * lists change.
     */
    private QuizAdapter adapter = null;

    private Activity activity;
    private Context appContext;

    /**
     * Set once after parsing and shown as the total in the question title.
     */
    private int questionCount = 0;
    /**
     * Position in the shuffled quizModels list; it only moves forward, in goToNextQuestion.
     */
    private int questionIndex = 0;
    private List<QuizModel> quizModels;

    /**
     * Tallies passed to the score card; a question adds to exactly one of them, through a tap or a
     * confirmed skip.
     */
    private int correctCount = 0;
    private int wrongCount = 0;
    private int skipCount = 0;
    private static final int LIFE = 213;
    /**
     * Lowered by one per wrong tap; at zero the next advance stops and offers a rewarded ad
     * instead.
     */
    private int life = LIFE;
    /**
     * Guards against scoring one question twice and decides whether Next records and advances or
     * asks to skip.
     */
    private boolean answered = false;
    /**
     * Backing lists held by the adapter: they are cleared and refilled in place, never replaced,
     * so the adapter keeps seeing them.
     */
    ArrayList<String> answerTexts;
    ArrayList<String> answerColors;

    /**
     * One entry per recorded question, in play order, handed to the score card.
     */
    private ArrayList<ResultModel> result;
    /**
     * Per-question values filled by an answer tap or a skip and consumed by recordResult.
     */
    private boolean skipped = false;
    private boolean answeredCorrectly = false;
    private String currentQuestion;
    private String selectedAnswer;
    private String correctAnswerText;

    //Audio
    private List<SoundEffect> soundEffects;
    private SoundPlayer soundPlayer;
    /**
     * Mirrors the stored "sound" setting, which defaults to on, and is toggled by the speaker
     * button.
     */
    private boolean soundEnabled;

    //Rewarded ad
    private RewardedAd rewardedAd;

    /**
     * Must run before initViews, because the adapter is built over the lists created here.
     */
    private void initState() {

        activity = this;
        appContext = this.getApplicationContext();

        quizModels = new ArrayList<>();
        answerTexts = new ArrayList<>();
        answerColors = new ArrayList<>();
        result = new ArrayList<>();

        soundPlayer = new SoundPlayer(activity);
        soundEffects = soundPlayer.getSounds();
    }

    private void initViews() {
        // Views are looked up only after the layout is set, so this call comes first.
        setContentView(R.layout.activity_quiztb);

        speakerButton = findViewById(R.id.btn_speaker);
        nextButton = findViewById(R.id.btn_next);
        questionText = findViewById(R.id.question_text);
        questionText.setMovementMethod(new ScrollingMovementMethod());
        questionTitleText = findViewById(R.id.tvQuestionTitle);
        answersList = findViewById(R.id.rvQuiz);
        answersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new QuizAdapter(appContext, activity, answerTexts, answerColors);
        answersList.setAdapter(adapter);

        enableBackButton(true);
        setToolbarTitle(getString(R.string.about_tb));
        initToolbar();
        initLoader();

    }

    /**
     * Reads the sound setting before loading, because showing the first question needs the views
     * already set up.
     */
    private void startQuiz() {

        showLoader();
        soundEnabled = SettingsStore.getInstance(activity).getBoolean("sound", true);
        updateSoundIcon();
        loadQuestions();

    }

    /**
     * Reads the asset line by line into one string with the line breaks dropped, then hands it to
     * the parser.
     */
    private void loadQuestions() {

        StringBuffer jsonString = new StringBuffer();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(this.getAssets().open("json/quiz/question_tb2.json")));

            String line;

            while ((line = in.readLine()) != null)
                jsonString.append(line);

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The broad catch also covers the case where the asset never opened and in is still
            // null.
            try {
                in.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // Parse JSON.
        String json = jsonString.toString();

        // If reading failed, the string is empty, the JSON parse throws, and parseQuestions shows
        // the empty view.
        parseQuestions(json);

    }

    /**
     * Registers a listener whose only active callback is onRewarded, which restores lives and
     * resumes the quiz.
     */
    private void loadRewardedAd() {

        final AdRequest adRequest = new AdRequest.Builder().build();

        rewardedAd = new RewardedAd(this);
        rewardedAd.setAdUnitId("YOUR_REWARDED_AD_UNIT_ID");

        rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {

            }

            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdDismissed() {

            }

            @Override
            public void onImpression(ImpressionData impressionData) {

            }

            @Override
            public void onRewarded(Reward reward) {

                // Lives are restored first so that the advance below passes its life check instead
                // of ending the quiz again.
                resetLife();
                goToNextQuestion();

            }

            @Override
            public void onLeftApplication() {

            }

            @Override
            public void onReturnedToApplication() {

            }

            @Override
            public void onAdClicked() {

            }
        });

        rewardedAd.loadAd(adRequest);

    }

    private void updateSoundIcon() {

        if (soundEnabled) {
            speakerButton.setImageResource(R.drawable.ic_speaker);
        } else {
            speakerButton.setImageResource(R.drawable.ic_speaker_not);
        }
    }

    /**
     * Starts the quiz, then loads the banner into the adsView container.
     */
    private void startQuizAndBanner() {
        startQuiz();
        AdManager.getInstance(appContext).loadBanner(findViewById(R.id.adsView));
    }

    public void initMobileAds() {

        // Initializes the Yandex Mobile Ads SDK; completion is only logged.
        MobileAds.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                // SDK initialized
                Log.d("YandexMobileAds", "SDK initialized");
            }
        });

    }

    /**
     * Expects an object with a "questionnaires" array whose items hold "question",
     * "correct_answer" as a numeric string, and "answers".
     */
    public void parseQuestions(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("questionnaires");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject questionObject = jsonArray.getJSONObject(i);
                String question = questionObject.getString("question");
                // A value of -1 means no single correct answer, so any pick is scored as correct.
                int correctAnswer = Integer.parseInt(questionObject.getString("correct_answer"));
                JSONArray answersArray = questionObject.getJSONArray("answers");
                ArrayList<String> answers = new ArrayList<>();
                ArrayList<String> answerColors = new ArrayList<>();

                for (int j = 0; j < answersArray.length(); j++) {
                    answers.add(answersArray.get(j).toString());
                    // Every answer starts with the neutral background; taps swap entries to the
                    // green or red drawable names.
                    answerColors.add("rectangle_white_normal");
                }

                quizModels.add(new QuizModel(question, answers, correctAnswer, answerColors));
                Collections.shuffle(quizModels);
            }

            // The total is taken after all items are added, and showQuestion then displays index 0
            // of the shuffled list.
            questionCount = quizModels.size();
            Collections.shuffle(quizModels);
            hideLoader();
            showQuestion();
        } catch (JSONException e) {
            e.printStackTrace();
            // A bad or missing field aborts the whole parse, so no questions are shown.
            showEmptyView();
        }
    }

    /**
     * The "close" tag routes a Yes answer to onDialogResult, which returns to TbActivity.
     */
    public void showExitDialog() {

        FragmentManager fm = getSupportFragmentManager();
        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(
                getString(R.string.exit),
                getString(R.string.quiz_close_prompt),
                getString(R.string.yes),
                getString(R.string.no),
                "close");

        dialogFragment.show(fm, "dialog_fragment");

    }

    /**
     * Moves on only while another question remains and lives are above zero; otherwise it offers a
     * reward or opens the score card.
     */
    public void goToNextQuestion() {

        if (soundEnabled) {
            // Sound index 1 plays on each advance; index 0 marks a correct tap and index 2 a wrong
            // one.
            soundPlayer.play(soundEffects.get(1));
        }
        answered = false;
        if (questionIndex < quizModels.size() - 1 && life > 0) {
            questionIndex++;
            // An interstitial is requested on each advance but shown only at even indexes, so
            // moving from index 1 to 2 shows one and from 0 to 1 does not.
            AdManager.getInstance(appContext).loadInterstitial(activity);
            if (questionIndex % 2 == 0) {
                AdManager.getInstance(appContext).showInterstitial();
            }
            showQuestion();
        } else {
            // The reward offer needs questions left, life exactly zero and a loaded ad; otherwise,
            // as on the last question, the score card opens.
            if (questionIndex < quizModels.size() - 1 && life == 0 && rewardedAd.isLoaded()) {
                FragmentManager fm = getSupportFragmentManager();
                ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(
                        getString(R.string.reward_dialog_title),
                        getString(R.string.reward_dialog_message),
                        getString(R.string.yes),
                        getString(R.string.no),
                        "reward");
                dialogFragment.show(fm, "dialog_fragment");


            } else {
                Navigator.getInstance().openScoreCard(activity, ScoreCardActivityTb.class, correctCount, wrongCount, skipCount, result, true);
            }
        }
    }

    /**
     * Rebuilds the adapter's lists from the current model and updates the question text and
     * counter.
     */
    public void showQuestion() {

        answerTexts.clear();
        answerColors.clear();

        // Scrolls back to the top so a long answer list does not keep the previous question's
        // scroll position.
        answersList.getLayoutManager().scrollToPosition(0);
        answerTexts.addAll(quizModels.get(questionIndex).getAnswers());
        answerColors.addAll(quizModels.get(questionIndex).getAnswerBackgrounds());
        adapter.notifyDataSetChanged();

        questionText.setText(HtmlCompat.fromHtml(quizModels.get(questionIndex).getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        currentQuestion = quizModels.get(questionIndex).getQuestion();
        // Shows a one-based position, so index 0 of 10 questions reads as question 1 of 10.
        questionTitleText.setText(getString(R.string.quiz_question_title, questionIndex + 1, questionCount));
    }

    /**
     * Must run before goToNextQuestion, because it reads the current question's fields before the
     * index moves.
     */
    public void recordResult() {

        result.add(new ResultModel(
                currentQuestion,
                selectedAnswer,
                correctAnswerText,
                answeredCorrectly,
                skipped));

        // Flags are cleared so the next question starts as not correct and not skipped.
        answeredCorrectly = false;
        skipped = false;
    }

    /**
     * Handles the three dialog tags; a No on "close" or "skip" does nothing and leaves the
     * question in place.
     */
    @Override
    public void onDialogResult(Boolean value, String tag) {

        if (value) {

            if (tag.equals("close")) {
                Navigator.getInstance().openActivity(activity, TbActivity.class, true);
            } else if (tag.equals("skip")) {
                // A skip counts as neither right nor wrong and costs no life.
                skipCount++;
                skipped = true;
                selectedAnswer = getResources().getString(R.string.skipped_text);
                // A skipped question records the correct answer's text taken from the stored
                // index, or none when any answer counts.
                correctAnswerText = quizModels.get(questionIndex).getCorrectAnswer() != -1
                        ? quizModels.get(questionIndex).getAnswers().get(quizModels.get(questionIndex).getCorrectAnswer())
                        : "";
                recordResult();
                goToNextQuestion();
            } else if (tag.equals("reward")) {
                // Showing the ad leads, once the reward is granted, to onRewarded, which restores
                // lives and continues.
                rewardedAd.show();
            }

        } else if (!value && tag.equals("reward")) {
            // Declining the reward ends the round with the scores gathered so far.
            Navigator.getInstance().openScoreCard(activity, ScoreCardActivityTb.class, correctCount, wrongCount, skipCount, result, true);
        }

    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Order matters: state before views for the adapter lists, views before the quiz for the text
     * views and speaker button, and listeners last, once the adapter exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initMobileAds();
        loadRewardedAd();
        initState();
        initViews();
        startQuizAndBanner();
        setListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {

            showExitDialog();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called once per wrong tap on a question that has a single correct answer.
     */
    public void decrementLives() {
        life--;
    }

    /**
     * Only refills lives; a count already at LIFE is left unchanged.
     */
    void resetLife() {

        if (life < LIFE) {
            life = LIFE;
        }

    }


    public void setListeners() {

        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                soundEnabled = !soundEnabled;
                // The choice is saved so startQuiz reads it on the next round.
                SettingsStore.getInstance(activity).putBoolean("sound", soundEnabled);
                updateSoundIcon();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An answered question is recorded and advanced at once; an unanswered one asks
                // first whether to skip.
                if (answered) {
                    recordResult();
                    goToNextQuestion();
                } else {
                    FragmentManager fm = getSupportFragmentManager();
                    ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(
                            getString(R.string.skip_text),
                            getString(R.string.skip_prompt),
                            getString(R.string.yes),
                            getString(R.string.no),
                            "skip");
                    dialogFragment.show(fm, "dialog_fragment");
                }
            }
        });

        // Colors and scores only the first tap on a question; later taps are ignored until the
        // next question.
        adapter.setOnAnswerClickListener(new OnAnswerClickListener() {
            @Override
            public void onAnswerClick(int position, View v) {

                if (!answered) {

                    // With a single correct index, the loop colors the tapped answer green or red
                    // and always marks the correct one green.
                    if (quizModels.get(questionIndex).getCorrectAnswer() != -1) {

                        for (int i = 0; i < answerTexts.size(); i++) {

                            // Example: correct index 2 and a tap on 0 turn item 0 red, lower lives
                            // by one and turn item 2 green.
                            if (i == position && i == quizModels.get(questionIndex).getCorrectAnswer()) {

                                answerColors.set(i, "rectangle_quiz_green_normal");
                                correctCount++;
                                answeredCorrectly = true;

                                if (soundEnabled) {
                                    soundPlayer.play(soundEffects.get(0));
                                }

                            } else if (i == position && i != quizModels.get(questionIndex).getCorrectAnswer()) {
                                answerColors.set(i, "rectangle_quiz_red_normal");
                                wrongCount++;

                                if (soundEnabled) {
                                    soundPlayer.play(soundEffects.get(2));
                                }

                                decrementLives();

                            } else if (i == quizModels.get(questionIndex).getCorrectAnswer()) {
                                answerColors.set(i, "rectangle_quiz_green_normal");
                                // Scrolls so the correct answer is visible even when it lies below
                                // the tapped one.
                                answersList.getLayoutManager().scrollToPosition(i);
                            }
                        }

                    } else {

                        // With no single correct answer, only the tapped item turns green and it
                        // counts as correct.
                        answerColors.set(position, "rectangle_quiz_green_normal");
                        correctCount++;
                        answeredCorrectly = true;
                    }

                    selectedAnswer = quizModels.get(questionIndex).getAnswers().get(position);
                    int correctIndex = quizModels.get(questionIndex).getCorrectAnswer();
                    // Without a single correct answer, the chosen one counts as correct
                    correctAnswerText = correctIndex != -1
                            ? quizModels.get(questionIndex).getAnswers().get(correctIndex)
                            : selectedAnswer;
                    // Set before refreshing, so Next now records the result instead of asking to
                    // skip.
                    answered = true;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
