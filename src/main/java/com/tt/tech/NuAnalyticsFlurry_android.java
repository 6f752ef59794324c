package com.tt.tech;

import android.util.Log;

import com.flurry.android.FlurryAgent;

public class NuAnalyticsFlurry_android 
{
    /**
     * Starts a flurry session
     * 
     * @param key The Flurry project key
     */
    public static void StartSession(String key)
    {
        Log.d("TT", "[FLURRY] Starting session: " + key);
        // Uses TTActivity.instance as the Flurry context, so the activity must have set it first;
        // EndSession must pass that same instance.
        FlurryAgent.onStartSession(TTActivity.instance, key);
    }
    
    /**
     * Ends a flurry session
     */
    public static void EndSession()
    {
        Log.d("TT", "[FLURRY] Ending session");
        FlurryAgent.onEndSession(TTActivity.instance);
    }
    
    /**
     * Logs an event with Flurry
     * 
     * @param eventName the name of the event
     */
    public static void Event(String eventName)
    {
        Log.d("TT", "[FLURRY] Event: " + eventName);  
        FlurryAgent.logEvent(eventName);
    }
}
