/*
 * Runs a quiz loaded from a bundled JSON asset, showing shuffled questions one at a time in a
 * RecyclerView whose adapter reads the answerTexts and answerStyles lists owned here. Tapping an
 * option scores it, recolours the options and may cost one of two lives; Next then records a
 * ResultModel and advances, or offers to skip if nothing was chosen. Running out of lives offers a
 * rewarded ad that restores them; declining it, or any other ending, opens the score card.
 * onCreate must prepare fields before views, and views before the quiz and listeners, because
 * loading and listeners use both.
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

import listeners.OnAnswerClickListener;

import utils.Navigator;
import utils.AdManager;
import utils.SoundPlayer;
import utils.ConfirmDialogFragment;
import utils.SoundEffect;

public class QuizActivityBilet3 extends BaseActivity {

    private Activity activity;
    private Context context;
    private QuizAdapter answerAdapter = null;
    private RecyclerView answersView;
    /**
     * Backing lists for the adapter; showQuestion clears and refills these same objects, so the
     * adapter never needs a new list reference.
     */
    ArrayList<String> answerTexts, answerStyles;
    private TextView questionText, questionTitle;
    private ImageButton speakerButton;
    private Button nextButton;
    private ImageView firstLifeIcon, secondLifeIcon;
    private List<QuizModel> questions;
    /**
     * questionIndex is a 0-based position in the shuffled list; lives starts at 2, and updateLives
     * treats any value other than 2 or 1 as none left.
     */
    private int questionCount = 0, questionIndex = 0, correctCount = 0, wrongCount = 0, skippedCount = 0, lives = 2;
    /**
     * answered blocks a second tap on the current question and decides what Next does; skipped and
     * answeredCorrectly are per-question flags that saveResult records and then clears.
     */
    private boolean soundEnabled, answered = false, skipped = false, answeredCorrectly = false;
    /**
     * Captured for the current question and copied into a ResultModel by saveResult.
     */
    private String selectedAnswer, correctAnswer, currentQuestion;
    private SoundPlayer soundPlayer;
    private List<SoundEffect> soundClips;
    private ArrayList<ResultModel> results;
    /**
     * Created and loading begins in onCreate; nextQuestion offers the reward dialog only once
     * isLoaded reports true.
     */
    private RewardedAd rewardedAd;

    // Shows the exit dialog when the home button is pressed.
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                this.showExitDialog();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Must run before setupViews, which hands answerTexts and answerStyles to the adapter, and
     * before parsing, which fills questions.
     */
    private void initFields()
    {
        activity = this;
        context = this.getApplicationContext();
        questions = new ArrayList<>();
        answerTexts = new ArrayList<>();
        answerStyles = new ArrayList<>();
        results = new ArrayList<>();
        soundPlayer = new SoundPlayer(activity);
        // Clip indexes used below: 0 for a correct pick, 1 when advancing, 2 for a wrong pick.
        soundClips = soundPlayer.getSounds();
    }

    private void setupViews() {
        setContentView(R.layout.activity_quizpoj);

        firstLifeIcon = findViewById(R.id.first_life);
        secondLifeIcon = findViewById(R.id.second_life);
        speakerButton = findViewById(R.id.btn_speaker);
        nextButton = findViewById(R.id.btn_next);
        questionText = findViewById(R.id.question_text);
        questionTitle = findViewById(R.id.tvQuestionTitle);

        // Lets a long question scroll inside its TextView instead of being cut off.
        questionText.setMovementMethod(new ScrollingMovementMethod());

        answersView = findViewById(R.id.rvQuiz);
        answersView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        answerAdapter = new QuizAdapter(context, activity, answerTexts, answerStyles);
        answersView.setAdapter(answerAdapter);

        enableBackButton(true);
        setToolbarTitle(getString(R.string.about_ptm));

        initToolbar();
        initLoader();
    }

    /**
     * Applies the saved "sound" preference (default on) before loading; the loader shown here is
     * hidden by parseQuestions only after parsing succeeds.
     */
    private void initQuiz() {
        showLoader();
        SettingsStore settings = SettingsStore.getInstance(activity);
        soundEnabled = settings.getBoolean("sound", true);
        updateSoundIcon();
        loadQuestions();
    }

    /**
     * Reads the asset synchronously; readLine drops line breaks, which only sit between JSON
     * tokens, so joining lines keeps the JSON valid.
     */
    private void loadQuestions() {
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(
                    new InputStreamReader(getAssets().open("json/quiz/question_b3.json")));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If reading failed part way, whatever was read is parsed, and incomplete text ends in the
        // JSONException branch of parseQuestions.
        String jsonString = stringBuffer.toString();
        parseQuestions(jsonString);
    }

    /**
     * Only onRewarded has behaviour; every other ad event is ignored.
     */
    private void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        rewardedAd = new RewardedAd(this);
        rewardedAd.setAdUnitId("YOUR_REWARDED_AD_UNIT_ID");

        rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(final AdRequestError error) {
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdDismissed() {
            }

            @Override
            public void onImpression(final ImpressionData impressionData) {
            }

            @Override
            public void onRewarded(Reward reward) {
                // The reward brings back both lives and advances; Next has already recorded the
                // answer that cost the last life. With lives at 2, nextQuestion takes the normal
                // branch.
                restoreLives();

                nextQuestion();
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

        // Loading is asynchronous, which is why nextQuestion checks isLoaded before offering the
        // reward.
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
     * Starts the quiz first, then fills the banner view, so questions appear without waiting on
     * the banner.
     */
    private void initAds() {
        initQuiz();
        AdManager adManager = AdManager.getInstance(context);
        BannerAdView adView = findViewById(R.id.adsView);
        adManager.loadBanner(adView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Ad setup starts before any view exists, since neither call touches this activity's
        // views.
        initMobileAds();
        loadRewardedAd();

        initFields();
        setupViews();
        initAds();
        setupListeners();
    }

    public void initMobileAds() {
        // Completion is only logged; nothing in the quiz waits for it.
        MobileAds.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                Log.d("YandexMobileAds", "SDK initialized");
            }
        });
    }

    /**
     * Expects an object whose "questionnaires" array holds items with "question", "correct_answer"
     * as a string holding an integer, and an "answers" array; a correct index of -1 means any pick
     * counts as correct.
     */
    public void parseQuestions(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("questionnaires");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject questionnaire = jsonArray.getJSONObject(i);
                String question = questionnaire.getString("question");
                int correctIndex = Integer.parseInt(questionnaire.getString("correct_answer"));
                JSONArray answers = questionnaire.getJSONArray("answers");
                ArrayList<String> questionAnswers = new ArrayList<>();
                ArrayList<String> questionStyles = new ArrayList<>();
                for (int j = 0; j < answers.length(); j++) {
                    // toString turns non-string answer values into text, and every option starts
                    // with the white style.
                    questionAnswers.add(answers.get(j).toString());
                    questionStyles.add("rectangle_white_normal");

                }
                questions.add(new QuizModel(question, questionAnswers, correctIndex, questionStyles));
                Collections.shuffle(questions);
            }
            // Count taken once for the title; shuffling afterwards changes order, not size.
            questionCount = questions.size();
            Collections.shuffle(questions);
            hideLoader();
            // Shows the first question at index 0 of the final shuffled order.
            showQuestion();
        } catch (JSONException e) {
            e.printStackTrace();
            showEmptyView();
        }
    }

    /**
     * The user's choice comes back through onDialogResult with type "close".
     */
    public void showExitDialog() {
        FragmentManager fm = getSupportFragmentManager();
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(
                getString(R.string.exit),
                getString(R.string.quiz_close_prompt),
                getString(R.string.yes),
                getString(R.string.no),
                "close"
        );
        dialog.show(fm, "dialog_fragment");
    }

    /**
     * Both icons show at 2 lives, one at 1; the default branch hides both for 0 or any lower
     * value.
     */
    public void updateLives() {
        switch (lives) {
            case 2:
                firstLifeIcon.setVisibility(View.VISIBLE);
                secondLifeIcon.setVisibility(View.VISIBLE);
                break;
            case 1:
                firstLifeIcon.setVisibility(View.VISIBLE);
                secondLifeIcon.setVisibility(View.GONE);
                break;
            default:
                firstLifeIcon.setVisibility(View.GONE);
                secondLifeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Three outcomes: advance while lives remain and questions are left; offer the reward if lives
     * are gone but questions remain and the ad is ready; otherwise open the score card. Example:
     * with 10 questions, questionIndex 9 always goes to the score card.
     */
    public void nextQuestion() {

        if (soundEnabled) {
            soundPlayer.play(soundClips.get(1));
        }

        // Cleared in every branch, so the next question starts unanswered.
        answered = false;
        if (questionIndex < questions.size() - 1 && lives > 0) {
            // Incremented before the modulo check, so an interstitial shows on reaching indexes 2,
            // 4, 6, that is the 3rd, 5th and 7th questions.
            questionIndex++;
            AdManager adManager = AdManager.getInstance(context);
            adManager.loadInterstitial(activity);

            if (questionIndex % 2 == 0) {
                adManager.showInterstitial();
            }

            showQuestion();

        } else if (questionIndex < questions.size() - 1 && lives == 0 && rewardedAd.isLoaded()) {
            FragmentManager fm = getSupportFragmentManager();
            ConfirmDialogFragment.newInstance(
                    getString(R.string.reward_dialog_title),
                    getString(R.string.reward_dialog_message),
                    getString(R.string.yes),
                    getString(R.string.no),
                    "reward"
            ).show(fm, "dialog_fragment");

        } else {
            Navigator.getInstance().openScoreCard(
                    activity,
                    ScoreCardActivityPojar.class,
                    correctCount,
                    wrongCount,
                    skippedCount,
                    results,
                    true
            );
        }
    }

    /**
     * Copies the current question's answers and styles into the shared lists, so style changes
     * from a tap never alter the model's own white styles.
     */
    public void showQuestion() {
        answerTexts.clear();
        answerStyles.clear();

        // Resets scroll so a jump to the correct answer on the previous question does not carry
        // over.
        answersView.getLayoutManager().scrollToPosition(0);
        answerTexts.addAll(questions.get(questionIndex).getAnswers());
        answerStyles.addAll(questions.get(questionIndex).getAnswerBackgrounds());
        answerAdapter.notifyDataSetChanged();

        // Renders HTML for display while currentQuestion keeps the raw markup for the result
        // record.
        questionText.setText(HtmlCompat.fromHtml(questions.get(questionIndex).getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        currentQuestion = questions.get(questionIndex).getQuestion();
        // Title uses a 1-based number, e.g. questionIndex 0 of 20 shows 1 and 20.
        questionTitle.setText(getString(R.string.quiz_question_title, questionIndex + 1, questionCount));
    }

    /**
     * Callers set selectedAnswer and correctAnswer first; answered is reset by nextQuestion, not
     * here.
     */
    public void saveResult() {
        results.add(new ResultModel(currentQuestion, selectedAnswer, correctAnswer, answeredCorrectly, skipped));
        answeredCorrectly = false;
        skipped = false;
    }

    @Override
    public void  onDialogResult(Boolean result, String dialogType) {
        // Dispatches on the type string given to ConfirmDialogFragment.newInstance; declining
        // "close" or "skip" does nothing.
        if (result) {
            if (dialogType.equals("close")) {
                Navigator.getInstance().openActivity(activity, PojarActivity.class, true);

            } else if (dialogType.equals("skip")) {
                skippedCount++;
                skipped = true;
                selectedAnswer = getResources().getString(R.string.skipped_text);
                // A question with index -1 has no correct option, so an empty text is recorded.
                correctAnswer = questions.get(questionIndex).getCorrectAnswer() != -1
                        ? questions.get(questionIndex).getAnswers().get(questions.get(questionIndex).getCorrectAnswer())
                        : "";
                saveResult();
                nextQuestion();

            } else if (dialogType.equals("reward")) {
                // Play continues in onRewarded only if the user earns the reward.
                rewardedAd.show();
            }
        } else if (!result && dialogType.equals("reward")) {
            // Declining the reward ends the quiz with the counts so far.
            Navigator.getInstance().openScoreCard(
                    activity,
                    ScoreCardActivityPojar.class,
                    correctCount,
                    wrongCount,
                    skippedCount,
                    results,
                    true
            );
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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Preloads an interstitial each time the activity returns to the foreground.
        AdManager adManager = AdManager.getInstance(context);
        adManager.loadInterstitial(activity);
        super.onResume();
    }

    /**
     * No lower bound is kept; updateLives hides both icons once lives reach 0.
     */
    public void loseLife() {
        lives--;
        updateLives();
    }

    void restoreLives() {
        // Skips the update when lives are already full.
        if (lives < 2) {
            lives = 2;
            updateLives();
        }
    }

    // Устанавливает обработчики нажатий
    public void setupListeners()
    {
        // Включает или выключает звук при нажатии на кнопку динамика
        speakerButton.setOnClickListener(new View.OnClickListener()
        {
            // Переопределяет событие по нажатию
            @Override
            public void onClick(View v)
            {
                // Переключает значение логической переменной
                soundEnabled = !soundEnabled;

                // Возвращает хранилище настроек
                SettingsStore settings = SettingsStore.getInstance(activity);
                // Сохраняет логическое значение с ключом «sound»
                settings.putBoolean("sound", soundEnabled);
                // Обновляет звуковую икону
                updateSoundIcon();
            }
        });

        // Выполняет действие при нажатии на кнопку ДАЛЕЕ
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            // Переопределяет событие по нажатию
            @Override
            public void onClick(View v)
            {
                // Если ответ ещё не дан
                if (!answered) {
                    // Управляет транзакциями фрагментов
                    FragmentManager fm = getSupportFragmentManager();
                    // Спрашивает, пропустить ли задание
                    ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(
                            getString(R.string.skip_text),
                            getString(R.string.skip_prompt),
                            getString(R.string.yes ),
                            getString(R.string.no),
                            "skip"
                    );
                    // Показывает диалог
                    dialog.show(fm, "dialog_fragment");

                }
                else {
                    // A wrong pick has already cost its life in onAnswerClick, so nextQuestion
                    // sees the updated lives.
                    saveResult();
                    nextQuestion();
                }
            }
        });

        // Обрабатывает выбор варианта ответа
        answerAdapter.setOnAnswerClickListener(new OnAnswerClickListener() {
            @Override
            public void onAnswerClick(int index, View view) {
                // Если ответ ещё не дан
                if (!answered) {
                    // Если у вопроса задан правильный ответ
                    if (questions.get(questionIndex).getCorrectAnswer() != -1) {
                        // Visits every option once; only the chosen and correct indexes change
                        // style, all others keep theirs.
                        for (int i = 0; i < answerTexts.size(); i++) {
                            // Выбран правильный ответ
                            if (i == index && i == questions.get(questionIndex).getCorrectAnswer()) {
                                answerStyles.set(i, "rectangle_quiz_green_normal");
                                correctCount++;
                                answeredCorrectly = true;
                                if (soundEnabled) {
                                    soundPlayer.play(soundClips.get(0));
                                }
                            }
                            // Выбран неправильный ответ
                            else if (i == index && i != questions.get(questionIndex).getCorrectAnswer()) {
                                answerStyles.set(i, "rectangle_quiz_red_normal");
                                wrongCount++;
                                if (soundEnabled) {
                                    soundPlayer.play(soundClips.get(2));
                                }
                                // If this reaches 0 lives, the next Next press leads to the reward
                                // dialog or the score card.
                                loseLife();
                            }
                            // Подсвечивает правильный ответ и прокручивает к нему
                            else if (i == questions.get(questionIndex).getCorrectAnswer()) {
                                answerStyles.set(i, "rectangle_quiz_green_normal");
                                // Shown only after a wrong pick, so the highlighted correct option
                                // is scrolled into view.
                                answersView.getLayoutManager().scrollToPosition(i);
                            }
                        }
                    }
                    else {
                        // With no correct answer defined, any pick is counted correct and no sound
                        // plays.
                        answerStyles.set(index, "rectangle_quiz_green_normal");
                        correctCount++;
                        answeredCorrectly = true;
                    }
                    // Сохраняет выбранный ответ
                    selectedAnswer = questions.get(questionIndex).getAnswers().get(index);
                    // Сохраняет правильный ответ
                    correctAnswer = questions.get(questionIndex).getCorrectAnswer() != -1
                            ? questions.get(questionIndex).getAnswers().get(questions.get(questionIndex).getCorrectAnswer())
                            : selectedAnswer;
                    // Locks the question until nextQuestion clears the flag.
                    answered = true;
                    // Redraws every row because up to two styles may have changed.
                    answerAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
