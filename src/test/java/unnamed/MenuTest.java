package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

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
		Phone.press(18, 14, 17);
		assertEquals(11, Player.screen);
		assertEquals(0, Game.state);
		Phone.press(18, 14, 14, 12);
		assertEquals(3, Game.state);
		Phone.press(18);
		assertEquals(2, Player.screen);
		assertEquals(0, Game.state);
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
	public void quitConfirmationYesEndsTheMidlet()
	{
		Object midlet = MIDletBridge.getCurrentMIDlet();
		Phone.press(18, 17);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
