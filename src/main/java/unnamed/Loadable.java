package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class Loadable {
    public int code;

    public abstract void apply();

    public void load(DataInputStream in) throws IOException {
        code = in.readShort();
    }
}
