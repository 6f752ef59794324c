/*
 * Stand-in for the sign-in SDK (com.alnolin.android.api), which no registry serves. A sign-in
 * service is not rebuilt here: this plain stand-in has only the members that NuLEGOIdManager_android
 * uses, keeps the signed-in user and session id in the app's SharedPreferences, and reads its
 * endpoint configuration from the url it is given.
 */
package com.alnolin.android.api.legoid;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alnolin.android.api.legoid.Interfaces.ILegoIdLogin;

import java.util.UUID;

/**
 * Fills a layout with a plain sign-in form: a user-name field and a button that signs that name in.
 */
public class LegoIdLogInHandler
{
	static final String USER = "user";
	static final String SESSION = "session";

	private final LinearLayout layout;
	private final Context context;
	private final ILegoIdLogin callback;

	public LegoIdLogInHandler(LinearLayout layout, Context context, ILegoIdLogin callback)
	{
		this.layout = layout;
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Where the signed-in user and session id are kept.
	 */
	static SharedPreferences account(Context context)
	{
		return context.getSharedPreferences("legoid", Context.MODE_PRIVATE);
	}

	public void StartLoginProcedure()
	{
		callback.onLEGOIdLogInUrlLoadStarted();

		final EditText userName = new EditText(context);
		userName.setHint("User name");
		layout.addView(userName);

		Button signIn = new Button(context);
		signIn.setText("Sign in");
		signIn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				signIn(userName.getText().toString());
			}
		});
		layout.addView(signIn);

		callback.onLEGOIdLogInUrlLoadCompleted();
	}

	/**
	 * Starts a new session for the user and stores its cookie for the mobile login url.
	 */
	private void signIn(String user)
	{
		String session = UUID.randomUUID().toString();
		account(context).edit().putString(USER, user).putString(SESSION, session).apply();

		LegoIdEndpointEntries entries = LegoIdEndpointEntries.getInstance();
		String cookieName = entries.returnEntryFromCookiesHashMap("SessionIdentityCookieName");
		CookieManager.getInstance().setCookie(entries.returnEntryFromResourcesHashMap("MobileLoginUrl"), cookieName + "=" + session);

		callback.onLEGOIdLoginComplete(user);
	}
}
