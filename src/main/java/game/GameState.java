/*
 * Keeps two boards: `visibleTiles`, which play and selection read, and `tiles`, which `refresh`
 * copies from it outside locked lines. A locked line keeps its old tiles while they slide.
 * Selecting two tiles of one kind with a link between them removes both, adds score and time, and
 * may spawn a power-up. On sliding levels, a removal locks every line it touched and starts a path
 * effect there. Linking, filling, selection and bonuses all skip locked lines, and `findLink` may
 * route through one ring of cells outside the grid.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * The board and the rules of play: pairs joined by at most three straight lines, removal, the
 * slides of the sliding levels and the bonuses that PowerUpManager hands over. Cells are [y][x],
 * -1 is empty and 0..9 a tile kind.
 */
public final class GameState {

    // Hint mark, drawn by K_STORE_TYPE
    public static Image markImage;

    // What the rules hold; a locked line keeps its sliding tiles here until writeToBoard
    public int [][] tiles;
    // What is shown; refresh brings tiles of unlocked lines in line with it
    public int [][] visibleTiles;
    /**
     * The number of empty visible cells; `cleared` compares it with the grid's cell count.
     */
    public int emptyCells;
    /**
     * Indexed by column x and row y respectively.
     */
    public boolean [] columnLocked;
    public boolean [] rowLocked;
    public int palette = 0;
    public int level;
    /**
     * Both are in milliseconds.
     */
    public int time;
    public int maxTime;
    public int score;
    public EffectList effects;
    public PowerUpManager powerUps = new PowerUpManager();
    // The selected cell; selectedX is -1 while none is
    public int selectedX = -1;
    public int selectedY;
    Random random = new Random();

    public GameState() {
        startLevel(1);
    }

    /**
     * A new board of pairs; the time is levelTimeOf(level) seconds.
     */
    public final void startLevel(int newLevel) {
        level = newLevel;
        // The level time is in seconds and is converted to milliseconds.
        maxTime = GameConfig.levelTimeOf(level) * 1000;
        time = maxTime;
        selectedX = -1;
        // The effects and locks are replaced each level, so slides left over from the previous
        // level are dropped.
        effects = new EffectList();
        columnLocked = new boolean [GameConfig.columns];
        rowLocked = new boolean [GameConfig.rows];
        tiles = new int [GameConfig.rows][GameConfig.columns];
        visibleTiles = new int [GameConfig.rows][GameConfig.columns];
        for (int i = 0; i < GameConfig.rows; i ++) {
            for (int j = 0; j < GameConfig.columns; j ++) {
                // `tiles` starts as zeros; the `refresh` at the end of `fillPairs` copies these
                // values over it, since no line is locked yet.
                visibleTiles[i][j] = -1;
            }
        }
        // Starts with every cell empty; `fillPairs` subtracts each tile it places.
        emptyCells = GameConfig.rows * GameConfig.columns;
        fillPairs(cells(false));
    }

    public final int nextRandom() {
        return random.nextInt(100);
    }

    public final int mixSeed(int seed) {
        return seed ^ random.nextInt();
    }

    /**
     * Rebuilds the drawn board and brings tiles in line with visibleTiles outside locked lines.
     */
    public final void refresh() {
        for (int i = 0; i < GameConfig.rows; i ++) {
            for (int j = 0; j < GameConfig.columns; j ++) {
                if (!columnLocked[j] && !rowLocked[i]) {
                    tiles[i][j] = visibleTiles[i][j];
                }
            }
        }
        // Runs after the copy, so the drawn board is always built from the current visible tiles.
        effects.buildBoard(visibleTiles);
    }

