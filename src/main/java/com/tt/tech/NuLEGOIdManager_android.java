/*
 * Connects the game's TTActivity to the identity library through static state and one listener
 * instance that is handed to every library request. setExperienceName and
 * setEndpointConfiguratorURL must run before init, which starts endpoint configuration; when that
 * reports ready, a current-user request follows, and its result is handled like a finished login.
 * Login and logout are refused until the endpoint is ready. Dialogs are built, shown and dismissed
 * in tasks posted to the main looper, and the static fields tell callers what is on screen and
 * which session ID was last received.
 */
package com.tt.tech;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.LinearLayout;

import com.alnolin.android.api.core.ConnectionErrors;
import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdCurrentUser;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdEndpointConfigurator;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdGenericWebviewHandler;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdGetSessionID;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdLogin;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdLogout;
import com.alnolin.android.api.legoid.LegoIdCurrentUser;
import com.alnolin.android.api.legoid.LegoIdEndpointConfigurator;
import com.alnolin.android.api.legoid.LegoIdEndpointEntries;
import com.alnolin.android.api.legoid.LegoIdGenericWebviewHandler;
import com.alnolin.android.api.legoid.LegoIdLogInHandler;
import com.alnolin.android.api.legoid.LegoIdLogOutHandler;
import com.alnolin.android.api.legoid.LegoIdSessionID;

public class NuLEGOIdManager_android implements ILegoIdLogin, ILegoIdEndpointConfigurator, ILegoIdGetSessionID, ILegoIdCurrentUser, ILegoIdLogout, ILegoIdGenericWebviewHandler
{
	/**
	 * Set true only by the endpoint-ready callback and reset by init; it gates login, logout and
	 * IsAvailable.
	 */
	private static boolean legoIdEndpointIsReady = false;
	
	private static LegoIdCurrentUser currentUserHandler;
	private static LegoIdLogInHandler logInHandler = null;
	private static LegoIdGenericWebviewHandler webViewHandler = null;
	private static LegoIdLogOutHandler logOutHandler = null;

	
	/**
	 * Passed as the listener to every handler, so init must run before any login, logout or
	 * webview call.
	 */
	private static NuLEGOIdManager_android instance = null;
	
	/**
	 * Non-null while the login dialog is open; its dismiss listener clears it, which keeps
	 * IsDisplayingLoginDialog accurate however the dialog closes.
	 */
	private static Dialog loginDialog = null;
	private static Dialog webViewDialog = null;
	
	private static String experienceName = null;
	private static String endpointConfiguratorURL = null;
	private static String sessionID = null;
	
	private static String webViewUrl = null;
	/**
	 * Fractions of the screen size, replaced by each ShowWebview call before the posted task reads
	 * them.
	 */
	private static float webViewWidth = 0.75f;
	private static float webViewHeight = 0.75f;
    
    /**
     * Each call makes a new listener instance and clears the ready flag, so login stays refused
     * until this configurator reports back. The asserts state the precondition that both setters
     * ran first; they are checked only when assertions are enabled.
     */
    public static void init()
    {
    	instance = new NuLEGOIdManager_android();
    	
    	legoIdEndpointIsReady = false;
    	
    	assert(experienceName != null);
    	CoreSettings.EXPERIENCE = experienceName;
    	
    	assert(endpointConfiguratorURL != null);
        Log.d("TT", "[LEGOID] Setting up endpoint configurator: "+endpointConfiguratorURL);
        LegoIdEndpointConfigurator legoEndpoint = new LegoIdEndpointConfigurator(instance, TTActivity.instance.getApplicationContext() ,endpointConfiguratorURL);
        legoEndpoint.executeRequest();
    }
    
    /**
     * Writes the global setting at once as well as storing the name for init.
     */
    public static void setExperienceName(String name)
    {
    	Log.d("TT", "[LEGOID] Setting experience name: "+name);
    	experienceName = name;
    	CoreSettings.EXPERIENCE = name;
    }
    
    public static void setEndpointConfiguratorURL(String url)
    {
    	Log.d("TT", "[LEGOID] Setting setEndpointConfiguratorURL: "+url);
    	endpointConfiguratorURL = url;
    }
    
	/**
	 * Configurator success callback: marks the endpoint ready and asks for the current user, whose
	 * completion leads into onLEGOIdLoginComplete.
	 */
	public void LEGOIdEndpointconfiguratorIsReady() {
    	Log.d("TT", "[LEGOID] Endpoint is ready, trying to get current user");
		legoIdEndpointIsReady = true;
        NuLEGOIdManager_android.currentUserHandler = new LegoIdCurrentUser(instance, TTActivity.instance.getApplicationContext());
        NuLEGOIdManager_android.currentUserHandler.executeRequest();
	}

