/*
 * Shows a ticket-selection screen with eight buttons, each opening its own quiz activity class
 * through Navigator. onCreate sets the layout and toolbar, finds the buttons, attaches click
 * listeners, and only then stores the activity reference that those listeners pass to Navigator.
 * Both the system back action and the toolbar home arrow simply finish this screen.
 */
package ru.brivoRio.activityPojar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import ru.chop6fri.R;

import base.BaseActivity;
import utils.Navigator;

/**
 * Выбор билета
 */
public class PojarActivity extends BaseActivity
{
	/**
	 * Button n is found as R.id.buttonN and opens QuizActivityBiletN, for n from 1 to 8.
	 */
	Button ticketButton1, ticketButton2, ticketButton3, ticketButton4, ticketButton5, ticketButton6, ticketButton7, ticketButton8;
	/**
	 * Click listeners read this field only when a click happens, so it just has to be set before
	 * the first click.
	 */
	private Activity activity;
	private Context appContext;

	private void initContext() {
		activity = this;
		appContext = this.getApplicationContext();
	}

	/**
	 * заполнение UI-компонентов
	 * (каждый билет запускается разными классами)
	 */
	private void initViews(){
		// The layout must be set before the findViewById calls below, or they would find no views.
		setContentView(R.layout.activity_pojar);

		// The back arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
		enableBackButton(true);
		setToolbarTitle(getString(R.string.about_ptm));
		initToolbar();

		ticketButton1 = findViewById(R.id.button1);
		ticketButton2 = findViewById(R.id.button2);
		ticketButton3 = findViewById(R.id.button3);
		ticketButton4 = findViewById(R.id.button4);
		ticketButton5 = findViewById(R.id.button5);
		ticketButton6 = findViewById(R.id.button6);
		ticketButton7 = findViewById(R.id.button7);
		ticketButton8 = findViewById(R.id.button8);
	}
	/**
	 * методы при клике на UI-компоненты
	 */
	public void setupListeners() {
		ticketButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Navigator.getInstance().openActivity(activity, QuizActivityBilet1.class, true);
			}
		});

		ticketButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Navigator.getInstance().openActivity(activity, QuizActivityBilet2.class, true);
			}
		});

		ticketButton3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Navigator.getInstance().openActivity(activity, QuizActivityBilet3.class, true);
			}
		});

		ticketButton4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Navigator.getInstance().openActivity(activity, QuizActivityBilet4.class, true);
			}
		});
		ticketButton5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Navigator.getInstance().openActivity(activity, QuizActivityBilet5.class, true);
			}
		});

		ticketButton6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Navigator.getInstance().openActivity(activity, QuizActivityBilet6.class, true);
			}
		});

		ticketButton7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Navigator.getInstance().openActivity(activity, QuizActivityBilet7.class, true);
			}
		});

		ticketButton8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Navigator.getInstance().openActivity(activity, QuizActivityBilet8.class, true);
			}
		});
	}
	@Override
	public void onBackPressed() {
		// Back closes the screen at once, with no confirmation dialog.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before setupListeners, because the listeners attach to the buttons it
		// finds.
		initViews();
		setupListeners();
		// Running initContext last is fine, since listeners use activity only on later clicks.
		initContext();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true after finishing stops the superclass from handling the home item as well.
		if (item.getItemId() == android.R.id.home) {
			finish();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
