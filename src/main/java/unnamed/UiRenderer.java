/*
 * Static drawing helpers for panels, frames, digit numbers, a progress bar and a tiled scroll
 * panel, plus two instance methods that end a battle through battleScreen. Frames are nested fills
 * that shrink inward. Grid panels add tiles of frameImage or smallFrameImage, and the corner
 * frames stamp a corner image four times through drawImageClip and drawImageRegion. Images load
 * once at class initialization. Several helpers set the Graphics clip and leave it changed, so
 * callers should set their own clip afterward.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiRenderer {
	/**
	 * Filled by the static block at the end with one repeated value; its 256 entries make exactly
	 * one 16×16 block for drawScrollPanel.
	 */
	private static int[] shadowTable = new int[256];
	BattleScreen battleScreen;
	/**
	 * Loaded at class initialization; a missing resource gives a 1×1 image rather than null.
	 */
	private static Image frameImage = loadImage("/kuangdi.png");
	private static Image smallFrameImage = loadImage("/xiaokuangdi.png");
	private static Image cornerImage = loadImage("/kuangjiao.png");
	private static Image cornerHighlightImage = loadImage("/qiankuangjiao.png");
	private static Image smallNumberImage = loadImage("/xiaonum.png");
	private static Image smallDigitImage = loadImage("/xiaozi.png");

	/**
	 * Clips to the destination rectangle and draws the whole image shifted back by the source
	 * corner, so only the source region shows. E.g. srcX 14, destX 100 and width 7 draw the image
	 * at 86, and source pixels 14–20 appear at 100–106. The caller's clip is restored afterward.
	 */
	public static void drawImageClip(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int destX, int destY, int anchor) {
		int saveX = graphics.getClipX();
		int saveY = graphics.getClipY();
		int saveW = graphics.getClipWidth();
		int saveH = graphics.getClipHeight();
		graphics.setClip(destX, destY, width, height);
		graphics.drawImage(image, destX - srcX, destY - srcY, 0);
		graphics.setClip(saveX, saveY, saveW, saveH);
	}

	public static void drawImageRegion(Graphics graphics, Image image, int regionX, int regionY, int regionW, int regionH, int transform, int destX, int destY, int anchor) {
		// Transforms follow the MIDP Sprite constants 0–7; any value above 7 falls back to no
		// transform.
		int safeTransform = transform;
		if (safeTransform > 7) {
			safeTransform = 0;
		}

		int saveX = graphics.getClipX();
		int saveY = graphics.getClipY();
		int saveW = graphics.getClipWidth();
		int saveH = graphics.getClipHeight();

		// Transforms 4–7 turn the region a quarter turn, so the clip swaps width and height to
		// match the drawn footprint.
		if (safeTransform < 4) {
			graphics.setClip(destX, destY, regionW, regionH);
		} else {
			graphics.setClip(destX, destY, regionH, regionW);
		}

		graphics.drawRegion(image, regionX, 0, regionW, regionH, safeTransform, destX, destY, 0);
		graphics.setClip(saveX, saveY, saveW, saveH);
	}

	/**
	 * Only IOException is caught; the fallback is a mutable 1×1 image, so the static image fields
	 * are not left null on a missing file.
	 */
	public static Image loadImage(String path) {
		Image result = null;
		try {
			result = Image.createImage(path);
		} catch (IOException e) {
			result = Image.createImage(1, 1);
		}
		return result;
	}

	/**
	 * battleScreen must be assigned before this call; battleCount rises once per call before the
	 * canvas switches state.
	 */
	public final void endBattle() {
		battleScreen.release();
		GameData.battleCount += 1;
		GameCanvas.instance.switchState(2, -1);
	}

	public final void gameOver() {
		battleScreen.release();
		GameHelper.showGameOver(GameCanvas.instance);
	}

	/**
	 * Rounds outerW up to a multiple of 28 and outerH up to a multiple of 36, adds an 8-pixel
	 * border and centres the panel on the outer rectangle. E.g. outerW 100 and outerH 50 give 4
	 * columns and 2 rows, a 120×80 panel starting 10 left of and 15 above the outer origin.
	 */
	public static void drawGridPanel(Graphics g, int outerX, int outerY, int outerW, int outerH) {
		int cellW = 28;
		int cellH = 36;

		int width = cellW * (outerW / cellW) + cellW;
		// Exact multiples stay unchanged: outerW 112 gives 140 here, equal to 112 + 28, so it
		// drops back to 112.
		if (width == outerW + cellW) {
			width -= cellW;
		}
		int columns = width / cellW;
		width += 8;

		int height = cellH * (outerH / cellH) + cellH;
		if (height == outerH + cellH) {
			height -= cellH;
		}
		int rows = height / cellH;
		height += 8;

		int startX = outerX + outerW / 2 - width / 2;
		int startY = outerY + outerH / 2 - height / 2;

		g.setColor(3283725);
		g.fillRoundRect(startX, startY, width, height, 12, 12);
		g.setColor(15504221);
		g.fillRoundRect(startX + 1, startY + 1, width - 2, height - 2, 12, 12);
		g.setColor(331549);
		g.fillRoundRect(startX + 2, startY + 2, width - 4, height - 4, 12, 12);

		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				g.drawImage(frameImage, startX + 4 + col * cellW, startY + 4 + row * cellH, 0);
			}
		}
	}

	/**
	 * Keeps the exact size, tiles one extra column and row, and clips 4 pixels inside so partial
	 * tiles are cut. E.g. w 100 tiles 4 columns (112 pixels) into a 92-pixel area. The clip stays
	 * set on return.
	 */
	public static void drawGridPanelClipped(Graphics g, int x, int y, int w, int h) {
		int width = w;
		int columns = (w / 28) + 1;
		int height = h;
		int rows = (h / 36) + 1;
		int left = x;
		int top = y;

		g.setColor(3283725);
		g.fillRoundRect(left, top, width, height, 12, 12);
		g.setColor(15504221);
		g.fillRoundRect(left + 1, top + 1, width - 2, height - 2, 12, 12);
		g.setColor(331549);
		g.fillRoundRect(left + 2, top + 2, width - 4, height - 4, 12, 12);

		g.setClip(left + 4, top + 4, width - 8, height - 8);
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				g.drawImage(frameImage, left + 4 + col * 28, top + 4 + row * 36, 0);
			}
		}
	}

	/**
	 * Square two-layer border with a 2-pixel tile inset; the clip is reset to the view size when
	 * done.
	 */
	public static void drawFilledGridPanel(Graphics g, int x, int y, int w, int h) {
		int width = w;
		int columns = (w / 28) + 1;
		int height = h;
		int rows = (h / 36) + 1;
		int left = x;
		int top = y;

		g.setColor(9523991);
		g.fillRect(left, top, width, height);
		g.setColor(5514025);
		g.fillRect(left + 1, top + 1, width - 2, height - 2);

		g.setClip(left + 2, top + 2, width - 4, height - 4);
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				g.drawImage(frameImage, left + 2 + col * 28, top + 2 + row * 36, 0);
			}
		}
		g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
	}

	public static void drawSmallGridPanelClipped(Graphics g, int x, int y, int w, int h) {
		// Clears any earlier clip so the border fills are not cut; the clip ends at screenWidth by
		// screenHeight, not the view size.
		g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
		int width = w;
		int columns = (w / 18) + 1;
		int height = h;
		int rows = (h / 16) + 1;
		int left = x;
		int top = y;

		g.setColor(3283725);
		g.fillRoundRect(left, top, width, height, 12, 12);
		g.setColor(15504221);
		g.fillRoundRect(left + 1, top + 1, width - 2, height - 2, 12, 12);
		g.setColor(331549);
		g.fillRoundRect(left + 2, top + 2, width - 4, height - 4, 12, 12);

		g.setClip(left + 4, top + 4, width - 8, height - 8);
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				g.drawImage(smallFrameImage, left + 4 + col * 18, top + 4 + (row << 4), 0);
			}
		}
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
	}

	/**
	 * Same rounding and centring as drawGridPanel, with 18×16 cells; e.g. outerW 40 becomes 54 + 8
	 * = 62 wide, with 3 columns.
	 */
	public static void drawSmallGridPanel(Graphics g, int outerX, int outerY, int outerW, int outerH) {
		int cellW = 18;
		int cellH = 16;

		int width = cellW * (outerW / cellW) + cellW;
		if (width == outerW + cellW) {
			width -= cellW;
		}
		int columns = width / cellW;
		width += 8;

		int height = cellH * (outerH / cellH) + cellH;
		if (height == outerH + cellH) {
			height -= cellH;
		}
		int rows = height / cellH;
		height += 8;

		int startX = outerX + outerW / 2 - width / 2;
		int startY = outerY + outerH / 2 - height / 2;

		g.setColor(3283725);
		g.fillRoundRect(startX, startY, width, height, 12, 12);
		g.setColor(15504221);
		g.fillRoundRect(startX + 1, startY + 1, width - 2, height - 2, 12, 12);
		g.setColor(331549);
		g.fillRoundRect(startX + 2, startY + 2, width - 4, height - 4, 12, 12);

		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				g.drawImage(smallFrameImage, startX + 4 + col * cellW, startY + 4 + (row << 4), 0);
			}
		}
	}

	/**
	 * Four nested fills, with the innermost inset 4 pixels on every side.
	 */
	public static void drawRoundedFrame(Graphics g, int x, int y, int w, int h) {
		g.setColor(13524502);
		g.fillRoundRect(x, y, w, h, 10, 10);
		g.setColor(16301609);
		g.fillRoundRect(x + 2, y + 2, w - 4, h - 4, 10, 10);
		g.setColor(3087373);
		g.fillRoundRect(x + 3, y + 3, w - 6, h - 6, 10, 10);
		g.setColor(6431530);
		g.fillRoundRect(x + 4, y + 4, w - 8, h - 8, 10, 10);
	}

	public static void drawThinDarkFrame(Graphics g, int x, int y, int w, int h) {
		g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
		g.setColor(13524502);
		g.fillRoundRect(x, y, w, h, 6, 6);
		g.setColor(3087373);
		g.fillRoundRect(x + 2, y + 2, w - 4, h - 4, 6, 6);
		g.setColor(6431530);
		g.fillRoundRect(x + 3, y + 3, w - 6, h - 6, 6, 6);
	}

	public static void drawThinLightFrame(Graphics g, int x, int y, int w, int h) {
		g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
		g.setColor(13524502);
		g.fillRoundRect(x, y, w, h, 6, 6);
		g.setColor(16301609);
		g.fillRoundRect(x + 2, y + 2, w - 4, h - 4, 6, 6);
		g.setColor(16090967);
		g.fillRoundRect(x + 3, y + 3, w - 6, h - 6, 6, 6);
	}

	/**
	 * Draws five layered fills, then the corner image in each corner. The top left is
	 * untransformed; Sprite transforms 2, 1 and 3 (mirror, mirror-rotate-180, rotate-180) place it
	 * at the top right, bottom left and bottom right.
	 */
	public static void drawCornerFrame(Graphics g, int x, int y, int w, int h) {
		g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
		g.setColor(13524502);
		g.fillRoundRect(x, y, w, h, 10, 10);
		g.setColor(16301609);
		g.fillRoundRect(x + 1, y + 1, w - 2, h - 2, 10, 10);
		g.setColor(14586454);
		g.fillRoundRect(x + 2, y + 2, w - 4, h - 4, 10, 10);
		g.setColor(6431530);
		g.fillRoundRect(x + 3, y + 3, w - 6, h - 6, 10, 10);
		g.setColor(11821334);
		g.fillRoundRect(x + 4, y + 4, w - 8, h - 8, 10, 10);

		drawImageClip(g, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), x, y, 0);
		drawImageRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 2, x + w - cornerImage.getWidth(), y, 0);
		drawImageRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 1, x, y + h - cornerImage.getHeight(), 0);
		drawImageRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 3, x + w - cornerImage.getWidth(), y + h - cornerImage.getHeight(), 0);
	}

	/**
	 * Same corner layout as drawCornerFrame, using cornerHighlightImage over four fills and
	 * without resetting the clip first.
	 */
	public static void drawCornerFrameAlt(Graphics g, int x, int y, int w, int h) {
		g.setColor(5514766);
		g.fillRoundRect(x, y, w, h, 10, 10);
		g.setColor(9456402);
		g.fillRoundRect(x + 1, y + 1, w - 2, h - 2, 10, 10);
		g.setColor(3151884);
		g.fillRoundRect(x + 2, y + 2, w - 4, h - 4, 10, 10);
		g.setColor(3612427);
		g.fillRoundRect(x + 3, y + 3, w - 6, h - 6, 10, 10);

		drawImageClip(g, cornerHighlightImage, 0, 0, cornerHighlightImage.getWidth(), cornerHighlightImage.getHeight(), x, y, 0);
		drawImageRegion(g, cornerHighlightImage, 0, 0, cornerHighlightImage.getWidth(), cornerHighlightImage.getHeight(), 2, x + w - cornerHighlightImage.getWidth(), y, 0);
		drawImageRegion(g, cornerHighlightImage, 0, 0, cornerHighlightImage.getWidth(), cornerHighlightImage.getHeight(), 1, x, y + h - cornerHighlightImage.getHeight(), 0);
		drawImageRegion(g, cornerHighlightImage, 0, 0, cornerHighlightImage.getWidth(), cornerHighlightImage.getHeight(), 3, x + w - cornerHighlightImage.getWidth(), y + h - cornerHighlightImage.getHeight(), 0);
	}

	public static void drawSmallFrame(Graphics g, int x, int y, int w, int h) {
		g.setColor(16027395);
		g.fillRoundRect(x, y, w, h, 4, 4);
		g.setColor(1645828);
		g.fillRoundRect(x + 1, y + 1, w - 2, h - 2, 4, 4);
		g.setColor(2691091);
		g.fillRoundRect(x + 3, y + 3, w - 6, h - 6, 4, 4);
	}

	/**
	 * Each decimal digit is a 7×10 glyph taken from column (digit − '0') × 7 of smallNumberImage.
	 * When maxValue is not -1, the glyph at column 70 follows the value, then come the max digits.
	 * E.g. 35 and 120 put 3 and 5 at x and x+7, the separator at x+14, and 1, 2, 0 at x+21 through
	 * x+35.
	 */
	public static void drawNumber(Graphics g, int x, int y, int value, int maxValue) {
		char[] digits = String.valueOf(value).toCharArray();
		for (int i = 0; i < digits.length; i++) {
			drawImageClip(g, smallNumberImage, (digits[i] - 48) * 7, 0, 7, 10, x + i * 7, y, 0);
		}
		if (maxValue != -1) {
			char[] maxDigits = String.valueOf(maxValue).toCharArray();
			for (int i = 0; i < maxDigits.length; i++) {
				drawImageClip(g, smallNumberImage, (maxDigits[i] - 48) * 7, 0, 7, 10, x + 7 + digits.length * 7 + i * 7, y, 0);
			}
			drawImageClip(g, smallNumberImage, 70, 0, 7, 10, x + digits.length * 7, y, 0);
		}
	}

	/**
	 * Same layout as drawNumber, with 5×7 glyphs from smallDigitImage and the separator glyph at
	 * column 50.
	 */
	public static void drawSmallNumber(Graphics g, int x, int y, int value, int maxValue) {
		char[] digits = String.valueOf(value).toCharArray();
		for (int i = 0; i < digits.length; i++) {
			drawImageClip(g, smallDigitImage, (digits[i] - 48) * 5, 0, 5, 7, x + i * 5, y, 0);
		}
		if (maxValue != -1) {
			char[] maxDigits = String.valueOf(maxValue).toCharArray();
			for (int i = 0; i < maxDigits.length; i++) {
				drawImageClip(g, smallDigitImage, (maxDigits[i] - 48) * 5, 0, 5, 7, x + 5 + digits.length * 5 + i * 5, y, 0);
			}
			drawImageClip(g, smallDigitImage, 50, 0, 5, 7, x + digits.length * 5, y, 0);
		}
	}

	/**
	 * Draws a 1-pixel outline, then fills the inside in proportion to value/maxValue. maxValue 0
	 * stops after the outline so nothing divides by zero, and a value at or above maxValue fills
	 * the whole inside. E.g. height 42, maxValue 10 and value 4 fill 40 × 4 / 10 = 16 rows.
	 */
	static void drawProgressBar(Graphics g, int x, int y, int width, int height, int maxValue, int value, int direction) {
		g.setColor(7851263);
		g.drawRect(x, y, width - 1, height - 1);
		if (maxValue == 0) {
			return;
		}
		int filled = (height - 2) * value / maxValue;
		g.setColor(6029147);
		if (maxValue <= value) {
			g.fillRect(x + 1, y + 1, width - 2, height - 2);
			return;
		}
		g.fillRect(x + 1, y + 1 + direction * ((height - 2) * (maxValue - value) / maxValue) / (maxValue - value), width - 2, filled);
	}

	/**
	 * rect holds {dx, dy, w, h} relative to x and y; the inner fill is inset 2 pixels.
	 */
	static void drawIconBox(Graphics g, int x, int y, int[] rect) {
		g.setColor(422836);
		g.fillRoundRect(x + rect[0], y + rect[1], rect[2], rect[3], 5, 5);
		g.setColor(12105);
		g.fillRoundRect(x + rect[0] + 2, y + rect[1] + 2, rect[2] - 4, rect[3] - 4, 5, 5);
	}

	/**
	 * Width is fixed at seven 16-pixel columns (112 pixels) starting 2 pixels left of x. h is
	 * rounded up to a multiple of 16, then 4 is added; e.g. h 40 gives 3 rows, height 52, and a
	 * top 6 pixels above y.
	 */
	public static void drawScrollPanel(Graphics g, int x, int y, int w, int h) {
		int cellW = 16;
		int cellH = 16;

		int height = cellH * (h / cellH) + cellH;
		if (height == h + cellH) {
			height -= cellH;
		}
		int rows = height / cellH;
		height += 4;

		int startX = x + 56 - 58;
		int startY = y + h / 2 - height / 2;

		for (int col = 0; col < 7; col++) {
			for (int row = 0; row < rows; row++) {
				// Each 16×16 cell copies shadowTable with alpha processing on, so its alpha
				// channel applies over what is beneath.
				g.drawRGB(shadowTable, 0, 16, startX + 16 * col, startY + row * cellH, 16, 16, true);
			}
		}

		g.setColor(13103639);
		g.drawRoundRect(startX - 1, startY - 1, 114, height - 2, 8, 8);
		g.setColor(0);
		g.drawRoundRect(startX, startY, 112, height - 4, 8, 8);
	}

	public static void drawSimpleFrame(Graphics g, int x, int y, int w, int h) {
		g.setColor(3282701);
		g.fillRoundRect(x, y, w, h, 8, 8);
		g.setColor(15499613);
		g.fillRoundRect(x + 1, y + 1, w - 2, h - 2, 8, 8);
		g.setColor(9120523);
		g.fillRoundRect(x + 2, y + 2, w - 4, h - 4, 8, 8);
	}

	static {
		for (int i = 0; i < shadowTable.length; i++) {
			shadowTable[i] = -2013265920;
		}
	}
}
