/*
 * Checks TTActivity's alert bridge under Robolectric. PopAlert shows one dialog at a time, and a
 * second call made on another thread blocks until the first dialog is answered.
 * IsDialogButtonPressed turns true only once the last shown dialog is dismissed with OK or Back.
 * Each test places the main expansion file and launches through AndroidHost, so the game path runs
 * and not the download screen.
 */
package com.tt.tech;

import static com.tt.tech.AndroidHost.launch;
import static com.tt.tech.AndroidHost.placeMainObb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertTest
{
	private static void pressOk()
	{
		// Clicks the positive button of the newest dialog, then drains the main looper so the
		// click's queued work, such as showing an alert that was waiting, runs before the next
		// assertion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pops the alert from another thread, as the engine does, and waits up to the given time for
	 * PopAlert to return.
	 */
	private static Thread popFromEngine(final String message, long wait) throws InterruptedException
	{
		Thread engine = new Thread(new Runnable()
		{
			public void run()
			{
				TTActivity.PopAlert(message);
			}
		});
		engine.start();
		// join with a timeout returns whether or not the thread finished, so callers use isAlive
		// to learn whether PopAlert blocked; 200 ms is enough to see it still waiting.
		engine.join(wait);
		return engine;
	}

	@Test
	public void oneAlertAtATimeAndOkReleasesTheNext() throws Exception
	{
		placeMainObb();
		launch();

		TTActivity.PopAlert("Low battery");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Low battery", shadowOf(dialog).getMessage().toString());
		assertFalse(TTActivity.IsDialogButtonPressed());

		// the engine's second alert waits on its own thread until OK
		Thread second = popFromEngine("Saved", 200);
		assertTrue(second.isAlive());

		pressOk();
		// Waits up to 5 s for the released engine thread, then idles the looper so that its dialog
		// is shown.
		second.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(TTActivity.IsDialogButtonPressed());

		pressOk();
		assertTrue(TTActivity.IsDialogButtonPressed());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void anAlertIsPendingAsSoonAsPopAlertReturnsAndBackAnswersIt() throws Exception
	{
		placeMainObb();
		launch();

		// PopAlert returns at once here, yet the alert already counts as pending before the looper
		// has shown it.
		popFromEngine("Quit?", 5000);
		assertFalse(TTActivity.IsDialogButtonPressed());

		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TTActivity.IsDialogButtonPressed());

		assertFalse(popFromEngine("Bye", 5000).isAlive());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bye", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		pressOk();
	}
}
