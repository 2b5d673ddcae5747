package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {

    public static String resourcePath = "/res/";

    public static final int countDigits(int n) {
        int n2 = 0;
        do {
            n /= 10;
            ++n2;
        } while (n > 0);
        return n2;
    }

    // Draws a number right to left, one strip frame per digit
    public static final void drawDigits(final Graphics graphics, final Image image, final int n, int n2, final int n3, int i, final int n4, final int n5) {
        // The image is a horizontal strip of n frames; n2 is the right edge, n5 the width of each
        // digit. Example: value 507, 3 digits, edge 100, step 10 draws 7 at 90, 0 at 80 and 5 at
        // 70. Extra digits are drawn as 0.
        int n6 = n2;
        for (int n7 = 0; n7 < n4; i /= 10, ++n7) {
            final int n8 = i % 10;
            n6 -= n5;
            drawClippedImage(graphics, image, n6, n3, n, 1, n8, 0);
        }
    }

    // Covers the area with black whose alpha grows with the last argument
    public static final void drawBlendedDigits(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
        // Alpha is n5 * 16, capped at fully opaque black. Example: n5 4 gives 64 << 24; n5 16 or
        // more gives opaque.
        tileImage(graphics, createSolidImage(10, 10, (n5 * 16 < 256) ? (n5 * 16 << 24) : -16777216), n, n2, n3, n4);
    }

    /**
     * Fills an n by n2 ARGB image with one colour; any failure yields null, which tileImage
     * ignores.
     */
    public static final Image createSolidImage(final int n, final int n2, final int n3) {
        try {
            final int[] array = new int[n * n2];
            for (int i = 0; i < array.length; ++i) {
                array[i] = n3;
            }
            return Image.createRGBImage(array, n, n2, true);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The loops use <= to draw one extra row and column that covers any remainder; the clip cuts
     * the overflow. Example: width 25 with 10-pixel tiles draws at 0, 10 and 20. The caller's clip
     * is always restored.
     */
    public static final void tileImage(final Graphics graphics, final Image image, int clipX, int clipY, final int n, final int n2) {
        if (image == null) {
            return;
        }
        final int clipX2 = graphics.getClipX();
        final int clipY2 = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.setClip(clipX, clipY, n, n2);
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int n3 = n / width;
        final int n4 = n2 / height;
        for (int i = 0; i <= n3; ++i) {
            for (int j = 0; j <= n4; ++j) {
                graphics.drawImage(image, clipX + i * width, clipY + j * height, 20);
            }
        }
        graphics.setClip(clipX2, clipY2, clipWidth, clipHeight);
    }

    /**
     * Image is a sheet of n3 columns by n4 rows; draws cell (n5, n6) with its top-left at (n, n2).
     * The cell is intersected with the caller's clip, so nothing lands outside it. An empty
     * intersection draws nothing.
     */
    public static final void drawClippedImage(final Graphics graphics, final Image image, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        if (image == null) {
            return;
        }
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        final int n7 = image.getWidth() / n3;
        final int n8 = image.getHeight() / n4;
        final int n9 = n7;
        final int n10 = n8;
        int clipX2;
        if (n < clipX) {
            clipX2 = clipX;
        } else {
            clipX2 = n;
        }
        int clipY2;
        if (n2 < clipY) {
            clipY2 = clipY;
        } else {
            clipY2 = n2;
        }
        int n11;
        if ((n11 = n + n7) > clipX + clipWidth) {
            n11 = clipX + clipWidth;
        }
        int n12;
        if ((n12 = n2 + n8) > clipY + clipHeight) {
            n12 = clipY + clipHeight;
        }
        if (n11 - clipX2 > 0 && n12 - clipY2 > 0) {
            graphics.setClip(clipX2, clipY2, n11 - clipX2, n12 - clipY2);
            // Shifts the whole sheet so the chosen cell falls inside the clip. Example: 100 pixels
            // wide, 10 columns, cell 3, gives x minus 30.
            graphics.drawImage(image, n - n5 * n9, n2 - n6 * n10, 20);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Returns a non-null image untouched, so a field must be set to null before it can be
     * reloaded; returns null if loading fails.
     */
    public static final Image loadImage(Image image, final String s) {
        if (image != null) {
            return image;
        }
        try {
            return Image.createImage(DrawUtil.resourcePath + s);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Maps a key to its display text, choosing the variant by altText, lastPage and titleOnly;
     * unknown keys give null. Most texts mark line breaks with a literal backslash and n; the last
     * one uses a real newline character.
     */
    public static final String getLocalizedText(final String s) {
        if (s.equals("\u041f\u043e\u043c\u043e\u0449\u044c")) {
            if (!ScreenCanvas.altText) {
                return "\u0418\u0433\u0440\u043e\u043a \u043c\u043e\u0436\u0435\u0442 \u0441\u043e\u0435\u0434\u0438\u043d\u0438\u0442\u044c \u0434\u0432\u0435 \u0438\u0434\u0435\u043d\u0442\u0438\u0447\u043d\u044b\u0435 \u0444\u043e\u0442\u043e\u0433\u0440\u0430\u0444\u0438\u0438 \u0441 \u043b\u0438\u043d\u0438\u044f\u043c\u0438 , \u043b\u0438\u043d\u0438\u0438 \u043a\u043e\u0442\u043e\u0440\u044b\u0445 \u043d\u0435 \u0431\u043e\u043b\u0435\u0435 3. ";
            }
            if (ScreenCanvas.lastPage) {
                return "\u041f\u0440\u0438\u044f\u0442\u043d\u043e\u0439 \u0432\u0430\u043c \u0438\u0433\u0440\u044b ;-)";
            }
            return "\u0423\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435: \\n \u0432\u0432\u0435\u0440\u0445,\u0432\u043d\u0438\u0437,\u0432\u043b\u0435\u0432\u043e, \u0432\u043f\u0440\u0430\u0432\u043e, \u0438\u043b\u0438 \u0446\u0438\u0444\u0440\u043e\u0432\u044b\u0435 \u043a\u043b\u0430\u0432\u0438\u0448\u0438 2,8,4,6 \\n\u0412\u044b\u0431\u043e\u0440 : \\n \u041a\u043d\u043e\u043f\u043a\u0430 \u041e\u041a \u0438\u043b\u0438 \u043a\u043b\u0430\u0432\u0438\u0448\u0430 5 \\n \u041b\u0435\u0432\u0430\u044f \u0441\u043e\u0444\u0442-\u043a\u043b\u0430\u0432\u0438\u0448\u0430 \u043f\u0430\u0443\u0437\u0430.";
        } else {
            if (s.equals("\u041e\u0431 \u0438\u0433\u0440\u0435")) {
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
                if (s.equals("\u041c\u0443\u0437\u044b\u043a\u0430")) {
                    return "\u041c\u0443\u0437\u044b\u043a\u0430 \u043c\u043e\u0436\u0435\u0442 \u0437\u0430\u0442\u043e\u0440\u043c\u0430\u0436\u0438\u0432\u0430\u0442\u044c \u0438\u0433\u0440\u0443.\n\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0437\u0432\u0443\u043a ?";
                }
                return null;
            }
        }
    }

    /**
     * Apex at (n, n2); each of the n3 + 1 rows below widens by one pixel on each side. Example: n3
     * 2 gives widths 1, 3, 5. The caller's colour is restored.
     */
    public static final void fillTriangleDown(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        final int color = graphics.getColor();
        graphics.setColor(n4);
        for (int i = 0; i <= n3; ++i) {
            graphics.drawLine(n - i, n2 + i, n + i, n2 + i);
        }
        graphics.setColor(color);
    }

    /**
     * Widest row, 2 * n3 + 1 pixels, is at y = n2, narrowing to a single pixel at n2 + n3.
     */
    public static final void fillTriangleUp(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        final int color = graphics.getColor();
        graphics.setColor(n4);
        for (int i = n3; i > -1; --i) {
            graphics.drawLine(n - i, n2 + n3 - i, n + i, n2 + n3 - i);
        }
        graphics.setColor(color);
    }
}
