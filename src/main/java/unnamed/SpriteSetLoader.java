/*
 * Reads a signed-byte count, then that many elements, each led by a type byte: 1 makes a
 * LinearPath, any other value a MapActor, which then reads its own data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteSetLoader {
	public CameraShot[] elements;
	TileMap owner;
	Scene context;

	public final void readElements(DataInputStream input, Scene ctx) throws IOException {
		context = ctx;
		owner = ctx.map;
		byte count = input.readByte();
		elements = new CameraShot[count];

		for (int i = 0; i < count; i++) {
			CameraShot item;
			byte type = input.readByte();

			if (type == 1) {
				item = new LinearPath();
			} else {
				item = new MapActor();
			}

			item.readFrom(input, ctx);
			elements[i] = item;
		}
	}
}
