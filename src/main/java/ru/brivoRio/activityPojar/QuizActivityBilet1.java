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

import base.BaseActivity;
import app.adapter.QuizAdapter;
import prefs.SettingsStore;
import listeners.OnAnswerClickListener;
import utils.AdManager;
import utils.ConfirmDialogFragment;
import utils.Navigator;
import utils.SoundEffect;
import utils.SoundPlayer;

/**
 * One ticket of the quiz. Questions from json/quiz/question_b1.json are shown in shuffled order,
 * and each question takes one tap. A wrong answer costs one of two lives. When the questions or
 * lives run out, the score card opens with the counters and the collected results.
 */
public class QuizActivityBilet1 extends BaseActivity
{
	private ImageButton speakerButton;
	//первый сердечек ответов
	private ImageView firstLifeView;
	//второй сердечек ответов
	private ImageView secondLifeView;
	//кнопка след вопрос
	private Button nextButton;
	//RecycleView для ответов (стандартный)
	private RecyclerView answersList;
	//адаптер для списка (RecyclerViews) ответов у этого вопроса
	private QuizAdapter answersAdapter = null;
	//список вопросов
	private List<QuizModel> questions;
	// верный ответ на этот вопрос
	private String correctAnswer;
	// вопрос, на который отвечает пользователь
	private String currentQuestion;
	//текст вопроса, на который отвечает пользователь
	private TextView questionTextView;
	//заголовок вопроса, на который отвечает пользователь (напр. Вопрос 1 из 2)
	private TextView questionTitle;
	//список результатов
	private ArrayList<ResultModel> results;
	//выбранный ответ пользователем
	private String selectedAnswer;
	// общее количество вопросов
	private int questionCount = 0;
	// текущий вопрос
	private int currentIndex = 0;
	// количество правильных ответов
	private int correctCount = 0;
	// количество неправильных ответов
	private int wrongCount = 0;
	// количество пропущенных ответов
	private int skippedCount = 0;

	/**
	 * skipped and answeredCorrectly are written into each result by saveResult and reset to false
	 * there.
	 */
	private boolean skipped;
	//количество жизней в этом билете
	private int lives = 2;
	/*
	 флаг, заблокирован ли ответ
	 после ответа на вопрос ответ блокируется, кнопка переключается      на "След вопрос"
	*/
	private boolean answerLocked = false;
	private boolean answeredCorrectly;

	// звуки правильных и неправильных ответов
	private SoundPlayer soundPlayer;
	private List<SoundEffect> soundEffects;
	private boolean soundEnabled;

	// наименования ответов
	ArrayList<String> answerTexts;
	// фоны ответов
	ArrayList<String> answerBackgrounds;

	//реклама от Яндекс
	private RewardedAd rewardedAd;

	private Activity activity;
	private Context appContext;

	/**
	 * Must run before initViews, which passes activity, appContext and the two answer lists to the
	 * adapter. showCurrentQuestion later clears and refills these same list objects.
	 */
	private void initData() {
		activity = this;
		appContext = this.getApplicationContext();

		questions = new ArrayList<>();
		answerTexts = new ArrayList<>();
		answerBackgrounds = new ArrayList<>();
		results = new ArrayList<>();
		soundPlayer = new SoundPlayer(activity);
		soundEffects = soundPlayer.getSounds();
	}

	private void initViews() {
		setContentView(R.layout.activity_quizpoj);
		firstLifeView = findViewById(R.id.first_life);
		secondLifeView = findViewById(R.id.second_life);
		speakerButton = findViewById(R.id.btn_speaker);
		nextButton = findViewById(R.id.btn_next);
		questionTextView = findViewById(R.id.question_text);
		questionTextView.setMovementMethod(new ScrollingMovementMethod());
		questionTitle = findViewById(R.id.tvQuestionTitle);

		answersList = findViewById(R.id.rvQuiz);
		answersList.setLayoutManager(
				new LinearLayoutManager(this,
										LinearLayoutManager.VERTICAL,
										false));
		answersAdapter =
				new QuizAdapter(
						appContext,
						activity,
						answerTexts,
						answerBackgrounds);
		//отображение ответов (Адаптер)
		answersList.setAdapter(answersAdapter);
		enableBackButton(true);
		setToolbarTitle(getString(R.string.about_ptm));
		initToolbar();
		initLoader();
	}

	private void startQuiz(){
		showLoader();
		soundEnabled = SettingsStore.getInstance(activity)
				.getBoolean("sound", true);
		updateSoundIcon();
		//загрузка вопросов из JSON
		loadQuestionsFromAssets();
	}