    /**
     * Cells as x, y pairs, outside locked lines, that hold a tile (filled) or are empty.
     */
    final int [] cells(boolean filled) {
        // Sized for every cell; the trimmed copy makes `length / 2` the cell count.
        int [] buffer = new int [2 * GameConfig.rows * GameConfig.columns];
        int n = 0;
        for (int i = 0; i < GameConfig.rows; i ++) {
            for (int j = 0; j < GameConfig.columns; j ++) {
                if (!columnLocked[j] && !rowLocked[i] && (visibleTiles[i][j] != -1) == filled) {
                    buffer[n ++] = j;
                    buffer[n ++] = i;
                }
            }
        }
        int [] result = new int [n];
        System.arraycopy(buffer, 0, result, 0, n);
        return result;
    }

    private int kindAt(int [] cells, int i) {
        // The i-th cell's x is at 2i and its y at 2i+1.
        return visibleTiles[cells[2 * i + 1]][cells[2 * i]];
    }

    private void shuffle(int [] values) {
        // A Fisher-Yates shuffle: `nextInt(i + 1)` may return i itself, which leaves that element
        // in place.
        for (int i = values.length - 1; i > 0; i --) {
            int j = random.nextInt(i + 1);
            int v = values[i];
            values[i] = values[j];
            values[j] = v;
        }
    }

    /**
     * Puts pairs of random kinds into the given empty cells; with an odd count one cell stays
     * empty.
     */
    private void fillPairs(int [] cells) {
        int n = cells.length / 2;
        if (n == 0) {
            return;
        }
        int [] kinds = new int [n];
        // Set before the pair loop. With an even count the last pair overwrites it; with an odd
        // count it stays empty. For n = 5, indices 0–3 get two pairs and index 4 stays -1, and the
        // shuffle then puts the gap anywhere.
        kinds[n - 1] = -1;
        for (int i = 0; i + 1 < n; i += 2) {
            kinds[i] = random.nextInt(10);
            kinds[i + 1] = kinds[i];
        }
        shuffle(kinds);
        for (int i = 0; i < n; i ++) {
            visibleTiles[cells[2 * i + 1]][cells[2 * i]] = kinds[i];
            if (kinds[i] != -1) {
                // Only placed tiles reduce the empty count; the gap of an odd count does not.
                emptyCells --;
            }
        }
        refresh();
    }

    /**
     * A tile the player may select: not in a locked line and not blinded.
     */
    public final boolean selectable(int x, int y) {
        return visibleTiles[y][x] != -1 && !columnLocked[x] && !rowLocked[y] && effects.board[y][x] != 10;
    }

    // Outside the grid, x -1 or columns and y -1 or rows, every cell is free
    private boolean isFree(int x, int y) {
        if (x < 0 || y < 0 || x >= GameConfig.columns || y >= GameConfig.rows) {
            return true;
        }
        // A locked empty cell is not free, so no link passes through a sliding line.
        return visibleTiles[y][x] == -1 && !columnLocked[x] && !rowLocked[y];
    }

