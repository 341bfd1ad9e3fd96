/*
 * Runs a lives-limited multiple-choice quiz: questions come from a bundled JSON asset, are
 * shuffled, and are shown one at a time through a RecyclerView adapter that shares this activity's
 * answer text and background lists. onCreate sets up the ads SDK and a rewarded ad, then state,
 * then views, and only then loads settings and questions, because loading touches both the views
 * and the adapter's lists. Tapping an answer colours the rows, updates the counters and may cost a
 * life, while the next button either saves the result and advances or asks to skip. When lives
 * reach zero with questions left, a rewarded ad can refill them; otherwise the collected results
 * go to the score card screen.
 */
package ru.brivoRio.activityPeriod;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import utils.AdManager;
import utils.ConfirmDialogFragment;
import utils.Navigator;
import utils.SoundEffect;
import utils.SoundPlayer;

/**
 * Confirmation dialogs report back through onDialogResult, which tells them apart by the tag each
 * dialog was created with: "close", "skip" or "reward".
 */
public class QuizActivityFzor extends BaseActivity {

    private Activity activity;
    private Context appContext;
    private QuizAdapter answersAdapter = null;
    private RecyclerView answersView;
    /**
     * answerTexts and answerBackgrounds are the same list objects handed to the adapter in
     * initViews, so they are cleared and refilled in place; assigning new lists would leave the
     * adapter showing the old ones.
     */
    private ArrayList<String> answerTexts;
    /**
     * Drawable names per answer row, parallel to answerTexts by index; onAnswerClicked edits
     * entries here, not in the QuizModel.
     */
    private ArrayList<String> answerBackgrounds;
    private TextView questionText, questionTitle;
    /**
     * Display strings for the current question's result: currentQuestion keeps raw HTML,
     * chosenAnswer and correctAnswer hold answer text, or the skipped text and an empty string on
     * a skip.
     */
    private String currentQuestion, correctAnswer, chosenAnswer;
    private Button nextButton;
    private ImageButton speakerButton;
    private ImageView firstLife, secondLife, thirdLife;
    private SoundPlayer soundPlayer;
    private RewardedAd rewardedAd;
    private List<SoundEffect> soundEffects;
    private List<QuizModel> questions;
    private ArrayList<ResultModel> results;
    private boolean soundEnabled;
    /**
     * Passed to the score card: a correct or free answer adds to correctCount, a wrong one to
     * wrongCount and a confirmed skip to skippedCount.
     */
    private int correctCount, wrongCount, skippedCount;
    private int totalQuestions = 0;
    /**
     * Index into the shuffled questions list; only nextQuestion advances it, and it stops at size
     * - 1 instead of moving past the last question.
     */
    private int currentIndex = 0;
    /**
     * Lowered by loseLife on each wrong answer and reset by restoreLives; nextQuestion continues
     * while it is above zero and offers the reward only when it is exactly zero.
     */
    private int lives = 3; // total lives
    /**
     * Set by onAnswerClicked and cleared by nextQuestion; while true, further answer taps are
     * ignored and the next button saves instead of offering a skip.
     */
    private boolean answered = false; // check if answered or not
    private boolean skipped = false; // check if skipped or not
    /**
     * skipped and answeredCorrectly are copied into each ResultModel by saveResult, which then
     * resets both for the next question.
     */
    private boolean answeredCorrectly = false; // check if answered correctly or not

    /**
     * Загружаем баннер
     */
    private void setupBannerAd() {
        // Settings and questions load here, so the quiz content appears as part of banner setup;
        // this must run after initViews because updateSoundIcon and showCurrentQuestion use the
        // views.
        loadSettings();

        AdManager.getInstance(appContext).loadBanner(findViewById(R.id.adsView));
    }

    /**
     * инициализируем все переменные
     */
    private void initState() {
        activity = this;
        appContext = getApplicationContext();

        correctCount = wrongCount = skippedCount = 0;
        questions = new ArrayList<>();
        answerTexts = new ArrayList<>();
        answerBackgrounds = new ArrayList<>();
        results = new ArrayList<>();

        // The effect list is fetched once and later indexed by onAnswerClicked and nextQuestion.
        soundPlayer = new SoundPlayer(activity);
        soundEffects = soundPlayer.getSounds();
    }

