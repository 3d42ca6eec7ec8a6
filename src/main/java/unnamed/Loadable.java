package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** A cut-scene event; the scene calls apply at the event's step. */
public abstract class Loadable {
    public int step;

    public abstract void apply();

    public void load(DataInputStream in) throws IOException {
        step = in.readShort();
    }
}
