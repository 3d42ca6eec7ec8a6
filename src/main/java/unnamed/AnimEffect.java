/*
 * Plays a sprite animation once at the effect's own position as an overlay; when a draw finds it
 * finished, it releases the sprite and removes itself from GameData.overlays instead of drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimEffect extends Actor {
    public Animation sprite;
    private int action;
    private int loops;

    public AnimEffect(Animation sprite, int posX, int posY, int action, int loops) {
        super(posX, posY);
        this.sprite = sprite;
        this.action = action;
        this.loops = loops;
        this.sprite.setFrame(action, loops);
    }

    public final void draw(Graphics g, int x, int y) {
        // Action and loop count are reapplied on every call; after release sprite is null, so draw
        // must not run again.
        sprite.setFrame(action, loops);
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
