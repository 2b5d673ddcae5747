/*
 * Animates one timed effect on the tile grid, chosen by a type code: a blinking cover, connector
 * lines, sparks, markers or a sliding line of tiles. The constructor unpacks a config matrix by
 * type. update adds dt to elapsed and raises done, and draw renders the current frame from
 * elapsed, with cells 38 px apart from GameConfig.gridLeft and gridTop. The path type also changes
 * GameState: collectValues builds iSequence from the tiles beyond the current cell plus iValues.
 * When the last cell is reached, writeToBoard stores that sequence into tiles and visibleTiles.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.DrawUtil;
import app.ui.ScreenCanvas;

public final class BoardEffect {


    /**
     * Type codes stored in type; the constructor, update and draw each switch on them, and
     * EffectList compares them when cancelling or removing effects.
     */
    public static final int K_ELIMINATION_TYPE = 1;
    public static final int K_WAVES_TYPE = 2;
    public static final int K_PATH_TRAV_TYPE = 3;
    public static final int K_STORE_TYPE = 4;
    public static final int K_RESTORE_TYPE = 5;
    public static final int K_TRANSFORM_TYPE = 6;
    public static final int K_SPARK_TYPE = 7;

    /**
     * Static, so every effect shares one reference; draw passes it to DrawUtil.loadImage and keeps
     * the returned image, as with the connector images below.
     */
    public static Image bomboImage;

    // Используются для способности искры между костяшками
    public static Image eliminationImage;

    public static Image connectorHImage;
    public static Image connectorVImage;

    /**
     * Length of one whole run for waves, store, restore and spark, or of one cell-to-cell move for
     * the path type; elimination leaves it at 0.
     */
    private int duration;

    /**
     * Sum of the dt values given to update; draw derives a blink phase or frame index from it as
     * elapsed / iAnimPeriod.
     */
    private int elapsed;
    private int iAnimPeriod;
    public int type;
    /**
     * Path type only: 0 to 3, choosing the cases labelled up, left, down and right in
     * collectValues, writeToBoard and draw.
     */
    private int direction;
    /**
     * Path type only: index in iShape of the current cell's x, so (iShape[step], iShape[step + 1])
     * is that cell; it moves by 2 per cell.
     */
    private int step;
    /**
     * Once true, update does nothing and EffectList drops the effect on its next tick.
     */
    public boolean done;

    /**
     * Grid coordinates as flat x, y pairs, except for the waves type, which keeps a segment count
     * at index 0 followed by start, end and corner cells.
     */
    public int [] iShape;

    private int [] iValues;
    /**
     * Path type: the tiles to slide and finally write, built only by collectValues; draw and
     * writeToBoard read it, so collectValues has to run once before the first draw of a path
     * effect.
     */
    private int [] iSequence;

    /**
     * iConfig[0] holds timing numbers and iConfig[1] the shape; the path type also takes
     * iConfig[2] as iValues. A type with no case here, such as K_TRANSFORM_TYPE, keeps duration 0
     * and a null iShape, so update ends it on the first positive dt.
     */
    public BoardEffect(int type, int [][] iConfig) {

        this.type = type;

        elapsed = 0;
        done = false;

        switch (type) {


            case K_ELIMINATION_TYPE:

                // Elimination has no duration; only its period and its single cell are read.
                iAnimPeriod = iConfig[0][0];
                iShape = iConfig[1];

                break;

            case K_WAVES_TYPE:
            case K_STORE_TYPE:
            case K_RESTORE_TYPE:
            case K_SPARK_TYPE:

                iAnimPeriod = iConfig[0][0];
                duration = iConfig[0][1];
                iShape = iConfig[1];

                break;

            case K_PATH_TRAV_TYPE:
                // For the path type iConfig[0] holds duration then direction, not period then
                // duration.
                duration = iConfig[0][0];
                direction = iConfig[0][1];
                step = 0;
                iShape = iConfig[1];
                iValues = iConfig[2];

                break;


        }
    }

    /**
     * Only the spark type is handled: iValues gets 16 entries per element of iShape, each
     * nextRandom() % 2, filled two per pass. A shape of 4 numbers gives 64 entries from 32 passes.
     */
    public final void randomizeValues(GameState iState) {
        switch (type) {


            case K_SPARK_TYPE:

                iValues = new int [16 * iShape.length];
                for (int i = 0; i < iShape.length * 8; i++) {

                           iValues[2 * i] = iState.nextRandom() % 2;
                       iValues [2 * i + 1] = iState.nextRandom() % 2;
                       }



                break;


        }
    }

    public final void update(int dt, GameState iState) {

        if (done) {
            return;
        }

        switch (type) {


        // Elimination never sets done here; it lasts until done is set from outside, as
        // EffectList.cancelMatching does.
        case K_ELIMINATION_TYPE:

            elapsed += dt;
            return;

        case K_WAVES_TYPE:
        case K_STORE_TYPE:
        case K_RESTORE_TYPE:
        case K_TRANSFORM_TYPE:
        case K_SPARK_TYPE:
            elapsed += dt;
            // The test is strictly greater, so the effect is still drawn in a frame where elapsed
            // equals duration.
            if (elapsed > duration) {
                done = true;
            }
            break;

        case K_PATH_TRAV_TYPE:
            elapsed += dt;
            // Each completed move advances one cell. A shape of 3 cells (6 numbers) goes through
            // step 0, 2, 4 and 6, and the third completion writes to the board; step matches
            // iShape.length only for an even count.
            if (elapsed >= duration) {
                step += 2;
                // Если дошли до конца
                if (step == iShape.length) {
                    writeToBoard(iState);
                    done = true;
                    return;
                } else {
                    // Обнулить счетчик
                    elapsed = 0;

                    // The reset above drops any overshoot past duration, and collectValues
                    // rebuilds iSequence for the new current cell before the next draw.
                    collectValues(iState);
                }
            }

            break;


        }
    }

    /**
     * Runs after step has passed the last pair, so step - 2 and step - 1 address the final cell.
     * From there, iSequence is written one cell per entry: toward row 0 (case 0), column 0 (case
     * 1), the last row (case 2) or the last column (case 3). Writing stops when the sequence or
     * the grid runs out, and entries past the edge are dropped. Each write is copied to
     * visibleTiles and lowers emptyCells; then the column (vertical cases) or row (horizontal
     * cases) is unlocked and refresh runs.
     */
    public final void writeToBoard(GameState iState) {

        int x;
        int y;

        switch (direction) {

            case 0:
                // up
                x = iShape[step - 2];
                y = iShape[step - 1];
                // Example: final cell (3, 4) with 3 entries writes rows 4, 3 and 2 of column 3;
                // with 7 entries only rows 4 to 0 are written.
                for(int i = 0, iv = 0; (y > -1) && (i < iSequence.length); y --){

                    iState.tiles[y][x] = iSequence[iv ++];
                    iState.visibleTiles[y][x] = iState.tiles[y][x];
                    iState.emptyCells --;
                    i ++;
                }

                iState.columnLocked[x] = false;

                break;

            case 1:

                // left
                x = iShape[step - 2];
                y = iShape[step - 1];
                for(int i = 0, iv = 0; (x > -1) && (i < iSequence.length); x--){

                    iState.tiles[y][x] = iSequence[iv ++];
                    iState.visibleTiles[y][x] = iState.tiles[y][x];
                    iState.emptyCells --;
                    i ++;
                }

                iState.rowLocked[y] = false;

                break;

            case 2:
                // down
                x = iShape[step - 2];
                y = iShape[step - 1];
                for(int i = 0, iv = 0; (y < GameConfig.rows) && (i < iSequence.length); y ++){

                    iState.tiles[y][x] = iSequence[iv ++];
                    iState.visibleTiles[y][x] = iState.tiles[y][x];
                    iState.emptyCells --;
                    i ++;
                }

                iState.columnLocked[x] = false;

                break;

            case 3:
                // right
                x = iShape[step - 2];
                y = iShape[step - 1];

                for(int i = 0, iv = 0; (x < GameConfig.columns) && (i < iSequence.length); x++){

                    iState.tiles[y][x] = iSequence[iv ++];
                    iState.visibleTiles[y][x] = iState.tiles[y][x];
                    iState.emptyCells --;
                    i ++;
                }

                iState.rowLocked[y] = false;

                break;
        }

        iState.refresh();
    }




    /**
     * Builds iSequence for the current cell (iShape[step], iShape[step + 1]). It takes the
     * non-empty tiles of that cell's column or row on one side of it: rows above (case 0), columns
     * to the left (case 1), rows below (case 2) or columns to the right (case 3). They are listed
     * nearest first and -1 cells are skipped, so gaps close; all of iValues follows. Only the tile
     * matrix is read.
     */
    public final void collectValues(GameState ig) {
        int [] iBuffer;

        int iFillIndex = 0;

        int iTo ;
        int iFrom;

        switch (direction) {

            case 0:

                // up

                iTo = iShape[step + 1];

                // Sized y + 1 while only y rows lie above the cell, so it cannot overflow.
                iBuffer = new int [iTo + 1];
                iFrom = 0;
                iTo = iShape[step + 1] - 1;

                for(; iTo > -1; iTo --){

                    if (ig.tiles[iTo][iShape[step]] != -1){

                        iBuffer[iFrom ++] = ig.tiles[iTo][iShape[step]];
                    }
                }

                // Every case copies the same way: the first iFrom buffer entries, then all of
                // iValues.
                iSequence = new int [iFrom + this.iValues.length];
                iFillIndex = 0;
                for (int i = iFillIndex; i < iFrom; i ++) {
                    this.iSequence[iFillIndex ++] = iBuffer[i];
                }
                iFillIndex = iFrom;
                for (int i = 0; i < this.iValues.length; i ++) {
                    this.iSequence[iFillIndex ++] = this.iValues[i];
                }

                break;

            case 1:

                // left

                iFrom = 0;
                iTo = iShape[step];

                iBuffer = new int [iTo];

                iTo = iShape[step];
                iFrom = 0;

                // iTo counts down from x to 1 and column iTo - 1 is read, covering columns x - 1
                // to 0 with a buffer of exactly x entries.
                for(; iTo > 0; iTo --){
                    if (ig.tiles[iShape[step + 1]][iTo - 1] != -1){
                        iBuffer[iFrom ++] = ig.tiles[iShape[step + 1]][iTo - 1];
                    }
                }

                iSequence = new int [iFrom + this.iValues.length];
                iFillIndex = 0;
                for (int i = iFillIndex; i < iFrom; i ++) {
                    this.iSequence[iFillIndex ++] = iBuffer[i];
                }
                iFillIndex = iFrom;
                for (int i = 0; i < this.iValues.length; i ++) {
                    this.iSequence[iFillIndex ++] = this.iValues[i];
                }

                break;

             case 2:
                // down

                iTo = GameConfig.rows - iShape[step + 1] - 1;
                // Rows y + 1 to rows - 1 make exactly rows - y - 1 entries.
                iBuffer = new int [iTo];
                iFrom = 0;
                iTo = iShape[step + 1] + 1;
                for(;iTo < GameConfig.rows; iTo ++){
                    if (ig.tiles[iTo][iShape[step]] != -1) {
                        iBuffer[iFrom ++] = ig.tiles[iTo][iShape[step]];
                    }
                }

                iSequence = new int [iFrom + this.iValues.length];
                iFillIndex = 0;
                for (int i = iFillIndex; i < iFrom; i ++) {
                    this.iSequence[iFillIndex ++] = iBuffer[i];
                }
                iFillIndex = iFrom;
                for (int i = 0; i < this.iValues.length; i ++) {
                    this.iSequence[iFillIndex ++] = this.iValues[i];
                }

                break;


            case 3:
                // right

                iTo = GameConfig.columns - iShape[step] - 1;
                // Example: cell (2, 1) on 8 columns reads row 1, columns 3 to 7, into a buffer of
                // 8 - 2 - 1 = 5; if columns 4 and 6 hold -1, iFrom is 3 and iSequence is those
                // three tiles followed by iValues.
                iBuffer = new int [iTo];
                iFrom = 0;
                iTo =  iShape[step] + 1;
                for(;iTo < GameConfig.columns; iTo ++){
                    if(ig.tiles[iShape[step + 1]][iTo] != -1) {
                        iBuffer[iFrom ++] = ig.tiles[iShape[step + 1]][iTo];
                    }
                }

                iSequence = new int [iFrom + this.iValues.length];
                iFillIndex = 0;
                for (int i = iFillIndex; i < iFrom; i ++) {
                    this.iSequence[iFillIndex ++] = iBuffer[i];
                }

                iFillIndex = iFrom;
                for (int i = 0; i < this.iValues.length; i ++) {
                    this.iSequence[iFillIndex ++] = this.iValues[i];
                }

                break;
        }
    }

    public final void draw(Graphics g, GameState iState) {

        int x;
        int y;

        int aj;

        switch (type) {

            case K_ELIMINATION_TYPE:

                // Covers the cell with a black 35 × 35 square on even phases: with period 200 it
                // is covered during 0–199, shown during 200–399, and so on.
                if (elapsed / iAnimPeriod % 2 == 0) {
                    int iColor = g.getColor();
                    g.setColor(0);
                    g.fillRect(GameConfig.gridLeft + iShape[0] * 38, GameConfig.gridTop + iShape[1] * 38, 35, 35);
                    g.setColor(iColor);
                }
                break;

            case K_WAVES_TYPE:


                // iShape[0] is the segment count: 1 joins start (1, 2) straight to end (3, 4), 2
                // goes through corner (5, 6), and 3 goes through corners (5, 6) then (7, 8).
                switch (iShape[0]) {

                case 1:
                    // прямая
                    drawConnector(g, iShape[1], iShape[2], iShape[3], iShape[4]);
                    break;
                case 2:
                    // один поворот
                    drawConnector(g, iShape[1], iShape[2], iShape[5], iShape[6]);
                    drawConnector(g, iShape[5], iShape[6], iShape[3], iShape[4]);
                    break;
                case 3:
                    // два поворота
                    drawConnector(g, iShape[1], iShape[2], iShape[5], iShape[6]);
                    drawConnector(g, iShape[7], iShape[8], iShape[3], iShape[4]);
                    drawConnector(g, iShape[5], iShape[6], iShape[7], iShape[8]);
                    break;


                }

                eliminationImage = DrawUtil.loadImage(eliminationImage, "elimination.png");

                        aj = elapsed / iAnimPeriod;
                        // i takes only 1 and 3, marking the start and end cells with frame aj of a
                        // 4-frame strip, shifted 8 px up and left.
                        for (int i = 1; i < 5; i = i + 2) {

                            x = GameConfig.gridLeft + iShape[i] * 38;
                            y = GameConfig.gridTop + iShape[i + 1] * 38;

                            DrawUtil.drawClippedImage(
                                    g, eliminationImage, x - 8, y - 8, 4, 1, aj, 0);
                        }

                break;

            case K_PATH_TRAV_TYPE:

                // Clipping to the grid hides the parts of the sliding line that fall outside it;
                // the clip returns to the whole screen afterwards.
                g.setClip(GameConfig.gridLeft, GameConfig.gridTop, GameConfig.gridPixelWidth, GameConfig.gridPixelHeight);

                switch (direction) {

                case 0:

                    // up
                    x = GameConfig.gridLeft + iShape[step] * 38;
                    y = GameConfig.gridTop + iShape[step + 1] * 38;

                    // At elapsed 0 the first tile is drawn 35 px above the current cell, and at
                    // elapsed = duration it is on the cell; each later tile sits 38 px farther up.
                    y += 35 * elapsed / duration;

                    for(int i = 0; i < iSequence.length; i ++) {

                        y -= 35;
                        DrawUtil.drawClippedImage( g, Assets.tiles, x, y, 10, 1, iSequence[i], iState.palette);
                        y -= 3;
                    }


                    break;

                case 1:

                    // left
                    x = GameConfig.gridLeft + iShape[step] * 38;
                    y = GameConfig.gridTop + iShape[step + 1] * 38;

                    // As in case 0 but along x: the first tile starts 35 px left of the cell and
                    // reaches it when elapsed equals duration.
                    x += 35 * elapsed / duration;

                    for(int i = 0; i < iSequence.length; i ++) {

                        x -= 35;
                        DrawUtil.drawClippedImage(
                                g, Assets.tiles, x, y, 10, 1, iSequence[i], iState.palette);
                        x -= 3;
                    }

                    break;

                case 2:
                    // down

                    x = GameConfig.gridLeft + iShape[step] * 38;
                    y = GameConfig.gridTop + iShape[step + 1] * 38;

                    // The offset shrinks instead: the first tile starts 35 px below the cell and
                    // reaches it at elapsed = duration, with later tiles 38 px farther down.
                    y += 35 * (duration - elapsed) / duration;

                    for(int i = 0; i < iSequence.length; i ++) {

                        DrawUtil.drawClippedImage(
                                g, Assets.tiles, x, y, 10, 1, iSequence[i], iState.palette);
                        y += 38 ;
                    }

                    break;

                case 3:
                    // right

                    x = GameConfig.gridLeft + iShape[step] * 38;
                    y = GameConfig.gridTop + iShape[step + 1] * 38;

                    x += 35 * (duration - elapsed) / duration;

                    for(int i = 0; i < iSequence.length; i ++) {

                        DrawUtil.drawClippedImage(
                                g, Assets.tiles, x, y, 10, 1, iSequence[i], iState.palette);
                        x += 38;
                    }

                    break;

                }
                g.setClip(0, 0, ScreenCanvas.screenWidth, ScreenCanvas.screenHeight);

                break;

            case K_STORE_TYPE:

                // Odd phases draw nothing, so the marks blink with period iAnimPeriod.
                if(elapsed / iAnimPeriod % 2 == 1) {
                    return;
                }

                for (int i = 0; i < iShape.length; i = i + 2) {
                    x = GameConfig.gridLeft + iShape[i] * 38;
                    y = GameConfig.gridTop + iShape[i + 1] * 38;

                    g.drawImage(GameState.markImage, x, y, 0);

                }

                break;

            case K_RESTORE_TYPE:

                if(elapsed / iAnimPeriod % 2 == 1) {
                    return;
                }

                // Frame aj of a 3-frame strip is drawn on every listed cell, only on even phases
                // because of the return above.
                bomboImage = DrawUtil.loadImage(bomboImage, "bombo.png");
                aj = elapsed / iAnimPeriod;

                 for (int i = 0; i < iShape.length; i = i + 2) {
                    x = GameConfig.gridLeft + iShape[i] * 38;
                    y = GameConfig.gridTop + iShape[i + 1] * 38;

                    DrawUtil.drawClippedImage(
                                    g, bomboImage, x, y, 3, 1, aj, 0);
                }
                break;


            case K_SPARK_TYPE:

                eliminationImage = DrawUtil.loadImage(eliminationImage, "elimination.png");

                aj = elapsed / iAnimPeriod;
                for (int i = 0; i < iShape.length; i = i + 2) {

                    // Adding 17 moves the point to the middle of the 35 px tile; the image is then
                    // drawn 8 px up and left of it.
                    x = GameConfig.gridLeft + iShape[i] * 38 + 17;
                    y = GameConfig.gridTop + iShape[i + 1] * 38 + 17;

                    DrawUtil.drawClippedImage(
                            g, eliminationImage, x - 8, y - 8, 4, 1, aj, 0);

                }


                break;


        }
    }

    /**
     * Draws a 5 px strip between two grid points by tiling con_v.png or con_h.png: vertical when
     * x1 == x2, otherwise horizontal at row y1. The ends are sorted first, so point order does not
     * matter. Example: column 2 from row 1 to row 4 gives x = gridLeft + 91 and runs from gridTop
     * + 58 to gridTop + 167, height 109.
     */
    private void drawConnector(Graphics g, int x1, int y1, int x2, int y2) {

        int AX1 = 0;
        int AY1 = 0;
        int AX2 = 0;
        int AY2 = 0;

        // -1 и columns/rows означают край за пределами поля

        if (x1 == x2 ) {

            connectorVImage = DrawUtil.loadImage(connectorVImage, "con_v.png");

            AX1 = x1;

            if (AX1 == -1) { AX1 = GameConfig.leftMargin;}
            else if (AX1 == GameConfig.columns) {AX1 = GameConfig.rightPanelX;}
            else {AX1 = GameConfig.gridLeft + AX1 * 38 + 15;}

            AY1 = (y1 > y2 ? y2 : y1);
            AY2 = (y1 > y2 ? y1 : y2);

            // Only the upper end is checked for the top edge (-1) and only the lower end for the
            // bottom edge (rows).
            if (AY1 != -1) { AY1 = GameConfig.gridTop + AY1 * 38 + 20;}
            else {AY1 = GameConfig.topPanelY + 5;}

            if (AY2 != GameConfig.rows) { AY2 = GameConfig.gridTop + AY2 * 38 + 15;}
            else {AY2 = GameConfig.footerY;}

            DrawUtil.tileImage(g, connectorVImage, AX1, AY1, 5, AY2 - AY1);
        } else {

            connectorHImage = DrawUtil.loadImage(connectorHImage, "con_h.png");

            // The horizontal strip's y comes from y1 alone.
            if (y1 == -1) { AY1 = GameConfig.topPanelY;}
            else if (y1 == GameConfig.rows) {AY1 = GameConfig.footerY;}
            else {AY1 = GameConfig.gridTop + y1 * 38 + 17;}

            AX1 = (x1 > x2 ? x2 : x1);
            AX2 = (x1 > x2 ? x1 : x2);

            if (AX1 == -1) { AX1 = GameConfig.leftMargin + 5;}
            else {AX1 = GameConfig.gridLeft + AX1 * 38 + 20;}


            if (AX2 == GameConfig.columns) { AX2 = GameConfig.rightPanelX;}
            else {AX2 = GameConfig.gridLeft + AX2 * 38 + 15;}

            DrawUtil.tileImage(g, connectorHImage, AX1, AY1, AX2 - AX1, 5);

            }

    }

}
// :~
