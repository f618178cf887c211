/*
 * Runs one level's logic: it swaps menu and level resources through Manager, builds track segments
 * from stored tables or at random, resets the players and the attempt, and turns the counters
 * gathered during play into a bonus. After three attempts that bonus joins a running total that
 * drives the best score and achievement counters. All state is static and shared, so order
 * matters: sinTable exists only after the first initGame call, and cosScale and sinScale depend on it.
 * The goals and markers must come from loadPresetSlots or pickRandomScenario before resetRound and
 * computeScore read them. Angles are degrees shifted left by 8, and trig results are scaled by
 * their second argument.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Игровая логика: загрузка ресурсов уровня, построение трассы,
 * подсчет очков и достижений.
 */
public final class Game {

    private static final boolean soundEnabled;

    /**
     * Идентификаторы ресурсов, которые загружаются для каждого типа уровня
     */
    private static int[] musicIds;

    private static int displayTime;

    private static int frameCount;

    private static int stateTime;

    private static byte dontDisturb;

    private static boolean setEndPending;

    private static final int LOADING_BAR_WIDTH;

    private static final int LOADING_BAR_HEIGHT;

    private int introIndex;

    /**
     * Тип текущего уровня
     */
    private static int sceneIndex;

    /**
     * Таблица с идентификаторами слоев подложки под уровень
     */
    private static int[] layerTiles;

    /**
     * Rows of id/value pairs per layer slot, rebuilt by loadScene for each layout type; -1 marks
     * an entry the type leaves empty.
     */
    private static int[][] layerSprites;

    /**
     * Таблица синусов
     */
    private static short[] sinTable;

    /**
     * Состояние генератора псевдослучайных чисел
     */
    private static long randomSeed;

    private static int clipX;

    private static int clipY;

    private static int clipWidth;

    private static int clipHeight;

    private static int[][] surfaceLengths;

    private static int[][] surfaceSizes;

    /**
     * Углы игроков
     */
    private static int[][] surfaceAngles;

    private static int[][] surfaceOffsets;

    private static int[][] surfacePoints;

    private static int[] powerPercents;

    private static int[] boostPercents;

    private static int[] gravityPercents;

    private static int[] liftFactor;

    private static int[] torqueFactor;

    private static int[] windFactor;

    private static int[] surfaceCount;

    private static int[] strengthLevels;

    private static int chosenStrength;

    private static int[] styles;

    private static int chosenStyle;

    private static int[] tailAngles;

    private static int chosenTailAngle;

    private static int[] carX;

    private static int[] carY;

    private static int[] angle;

    private static int[] carSpeed;

    private static int[] launchAngles;

    private static int[] launchPowers;

    private static int[] velocityX;

    private static int[] velocityY;

    private static int[] sinkSpeed;

    private static int[] sinkOffset;

    private static int[] bulletSpeed;

    private static int[] bulletTimers;

    private static int startAngle;

    private static int startPower;

    private static int keyRepeatTime;

    private static int viewWidth;

    private static int viewHeight;

    private static int maxScrollY;

    private static int scrollX;

    private static int scrollY;

    private static int noticeCount;

    private static int[] stepAccumulators;

    private static int flightTime;

    private static int launchAnimTime;

    private static int launchPhase;

    private static int[] carStatus;

    private static int flightDistance;

    private static int maxHeight;

    private static int spinTotal;

    private static int targetHitScore;

    private static int ringScore;

    private static int highScore;

    /**
     * Счетчики достижений, 127 - достижение получено
     */
    private static byte[] achievementProgress;

    private static short[] achievementNameIds;

    private static int[] windX;

    private static int[] windY;

    private static int[] rainAmount;

    private static int[] wetness;

    /**
     * Результат поворота точки
     */
    private static int[] rotatedPoint;

    /**
     * Определитель режима игры
     */
    private static int gameMode;

    /**
     * Номер уровня
     */
    private static byte careerLevel;

    private static byte challengeRound;

    private static int accumulated;

    /**
     * Best bonus reached on the current track; only computeScore raises it and pickRandomScenario
     * clears it.
     */
    private static int bestPending;

