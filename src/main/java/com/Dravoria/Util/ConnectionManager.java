/*
 * Builds a fresh ConnectionDetector on each call and asks it.
 */
package com.Dravoria.Util;

import android.content.Context;

public class ConnectionManager {

	public static boolean isOnline(Context context) {
		return new ConnectionDetector(context).isConnectingToInternet();
	}
}
