/*
 * Splash screen run by time. advance turns elapsed milliseconds into steps of 100 ms, and
 * drawFrame draws whatever the current step calls for. For the first 10 steps the intro phase
 * shows mainPic and a logo centred on a black screen. After that the step count restarts and
 * drawAnimation swaps sets of logo images over three ranges of steps. At step 40 every image is
 * released and the menu screen (code 1) takes over; keys are ignored throughout.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends ScreenCanvas {

    Image finalLogo;
    Image animFrameA;
    Image animFrameB;
    Image animFrameC;
    public boolean done;
    boolean introPhase;
    /**
     * Running total of elapsed milliseconds, used only to find where each 100 ms boundary is
     * crossed.
     */
    int accumulator;
    int stepCount;
    Image mainPic;
    Image logoImage;

    public SplashScreen() {
        this.accumulator = 0;
        this.stepCount = 0;
        this.done = false;
        this.introPhase = true;
        this.stepCount = 0;
        this.mainPic = DrawUtil.loadImage(this.mainPic, "MainPic.png");
        this.logoImage = DrawUtil.loadImage(this.logoImage, "logo2.png");
    }

    /**
     * elapsed is in milliseconds; returns true when the frame must be redrawn.
     */
    public final boolean advance(final int elapsed) {
        boolean changed = false;
        if (this.done && !this.introPhase) {
            return false;
        }
        final int previous = this.accumulator;
        this.accumulator += elapsed;
        // One step per 100 ms of accumulated time
        if (previous / 100 != this.accumulator / 100) {
            // Example: accumulator 95 plus 30 gives 125, which crosses a boundary and adds one
            // step. A single call with 350 ms still adds only one step.
            ++this.stepCount;
            changed = true;
        }
        // stepCount grows by at most one per call, so the exact test for 10 always fires. It
        // resets the count for the animation phase.
        if (this.introPhase && this.stepCount == 10) {
            this.stepCount = 0;
            this.introPhase = false;
            changed = true;
        } else if (this.stepCount >= 40) {
            this.releaseImages();
            GameMidlet.instance.switchScreen(1);
        }
        return changed;
    }

    /**
     * Both key handlers are empty, so the splash cannot be skipped.
     */
    public final void handleKeyPressed(final int keyCode, final int gameAction) {
    }

    public final void handleKeyReleased(final int keyCode, final int gameAction) {
    }

    public final void drawFrame(final Graphics graphics) {
        final int color = graphics.getColor();
        graphics.setColor(0);
        graphics.fillRect(0, 0, ScreenCanvas.screenWidth, ScreenCanvas.screenHeight);
        graphics.setColor(color);
        // Anchor 3 centres mainPic both ways. Anchor 17 puts the logo's top centre 10 pixels below
        // mainPic's lower edge; a 320-pixel screen and a 200-pixel picture put that top at 270.
        if (this.introPhase) {
            graphics.drawImage(this.mainPic, ScreenCanvas.screenWidth / 2, ScreenCanvas.screenHeight / 2, 3);
            graphics.drawImage(this.logoImage, ScreenCanvas.screenWidth / 2, ScreenCanvas.screenHeight / 2 + this.mainPic.getHeight() / 2 + 10, 17);
            return;
        }
        this.drawAnimation(graphics);
    }

    public final void drawAnimation(final Graphics graphics) {
        this.finalLogo = DrawUtil.loadImage(this.finalLogo, "logo7.png");
        // finalLogo is centred using a top-left anchor, and its corner plus (33, 54) becomes the
        // origin for the animated images.
        final int n = (ScreenCanvas.screenWidth - this.finalLogo.getWidth()) / 2;
        final int n2 = (ScreenCanvas.screenHeight - this.finalLogo.getHeight()) / 2;
        if (this.finalLogo != null) {
            graphics.drawImage(this.finalLogo, n, n2, 20);
        }
        int n3 = n + 33;
        int n4 = n2 + 54;
        // Steps 0 to 9 show three fixed images at x offsets 11, 63 and 115 from the origin.
        if (this.stepCount < 10) {
            this.animFrameA = DrawUtil.loadImage(this.animFrameA, "logo2.png");
            this.animFrameB = DrawUtil.loadImage(this.animFrameB, "logo0.png");
            this.animFrameC = DrawUtil.loadImage(this.animFrameC, "logo1.png");
            if (this.animFrameA != null) {
                graphics.drawImage(this.animFrameA, n3 + 11, n4 + 80, 20);
            }
            if (this.animFrameB != null) {
                graphics.drawImage(this.animFrameB, n3 + 63, n4 + 87, 20);
            }
            if (this.animFrameC != null) {
                graphics.drawImage(this.animFrameC, n3 + 115, n4 + 87, 20);
            }
        } else if (this.stepCount < 30) {
            // At step 10 the fields are cleared, so the loadImage calls below read a different set
            // of files into the same fields.
            if (this.stepCount == 10) {
                this.animFrameC = null;
                this.animFrameB = null;
                this.animFrameA = null;
            }
            this.animFrameA = DrawUtil.loadImage(this.animFrameA, "logo5.png");
            this.animFrameB = DrawUtil.loadImage(this.animFrameB, "logo8.png");
            this.animFrameC = DrawUtil.loadImage(this.animFrameC, "logo9.png");
            // The left and right slots show the same frame, and the middle slot is one frame
            // ahead. Example: steps 12, 13 and 14 give A/B/A, B/C/B and C/A/C.
            if (this.animFrameA != null && this.stepCount % 3 == 0) {
                graphics.drawImage(this.animFrameA, n3 + 10, n4 + 72, 20);
            } else if (this.animFrameB != null && this.stepCount % 3 == 1) {
                graphics.drawImage(this.animFrameB, n3 + 10, n4 + 72, 20);
            } else if (this.animFrameC != null) {
                graphics.drawImage(this.animFrameC, n3 + 10, n4 + 72, 20);
            }
            if (this.animFrameB != null && this.stepCount % 3 == 0) {
                graphics.drawImage(this.animFrameB, n3 + 62, n4 + 72, 20);
            } else if (this.animFrameC != null && this.stepCount % 3 == 1) {
                graphics.drawImage(this.animFrameC, n3 + 62, n4 + 72, 20);
            } else if (this.animFrameA != null) {
                graphics.drawImage(this.animFrameA, n3 + 62, n4 + 72, 20);
            }
            if (this.animFrameA != null && this.stepCount % 3 == 0) {
                graphics.drawImage(this.animFrameA, n3 + 114, n4 + 72, 20);
                return;
            }
            if (this.animFrameB != null && this.stepCount % 3 == 1) {
                graphics.drawImage(this.animFrameB, n3 + 114, n4 + 72, 20);
                return;
            }
            if (this.animFrameC != null) {
                graphics.drawImage(this.animFrameC, n3 + 114, n4 + 72, 20);
            }
        } else if (this.stepCount < 40) {
            // Clearing at step 30 makes loadImage replace the images of the previous range with
            // this range's pair. animFrameA is kept but is not drawn here.
            if (this.animFrameC == null || this.stepCount == 30) {
                this.animFrameB = null;
                this.animFrameC = null;
            }
            this.animFrameB = DrawUtil.loadImage(this.animFrameB, "logo2.png");
            this.animFrameC = DrawUtil.loadImage(this.animFrameC, "logo4.png");
            if (this.animFrameC != null) {
                graphics.drawImage(this.animFrameC, n3 + 11, n4 + 80, 20);
            }
            if (this.animFrameB != null) {
                graphics.drawImage(this.animFrameB, n3 + 63, n4 + 80, 20);
            }
            if (this.animFrameC != null) {
                graphics.drawImage(this.animFrameC, n3 + 115, n4 + 80, 20);
            }
        }
    }

    /**
     * Called from advance just before switching to the menu, so the screen no longer holds its
     * images.
     */
    public final void releaseImages() {
        this.finalLogo = null;
        this.animFrameA = null;
        this.animFrameB = null;
        this.animFrameC = null;
        this.logoImage = null;
        this.mainPic = null;
    }
}
