/*
 * Performs blocking HTTP GET, POST, PUT and DELETE requests for native code and keeps the outcome
 * of the most recent request in static fields. Each public verb method funnels into Process.
 * Process records the verb, installs a disk response cache on first use and attaches any stored
 * cookie and an optional Authorization header. For POST and PUT it streams a request body pulled
 * from native code, and it reads the body of a 200 response into memory. Callers read the results
 * afterwards through GetErrorString, GetReturnData and GetHTTPResponse, so those getters must be
 * called before the next request overwrites them. Helpers also open a URL in the browser and
 * report network connectivity.
 */
package com.tt.tech;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class NuHTTPTransferJob_android 
{
	private enum eHTTPTransferType
	{
		kHTTPGet,
		kHTTPPost,
		kHTTPPut,
		kHTTPDelete,
		
		kHTTPNumTransferType,
	}
	
	/**
	 * Verb of the current or latest request; GetHTTPVerb and the Is* checks read it, so Process
	 * sets it before anything else.
	 */
	private static eHTTPTransferType transferType = eHTTPTransferType.kHTTPGet;
	private static String errorMessage = null;
	/**
	 * Body of the last 200 response; it is only assigned on that path.
	 */
	private static byte[] byteResult = null;
	private static int httpResponse = 0;
	
	private static String GetHTTPVerb ()
	{
		// Indexed by enum ordinal, so this order must match kHTTPGet through kHTTPDelete;
		// kHTTPNumTransferType (ordinal 4) has no entry and must never be stored in transferType.
		String [] httpVerbStrings = {"GET", "POST", "PUT", "DELETE"};
		return httpVerbStrings[transferType.ordinal()];
	}
	
	private static boolean IsGet()
	{
		return transferType == eHTTPTransferType.kHTTPGet;
	}
	
	private static boolean IsPost()
	{
		return transferType == eHTTPTransferType.kHTTPPost;
	}
	
	private static boolean IsPut()
	{
		return transferType == eHTTPTransferType.kHTTPPut;
	}
	
	private static boolean IsDelete()
	{
		return transferType == eHTTPTransferType.kHTTPDelete;
	}
	
	public static int Get(String urlString, String contentType, String authToken)
	{
		return Process(eHTTPTransferType.kHTTPGet,urlString, contentType, authToken);
	}
	
	public static int Post(String urlString, String contentType, String authToken)
	{
		return Process(eHTTPTransferType.kHTTPPost,urlString, contentType, authToken);
	}
	
	public static int Put(String urlString, String contentType, String authToken)
	{
		return Process(eHTTPTransferType.kHTTPPut,urlString, contentType, authToken);
	}
	
	public static int Delete(String urlString, String contentType, String authToken)
	{
		return Process(eHTTPTransferType.kHTTPDelete,urlString, contentType, authToken);
	}
	
	/**
	 * Returns 1 on success and 0 otherwise; only a 200 status counts as success, so for example a
	 * 201 or 204 returns 0 with errorMessage set to the server's reason phrase.
	 */
	private static int Process(eHTTPTransferType transferType,String urlString, String contentType,String authToken)
	{
		NuHTTPTransferJob_android.transferType = transferType;
		
		boolean bSuccess = true;
		// Reset on each call so a successful request reports "None", and status stays 0 until a
		// response code is read.
		errorMessage  = "None";
		httpResponse = 0;
		Log.d("TT","[NuHTTPTransferJob] " + GetHTTPVerb() +" to url: "+urlString);
		
		HttpURLConnection httpURLConnection = null;
        if(HttpResponseCache.getInstalled()==null)
        {
        	// Installed only when no response cache exists yet, so later requests reuse the same
        	// cache.
        	setupCache();
        }
        
		try 
		{
			URL url = new URL(urlString);

				httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod(GetHTTPVerb());
                httpURLConnection.setRequestProperty("Content-Type", contentType);
                // Both timeouts are 10000 ms, that is 10 seconds, one for connecting and one for
                // each read wait.
                httpURLConnection.setReadTimeout(10000);
                httpURLConnection.setConnectTimeout(10000);
                if (authToken != null && authToken.length() > 0)
                {
                    httpURLConnection.setRequestProperty("Authorization", authToken);
                }
                // Cookies come from the WebView cookie store, so a session set by a web page or by
                // an earlier response here is sent as well.
                String cookie = CookieManager.getInstance().getCookie(urlString);
                if (cookie != null)
                {
                    httpURLConnection.setRequestProperty("Cookie" , cookie);
                    Log.d("TT","[NuHTTPTransferJob] COOKIE set");
                }
                else
                {
                    Log.d("TT","[NuHTTPTransferJob] NO COOKIE");                
                }
                
                // Only POST and PUT send a body; getOutputStream opens the connection itself, so
                // the explicit connect below is needed only for GET and DELETE.
                if(IsPost() || IsPut())
                {
                	httpURLConnection.setDoInput(true); 
                    httpURLConnection.setDoOutput(true); 
                    OutputStream wr = httpURLConnection.getOutputStream();
                    // Native code hands out the request body in chunks until an empty one is returned
                    byte[] data = TTActivity.nativeGetTransferData();
                    while(data.length>0)
                    {
                    	// Each chunk is sent as it is, so a character split between two chunks
                    	// arrives whole.
                    	wr.write(data);
                    	data = TTActivity.nativeGetTransferData();
                    }
                    wr.flush();
                }
                else
                {
                	httpURLConnection.connect();
                }
                
                httpResponse = httpURLConnection.getResponseCode();

                if(httpURLConnection.getResponseCode()==HttpURLConnection.HTTP_OK)
                {
                	
                    if(httpURLConnection.getInputStream()!=null)
                    {
	    	            //Get the set-cookie field. Set into webkit.
	                    List<String> cookieList = httpURLConnection.getHeaderFields().get("Set-Cookie");
	                    // Every Set-Cookie value is stored against the request URL and synced, so
	                    // later requests, which read cookies from the same store, send them back.
	                    if (cookieList != null)
	                    {
							for (String cookieTemp : cookieList)
							{
								CookieManager.getInstance().setCookie(urlString,cookieTemp);
								
							}
	                        CookieSyncManager.getInstance().sync();
	                    }
            		
            		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            		int bufferSize = 8192;
            		byte[] buffer = new byte[bufferSize];

            		// we need to know how may bytes were read to write them to the byteBuffer
            		int len = 0;
            		// Reads 8 KiB at a time; len is the count actually read, so a final partial
            		// chunk of, say, 300 bytes writes only those 300 bytes.
            		while ((len = httpURLConnection.getInputStream().read(buffer,0,buffer.length)) != -1) 
            		{
            		    byteBuffer.write(buffer, 0, len);
            		}

            		byteBuffer.flush();
            		byteResult = byteBuffer.toByteArray(); 
                    }
                }
                else
                {
                    Log.d("TT","[NuHTTPTransferJob] httpURLConnection response code "+Integer.toString(httpURLConnection.getResponseCode()));
                	errorMessage = httpURLConnection.getResponseMessage();
            		bSuccess = false;
                }
		}
        catch (MalformedURLException ex)
        {
            bSuccess = false;
            errorMessage = "Malformed URL";
        } 
        catch (SocketTimeoutException ex)
        {
            // Both timeout types extend IOException, so these handlers must stay ahead of the
            // IOException one or they would not compile.
            bSuccess = false;
            errorMessage = ex.getMessage();
        }
        catch (ConnectTimeoutException ex)
        {
            bSuccess = false;
            errorMessage = ex.getMessage();
        } 
        catch (IOException ex)
        {
            bSuccess = false;
            errorMessage = ex.getMessage();
        }
        
        if(httpURLConnection!=null)
        {
        	try
        	{
        		// Read again after any exception so that a status received before a later failure,
        		// such as a read timeout, is still reported; if no response exists the exception
        		// is swallowed and the earlier value stays.
        		httpResponse = httpURLConnection.getResponseCode();
            }
        	catch(Exception e)
        	{
            	
            }
        }
        
        if(!bSuccess)
        	Log.d("TT","[NuHTTPTransferJob] " + GetHTTPVerb()+" failed, error: "+errorMessage);
        else
        	Log.d("TT","[NuHTTPTransferJob] " + GetHTTPVerb()+" succeeded");
        
        return bSuccess?1:0;
	}
    
	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the Application
	 * context rather than from an Activity; the method returns 1 in every case.
	 */
	private static int OpenInBrowser(String urlString)
	{
		  Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlString));
		  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  TTActivity.instance.getApplication().startActivity(i);
		  Log.d("TT","[NuHTTPTransferJob] Opening in browser "+urlString);
		  return 1;
	}
	
	private static boolean IsWIFIConnected ()
	{
		// Returns false when there is no activity instance, no connectivity service or no Wi-Fi
		// network info.
		if (TTActivity.instance != null) 
		{
			ConnectivityManager cm = (ConnectivityManager) TTActivity.instance.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) 
			{
				NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (network != null) 
				{
					return network.isConnected();
				}
			}	
		}
		return false;
	}
	
    private static boolean IsOnline()
    {
    	if (TTActivity.instance != null) 
    	{
      	ConnectivityManager cm = (ConnectivityManager) TTActivity.instance.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      	if (cm != null) 
      	{
      		// Checks whichever network is currently active, Wi-Fi or mobile, unlike
      		// IsWIFIConnected which looks at Wi-Fi only.
      		NetworkInfo info = cm.getActiveNetworkInfo();
      		if (info != null) 
      		{
      			return info.isConnected();
      		}	
      	}
    	}
    	return false;
    }
    
    private static void setupCache()
    {
        try {
            File httpCacheDir = new File(TTActivity.instance.getApplicationContext().getCacheDir(), "http");
            long httpCacheSize = 10 * 1024 * 1024; // 10 MiB

            // Make sure that the disk cache is less than the internal space available
            if (httpCacheSize < getInternalFreeSpace() * 1024 * 1024) {
                // Free space comes back in MiB and is scaled back to bytes for the comparison;
                // with 50 MiB free, 52428800 exceeds 10485760, so the 10 MiB cache is installed in
                // the http folder under the app cache directory.
                HttpResponseCache.install(httpCacheDir, httpCacheSize);
            } else {
                Log.d("LegoHTTPPostHandler", "Not enough internal memory to honor Time-To-Live (max age)");
            }
        } catch (IOException e) {
            Log.d("LegoHTTPGetHandler", "HTTP response cache setup failed:" + e);
        }

    }

    // Free internal storage in MiB
    private static long getInternalFreeSpace() {
        // Available blocks times block size gives free bytes on the data partition; the cast to
        // long happens before dividing, and long division truncates, so 2000000 blocks of 4096
        // bytes is 8192000000 bytes, giving 7812 MiB.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		double sdAvailSize = (double) statFs.getAvailableBlocks() * statFs.getBlockSize();
		return (long) sdAvailSize / (1024 * 1024);
    }
    
    /**
     * Holds "None" after a success, otherwise "Malformed URL", an exception message or the HTTP
     * reason phrase; it can be null if the exception carried no message.
     */
    static public String GetErrorString()
    {
    	return errorMessage;
    }
    
    static public byte [] GetReturnData()
    {
    	return byteResult;
    }
    
    /**
     * Status of the latest request, or 0 if no response code could be read.
     */
    static public int GetHTTPResponse()
    {
		return httpResponse;
    }

}
