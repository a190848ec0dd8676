/*
 * Exercises SaveStore on the emulator's in-memory record store; canvas() runs first so that the
 * emulator is up. One test rewrites a record and reopens the store to read back ints and strings,
 * and the other shows what a load does with a short or unsaved record.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveStoreTest extends GameHarness
{
	@Test
	public void intsAndStringsRoundTripThroughTheRecordStore()
	{
		canvas();
		SaveStore store = new SaveStore("RoundTrip");
		assertTrue(store.open());
		store.saveInts(1, new int[] {-7, 0, 123456});
		store.saveStrings(2, new String[] {"向上", ""});
		// Saving record 1 again replaces the earlier ints: the reload gives 5, 6, 7.
		store.saveInts(1, new int[] {5, 6, 7});
		store.close();
		assertTrue(store.open());
		int[] ints = new int[3];
		store.loadInts(1, ints);
		String[] strings = new String[2];
		store.loadStrings(2, strings);
		store.close();
		assertArrayEquals(new int[] {5, 6, 7}, ints);
		assertArrayEquals(new String[] {"向上", ""}, strings);
	}

	@Test
	public void missingOrShortRecordLeavesTheArrayAsItWas()
	{
		canvas();
		SaveStore store = new SaveStore("Short");
		assertTrue(store.open());
		store.saveInts(1, new int[] {9});
		int[] ints = {1, 2};
		store.loadInts(1, ints);
		// Record 1 holds one int, so only ints[0] becomes 9; record 2 was never saved, so strings
		// keeps its value.
		assertArrayEquals(new int[] {9, 2}, ints);
		String[] strings = {"kept"};
		store.loadStrings(2, strings);
		store.close();
		assertArrayEquals(new String[] {"kept"}, strings);
	}
}
