/*
 * Hosts the main grid and loads its data in numbered XML sections through the shared
 * KumiDataManager. onCreate requests section 1 and marks a request in flight. A later section is
 * requested when the user scrolls to the last item, when onResume finds the filtered list changed
 * and the grid not filled, or when a parsed section comes back empty. Parse results arrive through
 * m_OnXmlParseEventListener, which posts to m_MainHandler so the grid and progress layout are
 * updated there. m_iCurrentXmlIndex picks the next URL, and m_bQuaryingInfoFromXml records whether
 * a request is out.
 */
package com.evrelin.cartoon.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evrelin.cartoon.R;
import com.evrelin.cartoon.util.ImageCache;
import com.evrelin.cartoon.util.ImageFetcher;

public class KumiCartoonDroidFragment extends Fragment {
	private static final String TAG = "KumiCartoonDroidFragment";
	private static final String IMAGE_CACHE_DIR = "thumbs";
	
	// list xml address, "<num>" is replaced by the xml file index
	private static final String URL_TEMPLATE = "http://cartoon.example/client/interface/dh_xml/dh_xml/video<num>.xml";
	private static final String URL_INSTEAD_STRING = "<num>";
	
    /**
     * Message codes for m_MainHandler; a parse-over message carries the section's item total in
     * arg1.
     */
    private static final int KUMI_HANDLER_XMLPARSEOVER = 1;
    private static final int KUMI_HANDLER_XMLPARSEERROR = 2;
    
    private GridView m_GridView;
    private KumiCartoonListAdapter m_CartoonListAdapter;
    /**
     * 1-based index of the last section requested. It moves forward before each new request, so a
     * retry after an error reloads that same section.
     */
    private int m_iCurrentXmlIndex = 1;
    /**
     * Read from resources; requestXmlForDataIfNeed fetches more when the visible range spans fewer
     * rows than this.
     */
    private int m_iGridVisibleCount;
    /**
     * Set only while the user drags or flings, so the last-item check in onScroll ignores scroll
     * calls that come from layout or data changes.
     */
    private boolean m_bGridViewScroll = false;
    /**
     * True from a request until its parse result or error arrives. onScroll skips a new request
     * while it is set, and onCreateView uses it to decide whether to show progress.
     */
    private boolean m_bQuaryingInfoFromXml = false;
    
    private ImageFetcher mImageFetcher;
    
    private CustomLimitedView m_VideoLimitView;
    private LinearLayout m_InProgressLayout;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		// Kept when the screen turns, with the files read so far, so file 1 is not read again.
		setRetainInstance(true);
		
		m_iGridVisibleCount = getActivity().getResources().getInteger(R.integer.grid_total_visible_count);
		
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        // The thumbnail size handed to ImageFetcher is the grid cell size read from resources.
        int width = (int)getResources().getDimension(R.dimen.grid_item_thumb_width);
        int height = (int)getResources().getDimension(R.dimen.grid_item_thumb_height);
        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageFetcher = new ImageFetcher(getActivity(), width, height);
        mImageFetcher.setLoadingImage(R.drawable.nothumb);
        mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
        
