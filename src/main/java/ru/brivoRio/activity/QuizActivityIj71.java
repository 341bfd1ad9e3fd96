/*
 * Runs a quiz: questions are read from a bundled JSON asset, parsed into QuizModel objects,
 * shuffled and shown one at a time, with their answers in a RecyclerView driven by QuizAdapter.
 * Tapping an answer colours it and the correct one, updates the counters and lives, and locks the
 * question until Next is pressed. Next either records a ResultModel and advances, or asks to skip
 * through a ConfirmDialogFragment whose answer returns through onDialogResult. When lives reach
 * zero before the last question, a loaded rewarded ad can restore them; otherwise, and after the
 * last question, the counts and results go to ScoreCardActivityIj71. onCreate must run initData
 * before initViews, and initViews before startQuizAndLoadBanner, because the adapter wraps the
 * shared answer lists and loading settings touches the speaker button.
 */
package ru.brivoRio.activity;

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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.brivoRio.models.quiz.QuizModel;
import ru.brivoRio.models.quiz.ResultModel;
import ru.chop6fri.R;

import app.adapter.QuizAdapter;

import base.BaseActivity;

import prefs.SettingsStore;

import utils.AdManager;
import utils.ConfirmDialogFragment;
import utils.Navigator;
import utils.SoundEffect;
import utils.SoundPlayer;

public class QuizActivityIj71 extends BaseActivity
{
	private Activity activity;

	private Context context;

	private Button nextButton;

	private ImageButton speakerButton;

	private ImageView firstLifeIcon;
	private ImageView secondLifeIcon;
	private ImageView thirdLifeIcon;

	private RecyclerView quizRecyclerView;

	private QuizAdapter answerAdapter = null;

	private List<QuizModel> quizList;

	/**
	 * answers and answerColors are the adapter's backing lists: showQuestion refills them for each
	 * question and onAnswerClick recolours entries by index, so both must match the current
	 * question's answer count.
	 */
	ArrayList<String> answers;
	ArrayList<String> answerColors;
	/**
	 * One ResultModel per answered or skipped question, in the order they were asked; handed to
	 * the score card.
	 */
	private ArrayList<ResultModel> results;

	private TextView questionText;
	private TextView questionTitle;

	/**
	 * Hold the current question's outcome until saveResult copies it into results.
	 */
	private String selectedAnswer;
	private String correctAnswer;
	private String currentQuestion;

	/**
	 * totalQuestions is used only for the title, currentIndex points into quizList, and the three
	 * counts are passed to the score card.
	 */
	private int totalQuestions = 0;
	private int currentIndex = 0;
	private int correctCount = 0;
	private int wrongCount = 0;
	private int skipCount = 0;
	/**
	 * Starts at 3; each wrong answer removes one, and at zero goToNextQuestion stops advancing.
	 */
	private int lives = 3;

	private boolean soundOn;
	/**
	 * answered blocks onAnswerClick after the first tap and decides whether Next saves or offers a
	 * skip; skipped and correctFlag go into the next ResultModel and are reset by saveResult.
	 */
	private boolean answered = false;
	private boolean skipped = false;
	private boolean correctFlag = false;

	private SoundPlayer soundPlayer;

	/**
	 * Used by position: 0 for a correct answer, 2 for a wrong one, 1 when moving to the next
	 * question.
	 */
	private List<SoundEffect> sounds;

