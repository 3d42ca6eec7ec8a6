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
    void handleEvent(RecordWriter event);
    void readState(DataInputStream s) throws IOException;
    void handlePointer(int pressed, int x);
}
