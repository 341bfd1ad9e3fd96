/*
 * Runs one quiz session: it reads a JSON question set from the app assets, shuffles it, and shows
 * one question at a time with its answers in a vertical list. A tap on an answer locks the
 * question, colours the choice and the correct row, and updates the correct and wrong counts and
 * the two lives. The next button either records the locked answer and advances, or asks whether to
 * skip. Confirm dialogs report back through onDialogResult by event name ("close", "skip",
 * "reward"). The session ends on a score card with the counts and one ResultModel per recorded
 * question, or earlier when the lives run out and no reward is taken.
 */
package ru.brivoRio.activityPojar;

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

import listeners.OnAnswerClickListener;

import utils.AdManager;
import utils.ConfirmDialogFragment;
import utils.Navigator;
import utils.SoundEffect;
import utils.SoundPlayer;

public class QuizActivityBilet7 extends BaseActivity {
    /**
     * Set once from the parsed list's size and used only in the "question N of M" title.
     */
    private int questionCount = 0;
    private int currentIndex = 0;
    private int correctCount = 0;
    private int wrongCount = 0;
    private int skippedCount = 0;
    /**
     * Starts at 2, matching the two life icons; a wrong answer takes one, and a rewarded ad
     * restores both.
     */
    private int lives = 2;
    /**
     * True once an answer has been tapped for the current question; it blocks further taps and
     * makes the next button record instead of prompting a skip.
     */
    private boolean answerLocked = false;
    private boolean soundEnabled;
    private boolean skipped = false;
    private boolean answeredCorrectly = false;
    private String selectedAnswer;
    private String correctAnswer;
    private String currentQuestionText;
    private List<QuizModel> questions;
    private ArrayList<ResultModel> results;
    /**
     * These two lists are handed to the adapter at creation and are later cleared and refilled in
     * place, never reassigned, so index i of both always describes the same answer row.
     */
    ArrayList<String> answerTexts;
    ArrayList<String> answerBackgrounds;
    private QuizAdapter answersAdapter = null;
    private Context appContext;
    private RecyclerView answersRecycler;
    private ImageView firstLifeIcon, secondLifeIcon;
    private TextView questionTitle;
    private ImageButton soundButton;
    private Button nextButton;
    private TextView questionText;
    private SoundPlayer soundPlayer;
    private List<SoundEffect> soundEffects;
    private RewardedAd rewardedAd;
    private Activity activity;

    private void initState() {
        // The activity field is used by initViews and the listeners, so initState has to run
        // before them.
        this.activity = this;
        this.appContext = getApplicationContext();
        this.questions = new ArrayList<QuizModel>();
        this.answerTexts = new ArrayList<String>();
        this.answerBackgrounds = new ArrayList<String>();
        this.results = new ArrayList<ResultModel>();
        this.soundPlayer = new SoundPlayer(this.activity);
        this.soundEffects = this.soundPlayer.getSounds();
    }

    private void initViews() {
        // Every view lookup below depends on this layout being set first.
        setContentView(R.layout.activity_quizpoj);
        firstLifeIcon = findViewById(R.id.first_life);
        secondLifeIcon = findViewById(R.id.second_life);
        soundButton = findViewById(R.id.btn_speaker);
        nextButton = findViewById(R.id.btn_next);
        questionText = findViewById(R.id.question_text);
        questionText.setMovementMethod(new ScrollingMovementMethod());
        questionTitle = findViewById(R.id.tvQuestionTitle);
        answersRecycler = findViewById(R.id.rvQuiz);
        answersRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Built with the lists from initState, so initViews must follow initState.
        answersAdapter = new QuizAdapter(appContext, activity, answerTexts, answerBackgrounds);
        answersRecycler.setAdapter(answersAdapter);
        enableBackButton(true);
        setToolbarTitle(getString(R.string.about_ptm));
        initToolbar();
        initLoader();
    }

    private void initSoundAndQuestions() {
        showLoader();
        // Sound defaults to on when no preference has been stored yet.
        soundEnabled = SettingsStore.getInstance(activity).getBoolean("sound", true);
        updateSoundButton();
        loadQuestionsFromAssets();
    }

