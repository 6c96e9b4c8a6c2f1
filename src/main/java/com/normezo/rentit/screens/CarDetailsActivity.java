/*
 * Shows the cars in RentitApplication.FILTERED_CARS one page at a time in a ViewPager, starting at
 * the index passed as the "car_position" intent extra (0 if absent). Each car gets its own
 * CarPageFragment, built in list order so page i shows car i. The shared index currentPosition
 * ties together the pager, the car-name label and the prev/next arrows. Arrow clicks move the
 * pager and swipes report back through onPageSelected, and both paths update currentPosition, the
 * label and which arrows are visible. The first page shows no prev arrow and the last shows no
 * next arrow.
 */
package com.normezo.rentit.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.normezo.rentit.R;
import com.normezo.rentit.adapter.CarViewPagerAdapter;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.data.Car;
import com.normezo.rentit.settings.Settings;
import com.normezo.rentit.utils.DataManager;
import com.normezo.rentit.widgets.CarPageFragment;

import java.util.ArrayList;

public class CarDetailsActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	// ArrayList to store all CarPageFragment
	ArrayList<Fragment> carFragments = new ArrayList<Fragment>();

	ImageButton imageButtonPrevCar, imageButtonNextCar;

	private ViewPager carViewPager ;
	private CarViewPagerAdapter carViewPagerAdapter ;
	/**
	 * Index of the shown page in both carFragments and FILTERED_CARS; every name lookup and
	 * arrow-visibility decision reads it.
	 */
	private int currentPosition;
	TextView textViewName;

	SlidingDrawer slidingDrawerLiveSummary;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_car_details);

		// Read before initializeUI, which uses it to pick the name, hide arrows and set the first
		// page.
		currentPosition = getIntent().getIntExtra("car_position", 0);

		initializeUI();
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
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case R.id.settings:
			startActivity(new Intent(this, Settings.class));
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();
		RentitApplication.setCurrentActivity(this);
		
		// Closing the drawer on each resume means the live summary starts collapsed when the user
		// comes back to this screen.
		if (slidingDrawerLiveSummary != null) {
			slidingDrawerLiveSummary.close();
		}
		
	}

	@Override
	public void onPause() {
		RentitApplication.setInPause(true);
		super.onPause();
	}

	private void initializeUI() {
		// Title
		TextView textViewTitle = (TextView) findViewById(R.id.textView_title);
		textViewTitle.setText(R.string.title_activity_car_details);
		textViewTitle.setTypeface(RentitApplication.TYPE_FACE_BOLD);

		// Listener buttons hold state
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					switch (view.getId()) {
					case R.id.imageButtonPrevCar:
						imageButtonPrevCar.setImageResource(R.drawable.icon_prev_car_pressed);
						break;
					case R.id.imageButtonNextCar:
						imageButtonNextCar.setImageResource(R.drawable.icon_next_car_pressed);
						break;
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					switch (view.getId()) {
					case R.id.imageButtonPrevCar:
						imageButtonPrevCar.setImageResource(R.drawable.icon_prev_car);
						break;
					case R.id.imageButtonNextCar:
						imageButtonNextCar.setImageResource(R.drawable.icon_next_car);
						break;
					}
					break;

				}
				}
				return false;
			}
		};

		// Car name
		textViewName = (TextView) findViewById(R.id.textViewCarName);
		textViewName.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
		textViewName.setText(getCarTypeNameByPosition(currentPosition));

		// Buttons for next and prev car
		imageButtonPrevCar = (ImageButton) findViewById(R.id.imageButtonPrevCar);
		imageButtonPrevCar.setOnClickListener(this);
		imageButtonPrevCar.setOnTouchListener(onTouchListener);
		
		imageButtonNextCar = (ImageButton) findViewById(R.id.imageButtonNextCar);
		imageButtonNextCar.setOnClickListener(this);		
		imageButtonNextCar.setOnTouchListener(onTouchListener);
		
		// Hide Prev button
		if (currentPosition == 0) {
			imageButtonPrevCar.setVisibility(View.INVISIBLE);
		}
		// Hide Next button
		else if (currentPosition == (RentitApplication.FILTERED_CARS.size() - 1)) {
			imageButtonNextCar.setVisibility(View.INVISIBLE);
		}
		// With a single car, index 0 is both first and last, but the else-if above only hid prev,
		// so both arrows are hidden here.
		if (RentitApplication.FILTERED_CARS.size() == 1) {
			imageButtonPrevCar.setVisibility(View.INVISIBLE);
			imageButtonNextCar.setVisibility(View.INVISIBLE);
		}
		
		// Generate all CarPageFragment for each car available
		for (Car car : RentitApplication.FILTERED_CARS) {
			CarPageFragment carPage = new CarPageFragment();
			carPage.setContext(this);
			carPage.setCar(car);
			carFragments.add(carPage);
		}

		// load the CarViewPagerAdapter with all the CarPageFragments
		carViewPagerAdapter = new CarViewPagerAdapter(super.getSupportFragmentManager(), carFragments);

		// Set carViewPagerAdapter to carViewPager
		carViewPager = (ViewPager) super.findViewById(R.id.carViewPager);
		carViewPager.setAdapter(carViewPagerAdapter);
		carViewPager.setOnPageChangeListener(this);
		// Jumps straight to the starting car without animation; pager pages are zero-based like
		// FILTERED_CARS, so the index carries over as is.
		carViewPager.setCurrentItem(currentPosition, false);

		// LiveSummary bar initialized
		slidingDrawerLiveSummary = (SlidingDrawer) findViewById(R.id.slidingDrawerLiveSummary);
		DataManager.loadLiveSummaryData(this, false);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageButtonPrevCar:
			// Moving back from index 1 lands on 0, so prev is hidden before the step; next is
			// shown because any step back leaves a car ahead.
			if (currentPosition == 1) {
				imageButtonPrevCar.setVisibility(View.INVISIBLE);
			}
			imageButtonNextCar.setVisibility(View.VISIBLE);
			currentPosition--;
			// This is an animated page change; the pager's onPageSelected callback then repeats
			// the same bookkeeping from the new index.
			carViewPager.setCurrentItem(currentPosition, true);
			textViewName.setText(getCarTypeNameByPosition(currentPosition));
			break;
		case R.id.imageButtonNextCar:
			// Moving forward from size-2 lands on the last car; for example, with 5 cars, clicking
			// next at index 3 hides next and moves to 4.
			if (currentPosition == (RentitApplication.FILTERED_CARS.size() - 2)) {
				imageButtonNextCar.setVisibility(View.INVISIBLE);
			}
			imageButtonPrevCar.setVisibility(View.VISIBLE);
			currentPosition++;
			carViewPager.setCurrentItem(currentPosition, true);
			textViewName.setText(getCarTypeNameByPosition(currentPosition));
			break;
		}		
	}
	
	/**
	 * Returns the type name of the car at a pager index, read straight from the shared filtered
	 * list.
	 */
	private String getCarTypeNameByPosition(int position) {
		return (RentitApplication.FILTERED_CARS.get(position).getTypeName());
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// Runs for swipes as well as arrow clicks, so it recomputes both arrows from the index
		// alone rather than from their previous state.
		currentPosition = position;
		textViewName.setText(getCarTypeNameByPosition(currentPosition));
		if (currentPosition == 0) {
			imageButtonPrevCar.setVisibility(View.INVISIBLE);
			imageButtonNextCar.setVisibility(View.VISIBLE);
		}
		else if (currentPosition == RentitApplication.FILTERED_CARS.size() - 1) {
			imageButtonNextCar.setVisibility(View.INVISIBLE);
			imageButtonPrevCar.setVisibility(View.VISIBLE);
		}
		else {
			imageButtonNextCar.setVisibility(View.VISIBLE);
			imageButtonPrevCar.setVisibility(View.VISIBLE);
		}
	}

}
