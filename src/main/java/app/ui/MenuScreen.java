/*
 * Runs the menu of five items and the text pages that Music, Help and About open. `page` at -1
 * means the list is shown. Up, left, 2 and 4 move the highlight back, and down, right, 8 and 6
 * move it forward, wrapping at both ends. Fire or 5 starts the game, quits, or opens page 0 of the
 * highlighted item. While a page is shown, `handleKeyPressed` turns pages or returns to the list.
 * `drawFrame` draws either the list or a box whose title and text come from `pageTexts`, with the
 * text broken into lines by `wrap`.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The menu, and the text pages of its music, help and about items. Those three labels are the keys
 * that DrawUtil.getLocalizedText takes.
 */
public final class MenuScreen extends ScreenCanvas {

    /**
     * The order must match the `ITEM_` constants, and the menu draws the items top to bottom in
     * this order; the key handler wraps the highlight with `items.length`.
     */
    static final String[] items = {"Новая игра", "Музыка", "Помощь", "Об игре", "Выход"};
    static final int ITEM_START = 0;
    static final int ITEM_MUSIC = 1;
    static final int ITEM_HELP = 2;
    static final int ITEM_ABOUT = 3;
    static final int ITEM_EXIT = 4;

    /**
     * Always kept in 0..4 by the modular steps below. While a page is open it names the item whose
     * page is shown, so `pageCount`, `pageTexts` and `drawFrame` all read it.
     */
    int selected;
    // -1 shows the menu, otherwise the page of the selected item
    int page = -1;

    /**
     * Help has three pages, about two, music one.
     */
    final int pageCount() {
        // The count follows `selected`, so it is only meaningful while that item's page is open.
        if (this.selected == MenuScreen.ITEM_HELP) {
            return 3;
        }
        return this.selected == MenuScreen.ITEM_ABOUT ? 2 : 1;
    }

    public final void handleKeyPressed(final int keyCode, final int action) {
        // Each direction accepts both the game action and the numeric key, so the menu also works
        // on keypads whose digits have no game action.
        final boolean fire = action == FIRE || keyCode == KEY_NUM5;
        final boolean back = action == UP || action == LEFT || keyCode == KEY_NUM2 || keyCode == KEY_NUM4;
        final boolean next = action == DOWN || action == RIGHT || keyCode == KEY_NUM8 || keyCode == KEY_NUM6;
        if (this.page < 0) {
            if (back) {
                // Adding length-1 instead of subtracting 1 keeps the operand non-negative, so `%`
                // cannot go below zero: from 0 it gives (0+5-1)%5 = 4, wrapping to the last item.
                this.selected = (this.selected + MenuScreen.items.length - 1) % MenuScreen.items.length;
            } else if (next) {
                // From the last item, 4, this gives (4+1)%5 = 0, wrapping to the top.
                this.selected = (this.selected + 1) % MenuScreen.items.length;
            } else if (fire) {
                this.choose();
            }
            return;
        }
        // The music page has one page and takes only yes or no; every other key is ignored here,
        // so the page stays open until one of them is pressed.
        if (this.selected == MenuScreen.ITEM_MUSIC) {
            // Yes with the left soft key or fire, no with the right soft key
            if (keyCode == -6 || fire) {
                // Either answer also closes the page, back to the list with Music still
                // highlighted.
                MenuScreen.setSound(true);
                this.page = -1;
            } else if (keyCode == -7) {
                MenuScreen.setSound(false);
                this.page = -1;
            }
            return;
        }
        // On Help and About either soft key returns to the list, and `selected` is left as it was
        // so the same item stays highlighted.
        if (keyCode == -6 || keyCode == -7) {
            this.page = -1;
        } else if ((fire || next) && this.page + 1 < this.pageCount()) {
            ++this.page;
        } else if (back && this.page > 0) {
            --this.page;
        }
    }

    private void choose() {
        // Start and Exit leave this screen through `GameMidlet`; the other three items open their
        // first page.
        switch (this.selected) {
            case ITEM_START: {
                GameMidlet.instance.switchScreen(2);
                return;
            }
            case ITEM_EXIT: {
                GameMidlet.instance.quit(false);
                return;
            }
            default: {
                this.page = 0;
            }
        }
    }

    /**
     * With sound on the music is loaded now if the game already is, or else with the game.
     */
    static final void setSound(final boolean on) {
        ScreenCanvas.soundOn = on;
        if (!on) {
            // `freeResource(3)` closes the player and clears it, so turning sound on again loads a
            // new one.
            ScreenCanvas.freeResource(3);
        } else if (ScreenCanvas.gameLoaded) {
            // `loadGameSounds` returns at once if a player already exists, so repeated yes answers
            // load the music only once.
            ScreenCanvas.loadGameSounds();
        }
    }

    /**
     * Sets the page flags for the shown page and returns {title, text}.
     */
    final String[] pageTexts() {
        // The label doubles as the lookup key. The flags are set before the lookups because
        // `getLocalizedText` reads them: page 1 sets only `altText`, and page 2 sets both
        // `altText` and `lastPage`.
        final String key = MenuScreen.items[this.selected];
        ScreenCanvas.altText = this.page > 0;
        ScreenCanvas.lastPage = this.page > 1;
        // `titleOnly` is true only around the About title lookup and is cleared before the body
        // lookup, so the body never sees it; other items use the label itself as title.
        ScreenCanvas.titleOnly = this.selected == MenuScreen.ITEM_ABOUT;
        final String title = this.selected == MenuScreen.ITEM_ABOUT ? DrawUtil.getLocalizedText(key) : key;
        ScreenCanvas.titleOnly = false;
        return new String[]{title, DrawUtil.getLocalizedText(key)};
    }

