package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimEffect extends Actor {
    public Animation sprite;
    private int frameRow;
    private int frameCol;

    public AnimEffect(Animation sprite, int posX, int posY, int frameRow, int frameCol) {
        super(posX, posY);
        this.sprite = sprite;
        this.frameRow = frameRow;
        this.frameCol = frameCol;
        this.sprite.setFrame(frameRow, frameCol);
    }

    public final void draw(Graphics g, int x, int y) {
        sprite.setFrame(frameRow, frameCol);
        if (!sprite.isFinished()) {
            sprite.draw(g, posX, posY);
            return;
        }
        release();
        GameData.overlays.removeElement(this);
    }

    public final void release() {
        sprite.release();
        sprite = null;
    }
}
