package unnamed;

import javax.microedition.lcdui.Graphics;

public class BaseObject {
    private int inputWidth;
    private int inputHeight;
    protected int width;
    protected int height;
    private int column;
    private int row;
    public int layer = 0;

    public boolean visible = true;

    public final void setSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;

        this.width = inputWidth;
        this.height = inputHeight;
        column = this.width / 16;
        row = this.height / 16;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public void draw(Graphics g) {
    }
}
