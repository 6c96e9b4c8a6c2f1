/*
 * Checks two custom widgets under Robolectric. For AnimatedImageView, the test waits in real time
 * for its frames and then stops it. For KeyboardListenLayout, the root of the driver details
 * screen, the test checks that it hides the live-summary drawer while its height shrinks and shows
 * it again once the height returns.
 */
package com.normezo.rentit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.normezo.rentit.screens.DriverDetailsActivity;
import com.normezo.rentit.widgets.AnimatedImageView;
import com.normezo.rentit.widgets.KeyboardListenLayout;

import org.junit.Test;

/**
 * AnimatedImageView, and KeyboardListenLayout on the driver details screen.
 */
public class WidgetsTest extends AppTestBase {

	@Test
	public void animatedImageViewLoopsTheAssetFramesUntilStopped() throws InterruptedException {
		AnimatedImageView view = new AnimatedImageView(context());
		assertNull(view.getDrawable());
		view.startAnimation();
		// The loop polls up to 100 times, 50 ms apart, for about five seconds in all; each poll
		// idles the main looper so that frames posted to it get shown.
		for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(view.getDrawable() instanceof BitmapDrawable);
		assertEquals(48, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

		view.stopAnimation();
		// Idling after the first pause drains anything posted before the stop; the second pause
		// gives a loop that is still running time to post again.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(200);
		// A running loop would have posted new frames by now.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void theLiveSummaryHidesWhileTheKeyboardShortensTheDriverScreen() {
		DriverDetailsActivity driver = reserve(openCar(searchCars(launch()), 0));
		KeyboardListenLayout root = (KeyboardListenLayout) ((android.view.ViewGroup) driver.findViewById(android.R.id.content)).getChildAt(0);
		View drawer = driver.findViewById(R.id.slidingDrawerLiveSummary);
		assertNotNull(drawer);
		int width = root.getWidth();
		int height = root.getHeight();
		assertTrue(height > 300);

		// Cutting 300 pixels off the height mimics the soft keyboard opening; the earlier check
		// makes sure the screen is tall enough for that.
		root.layout(0, 0, width, height - 300);
		assertEquals(View.GONE, drawer.getVisibility());

		root.layout(0, 0, width, height);
		waitFor(5);
		assertEquals(View.VISIBLE, drawer.getVisibility());
	}
}
