/*
 * Holds an origin and an extent, which default to 50, 50 and 100, 100; readFrom replaces both with
 * four big-endian shorts, the first two for the origin.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class DimensionConfig
{
    public Point2 origin;
    public Point2 extent;

    public DimensionConfig()
    {
        origin = new Point2(50, 50);
        extent = new Point2(100, 100);
    }

    public final void readFrom(DataInputStream stream)
        throws IOException
    {
        origin = new Point2(stream.readShort(), stream.readShort());
        extent = new Point2(stream.readShort(), stream.readShort());
    }
}
