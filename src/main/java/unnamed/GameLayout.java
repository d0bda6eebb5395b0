package unnamed;

/**
 * Fixed screen positions. Every value is shifted by baseUnit.
 */
public class GameLayout extends Screen
{
	/**
	 * This is always 12. For example, panelTop becomes 92 + 12 = 104.
	 */
	public static final int baseUnit = Math.max(12, 0);
	/**
	 * 25 - 12 = 13, clamped at zero if baseUnit ever exceeds 25.
	 */
	public static final int leftMargin = Math.max(25 - baseUnit, 0);
	public static final int rowHeightA = 22 + baseUnit;
	public static final int rowHeightB = 22 + baseUnit;
	public static final int panelHeight = 19 + baseUnit;
	public static final int panelTop = 92 + baseUnit;
	public static final int panelBottom = 79 + baseUnit;
	public static final int buttonTop = 89 + baseUnit;
	public static final int originX = 0 + baseUnit;
	public static final int originY = 0 + baseUnit;
	public static final int iconOffset = 1 + baseUnit;
	public static final int iconSpacing = 5 + baseUnit;
	public static final int iconGap = 2 + baseUnit;
	public static final int cursorX = 39 + baseUnit;
	public static final int cursorY = 109 + baseUnit;
	public static final int bannerY = 153 + baseUnit;

	public static final int bannerX = 0 + baseUnit;
	public static final int menuX = 39 + baseUnit;
	public static final int menuY = 0 + baseUnit;
	public static final int titleY = 3 + baseUnit;
	public static final int titleX = 10 + baseUnit;
	public static final int footerY = 46 + baseUnit;
	public static final int footerX = 51 + baseUnit;
	public static final int scrollX = 93 + baseUnit;
	public static final int scrollY = 93 + baseUnit;
	public static final int hintY = 93 + baseUnit;
	public static final int hintX = 142 + baseUnit;
	public static final int labelY = 132 + baseUnit;
	public static final int labelX = 49 + baseUnit;
	/**
	 * Derived from labelX: 61 + 7 = 68, so changing labelX also moves this.
	 */
	public static final int labelWidth = labelX + 7;
	public static final int labelGap = 9 + baseUnit;
	public static final int tailX = 102 + baseUnit;
	public static final int tailY = 45 + baseUnit;
	public static final int tailWidth = 47 + baseUnit;
	public static final int tailHeight = 39 + baseUnit;
	public static final int tailOffset = 44 + baseUnit;
}