    // Every cell strictly between two cells of one row or column is free
    private boolean lineClear(int x1, int y1, int x2, int y2) {
        // Only straight lines are walked, and both end cells are excluded, so neighbours or the
        // same cell pass at once.
        int dx = x2 > x1 ? 1 : (x2 < x1 ? -1 : 0);
        int dy = y2 > y1 ? 1 : (y2 < y1 ? -1 : 0);
        for (x1 += dx, y1 += dy; x1 != x2 || y1 != y2; x1 += dx, y1 += dy) {
            if (!isFree(x1, y1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The shortest link of one, two or three straight lines between two cells, as the K_WAVES_TYPE
     * shape {segments, x1, y1, x2, y2, corner1, corner2}, or null when there is none.
     */
    public final int [] findLink(int x1, int y1, int x2, int y2) {
        // One line is tried first, then two, then three, and the first that fits is returned. Tile
        // kinds are not checked here; `select` checks them.
        if ((x1 == x2 || y1 == y2) && lineClear(x1, y1, x2, y2)) {
            return new int [] {1, x1, y1, x2, y2};
        }
        // The corner must itself be free, since `lineClear` does not test end cells.
        if (isFree(x1, y2) && lineClear(x1, y1, x1, y2) && lineClear(x1, y2, x2, y2)) {
            return new int [] {2, x1, y1, x2, y2, x1, y2};
        }
        if (isFree(x2, y1) && lineClear(x1, y1, x2, y1) && lineClear(x2, y1, x2, y2)) {
            return new int [] {2, x1, y1, x2, y2, x2, y1};
        }
        // The scan covers -1 to `columns`, so a link may go round outside the grid; for three
        // lines the lowest such x wins, then the lowest y.
        for (int x = -1; x <= GameConfig.columns; x ++) {
            if (isFree(x, y1) && isFree(x, y2) && lineClear(x1, y1, x, y1) && lineClear(x, y1, x, y2) && lineClear(x, y2, x2, y2)) {
                return new int [] {3, x1, y1, x2, y2, x, y1, x, y2};
            }
        }
        for (int y = -1; y <= GameConfig.rows; y ++) {
            if (isFree(x1, y) && isFree(x2, y) && lineClear(x1, y1, x1, y) && lineClear(x1, y, x2, y) && lineClear(x2, y, x2, y2)) {
                return new int [] {3, x1, y1, x2, y2, x1, y, x2, y};
            }
        }
        return null;
    }

    /**
     * The player's fire on a cell: selects it, or removes it with the selected tile when both are
     * of one kind and a link joins them.
     */
    public final void select(int x, int y) {
        // Firing on the selected cell again does nothing, so it does not deselect.
        if (!selectable(x, y) || (x == selectedX && y == selectedY)) {
            return;
        }
        if (selectedX != -1) {
            int [] link = null;
            if (visibleTiles[y][x] == visibleTiles[selectedY][selectedX]) {
                link = findLink(selectedX, selectedY, x, y);
            }
            if (link != null) {
                effects.addEffect(new BoardEffect(BoardEffect.K_WAVES_TYPE, new int [][] {{50, 200}, link}));
                score += 10;
                // Each match adds time but never more than the level's full time.
                time = Math.min(time + GameConfig.timeLimitOf(level), maxTime);
                // After this, the `selectable` check at the end of `removeCells` clears the
                // removed selection and its highlight.
                removeCells(new int [] {selectedX, selectedY, x, y});
                powerUps.spawnRandom(this);
                return;
            }
            // On a kind mismatch or no link, the old highlight is cancelled and the new cell
            // becomes the selection.
            effects.cancelMatching(BoardEffect.K_ELIMINATION_TYPE, new int [] {selectedX, selectedY});
        }
        selectedX = x;
        selectedY = y;
        effects.addEffect(new BoardEffect(BoardEffect.K_ELIMINATION_TYPE, new int [][] {{200}, {x, y}}));
    }

    /**
     * Empties the cells (x, y pairs). On the four sliding levels of each group, every line that
     * lost a cell is locked and its tiles slide toward the gap from the source side (direction 0
     * from above, 1 from the left, 2 from below, 3 from the right).
     */
    public final void removeCells(int [] cells) {
        for (int i = 0; i < cells.length; i += 2) {
            tiles[cells[i + 1]][cells[i]] = -1;
            visibleTiles[cells[i + 1]][cells[i]] = -1;
            emptyCells ++;
        }
        // The first level of each group gives -1, meaning no slide; level 3, for example, gives
        // direction 1 whenever `levelCount` is above 2.
        int direction = (level - 1) % GameConfig.levelCount - 1;
        if (direction >= 0) {
            // Up and down slide columns, left and right slide rows
            boolean vertical = direction % 2 == 0;
            int lines = vertical ? GameConfig.columns : GameConfig.rows;
            int length = vertical ? GameConfig.rows : GameConfig.columns;
            for (int line = 0; line < lines; line ++) {
                // Walks from the far side to the source side, filling the path backwards so it
                // starts at the source side; tiles between the source edge and the last path cell
                // are hidden while they slide.
                int [] path = new int [2 * length];
                int n = path.length;
                for (int k = length - 1; k > -1; k --) {
                    // Directions 0 and 1 walk from the last index down to 0; directions 2 and 3
                    // walk the line in the reverse order.
                    int pos = direction < 2 ? k : length - 1 - k;
                    int x = vertical ? line : pos;
                    int y = vertical ? pos : line;
                    if (contains(cells, x, y)) {
                        path[-- n] = y;
                        path[-- n] = x;
                    } else if (n < path.length && visibleTiles[y][x] != -1) {
                        visibleTiles[y][x] = -1;
                        emptyCells ++;
                    }
                }
                // A line that lost no cell is left unlocked, with no effect.
                if (n == path.length) {
                    continue;
                }
                if (vertical) {
                    columnLocked[line] = true;
                } else {
                    rowLocked[line] = true;
                }
                int [] shape = new int [path.length - n];
                System.arraycopy(path, n, shape, 0, shape.length);
                BoardEffect e = new BoardEffect(BoardEffect.K_PATH_TRAV_TYPE, new int [][] {{GameConfig.speedOf(level) * 10, direction}, shape, {}});
                e.collectValues(this);
                effects.addEffect(e);
            }
        }
        // Runs after the locks are set, so the tiles of sliding lines are not overwritten.
        refresh();
        // The selection is dropped if its cell was removed or its line locked.
        if (selectedX != -1 && !selectable(selectedX, selectedY)) {
            effects.cancelMatching(BoardEffect.K_ELIMINATION_TYPE, new int [] {selectedX, selectedY});
            selectedX = -1;
        }
    }

    private static boolean contains(int [] cells, int x, int y) {
        for (int i = 0; i < cells.length; i += 2) {
            if (cells[i] == x && cells[i + 1] == y) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every cell empty and nothing sliding.
     */
    public final boolean cleared() {
        // A locked line means a slide is still in progress, so the level is not over even if every
        // cell is empty.
        for (int j = 0; j < GameConfig.columns; j ++) {
            if (columnLocked[j]) {
                return false;
            }
        }
        for (int i = 0; i < GameConfig.rows; i ++) {
            if (rowLocked[i]) {
                return false;
            }
        }
        return emptyCells == GameConfig.rows * GameConfig.columns;
    }

    /**
     * A pair of one kind that a link joins, as {x1, y1, x2, y2}, or null.
     */
    final int [] findPair() {
        // Tries every pair of filled cells outside locked lines, in row-major order, and returns
        // the first of one kind that a link joins.
        int [] filled = cells(true);
        for (int i = 0; i < filled.length / 2; i ++) {
            for (int j = i + 1; j < filled.length / 2; j ++) {
                if (kindAt(filled, i) == kindAt(filled, j) && findLink(filled[2 * i], filled[2 * i + 1], filled[2 * j], filled[2 * j + 1]) != null) {
                    return new int [] {filled[2 * i], filled[2 * i + 1], filled[2 * j], filled[2 * j + 1]};
                }
            }
        }
        return null;
    }

    // Sparks over the cells, then removes them
    private void sparkAndRemove(int [] cells) {
        // The effect is added before the cells are emptied.
        BoardEffect e = new BoardEffect(BoardEffect.K_SPARK_TYPE, new int [][] {{100, 400}, cells});
        e.randomizeValues(this);
        effects.addEffect(e);
        removeCells(cells);
    }

    /**
     * The bonuses that PowerUpManager leaves to the board; one that finds nothing to act on
     * changes nothing.
     */
    public final void applyBonus(int id) {
        // Only cells outside locked lines count. Bonus 4 may still act on an empty board, since it
        // fills rather than removes.
        int [] filled = cells(true);
        int n = filled.length / 2;
        if (n == 0 && id != 4) {
            return;
        }
        int [] pair;
        int kind;
        switch (id) {

        // Советы: marks a joinable pair
        case 2:
            pair = findPair();
            if (pair != null) {
                kind = visibleTiles[pair[1]][pair[0]];
                effects.saveLayout(new int [][] {pair, {kind, kind}, {200, 3000}});
            }
            break;

        // Бомба: a pair of one kind, wherever they are
        case 3:
            // The search starts from a random cell and wraps with `%`, so every cell is tried. The
            // matched pair needs no link between them.
            int start = random.nextInt(n);
            for (int k = 0; k < n; k ++) {
                int i = (start + k) % n;
                for (int j = 0; j < n; j ++) {
                    if (j != i && kindAt(filled, i) == kindAt(filled, j)) {
                        kind = kindAt(filled, i);
                        pair = new int [] {filled[2 * i], filled[2 * i + 1], filled[2 * j], filled[2 * j + 1]};
                        effects.addEffectFrom(new int [][] {{kind, kind}, {100, 300}, pair});
                        removeCells(pair);
                        return;
                    }
                }
            }
            break;

        // Мгновенное заполнение
        case 4:
            // Fills every empty cell outside locked lines; with an odd count, one stays empty.
            fillPairs(cells(false));
            break;

        // Ликвидация двух пар: one pair here, the second below
        case 6:
            // The fall-through runs `findPair` again on the board left after the first removal; on
            // a sliding level, that removal may have locked lines whose tiles the second search
            // skips.
            pair = findPair();
            if (pair != null) {
                sparkAndRemove(pair);
            }
            // fall through
        // Ликвидация пары
        case 7:
            pair = findPair();
            if (pair != null) {
                sparkAndRemove(pair);
            }
            break;

        // Альтернативы исчезнут: fade
        case 10:
            effects.timers[0][0] = 1;
            effects.timers[0][3] = 0;
            refresh();
            break;

        // Shuffle
        case 13:
            // Only the kinds move among the same cells, so each kind keeps its count.
            int [] kinds = new int [n];
            for (int i = 0; i < n; i ++) {
                kinds[i] = kindAt(filled, i);
            }
            shuffle(kinds);
            for (int i = 0; i < n; i ++) {
                visibleTiles[filled[2 * i + 1]][filled[2 * i]] = kinds[i];
            }
            refresh();
            break;

        // Преобразования: one kind becomes another kind on the board
        case 19:
            // `to` ends as the last kind in scan order that differs from `from`; if every tile is
            // of one kind, it stays -1 and nothing changes.
            int from = kindAt(filled, random.nextInt(n));
            int to = -1;
            for (int i = 0; i < n; i ++) {
                if (kindAt(filled, i) != from) {
                    to = kindAt(filled, i);
                }
            }
            if (to == -1) {
                break;
            }
            for (int i = 0; i < n; i ++) {
                if (kindAt(filled, i) == from) {
                    visibleTiles[filled[2 * i + 1]][filled[2 * i]] = to;
                }
            }
            effects.addEffect(new BoardEffect(BoardEffect.K_TRANSFORM_TYPE, null));
            refresh();
            break;

        // В тот же цвет исчезает: every tile of one kind
        case 20:
            // Removes every tile of a randomly chosen kind outside locked lines; `same` is sized
            // like `filled`, which always suffices.
            kind = kindAt(filled, random.nextInt(n));
            int [] same = new int [filled.length];
            int count = 0;
            for (int i = 0; i < n; i ++) {
                if (kindAt(filled, i) == kind) {
                    same[count ++] = filled[2 * i];
                    same[count ++] = filled[2 * i + 1];
                }
            }
            int [] vanishing = new int [count];
            System.arraycopy(same, 0, vanishing, 0, count);
            sparkAndRemove(vanishing);
            break;

        // Замораживание: blinds one row or column
        case 21:
            effects.timers[1][0] = 1;
            effects.timers[1][2] = 0;
            // With even odds either a random row or a random column is chosen, and the other index
            // is set to -1.
            if (random.nextInt(2) == 0) {
                effects.timers[1][3] = random.nextInt(GameConfig.rows);
                effects.timers[1][4] = -1;
            } else {
                effects.timers[1][3] = -1;
                effects.timers[1][4] = random.nextInt(GameConfig.columns);
            }
            refresh();
            break;

        // Any other bonus id changes nothing on the board.
        default:
            break;
        }
    }
}
// :~
