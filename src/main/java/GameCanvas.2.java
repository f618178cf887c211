/*
 * Holds the shared state of a game screen built on the MIDP Canvas: lookup tables, two-slot
 * arrays, score and timing counters, and two byte buffers that a static initializer fills when the
 * class loads. Nearly every field is static, so every instance reads and writes the same values;
 * only animFrame belongs to a single instance. Several sizes are computed once from ScreenInfo
 * during class initialization, so ScreenInfo must already hold the real screen size before
 * anything touches this class. Many arrays come in groups of equal length: the three-entry tables,
 * the nine-entry tables, the six-entry arrays and the 1000-entry effect arrays.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Canvas provides the key and paint callbacks, and Runnable lets an instance be handed to a Thread
 * as its body.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Copied from Config once, when the class initializes. Because the field is a final primitive,
     * any later change to Config.soundEnabled is never seen here.
     */
    private static final boolean soundEnabled = Config.soundEnabled;
    /**
     * Five consecutive values, 35 to 39. The array is not final, so code may replace or edit it in
     * place.
     */
    private static int[] commandIds = new int[]{35, 36, 37, 38, 39};
    /**
     * A byte holds -128 to 127, so any value stored in phase, mode or comboIndex has to stay
     * within that range.
     */
    private static byte phase = 0;
    /**
     * Starts at zero on every class load. Nothing in the declarations keeps it apart from hiScores
     * or bestScores.
     */
    private static int score = 0;
    private static byte mode = 0;
    private static byte comboIndex = 0;
    /**
     * Six entries in which 4 appears at positions 0 and 2 and 17 fills the last two slots. Any
     * index into it must stay within 0..5.
     */
    private static final byte[] comboKeys = new byte[]{4, 1, 4, 13, 17, 17};
    /**
     * Starts false. As a static field, it is shared by every instance rather than held per canvas.
     */
    private static boolean paused = false;
    /**
     * The only instance field in the class, so two GameCanvas objects differ only in this counter.
     * It defaults to 0.
     */
    private int animFrame;
    /**
     * Sixty percent of the screen width, using integer math. The multiply comes before the divide
     * so that 60/100 is not truncated to zero; a width of 240 gives 240*60 = 14400, and 14400/100
     * = 144.
     */
    private static final int PAGE_SIZE = (ScreenInfo.screenWidth * 60 / 100);
    /**
     * Five percent of the screen height plus one. For a height of 320 this is 320*5/100 = 16, plus
     * 1 = 17. The +1 keeps the result at least 1: a height of 19 gives 95/100 = 0, then 1.
     */
    private static final int MAX_ITEMS = (ScreenInfo.screenHeight * 5 / 100 + 1);
    /**
     * levelIds, itemIds, speeds and colors all hold three entries, so any index shared between
     * them must stay within 0..2.
     */
    private static int[] levelIds = new int[]{12, 13, 26};
    private static int[] itemIds = new int[]{172, 48, 371};
    private static int[] speeds = new int[]{3000, 3000, 3000};
    /**
     * The first two entries are equal and the third differs. All three values fit in the low 24
     * bits of an int.
     */
    private static int[] colors = new int[]{16777215, 16777215, 16181183};
    /**
     * Five entries, matching the length of commandIds and colorTable. Positions 0 and 2 repeat in
     * both this table and colorTable: 27 here and 373 there.
     */
    private static final int[] cmdTable = new int[]{27, 28, 27, 29, 30};
    private static final int[] colorTable = new int[]{373, 375, 373, 372, 374};
    /**
     * The static flags below all start false and stay shared across instances until code sets
     * them.
     */
    private static boolean loaded = false;
    /**
     * Four int slots, all zero until written.
     */
    private static int[] hiScores = new int[4];
    /**
     * Four rows of ten ints. The first index runs 0..3 and the second 0..9, and every cell starts
     * at 0.
     */
    private static int[][] layerSprites = new int[4][10];
    private static boolean hasSave = false;
    private static boolean adLoaded = false;
    /**
     * A literal lookup table stored as short, because its values run from 1 up to 348 and would
     * not fit in a byte. It is not final, so code can overwrite entries in place.
     */
    private static short[] angleTable = new short[]{175, 175, 174, 172, 171, 170, 169, 168, 167, 166, 166, 165, 164, 164, 195, 163, 162, 161, 161,
            160, 160, 159, 159, 159, 200, 158, 157, 157, 156, 156, 156, 155, 155, 154, 154, 154, 153, 153, 153, 152,
            152, 152, 151, 151, 151, 150, 150, 150, 149, 149, 149, 148, 148, 148, 211, 211, 147, 147, 146, 146, 146,
            213, 213, 145, 145, 144, 144, 144, 215, 215, 143, 143, 216, 216, 142, 142, 141, 141, 141, 140, 140, 140,
            140, 139, 139, 139, 139, 139, 220, 220, 138, 138, 221, 221, 137, 137, 222, 222, 136, 136, 135, 135, 135,
            135, 135, 224, 224, 134, 134, 133, 133, 133, 133, 133, 226, 226, 132, 132, 132, 227, 227, 131, 131, 130,
            130, 130, 130, 130, 129, 129, 129, 129, 129, 230, 230, 128, 128, 128, 231, 231, 127, 127, 127, 232, 232,
            126, 126, 126, 233, 233, 125, 125, 125, 124, 124, 124, 124, 124, 123, 123, 123, 123, 123, 236, 236, 236,
            122, 122, 122, 237, 237, 121, 121, 121, 120, 120, 120, 120, 120, 239, 239, 239, 119, 119, 119, 118, 118,
            118, 118, 118, 241, 241, 241, 117, 117, 117, 242, 242, 242, 116, 116, 116, 115, 115, 115, 115, 115, 244,
            244, 244, 114, 114, 114, 245, 245, 245, 113, 113, 113, 112, 112, 112, 112, 112, 111, 111, 111, 111, 111,
            111, 248, 248, 248, 110, 110, 110, 249, 249, 249, 109, 109, 109, 250, 250, 250, 108, 108, 108, 251, 251,
            251, 107, 107, 107, 252, 252, 252, 106, 106, 106, 253, 253, 253, 105, 105, 105, 254, 254, 254, 104, 104,
            104, 103, 103, 103, 103, 103, 103, 102, 102, 102, 102, 102, 102, 102, 257, 257, 257, 101, 101, 101, 258,
            258, 258, 100, 100, 100, 259, 259, 259, 99, 99, 99, 98, 98, 98, 98, 98, 98, 98, 261, 261, 261, 97, 97,
            97, 262, 262, 262, 96, 96, 96, 263, 263, 263, 95, 95, 95, 94, 94, 94, 94, 94, 94, 94, 265, 265, 265, 93,
            93, 93, 266, 266, 266, 92, 92, 92, 267, 267, 267, 91, 91, 91, 91, 268, 268, 268, 90, 90, 270, 270, 269,
            89, 89, 89, 271, 271, 88, 88, 88, 88, 272, 272, 87, 87, 87, 87, 273, 273, 273, 86, 86, 86, 86, 274, 274,
            85, 85, 85, 85, 275, 275, 84, 84, 84, 84, 276, 276, 276, 83, 83, 83, 83, 277, 277, 82, 82, 82, 82, 278,
            278, 81, 81, 81, 81, 279, 279, 80, 80, 80, 80, 280, 280, 280, 79, 79, 79, 281, 281, 281, 78, 78, 78, 78,
            282, 282, 77, 77, 77, 77, 283, 283, 76, 76, 76, 76, 284, 284, 75, 75, 75, 75, 285, 285, 74, 74, 74, 74,
            286, 286, 73, 73, 73, 73, 287, 287, 72, 72, 72, 72, 288, 288, 71, 71, 71, 71, 289, 289, 70, 70, 70, 70,
            290, 290, 69, 69, 69, 69, 291, 291, 68, 68, 68, 68, 292, 292, 67, 67, 67, 67, 293, 293, 66, 66, 66, 66,
            294, 294, 65, 65, 65, 295, 295, 64, 64, 64, 64, 296, 296, 63, 63, 63, 63, 297, 297, 62, 62, 62, 298,
            298, 61, 61, 61, 61, 299, 299, 60, 60, 60, 300, 300, 59, 59, 59, 59, 301, 301, 58, 58, 58, 302, 302, 57,
            57, 57, 303, 303, 56, 56, 56, 56, 304, 304, 55, 55, 55, 305, 305, 54, 54, 54, 306, 306, 53, 53, 53, 307,
            307, 52, 52, 52, 308, 308, 51, 51, 51, 309, 309, 50, 50, 50, 310, 310, 49, 49, 49, 311, 311, 48, 48,
            312, 312, 47, 47, 47, 313, 313, 46, 46, 46, 314, 45, 45, 45, 315, 315, 44, 44, 44, 316, 43, 43, 43, 317,
            317, 42, 42, 318, 318, 41, 41, 319, 319, 40, 40, 40, 320, 39, 39, 39, 321, 38, 38, 38, 322, 37, 37, 323,
            323, 36, 36, 324, 324, 35, 35, 325, 34, 34, 34, 326, 33, 33, 327, 32, 32, 32, 328, 31, 31, 329, 30, 30,
            330, 29, 29, 331, 28, 28, 332, 27, 27, 333, 26, 26, 334, 25, 25, 335, 24, 336, 23, 23, 337, 22, 338, 21,
            339, 20, 19, 19, 18, 18, 17, 17, 343, 16, 344, 15, 14, 346, 13, 12, 348, 11, 10, 9, 8, 6, 5, 1};
    /**
     * Read from the system clock when the class initializes, not when play starts. Any interval
     * measured from this value therefore includes all the time before the first real update.
     */
    private static long lastFrameTime = System.currentTimeMillis();
    /**
     * Small starting values for layout and motion counters. They are non-final and may be changed
     * later.
     */
    private static int colCount = 2;
    private static int gridRows = 2;
    private static int accelFactor = 10;
    private static int cellHeight2 = 10;
    /**
     * bodyXs, bodyYs, backgroundMap and bodyVys are 2x2 grids, so both indices must be 0 or 1.
     */
    private static int[][] bodyXs = new int[2][2];
    private static int[][] bodyYs = new int[2][2];
    private static int[][] backgroundMap = new int[2][2];
    private static int[][] bodyVys = new int[2][2];
    /**
     * Unlike the 2x2 grids above, this array has eight rows of two, so its first index runs 0..7
     * and its second 0..1.
     */
    private static int[][] bodyAngles = new int[8][2];
    /**
     * Each two-entry array here and below holds one value per slot, so every index must be 0 or 1
     * or an ArrayIndexOutOfBoundsException follows.
     */
    private static int[] armorValues = new int[2];
    private static int[] ammo = new int[2];
    private static int[] animTable = new int[2];
    private static int[] animDelays = new int[2];
    private static int[] animFrames = new int[2];
    /**
     * Part of the same block of two-slot arrays, each zeroed at class load.
     */
    private static int[] carSlideFactor = new int[2];
    private static int[] cameraOffset = new int[2];
    private static int[] carBoostLevel = new int[2];
    private static int[] bonusTimer2 = new int[2];
    private static int[] bonuses = new int[2];
    private static int[] aimX2 = new int[2];
    private static int[] aimY2 = new int[2];
    /**
     * carScreenX, like the neighbouring two-slot arrays, starts at zero for both slots.
     */
    private static int[] carScreenX = new int[2];
    private static int[] bulletSpeed2 = new int[2];
    private static int[] angle = new int[2];
    private static int[] carColor = new int[2];
    /**
     * baseX/baseY and aimX/aimY form coordinate pairs per slot. Each starts at 0,0.
     */
    private static int[] baseX = new int[2];
    private static int[] baseY = new int[2];
    private static int[] aimX = new int[2];
    private static int[] aimY = new int[2];
    /**
     * bulletX, bulletY and bulletSpeed hold one value for each of the two slots, not one per shot.
     */
    private static int[] bulletX = new int[2];
    private static int[] bulletY = new int[2];
    private static int[] bulletSpeed = new int[2];
    /**
     * A separate pool of 100 timers, far larger than the two-slot arrays around it.
     */
    private static int[] bulletTimers = new int[100];
    private static int fallSpeed = 3;
    private static int maxLevel = 4;
    /**
     * accelRate and boardH are the inputs for the four derived values below, which are computed
     * once. Changing either later does not update them.
     */
    private static int accelRate = 78643200;
    private static int boardH = 101253120;
    /**
     * Divides by the screen width. A width of 240 gives 78643200/240 = 327680. If
     * ScreenInfo.screenWidth is 0 when the class initializes, this throws ArithmeticException and
     * class initialization fails. Java rejects a simple-name forward reference here, so this line
     * must stay below accelRate.
     */
    private static int bounceFactor = (accelRate / ScreenInfo.screenWidth);
    /**
     * The +1 means a height of 0 cannot divide by zero. For a height of 320, 101253120/321
     * truncates to 315430, with a remainder of 90.
     */
    private static int cellHeight = (boardH / (ScreenInfo.screenHeight + 1));
    /**
     * One quarter of boardH: 101253120/4 = 25313280, which divides exactly.
     */
    private static int difficulty = (boardH / 4);
    /**
     * Evaluated left to right: 196608000 - 101253120 = 95354880, then + 25313280 = 120668160.
     * Every intermediate stays well below Integer.MAX_VALUE, so nothing overflows with these
     * starting values.
     */
    private static int baseTicks = (196608000 - boardH + difficulty);
    /**
     * Five slots, the same count as commandIds and cmdTable. All are zero until assigned.
     */
    private static int[] choiceIds = new int[5];
    private static int[] bestScores = new int[2];
    private static int[] carStatus = new int[2];
    /**
     * Nine flags, one for each entry of achievementIds, itemPrices and costs, which also hold nine
     * entries each. An index valid for one is valid for all four.
     */
    private static byte[] achievementFlags = new byte[9];
    /**
     * Holds 82 through 89 with 89 moved to position 4, plus 91; the value 90 is absent.
     */
    private static short[] achievementIds = new short[]{82, 83, 84, 85, 89, 86, 87, 88, 91};
    /**
     * Nine values drawn from 378..387. Like the tables around it, the array is indexed by the same
     * 0..8 position.
     */
    private static final int[] itemPrices = new int[]{382, 387, 383, 381, 380, 378, 386, 385, 379};
    /**
     * Position by position this equals achievementIds plus 10 for the first eight entries (82 to
     * 92, 89 to 99). The last pair breaks the pattern: 91 against 100.
     */
    private static short[] costs = new short[]{92, 93, 94, 95, 99, 96, 97, 98, 100};
    /**
     * Five two-slot arrays, each zeroed at class load.
     */
    private static int[] bonusA = new int[2];
    private static int[] accelOffsets = new int[2];
    private static int[] bonusC = new int[2];
    private static int[] bonusD = new int[2];
    private static int[] bonusE = new int[2];
    /**
     * Byte-sized counters and indices that start at zero.
     */
    private static byte fireKey = 0;
    /**
     * accumulated and bestPending are plain ints that start at 0. Their sum could overflow if
     * either grows near Integer.MAX_VALUE.
     */
    private static int accumulated = 0;
    private static int bestPending = 0;
    private static byte fontIndex = 0;
    /**
     * Stored as short because the entries range from -100 up to 890, which is too wide for a byte.
     * Most entries are zero, and the rest sit at scattered positions.
     */
    private static short[] glyphIndices = new short[]{300, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 180, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 450, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 40, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 150, 0, 0, 0, 250, 150, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            100, 50, 0, 0, 0, 0, 0, 0, 0, 75, 0, 440, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 50, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 200, 0, 0, 0, 300, 0, 40, 0, 0, 0, 0, 0, 0, 0, 350, 150, 0, 0, 0, 0, 0, 0, 0, 0, 150, 0, 360,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 250, 0, 0, 0, 350, 50, 30, 0, 0,
            0, 0, 0, 0, 0, 0, 170, 70, 0, 0, 0, 0, 0, 0, 0, 150, 0, 500, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9, 70, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 1, 300, 0, 0, 0, 450, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 200, 100, 0, 0, 0, 0, 0,
            0, 0, 300, 150, 45, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 12, 60, 0, 0, 0, 0, 0, 0, 0, 0, 15, 1, 2, 150, 0, 0,
            0, 500, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 250, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 720, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 1, 70, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 260, 0, 0, 0, 300, 200, 0, 0, 0, 0, 0, 0, 0, 0, 0, 200, 180,
            0, 0, 0, 0, 0, 0, 0, 100, 0, 750, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            270, 0, 0, 0, 400, 0, 60, 0, 0, 0, 0, 0, 0, 0, 330, 170, 0, 0, 0, 0, 0, 0, 0, 0, 150, 0, 420, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 7, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 280, 0, 0, 0, 600, 60, 40, 0, 0, 0, 0, 0,
            0, 0, 0, 250, 200, 0, 0, 0, 0, 0, 0, 0, 150, 0, 800, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 90, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 1, 330, 0, 0, 0, 300, 180, 0, 0, 0, 0, 0, 0, 0, 0, 0, 220, 220, 0, 0, 0, 0, 0, 0, 0,
            300, 150, 60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 13, 90, 0, 0, 0, 0, 0, 0, 0, 0, 16, 80, 3, 200, 0, 0, 0,
            670, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 380, 0, 0, 0, 0, 0, 20, 20, 0, 0, 0, 590, 0, 0, 0, 0, 0, 0, 50, 0,
            0, 0, 3, 95, 0, 0, 15, 5, 0, 0, 0, 0, 0, 0, 0, 250, 0, 0, 100, 170, 250, 0, 0, 0, 0, 0, 0, 0, 100, 0,
            250, 200, 0, 0, 0, 0, 10, 10, 0, 130, 0, 890, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 90, 0, 0, 20, 0, 0, 0, 0,
            0, 0, 0, 0, 280, 0, 0, 50, 530, 0, 70, 0, 0, 0, 0, 0, 0, 0, 350, 190, 0, 0, 0, 0, 0, 0, 0, 0, 220, 0,
            420, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 95, 0, 0, 0, 0, 40, 0, 0, 0, 0, 0, 0, 250, 50, 0, 0, 700, 70, 35,
            0, 0, 0, 0, 0, 0, 0, 0, 250, 250, 0, 0, 0, 0, 0, 0, 0, 140, 0, 800, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11,
            92, 0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 1, 360, 0, 0, 0, 400, 300, 0, 0, 0, 0, 0, 40, -40, 0, 0, 265, 265, 0,
            0, 0, 0, 0, 0, 0, 310, 200, 70, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 14, 96, 0, 0, 100, 0, 0, 0, 0, 0, 17, 60,
            4, 200, 100, -100, 100};
    /**
     * A flat int table that mixes positive and negative entries. Any code reading it in fixed-size
     * records has to keep its own stride, because the array carries no record boundaries.
     */
    private static int[] enemyStats = new int[]{9, 10, 40, 0, 10, 80, 0, 11, 120, 20, 12, 9, 30, -20, 10, 60, -30, 11, 90, -20, 11, 120, 10, 24,
            9, 30, -20, 10, 45, -25, 9, 50, -50, 10, 60, -30, 10, 61, -60, 10, 70, -10, 10, 80, -50, 11, 90, -20,
            24, 5, 30, -20, 6, 45, -25, 5, 50, -50, 6, 60, -30, 6, 61, -60, 6, 70, -10, 6, 80, -50, 7, 90, -20, 24,
            1, 30, -20, 2, 45, -25, 1, 50, -50, 2, 60, -30, 2, 61, -60, 2, 70, -10, 2, 80, -50, 3, 90, -20};
    /**
     * A short table with negative entries (-1, -10, -20, -50) alongside values up to 250.
     */
    private static short[] glyphOffsets = new short[]{10, 70, -20, 6, 100, -20, 2, 150, -20, 9, 100, -50, 5, 130, -50, 1, 150, -50, 11, 100, -10, 7,
            120, -10, 3, 150, -10, 10, 150, -20, 6, 200, -20, 2, 250, -20, 8, 100, -1, 4, 180, -1, 0, 250, -1, 11,
            140, 10, 7, 140, 10, 3, 140, 10};
    /**
     * kerningTable, maxScale and radii each hold three entries, the same count as levelIds and
     * speeds.
     */
    private static short[] kerningTable = new short[]{700, 350, 1080};
    private static short[] maxScale = new short[]{30, 30, 30};
    /**
     * The radii rise by 10,000,000 per step: 20, 30 and 40 million. The largest is still far below
     * Integer.MAX_VALUE.
     */
    private static int[] radii = new int[]{20000000, 30000000, 40000000};
    /**
     * The twelve values are a reordering of 53..64, so each appears exactly once.
     */
    private static short[] bonusSprites = new short[]{64, 61, 62, 63, 60, 57, 58, 59, 56, 53, 54, 55};
    /**
     * Each entry is the bonusSprites entry at the same position plus 154: 64 gives 218, 61 gives
     * 215 and 55 gives 209. Edits to one table need the matching edit in the other.
     */
    private static short[] itemStates = new short[]{218, 215, 216, 217, 214, 211, 212, 213, 210, 207, 208, 209};
    /**
     * Sixty-four entries that reorder 284..347, so each value appears exactly once.
     */
    private static short[] carSpriteFrames = new short[]{284, 285, 296, 307, 318, 329, 340, 345, 346, 347, 286, 287, 288, 289, 290, 291, 292, 293, 294,
            295, 297, 298, 299, 300, 301, 302, 303, 304, 305, 306, 308, 309, 310, 311, 312, 313, 314, 315, 316, 317,
            319, 320, 321, 322, 323, 324, 325, 326, 327, 328, 330, 331, 332, 333, 334, 335, 336, 337, 338, 339, 341,
            342, 343, 344};
    /**
     * Each entry is exactly 65 less than the carSpriteFrames entry at the same index, for example
     * 284 to 219 and 344 to 279. Both tables must stay the same length and order.
     */
    private static short[] carSpriteFramesAlt = new short[]{219, 220, 231, 242, 253, 264, 275, 280, 281, 282, 221, 222, 223, 224, 225, 226, 227, 228, 229,
            230, 232, 233, 234, 235, 236, 237, 238, 239, 240, 241, 243, 244, 245, 246, 247, 248, 249, 250, 251, 252,
            254, 255, 256, 257, 258, 259, 260, 261, 262, 263, 265, 266, 267, 268, 269, 270, 271, 272, 273, 274, 276,
            277, 278, 279};
    /**
     * Thirty-one distinct values covering 107..131 and 135..140. The values 132, 133 and 134 are
     * absent.
     */
    private static short[] itemCounts = new short[]{107, 118, 129, 135, 136, 137, 138, 139, 140, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117,
            119, 120, 121, 122, 123, 124, 125, 126, 127, 128, 130, 131};
    /**
     * State flags shared across instances, all false on class load.
     */
    private static boolean achievementGiven = false;
    private static boolean actionDone = false;
    private static boolean hasNote = false;
    private static int nextState = 0;
    private static boolean finished = false;
    private static boolean backlightOn = false;
    private static boolean dirtyB = false;
    private static boolean autoRepeat = false;
    /**
     * A 1000-byte scratch array, zeroed at allocation.
     */
    private static byte[] byteBuffer = new byte[1000];
    /**
     * These arrays are declared without initializers and stay null until the static block below
     * assigns them. They are assigned before any outside code can reach the class.
     */
    private static int[] effectX;
    private static int[] effectY;
    private static int[] effectVelX;
    private static int[] effectVelY;
    private static int[] effectLife;
    private static int[] effectLayer;
    private static int[] effectDuration;
    private static int[] targetX;
    private static int[] targetY;
    private static int[] startX;
    private static int[] startY;
    private static int[] counterE;
    private static int[] counterF;
    private static int[] counterG;
    /**
     * Twenty String slots, each null until assigned, so any reader must handle null entries.
     */
    private static String[] labels2 = new String[20];
    /**
     * Its length of 519 matches exactly the indices 0..518 that the static block writes.
     */
    private static byte[] dataBuffer = new byte[519];
    /**
     * Starts at zero.
     */
    private static int bufferPosition = 0;
    /**
     * Left null here and allocated in the static block with length 18.
     */
    private static byte[] compressedData;

    static {
        // Runs once, during class initialization and after the field initializers above in textual
        // order. All arrays assigned here are therefore ready before any static method or instance
        // can use them.
        effectDuration = null;
        // Six 1000-slot effect arrays, allocated together so that one index selects matching
        // entries in each of them.
        effectX = new int[1000];
        effectY = new int[1000];
        effectVelX = new int[1000];
        effectVelY = new int[1000];
        effectLife = new int[1000];
        effectLayer = new int[1000];
        // Thirty-two entries, with index 0 set to 0. Indices 20 through 31 all hold 70000, the
        // largest value, and the other non-zero entries range from 1000 to 30000.
        effectDuration = new int[]{0, 1000, 8000, 12000, 12000, 2300, 2300, 30000, 30000, 8000, 20000, 8000, 2500, 2500, 2500,
                1200, 3000, 3000, 3000, 20000, 70000, 70000, 70000, 70000, 70000, 70000, 70000, 70000, 70000, 70000,
                70000, 70000};
        // Seven six-entry arrays allocated together, so an index in 0..5 is valid for each of
        // them.
        targetX = new int[6];
        targetY = new int[6];
        startX = new int[6];
        startY = new int[6];
        counterE = new int[6];
        counterF = new int[6];
        counterG = new int[6];
        Object unusedA = null;
        // Every index from 0 to 518 is written exactly once, in order, so the whole 519-byte array
        // is filled. Each literal is cast to byte and lies within -128..127. Adding an assignment
        // past 518 would throw ArrayIndexOutOfBoundsException at class load, and dropping one
        // would leave that slot at zero.
        dataBuffer[0] = (byte) 2;
        dataBuffer[1] = (byte) 37;
        dataBuffer[2] = (byte) -35;
        dataBuffer[3] = (byte) 11;
        dataBuffer[4] = (byte) -55;
        dataBuffer[5] = (byte) 41;
        dataBuffer[6] = (byte) -55;
        dataBuffer[7] = (byte) -85;
        dataBuffer[8] = (byte) -87;
        dataBuffer[9] = (byte) -75;
        dataBuffer[10] = (byte) 15;
        dataBuffer[11] = (byte) -107;
        dataBuffer[12] = (byte) -82;
        dataBuffer[13] = (byte) -14;
        dataBuffer[14] = (byte) 122;
        dataBuffer[15] = (byte) 31;
        dataBuffer[16] = (byte) 126;
        dataBuffer[17] = (byte) 30;
        dataBuffer[18] = (byte) 106;
        dataBuffer[19] = (byte) 0;
        dataBuffer[20] = (byte) 10;
        dataBuffer[21] = (byte) -95;
        dataBuffer[22] = (byte) 68;
        dataBuffer[23] = (byte) -105;
        dataBuffer[24] = (byte) 127;
        dataBuffer[25] = (byte) -13;
        dataBuffer[26] = (byte) 7;
        dataBuffer[27] = (byte) -55;
        dataBuffer[28] = (byte) -46;
        dataBuffer[29] = (byte) -128;
        dataBuffer[30] = (byte) 57;
        dataBuffer[31] = (byte) 28;
        dataBuffer[32] = (byte) 55;
        dataBuffer[33] = (byte) 90;
        dataBuffer[34] = (byte) 118;
        dataBuffer[35] = (byte) -38;
        dataBuffer[36] = (byte) -63;
        dataBuffer[37] = (byte) 84;
        dataBuffer[38] = (byte) 115;
        dataBuffer[39] = (byte) 29;
        dataBuffer[40] = (byte) 70;
        dataBuffer[41] = (byte) -104;
        dataBuffer[42] = (byte) -36;
        dataBuffer[43] = (byte) -123;
        dataBuffer[44] = (byte) 103;
        dataBuffer[45] = (byte) 27;
        dataBuffer[46] = (byte) -96;
        dataBuffer[47] = (byte) 66;
        dataBuffer[48] = (byte) -54;
        dataBuffer[49] = (byte) -58;
        dataBuffer[50] = (byte) 2;
        dataBuffer[51] = (byte) -49;
        dataBuffer[52] = (byte) 74;
        dataBuffer[53] = (byte) 109;
        dataBuffer[54] = (byte) -42;
        dataBuffer[55] = (byte) -44;
        dataBuffer[56] = (byte) 23;
        dataBuffer[57] = (byte) 16;
        dataBuffer[58] = (byte) 107;
        dataBuffer[59] = (byte) 61;
        dataBuffer[60] = (byte) 54;
        dataBuffer[61] = (byte) 54;
        dataBuffer[62] = (byte) 32;
        dataBuffer[63] = (byte) -17;
        dataBuffer[64] = (byte) 25;
        dataBuffer[65] = (byte) -92;
        dataBuffer[66] = (byte) 89;
        dataBuffer[67] = (byte) 37;
        dataBuffer[68] = (byte) 19;
        dataBuffer[69] = (byte) 9;
        dataBuffer[70] = (byte) 4;
        dataBuffer[71] = (byte) -6;
        dataBuffer[72] = (byte) -65;
        dataBuffer[73] = (byte) 66;
        dataBuffer[74] = (byte) 16;
        dataBuffer[75] = (byte) 73;
        dataBuffer[76] = (byte) 28;
        dataBuffer[77] = (byte) -54;
        dataBuffer[78] = (byte) 26;
        dataBuffer[79] = (byte) 69;
        dataBuffer[80] = (byte) -69;
        dataBuffer[81] = (byte) 86;
        dataBuffer[82] = (byte) 75;
        dataBuffer[83] = (byte) 23;
        dataBuffer[84] = (byte) 59;
        dataBuffer[85] = (byte) -98;
        dataBuffer[86] = (byte) -72;
        dataBuffer[87] = (byte) 102;
        dataBuffer[88] = (byte) 10;
        dataBuffer[89] = (byte) -69;
        dataBuffer[90] = (byte) 12;
        dataBuffer[91] = (byte) -74;
        dataBuffer[92] = (byte) -78;
        dataBuffer[93] = (byte) 64;
        dataBuffer[94] = (byte) 67;
        dataBuffer[95] = (byte) -19;
        // The fill continues one index per statement. Any reordering changes which byte sits at
        // which position, and any code that depends on this content sees the change.
        dataBuffer[96] = (byte) -70;
        dataBuffer[97] = (byte) -44;
        dataBuffer[98] = (byte) 120;
        dataBuffer[99] = (byte) 57;
        dataBuffer[100] = (byte) -9;
        dataBuffer[101] = (byte) 67;
        dataBuffer[102] = (byte) -120;
        dataBuffer[103] = (byte) 54;
        dataBuffer[104] = (byte) 107;
        dataBuffer[105] = (byte) -8;
        dataBuffer[106] = (byte) 1;
        dataBuffer[107] = (byte) -85;
        dataBuffer[108] = (byte) 15;
        dataBuffer[109] = (byte) -66;
        dataBuffer[110] = (byte) 64;
        dataBuffer[111] = (byte) -10;
        dataBuffer[112] = (byte) 54;
        dataBuffer[113] = (byte) -5;
        dataBuffer[114] = (byte) -22;
        dataBuffer[115] = (byte) -34;
        dataBuffer[116] = (byte) -89;
        dataBuffer[117] = (byte) 43;
        dataBuffer[118] = (byte) 116;
        dataBuffer[119] = (byte) -13;
        dataBuffer[120] = (byte) -20;
        dataBuffer[121] = (byte) 58;
        dataBuffer[122] = (byte) -110;
        dataBuffer[123] = (byte) 37;
        dataBuffer[124] = (byte) -111;
        dataBuffer[125] = (byte) -80;
        dataBuffer[126] = (byte) 67;
        dataBuffer[127] = (byte) -56;
        dataBuffer[128] = (byte) 103;
        dataBuffer[129] = (byte) -109;
        dataBuffer[130] = (byte) -52;
        dataBuffer[131] = (byte) -113;
        dataBuffer[132] = (byte) -63;
        dataBuffer[133] = (byte) 35;
        dataBuffer[134] = (byte) 74;
        dataBuffer[135] = (byte) -59;
        dataBuffer[136] = (byte) -49;
        dataBuffer[137] = (byte) -82;
        dataBuffer[138] = (byte) 44;
        dataBuffer[139] = (byte) 33;
        dataBuffer[140] = (byte) -117;
        dataBuffer[141] = (byte) 95;
        dataBuffer[142] = (byte) -56;
        dataBuffer[143] = (byte) 126;
        dataBuffer[144] = (byte) -19;
        dataBuffer[145] = (byte) -69;
        dataBuffer[146] = (byte) 17;
        dataBuffer[147] = (byte) -49;
        dataBuffer[148] = (byte) -118;
        dataBuffer[149] = (byte) -29;
        dataBuffer[150] = (byte) 51;
        dataBuffer[151] = (byte) 69;
        dataBuffer[152] = (byte) 121;
        dataBuffer[153] = (byte) 54;
        dataBuffer[154] = (byte) 82;
        dataBuffer[155] = (byte) -113;
        dataBuffer[156] = (byte) 94;
        dataBuffer[157] = (byte) -34;
        dataBuffer[158] = (byte) -73;
        dataBuffer[159] = (byte) 85;
        dataBuffer[160] = (byte) 113;
        dataBuffer[161] = (byte) 116;
        dataBuffer[162] = (byte) -86;
        dataBuffer[163] = (byte) -2;
        dataBuffer[164] = (byte) -55;
        dataBuffer[165] = (byte) 30;
        dataBuffer[166] = (byte) -40;
        dataBuffer[167] = (byte) -15;
        dataBuffer[168] = (byte) 55;
        dataBuffer[169] = (byte) 115;
        dataBuffer[170] = (byte) -48;
        dataBuffer[171] = (byte) 124;
        dataBuffer[172] = (byte) 116;
        dataBuffer[173] = (byte) 108;
        dataBuffer[174] = (byte) 82;
        dataBuffer[175] = (byte) 115;
        dataBuffer[176] = (byte) 26;
        dataBuffer[177] = (byte) 95;
        dataBuffer[178] = (byte) 116;
        dataBuffer[179] = (byte) -29;
        dataBuffer[180] = (byte) 126;
        dataBuffer[181] = (byte) -13;
        dataBuffer[182] = (byte) 12;
        dataBuffer[183] = (byte) -121;
        dataBuffer[184] = (byte) 83;
        dataBuffer[185] = (byte) -62;
        dataBuffer[186] = (byte) -122;
        dataBuffer[187] = (byte) 54;
        dataBuffer[188] = (byte) 27;
        dataBuffer[189] = (byte) -59;
        dataBuffer[190] = (byte) -118;
        dataBuffer[191] = (byte) 24;
        dataBuffer[192] = (byte) 64;
        dataBuffer[193] = (byte) -104;
        dataBuffer[194] = (byte) 112;
        dataBuffer[195] = (byte) -53;
        dataBuffer[196] = (byte) 118;
        dataBuffer[197] = (byte) -128;
        dataBuffer[198] = (byte) 43;
        dataBuffer[199] = (byte) -96;
        dataBuffer[200] = (byte) -72;
        dataBuffer[201] = (byte) 14;
        dataBuffer[202] = (byte) 16;
        dataBuffer[203] = (byte) -21;
        dataBuffer[204] = (byte) 87;
        dataBuffer[205] = (byte) 71;
        dataBuffer[206] = (byte) -26;
        dataBuffer[207] = (byte) -80;
        dataBuffer[208] = (byte) -13;
        dataBuffer[209] = (byte) 93;
        dataBuffer[210] = (byte) -45;
        dataBuffer[211] = (byte) 96;
        dataBuffer[212] = (byte) -92;
        dataBuffer[213] = (byte) 78;
        dataBuffer[214] = (byte) -109;
        dataBuffer[215] = (byte) 36;
        dataBuffer[216] = (byte) 89;
        dataBuffer[217] = (byte) -74;
        dataBuffer[218] = (byte) -23;
        dataBuffer[219] = (byte) 100;
        dataBuffer[220] = (byte) -53;
        dataBuffer[221] = (byte) 64;
        dataBuffer[222] = (byte) -49;
        dataBuffer[223] = (byte) -104;
        dataBuffer[224] = (byte) -64;
        dataBuffer[225] = (byte) -41;
        dataBuffer[226] = (byte) -99;
        dataBuffer[227] = (byte) 45;
        dataBuffer[228] = (byte) -18;
        dataBuffer[229] = (byte) -13;
        dataBuffer[230] = (byte) -68;
        dataBuffer[231] = (byte) -16;
        dataBuffer[232] = (byte) 63;
        dataBuffer[233] = (byte) 18;
        dataBuffer[234] = (byte) 96;
        dataBuffer[235] = (byte) -11;
        dataBuffer[236] = (byte) -44;
        dataBuffer[237] = (byte) 4;
        dataBuffer[238] = (byte) -83;
        dataBuffer[239] = (byte) 27;
        dataBuffer[240] = (byte) -31;
        dataBuffer[241] = (byte) -45;
        dataBuffer[242] = (byte) 39;
        dataBuffer[243] = (byte) 96;
        dataBuffer[244] = (byte) -47;
        dataBuffer[245] = (byte) 41;
        dataBuffer[246] = (byte) 121;
        dataBuffer[247] = (byte) -57;
        dataBuffer[248] = (byte) 112;
        dataBuffer[249] = (byte) 54;
        dataBuffer[250] = (byte) -61;
        dataBuffer[251] = (byte) 18;
        dataBuffer[252] = (byte) 33;
        dataBuffer[253] = (byte) 94;
        dataBuffer[254] = (byte) -95;
        dataBuffer[255] = (byte) -41;
        dataBuffer[256] = (byte) -111;
        dataBuffer[257] = (byte) -43;
        dataBuffer[258] = (byte) -18;
        dataBuffer[259] = (byte) 106;
        dataBuffer[260] = (byte) 8;
        dataBuffer[261] = (byte) -13;
        dataBuffer[262] = (byte) -32;
        dataBuffer[263] = (byte) 63;
        dataBuffer[264] = (byte) -107;
        dataBuffer[265] = (byte) -125;
        dataBuffer[266] = (byte) -82;
        dataBuffer[267] = (byte) -127;
        dataBuffer[268] = (byte) 11;
        dataBuffer[269] = (byte) -44;
        dataBuffer[270] = (byte) -47;
        dataBuffer[271] = (byte) 119;
        dataBuffer[272] = (byte) -52;
        dataBuffer[273] = (byte) 80;
        dataBuffer[274] = (byte) 116;
        dataBuffer[275] = (byte) 5;
        dataBuffer[276] = (byte) 90;
        dataBuffer[277] = (byte) 51;
        dataBuffer[278] = (byte) -46;
        dataBuffer[279] = (byte) -53;
        dataBuffer[280] = (byte) 31;
        dataBuffer[281] = (byte) -111;
        dataBuffer[282] = (byte) -8;
        dataBuffer[283] = (byte) -52;
        dataBuffer[284] = (byte) -32;
        dataBuffer[285] = (byte) 61;
        dataBuffer[286] = (byte) -85;
        dataBuffer[287] = (byte) 92;
        dataBuffer[288] = (byte) -63;
        dataBuffer[289] = (byte) 118;
        dataBuffer[290] = (byte) 92;
        dataBuffer[291] = (byte) 111;
        dataBuffer[292] = (byte) -64;
        dataBuffer[293] = (byte) 1;
        dataBuffer[294] = (byte) -97;
        dataBuffer[295] = (byte) 83;
        dataBuffer[296] = (byte) -24;
        dataBuffer[297] = (byte) 14;
        dataBuffer[298] = (byte) -105;
        dataBuffer[299] = (byte) -75;
        dataBuffer[300] = (byte) -128;
        dataBuffer[301] = (byte) 42;
        dataBuffer[302] = (byte) 60;
        dataBuffer[303] = (byte) 17;
        dataBuffer[304] = (byte) -116;
        dataBuffer[305] = (byte) 61;
        dataBuffer[306] = (byte) 31;
        // Still sequential. The remaining assignments continue upward to the final index, 518.
        dataBuffer[307] = (byte) -1;
        dataBuffer[308] = (byte) 25;
        dataBuffer[309] = (byte) 85;
        dataBuffer[310] = (byte) 93;
        dataBuffer[311] = (byte) 85;
        dataBuffer[312] = (byte) 123;
        dataBuffer[313] = (byte) 39;
        dataBuffer[314] = (byte) 112;
        dataBuffer[315] = (byte) 25;
        dataBuffer[316] = (byte) -5;
        dataBuffer[317] = (byte) 85;
        dataBuffer[318] = (byte) -24;
        dataBuffer[319] = (byte) 45;
        dataBuffer[320] = (byte) 102;
        dataBuffer[321] = (byte) -38;
        dataBuffer[322] = (byte) 106;
        dataBuffer[323] = (byte) -56;
        dataBuffer[324] = (byte) -31;
        dataBuffer[325] = (byte) -67;
        dataBuffer[326] = (byte) 2;
        dataBuffer[327] = (byte) 46;
        dataBuffer[328] = (byte) 29;
        dataBuffer[329] = (byte) -49;
        dataBuffer[330] = (byte) -59;
        dataBuffer[331] = (byte) -95;
        dataBuffer[332] = (byte) 57;
        dataBuffer[333] = (byte) 44;
        dataBuffer[334] = (byte) 79;
        dataBuffer[335] = (byte) 100;
        dataBuffer[336] = (byte) 79;
        dataBuffer[337] = (byte) -89;
        dataBuffer[338] = (byte) 29;
        dataBuffer[339] = (byte) 79;
        dataBuffer[340] = (byte) 93;
        dataBuffer[341] = (byte) 114;
        dataBuffer[342] = (byte) 82;
        dataBuffer[343] = (byte) 47;
        dataBuffer[344] = (byte) -93;
        dataBuffer[345] = (byte) -125;
        dataBuffer[346] = (byte) 31;
        dataBuffer[347] = (byte) -92;
        dataBuffer[348] = (byte) -50;
        dataBuffer[349] = (byte) 127;
        dataBuffer[350] = (byte) 69;
        dataBuffer[351] = (byte) -76;
        dataBuffer[352] = (byte) 103;
        dataBuffer[353] = (byte) -126;
        dataBuffer[354] = (byte) -108;
        dataBuffer[355] = (byte) 90;
        dataBuffer[356] = (byte) 22;
        dataBuffer[357] = (byte) -101;
        dataBuffer[358] = (byte) -22;
        dataBuffer[359] = (byte) -75;
        dataBuffer[360] = (byte) 61;
        dataBuffer[361] = (byte) 45;
        dataBuffer[362] = (byte) -44;
        dataBuffer[363] = (byte) 111;
        dataBuffer[364] = (byte) -125;
        dataBuffer[365] = (byte) 41;
        dataBuffer[366] = (byte) 43;
        dataBuffer[367] = (byte) 123;
        dataBuffer[368] = (byte) -37;
        dataBuffer[369] = (byte) 90;
        dataBuffer[370] = (byte) -12;
        dataBuffer[371] = (byte) -104;
        dataBuffer[372] = (byte) -3;
        dataBuffer[373] = (byte) 59;
        dataBuffer[374] = (byte) -56;
        dataBuffer[375] = (byte) 65;
        dataBuffer[376] = (byte) 51;
        dataBuffer[377] = (byte) -106;
        dataBuffer[378] = (byte) -1;
        dataBuffer[379] = (byte) 55;
        dataBuffer[380] = (byte) 31;
        dataBuffer[381] = (byte) 55;
        dataBuffer[382] = (byte) -41;
        dataBuffer[383] = (byte) -4;
        dataBuffer[384] = (byte) 37;
        dataBuffer[385] = (byte) 94;
        dataBuffer[386] = (byte) 113;
        dataBuffer[387] = (byte) 83;
        dataBuffer[388] = (byte) 36;
        dataBuffer[389] = (byte) -97;
        dataBuffer[390] = (byte) -56;
        dataBuffer[391] = (byte) -94;
        dataBuffer[392] = (byte) 100;
        dataBuffer[393] = (byte) 68;
        dataBuffer[394] = (byte) -13;
        dataBuffer[395] = (byte) 14;
        dataBuffer[396] = (byte) -26;
        dataBuffer[397] = (byte) -65;
        dataBuffer[398] = (byte) 38;
        dataBuffer[399] = (byte) 125;
        dataBuffer[400] = (byte) 50;
        dataBuffer[401] = (byte) -27;
        dataBuffer[402] = (byte) 25;
        dataBuffer[403] = (byte) 97;
        dataBuffer[404] = (byte) -26;
        dataBuffer[405] = (byte) 68;
        dataBuffer[406] = (byte) 54;
        dataBuffer[407] = (byte) 113;
        dataBuffer[408] = (byte) 60;
        dataBuffer[409] = (byte) 95;
        dataBuffer[410] = (byte) 81;
        dataBuffer[411] = (byte) 17;
        dataBuffer[412] = (byte) -111;
        dataBuffer[413] = (byte) 57;
        dataBuffer[414] = (byte) 44;
        dataBuffer[415] = (byte) 51;
        dataBuffer[416] = (byte) -92;
        dataBuffer[417] = (byte) 60;
        dataBuffer[418] = (byte) 120;
        dataBuffer[419] = (byte) -1;
        dataBuffer[420] = (byte) 81;
        dataBuffer[421] = (byte) 30;
        dataBuffer[422] = (byte) -57;
        dataBuffer[423] = (byte) -30;
        dataBuffer[424] = (byte) 8;
        dataBuffer[425] = (byte) -90;
        dataBuffer[426] = (byte) -13;
        dataBuffer[427] = (byte) -65;
        dataBuffer[428] = (byte) 61;
        dataBuffer[429] = (byte) 63;
        dataBuffer[430] = (byte) -27;
        dataBuffer[431] = (byte) 108;
        dataBuffer[432] = (byte) -24;
        dataBuffer[433] = (byte) -113;
        dataBuffer[434] = (byte) -70;
        dataBuffer[435] = (byte) 94;
        dataBuffer[436] = (byte) 97;
        dataBuffer[437] = (byte) -119;
        dataBuffer[438] = (byte) 117;
        dataBuffer[439] = (byte) -3;
        dataBuffer[440] = (byte) -9;
        dataBuffer[441] = (byte) -77;
        dataBuffer[442] = (byte) -27;
        dataBuffer[443] = (byte) -43;
        dataBuffer[444] = (byte) -39;
        dataBuffer[445] = (byte) 48;
        dataBuffer[446] = (byte) 94;
        dataBuffer[447] = (byte) -95;
        dataBuffer[448] = (byte) -67;
        dataBuffer[449] = (byte) 126;
        dataBuffer[450] = (byte) -78;
        dataBuffer[451] = (byte) -103;
        dataBuffer[452] = (byte) 111;
        dataBuffer[453] = (byte) -44;
        dataBuffer[454] = (byte) 59;
        dataBuffer[455] = (byte) -18;
        dataBuffer[456] = (byte) -6;
        dataBuffer[457] = (byte) -1;
        dataBuffer[458] = (byte) 72;
        dataBuffer[459] = (byte) -50;
        dataBuffer[460] = (byte) -97;
        dataBuffer[461] = (byte) 113;
        dataBuffer[462] = (byte) 84;
        dataBuffer[463] = (byte) 124;
        dataBuffer[464] = (byte) -12;
        dataBuffer[465] = (byte) 102;
        dataBuffer[466] = (byte) -60;
        dataBuffer[467] = (byte) -75;
        dataBuffer[468] = (byte) 122;
        dataBuffer[469] = (byte) -6;
        dataBuffer[470] = (byte) -51;
        dataBuffer[471] = (byte) -106;
        dataBuffer[472] = (byte) -37;
        dataBuffer[473] = (byte) 107;
        dataBuffer[474] = (byte) 72;
        dataBuffer[475] = (byte) 100;
        dataBuffer[476] = (byte) 31;
        dataBuffer[477] = (byte) 17;
        dataBuffer[478] = (byte) 97;
        dataBuffer[479] = (byte) 14;
        dataBuffer[480] = (byte) -93;
        dataBuffer[481] = (byte) 76;
        dataBuffer[482] = (byte) -4;
        dataBuffer[483] = (byte) -125;
        dataBuffer[484] = (byte) 124;
        dataBuffer[485] = (byte) 58;
        dataBuffer[486] = (byte) 12;
        dataBuffer[487] = (byte) 19;
        dataBuffer[488] = (byte) -12;
        dataBuffer[489] = (byte) 74;
        dataBuffer[490] = (byte) -22;
        dataBuffer[491] = (byte) 13;
        dataBuffer[492] = (byte) -46;
        dataBuffer[493] = (byte) 51;
        dataBuffer[494] = (byte) 120;
        dataBuffer[495] = (byte) 67;
        dataBuffer[496] = (byte) 37;
        dataBuffer[497] = (byte) 26;
        dataBuffer[498] = (byte) 54;
        dataBuffer[499] = (byte) 81;
        dataBuffer[500] = (byte) -117;
        dataBuffer[501] = (byte) -53;
        dataBuffer[502] = (byte) 46;
        dataBuffer[503] = (byte) -4;
        dataBuffer[504] = (byte) 123;
        dataBuffer[505] = (byte) -2;
        dataBuffer[506] = (byte) 89;
        dataBuffer[507] = (byte) -9;
        dataBuffer[508] = (byte) 70;
        dataBuffer[509] = (byte) -127;
        dataBuffer[510] = (byte) -101;
        dataBuffer[511] = (byte) -76;
        dataBuffer[512] = (byte) 86;
        dataBuffer[513] = (byte) -87;
        dataBuffer[514] = (byte) 52;
        dataBuffer[515] = (byte) 22;
        dataBuffer[516] = (byte) 88;
        dataBuffer[517] = (byte) 17;
        // This is the last slot, index 518, one less than the array length.
        dataBuffer[518] = (byte) -78;
        Object unusedB = null;
        // A fresh 18-byte array replaces the null left by the field declaration. The eighteen
        // assignments below cover indices 0..17, and every value written is positive.
        compressedData = new byte[18];
        compressedData[0] = (byte) 102;
        compressedData[1] = (byte) 111;
        compressedData[2] = (byte) 114;
        compressedData[3] = (byte) 117;
        compressedData[4] = (byte) 109;
        compressedData[5] = (byte) 46;
        compressedData[6] = (byte) 109;
        compressedData[7] = (byte) 105;
        compressedData[8] = (byte) 110;
        compressedData[9] = (byte) 105;
        compressedData[10] = (byte) 115;
        compressedData[11] = (byte) 111;
        compressedData[12] = (byte) 121;
        compressedData[13] = (byte) 111;
        compressedData[14] = (byte) 46;
        compressedData[15] = (byte) 99;
        compressedData[16] = (byte) 111;
        // Index 17 is the final slot of this 18-byte array, so the fill leaves no byte at its
        // default zero.
        compressedData[17] = (byte) 109;
    }
}