    /**
     * инициализируем все вью
     */
    private void initViews() {
        setContentView(R.layout.activity_quiz);

        firstLife = findViewById(R.id.first_life);
        secondLife = findViewById(R.id.second_life);
        thirdLife = findViewById(R.id.third_life);
        speakerButton = findViewById(R.id.btn_speaker);
        nextButton = findViewById(R.id.btn_next);
        questionText = findViewById(R.id.question_text);
        questionTitle = findViewById(R.id.tvQuestionTitle);

        // Lets long question text scroll inside its TextView.
        questionText.setMovementMethod(new ScrollingMovementMethod());

        // setting answers layout to recyclerview
        answersView = findViewById(R.id.rvQuiz);
        answersView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // created an object for the adapter class and passed the required parameters in it
        answersAdapter = new QuizAdapter(appContext, activity, answerTexts, answerBackgrounds);

        // adapter attached to recyclerview to show each answers in it
        answersView.setAdapter(answersAdapter);

        enableBackButton(true);
        setToolbarTitle(getString(R.string.site_menu_quiz));
        initToolbar();

        initLoader();
    }

    /**
     * слушаем нажатия
     */
    public void setupListeners() {
        // speaker button will make the sound on and off according to the users choice
        speakerButton.setOnClickListener(this::onToggleSoundClick);

        // next button will move to the next question
        nextButton.setOnClickListener(this::onNextClicked);

        // setting on click method on the answers
        answersAdapter.setOnAnswerClickListener((position, answer) -> onAnswerClicked(position, answer));
    }

    /**
     * Обработчик нажатия на кнопку спикера
     */
    private void onToggleSoundClick(View v) {
        // Persists the flag under "sound", the key loadSettings reads with a default of true, so
        // the choice survives a restart.
        soundEnabled = !soundEnabled;
        SettingsStore.getInstance(activity).putBoolean("sound", soundEnabled);
        updateSoundIcon();
    }

    /**
     * Обработчик нажатия на кнопку перехода к следующему вопросу
     */
    private void onNextClicked(View v) {
        // Without an answer only the skip dialog opens; the skip itself is finished in
        // onDialogResult. With an answer the result is saved first, because nextQuestion leads to
        // a new question whose answer overwrites the fields saveResult reads.
        if (!answered) {
            // if the user didn't answer a question and try to went for the next one
            FragmentManager fm = getSupportFragmentManager();
            ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance(
                    getString(R.string.skip_text),
                    getString(R.string.skip_prompt),
                    getString(R.string.yes),
                    getString(R.string.no),
                    "skip");
            confirmDialogFragment.show(fm, "dialog_fragment");
        } else {
            saveResult();
            nextQuestion();
        }
    }

