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
		other.coins = hero.coins + 70;
		other.timer = hero.timer + 90;
		waitFor("second villager in view", () -> other.soundOn);
		int time = sceneInt("newTime");
		PlayerState catcher = villager(0);
		catcher.coins = hero.coins;
		catcher.timer = hero.timer;
		waitFor("day over", () -> stage() == 45);
		assertTrue(sceneInt("newTime") > time - 5);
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
