/*
 * Drawable entity that draws a chosen frame of an Animation at its position, moved by a camera
 * offset. The sprite path is stored without its leading "/", so release can drop the Animation and
 * reload can rebuild it from the same resource.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteEffect extends DrawableEntity {
    public Animation sprite;
    public int frame;
    /**
     * Defaults to -1 when the no-argument constructor is used and load or setSprite is called
     * later.
     */
    private int loops = -1;
    private String spritePath;

    public SpriteEffect() {
    }

    public SpriteEffect(String spritePath, int frame, int loops) {
        // Must be set before load, because load passes loops to setFrame.
        this.loops = loops;
        load(spritePath, frame);
    }

    public final void load(String spritePath, int frame) {
        this.spritePath = spritePath;
        this.frame = frame;
        sprite = new Animation("/" + spritePath);
        sprite.setFrame(frame, loops);
    }

    public final void setSprite(Animation sprite, int frame) {
        this.sprite = sprite;
        // Drops the leading "/" that load and reload add back, so the sprite's path must start
        // with "/".
        this.spritePath = sprite.data.path.substring(1);
        this.frame = frame;
    }

    /**
     * Draws nothing while invisible. The frame and loop count are applied again on every paint.
     * The anchor point is the horizontal center of the entity at height getExtent(), minus the
     * offsets.
     */
    public void paint(Graphics g, int offsetX, int offsetY) {
        if (visible) {
            sprite.setFrame(frame, loops);
            sprite.draw(g, getCenterX() - offsetX, getExtent() - offsetY);
            if (!sprite.isDone()) {
                sprite.draw(g, getCenterX() - offsetX, getExtent() - offsetY);
            }
        }
    }

    private int getCenterX() {
        return posX + (width >> 1);
    }

    public void release() {
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }
    }

    /**
     * Rebuilds the Animation only for visible effects; a hidden effect keeps whatever sprite it
     * has, including null after release. The frame is not set here, but paint sets it again before
     * drawing.
     */
    public final void reload() {
        if (visible) {
            if (sprite != null) {
                release();
            }
            sprite = new Animation("/" + spritePath);
        }
    }
}
