/*
 * Checks how TTActivity passes touches and accelerometer readings to the engine, comparing the
 * native calls logged under TT. Each touch pointer is mapped to a slot: a new finger takes the
 * lowest free slot and keeps it while down. Up or cancel frees the slot, and only 16 slots exist.
 * An accelerometer is registered with the shadow sensor manager before launch.
 */
package com.tt.tech;

import static com.tt.tech.AndroidHost.engineCalls;
import static com.tt.tech.AndroidHost.launch;
import static com.tt.tech.AndroidHost.placeMainObb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class InputTest
{
	private TTActivity activity;

	@Before
	public void startGame() throws Exception
	{
		placeMainObb();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Added before launch so that the sensor exists when the activity starts and registers its
		// listener.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		activity = launch().get();
	}

	/**
	 * A touch event for the fingers with these pointer ids, at x = 10 * id and y = 20 * id; the
	 * finger at actionIndex is the one that changed.
	 */
	private void touch(int action, int actionIndex, int... ids)
	{
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; ++i)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			// Coordinates come from the id, so each logged call shows which finger it belongs to;
			// for example, id 2 is at 20.0, 40.0.
			coords[i].x = 10 * ids[i];
			coords[i].y = 20 * ids[i];
		}
		// The changed pointer's index goes into the action's pointer-index bits, as Android packs
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		int masked = action | (actionIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, masked, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	private List<String> touchCalls()
	{
		List<String> calls = new ArrayList<String>();
		for (String call : engineCalls())
		{
			if (call.startsWith("nativeOnTouch"))
			{
				calls.add(call);
			}
		}
		return calls;
	}

	@Test
	public void fingersKeepTheirSlotsAndUpFreesOne()
	{
		touch(MotionEvent.ACTION_DOWN, 0, 1);
		touch(MotionEvent.ACTION_POINTER_DOWN, 1, 1, 2);
		touch(MotionEvent.ACTION_MOVE, 0, 1, 2);
		touch(MotionEvent.ACTION_POINTER_UP, 0, 1, 2);
		touch(MotionEvent.ACTION_POINTER_DOWN, 1, 2, 3);
		touch(MotionEvent.ACTION_CANCEL, 0, 2, 3);

		// Ids 1 and 2 take slots 0 and 1, and MOVE reports every finger. Lifting id 1 frees slot
		// 0, which id 3 then takes. CANCEL ends each remaining finger in pointer order: id 2 in
		// slot 1, then id 3 in slot 0.
		assertEquals(Arrays.asList(
			"nativeOnTouchDown(0, 1, 10.0, 20.0)",
			"nativeOnTouchDown(1, 2, 20.0, 40.0)",
			"nativeOnTouchMove(0, 1, 10.0, 20.0)",
			"nativeOnTouchMove(1, 2, 20.0, 40.0)",
			"nativeOnTouchUp(0, 1)",
			"nativeOnTouchDown(0, 3, 30.0, 60.0)",
			"nativeOnTouchUp(1, 2)",
			"nativeOnTouchUp(0, 3)"), touchCalls());
	}

	@Test
	public void aSeventeenthFingerIsDropped()
	{
		int[] ids = new int[17];
		for (int finger = 0; finger < 17; ++finger)
		{
			ids[finger] = finger;
			// Each event lists every finger down so far, with the changed one last; the ids run
			// from 0 to 16.
			touch(finger == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN, finger, Arrays.copyOf(ids, finger + 1));
		}
		// Lifting the seventeenth finger logs nothing, because it never got a slot.
		touch(MotionEvent.ACTION_POINTER_UP, 16, ids);

		List<String> calls = touchCalls();
		assertEquals(16, calls.size());
		// Slot 15 is the last one, holding id 15 at 150.0, 300.0.
		assertEquals("nativeOnTouchDown(15, 15, 150.0, 300.0)", calls.get(15));
	}

	@Test
	public void accelerometerReachesTheEngineWithTheDisplayRotation()
	{
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1.5f, -2f, 9.81f}).build());

		// The readings arrive unchanged, formatted to two decimals, and ROTATION_90 is passed as
		// its constant value 1.
		assertTrue(engineCalls().contains("nativeOnSensorUpdate(1, 1.50, -2.00, 9.81)"));
	}
}