	/**
	 * Cancel and failure only log, so the ready flag stays false and login and logout keep being
	 * refused.
	 */
	public void onLegoIdEndpointConfiguratorRequestCancelled(Boolean cancelled) {
    	Log.d("TT", "[LEGOID] Endpoint was canceled");
	}

	public void onLegoIdEndpointConfiguratorRequestFailed(ConnectionErrors error, String errormessage) {
    	Log.d("TT", "[LEGOID] onLegoIdEndpointConfiguratorRequestFailed: errormessage: "+errormessage);
	}

	/**
	 * Also closes any open login dialog; KillLoginDialog does nothing when none is shown.
	 */
	public void LEGOIdEndpointconfiguratorFailed(String message) {
    	Log.d("TT", "[LEGOID] LEGOIdEndpointconfiguratorFailed. arg0: "+message);
    	KillLoginDialog();
	}
	
    /**
     * Only posts the dialog; the result arrives later through the login callbacks.
     */
    public static void LEGOIdLogin()
    {
		if(legoIdEndpointIsReady)
		{
	    	Log.d("TT", "[LEGOID] Displaying login dialog");
	        ShowLoginDialog();
		}
		else
		{
	    	Log.d("TT", "[LEGOID] Unable to login, endpoint is not ready");
		}
    }
    
    public static void LEGOIdLogout()
    {
		if(legoIdEndpointIsReady)
		{
	    	Log.d("TT", "[LEGOID] Logging out of LEGO Id");
			// A new handler is made for each logout and the field keeps the latest one; the
			// outcome is reported through the logout callbacks below.
			logOutHandler = new LegoIdLogOutHandler(TTActivity.instance.getApplicationContext(), instance);
			logOutHandler.LegoIdPerformLogOut();
		}
		else
		{
	    	Log.d("TT", "[LEGOID] Unable to logout, endpoint is not ready");
		}    	
    }
    

	public void onLEGOIdLogOutComplete(boolean success) {
    	Log.d("TT", "[LEGOID] onLEGOIdLogOutComplete result: " +Boolean.toString(success) );
	}
    

    //---logout interface handlers---//
	public void onLEGOIDLogOutRequestFailed(ConnectionErrors error, String errormessage) {
    	Log.d("TT", "[LEGOID] onLEGOIDLogOutRequestFailed: error: " +Integer.toString(error.ordinal())+" errormessage: "+errormessage );
	}

	public void onLEGOIDLogOutRequestCancelled(Boolean success) {
    	Log.d("TT", "[LEGOID] onLEGOIDLogOutRequestCancelled result: " +Boolean.toString(success ));
	}

	//---login interface handlers---//
	public void onLEGOIdLoadUrlErrorReceived(int errorCode, String failingUrl) {
    	Log.d("TT", "[LEGOID] onLEGOIdLoadUrlErrorReceived: "+Integer.toString(errorCode)+" - failingUrl: "+failingUrl);
	}

	public void onLEGOIdConnectionError(ConnectionErrors error, String errormessage) {
    	Log.d("TT", "[LEGOID] onLEGOIdConnectionError: error: " +Integer.toString(error.ordinal())+" errormessage: "+errormessage );
	}

	public void onLEGOIdLogInUrlLoadCompleted() {
    	Log.d("TT", "[LEGOID] onLEGOIdLogInUrlLoadCompleted");
	}

	public void onLEGOIdLogInUrlLoadStarted() {
    	Log.d("TT", "[LEGOID] onLEGOIdLogInUrlLoadStarted");
	}
	
