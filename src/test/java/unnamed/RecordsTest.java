/*
 * Tests the high score table: Records' ordering, saving and reading back, name entry on the keypad
 * after a cup, and ByteStrings' length-prefixed strings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class RecordsTest
{
	@Before
	public void start() throws Exception
	{
		Phone.start();
		clearTable();
	}

	@Test
	public void savedScoresReadBackInOrderAfterANewInit()
	{
		Records.insert("ANN", 300);
		Records.insert("BOB", 500);
		// CY's 100 still beats the cleared zero rows, so it takes row 2.
		Records.insert("CY", 100);
		assertEquals(2, Records.lastRank);
		clearTable();
		Records.init();
		assertEquals("BOB 500 ANN 300 CY 100 ", table(3));
		assertEquals(-1, Records.lastRank);
	}

	@Test
	public void aFullTableTakesOnlyABetterScoreAndDropsItsLastRow()
	{
		for (int i = 1; i <= 8; i++)
			Records.insert("P" + i, i * 10);
		// A score of 10 only equals the last row's score, and rankOf needs a strictly greater one.
		assertEquals(-1, Records.rankOf(10));
		Records.insert("NEW", 45);
		assertEquals(4, Records.lastRank);
		assertEquals("P8 80 P7 70 P6 60 P5 50 NEW 45 P4 40 P3 30 P2 20 ", table(8));
	}

	@Test
	public void nameEntryTypesWithTheKeysDeletesAndEntersTheScore()
	{
		cupOver(120, "");
		assertEquals(4, Player.screen);
		// Multi-tap: 2,2 gives B, 3 begins D, which BACK deletes, and 2 begins A; the 30-frame
		// wait commits it, so four 2s cycle to the digit 2. Keys 4 to 8 add G J M P T, and the
		// final 9 adds nothing, which leaves eight characters.
		Phone.press(2, 2, 3, 18, 2);
		Phone.frames(30);
		Phone.press(2, 2, 2, 2, 4, 5, 6, 7, 8, 9);
		Phone.press(17);
		assertEquals("BA2GJMPT", Player.name);
		assertEquals(3, Game.state);
		assertEquals(11, Player.screen);
		assertEquals(0, Records.lastRank);
		assertEquals("BA2GJMPT 120 ", table(1));

		cupOver(90, Player.name);
		// Eight BACKs delete the whole name; an empty name is entered in the table as '*'.
		for (int i = 0; i < 8; i++)
			Phone.press(18);
		Phone.press(17);
		assertEquals("", Player.name);
		assertEquals("BA2GJMPT 120 * 90 ", table(2));
	}

	@Test
	public void byteStringsRoundTripWithNullAndEmpty()
	{
		byte[] data = new byte[32];
		short end = ByteStrings.writeString(data, (short) 0, null);
		end = ByteStrings.writeString(data, end, "");
		// A null and an empty string each take only a two-byte prefix, so Ann starts at 4 and ends
		// at 4 + 2 + 3 = 9.
		assertEquals(9, ByteStrings.writeString(data, end, "Ann"));
		assertEquals("", ByteStrings.readString(data, (short) 0));
		assertEquals("", ByteStrings.readString(data, (short) 2));
		assertEquals("Ann", ByteStrings.readString(data, (short) 4));
	}

	/**
	 * Brings the game to the end of a cup with the given score, and presses OK.
	 */
	private static void cupOver(int score, String name)
	{
		Player.name = name;
		Player.screen = 11;
		Game.state = 2;
		Game.mode = 1;
		Game.phase = 12;
		Game.cupScore = score;
		Phone.press(17);
	}

	private static void clearTable()
	{
		for (int i = 0; i < 16; i += 2)
		{
			Game.highscores.setElementAt("", i);
			Game.highscores.setElementAt(new Integer(0), i + 1);
		}
	}

	private static String table(int rows)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rows * 2; i++)
			sb.append(Game.highscores.elementAt(i)).append(' ');
		return sb.toString();
	}
}
