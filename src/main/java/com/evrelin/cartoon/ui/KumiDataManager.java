/*
 * Keeps the video catalog, the grid's filtered list, search results and play history in one shared
 * instance, and enforces a daily limit on how many videos can be played. The constructor reads
 * config.xml and then resets the play allowance if the calendar date has moved on since the last
 * save. Background tasks fetch XML feeds over HTTP. Mode 0 appends to the catalog and rebuilds the
 * filtered list with history entries first; mode 1 fills the search list. Each finished fetch is
 * reported to a single listener. setPlayHistory moves a played item to the front of both the
 * filtered list and the history, and raises a flag that the UI polls and clears.
 * saveConfigBeforeQuit writes the settings and the first four history entries to a temporary file,
 * then renames it over config.xml.
 */
package com.evrelin.cartoon.ui;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class KumiDataManager {
	//Constants
	private static final String	TAG	= "KumiDataManager";
	//Last day: 24*60*60*1000 milliseconds
	private static final int DAY_OF_MILLISECOND = 24*3600*1000;
	//XML constant defination
	private static final String XML_TAG_ITEM = "item";
	private static final String XML_TAG_FILE_TOTAL_COUNT = "fileNums";
	private static final String XML_TAG_RECOMMEND_STATUS = "status";
	private static final String XML_TAG_COPYRIGHT = "copyright";
	private static final String XML_TAG_THUMB = "sImage";
	private static final String XML_TAG_IMAGE = "bImage";
	private static final String XML_TAG_TITLE = "title";
	private static final String XML_TAG_VIDEO_COUNT = "videonums";
	private static final String XML_TAG_UPDATETO = "now_videonums";
	private static final String XML_TAG_LANGUAGE = "language";
	private static final String XML_TAG_LOCALE = "country";
	private static final String XML_TAG_AGE = "age";
	private static final String XML_TAG_FAVOR = "goodnums";
	private static final String XML_TAG_DESCRIPTION = "content";
	private static final String XML_TAG_CATGORY = "tag";
	private static final String XML_TAG_YEAR = "time";
	private static final String XML_TAG_VIDEOURLS = "videoUrls";
	private static final String XML_TAG_PLAYLINK = "playLink";
	
	/**
	 * Full catalog from mode-0 fetches; each fetch appends to it and only destoryDataManager
	 * clears it, so repeated fetches accumulate items.
	 */
	private final ArrayList<KumiGridItemInfo> m_GridItemArray = new ArrayList<KumiGridItemInfo>();
	/**
	 * What the grid shows: history entries first, then catalog items passing the age filter;
	 * positions given to getItemAtPosition and setPlayHistory index into this list.
	 */
	private final ArrayList<KumiGridItemInfo> m_GridItemFilterArray = new ArrayList<KumiGridItemInfo>();
	/**
	 * Results of mode-1 fetches; cleared before each search or recommendation request starts.
	 */
	private final ArrayList<KumiGridItemInfo> m_SearchItemArray = new ArrayList<KumiGridItemInfo>();
	/**
	 * Most recently played first, with at most one entry per title; filled from config.xml at
	 * startup, and only its first four entries are saved.
	 */
	private final ArrayList<KumiGridItemInfo> m_HistoryArray = new ArrayList<KumiGridItemInfo>();
	/**
	 * Taken from the fileNums tag of the latest feed that carried one; stays 0 until then.
	 */
	private int m_iXmlFileTotalCount = 0;
	/**
	 * Daily play allowance chosen by the user; 0 means no limit and maps the current count to -1.
	 */
	private int m_iVideoLimitConfig = 0;
	//-1 means no limitation
	private int m_iVideoLimitCurrentCount = -1; 
	/**
	 * Index into m_strAges; 0 shows every catalog item, and other values keep only items whose age
	 * text equals that label.
	 */
	private int m_iVideoAgeConfig = 0;
	/**
	 * Raised when the filtered list is reordered or rebuilt; the UI reads it with
	 * isFilterArrayNeedUpdate and lowers it with resetFilterArrayUpdateFlag.
	 */
	private boolean m_bShouldUpdateFilterArray = false;
	/**
	 * Labels compared verbatim against each item's age text; the array position matches the age
	 * configuration value.
	 */
	private final String[] m_strAges = { "全部", "学龄前", "小学" };
	//the date the config file was last saved
	private String m_strDateRecord = "";
	/**
	 * Only one listener is held, and both fetch modes report to it.
	 */
	public XmlParseEventListener m_Listener;
	/**
	 * Mode-0 fetch in flight; the task sets this back to null itself when it finishes without
	 * being cancelled.
	 */
	private GetListItemTask m_FetchTask;
	/**
	 * Mode-1 fetch (search or recommendation) in flight, replaced each time a new one starts.
	 */
	private GetListItemTask m_SearchRecTask;
	Context m_Context;
	
	/**
	 * Created lazily by getInstance and reset by destoryDataManager.
	 */
	private static KumiDataManager m_DataManager = null;
	private static final String XML_TAG_ROOT = "root";
	/**
	 * Tags of the config.xml layout used only by the save and load of settings and history.
	 */
	private static final String XML_TAG_HISTORYS = "historys";
	private static final String XML_TAG_TIMERECORD = "timerecord";
	private static final String XML_TAG_INDEXRCROD = "indexrecord";
	private static final String XML_TAG_DATERCORD = "daterecord";

	/**
	 * Order matters: the config must be loaded first, because updateLimitForANewDay compares
	 * against the loaded date record and restores the loaded limit.
	 */
	public KumiDataManager(Context context){
		m_Context = context;
		getConfigFromCacheFile();
		updateLimitForANewDay();
	}
	
	/**
	 * Later calls return the same instance and ignore their context; after destoryDataManager the
	 * next call builds a new one and reads config.xml again.
	 */
	public static KumiDataManager getInstance(Context context){
		if (null == m_DataManager){
			m_DataManager = new KumiDataManager(context);
		}
		return m_DataManager;
	}
	
	/**
	 * Clears every list and releases the task references and the shared instance; it neither
	 * cancels running tasks nor saves, so saveConfigBeforeQuit must run first for the history to
	 * persist.
	 */
	public void destoryDataManager(){
		m_GridItemArray.clear();
		m_GridItemFilterArray.clear();
		m_SearchItemArray.clear();
		m_HistoryArray.clear();
		if (null != m_FetchTask){
			m_FetchTask = null;
		}
		if (null != m_SearchRecTask){
			m_SearchRecTask = null;
		}
		m_DataManager = null;
	}
	
	/**
	 * The message is percent-encoded into the feedback placeholder and the contact field is left
	 * empty; the request is fire-and-forget, and nothing reports back to the caller.
	 */
	public void postFeedbacksToKumi(final String strMsg){
		String strUrl = "http://media.example/client/interface/option.php?options=<feedback>&contact=";
		strUrl = strUrl.replace("<feedback>", Uri.encode(strMsg));
		Log.d(TAG, "postFeedbacksToKumi: " + strUrl);
		PostFeedbacksTask postTask = new PostFeedbacksTask();
		postTask.execute(strUrl);
	}
	
	/**
	 * With bFilterAdd true, iPosition indexes the search results; otherwise it indexes the
	 * filtered list. iIndex is stored as the item's history index. Example: filtered list [A,B,C]
	 * and a play of C at position 2 gives [C,A,B], with C at the head of the history.
	 */
	public void setPlayHistory(final boolean bFilterAdd, int iPosition, int iIndex){
		int i = 0;
		boolean bInFilter = false;
		
		//The target item is clicked from the search result,
		//then check whether the item exists in the filter array;
		//if it exists, use its position in the filter array
		if (true == bFilterAdd){
			// Search results and grid items are matched by title equality, so a search hit for a
			// title already on the grid reuses that grid entry and its position.
			KumiGridItemInfo curItem = m_SearchItemArray.get(iPosition);
			
			for (KumiGridItemInfo item : m_GridItemFilterArray){
				if (item.getTitle().equals(curItem.getTitle())) {
					bInFilter = true;
					iPosition = i;
					break;
				}
				i++;
			}
			// A title not on the grid, for example one hidden by the age filter, is inserted at
			// the head without removing anything, so the filtered list grows by one.
			if (false == bInFilter) {
				//The item not exist in filter then add it to filter
				curItem.setHistoryTimeStamp(formatCurrentTime());
				curItem.setHistoryIndex(iIndex);
				addItemToHistoryArray(curItem);
				m_GridItemFilterArray.add(0, curItem);
				//Clear the time stamp of the item pushed out of the history
				clearOldHistoryTimeInFilter();
				m_bShouldUpdateFilterArray = true;
			}
		}
		
		//Update time stamp and index the current item
		if (false == bFilterAdd || true == bInFilter) {
			// iPosition is now a filtered-list index: either the caller's, or the one found by
			// title above.
			KumiGridItemInfo curItem = m_GridItemFilterArray.get(iPosition);
			curItem.setHistoryTimeStamp(formatCurrentTime());
			curItem.setHistoryIndex(iIndex);
			//move item to first
			m_GridItemFilterArray.remove(iPosition);
			addItemToHistoryArray(curItem);
			m_GridItemFilterArray.add(0, curItem);
			//Clear the time stamp of the item pushed out of the history
			clearOldHistoryTimeInFilter();
			m_bShouldUpdateFilterArray = true;
		}
	}
	
	public boolean isFilterArrayNeedUpdate(){
		return m_bShouldUpdateFilterArray;
	}
	
	public void resetFilterArrayUpdateFlag(){
		m_bShouldUpdateFilterArray = false;
	}
	
	/**
	 * Saving happens only when this is called; settings and history changed after the last call
	 * are lost if the process ends.
	 */
	public void saveConfigBeforeQuit(){
		saveConfigToCacheFile();
	}
	
	/**
	 * The current allowance restarts at once. For example, config 3 gives three plays left; config
	 * 0 gives -1, which is unlimited.
	 */
	public void setVideoLimitConfig(final int config){
		Log.d(TAG, "setVideoLimitConfig config=" + config);
		m_iVideoLimitConfig = config;
		//set current available config count use limit config count
		if (0 == config) {
			m_iVideoLimitCurrentCount = -1;
		} else {
			m_iVideoLimitCurrentCount = m_iVideoLimitConfig;
		}
	}
	
	/**
	 * True for -1 (unlimited) and for any positive count left.
	 */
	public boolean canWePlayVideo(){
		return (0 == m_iVideoLimitCurrentCount) ? false : true;
	}
	
	public int getVideoAvailableCount(){
		return m_iVideoLimitCurrentCount;	
	}
	
	/**
	 * Only positive counts go down, so -1 stays unlimited. For example, 2 goes to 1 and then 0,
	 * after which canWePlayVideo is false until a new day or a new setting.
	 */
	public void updateVideoAvailableCount(){
		//Decrease one
		if (0 < m_iVideoLimitCurrentCount) {
			m_iVideoLimitCurrentCount -= 1;
		}
	}
	
	public int getVideoLimitConfig(){
		return m_iVideoLimitConfig;
	}
	
	/**
	 * Rebuilds synchronously from the current catalog and history, and only when the value
	 * actually changes.
	 */
	public void setVideoAgeConfig(final int config){
		if (m_iVideoAgeConfig != config) {
			m_iVideoAgeConfig = config;
			createFilteredArrayList();
			//notify data changed
			m_bShouldUpdateFilterArray = true;
		}
	}
	
	public int getVideoAgeConfig(){
		return m_iVideoAgeConfig;
	}
	
	/**
	 * Starts a mode-0 fetch whose items are appended to the catalog; the previous task reference
	 * is overwritten.
	 */
	public void getItemsFromXml(final String strUrl){
		m_FetchTask = new GetListItemTask();
		m_FetchTask.execute(0, strUrl); 			
	}
	
	/**
	 * Uses the fixed hot-list feed in mode 1; the search list is emptied before the task starts.
	 */
	public void getSearchRecommendItemFromXml(){
		m_SearchItemArray.clear();
		m_SearchRecTask = new GetListItemTask();
		m_SearchRecTask.execute(1, "http://media.example/client/interface/dh_xml/video_hot.xml");		
	}
	
	/**
	 * The running search is cancelled first so its remaining items stop entering the list that is
	 * cleared just below.
	 */
	public void searchItemsWithText(final String strText){
		cancelRecXmlParse();
		String strUrlEncode = "http://media.example/client/interface/dh_xml/search.php?search_str=" + Uri.encode(strText, "UTF-8");
		m_SearchItemArray.clear();
		m_SearchRecTask = new GetListItemTask();
		m_SearchRecTask.execute(1, strUrlEncode);
	}
	
	/**
	 * Only a task in RUNNING state is cancelled; cancel(true) interrupts it, and the parse loop
	 * also stops at its next isCancelled check.
	 */
	public void cancelXmlParse(){
		Log.d(TAG, "cancelXmlParse...");
		if (null != m_FetchTask && AsyncTask.Status.RUNNING == m_FetchTask.getStatus()){
			m_FetchTask.cancel(true);
		}
    }
	
	public void cancelRecXmlParse(){
		if (null != m_SearchRecTask && AsyncTask.Status.RUNNING == m_SearchRecTask.getStatus()){
			m_SearchRecTask.cancel(true);
		}
    }
	
	public int getTotalXmlFileCount(){
		return m_iXmlFileTotalCount;
	}
	
	public int getSearchItemTotalCount(){
		int iCount = 0;
		if (null != m_SearchItemArray) {
			iCount = m_SearchItemArray.size();
		}
		return iCount;
	}
	
	public int getGridItemTotalCount(){
		int iCount = 0;
		if (null != m_GridItemFilterArray) {
			iCount = m_GridItemFilterArray.size();
		}
		return iCount;
	}
	
	/**
	 * An index at or beyond the size returns null; a negative index passes the size check, and
	 * ArrayList.get throws.
	 */
	public KumiGridItemInfo getSearchItemAtPositon(int iIndex){
		KumiGridItemInfo item = null;
		if (null != m_SearchItemArray && m_SearchItemArray.size() > iIndex){
			item = m_SearchItemArray.get(iIndex);
		}
		return item;
	}
	
	/**
	 * Same bounds behaviour as getSearchItemAtPositon, but against the filtered list the grid
	 * shows.
	 */
	public KumiGridItemInfo getItemAtPosition(int iIndex){
		KumiGridItemInfo item = null;
		if (null != m_GridItemFilterArray && m_GridItemFilterArray.size() > iIndex){
			item = m_GridItemFilterArray.get(iIndex);
		}
		return item;
	}
	
	/**
	 * Replaces any earlier listener, because only one is kept.
	 */
	public void setXmlParseEventListener(XmlParseEventListener listener){
		m_Listener = listener;
	}
	
	//Only the listener still set is dropped; a screen set since keeps its own
	public void removeXmlParseEventListener(XmlParseEventListener listener){
		// Compared by identity, so an equal but different listener object does not clear the
		// field.
		if (m_Listener == listener) {
			m_Listener = null;
		}
	}
	
	/**
	 * Both callbacks are invoked from doInBackground, on the AsyncTask worker thread, so any view
	 * work inside them must be posted to the main thread.
	 */
	public interface XmlParseEventListener {
		/**
		 * In mode 0 with at least one parsed item, iCount is the rebuilt filtered-list size;
		 * otherwise it is the number of items parsed by that fetch.
		 */
		void onXmlParseOver(int iCount);
		void onXmlParseError();
    }
	
	////////////////////////////////
	// PRIVATE
	private void addItemToHistoryArray(KumiGridItemInfo curItem){
		int j = 0;
		for (KumiGridItemInfo item : m_HistoryArray) {
			if (item.getTitle().equals(curItem.getTitle())){
				break;
			}
			j++;
		}
		if (j < m_HistoryArray.size()){
			m_HistoryArray.remove(j);
		}
		//put item to head
		m_HistoryArray.add(0, curItem);
	}
	
	/**
	 * Position 4 is the fifth entry, the first one past the four history slots at the head;
	 * clearing its timestamp stops it from showing as history. This needs getHistoryTimeStamp to
	 * return non-null.
	 */
	private void clearOldHistoryTimeInFilter(){
		if (m_GridItemFilterArray.size() > 4) {
			KumiGridItemInfo oldCurItem = m_GridItemFilterArray.get(4);
			if (!oldCurItem.getHistoryTimeStamp().equals("")){
				oldCurItem.setHistoryTimeStamp("");
			}
		}
	}
	
	/**
	 * File.lastModified returns 0 when config.xml does not exist.
	 */
	private long getCacheFileLastModifyTime(){
		long	lTime = 0;
		File	cacheFile = new File(m_Context.getFilesDir(), "config.xml");
		lTime = cacheFile.lastModified();
		return lTime;
	}
	
	/**
	 * Formats local time with the default time zone; this is the text stored in history entries
	 * and saved as timerecord.
	 */
	private String formatCurrentTime(){
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");       
		Date curDate =  new Date(System.currentTimeMillis());
		String strTime = formatter.format(curDate);
		return strTime; 
	}
	
	/**
	 * Both values are zero-padded yyyy-MM-dd strings, so string order equals date order. The
	 * allowance resets only when today sorts after the saved date; the same day keeps the saved
	 * count.
	 */
	private void updateLimitForANewDay(){
		String strCurrent = getCurrentDate();
		
		Log.d(TAG, "record date: " + m_strDateRecord + ", current system date:" + strCurrent);
		if (strCurrent.compareTo(m_strDateRecord) > 0) {
        	if (0 != m_iVideoLimitConfig) {
        		m_iVideoLimitCurrentCount = m_iVideoLimitConfig;
        	} else {
        		m_iVideoLimitCurrentCount = -1;
        	}
		}
	}
	
	/**
	 * lAlignDelta is the time from the last modification to the next whole multiple of a day since
	 * the epoch. Example: lLastModify % 86,400,000 = 72,000,000 gives 14,400,000, so any gap over
	 * four hours counts as a new day.
	 */
	private void updateLimitForANewDay(long lLastModify){
		long lCurrent = System.currentTimeMillis();
		long lDelta = lCurrent - lLastModify;
		long lAlignDelta = DAY_OF_MILLISECOND - lLastModify % DAY_OF_MILLISECOND;
		
		SimpleDateFormat   format   =   new   SimpleDateFormat   ("yyyy-MM-dd HH:mm:ss");	
		Log.d(TAG, "file last modified time: " + format.format(lLastModify) + ", current system time:" + format.format(lCurrent));
        //Cache file has last modify time delta with new day(24H), so update limit counter
        if (lDelta > lAlignDelta) {
        	if (0 != m_iVideoLimitConfig) {
        		m_iVideoLimitCurrentCount = m_iVideoLimitConfig;
        	} else {
        		m_iVideoLimitCurrentCount = -1;
        	}
		}
	}
	
	//Rebuild the filter array: up to 4 history items first,
	//then the items matching the age configuration
	private int createFilteredArrayList(){
		int iCount = 0;
		//clear array and create again
		m_GridItemFilterArray.clear();
		int iIndex = 0;
		int iHistoryMax = 4;
		String[] strTitles = new String[4];
		
		//Insert the history array in Filter array at first
		for (KumiGridItemInfo item : m_HistoryArray) {
			// At most four history entries are shown, matching the four that saveConfigToCacheFile
			// keeps.
			if (iIndex > iHistoryMax - 1) {
				break;
			}
			m_GridItemFilterArray.add(item);
			iCount++;
			strTitles[iIndex] = item.getTitle();
			iIndex++;
		}
		
		//Then append the rest of the item
		for (KumiGridItemInfo item : m_GridItemArray) {
			String strTitle = item.getTitle();
			// Catalog items sharing a title with a shown history entry are skipped, so each title
			// appears once and the history copy, with its timestamp, is the one displayed.
			if (false == strTitle.equals(strTitles[0])
					&& false == strTitle.equals(strTitles[1])
					&& false == strTitle.equals(strTitles[2])
					&& false == strTitle.equals(strTitles[3])) {
				//0 means full support, no need filter out
				if (0 == m_iVideoAgeConfig) {
					m_GridItemFilterArray.add(item);
					iCount++;
				} else {
					// For example, age config 2 keeps only items whose age text equals
					// m_strAges[2].
					if (item.getAge().equals(m_strAges[m_iVideoAgeConfig])){
						m_GridItemFilterArray.add(item);
						iCount++;
					}
				}
			}
		}
		return iCount;
	}
	
	/**
	 * Local calendar date; it is the value saved as daterecord and compared in
	 * updateLimitForANewDay.
	 */
	private String getCurrentDate(){
		long lCurrent = System.currentTimeMillis();
		
		SimpleDateFormat   format   =   new   SimpleDateFormat   ("yyyy-MM-dd");	
		return format.format(lCurrent);
	}
	
	/**
	 * Reads config.xml: settings tags are matched case-sensitively, item fields
	 * case-insensitively, and each closed item is appended to the history in file order. Any
	 * exception, such as a missing file on first run or a non-numeric value, ends the read; fields
	 * already read keep their values.
	 */
	private void getConfigFromCacheFile(){
		BufferedInputStream bis = null;
		KumiGridItemInfo itemInfo = null;
		
		try{
			Log.d(TAG, "getConfigFromCacheFile...");
    		bis = new BufferedInputStream(m_Context.openFileInput("config.xml"));
        	XmlPullParser parser = Xml.newPullParser();
        	parser.setInput(bis, "UTF-8");
        	int event = parser.getEventType();
			String strTagName = null;
			
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					strTagName = parser.getName();
                	// These three settings restore the limit, the remaining count and the age
                	// filter before the constructor's date check runs.
                	if ("videolimitcount".equals(strTagName)){
                		m_iVideoLimitConfig = Integer.parseInt(parser.nextText());
                		
                	} else if ("videocurrentcount".equals(strTagName)){
                		m_iVideoLimitCurrentCount = Integer.parseInt(parser.nextText());
                		
                	} else if ("videoage".equals(strTagName)){
                    	 m_iVideoAgeConfig = Integer.valueOf(parser.nextText());
                    //Item struct
                    } else if (XML_TAG_ITEM.equals(strTagName)) {
                    	itemInfo = new KumiGridItemInfo();
                    	
                    } else if (strTagName.equalsIgnoreCase(XML_TAG_ITEM)){
                    	itemInfo = new KumiGridItemInfo();
                    
                    } else if (strTagName.equalsIgnoreCase(XML_TAG_RECOMMEND_STATUS)){
                    	itemInfo.setRecmoendState(parser.nextText());
                    	
                    } else if (strTagName.equalsIgnoreCase(XML_TAG_COPYRIGHT)){
                    	itemInfo.setCopyRight(parser.nextText());
                    	
                    } else if (strTagName.equalsIgnoreCase(XML_TAG_TITLE)){
                    	itemInfo.setTitle(parser.nextText());
                    	
                    } else if (strTagName.equalsIgnoreCase(XML_TAG_THUMB)) {
                    	itemInfo.setThumbUrl(parser.nextText());
                    	
                    } else if (strTagName.equalsIgnoreCase(XML_TAG_IMAGE)){
                    	itemInfo.setImageUrl(parser.nextText());
                    	
                    } else if (strTagName.equalsIgnoreCase(XML_TAG_VIDEO_COUNT)) {
                    	itemInfo.setVideoTotalCount(parser.nextText());
                    	
                    } else if (strTagName.equalsIgnoreCase(XML_TAG_UPDATETO)) {
                    	itemInfo.setVideoUpdateTo(parser.nextText());
                    	
                    } else if (strTagName.equalsIgnoreCase(XML_TAG_LANGUAGE)) {
                    	itemInfo.setLanguage(parser.nextText());
                    	
                    } else if (strTagName.equalsIgnoreCase(XML_TAG_LOCALE)) {
                    	itemInfo.setLocale(parser.nextText());
                    	
                    } else if (strTagName.equalsIgnoreCase(XML_TAG_AGE)) {
                    	itemInfo.setAge(parser.nextText());
                    	
                    } else if (strTagName.equalsIgnoreCase(XML_TAG_FAVOR)) {
                    	itemInfo.setFavor(parser.nextText());
                    	
                    } else if (strTagName.equalsIgnoreCase(XML_TAG_DESCRIPTION)) {
                    	itemInfo.setDescription(parser.nextText());
                    	
                    } else if (strTagName.equalsIgnoreCase(XML_TAG_CATGORY)) {
                    	itemInfo.setCatgory(parser.nextText());
                    	
                    } else if (strTagName.equalsIgnoreCase(XML_TAG_YEAR)) { 
                    	itemInfo.setYearDistribute(parser.nextText());
                    	
                    } else if (strTagName.equalsIgnoreCase(XML_TAG_PLAYLINK)){
                    	itemInfo.setVideoUrl(parser.nextText());
                    	
                    } else if (XML_TAG_TIMERECORD.equals(strTagName)) {
                    	itemInfo.setHistoryTimeStamp(parser.nextText());
                    	
                    } else if (XML_TAG_INDEXRCROD.equals(strTagName)) {
                    	itemInfo.setHistoryIndex(Integer.parseInt(parser.nextText()));
                    	
                    } else if (XML_TAG_DATERCORD.equals(strTagName)) {
                    	// The saved date is compared with today's by updateLimitForANewDay.
                    	m_strDateRecord = parser.nextText();
                    }
					
					break;
				case XmlPullParser.END_TAG:
					// An item is added only when its closing tag arrives, so an item cut off by a
					// parse error is not added.
					if (XML_TAG_ITEM.equals(parser.getName())) {
						m_HistoryArray.add(itemInfo);
						itemInfo = null;
					}
					break;
				default:
					break;
				}
				event = parser.next();
			}
			
			bis.close();
        } catch (Exception e) {
        	Log.d(TAG, "getConfigFromCacheFile exception...");
        }
	}
	
	private void saveConfigToCacheFile(){
		FileOutputStream fos = null;
		
		try {
			// Written to a new file first, so a save that fails partway leaves the last config.xml.
			fos = m_Context.openFileOutput("config.xml.tmp", Context.MODE_PRIVATE);
			XmlSerializer serializer = Xml.newSerializer(); 
			String strValue = null;
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, XML_TAG_ROOT);
            
            //dump settings
            serializer.startTag(null, "settings");
            
            // Records today's date, so a restart on the same day keeps the remaining count saved
            // below instead of a fresh allowance.
            serializer.startTag(null, XML_TAG_DATERCORD);
            serializer.text(getCurrentDate());
            serializer.endTag(null, XML_TAG_DATERCORD);
            
            serializer.startTag(null, "videolimitcount");
            serializer.text(String.valueOf(m_iVideoLimitConfig));
            serializer.endTag(null, "videolimitcount");
            
            serializer.startTag(null, "videocurrentcount");
            // Saved so that quitting and relaunching on the same day does not restore used plays.
            serializer.text(String.valueOf(m_iVideoLimitCurrentCount));
            serializer.endTag(null, "videocurrentcount");
            
            serializer.startTag(null, "videoage");
            serializer.text(String.valueOf(m_iVideoAgeConfig));
            serializer.endTag(null, "videoage");
            
            serializer.endTag(null, "settings");
            
            //Dump history array
            serializer.startTag(null, XML_TAG_HISTORYS);
            
            int iIndex = 0;
			// With the check iIndex > iMax, indices 0 to 3 are written, which is four items.
			int iMax = 3;
            for (KumiGridItemInfo item : m_HistoryArray) {
            	//only store 4 records
            	if (iIndex > iMax) {
            		break;
            	}
            	serializer.startTag(null, XML_TAG_ITEM);
                // The total video count controls how many playLink entries are written for this
                // item.
                int iVideoCount = item.getVideoTotalCount();
                
                serializer.startTag(null, XML_TAG_RECOMMEND_STATUS);
                //1 means recommended, 0 means no
                strValue = (item.isItemRecommended()) ? "1" : "0";
                serializer.text(strValue);
                serializer.endTag(null, XML_TAG_RECOMMEND_STATUS);
                
                serializer.startTag(null, XML_TAG_COPYRIGHT);
                serializer.text(item.getCopyRight());
                serializer.endTag(null, XML_TAG_COPYRIGHT);
                
                serializer.startTag(null, XML_TAG_TITLE);
                serializer.text(item.getTitle());
                serializer.endTag(null, XML_TAG_TITLE);
                
                serializer.startTag(null, XML_TAG_THUMB);
                serializer.text(item.getThumbUrl());
                serializer.endTag(null, XML_TAG_THUMB);
                
                serializer.startTag(null, XML_TAG_IMAGE);
                serializer.text(item.getImageUrl());
                serializer.endTag(null, XML_TAG_IMAGE);
                
                serializer.startTag(null, XML_TAG_VIDEO_COUNT);
                serializer.text(String.valueOf(iVideoCount));
                serializer.endTag(null, XML_TAG_VIDEO_COUNT);
                
                serializer.startTag(null, XML_TAG_UPDATETO);
                serializer.text(item.getVideoUpdateTo());
                serializer.endTag(null, XML_TAG_UPDATETO);
                
                serializer.startTag(null, XML_TAG_LANGUAGE);
                serializer.text(item.getLanguage());
                serializer.endTag(null, XML_TAG_LANGUAGE);
                
                serializer.startTag(null, XML_TAG_LOCALE);
                serializer.text(item.getLocale());
                serializer.endTag(null, XML_TAG_LOCALE);
                
                serializer.startTag(null, XML_TAG_AGE);
                serializer.text(item.getAge());
                serializer.endTag(null, XML_TAG_AGE);
                
                serializer.startTag(null, XML_TAG_FAVOR);
                serializer.text(item.getFavor());
                serializer.endTag(null, XML_TAG_FAVOR);
                
                serializer.startTag(null, XML_TAG_DESCRIPTION);
                serializer.text(item.getDescription());
                serializer.endTag(null, XML_TAG_DESCRIPTION);
                
                serializer.startTag(null, XML_TAG_CATGORY);
                serializer.text(item.getCatgory());
                serializer.endTag(null, XML_TAG_CATGORY);
                
                serializer.startTag(null, XML_TAG_YEAR);
                serializer.text(item.getYearDistribute());
                serializer.endTag(null, XML_TAG_YEAR);
                
                //User interface elements save here
                serializer.startTag(null, XML_TAG_TIMERECORD);
                String strTime = item.getHistoryTimeStamp();
                serializer.text(strTime);
                serializer.endTag(null, XML_TAG_TIMERECORD);
                
                serializer.startTag(null, XML_TAG_INDEXRCROD);
                serializer.text(String.valueOf(item.getHistoryIndex()));
                serializer.endTag(null, XML_TAG_INDEXRCROD);
                
                serializer.startTag(null, XML_TAG_VIDEOURLS);
                // The id attribute is 1-based; the reader ignores it and takes only each
                // playLink's text, in document order.
                for (int i = 0; i < iVideoCount; i++) {
                	serializer.startTag(null, XML_TAG_PLAYLINK);
                	serializer.attribute(null, "id", String.valueOf(i+1));
                	serializer.text(item.getVideoUrlOfIndex(i));
                	serializer.endTag(null, XML_TAG_PLAYLINK);
                }
                serializer.endTag(null, XML_TAG_VIDEOURLS);
                serializer.endTag(null, XML_TAG_ITEM);
                iIndex++;
            }
            serializer.endTag(null, XML_TAG_HISTORYS);
            
            serializer.endTag(null, XML_TAG_ROOT);
            serializer.endDocument();
            fos.flush();
            fos.close();
            // This is reached only after the document is fully written and the stream closed,
            // because any earlier exception jumps to the catch.
            m_Context.getFileStreamPath("config.xml.tmp").renameTo(m_Context.getFileStreamPath("config.xml"));
        } catch (Exception e) {
        	// On failure the previous config.xml is left in place and only the temporary file may
        	// hold a partial write.
        	Log.d(TAG, "saveConfigToCacheFile exception: " + e);
        }
	}
	////
	////////////////////////////////
	
	////////////////////////////////
	// AsyncTask
	private class PostFeedbacksTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * getResponseCode sends the GET and waits for the status; the body is never read, and the
		 * result is always 0 because iCount is never changed.
		 */
		@Override
        protected Integer doInBackground(String... strUrl) {
        	int iCount = 0;
            
            try {
            	HttpURLConnection urlConn;
            	URL url = new URL( strUrl[0]);
            	Log.d(TAG, "parser url:" + strUrl[0]);
            	
            	urlConn = (HttpURLConnection) url.openConnection();
            	urlConn.getResponseCode();
            	urlConn.disconnect();
            } catch (Exception e) {
            	Log.d(TAG, "post feedback encounter error...");
            }
            
			return iCount;
		}
		
		@Override
		protected void onProgressUpdate(Integer... process) {
			
		}
		
		@Override
		protected void onPostExecute(Integer res) {
			
		}
	}
	////

	private class GetListItemTask extends AsyncTask<Object, KumiGridItemInfo, Integer> {

		/**
		 * objs[0] is the mode as an Integer (0 for the catalog, 1 for search) and objs[1] is the
		 * feed URL as a String.
		 */
		@Override
		protected Integer doInBackground(Object... objs) {
			int iCount = 0;
			int iSearchMode = (Integer) objs[0];
            KumiGridItemInfo itemInfo = null;
            boolean bConnectError = false;
            
            Log.d(TAG, "prepared for parsing xml iSearchMode=" + iSearchMode);
            		
            XmlPullParser parser = Xml.newPullParser();
            
            try {
            	HttpURLConnection urlConn;
            	URL url = new URL( (String)objs[1]);
            	Log.d(TAG, "parser url:" + objs[1]);
            	
            	urlConn = (HttpURLConnection) url.openConnection();
            	InputStream is = urlConn.getInputStream();
            	Log.d(TAG, "parser report after setup connection...");
            	parser.setInput(is, "utf-8");
            	
            	int event = parser.getEventType();
            	
            	// A cancelled fetch stops here, so a newer one's list gets none of its items.
            	while (event != XmlPullParser.END_DOCUMENT && !isCancelled()) {
            		// getName is null for non-tag events, but it is used only in the tag cases
            		// below.
            		String tagName = parser.getName();
                    switch (event) {
                    case XmlPullParser.START_TAG:
                        // A non-numeric fileNums value throws here and is reported like a
                        // connection error.
                        if (tagName.equalsIgnoreCase(XML_TAG_FILE_TOTAL_COUNT)) {
                        	m_iXmlFileTotalCount = Integer.parseInt(parser.nextText());
                        	
                        } else if (tagName.equalsIgnoreCase(XML_TAG_ITEM)){
                        	itemInfo = new KumiGridItemInfo();
                        } else if (tagName.equalsIgnoreCase(XML_TAG_RECOMMEND_STATUS)){
                        	itemInfo.setRecmoendState(parser.nextText());
                        } else if (tagName.equalsIgnoreCase(XML_TAG_COPYRIGHT)){
                        	itemInfo.setCopyRight(parser.nextText());
                        } else if (tagName.equalsIgnoreCase(XML_TAG_TITLE)){
                        	itemInfo.setTitle(parser.nextText());
                        } else if (tagName.equalsIgnoreCase(XML_TAG_THUMB)) {
                        	itemInfo.setThumbUrl(parser.nextText());
                        } else if (tagName.equalsIgnoreCase(XML_TAG_IMAGE)){
                        	itemInfo.setImageUrl(parser.nextText());
                        } else if (tagName.equalsIgnoreCase(XML_TAG_VIDEO_COUNT)) {
                        	itemInfo.setVideoTotalCount(parser.nextText());
                        } else if (tagName.equalsIgnoreCase(XML_TAG_UPDATETO)) {
                        	itemInfo.setVideoUpdateTo(parser.nextText());
                        } else if (tagName.equalsIgnoreCase(XML_TAG_LANGUAGE)) {
                        	itemInfo.setLanguage(parser.nextText());
                        } else if (tagName.equalsIgnoreCase(XML_TAG_LOCALE)) {
                        	itemInfo.setLocale(parser.nextText());
                        } else if (tagName.equalsIgnoreCase(XML_TAG_AGE)) {
                        	itemInfo.setAge(parser.nextText());
                        } else if (tagName.equalsIgnoreCase(XML_TAG_FAVOR)) {
                        	itemInfo.setFavor(parser.nextText());
                        } else if (tagName.equalsIgnoreCase(XML_TAG_DESCRIPTION)) {
                        	itemInfo.setDescription(parser.nextText());
                        } else if (tagName.equalsIgnoreCase(XML_TAG_CATGORY)) {
                        	itemInfo.setCatgory(parser.nextText());
                        } else if (tagName.equalsIgnoreCase(XML_TAG_YEAR)) { 
                        	itemInfo.setYearDistribute(parser.nextText());
                        } else if (tagName.equalsIgnoreCase(XML_TAG_PLAYLINK)){
                        	itemInfo.setVideoUrl(parser.nextText());
                        }
                        
                    	break;
                    case XmlPullParser.END_TAG:
                        if (tagName.equalsIgnoreCase(XML_TAG_ITEM)) {
                        	// The mode chooses the target list; iCount counts only the items added
                        	// by this fetch.
                        	if (iSearchMode == 0) {
                        		m_GridItemArray.add(itemInfo);
                        	} else {
                        		m_SearchItemArray.add(itemInfo);
                        	}
                            itemInfo = null;
                            iCount++;
                        }
                        break;
                    case XmlPullParser.START_DOCUMENT:
                    	
                        break;
                    default:
                    	break;
                    }
                    event = parser.next();
                }
            	is.close();
                urlConn.disconnect();
            	
            } catch (Exception e){
            	// Network and parse failures both end up here; items added before the failure stay
            	// in their list.
            	e.printStackTrace();
            	
            	Log.d(TAG, "parse xml:" + e.getMessage());
            	bConnectError = true;
            }
            // A cancelled fetch has been replaced or dropped: it leaves the task reference, which
            // may be a newer fetch's, and reports nothing.
            if (isCancelled()) {
            	return iCount;
            }
            
            if (iSearchMode == 0) {
            	m_FetchTask = null;
            } else {
            	m_SearchRecTask = null;
            }
            // The listener is called from this worker thread. For example, in mode 0 with history
            // [X,Y], a 30-item catalog containing X and no age filter, the rebuild reports 2 + 29
            // = 31.
            if (null != m_Listener) {
            	if (true == bConnectError) {
            		m_Listener.onXmlParseError();
            	} else {
            		// A mode-0 fetch that yields no items reports 0 and leaves the filtered list
            		// as it was.
            		if (iCount > 0 && iSearchMode == 0) {
            			iCount = createFilteredArrayList();
            		}
	            	m_Listener.onXmlParseOver(iCount);
            	}
            }
            return iCount;
        }

        @Override
        protected void onProgressUpdate(KumiGridItemInfo... iCount) {
        	
        }

        @Override
        protected void onPostExecute(Integer iCount) {
        	
        }
	}
	// private class
	////////////////////////////////
		
}
