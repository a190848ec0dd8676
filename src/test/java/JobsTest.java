import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.nokia.mid.sound.Sound;

/** One test for each job in JOBS.md, in its order; the exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest extends GameHarness
{
	@Test
	public void job01Start() throws Exception
	{
		assertSame(canvas(), current());
		// Records a state only when it differs from the last one recorded, so the list shows the
		// order of changes; a return to an earlier state would show up as an extra entry.
		List<Integer> states = new ArrayList<Integer>();
		waitFor("main menu", () -> {
			int state = state();
			if (states.isEmpty() || states.get(states.size() - 1) != state)
			{
				states.add(state);
			}
			return state == 3;
		});
		assertEquals("[0, 1, 2, 3]", states.toString());
		// Paused and resumed by the phone, the game keeps one loop thread.
		MIDletAccess access = MIDletBridge.getMIDletAccess(app());
		access.pauseApp();
		access.startApp();
		// The sleep gives any second loop that startApp might have launched time to enter
		// FishCanvas.run.
		sleep(500);
		// Counts threads that have a FishCanvas.run frame anywhere on their stack.
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
			.anyMatch(frame -> frame.getClassName().equals("FishCanvas") && frame.getMethodName().equals("run"))).count());
	}

	@Test
	public void job02MainMenu()
	{
		toMenu();
		// UP from item 0 wraps to the last item, 4, and DOWN wraps back to 0; the next DOWN
		// selects item 1, the settings.
		press(UP);
		assertEquals(4, get(canvas(), "menuIndex"));
		press(DOWN);
		assertEquals(0, get(canvas(), "menuIndex"));
		press(DOWN);
		press(LEFT_SOFT);
		waitFor("settings", () -> state() == 5);
		press(LEFT_SOFT);
		waitFor("main menu", () -> state() == 3);
	}

	@Test
	public void job03NewGame()
	{
		toMenu();
		openMenuItem(0);
		// Stages run 41, 42, 43; each waitFor sees a stage only if it lasts past a 10 ms poll.
		waitFor("loading bar", () -> stage() == 41);
		waitFor("day title", () -> stage() == 42);
		assertEquals(0, sceneInt("level"));
		waitFor("play", () -> stage() == 43);
		// The Sound stub reports 0 while playing.
		waitFor("music", () -> ((Sound) get(canvas(), "sound")).getState() == 0);
	}

	@Test
	public void job04Walking()
	{
		newGame();
		PlayerState hero = hero();
		int startX = hero.x;
		canvas().keyPressed(RIGHT);
		waitFor("view scrolls", () -> sceneInt("cameraX") > 16);
		canvas().keyReleased(RIGHT);
		// One tick lets the last step finish before the hero's position is checked.
		waitTicks(1);
		// The hero moves in 4-pixel steps, so the net distance is a multiple of 4.
		assertEquals(0, (hero.x - startX) % 4);
		// The hero's map x equals the camera offset plus his on-screen x.
		assertEquals(hero.x, sceneInt("cameraX") + sceneInt("playerX"));
		walkUpToTheTopWall();
	}

	@Test
	public void job05Tasks()
	{
		newGame();
		// Level 0's first NPC is a rubbish bin (type 10), worked with no tool.
		assertEquals(10, npc(0).score);
		bumpFromAbove(0);
		work(0);
		// A finished task leaves the NPC paused, with its level at the bar width for its type.
		assertTrue(npc(0).paused);
		assertEquals(GameScreen.itemBarWidths[10], npc(0).level);
		assertEquals(1, sceneInt("completedTasks"));
		assertEquals(2, sceneInt("trashCount"));
	}

	@Test
	public void job06Shop()
	{
		newGame();
		walkUpInto(8, "shopOpen");
		set(scene(), "bicycleCount", 1);
		press(DOWN);
		press(DOWN);
		press(ACT);
		// Two DOWN presses reach row 2, and selling the bicycle gives 100; the two UP presses
		// return to the start row, where the spray costs exactly those 100.
		assertEquals(100, sceneInt("money"));
		press(UP);
		press(UP);
		press(ACT);
		assertTrue(sceneFlag("hasSpray"));
		assertEquals(0, sceneInt("money"));
		// UP from the start row wraps to row 4, whose action closes the shop.
		press(UP);
		assertEquals(4, sceneInt("shopItem"));
		press(ACT);
		assertFalse(sceneFlag("shopOpen"));
	}

	@Test
	public void job07Pool()
	{
		newGame();
		walkUpInto(12, "playerInPool");
		PlayerState villager = villager(0);
		// The villager is placed 60 px below the pooled hero; y growing means it walks away.
		villager.y = hero().y + 60;
		int start = villager.y;
		waitFor("villager moves away", () -> villager.y > start + 4);
		canvas().keyPressed(DOWN);
		waitFor("out of the pool", () -> !sceneFlag("playerInPool"));
		canvas().keyReleased(DOWN);
	}

	@Test
	public void job08Villagers()
	{
		newGame();
		PlayerState villager = villager(0);
		villager.x = hero().x + 40;
		villager.y = hero().y + 40;
		// The villager's paused flag turns on while it chases.
		waitFor("chase", () -> villager.paused);
		waitFor("caught", () -> stage() == 45);
		assertTrue(sceneFlag("playerCaught"));
		waitFor("main menu", () -> state() == 3);
	}

	@Test
	public void job09DayClock()
	{
		newGame();
		set(scene(), "timeLeft", 2);
		waitFor("day over", () -> stage() == 45);
		assertEquals(0, sceneInt("timeLeft"));
		waitFor("main menu", () -> state() == 3);
	}

	@Test
	public void job10NextDay()
	{
		newGame();
		set(scene(), "money", 70);
		set(scene(), "completedTasks", GameScreen.levelTargets[0]);
		waitFor("end of day text", () -> stage() == 44);
		waitFor("next day", () -> stage() == 43);
		assertEquals(1, sceneInt("level"));
		assertEquals(70, sceneInt("money"));
		// The 20-tick tolerance covers ticks that pass between the new day's start and the
		// reading.
		assertEquals(GameScreen.levelTimes[1], sceneInt("timeLeft"), 20);
		set(scene(), "level", 5);
		set(scene(), "completedTasks", GameScreen.levelTargets[5]);
		waitFor("end of game text", () -> stage() == 46);
		waitFor("main menu", () -> state() == 3);
		assertEquals(0, sceneInt("level"));
		assertEquals(0, sceneInt("money"));
		assertEquals(-1, stage());
	}

	@Test
	public void job11Inventory()
	{
		newGame();
		// Each press of the info key flips the inventory on or off.
		press(INFO);
		assertTrue(sceneFlag("showInventory"));
		press(INFO);
		assertFalse(sceneFlag("showInventory"));
	}

	private static int colour(String image)
	{
		// Reads the top-left pixel of a resource image, as the colour each HUD spot must show.
		int[] rgb = new int[1];
		try
		{
			Image.createImage("/" + image + ".png").getRGB(rgb, 0, 1, 0, 0, 1, 1);
		}
		catch (java.io.IOException e)
		{
			throw new AssertionError(e);
		}
		return rgb[0];
	}

	@Test
	public void job12Hud()
	{
		newGame();
		set(scene(), "hasHammer", true);
		// Paused, the game draws nothing, so the scene can be drawn here alone.
		press(RIGHT_SOFT);
		waitFor("paused", () -> paused());
		Image screen = Image.createImage(128, 128);
		scene().paint(screen.getGraphics());
		int[] pixel = new int[1];
		int[][] spots = {{51, 2}, {63, 2}, {112, 3}, {10, 113}};
		String[] images = {"number", "number", "number", "tool"};
		for (int i = 0; i < spots.length; i++)
		{
			screen.getRGB(pixel, 0, 1, spots[i][0], spots[i][1], 1, 1);
			assertEquals(images[i] + " at " + spots[i][0], colour(images[i]), pixel[0]);
		}
		// An image that fails to load draws nothing and leaves the whole screen drawable.
		Graphics graphics = screen.getGraphics();
		((ImageCache) get(scene(), "images")).drawClipped("missing", 0, 0, 8, 8, 4, 4, graphics);
		assertEquals(128, graphics.getClipWidth());
		// Unpauses so that the next test finds the game running.
		press(RIGHT_SOFT);
	}

	@Test
	public void job13Pause()
	{
		newGame();
		Sound sound = (Sound) get(canvas(), "sound");
		press(RIGHT_SOFT);
		waitFor("paused", () -> paused());
		// The Sound stub reads 1 while stopped.
		assertEquals(1, sound.getState());
		int time = sceneInt("timeLeft");
		// Nothing to wait for while the game stands still.
		sleep(500);
		assertEquals(time, sceneInt("timeLeft"));
		press(RIGHT_SOFT);
		assertFalse(paused());
		assertEquals(0, sound.getState());
		// Two ticks passing proves the clock runs again after resuming.
		waitTicks(2);
	}

	@Test
	public void job14QuitAndResume()
	{
		newGame();
		// Five ticks make the clock differ from a fresh day's.
		waitTicks(5);
		// The left soft key in play goes to the menu; the right soft key there resumes the same
		// day, within 2 ticks.
		press(LEFT_SOFT);
		waitFor("main menu", () -> state() == 3);
		int time = sceneInt("timeLeft");
		press(RIGHT_SOFT);
		waitFor("play", () -> state() == 4);
		assertEquals(time, sceneInt("timeLeft"), 2);
		waitTicks(2);
		press(LEFT_SOFT);
		waitFor("main menu", () -> state() == 3);
		// A new game resets timeLeft to level 0's time, within 20 ticks.
		newGame();
		assertEquals(GameScreen.levelTimes[0], sceneInt("timeLeft"), 20);
		assertFalse(canvas().quitPending);
	}

	@Test
	public void job15Settings()
	{
		openMenuItem(1);
		waitFor("settings", () -> state() == 5);
		// Each right soft key flips row 0's value between 1 and 0.
		press(RIGHT_SOFT);
		assertEquals(1, settings()[0]);
		press(RIGHT_SOFT);
		assertEquals(0, settings()[0]);
		// Row 2 gets KEY_NUM8 and then UP again, the binding that SettingsKeysTest asserts.
		press(DOWN);
		press(DOWN);
		press(RIGHT_SOFT);
		press(javax.microedition.lcdui.Canvas.KEY_NUM8);
		press(RIGHT_SOFT);
		assertEquals(javax.microedition.lcdui.Canvas.KEY_NUM8, settings()[2]);
		press(RIGHT_SOFT);
		press(UP);
		press(RIGHT_SOFT);
		assertEquals(UP, settings()[2]);
		press(LEFT_SOFT);
		waitFor("main menu", () -> state() == 3);
	}

	@Test
	public void job16SettingsKept()
	{
		openMenuItem(1);
		waitFor("settings", () -> state() == 5);
		press(DOWN);
		// Turns row 1's value from 0 to 1 before leaving.
		press(RIGHT_SOFT);
		assertEquals(1, settings()[1]);
		press(LEFT_SOFT);
		// Kept, so the wait can tell when exiting has replaced the MIDlet.
		GameApp exited = app();
		openMenuItem(4);
		waitFor("game ended", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != exited);
		// A new process would start from the default settings.
		FishCanvas.defaultSettings[1] = 0;
		// app() restarts the game once the old MIDlet is gone; finding 1 after the default was
		// cleared shows the value came from the record store.
		waitFor("next start reaches the menu", () -> app() != exited && state() == 3);
		assertEquals(1, settings()[1]);
		openMenuItem(1);
		waitFor("settings", () -> state() == 5);
		// Turns row 1 back off so later tests start from 0.
		press(DOWN);
		press(RIGHT_SOFT);
		press(LEFT_SOFT);
		waitFor("main menu", () -> state() == 3);
	}

	@Test
	public void job17Help()
	{
		openMenuItem(2);
		waitFor("help", () -> current() instanceof Form);
		Form help = (Form) current();
		assertEquals(5, help.size());
		for (int i = 0; i < 5; i++)
		{
			assertEquals(FishCanvas.helpTitles[i], ((StringItem) help.get(i)).getLabel());
		}
		// Goes back by calling the canvas's command handler with its backCommand and the help
		// form.
		canvas().commandAction((javax.microedition.lcdui.Command) get(canvas(), "backCommand"), help);
		waitFor("main menu", () -> state() == 3 && current() == canvas());
	}

	@Test
	public void job18About()
	{
		openMenuItem(3);
		waitFor("about", () -> state() == 10);
		press(RIGHT_SOFT);
		waitFor("main menu", () -> state() == 3);
	}

	@Test
	public void job19Exit()
	{
		GameApp exited = app();
		// Kept, because the canvas is replaced once the game restarts.
		FishCanvas thanks = canvas();
		openMenuItem(4);
		waitFor("thanks", () -> state() == 8);
		waitFor("game ended", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != exited);
		// At least 20 frames on the old canvas shows the thanks screen ran that long before the
		// MIDlet ended.
		assertTrue((Integer) get(thanks, "frameCounter") >= 20);
	}
}
