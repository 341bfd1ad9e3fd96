/*
 * Runs a medium-level multiple-choice quiz screen with three lives, sound toggling, banner,
 * interstitial and rewarded ads. Questions are read from a bundled JSON asset, parsed into
 * QuizModel objects and shuffled, then shown one at a time by copying each question's answers and
 * backgrounds into lists that the RecyclerView adapter shares. Tapping an answer scores it once,
 * colours the choices and may cost a life; the next button either records the result and advances
 * or asks to skip. When lives reach zero, a confirm dialog can offer a rewarded ad that refills
 * lives, and otherwise the score card opens with the collected ResultModel entries.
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
import listeners.OnAnswerClickListener;
import utils.AdManager;
import utils.ConfirmDialogFragment;
import utils.Navigator;
import utils.SoundEffect;
import utils.SoundPlayer;

public class QuizActivityMed extends BaseActivity {
    private Button nextButton;
    private TextView questionText;
    /**
     * Filled once by parseQuestions and then indexed by currentIndex; its order after shuffling is
     * the order the player sees.
     */
    private List<QuizModel> questions;
    ArrayList<String> answers;
    ArrayList<String> answerBackgrounds;
    private RecyclerView recyclerView;
    /**
     * Built in initViews around the answers and answerBackgrounds instances, so those two fields
     * must be cleared and refilled in place rather than reassigned.
     */
    private QuizAdapter quizAdapter = null;
    /**
     * lives starts at 3 to match the three life icons; totalQuestions is only used in the "n of
     * total" title.
     */
    private int totalQuestions = 0, currentIndex = 0, correctCount = 0, wrongCount = 0, skippedCount = 0, lives = 3;
    /**
     * answered blocks a second scoring tap on the same question until advanceToNextQuestion clears
     * it; correct and skipped are per-question flags cleared by recordResult.
     */
    private boolean answered = false, skipped = false, correct = false;
    /**
     * Hold the texts for the current question until recordResult stores them in a ResultModel.
     */
    private String selectedAnswer, correctAnswer, currentQuestion;
    /**
     * Passed to the score card; one entry is added per answered or skipped question.
     */
    private ArrayList<ResultModel> resultModels;
    private TextView questionTitle;
    private ImageView firstLife;
    private ImageView secondLife;
    private ImageButton speakerButton;


    private RewardedAd rewardedAd;
    private Activity activity;
    private Context context;
    private boolean soundEnabled;
    private SoundPlayer soundPlayer;
    private List<SoundEffect> soundEffects;

    private ImageView thirdLife;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initAdsSdk();

        loadRewardedAd();

        // initState must run before initViews because the adapter is built from its lists and
        // context, and initViews before initAdsAndSession because loading questions uses the
        // loader, speaker button and RecyclerView; setupListeners needs quizAdapter to exist.
        initState();
        initViews();
        initAdsAndSession();
        setupListeners();
    }

    private void initAdsAndSession() {
        initSession();
        // The banner goes into the adsView container of activity_quiz, so this must follow
        // setContentView in initViews.
        AdManager.getInstance(context).loadBanner(findViewById(R.id.adsView));
    }

    private void initState() {
        activity = this;
        // The application context is what the adapter and AdManager receive; activity keeps the
        // Activity for dialogs, sounds and navigation.
        context = getApplicationContext();

        questions = new ArrayList<>();
        answers = new ArrayList<>();
        answerBackgrounds = new ArrayList<>();
        resultModels = new ArrayList<>();

        this.soundPlayer = new SoundPlayer(activity);
        // soundEffects is indexed by position elsewhere: 0 on a correct pick, 2 on a wrong pick, 1
        // when moving on.
        this.soundEffects = this.soundPlayer.getSounds();
    }

    private void initViews() {
        setContentView(R.layout.activity_quiz);

        firstLife = findViewById(R.id.first_life);
        secondLife = findViewById(R.id.second_life);
        thirdLife = findViewById(R.id.third_life);
        speakerButton = findViewById(R.id.btn_speaker);
        nextButton = findViewById(R.id.btn_next);
        questionText = findViewById(R.id.question_text);
        questionTitle = findViewById(R.id.tvQuestionTitle);

        // Lets a long question scroll inside its TextView.
        questionText.setMovementMethod(new ScrollingMovementMethod());

        recyclerView = findViewById(R.id.rvQuiz);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter is given the same list objects that showCurrentQuestion and the answer
        // listener later mutate, followed by notifyDataSetChanged.
        quizAdapter = new QuizAdapter(context, activity, answers, answerBackgrounds);
        recyclerView.setAdapter(quizAdapter);

        enableBackButton(true);
        setToolbarTitle(getString(R.string.site_menu_quiz));

        initToolbar();
        initLoader();
    }

    private void initSession() {
        showLoader();

        // Sound defaults to on when no "sound" preference has been stored; the speaker listener
        // writes the same key.
        soundEnabled = SettingsStore.getInstance(activity).getBoolean("sound", true);
        updateSoundIcon();

        // Parsing runs synchronously on the main thread, and parseQuestions hides the loader or
        // shows the empty view.
        loadQuestionsFromAssets();
    }

    /**
     * Loads a rewarded ad up front so that isLoaded can be checked later, when the player runs out
     * of lives.
     */
    private void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        rewardedAd = new RewardedAd(this);
        rewardedAd.setAdUnitId("YOUR_AD_UNIT_ID");
        rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(AdRequestError error) {
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdDismissed() {
            }

            @Override
            public void onRewarded(Reward reward) {
                // Lives are refilled first so that advanceToNextQuestion, seeing lives of 3, takes
                // its normal branch instead of reopening the reward dialog.
                restoreLives();
                advanceToNextQuestion();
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
            public void onImpression(ImpressionData impressionData) {
            }
        });
        rewardedAd.loadAd(adRequest);
    }

    /**
     * Lines are joined without separators, which JSON tolerates. If the asset cannot be read,
     * whatever was read, possibly nothing, is still parsed, and the resulting JSONException ends
     * in showEmptyView.
     */
    private void loadQuestionsFromAssets() {
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new InputStreamReader(getAssets().open("json/quiz/question_med.json")));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // If open failed, bufferedReader is still null; the catch of Exception also
                // absorbs that case, so execution reaches parseQuestions.
                bufferedReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        parseQuestions(stringBuffer.toString());
    }

    private void updateSoundIcon() {
        if (soundEnabled)
            speakerButton.setImageResource(R.drawable.ic_speaker);
        else
            speakerButton.setImageResource(R.drawable.ic_speaker_not);
    }

    public void initAdsSdk() {
        MobileAds.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                Log.d("YandexMobileAds", "SDK initialized");
            }
        });
    }

    /**
     * For each item, correct_answer is read as a string and converted to an int, and every answer
     * gets a white background name, so answer texts and backgrounds stay parallel lists of equal
     * length.
     */
    public void parseQuestions(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("questionnaires");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                String question = jsonItem.getString("question");
                // A value of -1 marks a question where any choice counts as correct, as the answer
                // listener and skip handling check.
                int correct_answer = Integer.parseInt(jsonItem.getString("correct_answer"));
                JSONArray answersArray = jsonItem.getJSONArray("answers");
                ArrayList<String> answerTexts = new ArrayList<>();
                ArrayList<String> answerColors = new ArrayList<>();
                for (int a = 0; a < answersArray.length(); a++) {
                    answerTexts.add(answersArray.get(a).toString());
                    answerColors.add("rectangle_white_normal");
                }
                // Each question keeps its own background list; showCurrentQuestion copies it, so
                // colouring on screen leaves the model's list unchanged.
                QuizModel quizModel = new QuizModel(question, answerTexts, correct_answer, answerColors);
                questions.add(quizModel);
                // Randomly reorder the current questions
                Collections.shuffle(questions);
            }
            // Taken after all items are added; for example 20 parsed items give titles "1 of 20"
            // through "20 of 20".
            totalQuestions = questions.size(); // total number of questions
            Collections.shuffle(questions);
            hideLoader();
            // With an empty questionnaires array, questions.get(0) inside showCurrentQuestion
            // throws, which this catch of JSONException does not handle.
            showCurrentQuestion();
            updateLivesView();
        } catch (JSONException e) {
            e.printStackTrace();
            showEmptyView();
        }
    }

    public void showExitDialog() {
        FragmentManager fm = getSupportFragmentManager();
        String text = getString(R.string.quiz_close_prompt);
        String okButtonText = getString(R.string.yes);
        String cancelButtonText = getString(R.string.no);

        // The "close" tag is matched in onDialogResult, where a positive answer opens
        // PeriodActivity.
        ConfirmDialogFragment alertDialog = ConfirmDialogFragment.newInstance(getString(R.string.exit), text, okButtonText, cancelButtonText, "close");
        alertDialog.show(fm, "dialog_fragment");
    }

    /**
     * Shows as many life icons as lives, by falling through to hide the third icon. For example,
     * lives 3 shows all three and returns early; lives 2 shows the first two and hides the third;
     * lives 1 shows only the first; 0 or below hides all.
     */
    public void updateLivesView() {
        switch (lives) {
            case 1:
                firstLife.setVisibility(View.VISIBLE);
                secondLife.setVisibility(View.GONE);
                break;
            case 2:
                firstLife.setVisibility(View.VISIBLE);
                secondLife.setVisibility(View.VISIBLE);
                break;
            case 3:
                firstLife.setVisibility(View.VISIBLE);
                secondLife.setVisibility(View.VISIBLE);
                thirdLife.setVisibility(View.VISIBLE);
                return;
            default:
                firstLife.setVisibility(View.GONE);
                secondLife.setVisibility(View.GONE);
        }
        thirdLife.setVisibility(View.GONE);
    }

    public void advanceToNextQuestion() {
        if (soundEnabled)
            soundPlayer.play(soundEffects.get(1));

        // Cleared before branching, so the next question accepts a tap even if the reward dialog
        // is shown first.
        answered = false;
        // Moves on only when a further question exists and a life remains; with 10 questions,
        // index 9 is the last, so 9 < 9 fails and the score card opens.
        if (currentIndex < questions.size() - 1 && lives > 0) {
            currentIndex++;
            AdManager.getInstance(context).loadInterstitial(activity);
            // The interstitial is shown when the new index is even, so on the 3rd, 5th, 7th
            // question and so on, counting from 1.
            if (currentIndex % 2 == 0)
                AdManager.getInstance(context).showInterstitial();
            showCurrentQuestion();
        } else if (currentIndex < questions.size() - 1 && lives == 0 && rewardedAd.isLoaded()) {
            FragmentManager fm = getSupportFragmentManager();
            ConfirmDialogFragment alertDialog = ConfirmDialogFragment.newInstance(getString(R.string.reward_dialog_title), getString(R.string.reward_dialog_message), getString(R.string.yes), getString(R.string.no), "reward");
            alertDialog.show(fm, "dialog_fragment");
        } else {
            // Opens when the last question is done, or lives are gone and no rewarded ad is
            // loaded.
            Navigator.getInstance().openScoreCard(activity, ScoreCardActivity.class, correctCount, wrongCount, skippedCount, resultModels, true);
        }
    }

    /**
     * Rebinds the screen to questions[currentIndex]: lists are cleared and refilled in place, the
     * adapter is notified, and the question is rendered as HTML while its raw string is kept for
     * the result record.
     */
    public void showCurrentQuestion() {
        // remove the current text answers
        answers.clear();
        // remove the current answer backgrounds
        answerBackgrounds.clear();
        // Scroll the answer list to the top
        recyclerView.getLayoutManager().scrollToPosition(0);

        answers.addAll(questions.get(currentIndex).getAnswers());
        answerBackgrounds.addAll(questions.get(currentIndex).getAnswerBackgrounds());
        quizAdapter.notifyDataSetChanged();

        questionText.setText(HtmlCompat.fromHtml(questions.get(currentIndex).getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        currentQuestion = questions.get(currentIndex).getQuestion();
        // Uses currentIndex + 1 so the first question reads as 1, not 0.
        questionTitle.setText(getString(R.string.quiz_question_title, currentIndex + 1, totalQuestions));
    }

    /**
     * Must run after selectedAnswer and correctAnswer are set for the current question, because it
     * reads those fields and only resets correct and skipped.
     */
    public void recordResult() {
        // Add result to ArrayList
        resultModels.add(new ResultModel(currentQuestion, selectedAnswer, correctAnswer, correct, skipped));
        // Reset correct and skipped flags
        correct = false;
        skipped = false;
    }

    @Override
    public void onDialogResult(Boolean result, String dialogTag) {
        if (result) {
            if (dialogTag.equals("close")) {
                Navigator.getInstance().openActivity(activity, PeriodActivity.class, true);
            } else if (dialogTag.equals("skip")) {
                // The skip button was tapped
                skippedCount++;
                skipped = true; // to save the "skipped" state in resultModels

                selectedAnswer = getResources().getString(R.string.skipped_text);
                // For a question with correct index -1 the skip record stores an empty correct
                // answer, whereas an answered one stores the chosen text.
                correctAnswer = questions.get(currentIndex).getCorrectAnswer() != -1
                        ? questions.get(currentIndex).getAnswers().get(questions.get(currentIndex).getCorrectAnswer())
                        : "";
                recordResult();
                advanceToNextQuestion();
            } else if (dialogTag.equals("reward")) {
                // The reward itself arrives through onRewarded, which restores lives and advances.
                rewardedAd.show();
            }
        } else if (!result) {
            // Declining the rewarded ad ends the quiz on the score card with the results so far.
            if (dialogTag.equals("reward"))
                Navigator.getInstance().openScoreCard(activity, ScoreCardActivity.class, correctCount, wrongCount, skippedCount, resultModels, true);
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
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
        // Requests a fresh interstitial each time the screen resumes, before the super call.
        AdManager.getInstance(context).loadInterstitial(activity);
        super.onResume();
    }

    /**
     * Called once per wrong pick; reaching 0 makes the next advance either offer the rewarded ad
     * or end the quiz.
     */
    public void loseLife() {
        lives--;
        updateLivesView();
    }
    /**
     * Refills to 3 only when below 3, so a full set of lives leaves the icons untouched.
     */
    void restoreLives() {
        if (lives < 3) {
            lives = 3;
            updateLivesView();
        }
    }

    public void setupListeners() {
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundEnabled = !soundEnabled;
                // Persisted under the same "sound" key that initSession reads, so the choice
                // survives restarts.
                SettingsStore.getInstance(activity).putBoolean("sound", soundEnabled);
                updateSoundIcon();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before an answer is picked the button asks to skip via the "skip" dialog; after
                // a pick it records the result and advances.
                if (!answered) {
                    FragmentManager fm = getSupportFragmentManager();
                    ConfirmDialogFragment alertDialog = ConfirmDialogFragment.newInstance(getString(R.string.skip_text), getString(R.string.skip_prompt), getString(R.string.yes), getString(R.string.no), "skip");
                    alertDialog.show(fm, "dialog_fragment");
                } else {
                    recordResult();
                    advanceToNextQuestion();
                }
            }
        });

        quizAdapter.setOnAnswerClickListener(new OnAnswerClickListener() {
            @Override
            public void onAnswerClick(int position, View v) {
                // The answered flag makes this listener score a question only once, whatever later
                // taps occur.
                if (!answered) {
                    if (questions.get(currentIndex).getCorrectAnswer() != -1) {
                        for (int a = 0; a < answers.size(); a++) {
                            // Walks every choice once. For example, with correct index 2: tapping
                            // 0 makes 0 red, counts a wrong answer and loses a life, then makes 2
                            // green and scrolls to it; tapping 2 makes 2 green and counts it
                            // correct.
                            if (a == position && a == questions.get(currentIndex).getCorrectAnswer()) {
                                // Color the selected and correct choice in green
                                answerBackgrounds.set(a, "rectangle_quiz_green_normal");
                                correctCount++; // increase the counter of correctly solved tasks
                                correct = true;
                                if (soundEnabled) soundPlayer.play(soundEffects.get(0));
                            } else if (a == position && a != questions.get(currentIndex).getCorrectAnswer()) {
                                // Color the selected and incorrect choice in red
                                answerBackgrounds.set(a, "rectangle_quiz_red_normal");
                                wrongCount++; // increase the counter of incorrectly solved tasks
                                if (soundEnabled) soundPlayer.play(soundEffects.get(2));
                                loseLife();
                            } else if (a == questions.get(currentIndex).getCorrectAnswer()) {
                                // Color the correct choice in green
                                answerBackgrounds.set(a, "rectangle_quiz_green_normal");
                                // Scroll to a position with the correct answer choice
                                recyclerView.getLayoutManager().scrollToPosition(a);
                            }
                        }
                    } else {
                        // Task with undefined correct answer (always correct)
                        answerBackgrounds.set(position, "rectangle_quiz_green_normal");
                        correctCount++; // increase the counter of correctly solved tasks
                        correct = true;
                    }

                    // position indexes the current question's answers, which match the adapter's
                    // rows since both come from the same list.
                    selectedAnswer = questions.get(currentIndex).getAnswers().get(position);
                    // For a question with correct index -1 the chosen text is recorded as the
                    // correct answer too.
                    correctAnswer = questions.get(currentIndex).getCorrectAnswer() != -1
                            ? questions.get(currentIndex).getAnswers().get(questions.get(currentIndex).getCorrectAnswer())
                            : selectedAnswer;

                    answered = true; // An answer has been selected
                    // Redraws all rows so the new red and green background names take effect.
                    quizAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
