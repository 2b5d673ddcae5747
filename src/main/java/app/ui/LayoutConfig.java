/*
 * Screen layout values, colours and fixed texts, set once in the static initializer when the class
 * is first used. Some values are derived from others, and boxLeft and boxTop depend on
 * ScreenCanvas.screenWidth and screenHeight. Those sizes must therefore hold their final values
 * before any LayoutConfig field is first read, or the box position stays fixed at what they were
 * then.
 */
package app.ui;

public final class LayoutConfig {

    public static String serverUrl;
    public static int colorRed;
    public static int colorGreen;
    public static int slideDuration;
    public static int offsetX;
    public static int colorBlue;
    public static int boxLeft;
    public static int boxWidth;
    public static int textTop;
    public static int itemHeight;
    public static int textWidth;
    public static int marginTop;
    public static int titleHeight;
    public static int iconSize;
    public static int offsetY;
    public static int itemSpacing;
    public static int marginLeft;
    public static int buttonGap;
    public static int buttonTop;
    public static int boxTop;
    public static int boxBottom;
    public static int titleGap;
    public static int menuTop;
    public static int menuBottom;
    public static int padding;
    public static int rowHeight;
    public static int footerHeight;
    public static int iconOffset;
    public static int hideOffset;
    public static int menuWidth;
    public static String[] infoTexts;

    public static int infoBoxX;
    public static int infoBoxY;

    public static int imageCenterX;

    static {
        infoBoxX = -71;
        infoBoxY = -60;
        hideOffset = 86;

        buttonGap = 36;
        // x of mf2.png beside mf1.png in IntroScene
        buttonTop = 176;
        imageCenterX = -59;
        LayoutConfig.serverUrl = "http://portal.example/gamecms/go/jpgd";
        LayoutConfig.infoTexts = new String[]{"\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0432\u0441\u0435 \u0442\u043e\u0447\u043a\u0438", "\u0422\u0430\u0440\u0438\u0444 : 5 \u044e\u0430\u043d\u0435\u0439 / \u0432\u0440\u0435\u043c\u044f", "\u041f\u0440\u0438\u043c\u0435\u0447\u0430\u043d\u0438\u0435: \u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0432\u0441\u0435 \u0442\u043e\u0447\u043a\u0438 \u043e\u043f\u043b\u0430\u0447\u0438\u0432\u0430\u0435\u0442\u0441\u044f 5 \u044e\u0430\u043d\u0435\u0439", "\u0412\u044b\u0431\u0440\u0430\u0442\u044c ?"};
        LayoutConfig.colorRed = 150;
        LayoutConfig.colorGreen = 150;
        LayoutConfig.colorBlue = 150;
        LayoutConfig.menuTop = 106;
        LayoutConfig.menuBottom = 280;
        LayoutConfig.menuWidth = 224;
        LayoutConfig.padding = 11;
        // 224 * 10 / 5 gives 448.
        LayoutConfig.slideDuration = LayoutConfig.menuWidth * 10 / 5;
        LayoutConfig.footerHeight = 37;
        LayoutConfig.titleHeight = 15;
        LayoutConfig.titleGap = 40;
        LayoutConfig.rowHeight = 46;
        LayoutConfig.boxWidth = 240;
        LayoutConfig.boxBottom = 249;

        // Box width minus padding on both sides: 240 - 22 = 218.
        LayoutConfig.textWidth = LayoutConfig.boxWidth - LayoutConfig.padding * 2;

        // 249 - 15 - 40 = 194.
        LayoutConfig.textTop = LayoutConfig.boxBottom - LayoutConfig.titleHeight - LayoutConfig.titleGap;
        // Box is centred on the screen
        LayoutConfig.boxLeft = ScreenCanvas.screenWidth - LayoutConfig.boxWidth >> 1;
        // Subtraction binds tighter than the shift, so this is (screenHeight - 249 - 37) >> 1. A
        // 320-pixel screen gives 34 >> 1 = 17. A screen shorter than 286 gives a negative top,
        // rounded toward minus infinity.
        LayoutConfig.boxTop = ScreenCanvas.screenHeight - LayoutConfig.boxBottom - LayoutConfig.footerHeight >> 1;

        LayoutConfig.offsetX = 7;
        LayoutConfig.offsetY = 6;
        LayoutConfig.itemHeight = 23;
        LayoutConfig.itemSpacing = 10;
        LayoutConfig.iconSize = 66;
        // 66 + 78 gives 144.
        LayoutConfig.iconOffset = LayoutConfig.iconSize + 78;
        LayoutConfig.marginLeft = LayoutConfig.padding * 3;
        LayoutConfig.marginTop = 42;
    }
}
