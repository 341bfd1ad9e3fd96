/*
 * Shows the end-of-quiz summary from the extras it was started with: the correct, wrong and
 * skipped counts, a greeting picked from the correct share, a pie chart of the three counts and a
 * list of per-question results. onCreate runs the steps in a fixed order: read the extras, set up
 * the views, fill them, then attach the listeners. Sharing sends the score as text with a store
 * link, and Play Again, Back and the toolbar home button all return to TbActivity.
 */
package ru.brivoRio.activutyTb;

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

/**
 * Activity showing final results: score, wrong answers, skipped and detailed list.
 */

public class ScoreCardActivityTb extends BaseActivity implements OnChartValueSelectedListener {

    //Views
    private TextView scoreText;
    private TextView wrongText;
    private TextView skipText;
    private TextView greetingText;
    private RecyclerView resultsList;
    private Button shareButton;
    private Button playAgainButton;

    //Chart
    private PieChart pieChart;

    private ResultsAdapter adapter = null;

    private int score;
    private int wrongAnswers;
    private int skippedAnswers;
    /**
     * Per-question results in play order, given to the results adapter.
     */
    private ArrayList<ResultModel> results;

    private Activity activity;
    private Context appContext;

    /**
     * Reads the counts under "score", "wrong_ans" and "skip", which fall back to 0 when absent,
     * and the result list under "item".
     */
    private void readIntentExtras() {

        activity = this;
        appContext = this.getApplicationContext();

        Intent intent = getIntent();
        if (intent != null) {
            score = intent.getIntExtra("score", 0);
            wrongAnswers = intent.getIntExtra("wrong_ans", 0);
            skippedAnswers = intent.getIntExtra("skip", 0);
            results = intent.getParcelableArrayListExtra("item");
        }
    }

    /**
     * Views are found here, so this must run before showResults fills them.
     */
    private void initViews() {
        setContentView(R.layout.activity_score_card);

        resultsList = findViewById(R.id.rvContent);
        resultsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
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

    public void showResults() {

        scoreText.setText(String.valueOf(score));
        wrongText.setText(String.valueOf(wrongAnswers));
        skipText.setText(String.valueOf(skippedAnswers));

        // Scales the correct share to 0–10; for example, 7 right of 10 gives 7 and greeting 2, and
        // 3 of 4 gives 7.5, which rounds to 8 and greeting 3.
        int finalResult = Math.round((float) score / (score + wrongAnswers + skippedAnswers) * 10);

        switch (finalResult) {
            // Scores below 5 fall here; with all counts zero the float division gives NaN,
            // Math.round turns it into 0, and the first greeting shows.
            default:
                greetingText.setText(HtmlCompat.fromHtml(getResources().getString(R.string.greeting_text1), HtmlCompat.FROM_HTML_MODE_LEGACY));
                break;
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
        }

        setupPieChart();
        // The adapter is built only after the counts are shown, over the list taken from the
        // intent.
        adapter = new ResultsAdapter(appContext, activity, results);
        resultsList.setAdapter(adapter);

    }

    public void setListeners() {

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The share text holds the formatted score followed by a store link built from
                // this app's package name.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_text, score)
                        + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getText(R.string.send_to)));
            }
        });

        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.getInstance().openActivity(activity, TbActivity.class, true);
            }
        });
    }

    /*-- Pie chart --*/
    public void setupPieChart() {

        pieChart = findViewById(R.id.piechart);

        // Slices are drawn as percentages of the three counts combined.
        pieChart.setUsePercentValues(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setTransparentCircleRadius(65f);
        pieChart.setHoleRadius(65f);
        pieChart.setDescription(getString(R.string.score_card));

        pieChart.animateXY(1400, 1400);

        ArrayList<Entry> entries = new ArrayList<>();
        // Entry x-indexes 0, 1 and 2 line up with the three labels added below, in the same order.
        entries.add(new Entry(score, 0));
        entries.add(new Entry(wrongAnswers, 1));
        entries.add(new Entry(skippedAnswers, 2));

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);

        ArrayList<String> labels = new ArrayList<>();
        labels.add(getString(R.string.score));
        labels.add(getString(R.string.wrong));
        labels.add(getString(R.string.skipped));

        PieData data = new PieData(labels, dataSet);
        data.setValueFormatter(new PercentFormatter());
        pieChart.setData(data);
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight highlight) {
    }

    /**
     * Back skips the quiz screen and opens TbActivity.
     */
    @Override
    public void onBackPressed() {
        Navigator.getInstance().openActivity(activity, TbActivity.class, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        readIntentExtras();
        initViews();
        showResults();
        setListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            Navigator.getInstance().openActivity(activity, TbActivity.class, true);
            return true;

        }

        return super.onOptionsItemSelected(item);
    }


}
