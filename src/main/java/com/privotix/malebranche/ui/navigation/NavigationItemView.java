/*
 * Inflates its own layout into itself in the constructor, so it can be used straight from XML.
 * setNavigationItem then copies an item's label and icon into the two child views.
 */
package com.privotix.malebranche.ui.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privotix.malebranche.R;

/**
 * Shows a navigation item's icon and label.
 */
public class NavigationItemView extends LinearLayout {

	private ImageView icon;
	private TextView label;

	public NavigationItemView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Passing true attaches the inflated views to this layout, so the lookups below find them.
		LayoutInflater.from(context).inflate(R.layout.nav_item, this, true);
		icon = (ImageView) findViewById(R.id.nav_item_icon);
		label = (TextView) findViewById(R.id.nav_item_label);
	}

	public void setNavigationItem(final NavigationItem<?> item) {
		label.setText(item.getLabel());
		icon.setImageDrawable(item.getIcon());
	}

}
