/*
 * Shows the end-of-quiz summary. It reads the counts and the ResultModel list from the launching
 * Intent, then shows the three numbers, a greeting chosen from the share of correct answers, a
 * percentage pie chart and a per-question list built by ResultsAdapter. onCreate calls readIntent,
 * initViews, showResults and setListeners in that order, since each step uses fields set by the
 * one before. Back, Up and Play again all open PeriodActivity.
 */
package ru.brivoRio.activityPeriod;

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

import utils.Navigator;

public class ScoreCardActivity extends BaseActivity
        implements OnChartValueSelectedListener {

    private Activity activity;
    private Context appContext;

    private RecyclerView resultsRecycler;
    private PieChart pieChart;

    private TextView scoreTextView, wrongTextView, skipTextView, greetingTextView;
    private Button shareButton, playAgainButton;

    /**
     * These stay 0 when the Intent lacks the matching extras.
     */
    private int score, wrongAnswers, skippedAnswers;
    private ArrayList<ResultModel> results;
    private ResultsAdapter resultsAdapter = null;

    /**
     * Also sets activity, which initViews uses for the layout manager, so this must run first.
     */
    private void readIntent() {
        activity = this;
        appContext = getApplicationContext();

        Intent intent = getIntent();
        if(intent != null) {
            // Reads the extra keys "score", "wrong_ans", "skip" and "item".
            score = intent.getIntExtra("score", 0);
            wrongAnswers = intent.getIntExtra("wrong_ans", 0);
            skippedAnswers = intent.getIntExtra("skip", 0);
            results = intent.getParcelableArrayListExtra("item");
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_score_card);
        resultsRecycler = findViewById(R.id.rvContent);
        resultsRecycler.setLayoutManager(
                new LinearLayoutManager(activity,
                        RecyclerView.VERTICAL, false)
        );
        shareButton = findViewById(R.id.btn_share);
        playAgainButton = findViewById(R.id.btn_play_again);

        scoreTextView = findViewById(R.id.txt_score);
        wrongTextView = findViewById(R.id.txt_wrong);
        skipTextView = findViewById(R.id.txt_skip);

        greetingTextView = findViewById(R.id.greeting_text);
        enableBackButton(true);
        setToolbarTitle(getResources().getString(R.string.score_card));
        initToolbar();
    }

    private void onShareClick(View view) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The shared text is the formatted score string followed by a store link built from this
        // app's package name.
        String sharingText = getString(
                R.string.sharing_text, score) +
                " https://play.google.com/store/apps/details?id=" +
                activity.getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
        shareIntent.setType("text/plain");
        // A chooser lets the user pick the receiving app for the plain-text share.
        startActivity(Intent.createChooser(shareIntent,
                getResources().getText(R.string.send_to)));
    }

    private void onPlayAgainClick(View view) {

        Navigator.getInstance().openActivity(activity, PeriodActivity.class, true);

    }

    // - Chart selection callbacks

    @Override
    public void onNothingSelected() {

    }


    // - Activity lifecycle

    @Override
    public void onBackPressed() {

        // Back goes to PeriodActivity instead of the quiz screen that opened this one.
        Navigator.getInstance().openActivity(activity, PeriodActivity.class, true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent comes first so that showResults has the counts and setupChart has the data.
        readIntent();
        initViews();
        showResults();
        setListeners();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The toolbar Up button behaves like Back.
                Navigator.getInstance().openActivity(activity, PeriodActivity.class, true);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // - Operational logic

    public void showResults() {
        // display scores
        scoreTextView.setText(String.valueOf(score));
        wrongTextView.setText(String.valueOf(wrongAnswers));
        skipTextView.setText(String.valueOf(skippedAnswers));
        // set greeting message based on overall score
        int overallScore = Math.round(
                (float) score / (score + wrongAnswers + skippedAnswers) * 10);
        // Scores 0–4 get greeting 1, 5–7 get greeting 2 and 8–10 get greeting 3.
        switch (overallScore) {
            case 5:
            case 6:
            case 7:
                greetingTextView.setText(
                        HtmlCompat.fromHtml(getResources()
                                .getString(R.string.greeting_text2),
                                HtmlCompat.FROM_HTML_MODE_LEGACY)
                );
                break;
            case 8:
            case 9:
            case 10:
                greetingTextView.setText(
                        HtmlCompat.fromHtml(getResources()
                                .getString(R.string.greeting_text3),
                                HtmlCompat.FROM_HTML_MODE_LEGACY)
                );
                break;
            default:
                greetingTextView.setText(
                        HtmlCompat.fromHtml(getResources()
                                .getString(R.string.greeting_text1),
                                HtmlCompat.FROM_HTML_MODE_LEGACY)
                );
                break;
        }
        // init pie chart
        setupChart();
        // The adapter gets the list exactly as it came from the Intent.
        resultsAdapter = new ResultsAdapter(appContext, activity, results);
        resultsRecycler.setAdapter(resultsAdapter);
    }

    public void setListeners() {
        shareButton.setOnClickListener(v -> onShareClick(v));
        playAgainButton.setOnClickListener(v ->onPlayAgainClick(v));
    }

    //---------pie_chart_start----------------------------------------------------
    public void setupChart() {
        pieChart = findViewById(R.id.piechart);

        // With percentages on, each slice shows its share of score + wrong + skipped, formatted by
        // the PercentFormatter set below.
        pieChart.setUsePercentValues(true);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setTransparentCircleRadius(65f);
        pieChart.setHoleRadius(65f);
        pieChart.setDescription(getString(R.string.score_card));

        pieChart.animateXY(1400, 1400);
        ArrayList<Entry> entries = new ArrayList<>();
        // Each Entry takes a value and an x-index; indexes 0–2 line up with the three labels added
        // below, in the same order.
        entries.add(new Entry(score, 0));
        entries.add(new Entry(wrongAnswers, 1));
        entries.add(new Entry(skippedAnswers, 2));
        PieDataSet dataSet = new PieDataSet(entries, "");
      dataSet.setColors(ColorTemplate.COLORFUL_COLORS);

        // add labels to the chart
        ArrayList<String> chartLabels = new ArrayList<>();
        chartLabels.add(getString(R.string.score));
        chartLabels.add(getString(R.string.wrong));
        chartLabels.add(getString(R.string.skipped));

        // create chart data
        PieData data = new PieData(chartLabels, dataSet);
        data.setValueFormatter(new PercentFormatter());
        pieChart.setData(data);
    }

    //MPAndroidChart API implementation
    @Override
    public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
    }

    //---------pie_chart_end----------------------------------------------------

}
