/*
 * Stand-in for the phone's messaging API (JSR 120/205), which no registry serves: only what
 * this game calls. See README.
 */
package javax.wireless.messaging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** One part of a MultipartMessage: the bytes read from a stream and their MIME type. */
public class MessagePart {
  private final byte[] content;
  private final String mimeType;

  public MessagePart(InputStream in, String mimeType, String contentId, String contentLocation,
      String encoding) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    for (int b = in.read(); b >= 0; b = in.read()) {
      bytes.write(b);
    }
    this.content = bytes.toByteArray();
    this.mimeType = mimeType;
  }

  public byte[] getContent() {
    return content;
  }

  public String getMIMEType() {
    return mimeType;
  }
}
