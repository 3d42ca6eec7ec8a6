package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** A camera shot that centres on one of the scene's sprites. */
public final class MapActor extends CameraShot
{
	/** The scene sprite followed. */
	private Indicator sprite;

	/** The index of the sprite in the scene. */
	private int spriteIndex;

	/** The sprite's position. */
	public final Point2 getCenter( int step )
	{
		return new Point2( this.sprite.posX, this.sprite.posY );
	}

	/** Reads the shot and looks its sprite up in the scene. */
	public final void readFrom( DataInputStream stream, Scene scene )
	throws IOException
	{
		super.readFrom( stream, scene );
		this.spriteIndex = stream.readByte( );
		this.sprite = scene.sprites[this.spriteIndex];
	}
}
