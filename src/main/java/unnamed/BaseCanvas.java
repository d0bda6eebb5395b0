package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and its frame loop: each frame sets currentTime, runs the controller's
 * update and repaints. It keeps the key states, wraps text into lines and scrolls them.
 */
public abstract class BaseCanvas extends Canvas implements Runnable
{
	/**
	 * 40 ms a frame caps the loop at 25 frames a second.
	 */
	private static final int FRAME_TIME = 40;

	/**
	 * Indices 0-9 are the digit keys, 10 * and 11 #, 12 fire, 13 up, 14 down, 15 left, 16 right,
	 * 17 the left softkey, 18 the right softkey and 19 the clear key.
	 */
	public final boolean[] keyStates = new boolean[20];
	public long currentTime = System.currentTimeMillis();
	public Engine engine;
	private volatile boolean running;

	public short[] lineStarts = new short[64];
	public int lineCount;
	private String measuredText;
	private BitmapFont measuredFont;
	private int measuredWidth;

	public int scrollOffset;
	public int scrollMin;
	public int scrollMax;
	public boolean smoothScroll;

	protected BaseCanvas()
	{
		setFullScreenMode(true);
	}

	public abstract void markDirty();

	public final void start()
	{
		running = true;
		new Thread(this).start();
	}

	public final void stop()
	{
		running = false;
	}

	public final void run()
	{
		while (running)
		{
			// One reading of the clock per frame, so all timing in update and paint agrees on the
			// same instant.
			currentTime = System.currentTimeMillis();
			engine.update();
			repaint();
			// serviceRepaints waits for the pending paint, so the time measured below covers
			// update and paint together.
			serviceRepaints();
			// For example, if update and paint took 15 ms, the loop sleeps the remaining 25 ms.
			long rest = FRAME_TIME - (System.currentTimeMillis() - currentTime);
			try
			{
				// An overrun frame still sleeps 1 ms, because Thread.sleep throws on a negative
				// time and other threads need a chance to run.
				Thread.sleep(Math.max(rest, 1));
			}
			catch (InterruptedException e) { }
		}
	}

	protected final void paint(Graphics g)
	{
		engine.paint(g);
	}

	protected void hideNotify()
	{
		// Engine pauses a match in phases 1 to 4 when it finds canvas.dirty set.
		markDirty();
	}

	/**
	 * Maps a key code to its index in keyStates, or -1.
	 */
	public final int keyIndex(int keyCode)
	{
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			return keyCode - KEY_NUM0;
		switch (keyCode)
		{
		case KEY_STAR:
			return 10;
		case KEY_POUND:
			return 11;
		// These codes are checked before getGameAction, so they never count as a game action.
		case -6:
			return 17;
		case -7:
			return 18;
		case -8:
			return 19;
		default:
			break;
		}
		// getGameAction throws IllegalArgumentException for a code that is not a valid key; such
		// keys map to -1.
		try
		{
			switch (getGameAction(keyCode))
			{
			case FIRE:
				return 12;
			case UP:
				return 13;
			case DOWN:
				return 14;
			case LEFT:
				return 15;
			case RIGHT:
				return 16;
			default:
				break;
			}
		}
		catch (IllegalArgumentException e) { }
		return -1;
	}

	public void keyPressed(int keyCode)
	{
		int i = keyIndex(keyCode);
		// Unmapped keys are ignored, and the engine hears only presses; releases just clear the
		// state.
		if (i == -1)
			return;
		keyStates[i] = true;
		engine.keyPressed(i);
	}

	public void keyReleased(int keyCode)
	{
		int i = keyIndex(keyCode);
		if (i != -1)
			keyStates[i] = false;
	}

	public final boolean isKeyDown(int i)
	{
		return keyStates[i];
	}