	private void loadQuestionsFromAssets(){
		// Lines are joined without their line breaks, which the JSON parser does not need. After
		// an IOException whatever was read is still parsed, and text that is not valid JSON ends
		// in showEmptyView.
		StringBuffer output = new StringBuffer();
		InputStream inputStream = null;
		BufferedReader reader = null;
		try {
			// JSON в зависимости от билета
			inputStream = getAssets().open("json/quiz/question_b1.json");
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = reader.readLine()) != null) {
				output.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the reader also closes the asset stream it wraps.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		parseQuestions(output.toString());
	}

	/**
	 * загрузка рекламы с вознаграждением
	 */
	private void loadRewardedAd() {
		AdRequest request = new AdRequest.Builder().build();
		rewardedAd = new RewardedAd(this);
		rewardedAd.setAdUnitId("YOUR_AD_UNIT_ID");
		rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(final AdRequestError adRequestError) {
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

			// After the reward both lives come back and the quiz moves on to the next question.
			@Override
			public void onRewarded(final Reward reward) {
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
		});
		rewardedAd.loadAd(request);
	}
	//заполнение массива вопросов вопросами из json-файла
	public void parseQuestions(String json) {
		try {
			// Expected shape: {"questionnaires":[{"question", "correct_answer",
			// "answers":[...]}]}. A missing key throws JSONException and shows the load error.
			JSONObject jsonObject = new JSONObject(json);
			JSONArray questionnaires = jsonObject.getJSONArray("questionnaires");
			for (int questionNumber = 0; questionNumber < questionnaires.length(); ++questionNumber) {
				JSONObject questionnaire = questionnaires.getJSONObject(questionNumber);

				String question = questionnaire.getString("question");
				String stringCorrectAnswer = questionnaire.getString("correct_answer");

				// correct_answer is a string holding a zero-based index into answers.
				// Integer.parseInt throws NumberFormatException, which the JSONException handler
				// below does not catch.
				int correctIndex = Integer.parseInt(stringCorrectAnswer);

				JSONArray answers = questionnaire.getJSONArray("answers");

				ArrayList<String> questionAnswers = new ArrayList<>();
				ArrayList<String> questionBackgrounds = new ArrayList<>();

				for (int i = 0; i < answers.length(); i++) {
					questionAnswers.add(answers.get(i).toString());
					// Every answer starts white; onAnswerClick replaces entries with green or red.
					questionBackgrounds.add("rectangle_white_normal");
				}
				questions.add(new QuizModel(question, questionAnswers, correctIndex, questionBackgrounds));
				Collections.shuffle(questions);
			}
			//количество вопросов в этом билете
			questionCount = questions.size();
			Collections.shuffle(questions);
			hideLoader();
			//показ вопроса
			showCurrentQuestion();
		} catch (JSONException e) {
			e.printStackTrace();
			showEmptyView();
		}
	}

	/**
	 * обновление иконки звука
	 */
	private void updateSoundIcon() {
		speakerButton.setImageResource(
				soundEnabled ?
				R.drawable.ic_speaker :
				R.drawable.ic_speaker_not);
	}

	private void setupScreen(){
		startQuiz();

		AdManager.getInstance(appContext).loadBanner(findViewById(R.id.adsView));
	}

	/**
	 * инициализация Яндекс-рекламы
	 */
	public void initAds() {
		MobileAds.initialize(this, new InitializationListener() {
			@Override
			public void onInitializationCompleted() {
				Log.d("YandexMobileAds", "SDK initialized");
			}
		});
	}

	//диалог закрытия: нет (false) или да(true)
	public void showExitDialog(){
		FragmentManager fm = getSupportFragmentManager();
		String title = getString(R.string.exit);
		String message = getString(R.string.quiz_close_prompt);
		String positiveButton = getString(R.string.yes);
		String negativeButton = getString(R.string.no);
		ConfirmDialogFragment.newInstance(title, message, positiveButton,
				negativeButton, "close")
				.show(fm, "dialog_fragment");
	}

	// в зависмости от количества жизней показывает 0-2 сердечка
	public void updateLivesView(){
		// Any count other than 1 or 2, including 0 and below, hides both hearts.
		switch(lives){
			case 1:
				firstLifeView.setVisibility(View.VISIBLE);
				secondLifeView.setVisibility(View.GONE);
				break;
			case 2:
				firstLifeView.setVisibility(View.VISIBLE);
				secondLifeView.setVisibility(View.VISIBLE);
				break;
			default:
				firstLifeView.setVisibility(View.GONE);
				secondLifeView.setVisibility(View.GONE);
				break;
		}
	}