    /**
     * Attempts finished on the current track; the third one closes the track in endAttempt.
     */
    private static byte attemptCount;

    /**
     * Ten entries per level, read by loadPresetSlots starting at careerLevel * 10.
     */
    private static short[] levelPresets;

    /**
     * Length-prefixed records of segment triples, selected by ringPathIndex.
     */
    private static int[] ringPaths;

    /**
     * Segment triples (type, x, y) addressed by targetPointIndex * 3.
     */
    private static short[] targetPoints;

    /**
     * Per-surface upper bounds (index 0..2) for the random goals; challengeGoalMin holds the lower bounds.
     */
    private static short[] challengeGoalMax;

    private static short[] challengeGoalMin;

    /**
     * Segment lengths indexed by tip / 4 in buildSlotRegions.
     */
    private static int[] markerLengths;

    private static int distanceGoal;

    private static int heightGoal;

    private static int spinGoal;

    private static int targetPointIndex;

    private static int targetGoal;

    private static int ringPathIndex;

    private static int ringGoal;

    /**
     * Отрезки трассы, по 5 значений на отрезок: тип, x1, y1, x2, y2
     */
    private static int[] markerSegments;

    /**
     * Новый рекорд
     */
    private static boolean newHighScore;

    private static int fadeTime;

    private static int fadeState;

    /**
     * Выгрузка ресурсов меню и загрузка ресурсов уровня
     */
    private static void loadScene() {
            // Menu resources are released before any level resource is loaded; initGame performs
            // the reverse swap.
            Manager.unload(34);
            Manager.unload(42);

            Manager.unload(23);
            Manager.unload(18);
            int j, i;
            // Every slot is reset to -1 so that entries a layout type does not fill stay empty;
            // the inner bound uses row 0's length, so all rows are expected to be that long.
            for (i = 0; i < layerSprites.length; i++) {
                    for (j = 0; j < layerSprites[0].length; j++) {
                            layerSprites[i][j] = -1;
                    }
            }

            // Mode 0 always uses type 0. Modes 2 and 3 fold the signed random value into 0..4 with
            // Math.abs. Mode 1 advances the type every five levels and wraps every 25, e.g. level
            // 7 gives (7 % 25) / 5 = 1 and level 27 gives 0. Any other mode keeps the previous
            // sceneIndex.
            if (gameMode == 0) {
                    sceneIndex = 0;
            } else if (gameMode == 2 || gameMode == 3) {
                    sceneIndex = Math.abs(nextRandom() % 5);
            } else if (gameMode == 1) {
                    sceneIndex = (careerLevel % 25) / 5;
            }

            // Each type loads its own pair of resources, fills the four layer ids with -1 where
            // the type has none, and writes layerSprites rows as an id followed by its value in the
            // next column.
            switch (sceneIndex) {
                    case 0:
                            Manager.load(9);
                            Manager.load(2);
                            layerTiles[0] = 18;
                            layerTiles[1] = 19;
                            layerTiles[2] = 20;
                            layerTiles[3] = 21;
                            layerSprites[3][0] = 417;
                            layerSprites[3][1] = 65536000;
                            layerSprites[3][2] = 416;
                            layerSprites[3][3] = 65536000;
                            break;
                    case 1:
                            Manager.load(7);
                            Manager.load(0);
                            layerTiles[0] = -1;
                            layerTiles[1] = 12;
                            layerTiles[2] = 13;
                            layerTiles[3] = -1;
                            layerSprites[0][0] = 9;
                            layerSprites[0][1] = 32768000;
                            layerSprites[0][2] = 10;
                            layerSprites[0][3] = 32768000;
                            layerSprites[0][4] = 11;
                            layerSprites[0][5] = 32768000;
                            layerSprites[1][0] = 6;
                            layerSprites[1][1] = 32768000;
                            layerSprites[1][2] = 7;
                            layerSprites[1][3] = 32768000;
                            layerSprites[1][4] = 8;
                            layerSprites[1][5] = 32768000;
                            layerSprites[1][6] = 414;
                            layerSprites[1][7] = 32768000;
                            layerSprites[1][8] = 10172;
                            layerSprites[1][9] = 32768000;
                            break;
                    case 2:
                            Manager.load(8);
                            Manager.load(1);
                            layerTiles[0] = 14;
                            layerTiles[1] = 15;
                            layerTiles[2] = 16;
                            layerTiles[3] = 17;
                            layerSprites[0][0] = 407;
                            layerSprites[0][1] = 589824000;
                            break;
                    case 3:
                            Manager.load(3);
                            Manager.load(10);
                            layerTiles[0] = 25;
                            layerTiles[1] = 26;
                            layerTiles[2] = 27;
                            layerTiles[3] = -1;
                            layerSprites[1][0] = 418;
                            layerSprites[1][1] = 78643200;
                            layerSprites[3][0] = 24;
                            layerSprites[3][1] = 65536000;
                            break;
                    case 4:
                            Manager.load(4);
                            Manager.load(11);
                            layerTiles[0] = -1;
                            layerTiles[1] = 33;
                            layerTiles[2] = -1;
                            layerTiles[3] = 39;
                            layerSprites[1][0] = 10033;
                            layerSprites[1][1] = 32768000;
                            layerSprites[1][2] = 10034;
                            layerSprites[1][3] = 32768000;
                            layerSprites[0][0] = 30;
                            layerSprites[0][1] = 19660800;
                            layerSprites[0][2] = 31;
                            layerSprites[0][3] = 19660800;
                            layerSprites[0][4] = 32;
                            layerSprites[0][5] = 19660800;
                            layerSprites[0][6] = 420;
                            layerSprites[0][7] = 19660800;
                            layerSprites[2][0] = 36;
                            layerSprites[2][1] = 19660800;
                            layerSprites[2][2] = 37;
                            layerSprites[2][3] = 19660800;
                            layerSprites[2][4] = 38;
                            layerSprites[2][5] = 19660800;
                            layerSprites[2][6] = 422;
                            layerSprites[2][7] = 19660800;
                            break;
            }
            // musicIds is optional; when present it needs an entry for every layout type 0..4.
            if (musicIds != null) {
                    // ресурс, соответствующий текущему типу уровня
                    Manager.load(musicIds[sceneIndex]);
            }

            // Resources common to every layout type, released again by initGame.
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

            // Level entry and menu entry both leave fadeState at 2 with a zeroed timer.
            fadeState = 2;
            fadeTime = 0;

    }

