/*
 * Supplies the cartoon grid, or the search result list, straight from the shared KumiDataManager.
 * In search mode every count, item and id lookup goes to the search list; otherwise it goes to the
 * main grid list. getView fills a new or recycled item layout with thumbnail, episode label,
 * title, language, age and rating. It also sets up the play button, which takes touches instead of
 * clicks or focus, so lifting a finger on it starts the player at the item's history episode.
 * Playing is refused with a dialog when the data manager reports no views left.
 */
package com.evrelin.cartoon.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evrelin.cartoon.R;
import com.evrelin.cartoon.util.ImageFetcher;

public class KumiCartoonListAdapter extends BaseAdapter
{

   private static final String TAG = "KumiCartoonListAdapter";

   /**
    * Used for resources, inflation, the limit dialog and starting the player.
    */
   private Context m_Context;
   /**
    * Shared with the caller; this adapter only calls loadImage on it.
    */
   private ImageFetcher m_ImageFetcher;
   private boolean m_bSearchMode = false;

   public KumiCartoonListAdapter(Context context, ImageFetcher imageFetcher, boolean searchMode)
   {
      m_Context = context;
      m_ImageFetcher = imageFetcher;
      m_bSearchMode = searchMode;
   }
   
   /**
    * Builds a non-search adapter.
    */
   public KumiCartoonListAdapter(Context context, ImageFetcher imageFetcher)
   {
      m_Context = context;
      m_ImageFetcher = imageFetcher;
      m_bSearchMode = false;
   }

   @Override
   public int getCount()
   {
      // The count is asked from the data manager on every call; the adapter keeps no copy of the
      // list.
      KumiDataManager dataManager = KumiDataManager.getInstance(m_Context.getApplicationContext());
      int count = 0;
      if (m_bSearchMode)
      {
         count = dataManager.getSearchItemTotalCount();
      }
      else
      {
         count = dataManager.getGridItemTotalCount();
      }
      return count;
   }

   @Override
   public KumiGridItemInfo getItem(int position)
   {
      KumiDataManager dataManager = KumiDataManager.getInstance(m_Context.getApplicationContext());
      return m_bSearchMode ? dataManager.getSearchItemAtPositon(position) : dataManager.getItemAtPosition(position);
   }