	//метод перехода следующего вопроса (после ответа, пропуска или награды)
	public void goToNextQuestion() {
		// Entry 1 plays on every move on, entry 0 on a right answer and entry 2 on a wrong one, so
		// getSounds must return at least three sounds.
		if (soundEnabled)
			soundPlayer
					.play(soundEffects.get(1));
		//разблокировка кнопки "След вопрос" (тк после ответа кнопка вопроса блокируется)
		answerLocked = false;
		// This branch runs when another question exists and lives remain. An interstitial is
		// requested at every step but shown only when the new index is even. For example, indexes
		// 2, 4 and 6 show it before the 3rd, 5th and 7th questions.
		if (currentIndex < questions.size() - 1 && lives > 0) {
			++currentIndex;
			AdManager.getInstance(appContext).loadInterstitial(activity);
			//каждые 2 вопроса - реклама
			if (currentIndex % 2 == 0)
				AdManager.getInstance(appContext).showInterstitial();
			//показ вопроса
			showCurrentQuestion();
		//если 0 жизней, но оставшиеся вопросы есть
		} else if (currentIndex < questions.size() - 1 && lives == 0 && rewardedAd.isLoaded()) {
			FragmentManager fm = getSupportFragmentManager();
			String title = getString(R.string.reward_dialog_title);
			String message = getString(R.string.reward_dialog_message);
			String positiveButton = getString(R.string.yes);
			String negativeButton = getString(R.string.no);
			ConfirmDialogFragment.newInstance(title, message, positiveButton,
					negativeButton, "reward")
					.show(fm, "dialog_fragment");
		} else {
			AdManager.getInstance(appContext).showInterstitial();
			Navigator.getInstance().openScoreCard(activity, ScoreCardActivityPojar.class,
					correctCount, wrongCount, skippedCount, results, true);
		}
	}

	/**
	 * текущий показываемый вопрос
	 */
	public void showCurrentQuestion(){
		// сброс списков ответов
		answerTexts.clear();
		// сброс списков цветов ответов
		answerBackgrounds.clear();

		answersList.getLayoutManager().scrollToPosition(0);

		// The adapter gets the new question's answers by clearing and refilling the shared lists
		// and then calling notifyDataSetChanged.
		answerTexts.addAll(questions.get(currentIndex).getAnswers());
		answerBackgrounds.addAll(questions.get(currentIndex).getAnswerBackgrounds());
		answersAdapter.notifyDataSetChanged();
		questionTextView.setText(HtmlCompat.fromHtml(
				questions.get(currentIndex).getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY));
		// вопрос на который нужно ответить
		currentQuestion = questions.get(currentIndex).getQuestion();
		//вопрос из {x} из {y}
		questionTitle.setText(getResources().getString(
				R.string.quiz_question_title, currentIndex + 1, questionCount));
	}

	/**
	 * сохранить результат
	 */
	public void saveResult(){
		// Clearing the flags after each save means the next question is recorded as neither
		// correct nor skipped unless they are set again. selectedAnswer and correctAnswer are not
		// cleared, only overwritten before the next save.
		results.add(new ResultModel(currentQuestion, selectedAnswer,
				correctAnswer, answeredCorrectly, skipped));
		answeredCorrectly = false;
		skipped = false;
	}

	@Override
	public void onDialogResult(Boolean result, String tag) {
		if (result) {
			// Only a positive answer to "close" leaves the ticket. Declining any dialog other than
			// "reward" does nothing.
			if (tag.equals("close")) {
				Navigator.getInstance().openActivity(activity,
						PojarActivity.class, true);
			} else if (tag.equals("skip")) {
				// A skip costs no life and is counted only in skippedCount; the skipped text is
				// saved as the user's answer.
				skippedCount++;
				//если пропустит вопрос - пометка "пропущено" для сохранения в результатах
				skipped = true;
				selectedAnswer = getResources().getString(R.string.skipped_text);
				correctAnswer = questions.get(currentIndex).getCorrectAnswer() != -1
						? questions.get(currentIndex).getAnswers().get(questions.get(currentIndex).getCorrectAnswer())
						: "";

				saveResult();
				goToNextQuestion();
			} else if (tag.equals("reward")) {
				rewardedAd.show();
			}
		} else if (!result) {
			// Declining the reward ends the ticket with the score card.
			if (tag.equals("reward")) {

				Navigator.getInstance().openScoreCard(activity, ScoreCardActivityPojar.class,
						correctCount, wrongCount, skippedCount, results, true);
			}
		}
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters. initData sets the fields and lists that initViews hands to the adapter.
		// setupScreen loads and shows the first question, which needs the views. setupListeners
		// needs the adapter built in initViews.
		super.onCreate(savedInstanceState);

		initAds();

		loadRewardedAd();

		initData();

		initViews();

		setupScreen();
		// слушатель ответов
		setupListeners();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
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
		AdManager.getInstance(appContext).loadInterstitial(activity);
		super.onResume();
	}

