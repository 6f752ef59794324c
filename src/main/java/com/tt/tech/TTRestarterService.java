/*
 * Broadcast receiver that relaunches TTActivity in a new task when no running task has that
 * activity from this package as its base; when one is found, nothing happens.
 */
package com.tt.tech;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class TTRestarterService extends BroadcastReceiver {

	public void onReceive(Context context, Intent serviceIntent) 
	{
        
		// Try to see if the game activity is still running.
		boolean isTTActivityRunning = false;
        String packageNameToRestart = context.getPackageName();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks at most 100 tasks; on newer Android versions this call returns only the caller's
        // own tasks.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(100);
        
		for (int taskCount = 0; taskCount < taskInfo.size(); taskCount++) 
		{
			String className = taskInfo.get(taskCount).baseActivity.getClassName();
			String packageName = taskInfo.get(taskCount).baseActivity.getPackageName();
			// Both names must match, so an activity with the same class name from another package
			// does not count.
			if( className.equals("com.tt.tech.TTActivity") && packageName.equals(packageNameToRestart) )
			{
				isTTActivityRunning = true;
			}
		}
		
		if( !isTTActivityRunning )
		{
			Log.v("TT", "[TT] ********************************");
			Log.v("TT", "[TT] ********************************");
			Log.v("TT", "[TT] ** TTRestarterService.onReceive ");
			Log.v("TT", "[TT] ** About to start TTActivity ");
			Log.v("TT", "[TT] ********************************");
			Log.v("TT", "[TT] ********************************");
		
			Intent startActivityIntent = new Intent(context, TTActivity.class);
			// A receiver's context is not an activity, so starting one from it needs a new task.
			startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(startActivityIntent);
		}
    }
}
