/*
 * Runs one level's logic: it swaps menu and level resources through Manager, builds track segments
 * from stored tables or at random, resets the players and the attempt, and turns the counters
 * gathered during play into a bonus. After three attempts that bonus joins a running total that
 * drives the best score and achievement counters. All state is static and shared, so order
 * matters: sinTable exists only after the first loadTables call, and cosine and sine depend on it.
 * The goals and markers must come from loadTrack or randomizeTrack before resetRound and
 * computeBonus read them. Angles are degrees shifted left by 8, and trig results are scaled by
 * their second argument.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Игровая логика: загрузка ресурсов уровня, построение трассы,
 * подсчет очков и достижений.
 */
public final class Game {

    private static final boolean allowed;

    /**
     * Идентификаторы ресурсов, которые загружаются для каждого типа уровня
     */
    private static int[] itemIds;

    private static int displayTime;

    private static int frameCount;

    private static int stateTime;

    private static byte dontDisturb;

    private static boolean initialized;

    private static final int barWidth;

    private static final int screenHeight;

    private int counter;

    /**
     * Тип текущего уровня
     */
    private static int layoutType;

    /**
     * Таблица с идентификаторами слоев подложки под уровень
     */
    private static int[] layerIds;

    /**
     * Rows of id/value pairs per layer slot, rebuilt by initTables for each layout type; -1 marks
     * an entry the type leaves empty.
     */
    private static int[][] slotValues;

    /**
     * Таблица синусов
     */
    private static short[] sinTable;

    /**
     * Состояние генератора псевдослучайных чисел
     */
    private static long lastFrameTime;

    private static int clipX;

    private static int clipY;

    private static int clipWidth;

    private static int clipHeight;

    private static int[][] playerSizes;

    private static int[][] columnTable;

    /**
     * Углы игроков
     */
    private static int[][] playerAngles;

    private static int[][] playerOffsets;

    private static int[][] bodyPoints;

    private static int[] healthBase;

    private static int[] energyBase;

    private static int[] dampPct;

    private static int[] jumpBase;

    private static int[] jointPct;

    private static int[] gripPct;

    private static int[] playerCount;

    private static int[] bonusLevel;

    private static int difficulty;

    private static int[] angles;

    private static int selectedKind;

    private static int[] heading;

    private static int savedHeading;

    private static int[] posX;

    private static int[] posY;

    private static int[] angle;

    private static int[] pitchAngles;

    private static int[] lastPitch;

    private static int[] altitudes;

    private static int[] cosCache;

    private static int[] projectionY;

    private static int[] accelX;

    private static int[] accumY;

    private static int[] accumZ;

    private static int[] bestTimes;

    private static int initialX;

    private static int initialY;

    private static int bonusCount;

    private static int halfWidth;

    private static int halfHeight;

    private static int baseAngle;

    private static int camX;

    private static int camY;

    private static int delayTimer;

    private static int[] frameAccum;

    private static int scoreAccum;

    private static int hitTicks;

    private static int missTicks;

    private static int[] playerState;

    private static int ammo;

    private static int bestY;

    private static int bonusRaw;

    private static int fuel;

    private static int bullets;

    private static int bestScore;

    /**
     * Счетчики достижений, 127 - достижение получено
     */
    private static byte[] achievementFlags;

    private static short[] achievementIds;

    private static int[] ammoLevels;

    private static int[] fuelLevels;

    private static int[] accelRate;

    private static int[] distanceAccum;

    /**
     * Результат поворота точки
     */
    private static int[] offsetPos;

    /**
     * Определитель режима игры
     */
    private static int gameMode;

    /**
     * Номер уровня
     */
    private static byte currentLevel;

    private static byte deathCount;

    private static int eatenCount;

    /**
     * Best bonus reached on the current track; only computeBonus raises it and randomizeTrack
     * clears it.
     */
    private static int bonusScore;

    /**
     * Attempts finished on the current track; the third one closes the track in tick.
     */
    private static byte tutorialStep;

    /**
     * Ten entries per level, read by loadTrack starting at currentLevel * 10.
     */
    private static short[] trackData;

    /**
     * Length-prefixed records of segment triples, selected by pathIndex.
     */
    private static int[] trackTable;

    /**
     * Segment triples (type, x, y) addressed by obstacleIndex * 3.
     */
    private static short[] stepTable;

    /**
     * Per-surface upper bounds (index 0..2) for the random goals; minTable holds the lower bounds.
     */
    private static short[] maxTable;

    private static short[] minTable;

    /**
     * Segment lengths indexed by tip / 4 in fillPoints.
     */
    private static int[] angleTable;

    private static int ammoGoal;

    private static int bestYGoal;

    private static int bonusRawGoal;

    private static int obstacleIndex;

    private static int fuelGoal;

    private static int pathIndex;

    private static int bulletsGoal;

    /**
     * Отрезки трассы, по 5 значений на отрезок: тип, x1, y1, x2, y2
     */
    private static int[] markers;

    /**
     * Новый рекорд
     */
    private static boolean newBest;

    private static int idleTimer;

    private static int idleState;

