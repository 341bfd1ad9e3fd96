/*
 * Runs a multiple-choice quiz. It reads questions from a JSON asset, shuffles them and shows one
 * at a time in a RecyclerView, whose answer-text and background-state lists are shared in place
 * with QuizAdapter. A tap on an answer colours the rows and updates the counters and lives. The
 * Next button either asks to skip or saves a ResultModel and advances. Advancing stops at the last
 * question or when lives reach zero; with zero lives and a loaded rewarded ad, a dialog offers a
 * refill, otherwise the score card opens with the counts and the collected results.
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

public class QuizActivityVoh extends BaseActivity {

    //  ------  members  -------

    private Activity activity;
    /**
     * Application context passed to QuizAdapter and to the AdManager singleton.
     */
    private Context appContext;

    private ImageView firstLifeView, secondLifeView, thirdLifeView;

    private ImageButton soundButton;
    private Button nextButton;

    private TextView questionTextView;
    private TextView questionTitleView;

    //  Quiz answers list
    private RecyclerView answersRecycler;
    /**
     * Parallel to answerStates by index; the adapter holds these same list instances, so
     * showQuestion clears and refills them rather than replacing them.
     */
    ArrayList<String> answerTexts;
    ArrayList<String> answerStates;
    private QuizAdapter answersAdapter = null;

    private SoundPlayer soundPlayer;
    private int totalQuestions = 0;
    /**
     * Index into the shuffled questions list, not into the asset order.
     */
    private int questionIndex = 0;
    private int correctCount = 0;
    private int wrongCount = 0;
    private int skipCount = 0;
    /**
     * Starts at 3 to match the three life icons; goToNextQuestion stops normal play once it
     * reaches 0.
     */
    private int lives = 3;
    /**
     * Set on the first tap so later taps are ignored; also decides whether Next asks to skip or
     * simply advances.
     */
    private boolean answered = false;
    /**
     * skipped and answeredCorrectly are copied into each ResultModel and then reset by saveResult.
     */
    private boolean skipped = false;
    private boolean answeredCorrectly = false;

    private List<QuizModel> questions;
    private List<SoundEffect> sounds;
    private ArrayList<ResultModel> results;
    /**
     * selectedAnswer, correctAnswer and currentQuestionText are staged here and read by
     * saveResult.
     */
    private String selectedAnswer;
    private String correctAnswer;
    private String currentQuestionText;
    private boolean soundEnabled;

    private RewardedAd rewardedAd;


    //  ------  methods  -------



    //  --reading values from preferences
    private void loadSettings() {
        // The loader is hidden only after a successful parse; a JSON error shows the empty view
        // instead.
        showLoader();
        // sound
        soundEnabled = SettingsStore.getInstance(activity)
                .getBoolean("sound", true);
        // Touches soundButton, so loadSettings must run after initViews.
        updateSoundIcon();
        loadQuestionsFromAssets();
    }

    private void loadQuestionsFromAssets() {
        // Lines are joined without separators; if reading fails, whatever was read so far goes to
        // the parser, and a parse error leads to showEmptyView.
        StringBuffer buffer = new StringBuffer();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("json/quiz/question_voh.json")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // The expected shape is an object with a "questionnaires" array, where each entry has
            // "question", an "answers" array and "correct_answer", which is read as a string and
            // parsed with Integer.parseInt.
            JSONArray jsonArray = new JSONObject(buffer.toString()).getJSONArray("questionnaires");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                JSONArray jsonAnswers = object.getJSONArray("answers");
                ArrayList<String> answers = new ArrayList<>();
                ArrayList<String> states = new ArrayList<>();
                for (int j = 0; j < jsonAnswers.length(); j++) {
                    answers.add(jsonAnswers.get(j).toString());
                    // Every answer starts with the same white state string, one for each answer,
                    // so both lists have equal length.
                    states.add("rectangle_white_normal");
                }
                questions.add(new QuizModel(object.getString("question"), answers, Integer.parseInt(object.getString("correct_answer")), states));
            }
            // Recorded before the shuffle; shuffling reorders the list but keeps its size.
            totalQuestions = questions.size();
            Collections.shuffle(questions);
            hideLoader();
            showQuestion();
        } catch (JSONException e) {
            e.printStackTrace();
            showEmptyView();
        }
    }

    private void updateSoundIcon() {
        if (soundEnabled) {
            soundButton.setImageResource(R.drawable.ic_speaker);
        } else {
            soundButton.setImageResource(R.drawable.ic_speaker_not);
        }
    }

    /**
     * Has no lower bound of its own; lives stay at 0 or above only because play stops at 0.
     */
    public void loseLife() {
        lives = lives - 1;
        updateLifeIcons();
    }
    /**
     * Resets only when at least one life is lost, and redraws the icons in that case only.
     */
    void refillLives() {
        if (lives < 3) {
            lives = 3;
            updateLifeIcons();
        }
    }

    // One icon per life left.
    private void updateLifeIcons() {
        // Example: with lives = 1, only the first icon stays visible and the other two are GONE.
        firstLifeView.setVisibility(lives > 0 ? View.VISIBLE : View.GONE);
        secondLifeView.setVisibility(lives > 1 ? View.VISIBLE : View.GONE);
        thirdLifeView.setVisibility(lives > 2 ? View.VISIBLE : View.GONE);
    }

