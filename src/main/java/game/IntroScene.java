/*
 * Runs a timed opening sequence. Phase 0 slides two images in and briefly adds a third, phase 1
 * holds them with a message for 2000, and phase 2 plays a short animation for 160; then finished
 * is set and the images are dropped. The caller alternates update, given the elapsed time, with
 * paint, and stops on finished. Images sit in static fields, so all instances share them.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.DrawUtil;
import app.ui.LayoutConfig;
import app.ui.ScreenCanvas;

public final class IntroScene {

	public static Image frame1Image;

	public static Image frame2Image;

	public static Image frame3Image;

	public static Image frame4Image;

	public static Image messageKImage;

	public static Image messageImage;

	int bonusId;

	int messageRow;

	int phase;

	int phaseTimer;

	int phaseDuration;

	public boolean finished;

	public IntroScene(int bonusId, int y, int messageRow) {
		this.bonusId = bonusId;
		this.messageRow = messageRow;
		finished = false;
		phase = 0;
		// Phase 0 spans the slide window (slideDuration), the settle window (colorRed) and a final
		// hold (colorGreen), matching the ranges tested in paint.
		phaseDuration = LayoutConfig.slideDuration + LayoutConfig.colorRed + LayoutConfig.colorGreen;
	}

	public final void update(int elapsed) {
		phaseTimer += elapsed;
		switch(phase) {
		case 0:
			// the opening phase advances by a fixed 30 per tick
			phaseTimer += 30 - elapsed;
			// The net gain is 30 per call whatever elapsed is, so phase 0 lasts a count of ticks
			// rather than a span of real time.
			if(phaseTimer >= phaseDuration) {
				phase = 1;
				phaseDuration = 2000;
				// Later phases restart from zero, dropping any overshoot, and count real elapsed
				// time.
				phaseTimer = 0;
			}
			break;
		case 1:
			if(phaseTimer >= phaseDuration) {
				phaseTimer = 0;
				phase = 2;
				phaseDuration = 160;
			}
			break;
		case 2:
			if(phaseTimer >= phaseDuration) {
				finished = true;
				releaseImages();
			}
			break;
		}
	}

	public final void paint(Graphics g) {
		DrawUtil.drawShade(g, 0, 0, ScreenCanvas.screenWidth, ScreenCanvas.screenHeight, 12);
		int refX = 0;
		int baseY = LayoutConfig.menuBottom - 20;
		switch(phase) {
		case 0:
			if(phaseTimer < LayoutConfig.slideDuration) {
				// Anchor 40 is RIGHT|BOTTOM, so mf1's right edge moves linearly from 0 to
				// menuWidth; halfway through slideDuration it sits at menuWidth/2.
				int bx = (phaseTimer * LayoutConfig.menuWidth) / LayoutConfig.slideDuration;
				// Each draw stores DrawUtil.loadImage's result back into its field.
				frame1Image = DrawUtil.loadImage(frame1Image, "mf1.png");
				g.drawImage(frame1Image, bx, baseY, 40);
				frame2Image = DrawUtil.loadImage(frame2Image, "mf2.png");
				// At the end of the slide bx equals menuWidth, so mf2 lands at buttonTop, the x
				// that the settled branches use with refX 0.
				g.drawImage(frame2Image, (bx - LayoutConfig.menuWidth) + LayoutConfig.buttonTop, baseY + LayoutConfig.offsetX, 36);
			} else if(phaseTimer >= LayoutConfig.slideDuration && phaseTimer < LayoutConfig.slideDuration + LayoutConfig.colorRed) {
				frame1Image = DrawUtil.loadImage(frame1Image, "mf1.png");
				// Anchor 36 is LEFT|BOTTOM, so from here images are placed by their bottom-left
				// corner.
				g.drawImage(frame1Image, refX, baseY, 36);
				frame2Image = DrawUtil.loadImage(frame2Image, "mf2.png");
				g.drawImage(frame2Image, refX + LayoutConfig.buttonTop, baseY + LayoutConfig.offsetY, 36);
				// mf3 is drawn only in the colorRed window, while mf2 uses offsetY here instead of
				// offsetX.
				frame3Image = DrawUtil.loadImage(frame3Image, "mf3.png");
				g.drawImage(frame3Image, refX + LayoutConfig.buttonGap, baseY + LayoutConfig.hideOffset, 36);
			} else if(phaseTimer >= LayoutConfig.slideDuration + LayoutConfig.colorRed) {
				frame1Image = DrawUtil.loadImage(frame1Image, "mf1.png");
				g.drawImage(frame1Image, refX, baseY, 36);
				frame2Image = DrawUtil.loadImage(frame2Image, "mf2.png");
				g.drawImage(frame2Image, refX + LayoutConfig.buttonTop, baseY + LayoutConfig.offsetX, 36);
			}
			break;
		case 1:
			frame1Image = DrawUtil.loadImage(frame1Image, "mf1.png");
			g.drawImage(frame1Image, refX, baseY, 36);
			frame2Image = DrawUtil.loadImage(frame2Image, "mf2.png");
			g.drawImage(frame2Image, refX + LayoutConfig.buttonTop, baseY + LayoutConfig.offsetX, 36);
			messageKImage = DrawUtil.loadImage(messageKImage, "meg_k.png");
			g.drawImage(messageKImage, GameConfig.messageX, LayoutConfig.menuBottom + GameConfig.messageOffsetY, 0);
			messageImage = DrawUtil.loadImage(messageImage, "meg.png");
			// messageRow, fixed at construction, is the last argument, so it selects which part of
			// meg.png is drawn.
			DrawUtil.drawClippedImage(g, messageImage, GameConfig.messageX + GameConfig.messageGap, LayoutConfig.menuBottom + GameConfig.messageOffsetY + GameConfig.lineSpacing, 1, 29, 0, messageRow);
			break;
		case 2:
			frame4Image = DrawUtil.loadImage(frame4Image, "mf4.png");
			// x centres a barWidth-wide frame across menuWidth, and y centres barHeight in the
			// menuTop-high band ending at baseY. phaseTimer / 40 runs from 0 to 3 while phaseTimer
			// is below 160.
			DrawUtil.drawClippedImage(g, frame4Image, LayoutConfig.menuWidth - GameConfig.barWidth >> 1, (baseY - LayoutConfig.menuTop) + (LayoutConfig.menuTop - GameConfig.barHeight >> 1), 4, 1, phaseTimer / 40, 0);
			break;
		}
	}

	/**
	 * Clearing these static fields affects every instance.
	 */
	public final void releaseImages() {
		frame1Image = null;
		frame2Image = null;
		frame3Image = null;
		frame4Image = null;
		messageKImage = null;
		messageImage = null;
	}
}
