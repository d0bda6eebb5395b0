package unnamed;

import java.util.Vector;

/**
 * Global game state, shared as static fields.
 */
public final class Game
{
	public static int selectedItem;
	public static int frameCounter;
	public static int stage;
	public static int level;
	public static int lives;
	public static Board currentScene;

	/**
	 * The references are final, but the array contents can still be changed.
	 */
	public static final int[] slotsA = { 0, 1, 2 };
	public static final int[] slotsB = { 3, 4, 5 };
	public static int[] tileIndices;
	public static int[] tileIndicesB;
	public static int[] tileIndicesC;

	public static String[] messages;
	public static int timer;
	public static byte difficulty;

	public static byte[] pattern;
	public static byte[] bufferA;
	public static byte[] bufferB;
	public static byte[] bufferC;

	public static int queueSize;
	public static final Vector eventQueue = new Vector();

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
	public static int rounds;
	public static int count;
	public static int variant;
	public static long startTime;
	public static long elapsedTime;
	public static short[] palette;
	public static byte defaultFlag;
	public static int yIndex;
	public static boolean paused;
	public static int bonus;
	public static String playerName;
	public static boolean wrapped;
	public static int lastKey;
	public static int extra;
	public static int offset;
	public static String hint;

	static
	{
		messages = new String[2];
		bufferA = new byte[16];
		bufferB = new byte[16];
		bufferC = new byte[16];
		// -1 means nothing is selected.
		selectedItem = -1;
		pattern = new byte[]{1, 2, 1, 3, 1, 2, 1, 1, 2, 3, 3, 1, 1, 2, 3, 1};

		// initialize event queue slots (8 entries x 2 = 16 elements)
		for (int i = 0; i < 8; i++)
		{
			// Entries alternate: even indices hold a String, odd indices hold an Integer. Readers
			// must cast by position.
			eventQueue.addElement("");
			eventQueue.addElement(new Integer(0));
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
		// Derived from defaultFlag: 1 - 1 = 0.
		yIndex = defaultFlag - 1;
	}
}
