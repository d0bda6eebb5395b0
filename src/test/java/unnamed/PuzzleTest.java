/*
 * Plays puzzle mode through the running MIDlet with Phone, and checks the puzzle data loaded into
 * Game.puzzles.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class PuzzleTest
{
	@Before
	public void start() throws Exception
	{
		Phone.start();
		Phone.press(14, 17);
		assertEquals(0, Game.state);
	}

	/**
	 * Starts the puzzle shown, waits longer than a turn's time, keeps the first globulo's shot as
	 * aimed with the given power and the other two at rest, and lets the pieces stop.
	 */
	private static void play(int power) throws Exception
	{
		Phone.press(17);
		assertEquals(3, Game.mode);
		assertEquals(1, Game.phase);
		Phone.press(17);
		// After 700 frames, or 28 seconds, the puzzle is still aiming, so it does not launch when
		// the time runs out.
		Phone.frames(700);
		assertEquals(2, Game.phase);
		Phone.hold(power > Game.power ? 13 : 14, Math.abs(power - Game.power));
		for (int i = 0; i < 3; i++)
		{
			Phone.press(17);
			// Holding DOWN for as many frames as the current power brings each further globulo to
			// power 0, which leaves it at rest.
			Phone.hold(14, Game.power);
		}
		assertEquals(3, Game.phase);
		for (int i = 0; i < 300 && Game.phase != 5; i++)
			Phone.frames(1);
		assertEquals(5, Game.phase);
	}

	@Test
	public void aPuzzleIsSolvedWithTheKeys() throws Exception
	{
		Phone.press(16, 15);
		assertEquals(0, Phone.canvas.selectedIndex);
		play(Game.maxPower);
		assertEquals(5, Game.result);
		Phone.press(17);
		assertEquals(0, Game.state);
		// After a solve, the selection moves on to puzzle 1.
		assertEquals(1, Phone.canvas.selectedIndex);
	}

	@Test
	public void aPuzzleIsFailedWhenTheBallMissesTheGoal() throws Exception
	{
		play(0);
		assertEquals(6, Game.result);
		for (int i = 3; i < 6; i++)
			assertEquals(Game.puzzles[i * 2], Game.board.globulos[i].x);
	}

	@Test
	public void theResourceHoldsEveryPuzzleWithItsFieldAndPiecesOnTheField()
	{
		// Each puzzle takes 21 values: the x and y of 7 pieces at base to base+13, and its field,
		// from 0 to 2, at base+20.
		assertEquals(0, Game.puzzles.length % 21);
		assertTrue(Game.puzzles.length / 21 >= 3);
		for (int base = 0; base < Game.puzzles.length; base += 21)
		{
			assertTrue(Game.puzzles[base + 20] >= 0 && Game.puzzles[base + 20] < 3);
			for (int i = 0; i < 7; i++)
			{
				assertTrue(Math.abs(Game.puzzles[base + i * 2]) < Board.HALF_WIDTH);
				assertTrue(Math.abs(Game.puzzles[base + i * 2 + 1]) < Board.HALF_HEIGHT);
			}
		}
	}
}
