// Stand-in for the Hermes engine (not its code): a shape placed at a position vector that its
// being shares.
package hermes.hshape;

import processing.core.PVector;

public abstract class HShape {
  protected final PVector _position;

  protected HShape(PVector position) {
    _position = position;
  }

  public PVector getPosition() {
    return _position;
  }

  /** The move that takes this shape out of the other, or null when the two don't touch. */
  public abstract PVector projectionVector(HShape other);

  /** Draws the shape with the origin at its position, in the current fill and stroke. */
  public abstract void draw();
}
