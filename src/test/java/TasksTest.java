import static org.junit.Assert.*;

import org.junit.Test;

/** Task thresholds and the tools each task needs. */
public class TasksTest extends GameHarness
{
	private static void away(int index)
	{
		npc(index).x = 1000;
		npc(index).y = 1000;
	}

	private static void finished(int index)
	{
		assertTrue(npc(index).paused);
		assertEquals(GameScreen.itemBarWidths[npc(index).score], npc(index).level);
	}

	@Test
	public void hammerIsNeededForLamps()
	{
		newGame();
		// Level 0: NPC 5 is a lamp, NPC 8 the hammer.
		assertEquals(1, npc(5).score);
		bumpFromAbove(5);
		work(5);
		assertEquals(0, npc(5).level);
		away(5);
		bumpFromAbove(8);
		work(8);
		assertTrue(sceneFlag("hasHammer"));
		assertEquals(0, sceneInt("completedTasks"));
		bumpFromAbove(5);
		work(5);
		finished(5);
		assertEquals(1, sceneInt("completedTasks"));
		assertEquals(2, sceneInt("brokenLampCount"));
	}

	@Test
	public void knifeIsNeededForFlowersAndThePoleForFish()
	{
		newGameAt(1);
		// Level 1: NPC 6 is a flower bed, 7 the fish, 9 the pole.
		bumpFromAbove(6);
		work(6);
		assertEquals(0, npc(6).level);
		set(scene(), "hasWeedKnife", true);
		work(6);
		finished(6);
		away(6);
		reachFromBelow(7);
		work(7);
		assertEquals(0, npc(7).level);
		away(7);
		bumpFromAbove(9);
		work(9);
		assertTrue(sceneFlag("hasPole"));
		reachFromBelow(7);
		work(7);
		finished(7);
		assertEquals(1, sceneInt("fishCount"));
		assertEquals(2, sceneInt("completedTasks"));
	}

	@Test
	public void sprayCandyAndBicycles()
	{
		newGameAt(2);
		// Level 2: NPC 3 is a bicycle, 4 a cat, 7 the child, 8 a type 7 wall.
		bumpFromAbove(4);
		work(4);
		assertEquals(0, npc(4).level);
		set(scene(), "hasSpray", true);
		work(4);
		finished(4);
		away(4);
		reachFromBelow(8);
		work(8);
		assertEquals(0, npc(8).level);
		away(8);
		bumpFromAbove(7);
		work(7);
		finished(7);
		assertTrue(sceneFlag("hasCandy"));
		away(7);
		reachFromBelow(8);
		work(8);
		finished(8);
		away(8);
		bumpFromAbove(3);
		work(3);
		finished(3);
		assertEquals(1, sceneInt("bicycleCount"));
		assertEquals(4, sceneInt("completedTasks"));
	}
}