	/**
	 * Reached from the login handler and from the current-user callback. The session ID request is
	 * only started here; its reply arrives later through LEGOIdSessionID or LEGOIdNoSessionID, so
	 * GetSessionID can still return the old value while the user is being added.
	 */
	public void onLEGOIdLoginComplete(String result)
	{
		{
	    	Log.d("TT", "[LEGOID] getting SessionID");
	    	LegoIdSessionID legoIdsessionID = new LegoIdSessionID(this, TTActivity.instance.getApplicationContext());
	    	legoIdsessionID.executeRequest();
	    	Log.d("TT", "[LEGOID] onLEGOIdLoginComplete result: " +result );
	    	
	    	TTActivity.nativeAddUser(result);
	    	
	    	// The three cookie names are looked up only to be logged; only the mobile login URL is
	    	// used below.
	    	String LID1CookieName = LegoIdEndpointEntries.getInstance().returnEntryFromCookiesHashMap("LID1CookieName");
	    	Log.d("TT", "[LEGOID] LID1CookieName: "+LID1CookieName );
	    	String sessionIdentityCookieName = LegoIdEndpointEntries.getInstance().returnEntryFromCookiesHashMap("SessionIdentityCookieName");
	    	Log.d("TT", "[LEGOID] sessionIdentityCookieName: "+sessionIdentityCookieName );
	    	String SessionVersionCookieName = LegoIdEndpointEntries.getInstance().returnEntryFromCookiesHashMap("SessionVersionCookieName");
	    	Log.d("TT", "[LEGOID] SessionVersionCookieName: "+SessionVersionCookieName );
	    	String currentUserUrl = LegoIdEndpointEntries.getInstance().returnEntryFromResourcesHashMap("CurrentUserEndpoint");
	    	Log.d("TT", "[LEGOID] currentUserUrl: "+currentUserUrl );
	    	String loginUrlFromEndpoint = LegoIdEndpointEntries.getInstance().returnEntryFromResourcesHashMap("MobileLoginUrl");
	    	Log.d("TT", "[LEGOID] MobileLoginUrl: "+loginUrlFromEndpoint );
	    	
	    	
	    	// Reads the cookies stored for the login URL, or null if there are none, and hands
	    	// them to the native side.
	    	String cookies = CookieManager.getInstance().getCookie(loginUrlFromEndpoint);
	    	
	    	TTActivity.nativeUserCookie(cookies);
	    	
	    	// Safe to call from any thread because the dismiss is posted to the main looper.
	    	KillLoginDialog();
		}
	}

    /**
     * The null test runs on the caller's thread and again in the posted task, since the user or an
     * earlier kill may close the dialog before it runs. The dismiss is posted because dialogs must
     * be touched on the main thread.
     */
    public static void KillLoginDialog()
    {
    	
       	if(loginDialog != null)
    	{
       		new Handler(Looper.getMainLooper()).post(new Runnable() {
       			public void run() {
       		    	Log.d("TT", "[LEGOID] Killing login dialog from main thread");
       		    	if(loginDialog != null)
       		    	{
       		    		loginDialog.dismiss();
       		    		// Clearing here as well as in the dismiss listener makes
       		    		// IsDisplayingLoginDialog report 0 as soon as this task runs.
       		    		loginDialog = null;
       		    	}
       			}
       		});
    	}
    }
        
	/**
	 * All view work runs in the posted task, so this can be called from any thread and returns
	 * before the dialog exists.
	 */
	public static void ShowLoginDialog()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
		    	Log.d("TT", "[LEGOID] Starting login from main thread");

		    	Display display = TTActivity.instance.getWindowManager().getDefaultDisplay();
		    	Point size = new Point();
		    	display.getSize(size);
		    	
