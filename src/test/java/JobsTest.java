import static org.junit.Assert.*;

import org.junit.Test;

public class JobsTest extends GameHarness
{
	@Test
	public void job01Start()
	{
		assertSame(canvas(), current());
		waitFor("main menu", () -> state() == 3);
	}
}