	public final void clearScreen(Graphics g, int color)
	{
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(color);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	/**
	 * Wraps s at word breaks and '\n' into lines no wider than width. lineStarts holds where each
	 * line starts, then the end of the text, lineCount entries in all. Returns true only when the
	 * text, font or width differ from the last call.
	 */
	public final boolean measure(String s, BitmapFont font, int width)
	{
		// measuredText starts null, so the first call always measures. A different font object
		// counts as a change.
		if (s.equals(measuredText) && font == measuredFont && width == measuredWidth)
			return false;
		measuredText = s;
		measuredFont = font;
		measuredWidth = width;
		lineCount = 0;
		int start = 0;
		int length = s.length();
		while (true)
		{
			addLineStart(start);
			// A line that begins at a '\n' skips it; the '\n' stays at the line's start index, and
			// drawLines skips it too.
			int from = (start < length && s.charAt(start) == '\n') ? start + 1 : start;
			int end = from;
			int lineWidth = 0;
			int lastBreak = -1;
			while (end < length && s.charAt(end) != '\n')
			{
				char ch = s.charAt(end);
				lineWidth += font.charWidth(ch);
				// A space may hang past the width, and the line can break after it.
				if (ch == ' ')
					lastBreak = end + 1;
				else if (lineWidth > width && end > from)
					break;
				end++;
			}
			// The break moves back to the last space only when the width stopped the scan. A word
			// with no space before it is cut at the overflowing character.
			if (end < length && s.charAt(end) != '\n' && lastBreak > from)
				end = lastBreak;
			if (end >= length)
				break;
			start = end;
		}
		// This end marker lets line i span lineStarts[i] to lineStarts[i + 1], so lineCount is the
		// number of lines plus one.
		addLineStart(length);
		return true;
	}

	private final void addLineStart(int index)
	{
		if (lineCount == lineStarts.length)
		{
			// The array starts at 64 entries and doubles when full.
			short[] grown = new short[lineCount * 2];
			System.arraycopy(lineStarts, 0, grown, 0, lineCount);
			lineStarts = grown;
		}
		lineStarts[lineCount++] = (short) index;
	}

	/**
	 * Draws lines firstLine to firstLine + count - 1 of the text last measured, each font.height
	 * + lineGap below the one before, inside the clip the caller set.
	 */
	public final void drawLines(Graphics g, String s, BitmapFont font, int lineGap, int x, int y, int firstLine, int count, int anchor)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// lineCount - 1 is the number of lines, since the last entry is the end marker.
		int last = Math.min(firstLine + count, lineCount - 1);
		for (int line = Math.max(firstLine, 0); line < last; line++)
		{
			// Each line starts from the caller's clip, since drawing leaves it on the last glyph.
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			int start = lineStarts[line];
			if (start < s.length() && s.charAt(start) == '\n')
				start++;
			int end = lineStarts[line + 1];
			// Spaces that hung past the width are trimmed before drawing.
			while (end > start && s.charAt(end - 1) == ' ')
				end--;
			font.drawClipped(g, s.substring(start, end), x, y, anchor);
			y += font.height + lineGap;
		}
	}

	/**
	 * Sets the scroll range for total pixels of text in a view visible pixels high; the offset
	 * goes back to the top unless keepPosition.
	 */
	public final void initScroll(int total, int visible, boolean keepPosition)
	{
		scrollMin = 0;
		// Text shorter than the view gives scrollMax 0 and no scrolling; 300 pixels of text in a
		// 200 pixel view scroll 0 to 100.
		scrollMax = Math.max(total - visible, 0);
		if (!keepPosition)
			scrollOffset = scrollMin;
		// The clamp keeps a kept position inside the new range.
		scrollOffset = Math.max(scrollMin, Math.min(scrollOffset, scrollMax));
	}

	/**
	 * Moves the text by step pixels while up or down is held.
	 */
	public final void updateScroll(int step)
	{
		// Up wins when both keys are held.
		if (keyStates[13])
			scrollOffset = Math.max(scrollOffset - step, scrollMin);
		else if (keyStates[14])
			scrollOffset = Math.min(scrollOffset + step, scrollMax);
	}
}
