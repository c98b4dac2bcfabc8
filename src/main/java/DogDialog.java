import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Builds one randomly chosen dog dialogue from the visitors and picked items, then shows it page
 * by page.
 */
final class DogDialog
{
    private String text;
    private String names;
    private String picked; 

    private Image dogImage;

    private int linesPerPage;
    private int maxLines;
    private final int imageX[] = {120, 100, 0};
    private final int imageY[] = {97, 65, 0};

    private GameCanvas game;

    public DogDialog(GameCanvas game)
    {
        this.game = game;
        names = "";
        picked = "";

        GameCanvas.setDrawnLines((byte) 0);
        loadDialog();

        // This is the number of lines per page, since lines are drawn fontHeight + 1 px apart. For
        // example, a 100 px text area with a 15 px font gives 6.
        linesPerPage = game.textHeight[0] / (GameCanvas.fontHeight + 1);
        // This must follow loadDialog, which sets text.
        maxLines = countLines(text);

        try
        {
            dogImage = Image.createImage("/0/dog_image.png");
        }
        catch (IOException e)
        {}
    }

    public final void release()
    {
        dogImage = null;
    }

    /**
     * Only in daytime, this sets the thief alert with a chance chosen by the low two bits of level
     * data: 0 gives 50%, 1 gives 20%, and 2 or 3 give 5%. It never clears the alert.
     */
    private static void rollChance()
    {
        int res;

        if (GameCanvas.isDaytime())
        {
            if ((GameCanvas.getLevelData()[0] & 0x03) == 0)
            {
                res = (GameCanvas.random.nextInt() & 0x7fffffff) % 100;
                if (res < 50)
                {
                    GameCanvas.setThiefAlert(true);
                }
            }
            else
            if ((GameCanvas.getLevelData()[0] & 0x03) == 1)
            {
                res = (GameCanvas.random.nextInt() & 0x7fffffff) % 100;
                if (res < 20)
                {
                    GameCanvas.setThiefAlert(true);
                }
            }
            else
            {
                res = (GameCanvas.random.nextInt() & 0x7fffffff) % 100;
                if (res < 5)
                {
                    GameCanvas.setThiefAlert(true);
                }
            }
        }
    }

