/*
 * An Android quiz screen loads one ticket's questions from a bundled JSON asset, shows them one at
 * a time with their answers in a list, and counts right, wrong and skipped answers until a score
 * card opens. onCreate sets up ads, state, views, the session and listeners in that order. A tap
 * on an answer colours the choices and updates the counters and lives. Next records a result and
 * moves on, or asks whether to skip if nothing was chosen. Every confirm dialog reports back
 * through onDialogResult with its operation tag. The answerTexts and answerStyles lists are shared
 * with the adapter and are refilled in place.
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

public class QuizActivityBilet2 extends BaseActivity {
    private List<SoundEffect> sounds;
    private SoundPlayer soundHelper;
    private Activity activity;
    private Context context;
    private TextView questionText, questionTitle;
    private RecyclerView answersView;
    private QuizAdapter adapter = null;
    private List<QuizModel> questions;
    private ArrayList<ResultModel> results;
    ArrayList<String> answerTexts;
    ArrayList<String> answerStyles;
    private int totalQuestions = 0;
    private RewardedAd rewardedAd;
    private int questionIndex = 0;
    private int correctCount = 0;
    private int wrongCount = 0;
    private int skippedCount = 0;
    private int lives = 2;
    private String currentQuestion, chosenAnswer, correctAnswer;
    private ImageButton speakerButton;
    private boolean soundEnabled;
    private Button nextButton;
    private ImageView firstLife, secondLife;
    private boolean answered = false;
    private boolean skipped = false;
    private boolean lastCorrect = false;


    /**
     * The order matters: initState must come before setupViews, because the adapter is built from
     * its lists. initSession, reached through initAdsAndSound, uses speakerButton and the adapter,
     * so it must follow setupViews. setupListeners attaches to those views last. Questions load
     * synchronously, so the first question is shown before onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**** YA ADS ****/
        initAds();
        loadRewardedAd();
        initState();
        setupViews();
        initAdsAndSound();
        setupListeners();
    }

    /**
     * The lists are created once and never reassigned, because the adapter holds references to
     * them. From the shown calls, sound 0 plays on a correct tap, sound 1 on moving on and sound 2
     * on a wrong tap.
     */
    private void initState() {
        activity = this;
        context = this.getApplicationContext();
        questions = new ArrayList<>();
        answerTexts = new ArrayList<>();
        answerStyles = new ArrayList<>();
        results = new ArrayList<>();
        soundHelper = new SoundPlayer(activity);
        sounds = soundHelper.getSounds();
    }

    private void setupViews() {
        setContentView(R.layout.activity_quizpoj);
        firstLife = findViewById(R.id.first_life);
        secondLife = findViewById(R.id.second_life);
        speakerButton = findViewById(R.id.btn_speaker);
        nextButton = findViewById(R.id.btn_next);
        questionText = findViewById(R.id.question_text);
        // ScrollingMovementMethod lets a long question scroll inside its TextView instead of being
        // cut off.
        questionText.setMovementMethod(new ScrollingMovementMethod());
        questionTitle = findViewById(R.id.tvQuestionTitle);
        // recycler
        answersView = findViewById(R.id.rvQuiz);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        answersView.setLayoutManager(linearLayoutManager);
        adapter = new QuizAdapter(context, activity, answerTexts, answerStyles);
        answersView.setAdapter(adapter);

        enableBackButton(true);
        setToolbarTitle(getString(R.string.about_ptm));
        initToolbar();
        initLoader();
    }

    /**
     * The sound setting defaults to on when no "sound" value has been stored yet.
     */
    private void initSession() {
        showLoader();
        soundEnabled = SettingsStore.getInstance(activity).getBoolean("sound", true);
        updateSoundIcon();
        loadQuestionsJson();
    }

    /**
     * Reads the asset line by line and joins the lines without separators, which is harmless for
     * JSON because newlines there are only whitespace. After a failed read, whatever was appended
     * is still handed to parseQuestions.
     */
    private void loadQuestionsJson() {
        StringBuffer strBuffer = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getAssets().open("json/quiz/question_b2.json")));
            String line;
            while ((line = reader.readLine()) != null) {
                strBuffer.append(line);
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
        parseQuestions(strBuffer.toString());
    }

    /**
     * Creates the rewarded ad, attaches a listener and starts loading at once, so that
     * nextQuestion can check isLoaded when the last life is gone. Of the listener callbacks, only
     * onRewarded acts.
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
            public void onRewarded(Reward reward) {
                // A watched ad restores both lives, then leaves the question that cost the last
                // life, already recorded by Next, so the player goes on from the next one.
                resetLives();
                nextQuestion();
            }

            @Override
            public void onReturnedToApplication() {

            }

            @Override
            public void onLeftApplication() {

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

    private void updateSoundIcon() {
        if (soundEnabled) {
            speakerButton.setImageResource(R.drawable.ic_speaker);
        } else {
            speakerButton.setImageResource(R.drawable.ic_speaker_not);
        }
    }

    /**
     * Starts the session before asking the shared AdManager for a banner in the adsView container.
     */
    private void initAdsAndSound() {
        initSession();
        AdManager.getInstance(context).loadBanner(findViewById(R.id.adsView));
    }

    /**
     * The completion callback only logs, and nothing else waits for it.
     */
    public void initAds() {
        MobileAds.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                Log.d("YandexMobileAds", "SDK initialized");
            }
        });
    }

    /**
     * Expects a root object whose "questionnaires" array holds entries with "question",
     * "correct_answer" (an integer written as a string) and "answers". For example,
     * {"question":"Q","correct_answer":"2","answers":["a","b","c"]} makes "c" correct, and all
     * three answers start with the white style. A correct_answer of -1 means any choice counts as
     * correct. totalQuestions is taken after the loop, and the final shuffle fixes the order in
     * which questions are shown.
     */
    public void parseQuestions(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONArray questionnaires = root.getJSONArray("questionnaires");
            for (int i = 0; i < questionnaires.length(); i++) {
                JSONObject questionnaire = questionnaires.getJSONObject(i);
                String question = questionnaire.getString("question");
                int correctIndex = Integer.parseInt(questionnaire.getString("correct_answer"));
                JSONArray answers = questionnaire.getJSONArray("answers");
                ArrayList<String> answersList = new ArrayList<String>();
                ArrayList<String> answerStylesList = new ArrayList<String>();
                for (int j = 0; j < answers.length(); j++) {
                    answersList.add(answers.get(j).toString());
                    answerStylesList.add("rectangle_white_normal");
                }
                questions.add(new QuizModel(question, answersList, correctIndex, answerStylesList));
                Collections.shuffle(questions);
            }
            totalQuestions = questions.size();
            Collections.shuffle(questions);
            hideLoader();
            showQuestion();
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON shows the empty view, and no question is displayed.
            showEmptyView();
        }
    }

    /**
     * The "close" tag sends a confirmation to onDialogResult, which leaves for PojarActivity.
     */
    public void showExitDialog() {
        FragmentManager manager = getSupportFragmentManager();
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(getString(R.string.exit), getString(R.string.quiz_close_prompt),
                getString(R.string.yes), getString(R.string.no), "close");
        dialog.show(manager, "dialog_fragment");
    }

    /**
     * Two lives show both icons, one life shows only the first, and any other value hides both.
     */
    public void updateLifeIcons() {
        switch (lives) {
            case 2: {
                firstLife.setVisibility(View.VISIBLE);
                secondLife.setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                firstLife.setVisibility(View.VISIBLE);
                secondLife.setVisibility(View.GONE);
                break;
            }
            default:
                firstLife.setVisibility(View.GONE);
                secondLife.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Advances only if a later question exists and a life remains. For example, with 10 questions
     * at index 8 and 1 life, it moves to index 9. On the last question it always opens the score
     * card. With lives at 0 before the end, it offers the reward dialog if an ad is loaded, and
     * otherwise opens the score card. An interstitial is preloaded on every advance and shown when
     * the new index is even, so before questions 3, 5, 7 and so on.
     */
    public void nextQuestion() {
        if (soundEnabled) {
            soundHelper.play(sounds.get(1));
        }
        answered = false;
        if (questionIndex < questions.size() - 1 && lives > 0) {
            questionIndex++;
            AdManager.getInstance(context).loadInterstitial(activity);
            if (questionIndex % 2 == 0) {
                AdManager.getInstance(context).showInterstitial();
            }
            showQuestion();
        } else {
            if (questionIndex < questions.size() - 1 && lives == 0 && rewardedAd.isLoaded()) {
                FragmentManager manager = getSupportFragmentManager();
                ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(getString(R.string.reward_dialog_title), getString(R.string.reward_dialog_message),
                        getString(R.string.yes), getString(R.string.no), "reward");
                dialog.show(manager, "dialog_fragment");
            } else {
                Navigator.getInstance().openScoreCard(activity, ScoreCardActivityPojar.class, correctCount, wrongCount, skippedCount, results, true);
            }
        }
    }

    /**
     * Clears and refills the shared lists and then notifies the adapter, because the adapter holds
     * these same list objects. The styles are copied from the model, so colouring a tapped answer
     * changes only the shown list. The question is rendered as HTML, but the raw string is kept
     * for the results. The title shows a 1-based position, so index 0 of 20 reads as question 1 of
     * 20.
     */
    public void showQuestion() {
        answerTexts.clear();
        answerStyles.clear();
        answersView.getLayoutManager().scrollToPosition(0);
        answerTexts.addAll(questions.get(questionIndex).getAnswers());
        answerStyles.addAll(questions.get(questionIndex).getAnswerBackgrounds());
        adapter.notifyDataSetChanged();
        questionText.setText(HtmlCompat.fromHtml(questions.get(questionIndex).getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        currentQuestion = questions.get(questionIndex).getQuestion();
        questionTitle.setText(getString(R.string.quiz_question_title, questionIndex + 1, totalQuestions));
    }

    /**
     * Uses the fields that the answer tap or the skip path set just before. It clears lastCorrect
     * and skipped so that they don't carry over to the next question.
     */
    public void saveResult() {
        results.add(new ResultModel(currentQuestion, chosenAnswer, correctAnswer, lastCorrect, skipped));
        lastCorrect = false;
        skipped = false;
    }

    /**
     * The operation strings match the tags given to ConfirmDialogFragment.newInstance. A skip
     * costs no life. It records the correct answer's text, or an empty string for a -1 question,
     * before saving and advancing. Declining "close" or "skip" does nothing, while declining
     * "reward" ends the quiz on the score card.
     */
    @Override
    public void onDialogResult(Boolean accept, String operation) {
        if (accept) {
            if (operation.equals("close")) {
                Navigator.getInstance().openActivity(activity, PojarActivity.class, true);
            } else if (operation.equals("skip")) {
                skippedCount++;
                skipped = true;
                chosenAnswer = getResources().getString(R.string.skipped_text);
                correctAnswer = questions.get(questionIndex).getCorrectAnswer() != -1
                        ? questions.get(questionIndex).getAnswers().get(questions.get(questionIndex).getCorrectAnswer())
                        : "";
                saveResult();
                nextQuestion();
            } else if (operation.equals("reward")) {
                rewardedAd.show();
            }
        } else {
            if (!accept && operation.equals("reward")) {
                Navigator.getInstance().openScoreCard(activity, ScoreCardActivityPojar.class, correctCount, wrongCount, skippedCount, results, true);
            }
        }
    }

    /**
     * Back asks for confirmation instead of leaving the quiz at once.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * The toolbar's home arrow goes through the same exit confirmation as the Back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            showExitDialog();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Preloads an interstitial on every resume, so one is ready when nextQuestion reaches an
        // even index.
        AdManager.getInstance(context).loadInterstitial(activity);
        super.onResume();
    }

    /**
     * When the count reaches 0, the quiz doesn't stop here; nextQuestion checks it on the next
     * press of Next.
     */
    public void loseLife() {
        lives--;
        updateLifeIcons();
    }

    /**
     * Refreshes the icons only when a life was actually missing.
     */
    void resetLives() {
        if (lives < 2) {
            lives = 2;
            updateLifeIcons();
        }
    }

    /**
     * The speaker button flips the sound setting and saves it under "sound". Next either asks to
     * skip an unanswered question or saves the result and advances. Only the first tap on a
     * question counts, because answered stays true until nextQuestion clears it.
     */
    public void setupListeners() {
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundEnabled = !soundEnabled;
                SettingsStore.getInstance(activity).putBoolean("sound", soundEnabled);
                updateSoundIcon();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!answered) {
                    FragmentManager manager = getSupportFragmentManager();
                    ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(getString(R.string.skip_text), getString(R.string.skip_prompt),
                            getString(R.string.yes), getString(R.string.no), "skip");
                    dialog.show(manager, "dialog_fragment");
                } else {
                    saveResult();
                    nextQuestion();
                }
            }
        });
        adapter.setOnAnswerClickListener(new OnAnswerClickListener() {
            @Override
            public void onAnswerClick(int position, View view) {
                if (!answered) {
                    if (questions.get(questionIndex).getCorrectAnswer() != -1) {
                        // Walks every position so that a wrong tap also reveals the correct
                        // answer. For example, with the correct answer at 2 and a tap on 0,
                        // position 0 turns red, wrongCount rises and a life is lost, then position
                        // 2 turns green and is scrolled into view.
                        for (int i = 0; i < answerTexts.size(); i++) {
                            if (i == position && i == questions.get(questionIndex).getCorrectAnswer()) {
                                answerStyles.set(i, "rectangle_quiz_green_normal");
                                correctCount += 1;
                                lastCorrect = true;
                                if (soundEnabled) {
                                    soundHelper.play(sounds.get(0));
                                }
                            } else if (i == position && i != questions.get(questionIndex).getCorrectAnswer()) {
                                answerStyles.set(i, "rectangle_quiz_red_normal");
                                wrongCount += 1;
                                if (soundEnabled) {
                                    soundHelper.play(sounds.get(2));
                                }
                                loseLife();
                            } else if (i == questions.get(questionIndex).getCorrectAnswer()) {
                                answerStyles.set(i, "rectangle_quiz_green_normal");
                                answersView.getLayoutManager().scrollToPosition(i);
                            }
                        }
                    } else {
                        // -1 marks a question where any chosen answer counts as correct
                        answerStyles.set(position, "rectangle_quiz_green_normal");
                        correctCount += 1;
                        lastCorrect = true;
                    }
                    chosenAnswer = questions.get(questionIndex).getAnswers().get(position);
                    // On a -1 question the chosen text is also saved as the correct answer, so the
                    // result shows the two as equal.
                    correctAnswer = questions.get(questionIndex).getCorrectAnswer() != -1
                            ? questions.get(questionIndex).getAnswers().get(questions.get(questionIndex).getCorrectAnswer())
                            : chosenAnswer;
                    answered = true;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