        //start request xml file for first list
    	KumiDataManager dataMgr = KumiDataManager.getInstance(getActivity().getApplicationContext());
    	// The listener is set before the request is sent, so the result for section 1 comes back
    	// to this fragment.
    	dataMgr.setXmlParseEventListener(m_OnXmlParseEventListener);
    	String strUrl = URL_TEMPLATE.replace(URL_INSTEAD_STRING, 
				String.valueOf(m_iCurrentXmlIndex));
    	dataMgr.getItemsFromXml(strUrl);
    	m_bQuaryingInfoFromXml = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.cartoon_droid_layout, container, false);
		//init view, button, grid view etc.
		Button search = (Button)v.findViewById(R.id.list_view_search_id);
		search.setOnClickListener(m_OnButtonClickListener);
		Button settings = (Button)v.findViewById(R.id.list_view_settings_id);
		settings.setOnClickListener(m_OnButtonClickListener);
		
		m_GridView = (GridView)v.findViewById(R.id.list_view_grid_id);
        m_CartoonListAdapter = new KumiCartoonListAdapter(getActivity(), mImageFetcher);
        m_GridView.setAdapter(m_CartoonListAdapter);
        m_GridView.setOnScrollListener(m_onGridViewScrollListener);
        m_GridView.setOnItemSelectedListener(m_OnGridItemSelectedListener);
        m_GridView.setOnItemClickListener(m_OnGridItemClickListener);
        
        //set current version
        TextView version = (TextView)v.findViewById(R.id.list_view_version_id);
        setVersion(version);
        //set in progress layout; a view made again after the screen turned shows it only while a
        //request is out
        boolean bInProgress = (null == m_InProgressLayout || m_bQuaryingInfoFromXml);
        m_InProgressLayout = (LinearLayout)v.findViewById(R.id.list_view_in_progress_id);
        m_InProgressLayout.setVisibility(bInProgress ? View.VISIBLE : View.GONE);
        m_VideoLimitView = (CustomLimitedView)v.findViewById(R.id.list_view_limit_id);
		return v;
	}
	
    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
        Log.d(TAG, "onResume...");
        
        // update limit view...
        KumiDataManager dataMgr = KumiDataManager.getInstance(getActivity().getApplicationContext());
        // Setting the listener on each resume puts this fragment back as the receiver of parse
        // events.
        dataMgr.setXmlParseEventListener(m_OnXmlParseEventListener);
        m_VideoLimitView.setLimitedCount(dataMgr.getVideoAvailableCount());
        //update data if need
        if (dataMgr.isFilterArrayNeedUpdate()) {
    		requestXmlForDataIfNeed();
    		m_CartoonListAdapter.notifyDataSetChanged();
        	dataMgr.resetFilterArrayUpdateFlag();
        }
    }
	
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause...");
        // Paused work is released before tasks are told to exit early, and then the cache is
        // flushed.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestory()");
        mImageFetcher.closeCache();
        // A result still on its way must not reach this grid once it is gone.
        KumiDataManager.getInstance(getActivity().getApplicationContext())
        		.removeXmlParseEventListener(m_OnXmlParseEventListener);
        // Also drops parse messages already queued, which would otherwise touch the grid and
        // adapter after destroy.
        m_MainHandler.removeCallbacksAndMessages(null);
    }
    
	//listener
	View.OnClickListener m_OnButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (R.id.list_view_search_id == id) {
				StatService.onEvent(getActivity(), "LIST_SEARCH_CLICK", "列表页搜索按钮事件");
				Intent intent = new Intent(getActivity(), KumiSearchActivity.class);
				intent.putExtra("Launcher", KumiDefine.ACTIVITY_LAUNCHED_BY_LIST);
				startActivity(intent);
			} else if (R.id.list_view_settings_id == id) {
				StatService.onEvent(getActivity(), "LIST_SETTINGS_CLICK", "列表页设置按钮事件");
				Intent intent = new Intent(getActivity(), CartoonSettingsActivity.class);
				intent.putExtra("Launcher", KumiDefine.ACTIVITY_LAUNCHED_BY_LIST);
				startActivity(intent);
			}
		}
	};
	
	AbsListView.OnScrollListener m_onGridViewScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (m_bGridViewScroll) {
				int last = view.getLastVisiblePosition();
				// The last visible item must be the adapter's last, and the visible span must
				// match visibleItemCount. Example: first=10, visibleItemCount=6, last=15, total=16
				// gives 15-10+1=6, so the next section is requested.
				if (visibleItemCount != 0 && last == totalItemCount - 1 &&
						last - firstVisibleItem + 1 == visibleItemCount) {
					// user has scanned to the last item, report info before start request next list section 
					Log.d(TAG, "onScroll: reatch to the last item, just report before next xmlparser call");
					if (m_bQuaryingInfoFromXml) {
						Log.d(TAG, "onScroll: requesting data,just wait for the result.");
					} else {
				        KumiDataManager mgr = KumiDataManager.getInstance(getActivity().getApplicationContext());
				        // The file count comes from the data manager; with index 3 and a count of
				        // 3, nothing more is fetched.
				        if (mgr.getTotalXmlFileCount() > m_iCurrentXmlIndex) {
				        	m_iCurrentXmlIndex++;				        	
				        	//get next xml
				        	String strUrl = URL_TEMPLATE.replace(URL_INSTEAD_STRING, 
				        			String.valueOf(m_iCurrentXmlIndex));
				        	mgr.getItemsFromXml(strUrl);
				        	// Progress shows as soon as the next request is out; the handler hides
				        	// it when a non-empty section arrives or no file is left.
				        	m_InProgressLayout.setVisibility(View.VISIBLE);
				        	m_bQuaryingInfoFromXml = true;
				        }
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.d(TAG, "onScrollStateChanged:scrollState=" + scrollState);
			// Image work is paused only during a fling. Both fling and touch scroll arm the
			// end-of-list check, and idle disarms it.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				mImageFetcher.setPauseWork(true);
				m_bGridViewScroll = true;
			} else {
				mImageFetcher.setPauseWork(false);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
					m_bGridViewScroll = true;
				else
					m_bGridViewScroll = false;
			}
		}
	};
	
	AdapterView.OnItemSelectedListener m_OnGridItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			Log.d(TAG, "onItemSelected: positon=" + position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	AdapterView.OnItemClickListener m_OnGridItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			StatService.onEvent(getActivity(), "LIST_ITEM_SELECT", "列表项选中事件");
			Log.d(TAG, "m_OnGridItemClickListener, id=" + id + ", position=" + position);
			Intent intent = new Intent(getActivity(), CartoonIntroductionActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_ACTIVITY_CLEAR_TOP closes the screens above an introduction screen already in
			// the task instead of stacking a new copy; the grid position is sent as ItemId.
			intent.putExtra("ItemId", position);
			intent.putExtra("search_mode", false);
			intent.putExtra("Launcher", KumiDefine.ACTIVITY_LAUNCHED_BY_LIST);
			startActivity(intent);
		}
	};
	
	//data parse end
	KumiDataManager.XmlParseEventListener m_OnXmlParseEventListener = new KumiDataManager.XmlParseEventListener() {
		@Override
		public void onXmlParseOver(int total) {
			Log.d(TAG, "onXmlParseOver total=" + total);
			// The total travels in arg1 to m_MainHandler, which updates the views; the in-flight
			// flag is cleared after posting.
			Message msg = m_MainHandler.obtainMessage(KUMI_HANDLER_XMLPARSEOVER);
			msg.arg1 = total;
			m_MainHandler.sendMessage(msg);
			if (m_bQuaryingInfoFromXml)
				m_bQuaryingInfoFromXml = false;
		}

		@Override
		public void onXmlParseError() {
			// An error also clears the in-flight flag, so a later scroll can request again.
			m_MainHandler.sendEmptyMessage(KUMI_HANDLER_XMLPARSEERROR);
			if (m_bQuaryingInfoFromXml)
				m_bQuaryingInfoFromXml = false;
		}
	};
	
	Handler m_MainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			int what = msg.what;
			switch(what) {
			case KUMI_HANDLER_XMLPARSEOVER:
				int total = msg.arg1;
				// Total 0 means an empty file. The next file is fetched as a request in flight,
				// and the progress layout stays visible. When no file is left, nothing more is
				// requested and the progress layout hides.
				if (total > 0) {
					m_CartoonListAdapter.notifyDataSetChanged();
					m_InProgressLayout.setVisibility(View.GONE);
				} else {
					// empty section, try the next xml file
					KumiDataManager mgr = KumiDataManager.getInstance(getActivity().getApplicationContext());
					if (m_iCurrentXmlIndex < mgr.getTotalXmlFileCount()) {
						m_iCurrentXmlIndex++;
			        	String strUrl = URL_TEMPLATE.replace(URL_INSTEAD_STRING, 
			        			String.valueOf(m_iCurrentXmlIndex));
			        	mgr.getItemsFromXml(strUrl);
			        	m_bQuaryingInfoFromXml = true;
					} else {
						m_InProgressLayout.setVisibility(View.GONE);
					}
				}
				break;
			case KUMI_HANDLER_XMLPARSEERROR:
				// The index is not moved back, so the dialog's retry asks for the section that
				// failed.
				showXmlParseErrorDialog();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	}
	
	private void requestXmlForDataIfNeed() {
    	KumiDataManager dataMgr = KumiDataManager.getInstance(getActivity().getApplicationContext());
        // Nothing is fetched once the last section is loaded. Example: with m_iGridVisibleCount
        // 12, first 0 and last 5, 5 < 12 means the filtered list does not fill the grid, so
        // section index+1 is requested.
        if (m_iCurrentXmlIndex < dataMgr.getTotalXmlFileCount()) {
        	int iStartVisible = m_GridView.getFirstVisiblePosition();
        	int iEndVisible = m_GridView.getLastVisiblePosition();
        	if (iEndVisible - iStartVisible < m_iGridVisibleCount) {
        		Log.d(TAG, "requestXmlForDataIfNeed: start=" + iStartVisible + ", end=" + iEndVisible);        		
        		//need to get next list section
        		m_iCurrentXmlIndex++;
        		String strUrl = URL_TEMPLATE.replace(URL_INSTEAD_STRING, 
        				String.valueOf(m_iCurrentXmlIndex));
        		dataMgr.getItemsFromXml(strUrl);
        		m_InProgressLayout.setVisibility(View.VISIBLE);
				m_bQuaryingInfoFromXml = true;
        	}
        }
    }
	
	private void showXmlParseErrorDialog() {
		new AlertDialog.Builder(getActivity())
			.setTitle("加载数据失败")
			.setMessage("无法连接到数据服务器，请检查网络配置...")
			.setPositiveButton("重试", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
		    		//reset xml parse url
		            KumiDataManager dataMgr = KumiDataManager.getInstance(getActivity().getApplicationContext());
		    	    // The listener is set again before the retry, so the result comes back to this
		    	    // fragment.
		    	    dataMgr.setXmlParseEventListener(m_OnXmlParseEventListener);
		    		String strUrl = URL_TEMPLATE.replace(URL_INSTEAD_STRING, 
		    				String.valueOf(m_iCurrentXmlIndex));
		    		dataMgr.getItemsFromXml(strUrl);
		    		m_bQuaryingInfoFromXml = true;
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
	}
	
    /**
     * Any failure, such as the package not being found, is only logged, and the version text is
     * left unchanged.
     */
    private void setVersion(TextView view) {
    	try {
    		PackageManager pkgManager = getActivity().getPackageManager();
    		PackageInfo pkgInfo = pkgManager.getPackageInfo(getActivity().getPackageName(), 0);
    		String strVer = "v" + pkgInfo.versionName;
    		view.setText(strVer);
    	} catch(Exception e) {
    		Log.d(TAG, e.getMessage());
    	}
    }
}
