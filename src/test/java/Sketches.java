/*
 * Runs real sketches on their animation threads and drives them from the test thread: the input
 * helpers call the sketch's AWT event methods directly, then wait a few frames for the sketch to
 * act on them. Every System.out line from all sketches is also copied into one buffer, which
 * printed() counts in. Each wait polls every 10 ms and fails with an AssertionError after 10
 * seconds.
 */
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import processing.core.PApplet;
import processing.core.PImage;

/** Starts sketches as main() does and drives them with the events a user makes. */
public class Sketches {
  static final ByteArrayOutputStream console = new ByteArrayOutputStream();
  private static final Map<PApplet, Picture> pictures = new HashMap<PApplet, Picture>();

  static ggj15 start() throws InterruptedException {
    // Replaced only once, so a second sketch adds no second Tee that would copy every line twice.
    if (!(System.out instanceof Tee)) {
      System.setOut(new Tee(System.out));
    }
    ggj15 sketch = new ggj15();
    Picture picture = new Picture(sketch);
    // Processing calls post() after each draw(), so the stored image is a whole frame.
    sketch.registerMethod("post", picture);
    pictures.put(sketch, picture);
    PApplet.runSketch(new String[] { "ggj15" }, sketch);
    // Returns once the sketch has its gameController and has drawn at least three frames.
    await(() -> sketch.gameController != null && sketch.frameCount > 2);
    return sketch;
  }

  static void click(ggj15 sketch, int x, int y) throws InterruptedException {
    sketch.mousePressed(new MouseEvent(sketch, MouseEvent.MOUSE_PRESSED, 0,
        InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    frames(sketch, 3);
  }

  static void key(ggj15 sketch, int keyCode, boolean pressed) throws InterruptedException {
    KeyEvent event = new KeyEvent(sketch, pressed ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED,
        0, 0, keyCode, KeyEvent.CHAR_UNDEFINED);
    if (pressed) {
      sketch.keyPressed(event);
    } else {
      sketch.keyReleased(event);
    }
    frames(sketch, 3);
  }

  static void frames(ggj15 sketch, int n) throws InterruptedException {
    int until = sketch.frameCount + n;
    await(() -> sketch.frameCount >= until);
  }

  static void await(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      Thread.sleep(10);
    }
  }

  /** The next whole frame the sketch draws. */
  static PImage picture(ggj15 sketch) throws InterruptedException {
    // Two frames, since the frame under way at the call may have begun before the caller's last
    // action.
    frames(sketch, 2);
    return pictures.get(sketch).image;
  }

  /** Keeps a copy of each whole frame, taken on the sketch's thread after its draw(). */
  public static class Picture {
    private final PApplet sketch;
    volatile PImage image;

    Picture(PApplet sketch) {
      this.sketch = sketch;
    }

    public void post() {
      image = sketch.get();
    }
  }

  /** How many console lines equal the line. */
  static synchronized long printed(String line) {
    return console.toString().lines().filter(line::equals).count();
  }

  private static class Tee extends PrintStream {
    Tee(PrintStream out) {
      super(out, true);
    }

    public void write(byte[] b, int off, int len) {
      synchronized (Sketches.class) {
        console.write(b, off, len);
      }
      super.write(b, off, len);
    }
  }
}
