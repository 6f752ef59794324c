/*
 * Replacement for Google's APK expansion downloader library, which no registry here serves. It has
 * only the members that TTActivity calls, written from those calls.
 */
package com.google.android.vending.expansion.downloader;

/**
 * Progress of the whole download.
 */
public class DownloadProgressInfo
{
	/** Bytes in all. */
	public long mOverallTotal;
	/** Bytes downloaded so far. */
	public long mOverallProgress;
	/** Milliseconds left. */
	public long mTimeRemaining;
	/** Kilobytes a second. */
	public float mCurrentSpeed;
}
