/*
 * Sets up the game when the MIDlet is constructed. One GameCanvas2 serves as both the platform and
 * the canvas. A GameCanvas engine is linked to it in both directions, the canvas runs on its own
 * thread, and it becomes the current display. Any exception during this setup is swallowed, so the
 * debug settings still load afterwards.
 */
package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Canvas2;
import unnamed.DebugLoader;
import unnamed.GameCanvas;
import unnamed.GameCanvas2;
import unnamed.Screen;

public class MainLet
        extends MIDlet {
    public static MainLet instance;
    public Screen engine;
    public Canvas2 platform;
    public Display display;
    public GameCanvas2 canvas;

    public MainLet() {
        try {
            instance = this;
            this.canvas = new GameCanvas2();
            this.platform = this.canvas;
            this.engine = new GameCanvas();
            // 挂载逻辑
            this.canvas.setGame(this.engine);
            this.engine.attach(this.canvas); // 画布
            new Thread(this.canvas).start();

            this.display = Display.getDisplay(this);
            this.display.setCurrent(this.canvas);
        } catch (Exception e) {
        }
        DebugLoader.loadDebugSettings();
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
    }

    protected void startApp() {
    }

    /**
     * Relies on the constructor having set instance, and clears it after notifying the platform,
     * so only the first call finds an instance.
     */
    public static void quitApp() {
        MainLet.instance.destroyApp(true);
        MainLet.instance.notifyDestroyed();
        MainLet.instance = null;
    }

    public static Display getDisplay() {
        return instance.display;
    }
}
