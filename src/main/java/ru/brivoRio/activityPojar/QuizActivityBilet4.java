/*
 * Runs a multiple-choice quiz read from a JSON asset. The questions are parsed into QuizModel
 * objects, shuffled, and shown one at a time. Each question's answer texts and background names
 * are copied into two lists that the QuizAdapter was built with. Tapping an answer colours the
 * options, updates the counters and may cost one of two lives. The next button either records the
 * result and moves on or asks whether to skip. With no lives left, a rewarded ad can restore them.
 * Otherwise, or when the questions run out, the counters and per-question results go to the score
 * card screen. Each dialog reports back through onDialogResult with an action string ("close",
 * "skip" or "reward") that decides what happens next.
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

import utils.AdManager;
import utils.ConfirmDialogFragment;
import utils.Navigator;
import utils.SoundEffect;
import utils.SoundPlayer;

/**
 * Quiz screen for one fixed question file; all state lives in fields and is reset only by
 * recreating the activity.
 */
public class QuizActivityBilet4 extends BaseActivity {

    //имя файла в папке json/quiz
    private static final String QUIZ_FILE = "json/quiz/question_b4.json";

    private Activity activity;
    private Context appContext;

    /**
     * Filled and shuffled by parseQuestions; questionIndex is a position in this shuffled order,
     * so the order shown differs between launches.
     */
    private List<QuizModel> quizList;       //список вопросов из json файла
    private QuizAdapter adapter = null;     //адаптер RecycleView

    /**
     * Gets one entry per question that was answered or skipped, appended by saveResult, and is
     * passed whole to the score card.
     */
    private ArrayList<ResultModel> results; //результаты вопросов, правильно или нет, для таблицы результатов

    private TextView questionText;          //текст вопроса
    private TextView questionTitle;         //заголовок текущего вопроса
    private ImageView firstLife;            //первое сердечко
    private ImageView secondLife;           //второе сердечко
    private ImageButton speakerButton;      //кнопка звука
    private Button nextButton;              //кнопка далее / пропустить вопрос

    private RecyclerView quizRecycler;      //для прокрутки ответов

    private RewardedAd rewardedAd;         //реклама

    /**
     * Set once after parsing and used only for the "question N of total" title.
     */
    private int totalQuestions = 0;         //количество вопросов
    private int correctCount = 0;           //количество правильных ответов
    private int skipCount = 0;              //количество пропущенных вопросов
    private int wrongCount = 0;             //количество неправильных ответов
    /**
     * Zero-based position in quizList; the title shows it plus one.
     */
    private int questionIndex = 0;           //индекс текущего вопроса
    /**
     * Starts at 2 to match the two heart views; loseLife lowers it and restoreLives sets it back
     * to 2.
     */
    private int lives = 2;                  //количество жизней

    /**
     * Gates the answer listener so only the first tap on a question counts, and decides whether
     * the next button saves and advances or offers to skip.
     */
    private boolean answered = false;        //был ли дан ответ на текущий вопрос
    private boolean skipped = false;        //был ли пропуск вопроса
    private boolean correctFlag = false;    //был ли правильный ответ
    private String selectedAnswer;          //выбранный ответ
    private String correctAnswer;           //правильный ответ
    private String currentQuestion;         //текущий вопрос
    /**
     * Handed to the adapter in initViews; the code changes them in place (clear, addAll, set) and
     * then calls notifyDataSetChanged instead of assigning new lists.
     */
    ArrayList<String> answers;
    ArrayList<String> answerColors;

    //звуки
    private SoundPlayer soundPlayer;
    /**
     * Used by position: 0 for a correct answer, 1 for moving to the next question, 2 for a wrong
     * answer.
     */
    private List<SoundEffect> soundEffects;
    /**
     * Loaded from SettingsStore key "sound" (default true) and written back when the speaker
     * button is toggled.
     */
    private boolean soundEnabled;

