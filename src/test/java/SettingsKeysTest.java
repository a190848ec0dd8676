/*
 * Checks the settings list's cursor scrolling and its key-binding edits; @Before opens the
 * settings from the menu before each test, and each test leaves by the left soft key.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class SettingsKeysTest extends GameHarness
{
	@Before
	public void openSettings()
	{
		openMenuItem(1);
		waitFor("settings", () -> state() == 5);
	}

	@Test
	public void cursorWrapsAndTheListScrolls()
	{
		// UP from row 0 wraps to row 7, scrolling the list by 4 with the cursor at y 86; DOWN
		// wraps back to row 0, offset 0, y 26.
		press(UP);
		assertEquals(7, get(canvas(), "cursor"));
		assertEquals(4, get(canvas(), "scrollOffset"));
		assertEquals(86, get(canvas(), "cursorY"));
		press(DOWN);
		assertEquals(0, get(canvas(), "cursor"));
		assertEquals(0, get(canvas(), "scrollOffset"));
		assertEquals(26, get(canvas(), "cursorY"));
		// Left from the last row, the list opens again from its top.
		press(UP);
		press(LEFT_SOFT);
		openSettings();
		assertEquals(0, get(canvas(), "cursor"));
		assertEquals(0, get(canvas(), "scrollOffset"));
		press(LEFT_SOFT);
	}

	@Test
	public void keyBoundElsewhereIsRefusedAndTheOldBindingReturns()
	{
		// Row 2 is edited; key 0 is already bound at row 7, so confirming keeps UP and the old
		// label on row 2.
		press(DOWN);
		press(DOWN);
		press(RIGHT_SOFT);
		assertTrue((Boolean) get(canvas(), "editing"));
		press(Canvas.KEY_NUM0);
		press(RIGHT_SOFT);
		assertFalse((Boolean) get(canvas(), "editing"));
		assertEquals(UP, settings()[2]);
		assertEquals(Canvas.KEY_NUM0, settings()[7]);
		assertEquals("向上[↑]", ((String[]) get(canvas(), "optionLabels"))[2]);
		press(LEFT_SOFT);
		waitFor("main menu", () -> state() == 3);
	}
}
