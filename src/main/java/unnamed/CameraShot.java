package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Base class of a cut-scene's camera shots: a range of steps, the size of the window shown and
 * the map point it centres on.
 */
public abstract class CameraShot
{
  /** The inclusive range of scene steps during which this element is active. */
  public StepRange steps = new StepRange( );

  /** The width of the window, in percent of the screen width. */
  public int widthPercent = 100;

  /** The height of the window, in percent of the screen height. */
  public int heightPercent = 100;

  /** The map point the window centres on at the given step. */
  public abstract Point2 getCenter( int step );

  /**
   * Reads the shot from a scene file; subclasses read their own data after it.
   */
  public void readFrom( DataInputStream stream, Scene scene ) throws IOException
  {
    stream.readByte( );
    steps.start = stream.readShort( );
    steps.end = stream.readShort( );
    widthPercent = stream.readShort( );
    heightPercent = stream.readShort( );
  }
}
