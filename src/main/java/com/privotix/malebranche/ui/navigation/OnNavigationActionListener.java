/*
 * Callback receiving the selected navigation item, typed by its enum state.
 */
package com.privotix.malebranche.ui.navigation;

public interface OnNavigationActionListener<S extends Enum<S>> {

	public void onNavigationItemSelected(NavigationItem<S> item);
	
}
