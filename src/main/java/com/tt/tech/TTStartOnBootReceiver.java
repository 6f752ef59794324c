/*
 * Starts TTActivity in a new task once the device reports boot completed; any other broadcast
 * delivered here is ignored.
 */
package com.tt.tech;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TTStartOnBootReceiver extends BroadcastReceiver {
    
	@Override
    public void onReceive(Context context, Intent intent) 
	{
        // Start the activity once boot has completed
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {
			Log.v("TT", "[TT] ********************************");
			Log.v("TT", "[TT] ********************************");
			Log.v("TT", "[TT] ** ACTION_BOOT_COMPLETED ");
			Log.v("TT", "[TT] ** About to start TTActivity ");
			Log.v("TT", "[TT] ********************************");
			Log.v("TT", "[TT] ********************************");
					
			Intent startActivityIntent = new Intent(context, TTActivity.class);
			// NEW_TASK is needed because this receiver's context is not an activity.
			startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(startActivityIntent);        	
        }
    }
	
	
}
