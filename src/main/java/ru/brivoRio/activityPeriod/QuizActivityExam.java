/*
 * Runs a quiz exam screen: questions are read from six JSON assets, merged into one shuffled list,
 * and shown one at a time. Answer texts and background names sit in two parallel lists that
 * QuizAdapter draws. Tapping an answer marks it right or wrong once per question and updates the
 * counters and lives. The next button either asks to skip or records a ResultModel and advances.
 * Confirmation dialogs report back through onDialogResult by tag, and when lives reach zero a
 * loaded rewarded ad can restore them before the run ends on the score card.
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

import app.adapter.QuizAdapter;

import base.BaseActivity;

import prefs.SettingsStore;

import ru.brivoRio.models.quiz.QuizModel;
import ru.brivoRio.models.quiz.ResultModel;
import ru.chop6fri.R;

import utils.AdManager;
import utils.ConfirmDialogFragment;
import utils.Navigator;
import utils.SoundEffect;
import utils.SoundPlayer;

public class QuizActivityExam extends BaseActivity {
    // UI
    private ImageButton speakerButton;
    private ImageView firstLifeView, secondLifeView;
    private TextView questionText, questionTitleView;
    private Button nextButton;
    private Activity activity;
    private Context context;
    private RecyclerView recyclerView;
    private QuizAdapter answerAdapter = null;
    // Data
    ArrayList<String> answerTexts, answerStates;
    private List<QuizModel> questions;
    private ArrayList<ResultModel> results;
    /**
     * Used only as the denominator in the question title, and set to 10 again after each file is
     * parsed, whatever the number of questions loaded.
     */
    private int totalQuestions = 10;
    private int currentIndex = 0;
    private int correctCount = 0;
    private int wrongCount = 0;
    private int skippedCount = 0;
    /**
     * Starts at two. loseLife lowers it with no floor, and updateLifeIcons hides both icons for
     * any value other than 1 or 2.
     */
    private int lives = 2;
    /**
     * Set by onAnswerClick or by the skip branch of onDialogResult, then copied into a ResultModel
     * by saveResult.
     */
    private String currentQuestion, chosenAnswer, correctAnswerText;
    // Flags
    private boolean answered = false;
    private boolean skipped = false;
    private boolean correctFlag = false;
    private boolean soundEnabled;
    // Sound
    private SoundPlayer soundPlayer;
    private List<SoundEffect> soundList;
    // Ads
    private RewardedAd rewardedAd;
    /**
     * Must run before initViews, since the adapter created there receives these lists and the
     * context. The sound list is indexed by position elsewhere: 0 for a right answer, 1 for moving
     * on, 2 for a wrong answer.
     */
    private void initState() {
        this.activity = this;
        this.context = getApplicationContext();
        this.questions = new ArrayList<>();
        this.answerTexts = new ArrayList<>();
        this.answerStates = new ArrayList<>();
        this.results = new ArrayList<>();
        this.soundPlayer = new SoundPlayer(activity);
        this.soundList = soundPlayer.getSounds();
    }

    private void initViews() {
        this.setContentView(R.layout.activity_quiz_exam);

        firstLifeView = findViewById(R.id.first_life);
        secondLifeView = findViewById(R.id.second_life);
        speakerButton = findViewById(R.id.btn_speaker);
        nextButton = findViewById(R.id.btn_next);
        questionText = findViewById(R.id.question_text);
        questionTitleView = findViewById(R.id.tvQuestionTitle);
        questionText.setMovementMethod(new ScrollingMovementMethod());

        recyclerView = findViewById(R.id.rvQuiz);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        answerAdapter = new QuizAdapter(context, activity, answerTexts, answerStates);
        recyclerView.setAdapter(answerAdapter);
        enableBackButton(true);

        setToolbarTitle(getString(R.string.site_menu_exam));
        initToolbar();
        initLoader();
    }

    public void initAds() {
        // Completion only logs; nothing waits on it before loadRewardedAd builds its ad.
        MobileAds.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                Log.d("YandexMobileAds", "SDK initialized");
            }
        });
    }

    private void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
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
            public void onImpression(ImpressionData impressionData) {
            }
            // Of all the callbacks only this one acts. Earning the reward refills lives and
            // advances past the question on which lives ran out, since nextQuestion left
            // currentIndex unchanged when it offered the ad.
            @Override
            public void onRewarded(Reward reward) {
                restoreLives();
                nextQuestion();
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
        });
        rewardedAd.loadAd(adRequest);
    }

    /**
     * Flips the setting and stores it under the "sound" key, the same key loadQuestions reads with
     * a default of true.
     */
    private void toggleSound(View view) {
        soundEnabled = !soundEnabled;
        SettingsStore.getInstance(activity).putBoolean("sound", soundEnabled);
        updateSoundIcon();
    }

    private void updateSoundIcon() {
        speakerButton.setImageResource(
                soundEnabled ? R.drawable.ic_speaker : R.drawable.ic_speaker_not
        );
    }

    /**
     * Before an answer is picked, the button opens a skip confirmation whose "skip" result is
     * handled in onDialogResult. After an answer, the result is saved first so saveResult sees
     * this question's fields before nextQuestion moves on.
     */
    private void onNextClick(View v) {
        if (!answered) {
            FragmentManager fm = getSupportFragmentManager();
            ConfirmDialogFragment confirmSkip = ConfirmDialogFragment.newInstance(
                    getString(R.string.skip_text),
                    getString(R.string.skip_prompt),
                    getString(R.string.yes),
                    getString(R.string.no), "skip"
            );
            confirmSkip.show(fm, "dialog_fragment");
        } else {
            saveResult();
            nextQuestion();
        }
    }

    /**
     * A correct index of -1 makes any choice count as correct. Otherwise the loop visits every
     * row: the tapped row turns green or red, and the correct row turns green and is scrolled into
     * view when it was not tapped. Example: with correct index 2, tapping 0 turns row 0 red, adds
     * one to wrongCount, costs a life, and turns row 2 green.
     */
    private void onAnswerClick(int position, View v) {
        if (!answered) {
            if (questions.get(currentIndex).getCorrectAnswer() != -1) {
                for (int i = 0; i < answerTexts.size(); i++) {
                    if (i == position && i == questions.get(currentIndex).getCorrectAnswer()) {
                        answerStates.set(i, "rectangle_quiz_green_normal");
                        correctCount++;
                        correctFlag = true;
                        if (soundEnabled) soundPlayer.play(soundList.get(0));
                    } else if (i == position && i != questions.get(currentIndex).getCorrectAnswer()) {
                        answerStates.set(i, "rectangle_quiz_red_normal");
                        wrongCount++;
                        if (soundEnabled) soundPlayer.play(soundList.get(2));
                        loseLife();
                    } else if (i == questions.get(currentIndex).getCorrectAnswer()) {
                        answerStates.set(i, "rectangle_quiz_green_normal");
                        recyclerView.getLayoutManager().scrollToPosition(i);
                    }
                }
            } else {
                answerStates.set(position, "rectangle_quiz_green_normal");
                correctCount++;
                correctFlag = true;
                if (soundEnabled) soundPlayer.play(soundList.get(0));
            }
            chosenAnswer = questions.get(currentIndex).getAnswers().get(position);
            // With no correct index, the chosen answer is also recorded as the correct one.
            correctAnswerText = questions.get(currentIndex).getCorrectAnswer() != -1
                    ? questions.get(currentIndex).getAnswers().get(questions.get(currentIndex).getCorrectAnswer())
                    : chosenAnswer;
            answered = true;
            answerAdapter.notifyDataSetChanged();
        }
    }

    public void showQuestion() {
        answerTexts.clear();
        answerStates.clear();
        // Scrolling to the top first keeps a previous scroll-to-correct position from carrying
        // over to the new question.
        recyclerView.getLayoutManager().scrollToPosition(0);
        answerTexts.addAll(questions.get(currentIndex).getAnswers());
        answerStates.addAll(questions.get(currentIndex).getAnswerBackgrounds());
        answerAdapter.notifyDataSetChanged();
        questionText.setText(HtmlCompat.fromHtml(questions.get(currentIndex).getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        currentQuestion = questions.get(currentIndex).getQuestion();

        // Обновление заголовка вопроса с номером
        questionTitleView.setText(getString(R.string.quiz_question_title, currentIndex + 1, totalQuestions));
    }

    public void saveResult() {
        // Both flags are reset after storing so the next question starts unmarked. skipped is set
        // only by the skip dialog.
        results.add(new ResultModel(currentQuestion, chosenAnswer, correctAnswerText, correctFlag, skipped));
        correctFlag = false;
        skipped = false;
    }

    public void loseLife() {
        lives--;
        updateLifeIcons();
    }

    void restoreLives() {
        // Nothing changes when lives are already at 2, so the icons are not redrawn.
        if (lives < 2) {
            lives = 2;
            updateLifeIcons();
        }
    }

    public void showExitDialog() {
        FragmentManager fm = getSupportFragmentManager();
        ConfirmDialogFragment confirmClose = ConfirmDialogFragment.newInstance(
                getString(R.string.exit),
                getString(R.string.quiz_close_prompt),
                getString(R.string.yes),
                getString(R.string.no), "close"
        );
        confirmClose.show(fm, "dialog_fragment");
    }
    /**
     * The tags must match the ones passed to ConfirmDialogFragment.newInstance in onNextClick,
     * showExitDialog and nextQuestion.
     */
    @Override
    public void onDialogResult(Boolean result, String tag) {
        // result is a Boolean that is unboxed here, so a null result throws NullPointerException.
        // A "no" to the skip or close dialogs does nothing and leaves the question open.
        if (result) {
            switch (tag) {
                case "skip":
                    skippedCount++;
                    skipped = true;
                    // A skip stores the localized skipped text as the chosen answer, and an empty
                    // correct text when the question has no correct index.
                    chosenAnswer = getResources().getString(R.string.skipped_text);
                    correctAnswerText = questions.get(currentIndex).getCorrectAnswer() != -1
                            ? questions.get(currentIndex).getAnswers().get(questions.get(currentIndex).getCorrectAnswer())
                            : "";
                    saveResult();
                    nextQuestion();
                    break;
                case "reward":
                    rewardedAd.show();
                    break;
                case "close":
                    Navigator.getInstance().openActivity(activity, PeriodActivity.class, true);
                    break;
            }
        } else if (!result && tag.equals("reward")) {
            // Declining the reward ends the run on the score card with the counts and results
            // gathered so far.
            Navigator.getInstance().openScoreCard(activity, ScoreCardActivity.class, correctCount, wrongCount, skippedCount, results, true);
        }
    }

    public void updateLifeIcons() {
        // The default branch covers 0, negatives and anything above 2 by hiding both icons.
        // Placing it before the cases does not change which value matches which branch.
        switch (lives) {
            default:
                firstLifeView.setVisibility(View.GONE);
                secondLifeView.setVisibility(View.GONE);
                break;
            case 1:
                firstLifeView.setVisibility(View.VISIBLE);
                secondLifeView.setVisibility(View.GONE);
                break;
            case 2:
                firstLifeView.setVisibility(View.VISIBLE);
                secondLifeView.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void nextQuestion() {
        // answered is cleared on every path, including the ones that leave the screen.
        if (soundEnabled) soundPlayer.play(soundList.get(1));
        answered = false;
        // Advances only while currentIndex is below the question count minus 184 and a life
        // remains. Example: with 200 questions, currentIndex stops rising at 16.
        if (currentIndex < questions.size() - 184 && lives > 0) {
            currentIndex++;
            // An interstitial is loaded on every advance and shown on every even index, such as 2,
            // 4 and 6.
            AdManager.getInstance(context).loadInterstitial(activity);
            if (currentIndex % 2 == 0) AdManager.getInstance(context).showInterstitial();
            showQuestion();
        } else {
            // Offering the reward needs the same index limit, zero lives and a rewarded ad
            // reported as loaded. Otherwise the run ends on the score card after an interstitial.
            if (currentIndex < questions.size() - 184 && lives == 0 && rewardedAd.isLoaded()) {
                FragmentManager fm = getSupportFragmentManager();
                ConfirmDialogFragment confirmReward = ConfirmDialogFragment.newInstance(
                        getString(R.string.reward_dialog_title),
                        getString(R.string.reward_dialog_message),
                        getString(R.string.yes),
                        getString(R.string.no),
                        "reward"
                );
                confirmReward.show(fm, "dialog_fragment");
            } else {
                AdManager.getInstance(context).showInterstitial();
                Navigator.getInstance().openScoreCard(activity, ScoreCardActivity.class, correctCount, wrongCount, skippedCount, results, true);
            }
        }
    }

    private void loadContent() {
        loadQuestions();
        AdManager.getInstance(context).loadBanner(findViewById(R.id.adsView));
    }

    /**
     * Expects an object with a "questionnaires" array whose items hold "question", "answers" and
     * "correct_answer" as a string holding an integer. Each call appends one file's questions to
     * the shared list, reshuffles the whole list and renders question currentIndex. So
     * showQuestion runs once per file, and the last run shows the first question of the combined
     * shuffle.
     */
    public void parseQuestions(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("questionnaires");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject questionJson = jsonArray.getJSONObject(i);
                String question = questionJson.getString("question");
                // A non-numeric value throws NumberFormatException, which the JSONException
                // handler below does not catch.
                int rightAnswerIndex = Integer.parseInt(questionJson.getString("correct_answer"));
                JSONArray rawAnswers = questionJson.getJSONArray("answers");
                ArrayList<String> answerArrayList = new ArrayList<>();
                ArrayList<String> colorArrayList = new ArrayList<>();

                for (int j = 0; j < rawAnswers.length(); j++) {
                    answerArrayList.add(rawAnswers.get(j).toString());
                    // Every answer starts with the white background; onAnswerClick replaces
                    // entries with green or red names.
                    colorArrayList.add("rectangle_white_normal");
                }

                questions.add(new QuizModel(question, answerArrayList, rightAnswerIndex, colorArrayList));
                Collections.shuffle(questions);
            }

            totalQuestions = 10;
            Collections.shuffle(questions);
            hideLoader();
            showQuestion();

        } catch (JSONException e) {
            e.printStackTrace();
            // Questions appended from files parsed earlier stay in the list after a later file
            // fails.
            showEmptyView();
        }
    }

    private void loadQuestions() {
        // parseQuestions hides the loader again after each file it parses successfully.
        showLoader();
        soundEnabled = SettingsStore.getInstance(activity).getBoolean("sound", true);
        updateSoundIcon();
        // The six files are read and parsed one after another, in this order, on the calling
        // thread before onCreate returns.
        readJsonAsset("json/quiz/question_koap.json");
        readJsonAsset("json/quiz/question_fzor.json");
        readJsonAsset("json/quiz/question_med.json");
        readJsonAsset("json/quiz/question_ogne.json");
        readJsonAsset("json/quiz/question_spec.json");
        readJsonAsset("json/quiz/question_ukrf.json");
    }

    /**
     * Lines are joined without newlines, which JSON tolerates as whitespace. After an IOException,
     * whatever text was read is still parsed. Text that is empty or cut short fails in JSONObject
     * and reaches showEmptyView.
     */
    private void readJsonAsset(String filename) {
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(getAssets().open(filename)));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // If opening the asset throws, bufferedReader is still null and close throws
                // NullPointerException, which this catch absorbs.
                bufferedReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        parseQuestions(stringBuffer.toString());
    }

    /**
     * Must run after initViews, since the buttons and adapter are created there.
     */
    public void bindListeners() {
        // звук
        speakerButton.setOnClickListener(this::toggleSound);
        // пропуск
        nextButton.setOnClickListener(this::onNextClick);
        // ответы
        answerAdapter.setOnAnswerClickListener(this::onAnswerClick);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button asks for confirmation, as the back key does, instead of
        // finishing directly.
        if (item.getItemId() == android.R.id.home) {
            showExitDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initState fills the lists and context used by initViews. loadContent then
        // parses questions and renders them into those views at once, and bindListeners needs the
        // created views and adapter.
        super.onCreate(savedInstanceState);
        initAds();
        loadRewardedAd();
        this.initState();
        this.initViews();
        this.loadContent();
        this.bindListeners();
    }

    @Override
    public void onResume() {
        // An interstitial load starts every time the screen resumes, on top of the one started on
        // each advance in nextQuestion.
        AdManager.getInstance(context).loadInterstitial(activity);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
