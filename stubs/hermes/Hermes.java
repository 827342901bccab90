// Stand-in for the Hermes engine (not its code): holds the sketch that the engine draws on and
// takes key events from.
package hermes;

import processing.core.PApplet;

public class Hermes {
  private static PApplet applet;

  public static void setPApplet(PApplet p) {
    applet = p;
  }

  public static PApplet getPApplet() {
    return applet;
  }
}
