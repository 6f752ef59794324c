/*
 * Stand-in for the sign-in SDK (com.alnolin.android.api), which no registry serves. A sign-in
 * service is not rebuilt here: this plain stand-in has only the members that NuLEGOIdManager_android
 * uses, keeps the signed-in user and session id in the app's SharedPreferences, and reads its
 * endpoint configuration from the url it is given.
 */
package com.alnolin.android.api.legoid;

import android.content.Context;

import com.alnolin.android.api.legoid.Interfaces.ILegoIdLogout;

public class LegoIdLogOutHandler
{
	private final Context context;
	private final ILegoIdLogout callback;

	public LegoIdLogOutHandler(Context context, ILegoIdLogout callback)
	{
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Signs the user out: the user and the session id are forgotten.
	 */
	public void LegoIdPerformLogOut()
	{
		LegoIdLogInHandler.account(context).edit().clear().apply();
		callback.onLEGOIdLogOutComplete(true);
	}
}
