/*
 * Stand-in for the AdMogo ad SDK's banner layout: no ads are fetched or drawn; it shows a solid
 * placeholder colour, and setMaxHeight caps its height.
 */
package com.admogo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdMogoLayout extends LinearLayout {
	private int mMaxHeight = Integer.MAX_VALUE;

	public AdMogoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF2E7D32);
	}

	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getMeasuredHeight() > mMaxHeight) {
			setMeasuredDimension(getMeasuredWidth(), mMaxHeight);
		}
	}
}
