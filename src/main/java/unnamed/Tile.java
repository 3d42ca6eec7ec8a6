/*
 * Draws one square map tile of TileMap.tileSize pixels, either from its image with its transform
 * byte or as a black square when it has no image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图图块
 */
public final class Tile {
    /**
     * 图块图片
     */
    protected Image image;

    /**
     * 索引
     */
    public int index = -1;

    /**
     * 变换（Sprite 的镜像、旋转）
     */
    private byte transform;

    /**
     * Leaves image null and index -1, so draw fills black.
     */
    public Tile() {
    }

    public Tile(Image im, final int index) {
        this.image = im;

        this.index = index;
    }
    
    /**
     * 绘制，没有图片时填充黑色
     */
    public final void draw(Graphics g, int x, int y) {
        if (image != null) {
            // The source region is always the image's top left tileSize square.
            Painter.drawBorderFrame(g, image, x, y, 0, 0, TileMap.tileSize, TileMap.tileSize, transform);
        } else {
            g.setColor(0);

            g.fillRect(x, y, TileMap.tileSize, TileMap.tileSize);
        }
    }
    
    /**
     * 设置变换
     * @param transform 变换
     */
    public final void setTransform(byte transform) {
        this.transform = transform;
    }
}
