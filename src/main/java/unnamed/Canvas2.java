package unnamed;

/** The platform canvas as the engine sees it; GameCanvas2 implements it. */
public interface Canvas2 {
    void repaint();

    void serviceRepaints();

    void flush();

    /** Ends the game loop, which then quits the application. */
    void exit();
}
