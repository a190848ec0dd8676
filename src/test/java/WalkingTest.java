import static org.junit.Assert.*;

import org.junit.Test;

public class WalkingTest extends GameHarness
{
	/** Puts the obstacle 30 px right of the hero and walks into it. */
	private static void walkInto(PlayerState obstacle)
	{
		PlayerState hero = hero();
		obstacle.x = hero.x + 30;
		obstacle.y = hero.y;
		canvas().keyPressed(RIGHT);
		waitFor("in view", () -> obstacle.visible);
		int stop = hero.x;
		waitTicks(10);
		canvas().keyReleased(RIGHT);
		assertTrue(hero.x < obstacle.x);
		assertTrue(hero.x > stop);
		obstacle.x = 1000;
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
		waitFor("lower down", () -> hero.y >= 100);
		canvas().keyReleased(DOWN);
		// Level 1: NPC 7 is a fish, in view but out of reach; NPC 8 is the hammer above the hero.
		npc(7).x = hero.x + 40;
		npc(7).y = hero.y + 20;
		PlayerState hammer = npc(8);
		hammer.x = hero.x;
		hammer.y = hero.y - 30;
		waitFor("in view", () -> npc(7).visible && hammer.visible);
		canvas().keyPressed(UP);
		waitFor("bump", () -> sceneFlag("touchesNpc") && sceneInt("bumpedNpcIndex") == 8);
		canvas().keyReleased(UP);
		assertEquals(hammer.y + 6, hero.y);
	}
}
