/*
 * Runs a 7×7 board where the player moves a cursor, drops a barrier on an empty cell, and a piece
 * then takes one step toward the nearest board edge. The host calls update once per frame: it
 * reads GameCanvas.keyState to move the cursor, places a barrier and calls movePlayer on the key
 * marked 5, then redraws everything into GameCanvas.graphics. movePlayer sets status to 2 when the
 * piece lands on an edge cell and to 3 when it finds no step. Once status is no longer 1, the next
 * press of that key sets finished, and update returns true so the host can leave the board. All
 * images are cell-sized clipped windows cut from the single playerImage.
 */
import javax.microedition.lcdui.Image;

//陷阱棋盘平面
public final class TrapBoard{
        
        /**
         * Used only to show the end-of-game messages.
         */
        private GameCanvas host;        //宿主引用
        /**
         * With cellSize 34 the board spans 238 px; a cell (col,row) has its top-left at (offsetX +
         * 34*col, originY + 34*row), so col 3 gives x = 40 + 102 = 142.
         */
        private byte boardSize = 7;  //  陷阱棋盘尺寸
        private byte cellSize = 34;      //方格尺寸
        private byte originY = 0;//棋盘原点纵坐标
        private byte offsetX = 40;//棋盘横向偏移
        /**
         * Pixel top-left of the highlighted cell, kept in step with cursorCol/cursorRow but
         * clamped on its own.
         */
        private int cursorX,cursorY;      //鼠标的坐标
        /**
         * Pixel top-left of the piece; movePlayer derives pieceCol/pieceRow from these, so they
         * must always match the cell marked -1.
         */
        private int pieceX,pieceY;  //老鼠      
        /**
         * Cleared before each barrier placement and raised by movePlayer only when the piece
         * really moves; still zero afterwards means the piece is trapped.
         */
        private byte moveCount;         // 可走步数
        /**
         * Target cell picked by movePlayer; at the start of movePlayer it briefly holds the
         * previous pieceCol/pieceRow.
         */
        private byte nextCol,nextRow; // 临时存放老鼠下一步的行列
        /**
         * First cell of the shortest straight, empty run from the piece to an edge.
         */
        private byte exitCol, exitRow;      // 存放离棋盘边缘距离最短的出口
        /**
         * First step in a direction from which a perpendicular empty run reaches an edge.
         */
        private byte blockCol, blockRow; // 存放绕行时老鼠下一步的行列
        private byte pieceCol, pieceRow; // 存放老鼠所在的行列
        private byte cursorCol, cursorRow; // 存放光标所在的行列
        /**
         * Set only after the game has ended and the key marked 5 is pressed again; update returns
         * it.
         */
        private boolean finished = false; //  是否退出棋盘
        private Image playerImage;
        /**
         * 1 while playing, 2 after the piece reaches an edge cell, 3 when it has no step left.
         */
        public int status = 1; //棋盘状态
        /**
         * Indexed [col][row], so the first index follows x and the second follows y.
         */
        private byte[][] cells; // 陷阱棋盘二维数组 0=空; 1=Barrier; -1=Player
        /**
         * Pairs are {dCol, dRow}: index 0 moves up, 1 right, 2 down, 3 left; movePlayer relies on
         * 0 and 2 being vertical and 1 and 3 horizontal.
         */
        private byte[][] directions = { { 0, -1 }, { 1, 0 }, { 0, 1 },
                        { -1, 0 } }; //四个方向

        // 构造函数
        public TrapBoard(GameCanvas parent) {
                host = parent;
                cells = new byte[boardSize][boardSize]; // 实例化二维数组
                // Cursor and piece both start on the centre cell (3,3); the piece's pixel position
                // is derived from that cell and converted back to (3,3) before the cell is marked
                // -1.
                cursorCol=3;
                cursorRow=3;
                //鼠标图片初始位置定为中位
                cursorX = offsetX + cursorCol * cellSize;
                cursorY = originY + cursorRow * cellSize;
                pieceX=offsetX+cursorCol * cellSize;
                pieceY=originY+cursorRow * cellSize;
                pieceCol=(byte) ((pieceX-offsetX)/ cellSize);
                pieceRow=(byte) ((pieceY-originY)/ cellSize);
                cells[pieceCol][pieceRow] = -1; // Player出现在中间

                // A load failure is swallowed, so playerImage can stay null for every later draw.
                try{         
                        playerImage=Image.createImage("/m_game/players0.png");
                }
                catch(Exception e){}
        }
        /**
         * Drops the grid, direction table and image; update and movePlayer index these, so neither
         * may be called afterwards.
         */
        public final void release() { // 释放对象
                cells = null;
                directions = null;
                playerImage = null;
        }

