// Stand-in for the Hermes engine (not its code): one press or release of a key.
package hermes.postoffice;

public class KeyMessage {
  private final int keyCode;
  private final boolean pressed;

  KeyMessage(int keyCode, boolean pressed) {
    this.keyCode = keyCode;
    this.pressed = pressed;
  }

  /** A java.awt.event.KeyEvent key code. */
  public int getKeyCode() {
    return keyCode;
  }

  public boolean isPressed() {
    return pressed;
  }
}
