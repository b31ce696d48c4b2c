/*
 * Drives the launcher screen against the test server and checks the catalogue. The first list file
 * fills the grid with ten items and survives a screen turn. Screens destroyed while a fetch hangs
 * show no error when it later fails. A failed first fetch offers a retry, after which scrolling
 * pages through the remaining list files. The requests the server logged are reduced to list file
 * numbers to prove what was fetched and how often.
 */
package com.evrelin.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.evrelin.cartoon.R;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class CatalogueTest extends AppTestBase {
	@Test
	public void startShowsListFileOne() throws Exception {
		ActivityController<CartoonDroidActivity> controller = startApp();
		CartoonDroidActivity droid = controller.get();
		GridView grid = (GridView) droid.findViewById(R.id.list_view_grid_id);
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals("v1.0", text(droid.findViewById(R.id.list_view_version_id)));
		// A fresh start with no saved settings expects -1 from the limit badge.
		assertEquals(-1, ((CustomLimitedView) droid.findViewById(R.id.list_view_limit_id)).getLimitedCount());
		assertEquals(View.GONE, droid.findViewById(R.id.list_view_in_progress_id).getVisibility());
		View first = grid.getChildAt(0);
		assertEquals("小熊历险记", text(first.findViewById(R.id.cartoon_grid_item_title_id)));
		assertEquals("更新至8集", text(first.findViewById(R.id.cartoon_grid_item_update_id)));
		assertEquals("语言：国语", text(first.findViewById(R.id.cartoon_grid_item_language_id)));
		assertEquals("年龄：学龄前", text(first.findViewById(R.id.cartoon_grid_item_age_id)));
		assertEquals("好评：980", text(first.findViewById(R.id.cartoon_grid_item_favor_id)));
		// The second item's update label is hidden rather than shown empty.
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.cartoon_grid_item_update_id).getVisibility());

		// turning the screen keeps the grid's list: file 1 is read once
		droid = controller.recreate().get();
		final GridView turned = (GridView) droid.findViewById(R.id.list_view_grid_id);
		waitFor(() -> turned.getChildCount() > 0);
		// The sleep and idle give any fetch started by the re-created screen time to reach the
		// server before the requests are counted.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, turned.getAdapter().getCount());
		assertEquals(View.GONE, droid.findViewById(R.id.list_view_in_progress_id).getVisibility());
		assertEquals(Arrays.asList("1"), listFilesRequested());
	}

	@Test
	public void screensGoneBeforeTheirFetchFailsStayQuiet() throws Exception {
		KumiDataManager mgr = KumiDataManager.getInstance(app);
		leaveWhileFetching(CartoonDroidActivity.class, mgr, "m_FetchTask");
		leaveWhileFetching(KumiSearchActivity.class, mgr, "m_SearchRecTask");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Starts the screen with its first fetch held, lets the screen go, then fails the fetch. */
	private static void leaveWhileFetching(Class<? extends Activity> type, final KumiDataManager mgr, final String strTask) throws Exception {
		// A bound socket that never accepts leaves the app's connection waiting, so the screen's
		// first fetch hangs until the socket closes and the fetch fails.
		ServerSocket hold = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(hold.getLocalPort()));
		// The screen goes all the way to destroy while its fetch is still open.
		Robolectric.buildActivity(type).setup().pause().stop().destroy();
		hold.close();
		// Reads the data manager's private task field by reflection; null means the failed fetch
		// has finished.
		waitFor(() -> null == field(mgr, strTask));
		Thread.sleep(300);
		// Lets any error dialog posted by the failed fetch come up before the caller checks for
		// one.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pagingSkipsEmptyFileAndRetriesFailedFetch() throws Exception {
		// Binding and then closing a port leaves nothing listening there, so the first fetch is
		// refused at once.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		final CartoonDroidActivity droid = Robolectric.buildActivity(CartoonDroidActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		// The progress indicator stays up while the retry dialog waits.
		assertEquals(View.VISIBLE, droid.findViewById(R.id.list_view_in_progress_id).getVisibility());

		// Points the proxy back at the test server so that the retry succeeds.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final GridView grid = (GridView) droid.findViewById(R.id.list_view_grid_id);
		waitFor(() -> grid.getChildCount() > 0);
		assertEquals(10, grid.getAdapter().getCount());

		// the end of file 1 fetches file 2, which is empty, so file 3 follows
		scrollToEnd(grid);
		waitFor(() -> grid.getAdapter().getCount() == 20);
		scrollToEnd(grid);
		waitFor(() -> grid.getAdapter().getCount() == 30);
		// fileNums is 4: no file past it is asked for
		scrollToEnd(grid);
		// Gives any fetch the third drag might start time to reach the server before the log is
		// read.
		Thread.sleep(300);
		waitFor(() -> true);
		// the failed fetch never reached the server; the retry asked for file 1 again
		assertEquals(Arrays.asList("1", "2", "3", "4"), listFilesRequested());
	}

	/**
	 * The whole request must match, so a request ending in /video3.xml yields "3" and anything
	 * else is dropped; the log's order is kept.
	 */
	private List<String> listFilesRequested() {
		List<String> files = new ArrayList<String>();
		for (String request : server.m_Requests) {
			Matcher m = Pattern.compile(".*/video(\\d+)\\.xml").matcher(request);
			if (m.matches()) {
				files.add(m.group(1));
			}
		}
		return files;
	}

	/** Drags the grid slowly upwards until its last item shows. */
	static void scrollToEnd(GridView grid) throws Exception {
		// Each move lifts the finger 50 px, a second after the last, stopping after 50 moves or
		// once the last item shows; the release comes 100 s later at the top edge.
		long lTime = SystemClock.uptimeMillis();
		float x = grid.getWidth() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime, MotionEvent.ACTION_DOWN, x, grid.getHeight() - 1, 0));
		for (int i = 0; i < 50 && grid.getLastVisiblePosition() < grid.getAdapter().getCount() - 1; i++) {
			grid.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime + 1000 * (i + 1), MotionEvent.ACTION_MOVE, x, grid.getHeight() - 1 - 50 * (i + 1), 0));
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime + 100000, MotionEvent.ACTION_UP, x, 0, 0));
	}
}
