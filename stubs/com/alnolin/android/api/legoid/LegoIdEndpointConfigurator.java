/*
 * Stand-in for the sign-in SDK (com.alnolin.android.api), which no registry serves. A sign-in
 * service is not rebuilt here: this plain stand-in has only the members that NuLEGOIdManager_android
 * uses, keeps the signed-in user and session id in the app's SharedPreferences, and reads its
 * endpoint configuration from the url it is given.
 */
package com.alnolin.android.api.legoid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alnolin.android.api.core.ConnectionErrors;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdEndpointConfigurator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the endpoint configuration, a JSON object with two maps of strings:
 * {"Resources": {"MobileLoginUrl": "...", ...}, "Cookies": {"SessionIdentityCookieName": "...", ...}}
 */
public class LegoIdEndpointConfigurator
{
	private final ILegoIdEndpointConfigurator callback;
	private final String url;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public LegoIdEndpointConfigurator(ILegoIdEndpointConfigurator callback, Context context, String url)
	{
		this.callback = callback;
		this.url = url;
	}

	/**
	 * GETs the url off the main thread and answers on the main thread.
	 */
	public void executeRequest()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					JSONObject configuration = new JSONObject(read());
					LegoIdEndpointEntries.getInstance().setEntries(toMap(configuration.getJSONObject("Resources")), toMap(configuration.getJSONObject("Cookies")));
					mainHandler.post(new Runnable()
					{
						public void run()
						{
							callback.LEGOIdEndpointconfiguratorIsReady();
						}
					});
				}
				catch (final IOException e)
				{
					mainHandler.post(new Runnable()
					{
						public void run()
						{
							callback.onLegoIdEndpointConfiguratorRequestFailed(ConnectionErrors.CONNECTION_FAILED, String.valueOf(e));
						}
					});
				}
				catch (final JSONException e)
				{
					mainHandler.post(new Runnable()
					{
						public void run()
						{
							callback.LEGOIdEndpointconfiguratorFailed(e.getMessage());
						}
					});
				}
			}
		}, "LegoIdEndpointConfigurator").start();
	}

	private String read() throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try
		{
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int length; (length = in.read(buffer)) != -1; )
			{
				body.write(buffer, 0, length);
			}
			return body.toString("UTF-8");
		}
		finally
		{
			connection.disconnect();
		}
	}

	private static Map<String, String> toMap(JSONObject object) throws JSONException
	{
		Map<String, String> map = new HashMap<String, String>();
		for (Iterator<String> keys = object.keys(); keys.hasNext(); )
		{
			String key = keys.next();
			map.put(key, object.getString(key));
		}
		return map;
	}
}
