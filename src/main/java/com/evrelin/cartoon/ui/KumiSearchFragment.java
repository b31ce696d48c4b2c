/*
 * Runs the cartoon search screen: the user's text is filtered as it is typed and, on the search
 * button or the keyboard's done action, passed to the shared KumiDataManager. The manager reports
 * back through m_OnSearchEventListener, which only posts messages to m_SearchHandler, so views are
 * touched only in handleMessage, on the looper the fragment was created on. onCreate registers
 * that listener and requests the recommendation list before any search, and the handler then
 * updates views set up in onCreateView. m_bSearching blocks a second request while one is pending,
 * and m_bRecommend decides whether a result is shown as the recommendation list or as a user
 * search.
 */
package com.evrelin.cartoon.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.evrelin.cartoon.R;
import com.evrelin.cartoon.util.ImageCache;
import com.evrelin.cartoon.util.ImageFetcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class KumiSearchFragment extends Fragment {
	
	private final static String TAG = "KumiSearchFragment";
	private static final String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * The what codes m_SearchHandler uses; for a finished parse, arg1 carries the item count.
	 */
	private static final int KUMI_HANDLER_SEARCHOVER = 1;
	private static final int KUMI_HANDLER_SEARCHERROR = 2;
	
	/**
	 * Set by startToSearch once a request is sent, and cleared by every result or error message,
	 * so at most one user search is pending.
	 */
	private boolean m_bSearching = false;
	/**
	 * Starts true because onCreate loads the recommendation list before the user can search.
	 */
	private boolean m_bRecommend = true;

	private EditText m_SearchEditText;
	private ImageView m_RecImage;
	private ImageView m_NotFoundImage;
	private GridView m_GridView;
	private TextView m_SearchLabel;
	
	private KumiCartoonListAdapter m_SearchAdapter;
	private ImageFetcher mImageFetcher;
	/**
	 * Stays 0 with the no-argument constructor; otherwise it is the intent's "Launcher" extra, or
	 * ACTIVITY_LAUNCHED_BY_LIST when that extra is absent.
	 */
	private int m_iLauncher = 0;
	
	public KumiSearchFragment() {
		// The fragment manager re-creates the page through this constructor.
	}

	public KumiSearchFragment(Intent intent) {
		m_iLauncher = intent.getIntExtra("Launcher", KumiDefine.ACTIVITY_LAUNCHED_BY_LIST);
	}
	
	/**
	 * Returning false leaves the editor's own done handling to run as well, so the keyboard still
	 * closes after the search starts.
	 */
	TextView.OnEditorActionListener m_OnEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(actionId == EditorInfo.IME_ACTION_DONE) {
				startToSearch();
			}
			return false;
		}
	};
	
	/**
	 * Shared by all three buttons wired in onCreateView and told apart by view id; clicks from any
	 * other id do nothing.
	 */
	View.OnClickListener m_OnButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.search_view_search_button_id) {
				startToSearch();
			}
			else if(id == R.id.search_home_button_id) {
				StatService.onEvent(getActivity(), "SEARCH_HOME_CLICK", "搜索页返回主页按钮事件");
				Intent intent = new Intent(getActivity().getApplicationContext(), CartoonDroidActivity.class);
	            // CLEAR_TOP returns to the existing home activity and drops the activities above
	            // it, and finishing this one keeps it off the back stack.
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            getActivity().startActivity(intent);
	            getActivity().finish();
			}
			else if(id == R.id.search_view_settings_id) {
				StatService.onEvent(getActivity(), "SEARCH_SETTINGS_CLK", "搜索页设置按钮事件");
				Intent intent = new Intent(getActivity(), CartoonSettingsActivity.class);
				// Tells the settings screen it was opened from search.
				intent.putExtra("Launcher", KumiDefine.ACTIVITY_LAUNCHED_BY_SEARCH);
				startActivity(intent);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        // A quarter of the app's memory is given to the thumbnail cache, and the rest is stored
        // under the "thumbs" directory.
        cacheParams.setMemCacheSizePercent(0.25f);
        
		// Thumbnails are fetched at 100 by 133, with nothumb shown until each one loads.
		mImageFetcher = new ImageFetcher(getActivity(), 100, 133);
        mImageFetcher.setLoadingImage(R.drawable.nothumb);
        mImageFetcher.addImageCache(getFragmentManager(), cacheParams);

        KumiDataManager dataManager = KumiDataManager.getInstance(getActivity().getApplicationContext());
        // The listener is registered before the request so that a quick reply is not lost.
        dataManager.setXmlParseEventListener(m_OnSearchEventListener);
        dataManager.getSearchRecommendItemFromXml();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.cartoon_search_layout, container, false);
		
		m_GridView = (GridView)v.findViewById(R.id.search_view_result_grid_id);
		// The adapter draws its thumbnails through the same fetcher and cache as this fragment.
		m_SearchAdapter = new KumiCartoonListAdapter(getActivity(), mImageFetcher, true);
        m_GridView.setAdapter(m_SearchAdapter);
        m_GridView.setOnItemClickListener(m_OnGridItemClickListener);

        m_SearchEditText = (EditText)v.findViewById(R.id.search_view_search_text_id);
        m_SearchEditText.addTextChangedListener(new SearchTextWatcher());
        m_SearchEditText.setOnEditorActionListener(m_OnEditorActionListener);
        // Makes the keyboard send the IME_ACTION_DONE id that m_OnEditorActionListener checks for.
        m_SearchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

		m_RecImage = (ImageView)v.findViewById(R.id.search_view_recommend_logo);
		// Starts in the recommendation state: logo shown, result label and not-found image hidden
		// until a result arrives.
		m_RecImage.setVisibility(View.VISIBLE);
		
		m_NotFoundImage = (ImageView)v.findViewById(R.id.search_view_noresult_id);
		m_NotFoundImage.setVisibility(View.GONE);
		m_SearchLabel = (TextView)v.findViewById(R.id.search_view_result_label_id);
		m_SearchLabel.setVisibility(View.GONE);
		
		Button btn = (Button)v.findViewById(R.id.search_view_search_button_id);
		btn.setOnClickListener(m_OnButtonClickListener);
		
		btn = (Button)v.findViewById(R.id.search_home_button_id);
        btn.setOnClickListener(m_OnButtonClickListener);

        btn = (Button)v.findViewById(R.id.search_view_settings_id);
        btn.setOnClickListener(m_OnButtonClickListener);
		return v;
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Lets image loading run again after onPause stopped it.
        mImageFetcher.setExitTasksEarly(false);
  	}
  
	@Override
	public void onPause() {
	    super.onPause();
	    // Unpauses work first so pending loads are not left waiting, then makes them exit early
	    // and writes the cache out while the page is hidden.
	    mImageFetcher.setPauseWork(false);
	    mImageFetcher.setExitTasksEarly(true);
	    mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A result still on its way must not reach this page once it is gone.
		KumiDataManager.getInstance(getActivity().getApplicationContext())
				.removeXmlParseEventListener(m_OnSearchEventListener);
		m_SearchHandler.removeCallbacksAndMessages(null);
	}
  
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen that returns INTENT_ACTION_BACK_TO_HOME set to 1 makes the host activity
		// act as if back was pressed.
		if(data.getIntExtra("INTENT_ACTION_BACK_TO_HOME", 0) == 1) {
			getActivity().onBackPressed();
		}
	}

	private void startToSearch()
	{
		StatService.onEvent(getActivity(), "SEARCH_START_SEARCH", "搜索页开始搜索事件");
		
		// Any second request while one is pending is turned away with a toast instead of being
		// sent.
		if(m_bSearching) {
			String strInfo = "正在搜索相关视频，请稍候...";
			Toast.makeText(getActivity(), strInfo, Toast.LENGTH_LONG).show();
			return;
		}

		String strText = m_SearchEditText.getText().toString().trim();
		// Empty or all-space text sends nothing and leaves both flags as they were.
		if(strText.length() > 0) {
			KumiDataManager dataManager = KumiDataManager.getInstance(getActivity().getApplicationContext());
			dataManager.searchItemsWithText(strText);

            m_SearchEditText.clearFocus();
            // Clearing m_bRecommend here makes the reply show as a search result and makes a retry
            // after an error repeat this search.
            m_bSearching = true;
            m_bRecommend = false;
		}
	}
	
	private void showXmlParseErrorDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("加载数据失败");
		alert.setMessage("无法连接到数据服务器，请检查网络配置...");
		alert.setPositiveButton("重试", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {	
  				dialog.cancel();
  				// Until the recommendation load succeeds or the user searches, "retry" reloads it.
  				// Otherwise it repeats the search for the current text.
  				if(m_bRecommend) {
  					KumiDataManager dataManager = KumiDataManager.getInstance(getActivity().getApplicationContext());
  			        dataManager.setXmlParseEventListener(m_OnSearchEventListener);
  			        dataManager.getSearchRecommendItemFromXml();
  				}
  				else {
  					startToSearch();
  				}
	        }
        });
		alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
  				dialog.cancel();
	        }
        });
		alert.show();
	}
	
	/**
	 * Shows the zero-count state: the grid is hidden and the label quotes the current text with a
	 * count of 0.
	 */
	private void showSearchNotFound() {
		m_SearchAdapter.notifyDataSetChanged();
		m_GridView.setVisibility(View.GONE);
		m_SearchLabel.setText(Html.fromHtml("<font color='#b36614'>搜索 ＂</font><font color='#ff0000'>" + m_SearchEditText.getText().toString() +
  				"</font><font color='#b36614'>＂ 相关信息 共 </font><font color='#ff0000'>0</font><font color='#b36614'> 条</font>"));
		m_SearchLabel.setVisibility(View.VISIBLE);
		m_NotFoundImage.setVisibility(View.VISIBLE);
		m_RecImage.setVisibility(View.GONE);
		
		// Clearing the flag lets the next search through the guard in startToSearch.
		m_bSearching = false;
	}
	
	private void showSearchResult() {
		// The first successful parse is the recommendation list loaded in onCreate. After it, or
		// once the user searches, m_bRecommend is false, and later results are handled as user
		// searches. A parse clears the flag only on a nonzero count.
		if(m_bRecommend) {
			m_RecImage.setVisibility(View.VISIBLE);
			m_SearchLabel.setVisibility(View.GONE);
			m_SearchAdapter.notifyDataSetChanged();
			m_bRecommend = false;
		}
		else {
			// Undoes a previous not-found state by showing the grid again and hiding the not-found
			// image.
			m_RecImage.setVisibility(View.GONE);
			m_GridView.setVisibility(View.VISIBLE);
			m_NotFoundImage.setVisibility(View.GONE);
			m_SearchAdapter.notifyDataSetChanged();
			// The count comes from the adapter after the refresh; a search for "naruto" with 12
			// items reads 搜索 ＂naruto＂ 相关信息 共 12 条.
			m_SearchLabel.setText(Html.fromHtml("<font color='#b36614'>搜索 ＂</font><font color='#ff0000'>" + m_SearchEditText.getText().toString() +
	  				"</font><font color='#b36614'>＂ 相关信息 共 </font><font color='#ff0000'>" + m_SearchAdapter.getCount() +
	  				"</font><font color='#b36614'> 条</font>"));
  			m_SearchLabel.setVisibility(View.VISIBLE);
		}
		m_bSearching = false;
	}
	
	/**
	 * Strips punctuation as the user types.
	 */
	class SearchTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence ss, int start, int before,
				int count) {
			// Reads the whole field rather than the changed range, so pasted text is filtered too.
			String editable = m_SearchEditText.getText().toString();
			String str = StringFilter(editable);
			Log.d(TAG, "onTextChanged: editable=" + editable + ", str=" + str);
			if(!editable.equals(str))
			{
				// setText calls this watcher again, and that pass finds nothing to remove, so it
				// stops there. The cursor goes to the end, so typing "ab!" leaves "ab" with the
				// cursor at position 2.
				m_SearchEditText.setText(str);
				m_SearchEditText.setSelection(str.length());
			}
		}
	}
	
	public static String StringFilter(String str) throws PatternSyntaxException
	{
		// Removes ASCII and full-width punctuation, and keeps spaces, so words can be typed apart;
		// startToSearch trims the ends. For example, "one piece！" becomes "one piece". Running it
		// again on its own output changes nothing, which the watcher relies on.
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……*（）——+|{}【】‘；：”“’。，、？]";
		// The pattern is compiled on every call, once per keystroke.
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		String rtn = m.replaceAll("");
		return rtn;
	}

	/**
	 * Opens the introduction screen for the tapped cell.
	 */
	AdapterView.OnItemClickListener m_OnGridItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.d(TAG, "m_OnGridItemClickListener, id=" + id + ", position=" + position);
			StatService.onEvent(getActivity(), "SEARCH_ITEM_SELECT", "搜索页列表项选中事件");
			Intent intent = new Intent(getActivity(), CartoonIntroductionActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The grid position, not the row id, is sent as ItemId, with search_mode set to true.
			intent.putExtra("ItemId", position);
			intent.putExtra("search_mode", true);
			intent.putExtra("Launcher", KumiDefine.ACTIVITY_LAUNCHED_BY_SEARCH);
			startActivity(intent);
		}
	};
	
	/**
	 * Forwards the data manager's callbacks to m_SearchHandler and does no UI work itself.
	 */
	KumiDataManager.XmlParseEventListener m_OnSearchEventListener = new KumiDataManager.XmlParseEventListener() {
		@Override
		public void onXmlParseOver(int total) {
			Log.d(TAG, "search onXmlParseOver total=" + total);
			Message msg = m_SearchHandler.obtainMessage(KUMI_HANDLER_SEARCHOVER);
			// The total goes in arg1, where the handler uses it to choose between the not-found
			// and result views.
			msg.arg1 = total;
			m_SearchHandler.sendMessage(msg);
		}
		
		@Override
		public void onXmlParseError() {
			Log.d(TAG, "search onXmlParseError...");
			m_SearchHandler.sendEmptyMessage(KUMI_HANDLER_SEARCHERROR);
		}
	};
	
	Handler m_SearchHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	switch (msg.what) {
	    	case KUMI_HANDLER_SEARCHOVER:
    		{
    			int count = msg.arg1;
    			// A count of 0 shows the not-found state, and any other count shows the result.
    			if(count == 0) {
    				showSearchNotFound();
    			}
    			else {
    				showSearchResult();
    			}
    		}
	    		break;
	    	case KUMI_HANDLER_SEARCHERROR:
	    		// Cleared before the dialog opens, so a retry that calls startToSearch is not
	    		// turned away by its own pending-search guard.
	    		m_bSearching = false;
	    		showXmlParseErrorDialog();
	    		break;
	    	}
	    }
	};

}
