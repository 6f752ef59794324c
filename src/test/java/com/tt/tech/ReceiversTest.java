/*
 * Checks the two broadcast receivers that start TTActivity. Each broadcast is delivered by idling
 * the main looper, and then the next started activity is read; null means no activity was started.
 */
package com.tt.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	private Intent broadcast(Intent intent)
	{
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private void runningTask(String packageName)
	{
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Only the base activity's package is compared: a task from another package still lets the
		// restart go ahead.
		task.baseActivity = new ComponentName(packageName, "com.tt.tech.TTActivity");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	@Test
	public void restarterStartsTheGameOnlyWhenNoTaskOfThisPackageRunsIt()
	{
		Intent alarm = new Intent(app, TTRestarterService.class);

		Intent started = broadcast(alarm);
		assertEquals(TTActivity.class.getName(), started.getComponent().getClassName());
		// An activity started from a receiver needs FLAG_ACTIVITY_NEW_TASK, and that is the only
		// flag set here.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

		runningTask("com.other.game");
		assertEquals(TTActivity.class.getName(), broadcast(alarm).getComponent().getClassName());

		runningTask(app.getPackageName());
		assertNull(broadcast(alarm));
	}

	@Test
	public void bootStartsTheGameOnBootCompletedAlone()
	{
		Intent started = broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(TTActivity.class.getName(), started.getComponent().getClassName());

		// LOCKED_BOOT_COMPLETED, even when sent straight to the receiver, starts nothing; only
		// ACTION_BOOT_COMPLETED does.
		assertNull(broadcast(new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED).setClass(app, TTStartOnBootReceiver.class)));
	}
}
