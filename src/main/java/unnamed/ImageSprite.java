/*
 * An entity that draws one image with a transform byte at its world position. The position is turned
 * into screen coordinates by subtracting the view origin.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 只绘制单张图片的实体
public final class ImageSprite extends DrawableEntity {
    /**
     * 变换（Sprite 的镜像、旋转）
     */
    public byte transform;
    /**
     * 图片
     */
    public Image image;
    /**
     * 标签
     */
    public String imageName;

    /**
     * 绘制
     */
    public final void paint(Graphics g, int viewX, int viewY) {
        if (visible) {
            // Draws the whole image, so image must be non-null whenever visible is true.
            Painter.drawBorderFrame(g, image, posX - viewX, posY - viewY,
                    0, 0,
                    image.getWidth(), image.getHeight(),
                    transform);

        }
    }

    /**
     * 释放图片
     */
    public final void release() {
        // After this call the sprite needs a new image before it is shown again.
        image = null;
    }

    /**
     * 空实现
     */
    public final void reload() {

    }

}