    /**
     * user answers
     */
    private void onAnswerClicked(int position, View answer) {
        if (!answered) { // to prevent further answer choosing
            // -1 means any chosen answer counts as correct
            if (questions.get(currentIndex).getCorrectAnswer() != -1) {
                for (int i = 0; i < answerTexts.size(); i++) {
                    if (i == position && i == questions.get(currentIndex).getCorrectAnswer()) {
                        // green color if the answer is correct
                        answerBackgrounds.set(i, "rectangle_quiz_green_normal");
                        correctCount++;
                        answeredCorrectly = true;
                        if (soundEnabled) {
                            // This class uses sound index 0 for a correct answer, 1 for moving on
                            // and 2 for a wrong answer, so getSounds() must return at least three
                            // effects.
                            soundPlayer.play(soundEffects.get(0));
                        }
                    } else if (i == position && i != questions.get(currentIndex).getCorrectAnswer()) {
                        // red color if the selected option is incorrect
                        answerBackgrounds.set(i, "rectangle_quiz_red_normal");
                        wrongCount++;
                        if (soundEnabled) {
                            soundPlayer.play(soundEffects.get(2));
                        }
                        loseLife();
                    } else if (i == questions.get(currentIndex).getCorrectAnswer()) {
                        // will convert the option into green if it is correct
                        answerBackgrounds.set(i, "rectangle_quiz_green_normal");
                        // automatically scrolls to correct if the answer is wrong
                        answersView.getLayoutManager().scrollToPosition(i);
                    }
                }
            } else {
                // For a free question only the tapped row turns green and no sound plays.
                answerBackgrounds.set(position, "rectangle_quiz_green_normal");
                correctCount++;
                answeredCorrectly = true;
            }
            // The adapter position matches the model's answer index because showCurrentQuestion
            // copied that list in order.
            chosenAnswer = questions.get(currentIndex).getAnswers().get(position);
            // For a free question the chosen answer is also recorded as the correct one.
            correctAnswer = questions.get(currentIndex).getCorrectAnswer() != -1
                    ? questions.get(currentIndex).getAnswers().get(questions.get(currentIndex).getCorrectAnswer())
                    : chosenAnswer;
            answered = true; // answered the question
            // One full refresh redraws every row whose background changed in the loop.
            answersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Загружаем настройки
     */
    private void loadSettings() {
        // The loader is hidden by parseQuestions only after a successful parse; a JSON failure
        // shows the empty view instead.
        showLoader();

        SettingsStore settingsStore = SettingsStore.getInstance(activity);
        // Sound is on when no value has been stored yet.
        soundEnabled = settingsStore.getBoolean("sound", true);
        updateSoundIcon();

        loadQuestionsFromAssets();
    }

    /**
     * Загружаем вопросы из assets
     */
    private void loadQuestionsFromAssets() {
        BufferedReader reader = null;
        // Lines are appended without separators, so the JSON text is rebuilt as a single line.
        StringBuffer buffer = new StringBuffer();

        try {
            // If opening the asset fails, reader stays null and close() throws
            // NullPointerException, which the broad catch below absorbs; the empty buffer then
            // fails JSON parsing and the empty view is shown.
            reader = new BufferedReader(new InputStreamReader(getAssets().open("json/quiz/question_fzor.json")));
            String line;
            while ((line = reader.readLine()) != null) buffer.append(line);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        parseQuestions(buffer.toString());
    }

    /**
     * Загружаем рекламу на получение вознаграждения.
     */
    private void loadRewardedAd() {
        // Creating a ad request object and loading it with a Ad unit ID.
        AdRequest adRequest = new AdRequest.Builder().build();

        // One rewarded ad is loaded per activity; only onRewarded does any work, so a dismissal
        // without a reward leaves the quiz where it was.
        rewardedAd = new RewardedAd(this);
        rewardedAd.setAdUnitId("YOUR_REWARDED_AD_UNIT_ID");

        rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdDismissed() {
            }

            @Override
            public void onRewarded(@NonNull Reward reward) {
                // Lives are restored first so nextQuestion sees lives above zero and advances
                // instead of offering the reward again; this question's result was already saved
                // before the reward dialog appeared.
                restoreLives(); // When user is rewarded, reset back the lives.
                nextQuestion(); // Once user receives reward, show next question.
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onLeftApplication() {
            }

            @Override
            public void onReturnedToApplication() {
            }

            @Override
            public void onImpression(@Nullable ImpressionData impressionData) {
            }
        });

        // nextQuestion checks isLoaded(), so the reward offer appears only after this load has
        // finished.
        rewardedAd.loadAd(adRequest);
    }

    /**
     * Обновляем иконку звука
     */
    private void updateSoundIcon() {
        if (soundEnabled) {
            speakerButton.setImageResource(R.drawable.ic_speaker);
        } else {
            speakerButton.setImageResource(R.drawable.ic_speaker_not);
        }
    }

    public void showCurrentQuestion() {
        answerTexts.clear();
        answerBackgrounds.clear();

        // scrolls to the top of the recyclerview
        answersView.getLayoutManager().scrollToPosition(0);

        // addAll copies the model's background names, so the colours set in onAnswerClicked change
        // only this activity's list and each new question starts from the model's plain
        // backgrounds.
        answerTexts.addAll(questions.get(currentIndex).getAnswers());
        answerBackgrounds.addAll(questions.get(currentIndex).getAnswerBackgrounds());
        answersAdapter.notifyDataSetChanged();

        String htmlQuestion = questions.get(currentIndex).getQuestion();
        // currentQuestion keeps the raw HTML for the saved result.
        questionText.setText(HtmlCompat.fromHtml(htmlQuestion, HtmlCompat.FROM_HTML_MODE_LEGACY));
        currentQuestion = questions.get(currentIndex).getQuestion();
        // The title shows a one-based number: index 0 of 10 questions passes 1 and 10 to the
        // format string.
        questionTitle.setText(getString(R.string.quiz_question_title, currentIndex + 1, totalQuestions));
    }

    /**
     * Called once per question, from onNextClicked after an answer or from the skip path;
     * chosenAnswer and correctAnswer are not reset here but are overwritten by the next answer or
     * skip before the next save.
     */
    public void saveResult() {
        // add result to a list
        results.add(new ResultModel(currentQuestion,
                chosenAnswer,
                correctAnswer,
                answeredCorrectly,
                skipped));
        // set a skipped and answered correctly backs to false
        answeredCorrectly = false;
        skipped = false;
    }

    public void loseLife() {
        // No lower bound is applied here; nextQuestion decides what happens once lives reach zero.
        lives--;
        updateLifeIcons();
    }

    void restoreLives() {
        // Icons are refreshed only when a life was actually missing.
        if (lives < 3) {
            lives = 3;
            updateLifeIcons();
        }
    }

    @Override
    public void onDialogResult(Boolean selected, String tag) {
        // A confirmed choice acts by tag; a declined one matters only for "reward", where refusing
        // goes straight to the score card.
        if (selected) {
            if (tag.equals("close")) {
                Navigator.getInstance().openActivity(activity, PeriodActivity.class, true);
            } else if (tag.equals("skip")) {
                // A skip costs no life; the correct answer text is still recorded for the score
                // card, or an empty string for a free question.
                skippedCount++;
                skipped = true;

                chosenAnswer = getResources().getString(R.string.skipped_text); // set user skipped answer
                correctAnswer = questions.get(currentIndex).getCorrectAnswer() != -1
                        ? questions.get(currentIndex).getAnswers().get(questions.get(currentIndex).getCorrectAnswer())
                        : "";

                saveResult();
                nextQuestion();
            } else if (tag.equals("reward")) {
                // The outcome arrives through onRewarded in the listener set in loadRewardedAd.
                rewardedAd.show();
            }
        } else if (!selected) {
            if (tag.equals("reward")) {
                Navigator.getInstance().openScoreCard(activity, ScoreCardActivity.class, correctCount, wrongCount, skippedCount, results, true);
            }
        }
    }

    //******** ACTIVITY ******************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initAdsSdk();
        loadRewardedAd();

        // initState must come before initViews because the adapter receives its lists, initViews
        // before setupBannerAd because settings and questions touch the views, and setupListeners
        // last because it uses the adapter and buttons.
        initState();
        initViews();
        setupBannerAd();
        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // An interstitial is loaded on every resume as well as before each advance in
        // nextQuestion.
        AdManager.getInstance(appContext).loadInterstitial(activity);

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void initAdsSdk() {
        MobileAds.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                Log.d("YandexMobileAds", "SDK initialized");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar home button both go through the same exit confirmation.
        confirmExit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                confirmExit();
                return true;
            }
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    //************************************

    /**
     * Парсим вопросы
     */
    public void parseQuestions(String json) {
        try {

            JSONObject jsonObject = new JSONObject(json);

            JSONArray jsonArray = jsonObject.getJSONArray("questionnaires");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject questionJson = jsonArray.getJSONObject(i);

                String question = questionJson.getString("question");
                String rawCorrectAnswer = questionJson.getString("correct_answer");
                // getString turns a JSON number into text too, so 2 and "2" both parse; -1 marks a
                // free question, and non-numeric text throws NumberFormatException, which the
                // JSONException handler does not catch.
                int correctAnswer = Integer.parseInt(rawCorrectAnswer);
                // get answers
                JSONArray answersJson = questionJson.getJSONArray("answers");

                ArrayList<String> answerChoices = new ArrayList<>();
                ArrayList<String> answerBackgrounds = new ArrayList<>();
                for (int j = 0; j < answersJson.length(); j++) {
                    // Each entry is turned into text with toString, so a non-string entry becomes
                    // its JSON text.
                    answerChoices.add(answersJson.get(j).toString());
                    // add rectangle background to find the right answer
                    answerBackgrounds.add("rectangle_white_normal");
                }
                // add each question to the main question arraylist.
                questions.add(new QuizModel(question,
                        answerChoices,
                        correctAnswer,
                        answerBackgrounds));
                // shuffle the questions so that it is never same
                Collections.shuffle(questions);
            }
            // Used only in the question title as the total count.
            totalQuestions = questions.size();
            // Main arraylist which holds questions for the quiz
            Collections.shuffle(questions);

            hideLoader();

            showCurrentQuestion();

        } catch (JSONException e) {
            e.printStackTrace();

            showEmptyView();
        }
    }

    public void confirmExit() {
        FragmentManager fm = getSupportFragmentManager();
        ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance(
                getString(R.string.exit),
                getString(R.string.quiz_close_prompt),
                getString(R.string.yes),
                getString(R.string.no),
                "close");
        confirmDialogFragment.show(fm, "dialog_fragment");
    }

    /**
     * обновление жизней
     */
    public void updateLifeIcons() {
        // Icons by lives: 3 shows all three, 2 the first two, 1 only the first, and any other
        // value none; the third-life hide after the switch runs for every case except 3, which
        // returns early.
        switch (lives) {
            case 2:
                firstLife.setVisibility(View.VISIBLE);
                secondLife.setVisibility(View.VISIBLE);
                break;
            case 1:
                firstLife.setVisibility(View.VISIBLE);
                secondLife.setVisibility(View.GONE);
                break;
            case 3:
                firstLife.setVisibility(View.VISIBLE);
                secondLife.setVisibility(View.VISIBLE);
                thirdLife.setVisibility(View.VISIBLE);
                return;
            default:
                firstLife.setVisibility(View.GONE);
                secondLife.setVisibility(View.GONE);
                break;
        }
        thirdLife.setVisibility(View.GONE);
    }

    /**
     * переход к следующему вопросу
     */
    public void nextQuestion() {
        // play transition sound
        if (soundEnabled) {
            // The transition sound plays on every call, including when the quiz ends or the reward
            // dialog opens.
            soundPlayer.play(soundEffects.get(1));
        }

        answered = false;
        // Example with 5 questions: from indexes 0 to 3 it advances while lives are above zero; at
        // index 4, the last, it falls through to the score card whatever the lives.
        if (currentIndex < questions.size() - 1 && lives > 0) // move on only if questions are left and lives remain
        {
            currentIndex++;

            AdManager.getInstance(appContext).loadInterstitial(activity);
            // Показываем межстраничную рекламу каждые два вопроса
            if (currentIndex % 2 == 0) {
                AdManager.getInstance(appContext).showInterstitial();
            }

            showCurrentQuestion();
        } else if (currentIndex < questions.size() - 1 && lives == 0 && rewardedAd.isLoaded()) {
            FragmentManager fm = getSupportFragmentManager();
            ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance(
                    getString(R.string.reward_dialog_title),
                    getString(R.string.reward_dialog_message),
                    getString(R.string.yes),
                    getString(R.string.no),
                    "reward");
            confirmDialogFragment.show(fm, "dialog_fragment");
        } else {
            Navigator.getInstance().openScoreCard(activity, ScoreCardActivity.class, correctCount, wrongCount, skippedCount, results, true);
        }
    }
}
