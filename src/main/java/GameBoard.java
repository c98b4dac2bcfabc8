/*
 * Runs a 7x7 board on which the player blocks cells and a fleeing piece tries to reach the edge.
 * Each call to update reads GameCanvas.keyState, moves a cursor, and runs at most one turn: a fire
 * press on an empty cell blocks it, then the piece moves one cell. It then repaints the whole
 * board through GameCanvas.graphics. The board array is indexed [col][row], and each turn the
 * piece's cell is worked out again from its pixel position in targetX/targetY. state is 1 while
 * playing, 2 once the piece lands on an edge cell and 3 once it cannot move.
 */
import javax.microedition.lcdui.Image;

public final class GameBoard {
   /**
    * 1 while playing, 2 after the piece lands on an edge cell, 3 after a fire turn in which it
    * could not move.
    */
   public int state = 1;
   private GameCanvas screen;
   /**
    * Pixel size of a cell: cell (c, r) has its top-left at x = c*34, y = r*34 + offsetY, and the
    * seven cells span 238 pixels.
    */
   private byte cellSize = 34;
   private byte offsetY = 40;
   private byte boardSize = 7;
   // Cell values: 0 empty, 1 blocked by the player, -1 the fleeing piece
   private byte[][] board;
   /**
    * Cursor cell, kept within 0..6 and moved together with playerX/playerY, its top-left pixel.
    */
   private byte col;
   private byte row;
   private int playerX;
   private int playerY;
   /**
    * Top-left pixel of the fleeing piece; the constructor puts it at (102, 142), the centre cell
    * (3, 3).
    */
   private int targetX;
   private int targetY;
   /**
    * Reset to 0 on every fire press and raised only when the piece moves, so 0 after a turn means
    * it was trapped.
    */
   private byte stepCount;
   /**
    * Unit steps {dCol, dRow} by direction: 0 row-1, 1 col+1, 2 row+1, 3 col-1; both searches try
    * them in this order, which decides ties.
    */
   private byte[][] directions = new byte[][]{{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
   /**
    * First cell of the shortest straight free run to the edge.
    */
   private byte nextCol;
   private byte nextRow;
   /**
    * First cell of the turn-once escape route, used only when no straight run exists.
    */
   private byte exitCol;
   private byte exitRow;
   /**
    * The piece's cell at the start of the current turn.
    */
   private byte prevCol;
   private byte prevRow;
   private byte moveCol;
   private byte moveRow;
   /**
    * Sprite sheet; drawing it offset inside a one-cell clip chooses which cellSize square shows.
    */
   private Image tileImage;
   /**
    * Set by a fire press made after state has left 1; update returns it.
    */
   private boolean finished = false;

   public GameBoard(GameCanvas screen) {
      this.screen = screen;
      this.board = new byte[this.boardSize][this.boardSize];
      this.col = 3;
      this.row = 3;
      this.playerX = 3 * this.cellSize;
      this.playerY = this.offsetY + 3 * this.cellSize;
      this.targetX = this.col * this.cellSize;
      this.targetY = this.row * this.cellSize + this.offsetY;
      // These must name the -1 cell from the start, because the first move clears the cell they
      // name: 102/34 = 3 and (142-40)/34 = 3.
      this.prevCol = (byte)(this.targetX / this.cellSize);
      this.prevRow = (byte)((this.targetY - this.offsetY) / this.cellSize);
      this.board[this.prevCol][this.prevRow] = -1;

      // A failed load is swallowed and leaves tileImage null.
      try {
         this.tileImage = Image.createImage("/m_game/players0.png");
      } catch (Exception e) {
      }
   }

   /**
    * update indexes board and directions, so it must not run after this.
    */
   public final void release() {
      this.board = null;
      this.directions = null;
      this.tileImage = null;
   }

   public final boolean update() {
      // Each direction accepts either of two key bits; col is clamped to 0..6 and playerX to
      // 0..204 separately.
      if ((GameCanvas.keyState & 16) == 16 || (GameCanvas.keyState & 4096) == 4096) {
         // Each key pair is tested on its own, so two keys held in one call move the cursor
         // diagonally, and opposite keys cancel out.
         this.playerX -= this.cellSize;
         --this.col;
         if (this.col < 0) {
            this.col = 0;
         }

         if (this.playerX <= 0) {
            this.playerX = 0;
         }
      }

      if ((GameCanvas.keyState & 64) == 64 || (GameCanvas.keyState & 8192) == 8192) {
         this.playerX += this.cellSize;
         ++this.col;
         if (this.col > 6) {
            this.col = 6;
         }

         // 34 * 6 = 204.
         if (this.playerX >= this.cellSize * (this.boardSize - 1)) {
            this.playerX = this.cellSize * (this.boardSize - 1);
         }
      }

      if ((GameCanvas.keyState & 4) == 4 || (GameCanvas.keyState & 1024) == 1024) {
         this.playerY -= this.cellSize;
         --this.row;
         if (this.row < 0) {
            this.row = 0;
         }

         // playerY stays between offsetY (40) and 6*34 + 40 = 244.
         if (this.playerY <= this.offsetY) {
            this.playerY = this.offsetY;
         }
      }

      if ((GameCanvas.keyState & 256) == 256 || (GameCanvas.keyState & 2048) == 2048) {
         this.playerY += this.cellSize;
         ++this.row;
         if (this.row > 6) {
            this.row = 6;
         }

         if (this.playerY >= this.cellSize * (this.boardSize - 1) + this.offsetY) {
            this.playerY = this.cellSize * (this.boardSize - 1) + this.offsetY;
         }
      }

      // Fire only acts on an empty cell; on a blocked cell or the fleeing piece it changes nothing
      // but stepCount and finished.
      if ((GameCanvas.keyState & 32) == 32 || (GameCanvas.keyState & 16384) == 16384) {
         // Cleared before the turn so that the trapped test below sees only this turn's move.
         this.stepCount = 0;
         // Tested before the turn runs, so the press that ends the game leaves finished false and
         // only a later press sets it.
         if (this.state != 1) {
            this.finished = true;
         }

         if (this.board[this.col][this.row] == 0) {
            this.board[this.col][this.row] = 1;
            this.moveCol = this.prevCol;
            this.moveRow = this.prevRow;
            // The piece's current cell is worked out from its pixels, after the cursor cell has
            // been blocked.
            this.prevCol = (byte)(this.targetX / this.cellSize);
            this.prevRow = (byte)((this.targetY - this.offsetY) / this.cellSize);

            // Find the shortest free straight path to the board edge
            byte startCol = this.prevCol;
            byte startRow = this.prevRow;
            // Cells visited along each direction's run, at index steps-1; a run takes at most 6
            // steps.
            byte[][] checkCols = new byte[4][7];
            byte[][] checkRows = new byte[4][7];
            // Stays -1 when no direction reaches the edge over free cells.
            byte bestDirection = -1;
            byte[] pathLengths = new byte[4];

            // Check each direction
            for(byte dir = 0; dir < 4; ++dir) {
               // Walks outward until it leaves the board, meets a non-empty cell or lands on an
               // edge cell; pathLengths[dir] keeps the last free step.
               for(byte steps = 1; steps < this.boardSize; ++steps) {
                  // Calculate next position
                  byte checkCol = (byte)(startCol + steps * this.directions[dir][0]);
                  byte checkRow = (byte)(startRow + steps * this.directions[dir][1]);
                  
                  // Check if position is valid
                  if (checkCol < 0 || checkRow < 0 || checkCol >= this.boardSize || 
                      checkRow >= this.boardSize || this.board[checkCol][checkRow] != 0) {
                     break;
                  }
                  
                  checkCols[dir][steps - 1] = checkCol;
                  checkRows[dir][steps - 1] = checkRow;
                  pathLengths[dir] = steps;
                  
                  // If we reach the board edge, this is a valid direction
                  if (checkCol == 0 || checkRow == 0 || checkCol == this.boardSize - 1 || 
                      checkRow == this.boardSize - 1) {
                     // Strict > keeps the earlier direction on a tie: from (3,3) on an empty board
                     // every direction takes 3 steps, so direction 0 wins and the piece moves to
                     // (3,2).
                     if (bestDirection < 0 || pathLengths[bestDirection] > pathLengths[dir]) {
                        bestDirection = dir;
                     }
                     break;
                  }
               }
            }
            
            // Set next position based on found direction
            boolean foundDirection = false;
            if (bestDirection >= 0) {
               foundDirection = true;
               // Only the first step is taken, so the piece moves one cell per turn.
               this.nextCol = checkCols[bestDirection][0];
               this.nextRow = checkRows[bestDirection][0];
            }

            boolean movePossible = false;
            // No straight run: look for a route that walks straight and then turns once to run to
            // the edge.
            if (!foundDirection) {
               // Find escape route
               byte startColEscape = this.prevCol;
               byte startRowEscape = this.prevRow;
               byte[][] escapeCols = new byte[5][8];
               byte[][] escapeRows = new byte[5][8];
               boolean validPath = false;
               
               for(byte escapeDir = 0; escapeDir < 4; ++escapeDir) {
                  // escapeSteps has no upper bound; the loop ends at the bounds or occupancy
                  // break, or once a route is found.
                  for(byte escapeSteps = 1; !validPath; ++escapeSteps) {
                     byte escapeCol = (byte)(startColEscape + escapeSteps * this.directions[escapeDir][0]);
                     byte escapeRow = (byte)(startRowEscape + escapeSteps * this.directions[escapeDir][1]);
                     
                     if (escapeCol < 0 || escapeRow < 0 || escapeCol >= this.boardSize || 
                         escapeRow >= this.boardSize || this.board[escapeCol][escapeRow] != 0) {
                        break;
                     }
                     
                     escapeCols[escapeDir][escapeSteps - 1] = escapeCol;
                     escapeRows[escapeDir][escapeSteps - 1] = escapeRow;
                     
                     // Check horizontal directions
                     if (escapeDir == 0 || escapeDir == 2) {
                        for(byte horizontalDir = 1; horizontalDir < 4; horizontalDir += 2) {
                           byte horizontalSteps = 1;
                           
                           while(true) {
                              byte horizontalCol = (byte)(escapeCol + horizontalSteps * this.directions[horizontalDir][0]);
                              if (horizontalCol < 0 || horizontalCol >= this.boardSize || 
                                  this.board[horizontalCol][escapeRow] != 0) {
                                 break;
                              }
                              
                              // The first edge reached wins, and the piece heads for the first
                              // step of the walk, not for the turning cell.
                              if (horizontalCol == 0 || horizontalCol == this.boardSize - 1) {
                                 validPath = true;
                                 this.exitCol = escapeCols[escapeDir][0];
                                 this.exitRow = escapeRows[escapeDir][0];
                                 break;
                              }
                              
                              ++horizontalSteps;
                           }
                        }
                     } 
                     // Check vertical directions
                     else if (escapeDir == 1 || escapeDir == 3) {
                        // verticalDir takes 0 then 2, testing the column of the reached cell for a
                        // free run to row 0 or 6.
                        for(byte verticalDir = 0; verticalDir < 4; verticalDir += 2) {
                           byte verticalSteps = 1;
                           
                           while(true) {
                              byte verticalRow = (byte)(escapeRow + verticalSteps * this.directions[verticalDir][1]);
                              if (verticalRow < 0 || verticalRow >= this.boardSize || 
                                  this.board[escapeCol][verticalRow] != 0) {
                                 break;
                              }
                              
                              if (verticalRow == 0 || verticalRow == this.boardSize - 1) {
                                 validPath = true;
                                 this.exitCol = escapeCols[escapeDir][0];
                                 this.exitRow = escapeRows[escapeDir][0];
                                 break;
                              }
                              
                              ++verticalSteps;
                           }
                        }
                     }
                  }
                  
                  // Directions are tried in order 0..3, and the first one that yields a route is
                  // used even if a later one would be shorter.
                  if (validPath) {
                     break;
                  }
               }
               
               // If valid path found, move to exit position
               if (validPath) {
                  this.moveCol = this.exitCol;
                  this.moveRow = this.exitRow;
                  if (this.board[this.moveCol][this.moveRow] == 0) {
                     movePossible = true;
                     // Clear the old cell, mark the new one -1 and update targetX/targetY, so the
                     // next turn works out prevCol/prevRow from them.
                     this.board[this.prevCol][this.prevRow] = 0;
                     this.targetX = this.moveCol * this.cellSize;
                     this.targetY = this.moveRow * this.cellSize + this.offsetY;
                     this.board[this.moveCol][this.moveRow] = -1;
                     // Landing on any edge cell counts as an escape.
                     if (this.moveCol == 0 || this.moveRow == 0 || this.moveCol == this.boardSize - 1 || this.moveRow == this.boardSize - 1) {
                        this.state = 2;
                     }
                  }
               }
            } else {
               // Jump to the next position
               this.moveCol = this.nextCol;
               this.moveRow = this.nextRow;
               if (this.board[this.moveCol][this.moveRow] == 0) {
                  movePossible = true;
                  this.board[this.prevCol][this.prevRow] = 0;
                  this.targetX = this.moveCol * this.cellSize;
                  this.targetY = this.moveRow * this.cellSize + this.offsetY;
                  this.board[this.moveCol][this.moveRow] = -1;
                  if (this.moveCol == 0 || this.moveRow == 0 || this.moveCol == this.boardSize - 1 || this.moveRow == this.boardSize - 1) {
                     this.state = 2;
                  }
               }
            }

            // If a move was made, increment step count
            if (movePossible) {
               ++this.stepCount;
            }

            // The fleeing piece could not move: it is trapped
            if (this.stepCount == 0) {
               this.state = 3;
            }
         }
      }

      // The board is repainted on every call, with or without a turn, starting with a green fill
      // of the 240x320 screen.
      GameCanvas.graphics.setColor(102, 153, 0);
      GameCanvas.graphics.fillRect(0, 0, 240, 320);

      for(int tileRow = 0; tileRow < this.boardSize; ++tileRow) {
         for(int tileCol = 0; tileCol < this.boardSize; ++tileCol) {
            // Edge cells draw the sheet at the cell's own position; interior cells draw it one
            // cellSize further left, so the next square across shows.
            if (tileRow == 0) {
               GameCanvas.graphics.setClip(this.cellSize * tileCol, this.offsetY, this.cellSize, this.cellSize);
               GameCanvas.graphics.drawImage(this.tileImage, tileCol * this.cellSize, this.offsetY, 0);
            } else if (tileCol == 0 && tileRow != 0 && tileRow != this.boardSize - 1) {
               GameCanvas.graphics.setClip(0, this.cellSize * tileRow + this.offsetY, this.cellSize, this.cellSize);
               GameCanvas.graphics.drawImage(this.tileImage, 0, tileRow * this.cellSize + this.offsetY, 0);
            } else if (tileRow == this.boardSize - 1) {
               GameCanvas.graphics.setClip(tileCol * this.cellSize, this.cellSize * (this.boardSize - 1) + this.offsetY, this.cellSize, this.cellSize);
               GameCanvas.graphics.drawImage(this.tileImage, tileCol * this.cellSize, this.cellSize * (this.boardSize - 1) + this.offsetY, 0);
            } else if (tileCol == this.boardSize - 1 && tileRow != 0 && tileRow != this.boardSize - 1) {
               GameCanvas.graphics.setClip(this.cellSize * (this.boardSize - 1), tileRow * this.cellSize + this.offsetY, this.cellSize, this.cellSize);
               GameCanvas.graphics.drawImage(this.tileImage, this.cellSize * (this.boardSize - 1), tileRow * this.cellSize + this.offsetY, 0);
            } else {
               GameCanvas.graphics.setClip(tileCol * this.cellSize, tileRow * this.cellSize + this.offsetY, this.cellSize, this.cellSize);
               GameCanvas.graphics.drawImage(this.tileImage, tileCol * this.cellSize - this.cellSize, tileRow * this.cellSize + this.offsetY, 0);
            }
         }
      }

      GameCanvas.graphics.setClip(0, 0, 240, 320);
      GameCanvas.graphics.setColor(0, 0, 0);

      // Lines run from 34 to 240 - 34 - 2 = 204 (plus offsetY for y), so only the boundaries
      // between interior cells are drawn.
      for(int line = 1; line < this.boardSize; ++line) {
         GameCanvas.graphics.drawLine(this.cellSize, this.offsetY + line * this.cellSize, 240 - this.cellSize - 2, this.offsetY + line * this.cellSize);
         GameCanvas.graphics.drawLine(line * this.cellSize, this.offsetY + this.cellSize, line * this.cellSize, this.offsetY + 240 - this.cellSize - 2);
      }

      GameCanvas.graphics.setColor(255, 105, 13);
      // Three nested rectangles give the cursor a 3-pixel orange border.
      GameCanvas.graphics.drawRect(this.playerX, this.playerY, this.cellSize, this.cellSize);
      GameCanvas.graphics.drawRect(this.playerX + 1, this.playerY + 1, this.cellSize - 2, this.cellSize - 2);
      GameCanvas.graphics.drawRect(this.playerX + 2, this.playerY + 2, this.cellSize - 4, this.cellSize - 4);

      for(int cellCol = 0; cellCol < this.boardSize; ++cellCol) {
         for(int cellRow = 0; cellRow < this.boardSize; ++cellRow) {
            // Blocked cells show the sheet shifted one cell left and one cell up.
            if (this.board[cellCol][cellRow] == 1) {
               GameCanvas.graphics.setClip(cellCol * this.cellSize, cellRow * this.cellSize + this.offsetY, this.cellSize, this.cellSize);
               GameCanvas.graphics.drawImage(this.tileImage, cellCol * this.cellSize - this.cellSize, cellRow * this.cellSize + this.offsetY - this.cellSize, 0);
            }

            if (this.board[cellCol][cellRow] == -1) {
               // The piece is drawn at targetX/targetY with the sheet shifted one cell up.
               GameCanvas.graphics.setClip(this.targetX, this.targetY, this.cellSize, this.cellSize);
               GameCanvas.graphics.drawImage(this.tileImage, this.targetX, this.targetY - this.cellSize, 0);
            }
         }
      }

      // A full-screen clip is restored before the end message is shown.
      GameCanvas.graphics.setClip(0, 0, 240, 320);
      // Both end messages also tell the player to press 5 to exit.
      if (this.state == 2) {
         this.screen.showMessage("嘿嘿！谢谢你的菜了！ （按5键退出）");
      } else if (this.state == 3) {
         this.screen.showMessage("我投降了,把菜还你吧！ （按5键退出）");
      }

      System.out.println(finished);
      System.out.println(state);
      // True only for a fire press made after the game is over.
      if (finished) {
         return true;
      } else return false;
   }

}
