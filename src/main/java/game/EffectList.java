/*
 * Keeps the active BoardEffects and the tile matrix that is actually drawn. tick advances the
 * fade, blind and third timers, rebuilding board from GameState.visibleTiles when fade or blind
 * change. It then updates each unfinished effect and drops the finished ones. drawBoard and
 * drawEffects render board and the effects. saveLayout keeps copies of two shape rows in
 * savedLayout while its store effect lives.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.DrawUtil;

/**
 * <B>Описание:</B><BR>
 * Список визуальных эффектов на игровом поле.
 */


public final class EffectList
{
    // Список эффектов
    private Vector effects;

    // Состояние поля для вывода, строится по одной из матриц GameState
    public int [][] board;
    
    /**
     * Filled by saveLayout; removing a finished store effect resets both rows to empty arrays.
     */
    public int [][] savedLayout = new int[2][0];

    /**
     * The Vector is created on first use, so tick, cancelMatching, removeFinished and drawEffects
     * return early while it is null.
     */
    public final void addEffect(BoardEffect e) {
        if (effects == null) {
            effects = new Vector();
        }
        effects.addElement(e);
   
    }

    // active, limit, current, ... для исчезновения, ослепления и третьего таймера
    public int [][] timers = {{0, 5000, 2000, 0, -1}, {0, 5000, 0, -1, -1}, {0, 5000, 0}};

    /**
     * Copies iTiles into a new board of the same size, but the loops use GameConfig.rows ×
     * columns, so iTiles must be at least that large. While fading, non-empty tiles are counted in
     * row order and every other one becomes -1. Phase 0 hides the 2nd, 4th and so on; phase 1 and
     * the initial -1 hide the 1st, 3rd and so on. Blinding runs after fading, so a blinded cell
     * reads 10 even where fading emptied it.
     */
    public final void buildBoard(int [][] iTiles) {

        board = new int [iTiles.length][iTiles[0].length];

        int fadeCounter = 0;
        for(int i = 0; i < GameConfig.rows; i++){
            for(int j = 0; j < GameConfig.columns; j++){
                int iValue;
                iValue = iTiles[i][j];

                board[i][j] = iValue;

                if(iValue != -1 && timers[0][0] == 1){
                    fadeCounter++;
                    if((fadeCounter + timers[0][4]) % 2 == 0) {
                        board[i][j] = -1;
                    }
                }
            }
        }

        // 10 - клетка под ослеплением
        if(timers[1][0] == 1){
            // Row timers[1][3] is blinded when set; otherwise column timers[1][4] is used, so an
            // active blind needs one of them other than -1.
            if(timers[1][3] != -1){
            for(int j = 0; j < GameConfig.columns; j++){
                  board[timers[1][3]][j] = 10;
                }
            }else{
                for(int i = 0; i < GameConfig.rows; i++){
                  board[i][timers[1][4]] = 10;
            }

        }
        }

    }

    /**
     * Timer rows are laid out differently. For fading, [2] is the blink period, [3] the elapsed
     * time and [4] the phase. For blinding, [2] is elapsed and [3] and [4] are the row and column.
     * The third row only counts [2] up to [1] and then clears its flag.
     */
    public final void tick(int dt, GameState iState) {

        // Обработка эффектов исчезновения цвета
        if(timers[0][0] == 1){
           int previous = timers[0][3];
           timers[0][3] += dt;
           if(timers[0][3] >= timers[0][1]){
              timers[0][0] = 0;
              buildBoard(iState.visibleTiles);
           }else{
               // The phase flips when elapsed crosses a multiple of the period. Example: period
               // 2000 and elapsed 1950 plus dt 60 gives 2010; 1950 / 2000 = 0 differs from 2010 /
               // 2000 = 1, so the phase flips and board is rebuilt.
               if(previous / timers[0][2] != timers[0][3] / timers[0][2]){
                   timers[0][4]++;
                   timers[0][4] %=2;
                   buildBoard(iState.visibleTiles);
                }
            }
       }
        // Дорботка по ослеплению
         if(timers[1][0] == 1){
        timers[1][2] += dt;
           if(timers[1][2] >= timers[1][1]){
             timers[1][0] = 0;
             timers[1][3] = -1;
             timers[1][4] = -1;
             // Clearing row and column before the rebuild puts the tiles back in the blinded line.
             buildBoard(iState.visibleTiles);

         }
       }
       if(timers[2][0] == 1){
          timers[2][2] += dt;
           if(timers[2][2] >= timers[2][1]){
              timers[2][0] = 0;
       }
    }

        if (effects == null) {
            return;
        }
        // Effects that finish in this loop are removed by removeFinished right after it.
        for (int i = 0; i < effects.size(); i ++) {
            BoardEffect e = (BoardEffect) (effects.elementAt(i));
            if (! e.done) {
                e.update(dt, iState);
            }
        }
        removeFinished();
    }

