/*
 * Builds, entirely in code, a paged episode picker: a horizontally scrolling row of page buttons
 * sits above a RelativeLayout table of columns × lines episode buttons. The table is created once
 * for page 0 and then reused, and choosing another page only relabels the existing buttons and
 * shows or hides them. Clicking an episode turns its slot into an absolute index and starts
 * CartoonPlayerActivity. If KumiDataManager reports no viewings left, an alert is shown instead.
 * Only the four-argument constructor builds content; the two XML constructors leave the layout
 * empty.
 */
package com.evrelin.cartoon.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.evrelin.cartoon.R;

public class CustomIndexLayout extends LinearLayout {
	private static final String TAG = "CustomIndexLayout";
	private Context 	m_Context 		= null;
	private boolean		m_bSearchMode	= false;
	private int			m_iItemId		= 0;
	private int			m_iTotalCount 	= 0;
	/**
	 * The defaults 10 and 6 are replaced by resource integers in calculateTotalPages before any
	 * button is built.
	 */
	private int			m_iColumeCount 	= 10;
	private int			m_iLinesCount 	= 6;
	private int			m_iPages		= 1;
	private int			m_iCurrentPage 	= 0;
	
	private LinearLayout m_CatgoryLayout;
	private RelativeLayout m_IndexButtonTable;
	
	public CustomIndexLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomIndexLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CustomIndexLayout(Context context, boolean bSearch, int itemId, int totalCount) {
		super(context);
			
		if (m_Context == null){

			m_bSearchMode = bSearch;
			m_iItemId = itemId;
			initLayoutView(context, totalCount);
		}
	}
	
	/**
	 * m_Context and m_iTotalCount must be set first, because calculateTotalPages reads resources
	 * through m_Context and the page count decides how many page buttons are made.
	 */
	private void initLayoutView(Context context, int totalCount) {
		m_Context 		= context;
		m_iTotalCount 	= totalCount;
		calculateTotalPages();
		
		setOrientation(LinearLayout.VERTICAL);		
		showIndexCatgoryButtons();
		showIndexButtonsTable();
	}

	private void calculateTotalPages() 
	{
		Resources res = m_Context.getResources();
		m_iColumeCount = res.getInteger(R.integer.index_table_columes);
		m_iLinesCount = res.getInteger(R.integer.index_table_lines);
		Log.d(TAG, "calculateTotalPages: columes=" + m_iColumeCount + ", lines=" + m_iLinesCount);
				
		// Ceiling division: with 10 × 6 = 60 slots per page, 125 episodes gives 125 % 60 = 5, so 2
		// + 1 = 3 pages; 120 gives exactly 2, and 0 gives 0 pages and no page buttons.
		if((m_iTotalCount % (m_iColumeCount * m_iLinesCount)) > 0){
			m_iPages = (m_iTotalCount / (m_iColumeCount * m_iLinesCount)) + 1;
		}else{
			m_iPages = m_iTotalCount / (m_iColumeCount * m_iLinesCount);
		}
	}
	
