/*
 * Shared constants: remote endpoints for the cartoon list, hot list, search and feedback, plus the
 * intent extra keys and launcher codes passed between screens.
 */
package com.evrelin.cartoon.ui;

public final class KumiDefine
{
   // for fetching and accessing data
   public static final String KUMI_CARTOON_LIST_XML = "http://api.vendor.example/client/interface/dh_xml/dh_xml/video<num>.xml";
   public static final String KUMI_HOT_LIST_XML = "http://api.vendor.example/client/interface/dh_xml/video_hot.xml";
   public static final String KUMI_SEARCH_URL = "http://api.vendor.example/client/interface/dh_xml/search.php?search_str=";
   public static final String KUMI_FEED_BACK_URL = "http://api.vendor.example/client/interface/option.php?options=<feedback>&contact=";
   
   /**
    * onActivityResult in the introduction page reads the back-to-home key as an int, where 1 means
    * go back.
    */
   public static final String INTENT_ACTION_BACK_TO_HOME = "INTENT_ACTION_BACK_TO_HOME";
   public static final String INTENT_ACTION_START_PLAY = "INTENT_ACTION_START_PLAY";
   
   public static final String ITEM_ID = "ItemId";
   public static final String INDEX_ID = "IndexId";
   public static final String LAUNCHER = "Launcher";
   public static final String SEARCH_MODE = "search_mode";
   
   /**
    * Launcher codes carried under the LAUNCHER key.
    */
   public static final int ACTIVITY_LAUNCHED_BY_LIST = 1;
   public static final int ACTIVITY_LAUNCHED_BY_DETAILS = 2;
   public static final int ACTIVITY_LAUNCHED_BY_SEARCH = 3;
}
