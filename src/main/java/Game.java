/*
 * Holds the game's shared state in a final class whose fields are nearly all static, so each value
 * exists once per class load rather than once per object. The static initializer fills the lookup,
 * level, wave, spawn, item, tile, frame and price tables, allocates fixed-size vector, particle
 * and upgrade arrays, and derives bar sizes and fixed-point view scales from
 * MainCanvas.screenWidth and MainCanvas.screenHeight. Those derivations run once, when the class
 * first initializes, so the screen size must already be set by then, and later changes to it do
 * not reach these fields. The per-object fields are the menu layers, screenState, bar and delay counters,
 * the time stamp and the visibility flag.
 */
import javax.microedition.lcdui.Image;

/**
 * Final, so it cannot be subclassed; with no constructor written, the default constructor only
 * runs the instance field initializers below.
 */
public final class Game{
	
	/**
	 * A blank static final assigned false in the static block, so it stays false for as long as
	 * the class is loaded.
	 */
	private static final boolean soundEnabled;
	private static int[] musicIds;
	/**
	 * activeMenu starts null, so readers must cope with null until something assigns it, while
	 * each Game object gets its own new screenMenu Layer.
	 */
	private Layer activeMenu = null;
	private Layer screenMenu = new Layer();
	/**
	 * screenState starts at 1 rather than the default 0.
	 */
	private int screenState = 1;
	private static int lastMenuId;
	private static int pendingDifficulty;
	private static byte currentAdIndex;
	private static int levelListOffset;
	private static int lastDir;
	private static byte achievementIndex;
	private static byte comboIndex;
	/**
	 * Final here fixes the array reference, not its contents: elements of comboKeys, variantPackIds,
	 * variantIconIds and achievementIconIds can still be written.
	 */
	private static final byte[] comboKeys;
	private static boolean setEndPending;
	private int animFrame = 0;
	private byte loadingDirection = 0;
	/**
	 * LOADING_BAR_WIDTH and LOADING_BAR_HEIGHT are final and computed once in the static block, so they keep the
	 * screen size seen at class initialization.
	 */
	private static final int LOADING_BAR_WIDTH;
	private static final int LOADING_BAR_HEIGHT;
	private int introIndex;
	/**
	 * Starts at 0 for each new Game object, as do introIndex and animFrame.
	 */
	private long startTime;
	private static int[] introPackIds;
	private static int[] introIconIds;
	private static final int[] variantPackIds;
	private static final int[] variantIconIds;
	private static int[] introDurations;
	private static int[] colors;
	private static boolean loaded;
	private boolean pauseRequested;
	private static int sceneIndex;
	private static int[] layerTiles;
	private static int[][] layerSprites;
	private static boolean gameInitialized;
	/**
	 * images, adImageNames, adDescriptions and adLinks are not allocated by the static block and stay
	 * null until assigned elsewhere.
	 */
	private static Image[] images;
	private static String[] adImageNames;
	private static String[] adDescriptions;
	private static String[] adLinks;
	private static boolean adLoaded;
	private static short[] sinTable;
	private static short[] angleTable;
	private static long randomSeed;
	private static int hitX;
	private static int hitY;
	private static int gravityStrength;
	private static int gravityDivisor;
	private static int torqueCoefficient;
	private static int liftCoefficient;
	private static int[][] surfaceLengths;
	private static int[][] surfaceSizes;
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
	private static int replaySlot;
	private static int[] styles;
	private static int chosenStyle;
	private static int[] tailAngles;
	private static int chosenTailAngle;
	private static int[] carX;
	private static int[] carY;
	private static int[] prevPointX;
	private static int[] prevPointY;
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
	private static int cursorIndex;
	private static int maxOptionRows;
	private static int replayOptionRows;
	private static int cursorCount;
	private static int viewWidth;
	private static int viewHeight;
	private static int pixelScaleX;
	private static int pixelScaleY;
	private static int viewQuarterHeight;
	private static int maxScrollY;
	private static int scrollX;
	private static int scrollY;
	private static boolean noticeShown;
	private static int noticeCount;
	private static int[] noticeIds;
	private static int[] stepAccumulators;
	private static int flightTime;
	private static int playTime;
	private static int launchAnimTime;
	private static boolean fastForward;
	private static int launchPhase;
	private static int launchAnimDuration;
	private static int[] carStatus;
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
	private static byte[] achievementProgress;
	private static short[] achievementNameIds;
	private static final int[] achievementIconIds;
	private static short[] achievementDescriptionIds;
	private static int[] windX;
	private static int[] windY;
	private static int[] rainAmount;
	private static int[] wetness;
	private static boolean pageSliding;
	private static int[] rotatedPoint;
	private static int lessonIndex;
	private static int gameMode;
	private static int activePage;
	private static int pageSlidePosition;
	private static byte careerDifficulty;
	private static byte unlockedLevel;
	private static byte unlockedDifficulty;
	private static byte careerLevel;
	private static byte challengeRound;
	private static int accumulated;
	private static int bestPending;
	private static byte attemptCount;
	private static boolean overviewMode;
	private static short[] levelPresets;
	private static int[] ringPaths;
	private static short[] targetPoints;
	private static short[] challengeGoalMax;
	private static short[] challengeGoalMin;
	private static int[] markerLengths;
	private static int distanceGoal;
	private static int heightGoal;
	private static int spinGoal;
	private static int targetPointIndex;
	private static int targetGoal;
	private static int ringPathIndex;
	private static int ringGoal;
	private static int[] markerSegments;
	private static short[] targetIcons;
	private static short[] ringIcons;
	private static short[] playerFrames;
	private static short[] ghostCarFrames;
	private static short[] gaugeNeedleFrames;
	private static int driftSpriteTimer;
	private static int driftSpriteStartTime;
	private static int driftSpriteX;
	private static boolean levelNoticeQueued;
	private static boolean levelGoalsMet;
	private static boolean newHighScore;
	private static int fadeTime;
	private static int fadeState;
	private static int nudgeX;
	private static int nudgeY;
	private static int launchAnimId;
	private static boolean stageFinished;
	private static boolean newDistanceBest;
	private static boolean newHeightBest;
	private static boolean newSpinBest;
	private static int pathIndex;
	private static int cameraTargetX;
	private static int cameraTargetY;
	private static int nextPageId;
	private static byte[] effectKind;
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

