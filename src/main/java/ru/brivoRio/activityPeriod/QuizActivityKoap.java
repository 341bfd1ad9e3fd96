/*
 * Runs a multiple-choice quiz read from a bundled JSON asset. onCreate prepares the ads, state and
 * views, then parses and shuffles the questions and shows the first one. Tapping a choice colours
 * the choices, updates the counters and lives, and locks the question until the next button
 * records a result and advances; pressing next before answering asks whether to skip instead. The
 * answer and background lists are shared with the adapter and refilled for each question. Dialog
 * outcomes come back through onDialogResult, keyed by the action strings "close", "skip" and
 * "reward".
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

import com.yandex.mobile.ads.banner.BannerAdView;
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

public class QuizActivityKoap extends BaseActivity {

    //region FIELDS
    private Context context;
    /**
     * activity is this screen and is used wherever an Activity is needed; context holds the
     * application context, which goes to the adapter and to AdManager.
     */
    private Activity activity;
    private TextView questionText;
    private TextView questionTitle;
    private ImageView firstLifeIcon;
    private ImageView secondLifeIcon;
    private ImageView thirdLifeIcon;
    private ImageButton speakerButton;

    private Button nextButton;

    private RecyclerView quizRecycler;
    private QuizAdapter adapter = null;


    //endregion
    private List<QuizModel> quizModels;
    /**
     * These two list objects are handed to QuizAdapter in initViews, so they must be cleared and
     * refilled rather than replaced, or the adapter would keep showing the old lists.
     */
    ArrayList<String> answers;
    ArrayList<String> answerBackgrounds;

    /**
     * Holds one entry per answered or skipped question, in play order, and is passed whole to the
     * score card.
     */
    private ArrayList<ResultModel> results;
    /**
     * Set once after parsing and shown as the denominator in the question title.
     */
    private int totalQuestions = 0;
    /**
     * Index into quizModels of the question on screen; it only ever increases.
     */
    private int questionIndex = 0;
    private int correctCount = 0;
    private int wrongCount = 0;
    private int skippedCount = 0;
    /**
     * Starts at three, matching the three life icons, and a rewarded ad sets it back to three.
     */
    private int lives = 3;
    /**
     * Becomes true once a choice is tapped. It blocks further taps and makes the next button
     * record and advance instead of offering a skip.
     */
    private boolean answerLocked = false;
    /**
     * skipped and answeredCorrectly describe the current question only; recordAnswerResult copies
     * them into a result and then clears them.
     */
    private boolean skipped = false;
    private boolean answeredCorrectly = false;
    private boolean soundEnabled;

    private String userAnswer;
    private String correctAnswer;
    /**
     * Keeps the raw question string, before HTML rendering, for the result record.
     */
    private String currentQuestion;
    private SoundPlayer soundPlayer;
    /**
     * Index 0 plays on a correct tap, 1 when moving on, and 2 on a wrong tap.
     */
    private List<SoundEffect> soundEffects;
    private RewardedAd rewardedAd;


    /**
     * Must run before initViews, because the adapter is built from the lists created here.
     */
    private void initState() {
        activity = this;
        context = getApplicationContext();
        quizModels = new ArrayList<>();
        answers = new ArrayList<>();
        answerBackgrounds = new ArrayList<>();
        results = new ArrayList<>();
        soundPlayer = new SoundPlayer(activity);
        soundEffects = soundPlayer.getSounds();
    }

    private void initViews() {
        setContentView(R.layout.activity_quiz);
        firstLifeIcon = findViewById(R.id.first_life);
        secondLifeIcon = findViewById(R.id.second_life);
        thirdLifeIcon = findViewById(R.id.third_life);
        speakerButton = findViewById(R.id.btn_speaker);
        nextButton = findViewById(R.id.btn_next);

        questionText = findViewById(R.id.question_text);
        questionTitle = findViewById(R.id.tvQuestionTitle);
        // Lets a long question scroll inside its own text view.
        questionText.setMovementMethod(new ScrollingMovementMethod());

        quizRecycler = findViewById(R.id.rvQuiz);
        quizRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new QuizAdapter(context, activity, answers, answerBackgrounds);
        quizRecycler.setAdapter(adapter);

        enableBackButton(true);
        setToolbarTitle(getString(R.string.site_menu_quiz));
        initToolbar();
        initLoader();

    }

    /**
     * Reads the sound setting, which defaults to on, and then loads the questions. The loader
     * stays visible until parseQuestions hides it.
     */
    private void initGame() {
        showLoader();
        soundEnabled = SettingsStore.getInstance(activity).getBoolean("sound", true);
        updateSoundIcon();

        loadQuestionsFromAssets();
    }

    /**
     * Reads the whole asset line by line into one string, joining the lines without line breaks,
     * and hands it to parseQuestions.
     */
    private void loadQuestionsFromAssets() {
        StringBuffer buf = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getAssets().open("json/quiz/question_koap.json")));
            String line;
            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        parseQuestions(buf.toString());
    }

    /**
     * Creates the rewarded ad and starts loading it. goToNextQuestion checks isLoaded on it before
     * offering it. Of the callbacks, only onRewarded changes any state.
     */
    private void loadRewardedAd() {

        // Create an ad request.
        final AdRequest adRequest = new AdRequest.Builder().build();

        // Create the rewarded ad, set its ad unit ID and listener.
        rewardedAd = new RewardedAd(this);
        rewardedAd.setAdUnitId("YOUR_AD_UNIT_ID");
        rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {
            @Override
            public void onAdLoaded() {
                // The ad was loaded successfully.
            }

            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {
                // Ad failed to load with AdRequestError.
            }

            @Override
            public void onAdShown() {
                // Called when an ad is shown.
            }

            @Override
            public void onImpression(ImpressionData impressionData) {
                // Called when the impression is recorded.
            }

            @Override
            public void onAdDismissed() {
                // Called when an ad is dismissed.
            }

            @Override
            public void onRewarded(Reward reward) {
                // Lives are restored first, so goToNextQuestion sees lives above zero and advances
                // instead of offering the ad again or ending the game.
                restoreLives();
                goToNextQuestion();
            }

            @Override
            public void onReturnedToApplication() {

            }

            @Override
            public void onLeftApplication() {

            }

            @Override
            public void onAdClicked() {
            }
        });

        // Load the rewarded ad.
        rewardedAd.loadAd(adRequest);

    }

    /**
     * Called at game start and on every toggle, so the icon always matches soundEnabled.
     */
    private void updateSoundIcon() {
        speakerButton.setImageResource(
                soundEnabled ? R.drawable.ic_speaker : R.drawable.ic_speaker_not
        );
    }

    /**
     * Loads the questions synchronously, so the first question is already on screen before the
     * banner request is made.
     */
    private void startGame() {
        initGame();
        BannerAdView bannerAdView = findViewById(R.id.adsView);
        AdManager.getInstance(context).loadBanner(bannerAdView);
    }

    /**
     * Initialises the ads SDK; completion is only logged.
     */
    public void initAds() {
        // Инициализация SDK
        MobileAds.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                Log.d("YandexMobileAds", "SDK initialized");
            }
        });
    }

    /**
     * Expects an object whose "questionnaires" array holds items with "question", "answers", and
     * "correct_answer" given as a string with a zero-based index. For example, "2" with answers
     * [a, b, c, d] marks c. The answer listener treats an index of -1 as a question with no single
     * right choice. Any JSONException shows the empty view, and no question is displayed.
     */
    public void parseQuestions(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray quiz = jsonObject.getJSONArray("questionnaires");

            for (int i = 0; i < quiz.length(); i++) {
                JSONObject data = quiz.getJSONObject(i);
                String question = data.getString("question");
                int correct = Integer.parseInt(data.getString("correct_answer"));

                JSONArray jsonAnswersArray = data.getJSONArray("answers");
                // These locals hide the fields of the same name, so each QuizModel gets its own
                // lists. showCurrentQuestion later copies them into the shared ones.
                ArrayList<String> answers = new ArrayList<String>();
                ArrayList<String> answerBackgrounds = new ArrayList<String>();

                for (int j = 0; j < jsonAnswersArray.length(); j++) {
                    answers.add(jsonAnswersArray.get(j).toString());
                    answerBackgrounds.add("rectangle_white_normal");
                }

                quizModels.add(new QuizModel(question, answers, correct, answerBackgrounds));
                Collections.shuffle(quizModels);
            }

            // The count is taken after all items are added, and the final shuffle gives a new
            // question order each game.
            totalQuestions = quizModels.size();
            Collections.shuffle(quizModels);

            hideLoader();
            showCurrentQuestion();

        } catch (JSONException e) {
            e.printStackTrace();
            showEmptyView();
        }
    }

    /**
     * A confirmed answer comes back to onDialogResult with the action "close".
     */
    public void showExitDialog() {
        FragmentManager fm = getSupportFragmentManager();
        ConfirmDialogFragment.newInstance(this.getString(R.string.exit), getString(R.string.quiz_close_prompt), getString(R.string.yes), getString(R.string.no), "close").show(fm, "dialog_fragment");
    }

    /**
     * Shows one icon per remaining life: for example, two lives hides only the third icon. Zero or
     * fewer hides them all.
     */
    public void updateLifeIcons() {
        switch (lives) {
            case 3:
                firstLifeIcon.setVisibility(View.VISIBLE);
                secondLifeIcon.setVisibility(View.VISIBLE);
                thirdLifeIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                firstLifeIcon.setVisibility(View.VISIBLE);
                secondLifeIcon.setVisibility(View.VISIBLE);
                thirdLifeIcon.setVisibility(View.GONE);
                break;
            case 1:
                firstLifeIcon.setVisibility(View.VISIBLE);
                secondLifeIcon.setVisibility(View.GONE);
                thirdLifeIcon.setVisibility(View.GONE);
                break;
            default:
                firstLifeIcon.setVisibility(View.GONE);
                secondLifeIcon.setVisibility(View.GONE);
                thirdLifeIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Picks one of three outcomes. It advances while a later question exists and lives remain.
     * With no lives left, a later question pending and a loaded ad, it offers the rewarded ad.
     * Otherwise it opens the score card. With 10 questions, index 8 can advance to 9, but at index
     * 9 the game ends.
     */
    public void goToNextQuestion() {
        if (soundEnabled) soundPlayer.play(soundEffects.get(1));
        // Unlocked before branching, so whichever question is shown next accepts a tap.
        answerLocked = false;

        if (questionIndex < quizModels.size() - 1 && lives > 0) {
            questionIndex++;
            // An interstitial is requested on every advance but shown only when the new index is
            // even, that is at questions 3, 5, 7 and so on in one-based numbering.
            AdManager.getInstance(context).loadInterstitial(activity);
            if (questionIndex % 2 == 0) {
                AdManager.getInstance(context).showInterstitial();
            }
            showCurrentQuestion();
        } else if (questionIndex < quizModels.size() - 1 && lives == 0 && rewardedAd.isLoaded()) {
            FragmentManager fm = getSupportFragmentManager();
            ConfirmDialogFragment.newInstance(this.getString(R.string.reward_dialog_title), getString(R.string.reward_dialog_message), getString(R.string.yes), getString(R.string.no), "reward").show(fm, "dialog_fragment");
        } else {
            Navigator.getInstance().openScoreCard(activity, ScoreCardActivity.class, correctCount, wrongCount, skippedCount, results, true);
        }
    }

    /**
     * Copies the current question's choices and backgrounds into the shared lists, scrolls back to
     * the first choice and refreshes the adapter. The title uses a one-based number, so index 0 of
     * 20 is shown with 1 and 20.
     */
    public void showCurrentQuestion() {
        answers.clear();
        answerBackgrounds.clear();

        quizRecycler.getLayoutManager().scrollToPosition(0);
        answers.addAll(quizModels.get(questionIndex).getAnswers());
        answerBackgrounds.addAll(quizModels.get(questionIndex).getAnswerBackgrounds());
        adapter.notifyDataSetChanged();

        questionText.setText(HtmlCompat.fromHtml(quizModels.get(questionIndex).getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        currentQuestion = quizModels.get(questionIndex).getQuestion();
        questionTitle.setText(getString(R.string.quiz_question_title, questionIndex + 1, totalQuestions));
    }

    /**
     * Uses the userAnswer and correctAnswer set just before by the answer listener or the skip
     * branch. Only the flags are reset, since both strings are overwritten before the next record.
     */
    public void recordAnswerResult() {
        results.add(new ResultModel(currentQuestion, userAnswer, correctAnswer, answeredCorrectly, skipped));
        answeredCorrectly = false;
        skipped = false;
    }

    /**
     * There is no lower bound here. goToNextQuestion stops advancing once lives reach zero.
     */
    public void loseLife() {
        lives--;
        updateLifeIcons();
    }

    /**
     * Refills to three only when lives are missing, which avoids a needless icon refresh.
     */
    void restoreLives() {
        if (lives < 3) {
            lives = 3;
            updateLifeIcons();
        }
    }

    /**
     * Must run after initViews, since it uses the buttons and the adapter created there.
     */
    public void setupListeners() {
        // Saves the toggle under the same "sound" key that initGame reads, so the choice lasts
        // between games.
        speakerButton.setOnClickListener(view -> {
            soundEnabled = !soundEnabled;
            SettingsStore.getInstance(activity).putBoolean("sound", soundEnabled);
            updateSoundIcon();
        });

        // Before a choice is tapped, this asks to confirm a skip, which onDialogResult handles.
        // After a tap, it records the result and moves on.
        nextButton.setOnClickListener(view -> {
            if (!answerLocked) {
                FragmentManager fm = getSupportFragmentManager();
                ConfirmDialogFragment.newInstance(this.getString(R.string.skip_text), getString(R.string.skip_prompt), getString(R.string.yes), getString(R.string.no), "skip").show(fm, "dialog_fragment");

            } else {
                recordAnswerResult();
                goToNextQuestion();
            }
        });


        // Handles a tap on a choice; taps are ignored once the question is locked.
        adapter.setOnAnswerClickListener((position, itemView) -> {

            if (!answerLocked) {

                // Walks every choice. The tapped one turns green and counts as correct, or turns
                // red, counts as wrong and costs a life. On a miss, the correct one is also turned
                // green and scrolled into view. For example, with correct index 1 and a tap on 3,
                // choice 1 turns green and is scrolled to, choice 3 turns red, wrongCount rises by
                // one and one life is lost.
                if (quizModels.get(questionIndex).getCorrectAnswer() != -1) {
                    for (int i = 0; i < answers.size(); i++) {
                        if (i == position && i == quizModels.get(questionIndex).getCorrectAnswer()) {
                            answerBackgrounds.set(i, "rectangle_quiz_green_normal");
                            correctCount++;
                            answeredCorrectly = true;
                            if (soundEnabled) soundPlayer.play(soundEffects.get(0));
                        } else if (i == position && i != quizModels.get(questionIndex).getCorrectAnswer()) {
                            answerBackgrounds.set(i, "rectangle_quiz_red_normal");
                            wrongCount++;
                            if (soundEnabled) soundPlayer.play(soundEffects.get(2));
                            loseLife();
                        } else if (i == quizModels.get(questionIndex).getCorrectAnswer()) {
                            answerBackgrounds.set(i, "rectangle_quiz_green_normal");
                            quizRecycler.getLayoutManager().scrollToPosition(i);
                        }
                    }
                } else {
                    // An index of -1 means any tapped choice is accepted as correct.
                    answerBackgrounds.set(position, "rectangle_quiz_green_normal");
                    correctCount++;
                    answeredCorrectly = true;
                }
                userAnswer = quizModels.get(questionIndex).getAnswers().get(position);
                // For -1 questions the recorded correct answer is the user's own choice.
                correctAnswer = quizModels.get(questionIndex).getCorrectAnswer() != -1
                        ? quizModels.get(questionIndex).getAnswers().get(quizModels.get(questionIndex).getCorrectAnswer())
                        : userAnswer;

                // Locks first and then notifies, so the adapter redraws the new colours.
                answerLocked = true;
                adapter.notifyDataSetChanged();
            }


        });
    }

    /**
     * Back asks for confirmation through the exit dialog instead of leaving at once.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * The order matters. The rewarded ad is created before any question can end, the lists are
     * created before the adapter, and listeners are attached only after initViews has built the
     * views and adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAds();
        loadRewardedAd();
        initState();
        initViews();
        startGame();
        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The toolbar home button goes through the same exit confirmation as back.
     */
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

    /**
     * Requests an interstitial each time the screen comes back to the foreground.
     */
    @Override
    public void onResume() {
        AdManager.getInstance(context).loadInterstitial(activity);
        super.onResume();
    }

    /**
     * Routes a confirmed dialog by its action. "close" opens PeriodActivity. "skip" counts the
     * skip without costing a life and records the skipped text as the answer: the correct choice,
     * or empty text for -1 questions. It then advances. "reward" shows the ad, and lives come back
     * only through onRewarded.
     */
    @Override
    public void onDialogResult(Boolean confirmed, String action) {
        if (confirmed) {
            if (action.equals("close")) {
                Navigator.getInstance().openActivity(activity, PeriodActivity.class, true);
            } else if (action.equals("skip")) {
                skippedCount++;
                skipped = true;
                userAnswer = getResources().getString(R.string.skipped_text);
                correctAnswer = quizModels.get(questionIndex).getCorrectAnswer() != -1
                        ? quizModels.get(questionIndex).getAnswers().get(quizModels.get(questionIndex).getCorrectAnswer())
                        : "";
                recordAnswerResult();
                goToNextQuestion();
            } else if (action.equals("reward")) {
                rewardedAd.show();
            }
        } else {
            // Declining the reward dialog ends the game with the current totals. Declining the
            // close or skip dialog does nothing.
            if (!confirmed && action.equals("reward")) {
                Navigator.getInstance().openScoreCard(activity, ScoreCardActivity.class, correctCount, wrongCount, skippedCount, results, true);
            }
        }
    }

}
