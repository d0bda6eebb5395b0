/*
 * Walks through the main menu's screens in the running MIDlet with Phone, covering play, help,
 * credits and the quit dialog, and checks the scrolling of long texts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(MidletRunner.class)
public class MenuTest
{
	@Before
	public void start() throws Exception
	{
		Phone.start();
	}

	@Test
	public void mainMenuEntriesOpenTheirScreensAndBackReturns()
	{
		Phone.press(17);
		assertEquals(3, Player.screen);
		// BACK returns to the main menu; the next entry opens screen 11, where two DOWNs and FIRE
		// switch the state to 3.
		Phone.press(18, 14, 17);
		assertEquals(11, Player.screen);
		assertEquals(0, Game.state);
		Phone.press(18, 14, 14, 12);
		assertEquals(3, Game.state);
		Phone.press(18);
		assertEquals(2, Player.screen);
		assertEquals(0, Game.state);
		// BACK on the main menu opens screen 9, the quit confirmation, which BACK closes again.
		Phone.press(18);
		assertEquals(9, Player.screen);
		Phone.press(18);
		assertEquals(2, Player.screen);
	}

	@Test
	public void helpTurnsItsFourPagesAndScrollsLongText() throws Exception
	{
		Phone.press(13, 13, 17);
		assertEquals(8, Player.screen);
		assertTrue(MenuCanvas.helpShown);
		Phone.hold(14, 10);
		assertTrue(Phone.canvas.scrollOffset > 0);
		Phone.press(16);
		assertEquals(1, Phone.engine.helpPage);
		assertEquals(0, Phone.canvas.scrollOffset);
		Phone.press(16, 16, 16);
		assertEquals(3, Phone.engine.helpPage);
		// Four LEFTs from page 3 stop at page 0 instead of wrapping.
		Phone.press(15, 15, 15, 15);
		assertEquals(0, Phone.engine.helpPage);
		Phone.press(18);
		assertEquals(2, Player.screen);
		assertFalse(MenuCanvas.helpShown);
	}

	@Test
	public void creditsSwitchTheirTwoPagesAndScroll() throws Exception
	{
		Phone.press(13, 17);
		assertEquals(6, Player.screen);
		assertTrue(MenuCanvas.creditsShown);
		Phone.hold(14, 10);
		assertTrue(Phone.canvas.scrollOffset > 0);
		Phone.press(16);
		assertEquals(1, Phone.canvas.creditsMode);
		assertEquals(0, Phone.canvas.scrollOffset);
		Phone.press(15);
		assertEquals(0, Phone.canvas.creditsMode);
		Phone.press(18);
		assertEquals(2, Player.screen);
		assertFalse(MenuCanvas.creditsShown);
	}

	@Test
	public void creditsScrollStopsWithTheLastLineAtTheBottom() throws Exception
	{
		Phone.press(13, 17);
		Phone.canvas.keyPressed(Phone.code(14));
		Phone.frames(100);
		Phone.canvas.keyReleased(Phone.code(14));
		BitmapFont font = Phone.font("smallFont");
		// panelTop is 57, so the bottom of the text area is 174; the last line above it must end
		// there, within one pixel.
		int bottom = Layout.panelTop + 117;
		int last = 0;
		for (int top : Phone.lineTops(font))
			if (top < bottom)
				last = Math.max(last, top);
		assertEquals(bottom, last + font.height, 1);
	}

	@Test
	public void aLongFieldHintScrollsWithoutJumps() throws Exception
	{
		StringBuffer hint = new StringBuffer("0");
		for (int i = 1; i < 40; i++)
			hint.append('\n').append(i);
		// Loads the table first, because a later lazy load would replace it and drop the hint put
		// in below.
		Texts.get("msg.choose_field");
		Field table = Texts.class.getDeclaredField("table");
		table.setAccessible(true);
		((Hashtable) table.get(null)).put("msg.choose_field", hint.toString());
		Phone.press(17, 17);
		BitmapFont font = Phone.font("blackFont");
		int[] start = Phone.lineTops(font);
		Phone.hold(14, 12);
		int offset = Phone.canvas.scrollOffset;
		assertTrue(offset >= font.height);
		int[] scrolled = Phone.lineTops(font);
		// Lines may move up by whole lines, but the first top plus offset must fall on the
		// unscrolled line grid, so a scroll never leaves part of a line step.
		assertEquals(0, (scrolled[0] - start[0] + offset) % (start[1] - start[0]));
	}

	@Test
	public void quitConfirmationYesEndsTheMidlet()
	{
		Object midlet = MIDletBridge.getCurrentMIDlet();
		Phone.press(18, 17);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
