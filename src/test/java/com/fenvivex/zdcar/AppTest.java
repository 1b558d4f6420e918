/*
 * Base for all screen tests. Before each test it starts a new ApiServer on port 0, reads back the
 * port it got and points the JVM's http.proxyHost and http.proxyPort at it, so the app's HTTP
 * requests reach the stub without any change to the app's URLs. The static helpers open activities
 * through Robolectric, follow started Intents and wait by idling the main looper, which is where
 * results posted from background work arrive.
 */
package com.fenvivex.zdcar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvivex.zdcar.activity.LoginActivity;
import com.fenvivex.zdcar.server.ApiServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs each test against a fresh stub API server, as the app reaches it through the proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Stopped after each test; the next startServer rewrites the proxy properties, so a test that
	 * points them elsewhere affects only itself.
	 */
	protected ApiServer server;

	@Before
	public void startServer() {
		server = ApiServer.start(0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds; fails after 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		// The condition is checked after each idle and before the deadline assert, so a condition
		// that turns true on the last pass still passes; the 20 ms sleep between passes lets
		// background requests finish.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for a toast and returns its text. */
	protected static String waitForToast() {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		// Reset so a later wait cannot return this same toast again.
		ShadowToast.reset();
		return text;
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the activity that the given activity started last, with the Intent it sent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the Intent from the queue, so each started screen can be
		// followed only once, and it must name exactly the requested class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no " + type.getSimpleName() + " started", intent != null
				&& type.getName().equals(intent.getComponent().getClassName()));
		return open(type, intent);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		// performClick returns true only when a click listener is set, so an unwired view fails
		// here.
		assertTrue(activity.findViewById(id).performClick());
	}

	/** Logs in through LoginActivity as the user does, and forgets its toast. */
	protected static void login(String mobile, String password) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.login_user_edit, mobile);
		type(login, R.id.login_passwd_edit, password);
		click(login, R.id.login_main);
		// Waits for the screen to finish, not for a toast, so a failed login times out here; the
		// toast is then dropped so it cannot answer a later waitForToast.
		waitFor(login::isFinishing);
		ShadowToast.reset();
	}

	/** Lays a list out tall enough to hold its rows and returns the row views' count. */
	protected static int rows(ListView list) {
		// 480 by 4000 pixels is tall enough for every row to get a child view; without measure and
		// layout getChildCount stays 0.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildCount();
	}
}
