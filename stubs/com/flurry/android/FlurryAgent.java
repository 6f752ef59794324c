/*
 * Stand-in for Flurry's analytics SDK. The served com.flurry.android:analytics versions have no
 * onStartSession(Context, String), which NuAnalyticsFlurry_android calls, and an analytics service
 * is not rebuilt here: each call only logs what it was given, with the tag "FlurryAgent".
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "onStartSession(" + context + ", " + apiKey + ")");
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "onEndSession(" + context + ")");
	}

	public static void logEvent(String eventId)
	{
		Log.i(TAG, "logEvent(" + eventId + ")");
	}
}
