/*
 * Holds game and match state as static fields with no methods; the static block sets the defaults
 * when the class is first loaded.
 */
package unnamed;

import java.util.Vector;

public final class Game
{
	public static int selectedItem;
	public static int frameCounter;
	public static int state;
	public static int level;
	public static int lives;
	public static Board board;

	/**
	 * These hold indices 0..2 and 3..5; the arrays are final, but their contents can still be
	 * changed.
	 */
	public static final int[] teamIndices = { 0, 1, 2 };
	public static final int[] opponentIndices = { 3, 4, 5 };
	public static int[] turnOrder;
	public static int[] tileIndicesB;
	public static int[] tileIndicesC;

	public static String[] playerNames;
	public static int timeLeft;
	public static byte difficulty;

	/**
	 * `teamStars`, `cupTeams`, `teamScores` and `bufferC` are each 16 entries long, one per index
	 * 0..15.
	 */
	public static byte[] teamStars;
	public static byte[] cupTeams;
	public static byte[] teamScores;
	public static byte[] bufferC;

	public static int queueSize;
	/**
	 * Alternates a name String and an Integer score, so entry n sits at elements 2n and 2n + 1.
	 */
	public static final Vector highscores = new Vector();

	public static int healthA;
	public static int scoreLimit;
	public static int speed;
	public static int maxRetries;
	public static int retryDelay;
	public static int startLevel;
	public static int pauseDelay;
	public static int soundOn;
	public static int tileSize;
	public static int maxEntities;
	public static int xOffset;
	public static int zOffset;
	public static int fieldF;
	public static int cupRound;
	public static int count;
	public static int mode;
	public static long startTime;
	public static long elapsedTime;
	public static short[] puzzles;
	public static byte defaultFlag;
	public static int yIndex;
	public static boolean paused;
	public static int bonus;
	public static String opponentName;
	public static boolean wrapped;
	public static int lastKey;
	public static int extra;
	public static int offset;
	public static String message;

	/**
	 * The match: phase and mode as the canvas reads them, the aim of the globulo whose turn it is
	 * (angle 512 to a turn, power 0..maxPower), and the scores of the first and second player.
	 */
	public static int phase;
	public static int angle;
	public static int power;
	public static final int maxPower = 32;
	public static int turn;
	public static int firstTurn;
	public static int lastTurn;
	public static int currentPlayer;
	public static boolean firstOnLeft = true;
	public static int score1;
	public static int score2;
	public static int result;
	public static boolean matchOver;
	public static int cupScore;

	static
	{
		playerNames = new String[2];
		cupTeams = new byte[16];
		teamScores = new byte[16];
		bufferC = new byte[16];
		selectedItem = -1;
		teamStars = new byte[]{1, 2, 1, 3, 1, 2, 1, 1, 2, 3, 3, 1, 1, 2, 3, 1};

		// initialize highscore slots (8 entries x 2 = 16 elements)
		for (int i = 0; i < 8; i++)
		{
			highscores.addElement("");
			highscores.addElement(new Integer(0));
		}

		scoreLimit = 220;
		speed = 40;
		maxRetries = 4;
		retryDelay = 6;
		startLevel = 1;
		pauseDelay = 30;
		soundOn = 1;
		tileSize = 8;
		maxEntities = 100;
		defaultFlag = 1;
		// `defaultFlag` is set to 1 just above, so `yIndex` starts at 0; these two assignments
		// must stay in this order.
		yIndex = defaultFlag - 1;
	}
}