        /**
         * Handles cursor keys, then a barrier placement, then redraws the full frame; returns true
         * only once finished is set.
         */
        public final boolean update(){// 主循环

                // Cell index and pixel x are clamped separately: from col 0 a left press gives col
                // -1, reset to 0, and x 6, reset to 40.
                if (((GameCanvas.keyState & 0x10) == 0x10)
                                || ((GameCanvas.keyState & 0x1000) == 0x1000)) {//←
                        cursorX -= cellSize;
                        cursorCol -= 1;
                        if (cursorCol < 0){
                                cursorCol = 0;
                        }
                        if(cursorX <= offsetX){
                                cursorX = offsetX;
                        }
                        
                }
                // Right moves stop at col 6, pixel x 40 + 34*6 = 244.
                if (((GameCanvas.keyState & 0x40) == 0x40)
                                || ((GameCanvas.keyState & 0x2000) == 0x2000)) {//→
                        cursorX += cellSize;
                        cursorCol += 1;
                        if (cursorCol > 6){
                                cursorCol = 6;
                        }
                        if(cursorX >= offsetX + cellSize * (boardSize - 1)){
                                cursorX = offsetX + cellSize * (boardSize - 1);
                        }
                }                        
                // Up moves stop at row 0, pixel y 0.
                if (((GameCanvas.keyState & 0x4) == 0x4)
                                || ((GameCanvas.keyState & 0x400) == 0x400)){//↑
                        cursorY -= cellSize;
                        cursorRow -= 1;
                        if (cursorRow < 0){
                                cursorRow = 0;
                        }
                        if(cursorY <= originY){
                                cursorY = originY;
                        }
                }
                // Down moves stop at row 6, pixel y 0 + 34*6 = 204.
                if (((GameCanvas.keyState & 0x100) == 0x100)
                                || ((GameCanvas.keyState & 0x800) == 0x800)){//↓
                      cursorY += cellSize;
                      cursorRow += 1;
                      if(cursorRow>6){
                              cursorRow=6;
                      }
                      if(cursorY >= originY + cellSize * (boardSize - 1)){
                              cursorY=originY + cellSize * (boardSize - 1);
                      }
                }
                                
                // moveCount is cleared per press so movePlayer can tell whether this press moved
                // the piece. Once the game is over (status 2 or 3), the press sets finished, which
                // makes this call return true.
                if (((GameCanvas.keyState & 0x20) == 0x20)
                                || ((GameCanvas.keyState & 0x4000) == 0x4000)){//5        
                        moveCount=0;
                        if (status!= 1)
                                finished=true;
                        // A barrier goes only on an empty cell; pressing on a barrier or on the
                        // piece does nothing, so the piece moves only after a new barrier.
                        if (cells[cursorCol ][cursorRow] == 0){
                                cells[cursorCol ][cursorRow] = 1;//放置障碍物
                                movePlayer();//老鼠移动
                        }         
                }        
                // 绘制背景
                GameCanvas.graphics.setColor(0x66, 0x99, 0x00);
                // Clears the whole 320×240 screen before the board is redrawn.
                GameCanvas.graphics.fillRect(0, 0, 320, 240);
                                
                // 绘制棋盘方格
                for (int col = 0; col < boardSize; ++col){
                        // The outer variable col steps through rows (it feeds y) and j through
                        // columns (it feeds x). Edge cells draw the image unshifted so the clip
                        // shows its first cell-wide frame; interior cells draw it one cell to the
                        // left so the second frame shows.
                        for (int j = 0; j < boardSize; ++j){
                                if (col == 0) {// 顶边
                                        GameCanvas.graphics.setClip(offsetX + (cellSize * j),
                                                        originY, cellSize, cellSize);
                                        GameCanvas.graphics.drawImage(playerImage, offsetX
                                                        + (j * cellSize),
                                                        originY, 0);
                                } else if (j == 0 && col != 0 && col != boardSize - 1) {// 左侧边
                                        GameCanvas.graphics.setClip(offsetX, originY + (cellSize * col),
                                                        cellSize, cellSize);
                                        GameCanvas.graphics.drawImage(playerImage, offsetX,
                                                        originY + (col * cellSize),
                                                        0);
                                } else if (col == boardSize - 1) {// 底侧边
                                        GameCanvas.graphics.setClip(offsetX + (cellSize * j),
                                                                        originY + (cellSize * (boardSize - 1)),
                                                        cellSize, cellSize);
                                        GameCanvas.graphics.drawImage(playerImage, offsetX
                                                        + (j * cellSize), originY
                                                                        + (cellSize * (boardSize - 1)), 0);
                                } else if (j == boardSize - 1 && col != 0
                                                && col != boardSize - 1) {// 右侧边
                                        GameCanvas.graphics.setClip(offsetX + (cellSize * (boardSize - 1)),
                                                        originY + (col * cellSize), cellSize, cellSize);
                                        GameCanvas.graphics.drawImage(playerImage, offsetX
                                                        + (cellSize * (boardSize - 1)),
                                                        originY + (col * cellSize), 0);
                                } else // 中心非边地带
                                {
                                        GameCanvas.graphics.setClip(offsetX + (j * cellSize), originY
                                                        + (col * cellSize), cellSize, cellSize);
                                        GameCanvas.graphics.drawImage(playerImage, offsetX
                                                        + (j * cellSize) - cellSize, originY + (col * cellSize),
                                                        0);
                                }
                        }
                }
                
                // Clip is reset so the grid lines are not confined to the last cell drawn.
                GameCanvas.graphics.setClip(0, 0, 320, 240);
                // 绘制分隔线
                GameCanvas.graphics.setColor(0, 0, 0);
                // For col 1..6 this draws one horizontal line at y = 34*col from x 74 to
                // 320-34-2-40 = 244, and one vertical line at x = 40+34*col from y 34 to 240-34-2
                // = 204.
                for (int col = 1; col < boardSize; ++col){
                        GameCanvas.graphics.drawLine(offsetX + cellSize, originY + col
                                        * cellSize, 320 - cellSize - 2 - offsetX, originY + col
                                        * cellSize);
                        GameCanvas.graphics.drawLine(offsetX + col * cellSize, originY + cellSize,
                                        col * cellSize + offsetX, originY + 240- cellSize - 2);
                }
                //绘制鼠标所在框
                GameCanvas.graphics.setColor(0xff,0x69,0x0d);//颜色
                // Three rectangles, each inset by one more pixel, give a 3-pixel-thick cursor
                // frame.
                GameCanvas.graphics.drawRect(cursorX, cursorY, cellSize, cellSize);
                GameCanvas.graphics.drawRect(cursorX+1, cursorY+1, cellSize-2, cellSize-2);
                GameCanvas.graphics.drawRect(cursorX+2, cursorY+2, cellSize-4, cellSize-4);
                // 绘制Barrier和Player
                for (int col = 0; col < boardSize; ++col)
                        for (int j = 0; j < boardSize; ++j){
                                // Barriers shift the image left and up by one cell, so the clip
                                // shows a region one frame right of and one frame below the
                                // image's top-left.
                                if (cells[col][j] == 1){
                                        GameCanvas.graphics.setClip(offsetX + col * cellSize, j
                                                        * cellSize, cellSize, cellSize);
                                        GameCanvas.graphics.drawImage(playerImage, offsetX + col
                                                        * cellSize - cellSize, j * cellSize - cellSize,
                                                        0);
                                }
                                // The piece is drawn at pieceX/pieceY rather than at the loop
                                // cell, with the image shifted up one cell to pick its frame.
                                if (cells[col][j] == -1){
                                        GameCanvas.graphics.setClip(pieceX, pieceY,cellSize, cellSize);
                                        GameCanvas.graphics.drawImage(playerImage,pieceX , pieceY - cellSize,
                                                        0);
                                }
                        }
                // Clip reset so the host's message drawing is not confined to the last cell.
                GameCanvas.graphics.setClip(0,0,320,240);
                // 显示棋盘状态
                if(status == 2)host.showMessage("\u563f\u563f\uff01\u8c22\u8c22\u4f60\u7684\u83dc\u4e86\uff01 \uff08\u63095\u952e\u9000\u51fa\uff09");
                else if(status == 3)host.showMessage("\u6211\u6295\u964d\u4e86,\u628a\u83dc\u8fd8\u4f60\u5427\uff01 \uff08\u63095\u952e\u9000\u51fa\uff09");
                System.out.println(finished);
                System.out.println(status);
                // Returns true only on the frame after game over when the key marked 5 was
                // pressed.
                if (finished)
                        return true;
                else
                        return false;
        }