//- Dialog result handling
    @Override
    public void onDialogResult(Boolean result, String tag) {

        // The tags come from three places: "skip" from onNextClick, "reward" from goToNextQuestion
        // and "close" from showExitDialog.
        if (result) {
            switch (tag) {
                case "skip":
                    skipCount++;
                    skipped = true;
                    // A skipped question is recorded with the skipped text as the chosen answer,
                    // and with the real correct answer, or an empty string when the index is -1.
                    selectedAnswer = getResources().getString(R.string.skipped_text);
                    correctAnswer = questions.get(questionIndex).getCorrectAnswer() != -1
                            ? questions.get(questionIndex).getAnswers().get(questions.get(questionIndex).getCorrectAnswer())
                            : "";
                    // Must come before goToNextQuestion, because showQuestion overwrites
                    // currentQuestionText, which saveResult reads.
                    saveResult();
                    goToNextQuestion();
                    break;
                case "reward":
                    // Nothing advances here; onRewarded in loadRewardedAd refills lives and moves
                    // on.
                    rewardedAd.show();
                    break;
                case "close":

                    Navigator.getInstance().openActivity(activity, PeriodActivity.class, true);

                    break;
            }
        } else if (!result) {
            // Declining the reward ends the quiz; declining a skip or an exit does nothing.
            if (tag.equals("reward")) {
                Navigator.getInstance().openScoreCard(activity, ScoreCardActivity.class, correctCount, wrongCount, skipCount, results, true);
            }
        }
    }
    //  setListeners
    public void setListeners() {
        // Needs answersAdapter, so it must run after initViews.
        soundButton.setOnClickListener(v -> onSoundClick(v));
        nextButton.setOnClickListener(v -> onNextClick(v));
        answersAdapter.setOnAnswerClickListener(this::onAnswerClick);
    }


    public void initMobileAds() {


        // The completion callback only logs; loadRewardedAd is called right after without waiting
        // for it.
        MobileAds.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                // Вызывается при завершении инициализации SDK.
                Log.d("YandexMobileAds", "SDK initialized");
            }
        });

    }
//- Activity lifecycle
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it goes through the "close" confirmation.
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initMobileAds();

        loadRewardedAd();
        // initState must come before initViews because QuizAdapter is built from answerTexts and
        // answerStates. initViews must come before loadSettingsAndBanner, which uses soundButton
        // and the RecyclerView through showQuestion.
        initState();
        initViews();

      loadSettingsAndBanner();

        setListeners();


    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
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
        // Preloads the interstitial each time the screen returns, so the periodic showInterstitial has
        // an ad ready.
        AdManager.getInstance(appContext).loadInterstitial(this);
        super.onResume();
    }