   private void loadDialog()
    {
        DataInputStream dis;
        InputStream is = null;
        byte[] visitorIds = new byte[12];

        // Gathers the distinct nonzero visitor ids from the 11x4 table into visitorIds, in
        // first-seen order. Each row ends at its first 0, and a 13th distinct id finds no free slot
        // and is dropped.
        for (byte i = 0; i < 11; i++)
        {
            for (byte j = 0; j < 4; j++)
            {
                if (GameCanvas.getVisitors()[i][j] == 0)
                {
                    break;
                }

                for (byte k = 0; k < 12; k++)
                {
                    if (visitorIds[k] == GameCanvas.getVisitors()[i][j])
                    {
                        break;
                    }

                    if (visitorIds[k] == 0)
                    {
                        visitorIds[k] = GameCanvas.getVisitors()[i][j];
                        break;
                    }
                }
            }
        }
        
        /* get "names" */
        for (byte i = 0; i < 11; i++)
        {
            // Only the first 11 of up to 12 collected ids are named. Ids start at 1, hence
            // itemNames[id - 1]. Each name gets a leading separator, which substring(1) strips
            // later, so "、A、B" becomes "A、B".
            if (visitorIds[i] == 0)
            {
                break;
            }
            names = names + "、" + game.itemNames[visitorIds[i] - 1];
        }

        /* get "picked" */
        for (byte i = 0; i < 12; i++)
        {
            // The picked flags start at 0, so they index itemNames directly, with the same
            // leading-separator scheme as names.
            if (GameCanvas.getPickedFlags()[i])
            {
                picked = picked + "、" + game.itemNames[i];
            }
        }

        /* get dialog */
        int kind = 0;
        String opener = null;
        String closer = null;

        // These are identity checks. names and picked keep their initial literal until something
        // is appended, and each append builds a new String, so != means the list has at least one
        // entry.
        if (names != "")
        {
            kind++;
        }

        if (picked != "")
        {
            kind += 3;
        }

        // firstChoice and secondChoice are independent picks in 0..4. Masking off the sign bit
        // keeps the remainder non-negative.
        int firstChoice = (GameCanvas.random.nextInt() & 0x7fffffff) % 5;
        int secondChoice = (GameCanvas.random.nextInt() & 0x7fffffff) % 5;

        int day = 0;

        if (GameCanvas.isDaytime())
        {
            day = 1;
        }

        // kind is 0, 1, 3 or 4: +1 for visitors and +3 for picked items. Files are dog_w plus the
        // day flag plus a variant digit, and the items-only case always reads dog_w02.w whatever
        // the time of day.
        switch(kind)
        {
            case 0: /* only have dog */
                is = getClass().getResourceAsStream("/d_w/dog_w" + day + "0.w");
                dis = new DataInputStream(is);
                try
                {
                    // Resource layout: one leading byte that is skipped, then five UTF strings, of
                    // which only index firstChoice is kept.
                    dis.readByte();
                    int j = 0;

                    for (j = 0; j < 5; j++)
                    {
                        if (j == firstChoice) 
                        {
                            text = dis.readUTF();
                        }
                        else
                        {
                            dis.readUTF();
                        }
                    }
                }
                catch (IOException e) {}
                break;
            
            case 1: /* have dog + people */
                is = getClass().getResourceAsStream("/d_w/dog_w" + day + "1.w");
                dis = new DataInputStream(is);
                try
                {
                    dis.readByte();
                    int j = 0;

                    for (j = 0; j < 5; j++)
                    {
                        if (j == firstChoice) 
                        {
                            opener = dis.readUTF();
                        }
                        else
                        {
                            dis.readUTF();
                        }
                    }

                    // Two-part files hold five openers and then five closers, and this loop reads
                    // only as far as closer secondChoice. The dialogue is the opener, then the list
                    // without its leading separator, then the closer.
                    for (j = 0; j < 5; j++)
                    {
                        if (j == secondChoice) 
                        {
                            closer = dis.readUTF();
                            break;
                        }
                        else
                        {
                            dis.readUTF();
                        }
                    }
                }
                catch (IOException e) {}

                text = opener + names.substring(1) + closer;

                // Only dialogues with visitors may raise the thief alert, and then the warning
                // line is appended to the text.
                rollChance();
                if (GameCanvas.isThiefAlert())
                {
                   text = text + "哎呀，都是跟你说话，有人进来偷菜了，快堵住他，别让他跑进洞里去！！";
                }

                break;

            case 3: /* only have dog + vegetable */
                is = getClass().getResourceAsStream("/d_w/dog_w02.w");
                dis = new DataInputStream(is);
                try
                {
                    dis.readByte();
                    int j = 0;

                    for (j = 0; j < 5; j++)
                    {
                        if (j == firstChoice) 
                        {
                            opener = dis.readUTF();
                        }
                        else
                        {
                            dis.readUTF();
                        }
                    }

                    for (j = 0; j < 5; j++)
                    {
                        if (j == secondChoice) 
                        {
                            closer = dis.readUTF();
                            break;
                        }
                        else
                        {
                            dis.readUTF();
                        }
                    }
                } catch (IOException e) {}

                text = opener + picked.substring(1) + closer;
                break;

            case 4: /* have dog + people + vegetable */
                is = getClass().getResourceAsStream("/d_w/dog_w" + day + "3.w");
                dis = new DataInputStream(is);
                try
                {
                    dis.readByte();
                    int j = 0;

                    for (j = 0; j < 5; j++)
                    {
                        if (j == firstChoice) 
                        {
                            opener = dis.readUTF();
                        }
                        else
                        {
                            dis.readUTF();
                        }
                    }

                    for (j = 0; j < 5; j++)
                    {
                        if (j == secondChoice) 
                        {
                            closer = dis.readUTF();
                            break;
                        }
                        else
                        {
                            dis.readUTF();
                        }
                    }
                } catch (IOException e) {}

                text = opener + names.substring(1) + closer;

                rollChance();
                if (GameCanvas.isThiefAlert())
                {
                   text = text + "哎呀，都是跟你说话，有人进来偷菜了，快堵住他，别让他跑进洞里去！！";
                }
                break;

            default:
                is = getClass().getResourceAsStream("/d_w/dog_w" + day + "0.w");
                dis = new DataInputStream(is);
                try {
                    dis.readByte();
                    int j = 0;

                    for (j = 0; j < firstChoice; j++)
                    {
                        if (j == firstChoice) 
                        {
                            text = dis.readUTF();
                        }
                        else
                        {
                            dis.readUTF();
                        }
                    }
                } 
                catch (IOException e) {}
                break;
        }

        if (is != null)
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {}
        }

