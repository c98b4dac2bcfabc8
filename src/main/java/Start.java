/*
 * MIDlet entry point: the constructor records itself in the static instance and builds the
 * GameCanvas. startApp shows that canvas, pauseApp sets GameCanvas's static paused flag, and
 * destroyApp closes the canvas's connection, if there is one, before notifying destruction.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Start extends MIDlet {
  private GameCanvas gameCanvas;
  public static Start instance;

  public Start() {
    // startApp gets the Display through instance, so it must be set here first.
    instance = this;
    gameCanvas = new GameCanvas();
  }

  public final void startApp() {
    Display.getDisplay(instance).setCurrent(this.gameCanvas);
  }

  public final void pauseApp() {
    GameCanvas.paused = true;
  }

  public final void destroyApp(boolean unconditional) {
    if (this.gameCanvas.connection != null) {
      try { this.gameCanvas.connection.close(); } catch (IOException e) { e.printStackTrace(); }
    }
    notifyDestroyed();
  }
}
