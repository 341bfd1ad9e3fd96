/*
 * Runs a lives-limited multiple-choice quiz: questions come from a bundled JSON asset, are
 * shuffled, and are shown one at a time through a RecyclerView adapter that shares the activity's
 * answers and answerColors lists. Tapping an answer recolors those shared lists, updates the
 * counters and lives, and stores the selected and correct answer texts. The next button either
 * asks to skip or saves a result and advances. Confirm dialogs report back through onDialogResult,
 * keyed by "close", "skip" or "reward". When lives reach zero, a loaded rewarded ad is offered to
 * refill them; at the last question, or when no ad is loaded, the score card opens with the
 * collected results.
 */
package ru.brivoRio.activityPeriod;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

public class QuizActivityOgne extends BaseActivity {

    private Activity activity;
    private Context context;
    private List<QuizModel> questions;
    private SoundPlayer soundPlayer;
    private List<SoundEffect> sounds;

    private ImageButton speakerButton;
    private Button nextButton;
    private ImageView firstLifeView;
    private ImageView secondLifeView;
    private ImageView thirdLifeView;

    /**
     * Built in initViews over the answers and answerColors lists, so it sees new content only when
     * those same list objects are refilled and notifyDataSetChanged is called.
     */
    private QuizAdapter adapter = null;

    /**
     * These lists are cleared and refilled for every question, never reassigned, because the
     * adapter keeps references to these exact objects.
     */
    ArrayList<String> answers;
    ArrayList<String> answerColors;

    private RecyclerView answerList;
    private TextView questionText;
    private TextView titleText;
    private ArrayList<ResultModel> results;
    private RewardedAd rewardedAd;
    /**
     * currentIndex is a zero-based position in the shuffled questions list. questionCount is set
     * once after parsing and is used only for the "n of m" title.
     */
    private int questionCount = 0;
    private int currentIndex = 0;
    private int correctCount = 0;
    private int wrongCount = 0;
    private int skippedCount = 0;
    /**
     * Starts at 3 to match the three heart views. loseLife lowers it, and restoreLives sets it
     * back to 3.
     */
    private int lives = 3;
    /**
     * answered blocks a second tap on the same question and decides whether the next button skips
     * or saves; goToNextQuestion resets it. saveResult clears skipped and correctFlag once they
     * are recorded.
     */
    private boolean answered = false;
    private boolean skipped = false;
    private boolean correctFlag = false;
    private String currentQuestion;
    private String selectedAnswer;
    private String correctAnswer;
    private boolean soundEnabled;

    private void initData() {
        this.activity = this;
        // The application context is what the adapter and the AdManager singleton receive.
        this.context = this.getApplicationContext();
        questions = new ArrayList<>();
        answers = new ArrayList<>();
        answerColors = new ArrayList<>();
        results = new ArrayList<>();
        soundPlayer = new SoundPlayer(this.activity);
        // The code indexes this list at 0 (correct answer), 1 (advance) and 2 (wrong answer), so
        // it needs at least three entries.
        sounds = soundPlayer.getSounds();
    }

    private void initViews() {

        setContentView(R.layout.activity_quiz);

        firstLifeView = findViewById(R.id.first_life);
        secondLifeView = findViewById(R.id.second_life);
        thirdLifeView = findViewById(R.id.third_life);
        speakerButton = findViewById(R.id.btn_speaker);
        nextButton = findViewById(R.id.btn_next);
        questionText = findViewById(R.id.question_text);
        titleText = findViewById(R.id.tvQuestionTitle);
        answerList = findViewById(R.id.rvQuiz);

        answerList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new QuizAdapter(context, activity, answers, answerColors);
        answerList.setAdapter(adapter);

        enableBackButton(true);
        setToolbarTitle(getString(R.string.site_menu_quiz));

        initToolbar();
        initLoader();
    }

    /**
     * The loader stays up until parseQuestions hides it on success; on a JSON error the empty view
     * is shown instead. The sound setting defaults to on when nothing is stored under "sound".
     */
    private void initState() {
        showLoader();
        soundEnabled = SettingsStore.getInstance(this.activity).getBoolean("sound", true);
        updateSoundIcon();
        loadQuestionsFromAssets();
    }

