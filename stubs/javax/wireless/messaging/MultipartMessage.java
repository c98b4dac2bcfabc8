/*
 * Stand-in for the phone's messaging API (JSR 120/205), which no registry serves: only what
 * this game calls. See README.
 */
package javax.wireless.messaging;

import java.util.Vector;

/** A colour message: its parts in the order they were added. */
public class MultipartMessage implements Message {
  private final Vector parts = new Vector();

  public void addMessagePart(MessagePart part) {
    parts.addElement(part);
  }

  public MessagePart[] getMessageParts() {
    MessagePart[] result = new MessagePart[parts.size()];
    parts.copyInto(result);
    return result;
  }
}
