/*
 * Base drawable object holding a pixel position and the 16-pixel grid cell it falls in, plus a
 * layer number and a visibility flag; draw does nothing unless a subclass overrides it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BaseObject {
    private int inputX;
    private int inputY;
    protected int x;
    protected int y;
    private int column;
    private int row;
    public int layer = 0;

    public boolean visible = true;

    public final void setPosition(int x, int y) {
        inputX = x;
        inputY = y;

        this.x = inputX;
        this.y = inputY;
        column = this.x / 16;
        row = this.y / 16;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public void draw(Graphics g) {
    }
}
