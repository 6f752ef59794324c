package com.tt.tech;

import android.util.Log;
import android.view.InputDevice;

/**
 * Finds the game controllers connected when the activity starts.
 */
public class NuGamePadHandler
{
	/**
	 * Logs each connected input device whose sources include a joystick or a gamepad.
	 */
	public void initJoyStickSupport()
	{
		for (int deviceId : InputDevice.getDeviceIds())
		{
			InputDevice device = InputDevice.getDevice(deviceId);
			if (device == null)
			{
				continue;
			}

			int sources = device.getSources();
			if ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
				|| (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
			{
				Log.v("TT", "[TT] initJoyStickSupport - game controller " + deviceId + ": " + device.getName());
			}
		}
	}
}
