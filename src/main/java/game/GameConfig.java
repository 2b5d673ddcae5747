/*
 * Holds the game's sizes and per-level tuning as static fields shared by all code. The static
 * block sets fixed values and derives a few from ScreenCanvas's screen size, which it reads once
 * when the class is initialised, so that size must already be set. computeLayout fits a grid
 * between the header and HUD bands and places panels around it, once only. The level lookups map
 * each run of five levels to one table entry, clamped past the last.
 */
package game;

import app.ui.ScreenCanvas;

public final class GameConfig {

	public static int rowHeight;

	public static int colWidth;

	public static int panelWidth;

	public static int cellSize;

	public static int scaleDivisor;

	public static int barLength;

	public static int centerY;

	public static int gaugeWidth;

	/**
	 * Read by timeLimitOf. It has five entries, so its index clamps at 4 while the other tables
	 * clamp at 5.
	 */
	public static final int timeLimits[] = {
		2000, 1500, 1000, 1000, 500
	};

	public static final int levelTimes[] = {
		100, 80, 60, 40, 30, 20
	};

	public static final int speedValues[] = {
		16, 16, 16, 16, 16, 10
	};

	public static final int rangeFactors[] = {
		5, 3, 2, 2, 7, 8
	};

	public static int levelCount;

	public static int pauseOffset;

	public static boolean layoutReady = false;

	public static int columns;

	public static int rows;

	public static int gridLeft;

	public static int gridTop;

	public static int gridPixelWidth;

	public static int gridPixelHeight;

	public static int leftMargin;

	public static int rightPanelX;

	public static int topPanelY;

	public static int footerY;

	public static int sidebarWidth;

	public static int sidebarHeight;

	public static int headerHeight;

	public static int buttonWidth;

	public static int menuWidth;

	public static int padding;

	public static int dialogWidth;

	public static int hudHeight;

	public static int dialogX;

	public static int iconSize;

	public static int cardWidth;

	public static int borderSize;

	public static int smallFont;

	public static int textGap;

	public static int buttonHeight;

	public static int rowOffset;

	public static int labelHeight;

	public static int iconOffset;

	public static int buttonSpacing;

	public static int titleHeight;

	public static int smallGap;

	public static int bannerWidth;

	public static int tileSize;

	public static int messageX;

	public static int messageOffsetY;

	public static int messageGap;

	public static int lineSpacing;

	public static int barWidth;

	public static int barHeight;

	public static int regionHeight;

	public static int gridStep;

	public static int boardCellHeight;

	public static int boardOriginY;

	public static int boardBottomY;

	public static int boardScale;

	public static int spriteHeight;

	static {
		rowHeight = 30;
		colWidth = 32;
		panelWidth = 73;
		cellSize = 38;
		scaleDivisor = 10;
		barLength = 40;
		levelCount = 5;
		pauseOffset = 20;
		headerHeight = 34;
		buttonWidth = 50;
		menuWidth = 92;
		padding = 4;
		dialogWidth = 148;
		hudHeight = 39;
		// Shifting the difference right by one centres the dialog: a 240-wide screen gives (240 -
		// 148) >> 1 = 46.
		dialogX = ScreenCanvas.screenWidth - dialogWidth >> 1;
		iconSize = 17;
		cardWidth = 125;
		borderSize = 8;
		smallFont = 24;
		textGap = 15;
		buttonHeight = 46;
		rowOffset = 37;
		labelHeight = 46;
		iconOffset = 22;
		buttonSpacing = 22;
		titleHeight = 34;
		smallGap = 19;
		bannerWidth = 73;
		tileSize = 38;
		messageX = 48;
		messageOffsetY = -187;
		messageGap = 7;
		lineSpacing = 12;
		barWidth = 102;
		barHeight = 103;
		regionHeight = 38;
		gridStep = 5;
		boardCellHeight = 30;
		// Together these bound a regionHeight-tall band centred vertically; a 320-high screen
		// gives 141 and 179.
		boardOriginY = ScreenCanvas.screenHeight - regionHeight >> 1;
		boardBottomY = ScreenCanvas.screenHeight + regionHeight >> 1;
		boardScale = (boardBottomY * boardCellHeight) / gridStep;
		spriteHeight = 103;
		centerY = ScreenCanvas.screenHeight + cellSize >> 1;
		gaugeWidth = (centerY * barLength) / scaleDivisor;
	}

	/**
	 * Later screen-size changes are ignored once layoutReady is set. The literals 34, 39 and 38
	 * equal headerHeight, hudHeight and tileSize above.
	 */
	public static final void computeLayout() {
		if(layoutReady) {
			return;
		} else {
			int availableWidth = ScreenCanvas.screenWidth - 20;
			int availableHeight = ScreenCanvas.screenHeight - 34 - 39 - 20;
			// The +3 lets the last cell skip its 3-pixel gap. A 240x320 screen gives 220 wide, so
			// columns = 223 / 38 = 5 and rows = 230 / 38 = 6; gridPixelWidth is then 190 - 3 =
			// 187.
			columns = (availableWidth + 3) / 38;
			rows = (availableHeight + 3) / 38;
			// Centres the grid: for that screen gridLeft is (240 - 190 + 3) >> 1 = 26 and gridTop
			// is ((227 + 20 - 228 + 3) >> 1) + 34 = 45.
			gridLeft = ScreenCanvas.screenWidth - columns * 38 + 3 >> 1;
			gridTop = (availableHeight + 20 - rows * 38 + 3 >> 1) + 34;
			// Panels sit midway in the margins around the grid, and rightPanelX and footerY mirror
			// them on the far edges.
			leftMargin = gridLeft - 5 >> 1;
			rightPanelX = ScreenCanvas.screenWidth - leftMargin - 5;
			topPanelY = 34 + (gridTop - 34 - 5 >> 1);
			footerY = ScreenCanvas.screenHeight - 39 - (gridTop - topPanelY);
			sidebarWidth = ScreenCanvas.screenWidth - 2 * gridLeft;
			sidebarHeight = ScreenCanvas.screenHeight - 2 * gridTop;
			gridPixelWidth = 38 * columns - 3;
			gridPixelHeight = 38 * rows - 3;
			layoutReady = true;
			return;
		}
	}

	public static final int levelTimeOf(int level) {
		// Levels 1 to 5 use index 0 and level 12 uses index 2; level 40 would give 7, which is
		// clamped to 5.
		int idx = (level - 1) / 5;
		if(idx > 5) {
			idx = 5;
		}
		return levelTimes[idx];
	}

	public static final int timeLimitOf(int level) {
		int idx = (level - 1) / 5;
		if(idx > 4) {
			idx = 4;
		}
		return timeLimits[idx];
	}

	public static final int speedOf(int level) {
		int idx = (level - 1) / 5;
		if(idx > 5) {
			idx = 5;
		}
		return speedValues[idx];
	}

	public static final boolean isWithinRange(int level, int value) {
		int idx = (level - 1) / 5;
		if(idx > 5) {
			idx = 5;
		}
		// For level 7, index 1 gives an inclusive bound of 3 * 10 = 30.
		return value <= rangeFactors[idx] * 10;
	}
}
