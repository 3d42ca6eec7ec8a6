package unnamed;

/**
 * A rectangle: x, y, its width and height, a velocity (dx, dy) for the transition particles,
 * and the kind of a sprite box (0 attack, 1 defence).
 */
public final class Bounds {
    public int x;
    public int y;
    public int width;
    public int height;
    public int dx;
    public int dy;
    public int kind;

    public Bounds() {
    }

    public Bounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    public final boolean contains(int px, int py) {
        return px >= this.x && px < this.x + this.width && py >= this.y && py < this.y + this.height;
    }
}
