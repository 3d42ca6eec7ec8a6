/*
 * Loads an image from a classpath resource and draws it at the x and y held by the base object.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 从资源加载图片的精灵
 */
public final class ResourceSprite extends BaseObject {
    /**
     * 图片
     */
    Animation sprite;
    
    /**
	 * @param source 图片路径
	 * @param i 未使用
	 */
  public ResourceSprite(String source, int i) {
       sprite = new Animation("/" + source);    
  }
  
  /**
   * 绘制
   */
  public final void draw(Graphics g) {
   sprite.render(g, x, y);
  }
}
