/*
 * Fetches the car list from the server on a background task, then shows either a no-result summary
 * of the current rental request or a car list with a horizontal bar of category filter buttons.
 * LoadCarDataTask swaps in a loading layout, fills RentData.CARS and the categories off the main
 * thread, and on success arms a timer that flags the rental as expired after a resource-defined
 * number of minutes, then calls initializeUi. Category buttons carry int tags that
 * selectCarCategory and onClick read back to highlight one button and rebuild
 * RentitApplication.FILTERED_CARS. The connection and retry callbacks start a fresh load.
 */
package com.normezo.rentit.screens;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.normezo.rentit.R;
import com.normezo.rentit.adapter.CarListAdapter;
import com.normezo.rentit.app.Constants;
import com.normezo.rentit.app.RentData;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.settings.Settings;
import com.normezo.rentit.utils.DataManager;
import com.normezo.rentit.utils.ServerDialer;
import com.normezo.rentit.utils.calendar.CalendarManager;
import com.normezo.rentit.widgets.NetworkActivity;

import java.util.Calendar;
import java.util.Set;

public class SelectCarActivity extends NetworkActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private HorizontalScrollView horizontalScrollViewCategories;
	private ImageButton imageButtonScrollLeft;
	private ImageButton imageButtonScrollRight;
	private LinearLayout linearLayoutCategories;
	ListView listViewCars;
	CarListAdapter listAdapter;
	/**
	 * Expiry timer and its task: armed in onPostExecute after a successful load, removed in
	 * onPreExecute and onDestroy, so each reload restarts the countdown.
	 */
	Handler rentalExpiredHandler;
	Runnable rentalExpiredRunnable;
	/**
	 * Latest load task, kept so onDestroy can cancel it; each load needs a new instance because an
	 * AsyncTask can execute only once.
	 */
	private LoadCarDataTask loadCarDataTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(getResources().getString(R.string.title_activity_select_car));
		rentalExpiredHandler = new Handler();
		rentalExpiredRunnable = new Runnable() {
			@Override
			public void run() {
				// In the foreground the expiry is reported at once; while paused only the expired
				// flag is set.
				if (!RentitApplication.isInPause()) {
					RentitApplication.notifyRentalExpired();
				} else {
					RentitApplication.setRentalExpired(true);
				}
			}
		};
		// Offline, the connection view is shown instead and no load starts until
		// onConnectionCameBack or onRetryingServerConnection is called.
		if (isConnectedToInternet()) {
			loadCarDataTask = new LoadCarDataTask();
			loadCarDataTask.execute();
		} else {
			showConnectionView();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.settings:
			startActivity(new Intent(this, Settings.class));
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onResume() {
		RentitApplication.setCurrentActivity(this);

		// close the live summary drawer if present
		SlidingDrawer slidingDrawerLiveSummary = (SlidingDrawer) findViewById(R.id.slidingDrawerLiveSummary);
		// findViewById returns null when the current layout has no such drawer, so the close is
		// guarded.
		if (slidingDrawerLiveSummary != null)
			slidingDrawerLiveSummary.close();

		super.onResume();
	}

	@Override
	public void onPause() {
		// Sets the shared pause flag that the expiry runnable checks before reporting.
		RentitApplication.setInPause(true);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// cancel(false) does not interrupt doInBackground, but AsyncTask then skips onPostExecute,
		// so a finished fetch will not rebuild views of a destroyed activity.
		if (loadCarDataTask != null) {
			loadCarDataTask.cancel(false);
		}

		// Removing the pending callback stops an expiry from firing after this screen is gone.
		if (rentalExpiredHandler != null && rentalExpiredRunnable != null) {
			rentalExpiredHandler.removeCallbacks(rentalExpiredRunnable);
		}

		super.onDestroy();
	}

	/**
	 * Chooses the layout by whether RentData.CARS has any entries; the empty branch fills the
	 * search summary from RentitApplication.RENT and returns, the other builds the category bar
	 * and list. Called from onPostExecute only after a load with no error.
	 */
	private void initializeUi() {
		// if there are no cars, show the no result layout and return
		if (RentData.CARS.size() > 0) {
			setContentView(R.layout.activity_select_car_result);
		} else {
			setContentView(R.layout.activity_select_car_no_result);

			TextView textViewNoResult = (TextView) findViewById(R.id.textViewNoResult);
			textViewNoResult.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

			TextView textViewWNameLabel = (TextView) findViewById(R.id.textViewWNameLabel);
			textViewWNameLabel.setTypeface(RentitApplication.TYPE_FACE_BOLD);

			TextView textViewDNameLabel = (TextView) findViewById(R.id.textViewDNameLabel);
			textViewDNameLabel.setTypeface(RentitApplication.TYPE_FACE_BOLD);

			// from
			Calendar fromDate = RentitApplication.RENT.getFromDate();

			TextView textViewWTitle = (TextView) findViewById(R.id.textViewWTitle);
			textViewWTitle.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

			TextView textViewWDayOfWeek = (TextView) findViewById(R.id.textViewWDayOfWeek);
			textViewWDayOfWeek.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
			// Calendar.MONTH and DAY_OF_WEEK values are passed unchanged to CalendarManager, and
			// the names it returns are upper-cased.
			textViewWDayOfWeek.setText(CalendarManager.getStringDayOfWeek(
					fromDate.get(Calendar.DAY_OF_WEEK), CalendarManager.MED_DAY_OF_WEEK).toUpperCase());

			TextView textViewWMonth = (TextView) findViewById(R.id.textViewWMonth);
			textViewWMonth.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
			textViewWMonth.setText(CalendarManager.getStringMonth(
					fromDate.get(Calendar.MONTH), CalendarManager.MIN_MONTH).toUpperCase());

			TextView textViewWDay = (TextView) findViewById(R.id.textViewWDay);
			textViewWDay.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
			// Concatenating with an empty string turns the int into text, e.g. day 7 becomes "7".
			textViewWDay.setText(fromDate.get(Calendar.DAY_OF_MONTH) + "");

			// to
			Calendar toDate = RentitApplication.RENT.getToDate();

			TextView textViewDTitle = (TextView) findViewById(R.id.textViewDtitle);
			textViewDTitle.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

			TextView textViewDDayOfWeek = (TextView) findViewById(R.id.textViewDDayOfWeek);
			textViewDDayOfWeek.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
			textViewDDayOfWeek.setText(CalendarManager.getStringDayOfWeek(
					toDate.get(Calendar.DAY_OF_WEEK), CalendarManager.MED_DAY_OF_WEEK).toUpperCase());

			TextView textViewDMonth = (TextView) findViewById(R.id.textViewDMonth);
			textViewDMonth.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
			textViewDMonth.setText(CalendarManager.getStringMonth(
					toDate.get(Calendar.MONTH), CalendarManager.MIN_MONTH).toUpperCase());

			TextView textViewDDay = (TextView) findViewById(R.id.textViewDDay);
			textViewDDay.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
			textViewDDay.setText(toDate.get(Calendar.DAY_OF_MONTH) + "");

			// Location
			TextView textViewWName = (TextView) findViewById(R.id.textViewWName);
			textViewWName.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
			textViewWName
					.setText(RentitApplication.RENT.getWhitdrawal().getName());

			TextView textViewDName = (TextView) findViewById(R.id.textViewDName);
			textViewDName.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
			textViewDName.setText(RentitApplication.RENT.getDelivery().getName());
			
			Button buttonNewSearch = (Button) findViewById(R.id.buttonNewResearch);
			buttonNewSearch.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
			// onClick handles this button's id by finishing the activity.
			buttonNewSearch.setOnClickListener(this);
			
			TextView textViewNoResultBody = (TextView) findViewById(R.id.textViewNoResultBody);
			textViewNoResultBody.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

			// Everything after this point applies only to the result layout.
			return;
		}

		horizontalScrollViewCategories = (HorizontalScrollView) findViewById(R.id.horizontalScrollViewCategories);

		imageButtonScrollLeft = (ImageButton) findViewById(R.id.imageButtonScrollLeft);
		imageButtonScrollLeft.setOnClickListener(this);

		imageButtonScrollRight = (ImageButton) findViewById(R.id.imageButtonScrollRight);
		imageButtonScrollRight.setOnClickListener(this);

		linearLayoutCategories = (LinearLayout) findViewById(R.id.linearLayoutCategories);

		// Load live summary data
		DataManager.loadLiveSummaryData(SelectCarActivity.this, false);

		// Button bar, list binding and the first selection all happen only when at least one
		// category exists.
		if (RentitApplication.CAR_CATEGORIES.size() > 0) {

			Button allCategoryButton = (Button) LayoutInflater.from(this)
					.inflate(R.layout.button_category, null);
			allCategoryButton
					.setText(getResources().getString(R.string.all));
			// Tag ALL_CATEGORIES marks the "all" button. selectCarCategory and onClick parse every tag back to
			// an int.
			allCategoryButton.setTag(Constants.ALL_CATEGORIES);

			LinearLayout.LayoutParams allCategoryButtonParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			// Margins are left 0, top 15, right 15, bottom 15, in pixels.
			allCategoryButtonParams.setMargins(0, 15, 15, 15);

			allCategoryButton.setOnClickListener(this);
			allCategoryButton.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

			linearLayoutCategories.addView(allCategoryButton,
					allCategoryButtonParams);

			Set<Integer> categoriesKeys = RentitApplication.CAR_CATEGORIES
					.keySet();

			// Buttons follow the key-set iteration order of CAR_CATEGORIES; each key becomes the
			// tag and its value the label.
			for (Integer key : categoriesKeys) {
				Button categoryButton = (Button) LayoutInflater.from(this)
						.inflate(R.layout.button_category, null);
				categoryButton.setText(RentitApplication.CAR_CATEGORIES
						.get(key));
				categoryButton.setTag(key);

				categoryButton.setOnClickListener(this);
				categoryButton
						.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				params.setMargins(0, 15, 15, 15);

				linearLayoutCategories.addView(categoryButton, params);
			}

			listViewCars = (ListView) findViewById(R.id.listViewCars);
			listViewCars.setOnItemClickListener(this);

			// Starts with every car listed and the all button highlighted.
			selectCarCategory(Constants.ALL_CATEGORIES);

			// The widths are known only once the new buttons are laid out.
			horizontalScrollViewCategories.post(new Runnable() {
				@Override
				public void run() {
					// The left arrow appears only if the bar is already scrolled; the right arrow
					// only if the buttons are wider than the visible bar, e.g. 900 px of buttons
					// in a 600 px view.
					if (horizontalScrollViewCategories.getScrollX() > 0)
						imageButtonScrollLeft.setVisibility(View.VISIBLE);

					if (horizontalScrollViewCategories.getWidth() < linearLayoutCategories
							.getWidth())
						imageButtonScrollRight.setVisibility(View.VISIBLE);
				}
			});

		}
	}

	/**
	 * Highlights the button whose tag equals categoryId and rebuilds the filtered list.
	 * ALL_CATEGORIES means every car. Every child of linearLayoutCategories must carry a tag that
	 * parses as an int.
	 */
	private void selectCarCategory(int categoryId) {
		// set the selected button
		int tag;

		for (int i = 0; i < linearLayoutCategories.getChildCount(); i++) {
			// Tags are read through toString and parsed, so the ALL_CATEGORIES constant and the
			// Integer keys compare alike as ints.
			tag = Integer.valueOf((linearLayoutCategories.getChildAt(i).getTag()
					.toString()));

			if (tag == categoryId) // is the selected tab
			{
				linearLayoutCategories.getChildAt(i).setBackgroundResource(
						R.drawable.button_pressed_car_categories);
			} else {
				linearLayoutCategories.getChildAt(i).setBackgroundResource(
						R.drawable.button_car_categories);
			}
		}

		if (categoryId == Constants.ALL_CATEGORIES) {
			// The all choice assigns the RentData.CARS reference itself to FILTERED_CARS.
			RentitApplication.FILTERED_CARS = RentData.CARS;
		} else {
			RentitApplication.FILTERED_CARS = DataManager
					.getCarsByCategory(categoryId);
		}

		// When the setting flag is on, the availability filter narrows the category result
		// further.
		if (RentitApplication.DISPLAY_ONLY_AVAIABLE_CARS) {
			RentitApplication.FILTERED_CARS = DataManager
					.getAvailableCars(RentitApplication.FILTERED_CARS);
		}

		// A new adapter over the current FILTERED_CARS is built on each selection.
		listAdapter = new CarListAdapter(SelectCarActivity.this,
				RentitApplication.FILTERED_CARS);
		listViewCars.setAdapter(listAdapter);

		// Remembered so onClick ignores taps on the category already selected.
		RentitApplication.SELECTED_CATEGORY = categoryId;
	}

	@Override
	public void onClick(View view) {
		// getClass equality matches only views whose runtime class is exactly Button, not
		// subclasses.
		if (view.getClass() == Button.class) {
			// Only a category button whose tag differs from SELECTED_CATEGORY reselects; a tap on
			// the current one, or any other button, falls through to the switch.
			if (view.getParent() == linearLayoutCategories
					&& RentitApplication.SELECTED_CATEGORY != Integer
							.valueOf(view.getTag().toString())) {
				int categoryId = Integer.valueOf(view.getTag().toString());
				selectCarCategory(categoryId);
				return;
			}
		}

		switch (view.getId()) {
		case R.id.imageButtonScrollLeft:
			// Each arrow scrolls the category bar by 300 pixels in its direction.
			horizontalScrollViewCategories.smoothScrollBy(-300, 0);
			break;

		case R.id.imageButtonScrollRight:
			horizontalScrollViewCategories.smoothScrollBy(300, 0);
			break;

		case R.id.buttonNewResearch:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getBaseContext(),
				CarDetailsActivity.class);
		// Only the row position is passed, as the car_position extra.
		intent.putExtra("car_position", position);
		startActivity(intent);
	}

	/**
	 * One load cycle: onPreExecute shows the loading layout, doInBackground fetches cars and
	 * categories, onPostExecute arms the expiry timer and builds the UI or shows an error view.
	 */
	public class LoadCarDataTask extends AsyncTask<Void, Void, Integer> {

		AnimationDrawable animation;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Clears any countdown from an earlier load before a new one can be armed.
			rentalExpiredHandler.removeCallbacks(rentalExpiredRunnable);

			// Set layout activity_select_car_loading
			setContentView(R.layout.activity_select_car_loading);
			ImageView imageViewLoading = (ImageView) findViewById(R.id.imageViewLoading);
			imageViewLoading.setImageResource(R.anim.loading_anim);
			// Kept in a field so onPostExecute can stop the same animation.
			animation = (AnimationDrawable) imageViewLoading.getDrawable();

			// The start is posted to the view's message queue instead of being called here.
			imageViewLoading.post(new Runnable() {
				public void run() {
					if (animation != null)
						animation.start();
				}
			});

			TextView textViewWaitMoment = (TextView) findViewById(R.id.textViewWaitMoment);
			textViewWaitMoment.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

			findViewById(R.id.progressBarLoading).setVisibility(View.VISIBLE);

			Log.i(Constants._TAG, "Loading car list..");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Resets the shared error code first, so getError afterwards reflects only this load.
			RentitApplication.notifyError(Constants.NO_ERROR);

			RentData.CARS = (ServerDialer.loadCars());
			// Categories load only when the fetch returned at least one car; a null or empty
			// result skips them.
			if (RentData.CARS != null && RentData.CARS.size() > 0)
				DataManager.loadCarCategories();

			// The result is the shared error code, which onPostExecute switches on, not the car
			// list.
			return RentitApplication.getError();
		}

		@Override
		protected void onPostExecute(Integer result) {
			animation.stop();

			switch (result) {
			case Constants.NO_ERROR:
				// The resource holds minutes as text; e.g. "15" gives 15 * 60 * 1000 = 900000 ms
				// before the rental is flagged expired.
				int validity_time = Integer.valueOf(getResources().getString(
						R.string.time_validity_cars_list_request));

				// if in the specified time a new request isn't done, the rental
				// is expired
				rentalExpiredHandler.postDelayed(rentalExpiredRunnable,
						(validity_time * 60 * 1000));

				initializeUi();

				findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
				break;
			case Constants.SERVER_ERROR:
				Log.e(Constants._TAG, "SERVER ERROR:");
				showServerErrorView();
				break;
			case Constants.CONNECTION_ERROR:
				Log.e(Constants._TAG, "CONNECTION ERROR:");
				showConnectionView();
				break;
			// Any unrecognised error code is handled like a server error.
			default:
				Log.e(Constants._TAG, "SERVER ERROR:");
				showServerErrorView();
				break;
			}
		}

	}

	/**
	 * Both recovery callbacks repeat the startup load with a new task instance.
	 */
	@Override
	protected void onConnectionCameBack() {
		setContentView(R.layout.activity_select_car_loading);
		loadCarDataTask = new LoadCarDataTask();
		loadCarDataTask.execute();
	}

	@Override
	protected void onRetryingServerConnection() {
		setContentView(R.layout.activity_select_car_loading);
		loadCarDataTask = new LoadCarDataTask();
		loadCarDataTask.execute();
	}
}
