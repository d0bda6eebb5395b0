/*
 * Holds fixed vertical pixel positions for the game's screens as compile-time constants. Each is a
 * base offset plus topBarHeight, so a taller top bar moves every element down by the same amount,
 * and splashLogo2Y follows paperTextTop as well. The class extends Screen, which adds nothing, and
 * it has no methods or state beyond these constants.
 */
package unnamed;

/**
 * Fixed screen positions. Every value is shifted by topBarHeight.
 */
public class Layout extends Screen
{
	/**
	 * For example, puzzleY1 becomes 92 + 12 = 104.
	 */
	public static final int topBarHeight = 12;
	/**
	 * 25 - 12 = 13, clamped at zero if topBarHeight ever exceeds 25.
	 */
	public static final int bottomBarHeight = Math.max(25 - topBarHeight, 0);
	/**
	 * field0Y and field1Y both come to 34, and field2Y below comes to 31.
	 */
	public static final int field0Y = 22 + topBarHeight;
	public static final int field1Y = 22 + topBarHeight;
	public static final int field2Y = 19 + topBarHeight;
	public static final int puzzleY1 = 92 + topBarHeight;
	public static final int menuItemsY = 79 + topBarHeight;
	public static final int puzzleY0 = 89 + topBarHeight;
	/**
	 * Zero offsets, here and for statusY, menuTitleY and frameY, come to 12, the first row under
	 * the top bar.
	 */
	public static final int gameBackgroundY = 0 + topBarHeight;
	public static final int statusY = 0 + topBarHeight;
	public static final int statusIconY = 1 + topBarHeight;
	public static final int statusTextY = 5 + topBarHeight;
	public static final int timerY = 2 + topBarHeight;
	public static final int paperY = 39 + topBarHeight;
	public static final int fieldArrowsY = 109 + topBarHeight;
	/**
	 * splashTextY, at 165, is the largest position here.
	 */
	public static final int splashTextY = 153 + topBarHeight;

	public static final int menuTitleY = 0 + topBarHeight;
	public static final int titleArrowsY = 39 + topBarHeight;
	public static final int frameY = 0 + topBarHeight;
	public static final int titleY = 3 + topBarHeight;
	public static final int splashLogoY = 10 + topBarHeight;
	public static final int creditsTitleY = 46 + topBarHeight;
	public static final int scrollbarY = 51 + topBarHeight;
	/**
	 * puzzleY2, field0Origin and field1Origin all come to 105, while field2Origin comes to 114.
	 */
	public static final int puzzleY2 = 93 + topBarHeight;
	public static final int field0Origin = 93 + topBarHeight;
	public static final int field1Origin = 93 + topBarHeight;
	public static final int fieldSelectY = 142 + topBarHeight;
	public static final int puzzleNumberY = 132 + topBarHeight;
	public static final int paperTextTop = 49 + topBarHeight;
	/**
	 * Derived from paperTextTop: 61 + 7 = 68, so changing paperTextTop also moves this.
	 */
	public static final int splashLogo2Y = paperTextTop + 7;
	public static final int logoY = 9 + topBarHeight;
	public static final int field2Origin = 102 + topBarHeight;
	public static final int panelTop = 45 + topBarHeight;
	public static final int helpTitleY = 47 + topBarHeight;
	public static final int menuBackgroundY = 39 + topBarHeight;
	public static final int paperArrowsY = 44 + topBarHeight;
}