    /**
     * Marks done the first effect of the given type whose iShape starts with the given values.
     * Only iShape.length entries are compared, so the stored shape must be at least that long. The
     * effect stays listed until the next tick removes it.
     */
    public final void cancelMatching(int type, int [] iShape) {
        int iCount, n;
        if (effects == null) {
            return;
        }

        iCount = effects.size();
        for (n = 0; n < iCount; n ++) {
            BoardEffect e = (BoardEffect) (effects.elementAt(n));
            if (e.type == type) {

                boolean matches = true;

                for (int i = 0; i < iShape.length; i ++) {
                    if (iShape[i] != e.iShape[i]) {
                        matches = false;
                        break;
                    }
                }
                if (matches) {
                    e.done = true;
                    return;
                }
            }
        }
    }

    public final void saveLayout(int [][] iState) {
        BoardEffect e;
        // iState[2] gives the store effect's blink period and duration and iState[0] the marked
        // cells; rows 0 and 1 are then copied into new arrays.
        e = new BoardEffect(BoardEffect.K_STORE_TYPE, new int [][] { iState[2], iState[0] } );
        savedLayout[0] = new int[iState[0].length];
        System.arraycopy(iState[0], 0, savedLayout[0], 0, iState[0].length);

        savedLayout[1] = new int[iState[1].length];
        System.arraycopy(iState[1], 0, savedLayout[1], 0, iState[1].length);

        addEffect(e);
    }

    public final void addEffectFrom(int [][] iState) {
        // For the restore effect, iState[1] gives the period and duration and iState[2] the cells.
        addEffect(new BoardEffect(BoardEffect.K_RESTORE_TYPE, new int [][] { iState[1], iState[2] } ));
    }

    private final void removeFinished() {
        int iCount, n;
        if (effects == null) {
            return;
        }

        iCount = effects.size();
        for (n = 0; n < iCount; n ++) {
            BoardEffect e = (BoardEffect) (effects.elementAt(n));
            if (e.done) {
                if (e.type == BoardEffect.K_STORE_TYPE) {
                    savedLayout = new int [][] { { }, { }};
                }

                effects.removeElementAt(n);
                // Stepping n and iCount back keeps the element that slid into slot n from being
                // skipped.
                n --;
                iCount --;
            }
        }

    }

    public final void drawEffects(Graphics g, GameState iState) {

        if (effects == null) {
            return;
        }

        int iCount = effects.size();
        for (int i = 0; i < iCount; i ++) {
            BoardEffect e = (BoardEffect) (effects.elementAt(i));
            e.draw(g, iState);
        }
    }

    /**
     * -1 leaves a cell empty, 10 draws blindImage, and any other value picks that frame of the
     * 10-frame tiles strip with the palette.
     */
    public final void drawBoard(Graphics g, Image tiles, Image blindImage, int palette) {

        for (int i = 0; i < GameConfig.rows; i ++) {

            int y = GameConfig.gridTop + i * 38;

            int x;
            for (int j = 0; j < GameConfig.columns; j ++) {

                x = GameConfig.gridLeft + j * 38;

                if (board[i][j] == -1) {
                    continue;
                }

                // Если эфек ослепленного цвета
                if(board[i][j] == 10)
                {
                    g.drawImage(blindImage, x, y, 0);
                    continue;
                }

                int imageId = board[i][j];

                DrawUtil.drawClippedImage(
                        g, tiles, x, y, 10 , 1, imageId, palette);

            }

        }

    }



}
// :~
