/*
 * Follows the lifecycle and surface callbacks to the engine and to the QCAR log. With the
 * expansion file present, each callback reaches the engine in order, and the QCAR side sees
 * resume, surface and pause steps, ending in deinit. On the download screen the same callbacks
 * reach neither the engine's lifecycle calls nor QCAR's resume and surface steps, though deinit
 * still runs on destroy.
 */
package com.tt.tech;

import static com.tt.tech.AndroidHost.engineCalls;
import static com.tt.tech.AndroidHost.launch;
import static com.tt.tech.AndroidHost.placeMainObb;
import static com.tt.tech.GameStartTest.logged;
import static com.tt.tech.GameStartTest.setCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest
{
	@Test
	public void lifecycleAndSurfaceReachTheEngineAndVuforia() throws Exception
	{
		placeMainObb();
		setCamera(true);
		ActivityController<TTActivity> controller = launch();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) content.getChildAt(0)).getFakeSurfaceHolder();

		// The fake holder does not fire its callbacks by itself, so each registered callback is
		// driven by hand through create, change and destroy.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
		{
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 640, 480);
			callback.surfaceDestroyed(holder);
		}
		controller.pause().stop().destroy();

		List<String> calls = engineCalls();
		// Calls before nativeOnStart are setup from onCreate and are cut off; from there the list
		// must match exactly.
		List<String> lifecycle = calls.subList(calls.indexOf("nativeOnStart()"), calls.size());
		// surfaceCreated and surfaceChanged both pass the surface, surfaceDestroyed passes null,
		// and stop follows pause.
		assertEquals(Arrays.asList("nativeOnStart()", "nativeOnResume()", "nativeSetSurface(" + holder.getSurface() + ")",
			"nativeSetSurface(" + holder.getSurface() + ")", "nativeSetSurface(null)", "nativeOnPause()", "nativeOnStop()"), lifecycle);
		List<String> vuforia = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QCAR"))
		{
			vuforia.add(item.msg);
		}
		// QCAR's onSurfaceChanged gets 640 by 480; destroying the surface logs nothing there, and
		// deinit follows onPause once the activity is destroyed.
		assertEquals(Arrays.asList("onResume()", "onSurfaceCreated()", "onSurfaceChanged(640, 480)", "onPause()", "deinit()"),
			vuforia.subList(vuforia.indexOf("onResume()"), vuforia.size()));
	}

	@Test
	public void downloadUiSkipsTheEngineAndVuforia() throws Exception
	{
		setCamera(true);
		ActivityController<TTActivity> controller = launch();
		// The download screen has no game SurfaceView, so the callbacks are called on the activity
		// directly, with the holder of a new view.
		SurfaceHolder holder = new SurfaceView(controller.get()).getHolder();
		controller.get().surfaceCreated(holder);
		controller.get().surfaceChanged(holder, 0, 640, 480);
		controller.get().surfaceDestroyed(holder);
		controller.pause().stop().destroy();

		for (String call : engineCalls())
		{
			assertFalse(call, call.matches("nativeOn(Create|Start|Resume|Pause|Stop)\\(\\)|nativeSetSurface.*"));
		}
		assertFalse(logged("QCAR", "onResume()"));
		assertFalse(logged("QCAR", "onSurfaceCreated()"));
		assertTrue(logged("QCAR", "deinit()"));
	}
}
