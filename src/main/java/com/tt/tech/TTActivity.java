/*
 * Hosts a native rendering engine in a full-screen SurfaceView and forwards lifecycle, surface,
 * touch and accelerometer events to JNI methods when the native libraries have loaded. At startup
 * onCreate reads expansion-file parameters from an asset XML, or from inline defaults. It then
 * looks for the main and patch OBB files in the assets, the standard expansion location and a
 * development folder. If a file is still missing and the downloader reports that a download is
 * needed, it starts the download service and shows a progress UI instead of the renderer. While
 * m_downloadUIInitialised is true, every native lifecycle, touch, sensor and surface call is
 * skipped, and STATE_COMPLETED recreates the activity so that onCreate runs again. Native code can
 * also show one modal alert at a time through PopAlert and poll IsDialogButtonPressed for the
 * answer.
 */
package com.tt.tech;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.qualcomm.QCAR.QCAR;
import com.tt.Green.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

//
// main class for onscreen rendering
//
public class TTActivity extends Activity implements SurfaceHolder.Callback, SensorEventListener, IDownloaderClient
{
	/**
	 * Set by the constructor to the most recently created activity; PopAlert and the dialog
	 * builder in onCreate reach the activity through it.
	 */
	public static TTActivity			instance = null;	
	private AlarmManager				m_alarmManager;
	private Intent						m_restartOnCrashIntent;	
	private PendingIntent				m_restartOnCrashPendingIntent;
	/**
	 * Copied from the "f" entry of the OBB info; a nonzero value arms the repeating restart alarm
	 * in onCreate and lets onDestroy cancel it.
	 */
	private int							m_restartOnCrash;

//
// STATIC
//

	private static AlertDialog			dialog;
	
	/**
	 * True while no alert is waiting for an answer; PopAlert clears it, and the OK and cancel
	 * handlers set it again.
	 */
	private static boolean				DialogButtonPressed = true;
	/**
	 * A single permit, so at most one alert is outstanding; it is taken in PopAlert and given back
	 * only by the dialog's OK or cancel handler.
	 */
	private static final Semaphore		dialogMutex = new Semaphore(1);	

	/**
	 * Indexes into m_libLoaded for the app library and the Vuforia library.
	 */
	static int							m_libTTAppID = 0;
	static int							m_libVuforiaID = 1;

	/**
	 * Size of the touch slot tables; a pointer that goes down while all 16 slots are taken is
	 * neither tracked nor forwarded.
	 */
	static int							m_maxSimultanouesTouches = 16;

	/**
	 * Load results indexed by m_libTTAppID and m_libVuforiaID, filled once by the static
	 * initializer.
	 */
	static boolean[]					m_libLoaded = new boolean [2];
		
	/**
	 * Loads a native library by its base name and reports the outcome instead of throwing, so the
	 * class still initialises when a library is absent; UnsatisfiedLinkError is the only failure
	 * caught.
	 */
	static private boolean LoadLibrary(final String aLibrary)	
	{
		boolean libLoaded = true;

		try
		{
			System.loadLibrary(aLibrary);
		}
		catch(UnsatisfiedLinkError ule)
		{
			libLoaded = false;
		}
		
		if (libLoaded)
		{		
			Log.v("TT", "[TT] "+aLibrary+" loaded");			
		}
		else
		{
			Log.v("TT", "[TT] "+aLibrary+" failed to load");			
		}			
		
		return libLoaded;
	}
	
	/**
	 * Runs once when the class is first used, before the constructor or any lifecycle method, so
	 * every callback can test m_libLoaded.
	 */
	static
	{
		m_libLoaded[m_libVuforiaID] = LoadLibrary("Vuforia");	
		m_libLoaded[m_libTTAppID] = LoadLibrary("TTapp");	
	}
	
//
// Native functions
//
	public static native void nativeSetCaps (int flashAvailable);
	/**
	 * Implemented in the app library; calling one of these while that library is not loaded throws
	 * UnsatisfiedLinkError, which is why the lifecycle and surface callbacks test
	 * m_libLoaded[m_libTTAppID] first.
	 */
	public static native void nativeOnCreate ();
	public static native void nativeSetSurface (Surface surface);
	/**
	 * idx is the slot chosen in onTouchEvent and id the platform pointer id; the same idx is
	 * passed to move and up for that pointer until it is released.
	 */
	public static native void nativeOnTouchDown (int idx, int id, float x, float y);
	public static native void nativeOnTouchMove (int idx, int id, float x, float y);
	public static native void nativeOnTouchUp (int idx, int id);
	public static native void nativeOnStart ();
	public static native void nativeOnResume ();
	public static native void nativeOnPause ();
	public static native void nativeOnStop ();
	/**
	 * displayRotation is the default display's Surface rotation value, read on each reading and
	 * sent with the raw accelerometer axes.
	 */
	public static native void nativeOnSensorUpdate (int displayRotation, float x, float y, float z);
	public static native void nativeCacheJNIVars ();
	public static native void nativeSetPaths (String internalPath, String externalPath);
	/**
	 * The arguments are obb_info entries a to d, the package versionName and entry g, in that
	 * order.
	 */
	public static native void nativeSetObbInfo (int mainVersion, int mainSize, int patchVersion, int patchSize, String versionName, int forceETC1);
	public static native void nativeAddUser (String userName);
	public static native void nativeSetLanguage (String language);
	public static native void nativeSetAssetManager (AssetManager assetManager);
	public static native void nativeUserCookie (String cookie);
	