    /**
     * Выгрузка ресурсов меню и загрузка ресурсов уровня
     */
    private static void initTables() {
            // Menu resources are released before any level resource is loaded; loadTables performs
            // the reverse swap.
            Manager.unload(34);
            Manager.unload(42);

            Manager.unload(23);
            Manager.unload(18);
            int j, i;
            // Every slot is reset to -1 so that entries a layout type does not fill stay empty;
            // the inner bound uses row 0's length, so all rows are expected to be that long.
            for (i = 0; i < slotValues.length; i++) {
                    for (j = 0; j < slotValues[0].length; j++) {
                            slotValues[i][j] = -1;
                    }
            }

            // Mode 0 always uses type 0. Modes 2 and 3 fold the signed random value into 0..4 with
            // Math.abs. Mode 1 advances the type every five levels and wraps every 25, e.g. level
            // 7 gives (7 % 25) / 5 = 1 and level 27 gives 0. Any other mode keeps the previous
            // layoutType.
            if (gameMode == 0) {
                    layoutType = 0;
            } else if (gameMode == 2 || gameMode == 3) {
                    layoutType = Math.abs(nextRandom() % 5);
            } else if (gameMode == 1) {
                    layoutType = (currentLevel % 25) / 5;
            }

            // Each type loads its own pair of resources, fills the four layer ids with -1 where
            // the type has none, and writes slotValues rows as an id followed by its value in the
            // next column.
            switch (layoutType) {
                    case 0:
                            Manager.load(9);
                            Manager.load(2);
                            layerIds[0] = 18;
                            layerIds[1] = 19;
                            layerIds[2] = 20;
                            layerIds[3] = 21;
                            slotValues[3][0] = 417;
                            slotValues[3][1] = 65536000;
                            slotValues[3][2] = 416;
                            slotValues[3][3] = 65536000;
                            break;
                    case 1:
                            Manager.load(7);
                            Manager.load(0);
                            layerIds[0] = -1;
                            layerIds[1] = 12;
                            layerIds[2] = 13;
                            layerIds[3] = -1;
                            slotValues[0][0] = 9;
                            slotValues[0][1] = 32768000;
                            slotValues[0][2] = 10;
                            slotValues[0][3] = 32768000;
                            slotValues[0][4] = 11;
                            slotValues[0][5] = 32768000;
                            slotValues[1][0] = 6;
                            slotValues[1][1] = 32768000;
                            slotValues[1][2] = 7;
                            slotValues[1][3] = 32768000;
                            slotValues[1][4] = 8;
                            slotValues[1][5] = 32768000;
                            slotValues[1][6] = 414;
                            slotValues[1][7] = 32768000;
                            slotValues[1][8] = 10172;
                            slotValues[1][9] = 32768000;
                            break;
                    case 2:
                            Manager.load(8);
                            Manager.load(1);
                            layerIds[0] = 14;
                            layerIds[1] = 15;
                            layerIds[2] = 16;
                            layerIds[3] = 17;
                            slotValues[0][0] = 407;
                            slotValues[0][1] = 589824000;
                            break;
                    case 3:
                            Manager.load(3);
                            Manager.load(10);
                            layerIds[0] = 25;
                            layerIds[1] = 26;
                            layerIds[2] = 27;
                            layerIds[3] = -1;
                            slotValues[1][0] = 418;
                            slotValues[1][1] = 78643200;
                            slotValues[3][0] = 24;
                            slotValues[3][1] = 65536000;
                            break;
                    case 4:
                            Manager.load(4);
                            Manager.load(11);
                            layerIds[0] = -1;
                            layerIds[1] = 33;
                            layerIds[2] = -1;
                            layerIds[3] = 39;
                            slotValues[1][0] = 10033;
                            slotValues[1][1] = 32768000;
                            slotValues[1][2] = 10034;
                            slotValues[1][3] = 32768000;
                            slotValues[0][0] = 30;
                            slotValues[0][1] = 19660800;
                            slotValues[0][2] = 31;
                            slotValues[0][3] = 19660800;
                            slotValues[0][4] = 32;
                            slotValues[0][5] = 19660800;
                            slotValues[0][6] = 420;
                            slotValues[0][7] = 19660800;
                            slotValues[2][0] = 36;
                            slotValues[2][1] = 19660800;
                            slotValues[2][2] = 37;
                            slotValues[2][3] = 19660800;
                            slotValues[2][4] = 38;
                            slotValues[2][5] = 19660800;
                            slotValues[2][6] = 422;
                            slotValues[2][7] = 19660800;
                            break;
            }
            // itemIds is optional; when present it needs an entry for every layout type 0..4.
            if (itemIds != null) {
                    // ресурс, соответствующий текущему типу уровня
                    Manager.load(itemIds[layoutType]);
            }

            // Resources common to every layout type, released again by loadTables.
            Manager.load(40);
            Manager.load(41);
            Manager.load(5);
            Manager.load(22);
            Manager.load(20);
            Manager.load(21);
            Manager.load(16);
            Manager.load(14);
            Manager.load(19);
            Manager.load(15);
            Manager.load(25);

            // Level entry and menu entry both leave idleState at 2 with a zeroed timer.
            idleState = 2;
            idleTimer = 0;

    }

