/*
 * Methods each game state implements: start and stop, per-frame update and render, pointer input,
 * and saving or restoring state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// contract for states
public interface Screen2 {
    void start();
    void stop();
    void render(Graphics g);
    void update();
    void writeState(RecordWriter writer);
    void readState(DataInputStream stream) throws IOException;
    void handlePointer(int x, int y);
}
