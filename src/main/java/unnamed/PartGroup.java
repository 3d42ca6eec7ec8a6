/*
 * One frame of a sprite: image parts drawn around the anchor, and boxes with a kind (0 attack,
 * 1 defence). Layout: byte n, n x (short part, short dx, short dy, byte transform);
 * byte m, m x (byte kind, short x, short y, short w, short h).
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class PartGroup {
    private SpriteResource sprite;
    private short[] parts;
    private short[] dx;
    private short[] dy;
    private byte[] transforms;
    public Bounds[] boxes;

    public PartGroup(SpriteResource sprite, DataInputStream in) throws IOException {
        this.sprite = sprite;
        int n = in.readByte();
        this.parts = new short[n];
        this.dx = new short[n];
        this.dy = new short[n];
        this.transforms = new byte[n];
        for (int i = 0; i < n; i++) {
            this.parts[i] = in.readShort();
            this.dx[i] = in.readShort();
            this.dy[i] = in.readShort();
            this.transforms[i] = in.readByte();
        }
        this.boxes = new Bounds[in.readByte()];
        for (int i = 0; i < this.boxes.length; i++) {
            int kind = in.readByte();
            this.boxes[i] = new Bounds(in.readShort(), in.readShort(), in.readShort(), in.readShort());
            this.boxes[i].kind = kind;
        }
    }

    /** Draws every part with its top-left corner at (x + dx, y + dy). */
    public final void draw(Graphics g, int x, int y) {
        for (int i = 0; i < this.parts.length; i++) {
            short[] part = this.sprite.parts[this.parts[i]];
            g.drawRegion(this.sprite.image, part[0], part[1], part[2], part[3], this.transforms[i],
                    x + this.dx[i], y + this.dy[i], Graphics.TOP | Graphics.LEFT);
        }
    }

    /** The rectangle round all parts, relative to the anchor. */
    public final Bounds getBounds() {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        for (int i = 0; i < this.parts.length; i++) {
            short[] part = this.sprite.parts[this.parts[i]];
            // transforms 4 to 7 turn the part by 90 degrees, so its width and height swap
            int w = this.transforms[i] < 4 ? part[2] : part[3];
            int h = this.transforms[i] < 4 ? part[3] : part[2];
            if (i == 0 || this.dx[i] < left) {
                left = this.dx[i];
            }
            if (i == 0 || this.dy[i] < top) {
                top = this.dy[i];
            }
            if (i == 0 || this.dx[i] + w > right) {
                right = this.dx[i] + w;
            }
            if (i == 0 || this.dy[i] + h > bottom) {
                bottom = this.dy[i] + h;
            }
        }
        return new Bounds(left, top, right - left, bottom - top);
    }
}