    /**
     * Lines are joined without separators, which keeps the JSON valid because line breaks between
     * tokens are only whitespace. On an IOException, whatever was read so far is still parsed; an
     * empty buffer makes JSONObject throw and leads to the empty view.
     */
    private void loadQuestionsFromAssets() {
        StringBuffer stringBuffer = new StringBuffer();

        BufferedReader inputReader = null;
        try {
            inputReader = new BufferedReader(new InputStreamReader(getAssets().open("json/quiz/question_ogne.json")));
            String inputString;
            while ((inputString = inputReader.readLine()) != null) {
                stringBuffer.append(inputString);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        parseQuestions(stringBuffer.toString());
    }

    /**
     * The ad is requested during onCreate so it may be ready by the time lives run out;
     * goToNextQuestion offers it only when isLoaded is true. Of the listener callbacks, only
     * onRewarded has a body.
     */
    private void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        rewardedAd = new RewardedAd(this);
        rewardedAd.setAdUnitId("R-M-XXXXXXX-X");
        rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {}

            @Override
            public void onAdShown() {}

            @Override
            public void onAdDismissed() {}

            @Override
            public void onAdClicked() {}

            @Override
            public void onLeftApplication() {}

            @Override
            public void onReturnedToApplication() {}

            @Override
            public void onImpression(ImpressionData impressionData) {}

            @Override
            public void onRewarded(Reward reward) {
                // Lives must be restored first: with lives back at 3, the lives > 0 branch of
                // goToNextQuestion advances the quiz instead of offering the ad again or ending
                // it.
                restoreLives();
                goToNextQuestion();
            }
        });
        rewardedAd.loadAd(adRequest);
    }

    private void updateSoundIcon() {
        speakerButton.setImageResource(soundEnabled ? R.drawable.ic_speaker : R.drawable.ic_speaker_not);
    }

    private void setupScreen() {
        initState();
        AdManager.getInstance(context).loadBanner(findViewById(R.id.adsView));
    }

    public void initAds() {
        MobileAds.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                Log.d("YandexMobileAds", "SDK initialized");
            }
        });
    }

    /**
     * Expects a top-level object with a "questionnaires" array whose entries hold "question",
     * "answers" and "correct_answer". The last one is stored as a string and parsed to an int.
     * Every answer starts with the "rectangle_white_normal" background, and each question gets its
     * own lists.
     */
    public void parseQuestions(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray questionnairesArray = jsonObject.getJSONArray("questionnaires");

            for (int i = 0; i < questionnairesArray.length(); i++) {
                JSONObject questionObject = questionnairesArray.getJSONObject(i);
                String questionTitle = questionObject.getString("question");
                // A value of -1 is treated later as "no single right answer", so any pick counts
                // as correct.
                int correctAnswerIndex = Integer.parseInt(questionObject.getString("correct_answer"));
                JSONArray answersArray = questionObject.getJSONArray("answers");

                ArrayList<String> answers = new ArrayList<>();
                ArrayList<String> answerColors = new ArrayList<>();

                for (int j = 0; j < answersArray.length(); j++) {
                    String answer = answersArray.get(j).toString();
                    answers.add(answer);
                    answerColors.add("rectangle_white_normal");
                }

                QuizModel question = new QuizModel(questionTitle, answers, correctAnswerIndex, answerColors);
                questions.add(question);
                Collections.shuffle(questions);
            }
            questionCount = questions.size();
            // The final shuffle sets the order for this launch, so currentIndex refers to a
            // shuffled position, not a position in the file.
            Collections.shuffle(questions);
            hideLoader();
            // Shows the question at currentIndex 0.
            showQuestion();
        } catch (JSONException e) {
            e.printStackTrace();
            showEmptyView();
        }
    }

    /**
     * The "close" tag routes a confirmation to onDialogResult, which opens PeriodActivity.
     */
    public void showExitDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ConfirmDialogFragment.newInstance(
                getString(R.string.exit),
                getString(R.string.quiz_close_prompt),
                getString(R.string.yes),
                getString(R.string.no), "close")
                .show(fragmentManager, "dialog_fragment");
    }

    /**
     * Each heart stands for one life. Any value other than 1 to 3, including negatives, falls into
     * the last case and hides all three.
     */
    public void updateLifeIcons() {
        switch (lives) {
            case 3:
                firstLifeView.setVisibility(View.VISIBLE);
                secondLifeView.setVisibility(View.VISIBLE);
                thirdLifeView.setVisibility(View.VISIBLE);
                break;
            case 2:
                firstLifeView.setVisibility(View.VISIBLE);
                secondLifeView.setVisibility(View.VISIBLE);
                thirdLifeView.setVisibility(View.GONE);
                break;
            case 1:
                firstLifeView.setVisibility(View.VISIBLE);
                secondLifeView.setVisibility(View.GONE);
                thirdLifeView.setVisibility(View.GONE);
                break;
            case 0:
            default:
                firstLifeView.setVisibility(View.GONE);
                secondLifeView.setVisibility(View.GONE);
                thirdLifeView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Has three outcomes. It advances while a later question exists and lives remain. It offers
     * the reward dialog when lives are 0, a later question exists and the ad is loaded. In every
     * other case it opens the score card. For example, with 10 questions, currentIndex 9 always
     * leads to the score card, whatever the lives.
     */
    public void goToNextQuestion() {
        if (soundEnabled) {
            soundPlayer.play(sounds.get(1));
        }
        answered = false;
        if (currentIndex < questions.size() - 1 && lives > 0) {
            currentIndex++;
            // An interstitial is loaded on every advance so one can be ready for the next even
            // index. Index 2 is displayed question 3, so ads appear before questions 3, 5, 7 and
            // so on.
            AdManager.getInstance(context).loadInterstitial(activity);
            // Interstitial is shown on every second question
            if (currentIndex % 2 == 0) {
                AdManager.getInstance(context).showInterstitial();
            }
            showQuestion();
        } else if (currentIndex < questions.size() - 1 && lives == 0 && rewardedAd.isLoaded()) {
            // Out of lives: offer a rewarded ad to restore them
            FragmentManager fragmentManager = getSupportFragmentManager();
            ConfirmDialogFragment.newInstance(
                    getString(R.string.reward_dialog_title),
                    getString(R.string.reward_dialog_message),
                    getString(R.string.yes),
                    getString(R.string.no), "reward")
                    .show(fragmentManager, "dialog_fragment");

        } else {
            Navigator.getInstance().openScoreCard(activity, ScoreCardActivity.class, correctCount, wrongCount, skippedCount, results, true);
        }
    }

    /**
     * Scrolling to the top before rebinding keeps a long answer list from the previous question
     * from opening mid-list. The question text is rendered as HTML, while currentQuestion keeps
     * the raw string for the result record.
     */
    public void showQuestion() {
        answers.clear();
        answerColors.clear();
        answerList.getLayoutManager().scrollToPosition(0);
        // addAll copies the model's entries, so the later set calls in onAnswerClick recolor only
        // the activity's lists; the model's backgrounds stay white.
        answers.addAll(questions.get(currentIndex).getAnswers());
        answerColors.addAll(questions.get(currentIndex).getAnswerBackgrounds());
        adapter.notifyDataSetChanged();
        questionText.setText(HtmlCompat.fromHtml(questions.get(currentIndex).getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        currentQuestion = questions.get(currentIndex).getQuestion();
        // The displayed number is one-based; for example, index 0 of 12 questions shows 1 and 12.
        titleText.setText(getString(R.string.quiz_question_title, currentIndex + 1, questionCount));
    }

    /**
     * Must run before goToNextQuestion, because showQuestion overwrites currentQuestion. Called
     * later, the record would pair the next question's text with this answer.
     */
    public void saveResult() {
        ResultModel result = new ResultModel(currentQuestion, selectedAnswer, correctAnswer, correctFlag, skipped);
        results.add(result);
        correctFlag = false;
        skipped = false;
    }

    /**
     * A confirmed "skip" counts a skip, records the skipped label as the chosen answer, and
     * records the correct answer's text, or an empty string when the index is -1. Declining
     * "close" or "skip" leaves the current question on screen, while declining "reward" ends the
     * quiz at the score card.
     */
    @Override
    public void onDialogResult(Boolean result, String data) {
        if (result) {
            if (data.equals("close")) {
                Navigator.getInstance().openActivity(activity, PeriodActivity.class, true);
            } else if (data.equals("skip")) {
                skippedCount++;
                skipped = true;
                selectedAnswer = getResources().getString(R.string.skipped_text);
                correctAnswer = questions.get(currentIndex).getCorrectAnswer() != -1
                        ? questions.get(currentIndex).getAnswers().get(questions.get(currentIndex).getCorrectAnswer())
                        : "";
                saveResult();
                goToNextQuestion();
            } else if (data.equals("reward")) {
                // Only onRewarded in the listener acts, restoring lives and advancing; every other
                // ad callback is empty.
                rewardedAd.show();
            }
        } else {
            if (!result && data.equals("reward")) {
                Navigator.getInstance().openScoreCard(activity, ScoreCardActivity.class, correctCount, wrongCount, skippedCount, results, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Order matters here. initData creates the lists the adapter is built from in initViews.
     * initViews finds speakerButton before setupScreen calls updateSoundIcon. setupListeners
     * attaches to the adapter that initViews created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAds();
        loadRewardedAd();
        initData();
        initViews();
        setupScreen();
        setupListeners();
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
        // Preloads an interstitial each time the screen resumes, alongside the loads in
        // goToNextQuestion.
        AdManager.getInstance(context).loadInterstitial(activity);
        super.onResume();
    }

    /**
     * Called only for a wrong answer; goToNextQuestion then checks lives to choose between
     * advancing, the reward offer and the score card.
     */
    public void loseLife() {
        lives--;
        updateLifeIcons();
    }

    void restoreLives() {
        // Only redraws the hearts when the count actually changes.
        if (lives < 3) {
            lives = 3;
            updateLifeIcons();
        }
    }

    public void setupListeners() {
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundEnabled = !soundEnabled;
                // Saved under the same "sound" key that initState reads, so the choice persists
                // across launches.
                SettingsStore.getInstance(activity).putBoolean("sound", soundEnabled);
                updateSoundIcon();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before an answer, the button asks to skip; after an answer, it saves the result
                // and advances.
                if (!answered) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    ConfirmDialogFragment.newInstance(
                            getString(R.string.skip_text),
                            getString(R.string.skip_prompt),
                            getString(R.string.yes),
                            getString(R.string.no), "skip")
                            .show(fragmentManager, "dialog_fragment");
                } else {
                    saveResult();
                    goToNextQuestion();
                }
            }
        });

        adapter.setOnAnswerClickListener(new OnAnswerClickListener() {
            @Override
            public void onAnswerClick(int position, View view) {
                // Example: with correct index 2 and a tap on 0, entry 0 turns red, wrongCount
                // rises, a life is lost, and entry 2 turns green and is scrolled into view. A tap
                // on 2 instead turns it green and raises correctCount. Untouched entries stay
                // white.
                if (!answered) {
                    // Marks the chosen answer and highlights the correct one
                    if (questions.get(currentIndex).getCorrectAnswer() != -1) {
                        for (int i = 0; i < answers.size(); i++) {
                            if ((i == position) && (i == questions.get(currentIndex).getCorrectAnswer())) {
                                answerColors.set(i, "rectangle_quiz_green_normal");
                                correctCount++;
                                correctFlag = true;
                                if (soundEnabled) {
                                    soundPlayer.play(sounds.get(0));
                                }
                            } else if (i == position && (i != questions.get(currentIndex).getCorrectAnswer())) {
                                answerColors.set(i, "rectangle_quiz_red_normal");
                                wrongCount++;
                                if (soundEnabled) {
                                    soundPlayer.play(sounds.get(2));
                                }
                                loseLife();
                            } else if (i == questions.get(currentIndex).getCorrectAnswer()) {
                                answerColors.set(i, "rectangle_quiz_green_normal");
                                // Scrolling here keeps the right answer visible after a wrong pick
                                // in a long list.
                                answerList.getLayoutManager().scrollToPosition(i);
                            }
                        }
                    } else {
                        // With no single right answer, the tapped entry turns green and counts as
                        // correct, with no sound and no effect on lives.
                        answerColors.set(position, "rectangle_quiz_green_normal");
                        correctCount++;
                        correctFlag = true;
                    }
                    selectedAnswer = questions.get(currentIndex).getAnswers().get(position);
                    // With index -1, the recorded correct answer is the selection itself.
                    correctAnswer = questions.get(currentIndex).getCorrectAnswer() != -1
                            ? questions.get(currentIndex).getAnswers().get(questions.get(currentIndex).getCorrectAnswer())
                            : selectedAnswer;
                    answered = true;
                    // One notify after the loop repaints every recolored entry at once.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
