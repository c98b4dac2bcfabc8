/*
 * Plays the thief-trapping board through key presses, keeping its own copy of the cursor so fire
 * can reach any cell with 4, 6, 2 and 8 before pressing 5. The 7×7 board is read by reflection,
 * with -1 marking the thief and 1 a barrier. thief() turns the thief's place into a "col,row"
 * string. The tests pin where the thief moves after each shot, which shots are ignored, and the
 * end states with their texts.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class TrapTest
{
    /**
     * These mirror the game's cursor and stay right only if every move after open goes through
     * fire.
     */
    private int cursorCol;
    private int cursorRow;

    @BeforeClass
    public static void start() throws Exception
    {
        Game.play();
    }

    /** Opens a new board from the chooser; the cursor starts on the thief in the middle. */
    private void open() throws Exception
    {
        Game.choose(0);
        cursorCol = 3;
        cursorRow = 3;
    }

    /** Moves the cursor with 4/6/2/8 and presses 5 on the cell, a key a frame. */
    private void fire(int col, int row)
    {
        for (; cursorCol < col; cursorCol++) Game.press(Canvas.KEY_NUM6);
        for (; cursorCol > col; cursorCol--) Game.press(Canvas.KEY_NUM4);
        // Rows grow downward: 8 adds one to the row and 2 takes one away.
        for (; cursorRow < row; cursorRow++) Game.press(Canvas.KEY_NUM8);
        for (; cursorRow > row; cursorRow--) Game.press(Canvas.KEY_NUM2);
        Game.press(Canvas.KEY_NUM5);
    }

    private static byte[][] cells() throws Exception
    {
        // Indexed [col][row], as thief() reads it.
        return (byte[][]) Game.field(Game.canvas.board, "board");
    }

    private static String thief() throws Exception
    {
        byte[][] cells = cells();
        for (int col = 0; col < 7; col++)
            for (int row = 0; row < 7; row++)
                if (cells[col][row] == -1) return col + "," + row;
        // Reached only when no cell holds -1.
        return null;
    }

    @Test
    public void wallingTheThiefInEndsInSurrenderAndFiveLeaves() throws Exception
    {
        open();
        fire(3, 4);
        fire(3, 0);
        fire(5, 1);
        fire(4, 0);
        fire(2, 1);
        Assert.assertEquals(1, Game.canvas.board.state);
        // Called before the last shot so that the text checked below comes from that shot onward.
        Game.takeText();
        fire(4, 2);
        Assert.assertEquals(3, Game.canvas.board.state);
        Assert.assertEquals("4,1", thief());
        Assert.assertTrue(Game.takeText().replace("\n", "").contains("我投降了,把菜还你吧！"));

        Game.press(Canvas.KEY_NUM5);
        // After the end, 5 drops the board at once; the chooser returns a frame later.
        Assert.assertNull(Game.canvas.board);
        Game.frames(1);
        Game.waitFor(() -> Game.display().getCurrent() == Game.canvas.chooser);
    }

    @Test
    public void aBarrierGoesOnlyOnAnEmptyCellAndOtherwiseGivesTheThiefNoTurn() throws Exception
    {
        open();
        fire(3, 3);
        Assert.assertEquals("3,3", thief());
        // Firing on the thief's own cell leaves -1 there and does not move it.
        Assert.assertEquals(-1, cells()[3][3]);
        fire(1, 1);
        Assert.assertEquals(1, cells()[1][1]);
        Assert.assertEquals("3,2", thief());
        fire(1, 1);
        // Firing on an existing barrier gives no turn, so the thief stays put.
        Assert.assertEquals("3,2", thief());
        Assert.assertEquals(1, Game.canvas.board.state);
    }

    @Test
    public void theThiefTakesTheShortestStraightRunTiesGoingUpRightDownLeft() throws Exception
    {
        open();
        // From the middle every run to the edge is 3 cells long, and (1,1) blocks none of them.
        fire(1, 1);
        Assert.assertEquals("3,2", thief()); // four runs of 3: up
        // A new board puts the thief and the cursor back in the middle.
        open();
        fire(3, 1);
        Assert.assertEquals("4,3", thief()); // up is walled: right
        fire(1, 1);
        Assert.assertEquals("5,3", thief()); // right is 2, up and down 3
    }

    @Test
    public void withNoStraightRunTheThiefStepsWhereATurnReachesAnEdge() throws Exception
    {
        open();
        fire(4, 3);
        fire(3, 1);
        fire(5, 1);
        Assert.assertEquals("4,1", thief());
        fire(4, 0);
        // Up and right are walled; down, at (4,2), is the first step that turns right to the edge.
        Assert.assertEquals("4,2", thief());
        Assert.assertEquals(1, Game.canvas.board.state);
    }

    @Test
    public void reachingTheOuterRingIsAnEscape() throws Exception
    {
        open();
        // No barrier in column 1 blocks the upward run, so the thief goes up each turn: to 3,2,
        // then 3,1, then row 0.
        fire(1, 1);
        fire(1, 2);
        Assert.assertEquals(1, Game.canvas.board.state);
        Game.takeText();
        fire(1, 3);
        Assert.assertEquals("3,0", thief());
        // Row 0 is on the outer ring, so that step ends the game with state 2.
        Assert.assertEquals(2, Game.canvas.board.state);
        Assert.assertTrue(Game.takeText().replace("\n", "").contains("嘿嘿！谢谢你的菜了！"));
    }
}
