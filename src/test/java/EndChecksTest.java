/*
 * Checks two ways a day ends or goes on: a villager placed on the hero ends it with a second
 * villager in view, and tasks one short of the level target keep level 0 in play.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EndChecksTest extends GameHarness
{
	@Test
	public void catchEndsTheDayWhileAnotherVillagerIsInView()
	{
		newGame();
		PlayerState hero = hero();
		PlayerState other = villager(1);
		other.x = hero.x + 70;
		other.y = hero.y + 90;
		waitFor("second villager in view", () -> other.visible);
		int time = sceneInt("timeLeft");
		PlayerState catcher = villager(0);
		catcher.x = hero.x;
		catcher.y = hero.y;
		// timeLeft drops once per play tick, so staying above time - 5 means the catch ended the
		// day fewer than five ticks after the reading.
		waitFor("day over", () -> stage() == 45);
		assertTrue(sceneInt("timeLeft") > time - 5);
		waitFor("main menu", () -> state() == 3);
	}

	@Test
	public void finishedTasksBelowTheTargetKeepTheDayGoing()
	{
		newGame();
		set(scene(), "completedTasks", GameScreen.levelTargets[0] - 1);
		waitTicks(3);
		assertEquals(43, stage());
		assertEquals(0, sceneInt("level"));
	}
}