    /**
     * Выгрузка ресурсов уровня и загрузка ресурсов меню.
     * При первом вызове также строится таблица синусов.
     */
    private static void loadTables() {
            // Level resources of every layout type are released, whatever the current type is.
            Manager.unload(5);
            Manager.unload(22);

            Manager.unload(15);
            Manager.unload(2);
            Manager.unload(0);
            Manager.unload(4);
            Manager.unload(3);
            Manager.unload(1);

            Manager.unload(9);
            Manager.unload(7);
            Manager.unload(8);
            Manager.unload(10);
            Manager.unload(11);

            Manager.unload(20);
            Manager.unload(21);
            Manager.unload(16);
            Manager.unload(14);
            Manager.unload(19);
            Manager.unload(25);

            if (itemIds != null) {
                    Manager.unload(itemIds[layoutType]);
            }
            Manager.unload(40);
            Manager.unload(41);
            // Menu resources come back last, after the level set has been freed.
            Manager.load(34);
            Manager.load(42);
            Manager.load(18);
            Manager.load(23);
            Manager.load(31);
            Manager.load(6);


            // One-time work for the first call only; isReady is set at the end of this method.
            if (!isReady) {
                    resetScrollOffset();

                    // инициализация таблицы синуса
                    sinTable = new short[360];
                    // The table comes from a rotation recurrence: each step takes sum / 57 out of
                    // g and adds g / 57 to sum, turning by about one degree per entry. Stored
                    // values s = sum / 57 peak near 20520 / 57 = 360, which is why sine and cosine
                    // divide by 360. Tracing it, entry 0 is 0 and entry 1 is 360 / 57 = 6, close
                    // to 360 * sin 1 degree.
                    final int factor = 20520;
                    int g = factor;
                    int sum = 0;
                    for (int i = 0; i < 360; i++) {
                            final int s = sum / 57;
                            g -= s;
                            final int q = g / 57;
                            sum += q;
                            sinTable[i] = (short) s;
                    }
                    // The streak counter for achievement 4 restarts on the first call unless that
                    // achievement is already granted (127).
                    if (achievementFlags[4] < 127) {
                            achievementFlags[4] = 0;
                    }
            }
            idleState = 2;
            idleTimer = 0;
            // Флаг для проверки, была ли уже выполнена первая инициализация
            if (!isReady)
                    isReady = true;
    }

    /**
     * False until the first loadTables call has built sinTable.
     */
    private static boolean isReady;

    /**
     * Значение косинуса умноженное на второй аргумент
     */
    private static int cosine(final int a, final int r) {
            // Adding 90 degrees to the index reads the sine table as cosine. a must not be
            // negative, or the index becomes negative. Example: a = 0, r = 50 gives sinTable[90] *
            // 50 / 360, about 50.
            return ((sinTable[(((a >> 8) + 90) % 360)] * r) / 360);
    }

    /**
     * Значение синуса умноженное на второй аргумент
     */
    private static int sine(final int a, final int r) {
            // Table entries run to about 360, so dividing the product by 360 yields roughly r *
            // sin of (a >> 8) degrees; a must be non-negative.
            return ((sinTable[((a >> 8) % 360)] * r) / 360);
    }

    /**
     * Линейный конгруэнтный генератор псевдослучайных чисел
     */
    private static int nextRandom() {

            // The state keeps 48 bits and uses the multiplier and increment of java.util.Random.
            // The upper 32 of those bits are returned, so the result may be negative, and callers
            // apply Math.abs after % when they need a non-negative range.
            lastFrameTime = ((25214903917l * lastFrameTime + 0xb) & 0xffffffffffffl);

            return (int) (lastFrameTime >>> 16);
    }

    /**
     * Целочисленная длина вектора (x, y)
     */
    private static int distance(final int x, final int y) {
            // Bit-by-bit integer square root of x*x + y*y. Each candidate bit b is kept when (c +
            // b)^2 - c^2, computed as (2c + b) shifted by i = log2 b, still fits in the remainder.
            // The sum must fit in an int. Example: x = 3, y = 4 gives a = 25; bits 4 (step 16) and
            // 1 (step 9) are taken, returning 5.
            int a = x * x + y * y;
            int b = 1 << 15;
            int c = 0;
            int i = 15;
            do {
                    int step = ((c << 1) + b) << i--;
                    if (a >= step) {
                            c += b;
                            a -= step;
                    }
            } while ((b >>= 1) != 0);
            return c;
    }

