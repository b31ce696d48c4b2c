package com.evrelin.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evrelin.cartoon.R;

import contentserver.ContentServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app against the content stand-in, reached through the JVM's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ContentServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new ContentServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		server.stop();
		// the data manager is a process-wide singleton: each test starts with a new one
		KumiDataManager.getInstance(app).destoryDataManager();
	}

	/** Starts the app at its launcher activity and waits for list file 1 in the grid. */
	protected ActivityController<CartoonDroidActivity> startApp() throws Exception {
		ActivityController<CartoonDroidActivity> controller = Robolectric.buildActivity(CartoonDroidActivity.class).setup();
		final GridView grid = (GridView) controller.get().findViewById(R.id.list_view_grid_id);
		waitFor(() -> grid.getChildCount() > 0);
		return controller;
	}

	/** Opens settings from the grid's settings button. */
	protected static CartoonSettingsActivity openSettings(CartoonDroidActivity droid) {
		droid.findViewById(R.id.list_view_settings_id).performClick();
		return startNext(droid, CartoonSettingsActivity.class);
	}

	/** The Flash plugin is another package on the device. */
	protected void installFlashPlugin() {
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.adobe.flashplayer";
		shadowOf(app.getPackageManager()).installPackage(plugin);
	}

	/** Sends one touch event of that action to the view, as a finger does. */
	protected static void touch(View view, int action) {
		long lTime = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime, action, 1, 1, 0));
	}

	/** The activity that the app asked to start last, started. */
	protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	protected static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Runs the main looper, 20 ms of its clock at a time, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long lEnd = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < lEnd);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(5);
		}
	}
}
