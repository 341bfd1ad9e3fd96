/*
 * Runs one quiz session. Questions are read from a bundled JSON asset, shuffled, and shown one at
 * a time, with their answers listed in a RecyclerView through QuizAdapter. Tapping an answer
 * colours entries in the shared backgrounds list and updates the counters and lives. The next
 * button then either saves the result and advances, or asks whether to skip. nextQuestion chooses
 * between showing the next question, offering a rewarded ad once no lives remain, and opening the
 * score card with the counts and the collected ResultModel list. onCreate has to build fields and
 * views before loading data, because loading touches the speaker button and renders the first
 * question into the adapter.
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
import java.io.InputStream;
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

public class QuizActivityBilet8 extends BaseActivity  {


    private Activity activity;
    private Context context;

    private ImageButton speakerButton;
    private Button nextButton;
    private ImageView firstLife, secondLife;

    /**
     * Parsed questions in shuffled order; currentIndex points into this list for every read of the
     * current question.
     */
    private List<QuizModel> quizList;
    /**
     * The same list objects are handed to QuizAdapter, so showQuestion refills them in place
     * instead of replacing them; otherwise the adapter would keep showing stale answers.
     */
    ArrayList<String> answers;
    ArrayList<String> backgrounds;

    private QuizAdapter adapter = null;
    private RecyclerView recyclerView;

    /**
     * Set once in parseJson and shown as the total in the question title.
     */
    private int questionCount = 0;
    /**
     * lives starts at 2, matching the two heart views that updateLives toggles.
     */
    private int currentIndex = 0, correctCount = 0, wrongCount = 0, skipCount = 0, lives = 2;
    /**
     * answered blocks a second tap on the same question and decides whether the next button saves
     * or asks to skip; saveResult resets skipped and answeredCorrectly after each record.
     */
    private boolean answered = false, skipped = false, answeredCorrectly = false;
    /**
     * Filled in by the tap handler, the skip branch or showQuestion, and read together by
     * saveResult.
     */
    private String currentQuestion, givenAnswer, correctAnswer;
    private ArrayList<ResultModel> results;

    private RewardedAd rewardedAd;

    private SoundPlayer soundPlayer;
    private List<SoundEffect> soundEffects;
    private boolean soundEnabled;

    private TextView questionText, questionTitle;


    /**
     * Must run before initView, because the adapter is built from the answers and backgrounds
     * lists created here.
     */
    private void initVariables() {
        activity = this;
        context = getApplicationContext();

        quizList = new ArrayList<>();
        answers = new ArrayList<>();
        backgrounds = new ArrayList<>();
        results = new ArrayList<>();

        // Indexes into soundEffects as used below: 0 plays on a correct tap, 1 on each
        // nextQuestion call and 2 on a wrong tap.
        soundPlayer = new SoundPlayer(activity);
        soundEffects = soundPlayer.getSounds();

    }

    private void initView() {
        setContentView(R.layout.activity_quizpoj);

        firstLife = findViewById(R.id.first_life);
        secondLife = findViewById(R.id.second_life);

        speakerButton = findViewById(R.id.btn_speaker);
        nextButton = findViewById(R.id.btn_next);

        questionText = findViewById(R.id.question_text);
        // Lets question text longer than the view scroll inside the TextView.
        questionText.setMovementMethod(new ScrollingMovementMethod());
        questionTitle = findViewById(R.id.tvQuestionTitle);

        recyclerView = findViewById(R.id.rvQuiz);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new QuizAdapter(context, activity, answers, backgrounds);
        recyclerView.setAdapter(adapter);

        enableBackButton(true);
        setToolbarTitle(getString(R.string.about_ptm));
        initToolbar();

        initLoader();

    }

    /**
     * Reads the sound preference (default on) and refreshes the icon before the questions load;
     * parseJson hides the loader shown here once questions are ready.
     */
    private void loadData() {
        showLoader();
        soundEnabled = SettingsStore.getInstance(activity).getBoolean("sound", true);
        updateSpeakerIcon();
        loadJson();
    }

    /**
     * Reads the asset line by line and joins the lines without separators, which keeps the JSON
     * valid because newlines there are only whitespace.
     */
    private void loadJson() {
        StringBuffer buf = new StringBuffer();
        BufferedReader reader = null;
        try {
            InputStream json = getAssets().open("json/quiz/question_b8.json");
            reader = new BufferedReader(new InputStreamReader(json));

            String line;
            while ((line = reader.readLine()) != null) {
                buf.append(line);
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
        parseJson(buf.toString());
    }

    /**
     * Starts loading the rewarded ad as soon as the activity is created; nextQuestion offers the
     * reward dialog only after isLoaded reports true.
     */
    private void loadRewardedAd() {
        final AdRequest adRequest = new AdRequest.Builder().build();
        rewardedAd = new RewardedAd(this);
        rewardedAd.setAdUnitId("R-M-XXXXXXX-X");

        rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {
            @Override
            public void onAdShown() {
                // Called when an ad is shown.
            }

            @Override
            public void onAdFailedToLoad(AdRequestError error) {
                // Called when an ad failed to load.
            }

            @Override
            public void onAdDismissed() {
                // Called when an ad is dismissed.
            }

            @Override
            public void onRewarded(Reward reward) {
                // Lives must be restored before nextQuestion, because nextQuestion only advances
                // when lives > 0.
                restoreLives();
                nextQuestion();
            }

            @Override
            public void onAdLoaded() {
                // Called when an ad is loaded.
            }

            @Override
            public void onImpression(ImpressionData impressionData) {
                // Called when an impression is recorded.
            }

            // Called when a click is recorded.
            @Override
            public void onAdClicked() {}

            // Called when the user has left the application.
            @Override
            public void onLeftApplication() {}

            // Called when the user returned to the application.
            @Override
            public void onReturnedToApplication() {}
        });
        // Loading is asynchronous, and results arrive through the listener above.
        rewardedAd.loadAd(adRequest);
    }

    /*
     * Show the speaker icon matching the sound setting
     */
    private void updateSpeakerIcon() {
        speakerButton.setImageResource(soundEnabled ? R.drawable.ic_speaker : R.drawable.ic_speaker_not);
    }

    /**
     * Loads the quiz data first, then requests the banner into the adsView container.
     */
    private void initFunctionality() {
        loadData();
        AdManager.getInstance(context).loadBanner(findViewById(R.id.adsView));
    }


    public void initMobileAds() {
        MobileAds.initialize(this, new InitializationListener() {
            // Method called when initialization is complete.
            @Override
            public void onInitializationCompleted() {
                Log.d("YandexMobileAds", "SDK initialized");
            }
        });
    }

    /*
     * Parse the json file
     */
    public void parseJson(String json) {
        try {
            JSONObject json_object = new JSONObject(json);

            JSONArray json_array = json_object.getJSONArray("questionnaires");
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject questionObject = json_array.getJSONObject(i);
                String question = questionObject.getString("question");
                String rawCorrectAnswer = questionObject.getString("correct_answer");
                int correctAnswerIndex = Integer.parseInt(rawCorrectAnswer);

                JSONArray jsonArray = questionObject.getJSONArray("answers");
                ArrayList<String> answers = new ArrayList<>();
                ArrayList<String> backgrounds = new ArrayList<>();

                for (int j = 0; j < jsonArray.length(); j++) {
                    answers.add(jsonArray.get(j).toString());
                    // Every answer starts with the plain white background; the tap handler later
                    // swaps entries for green or red.
                    backgrounds.add("rectangle_white_normal");
                }
                quizList.add(new QuizModel(question, answers, correctAnswerIndex, backgrounds));
                Collections.shuffle(quizList);
            }
            questionCount = quizList.size();
            Collections.shuffle(quizList);
            hideLoader();
            // Renders the first question, since currentIndex is still 0.
            showQuestion();

        } catch (JSONException e) {
            e.printStackTrace();
            // On malformed JSON no question is shown, only the empty view.
            showEmptyView();
        }
    }

    public void showCloseDialog() {
        FragmentManager f_manager = getSupportFragmentManager();
        // The "close" tag routes the user's choice back to onDialogResult.
        ConfirmDialogFragment.newInstance(
                getString(R.string.exit),
                getString(R.string.quiz_close_prompt),
                getString(R.string.yes),
                getString(R.string.no), "close").show(f_manager, "dialog_fragment");
    }

    /**
     * Maps the life count onto the two heart views: for example 1 hides only the second heart, and
     * 0 or less hides both.
     */
    public void updateLives() {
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
     * Always plays sound 1 and clears answered, then picks one of three outcomes. With 10
     * questions, currentIndex 4 and a life left, it moves to index 5. At index 4 with no lives and
     * a loaded ad, it asks about the reward. At index 9, or with no lives and no loaded ad, it
     * opens the score card.
     */
    public void nextQuestion() {
        if (soundEnabled) soundPlayer.play(soundEffects.get(1));

        answered = false;
        // Advance only while a later question exists and at least one life remains.
        if (currentIndex < quizList.size() - 1 && lives > 0) {
            currentIndex++;
            AdManager.getInstance(context).loadInterstitial(activity);
            // An interstitial is requested on every advance but shown only on even indices (2, 4,
            // 6…), that is, every second question.
            if ((currentIndex % 2) == 0) {
                AdManager.getInstance(context).showInterstitial();
            }

            showQuestion();
        } else if (currentIndex < quizList.size() - 1 && lives == 0 && rewardedAd.isLoaded()) {
            FragmentManager f_manager = getSupportFragmentManager();
            // The "reward" tag makes onDialogResult either show the ad or end the quiz.
            ConfirmDialogFragment.newInstance(
                    getString(R.string.reward_dialog_title),
                    getString(R.string.reward_dialog_message),
                    getString(R.string.yes),
                    getString(R.string.no), "reward").show(f_manager, "dialog_fragment");
        } else {
            Navigator.getInstance().openScoreCard(activity, ScoreCardActivityPojar.class, correctCount, wrongCount, skipCount, results, true);
        }
    }

    /**
     * Clears and refills the adapter's lists from the current QuizModel, scrolling back to the
     * first answer so a new question starts at the top.
     */
    public void showQuestion() {
        answers.clear();
        backgrounds.clear();
        recyclerView.getLayoutManager().scrollToPosition(0);
        answers.addAll(quizList.get(currentIndex).getAnswers());
        backgrounds.addAll(quizList.get(currentIndex).getAnswerBackgrounds());
        adapter.notifyDataSetChanged();
        questionText.setText(HtmlCompat.fromHtml(quizList.get(currentIndex).getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        currentQuestion = quizList.get(currentIndex).getQuestion();
        // The title gets the 1-based position and the total, e.g. index 2 of 10 questions passes 3
        // and 10.
        questionTitle.setText(getString(R.string.quiz_question_title, currentIndex + 1, questionCount));
    }

    /**
     * Records the staged question, answer and outcome, then clears the flags so they do not carry
     * over to the next question; givenAnswer and correctAnswer are simply overwritten by the next
     * tap or skip.
     */
    public void saveResult() {
        results.add(new ResultModel(currentQuestion, givenAnswer, correctAnswer, answeredCorrectly, skipped));
        answeredCorrectly = false;
        skipped = false;
    }


    public void decreaseLife() {
        lives--;
        updateLives();
    }

    /**
     * Refills to two lives only when at least one was lost, and redraws the hearts.
     */
    void restoreLives() {
        if (lives < 2) {
            lives = 2;
            updateLives();
        }
    }

    @Override
    public void onDialogResult(Boolean confirmed, String tag) {
        if (confirmed) {
            if (tag.equals("close")) {
                Navigator.getInstance().openActivity(activity, PojarActivity.class, true);
            } else if (tag.equals("skip")) {
                skipCount++;
                skipped = true;
                givenAnswer = getResources().getString(R.string.skipped_text);
                // The stored correct answer is the text at the correct index, or empty when the
                // question has no fixed answer (-1).
                correctAnswer = quizList.get(currentIndex).getCorrectAnswer() != -1
                        ? quizList.get(currentIndex).getAnswers().get(quizList.get(currentIndex).getCorrectAnswer())
                        : "";
                saveResult();
                nextQuestion();
            } else if (tag.equals("reward")) {
                rewardedAd.show();
            }
        } else if (!confirmed && tag.equals("reward")) {
            Navigator.getInstance().openScoreCard(activity, ScoreCardActivityPojar.class, correctCount, wrongCount, skipCount, results, true);
        }
    }


    /**
     * The speaker button flips sound and persists it under the same "sound" key that loadData
     * reads.
     */
    public void initListeners() {
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundEnabled = !soundEnabled;
                SettingsStore.getInstance(activity).putBoolean("sound", soundEnabled);
                updateSpeakerIcon();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before an answer is chosen, the next button only asks for a skip confirmation;
                // afterwards it saves the result and advances.
                if (!answered) {
                    FragmentManager fm = getSupportFragmentManager();
                    ConfirmDialogFragment.newInstance(getString(R.string.skip_text), getString(R.string.skip_prompt),
                            getString(R.string.yes), getString(R.string.no), "skip")
                            .show(fm, "dialog_fragment");
                } else {
                    saveResult();
                    nextQuestion();
                }
            }
        });

        adapter.setOnAnswerClickListener(new OnAnswerClickListener() {
            @Override
            public void onAnswerClick(int position, View view) {
                // The answered guard makes each question accept exactly one tap.
                if (!answered) {
                    if (quizList.get(currentIndex).getCorrectAnswer() != -1) {
                        // display to check for correctness
                        for (int i = 0; i < answers.size(); i++) {
                            if (i == position && i == quizList.get(currentIndex).getCorrectAnswer()) {
                                backgrounds.set(i, "rectangle_quiz_green_normal");
                                correctCount++;
                                answeredCorrectly = true;
                                if (soundEnabled) soundPlayer.play(soundEffects.get(0));
                            } else if (i == position && i != quizList.get(currentIndex).getCorrectAnswer()) {
                                backgrounds.set(i, "rectangle_quiz_red_normal");
                                wrongCount++;
                                if (soundEnabled) soundPlayer.play(soundEffects.get(2));
                                decreaseLife();
                            } else if (i == quizList.get(currentIndex).getCorrectAnswer()) {
                                backgrounds.set(i, "rectangle_quiz_green_normal");
                                recyclerView.getLayoutManager().scrollToPosition(i);
                            }
                        }
                    } else {
                        // Questions with correct index -1 accept whichever answer is tapped as
                        // correct.
                        backgrounds.set(position, "rectangle_quiz_green_normal");
                        correctCount++;
                        answeredCorrectly = true;
                    }
                    givenAnswer = quizList.get(currentIndex).getAnswers().get(position);
                    // Without a fixed answer, the given answer doubles as the correct one in the
                    // saved result.
                    correctAnswer = quizList.get(currentIndex).getCorrectAnswer() != -1
                            ? quizList.get(currentIndex).getAnswers().get(quizList.get(currentIndex).getCorrectAnswer())
                            : givenAnswer;
                    answered = true;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMobileAds();
        loadRewardedAd();
        initVariables();
        initView();
        initFunctionality();
        initListeners();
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
        // Requests a fresh interstitial each time the screen comes back to the foreground.
        AdManager.getInstance(context).loadInterstitial(activity);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        showCloseDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showCloseDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
