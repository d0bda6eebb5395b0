package unnamed;

import java.util.Random;

/**
 * Integer trigonometry, with 512 angle units to a turn and results scaled to 1024, and random
 * numbers.
 */
public final class MathUtil
{
	private static final short[] COS = new short[512];
	private static final Random random = new Random();

	static
	{
		// Rounded half up: COS[0] = 1024 and COS[128] = 0.
		for (int i = 0; i < 512; i++)
			COS[i] = (short) Math.floor(Math.cos(i * Math.PI / 256) * 1024 + 0.5);
	}

	public static final short cos(int angle)
	{
		return COS[angle & 511];
	}

	public static final short sin(int angle)
	{
		return COS[(angle - 128) & 511];
	}

	/**
	 * Returns a value from min to max, both included.
	 */
	public static final int random(int min, int max)
	{
		// >>> 1 clears the sign bit, so the remainder is never negative.
		return min + (random.nextInt() >>> 1) % (max - min + 1);
	}
}
