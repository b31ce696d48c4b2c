package com.evrelin.cartoon.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the grid items and the details page, filled by ImageFetcher.
 */
public class RecyclingImageView extends ImageView {
	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
