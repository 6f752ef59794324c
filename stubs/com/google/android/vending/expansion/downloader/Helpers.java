/*
 * Replacement for Google's APK expansion downloader library, which no registry here serves. It has
 * only the members that TTActivity calls, written from those calls.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import com.tt.Green.R;

import java.io.File;
import java.util.Locale;

public class Helpers
{
	/**
	 * For example "main.3.com.tt.Green.obb".
	 */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
	{
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/**
	 * The standard obb folder, <external storage>/Android/obb/<package>.
	 */
	static File getSaveFilePath(Context c)
	{
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName());
	}

	/**
	 * True only for a file of exactly fileSize bytes in the standard obb folder. A file of another
	 * size is deleted when deleteFileOnMismatch is set.
	 */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
	{
		File file = new File(getSaveFilePath(c), fileName);
		if (file.exists())
		{
			if (file.length() == fileSize)
			{
				return true;
			}
			if (deleteFileOnMismatch)
			{
				file.delete();
			}
		}
		return false;
	}

	/**
	 * For example "12.50" for 12.5 kilobytes a second.
	 */
	public static String getSpeedString(float kilobytesPerSecond)
	{
		return String.format(Locale.getDefault(), "%.2f", kilobytesPerSecond);
	}

	/**
	 * Hours, minutes and seconds: 3723000 ms gives "1:02:03".
	 */
	public static String getTimeRemaining(long timeRemainingMillis)
	{
		long seconds = timeRemainingMillis / 1000;
		return String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	/**
	 * Done and total in megabytes: "512.00MB / 1024.00MB".
	 */
	public static String getDownloadProgressString(long overallProgress, long overallTotal)
	{
		return String.format(Locale.getDefault(), "%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
	}

	public static int getDownloaderStringResourceIDFromState(int state)
	{
		switch (state)
		{
			case IDownloaderClient.STATE_IDLE:
				return R.string.state_idle;
			case IDownloaderClient.STATE_FETCHING_URL:
				return R.string.state_fetching_url;
			case IDownloaderClient.STATE_CONNECTING:
				return R.string.state_connecting;
			case IDownloaderClient.STATE_DOWNLOADING:
				return R.string.state_downloading;
			case IDownloaderClient.STATE_COMPLETED:
				return R.string.state_completed;
			case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
				return R.string.state_paused_by_request;
			case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
				return R.string.state_paused_wifi_disabled;
			case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
				return R.string.state_paused_wifi_unavailable;
			case IDownloaderClient.STATE_PAUSED_ROAMING:
				return R.string.state_paused_roaming;
			case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
				return R.string.state_paused_sdcard_unavailable;
			case IDownloaderClient.STATE_FAILED_UNLICENSED:
				return R.string.state_failed_unlicensed;
			case IDownloaderClient.STATE_FAILED_FETCHING_URL:
				return R.string.state_failed_fetching_url;
			case IDownloaderClient.STATE_FAILED_CANCELED:
				return R.string.state_failed_cancelled;
			case IDownloaderClient.STATE_FAILED:
				return R.string.state_failed;
			default:
				return R.string.state_unknown;
		}
	}
}
