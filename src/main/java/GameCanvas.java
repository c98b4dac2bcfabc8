import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

/**
 * The full-screen 240x320 canvas every screen draws through. A frame thread runs the current
 * screen once per frame into graphics and puts the frame on the screen; with no screen running,
 * the canvas hands the display to the chooser, whose entries start the screens.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener
{
    /** The mouse drive succeeds with more hits than this. */
    static final byte REQUIRED_HITS = 30;
    /** The shortest frame in ms; screens that sleep longer in a frame set their own pace. */
    private static final int FRAME_MILLIS = 50;
    /** The chooser's first colour message entry; one follows for each of PlantData.typeIds. */
    private static final int FIRST_GIFT = 5;

    /** Set by Start.pauseApp; frames halt until the canvas is shown again. */
    public static boolean paused;
    /**
     * The keys pressed since the last frame, as bits: numeric key n is 1 << n, then UP 0x400,
     * DOWN 0x800, LEFT 0x1000, RIGHT 0x2000, FIRE 0x4000, '*' 0x8000 and '#' 0x10000.
     */
    public static int keyState;
    private static int pressedKeys;
    public static int frameCount;
    public static Graphics graphics;
    public static Random random = new Random();
    public static Font font = Font.getDefaultFont();
    public static int fontHeight = font.getHeight();
    public static int textMargin = 16;
    public static Image arrowImage = load("/0/arrow.png");
    public static Image backgroundImage = load("/0/backdrop.png");
    public static Image overlayImage;
    /** The item icon strip and the large icon strip, cut into square cells of these sizes. */
    public static Image sheetImage = load("/0/item_icons.png");
    public static int[] smallCell = { 32 };
    public static Image largeCell = load("/0/large_icons.png");
    public static int[] mediumCell = { 48 };

    /** The dialogue box at the bottom of the screen, and the text area inside it. */
    public int[] boxX = { 2 };
    public int[] boxY = { 196 };
    public int[] boxWidth = { 236 };
    public int[] boxHeight = { 120 };
    public int[] textWidth = { 216 };
    /** A whole number of lines, so a page draws as many lines as it pages by. */
    public int[] textHeight = { (boxHeight[0] - 16) / (fontHeight + 1) * (fontHeight + 1) };
    public int[] textTop = { boxY[0] + 8 };
    /** The friends who visit the farm: visitor id n is itemNames[n - 1], picked flag i itemNames[i]. */
    public String[] itemNames = { "小明", "阿花", "大壮", "小美", "老王", "豆豆", "阿强", "小雪", "胖虎", "丽丽", "阿飞", "小凯" };
    /** The last colour message made, and the connection it was made on. */
    public MessageConnection connection;
    MultipartMessage message;

    private static final byte[][] visitors = new byte[11][4];
    private static final boolean[] pickedFlags = new boolean[12];
    private static final byte[] levelData = new byte[1];
    private static final byte[] sceneState = new byte[SceneData.startState.length];
    private static boolean thiefAlert;
    private static int scrollLine;
    private static byte drawnLines;

    private final Image frame = Image.createImage(240, 320);
    final List chooser = new List("小游戏", List.IMPLICIT, new String[] { "陷阱棋盘", "驱鼠行动", "猫咪跳舞", "消息对话框", "狗狗说话" }, null);
    GameBoard board;
    MoleGame mice;
    CatJumpGame dance;
    SpeechBubble dialogue;
    DogDialog dog;
    ColorMessageEditor editor;

    public GameCanvas()
    {
        setFullScreenMode(true);
        graphics = frame.getGraphics();
        graphics.setFont(font);
        System.arraycopy(SceneData.startState, 0, sceneState, 0, sceneState.length);
        for (int i = 0; i < PlantData.typeIds.length; i++)
        {
            chooser.append("彩信：" + PlantData.names[PlantData.typeIds[i]], null);
        }
        chooser.setCommandListener(this);
        new Thread(this).start();
    }

    private static Image load(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /** Runs the frames until the host interrupts the thread, as it does when it ends the MIDlet. */
    public void run()
    {
        while (true)
        {
            long start = System.currentTimeMillis();
            if (!paused)
            {
                nextFrame();
            }
            try
            {
                Thread.sleep(Math.max(1, FRAME_MILLIS - (System.currentTimeMillis() - start)));
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    /** One frame: hands the keys pressed since the last one to the running screen, then shows it. */
    final void nextFrame()
    {
        synchronized (this)
        {
            keyState = pressedKeys;
            pressedKeys = 0;
        }
        frameCount++;
        graphics.setClip(0, 0, 240, 320);
        if (!runScreen() && isShown())
        {
            if (editor != null && editor.confirmed)
            {
                makeMessage();
            }
            editor = null;
            Display.getDisplay(Start.instance).setCurrent(chooser);
        }
        repaint();
    }

    /** Runs the current screen for a frame and releases it once it is done; false with none. */
    private boolean runScreen()
    {
        if (board != null)
        {
            if (board.update())
            {
                board.release();
                board = null;
            }
        }
        else if (mice != null)
        {
            if (mice.update())
            {
                mice.release();
                mice = null;
            }
        }
        else if (dance != null)
        {
            if (dance.advance())
            {
                dance.releaseImages();
                dance = null;
            }
        }
        else if (dialogue != null)
        {
            // Opened from the chooser, a script has no backdrop to keep.
            if (dialogue.update(false))
            {
                dialogue = null;
            }
        }
        else if (dog != null)
        {
            if (dog.render())
            {
                dog.release();
                dog = null;
                // The dog's thief alert sends the player to trap the thief.
                if (thiefAlert)
                {
                    thiefAlert = false;
                    board = new GameBoard(this);
                }
            }
        }
        else
        {
            return false;
        }
        return true;
    }

    public void commandAction(Command command, Displayable displayable)
    {
        int entry = chooser.getSelectedIndex();
        switch (entry)
        {
            case 0:
                board = new GameBoard(this);
                break;
            case 1:
                mice = new MoleGame(REQUIRED_HITS, this);
                break;
            case 2:
                dance = new CatJumpGame();
                break;
            case 3:
                SpeechBubble script = new SpeechBubble(this);
                script.openFrame(0);
                dialogue = script;
                break;
            case 4:
                rollVisitors();
                dog = new DogDialog(this);
                break;
            default:
                // The editor takes the display and hands it back to this canvas.
                editor = new ColorMessageEditor(entry - FIRST_GIFT, this);
                return;
        }
        Display.getDisplay(Start.instance).setCurrent(this);
    }

    /** Makes the colour message from the editor's text and picture and hands it to the closer. */
    private void makeMessage()
    {
        try
        {
            connection = (MessageConnection) Connector.open("mms://:");
            message = (MultipartMessage) connection.newMessage(MessageConnection.MULTIPART_MESSAGE);
            message.addMessagePart(new MessagePart(new ByteArrayInputStream(editor.textField.getString().getBytes("UTF-8")), "text/plain", "text", null, "UTF-8"));
            if (editor.image != null)
            {
                int picture = chooser.getSelectedIndex() - FIRST_GIFT;
                message.addMessagePart(new MessagePart(getClass().getResourceAsStream("/mms/" + picture + ".png"), "image/png", "picture", picture + ".png", null));
            }
            new MessageConnectionCloser(message, connection).start();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Nothing in this build records who came to the farm, so the dog's log is rolled as its
     * screen opens: visitors or none, picked crops or none, so each of the dog's talks comes up.
     */
    private static void rollVisitors()
    {
        boolean came = random.nextInt(2) == 0;
        boolean picked = random.nextInt(2) == 0;
        for (int i = 0; i < visitors.length; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                visitors[i][j] = (byte) (came && i < 3 && j <= i ? 1 + random.nextInt(12) : 0);
            }
        }
        for (int i = 0; i < pickedFlags.length; i++)
        {
            pickedFlags[i] = picked && random.nextInt(3) == 0;
        }
    }

    protected void keyPressed(int keyCode)
    {
        int bit = 0;
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
        {
            bit = 1 << (keyCode - KEY_NUM0);
        }
        else if (keyCode == KEY_STAR)
        {
            bit = 0x8000;
        }
        else if (keyCode == KEY_POUND)
        {
            bit = 0x10000;
        }
        else
        {
            switch (getGameAction(keyCode))
            {
                case UP:
                    bit = 0x400;
                    break;
                case DOWN:
                    bit = 0x800;
                    break;
                case LEFT:
                    bit = 0x1000;
                    break;
                case RIGHT:
                    bit = 0x2000;
                    break;
                case FIRE:
                    bit = 0x4000;
                    break;
            }
        }
        synchronized (this)
        {
            pressedKeys |= bit;
        }
    }

    protected void showNotify()
    {
        paused = false;
    }

    protected void paint(Graphics g)
    {
        g.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /** Shows text over the screen in a box, wrapped to the screen width. */
    public final void showMessage(String text)
    {
        Vector lines = new Vector();
        while (text.length() > 0)
        {
            int end = 1;
            while (end < text.length() && font.stringWidth(text.substring(0, end + 1)) <= 240 - 2 * textMargin)
            {
                end++;
            }
            lines.addElement(text.substring(0, end));
            text = text.substring(end);
        }
        int height = lines.size() * (fontHeight + 1) + 16;
        int top = (320 - height) / 2;
        drawFrame(this, textMargin / 2, top, 240 - textMargin, height);
        graphics.setColor(0);
        for (int i = 0; i < lines.size(); i++)
        {
            graphics.drawString((String) lines.elementAt(i), textMargin, top + 8 + i * (fontHeight + 1), Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void clearScreen()
    {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, 240, 320);
    }

    /** The dialogue box: shrunk by 8 and moved in by 4, with a layered border. */
    public static void drawFrame(GameCanvas game, int x, int y, int width, int height)
    {
        int left = x + 4;
        int top = y + 4;
        int w = width - 8;
        int h = height - 8;
        graphics.setColor(0xCEAC87);
        graphics.fillRoundRect(left, top, w + 1, h + 1, 0, 0);
        graphics.setColor(0xF6DDC1);
        graphics.drawRoundRect(left - 1, top - 1, w + 2, h + 2, 10, 10);
        graphics.setColor(0x644223);
        graphics.drawRoundRect(left - 2, top - 2, w + 4, h + 4, 12, 12);
        graphics.drawRoundRect(left - 3, top - 3, w + 6, h + 6, 15, 15);
        graphics.drawRoundRect(left - 4, top - 4, w + 8, h + 8, 18, 18);
    }

    /**
     * The farm: with full, the sky by the time of day over the field; then the plots in rows of
     * four, bare while the scene is at its start state.
     */
    public static void drawScene(GameCanvas game, byte plots, boolean full, boolean bare)
    {
        if (full)
        {
            graphics.setColor(isDaytime() ? 0x87CEEB : 0x1A2A4A);
            graphics.fillRect(0, 0, 240, 80);
            graphics.setColor(0x669900);
            graphics.fillRect(0, 80, 240, 240);
        }
        graphics.setColor(bare ? 0x8B5A2B : 0x4C7A1E);
        for (int i = 0; i < plots; i++)
        {
            graphics.fillRect(12 + i % 4 * 56, 92 + i / 4 * 34, 48, 26);
        }
    }

    /** Day runs from 6:00 to 18:00 on the phone's clock. */
    public static boolean isDaytime()
    {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 6 && hour < 18;
    }

    public static byte[][] getVisitors()
    {
        return visitors;
    }

    public static boolean[] getPickedFlags()
    {
        return pickedFlags;
    }

    public static byte[] getLevelData()
    {
        return levelData;
    }

    public static byte[] getSceneState()
    {
        return sceneState;
    }

    public static boolean isThiefAlert()
    {
        return thiefAlert;
    }

    public static void setThiefAlert(boolean alert)
    {
        thiefAlert = alert;
    }

    public static int getScrollLine()
    {
        return scrollLine;
    }

    public static void setScrollLine(int line)
    {
        scrollLine = line;
    }

    public static byte getDrawnLines()
    {
        return drawnLines;
    }

    public static void setDrawnLines(byte lines)
    {
        drawnLines = lines;
    }
}
