/*
 * Shows the details page for one cartoon item. onCreate settles which item to show (a list
 * position plus a search flag) and sets up an image fetcher with a cache. onCreateView looks that
 * position up in the shared KumiDataManager, in the search result list in search mode and the main
 * grid list otherwise, then fills the image, title, episode label, info line, description and an
 * episode index view. onResume and onPause resume and stop the fetcher's work and refresh the
 * remaining-views counter. The play button opens the player only while the data manager still
 * reports views left.
 */
package com.evrelin.cartoon.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evrelin.cartoon.R;
import com.evrelin.cartoon.util.ImageCache;
import com.evrelin.cartoon.util.ImageFetcher;

public class KumiCartoonIntroductionFragment extends Fragment
{

   private static final String TAG = "KumiCartoonIntroductionFragment";
   /**
    * Cache name passed to ImageCacheParams in onCreate.
    */
   private static final String IMAGE_CACHE_DIR = "bigpic";

   /**
    * Position of the item in the data manager's main list, or in its search list when
    * m_bSearchMode is set; 0 selects the first item.
    */
   private int m_iItemId = 0;
   private int m_iLauncher = 0;
   /**
    * Target image size in pixels, read from dimension resources in onCreate and used both by the
    * fetcher and as the image view's maximum size.
    */
   private int m_ImageWidth = 0;
   private int m_ImageHeight = 0;
   private ImageFetcher mImageFetcher;
   /**
    * Chooses which data manager list m_iItemId indexes; it is also passed on to the index layout
    * and the player.
    */
   private boolean m_bSearchMode = false;
   /**
    * Looked up in onCreateView and updated in onResume with the count of views left.
    */
   private CustomLimitedView m_VideoLimitView;

   public KumiCartoonIntroductionFragment()
   {
      // The fragment manager re-creates the page through this constructor; onCreate then reads the
      // item from the host's intent again.
   }

   /**
    * Takes a position in the main list; search mode stays false.
    */
   public KumiCartoonIntroductionFragment(int itemid, int launcher)
   {
      m_iItemId = itemid;
      m_iLauncher = launcher;
   }

