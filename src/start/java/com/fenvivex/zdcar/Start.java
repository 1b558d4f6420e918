/*
 * Runs the app inside Robolectric against a local stub server. Plain HTTP requests reach that
 * server whatever host the app names, because HttpURLConnection routes them through the
 * http.proxyHost/http.proxyPort properties. Launch, polling and printing all happen inside try, so
 * the server is stopped even when launching throws.
 */
package com.fenvivex.zdcar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvivex.zdcar.flashview.FlashView;
import com.fenvivex.zdcar.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command of the README (not part of the test run): Robolectric is the host. Starts the
 * stub API server on a free port, points the app at it with http.proxyHost/http.proxyPort, opens
 * the manifest's launcher activity as a user opens the app, waits for the home screen's banners
 * and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The proxy port is set from port() after start, because only then is the chosen port
		// known.
		ApiServer server = ApiServer.start(0);
		// Set before the activity is built, since its network calls can begin during setup.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Class<? extends Activity> launcher =
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() drives the activity through create, start and resume, as a real launch
			// would.
			Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

			// Relies on FlashView adding its ViewPager as the first child.
			ViewPager pages = (ViewPager) ((FlashView) home.findViewById(R.id.flash_view)).getChildAt(0);
			long end = System.currentTimeMillis() + 10000;
			// Each pass runs main-thread work posted by background threads and sleeps so they can
			// progress; after 10 seconds it gives up and reports whatever count there is.
			while ((pages.getAdapter() == null || pages.getAdapter().getCount() == 0)
					&& System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(50);
			}
			Thread.sleep(500); // the banner pictures load off the UI thread
			// Runs the posted setImageBitmap calls that ImageLoader queued for the banners.
			ShadowLooper.idleMainLooper();

			System.out.println("== " + home.getClass().getSimpleName() + " (API server on port " + server.port() + ")");
			System.out.println("carousel: " + (pages.getAdapter() == null ? 0 : pages.getAdapter().getCount())
					+ " banner pages from the server");
			print(home.getWindow().getDecorView());
			// Null when the app showed no toast.
			String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
			if (toast != null) {
				System.out.println("toast: " + toast);
			}
		} finally {
			server.stop();
		}
	}

	/** Prints each shown text of the screen, a line each, tappable ones marked. */
	private static void print(View view) {
		// Skips invisible and gone views together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews too, so a clickable one labelled "OK" prints as "[OK]".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println((view.isClickable() ? "[" + ((TextView) view).getText() + "]"
					: ((TextView) view).getText().toString()));
		}
		// The carousel is already summarised by its page count above, so its subtree is not
		// walked.
		if (view instanceof ViewGroup && !(view instanceof FlashView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
