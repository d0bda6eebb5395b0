/*
 * Draws every screen of a 176x220 canvas: the splash animation, themed menu panels, text popups
 * with scrolling, the high-score, credits and help pages, and the in-game field with its globulos,
 * score bar and aiming beam. Images are loaded lazily into a static slot cache and released in
 * groups, while themed frame images are built by recolouring a PNG palette and rewriting that
 * chunk's CRC. Wrapped text goes through measure and measureText, which set the line and scroll
 * state that drawScrollingText, drawLines and the scrollbar then read. For the beam,
 * renderTeamPreview first captures a 54x54 screen region into sourcePixels and fixes
 * regionX/regionY. setPolygon and renderLighting then shade that region into targetPixels, which
 * is composited with drawRGB and cleared again by clearPixels.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds both static caches (images, fonts, theme frames, pixel buffers) and per-canvas drawing
 * state such as scrolling, arrow, tween and splash state, which the draw methods read and update
 * frame by frame.
 */
public final class MenuCanvas extends BaseCanvas {
    /**
     * 0 selects the paper layout of the main menu and 1 the themed panel. drawTitle sets it, and
     * drawTextPanel uses it to choose the text box and background.
     */
    public byte screenMode = 0;
    /**
     * Panel fill and accent colours, both copied from themeColors by applyTheme. The accent colour
     * fills text boxes, high-score rows, highlighted credit lines and the time bar.
     */
    private int panelColor = 0;
    private int accentColor = 0;
    /**
     * -2 matches no theme, so the first drawPanel call always applies one. onEnter resets it to -2
     * to force the colours and frames to be reloaded.
     */
    private int currentTheme = -2;

    /**
     * Walks the bounds box row by row and zeroes each pixel that falls inside the 54x54 region.
     * The next drawRGB with alpha then shows only freshly lit pixels. Example: boundX0 10, boundY0
     * 20, regionX 5, regionY 18 gives a start index of 5 + 54*2 = 113.
     */
    public final void clearPixels() {
        for(int count = (this.boundX1 - this.boundX0) * (this.boundY1 - this.boundY0), x = this.boundX0, y = this.boundY0, index = x - this.regionX + 54 * (y - this.regionY), n = 0; n < count; n++) {
            // Pixels of the bounds box outside the region are skipped, but the index still
            // advances with x so that it stays aligned.
            if(x >= this.regionX && x < this.regionX + 54 && y >= this.regionY && y < this.regionY + 54) {
                try {
                    MenuCanvas.targetPixels[index] = 0x00000000;
                } catch(Exception e) {
                    index--;
                }
            }
            index++;
            x++;
            // At the end of a box row, x wraps and the index is recomputed from scratch. The box
            // width usually differs from the 54-pixel stride, so simply continuing the count would
            // drift.
            if(x >= this.boundX1) {
                x = this.boundX0;
                y++;
                index = x - this.regionX + 54 * (y - this.regionY);
            }
        }
    }

    /**
     * Order matters here. initImageNames creates imageCache, and getImage indexes it, so it must
     * run before the splash images (slots 2, 30, 31, 32) are preloaded. Clearing splashInit makes
     * the first drawSplashFrame run initSplashAnim, and a zero splashEnd lets updateSplash record
     * when the animation finished.
     */
    public final void initResources() {
        Records.init();
        this.initImageNames();
        MenuCanvas.smallFont = new BitmapFont("/smallFont.png", "/smallFont.b2f");
        MenuCanvas.blackFont = new BitmapFont("/blackFont.png", "/blackFont.b2f");
        MenuCanvas.whiteFont = new BitmapFont("/whiteFont.png", "/whiteFont.b2f");
        this.splashInit = false;
        this.splashEnd = 0;
        MenuCanvas.getImage(2);
        MenuCanvas.getImage(32);
        MenuCanvas.getImage(30);
        MenuCanvas.getImage(31);
        // targetPixels starts fully transparent, so the first beam composite adds only pixels that
        // renderLighting writes.
        for(int length = MenuCanvas.targetPixels.length, i = 0; i < length; i++) {
            MenuCanvas.targetPixels[i] = 0x00000000;
        }
    }

    /**
     * Loads the field image and sets fieldY (where drawBoard and drawScoreBar place it) and
     * originY (the screen y that setPosition and computeBounds treat as field y zero). An index
     * outside 0..2 clears the image but leaves the previous fieldY and originY in place.
     */
    public final void loadField(int field) {
        if((field < 0) || (field >= 3)) {
            MenuCanvas.fieldImage = null;
            return;
        }
        MenuCanvas.fieldImage = MenuCanvas.loadImage("/field" + field + ".png");
        switch(field) {
        case 0:
            this.fieldY = Layout.field0Y;
            this.originY = Layout.field0Origin;
            return;
        case 1:
            this.fieldY = Layout.field1Y;
            this.originY = Layout.field1Origin;
            return;
        case 2:
            this.fieldY = Layout.field2Y;
            this.originY = Layout.field2Origin;
            return;
        default:
            return;
        }
    }

    /**
     * A LEFT anchor puts the 70-wide banner at x; otherwise x is its right edge. During
     * gameplay on screen 11, the backdrop behind it is repainted first.
     */
    public final void drawBanner(Graphics g, String s, int x, int y, int anchor) {
        int height = MenuCanvas.smallFont.height;
        int left = (anchor & Graphics.LEFT) != 0 ? x : x - 70;
        // The clip is a 70-wide strip of one small-font height directly above y 220, so only that
        // label area is touched.
        g.setClip(left, 220 - height, 70, height);

        // Only on screen 11 during game state 2 is the strip painted white and the backdrop
        // redrawn inside the clip (keepClip true), which erases the previous label before the new
        // one is drawn.
        if(Player.screen == 11 && Game.state == 2) {
            g.setColor(0xffffffff);
            g.fillRect(left, 220 - height, 70, height);
            this.drawBackdrop(g, true);
        }

        // A null label draws no text, so only the erased strip remains, or nothing outside that
        // screen and state.
        if(s != null) {
            MenuCanvas.smallFont.drawString(g, s, x, y, anchor);
        }
    }

    /**
     * Returns the y just below the wrapped text, which drawChoice uses to place its icon cells.
     * While rendering is set (an offscreen preview capture) nothing is drawn and -1 is returned.
     */
    private final int drawPopup(Graphics g, String s, BitmapFont font, int lineGap, int extraHeight) {
        if(this.rendering) {
            return -1;
        }

        g.setClip(0, 0, 176, 220);
        int textHeight = this.measureText(s, font, 123, 220, lineGap, false);
        // The 32 + 7 pixels are frame margins around the text, and extraHeight reserves room below
        // it. Heights under 68 are raised to 68, and half the shortfall moves the text down to
        // keep it centred. Example: textHeight 10 gives 49, so the offset becomes 16 + 9 = 25, the
        // height 68 and top (220 - 68) >> 1 = 76, and the method returns 111.
        int height = textHeight + 32 + 7 + extraHeight;
        int offset = 16;
        if(height < 68) {
            offset = 16 + (68 - height >> 1);
            height = 68;
        }

        int top = 220 - height >> 1;
        // Frame image 19 is drawn as a nine-slice box with borders 67, 31, 38 and 37 and a solid
        // interior. drawFrame leaves the clip on the interior, so the next step resets it.
        this.drawFrame(g, MenuCanvas.getImage(19), 10, top, 155, height, 67, 31, 38, 37, -3346706);
        g.setClip(0, 0, 176, 220);
        // The popupQueue image is centred at x 86 with its top 7 pixels above the popup's bottom
        // edge, ((220 + height) >> 1) being that edge.
        g.drawImage(MenuCanvas.getImage(20), 86, (220 + height >> 1) - 7, 0x11);
        this.drawScrollingText(g, s, font, lineGap, 88, top + offset, 123, textHeight, 0x11);
        return top + offset + textHeight;
    }

