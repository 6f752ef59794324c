/*
 * Checks which path TTActivity takes at launch, depending on the expansion file and the camera
 * feature. With a main file of the size obb_info.xml names, the engine receives its setup calls
 * and nativeOnCreate, and a SurfaceView becomes the content. Without the camera feature the game
 * still starts, but the QCAR side logs that the device is not supported. A wrong-sized file in the
 * standard obb folder leaves the download screen up, while one in the development folder counts at
 * any size.
 */
package com.tt.tech;

import static com.tt.tech.AndroidHost.engineCalls;
import static com.tt.tech.AndroidHost.launch;
import static com.tt.tech.AndroidHost.placeMainObb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.tt.Green.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest
{
	static void setCamera(boolean present)
	{
		// The shadow package manager answers hasSystemFeature from this flag, which decides
		// whether the QCAR setup runs.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, present);
	}

	/**
	 * Whether a message with this text was logged under the tag.
	 */
	static boolean logged(String tag, String message)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			if (item.msg.contains(message))
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void expansionFilePresentStartsTheGameWithVuforia() throws Exception
	{
		placeMainObb();
		setCamera(true);
		TTActivity activity = launch().get();

		String external = activity.getExternalFilesDir(null).getAbsolutePath();
		// containsAll ignores order and any other calls; the expected paths are the activity's own
		// files and external files folders.
		assertTrue(engineCalls().containsAll(Arrays.asList(
			"nativeSetObbInfo(3, 1048576, 0, 0, 1.0.0, 0)",
			"nativeSetPaths(" + activity.getFilesDir().getAbsolutePath() + ", " + external + ")",
			"nativeSetLanguage(en-US)",
			"nativeOnCreate()")));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof SurfaceView);
		assertTrue(logged("TT", "[QCAR] initVuforia - Initialised"));
		assertTrue(logged("QCAR", "onResume()"));
	}

	@Test
	public void withoutACameraVuforiaIsNotInitialised() throws Exception
	{
		placeMainObb();
		setCamera(false);
		launch();

		assertTrue(engineCalls().contains("nativeOnCreate()"));
		assertTrue(logged("TT", "[QCAR] initVuforia - Device not supported"));
		assertFalse(logged("QCAR", "onResume()"));
	}

	@Test
	public void aFileOfTheWrongSizeInTheObbFolderDoesNotCount() throws Exception
	{
		// Version 3 gives the expected file name, but 1000 bytes is not the listed size, so the
		// file is ignored.
		placeMainObb(3, 1000);
		TTActivity activity = launch().get();

		assertFalse(engineCalls().contains("nativeOnCreate()"));
		assertNotNull(activity.findViewById(R.id.statusText));
	}

	@Test
	public void aFileInTheDevelopmentFolderCountsWhateverItsSize() throws Exception
	{
		// beside the Android folder of the app's external files
		String root = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath().replaceFirst("Android/.*", "");
		File dev = new File(root, "ExampleStudio/com.tt.Green/obb/main.3.com.tt.Green.obb");
		dev.getParentFile().mkdirs();
		// createNewFile makes an empty file of zero bytes, so only its folder and name can make it
		// count.
		assertTrue(dev.createNewFile());
		launch();

		assertTrue(engineCalls().contains("nativeOnCreate()"));
		// nativeCacheJNIVars must be the very first engine call, ahead of every setup call.
		assertEquals(0, engineCalls().indexOf("nativeCacheJNIVars()"));
	}
}