	public native static byte[] nativeGetTransferData();
	
// Callbacks for native code
	public static void PopAlert(final String message)
	{
		// If the wait is interrupted the alert is dropped and DialogButtonPressed keeps its
		// previous value.
		try
		{
			// One permit, so only one alert is shown at a time. The calling thread blocks here
			// until the OK or cancel handler of the previous alert releases the permit.
			dialogMutex.acquire();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
		// Cleared before returning so that native code polling IsDialogButtonPressed sees the
		// alert as pending.
		DialogButtonPressed = false;
		
		// The dialog can only be shown on the UI thread. The permit stays held until OK or back
		// answers the alert.
		TTActivity.instance.runOnUiThread
		(
			new Runnable(){

				// Reuses the one dialog built in onCreate and changes only its message, so
				// onCreate must have run before native code calls PopAlert.
				@Override
				public void run() 
				{	
					dialog.setMessage(message);
					dialog.show();
				}				
			}
		);	
	}
	
	/**
	 * Returns false from the moment PopAlert takes the permit until OK or back answers the alert.
	 */
	public static boolean IsDialogButtonPressed()
	{
		return DialogButtonPressed;
	}
	
//
// Member variables
//

    // These are used to display the progress UI
    private TextView m_StatusText;
    private TextView m_ProgressFraction;
    private TextView m_ProgressPercent;
    private TextView m_AverageSpeed;
    private TextView m_TimeRemaining;
    private ProgressBar m_PB;
    private View m_Dashboard;
    private View m_CellMessage;
    private Button m_PauseButton;
    private Button m_WiFiSettingsButton;
    /**
     * Mirrors the pause button label: true means the button reads resume and a click asks the
     * service to continue.
     */
    private boolean m_StatePaused;
    /**
     * Last downloader state shown in m_StatusText; it starts at 0, so the first SetState call with
     * any nonzero state updates the text.
     */
    private int m_State;    
    /**
     * True once onCreate has started a download and shown its layout; the surface view is then
     * never made the content, and the native, sensor and touch paths all return early.
     */
    private boolean m_downloadUIInitialised;
    
	private SensorManager 				m_sensorManager;
	private SurfaceView      			m_surfaceView;
	private SurfaceHolder    			m_surfaceHolder;
	private NuGamePadHandler 			m_gamePadHandler;

	/**
	 * Slot table: m_trackedTouches[j] marks slot j in use, and m_trackedTouchIds[j] holds the
	 * pointer id that owns it.
	 */
	private boolean[]					m_trackedTouches;
	private int[]						m_trackedTouchIds;
	
	/**
	 * Set only after QCAR.init reports 100; it guards every later QCAR call and is cleared by
	 * deinit in onDestroy.
	 */
	private boolean						m_vuforiaInitialised = false;
	    
	/**
	 * Runs before onCreate, so instance already points at this activity when onCreate builds the
	 * dialog through it.
	 */
	public TTActivity() 
	{
	    instance = this;
	}

	private String getInternalDataPath()
	{
		return getFilesDir().getAbsolutePath();		
	}
	
	private String getExternalDataPath()
	{
		return getExternalFilesDir(null).getAbsolutePath();		
	}

	/**
	 * Initialises Vuforia at most once per activity, and only when its library loaded.
	 */
	private void initVuforia()	
	{
		if (!m_libLoaded[m_libVuforiaID] || m_vuforiaInitialised)
		{
			return;			
		}
		
	    QCAR.setInitParameters(this, QCAR.GL_20);
	    
	    int progressValue = -1;
	    
	    do
	    {	  
	        // The loop repeats while init returns 0 to 99; 100 counts as success, -2 as an
	        // unsupported device, and any other value as failure.
	        progressValue = QCAR.init();
	        
	    } while (progressValue >= 0 && progressValue < 100);
	    
	    if (progressValue == 100)
	    {         	
	        Log.v("TT","[QCAR] initVuforia - Initialised");
	        
	        m_vuforiaInitialised = true;
	    }
	    else if (progressValue == -2)
	    {
	    	Log.v("TT","[QCAR] initVuforia - Device not supported");
	    }
	    else
	    {
	    	Log.v("TT","[QCAR] initVuforia - Initialisation failed");
	    }
	}

	// Opens obb_info.xml from the assets, falling back to built-in defaults
	private InputStreamReader openObbInfo()
	{
		InputStreamReader	fd = null;

		try
		{
			// Inline XML with the same tags as the asset, used when the asset cannot be opened.
			// Traced through onCreate it gives main version 1000, main size 1, patch version 1000,
			// patch size 0, no key, no restart alarm and forceETC1 0. A main size of 1 fails the
			// mainSize > 1 test in ExpansionFilesDelivered, so no OBB is required.
			String text = "<?xml version=\"1.0\"?><obb_info>  <a value=\"1000\"/>  <b value=\"1\"/>  <c value=\"1000\"/>  <d value=\"0\"/>  <e value=\"\"/>  <f value=\"0\"/>  <g value=\"0\"/></obb_info>";

			InputStream fis = new ByteArrayInputStream(text.getBytes("UTF-8"));

			try
			{
				// On success fis is replaced and the default stream is left unread; on any failure
				// it keeps the defaults.
				fis = getAssets().open("obb_info.xml");
			}
			catch(Exception ae)
			{
				Log.v("TT","[TT] openObbInfo - failed to open obb_info.xml, using default params");
			}

			fd = new InputStreamReader(fis);
		}
		catch(Exception e)
		{
			Log.v("TT","[TT] openObbInfo - exception");
		}
		
		// Null only if building the default stream itself threw.
		return fd;
	}

	/**
	 * Maps the tag of each child element of every obb_info element to that element's value
	 * attribute. A parse failure yields an empty map, a later duplicate tag overwrites an earlier
	 * one, and a child with no value attribute maps to the empty string.
	 */
	private Map<String, String> parseObbInfo()
	{          
		Log.v("TT","[TT] parseObbInfo");
		InputStreamReader		fd = openObbInfo();
		// If fd is null the parse below throws and is caught, leaving d null and the map empty.
		InputSource				is = new InputSource(fd);
 		DocumentBuilderFactory	documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder			documentBuilder;
       
        Document				d = null;
 		try
       	{     		
 			documentBuilder = documentBuilderFactory.newDocumentBuilder();        			
      
	        d = documentBuilder.parse(is);
       	}
       	catch(Exception e)
       	{	       		
       		Log.v("TT","[TT] parseObbInfo - exception: "+e);
       	}
 		finally
 		{
 			// The reader is closed whether or not parsing succeeded; a failure to close is
 			// ignored.
 			try { if (fd != null) fd.close(); } catch (IOException e) {}
 		}
	       
 		Map<String, String> obbInfo = new HashMap<String, String>();

		if (d != null)
		{
       		NodeList		item_list = d.getElementsByTagName("obb_info");
       		
       		for(int j = 0; j < item_list.getLength(); ++j)
       		{
       			Node		node = item_list.item(j);

       			NodeList	child_list = node.getChildNodes();

       			for(int k = 0; k < child_list.getLength(); ++k)
       			{
            	   	Node	n = child_list.item(k);

            	   	// Text and whitespace nodes between the elements are skipped.
            	   	if (n.getNodeType() == Node.ELEMENT_NODE) 
            	   	{
                		Element	e = (Element)n;
                		String	tag_name = e.getTagName();
                		String	tag_val = e.getAttribute("value");
                		
                        obbInfo.put(tag_name,tag_val);
            	   	}
       			}
       		}
		}

		return obbInfo;
	}	

	/**
	 * Cuts the external files path just before "Android/" and appends
	 * ExampleStudio/<package>/obb/<name>.<version>.<package>.obb. For example, external path
	 * /sdcard/Android/data/p/files with main version 3 gives
	 * /sdcard/ExampleStudio/p/obb/main.3.p.obb.
	 */
	private String GetDevExpansionAPKFileName(String filename, int version)
	{
		String  path;
		
        path = getExternalDataPath();
        int idx = path.indexOf("Android/");
        path = path.substring(0,idx);		
		
		path += "ExampleStudio/";
		path += getApplicationContext().getPackageName();
		path += "/obb/";				
			
		path += filename;
		
        path += ".";
		path += Integer.toString(version);
		
		path += ".";
		path += getApplicationContext().getPackageName();
		path += ".obb";

		return path;		
	}
	
	/**
	 * Looks in the APK assets for the first chunk of a bundled OBB, named
	 * <name>.<version>.0000.jpg; for example, main version 3 looks for main.3.0000.jpg. Any
	 * failure to open the asset counts as absent.
	 */
	public boolean DoesAssetsOBBExist(String filename, int version)
	{
		String  path = "";
				
		path += filename;
		
		path += ".";
		path += Integer.toString(version);

	    path += ".0000.jpg";
	    
	    Log.v("TT","[TT] assetsFileName = "+path);
		boolean	rc = false;
		
		try
		{
			InputStream is = getAssets().open(path);
			
			is.close();
			
			rc = true;
		}
		catch(Exception e)
		{
			
		}
		
		return rc;		
	}
		
	/**
	 * Returns true when neither file still needs fetching. Main is checked only when mainSize > 1,
	 * first in the assets and then at the standard expansion path with the size from obb_info.
	 * Patch is checked only when main was not in the assets and patchSize > 0. Whatever is still
	 * missing is then looked for in the development folder.
	 */
	private boolean ExpansionFilesDelivered(int mainVersion, int mainSize, int patchVersion, int patchSize)
	{		
		String	expansionAPKFileName;		
		String	devExpansionAPKFileName;
		
		Log.v("TT","[TT] ExpansionFilesDelivered");
		
		boolean	mainNeeded = false;
		boolean	patchNeeded = false;
		
	    if (mainSize > 1) 
	    {
	    	// check obb are in the assets folder
	    	mainNeeded = !DoesAssetsOBBExist("main", mainVersion);
	    	
	    	if (mainNeeded)
	    	{
		    	// didn't find obb in assets so check external
	            expansionAPKFileName = Helpers.getExpansionAPKFileName(this, true, mainVersion);
	            
	    	    Log.v("TT", "[TT] mainFileName = "+expansionAPKFileName);
	            // The file must exist and match the expected size from obb_info to count as
	            // present.
	            mainNeeded = !Helpers.doesFileExist(this, expansionAPKFileName, mainSize, false);
	    	
				if (patchSize>0)
				{
					patchNeeded = !DoesAssetsOBBExist("patch", patchVersion);
					
					if (patchNeeded)
					{
				    	// didn't find obb in assets so check external
			            expansionAPKFileName = Helpers.getExpansionAPKFileName(this, false, patchVersion);                
			    	    Log.v("TT", "[TT] patchFileName = "+expansionAPKFileName);
			            patchNeeded = !Helpers.doesFileExist(this, expansionAPKFileName, patchSize, false);
					}
				}
	    	}
	    }

		if (mainNeeded == true)
		{		
	    	// still missing, so check the development location
            devExpansionAPKFileName = GetDevExpansionAPKFileName("main", mainVersion);
    	    Log.v("TT", "[TT] mainDevFilename = "+devExpansionAPKFileName);
    	    
            File	file = new File(devExpansionAPKFileName);
            	
            // In the development folder existence alone is enough; the size is not compared.
            if (file.exists() == true)
            {
            	mainNeeded = false;
            }            	            
		}
		
		if (patchNeeded == true)
		{			
	    	// still missing, so check the development location
            devExpansionAPKFileName = GetDevExpansionAPKFileName("patch", patchVersion);
    	    Log.v("TT", "[TT] patchDevFilename = "+devExpansionAPKFileName);
            
            File	file = new File(devExpansionAPKFileName);
            	
            if (file.exists() == true)
            {
            	patchNeeded = false;
            }            	            
		}

		if ((mainNeeded == false) && (patchNeeded == false))
		{
			return true;
		}
		
		return false;
	}
	
    /**
     * Updates the status text only when the state really changes; the downloader helper maps the
     * state to a string resource.
     */
    private void SetState(int newState) 
    {	
        if (m_State != newState) 
        {
            m_State = newState;
            
            m_StatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }
    
    /**
     * Keeps m_StatePaused and the button label in step, because the click handler reads the flag
     * to choose between continue and pause.
     */
    private void SetButtonPausedState(boolean paused) 
    {	
        m_StatePaused = paused;
        int stringResourceID = paused ? R.string.text_button_resume :
            R.string.text_button_pause;
        
        m_PauseButton.setText(stringResourceID);
    }
    
    /**
     * Replaces the content view with the download layout and wires its buttons to m_remoteService.
     * It runs from onCreate, before onStart connects the stub, so m_remoteService stays null until
     * onServiceConnected runs.
     */
    private void InitializeDownloadUI()
    {    	
        setContentView(R.layout.main);
        
        m_PB = findViewById(R.id.progressBar);
        
        m_StatusText = findViewById(R.id.statusText);
        
        m_ProgressFraction = findViewById(R.id.progressAsFraction);        
        m_ProgressPercent = findViewById(R.id.progressAsPercentage);
        
        m_AverageSpeed = findViewById(R.id.progressAverageSpeed);

        m_TimeRemaining = findViewById(R.id.progressTimeRemaining);
        
        m_Dashboard = findViewById(R.id.downloaderDashboard);
        m_CellMessage = findViewById(R.id.approveCellular);
        
        m_PauseButton = findViewById(R.id.pauseButton);
        m_WiFiSettingsButton = findViewById(R.id.wifiSettingsButton);
        
        m_PauseButton.setOnClickListener
        (
        		new View.OnClickListener() 
        		{
            
        			// Sends the request that matches the current label, then flips the label
        			// without waiting for the service; a later state change calls
        			// SetButtonPausedState and may set it back.
        			public void onClick(View v) 
        			{
        				if (m_StatePaused)
        				{
        					m_remoteService.requestContinueDownload();
        				}
        				else 
        				{
        					m_remoteService.requestPauseDownload();
        				}
        				
        				SetButtonPausedState(!m_StatePaused);
        			}
        		}
        );
        
        m_WiFiSettingsButton.setOnClickListener
        (
        		new View.OnClickListener() 
        		{
        			public void onClick(View v) 
        			{
        				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        			}
        		}
        );
                
        Button resumeOnCell = findViewById(R.id.resumeOverCellular);
        resumeOnCell.setOnClickListener
        (
        		new View.OnClickListener()
        		{				
        			// Allows the download over mobile data, resumes it and hides the prompt at
        			// once.
        			public void onClick(View view) 
        			{
        				m_remoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
        				
        				m_remoteService.requestContinueDownload();
        				
        				m_CellMessage.setVisibility(View.GONE);
        			}
        		}
        );		
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.v("TT","[TT] onCreate - Call super");
		super.onCreate(savedInstanceState);		
		
		// Caches JNI vars
		nativeCacheJNIVars();

		Log.v("TT","[TT] onCreate - Call getWindow().addFlags");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestFeature has to come before any content is set on the window, which holds here
		// because both setContentView calls come later in onCreate.
		getWindow().requestFeature( Window.FEATURE_NO_TITLE );	
		
		Log.v("TT","[TT] onCreate - Call pm.newWakeLock");
		final PowerManager  pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");		
		
		Log.v("TT","[TT] onCreate - Call initJoyStickSupport");
		m_gamePadHandler = new NuGamePadHandler();		
		m_gamePadHandler.initJoyStickSupport();
		
		// Vuforia init is gated on the app library flag here, and initVuforia also checks the
		// Vuforia flag itself.
		if (m_libLoaded[m_libTTAppID])
		{
			Log.v("TT","[QCAR] onCreate - Call initVuforia");
			initVuforia();
		}	
		
		Log.v("TT","[TT] onCreate - Create SurfaceView");
		m_surfaceView = new SurfaceView(this);

		m_surfaceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		
		// Relies on the constructor having already set instance to this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(TTActivity.instance);

		builder.setTitle("Alert Dialog");
		
		builder.setPositiveButton
		(
				"OK",
				new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Close the dialog box and let the next alert through
						dialog.dismiss(); // <- Closes the dialog 
						DialogButtonPressed = true;
						dialogMutex.release();
					}
				}				
		);
		// Back cancels the alert instead; that answers it too and lets the next alert through.
		builder.setOnCancelListener
		(
				new DialogInterface.OnCancelListener() 
				{
					@Override
					public void onCancel(DialogInterface dialog) 
					{
						DialogButtonPressed = true;
						dialogMutex.release();
					}
				}
		);
		
		// Stored in the static field that PopAlert shows; each onCreate replaces it.
		dialog = builder.create();		
				
		m_surfaceHolder = m_surfaceView.getHolder();
		// Surface callbacks arrive only once the view is attached, which happens only on the
		// renderer path at setContentView(m_surfaceView).
		m_surfaceHolder.addCallback(this);
		
        // Fallback reported to native code if the package lookup fails.
        String		versionName = "1.0.0";

        try 
        {
        	PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        	versionName = pi.versionName;
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
        }
        
        Map<String, String> obbInfo = this.parseObbInfo();
        
        // Tags a to g give main version, main size, patch version, patch size, key, restart flag
        // and forceETC1. Each numeric tag must be present and hold a decimal integer, or parseInt
        // throws and onCreate fails.
        int		   	mainVersion = Integer.parseInt(obbInfo.get("a"));
		int 		mainSize = Integer.parseInt(obbInfo.get("b"));
		int 		patchVersion = Integer.parseInt(obbInfo.get("c"));
		int 		patchSize = Integer.parseInt(obbInfo.get("d"));
		String		publicKey = obbInfo.get("e");		
		m_restartOnCrash = Integer.parseInt(obbInfo.get("f"));
		int		 	forceETC1 = Integer.parseInt(obbInfo.get("g"));
		
		// A non-empty key is unwrapped: 1892 characters are dropped from the front and 2204 from
		// the back, the middle is Base64-decoded, and each character is XORed with the repeating
		// characters of "ExampleStudio". For example, a 5000-character value keeps indices 1892 to
		// 2795, which is 904 characters. A value shorter than 4096 characters makes substring
		// throw.
		if (publicKey.length() > 0)
		{
	    	int s = publicKey.length() - 2204;
	    	
	    	publicKey = publicKey.substring(1892, s);

			String		result = new String(Base64.decode(new String(publicKey),Base64.DEFAULT));
										
			char[]  keys = "ExampleStudio".toCharArray();
			char[]  mesg = result.toCharArray();
			int     ml = mesg.length;
			int     kl = keys.length;
			char[]  newmsg = new char[ml];

			for (int i = 0; i < ml; i++)
			{
				// i % kl cycles through the 13 key characters, so message character 13 is XORed
				// with the key's first character again.
				newmsg[i] = (char) (mesg[i] ^ keys[i % kl]);
			}
			
			publicKey = new String(newmsg);
		}
		
		nativeSetObbInfo (mainVersion, mainSize, patchVersion, patchSize, versionName, forceETC1);
		// Handed to the downloader service before the service can be started below; when obb_info
		// has no key, the empty value is passed.
		TTDownloaderService.setPublicKey (publicKey);
		
		// get all the necessary file expansions
		// if they havent been delivered, check what has 
		// we already downloaded
		boolean obbsAvailable = ExpansionFilesDelivered (mainVersion, mainSize, patchVersion, patchSize);

		m_downloadUIInitialised = false;
		
		if (!obbsAvailable)
		{
			Log.v("TT", "onCreate - ExpansionFilesDelivered returned false!");

	        try 
	        {
	            // Build an Intent to start this activity from the Notification
	            Intent launchIntent = TTActivity.this.getIntent();
	            Intent intentToLaunchThisActivityFromNotification = new Intent(TTActivity.this, TTActivity.this.getClass());
	            // NEW_TASK with CLEAR_TOP, plus the copied action and categories, make a tap on
	            // the notification bring back this activity instead of stacking a second one.
	            intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

	            if (launchIntent.getCategories() != null) {
	                for (String category : launchIntent.getCategories()) {
	                    intentToLaunchThisActivityFromNotification.addCategory(category);
	                }
	            }

	            // Build PendingIntent used to open this activity
	            PendingIntent pendingIntent = PendingIntent.getActivity
	            (
	                TTActivity.this, 0,
	                intentToLaunchThisActivityFromNotification,
	                PendingIntent.FLAG_UPDATE_CURRENT
	            );

	            // Request to start the download
	            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired
	            (
	                TTActivity.this, 
	                pendingIntent,
	                TTDownloaderService.class
	            );

		        // The activity switches to the download UI only when a download actually started;
		        // with NO_DOWNLOAD_REQUIRED it falls through to the renderer path as if the files
		        // were present.
		        if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) 
		        {
		        	Log.v("TT", "Download service has started!");
		        	
		            // The stub receives the service callbacks; onStart connects it and onStop
		            // disconnects it.
		            m_downloaderClientStub = DownloaderClientMarshaller.CreateStub
		            (
		            	TTActivity.this, 
			            TTDownloaderService.class
			        );
		            
		            InitializeDownloadUI();
	
		            m_downloadUIInitialised = true;
		        } 
	        } 
	        catch (PackageManager.NameNotFoundException e) 
	        {
	            Log.v("TT", "Cannot find own package! MAYDAY!");
	            e.printStackTrace();
	        }
		}	
        
