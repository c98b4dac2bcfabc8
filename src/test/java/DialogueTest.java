/*
 * Plays the chooser's dialogue script and compares what it draws with the records read straight
 * from its resource, checking record order, paging inside a long record, paging back and when the
 * portrait is reloaded.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class DialogueTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Game.play();
    }

    /** The texts of a script's records, in order. */
    private static String[] records(String path) throws Exception
    {
        // A first byte is skipped; after it each record is a nonzero byte followed by a UTF
        // string, and a zero byte ends the list.
        DataInputStream in = new DataInputStream(DialogueTest.class.getResourceAsStream(path));
        in.readByte();
        StringBuffer texts = new StringBuffer();
        while (in.readByte() != 0) texts.append(in.readUTF()).append('\n');
        return texts.toString().split("\n");
    }

    /** Draws the current page, returns its text, then pages on with 8. */
    private static String page()
    {
        // Drops stale text, draws the current page in one frame and joins its wrapped lines; the
        // press pages on and draws the next page too, whose text the next call discards.
        Game.takeText();
        Game.frames(1);
        String page = Game.takeText().replace("\n", "");
        Game.press(Canvas.KEY_NUM8);
        return page;
    }

    @Test
    public void theScriptShowsEachRecordInOrderAndEndsBackAtTheChooser() throws Exception
    {
        Game.choose(3);
        StringBuffer shown = new StringBuffer();
        while (Game.canvas.dialogue != null) shown.append(page());
        StringBuffer script = new StringBuffer();
        for (String text : records("/d/d0.w")) script.append(text);
        // Joined without separators, the pages drawn must equal every record's text in order.
        Assert.assertEquals(script.toString(), shown.toString());
        Game.waitFor(() -> Game.display().getCurrent() == Game.canvas.chooser);
    }

    @Test
    public void aTextIsPagedInAsManyLinesAsItIsDrawnIn() throws Exception
    {
        String[] records = records("/d/d0.w");
        Game.choose(3);
        // The first call passes record 0, so paging starts at record 1, which must take more than
        // one page and join back to its whole text, with no line lost or drawn twice.
        page();
        StringBuffer shown = new StringBuffer();
        int pages = 0;
        for (; shown.length() < records[1].length(); pages++)
        {
            String page = page();
            Assert.assertTrue(page.length() > 0);
            shown.append(page);
        }
        Assert.assertEquals(records[1], shown.toString());
        Assert.assertTrue(pages > 1);
        // The press on the last page leads to the next record, not to an empty page.
        Assert.assertEquals(records[2], page());
    }

    @Test
    public void pagingBackStopsAtTheFirstPage() throws Exception
    {
        Game.choose(3);
        page();
        Game.frames(1);
        String first = Game.takeText();
        // Key 2 on the first page leaves the same text; DOWN moves on and UP comes back to the
        // first page.
        Game.press(Canvas.KEY_NUM2);
        Assert.assertEquals(first, Game.takeText());
        Game.press(Game.key(Canvas.DOWN));
        String second = Game.takeText();
        Assert.assertNotEquals(first, second);
        Game.press(Game.key(Canvas.UP));
        Assert.assertEquals(first, Game.takeText());
    }

    @Test
    public void anIndexedScriptOpensAndReloadsThePortraitOnlyOnANewType() throws Exception
    {
        Game.choose(3);
        // The chooser's script is replaced by one opened with openIndexedFrame, whose three
        // records are read in order.
        SpeechBubble script = new SpeechBubble(Game.canvas);
        script.openIndexedFrame(1, 2, 3);
        Game.canvas.dialogue = script;
        Assert.assertEquals("第一句", page());
        Image portrait = script.image;
        Assert.assertEquals("第二句", page());
        // The portrait object is kept from the first record to the second and replaced at the
        // third.
        Assert.assertSame(portrait, script.image);
        Assert.assertEquals("第三句", page());
        Assert.assertNotSame(portrait, script.image);
    }
}
