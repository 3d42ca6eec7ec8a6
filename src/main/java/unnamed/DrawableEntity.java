/*
 * Abstract base for objects with a position and size that subclasses paint at a screen offset and
 * can reload or release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class DrawableEntity {

  public int id;
  public int posX;
  public int posY;
  public int width;
  public int height;
  public boolean visible = true;  
  
  public abstract void paint(Graphics g, int screenX, int screenY);
  public abstract void reload();
  public abstract void release();
  
  /**
   * Bottom edge of the entity: posY plus height.
   */
  public int getExtent() {
    return posY + height;
  }
  
  public void setPosition(int x, int y) {
    posX = x;
    posY = y;
  }
}
