/*
 * Three ints read from a stream in the order first, second, third.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TripleInt
{

    public final void readFrom(DataInputStream datainputstream)
        throws IOException
    {
        first = datainputstream.readInt();
        second = datainputstream.readInt();
        third = datainputstream.readInt();
    }

    public int first;
	public int second;

	public int third;
}