    /**
     * Starts the mobile ads SDK; the completion callback only logs, so nothing waits for it.
     */
    public void initMobileAds() {
        //инициализация SDK Яндекс рекламы
        MobileAds.initialize(this, new InitializationListener() {
            @Override public void onInitializationCompleted() {
                Log.d("YandexMobileAds", "SDK initialized");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Яндекс
        initMobileAds();
        // Creates and requests the rewarded ad before any views exist; its callbacks only matter
        // later, when nextQuestion checks isLoaded or the reward arrives.
        loadRewardedAd();

        initContext();
        initViews();

        // setupAds runs initState, which touches speakerButton, questionText and the adapter
        // lists, so it must come after initContext and initViews.
        setupAds();
        // Runs last because it attaches listeners to views and to the adapter created in
        // initViews.
        setupListeners();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; leaving happens only if the user confirms the "close"
        // dialog.
        showExitDialog();
    }

    private void initContext() {
        activity = this;
        appContext = getApplicationContext();
        quizList = new ArrayList<>();
        answers = new ArrayList<>();
        answerColors = new ArrayList<>();
        // These lists must exist before initViews passes answers and answerColors to the adapter.
        results = new ArrayList<>();

        //звуки
        soundPlayer = new SoundPlayer(activity);
        // The order of this list fixes the meaning of the indices 0, 1 and 2 used when playing
        // sounds.
        soundEffects = soundPlayer.getSounds();
    }

    private void initViews() {
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_quizpoj);
        firstLife = findViewById(R.id.first_life);
        secondLife = findViewById(R.id.second_life);
        speakerButton = findViewById(R.id.btn_speaker);
        nextButton = findViewById(R.id.btn_next);
        questionText = findViewById(R.id.question_text);
        // Lets a long question scroll inside its TextView.
        questionText.setMovementMethod(new ScrollingMovementMethod());

        questionTitle = findViewById(R.id.tvQuestionTitle);

        quizRecycler = findViewById(R.id.rvQuiz);
        quizRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter gets the same list objects that showCurrentQuestion and the answer listener
        // later edit.
        adapter = new QuizAdapter(appContext, activity, answers, answerColors);
        quizRecycler.setAdapter(adapter);

        enableBackButton(true);
        setToolbarTitle(getString(R.string.about_ptm));
        initToolbar();
        // The loader is set up here because initState calls showLoader right after.
        initLoader();

    }

    private void initState() {
        showLoader();
        // Read before the first question appears, so the icon and sound playback match the saved
        // setting from the start.
        soundEnabled = SettingsStore.getInstance(activity).getBoolean("sound", true);
        updateSoundIcon();
        // Reads the asset synchronously; the chain ends in parseQuestions, which hides the loader
        // and shows the first question.
        loadQuestions();
    }

    private void loadQuestions() {
        BufferedReader reader = null;
        // Lines are appended without separators, so line breaks are dropped, which JSON whitespace
        // allows.
        StringBuffer buf = new StringBuffer();
        try {
            reader = new BufferedReader(new InputStreamReader(getAssets().open(QUIZ_FILE)));
            String line;
            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }
        } catch (IOException e) {
            // After a read error, whatever was read is still parsed; an empty or cut-off buffer
            // makes parseQuestions hit its JSONException path and show the empty view.
            e.printStackTrace();
        } finally {
            try {
                // If the asset could not be opened, reader is still null here; the resulting
                // NullPointerException is caught by the catch (Exception) below.
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Parsing runs even after a read failure, so a broken asset always ends in one of
        // parseQuestions' two outcomes.
        parseQuestions(buf.toString());
    }

    // Создание и загрузка объекта рекламы.
    private void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        rewardedAd = new RewardedAd(this);
        rewardedAd.setAdUnitId("YOUR_REWARDED_AD_UNIT_ID");
        // Регистрация слушателя.
        rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {

            @Override
            public void onAdLoaded() {
                // Callback, вызываемый после успешной загрузки рекламы.
            }

            @Override
            public void onAdFailedToLoad(final AdRequestError error) {
                // Callback, вызываемый при ошибке загрузки рекламы.
            }

            @Override
            public void onAdShown() {
                // Callback, вызываемый при удачном отображении рекламы.
            }

            @Override
            public void onAdDismissed() {
                // Callback, вызываемый при закрытии объявления.

            }

            @Override
            public void onAdClicked() {
                // Callback, вызываемый при нажатии рекламы.
            }

            @Override
            public void onLeftApplication() {
                // Callback, вызываемый при свертывании программы по нажатию рекламы: например переход в браузер.
            }

            @Override
            public void onReturnedToApplication() {
                // Callback, вызываемый при возвращении в приложение после нажатия рекламы.
            }

            @Override
            public void onImpression(final ImpressionData impressionData) {
                // Callback, вызываемый при регистрации показа рекламы.
            }

            //Callback, вызываемый по готовности пользователю получить вознаграждение.
            @Override
            public void onRewarded(final Reward reward) {
                    // Lives are restored before nextQuestion runs, so it takes the lives > 0
                    // branch and advances instead of offering the reward dialog again.
                    restoreLives();
                    // The reward comes from the "reward" dialog branch in onDialogResult, which
                    // calls rewardedAd.show().
                    nextQuestion();
            }
        });

        // Загрузка рекламы.
        rewardedAd.loadAd(adRequest);
    }

    /**
     * Called after loading the setting and after each toggle, so the icon always follows
     * soundEnabled.
     */
    private void updateSoundIcon() {
        // меняю иконку звука в зависимости от soundEnabled
        if (soundEnabled) {
            speakerButton.setImageResource(R.drawable.ic_speaker);
        } else {
            speakerButton.setImageResource(R.drawable.ic_speaker_not);
        }
    }

    private void setupAds() {
        //загрузка вопросов и показ баннера
        initState();
        // The banner is requested after the questions are parsed, because initState runs
        // synchronously first.
        BannerAdView adsView = findViewById(R.id.adsView);
        AdManager.getInstance(appContext).loadBanner(adsView);
    }

    /**
     * Expects an object with a "questionnaires" array; each item has "question", "correct_answer"
     * (a string holding an index into "answers", or -1 for no fixed answer) and an "answers"
     * array.
     */
    public void parseQuestions(String json) {
        try {
            // Получаем массив JSON из файла
            JSONArray questionnaires = new JSONObject(json).getJSONArray("questionnaires");

            // Проходимся по всем JSON элементам и создаем вопросы
            for (int i = 0; i < questionnaires.length(); i++) {
                JSONObject questionnaire = questionnaires.getJSONObject(i);

                String question = questionnaire.getString("question");
                // For example, "2" points at the third entry of answers; -1 is treated by the
                // answer listener as "any choice counts as correct".
                int correctIndex = Integer.parseInt(questionnaire.getString("correct_answer"));
                JSONArray jsonOptions = questionnaire.getJSONArray("answers");
                ArrayList<String> options = new ArrayList<>();
                ArrayList<String> colors = new ArrayList<>();

                for (int k = 0; k < jsonOptions.length(); k++) {
                    // Each entry is converted with toString, so entries that are not strings also
                    // become option text.
                    options.add(jsonOptions.get(k).toString());
                    // Every option starts with the same neutral background name; the answer
                    // listener later replaces it with the green or red name.
                    colors.add("rectangle_white_normal");
                }

                QuizModel quizModel = new QuizModel(question, options,  correctIndex, colors);
                quizList.add(quizModel);
                // Перемешиваем вопросы
                Collections.shuffle(quizList);
            }
            // Counted before the final shuffle; shuffling does not change the size.
            totalQuestions  = quizList.size();
            // Перемешиваем вопросы для каждого запуска
            Collections.shuffle(quizList);

            hideLoader();
            // Shows quizList at questionIndex, which is 0 here.
            showCurrentQuestion(); //первый вопрос
        } catch (JSONException e) {
            e.printStackTrace();
            // On malformed JSON the quiz never starts; the empty view replaces it.
            showEmptyView();
        }
    }

    public void showExitDialog(){
        FragmentManager manager= getSupportFragmentManager();
        // The "close" action tag is what onDialogResult matches to leave the quiz.
        ConfirmDialogFragment dialog= ConfirmDialogFragment.
                newInstance(getString(R.string.exit),
                        getString(R.string.quiz_close_prompt),
                        getString(R.string.yes),
                        getString(R.string.no),
                        "close");
        dialog.show(manager, "dialog_fragment");
    }

    public void updateLives() {
       // обновляем сердечки по заданному количеству
        switch (lives) {
            case 2:
                firstLife.setVisibility(View.VISIBLE);
                secondLife.setVisibility(View.VISIBLE);
                break;
            case 1:
                firstLife.setVisibility(View.VISIBLE);
                secondLife.setVisibility(View.GONE);
                break;
            default:
                firstLife.setVisibility(View.GONE);
                secondLife.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Called after a question is saved or skipped, and from onRewarded. It either advances, offers
     * a rewarded ad, or ends the quiz. With 10 questions and questionIndex 9, the test 9 < 9
     * fails, so the score card opens.
     */
    public void nextQuestion() {
        if (soundEnabled) {
            // Plays sound index 1 on every call, including the calls that end the quiz or only
            // show the reward dialog.
            soundPlayer.play(soundEffects.get(1));
        }
        // Reset before branching, so even when the reward dialog is shown, the current question
        // counts as unanswered and the next button will offer a skip.
        answered = false;
        //проверки для запуска следующего вопроса
        if (questionIndex < quizList.size() - 1 && lives > 0) {
            // Advancing needs both a question left and at least one life; with lives at 0 the code
            // falls through to the reward check.
            questionIndex++;
            //реклама
            AdManager.getInstance(appContext).loadInterstitial(activity);
            // An interstitial is requested on every advance but shown only when the new index is
            // even, for example when moving to 2, 4 and 6.
            if(questionIndex % 2 == 0) {
                AdManager.getInstance(appContext).showInterstitial();
            }
            showCurrentQuestion();
        } else if (questionIndex < quizList.size() - 1 && lives == 0 && rewardedAd.isLoaded()) {
            //жизней нет, предлагаем посмотреть рекламу
            FragmentManager manager= getSupportFragmentManager();
            // Reached only with questions left, no lives and a loaded rewarded ad; the "reward"
            // tag leads to rewardedAd.show() or, if declined, to the score card.
            ConfirmDialogFragment dialog= ConfirmDialogFragment.
                    newInstance(getString(R.string.reward_dialog_title),
                            getString(R.string.reward_dialog_message),
                            getString(R.string.yes),
                            getString(R.string.no),
                            "reward");
            dialog.show(manager, "dialog_fragment");
        } else {
            //вопросы закончились или нет жизней и рекламы
            Navigator.getInstance().openScoreCard(activity, ScoreCardActivityPojar.class, correctCount, wrongCount, skipCount, results, true);
        }
    }

    /**
     * Refills the shared adapter lists from the current model. They are cleared first so the
     * previous question's options and colours do not stay.
     */
    public void showCurrentQuestion() {
        answers.clear();
        answerColors.clear();
        //список в начало кнопок
        quizRecycler.getLayoutManager().scrollToPosition(0);

        // Texts and background names are copied in the same order, so position i in both lists
        // refers to the same option.
        answers.addAll(quizList.get(questionIndex).getAnswers());
        // Answer taps later change answerColors, the shared list filled here.
        answerColors.addAll(quizList.get(questionIndex).getAnswerBackgrounds());
        //вопросу соответствуют ответы
        adapter.notifyDataSetChanged();
        //заносим вопрос
        questionText.setText(HtmlCompat.fromHtml(quizList.get(questionIndex).getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        //определяем текущий вопрос, чтобы записать его в результат
        currentQuestion = quizList.get(questionIndex).getQuestion();
        //количество вопросов
        questionTitle.setText(getString(R.string.quiz_question_title, questionIndex + 1, totalQuestions));

    }

    /**
     * Called once per question, from the next button after an answer or from the skip path. It
     * relies on selectedAnswer and correctAnswer having just been set for the current question.
     */
    public void saveResult(){
        //запишем результат для показа результатов в таблице
        results.add(new ResultModel(currentQuestion, selectedAnswer, correctAnswer, correctFlag, skipped));
        // Only the two flags are reset; selectedAnswer and correctAnswer are overwritten before
        // every later call.
        correctFlag = false;//сброс
        skipped = false; //сброс
    }

    /**
     * Dispatches on the action tag given when the dialog was created. A declined "close" or "skip"
     * does nothing and leaves the user on the same question.
     */
    @Override
    public void onDialogResult(Boolean accepted, String action) {
            if(accepted) {
                if (action.equals("close")) {
                    // Leaving goes through Navigator to PojarActivity rather than finishing this
                    // screen.
                    Navigator.getInstance().openActivity(activity, PojarActivity.class, true);
                }else if (action.equals("skip")) {
                    // A skip counts only in skipCount, not in wrongCount, and costs no life.
                    skipCount++;
                    skipped = true;
                    selectedAnswer = getResources().getString(R.string.skipped_text);
                    // With no fixed correct answer (-1), the result records an empty
                    // correct-answer text.
                    correctAnswer = quizList.get(questionIndex).getCorrectAnswer() != -1
                            ? quizList.get(questionIndex).getAnswers().get(quizList.get(questionIndex).getCorrectAnswer())
                            : "";
                    saveResult(); //не правильно из-за пропуска
                    nextQuestion();
                }else if (action.equals("reward")) {
                    // Only starts the ad; lives are restored and the quiz moves on in onRewarded,
                    // so closing the ad early without a reward leaves the quiz where it was.
                    rewardedAd.show(); //показать рекламу
                }
            }else{
                // если отказался от рекламы при нажатии на кнопку дальше, переход в результаты, жизней нет
                if(!accepted && action.equals("reward")){
                    // Declining the ad ends the quiz with the current counters and results.
                    Navigator.getInstance().openScoreCard(activity, ScoreCardActivityPojar.class, correctCount, wrongCount, skipCount, results, true);
                }
            }
    }

    /**
     * A fresh interstitial is requested each time the screen resumes, for example after an ad or
     * another activity closes.
     */
    @Override
    public void onResume() {
        //вернулись на уровень
        AdManager.getInstance(appContext).loadInterstitial(activity);
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow asks for the same exit confirmation as the back button.
        if(item.getItemId() == android.R.id.home) {
            showExitDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called at most once per question, because the answer listener ignores taps once answered is
     * true.
     */
    public void loseLife() {
        lives--;
        updateLives();
    }

    void restoreLives(){
        // Skipped at full lives, so updateLives runs only when something changes.
        if(lives < 2) {
            // восстанавливаем жизни
            lives = 2;
            updateLives();
        }
    }

    public void setupListeners() {
        // Toggling saves the new value at once, so the setting lasts across launches.
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Переключаем состояние звука и изменяем иконку
                soundEnabled = !soundEnabled;
                SettingsStore.getInstance(activity).putBoolean("sound", soundEnabled);
                updateSoundIcon();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //если ответа не было, предлагаем пропустить вопрос
                if (!answered) {
                    // With no answer chosen, the press opens a "skip" confirmation; if accepted,
                    // onDialogResult records the skip and advances.
                    FragmentManager manager= getSupportFragmentManager();
                    ConfirmDialogFragment dialog= ConfirmDialogFragment.
                            newInstance(getString(R.string.skip_text),
                                    getString(R.string.skip_prompt),
                                    getString(R.string.yes),
                                    getString(R.string.no),
                                    "skip");
                    dialog.show(manager, "dialog_fragment");
                } else {
                    // Saving must happen before nextQuestion, which changes questionIndex and
                    // resets answered.
                    saveResult(); //записываем результат текущего вопроса
                    nextQuestion();
                }
            }
        });

        // Colours only the tapped option and the correct one. Example: correct index 2, tap 0:
        // option 0 turns red, wrongCount and a life drop, option 2 turns green and the list
        // scrolls to it. Tapping 2 instead turns it green and adds to correctCount.
        adapter.setOnAnswerClickListener(new OnAnswerClickListener() {
            @Override
            public void onAnswerClick(int position, View answerView) {
                //если пользователь сделал ответ не дает для этого вопроса выбирать еще ответы
                if (!answered) {
                    //если правильный ответ задан (не -1)
                    if (quizList.get(questionIndex).getCorrectAnswer() !=-1) {
                        //перебираем кнопки
                        for (int i = 0; i < answers.size(); i++) {
                            //эта позиция в кнопках, равна правильной
                            if (i == position && i == quizList.get(questionIndex).getCorrectAnswer()) {
                                // Tapped and correct: the only branch that sets correctFlag in the
                                // fixed-answer case.
                                answerColors.set(i, "rectangle_quiz_green_normal");
                                correctCount++;
                                correctFlag = true;
                                if(soundEnabled) {
                                    soundPlayer.play(soundEffects.get(0));
                                }
                                //если выбрали ответ, и он неправильный
                            } else if (i == position && i != quizList.get(questionIndex).getCorrectAnswer()){
                                // Tapped but wrong: every wrong tap costs one life, so two wrong
                                // answers empty the hearts.
                                answerColors.set(i, "rectangle_quiz_red_normal");
                                wrongCount++;
                                if(soundEnabled) {
                                    soundPlayer.play(soundEffects.get(2));
                                }
                                loseLife();
                                //покажем правильную позицию
                            } else if (i == quizList.get(questionIndex).getCorrectAnswer()){
                                // Untapped correct option: shown green so the user sees the right
                                // answer, and scrolled into view if it is off screen.
                                answerColors.set(i, "rectangle_quiz_green_normal");
                                //список с ответами проматываем к правильному
                                quizRecycler.getLayoutManager().scrollToPosition(i);
                            }
                        }
                    }else {//правильный ответ не задан, засчитываем выбранный
                        // With correct_answer -1, any tap counts as correct and no sound is
                        // played.
                        answerColors.set(position, "rectangle_quiz_green_normal");
                        correctCount++;
                        correctFlag = true;
                    }
                    //для результатов
                    selectedAnswer = quizList.get(questionIndex).getAnswers().get(position);
                    // With no fixed answer, the chosen text is also stored as the correct one, so
                    // the result row shows the user's pick on both sides.
                    correctAnswer = quizList.get(questionIndex).getCorrectAnswer() != -1
                            ? quizList.get(questionIndex).getAnswers().get(quizList.get(questionIndex).getCorrectAnswer())
                            : selectedAnswer;
                    // Set after all updates so later taps on this question are ignored until
                    // nextQuestion clears it.
                    answered = true;
                    //обновляем
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

}
