// Stand-in for the Hermes engine (not its code): draws the beings of its world, the view moved by
// minus the camera's position. The move is left in place for whatever the sketch draws after it.
package hermes;

import hermes.physics.MassedBeing;
import processing.core.PApplet;

public class HCamera {
  World world;
  private float x, y;

  public HCamera() {
  }

  public void setPosition(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public void draw() {
    PApplet p = Hermes.getPApplet();
    p.translate(-x, -y);
    for (MassedBeing being : world.beings) {
      p.pushMatrix();
      p.translate(being.getX(), being.getY());
      being.draw();
      p.popMatrix();
    }
  }
}
