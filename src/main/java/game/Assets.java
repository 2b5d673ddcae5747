package game;

import javax.microedition.lcdui.Image;

/**
 * The game screen's images: ScreenCanvas.loadGameImages loads them and freeResource(1) drops them.
 */
public final class Assets {

    // 10 frames of 35x35 in one row, one per tile kind; the row is GameState.palette
    public static Image tiles;

    // Drawn over a blinded cell
    public static Image blindImage;

    // 10 frames in one row, the digits 0 to 9, for DrawUtil.drawDigits
    public static Image digits;
}
