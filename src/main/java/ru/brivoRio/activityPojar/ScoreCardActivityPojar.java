/*
 * Shows the end-of-quiz summary. The counts of correct, wrong and skipped answers arrive as Intent
 * extras, together with a parcelable list of ResultModel entries. They are shown as plain numbers,
 * a greeting chosen from the share of correct answers, a pie chart, and a per-question list
 * through ResultsAdapter. initVariables has to run first, because initFunctionality and
 * initPieChart read the fields it fills. Back, toolbar home and play again all go to
 * PojarActivity.
 */
package ru.brivoRio.activityPojar;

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
 * Quiz records
 */
public class ScoreCardActivityPojar extends BaseActivity implements OnChartValueSelectedListener {

    private Activity activity;
    private Context context;

    private Button playAgainButton, shareButton;
    private TextView scoreText, wrongText, skipText, greetingText;
    /**
     * Read from the extras "score", "wrong_ans" and "skip", each defaulting to 0 when absent;
     * results comes from the "item" extra.
     */
    private int score;
    private int wrongAnswers;
    private int skipped;
    private ArrayList<ResultModel> results;
    private RecyclerView recyclerView;
    private ResultsAdapter adapter = null;

    private PieChart pieChart;

    private void initVariables() {
        activity = this;
        context = getApplicationContext();

        Intent intent = getIntent();
        // Without an Intent the counts keep their default values.
        if (intent != null) {
            score = intent.getIntExtra("score", 0);
            wrongAnswers = intent.getIntExtra("wrong_ans", 0);
            skipped = intent.getIntExtra("skip", 0);
            results = intent.getParcelableArrayListExtra("item");
        }

    }

    private void initView() {
        setContentView(R.layout.activity_score_card);

        recyclerView = findViewById(R.id.rvContent);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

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

    public void initFunctionality() {
        scoreText.setText(String.valueOf(score));
        wrongText.setText(String.valueOf(wrongAnswers));
        skipText.setText(String.valueOf(skipped));

        // The share of correct answers is scaled to 0–10 and rounded to pick the greeting. For
        // example, 7 correct, 2 wrong and 1 skipped gives 7 (greeting_text2), 9 of 10 gives 9
        // (greeting_text3), and 4 of 10 gives 4 (greeting_text1). A ratio of 0.45 gives 4.5, which
        // Math.round lifts to 5.
        int total = score + wrongAnswers + skipped;
        float value = ((float) score / total) * 10;
        int rounded = Math.round(value);

        switch (rounded) {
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
                break;
        }

        initPieChart();

        adapter = new ResultsAdapter(context, activity, results);
        recyclerView.setAdapter(adapter);

    }

    /**
     * share to friends
     */
    public void initListeners() {
        // Shares a plain-text message made from sharing_text formatted with the score, followed by
        // the store listing link built from this app's package name; the chooser lets the user
        // pick the target app.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareAppIntent = new Intent();
                shareAppIntent.setAction(Intent.ACTION_SEND);
                shareAppIntent.putExtra(
                        Intent.EXTRA_TEXT, getString(R.string.sharing_text, score)
                                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName()
                );
                shareAppIntent.setType("text/plain");
                startActivity(
                        Intent.createChooser(
                                shareAppIntent, getResources().getText(R.string.send_to)
                        )
                );
            }
        });

        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play again goes back to PojarActivity rather than restarting the quiz screen
                // directly.
                Navigator.getInstance().openActivity(activity, PojarActivity.class,
                        true);
            }
        });
    }

    /**
     * Draws the three counts as a ring chart with values shown as percentages of their sum, e.g.
     * 6, 3 and 1 become 60%, 30% and 10%. The 65 hole and transparent-circle radii give the ring,
     * and both axes animate over 1400 ms.
     */
    public void initPieChart() {
        pieChart = findViewById(R.id.piechart);
        pieChart.setUsePercentValues(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setTransparentCircleRadius(65f);
        pieChart.setHoleRadius(65f);
        pieChart.setDescription(getString(R.string.score_card));
        pieChart.animateXY(1400, 1400);

        ArrayList<Entry> entries = new ArrayList<>();

        // Each Entry's second argument is its slot index; slots 0, 1 and 2 pair with the labels
        // added below in the same order.
        entries.add(new Entry(score, 0));
        entries.add(new Entry(wrongAnswers, 1));
        entries.add(new Entry(skipped, 2));

        PieDataSet dataset = new PieDataSet(entries, "");
        dataset.setColors(ColorTemplate.COLORFUL_COLORS);

        ArrayList<String> labels = new ArrayList<>();

        labels.add(getString(R.string.score));
        labels.add(getString(R.string.wrong));
        labels.add(getString(R.string.skipped));

        PieData data = new PieData(labels, dataset);
        // PercentFormatter adds the percent sign to the values that setUsePercentValues already
        // converted.
        data.setValueFormatter(new PercentFormatter());
        pieChart.setData(data);
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
    }

    @Override
    public void onNothingSelected() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariables();
        initView();
        initFunctionality();
        initListeners();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the score card for PojarActivity instead of returning to the finished quiz.
        Navigator.getInstance().openActivity(activity, PojarActivity.class,
                true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Navigator.getInstance().openActivity(activity, PojarActivity.class,
                    true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
