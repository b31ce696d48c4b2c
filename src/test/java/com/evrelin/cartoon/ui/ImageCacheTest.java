/*
 * Checks that a grid thumbnail is downloaded only once. After it arrives, rebinding the row finds
 * it in the memory cache, and pausing writes it to the thumbs folder. The search screen gets its
 * own cache through its own fragment manager, so it can only find the file in that folder, and
 * must show it without another request.
 */
package com.evrelin.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evrelin.cartoon.R;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ImageCacheTest extends AppTestBase {
	@Test
	public void thumbnailIsFetchedOnceThenServedFromTheCaches() throws Exception {
		ActivityController<CartoonDroidActivity> controller = startApp();
		GridView grid = (GridView) controller.get().findViewById(R.id.list_view_grid_id);
		waitForServedImage(grid);
		// bound again, the row gets it from the memory cache at once
		((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
		// Only 20 ms of idling, because a memory-cache hit is set during binding and no background
		// load is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals(30, thumbWidth(grid));

		// pausing flushes the download to the disk folder, where another screen finds it
		controller.pause();
		assertTrue(new File(app.getCacheDir(), "thumbs").list().length > 0);
		KumiSearchActivity search = Robolectric.buildActivity(KumiSearchActivity.class).setup().get();
		waitForServedImage((GridView) search.findViewById(R.id.search_view_result_grid_id));
		// The thumbnail url was requested exactly once across both screens.
		assertEquals(1, Collections.frequency(server.m_Requests, "/thumb/1.png"));
	}

	/** The first item's thumbnail is the stand-in's 30 x 40 placeholder. */
	private static void waitForServedImage(final GridView grid) throws Exception {
		waitFor(() -> grid.getChildCount() > 0 && thumbWidth(grid) == 30);
	}

	private static int thumbWidth(GridView grid) {
		ImageView thumb = (ImageView) grid.getChildAt(0).findViewById(R.id.cartoon_grid_item_thumb_id);
		// Gives 0 for any drawable that is not a bitmap drawable; the served image is 30 px wide,
		// which tells it apart from the others.
		return thumb.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() : 0;
	}
}
