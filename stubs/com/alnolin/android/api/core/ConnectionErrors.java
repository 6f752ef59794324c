/*
 * Stand-in for the sign-in SDK (com.alnolin.android.api), which no registry serves. A sign-in
 * service is not rebuilt here: this plain stand-in has only the members that NuLEGOIdManager_android
 * uses, keeps the signed-in user and session id in the app's SharedPreferences, and reads its
 * endpoint configuration from the url it is given.
 */
package com.alnolin.android.api.core;

/**
 * The failures that the stand-in reports.
 */
public enum ConnectionErrors
{
	/** The server could not be reached or did not answer with 200. */
	CONNECTION_FAILED,
	/** No user is signed in. */
	NOT_SIGNED_IN,
}
