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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {
	@Test
	public void searchShowsHotListResultsAndNotFound() throws Exception {
		final KumiSearchActivity search = openSearch();
		final GridView grid = (GridView) search.findViewById(R.id.search_view_result_grid_id);
		EditText text = (EditText) search.findViewById(R.id.search_view_search_text_id);
		text.setText("小熊！");
		assertEquals("小熊", text.getText().toString());
		search.findViewById(R.id.search_view_search_button_id).performClick();
		search.findViewById(R.id.search_view_search_button_id).performClick();
		assertEquals("正在搜索相关视频，请稍候...", ShadowToast.getTextOfLatestToast());
		waitFor(() -> search.findViewById(R.id.search_view_result_label_id).getVisibility() == View.VISIBLE);
		assertTrue(server.m_Requests.contains("/client/interface/dh_xml/search.php?search_str=%E5%B0%8F%E7%86%8A"));
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("搜索 ＂小熊＂ 相关信息 共 3 条", text(search.findViewById(R.id.search_view_result_label_id)));
		assertEquals(View.GONE, search.findViewById(R.id.search_view_noresult_id).getVisibility());

		// a result opens its details in search mode
		waitFor(() -> grid.getChildCount() == 3);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		CartoonIntroductionActivity details = startNext(search, CartoonIntroductionActivity.class);
		assertEquals("小熊学数学", text(details.findViewById(R.id.introduction_title_id)));
		details.findViewById(R.id.introduction_play_button_id).performClick();
		PlayerTest.assertPlayRequest(details, 1, 0, true);

		text.setText("飞机");
		search.findViewById(R.id.search_view_search_button_id).performClick();
		waitFor(() -> search.findViewById(R.id.search_view_noresult_id).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals("搜索 ＂飞机＂ 相关信息 共 0 条", text(search.findViewById(R.id.search_view_result_label_id)));
	}

	@Test
	public void failedSearchOffersRetry() throws Exception {
		final KumiSearchActivity search = openSearch();
		server.stop();
		((EditText) search.findViewById(R.id.search_view_search_text_id)).setText("海底");
		search.findViewById(R.id.search_view_search_button_id).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		server = new ContentServer(0);
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> search.findViewById(R.id.search_view_result_label_id).getVisibility() == View.VISIBLE);
		assertEquals("搜索 ＂海底＂ 相关信息 共 1 条", text(search.findViewById(R.id.search_view_result_label_id)));
	}

	/** Opens the search page and waits for its hot list: the items whose status is 1. */
	private KumiSearchActivity openSearch() throws Exception {
		final KumiSearchActivity search = Robolectric.buildActivity(KumiSearchActivity.class).setup().get();
		final GridView grid = (GridView) search.findViewById(R.id.search_view_result_grid_id);
		waitFor(() -> grid.getAdapter().getCount() == 5);
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_view_recommend_logo).getVisibility());
		assertTrue(server.m_Requests.contains("/client/interface/dh_xml/video_hot.xml"));
		return search;
	}
}
