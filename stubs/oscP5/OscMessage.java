// Replacement for oscP5's OscMessage (not its code): an OSC 1.0 message of int32 arguments.
package oscP5;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import netP5.TcpClient;

public class OscMessage {
  private final String address;
  private final List<Integer> arguments = new ArrayList<Integer>();
  private TcpClient connection;

  public OscMessage(String address) {
    this.address = address;
  }

  public void add(int argument) {
    arguments.add(argument);
  }

  public String addrPattern() {
    return address;
  }

  /** The connection the message came in on. */
  public TcpClient tcpConnection() {
    return connection;
  }

  public String toString() {
    return address + " " + arguments;
  }

  byte[] toBytes() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    writeString(out, address);
    writeString(out, "," + "i".repeat(arguments.size()));
    for (int argument : arguments) {
      out.writeInt(argument);
    }
    return bytes.toByteArray();
  }

  static OscMessage fromBytes(byte[] packet, TcpClient connection) {
    ByteBuffer in = ByteBuffer.wrap(packet);
    OscMessage message = new OscMessage(readString(in));
    message.connection = connection;
    // Only int arguments are read here; oscP5's own OscMessage also decodes float, string and blob
    // arguments.
    for (char tag : readString(in).substring(1).toCharArray()) {
      if (tag == 'i') {
        message.add(in.getInt());
      }
    }
    return message;
  }

  /** A string ends with a NUL and is padded with NULs to a multiple of 4 bytes. */
  private static void writeString(DataOutputStream out, String s) throws IOException {
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    out.write(b);
    out.write(new byte[4 - b.length % 4]);
  }

  private static String readString(ByteBuffer in) {
    int start = in.position();
    int end = start;
    while (in.get(end) != 0) {
      end++;
    }
    in.position(start + (end - start) / 4 * 4 + 4);
    return new String(in.array(), start, end - start, StandardCharsets.UTF_8);
  }
}
