// Stand-in for the Hermes engine (not its code): vector helper.
package hermes;

import processing.core.PVector;

public class HermesMath {
  public static PVector makeVector(float x, float y) {
    return new PVector(x, y);
  }
}
