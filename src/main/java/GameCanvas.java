/*
 * Holds the state of a MIDP game screen. The class is a final Canvas subclass that also implements
 * Runnable, so an instance can be handed to a Thread whose run method drives it. Nearly all game
 * data sits in static fields, so every instance shares one copy of score, lives, input flags,
 * camera, bullets, effects and resources. Only a few things belong to each instance: the Menu
 * references, frame counters, back-buffer image, key buffer, digest words and pixel buffer. Fields
 * without an initializer start as Java defaults: null references, zero numbers and false flags.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    
    
    /**
     * soundEnabled is a blank static final, so Java requires it to be assigned exactly once during
     * class initialization, and it cannot change while the program runs.
     */
    /**
     * Copied from Screen once, when the class initializes. Because the field is a final primitive,
     * any later change to Screen.soundEnabled is never seen here.
     */
    private static final boolean soundEnabled = Screen.soundEnabled;
    /**
     * Five consecutive values, 35 to 39. The array is not final, so code may replace or edit it in
     * place.
     */
    private static int[] musicIds = new int[]{35, 36, 37, 38, 39};
    
    
	/**
	 * activeMenu and screenMenu are per-instance Menu references and stay null until assigned, so a
	 * second canvas would hold its own pair.
	 */
	private Menu activeMenu;
    private Menu screenMenu;
    private int screenState;
    
    
    private static int lastMenuId;
    private static int pendingDifficulty;
    
    /**
     * currentAdIndex, achievementIndex and comboIndex are bytes and hold only -128 to 127; larger
     * values wrap when cast, so 130 becomes -126.
     */
    /**
     * A byte holds -128 to 127, so any value stored in currentAdIndex, achievementIndex or
     * comboIndex has to stay within that range.
     */
    private static byte currentAdIndex = 0;
    /**
     * Starts at zero on every class load. Nothing in the declarations keeps it apart from layerTiles
     * or stepAccumulators.
     */
    private static int levelListOffset = 0;
    private static int lives;
    private static byte achievementIndex = 0;
    private static byte comboIndex = 0;
    
    /**
     * For the static final arrays (comboKeys, variantPackIds, variantIconIds, achievementIconIds), final fixes the
     * array reference but not its elements, which can still be written.
     */
    /**
     * Six entries in which 4 appears at positions 0 and 2 and 17 fills the last two slots. Any
     * index into it must stay within 0..5.
     */
    private static final byte[] comboKeys = new byte[]{4, 1, 4, 13, 17, 17};
    /**
     * Starts false. As a static field, it is shared by every instance rather than held per canvas.
     */
    private static boolean setEndPending = false;
    /**
     * The only instance field in the class, so two GameCanvas objects differ only in this counter.
     * It defaults to 0.
     */
    private int animFrame;
    
    
    /**
     * loadingDirection is per-instance byte storage, separate from the shared static int
     * pixelScaleX; writing one never changes the other.
     */
    private byte loadingDirection;
    /**
     * Sixty percent of the screen width, using integer math. The multiply comes before the divide
     * so that 60/100 is not truncated to zero; a width of 240 gives 240*60 = 14400, and 14400/100
     * = 144.
     */
    private static final int LOADING_BAR_WIDTH = (Screen.width * 60 / 100);
    /**
     * Five percent of the screen height plus one. For a height of 320 this is 320*5/100 = 16, plus
     * 1 = 17. The +1 keeps the result at least 1: a height of 19 gives 95/100 = 0, then 1.
     */
    private static final int LOADING_BAR_HEIGHT = (Screen.height * 5 / 100 + 1);
    private int introIndex;
    private long startTime;
    /**
     * introPackIds, introIconIds, introDurations and colors all hold three entries, so any index
     * shared between them must stay within 0..2.
     */
    private static int[] introPackIds = new int[]{12, 13, 26};
    private static int[] introIconIds = new int[]{172, 48, 371};
    /**
     * Five entries, matching the length of musicIds and variantIconIds. Positions 0 and 2 repeat in
     * both this table and variantIconIds: 27 here and 373 there.
     */
    private static final int[] variantPackIds = new int[]{27, 28, 27, 29, 30};
    private static final int[] variantIconIds = new int[]{373, 375, 373, 372, 374};
    private static int[] introDurations = new int[]{3000, 3000, 3000};
    /**
     * The first two entries are equal and the third differs. All three values fit in the low 24
     * bits of an int.
     */
    private static int[] colors = new int[]{16777215, 16777215, 16181183};
    /**
     * The static flags below all start false and stay shared across instances until code sets
     * them.
     */
    private static boolean loaded = false;
    
 
    
    /**
     * pauseRequested is an instance flag and independent of the static setEndPending, so the two can disagree.
     */
    private boolean pauseRequested;
    private static int sceneIndex;
    /**
     * Four int slots, all zero until written.
     */
    private static int[] layerTiles = new int[4];
    /**
     * Four rows of ten ints. The first index runs 0..3 and the second 0..9, and every cell starts
     * at 0.
     */
    private static int[][] layerSprites = new int[4][10];
    private static boolean gameInitialized = false;
    /**
     * images, adImageNames, adDescriptions and adLinks are shared arrays that are null until assigned,
     * and any element can also be null.
     */
    private static Image[] images;
    private static String[] adImageNames;
    private static String[] adDescriptions;
    private static String[] adLinks;
    private static boolean adLoaded = false;
    private static short[] sinTable;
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
    private static long randomSeed = System.currentTimeMillis();
    
    private static int hitX;
    
    private static int hitY;
    /**
     * Small starting values for layout and motion counters. They are non-final and may be changed
     * later.
     */
    private static int gravityStrength = 2;
    private static int gravityDivisor = 2;
    private static int torqueCoefficient = 10;
    private static int liftCoefficient = 10;
    
    /**
     * surfaceLengths, surfaceSizes, surfaceAngles, surfaceOffsets and surfacePoints are arrays of arrays. Each row is its
     * own array, so rows may differ in length and an individual row may be null.
     */
    /**
     * surfaceLengths, surfaceSizes, surfaceAngles and surfaceOffsets are 2x2 grids, so both indices must be 0 or 1.
     */
    private static int[][] surfaceLengths = new int[2][2];
    private static int[][] surfaceSizes = new int[2][2];
    private static int[][] surfaceAngles = new int[2][2];
    private static int[][] surfaceOffsets = new int[2][2];
    /**
     * Unlike the 2x2 grids above, this array has eight rows of two, so its first index runs 0..7
     * and its second 0..1.
     */
    private static int[][] surfacePoints = new int[8][2];
    /**
     * Each two-entry array here and below holds one value per slot, so every index must be 0 or 1
     * or an ArrayIndexOutOfBoundsException follows.
     */
    private static int[] powerPercents = new int[2];
    private static int[] boostPercents = new int[2];
    private static int[] gravityPercents = new int[2];
    private static int[] liftFactor = new int[2];
    private static int[] torqueFactor = new int[2];
    /**
     * Part of the same block of two-slot arrays, each zeroed at class load.
     */
    private static int[] windFactor = new int[2];
    private static int[] surfaceCount = new int[2];
    private static int[] strengthLevels = new int[2];
    private static int chosenStrength;
    private static int replaySlot;
    private static int[] styles = new int[2];
    private static int chosenStyle;
    private static int[] tailAngles = new int[2];
    private static int chosenTailAngle;
    private static int[] carX = new int[2];
    private static int[] carY = new int[2];
    /**
     * prevPointX, like the neighbouring two-slot arrays, starts at zero for both slots.
     */
    private static int[] prevPointX = new int[2];
    private static int[] prevPointY = new int[2];
    private static int[] angle = new int[2];
    private static int[] carSpeed = new int[2];
    /**
     * launchAngles/launchPowers and velocityX/velocityY form coordinate pairs per slot. Each starts at 0,0.
     */
    private static int[] launchAngles = new int[2];
    private static int[] launchPowers = new int[2];
    private static int[] velocityX = new int[2];
    private static int[] velocityY = new int[2];
    /**
     * sinkSpeed, sinkOffset and bulletSpeed hold one value for each of the two slots, not one per shot.
     */
    private static int[] sinkSpeed = new int[2];
    private static int[] sinkOffset = new int[2];
    private static int[] bulletSpeed = new int[2];
    /**
     * A separate pool of 100 timers, far larger than the two-slot arrays around it.
     */
    private static int[] bulletTimers = new int[100];
    private static int startAngle;
    private static int startPower; 
    private static int keyRepeatTime;
    private static int cursorIndex;
    private static int maxOptionRows = 3;
    private static int replayOptionRows = 4;
    private static int cursorCount;
    /**
     * viewWidth and viewHeight are the inputs for the four derived values below, which are computed
     * once. Changing either later does not update them.
     */
    private static int viewWidth = 78643200;
    private static int viewHeight = 101253120;
    /**
     * Divides by the screen width. A width of 240 gives 78643200/240 = 327680. If
     * Screen.width is 0 when the class initializes, this throws ArithmeticException and
     * class initialization fails. Java rejects a simple-name forward reference here, so this line
     * must stay below viewWidth.
     */
    private static int pixelScaleX = (viewWidth / Screen.width);
    /**
     * The +1 means a height of 0 cannot divide by zero. For a height of 320, 101253120/321
     * truncates to 315430, with a remainder of 90.
     */
    private static int pixelScaleY = (viewHeight / (Screen.height + 1));
    /**
     * One quarter of viewHeight: 101253120/4 = 25313280, which divides exactly.
     */
    private static int viewQuarterHeight = (viewHeight / 4);
    /**
     * Evaluated left to right: 196608000 - 101253120 = 95354880, then + 25313280 = 120668160.
     * Every intermediate stays well below Integer.MAX_VALUE, so nothing overflows with these
     * starting values.
     */
    private static int maxScrollY = (196608000 - viewHeight + viewQuarterHeight);
    private static int scrollX;
    private static int scrollY;
    
    private static boolean noticeShown;
    private static int noticeCount;
    /**
     * Five slots, the same count as musicIds and variantPackIds. All are zero until assigned.
     */
    private static int[] noticeIds = new int[5];
    private static int[] stepAccumulators = new int[2];
    private static int flightTime;
    private static int playTime;
    private static int launchAnimTime;
    private static boolean fastForward;
    private static int launchPhase;
    private static int launchAnimDuration;
    private static int[] carStatus = new int[2];
    private static int flightDistance;
    private static int maxHeight;
    private static int spinTotal;
    private static int targetHitScore;
    private static int ringScore;
    private static int bestDistance;
    private static int bestHeight;
    private static int bestSpin;
    private static int highScore;
    private static boolean ghostLoaded;
    /**
     * Nine flags, one for each entry of achievementNameIds, achievementIconIds and achievementDescriptionIds, which also hold nine
     * entries each. An index valid for one is valid for all four.
     */
    private static byte[] achievementProgress = new byte[9];
    /**
     * Holds 82 through 89 with 89 moved to position 4, plus 91; the value 90 is absent.
     */
    private static short[] achievementNameIds = new short[]{82, 83, 84, 85, 89, 86, 87, 88, 91};
    /**
     * Nine values drawn from 378..387. Like the tables around it, the array is indexed by the same
     * 0..8 position.
     */
    private static final int[] achievementIconIds = new int[]{382, 387, 383, 381, 380, 378, 386, 385, 379};
    /**
     * Position by position this equals achievementNameIds plus 10 for the first eight entries (82 to
     * 92, 89 to 99). The last pair breaks the pattern: 91 against 100.
     */
    private static short[] achievementDescriptionIds = new short[]{92, 93, 94, 95, 99, 96, 97, 98, 100};
    /**
     * Five two-slot arrays, each zeroed at class load.
     */
    private static int[] windX = new int[2];
    private static int[] windY = new int[2];
    private static int[] rainAmount = new int[2];
    private static int[] wetness = new int[2];
    private static boolean pageSliding;
    private static int[] rotatedPoint = new int[2];
    private static int lessonIndex;
    private static int gameMode;
    private static int activePage;
    private static int pageSlidePosition;
    /**
     * careerDifficulty, unlockedLevel, unlockedDifficulty, careerLevel, challengeRound and attemptCount are bytes, limited
     * to -128 to 127 like the other byte fields.
     */
    private static byte careerDifficulty;
    private static byte unlockedLevel;
    private static byte unlockedDifficulty;
    private static byte careerLevel;
    /**
     * Byte-sized counters and indices that start at zero.
     */
    private static byte challengeRound = 0;
    /**
     * accumulated and bestPending are plain ints that start at 0. Their sum could overflow if
     * either grows near Integer.MAX_VALUE.
     */
    private static int accumulated = 0;
    private static int bestPending = 0;
    private static byte attemptCount = 0;
    private static boolean overviewMode;
    /**
     * Stored as short because the entries range from -100 up to 890, which is too wide for a byte.
     * Most entries are zero, and the rest sit at scattered positions.
     */
    private static short[] levelPresets = new short[]{300, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 180, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 450, 0, 0, 0, 0, 0, 0,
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
    private static int[] ringPaths = new int[]{9, 10, 40, 0, 10, 80, 0, 11, 120, 20, 12, 9, 30, -20, 10, 60, -30, 11, 90, -20, 11, 120, 10, 24,
            9, 30, -20, 10, 45, -25, 9, 50, -50, 10, 60, -30, 10, 61, -60, 10, 70, -10, 10, 80, -50, 11, 90, -20,
            24, 5, 30, -20, 6, 45, -25, 5, 50, -50, 6, 60, -30, 6, 61, -60, 6, 70, -10, 6, 80, -50, 7, 90, -20, 24,
            1, 30, -20, 2, 45, -25, 1, 50, -50, 2, 60, -30, 2, 61, -60, 2, 70, -10, 2, 80, -50, 3, 90, -20};
    /**
     * A short table with negative entries (-1, -10, -20, -50) alongside values up to 250.
     */
    private static short[] targetPoints = new short[]{10, 70, -20, 6, 100, -20, 2, 150, -20, 9, 100, -50, 5, 130, -50, 1, 150, -50, 11, 100, -10, 7,
            120, -10, 3, 150, -10, 10, 150, -20, 6, 200, -20, 2, 250, -20, 8, 100, -1, 4, 180, -1, 0, 250, -1, 11,
            140, 10, 7, 140, 10, 3, 140, 10};
    /**
     * challengeGoalMax, challengeGoalMin and markerLengths each hold three entries, the same count as introPackIds and
     * introDurations.
     */
    private static short[] challengeGoalMax = new short[]{700, 350, 1080};
    private static short[] challengeGoalMin = new short[]{30, 30, 30};
    /**
     * The markerLengths rise by 10,000,000 per step: 20, 30 and 40 million. The largest is still far below
     * Integer.MAX_VALUE.
     */
    private static int[] markerLengths = new int[]{20000000, 30000000, 40000000};
    private static int distanceGoal;
    private static int heightGoal;
    private static int spinGoal;
    private static int targetPointIndex;
    private static int targetGoal;
    private static int ringPathIndex;
    private static int ringGoal;
    private static int[] markerSegments;
    /**
     * The twelve values are a reordering of 53..64, so each appears exactly once.
     */
    private static short[] targetIcons = new short[]{64, 61, 62, 63, 60, 57, 58, 59, 56, 53, 54, 55};
    /**
     * Each entry is the targetIcons entry at the same position plus 154: 64 gives 218, 61 gives
     * 215 and 55 gives 209. Edits to one table need the matching edit in the other.
     */
    private static short[] ringIcons = new short[]{218, 215, 216, 217, 214, 211, 212, 213, 210, 207, 208, 209};
    /**
     * Sixty-four entries that reorder 284..347, so each value appears exactly once.
     */
    private static short[] playerFrames = new short[]{284, 285, 296, 307, 318, 329, 340, 345, 346, 347, 286, 287, 288, 289, 290, 291, 292, 293, 294,
            295, 297, 298, 299, 300, 301, 302, 303, 304, 305, 306, 308, 309, 310, 311, 312, 313, 314, 315, 316, 317,
            319, 320, 321, 322, 323, 324, 325, 326, 327, 328, 330, 331, 332, 333, 334, 335, 336, 337, 338, 339, 341,
            342, 343, 344};
    /**
     * Each entry is exactly 65 less than the playerFrames entry at the same index, for example
     * 284 to 219 and 344 to 279. Both tables must stay the same length and order.
     */
    private static short[] ghostCarFrames = new short[]{219, 220, 231, 242, 253, 264, 275, 280, 281, 282, 221, 222, 223, 224, 225, 226, 227, 228, 229,
            230, 232, 233, 234, 235, 236, 237, 238, 239, 240, 241, 243, 244, 245, 246, 247, 248, 249, 250, 251, 252,
            254, 255, 256, 257, 258, 259, 260, 261, 262, 263, 265, 266, 267, 268, 269, 270, 271, 272, 273, 274, 276,
            277, 278, 279};
    /**
     * Thirty-one distinct values covering 107..131 and 135..140. The values 132, 133 and 134 are
     * absent.
     */
    private static short[] gaugeNeedleFrames = new short[]{107, 118, 129, 135, 136, 137, 138, 139, 140, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117,
            119, 120, 121, 122, 123, 124, 125, 126, 127, 128, 130, 131};
    private static int driftSpriteTimer;
    private static int driftSpriteStartTime;
    private static int driftSpriteX;
    /**
     * State flags shared across instances, all false on class load.
     */
    private static boolean levelNoticeQueued = false;
    private static boolean levelGoalsMet = false;
    private static boolean newHighScore = false;
    private static int fadeTime;
    private static int fadeState = 0;
    private static int nudgeX;
    private static int nudgeY;
    private static int launchAnimId;
    private static boolean stageFinished = false;
    private static boolean newDistanceBest = false;
    private static boolean newHeightBest = false;
    private static boolean newSpinBest = false;
    private static int pathIndex;
    private static int cameraTargetX;
    private static int cameraTargetY;
    private static int nextPageId;
    /**
     * A 1000-byte scratch array, zeroed at allocation.
     */
    private static byte[] effectKind = new byte[1000];
    /**
     * These arrays are declared without initializers and stay null until the static block below
     * assigns them. They are assigned before any outside code can reach the class.
     */
    private static int[] effectPosX;
    private static int[] effectPosY;
    private static int[] effectSpeedX;
    private static int[] effectSpeedY;
    private static int[] effectLifeLeft;
    private static int[] effectParallaxLayer;
    private static int[] effectLifespans;
    private static int[] launcherEndX;
    private static int[] launcherEndY;
    private static int[] launcherStartX;
    private static int[] launcherStartY;
    private static int[] launcherTimeLeft;
    private static int[] launcherKind;
    private static int[] launcherDuration;
    private static int effectSpawnTimer;
    private static int launcherTrailTimer;
    private static int effectCount;
    private static int enemyCount;
    private static int bomberCount;
    /**
     * Twenty String slots, each null until assigned, so any reader must handle null entries.
     */
    private static String[] messages = new String[20];
    /**
     * Its length of 519 matches exactly the indices 0..518 that the static block writes.
     */
    private static byte[] resourceData = new byte[519];
    /**
     * frameCount is set explicitly to 0, which matches the default value Java would assign anyway.
     */
    private int frameCount = 0;
    private int frameDelay;
    private long inputTime;
    private static long keyOffset;
    /**
     * midlet is static, so one MIDlet reference is shared by every canvas and stays null until
     * assigned.
     */
    private static MIDlet midlet;
    private Image splashImage;
    /**
     * keyBufferIndex starts at 2 rather than 0. keyBuffer is allocated with 256 bytes each time an
     * instance is constructed, and final pins that array but not its contents. As a byte,
     * keyBufferIndex covers only -128 to 127.
     */
    private byte keyBufferIndex = 2;
    private final byte[] keyBuffer = new byte[256];
    /**
     * rc4I, rc4J, digestH0 and digestH1 are per-instance ints that start at 0.
     */
    private int rc4I;
    private int rc4J;
    
    private int digestH0;
    
    private int digestH1;
    private int clipX;
    private int clipY;
    private int clipWidth;
    /**
     * byteCount is a long, so it keeps counting past 2147483647, where an int would wrap to a
     * negative value.
     */
    private long byteCount;
    private int bufferLength;
    private byte[] buffer;
    
    private int[] pixelRowInst;
    /**
     * bufferPosition is static and shared by all instances, while buffer and bufferLength belong
     * to each instance.
     */
    /**
     * Starts at zero.
     */
    private static int bufferPosition = 0;
    /**
     * Left null here and allocated in the static block with length 18.
     */
    private static byte[] compressedData;
    
    /**
     * These are non-final statics, assigned their literal values at class initialization and still
     * writable afterward. They alternate between int and long. The long fields take int literals,
     * so each holds a sign-extended 32-bit value; for example, expectedHash is negative in its
     * 64-bit form. Some fields repeat a literal, such as hashSeedM and hashSeedQ.
     */
    private static int hashSeedA = -106482985;
    private static long hashSeedB = 466737406;
    private static int hashSeedC = 299178279;
    private static long hashSeedD = -500986963;
    private static int hashSeed = -1867857405;
    private static long expectedHash = -2053446855;
    private static int hashSeedG = -1256792633;
    private static long hashSeedH = -779149751;
    private static int hashSeedI = -1671684058;
    private static long hashSeedJ = -1867857405;
    private static int hashSeedK = -282501177;
    private static long expectedChecksum = -1867857405;
    private static int hashSeedM = -126577053;
    private static long hashSeedN = 162494330;
    private static int checkValue = 1402502940;
    private static long checksumA = -285784458;
    private static int hashSeedQ = -126577053;
    private static long checksumSeed = 1181748058;
    private static int hashSeedS = -270746416;
    private static long checksumB = -93731927;

    /*
     * Holds the shared state of a game screen built on the MIDP Canvas: lookup tables, two-slot
     * arrays, score and timing counters, and two byte buffers that a static initializer fills when the
     * class loads. Nearly every field is static, so every instance reads and writes the same values;
     * only animFrame belongs to a single instance. Several sizes are computed once from Screen
     * during class initialization, so Screen must already hold the real screen size before
     * anything touches this class. Many arrays come in groups of equal length: the three-entry tables,
     * the nine-entry tables, the six-entry arrays and the 1000-entry effect arrays.
     */

    /**
     * Canvas provides the key and paint callbacks, and Runnable lets an instance be handed to a Thread
     * as its body.
     */

    static {
        // Runs once, during class initialization and after the field initializers above in textual
        // order. All arrays assigned here are therefore ready before any static method or instance
        // can use them.
        effectLifespans = null;
        // Six 1000-slot effect arrays, allocated together so that one index selects matching
        // entries in each of them.
        effectPosX = new int[1000];
        effectPosY = new int[1000];
        effectSpeedX = new int[1000];
        effectSpeedY = new int[1000];
        effectLifeLeft = new int[1000];
        effectParallaxLayer = new int[1000];
        // Thirty-two entries, with index 0 set to 0. Indices 20 through 31 all hold 70000, the
        // largest value, and the other non-zero entries range from 1000 to 30000.
        effectLifespans = new int[]{0, 1000, 8000, 12000, 12000, 2300, 2300, 30000, 30000, 8000, 20000, 8000, 2500, 2500, 2500,
                1200, 3000, 3000, 3000, 20000, 70000, 70000, 70000, 70000, 70000, 70000, 70000, 70000, 70000, 70000,
                70000, 70000};
        // Seven six-entry arrays allocated together, so an index in 0..5 is valid for each of
        // them.
        launcherEndX = new int[6];
        launcherEndY = new int[6];
        launcherStartX = new int[6];
        launcherStartY = new int[6];
        launcherTimeLeft = new int[6];
        launcherKind = new int[6];
        launcherDuration = new int[6];
        // Every index from 0 to 518 is written exactly once, in order, so the whole 519-byte array
        // is filled. Each literal is cast to byte and lies within -128..127. Adding an assignment
        // past 518 would throw ArrayIndexOutOfBoundsException at class load, and dropping one
        // would leave that slot at zero.
        resourceData[0] = (byte) 2;
        resourceData[1] = (byte) 37;
        resourceData[2] = (byte) -35;
        resourceData[3] = (byte) 11;
        resourceData[4] = (byte) -55;
        resourceData[5] = (byte) 41;
        resourceData[6] = (byte) -55;
        resourceData[7] = (byte) -85;
        resourceData[8] = (byte) -87;
        resourceData[9] = (byte) -75;
        resourceData[10] = (byte) 15;
        resourceData[11] = (byte) -107;
        resourceData[12] = (byte) -82;
        resourceData[13] = (byte) -14;
        resourceData[14] = (byte) 122;
        resourceData[15] = (byte) 31;
        resourceData[16] = (byte) 126;
        resourceData[17] = (byte) 30;
        resourceData[18] = (byte) 106;
        resourceData[19] = (byte) 0;
        resourceData[20] = (byte) 10;
        resourceData[21] = (byte) -95;
        resourceData[22] = (byte) 68;
        resourceData[23] = (byte) -105;
        resourceData[24] = (byte) 127;
        resourceData[25] = (byte) -13;
        resourceData[26] = (byte) 7;
        resourceData[27] = (byte) -55;
        resourceData[28] = (byte) -46;
        resourceData[29] = (byte) -128;
        resourceData[30] = (byte) 57;
        resourceData[31] = (byte) 28;
        resourceData[32] = (byte) 55;
        resourceData[33] = (byte) 90;
        resourceData[34] = (byte) 118;
        resourceData[35] = (byte) -38;
        resourceData[36] = (byte) -63;
        resourceData[37] = (byte) 84;
        resourceData[38] = (byte) 115;
        resourceData[39] = (byte) 29;
        resourceData[40] = (byte) 70;
        resourceData[41] = (byte) -104;
        resourceData[42] = (byte) -36;
        resourceData[43] = (byte) -123;
        resourceData[44] = (byte) 103;
        resourceData[45] = (byte) 27;
        resourceData[46] = (byte) -96;
        resourceData[47] = (byte) 66;
        resourceData[48] = (byte) -54;
        resourceData[49] = (byte) -58;
        resourceData[50] = (byte) 2;
        resourceData[51] = (byte) -49;
        resourceData[52] = (byte) 74;
        resourceData[53] = (byte) 109;
        resourceData[54] = (byte) -42;
        resourceData[55] = (byte) -44;
        resourceData[56] = (byte) 23;
        resourceData[57] = (byte) 16;
        resourceData[58] = (byte) 107;
        resourceData[59] = (byte) 61;
        resourceData[60] = (byte) 54;
        resourceData[61] = (byte) 54;
        resourceData[62] = (byte) 32;
        resourceData[63] = (byte) -17;
        resourceData[64] = (byte) 25;
        resourceData[65] = (byte) -92;
        resourceData[66] = (byte) 89;
        resourceData[67] = (byte) 37;
        resourceData[68] = (byte) 19;
        resourceData[69] = (byte) 9;
        resourceData[70] = (byte) 4;
        resourceData[71] = (byte) -6;
        resourceData[72] = (byte) -65;
        resourceData[73] = (byte) 66;
        resourceData[74] = (byte) 16;
        resourceData[75] = (byte) 73;
        resourceData[76] = (byte) 28;
        resourceData[77] = (byte) -54;
        resourceData[78] = (byte) 26;
        resourceData[79] = (byte) 69;
        resourceData[80] = (byte) -69;
        resourceData[81] = (byte) 86;
        resourceData[82] = (byte) 75;
        resourceData[83] = (byte) 23;
        resourceData[84] = (byte) 59;
        resourceData[85] = (byte) -98;
        resourceData[86] = (byte) -72;
        resourceData[87] = (byte) 102;
        resourceData[88] = (byte) 10;
        resourceData[89] = (byte) -69;
        resourceData[90] = (byte) 12;
        resourceData[91] = (byte) -74;
        resourceData[92] = (byte) -78;
        resourceData[93] = (byte) 64;
        resourceData[94] = (byte) 67;
        resourceData[95] = (byte) -19;
        // The fill continues one index per statement. Any reordering changes which byte sits at
        // which position, and any code that depends on this content sees the change.
        resourceData[96] = (byte) -70;
        resourceData[97] = (byte) -44;
        resourceData[98] = (byte) 120;
        resourceData[99] = (byte) 57;
        resourceData[100] = (byte) -9;
        resourceData[101] = (byte) 67;
        resourceData[102] = (byte) -120;
        resourceData[103] = (byte) 54;
        resourceData[104] = (byte) 107;
        resourceData[105] = (byte) -8;
        resourceData[106] = (byte) 1;
        resourceData[107] = (byte) -85;
        resourceData[108] = (byte) 15;
        resourceData[109] = (byte) -66;
        resourceData[110] = (byte) 64;
        resourceData[111] = (byte) -10;
        resourceData[112] = (byte) 54;
        resourceData[113] = (byte) -5;
        resourceData[114] = (byte) -22;
        resourceData[115] = (byte) -34;
        resourceData[116] = (byte) -89;
        resourceData[117] = (byte) 43;
        resourceData[118] = (byte) 116;
        resourceData[119] = (byte) -13;
        resourceData[120] = (byte) -20;
        resourceData[121] = (byte) 58;
        resourceData[122] = (byte) -110;
        resourceData[123] = (byte) 37;
        resourceData[124] = (byte) -111;
        resourceData[125] = (byte) -80;
        resourceData[126] = (byte) 67;
        resourceData[127] = (byte) -56;
        resourceData[128] = (byte) 103;
        resourceData[129] = (byte) -109;
        resourceData[130] = (byte) -52;
        resourceData[131] = (byte) -113;
        resourceData[132] = (byte) -63;
        resourceData[133] = (byte) 35;
        resourceData[134] = (byte) 74;
        resourceData[135] = (byte) -59;
        resourceData[136] = (byte) -49;
        resourceData[137] = (byte) -82;
        resourceData[138] = (byte) 44;
        resourceData[139] = (byte) 33;
        resourceData[140] = (byte) -117;
        resourceData[141] = (byte) 95;
        resourceData[142] = (byte) -56;
        resourceData[143] = (byte) 126;
        resourceData[144] = (byte) -19;
        resourceData[145] = (byte) -69;
        resourceData[146] = (byte) 17;
        resourceData[147] = (byte) -49;
        resourceData[148] = (byte) -118;
        resourceData[149] = (byte) -29;
        resourceData[150] = (byte) 51;
        resourceData[151] = (byte) 69;
        resourceData[152] = (byte) 121;
        resourceData[153] = (byte) 54;
        resourceData[154] = (byte) 82;
        resourceData[155] = (byte) -113;
        resourceData[156] = (byte) 94;
        resourceData[157] = (byte) -34;
        resourceData[158] = (byte) -73;
        resourceData[159] = (byte) 85;
        resourceData[160] = (byte) 113;
        resourceData[161] = (byte) 116;
        resourceData[162] = (byte) -86;
        resourceData[163] = (byte) -2;
        resourceData[164] = (byte) -55;
        resourceData[165] = (byte) 30;
        resourceData[166] = (byte) -40;
        resourceData[167] = (byte) -15;
        resourceData[168] = (byte) 55;
        resourceData[169] = (byte) 115;
        resourceData[170] = (byte) -48;
        resourceData[171] = (byte) 124;
        resourceData[172] = (byte) 116;
        resourceData[173] = (byte) 108;
        resourceData[174] = (byte) 82;
        resourceData[175] = (byte) 115;
        resourceData[176] = (byte) 26;
        resourceData[177] = (byte) 95;
        resourceData[178] = (byte) 116;
        resourceData[179] = (byte) -29;
        resourceData[180] = (byte) 126;
        resourceData[181] = (byte) -13;
        resourceData[182] = (byte) 12;
        resourceData[183] = (byte) -121;
        resourceData[184] = (byte) 83;
        resourceData[185] = (byte) -62;
        resourceData[186] = (byte) -122;
        resourceData[187] = (byte) 54;
        resourceData[188] = (byte) 27;
        resourceData[189] = (byte) -59;
        resourceData[190] = (byte) -118;
        resourceData[191] = (byte) 24;
        resourceData[192] = (byte) 64;
        resourceData[193] = (byte) -104;
        resourceData[194] = (byte) 112;
        resourceData[195] = (byte) -53;
        resourceData[196] = (byte) 118;
        resourceData[197] = (byte) -128;
        resourceData[198] = (byte) 43;
        resourceData[199] = (byte) -96;
        resourceData[200] = (byte) -72;
        resourceData[201] = (byte) 14;
        resourceData[202] = (byte) 16;
        resourceData[203] = (byte) -21;
        resourceData[204] = (byte) 87;
        resourceData[205] = (byte) 71;
        resourceData[206] = (byte) -26;
        resourceData[207] = (byte) -80;
        resourceData[208] = (byte) -13;
        resourceData[209] = (byte) 93;
        resourceData[210] = (byte) -45;
        resourceData[211] = (byte) 96;
        resourceData[212] = (byte) -92;
        resourceData[213] = (byte) 78;
        resourceData[214] = (byte) -109;
        resourceData[215] = (byte) 36;
        resourceData[216] = (byte) 89;
        resourceData[217] = (byte) -74;
        resourceData[218] = (byte) -23;
        resourceData[219] = (byte) 100;
        resourceData[220] = (byte) -53;
        resourceData[221] = (byte) 64;
        resourceData[222] = (byte) -49;
        resourceData[223] = (byte) -104;
        resourceData[224] = (byte) -64;
        resourceData[225] = (byte) -41;
        resourceData[226] = (byte) -99;
        resourceData[227] = (byte) 45;
        resourceData[228] = (byte) -18;
        resourceData[229] = (byte) -13;
        resourceData[230] = (byte) -68;
        resourceData[231] = (byte) -16;
        resourceData[232] = (byte) 63;
        resourceData[233] = (byte) 18;
        resourceData[234] = (byte) 96;
        resourceData[235] = (byte) -11;
        resourceData[236] = (byte) -44;
        resourceData[237] = (byte) 4;
        resourceData[238] = (byte) -83;
        resourceData[239] = (byte) 27;
        resourceData[240] = (byte) -31;
        resourceData[241] = (byte) -45;
        resourceData[242] = (byte) 39;
        resourceData[243] = (byte) 96;
        resourceData[244] = (byte) -47;
        resourceData[245] = (byte) 41;
        resourceData[246] = (byte) 121;
        resourceData[247] = (byte) -57;
        resourceData[248] = (byte) 112;
        resourceData[249] = (byte) 54;
        resourceData[250] = (byte) -61;
        resourceData[251] = (byte) 18;
        resourceData[252] = (byte) 33;
        resourceData[253] = (byte) 94;
        resourceData[254] = (byte) -95;
        resourceData[255] = (byte) -41;
        resourceData[256] = (byte) -111;
        resourceData[257] = (byte) -43;
        resourceData[258] = (byte) -18;
        resourceData[259] = (byte) 106;
        resourceData[260] = (byte) 8;
        resourceData[261] = (byte) -13;
        resourceData[262] = (byte) -32;
        resourceData[263] = (byte) 63;
        resourceData[264] = (byte) -107;
        resourceData[265] = (byte) -125;
        resourceData[266] = (byte) -82;
        resourceData[267] = (byte) -127;
        resourceData[268] = (byte) 11;
        resourceData[269] = (byte) -44;
        resourceData[270] = (byte) -47;
        resourceData[271] = (byte) 119;
        resourceData[272] = (byte) -52;
        resourceData[273] = (byte) 80;
        resourceData[274] = (byte) 116;
        resourceData[275] = (byte) 5;
        resourceData[276] = (byte) 90;
        resourceData[277] = (byte) 51;
        resourceData[278] = (byte) -46;
        resourceData[279] = (byte) -53;
        resourceData[280] = (byte) 31;
        resourceData[281] = (byte) -111;
        resourceData[282] = (byte) -8;
        resourceData[283] = (byte) -52;
        resourceData[284] = (byte) -32;
        resourceData[285] = (byte) 61;
        resourceData[286] = (byte) -85;
        resourceData[287] = (byte) 92;
        resourceData[288] = (byte) -63;
        resourceData[289] = (byte) 118;
        resourceData[290] = (byte) 92;
        resourceData[291] = (byte) 111;
        resourceData[292] = (byte) -64;
        resourceData[293] = (byte) 1;
        resourceData[294] = (byte) -97;
        resourceData[295] = (byte) 83;
        resourceData[296] = (byte) -24;
        resourceData[297] = (byte) 14;
        resourceData[298] = (byte) -105;
        resourceData[299] = (byte) -75;
        resourceData[300] = (byte) -128;
        resourceData[301] = (byte) 42;
        resourceData[302] = (byte) 60;
        resourceData[303] = (byte) 17;
        resourceData[304] = (byte) -116;
        resourceData[305] = (byte) 61;
        resourceData[306] = (byte) 31;
        // Still sequential. The remaining assignments continue upward to the final index, 518.
        resourceData[307] = (byte) -1;
        resourceData[308] = (byte) 25;
        resourceData[309] = (byte) 85;
        resourceData[310] = (byte) 93;
        resourceData[311] = (byte) 85;
        resourceData[312] = (byte) 123;
        resourceData[313] = (byte) 39;
        resourceData[314] = (byte) 112;
        resourceData[315] = (byte) 25;
        resourceData[316] = (byte) -5;
        resourceData[317] = (byte) 85;
        resourceData[318] = (byte) -24;
        resourceData[319] = (byte) 45;
        resourceData[320] = (byte) 102;
        resourceData[321] = (byte) -38;
        resourceData[322] = (byte) 106;
        resourceData[323] = (byte) -56;
        resourceData[324] = (byte) -31;
        resourceData[325] = (byte) -67;
        resourceData[326] = (byte) 2;
        resourceData[327] = (byte) 46;
        resourceData[328] = (byte) 29;
        resourceData[329] = (byte) -49;
        resourceData[330] = (byte) -59;
        resourceData[331] = (byte) -95;
        resourceData[332] = (byte) 57;
        resourceData[333] = (byte) 44;
        resourceData[334] = (byte) 79;
        resourceData[335] = (byte) 100;
        resourceData[336] = (byte) 79;
        resourceData[337] = (byte) -89;
        resourceData[338] = (byte) 29;
        resourceData[339] = (byte) 79;
        resourceData[340] = (byte) 93;
        resourceData[341] = (byte) 114;
        resourceData[342] = (byte) 82;
        resourceData[343] = (byte) 47;
        resourceData[344] = (byte) -93;
        resourceData[345] = (byte) -125;
        resourceData[346] = (byte) 31;
        resourceData[347] = (byte) -92;
        resourceData[348] = (byte) -50;
        resourceData[349] = (byte) 127;
        resourceData[350] = (byte) 69;
        resourceData[351] = (byte) -76;
        resourceData[352] = (byte) 103;
        resourceData[353] = (byte) -126;
        resourceData[354] = (byte) -108;
        resourceData[355] = (byte) 90;
        resourceData[356] = (byte) 22;
        resourceData[357] = (byte) -101;
        resourceData[358] = (byte) -22;
        resourceData[359] = (byte) -75;
        resourceData[360] = (byte) 61;
        resourceData[361] = (byte) 45;
        resourceData[362] = (byte) -44;
        resourceData[363] = (byte) 111;
        resourceData[364] = (byte) -125;
        resourceData[365] = (byte) 41;
        resourceData[366] = (byte) 43;
        resourceData[367] = (byte) 123;
        resourceData[368] = (byte) -37;
        resourceData[369] = (byte) 90;
        resourceData[370] = (byte) -12;
        resourceData[371] = (byte) -104;
        resourceData[372] = (byte) -3;
        resourceData[373] = (byte) 59;
        resourceData[374] = (byte) -56;
        resourceData[375] = (byte) 65;
        resourceData[376] = (byte) 51;
        resourceData[377] = (byte) -106;
        resourceData[378] = (byte) -1;
        resourceData[379] = (byte) 55;
        resourceData[380] = (byte) 31;
        resourceData[381] = (byte) 55;
        resourceData[382] = (byte) -41;
        resourceData[383] = (byte) -4;
        resourceData[384] = (byte) 37;
        resourceData[385] = (byte) 94;
        resourceData[386] = (byte) 113;
        resourceData[387] = (byte) 83;
        resourceData[388] = (byte) 36;
        resourceData[389] = (byte) -97;
        resourceData[390] = (byte) -56;
        resourceData[391] = (byte) -94;
        resourceData[392] = (byte) 100;
        resourceData[393] = (byte) 68;
        resourceData[394] = (byte) -13;
        resourceData[395] = (byte) 14;
        resourceData[396] = (byte) -26;
        resourceData[397] = (byte) -65;
        resourceData[398] = (byte) 38;
        resourceData[399] = (byte) 125;
        resourceData[400] = (byte) 50;
        resourceData[401] = (byte) -27;
        resourceData[402] = (byte) 25;
        resourceData[403] = (byte) 97;
        resourceData[404] = (byte) -26;
        resourceData[405] = (byte) 68;
        resourceData[406] = (byte) 54;
        resourceData[407] = (byte) 113;
        resourceData[408] = (byte) 60;
        resourceData[409] = (byte) 95;
        resourceData[410] = (byte) 81;
        resourceData[411] = (byte) 17;
        resourceData[412] = (byte) -111;
        resourceData[413] = (byte) 57;
        resourceData[414] = (byte) 44;
        resourceData[415] = (byte) 51;
        resourceData[416] = (byte) -92;
        resourceData[417] = (byte) 60;
        resourceData[418] = (byte) 120;
        resourceData[419] = (byte) -1;
        resourceData[420] = (byte) 81;
        resourceData[421] = (byte) 30;
        resourceData[422] = (byte) -57;
        resourceData[423] = (byte) -30;
        resourceData[424] = (byte) 8;
        resourceData[425] = (byte) -90;
        resourceData[426] = (byte) -13;
        resourceData[427] = (byte) -65;
        resourceData[428] = (byte) 61;
        resourceData[429] = (byte) 63;
        resourceData[430] = (byte) -27;
        resourceData[431] = (byte) 108;
        resourceData[432] = (byte) -24;
        resourceData[433] = (byte) -113;
        resourceData[434] = (byte) -70;
        resourceData[435] = (byte) 94;
        resourceData[436] = (byte) 97;
        resourceData[437] = (byte) -119;
        resourceData[438] = (byte) 117;
        resourceData[439] = (byte) -3;
        resourceData[440] = (byte) -9;
        resourceData[441] = (byte) -77;
        resourceData[442] = (byte) -27;
        resourceData[443] = (byte) -43;
        resourceData[444] = (byte) -39;
        resourceData[445] = (byte) 48;
        resourceData[446] = (byte) 94;
        resourceData[447] = (byte) -95;
        resourceData[448] = (byte) -67;
        resourceData[449] = (byte) 126;
        resourceData[450] = (byte) -78;
        resourceData[451] = (byte) -103;
        resourceData[452] = (byte) 111;
        resourceData[453] = (byte) -44;
        resourceData[454] = (byte) 59;
        resourceData[455] = (byte) -18;
        resourceData[456] = (byte) -6;
        resourceData[457] = (byte) -1;
        resourceData[458] = (byte) 72;
        resourceData[459] = (byte) -50;
        resourceData[460] = (byte) -97;
        resourceData[461] = (byte) 113;
        resourceData[462] = (byte) 84;
        resourceData[463] = (byte) 124;
        resourceData[464] = (byte) -12;
        resourceData[465] = (byte) 102;
        resourceData[466] = (byte) -60;
        resourceData[467] = (byte) -75;
        resourceData[468] = (byte) 122;
        resourceData[469] = (byte) -6;
        resourceData[470] = (byte) -51;
        resourceData[471] = (byte) -106;
        resourceData[472] = (byte) -37;
        resourceData[473] = (byte) 107;
        resourceData[474] = (byte) 72;
        resourceData[475] = (byte) 100;
        resourceData[476] = (byte) 31;
        resourceData[477] = (byte) 17;
        resourceData[478] = (byte) 97;
        resourceData[479] = (byte) 14;
        resourceData[480] = (byte) -93;
        resourceData[481] = (byte) 76;
        resourceData[482] = (byte) -4;
        resourceData[483] = (byte) -125;
        resourceData[484] = (byte) 124;
        resourceData[485] = (byte) 58;
        resourceData[486] = (byte) 12;
        resourceData[487] = (byte) 19;
        resourceData[488] = (byte) -12;
        resourceData[489] = (byte) 74;
        resourceData[490] = (byte) -22;
        resourceData[491] = (byte) 13;
        resourceData[492] = (byte) -46;
        resourceData[493] = (byte) 51;
        resourceData[494] = (byte) 120;
        resourceData[495] = (byte) 67;
        resourceData[496] = (byte) 37;
        resourceData[497] = (byte) 26;
        resourceData[498] = (byte) 54;
        resourceData[499] = (byte) 81;
        resourceData[500] = (byte) -117;
        resourceData[501] = (byte) -53;
        resourceData[502] = (byte) 46;
        resourceData[503] = (byte) -4;
        resourceData[504] = (byte) 123;
        resourceData[505] = (byte) -2;
        resourceData[506] = (byte) 89;
        resourceData[507] = (byte) -9;
        resourceData[508] = (byte) 70;
        resourceData[509] = (byte) -127;
        resourceData[510] = (byte) -101;
        resourceData[511] = (byte) -76;
        resourceData[512] = (byte) 86;
        resourceData[513] = (byte) -87;
        resourceData[514] = (byte) 52;
        resourceData[515] = (byte) 22;
        resourceData[516] = (byte) 88;
        resourceData[517] = (byte) 17;
        // This is the last slot, index 518, one less than the array length.
        resourceData[518] = (byte) -78;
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

    /*
     * Builds every menu and dialog screen of the game on one reusable Menu object, chosen by a
     * numeric menu id. buildMenu clears that Menu and applies shared layout attributes. A switch then
     * adds a title, soft keys and MenuItem items for the requested id, reading game progress from
     * static fields such as careerLevel, unlockedLevel, careerDifficulty, the achievement arrays and the per-round
     * counters. After layout it makes the Menu the active menu, puts Screen into mode 2 and
     * refreshes. The id of the menu just built is kept in lastMenuId, so the next build can pick
     * different soft-key targets depending on which screen came before.
     */

    /**
     * Nearly all state is static, so values such as lastMenuId, levelListOffset, careerLevel and the
     * achievement arrays persist across instances and across every rebuild of the menu.
     */
	// Constructor
	public GameCanvas()
	{
		// activeMenu stays null until buildMenu first completes; the single Menu created here is
		// reused by every later build rather than replaced.
		activeMenu = null;
		screenMenu = new Menu();
		// Only screenState 4 changes buildMenu's behaviour: it then skips the default offsets and
		// caps the menu height, so any other starting value behaves the same as 1.
		screenState = 1;
		animFrame = 0;
		loadingDirection = 0;
	}

	/**
	 * Rebuilds the shared Menu in place for menuId; an id with no case falls to default and
	 * yields an empty list carrying only the common attributes. Ids that read the static arrays
	 * (achievementProgress, achievementNameIds, achievementDescriptionIds, images, adLinks, adDescriptions, noticeIds) need
	 * those arrays filled first.
	 */
	private void buildMenu(int menuId) {
        // Resetting and clearing both soft keys, header and footer keeps nothing from the previous
        // screen; cases that set only soft key 1 therefore leave key 0 empty.
        screenMenu.clear();
        screenMenu.clearSoftKey(0);
        screenMenu.clearSoftKey(1);
        screenMenu.itemAttrs = null;
        screenMenu.menuAttrs = null;
        screenMenu.id = menuId;
        // These defaults are applied before the switch so that individual cases can override them,
        // as menus 17, 41 and 42 do with the same keys.
        screenMenu.setItemAttr(9, 46);
        screenMenu.setMenuAttr(13, 48);
        if (screenState != 4) {
            screenMenu.setMenuAttr(6, 5);
            screenMenu.setMenuAttr(8, 6);
            screenMenu.setMenuAttr(15, 14);
            screenMenu.setMenuAttr(16, 14);
            // The extra attribute 18 is set only when Screen reports a bar height of zero.
            if (Screen.getBarHeight() == 0) {
                screenMenu.setMenuAttr(18, 18);
            }
        }
        if (screenState == 4) {
            // The cap is 75 percent of the area left under the bar, in integer math; for example a
            // Screen.height of 320 and a bar of 20 give 300 * 75 / 100 = 225.
            screenMenu.setMenuAttr(12, (Screen.height - Screen.getBarHeight()) * 75 / 100);
            screenMenu.setMenuAttr(4, 64);
        }
        switch (menuId) {
            default: {
                break;
            }
            // Menu 10 lists the three counters bestDistance, bestHeight and bestSpin, then highScore, then
            // the achievement and cost texts for the current achievementIndex.
            case 10: {
                screenMenu.setTitle(Screen.getText(22), -1, 1);
                screenMenu.setSoftKey(1, Screen.getText(6), 0, 17, true);
                screenMenu.setItemAttr(1, 0);
                screenMenu.setItemAttr(13, 16);
                // The second arguments 143, 144 and 146 are paired with the same counters in menu
                // 48, where the round notes use them again.
                screenMenu.addItem(new MenuItem(" " + bestDistance, 143, screenMenu, -1));
                screenMenu.addItem(new MenuItem(" " + bestHeight, 144, screenMenu, -1));
                screenMenu.addItem(new MenuItem(" " + bestSpin, 146, screenMenu, -1));
                screenMenu.addItem(new MenuItem(Screen.formatText(78, new String[]{"" + highScore}), -1, screenMenu, -1));
                screenMenu.addItem(new MenuItem(Screen.getText(101), -1, screenMenu, -1));
                // The item attribute is switched here, so only the items added after this line
                // (the achievement and cost texts) receive value 8.
                screenMenu.setItemAttr(1, 8);
                // A flag of exactly 127 selects the achievement's own text id; any other value
                // falls back to text 90.
                screenMenu.addItem(new MenuItem(Screen.getText(achievementProgress[achievementIndex] == 127 ? achievementNameIds[achievementIndex] : 90), -1, screenMenu, -1));
                // Five items were added before the achievement text, so index 5 is that item, and
                // it is given attribute 12 set 44 above the list-wide value.
                screenMenu.getItem(5).setAttr(12, screenMenu.getItemAttr(12) + 44);
                screenMenu.addItem(new MenuItem(Screen.getText(achievementDescriptionIds[achievementIndex]), -1, screenMenu, -1));
                break;
            }
            case 14: 
            case 15: {
                String locale;
                String[][] languages = Screen.getLanguages();
                // Only menu 14 tries to match the device locale; menu 15 keeps whatever language
                // is already chosen.
                if (menuId == 14 && (locale = System.getProperty("microedition.locale")) != null) {
                    if (locale.length() > 2) {
                        // Only the two-letter language prefix is compared, so a value such as
                        // "en-US" is cut down to "en".
                        locale = locale.substring(0, 2);
                    }
                    // The loop has no break, so when several entries start with the prefix the
                    // last one wins; when none match, the current language is kept.
                    for (int i = 0; i < languages.length; ++i) {
                        if (!languages[i][1].startsWith(locale)) continue;
                        Screen.setLanguage(i);
                    }
                }
                screenMenu.setTitle(null, -1, 1);
                // Soft key 0 shows column 2 of the current language row, so after locale detection
                // its label already belongs to the detected language.
                screenMenu.setSoftKey(0, languages[Screen.getLanguage()][2], 0, -2, true);
                if (menuId == 15) {
                    screenMenu.setSoftKey(1, Screen.getText(6), 0, 19, true);
                }
                screenMenu.setItemAttr(5, 256);
                for (int i = 0; i < languages.length; ++i) {
                    MenuItem item = new MenuItem(languages[i][0], -1, screenMenu, 2);
                    if (menuId == 14) {
                        // On menu 14 each entry also carries column 2 of its own row as its label.
                        item.altText = languages[i][2];
                    }
                    screenMenu.addItem(item);
                }
                if (menuId == 15) {
                    // Menu 15 opens with the language in use already selected.
                    screenMenu.setFocus(Screen.getLanguage());
                }
                if (menuId == 14) {
                    // Menu 14 gives the focused entry attribute 9 = 47 (the focus font) and rebuilds
                    // its label with it: no menu is active yet, so onFocusChanged does not restyle it.
                    final MenuItem focused = screenMenu.getItem(screenMenu.getFocusIndex());
                    focused.setAttr(9, 47);
                    focused.buildLabel(focused.getText(), focused.getIcon());
                }
                screenMenu.setMenuAttr(5, 128);
                break;
            }
            case 16: {
                screenMenu.setTitle(Screen.getText(18), -1, 1);
                screenMenu.setSoftKey(0, Screen.getText(8), 0, 3, false);
                screenMenu.setSoftKey(1, Screen.getText(9), 0, 4, false);
                screenMenu.addItem(new MenuItem(Screen.getText(20), -1, screenMenu, -1));
                break;
            }
            case 17: {
                screenMenu.setItemAttr(9, 48);
                screenMenu.setMenuAttr(13, 48);
                // The vertical offset shrinks as font 48 grows: 59 minus that font's height.
                screenMenu.setMenuAttr(6, 59 - Screen.getFontHeight(48));
                screenMenu.setMenuAttr(7, 8);
                screenMenu.setTitle(Screen.getText(18), -1, 1);
                screenMenu.setItemAttr(5, 256);
                screenMenu.setSoftKey(0, Screen.getText(4), 0, -2, true);
                screenMenu.setSoftKey(1, Screen.getText(5), 0, 23, false);
                screenMenu.addItem(new MenuItem(Screen.getText(21), -1, screenMenu, 29));
                // The entry targeting 39 is inserted only when adLoaded is true, so every later
                // entry shifts down one position when it is present.
                if (adLoaded) {
                    screenMenu.addItem(new MenuItem(Screen.getText(103), -1, screenMenu, 39));
                }
                screenMenu.addItem(new MenuItem(Screen.getText(22), -1, screenMenu, 10));
                screenMenu.addItem(new MenuItem(Screen.getText(23), -1, screenMenu, 19));
                screenMenu.addItem(new MenuItem(Screen.getText(24), -1, screenMenu, 22));
                screenMenu.addItem(new MenuItem(Screen.getText(25), -1, screenMenu, 21));
                screenMenu.addItem(new MenuItem(Screen.getText(5), -1, screenMenu, 23));
                screenMenu.setMenuAttr(5, 128);
                break;
            }
            case 18: {
                int level;
                screenMenu.setTitle(Screen.getText(19), -1, 1);
                screenMenu.setSoftKey(0, Screen.getText(4), 0, -2, true);
                screenMenu.setSoftKey(1, Screen.getText(6), 0, 29, true);
                screenMenu.setItemAttr(5, 256);
                // The level list starts at 0, 25 or 50 depending on careerDifficulty; levels are shown
                // in five groups of five under group headers.
                int start = 0;
                if (careerDifficulty == 1) {
                    start = 25;
                }
                if (careerDifficulty == 2) {
                    start = 50;
                }
                // The item attribute 9 in force at each addItem call is toggled between 48 and 46,
                // so group headers and level entries are styled differently.
                screenMenu.setItemAttr(9, 48);
                screenMenu.addItem(new MenuItem(Screen.getText(31), -1, screenMenu, -1));
                screenMenu.setItemAttr(9, 46);
                // A group is expanded only when careerLevel falls inside its five levels, and only
                // levels up to unlockedLevel are listed, so at most one group shows entries.
                if (careerLevel - start >= 0 && careerLevel - start <= 4) {
                    for (level = start; level <= unlockedLevel && level <= start + 4; ++level) {
                        screenMenu.addItem(new MenuItem(Screen.formatText(36, new String[]{"" + (level - start + 1)}), -1, screenMenu, 47));
                    }
                    // levelListOffset is chosen so that careerLevel - levelListOffset is the list
                    // index of the entry for careerLevel: one header precedes this group, hence start - 1.
                    levelListOffset = start - 1;
                }
                start += 5;
                screenMenu.setItemAttr(9, 48);
                // A later group header gets 153 as its second argument while unlockedLevel has not
                // reached that group's first level.
                screenMenu.addItem(new MenuItem(Screen.getText(32), unlockedLevel - start >= 0 ? -1 : 153, screenMenu, -1));
                screenMenu.setItemAttr(9, 46);
                if (careerLevel - start >= 0 && careerLevel - start <= 4) {
                    for (level = start; level <= unlockedLevel && level <= start + 4; ++level) {
                        screenMenu.addItem(new MenuItem(Screen.formatText(36, new String[]{"" + (level - start + 6)}), -1, screenMenu, 47));
                    }
                    // Here two headers precede the expanded group, hence start - 2; the later
                    // groups subtract 3, 4 and 5 for the same reason.
                    levelListOffset = start - 2;
                }
                start += 5;
                screenMenu.setItemAttr(9, 48);
                screenMenu.addItem(new MenuItem(Screen.getText(33), unlockedLevel - start >= 0 ? -1 : 153, screenMenu, -1));
                screenMenu.setItemAttr(9, 46);
                if (careerLevel - start >= 0 && careerLevel - start <= 4) {
                    for (level = start; level <= unlockedLevel && level <= start + 4; ++level) {
                        screenMenu.addItem(new MenuItem(Screen.formatText(36, new String[]{"" + (level - start + 11)}), -1, screenMenu, 47));
                    }
                    levelListOffset = start - 3;
                }
                start += 5;
                screenMenu.setItemAttr(9, 48);
                screenMenu.addItem(new MenuItem(Screen.getText(34), unlockedLevel - start >= 0 ? -1 : 153, screenMenu, -1));
                screenMenu.setItemAttr(9, 46);
                if (careerLevel - start >= 0 && careerLevel - start <= 4) {
                    for (level = start; level <= unlockedLevel && level <= start + 4; ++level) {
                        screenMenu.addItem(new MenuItem(Screen.formatText(36, new String[]{"" + (level - start + 16)}), -1, screenMenu, 47));
                    }
                    levelListOffset = start - 4;
                }
                start += 5;
                screenMenu.setItemAttr(9, 48);
                screenMenu.addItem(new MenuItem(Screen.getText(35), unlockedLevel - start >= 0 ? -1 : 153, screenMenu, -1));
                screenMenu.setItemAttr(9, 46);
                if (careerLevel - start >= 0 && careerLevel - start <= 4) {
                    for (level = start; level <= unlockedLevel && level <= start + 4; ++level) {
                        screenMenu.addItem(new MenuItem(Screen.formatText(36, new String[]{"" + (level - start + 21)}), -1, screenMenu, 47));
                    }
                    levelListOffset = start - 5;
                }
                // Example: careerDifficulty 1 and careerLevel 32 expand the second group (levels 30 to 34),
                // levelListOffset becomes 28, and index 4 is selected: header, header, 30, 31, 32.
                if (careerLevel - levelListOffset > 0) {
                    screenMenu.setFocus(careerLevel - levelListOffset);
                    break;
                }
                break;
            }
            case 19: {
                screenMenu.setTitle(Screen.getText(23), -1, 1);
                screenMenu.setSoftKey(0, Screen.getText(4), 0, -2, true);
                screenMenu.setSoftKey(1, Screen.getText(6), 0, 17, true);
                screenMenu.setItemAttr(5, 256);
                if (unlockedLevel > -1) {
                    screenMenu.addItem(new MenuItem(Screen.getText(26), -1, screenMenu, 20));
                }
                // The label shows text 28 or 29 depending on whether sound is currently on.
                screenMenu.addItem(new MenuItem(Screen.getText(Screen.isSoundOn() ? 28 : 29), -1, screenMenu, 12));
                screenMenu.addItem(new MenuItem(Screen.getText(17), -1, screenMenu, 15));
                screenMenu.setMenuAttr(5, 128);
                break;
            }
            case 20: {
                screenMenu.setTitle(Screen.getText(26), -1, 1);
                // lastMenuId still holds the previous menu's id, so coming from menu 51 sends soft
                // key 0 to 31, 32 or 33 according to pendingDifficulty, the targets of menu 51's three
                // entries.
                if (lastMenuId == 51) {
                    screenMenu.setSoftKey(0, Screen.getText(8), 0, pendingDifficulty == 0 ? 31 : pendingDifficulty == 1 ? 32 : 33, false);
                    screenMenu.setSoftKey(1, Screen.getText(9), 0, 29, true);
                } else {
                    screenMenu.setSoftKey(0, Screen.getText(8), 0, 11, false);
                    screenMenu.setSoftKey(1, Screen.getText(9), 0, 17, true);
                }
                screenMenu.addItem(new MenuItem(Screen.getText(27), -1, screenMenu, -1));
                break;
            }
            case 21: {
                screenMenu.setTitle(Screen.getText(25), -1, 1);
                screenMenu.setSoftKey(1, Screen.getText(6), 0, 17, true);
                screenMenu.addItem(new MenuItem(Screen.formatText(38, new String[]{Screen.midlet.getAppProperty("MIDlet-Version")}), -1, screenMenu, -1));
                screenMenu.addItem(new MenuItem(Screen.getText(39), -1, screenMenu, -1));
                break;
            }
            case 22: {
                screenMenu.setTitle(Screen.getText(24), -1, 1);
                // Inside screenState 4 the back key goes to 24 instead of 17.
                screenMenu.setSoftKey(1, Screen.getText(6), 0, screenState == 4 ? 24 : 17, true);
                screenMenu.addItem(new MenuItem(Screen.getText(37), -1, screenMenu, -1));
                break;
            }
            case 23: {
                // The title and both soft-key targets depend on the previous menu: 17, 27, or any
                // other id.
                if (lastMenuId == 17) {
                    screenMenu.setTitle(Screen.getText(5), -1, 1);
                    screenMenu.setSoftKey(0, Screen.getText(8), 0, 9, false);
                    screenMenu.setSoftKey(1, Screen.getText(9), 0, 17, true);
                } else if (lastMenuId == 27) {
                    screenMenu.setTitle(Screen.getText(45), -1, 1);
                    screenMenu.setSoftKey(0, Screen.getText(8), 0, 29, false);
                    screenMenu.setSoftKey(1, Screen.getText(9), 0, 27, true);
                } else {
                    screenMenu.setTitle(Screen.getText(16), -1, 1);
                    screenMenu.setSoftKey(0, Screen.getText(8), 0, 5, false);
                    screenMenu.setSoftKey(1, Screen.getText(9), 0, 24, true);
                }
                screenMenu.addItem(new MenuItem(Screen.getText(27), -1, screenMenu, -1));
                break;
            }
            case 24: {
                // nextPageId is set to 17 whenever menu 24 is built.
                nextPageId = 17;
                screenMenu.setTitle(Screen.getText(18), -1, 1);
                screenMenu.setSoftKey(0, Screen.getText(4), 0, -2, true);
                screenMenu.setSoftKey(1, Screen.getText(6), 0, 8, true);
                screenMenu.addItem(new MenuItem(Screen.getText(30), -1, screenMenu, 8));
                // The sound toggle entry is added only when musicIds is not null.
                if (musicIds != null) {
                    screenMenu.addItem(new MenuItem(Screen.getText(Screen.isSoundOn() ? 28 : 29), -1, screenMenu, 12));
                }
                screenMenu.addItem(new MenuItem(Screen.getText(24), -1, screenMenu, 22));
                screenMenu.addItem(new MenuItem(Screen.getText(16), -1, screenMenu, 23));
                screenMenu.setMenuAttr(5, 128);
                break;
            }
            case 25: {
                screenMenu.setTitle(Screen.getText(46), -1, 1);
                screenMenu.setSoftKey(0, Screen.getText(21), 0, 38, true);
                screenMenu.setSoftKey(1, Screen.getText(6), 0, 50, true);
                // Menus 25, 26 and 27 share addRoundSummary and differ in its type argument 0, 1 or
                // 2 and their soft-key targets.
                GameCanvas.addRoundSummary(0, screenMenu);
                screenMenu.setMenuAttr(5, 128);
                break;
            }
            case 26: {
                // Menu 26 loads the preset slots before listing them.
                GameCanvas.loadPresetSlots();
                screenMenu.setTitle(Screen.getText(46), -1, 1);
                screenMenu.setSoftKey(0, Screen.getText(21), 0, 30, true);
                screenMenu.setSoftKey(1, Screen.getText(6), 0, 18, true);
                GameCanvas.addRoundSummary(1, screenMenu);
                break;
            }
            case 27: {
                // pickRandomScenario is skipped when the previous menu was 23, so a new choice is
                // made only when arriving from elsewhere.
                if (lastMenuId != 23) {
                    GameCanvas.pickRandomScenario();
                }
                screenMenu.setTitle(Screen.getText(46), -1, 1);
                screenMenu.setSoftKey(0, Screen.getText(21), 0, 36, true);
                screenMenu.setSoftKey(1, Screen.getText(6), 0, 23, true);
                GameCanvas.addRoundSummary(2, screenMenu);
                break;
            }
            case 29: {
                screenMenu.setTitle(Screen.getText(45), -1, 1);
                screenMenu.setSoftKey(0, Screen.getText(4), 0, -2, true);
                screenMenu.setSoftKey(1, Screen.getText(6), 0, 17, true);
                screenMenu.setItemAttr(5, 256);
                // Building menu 29 resets lessonIndex, so menu 50 later opens with its first entry
                // selected.
                lessonIndex = 0;
                screenMenu.addItem(new MenuItem(Screen.getText(40), -1, screenMenu, 50));
                // careerLevel is set to unlockedLevel and careerDifficulty to unlockedLevel / 25; for example 30
                // gives 1, and -1 gives 0 because Java integer division truncates toward zero.
                careerDifficulty = (byte)((careerLevel = unlockedLevel) / 25);
                if (unlockedLevel > -1) {
                    screenMenu.addItem(new MenuItem(Screen.getText(41), -1, screenMenu, 18));
                }
                // pendingDifficulty is set to -1 here, so menu 20 built right after menu 51 falls
                // through to target 33 until a choice sets it again.
                pendingDifficulty = -1;
                screenMenu.addItem(new MenuItem(Screen.getText(42), -1, screenMenu, 51));
                screenMenu.addItem(new MenuItem(Screen.getText(43), -1, screenMenu, 37));
                screenMenu.addItem(new MenuItem(Screen.getText(44), -1, screenMenu, 35));
                screenMenu.setMenuAttr(5, 128);
                break;
            }
            case 34: {
                screenMenu.setTitle(Screen.getText(52), -1, 1);
                screenMenu.setSoftKey(0, Screen.getText(7), 0, 29, true);
                screenMenu.addItem(new MenuItem(Screen.formatText(53, new String[]{careerDifficulty == 0 ? Screen.getText(48) : careerDifficulty == 1 ? Screen.getText(49) : Screen.getText(50)}), -1, screenMenu, -1));
                // An achievement is unlocked at most once: only while its flag is below 127, and
                // only the one matching the finished difficulty (5, 6 or 7).
                if (careerDifficulty == 0 && achievementProgress[5] < 127) {
                    GameCanvas.unlockAchievement(5);
                    screenMenu.addItem(new MenuItem(Screen.getText(achievementNameIds[5]), -1, screenMenu, -1));
                    // The price line is shown only when achievementIconIds has been loaded.
                    if (achievementIconIds != null) {
                        screenMenu.addItem(new MenuItem(null, achievementIconIds[5], screenMenu, -1));
                    }
                }
                if (careerDifficulty == 1 && achievementProgress[6] < 127) {
                    GameCanvas.unlockAchievement(6);
                    screenMenu.addItem(new MenuItem(Screen.getText(achievementNameIds[6]), -1, screenMenu, -1));
                    if (achievementIconIds != null) {
                        screenMenu.addItem(new MenuItem(null, achievementIconIds[6], screenMenu, -1));
                    }
                }
                if (careerDifficulty == 2 && achievementProgress[7] < 127) {
                    GameCanvas.unlockAchievement(7);
                    screenMenu.addItem(new MenuItem(Screen.getText(achievementNameIds[7]), -1, screenMenu, -1));
                    if (achievementIconIds != null) {
                        screenMenu.addItem(new MenuItem(null, achievementIconIds[7], screenMenu, -1));
                    }
                }
                // For the first two difficulties a follow-up line names the next difficulty, text
                // 49 after 0 and 50 after 1; nothing is added after difficulty 2.
                if (careerDifficulty < 2) {
                    screenMenu.addItem(new MenuItem(Screen.formatText(54, new String[]{Screen.getText(careerDifficulty < 1 ? 49 : 50)}), -1, screenMenu, -1));
                    break;
                }
                break;
            }
            case 41: {
                screenMenu.setItemAttr(9, 47);
                screenMenu.setMenuAttr(13, 48);
                screenMenu.setTitle("", -1, 1);
                screenMenu.setMenuAttr(6, Screen.getFontHeight(Screen.getDefaultFont()));
                // images, adLinks and adDescriptions are all indexed by currentAdIndex, so that index must
                // be within every one of those arrays.
                if (images[GameCanvas.currentAdIndex] != null) {
                    // The extra offset is the image height plus one default font line, and it is
                    // set only when an image exists for this currentAdIndex.
                    screenMenu.setMenuAttr(7, images[GameCanvas.currentAdIndex].getHeight() + Screen.getFontHeight(Screen.getDefaultFont()));
                }
                screenMenu.setSoftKey(1, Screen.getText(6), 0, 43, false);
                // Soft key 0 appears only when a link exists for this currentAdIndex; soft key 1 is always
                // present.
                if (adLinks[GameCanvas.currentAdIndex] != null) {
                    screenMenu.setSoftKey(0, Screen.getText(108), 0, 42, true);
                }
                if (adDescriptions[GameCanvas.currentAdIndex] != null) {
                    String description = adDescriptions[GameCanvas.currentAdIndex];
                    // a placeholder description is replaced by the built-in text for that slot
                    if (description.equals("GMG_DESC" + GameCanvas.currentAdIndex)) {
                        switch (GameCanvas.currentAdIndex) {
                            case 0: {
                                description = Screen.getText(104);
                                break;
                            }
                            case 1: {
                                description = Screen.getText(105);
                                break;
                            }
                            case 2: {
                                description = Screen.getText(106);
                                break;
                            }
                            case 3: {
                                description = Screen.getText(107);
                                break;
                            }
                        }
                    }
                    // Without a description the screen has a title and soft keys but no items.
                    screenMenu.addItem(new MenuItem(description, -1, screenMenu, -1));
                    break;
                }
                break;
            }
            case 42: {
                screenMenu.setItemAttr(9, 47);
                screenMenu.setMenuAttr(13, 48);
                screenMenu.setTitle("", -1, 1);
                screenMenu.setMenuAttr(6, Screen.getFontHeight(Screen.getDefaultFont()));
                screenMenu.setSoftKey(0, Screen.getText(7), 0, 40, true);
                screenMenu.setSoftKey(1, Screen.getText(11), 0, 41, false);
                screenMenu.addItem(new MenuItem(Screen.getText(109), -1, screenMenu, -1));
                break;
            }
            case 44: {
                screenMenu.setTitle("", -1, 1);
                screenMenu.setSoftKey(0, Screen.getText(7), 0, 46, true);
                // Menu 44 shows the text for noticeIds[0], then a price line for every one of the
                // eight achievements whose id equals it; a duplicate id yields more than one price
                // line.
                screenMenu.addItem(new MenuItem(Screen.getText(noticeIds[0]), -1, screenMenu, -1));
                if (achievementIconIds != null) {
                    for (int i = 0; i < 8; ++i) {
                        if (noticeIds[0] != achievementNameIds[i]) continue;
                        screenMenu.addItem(new MenuItem(null, achievementIconIds[i], screenMenu, -1));
                    }
                }
                break;
            }
            case 48: {
                screenMenu.setItemAttr(1, 0);
                screenMenu.setItemAttr(13, 16);
                // Menu 48 takes a different layout for each gameMode 0 to 3; mode 0 is handled
                // separately and then also passes the later if-else chain, which has no mode-0
                // branch.
                if (GameCanvas.gameMode == 0) {
                    screenMenu.setTitle(Screen.getText(40), -1, 1);
                    screenMenu.setSoftKey(0, Screen.getText(14), 0, 49, true);
                    screenMenu.setSoftKey(1, Screen.getText(13), 0, 45, true);
                    // The counters are shifted right before display, 19 bits for flightDistance and
                    // maxHeight and 8 bits for spinTotal; for example a flightDistance of 1 << 20
                    // shows as 2.
                    screenMenu.addItem(new MenuItem(" " + (GameCanvas.flightDistance >> 19), 143, screenMenu, -1));
                    screenMenu.addItem(new MenuItem(" " + (GameCanvas.maxHeight >> 19), 144, screenMenu, -1));
                    // The third counter is shown in mode 0 only when cursorCount is above 1.
                    if (cursorCount > 1) {
                        screenMenu.addItem(new MenuItem(" " + (GameCanvas.spinTotal >> 8), 146, screenMenu, -1));
                    }
                }
                if (GameCanvas.gameMode == 1) {
                    // careerDifficulty * 75 / 3 equals careerDifficulty * 25, so careerLevel becomes a level
                    // within its difficulty; for example careerLevel 27 at careerDifficulty 1 gives 2.
                    int level = careerLevel - GameCanvas.careerDifficulty * 75 / 3;
                    // Without levelGoalsMet the number shown is one higher, so the example above
                    // would show 3.
                    if (!levelGoalsMet) {
                        ++level;
                    }
                    screenMenu.setTitle(Screen.formatText(36, new String[]{"" + level}), -1, 1);
                    screenMenu.setSoftKey(0, Screen.getText(13), 0, 45, true);
                    screenMenu.addItem(new MenuItem(Screen.getText(levelGoalsMet ? 76 : 77), -1, screenMenu, -1));
                    // Each progress line appears only when its target is above zero and reads as
                    // current/target.
                    if (distanceGoal > 0) {
                        screenMenu.addItem(new MenuItem(" " + (GameCanvas.flightDistance >> 19) + "/" + distanceGoal, 143, screenMenu, -1));
                    }
                    if (heightGoal > 0) {
                        screenMenu.addItem(new MenuItem(" " + (GameCanvas.maxHeight >> 19) + "/" + heightGoal, 144, screenMenu, -1));
                    }
                    if (spinGoal > 0) {
                        screenMenu.addItem(new MenuItem(" " + (GameCanvas.spinTotal >> 8) + "/" + spinGoal, 146, screenMenu, -1));
                    }
                    if (targetGoal > 0) {
                        screenMenu.addItem(new MenuItem(" " + targetHitScore + "/" + targetGoal, 142, screenMenu, -1));
                    }
                    if (ringGoal > 0) {
                        screenMenu.addItem(new MenuItem(" " + ringScore + "/" + ringGoal, 145, screenMenu, -1));
                    }
                } else if (GameCanvas.gameMode == 2) {
                    screenMenu.setTitle(Screen.getText(43), -1, 1);
                    screenMenu.setSoftKey(0, Screen.getText(13), 0, 45, true);
                    // The text choice and the sound played after layout both depend on whether
                    // bestPending is above zero.
                    screenMenu.addItem(new MenuItem(Screen.getText(bestPending > 0 ? 76 : 77), -1, screenMenu, -1));
                    screenMenu.addItem(new MenuItem(Screen.formatText(56, new String[]{"" + bestPending}), -1, screenMenu, -1));
                    screenMenu.addItem(new MenuItem(Screen.formatText(58, new String[]{"" + accumulated}), -1, screenMenu, -1));
                    if (newHighScore) {
                        screenMenu.setItemAttr(9, 47);
                        screenMenu.addItem(new MenuItem(Screen.getText(59), -1, screenMenu, -1));
                    }
                } else if (GameCanvas.gameMode == 3) {
                    screenMenu.setTitle(Screen.getText(44), -1, 1);
                    screenMenu.setSoftKey(0, Screen.getText(14), 0, 49, true);
                    screenMenu.setSoftKey(1, Screen.getText(15), 0, 45, true);
                    screenMenu.addItem(new MenuItem(" " + (GameCanvas.flightDistance >> 19), 143, screenMenu, -1));
                    screenMenu.addItem(new MenuItem(" " + (GameCanvas.maxHeight >> 19), 144, screenMenu, -1));
                    screenMenu.addItem(new MenuItem(" " + (GameCanvas.spinTotal >> 8), 146, screenMenu, -1));
                }
                // The three note flags are consumed once: each adds its line and is cleared, so a
                // later rebuild of menu 48 does not repeat it.
                if (GameCanvas.gameMode != 0) {
                    screenMenu.setItemAttr(9, 47);
                    if (newDistanceBest) {
                        // In mode 3 the note line has only the text; the other modes prefix the
                        // matching counter.
                        screenMenu.addItem(new MenuItem((gameMode != 3 ? GameCanvas.bestDistance + " " : "") + Screen.getText(59), 143, screenMenu, -1));
                        newDistanceBest = false;
                    }
                    if (newHeightBest) {
                        screenMenu.addItem(new MenuItem((gameMode != 3 ? GameCanvas.bestHeight + " " : "") + Screen.getText(59), 144, screenMenu, -1));
                        newHeightBest = false;
                    }
                    if (newSpinBest) {
                        screenMenu.addItem(new MenuItem((gameMode != 3 ? GameCanvas.bestSpin + " " : "") + Screen.getText(59), 146, screenMenu, -1));
                        newSpinBest = false;
                    }
                    break;
                }
                break;
            }
            case 50: {
                screenMenu.setTitle(Screen.getText(40), -1, 1);
                screenMenu.setSoftKey(0, Screen.getText(4), 0, -2, true);
                screenMenu.setSoftKey(1, Screen.getText(6), 0, 29, true);
                screenMenu.setItemAttr(5, 256);
                screenMenu.addItem(new MenuItem(Screen.getText(64), -1, screenMenu, 25));
                screenMenu.addItem(new MenuItem(Screen.getText(65), -1, screenMenu, 25));
                screenMenu.addItem(new MenuItem(Screen.getText(66), -1, screenMenu, 25));
                screenMenu.addItem(new MenuItem(Screen.getText(67), -1, screenMenu, 25));
                screenMenu.addItem(new MenuItem(Screen.getText(68), -1, screenMenu, 25));
                screenMenu.addItem(new MenuItem(Screen.getText(69), -1, screenMenu, 25));
                // The earlier selection is restored only when lessonIndex is a valid index among the
                // six entries.
                if (lessonIndex > -1 && lessonIndex < 6) {
                    screenMenu.setFocus(lessonIndex);
                }
                screenMenu.setMenuAttr(5, 128);
                break;
            }
            case 51: {
                screenMenu.setTitle(Screen.getText(51), -1, 1);
                screenMenu.setSoftKey(0, Screen.getText(4), 0, -2, true);
                screenMenu.setSoftKey(1, Screen.getText(6), 0, 29, true);
                screenMenu.setItemAttr(5, 256);
                screenMenu.addItem(new MenuItem(Screen.getText(48), -1, screenMenu, 31));
                // The entries for difficulties 1 and 2 get 153 as their second argument until
                // unlockedDifficulty is above 0 and above 1 respectively.
                screenMenu.addItem(new MenuItem(Screen.getText(49), unlockedDifficulty > 0 ? -1 : 153, screenMenu, 32));
                screenMenu.addItem(new MenuItem(Screen.getText(50), unlockedDifficulty > 1 ? -1 : 153, screenMenu, 33));
                // Every entry past unlockedDifficulty is disabled; for example unlockedDifficulty 0 disables
                // indices 1 and 2 and leaves only the first selectable.
                for (int i = unlockedDifficulty + 1; i < screenMenu.getItemCount(); ++i) {
                    screenMenu.getItem(i).focusable = false;
                }
                screenMenu.setMenuAttr(5, 128);
                break;
            }
        }
        // In screenState 4 a list taller than the same 75 percent cap keeps that cap as attribute
        // 12; a shorter list gets attribute 3 set to 32 instead.
        if (screenState == 4) {
            int height = screenMenu.getContentHeight();
            if (height > (Screen.height - Screen.getBarHeight()) * 75 / 100) {
                screenMenu.setMenuAttr(12, (Screen.height - Screen.getBarHeight()) * 75 / 100);
            } else {
                screenMenu.setMenuAttr(3, 32);
            }
        }
        // activeMenu is pointed at the rebuilt Menu before layout and before Screen is switched
        // to mode 2 and refreshed.
        screenMenu.setMenuAttr(2, 0);
        activeMenu = screenMenu;
        screenMenu.paintSoftKeys();
        Screen.setMode(2);
        Screen.repaintAll();
        // Sound for menu 48 is played only after the screen is refreshed, only in modes 1 and 2,
        // and only when sound is on; 41 plays for a success and 40 otherwise.
        if (screenMenu.id == 48) {
            if (gameMode == 1 && Screen.isSoundOn()) {
                Screen.playSound(levelGoalsMet ? 41 : 40, 1);
            }
            if (gameMode == 2 && Screen.isSoundOn()) {
                Screen.playSound(bestPending > 0 ? 41 : 40, 1);
            }
        }
        // lastMenuId is updated last, so during the whole build it still held the previous menu's
        // id, which menus 20, 23 and 27 test.
        lastMenuId = activeMenu.id;
    }

    /*
     * Runs a two-player shot game on a MIDP Canvas, handling both its menus and its play screen, with
     * nearly all state kept in static fields. buildMenu fills a status menu from the current level,
     * stage and collected counts. paintPart and onFocusChanged are callbacks that paint menu parts and
     * swap icons as focus moves. handleAction routes each key action in a fixed order: first to the
     * open menu in activeMenu, then to skipping the intro, then to play-screen input. Play input
     * either aims the shot (activePage 1) or moves through an options cursor (activePage 0).
     * updateSoftkeys and paintPart stop early unless a stored check value equals hashString of a
     * messages entry minus keyOffset.
     */

    /**
     * Because most fields are static, every instance shares the same game state; only the menu
     * references, screenState, animation counters and the pause flag belong to each instance.
     */

    /**
     * Type 0 adds a single message row. Any other type adds a level or stage heading and then one
     * row per collected counter that is non-zero. Type 1 uses the level within the careerDifficulty plus
     * the careerDifficulty name; other types use the stage number plus the stage goal.
     */
    private static void addRoundSummary(int type, Menu menu) {
        StringBuffer buffer = new StringBuffer();
        if (type == 0) {
            // lessonIndex 0..5 selects string ids 70..75; any other value leaves the buffer empty,
            // so the row has no text.
            switch (lessonIndex) {
                case 0:
                    buffer.append(Screen.getText(70));
                    break;
                case 1:
                    buffer.append(Screen.getText(71));
                    break;
                case 2:
                    buffer.append(Screen.getText(72));
                    break;
                case 3:
                    buffer.append(Screen.getText(73));
                    break;
                case 4:
                    buffer.append(Screen.getText(74));
                    break;
                case 5:
                    buffer.append(Screen.getText(75));
                    break;
                default:
                    break;
            }
            menu.addItem(new MenuItem(buffer.toString(), -1, menu, -1));
            return;
        }
        int n;
        String s = null;
        if (type == 1) {
            // The level is numbered within its careerDifficulty: careerLevel 27 gives 27 % 25 + 1 = 3.
            n = careerLevel % 25 + 1;
            // If careerDifficulty is outside 0..2, s stays null and is passed to format that way.
            if (careerDifficulty == 0) {
                s = Screen.getText(48);
            }
            if (careerDifficulty == 1) {
                s = Screen.getText(49);
            }
            if (careerDifficulty == 2) {
                s = Screen.getText(50);
            }
        } else {
            n = challengeRound + 1;
            s = Screen.formatText(56, new String[]{"" + accumulated});
        }
        buffer.append(Screen.formatText(47, new String[]{"" + n, s}));
        menu.addItem(new MenuItem(buffer.toString(), -1, menu, -1));
        // The menu's own value 13 is copied to the first panel before the menu's value is
        // overwritten with 16, so these two lines must stay in this order.
        menu.getItem(0).setAttr(1, 8);
        menu.getItem(0).setAttr(13, menu.getItemAttr(13));
        menu.setItemAttr(1, 0);
        menu.setItemAttr(13, 16);
        // Each counter row carries its own icon frame, and rows appear in a fixed order; a zero
        // count adds no row.
        if (distanceGoal > 0) {
            menu.addItem(new MenuItem(" " + distanceGoal, 143, menu, -1));
        }
        if (heightGoal > 0) {
            menu.addItem(new MenuItem(" " + heightGoal, 144, menu, -1));
        }
        if (spinGoal > 0) {
            menu.addItem(new MenuItem(" " + spinGoal, 146, menu, -1));
        }
        if (targetGoal > 0) {
            menu.addItem(new MenuItem(" " + targetGoal, 142, menu, -1));
        }
        if (ringGoal > 0) {
            menu.addItem(new MenuItem(" " + ringGoal, 145, menu, -1));
        }
    }

    /**
     * Returns the play screen to key input: without the null, handleAction would keep forwarding
     * keys to the closed menu.
     */
    private void closeMenu() {
        activeMenu = null;
        pauseRequested = false;
        updateSoftkeys();
        Screen.setMode(2);
        Screen.repaintAll();
    }

    /**
     * Clears every softkey first so none is left over, then always sets the left softkey (string
     * 10, action 1). The right softkey is string 12 in options mode, or string 6 in other modes
     * only when cursorCount is positive; otherwise it is left empty.
     */
    private static void updateSoftkeys() {
        // only proceeds while the stored check value matches
        if (hashSeedM != hashString(messages[12]) - keyOffset) {
            return;
        }
        Screen.clearSoftkeys();
        Screen.setSoftKey(0, Screen.getText(10), 1);
        if (activePage == 0) {
            Screen.setSoftKey(1, Screen.getText(12), 2);
            return;
        }
        if (cursorCount > 0) {
            Screen.setSoftKey(1, Screen.getText(6), 3);
        }
    }

    /**
     * Paints one part of a menu item: 1 is the background, 2 is a header image, 8 is the screen-10
     * carousel, 9 is a framed box and 10 is the fade. Returns false after drawing parts 1, 2 and 9
     * (part 9 only off the play screen) and when the check fails; returns true otherwise.
     */
    public final boolean paintPart(Menu menu, MenuItem item, int part, int x, int y, int width, int height) {
        if (hashSeedS != hashString(messages[18]) - keyOffset) {
            return false;
        }
        Graphics graphics = Screen.getGraphics();
        if (part == 1) {
            if (menu.id != 41 && menu.id != 42) {
                if (screenState != 4) {
                    // Tiles the whole screen with frame 171, then draws a border inset by one
                    // pixel on each side.
                    fillTiles(0, 0, Screen.width, Screen.height, 171, graphics);
                    int innerWidth = Screen.width - 2;
                    int innerHeight = Screen.height - 2;
                    Graphics g = Screen.getGraphics();
                    // The current clip is saved here and restored after the corners, so later
                    // drawing is not cut to the border areas.
                    int clipX = g.getClipX();
                    int clipY = g.getClipY();
                    int clipWidth = g.getClipWidth();
                    int clipHeight = g.getClipHeight();
                    // top edge
                    g.setClip(1 + Screen.getIconMetric(51, 0), 1, innerWidth - Screen.getIconMetric(51, 0) - Screen.getIconMetric(52, 0), innerHeight);
                    // The clip leaves out the corner widths so edge tiles never cover the corners.
                    // The count rounds up: innerWidth 174 gives 174 / 18 + 1 = 10 tiles, covering
                    // 180 pixels.
                    for (int k = 0; k < innerWidth / 18 + 1; k++) {
                        Screen.drawIcon(1 + k * 18, 1, 20, 40);
                    }
                    // left and right edges
                    g.setClip(1, 1 + Screen.getIconMetric(51, 1), innerWidth, innerHeight - Screen.getIconMetric(51, 1) - Screen.getIconMetric(49, 1));
                    // Both side columns step every 25 pixels; innerHeight 206 gives 9 tiles per
                    // side.
                    for (int k = 0; k < innerHeight / 25 + 1; k++) {
                        Screen.drawIcon(1, 1 + k * 25, 20, 41);
                        Screen.drawIcon(innerWidth + 1, 1 + k * 25, 24, 41);
                    }
                    // bottom edge
                    g.setClip(1 + Screen.getIconMetric(49, 0), 1, innerWidth - Screen.getIconMetric(49, 0) - Screen.getIconMetric(50, 0), innerHeight);
                    for (int k = 0; k < innerWidth / 18 + 1; k++) {
                        Screen.drawIcon(1 + k * 18, innerHeight + 1, 36, 39);
                    }
                    // corners
                    g.setClip(1, 1, innerWidth, innerHeight);
                    // Corners are drawn last, under the full inner clip, so they sit on top of the
                    // edge tiles.
                    Screen.drawIcon(1, 1, 20, 51);
                    Screen.drawIcon(innerWidth + 1, 1, 24, 52);
                    Screen.drawIcon(1, innerHeight + 1, 36, 49);
                    Screen.drawIcon(innerWidth + 1, innerHeight + 1, 40, 50);
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                } else {
                    // Fills the whole rect with the first color, fills from bandTop down with the
                    // second, then blends across the band and again from lowerTop to the bottom.
                    // With y 0 and height 100: band 50, bandTop 38, upperTop 13, a solid fill from
                    // 38 for 62 pixels, and lowerTop 88 with a second gradient 12 pixels tall.
                    graphics.setColor(16777163);
                    graphics.fillRect(x, y, width, height);
                    int band = height >> 1;
                    int bandTop = y + (height >> 1) - (band >> 2);
                    int upperTop = bandTop - (band >> 1);
                    graphics.setColor(15855800);
                    graphics.fillRect(x, upperTop + (band >> 1), width, y + height - upperTop - (band >> 1));
                    drawGradientBar(16777163, 15855800, x, bandTop, upperTop, width, band, graphics);
                    int lowerTop = bandTop + band;
                    drawGradientBar(15855800, 16777163, x, lowerTop, lowerTop, width, y + height - lowerTop, graphics);
                    // Rows of 31-pixel frames along the top and bottom edges; the + 1 covers any
                    // remaining width.
                    for (int k = 0; k < width / 31 + 1; k++) {
                        Screen.drawIcon(x + k * 31, y + 1, 36, 377);
                    }
                    for (int k = 0; k < width / 31 + 1; k++) {
                        Screen.drawIcon(x + k * 31, y + height - 1, 20, 376);
                    }
                }
            } else {
                // Screens 41 and 42 get a plain black background instead.
                graphics.setColor(0);
                graphics.fillRect(0, 0, Screen.width, Screen.height);
                if (menu.id == 41 && adDescriptions.length > 1) {
                    // left and right paging arrows
                    int arrow = Screen.width < 176 ? 4 : Screen.width < 240 ? 6 : 8;
                    graphics.setColor(16777215);
                    // A shift binds more loosely than a minus, so this is (height - arrow) >> 1.
                    // With height 200 and arrow 6, the left chevron has its tip at (2, 100) and
                    // its ends at (5, 97) and (5, 103).
                    graphics.drawLine((arrow >> 1) - 1, Screen.height >> 1, arrow - 1, Screen.height - arrow >> 1);
                    graphics.drawLine((arrow >> 1) - 1, Screen.height >> 1, arrow - 1, Screen.height + arrow >> 1);
                    graphics.drawLine(Screen.width - (arrow >> 1), Screen.height >> 1, Screen.width - arrow, Screen.height - arrow >> 1);
                    graphics.drawLine(Screen.width - (arrow >> 1), Screen.height >> 1, Screen.width - arrow, Screen.height + arrow >> 1);
                }
            }
            return false;
        }
        if (part == 2) {
            if (menu.id == 17) {
                Screen.drawIcon(x + (width >> 1), y, 17, 166);
            } else if (menu.id == 41 && images[currentAdIndex] != null) {
                // Centers the current image horizontally as (screen width - image width) >> 1,
                // with its top at panel 6's y.
                graphics.drawImage(images[currentAdIndex], Screen.width - images[currentAdIndex].getWidth() >> 1, menu.getMenuAttr(6), 20);
            }
            return false;
        }
        // Only the item whose value 12 equals the menu's value 12 plus 44 gets the carousel.
        if (part == 8 && menu.id == 10 && item.getAttr(12) == menu.getItemAttr(12) + 44) {
            // Shows the one-based number plus the item's name when unlocked, or string 90 when
            // not.
            item.buildLabel("" + (achievementIndex + 1) + " "
                    + Screen.getText(achievementProgress[achievementIndex] == 127 ? achievementNameIds[achievementIndex] : 90), -1);
            // Three 46-pixel slots start 46 pixels left of center; on a 176-pixel screen the slots
            // are at 42, 88 and 134.
            int left = (Screen.width >> 1) - 44 - 2;
            int top = y + height - 22;
            // previous, current and next item
            for (int k = 0; k < 3; k++) {
                Screen.drawIcon(left + k * 46, top, 388);
                if (k == 0) {
                    // The neighbors wrap the same way as handleAction: item 0 shows item 8 on its
                    // left, and item 8 shows item 0 on its right.
                    if (achievementProgress[achievementIndex > 0 ? achievementIndex - 1 : 8] == 127) {
                        Screen.drawIcon(left + k * 46, top, achievementIconIds[achievementIndex > 0 ? achievementIndex - 1 : 8]);
                    } else {
                        Screen.drawIcon(left + k * 46, top, 384);
                    }
                }
                if (k == 1) {
                    Screen.drawIcon(left + k * 46, top, 389);
                    if (achievementProgress[achievementIndex] == 127) {
                        Screen.drawIcon(left + k * 46, top, achievementIconIds[achievementIndex]);
                    } else {
                        Screen.drawIcon(left + k * 46, top, 384);
                    }
                }
                if (k == 2) {
                    if (achievementProgress[achievementIndex < 8 ? achievementIndex + 1 : 0] == 127) {
                        Screen.drawIcon(left + k * 46, top, achievementIconIds[achievementIndex < 8 ? achievementIndex + 1 : 0]);
                    } else {
                        Screen.drawIcon(left + k * 46, top, 384);
                    }
                }
            }
            // Paging arrows sit 28 pixels left of the first slot and 118 pixels right of it.
            Screen.drawIcon(left - 22 - 4 - 2, top, 168);
            Screen.drawIcon(left + 88 + 22 + 6 + 2, top, 169);
            menu.getItem(6).buildLabel(Screen.getText(achievementDescriptionIds[achievementIndex]), -1);
        }
        if (part == 9 && screenState != 4) {
            // The box widens the item by 8 pixels on each side: x - 8 and width + 16.
            drawFrame(x - 15 + 7, y, width + 15 - 7 + 15 - 7, height, true);
            return false;
        }
        if (part == 10) {
            drawFade(graphics);
        }
        return true;
    }

    /**
     * Resets the clip so the overlay covers the full screen, then tiles frame 444 every 18 pixels
     * at one faded level. The level is fadeTime * 10 / 600 with integer division, so fadeTime
     * 300 gives 5 and anything below 60 gives 0.
     */
    private static void drawFade(Graphics graphics) {
        if (fadeState != 0) {
            graphics.setClip(0, 0, Screen.width, Screen.height);
            int level = fadeTime * 10 / 600;
            for (int tileY = 0; tileY < Screen.height; tileY += 18) {
                for (int tileX = 0; tileX < Screen.width; tileX += 18) {
                    Screen.drawFrameFaded(tileX, tileY, 444, level);
                }
            }
        }
    }

    /**
     * On screens 14 and 15, gaining focus sets the title from column 3 of an entry: the selected
     * index on 14, the current entry on 15. When a menu is open off the play screen, the icon
     * frame switches from 46 to 47 on focus and back to 46 on blur.
     */
    public final void onFocusChanged(Menu menu, MenuItem item, boolean focused) {
        if (focused) {
            if (menu.id == 15 || menu.id == 14) {
                String[][] entries = Screen.getLanguages();
                if (menu.id == 14) {
                    menu.setTitle(entries[menu.getFocusIndex()][3], -1, 1);
                } else {
                    menu.setTitle(entries[Screen.getLanguage()][3], -1, 1);
                }
            }
            if (activeMenu != null && screenState != 4 && item.label.font == 46) {
                menu.getItem(menu.getFocusIndex()).setAttr(9, 47);
                menu.getItem(menu.getFocusIndex()).buildLabel(item.getText(), menu.getItem(menu.getFocusIndex()).getIcon());
                return;
            }
        } else if (activeMenu != null && screenState != 4 && item.label.font == 47) {
            item.setAttr(9, 46);
            item.buildLabel(item.getText(), item.getIcon());
        }
    }

    /**
     * Each key action goes to exactly one place in this order: the open menu, then the intro skip
     * (screenState 2), then play input (screenState 4).
     */
    public final void handleAction(int action) {
        if (this.activeMenu != null) {
            Menu menu = this.activeMenu;
            // Paging on screen 41 does not set handled, so these actions also reach
            // activeMenu.handleKey below.
            if (menu.id == 41 && adDescriptions.length > 1) {
                switch (action) {
                    case 3:
                    case 14:
                        if (currentAdIndex > 0) {
                            currentAdIndex--;
                        } else {
                            currentAdIndex = (byte) (adDescriptions.length - 1);
                        }
                        buildMenu(41);
                        break;
                    case 4:
                    case 16:
                        if (currentAdIndex < adDescriptions.length - 1) {
                            currentAdIndex++;
                        } else {
                            currentAdIndex = 0;
                        }
                        buildMenu(41);
                        break;
                    default:
                        break;
                }
            }
            // No refresh happens here; paintPart rebuilds the carousel label and description on the
            // next paint.
            if (menu.id == 10) {
                switch (action) {
                    case 3:
                    case 14:
                        if (achievementIndex > 0) {
                            achievementIndex--;
                            break;
                        }
                        achievementIndex = 8;
                        break;
                    case 4:
                    case 16:
                        if (achievementIndex < 8) {
                            achievementIndex++;
                            break;
                        }
                        achievementIndex = 0;
                        break;
                    default:
                        break;
                }
            }
            boolean handled = false;
            if (menu.id == 18) {
                // a completed key sequence unlocks every level of the careerDifficulty
                if (comboKeys[comboIndex] == action) {
                    // Any action that does not match resets the count to 0, even one equal to the
                    // first element, so that action does not restart the sequence.
                    if (++comboIndex == comboKeys.length) {
                        comboIndex = 0;
                        // Jumps to the last level of the current careerDifficulty: careerDifficulty 1 gives 2
                        // * 75 / 3 - 1 = 49.
                        careerLevel = unlockedLevel = (byte) ((careerDifficulty + 1) * 75 / 3 - 1);
                        buildMenu(18);
                    }
                } else {
                    comboIndex = 0;
                }
                switch (action) {
                    case 1:
                    case 12:
                        // Level stepping stays between the careerDifficulty's first level (careerDifficulty 2
                        // gives 50) and unlockedLevel. handled is set only when the level moves, so a
                        // key at either bound falls through to handleKey.
                        if (careerLevel > careerDifficulty * 75 / 3) {
                            careerLevel--;
                            buildMenu(18);
                            handled = true;
                        }
                        break;
                    case 2:
                    case 18:
                        if (careerLevel < unlockedLevel) {
                            careerLevel++;
                            buildMenu(18);
                            handled = true;
                        }
                        break;
                    default:
                        break;
                }
            }
            // On screen 44 in options mode, action 10 with a confirmation pending clears the flag
            // and closes the menu instead of forwarding the key.
            if (!handled && menu.id == 44 && activePage == 0 && action == 10 && noticeShown) {
                noticeShown = !noticeShown;
                closeMenu();
                handled = true;
            }
            if (handled) {
                return;
            }
            this.activeMenu.handleKey(action);
            return;
        }
        if (screenState == 2) {
            stepScript();
            return;
        }
        // Of these two tests only screenState == 4 affects the result.
        if (screenState != 3 && screenState == 4) {
            switch (action) {
                case 1:
                    if (activePage == 1) {
                        boolean wasAbove = false;
                        // Steps the aim down by 80; if the angle started at or above 69120 and
                        // ends below it, it is held at 69120. For example 69150 becomes 69070,
                        // then 69120.
                        if (angle[0] >= 69120) {
                            wasAbove = true;
                        }
                        angle[0] -= 80;
                        angle[0] = wrapAngle(angle[0]);
                        if (wasAbove && angle[0] < 69120) {
                            angle[0] = 69120;
                        }
                    }
                    break;
                case 2:
                    if (activePage == 1) {
                        boolean wasBelow = false;
                        // Mirror of case 1: an angle that started at or below 23040 and rises past
                        // it is held there, so 23000 becomes 23080, then 23040.
                        if (angle[0] <= 23040) {
                            wasBelow = true;
                        }
                        angle[0] += 80;
                        angle[0] = wrapAngle(angle[0]);
                        if (wasBelow && angle[0] > 23040) {
                            angle[0] = 23040;
                        }
                    }
                    break;
                case 3:
                    if (activePage == 1) {
                        // Power moves in steps of 80 and is clamped to 10240..17920.
                        carSpeed[0] -= 80;
                        if (carSpeed[0] < 10240) {
                            carSpeed[0] = 10240;
                        }
                    }
                    break;
                case 4:
                    if (activePage == 1) {
                        carSpeed[0] += 80;
                        if (carSpeed[0] > 17920) {
                            carSpeed[0] = 17920;
                        }
                    }
                    break;
                case 5:
                    pauseRequested = true;
                    break;
                case 6:
                    if (activePage == 0) {
                        loadGhost();
                        break;
                    }
                    // Cancels any shot in flight, and in game mode 2 also passes the turn to the
                    // next player. It then opens options, except in game mode 2 once attemptCount
                    // has reached 3.
                    if (activePage == 1 && cursorCount > 0) {
                        fastForward = false;
                        if (carStatus[0] != 0) {
                            launchAnimTime = 0;
                            launchPhase = 0;
                            resetRound();
                            if (gameMode == 2) {
                                computeScore();
                                endAttempt();
                            }
                        }
                        if (gameMode != 2 || attemptCount < 3) {
                            activePage = 0;
                            pageSliding = true;
                            overviewMode = false;
                            updateSoftkeys();
                        }
                    }
                    break;
                case 7:
                case 15:
                    if (activePage == 0) {
                        loadGhost();
                        updateSoftkeys();
                        break;
                    }
                    if (activePage == 1) {
                        // While the overview is showing, this action only leaves it and restores
                        // the normal view.
                        if (overviewMode) {
                            overviewMode = false;
                            scrollX = 0;
                            scrollY = maxScrollY;
                            updateSoftkeys();
                            break;
                        }
                        if (carStatus[0] == 0) {
                            // launch: apply strength and percentage to the chosen power
                            carStatus[0] = 3;
                            carStatus[1] = 3;
                            launchAnimTime = 0;
                            launchPhase = 1;
                            launchAnimDuration = 550;
                            stageFinished = false;
                            // Scales both players' power by strength and then by percentage,
                            // multiplying before dividing to keep integer precision. Power 14000
                            // with strength 1 and 90 percent gives 14000 * 11 / 10 = 15400, then
                            // 15400 * 90 / 100 = 13860.
                            for (int p = 0; p < 2; p++) {
                                carSpeed[p] *= strengthLevels[p] + 10;
                                carSpeed[p] /= 10;
                                carSpeed[p] *= powerPercents[p];
                                carSpeed[p] /= 100;
                                velocityX[p] = cosScale(angle[p], carSpeed[p]);
                                velocityY[p] = sinScale(angle[p], carSpeed[p]);
                            }
                            // Picks the launch animation frame from the scaled local power: up to
                            // 12160 gives 538, up to 14080 gives 543, up to 16000 gives 549, and
                            // above that gives 557. So 13860 gives 543.
                            launchAnimId = 538;
                            if (carSpeed[0] > 12160) {
                                launchAnimId = 543;
                            }
                            if (carSpeed[0] > 14080) {
                                launchAnimId = 549;
                            }
                            if (carSpeed[0] > 16000) {
                                launchAnimId = 557;
                            }
                            if (soundEnabled && Screen.isSoundOn()) {
                                Screen.playSound(43);
                            }
                            // Entry 2 of achievementProgress drops back to 0 on every launch unless it is
                            // already 127.
                            if (achievementProgress[2] < 127) {
                                achievementProgress[2] = 0;
                            }
                            updateSoftkeys();
                            break;
                        }
                        // A shot just launched (state 3) only refreshes the softkeys; state 2
                        // finishes the shot; any other non-zero state asks for a skip.
                        if (carStatus[0] != 3) {
                            if (carStatus[0] != 2) {
                                fastForward = true;
                                updateSoftkeys();
                                break;
                            }
                            finishStage();
                        }
                    }
                    updateSoftkeys();
                    break;
                case 20:
                    // Overview toggles only in modes 0 or 1, with no shot in flight, and with at
                    // least one hint or powerup. The assignment inside the if flips overviewMode,
                    // and entering resets the timer.
                    if (activePage != 1 && activePage != 0 || carStatus[0] != 0 || ringGoal <= 0 && targetGoal <= 0) {
                        break;
                    }
                    if (overviewMode = !overviewMode) {
                        pathIndex = 0;
                        advancePath();
                        break;
                    }
                    scrollX = 0;
                    scrollY = maxScrollY;
                    break;
                default:
                    break;
            }
            // This second switch runs after the first one for the same action and reads activePage
            // again.
            if (activePage == 0) {
                switch (action) {
                    case 1:
                        // The cursor wraps: with cursorCount 4, moving up from row 0 goes to row
                        // 3.
                        if (--cursorIndex == -1) {
                            cursorIndex = cursorCount - 1;
                            return;
                        }
                        break;
                    case 2:
                        if (++cursorIndex == cursorCount) {
                            cursorIndex = 0;
                            return;
                        }
                        break;
                    case 3:
                        if (cursorIndex == 0) {
                            // Strength cycles through 0..2 in both directions, and chosenStrength
                            // mirrors player 0's value.
                            strengthLevels[0]--;
                            if (strengthLevels[0] < 0) {
                                strengthLevels[0] = 2;
                            }
                            chosenStrength = strengthLevels[0];
                            return;
                        }
                        if (cursorIndex == 1) {
                            // Height moves in steps of 80, clamped to 46336..66560, and refreshes
                            // the preview.
                            tailAngles[0] -= 80;
                            if (tailAngles[0] < 46336) {
                                tailAngles[0] = 46336;
                            }
                            applyCarPreset();
                            return;
                        }
                        if (cursorIndex == 2) {
                            // Style cycles through 0..2; applyCarPreset is called before chosenStyle
                            // is updated to the new value.
                            styles[0]--;
                            if (styles[0] < 0) {
                                styles[0] = 2;
                            }
                            applyCarPreset();
                            chosenStyle = styles[0];
                            return;
                        }
                        // replaySlot cycles through 0..2 in both directions.
                        if (cursorIndex == 3 && --replaySlot < 0) {
                            replaySlot = 2;
                            return;
                        }
                        break;
                    case 4:
                        if (cursorIndex == 0) {
                            strengthLevels[0]++;
                            if (strengthLevels[0] > 2) {
                                strengthLevels[0] = 0;
                            }
                            chosenStrength = strengthLevels[0];
                            return;
                        }
                        if (cursorIndex == 1) {
                            tailAngles[0] += 80;
                            if (tailAngles[0] > 66560) {
                                tailAngles[0] = 66560;
                            }
                            applyCarPreset();
                            return;
                        }
                        if (cursorIndex == 2) {
                            styles[0]++;
                            if (styles[0] > 2) {
                                styles[0] = 0;
                            }
                            applyCarPreset();
                            chosenStyle = styles[0];
                            return;
                        }
                        if (cursorIndex == 3 && ++replaySlot > 2) {
                            replaySlot = 0;
                            return;
                        }
                        break;
                    case 10:
                        // Rows 0 to 3 open menus 111 to 114 in order.
                        if (cursorIndex == 0) {
                            queueMessage(111);
                            return;
                        }
                        if (cursorIndex == 1) {
                            queueMessage(112);
                            return;
                        }
                        if (cursorIndex == 2) {
                            queueMessage(113);
                            return;
                        }
                        if (cursorIndex == 3) {
                            queueMessage(114);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /*
     * Drives the per-frame logic of a J2ME game: update advances menus, player input, an automatic
     * camera path, a launch sequence, random background spawns and boost timing, all measured in the
     * frame time that Screen supplies. Almost all state is held in static fields, so every frame
     * reads and writes the same shared values. Countdown timers such as keyRepeatTime, effectSpawnTimer and
     * launcherTrailTimer keep their running totals between calls. When a menu is open, only the menu, effects and
     * enemies advance. While gameplay runs unpaused, the order is input and camera, then car physics,
     * then spawning, then effect and enemy updates, then boost and queued-menu handling.
     */

 // Advances the game by one frame: menus, input, camera, effect spawning and timers.
 public final int update(int frameTime) {
  
  // frameTime is never read; every timer here uses Screen.animStep or a step derived
  // from it. When fadeState is 2 and either a menu is open or state 4 is showing, fadeTime
  // gathers frame time, and once it totals 600 fadeState drops to 0.
  if (((activeMenu==null) &&(screenState!=4)) ||
   (fadeState!=2)) 
  {
  } else
  {
   fadeTime += Screen.animStep;
   if (fadeTime >= 600) { fadeState = 0; }
  }
		
		
  if (activeMenu != null) {

   // The menu is handled first, and gameplay input is not read at all while it is open.
   activeMenu.tickAnimation();
   activeMenu.paintSoftKeys();

   if (screenState == 4) {
    updateEffects(Screen.animStep);

    // Effects and enemies keep moving behind the menu using unscaled frame time. The leftover is
    // dropped on reload: with animStep 30 the count goes 100, 70, 40, 10, -20, so testStep is
    // true on every fourth frame.
    launcherTrailTimer -= Screen.animStep;
    boolean testStep=false;
    if (launcherTrailTimer <= 0)
    {
     launcherTrailTimer = 100;
     testStep=true;
    }
    updateLaunchers(Screen.animStep, testStep);
   }

  } else {
			
   // State 2 does no work in this method.
   if (screenState == 2) 
   {
    return 0; 
   }
			
   if (screenState == 4) {
    int step = Screen.animStep;
				// Fast-forward quadruples the step, so 25 becomes 100, and every timer below,
				// playTime included, advances by the scaled value.
				if (fastForward) { step <<= 2; }
				
				playTime+=step;
				
    // finishStage runs while car 0 has status 2 and the level is not finished; in gameMode 2 it
    // also waits until attemptCount reaches 2.
    if ((carStatus[0] == 2) && (!stageFinished) && ((gameMode != 2) || (attemptCount >= 2))) {

     finishStage();
    }
    // Pausing opens menu 24 and clears input so a held key does not act on that menu; the rest of
    // the frame, spawning and timers included, is skipped.
    if (pauseRequested) {
     buildMenu(24);
     Screen.resetInput();
    } else {
					
     // Manual adjustment of tailAngles[0] happens only with activePage 0, no autopilot and no pending
     // menu, and only when cursorIndex is 1.
     if ((activePage == 0) && (!overviewMode) && (!noticeShown))
     {
      if (Screen.isKeyDown(3))
	  {
       if (cursorIndex == 1) 
	   {
        // A held key applies one change per 230 units of accumulated step: with step 50, the fifth
        // frame reaches 250 and fires. Each change moves tailAngles[0] by 1600, clamps it to
        // 46336..66560, then runs applyCarPreset.
        if ((keyRepeatTime += step) >= 230)
		{
         keyRepeatTime = 0;
         tailAngles[0] -= 1600;
         if (tailAngles[0] < 46336) 
		 {
          tailAngles[0] = 46336;
         }
         applyCarPreset();
        }
       }
      }
	  
      else if (Screen.isKeyDown(4))
	  {
       if (cursorIndex == 1) 
	   {
        if ((keyRepeatTime += step) >= 230) 
		{
         keyRepeatTime = 0;
         tailAngles[0] += 1600;
         if (tailAngles[0] > 66560) 
		 {
          tailAngles[0] = 66560;
         }
         applyCarPreset();
        }
       }
      } else 
	  {
       // Releasing both keys resets the repeat timer, so a new press always waits the full 230.
       keyRepeatTime = 0;
      }
	  
      // chosenTailAngle mirrors tailAngles[0] on every frame in this mode, even with no key down.
      chosenTailAngle = tailAngles[0];
     }
				
     if ((activePage == 1) || (overviewMode)) 
	 {

      if ((!noticeShown) && (carStatus[0]==0))
	  {
       if (overviewMode) 
	   {
        boolean reachedX = false;
        boolean reachedY = false;
        
		      // Each axis gets a share of 256 in proportion to its remaining distance in units of
		      // 256, floored at 1. Distances of 30 and 10 units give speedX 192 and speedY 64, so
		      // both axes arrive together.
		      int dxUnits = Math.abs(scrollX - cameraTargetX) >> 8;
		      int dyUnits = Math.abs(scrollY - cameraTargetY) >> 8;
		      if (dxUnits < 1) { dxUnits = 1; }
		      if (dyUnits < 1) { dyUnits = 1; }
		      int speedX=(dxUnits << 8)/(dxUnits+dyUnits);
		      int speedY=(dyUnits << 8)/(dxUnits+dyUnits);
		      // On the leg where pathIndex equals markerSegments.length/5, speed comes instead from the
		      // raw distance shifted right by 18, so it shrinks near the target; either way it
		      // never drops below 10.
		      if (pathIndex==markerSegments.length/5) 
			  {
		       speedX = Math.abs(scrollX - cameraTargetX) >> 18;
		       speedY = Math.abs(scrollY - cameraTargetY) >> 18;
		      }
		      if (speedX < 10) { speedX = 10; }
		      if (speedY < 10) { speedY = 10; }
        if (scrollX < cameraTargetX) 
		{
         // Movement per frame is step*350*speed, for example 20*350*192 = 1,344,000; an overshoot
         // snaps to the target and marks that axis reached.
         if ((scrollX += step * 350 * speedX) >= cameraTargetX) 
		 {
          scrollX = cameraTargetX;
          reachedX = true;
         }
        } else if (scrollX > cameraTargetX) 
		{
         if ((scrollX -= step * 350 * speedX) <= cameraTargetX) 
		 {
          scrollX = cameraTargetX;
          reachedX = true;
         }
        } else
		{
         reachedX = true;
        }
        if (scrollY < cameraTargetY) 
		{
         if ((scrollY += step * 350 * speedY) >= cameraTargetY) 
		 {
          scrollY = cameraTargetY;
          reachedY = true;
         }
         // When moving in the increasing direction, scrollY is also capped at maxScrollY, which
         // counts as arrival even if cameraTargetY lies beyond it.
         if (scrollY > maxScrollY) 
		 {
          scrollY = maxScrollY;
          reachedY = true;
         }
        } else if (scrollY > cameraTargetY)
		{
         if ((scrollY -= step * 350 * speedY) <= cameraTargetY) 
		 {
          scrollY = cameraTargetY;
          reachedY = true;
         }
        } else 
		{
         reachedY = true;
        }
        if ((reachedX) && (reachedY))
		{
         // The next path point is taken only once both axes have arrived.
         advancePath();
        }
       } 
	   
	   else if (activePage == 1) 
	   {
        if (Screen.isKeyDown(3))
		{
         if ((keyRepeatTime += step) >= 230) 
		 {
          keyRepeatTime = 0;
          // Keys 3 and 4 move carSpeed[0] by 800 per repeat, within 10240..17920.
          carSpeed[0] -= 800;
          if (carSpeed[0] < 10240) 
		  {
           carSpeed[0] = 10240;
          }
         }
        } else if (Screen.isKeyDown(4))
		{
         if ((keyRepeatTime += step) >= 230) 
		 {
          keyRepeatTime = 0;
          carSpeed[0] += 800;
          if (carSpeed[0] > 17920) 
		  {
           carSpeed[0] = 17920;
          }
         }
						
        } 
		else if (Screen.isKeyDown(1)) 
		{
         if ((keyRepeatTime += step) >= 230) 
		 {
          boolean wasAbove = false;
          if (angle[0] >= 69120) { wasAbove = true; }
          keyRepeatTime = 0;
          // An angle that starts at or above 69120 may not be lowered past it: 70000 minus 2400
          // gives 67600, which snaps back to 69120.
          angle[0] -= 2400;
						angle[0] = wrapAngle(angle[0]);
          if ((wasAbove) && (angle[0] < 69120)) {
           angle[0] = 69120;
          }
         }
        } else if (Screen.isKeyDown(2)) 
		{
         if ((keyRepeatTime += step) >= 230) 
		 {
          boolean wasBelow = false;
          // The same stop applies on the other side: an angle at or below 23040 cannot be raised
          // past 23040.
          if (angle[0] <= 23040) { wasBelow = true; }
          keyRepeatTime = 0;
          angle[0] += 2400;
						angle[0] = wrapAngle(angle[0]);
          if ((wasBelow) && (angle[0] > 23040)) {
           angle[0] = 23040;
          }
         }
        } else
		{
         keyRepeatTime = 0;
        }
        // launchAngles and launchPowers keep the chosen angle and value; velocityX and velocityY are rederived from both
        // on every frame of this mode, even without input.
        launchAngles[0] = angle[0];
        launchPowers[0] = carSpeed[0];
        velocityX[0] = cosScale(angle[0], carSpeed[0]);
        velocityY[0] = sinScale(angle[0], carSpeed[0]);
       }
      }

      if (carStatus[0]==1) 
	  {
       // Physics steps only cars whose status is 1; car 1 also needs ghostLoaded.
       stepCarPhysics(0, step);
      }
      if (carStatus[1]==1) 
	  {
       if (ghostLoaded) { stepCarPhysics(1, step); }
      }
					
	  if (launchPhase > 0)
	  {
	   if (launchPhase < 4)
	   {
       int frame = 0;

       // The frame index is launchAnimTime*(frames-1)/launchAnimDuration, where frames is
       // Screen.getFrameCount(launchAnimId). With 10 frames and launchAnimDuration 400, launchAnimTime
       // 355 gives 7 and launchAnimTime 356 gives 8, which exceeds frames-3. In phase 1 that moves to
       // phase 2 and sets both cars to status 1, so their physics starts next frame.
       if ((frame = ((launchAnimTime += step) * (Screen.getFrameCount(launchAnimId) - 1)) / launchAnimDuration) >
			(Screen.getFrameCount(launchAnimId) - (2 + 1))) 
					{
	    if (launchPhase==1) 
	    { 
		  launchPhase = 2; 
		  carStatus[0] = 1; 
		  carStatus[1] = 1;
	    }
	   }
       else if (frame > (Screen.getFrameCount(launchAnimId) - 2)) 
	   {
	    if (launchPhase == 1) 
	    {
	    }
	   }
	   
	   // Past the last frame, phase 2 picks launchAnimId 570 when angle[0] lies in 66560..84480
	   // and 565 otherwise, sets launchAnimDuration to 400, restarts launchAnimTime and enters phase
	   // 3; phase 3 ending moves to phase 4. A step that passes the last frame in the same call as
	   // the phase 1 change goes straight from phase 2 to 3.
	   if ((frame > (Screen.getFrameCount(launchAnimId) - 1)) &&
			(launchPhase > 1))
	   {
	    if (launchPhase == 2) 
	    {
		if ((angle[0] >= 66560) && (angle[0] <= 84480))
		{
		 launchAnimId = 570;
		}
		else { launchAnimId=565; }
		launchAnimDuration = 400;
        launchAnimTime = 0;
        launchPhase = 3;
	    }
	    
	    else { launchPhase = 4; }
	   }

       // In phase 4, launchAnimTime is held at launchAnimDuration, so the index stays on the last frame.
       if ((launchAnimTime > launchAnimDuration) && (launchPhase == 4))
	   {
        launchAnimTime = launchAnimDuration;
       }
      }
     }
     }

     // spawnCol is roughly (driftSpriteX - scrollX)/pixelScaleX, drifting left by one column per 50
     // units of playTime since driftSpriteStartTime.
     driftSpriteTimer+=step;
     int scrollCol = -(scrollX/pixelScaleX);
			
     int spawnCol = (scrollCol - ((playTime - driftSpriteStartTime)/50))+(driftSpriteX/pixelScaleX);
     // Once at least 15000 units have passed and that column lies more than 37 past either screen
     // edge, driftSpriteX is set 1.25*viewWidth beyond scrollX and the drift restarts from the current
     // playTime.
     if ((driftSpriteTimer >= 15000) && ((spawnCol < -37) || (spawnCol > (Screen.width+37))))
	 {
      driftSpriteStartTime = playTime;
      driftSpriteX = (scrollX + viewWidth + (viewWidth >> 2));
      driftSpriteTimer=0;
     }
				
     // Each roll Math.abs(nextRandom()%100) < p succeeds about p times in 100, and sceneIndex
     // chooses which effect types are tried.
     if ((effectSpawnTimer -= step) <= 0) 
	 {
      if (sceneIndex == 0) 
	  {
       if (Math.abs(nextRandom() % 100) < 20)
	   {
        // nextRandom()%viewWidth keeps the sign of nextRandom()'s result, since Java's remainder
        // does.
        addEffect((byte)3, (scrollX<<1) + viewWidth + (nextRandom() % viewWidth), 
		scrollY + (Math.abs(nextRandom() % (viewHeight / 2)) - viewHeight), 0, 15000, 0, 3);
       }
      }
					
      if (sceneIndex == 3) 
	  {
       if (Math.abs(nextRandom() % 100) < 60)
	   {
        addEffect((byte)4, (scrollX<<1) + viewWidth + (nextRandom() % viewWidth), 
		scrollY + (Math.abs(nextRandom() % (viewHeight / 2)) - viewHeight), 0, 15000, 0, 3);
        
		  // Type 5 is tried only after a type 4 spawn, about 3 times in 100.
		  if (Math.abs(nextRandom() % 100) < 3)
		  {
         addEffect((byte)5, (scrollX) + viewWidth + (nextRandom() % viewWidth), 181608000,
		 nextRandom()%(-5800) - -29000, -58000 + (nextRandom()%-5800), -Math.abs(nextRandom() % 400), 4);
		  }
       }
      }
					
      if (sceneIndex == 2) 
	  {
       if (Math.abs(nextRandom() % 100) < 5) 
	   {
        addEffect((byte)6, (scrollX) + viewWidth + (nextRandom() % viewWidth), 181608000,
			  nextRandom()%(-5800) - -29000, -58000 + (nextRandom()%-5800), -Math.abs(nextRandom() % 400), 4);
	   }
       if (Math.abs(nextRandom() % 100) < 5) 
	   {
        addEffect((byte)11, (scrollX) + viewWidth + (viewWidth >> 2), 
			196608000 + Math.abs(nextRandom() % (viewHeight >> 5)),
							 -42000 + nextRandom() % 4200, 0, 0, 2);
       }			
	  }
      
      if (sceneIndex == 4) {
       if (Math.abs(nextRandom() % 100) < 4)
	   {
        addEffect((byte)9, (scrollX >> 1) - (viewWidth >> 2), 
							 scrollY - (viewHeight >> 1) + Math.abs(nextRandom() % viewHeight), 
							 42000 + nextRandom() % 4200, 0, 0, 1);
       }
      }
					
      if (sceneIndex == 0) { 
       if (Math.abs(nextRandom() % 100) < 2) 
	   {
        addEffect((byte)7, (scrollX >> 2) + viewWidth + (viewWidth >> 2),
		scrollY - viewHeight + (Math.abs(nextRandom() % viewHeight)), -7000 + nextRandom() % 700, 0, 0, 0);
       }
       
       if (Math.abs(nextRandom() % 100) < 2) 
	   {
        addEffect((byte)8, (scrollX >> 2) + viewWidth + (viewWidth >> 2),
		scrollY - viewHeight + (Math.abs(nextRandom() % viewHeight))
							 ,-7000 + nextRandom() % 700, 0, 0, 0);
       }
      }
						
      if (sceneIndex == 1) {
       if ((Math.abs(nextRandom() % 100) < 5) 
								) {
        // bomberCount caps type 19 at ten spawns; it is never lowered in this method.
        if (bomberCount < 10) { 
     addEffect((byte)19, (scrollX) + viewWidth + (viewWidth >> 2) + (Math.abs(nextRandom() % (viewWidth / 4))),
			 scrollY - (viewHeight) + (viewHeight >> 2) + 
		 (Math.abs(nextRandom() % (viewHeight))), -45000 + nextRandom() % 4500, 0, 0, 2);
         bomberCount++;
        }
       }
      }
					
      // Base types 20, 23, 26 and 29 plus a random 0..2 give types 20 to 31, capped at ten by
      // enemyCount.
      if ((sceneIndex == 2) || (sceneIndex == 4) || (sceneIndex == 3) || (sceneIndex == 0)) {
       int baseType = 0;
       if (sceneIndex == 2) { baseType = 20; }
       if (sceneIndex == 4) { baseType = 23; }
       if (sceneIndex == 3) { baseType = 26; }
       if (sceneIndex == 0) { baseType = 29; }
       if ((Math.abs(nextRandom() % 100) < 3)) 
	   {
        if (enemyCount < 10) 
		{ 
         addEffect((byte)(baseType + Math.abs(nextRandom() % 3)), (scrollX >> 2) + viewWidth + (viewWidth >> 2),
		 scrollY - viewHeight + (Math.abs(nextRandom() % viewHeight)), -3000 + (nextRandom() % 300), 0, 0, 0);
                    
         enemyCount++;
        }
       }
      }
					
      // rainAmount[0] sets burst sizes: 60 gives 2, 3, 4 and 6 spawns of type 2, 15 in all, while
      // values under 10 spawn nothing. For last arguments 0 to 3, x starts from scrollX>>2,
      // scrollX>>1, scrollX and scrollX<<1.
      if (rainAmount[0] > 0)
	  {
       for (int n = 0; n < rainAmount[0] / 30; n++)
	   {
        addEffect((byte)2, (scrollX >> 2) + (viewWidth >> 1) + nextRandom() 
							 % viewWidth + (viewWidth >> 1),
        (scrollY + ((nextRandom() % (viewHeight / 10)) - (viewHeight / 2))), -6250, 12500, 0, 0);
       }
       for (int n = 0; n < rainAmount[0] / 20; n++)
	   {
        addEffect((byte)2, (scrollX >> 1) + (viewWidth >> 1) + nextRandom() % viewWidth + (viewWidth >> 1), 
      (scrollY + ((nextRandom() % (viewHeight / 10)) - (viewHeight / 2))), -12500, 25000, 0, 1);
       }
       for (int n = 0; n < rainAmount[0] / 15; n++)
	   {
        addEffect((byte)2, scrollX + (viewWidth >> 1) + nextRandom() % viewWidth + (viewWidth >> 1), 
      (scrollY + ((nextRandom() % (viewHeight / 10)) - (viewHeight / 3))), -25000, 50000, 0, 2);
       }
       for (int n = 0; n < rainAmount[0] / 10; n++)
	   {
        addEffect((byte)2, (scrollX << 1) + (viewWidth >> 1) + nextRandom() % viewWidth + (viewWidth >> 1), 
      (scrollY + ((nextRandom() % (viewHeight / 10)) - (viewHeight / 3))), -50000, 100000, 0, 3);
       }
      }

      // The countdown reloads to a flat 300, so any overshoot is dropped.
      effectSpawnTimer = 300;
     }
     // Effects and enemies advance here with the scaled step.
     updateEffects(step);
				
     launcherTrailTimer -= step;
     boolean testStep=false;
     if (launcherTrailTimer <= 0)
     {
      launcherTrailTimer = 100;
      testStep = true;
     }
     updateLaunchers(step, testStep);
				
     // In activePage 1 the page slide counts up and ends at 400; otherwise it counts down and
     // ends at 0.
     if (pageSliding) 
	 {
      if (activePage == 1)
	  {
       if ((pageSlidePosition += step) >= 400)
	   {
        pageSliding = false;
        pageSlidePosition = 400;
								
		// levelNoticeQueued lets split 116 be recorded at most once, when a page slide completes in
		// gameMode 1 with unlockedLevel and careerLevel both 3.
		if (gameMode==1) { 
		if ((unlockedLevel==3) && (careerLevel==3)) 
		{
		 if (levelNoticeQueued==false) 
		 { 
		  queueMessage(116);
		  levelNoticeQueued=true;
		 }
		}
	   }
       }
      } else {
       if ((pageSlidePosition -= step) <= 0) {
        pageSliding = false;
        pageSlidePosition = 0;
       }
      }
     }	
	
	      // While noticeCount is positive, menu 44 opens, noticeShown blocks another opening, and
	      // noticeIds shifts left by one, so it needs at least five entries.
	      if ((noticeShown==false)&&(noticeCount>0)) {
	
	       buildMenu(44);
		   noticeShown = true;
		   for (int slot = 0; slot < 4; slot++) { noticeIds[slot] = noticeIds[slot + 1];}
		   noticeCount--;

	      }
    }
    return 0;
   }
  }
  return 0;
 }

    /*
     * Draws one frame per paintFrame call, with the branch chosen by screenState and pass. In state 2
     * it plays a timed script of full-screen entries and ignores pass. In state 4 with pass equal
     * to 1 it draws a settings page, the in-game scene with its HUD, or both side by side while a page
     * switch is running. Every layout value comes from static fields shared with the other drawing and
     * update methods. activeMenu is drawn last, over whatever was painted.
     */

    /**
     * Returns 0 on every path. It fetches one Graphics from Screen and passes it to the helpers,
     * while the scene and settings page draw on a second Graphics fetched inside.
     */
    public final int paintFrame(int frameTime, int pass)
    {
        Graphics g = Screen.getGraphics();
        // The scripted sequence does not look at pass and returns before any menu is drawn.
        if (screenState == 2) {
            // While introIndex is negative, stepScript is still called every frame, so it is the only
            // thing that moves the script past the loading screen.
            if (introIndex < 0) {
                drawLoading(g);
                stepScript();
            } else {
                // Each entry first covers the whole screen with its own background colour.
                g.setColor(colors[introIndex]);
                g.fillRect(0, 0, Screen.width, Screen.height);
                // Entry id 26 draws a fixed sprite at the exact screen centre, plus an overlay
                // that depends on the variant, instead of the entry's own frame.
                if (introPackIds[introIndex] != 26) {
                    int frame = introIconIds[introIndex];
                    // Centres the frame: (Screen.width - info 0) / 2 + info 2. With a 240-pixel
                    // screen, info 0 = 100 and info 2 = 0, the sprite is drawn at x = 70; Y uses
                    // info 1 and info 3 the same way.
                    Screen.drawIcon((Screen.width - Screen.getIconMetric(frame, 0)) / 2 + Screen.getIconMetric(frame, 2), (Screen.height - Screen.getIconMetric(frame, 1)) / 2 + Screen.getIconMetric(frame, 3), frame);
                } else {
                    Screen.drawIcon(Screen.width >> 1, Screen.height >> 1, 0x173);
                    int variant = Screen.getVariant();
                    // The overlay frame variantIconIds[variant] is drawn only when isAvailable accepts
                    // variantPackIds[variant].
                    if (Screen.isAvailable(variantPackIds[variant])) {
                        Screen.drawIcon(Screen.width >> 1, Screen.height >> 1, variantIconIds[variant]);
                    }
                }
                // The test is strictly greater than, so the entry advances only after more than
                // introDurations[introIndex] has passed since startTime.
                if (currentTime() - startTime > introDurations[introIndex])
                {
                    stepScript();
                }
            }
            return 0;
        }
        // pass == 1 is the normal paint path; pass == 2 only draws the loading screen.
        if (pass == 1) {
            if (screenState == 4) {
                Graphics screen = Screen.getGraphics();
                screen.setClip(0, 0, Screen.width, Screen.height);
                // While switching pages both pages are drawn side by side
                if (pageSliding)
                {
                    // Example: with pageSlidePosition = 200 on a 240-pixel-wide screen, the page is moved
                    // 120 pixels left, half-way through the switch.
                    screen.translate(-(pageSlidePosition * Screen.width / 400), 0);
                    // The clip is set again after translating because clip coordinates are
                    // relative to the new origin.
                    screen.setClip(0, 0, Screen.width, Screen.height);
                }
                // Operator precedence makes this (activePage == 0 && !overviewMode) || pageSliding, so a
                // page switch always draws the settings page.
                if (activePage == 0 && !overviewMode || pageSliding)
                {
                    Screen.selectFont(46, 3);
                    fillTiles(0, 0, Screen.width, Screen.height, 171, screen);
                    // Softkey layout 3 reserves the softkey width on the left, layout 4 on the
                    // right, and layout 1 reserves the softkey height at the top.
                    int leftInset = Screen.getBarPosition() == 3 ? Screen.getSideBarWidth() : 0;
                    int rightInset = Screen.getBarPosition() == 4 ? Screen.getSideBarWidth() : 0;
                    int y = 0 + (Screen.getBarPosition() == 1 ? Screen.getBarHeight() : 0);
                    int choiceRowHeight = 32;
                    int iconRowHeight = 71;
                    // The text row is at least 17 pixels, or the font height if that is larger;
                    // each row then gets 4 pixels of padding below.
                    int textRowHeight = 17 > Screen.getFontHeight(Screen.getFont()) ? 17 : Screen.getFontHeight(Screen.getFont());
                    choiceRowHeight += 4;
                    iconRowHeight += 4;
                    textRowHeight += 4;
                    int availableHeight = Screen.height - Screen.getBarHeight();
                    // Example with a 14-pixel font: the text row is 17 + 4 = 21, so totalHeight =
                    // 21 + 148 + 14 = 183, which must fit within availableHeight - 8.
                    int totalHeight = textRowHeight + 148 + Screen.getFontHeight(Screen.getFont());
                    // Drop optional parts of the layout until it fits above the soft keys
                    boolean showCounts = true;
                    if (totalHeight > availableHeight - 8)
                    {
                        // Each later stage is tried only if the previous total still did not fit,
                        // and it recomputes the total from the rows as they have shrunk so far.
                        totalHeight = textRowHeight + 132 + Screen.getFontHeight(Screen.getFont());
                        showCounts = false;
                    }
                    boolean showIcons = true;
                    if (totalHeight > availableHeight - 8)
                    {
                        // Without icons the icon row shrinks to max(17, font height) + 4, so the
                        // third row becomes a text row.
                        iconRowHeight = 17 > Screen.getFontHeight(Screen.getFont()) ? 17 : Screen.getFontHeight(Screen.getFont());
                        iconRowHeight += 4;
                        totalHeight = iconRowHeight + 57 + textRowHeight + Screen.getFontHeight(Screen.getFont());
                        showIcons = false;
                    }
                    boolean showChoices = true;
                    if (totalHeight > availableHeight - 8)
                    {
                        // Without choice sprites the first row shrinks to max(22, font height) +
                        // 4, and only its number is drawn.
                        choiceRowHeight = 22 > Screen.getFontHeight(Screen.getFont()) ? 22 : Screen.getFontHeight(Screen.getFont());
                        choiceRowHeight += 4;
                        totalHeight = choiceRowHeight + 21 + iconRowHeight + textRowHeight + Screen.getFontHeight(Screen.getFont());
                        showChoices = false;
                    }
                    // Subtraction binds tighter than >>, so margin is one eighth of the spare
                    // height, capped at 4. If even the smallest layout does not fit, the
                    // difference is negative and so is margin.
                    int margin = availableHeight - totalHeight >> 3;
                    if (margin > 4)
                    {
                        margin = 4;
                    }
                    int innerWidth = Screen.width - (margin << 1);
                    // Rows start after a 23-pixel label column and also exclude the margins and
                    // the softkey insets.
                    int rowWidth = innerWidth - 23 - (margin << 1) - leftInset - rightInset;
                    String digits = "000";
                    // The width of a three-digit placeholder plus two margins is reserved at the
                    // right of each row for its value.
                    int digitsWidth = Screen.stringWidth(Screen.getFont(), digits, 0, digits.length()) + (margin << 1);
                    if (showCounts)
                    {
                        Screen.selectFont(46, 1);
                        // Counts are laid out from the right edge leftwards; each drawn count
                        // moves x left by its 16-pixel icon, its text width and one margin.
                        int x = Screen.width - margin - (margin >> 1) - rightInset;
                        y += margin + 16;
                        if (targetGoal > 0)
                        {
                            // The leading space separates the number from the icon, which is drawn
                            // just to its left.
                            String text = new StringBuffer().append(" ").append(targetGoal).toString();
                            Screen.drawIcon(x - Screen.stringWidth(Screen.getFont(), text, 0, text.length()), y, 40, 0x8e);
                            Screen.drawString(text, 0, text.length(), x, y, 40);
                            x -= 16 + Screen.stringWidth(Screen.getFont(), text, 0, text.length()) + margin;
                        }
                        if (ringGoal > 0)
                        {
                            String text = new StringBuffer().append(" ").append(ringGoal).toString();
                            Screen.drawIcon(x - Screen.stringWidth(Screen.getFont(), text, 0, text.length()), y, 40, 0x91);
                            Screen.drawString(text, 0, text.length(), x, y, 40);
                            x -= 16 + Screen.stringWidth(Screen.getFont(), text, 0, text.length()) + margin;
                        }
                        if (spinGoal > 0)
                        {
                            String text = new StringBuffer().append(" ").append(spinGoal).toString();
                            Screen.drawIcon(x - Screen.stringWidth(Screen.getFont(), text, 0, text.length()), y, 40, 0x92);
                            Screen.drawString(text, 0, text.length(), x, y, 40);
                            x -= 16 + Screen.stringWidth(Screen.getFont(), text, 0, text.length()) + margin;
                        }
                        if (heightGoal > 0)
                        {
                            String text = new StringBuffer().append(" ").append(heightGoal).toString();
                            Screen.drawIcon(x - Screen.stringWidth(Screen.getFont(), text, 0, text.length()), y, 40, 0x90);
                            Screen.drawString(text, 0, text.length(), x, y, 40);
                            x -= 16 + Screen.stringWidth(Screen.getFont(), text, 0, text.length()) + margin;
                        }
                        // This is the leftmost count, so x is not moved afterwards.
                        if (distanceGoal > 0)
                        {
                            String text = new StringBuffer().append(" ").append(distanceGoal).toString();
                            Screen.drawIcon(x - Screen.stringWidth(Screen.getFont(), text, 0, text.length()), y, 40, 0x8f);
                            Screen.drawString(text, 0, text.length(), x, y, 40);
                        }
                    }
                    // The rows are cumulative: cursorCount 2 shows the first two rows, and y keeps
                    // moving down through each row that is shown.
                    if (cursorCount > 0)
                    {
                        int x = 23 + (margin << 1) + (margin >> 1) + leftInset;
                        y += margin << 1;
                        // The highlighted row uses font (47, 3) and a selected frame; the others
                        // use (46, 1) and a plain frame.
                        if (cursorIndex == 0)
                        {
                            Screen.selectFont(47, 3);
                            drawFrame(x - (margin >> 1), y, rowWidth + margin, choiceRowHeight, true);
                        } else
                        {
                            Screen.selectFont(46, 1);
                            drawFrame(x - (margin >> 1), y, rowWidth + margin, choiceRowHeight, false);
                        }
                        String text = (new StringBuffer()).append("").append(strengthLevels[0] + 1).toString();
                        Screen.drawIcon(margin, y + (choiceRowHeight >> 1), 6, 0x18d);
                        // With choice sprites the number sits in the centre of the reserved digit
                        // column; without them it is centred in the whole row.
                        Screen.drawString(text, 0, text.length(), x + (showChoices ? rowWidth - (digitsWidth >> 1) : rowWidth >> 1), y + (choiceRowHeight >> 1), 3);
                        if (showChoices)
                        {
                            // The marker 0x191 is drawn before the option sprite at the chosen
                            // position: x + 14 for 0, the middle for 1, and the right end before
                            // the digits for 2.
                            if (strengthLevels[0] == 0)
                            {
                                Screen.drawIcon(x + 14, y + (choiceRowHeight >> 1), 3, 0x191);
                            }
                            Screen.drawIcon(x + 14, y + (choiceRowHeight >> 1), 3, 0x18e);
                            if (strengthLevels[0] == 1)
                            {
                                Screen.drawIcon(x + (rowWidth - digitsWidth >> 1), y + (choiceRowHeight >> 1), 3, 0x191);
                            }
                            Screen.drawIcon(x + (rowWidth - digitsWidth >> 1), y + (choiceRowHeight >> 1), 3, 0x18f);
                            if (strengthLevels[0] == 2)
                            {
                                Screen.drawIcon(x + rowWidth - digitsWidth - 14, y + (choiceRowHeight >> 1), 3, 0x191);
                            }
                            Screen.drawIcon(x + rowWidth - digitsWidth - 14, y + (choiceRowHeight >> 1), 3, 0x190);
                        } else
                        {
                            // Without choice sprites, frames 0 and 1 are drawn at the row's left
                            // and right edges instead.
                            Screen.drawIcon(x + margin, y + (choiceRowHeight >> 1), 6, 0);
                            Screen.drawIcon(x + rowWidth - margin, y + (choiceRowHeight >> 1), 10, 1);
                        }
                    }
                    if (cursorCount > 1)
                    {
                        int x = 23 + (margin << 1) + (margin >> 1) + leftInset;
                        y += choiceRowHeight + margin;
                        // Example: tailAngles[0] = 46336 + 80 * 126 = 56416 shows 126; values below
                        // 46336 give a negative number.
                        String text = (new StringBuffer()).append("").append((tailAngles[0] - 46336) / 80).toString();
                        if (cursorIndex == 1)
                        {
                            Screen.selectFont(47, 3);
                            drawFrame(x - (margin >> 1), y, rowWidth + margin, 21, true);
                        } else
                        {
                            Screen.selectFont(46, 1);
                            drawFrame(x - (margin >> 1), y, rowWidth + margin, 21, false);
                        }
                        Screen.drawIcon(margin, y + 10, 6, 81);
                        Screen.drawIcon(x, y + 10, 6, 0x170);
                        // The clip is saved and narrowed to the track so the 5-pixel tiles cannot
                        // spill past the row, then restored after the loop.
                        int clipX = screen.getClipX();
                        int clipY = screen.getClipY();
                        int clipWidth = screen.getClipWidth();
                        int clipHeight = screen.getClipHeight();
                        screen.setClip(x + 4, y, rowWidth - 4 - 4, 21);
                        // Slider track
                        for (int tileX = x + 4; tileX < x + rowWidth - digitsWidth - 4; tileX += 5)
                        {
                            Screen.drawIcon(tileX, y + 10, 6, 0x171);
                        }

                        screen.setClip(clipX, clipY, clipWidth, clipHeight);
                        Screen.drawIcon(x + rowWidth - digitsWidth - 4, y + 10, 6, 0x172);
                        Screen.drawString(text, 0, text.length(), x + rowWidth - (digitsWidth >> 1), y + 10, 3);
                        // Multiplying before dividing keeps precision. Example: rowWidth 180 and
                        // digitsWidth 30 give a span of 180 - 30 - 8 - 5 = 137, so the value 126
                        // puts the knob at x + 4 + 126 * 137 / 252 = x + 72.
                        int knobX = x + (4 + (tailAngles[0] - 46336) / 80 * (rowWidth - digitsWidth - 4 - 4 - 5) / 252);
                        Screen.drawIcon(knobX, y + 10, 6, 103);
                    }
                    if (cursorCount > 2)
                    {
                        int x = 23 + (margin << 1) + (margin >> 1) + leftInset;
                        // The slider row always has a fixed height of 21 pixels, so y advances by
                        // margin + 21 here.
                        y += margin + 21;
                        if (cursorIndex == 2)
                        {
                            Screen.selectFont(47, 3);
                            drawFrame(x - (margin >> 1), y, rowWidth + margin, iconRowHeight, true);
                        } else
                        {
                            Screen.selectFont(46, 1);
                            drawFrame(x - (margin >> 1), y, rowWidth + margin, iconRowHeight, false);
                        }
                        Screen.drawIcon(margin, y + (iconRowHeight >> 1), 6, 283);
                        if (showIcons) {
                            int icon = 65;
                            // The values 0, 1 and 2 choose frames 65, 66 and 67; any other value
                            // keeps 65.
                            switch (styles[0]) {
                            case 0:
                                icon = 65;
                                break;
                            case 1:
                                icon = 66;
                                break;
                            case 2:
                                icon = 67;
                                break;
                            default:
                                break;
                            }
                            // The icon is centred in the row using its frame size: (rowWidth -
                            // info 0) / 2 across and (iconRowHeight - info 1) / 2 down.
                            Screen.drawIcon(x + (rowWidth - Screen.getIconMetric(icon, 0) >> 1), y + (iconRowHeight - Screen.getIconMetric(icon, 1) >> 1), icon);
                        } else
                        {
                            String text = (new StringBuffer()).append("").append(styles[0] + 1).toString();
                            Screen.drawString(text, 0, text.length(), x + (rowWidth >> 1), y + (iconRowHeight >> 1), 3);
                        }
                        Screen.drawIcon(x + margin, y + (iconRowHeight >> 1), 6, 0);
                        Screen.drawIcon(x + rowWidth - margin, y + (iconRowHeight >> 1), 10, 1);
                    }
                    // The fourth row exists only in gameMode 3; its Y is computed from y without
                    // moving y.
                    if (gameMode == 3)
                    {
                        int x = 23 + (margin << 1) + (margin >> 1) + leftInset;
                        int rowY = y + (iconRowHeight + margin);
                        String text = "";
                        if (cursorIndex == 3)
                        {
                            Screen.selectFont(47, 3);
                            drawFrame(x - (margin >> 1), rowY, rowWidth + margin, textRowHeight, true);
                        } else
                        {
                            Screen.selectFont(46, 1);
                            drawFrame(x - (margin >> 1), rowY, rowWidth + margin, textRowHeight, false);
                        }
                        Screen.drawIcon(margin, rowY + (textRowHeight >> 1), 6, 102);
                        // replaySlot 0, 1 and 2 choose texts 61, 62 and 63; any other value
                        // leaves the row's text empty.
                        if (replaySlot == 0)
                        {
                            text = Screen.getText(61);
                        }
                        if (replaySlot == 1)
                        {
                            text = Screen.getText(62);
                        }
                        if (replaySlot == 2)
                        {
                            text = Screen.getText(63);
                        }
                        Screen.drawString(text, 0, text.length(), x + (rowWidth >> 1), rowY + (textRowHeight >> 1), 3);
                        Screen.drawIcon(x + margin, rowY + (textRowHeight >> 1), 6, 0);
                        Screen.drawIcon(x + rowWidth - margin, rowY + (textRowHeight >> 1), 10, 1);
                    }
                    Screen.selectFont(46, 1);
                    String hint = Screen.getText(110);
                    // Anchor 36 equals Graphics.BOTTOM | Graphics.LEFT, which puts the hint just
                    // above the softkey area.
                    Screen.drawString(hint, 0, hint.length(), margin, availableHeight - margin, 36);
                    if (ringGoal > 0 || targetGoal > 0)
                    {
                        String extraHint = Screen.getText(115);
                        // The extra hint goes one font height above the first hint, and only when
                        // ringGoal or targetGoal is set.
                        Screen.drawString(extraHint, 0, extraHint.length(), margin, availableHeight - margin - Screen.getFontHeight(Screen.getFont()), 36);
                    }
                    clampScroll();
                }
                if (pageSliding)
                {
                    // After the settings page, the origin moves one screen width right so the
                    // scene is drawn next to it.
                    screen.translate(Screen.width, 0);
                    screen.setClip(0, 0, Screen.width, Screen.height);
                }
                if (activePage == 1 || overviewMode || pageSliding)
                {
                    // In autopilot, clampScroll is skipped while carStatus[0] is 0 or 3.
                    if (!overviewMode || carStatus[0] != 0 && carStatus[0] != 3)
                    {
                        clampScroll();
                    }
                    paintScene(screen);
                    // Screen position of the camera center
                    int centerX = 10922666 / pixelScaleX - scrollX / pixelScaleX;
                    int centerY = 176947200 / pixelScaleY - scrollY / pixelScaleY;
                    int frame = Screen.getFrame(557, 0);
                    int framePos = Screen.getFrameOffset(frame, 0);
                    // The offset packs X in the high 16 bits and Y in the low 16 bits, and the
                    // short cast keeps Y's sign. Example: 0x0005FFFE gives X = 5 and Y = -2.
                    int frameX = framePos >> 16;
                    short frameY = (short) framePos;
                    int drawX = centerX - frameX;
                    int drawY = centerY - frameY;
                    if (launchPhase > 0)
                    {
                        // Scales launchAnimTime from the range 0..launchAnimDuration onto the frames
                        // 0..count-1. Example: launchAnimTime 5, launchAnimDuration 10 and 11 frames
                        // give index 5. launchAnimDuration must be non-zero here.
                        int index = launchAnimTime * (Screen.getFrameCount(launchAnimId) - 1) / launchAnimDuration;
                        frame = Screen.getFrame(launchAnimId, index);
                    }
                    // nudgeX and nudgeY receive the chosen frame's offset minus the base
                    // frame's offset; when launchPhase is 0 the frame is unchanged, so both become
                    // 0.
                    if (launchPhase < 2)
                    {
                        int pos = Screen.getFrameOffset(frame, 0);
                        int posX = pos >> 16;
                        short posY = (short) pos;
                        nudgeX = posX - frameX;
                        nudgeY = posY - frameY;
                    }
                    Screen.drawIcon(drawX, drawY, frame);
                    // Layer 1 is drawn beneath the objects only after ghostLoaded, and only while
                    // carStatus[0] is neither 0 nor 3.
                    if (carStatus[0] != 0 && carStatus[0] != 3 && ghostLoaded)
                    {
                        drawCarSprite(1);
                    }
                    // This call order sets the stacking: objects, then layer 0, effects,
                    // particles, markers and finally the HUD on top.
                    drawMarkers();
                    drawCarSprite(0);
                    seedSceneryRandom();
                    drawSpriteRow(0);
                    drawLayerRow(0, false);
                    drawEffects(screen, 3);
                    randomSeed = currentTime();
                    Screen.selectFont(47, 1);
                    // The heading gauge and its two readouts appear only in the zoomed scene while
                    // carStatus[0] is 0.
                    if (activePage == 1 && carStatus[0] == 0)
                    {
                        int gaugeX = 10922666 / pixelScaleX - scrollX / pixelScaleX;
                        int gaugeY = 176947200 / pixelScaleY - scrollY / pixelScaleY;
                        int heading;
                        // Shifts the angle into the gauge's range. Example: 50000 becomes 50000 -
                        // 69120 = -19120, and 0 becomes 23040.
                        if ((heading = angle[0]) > 46080)
                        {
                            heading -= 69120;
                        } else
                        {
                            heading += 23040;
                        }
                        int needle;
                        // Splits 46080 into gaugeNeedleFrames.length sectors and clamps at the last one.
                        // Example: with 8 needles each sector is 5760, so a heading of 23040 picks
                        // needle 4.
                        if ((needle = heading / (46080 / gaugeNeedleFrames.length)) > gaugeNeedleFrames.length - 1)
                        {
                            needle = gaugeNeedleFrames.length - 1;
                        }
                        // The line and needle below are placed using rotatedPoint[0] and rotatedPoint[1], so
                        // this call has to come before them.
                        computeRotation(angle[0], 32, 0);
                        screen.setColor(0);
                        screen.drawLine(gaugeX, gaugeY, gaugeX + rotatedPoint[0], gaugeY + rotatedPoint[1]);
                        Screen.drawIcon(gaugeX, gaugeY, 105);
                        // Height of the filled part of the gauge
                        int fill = ((launchPowers[0] - 10240 << 16) / 7680 * 1000 >> 16) * 62 / 1000;
                        // The clip keeps only the bottom fill pixels, ending at gaugeY + 31, so
                        // sprite 106 appears filled from the bottom up; the full clip is restored
                        // right after.
                        screen.setClip(0, gaugeY + 31 - fill, Screen.width, fill);
                        Screen.drawIcon(gaugeX, gaugeY, 106);
                        screen.setClip(0, 0, Screen.width, Screen.height);
                        Screen.drawIcon(gaugeX + rotatedPoint[0], gaugeY + rotatedPoint[1], gaugeNeedleFrames[needle]);
                        // This works out to 288 - heading / 80. Example: a heading of 23040 reads
                        // 0.
                        String headingText = (new StringBuffer()).append("").append(576 - heading / 80 - 288).toString();
                        Screen.drawIcon(2, 10 + (Screen.getBarPosition() == 1 ? Screen.getBarHeight() : 0), 20, 0x93);
                        Screen.drawString(headingText, 0, headingText.length(), 11, 10 + (Screen.getBarPosition() == 1 ? Screen.getBarHeight() : 0), 20);
                        // Example: carSpeed[0] = 10240 reads 10240 / 80 - 128 = 0.
                        String colorText = (new StringBuffer()).append("").append(carSpeed[0] / 80 - 128).toString();
                        Screen.drawIcon(2, 30 + (Screen.getBarPosition() == 1 ? Screen.getBarHeight() : 0), 20, 0x94);
                        Screen.drawString(colorText, 0, colorText.length(), 13, 30 + (Screen.getBarPosition() == 1 ? Screen.getBarHeight() : 0), 20);
                    }
                    int rightInset = Screen.getBarPosition() == 4 ? Screen.getSideBarWidth() : 0;
                    int statX = Screen.width - rightInset - 61;
                    int statY = 2 + (Screen.getBarPosition() == 1 ? Screen.getBarHeight() : 0);
                    // Each stat row appears when it has a target or in gameMode 3. It shows the
                    // current value, with "/target" added only when a target exists, and moves
                    // statY down 18 pixels.
                    if (distanceGoal > 0 || gameMode == 3)
                    {
                        Screen.drawIcon(statX, statY, 20, 0x8d);
                        Screen.drawIcon(statX, statY - 1, 24, 0x8f);
                        // The shift drops the low 19 bits. Example: 1048576 >> 19 shows 2.
                        String text = (new StringBuffer()).append("").append(flightDistance >> 19).toString();
                        if (distanceGoal > 0)
                        {
                            text = (new StringBuffer()).append(text).append("/").append(distanceGoal).toString();
                        }
                        Screen.drawString(text, 0, text.length(), Screen.width - 2 - rightInset, statY, 24);
                        statY += 18;
                    }
                    if (heightGoal > 0 || gameMode == 3)
                    {
                        Screen.drawIcon(statX, statY, 20, 0x8d);
                        Screen.drawIcon(statX, statY - 1, 24, 0x90);
                        String text = (new StringBuffer()).append("").append(maxHeight >> 19).toString();
                        if (heightGoal > 0)
                        {
                            text = (new StringBuffer()).append(text).append("/").append(heightGoal).toString();
                        }
                        Screen.drawString(text, 0, text.length(), Screen.width - 2 - rightInset, statY, 24);
                        statY += 18;
                    }
                    if (spinGoal > 0 || gameMode == 3)
                    {
                        Screen.drawIcon(statX, statY, 20, 0x8d);
                        Screen.drawIcon(statX, statY - 1, 24, 0x92);
                        // spinTotal is shown with its low 8 bits dropped; 512 reads 2.
                        String text = (new StringBuffer()).append("").append(spinTotal >> 8).toString();
                        if (spinGoal > 0)
                        {
                            text = (new StringBuffer()).append(text).append("/").append(spinGoal).toString();
                        }
                        Screen.drawString(text, 0, text.length(), Screen.width - 2 - rightInset, statY, 24);
                        statY += 18;
                    }
                    if (ringGoal > 0)
                    {
                        Screen.drawIcon(statX, statY, 20, 0x8d);
                        Screen.drawIcon(statX, statY - 1, 24, 0x91);
                        String text = (new StringBuffer()).append(ringScore).append("/").append(ringGoal).toString();
                        Screen.drawString(text, 0, text.length(), Screen.width - 2 - rightInset, statY, 24);
                        statY += 18;
                    }
                    if (targetGoal > 0)
                    {
                        Screen.drawIcon(statX, statY, 20, 0x8d);
                        Screen.drawIcon(statX, statY - 1, 24, 0x8e);
                        String text = (new StringBuffer()).append(targetHitScore).append("/").append(targetGoal).toString();
                        Screen.drawString(text, 0, text.length(), Screen.width - 2 - rightInset, statY, 24);
                    }
                    if (activePage == 1 || overviewMode)
                    {
                        int compassX = Screen.width - rightInset;
                        // The direction indicator is skipped when both components are zero.
                        if (windX[0] != 0 || windY[0] != 0)
                        {
                            compassX -= 44;
                            int compassY = Screen.height - (31 + Screen.getBarHeight() + 2);
                            Screen.drawIcon(compassX, compassY, 20, 0x97);
                            int direction = angleBetween(50, 0, windX[0], windY[0]);
                            int arrow = 0x7b;
                            int tilt = 0;
                            // Below 23 the arrow tilts one way and above 67 the other; in between,
                            // tilt stays 0.
                            if (direction < 23)
                            {
                                tilt = -1;
                            } else
                            if (direction > 67)
                            {
                                tilt = 1;
                            }
                            if (tilt == -1)
                            {
                                arrow = 0x72;
                            }
                            if (tilt == 1)
                            {
                                arrow = 0x83;
                            }
                            // Pick the arrow sprite and full angle from the quadrant
                            if (windX[0] >= 0 && windY[0] <= 0)
                            {
                                direction = 360 - direction;
                                if (tilt == 0)
                                {
                                    arrow = 0x8c;
                                }
                                if (tilt == -1)
                                {
                                    arrow = 0x72;
                                }
                                if (tilt == 1)
                                {
                                    arrow = 0x6b;
                                }
                            } else
                            if (windX[0] <= 0 && windY[0] <= 0)
                            {
                                direction += 180;
                                if (tilt == 0)
                                {
                                    arrow = 0x85;
                                }
                                if (tilt == -1)
                                {
                                    arrow = 0x84;
                                }
                                if (tilt == 1)
                                {
                                    arrow = 0x6b;
                                }
                            } else
                            if (windX[0] <= 0 && windY[0] >= 0)
                            {
                                direction = 180 - direction;
                                if (tilt == 0)
                                {
                                    arrow = 0x86;
                                }
                                if (tilt == -1)
                                {
                                    arrow = 0x84;
                                }
                                if (tilt == 1)
                                {
                                    arrow = 0x83;
                                }
                            }
                            // The direction is shifted left 8 bits before computeRotation with
                            // radius 15. The arrow is drawn at that offset plus 15 to centre it in
                            // its 30-pixel area.
                            computeRotation(direction << 8, 15, 0);
                            Screen.drawIcon(compassX + rotatedPoint[0] + 15, compassY + rotatedPoint[1] + 15, arrow);
                        }
                        if (rainAmount[0] != 0)
                        {
                            Screen.drawIcon(compassX - 37, Screen.height - (21 + Screen.getBarHeight() + 2), 20, 0x95);
                        }
                    }
                    if (activePage == 1 && gameMode == 2)
                    {
                        int textX = Screen.width >> 1;
                        int textY = Screen.height - (Screen.getBarHeight() + Screen.getFontHeight(Screen.getFont()));
                        // attemptCount 0, 1 and 2 are shown as 1, 2 and 3, and 3 is shown as 3
                        // itself.
                        String lapText = Screen.formatText(57, new String[] {
                            (new StringBuffer()).append("").append(attemptCount < 3 ? attemptCount + 1 : attemptCount).toString()
                        });
                        Screen.drawString(lapText, 0, lapText.length(), textX, textY, 33);
                        int nextY = textY + Screen.getFontHeight(Screen.getFont());
                        // The second line is placed one font height below the first, using the
                        // same centre anchor 33.
                        String pendingText = Screen.formatText(56, new String[] {
                            (new StringBuffer()).append("").append(bestPending).toString()
                        });
                        Screen.drawString(pendingText, 0, pendingText.length(), textX, nextY, 33);
                    }
                }
                if (pageSliding)
                {
                    // The translation is undone from getTranslateX/Y, so drawFade always
                    // starts at the screen origin, whatever shifts were applied.
                    screen.translate(-screen.getTranslateX(), -screen.getTranslateY());
                }
                drawFade(screen);
            }
            if (activeMenu != null)
            {
                // The menu is drawn after everything else so it appears on top.
                activeMenu.paint();
            }
        } else
        if (pass == 2)
        {
            // pass == 2 draws only the loading screen, on the Graphics fetched at the top.
            drawLoading(g);
        }
        return 0;
    }

    /*
     * Acts as the game's central controller on a MIDP Canvas. It reacts to lifecycle phases in
     * onPhase, runs numbered screen states step by step in dispatchStep, and turns menu messages from
     * dispatchSlot into state changes, menu rebuilds or a new game mode. Nearly all game and progress
     * state lives in static fields, so every path reads and writes the same values. Two record stores
     * are used: "pplang" holds one language byte, and "ppgame" is read in dispatchStep state 1 and
     * written by saveGame, which must keep the same field order. The loader draws a bouncing progress
     * bar while stepScript advances through introPackIds.
     */


    /**
     * Most fields are static and shared by all code paths. Only the menu references, screenState, the
     * loader animation, introIndex, startTime and pauseRequested belong to the instance.
     */

	public static void drawSoftKeyLabel(String string, int style, int x, int y, int anchor) {
		if (style == 1) {
			// (anchor | 16) equals 16 only when anchor is 0 or exactly Graphics.TOP, which selects
			// glyph 0xaa. Any other anchor bit selects 0xa7.
			int glyph = (anchor|16) == 16 ? 0xaa : 0xa7;
			Screen.drawIcon(x, y, anchor, glyph);
		}
		else if (style == 2) {
			Screen.drawIcon(x, y, anchor, 0x9a);
		}
		else if (style == 3) {
			Screen.drawIcon(x, y, anchor, 0x9b);
		}
		else {
			// Plain text is drawn in font 47, with slot 0 set to white and slot 1 set to black
			// before the whole string is drawn.
			Screen.selectFont(47, 3);
			Screen.setColorSlot(0, 0xffffff);
			Screen.setColorSlot(1, 0);
			Screen.drawString(string, 0, string.length(), x, y, anchor);
		}
	}

	public static int softKeyHeight() {
		// Adds 4 pixels of padding to the height of font 47, matching the padding in softKeyWidth.
		return Screen.getFontHeight(47) + 4;
	}

	/**
	 * Measures command slots 0 and 1 and returns the wider one plus 4. For example, slot 0 with
	 * style 2 gives 11 and a slot 1 label 20 pixels wide gives 20, so the result is 24. With
	 * neither slot set, the result is 4.
	 */
	public static int softKeyWidth() {
		int width = 0;
		int otherWidth = 0;
		if (Screen.styleOf(0) > 0 || Screen.labelOf(0) != null) {
			if (Screen.styleOf(0) > 0) {
				// Styles 1 to 3 have fixed widths. A positive style outside that range leaves the
				// width at 0.
				switch (Screen.styleOf(0)) {
				case 1 : {
					width = 7;
					break;
				}
				case 2 : {
					width = 11;
					break;
				}
				case 3 : {
					width = 14;
					break;
				}
				}
			}
			else {
				String label = Screen.labelOf(0);
				width = Screen.stringWidth(47, label, 0, label.length());
			}
		}
		if (Screen.styleOf(1) > 0 || Screen.labelOf(1) != null) {
			if (Screen.styleOf(1) > 0) {
				switch (Screen.styleOf(1)) {
				case 1 : {
					otherWidth = 7;
					break;
				}
				case 2 : {
					otherWidth = 11;
					break;
				}
				case 3 : {
					otherWidth = 14;
					break;
				}
				}
			}
			else {
				String label = Screen.labelOf(1);
				otherWidth = Screen.stringWidth(47, label, 0, label.length());
			}
		}
		return (width > otherWidth ? width : otherWidth) + 4;
	}

	public final void onPhase(int phase) {
		if (phase == 1) {
			Screen.loadResource(17);
			Screen.loadResource(18);
			Screen.loadResource(24);
			Screen.loadResource(46);
			Screen.loadResource(48);
			Screen.loadResource(47);
			final String[] imageNames = new String[4];
			final String[] descNames = new String[4];
			final String[] urlNames = new String[4];
			byte count = 0;
			for (int i = 0; i < 4; i++) {
				try {
					// getAppProperty reads descriptor attributes. Any exception is turned into
					// null so that one missing entry does not stop the other slots.
					imageNames[i] = Screen.midlet.getAppProperty("NAMCO-AD-Img" + i);
				}
				catch (Exception e0) {
					imageNames[i] = null;
				}
				try {
					descNames[i] = Screen.midlet.getAppProperty("NAMCO-AD-Desc" + i);
				}
				catch (Exception e1) {
					descNames[i] = null;
				}
				try {
					urlNames[i] = Screen.midlet.getAppProperty("NAMCO-AD-URL" + i);
				}
				catch (Exception e2) {
					urlNames[i] = null;
				}
				// An entry counts only if it has an image or a description. An entry that has only
				// a URL is dropped.
				if (imageNames[i] != null || descNames[i] != null) {
					++count;
				}
			}
			if (count > 0) {
				adImageNames = new String[count];
				adDescriptions = new String[count];
				adLinks = new String[count];
				byte adIndex = 0;
				// Copies the present entries in order into dense arrays. For example, if only
				// slots 0 and 2 exist, index 0 takes slot 0 and index 1 takes slot 2.
				for (int j = 0; j < 4; j++) {
					if (imageNames[j] != null || descNames[j] != null) {
						if (imageNames[j] != null) {
							adImageNames[adIndex] = imageNames[j];
						}
						else {
							adImageNames[adIndex] = null;
						}
						if (descNames[j] != null) {
							adDescriptions[adIndex] = descNames[j];
						}
						else {
							adDescriptions[adIndex] = null;
						}
						if (urlNames[j] != null) {
							adLinks[adIndex] = urlNames[j];
						}
						else {
							adLinks[adIndex] = null;
						}
						adIndex++;
					}
				}
			}
			// Allocates the images array with the same length as the ad arrays; case 39 fills it
			// later.
			if (adImageNames != null || adDescriptions != null) {
				images = new Image[count];
				adLoaded = true;
			}
			Screen.setState(0);
		}
		if (phase == 3 && screenState == 4) {
			pauseRequested = true;
		}
		if (phase == 2) {
			// Rebuilds the active menu with its own type. It then restores the selected id so the
			// rebuild does not move the highlight.
			if (activeMenu != null) {
				final int focusIndex = activeMenu.getFocusIndex();
				buildMenu(activeMenu.id);
				activeMenu.setFocus(focusIndex);
			}
			// Recomputes these ratios from the current screen size.
			pixelScaleX = viewWidth / Screen.width;
			pixelScaleY = viewHeight / (Screen.height + 1);
			verifyKey();
		}
	}

	// integrity check: does nothing unless the stored hash matches
	private static void verifyKey() {
		if (hashSeed != hashString(messages[4]) - keyOffset) {
			return;
		}
		lives = 0;
		if (Screen.width > Screen.height) {
			lives = 0;
		}
	}

	/**
	 * The step argument names a state and index is its sub-step. Each case returns the index for
	 * the next call: index+1 while loading, 1 or 2 in multi-part cases, and 0 when nothing
	 * follows.
	 */
	public final int dispatchStep(final int step, final int index) {
		switch (step) {
		case 0 : {
			if (index == 0) {
				final byte[] result;
				// A saved language is accepted only if its byte lies in [0, languageCount). Then
				// the language screen is skipped and the code jumps to state 2. Otherwise screen
				// 32 is shown for a choice.
				if ((result = Screen.loadRecord("pplang")) != null && result[0] >= 0 && result[0] < Screen.languageCount()) {
					Screen.setLanguage(result[0]);
					Screen.setState(2);
					return 0;
				}
				Screen.clearPendingLoads();
				Screen.loadResource(32);
				return 1;
			}
			else if (index == 1) {
				buildMenu(14);
				return 0;
			}
			return 0;
		}
		case 1 : {
			if (index >= 0 && index < introPackIds.length) {
				// Sub-step 0 resets introIndex to -1 and sets screenState to 2, so stepScript starts
				// from the first introPackIds entry.
				if (index == 0) {
					introIndex = -1;
					screenState = 2;
				}
				Screen.loadResource(introPackIds[index]);
				// Id 26 also shows an extra screen taken from variantPackIds at Screen.getVariant().
				if (introPackIds[index] == 26) {
					Screen.loadResource(variantPackIds[Screen.getVariant()]);
				}
				return index + 1;
			}
			if (index == introPackIds.length) {
				initGame();
				try {
					final byte[] record;
					// Reads the fields in the order saveGame writes them: two bytes, four ints,
					// then nine flags. Exceptions are swallowed, so a short record leaves the
					// later fields unread.
					if ((record = Screen.loadRecord("ppgame")) != null) {
						final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
						final DataInputStream dataInputStream;
						unlockedLevel = (dataInputStream = new DataInputStream(byteArrayInputStream)).readByte();
						unlockedDifficulty = dataInputStream.readByte();
						bestDistance = dataInputStream.readInt();
						bestHeight = dataInputStream.readInt();
						bestSpin = dataInputStream.readInt();
						highScore = dataInputStream.readInt();
						for (int i = 0; i < 9; ++i) {
							achievementProgress[i] = dataInputStream.readByte();
						}
					}
					else {
						// With no record, unlockedLevel is -1, which tells dispatchSlot cases 31 to 33
						// that no difficulty has been chosen yet.
						unlockedLevel = -1;
						unlockedDifficulty = 0;
						bestDistance = 0;
						bestHeight = 0;
						bestSpin = 0;
						highScore = 0;
						for (int j = 0; j < 9; ++j) {
							achievementProgress[j] = 0;
						}
					}
				}
				catch (Exception e1) {}
				return 0;
			}
			break;
		}
		case 2 : {
			if (index == 0) {
				Screen.releaseResource(33);
				return 1;
			}
			if (index == 1) {
				if (activeMenu != null) {
					final int language = activeMenu.getFocusIndex();
					// Stores the chosen id as a single byte, which the bounds check in state 0
					// reads back on the next start.
					Screen.saveRecord("pplang", new byte[] { (byte)language });
					Screen.setLanguage(language);
				}
				Screen.loadResource(33);
				return 2;
			}
			if (index == 2) {
				// A menu of a type other than 14 leads to menu 19. Type 14, or no menu at all,
				// leads to menu 16.
				if (activeMenu != null && activeMenu.id != 14) {
					buildMenu(19);
					return 0;
				}
				buildMenu(16);
				return 0;
			}
			break;
		}
		case 3 : {
		}
		case 4 : {
			// Case 3 falls through into this block, so step 3 turns sound on and step 4 turns it
			// off before the code moves to state 1.
			Screen.setSoundOn(step == 3);
			Screen.setState(1);
			activeMenu = null;
			Screen.resetCommands();
			return 0;
		}
		case 5 : {
			if (index == 0) {
				// Coming from play, sounds are stopped and the game is reinitialized. Coming
				// from loading, the last introPackIds entry and its extra command are re-pushed, but
				// only when gameInitialized is set.
				if (screenState == 4) {
					Screen.stopSounds();
					initGame();
				}
				else if (screenState == 2) {
					if (!gameInitialized) {
						return 0;
					}
					if (introPackIds[introPackIds.length - 1] == 26) {
						Screen.releaseResource(variantPackIds[Screen.getVariant()]);
					}
					Screen.releaseResource(introPackIds[introPackIds.length - 1]);
				}
				return 1;
			}
			if (index == 1) {
				pauseRequested = false;
				screenState = 3;
				if (Screen.isSoundOn()) {
					// Command 42 is set when the next page is 34, and 34 otherwise. nextPageId is
					// set earlier by dispatchSlot or stepScript.
					Screen.playSound((nextPageId == 34) ? 42 : 34, -1);
				}
				buildMenu(nextPageId);
				return 0;
			}
			break;
		}
		case 6 : {
			if (index == 0) {
				Screen.stopSounds();
				loadScene();
				return 1;
			}
			if (index == 1) {
				// The loaded flag makes this reset run once per game. Message cases 30, 35, 36 and
				// 38 clear it before entering state 6, so a new mode starts fresh while a resume
				// keeps its round.
				if (!loaded) {
					loaded = true;
					pauseRequested = false;
					effectSpawnTimer = 0;
					launcherTrailTimer = 0;
					clearEffects();
					pageSlidePosition = 0;
					pageSliding = false;
					playTime = 0;
					launchAngles[0] = 0;
					launchPowers[0] = 10240;
					chosenStrength = 0;
					chosenStyle = 0;
					cursorIndex = 0;
					replaySlot = 0;
					chosenTailAngle = 46336;
					launchAnimTime = 0;
					launchPhase = 0;
					driftSpriteTimer = 0;
					driftSpriteStartTime = 1000000;
					driftSpriteX = 0;
					overviewMode = false;
					ghostLoaded = false;
					noticeShown = false;
					fastForward = false;
					noticeCount = 0;
					if (gameMode == 0 || gameMode == 3) {
						windX[0] = 0;
						windY[0] = 0;
						rainAmount[0] = 0;
						distanceGoal = 0;
						heightGoal = 0;
						spinGoal = 0;
						targetGoal = 0;
						ringGoal = 0;
					}
					if (achievementProgress[1] < Byte.MAX_VALUE) {
						achievementProgress[1] = 0;
					}
					// By default cursorCount is maxOptionRows. Mode 3 uses replayOptionRows, and mode 0 uses
					// lessonIndex capped at maxOptionRows. For example, lessonIndex 5 with maxOptionRows 3 gives
					// 3.
					cursorCount = maxOptionRows;
					if (gameMode == 3) {
						cursorCount = replayOptionRows;
					}
					if (gameMode == 0) {
						if ((cursorCount = lessonIndex) > maxOptionRows) {
							cursorCount = maxOptionRows;
						}
						// Levels 4 and 5 of mode 0 preset the first wind and rain entries. Level 4 sets
						// windX to -50 and windY to 20, and level 5 sets rainAmount to 80.
						switch (lessonIndex) {
						case 4 : {
							windX[0] = -50;
							windY[0] = 20;
							break;
						}
						case 5 : {
							rainAmount[0] = 80;
							break;
						}
						}
					}
					if (cursorCount > 0) {
						activePage = 0;
					}
					else {
						activePage = 1;
					}
					resetRound();
					applyCarPreset();
					startPower = -1;
				}
				// Entering state 4 happens whether or not the reset ran. Reissuing the sceneIndex
				// command restores its display.
				screenState = 4;
				closeMenu();
				if (musicIds != null) {
					Screen.playSound(musicIds[sceneIndex], -1);
				}
				return 0;
			}
			break;
		}
		case 11 : {
			// Clears the saved difficulty and writes the record before loaded is cleared and menu
			// 19 opens.
			unlockedLevel = -1;
			saveGame();
			loaded = false;
			buildMenu(19);
			return 0;
		}
		case 12 : {
			if (index == 0) {
				Screen.setSoundOn(!Screen.isSoundOn());
				final MenuItem soundItem = activeMenu.getFocusedItem();
				// Updates the menu item text to match the new sound setting, keeping the item's
				// own level type.
				soundItem.buildLabel(Screen.getText(Screen.isSoundOn() ? 28 : 29), soundItem.label.icon);
				if (Screen.isSoundOn()) {
					// Outside play, turning sound on shows screens 34 and 42. In play, it shows
					// the sceneIndex command plus 40 and 41, and plays sound 2 only when
					// soundEnabled is set.
					if (screenState != 4) {
						Screen.loadResource(34);
						Screen.loadResource(42);
						return 1;
					}
					if (musicIds != null) {
						Screen.loadResource(musicIds[sceneIndex]);
					}
					Screen.loadResource(40);
					Screen.loadResource(41);
					if (GameCanvas.soundEnabled) {
						Screen.playSound(2);
					}
					return 1;
				}
				return 0;
			}
			if (index == 1) {
				if (!pauseRequested) {
					Screen.playSound(34, -1);
					return 0;
				}
				return 0;
			}
			break;
		}
		case 15 : {
			if (Screen.getLanguages() == null && index == 0) {
				Screen.releaseResource(32);
				return 1;
			}
			if (index == 1) {
				Screen.clearPendingLoads();
				Screen.loadResource(32);
				return 2;
			}
			buildMenu(15);
			return 0;
		}
		case 21 : {}
		case 22 : {}
		// Cases 21 and 22 fall through here, so each builds the menu whose type equals the step
		// number.
		case 48 : {
			buildMenu(step);
			return 0;
		}
		case 39 : {
			if (index == 0) {
				if (adImageNames != null) {
					for (int k = 0; k < adImageNames.length; ++k) {
						try {
							// Image.createImage throws when the resource is absent or unreadable.
							// Such an entry stays null while the other images still load.
							images[k] = Image.createImage(adImageNames[k]);
						}
						catch (Exception ex) {
							images[k] = null;
						}
					}
				}
				return 1;
			}
			if (index == 1) {
				currentAdIndex = 0;
				buildMenu(41);
				return 0;
			}
			break;
		}
		
		case 40 : {
			try {
				// Opens the link for the ad at index currentAdIndex. Any failure, including a null link, is
				// swallowed. The screen closes only when the request returns normally.
				Screen.midlet.platformRequest(adLinks[currentAdIndex]);
				Screen.exitApp();
			}
			catch (Exception ex2) {}
			return 0;
		}
	
		case 43 : {
			if (adImageNames != null) {
				for (int j = 0; j < adImageNames.length; ++j) {
					// Drops the image references before menu 17 opens.
					images[j] = null;
				}
			}
			buildMenu(17);
			return 0;
		}
		}
		return 0;
	}

	public final void dispatchSlot(final int type, final Menu menu) {
		// integrity check: ignore all messages unless the stored hash matches
		if (GameCanvas.hashSeedN != hashString(messages[13]) - keyOffset) {
			return;
		}
		switch (type) {
		// All cases up to 43 fall through, so the message id is used directly as the next state
		// number for dispatchStep.
		case 2 : {}
		case 3 : {}
		case 4 : {}
		case 5 : {}
		case 6 : {}
		case 11 : {}
		case 12 : {}
		case 15 : {}
		case 22 : {}
		case 39 : {}
		case 40 : {}
		case 43 : {
			Screen.setState(type);
			return;
		}
		case 8 : {
			pauseRequested = false;
			closeMenu();
			if (musicIds != null) {
				Screen.playSound(musicIds[sceneIndex], -1);
			}
			break;
		}
		case 9 : {
			Screen.exitApp();
			return;
		}
		// All of these cases fall through and rebuild the menu whose type equals the message id.
		case 10 : {}
		case 16 : {}
		case 17 : {}
		case 18 : {}
		case 19 : {}
		case 20 : {}
		case 21 : {}
		case 23 : {}
		case 24 : {}
		case 26 : {}
		case 27 : {}
		case 41 : {}
		case 42 : {}
		case 50 : {}
		case 51 : {
			buildMenu(type);
			return;
		}
		case 13 : {
			return;
		}
		case 25 : {
			// The chosen level id is kept in lessonIndex. State 6 later reads it to pick cursorCount
			// and the level presets.
			lessonIndex = menu.getFocusIndex();
			buildMenu(type);
			return;
		}
		case 29 : {
			if (activeMenu.id == 34 && Screen.isSoundOn()) {
				Screen.playSound(34, -1);
			}
			buildMenu(type);
			return;
		}
		case 30 : {
			// Each mode message clears loaded so that state 6 performs a full reset. Message 30
			// selects mode 1, 35 mode 3, 36 mode 2 and 38 mode 0.
			loaded = false;
			gameMode = 1;
			Screen.setState(6);
			return;
		}
		case 31 : {}
		case 32 : {}
		case 33 : {
			switch (type) {
			case 31 : {
				// When a difficulty is already saved, the first pick is stored in pendingDifficulty and
				// menu 20 opens instead. A later message with pendingDifficulty already set goes on to
				// apply the choice.
				if (unlockedLevel != -1 && pendingDifficulty == -1) {
					pendingDifficulty = 0;
					buildMenu(20);
					return;
				}
				careerDifficulty = 0;
				break;
			}
			case 32 : {
				if (unlockedLevel != -1 && pendingDifficulty == -1) {
					pendingDifficulty = 1;
					buildMenu(20);
					return;
				}
				careerDifficulty = 1;
				break;
			}
			case 33 : {
				if (unlockedLevel != -1 && pendingDifficulty == -1) {
					pendingDifficulty = 2;
					buildMenu(20);
					return;
				}
				careerDifficulty = 2;
				break;
			}
			}
			// Scales the choice to 0, 25 or 50, for example 2 * 75 / 3 = 50. The same value goes
			// into both fields and is saved right away.
			careerLevel = (unlockedLevel = (byte)(careerDifficulty * 75 / 3));
			saveGame();
			buildMenu(18);
			return;
		}
		case 35 : {
			loaded = false;
			gameMode = 3;
			Screen.setState(6);
			return;
		}
		case 36 : {
			loaded = false;
			gameMode = 2;
			Screen.setState(6);
			return;
		}
		case 37 : {
			challengeRound = 0;
			accumulated = 0;
			if (achievementProgress[0] < Byte.MAX_VALUE) {
				achievementProgress[0] = 0;
			}
			buildMenu(27);
			return;
		}
		case 38 : {
			loaded = false;
			gameMode = 0;
			Screen.setState(6);
			return;
		}
		case 45 : {
			noticeShown = false;
			launchAnimTime = 0;
			launchPhase = 0;
			resetRound();
			if (gameMode == 0) {
				// In mode 0 the level advances until it reaches 6. At 6, page 29 follows, and any
				// lower level returns to page 50. For example, lessonIndex 5 becomes 6 and selects 29.
				if (lessonIndex < 6) {
					++lessonIndex;
				}
				if (lessonIndex == 6) {
					nextPageId = 29;
				}
				else {
					nextPageId = 50;
				}
				Screen.setState(5);
				return;
			}
			if (gameMode == 1) {
				if (levelGoalsMet) {
					// After levelGoalsMet, a careerLevel that is a multiple of 25 is reset to
					// unlockedLevel and leads to page 34. Any other value leads to page 18. Without
					// levelGoalsMet, the round just restarts.
					if (careerLevel % 25 == 0) {
						careerLevel = unlockedLevel;
						nextPageId = 34;
					}
					else {
						nextPageId = 18;
					}
					Screen.setState(5);
					return;
				}
				if (Screen.isSoundOn() && musicIds != null) {
					Screen.playSound(musicIds[sceneIndex], -1);
				}
				closeMenu();
				return;
			}
			if (gameMode == 2) {
				// Mode 2 returns to page 27 while challengeRound is below 3, and goes to page 29 from
				// then on.
				nextPageId = ((challengeRound < 3) ? 27 : 29);
				Screen.setState(5);
				return;
			}
			if (gameMode == 3) {
				nextPageId = 29;
				Screen.setState(5);
				return;
			}
			break;
		}
		case 46 : {
			noticeShown = false;
			// When noticeCount is at or below 0 while setEndPending is set, the flag is cleared and state 48
			// runs. Otherwise the round resets.
			if (noticeCount <= 0 && setEndPending) {
				setEndPending = false;
				Screen.setState(48);
				return;
			}
			closeMenu();
			return;
		}
		case 47 : {
			// Adds levelListOffset to the level id and truncates the sum to a byte.
			careerLevel = (byte)((careerLevel = (byte)menu.getFocusIndex()) + levelListOffset);
			buildMenu(26);
			return;
		}
		case 49 : {
			noticeShown = false;
			launchAnimTime = 0;
			launchPhase = 0;
			resetRound();
			closeMenu();
			return;
		}
		}
	}

	// record layout: two bytes, four ints, then nine flag bytes
	private static void saveGame() {
		try {
			// The initial buffer size of 27 equals the layout: 2 + 4 * 4 + 9 bytes. On failure
			// nothing is written, so the previous record stays.
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(27);
			final DataOutputStream dataOutputStream;
			(dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeByte(unlockedLevel);
			dataOutputStream.writeByte(unlockedDifficulty);
			dataOutputStream.writeInt(bestDistance);
			dataOutputStream.writeInt(bestHeight);
			dataOutputStream.writeInt(bestSpin);
			dataOutputStream.writeInt(highScore);
			for (int i = 0; i < 9; ++i) {
				dataOutputStream.writeByte(achievementProgress[i]);
			}
			Screen.saveRecord("ppgame", byteArrayOutputStream.toByteArray());
		}
		catch (Exception ex) {}
	}

	// copies the current values (slot 0) into the previous-frame slot (slot 1)
	private static void copyToReplaySlot() {
		for (int i = 0; i < GameCanvas.surfaceLengths.length; ++i) {
			GameCanvas.surfaceLengths[i][1] = GameCanvas.surfaceLengths[i][0];
		}
		for (int j = 0; j < GameCanvas.surfaceSizes.length; ++j) {
			GameCanvas.surfaceSizes[j][1] = GameCanvas.surfaceSizes[j][0];
		}
		for (int k = 0; k < GameCanvas.surfaceAngles.length; ++k) {
			GameCanvas.surfaceAngles[k][1] = GameCanvas.surfaceAngles[k][0];
		}
		for (int l = 0; l < GameCanvas.surfaceOffsets.length; ++l) {
			GameCanvas.surfaceOffsets[l][1] = GameCanvas.surfaceOffsets[l][0];
		}
		for (int n = 0; n < GameCanvas.surfacePoints.length; ++n) {
			GameCanvas.surfacePoints[n][1] = GameCanvas.surfacePoints[n][0];
		}
		GameCanvas.powerPercents[1] = GameCanvas.powerPercents[0];
		GameCanvas.boostPercents[1] = GameCanvas.boostPercents[0];
		GameCanvas.gravityPercents[1] = GameCanvas.gravityPercents[0];
		GameCanvas.liftFactor[1] = GameCanvas.liftFactor[0];
		GameCanvas.torqueFactor[1] = GameCanvas.torqueFactor[0];
		GameCanvas.windFactor[1] = GameCanvas.windFactor[0];
		GameCanvas.surfaceCount[1] = GameCanvas.surfaceCount[0];
		GameCanvas.strengthLevels[1] = GameCanvas.strengthLevels[0];
		GameCanvas.styles[1] = GameCanvas.styles[0];
		GameCanvas.tailAngles[1] = GameCanvas.tailAngles[0];
		GameCanvas.windX[1] = GameCanvas.windX[0];
		GameCanvas.windY[1] = GameCanvas.windY[0];
		GameCanvas.rainAmount[1] = GameCanvas.rainAmount[0];
		// Unlike the copied fields, slot 1 of carX, carY and the bullet arrays is set to fixed
		// values.
		GameCanvas.carX[1] = 10922666;
		GameCanvas.carY[1] = 176947200;
		GameCanvas.launchAngles[1] = GameCanvas.launchAngles[0];
		GameCanvas.launchPowers[1] = GameCanvas.launchPowers[0];
		// angle and carSpeed take their slot 1 values from launchAngles and launchPowers, and velocityX is then
		// derived from that pair.
		GameCanvas.angle[1] = GameCanvas.launchAngles[0];
		GameCanvas.carSpeed[1] = GameCanvas.launchPowers[0];
		GameCanvas.velocityX[1] = cosScale(GameCanvas.angle[1], GameCanvas.carSpeed[1]);
		GameCanvas.velocityY[1] = sinScale(GameCanvas.angle[1], GameCanvas.carSpeed[1]);
		GameCanvas.sinkSpeed[1] = 0;
		GameCanvas.sinkOffset[1] = 0;
		GameCanvas.bulletSpeed[1] = 0;
		// Marks the copy as done for code that checks ghostLoaded.
		GameCanvas.ghostLoaded = true;
	}

	// loading screen: a block bouncing back and forth inside a framed bar
	private void drawLoading(final Graphics graphics) {
		graphics.setColor(16181183);
		graphics.fillRect(0, 0, Screen.width, Screen.height);
		graphics.setColor(0);
		// Draws a black frame, then fills a white interior one pixel inside it. The clip matches
		// that interior so the moving block cannot cover the frame.
		graphics.fillRect((Screen.width - LOADING_BAR_WIDTH) / 2, (Screen.height - LOADING_BAR_HEIGHT) / 2, LOADING_BAR_WIDTH, LOADING_BAR_HEIGHT);
		graphics.setColor(16777215);
		graphics.fillRect((Screen.width - LOADING_BAR_WIDTH) / 2 + 1, (Screen.height - LOADING_BAR_HEIGHT) / 2 + 1, LOADING_BAR_WIDTH - 2, LOADING_BAR_HEIGHT - 2);
		graphics.setColor(5003812);
		graphics.setClip((Screen.width - LOADING_BAR_WIDTH) / 2 + 1, (Screen.height - LOADING_BAR_HEIGHT) / 2 + 1, LOADING_BAR_WIDTH - 2, LOADING_BAR_HEIGHT - 2);
		if (loadingDirection == 0) {
			// The block's centre moves right by LOADING_BAR_WIDTH * animFrame / 10 - 2. For example, with
			// LOADING_BAR_WIDTH 70 and frame 5, the offset is 33 and the 10-pixel block starts 28 pixels
			// inside the interior.
			graphics.fillRect((Screen.width - LOADING_BAR_WIDTH) / 2 + 1 + (LOADING_BAR_WIDTH * animFrame / 10 - 2) - LOADING_BAR_WIDTH / 7 / 2, (Screen.height - LOADING_BAR_HEIGHT) / 2 + 1, LOADING_BAR_WIDTH / 7, LOADING_BAR_HEIGHT - 2);
		}
		else {
			// Mirrors the forward sweep from the right end so the block travels back.
			graphics.fillRect((Screen.width - LOADING_BAR_WIDTH) / 2 + 1 + (LOADING_BAR_WIDTH * 10 / 10 - 2) - LOADING_BAR_WIDTH / 7 / 2 - (LOADING_BAR_WIDTH * animFrame / 10 - 2), (Screen.height - LOADING_BAR_HEIGHT) / 2 + 1, LOADING_BAR_WIDTH / 7, LOADING_BAR_HEIGHT - 2);
		}
		// Restores the full-screen clip so later drawing is not cut to the bar.
		graphics.setClip(0, 0, Screen.width, Screen.height);
		++animFrame;
		if (animFrame > 10) {
			animFrame = 0;
			if (loadingDirection == 0) {
				loadingDirection = 1;
			}
			else {
				loadingDirection = 0;
			}
		}
	}

	/**
	 * Advances the loading script by one entry, but only when Screen.isAvailable accepts the next
	 * id. It records the time and releases the resource of the entry before the new one. For
	 * example, the first advance to introIndex 0 releases nothing, and the advance to introIndex 1
	 * releases introPackIds[0].
	 */
	private void stepScript() {
		if (introIndex + 1 < introPackIds.length) {
			if (!Screen.isAvailable(introPackIds[introIndex + 1])) {
				return;
			}
			introIndex++;
			startTime = currentTime();
			if (introIndex - 1 > -1) {
				Screen.releaseResource(introPackIds[introIndex - 1]);
			}
		}
		else {
			// Once every entry has been reached, page 17 is queued and state 5 opens it.
			nextPageId = 17;
			Screen.setState(5);
		}
	}

    /*
     * Sets up scene and play resources, builds an integer sine table once, and picks a round's targets
     * either from preset tables or at random. The targets are written as five-int records into
     * markerSegments. The class also resets the per-round state, scores a finished attempt against up to
     * five targets, and advances round counters, achievements and saves. The shared state is all
     * static. sinScale and cosScale read sinTable, so they need initGame to have run at least
     * once. computeScore reads the targets set by loadPresetSlots or pickRandomScenario. It also reads
     * the trackers that resetRound clears.
     */

    /**
     * Paints the whole screen white, then draws either a wrapped localized panel or a fixed black
     * fallback line centred on the screen.
     */
    public static void drawFlipMessage(Graphics graphics)
      {
        int panelWidth, panelHeight;

        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, Screen.width, Screen.height);
        if (Screen.isAvailable(33))
          {
            // The panel wraps to three quarters of the width and starts one eighth in. For
            // example, on a 240x320 screen it is 180 wide at x 30. A panel 60 high is drawn at y
            // (320-60)/2 = 130.
            panelWidth = Screen.width - (Screen.width >> 2);
            TextItem panel = new TextItem(Screen.getText(118), panelWidth, Screen.getFont(), 8);
            panelHeight = panel.height;
            panel.draw(Screen.width >> 3, (Screen.height - panelHeight) >> 1, 0, 0xFFFFFF);
          }
        else
          {
            graphics.setColor(0x000000);
            graphics.drawString("FLIP THE SCREEN, PLEASE!",
                          Screen.width >> 1, Screen.height >> 1, Graphics.BASELINE | Graphics.HCENTER);
          }
      }

    /**
     * Clears the slot grid, chooses sceneIndex from gameMode, then loads that scene's two
     * resources plus the shared set. It finishes by queuing state 2.
     */
    private static void loadScene()
      {
        Screen.releaseResource(34); Screen.releaseResource(42); Screen.releaseResource(23); Screen.releaseResource(18);
        for (int i = 0; i < layerSprites.length; i++)
          for (int j = 0; j < layerSprites[0].length; j++)
            layerSprites[i][j] = -1;
        // For mode 1, sceneIndex is (careerLevel % 25) / 5. For example, careerLevel 12 gives scene
        // 2. Modes other than 0 to 3 keep the previous sceneIndex.
        if (gameMode == 0) sceneIndex = 0;
        else if (gameMode == 2 || gameMode == 3) sceneIndex = Math.abs(nextRandom() % 5);
        else if (gameMode == 1) sceneIndex = (careerLevel % 25) / 5;
        switch (sceneIndex)
          {
          case 0:
            Screen.loadResource(9); Screen.loadResource(2);
            layerTiles[0] = 17; layerTiles[1] = 18; layerTiles[2] = 19; layerTiles[3] = 406;
            // Odd columns are stored times 65536. 1000 * 65536 = 65,536,000, and even the largest
            // here, 9000 * 65536 = 589,824,000, still fits in an int.
            layerSprites[3][0] = 408; layerSprites[3][1] = 1000 * 65536;
            layerSprites[3][2] = 407; layerSprites[3][3] = 1000 * 65536;
            break;
          case 1:
            Screen.loadResource(7); Screen.loadResource(0);
            // A layerTiles entry of -1 stands where the scene has no id for that position.
            layerTiles[0] = -1; layerTiles[1] = 12; layerTiles[2] = 13; layerTiles[3] = -1;
            layerSprites[0][0] = 9; layerSprites[0][1] = 500 * 65536;
            layerSprites[0][2] = 10; layerSprites[0][3] = 500 * 65536;
            layerSprites[0][4] = 11; layerSprites[0][5] = 500 * 65536;
            layerSprites[1][0] = 6; layerSprites[1][1] = 500 * 65536;
            layerSprites[1][2] = 7; layerSprites[1][3] = 500 * 65536;
            layerSprites[1][4] = 8; layerSprites[1][5] = 500 * 65536;
            layerSprites[1][6] = 403; layerSprites[1][7] = 500 * 65536;
            layerSprites[1][8] = 10161; layerSprites[1][9] = 500 * 65536;
            break;
          case 2:
            Screen.loadResource(8); Screen.loadResource(1);
            layerTiles[0] = 14; layerTiles[1] = 15; layerTiles[2] = 405; layerTiles[3] = 16;
            layerSprites[0][0] = 396; layerSprites[0][1] = 9000 * 65536;
            break;
          case 3:
            Screen.loadResource(3); Screen.loadResource(10);
            layerTiles[0] = 21; layerTiles[1] = 22; layerTiles[2] = 413; layerTiles[3] = -1;
            layerSprites[1][0] = 409; layerSprites[1][1] = 1200 * 65536;
            layerSprites[3][0] = 412; layerSprites[3][1] = 1000 * 65536;
            break;
          case 4:
            Screen.loadResource(4); Screen.loadResource(11);
            layerTiles[0] = -1; layerTiles[1] = 29; layerTiles[2] = -1; layerTiles[3] = 419;
            layerSprites[1][0] = 10029; layerSprites[1][1] = 500 * 65536;
            layerSprites[1][2] = 10030; layerSprites[1][3] = 500 * 65536;
            layerSprites[0][0] = 26; layerSprites[0][1] = 300 * 65536;
            layerSprites[0][2] = 27; layerSprites[0][3] = 300 * 65536;
            layerSprites[0][4] = 28; layerSprites[0][5] = 300 * 65536;
            layerSprites[0][6] = 414; layerSprites[0][7] = 300 * 65536;
            layerSprites[2][0] = 416; layerSprites[2][1] = 300 * 65536;
            layerSprites[2][2] = 417; layerSprites[2][3] = 300 * 65536;
            layerSprites[2][4] = 32; layerSprites[2][5] = 300 * 65536;
            layerSprites[2][6] = 418; layerSprites[2][7] = 300 * 65536;
            break;
          }
        if (musicIds != null) Screen.loadResource(musicIds[sceneIndex]);
        Screen.loadResource(40); Screen.loadResource(41);
        if (soundEnabled) Screen.loadSound(2);
        Screen.loadResource(5); Screen.loadResource(22); Screen.loadResource(20); Screen.loadResource(21);
        Screen.loadResource(16); Screen.loadResource(14); Screen.loadResource(19); Screen.loadResource(15); Screen.loadResource(25);
        // Both modes leave the same pending and next state.
        fadeState = 2; fadeTime = 0;
      }

    /**
     * Swaps the scene-loading resources for the play set. The sine table and the achievement 4
     * reset are done only on the first call, because gameInitialized is set at the end.
     */
    private static void initGame()
      {
        Screen.releaseResource(5); Screen.releaseResource(22); Screen.releaseResource(15); Screen.releaseResource(2);
        Screen.releaseResource(0); Screen.releaseResource(4); Screen.releaseResource(3); Screen.releaseResource(1);
        Screen.releaseResource(9); Screen.releaseResource(7); Screen.releaseResource(8); Screen.releaseResource(10);
        Screen.releaseResource(11); Screen.releaseResource(20); Screen.releaseResource(21); Screen.releaseResource(16);
        Screen.releaseResource(14); Screen.releaseResource(19); Screen.releaseResource(25);
        if (musicIds != null) Screen.releaseResource(musicIds[sceneIndex]);
        Screen.releaseResource(40); Screen.releaseResource(41);
        if (soundEnabled) Screen.releaseSound(2);
        Screen.loadResource(34); Screen.loadResource(42); Screen.loadResource(18); Screen.loadResource(23); Screen.loadResource(31);
        Screen.loadResource(6);
        // sinTable must exist before any sinScale or cosScale call. This block is the only
        // place the shown code builds it.
        if (!gameInitialized)
          {
            verifyKey();
            // Integer sine table (one entry per degree) built by incremental rotation
            sinTable = new short[360];
            // Rotates a vector by 1/57 radian (about one degree) per step. accumulator1 starts at
            // 360*57, so accumulator2 / 57 swings between about -360 and 360.
            int accumulator1 = 360 * 57;
            int accumulator2 = 0;
            for (int deg = 0; deg < 360; deg++)
              {
                // The value stored for a degree is taken before the update. Index 0 is 0 and index
                // 1 is 360/57 = 6.
                int step = accumulator2 / 57;
                accumulator1 -= step;
                accumulator2 += accumulator1 / 57;
                sinTable[deg] = (short)step;
              }
            // Achievement 4 counts consecutive qualifying totals. Here it restarts from 0 unless
            // it is already unlocked at 127.
            if (achievementProgress[4] < 127) achievementProgress[4] = 0;
          }
        fadeState = 2; fadeTime = 0;
        // Marks the one-time setup as done, so later calls skip verifyKey and the table build.
        if (!gameInitialized) gameInitialized = true;
      }

    /**
     * Returns scale times the cosine of angle: the +90 shift reads the sine table a quarter turn
     * ahead.
     */
    private static int cosScale(int angle, int scale)
      {
        // Integrity check: yields 0 when the stored label hash does not match
        if (expectedHash != hashString(messages[5]) - keyOffset) return 0;
        // Angles carry 8 fractional bits. For example, angle 0 gives index 90, so scale 50 yields
        // about 360*50/360 = 50.
        int sinIdx = ((angle >> 8) + 90) % 360;
        return sinTable[sinIdx] * scale / 360;
      }

    private static int sinScale(int angle, int scale)
      {
        // For example, angle 90 << 8 = 23040 gives index 90, so scale 100 returns about 100.
        int sinIdx = (angle >> 8) % 360;
        return sinTable[sinIdx] * scale / 360;
      }

    // 48-bit linear congruential generator
    private static int nextRandom() {
        // Advances the seed with the 48-bit multiplier and addend known from java.util.Random,
        // masked to 48 bits.
        randomSeed = ((randomSeed) * 25214903917L
                + 0xBL) & 0xFFFFFFFFFFFFL;
        // Returns the top 32 of the 48 bits, which can be negative. Callers wrap it in Math.abs
        // after the modulus when they need 0 to n-1.
        return (int)(randomSeed >>> 16);
    }

    // Integer square root of a*a + b*b
    private static int distance(int a, int b)
      {
        int c = a * a + b * b;
        int d = 0, e = 0x8000;
        for (int i = 15; i >= 0; i--)
          {
            // Tries one result bit per step, from 0x8000 down. Adding bit e to d grows the square
            // by e*(2d+e), which equals f << i because e = 1 << i. For example, a=3 and b=4 give
            // c=25 and the result 5. The function expects a*a + b*b to fit in an int.
            int f = (d << 1) + e;
            int g = f << i;
            if (c >= g) { c -= g; d += e; }
            e >>= 1;
          }
        return d;
      }

    /**
     * Reads a ten-entry preset row, then builds up to one single-point record and one path into
     * markerSegments.
     */
    private static void loadPresetSlots()
      {
        // Row careerLevel starts at careerLevel*10. For example, careerLevel 3 reads entries 30 to
        // 39.
        int preset = careerLevel * 10;
        distanceGoal = levelPresets[preset];
        heightGoal = levelPresets[preset + 1];
        spinGoal = levelPresets[preset + 2];
        targetPointIndex = levelPresets[preset + 3];
        targetGoal = levelPresets[preset + 4];
        ringPathIndex = levelPresets[preset + 5];
        ringGoal = levelPresets[preset + 6];
        windX[0] = levelPresets[preset + 7];
        windY[0] = levelPresets[preset + 8];
        rainAmount[0] = levelPresets[preset + 9];
        int count = 0;
        int[] singlePoint = null, pathPoints = null;
        if (targetGoal > 0)
          {
            // Each single point is three targetPoints entries (type, x, y). Here x and y are
            // scaled by 1000000 and moved by the same fixed offsets that resetRound gives carX
            // and carY.
            int off = targetPointIndex * 3;
            singlePoint = new int[3]; count += 5;
            for (int i = 0; i < singlePoint.length; i++)
              {
                singlePoint[i] = targetPoints[off + i];
                // count grows by 5 because buildSlotRegions turns each three-int entry into a
                // five-int record.
                if (i != 0) singlePoint[i] *= 1000000;
                if (i == 1) singlePoint[i] += 10922666;
                if (i == 2) singlePoint[i] += 176947200;
              }
          }
        if (ringGoal > 0)
          {
            int off2 = 0;
            // ringPaths holds length-prefixed lists, and this skips ringPathIndex of them. For
            // example, with data [3,a,b,c,6,...] and ringPathIndex 1, off2 lands on 4.
            for (int i = 0; i < ringPathIndex; i++) off2 += ringPaths[off2] + 1;
            pathPoints = new int[ringPaths[off2]];
            // The list length must be a multiple of 3, because buildSlotRegions reads type, x and
            // y per step.
            count += (pathPoints.length / 3) * 5;
            boolean toggle = true;
            for (int i = 0; i < pathPoints.length; i++)
              {
                pathPoints[i] = ringPaths[off2 + i + 1];
                // Only x and y entries are scaled. The toggle alternates, so positions 1, 4, 7 get
                // the x offset and 2, 5, 8 get the y offset.
                if (i % 3 != 0)
                  {
                    pathPoints[i] *= 1000000;
                    if (toggle) pathPoints[i] += 10922666;
                    else pathPoints[i] += 176947200;
                    toggle = !toggle;
                  }
              }
          }
        markerSegments = new int[count];
        if (targetGoal > 0) buildSlotRegions(0, singlePoint, true);
        if (ringGoal > 0)
          {
            int start = 0;
            // The single-point record takes markerSegments 0 to 4, so the path starts at 5 when it
            // exists.
            if (targetGoal > 0) start = 5;
            buildSlotRegions(start, pathPoints, false);
          }
      }

    /**
     * Clears every target, then sets one of three random setups: two ratio targets, a single point
     * with a targetGoal target, or a five-point path with a ringGoal target.
     */
    private static void pickRandomScenario()
      {
        int scenario;
        distanceGoal = heightGoal = spinGoal = targetGoal = ringGoal = 0;
        // Results 3 and 4 fold into 0, so the first setup takes three of the five outcomes.
        scenario = Math.abs(nextRandom() % 5);
        if (scenario == 3) scenario = 0;
        if (scenario == 4) scenario = 0;
        if (scenario == 0)
          {
            int idx1 = Math.abs(nextRandom() % 3);
            int idx2;
            do { idx2 = Math.abs(nextRandom() % 3); }
            while (idx2 == idx1);
            // share1 is a percentage from 10 to 90, and share2 takes the remainder of 100.
            int share1 = Math.abs(nextRandom() % 81) + 10;
            int share2 = 100 - share1;
            int factor1, factor2;
            // When index 1 is picked, both multipliers are 89 if the other index is 0, and 83 if
            // it is 2.
            if (idx1 == 1 || idx2 == 1)
              {
                if ((idx1 == 0 || idx1 == 1) && (idx2 == 0 || idx2 == 1))
                  { factor1 = factor2 = 89; }
                else
                  { factor1 = factor2 = 83; }
              }
            else
              {
                // For indices 0 and 2 the split narrows to 40 to 60 percent. The index-2 side
                // keeps 83, and the other side gets 83 minus index 2's share.
                share1 = Math.abs(nextRandom() % 21) + 40;
                share2 = 100 - share1;
                if (idx1 == 2) { factor2 = 83; factor1 = 83 - share2; }
                else { factor1 = 83; factor2 = 83 - share1; }
              }
            // Interpolates from challengeGoalMin to challengeGoalMax at the chosen percentage, then applies
            // the multiplier and 70 percent. For example, challengeGoalMin 100, kerning 300, 50 percent
            // and 89 give 200 * 89/100 = 178, then 124.
            int range1 = challengeGoalMax[idx1] - challengeGoalMin[idx1];
            int target1 = range1 * share1 / 100 + challengeGoalMin[idx1];
            target1 = target1 * factor1 / 100;
            target1 = target1 * 70 / 100;
            int range2 = challengeGoalMax[idx2] - challengeGoalMin[idx2];
            int target2 = range2 * share2 / 100 + challengeGoalMin[idx2];
            target2 = target2 * factor2 / 100;
            target2 = target2 * 70 / 100;
            if (idx1 == 0) distanceGoal = target1;
            if (idx1 == 1) heightGoal = target1;
            if (idx1 == 2) spinGoal = target1;
            if (idx2 == 0) distanceGoal = target2;
            if (idx2 == 1) heightGoal = target2;
            if (idx2 == 2) spinGoal = target2;
          }
        if (scenario == 1)
          {
            int[] point = new int[3];
            point[0] = 10;
            // The x coordinate lands between about 60 and 140 million above the fixed x offset,
            // because nextRandom() % 40000000 can be negative.
            point[1] = 100000000 + nextRandom() % 40000000 + 10922666;
            point[2] = nextRandom() % 15000000 + 176947200;
            // For example, a remainder of 0 gives x offset 100,000,000, so 1,000,000,000 /
            // 140,000,000 = 7 and targetGoal = (10-7)*10 = 30. Across the drawn range the value
            // runs from 10 to 60 before the clamp.
            targetGoal = (point[1] - 10922666) * 10 / 140000000;
            targetGoal = (10 - targetGoal) * 10;
            if (targetGoal > 90) targetGoal = 90;
            if (targetGoal < 1) targetGoal = 1;
            markerSegments = new int[5];
            buildSlotRegions(0, point, true);
          }
        if (scenario == 2)
          {
            // The path target starts at 300 and drops by the cost of the slope below.
            ringGoal = 300;
            int[] buildData = new int[15];
            int originX = 40000000 + nextRandom() % 10000000 + 10922666;
            int stepX = 6000000 + nextRandom() % 1000000 + 10922666;
            int randDir = Math.abs(nextRandom() % 100);
            int slopeStep = 6000000 + nextRandom() % 3000000;
            // slopeStep ranges from about 3 to 9 million. For example, 6,000,000 costs 100, leaving
            // ringGoal 200.
            int slopeCost = slopeStep * 150 / 9000000;
            ringGoal -= slopeCost;
            // Half the time the path slopes the other way. A positive slope also starts 40 million
            // further along x.
            if (randDir < 50) slopeStep = -slopeStep;
            if (slopeStep > 0) originX += 40000000;
            int totalRise = 0;
            // Point i is offset by 0, 1, 3, 6 and 10 times slopeStep, so the total is 10*slopeStep.
            // The clamp keeps the last point at or below maxY.
            for (int i = 0; i < 5; i++) totalRise += i * slopeStep;
            int originY = 176947200 + nextRandom() % 1000000;
            int maxY = 190054400;
            if (originY + totalRise > maxY)
              originY = maxY - totalRise;
            int rise = 0;
            int prevX = 10922666, prevY = 176947200;
            for (int i = 0; i < 5; i++)
              {
                int pointX = originX + stepX * i;
                rise += i * slopeStep;
                int pointY = originY + rise;
                buildData[i * 3 + 1] = pointX;
                buildData[i * 3 + 2] = pointY;
                int dx = pointX - prevX;
                int dy = pointY - prevY;
                int type;
                // Each segment is measured from the previous point, and the first from the fixed
                // start offsets. The type is 3 for a rising y and 1 otherwise.
                if (dy > 0) type = 3;
                else type = 1;
                // A steep segment (dx at most 0.4 of |dy|) becomes type 0, and a flat one (|dy| at
                // most 0.4 of dx) becomes type 2.
                if (dx * 10 / Math.abs(dy) <= 4) type = 0;
                if (Math.abs(dy) * 10 / dx <= 4) type = 2;
                // Adding 4 selects markerLengths[1] in buildSlotRegions, while type % 4 still gives
                // the 45-degree rotation step.
                buildData[i * 3] = type + 4;
                prevX = pointX;
                prevY = pointY;
              }
            // Five points times five ints per record.
            markerSegments = new int[25];
            buildSlotRegions(0, buildData, false);
          }
        attemptCount = 0; bestPending = 0;
        windX[0] = 0; windY[0] = 0; rainAmount[0] = 0;
      }

    // Each entry of buildData is (type, x, y); writes (id, x1, y1, x2, y2) per entry
    private static void buildSlotRegions(int baseRegion, int[] buildData, boolean singlePoint)
      {
        int slot = 0;
        for (int i = 0; i < buildData.length; i += 3)
          {
            int curType = buildData[i];
            // The low two bits pick a rotation of 0, 45, 90 or 135 degrees. type / 4 picks the
            // length from markerLengths.
            int rot = curType % 4;
            int size = markerLengths[curType / 4];
            int start = -(size >> 1);
            int end = start + size;
            // The angle is passed in degrees << 8, like the sine helpers, and the length is passed
            // >> 12. The rotatedPoint values read after each call are shifted back up by 12.
            computeRotation(rot * 45 << 8, start >> 12, 0);
            int ax = rotatedPoint[0] << 12;
            int ay = rotatedPoint[1] << 12;
            computeRotation(rot * 45 << 8, end >> 12, 0);
            int bx = rotatedPoint[0] << 12;
            int by = rotatedPoint[1] << 12;
            // Both rotated offsets are placed at the entry's point, centring the segment, since
            // start is minus half the size and end plus half.
            int x1 = ax + buildData[i + 1];
            int y1 = ay + buildData[i + 2];
            int x2 = bx + buildData[i + 1];
            int y2 = by + buildData[i + 2];
            // Path records get id type + 20 and single-point records type + 40. For example, type
            // 7 becomes 27 or 47.
            markerSegments[slot + baseRegion] = curType + 20;
            if (singlePoint) markerSegments[slot + baseRegion] = curType + 40;
            markerSegments[slot + baseRegion + 1] = x1;
            markerSegments[slot + baseRegion + 2] = y1;
            markerSegments[slot + baseRegion + 3] = x2;
            markerSegments[slot + baseRegion + 4] = y2;
            slot += 5;
          }
      }

    /**
     * Marks the achievement unlocked and saves at once, so every unlock is persisted.
     */
    private static void unlockAchievement(int id)
      {
        achievementProgress[id] = 127; // unlocked
        // Achievements 5, 6 and 7 are saved without the queueMessage call.
        if (id != 5 && id != 6 && id != 7) queueMessage(achievementNameIds[id]);
        saveGame();
      }

    private static void endAttempt()
      {
        // On the first round of a set with a nonzero best, achievement 0's counter rises and
        // unlocks at 3.
        if (++attemptCount == 1 && bestPending > 0 && achievementProgress[0] < 127)
          {
            achievementProgress[0]++;
            if (achievementProgress[0] == 3) unlockAchievement(0);
          }
        // After the third round the set ends. challengeRound counts finished sets, and accumulated adds
        // the set's best.
        if (attemptCount >= 3)
          {
            challengeRound++;
            accumulated += bestPending;
            // From the third set on, each end compares the running total against highScore and
            // sets newHighScore only on a new record.
            if (challengeRound >= 3)
              {
                newHighScore = false;
                int total = accumulated;
                if (total > highScore) { highScore = total; newHighScore = true; }
                if (total > 0 && achievementProgress[3] < 127)
                  {
                    achievementProgress[3]++;
                    if (achievementProgress[3] == 20) unlockAchievement(3);
                  }
                // Totals of 2000 or more count toward achievement 4 and unlock it at 3 in a row.
                // Any lower total restarts the count.
                if (achievementProgress[4] < 127)
                  {
                    if (total >= 2000) { achievementProgress[4]++; if (achievementProgress[4] == 3) unlockAchievement(4); }
                    else achievementProgress[4] = 0;
                  }
              }
            saveGame();
            // Goes to state 48 when noticeCount is used up. Otherwise it pauses.
            if (noticeCount <= 0) Screen.setState(48);
            else setEndPending = true;
          }
        else
          {
            launchAnimTime = 0; launchPhase = 0; resetRound();
          }
      }

    /**
     * Scores the attempt against each positive target, applies the combination divisors, and keeps
     * the result only if it beats bestPending.
     */
    private static void computeScore()
      {
        int sum = 0;
        int satisfied = 0;
        int needed = 2;

        // Meeting either count target lowers the number of targets needed from 2 to 1.
        if (targetHitScore >= targetGoal && targetGoal > 0)
          { sum = sum + ((targetHitScore - targetGoal) * 10 + 400); satisfied++; needed = 1; }
        if (ringScore >= ringGoal && ringGoal > 0)
          { sum += (ringScore - ringGoal) * 5 + 400; satisfied++; needed = 1; }
        // Ratio targets add 200 plus 1000 times the fractional excess, computed in 8-bit fixed
        // point. For example, a target of 100 and a reached 150 give (50<<8)/100 = 128, then
        // 128*1000 >> 8 = 500, plus 200 = 700.
        if (flightDistance >> 19 >= distanceGoal && distanceGoal > 0)
          { sum += ((((flightDistance >> 19) - distanceGoal) << 8) / distanceGoal * 1000 >> 8) + 200; satisfied++; }
        if (maxHeight >> 19 >= heightGoal && heightGoal > 0)
          { sum += ((((maxHeight >> 19) - heightGoal) << 8) / heightGoal * 1000 >> 8) + 200; satisfied++; }
        if (spinTotal >> 8 >= spinGoal && spinGoal > 0)
          { sum += ((((spinTotal >> 8) - spinGoal) << 8) / spinGoal * 1000 >> 8) + 200; satisfied++; }

        // With only ratio targets set, two of them must be met, or the score is 0.
        if (satisfied < needed) sum = 0;
        // The random two-target setup always sets exactly one of these pairs. Each pair scales the
        // sum by its own factor.
        if (heightGoal > 0 && spinGoal > 0) sum = sum * 2 / 3;
        if (heightGoal > 0 && distanceGoal > 0) sum /= 3;
        if (distanceGoal > 0 && spinGoal > 0) sum /= 2;

        // A new best spawns three enemies of id 12 to 14. Each has x near half of scrollX plus
        // half of viewWidth, varied by up to two thirds of viewWidth, and y within a sixth of
        // viewHeight of scrollY.
        if (sum > bestPending)
          {
            bestPending = sum;
            if (sum > 0)
              {
                for (int i = 0; i < 3; i++)
                  {
                    int kind = Math.abs(nextRandom() % 3) + 12;
                    int x = (scrollX >> 1) + (viewWidth >> 1) + nextRandom() % ((viewWidth << 1) / 3);
                    spawnLauncher(kind, x, scrollY + nextRandom() % (viewHeight / 6));
                  }
              }
          }
      }

    /**
     * Fills stats and two bodies from the preset chosen by styles[0]. It reads styles[0] and
     * tailAngles[0], which resetRound sets.
     */
    private static void applyCarPreset()
      {
        surfaceCount[0] = 2;
        surfaceSizes[0][0] = 50; surfaceSizes[1][0] = 22; surfaceAngles[0][0] = 0; surfaceAngles[1][0] = tailAngles[0];
        // A styles value outside 0 to 2 leaves the previous stats and lengths in place.
        if (styles[0] == 0)
          {
            powerPercents[0] = 100; boostPercents[0] = 100; gravityPercents[0] = 100; liftFactor[0] = 100; torqueFactor[0] = 100; windFactor[0] = 100;
            surfaceLengths[0][0] = 50; surfaceLengths[1][0] = 22;
          }
        else if (styles[0] == 1)
          {
            powerPercents[0] = 110; boostPercents[0] = 100; gravityPercents[0] = 110; liftFactor[0] = 100; torqueFactor[0] = 60; windFactor[0] = 80;
            surfaceLengths[0][0] = 66; surfaceLengths[1][0] = 14;
          }
        else if (styles[0] == 2)
          {
            powerPercents[0] = 130; boostPercents[0] = 100; gravityPercents[0] = 120; liftFactor[0] = 100; torqueFactor[0] = 30; windFactor[0] = 60;
            surfaceLengths[0][0] = 100; surfaceLengths[1][0] = 8;
          }
        // Both bodies start at minus half of body 0's length.
        surfaceOffsets[0][0] = -surfaceLengths[0][0] / 2; surfaceOffsets[1][0] = -surfaceLengths[0][0] / 2;
        for (int i = 0; i < surfaceCount[0]; i++)
          {
            int scale = 70000;
            // Four rows per body: start x, 0, end x and end y, each times 70000. For example,
            // preset 0 at angle 0 gives -1,750,000, 0, 1,750,000 and 0.
            surfacePoints[i << 2][0] = surfaceOffsets[i][0] * scale;
            surfacePoints[(i << 2) + 1][0] = 0;
            surfacePoints[(i << 2) + 2][0] = cosScale(surfaceAngles[i][0], surfaceLengths[i][0]) * scale + surfacePoints[i << 2][0];
            surfacePoints[(i << 2) + 3][0] = sinScale(surfaceAngles[i][0], surfaceLengths[i][0]) * scale;
          }
      }

    /**
     * Restores positions, aim vectors and per-round trackers to their start values. It also
     * re-arms any path records whose id dropped below 20.
     */
    private static void resetRound()
      {
        // 9999 is the value each bulletTimers slot starts the round at.
        for (int i = 0; i < bulletTimers.length; i++) bulletTimers[i] = 9999;
        carX[0] = 10922666; carY[0] = 176947200;
        carX[1] = 10922666; carY[1] = 176947200;
        startAngle = launchAngles[0]; startPower = launchPowers[0];
        // angle holds the aim angle and carSpeed the aim length. The two sine helpers turn them
        // into the x and y parts in velocityX and velocityY.
        angle[0] = startAngle; carSpeed[0] = startPower;
        angle[1] = launchAngles[1]; carSpeed[1] = launchPowers[1];
        strengthLevels[0] = chosenStrength; styles[0] = chosenStyle;
        tailAngles[0] = chosenTailAngle;
        velocityX[0] = cosScale(angle[0], carSpeed[0]); velocityY[0] = sinScale(angle[0], carSpeed[0]);
        velocityX[1] = cosScale(angle[1], carSpeed[1]);
        velocityY[1] = sinScale(angle[1], carSpeed[1]);
        scrollX = 0; scrollY = maxScrollY;
        stepAccumulators[0] = 0; stepAccumulators[1] = 0;
        flightTime = 0;
        sinkSpeed[0] = 0; sinkOffset[0] = 0; bulletSpeed[0] = 0;
        sinkSpeed[1] = 0; sinkOffset[1] = 0; bulletSpeed[1] = 0;
        // These are the five values computeScore compares against the targets, so they must start
        // at zero each round.
        flightDistance = 0; maxHeight = 0; spinTotal = 0; targetHitScore = 0; ringScore = 0;
        keyRepeatTime = 0; carStatus[0] = 0; carStatus[1] = 0;
        wetness[0] = 0; wetness[1] = 0;
        if (ringGoal > 0)
          {
            // Steps one five-int record at a time. Any id below 20 is raised back into the range
            // buildSlotRegions writes, and single-point ids of 40 and up are untouched.
            for (int i = 0; i < markerSegments.length; i += 5)
              {
                if (markerSegments[i] < 20) markerSegments[i] += 20;
              }
          }
      }

    /*
     * Draws a side-scrolling scene with parallax layers and advances a per-car flight simulation, all
     * in fixed-point integers. paintScene chooses a sky gradient from sceneIndex and draws the layers
     * from back to front, each shifted by scrollX and scrollY at its own rate, with drawEffects passes
     * and flying sprites between them. drawMarkers and drawCarSprite place world objects relative to
     * the camera, and clampScroll keeps the camera near car 0. stepCarPhysics uses elapsed time in
     * fixed 50-unit steps: it applies gravity, surface forces and torque, then tests rotated body
     * points against markerSegments and the ground. Nearly all state is static and shared, so the scale,
     * camera, table and car arrays must be filled before any of this runs.
     */

    /**
     * Interpolates each channel in 16.16 fixed point, stepping once per row. Example: red going
     * from 0 to 255 over height 4 gives step 16384 and dr 4177920, so the rows get red 63 apart
     * (0, 63, 127, 191) and never reach color2 exactly.
     */
    private static void drawGradientBar(int color1, int color2, int x, int y1, int y2, int width, int height, Graphics graphics) {
        int r1 = color1>>16&0xff;
        int g1 = color1>>8&0xff;
        int b1 = color1&0xff;
        int r2 = color2>>16&0xff;
        int g2 = color2>>8&0xff;
        int b2 = color2&0xff;
        int step = 65536/height;
        int dr = (r2-r1)*step;
        int dg = (g2-g1)*step;
        int db = (b2-b1)*step;
        int r = r1<<16;
        int g = g1<<16;
        int b = b1<<16;
        for(int i = 0; i < height; i++) {
            graphics.setColor(r>>16, g>>16, b>>16);
            // If y1 and y2 differ, each row is split into pieces width/dy wide, and each piece is
            // moved one pixel further toward y2, which gives a slanted band instead of a flat one.
            if(y2 != y1) {
                int dy = Math.abs(y2-y1);
                for(int xx = 0; width/dy*xx < width; xx++) {
                    graphics.fillRect(x+width/dy*xx, y1+i+(y2>y1?xx:-xx), width/dy, 1);
                }
            } else {
                graphics.fillRect(x, y1+i, width, 1);
            }
            r += dr;
            g += dg;
            b += db;
        }
    }

    /**
     * Tiles one repeating sprite across the screen for a parallax layer. Layer 0 moves at twice
     * the camera speed, 1 at camera speed with no vertical scaling, 2 at half and 3 at a quarter,
     * so lower numbers look nearer.
     */
    private static void drawSpriteRow(int layer) {
        if(layerTiles[layer] > -1) {
            int mvX = 0;
            int mvY = (scrollY-maxScrollY);
            switch(layer) {
            case 0:
                mvX = scrollX<<1;
                mvY = mvY<<1;
                break;
            case 1:
                mvX = scrollX;
                break;
            case 2:
                mvX = scrollX>>1;
                mvY = mvY>>1;
                break;
            case 3:
                mvY = mvY>>2;
                mvX = scrollX>>2;
                break;
            }
            int x = -(mvX/pixelScaleX);
            int srcSpriteW = Screen.getIconMetric(layerTiles[layer], 0);
            int y = 196608000/pixelScaleY-mvY/pixelScaleY-maxScrollY/pixelScaleY+viewQuarterHeight/pixelScaleY;
            // Steps from three screen widths to the left up to x 5000, one sprite width at a time,
            // and draws only the tiles that overlap the visible range.
            for(int xx = -(Screen.width*3); xx < 5000; xx += srcSpriteW) {
                int dsX;
                if((dsX = x+xx) > -srcSpriteW && dsX < Screen.width) {
                    Screen.drawIcon(dsX, y, layerTiles[layer]);
                }
            }
        }
    }

    /**
     * Scatters scenery sprites along a layer with random spacing. Entries are read in pairs; the
     * even slots hold sprite ids. Ids of 9999 or more draw, less 9999, only in the foreground
     * pass, and smaller ids draw only in the background pass, so each layer is called once per
     * pass.
     */
    private static void drawLayerRow(int layer, boolean foreground) {
        if(layerSprites[layer][0] > -1) {
            int mvX = 0;
            int mvY = (scrollY-maxScrollY);
            switch(layer) {
            case 0:
                mvX = scrollX<<1;
                mvY = mvY<<1;
                break;
            case 1:
                mvX = scrollX;
                break;
            case 2:
                mvX = scrollX>>1;
                mvY = mvY>>1;
                break;
            case 3:
                mvY = mvY>>2;
                mvX = scrollX>>2;
                break;
            }
            // Counts the even slots that are not -1. The random pick below uses only the first c
            // pairs, so -1 entries must come last. The check on slot 0 makes c at least 1, so the
            // modulo below never divides by zero.
            int c = 0;
            for(int i = 0; i < layerSprites[layer].length; i += 2) {
                if(layerSprites[layer][i] != -1) {
                    c++;
                }
            }
            int x = -(mvX/pixelScaleX);
            int y = 196608000/pixelScaleY-mvY/pixelScaleY-maxScrollY/pixelScaleY+viewQuarterHeight/pixelScaleY;
            int ox = layerSprites[layer][1]/pixelScaleX;
            // Moves the start left by twice a random gap, so the first sprite may begin off screen
            // instead of always at the left edge.
            x = x-2*((Math.abs(nextRandom()%200)+100)*ox)/100;
            for(int xx = 0, cn = 0; xx < 5000; xx += cn) {
                int n = Math.abs(nextRandom()%c)<<1;
                int spr;
                if((spr = layerSprites[layer][n]) >= 9999) {
                    if(foreground) {
                        // Scenery id 162 is drawn as an animation: sprite 482 cycles through four
                        // frames, changing every 260 ticks.
                        if(spr-9999 == 162) {
                            Screen.drawAnim(x, y, 482, playTime/260%4);
                        } else {
                            Screen.drawIcon(x, y, spr-9999);
                        }
                    }
                } else {
                    if(!foreground)
                        Screen.drawIcon(x, y, spr);
                }
                // Each gap is 100 to 299 percent of the spacing in slot 1, because
                // Math.abs(nextRandom()%200) lies between 0 and 199.
                cn = ((Math.abs(nextRandom()%200)+100)*ox)/100;
                x += cn;
            }
        }
    }

    /**
     * Makes the sky band end at the bottom of sprite spriteIdx. The gradient is a third of the
     * screen tall, or it reaches up to limit when one is given, and everything above it is filled
     * with color1. Returns that bottom edge so that callers can stack bands or fill below it.
     */
    private static int drawSkyBand(int color1, int color2, int spriteIdx, int y, int limit, Graphics graphics) {
        int bottom = y+(short)Screen.getFrameOffset(Screen.getFrame(spriteIdx, 0), 0);
        int bandHeight = Screen.height/3;
        if(limit != 9999) {
            bandHeight = bottom-limit;
        }
        drawGradientBar(color1, color2, 0, bottom-bandHeight, bottom-bandHeight, Screen.width, bandHeight, graphics);
        if(bottom-bandHeight > 0) {
            graphics.setColor(color1);
            graphics.fillRect(0, 0, Screen.width, bottom-bandHeight);
        }
        return bottom;
    }

    /**
     * Example: with gameMode 2 and challengeRound 4, the code is 1002 once attemptCount reaches 3 and
     * 1003 before that. With gameMode 1 and careerLevel 27 it is 2. paintScene overwrites it with
     * currentTime() when it ends, so this value holds only while the frame is being drawn.
     */
    private static void seedSceneryRandom() {
        randomSeed = 9999L;
        if(gameMode == 1) {
            randomSeed = careerLevel%25;
        } else if(gameMode == 2) {
            if(attemptCount >= 3) {
                randomSeed = challengeRound+998;
            } else {
                randomSeed = challengeRound+999;
            }
        }
    }

    private static void drawFarSprite(int spriteIdx) {
        // Nothing is drawn unless hashString(messages[17]) minus keyOffset equals checksumSeed.
        if(checksumSeed != hashString(messages[17])-keyOffset) {
            return;
        }
        int spriteW = Screen.getIconMetric(spriteIdx, 0);
        int range = Screen.width-spriteW;
        int mvY = (scrollY-maxScrollY);
        // Places the sprite at a random x within the screen width less the sprite width, then
        // applies the same quarter-speed horizontal parallax that layer 3 uses.
        int x = Math.abs(nextRandom()%range)-(scrollX>>2)/pixelScaleX;
        int y = 196608000/pixelScaleY-(mvY>>2)/pixelScaleY-maxScrollY/pixelScaleY+viewQuarterHeight/pixelScaleY;
        Screen.drawIcon(x, y, spriteIdx);
    }

    /**
     * The drawing order sets the depth: the sky first, then layers 3 and 2, then the flying
     * sprites, then layer 1 with its foreground scenery, then the sceneIndex 0 strip. drawEffects
     * passes 0, 1, 4 and 2 come between these, so effects appear at those depths.
     */
    private static void paintScene(Graphics graphics) {
        seedSceneryRandom();
        int mvY = (scrollY-maxScrollY);
        // Uses the quarter-speed vertical offset, the same as layer 3, so the sky bands stay
        // aligned with the farthest layer.
        int skyY = 196608000/pixelScaleY-(mvY>>2)/pixelScaleY-maxScrollY/pixelScaleY+viewQuarterHeight/pixelScaleY;
        if(sceneIndex == 0) {
            drawSkyBand(9369599, 16252923, 442, skyY, 9999, graphics);
        }
        if(sceneIndex == 2) {
            drawSkyBand(5410807, 14869447, 430, skyY, 9999, graphics);
        }
        if(sceneIndex == 4) {
            drawSkyBand(14480815, 15922330, 579, skyY, 9999, graphics);
        }
        if(sceneIndex == 1) {
            int skyBottom = drawSkyBand(9092847, 16770933, 425, skyY, 9999, graphics);
            graphics.setColor(16770933);
            graphics.fillRect(0, skyBottom, Screen.width, Screen.height>>1);
            drawFarSprite(404);
        }
        if(sceneIndex == 3) {
            // The inner band's bottom edge is passed as the outer band's limit, so the second
            // gradient starts where the first one ends.
            int skyBottom = drawSkyBand(16313548, 16752245, 468, skyY, drawSkyBand(16767877, 16313548, 466, skyY, 9999, graphics), graphics);
            graphics.setColor(16752245);
            graphics.fillRect(0, skyBottom, Screen.width, Screen.height>>1);
            drawFarSprite(423);
        }
        drawSpriteRow(3);
        drawLayerRow(3, false);
        drawEffects(graphics, 0);
        drawSpriteRow(2);
        drawLayerRow(2, false);
        drawEffects(graphics, 1);
        int flyY = (scrollY-maxScrollY);
        int mvX = -((scrollX>>1)/pixelScaleX);
        // Uses half-speed parallax, as layer 2 does, so the flying sprites seem to be at that
        // depth.
        int offY = -((flyY>>1)/pixelScaleY)-maxScrollY/pixelScaleY+viewQuarterHeight/pixelScaleY;
        for(int spriteIdx = 0; spriteIdx < launcherTimeLeft.length; spriteIdx++) {
            if(launcherTimeLeft[spriteIdx] > 0) {
                // Divides before it multiplies, so the movement is truncated. Example: from 0 to
                // 1000 over duration 3 moves 333 each step and ends at 999. launcherDuration must not
                // be zero for any slot that has time left.
                int d = launcherDuration[spriteIdx]-launcherTimeLeft[spriteIdx];
                int px = launcherStartX[spriteIdx]+(launcherEndX[spriteIdx]-launcherStartX[spriteIdx])/launcherDuration[spriteIdx]*d;
                int py = launcherStartY[spriteIdx]+(launcherEndY[spriteIdx]-launcherStartY[spriteIdx])/launcherDuration[spriteIdx]*d;
                Screen.drawIcon(px/pixelScaleX+mvX, py/pixelScaleY+offY, 202);
            }
        }
        drawEffects(graphics, 4);
        drawLayerRow(1, false);
        drawSpriteRow(1);
        drawLayerRow(1, true);
        if(sceneIndex == 0) {
            int stripX = -(scrollX/pixelScaleX);
            int y = 196608000/pixelScaleY-mvY/pixelScaleY-maxScrollY/pixelScaleY+viewQuarterHeight/pixelScaleY;
            // Both the strip and sprite 87 drift left one pixel every 50 ticks. Sprite 87 starts
            // from driftSpriteX at driftSpriteStartTime.
            int initX = stripX-(playTime-driftSpriteStartTime)/50+driftSpriteX/pixelScaleX;
            for(int xx = -(Screen.width*3); xx < 5000; xx += 176) {
                int dsX;
                if((dsX = stripX+xx-playTime/50%176) > -176 && dsX < Screen.width) {
                    Screen.drawIcon(dsX, y, 20);
                }
            }
            Screen.drawIcon(initX, y-15, 87);
        }
        drawEffects(graphics, 2);
        randomSeed = currentTime();
    }

    /**
     * A marker type below 20 is skipped. Types 20 to 39 draw ringIcons[type-20] and types 40 and
     * up draw targetIcons[type-40], each at the midpoint of its segment.
     */
    private static void drawMarkers() {
        if(ringGoal > 0 || targetGoal > 0) {
            for(int i = 0; i < markerSegments.length; i += 5) {
                if(markerSegments[i] >= 20) {
                    int x1 = markerSegments[i+1]/pixelScaleX-scrollX/pixelScaleX;
                    int y1 = markerSegments[i+2]/pixelScaleY-scrollY/pixelScaleY;
                    int x2 = markerSegments[i+3]/pixelScaleX-scrollX/pixelScaleX;
                    int y2 = markerSegments[i+4]/pixelScaleY-scrollY/pixelScaleY;
                    if(markerSegments[i] >= 40) {
                        Screen.drawIcon((x1+x2)>>1, (y1+y2)>>1, targetIcons[markerSegments[i]-40]);
                    } else {
                        Screen.drawIcon((x1+x2)>>1, (y1+y2)>>1, ringIcons[markerSegments[i]-20]);
                    }
                }
            }
        }
    }

    /**
     * Draws at the bounced position. The shake offset applies only to car 0 in state 3.
     */
    private static void drawCarSprite(int id) {
        int dx, dy;
        dx = carX[id]/pixelScaleX-scrollX/pixelScaleX;
        dy = ((carY[id]+sinkOffset[id])/pixelScaleY)-(scrollY/pixelScaleY);
        if(id == 0 && carStatus[0] == 3) {
            dx += nudgeX;
            dy += nudgeY;
        }
        short[] frames = playerFrames;
        if(id == 1) {
            frames = ghostCarFrames;
        }
        int bucket;
        // Divides a full turn into one bucket per frame and clamps the result, then reads the
        // array from the end. Example: with 16 frames each bucket is 5760, so angle 11520 gives
        // bucket 2 and draws frames[13].
        if((bucket = angle[id]/(92160/frames.length)) > (frames.length-1)) {
            bucket = (frames.length-1);
        }
        Screen.drawIcon(dx, dy, frames[(frames.length-1)-bucket]);
    }

    /**
     * Rotates (x, y) by the angle using the whole-entry part of the angle. The result goes into
     * the shared rotatedPoint array, so callers must read it before the next call.
     */
    private static void computeRotation(int angle, int x, int y) {
        short sin = sinTable[(angle>>8)%360];
        short cos = sinTable[((angle>>8)+90)%360];
        rotatedPoint[0] = (x*cos-y*sin)/360;
        rotatedPoint[1] = (x*sin+y*cos)/360;
    }

    /**
     * Keeps only the first five ids; later calls do nothing.
     */
    private static void queueMessage(int textId) {
        if(noticeCount < 5) {
            noticeIds[noticeCount] = textId;
            noticeCount++;
        }
    }

    /**
     * Moves scrollX only when car 0 leaves the band between a quarter and three quarters of
     * viewWidth. Vertically it follows the bounced y and never lets the lower push take scrollY
     * past maxScrollY. The upper check runs last, so it wins if both apply.
     */
    private static void clampScroll() {
        if((carX[0]-scrollX) >= viewWidth*3/4) {
            scrollX = carX[0]-viewWidth*3/4;
        }
        if((carX[0]-scrollX) <= viewWidth/4) {
            scrollX = carX[0]-viewWidth/4;
        }
        if((carY[0]+sinkOffset[0]-scrollY) >= 176947200-maxScrollY) {
            if((scrollY = carY[0]+sinkOffset[0]-(176947200-maxScrollY)) > maxScrollY) {
                scrollY = maxScrollY;
            }
        }
        if((carY[0]+sinkOffset[0]-scrollY) <= viewHeight/8) {
            scrollY = carY[0]+sinkOffset[0]-viewHeight/8;
        }
    }

    private static void stepCarPhysics(int idx, int dt) {
        // Example: dt 20 adds 90, which runs one step and carries 40 into the next call.
        stepAccumulators[idx] += dt*9/2;
        while(stepAccumulators[idx] >= 50) {
            if(idx == 0) {
                flightTime += 50;
            }
            stepAccumulators[idx] -= 50;
            int oldX = carX[idx];
            int oldY = carY[idx];
            // Saves where body point 1 (offset slots 2 and 3) is before the move; it becomes the
            // start of the segment tested against markerSegments below.
            computeRotation(angle[idx], surfacePoints[2][idx]>>12, surfacePoints[3][idx]>>12);
            prevPointX[idx] = oldX+(rotatedPoint[0]<<12);
            prevPointY[idx] = oldY+sinkOffset[idx]+(rotatedPoint[1]<<12);
            wetness[idx] += rainAmount[idx]*boostPercents[idx]/100;
            int boost = wetness[idx]/1000;
            velocityY[idx] += 50*gravityStrength/gravityDivisor;
            carSpeed[idx] = distance(velocityX[idx], velocityY[idx]);
            // Besides the gravityStrength on velocityY, a separate bounce speed builds up, scaled by
            // upgrade level, boost and gravityPercents. sinkOffset is added to every drawn and
            // tested y.
            int bounce = 50*gravityStrength*(1+strengthLevels[idx]+boost)/gravityDivisor/20*gravityPercents[idx]/100;
            sinkSpeed[idx] += bounce;
            sinkOffset[idx] += 50*sinkSpeed[idx];
            carX[idx] += velocityX[idx]*50;
            carY[idx] += velocityY[idx]*50;
            // The motion is reversed and shifted to whole units to give the airflow. Adding and
            // subtracting the lift vector gives front and back samples of that flow.
            int moveX = (oldX-carX[idx])>>12;
            int moveY = (oldY-carY[idx])>>12;
            int liftDx = windX[idx]*windFactor[idx]/100;
            int liftDy = windY[idx]*windFactor[idx]/100;
            int backX = moveX-liftDx;
            int backY = moveY-liftDy;
            int frontX = moveX+liftDx;
            int frontY = moveY+liftDy;
            int frontLen = distance(frontX, frontY);
            int backLen = distance(backX, backY);
            int torque = 0;
            int forceX = 0;
            int forceY = 0;
            for(int s = 0; s < surfaceCount[idx]; s++) {
                int surfaceAngle = wrapAngle(surfaceAngles[s][idx]+angle[idx]);
                int nx = cosScale(surfaceAngle, surfaceSizes[s][idx]);
                int ny = sinScale(surfaceAngle, surfaceSizes[s][idx]);
                int frontDot = angleBetween(frontX, frontY, nx, ny);
                int backDot = angleBetween(backX, backY, nx, ny);
                int grade;
                // The grade is capped at 3; each grade below 3 raises the lift coefficient by 8
                // and the torque coefficient by 5.
                if((grade = strengthLevels[idx]+boost/2) > 3) {
                    grade = 3;
                }
                forceX += frontDot*surfaceSizes[s][idx]*frontX*(liftCoefficient+((3-grade)<<3))/800000*liftFactor[idx]/100;
                forceY += frontDot*surfaceSizes[s][idx]*frontY*(liftCoefficient+((3-grade)<<3))/800000*liftFactor[idx]/100;
                // Surface 0 turns from the back flow and the other surfaces from the front flow.
                int turn = backDot*surfaceSizes[s][idx]*backLen*(torqueCoefficient+(3-grade)*5)/7000;
                if(s > 0) {
                    turn = frontDot*surfaceSizes[s][idx]*frontLen*(torqueCoefficient+(3-grade)*5)/7000;
                }
                // Finds the direction of turn by trying the surface turned 7 entries further on.
                // If the back dot grows, the torque is reversed, and if it is unchanged the
                // surface adds no torque.
                int turnedAngle = wrapAngle(surfaceAngles[s][idx]+angle[idx]+1792);
                int turnedDot;
                if((turnedDot = angleBetween(backX, backY, cosScale(turnedAngle, surfaceSizes[s][idx]), sinScale(turnedAngle, surfaceSizes[s][idx])))
                        == backDot) {
                    turn = 0;
                }
                if(turnedDot > backDot) {
                    turn = -turn;
                }
                // Surface 0 always adds its full torque; the other surfaces add torqueFactor
                // percent of theirs.
                int weight = 100;
                if(s != 0) {
                    weight = torqueFactor[idx];
                }
                torque += turn*weight/100;
            }
            velocityX[idx] += forceX;
            velocityY[idx] += forceY;
            carSpeed[idx] = distance(velocityX[idx], velocityY[idx]);
            long damping;
            // Slow cars get strong damping: the deficit in thousands is raised to the 8th power by
            // squaring three times, in long, so it cannot overflow. Example: speed 0 gives 17^8 =
            // 6975757441, and /5000000 gives 1395. Speed 7920 gives 20, which is raised to the
            // minimum of 100.
            if(carSpeed[idx] < 17920) {
                long slow = (17920-carSpeed[idx])/1000;
                for(int k = 0; k < 3; k++) {
                    slow *= slow;
                }
                if((damping = slow/5000000L) > 8000L) {
                    damping = 8000L;
                }
                if(damping < 100L) {
                    damping = 100L;
                }
            } else {
                damping = 100L;
            }
            // Between 60 and 120 table entries the damping is cut to a tenth.
            if(angle[idx] >= 15360 && angle[idx] <= 30720) {
                damping /= 10L;
            }
            int rotation;
            // Inside the open range from 90 to 270 entries the damping is subtracted, and outside
            // it is added, so it always turns the car toward the same side.
            if(angle[idx] < 69120 && angle[idx] > 23040) {
                rotation = (int)(torque-damping);
            } else {
                rotation = (int)(torque+damping);
            }
            // Adds up the size of every negative rotation of car 0.
            if(rotation < 0 && idx == 0) {
                spinTotal -= rotation;
            }
            angle[idx] += rotation;
            angle[idx] = wrapAngle(angle[idx]);
            int headingX = cosScale(angle[idx], carSpeed[idx]);
            int headingY = sinScale(angle[idx], carSpeed[idx]);
            // Pulls the velocity halfway toward the new heading each step and keeps its speed, so
            // the car moves more and more along where it points.
            int adjustX = (headingX-velocityX[idx])>>1;
            int adjustY = (headingY-velocityY[idx])>>1;
            velocityX[idx] += adjustX;
            velocityY[idx] += adjustY;
            // Tests surfaceCount*2 body points; point p uses offset slots 2p and 2p+1. Only point
            // 1 is tested against markerSegments, along its path since prevPointX/Y. Car 1 can hit only
            // markerSegments of type 40 and up.
            for(int point = 0; point < surfaceCount[idx]<<1; point++) {
                computeRotation(angle[idx], surfacePoints[point<<1][idx]>>12, surfacePoints[(point<<1)+1][idx]>>12);
                int pointX = carX[idx]+(rotatedPoint[0]<<12);
                int pointY = carY[idx]+sinkOffset[idx]+(rotatedPoint[1]<<12);
                if(point == 1 && (ringGoal > 0 || targetGoal > 0)) {
                    for(int m = 0; m < markerSegments.length; m += 5) {
                        if(markerSegments[m] >= 20 && (idx == 0 || markerSegments[m] >= 40)) {
                            int fromX = prevPointX[idx]>>16;
                            int fromY = prevPointY[idx]>>16;
                            int toX = pointX>>16;
                            int toY = pointY>>16;
                            int mx1 = markerSegments[m+1]>>16;
                            int my1 = markerSegments[m+2]>>16;
                            int mx2 = markerSegments[m+3]>>16;
                            int my2 = markerSegments[m+4]>>16;
                            // Intersection of the point's path with the marker segment, in 8-bit fixed point
                            boolean hit;
                            int denom;
                            if((denom = fromX*(my2-my1)+toX*(my1-my2)+mx2*(toY-fromY)+mx1*(fromY-toY)) != 0) {
                                // t is the position along the point's path and u the position
                                // along the marker, with 256 meaning the far end, so a hit needs
                                // both within 0 to 256. hitX and hitY are updated whenever the
                                // lines are not parallel, even when there is no hit.
                                int t = ((fromX*(my2-my1)+mx1*(fromY-my2)+mx2*(my1-fromY))<<8)/denom;
                                int u = -((fromX*(my1-toY)+toX*(fromY-my1)+mx1*(toY-fromY))<<8)/denom;
                                hitX = fromX+((t*(toX-fromX))>>8);
                                hitY = fromY+((t*(toY-fromY))>>8);
                                hit = 0 <= t && t <= 256 && 0 <= u && u <= 256;
                            } else {
                                hit = false;
                            }
                            if(hit) {
                                int centerX = 0;
                                int centerY = 0;
                                if(idx == 0) {
                                    centerX = ((markerSegments[m+1]>>16)+(markerSegments[m+3]>>16))>>1;
                                    centerY = ((markerSegments[m+2]>>16)+(markerSegments[m+4]>>16))>>1;
                                    int halfLen = distance((markerSegments[m+1]>>16)-(markerSegments[m+3]>>16),
                                            (markerSegments[m+2]>>16)-(markerSegments[m+4]>>16))>>1;
                                    // How close to the marker's centre the hit was, 1..100
                                    int accuracy;
                                    // Example: with halfLen 50 and a hit 10 from the centre,
                                    // accuracy is (50-10)*100/50 = 80. A ring then scores 80/2+50
                                    // = 90, so a ring always scores between 50 and 100.
                                    if((accuracy = (halfLen-distance(centerX-hitX, centerY-hitY))*100/halfLen) < 1) {
                                        accuracy = 1;
                                    }
                                    if(accuracy > 100) {
                                        accuracy = 100;
                                    }
                                    if(markerSegments[m] >= 40) {
                                        targetHitScore += accuracy;
                                        // A counter goes up for each accurate hit above 80;
                                        // achievement 1 unlocks on the third in mode 2, and
                                        // achievement 2 when the count equals the number of
                                        // markerSegments records.
                                        if(gameMode == 2 && achievementProgress[1] < 127 && accuracy > 80) {
                                            achievementProgress[1]++;
                                            if(achievementProgress[1] == 3) {
                                                unlockAchievement(1);
                                            }
                                        }
                                    } else {
                                        ringScore += (accuracy>>1)+50;
                                        if(achievementProgress[2] < 127 && accuracy > 80) {
                                            achievementProgress[2]++;
                                            if(achievementProgress[2] == markerSegments.length/5) {
                                                unlockAchievement(2);
                                            }
                                        }
                                    }
                                }
                                // Both cars call endFlight on a marker of type 40 or more. When car
                                // 0 passes a ring, its type drops below 20, so it is never drawn
                                // or tested again, and 20 particles start at its centre.
                                if(markerSegments[m] >= 40) {
                                    endFlight(idx);
                                } else if(idx == 0) {
                                    markerSegments[m] -= 20;
                                    for(int n = 0; n < 20; n++) {
                                        addEffect((byte)1, centerX<<16, centerY<<16, nextRandom()%10000, nextRandom()%10000, 0, 2);
                                    }
                                }
                            }
                        }
                    }
                }
                // If any point goes below the fixed ground line, the car is moved up by the
                // excess, endFlight is called, and the remaining points are skipped for this step.
                if(pointY > 202833920) {
                    carY[idx] -= pointY-202833920;
                    endFlight(idx);
                    break;
                }
            }
            // Distance and maxHeight change only while car 0 is in state 1. Height is measured
            // upward from a fixed line to the bounced y.
            if(idx == 0 && carStatus[0] == 1) {
                flightDistance = carX[0]-10922666;
                if(176947200-(carY[0]+sinkOffset[0]) > maxHeight) {
                    maxHeight = 176947200-(carY[0]+sinkOffset[0]);
                }
            }
            // State 2 ends this call at once. Time already added stays in stepAccumulators for
            // later calls.
            if(carStatus[idx] == 2) {
                return;
            }
        }
    }

    /*
     * Records and replays per-car runs, tracks best results, handles end-of-stage progression and runs
     * a pool of up to 1000 particle effects for the game canvas. endFlight records new bests, and
     * saveGhost serializes index 0 of each per-car array into a blob chosen by slot. loadGhost reads
     * that blob back into index 1, so a second car reproduces the saved values. Launchers queued by
     * spawnLauncher count down in updateLaunchers and then burst into particles through addEffect.
     * updateEffects moves and compacts the parallel effect arrays each tick, and drawEffects renders
     * one parallax layer at a time. Nearly all state is static and shared, so the tables (sinTable,
     * effectLifespans, the per-car and effect arrays) must already be allocated before any of these
     * run.
     */

    /**
     * Marks the car slot as status 2. For slot 0 it also compares three running values with the
     * stored bests bestDistance, bestHeight and bestSpin. Each value that is higher gets stored, a blob is
     * saved under index 0, 1 or 2, and a matching flag is raised. Mode 0 never records a best.
     */
    private static void endFlight(int slot) {
        // skip unless the label hash matches the stored checksum
        if (checksumB != hashString(messages[19]) - keyOffset) {
            return;
        }
        carStatus[slot] = 2;
        if (slot == 0) {
            fastForward = false;
            // The shift by 19 scales the raw value before comparing; for example, 104857600 >> 19
            // gives 200.
            if (bestDistance < flightDistance >> 19 && gameMode != 0) {
                bestDistance = flightDistance >> 19;
                saveGhost(0);
                newDistanceBest = true;
            }
            if (bestHeight < maxHeight >> 19 && gameMode != 0) {
                bestHeight = maxHeight >> 19;
                saveGhost(1);
                newHeightBest = true;
            }
            if (bestSpin < spinTotal >> 8 && gameMode != 0) {
                bestSpin = spinTotal >> 8;
                saveGhost(2);
                newSpinBest = true;
            }
            // All three thresholds equal 200 after the same scaling as the bests (104857600 >> 19
            // and 51200 >> 8). The unlock happens only while the flag is still below 127.
            if (flightDistance >= 104857600 && maxHeight >= 104857600 && spinTotal >= 51200
                    && (achievementProgress[8] < 127)) {
                unlockAchievement(8);
            }
            // Mode 2 computes the score before the menu refresh, so the menu shows the new score.
            if (gameMode == 2) {
                computeScore();
            }
            updateSoftkeys();
        }
    }

    /**
     * Writes column 0 of the five 2D arrays, then fifteen single values, in a fixed order that
     * loadGhost must read back in the same sequence. Only slots 0 to 2 have a blob key; any other
     * slot serializes data but stores nothing. The 124 is only the starting buffer capacity. Any
     * exception is swallowed, so the code after the try block, including saveGame, always runs.
     */
    private static void saveGhost(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(124);
            DataOutputStream out = new DataOutputStream(bytes);
            for (int idx = 0; idx < surfaceLengths.length; idx++) {
                out.writeInt(surfaceLengths[idx][0]);
            }

            for (int idx = 0; idx < surfaceSizes.length; idx++) {
                out.writeInt(surfaceSizes[idx][0]);
            }

            for (int idx = 0; idx < surfaceAngles.length; idx++) {
                out.writeInt(surfaceAngles[idx][0]);
            }

            for (int idx = 0; idx < surfaceOffsets.length; idx++) {
                out.writeInt(surfaceOffsets[idx][0]);
            }

            for (int idx = 0; idx < surfacePoints.length; idx++) {
                out.writeInt(surfacePoints[idx][0]);
            }

            out.writeInt(powerPercents[0]);
            out.writeInt(boostPercents[0]);
            out.writeInt(gravityPercents[0]);
            out.writeInt(liftFactor[0]);
            out.writeInt(torqueFactor[0]);
            out.writeInt(windFactor[0]);
            out.writeInt(surfaceCount[0]);
            out.writeInt(strengthLevels[0]);
            out.writeInt(styles[0]);
            out.writeInt(tailAngles[0]);
            out.writeInt(windX[0]);
            out.writeInt(windY[0]);
            out.writeInt(rainAmount[0]);
            out.writeInt(launchAngles[0]);
            out.writeInt(launchPowers[0]);
            byte[] data = bytes.toByteArray();
            if (slot == 0) {
                Screen.saveRecord("ghost0", data);
            }

            if (slot == 1) {
                Screen.saveRecord("ghost1", data);
            }

            if (slot == 2) {
                Screen.saveRecord("ghost2", data);
            }
        } catch (Exception ex) {
        }
        // replaySlot is the slot that loadGhost replays in mode 3. Overwriting that slot resets
        // the tracks before saving.
        if (replaySlot == slot && gameMode == 3) {
            copyToReplaySlot();
        }

        saveGame();
    }

    /**
     * Brings an angle into the range 0 to 92159 by repeated add or subtract. For example, -100
     * becomes 92060 and 184400 becomes 80. A value far out of range loops once per whole wrap.
     */
    private static int wrapAngle(int angle) {
        while (angle >= 92160) {
            angle -= 92160;
        }
        while (angle < 0) {
            angle += 92160;
        }
        return angle;
    }

    /**
     * Returns a folded angle from 0 to 90 by looking up angleTable with the normalized dot
     * product. It returns 0 when either vector has zero length, which also avoids dividing by
     * zero.
     */
    private static int angleBetween(int x1, int y1, int x2, int y2) {
        int dot = x1 * x2 + y1 * y2;
        int denom;
        if ((denom = distance(x1, y1) * distance(x2, y2)) == 0) {
            return 0;
        }
        int index;
        // The dot product is scaled to -359..359 and clamped, so index + 359 stays inside 0..718
        // of angleTable.
        if ((index = dot * 360 / denom) < -359) {
            index = -359;
        }
        if (index > 359) {
            index = 359;
        }
        int result;
        // Folding example: a looked-up -120 becomes 120, then 180 - 120 = 60. A value of 200
        // becomes 20 after subtracting 180.
        if ((result = angleTable[index + 359]) < 0) {
            result = -result;
        }
        if (result >= 180) {
            result -= 180;
        }
        if (result > 90) {
            result = 180 - result;
        }
        return result;
    }

    /**
     * Always sets activePage to 1. It either ends autopilot and starts a 400-unit pageSlidePosition, or
     * sets pageSliding. In mode 3 it loads the blob for slot replaySlot into index 1 and sets
     * ghostLoaded according to whether the blob existed.
     */
    private static void loadGhost() {
        activePage = 1;
        if (overviewMode) {
            overviewMode = false;
            pageSlidePosition = 400;
        } else {
            pageSliding = true;
        }
        if (gameMode == 3) {
            final int ghostSlot = replaySlot;
            try {
                byte[] data = null;
                if (ghostSlot == 0) {
                    data = Screen.loadRecord("ghost0");
                }

                if (ghostSlot == 1) {
                    data = Screen.loadRecord("ghost1");
                }

                if (ghostSlot == 2) {
                    data = Screen.loadRecord("ghost2");
                }

                // A missing blob leaves the replay arrays as they were and sets ghostLoaded to false.
                // A read exception partway through leaves index 1 partly overwritten and ghostLoaded
                // unchanged.
                if (data != null) {
                    ByteArrayInputStream bis = new ByteArrayInputStream(data);
                    DataInputStream dis = new DataInputStream(bis);
                    // The read order must match the write order in saveGhost exactly, or every
                    // later field shifts.
                    for (int idx = 0; idx < surfaceLengths.length; idx++) {
                        surfaceLengths[idx][1] = dis.readInt();
                    }

                    for (int idx = 0; idx < surfaceSizes.length; idx++) {
                        surfaceSizes[idx][1] = dis.readInt();
                    }

                    for (int idx = 0; idx < surfaceAngles.length; idx++) {
                        surfaceAngles[idx][1] = dis.readInt();
                    }

                    for (int idx = 0; idx < surfaceOffsets.length; idx++) {
                        surfaceOffsets[idx][1] = dis.readInt();
                    }

                    for (int idx = 0; idx < surfacePoints.length; idx++) {
                        surfacePoints[idx][1] = dis.readInt();
                    }

                    powerPercents[1] = dis.readInt();
                    boostPercents[1] = dis.readInt();
                    gravityPercents[1] = dis.readInt();
                    liftFactor[1] = dis.readInt();
                    torqueFactor[1] = dis.readInt();
                    windFactor[1] = dis.readInt();
                    surfaceCount[1] = dis.readInt();
                    strengthLevels[1] = dis.readInt();
                    styles[1] = dis.readInt();
                    tailAngles[1] = dis.readInt();
                    windX[1] = dis.readInt();
                    windY[1] = dis.readInt();
                    rainAmount[1] = dis.readInt();
                    launchAngles[1] = dis.readInt();
                    launchPowers[1] = dis.readInt();
                    // After loading, the replay car's derived fields are rebuilt: fixed aim
                    // values, angle and carSpeed copied from launchAngles and launchPowers, aim recomputed from
                    // those, and bullet state zeroed.
                    carX[1] = 10922666;
                    carY[1] = 176947200;
                    angle[1] = launchAngles[1];
                    carSpeed[1] = launchPowers[1];
                    velocityX[1] = cosScale(angle[1], carSpeed[1]);
                    velocityY[1] = sinScale(angle[1], carSpeed[1]);
                    sinkSpeed[1] = 0;
                    sinkOffset[1] = 0;
                    bulletSpeed[1] = 0;

                    ghostLoaded = true;
                } else {
                    ghostLoaded = false;
                }
            } catch (Exception ex) {
            }

        }
        updateSoftkeys();
    }

    /**
     * Each waypoint record has 5 ints, and fields 1 to 4 hold two points. Each call centres the
     * camera on the midpoint of the current record and then moves to the next one. After the last
     * whole record, autopilot ends and scrolling returns to (0, maxScrollY).
     */
    private static void advancePath() {
        if (pathIndex < markerSegments.length / 5) {
            int x0 = markerSegments[pathIndex * 5 + 1];
            int y0 = markerSegments[pathIndex * 5 + 2];
            int x1 = markerSegments[pathIndex * 5 + 3];
            int y1 = markerSegments[pathIndex * 5 + 4];
            // Since + binds tighter than >>, this is (x0 + x1) / 2. For example, x0 = 100, x1 =
            // 300 and viewWidth = 240 give 200 - 120 = 80.
            cameraTargetX = (x0 + x1 >> 1) - (viewWidth >> 1);
            cameraTargetY = (y0 + y1 >> 1) - (viewHeight >> 1);
            pathIndex++;
            return;
        }
        overviewMode = false;
        scrollX = 0;
        scrollY = maxScrollY;
    }

    /**
     * Handles the end of a stage according to gameMode, always clearing fastForward and setting
     * stageFinished first.
     */
    private static void finishStage() {
        fastForward = false;
        stageFinished = true;

        if (gameMode == 0) {
            copyToReplaySlot();
            Screen.setState(48);
        }
        if (gameMode == 1) {
            copyToReplaySlot();
            levelGoalsMet = false;
            // Each of the five goals counts as met when reached or when its target is 0 or less,
            // so a zero target disables that goal.
            if (((flightDistance >> 19 >= distanceGoal) || distanceGoal <= 0)
                    && (maxHeight >> 19 >= heightGoal || heightGoal <= 0)
                    && (spinTotal >> 8 >= spinGoal || spinGoal <= 0)
                    && (ringScore >= ringGoal || ringGoal <= 0)
                    && (targetHitScore >= targetGoal || targetGoal <= 0)) {
                for (int i = 0; i < 3; i++) {
                    // Math.abs keeps the kind in 12 to 14 even when Java's % returns a negative
                    // remainder. The position divisors need viewWidth >= 2 and viewHeight >= 6 to be
                    // nonzero.
                    spawnLauncher(Math.abs(nextRandom() % 3) + 12, (scrollX >> 1) + (viewWidth >> 1) + (nextRandom() % ((viewWidth << 1) / 3)), scrollY + (nextRandom() % (viewHeight / 6)));
                }
                levelGoalsMet = true;
                // Progress moves only when careerLevel has caught up with unlockedLevel. unlockedLevel
                // stops one step before a multiple of 25; for example, 23 becomes 24, but 24 stays
                // 24. At that point unlockedDifficulty can rise, to at most 2.
                if (careerLevel == unlockedLevel) {
                    if ((unlockedLevel + 1) % 25 != 0) {
                        unlockedLevel++;
                    } else if (careerDifficulty == unlockedDifficulty && unlockedDifficulty < 2) {
                        unlockedDifficulty++;
                    }

                    saveGame();
                }
                // This keeps careerLevel in step with unlockedLevel. With both at 5, unlockedLevel
                // becomes 6 and then careerLevel becomes 6. At the boundary, 24 and 24 give
                // careerLevel 25.
                if (careerLevel < unlockedLevel || (unlockedLevel + 1) % 25 == 0) {
                    careerLevel++;
                }
            }
            Screen.setState(48);
        }
        if (gameMode == 2) {
            copyToReplaySlot();
            endAttempt();
        }
        if (gameMode == 3) {
            Screen.setState(48);
        }
    }

    /**
     * Fills the first idle launcher slot; when every slot is busy, the request is dropped
     * silently. The launcher starts one viewHeight below its target with a small horizontal jitter,
     * and the jitter needs viewWidth >= 4 for a nonzero divisor.
     */
    private static void spawnLauncher(int kind, int x, int y) {
        for (int idx = 0; idx < launcherTimeLeft.length; idx++) {
            if (launcherTimeLeft[idx] <= 0) {
                launcherStartX[idx] = x + (nextRandom() % (viewWidth >> 2));
                launcherStartY[idx] = y + viewHeight;
                launcherEndX[idx] = x;
                launcherEndY[idx] = y;
                // The countdown is 3000 plus a remainder within (-750, 750). launcherDuration keeps this
                // start value so updateLaunchers can interpolate the position.
                launcherTimeLeft[idx] = 3000 + (nextRandom() % 750);
                launcherDuration[idx] = launcherTimeLeft[idx];
                launcherKind[idx] = kind;
                return;
            }
        }
    }

    /**
     * Runs every launcher's countdown down by dt. While a launcher is still counting and fire is
     * set, it leaves a kind-15 trail particle on the line from start to target.
     */
    private static void updateLaunchers(int dt, boolean fire) {
        for (int idx = 0; idx < launcherTimeLeft.length; idx++) {
            if (launcherTimeLeft[idx] > 0) {
                launcherTimeLeft[idx] -= dt;
                if (launcherTimeLeft[idx] <= 0) {
                    // countdown expired: burst into 100 particles around the target
                    int kind = launcherKind[idx];
                    int tx = launcherEndX[idx];
                    int ty = launcherEndY[idx];
                    int shots = 100;
                    for (int s = 0; s < shots; s++) {
                        // deg is 0 to 359 and sinTable[deg + 90] serves as the cosine, giving a
                        // random direction. The speed scale is 1625 to 27624.
                        int deg = Math.abs(nextRandom() % 360);
                        int scale = Math.abs(nextRandom() % 26000) + 1625;
                        // The negative delay, up to half the kind's duration, makes addEffect
                        // start each particle partway through its life, which staggers the burst.
                        addEffect((byte) kind, tx, ty, sinTable[deg] * scale / 360,
                                sinTable[(deg + 90) % 360] * scale / 360,
                                -Math.abs(nextRandom() % (effectLifespans[kind] >> 1)), 1);
                    }
                } else if (fire) {
                    // The position divides by launcherDuration before multiplying by elapsed. For example,
                    // a difference of -64000 over 3200 gives -20 per unit, so at elapsed 1600 the
                    // offset is -32000. A difference smaller than launcherDuration truncates to no
                    // movement.
                    int elapsed = launcherDuration[idx] - launcherTimeLeft[idx];
                    addEffect((byte) 15, launcherStartX[idx] + ((launcherEndX[idx] - launcherStartX[idx]) / launcherDuration[idx]) * elapsed, launcherStartY[idx] + (launcherEndY[idx] - launcherStartY[idx]) / launcherDuration[idx] * elapsed, nextRandom() % -800, nextRandom() % -800, -Math.abs(nextRandom() % 200), 1);
                }
            }
        }
    }

    /**
     * Empties the pool by zeroing the kinds and counts and stops all launchers. The coordinate
     * arrays are left as they are, since addEffect overwrites them.
     */
    private static final void clearEffects() {
        for (int idx = 0; idx < 1000; idx++) {
            effectKind[idx] = 0;
        }
        effectCount = 0;
        enemyCount = 0;
        bomberCount = 0;
        for (int idx = 0; idx < launcherTimeLeft.length; idx++) {
            launcherTimeLeft[idx] = 0;
        }
    }

    /**
     * Appends an effect, and ignores it once 1000 are live. The delay sets the starting life
     * relative to the kind's duration.
     */
    private static final void addEffect(byte type, int x, int y, int velX, int velY, int delay, int layer) {
        if (effectCount >= 1000) {
            return;
        }
        effectKind[effectCount] = type;
        effectPosX[effectCount] = x;
        effectPosY[effectCount] = y;
        effectSpeedX[effectCount] = velX;
        effectSpeedY[effectCount] = velY;
        effectParallaxLayer[effectCount] = layer;
        int duration = effectLifespans[type];
        int life;
        // A delay of 0 subtracts a random 0 to 255 from the life. Otherwise the life is duration +
        // delay: a positive delay keeps the effect hidden and still until its life drops below the
        // duration, and a negative one starts it partway through. For example, duration 800 with
        // delay 200 gives life 1000, hidden for the first 200.
        if (delay == 0) {
            life = duration - (nextRandom() & 0xff);
        } else {
            life = duration + delay;
        }
        effectLifeLeft[effectCount] = life;
        effectCount++;
    }

    /**
     * Decrements each effect's life by dt. Only effects whose life is below their duration are
     * moved, given per-kind forces, or removed.
     */
    private static final void updateEffects(int dt) {
        for (int idx = 0; idx < effectCount; idx++) {
            effectLifeLeft[idx] -= dt;
            if (effectLifeLeft[idx] < effectLifespans[effectKind[idx]]) {
                int remove = 0;
                if (effectLifeLeft[idx] > 0) {
                    effectPosX[idx] += effectSpeedX[idx] * dt;
                    effectPosY[idx] += effectSpeedY[idx] * dt;
                    switch (effectKind[idx]) {
                        case 1:
                            // Kind 1 gets gravity of 4 per dt, and kinds 5 and 6 get 64 per dt.
                            effectSpeedY[idx] += dt << 2;
                            break;
                        case 2:
                        case 3:
                        case 4:
                            // Kinds 3 and 4 drift sideways by windX[0] scaled by vertical speed,
                            // and kind 3 also shifts left by a fixed 80 scaled the same way. All
                            // of kinds 2 to 4 are removed once y reaches 196608000.
                            if (windX[0] != 0 && effectKind[idx] != 2) {
                                effectPosX[idx] += dt * windX[0] * (effectSpeedY[idx] >> 7);
                            }
                            if (effectPosY[idx] >= 196608000) {
                                remove = 1;
                            }
                            if (effectKind[idx] == 3) {
                                effectPosX[idx] -= dt * 80 * (effectSpeedY[idx] >> 7);
                            }
                            break;
                        case 5:
                        case 6:
                            effectSpeedY[idx] += dt << 6;
                            break;
                        case 12:
                        case 13:
                        case 14:
                            // Kinds 12 to 14 get gravity of dt << 2 plus drag that removes dt/800
                            // of each velocity. For example, dt 40 with vx 800 loses 40.
                            effectSpeedY[idx] += dt * 1 << 2;
                            effectSpeedX[idx] -= effectSpeedX[idx] * (dt * 1) / 800;
                            effectSpeedY[idx] -= effectSpeedY[idx] * (dt * 1) / 800;
                            break;
                        case 16:
                        case 17:
                        case 18:
                            effectSpeedY[idx] += dt << 1;
                            if (windX[0] != 0) {
                                effectPosX[idx] += dt * windX[0] * (effectSpeedY[idx] >> 7);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    remove = 1;
                }
                // persistent kinds stay while they are still near the visible area
                if (remove != 0 && (effectKind[idx] == 8 || effectKind[idx] == 10 || effectKind[idx] == 19 || effectKind[idx] == 9 || effectKind[idx] == 7 || effectKind[idx] == 11 || effectKind[idx] >= 20 && effectKind[idx] <= 31)) {
                    int layerOffset;
                    // Parallax for the bounds test: layer 0 scrolls at a quarter, layer 1 at half,
                    // layers 2 and 4 at full, and the rest at double speed.
                    switch (effectParallaxLayer[idx]) {
                        case 0:
                            layerOffset = -((scrollX >> 2) / pixelScaleX);
                            break;
                        case 1:
                            layerOffset = -((scrollX >> 1) / pixelScaleX);
                            break;
                        case 2:
                        case 4:
                            layerOffset = -(scrollX / pixelScaleX);
                            break;
                        default:
                            layerOffset = -((scrollX << 1) / pixelScaleX);
                            break;
                    }
                    int screenPos;
                    if ((screenPos = effectPosX[idx] / pixelScaleX + layerOffset) > -30 && screenPos < Screen.height + 30) {
                        remove = 0;
                    }
                }
                // Removing a kind in 20 to 31 or a kind 19 decrements enemyCount or
                // bomberCount, so those counts stay in step with the pool.
                if (remove != 0) {
                    if (effectKind[idx] >= 20 && effectKind[idx] <= 31) {
                        enemyCount--;
                    }
                    if (effectKind[idx] == 19) {
                        bomberCount--;
                    }
                    effectKind[idx] = 0;
                    // move the last effect into the freed slot
                    if (idx < effectCount - 1) {
                        effectKind[idx] = effectKind[effectCount - 1];
                        effectPosX[idx] = effectPosX[effectCount - 1];
                        effectPosY[idx] = effectPosY[effectCount - 1];
                        effectSpeedX[idx] = effectSpeedX[effectCount - 1];
                        effectSpeedY[idx] = effectSpeedY[effectCount - 1];
                        effectLifeLeft[idx] = effectLifeLeft[effectCount - 1];
                        effectParallaxLayer[idx] = effectParallaxLayer[effectCount - 1];
                        idx--;
                    }
                    effectCount--;
                }
            }
        }
    }

    /**
     * Draws only the effects on the given layer that have become visible, meaning life below
     * duration. World coordinates are divided by pixelScaleX and pixelScaleY, and a per-layer
     * scroll offset is added.
     */
    private static final void drawEffects(Graphics graphics, int layer) {
        // skip unless the label hash matches the stored checksum
        if (checksumA != hashString(messages[15]) - keyOffset) {
            return;
        }
        for (int idx = 0; idx < effectCount; idx++) {
            if (effectParallaxLayer[idx] == layer && effectLifeLeft[idx] < effectLifespans[effectKind[idx]]) {
                // Parallax layers scroll vertically by scrollY minus maxScrollY at their rate,
                // then shift by -maxScrollY/pixelScaleY and +viewQuarterHeight/pixelScaleY. Layers 2 and 4
                // use plain scrollY.
                int relY = scrollY - maxScrollY;
                int offX;
                int offY;
                switch (effectParallaxLayer[idx]) {
                    case 0:
                        offX = -((scrollX >> 2) / pixelScaleX);
                        offY = -((relY >> 2) / pixelScaleY) - (maxScrollY / pixelScaleY) + viewQuarterHeight / pixelScaleY;
                        break;
                    case 1:
                        offX = -((scrollX >> 1) / pixelScaleX);
                        offY = -((relY >> 1) / pixelScaleY) - (maxScrollY / pixelScaleY) + viewQuarterHeight / pixelScaleY;
                        break;
                    case 2:
                    case 4:
                        offX = -(scrollX / pixelScaleX);
                        offY = -(scrollY / pixelScaleY);
                        break;
                    default:
                        offX = -((scrollX << 1) / pixelScaleX);
                        offY = -((relY << 1) / pixelScaleY) - (maxScrollY / pixelScaleY) + viewQuarterHeight / pixelScaleY;
                        break;
                }
                int sx = effectPosX[idx] / pixelScaleX + offX;
                int sy = effectPosY[idx] / pixelScaleY + offY;
                switch (effectKind[idx]) {
                    case 2:
                        graphics.setColor(16711680);
                        // Layers 0 and 1 draw kind 2 with sprite 201, and the nearer layers use
                        // 200.
                        if (effectParallaxLayer[idx] < 2) {
                            Screen.drawIcon(sx, sy, 201);
                            break;
                        }
                        Screen.drawIcon(sx, sy, 200);
                        break;
                    case 3:
                    case 4:
                        int sprite = 474;
                        int frames = 7;
                        if (effectKind[idx] == 4) {
                            sprite = 437;
                            frames = 4;
                        }
                        int scale;
                        // scale swings with life through sinTable on a 3600-unit cycle. Kinds 3
                        // and 4 are drawn offset by rotatedPoint.
                        computeRotation(((scale = sinTable[effectLifeLeft[idx] / 10 % 360] * 50 / 360) + 90) << 8, 300, 0);
                        if (sprite == 437) {
                            // Kind 4 cycles its 4 frames every 260 units of life.
                            int animStep = effectLifeLeft[idx] / 260 % frames;
                            Screen.drawAnim(sx + (rotatedPoint[0] << 16) / pixelScaleX, sy + (rotatedPoint[1] << 16) / pixelScaleY, sprite, animStep);
                            break;
                        }
                        int count;
                        // For kind 3, the frame comes from scale in steps of 100 / 7 = 14 and is
                        // clamped to 0 to 6. For example, a scale of 20 gives 70 / 14 = 5, so
                        // frame 7 - 1 - 5 = 1 is drawn.
                        if ((count = (scale + 50) / (100 / frames)) > frames - 1) {
                            count = frames - 1;
                        }
                        if (count < 0) {
                            count = 0;
                        }
                        int frameId = Screen.getFrame(sprite, frames - 1 - count);
                        Screen.drawIcon(sx + (rotatedPoint[0] << 16) / pixelScaleX, sy + (rotatedPoint[1] << 16) / pixelScaleY, frameId);
                        break;
                    case 1:
                    case 5:
                    case 6:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        int sprite1 = -1;
                        int frames1 = -1;
                        if (effectKind[idx] == 5) {
                            sprite1 = 487;
                            frames1 = 10;
                        } else if (effectKind[idx] == 6) {
                            sprite1 = 470;
                            frames1 = 3;
                        } else if (effectKind[idx] == 12) {
                            sprite1 = 516;
                            frames1 = 8;
                        } else if (effectKind[idx] == 13) {
                            sprite1 = 498;
                            frames1 = 8;
                        } else if (effectKind[idx] == 14) {
                            sprite1 = 507;
                            frames1 = 8;
                        } else if (effectKind[idx] == 15) {
                            sprite1 = 530;
                            frames1 = 5;
                        } else if (effectKind[idx] == 1) {
                            sprite1 = 525;
                            frames1 = 4;
                        }
                        // Life is split into frames1 equal spans, and the frame index is reversed
                        // so the animation moves forward as life runs down. For example, duration
                        // 800 with 8 frames gives a span of 100: life 750 draws frame 0, and life
                        // 50 draws frame 7.
                        int span = effectLifespans[effectKind[idx]] / frames1;
                        int frame;
                        if ((frame = effectLifeLeft[idx] / span) > frames1 - 1) {
                            frame = frames1 - 1;
                        }
                        if (frame < 0) {
                            frame = 0;
                        }
                        Screen.drawIcon(sx, sy, Screen.getFrame(sprite1, frames1 - 1 - frame));
                        break;
                    case 7:
                        Screen.drawIcon(sx, sy, 402);
                        break;
                    case 8:
                        Screen.drawIcon(sx, sy, 104);
                        break;
                    case 9:
                        Screen.drawIcon(sx, sy, 101);
                        // Kind 9 draws its base sprite plus a two-frame overlay that toggles every
                        // 50 units of life.
                        Screen.drawAnim(sx, sy, 427, effectLifeLeft[idx] / 50 % 2);
                        break;
                    case 11:
                        // Kinds 11 and 19 cycle through four frames every 160 units of life.
                        Screen.drawAnim(sx, sy, 574, effectLifeLeft[idx] / 160 % 4);
                        break;
                    case 19:
                        Screen.drawAnim(sx, sy, 432, effectLifeLeft[idx] / 160 % 4);
                        break;
                    // Kinds 20 to 31 each draw a single fixed sprite.
                    case 20:
                        Screen.drawIcon(sx, sy, 2);
                        break;
                    case 21:
                        Screen.drawIcon(sx, sy, 3);
                        break;
                    case 22:
                        Screen.drawIcon(sx, sy, 4);
                        break;
                    case 23:
                        Screen.drawIcon(sx, sy, 34);
                        break;
                    case 24:
                        Screen.drawIcon(sx, sy, 33);
                        break;
                    case 25:
                        Screen.drawIcon(sx, sy, 420);
                        break;
                    case 26:
                        Screen.drawIcon(sx, sy, 158);
                        break;
                    case 27:
                        Screen.drawIcon(sx, sy, 157);
                        break;
                    case 28:
                        Screen.drawIcon(sx, sy, 156);
                        break;
                    case 29:
                        Screen.drawIcon(sx, sy, 90);
                        break;
                    case 30:
                        Screen.drawIcon(sx, sy, 89);
                        break;
                    case 31:
                        Screen.drawIcon(sx, sy, 88);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /*
     * Shows a full-screen splash canvas that decrypts a packed resource blob, fills messages with
     * decimal strings taken from it, and paints the contained image centred on black. The blob is read
     * by unpackData, which keys an RC4 stream with a SHA-1 digest and checks a SHA-1 trailer; both
     * algorithms keep their state in instance fields, so a digest must always follow the order
     * resetDigest, update as often as needed, then digest. run() repaints at a fixed frame delay until
     * the accumulated keyOffset reaches inputTime, then raises the static run count and calls finishSplash().
     * fillTiles and drawFrame draw tiled panels through Screen.
     */

    /**
     * Tiles tileId over the rectangle row by row under a clip set to that rectangle, so partial
     * tiles at the right and bottom are cut off; a tileId below 0 draws nothing. Example: height
     * 40 with 16-pixel tiles draws rows at y, y+16 and y+32, then stops because y+48 >= y+40.
     */
    private static void fillTiles(int x, int y, int width, int height, int tileId, Graphics graphics) {
        if (tileId > -1) {
            int clipXOld = graphics.getClipX();
            int clipYOld = graphics.getClipY();
            int clipWidthOld = graphics.getClipWidth();
            int clipHeightOld = graphics.getClipHeight();
            graphics.setClip(x, y, width, height);
            int px = x;
            int py = y;
            int tileWidth = Screen.getIconMetric(tileId, 0);
            int tileHeight = Screen.getIconMetric(tileId, 1);
            while (true) {
                if (px < x + width) {
                    Screen.drawIcon(px, py, tileId);
                    px += tileWidth;
                    continue;
                }
                if (py + tileHeight >= y + height) {
                    // The caller's clip is restored only here, after the last row.
                    graphics.setClip(clipXOld, clipYOld, clipWidthOld, clipHeightOld);
                    return;
                }
                py += tileHeight;
                px = x;
            }
        }
    }

    /**
     * Draws a bordered panel from one of two tile sets picked by alternate: a filled middle, top
     * and bottom strips, then the four corner pieces, restoring the caller's clip at the end.
     */
    private static void drawFrame(int x, int y, int width, int height, boolean alternate) {
        Graphics graphics = Screen.getGraphics();
        int stripTop = alternate ? 362 : 363;
        int fillMiddle = alternate ? 356 : 357;
        int stripBottom = alternate ? 360 : 361;
        int cornerTopLeft = alternate ? 354 : 355;
        int cornerTopRight = alternate ? 366 : 367;
        int cornerBottomLeft = alternate ? 352 : 353;
        int cornerBottomRight = alternate ? 348 : 349;
        int clipXOld = graphics.getClipX();
        int clipYOld = graphics.getClipY();
        int clipWidthOld = graphics.getClipWidth();
        int clipHeightOld = graphics.getClipHeight();
        fillTiles(x, y + 9, width, height - Screen.getIconMetric(stripTop, 1) - Screen.getIconMetric(stripBottom, 1), fillMiddle, graphics);
        // Strips are clipped between the left and right corner tiles so they do not overdraw them.
        graphics.setClip(x + Screen.getIconMetric(cornerTopLeft, 0), y, width - Screen.getIconMetric(cornerTopLeft, 0) - Screen.getIconMetric(cornerTopRight, 0), height);
        // One extra tile covers the remainder; width 50 with 16-pixel tiles draws four tiles
        // spanning 64 pixels, trimmed by the clip.
        for (int k = 0; k < width / Screen.getIconMetric(stripTop, 0) + 1; k++) {
            Screen.drawIcon(x + Screen.getIconMetric(stripTop, 0) * k, y, 20, stripTop);
        }
        for (int k = 0; k < width / Screen.getIconMetric(stripBottom, 0) + 1; k++) {
            Screen.drawIcon(x + Screen.getIconMetric(stripBottom, 0) * k, y + height, 36, stripBottom);
        }
        graphics.setClip(x, y, width, height);
        // The third argument values 20, 24, 36 and 40 equal the Graphics anchors TOP|LEFT,
        // TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT, matching the corner coordinates passed.
        Screen.drawIcon(x, y, 20, cornerTopLeft);
        Screen.drawIcon(x + width, y, 24, cornerTopRight);
        Screen.drawIcon(x, y + height, 36, cornerBottomLeft);
        Screen.drawIcon(x + width, y + height, 40, cornerBottomRight);
        graphics.setClip(clipXOld, clipYOld, clipWidthOld, clipHeightOld);
    }

    // RC4 key schedule
    private void setKey(byte[] key) {
        for (int n = 0; n < 256; n++) {
            keyBuffer[n] = (byte) n;
        }
        int j = 0;
        for (int k = 0; k < 256; k++) {
            // The addition happens before the mask, so signed byte values still give the correct
            // index modulo 256; an empty key throws ArithmeticException.
            j = j + keyBuffer[k] + key[k % key.length] & 0xff;
            byte tmp = keyBuffer[k];
            keyBuffer[k] = keyBuffer[j];
            keyBuffer[j] = tmp;
        }
        rc4I = 0;
        rc4J = 0;
    }

    /**
     * Walks the bytes from last to first, multiplying by 147 and XOR-ing each signed byte,
     * starting from 147. Example: "A" (65) gives 147*147 = 21609, and 21609 ^ 65 = 21544.
     */
    private static final int hashString(String text) {
        byte[] bytes = text.getBytes();
        int hash = 147;
        try {
            int length = bytes.length;
            while (length > 0) {
                length--;
                hash = hash * 147 ^ bytes[length];
            }
            return hash;
        } catch (Exception ex) {
            return hash;
        }
    }

    /**
     * Returns 0 until run() has finished once, the real clock afterwards.
     */
    private static long currentTime() {
        if (bufferPosition >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    /**
     * Each char c at index k becomes (c - 1) ^ k, since subtraction binds tighter than XOR.
     * Example: 'b' at index 1 becomes 97 ^ 1 = 96.
     */
    private String decodeText(String text) {
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        int shift = (char) 0;
        for (int k = 0; k < chars.length; k++) {
            chars[k] = (char) (chars[k] - 1 ^ shift++);
        }
        return new String(chars);
    }

    // RC4 keystream applied to count bytes
    private void crypt(byte[] src, int srcOffset, byte[] dst, int dstOffset, int count) {
        // Indices are copied to locals and written back at the end, so consecutive calls continue
        // one keystream.
        int rc4I = this.rc4I;
        int rc4J = this.rc4J;
        for (int n = 0; n < count; n++) {
            rc4I = rc4I + 1 & 0xff;
            rc4J = rc4J + keyBuffer[rc4I] & 0xff;
            byte tmp = keyBuffer[rc4I];
            keyBuffer[rc4I] = keyBuffer[rc4J];
            keyBuffer[rc4J] = tmp;
            // The sum of two signed bytes is masked to land in 0..255.
            dst[dstOffset + n] = (byte) (src[srcOffset + n] ^ keyBuffer[keyBuffer[rc4I] + keyBuffer[rc4J] & 0xff]);
        }
        this.rc4I = rc4I;
        this.rc4J = rc4J;
    }

    // SHA-1 initial state
    private final void resetDigest() {
        digestH0 = 1732584193;
        digestH1 = -271733879;
        clipX = -1732584194;
        clipY = 271733878;
        clipWidth = 0;
        byteCount = 0L;
        bufferLength = 0;
        clipWidth = -1009589776;
        buffer = new byte[64];
        pixelRowInst = new int[80];
    }

    /**
     * Writes value big-endian, most significant byte first.
     */
    private static void writeInt(byte[] out, int offset, int value) {
        out[offset] = (byte) (value >>> 24);
        out[offset + 1] = (byte) (value >>> 16);
        out[offset + 2] = (byte) (value >>> 8);
        out[offset + 3] = (byte) value;
    }

    // SHA-1 compression of one 64-byte block
    private void processBlock(byte[] block, int offset) {
        int[] pixelRow = this.pixelRowInst;
        int word = 0;
        while (word < 16) {
            pixelRow[word] = block[offset] << 24 | (block[offset + 1] & 0xff) << 16 | (block[offset + 2] & 0xff) << 8 | block[offset + 3] & 0xff;
            word++;
            offset += 4;
        }
        for (int t = 16; t < 80; t++) {
            int w = pixelRow[t - 3] ^ pixelRow[t - 8] ^ pixelRow[t - 14] ^ pixelRow[t - 16];
            pixelRow[t] = w << 1 | w >>> 31;
        }
        int digestH0 = this.digestH0;
        int digestH1 = this.digestH1;
        int digestH2 = this.clipX;
        int digestH3 = this.clipY;
        int digestH4 = this.clipWidth;
        int t;
        for (t = 0; t < 20; t++) {
            int w = (digestH0 << 5 | digestH0 >>> 27) + (digestH1 & digestH2 | ~digestH1 & digestH3) + digestH4 + pixelRow[t] + 1518500249;
            digestH4 = digestH3;
            digestH3 = digestH2;
            digestH2 = digestH1 << 30 | digestH1 >>> 2;
            digestH1 = digestH0;
            digestH0 = w;
        }
        for (; t < 40; t++) {
            int w = (digestH0 << 5 | digestH0 >>> 27) + (digestH1 ^ digestH2 ^ digestH3) + digestH4 + pixelRow[t] + 1859775393;
            digestH4 = digestH3;
            digestH3 = digestH2;
            digestH2 = digestH1 << 30 | digestH1 >>> 2;
            digestH1 = digestH0;
            digestH0 = w;
        }
        for (; t < 60; t++) {
            int w = (digestH0 << 5 | digestH0 >>> 27) + (digestH1 & digestH2 | digestH1 & digestH3 | digestH2 & digestH3) + digestH4 + pixelRow[t] - 1894007588;
            digestH4 = digestH3;
            digestH3 = digestH2;
            digestH2 = digestH1 << 30 | digestH1 >>> 2;
            digestH1 = digestH0;
            digestH0 = w;
        }
        for (; t < 80; t++) {
            int w = (digestH0 << 5 | digestH0 >>> 27) + (digestH1 ^ digestH2 ^ digestH3) + digestH4 + pixelRow[t] - 899497514;
            digestH4 = digestH3;
            digestH3 = digestH2;
            digestH2 = digestH1 << 30 | digestH1 >>> 2;
            digestH1 = digestH0;
            digestH0 = w;
        }
        this.digestH0 += digestH0;
        this.digestH1 += digestH1;
        this.clipX += digestH2;
        this.clipY += digestH3;
        this.clipWidth += digestH4;
        byteCount += 512L;
    }

    private final void finishDigest(byte[] out, int offset) {
        byte[] buffer = this.buffer;
        if (buffer != null) {
            int bufferLength = this.bufferLength;
            // Bit length is taken before padding: pending bytes times 8 plus the bits already
            // compressed.
            long bits = byteCount + (bufferLength << 3);
            buffer[bufferLength++] = (byte) -128;
            // With more than 56 bytes after the 0x80 marker the length no longer fits, so one
            // extra zero-padded block is compressed first.
            if (bufferLength > 56) {
                while (bufferLength < 64) {
                    buffer[bufferLength++] = (byte) 0;
                }
                processBlock(buffer, 0);
                bufferLength = 0;
            }
            while (bufferLength < 56) {
                buffer[bufferLength++] = (byte) 0;
            }
            writeInt(buffer, 56, (int) (bits >> 32));
            writeInt(buffer, 60, (int) bits);
            processBlock(buffer, 0);
            // Nulling the buffer makes later calls repeat the same output; any new update needs
            // resetDigest first.
            this.buffer = null;
            pixelRowInst = null;
        }
        writeInt(out, offset, digestH0);
        writeInt(out, offset + 4, digestH1);
        writeInt(out, offset + 8, clipX);
        writeInt(out, offset + 12, clipY);
        writeInt(out, offset + 16, clipWidth);
    }

    private final byte[] digest() {
        byte[] out = new byte[20];
        finishDigest(out, 0);
        return out;
    }

    /**
     * Tops up a partial block first; if length is smaller than the gap, the block loop is skipped
     * and the bytes are simply appended. Example: 10 pending, 70 new gives one block of 54,
     * leaving 16 buffered.
     */
    private final void update(byte[] data, int offset, int length) {
        if (bufferLength > 0) {
            int fill = 64 - bufferLength;
            if (length >= fill) {
                System.arraycopy(data, offset, buffer, bufferLength, fill);
                processBlock(buffer, 0);
                bufferLength = 0;
                offset += fill;
                length -= fill;
            }
        }
        for (; length >= 64; length -= 64) {
            processBlock(data, offset);
            offset += 64;
        }
        System.arraycopy(data, offset, buffer, bufferLength, length);
        bufferLength += length;
    }

    private void incrementRunCount() {
        bufferPosition++;
    }

    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
    }

    // Decrypts a packed block and checks its SHA-1 trailer
    private byte[] unpackData(byte[] key, byte[] packed) {
        int length = packed.length;
        if (length >= 36 && packed[0] == keyBufferIndex) {
            resetDigest();
            update(packed, 1, 7);
            update(key, 0, key.length);
            setKey(digest());
            byte[] body = new byte[length - 8];
            crypt(packed, 8, body, 0, length - 8);
            resetDigest();
            update(packed, 0, 8);
            update(body, 0, length - 28);
            byte[] expected = digest();
            for (int k = 0; k < 20; k++) {
                if (expected[k] != body[length - 28 + k]) {
                    throw new IllegalArgumentException();
                }
            }
            int dataSize = readInt(body, 0);
            int marker = readInt(body, 4);
            byte[] result = new byte[dataSize];
            if (marker == -1) {
                // A declared size smaller than the payload makes this copy throw; a larger one
                // leaves zero bytes at the end.
                System.arraycopy(body, 8, result, 0, length - 36);
                return result;
            }
            throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException();
    }

    /**
     * Builds a 16-byte key from the first 8 bytes of two decoded strings and unpacks resourceData
     * with it; any failure returns null.
     */
    private byte[] loadKey() {
        try {
            byte[] key = new byte[16];
            System.arraycopy(decodeText("g9dh1g?d").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeText("41h;7534").getBytes(), 0, key, 8, 8);
            return unpackData(key, resourceData);
        } catch (Exception ex) {
            return null;
        }
    }

    private void loadResources() {
        try {
            resourceData = loadKey();
            int offset = 0;
            // Each messages entry gets one big-endian int from the decrypted data, stored as a
            // decimal string.
            for (int k = 0; k < messages.length; k++) {
                messages[k] = new StringBuffer().append("")
                        .append((resourceData[offset] & 0xff) << 24 | (resourceData[offset + 1] & 0xff) << 16 | (resourceData[offset + 2] & 0xff) << 8
                        | resourceData[offset + 3] & 0xff).toString();
                offset += 4;
            }
            // Image bytes are always taken from offset 80 to the end; the buffer is dropped
            // afterwards.
            splashImage = Image.createImage(resourceData, 80, resourceData.length - 80);
            resourceData = null;
            if (splashImage == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception ex) {
            // A null result from loadKey lands here too and ends the MIDlet.
            resourceData = null;
            midlet.notifyDestroyed();
        }
    }

    private static final void drawOutlinedText(Graphics graphics, String text, int x, int y) {
        // Text is drawn only while checkValue matches; as keyOffset grows, the same label gives a
        // different right-hand side.
        if (checkValue != hashString(messages[14]) - keyOffset) {
            return;
        }
        // Black copies at four one-pixel offsets under a white copy give the outline.
        graphics.setColor(0);
        graphics.drawString(text, x, y - 1, 20);
        graphics.drawString(text, x - 1, y, 20);
        graphics.drawString(text, x + 1, y, 20);
        graphics.drawString(text, x, y + 1, 20);
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, 20);
    }

    /**
     * Throws ClassCastException if the MIDlet is not an RMIDlet; run() swallows it.
     */
    public void finishSplash() {
        ((RMIDlet) midlet).endSplash();
        ((RMIDlet) midlet).continueStartup();
    }

    private void processKeys() {
    }

    public GameCanvas(MIDlet midlet) {
        frameCount = 0;
        frameDelay = 64;
        // With a 64 ms delay, 2048 allows 32 shown frames.
        inputTime = 2048L;
        keyOffset = 0L;
        // Must be set before loadResources, which needs it (keyBuffer is allocated by its
        // declaration); midlet is assigned first so a failure can call notifyDestroyed.
        keyBufferIndex = 2;
        this.midlet = midlet;
        loadResources();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public void run() {
        while (keyOffset < inputTime) {
            // keyOffset advances only while the canvas is shown, so hidden time never counts.
            if (isShown()) {
                long currentTimeMillis = System.currentTimeMillis();
                processKeys();
                repaint();
                serviceRepaints();
                int elapsed = (int) (System.currentTimeMillis() - currentTimeMillis);
                if (elapsed < frameDelay) {
                    try {
                        // A frame taking 20 ms sleeps 44 ms; keyOffset always grows by frameDelay,
                        // not by the real time spent.
                        Thread.sleep(frameDelay - elapsed);
                    } catch (Exception ex) {
                    }
                    keyOffset += (long) frameDelay;
                    continue;
                }
                keyOffset += (long) frameDelay;
            } else {
                // Not shown yet: wait a frame before asking again, so the display's thread gets
                // to show the canvas (a tight loop here can spin forever on a JIT-compiled VM).
                try {
                    Thread.sleep(frameDelay);
                } catch (Exception ex) {
                }
            }
        }
        // Raising the run count ends the splash drawing in paint.
        incrementRunCount();
        try {
            finishSplash();
        } catch (Exception ex) {
        }
    }

    public void startSplash() {
        new Thread(this).start();
    }

    public void paint(Graphics graphics) {
        // Each paint decodes one more messages entry, up to 20, so the strings change over the
        // first frames.
        if (bufferPosition < 1) {
            if (frameCount < 20) {
                messages[frameCount] = decodeText(messages[frameCount]);
                frameCount++;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(16777215);
            if (splashImage != null) {
                // Anchor 3 is HCENTER|VCENTER, centring the image on screen.
                graphics.drawImage(splashImage, getWidth() / 2, getHeight() / 2, 3);
            }
            drawOutlinedText(graphics, new String(compressedData), 2, 2);
            return;
        }
    }

    /**
     * Compares a long; its result depends on messages[11] after decoding and on the current
     * keyOffset.
     */
    public static boolean isExpired() {
        return expectedChecksum != hashString(messages[11]) - keyOffset;
    }
}
