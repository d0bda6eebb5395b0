/*
 * Draws strings from a glyph atlas whose layout `load` reads from a binary stream: a header, a
 * string of extra characters, then one packed byte per glyph. `drawString` and `drawClipped` walk
 * the text and map characters outside the main range through `mapChar`. Each glyph is drawn
 * through a one-cell clip. `charWidth` and `stringWidth` use the same mapping and spacing, so
 * anchored drawing and measurement agree.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from one atlas image: each glyph is a cell height tall, and the atlas can hold
 * up to 8 rows of glyphs.
 */
public final class BitmapFont
{
	/**
	 * For each glyph, the low 13 bits hold its x in its atlas row and the top 3 bits hold the row;
	 * the last slot holds the end of the final glyph.
	 */
	private short glyphOffsets[];
	private byte glyphWidths[];

	public int height;
	private Image fontImage;

	private int firstChar;
	private int lastChar;
	private int mappedLastChar;
	private int spaceWidth;
	private int letterSpacing;
	private String charMapping;

	/**
	 * Any failure is swallowed, including a missing resource, and can leave the font with no image
	 * and zero metrics.
	 */
	public BitmapFont(String imagePath, String dataPath)
	{
		try
		{
			Image atlas = Image.createImage(imagePath);
			InputStream stream = getClass().getResourceAsStream(dataPath);
			DataInputStream in = new DataInputStream(stream);
			load(atlas, in);
			in.close();
		}
		catch (Throwable t) { }
	}

	public final void load(Image atlas, DataInputStream in) throws IOException
	{
		// Header bytes come in this order: cell height, space width, letter spacing, first and
		// last char code, then the count of extra chars; all of them except letter spacing are
		// read unsigned.
		height = (in.readByte() & 0xFF);
		spaceWidth = (in.readByte() & 0xFF);
		letterSpacing = in.readByte();
		firstChar = (in.readByte() & 0xFF);
		lastChar = (in.readByte() & 0xFF);

		int i, extraCount = (in.readByte() & 0xFF);
		mappedLastChar = lastChar + extraCount;
		// Example: chars 32..126 with 3 extras give 95 + 3 = 98 glyphs.
		int glyphCount = (lastChar - firstChar + 1) + extraCount;

		StringBuffer sb = new StringBuffer(extraCount);
		for (i = 0; i < extraCount; i++)
			sb.append((char)(in.readByte() & 0xFF));
		charMapping = sb.toString();

		glyphWidths = new byte[glyphCount + 1];
		// This array needs one slot past the last glyph because each iteration writes the offset
		// at i + 1.
		glyphOffsets = new short[glyphCount + 1];
		int prevPageBase = 0;

		// each glyph byte: top 3 bits select the atlas row, low 5 bits hold the width
		for (i = 0; i < (lastChar - firstChar + 1) + extraCount; i++)
		{
			int packed = (in.readByte() & 0xFF);
			int pageBase;
			// The expression moves the row into bits 13..15, and on a row change the glyph
			// restarts at x 0 of that row; for example, byte 0x25 after row 0 gives pageBase
			// 0x2000 and width 5, so this glyph sits at 0x2000 and the next at 0x2005.
			if ((pageBase = (packed & 0xE0) << 8) != prevPageBase)
			{
				prevPageBase = pageBase;
				glyphOffsets[i] = (short) pageBase;
			}
			int width = packed & 0x1F;
			glyphWidths[i] = (byte) width;
			// + binds tighter than |, so the row bits are put back after the x advance.
			glyphOffsets[i + 1] = (short)(glyphOffsets[i] + width | pageBase);
		}

		fontImage = atlas;
	}

