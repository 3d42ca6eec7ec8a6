package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class LinearPath extends CameraShot {

  private DimensionConfig path;

  public LinearPath() {
    this.path = new DimensionConfig();
  } 

  // Interpolates linearly between the path's origin and extent over the position's time span.
  public final Point2 getFrame(int frame) {
    int f = frame;
    int dx = path.extent.x - path.origin.x;
    int dy = path.extent.y - path.origin.y;
    int dt = position.end-position.start;
    f = f - position.start;
    return new Point2(path.origin.x + (dx * f) / dt, path.origin.y + (dy * f) / dt);
  }

  public final void readFrom(DataInputStream in,
      Scene scene) throws IOException {
    DataInputStream in2 = in;
    Scene ctx = scene;
    super.readFrom(in2,ctx);
    path.readFrom(in2);
  }

}
