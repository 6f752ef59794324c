/*
 * Drives the download screen that TTActivity shows when no expansion file is present. Each test
 * launches without placing the file, so the downloader's licence check fails and the screen
 * reports unlicensed. The tests feed state and progress callbacks straight into the activity and
 * read back its views. They count the DownloaderService log entries as licence checks.
 */
package com.tt.tech;

import static com.tt.tech.AndroidHost.engineCalls;
import static com.tt.tech.AndroidHost.launch;
import static com.tt.tech.AndroidHost.placeMainObb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.tt.Green.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest
{
	private TTActivity activity;

	@Before
	public void startWithoutTheExpansionFile() throws Exception
	{
		// No placeMainObb here, so the activity starts on the download screen rather than the
		// game.
		activity = launch().get();
	}

	private String text(int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<ShadowLog.LogItem> licenceChecks()
	{
		return ShadowLog.getLogsForTag("DownloaderService");
	}

	@Test
	public void theDownloadEndsUnlicensedResumeChecksAgainAndPausePauses()
	{
		assertEquals(activity.getString(R.string.state_failed_unlicensed), text(R.id.statusText));
		assertEquals(View.GONE, activity.findViewById(R.id.downloaderDashboard).getVisibility());
		assertEquals("Resume", text(R.id.pauseButton));
		// There is one DownloaderService entry per licence check; the launch made the first, so
		// pressing Resume must raise the count to two.
		assertEquals(1, licenceChecks().size());

		activity.findViewById(R.id.pauseButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, licenceChecks().size());
		assertEquals(activity.getString(R.string.state_failed_unlicensed), text(R.id.statusText));
		assertEquals("Resume", text(R.id.pauseButton));

		// Forcing the downloading state flips the button to Pause, so the next click pauses
		// instead of checking the licence again.
		activity.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
		assertEquals("Pause", text(R.id.pauseButton));
		activity.findViewById(R.id.pauseButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.state_paused_by_request), text(R.id.statusText));
		assertEquals("Resume", text(R.id.pauseButton));
	}

	@Test
	public void resumeOverCellularSetsTheFlagBeforeContinuingAndWifiOpensSettings()
	{
		activity.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		View cellMessage = activity.findViewById(R.id.approveCellular);
		assertEquals(View.VISIBLE, cellMessage.getVisibility());

		activity.findViewById(R.id.resumeOverCellular).performClick();
		assertEquals(View.GONE, cellMessage.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> checks = licenceChecks();
		assertEquals(2, checks.size());
		// The second check carries flags 1, the cellular permission set before the download was
		// told to continue.
		assertTrue(checks.get(1).msg, checks.get(1).msg.contains("flags 1"));

		activity.findViewById(R.id.wifiSettingsButton).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void progressFillsTheBarAndItsTexts()
	{
		DownloadProgressInfo progress = new DownloadProgressInfo();
		// 1 GiB total with 256 MiB done gives a bar max of 4194304 and progress of 1048576, both
		// bytes divided by 256; 25% and 256.00MB / 1024.00MB follow from the same ratio.
		progress.mOverallTotal = 1073741824L;
		progress.mOverallProgress = 268435456L;
		// 3723000 ms is 3723 s, that is one hour, two minutes and three seconds, shown as 1:02:03;
		// the speed 12.5 shows with two decimals as 12.50 KB/s.
		progress.mTimeRemaining = 3723000L;
		progress.mCurrentSpeed = 12.5f;
		activity.onDownloadProgress(progress);

		ProgressBar bar = activity.findViewById(R.id.progressBar);
		assertEquals(4194304, bar.getMax());
		assertEquals(1048576, bar.getProgress());
		assertEquals("25%", text(R.id.progressAsPercentage));
		assertEquals("256.00MB / 1024.00MB", text(R.id.progressAsFraction));
		assertEquals("12.50 KB/s", text(R.id.progressAverageSpeed));
		assertEquals("Time remaining: 1:02:03", text(R.id.progressTimeRemaining));
	}

	@Test
	public void completionRecreatesTheActivityIntoTheGame() throws Exception
	{
		// The file is placed before completion is reported, so the recreated activity finds it and
		// takes the game path, which logs nativeOnCreate.
		placeMainObb();
		activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(engineCalls().contains("nativeOnCreate()"));
	}
}
