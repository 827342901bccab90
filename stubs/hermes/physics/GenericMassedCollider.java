// Stand-in for the Hermes engine (not its code): pushes two overlapping beings apart and takes out
// their closing speed, each share set by the other's mass; elasticity 0 means no bounce.
package hermes.physics;

import processing.core.PVector;

public class GenericMassedCollider<A extends MassedBeing, B extends MassedBeing> {
  private final float elasticity;

  public GenericMassedCollider(float elasticity) {
    this.elasticity = elasticity;
  }

  public void handle(A a, B b) {
    PVector push = a._shape.projectionVector(b._shape);
    if (push == null) {
      return;
    }
    float total = a.mass + b.mass;
    a._position.add(PVector.mult(push, b.mass / total));
    b._position.sub(PVector.mult(push, a.mass / total));

    PVector normal = push.get();
    normal.normalize();
    float closing = PVector.sub(a.velocity, b.velocity).dot(normal);
    if (closing < 0) {
      float impulse = -(1 + elasticity) * closing / (1 / a.mass + 1 / b.mass);
      a.velocity.add(PVector.mult(normal, impulse / a.mass));
      b.velocity.sub(PVector.mult(normal, impulse / b.mass));
    }
  }
}
