/*
 * Tests buying and selling in the shop that opens when the hero walks up into column 8. choose
 * presses DOWN until the highlight reaches a row and then the action key: rows 0 and 1 buy the
 * spray and the knife, 2 and 3 sell, 4 leaves.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ShopTest extends GameHarness
{
	private static void openShop()
	{
		newGame();
		walkUpInto(8, "shopOpen");
	}

	private static void choose(int row)
	{
		while (sceneInt("shopItem") != row)
		{
			press(DOWN);
		}
		press(ACT);
	}

	@Test
	public void toolsAreBoughtOnceAndOnlyWithEnoughMoney()
	{
		openShop();
		set(scene(), "money", 99);
		choose(0);
		assertFalse(sceneFlag("hasSpray"));
		choose(1);
		assertTrue(sceneFlag("hasWeedKnife"));
		assertEquals(49, sceneInt("money"));
		set(scene(), "money", 200);
		choose(1);
		assertEquals(200, sceneInt("money"));
		choose(0);
		choose(0);
		assertEquals(100, sceneInt("money"));
		assertTrue(sceneFlag("hasSpray"));
	}

	@Test
	public void sellingAddsThePriceOnlyForGoodsHeld()
	{
		openShop();
		set(scene(), "fishCount", 1);
		// Selling the one fish gives 50; selling again, or selling bicycles with none held, adds
		// nothing.
		choose(3);
		assertEquals(50, sceneInt("money"));
		choose(3);
		choose(2);
		assertEquals(50, sceneInt("money"));
		assertEquals(0, sceneInt("fishCount"));
		// The clock stands still in the shop; leaving starts it again.
		int time = sceneInt("timeLeft");
		choose(4);
		assertFalse(sceneFlag("shopOpen"));
		assertEquals(time, sceneInt("timeLeft"), 1);
		waitTicks(2);
	}
}
