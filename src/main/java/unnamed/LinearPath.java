/*
 * Camera shot whose center moves in a straight line. readFrom reads the base shot data, then the
 * path's endpoints.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class LinearPath extends CameraShot {

  private DimensionConfig path;

  public LinearPath() {
    this.path = new DimensionConfig();
  } 

  // Interpolates linearly between the path's origin and extent over the shot's steps.
  public final Point2 getCenter(int step) {
    int f = step;
    int dx = path.extent.x - path.origin.x;
    int dy = path.extent.y - path.origin.y;
    int dt = steps.end-steps.start;
    // Example: origin (0,0), extent (100,50), steps 10 to 20, step 15. Then f=5, giving (50,25).
    // Integer division truncates.
    f = f - steps.start;
    return new Point2(path.origin.x + (dx * f) / dt, path.origin.y + (dy * f) / dt);
  }

  public final void readFrom(DataInputStream in,
      Scene scene) throws IOException {
    super.readFrom(in,scene);
    path.readFrom(in);
  }

}