    /**
     * Загрузка целей и отрезков трассы текущего уровня
     */
    private static void loadTrack() {
            int j = 0;
            int u = 0;

            // Entries 0 to 6 are the ammo, bestY and bonusRaw goals, the stepTable entry, the fuel
            // goal, the trackTable record and the bullets goal. Entries 7 to 9 are the starting
            // levels. A zero goal is ignored by computeBonus.
            ammoGoal = trackData[currentLevel * 10 + 0];
            bestYGoal = trackData[currentLevel * 10 + 1];
            bonusRawGoal = trackData[currentLevel * 10 + 2];
            obstacleIndex = trackData[currentLevel * 10 + 3];
            fuelGoal = trackData[currentLevel * 10 + 4];
            pathIndex = trackData[currentLevel * 10 + 5];
            bulletsGoal = trackData[currentLevel * 10 + 6];

            ammoLevels[0] = trackData[currentLevel * 10 + 7];

            fuelLevels[0] = trackData[currentLevel * 10 + 8];
            accelRate[0] = trackData[currentLevel * 10 + 9];
            int[] ar1 = null, ar2 = null;
            int n = 0;
            // The type stays raw, while both coordinates are multiplied by 1,000,000 and shifted
            // by the same start offsets resetRound gives posX and posY (10922666 and 176947200).
            if (fuelGoal > 0) {
                    int t = obstacleIndex * 3;
                    ar1 = new int[3];
                    // Each triple becomes five marker slots.
                    n += ar1.length / 3 * 5;
                    j = 0;
                    for (int i = 0; i < ar1.length; i++) {
                            ar1[i] = stepTable[t + (j++)];

                            if (i != 0)
                                    ar1[i] *= 1000000;

                            if (i == 1) {
                                    ar1[i] += 10922666;
                            }
                            if (i == 2) {
                                    ar1[i] += 176947200;
                            }
                    }
            }
            if (bulletsGoal > 0) {
                    // trackTable records are a length followed by that many values; skipping
                    // pathIndex records means lengths 6 then 3 put record 2 at u2 = 7 + 4 = 11.
                    int u2 = 0;
                    // пропускаем предыдущие записи: длина, затем данные
                    for (int i = 0; i < pathIndex; i++) {
                            u2 += trackTable[u2] + 1;
                    }
                    ar2 = new int[trackTable[u2]];
                    n += ar2.length / 3 * 5;
                    int add = 1;
                    // Index 0 of each triple is the type and stays raw. add flips only on
                    // coordinate entries, so each triple's two coordinates get the x and y start
                    // offsets in turn. The record length is expected to be a multiple of three,
                    // since n counts five slots per whole triple.
                    for (int i = 0; i < ar2.length; i++) {
                            ar2[i] = trackTable[u2 + 1 + i];
                            if (i % 3 == 0) {
                                    continue;
                            }

                            ar2[i] *= 1000000;

                            if (add != 0) {
                                    ar2[i] += 10922666;
                            } else {
                                    ar2[i] += 176947200;
                            }
                            add = add == 0 ? 1 : 0;
                    }
            }
            // The stepTable segment, when present, fills slots 0..4, so the trackTable segments
            // start at slot 5.
            markers = new int[n];
            if (fuelGoal > 0) {
                    u = 0;
                    fillPoints(u, ar1, true);
            }
            if (bulletsGoal > 0) {
                    u = 0;
                    if (fuelGoal > 0) {
                            u = 5;
                    }
                    fillPoints(u, ar2, false);
            }
    }

