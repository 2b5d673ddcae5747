/*
 * Draws random bonuses without repeating one until all are used, plays an intro for each, and
 * applies the bonus when the intro finishes. spawnRandom picks an index not yet marked in used and
 * starts an IntroScene. update advances five effect timers and the intro. Once the intro reports
 * finished, applyEffect starts a timer, changes time or score directly, or passes the id to
 * GameState.applyBonus. busy stays true from the start of an intro until its bonus is applied.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.DrawUtil;
import app.ui.ScreenCanvas;

public final class PowerUpManager
{
    // Бонусы, которые уже выпадали
    public boolean[] used;

    /**
     * Counts drawn bonuses, starting at 2 for the two that reset presets.
     */
    int usedCount;
    IntroScene intro;
    public boolean busy  = false;

    // active, iTimerLimit, iCurrentTime, parameter

    public int[][] timers = {
    //vision
    {0,  4000, 0, 255},
    //js
    {0, 4000, 0},
    //freeze
    {0, 5000, 0},
    //hare
    {0, 5000, 0, 2},
    //turtle
    {0, 5000, 0, 2}
    };

    static
    {
       String[] names =
       {
          "С завязанными глазами",
          "Рука сокращения",
          "Советы",
          "Бомба",
          "Мгновеное заполнение",
          "Время разогрева до 50 %",
          "Ликвидация двух пар",
          "Ликвидация пары",
          "Добавлена \u200b\u200bпара",
          "Добавлено \u200b\u200bдва",
          "Альтернативы исчезнут",
          "Добавлено 100 очков",
          "По 150 баллов",
          "Shuffle",
          "Ещё время",
          "Уменьшение времени , чтобы ускорить",
          "Снижение время торможения",
          "Время увеличелось на 2 секунды",
          "Время увеличелось на 3 секунды",
          "Преобразования",
          "В тот же цвет исчезает",
          "Замораживание",
       };
       int[] ids = {3, 5};
    }

    public PowerUpManager() {
        reset();
    }

    public final void reset() {
        // Marking 8 and 9 as used means spawnRandom never draws them.
        used = new boolean[22];
        used[8] = true;
        used[9] = true;
        usedCount = 2;
    }

    /**
     * Timers advance before the intro, so a bonus applied in this call starts its timer at 0 and
     * counts from the next update.
     */
    public final void update(int dt, GameState state) {
        if(timers[0][0] == 1){
            timers[0][2] += dt;
            if (timers[0][2] >= timers[0][1]) timers[0][0] = 0;
        }

        if(timers[1][0] == 1){
            timers[1][2] += dt;
            if (timers[1][2] >= timers[1][1]) timers[1][0] = 0;
        }
        // While the freeze timer runs, dt is added to state.time on each update.
        if(timers[2][0] == 1){
            timers[2][2] += dt;
            if (timers[2][2] >= timers[2][1]) timers[2][0] = 0;
            else state.time += dt;
        }
        // With parameter 2 the hare row adds dt - 2 × dt, so dt 100 changes state.time by -100;
        // the turtle row below adds dt - dt / 2, so dt 100 adds 50.
        if(timers[3][0] == 1){
            timers[3][2] += dt;
            if (timers[3][2] >= timers[3][1]) timers[3][0] = 0;
            else state.time += dt - timers[3][3] * dt;

        }
        if(timers[4][0] == 1){
            timers[4][2] += dt;
            if (timers[4][2] >= timers[4][1]) timers[4][0] = 0;
            else state.time += dt - dt / timers[4][3];
        }

        if (intro == null) {
            return;
        }
        intro.update(dt);
        applyPending(state);
    }
    /**
     * Runs once the intro reports finished; it then drops the intro and clears busy, so the bonus
     * is applied a single time.
     */
    private final void applyPending(GameState state) {
        if (! intro.finished) {
            return;
        }
        applyEffect(intro.bonusId, state);
        intro = null;
        busy  = false;
    }
    /**
     * Ids 0, 1 and 14 restart the vision, js and freeze timers, and the grouped ids go to
     * GameState. 5 halves time, 11 adds 100 to score, 12 takes 150 and clamps at 0, and 17 and 18
     * add time capped at maxTime. Other ids do nothing.
     */
    private final void applyEffect(int i, GameState state) {
        switch (i) {
        case 0:
            timers[0][0] = 1;
            timers[0][2] = 0;
            return;

        case 1:
            timers[1][0] = 1;
            timers[1][2] = 0;
            return;

        case 2:
        case 3:
        case 4:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 13:
        case 19:
        case 20:
        case 21:
            // обрабатывается состоянием игры
            state.applyBonus(i);
            break;

        case 5:
            state.time /= 2;
            return;

        case 11:
            state.score += 100;
            return;

        case 12:
            state.score -= 150;
            state.score = state.score < 0 ? 0 : state.score;
            return;

        case 14:
            timers[2][0] = 1;
            timers[2][2] = 0;
            return;

        // строки 3 и 4 таймеров
        case 15:
        case 16:
            // 15 - 12 = 3 picks the hare row and 16 - 12 = 4 the turtle row.
            timers[i - 12][0] = 1;
            timers[i - 12][2] = 0;
            return;

        case 17:
            state.time += 2000;
            state.time = Math.min(state.time, state.maxTime);
            return;

        case 18:
            state.time += 3000;
            state.time = Math.min(state.time, state.maxTime);
            return;

        default:
        	break;

        }
    }


    /**
     * pick is chosen before the chance test; a failed test returns without marking anything or
     * touching busy.
     */
    public final void spawnRandom(GameState state) {
        int pick = state.mixSeed((new Random()).nextInt());
        if (pick < 0) {
            pick = - pick;
        }
        // usedCount stays within 2..21, so the divisor is at least 1. pick then chooses one of the
        // 22 - usedCount bonuses not yet drawn.
        pick %= (22 - usedCount);
        int chance = state.nextRandom();

        if (! GameConfig.isWithinRange(state.level, chance))  {
            return;
        }

        // выбираем pick-й ещё не выпадавший бонус
        int passed = 0, bonusId = -1;
        // Takes the pick-th free index. With only 8 and 9 used and pick 8, free indices 0..7 are
        // passed over and 10 is chosen.
        for (int i=0; i < 22; i++) {
            if (! used[i]) {
                if (pick == passed) {
                    bonusId = i;
                    used[i] = true;
                    break;
                } else {
                    passed++;
                }
            }
        }

        // A successful draw replaces any running intro. If the increment brings usedCount to 22,
        // it wraps to 0 and reset frees every bonus again.
        busy  = true;
        intro = new IntroScene(bonusId, 1, bonusId);
        usedCount++;
        usedCount %= 22;
        if (usedCount == 0) {
            reset();
        }
    }
    /**
     * Builds an IntroScene from -1, 2 and id; like spawnRandom, it sets busy and replaces any
     * current intro.
     */
    public final void startEffectAt(int id) {
        busy  = true;
        intro = new IntroScene(-1, 2, id);
    }


    public final void draw(Graphics g) {
        if(timers[0][0] == 1)
        {
            // The value shifted into the top byte is timers[0][2] × 255 / 4000, growing from 0 to
            // 255 as the vision timer runs; at 2000 it is 127.
            DrawUtil.tileImage(g, DrawUtil.createSolidImage(10, 10, (timers[0][2] * timers[0][3] / timers[0][1]) << 24),
                GameConfig.gridLeft, GameConfig.gridTop,
                GameConfig.columns * 38 - 3, GameConfig.rows * 38 - 3);
            
        }
        if(timers[1][0] == 1)
        {
            jsImage = DrawUtil.loadImage(jsImage, "js.png");

            g.drawImage(jsImage, ScreenCanvas.screenWidth / 2 , ScreenCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }

        if (intro == null) {
            return;
        }
        intro.paint(g);
    }

    /**
     * Static, shared by all instances; draw passes it through DrawUtil.loadImage and keeps the
     * result.
     */
    public static Image jsImage;
}
// :~
