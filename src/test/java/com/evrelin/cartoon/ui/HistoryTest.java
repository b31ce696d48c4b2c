/*
 * Checks that a minute of play makes the played cartoon lead the grid with a continue button, even
 * after the age setting changes to school age. It also checks that quitting and restarting keeps
 * that history, the limit badge and both setting choices. Settings are chosen in the settings
 * screen opened from the grid and take effect when the launcher resumes.
 */
package com.evrelin.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.evrelin.cartoon.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class HistoryTest extends AppTestBase {
	@Test
	public void minuteOfPlayPutsCartoonFirstAndQuitKeepsHistoryAndSettings() throws Exception {
		installFlashPlugin();
		ActivityController<CartoonDroidActivity> controller = startApp();
		CartoonDroidActivity droid = controller.get();
		CartoonSettingsActivity settings = openSettings(droid);
		settings.findViewById(R.id.video_config_three_btn_id).performClick();
		PlayerTest.startPlayer(3, 2);
		// Over a minute of the main looper's clock passes while the player runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		settings.findViewById(R.id.video_config_school_btn_id).performClick();
		controller.pause().resume();
		assertContinues(droid);

		// Finishing the root activity saves settings and history and drops the data manager, so
		// startApp has to read them back from storage.
		LimitTest.restart(controller);
		droid = startApp().get();
		assertContinues(droid);
		assertEquals(2, LimitTest.badge(droid));
		settings = openSettings(droid);
		assertTrue(settings.findViewById(R.id.video_config_three_btn_id).isSelected());
		assertTrue(settings.findViewById(R.id.video_config_school_btn_id).isSelected());
	}

	/** 数字王国 leads the grid with the continue button, which plays episode 3 (index 2). */
	private void assertContinues(CartoonDroidActivity droid) throws Exception {
		final GridView grid = (GridView) droid.findViewById(R.id.list_view_grid_id);
		waitFor(() -> grid.getChildCount() > 0 && droid.findViewById(R.id.list_view_in_progress_id).getVisibility() == View.GONE);
		View first = grid.getChildAt(0);
		assertEquals("数字王国", text(first.findViewById(R.id.cartoon_grid_item_title_id)));
		View play = first.findViewById(R.id.cartoon_grid_item_play_button_id);
		assertEquals(R.drawable.grid_item_continue_play, shadowOf(play.getBackground()).getCreatedFromResId());
		// Item 1 shows the school-age filter at work behind the history item.
		assertEquals("小学", ((KumiGridItemInfo) grid.getAdapter().getItem(1)).getAge());
		// A single up event on the play button is sent as the tap.
		touch(play, MotionEvent.ACTION_UP);
		PlayerTest.assertPlayRequest(droid, 0, 2, false);
	}
}
