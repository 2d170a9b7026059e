/*
 * Asks the connectivity service for the active network. It reports true only if that network is
 * both connected and available.
 */
package com.privotix.malebranche.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {
	
	public static boolean isAvailable(final Context context) {
		final ConnectivityManager connectivityManager
			= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo nf = connectivityManager.getActiveNetworkInfo();
		// Short-circuit evaluation stops at a null network, so no active network yields false.
		return (nf != null && nf.isConnected()) && nf.isAvailable();
	}
	
}
