// Stand-in for the Hermes engine (not its code): hands each press and release of a subscribed key,
// from the sketch's key events, to the subscriber's receive(KeyMessage).
package hermes.postoffice;

import hermes.Hermes;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import processing.event.KeyEvent;

public class PostOffice {
  private final Map<Integer, List<Object>> subscribers = new HashMap<Integer, List<Object>>();

  public PostOffice() {
    Hermes.getPApplet().registerMethod("keyEvent", this);
  }

  public void subscribe(Object subscriber, int keyCode) {
    subscribers.computeIfAbsent(keyCode, k -> new ArrayList<Object>()).add(subscriber);
  }

  public void keyEvent(KeyEvent event) {
    if (event.getAction() == KeyEvent.TYPE) {
      return;
    }
    KeyMessage message = new KeyMessage(event.getKeyCode(), event.getAction() == KeyEvent.PRESS);
    for (Object subscriber : subscribers.getOrDefault(event.getKeyCode(), new ArrayList<Object>())) {
      try {
        Method receive = subscriber.getClass().getMethod("receive", KeyMessage.class);
        receive.setAccessible(true);
        receive.invoke(subscriber, message);
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException(e);
      }
    }
  }
}
