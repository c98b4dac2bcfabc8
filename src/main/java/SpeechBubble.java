/*
 * Plays dialogue scripts stored as resource files. openFrame or openIndexedFrame opens a script
 * and skips its first byte, and then update is called repeatedly. Each record is a type byte
 * followed by a UTF string. update reads one record and redraws it in a bordered box, with a
 * portrait or icon, while the player pages through the text. Paging past the last line makes the
 * next call read the next record, and a type byte of 0 makes update return true.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

//消息对话框
public final class SpeechBubble
{
	private GameCanvas game;
	private boolean textLoaded;
	/**
	 * Wrapped line count of the current text, from countLines.
	 */
	private int maxLines;
	private byte lineIndex; // 行数*
	/**
	 * Type byte of the current record: 0 ends the script, values below 14 choose a portrait, and
	 * 14 to 34 choose an icon cell.
	 */
	private byte frameType;
	public Image image;
	private byte currentType;
	private int linesPerPage;
	private InputStream resourceStream= null;
	private DataInputStream dataStream=null;
	private String text;
	private final int imageX[] =
	{ 119, 100, 0 };
	private final int imageY[] =
	{ 97, 65, 0 };
	private final int clipX[] =
	{ 27, 33, 0 };
	private final int clipY[] =
	{ 136, 87, 0 }; // 小窗
	/**
	 * First visible line, counted from 0. It only moves in steps of linesPerPage, so it stays a
	 * multiple of that and never drops below 0.
	 */
	private int scrollOffset; // 滚动

	//初始化
	public SpeechBubble(GameCanvas parent)
	{
		text = null;
		// 100 lies outside the portrait types below 14, so the first portrait record always loads
		// its image.
		currentType = 100;
		
		game = parent;

		// Scroll step in lines, e.g. text height 200 with fontHeight 19 gives 10.
		this.linesPerPage = game.textHeight[0] / (GameCanvas.fontHeight + 1);
		textLoaded = false;

	}
