// Stand-in for the Hermes engine (not its code): a rectangle whose top-left corner is its position.
package hermes.hshape;

import hermes.Hermes;
import processing.core.PApplet;
import processing.core.PVector;

public class HRectangle extends HShape {
  private final float _width, _height;

  public HRectangle(float x, float y, float w, float h) {
    super(new PVector(x, y));
    _width = w;
    _height = h;
  }

  public PVector projectionVector(HShape other) {
    if (!(other instanceof HCircle)) {
      return null;
    }
    PVector move = other.projectionVector(this);
    if (move != null) {
      move.mult(-1);
    }
    return move;
  }

  PVector nearestPoint(PVector p) {
    return new PVector(PApplet.constrain(p.x, _position.x, _position.x + _width),
        PApplet.constrain(p.y, _position.y, _position.y + _height));
  }

  /** The move that takes a circle whose center is inside out through the nearest side. */
  PVector exit(PVector center, float radius) {
    float left = center.x - _position.x;
    float right = _position.x + _width - center.x;
    float top = center.y - _position.y;
    float bottom = _position.y + _height - center.y;
    float least = Math.min(Math.min(left, right), Math.min(top, bottom));
    if (least == left) {
      return new PVector(-(left + radius), 0);
    }
    if (least == right) {
      return new PVector(right + radius, 0);
    }
    if (least == top) {
      return new PVector(0, -(top + radius));
    }
    return new PVector(0, bottom + radius);
  }

  public void draw() {
    PApplet p = Hermes.getPApplet();
    p.rect(0, 0, _width, _height);
  }
}
