/*
 * Replacement for Google's APK expansion downloader library, which no registry here serves. It has
 * only the members that TTActivity calls, written from those calls.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * Downloads the expansion files once the licence check allows it. No licensing server can be
 * reached here, so the check always refuses and the service ends in STATE_FAILED_UNLICENSED; no
 * download ever starts.
 */
public abstract class DownloaderService extends Service
{
	private static final String TAG = "DownloaderService";

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
				case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
					client = message.replyTo;
					sendState();
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
					setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
					checkLicence();
					break;
				case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
					flags = message.arg1;
					break;
			}
		}
	});

	private Messenger client;
	private int state = IDownloaderClient.STATE_IDLE;
	private int flags;

	/**
	 * The licence key that the licence check sends to the licensing server.
	 */
	public abstract String getPublicKey();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		checkLicence();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return messenger.getBinder();
	}

	/**
	 * The check needs the key and an answer from the licensing server. No server answers here, so
	 * it refuses, whatever the key.
	 */
	private void checkLicence()
	{
		String key = getPublicKey();
		Log.v(TAG, "licence check (key of " + (key == null ? 0 : key.length()) + " characters, flags " + flags + "): no licensing server answered, refused");
		setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}

	private void setState(int newState)
	{
		state = newState;
		sendState();
	}

	private void sendState()
	{
		if (client == null)
		{
			return;
		}
		try
		{
			client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		}
		catch (RemoteException e)
		{
			Log.w(TAG, "client gone", e);
			client = null;
		}
	}
}