    /**
     * Nine-slice box. drawCorners places the image corners, drawTiled repeats the middle strip of
     * each image border along the four edges, and the interior is filled with color. The clip is
     * left on the interior rectangle, so callers that draw outside it must reset the clip.
     */
    private final void drawFrame(Graphics g, Image image, int x, int y, int width, int height, int left, int top, int right, int bottom, int color) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        this.drawCorners(g, image, x, y, width, height, left, top, right, bottom);
        int innerWidth = width - left - right;
        int innerX = x + left;
        int innerHeight = height - top - bottom;
        int innerY = y + top;
        // Width and height of the image's centre strip, which is the piece repeated along the
        // edges.
        int tileWidth = imageWidth - right - left;
        int tileHeight = imageHeight - top - bottom;
        int endY = y + height;
        int endX = x + width;
        // Top and bottom edges are tiled horizontally, then the left and right edges vertically
        // (last argument 1).
        this.drawTiled(g, image, innerX, y, innerWidth, left, 0, tileWidth, top, 0);
        this.drawTiled(g, image, innerX, endY - bottom, innerWidth, left, imageHeight - bottom, tileWidth, bottom, 0);
        this.drawTiled(g, image, x, innerY, innerHeight, 0, top, left, tileHeight, 1);
        this.drawTiled(g, image, endX - right, innerY, innerHeight, imageWidth - right, top, right, tileHeight, 1);
        g.setColor(color);
        g.setClip(innerX, innerY, innerWidth, innerHeight);
        g.fillRect(innerX, innerY, innerWidth, innerHeight);
    }

    /**
     * Each corner is drawn by clipping to the corner box and positioning the whole image so its
     * matching corner lines up. For the bottom-right corner the image goes at (endX - imageWidth,
     * endY - imageHeight). A zero border size gives an empty clip, so that corner draws nothing.
     */
    private final void drawCorners(Graphics g, Image image, int x, int y, int width, int height, int left, int top, int right, int bottom) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int endX = x + width;
        int endY = y + height;
        g.setClip(x, y, left, top);
        g.drawImage(image, x, y, 0x14);
        g.setClip(endX - right, y, right, top);
        g.drawImage(image, endX - imageWidth, y, 0x14);
        g.setClip(endX - right, endY - bottom, right, bottom);
        g.drawImage(image, endX - imageWidth, endY - imageHeight, 0x14);
        g.setClip(x, endY - bottom, left, bottom);
        g.drawImage(image, x, endY - imageHeight, 0x14);
    }

    /**
     * Repeats a tileWidth x tileHeight piece taken from (srcX, srcY) along length pixels:
     * horizontally when vertical is 0, otherwise downwards. A zero-sized piece returns at once,
     * because the loop step would be 0 and the loop would never end.
     */
    private final void drawTiled(Graphics g, Image image, int x, int y, int length, int srcX, int srcY, int tileWidth, int tileHeight, int vertical) {
        if((tileWidth <= 0) || (tileHeight <= 0)) {
            return;
        }

        // The last piece is clipped to what remains of length. Example: length 50 with 20-wide
        // pieces draws widths 20, 20 and 10. At exactly 40 the final pass clips to width 0 and
        // draws nothing.
        for(int i = 0; i <= length; i += vertical == 0 ? tileWidth : tileHeight) {
            g.setClip(x, y, vertical == 0 ? Math.min(tileWidth, length - i) : tileWidth, vertical == 0 ? tileHeight : Math.min(tileHeight, length - i));
            // The image is shifted by -srcX, -srcY so that the chosen source piece lands inside
            // the clip.
            g.drawImage(image, x - srcX, y - srcY, 0x14);
            x += (vertical == 0 ? tileWidth : 0);
            y += (vertical == 0 ? 0 : tileHeight);
        }
    }

    private final void drawPaper(Graphics g) {
        g.setClip(0, 0, 176, 220);
        g.drawImage(MenuCanvas.getImage(10), 37, Layout.paperY, 0x14);
    }

    public final void drawMessage(Graphics g, String s) {
        this.drawTextPanel(g, s, MenuCanvas.smallFont, 0, 0, 176, 0, false, true);
    }

    /**
     * Returns the y just below the text. In screen mode 1 the box lies inside the themed panel (x
     * 34, width 100); otherwise it lies on the paper (x 41, width 88). In both cases the usable
     * height shrinks as top moves below the layout's starting line. extraHeight is extra space
     * reserved under the text for the caller's own drawing.
     */
    private final int drawTextPanel(Graphics g, String s, BitmapFont font, int lineGap, int top, int areaWidth, int extraHeight, boolean keepPosition, boolean centered) {
        int x = 0;
        int y = 0;
        int width = 0;
        int maxHeight = 0;
        switch(this.screenMode) {
        case 1:
            x = 34;
            y = Math.max(top, Layout.panelTop) + 2;
            width = 100;
            maxHeight = 117 - (y - Layout.panelTop) - 4;
            break;
        default:
            x = 41;
            y = Math.max(top, Layout.paperTextTop);
            width = 88;
            maxHeight = 86 - (y - Layout.paperTextTop);
            break;
        }

        int textHeight = this.measureText(s, font, width, maxHeight, lineGap, keepPosition);
        int boxHeight = textHeight + extraHeight;
        // Centring happens only when the text fits. Example on paper: maxHeight 86 and boxHeight
        // 30 move y down by 28.
        if(centered && (!this.scrolling)) y += maxHeight - boxHeight >> 1;
        switch(this.screenMode) {
        case 0:
            this.drawPaper(g);
            // On paper, the vertical arrows appear only when the text scrolls.
            if(this.scrolling) this.drawHitArrows(g, MenuCanvas.getImage(11), 32, 32, 146, Layout.paperArrowsY, 108, 1, 0x14);
            break;
        case 1:
            g.setClip(0, 0, 176, 220);
            g.setColor(this.accentColor);
            // Centred text gets an accent box fitted to its height; otherwise the box covers the
            // whole area, so scrolled text has a fixed background.
            if(centered) g.fillRect(x - 1, y - 1, width + 2, boxHeight + 2);
            else g.fillRect(x - 1, y - 1, width + 2, maxHeight + 2);
            break;
        default:
            break;
        }

        // The text is drawn horizontally centred, at the box's middle x.
        this.drawScrollingText(g, s, font, lineGap, x + (width >> 1), y, width, boxHeight, Graphics.HCENTER);
        return y + textHeight;
    }

    /**
     * Wraps the text and returns the height to reserve. A block taller than maxHeight switches on
     * scrolling, and the returned height is capped at maxHeight; a block that fits scrolls back to
     * the top. Scrolling state is only changed when measure reports a fresh wrap.
     */
    private final int measureText(String s, BitmapFont font, int width, int maxHeight, int lineGap, boolean keepPosition) {
        boolean wrapped = this.measure(s, font, width);
        int lineHeight = font.height;
        // Wrapping gives lineCount - 1 lines, each taking the line height plus the gap, with the
        // last gap removed. Example: 3 lines of height 8 with gap 0 give 24. With the popup gap of
        // -1 they give 3 * 7 + 1 = 22.
        int totalHeight = (this.lineCount - 1) * (lineHeight + lineGap) - lineGap;
        if(wrapped) {
            if(totalHeight > maxHeight) {
                this.scrolling = true;
                this.initScroll(totalHeight, maxHeight, keepPosition);
                // Lines that fit in the window, plus two for the lines that are only partly
                // visible at the top and bottom. Example: maxHeight 86 at pitch 8 gives 10 + 2 =
                // 12.
                this.visibleLines = ((maxHeight + lineGap) / (lineHeight + lineGap)) + 2;
            } else {
                this.scrolling = false;
                this.initScroll(totalHeight, maxHeight, keepPosition);
                // When the text fits, every wrapped line is drawn.
                this.visibleLines = this.lineCount - 1;
            }
        }

        if(this.scrolling) return maxHeight;
        else return totalHeight;
    }

    /**
     * Clips to the text box; for an HCENTER anchor, x is the box centre. While scrolling, the
     * offset advances at most once per 150 ms, by 1 pixel when smoothScroll is set and by 6
     * otherwise, and drawing starts from the first line that is at least partly visible.
     */
    private final void drawScrollingText(Graphics g, String s, BitmapFont font, int lineGap, int x, int y, int width, int height, int anchor) {
        long now = 0;
        int firstLine = 0;
        g.setClip((anchor & Graphics.HCENTER) != 0 ? x - (width >> 1) : x, y, width, height);

        if(this.scrolling) {
            if((now = System.currentTimeMillis()) > (this.lastScrollTime + 150)) {
                if(this.smoothScroll) this.updateScroll(1);
                else this.updateScroll(6);
                this.lastScrollTime = now;
            }

            int lineHeight = font.height + lineGap;
            // Skipped whole lines are not drawn. The start y moves back by the pixel offset, then
            // forward by the lines skipped at the line pitch, leaving only the partial-line offset.
            firstLine = this.scrollOffset / lineHeight;
            y -= this.scrollOffset;
            y += firstLine * lineHeight;
        }

        // drawLines draws visibleLines lines from firstLine; the clip hides whatever falls outside
        // the box.
        this.drawLines(g, s, font, lineGap, x, y, firstLine, this.visibleLines, anchor);
    }

    /**
     * Mode 1 clears to black, other modes to white. Mode 0 shows the two logos with two text
     * lines, and the other modes play the animated splash. The result tells the caller it may move
     * on: always true for modes 0 and 1. For mode 2 it is true only once the animation is done and
     * 2000 ms have passed since splashEnd.
     */
    public final boolean drawSplash(Graphics g, int mode) {
        this.clearScreen(g, mode == 1 ? 0xff000000 : 0xffffffff);
        MenuCanvas.splashShown = true;
        boolean done = false;

        switch(mode) {
        case 0:
            g.drawImage(MenuCanvas.getImage(0), 88, Layout.splashLogoY, 0x11);
            // The first text line sits halfway between the bottom of logo 0 and
            // Layout.splashLogo2Y, less half the font height: (logoY + h0 + logo2Y - fontHeight)
            // >> 1.
            MenuCanvas.blackFont.drawString(g, Texts.get("splash.and"), 88, Layout.splashLogoY + MenuCanvas.getImage(0).getHeight() + Layout.splashLogo2Y - MenuCanvas.blackFont.height >> 1, 0x11);
            g.setClip(0, 0, 176, 220);
            g.drawImage(MenuCanvas.getImage(1), 88, Layout.splashLogo2Y, 0x11);
            MenuCanvas.blackFont.drawString(g, Texts.get("splash.presents"), 88, Layout.splashTextY, 0x11);
            break;
        default:
            done = this.drawSplashFrame(g);
            break;
        }

        // While key state 19 is held, a fixed text string is drawn over a black strip two
        // system-font lines high at the bottom of the screen.
        if(this.isKeyDown(19)) {
            String s = "17/08/2006-15:42";
            int height = g.getFont().getHeight();
            g.setClip(0, 220 - (2 * height), 176, 2 * height);
            g.setColor(0x00000000);
            g.fillRect(0, 220 - (2 * height), 176, 2 * height);
            g.setColor(0x00ffffff);
            g.drawString(s, 0, 220 - height, 0x24);
        }

        if(mode == 2) {
            if(!done) return false;
            if((System.currentTimeMillis() - this.splashEnd) < 2000) return false;
        }

        return true;
    }

    /**
     * Four sprites (image slots 2, 30, 31, 32) each get a start and an end position, stored as x,y
     * pairs at index i*2. Only the first four position entries are copied, but updateSplash
     * overwrites all eight on its first call. splashBlink 6 sets up the bounce that runs after the
     * slide.
     */
    public final void initSplashAnim() {
        this.splashFrom = new int[] {0, 0, -59, 351, 152, 216, -45, 124};
        this.splashTo = new int[] {0, -73, 26, 140, 74, 64, 24, 78};
        this.splashPos = new int[8];
        this.splashIds = new int[] {2, 30, 31, 32};

        for(int i = 0; i < 4; i++) this.splashPos[i] = this.splashFrom[i];
        this.splashDone = false;
        this.splashInit = true;
        this.splashBlink = 6;
        this.splashStart = System.currentTimeMillis();
    }

    /**
     * Slides each sprite linearly from its start to its end over 500 ms. After that, the y of
     * sprite 0 bounces around its end value once per 30 ms as splashBlink counts down. Returns
     * true once both phases are over.
     */
    public final boolean updateSplash() {
        long now = System.currentTimeMillis();

        if(!this.splashDone) {
            long elapsed = Math.min(now - this.splashStart, 500);

            for(int i = 0; i < 4; i++) {
                int dx = this.splashTo[(i * 2) + 0] - this.splashFrom[(i * 2) + 0];
                int dy = this.splashTo[(i * 2) + 1] - this.splashFrom[(i * 2) + 1];
                // The elapsed time is capped at 500, so elapsed * dx stays small. Example: sprite
                // 0 moves y from 0 to -73, and at 250 ms y = -18250 / 500 = -36 (truncated toward
                // zero).
                this.splashPos[(i * 2) + 0] = this.splashFrom[(i * 2) + 0] + ((int)(elapsed * dx) / 500);
                this.splashPos[(i * 2) + 1] = this.splashFrom[(i * 2) + 1] + ((int)(elapsed * dy) / 500);
            }

            if(elapsed >= 500) {
                this.splashDone = true;
                this.blinkTime = now;
            }
        } else if(this.splashBlink > 0) {
            if((now - this.blinkTime) > 30) {
                // Even counts add and odd counts subtract, so the offsets run +6, -5, +4, -3, +2,
                // -1, and y ends one pixel above the end value.
                int sign = ((this.splashBlink & 1) == 0) ? 1 : -1;
                this.splashPos[1] = this.splashTo[1] + (this.splashBlink * sign);
                this.splashBlink--;
                this.blinkTime = now;
            }
        }

        if(this.splashDone && (this.splashBlink == 0)) {
            // splashEnd is stored only once, so drawSplash's 2000 ms hold counts from the moment
            // the animation first finished.
            if(this.splashEnd == 0) this.splashEnd = now;
            return true;
        }

        return false;
    }

    /**
     * Initialises the animation on first use, advances it and draws the four sprites top-left
     * anchored (0x14).
     */
    private final boolean drawSplashFrame(Graphics g) {
        if(!this.splashInit) this.initSplashAnim();
        boolean done = this.updateSplash();
        for(int i = 0; i < 4; i++) g.drawImage(MenuCanvas.getImage(this.splashIds[i]), this.splashPos[(i * 2) + 0], this.splashPos[(i * 2) + 1], 0x14);
        return done;
    }

    /**
     * Screen 6 uses panel theme 0, screen 8 theme 1 and game state 3 theme 4. Every other case
     * uses the paper layout of the main menu.
     */
    public final void drawTitle(Graphics g) {
        int theme = -1;

        switch(Player.screen) {
        case 6:
            this.screenMode = 1;
            theme = 0;
            break;
        case 8:
            this.screenMode = 1;
            theme = 1;
            break;
        default:
            if(Game.state != 3) {
                this.screenMode = 0;
                break;
            }

            this.screenMode = 1;
            theme = 4;
            break;
        }

        this.clearScreen(g, 0xffffffff);
        this.menuDirty = true;
        // menuDirty is set just before this check, so on every call the screen is cleared and
        // background image 5 is redrawn centred. textDirty then makes drawBottomBar repaint the
        // softkey labels over the fresh background.
        if((this.screenMode == 0) || (theme != this.currentTheme) || this.menuDirty) {
            this.clearScreen(g, 0xffffffff);
            g.drawImage(MenuCanvas.getImage(5), 88, 220 - MenuCanvas.getImage(5).getHeight() >> 1, 0x11);
            this.textDirty = true;
            this.menuDirty = false;
        }

        switch(this.screenMode) {
        case 0:
            this.drawMainMenu(g);
            return;
        case 1:
            this.drawPanel(g, theme);
            break;
        default:
            break;
        }
    }

    /**
     * A theme has two colours at themeColors[theme * 2] and three images at themeImageCache[theme *
     * 3]. The theme must be in range (0 to 4), and its images must already be built by loadImages,
     * or the frames are null.
     */
    private final void applyTheme(int theme) {
        this.panelColor = MenuCanvas.themeColors[(theme * 2) + 0];
        this.accentColor = MenuCanvas.themeColors[(theme * 2) + 1];
        MenuCanvas.frameTop = MenuCanvas.themeImageCache[(theme * 3) + 0];
        MenuCanvas.frameSide = MenuCanvas.themeImageCache[(theme * 3) + 1];
        MenuCanvas.frameBottom = MenuCanvas.themeImageCache[(theme * 3) + 2];
    }

    /**
     * Reapplies colours and frames only when the theme changes. The panel is a 110x107 fill at x
     * 31 framed by two images: the left 25 columns of frameSide, and the top 55 rows of frameTop.
     * The same images, shifted and clipped, supply the right side and bottom.
     */
    private final void drawPanel(Graphics g, int theme) {
        if(theme != this.currentTheme) {
            this.applyTheme(theme);
            this.currentTheme = theme;
        }

        g.setClip(0, 0, 176, 220);
        int y = Layout.frameY;
        g.setColor(this.panelColor);
        g.fillRect(31, y + 55, 110, 107);
        g.setClip(6, y + 55, 25, 220);
        g.drawImage(MenuCanvas.frameSide, 6, y + 55, 0x14);
        g.setClip(6, y, 176, 55);
        g.drawImage(MenuCanvas.frameTop, 6, y, 0x14);
        // The bottom border reuses frameTop drawn 107 pixels lower, clipped to the rows below the
        // fill. That shows the image's part below its first 55 rows.
        g.setClip(6, y + 55 + 107, 176, MenuCanvas.frameTop.getHeight() - 55);
        g.drawImage(MenuCanvas.frameTop, 6, y + 107, 0x14);
        // The right border reuses frameSide drawn at x 116 and clipped from x 141, which is image
        // column 25 onward.
        g.setClip(141, y + 55, MenuCanvas.frameSide.getWidth() - 25, 220);
        g.drawImage(MenuCanvas.frameSide, 116, y + 55, 0x14);
    }

    /**
     * Draws background image 6, then title image 8 on every screen except 2. Screen 9 also gets
     * the quit caption.
     */
    private final void drawMainMenu(Graphics g) {
        g.setClip(0, 0, 176, 220);
        g.drawImage(MenuCanvas.getImage(6), 15, Layout.menuBackgroundY, 0x14);
        if(Player.screen != 2) g.drawImage(MenuCanvas.getImage(8), 36, Layout.menuTitleY, 0x14);
        if(Player.screen == 9) this.drawTitleText(g, Texts.get("menu.quit"));
    }

    public final void drawLogo(Graphics g) {
        g.setClip(0, 0, 176, 220);
        g.drawImage(MenuCanvas.getImage(3), 7, Layout.logoY, 0x14);
    }

    public final void drawTitleText(Graphics g, String s) {
        MenuCanvas.whiteFont.drawString(g, s, 88, Layout.titleY, 0x11);
    }

    /**
     * Arrow state 2 hides an arrow. Disabling sets 2, and re-enabling only turns 2 back into 0, so
     * a pressed state 1 is kept until it times out. The pair comes from image 13 (17x19 frames) at
     * x 2, with the right arrow 172 - 17 = 155 pixels further on.
     */
    public final void drawArrows(Graphics g, boolean left, boolean right) {
        if(!left && (this.hArrowState[0] != 2)) this.hArrowState[0] = 2;
        else if(left && (this.hArrowState[0] == 2)) this.hArrowState[0] = 0;

        if(!right && (this.hArrowState[1] != 2)) this.hArrowState[1] = 2;
        else if(right && (this.hArrowState[1] == 2)) this.hArrowState[1] = 0;

        this.drawHitArrows(g, MenuCanvas.getImage(13), 17, 19, 2, Layout.titleArrowsY, 172, 0, 0x14);
    }

    /**
     * Image 9 stacks, for each row style, a selected frame above an unselected one. ROW_OFFSETS
     * gives the style's first frame. Example: style 1 unselected reads from source y 40 + 20 = 60.
     * The label is centred at x 88 whatever x is, in white when selected and black otherwise.
     */
    private final void drawListItem(Graphics g, String s, int row, int x, int y, boolean selected) {
        g.setClip(x, y, 176, MenuCanvas.ROW_HEIGHTS[row]);
        g.drawImage(MenuCanvas.getImage(9), x, y - MenuCanvas.ROW_OFFSETS[row] - (MenuCanvas.ROW_HEIGHTS[row] * (selected ? 0 : 1)), 0x14);
        ((selected) ? MenuCanvas.whiteFont : MenuCanvas.blackFont).drawString(g, s, 88, y, 0x11);
    }

    /**
     * The menu id picks the row-style sequence: -1001 the special order, 0 the full order,
     * anything else the short one. Item i is drawn in style rows[i], indented by 35 +
     * ROW_X[style], and y advances by that style's height plus gap.
     */
    public final void drawMenuItems(Graphics g, int menu, String[] items, int selected) {
        int[] rows = null;
        g.setClip(0, 0, 176, 220);

        switch(menu) {
        case -1001:
            rows = MenuCanvas.ITEM_ORDER_SPECIAL;
            break;
        case 0:
            rows = MenuCanvas.ITEM_ORDER_ALL;
            break;
        default:
            rows = MenuCanvas.ITEM_ORDER_SHORT;
            break;
        }

        int y = Layout.menuItemsY;

        for(int i = 0; i < items.length; i++) {
            int row = rows[i];
            this.drawListItem(g, items[i], row, 35 + MenuCanvas.ROW_X[row], y, i == selected);
            // The selection arrow (image 7) is right-aligned against the item's left edge, so it
            // sits just outside the row.
            if(i == selected) {
                g.setClip(0, 0, 176, 220);
                g.drawImage(MenuCanvas.getImage(7), 35 + MenuCanvas.ROW_X[row] - MenuCanvas.getImage(7).getWidth(), y, 0x14);
            }
            y += (MenuCanvas.ROW_HEIGHTS[row] + MenuCanvas.ROW_GAP[row]);
        }
    }

    /**
     * Shows 8 rows, 15 pixels apart. Game.highscores stores name and score pairs at 2i and 2i + 1.
     * An empty name leaves the row blank, and "*" is replaced by the default player name.
     */
    private final void drawHighscores(Graphics g, int highlighted) {
        int y = Layout.panelTop;

        for(int i = 0; i < 8; i++) {
            g.setClip(0, 0, 176, 220);
            // The highlighted rank gets a double white outline while bit 8 of the millisecond
            // clock is clear, so it blinks 256 ms on and 256 ms off.
            if((i == highlighted) && ((System.currentTimeMillis() & 0x100) == 0)) {
                g.setColor(0xffffff);
                g.drawRect(30, y - 2, 107, 15);
                g.drawRect(31, y - 1, 105, 13);
            }

            g.setColor(this.accentColor);
            g.fillRect(32, y, 104, 12);
            String s = (String)Game.highscores.elementAt((i * 2) + 0);

            int score = ((Integer)Game.highscores.elementAt((i * 2) + 1)).intValue();

            if(s.length() > 0) {
                if(s.compareTo("*") == 0) s = Texts.get("default_player_name");
                MenuCanvas.smallFont.drawString(g, (i + 1) + "-" + s, 34, y + 1, 0x14);
                // Anchor 0x18 is TOP|RIGHT, so the scores line up on their right edge at x 134.
                MenuCanvas.smallFont.drawString(g, String.valueOf(score), 134, y + 1, 0x18);
            }
            y += 15;
        }
    }

    /**
     * Uses the large thumb (image 28) when total is at most visible + 2, otherwise the small one
     * (image 29). The thumb moves through 87 minus its height in proportion to position / (total -
     * 1). Example: total 41, position 20 and a 7-pixel thumb give 80 * 20 / 40 = 40. The max(1,
     * ...) avoids dividing by zero when total is 1.
     */
    private final void drawScrollbar(Graphics g, int total, int visible, int position) {
        Image im = MenuCanvas.getImage(29);
        if(total <= (visible + 2)) im = MenuCanvas.getImage(28);
        int offset = ((87 - im.getHeight()) * position) / Math.max(1, total - 1);
        int top = Layout.scrollbarY + 18;
        g.setClip(0, 0, 176, 220);
        g.drawImage(im, 146, top + offset, 0x14);
        // The arrows come from frameBottom, the current theme's third image: 22x18 frames at x 145
        // with the second arrow 123 - 18 pixels lower.
        this.drawHitArrows(g, MenuCanvas.frameBottom, 22, 18, 145, Layout.scrollbarY, 123, 1, 0x14);
    }

    /**
     * Returns all four arrows to state 0 (shown, not pressed).
     */
    public final void resetScroll() {
        for(int i = 0; i < this.vArrowState.length; i++) this.vArrowState[i] = 0;
        for(int i = 0; i < this.hArrowState.length; i++) this.hArrowState[i] = 0;
    }

    /**
     * The strip image holds four frames of width `width`: the first arrow normal and pressed, then
     * the second arrow normal and pressed. Orientation 1 stacks the pair vertically with the
     * anchor adjusting x; any other value places them side by side with the anchor adjusting y.
     * Both pairs share arrowTimes[0] and arrowTimes[1].
     */
    public final void drawHitArrows(Graphics g, Image image, int width, int height, int x, int y, int span, int orientation, int anchor) {
        int dx = 0;
        int dy = 0;
        int[] states = null;

        switch(orientation) {
        case 1:
            if((anchor & Graphics.HCENTER) != 0) x -= width / 2;
            else if((anchor & Graphics.RIGHT) != 0) x -= width;
            dx = 0;
            // The second arrow's offset makes the pair span exactly span pixels. Example: span 108
            // with 32-high arrows puts the second one 76 pixels below the first.
            dy = span - height;
            states = this.vArrowState;
            break;
        default:
            if((anchor & Graphics.VCENTER) != 0) y -= height / 2;
            else if((anchor & Graphics.BOTTOM) != 0) y -= height;
            dx = span - width;
            dy = 0;
            states = this.hArrowState;
            break;
        }

        long now = System.currentTimeMillis();

        // state 2 hides the arrow, state 1 shows it pressed for 100 ms
        int state;
        if((state = states[0]) != 2) {
            g.setClip(x, y, width, height);
            // The frame index is 0 plus the state, and the image is shifted left by frame * width.
            // The pressed frame drops back to 0 once 100 ms have passed since its key press.
            g.drawImage(image, x - width * (0 + state), y, 0x14);
            if((state == 1) && ((now - this.arrowTimes[0]) > 100)) states[0] = 0;
        }

        int y2 = y + dy;
        int x2 = x + dx;

        if((state = states[1]) != 2) {
            g.setClip(x2, y2, width, height);
            // The second arrow's frames start at index 2. Example: pressed gives frame 3, so the
            // image shifts by 3 * width.
            g.drawImage(image, x2 - width * (2 + state), y2, 0x14);
            if((state == 1) && ((now - this.arrowTimes[1]) > 100)) states[1] = 0;
        }
    }

    /**
     * Compares each label with the last one drawn, treating two nulls as equal. A change in either
     * stores both and sets textDirty. Labels are redrawn only while textDirty is set, which other
     * code also sets after erasing the bottom area.
     */
    public final void drawBottomBar(Graphics g, String left, String right) {
        boolean leftChanged = true;
        boolean rightChanged = true;
        if(((left == null) && (this.bottomLeft == null)) || ((left != null) && (this.bottomLeft != null) && (left.compareTo(this.bottomLeft) == 0))) leftChanged = false;
        if(((right == null) && (this.bottomRight == null)) || ((right != null) && (this.bottomRight != null) && (this.bottomRight.compareTo(right) == 0))) rightChanged = false;
        if(rightChanged || leftChanged) {
            this.bottomLeft = left;
            this.bottomRight = right;
            this.textDirty = true;
        }

        if(this.textDirty) {
            // Anchor 36 is BOTTOM|LEFT at x 5, and 40 is BOTTOM|RIGHT at x 171. drawBanner
            // therefore places the right label's strip from x 101.
            this.drawBanner(g, left, 5, 220, 36);
            this.drawBanner(g, right, 171, 220, 40);
            this.textDirty = false;
        }
    }

    /**
     * Draws the title panel, the prompt message below it, and a selected row-style-3 item used as
     * the input box, with the typed text centred inside.
     */
    public final void drawNameEntry(Graphics g, StringBuffer sb) {
        String message = Texts.get("msg.enter_pseudo");
        String title = Texts.get("title.enter_pseudo");
        // The panel reserves room for the message, the input row and 4 pixels, so the whole block
        // is centred together.
        int extraHeight = this.measureText(message, MenuCanvas.smallFont, 88, 86, 0, false) + MenuCanvas.ROW_HEIGHTS[3] + 4;
        int y = this.drawTextPanel(g, title, MenuCanvas.smallFont, 0, 0, 176, extraHeight, false, true);
        y += 2;
        // The message is measured again because drawTextPanel has just measured the title, and the
        // line and scroll state must describe the message before drawScrollingText draws it.
        int messageHeight = this.measureText(message, MenuCanvas.smallFont, 88, 86, 0, false);
        this.drawScrollingText(g, message, MenuCanvas.smallFont, 0, 85, y, 88, 220, Graphics.HCENTER);
        int rowY = y + (messageHeight + 2);
        this.drawListItem(g, "", 3, 47, rowY, true);
        // The entry text is centred at 47 + 75/2 = 84 and vertically within the 18-pixel row.
        MenuCanvas.smallFont.drawString(g, sb.toString(), 47 + (MenuCanvas.ROW_WIDTHS[3] >> 1), rowY + (MenuCanvas.ROW_HEIGHTS[3] - MenuCanvas.smallFont.height >> 1), 0x11);
    }

    /**
     * Shows one of two credit pages, chosen by creditsMode. Entering the screen while creditsShown
     * is false resets it to page 0. The text is re-wrapped only when creditsDirty is set, with a
     * fixed 12-pixel line pitch (gap 12 minus font height). It scrolls 6 pixels per call, and
     * lines are drawn one by one here instead of through drawLines.
     */
    public final void drawCredits(Graphics g) {
        if(!MenuCanvas.creditsShown) {
            this.creditsMode = 0;
            this.creditsDirty = true;
        }

        String title = (this.creditsMode == 0) ? Texts.get("credits_title_bto") : Texts.get("credits_title_globZ");
        String text = (this.creditsMode == 0) ? Texts.get("credits_bto") : Texts.get("credits_globZ");
        int viewHeight = 117 - MenuCanvas.whiteFont.height;

        if(this.creditsDirty) {
            this.measureText(text, MenuCanvas.smallFont, 104, viewHeight, 12 - MenuCanvas.smallFont.height, false);
            this.creditsDirty = false;
        }

        this.updateScroll(6);
        int top = Layout.panelTop + MenuCanvas.whiteFont.height;
        int y = top - this.scrollOffset;
        // Whole scrolled lines are skipped and only the remainder moves the start. Example: offset
        // 30 gives firstLine 2 and y = top - 30 + 24 = top - 6.
        int firstLine = this.scrollOffset / 12;
        y += firstLine * 12;
        MenuCanvas.whiteFont.drawString(g, title, 84, Layout.creditsTitleY, 0x11);

        int lastLine = Math.min(firstLine + this.visibleLines, this.lineCount - 1);

        for(int line = firstLine; line < lastLine; line++) {
            // A line's start index may point at the newline that ended the previous line; that
            // character is stepped over.
            int start = (text.charAt(this.lineStarts[line]) != '\n') ? this.lineStarts[line] : this.lineStarts[line] + 1;

            int length;
            if((length = this.lineStarts[line + 1] - start) > 0) {
                String part;
                // lines starting with '$' are drawn highlighted
                if((part = text.substring(start, this.lineStarts[line + 1])).startsWith("$")) {
                    g.setColor(this.accentColor);
                    g.setClip(32, top, 104, viewHeight);
                    g.fillRect(32, y, 104, 12);
                    part = part.substring(1);
                }

                g.setClip(32, top, 104, viewHeight);
                MenuCanvas.smallFont.drawClipped(g, part, 84, y + 1, 0x11);
            }

            y += 12;
        }

        // The scrollbar gets range + 1 positions, and the offset is clamped so the thumb stays
        // inside its track.
        int range = this.scrollMax - this.scrollMin;
        this.drawScrollbar(g, range + 1, 0, Math.min(this.scrollOffset, range));
        // Setting this keeps the chosen page on later calls until releaseCredits clears it.
        MenuCanvas.creditsShown = true;
        this.drawArrows(g, true, true);
    }

    /**
     * On the first entry (helpShown false), builds the help theme frames and resets the arrows.
     * Setting currentTheme to -2 makes the next drawPanel reapply the theme.
     */
    public final void onEnter(int screen) {
        if(!MenuCanvas.helpShown) {
            this.loadImages(MenuCanvas.HELP_IMAGES);
            this.resetScroll();
        }

        this.currentTheme = -2;
    }

    /**
     * Title and text come from keys ending in the page number. The text box starts 3 pixels below
     * a black-font line under the title and is not centred, and the scrollbar appears only when
     * the text scrolls.
     */
    public final void drawHelp(Graphics g, int page) {
        MenuCanvas.whiteFont.drawString(g, Texts.get("help.title" + page), 84, Layout.helpTitleY, 0x11);
        int top = Layout.helpTitleY + MenuCanvas.blackFont.height + 3;
        this.drawTextPanel(g, Texts.get("help.text" + page), MenuCanvas.smallFont, 0, top, 176, 0, false, false);
        if(this.scrolling) {
            int range = this.scrollMax - this.scrollMin;
            this.drawScrollbar(g, range + 1, 0, Math.min(this.scrollOffset, range));
        }

        MenuCanvas.helpShown = true;
    }

    /**
     * Banner image 22 supplies only the two top corners, because the top border (12) equals the
     * height and the bottom border is 0. Column 0 shows the team score, and column 1 a star icon
     * from image 27 at frame teamStars - 1, 13 pixels per frame.
     */
    private final void drawTeamRow(Graphics g, byte team, int x, int y, int column) {
        this.drawCorners(g, MenuCanvas.getImage(22), x, y, 74, 12, 10, 12, 13, 0);
        g.setClip(0, 0, 176, 220);

        // Team 0 is the player: its fill blinks 256 ms on and off against the team colour. Other
        // teams use teamColors[team].
        if((team == 0) && ((System.currentTimeMillis() & 0x100) == 0)) g.setColor(-1461685);
        else g.setColor(MenuCanvas.teamColors[team]);

        g.fillRect(x + 10, y, 51, 10);
        g.setColor(-3630783);
        g.fillRect(x + 10, (y + 12) - 2, 51, 2);
        g.drawImage(MenuCanvas.getImage(23), x + 10, y - 1, 0x11);
        // The player's row shows Player.name, or the default name when it is empty. Other teams
        // take the text for key "team" + id.
        String s = (team == 0) ? ((Player.name.length() != 0) ? Player.name : Texts.get("default_player_name")) : Texts.get("team" + team);
        MenuCanvas.smallFont.drawString(g, s, x + 18, y, 0x14);

        switch(column) {
        case 0:
            MenuCanvas.smallFont.drawString(g, String.valueOf(Game.teamScores[team]), x + 63, y, 0x14);
            break;
        case 1:
            int stars = Game.teamStars[team] - 1;
            Image im = MenuCanvas.getImage(27);
            int iconX = x + 74 - 13 - 6;
            g.setClip(iconX, y - 1, 13, 13);
            g.drawImage(im, iconX - (13 * stars), y - 1, 0x14);
            return;
        default:
            break;
        }
    }

    /**
     * Round r shows 2^r rows of team pairs, taken from cupTeams[2i] and [2i + 1] and placed in
     * columns at x 13 and x 89. The frame height is 24 plus the title gap plus 15 per row.
     * Example: round 1 gives 2 rows and a height of 24 + whiteFont height + 12 + 30.
     */
    private final void drawCupStep(Graphics g, byte column) {
        int rowGap = MenuCanvas.whiteFont.height + 12;
        byte rows = (byte)(1 << Game.cupRound);
        int height = 24 + rowGap + rows * 15;
        int top = 220 - height >> 1;
        this.drawFrame(g, MenuCanvas.getImage(26), 1, top, 174, height, 39, 34, 52, 17, -13210);
        int y = top + 12;

        // Round 0 joins two uppercased text parts; other rounds join the round's two parts as
        // stored.
        String s = (Game.cupRound == 0) ? Texts.get("cupStep01").toUpperCase() + Texts.get("cupStep02").toUpperCase() : Texts.get("cupStep" + Game.cupRound + "1") + Texts.get("cupStep" + Game.cupRound + "2");
        MenuCanvas.whiteFont.drawString(g, s, 88, y, 0x11);
        y += rowGap;
        byte[] teams = Game.cupTeams;

        for(int i = 0; i < rows; i++) {
            byte pair = (byte)(i << 1);
            this.drawTeamRow(g, teams[pair], 13, y, column);
            this.drawTeamRow(g, teams[pair + 1], 89, y, column);
            y += 15;
        }
    }

    /**
     * Phase 10 offers 2 team icons (15x16 from image 18), and any other phase 3 level icons (13x13
     * from image 27). Each icon sits in a cell 8 pixels larger. The popup reserves the cell height
     * under its text, and the cells start at the y it returns.
     */
    private final void drawChoice(Graphics g) {
        String prefix = Texts.get("msg.choose") + " ";
        String s = null;
        int count = 0;
        int iconWidth = 0;
        int iconHeight = 0;
        if(Game.phase == 10) {
            s = prefix + Texts.get("msg.team");
            count = 2;
            iconWidth = 15;
            iconHeight = 16;
        } else {
            s = prefix + Texts.get("msg.level");
            count = 3;
            iconWidth = 13;
            iconHeight = 13;
        }

        int cellHeight = iconHeight + 8;
        int cellWidth = iconWidth + 8;
        int top = this.drawPopup(g, s, MenuCanvas.blackFont, -1, cellHeight);
        // The cell row is centred on x 88. Example: two 23-wide cells start at 88 - 23 = 65.
        int x = 88 - (cellWidth * count >> 1);

        for(int i = 0; i < count; i++) {
            g.setClip(0, 0, 176, 220);
            // selectedIndex marks the chosen cell with three nested white rectangles.
            if(i == this.selectedIndex) {
                g.setColor(0xffffffff);
                g.drawRect(x, top, cellWidth - 1, cellHeight - 1);
                g.drawRect(x + 1, top + 1, cellWidth - 3, cellHeight - 3);
                g.drawRect(x + 2, top + 2, cellWidth - 5, cellHeight - 5);
            }

            g.setClip(x + 4, top + 4, iconWidth, iconHeight);

            if(Game.phase == 10) {
                g.drawImage(MenuCanvas.getImage(18), x + 4 - (iconWidth * (i == 0 ? 0 : 1)), top + 4, 0x14);
            } else {
                g.drawImage(MenuCanvas.getImage(27), x + 4 - (iconWidth * i), top + 4, 0x14);
            }
            x += cellWidth;
        }
    }

    /**
     * Image 15 stacks three field thumbnails, each one third of its height. The text panel
     * reserves that height, and the thumbnail for field is clipped out just above
     * Layout.fieldSelectY. Horizontal arrows (image 14, 32x33) span 174 pixels.
     */
    private final void drawPuzzleHint(Graphics g, String s, int field) {
        int height = MenuCanvas.getImage(15).getHeight() / 3;
        this.drawTextPanel(g, s, MenuCanvas.blackFont, -7, 0, 176, height, false, true);
        int y = Layout.fieldSelectY - height;
        g.setClip(0, y, 176, height);
        g.drawImage(MenuCanvas.getImage(15), 46, y - (field * height), 0x14);
        this.drawHitArrows(g, MenuCanvas.getImage(14), 32, 33, 1, Layout.fieldArrowsY, 174, 0, 0x14);
    }

    /**
     * Shows the selected puzzle's field and its seven pieces as dots over the thumbnail.
     * selectedIndex is taken modulo 50, so at most 50 puzzles are addressed.
     */
    private final void drawPuzzle(Graphics g) {
        this.drawTitle(g);
        this.drawTitleText(g, Texts.get("help.title3"));
        // each puzzle holds 7 coordinate pairs followed by its field index
        int base = (this.selectedIndex % 50) * 21;
        short field = Game.puzzles[base + 20];
        this.drawPuzzleHint(g, Texts.get("msg.choose_puzzle") + " " + Texts.get("msg.puzzle_number"), field);
        MenuCanvas.blackFont.drawString(g, String.valueOf(this.selectedIndex + 1), 39, Layout.puzzleNumberY, 0x14);
        int redColor = -65536;
        int redOutline = -1738745;
        int yellowOutline = -1723641;
        int ballColor = -226064;
        int width = PUZZLE_W[field];
        int height = PUZZLE_H[field];
        int left = PUZZLE_X[field];
        int top = PUZZLE_Y[field];
        g.setClip(0, 0, 176, 220);

        for(int i = 0; i < 7; i++) {
            int color;
            int outline;
            // Pieces 0-2 use colour -256 with yellowOutline, pieces 3-5 the red pair, and the last
            // piece ballColor with no outline (-1).
            if(i < 3) {
                color = -256;
                outline = yellowOutline;
            } else if(i < 6) {
                color = redColor;
                outline = redOutline;
            } else {
                color = ballColor;
                outline = -1;
            }

            // Piece coordinates are centred on the field and scaled into the thumbnail rectangle.
            // Example: field 0 is 54 wide, so x 15616 lands 15616 * 54 / 31232 = 27 pixels right
            // of centre, at its edge.
            int centerX = left + (width >> 1) + Game.puzzles[base + (i << 1)] * width / 31232;
            int centerY = top + (height >> 1) + Game.puzzles[base + (i << 1) + 1] * height / 24064;
            int dotX = centerX - 1;
            int dotY = centerY - 1;

            if(outline != -1) {
                g.setColor(outline);
                // The outline is a plus shape, 4x2 and 2x4, around the 2x2 dot drawn after it.
                g.fillRect(dotX - 1, dotY, 4, 2);
                g.fillRect(dotX, dotY - 1, 2, 4);
            }

            g.setColor(color);
            g.fillRect(dotX, dotY, 2, 2);
        }
    }

    /**
     * With keepClip false the whole screen is cleared first. With true, the caller's clip is kept,
     * so only that area is refreshed; drawBanner and drawScoreBar use this. The white top and
     * bottom bars are painted, then image 25 in two parts: its first 62 rows at
     * Layout.gameBackgroundY, and its remaining rows directly above the bottom bar.
     */
    private final void drawBackdrop(Graphics g, boolean keepClip) {
        int clipX = 0;
        int clipY = 0;
        int clipWidth = 176;
        int clipHeight = 220;

        if(keepClip) {
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipWidth = g.getClipWidth();
            clipHeight = g.getClipHeight();
        } else {
            this.clearScreen(g, -3739054);
        }

        g.setColor(0xffffffff);
        g.fillRect(0, 0, 176, Layout.topBarHeight);
        g.setColor(0xffffffff);
        g.fillRect(0, 220 - Layout.bottomBarHeight, 176, Layout.bottomBarHeight);
        g.clipRect(0, Layout.gameBackgroundY, 176, 62);
        g.drawImage(MenuCanvas.getImage(25), 88, Layout.gameBackgroundY, 0x11);
        int rest = MenuCanvas.getImage(25).getHeight() - 62;
        // The caller's clip is restored before the second part because clipRect only narrows the
        // clip. The image is drawn 62 rows higher so that its lower rows fall in the band.
        // Example: a 100-high image puts rows 62-99 in the 38 rows above the bottom bar.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.clipRect(0, (220 - rest) - Layout.bottomBarHeight, 176, rest);
        g.drawImage(MenuCanvas.getImage(25), 88, ((220 - rest) - Layout.bottomBarHeight) - 62, 0x11);
    }

    /**
     * Captures the 54x54 screen area centred on a globulo into sourcePixels, for renderLighting to
     * shade. Teams 0-2 use Game.teamIndices, and any higher index the globulo whose turn it is.
     * rendering suppresses popups, the aim beam and drawTimerBar's own preview call during the
     * capture.
     */
    public final void renderTeamPreview(byte team) {
        this.rendering = true;

        int index = (team < 3) ? Game.teamIndices[team] : Game.turnOrder[Game.turn];
        this.setPosition(Game.board.globulos[index].x, Game.board.globulos[index].y);
        this.teamX[team] = this.ballX - 27;
        this.teamY[team] = this.ballY - 27;
        this.regionX = this.teamX[team];
        this.regionY = this.teamY[team];

        // Each preview image is created once and kept until releaseGameImages.
        if(this.teamImages[team] == null) this.teamImages[team] = Image.createImage(54, 54);
        this.teamGraphics = this.teamImages[team].getGraphics();
        // Graphics.translate adds to the current translation, so the existing one is subtracted
        // first. The net translation is then -region, and screen coordinates draw straight into
        // the image.
        this.teamGraphics.translate(-this.regionX - this.teamGraphics.getTranslateX(), -this.regionY - this.teamGraphics.getTranslateY());

        this.fullRedraw = true;
        this.teamGraphics.setClip(this.regionX, this.regionY, 54, 54);
        this.drawGame(this.teamGraphics);
        // 2916 = 54 * 54 entries, stored row-major with a stride of 54.
        this.teamImages[team].getRGB(MenuCanvas.sourcePixels, 0, 54, 0, 0, 54, 54);
        this.rendering = false;
    }

    /**
     * Dispatches on Game.state: 0 puzzle choice, 1 field choice, 2 gameplay, 3 high scores (whose
     * theme frames are built on first entry). Any Throwable raised while painting is caught and
     * ignored, so that frame simply ends early.
     */
    public final void paintScreen(Graphics g) {
        try {
            switch(Game.state) {
            case 0:
                this.drawPuzzle(g);
                this.drawBottomBar(g, Texts.get("menu.ok"), Texts.get("menu.back"));
                break;
            case 1:
                this.drawTitle(g);
                this.drawTitleText(g, Texts.get("title.fields"));
                this.drawPuzzleHint(g, Texts.get("msg.choose_field"), this.selectedIndex);
                this.drawBottomBar(g, Texts.get("menu.ok"), Texts.get("menu.back"));
                break;
            case 2:
                this.drawGame(g);
                break;
            case 3:
                if(!MenuCanvas.highscoresShown) {
                    MenuCanvas.highscoresShown = true;
                    this.loadImages(MenuCanvas.HIGHSCORE_IMAGES);
                    this.resetScroll();
                }

                this.drawTitle(g);
                this.drawTitleText(g, Texts.get("menu.highscores"));
                this.drawHighscores(g, Records.lastRank);
                this.drawBottomBar(g, null, Texts.get("menu.back"));
                break;
            default:
                break;
            }
        } catch(Throwable t) {
        }
    }

    /**
     * Active globulos (team members) start at face 2 with move frames cancelled, then step one
     * face every 100 ms up to face 4. Inactive ones run their move frames down every frameDelay ms
     * while animating. Once they stop, neutral ones (team -1) blink, and outside phase 4 the move
     * frames are cleared.
     */
    private final void updateGlob(Globulo globulo, boolean active) {
        long now = System.currentTimeMillis();

        if(active) {
            if(globulo.team != -1) {
                if(globulo.face == -1) {
                    globulo.moveFrame = -1;
                    globulo.face = 2;
                    globulo.lastFrameTime = now;
                    return;
                }

                if(globulo.face < 4 && now > (globulo.lastFrameTime + 100)) {
                    globulo.face++;
                    globulo.lastFrameTime = now;
                    return;
                }
            }
        } else {
            if(globulo.moveFrame > -1 && globulo.animating && now > (globulo.lastFrameTime + globulo.frameDelay)) {
                globulo.moveFrame--;
                globulo.lastFrameTime = now;
            }

            if((globulo.vx == 0) && (globulo.vy == 0)) {
                globulo.moveFrame = -1;
                if(globulo.team == -1) {
                    // idle globulos blink at random intervals
                    if((globulo.face == -1) && (globulo.nextBlinkTime == -1)) globulo.nextBlinkTime = now + MathUtil.random(1000, 3000);

                    if(globulo.nextBlinkTime != -1 && now > globulo.nextBlinkTime) {
                        // The blink face, 0 or 1, follows the parity of the clock. It is shown
                        // until 600 ms after lastFrameTime, then face returns to -1.
                        globulo.face = ((now & 1) == 0) ? (byte)0 : (byte)1;
                        globulo.lastFrameTime = now;
                        globulo.nextBlinkTime = -1;
                    } else if(now > (globulo.lastFrameTime + 600)) globulo.face = -1;
                }
            } else {
                globulo.face = -1;
            }

            if(Game.phase != 4) {
                globulo.moveFrame = -1;
            }
        }
    }

    /**
     * For each of the three teams, captures the preview around its globulo. If the globulo moves,
     * a beam is drawn along its velocity, the lit pixels are composited into the preview image,
     * the buffer is cleared, and the globulo is drawn on top. teamReady tells drawGame which
     * previews to show.
     */
    public final void renderTeams() {
        for(int i = 0; i < 3; i++) {
            this.renderTeamPreview((byte)i);
            Globulo globulo = Game.board.globulos[Game.teamIndices[i]];
            int speed;
            // Velocity components are squared and shifted by 8 to avoid int overflow, so the root
            // is shifted back by 4 to the velocity's scale. Zero speed skips the team, leaving
            // teamReady unchanged, because dividing by speed below would fail.
            if((speed = Board.sqrt(((globulo.vx * globulo.vx) >> 8) + ((globulo.vy * globulo.vy) >> 8)) << 4) > 0) {
                // The direction is a unit vector scaled by 1024. Example: vx 300, vy 400 at a
                // speed of 500 give dirX 614 and dirY 819.
                short dirX = (short)((globulo.vx << 10) / speed);
                short dirY = (short)((globulo.vy << 10) / speed);
                // A speed of 12800 maps to Game.maxPower, so the beam length grows with speed just
                // as the aim beam grows with power.
                int power = speed * Game.maxPower / 12800;
                // The beam's half-width is 1280 units across the direction, and its full-power
                // length is 13312 units along it, scaled by power / maxPower.
                int sideX = (dirX * 1280) >> 10;
                int sideY = (dirY * 1280) >> 10;
                int lengthX = ((dirX * 13312) >> 10) * power / Game.maxPower;
                int lengthY = ((dirY * 13312) >> 10) * power / Game.maxPower;
                this.setPolygon(globulo.x << 2, globulo.y << 2, lengthX, lengthY, sideX, sideY);
                this.renderLighting();
                this.teamGraphics = this.teamImages[i].getGraphics();
                int dx = this.boundX0 - this.regionX;
                int dy = this.boundY0 - this.regionY;
                int width = this.boundX1 - this.boundX0;
                int height = this.boundY1 - this.boundY0;
                // Only the bounds box is copied, starting at offset dx + dy*54. With alpha
                // processing, the zero pixels left by clearPixels leave the preview unchanged.
                this.teamGraphics.drawRGB(MenuCanvas.targetPixels, dx + dy * 54, 54, dx, dy, width, height, true);
                // The buffer is cleared before the next team reuses it.
                this.clearPixels();
                this.drawGlob(this.teamGraphics, globulo);
                this.teamReady[i] = true;
            }
        }
    }

    /**
     * Draws, in order: backdrop, score bar, timer bar, field, team globulos, neutral globulos,
     * mode-3 previews, aim beam, then the popup and softkeys for the current phase. fullRedraw is
     * set at entry, so the full backdrop branch runs on every call.
     */
    private final void drawGame(Graphics g) {
        this.fullRedraw = true;
        Board board = Game.board;
        if(this.fullRedraw) {
            this.drawBackdrop(g, false);
            this.fullRedraw = false;
            this.redrawBackdrop = true;
            this.textDirty = true;
        }

        g.setClip(0, 0, 176, 220);
        if(this.redrawBackdrop) {
            this.redrawBackdrop = false;
            this.drawScoreBar(g);
        }

        // The timer bar waits until the score-bar tween has finished.
        if(this.timerShown && this.tweenDone) this.drawTimerBar(g);
        this.drawBoard(g, board);
        boolean showPreviews = Game.mode == 3;

        for(int i = 0; i < board.teamCount; i++) {
            Globulo globulo = board.globulos[board.teamOrder[i]];
            this.updateGlob(globulo, true);
            this.drawGlob(g, globulo);
        }
        for(int i = 0; i < board.globulos.length; i++) {
            Globulo globulo = board.globulos[i];
            if(globulo.team == -1) {
                this.updateGlob(globulo, false);
                this.drawGlob(g, globulo);
            }
        }
        // In mode 3, during phases 1 and 2, each stored preview is drawn and its globulo redrawn
        // over it.
        if(showPreviews && ((Game.phase == 2) || (Game.phase == 1))) {
            for(int i = 0; i < 3; i++) {
                g.setClip(0, 0, 176, 220);
                if(this.teamReady[i]) g.drawImage(this.teamImages[i], this.teamX[i], this.teamY[i], 0x14);
                this.drawGlob(g, Game.board.globulos[Game.teamIndices[i]]);
            }
        }

        int current = Game.turnOrder[Game.turn];
        Globulo globulo = board.globulos[current];
        // Skipped while rendering, so the preview captured for the beam never contains the beam
        // itself; hideTeam also hides it.
        if((Game.phase == 2) && (!this.rendering) && (!this.hideTeam)) {
            g.setClip(0, 0, 176, 220);
            if(Game.power != 0) {
                // Globulo coordinates are shifted left by 2 because the polygon uses units four
                // times finer: computeBounds scales with >> 17 where setPosition uses >> 15.
                this.drawAimBeam(g, globulo.x << 2, globulo.y << 2, MathUtil.cos(Game.angle), MathUtil.sin(Game.angle), Game.power);
            }
            this.drawGlob(g, globulo);
        }
        g.setClip(0, 0, 176, 220);

        switch(Game.phase) {
        case 1:
            // Phase 1 shows the start text when both scores are 0 and the continue text otherwise.
            this.drawPopup(g, ((Game.score1 + Game.score2) == 0) ? Texts.get("msg.start") : Texts.get("msg.continue"), MenuCanvas.blackFont, -1, 0);
            this.drawBottomBar(g, Texts.get("menu.ok"), Texts.get("softkey.pause"));
            return;
        case 2:
            g.setClip(0, 0, 176, 220);
            // The left softkey reads launch on the last turn and next before it. The right one
            // reads pause on the first turn and previous after it.
            this.drawBottomBar(g, (Game.turn == Game.lastTurn) ? Texts.get("softkey.launch") : Texts.get("softkey.next"), (Game.turn == Game.firstTurn) ? Texts.get("softkey.pause") : Texts.get("softkey.previous"));
            return;
        case 3:
            return;
        case 4:
            this.drawBottomBar(g, null, Texts.get("softkey.pause"));
            return;
        case 5: {
            String result = null;
            String winner = "";
            // Result 0 names the first side's winner and result 1 the other side. In mode 2
            // firstOnLeft decides which player name is used; otherwise the player's own name or
            // Game.opponentName is used. Results 5 and 6 are puzzle outcomes.
            switch(Game.result) {
            case 0:
                if(Game.mode == 2) {
                    winner = (Game.firstOnLeft) ? Game.playerNames[0] : Game.playerNames[1];
                } else {
                    winner = (Player.name.length() != 0) ? Player.name : Texts.get("default_player_name");
                }
                // When Player.language is 2, the name is prefixed with an inverted exclamation
                // mark and a space.
                if(Player.language == 2) winner = "\u00a1 " + winner;
                result = (Game.matchOver) ? Texts.get("msg.game_won") : Texts.get("msg.game_point");
                break;
            case 1:
                if(Game.mode == 2) {
                    winner = (Game.firstOnLeft) ? Game.playerNames[1] : Game.playerNames[0];
                } else {
                    winner = Game.opponentName;
                }
                if(Player.language == 2) winner = "\u00a1 " + winner;
                result = (Game.matchOver) ? Texts.get("msg.game_won") : Texts.get("msg.game_point");
                break;
            case 2:
                result = Texts.get("msg.game_draw");
                break;
            case 5:
                result = Texts.get("msg.puzzle_result") + Texts.get("msg.puzzle_won");
                break;
            case 6:
                result = Texts.get("msg.puzzle_result") + ' ' + Texts.get("msg.puzzle_failed");
                break;
            default:
                break;
            }
            this.drawPopup(g, winner + result, MenuCanvas.blackFont, -1, 0);

            String softkey;
            switch(Game.mode) {
            case 1:
                softkey = (Game.matchOver) ? Texts.get("menu.ok") : Texts.get("softkey.next");
                break;
            default:
                softkey = (Game.matchOver) ? Texts.get("menu.ok") : Texts.get("softkey.continue");
                break;
            }

            // A finished match shows OK with no right softkey; otherwise next or continue,
            // depending on mode, plus quit.
            this.drawBottomBar(g, softkey, (Game.matchOver) ? null : Texts.get("menu.quit"));
            return;
        }
        case 6:
            this.drawPopup(g, Texts.get("msg.pause"), MenuCanvas.blackFont, -1, 0);
            // The pause popup also asks for a full redraw, so the screen is rebuilt when the game
            // resumes.
            this.fullRedraw = true;
            this.drawBottomBar(g, Texts.get("menu.quit"), Texts.get("menu.back"));
            return;
        case 7:
            this.drawPopup(g, Game.message, MenuCanvas.smallFont, 0, 0);
            this.drawBottomBar(g, Texts.get("menu.ok"), null);
            break;
        case 8:
        case 9: {
            // Phase 9 shows scores (column 0) and phase 8 stars (column 1). Only phase 8 offers
            // quit.
            this.drawCupStep(g, (Game.phase == 9) ? (byte)0 : (byte)1);
            String right = (Game.phase == 8) ? Texts.get("menu.quit") : null;
            this.drawBottomBar(g, Texts.get("menu.ok"), right);
            return;
        }
        case 10:
        case 11:
            this.drawChoice(g);
            this.drawBottomBar(g, Texts.get("menu.ok"), Texts.get("menu.quit"));
            return;
        case 12: {
            String s = (Game.result == 0) ? Texts.get("msg.congratulations") : Texts.get("msg.cup_lost");

            this.drawPopup(g, s + "\n" + Texts.get("msg.score") + " " + Game.cupScore, MenuCanvas.blackFont, -1, 0);
            this.drawBottomBar(g, Texts.get("menu.ok"), null);
            return;
        }
        default:
            break;
        }
    }

    /**
     * The bar is 30 pixels wide, and filled = timeLeft * 30 / 25000. Example: 12500 ms left gives
     * 15. Each time that value changes, the current turn's preview (slot 3) is recaptured for the
     * beam background and the labels are marked dirty. The filled part uses row 0 of image 21 at
     * the bar's right end, and the rest uses row 1 or 2 depending on which player is on turn.
     */
    private final void drawTimerBar(Graphics g) {
        int y = Layout.timerY;
        int filled;

        if(((filled = (int)((Game.timeLeft * 30) / 25000L)) != this.lastTimerValue) && (!this.rendering)) {
            this.renderTeamPreview((byte)3);
            this.textDirty = true;
            this.lastTimerValue = filled;
        }

        boolean firstPlayer = (Game.mode == 2) ? (Game.currentPlayer == 0) : Game.firstOnLeft;
        Image im = MenuCanvas.getImage(21);
        int row = (firstPlayer) ? 1 : 2;
        g.setClip(73, y, 30 - filled, 17);
        g.drawImage(im, 73, y - (row * 17), 0x14);
        g.setClip((73 + 30) - filled, y, filled, 17);
        g.drawImage(im, 73, y, 0x14);
    }

    /**
     * The left tile sits at x = offset and the right tile at 96 - offset, so a negative tween
     * offset slides both toward the screen edges. Each is an 80x22 frame of image 17. A left-side
     * name wider than 44 pixels is drawn from its start instead of right-aligned, so its beginning
     * stays inside the clip.
     */
    private final void drawScoreTile(Graphics g, String name, String score, int offset, boolean left) {
        int row = left ? 0 : 1;
        int x = left ? offset : 96 - offset;
        g.setClip(x, Layout.statusY, 80, 22);
        g.drawImage(MenuCanvas.getImage(17), x - row * 80, Layout.statusY, 0x14);
        int textX = left ? x + 51 : x + 80 - 51;
        int anchor = left ? Graphics.RIGHT : Graphics.LEFT;
        g.setClip(left ? textX - 44 : textX, Layout.statusTextY, 44, 220);
        if(left && MenuCanvas.smallFont.stringWidth(name) > 44) {
            textX -= 44;
            anchor = Graphics.LEFT;
        }
        MenuCanvas.smallFont.drawClipped(g, name, textX, Layout.statusTextY, Graphics.TOP | anchor);
        int iconX = left ? x + 52 : x + 80 - 52 - 15;
        g.setClip(iconX, Layout.statusIconY, 15, 16);
        g.drawImage(MenuCanvas.getImage(18), iconX - row * 15, Layout.statusIconY, 0x14);
        // Mode 3 passes the empty literal, which skips the digit. Otherwise one 4-pixel digit
        // frame from image 24 is chosen by the score value.
        if(score != "") {
            int digitX = left ? x + 69 : x + 80 - 69 - 4;
            int digitOffset = 4 * Integer.parseInt(score);
            g.setClip(digitX, Layout.statusTextY, 4, 7);
            g.drawImage(MenuCanvas.getImage(24), digitX - digitOffset, Layout.statusTextY, 0x14);
        }
    }

    /**
     * Direction 0 slides the score tiles from 0 to -13 and direction 1 back to 0. That is 13
     * one-pixel steps, with tweenDelta +1 or -1. redrawBackdrop makes the next frame repaint the
     * score bar.
     */
    public final void startTween(byte direction) {
        switch(direction) {
        case 0:
            this.tweenFrom = 0;
            this.tweenTo = -13;
            break;
        case 1:
            this.tweenFrom = -13;
            this.tweenTo = 0;
            break;
        default:
            break;
        }
        this.tweenValue = this.tweenFrom;
        this.tweenStart = System.currentTimeMillis();
        this.tweenSteps = Math.abs(this.tweenTo - this.tweenFrom);
        this.tweenDelta = (this.tweenTo - this.tweenFrom) / this.tweenSteps;
        this.tweenDone = false;
        this.redrawBackdrop = true;
    }

    /**
     * The step count grows linearly over 500 ms. Example: 250 ms into direction 0 gives 6 steps
     * and a value of -6. On reaching the target the value is clamped and redrawBackdrop cleared,
     * so the score bar stops repainting each frame.
     */
    private final void stepTween() {
        if(!this.tweenDone) {
            long elapsed = System.currentTimeMillis() - this.tweenStart;
            int steps = (int)(this.tweenSteps * elapsed / 500L);
            this.tweenValue = this.tweenFrom + this.tweenDelta * steps;
            if(this.tweenDelta > 0 && this.tweenValue >= this.tweenTo || this.tweenDelta < 0 && this.tweenValue <= this.tweenTo) {
                this.tweenValue = this.tweenTo;
                this.tweenDone = true;
                this.redrawBackdrop = false;
                return;
            }
            this.redrawBackdrop = true;
        }
    }

    /**
     * Repaints the backdrop and field image inside the 22-pixel status strip, advances the tween,
     * then draws both tiles. In mode 2 both names come from Game.playerNames; otherwise the player
     * faces Game.opponentName. The first tile goes left when firstOnLeft is set, the second on the
     * opposite side.
     */
    private final void drawScoreBar(Graphics g) {
        g.setClip(0, Layout.statusY, 176, 22);
        this.drawBackdrop(g, true);
        g.setClip(0, Layout.statusY, 176, 22);
        g.drawImage(MenuCanvas.fieldImage, 88, this.fieldY, 0x11);

        this.stepTween();
        int offset = this.tweenValue;
        String firstName = (Game.mode == 2) ? Game.playerNames[0] : (Player.name.length() != 0) ? Player.name : Texts.get("default_player_name");
        String secondName = (Game.mode == 2) ? Game.playerNames[1] : Game.opponentName;
        this.drawScoreTile(g, firstName, (Game.mode == 3) ? "" : String.valueOf(Game.score1), offset, Game.firstOnLeft);
        this.drawScoreTile(g, secondName, (Game.mode == 3) ? "" : String.valueOf(Game.score2), offset, !Game.firstOnLeft);
    }

    private final void drawBoard(Graphics g, Board board) {
        g.setClip(0, 0, 176, 220);
        g.drawImage(MenuCanvas.fieldImage, 88, this.fieldY, 0x11);
    }

    /**
     * Sprites come from image 16. A type 0 globulo uses row 0 when small (size 2 or less) and row
     * 16 otherwise, and drawing is centred on the screen position from setPosition. Type 1 is a
     * 5x5 sprite at source (120, 32).
     */
    private final void drawGlob(Graphics g, Globulo globulo) {
        this.setPosition(globulo.x, globulo.y);
        int srcX = 0;
        int srcY = 0;
        int width = 16;
        int height = 16;

        switch(globulo.type) {
        case 0: {
            boolean small = globulo.size <= 2;
            srcY = small ? 0 : 16;
            int base = small ? 0 : 5;
            // Faces are drawn for team members, and for neutral globulos that are not moving. They
            // are 12x11 frames in row 32 at column (base + face) * 12. Example: a large globulo
            // with face 2 reads from x 84.
            if((globulo.face != -1) && ((globulo.team != -1) || (globulo.moveFrame == -1))) {
                srcX = (base + globulo.face) * 12;
                srcY = 32;
                width = 12;
                height = 11;
                break;
            }

            // Movement frames start at a column chosen by direction: 0 at 4, 128 at 7, 256 at 1,
            // 384 at 10. Other directions start at 0. The frame is that column plus moveFrame,
            // times 16.
            if(globulo.moveFrame != -1) {
                int first = 0;
                switch(globulo.direction) {
                case 0:
                    first = 4;
                    break;
                case 128:
                    first = 7;
                    break;
                case 256:
                    first = 1;
                    break;
                case 384:
                    first = 10;
                    break;
                default:
                    break;
                }

                srcX = (first + globulo.moveFrame) * 16;
            }

            break;
        }
        case 1:
            width = 5;
            height = 5;
            srcX = 120;
            srcY = 32;
            break;
        default:
            break;
        }

        int left = this.ballX - (width >> 1);
        int top = this.ballY - (height >> 1);
        g.setClip(left, top, width, height);
        g.drawImage(MenuCanvas.getImage(16), left - srcX, top - srcY, 0x14);
    }

    /**
     * Builds the beam polygon from a 1024-scaled direction and power, shades it over the
     * current-turn preview, and draws the result at the region position. teamImages[3] must
     * already have been captured by renderTeamPreview(3), as drawTimerBar does.
     */
    private final void drawAimBeam(Graphics g, int x, int y, short dirX, short dirY, int power) {
        int sideX = (dirX * 1280) >> 10;
        int sideY = (dirY * 1280) >> 10;
        int lengthX = ((dirX * 13312) >> 10) * power / Game.maxPower;
        int lengthY = ((dirY * 13312) >> 10) * power / Game.maxPower;
        g.setClip(0, 0, 176, 220);
        this.setPolygon(x, y, lengthX, lengthY, sideX, sideY);
        this.renderLighting();

        // A single 54x54 image is kept for compositing and reused on every call.
        if(this.lightImage == null) {
            this.lightImage = Image.createImage(54, 54);
            this.lightGraphics = this.lightImage.getGraphics();
        }

        // The unlit preview is copied in first, so pixels outside the beam show the captured
        // scene.
        this.lightGraphics.drawImage(this.teamImages[3], 0, 0, 0x14);
        int dx = this.boundX0 - this.regionX;
        int dy = this.boundY0 - this.regionY;
        int width = this.boundX1 - this.boundX0;
        int height = this.boundY1 - this.boundY0;
        this.lightGraphics.drawRGB(MenuCanvas.targetPixels, dx + dy * 54, 54, dx, dy, width, height, true);
        g.drawImage(this.lightImage, this.regionX, this.regionY, 0x14);
        // The buffer is cleared so the next frame's beam starts from a transparent buffer.
        this.clearPixels();
    }

    /**
     * Field coordinates map to pixels with 32768 units per 176 pixels, x centred on 88 and y
     * measured from originY. Example: x 16384 gives 88 + 88 = 176.
     */
    public final void setPosition(int x, int y) {
        this.ballX = (x * 176 >> 15) + 88;
        this.ballY = (y * 176 >> 15) + this.originY;
    }

    /**
     * Builds a seven-point arrow. (sideY, -sideX) is the side offset at right angles to the
     * direction. Points 0 and 6 flank the base, 1 and 5 the shaft end, 2 and 4 the head base at
     * double width, and point 3 is the tip, three side lengths past the shaft end. Example: with
     * the direction along +x, point 0 is (x, y - 1280) and point 3 is (x + length + 3840, y).
     */
    public final void setPolygon(int x, int y, int lengthX, int lengthY, int sideX, int sideY) {
        this.vx[0] = x + sideY;
        this.vy[0] = y - sideX;
        this.vx[1] = (x + lengthX) + sideY;
        this.vy[1] = (y + lengthY) - sideX;
        this.vx[2] = (x + lengthX) + (sideY << 1);
        this.vy[2] = (y + lengthY) - (sideX << 1);
        this.vx[3] = ((x + lengthX) + sideX) + (sideX << 1);
        this.vy[3] = ((y + lengthY) + sideY) + (sideY << 1);
        this.vx[4] = (x + lengthX) - (sideY << 1);
        this.vy[4] = (y + lengthY) + (sideX << 1);
        this.vx[5] = (x + lengthX) - sideY;
        this.vy[5] = (y + lengthY) + sideX;
        this.vx[6] = x - sideY;
        this.vy[6] = y + sideX;
    }

    /**
     * Takes the vertices' minimum and maximum and converts them to screen pixels with >> 17
     * (polygon units are four times finer than setPosition's), padded by 2 pixels on each side.
     * The upper bounds are exclusive in the loops that use them.
     */
    public final void computeBounds() {
        int minX = this.vx[0];
        int minY = this.vy[0];
        int maxX = minX;
        int maxY = minY;

        for(int i = 0; i < 7; i++) {
            if(this.vx[i] > maxX) {
                maxX = this.vx[i];
            }
            if(this.vy[i] > maxY) {
                maxY = this.vy[i];
            }
            if(this.vx[i] < minX) {
                minX = this.vx[i];
            }
            if(this.vy[i] < minY) {
                minY = this.vy[i];
            }
        }

        int originY = this.originY;
        this.boundX0 = 88 + ((minX * 176) >> 17) - 2;
        this.boundY0 = originY + ((minY * 176) >> 17) - 2;
        this.boundX1 = 88 + ((maxX * 176) >> 17) + 2;
        this.boundY1 = originY + ((maxY * 176) >> 17) + 2;
    }

    // shades the aiming polygon over the preview pixels, using the edge distances of the polygon
    private final void renderLighting() {
        // beamWidth is the shaft width in edge-distance units. The far shaft side is not used as
        // an edge; instead it is the line beamWidth inside edge 0.
        int originY = this.originY;
        int beamWidth = 2621440;
        this.computeBounds();

        // Normals of edges 0-1, 1-2, 2-3 and 3-4. The root is of the squared length divided by
        // 256, i.e. a sixteenth of the length, so the normals come out scaled by about 16384
        // instead of 1024.
        for(int i = 0; i < 4; i++) {
            int dx = this.vx[i + 1] - this.vx[i];
            int dy = this.vy[i + 1] - this.vy[i];
            int length = Board.sqrt(((dx * dx) >> 8) + ((dy * dy) >> 8));
            this.lightNx[i] = (dy << 10) / length;
            this.lightNy[i] = -(dx << 10) / length;
        }

        int count = (this.boundX1 - this.boundX0) * (this.boundY1 - this.boundY0);
        int x = this.boundX0;
        int y = this.boundY0;
        // Converts the first pixel back to polygon units, the inverse of computeBounds. The 372 is
        // half of 744, one pixel in those units (131072 / 176), so each pixel is sampled at its
        // centre.
        int fixedX = ((x - 88) << 17) / 176 + 372;
        int fixedY = ((y - originY) << 17) / 176 + 372;

        // Signed distance of the first pixel from each edge line. From here on they are updated
        // only by adding steps, not recomputed.
        int d0 = this.lightNx[0] * (fixedX - this.vx[0]) + this.lightNy[0] * (fixedY - this.vy[0]);
        int d1 = this.lightNx[1] * (fixedX - this.vx[1]) + this.lightNy[1] * (fixedY - this.vy[1]);
        int d2 = this.lightNx[2] * (fixedX - this.vx[2]) + this.lightNy[2] * (fixedY - this.vy[2]);
        int d3 = this.lightNx[3] * (fixedX - this.vx[3]) + this.lightNy[3] * (fixedY - this.vy[3]);

        int row0 = d0;
        int row1 = d1;
        int row2 = d2;
        int row3 = d3;

        // Moving one pixel right changes each distance by the normal's x times 744, and moving one
        // row down by its y times 744.
        int stepX0 = this.lightNx[0] * 744;
        int stepX1 = this.lightNx[1] * 744;
        int stepX2 = this.lightNx[2] * 744;
        int stepX3 = this.lightNx[3] * 744;

        int stepY0 = this.lightNy[0] * 744;
        int stepY1 = this.lightNy[1] * 744;
        int stepY2 = this.lightNy[2] * 744;
        int stepY3 = this.lightNy[3] * 744;

        int index = x - this.regionX + 54 * (y - this.regionY);

        for(int n = 0; n < count; n++) {
            if(x >= this.regionX && x < this.regionX + 54 && y >= this.regionY && y < this.regionY + 54) {
                // -1 leaves the pixel untouched, 0 lights it fully, and a positive value below
                // 1142784 lies in the fade band outside an edge.
                int distance = -1;

                // Past edge 1's band, only the shaft test applies: inside it (d0 between
                // -beamWidth and 0) gives 0, and the band on either side gives the overshoot.
                if(d1 > 1142784) {
                    if((d0 < 1142784) && (d0 > -(beamWidth + 1142784))) {
                        distance = 0;
                        if(d0 > 0) {
                            distance = d0;
                        }

                        if(d0 < -beamWidth) {
                            distance = -d0 - beamWidth;
                        }
                    }
                } else if((d2 < 1142784) && (d3 < 1142784)) {
                    distance = 0;
                    if(d1 > 0) {
                        if((d0 > 0) || (d0 < -beamWidth)) {
                            if((d0 > 0) && (d0 < 1142784)) {
                                distance = Math.min(d0, d1);
                            } else if((d0 < -beamWidth) && (d0 > -(beamWidth + 1142784))) {
                                distance = Math.min(d1, -d0 - beamWidth);
                            } else {
                                distance = d1;
                            }
                        }
                    } else if((d2 > 0) || (d3 > 0)) {
                        distance = Math.max(d2, d3);
                    }
                }

                if(distance >= 0) {
                    // The weight runs from 0 at the beam edge to 1024 at the far side of the band.
                    // Example: distance 571392 gives 512, an even mix of source and tint.
                    int weight = (distance << 10) / 1142784;
                    int red = (MenuCanvas.sourcePixels[index] & 0x00ff0000) >> 16;
                    int green = (MenuCanvas.sourcePixels[index] & 0x0000ff00) >> 8;
                    int blue = MenuCanvas.sourcePixels[index] & 0x000000ff;
                    int outRed;
                    int outGreen;
                    int outBlue;
                    if(weight == 0) {
                        // The full tint keeps a quarter of each channel and adds 148 to red and 94
                        // to green. Example: red 200 becomes 50 + 148 = 198.
                        outRed = (red >> 2) + 99 + 49;
                        outGreen = (green >> 2) + 63 + 31;
                        outBlue = (blue >> 2) + 0 + 0;
                    } else {
                        int inverse = 1024 - weight;
                        outRed = weight * red + inverse * ((red >> 2) + 99 + 49) >> 10;
                        outGreen = weight * green + inverse * ((green >> 2) + 63 + 31) >> 10;
                        outBlue = weight * blue + inverse * ((blue >> 2) + 0 + 0) >> 10;
                    }

                    // Alpha is forced to opaque so drawRGB shows the pixel. Pixels not written
                    // keep the 0 left by clearPixels.
                    MenuCanvas.targetPixels[index] = 0xff000000 | outRed << 16 | outGreen << 8 | outBlue;
                }
            }

            // Distances advance by one pixel step. At a row end they restart from the row-start
            // values advanced by one row step.
            d0 += stepX0;
            d1 += stepX1;
            d2 += stepX2;
            d3 += stepX3;
            x++;
            index++;
            if(x >= this.boundX1) {
                x = this.boundX0;
                y++;
                index = x - this.regionX + 54 * (y - this.regionY);
                row0 += stepY0;
                row1 += stepY1;
                row2 += stepY2;
                row3 += stepY3;
                d0 = row0;
                d1 = row1;
                d2 = row2;
                d3 = row3;
            }
        }
    }

    /**
     * Size changes are ignored; all layout uses fixed 176x220 coordinates.
     */
    public final void sizeChanged(int width, int height) {
    }

    /**
     * Only in game state 2 is the canvas flagged dirty, with the time taken from the inherited
     * currentTime.
     */
    public final void markDirty() {
        if(Game.state == 2) {
            this.dirty = true;
            this.dirtySince = currentTime;
        }
    }

    /**
     * After the canvas is shown again, both the game screen and the menu background are redrawn in
     * full.
     */
    public final synchronized void showNotify() {
        super.showNotify();
        this.fullRedraw = true;
        this.menuDirty = true;
    }

    /**
     * Once the base handler has updated keyStates, only the first held key among 14, 13, 15 and 16
     * marks its arrow pressed and stamps the time, in that priority. On screen 6 both horizontal
     * keys switch the credits page and force a re-wrap. menuDirty is set on every key press.
     */
    public final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);

        if(this.keyStates[14]) {
            this.vArrowState[1] = 1;
            this.arrowTimes[1] = System.currentTimeMillis();
        } else if(this.keyStates[13]) {
            this.vArrowState[0] = 1;
            this.arrowTimes[0] = System.currentTimeMillis();
        } else if(this.keyStates[15]) {
            this.hArrowState[0] = 1;
            this.arrowTimes[0] = System.currentTimeMillis();
            if(Player.screen == 6) {
                this.creditsMode = (this.creditsMode == 0) ? 1 : 0;
                this.creditsDirty = true;
            }
        } else if(this.keyStates[16]) {
            this.hArrowState[1] = 1;
            this.arrowTimes[1] = System.currentTimeMillis();
            if(Player.screen == 6) {
                this.creditsMode = (this.creditsMode == 0) ? 1 : 0;
                this.creditsDirty = true;
            }
        }
        this.menuDirty = true;
    }

    /**
     * Reads the whole resource one byte at a time into a byte array, or returns null when it is
     * missing. An IOException ends the read and keeps the bytes already read.
     */
    private static final byte[] readResource(String s) {
        InputStream is = s.getClass().getResourceAsStream(s);
        if(is == null) return null;

        DataInputStream dis = new DataInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            for(int read = dis.read(); read != -1; read = dis.read()) {
                baos.write(read);
            }
            dis.close();
        } catch(IOException ioe) {}

        return baos.toByteArray();
    }

    /**
     * Rebuilds the CRC table on each call; crc32 needs it, so loadImages calls this before any
     * buildImage.
     */
    public static final void ensureCrcTable() {
        MenuCanvas.buildCrcTable();
    }

    /**
     * Drops the table and requests a collection, so it exists only while theme images are being
     * built.
     */
    public static final void freeCrcTable() {
        MenuCanvas.crcTable = null;
        System.gc();
    }

    // recolors the palette of a PNG: entries with blue 255 are tinted, red giving brightness and green the tint share
    private static final Image buildImage(byte[] source, int color, int tint) {
        // The palette is edited in a copy, because loadImages passes the same source bytes for
        // every theme.
        byte[] data = new byte[source.length];
        System.arraycopy(source, 0, data, 0, source.length);
        int colorRed = (color & 0x00ff0000) >> 16;
        int colorGreen = (color & 0x0000ff00) >> 8;
        int colorBlue = (color & 0x000000ff);
        int tintRed = (tint & 0x00ff0000) >> 16;
        int tintGreen = (tint & 0x0000ff00) >> 8;
        int tintBlue = (tint & 0x000000ff);
        int pos = 0;

        // Skips the 8-byte PNG signature. Each chunk is then a 4-byte length, a 4-byte type, the
        // data and a 4-byte CRC, so the next chunk starts length + 12 bytes on.
        pos += 8;

        byte[] palette = null;
        int paletteStart = -1;
        int type = -1;
        // 0x49454E44 is the IEND chunk, 0x504C5445 the PLTE chunk
        while(type != 0x49454E44) {
            int chunkStart = pos;
            int length = MenuCanvas.readInt(data, pos);

            pos += 4;
            type = MenuCanvas.readInt(data, pos);

            pos += 4;

            if(type == 0x504C5445) {
                paletteStart = pos;
                palette = new byte[length];
                for(int i = 0; i < length; i++) {
                    palette[i] = data[pos++];
                }

                break;
            }

            pos = chunkStart + length + 12;
        }

        int out = paletteStart;

        for(int i = 0; i < palette.length; i += 3) {
            int c0 = palette[i + 0] & 0x000000ff;
            int c1 = palette[i + 1] & 0x000000ff;
            int c2 = palette[i + 2] & 0x000000ff;
            // The green value acts as a percentage. Example: red 128 with colour red 200 gives
            // 100; with green 25 and tint red 255 the result is (100 * 75 + 255 * 25) / 100 = 138.
            // Pure white entries and entries without full blue are copied as they are.
            if((c2 == 0xff) && ((c0 != 0xff) || (c1 != 0xff))) {
                int red = (colorRed * c0) >> 8;
                int green = (colorGreen * c0) >> 8;
                int blue = (colorBlue * c0) >> 8;
                int mixedRed = ((red * (100 - c1)) + (tintRed * c1)) / 100;
                int mixedGreen = ((green * (100 - c1)) + (tintGreen * c1)) / 100;
                int mixedBlue = ((blue * (100 - c1)) + (tintBlue * c1)) / 100;
                c0 = mixedRed;
                c1 = mixedGreen;
                c2 = mixedBlue;
            }
            data[out++] = (byte)c0;
            data[out++] = (byte)c1;
            data[out++] = (byte)c2;
        }

        // PNG checks a CRC over each chunk's type and data, so the CRC is recomputed from four
        // bytes before the palette and written straight after it, where out now points.
        int crc = MenuCanvas.crc32(data, paletteStart - 4, palette.length + 4);
        data[out++] = (byte)((crc & 0xff000000) >> 24);
        data[out++] = (byte)((crc & 0x00ff0000) >> 16);
        data[out++] = (byte)((crc & 0x0000ff00) >> 8);
        data[out] = (byte)(crc & 0x000000ff);

        try {
            // An image that cannot be decoded yields null, which applyTheme would then install as
            // a frame.
            return Image.createImage(data, 0, data.length);
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Reads a big-endian int; each mask removes the sign extension that a Java byte brings when
     * shifted.
     */
    private static final int readInt(byte[] data, int offset) {
        return data[offset + 0] << 24 & 0xff000000
            | data[offset + 1] << 16 & 0x00ff0000
            | data[offset + 2] << 8 & 0x0000ff00
            | data[offset + 3] & 0x000000ff;
    }

    /**
     * The usual reflected CRC-32 used by PNG: start from all ones, process each byte through the
     * table, and invert the result.
     */
    private static final int crc32(byte[] data, int offset, int length) {
        int crc = -1;
        for(int i = offset; i < offset + length; i++) {
            crc = ((crc >>> 8) & 0x00ffffff) ^
                MenuCanvas.crcTable[(crc ^ data[i]) & 0xff];
        }
        return ~crc;
    }

    /**
     * Each of the 256 entries is its byte value run through 8 shift steps, XORing in the reflected
     * polynomial 0xedb88320 whenever the low bit is set.
     */
    private static final void buildCrcTable() {
        MenuCanvas.crcTable = new int[256];

        for(short n = 0; n < 256; n++) {
            int value = n;
            for(byte bit = 1; bit < 9; bit++) {
                if((value & 1) == 1) {
                    value = (value >>> 1) ^ 0xedb88320;
                } else {
                    value = (value >>> 1);
                }
            }
            MenuCanvas.crcTable[n] = value;
        }
    }

    /**
     * Maps image slots to resource paths and creates an empty 33-slot cache. It runs only once,
     * while imageNames is still null.
     */
    private static final void initImageNames() {
        if(MenuCanvas.imageNames != null) return;
        MenuCanvas.imageNames = new String[33];
        MenuCanvas.imageNames[0] = "/logo2.png";
        MenuCanvas.imageNames[1] = "/logo3.png";
        MenuCanvas.imageNames[2] = "/splash.png";
        MenuCanvas.imageNames[5] = "/background.png";
        MenuCanvas.imageNames[7] = "/menuItemArrow.png";
        MenuCanvas.imageNames[20] = "/popupQueue.png";
        MenuCanvas.imageNames[28] = "/largeScrollBar.png";
        MenuCanvas.imageNames[29] = "/smallScrollBar.png";
        MenuCanvas.imageNames[22] = "/bannerTeam.png";
        MenuCanvas.imageNames[23] = "/globulosTeam.png";
        MenuCanvas.imageNames[9] = "/menuItems.png";
        MenuCanvas.imageNames[26] = "/softkeyMenu.png";
        MenuCanvas.imageNames[24] = "/score.png";
        MenuCanvas.imageNames[21] = "/settingsTimeout.png";
        MenuCanvas.imageNames[17] = "/status_bg.png";
        MenuCanvas.imageNames[14] = "/menuFieldsArrows.png";
        MenuCanvas.imageNames[6] = "/reliefMenu_bg.png";
        MenuCanvas.imageNames[3] = "/logo.png";
        MenuCanvas.imageNames[8] = "/menuTitle.png";
        MenuCanvas.imageNames[19] = "/popup.png";
        MenuCanvas.imageNames[16] = "/globulosAll.png";
        MenuCanvas.imageNames[18] = "/status_icons.png";
        MenuCanvas.imageNames[27] = "/stars.png";
        MenuCanvas.imageNames[15] = "/menuFields.png";
        MenuCanvas.imageNames[10] = "/paper.png";
        MenuCanvas.imageNames[25] = "/gameBg.png";
        MenuCanvas.imageNames[13] = "/titleArrows.png";
        MenuCanvas.imageNames[11] = "/menuVerticalArrows.png";
        MenuCanvas.imageNames[30] = "/splashRedGlob.png";
        MenuCanvas.imageNames[31] = "/splashYellowGlob.png";
        MenuCanvas.imageNames[32] = "/splashBall.png";
        MenuCanvas.imageCache = new Image[33];
        for(int i = 0; i < 33; i++) MenuCanvas.imageCache[i] = null;
    }

    /**
     * Returns null when the image cannot be created, since every Throwable is caught.
     */
    private static final Image loadImage(String s) {
        Image image = null;
        try {
            image = Image.createImage(s);
        } catch(Throwable t) {
        }
        return image;
    }

    /**
     * Loads a slot on first use and keeps it until released. initImageNames must have run, because
     * it creates the cache.
     */
    public static final Image getImage(int slot) {
        if(MenuCanvas.imageCache[slot] == null) MenuCanvas.loadImageSlot(slot);
        return MenuCanvas.imageCache[slot];
    }

    private static final void loadImageSlot(int slot) {
        if(MenuCanvas.imageCache[slot] != null) return;

        MenuCanvas.imageCache[slot] = MenuCanvas.loadImage(MenuCanvas.imageNames[slot]);
    }

    private static final void releaseImage(int slot) {
        MenuCanvas.imageCache[slot] = null;
    }

    /**
     * Frees the splash sprites, their animation arrays and slots 0-2, and clears splashShown.
     */
    public final void releaseSplash() {
        MenuCanvas.releaseImage(30);
        MenuCanvas.releaseImage(31);
        MenuCanvas.releaseImage(32);
        this.splashPos = null;
        this.splashFrom = null;
        this.splashTo = null;
        this.splashIds = null;
        this.releaseRange(0, 2);
        MenuCanvas.splashShown = false;
        System.gc();
    }

    /**
     * Frees slots 3 to 13 inclusive: menu backgrounds, titles, list items and arrows.
     */
    public final void releaseMenuImages() {
        this.releaseRange(3, 13);
        System.gc();
    }

    /**
     * Frees the field image, the game message, the beam and preview images with their Graphics,
     * and slots 16-27. renderTeamPreview and drawAimBeam create their images again when they find
     * them null.
     */
    public final void releaseGameImages() {
        MenuCanvas.fieldImage = null;
        Game.message = null;
        this.lightImage = null;
        this.lightGraphics = null;
        this.teamGraphics = null;
        for(int i = 0; i < 4; i++) {
            this.teamImages[i] = null;
        }

        this.releaseRange(16, 27);
        System.gc();
    }

    public final void releaseFields() {
        this.releaseRange(14, 15);
        System.gc();
    }

    /**
     * Each release also clears the screen's shown flag, so the next entry rebuilds the theme
     * frames.
     */
    public final void releaseCredits() {
        this.releaseImages(MenuCanvas.CREDITS_IMAGES);
        MenuCanvas.creditsShown = false;
        System.gc();
    }

    public final void releaseHelp() {
        this.releaseImages(MenuCanvas.HELP_IMAGES);
        MenuCanvas.helpShown = false;
        System.gc();
    }

    public final void releaseHighscores() {
        this.releaseImages(MenuCanvas.HIGHSCORE_IMAGES);
        MenuCanvas.highscoresShown = false;
        System.gc();
    }

    /**
     * Both ends are included.
     */
    private final void releaseRange(int first, int last) {
        for(int slot = first; slot <= last; slot++) {
            MenuCanvas.releaseImage(slot);
        }
    }

    /**
     * For each of the three frame parts, the source PNG is read at most once, and only if some
     * listed theme lacks that part. A recoloured copy is then built per missing theme into slot
     * theme*3 + part. Example: theme 4, part 2 goes to slot 14. The CRC table exists only for the
     * length of the loop.
     */
    public final void loadImages(int[] themes) {
        MenuCanvas.ensureCrcTable();
        for(int part = 0; part < 3; part++) {
            byte[] buf = null;
            for(int n = 0; n < themes.length; n++) {
                int slot = themes[n] * 3 + part;
                if(MenuCanvas.themeImageCache[slot] == null) {
                    if(buf == null) buf = MenuCanvas.readResource(MenuCanvas.imagePaths[part]);
                    MenuCanvas.themeImageCache[slot] = MenuCanvas.buildImage(buf, MenuCanvas.themeColors[(themes[n] * 2) + 0], MenuCanvas.tintColors[part]);
                }
            }
        }
        MenuCanvas.freeCrcTable();
    }

    public final void releaseImages(int[] themes) {
        for(int n = 0; n < themes.length; n++) {
            for(int part = 0; part < 3; part++) {
                int slot = themes[n] * 3 + part;
                MenuCanvas.themeImageCache[slot] = null;
            }
        }
    }

    /**
     * Fill colour of each team's row in drawTeamRow, indexed by team id.
     */
    private static final int[] teamColors = {-44544, -4290, -114, -607150,
                                             -5705136, -34264, -856866, -6519604,
                                             -3889665, -1360384, -11613457, -8336856,
                                             -2625298, -13729361, -28988, -5133152};
    /**
     * Frames of the current theme, set by applyTheme. frameBottom also supplies the scrollbar
     * arrows.
     */
    private static Image frameTop;
    private static Image frameSide;
    private static Image frameBottom;
    /**
     * Per row style (0-4) in image 9: height, width, x indent from 35, and the gap after the row.
     */
    private static final int[] ROW_HEIGHTS = new int[] { 20, 20, 20, 18, 18 };
    private static final int[] ROW_WIDTHS = new int[] { 82, 89, 100, 75, 57 };
    /**
     * Each style takes two stacked frames, so its start is twice the sum of the earlier heights.
     * Example: style 2 starts at 2*20 + 2*20 = 80.
     */
    private static final int[] ROW_OFFSETS = new int[] {
        0, 2 * ROW_HEIGHTS[0],
        2 * ROW_HEIGHTS[0] + 2 * ROW_HEIGHTS[1],
        2 * ROW_HEIGHTS[0] + 2 * ROW_HEIGHTS[1] + 2 * ROW_HEIGHTS[2],
        2 * ROW_HEIGHTS[0] + 2 * ROW_HEIGHTS[1] + 2 * ROW_HEIGHTS[2] + 2 * ROW_HEIGHTS[3]
    };
    private static final int[] ROW_X = new int[] { 17, 4, 0, 12, 30 };
    private static final int[] ROW_GAP = new int[] { 2, 2, 3, 4, 0 };
    /**
     * Row styles used for successive items, chosen by menu id in drawMenuItems.
     */
    private static final int[] ITEM_ORDER_ALL = new int[] { 0, 1, 2, 3, 4, 5 };
    private static final int[] ITEM_ORDER_SPECIAL = new int[] { 2, 1, 0, 1 };
    private static final int[] ITEM_ORDER_SHORT = new int[] { 2, 0, 1 };
    /**
     * Thumbnail rectangle of each field in drawPuzzle, indexed by field number.
     */
    private static final int[] PUZZLE_W = new int[] { 54, 53, 54 };
    private static final int[] PUZZLE_H = new int[] { 42, 39, 42 };
    private static final int[] PUZZLE_X = new int[] { 57, 59, 57 };
    private static final int[] PUZZLE_Y = new int[] { Layout.puzzleY0, Layout.puzzleY1, Layout.puzzleY2 };
    private static BitmapFont smallFont;
    private static BitmapFont whiteFont;
    private static BitmapFont blackFont;
    private static Image fieldImage;

    /**
     * Screen position of the last globulo passed to setPosition; drawGlob centres its sprite
     * there.
     */
    public int ballX;
    public int ballY;
    public int fieldY;
    public int originY;
    /**
     * Choice cursor, shared by the puzzle list, the field list and drawChoice's icons.
     */
    public byte selectedIndex;
    public byte pendingTheme;
    public boolean dirty;
    public long dirtySince = 0;
    private int tweenValue = 0;
    private int tweenFrom;
    private int tweenTo;
    private int tweenSteps;
    private int tweenDelta;
    private long tweenStart;
    /**
     * Starts as done, so the timer bar can show before any tween has run.
     */
    private boolean tweenDone = true;
    /**
     * Before and after images of the 54x54 region around the beam. Index = (x - regionX) + 54 * (y
     * - regionY).
     */
    public static int[] sourcePixels = new int[2916];
    public static int[] targetPixels = new int[2916];
    /**
     * Screen position of that region's top-left corner, set by renderTeamPreview.
     */
    public int regionX;
    public int regionY;
    private boolean scrolling = false;
    private int visibleLines;
    public long lastScrollTime;
    private int[] splashFrom, splashTo, splashIds, splashPos;
    private boolean splashDone;
    private long splashStart;
    private boolean splashInit;
    private long splashEnd;
    private int splashBlink;
    private long blinkTime;
    /**
     * Arrow states: 0 normal, 1 pressed, 2 hidden. The vertical and horizontal pairs share
     * arrowTimes entries 0 and 1.
     */
    private int[] vArrowState = new int[] { 0, 0 };
    private int[] hArrowState = new int[] { 0, 0 };
    private long[] arrowTimes = new long[4];
    /**
     * Labels drawn last, compared by drawBottomBar to spot changes.
     */
    private String bottomLeft = null;
    private String bottomRight = null;
    public int creditsMode;
    public boolean creditsDirty;
    public boolean redrawBackdrop = false;
    public boolean timerShown = false;
    public boolean fullRedraw = false;
    public boolean textDirty = false;
    public boolean menuDirty = false;
    /**
     * Slots 0-2 hold team previews and slot 3 the current turn's preview, which is the beam
     * background.
     */
    private Image[] teamImages = new Image[4];
    public int[] teamX = new int[4];
    public int[] teamY = new int[4];
    public boolean[] teamReady = new boolean[4];
    private Graphics teamGraphics = null;
    /**
     * Set while renderTeamPreview draws into a preview image. Popups, the aim beam and recursive
     * preview captures check it.
     */
    public boolean rendering;
    public boolean hideTeam = false;
    public int lastTimerValue;
    private Image lightImage;
    private Graphics lightGraphics;
    /**
     * Beam polygon vertices, in units four times finer than setPosition's input.
     */
    public int[] vx = new int[7];
    public int[] vy = new int[7];
    public int[] lightNx = new int[4];
    public int[] lightNy = new int[4];
    /**
     * Screen-pixel box around the polygon; the upper bounds are exclusive.
     */
    public int boundX0 = 0;
    public int boundY0 = 0;
    public int boundX1 = 0;
    public int boundY1 = 0;
    private static int[] crcTable;
    private static Image[] imageCache;
    private static String[] imageNames;
    public static boolean splashShown = false;
    public static boolean creditsShown = false;
    public static boolean helpShown = false;
    public static boolean highscoresShown = false;
    /**
     * Five themes times three parts, indexed theme*3 + part.
     */
    private static Image[] themeImageCache = new Image[15];
    private static final String[] imagePaths = new String[] { "/menuTopBottom.png",
                                                              "/menuLeftRight.png",
                                                              "/listArrows.png" };
    /**
     * Tint blended into each part's recoloured palette.
     */
    private static final int[] tintColors = new int[] { -17579, -17579, -4290 };
    /**
     * Two colours per theme (panel, then accent). The first also serves as the base colour when
     * recolouring that theme's frames.
     */
    private static final int[] themeColors = new int[] { -43776, -1360384, -12268306,
                                                         -7020296, -35072, -26036,
                                                         -6693581, -5705136, -30482,
                                                         -21778 };
    /**
     * Theme numbers built and released with each screen, matching the themes drawTitle picks: 0
     * for screen 6, 1 for screen 8, 4 for game state 3.
     */
    public static final int[] CREDITS_IMAGES = new int[] { 0 };
    public static final int[] HELP_IMAGES = new int[] { 1 };
    public static final int[] HIGHSCORE_IMAGES = new int[] { 4 };
}
