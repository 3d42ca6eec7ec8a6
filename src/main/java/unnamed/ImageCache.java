/*
 * Caches images by path in a Hashtable, so each path is loaded once until clearCache; a path whose
 * image could not be loaded (null) is not cached and is tried again. Loading uses
 * the path with "/" prefixed, but the cache key has no prefix. Both loaders share one cache, so a
 * path first loaded by one loader is returned by the other as is. loadImageFlagged passes 0
 * instead of flags.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public abstract class ImageCache {
    private Hashtable images = new Hashtable();

    private void cacheImage(Image img, String path) {
        if (img != null && !this.images.containsKey(path)) {
            this.images.put(path, img);
        }
    }

    public final Image loadImage(String path) {
        if (this.images.containsKey(path)) {
            return (Image) this.images.get(path);
        }
        Image img = GameUtils.loadImage("/" + path);
        this.cacheImage(img, path);
        return img;
    }

    public final Image loadImageFlagged(String path, int flags) {
        if (this.images.containsKey(path)) {
            return (Image) this.images.get(path);
        }
        Image img = GameUtils.loadImageByName("/" + path, 0);
        this.cacheImage(img, path);
        return img;
    }

    public void clearCache() {
        this.images.clear();
    }
}
