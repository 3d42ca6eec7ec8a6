package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Base class of actors that have a position and HP/MP limits.
 */
public abstract class CameraShot
{
  /** The inclusive range of scene steps during which this element is active. */
  public StepRange position = new StepRange( );

  /** The max number of hit points. */
  public int maxHp = 100;

  /** The max number of magic points. */
  public int maxMp = 100;

  /** This method is prepared for getting the frame by index. */
  public abstract Point2 getFrame( int index );

  /**
   * This method is prepared for invoking when restore game status from
   * progress.
   */
  public void readFrom( DataInputStream stream, Scene scene ) throws IOException
  {
    stream.readByte( );
    position.start = stream.readShort( );
    position.end = stream.readShort( );
    maxHp = stream.readShort( );
    maxMp = stream.readShort( );
  }
}
