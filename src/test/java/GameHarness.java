import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts GameApp in MicroEmulator's headless phone once per test JVM and reaches its parts the
 * way the tests need them: keys go to FishCanvas as the emulator sends them, state is read from
 * the fields the game keeps.
 */
public class GameHarness
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static final int ACT = '5', INFO = '0';

	private static GameApp app;
	private static FishCanvas canvas;

	static synchronized FishCanvas canvas()
	{
		if (app == null)
		{
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameApp"});
			attach();
		}
		else if (MIDletBridge.getCurrentMIDlet() != app)
		{
			// The last test exited the game: the emulator starts it again, keeping its record stores.
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
			attach();
		}
		return canvas;
	}

	private static void attach()
	{
		waitFor("GameApp running", () -> MIDletBridge.getCurrentMIDlet() instanceof GameApp);
		app = (GameApp) MIDletBridge.getCurrentMIDlet();
		waitFor("canvas shown", () -> Display.getDisplay(app).getCurrent() instanceof FishCanvas);
		canvas = (FishCanvas) Display.getDisplay(app).getCurrent();
	}

	static GameApp app()
	{
		canvas();
		return app;
	}

	static Displayable current()
	{
		return Display.getDisplay(app()).getCurrent();
	}

	static GameScreen scene()
	{
		return (GameScreen) get(canvas(), "scene");
	}

	static int state()
	{
		return (Integer) get(canvas(), "previousState");
	}

	static boolean paused()
	{
		return (Boolean) get(canvas(), "paused");
	}

	static int stage()
	{
		return (Integer) get(scene(), "stage");
	}

	static int sceneInt(String name)
	{
		return (Integer) get(scene(), name);
	}

	static boolean sceneFlag(String name)
	{
		return (Boolean) get(scene(), name);
	}

	static Object get(Object owner, String name)
	{
		try
		{
			return field(owner, name).get(owner);
		}
		catch (IllegalAccessException e)
		{
			throw new AssertionError(e);
		}
	}

	static void set(Object owner, String name, Object value)
	{
		try
		{
			field(owner, name).set(owner, value);
		}
		catch (IllegalAccessException e)
		{
			throw new AssertionError(e);
		}
	}

	private static Field field(Object owner, String name)
	{
		Class type = owner instanceof Class ? (Class) owner : owner.getClass();
		try
		{
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		}
		catch (NoSuchFieldException e)
		{
			throw new AssertionError(e);
		}
	}

	interface Condition
	{
		boolean holds();
	}

	/** Frames last about 100 ms; the bound is generous so that a slow machine does not fail. */
	static void waitFor(String what, Condition condition)
	{
		long end = System.currentTimeMillis() + 60000;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(10);
		}
	}

	static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}

	static void press(int key)
	{
		canvas().keyPressed(key);
		canvas().keyReleased(key);
	}

	static void toMenu()
	{
		waitFor("main menu", () -> state() == 3 || state() == 4);
		if (state() == 4)
		{
			press(LEFT_SOFT);
			waitFor("main menu", () -> state() == 3);
		}
	}

	/** Moves the menu highlight to item and opens it with the left soft key. */
	static void openMenuItem(int item)
	{
		toMenu();
		while ((Integer) get(canvas(), "menuIndex") != item)
		{
			press(DOWN);
		}
		press(LEFT_SOFT);
	}

	static void newGame()
	{
		openMenuItem(0);
		waitFor("play", () -> state() == 4 && stage() == 43);
	}

	/** A new game, moved on to level by the game's own next-day step. */
	static void newGameAt(int level)
	{
		newGame();
		if (level > 0)
		{
			set(scene(), "level", level - 1);
			set(scene(), "completedTasks", GameScreen.levelTargets[level - 1]);
			waitFor("level " + level, () -> sceneInt("level") == level && stage() == 43);
		}
	}

	static int[] settings()
	{
		return (int[]) get(FishCanvas.class, "gameSettings");
	}

	/** Walks right along the row below the top one to column, then up into its door or pool. */
	static void walkUpInto(int column, String flag)
	{
		canvas().keyPressed(RIGHT);
		waitFor("column " + column, () -> hero().column == column);
		canvas().keyReleased(RIGHT);
		canvas().keyPressed(UP);
		waitFor(flag, () -> sceneFlag(flag));
		canvas().keyReleased(UP);
	}

	/** The top map row blocks: the hero stops with his top in row 1. */
	static void walkUpToTheTopWall()
	{
		PlayerState hero = hero();
		canvas().keyPressed(UP);
		waitFor("top wall", () -> hero.y == 16);
		waitTicks(5);
		canvas().keyReleased(UP);
		org.junit.Assert.assertEquals(16, hero.y);
	}

	static PlayerState hero()
	{
		return (PlayerState) get(scene(), "playHero");
	}

	static PlayerState npc(int index)
	{
		return ((PlayerState[]) get(scene(), "npcs"))[index];
	}

	static PlayerState villager(int index)
	{
		return ((PlayerState[]) get(scene(), "people"))[index];
	}

	/** Waits for count play ticks, read off the day clock. */
	static void waitTicks(int count)
	{
		int end = sceneInt("timeLeft") - count;
		waitFor(count + " ticks", () -> sceneInt("timeLeft") <= end);
	}

	/** Puts NPC index just below the hero and walks down into it until it stops him. */
	static void bumpFromAbove(int index)
	{
		PlayerState npc = npc(index);
		npc.x = hero().x;
		npc.y = hero().y + 28;
		canvas().keyPressed(DOWN);
		waitFor("bump", () -> sceneFlag("touchesNpc") && sceneInt("bumpedNpcIndex") == index);
		canvas().keyReleased(DOWN);
	}

	/** Puts NPC index (type 6, 7 or 9) just above the hero and walks up to reach it. */
	static void reachFromBelow(int index)
	{
		PlayerState npc = npc(index);
		npc.x = hero().x;
		npc.y = hero().y - 20;
		canvas().keyPressed(UP);
		waitFor("in reach", () -> sceneFlag("isNearSpecialNpc") && sceneInt("specialNpcIndex") == index);
		canvas().keyReleased(UP);
	}

	/** Holds the action key until the NPC's work stops changing for ten ticks. */
	static void work(int index)
	{
		canvas().keyPressed(ACT);
		int before;
		do
		{
			before = npc(index).level;
			waitTicks(10);
		}
		while (npc(index).level != before && !npc(index).paused);
		canvas().keyReleased(ACT);
	}
}