	/**
	 * обработка потери сердечка
	 */
	public void loseLife() {
		// No lower bound is applied here; updateLivesView hides both hearts at 0 or below.
		lives--;
		updateLivesView();
	}

	//обработка обновления сердечек
	void restoreLives() {
		// Restores the full two lives; a count already at 2 or above is left as is.
		if (lives < 2) {
			lives = 2;
			updateLivesView();
		}
	}

	/**
	 *  listener ответов в билете
	 */
	public void setupListeners()
	{
		speakerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundEnabled = !soundEnabled;
				SettingsStore.getInstance(activity).putBoolean(
						"sound", soundEnabled);
				updateSoundIcon();
			}
		});

		// The same button offers a skip, behind a confirm dialog, before an answer and moves on
		// after one.
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				//если ответ на вопрос еще не был дан
				if (!answerLocked) {
					FragmentManager fm = getSupportFragmentManager();
					// все из strings
					String title = getString(R.string.skip_text);
					String message = getString(R.string.skip_prompt);
					String positiveButton = getString(R.string.yes);
					String negativeButton = getString(R.string.no);
					//диалоговое окно для пропуска вопроса
					ConfirmDialogFragment.newInstance(title, message, positiveButton,
							negativeButton, "skip")
							.show(fm, "dialog_fragment");
				} else {
					//если уже был дан ответ на вопрос (кнопка переключилась на "след вопрос"
					saveResult();
					goToNextQuestion();
				}
			}
		});

		//тап во время ответа на вопрос
		answersAdapter.setOnAnswerClickListener(new OnAnswerClickListener(){
			@Override
			public void onAnswerClick(int position, View view) {
				// answerLocked allows one answer per question until goToNextQuestion unlocks it.
				if (!answerLocked) {
					//если у вопроса задан правильный ответ
					if (questions.get(currentIndex).getCorrectAnswer() != -1) {
						// Example: correct index 2, tap on 0. Entry 0 turns red and entry 2 green,
						// wrongCount goes up, and lives drop from 2 to 1. Tapping 2 only turns it
						// green and counts it correct.
						for (int i = 0; i < answerTexts.size(); i++) {
							//если ответ совпал с правильным
							if (i == position && i == questions.get(currentIndex).getCorrectAnswer()) {
								//покраска кнопки в зеленый и плюсик для коэф
								answerBackgrounds.set(i, "rectangle_quiz_green_normal");
								correctCount++;
								answeredCorrectly = true;

								if (soundEnabled)
									soundPlayer
											.play(soundEffects.get(0));
								//если ошибся
							} else if (i == position && i != questions.get(currentIndex).getCorrectAnswer()) {
								//покраска кнопки в красный и жизней уменьшаем
								answerBackgrounds.set(i, "rectangle_quiz_red_normal");
								wrongCount++;

								if (soundEnabled)
									soundPlayer
											.play(soundEffects.get(2));

								loseLife();
								//подсветка верного ответа и прокрутка к нему
							} else if (i == questions.get(currentIndex).getCorrectAnswer()) {

								answerBackgrounds.set(i, "rectangle_quiz_green_normal");

								answersList.getLayoutManager().scrollToPosition(i);
							}
						}
					}else{
						// With correct_answer -1 any tapped answer is marked green and counted as
						// correct.
						answerBackgrounds.set(position, "rectangle_quiz_green_normal");
						correctCount++;
						answeredCorrectly = true;
					}
					//сохранение для scorecard результаты ответов
					selectedAnswer = questions.get(currentIndex).getAnswers().get(position);
					correctAnswer = questions.get(currentIndex).getCorrectAnswer() != -1
							? questions.get(currentIndex).getAnswers().get(questions.get(currentIndex).getCorrectAnswer())
							: selectedAnswer;
					//заблокировка нажатия на остальные варианты ответа
					answerLocked = true;
					answersAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
