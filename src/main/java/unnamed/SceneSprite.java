/*
 * A picture that drifts over a TileMap: every xPeriod frames it moves one pixel right (yPeriod:
 * one pixel down; 0 stops it), wrapping round the map. underTiles draws it before the tiles, else
 * after the overlay objects. Only map is set here; TileMap fills in the rest.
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
    public int x;
    public int y;
    public int xPeriod;
    public int yPeriod;
    public int xTicks;
    public int yTicks;
    public boolean underTiles;
    public TileMap map;
}
