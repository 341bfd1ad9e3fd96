/*
 * Menu screen for the TB quizzes: two buttons open QuizActivityTb1 and QuizActivityTb2 through
 * Navigator, and Back or the toolbar home button closes this screen. initState runs after the
 * listeners are attached, but it still sets activity before any click can use it, since clicks
 * arrive only after onCreate returns.
 */
package ru.brivoRio.activutyTb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import ru.chop6fri.R;

import base.BaseActivity;

import utils.Navigator;

public class TbActivity extends BaseActivity {

    Button quizOneButton;
    Button quizTwoButton;

    private Activity activity;
    private Context appContext;

    private void initState() {
        activity = this;
        appContext = this.getApplicationContext();
    }

    private void initViews() {
        setContentView(R.layout.activity_tb);

        enableBackButton(true);
        setToolbarTitle(getString(R.string.about_tb));
        initToolbar();

        quizOneButton = findViewById(R.id.button1);
        quizTwoButton = findViewById(R.id.button2);

    }

    /**
     * Each button opens its quiz screen by class, passing true to Navigator.openActivity.
     */
    public void setListeners() {

        quizOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.getInstance().openActivity(activity, QuizActivityTb1.class, true);
            }
        });

        quizTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.getInstance().openActivity(activity, QuizActivityTb2.class, true);
            }
        });


    }

    /**
     * Back and the toolbar home button both just finish this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        initState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
