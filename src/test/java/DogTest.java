/*
 * Checks the dog's talk: which resource its text comes from for each mix of day or night, visitors
 * and picked crops, when the thief alert is raised and its warning added, how the speech pages,
 * and how a raised alert opens the trap board. The clock is moved through the default time zone
 * and the random source is swapped, so each case can be forced. Several tests build a DogDialog
 * directly and read its private text without running any frames.
 */
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class DogTest
{
    /**
     * The line the alert's speech is expected to end with.
     */
    private static final String WARNING = "哎呀，都是跟你说话，有人进来偷菜了，快堵住他，别让他跑进洞里去！！";

    /** Every roll is 0: visitors came, every crop was picked, visitor id 1, the alert's chance hits. */
    private static final Random ZEROS = new Random()
    {
        public int nextInt()
        {
            return 0;
        }

        public int nextInt(int bound)
        {
            return 0;
        }
    };

    @BeforeClass
    public static void start() throws Exception
    {
        Game.play();
    }

    /** Sets the phone's clock to noon or midnight, by its time zone. */
    private static void clock(boolean day)
    {
        // Shifts the default zone so the local hour becomes 12 or 0: at 15 UTC, noon needs an
        // offset of (12 - 15 + 24) % 24 = 21 hours, and 15 + 21 = 36 wraps to 12.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone(((day ? 12 : 0) - hour + 24) % 24 * 3600000, "test"));
        Assert.assertEquals(day, GameCanvas.isDaytime());
    }

    private static void log(boolean visitors, boolean picked)
    {
        // Clears only the first slot of each visitor row, then puts visitor id 2 in the first row
        // when visitors came; only crop 0 is marked as picked.
        for (byte[] row : GameCanvas.getVisitors()) row[0] = 0;
        GameCanvas.getVisitors()[0][0] = (byte) (visitors ? 2 : 0);
        for (int i = 0; i < 12; i++) GameCanvas.getPickedFlags()[i] = picked && i == 0;
    }

    private static String[] lines(String path) throws Exception
    {
        DataInputStream in = new DataInputStream(DogTest.class.getResourceAsStream(path));
        // Past a first byte the file holds UTF lines: five in files ending 0.w, ten in the rest.
        in.readByte();
        String[] lines = new String[path.endsWith("0.w") ? 5 : 10];
        for (int i = 0; i < lines.length; i++) lines[i] = in.readUTF();
        return lines;
    }

    /**
     * Whether the text is one of the file's lines, or one of its openers, a list with no leading
     * separator, and a closer.
     */
    private static boolean readFrom(String path, String text) throws Exception
    {
        String[] lines = lines(path);
        for (int i = 0; i < 5; i++)
        {
            if (lines.length == 5 && text.equals(lines[i])) return true;
            for (int j = 5; j < lines.length; j++)
                if (text.startsWith(lines[i]) && !text.startsWith("、", lines[i].length()) && text.contains(lines[j])) return true;
        }
        return false;
    }

    @Test
    public void aSpeechWithVisitorsNamesThemWithoutTheLeadingSeparatorAndPagesToItsEnd() throws Exception
    {
        clock(false);
        // With every roll 0, rollVisitors fills in visitor id 1, whose name is itemNames[0], and
        // marks every crop picked.
        GameCanvas.random = ZEROS;
        Game.choose(4);
        StringBuffer speech = new StringBuffer();
        while (Game.canvas.dog != null)
        {
            Game.takeText();
            Game.frames(1);
            speech.append(Game.takeText().replace("\n", ""));
            Game.press(Canvas.KEY_NUM8);
        }
        Assert.assertTrue(speech.toString(), speech.toString().contains(Game.canvas.itemNames[0]));
        Assert.assertFalse(speech.toString(), speech.toString().contains("、"));
        // At night no alert is raised, so ending the dog opens no board.
        Assert.assertNull(Game.canvas.board);
        Game.frames(1);
        Game.waitFor(() -> Game.display().getCurrent() == Game.canvas.chooser);
    }

    @Test
    public void eachOfTheFourCasesReadsItsOwnFile() throws Exception
    {
        // A seeded source gives the same rolls on every run.
        GameCanvas.random = new Random(7);
        for (int day = 0; day < 2; day++)
        {
            clock(day == 1);
            log(false, false);
            // Day 0 is night and day 1 noon; the last digit is the log case, 0 none, 1 visitors, 2
            // picked only and 3 both, and picked only reads dog_w02.w at either time. Ten-line
            // files are matched by prefix and contains, so an appended warning still matches.
            Assert.assertTrue(readFrom("/d_w/dog_w" + day + "0.w", (String) Game.field(new DogDialog(Game.canvas), "text")));
            log(true, false);
            Assert.assertTrue(readFrom("/d_w/dog_w" + day + "1.w", (String) Game.field(new DogDialog(Game.canvas), "text")));
            log(false, true);
            Assert.assertTrue(readFrom("/d_w/dog_w02.w", (String) Game.field(new DogDialog(Game.canvas), "text")));
            log(true, true);
            Assert.assertTrue(readFrom("/d_w/dog_w" + day + "3.w", (String) Game.field(new DogDialog(Game.canvas), "text")));
        }
    }

    @Test
    public void onlyDaytimeSpeechesWithVisitorsRaiseTheAlertAndThenAddTheWarning() throws Exception
    {
        GameCanvas.random = ZEROS;
        for (int day = 0; day < 2; day++)
        {
            clock(day == 1);
            for (int visitors = 0; visitors < 2; visitors++)
            {
                for (int picked = 0; picked < 2; picked++)
                {
                    // The alert is static and outlives each DogDialog, so it is reset before every
                    // case.
                    GameCanvas.setThiefAlert(false);
                    log(visitors == 1, picked == 1);
                    String text = (String) Game.field(new DogDialog(Game.canvas), "text");
                    boolean alert = day == 1 && visitors == 1;
                    Assert.assertEquals(alert, GameCanvas.isThiefAlert());
                    Assert.assertEquals(alert, text.endsWith(WARNING));
                }
            }
        }
    }

    @Test
    public void aRaisedAlertLeadsFromTheDogToTheTrapBoard() throws Exception
    {
        clock(true);
        GameCanvas.random = ZEROS;
        Game.choose(4);
        Assert.assertTrue(GameCanvas.isThiefAlert());
        while (Game.canvas.dog != null) Game.press(Canvas.KEY_NUM8);
        // The frame that ended the dog found the alert, cleared it and opened the board.
        Assert.assertNotNull(Game.canvas.board);
        Assert.assertFalse(GameCanvas.isThiefAlert());
        Game.frames(1);
        // One frame of the new board moves it to state 1.
        Assert.assertEquals(1, Game.canvas.board.state);
    }

    @Test
    public void pagingBackStopsAtTheFirstPage() throws Exception
    {
        clock(false);
        GameCanvas.random = ZEROS;
        Game.choose(4);
        // Key 2 on the first page does nothing, so the single 8 after it ends the speech.
        Game.press(Canvas.KEY_NUM2);
        Game.press(Canvas.KEY_NUM8);
        Assert.assertNull(Game.canvas.dog);
    }
}
