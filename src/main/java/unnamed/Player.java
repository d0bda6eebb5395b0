/*
 * Holds settings as static fields with no behavior; vibration starts on, with two players, eight
 * channels and empty locale and name, and every other field starts at its default.
 */
package unnamed;

public final class Player
{
	public static int fadeLevel;
	public static int hueShift;
	public static int gain;
	public static long lastSaved;
	public static int depth;
	public static int keyRepeat;
	public static int brightness;
	public static int jumpHeight;
	public static boolean vibrate = true;
	public static byte mode;
	public static int maxPlayers = 2;
	public static int channelCount = 8;
	public static String locale = "";
	public static int contrast;
	public static int profile;
	public static int screen;
	public static String name = "";
	public static int language;
}