   @Override
   public long getItemId(int position)
   {
      // The position itself is the id when it is below the current count, e.g. position 3 of 10
      // items gives 3; a position at or past the end gives -1.
      int itemId = -1;
      KumiDataManager dataManager = KumiDataManager.getInstance(m_Context.getApplicationContext());
      if (m_bSearchMode)
      {
         if (dataManager.getSearchItemTotalCount() > position)
         {
            itemId = position;
         }
      }
      else
      {
         if (dataManager.getGridItemTotalCount() > position)
         {
            itemId = position;
         }
      }
      return itemId;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      View tempView = convertView;
      if (tempView == null)
      {
         LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         tempView = inflater.inflate(R.layout.cartoon_grid_item_layout, parent, false);
      }
      // The item layout's root must be a LinearLayout for this cast.
      LinearLayout itemView = (LinearLayout) tempView;
      KumiDataManager dataManager = KumiDataManager.getInstance(m_Context.getApplicationContext());
      KumiGridItemInfo item;
      if (m_bSearchMode)
      {
         item = dataManager.getSearchItemAtPositon(position);
      }
      else
      {
         item = dataManager.getItemAtPosition(position);
      }
      // For a null item the view is returned as inflated or recycled, with no new content set.
      if (item != null)
      {
         // process image related things
         RecyclingImageView thumb = (RecyclingImageView) itemView.findViewById(R.id.cartoon_grid_item_thumb_id);
         int width = (int) m_Context.getResources().getDimension(R.dimen.grid_item_thumb_width);
         int height = (int) m_Context.getResources().getDimension(R.dimen.grid_item_thumb_height);
         thumb.setMaxHeight(height);
         thumb.setMaxWidth(width);
         thumb.setAdjustViewBounds(false);
         m_ImageFetcher.loadImage(item.getThumbUrl(), thumb);

         String strUpdate = item.getVideoUpdateTo();
         TextView update = (TextView) itemView.findViewById(R.id.cartoon_grid_item_update_id);
         if (strUpdate.equals("0"))
         {
            update.setVisibility(View.GONE);
         }
         else
         {
            update.setText("更新至" + strUpdate + "集");
            // Visibility is set again because a recycled view may have been hidden by an earlier
            // row.
            update.setVisibility(View.VISIBLE);
         }

         TextView title = (TextView) itemView.findViewById(R.id.cartoon_grid_item_title_id);
         title.setText(item.getTitle());
         TextView language = (TextView) itemView.findViewById(R.id.cartoon_grid_item_language_id);
         language.setText("语言：" + item.getLanguage());
         TextView age = (TextView) itemView.findViewById(R.id.cartoon_grid_item_age_id);
         age.setText("年龄：" + item.getAge());
         TextView favor = (TextView) itemView.findViewById(R.id.cartoon_grid_item_favor_id);
         favor.setText("好评：" + item.getFavor());
         
         Button playBtn = (Button) itemView.findViewById(R.id.cartoon_grid_item_play_button_id);
         int index = 0;
         // An empty history timestamp means never watched, so the plain play icon is used with
         // episode 0. Otherwise the continue icon is shown and the stored history index is used.
         if (item.getHistoryTimeStamp().equals(""))
         {
            playBtn.setBackgroundResource(R.drawable.itemplay);
         }
         else
         {
            playBtn.setBackgroundResource(R.drawable.grid_item_continue_play);
            index = item.getHistoryIndex();
         }
         // The position and episode index ride on the view's tag, so a recycled button carries the
         // values of the row it shows now.
         playBtn.setTag(new Object[] { position, index });
         // the play button takes no clicks or focus; its touches are handled below
         playBtn.setClickable(false);
         playBtn.setFocusable(false);
         // A new listener replaces the old one on each bind.
         playBtn.setOnTouchListener(new View.OnTouchListener()
         {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
               boolean bHandle = false;
               int id = v.getId();
               if (id == R.id.cartoon_grid_item_play_button_id)
               {
                  // Play starts when the finger lifts; a down event is only logged. Every event on
                  // this button is reported as handled.
                  if (event.getAction() == MotionEvent.ACTION_UP)
                  {
                     if (m_bSearchMode)
                     {
                        StatService.onEvent(m_Context, "SEARCH_ITEM_PLAY_CLK", "搜索页列表项播放按钮事件");
                     }
                     else
                     {
                        StatService.onEvent(m_Context, "LIST_ITEM_PLAY_CLICK", "列表项播放按钮事件");
                     }
                     Object[] params = (Object[]) v.getTag();
                     // Unboxes the two Integers stored by setTag above.
                     int tagId = (Integer) params[0];
                     int index = (Integer) params[1];
                     Log.d(TAG, "button " + v.getTag() + " up, tagId=" + tagId + ", index=" + index);
                     startToPlayVideo(tagId, index);
                  }
                  else if (event.getAction() == MotionEvent.ACTION_DOWN)
                  {
                     Log.d(TAG, "button " + v.getTag() + " down");
                  }
                  bHandle = true;
               }
               return bHandle;
            }
         });
      }
      return itemView;
   }
   
   private void startToPlayVideo(int itemId, int index)
   {
      // Same zero-views check as in the introduction page, but the player starts at the given
      // episode index.
      boolean bIsVideoLimited = reatchVideoLimited();
      if (bIsVideoLimited)
      {
         showVideoLimitAlert();
         return;
      }
      
      Intent intent = new Intent(m_Context, CartoonPlayerActivity.class);
      intent.putExtra(KumiDefine.SEARCH_MODE, m_bSearchMode);
      intent.putExtra(KumiDefine.ITEM_ID, itemId);
      intent.putExtra(KumiDefine.INDEX_ID, index);
      m_Context.startActivity(intent);
   }
   
   private void showVideoLimitAlert()
   {
      // AlertDialog needs an activity context to show, so m_Context must be one for this alert to
      // appear.
      new AlertDialog.Builder(m_Context)
      .setTitle("观看限制")
      .setMessage("今天的观看次数已经用完咯，明天再来看吧。")
      .setNegativeButton("好吧 :(", new DialogInterface.OnClickListener()
      {
         
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            dialog.cancel();
         }
      }).show();
   }
   
   private boolean reatchVideoLimited()
   {
      // Returns true only when the count is exactly zero.
      boolean bRes = true;
      KumiDataManager dataManager = KumiDataManager.getInstance(m_Context.getApplicationContext());
      int count = dataManager.getVideoAvailableCount();
      if (count != 0)
      {
         bRes = false;
      }
      return bRes;
   }
}
