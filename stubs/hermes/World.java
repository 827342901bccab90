// Stand-in for the Hermes engine (not its code): a world of beings, updated on a thread of its own
// at a fixed step, with colliders called for registered pairs whose shapes overlap.
package hermes;

import hermes.physics.GenericMassedCollider;
import hermes.physics.MassedBeing;
import hermes.postoffice.PostOffice;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

public class World {
  /** Seconds of one update: the world runs 60 updates a second. */
  public static final float STEP = 1 / 60f;

  final List<MassedBeing> beings = new ArrayList<MassedBeing>();
  private final List<MassedBeing> updated = new ArrayList<MassedBeing>();
  private final List<MassedBeing> still = new ArrayList<MassedBeing>();
  private final List<Runnable> collisions = new ArrayList<Runnable>();
  private HCamera camera;

  public World() {
  }

  public World(PostOffice po, HCamera camera) {
    this.camera = camera;
    camera.world = this;
  }

  public void register(MassedBeing being, boolean update) {
    beings.add(being);
    (update ? updated : still).add(being);
  }

  public <A extends MassedBeing, B extends MassedBeing> void register(A a, B b,
      GenericMassedCollider<A, B> collider) {
    collisions.add(() -> {
      if (a.getShape().projectionVector(b.getShape()) != null) {
        collider.handle(a, b);
      }
    });
  }

  public void setup() {
  }

  public void update() {
    for (MassedBeing being : updated) {
      being.update();
    }
    for (Runnable collision : collisions) {
      collision.run();
    }
    // A being the world doesn't update never moves by its velocity, so it keeps none.
    for (MassedBeing being : still) {
      being.getVelocity().set(0, 0, 0);
    }
  }

  public void start() {
    Thread thread = new Thread(() -> {
      setup();
      long next = System.nanoTime();
      while (true) {
        update();
        next += (long) (STEP * 1e9);
        LockSupport.parkNanos(next - System.nanoTime());
      }
    }, "World");
    thread.setDaemon(true);
    thread.start();
  }

  public void draw() {
    if (camera != null) {
      camera.draw();
    }
  }
}
