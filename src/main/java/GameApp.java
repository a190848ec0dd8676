import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet that shows one FishCanvas and runs it as the game loop on its own thread.
 */
public final class GameApp extends MIDlet
{
	public Display display;
	private volatile Thread thread;
	private FishCanvas loop;
	
	public GameApp()
	{
		display = Display.getDisplay(this);
		
		// Instantiate game engine
		loop = new FishCanvas(this);
	}
	
	protected void startApp() throws MIDletStateChangeException
	{
		// Display the canvas
		display.setCurrent(loop);
		
		// Start the thread; a resume after pauseApp keeps the one already running
		if (thread == null)
		{
			thread = new Thread(loop);
			thread.start();
		}
	}
	
	protected void pauseApp()
	{
	}
	
	protected void destroyApp(boolean d) throws MIDletStateChangeException
	{
	}
	
	public void exitApp()
	{
		// Shut down the application
		try
		{
			// Cleanup runs first because notifyDestroyed makes the platform end the MIDlet without
			// calling destroyApp.
			destroyApp(false);
			notifyDestroyed();
		}
		catch (MIDletStateChangeException e)
		{
		}
	}
	
}
