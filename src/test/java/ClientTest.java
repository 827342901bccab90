/*
 * Starts one sketch for the class and runs the tests on it in name order, so each relies on the
 * ones before it. job2's clicks leave the sketch a client on the waiting screen, and job4 checks
 * the game that join built, with no server to reach. job7 and job8 instead build worlds of their
 * own and step them by calling update() directly, so they count world steps exactly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import processing.core.PImage;

/** One copy of the sketch, with no server running: the menu, a client that waits, and its world. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientTest {
  static ggj15 sketch;

  @BeforeClass
  public static void startSketch() throws InterruptedException {
    sketch = Sketches.start();
  }

  /**
   * White means red, green and blue each have their top four bits set, so each is at least 240;
   * alpha is ignored, and column x1 and row y1 lie outside the box.
   */
  static boolean anyWhite(PImage picture, int x0, int y0, int x1, int y1) {
    for (int x = x0; x < x1; x++) {
      for (int y = y0; y < y1; y++) {
        if ((picture.get(x, y) & 0xf0f0f0) == 0xf0f0f0) {
          return true;
        }
      }
    }
    return false;
  }

  @Test
  public void job1_startShowsTheMenu() throws InterruptedException {
    PImage picture = Sketches.picture(sketch);
    assertEquals(1000, sketch.width);
    assertEquals(600, sketch.height);
    assertEquals(0xff1e2a3a, picture.get(10, 10));
    assertTrue("Create Server drawn", anyWhite(picture, 366, 253, 633, 318));
    assertTrue("Join Server drawn", anyWhite(picture, 336, 414, 635, 479));
  }

  @Test
  public void job2_onlyTheFirstHitOnAButtonCounts() throws InterruptedException {
    Sketches.click(sketch, 200, 300);
    assertTrue(sketch.mainMenu.drawMenu);

    Sketches.click(sketch, 400, 450);
    assertTrue(sketch.mainMenu.waitingConnectionsScreen);
    assertFalse(sketch.isServer);

    // (400,280) is in the box where job1 found Create Server, yet after the join it must not make
    // a server, and (10,10) is now opaque black.
    Sketches.click(sketch, 400, 280);
    assertFalse(sketch.isServer);
    assertEquals(0xff000000, Sketches.picture(sketch).get(10, 10));
  }

  @Test
  public void job4_clientWithoutServerBuildsItsWorldAndWaits() throws InterruptedException {
    ggj15.GameController game = sketch.gameController;
    assertEquals(150, game.p1.getX(), 0);
    assertEquals(150, game.p1.getY(), 0);
    assertEquals(150, game.gameWorld.rocks.size());
    assertEquals(4, game.gameWorld.walls.size());
    Sketches.frames(sketch, 10);
    assertFalse(sketch.started);
    // The OscP5 client constructor prints this line when its socket cannot connect, so the join
    // did try to reach the server.
    assertTrue(Sketches.console.toString().contains("connection to 127.0.0.1:5002 failed"));
  }

  /** A world joined as startGame() joins it, on a map whose rocks the test chooses. */
  static ggj15.GameWorld world(ggj15.Player player, float[]... rocks) {
    ggj15.Map map = sketch.new Map();
    map.rocks.clear();
    for (float[] rock : rocks) {
      map.addRock(rock[0], rock[1], rock[2]);
    }
    ggj15.GameWorld world = sketch.new GameWorld(sketch.new GameCamera(player, sketch.new Hud(player)));
    world.loadMap(map);
    world.addPlayer(player);
    return world;
  }

  static void steps(ggj15.GameWorld world, int n) {
    for (int i = 0; i < n; i++) {
      world.update();
    }
  }

  @Test
  public void job7_keysMoveThePlayer() throws InterruptedException {
    ggj15.Player player = sketch.new Player(300, 500);
    player.subscribe();
    ggj15.GameWorld world = world(player);

    // A key takes effect on the update after the one that reads it; then 60 updates are a second.
    Sketches.key(sketch, KeyEvent.VK_D, true);
    // Going from x 300 to 500 over those updates is 200 px a second to the right.
    steps(world, 61);
    assertEquals(500, player.getX(), 0.01);
    assertEquals(500, player.getY(), 0.01);

    // With D still held, UP makes the move diagonal at the same speed: each axis gets 200 / √2 ≈
    // 141.42 px a second.
    Sketches.key(sketch, KeyEvent.VK_UP, true);
    steps(world, 1);
    float x = player.getX(), y = player.getY();
    steps(world, 60);
    assertEquals(x + 141.42f, player.getX(), 0.01);
    assertEquals(y - 141.42f, player.getY(), 0.01);

    Sketches.key(sketch, KeyEvent.VK_RIGHT, false);
    steps(world, 1);
    x = player.getX();
    y = player.getY();
    steps(world, 60);
    assertEquals(x, player.getX(), 0.01);
    assertEquals(y - 200, player.getY(), 0.01);
    Sketches.key(sketch, KeyEvent.VK_W, false);

    // getPosition() is the vector the player's shape also holds, so setting it moves the player in
    // one step.
    player.getPosition().set(945, 500, 0);
    steps(world, 1);
    assertTrue(Sketches.printed("FINISH") > 0);
  }

  @Test
  public void job8_rocksPushThePlayerOutAndWallsStopItWithoutBounce() {
    ggj15.Player player = sketch.new Player(300, 500);
    ggj15.GameWorld world = world(player, new float[] { 330, 500, 30 });
    ggj15.Rock rock = world.rocks.get(0);
    // Two updates must part the centres by at least 46, the player's 16 plus the rock's 30.
    steps(world, 2);
    assertTrue(sketch.dist(player.getX(), player.getY(), rock.getX(), rock.getY()) >= 46 - 0.01);

    ggj15.Wall left = world.walls.get(0);
    // Unchecked, a start at x 40 moving left at 200 px a second for two seconds would reach -360;
    // instead the left edge, x - 16, must stop at the wall's x + 10, about 0.
    player.getPosition().set(40, 500, 0);
    player.xVelocity = -200;
    steps(world, 120);
    assertTrue(player.getX() - 16 >= left.getX() + 10 - 0.1);
    assertEquals(-10, left.getX(), 1);

    player.xVelocity = 0;
    float x = player.getX();
    steps(world, 30);
    assertEquals(x, player.getX(), 0.1);
  }
}
