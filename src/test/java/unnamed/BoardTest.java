/*
 * Tests Board's physics directly, without the MIDlet: collisions, bounces off the edges, goals,
 * friction and the integer square root.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoardTest
{
	private final Board board = new Board(true);

	private void steps(int count)
	{
		for (int i = 0; i < count; i++)
			board.step();
	}

	@Test
	public void aCollisionMovesTheStruckPieceOn()
	{
		Globulo striker = board.globulos[1];
		Globulo struck = board.globulos[4];
		striker.x = -3000;
		striker.y = -6500;
		struck.x = 0;
		struck.y = -6500;
		striker.vx = 8000;
		steps(6);
		assertTrue(struck.vx > 0);
		assertTrue(striker.vx < struck.vx);
		// After six steps the pieces no longer overlap: their centres are at least the sum of
		// their radii apart.
		assertTrue(struck.x - striker.x >= striker.radius + struck.radius);
	}

	@Test
	public void piecesBounceOffTheEdgesAndTheBallOffTheEndOutsideTheMouth()
	{
		Globulo g = board.globulos[0];
		g.y = -11000;
		g.vy = -6000;
		Globulo ball = board.globulos[6];
		ball.x = 15000;
		// At y 6000 the ball is outside the mouth, so it rebounds and goal stays 0; the next test
		// scores with the ball at y 3000.
		ball.y = 6000;
		ball.vx = 6000;
		steps(3);
		assertTrue(g.vy > 0);
		assertTrue(g.y >= g.radius - Board.HALF_HEIGHT);
		assertTrue(ball.vx < 0);
		assertEquals(0, board.goal);
	}

	@Test
	public void theBallInAGoalMouthScoresThatGoal()
	{
		Globulo ball = board.globulos[6];
		ball.x = -15000;
		ball.vx = -6000;
		steps(3);
		assertEquals(-1, board.goal);
		assertFalse(board.isMoving());
		// kickOff is called between the two shots, and the ball is then placed again by hand.
		board.kickOff(true);
		ball.x = 15000;
		ball.y = 3000;
		ball.vx = 6000;
		steps(3);
		assertEquals(1, board.goal);
	}

	@Test
	public void frictionBringsEverythingToRest()
	{
		for (int i = 0; i < 7; i++)
		{
			board.globulos[i].vx = 12800 - i * 3000;
			board.globulos[i].vy = i * 1500;
		}
		steps(400);
		assertFalse(board.isMoving());
		assertEquals(0, board.goal);
	}

	@Test
	public void sqrtRoundsDown()
	{
		assertEquals(0, Board.sqrt(0));
		assertEquals(3, Board.sqrt(15));
		assertEquals(4, Board.sqrt(16));
		// 46340 squared is 2147395600, while 46341 squared would exceed Integer.MAX_VALUE, so the
		// root is rounded down.
		assertEquals(46340, Board.sqrt(Integer.MAX_VALUE));
	}
}