    /**
     * Случайная генерация целей и трассы
     */
    private static void randomizeTrack() {

            // All goals start at zero, so only those chosen below count in computeBonus.
            ammoGoal = bestYGoal = bonusRawGoal = fuelGoal = bulletsGoal = 0;

            // Values 3 and 4 fold into 0, so piece 0 comes up about three times in five. Piece 0
            // sets two of ammoGoal, bestYGoal and bonusRawGoal. Piece 1 makes one fuel segment and
            // piece 2 makes five bullets segments, each about once in five.
            int piece = Math.abs(nextRandom() % 5);
            if (piece == 3 || piece == 4) {
                    piece = 0;
            }

            if (piece == 0) {
                    int t = 0;
                    int surface1 = 0, surface2 = 0;
                    surface1 = Math.abs(nextRandom() % 3);

                    // Redraws until the second surface differs, so the two goals set are always
                    // distinct.
                    do {
                            surface2 = Math.abs(nextRandom() % 3);
                    } while (surface2 == surface1);

                    // percent falls in 10..90 and splits the range between the two goals.
                    int percent = Math.abs(nextRandom() % 81) + 10;
                    int percent2 = 100 - percent;
                    int similarsurface1 = 0, similarsurface2 = 0;
                    // Pair {0, 1} is scaled by 89 percent and pair {1, 2} by 83. Pair {0, 2} gets
                    // a 40..60 split, and surface 2's scale is lowered further by the other
                    // surface's share. Example: percent 45 with surface1 = 0 gives surface 2 a
                    // scale of 83 - 45 = 38.
                    if (surface1 == 1 || surface2 == 1) {
                            if ((surface1 == 0 || surface1 == 1)
                                            && (surface2 == 0 || surface2 == 1)) {
                                    similarsurface1 = 89;
                                    similarsurface2 = 89;
                            } else {
                                    similarsurface1 = 83;
                                    similarsurface2 = 83;
                            }
                    } else {
                            percent = Math.abs(nextRandom() % 21) + 40;
                            percent2 = 100 - percent;

                            similarsurface1 = 83;
                            similarsurface2 = 83;
                            if (surface1 == 2) {
                                    similarsurface1 -= percent2;
                            } else {
                                    similarsurface2 -= percent;
                            }
                    }

                    // Goal is min + (max - min) * share, then the pair scale, then 70 percent;
                    // e.g. min 100, max 300 and share 25 give 150, then 124 at 83 percent, then
                    // 86.
                    t = (maxTable[surface1] - minTable[surface1])
                                    * percent / 100 + minTable[surface1] ;
                    t=t*similarsurface1/100;
                    t=t*70/100;
                    if (surface1 == 0) {
                            ammoGoal = t;
                    }
                    if (surface1 == 1) {
                            bestYGoal = t;
                    }
                    if (surface1 == 2) {
                            bonusRawGoal = t;
                    }
                    t = (maxTable[surface2] - minTable[surface2])
                                    * percent2 / 100 + minTable[surface2];
                    t=t*similarsurface2/100;
                    t=t*70/100;
                    if (surface2 == 0) {
                            ammoGoal = t;
                    }
                    if (surface2 == 1) {
                            bestYGoal = t;
                    }
                    if (surface2 == 2) {
                            bonusRawGoal = t;
                    }

            }
            if (piece == 1) {
                    int u = 0;
                    int[] ar = new int[3];
                    ar[u++] = 10;
                    // The segment sits 100,000,000 plus or minus 40,000,000 beyond the start x,
                    // since % keeps the sign of nextRandom.
                    ar[u++] = 100000000 + nextRandom() % 40000000 + 10922666;

                    ar[u++] = nextRandom() % 15000000 + 176947200;

                    // The offset runs from about 60,000,000 to 140,000,000, giving 4..9 after * 10
                    // / 140,000,000 and a goal of 60..10. So fuelGoal falls as the segment moves
                    // away; e.g. an offset of 100,000,000 gives 7 and a goal of 30.
                    fuelGoal = (ar[1] - 10922666) * 10 / 140000000;
                    fuelGoal = (10 - fuelGoal) * 10;
                    if (fuelGoal > 90)
                            fuelGoal = 90;
                    if (fuelGoal < 1)
                            fuelGoal = 1;
                    // Type 10 is drawn with kryshka set, so its marker type becomes 50.
                    markers = new int[5];
                    fillPoints(0, ar, true);

            }

            if (piece == 2) {
                    bulletsGoal = 300;
                    int[] ar = new int[3 * 5];
                    int x, x2;

                    // x is where the first of five segments starts and x2 is the gap between them,
                    // both on top of the start x offset.
                    x = 40000000 + nextRandom() % 10000000 + 10922666;
                    x2 = 6000000 + nextRandom() % 1000000 + 10922666;

                    int obratno = Math.abs(nextRandom() % 100);
                    int ya, ya2;

                    ya2 = 6000000 + nextRandom() % 3000000;

                    // A larger rise per step lowers the bullets goal. ya2 spans about
                    // 3,000,000..9,000,000, so the goal ends near 250..151; e.g. ya2 = 6,000,000
                    // gives 300 - 100 = 200.
                    bulletsGoal = bulletsGoal - ya2 * 150 / 9000000;
                    // About half the time the run goes the other way in y; runs with positive
                    // steps are pushed 40,000,000 further along x.
                    if (obratno < 50)
                            ya2 = -ya2;
                    if (ya2 > 0)
                            x += 40000000;

                    // ya ends as 10 * ya2, the total offset after five steps (0 + 1 + 2 + 3 + 4);
                    // baseY is pulled back so baseY + ya does not exceed maxY.
                    ya = 0;
                    for (int i = 0; i < 5; i++) {
                            ya += i * ya2;
                    }
                    int baseY = 176947200 + nextRandom() % 1000000;
                    int maxY = 190054400;

                    if (baseY + ya > maxY) {
                            baseY = maxY - ya;
                    }
                    int x_, y_;
                    x_ = 10922666;
                    y_ = 176947200;
                    ya = 0;
                    // Vertical offsets grow as 0, ya2, 3*ya2, 6*ya2 and 10*ya2. Each type comes
                    // from the step from the previous point, starting at the start point. It is 3
                    // when y grows and 1 otherwise, then 0 when dx is at most 0.4 of |dy| and 2
                    // when |dy| is at most 0.4 of dx.
                    for (int i = 0; i < 5; i++) {
                            int x__ = x + x2 * i;
                            ya += i * ya2;
                            int y__ = baseY + ya;

                            int dx = x__ - x_;
                            int dy = y__ - y_;
                            int tip;
                            if (dy > 0) {
                                    tip = 3;
                            } else {
                                    tip = 1;
                            }
                            if (dx * 10 / Math.abs(dy) <= 4) {
                                    tip = 0;
                            }
                            if (Math.abs(dy) * 10 / dx <= 4) {
                                    tip = 2;
                            }
                            // Adding 4 keeps the rotation type 0..3 but makes fillPoints take the
                            // segment length from angleTable[1].
                            ar[i * 3 + 0] = tip + 4;
                            ar[i * 3 + 1] = x__;
                            ar[i * 3 + 2] = y__;
                            x_ = x__;
                            y_ = y__;
                    }
                    markers = new int[25];
                    fillPoints(0, ar, false);
            }
            // A new random track starts a fresh series: attempt count, best bonus and starting
            // levels are cleared.
            tutorialStep = 0;
            bonusScore = 0;
            ammoLevels[0] = 0;
            fuelLevels[0] = 0;
            accelRate[0] = 0;
    }

