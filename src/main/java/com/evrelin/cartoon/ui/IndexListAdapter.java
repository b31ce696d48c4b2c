/*
 * Backs a list of numbered rows whose count is fixed at construction, each row a centered TextView
 * labeled with its 1-based number. Touching a row sends a broadcast that carries its 0-based
 * position, so the receiver of that action gets the index of the row.
 */
package com.evrelin.cartoon.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrelin.cartoon.R;

public class IndexListAdapter extends BaseAdapter {
	private final static String TAG = "IndexListAdapter";
	private int m_iTotalCount;
	private Context m_Context;
	public IndexListAdapter(Context context, int count) {
		m_Context = context;
		m_iTotalCount = count;
	}
	
	@Override
	public int getCount() {
		return m_iTotalCount;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself, boxed as an Integer; there is no backing data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tempView;
		if (null != convertView) {
			tempView = (TextView)convertView;
		} else {
			tempView = new TextView(m_Context);
			tempView.setTextAppearance(m_Context, android.R.style.TextAppearance_Medium);
			tempView.setTextColor(0xFFB36614);
			tempView.setGravity(Gravity.CENTER);
		}
		
		// Positions are 0-based, so the first row (position 0) gets list_odd_bg and the second
		// gets list_even_bg.
		if (position % 2 == 0)
			tempView.setBackgroundResource(R.drawable.list_odd_bg);
		else
			tempView.setBackgroundResource(R.drawable.list_even_bg);
		
		tempView.setText("第" + String.valueOf(position + 1) + "集");
		// The tag and listener are reset on every bind, so a recycled view reports its new
		// position, not the one it was first made for.
		tempView.setTag(position);
		tempView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean bHandle = false;
				int position = (Integer)v.getTag();
				Log.d(TAG, "onTouch......");
				int act = event.getAction();
				// The broadcast fires on ACTION_DOWN; ACTION_UP is only consumed, and any other
				// action returns false.
				if (act == MotionEvent.ACTION_UP) {
					bHandle = true;
				} else if (act == MotionEvent.ACTION_DOWN) {
					sendPlayBroadCast(position);
					bHandle = true;
				}
				return bHandle;
			}
		});
		
		return tempView;
	}
	
	private void sendPlayBroadCast(int iIndexId) {
		Intent intent = new Intent("INTENT_ACTION_START_PLAY");
		intent.putExtra("IndexId", iIndexId);
		m_Context.sendBroadcast(intent);
	}
}
