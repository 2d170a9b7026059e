/*
 * Lets a tab's owner show or hide the selection bar inside this indicator. The bar is looked up
 * again from the inflated layout on each call.
 */
package com.privotix.asaps.link;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.privotix.asaps.R;

/**
 * A tab's indicator: its label over a selection bar.
 */
public class TabIndicatorView extends LinearLayout {

	public TabIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectionIndicatorVisibility(int visibility) {
		findViewById(R.id.tab_selection_indicator).setVisibility(visibility);
	}
}
