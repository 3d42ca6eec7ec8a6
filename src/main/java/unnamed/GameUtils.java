/*
 * Shared helpers: random numbers from one shared Random, string splitting and width-based line
 * wrapping, image loading and grayscale conversion, resource stream opening, clip-preserving
 * drawing, and a rectangle test. Both draw helpers save the Graphics clip, narrow it, draw, then
 * restore it, so the caller's clip is unchanged afterwards.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {

    public static Random random = new Random();

    public static int nextNonNegative() {
        // The unsigned shift drops the sign bit, giving a value from 0 to 2^31-1.
        return random.nextInt() >>> 1;
    }

    public static int nextPercent(int seed) {
        // The result is from 0 to 99.
        return (random.nextInt() >>> 1) % 100;
    }

    // 返回 [min, max] 的 int
    public static int nextIntInRange(int min, int max) {
        // For example, min 3 and max 5 give value % 3 + 3, which is 3, 4 or 5.
        return nextNonNegative() % (max - min + 1) + min;
    }

    /**
     * Splits on every occurrence of delim and keeps empty pieces. "a,,b" on "," gives "a", "",
     * "b", a trailing delimiter gives a trailing "", and a source with no delimiter gives itself
     * as the only element.
     */
    public static String[] split(String source, String delim) {
        int pos = 0;
        Vector vector = new Vector();
        int end = 0;
        for (end = source.indexOf(delim); end < source.length() && end != -1; end = source
                .indexOf(delim, end + delim.length())) {
            vector.addElement(source.substring(pos, end));
            pos = end + delim.length();
        }
        vector.addElement(source.substring(pos));
        String[] result = new String[vector.size()];
        for (int k = 0; k < vector.size(); k++) {
            result[k] = (String) vector.elementAt(k);
        }
        return result;
    }

    /**
     * Wraps greedily by character with no regard for words or newline characters. A character that
     * would push the line past maxWidth starts a new line. If the very first character is already
     * wider than maxWidth, an empty first line is emitted. An empty string gives one empty line.
     */
    public static String[] wrapText(Font font, String str, int maxWidth) {
        int i = 0;
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (font.stringWidth(line.toString() + str.charAt(i)) > maxWidth) {
                lines.addElement(line.toString());
                line.delete(0, line.toString().length());
                line.append(ch);
            } else {
                line.append(ch);
            }
        }
        lines.addElement(line.toString());
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static final Image toGrayscale(Image source) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int a = pixels[i] >>> 24;
            int r = (pixels[i] >> 16) & 255;
            int g = (pixels[i] >> 8) & 255;
            int b = pixels[i] & 255;
            // The weights 77 + 151 + 28 sum to 256, so >> 8 divides by 256, and +128 rounds to
            // nearest. White 255 gives (65280 + 128) >> 8 = 255.
            r = ((r * 77) + (g * 151) + (b * 28) + 128) >> 8;
            // Alpha is kept, and the same gray value goes into all three channels.
            pixels[i] = (a << 24) | (r << 16) | (r << 8) | r;
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Names ending in ".png" load through Image.createImage and give null on IOException. Any
     * other key is handled by PngImageLoader.loadPng.
     */
    public static Image loadImage(String key) {
        if (key.endsWith(".png")) {
            try {
                return Image.createImage(key);
            } catch (IOException e) {
                return null;
            }
        }
        return PngImageLoader.loadPng(key);
    }

    public static Image loadImageByName(String key, int index) {
        if (key.endsWith(".png")) {
            // Cuts at the first ".png", so "hero.png" becomes "hero".
            key = key.substring(0, key.indexOf(".png"));
        }
        return PngImageLoader.loadPngIndexed(key, index);
    }

    public static DataInputStream openResource(String key) {
        // key.getClass() is String.class, so the path resolves against that class and needs a
        // leading "/" to be absolute. A missing resource yields a null stream, and the first read
        // then throws NullPointerException.
        return new DataInputStream(key.getClass().getResourceAsStream(key));
    }

    /**
     * True with a chance of about 1 in chance. A chance of 0 throws ArithmeticException.
     */
    public static boolean oneIn(int chance) {
        if (nextNonNegative() % chance == 0) {
            return true;
        }
        return false;
    }

    public static boolean rollChance(int requiredRoll, int threshold) {
        // Draws from 0 to threshold-1, so requiredRoll 30 with threshold 100 succeeds about 30% of
        // the time.
        if (nextIntInRange(0, threshold - 1) < requiredRoll) {
            return true;
        }
        return false;
    }

    public static void drawRegionClipped(Graphics g, Image img, int x, int y, int w, int h, int transform, int anchorX, int anchorY, int anchor) {
        // Values above 7 are not valid MIDP Sprite transforms, so they fall back to 0, the
        // untransformed case.
        if (transform > 7) {
            transform = 0;
        }
        int savedX = g.getClipX();
        int savedY = g.getClipY();
        int savedWidth = g.getClipWidth();
        int savedHeight = g.getClipHeight();
        // Transforms 4 to 7 turn the region by 90 or 270 degrees, so the clip swaps width and
        // height. The clip starts at (anchorX, anchorY), which covers the drawn area only for a
        // top-left anchor.
        if (transform < 4) {
            g.setClip(anchorX, anchorY, w, h);
        } else {
            g.setClip(anchorX, anchorY, h, w);
        }
        g.drawRegion(img, x, y, w, h, transform, anchorX, anchorY, anchor);
        g.setClip(savedX, savedY, savedWidth, savedHeight);
    }

    public static void drawImageClipped(Graphics g, Image img, int clipOffsetX, int clipOffsetY, int clipW, int clipH, int drawX, int drawY, int transform) {
        int savedX = g.getClipX();
        int savedY = g.getClipY();
        int savedWidth = g.getClipWidth();
        int savedHeight = g.getClipHeight();
        // Opens a clipW by clipH window at (drawX, drawY) and shifts the whole image so that its
        // point (clipOffsetX, clipOffsetY) lands at the window's corner, showing just that
        // sub-rectangle. An anchor of 0 means top-left in MIDP.
        g.setClip(drawX, drawY, clipW, clipH);
        g.drawImage(img, drawX - clipOffsetX, drawY - clipOffsetY, 0);
        g.setClip(savedX, savedY, savedWidth, savedHeight);
    }

    public static boolean isInside(Point2 p, int[] range) {
        // range is {left, top, right, bottom}, with all edges inclusive.
        if (p.x >= range[0] && p.x <= range[2] && p.y >= range[1] && p.y <= range[3]) {
            return true;
        }
        return false;
    }
}