		boolean flashAvailable = false;
		
		if (TTActivity.this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) 
		{		
			flashAvailable = true;
		}
		
		nativeSetCaps(flashAvailable ? 1 : 0);
		
		Log.v("TT","onCreate - Call nativeOnCreate");
		String internalFilesDir = getInternalDataPath();
		String externalFilesDir = getExternalDataPath();
		
		// Joins language and country with a hyphen, for example en-GB; an empty country leaves a
		// trailing hyphen, as in en-.
		String language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
		Log.v("TT","onCreate - language = " + language);
		
		nativeSetPaths(internalFilesDir, externalFilesDir);
		nativeSetLanguage(language);
		nativeSetAssetManager(getAssets());
		
		// The tables are created here, so onTouchEvent depends on onCreate having reached this
		// point.
		m_trackedTouches = new boolean[m_maxSimultanouesTouches];	
		m_trackedTouchIds = new int[m_maxSimultanouesTouches];	
		
		for (int i = 0; i < m_maxSimultanouesTouches; ++i)
		{
			m_trackedTouches[i] = false;			
		}
		
		m_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);		
		
	    // Create the cookie sync manager
	    CookieSyncManager.createInstance(getApplicationContext());          

	    // Renderer path only. The download path keeps the download layout on screen and defers
	    // native startup until STATE_COMPLETED recreates the activity.
	    if (!m_downloadUIInitialised)
	    {
	    	// Set alarm up to keep us going on crash
	    	if (m_restartOnCrash != 0)
	    	{
	    		Log.v("TT", "Setting auto restart alarm.");
				m_alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				m_restartOnCrashIntent = new Intent(this, TTRestarterService.class);
				// Request code 100 with FLAG_UPDATE_CURRENT returns the same PendingIntent on each
				// launch, so the one that onDestroy cancels matches the alarm.
				m_restartOnCrashPendingIntent = PendingIntent.getBroadcast(this, 100, m_restartOnCrashIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				long firstTime = SystemClock.elapsedRealtime();
				// First fires 15000 ms from now, then every 15000 ms, waking the device, until
				// onDestroy cancels it.
				m_alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime + 15000, 15000, m_restartOnCrashPendingIntent);
	    	}
	    	
			setContentView(m_surfaceView);
	   	   
			// Runs after the surface view becomes the content, and ahead of nativeOnStart,
			// nativeOnResume and the surface callbacks that follow in the lifecycle.
			nativeOnCreate();
	    }
	    
	    Log.v("TT","[TT] onCreate - Finished");	    
	}
    
    @Override
    protected void onDestroy() 
    {    	
    	Log.v("TT","[TT] onDestroy");    	
    	
    	super.onDestroy();

    	// the alarm is only set up when the download UI was not shown
    	if (m_restartOnCrash != 0 && m_restartOnCrashPendingIntent != null)
    	{
    		Log.v("TT", "Clearing auto restart alarm.");
			m_restartOnCrashPendingIntent.cancel();
			m_alarmManager.cancel(m_restartOnCrashPendingIntent);
    	}    	
    	
		// Deinitialises only if init succeeded, and clears the flag so that a repeated call does
		// nothing.
		if (m_libLoaded[m_libVuforiaID] && m_vuforiaInitialised)
		{
			Log.v("TT","[QCAR] onDestroy - Call deinit");

			QCAR.deinit();
						
			m_vuforiaInitialised = false;
		}	
    }

    @Override
    protected void onStart() 
    {
         Log.v("TT","[TT] onStart");

         super.onStart();
         
         // The stub exists only when onCreate started a download.
         if (null != m_downloaderClientStub)
         {
             m_downloaderClientStub.connect(this);
         }
         
		// Native lifecycle calls go out only on the renderer path and only if the app library
		// loaded; onResume, onPause and onStop follow the same rule.
		if (m_libLoaded[m_libTTAppID])
		{
			if (!m_downloadUIInitialised)
			{
				Log.v("TT","[TT] onStart - Call nativeOnStart");
				nativeOnStart();
			}			

		}	         
    }
    
    @Override
	protected void onResume()
	{
		Log.v("TT","[TT] onResume");
		
		// Native code and Vuforia resume after super.onResume; onPause mirrors this by pausing
		// them before super.onPause.
		super.onResume();
		
		if (m_libLoaded[m_libTTAppID])
		{
			if (!m_downloadUIInitialised)
			{
				Log.v("TT","[TT] onResume - Call nativeOnResume");

				nativeOnResume();				

				if (m_libLoaded[m_libVuforiaID] && m_vuforiaInitialised)
				{
					Log.v("TT","[QCAR] onResume - Call onResume");

					QCAR.onResume();
				}					
			}				
		}
		
		if (m_sensorManager != null)
		{		
			// Registered here and unregistered in onPause, so readings arrive only while the
			// activity is in the foreground; a delay of 0 is SENSOR_DELAY_FASTEST.
			m_sensorManager.registerListener(this, m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 0);
		}
	}

	@Override
	protected void onPause()
	{
		Log.v("TT","[TT] onPause");

		if (m_sensorManager != null)
		{		
			m_sensorManager.unregisterListener(this);
		}
		
		if (m_libLoaded[m_libTTAppID])
		{
			if (!m_downloadUIInitialised)
			{
				Log.v("TT","[TT] onPause - Call nativeOnPause");

				nativeOnPause();

				if (m_libLoaded[m_libVuforiaID] && m_vuforiaInitialised)
				{
					Log.v("TT","[QCAR] onPause - Call onPause");

					QCAR.onPause();
				}								
			}			
		}			

		super.onPause();				
	}	
    
    @Override
    protected void onStop() 
    {
        Log.v("TT","[TT] onStop");

        super.onStop();
        
        if (null != m_downloaderClientStub)
        {
            m_downloaderClientStub.disconnect(this);
        }
        
		if (m_libLoaded[m_libTTAppID])
		{
			if (!m_downloadUIInitialised)
			{
				Log.v("TT","[TT] onStop - Call nativeOnStop");

				nativeOnStop();
			}			
		}	
    }
	  
    /**
     * Proxy to the downloader service, set in onServiceConnected and called by the download UI
     * buttons.
     */
    private IDownloaderService m_remoteService;
    /**
     * Null unless onCreate started a download; onStart and onStop test it before connecting or
     * disconnecting.
     */
    private IStub m_downloaderClientStub;
    
    @Override
    public void onServiceConnected(Messenger m) 
    {
        // Creates the proxy and hands it this activity's messenger, so progress and state updates
        // reach onDownloadProgress and onDownloadStateChanged.
        m_remoteService = DownloaderServiceMarshaller.CreateProxy(m);
        m_remoteService.onClientUpdated(m_downloaderClientStub.getMessenger());
    }
	
	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		// While the download UI is shown, touches are consumed but ignored.
		if (m_downloadUIInitialised)
		{
			return true;				
		}
		// Joystick events are not treated as touches
		if (event.getSource() == InputDevice.SOURCE_CLASS_JOYSTICK)
		{
			return true;
		}		
		
        // Handles each pointer in the event. DOWN and POINTER_DOWN claim the first free slot, UP,
        // CANCEL and POINTER_UP free the slot holding that pointer id, and MOVE sends the position
        // of each tracked pointer; other actions do nothing.
        int pointerCount = event.getPointerCount();
        int action = event.getActionMasked(); 

        for (int i = 0; i < pointerCount; ++i)
        {
            int pointerIndex = i;
            int pointerId = event.getPointerId(pointerIndex);
            
            // For POINTER_DOWN and POINTER_UP only the pointer at the action index changes, so
            // that pointer is handled and pointerCount is cut to 1 to end the loop. For example,
            // with three pointers down and the second lifting, the first pass uses action index 1,
            // and the loop then stops.
            if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP)
            {
                pointerIndex = event.getActionIndex();
                pointerId = event.getPointerId(pointerIndex);
                pointerCount = 1;
            }
            
            switch (action)
            {
            	// A down while all slots are taken is dropped, and later moves or ups for that
            	// pointer find no slot and are ignored too.
            	case MotionEvent.ACTION_DOWN :
            	case MotionEvent.ACTION_POINTER_DOWN :
            	{
            		for (int j = 0; j < m_maxSimultanouesTouches; ++j)
            		{
            			if (!m_trackedTouches[j])
            			{
            				final float x = event.getX(pointerIndex);
            				final float y = event.getY(pointerIndex);
            	
            				m_trackedTouchIds[j] = pointerId;
            				m_trackedTouches[j] = true;
            			
            				nativeOnTouchDown (j, pointerId, x, y);
            			
            				break;
            			}
            		}
            		break;
            	}	
            	case MotionEvent.ACTION_UP :
            	// CANCEL passes once per pointer, so every tracked pointer in the gesture is
            	// released and reported.
            	case MotionEvent.ACTION_CANCEL :
            	case MotionEvent.ACTION_POINTER_UP :
            	{
            		for (int j = 0; j < m_maxSimultanouesTouches; ++j)
            		{
            			if (m_trackedTouches[j] && (m_trackedTouchIds[j] == pointerId))
            			{
            				m_trackedTouches[j] = false;            			
            				nativeOnTouchUp (j, pointerId);
            			
            				break;
            			}
            		}            		
            		break;		            		
            	}	
            
            	// A MOVE event carries all pointers, so each pass sends the position of one
            	// tracked pointer.
            	case MotionEvent.ACTION_MOVE :
            	{
            		for (int j = 0; j < m_maxSimultanouesTouches; ++j)
            		{
            			if (m_trackedTouches[j] && (m_trackedTouchIds[j] == pointerId))
            			{
            				final float x = event.getX(pointerIndex);
            				final float y = event.getY(pointerIndex);
            	
            				nativeOnTouchMove (j, pointerId, x, y);
            			
            				break;
            			}
            		}            		
            		break;
            	}
            }
        }
		return true;
	}	

	/**
	 * Hands the surface to native code again on every change, then gives Vuforia the new width and
	 * height.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)	
	{
		Log.v("TT","[TT] surfaceChanged");
		if (m_libLoaded[m_libTTAppID] && !m_downloadUIInitialised)
		{
			Log.v("TT","[TT] surfaceChanged - Call nativeSetSurface");
			nativeSetSurface(holder.getSurface());
			
			if (m_libLoaded[m_libVuforiaID] && m_vuforiaInitialised)
			{
				Log.v("TT","[QCAR] surfaceChanged - Call onSurfaceChanged");
				QCAR.onSurfaceChanged(width, height);
			}
		}		
	}

	/**
	 * Native code gets the surface first; Vuforia is told only if it initialised.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.v("TT","[TT] surfaceCreated");
		if (m_libLoaded[m_libTTAppID] && !m_downloadUIInitialised)
		{			
			Log.v("TT","[TT] surfaceCreated");
			nativeSetSurface(holder.getSurface());		
			
			if (m_libLoaded[m_libVuforiaID] && m_vuforiaInitialised)
			{
				Log.v("TT","[QCAR] surfaceCreated - Call onSurfaceCreated");
				QCAR.onSurfaceCreated();
			}			
		}			
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.v("TT","[TT] surfaceDestroyed");
		if (m_libLoaded[m_libTTAppID] && !m_downloadUIInitialised)
		{
			Log.v("TT", "[TT] surfaceDestroyed - Call nativeSetSurface(null)");
			// Null tells native code the surface is gone; this happens only on the renderer path.
			nativeSetSurface(null);
		}			
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		return;
	}

	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		// Ignored on the download path, even though onResume registers the listener there as well.
		if (m_downloadUIInitialised)
		{
			return;				
		}		
		
		int type = event.sensor.getType();
		
		if (type == Sensor.TYPE_ACCELEROMETER) 
		{		               	
			// Rotation is read on every reading, so a turn of the display shows up in the next
			// one; values 0 to 2 are the x, y and z accelerations.
			final int   displayRotation  = this.getWindowManager().getDefaultDisplay().getRotation();
	       	final float x = event.values[0];
	       	final float y = event.values[1];
	       	final float z = event.values[2];
	       	
	       	nativeOnSensorUpdate (displayRotation, x, y, z); 
		}
	}	
    
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) 
	{
		m_AverageSpeed.setText(getString(R.string.kilobytes_per_second,Helpers.getSpeedString(progress.mCurrentSpeed)));        
        m_TimeRemaining.setText(getString(R.string.time_remaining,Helpers.getTimeRemaining(progress.mTimeRemaining)));

        // Byte counts are shifted right by 8 bits to fit the progress bar's int range; for
        // example, a 3221225472-byte total becomes 12582912. Max and progress use the same shift,
        // so the bar's proportion is unchanged.
        m_PB.setMax((int) (progress.mOverallTotal >> 8));
        
        m_PB.setProgress((int) (progress.mOverallProgress >> 8));
        
        // The percentage uses long arithmetic on the unshifted byte counts; for example, 150 of
        // 600 bytes gives 25%.
        m_ProgressPercent.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
        m_ProgressFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress,progress.mOverallTotal));
	}
	
	@Override
	public void onDownloadStateChanged(final int newState) 
	{	
        // Each downloader state sets four display choices below; unlisted states fall to the
        // default of dashboard shown, paused and indeterminate.
        SetState(newState);

        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused = false;
        boolean indeterminate = false;
        boolean doRestart = false;

        switch (newState) 
        {
        	case IDownloaderClient.STATE_COMPLETED:
        	{
                Log.v("TT", "[TT] *********************************** onDownloadStateChanged - STATE_COMPLETED");
                // Hides the dashboard and recreates the activity at the end, so onCreate runs
                // again and takes the renderer path unless a download is still required.
                showDashboard = false;
                doRestart = true;
                break;
        	}
        	
            // Both cellular-permission states hide the dashboard and show the resume-over-cellular
            // prompt in its place.
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            {
                Log.v("TT", "[TT] *********************************** onDownloadStateChanged - STATE_PAUSED_NEED_CELLULAR_PERMISSION");
                showDashboard = false;
                paused = true;
                indeterminate = false;
                showCellMessage = true;                
                break;
            }

            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            {
                Log.v("TT", "[TT] *********************************** onDownloadStateChanged - STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION");
                showDashboard = false;
                paused = true;
                indeterminate = false;
                showCellMessage = true;
                break;
            }

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
            {
                Log.v("TT", "[TT] *********************************** onDownloadStateChanged - STATE_PAUSED_BY_REQUEST");
                paused = true;
                indeterminate = false;
                break;
            }

            case IDownloaderClient.STATE_PAUSED_ROAMING:
            {
                Log.v("TT", "[TT] *********************************** onDownloadStateChanged - STATE_PAUSED_ROAMING");
                paused = true;
                indeterminate = false;
                break;
            }

            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
            {
                Log.v("TT", "[TT] *********************************** onDownloadStateChanged - STATE_PAUSED_SDCARD_UNAVAILABLE");
                paused = true;
                indeterminate = false;
                break;
            }

            case IDownloaderClient.STATE_IDLE:
            {
                Log.v("TT", "[TT] *********************************** onDownloadStateChanged - STATE_IDLE");
                indeterminate = true;
                break;
            }
            
            case IDownloaderClient.STATE_CONNECTING:
            {
                Log.v("TT", "[TT] *********************************** onDownloadStateChanged - STATE_CONNECTING");
                showDashboard = true;
                paused = false;
                indeterminate = true;
                break;
            }

            case IDownloaderClient.STATE_FETCHING_URL:
            {
                Log.v("TT", "[TT] *********************************** onDownloadStateChanged - STATE_FETCHING_URL");
                showDashboard = true;
                paused = false;
                indeterminate = true;
                break;
            }

            case IDownloaderClient.STATE_DOWNLOADING:
            {
                Log.v("TT", "[TT] *********************************** onDownloadStateChanged - STATE_DOWNLOADING");
                paused = false;
                showDashboard = true;
                indeterminate = false;
                break;
            }

            case IDownloaderClient.STATE_FAILED_CANCELED:
            {
                Log.v("TT", "[TT] *********************************** onDownloadStateChanged - STATE_FAILED_CANCELED");
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;
            }

            case IDownloaderClient.STATE_FAILED:
            {
                Log.v("TT", "[TT] *********************************** onDownloadStateChanged - STATE_FAILED");
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;
            }

            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            {
                Log.v("TT", "[TT] *********************************** onDownloadStateChanged - STATE_FAILED_FETCHING_URL");
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;
            }

            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            {
                Log.v("TT", "[TT] *********************************** onDownloadStateChanged - STATE_FAILED_UNLICENSED");
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;
            }

            default:
            {
                // Unknown states show a paused, indeterminate dashboard.
                paused = true;
                indeterminate = true;
                showDashboard = true;
                break;
            }
        }

        // Visibility is set only when it differs from the wanted value.
        if (showDashboard) 
        {
            if (m_Dashboard.getVisibility() != (View.VISIBLE))
            {
            	m_Dashboard.setVisibility(View.VISIBLE);
            }
        }
        else
        {
        	if (m_Dashboard.getVisibility() != View.GONE)
        	{
        		m_Dashboard.setVisibility(View.GONE);
        	}
        }
        
        if (showCellMessage) 
        {
            if (m_CellMessage.getVisibility() != (View.VISIBLE))
            {        	   
            	m_CellMessage.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (m_CellMessage.getVisibility() != (View.GONE))
            {        	   
            	m_CellMessage.setVisibility(View.GONE);
            }        	
        }

        m_PB.setIndeterminate(indeterminate);
        // Replaces the label the pause button handler set with the state the service reports.
        SetButtonPausedState(paused);

        if (doRestart)
        {
            Log.v("TT", "[TT] *********************************** onDownloadStateChanged - Restarting Activity");
        	// recreate runs the full teardown, including onStop disconnecting the stub, and then
        	// onCreate again.
        	recreate();
        }
	}
}
