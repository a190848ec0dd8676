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
}
