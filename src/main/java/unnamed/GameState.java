package unnamed;

import javax.microedition.lcdui.Font;

/** The paged text of the order screen (OrderCanvas). */
public final class GameState {
    private static GameState instance;

    public Font font;
    /** 0 static, 1 auto-scroll, 2 typewriter. */
    public int mode;
    /** The text has been shown to its end. */
    public boolean finished;
    /** The lines, and their count. */
    public String[] lines;
    public int lineCount;
    /** Lines per page, and the first line shown. */
    public int linesPerPage;
    public int firstLine;
    /** Typewriter progress: the line being typed and its characters shown. */
    public int typingLine;
    public int typedChars;
    public int frame;
    public int viewWidth;
    public int viewHeight;

    public static GameState getInstance() {
        if (instance == null) {
            instance = new GameState();
        }
        return instance;
    }

    public void scroll(int n) {
        firstLine += n;
    }
}
