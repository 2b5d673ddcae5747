/*
 * Drawing helpers for a MIDP canvas: numbers drawn from a digit strip, translucent shading, solid
 * tiles, single cells cut from an image sheet, and small filled triangles. Cell and digit drawing
 * share one clip routine, drawClippedImage, and shading goes through createSolidImage and
 * tileImage. Each method that changes the Graphics clip or colour puts back the caller's value
 * before it returns. Images are loaded lazily from the resource folder through loadImage, and
 * getLocalizedText maps a few fixed keys to display text using flags held in ScreenCanvas.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {

    /**
     * Prefix joined to every name passed to loadImage; for example "logo7.png" is read from
     * "/res/logo7.png".
     */
    public static String resourcePath = "/res/";

    /**
     * The loop body runs before the test, so 0 counts as one digit. Example: 507 becomes 50, 5, 0,
     * which is three passes and returns 3.
     */
    public static final int countDigits(int value) {
        int digits = 0;
        do {
            value /= 10;
            ++digits;
        } while (value > 0);
        return digits;
    }

    // Draws a number right to left, one strip frame per digit
    public static final void drawDigits(final Graphics graphics, final Image image, final int frames, int right, final int y, int value, final int digits, final int step) {
        // The image is a horizontal strip of frames; right is the right edge, step the width of
        // each digit. Example: value 507, 3 digits, edge 100, step 10 draws 7 at 90, 0 at 80 and 5
        // at 70. Extra digits are drawn as 0.
        int x = right;
        for (int k = 0; k < digits; value /= 10, ++k) {
            final int digit = value % 10;
            x -= step;
            // The digit picks the column on row 0 of a one-row sheet that is frames wide, so frame
            // k of the strip is shown for digit k.
            drawClippedImage(graphics, image, x, y, frames, 1, digit, 0);
        }
    }

    // Covers the area with black whose alpha grows with the last argument
    public static final void drawShade(final Graphics graphics, final int x, final int y, final int width, final int height, final int level) {
        // Alpha is level * 16, capped at fully opaque black. Example: level 4 gives 64 << 24; level
        // 16 or more gives opaque.
        tileImage(graphics, createSolidImage(10, 10, (level * 16 < 256) ? (level * 16 << 24) : -16777216), x, y, width, height);
    }

    /**
     * Fills a width by height ARGB image with one colour; any failure yields null, which tileImage
     * ignores.
     */
    public static final Image createSolidImage(final int width, final int height, final int argb) {
        // Every pixel of the width * height array holds the same ARGB value, and the true flag
        // keeps its alpha. That is what lets drawShade get a see-through black tile.
        try {
            final int[] array = new int[width * height];
            for (int i = 0; i < array.length; ++i) {
                array[i] = argb;
            }
            return Image.createRGBImage(array, width, height, true);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Repeats image across the rectangle, starting at its top-left corner. A null image draws
     * nothing.
     */
    public static final void tileImage(final Graphics graphics, final Image image, int x, int y, final int width, final int height) {
        if (image == null) {
            return;
        }
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // This replaces the caller's clip instead of intersecting with it, so tiles can reach
        // outside it but stay inside the rectangle.
        graphics.setClip(x, y, width, height);
        final int imageWidth = image.getWidth();
        final int imageHeight = image.getHeight();
        // The loops run to columns and rows inclusive so that a partial last tile is covered.
        // Example: width 25 with a 10-pixel tile gives columns 2, so tiles go at 0, 10 and 20, and
        // the last one is clipped to 5 pixels.
        final int columns = width / imageWidth;
        final int rows = height / imageHeight;
        for (int i = 0; i <= columns; ++i) {
            for (int j = 0; j <= rows; ++j) {
                graphics.drawImage(image, x + i * imageWidth, y + j * imageHeight, 20);
            }
        }
        // Puts back the clip saved on entry, so callers see no change.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Image is a sheet of columns by rows; draws cell (column, row) with its top-left at (x, y).
     * The cell is intersected with the caller's clip, so nothing lands outside it. An empty
     * intersection draws nothing.
     */
    public static final void drawClippedImage(final Graphics graphics, final Image image, final int x, final int y, final int columns, final int rows, final int column, final int row) {
        if (image == null) {
            return;
        }
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // Cell size comes from integer division, so any leftover pixels at the right or bottom of
        // the sheet are never shown.
        final int cellWidth = image.getWidth() / columns;
        final int cellHeight = image.getHeight() / rows;
        int left;
        // left, top, right and bottom form the overlap of the cell rectangle and the saved clip.
        if (x < clipX) {
            left = clipX;
        } else {
            left = x;
        }
        int top;
        if (y < clipY) {
            top = clipY;
        } else {
            top = y;
        }
        int right;
        if ((right = x + cellWidth) > clipX + clipWidth) {
            right = clipX + clipWidth;
        }
        int bottom;
        if ((bottom = y + cellHeight) > clipY + clipHeight) {
            bottom = clipY + clipHeight;
        }
        if (right - left > 0 && bottom - top > 0) {
            graphics.setClip(left, top, right - left, bottom - top);
            // The whole sheet is shifted so that the wanted cell lands at (x, y), and the clip
            // hides the other cells. Example: cells 10 wide, column 7 draws the sheet at x - 70.
            graphics.drawImage(image, x - column * cellWidth, y - row * cellHeight, 20);
        }
        // Runs whether or not anything was drawn, leaving the caller's clip as it was.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Returns image unchanged when it is already loaded, so callers can pass their own field and
     * keep the result. A failed load returns null, and the next call tries again.
     */
    public static final Image loadImage(Image image, final String name) {
        if (image != null) {
            return image;
        }
        try {
            return Image.createImage(DrawUtil.resourcePath + name);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Compares key with three fixed strings and picks a variant from the ScreenCanvas flags
     * altText, lastPage and titleOnly. For the first key, altText false wins over lastPage. For
     * the second key, altText chooses the text set and titleOnly the short form.
     */
    public static final String getLocalizedText(final String key) {
        if (key.equals("\u041f\u043e\u043c\u043e\u0449\u044c")) {
            if (!ScreenCanvas.altText) {
                return "\u0418\u0433\u0440\u043e\u043a \u043c\u043e\u0436\u0435\u0442 \u0441\u043e\u0435\u0434\u0438\u043d\u0438\u0442\u044c \u0434\u0432\u0435 \u0438\u0434\u0435\u043d\u0442\u0438\u0447\u043d\u044b\u0435 \u0444\u043e\u0442\u043e\u0433\u0440\u0430\u0444\u0438\u0438 \u0441 \u043b\u0438\u043d\u0438\u044f\u043c\u0438 , \u043b\u0438\u043d\u0438\u0438 \u043a\u043e\u0442\u043e\u0440\u044b\u0445 \u043d\u0435 \u0431\u043e\u043b\u0435\u0435 3. ";
            }
            if (ScreenCanvas.lastPage) {
                return "\u041f\u0440\u0438\u044f\u0442\u043d\u043e\u0439 \u0432\u0430\u043c \u0438\u0433\u0440\u044b ;-)";
            }
            return "\u0423\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435: \\n \u0432\u0432\u0435\u0440\u0445,\u0432\u043d\u0438\u0437,\u0432\u043b\u0435\u0432\u043e, \u0432\u043f\u0440\u0430\u0432\u043e, \u0438\u043b\u0438 \u0446\u0438\u0444\u0440\u043e\u0432\u044b\u0435 \u043a\u043b\u0430\u0432\u0438\u0448\u0438 2,8,4,6 \\n\u0412\u044b\u0431\u043e\u0440 : \\n \u041a\u043d\u043e\u043f\u043a\u0430 \u041e\u041a \u0438\u043b\u0438 \u043a\u043b\u0430\u0432\u0438\u0448\u0430 5 \\n \u041b\u0435\u0432\u0430\u044f \u0441\u043e\u0444\u0442-\u043a\u043b\u0430\u0432\u0438\u0448\u0430 \u043f\u0430\u0443\u0437\u0430.";
        } else {
            if (key.equals("\u041e\u0431 \u0438\u0433\u0440\u0435")) {
                if (ScreenCanvas.altText) {
                    if (ScreenCanvas.titleOnly) {
                        return "\u0418\u0433\u0440\u0430";
                    }
                    return "\u041a\u0440\u0443\u043f\u043d\u0435\u0439\u0448\u0438\u0439 \u0440\u0430\u0437\u0440\u0430\u0431\u043e\u0442\u0447\u0438\u043a \u0438\u0433\u0440 \u0434\u043b\u044f \u043c\u043e\u0431\u0438\u043b\u044c\u043d\u043e\u0439 \u043f\u043b\u0430\u0442\u0444\u043e\u0440\u043c\u044b \u0432 \u043c\u0430\u043b\u043e \u0410\u0432\u0441\u0442\u0440\u0438\u0439\u0441\u043a\u043e\u043c  \u0433\u043e\u0440\u043e\u0434\u0435,\u0436\u0430\u043d\u0440\u044b \u0432\u044b\u043f\u0443\u0441\u043a\u0430\u0435\u043c\u044b\u0445 \u0438\u0433\u0440: \u0414\u0440\u0430\u043a\u0438 ,  \u0421\u043f\u043e\u0440\u0442\u0438\u0432\u043d\u044b\u0435 ,\u042d\u043a\u0448\u0435\u043d,\u0421\u0442\u0440\u0430\u0442\u0435\u0433\u0438\u0438,\u0420\u041f\u0413,\u0421\u0442\u0440\u0435\u043b\u044f\u043b\u043a\u0438 \u0438 \u0442.\u043f.\\n\u0412\u0441\u0435 \u043f\u0440\u0430\u0432\u0430 \u0437\u0430\u0449\u0438\u0449\u0435\u043d\u044b:\\nExample Games Studio\\n\u0421\u0430\u0439\u0442:\\nwap.studio.example\\n\u0422\u0435\u043b\u0435\u0444\u043e\u043d:\\n 555-0100,555-0101\\n\u041f\u043e\u0447\u0442\u0430:\\nsupport@studio.example";
                }
                if (ScreenCanvas.titleOnly) {
                    return "About US";
                }
                return "All rights reserved:\\nExample Games Studio\\nWeb Site:\\nwap.studio.example\\nCustomer Service:\\n555-0100,555-0101";
            } else {
                if (key.equals("\u041c\u0443\u0437\u044b\u043a\u0430")) {
                    // This text holds a real newline character, while the other multi-line texts
                    // hold a backslash followed by n.
                    return "\u041c\u0443\u0437\u044b\u043a\u0430 \u043c\u043e\u0436\u0435\u0442 \u0437\u0430\u0442\u043e\u0440\u043c\u0430\u0436\u0438\u0432\u0430\u0442\u044c \u0438\u0433\u0440\u0443.\n\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0437\u0432\u0443\u043a ?";
                }
                // Any other key gives null, so callers must handle a missing text.
                return null;
            }
        }
    }

    /**
     * Apex at (x, y); each of the size + 1 rows below widens by one pixel on each side. Example:
     * size 2 gives widths 1, 3, 5. The caller's colour is restored.
     */
    public static final void fillTriangleDown(final Graphics graphics, final int x, final int y, final int size, final int rgb) {
        final int color = graphics.getColor();
        graphics.setColor(rgb);
        // Row i is at y + i and runs from x - i to x + i, so the shape's width is 2 * size + 1 at
        // its base.
        for (int i = 0; i <= size; ++i) {
            graphics.drawLine(x - i, y + i, x + i, y + i);
        }
        // Puts back the colour that was current on entry.
        graphics.setColor(color);
    }

    /**
     * Widest row, 2 * size + 1 pixels, is at y, narrowing to a single pixel at y + size.
     */
    public static final void fillTriangleUp(final Graphics graphics, final int x, final int y, final int size, final int rgb) {
        final int color = graphics.getColor();
        graphics.setColor(rgb);
        // Counting i down moves from the top row to the bottom. Example: size 2 draws rows of
        // width 5, 3 and 1 at y, y + 1 and y + 2.
        for (int i = size; i > -1; --i) {
            graphics.drawLine(x - i, y + size - i, x + i, y + size - i);
        }
        graphics.setColor(color);
    }
}