   /**
    * Missing extras fall back to position 0, the list launcher code and non-search mode.
    */
   public KumiCartoonIntroductionFragment(Intent intent)
   {
      m_iItemId = intent.getIntExtra(KumiDefine.ITEM_ID, 0);
      m_iLauncher = intent.getIntExtra(KumiDefine.LAUNCHER, KumiDefine.ACTIVITY_LAUNCHED_BY_LIST);
      m_bSearchMode = intent.getBooleanExtra(KumiDefine.SEARCH_MODE, false);
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(false);
      // A saved state means the page is being restored, so position and search flag are re-read
      // from the host intent; the launcher field keeps its default 0.
      if (null != savedInstanceState)
      {
         Intent intent = getActivity().getIntent();
         m_iItemId = intent.getIntExtra(KumiDefine.ITEM_ID, 0);
         m_bSearchMode = intent.getBooleanExtra(KumiDefine.SEARCH_MODE, false);
      }

      ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
      // A quarter of the memory share goes to the in-memory image cache.
      cacheParams.setMemCacheSizePercent(0.25f);
      // getDimension yields a float in pixels and the cast truncates it, e.g. 150.6 becomes 150.
      m_ImageWidth = (int) getResources().getDimension(R.dimen.introduction_image_width);
      m_ImageHeight = (int) getResources().getDimension(R.dimen.introduction_image_height);

      mImageFetcher = new ImageFetcher(getActivity(), m_ImageWidth, m_ImageHeight);
      // The cache must be attached here, before onCreateView calls loadImage.
      mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View v = inflater.inflate(R.layout.cartoon_introduction_layout, container, false);

      Button homeBtn = (Button) v.findViewById(R.id.introduction_home_button_id);
      // All four buttons share one listener, which tells them apart by view id.
      homeBtn.setOnClickListener(m_OnButtonClickListener);
      Button searchBtn = (Button) v.findViewById(R.id.introduction_view_search_id);
      searchBtn.setOnClickListener(m_OnButtonClickListener);
      Button settingsBtn = (Button) v.findViewById(R.id.introduction_view_settings_id);
      settingsBtn.setOnClickListener(m_OnButtonClickListener);
      Button playBtn = (Button) v.findViewById(R.id.introduction_play_button_id);
      playBtn.setOnClickListener(m_OnButtonClickListener);

      KumiDataManager manager = KumiDataManager.getInstance(getActivity().getApplicationContext());
      KumiGridItemInfo item;
      if (m_bSearchMode)
      {
         item = manager.getSearchItemAtPositon(m_iItemId);
      }
      else
      {
         item = manager.getItemAtPosition(m_iItemId);
      }
      // A null item leaves the content views unfilled, but the buttons and the limit view are
      // still set up.
      if (item != null)
      {
         // process image related things
         RecyclingImageView image = (RecyclingImageView) v.findViewById(R.id.introduction_image_id);
         image.setMaxHeight(m_ImageHeight);
         image.setMaxWidth(m_ImageWidth);
         // With bounds adjustment off, the image keeps the size given by the layout and the max
         // values above.
         image.setAdjustViewBounds(false);
         mImageFetcher.loadImage(item.getImageUrl(), image);

         TextView title = (TextView) v.findViewById(R.id.introduction_title_id);
         title.setText(item.getTitle());
         TextView update = (TextView) v.findViewById(R.id.introduction_upgradeto_id);
         String strUpdate = item.getVideoUpdateTo();
         // An update value of "0" hides the label; any other value is shown as HTML with the
         // number in red between two brown text pieces. The value must not be null, since equals
         // is called on it.
         if (strUpdate.equals("0"))
         {
            update.setVisibility(View.GONE);
         }
         else
         {
            update.setText(Html.fromHtml("<font color='#854500'>更新至</font>"
                     + "<font color='#ff0000'>" + strUpdate + "</font>"
                     + "<font color='#854500'>集</font>"));
         }
         TextView infos = (TextView) v.findViewById(R.id.introduction_infos_id);
         setInfosToTextView(item, infos);
         TextView desc = (TextView) v.findViewById(R.id.introduction_desc_id);
         // The description is parsed as HTML, so markup in the item text is rendered rather than
         // shown as text.
         desc.setText(Html.fromHtml(item.getDescription()));
         // The episode index view is built in code from the item's total episode count and
         // appended to the main layout, with margins taken from resources.
         CustomIndexLayout indexLayout = new CustomIndexLayout(getActivity(),
               m_bSearchMode, m_iItemId, item.getVideoTotalCount());
         LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
               LinearLayout.LayoutParams.FILL_PARENT);
         lp.topMargin = (int) getActivity().getResources().getDimension(R.dimen.introduction_custom_view_top);
         lp.leftMargin = (int) getActivity().getResources().getDimension(R.dimen.introduction_custom_view_left);
         indexLayout.setLayoutParams(lp);
         LinearLayout mainLayout = (LinearLayout) v.findViewById(R.id.introduction_main_layout_id);
         mainLayout.addView(indexLayout);
      }
      // Looked up even when the item is null, because onResume always uses it.
      m_VideoLimitView = (CustomLimitedView) v.findViewById(R.id.introduction_view_limit_id);

