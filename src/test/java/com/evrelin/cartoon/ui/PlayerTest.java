/*
 * Drives the player activity under Robolectric. It checks the start requests that the grid and
 * details pages send, and the title, URL and episode switching once a Flash plugin is installed.
 * It also checks the market dialog when the plugin is absent, and the title bar when the cartoon
 * is not in the loaded list. Tests that need the cartoon list call startApp first. The helpers at
 * the end build a player, touch an episode row, and read the next started intent; SearchTest
 * reuses assertPlayRequest.
 */
package com.evrelin.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrelin.cartoon.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlayerTest extends AppTestBase {
	@Test
	public void playRequestsCarryItemEpisodeAndMode() throws Exception {
		CartoonDroidActivity droid = startApp().get();
		GridView grid = (GridView) droid.findViewById(R.id.list_view_grid_id);
		// Grid child 1 asks for item 1 at episode index 0; the button is sent ACTION_UP, the event
		// that ends a tap, not a click.
		touch(grid.getChildAt(1).findViewById(R.id.cartoon_grid_item_play_button_id), MotionEvent.ACTION_UP);
		assertPlayRequest(droid, 1, 0, false);

		// assertPlayRequest consumes the intent it reads, so each later check sees only the
		// request started since the previous one.
		CartoonIntroductionActivity details = DetailsTest.openDetails(droid, 2);
		details.findViewById(R.id.introduction_play_button_id).performClick();
		assertPlayRequest(details, 2, 0, false);
		details.findViewById(1001).performClick();
		details.findViewById(10004).performClick();
		// After the clicks on views 1001 and 10004, the same item is requested at index 64 instead
		// of 0.
		assertPlayRequest(details, 2, 64, false);
	}

	@Test
	public void playerPlaysEpisodesOfTheSameCartoon() throws Exception {
		installFlashPlugin();
		startApp();
		// Item 3 with index 2 gives episode 3 and /play/4/3.html, so both ids are zero-based and
		// show up one higher. Index 4 giving 5.html and index 1 giving 2.html below follow the
		// same rule.
		CartoonPlayerActivity player = startPlayer(3, 2);
		WebView web = (WebView) player.findViewById(R.id.player_webview_id);
		TextView title = (TextView) field(player, "m_TitleView");
		assertEquals("数字王国 第3集", title.getText().toString());
		assertEquals("http://video.example/play/4/3.html", shadowOf(web).getLastLoadedUrl());

		PopupWindow titleBar = (PopupWindow) field(player, "m_TitleBarView");
		// Tasks the player posts with a delay run only as the main looper's clock is advanced, so
		// the bar is checked after 3 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(titleBar.isShowing());
		Button select = (Button) titleBar.getContentView().findViewById(R.id.player_title_select_button_id);
		select.performClick();
		PopupWindow indexList = (PopupWindow) field(player, "m_IndexListWindow");
		assertTrue(select.isSelected());
		assertTrue(indexList.isShowing());
		// chooseEpisode takes a zero-based row, so row 4 is episode 5.
		chooseEpisode(indexList, 4);
		assertEquals("数字王国 第5集", title.getText().toString());
		assertEquals("http://video.example/play/4/5.html", shadowOf(web).getLastLoadedUrl());

		// a minute of play moves the cartoon to the head of the grid; the player stays with it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// Position 0 is read from KumiDataManager itself, so the reorder is checked in the data,
		// not on screen.
		assertEquals("数字王国", KumiDataManager.getInstance(app).getItemAtPosition(0).getTitle());
		chooseEpisode(indexList, 1);
		assertEquals("数字王国 第2集", title.getText().toString());
		assertEquals("http://video.example/play/4/2.html", shadowOf(web).getLastLoadedUrl());
		// a row chosen with the keys switches the episode too
		ListView list = (ListView) indexList.getContentView().findViewById(R.id.index_list_id);
		// This goes through the list's item-click listener rather than the row touch that
		// chooseEpisode sends; position and id 3 mean episode 4.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		assertEquals("数字王国 第4集", title.getText().toString());
		assertEquals("http://video.example/play/4/4.html", shadowOf(web).getLastLoadedUrl());

		// the title bar hides on a tap and shows again on the next
		touch(web, MotionEvent.ACTION_DOWN);
		assertFalse(titleBar.isShowing());
		touch(web, MotionEvent.ACTION_DOWN);
		assertTrue(titleBar.isShowing());
		titleBar.getContentView().findViewById(R.id.player_title_back_button_id).performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void withoutPluginTheDialogOffersTheMarket() throws Exception {
		startApp();
		CartoonPlayerActivity player = startPlayer(0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("缺少插件", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Android delivers dialog button clicks through a handler message, so the looper must be
		// idled before the market intent exists.
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.adobe.flashplayer", market.getDataString());
		// back without the plugin: a tap on the blank player and back close it
		touch(player.findViewById(R.id.player_webview_id), MotionEvent.ACTION_DOWN);
		player.onBackPressed();
		assertTrue(player.isFinishing());

		// the plugin installed from the market: on return the player starts again with its request
		ActivityController<CartoonPlayerActivity> controller = Robolectric.buildActivity(CartoonPlayerActivity.class, player.getIntent()).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The plugin is installed between pause and resume, so only the resume can find it; the
		// player then finishes and starts a new one.
		controller.pause();
		installFlashPlugin();
		controller.resume();
		assertTrue(controller.get().isFinishing());
		// Episode 1 and /play/1/1.html for item 0, index 0 show that the request was passed on
		// unchanged.
		CartoonPlayerActivity again = startNext(controller.get(), CartoonPlayerActivity.class);
		assertEquals("小熊历险记 第1集", ((TextView) field(again, "m_TitleView")).getText().toString());
		assertEquals("http://video.example/play/1/1.html", shadowOf((WebView) again.findViewById(R.id.player_webview_id)).getLastLoadedUrl());
	}

	@Test
	public void playerWithoutItsCartoonKeepsTheTitleBarWorking() throws Exception {
		installFlashPlugin();
		// the grid's list is not loaded: the item is not found
		CartoonPlayerActivity player = startPlayer(0, 0);
		PopupWindow titleBar = (PopupWindow) field(player, "m_TitleBarView");
		// The bar shows within 3 seconds and hides by itself 10 seconds later, even with no
		// cartoon found.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(titleBar.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(titleBar.isShowing());
		player.onBackPressed();
		assertTrue(player.isFinishing());
	}

	/**
	 * Builds a fully started player, always outside search mode; whether startApp and
	 * installFlashPlugin ran is up to the caller.
	 */
	static CartoonPlayerActivity startPlayer(int item, int index) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartoonPlayerActivity.class);
		intent.putExtra("ItemId", item);
		intent.putExtra("IndexId", index);
		intent.putExtra("search_mode", false);
		return Robolectric.buildActivity(CartoonPlayerActivity.class, intent).setup().get();
	}

	/** Touches row index of the player's episode list. */
	static void chooseEpisode(PopupWindow indexList, int index) {
		ListView list = (ListView) indexList.getContentView().findViewById(R.id.index_list_id);
		View row = list.getAdapter().getView(index, null, list);
		// The row comes from the adapter, not from the list's laid-out children; idling runs what
		// the touch posts before the caller checks the title.
		touch(row, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A missing intent fails at getComponent. The defaults make an absent extra fail: -1 is never
	 * an expected id here, and the boolean default is the opposite of searchMode.
	 */
	static void assertPlayRequest(android.app.Activity from, int item, int index, boolean searchMode) {
		Intent play = shadowOf(from).getNextStartedActivity();
		assertEquals(CartoonPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(item, play.getIntExtra("ItemId", -1));
		assertEquals(index, play.getIntExtra("IndexId", -1));
		assertEquals(searchMode, play.getBooleanExtra("search_mode", !searchMode));
	}
}
