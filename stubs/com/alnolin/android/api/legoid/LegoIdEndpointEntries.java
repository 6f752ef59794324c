/*
 * Stand-in for the sign-in SDK (com.alnolin.android.api), which no registry serves. A sign-in
 * service is not rebuilt here: this plain stand-in has only the members that NuLEGOIdManager_android
 * uses, keeps the signed-in user and session id in the app's SharedPreferences, and reads its
 * endpoint configuration from the url it is given.
 */
package com.alnolin.android.api.legoid;

import java.util.HashMap;
import java.util.Map;

/**
 * The endpoint configuration that LegoIdEndpointConfigurator read last.
 */
public class LegoIdEndpointEntries
{
	private static final LegoIdEndpointEntries instance = new LegoIdEndpointEntries();

	private volatile Map<String, String> resources = new HashMap<String, String>();
	private volatile Map<String, String> cookies = new HashMap<String, String>();

	public static LegoIdEndpointEntries getInstance()
	{
		return instance;
	}

	void setEntries(Map<String, String> resources, Map<String, String> cookies)
	{
		this.resources = resources;
		this.cookies = cookies;
	}

	/**
	 * @return the configured value, or null
	 */
	public String returnEntryFromResourcesHashMap(String name)
	{
		return resources.get(name);
	}

	/**
	 * @return the configured value, or null
	 */
	public String returnEntryFromCookiesHashMap(String name)
	{
		return cookies.get(name);
	}
}
