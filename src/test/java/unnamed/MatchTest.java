/*
 * Plays matches through the running MIDlet with Phone: a shot against the phone, two players
 * handing the phone over, a win by three goals, a draw after ten launches, and the turn timer with
 * a pause. As the tests show, phase 1 is the kick-off popup, 2 aiming, 3 the pieces moving, 5 the
 * result popup, 6 the pause and 7 the handover message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class MatchTest
{
	@Before
	public void start() throws Exception
	{
		Phone.start();
	}

	/**
	 * From the main menu into a match of the given play menu row, on field 1.
	 */
	private static void enterMatch(int row)
	{
		// OK opens the play menu, DOWN picks the row and OK enters state 1; RIGHT and OK then
		// choose the field and start the match in state 2.
		Phone.press(17);
		for (int i = 0; i < row; i++)
			Phone.press(14);
		Phone.press(17);
		assertEquals(1, Game.state);
		Phone.press(16, 17);
		assertEquals(2, Game.state);
	}

	private static void runUntilPhaseChanges(int phase)
	{
		// Capped at 1000 frames, so a stuck phase fails the next assertion instead of hanging the
		// test.
		for (int i = 0; i < 1000 && Game.phase == phase; i++)
			Phone.frames(1);
	}

	@Test
	public void aMatchAgainstThePhoneIsAimedLaunchedAndPlayedOut() throws Exception
	{
		enterMatch(1);
		assertEquals(0, Game.mode);
		assertEquals(10, Game.phase);
		Phone.press(16, 17);
		assertFalse(Game.firstOnLeft);
		assertEquals(11, Game.phase);
		Phone.press(16, 17);
		assertEquals(1, Game.level);
		assertEquals(1, Game.phase);
		Phone.press(17);
		assertEquals(2, Game.phase);
		assertEquals(256, Game.angle);
		// Twenty held frames are enough for the power to reach maxPower.
		Phone.hold(13, 20);
		assertEquals(Game.maxPower, Game.power);
		Phone.press(17, 17);
		assertEquals(2, Game.turn);
		Phone.press(17);
		assertEquals(3, Game.phase);
		assertEquals(-12800, Game.board.globulos[0].vx);
		// Globulos 3 to 5 must all be moving after the launch.
		for (int i = 3; i < 6; i++)
			assertTrue(Game.board.globulos[i].vx != 0 || Game.board.globulos[i].vy != 0);
		runUntilPhaseChanges(3);
		assertEquals(4, Game.phase);
		assertTrue(Game.board.globulos[0].x > -9000);
		runUntilPhaseChanges(4);
		assertTrue(Game.phase == 2 || Game.phase == 5);
		assertFalse(Game.board.isMoving());
	}

	@Test
	public void twoPlayersHandThePhoneOverBetweenTheirShots()
	{
		enterMatch(2);
		assertEquals(2, Game.mode);
		assertEquals(1, Game.phase);
		Phone.press(17, 17, 17, 18);
		assertEquals(1, Game.turn);
		Phone.press(17, 17);
		assertEquals(7, Game.phase);
		assertNotNull(Game.message);
		Phone.press(17);
		assertEquals(2, Game.phase);
		assertEquals(1, Game.currentPlayer);
		assertEquals(3, Game.turn);
		Phone.press(18);
		assertEquals(6, Game.phase);
		Phone.press(18);
		assertEquals(2, Game.phase);
		Phone.press(17, 17, 17);
		assertEquals(3, Game.phase);
	}

	@Test
	public void thirdGoalWinsTheMatchAndLeavesToTheMenu()
	{
		enterMatch(1);
		Phone.press(17, 17, 17);
		for (int goal = 1; goal <= 3; goal++)
		{
			Phone.scoreGoal(true);
			assertEquals(5, Game.phase);
			assertEquals(0, Game.result);
			assertEquals(goal, Game.score1);
			assertEquals(goal == 3, Game.matchOver);
			Phone.press(17);
		}
		assertEquals(2, Player.screen);
	}

	@Test
	public void tenLaunchesWithoutAGoalEndInADraw()
	{
		enterMatch(2);
		// Pressed without a release, so DOWN stays held through all ten launches.
		Phone.canvas.keyPressed(Phone.code(14));
		for (int launch = 0; launch < 10; launch++)
		{
			assertFalse(Game.matchOver);
			Phone.press(17);
			for (int turn = 0; turn < 7; turn++)
			{
				Phone.frames(Game.maxPower / 2);
				Phone.press(17);
			}
			runUntilPhaseChanges(3);
			runUntilPhaseChanges(4);
		}
		assertEquals(5, Game.phase);
		assertTrue(Game.matchOver);
		assertEquals(2, Game.result);
	}

	@Test
	public void theTimerLaunchesAndAnInterruptionPauses()
	{
		enterMatch(1);
		Phone.press(17, 17, 17);
		// Each frame adds 40 ms, so 600 frames is 24 seconds of clock, and time is still left.
		Phone.frames(600);
		assertEquals(2, Game.phase);
		assertTrue(Game.timeLeft > 0);
		Phone.canvas.markDirty();
		Phone.frames(1);
		assertEquals(6, Game.phase);
		// After the pause ends, the timer runs out within 30 frames and launches by itself; OK
		// then has no effect while the pieces move.
		Phone.frames(100);
		Phone.press(18);
		assertEquals(2, Game.phase);
		Phone.frames(30);
		assertEquals(3, Game.phase);
		Phone.press(17);
		assertEquals(3, Game.phase);
	}
}
