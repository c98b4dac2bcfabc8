/*
 * Closes a messaging connection on its own thread: the constructor stores a multipart message and
 * a connection, and run logs a line and then closes the connection if it is not null. An
 * IOException from close is printed, not thrown.
 */
import java.io.IOException;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MultipartMessage;

public final class MessageConnectionCloser
  extends Thread
{
  /**
   * Either argument may be null; run tests only the connection.
   */
  public MessageConnectionCloser(MultipartMessage message, MessageConnection connection)
  {
    this.message = message;
    this.connection = connection;
  }
  
  public final void run()
  {
    try
    {
      MessageConnection messageConnection = this.connection;
      MultipartMessage multipartMessage = this.message;
      System.out.println("jdoe cracked");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (this.connection != null) {
      try
      {
        if (this.connection != null) {
          this.connection.close();
        }
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  
  private MultipartMessage message;
  private MessageConnection connection;
}
