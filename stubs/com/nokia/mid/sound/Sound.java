/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. The speaker is a device, so
 * this keeps the state the game reads (0 playing, 1 stopped) and prints one line on each change.
 */
package com.nokia.mid.sound;

public class Sound
{
	private int state = 1;
	private int gain;

	public Sound(byte[] data, int type)
	{
	}

	public void play(int loop)
	{
		setState(0);
	}

	public void stop()
	{
		setState(1);
	}

	public void resume()
	{
		setState(0);
	}

	public void setGain(int gain)
	{
		this.gain = gain;
	}

	public int getState()
	{
		return state;
	}

	private void setState(int newState)
	{
		if (state != newState)
		{
			state = newState;
			System.out.println(newState == 0 ? "sound: playing, gain " + gain : "sound: stopped");
		}
	}
}
