/*
 * Stand-in for the Vuforia SDK's QCAR class (a camera device and renderer), which can't be had
 * here. It has only the members that TTActivity calls and does no tracking or rendering: init()
 * answers 100 (done) when the activity's device has a camera and -2 (device not supported) when it
 * has none, and every call is logged with the tag "QCAR".
 */
package com.qualcomm.QCAR;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

public class QCAR
{
	public static final int GL_20 = 2;

	private static final String TAG = "QCAR";

	private static Activity activity;

	public static void setInitParameters(Activity activity, int flags)
	{
		Log.v(TAG, "setInitParameters(" + flags + ")");
		QCAR.activity = activity;
	}

	public static int init()
	{
		boolean hasCamera = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
		int result = hasCamera ? 100 : -2;
		Log.v(TAG, "init() -> " + result);
		return result;
	}

	public static void onResume()
	{
		Log.v(TAG, "onResume()");
	}

	public static void onPause()
	{
		Log.v(TAG, "onPause()");
	}

	public static void onSurfaceCreated()
	{
		Log.v(TAG, "onSurfaceCreated()");
	}

	public static void onSurfaceChanged(int width, int height)
	{
		Log.v(TAG, "onSurfaceChanged(" + width + ", " + height + ")");
	}

	public static void deinit()
	{
		Log.v(TAG, "deinit()");
		activity = null;
	}
}
