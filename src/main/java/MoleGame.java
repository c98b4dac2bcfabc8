/*
 * Runs a whack-a-mole round on a 240x320 screen with nine holes in a three-by-three grid. The
 * constructor lays out hole, mole and hammer positions and draws the holes once onto an offscreen
 * background. Each frame the caller invokes update, which turns a pressed hole key into a strike
 * through countHits and then calls updateFrame to spawn, animate, draw and retire moles. The round
 * ends when remaining, decremented as each mole is hit or sinks back, is no longer positive. After
 * that, update returns true once a closing key is down, with result set by comparing hitCount with
 * requiredHits.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MoleGame
{
    public byte result; /* 2 => Successful, 3 => Failed */
    private GameCanvas canvas;
    private Image holeImage; 
    private Image mouseImage;
    private Image hammerImage;
    private Image mouseBackImage;
    private Image background;
    /**
     * Vertical gap between hole rows; with 106 the rows sit at y = 108, 214 and 320. topRowY and
     * middleRowY are computed from it in field order, so it must stay declared above them.
     */
    private int rowSpacing = 106;
    private byte mouseWidth;
    private byte mouseHeight;
    private byte hammerWidth;
    private byte hammerHeight;
    private byte mouseOffset;

    private int colSpacing = 40;
    private int topRowY = 320 - 2 * rowSpacing;
    private int middleRowY = 320 - 1 * rowSpacing;
    private int bottomRowY = 320;

    /**
     * Per-hole flags indexed 0 to 8 row by row: active marks a mole on show, and hit marks a
     * strike whose hammer is still to be drawn.
     */
    private boolean[] active;
    private boolean[] hit;
    /**
     * Stops further key strikes until updateFrame has drawn the pending hammer and cleared this
     * flag.
     */
    private boolean pressed = false;
    private int[] holeX;
    private int[] holeY;
    private int[] mouseX;
    private int[] mouseY;
    private int[] hammerX;
    private int[] hammerY;
    /**
     * Moles left in the round; each mole that is hit or sinks back lowers it by one, and the round
     * is over once it is no longer positive.
     */
    private byte remaining = 60;
    private byte hitCount = 0; 
    
    /**
     * Frames each active mole has been on show, which picks its animation frame in updateFrame.
     */
    private byte[] hitTimer;
    private byte[] holeState; /* Animation frame of the mole in each hole, 3 => Down mole */
    private int pickedHole;
    /**
     * Number of holes with active set; a new mole spawns only while it is below maxActive.
     */
    private byte activeCount= 0;
    private byte maxActive; /* Maximum of active hole */
    private byte requiredHits;

    /* Initial the Mole Game */
    public MoleGame(byte requiredHits, GameCanvas canvas)
    {
        this.canvas = canvas;
        this.requiredHits = requiredHits;

        maxActive = 3;

        active = new boolean[9];
        hit = new boolean[9];

        hitTimer     = new byte[9];

        holeX = new int[9];
        holeY = new int[9];
        mouseX = new int[9];
        mouseY = new int[9];
        hammerX = new int[9];
        hammerY = new int[9];

        holeState    = new byte[9];

        /* Custom image size */
        mouseWidth = 32;
        mouseHeight = 34;
        hammerWidth = 42;
        hammerHeight = 40;

        mouseOffset = 33;
 
        for (int holeIndex = 0; holeIndex < 9; holeIndex++)
        {
            if (holeIndex < 3)
            {
                // Hole centres fall at x = 40, 120 and 200 for columns 0, 1 and 2, the odd
                // multiples of colSpacing.
                holeX[holeIndex] = colSpacing * (holeIndex * 2 + 1);
                holeY[holeIndex] = topRowY;   
            }

            if (holeIndex >= 3 && holeIndex < 6)
            {
                holeX[holeIndex] = colSpacing * (( holeIndex - 3) * 2 + 1);
                holeY[holeIndex] = middleRowY;
            }
            if (holeIndex >= 6 && holeIndex < 9)
            {
                holeX[holeIndex] = colSpacing * (( holeIndex - 6) * 2 + 1);
                holeY[holeIndex] = bottomRowY;
            }

            // The mole sprite is centred on the hole, and its top sits 65 px above the hole's
            // bottom edge (34 + 33 - 2).
            mouseX[holeIndex] = holeX[holeIndex] - mouseWidth / 2;
            mouseY[holeIndex] = holeY[holeIndex] - (mouseHeight + mouseOffset -2);
            hammerX[holeIndex] = holeX[holeIndex] - hammerWidth / 2 ;
            // The hammer's top is 96 px above the hole's bottom (34 + 33 + 40 - 11, the 11 from
            // integer 34 / 3), so its lowest 9 px overlap the top of the mole sprite.
            hammerY[holeIndex] = holeY[holeIndex] - (mouseHeight + mouseOffset + hammerHeight - mouseHeight/3);
        }

        try
        {
            holeImage = Image.createImage("/m_game/hole0.png");
            mouseImage = Image.createImage("/m_game/mouse0.png");
            hammerImage = Image.createImage("/m_game/hammer0.png");
            mouseBackImage = Image.createImage("/m_game/mouse0bk.png");
        }

        catch (Exception e)
        {
            System.out.println("PIC Error!");
        }

        // Composed once, so each frame can restore the whole scene with a single drawImage.
        background = Image.createImage(240, 320);

        Graphics g = background.getGraphics();

        g.drawImage(mouseBackImage, 0, 0, 0);
        for (byte holeIndex = 0; holeIndex < 9; holeIndex++)
        {
            // Each hole is centred on holeX with its bottom edge at holeY.
            g.drawImage(holeImage, holeX[holeIndex], holeY[holeIndex], Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * update must not run after this, because updateFrame indexes the arrays nulled here.
     */
    public final void release()
    {
        holeImage = null;
        mouseImage = null;
        hammerImage = null;
        mouseBackImage = null;
        holeX = null;
        holeY = null;
        mouseX = null;
        mouseY = null;
        hammerX = null;
        hammerY = null;
        hitTimer = null;
        holeState = null;
    }

    /**
     * Scores every hole that has a pending strike on a showing mole. Setting holeState to 3 makes
     * updateFrame draw that mole knocked down once and then retire it. A strike on an empty hole
     * scores nothing but still draws the hammer.
     */
    private void countHits()
    {
        /* Process when hit mole */
        for(byte holeIndex = 0; holeIndex < 9; holeIndex++)
        {
            if (active[holeIndex] && hit[holeIndex] && remaining > 0)
            {  
                holeState[holeIndex] = 3; /* To display down mole */
                hitCount ++;
            }
        }
    }

    /**
     * Draws one frame. Returns true only when the round is over and a closing key is down.
     */
    private boolean updateFrame()
    {
         /* Clear previous graphic context */
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        GameCanvas.graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

        if (remaining > 0) 
        {
            // Caps the moles on show by progress: 2 while remaining is 60 to 55, 3 down to 40, 4
            // from 39 to 20, 3 from 19 to 10, and 2 below 10.
            if (remaining >= 55)
                maxActive = 2;
            if (remaining >= 40 && remaining < 55)
                maxActive = 3;
            if (remaining >= 20 && remaining < 40)
                maxActive = 4;
            if (remaining >= 10 && remaining < 20)
                maxActive = 3;
            if (remaining < 10)
                maxActive = 2;
            if (activeCount < maxActive) 
            {
                /* Randomly choose a hole */
                pickedHole = Math.abs(GameCanvas.random.nextInt() % 30);
                // pickedHole falls in 0..29, so only about 9 draws in 30 can start a mole, and
                // only in an empty hole. At most one mole appears per frame.
                if ((pickedHole < 9) && (!active[pickedHole]))
                {
                    active[pickedHole] = true;
                    hitTimer[pickedHole] = 0;
                    holeState[pickedHole] = 0;
                    activeCount++;
                }
            }

            for (byte holeIndex = 0; holeIndex < 9; holeIndex++) 
            {
                if (active[holeIndex] && (holeState[holeIndex] != 3))
                {  
                    // hitTimer drives the animation: ticks 0, 1 and 2 show frames 0, 1 and 2 as
                    // the mole rises. Ticks 3 to 8 keep frame 2, and ticks 9 and 10 sink it back.
                    // At tick 11 the mole escapes unhit and is retired before it is drawn. A
                    // knocked-down mole (state 3) skips this switch.
                    switch(hitTimer[holeIndex])
                    {
                        case 0:
                            holeState[holeIndex] = 0;
                            break;

                        case 1:
                            holeState[holeIndex] = 1;
                            break;

                        case 2:
                            holeState[holeIndex] = 2;
                            break;

                        case 9:
                            holeState[holeIndex] = 1;
                            break;

                        case 10:
                            holeState[holeIndex] = 0;
                            break;

                        case 11:
                            active[holeIndex] = false;

                            remaining--;
                            activeCount--;
                            break;

                        default:
                            break;
                    }
                }
            }

            for (byte holeIndex = 0; holeIndex < 9; holeIndex++) 
            {
                if (active[holeIndex]) 
                {
                    GameCanvas.graphics.setClip(mouseX[holeIndex], mouseY[holeIndex], 
                        mouseWidth, mouseHeight);

                    // mouseImage holds side-by-side 32 px frames. Shifting it left by holeState *
                    // mouseWidth under the clip shows only frame holeState; for example, state 2
                    // is drawn at mouseX - 64.
                    GameCanvas.graphics.drawImage(mouseImage, 
                        mouseX[holeIndex] - holeState[holeIndex] * mouseWidth, 
                        mouseY[holeIndex], 
                        Graphics.TOP | Graphics.LEFT);

                    // Counted after drawing, so a new mole is drawn at ticks 0 through 10, about
                    // 11 frames.
                    hitTimer[holeIndex]++;

                    // A hit mole is drawn once in its down pose and then freed in the same pass.
                    if (holeState[holeIndex] == 3) 
                    {
                        hitTimer[holeIndex] = 0;
                        activeCount--;

                        active[holeIndex] = false;
                        remaining--;
                    }
                }
                // The hammer for a pending strike is drawn in this frame only. Clearing hit and
                // pressed here lets the next key press register.
                if (hit[holeIndex]) 
                {
                    GameCanvas.graphics.setClip(hammerX[holeIndex], hammerY[holeIndex], 
                        hammerWidth, hammerHeight);

                    GameCanvas.graphics.drawImage(hammerImage, 
                        hammerX[holeIndex], 
                        hammerY[holeIndex], 
                        0);

                    hit[holeIndex] = false;
                    try {
                        Thread.sleep(30);
                    }
                    catch(InterruptedException e) {
                        e.printStackTrace();
                    }

                    pressed = false;
                }
            }

            try
            {
                // Paces the loop to at least 100 ms per frame, plus 30 ms for each hammer drawn.
                Thread.sleep(100);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
        } 
        else 
        {    
            // Round over: the hit total stays on screen until one of the four closing key bits is
            // set.
            GameCanvas.graphics.setColor(0,0,0);
            /* Drive mouse is over */
            canvas.showMessage("击中地鼠" + hitCount + " 只，驱鼠行动结束，按#返回"); 

            if ((GameCanvas.keyState & 0x4000)  == 16384 || (GameCanvas.keyState & 0x10000) == 65536 
                || (GameCanvas.keyState & 0x8000) == 32768 
                || (GameCanvas.keyState & 0x80000)  == 524288)
            {
                // Success needs at least requiredHits hits.
                // hitCount is at most 60, one per mole, so it fits a byte.
                if (hitCount >= requiredHits)
                {
                    result = 2; /* Successful! */
                }
                else
                {
                    result = 3; /* Failed! */
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Called once per frame. Key bits 0x2 through 0x200 map to holes 0 to 8 in row order. Each
     * branch sets pressed, so only the lowest set bit strikes per call. While the round runs,
     * updateFrame clears pressed in the same call, so a key held down strikes again on every call.
     */
    public final boolean update()
    {
        if ((GameCanvas.keyState & 2) == 2 && (!pressed)) 
        {
            hit[0] = true;
            pressed = true;
            countHits();
        }
        if ((GameCanvas.keyState & 4) == 4 && (!pressed)) 
        {
            hit[1] = true;
            pressed = true;
            countHits();
        }
        if ((GameCanvas.keyState & 8) == 8 && (!pressed)) 
        {
            hit[2] = true;
            pressed = true;
            countHits();
        }

        if ((GameCanvas.keyState & 0x10) == 16 && (!pressed)) 
        {
            hit[3] = true;
            pressed = true;
            countHits();
        }
        if ((GameCanvas.keyState & 0x20) == 32 && (!pressed)) 
        {
            hit[4] = true;
            pressed = true;
            countHits();
        }
        if ((GameCanvas.keyState & 0x40) == 64 && (!pressed)) 
        {
            hit[5] = true;
            pressed = true;
            countHits();
        }

        if ((GameCanvas.keyState & 0x80) == 128 && (!pressed)) 
        {
            hit[6] = true;
            pressed = true;
            countHits();
        }
        if ((GameCanvas.keyState & 0x100) == 256 && (!pressed)) 
        {
            hit[7] = true;
            pressed = true;
            countHits();
        }
        if ((GameCanvas.keyState & 0x200) == 512 && (!pressed)) 
        {
            hit[8] = true;
            pressed = true;
            countHits();
        }

        if (updateFrame() == true)
        {
            return true; /* Drive mouse over */
        } 
        else 
        {
            return false;
        }
    }
}
