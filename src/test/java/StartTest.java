/*
 * Runs the MIDlet's life cycle under MicroEmulator. It starts the app and watches
 * GameCanvas.frameCount rise, pauses and checks that the count holds still, then shows the canvas
 * again to resume frames. Before destroying the app it puts a messaging connection, opened through
 * the mms stub, on the canvas, so destroyApp can be seen to close it. Interrupting the frame
 * thread must then end it within a second.
 */
import java.io.IOException;
import java.util.Arrays;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;

import org.junit.Assert;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest
{
    @Test
    public void startRunsFramesPauseHaltsThemDestroyClosesTheConnectionAndAnInterruptEndsThem() throws Exception
    {
        Game.start();
        // The canvas hands the display to the chooser only while it is shown itself.
        Assert.assertSame(Game.canvas.chooser, Game.display().getCurrent());
        int started = GameCanvas.frameCount;
        // A rise of more than two frames shows the loop is running, not just a single paint.
        Game.waitFor(() -> GameCanvas.frameCount > started + 2);

        MIDletAccess midlet = MIDletBridge.getMIDletAccess(Start.instance);
        midlet.pauseApp();
        // The first sleep lets any frame in progress finish before the count is sampled.
        Thread.sleep(300);
        int paused = GameCanvas.frameCount;
        Thread.sleep(300);
        Assert.assertEquals(paused, GameCanvas.frameCount);

        // Showing the canvas again is what restarts the frames after the pause.
        Game.display().setCurrent(Game.canvas);
        Game.waitFor(() -> GameCanvas.frameCount > paused + 2);

        // The stub's open() marks the connection open; its close() clears that flag, after which
        // newMessage throws IOException.
        Game.canvas.connection = (MessageConnection) Connector.open("mms://:");
        midlet.destroyApp(true);
        try
        {
            Game.canvas.connection.newMessage(MessageConnection.MULTIPART_MESSAGE);
            Assert.fail("the connection is still open");
        }
        catch (IOException closed)
        {
        }

        // The host then interrupts the threads the MIDlet made; the frame thread ends.
        Thread frames = Thread.getAllStackTraces().keySet().stream()
            .filter(thread -> Arrays.toString(thread.getStackTrace()).contains("GameCanvas.run")).findFirst().get();
        // The thread is found by a GameCanvas.run entry in its stack, since the test holds no
        // reference to it.
        frames.interrupt();
        frames.join(1000);
        Assert.assertFalse(frames.isAlive());
    }
}
