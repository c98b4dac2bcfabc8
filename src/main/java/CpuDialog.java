/*
 * Plays a scripted dialogue from a resource stream in which each record is a type byte followed by
 * a UTF string. `openFrame` or `openIndexedFrame` must run first to open the stream and skip its
 * leading byte. Each `nextFrame` call loads a record if none is showing and wraps its text by font
 * width. It then draws the background, a portrait or sheet icon, a bordered text box and the
 * visible page of lines. Key presses page through the text, and paging past the last page lets the
 * next call read the following record; a zero type byte returns true.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CpuDialog {

	private GameCanvas screen;

	private InputStream stream = null;
	private DataInputStream dataStream = null;
	/**
	 * Starts at 100, which no type below 14 equals, so the first portrait is always loaded.
	 */
	private byte lastImageId = 100;

	public Image image;

	private byte iconType;
	/**
	 * Rows that fit in the text area, each taking `fontHeight` plus one pixel of spacing.
	 */
	private int linesPerPage;
	private int lineCount;
	private byte lineIndex;
	/**
	 * Wrapped lines skipped before drawing; always a multiple of `linesPerPage`.
	 */
	private int scrollOffset;
	private String text;

	/**
	 * Set while a record is displayed; cleared when paging passes its end so the next call reads a
	 * new record.
	 */
	private boolean loaded;

	/**
	 * Only index 0 of these position tables is read.
	 */
	private final int[] imageX = { 199, 100, 0 };

	private final int[] imageY = { 36, 65, 0 };

	private final int[] iconX = { 80, 33, 0 };

	private final int[] iconY = { 92, 87, 0 };

	public CpuDialog(GameCanvas game) {
		this.screen = game;
		this.linesPerPage = this.screen.textHeight[0] / (GameCanvas.fontHeight + 1);
		this.loaded = false;
	}

	public final void openFrame(int frame) {
		if (this.stream != null) {
			try {
				this.stream.close();
			} catch (IOException e) {
			}

			this.stream = null;
		}

		if (this.dataStream != null) {
			try {
				this.dataStream.close();
			} catch (IOException e) {
			}

			this.dataStream = null;
		}

		// For example, frame 3 opens /d/d3.w.
		this.stream = this.getClass().getResourceAsStream(
				"/d/d" + frame + ".w");
		this.dataStream = new DataInputStream(this.stream);

		try {
			// The file's first byte is discarded before the records start.
			this.dataStream.readByte();
		} catch (IOException e) {
		}

	}

	public final void openIndexedFrame(int frame, int groupIndex, int subIndex) {
		if (this.stream != null) {
			try {
				this.stream.close();
			} catch (IOException e) {
			}

			this.stream = null;
		}

		if (this.dataStream != null) {
			try {
				this.dataStream.close();
			} catch (IOException e) {
			}

			this.dataStream = null;
		}

		this.stream = this.getClass().getResourceAsStream(
				"/d/d" + frame + "_" + groupIndex + "_" + subIndex + ".w");
		this.dataStream = new DataInputStream(this.stream);

		try {
			this.dataStream.readByte();
		} catch (IOException e) {
		}

	}

	/**
	 * Greedy wrap: grows a prefix one character at a time and cuts after the first prefix whose
	 * width reaches the limit, or after the whole string. "abc" that fits gives 1 line, and an
	 * empty string also counts as 1. It must wrap exactly as `drawFrame` does so that paging
	 * agrees with what is drawn.
	 */
	private final int countLines(String str) {
		int lineCount = 0;
		String partial;
		int breakPos;
		do {
			breakPos = 0;

			do {
				partial = str.substring(0, breakPos++);

			} while (breakPos <= str.length()
					&& GameCanvas.font.stringWidth(partial) < this.screen.textWidth[0] - GameCanvas.textMargin);

			lineCount++;

			str = str.substring(--breakPos);
		} while (!str.equalsIgnoreCase(""));
		return lineCount;
	}

	private boolean drawFrame(boolean fullRedraw) {
		if (fullRedraw) {
			GameCanvas.graphics.drawImage(GameCanvas.backgroundImage, 0, 0, 0);
		} else {
			// Turned a quarter, the 240x320 region lands as 320x240.
			GameCanvas.graphics.drawRegion(GameCanvas.backgroundImage, 0, 0, 240, 320, Sprite.TRANS_ROT270, 0, 0, 0);
		}

		if (GameCanvas.overlayImage != null) {
			GameCanvas.graphics.drawImage(GameCanvas.overlayImage, 0, 0, 0);
		}

		if (this.image != null) {
			// Type 13 places the portrait at x 3 instead of `imageX[0]`.
			if (this.iconType == 13) {
				GameCanvas.graphics.drawImage(this.image, 2 + 1, this.imageY[0], 0);
			} else {
				GameCanvas.graphics.drawImage(this.image, this.imageX[0], this.imageY[0], 0);
			}
		}

		if (this.iconType > 13) {
			switch (this.iconType) {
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
				// Clip to one cell, fill a white backing, then shift the sheet left so cell
				// type-14 falls in the clip; type 16 with a 20-pixel cell draws the sheet at
				// `iconX` minus 40.
				GameCanvas.graphics.setClip(this.iconX[0], this.iconY[0], GameCanvas.smallCell[0], GameCanvas.smallCell[0]);
				GameCanvas.graphics.setColor(16777215);
				GameCanvas.graphics.fillRoundRect(this.iconX[0], this.iconY[0], GameCanvas.smallCell[0], GameCanvas.smallCell[0], 10, 10);

				GameCanvas.graphics.drawImage(GameCanvas.sheetImage, (this.iconX[0] - (this.iconType - 14) * GameCanvas.smallCell[0]),
						this.iconY[0], 0);
				break;
			case 23:
			case 24:
				// Types 23 and 24 show a strip two cells wide.
				GameCanvas.graphics.setClip(this.iconX[0], this.iconY[0], GameCanvas.smallCell[0] << 1, GameCanvas.smallCell[0]);
				GameCanvas.graphics.setColor(16777215);
				GameCanvas.graphics.fillRoundRect(this.iconX[0], this.iconY[0], (GameCanvas.smallCell[0] << 1), GameCanvas.smallCell[0], 10,
						10);

				GameCanvas.graphics.drawImage(GameCanvas.sheetImage, (this.iconX[0] - (this.iconType - 14) * GameCanvas.smallCell[0]),
						this.iconY[0], 0);
				break;
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
				// Same scheme on the medium sheet, counting cells from type 27.
				GameCanvas.graphics.setClip(this.iconX[0], this.iconY[0], GameCanvas.mediumCell[0], GameCanvas.mediumCell[0]);
				GameCanvas.graphics.setColor(16777215);
				GameCanvas.graphics.fillRoundRect(this.iconX[0], this.iconY[0], GameCanvas.mediumCell[0], GameCanvas.mediumCell[0], 10, 10);
				GameCanvas.graphics.drawImage(GameCanvas.largeCell, (this.iconX[0] - (this.iconType - 27) * GameCanvas.mediumCell[0]),
						this.iconY[0], 0);
			}

			GameCanvas.graphics.setClip(0, 0, 320, 240);
		}

		// text box shrunk by 8 and moved in by 4, with a layered border
		int boxWidth = this.screen.boxWidth[0] - 8;
		int boxHeight = this.screen.boxHeight[0] - 8;
		int boxX = this.screen.boxX[0] + 4;
		int boxY = this.screen.boxY[0] + 4;

		GameCanvas.graphics.setColor(206, 172, 135);
		GameCanvas.graphics.fillRoundRect(boxX, boxY, boxWidth + 1, boxHeight + 1, 0, 0);
		GameCanvas.graphics.setColor(246, 221, 193);
		GameCanvas.graphics.drawRoundRect(boxX - 1, boxY - 1, boxWidth + 2, boxHeight + 2, 10, 10);

		GameCanvas.graphics.setColor(100, 66, 35);
		GameCanvas.graphics.drawRoundRect(boxX - 2, boxY - 2, boxWidth + 4, boxHeight + 4, 12, 12);
		GameCanvas.graphics.drawRoundRect(boxX - 3, boxY - 3, boxWidth + 6, boxHeight + 6, 15, 15);
		GameCanvas.graphics.drawRoundRect(boxX - 4, boxY - 4, boxWidth + 8, boxHeight + 8, 18, 18);

		GameCanvas.graphics.setColor(0);
		this.lineIndex = 0;

		boolean finished = false;
		// Key bits 4 or 1024 page back, and a page back at offset 0 stays at 0; the four bits
		// below page forward.
		if (((GameCanvas.keyState & 4) == 4) || ((GameCanvas.keyState & 1024) == 1024)) {
			if (this.scrollOffset == 0) {
				this.scrollOffset = 0;
			} else {
				this.scrollOffset -= this.linesPerPage;
			}
		} else if (((GameCanvas.keyState & 256) == 256) || ((GameCanvas.keyState & 2048) == 2048)
				|| ((GameCanvas.keyState & 16384) == 16384) || ((GameCanvas.keyState & 32) == 32)) {
			// Ends the record when no line remains past this page: with 7 lines, 3 per page and
			// offset 3, 3+3+1=7 moves on to offset 6, and from there 6+3+1=10 finishes.
			if ((this.scrollOffset + this.linesPerPage + 1) > this.lineCount) {
				this.scrollOffset = 0;
				finished = true;
			} else {
				this.scrollOffset += this.linesPerPage;
			}
		}

		if (finished) {
			return true;
		}

		// The arrow image bobs 3 pixels on alternate frames, following the parity of `frameCount`.
		GameCanvas.graphics.setClip(308, 229 - (GameCanvas.frameCount % 2) * 3, 8, 7);
		GameCanvas.graphics.drawImage(GameCanvas.arrowImage, 243, 229 - (GameCanvas.frameCount % 2) * 3, 0);
		GameCanvas.graphics.setClip(0, 0, 320, 240);

		String remaining = this.text;
		int lineNumber = 0;
		// `lineNumber` counts from 1, so `firstLine` is `scrollOffset` plus 1.
		int firstLine = this.scrollOffset + 1;

		do {
			int breakPos = 0;
			String line;
			// longest prefix that fits into the text width
			do {
				line = remaining.substring(0, breakPos++);
			} while (breakPos <= remaining.length()
					&& GameCanvas.font.stringWidth(line) < this.screen.textWidth[0] - GameCanvas.textMargin);

			++lineNumber;
			remaining = remaining.substring(--breakPos);
			// Lines before the page are wrapped but not drawn, and drawing stops once the next row
			// would not fit the text height.
			if (lineNumber >= firstLine
					&& (GameCanvas.fontHeight * (this.lineIndex + 1)) < this.screen.textHeight[0]) {
				GameCanvas.graphics.drawString(line, (320 - this.screen.textWidth[0]) / 2,
						(1 + GameCanvas.fontHeight) * this.lineIndex++ + this.screen.textTop[0], 0);
			}
		} while (!remaining.equalsIgnoreCase(""));
		// False keeps the current record on screen.
		return false;
	}

	public final boolean nextFrame(boolean fullRedraw) {
		if (!this.loaded) {
			try {
				this.iconType = this.dataStream.readByte();
				if (this.iconType == 0) {
					// A zero type byte marks the end of the script and nothing is drawn.
					return true;
				}

				this.text = this.dataStream.readUTF();

				// A portrait is only reloaded when the type differs from the last one loaded.
				if (this.iconType < 14) {
					if (this.lastImageId != this.iconType) {
						this.image = Image.createImage("/CPU_image/0/CPU_IMAGE"
								+ this.iconType + ".png");
					}

					this.lastImageId = this.iconType;
				}
			} catch (IOException e) {
			}

			this.lineCount = this.countLines(this.text);
			this.loaded = true;
		}

		if (this.drawFrame(fullRedraw)) {
			this.loaded = false;
		}

		// Returns false even when a record finishes; only a zero type byte yields true.
		return false;
	}
}
