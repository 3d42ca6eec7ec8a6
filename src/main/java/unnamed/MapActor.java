package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** This class is a sprite actor. */
public final class MapActor extends CameraShot
{
	/**
	 * The area where sprite actor is in, it is a instance of Indicator
	 */
	private Indicator area;

	/** The index of the area. */
	private int areaIndex;

	/** Return an frame reference. */
	public final Point2 getFrame( int index )
	{
		return new Point2( this.area.posX, this.area.posY );
	}

	/** Reads the actor and looks its area up in the scene. */
	public final void readFrom( DataInputStream stream, Scene scene )
	throws IOException
	{
		super.readFrom( stream, scene );
		this.areaIndex = stream.readByte( );
		this.area = scene.sprites[this.areaIndex];
	}
}
