/*
 * Draws one square map tile of TileMap.tileSize pixels, either from its image with its alpha byte
 * or as a black square when it has no image.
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
     * 透明度
     */
    private byte alpha;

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
            Painter.drawBorderFrame(g, image, x, y, 0, 0, TileMap.tileSize, TileMap.tileSize, alpha);
        } else {
            g.setColor(0);

            g.fillRect(x, y, TileMap.tileSize, TileMap.tileSize);
        }
    }
    
    /**
     * 设置透明度
     * @param alphaValue 透明度
     */
    public final void setAlpha(byte alphaValue) {
        alpha = alphaValue;
    }
}