        // 老鼠走棋步骤
        private void movePlayer(){
                // Picks one step for the piece in two passes, straight escape first and then a
                // detour, and applies it. The old pieceCol/pieceRow are parked in nextCol/nextRow,
                // then the piece's cell is recomputed from its pixel position.
                nextCol=pieceCol;nextRow=pieceRow;//暂时用做临时存储 
                pieceCol=(byte) ((pieceX-offsetX)/ cellSize);//老鼠对应的列
                pieceRow=(byte) ((pieceY-originY)/ cellSize);//老鼠对应的行  
                // Becomes true once a target step is chosen; it also stops the detour search.
                boolean end = false;//判断能否到达边缘       
                byte maxMoves;
                // tmpExitCol[i][k] / tmpExitRow[i][k] hold the (k+1)-th empty cell walked in
                // direction i, and counts[i] the length of that run.
                byte[][] tmpExitCol = new byte[4][boardSize];
                byte[][] tmpExitRow = new  byte[4][boardSize];
                byte exitDir = -1;  //存放出口跟踪
                byte[] counts = new byte[4]; 
                //检查上下左右是否有通路可逃逸            
                for (byte i = 0; i < 4; ++i)  {
                        maxMoves = 1;//走多少格
                        // Bounding maxMoves below 7 caps the walk, though the bounds check or an
                        // edge cell ends it sooner.
                        while (maxMoves < boardSize) {
                                //产生一个候选坐标
                                byte tmpX = (byte) (pieceCol + directions[i][0] * maxMoves);
                                byte tmpY = (byte) (pieceRow + directions[i][1] * maxMoves);
                                //判断候选坐标是否超出边界
                                if (tmpX >= boardSize || tmpY >= boardSize ||tmpX<0||tmpY<0)        
                                        break;
                                //候选坐标是否有路径，否则跳过        
                                if (cells[tmpX][tmpY] == 0) {
                                        tmpExitCol[i][maxMoves-1] = tmpX;
                                        tmpExitRow[i][maxMoves-1] = tmpY;
                                        counts[i] = maxMoves;
                                } else
                                        break;
                                //判断是否走到了棋盘边缘
                                if (tmpX == 0 || tmpY == 0 || tmpX == boardSize -1|| tmpY== boardSize -1) {
                                        if (exitDir < 0 || counts[exitDir] > counts[i]) 
                                                exitDir = i;
                                        break;
                                }
                                // 继续向该角度下一格尝试
                                maxMoves++;//向下一个格子延伸
                        }
                }
                if (exitDir >= 0) { //把逃逸方向的相关坐标赋给将走的相关坐标
                        // Only the first cell of the chosen run is taken: the piece moves one cell
                        // per turn.
                        exitCol = tmpExitCol[exitDir][0];
                        exitRow = tmpExitRow[exitDir][0];
                        nextCol = exitCol;
                        nextRow = exitRow;
                        end=true;
                }
                //没有直通边缘的路时，寻找能横向或纵向绕到边缘的下一步
                if(!end){
                        // Second pass, run only when no straight run reaches an edge; rows sized
                        // 5×8 cover the up to 5 walked cells stored per direction.
                        byte[][] routeCol = new byte[5][8];
                        byte[][] routeRow = new byte[5][8];
                        // For each direction, walk over empty cells; from every walked cell, scan
                        // the perpendicular both ways across empty cells. If a scan reaches column
                        // or row 0 or 6, the step becomes the first cell of this direction.
                        // Example: up from (3,3) over (3,2) with (2,2),(1,2),(0,2) empty reaches
                        // column 0, so the step is (3,2).
                        for (byte i = 0; i < 4 && !end; ++i)  {
                                maxMoves = 1;//走多少格           
                                while (!end) {
                                        //产生一个候选坐标
                                        byte tmpX = (byte) (pieceCol + directions[i][0] * maxMoves);
                                        byte tmpY = (byte) (pieceRow + directions[i][1] * maxMoves);
                                        //超出边界或格子不空则换下一个方向
                                        if (tmpX >= boardSize || tmpY >= boardSize ||tmpX<0||tmpY<0
                                                        || cells[tmpX][tmpY] != 0)        
                                                break;
                                        routeCol[i][maxMoves-1] = tmpX;
                                        routeRow[i][maxMoves-1] = tmpY;
                                        if(i == 0 || i == 2){//纵向行走时，检查横向能否通到边缘
                                                for(byte j = 1; j<4 && !end; j +=2){
                                                        // tmpXX is computed inside the loop condition; the
                                                        // scan stops at the board bounds or the first
                                                        // non-empty cell.
                                                        for(byte k = 1, tmpXX; (tmpXX = (byte) (tmpX + directions[j][0] * k)) >= 0 && tmpXX < boardSize && cells[tmpXX][tmpY] == 0; ++k){
                                                                if(tmpXX == 0 || tmpXX == boardSize-1){
                                                                        blockCol = routeCol[i][0];
                                                                        blockRow = routeRow[i][0];
                                                                        end = true;
                                                                        break;
                                                                }
                                                        }
                                                }
                                        }
                                        else if(i == 1 || i == 3){//横向行走时，检查纵向能否通到边缘
                                                for(byte j = 0; j<4 && !end; j +=2){
                                                        // Same scan vertically: tmpYY stops at the board
                                                        // bounds or the first non-empty cell in that column.
                                                        for(byte k = 1, tmpYY; (tmpYY = (byte) (tmpY + directions[j][1] * k)) >= 0 && tmpYY < boardSize && cells[tmpX][tmpYY] == 0; ++k){
                                                                if(tmpYY == 0 || tmpYY == boardSize-1){
                                                                        blockCol = routeCol[i][0];
                                                                        blockRow = routeRow[i][0];
                                                                        end = true;
                                                                        break;
                                                                }
                                                        }
                                                }
                                        }
                                        maxMoves++;
                                }
                        }
                        if (end) {
                                nextCol = blockCol;
                                nextRow = blockRow;
                        }
                }
                if (end) {
                        // Moving clears the old cell, sets the pixel position from the new cell
                        // (e.g. col 2 gives x = 2*34 + 40 = 108) and marks the new cell -1.
                        if(cells[nextCol][nextRow]==0){//目标格为空时才能走
                                cells[ pieceCol][ pieceRow]=0;//老鼠原来的位置值为空
                                pieceX = (nextCol * cellSize) + offsetX;
                                pieceY = (nextRow * cellSize) + originY;
                                cells[nextCol][nextRow] = -1;    
                                // Landing on any border row or column means the piece has escaped.
                                if(nextCol==0||nextRow==0||nextCol == boardSize - 1|| nextRow == boardSize-1){//判定老鼠逃逸状况
                                        status=2;
                                }
                        }else
                                end = false;
                }                                
                // moveCount was zeroed in update before this call, so it stays 0 exactly when no
                // step was made, which ends the game with status 3.
                if (end)
                        moveCount+=1;
                if (moveCount == 0 )// 没有出口或阻止出口
                        status = 3;         //陷阱棋局结束
        }
}
