/*
 * Static drawing helpers for text and filled panels on a MIDP Graphics context, plus two border
 * images loaded once when the class is first used. Helpers that set a colour leave the last one
 * they set on the Graphics, while fillPanel restores the clip it changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {
    public static Image borderLight = GameUtils.loadImage("/border0.png");
    public static Image borderDark = GameUtils.loadImage("/border1.png");

    public static void drawText(Graphics g, String s, int x, int y, int anchor) {
        g.drawString(s, x, y, anchor);
    }

    /**
     * Draws the string at all eight one-pixel offsets in outlineColor, then once at the exact spot
     * in fillColor, so the fill sits on top of a one-pixel halo.
     */
    public static void drawOutlinedText(Graphics g, String s, int x, int y, int anchor, int outlineColor, int fillColor) {
        g.setColor(outlineColor);
        g.drawString(s, x - 1, y - 1, anchor);
        g.drawString(s, x + 0, y - 1, anchor);
        g.drawString(s, x + 1, y - 1, anchor);
        g.drawString(s, x - 1, y + 0, anchor);
        g.drawString(s, x + 1, y + 0, anchor);
        g.drawString(s, x - 1, y + 1, anchor);
        g.drawString(s, x + 0, y + 1, anchor);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(fillColor);
        g.drawString(s, x + 0, y + 0, anchor);
    }

    public static void fillPanel(Graphics g, Image shade, Image border, int x, int y, int width, int height, int color) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        // The fill is inset one pixel on each side: a 40×20 panel at (10,10) fills 38×18 from
        // (11,11), leaving its edge pixels untouched.
        int rectX = x + 1;
        int rectY = y + 1;
        int rectW = width - 2;
        int rectH = height - 2;
        g.setClip(x, y, width, height);
        g.setColor(color);
        g.fillRect(rectX, rectY, rectW, rectH);

        // Restores the caller's clip saved above, so later drawing is not confined to the panel.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static void drawBorder(Graphics g, Image src, int x, int y, int xSrc, int ySrc, int width, int height, int transform) {
        // Any exception from the region draw is discarded, so drawing carries on with the rest of
        // the frame.
        try {
            GameUtils.drawRegionClipped(g, src, xSrc, ySrc, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
        }
    }

    public static void drawBorderFrame(Graphics g, Image src, int x, int y, int xSrc, int ySrc, int width, int height, int transform) {
        // Same as drawBorder: exceptions from the region draw are discarded.
        try {
            GameUtils.drawRegionClipped(g, src, xSrc, ySrc, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
        }
    }
}
