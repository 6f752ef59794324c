/*
 * Replacement for Google's APK expansion downloader library, which no registry here serves. It has
 * only the members that TTActivity calls, written from those calls.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Starts the download service and connects a client to it.
 */
public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	/** The service's message to its client: arg1 is the new state. */
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

	/** The start intent's extra that holds the PendingIntent which opens the client. */
	public static final String EXTRA_PENDING_INTENT = "EPI";

	/**
	 * Starts the service with the PendingIntent that opens the client again.
	 *
	 * @return DOWNLOAD_REQUIRED
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
		throws PackageManager.NameNotFoundException
	{
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		return DOWNLOAD_REQUIRED;
	}

	/**
	 * The stub's Messenger hands the service's messages to the client on the main thread; connect
	 * binds to the service class and hands the service's Messenger to the client.
	 */
	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
	{
		return new IStub()
		{
			private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message message)
				{
					if (message.what == MSG_ONDOWNLOADSTATE_CHANGED)
					{
						client.onDownloadStateChanged(message.arg1);
					}
				}
			});

			private final ServiceConnection connection = new ServiceConnection()
			{
				public void onServiceConnected(ComponentName name, IBinder service)
				{
					client.onServiceConnected(new Messenger(service));
				}

				public void onServiceDisconnected(ComponentName name)
				{
				}
			};

			public Messenger getMessenger()
			{
				return messenger;
			}

			public void connect(Context c)
			{
				c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
			}

			public void disconnect(Context c)
			{
				c.unbindService(connection);
			}
		};
	}
}
