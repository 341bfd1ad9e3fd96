/*
 * Shows the Period menu with seven buttons, each opening one quiz screen through Navigator.
 * onCreate stores the activity first, because every listener passes it to Navigator. initViews
 * must run before setupListeners, since the listeners are set on the buttons it finds.
 */
package ru.brivoRio.activityPeriod;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import ru.chop6fri.R;

import base.BaseActivity;

import utils.Navigator;

/**
 * Menu of the Period section: one button per quiz.
 */
public class PeriodActivity extends BaseActivity {
    /**
     * Filled from button1 to button7 of activity_period in the order exam, fzor, koap, med, ogne,
     * ukrf, voh; swapping an id swaps which quiz a button opens.
     */
    Button examButton, fzorButton, koapButton, medButton, ogneButton, ukrfButton, vohButton;
    private Activity activity;

    private void initViews() {
        setContentView(R.layout.activity_period);

        // Title and back arrow are stored before initToolbar, which only applies what was stored.
        enableBackButton(true);
        setToolbarTitle(getString(R.string.about_period));
        initToolbar();

        examButton = findViewById(R.id.button1);
        fzorButton = findViewById(R.id.button2);
        koapButton = findViewById(R.id.button3);
        medButton = findViewById(R.id.button4);
        ogneButton = findViewById(R.id.button5);
        ukrfButton = findViewById(R.id.button6);
        vohButton = findViewById(R.id.button7);
    }

    private void setupListeners() {
        examButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Navigator.getInstance().openActivity(activity, QuizActivityExam.class, true);
            }
        });

        fzorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Navigator.getInstance().openActivity(activity, QuizActivityFzor.class, true);
            }
        });

        koapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Navigator.getInstance().openActivity(activity, QuizActivityKoap.class, true);
            }
        });

        medButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Navigator.getInstance().openActivity(activity, QuizActivityMed.class, true);
            }
        });

        ogneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Navigator.getInstance().openActivity(activity, QuizActivityOgne.class, true);
            }
        });

        ukrfButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Navigator.getInstance().openActivity(activity, QuizActivityUkrf.class, true);
            }
        });

        vohButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Navigator.getInstance().openActivity(activity, QuizActivityVoh.class, true);
            }
        });
    }

    /**
     * Back and the toolbar home button both simply finish this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because inside each anonymous listener this is the listener, not the
        // activity Navigator needs.
        activity = this;
        initViews();
        setupListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
