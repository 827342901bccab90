// Stand-in for the Hermes engine (not its code): a circle around its position.
package hermes.hshape;

import hermes.Hermes;
import processing.core.PApplet;
import processing.core.PVector;

public class HCircle extends HShape {
  private final float _radius;

  public HCircle(PVector center, float radius) {
    super(center);
    _radius = radius;
  }

  public PVector projectionVector(HShape other) {
    PVector nearest;
    if (other instanceof HCircle) {
      nearest = other._position;
    } else if (other instanceof HRectangle) {
      nearest = ((HRectangle) other).nearestPoint(_position);
    } else {
      return null;
    }
    PVector away = PVector.sub(_position, nearest);
    float distance = away.mag();
    float reach = other instanceof HCircle ? _radius + ((HCircle) other)._radius : _radius;
    if (distance > reach) {
      return null;
    }
    if (distance > 0) {
      away.mult((reach - distance) / distance);
      return away;
    }
    if (other instanceof HCircle) {
      return new PVector(reach, 0);
    }
    // The center lies inside the rectangle: leave through its nearest side.
    return ((HRectangle) other).exit(_position, _radius);
  }

  public void draw() {
    PApplet p = Hermes.getPApplet();
    p.ellipse(0, 0, 2 * _radius, 2 * _radius);
  }
}
