/*
 * Runs a multiple-choice quiz loaded from a bundled JSON asset, showing one shuffled question at a
 * time. onCreate sets up ads, state and views, then loadSettings reads the sound preference and
 * loads and parses the questions. Tapping an answer colours rows through the
 * answerTexts/answerStyles lists that the adapter renders, updates the counters and may cost one
 * of two lives. The next button either records the result and advances or, before any answer, asks
 * to skip through a confirm dialog whose outcome returns to onDialogResult keyed by tag. With no
 * lives left a loaded rewarded ad can refill them; otherwise, or after the last question, the
 * score card opens with the collected results.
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

import app.adapter.QuizAdapter;

import base.BaseActivity;

import ru.brivoRio.models.quiz.QuizModel;
import ru.brivoRio.models.quiz.ResultModel;
import ru.chop6fri.R;

import prefs.SettingsStore;

import listeners.OnAnswerClickListener;

import utils.ConfirmDialogFragment;
import utils.Navigator;
import utils.AdManager;
import utils.SoundPlayer;
import utils.SoundEffect;

public class QuizActivityBilet6 extends BaseActivity{

    //TODO: содержание вопроса
    private TextView questionText;

    //TODO: ответы
    private RecyclerView answersList;

    private TextView questionTitle;

    private Button nextButton;

    private ImageButton speakerButton;

    private ImageView firstLifeView;

    private ImageView secondLifeView;

    /**
     * currentIndex indexes quizzes and only advanceQuestion changes it; the three counters are
     * passed to the score card.
     */
    private int currentIndex = 0;
    private int correctCount = 0;
    private int wrongCount = 0;
    private int skippedCount = 0;
    /**
     * Starts at 2 to match the two life icons; updateLivesView draws it and restoreLives resets it
     * to 2.
     */
    private int lives = 2;

    /**
     * answered allows one tap per question and decides whether the next button asks to skip;
     * saveResult clears skipped and answeredCorrectly after each record.
     */
    private boolean answered = false;
    private boolean skipped = false;
    private boolean answeredCorrectly = false;

    private Activity activity;

    private Context context;

    /**
     * Indices 0, 1 and 2 are played for a correct answer, an advance and a wrong answer
     * respectively.
     */
    private List<SoundEffect> sounds;

    private SoundPlayer soundPlayer;

    private boolean soundEnabled;

    private List<QuizModel> quizzes;

    /**
     * These are the same list objects given to QuizAdapter, so they are cleared and refilled in
     * place before notifyDataSetChanged; assigning new lists would leave the adapter showing the
     * old ones.
     */
    ArrayList<String> answerTexts;
    ArrayList<String> answerStyles;

    /**
     * Hold the current question's record until saveResult copies them into results.
     */
    private String currentQuestion;
    private String chosenAnswer;
    private String correctAnswer;

    private ArrayList<ResultModel> results;

    private QuizAdapter answerAdapter = null;

    /**
     * Total used in the question title; it is set once after parsing.
     */
    private int questionCount = 0;

    /**
     * Loaded in onCreate and shown only from onDialogResult with the "reward" tag.
     */
    private RewardedAd rewardedAd;




    //*************************************************************************************************************************************************************************************************
    //*************************************************************************************************************************************************************************************************
    //                                              методы

    //*************************************************************************************************************************************************************************************************
    //*************************************************************************************************************************************************************************************************

    private void initData() {

        activity = this;
        // The application context is used for AdManager and the adapter; activity is kept for
        // calls that need an Activity.
        context = this.getApplicationContext();

        quizzes = new ArrayList<>();

        answerTexts = new ArrayList<>();
        answerStyles = new ArrayList<>();
        results = new ArrayList<>();

        //TODO: аудиоплеер
        soundPlayer = new SoundPlayer(activity);
        sounds = soundPlayer.getSounds();
    }

    private void initViews() {

        //TODO: выставляем разметку
        setContentView(R.layout.activity_quizpoj);

        firstLifeView = findViewById(R.id.first_life);
        secondLifeView = findViewById(R.id.second_life);

        speakerButton = findViewById(R.id.btn_speaker);

        nextButton = findViewById(R.id.btn_next);

        //TODO: содержание вопроса
        questionText = findViewById(R.id.question_text);

        // Lets a long question scroll inside its TextView.
        questionText.setMovementMethod(new ScrollingMovementMethod());
        questionTitle = findViewById(R.id.tvQuestionTitle);

        //TODO: разметка ответов к вопросу
        answersList = findViewById(R.id.rvQuiz);
        answersList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The lists are still empty here and showQuestion fills them, so initData must run before
        // initViews or the adapter would get null lists.
        answerAdapter = new QuizAdapter(context, activity, answerTexts, answerStyles);
        answersList.setAdapter(answerAdapter);

        //TODO: включаем иконку "назад" в actionbar, меняем заголовок
        enableBackButton(true);
        setToolbarTitle(getString(R.string.about_ptm));

        initToolbar();

        // The loader is set up here because initAds, run after initViews, calls loadSettings,
        // which shows it.
        initLoader();
    }

    /**
     * Reads "sound" with a default of true and then loads the questions synchronously;
     * parseQuestions hides the loader once parsing succeeds.
     */
    private void loadSettings() {
        this.showLoader();
        soundEnabled = SettingsStore.getInstance(activity).getBoolean("sound", true);
        updateSoundIcon();
        this.loadQuestionsFromAssets();
    }

    private void loadQuestionsFromAssets()
    {
        // Lines are appended without their line breaks, which JSON treats only as whitespace
        // between tokens.
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new InputStreamReader(getAssets().open("json/quiz/question_b6.json")));

            String line;
            //Цикл перебора всех строк
            while ((line = reader.readLine()) != null)
            {
                buffer.append(line);
            }
        }
        catch(IOException exception)
        {
            // On a read error the partial or empty buffer is still parsed, and a parse failure
            // ends in showEmptyView.
            exception.printStackTrace();
        }
        finally
        {
            try
            {
                reader.close();
            }
            catch(Exception exc)
            {
                exc.printStackTrace();
            }
        }

        parseQuestions(buffer.toString());
    }

    /**
     * Builds a request and starts loading the rewarded ad; only onRewarded acts, and
     * advanceQuestion checks isLoaded before offering the ad.
     */
    private void loadRewardedAd()
    {
        final AdRequest adRequest = new AdRequest.Builder().build();
        rewardedAd = new RewardedAd(this);
        rewardedAd.setAdUnitId("YOUR_REWARDED_AD_UNIT_ID");
        rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener()
        {

            @Override
            public void onAdLoaded()
            {

            }

            @Override
            public void onAdFailedToLoad(final AdRequestError error)
            {

            }

            @Override
            public void onAdShown()
            {

            }

            @Override
            public void onAdDismissed()
            {

            }

            @Override
            public void onReturnedToApplication()
            {

            }

            @Override
            public void onRewarded(final Reward reward)
            {
                // Lives are restored before advanceQuestion so that its lives > 0 check passes.
                restoreLives();
                advanceQuestion();
            }

            @Override
            public void onLeftApplication()
            {

            }

            @Override
            public void onAdClicked()
            {

            }

            @Override
            public void onImpression(final ImpressionData data)
            {

            }
        });
        rewardedAd.loadAd(adRequest);
    }

    private void updateSoundIcon() {
        speakerButton.setImageResource(soundEnabled ? R.drawable.ic_speaker : R.drawable.ic_speaker_not);
    }

    /**
     * loadSettings starts the question load before the banner is requested into the adsView
     * container.
     */
    private void initAds() {
        this.loadSettings();
        AdManager adManager = AdManager.getInstance(context);
        adManager.loadBanner(this.findViewById(R.id.adsView));
    }

    /**
     * Starts the mobile ads SDK; the completion callback only logs.
     */
    public void initMobileAds() {

        // Initializing the Mobile Ads SDK.
        MobileAds.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                Log.d("YandexMobileAds", "SDK initialized");
            }
        });
    }

    /**
     * Expects a root object with a "questionnaires" array whose items hold "question", "answers"
     * and "correct_answer" given as a string; each answer starts with the plain white style.
     */
    public void parseQuestions(String json)
    {
        try
        {
            JSONObject root = new JSONObject(json);
            JSONArray questionList = root.getJSONArray("questionnaires");
            JSONObject jQuizObject;
            JSONArray jAnswersArray;

            for(int i = 0; i < questionList.length(); i++)
            {
                jQuizObject = questionList.getJSONObject(i);
                ArrayList<String> answers = new ArrayList<>();
                ArrayList<String> answerStyles = new ArrayList<>();

                String question = jQuizObject.getString("question");
                // An index into answers; -1 marks a question where the answer listener counts any
                // choice as correct.
                int correct_answer = Integer.parseInt(jQuizObject.getString("correct_answer"));

                jAnswersArray = jQuizObject.getJSONArray("answers");

                for(int j = 0; j < jAnswersArray.length(); j++)
                {
                    answers.add(jAnswersArray.get(j).toString());
                    answerStyles.add("rectangle_white_normal");
                }
                quizzes.add(new QuizModel(question, answers, correct_answer, answerStyles));
                //Рандомим значения в списке вопросов
                Collections.shuffle(quizzes);
            }
            // The count is taken before the final shuffle; shuffling never changes the size.
            questionCount = quizzes.size();

            Collections.shuffle(quizzes);

            hideLoader();
            // Shows the question at currentIndex, which is still 0 here.
            showQuestion();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // On a JSON error, no question is shown and showEmptyView handles it.
            showEmptyView();
        }
    }

    public void showExitDialog()
    {
        FragmentManager fm = getSupportFragmentManager();

        // The "close" tag routes a confirmation to the menu in onDialogResult.
        ConfirmDialogFragment.newInstance(getString(R.string.exit),getString(R.string.quiz_close_prompt),
                getString(R.string.yes),getString(R.string.no), "close").show(fm, "dialog_fragment");

    }

    /**
     * Lives 2 shows both icons and returns early; 1 shows the first and falls through to hide the
     * second; 0 or any other value hides the first, then the second.
     */
    public void updateLivesView() {
        switch (lives) {
            case 1:
                firstLifeView.setVisibility(View.VISIBLE);
                break;
            case 2:
                firstLifeView.setVisibility(View.VISIBLE);
                secondLifeView.setVisibility(View.VISIBLE);
                return;
            default:
                firstLifeView.setVisibility(View.GONE);
        }
        secondLifeView.setVisibility(View.GONE);
    }


    /**
     * With 10 questions, currentIndex 3 and lives 1, the first branch moves to 4 and shows an
     * interstitial since 4 is even. With lives 0, questions remaining and a loaded rewarded ad, a
     * dialog is offered and the index stays. Otherwise, on the last question or with no lives and
     * no loaded ad, the score card opens.
     */
    public void advanceQuestion() {
        if (this.soundEnabled) this.soundPlayer.play(sounds.get(1));

        answered = false;
        if (currentIndex < quizzes.size() - 1 && lives > 0) {
            currentIndex++;
            // An interstitial is requested on each advance but shown only on even indices, so
            // about every second question.
            AdManager.getInstance(context).loadInterstitial(activity);
            if((currentIndex % 2) == 0){
                AdManager.getInstance(context).showInterstitial();
            }
        } else if (currentIndex < quizzes.size() - 1 && lives == 0 && rewardedAd.isLoaded()) {
            FragmentManager fm = getSupportFragmentManager();
            ConfirmDialogFragment.newInstance(
                    getString(R.string.reward_dialog_title),
                    getString(R.string.reward_dialog_message),
                    getString(R.string.yes),
                    getString(R.string.no),
                    "reward").show(fm, "dialog_fragment");
            return;
        } else {
            Navigator.getInstance().openScoreCard(activity, ScoreCardActivityPojar.class, correctCount, wrongCount, skippedCount, results, true);
            return;
        }

        // Reached only from the first branch; the other two return.
        showQuestion();
    }

    /**
     * Clears and refills the adapter's lists from the current model, so earlier colours never
     * carry over to a new question.
     */
    public void showQuestion() {
        //TODO: удаляем/очищаем все сообщения в списке ответов
        answerTexts.clear();
        answerStyles.clear();

        //TODO: переходим к самому первому сообщению
        answersList.getLayoutManager().scrollToPosition(0);

        answerTexts.addAll(quizzes.get(currentIndex).getAnswers());
        // answerStyles is a separate list, so later set calls in the answer listener change only
        // this copy and not the model's list.
        answerStyles.addAll(quizzes.get(currentIndex).getAnswerBackgrounds());
        answerAdapter.notifyDataSetChanged();

        // The question may contain HTML, rendered in legacy mode, while currentQuestion keeps the
        // raw string for the result.
        questionText.setText(HtmlCompat.fromHtml(quizzes.get(currentIndex).getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        currentQuestion = quizzes.get(currentIndex).getQuestion();
        // The title gets the 1-based position and the total, for example 1 and 10 for the first of
        // ten questions.
        questionTitle.setText(getString(R.string.quiz_question_title,(currentIndex+1), questionCount));
    }

    /**
     * Snapshots the current question's fields into results; chosenAnswer and correctAnswer are
     * overwritten before their next use.
     */
    public void saveResult() {
        results.add(new ResultModel(currentQuestion, chosenAnswer, correctAnswer, answeredCorrectly, skipped));
        answeredCorrectly = false;
        skipped = false;
    }

    /**
     * Dispatches confirm-dialog outcomes by tag: "close" from the exit dialog, "skip" from the
     * next button and "reward" from advanceQuestion.
     */
    @Override
    public void onDialogResult(Boolean result, String tag)
    {
        if(result)
        {
            if(tag.equals("close"))
            {
                //TODO: возвращаемся из текущей активити в меню
                Navigator.getInstance().openActivity(activity, PojarActivity.class, true);
            }
            else if(tag.equals("skip"))
            {
                // A skip counts only toward skippedCount and costs no life; the chosen answer is
                // recorded as the skipped text.
                skippedCount += 1;
                skipped = true;
                chosenAnswer = getResources().getString(R.string.skipped_text);
                // With no marked correct answer the result stores an empty correct answer.
                correctAnswer = quizzes.get(currentIndex).getCorrectAnswer() != -1
                        ? quizzes.get(currentIndex).getAnswers().get(quizzes.get(currentIndex).getCorrectAnswer())
                        : "";
                saveResult();
                advanceQuestion();
            }
            else if(tag.equals("reward"))
            {
                // The quiz moves on only through onRewarded, which restores lives and advances.
                rewardedAd.show();
            }
        }
        else
        {
            // Declining the reward ends the quiz at the score card; declining "close" or "skip"
            // just dismisses the dialog.
            if (!result)
            {
                if(tag.equals("reward"))
                {
                    Navigator.getInstance().openScoreCard(activity, ScoreCardActivityPojar.class, correctCount, wrongCount, skippedCount, results, true);
                }
            }
        }
    }

    /**
     * Back asks for confirmation instead of leaving at once.
     */
    @Override
    public void onBackPressed()
    {
        //TODO: отображаем диалог
        this.showExitDialog();
    }

    // переопределяем метод onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: the rewarded ad exists before any advance calls isLoaded, initData
        // precedes initViews, initViews precedes initAds because updateSoundIcon needs
        // speakerButton, and setupListeners comes last because it needs the adapter and buttons.
        super.onCreate(savedInstanceState);
        this.initMobileAds();
        this.loadRewardedAd();
        this.initData();
        this.initViews();
        this.initAds();
        this.setupListeners();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //TODO: разбираемся по id кнопки в actionbar
        int id = item.getItemId();

        // The toolbar home button shows the exit dialog and consumes the event; other items go to
        // the base class.
        switch(id)
        {
            //TODO: при нажатии на кнопку "назад" отображаем диалог
            case android.R.id.home:
                showExitDialog();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // An interstitial is requested every time the activity resumes, including the first time after
        // onCreate.
        AdManager.getInstance(context).loadInterstitial(activity);
        super.onResume();
    }

    /**
     * Called once per wrong answer, so two wrong answers bring lives to 0, which advanceQuestion
     * then checks.
     */
    public void removeLife() {
        lives -= 1;
        updateLivesView();
    }

    void restoreLives() {
        // Resets only when a life has been lost, avoiding a redundant icon update.
        if(lives < 2){
            lives = 2;
            updateLivesView();
        }
    }

    public void setupListeners()
    {
        speakerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Toggles sound, persists it under the same "sound" key loadSettings reads, and
                // updates the icon.
                soundEnabled = !soundEnabled;
                SettingsStore.getInstance(activity).putBoolean("sound", soundEnabled);
                updateSoundIcon();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Before an answer the button asks to skip; after one it records the result and
                // advances.
                if(!answered)
                {
                    FragmentManager fm = getSupportFragmentManager();

                    ConfirmDialogFragment.newInstance(getString(R.string.skip_text), getString(R.string.skip_prompt),
                            getString(R.string.yes), getString(R.string.no), "skip").show(fm, "dialog_fragment");
                }
                else
                {
                    saveResult();
                    advanceQuestion();
                }
            }
        });

        answerAdapter.setOnAnswerClickListener(new OnAnswerClickListener() {
            @Override
            public void onAnswerClick(int position, View view)
            {
                if(!answered)
                {

                    // With correct answer 2 and a tap on 0, row 0 turns red, wrongCount rises and
                    // a life is lost, while row 2 turns green and is scrolled into view; tapping 2
                    // turns it green and raises correctCount. Other rows keep their style.
                    if(quizzes.get(currentIndex).getCorrectAnswer() != -1)
                    {
                        for(int i = 0; i < answerTexts.size(); i++)
                        {
                            if((i == position) && (i == quizzes.get(currentIndex).getCorrectAnswer()))
                            {
                                answerStyles.set(i, "rectangle_quiz_green_normal");
                                correctCount += 1;
                                answeredCorrectly = true;
                                if (soundEnabled) soundPlayer.play(sounds.get(0));
                            }
                            else if((i == position) && (i != quizzes.get(currentIndex).getCorrectAnswer()))
                            {
                                answerStyles.set(i, "rectangle_quiz_red_normal");
                                wrongCount += 1;
                                if (soundEnabled) soundPlayer.play(sounds.get(2));
                                removeLife();
                            }
                            else if(i == quizzes.get(currentIndex).getCorrectAnswer())
                            {
                                answerStyles.set(i, "rectangle_quiz_green_normal");
                                answersList.getLayoutManager().scrollToPosition(i);
                            }
                        }
                    }
                    else
                    {
                        // With no marked answer any choice counts as correct, without a sound or a
                        // lost life.
                        answerStyles.set(position, "rectangle_quiz_green_normal");
                        correctCount += 1;
                        answeredCorrectly = true;
                    }
                    chosenAnswer = quizzes.get(currentIndex).getAnswers().get(position);
                    // With no marked answer the correct answer recorded is the chosen one.
                    correctAnswer = quizzes.get(currentIndex).getCorrectAnswer() != -1
                            ? quizzes.get(currentIndex).getAnswers().get(quizzes.get(currentIndex).getCorrectAnswer())
                            : chosenAnswer;
                    // Further taps on this question are ignored until advanceQuestion clears the
                    // flag.
                    answered = true;
                    answerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

}
