/*
 * Exercises the search page against the content server that AppTestBase keeps in server, which the
 * app reaches through the http.proxyPort property. openSearch opens the page, re-creates it and
 * waits for its hot list. The tests then type text, press search and use waitFor, because results
 * arrive after the click returns. A test that stops the server creates a new one on a free port
 * and points http.proxyPort at it before the app's next request. The slow hot-list test points the
 * property at its own socket for a single connection.
 */
package com.evrelin.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.evrelin.cartoon.R;

import contentserver.ContentServer;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {
	@Test
	public void searchShowsHotListResultsAndNotFound() throws Exception {
		final KumiSearchActivity search = openSearch();
		final GridView grid = (GridView) search.findViewById(R.id.search_view_result_grid_id);
		EditText text = (EditText) search.findViewById(R.id.search_view_search_text_id);
		// a space typed after a word stays for the next word
		text.setText("one");
		// The field's filter keeps a trailing space.
		text.append(" ");
		assertEquals("one ", text.getText().toString());
		// The full-width "！" is dropped from what is set.
		text.setText("小熊！");
		assertEquals("小熊", text.getText().toString());
		search.findViewById(R.id.search_view_search_button_id).performClick();
		// Two presses follow with no wait while the first search can still run; the latest toast
		// must be the waiting text.
		search.findViewById(R.id.search_view_search_button_id).performClick();
		assertEquals("正在搜索相关视频，请稍候...", ShadowToast.getTextOfLatestToast());
		// The label turns visible when results are in, so it is the signal waited on.
		waitFor(() -> search.findViewById(R.id.search_view_result_label_id).getVisibility() == View.VISIBLE);
		// m_Requests keeps raw queries, so the typed text appears UTF-8 percent-encoded.
		assertTrue(server.m_Requests.contains("/client/interface/dh_xml/search.php?search_str=%E5%B0%8F%E7%86%8A"));
		assertEquals(3, grid.getAdapter().getCount());
		// The label puts the text in full-width quotes and ends with the count, here 3, the same
		// as the adapter's count.
		assertEquals("搜索 ＂小熊＂ 相关信息 共 3 条", text(search.findViewById(R.id.search_view_result_label_id)));
		assertEquals(View.GONE, search.findViewById(R.id.search_view_noresult_id).getVisibility());

		// a result opens its details in search mode
		waitFor(() -> grid.getChildCount() == 3);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		CartoonIntroductionActivity details = startNext(search, CartoonIntroductionActivity.class);
		assertEquals("小熊学数学", text(details.findViewById(R.id.introduction_title_id)));
		details.findViewById(R.id.introduction_play_button_id).performClick();
		// A result from search gives a play request with search_mode true, unlike the grid's in
		// PlayerTest.
		PlayerTest.assertPlayRequest(details, 1, 0, true);

		text.setText("飞机");
		search.findViewById(R.id.search_view_search_button_id).performClick();
		// No title holds this text, so the list is empty; the page hides the grid, shows the
		// no-result view and still labels 0.
		waitFor(() -> search.findViewById(R.id.search_view_noresult_id).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals("搜索 ＂飞机＂ 相关信息 共 0 条", text(search.findViewById(R.id.search_view_result_label_id)));
	}

	@Test
	public void failedSearchOffersRetry() throws Exception {
		final KumiSearchActivity search = openSearch();
		// With the server stopped, the search request fails and the page shows an alert dialog.
		server.stop();
		((EditText) search.findViewById(R.id.search_view_search_text_id)).setText("海底");
		search.findViewById(R.id.search_view_search_button_id).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		// Port 0 takes any free port, so the new port must go into http.proxyPort before the retry
		// sends its request.
		server = new ContentServer(0);
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> search.findViewById(R.id.search_view_result_label_id).getVisibility() == View.VISIBLE);
		assertEquals("搜索 ＂海底＂ 相关信息 共 1 条", text(search.findViewById(R.id.search_view_result_label_id)));
	}

	@Test
	public void searchAfterTheHotListFailsOrWhileItArrives() throws Exception {
		// the hot list comes in two parts, the second one after the user has searched
		final ServerSocket slow = new ServerSocket(0);
		final CountDownLatch searched = new CountDownLatch(1);
		new Thread(() -> {
			try (Socket socket = slow.accept()) {
				OutputStream os = socket.getOutputStream();
				os.write("HTTP/1.0 200 OK\r\nContent-Type: text/xml\r\n\r\n<root><item><title>甲</title></item>".getBytes("UTF-8"));
				os.flush();
				searched.await();
				os.write("<item><title>乙</title></item></root>".getBytes("UTF-8"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
		final KumiSearchActivity search = Robolectric.buildActivity(KumiSearchActivity.class).setup().get();
		// A total of 1 shows that the app used the first item before the rest of the response
		// came.
		waitFor(() -> KumiDataManager.getInstance(app).getSearchItemTotalCount() == 1);
		// The slow socket serves one connection, so the search must go to the full server.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		((EditText) search.findViewById(R.id.search_view_search_text_id)).setText("海底");
		search.findViewById(R.id.search_view_search_button_id).performClick();
		// The rest of the hot list is released only after the click, so it arrives during the
		// search; the search still shows its own single result.
		searched.countDown();
		assertFound(search, "海底", 1);
		slow.close();

		// a hot list that failed: the search's result still shows as one
		server.stop();
		final KumiSearchActivity failed = Robolectric.buildActivity(KumiSearchActivity.class).setup().get();
		// The failed hot list shows a dialog; the negative button is pressed here, not the
		// positive one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		server = new ContentServer(0);
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		((EditText) failed.findViewById(R.id.search_view_search_text_id)).setText("小熊");
		failed.findViewById(R.id.search_view_search_button_id).performClick();
		assertFound(failed, "小熊", 3);
	}

	/** Waits for the search's label, which gives the count of the results that the grid shows. */
	private void assertFound(final KumiSearchActivity search, String strText, int iCount) throws Exception {
		final GridView grid = (GridView) search.findViewById(R.id.search_view_result_grid_id);
		// Only the label is waited on, so the grid must already hold the results when it turns
		// visible.
		waitFor(() -> search.findViewById(R.id.search_view_result_label_id).getVisibility() == View.VISIBLE);
		assertEquals("搜索 ＂" + strText + "＂ 相关信息 共 " + iCount + " 条", text(search.findViewById(R.id.search_view_result_label_id)));
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(iCount, grid.getAdapter().getCount());
	}

	/**
	 * Opens the search page, turns the screen, which re-creates it, and waits for its hot list: the
	 * items whose status is 1.
	 */
	private KumiSearchActivity openSearch() throws Exception {
		ActivityController<KumiSearchActivity> controller = Robolectric.buildActivity(KumiSearchActivity.class).setup();
		final GridView first = (GridView) controller.get().findViewById(R.id.search_view_result_grid_id);
		// The first instance must hold its full hot list of 5 before it is re-created.
		waitFor(() -> first.getAdapter().getCount() == 5);
		// recreate gives a new activity instance, so its views are looked up again.
		final KumiSearchActivity search = controller.recreate().get();
		final GridView grid = (GridView) search.findViewById(R.id.search_view_result_grid_id);
		waitFor(() -> grid.getAdapter().getCount() == 5);
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_view_recommend_logo).getVisibility());
		assertTrue(server.m_Requests.contains("/client/interface/dh_xml/video_hot.xml"));
		return search;
	}
}
