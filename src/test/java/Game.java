import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

import org.junit.Assert;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The game started headless the way MicroEmulator starts a MIDlet, once per test JVM. Tests that
 * play a screen pause the frame thread and run the canvas's frames themselves, one key a frame,
 * and read the text the frames draw.
 */
final class Game
{
    static GameCanvas canvas;
    /** Every string drawn through GameCanvas.graphics since the last clear, one a line. */
    static final StringBuffer text = new StringBuffer();

    interface Condition
    {
        boolean holds() throws Exception;
    }

    static void start() throws Exception
    {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Start" });
        waitFor(() -> Start.instance != null && display().getCurrent() instanceof List);
        Field field = Start.class.getDeclaredField("gameCanvas");
        field.setAccessible(true);
        canvas = (GameCanvas) field.get(Start.instance);
    }

    /** Starts the game and takes over its frames, with the drawn text recorded. */
    static void play() throws Exception
    {
        start();
        pause();
        J2SEMutableImage image = new J2SEMutableImage(240, 320);
        Graphics2D awt = (Graphics2D) ((BufferedImage) image.getImage()).getGraphics();
        awt.setClip(0, 0, 240, 320);
        GameCanvas.graphics = new J2SEDisplayGraphics(awt, image)
        {
            public void drawString(String string, int x, int y, int anchor)
            {
                text.append(string).append('\n');
                super.drawString(string, x, y, anchor);
            }
        };
        GameCanvas.graphics.setFont(GameCanvas.font);
    }

    static Display display()
    {
        return Display.getDisplay(Start.instance);
    }

    /** Halts the frame thread, and waits out a frame it may be in. */
    static void pause() throws InterruptedException
    {
        GameCanvas.paused = true;
        Thread.sleep(500);
    }

    /**
     * Selects a screen in the chooser as the device does, with no screen of an earlier test left
     * running; once the canvas shows it, pauses.
     */
    static void choose(int entry) throws Exception
    {
        canvas.board = null;
        canvas.mice = null;
        canvas.dance = null;
        canvas.dialogue = null;
        canvas.dog = null;
        GameCanvas.paused = true;
        canvas.chooser.setSelectedIndex(entry, true);
        canvas.commandAction(List.SELECT_COMMAND, canvas.chooser);
        waitFor(() -> !GameCanvas.paused);
        pause();
    }

    /** One frame with the key pressed before it. */
    static void press(int keyCode)
    {
        canvas.keyPressed(keyCode);
        canvas.nextFrame();
    }

    static int key(int gameAction)
    {
        return canvas.getKeyCode(gameAction);
    }

    static void frames(int count)
    {
        for (int i = 0; i < count; i++)
        {
            canvas.nextFrame();
        }
    }

    static String takeText()
    {
        String drawn = text.toString();
        text.setLength(0);
        return drawn;
    }

    static void waitFor(Condition condition) throws Exception
    {
        for (long end = System.currentTimeMillis() + 10000; !condition.holds(); Thread.sleep(20))
        {
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** A private field of one of the game's objects. */
    static Object field(Object owner, String name) throws Exception
    {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