    /**
     * Заполнение отрезков трассы, начиная с позиции u.
     * Каждая тройка в ar: тип, x, y.
     */
    private static void fillPoints(int u, int[] ar, boolean kryshka) {
            for (int i = 0; i < ar.length; i += 3) {
                    int x = 0, x2 = 0, y = 0, y2 = 0;
                    // tip % 4 selects a rotation of 0, 45, 90 or 135 degrees, and tip / 4 selects
                    // the length in angleTable. The segment is centred, running from -size/2 to
                    // +size/2 before rotation. Lengths are shifted right by 12 before rotate, and
                    // its results in offsetPos are shifted back, so the low 12 bits are dropped.
                    int tip = ar[i + 0];
                    int type = tip % 4;
                    int size = angleTable[tip / 4];
                    int start = -(size >> 1);
                    int end = start + size;
                    rotate((type * 45) << 8, start >> 12, 0);

                    x = offsetPos[0] << 12;
                    y = offsetPos[1] << 12;
                    rotate((type * 45) << 8, end >> 12, 0);

                    x2 = offsetPos[0] << 12;
                    y2 = offsetPos[1] << 12;
                    // Both points are the anchor plus their rotated offset, so the segment is
                    // centred on the anchor.
                    x = x + ar[i + 1];
                    y = y + ar[i + 2];
                    x2 = x2 + ar[i + 1];
                    y2 = y2 + ar[i + 2];

                    // Marker types are 20 + tip, or 40 + tip for kryshka segments, each followed
                    // by x1, y1, x2, y2 at slot u + (i / 3) * 5; e.g. the second triple (i = 3)
                    // with u = 5 fills slots 10..14.
                    markers[u + i / 3 * 5 + 0] = 20 + tip;

                    if (kryshka) {
                            markers[u + i / 3 * 5 + 0] = 40 + tip;
                    }

                    markers[u + i / 3 * 5 + 1] = x;
                    markers[u + i / 3 * 5 + 2] = y;
                    markers[u + i / 3 * 5 + 3] = x2;
                    markers[u + i / 3 * 5 + 4] = y2;

            }
    }

    /**
     * Отметить достижение как полученное и сохранить данные
     */
    private static void grantAchievement(int index) {
            // 127 is a byte's top value, and the increments in tick are guarded by < 127, so a
            // granted achievement is never counted again. Indices 5, 6 and 7 are only stored, not
            // reported; the data is saved in every case.
            achievementFlags[index] = 127;
            if (index != 5 && index != 6 && index != 7) {
                    recordValue(achievementIds[index]);
            }
            saveGameData();
    }

    /**
     * Завершение попытки: подсчет очков, рекорда и достижений
     */
    private static void tick() {
            // Only the first attempt on a track is checked here; achievement 0 is granted on the
            // third track whose first attempt ended with a positive bonus.
            if (++tutorialStep == 1) {
                    if (bonusScore > 0 && achievementFlags[0] < 127) {
                            achievementFlags[0] = (byte) (achievementFlags[0] + 1);
                            if (achievementFlags[0] == 3) {
                                    grantAchievement(0);
                            }
                    }

            }
            // The third attempt closes the track: deathCount counts closed tracks and eatenCount
            // adds the best bonus of the three attempts, since resetRound leaves bonusScore alone
            // and computeBonus only raises it.
            if (tutorialStep >= 3) {
                    deathCount += 1;
                    eatenCount += bonusScore;

                    // From the third closed track on, every close re-scores the running total.
                    // Achievement 3 counts closes with a positive total and is granted at 20.
                    // Achievement 4 counts consecutive closes with a total of at least 2000, drops
                    // back to 0 on a lower one and is granted at 3.
                    if (deathCount >= 3) {
                            // определяем, поставлен ли новый рекорд набранных очков
                            newBest = false;
                            if (eatenCount > bestScore) {
                                    bestScore = eatenCount;
                                    newBest = true;
                            }
                            if (eatenCount > 0 && achievementFlags[3] < 127) {
                                    achievementFlags[3] = (byte) (achievementFlags[3] + 1);
                                    if (achievementFlags[3] == 20) {
                                            grantAchievement(3);
                                    }
                            }
                            if (achievementFlags[4] < 127) {
                                    if (eatenCount >= 2000) {
                                            achievementFlags[4] = (byte) (achievementFlags[4] + 1);
                                            if (achievementFlags[4] == 3) {
                                                    grantAchievement(4);
                                            }
                                    } else {
                                            achievementFlags[4] = (byte) 0;
                                    }
                            }
                    }

                    // Progress is saved before leaving; while delayTimer is still positive, the
                    // end screen is deferred by raising initialized instead of showing screen 48 now.
                    saveGameData();
                    if (delayTimer <= 0) {
                            Manager.showScreen(48);
                    } else {
                            initialized = true;
                    }
                    return;
            } else {
                    // Fewer than three attempts: hit and miss ticks are cleared and the same track
                    // is replayed from the start.
                    hitTicks = 0;
                    missTicks = 0;
                    resetRound();
            }

    }

