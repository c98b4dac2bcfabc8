/**
 * Holds a mutable column and row pair, set through the two-argument constructor.
 */
final class Cell
{
    int c;
    int r;
    private Cell(int column, int row, byte unused)
    {
        this.c = column; 
        this.r = row;
    }

    Cell(int column, int row)
    {
        this(column, row, (byte) 0); 
    }
}
