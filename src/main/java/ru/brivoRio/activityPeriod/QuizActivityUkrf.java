/*
 * Runs a multiple-choice quiz loaded from a bundled JSON asset, with three lives, a running score
 * and a list of per-question results that is handed to a score screen at the end. onCreate starts
 * the ad SDK and the rewarded ad, then calls initFields, initViews, setupScreen and setListeners
 * in that order: views need the lists, and listeners need the views and adapter. The answers and
 * images lists are shared with the adapter; showQuestion refills them and the answer listener
 * recolours them. Confirmation dialogs report back to onDialogResult with a tag ("close", "skip"
 * or "reward"), which picks between leaving the quiz, skipping the question and showing the
 * rewarded ad.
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

import listeners.OnAnswerClickListener;

import utils.Navigator;
import utils.AdManager;
import utils.SoundPlayer;
import utils.ConfirmDialogFragment;
import utils.SoundEffect;

public class QuizActivityUkrf extends BaseActivity {

    private List<QuizModel> questions;
    /**
     * Passed to the adapter at construction and afterwards only cleared, refilled or set in place,
     * never reassigned, so the adapter keeps working on these same list objects; images holds one
     * background name per entry in answers.
     */
    ArrayList<String> answers;
    ArrayList<String> images;
    private QuizAdapter adapter;
    private RecyclerView recyclerView;
    private Button nextButton;
    private ImageButton speakerButton;
    private ImageView firstLife, secondLife, thirdLife;
    private TextView questionText, questionTitleText;

    /**
     * Hold the outcome of the current question until saveResult records it; set either by the
     * answer listener or by the "skip" dialog path.
     */
    private String currentQuestion, chosenAnswer, correctAnswer;
    private ArrayList<ResultModel> results;

    /**
     * lives starts at 3 to match the three life icons; questionIndex points into the shuffled
     * questions list and starts at its first entry.
     */
    private int totalQuestions = 0, questionIndex = 0, score = 0, wrongAnswers = 0, skippedAnswers = 0, lives = 3;
    /**
     * answered allows only one answer tap per question and decides whether the next button prompts
     * to skip or saves and advances; correct and skipped are cleared by saveResult after each
     * record.
     */
    private boolean answered = false, soundEnabled, skipped = false, correct = false;

    private Activity activity;
    private Context context;
    private RewardedAd rewardedAd;
    private SoundPlayer soundPlayer;
    private List<SoundEffect> soundEffects;

    public QuizActivityUkrf() {
        this.adapter = null;
    }

    /**
     * Must run before initViews, because the adapter is built from the answers and images lists
     * created here.
     */
    private void initFields() {
        activity = this;
        context = getApplicationContext();

        questions = new ArrayList<>();
        answers = new ArrayList<>();
        images = new ArrayList<>();
        results = new ArrayList<>();

        soundPlayer = new SoundPlayer(activity);
        // Indexes used by this class: 0 is played on a correct answer, 1 when advancing, 2 on a
        // wrong answer.
        soundEffects = soundPlayer.getSounds();
    }

    private void initViews() {
        setContentView(R.layout.activity_quiz);
        firstLife = findViewById(R.id.first_life);
        secondLife = findViewById(R.id.second_life);
        thirdLife = findViewById(R.id.third_life);
        speakerButton = findViewById(R.id.btn_speaker);
        nextButton = findViewById(R.id.btn_next);
        questionText = findViewById(R.id.question_text);
        questionTitleText = findViewById(R.id.tvQuestionTitle);
        // Lets a long question scroll inside its TextView instead of being cut off.
        questionText.setMovementMethod(new ScrollingMovementMethod());

        recyclerView = findViewById(R.id.rvQuiz);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QuizAdapter(
                context, activity, answers, images);
        recyclerView.setAdapter(adapter);

        enableBackButton(true);
        setToolbarTitle(getString(R.string.site_menu_quiz));
        initToolbar();
        initLoader();
    }

    /**
     * The loader shown here is hidden by parseQuestions on success; on a JSON error it is left to
     * showEmptyView instead.
     */
    private void initState() {
        showLoader();

        // Sound is on when the "sound" setting has never been stored.
        soundEnabled = SettingsStore.getInstance(activity).getBoolean("sound", true);
        updateSpeakerIcon();

        loadQuestionsFromAssets();
    }

    /**
     * Reads the asset on the calling thread, joining lines without line breaks, which JSON does
     * not need between tokens. If reading fails, the text read so far (possibly none) is still
     * parsed, and an empty string makes JSONObject throw, which ends in showEmptyView.
     */
    private void loadQuestionsFromAssets() {
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getAssets().open("json/quiz/question_ukrf.json")));

            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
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

        parseQuestions(buffer.toString());
    }

    /**
     * Loaded once from onCreate; the reward is what lets a player with no lives left continue.
     */
    private void loadRewardedAd() {
        final AdRequest adRequest = new AdRequest.Builder().build();
        rewardedAd = new RewardedAd(this);
        rewardedAd.setAdUnitId("YOUR_REWARDED_AD_UNIT_ID");
        rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {
            @Override
            public void onRewarded(@NonNull Reward reward) { // reward
                // Lives are restored before nextQuestion, so its first branch sees lives > 0 and
                // advances: with lives 0 at index 4, this sets lives to 3 and shows the question
                // at index 5.
                restoreLives();
                nextQuestion();
            }

            @Override
            public void onAdLoaded() { // готов к показу

            }

            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError error) { // не готов к показу

            }

            @Override
            public void onAdShown() { // начат показ

            }

            @Override
            public void onAdDismissed() { // закрыт

            }

            @Override
            public void onAdClicked() { // клик

            }

            @Override
            public void onLeftApplication() { // уводит с приложения

            }

            @Override
            public void onReturnedToApplication() { // вернул в приложение

            }

            @Override
            public void onImpression(@Nullable ImpressionData impressionData) { // показ засчитан

            }
        });
        rewardedAd.loadAd(adRequest);
    }

    private void updateSpeakerIcon() {
        if (soundEnabled) {
            speakerButton.setImageResource(R.drawable.ic_speaker);
        } else {
            speakerButton.setImageResource(R.drawable.ic_speaker_not);
        }
    }

    /**
     * Runs initState, which shows the loader and loads the questions, then fills the banner slot.
     */
    private void setupScreen() {
        initState();

        AdManager.getInstance(context).loadBanner(findViewById(R.id.adsView));
    }

    /**
     * Completion is only logged; nothing else waits for it.
     */
    public void initializeAds() {
        MobileAds.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                Log.d("YandexMobileAds", "SDK initialized");
            }
        });
    }

    /**
     * Expects an object whose "questionnaires" array holds items with "question", "correct_answer"
     * and an "answers" array. correct_answer is read as a string and parsed as an int; the answer
     * listener treats -1 as "no correct answer set". Every answer starts with the white
     * background.
     */
    public void parseQuestions(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);

            JSONArray jsonArray = json.getJSONArray("questionnaires");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String question = object.getString("question");
                int correctAnswerIndex = Integer.parseInt(object.getString("correct_answer"));

                JSONArray jsonArrayAnswers = object.getJSONArray("answers");
                ArrayList<String> answers = new ArrayList<>();
                ArrayList<String> images = new ArrayList<>();

                for (int j = 0; j < jsonArrayAnswers.length(); j++) {
                    answers.add(jsonArrayAnswers.get(j).toString());
                    images.add("rectangle_white_normal");
                }
                questions.add(new QuizModel(question, answers, correctAnswerIndex, images));
                Collections.shuffle(questions);
            }
            // Fixed after parsing and shown as the denominator of the question title.
            totalQuestions = questions.size();
            // Questions appear in a new random order each time the quiz starts.
            Collections.shuffle(questions);
            hideLoader();
            showQuestion();
        } catch (JSONException e) {
            e.printStackTrace();
            showEmptyView(); // ошибка
        }
    }

    public void showExitDialog() {
        FragmentManager manager = getSupportFragmentManager();
        ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(
                getString(R.string.exit),
                getString(R.string.quiz_close_prompt),
                getString(R.string.yes),
                getString(R.string.no),
                "close");
        fragment.show(manager, "dialog_fragment");
    }

    /**
     * For lives 3 the early return keeps the third icon; every other case falls through to hide
     * it. Example: lives 2 shows the first and second icons and hides the third; 0 or below hides
     * all three.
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
                break;
        }
        thirdLife.setVisibility(View.GONE);
    }

    /**
     * Advances while questions remain and lives are left; with lives 0 and a loaded rewarded ad it
     * offers the reward dialog; otherwise it opens the score card. Example: with 10 questions, at
     * index 9 the test 9 < 9 fails and the score card opens.
     */
    public void nextQuestion() {
        if (soundEnabled) {
            soundPlayer.play(soundEffects.get(1));
        }

        answered = false;

        if (questionIndex < questions.size() - 1 && lives > 0) {
            questionIndex++;
            // An interstitial is requested on every advance, but one is shown only when the new
            // index is even (2, 4, 6…).
            AdManager.getInstance(context).loadInterstitial(activity);
            if (questionIndex % 2 == 0) {
                AdManager.getInstance(context).showInterstitial();
            }
            showQuestion();
        } else if (questionIndex < questions.size() - 1 && lives == 0 && rewardedAd.isLoaded()) {
            FragmentManager manager = getSupportFragmentManager();
            ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(
                    getString(R.string.reward_dialog_title),
                    getString(R.string.reward_dialog_message),
                    getString(R.string.yes),
                    getString(R.string.no),
                    "reward");
            fragment.show(manager, "dialog_fragment");
        } else {
            Navigator.getInstance().openScoreCard(activity, ScoreCardActivity.class, score, wrongAnswers, skippedAnswers, results, true);
        }
    }

    /**
     * Refills the shared lists from the current question, so each question starts from its stored
     * backgrounds rather than the colours set for the previous one. The scroll to the top keeps
     * the list from staying at the previous question's scroll position.
     */
    public void showQuestion() {
        answers.clear();
        images.clear();
        recyclerView.getLayoutManager().scrollToPosition(0);
        answers.addAll(questions.get(questionIndex).getAnswers());
        images.addAll(questions.get(questionIndex).getAnswerBackgrounds());
        adapter.notifyDataSetChanged();
        // The text is displayed as HTML, while currentQuestion keeps the raw string for the result
        // record.
        questionText.setText(HtmlCompat.fromHtml(questions.get(questionIndex).getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        currentQuestion = questions.get(questionIndex).getQuestion();

        // Shows a 1-based position: index 0 of 20 questions shows 1 and 20.
        questionTitleText.setText(getString(R.string.quiz_question_title, questionIndex + 1, totalQuestions));
    }

    /**
     * Appends a snapshot of the current question's outcome. chosenAnswer and correctAnswer are not
     * cleared, since both result paths set them before the next save.
     */
    public void saveResult() {
        results.add(new ResultModel(currentQuestion, chosenAnswer, correctAnswer, correct, skipped));
        correct = false;
        skipped = false;
    }

    /**
     * A negative answer to "close" or "skip" does nothing, leaving the player on the current
     * question; a negative answer to "reward" ends the quiz with the score card.
     */
    @Override
    public void onDialogResult(Boolean ok, String tag) {
        if (ok) {
            if (tag.equals("close")) {
                Navigator.getInstance().openActivity(activity, PeriodActivity.class, true);

            } else if (tag.equals("skip")) {
                skippedAnswers++;
                skipped = true;
                chosenAnswer = getResources().getString(R.string.skipped_text);
                // Looks up the text of the correct answer by its index; a question with -1 records
                // an empty string.
                correctAnswer = questions.get(questionIndex).getCorrectAnswer() != -1
                        ? questions.get(questionIndex).getAnswers().get(questions.get(questionIndex).getCorrectAnswer())
                        : "";
                saveResult();
                nextQuestion();
            } else if (tag.equals("reward")) {
                // If the player earns the reward, onRewarded restores lives and advances.
                rewardedAd.show();
            }

        } else if (!ok) {
            if (tag.equals("reward")) {
                Navigator.getInstance().openScoreCard(activity, ScoreCardActivity.class, score, wrongAnswers, skippedAnswers, results, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeAds();
        loadRewardedAd();

        initFields();
        initViews();
        setupScreen();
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
        // Requests an interstitial each time the screen returns, so one can be ready for the next
        // advance.
        AdManager.getInstance(context).loadInterstitial(activity);
        super.onResume();
    }

    /**
     * When lives reach 0, nextQuestion stops advancing and offers the reward dialog or ends the
     * quiz.
     */
    public void loseLife() {
        lives--;
        updateLivesView();
    }

    /**
     * Only refreshes the icons when at least one life was lost.
     */
    void restoreLives() {
        if (lives < 3) {
            lives = 3;
            updateLivesView();
        }
    }

    /**
     * Must run after initViews, because it attaches to the buttons and the adapter created there.
     */
    public void setListeners() {
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundEnabled = !soundEnabled;
                // Stores the choice so initState reads it on the next launch.
                SettingsStore.getInstance(activity).putBoolean("sound", soundEnabled);
                updateSpeakerIcon();
            }
        });

        // Before an answer, asks whether to skip, and the skip path saves the result itself; after
        // an answer, it saves and advances. Either way, one result is recorded per question.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!answered) {
                    FragmentManager manager = getSupportFragmentManager();
                    ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(
                            getString(R.string.skip_text),
                            getString(R.string.skip_prompt),
                            getString(R.string.yes),
                            getString(R.string.no),
                            "skip");
                    fragment.show(manager, "dialog_fragment");
                } else {
                    saveResult();
                    nextQuestion();
                }
            }
        });

        // Marks every relevant row in one pass: the tapped correct answer goes green and scores; a
        // tapped wrong answer goes red and costs a life; an untapped correct answer goes green and
        // is scrolled into view. Example: correct index 2 and tap on 0 make row 0 red and row 2
        // green, scroll to row 2 and take lives from 3 to 2.
        adapter.setOnAnswerClickListener(new OnAnswerClickListener() {
            @Override
            public void onAnswerClick(int pos, View view) {
                if (!answered) {
                    // -1: правильный ответ не задан, любой выбор засчитывается
                    if (questions.get(questionIndex).getCorrectAnswer() != -1) {
                        for (int i = 0; i < answers.size(); i++) {
                            if (i == pos && i == questions.get(questionIndex).getCorrectAnswer()) { // ответ правильный

                                images.set(i, "rectangle_quiz_green_normal"); // устанавливается зелёная иконка
                                score++;
                                correct = true;
                                if (soundEnabled)
                                    soundPlayer.play(soundEffects.get(0));

                            } else if (i == pos && i != questions.get(questionIndex).getCorrectAnswer()) { // неправильный

                                images.set(i, "rectangle_quiz_red_normal"); // устанавливается красная иконка
                                wrongAnswers++;
                                if (soundEnabled)
                                    soundPlayer.play(soundEffects.get(2));
                                loseLife();

                            } else if (i == questions.get(questionIndex).getCorrectAnswer()) {

                                images.set(i, "rectangle_quiz_green_normal"); // устанавливается зелёная иконка
                                recyclerView.getLayoutManager().scrollToPosition(i);

                            }
                        }
                    } else {
                        // With no correct answer set, any tap scores, with no sound.
                        images.set(pos, "rectangle_quiz_green_normal");
                        score++;
                        correct = true;
                    }
                    chosenAnswer = questions.get(questionIndex).getAnswers().get(pos);
                    // This runs for both branches above. When getCorrectAnswer() is -1, the chosen
                    // answer is the correct one.
                    correctAnswer = questions.get(questionIndex).getCorrectAnswer() != -1
                            ? questions.get(questionIndex).getAnswers().get(questions.get(questionIndex).getCorrectAnswer())
                            : chosenAnswer;
                    // Blocks further taps on this question and switches the next button from the
                    // skip prompt to saving and advancing.
                    answered = true;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
