/*
 * Stand-in for the sign-in SDK (com.alnolin.android.api), which no registry serves. A sign-in
 * service is not rebuilt here: this plain stand-in has only the members that NuLEGOIdManager_android
 * uses, keeps the signed-in user and session id in the app's SharedPreferences, and reads its
 * endpoint configuration from the url it is given.
 */
package com.alnolin.android.api.legoid;

import com.alnolin.android.api.core.ConnectionErrors;

/**
 * The callbacks of each request and handler.
 */
public class Interfaces
{
	public interface ILegoIdLogin
	{
		void onLEGOIdLoadUrlErrorReceived(int errorCode, String failingUrl);

		void onLEGOIdConnectionError(ConnectionErrors error, String errormessage);

		void onLEGOIdLogInUrlLoadCompleted();

		void onLEGOIdLogInUrlLoadStarted();

		void onLEGOIdLoginComplete(String result);
	}

	public interface ILegoIdEndpointConfigurator
	{
		void LEGOIdEndpointconfiguratorIsReady();

		void onLegoIdEndpointConfiguratorRequestCancelled(Boolean cancelled);

		void onLegoIdEndpointConfiguratorRequestFailed(ConnectionErrors error, String errormessage);

		void LEGOIdEndpointconfiguratorFailed(String message);
	}

	public interface ILegoIdGetSessionID
	{
		void LEGOIdNoSessionID();

		void LEGOIdSessionID(String sessionId);
	}

	public interface ILegoIdCurrentUser
	{
		void onCurrentUserRequestComplete(String result);

		void onCurrentUserRequestFailed(ConnectionErrors error, String errormessage);

		void onCurrentUserRequestCancelled(Boolean success);
	}

	public interface ILegoIdLogout
	{
		void onLEGOIdLogOutComplete(boolean success);

		void onLEGOIDLogOutRequestFailed(ConnectionErrors error, String errormessage);

		void onLEGOIDLogOutRequestCancelled(Boolean success);
	}

	public interface ILegoIdGenericWebviewHandler
	{
		void onLEGOIdGenericWebviewUrlLoadStarted();

		void onLEGOIdGenericWebviewUrlLoadCompleted();

		void onLEGOIdGenericWebviewLoadUrlError(int errorCode, String failingUrl);

		void onLEGOIdGenericWebviewClosed();
	}
}
