package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps the current key in GameData.currentKey, which every screen reads. A key released before the
 * next frame is drawn stays set for that frame's tick, and is cleared after the frame is painted.
 */
public abstract class KeyInputBase implements Screen {
    private static boolean releasePending;

    public void onKey(int keyCode) {
        GameData.currentKey = GameData.normalizeKey(keyCode);
        releasePending = false;
    }

    public void onKeyReleased(int keyCode) {
        if (GameData.normalizeKey(keyCode) == GameData.currentKey) {
            releasePending = true;
        }
    }

    public final void paint(Graphics g) {
        drawContent(g);
        if (releasePending) {
            releasePending = false;
            clearKeys();
        }
    }

    public abstract void drawContent(Graphics g);

    public static void clearKeys() {
        GameData.currentKey = 0;
    }

    public static void clearInput() { clearKeys(); }

    public static void flushInput() { clearKeys(); }

    public static void endFrame() { clearKeys(); }

    public static void refresh() { clearKeys(); }

    public static void endEvent() { clearKeys(); }

    public static void clearFlash() { clearKeys(); }

    public static void requestRepaint() { clearKeys(); }

    public static void resumeMenu() { clearKeys(); }
}