      return v;
   }

   @Override
   public void onResume()
   {
      super.onResume();

      // Lets image loads run again after onPause told them to exit early.
      mImageFetcher.setExitTasksEarly(false);
      KumiDataManager manager = KumiDataManager.getInstance(getActivity().getApplicationContext());
      // Re-read on every resume, so views used up while the page was in the background show here.
      m_VideoLimitView.setLimitedCount(manager.getVideoAvailableCount());
   }

   @Override
   public void onPause()
   {
      super.onPause();
      // Paused loads are released first, then running tasks are told to exit early and the cache
      // is flushed.
      mImageFetcher.setPauseWork(false);
      mImageFetcher.setExitTasksEarly(true);
      mImageFetcher.flushCache();
   }

   View.OnClickListener m_OnButtonClickListener = new View.OnClickListener()
   {

      @Override
      public void onClick(View v)
      {
         int viewId = v.getId();
         if (viewId == R.id.introduction_home_button_id)
         {
            StatService.onEvent(getActivity(), "INTRO_HOME_CLICK", "介绍页返回主页按钮事件");
            Intent homeIntent = new Intent(getActivity().getApplicationContext(), CartoonDroidActivity.class);
            // CLEAR_TOP returns to an existing home activity by finishing those above it, and this
            // host is finished as well.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(homeIntent);
            getActivity().finish();
         }
         else if (viewId == R.id.introduction_view_search_id)
         {
            StatService.onEvent(getActivity(), "INTRO_SEARCH_CLICK", "介绍页搜索按钮事件");
            Intent intent = new Intent(getActivity(), KumiSearchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(KumiDefine.LAUNCHER, KumiDefine.ACTIVITY_LAUNCHED_BY_DETAILS);
            startActivity(intent);
         }
         else if (viewId == R.id.introduction_view_settings_id)
         {
            StatService.onEvent(getActivity(), "INTRO_SETTINGS_CLICK", "介绍页设置按钮事件");
            Intent settingsIntent = new Intent(getActivity(), CartoonSettingsActivity.class);
            settingsIntent.putExtra(KumiDefine.LAUNCHER, KumiDefine.ACTIVITY_LAUNCHED_BY_SEARCH);
            startActivity(settingsIntent);
         }
         else if (viewId == R.id.introduction_play_button_id)
         {
            StatService.onEvent(getActivity(), "INTRO_PLAY_CLICK", "介绍页播放按钮事件");
            // Playing from this page always starts at episode index 0.
            startToPlayVideo();
         }
      }
   };

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      // Only a back-to-home value of 1 makes the host go back; any other value, including the
      // default 0, does nothing.
      int intentFlag = data.getIntExtra(KumiDefine.INTENT_ACTION_BACK_TO_HOME, 0);
      if (intentFlag == 1)
      {
         getActivity().onBackPressed();
      }
   }

   /**
    * Builds one HTML line of five label and value pairs (category, region, year, language, age),
    * labels in one color and values in another. Non-breaking spaces separate the pairs, since
    * plain runs of spaces collapse when HTML is parsed.
    */
   private void setInfosToTextView(KumiGridItemInfo item, TextView text)
   {
      text.setText(Html.fromHtml("<font color='#e59022'>类型：</font>"
            + "<font color='#854500'>"
            + item.getCatgory()
            + "</font>"
            + "<font color='#e59022'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;地区：</font>"
            + "<font color='#854500'>"
            + item.getLocale()
            + "</font>"
            + "<font color='#e59022'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;年代：</font>"
            + "<font color='#854500'>"
            + item.getYearDistribute()
            + "</font>"
            + "<font color='#e59022'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;语言：</font>"
            + "<font color='#854500'>"
            + item.getLanguage()
            + "</font>"
            + "<font color='#e59022'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;适合年龄：</font>" + "<font color='#854500'>"
            + item.getAge() + "</font>"));
   }

   private void startToPlayVideo()
   {
      // At zero views left a dialog is shown and nothing starts; otherwise the player gets the
      // search flag, the position and index 0.
      boolean bIsVideoLimited = reatchVideoLimited();
      if (bIsVideoLimited)
      {
         showVideoLimitAlert();
         return;
      }

      Intent intent = new Intent(getActivity(), CartoonPlayerActivity.class);
      intent.putExtra(KumiDefine.SEARCH_MODE, m_bSearchMode);
      intent.putExtra(KumiDefine.ITEM_ID, m_iItemId);
      intent.putExtra(KumiDefine.INDEX_ID, 0);
      getActivity().startActivity(intent);
   }

   private void showVideoLimitAlert()
   {
      new AlertDialog.Builder(getActivity())
            .setTitle("观看限制")
            .setMessage("今天的观看次数已经用完咯，明天再来看吧。")
            .setNegativeButton("好吧 :(", new DialogInterface.OnClickListener()
            {

               @Override
               public void onClick(DialogInterface dialog, int which)
               {
                  // The only button just closes the dialog.
                  dialog.cancel();
               }
            }).show();
   }

   /**
    * Returns true only when the data manager reports exactly zero views left; any other count,
    * negative ones included, allows playing.
    */
   private boolean reatchVideoLimited()
   {
      boolean bRes = true;
      KumiDataManager dataManager = KumiDataManager.getInstance(getActivity().getApplicationContext());
      int count = dataManager.getVideoAvailableCount();
      if (count != 0)
      {
         bRes = false;
      }
      return bRes;
   }
}