	public final void drawString(Graphics g, String text, int x, int y, int anchor)
	{
		if ((anchor & Graphics.RIGHT) != 0)
			x -= stringWidth(text);
		else if ((anchor & Graphics.HCENTER) != 0)
			x -= stringWidth(text) / 2;

		if ((anchor & Graphics.BOTTOM) != 0)
			y -= height;

		int i;
		int len = text.length();
		for (i = 0; i < len; i++)
		{
			char ch;
			// Spaces advance by spaceWidth alone, without letterSpacing, and draw nothing.
			if ((ch = text.charAt(i)) == ' ')
			{
				x += spaceWidth;
				continue;
			}
			if (ch < firstChar || ch > lastChar)
				ch = mapChar(ch);
			// Characters that `mapChar` cannot find come back as 0xFFFF and are skipped without
			// advancing x.
			if (ch < firstChar || ch > mappedLastChar)
				continue;
			int glyphIdx = ch - firstChar;
			int packBase = glyphOffsets[glyphIdx];
			// Rows 4..7 set bit 15 and make the short negative, so the masks here and on the row
			// shift strip the sign extension.
			int srcX = packBase & 0x1FFF;
			int width = glyphWidths[glyphIdx];

			// The clip limits drawing to one cell, and shifting the whole atlas left by srcX and
			// up by row * height puts this glyph's cell at (x, y).
			g.setClip(x, y, width, height);
			g.drawImage(fontImage, x - srcX,
					y - ((glyphOffsets[glyphIdx] >> 13) & 0x7) * height,
					Graphics.LEFT | Graphics.TOP);
			x += width + letterSpacing;
		}
	}

	/**
	 * Same as drawString, but each glyph cell is intersected with the clip that was active on entry.
	 */
	public final void drawClipped(Graphics g, String text, int x, int y, int anchor)
	{
		int savedClipX = g.getClipX();
		int savedClipY = g.getClipY();
		int savedClipW = g.getClipWidth();
		int savedClipH = g.getClipHeight();

		if ((anchor & Graphics.RIGHT) != 0)
			x -= stringWidth(text);
		else if ((anchor & Graphics.HCENTER) != 0)
			x -= stringWidth(text) / 2;

		if ((anchor & Graphics.BOTTOM) != 0)
			y -= height;

		int i;
		int len = text.length();
		for (i = 0; i < len; i++)
		{
			char ch;
			if ((ch = text.charAt(i)) == ' ')
			{
				x += spaceWidth;
				continue;
			}
			if (ch < firstChar || ch > lastChar)
				ch = mapChar(ch);
			if (ch < firstChar || ch > mappedLastChar)
				continue;
			int glyphIdx = ch - firstChar;
			int packBase = glyphOffsets[glyphIdx];
			int srcX = packBase & 0x1FFF;
			int width = glyphWidths[glyphIdx];

			g.setClip(x, y, width, height);
			g.clipRect(savedClipX, savedClipY, savedClipW, savedClipH);
			g.drawImage(fontImage, x - srcX,
					y - ((glyphOffsets[glyphIdx] >> 13) & 0x7) * height,
					Graphics.LEFT | Graphics.TOP);
			x += width + letterSpacing;
		}
	}

	public final int charWidth(char ch)
	{
		int width = 0;
		if (ch == ' ')
		{
			width = spaceWidth;
		}
		else
		{
			if (ch < firstChar || ch > lastChar)
				ch = mapChar(ch);
			// Unknown characters measure 0; every other character includes letterSpacing, matching
			// the advance that `drawString` uses.
			if (ch >= firstChar && ch <= mappedLastChar)
				width = glyphWidths[ch - firstChar] + letterSpacing;
		}
		return width;
	}

	public final int stringWidth(String text)
	{
		return stringWidthRange(text, 0, text.length());
	}

	public final int stringWidthRange(String text, int start, int count)
	{
		int total = 0;
		int end = start + count;
		for (int i = start; i < end; i++)
			total += charWidth(text.charAt(i));
		return total;
	}

	// extra characters occupy the glyph slots following lastChar
	private final char mapChar(char ch)
	{
		// Example: with lastChar 122, the second extra character maps to 124.
		int k = 0;
		while (k < charMapping.length())
		{
			if (ch == charMapping.charAt(k))
				return (char)(lastChar + k + 1);
			k++;
		}
		return (char) 0xFFFF;
	}
}
