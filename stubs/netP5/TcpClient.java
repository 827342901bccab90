// Replacement for netP5's TcpClient (not its code): one TCP connection, carrying packets each
// framed by its length as a 4-byte big-endian int.
package netP5;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class TcpClient {
  private final DataInputStream in;
  private final DataOutputStream out;

  public TcpClient(Socket socket) throws IOException {
    in = new DataInputStream(socket.getInputStream());
    out = new DataOutputStream(socket.getOutputStream());
  }

  public byte[] read() throws IOException {
    byte[] packet = new byte[in.readInt()];
    in.readFully(packet);
    return packet;
  }

  public synchronized void write(byte[] packet) throws IOException {
    out.writeInt(packet.length);
    out.write(packet);
    out.flush();
  }
}
