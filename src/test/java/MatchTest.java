/*
 * Plays one match between two sketches in one JVM: a server clicked on Create Server, then a
 * client clicked on Join Server, both waited on until they report started. Their output shares one
 * console buffer, so each printed() count covers both copies. Name order runs job3to9 before job5,
 * so the second join comes only after the match has been checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import oscP5.OscMessage;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import processing.core.PImage;

/** A server copy and a client copy of the sketch over loopback, each started and clicked. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
  static final int BALL = 0xff3399ff;
  static ggj15 server, client;

  @BeforeClass
  public static void playAMatch() throws InterruptedException {
    server = Sketches.start();
    Sketches.click(server, 500, 290);
    client = Sketches.start();
    Sketches.click(client, 480, 445);
    Sketches.await(() -> client.started && server.started);
  }

  @Test
  public void job3to9_clientJoinsTheServerAndPlays() throws InterruptedException {
    assertTrue(server.isServer);
    assertEquals(1, server.gameController.playerConnections.size());
    // Waits for the third 'atk ack []' line instead of sleeping; that count of three must still
    // hold after the player has moved.
    Sketches.await(() -> Sketches.printed("atk ack []") == 3);
    assertEquals(1, Sketches.printed("joinack"));
    assertEquals(1, Sketches.printed("Starting game."));

    // The client's view: its ball in the middle, the health bar at the top-left.
    PImage picture = Sketches.picture(client);
    assertEquals(BALL, picture.get(500, 300));
    assertEquals(0xffff122b, picture.get(130, 65));

    // Its world runs: a key moves the player, and the view follows.
    ggj15.Player player = client.gameController.p1;
    float x = player.getX(), y = player.getY();
    Sketches.key(client, KeyEvent.VK_S, true);
    Sketches.await(() -> player.getX() != x || player.getY() != y);
    Sketches.key(client, KeyEvent.VK_S, false);
    assertEquals(BALL, Sketches.picture(client).get(500, 300));
    assertEquals(3, Sketches.printed("atk ack []"));
  }

  @Test
  public void job5_aRepeatedJoinGetsNoJoinack() throws InterruptedException {
    // A second /join goes straight through the client's OscP5; once the server has printed its
    // callback line twice, ten frames must bring no new joinack and no new connection.
    client.gameController.oscP5.send(new OscMessage("/join"));
    Sketches.await(() -> Sketches.printed("chiamata alla callback./join") == 2);
    Sketches.frames(client, 10);
    assertEquals(1, Sketches.printed("joinack"));
    assertEquals(1, server.gameController.playerConnections.size());
  }
}
