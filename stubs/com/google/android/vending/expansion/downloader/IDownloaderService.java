/*
 * Replacement for Google's APK expansion downloader library, which no registry here serves. It has
 * only the members that TTActivity calls, written from those calls.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * The requests a client sends to the download service.
 */
public interface IDownloaderService
{
	/**
	 * Lets the download go on over a cellular network.
	 */
	int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

	void requestPauseDownload();

	void requestContinueDownload();

	void setDownloadFlags(int flags);

	/**
	 * Registers the client's Messenger; the service answers with its current state.
	 */
	void onClientUpdated(Messenger clientMessenger);
}
