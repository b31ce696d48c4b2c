/*
 * Checks the daily play limit. Choosing one play sets the badge to 1, and a minute of play drops
 * it to 0. After that, the grid's play button, the details page's play button and its first
 * episode button each raise a new limit alert and start nothing. A restart on the same day keeps
 * 0, while a saved config whose date record is moved to an earlier day gives the play back.
 */
package com.evrelin.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;

import com.evrelin.cartoon.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LimitTest extends AppTestBase {
	@Test
	public void limitCountsMinutePlaysBlocksPlayPathsAndRenewsNextDay() throws Exception {
		installFlashPlugin();
		ActivityController<CartoonDroidActivity> controller = startApp();
		CartoonDroidActivity droid = controller.get();
		openSettings(droid).findViewById(R.id.video_config_onlyone_btn_id).performClick();
		controller.pause().resume();
		assertEquals(1, badge(droid));

		PlayerTest.startPlayer(0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		controller.pause().resume();
		assertEquals(0, badge(droid));

		GridView grid = (GridView) droid.findViewById(R.id.list_view_grid_id);
		touch(grid.getChildAt(0).findViewById(R.id.cartoon_grid_item_play_button_id), MotionEvent.ACTION_UP);
		AlertDialog alert = assertBlocked(droid, null);
		CartoonIntroductionActivity details = DetailsTest.openDetails(droid, 1);
		details.findViewById(R.id.introduction_play_button_id).performClick();
		alert = assertBlocked(details, alert);
		details.findViewById(10000).performClick();
		assertBlocked(details, alert);

		// the same day keeps the count; a config saved on an earlier day gives it back
		restart(controller);
		controller = startApp();
		assertEquals(0, badge(controller.get()));
		restart(controller);
		File config = new File(app.getFilesDir(), "config.xml");
		String saved = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
		// Moves the daterecord element of config.xml to an earlier day before the next start reads
		// it.
		Files.write(config.toPath(), saved.replaceAll("<daterecord>[^<]*<", "<daterecord>2000-01-01<").getBytes(StandardCharsets.UTF_8));
		assertEquals(1, badge(startApp().get()));
	}

	static int badge(Activity activity) {
		return ((CustomLimitedView) activity.findViewById(R.id.list_view_limit_id)).getLimitedCount();
	}

	/** Quits the app at its root activity. */
	static void restart(ActivityController<CartoonDroidActivity> controller) {
		// Calls finish() first so the activity is finishing when destroyed, which makes the
		// launcher save its config and drop the data manager.
		controller.get().finish();
		controller.pause().stop().destroy();
	}

	private static AlertDialog assertBlocked(Activity from, AlertDialog previous) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Each blocked attempt must show a new dialog, not the one left over from the attempt
		// before.
		assertNotSame(previous, alert);
		assertTrue(alert.isShowing());
		assertEquals("观看限制", shadowOf(alert).getTitle().toString());
		// No activity was started, so the play was refused.
		assertNull(shadowOf(from).getNextStartedActivity());
		return alert;
	}
}
