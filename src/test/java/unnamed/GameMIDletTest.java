/*
 * Checks the MIDlet's start-up screens, navigation in the main menu, and the canvas's text
 * wrapping in measure.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class GameMIDletTest
{
	@Before
	public void start() throws Exception
	{
		Phone.start();
	}

	@Test
	public void startsWithTheLogosAndTheIntroThenShowsTheMainMenu()
	{
		assertEquals("012", Phone.screensSeen);
		// Two DOWNs reach item 2; three UPs from there wrap past the top to item 4.
		Phone.press(14, 14);
		assertEquals(2, Game.selectedItem);
		Phone.press(13, 13, 13);
		assertEquals(4, Game.selectedItem);
	}

	@Test
	public void measureWrapsAtWordsAndLineBreaksAndOnlyOnFreshText()
	{
		BitmapFont font = new BitmapFont("/smallFont.png", "/smallFont.b2f");
		String s = "one two three four\nfive";
		int width = font.stringWidth("one two");
		assertTrue(Phone.canvas.measure(s, font, width));
		assertEquals(5, Phone.canvas.lineCount);
		// Each value is a character index in s where a line begins.
		assertEquals("0 8 14 18 23", starts());
		// With the same text and width, measure returns false; a new width makes it wrap again.
		assertFalse(Phone.canvas.measure(s, font, width));
		assertTrue(Phone.canvas.measure(s, font, width + 1));
		// A word wider than the width is split every three characters.
		assertTrue(Phone.canvas.measure("oneoneone", font, font.stringWidth("one")));
		assertEquals("0 3 6 9", starts());
	}

	private static String starts()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < Phone.canvas.lineCount; i++)
			sb.append(i == 0 ? "" : " ").append(Phone.canvas.lineStarts[i]);
		return sb.toString();
	}
}
