// Stand-in for the Hermes engine (not its code): a being with a shape, a mass and a velocity in
// pixels per second.
package hermes.physics;

import hermes.World;
import hermes.hshape.HShape;
import processing.core.PVector;

public class MassedBeing {
  protected HShape _shape;
  protected PVector _position;
  final PVector velocity;
  final float mass;

  public MassedBeing(HShape shape, PVector velocity, float mass, float elasticity) {
    _shape = shape;
    _position = shape.getPosition();
    this.velocity = velocity;
    this.mass = mass;
  }

  public HShape getShape() {
    return _shape;
  }

  public PVector getPosition() {
    return _position;
  }

  public float getX() {
    return _position.x;
  }

  public float getY() {
    return _position.y;
  }

  public PVector getVelocity() {
    return velocity;
  }

  /** Moves the being by one world step of its velocity. */
  public void update() {
    _position.add(PVector.mult(velocity, World.STEP));
  }

  public void draw() {
  }
}
