/*
 * Stand-in for the sign-in SDK (com.alnolin.android.api), which no registry serves. A sign-in
 * service is not rebuilt here: this plain stand-in has only the members that NuLEGOIdManager_android
 * uses, keeps the signed-in user and session id in the app's SharedPreferences, and reads its
 * endpoint configuration from the url it is given.
 */
package com.alnolin.android.api.legoid;

import android.content.Context;

import com.alnolin.android.api.core.ConnectionErrors;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdCurrentUser;

public class LegoIdCurrentUser
{
	private final ILegoIdCurrentUser callback;
	private final Context context;

	public LegoIdCurrentUser(ILegoIdCurrentUser callback, Context context)
	{
		this.callback = callback;
		this.context = context;
	}

	/**
	 * Answers with the signed-in user's name, or fails when nobody is signed in.
	 */
	public void executeRequest()
	{
		String user = LegoIdLogInHandler.account(context).getString(LegoIdLogInHandler.USER, null);
		if (user != null)
		{
			callback.onCurrentUserRequestComplete(user);
		}
		else
		{
			callback.onCurrentUserRequestFailed(ConnectionErrors.NOT_SIGNED_IN, "No user is signed in");
		}
	}
}