//- Operational methods
    //  -----  initializations
    private void initState() {
        activity = this;
        appContext = getApplicationContext();
        questions = new ArrayList<>();
        answerTexts = new ArrayList<>();
        answerStates = new ArrayList<>();
        results = new ArrayList<>();
        soundPlayer = new SoundPlayer(activity);
        sounds = soundPlayer.getSounds();
    }

    private void initViews() {
        setContentView(R.layout.activity_quiz);

        // lives
        firstLifeView = findViewById(R.id.first_life);
        secondLifeView = findViewById(R.id.second_life);
        thirdLifeView = findViewById(R.id.third_life);
        // Button sound
        soundButton = findViewById(R.id.btn_speaker);
        // Button next
        nextButton = findViewById(R.id.btn_next);
        // questionTextView
        questionTextView = findViewById(R.id.question_text);

        // Lets a long question scroll inside its TextView.
        questionTextView.setMovementMethod(new ScrollingMovementMethod());
        // questionTitle_textView
        questionTitleView = findViewById(R.id.tvQuestionTitle);

        //for rvQuestion
        answersRecycler = findViewById(R.id.rvQuiz);
        answersRecycler.setLayoutManager(
                new LinearLayoutManager(
                        activity, RecyclerView.VERTICAL, false
                )
        );
        // The adapter receives the same list instances that onAnswerClick and showQuestion change.
        answersAdapter = new QuizAdapter(appContext, activity, answerTexts, answerStates);
        answersRecycler.setAdapter(answersAdapter);
        enableBackButton(true);
        setToolbarTitle(getString(R.string.site_menu_quiz));

        initToolbar();
        initLoader();
    }

    //  loadSettingsAndBanner
    private void loadSettingsAndBanner() {
        loadSettings();
        AdManager.getInstance(appContext).loadBanner(findViewById(R.id.adsView));
    }


    //  onSoundClick
    private void onSoundClick(View v) {
        // Saved under the same "sound" key that loadSettings reads, so the choice carries over to
        // later sessions.
        soundEnabled = !soundEnabled;
        // save preference
        SettingsStore.getInstance(activity)
                .putBoolean("sound", soundEnabled);
        //  update icon
        updateSoundIcon();
    }

    //  onNextClick
    private void onNextClick(View view) {
        // Before an answer, Next asks to confirm a skip; after one, it records the result and
        // advances.
        if (!answered) {
            FragmentManager manager = getSupportFragmentManager();
            ConfirmDialogFragment confirmSkipDialog =
                    ConfirmDialogFragment.newInstance( getString(R.string.skip_text),  getString(R.string.skip_prompt),
                            getString(R.string.yes), getString(R.string.no), "skip" );
            // Every dialog uses the fragment tag "dialog_fragment"; the routing tag that
            // onDialogResult sees is the last newInstance argument.
            confirmSkipDialog.show(manager, "dialog_fragment");
        } else {
            saveResult();
            goToNextQuestion();
        }
    }

    //  loadRewardedAd
    private void loadRewardedAd() {
        final AdRequest request = new AdRequest.Builder().build();

        rewardedAd = new RewardedAd(this);
        rewardedAd.setAdUnitId("R-M-XXXXXXX-X"); // blockID
        // Only onRewarded reacts; the other callbacks are empty.
        rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {
            @Override public void onAdLoaded() { }
            @Override public void onAdFailedToLoad(AdRequestError requestError) { }
            @Override public void onAdShown() { }
            @Override public void onAdDismissed() { }
            @Override public void onLeftApplication() { }
            @Override public void onReturnedToApplication() { }
            @Override public void onImpression(ImpressionData data) { }
            @Override public void onRewarded(Reward reward) {
                // Lives are refilled first, so goToNextQuestion sees lives > 0 and moves to the
                // next question instead of offering the reward again.
                refillLives();
                goToNextQuestion();
            }
            @Override public void onAdClicked() { }
        });
        // Начало загрузки рекламы.
        rewardedAd.loadAd(request);
    }

    //  onAnswerClick
    private void onAnswerClick(int adapterPosition, View view) {
        if (!answered) {
            // A correct index of -1 means any tapped answer counts as correct (the else branch).
            if (questions.get(questionIndex).getCorrectAnswer() != -1) {
                // Example: correct index 2 and a tap on row 0 turns row 0 red, adds one to
                // wrongCount, costs a life, turns row 2 green and scrolls to it.
                for (int i = 0; i < answerTexts.size(); i++) {
                    if (i == adapterPosition && i == questions.get(questionIndex).getCorrectAnswer()) {
                        answerStates.set(i, "rectangle_quiz_green_normal");
                        correctCount++;
                        answeredCorrectly = true;

                        if (soundEnabled) {
                            // Sound index 0 plays for a correct tap, 2 for a wrong tap, and 1 on
                            // advancing in goToNextQuestion.
                            soundPlayer.play( sounds.get(0) );
                        }
                    }else if (i == adapterPosition && i != questions.get(questionIndex).getCorrectAnswer()) {
                        answerStates.set(i, "rectangle_quiz_red_normal");
                        wrongCount++;
                        if (soundEnabled) {
                            soundPlayer.play( sounds.get(2) );
                        }
                        loseLife();
                    }else if (i == questions.get(questionIndex).getCorrectAnswer()) {
                        answerStates.set(i, "rectangle_quiz_green_normal");
                        answersRecycler.getLayoutManager().scrollToPosition(i);
                    }

                }
            } else {
                // With index -1 there is no sound and no life change.
                answerStates.set(adapterPosition, "rectangle_quiz_green_normal");
                correctCount++;
                answeredCorrectly = true;
            }
            selectedAnswer = questions.get(questionIndex).getAnswers().get(adapterPosition);
            // With index -1 the chosen answer is also recorded as the correct one.
            correctAnswer = questions.get(questionIndex).getCorrectAnswer() != -1
                    ? questions.get(questionIndex).getAnswers().get(questions.get(questionIndex).getCorrectAnswer())
                    : selectedAnswer;
            answered = true;
            // Refreshes every row, since up to two states may have changed.
            answersAdapter.notifyDataSetChanged();
        }
    }

    //  saveResult
    public void saveResult() {

        // selectedAnswer and correctAnswer are not cleared; the next answer or skip overwrites
        // them.
        results.add(new ResultModel(currentQuestionText, selectedAnswer, correctAnswer, answeredCorrectly, skipped));
        answeredCorrectly = false;
        skipped = false;
    }


    //  goToNextQuestion
    public void goToNextQuestion() {

        if (soundEnabled) {
            soundPlayer.play(sounds.get(1));
        }
        // Cleared before branching, so the next question accepts a tap.
        answered = false;
        // Example: with 10 questions, index 9 is the last one, so advancing from it opens the
        // score card.
        if (questionIndex < questions.size() - 1 && lives > 0) {
            ++questionIndex;

            // Preloads before the possible show below.
            AdManager.getInstance(appContext).loadInterstitial(this);
//        расчитываем когда показывать рекламу  ........
            if (questionIndex % 2 == 0){ AdManager.getInstance(appContext).showInterstitial(); }
            showQuestion();
        }
        else if (questionIndex < questions.size() - 1 && lives == 0 && rewardedAd.isLoaded()) {
            FragmentManager manager = getSupportFragmentManager();
            ConfirmDialogFragment rewardDialog =
                    ConfirmDialogFragment.newInstance( getString(R.string.reward_dialog_title),  getString(R.string.reward_dialog_message),
                            getString(R.string.yes), getString(R.string.no), "reward" );
            rewardDialog.show(manager, "dialog_fragment");
        }
        else {
            Navigator.getInstance().openScoreCard(activity, ScoreCardActivity.class, correctCount, wrongCount, skipCount, results, true);
        }
    }
    //  showQuestion
    public void showQuestion() {
        // The lists are cleared and refilled in place so that the adapter keeps the same
        // references.
        answerTexts.clear();
        answerStates.clear();
        answersRecycler.getLayoutManager().scrollToPosition(0);
        answerTexts.addAll(questions.get(questionIndex).getAnswers());
        // The states are copied into answerStates, so the later set calls change only this list
        // and not the model's list.
        answerStates.addAll(questions.get(questionIndex).getAnswerBackgrounds());

        answersAdapter.notifyDataSetChanged();
        questionTextView.setText(
                HtmlCompat.fromHtml(questions.get(questionIndex).getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY)
        );
        // The raw HTML string is kept for the result record; only the TextView gets the rendered
        // form.
        currentQuestionText = questions.get(questionIndex).getQuestion();
        // Shows a 1-based position against totalQuestions, for example 3 of 10.
        questionTitleView.setText(
                getString(R.string.quiz_question_title, (questionIndex + 1), totalQuestions)
        );
    }

    /**
     * A "yes" answer leads to onDialogResult, which opens PeriodActivity.
     */
    public void showExitDialog() {
        FragmentManager manager = getSupportFragmentManager();
        ConfirmDialogFragment confirmExitDialog =
                ConfirmDialogFragment.newInstance( getString(R.string.exit),  getString(R.string.quiz_close_prompt),
                        getString(R.string.yes), getString(R.string.no), "close" );
        confirmExitDialog.show(manager, "dialog_fragment");
    }


}
