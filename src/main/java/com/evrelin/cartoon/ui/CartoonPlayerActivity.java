/*
 * Plays one episode of a cartoon item in a WebView that needs the Flash plugin, with a popup title
 * bar and a popup episode list over it. onCreate checks for the plugin, reads the item position,
 * episode and search mode from the starting intent, builds both popups, loads the episode URL from
 * KumiDataManager and posts two delayed messages to m_PlayerHandler. That handler owns the shared
 * timing: one message shows or hides the title bar, and the other counts a play once an episode
 * has run for a minute. An episode change comes from a list click or from a broadcast, and each
 * path checks the remaining play count, reloads the page and restarts the counting timer. onResume
 * and onPause register the receiver and cancel pending messages, in that order.
 */
package com.evrelin.cartoon.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.evrelin.cartoon.R;

import java.util.List;

public class CartoonPlayerActivity extends Activity {

	private static final String TAG = "CartoonPlayerActivity";

	/**
	 * Milliseconds an episode must stay loaded before the play is counted; switching episodes or
	 * pausing before then cancels the count.
	 */
	private static final int CARTOON_COUNTING_TIMER = 60000;
	/**
	 * The message arg1 chooses the action: 1 shows the bar (posted only by onCreate) and 0 hides
	 * it when the timer ends.
	 */
	private static final int HANDLE_PLAYER_SHOW_TITLE_BAR_DELAY = 1;
	private static final int HANDLE_PLAYER_COUNTING = 2;
	/**
	 * Milliseconds after onCreate before the title bar first appears, which gives the root layout
	 * time to be measured.
	 */
	private static final int TITLE_BAR_INIT_DELAY_TIME = 3000;
	/**
	 * Milliseconds the title bar stays up after the last show or select-button press before it
	 * hides.
	 */
	private static final int TITLE_BAR_DELAY_TIME = 10000;

	private RelativeLayout m_RootLayout;
	/**
	 * Pixel position of the episode popup, read from dimension resources in onCreate and also used
	 * as its update offset.
	 */
	private int m_indexTableWindowLeft;
	private int m_indexTableWindowTop;

	private PopupWindow m_TitleBarView;
	private PopupWindow m_IndexListWindow;

	/**
	 * Set only when the handler first shows the bar; the touch and click paths read the root width
	 * directly.
	 */
	private int m_iScreenWidth;

	/**
	 * Position of the item in the data manager's search list or main list, as m_bSearchMode
	 * chooses; videoLimitCountDown resets it to 0 for the main list.
	 */
	private int m_iCurrentItem;
	/**
	 * Zero-based episode number; titles show it plus one, so index 0 reads as "第1集".
	 */
	private int m_iCurrentIndex;
	private boolean m_bSearchMode;

	private Button m_SelectIndexBtn;

	private WebView m_WebView;
	/**
	 * URL of the current episode, loaded again in onResume when the WebView is built there.
	 */
	private String m_strUrl;
	private TextView m_TitleView;

