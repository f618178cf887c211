/*
 * Holds the state of a MIDP game screen. The class is a final Canvas subclass that also implements
 * Runnable, so an instance can be handed to a Thread whose run method drives it. Nearly all game
 * data sits in static fields, so every instance shares one copy of score, lives, input flags,
 * camera, bullets, effects and resources. Only a few things belong to each instance: the Level
 * references, frame counters, back-buffer image, key buffer, digest words and pixel buffer. Fields
 * without an initializer start as Java defaults: null references, zero numbers and false flags.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    
    
    /**
     * soundEnabled is a blank static final, so Java requires it to be assigned exactly once during
     * class initialization, and it cannot change while the program runs.
     */
    private static final boolean soundEnabled;
    
    
    private static int[] commandIds;
    
    
	/**
	 * activeMenu and display are per-instance Level references and stay null until assigned, so a
	 * second canvas would hold its own pair.
	 */
	private Level activeMenu;
    private Level display;
    private int screenState;
    
    
    private static int tickCount;
    private static int lastKeyCode;
    
    /**
     * phase, mode and comboIndex are bytes and hold only -128 to 127; larger values wrap when
     * cast, so 130 becomes -126.
     */
    private static byte phase;
    private static int score;
    private static int lives;
    private static byte mode;
    private static byte comboIndex;
    
    /**
     * For the static final arrays (comboKeys, cmdTable, colorTable, levelTable), final fixes the
     * array reference but not its elements, which can still be written.
     */
    private static final byte[] comboKeys;
    private static boolean paused;
    private int animFrame;
    
    
    /**
     * bounceFactor is per-instance byte storage, separate from the shared static int
     * bounceFactorStatic; writing one never changes the other.
     */
    private byte bounceFactor;
    private static final int PAGE_SIZE;
	private static final int MAX_ITEMS;
    private int counter;
    private long startTime;
    private static int[] levelIds;
    private static int[] itemIds;
    
    private static final int[] cmdTable;
    
  
    private static final int[] colorTable; 
   
    private static int[] speeds;
    
    
    private static int[] colors;
    private static boolean loaded;
    
 
    
    /**
     * paused2 is an instance flag and independent of the static paused, so the two can disagree.
     */
    private boolean paused2;
    private static int frameIndex;
    
    private static int[] hiScores;
    private static int[][] layerSprites;
    
    private static boolean hasSave;
    /**
     * images, labels, adDescriptions and adLinks are shared arrays that are null until assigned,
     * and any element can also be null.
     */
    private static Image[] images;
    private static String[] labels;
    private static String[] adDescriptions;
    private static String[] adLinks;
    private static boolean adLoaded;
    private static short[] sinTable;
    private static short[] angleTable;
    private static long lastFrameTime;
    
    private static int cameraX3;
    
    private static int cameraY2;
    private static int colCount;
    private static int gridRows;
    private static int accelFactor;
    private static int cellHeight2;
    
    /**
     * bodyXs, bodyYs, backgroundMap, bodyVys and bodyAngles are arrays of arrays. Each row is its
     * own array, so rows may differ in length and an individual row may be null.
     */
    private static int[][] bodyXs;
    
    private static int[][] bodyYs;
    private static int[][] backgroundMap;
    private static int[][] bodyVys;
    private static int[][] bodyAngles;
    private static int[] armorValues;
    private static int[] ammo;
    private static int[] animTable;
    private static int[] animDelays;
    private static int[] animFrames;
    private static int[] carSlideFactor;
    private static int[] cameraOffset;
    private static int[] carBoostLevel;
    private static int bestScore;
    private static int bulletCount;
    private static int[] bonusTimer2;
    private static int bulletY2;
   
    private static int[] bonuses;
    private static int comboB;
    private static int[] aimX2;
    private static int[] aimY2;
    private static int[] carScreenX;
    private static int[] bulletSpeed2;
    private static int[] angle;
    private static int[] carColor;
      
    private static int[] baseX;
    private static int[] baseY;  
    private static int[] aimX;
    private static int[] aimY;
    private static int[] bulletX;
    private static int[] bulletY;
    private static int[] bulletSpeed;
    private static int[] bulletTimers;
    private static int curX;
    private static int curY; 
    private static int fireCooldown;
    private static int cursorIndex;
    private static int fallSpeed;
    private static int maxLevel;
    private static int cursorCount;
    private static int accelRate;
    private static int boardH;
    private static int bounceFactorStatic;
    private static int cellHeight;
    private static int difficulty;
    private static int baseTicks;
    private static int scrollX;
    private static int scrollY;
    
    private static boolean levelComplete;
    private static int countdown;
    private static int[] choiceIds;
    private static int[] bestScores;
    private static int bonusCount;
    private static int fadeTarget;
    private static int combo;
    private static boolean bossActive;
    private static int comboBest;
    private static int pageCount;
    private static int[] carStatus;
    private static int bestStartX;
    private static int maxBound;
    private static int lastRow;
    private static int dragDy;
    private static int coinValue;
    private static int idleTime;
    private static int labelB;
    private static int combo2;
    private static int highScore;
    private static boolean mapLoaded;
    private static byte[] mapData;
    private static short[] mapTiles;
    private static final int[] levelTable;
    private static short[] tileFlags;
    private static int[] itemPrices;
    private static int[] bonusA;
    private static int[] accelOffsets;
    private static int[] bonusC;
    private static boolean effectsActive;
    private static int[] bonusD;
    private static int cameraX;
    private static int gameMode;
    private static int cameraZoom;
    private static int boostTimer;
    /**
     * menuState, subState, difficultyLevel, trackIndex, carIndex and lapCount are bytes, limited
     * to -128 to 127 like the other byte fields.
     */
    private static byte menuState;
    private static byte subState;
    private static byte difficultyLevel;
    private static byte trackIndex;
    private static byte carIndex;
    private static int accumulated;
    private static int bestPending;
    private static byte lapCount;
    private static boolean trackLoaded;
    private static short[] pathX;
    private static int[] bonusE;
    private static short[] pathY;
    private static short[] pathAngle;
    private static short[] pathSpeed;
    private static int[] enemyStats;
    private static int maxStatA;
    private static int blueKeys;
    private static int greenKeys;
    private static int lifeTimer;
    private static int boostTimer2;
    private static int levelTimer;
    private static int bonusTimer;
    private static int[] radii;
    private static short[] spriteX;
    private static short[] spriteY;
    private static short[] spriteW;
    private static short[] spriteH;
    private static short[] spriteFrame;
    private static int nextRed;
    private static int lastSpawnDistance;
    private static int bonus;
    private static boolean keyLeft;
    private static boolean keyRight;
    private static boolean keyFire;
    private static int pendingState;
    private static int nextState;
    private static int nudgeX;
    private static int fadeSteps;
    private static int fadeDuration;
    private static boolean keyUp;
    private static boolean keyDown;
    private static boolean keyAccel;
    private static boolean keyBrake;
    private static int holdTicks;
    private static int cameraX2;
    private static int cameraY;
    private static int nextPageId;
    private static byte[] soundData;
    private static int[] waypoints;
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
    private static int cursorX;
    private static int cursorY;
    private static int effectCount;
    private static int enemyCooldown;
    private static int bomberCount;
    private static String[] messages;
    private static byte[] resourceData;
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
    private Image backBuffer;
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
    private static int bufferPosition;
    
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
}
