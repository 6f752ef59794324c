package com.tt.tech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.w3c.dom.Element;

/**
 * Android's part, played by Robolectric: starts the app from the manifest's launcher intent, and
 * creates and binds the download service that the app starts and binds. Its test method is the
 * README's start command (mvn test -Dtest=AndroidHost, with -Dtt.obb=present to place the main
 * expansion file first); the tests launch the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidHost
{
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		if ("present".equals(System.getProperty("tt.obb")))
		{
			placeMainObb();
		}
		launch();
	}

	/**
	 * Places the main expansion file that obb_info.xml names (version a, size b) in the standard obb
	 * folder.
	 */
	static void placeMainObb() throws Exception
	{
		Element info = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(RuntimeEnvironment.getApplication().getAssets().open("obb_info.xml")).getDocumentElement();
		placeMainObb(Integer.parseInt(((Element) info.getElementsByTagName("a").item(0)).getAttribute("value")),
			Long.parseLong(((Element) info.getElementsByTagName("b").item(0)).getAttribute("value")));
	}

	static void placeMainObb(int version, long size) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
		folder.mkdirs();
		File obb = new File(folder, Helpers.getExpansionAPKFileName(app, true, version));
		try (RandomAccessFile file = new RandomAccessFile(obb, "rw"))
		{
			file.setLength(size);
		}
	}

	@SuppressWarnings("unchecked")
	static ActivityController<TTActivity> launch() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<TTDownloaderService> downloader = Robolectric.buildService(TTDownloaderService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TTDownloaderService.class), downloader.get().onBind(null));

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		ActivityController<TTActivity> controller = (ActivityController<TTActivity>) Robolectric.buildActivity(activity, launcher).create();

		// The services that onCreate started; Robolectric lists the binds of onStart there too
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
		{
			downloader.withIntent(started).startCommand(0, 1);
		}
		controller.start().postCreate(null).resume().visible();
		shadowOf(app).clearStartedServices();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * The engine stand-in's calls, in order.
	 */
	static List<String> engineCalls()
	{
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TT"))
		{
			if (item.msg.startsWith("native"))
			{
				calls.add(item.msg);
			}
		}
		return calls;
	}
}
