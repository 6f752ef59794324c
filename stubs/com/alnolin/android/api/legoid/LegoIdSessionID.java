/*
 * Stand-in for the sign-in SDK (com.alnolin.android.api), which no registry serves. A sign-in
 * service is not rebuilt here: this plain stand-in has only the members that NuLEGOIdManager_android
 * uses, keeps the signed-in user and session id in the app's SharedPreferences, and reads its
 * endpoint configuration from the url it is given.
 */
package com.alnolin.android.api.legoid;

import android.content.Context;

import com.alnolin.android.api.legoid.Interfaces.ILegoIdGetSessionID;

public class LegoIdSessionID
{
	private final ILegoIdGetSessionID callback;
	private final Context context;

	public LegoIdSessionID(ILegoIdGetSessionID callback, Context context)
	{
		this.callback = callback;
		this.context = context;
	}

	/**
	 * Answers with the session id while a user is signed in.
	 */
	public void executeRequest()
	{
		String session = LegoIdLogInHandler.account(context).getString(LegoIdLogInHandler.SESSION, null);
		if (session != null)
		{
			callback.LEGOIdSessionID(session);
		}
		else
		{
			callback.LEGOIdNoSessionID();
		}
	}
}