    /**
     * Выгрузка ресурсов уровня и загрузка ресурсов меню.
     * При первом вызове также строится таблица синусов.
     */
    private static void initGame() {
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

            if (musicIds != null) {
                    Manager.unload(musicIds[sceneIndex]);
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


            // One-time work for the first call only; gameInitialized is set at the end of this method.
            if (!gameInitialized) {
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
                    if (achievementProgress[4] < 127) {
                            achievementProgress[4] = 0;
                    }
            }
            fadeState = 2;
            fadeTime = 0;
            // Флаг для проверки, была ли уже выполнена первая инициализация
            if (!gameInitialized)
                    gameInitialized = true;
    }

    /**
     * False until the first initGame call has built sinTable.
     */
    private static boolean gameInitialized;

    /**
     * Значение косинуса умноженное на второй аргумент
     */
    private static int cosScale(final int a, final int r) {
            // Adding 90 degrees to the index reads the sine table as cosine. a must not be
            // negative, or the index becomes negative. Example: a = 0, r = 50 gives sinTable[90] *
            // 50 / 360, about 50.
            return ((sinTable[(((a >> 8) + 90) % 360)] * r) / 360);
    }

    /**
     * Значение синуса умноженное на второй аргумент
     */
    private static int sinScale(final int a, final int r) {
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
            randomSeed = ((25214903917l * randomSeed + 0xb) & 0xffffffffffffl);

            return (int) (randomSeed >>> 16);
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
    private static void loadPresetSlots() {
            int j = 0;
            int u = 0;

            // Entries 0 to 6 are the flightDistance, maxHeight and spinTotal goals, the targetPoints
            // entry, the targetHitScore goal, the ringPaths record and the ringScore goal. Entries 7
            // to 9 are the starting levels. A zero goal is ignored by computeScore.
            distanceGoal = levelPresets[careerLevel * 10 + 0];
            heightGoal = levelPresets[careerLevel * 10 + 1];
            spinGoal = levelPresets[careerLevel * 10 + 2];
            targetPointIndex = levelPresets[careerLevel * 10 + 3];
            targetGoal = levelPresets[careerLevel * 10 + 4];
            ringPathIndex = levelPresets[careerLevel * 10 + 5];
            ringGoal = levelPresets[careerLevel * 10 + 6];

            windX[0] = levelPresets[careerLevel * 10 + 7];

            windY[0] = levelPresets[careerLevel * 10 + 8];
            rainAmount[0] = levelPresets[careerLevel * 10 + 9];
            int[] ar1 = null, ar2 = null;
            int n = 0;
            // The type stays raw, while both coordinates are multiplied by 1,000,000 and shifted
            // by the same start offsets resetRound gives carX and carY (10922666 and 176947200).
            if (targetGoal > 0) {
                    int t = targetPointIndex * 3;
                    ar1 = new int[3];
                    // Each triple becomes five marker slots.
                    n += ar1.length / 3 * 5;
                    j = 0;
                    for (int i = 0; i < ar1.length; i++) {
                            ar1[i] = targetPoints[t + (j++)];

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
            if (ringGoal > 0) {
                    // ringPaths records are a length followed by that many values; skipping
                    // ringPathIndex records means lengths 6 then 3 put record 2 at u2 = 7 + 4 = 11.
                    int u2 = 0;
                    // пропускаем предыдущие записи: длина, затем данные
                    for (int i = 0; i < ringPathIndex; i++) {
                            u2 += ringPaths[u2] + 1;
                    }
                    ar2 = new int[ringPaths[u2]];
                    n += ar2.length / 3 * 5;
                    int add = 1;
                    // Index 0 of each triple is the type and stays raw. add flips only on
                    // coordinate entries, so each triple's two coordinates get the x and y start
                    // offsets in turn. The record length is expected to be a multiple of three,
                    // since n counts five slots per whole triple.
                    for (int i = 0; i < ar2.length; i++) {
                            ar2[i] = ringPaths[u2 + 1 + i];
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
            // The targetPoints segment, when present, fills slots 0..4, so the ringPaths segments
            // start at slot 5.
            markerSegments = new int[n];
            if (targetGoal > 0) {
                    u = 0;
                    buildSlotRegions(u, ar1, true);
            }
            if (ringGoal > 0) {
                    u = 0;
                    if (targetGoal > 0) {
                            u = 5;
                    }
                    buildSlotRegions(u, ar2, false);
            }
    }

    /**
     * Случайная генерация целей и трассы
     */
    private static void pickRandomScenario() {

            // All goals start at zero, so only those chosen below count in computeScore.
            distanceGoal = heightGoal = spinGoal = targetGoal = ringGoal = 0;

            // Values 3 and 4 fold into 0, so piece 0 comes up about three times in five. Piece 0
            // sets two of distanceGoal, heightGoal and spinGoal. Piece 1 makes one targetHitScore segment and
            // piece 2 makes five ringScore segments, each about once in five.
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
                    t = (challengeGoalMax[surface1] - challengeGoalMin[surface1])
                                    * percent / 100 + challengeGoalMin[surface1] ;
                    t=t*similarsurface1/100;
                    t=t*70/100;
                    if (surface1 == 0) {
                            distanceGoal = t;
                    }
                    if (surface1 == 1) {
                            heightGoal = t;
                    }
                    if (surface1 == 2) {
                            spinGoal = t;
                    }
                    t = (challengeGoalMax[surface2] - challengeGoalMin[surface2])
                                    * percent2 / 100 + challengeGoalMin[surface2];
                    t=t*similarsurface2/100;
                    t=t*70/100;
                    if (surface2 == 0) {
                            distanceGoal = t;
                    }
                    if (surface2 == 1) {
                            heightGoal = t;
                    }
                    if (surface2 == 2) {
                            spinGoal = t;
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
                    // / 140,000,000 and a goal of 60..10. So targetGoal falls as the segment moves
                    // away; e.g. an offset of 100,000,000 gives 7 and a goal of 30.
                    targetGoal = (ar[1] - 10922666) * 10 / 140000000;
                    targetGoal = (10 - targetGoal) * 10;
                    if (targetGoal > 90)
                            targetGoal = 90;
                    if (targetGoal < 1)
                            targetGoal = 1;
                    // Type 10 is drawn with kryshka set, so its marker type becomes 50.
                    markerSegments = new int[5];
                    buildSlotRegions(0, ar, true);

            }

            if (piece == 2) {
                    ringGoal = 300;
                    int[] ar = new int[3 * 5];
                    int x, x2;

                    // x is where the first of five segments starts and x2 is the gap between them,
                    // both on top of the start x offset.
                    x = 40000000 + nextRandom() % 10000000 + 10922666;
                    x2 = 6000000 + nextRandom() % 1000000 + 10922666;

                    int obratno = Math.abs(nextRandom() % 100);
                    int ya, ya2;

                    ya2 = 6000000 + nextRandom() % 3000000;

                    // A larger rise per step lowers the ringScore goal. ya2 spans about
                    // 3,000,000..9,000,000, so the goal ends near 250..151; e.g. ya2 = 6,000,000
                    // gives 300 - 100 = 200.
                    ringGoal = ringGoal - ya2 * 150 / 9000000;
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
                            // Adding 4 keeps the rotation type 0..3 but makes buildSlotRegions take the
                            // segment length from markerLengths[1].
                            ar[i * 3 + 0] = tip + 4;
                            ar[i * 3 + 1] = x__;
                            ar[i * 3 + 2] = y__;
                            x_ = x__;
                            y_ = y__;
                    }
                    markerSegments = new int[25];
                    buildSlotRegions(0, ar, false);
            }
            // A new random track starts a fresh series: attempt count, best bonus and starting
            // levels are cleared.
            attemptCount = 0;
            bestPending = 0;
            windX[0] = 0;
            windY[0] = 0;
            rainAmount[0] = 0;
    }

    /**
     * Заполнение отрезков трассы, начиная с позиции u.
     * Каждая тройка в ar: тип, x, y.
     */
    private static void buildSlotRegions(int u, int[] ar, boolean kryshka) {
            for (int i = 0; i < ar.length; i += 3) {
                    int x = 0, x2 = 0, y = 0, y2 = 0;
                    // tip % 4 selects a rotation of 0, 45, 90 or 135 degrees, and tip / 4 selects
                    // the length in markerLengths. The segment is centred, running from -size/2 to
                    // +size/2 before rotation. Lengths are shifted right by 12 before computeRotation, and
                    // its results in rotatedPoint are shifted back, so the low 12 bits are dropped.
                    int tip = ar[i + 0];
                    int type = tip % 4;
                    int size = markerLengths[tip / 4];
                    int start = -(size >> 1);
                    int end = start + size;
                    computeRotation((type * 45) << 8, start >> 12, 0);

                    x = rotatedPoint[0] << 12;
                    y = rotatedPoint[1] << 12;
                    computeRotation((type * 45) << 8, end >> 12, 0);

                    x2 = rotatedPoint[0] << 12;
                    y2 = rotatedPoint[1] << 12;
                    // Both points are the anchor plus their rotated offset, so the segment is
                    // centred on the anchor.
                    x = x + ar[i + 1];
                    y = y + ar[i + 2];
                    x2 = x2 + ar[i + 1];
                    y2 = y2 + ar[i + 2];

                    // Marker types are 20 + tip, or 40 + tip for kryshka segments, each followed
                    // by x1, y1, x2, y2 at slot u + (i / 3) * 5; e.g. the second triple (i = 3)
                    // with u = 5 fills slots 10..14.
                    markerSegments[u + i / 3 * 5 + 0] = 20 + tip;

                    if (kryshka) {
                            markerSegments[u + i / 3 * 5 + 0] = 40 + tip;
                    }

                    markerSegments[u + i / 3 * 5 + 1] = x;
                    markerSegments[u + i / 3 * 5 + 2] = y;
                    markerSegments[u + i / 3 * 5 + 3] = x2;
                    markerSegments[u + i / 3 * 5 + 4] = y2;

            }
    }

    /**
     * Отметить достижение как полученное и сохранить данные
     */
    private static void unlockAchievement(int index) {
            // 127 is a byte's top value, and the increments in endAttempt are guarded by < 127, so a
            // granted achievement is never counted again. Indices 5, 6 and 7 are only stored, not
            // reported; the data is saved in every case.
            achievementProgress[index] = 127;
            if (index != 5 && index != 6 && index != 7) {
                    queueMessage(achievementNameIds[index]);
            }
            saveGame();
    }

    /**
     * Завершение попытки: подсчет очков, рекорда и достижений
     */
    private static void endAttempt() {
            // Only the first attempt on a track is checked here; achievement 0 is granted on the
            // third track whose first attempt ended with a positive bonus.
            if (++attemptCount == 1) {
                    if (bestPending > 0 && achievementProgress[0] < 127) {
                            achievementProgress[0] = (byte) (achievementProgress[0] + 1);
                            if (achievementProgress[0] == 3) {
                                    unlockAchievement(0);
                            }
                    }

            }
            // The third attempt closes the track: challengeRound counts closed tracks and accumulated
            // adds the best bonus of the three attempts, since resetRound leaves bestPending alone
            // and computeScore only raises it.
            if (attemptCount >= 3) {
                    challengeRound += 1;
                    accumulated += bestPending;

                    // From the third closed track on, every close re-scores the running total.
                    // Achievement 3 counts closes with a positive total and is granted at 20.
                    // Achievement 4 counts consecutive closes with a total of at least 2000, drops
                    // back to 0 on a lower one and is granted at 3.
                    if (challengeRound >= 3) {
                            // определяем, поставлен ли новый рекорд набранных очков
                            newHighScore = false;
                            if (accumulated > highScore) {
                                    highScore = accumulated;
                                    newHighScore = true;
                            }
                            if (accumulated > 0 && achievementProgress[3] < 127) {
                                    achievementProgress[3] = (byte) (achievementProgress[3] + 1);
                                    if (achievementProgress[3] == 20) {
                                            unlockAchievement(3);
                                    }
                            }
                            if (achievementProgress[4] < 127) {
                                    if (accumulated >= 2000) {
                                            achievementProgress[4] = (byte) (achievementProgress[4] + 1);
                                            if (achievementProgress[4] == 3) {
                                                    unlockAchievement(4);
                                            }
                                    } else {
                                            achievementProgress[4] = (byte) 0;
                                    }
                            }
                    }

                    // Progress is saved before leaving; while noticeCount is still positive, the
                    // end screen is deferred by raising setEndPending instead of showing screen 48 now.
                    saveGame();
                    if (noticeCount <= 0) {
                            Manager.showScreen(48);
                    } else {
                            setEndPending = true;
                    }
                    return;
            } else {
                    // Fewer than three attempts: hit and miss ticks are cleared and the same track
                    // is replayed from the start.
                    launchAnimTime = 0;
                    launchPhase = 0;
                    resetRound();
            }

    }

    /**
     * Расчет бонуса
     */
    private static void computeScore() {
            int n = 0;
            // m counts goals met and m2 is how many must be met. It is two by default and drops to
            // one once a targetHitScore or ringScore goal is reached, so those goals pay alone while the
            // others pay only in pairs.
            int m = 0, m2 = 2;

            int bonus = 0;

            if (targetHitScore >= targetGoal && targetGoal > 0) {
                    // targetHitScore and ringScore pay a flat 400 plus 10 or 5 per unit above the goal; e.g.
                    // targetHitScore 35 with goal 30 gives 450.
                    bonus += (targetHitScore - targetGoal) * 10 + 400;
                    m++;
                    m2 = 1;
            }

            if (ringScore >= ringGoal && ringGoal > 0) {
                    bonus += (ringScore - ringGoal) * 5 + 400;
                    m++;
                    m2 = 1;
            }

            // The other three goals compare shifted counters (flightDistance and maxHeight >> 19,
            // spinTotal >> 8). They pay 200 plus 1000 times the relative excess in 8-bit fixed point.
            // Example: 150 against a goal of 100 gives (50 << 8) / 100 = 128, then * 1000 >> 8 = 500,
            // total 700.
            if ((flightDistance >> 19) >= distanceGoal && distanceGoal > 0) {
                    bonus += ((((flightDistance >> 19) - distanceGoal) << 8) / distanceGoal * 1000 >> 8) + 200;
                    m++;
            }
            if ((maxHeight >> 19) >= heightGoal && heightGoal > 0) {
                    bonus += ((((maxHeight >> 19) - heightGoal) << 8) / heightGoal * 1000 >> 8) + 200;
                    m++;
            }
            if ((spinTotal >> 8) >= spinGoal && spinGoal > 0) {
                    bonus += ((((spinTotal >> 8) - spinGoal) << 8) / spinGoal * 1000 >> 8) + 200;
                    m++;
            }
            if (m < m2) {
                    bonus = 0;
            }
            // Each pair of shifted goals present cuts the bonus: maxHeight with spinTotal to two
            // thirds, maxHeight with flightDistance to a third, flightDistance with spinTotal to half.
            if (heightGoal > 0 && spinGoal > 0) {
                    bonus = bonus * 2;
                    bonus = (bonus / 3);
            }
            if (heightGoal > 0 && distanceGoal > 0) {
                    bonus = bonus / 3;
            }

            if (distanceGoal > 0 && spinGoal > 0) {
                    bonus = bonus / 2;
            }

            // Only an improvement on the track's best bonus is kept, and then three floaters of
            // kind 12..14 appear around the camera. viewWidth must be at least 2 and viewHeight at
            // least 6, because the offsets take % of (2 * viewWidth) / 3 and viewHeight / 6. Those
            // offsets can be negative.
            if (bonus > bestPending) {
                    bestPending = bonus;
                    if (bonus > 0) {
                            for (n = 0; n < 3; n++) {
                                    spawnLauncher(12 + Math.abs(nextRandom() % 3),
                                                    (scrollX >> 1) + (viewWidth >> 1) + (nextRandom()
                                                                    % ((viewWidth << 1) / 3)), scrollY + (nextRandom()
                                                                    % (viewHeight / 6)));
                            }
                    }
            }
    }

    /**
     * Сбросить игроков к начальным состояниям.
     */
    private static void applyCarPreset() {
            // Two bodies are set up. The kind in styles[0] (0, 1 or 2) picks the stats and sizes,
            // and any other value keeps the previous ones; resetRound sets styles[0] from
            // chosenStyle.
            surfaceCount[0] = 2;
            surfaceSizes[0][0] = 50;
            surfaceSizes[1][0] = 22;
            // углы игроков
            surfaceAngles[0][0] = 0;
            surfaceAngles[1][0] = tailAngles[0];

            if (styles[0] == 0) {
                    powerPercents[0] = 100;
                    boostPercents[0] = 100;
                    gravityPercents[0] = 100;
                    liftFactor[0] = 100;
                    torqueFactor[0] = 100;
                    windFactor[0] = 100;
                    surfaceLengths[0][0] = 50;
                    surfaceLengths[1][0] = 22;
            } else if (styles[0] == 1) {
                    powerPercents[0] = 110;
                    boostPercents[0] = 100;
                    gravityPercents[0] = 110;
                    liftFactor[0] = 100;
                    torqueFactor[0] = 60;
                    windFactor[0] = 80;
                    surfaceLengths[0][0] = 66;
                    surfaceLengths[1][0] = 14;
            } else if (styles[0] == 2) {
                    powerPercents[0] = 130;
                    boostPercents[0] = 100;
                    gravityPercents[0] = 120;
                    liftFactor[0] = 100;
                    torqueFactor[0] = 30;
                    windFactor[0] = 60;
                    surfaceLengths[0][0] = 100;
                    surfaceLengths[1][0] = 8;
            }

            // Both bodies are offset by half of body 0's size, so body 0 is centred on its origin;
            // e.g. size 50 gives -25.
            surfaceOffsets[0][0] = (int) -surfaceLengths[0][0] / 2;
            surfaceOffsets[1][0] = (int) -surfaceLengths[0][0] / 2;

            // surfacePoints holds four rows per body: start x, start y (0), end x and end y, scaled
            // by 70000. Example for kind 0, body 0 at angle 0: start x = -25 * 70000 = -1,750,000,
            // and end x adds about 50 * 70000, ending near +1,750,000.
            for (int i = 0; i < surfaceCount[0]; i++) {
                    int size = 70000;
                    surfacePoints[(i << 2) + 0][0] = surfaceOffsets[i][0] * size;
                    surfacePoints[(i << 2) + 1][0] = 0;
                    surfacePoints[(i << 2) + 2][0] = surfacePoints[(i << 2) + 0][0]
                                    + cosScale(surfaceAngles[i][0], surfaceLengths[i][0]) * size;
                    surfacePoints[(i << 2) + 3][0] = sinScale(surfaceAngles[i][0], surfaceLengths[i][0])
                                    * size;

            }
    }

    /**
     * Сброс состояния попытки
     */
    private static void resetRound() {

            for (int i = 0; i < bulletTimers.length; i++) {
                    bulletTimers[i] = 9999;
            }

            // Both bodies return to the start position that loadPresetSlots and pickRandomScenario also use
            // as their coordinate offset.
            carX[0] = 10922666;
            carY[0] = 176947200;
            carX[1] = 10922666;
            carY[1] = 176947200;

            // Angles and pitch come back from launchAngles and launchPowers, and the kind, tailAngles and
            // difficulty are restored before the cos/sin projections are recomputed; angle values
            // must be non-negative for cosScale and sinScale.
            startAngle = launchAngles[0];
            startPower = launchPowers[0];
            angle[0] = startAngle;
            carSpeed[0] = startPower;
            angle[1] = launchAngles[1];
            carSpeed[1] = launchPowers[1];

            strengthLevels[0] = chosenStrength;
            styles[0] = chosenStyle;
            tailAngles[0] = chosenTailAngle;

            velocityX[0] = cosScale(angle[0], carSpeed[0]);
            velocityY[0] = sinScale(angle[0], carSpeed[0]);
            velocityX[1] = cosScale(angle[1], carSpeed[1]);
            velocityY[1] = sinScale(angle[1], carSpeed[1]);
            scrollX = 0;
            scrollY = maxScrollY;

            stepAccumulators[0] = 0;
            stepAccumulators[1] = 0;
            flightTime = 0;
            sinkSpeed[0] = 0;
            sinkOffset[0] = 0;
            bulletSpeed[0] = 0;
            sinkSpeed[1] = 0;
            sinkOffset[1] = 0;
            bulletSpeed[1] = 0;
            // сброс счетчиков
            flightDistance = 0;
            maxHeight = 0;
            spinTotal = 0;
            targetHitScore = 0;
            ringScore = 0;
            keyRepeatTime = 0;
            carStatus[0] = 0;
            carStatus[1] = 0;
            wetness[0] = 0;
            wetness[1] = 0;
            // On ringScore tracks, marker types below 20 are lifted back by 20, returning every
            // segment to its 20+ range for the new attempt.
            if (ringGoal > 0) {
                    for (int i = 0; i < markerSegments.length; i += 5) {

                            if (markerSegments[i] < 20) {
                                    markerSegments[i] += 20;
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
    private static void drawGradientBar(int color1, int color2, int x1, int y1,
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
