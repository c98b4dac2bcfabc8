/*
 * Stand-in for the phone's messaging API (JSR 120/205), which no registry serves: only what
 * this game calls. See README.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** A connection that makes messages; its close() may throw IOException. */
public interface MessageConnection extends Connection {
  String MULTIPART_MESSAGE = "multipart";

  /** Makes an empty message of the given type; fails once the connection is closed. */
  Message newMessage(String type) throws IOException;
}
