// Stand-in for the analytics agent this app calls: analytics are not rebuilt, so every call does nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void setReportLocation(boolean reportLocation) {
	}
}
