/*
 * Entry in a navigation list pairing an enum state with icon and label.
 */
package com.privotix.malebranche.ui.navigation;

import android.graphics.drawable.Drawable;

public interface NavigationItem<S extends Enum<S>> {
	
	public S getState();
	public Drawable getIcon();
	public String getLabel();
	
}
