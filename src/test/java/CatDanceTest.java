/*
 * Drives the cat dance screen frame by frame and checks how a pose key is judged by its timing and
 * its direction, reading the outcome from the dance's state and the text the frames draw.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class CatDanceTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        // The frame thread is paused here, so each test runs the frames itself through Game.frames
        // and Game.press.
        Game.play();
        // Every target pose is 3, which the right key (6 or RIGHT) answers.
        GameCanvas.random = new Random()
        {
            public int nextInt()
            {
                return 1;
            }
        };
    }

    /** Opens the dance and plays its frames until the response window is open. */
    private static CatJumpGame openWindow() throws Exception
    {
        Game.choose(2);
        CatJumpGame dance = Game.canvas.dance;
        // After seventy frames the private pressed flag is set, which the tests take as the
        // response window being open; takeText then drops what those frames drew.
        Game.frames(70);
        Assert.assertTrue((Boolean) Game.field(dance, "pressed"));
        Game.takeText();
        return dance;
    }

    @Test
    public void aWrongDirectionFailsTheDanceAndFireLeaves() throws Exception
    {
        CatJumpGame dance = openWindow();
        // LEFT is the wrong direction for pose 3, so the one frame after the press moves the dance
        // to state 3.
        Game.press(Game.key(Canvas.LEFT));
        Assert.assertEquals(3, dance.state);
        Assert.assertTrue(Game.takeText().contains("你跳错了！"));

        Game.press(Game.key(Canvas.FIRE));
        // The FIRE frame ends the dance, so runScreen has already released it; the next frame
        // finds no screen and gives the display to the chooser.
        Assert.assertNull(Game.canvas.dance);
        Game.frames(1);
        Game.waitFor(() -> Game.display().getCurrent() == Game.canvas.chooser);
    }

    @Test
    public void theRightPoseBeforeTheWindowOpensFails() throws Exception
    {
        Game.choose(2);
        Game.frames(10);
        // Frame 10 comes before the window opens, so even the right key ends in state 3, the state
        // a wrong key gives.
        Game.press(Game.key(Canvas.RIGHT));
        Assert.assertEquals(3, Game.canvas.dance.state);
    }

    @Test
    public void theRightPoseInsideTheWindowScoresAStep() throws Exception
    {
        CatJumpGame dance = openWindow();
        Game.press(Canvas.KEY_NUM6);
        Assert.assertEquals(1, dance.state);
        Assert.assertTrue(Game.takeText().contains("剩余舞步: 29"));
    }

    @Test
    public void fireDoesNotLeaveWhileTheDanceIsOn() throws Exception
    {
        Game.choose(2);
        // FIRE on the first frame leaves the dance running.
        Game.press(Game.key(Canvas.FIRE));
        Assert.assertNotNull(Game.canvas.dance);
    }
}