	private RewardedAd rewardedAd ;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initMobileAds();
		// Requested early so it may be loaded by the time lives run out; goToNextQuestion offers
		// it only when isLoaded() is true.
		loadRewardedAd();
		initData();
		initViews();
		startQuizAndLoadBanner();
		setListeners();
		initMobileAds();
	}

	/**
	 * Shows the loader before parsing; parseQuestions hides it on success, while on a JSON error
	 * the empty view is shown instead. Sound defaults to on when no preference is stored.
	 */
	private void loadSettings()
	{
		showLoader();

		soundOn = SettingsStore.getInstance(activity).getBoolean("sound", true);

		updateSoundIcon();
		loadQuestionsFromAssets();
	}

	// Reads the bundled question file and hands its text to the parser
	private void loadQuestionsFromAssets()
	{
		// If opening or reading fails, the stack trace is printed and whatever was read, possibly
		// nothing, still goes to parseQuestions, whose JSONException branch then shows the empty
		// view.
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = null;

		try
		{
			reader = new BufferedReader(new InputStreamReader(getAssets().open("json/quiz/question_71.json")));

			String line;
			while ((line = reader.readLine()) != null)
				builder.append(line);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		parseQuestions(builder.toString());
	}

	private void initData()
	{
		activity = this;
		context = getApplicationContext();

		quizList = new ArrayList<>();
		answers = new ArrayList<>();
		answerColors = new ArrayList<>();
		results = new ArrayList<>();

		soundPlayer = new SoundPlayer(activity);
		sounds = soundPlayer.getSounds();
	}

	private void initViews()
	{
		setContentView(R.layout.activity_quiz);

		firstLifeIcon = findViewById(R.id.first_life);
		secondLifeIcon = findViewById(R.id.second_life);
		thirdLifeIcon = findViewById(R.id.third_life);

		speakerButton = findViewById(R.id.btn_speaker);
		nextButton = findViewById(R.id.btn_next);

		questionText = findViewById(R.id.question_text);
		questionTitle = findViewById(R.id.tvQuestionTitle);

		quizRecyclerView = findViewById(R.id.rvQuiz);
		// onAnswerClick and showQuestion call requireNonNull on getLayoutManager, which relies on
		// this being set here.
		quizRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

		// The adapter holds the same list objects that showQuestion clears and refills, so new
		// content appears after notifyDataSetChanged without creating a new adapter.
		answerAdapter = new QuizAdapter(context, activity, answers, answerColors);
		quizRecyclerView.setAdapter(answerAdapter);

		enableBackButton(true);
		setToolbarTitle(getString(R.string.site_menu_quiz));

		initToolbar();
		initLoader();
	}

	private void startQuizAndLoadBanner()
	{
		loadSettings();

		AdManager.getInstance(context).loadBanner(findViewById(R.id.adsView));
	}

	public void setListeners()
	{
		// The answer listener is set on the adapter created in initViews, so this must run after
		// it.
		speakerButton.setOnClickListener(this::onSoundClick);

		nextButton.setOnClickListener(this::onNextClick);

		answerAdapter.setListener(this::onAnswerClick);
	}

	private void onSoundClick(View view)
	{
		soundOn = !soundOn;

		SettingsStore.getInstance(activity).putBoolean("sound", soundOn);

		updateSoundIcon();
	}

	/**
	 * Saving must come before goToNextQuestion, because saveResult reads the fields onAnswerClick
	 * set, and advancing shows the next question.
	 */
	private void onNextClick(View view)
	{
		if (!answered)
		{
			FragmentManager fm = getSupportFragmentManager();
			ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(getString(R.string.skip_text),
					getString(R.string.skip_prompt),
					getString(R.string.yes),
					getString(R.string.no), "skip");
			dialogFragment.show(fm, "dialog_fragment");
		}
		else{
			saveResult();
			goToNextQuestion();
		}
	}

	/**
	 * A correct index of -1 means any chosen answer counts as correct. Otherwise one pass over the
	 * answers colours the tapped one green or red, and when the tap was wrong, also colours the
	 * correct one green and scrolls to it. Example: correct index 2, tap on 0: item 0 turns red,
	 * wrongCount rises and lives drop by one, then item 2 turns green and is scrolled into view.
	 */
	private void onAnswerClick(int position, View view)
	{
		if (!answered)
		{
			if (quizList.get(currentIndex).getCorrectAnswer() != -1)
			{
				for (int i = 0; i < answers.size(); i++)
				{
					if (i == position && i == quizList.get(currentIndex).getCorrectAnswer())
					{
						answerColors.set(i, "rectangle_quiz_green_normal");
						correctCount++;
						correctFlag = true;

						if (soundOn)
							soundPlayer.play(sounds.get(0));
					}
					else if (i == position && i != quizList.get(currentIndex).getCorrectAnswer())
					{
						answerColors.set(i, "rectangle_quiz_red_normal");
						wrongCount++;

						if (soundOn)
							soundPlayer.play(sounds.get(2));

						decreaseLives();
					}
					else if (i == quizList.get(currentIndex).getCorrectAnswer())
					{
						answerColors.set(i, "rectangle_quiz_green_normal");

						Objects.requireNonNull(quizRecyclerView.getLayoutManager()).scrollToPosition(i);
					}
				}
			}
			else
			{
				answerColors.set(position, "rectangle_quiz_green_normal");
				correctCount++;
				correctFlag = true;
			}

			selectedAnswer = quizList.get(currentIndex).getAnswers().get(position);
			// With no fixed correct answer, the choice itself is recorded as the correct answer.
			correctAnswer = quizList.get(currentIndex).getCorrectAnswer() != -1
					? quizList.get(currentIndex).getAnswers().get(quizList.get(currentIndex).getCorrectAnswer())
					: selectedAnswer;

			// Stays set until goToNextQuestion clears it, so later taps on this question are
			// ignored.
			answered = true;
			answerAdapter.notifyDataSetChanged();
		}
	}

	public void initMobileAds()
	{
		// Starts the Yandex Mobile Ads SDK; the completion callback only logs.
		MobileAds.initialize(this, QuizActivityIj71::logSdkInitialized);
	}

	private static void logSdkInitialized()
	{
		Log.d("YandexMobileAds", "SDK initialized");
	}

	/**
	 * Expects a root object with a "questionnaires" array whose items have "question",
	 * "correct_answer" as a string holding an integer, and an "answers" array. Every answer starts
	 * with the white background. A missing key or malformed JSON ends in the JSONException branch.
	 */
	public void parseQuestions(String json)
	{
		try
		{
			JSONObject root = new JSONObject(json);
			JSONArray questionnaires = root.getJSONArray("questionnaires");

			for (int i = 0; i < questionnaires.length(); i++)
			{
				JSONObject questionnaire = questionnaires.getJSONObject(i);
				String question = questionnaire.getString("question");

				int correctAnswer = Integer.parseInt(questionnaire.getString("correct_answer"));

				JSONArray answersArray = questionnaire.getJSONArray("answers");

				ArrayList<String> answerList = new ArrayList<>();
				ArrayList<String> answerBackgrounds = new ArrayList<>();

				for (int r = 0; r < answersArray.length(); r++)
				{
					answerList.add(answersArray.get(r).toString());

					answerBackgrounds.add("rectangle_white_normal");
				}

				quizList.add(new QuizModel(question, answerList, correctAnswer, answerBackgrounds));
				Collections.shuffle(quizList);
			}

			// Fixed once here and shown as the denominator in each question title.
			totalQuestions = quizList.size();

			// This shuffle sets the order questions are asked in; currentIndex walks this order
			// from 0.
			Collections.shuffle(quizList);

			hideLoader();

			showQuestion();
		}
		catch (JSONException e)
		{
			e.printStackTrace();

			showEmptyView();
		}
	}

	/**
	 * Refills the shared lists from the entry at currentIndex and scrolls back to the top, so the
	 * previous question's scroll position does not carry over. The title is 1-based: index 0 of 10
	 * questions reads as question 1 of 10.
	 */
	public void showQuestion()
	{
		answers.clear();
		answerColors.clear();

		Objects.requireNonNull(quizRecyclerView.getLayoutManager()).scrollToPosition(0);

		answers.addAll(quizList.get(currentIndex).getAnswers());
		answerColors.addAll(quizList.get(currentIndex).getAnswerBackgrounds());

		answerAdapter.notifyDataSetChanged();

		questionText.setText(HtmlCompat.fromHtml(quizList.get(currentIndex).getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY));

		// The raw text, not the HTML-rendered one, is what goes into the result.
		currentQuestion = quizList.get(currentIndex).getQuestion();

		questionTitle.setText(getString(R.string.quiz_question_title, currentIndex + 1, totalQuestions));
	}

	private void updateSoundIcon()
	{
		speakerButton.setImageResource(soundOn
				?
				R.drawable.ic_speaker
				:
				R.drawable.ic_speaker_not);
	}

	/**
	 * Resets the flags so the next question starts as neither correct nor skipped; selectedAnswer
	 * and correctAnswer are overwritten by the next answer or skip.
	 */
	public void saveResult()
	{
		results.add(new ResultModel(currentQuestion, selectedAnswer, correctAnswer, correctFlag, skipped));

		correctFlag = false;
		skipped = false;
	}

	/**
	 * Three outcomes: advance when questions remain and lives are left; when questions remain,
	 * lives are zero and the rewarded ad is loaded, offer it in a "reward" dialog; otherwise open
	 * the score card. Example: with 10 questions, at index 4 with 0 lives and no loaded ad, the
	 * quiz ends at the score card.
	 */
	public void goToNextQuestion()
	{
		if (soundOn)
			soundPlayer.play(sounds.get(1));

		answered = false;

		if (currentIndex < quizList.size() - 1 && lives > 0)
		{
			currentIndex++;

			// An interstitial is requested on every advance but shown only when the new index is
			// even, that is, before questions 3, 5, 7 and so on.
			AdManager.getInstance(context).loadInterstitial(activity);

			if (currentIndex % 2 == 0)
				AdManager.getInstance(context).showInterstitial();

			showQuestion();
		}
		else if (currentIndex < quizList.size() - 1 && lives == 0 && rewardedAd.isLoaded())
		{
			// Out of lives: offer a rewarded ad to restore them
			FragmentManager fm = getSupportFragmentManager();
			ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(getString(R.string.reward_dialog_title),
					getString(R.string.reward_dialog_message),
					getString(R.string.yes),
					getString(R.string.no), "reward");
			dialogFragment.show(fm, "dialog_fragment");
		}
		else
			Navigator.getInstance().openScoreCard(activity, ScoreCardActivityIj71.class, correctCount, wrongCount, skipCount, results, true);
	}

	@Override
	public void onBackPressed()
	{
		showExitDialog();
	}

	/**
	 * A "yes" on this "close" dialog goes to MainActivity through onDialogResult.
	 */
	public void showExitDialog()
	{
		FragmentManager fm = getSupportFragmentManager();
		ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(getString(R.string.exit),
				getString(R.string.quiz_close_prompt),
				getString(R.string.yes),
				getString(R.string.no), "close");
		dialogFragment.show(fm, "dialog_fragment");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		switch (menuItem.getItemId())
		{
			case android.R.id.home:
				showExitDialog();

				return true;
			default:
				return super.onOptionsItemSelected(menuItem);
		}
	}

	/**
	 * Dispatches on the tag given to ConfirmDialogFragment.newInstance. Declining a skip or an
	 * exit does nothing, while declining the reward ends the quiz at the score card.
	 */
	@Override
	public void onDialogResult(Boolean result, String tag)
	{
		if (result)
		{
			switch (tag)
			{
				case "skip":
					skipCount++;

					skipped = true;

					// The localized skipped text stands as the chosen answer, and when no answer
					// is fixed the correct answer is empty; the result is then saved and the quiz
					// advances as Next does after an answer.
					selectedAnswer = getResources().getString(R.string.skipped_text);
					correctAnswer = quizList.get(currentIndex).getCorrectAnswer() != -1
							? quizList.get(currentIndex).getAnswers().get(quizList.get(currentIndex).getCorrectAnswer())
							: "";

					saveResult();

					goToNextQuestion();

					break;
				case "close":
					Navigator.getInstance().openActivity(activity, MainActivity.class, true);

					break;
				case "reward":
					// The reward path continues in onRewarded once the ad grants it.
					rewardedAd.show();

					break;
			}
		}
		else if (!result && tag.equals("reward"))
		{
			Navigator.getInstance().openScoreCard(activity, ScoreCardActivityIj71.class, correctCount, wrongCount, skipCount, results, true);
		}
	}

	/**
	 * Only onRewarded acts: it refills the lives and calls goToNextQuestion again, which now
	 * advances because lives are above zero. All other ad events are ignored.
	 */
	private void loadRewardedAd()
	{
		final AdRequest adRequest = new AdRequest.Builder().build();

		rewardedAd = new RewardedAd(this);

		rewardedAd.setAdUnitId("R-M-XXXXXXX-X");

		rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener()
		{
			@Override
			public void onAdLoaded()
			{}

			@Override
			public void onAdFailedToLoad(final AdRequestError error) {}

			@Override
			public void onAdShown()
			{}

			@Override
			public void onAdDismissed()
			{}

			@Override
			public void onLeftApplication() {}

			@Override
			public void onReturnedToApplication() {}

			@Override
			public void onImpression(final ImpressionData impressionData) {}

			@Override
			public void onRewarded(final Reward reward)
			{
				restoreLives();

				goToNextQuestion();
			}

			@Override
			public void onAdClicked() {}
		});

		rewardedAd.loadAd(adRequest);
	}

	/**
	 * Shows one icon per remaining life. Cases 1 and 2 and the default fall through to hide the
	 * third icon after the switch, while case 3 returns after showing all three; the default
	 * covers any other count, such as zero.
	 */
	public void updateLifeIcons()
	{
		switch (lives)
		{
			default:
				firstLifeIcon.setVisibility(View.GONE);
				secondLifeIcon.setVisibility(View.GONE);
				break;
			case 1:
				firstLifeIcon.setVisibility(View.VISIBLE);
				secondLifeIcon.setVisibility(View.GONE);
				break;
			case 2:
				firstLifeIcon.setVisibility(View.VISIBLE);
				secondLifeIcon.setVisibility(View.VISIBLE);
				break;
			case 3:
				firstLifeIcon.setVisibility(View.VISIBLE);
				secondLifeIcon.setVisibility(View.VISIBLE);
				thirdLifeIcon.setVisibility(View.VISIBLE);

				return;
		}

		thirdLifeIcon.setVisibility(View.GONE);
	}

	public void decreaseLives()
	{
		lives--;

		updateLifeIcons();
	}

	/**
	 * Refills to the full three lives; at three already, nothing changes.
	 */
	void restoreLives()
	{
		if (lives < 3)
		{
			lives = 3;

			updateLifeIcons();
		}
	}

	@Override
	public void onResume()
	{
		// Requests an interstitial each time the screen resumes, so one may be ready when
		// goToNextQuestion shows it.
		AdManager.getInstance(context).loadInterstitial(activity);

		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
