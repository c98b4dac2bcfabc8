/*
 * Drives the mouse game through the Game helper's frames and key presses, and reads its private
 * hole flags and byte counters by reflection. A class-wide Random substitute fixes the rise order
 * before any test runs. hitOne and hitAll build on the risen flags to play whole rounds. The tests
 * check the end text and result, the single-key rules, the result at the requirement in both
 * builds, and how many mice may be up as the count falls.
 */
import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class MiceTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Game.play();
        // Every pick names a hole, one after another, so a mouse rises whenever there is room.
        GameCanvas.random = new Random()
        {
            // Counts every nextInt() call across all tests, since one Random serves the whole
            // class.
            private int hole;

            public int nextInt()
            {
                // Calls return 0, 1, …, 8, then 0 again; only the no-argument nextInt is replaced.
                return hole++ % 9;
            }
        };
    }

    private static boolean[] risen(MoleGame mice) throws Exception
    {
        return (boolean[]) Game.field(mice, "active");
    }

    private static int count(String name) throws Exception
    {
        // The counters are bytes in the game, so they come back boxed as Byte.
        return ((Byte) Game.field(Game.canvas.mice, name)).intValue();
    }

    private static int up() throws Exception
    {
        int up = 0;
        for (boolean risen : risen(Game.canvas.mice)) if (risen) up++;
        return up;
    }

    /** One frame, with the key of the first mouse up, if any. */
    private static void hitOne() throws Exception
    {
        boolean[] risen = risen(Game.canvas.mice);
        for (int hole = 0; hole < 9; hole++)
        {
            if (risen[hole])
            {
                // Hole 0 maps to key 1 and hole 8 to key 9.
                Game.press(Canvas.KEY_NUM1 + hole);
                return;
            }
        }
        // With no mouse up, a bare frame gives the next one a chance to rise.
        Game.frames(1);
    }

    private static void hitAll() throws Exception
    {
        while (count("remaining") > 0) hitOne();
    }

    @Test
    public void hittingTheRisenMiceEndsTheDriveAfterSixtyAndPoundLeavesWithResultTwo() throws Exception
    {
        Game.choose(1);
        MoleGame mice = Game.canvas.mice;
        hitAll();
        Assert.assertEquals(60, count("hitCount"));
        Game.takeText();
        Game.frames(1);
        Assert.assertTrue(Game.takeText().replace("\n", "").contains("击中地鼠60 只，驱鼠行动结束，按#返回"));
        // The result stays 0 while the end text is shown; only the pound key below changes it.
        Assert.assertEquals(0, mice.result);

        Game.press(Canvas.KEY_POUND);
        Assert.assertEquals(2, mice.result);
        Assert.assertNull(Game.canvas.mice);
        Game.frames(1);
        // canvas.mice is cleared at once, but the chooser comes back only after a later frame,
        // hence the wait.
        Game.waitFor(() -> Game.display().getCurrent() == Game.canvas.chooser);
    }

    @Test
    public void aKeyOnAnEmptyHoleScoresNothingAndOneKeyCountsAFrame() throws Exception
    {
        Game.choose(1);
        while (up() < 2) Game.frames(1);
        boolean[] risen = risen(Game.canvas.mice);
        // Finds the first hole with no mouse; with two up among nine, one always exists.
        int empty = 0;
        while (risen[empty]) empty++;
        Game.press(Canvas.KEY_NUM1 + empty);
        Assert.assertEquals(0, count("hitCount"));
        Assert.assertEquals(2, up());

        // Both risen mice's keys in one frame: the first is taken, the second waits for the hammer.
        for (int hole = 0; hole < 9; hole++) if (risen[hole]) Game.canvas.keyPressed(Canvas.KEY_NUM1 + hole);
        Game.frames(1);
        Assert.assertEquals(1, count("hitCount"));
    }

    @Test
    public void hitsEqualToTheRequirementAreResultTwoInBothBuilds() throws Exception
    {
        Game.choose(1);
        // A fresh game built with 60 replaces the chosen one, so hitting all 60 meets that number
        // exactly.
        Game.canvas.mice = new MoleGame((byte) 60, Game.canvas);
        MoleGame mice = Game.canvas.mice;
        hitAll();
        Game.frames(1);
        Game.press(Canvas.KEY_POUND);
        Assert.assertEquals(2, mice.result);

        // The 320x240 build's game, with its 60 mice gone and none hit, against a requirement of 0.
        WhackGame whack = new WhackGame((byte) 0, Game.canvas);
        // timeLeft is private, so it is zeroed by reflection to reach the end in a single update.
        Field timeLeft = WhackGame.class.getDeclaredField("timeLeft");
        timeLeft.setAccessible(true);
        timeLeft.setByte(whack, (byte) 0);
        // keyState is a static on GameCanvas, set directly rather than through a key event.
        GameCanvas.keyState = 0x10000;
        Assert.assertTrue(whack.update());
        Assert.assertEquals(2, whack.result);
    }

    @Test
    public void theMiceUpAtOnceFollowTheMiceLeft() throws Exception
    {
        Game.choose(1);
        int most = 0;
        while (count("remaining") >= 55)
        {
            Game.frames(1);
            most = Math.max(most, up());
        }
        // With 55 or more left, the fixed picks never have more than two up at once.
        Assert.assertEquals(2, most);
        while (count("remaining") >= 40) hitOne();
        most = 0;
        // The 30-frame cap bounds the loop; four up is reached while 20 to 39 remain.
        for (int frame = 0; frame < 30 && count("remaining") >= 20; frame++)
        {
            Game.frames(1);
            most = Math.max(most, up());
        }
        Assert.assertEquals(4, most);
    }
}
