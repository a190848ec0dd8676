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
		walkUpToTheTopWall();
	}

	@Test
	public void npcsStopTheHeroWhereTheyStandWithAFishInView()
	{
		newGameAt(1);
		PlayerState hero = hero();
		canvas().keyPressed(DOWN);
		waitFor("lower down", () -> hero.timer >= 100);
		canvas().keyReleased(DOWN);
		// Level 1: NPC 7 is a fish, in view but out of reach; NPC 8 is the hammer above the hero.
		npc(7).coins = hero.coins + 40;
		npc(7).timer = hero.timer + 20;
		PlayerState hammer = npc(8);
		hammer.coins = hero.coins;
		hammer.timer = hero.timer - 30;
		waitFor("in view", () -> npc(7).soundOn && hammer.soundOn);
		canvas().keyPressed(UP);
		waitFor("bump", () -> sceneFlag("touchesNpc") && sceneInt("specialNpcIndex1") == 8);
		canvas().keyReleased(UP);
		assertEquals(hammer.timer + 6, hero.timer);
	}
}
