/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The vibrator is a
 * device, so this only prints one line when vibration starts and one when it stops.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
	private static boolean vibrating;

	public static void startVibra(int frequency, long duration)
	{
		if (!vibrating)
		{
			vibrating = true;
			System.out.println("vibra: on");
		}
	}

	public static void stopVibra()
	{
		if (vibrating)
		{
			vibrating = false;
			System.out.println("vibra: off");
		}
	}
}
