package com.privotix.asaps;

/**
 * The seven states of the app; the order of declaration fixes their ordinals.
 */
enum State {
	START,
	FIRST_LOGIN,
	LOGIN,
	DASHBOARD,
	HANDBOOKS,
	MAGAZINES,
	LINKS;
}