    /**
     * Расчет бонуса
     */
    private static void computeBonus() {
            int n = 0;
            // m counts goals met and m2 is how many must be met. It is two by default and drops to
            // one once a fuel or bullets goal is reached, so those goals pay alone while the
            // others pay only in pairs.
            int m = 0, m2 = 2;

            int bonus = 0;

            if (fuel >= fuelGoal && fuelGoal > 0) {
                    // Fuel and bullets pay a flat 400 plus 10 or 5 per unit above the goal; e.g.
                    // fuel 35 with goal 30 gives 450.
                    bonus += (fuel - fuelGoal) * 10 + 400;
                    m++;
                    m2 = 1;
            }

            if (bullets >= bulletsGoal && bulletsGoal > 0) {
                    bonus += (bullets - bulletsGoal) * 5 + 400;
                    m++;
                    m2 = 1;
            }

            // The other three goals compare shifted counters (ammo and bestY >> 19, bonusRaw >>
            // 8). They pay 200 plus 1000 times the relative excess in 8-bit fixed point. Example:
            // 150 against a goal of 100 gives (50 << 8) / 100 = 128, then * 1000 >> 8 = 500, total
            // 700.
            if ((ammo >> 19) >= ammoGoal && ammoGoal > 0) {
                    bonus += ((((ammo >> 19) - ammoGoal) << 8) / ammoGoal * 1000 >> 8) + 200;
                    m++;
            }
            if ((bestY >> 19) >= bestYGoal && bestYGoal > 0) {
                    bonus += ((((bestY >> 19) - bestYGoal) << 8) / bestYGoal * 1000 >> 8) + 200;
                    m++;
            }
            if ((bonusRaw >> 8) >= bonusRawGoal && bonusRawGoal > 0) {
                    bonus += ((((bonusRaw >> 8) - bonusRawGoal) << 8) / bonusRawGoal * 1000 >> 8) + 200;
                    m++;
            }
            if (m < m2) {
                    bonus = 0;
            }
            // Each pair of shifted goals present cuts the bonus: bestY with bonusRaw to two
            // thirds, bestY with ammo to a third, ammo with bonusRaw to half.
            if (bestYGoal > 0 && bonusRawGoal > 0) {
                    bonus = bonus * 2;
                    bonus = (bonus / 3);
            }
            if (bestYGoal > 0 && ammoGoal > 0) {
                    bonus = bonus / 3;
            }

            if (ammoGoal > 0 && bonusRawGoal > 0) {
                    bonus = bonus / 2;
            }

            // Only an improvement on the track's best bonus is kept, and then three floaters of
            // kind 12..14 appear around the camera. halfWidth must be at least 2 and halfHeight at
            // least 6, because the offsets take % of (2 * halfWidth) / 3 and halfHeight / 6. Those
            // offsets can be negative.
            if (bonus > bonusScore) {
                    bonusScore = bonus;
                    if (bonus > 0) {
                            for (n = 0; n < 3; n++) {
                                    spawnFloater(12 + Math.abs(nextRandom() % 3),
                                                    (camX >> 1) + (halfWidth >> 1) + (nextRandom()
                                                                    % ((halfWidth << 1) / 3)), camY + (nextRandom()
                                                                    % (halfHeight / 6)));
                            }
                    }
            }
    }

    /**
     * Сбросить игроков к начальным состояниям.
     */
    private static void resetPlayers() {
            // Two bodies are set up. The kind in angles[0] (0, 1 or 2) picks the stats and sizes,
            // and any other value keeps the previous ones; resetRound sets angles[0] from
            // selectedKind.
            playerCount[0] = 2;
            columnTable[0][0] = 50;
            columnTable[1][0] = 22;
            // углы игроков
            playerAngles[0][0] = 0;
            playerAngles[1][0] = heading[0];

            if (angles[0] == 0) {
                    healthBase[0] = 100;
                    energyBase[0] = 100;
                    dampPct[0] = 100;
                    jumpBase[0] = 100;
                    jointPct[0] = 100;
                    gripPct[0] = 100;
                    playerSizes[0][0] = 50;
                    playerSizes[1][0] = 22;
            } else if (angles[0] == 1) {
                    healthBase[0] = 110;
                    energyBase[0] = 100;
                    dampPct[0] = 110;
                    jumpBase[0] = 100;
                    jointPct[0] = 60;
                    gripPct[0] = 80;
                    playerSizes[0][0] = 66;
                    playerSizes[1][0] = 14;
            } else if (angles[0] == 2) {
                    healthBase[0] = 130;
                    energyBase[0] = 100;
                    dampPct[0] = 120;
                    jumpBase[0] = 100;
                    jointPct[0] = 30;
                    gripPct[0] = 60;
                    playerSizes[0][0] = 100;
                    playerSizes[1][0] = 8;
            }

            // Both bodies are offset by half of body 0's size, so body 0 is centred on its origin;
            // e.g. size 50 gives -25.
            playerOffsets[0][0] = (int) -playerSizes[0][0] / 2;
            playerOffsets[1][0] = (int) -playerSizes[0][0] / 2;

            // bodyPoints holds four rows per body: start x, start y (0), end x and end y, scaled
            // by 70000. Example for kind 0, body 0 at angle 0: start x = -25 * 70000 = -1,750,000,
            // and end x adds about 50 * 70000, ending near +1,750,000.
            for (int i = 0; i < playerCount[0]; i++) {
                    int size = 70000;
                    bodyPoints[(i << 2) + 0][0] = playerOffsets[i][0] * size;
                    bodyPoints[(i << 2) + 1][0] = 0;
                    bodyPoints[(i << 2) + 2][0] = bodyPoints[(i << 2) + 0][0]
                                    + cosine(playerAngles[i][0], playerSizes[i][0]) * size;
                    bodyPoints[(i << 2) + 3][0] = sine(playerAngles[i][0], playerSizes[i][0])
                                    * size;

            }
    }

