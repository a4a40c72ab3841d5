import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet: shows the one MainScreen, which runs loading, the attract loop, the menus and the
 * game; exit ends the MIDlet.
 */
public class Start extends MIDlet
{
	public static Display display;
	private MainScreen mainScreen;

	protected void startApp() throws MIDletStateChangeException
	{
		display = Display.getDisplay(this);
		// On a later start the screen shown when the MIDlet was paused stays current.
		if (mainScreen == null) {
			try {
				mainScreen = new MainScreen(this);
			} catch (IOException e) {
				throw new MIDletStateChangeException(e.toString());
			}
			display.setCurrent(mainScreen);
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	public void exit()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}
