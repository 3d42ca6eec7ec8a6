package unnamed;

import javax.microedition.lcdui.Graphics;

/** Something drawn over the play screen from GameData.overlays. */
public abstract class Actor {
    public int posX;
    public int posY;

    public Actor(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public abstract void draw(Graphics g, int x, int y);
}
