package unnamed;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

/**
 * Lets the MIDlet that MidletRunner started run its loop to the main menu, then stops the loop so
 * that a test presses keys and runs frames itself.
 */
final class Phone
{
	static MenuCanvas canvas;
	static Engine engine;
	static String screensSeen = "";
	private static Graphics graphics;

	static void start() throws Exception
	{
		// The MIDlet starts only once per JVM. Later calls only reset the menu state.
		if (canvas == null)
		{
			long end = System.currentTimeMillis() + 20000;
			int screen;
			do
			{
				screen = Player.screen;
				canvas = (MenuCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
				// A screen is recorded only when it differs from the last one recorded.
				if (!screensSeen.endsWith(String.valueOf(screen)))
					screensSeen += screen;
				Thread.sleep(5);
			}
			while (screen != 2 && System.currentTimeMillis() < end);
			engine = canvas.engine;
			// After stop, only the test calls update and paint; the 200 ms sleep lets the loop
			// thread finish its current frame.
			canvas.stop();
			Thread.sleep(200);
			// An off-screen 176 × 220 target for the frames the test paints.
			graphics = Image.createImage(176, 220).getGraphics();
		}
		Player.screen = 2;
		Game.state = 0;
		Game.selectedItem = 0;
	}

	static int code(int key)
	{
		switch (key)
		{
		case 12:
			return canvas.getKeyCode(Canvas.FIRE);
		case 13:
			return canvas.getKeyCode(Canvas.UP);
		case 14:
			return canvas.getKeyCode(Canvas.DOWN);
		case 15:
			return canvas.getKeyCode(Canvas.LEFT);
		case 16:
			return canvas.getKeyCode(Canvas.RIGHT);
		case 17:
			// 17 and 18 map to the soft key codes -6 and -7.
			return -6;
		case 18:
			return -7;
		default:
			// 0 to 9 become the number keys.
			return Canvas.KEY_NUM0 + key;
		}
	}

	/**
	 * Presses and releases each key (indices as in BaseCanvas.keyStates), a frame after each.
	 */
	static void press(int... keys)
	{
		for (int i = 0; i < keys.length; i++)
		{
			canvas.keyPressed(code(keys[i]));
			canvas.keyReleased(code(keys[i]));
			frames(1);
		}
	}

	/**
	 * Holds a key for count frames of real time, as text scrolls by the clock.
	 */
	static void hold(int key, int count) throws InterruptedException
	{
		canvas.keyPressed(code(key));
		for (int i = 0; i < count; i++)
		{
			Thread.sleep(40);
			frames(1);
		}
		canvas.keyReleased(code(key));
	}

	/**
	 * From the kick-off popup: puts the ball before the right goal or the left one, launches and
	 * runs frames until the result popup.
	 */
	static void scoreGoal(boolean rightGoal)
	{
		press(17);
		Globulo ball = Game.board.globulos[6];
		// 15300 lies past the goal line and y 0 is inside the mouth, moving toward the goal.
		ball.x = rightGoal ? 15300 : -15300;
		ball.y = 0;
		ball.vx = rightGoal ? 3000 : -3000;
		press(17, 17, 17);
		// Stops at the result popup (phase 5), or after 300 frames.
		for (int i = 0; i < 300 && Game.phase != 5; i++)
			frames(1);
	}

	static BitmapFont font(String name) throws Exception
	{
		Field field = MenuCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return (BitmapFont) field.get(null);
	}

	/**
	 * Paints one frame and returns the top y of each line drawn in the font, in drawing order.
	 */
	static int[] lineTops(BitmapFont font) throws Exception
	{
		Field field = BitmapFont.class.getDeclaredField("fontImage");
		field.setAccessible(true);
		final Image atlas = (Image) field.get(font);
		final Vector<Integer> tops = new Vector<Integer>();
		engine.paint(new Graphics()
		{
			int clipY;

			public void setClip(int x, int y, int width, int height)
			{
				clipY = y;
			}

			public void drawImage(Image image, int x, int y, int anchor)
			{
				// Each glyph drawn from the atlas counts at the clip y set before it. A y already
				// seen is kept once, so each line counts once.
				if (image == atlas && !tops.contains(clipY))
					tops.add(clipY);
			}
		});
		int[] result = new int[tops.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = tops.get(i);
		return result;
	}

	static void frames(int count)
	{
		for (int i = 0; i < count; i++)
		{
			// The clock moves 40 ms per frame without waiting, so game time runs faster than real
			// time.
			canvas.currentTime += 40;
			engine.update();
			engine.paint(graphics);
		}
	}
}
