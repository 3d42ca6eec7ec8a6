/*
 * A holder of drawing data for a sprite tied to a TileMap; only map is set here, and the other
 * fields keep their defaults (null, 0, false) until assigned.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SceneSprite
{

    public SceneSprite(TileMap tilemap)
    {
        map = tilemap;
    }

    public String name;
    public Image image;
    public int frame;
    public int x;
    public int y;
    public int width;
    public int height;
    public int depth;
    public boolean visible;
    public TileMap map;
}