	private void showIndexCatgoryButtons(){
		m_CatgoryLayout = new LinearLayout(m_Context);

		for (int i=0; i<m_iPages; ++i){
			Button catgoryBtn = new Button(m_Context);
			LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			btnLp.leftMargin = (i==0) ? 0 : 10;	
			catgoryBtn.setLayoutParams(btnLp);
			// The tag carries the page number, which the click handler reads back; the id is 1000
			// plus that number.
			catgoryBtn.setId(1000 + i);
			catgoryBtn.setBackgroundResource(R.drawable.index_catgory_btn);
			catgoryBtn.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			catgoryBtn.setText(formatCatgoryButtonText(i));
			catgoryBtn.setSingleLine(true);   
			catgoryBtn.setTextAppearance(m_Context, android.R.style.TextAppearance_Small);
			catgoryBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_Context.getResources().getDimension(R.dimen.introduction_catgory_text_font));
			catgoryBtn.setTextColor(m_Context.getResources().getColor(R.drawable.kumi_description_color));
			catgoryBtn.setTag(i);
			catgoryBtn.setSelected(m_iCurrentPage == i);
			catgoryBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					StatService.onEvent(m_Context, "INTRO_CATGORY_SELECT", "介绍页分页按钮选中事件");

					// Page buttons are added in page order, so the child at m_iCurrentPage is the
					// button selected before this click.
					if (m_CatgoryLayout != null){
						m_CatgoryLayout.getChildAt(m_iCurrentPage).setSelected(false);
					}

					v.setSelected(true);
					// The tag holds an Integer, and it is parsed back through its string form.
					m_iCurrentPage = Integer.parseInt(v.getTag().toString());
					Log.d(TAG, "m_iCurrentPage=" + m_iCurrentPage);
					updateIndexButtonTable();
				}
			});

			m_CatgoryLayout.addView(catgoryBtn);
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		m_CatgoryLayout.setLayoutParams(lp);
		m_CatgoryLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		HorizontalScrollView scroll = new HorizontalScrollView(m_Context);
		LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		scrollLp.topMargin =  (int)this.getResources().getDimension(R.dimen.introduction_catgory_scroll_margin_top);
		scrollLp.leftMargin = (int)this.getResources().getDimension(R.dimen.introduction_catgory_scroll_margin_left);
		scrollLp.rightMargin = (int)this.getResources().getDimension(R.dimen.introduction_catgory_scroll_margin_right);
		scroll.setLayoutParams(scrollLp);
		scroll.setHorizontalScrollBarEnabled(false);
		scroll.setVerticalScrollBarEnabled(false);
		scroll.addView(m_CatgoryLayout);
		
		this.addView(scroll);
	}
	
	private void showIndexButtonsTable(){
		m_IndexButtonTable = new RelativeLayout(m_Context);
		LinearLayout.LayoutParams tableLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		tableLp.topMargin = (int)this.getResources().getDimension(R.dimen.introduction_index_table_margin_top);
		tableLp.leftMargin =  (int)this.getResources().getDimension(R.dimen.introduction_index_table_margin_left);
		tableLp.rightMargin =  (int)this.getResources().getDimension(R.dimen.introduction_index_table_margin_right);
		tableLp.bottomMargin =  (int)this.getResources().getDimension(R.dimen.introduction_index_table_margin_bottom);
		m_IndexButtonTable.setLayoutParams(tableLp);
		
		int widthMargin = (int)this.getResources().getDimension(R.dimen.introduction_index_button_margin_width);
		int heightMargin = (int)this.getResources().getDimension(R.dimen.introduction_index_button_margin_height);
		// Buttons are added row by row, so table child i is slot i of a page;
		// updateIndexButtonTable depends on this order.
		for (int i=0; i<m_iLinesCount; ++i){
			for (int j=0; j<m_iColumeCount; ++j){
				Button button = new Button(m_Context);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);				
				// Placement comes from margins alone inside the RelativeLayout: column j sits
				// widthMargin*j + 10 px from the left and row i sits heightMargin*i + 5 px from
				// the top.
				lp.leftMargin = widthMargin * j  + 10;
				lp.topMargin = heightMargin * i + 5;
				button.setLayoutParams(lp);
				button.setId(10000 + m_iColumeCount * i + j);
				button.setBackgroundResource(R.drawable.indexplay);
				String strValue = "第" + String.valueOf((m_iColumeCount * i + j) + 1) + "集";
				button.setText(strValue);
				button.setSingleLine(true);   
				button.setTextAppearance(m_Context, android.R.attr.textAppearanceSmall);
				button.setTextSize(m_Context.getResources().getDimension(R.dimen.introduction_catgory_text_font));
				button.setTextColor(m_Context.getResources().getColor(R.drawable.kumi_description_color));
				// The tag is the slot within a page, not the episode number, so the same button
				// serves every page.
				button.setTag(m_iColumeCount * i + j);
				button.setVisibility(shouldShowButtons(m_iColumeCount * i + j));
				button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						StatService.onEvent(m_Context, "INTRO_INDEX_CLICK", "介绍页剧集按钮事件");

						int indexInCurPage = (Integer)v.getTag();
						// Converts the slot to a zero-based episode index; with 60 per page, slot
						// 7 on page 2 gives 127, which the button labels as episode 128.
						int index = (m_iCurrentPage * m_iColumeCount * m_iLinesCount) + indexInCurPage;
						Log.d(TAG, "index=" + index);
						startToPlayVideo(index);
					}
				});
				
				m_IndexButtonTable.addView(button, lp);
			}
		}
		
		this.addView(m_IndexButtonTable);
	}

	/**
	 * For 125 episodes on page 2: 120 come before it, and 120 + 60 exceeds 125, so slots 0 to 4
	 * show 121 to 125 and the rest become INVISIBLE, keeping their place in the grid.
	 */
	private void updateIndexButtonTable(){
		int iTotalCountInSinglePage = m_iColumeCount * m_iLinesCount;
		int indexCountBeforCurrentPage = m_iCurrentPage * iTotalCountInSinglePage;
		int indexCountInCurrentPage = iTotalCountInSinglePage;
				
		if ((indexCountBeforCurrentPage + iTotalCountInSinglePage) > m_iTotalCount){
			indexCountInCurrentPage = m_iTotalCount - indexCountBeforCurrentPage;
		}

		for (int i=0; i<iTotalCountInSinglePage; ++i){
			Button button = (Button)m_IndexButtonTable.getChildAt(i);
			if (i < indexCountInCurrentPage){
				button.setText("第" + String.valueOf(indexCountBeforCurrentPage + i + 1) + "集");
				button.setVisibility(View.VISIBLE);
			}else{
				button.setVisibility(View.INVISIBLE);
			}
		}
	}

	private String formatCatgoryButtonText(int page) {
		int startIndex = m_iColumeCount * page * m_iLinesCount + 1;
		// Every page but the last ends at a full page; the last ends at the total, so 125 episodes
		// give "1-60", "61-120" and "121-125".
		int endIndex = page + 1 < m_iPages ? (page + 1) * m_iColumeCount * m_iLinesCount : m_iTotalCount;
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(String.valueOf(startIndex)).append("-").append(String.valueOf(endIndex));
		return strBuilder.toString();
	}

	private int shouldShowButtons(int index){
		// Called only while building the table, when m_iCurrentPage is still 0, so this hides
		// slots past the total on the first page.
		int CurIndex = (m_iColumeCount * m_iLinesCount * m_iCurrentPage) + index + 1;
		return (CurIndex <= m_iTotalCount) ? View.VISIBLE : View.INVISIBLE;
	}
	
	private void startToPlayVideo(int pos) {
		// The limit is checked at click time; nothing here lowers the available count.
		if (reatchVideoLimited()) {
			showVideoLimitAlert();
		} else {
			Intent intent = new Intent(m_Context, CartoonPlayerActivity.class);
			// The player receives the search flag, the item id and the zero-based episode index
			// under these extra keys.
			intent.putExtra("search_mode", m_bSearchMode);
			intent.putExtra("ItemId", m_iItemId);
			intent.putExtra("IndexId", pos);					
			m_Context.startActivity(intent);
		}
	}
	
	private void showVideoLimitAlert() {
		new AlertDialog.Builder(m_Context).setTitle("观看限制")
    	.setMessage("今天的观看次数已经用完咯，明天再来看吧。")
    	.setNegativeButton("退出观看", new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.cancel();
    		}
    	}).show();
	}
	
	/**
	 * Returns true only when the available count is exactly 0; any other value, including a
	 * negative one, lets playback start.
	 */
	private boolean reatchVideoLimited() {
		boolean bRes = true;
		KumiDataManager dataManager = KumiDataManager.getInstance(m_Context.getApplicationContext());
		int count = dataManager.getVideoAvailableCount();
		
		if (count != 0) {
			bRes = false;
		}
		
		return bRes;
	}
}