    /**
     * Breaks lines at the two characters backslash and n, at a real newline, and before a word
     * that would pass width; a word wider than a line is cut.
     */
    public static final Vector wrap(final String text, final Font font, final int width) {
        // The loop runs one past the end and feeds a sentinel `'\n'`, so the last line is always
        // flushed; empty text therefore yields one empty line.
        final Vector lines = new Vector();
        final StringBuffer line = new StringBuffer();
        for (int i = 0; i <= text.length(); ++i) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            // The `++i` consumes the `'n'` of the two-character escape so it is not appended as
            // text.
            if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n') {
                c = '\n';
                ++i;
            }
            if (c == '\n') {
                lines.addElement(line.toString().trim());
                line.setLength(0);
                continue;
            }
            line.append(c);
            final String s = line.toString();
            // The overflow is found only after the character is appended, so the break falls at
            // the last space: "hello world" overflowing at the `'d'` gives cut 5, line "hello",
            // carry "world".
            if (font.stringWidth(s) > width) {
                int cut = s.lastIndexOf(' ');
                // With no space, or only a leading one, the cut falls before the last character:
                // "abcdefg" overflowing gives "abcdef" and carries "g".
                if (cut <= 0) {
                    cut = s.length() - 1;
                }
                lines.addElement(s.substring(0, cut).trim());
                line.setLength(0);
                // Trimming the carry drops the space it starts with.
                line.append(s.substring(cut).trim());
            }
        }
        return lines;
    }

    public final void drawFrame(final Graphics g) {
        // Packs the three components into the 0xRRGGBB form that `setColor` takes.
        final int colour = LayoutConfig.colorRed << 16 | LayoutConfig.colorGreen << 8 | LayoutConfig.colorBlue;
        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setColor(0);
        g.fillRect(0, 0, ScreenCanvas.screenWidth, ScreenCanvas.screenHeight);
        g.setFont(font);
        if (this.page < 0) {
            for (int i = 0; i < MenuScreen.items.length; ++i) {
                // Items are spaced at a fixed pitch from `menuTop`, and nothing here keeps the
                // last item on screen.
                final int y = LayoutConfig.menuTop + i * (LayoutConfig.itemHeight + LayoutConfig.itemSpacing);
                if (i == this.selected) {
                    g.setColor(colour);
                    // Subtraction binds tighter than `>>`, so this is half the space left beside
                    // the bar, which centres it.
                    g.fillRect(ScreenCanvas.screenWidth - LayoutConfig.menuWidth >> 1, y, LayoutConfig.menuWidth, LayoutConfig.itemHeight);
                }
                g.setColor(0xffffff);
                // Centres the font vertically within the item's band.
                g.drawString(MenuScreen.items[i], ScreenCanvas.screenWidth / 2, y + (LayoutConfig.itemHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
            }
            return;
        }
        // A box with the title over the wrapped text, arrows for more pages and the soft keys below
        final String[] texts = this.pageTexts();
        final int left = LayoutConfig.boxLeft;
        final int top = LayoutConfig.boxTop;
        final int bottom = top + LayoutConfig.boxBottom;
        g.setColor(colour);
        g.drawRect(left, top, LayoutConfig.boxWidth - 1, LayoutConfig.boxBottom);
        g.setColor(0xffffff);
        g.drawString(texts[0], ScreenCanvas.screenWidth / 2, top + LayoutConfig.offsetY, Graphics.TOP | Graphics.HCENTER);
        final Vector lines = MenuScreen.wrap(texts[1], font, LayoutConfig.textWidth);
        for (int i = 0; i < lines.size(); ++i) {
            g.drawString((String) lines.elementAt(i), left + LayoutConfig.padding, top + LayoutConfig.titleHeight + LayoutConfig.offsetY * 2 + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        // fillTriangleDown has its apex on top, so it points up at the page before
        if (this.page > 0) {
            DrawUtil.fillTriangleDown(g, ScreenCanvas.screenWidth / 2, top - LayoutConfig.offsetX, 4, colour);
        }
        if (this.page + 1 < this.pageCount()) {
            // Drawn below the box only while a next page exists, the same test that lets fire or
            // next advance.
            DrawUtil.fillTriangleUp(g, ScreenCanvas.screenWidth / 2, bottom + 2, 4, colour);
        }
        final int y = ScreenCanvas.screenHeight - font.getHeight() - 2;
        // The labels match the keys the handler takes: yes on the left soft key, no on the right.
        // Other pages label only the right soft key, though the left one also goes back.
        if (this.selected == MenuScreen.ITEM_MUSIC) {
            g.drawString("Да", 2, y, Graphics.TOP | Graphics.LEFT);
            g.drawString("Нет", ScreenCanvas.screenWidth - 2, y, Graphics.TOP | Graphics.RIGHT);
        } else {
            g.drawString("Назад", ScreenCanvas.screenWidth - 2, y, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