				loginDialog = new Dialog(TTActivity.instance);
				loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                       loginDialog = null;
                    }
                });

				// Divides before multiplying, so the result is three quarters rounded down: width
				// 1080 gives 1080/4 = 270, then 270 * 3 = 810; 1081 also gives 810.
				int width = 3 * (size.x / 4);
				int height = 3 * (size.y / 4);
				
				LinearLayout outerLayout = new LinearLayout(TTActivity.instance);
				outerLayout.setOrientation(LinearLayout.VERTICAL);
				outerLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height)); 
				loginDialog.setContentView(outerLayout);
		        
				// Inner layout handed to the login handler as its container; the outer layout is
				// the dialog's content view.
				LinearLayout lm = new LinearLayout(TTActivity.instance);
				lm.setOrientation(LinearLayout.VERTICAL);
				lm.setLayoutParams(new ViewGroup.LayoutParams(width, height)); 

				logInHandler = new LegoIdLogInHandler(lm, TTActivity.instance.getApplicationContext(), instance);
				outerLayout.addView(lm);

				loginDialog.show();
				// Started only after show, so the procedure runs with its container already on
				// screen.
				logInHandler.StartLoginProcedure();
				
			}
		});
        
		
	}
	
	/**
	 * Arguments go into static fields read by the posted task, so two calls made before the first
	 * task runs both show the later values.
	 */
	public static void ShowWebview(String urlString, float width, float height)
	{
		webViewUrl = urlString;
		webViewWidth = width;
		webViewHeight = height;
		
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
		    	Log.d("TT", "[LEGOID] Showing webview from main thread: "+webViewUrl);

		    	Display display = TTActivity.instance.getWindowManager().getDefaultDisplay();
		    	Point size = new Point();
		    	display.getSize(size);
		    	
		    	webViewDialog = new Dialog(TTActivity.instance);
		    	webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        webViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
            	    	Log.d("TT", "[LEGOID] webViewDialog onDismiss");
            	    	webViewDialog = null;
                    }
                });

		        // The cast drops the fraction: 0.75 on a 1080 wide screen gives 810, and 0.5 on
		        // 1921 gives 960.5, stored as 960.
		        int width = (int)(webViewWidth * size.x);
		        int height = (int)(webViewHeight * size.y);
		        
				LinearLayout outerLayout = new LinearLayout(TTActivity.instance.getApplicationContext());
				outerLayout.setOrientation(LinearLayout.VERTICAL);
				outerLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height)); 
				webViewDialog.setContentView(outerLayout);
		        
				LinearLayout lm = new LinearLayout(TTActivity.instance.getApplicationContext());
				lm.setOrientation(LinearLayout.VERTICAL);
				lm.setLayoutParams(new ViewGroup.LayoutParams(width, height)); 
				
				// The dialog uses the activity context while the layouts use the application
				// context; the last two arguments are passed as null.
				webViewHandler = new LegoIdGenericWebviewHandler(lm, TTActivity.instance, instance, webViewUrl, null, null);
				outerLayout.addView(lm);
				
				webViewDialog.show();
				
				webViewHandler.executeRequest();
			}
		});
	}

	public void onLEGOIdGenericWebviewUrlLoadStarted() {
    	Log.d("TT", "[LEGOID] onLEGOIdGenericWebviewUrlLoadStarted");
	}

	public void onLEGOIdGenericWebviewUrlLoadCompleted() {
    	Log.d("TT", "[LEGOID] onLEGOIdGenericWebviewUrlLoadCompleted");
	}

	public void onLEGOIdGenericWebviewLoadUrlError(int errorCode, String failingUrl) {
    	Log.d("TT", "[LEGOID] onLEGOIdGenericWebviewLoadUrlError "+Integer.toString(errorCode)+" url: "+failingUrl);
	}

	/**
	 * Dismissing triggers the dialog's dismiss listener, which clears webViewDialog.
	 */
	public void onLEGOIdGenericWebviewClosed() {
    	Log.d("TT", "[LEGOID] onLEGOIdGenericWebviewClosed");
    	if(webViewDialog != null)
    	{
    		webViewDialog.dismiss();
    	}
	}
	
	/**
	 * These queries return 1 or 0 rather than a boolean.
	 */
	public static int IsAvailable()
	{
		return legoIdEndpointIsReady ? 1 : 0;
	}
	
	public static int IsDisplayingLoginDialog()
	{
		return loginDialog != null ? 1 : 0;
	}
	
	public static int IsDisplayingWebview()
	{
		return webViewDialog != null ? 1 : 0;
	}
	public void LEGOIdNoSessionID() {
		sessionID = null;
		Log.d("TT", "[LEGOID] No Session ID");
	}

	/**
	 * Reply to the session ID request started in onLEGOIdLoginComplete; a no-session reply clears
	 * the value instead.
	 */
	public void LEGOIdSessionID(String sessionId) {
		sessionID = sessionId;
		Log.d("TT", "[LEGOID] Session ID received");
	}

	/**
	 * Null until a session ID reply arrives, and null again after a no-session reply.
	 */
	public static String GetSessionID()
	{
		return sessionID;
	}

	/**
	 * Completion of the current-user request started once the endpoint is ready.
	 */
	public void onCurrentUserRequestComplete(String result) {
    	Log.d("TT", "[LEGOID] onCurrentUserRequestComplete result: "+result);
    	
    	onLEGOIdLoginComplete(result);		//and you.... are... LOGGED IN!!!!!!
	}

	public void onCurrentUserRequestFailed(ConnectionErrors error,String errormessage) {
    	Log.d("TT", "[LEGOID] onCurrentUserRequestFailed: error: "+Integer.toString(error.ordinal())+" errormessage: "+errormessage);
	}

	public void onCurrentUserRequestCancelled(Boolean success) {
    	Log.d("TT", "[LEGOID] onCurrentUserRequestCancelled result: "+Boolean.toString(success));
	}
}
