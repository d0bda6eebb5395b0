package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the one MenuCanvas and its controller, shows it and runs the frame loop.
 */
public final class GameMIDlet extends MIDlet
{
	private MenuCanvas canvas;

	protected final void startApp()
	{
		// startApp runs again after pauseApp, so this keeps the existing canvas and frame thread.
		if (canvas != null)
			return;
		canvas = new MenuCanvas();
		canvas.initResources();
		canvas.engine = new Engine(canvas, this);
		Display.getDisplay(this).setCurrent(canvas);
		canvas.start();
	}

	protected final void pauseApp()
	{
		SoundPlayer.stopAll();
		// The records are saved on every pause as well as on exit.
		Records.save();
	}

	protected final void destroyApp(boolean unconditional)
	{
		if (canvas != null)
			canvas.stop();
		SoundPlayer.stopAll();
		Records.save();
	}

	public final void exit()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}
