/*
 * Checks the colour message path: a gift entry opens the editor, OK has the canvas build a text
 * part plus a picture part when the editor holds an image, and the closer then closes the
 * connection, while Back builds nothing. The frame thread keeps running in these tests because the
 * message is built by the frame that finds the canvas shown again after the editor.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class ColorMessageTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Game.start();
    }

    /** Selects a gift entry; the editor takes the display with its form. */
    private static ColorMessageEditor edit(int entry) throws Exception
    {
        Game.canvas.chooser.setSelectedIndex(entry, true);
        Game.canvas.commandAction(List.SELECT_COMMAND, Game.canvas.chooser);
        // The editor is reached through its own form, so the test waits until that form is
        // current.
        Game.waitFor(() -> Game.display().getCurrent() instanceof Form);
        return Game.canvas.editor;
    }

    /** Gives the editor's command, OK or Back, to its form, and waits for the chooser. */
    private static void command(ColorMessageEditor editor, String name) throws Exception
    {
        editor.commandAction((Command) Game.field(editor, name), Game.display().getCurrent());
        // The frame that builds the message does so before it shows the chooser, so once the
        // chooser is current the canvas's message and connection are set.
        Game.waitFor(() -> Game.display().getCurrent() == Game.canvas.chooser);
    }

    private static boolean closed(MessageConnection connection)
    {
        try
        {
            // A closed connection is taken to fail newMessage with an IOException.
            connection.newMessage(MessageConnection.MULTIPART_MESSAGE);
            return false;
        }
        catch (IOException e)
        {
            return true;
        }
    }

    @Test
    public void okHandsTheTextAndThePictureToTheCloserWhichClosesTheConnection() throws Exception
    {
        // Entry 5 is the first gift, so the picture part is expected to match /mms/0.png.
        ColorMessageEditor editor = edit(5);
        Assert.assertNotNull(editor.image);
        editor.textField.setString("新年快乐");
        command(editor, "okCommand");

        MessagePart[] parts = Game.canvas.message.getMessageParts();
        Assert.assertEquals(2, parts.length);
        Assert.assertEquals("新年快乐", new String(parts[0].getContent(), "UTF-8"));
        Assert.assertEquals("image/png", parts[1].getMIMEType());
        byte[] picture = new byte[parts[1].getContent().length];
        new DataInputStream(getClass().getResourceAsStream("/mms/0.png")).readFully(picture);
        Assert.assertArrayEquals(picture, parts[1].getContent());
        MessageConnection connection = Game.canvas.connection;
        // The closer is started and works apart from the test, so the test polls until the
        // connection refuses a new message.
        Game.waitFor(() -> closed(connection));
    }

    @Test
    public void backMakesNoMessage() throws Exception
    {
        // The fields may still hold an earlier test's message, so they are cleared to show that
        // Back leaves them unset.
        Game.canvas.connection = null;
        Game.canvas.message = null;
        command(edit(7), "backCommand");
        Assert.assertNull(Game.canvas.connection);
        Assert.assertNull(Game.canvas.message);
    }

    @Test
    public void aPictureThatFailsToLoadStillGivesAWorkingForm() throws Exception
    {
        // No picture loads for index 99, so the image is null; setting canvas.editor lets the
        // returning frame build the message from this editor.
        ColorMessageEditor editor = new ColorMessageEditor(99, Game.canvas);
        Game.canvas.editor = editor;
        Game.waitFor(() -> Game.display().getCurrent() instanceof Form);
        Assert.assertNull(editor.image);
        editor.textField.setString("你好");
        command(editor, "okCommand");
        // With a null image, makeMessage adds only the text part.
        Assert.assertEquals(1, Game.canvas.message.getMessageParts().length);
    }
}
