/*
 * Shows the end-of-quiz summary from the counts and result list passed in the starting Intent: the
 * three numbers, a greeting chosen by the share of correct answers, a pie chart of correct, wrong
 * and skipped, and the per-question results through ResultsAdapter. readIntentExtras must run
 * before showResults, and initViews before both showResults and setListeners, since they use the
 * fields and views those steps set. Back and the toolbar home button go to MainActivity, Play
 * again reopens QuizActivityIj71, and Share sends a text with the score through the system
 * chooser.
 */
package ru.brivoRio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

import ru.brivoRio.models.quiz.ResultModel;
import ru.chop6fri.R;

import app.adapter.ResultsAdapter;

import base.BaseActivity;

import utils.AdManager;
import utils.Navigator;

public class ScoreCardActivityIj71 extends BaseActivity implements OnChartValueSelectedListener
{
	private Activity activity;

	private Context context;

	/**
	 * Filled from the extras "score", "wrong_ans" and "skip", each 0 when absent.
	 */
	private int score;
	private int wrongCount;
	private int skipCount;

	private RecyclerView resultsRecyclerView;

	private ResultsAdapter resultsAdapter = null;

	/**
	 * Read from the "item" extra; stays null if there is no Intent or no such extra.
	 */
	private ArrayList<ResultModel> results;

	private TextView scoreText;
	private TextView wrongText;
	private TextView skipText;

	private TextView greetingText;

	private PieChart pieChart;

	private Button shareButton;
	private Button playAgainButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		readIntentExtras();
		initViews();
		showResults();
		setListeners();
	}

	@Override
	public void onBackPressed()
	{
		Navigator.getInstance().openActivity(activity, MainActivity.class, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		switch (menuItem.getItemId())
		{
			case android.R.id.home:
				Navigator.getInstance().openActivity(activity, MainActivity.class, true);

				return true;
			default:
				return super.onOptionsItemSelected(menuItem);
		}
	}

	/**
	 * Chart selection callbacks required by OnChartValueSelectedListener; both do nothing.
	 */
	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight highlight)
	{}

	@Override
	public void onNothingSelected()
	{}

	private void readIntentExtras()
	{
		activity = this;

		context = getApplicationContext();

		Intent intent = getIntent();

		// Without an Intent, the counts stay 0 and results stays null.
		if (intent != null)
		{
			score = intent.getIntExtra("score", 0);
			wrongCount = intent.getIntExtra("wrong_ans", 0);
			skipCount = intent.getIntExtra("skip", 0);

			results = intent.getParcelableArrayListExtra("item");
		}
	}

	private void initViews()
	{
		setContentView(R.layout.activity_score_card);

		resultsRecyclerView = findViewById(R.id.rvContent);

		resultsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

		shareButton = findViewById(R.id.btn_share);
		playAgainButton = findViewById(R.id.btn_play_again);
		scoreText = findViewById(R.id.txt_score);
		wrongText = findViewById(R.id.txt_wrong);
		skipText = findViewById(R.id.txt_skip);

		greetingText = findViewById(R.id.greeting_text);

		enableBackButton(true);
		setToolbarTitle(getResources().getString(R.string.score_card));

		initToolbar();
	}

	public void showResults()
	{
		scoreText.setText(String.valueOf(score));
		wrongText.setText(String.valueOf(wrongCount));
		skipText.setText(String.valueOf(skipCount));

		// Share of correct answers on a 0..10 scale picks the greeting
		int scoreOutOfTen = Math.round((float) score / (score + wrongCount + skipCount) * 10);

		// Example: 7 correct, 2 wrong and 1 skipped gives 7/10*10 = 7 and the second greeting; 4
		// of 5 correct gives 8 and the third; any result that rounds below 5 gets the first. With
		// all counts 0 the float division gives NaN, which Math.round turns into 0, so the first
		// greeting is shown.
		switch (scoreOutOfTen)
		{
			case 5:
			case 6:
			case 7:
				greetingText.setText(HtmlCompat.fromHtml(getResources().getString(R.string.greeting_text2), HtmlCompat.FROM_HTML_MODE_LEGACY));
				break;
			case 8:
			case 9:
			case 10:
				greetingText.setText(HtmlCompat.fromHtml(getResources().getString(R.string.greeting_text3), HtmlCompat.FROM_HTML_MODE_LEGACY));
				break;
			default:
				greetingText.setText(HtmlCompat.fromHtml(getResources().getString(R.string.greeting_text1), HtmlCompat.FROM_HTML_MODE_LEGACY));
		}

		setupPieChart();

		resultsAdapter = new ResultsAdapter(context, activity, results);
		resultsRecyclerView.setAdapter(resultsAdapter);

		// An interstitial is shown on arrival, and a banner is loaded into the adsView layout.
		AdManager.getInstance(context).showInterstitial();
		AdManager.getInstance(context).loadBanner(findViewById(R.id.adsView));
	}

	public void setListeners()
	{
		shareButton.setOnClickListener(this::onShareClick);
		playAgainButton.setOnClickListener(this::onPlayAgainClick);
	}

	private void onShareClick(View view)
	{
		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_SEND);
		// The text is the localized sharing string filled with the score, followed by a store link
		// built from this app's package name.
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_text, score) + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
		intent.setType("text/plain");

		startActivity(Intent.createChooser(intent, getResources().getText(R.string.send_to)));
	}

	private void onPlayAgainClick(View view)
	{
		Navigator.getInstance().openActivity(activity, QuizActivityIj71.class, true);
	}

	/**
	 * Entries use x-indices: 0, 1 and 2 pair the correct, wrong and skipped counts with the labels
	 * in xValues, so both lists must keep the same order. With percent values on, counts of 6, 3
	 * and 1 are drawn as 60%, 30% and 10%.
	 */
	public void setupPieChart()
	{
		pieChart = findViewById(R.id.piechart);

		pieChart.setUsePercentValues(true);
		pieChart.setDrawHoleEnabled(true);
		pieChart.setTransparentCircleRadius(65f);
		pieChart.setHoleRadius(65f);
		pieChart.setDescription(getString(R.string.score_card));
		pieChart.animateXY(1400, 1400);

		ArrayList<Entry> values = new ArrayList<>();

		values.add(new Entry(score, 0));
		values.add(new Entry(wrongCount, 1));
		values.add(new Entry(skipCount, 2));

		PieDataSet pieDataSet = new PieDataSet(values, "");
		pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);

		ArrayList<String> xValues = new ArrayList<>();

		xValues.add(getString(R.string.score));
		xValues.add(getString(R.string.wrong));
		xValues.add(getString(R.string.skipped));

		PieData data = new PieData(xValues, pieDataSet);
		data.setValueFormatter(new PercentFormatter());

		pieChart.setData(data);
	}
}
