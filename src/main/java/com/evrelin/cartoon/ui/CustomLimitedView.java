/*
 * Shows a usage limit as a background plus one white number, built in code as a horizontal
 * LinearLayout holding a single TextView. Every constructor calls initView, which creates the text
 * view once and renders the default count of 5. setLimitedConfig and setLimitedCount then change
 * the stored count and redraw through updateLimitedView. A stored count of -1 means no limit: the
 * text is hidden and another background is used.
 */
package com.evrelin.cartoon.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrelin.cartoon.R;

public class CustomLimitedView extends LinearLayout {
	private static final String TAG = "CustomLimitedView";
	Context m_Context = null;
	TextView m_TextView;
	/**
	 * Default 5 is what shows until a caller sets a count; -1 marks no limit, and only that value
	 * hides the number.
	 */
	int m_iLimitedCount = 5;
	public CustomLimitedView(Context context) {
		super(context);
		initView(context);
	}
	
	public CustomLimitedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public CustomLimitedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void setLimitedConfig(int count) {
		// 0 means no limit
		if (0 == count)
			m_iLimitedCount = -1;
		else
			m_iLimitedCount = count;
		updateLimitedView();
	}
	
	/**
	 * Stores the value as given, unlike setLimitedConfig: 0 is shown as the text "0" and is not
	 * turned into -1. An unchanged value returns early and skips the redraw.
	 */
	public void setLimitedCount(int count) {
		Log.d(TAG, "setLimitedCount count=" + count);
		if (count == m_iLimitedCount)
			return;
		
		m_iLimitedCount = count;
		updateLimitedView();
	}
	
	public int getLimitedCount() {
		return m_iLimitedCount;
	}
	
	private void initView(Context context) {
		// m_Context doubles as an initialized flag, so the text view is created and added only
		// once per instance.
		if (null == m_Context) {
			m_Context = context;
			Log.d(TAG, "CustomLimitedView: initView!!!!");
			Log.d(TAG, "CustomLimitedView: initView add background...");
			//add text view
			m_TextView = new TextView(m_Context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			//set margin
			int left = (int)m_Context.getResources().getDimension(R.dimen.video_limit_text_left);
			int top = (int)m_Context.getResources().getDimension(R.dimen.video_limit_text_top);
			int fontSize = (int)m_Context.getResources().getDimension(R.dimen.video_limit_text_size);
			lp.leftMargin = left;
			lp.topMargin = top;
			m_TextView.setLayoutParams(lp);
			m_TextView.setTextColor(Color.WHITE);
			m_TextView.setTextSize(fontSize);
			addView(m_TextView);
			Log.d(TAG, "CustomLimitedView: initView add text...");
			
			updateLimitedView();
		}
	}
	
	private void updateLimitedView() {
		if (-1 == m_iLimitedCount) {
			Log.d(TAG, "CustomLimitedView: updateLimitedView no limited");
			setBackgroundResource(R.drawable.no_limited_background);
			m_TextView.setVisibility(View.GONE);
		} else {
			Log.d(TAG, "CustomLimitedView: updateLimitedView limit count " + m_iLimitedCount);
			setBackgroundResource(R.drawable.limited_count_background);
			m_TextView.setText(String.valueOf(m_iLimitedCount));
			m_TextView.setVisibility(View.VISIBLE);
			Log.d(TAG, "CustomLimitedView: after updateLimitedView limit count " + m_iLimitedCount);
		}
	}
}
