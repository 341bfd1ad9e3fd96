/*
 * Runs a single-choice quiz screen: onCreate reads the question asset, parses it into shuffled
 * QuizModel entries and shows them one at a time in a RecyclerView whose adapter is built on the
 * currentOptions and optionStates lists. Tapping an option colors the options, updates the correct
 * and wrong counters and may cost one of two lives, while the Next button either saves the result
 * and advances or asks to skip. Dialog choices return through onDialogResult keyed by tag, and
 * when lives reach zero a rewarded ad can restore them. The run ends by opening the score card
 * with the counters and the collected ResultModel list.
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

public class QuizActivityBilet5 extends BaseActivity {
    /**
     * Options of the question on screen; this list object is handed to QuizAdapter in initViews
     * and refilled in place by showQuestion, and it is never reassigned after setupState.
     */
    ArrayList<String> currentOptions;
    /**
     * Background state name per option, parallel to currentOptions by index; options start as
     * rectangle_white_normal and the answer listener swaps in green or red names before notifying
     * the adapter.
     */
    ArrayList<String> optionStates;
    private QuizAdapter adapter = null;
    private Activity activity;
    private Context context;
    private RecyclerView answersRecycler;
    private TextView questionText, questionTitle;
    private ImageButton speakerButton;
    private Button nextButton;
    private List<QuizModel> quizList;
    private int totalQuestions = 0;
    /**
     * Zero-based position in quizList of the question on screen; only goToNextQuestion increases
     * it, and only while it is below the last index.
     */
    private int currentIndex = 0;
    private int correctCount = 0;
    private int wrongCount = 0;
    private int skippedCount = 0;
    /**
     * Remaining lives, starting at 2; each wrong answer takes one and restoreLives sets it back to
     * 2 after a rewarded ad.
     */
    private int lives = 2;
    private String currentQuestion;
    private String selectedAnswer;
    private String correctAnswer;
    private ArrayList<ResultModel> results;
    private ImageView firstLifeView, secondLifeView;
    /**
     * Set once an option is tapped for the current question; it blocks further taps, makes Next
     * save instead of offering a skip, and goToNextQuestion clears it.
     */
    private boolean answered = false;
    /**
     * Per-question flags read by saveResult, which clears both after recording.
     */
    private boolean skipped = false;
    private boolean answeredCorrectly = false;
    private RewardedAd rewardedAd;
    private SoundPlayer soundPlayer;
    private List<SoundEffect> sounds;
    /**
     * Mirrors the stored "sound" setting; every sound call checks it before playing.
     */
    private boolean soundEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: setupState creates the lists and context before initViews builds the
        // adapter on them, and initAds runs initSettings, which needs the speaker button and
        // loader from initViews and then loads and shows the questions; listeners are attached
        // last, once the adapter exists.
        initMobileAds();
        loadRewardedAd();
        setupState();
        initViews();
        initAds();
        setupListeners();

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
        // Requests an interstitial on every return to the screen so goToNextQuestion has one
        // ready; context is already set because onCreate runs first.
        AdManager.getInstance(context).loadInterstitial(activity);
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both the toolbar Up arrow and onBackPressed open the same exit confirmation, so leaving
        // mid-quiz goes through the "close" branch of onDialogResult.
        switch (item.getItemId()) {
            case android.R.id.home:
                showExitDialog();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void setupState() {
        this.activity = this;
        this.context = getApplicationContext();
        this.quizList = new ArrayList<>();
        this.currentOptions = new ArrayList<>();
        this.optionStates = new ArrayList<>();
        this.results = new ArrayList<>();
        // The sound list is fetched once here; the listeners pick entries by index 0 on a correct
        // answer, 2 on a wrong one and 1 on advancing.
        this.soundPlayer = new SoundPlayer(this.activity);
        this.sounds = soundPlayer.getSounds();
    }

    private void initViews() {
        this.setContentView(R.layout.activity_quizpoj);
        this.firstLifeView = findViewById(R.id.first_life);
        this.secondLifeView = findViewById(R.id.second_life);
        this.speakerButton = findViewById(R.id.btn_speaker);
        this.nextButton = findViewById(R.id.btn_next);
        this.questionText = findViewById(R.id.question_text);
        questionText.setMovementMethod(new ScrollingMovementMethod());
        this.questionTitle = findViewById(R.id.tvQuestionTitle);
        this.answersRecycler = findViewById(R.id.rvQuiz);
        answersRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter is built on the two list objects from setupState; showQuestion and the
        // answer listener change those same objects in place and then call notifyDataSetChanged.
        this.adapter = new QuizAdapter(context, activity, currentOptions, optionStates);
        this.answersRecycler.setAdapter(adapter);
        enableBackButton(true);
        setToolbarTitle(getString(R.string.about_ptm));
        initToolbar();
        // initLoader has to run before initSettings, which calls showLoader.
        initLoader();
    }
    private void initSettings() {
        // The loader stays up until parseQuestions hides it on success; on a JSON error
        // showEmptyView is called instead.
        showLoader();
        // Sound defaults to on when the "sound" key has never been stored; the speaker listener
        // writes the same key.
        this.soundEnabled = SettingsStore.getInstance(activity).getBoolean("sound", true);
        updateSoundButton();
        loadQuestions();
    }
    /**
     * Reads the whole asset into one string, dropping line breaks. If the file cannot be read, the
     * string stays empty and parsing fails into showEmptyView.
     */
    private void loadQuestions() {
        BufferedReader reader = null;
        StringBuffer json = new StringBuffer();

        try {
            reader = new BufferedReader(new InputStreamReader(this.getAssets().open("json/quiz/question_b5.json")));

            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // close sits in its own try that catches Exception, so a null reader left by a
                // failed open is caught here and the empty buffer still reaches parseQuestions.
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        parseQuestions(json.toString());
    }
    private void loadRewardedAd() {
        final AdRequest adRequest = new AdRequest.Builder().build();
        rewardedAd = new RewardedAd(this);
        // The rewarded ad is requested only once, here in onCreate, and goToNextQuestion checks
        // isLoaded before offering it. Only onRewarded acts: it refills lives and advances at
        // once, while a dismissal without reward leaves the current question on screen.
        rewardedAd.setAdUnitId("R-M-XXXXXXX-X");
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
                restoreLives();
                goToNextQuestion();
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
    private void updateSoundButton() {
        this.speakerButton.setImageResource(soundEnabled ? R.drawable.ic_speaker : R.drawable.ic_speaker_not);
    }
    private void initAds() {
        initSettings();
        // The banner goes into the adsView container of the layout set in initViews.
        AdManager.getInstance(context).loadBanner(findViewById(R.id.adsView));
    }
    public void initMobileAds() {
        MobileAds.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                Log.d("YandexMobileAds", "SDK initialized");
            }
        });
    }
    public void parseQuestions(String json) {
        try {
            // Expects an object whose questionnaires array holds items with a question string, a
            // correct_answer given as a string holding an integer, and an answers array.
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("questionnaires");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject questionnaire = jsonArray.getJSONObject(i);
                String questionTitle = questionnaire.getString("question");
                // correct_answer is a zero-based index into answers, or -1 for a question with no
                // fixed right answer; a non-integer value throws NumberFormatException, which the
                // JSONException catch does not handle.
                int correctAnswerPosition = Integer.parseInt(questionnaire.getString("correct_answer"));
                JSONArray answers = questionnaire.getJSONArray("answers");
                ArrayList<String> possibleAnswers = new ArrayList<>();
                ArrayList<String> optionStates = new ArrayList<>();

                for (int j = 0; j < answers.length(); j++) {
                    possibleAnswers.add(answers.get(j).toString());
                    // Every option starts in the white state, and showQuestion copies these names
                    // into optionStates.
                    optionStates.add("rectangle_white_normal");
                }

                quizList.add(new QuizModel(questionTitle, possibleAnswers, correctAnswerPosition, optionStates));
                Collections.shuffle(quizList);
            }

            // Устанавливаем общее количество вопросов и перемешиваем список
            totalQuestions = quizList.size();
            Collections.shuffle(quizList);
            // At least one question must be parsed, since showQuestion reads quizList.get(0) right
            // away.
            hideLoader();
            updateLivesView();
            showQuestion();
        } catch (JSONException e) {
            e.printStackTrace();
            showEmptyView();
        }
    }
    public void showExitDialog() {
        // Показываем диалог вопроса
        FragmentManager fm = getSupportFragmentManager();
        ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance(getString(R.string.exit), getString(R.string.quiz_close_prompt), getString(R.string.yes), getString(R.string.no), "close");
        confirmDialogFragment.show(fm, "dialog_fragment");
    }
    public void updateLivesView() {
        switch (lives) {
            case 2:
                // Если число жизней равно двум, отображаем обе вьюшки со здоровьем
                this.firstLifeView.setVisibility(View.VISIBLE);
                this.secondLifeView.setVisibility(View.VISIBLE);
                break;
            case 1:
                // Если число жизней равно одной, отображаем только первое здоровье
                this.firstLifeView.setVisibility(View.VISIBLE);
                this.secondLifeView.setVisibility(View.GONE);
                break;
            default:
                // Иначе прячем обе вьюшки
                this.firstLifeView.setVisibility(View.GONE);
                this.secondLifeView.setVisibility(View.GONE);
                break;
        }
    }
    public void goToNextQuestion() {
        // Sound index 1 plays on every call, including the calls that end on the score card or the
        // reward dialog.
        if (this.soundEnabled) soundPlayer.play(sounds.get(1));
        answered = false;

        // Если это не последний вопрос и число жизней больше нуля
        if (currentIndex < quizList.size() - 1 && lives > 0) {
            currentIndex++;
            // A fresh interstitial is requested on every advance, but one is shown only when the
            // new index is even: moving from 0 to 1 shows nothing, from 1 to 2 shows one, so about
            // every second question.
            AdManager.getInstance(context).loadInterstitial(activity);
            // Проверяем, что счетчик четный
            if (currentIndex % 2 == 0) {
                // Показываем рекламу
                AdManager.getInstance(context).showInterstitial();
            }
            showQuestion();

            // Если это не последний вопрос и число жизней равно нулю и реклама загружена
        } else if (currentIndex < quizList.size() - 1 && lives == 0 && rewardedAd.isLoaded()) {
            // Показываем диалог с предложением посмотреть рекламу
            FragmentManager fm = getSupportFragmentManager();
            // Offered only while questions remain; with zero lives and no loaded ad, or on the
            // last question, control drops to the score card.
            ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance(getString(R.string.reward_dialog_title), getString(R.string.reward_dialog_message), getString(R.string.yes), getString(R.string.no), "reward");
            confirmDialogFragment.show(fm, "dialog_fragment");

        } else {
            // The score card receives the three counters and the results list built by saveResult.
            Navigator.getInstance().openScoreCard(activity, ScoreCardActivityPojar.class, correctCount, wrongCount, skippedCount, results, true);
        }
    }
    public void showQuestion() {
        currentOptions.clear();
        optionStates.clear();
        // Scrolls back to the top before refilling, since the answer listener may have scrolled
        // down to the correct option.
        this.answersRecycler.getLayoutManager().scrollToPosition(0);
        currentOptions.addAll(this.quizList.get(currentIndex).getAnswers());
        // The model's state names are copied, so the set calls the answer listener makes on
        // optionStates leave the QuizModel's own list unchanged.
        optionStates.addAll(this.quizList.get(currentIndex).getAnswerBackgrounds());
        this.adapter.notifyDataSetChanged();
        // The text is rendered as HTML for display, while currentQuestion keeps the raw string for
        // the result record.
        questionText.setText(HtmlCompat.fromHtml(this.quizList.get(currentIndex).getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        currentQuestion = this.quizList.get(currentIndex).getQuestion();
        // The title shows a one-based position: index 0 of 20 questions formats with 1 and 20.
        questionTitle.setText(getString(R.string.quiz_question_title, this.currentIndex + 1, this.totalQuestions));
    }
    public void saveResult() {
        // Callers set selectedAnswer and correctAnswer before calling; the record takes the raw
        // question, chosen or skip text, correct answer and both flags.
        results.add(new ResultModel(currentQuestion, selectedAnswer, correctAnswer, answeredCorrectly, skipped));
        answeredCorrectly = false;
        skipped = false;
    }
    /**
     * Branches on tag, matching the last argument given to ConfirmDialogFragment.newInstance:
     * close opens PojarActivity, skip records a skipped result and advances, reward plays the
     * rewarded ad; a refusal matters only for reward, where it opens the score card.
     */
    @Override
    public void onDialogResult(Boolean result, String tag) {
        if (result) { // Если пользователь согласен
            if (tag.equals("close")) { // Если тег диалога равен "close"
                // Запускаем следующую активность с помощью навигатора
                Navigator.getInstance().openActivity(activity, PojarActivity.class, true);
            } else if (tag.equals("skip")) { // Если тег диалога равен "skip"
                // Пропускаем вопрос и переходим к следующему
                this.skippedCount++; // Увеличиваем счетчик пропущенных вопросов
                skipped = true; // Устанавливаем флаг
                selectedAnswer = getResources().getString(R.string.skipped_text); // Получаем строку для пропущенных ответов
                // -1 means no fixed right answer and records an empty string; with answers A, B, C
                // and index 1 the record gets B.
                correctAnswer = this.quizList.get(currentIndex).getCorrectAnswer() != -1 // Получаем правильный ответ из списка
                        ? this.quizList.get(currentIndex).getAnswers().get(this.quizList.get(currentIndex).getCorrectAnswer())
                        : "";
                saveResult(); // Сохраняем результат
                goToNextQuestion(); // Переходим к следующему вопросу
            } else if (tag.equals("reward")) { // Если тег диалога равен "reward"
                // Показываем рекламу с вознаграждением
                rewardedAd.show();
            }
        } else { // Если пользователь не согласен
            if (!result && tag.equals("reward")) { // Если тег диалога равен "reward"
                // Переходим к экрану результатов
                Navigator.getInstance().openScoreCard(activity, ScoreCardActivityPojar.class, correctCount, wrongCount, skippedCount, results, true);
            }
        }
    }
    @Override
    public void onBackPressed() {
        showExitDialog();
    }
    public void loseLife() {
        // There is no lower bound: a wrong answer with lives already at 0 makes it -1, which
        // updateLivesView treats like zero and goToNextQuestion sends straight to the score card.
        this.lives--;
        updateLivesView();
    }

    void restoreLives() {
        // Refreshes the icons only when something changes; lives never exceed 2.
        if (lives < 2) {
            lives = 2;
            updateLivesView();
        }
    }
    public void setupListeners() {
        this.speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundEnabled = !soundEnabled; // Меняем значение звука на противоположное
                SettingsStore.getInstance(activity).putBoolean("sound", soundEnabled); // Сохраняем значение звука в настройках
                updateSoundButton(); // Обновляем кнопку звука
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (answered == false) { // Если вопрос не был отвечен
                    // Показываем диалог с вопросом о пропуске
                    FragmentManager fm = getSupportFragmentManager();
                    ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance(getString(R.string.skip_text), getString(R.string.skip_prompt), getString(R.string.yes), getString(R.string.no), "skip");
                    confirmDialogFragment.show(fm, "dialog_fragment");
                } else { // Если вопрос был отвечен
                    // Сохраняем результат и переходим к следующему вопросу
                    saveResult();
                    goToNextQuestion();
                }
            }
        });
        // Scoring happens here, at most once per question because of the answered flag; advancing
        // is left to the Next button.
        this.adapter.setOnAnswerClickListener(new OnAnswerClickListener() {
            @Override
            public void onAnswerClick(int position, View view) {

                if(answered == false) {

                    /** Если у вопроса задан правильный ответ */

                if (quizList.get(currentIndex).getCorrectAnswer() != -1) {
                    // Only one index equals position, so each tap changes at most one counter and
                    // one life. Example with correct answer 2 and a tap on 0: option 0 turns red,
                    // wrongCount rises and a life is lost, and option 2 turns green and is
                    // scrolled into view.
                    for (int j = 0; j < currentOptions.size(); j++) {
                        // Если нажатый пункт совпадает с правильным
                        if (j == position && j == quizList.get(currentIndex).getCorrectAnswer()) {
                            optionStates.set(j, "rectangle_quiz_green_normal");
                            correctCount++;
                            answeredCorrectly = true;

                            if (soundEnabled) soundPlayer.play(sounds.get(0));

                            // Если нажатый пункт не совпадает с правильным, то помечаем его красным
                        } else if (j == position && j != quizList.get(currentIndex).getCorrectAnswer()) {
                            optionStates.set(j, "rectangle_quiz_red_normal");
                            wrongCount++;

                            if (soundEnabled) soundPlayer.play(sounds.get(2));
                            loseLife();

                            // Показываем правильный ответ зеленым
                        } else if (j == quizList.get(currentIndex).getCorrectAnswer()) {
                            optionStates.set(j, "rectangle_quiz_green_normal");
                            answersRecycler.getLayoutManager().scrollToPosition(j);
                        }
                    }
                } else { // Если правильный ответ не задан, засчитываем выбранный вариант как верный
                        optionStates.set(position, "rectangle_quiz_green_normal");
                        correctCount++;
                        answeredCorrectly = true;
                    }
                        selectedAnswer = quizList.get(currentIndex).getAnswers().get(position);
                        // With -1 the chosen answer is stored as the correct one, matching the
                        // branch above that counts any choice as right.
                        correctAnswer = quizList.get(currentIndex).getCorrectAnswer() != -1
                                ? quizList.get(currentIndex).getAnswers().get(quizList.get(currentIndex).getCorrectAnswer())
                                : selectedAnswer;
                        answered = true;
                        // All options are redrawn at once, since both the tapped and the correct
                        // option may have changed state.
                        adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
