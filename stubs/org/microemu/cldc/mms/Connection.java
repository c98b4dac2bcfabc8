/*
 * Stand-in: MicroEmulator loads this class for Connector.open("mms://..."). The phone's
 * messaging service is served by no registry; this connection makes messages and sends nothing
 * anywhere. See README.
 */
package org.microemu.cldc.mms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MultipartMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
  private boolean open;

  public javax.microedition.io.Connection open(String name) {
    open = true;
    return this;
  }

  public Message newMessage(String type) throws IOException {
    if (!open) {
      throw new IOException("connection closed");
    }
    return new MultipartMessage();
  }

  public void close() {
    open = false;
  }
}
