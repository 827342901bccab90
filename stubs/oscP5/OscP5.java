// Replacement for oscP5's OscP5 (not its code): OSC messages over TCP, as a server listening on a
// port or as a client of one server. Each message received is handed to the owner's
// oscEvent(OscMessage).
package oscP5;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import netP5.TcpClient;

public class OscP5 {
  public static final int TCP = 1;

  private final Object owner;
  private TcpClient server;

  /** Listens for connections on the port. */
  public OscP5(Object owner, int port, int protocol) {
    this.owner = owner;
    try {
      ServerSocket listener = new ServerSocket(port);
      System.out.println("OscP5: listening on TCP port " + port);
      background(() -> {
        while (true) {
          TcpClient client = connect(listener.accept());
          background(() -> receive(client));
        }
      });
    } catch (IOException e) {
      System.out.println("OscP5: cannot listen on TCP port " + port + ": " + e.getMessage());
    }
  }

  /** Connects to a server; when that fails, sends go nowhere. */
  public OscP5(Object owner, String host, int port, int protocol) {
    this.owner = owner;
    try {
      server = connect(new Socket(host, port));
      System.out.println("OscP5: connected to " + host + ":" + port);
      background(() -> receive(server));
    } catch (IOException e) {
      System.out.println("OscP5: connection to " + host + ":" + port + " failed: " + e.getMessage());
    }
  }

  /** Sends to the server this client is connected to. */
  public void send(OscMessage message) {
    if (server != null) {
      send(message, server);
    }
  }

  public void send(OscMessage message, TcpClient client) {
    try {
      client.write(message.toBytes());
    } catch (IOException e) {
      System.out.println("OscP5: send failed: " + e.getMessage());
    }
  }

  private static TcpClient connect(Socket socket) throws IOException {
    socket.setTcpNoDelay(true);
    return new TcpClient(socket);
  }

  private void receive(TcpClient connection) throws IOException {
    while (true) {
      deliver(OscMessage.fromBytes(connection.read(), connection));
    }
  }

  private synchronized void deliver(OscMessage message) {
    try {
      Method oscEvent = owner.getClass().getMethod("oscEvent", OscMessage.class);
      oscEvent.setAccessible(true);
      oscEvent.invoke(owner, message);
    } catch (ReflectiveOperationException e) {
      e.printStackTrace();
    }
  }

  private interface Task {
    void run() throws IOException;
  }

  /** Runs the task on a daemon thread; it ends when its connection closes. */
  private static void background(Task task) {
    Thread thread = new Thread(() -> {
      try {
        task.run();
      } catch (IOException e) {
        System.out.println("OscP5: connection closed: " + e.getMessage());
      }
    });
    thread.setDaemon(true);
    thread.start();
  }
}
