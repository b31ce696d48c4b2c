/*
 * Checks that the age setting filters the grid while a cartoon with play history stays at its
 * head. After the player has run for over a minute, choosing preschool leaves nine items: the
 * first is the played title and all the others are preschool. Choosing all ages brings the count
 * back to thirty with the same title first.
 */
package com.evrelin.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.evrelin.cartoon.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class AgeFilterTest extends AppTestBase {
	@Test
	public void ageChoiceFiltersGridAfterHistory() throws Exception {
		installFlashPlugin();
		ActivityController<CartoonDroidActivity> controller = startApp();
		final CartoonDroidActivity droid = controller.get();
		PlayerTest.startPlayer(4, 0);
		// Advances the main looper's clock past one minute while the player started above is
		// running.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		CartoonSettingsActivity settings = openSettings(droid);
		settings.findViewById(R.id.video_config_preschool_btn_id).performClick();

		// on resuming, the grid also fetches files 2 (empty) and 3
		controller.pause().resume();
		waitFor(() -> droid.findViewById(R.id.list_view_in_progress_id).getVisibility() == View.GONE);
		ListAdapter grid = ((android.widget.GridView) droid.findViewById(R.id.list_view_grid_id)).getAdapter();
		assertEquals(9, grid.getCount());
		assertEquals("太空小飞侠", ((KumiGridItemInfo) grid.getItem(0)).getTitle());
		for (int i = 1; i < grid.getCount(); i++) {
			assertEquals("学龄前", ((KumiGridItemInfo) grid.getItem(i)).getAge());
		}

		settings.findViewById(R.id.video_config_all_btn_id).performClick();
		controller.pause().resume();
		waitFor(() -> droid.findViewById(R.id.list_view_in_progress_id).getVisibility() == View.GONE);
		assertEquals(30, grid.getCount());
		assertEquals("太空小飞侠", ((KumiGridItemInfo) grid.getItem(0)).getTitle());
	}
}