    /**
     * Сброс состояния попытки
     */
    private static void resetRound() {

            for (int i = 0; i < bestTimes.length; i++) {
                    bestTimes[i] = 9999;
            }

            // Both bodies return to the start position that loadTrack and randomizeTrack also use
            // as their coordinate offset.
            posX[0] = 10922666;
            posY[0] = 176947200;
            posX[1] = 10922666;
            posY[1] = 176947200;

            // Angles and pitch come back from lastPitch and altitudes, and the kind, heading and
            // difficulty are restored before the cos/sin projections are recomputed; angle values
            // must be non-negative for cosine and sine.
            initialX = lastPitch[0];
            initialY = altitudes[0];
            angle[0] = initialX;
            pitchAngles[0] = initialY;
            angle[1] = lastPitch[1];
            pitchAngles[1] = altitudes[1];

            bonusLevel[0] = difficulty;
            angles[0] = selectedKind;
            heading[0] = savedHeading;

            cosCache[0] = cosine(angle[0], pitchAngles[0]);
            projectionY[0] = sine(angle[0], pitchAngles[0]);
            cosCache[1] = cosine(angle[1], pitchAngles[1]);
            projectionY[1] = sine(angle[1], pitchAngles[1]);
            camX = 0;
            camY = baseAngle;

            frameAccum[0] = 0;
            frameAccum[1] = 0;
            scoreAccum = 0;
            accelX[0] = 0;
            accumY[0] = 0;
            accumZ[0] = 0;
            accelX[1] = 0;
            accumY[1] = 0;
            accumZ[1] = 0;
            // сброс счетчиков
            ammo = 0;
            bestY = 0;
            bonusRaw = 0;
            fuel = 0;
            bullets = 0;
            bonusCount = 0;
            playerState[0] = 0;
            playerState[1] = 0;
            distanceAccum[0] = 0;
            distanceAccum[1] = 0;
            // On bullets tracks, marker types below 20 are lifted back by 20, returning every
            // segment to its 20+ range for the new attempt.
            if (bulletsGoal > 0) {
                    for (int i = 0; i < markers.length; i += 5) {

                            if (markers[i] < 20) {
                                    markers[i] += 20;
                            }

                    }
            }

    }

    /**
     * Заливка градиентом из горизонтальных полос высотой в 1 точку
     *
     * @param color1 начальный цвет
     * @param color2 конечный цвет
     * @param x1     начальная координата по X
     * @param y1     начальная координата по Y
     * @param y2     координата, задающая наклон полос; при y2 == y1 полосы горизонтальные
     * @param wid    ширина заливки
     * @param w      количество полос
     * @param g      графический контекст
     */
    private static void fillGradient(int color1, int color2, int x1, int y1,
                    int y2, int wid,
                    int w,
                    Graphics g) {

            int red = (color1) >> 16 & 0xff;
            int green = (color1) >> 8 & 0xff;
            int blue = (color1) & 0xff;

            int red2 = (color2) >> 16 & 0xff;
            int green2 = (color2) >> 8 & 0xff;
            int blue2 = (color2) & 0xff;

            // Channels step in 16.16 fixed point: stripe i shows start + i * (end - start) / w, so
            // the last stripe stops one step short of color2. Example: red 0 to 255 over w = 256
            // adds 65280 per stripe and ends at 254. w must be positive; above 65536, dd2 is 0 and
            // every stripe keeps color1.
            int dd2 = 0x10000 / w;

            int add = ((red2 - red) * dd2);
            int add2 = ((green2 - green) * dd2);
            int add3 = ((blue2 - blue) * dd2);

            int redd = red << 16;
            int greenn = green << 16;
            int bluee = blue << 16;

            for (int i = 0; i < w; i += 1) {
                    g.setColor(redd >> 16, greenn >> 16, bluee >> 16);
                    // With y2 != y1, each stripe is cut into blocks of wid / |y2 - y1| pixels,
                    // each moved one more pixel toward y2; e.g. wid 100 and a difference of 10
                    // give 10-pixel blocks.
                    if (y2 == y1) {
                            g.fillRect(x1, y1 + i * 1, wid, 1);
                    } else {
                            for (int k = 0; wid / Math.abs(y2 - y1) * k < wid; k++) {
                                    g.fillRect(x1 + wid / Math.abs(y2 - y1) * k, y1 + i * 1
                                                    + (y2 > y1 ? (k) : (-k)), wid / Math.abs(y2 - y1), 1);
                            }
                    }
                    redd += add;
                    greenn += add2;
                    bluee += add3;
            }

    }

}
