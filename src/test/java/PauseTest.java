/*
 * Checks that a pause survives quitting to the menu, and that music stays stopped with sound
 * turned off; both tests resume play before ending.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

public class PauseTest extends GameHarness
{
	@Test
	public void quitWhilePausedResumesPaused()
	{
		newGame();
		press(RIGHT_SOFT);
		waitFor("paused", () -> paused());
		press(LEFT_SOFT);
		waitFor("main menu", () -> state() == 3);
		assertFalse(paused());
		press(RIGHT_SOFT);
		waitFor("paused again", () -> state() == 4 && paused());
		assertEquals(1, ((Sound) get(canvas(), "sound")).getState());
		press(RIGHT_SOFT);
		waitTicks(2);
	}

	@Test
	public void musicStaysOffWithSoundOff()
	{
		// settings() returns the game's own array, so writing settings[0] changes the sound
		// setting directly; the test sets it back to 0 at its end.
		int[] settings = settings();
		toMenu();
		settings[0] = 1;
		newGame();
		Sound sound = (Sound) get(canvas(), "sound");
		waitTicks(2);
		assertEquals(1, sound.getState());
		press(RIGHT_SOFT);
		waitFor("paused", () -> paused());
		press(RIGHT_SOFT);
		waitTicks(2);
		assertEquals(1, sound.getState());
		settings[0] = 0;
	}
}
