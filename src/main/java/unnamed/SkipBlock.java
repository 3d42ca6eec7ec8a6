package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** A block of two ints that are read and discarded. */

public final class SkipBlock
{
  /** Reads the two ints of the block and discards them. */

  public final void readSkipped( DataInputStream stream, boolean readPayload )
  throws IOException
  {
    stream.readInt( );
    stream.readInt( );
  }
}
