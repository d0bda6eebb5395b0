/*
 * Plays a whole cup through the running MIDlet with Phone. In each round only the player's match
 * is played; the other pairs' results and the bracket are then checked. The setup leaves the cup
 * at round 3, which has 1 << 3 = 8 pairs, and it counts down to the final at round 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class CupTest
{
	@Before
	public void start() throws Exception
	{
		Phone.start();
		Phone.press(17, 17, 17);
		assertEquals(10, Game.phase);
		Phone.press(17, 17);
		assertEquals(8, Game.phase);
		assertEquals(3, Game.cupRound);
	}

	/**
	 * Plays the player's match of the round, on the left: the ball is put before the goal of the
	 * side that is to score, three times, and the real match code decides the rest.
	 */
	private static void playMatch(boolean playerScores)
	{
		Phone.press(17);
		assertEquals(1, Game.phase);
		for (int goal = 0; goal < 3; goal++)
		{
			Phone.scoreGoal(playerScores);
			Phone.press(17);
		}
		assertEquals(9, Game.phase);
	}

	@Test
	public void aWonCupHalvesTheTeamsEachRoundAndItsScoreEntersTheTable()
	{
		for (int i = 0; i < 16; i += 2)
		{
			Game.highscores.setElementAt("T", i);
			// The top two rows score 1000 and the rest score 100, so a cup score of 320 must land
			// in row 2.
			Game.highscores.setElementAt(new Integer(i < 4 ? 1000 : 100), i + 1);
		}
		boolean[] seen = new boolean[16];
		for (int i = 0; i < 16; i++)
			seen[Game.cupTeams[i]] = true;
		for (int i = 0; i < 16; i++)
			assertTrue(seen[i]);
		for (int round = 3; round >= 0; round--)
		{
			assertEquals(round, Game.cupRound);
			// Copied because cupTeams is overwritten with each pair's winner once the round is
			// closed with OK.
			byte[] before = (byte[]) Game.cupTeams.clone();
			playMatch(true);
			for (int p = 0; p < 1 << round; p++)
			{
				int a = before[p * 2];
				int b = before[p * 2 + 1];
				assertTrue(Game.teamScores[a] != Game.teamScores[b]);
			}
			Phone.press(17);
			for (int p = 0; round > 0 && p < 1 << round; p++)
			{
				int a = before[p * 2];
				int b = before[p * 2 + 1];
				assertEquals(Game.teamScores[a] > Game.teamScores[b] ? a : b, Game.cupTeams[p]);
			}
		}
		assertEquals(12, Game.phase);
		assertEquals(0, Game.result);
		// Four won rounds, each worth 3 goals times 10 plus 50: 4 * 80 = 320.
		assertEquals(4 * (3 * 10 + 50), Game.cupScore);
		Phone.press(17);
		assertEquals(4, Player.screen);
		Phone.press(17);
		assertEquals(3, Game.state);
		assertEquals(2, Records.lastRank);
		assertEquals(new Integer(320), Game.highscores.elementAt(5));
	}

	@Test
	public void aLostMatchEndsTheCup()
	{
		playMatch(false);
		int pair = 0;
		while (Game.cupTeams[pair] != 0 && Game.cupTeams[pair + 1] != 0)
			pair += 2;
		// One team of the pair is team 0, so the sum of the two indices is the opponent's index;
		// that team scored all three goals.
		assertEquals(3, Game.teamScores[Game.cupTeams[pair] + Game.cupTeams[pair + 1]]);
		assertEquals(0, Game.teamScores[0]);
		Phone.press(17);
		assertEquals(12, Game.phase);
		assertEquals(1, Game.result);
		assertEquals(0, Game.cupScore);
		Phone.press(17);
		assertEquals(2, Player.screen);
	}
}