    private void updateSoundButton() {
        if (soundEnabled) {
            soundButton.setImageResource(R.drawable.ic_speaker);
        }
        else {
            soundButton.setImageResource(R.drawable.ic_speaker_not);
        }
    }

    private void setupAdsAndState() {
        initSoundAndQuestions();
        // The banner goes into the view with id adsView, so the layout must already be set.
        AdManager.getInstance(appContext).loadBanner(findViewById(R.id.adsView));
    }

    /**
     * Lines are joined without separators. On IOException the buffer holds whatever was read,
     * possibly nothing, and parsing then fails into showEmptyView.
     */
    private void loadQuestionsFromAssets() {
        BufferedReader reader = null;
        StringBuffer buf = new StringBuffer();
        try {
            reader = new BufferedReader(
                    new InputStreamReader(getAssets().open("json/quiz/question_b7.json")));
            String line;
            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs even when reading failed, so the stream is closed before parsing starts.
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        parseQuestions(buf.toString());
    }

    private void loadRewardedAd() {
        final AdRequest adRequest = new AdRequest.Builder().build();
        rewardedAd = new RewardedAd(this);
        // Listener callbacks below are attached before loadAd so that no ad event fires before
        // they exist.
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
            public void onRewarded(Reward reward) {
                // Lives are restored before advancing, so goToNextQuestion takes its normal
                // branch.
                resetLives();
                goToNextQuestion();
            }

            @Override
            public void onLeftApplication() {
            }

            @Override
            public void onReturnedToApplication() {
            }

            @Override
            public void onImpression(ImpressionData impressionData) {
            }

            @Override
            public void onAdClicked() {
            }

        });
        rewardedAd.loadAd(adRequest);
    }

    public void initYandexAds() {
        // Initialization finishes asynchronously; the callback only logs, and nothing else here
        // waits for it.
        MobileAds.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                Log.d("YandexMobileAds", "SDK initialized");
            }
        });
    }

    public void parseQuestions(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONArray questionsArray = root.getJSONArray("questionnaires");
            for (int i = 0; i < questionsArray.length(); i++) {
                JSONObject quest = questionsArray.getJSONObject(i);
                String question = quest.getString("question");
                // The correct answer is a zero-based index into the answers array, stored as a
                // string; -1 means every answer counts as correct.
                int correctAnswer = Integer.parseInt(quest.getString("correct_answer"));
                JSONArray answers = quest.getJSONArray("answers");
                ArrayList<String> answersList = new ArrayList<String>();
                ArrayList<String> answerBgList = new ArrayList<String>();
                for (int j = 0; j < answers.length(); j++) {
                    answersList.add(answers.get(j).toString());
                    // Every answer starts with the neutral background; the click handler later
                    // swaps single entries for green or red.
                    answerBgList.add("rectangle_white_normal");
                }
                questions.add(new QuizModel(question, answersList, correctAnswer, answerBgList));
                Collections.shuffle(questions);
            }
            // Taken after all questions are added, so the title total matches the list that is
            // shown.
            questionCount = questions.size();
            Collections.shuffle(questions);
            hideLoader();
            // Shows index 0, which after the shuffle is a random question.
            showCurrentQuestion();
        } catch (JSONException e) {
            e.printStackTrace();
            showEmptyView();
        }
    }

    public void showExitDialog() {
        String title = getString(R.string.exit);
        String message = getString(R.string.quiz_close_prompt);
        String positiveButton = getString(R.string.yes);
        String negativeButton = getString(R.string.no);
        String eventName = "close";
        FragmentManager fm = getSupportFragmentManager();
        ConfirmDialogFragment.newInstance(title, message, positiveButton, negativeButton, eventName)
                .show(fm, "dialog_fragment");
    }

    public void updateLifeIcons() {
        // Maps the count to icons: 2 shows both, 1 shows only the first and falls through to hide
        // the second, and 0 or any other value hides the first and then the second.
        switch (lives) {
            default:
                firstLifeIcon.setVisibility(View.GONE);
                break;
            case 1:
                firstLifeIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                firstLifeIcon.setVisibility(View.VISIBLE);
                secondLifeIcon.setVisibility(View.VISIBLE);
                return;
        }
        secondLifeIcon.setVisibility(View.GONE);
    }

    public void goToNextQuestion() {
        if (soundEnabled) {
            // Sound index 1 plays on every call, including the ones that end on a score card.
            soundPlayer.play(soundEffects.get(1));
        }
        // Unlocked before branching, so the next question accepts a tap.
        answerLocked = false;
        // Advances only while another question remains; with 10 questions the last index is 9, so
        // a call from index 9 goes to the score card.
        if (currentIndex < questions.size()-1 && lives > 0) {
            currentIndex++;
            // An interstitial is requested on every advance, but shown only when the new index is
            // even, that is on the third, fifth and later odd-numbered questions.
            AdManager.getInstance(appContext).loadInterstitial(activity);
            if (currentIndex % 2 == 0) {
                AdManager.getInstance(appContext).showInterstitial();
            }
            showCurrentQuestion();
        }
        else if (currentIndex < questions.size() - 1 && lives == 0 && rewardedAd.isLoaded()) {
            // Out of lives: offer a rewarded ad to restore them
            String title = getString(R.string.reward_dialog_title);
            String message = getString(R.string.reward_dialog_message);
            String positiveButton = getString(R.string.yes);
            String negativeButton = getString(R.string.no);
            String eventName = "reward";
            FragmentManager fm = getSupportFragmentManager();
            ConfirmDialogFragment.newInstance(title, message, positiveButton, negativeButton, eventName)
                    .show(fm, "dialog_fragment");
        }
        else {
            // Reached on the last question, or with no lives left and no rewarded ad loaded.
            Navigator.getInstance().openScoreCard(activity, ScoreCardActivityPojar.class, correctCount, wrongCount, skippedCount, results, true);
        }
    }

    public void showCurrentQuestion() {
        // Clearing and refilling the shared lists, instead of replacing them, keeps the adapter's
        // data in step with what is shown; the copies also mean coloured backgrounds never reach
        // the QuizModel's own list.
        answerTexts.clear();
        answerBackgrounds.clear();
        // Resets the scroll so a new question always starts at its first answer, even after the
        // click handler scrolled to the correct row.
        answersRecycler.getLayoutManager().scrollToPosition(0);
        answerTexts.addAll(questions.get(currentIndex).getAnswers());
        answerBackgrounds.addAll(questions.get(currentIndex).getAnswerBackgrounds());
        answersAdapter.notifyDataSetChanged();
        questionText.setText(HtmlCompat.fromHtml(questions.get(currentIndex).getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        // The raw string, HTML tags included, is kept for the result entry, while the view gets
        // the rendered form.
        currentQuestionText = questions.get(currentIndex).getQuestion();
        // The index is zero-based, so one is added for display: index 0 of 20 reads as question 1
        // of 20.
        questionTitle.setText(getString(R.string.quiz_question_title, currentIndex + 1, questionCount));
    }

    public void recordAnswer() {
        // Captures the selected and correct answer set by the answer click or the skip branch, so
        // it must run after one of them.
        results.add(new ResultModel(currentQuestionText, selectedAnswer, correctAnswer, answeredCorrectly, skipped));
        // Both flags are cleared so the next question starts as neither correct nor skipped; the
        // answer strings are simply overwritten later.
        answeredCorrectly = false;
        skipped = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad SDK is started and the rewarded ad requested before any views exist; initState
        // must come before initViews, and setupListeners needs the views and adapter.
        initYandexAds();
        loadRewardedAd();
        initState();
        initViews();
        setupAdsAndState();
        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                showExitDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // A fresh interstitial is requested on each return to the screen.
        AdManager.getInstance(appContext).loadInterstitial(activity);
        super.onResume();
    }

    public void loseLife() {
        // No lower bound is checked here; goToNextQuestion checks for zero before showing another
        // question.
        lives--;
        updateLifeIcons();
    }

    void resetLives() {
        // Only touches the icons when a life was actually lost.
        if (lives < 2) {
            lives = 2;
            updateLifeIcons();
        }
    }

    @Override
    public void onBackPressed() { showExitDialog(); }

    @Override
    public void onDialogResult(Boolean result, String eventName) {
        if (result) {
            if (eventName.equals("close")) {
                Navigator.getInstance().openActivity(activity, PojarActivity.class, true);
            } else if (eventName.equals("skip")) {
                // A skip increases only the skipped count and costs no life.
                skippedCount++;
                skipped = true;
                selectedAnswer = getResources().getString(R.string.skipped_text);
                // With index -1 there is no single correct answer, so an empty string is recorded.
                correctAnswer = questions.get(currentIndex).getCorrectAnswer() != -1
                        ? questions.get(currentIndex).getAnswers().get(questions.get(currentIndex).getCorrectAnswer())
                        : "";
                recordAnswer();
                // Record before advancing, since goToNextQuestion may leave for the score card.
                goToNextQuestion();
            } else if (eventName.equals("reward")) {
                rewardedAd.show();
            }
        } else {
            // Declining the reward offer ends the session; declining a close or skip prompt
            // changes nothing.
            if (!result && eventName.equals("reward")) {
                Navigator.getInstance().openScoreCard(activity, ScoreCardActivityPojar.class, correctCount, wrongCount, skippedCount, results, true);
            }
        }
    }

    public void setupListeners() {
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is saved at once, so the next quiz screen reads the same setting
                // at start.
                soundEnabled = !soundEnabled;
                SettingsStore.getInstance(activity).putBoolean("sound", soundEnabled);
                updateSoundButton();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locked means an answer was tapped, so the selected and correct answers are
                // already set for recordAnswer.
                if (answerLocked) {
                    recordAnswer();
                    goToNextQuestion();
                } else {
                    String title = getString(R.string.skip_text);
                    String message = getString(R.string.skip_prompt);
                    String positiveButton = getString(R.string.yes);
                    String negativeButton = getString(R.string.no);
                    String eventName = "skip";
                    FragmentManager fm = getSupportFragmentManager();
                    ConfirmDialogFragment.newInstance(title, message, positiveButton, negativeButton, eventName)
                            .show(fm, "dialog_fragment");
                }
            }
        });
        answersAdapter.setOnAnswerClickListener(new OnAnswerClickListener() {
            @Override
            public void onAnswerClick(int position, View view) {
                // Further taps on a question already answered are ignored until goToNextQuestion
                // unlocks it.
                if (!answerLocked) {
                    // A correct answer index of -1 means any choice counts as correct
                    if (questions.get(currentIndex).getCorrectAnswer() == -1) {
                        // In the -1 case only the tapped row turns green and no sound plays.
                        answerBackgrounds.set(position, "rectangle_quiz_green_normal");
                        correctCount++;
                        answeredCorrectly = true;
                    }
                    else {
                        // One pass colours the rows: with correct index 2 and a tap on 0, row 0
                        // turns red and a life is lost, then row 2 turns green and is scrolled
                        // into view; a tap on 2 turns only row 2 green.
                        for (int i = 0; i < answerTexts.size(); i++) {
                            if (i == position && i == questions.get(currentIndex).getCorrectAnswer()) {
                                answerBackgrounds.set(i, "rectangle_quiz_green_normal");
                                correctCount++;
                                answeredCorrectly = true;
                                if (soundEnabled) {
                                    // Sound index 0 plays on a correct tap and index 2 on a wrong
                                    // one.
                                    soundPlayer.play(soundEffects.get(0));
                                }
                            }
                            else if (i == position && i != questions.get(currentIndex).getCorrectAnswer()) {
                                answerBackgrounds.set(i, "rectangle_quiz_red_normal");
                                wrongCount++;
                                if (soundEnabled) {
                                    soundPlayer.play(soundEffects.get(2));
                                }
                                // Only a wrong tap on a question with a real correct index costs a
                                // life.
                                loseLife();
                            }
                            else if (i == questions.get(currentIndex).getCorrectAnswer()) {
                                answerBackgrounds.set(i, "rectangle_quiz_green_normal");
                                answersRecycler.getLayoutManager().scrollToPosition(i);
                            }
                        }
                    }
                    selectedAnswer = questions.get(currentIndex).getAnswers().get(position);
                    correctAnswer = questions.get(currentIndex).getCorrectAnswer() != -1
                            ? questions.get(currentIndex).getAnswers().get(questions.get(currentIndex).getCorrectAnswer())
                            : selectedAnswer;
                    // Locking and notifying come after every background change, so the list is
                    // redrawn once with its final colours.
                    answerLocked = true;
                    answersAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