	static{
		soundEnabled = false;
		// musicIds, variantPackIds and variantIconIds each hold five entries, so indexes 0 to 4 are valid in
		// all three.
		musicIds = new int[]{35, 36, 37, 38, 39};
		currentAdIndex = 0;
		levelListOffset = 0;
		achievementIndex = 0;
		comboIndex = 0;
		// Six entries.
		comboKeys = new byte[]{4, 1, 4, 13, 17, 17};
		setEndPending = false;
		// Multiplies before dividing to keep precision: a width of 241 gives 241 * 60 / 100 =
		// 14460 / 100 = 144, whereas dividing first would give 2 * 60 = 120. A width of 240 also
		// gives 144.
		LOADING_BAR_WIDTH = MainCanvas.screenWidth * 60 / 100;
		// The + 1 keeps the height at least 1 on short screens. A height of 19 gives 95 / 100 = 0,
		// then 1. A height of 320 gives 1600 / 100 + 1 = 17.
		LOADING_BAR_HEIGHT = MainCanvas.screenHeight * 5 / 100 + 1;
		// introPackIds, introIconIds, introDurations and colors each have three entries, so indexes 0 to
		// 2 are valid in every one of them.
		introPackIds = new int[]{12, 13, 26};
		introIconIds = new int[]{183, 56, 382};
		introDurations = new int[]{3000, 3000, 3000};
		colors = new int[]{16777215, 16777215, 16181183};
		variantPackIds = new int[]{27, 28, 27, 29, 30};
		variantIconIds = new int[]{384, 386, 384, 383, 385};
		loaded = false;
		// layerTiles has four zeroed entries, and layerSprites has four zeroed rows of ten.
		layerTiles = new int[4];
		layerSprites = new int[4][10];
		gameInitialized = false;
		adLoaded = false;
		// angleTable is filled from this literal, while sinTable is not allocated here; every
		// literal value fits in a short.
		angleTable = new short[]{175, 175, 174, 172, 171, 170, 169, 168, 167, 166, 166, 165, 164, 164, 195, 163, 162, 161, 161,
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
		// Recorded when the class initializes, which is its first active use, not when a Game
		// object is constructed, so elapsed time measured from it includes anything that happened
		// between the two.
		randomSeed = System.currentTimeMillis();
		gravityStrength = 2;
		gravityDivisor = 2;
		torqueCoefficient = 10;
		liftCoefficient = 10;
		// Each corner array is two rows of two ints, and surfacePoints holds eight two-int pairs,
		// all starting at zero.
		surfaceLengths = new int[2][2];
		surfaceSizes = new int[2][2];
		surfaceAngles = new int[2][2];
		surfaceOffsets = new int[2][2];
		surfacePoints = new int[8][2];
		// Every two-element vector gets its own zeroed array, so index 0 and 1 are valid and no
		// two fields share storage.
		powerPercents = new int[2];
		boostPercents = new int[2];
		gravityPercents = new int[2];
		liftFactor = new int[2];
		torqueFactor = new int[2];
		windFactor = new int[2];
		surfaceCount = new int[2];
		strengthLevels = new int[2];
		styles = new int[2];
		tailAngles = new int[2];
		carX = new int[2];
		carY = new int[2];
		prevPointX = new int[2];
		prevPointY = new int[2];
		angle = new int[2];
		carSpeed = new int[2];
		launchAngles = new int[2];
		launchPowers = new int[2];
		velocityX = new int[2];
		velocityY = new int[2];
		sinkSpeed = new int[2];
		sinkOffset = new int[2];
		bulletSpeed = new int[2];
		// One hundred ints, all zero.
		bulletTimers = new int[100];
		// Set as the pair 3 and 4, and not otherwise derived here.
		maxOptionRows = 3;
		replayOptionRows = 4;
		// 16.16 fixed-point values
		viewWidth = 78643200;
		// In 16.16 terms this is 1545.0, since 65536 * 1545 = 101253120; the width value above is
		// 1200.0 by the same rule.
		viewHeight = 101253120;
		// Integer division of a 16.16 value by a pixel count gives a 16.16 per-pixel step: a width
		// of 240 gives 78643200 / 240 = 327680, which is 5.0. screenWidth must be nonzero here,
		// otherwise the ArithmeticException aborts class initialization and it surfaces as
		// ExceptionInInitializerError.
		pixelScaleX = viewWidth / MainCanvas.screenWidth;
		// Divides by height + 1, so a height of 0 still gives a nonzero divisor. A height of 320
		// gives 101253120 / 321 = 315430, with the remainder of 90 dropped.
		pixelScaleY = viewHeight / (MainCanvas.screenHeight + 1);
		// 101253120 / 4 = 25313280, which is 386.25 in 16.16.
		viewQuarterHeight = viewHeight / 4;
		// Depends on the two lines above having run first: 196608000 - 101253120 + 25313280 =
		// 120668160, which in 16.16 is 3000 - 1545 + 386.25 = 1841.25. If it were moved above the
		// quarter assignment, difficulty would still be 0 and the result would be 95354880.
		maxScrollY = 196608000 - viewHeight + viewQuarterHeight;
		// noticeIds has five zeroed entries, while stepAccumulators and carStatus are two-element
		// vectors.
		noticeIds = new int[5];
		stepAccumulators = new int[2];
		carStatus = new int[2];
		// achievementProgress, achievementNameIds, achievementIconIds and achievementDescriptionIds all have nine entries, so an item
		// index from 0 to 8 is in range for each. Counts are bytes, so a count above 127 wraps to
		// negative.
		achievementProgress = new byte[9];
		achievementNameIds = new short[]{82, 83, 84, 85, 89, 86, 87, 88, 91};
		achievementIconIds = new int[]{393, 398, 394, 392, 391, 389, 397, 396, 390};
		achievementDescriptionIds = new short[]{92, 93, 94, 95, 99, 96, 97, 98, 100};
		windX = new int[2];
		windY = new int[2];
		rainAmount = new int[2];
		wetness = new int[2];
		rotatedPoint = new int[2];
		challengeRound = 0;
		accumulated = 0;
		bestPending = 0;
		attemptCount = 0;
		// Stored as short, so each entry lies between -32768 and 32767; negative entries occur in
		// this table.
		levelPresets = new short[]{300, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 180, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 450, 0, 0, 0, 0, 0, 0,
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
		// ringPaths is an int array, whereas targetPoints below uses short, with the same short range
		// as levelPresets.
		ringPaths = new int[]{9, 10, 40, 0, 10, 80, 0, 11, 120, 20, 12, 9, 30, -20, 10, 60, -30, 11, 90, -20, 11, 120, 10, 24,
				9, 30, -20, 10, 45, -25, 9, 50, -50, 10, 60, -30, 10, 61, -60, 10, 70, -10, 10, 80, -50, 11, 90, -20,
				24, 5, 30, -20, 6, 45, -25, 5, 50, -50, 6, 60, -30, 6, 61, -60, 6, 70, -10, 6, 80, -50, 7, 90, -20, 24,
				1, 30, -20, 2, 45, -25, 1, 50, -50, 2, 60, -30, 2, 61, -60, 2, 70, -10, 2, 80, -50, 3, 90, -20};
		targetPoints = new short[]{10, 70, -20, 6, 100, -20, 2, 150, -20, 9, 100, -50, 5, 130, -50, 1, 150, -50, 11, 100, -10, 7,
				120, -10, 3, 150, -10, 10, 150, -20, 6, 200, -20, 2, 250, -20, 8, 100, -1, 4, 180, -1, 0, 250, -1, 11,
				140, 10, 7, 140, 10, 3, 140, 10};
		// challengeGoalMax, challengeGoalMin and markerLengths each have three entries, so indexes 0 to 2
		// are valid in all three.
		challengeGoalMax = new short[]{700, 350, 1080};
		challengeGoalMin = new short[]{30, 30, 30};
		markerLengths = new int[]{20000000, 30000000, 40000000};
		// targetIcons and ringIcons both hold twelve ids, and playerFrames and ghostCarFrames below
		// both hold sixty-four.
		targetIcons = new short[]{72, 69, 70, 71, 68, 65, 66, 67, 64, 61, 62, 63};
		ringIcons = new short[]{229, 226, 227, 228, 225, 222, 223, 224, 221, 218, 219, 220};
		playerFrames = new short[]{295, 296, 307, 318, 329, 340, 351, 356, 357, 358, 297, 298, 299, 300, 301, 302, 303, 304, 305,
				306, 308, 309, 310, 311, 312, 313, 314, 315, 316, 317, 319, 320, 321, 322, 323, 324, 325, 326, 327, 328,
				330, 331, 332, 333, 334, 335, 336, 337, 338, 339, 341, 342, 343, 344, 345, 346, 347, 348, 349, 350, 352,
				353, 354, 355};
		ghostCarFrames = new short[]{230, 231, 242, 253, 264, 275, 286, 291, 292, 293, 232, 233, 234, 235, 236, 237, 238, 239, 240,
				241, 243, 244, 245, 246, 247, 248, 249, 250, 251, 252, 254, 255, 256, 257, 258, 259, 260, 261, 262, 263,
				265, 266, 267, 268, 269, 270, 271, 272, 273, 274, 276, 277, 278, 279, 280, 281, 282, 283, 284, 285, 287,
				288, 289, 290};
		// Thirty-one ids.
		gaugeNeedleFrames = new short[]{117, 128, 139, 145, 146, 147, 148, 149, 150, 118, 119, 120, 121, 122, 123, 124, 125, 126, 127,
				129, 130, 131, 132, 133, 134, 135, 136, 137, 138, 140, 141};
		// Sound, vibration and music start off, and fadeState starts at 0.
		levelNoticeQueued = false;
		levelGoalsMet = false;
		newHighScore = false;
		fadeState = 0;
		// The result flags all start false, so a new run begins with no game over, cleared level,
		// record or shown result.
		stageFinished = false;
		newDistanceBest = false;
		newHeightBest = false;
		newSpinBest = false;
		effectLifespans = null;
		// The seven particle arrays each have 1000 slots and share their index, so one particle's
		// type, position, speed, timer and frame sit at the same index, 0 to 999. The capacity is
		// fixed here and nothing grows it.
		effectKind = new byte[1000];
		effectPosX = new int[1000];
		effectPosY = new int[1000];
		effectSpeedX = new int[1000];
		effectSpeedY = new int[1000];
		effectLifeLeft = new int[1000];
		effectParallaxLayer = new int[1000];
		// Thirty-two effectLifespans, starting with 0 at index 0.
		effectLifespans = new int[]{0, 1000, 8000, 12000, 12000, 2300, 2300, 30000, 30000, 8000, 20000, 8000, 2500, 2500, 2500,
				1200, 3000, 3000, 3000, 20000, 70000, 70000, 70000, 70000, 70000, 70000, 70000, 70000, 70000, 70000,
				70000, 70000};
		// The seven upgrade arrays each have six zeroed slots, indexed 0 to 5 in parallel.
		launcherEndX = new int[6];
		launcherEndY = new int[6];
		launcherStartX = new int[6];
		launcherStartY = new int[6];
		launcherTimeLeft = new int[6];
		launcherKind = new int[6];
		launcherDuration = new int[6];
	}
}