//打开文件
	public final void openFrame(int theme)
	{
				
		// Streams from the previous script are closed first; close errors are ignored.
		if (resourceStream != null)
		{
			try
			{
				resourceStream.close();
			} catch (IOException e)
			{
			}
			resourceStream = null;
		}
		
		if (dataStream != null)
		{
			try
			{
				dataStream.close();
			} catch (IOException e)
			{
			}
			dataStream = null;
		}
		resourceStream = getClass().getResourceAsStream(
				"/d/d" + theme + ".w");
		dataStream = new DataInputStream(resourceStream);
		try
		{
			// Skips the script's first byte, which nothing else reads.
			dataStream.readByte();
		} catch (IOException ex)
		{
		}		
	}
	
	/**
	 * Same as openFrame, but the name also carries scriptId and stage: theme 2, script 5, stage 1
	 * opens /d/d2_5_1.w.
	 */
	public final void openIndexedFrame(int theme, int scriptId, int stage)
	{
				
		if (resourceStream != null)
		{
			try
			{
				resourceStream.close();
			} catch (IOException e)
			{
			}
			resourceStream = null;
		}
		
		if (dataStream != null)
		{
			try
			{
				dataStream.close();
			} catch (IOException e)
			{
			}
			dataStream = null;
		}
		resourceStream = getClass().getResourceAsStream(
				"/d/d" + theme + "_" + scriptId + "_" + stage + ".w");
		dataStream = new DataInputStream(resourceStream);
		try
		{
			dataStream.readByte();
		} catch (IOException ex)
		{
		}		
	}

	// 计算行数
	private final int countLines(String value)
	{
		int index = 0; // 字符索引
		int lineCount = 0; // 行数
		String textBuffer = value;
		String line;

		while (true)
		{
			index = 0;
			int viewWidth = game.textWidth[0] - GameCanvas.textMargin;
			do
			{
				line = textBuffer.substring(0, index);
				index++;
			} while (index <= textBuffer.length()
					&& GameCanvas.font.stringWidth(line) < viewWidth);
			// The loop ends one past the last prefix length taken, so stepping back makes the cut
			// fall right after that prefix.
			index--;
			textBuffer = textBuffer.substring(index);
			lineCount += 1;

			if (textBuffer.equalsIgnoreCase(""))
			{
				break;
			}
		}
		return lineCount;
	}

	// 绘制对话框
	private boolean drawFrame(boolean transition)
	{
		// 绘制背景
		if (transition)
		{
			GameCanvas.graphics.drawImage(GameCanvas.backgroundImage,0,0,0);
		} else
		{
				game.clearScreen();
		}
		if (GameCanvas.overlayImage != null)
		{
			GameCanvas.graphics.drawImage(GameCanvas.overlayImage, 0, 0, 0);
		}
		// 绘制图像
		if (image != null)
		{
			if (frameType == 13)
			{
				GameCanvas.graphics.drawImage(image, 3, imageY[0],0);
			} else
			{
				GameCanvas.graphics.drawImage(image, imageX[0], imageY[0],0);
			}
		}

				if (frameType > 13)
				{
					switch (frameType)
					{
					case 14:
					case 15:
					case 16:
		    		case 17:
		    		case 18:
		    		case 19:
		    		case 20:
		    		case 21:
		    		case 22:
		    		case 25:
		    		case 26:
					
		    	    // sheetImage is a strip of square cells, and shifting it left by type minus 14
		    	    // cells under the clip shows one of them. For example, type 16 with smallCell
		    	    // 30 draws the strip at x -33, which shows the third cell.
		    	    GameCanvas.graphics.setClip(clipX[0], clipY[0],GameCanvas.smallCell[0],
		    	      		GameCanvas.smallCell[0]);	
					GameCanvas.graphics.setColor(0xffffff);
		    	    GameCanvas.graphics.fillRoundRect(clipX[0], clipY[0],
		    	       		GameCanvas.smallCell[0],GameCanvas.smallCell[0],10,10);
		    	    GameCanvas.graphics.drawImage(GameCanvas.sheetImage,clipX[0] - ((frameType - 14) 
		    	    * (GameCanvas.smallCell[0]))
							, clipY[0],0);
						break;
						
		    		case 23:
		    		case 24:
		                // Shows a two-cell-wide window, starting at cell 9 or 10 of the same
		                // strip.
		                GameCanvas.graphics.setClip(clipX[0], clipY[0],
		                		GameCanvas.smallCell[0] << 1,
		                		GameCanvas.smallCell[0]);
		                GameCanvas.graphics.setColor(0xffffff);
		                GameCanvas.graphics.fillRoundRect(clipX[0], clipY[0],
		                		GameCanvas.smallCell[0] << 1,GameCanvas.smallCell[0],10,10);
		                GameCanvas.graphics.drawImage(GameCanvas.sheetImage,clipX[0] 
		                      - ((frameType - 14) * (GameCanvas.smallCell[0])) , clipY[0],0);
		                	break;
		                
		    		case 27:
		    		case 28:
		    		case 29:
		    		case 30:
		    		case 31:
		    		case 32:
		    		case 33:
		    		case 34:
		    				
		    				
	                            GameCanvas.graphics.setClip(clipX[0], clipY[0],GameCanvas.mediumCell[0],
				                          GameCanvas.mediumCell[0]);
				                GameCanvas.graphics.setColor(0xffffff);
				                GameCanvas.graphics.fillRoundRect(clipX[0], clipY[0],
				                		GameCanvas.mediumCell[0],GameCanvas.mediumCell[0],10,10);
	                                 // Types 27 to 34 take medium cells from largeCell, with type
	                                 // 27 as cell 0.
	                                 GameCanvas.graphics.drawImage(GameCanvas.largeCell, 
	                                		 clipX[0] - ((frameType - 27) * (GameCanvas.mediumCell[0])), 
	                                    clipY[0],0);
							break;
					}
					// Restored so that the box and text are not cut to the icon window.
					GameCanvas.graphics.setClip(0, 0, 240, 320);
				}
				
                // The box is shrunk by 8 and moved in by 4.
                final int baseX = game.boxX[0] + 4;
                final int baseY = game.boxY[0] + 4;
                final int w = game.boxWidth[0] - 8;
                final int h = game.boxHeight[0] - 8;
                GameCanvas.graphics.setColor(0xCEAC87);
                GameCanvas.graphics.fillRoundRect(baseX, baseY, w + 1, h + 1, 0, 0);
          
                // 绘制外层轮廓
                GameCanvas.graphics.setColor(0xF6DDC1);
                GameCanvas.graphics.drawRoundRect(baseX - 1, baseY - 1, w + 2, h + 2, 10, 10);
                GameCanvas.graphics.setColor(0x644223);
                GameCanvas.graphics.drawRoundRect(baseX - 2, baseY - 2, w + 4, h + 4, 12, 12);
                GameCanvas.graphics.drawRoundRect(baseX - 3, baseY - 3, w + 6, h + 6, 15, 15);
                GameCanvas.graphics.drawRoundRect(baseX - 4, baseY - 4, w + 8, h + 8, 18, 18);
                GameCanvas.graphics.setColor(0x000000);
				// Counts the lines drawn in this call and sets each one's y position.
				lineIndex = 0;
				// Back keys move up a page unless already at the top.
				if ((GameCanvas.keyState & 0x4) == 0x4 || (GameCanvas.keyState & 0x400) == 0x400) {
	                if (scrollOffset == 0) {
	                    scrollOffset = 0;
	                }
	                else {
	                	scrollOffset -= linesPerPage;
	                }
	            }
				else {
	                boolean pageDone = false;
	                if ((GameCanvas.keyState & 0x100) == 0x100 || (GameCanvas.keyState & 0x800) == 0x800 || (GameCanvas.keyState & 0x4000) == 0x4000 || (GameCanvas.keyState & 0x20) == 0x20) {
	                    // Once the next page would start past maxLines, the record ends instead.
	                    // With 12 lines and 10 per page, offset 0 moves to 10; the next press
	                    // gives 10+10+1 > 12 and returns true.
	                    if (scrollOffset + linesPerPage + 1 > maxLines) {
	                        pageDone = true;
	                        scrollOffset = 0;
	                    }
	                    else {
	                    	scrollOffset += linesPerPage;
	                    }
	                }
	                if (pageDone) {
	                    return true;
	                }
				}
                // The arrow's y alternates between 309 and 306 on even and odd frameCount, so it
                // bobs.
                GameCanvas.graphics.setClip(228, 309 - GameCanvas.frameCount % 2 * 3, 8, 7);
                GameCanvas.graphics.drawImage(GameCanvas.arrowImage, 163, 309 - GameCanvas.frameCount % 2 * 3, 0);
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                
                // 绘制文字
                final int startLine = scrollOffset + 1;
                int lineCount = 0;
                String textBuffer = text;
				do {
                    int charCount = 0;
                    String line;
					do {
                        line = textBuffer.substring(0, charCount);
                        charCount++;
                    } while (charCount <= textBuffer.length() && GameCanvas.font.stringWidth(line) < game.textWidth[0] - GameCanvas.textMargin);
                    lineCount++;
                    // Lines before startLine are still wrapped to keep the count aligned, but only
                    // lines that fit are drawn. With textHeight 200 and fontHeight 19, 19*(n+1) <
                    // 200 allows 10 lines, matching linesPerPage.
                    if (lineCount >= startLine && GameCanvas.fontHeight * (lineIndex + 1) < game.textHeight[0]) {
                    	// (240 - textWidth)/2 centres the text column, e.g. width 200 gives x
                    	// 20.
                    	GameCanvas.graphics.drawString(line, (240 - game.textWidth[0]) / 2, game.textTop[0] + lineIndex++ * (1 + GameCanvas.fontHeight), 0);
                    }
                    // --charCount undoes the loop's extra step, so the cut falls right after the
                    // drawn line.
                    textBuffer = textBuffer.substring(--charCount);
                } while (!textBuffer.equalsIgnoreCase(""));

				return false;
	}

//读取文件
	public final boolean update(boolean transition)
	{
		if (!textLoaded)
		{
			
			try
			{
				frameType = dataStream.readByte();

				if (frameType == 0)
				{
					return true;
				}

				text = dataStream.readUTF();

				if (frameType < 14)
				{
					if (currentType != frameType)
					{
						// Loads only when the type differs from the loaded one, so consecutive
						// records with one speaker reuse the image.
						image = Image.createImage("/CPU_image/0/CPU_IMAGE"+ frameType + ".png");
					}
					currentType = frameType;
				}
			} catch (IOException ex)
			{				
			}
			maxLines = countLines(text); 
			textLoaded = true;
		}

		if (drawFrame(transition))
		{

			textLoaded = false;
		}
		return false;
	}
}
