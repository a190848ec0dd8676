import static org.junit.Assert.*;

import org.junit.Test;

public class WalkingTest extends GameHarness
{
	/** Puts the obstacle 30 px right of the hero and walks into it. */
	private static void walkInto(PlayerState obstacle)
	{
		PlayerState hero = hero();
		obstacle.coins = hero.coins + 30;
		obstacle.timer = hero.timer;
		canvas().keyPressed(RIGHT);
		waitFor("in view", () -> obstacle.soundOn);
		int stop = hero.coins;
		waitTicks(10);
		canvas().keyReleased(RIGHT);
		assertTrue(hero.coins < obstacle.coins);
		assertTrue(hero.coins > stop);
		obstacle.coins = 1000;
	}

	@Test
	public void obstaclesStopTheHeroAndABumpIsForgottenInTheNextGame()
	{
		newGame();
		walkInto(((PlayerState[]) get(scene(), "activeProps"))[0]);
		walkInto(((PlayerState[]) get(scene(), "playground"))[0]);
		newGame();
		PlayerState hero = hero();
		canvas().keyPressed(UP);
		waitFor("top wall", () -> hero.timer == 16);
		waitTicks(5);
		canvas().keyReleased(UP);
		assertEquals(16, hero.timer);
	}
}