        // Every branch of the switch assigns dis, so it is always set here.
        try
        {
            dis.close();
        }
        catch (IOException e)
        {}
    }


    /** 
     * count how many lines in text
     *
     * @return how many lines in string
     */
    private final int countLines(String text)
    {
        // This is a greedy wrap: each line takes the shortest prefix whose width reaches
        // textWidth[0] - textMargin, or else the whole rest. That limit must be positive,
        // otherwise the prefix stays empty and the loop never advances. An empty text counts as
        // one line. render wraps the same way, so maxLines matches what it draws.
        String line;
        int i, count = 0;

        do {
            i = 0;
            do {
                line = text.substring(0, i);
                i++;
            } while (i <= text.length() && GameCanvas.font.stringWidth(line) < (game.textWidth[0] - GameCanvas.textMargin));
            count++;
            // After the inner loop i is one past the prefix length, so i-- makes it the number of
            // characters taken. A single character wider than the limit still becomes its own
            // line.
            i--;
            text = text.substring(i);

        } while (!text.equalsIgnoreCase(""));

        return count;
    }

    /**
     * Draws the current page and handles paging keys. Returns true once the reader pages past the
     * end.
     */
    public final boolean render()
    {
        GameCanvas.drawScene(game,
            (byte) 12,
            true,
            GameCanvas.getSceneState()[3] == SceneData.startState[3]);

        if (GameCanvas.backgroundImage != null)
        {
            GameCanvas.graphics.drawImage(GameCanvas.backgroundImage, 0, 0, 0);
        }

        if (dogImage != null)
        {
            GameCanvas.graphics.drawImage(dogImage, imageX[0], imageY[0], 0);
        }

        GameCanvas.drawFrame(game, 
                    game.boxX[0],
                    game.boxY[0],
                    game.boxWidth[0],
                    game.boxHeight[0]);

        GameCanvas.graphics.setColor(0x00);

        GameCanvas.setDrawnLines((byte) 0);

        boolean finished = false;

        // Bits 0x4 and 0x400 page back; otherwise 0x100, 0x800, 0x4000 or 0x20 page forward. Back
        // wins when both kinds are held.
        if ((GameCanvas.keyState & 4) != 4 && (GameCanvas.keyState & 0x400) != 1024)
        {
            if ((GameCanvas.keyState & 0x100) == 256
                || (GameCanvas.keyState & 0x800) == 2048
                || (GameCanvas.keyState & 0x4000) == 16384
                || (GameCanvas.keyState & 0x20) == 32)
            {
                // Closes when the next page would start past the text. With maxLines 10 and
                // linesPerPage 4, pages start at 0, 4 and 8, and the next forward press from 8
                // closes.
                if (GameCanvas.getScrollLine() + linesPerPage + 1> maxLines)
                {
                    GameCanvas.setScrollLine(0);
                    finished = true; /* To close this dialog */
                }
                else
                {
                    GameCanvas.setScrollLine(GameCanvas.getScrollLine() + linesPerPage); /* Flip to next page */
                }
            }
        }
        else
        {
            // scrollLine only moves in steps of linesPerPage from 0, so stepping back from a
            // non-zero value never goes below 0.
            if (GameCanvas.getScrollLine() == 0)
            {
                GameCanvas.setScrollLine(0);
            }
            else
            {
                GameCanvas.setScrollLine(GameCanvas.getScrollLine() - linesPerPage);
            }
        }

        if (finished)
        {
            return true; /* Go out from this dialog */
        }

        // The arrow is an 8x7 region taken 65 px into arrowImage (228 - 163), bobbing 3 px up on
        // odd frames.
        GameCanvas.graphics.setClip(228, 309 - GameCanvas.frameCount % 2 * 3, 8, 7);
        GameCanvas.graphics.drawImage(GameCanvas.arrowImage, 163, 309 - GameCanvas.frameCount % 2 * 3, 0);
        // Restores the full clip so the text is not cut to the arrow area.
        GameCanvas.graphics.setClip(0, 0, 240, 320);

        String line;
        // This rewraps exactly like countLines. Lines before scrollLine are counted but not drawn.
        String text = this.text;
        int i, count = 0;

        /* Skip the first GameCanvas.getScrollLine() lines */
        do
        {
            i = 0;

            do {
                line = text.substring(0, i);
                i++;
            } while (i <= text.length() && GameCanvas.font.stringWidth(line) < (game.textWidth[0] - GameCanvas.textMargin));

            count++;

            i--;
            text = text.substring(i);

            if (line.equalsIgnoreCase("/*END*/")) 
            {
                continue;
            }
            // Draws only while one more line fits in textHeight[0], with the text area centred
            // across the 240 px screen.
            if (count >= GameCanvas.getScrollLine() + 1 && GameCanvas.fontHeight * (GameCanvas.getDrawnLines() + 1) < game.textHeight[0]) 
            {
                GameCanvas.graphics.drawString(line,
                    (240 - game.textWidth[0]) / 2,
                    (1 + GameCanvas.fontHeight) * GameCanvas.getDrawnLines() + game.textTop[0],  0);

                GameCanvas.setDrawnLines((byte) (GameCanvas.getDrawnLines() + 1));
            }
        } while (!text.equalsIgnoreCase(""));

        return false;
    }

}
