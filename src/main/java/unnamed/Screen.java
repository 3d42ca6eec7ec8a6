package unnamed;

import javax.microedition.lcdui.Graphics;

/** The engine as the platform canvas (GameCanvas2) sees it; GameCanvas implements it. */
public interface Screen {
    /** Draws one frame. */
    void paint(Graphics g);

    /** The canvas was hidden: pause. */
    void pause();

    /** One logic tick, called once per frame by the game loop. */
    void tick();

    void onKey(int keyCode);

    void onKeyReleased(int keyCode);

    void onPointerPressed(int x, int y);

    void onPointerDragged(int x, int y);

    void onPointerReleased(int x, int y);

    void attach(Canvas2 canvas);
}