	/**
	 * Registered only between onResume and onPause, so a broadcast sent while paused is not
	 * received.
	 */
	BroadcastReceiver m_Receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action string must match the IntentFilter built in onResume.
			if (intent.getAction().equals("INTENT_ACTION_START_PLAY")) {
				StatService.onEvent(CartoonPlayerActivity.this,
						"PLAYER_ITEM_SELECT", "播放页剧集按钮事件");
				int pos = intent.getIntExtra("IndexId", 0);
				Log.d(TAG, "change to index " + pos + ", start to play...");

				// When no plays remain, the alert's only button finishes the activity.
				if (reatchVideoLimited()) {
					showVideoLimitAlert();
				} else {
					// The current page is stopped and paused before the new URL loads; the
					// onResume call afterwards restarts the view.
					m_WebView.stopLoading();
					m_WebView.onPause();

					// Dropping the pending count means an episode left within the minute is not
					// counted; the timer restarts for the new one.
					m_PlayerHandler.removeMessages(HANDLE_PLAYER_COUNTING);

					m_iCurrentIndex = pos;
					KumiDataManager mgr = KumiDataManager
							.getInstance(getApplicationContext());
					KumiGridItemInfo item;
					if (m_bSearchMode) {
						item = mgr.getSearchItemAtPositon(m_iCurrentItem);
					} else {
						item = mgr.getItemAtPosition(m_iCurrentItem);
					}

					String strTitle = item.getTitle() + " 第"
							+ (m_iCurrentIndex + 1) + "集";
					m_TitleView.setText(strTitle);
					String strUrl = item.getVideoUrlOfIndex(m_iCurrentIndex);
					Log.d(TAG, "loadurl:" + strUrl);
					m_strUrl = strUrl;
					m_WebView.loadUrl(m_strUrl);
					m_WebView.onResume();

					m_PlayerHandler.sendEmptyMessageDelayed(
							HANDLE_PLAYER_COUNTING, CARTOON_COUNTING_TIMER);
				}

			}
		}

	};

	/**
	 * Returns false in every case, so the WebView still receives the touch for the page content.
	 */
	View.OnTouchListener m_OnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Without the plugin there is no title bar, and a touch only passes on.
			if (v.getId() == R.id.player_webview_id && m_TitleBarView != null) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d(TAG, "webView touch down!!!");
					if (m_TitleBarView.isShowing()) {
						Log.d(TAG, "click to hide titlebar!!!");
						m_SelectIndexBtn.setSelected(false);
						m_TitleBarView.dismiss();
						m_IndexListWindow.dismiss();
						m_PlayerHandler
								.removeMessages(HANDLE_PLAYER_SHOW_TITLE_BAR_DELAY);
					} else {
						Log.d(TAG, "click to show titlebar!!!");
						m_TitleBarView.showAtLocation(m_RootLayout,
								Gravity.LEFT | Gravity.TOP, 0, 0);
						// The bar spans the root layout's width at a fixed 95 pixels high; the
						// popup has no size until this update.
						m_TitleBarView.update(0, 0, m_RootLayout.getWidth(), 95);

						// arg1 0 makes this message hide the bar when it fires.
						Message msg = m_PlayerHandler.obtainMessage(
								HANDLE_PLAYER_SHOW_TITLE_BAR_DELAY, 0, 0);
						m_PlayerHandler.sendMessageDelayed(msg,
								TITLE_BAR_DELAY_TIME);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.d(TAG, "webView touch up!!!");
				}
			}

			return false;
		}
	};

	/**
	 * Only logs the selection; episode changes go through the click listener.
	 */
	AdapterView.OnItemSelectedListener m_OnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d(TAG, "onItemSelected: positon=" + position);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Unlike the receiver, this path does not stop or pause the WebView; loadUrl replaces the page
	 * directly.
	 */
	AdapterView.OnItemClickListener m_OnIndexClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d(TAG, "on item click: " + position);

			// Same limit check as the receiver: at zero plays the alert is shown and nothing
			// loads.
			if (reatchVideoLimited()) {
				showVideoLimitAlert();
			} else {
				m_PlayerHandler.removeMessages(HANDLE_PLAYER_COUNTING);

				m_iCurrentIndex = position;
				KumiDataManager mgr = KumiDataManager
						.getInstance(getApplicationContext());
				KumiGridItemInfo item;
				if (m_bSearchMode) {
					item = mgr.getSearchItemAtPositon(m_iCurrentItem);
				} else {
					item = mgr.getItemAtPosition(m_iCurrentItem);
				}

				String strTitle = item.getTitle() + " 第" + (m_iCurrentIndex + 1)
						+ "集";
				m_TitleView.setText(strTitle);
				String strUrl = item.getVideoUrlOfIndex(m_iCurrentIndex);
				Log.d(TAG, "loadurl:" + strUrl);
				m_strUrl = strUrl;
				m_WebView.loadUrl(m_strUrl);

				m_PlayerHandler.sendEmptyMessageDelayed(HANDLE_PLAYER_COUNTING,
						CARTOON_COUNTING_TIMER);
			}
		}
	};

	/**
	 * One listener serves the back button, the WebView, the select button and the root layout,
	 * told apart by view id.
	 */
	View.OnClickListener m_OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.player_title_back_button_id) {
				StatService.onEvent(CartoonPlayerActivity.this, "PLAYER_BACK",
						"播放页返回按钮事件");
				// Both popups are dismissed and nulled before finish so their windows are not left
				// attached; the null title bar also makes later WebView clicks and onBackPressed
				// skip them.
				m_TitleBarView.dismiss();
				m_TitleBarView = null;
				m_IndexListWindow.dismiss();
				m_IndexListWindow = null;
				m_PlayerHandler.removeMessages(HANDLE_PLAYER_SHOW_TITLE_BAR_DELAY);
				finish();
			} else if (id == R.id.player_webview_id && m_TitleBarView != null) {
				if (m_TitleBarView.isShowing()) {
					Log.d(TAG, "click to hide titlebar!!!");
					m_SelectIndexBtn.setSelected(false);
					m_TitleBarView.dismiss();
					m_IndexListWindow.dismiss();
					m_PlayerHandler
							.removeMessages(HANDLE_PLAYER_SHOW_TITLE_BAR_DELAY);
				} else {
					Log.d(TAG, "click to show titlebar!!!");
					m_TitleBarView.showAtLocation(m_RootLayout,
							Gravity.LEFT | Gravity.TOP, 0, 0);
					m_TitleBarView.update(0, 0, m_RootLayout.getWidth(), 95);

					Message msg = m_PlayerHandler.obtainMessage(
							HANDLE_PLAYER_SHOW_TITLE_BAR_DELAY, 0, 0);
					m_PlayerHandler.sendMessageDelayed(msg, TITLE_BAR_DELAY_TIME);
				}
			} else if (id == R.id.player_title_select_button_id) {
				Log.d(TAG, "select index button click, select="
						+ v.isSelected());
				StatService.onEvent(CartoonPlayerActivity.this,
						"PLAYER_SELECT_BUTTON", "播放页选集按钮事件");
				// Any press of the select button restarts the ten-second hide timer from that
				// moment.
				m_PlayerHandler.removeMessages(HANDLE_PLAYER_SHOW_TITLE_BAR_DELAY);
				if (m_SelectIndexBtn.isSelected()) {
					m_SelectIndexBtn.setSelected(false);
					m_IndexListWindow.dismiss();
				} else {
					m_SelectIndexBtn.setSelected(true);
					m_IndexListWindow.showAtLocation(m_RootLayout,
							Gravity.LEFT | Gravity.TOP, m_indexTableWindowLeft,
							m_indexTableWindowTop);
					// The episode list popup is 150 by 140 pixels wider...
					m_IndexListWindow.update(m_indexTableWindowLeft,
							m_indexTableWindowTop, 150, 340);
				}
				Message msg = m_PlayerHandler.obtainMessage(
						HANDLE_PLAYER_SHOW_TITLE_BAR_DELAY, 0, 0);
				m_PlayerHandler.sendMessageDelayed(msg, TITLE_BAR_DELAY_TIME);
			} else if (id == R.id.player_layout_id) {
				// The root layout gets this listener only in onCreate's plugin branch, so the
				// title bar exists whenever this runs.
				if (m_TitleBarView.isShowing()) {
					Log.d(TAG, "click to hide titlebar!!!");
					m_SelectIndexBtn.setSelected(false);
					m_TitleBarView.dismiss();
					m_IndexListWindow.dismiss();
					m_PlayerHandler
							.removeMessages(HANDLE_PLAYER_SHOW_TITLE_BAR_DELAY);
				} else {
					Log.d(TAG, "click to show titlebar!!!");
					m_TitleBarView.showAtLocation(m_RootLayout,
							Gravity.LEFT | Gravity.TOP, 0, 0);
					m_TitleBarView.update(0, 0, m_RootLayout.getWidth(), 95);

					Message msg = m_PlayerHandler.obtainMessage(
							HANDLE_PLAYER_SHOW_TITLE_BAR_DELAY, 0, 0);
					m_PlayerHandler.sendMessageDelayed(msg, TITLE_BAR_DELAY_TIME);
				}
			}

		}
	};

	/**
	 * Created as a field, so it is bound to the thread that builds the activity, the main thread,
	 * and runs UI work there.
	 */
	Handler m_PlayerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_PLAYER_SHOW_TITLE_BAR_DELAY:
				if (msg.arg1 == 1) {
					// By the time this message fires, three seconds after onCreate, the root
					// layout has a measured width to size the bar.
					m_iScreenWidth = m_RootLayout.getWidth();
					m_TitleBarView.showAtLocation(m_RootLayout,
							Gravity.LEFT | Gravity.TOP, 0, 0);
					m_TitleBarView.update(0, 0, m_iScreenWidth, 95);

					Message msg2 = m_PlayerHandler.obtainMessage(
							HANDLE_PLAYER_SHOW_TITLE_BAR_DELAY, 0, 0);
					m_PlayerHandler.sendMessageDelayed(msg2,
							TITLE_BAR_DELAY_TIME);
					break;
				} else {
					Log.d(TAG, "time up, hide title bar!!!!");
					// While the episode list is open the hide is postponed another ten seconds and
					// checked again each time.
					if (m_IndexListWindow.isShowing()) {
						Message msg2 = m_PlayerHandler.obtainMessage(
								HANDLE_PLAYER_SHOW_TITLE_BAR_DELAY, 0, 0);
						m_PlayerHandler.sendMessageDelayed(msg2,
								TITLE_BAR_DELAY_TIME);
						break;
					}

					m_SelectIndexBtn.setSelected(false);
					m_TitleBarView.dismiss();
				}

				break;
			// Fires a minute after an episode load unless a switch or pause removed it first.
			case HANDLE_PLAYER_COUNTING:
				videoLimitCountDown();
				break;
			default:
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cartoon_player_layout);

		// Without the plugin every view field stays null and only the install dialog is shown;
		// onResume then builds the WebView.
		if (checkFlashPlugin()) {
			Intent intent = getIntent();
			m_iCurrentItem = intent.getIntExtra("ItemId", 0);
			m_iCurrentIndex = intent.getIntExtra("IndexId", 0);
			m_bSearchMode = intent.getBooleanExtra("search_mode", false);

			// getDimension gives pixels as a float; the cast drops any fraction.
			m_indexTableWindowLeft = (int) getResources().getDimension(
					R.dimen.index_list_window_left);
			m_indexTableWindowTop = (int) getResources().getDimension(
					R.dimen.index_list_window_top);

			m_RootLayout = (RelativeLayout) findViewById(R.id.player_layout_id);
			m_RootLayout.setOnClickListener(m_OnClickListener);

			LayoutInflater inflater = getLayoutInflater();

			LinearLayout titleLayout = (LinearLayout) inflater.inflate(
					R.layout.cartoon_player_title_layout, null);

			m_TitleView = (TextView) titleLayout
					.findViewById(R.id.player_title_text_id);

			Button btnBack = (Button) titleLayout
					.findViewById(R.id.player_title_back_button_id);
			btnBack.setOnClickListener(m_OnClickListener);

			m_SelectIndexBtn = (Button) titleLayout
					.findViewById(R.id.player_title_select_button_id);
			m_SelectIndexBtn.setOnClickListener(m_OnClickListener);
			m_SelectIndexBtn.setSelected(false);

			// Created without a size; each show is followed by update to give it one.
			m_TitleBarView = new PopupWindow(titleLayout);
			m_TitleBarView.setTouchable(true);
			m_TitleBarView.setOutsideTouchable(true);

			initWebView();

			KumiDataManager mgr = KumiDataManager
					.getInstance(getApplicationContext());
			KumiGridItemInfo item;
			// The same position picks from a different list depending on whether the player was
			// opened from search.
			if (m_bSearchMode) {
				item = mgr.getSearchItemAtPositon(m_iCurrentItem);
			} else {
				item = mgr.getItemAtPosition(m_iCurrentItem);
			}

			// The episode list and the first load come only when the item is found; without it the
			// episode window is empty.
			if (item != null) {
				IndexListAdapter adapter = new IndexListAdapter(this,
						item.getVideoTotalCount());
				LinearLayout indexListLayout = (LinearLayout) inflater.inflate(
						R.layout.index_list_layout, null);
				ListView indexListView = (ListView) indexListLayout
						.findViewById(R.id.index_list_id);
				indexListView.setAdapter(adapter);
				indexListView.setOnItemClickListener(m_OnIndexClickListener);
				indexListView.setOnItemSelectedListener(m_OnItemSelectedListener);

				m_IndexListWindow = new PopupWindow(indexListLayout);
				m_IndexListWindow.setTouchable(true);
				m_IndexListWindow.setOutsideTouchable(true);

				String strTitle = item.getTitle() + " 第"
						+ (m_iCurrentIndex + 1) + "集";
				m_TitleView.setText(strTitle);
				String strUrl = item.getVideoUrlOfIndex(m_iCurrentIndex);
				Log.d(TAG, "loadurl:" + strUrl);
				m_strUrl = strUrl;
				m_WebView.loadUrl(m_strUrl);

				// Counting for the first episode starts a minute after this load.
				m_PlayerHandler.sendEmptyMessageDelayed(HANDLE_PLAYER_COUNTING,
						CARTOON_COUNTING_TIMER);
			} else {
				m_IndexListWindow = new PopupWindow(inflater.inflate(
						R.layout.index_list_layout, null));
			}

			// arg1 1 makes the handler show the bar three seconds from now and then post its own
			// hide.
			Message msg = m_PlayerHandler.obtainMessage(
					HANDLE_PLAYER_SHOW_TITLE_BAR_DELAY, 1, 0);
			m_PlayerHandler.sendMessageDelayed(msg, TITLE_BAR_INIT_DELAY_TIME);
		} else {
			showNoFlashPluginDialog();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d(TAG, "onBackPressed...");
		// Runs after super.onBackPressed, which starts finishing the activity; dismissing the
		// popups avoids leaving their windows attached. Without the plugin there are none.
		if (m_TitleBarView != null) {
			m_TitleBarView.dismiss();
			m_TitleBarView = null;
			m_IndexListWindow.dismiss();
			m_IndexListWindow = null;
		}
		// Runs in both branches; without the plugin there is simply no pending message to remove.
		m_PlayerHandler.removeMessages(HANDLE_PLAYER_SHOW_TITLE_BAR_DELAY);
	}

	@Override
	protected void onResume() {
		super.onResume();

		StatService.onResume(this);

		// A fresh registration on every resume is matched by the unregister in onPause.
		IntentFilter filter = new IntentFilter("INTENT_ACTION_START_PLAY");
		registerReceiver(m_Receiver, filter);

		// m_WebView is null here when onCreate skipped setup, so the view is built on first
		// resume. When the plugin has been installed since, the player starts again with the same
		// request, and this time onCreate sets it up.
		if (m_WebView == null) {
			initWebView();
			m_WebView.loadUrl(m_strUrl);
		} else if (m_TitleBarView == null && checkFlashPlugin()) {
			// The same intent is reused, so the item, episode and search-mode extras carry over to
			// the new instance.
			startActivity(getIntent());
			finish();
		} else {
			m_WebView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		StatService.onPause(this);

		Log.d(TAG, "onPause...");

		unregisterReceiver(m_Receiver);
		// onResume does not post the counting message again, so after a pause a play is counted
		// only when an episode is loaded again.
		m_PlayerHandler.removeMessages(HANDLE_PLAYER_COUNTING);
		m_PlayerHandler.removeMessages(HANDLE_PLAYER_SHOW_TITLE_BAR_DELAY);

		// The WebView is null here only when onCreate skipped setup and onResume has not yet run.
		if (m_WebView != null) {
			m_WebView.onPause();
		}
	}

	private void initWebView() {
		// Works in both branches because setContentView runs before the plugin check in onCreate.
		m_WebView = (WebView) findViewById(R.id.player_webview_id);
		m_WebView.setBackgroundColor(0xFF000000);
		m_WebView.setOnClickListener(m_OnClickListener);
		m_WebView.setOnTouchListener(m_OnTouchListener);
		m_WebView.setWebViewClient(new PlayerWebViewClient());
		// A prompt whose message is "local_obj.showSource" is a bridge from the page: its default
		// value carries the HTML, which is handed to InJavaScriptLocalObj, and confirm closes the
		// prompt without showing a dialog.
		m_WebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				if ("local_obj.showSource".equals(message)) {
					new InJavaScriptLocalObj().showSource(defaultValue);
					result.confirm();
					return true;
				}
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}
		});

		// Together with LOAD_NO_CACHE and the disabled app cache, this makes each load fetch the
		// page fresh.
		m_WebView.clearCache(true);
		m_WebView.clearHistory();
		m_WebView.clearFormData();

		WebSettings ws = m_WebView.getSettings();
		ws.setAppCacheEnabled(false);
		ws.setJavaScriptEnabled(true);
		// Plugins must be on for the Flash content in the page to run.
		ws.setPluginState(WebSettings.PluginState.ON);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	/**
	 * Scans every installed package and returns true at the first one named after the Flash player
	 * plugin; false when none matches.
	 */
	private boolean checkFlashPlugin() {
		boolean bRes = false;

		PackageManager pm = getPackageManager();
		List<PackageInfo> pkgItems = pm
				.getInstalledPackages(PackageManager.GET_SERVICES);
		for (PackageInfo item : pkgItems) {
			if ("com.adobe.flashplayer".equals(item.packageName)) {
				bRes = true;
				break;
			}
		}

		return bRes;
	}

	/**
	 * The dialog offers only an exit button, which cancels it and then finishes the activity.
	 */
	private void showVideoLimitAlert() {
		new AlertDialog.Builder(CartoonPlayerActivity.this)
				.setTitle("观看限制")
				.setMessage("今天的观看次数已经用完咯，明天再来看吧。")
				.setNegativeButton("退出观看",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								finish();
							}
						}).show();
	}

	/**
	 * The install button opens the plugin's store page through a market URI; if no activity
	 * handles it, a toast asks for a manual download and the activity stays open, so onResume
	 * checks the plugin again on return.
	 */
	private void showNoFlashPluginDialog() {
		new AlertDialog.Builder(CartoonPlayerActivity.this)
				.setTitle("缺少插件")
				.setMessage("该动画需要安装Adobe Flash Player插件才能观看，是否现在安装？")
				.setPositiveButton("立即安装",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								try {
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setData(Uri
											.parse("market://details?id=com.adobe.flashplayer"));
									startActivity(intent);
								} catch (ActivityNotFoundException anfe) {
									Toast.makeText(CartoonPlayerActivity.this,
											"没有找到google market，请手动下载插件",
											Toast.LENGTH_LONG).show();
								}
							}
						})
				.setNegativeButton("退出观看",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								finish();
							}
						}).show();
	}

	/**
	 * Run by the counting message: the data manager updates the available play count and records
	 * this item and episode in the play history.
	 */
	private void videoLimitCountDown() {
		KumiDataManager mgr = KumiDataManager
				.getInstance(getApplicationContext());
		mgr.updateVideoAvailableCount();
		mgr.setPlayHistory(m_bSearchMode, m_iCurrentItem, m_iCurrentIndex);
		// The played item is now first in the grid's list; the search results keep their order.
		if (!m_bSearchMode) {
			m_iCurrentItem = 0;
		}
	}

	/**
	 * The limit counts as reached only when the available count is exactly zero.
	 */
	private boolean reatchVideoLimited() {
		KumiDataManager mgr = KumiDataManager
				.getInstance(getApplicationContext());
		return (mgr.getVideoAvailableCount() == 0);
	}

	/**
	 * Receives the page HTML passed through the prompt bridge and only logs it.
	 */
	final class InJavaScriptLocalObj {
		@SuppressWarnings("unused")
		public void showSource(String html) {
			Log.d(TAG, "showSource:" + html);
		}
	}

	private class PlayerWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "shouldOverrideUrlLoading:" + url);
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.d(TAG, "onReceivedError:" + description);
		}

		/**
		 * 页面加载完成后，通过 local_obj 回传页面的 HTML
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "onPageFinished...");
			// The injected script calls prompt with the bridge message and the html element's
			// inner HTML wrapped in head tags, which onJsPrompt catches.
			view.loadUrl("javascript:prompt('local_obj.showSource','<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
		}
	}
}
