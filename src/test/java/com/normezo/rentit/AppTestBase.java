package com.normezo.rentit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.normezo.rentit.app.Constants;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.screens.BookingActivity;
import com.normezo.rentit.screens.CarDetailsActivity;
import com.normezo.rentit.screens.DriverDetailsActivity;
import com.normezo.rentit.screens.PaymentActivity;
import com.normezo.rentit.screens.ResearchActivity;
import com.normezo.rentit.screens.SelectCarActivity;
import com.normezo.rentit.screens.SplashScreenActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import rentalserver.RentalServer;

/**
 * Runs the app as its users do: the launcher Intent, the Intents the screens send and the
 * results they return, with the stand-in server answering on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static RentalServer server;

	protected PausedExecutorService tasks;

	static void startServer() {
		if (server == null)
			server = RentalServer.start(8089, "stubs/server/data");
	}

	static void stopServer() {
		server.stop();
		server = null;
	}

	@Before
	public void resetApp() {
		startServer();
		RentalServer.setPaymentApproved(false);
		tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		Locale.setDefault(Locale.US);
		// The app keeps its state in static fields, which live on from one test to the next.
		RentitApplication.CURRENT_LANGUAGE = null;
		RentitApplication.CURRENT_SITEID = null;
		RentitApplication.SELECTED_CATEGORY = Constants.ALL_CATEGORIES;
		RentitApplication.notifyError(Constants.NO_ERROR);
		RentitApplication.setRentalExpired(false);
		RentitApplication.setInPause(false);
		setConnected(true);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void setConnected(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.DetailedState detailed = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_MOBILE, 0, true, state));
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	/** Runs the background tasks and the main looper until neither has work left. */
	protected void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (tasks.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void waitFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Starts the screen that {@code from} asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return (T) start(activityClass(intent), intent);
	}

	/** Starts the screen of the manifest's launcher Intent, the splash screen. */
	protected SplashScreenActivity startSplash() {
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		return (SplashScreenActivity) start(activityClass(launcher), launcher);
	}

	/** The launcher Intent of the manifest, through the splash screen to the search screen. */
	protected ResearchActivity launch() {
		return follow(startSplash());
	}

	protected static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Starts the screen that {@code parent} asked a result of, taps row {@code position} of its
	 * list and hands the result back to {@code parent}.
	 */
	protected Intent pick(Activity parent, int listId, int position) {
		ShadowActivity.IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
		Activity child = startFor(request);
		ListView list = (ListView) child.findViewById(listId);
		tapRow(list, position);
		Intent result = shadowOf(child).getResultIntent();
		shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), result);
		settle();
		return result;
	}

	protected Activity startFor(ShadowActivity.IntentForResult request) {
		return start(activityClass(request.intent), request.intent);
	}

	/** Types a driver's age on the search screen and confirms: the car list. */
	protected SelectCarActivity searchCars(ResearchActivity research) {
		((EditText) research.findViewById(R.id.editTextAgeOfDriver)).setText("30");
		click(research, R.id.buttonConfirm);
		return follow(research);
	}

	/** The position in the car list of the first car booked through {@code engine}. */
	protected static int carWithEngine(String engine) {
		for (int i = 0; i < RentitApplication.FILTERED_CARS.size(); i++)
			if (RentitApplication.FILTERED_CARS.get(i).getBookingEngine().equals(engine))
				return i;
		throw new AssertionError("no car booked through " + engine);
	}

	protected CarDetailsActivity openCar(SelectCarActivity list, int position) {
		tapRow((ListView) list.findViewById(R.id.listViewCars), position);
		return follow(list);
	}

	protected static View currentCarPage(CarDetailsActivity details) {
		ViewPager pager = (ViewPager) details.findViewById(R.id.carViewPager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	protected DriverDetailsActivity reserve(CarDetailsActivity details) {
		currentCarPage(details).findViewById(R.id.buttonReserve).performClick();
		return follow(details);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Fills the driver's details with good values and continues: the booking summary. */
	protected BookingActivity continueAsDriver(DriverDetailsActivity driver) {
		return continueAsDriver(driver, "Mario", "Rossi");
	}

	protected BookingActivity continueAsDriver(DriverDetailsActivity driver, String name, String surname) {
		type(driver, R.id.editTextName, name);
		type(driver, R.id.editTextSurname, surname);
		type(driver, R.id.editTextBirthplace, "San Marino");
		type(driver, R.id.editTextPhone, "+39 06 1234567");
		type(driver, R.id.editTextEmail, "mario.rossi@example.com");
		click(driver, R.id.buttonContinue);
		return follow(driver);
	}

	/** Accepts the conditions and confirms the booking: the payment screen. */
	protected PaymentActivity confirmBooking(BookingActivity booking) {
		((CheckBox) booking.findViewById(R.id.checkBoxAcceptConditions)).setChecked(true);
		click(booking, R.id.buttonBookingConfirm);
		return follow(booking);
	}

	/** Fills in a good Visa card and pays: the screen the payment leads to. */
	protected <T extends Activity> T pay(PaymentActivity payment) {
		fillCard(payment);
		click(payment, R.id.buttonPayment);
		settle();
		return follow(payment);
	}

	protected static void fillCard(PaymentActivity payment) {
		((RadioButton) payment.findViewById(R.id.radioButtonVisa)).setChecked(true);
		type(payment, R.id.editTextCardNumber, "4111111111111111");
		type(payment, R.id.editTextExpirationMonth, "7");
		type(payment, R.id.editTextExpirationYear, "" + (Calendar.getInstance().get(Calendar.YEAR) + 2));
		type(payment, R.id.editTextOwnerName, "Mario Rossi");
		type(payment, R.id.editTextSecurityCode, "123");
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void tapRow(AdapterView<?> list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}
}
