package unnamed;

import altanix.AltaNix;

/**
 * The game's "sound": the phone's vibration, through the running MIDlet's Display.
 */
public final class Vibrator
{
	public final void vibrate(int duration)
	{
		AltaNix.display.vibrate(duration);
	}

	public final void stop(int duration)
	{
		// A duration of 0 ends any vibration that is running.
		AltaNix.display.vibrate(0);
	}
}
