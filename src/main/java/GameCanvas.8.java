/*
 * Sets up scene and play resources, builds an integer sine table once, and picks a round's targets
 * either from preset tables or at random. The targets are written as five-int records into
 * waypoints. The class also resets the per-round state, scores a finished attempt against up to
 * five targets, and advances round counters, achievements and saves. The shared state is all
 * static. sinScale and checkedSinScale read sinTable, so they need initGame to have run at least
 * once. computeScore reads the targets set by loadPresetSlots or pickRandomScenario. It also reads
 * the trackers that resetRound clears.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    private static final boolean soundEnabled;
    private static int[] commandIds;
    private Level level;
    private static int displayState;
    private static byte displayFlag;
    private static boolean paused;
    private int animFrame;
    private static final int frameDelay;
    private int counter;
    private static int sceneIndex;
    private static int[] hiScores;
    /**
     * Grid of pairs: each even column holds an id and the following odd column holds a value
     * shifted left 16 bits. setupLevelSlots fills every cell with -1 first, so unused pairs read
     * as -1.
     */
    private static int[][] layerSprites;
    private static boolean hasSave;
    /**
     * 360 entries, one per degree, each about 360 times the sine. Callers divide by 360 after
     * multiplying by a length.
     */
    private static short[] sinTable;
    /**
     * Used in the shown code only as the 48-bit state of nextRandom.
     */
    private static long lastFrameTime;
    private static int cameraX3;
    private static int cameraY2;
    private static int colCount;
    private static int gridRows;
    private static int bestScore;
    private static int cellHeight2;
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
    private static int accelFactor;
    private static int[] radii;
    private static int bulletY2;
    private static int[] bonuses;
    private static int comboB;
    private static int[] aimX2;
    private static int[] aimY2;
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
    private static int accelRate;
    private static int boardH;
    private static int baseTicks;
    private static int scrollX;
    private static int scrollY;
    private static int countdown;
    private static int[] bestScores;
    private static int bonusCount;
    private static int roundTicks;
    private static int roundPhase;
    private static int[] carStatus;
    private static int bestStartX;
    private static int maxBound;
    private static int bestEndX;
    private static int dragDy;
    private static int coinValue;
    private static int highScore;
    /**
     * An entry of 127 marks an unlocked achievement. Smaller values are progress counters that
     * updateFrame raises.
     */
    private static byte[] achievementFlags;
    private static short[] achievementIds;
    private static int[] bonusA;
    private static int[] accelOffsets;
    private static int[] bonusC;
    private static int[] bonusD;
    private static int[] bonusE;
    private static int gameMode;
    private static byte alphaIndex;
    private static byte fireKey;
    private static int accumulated;
    private static int bestPending;
    private static byte fontIndex;
    private static short[] glyphIndices;
    private static int[] enemyStats;
    private static short[] glyphOffsets;
    private static short[] kerningTable;
    private static short[] maxScale;
    private static int[] halfSizes;
    private static int maxStatA;
    private static int blueKeys;
    private static int greenKeys;
    private static int lifeTimer;
    private static int boostTimer2;
    private static int levelTimer;
    private static int bonusTimer;
    /**
     * Records of five ints (id, x1, y1, x2, y2) written by buildSlotRegions. Its length must be
     * five times the number of records.
     */
    private static int[] waypoints;
    private static boolean hasNote;
    private static int pendingState;
    private static int nextState;
    private static String[] labels;
    private static long keyOffset;
    /**
     * checkedSinScale compares this against checksum(labels[5]) minus keyOffset.
     */
    private static long expectedHash = -2053446855;

    /**
     * Paints the whole screen white, then draws either a wrapped localized panel or a fixed black
     * fallback line centred on the screen.
     */
    public static void drawFlipMessage(Graphics g2)
      {
        int tx, ty;

        g2.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        g2.setColor(0xFFFFFF);
        g2.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
        if (Display2.hasString(33))
          {
            // The panel wraps to three quarters of the width and starts one eighth in. For
            // example, on a 240x320 screen it is 180 wide at x 30. A panel 60 high is drawn at y
            // (320-60)/2 = 130.
            tx = Display2.screenWidth - (Display2.screenWidth >> 2);
            Panel w = new Panel(Display2.getString(118), tx, Display2.getFont(), 8);
            ty = w.height;
            w.draw(Display2.screenWidth >> 3, (Display2.screenHeight - ty) >> 1, 0, 0xFFFFFF);
          }
        else
          {
            g2.setColor(0x000000);
            g2.drawString("FLIP THE SCREEN, PLEASE!",
                          Display2.screenWidth >> 1, Display2.screenHeight >> 1, g2.BASELINE | g2.HCENTER);
          }
      }

    /**
     * Clears the slot grid, chooses sceneIndex from gameMode, then loads that scene's two
     * resources plus the shared set. It finishes by queuing state 2.
     */
    private static void setupLevelSlots()
      {
        Display2.releaseResource(34); Display2.releaseResource(42); Display2.releaseResource(23); Display2.releaseResource(18);
        for (int i = 0; i < layerSprites.length; i++)
          for (int j = 0; j < layerSprites[0].length; j++)
            layerSprites[i][j] = -1;
        // For mode 1, sceneIndex is (alphaIndex % 25) / 5. For example, alphaIndex 12 gives scene
        // 2. Modes other than 0 to 3 keep the previous sceneIndex.
        if (gameMode == 0) sceneIndex = 0;
        else if (gameMode == 2 || gameMode == 3) sceneIndex = Math.abs(nextRandom() % 5);
        else if (gameMode == 1) sceneIndex = (alphaIndex % 25) / 5;
        switch (sceneIndex)
          {
          case 0:
            Display2.loadResource(9); Display2.loadResource(2);
            hiScores[0] = 17; hiScores[1] = 18; hiScores[2] = 19; hiScores[3] = 406;
            // Odd columns are stored times 65536. 1000 * 65536 = 65,536,000, and even the largest
            // here, 9000 * 65536 = 589,824,000, still fits in an int.
            layerSprites[3][0] = 408; layerSprites[3][1] = 1000 * 65536;
            layerSprites[3][2] = 407; layerSprites[3][3] = 1000 * 65536;
            break;
          case 1:
            Display2.loadResource(7); Display2.loadResource(0);
            // A hiScores entry of -1 stands where the scene has no id for that position.
            hiScores[0] = -1; hiScores[1] = 12; hiScores[2] = 13; hiScores[3] = -1;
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
            Display2.loadResource(8); Display2.loadResource(1);
            hiScores[0] = 14; hiScores[1] = 15; hiScores[2] = 405; hiScores[3] = 16;
            layerSprites[0][0] = 396; layerSprites[0][1] = 9000 * 65536;
            break;
          case 3:
            Display2.loadResource(3); Display2.loadResource(10);
            hiScores[0] = 21; hiScores[1] = 22; hiScores[2] = 413; hiScores[3] = -1;
            layerSprites[1][0] = 409; layerSprites[1][1] = 1200 * 65536;
            layerSprites[3][0] = 412; layerSprites[3][1] = 1000 * 65536;
            break;
          case 4:
            Display2.loadResource(4); Display2.loadResource(11);
            hiScores[0] = -1; hiScores[1] = 29; hiScores[2] = -1; hiScores[3] = 419;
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
        if (commandIds != null) Display2.loadResource(commandIds[sceneIndex]);
        Display2.loadResource(40); Display2.loadResource(41);
        if (soundEnabled) Display2.loadSound(2);
        Display2.loadResource(5); Display2.loadResource(22); Display2.loadResource(20); Display2.loadResource(21);
        Display2.loadResource(16); Display2.loadResource(14); Display2.loadResource(19); Display2.loadResource(15); Display2.loadResource(25);
        // Both modes leave the same pending and next state.
        nextState = 2; pendingState = 0;
      }

    /**
     * Swaps the scene-loading resources for the play set. The sine table and the achievement 4
     * reset are done only on the first call, because hasSave is set at the end.
     */
    private static void initGame()
      {
        Display2.releaseResource(5); Display2.releaseResource(22); Display2.releaseResource(15); Display2.releaseResource(2);
        Display2.releaseResource(0); Display2.releaseResource(4); Display2.releaseResource(3); Display2.releaseResource(1);
        Display2.releaseResource(9); Display2.releaseResource(7); Display2.releaseResource(8); Display2.releaseResource(10);
        Display2.releaseResource(11); Display2.releaseResource(20); Display2.releaseResource(21); Display2.releaseResource(16);
        Display2.releaseResource(14); Display2.releaseResource(19); Display2.releaseResource(25);
        if (commandIds != null) Display2.loadResource(commandIds[sceneIndex]);
        Display2.releaseResource(40); Display2.releaseResource(41);
        if (soundEnabled) Display2.releaseSound(2);
        Display2.loadResource(34); Display2.loadResource(42); Display2.loadResource(18); Display2.loadResource(23); Display2.loadResource(31);
        Display2.loadResource(6);
        // sinTable must exist before any sinScale or checkedSinScale call. This block is the only
        // place the shown code builds it.
        if (!hasSave)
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
            if (achievementFlags[4] < 127) achievementFlags[4] = 0;
          }
        nextState = 2; pendingState = 0;
        // Marks the one-time setup as done, so later calls skip verifyKey and the table build.
        if (!hasSave) hasSave = true;
      }

    /**
     * Returns scale times the cosine of angle: the +90 shift reads the sine table a quarter turn
     * ahead.
     */
    private static int checkedSinScale(int angle, int scale)
      {
        // Integrity check: yields 0 when the stored label hash does not match
        if (expectedHash != checksum(labels[5]) - keyOffset) return 0;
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
        lastFrameTime = ((lastFrameTime) * 25214903917L
                + 0xBL) & 0xFFFFFFFFFFFFL;
        // Returns the top 32 of the 48 bits, which can be negative. Callers wrap it in Math.abs
        // after the modulus when they need 0 to n-1.
        return (int)(lastFrameTime >>> 16);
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
     * waypoints.
     */
    private static void loadPresetSlots()
      {
        // Row alphaIndex starts at alphaIndex*10. For example, alphaIndex 3 reads entries 30 to
        // 39.
        int preset = alphaIndex * 10;
        maxStatA = glyphIndices[preset];
        blueKeys = glyphIndices[preset + 1];
        greenKeys = glyphIndices[preset + 2];
        lifeTimer = glyphIndices[preset + 3];
        boostTimer2 = glyphIndices[preset + 4];
        levelTimer = glyphIndices[preset + 5];
        bonusTimer = glyphIndices[preset + 6];
        bonusA[0] = glyphIndices[preset + 7];
        accelOffsets[0] = glyphIndices[preset + 8];
        bonusC[0] = glyphIndices[preset + 9];
        int count = 0;
        int[] singlePoint = null, pathPoints = null;
        if (boostTimer2 > 0)
          {
            // Each single point is three glyphOffsets entries (type, x, y). Here x and y are
            // scaled by 1000000 and moved by the same fixed offsets that resetRound gives aimX2
            // and aimY2.
            int off = lifeTimer * 3;
            singlePoint = new int[3]; count += 5;
            for (int i = 0; i < singlePoint.length; i++)
              {
                singlePoint[i] = glyphOffsets[off + i];
                // count grows by 5 because buildSlotRegions turns each three-int entry into a
                // five-int record.
                if (i != 0) singlePoint[i] *= 1000000;
                if (i == 1) singlePoint[i] += 10922666;
                if (i == 2) singlePoint[i] += 176947200;
              }
          }
        if (bonusTimer > 0)
          {
            int off2 = 0;
            // enemyStats holds length-prefixed lists, and this skips levelTimer of them. For
            // example, with data [3,a,b,c,6,...] and levelTimer 1, off2 lands on 4.
            for (int i = 0; i < levelTimer; i++) off2 += enemyStats[off2] + 1;
            pathPoints = new int[enemyStats[off2]];
            // The list length must be a multiple of 3, because buildSlotRegions reads type, x and
            // y per step.
            count += (pathPoints.length / 3) * 5;
            boolean toggle = true;
            for (int i = 0; i < pathPoints.length; i++)
              {
                pathPoints[i] = enemyStats[off2 + i + 1];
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
        waypoints = new int[count];
        if (boostTimer2 > 0) buildSlotRegions(0, singlePoint, true);
        if (bonusTimer > 0)
          {
            int start = 0;
            // The single-point record takes waypoints 0 to 4, so the path starts at 5 when it
            // exists.
            if (boostTimer2 > 0) start = 5;
            buildSlotRegions(start, pathPoints, false);
          }
      }

    /**
     * Clears every target, then sets one of three random setups: two ratio targets, a single point
     * with a boostTimer2 target, or a five-point path with a bonusTimer target.
     */
    private static void pickRandomScenario()
      {
        int scenario;
        maxStatA = blueKeys = greenKeys = boostTimer2 = bonusTimer = 0;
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
            // bulletX1 is a percentage from 10 to 90. The local bulletY2 takes the remainder of
            // 100 and hides the field of the same name, which stays untouched here.
            int bulletX1 = Math.abs(nextRandom() % 81) + 10;
            int bulletY2 = 100 - bulletX1;
            int bulletX2onto, bulletX2;
            // When index 1 is picked, both multipliers are 89 if the other index is 0, and 83 if
            // it is 2.
            if (idx1 == 1 || idx2 == 1)
              {
                if ((idx1 == 0 || idx1 == 1) && (idx2 == 0 || idx2 == 1))
                  { bulletX2onto = bulletX2 = 89; }
                else
                  { bulletX2onto = bulletX2 = 83; }
              }
            else
              {
                // For indices 0 and 2 the split narrows to 40 to 60 percent. The index-2 side
                // keeps 83, and the other side gets 83 minus index 2's share.
                bulletX1 = Math.abs(nextRandom() % 21) + 40;
                bulletY2 = 100 - bulletX1;
                if (idx1 == 2) { bulletX2 = 83; bulletX2onto = 83 - bulletY2; }
                else { bulletX2onto = 83; bulletX2 = 83 - bulletX1; }
              }
            // Interpolates from maxScale to kerningTable at the chosen percentage, then applies
            // the multiplier and 70 percent. For example, maxScale 100, kerning 300, 50 percent
            // and 89 give 200 * 89/100 = 178, then 124.
            int m1 = kerningTable[idx1] - maxScale[idx1];
            int mm1 = m1 * bulletX1 / 100 + maxScale[idx1];
            mm1 = mm1 * bulletX2onto / 100;
            mm1 = mm1 * 70 / 100;
            int m2 = kerningTable[idx2] - maxScale[idx2];
            int mm2 = m2 * bulletY2 / 100 + maxScale[idx2];
            mm2 = mm2 * bulletX2 / 100;
            mm2 = mm2 * 70 / 100;
            if (idx1 == 0) maxStatA = mm1;
            if (idx1 == 1) blueKeys = mm1;
            if (idx1 == 2) greenKeys = mm1;
            if (idx2 == 0) maxStatA = mm2;
            if (idx2 == 1) blueKeys = mm2;
            if (idx2 == 2) greenKeys = mm2;
          }
        if (scenario == 1)
          {
            int[] antSp = new int[3];
            antSp[0] = 10;
            // The x coordinate lands between about 60 and 140 million above the fixed x offset,
            // because nextRandom() % 40000000 can be negative.
            antSp[1] = 100000000 + nextRandom() % 40000000 + 10922666;
            antSp[2] = nextRandom() % 15000000 + 176947200;
            // For example, a remainder of 0 gives x offset 100,000,000, so 1,000,000,000 /
            // 140,000,000 = 7 and boostTimer2 = (10-7)*10 = 30. Across the drawn range the value
            // runs from 10 to 60 before the clamp.
            boostTimer2 = (antSp[1] - 10922666) * 10 / 140000000;
            boostTimer2 = (10 - boostTimer2) * 10;
            if (boostTimer2 > 90) boostTimer2 = 90;
            if (boostTimer2 < 1) boostTimer2 = 1;
            waypoints = new int[5];
            buildSlotRegions(0, antSp, true);
          }
        if (scenario == 2)
          {
            // The path target starts at 300 and drops by the cost of the slope below.
            bonusTimer = 300;
            int[] buildData = new int[15];
            int startX = 40000000 + nextRandom() % 10000000 + 10922666;
            int antGut = 6000000 + nextRandom() % 1000000 + 10922666;
            int randDir = Math.abs(nextRandom() % 100);
            int antFours = 6000000 + nextRandom() % 3000000;
            // antFours ranges from about 3 to 9 million. For example, 6,000,000 costs 100, leaving
            // bonusTimer 200.
            int costPerAntFour = antFours * 150 / 9000000;
            bonusTimer -= costPerAntFour;
            // Half the time the path slopes the other way. A positive slope also starts 40 million
            // further along x.
            if (randDir < 50) antFours = -antFours;
            if (antFours > 0) startX += 40000000;
            int totalAntFourPotential = 0;
            // Point i is offset by 0, 1, 3, 6 and 10 times antFours, so the total is 10*antFours.
            // The clamp keeps the last point at or below maxY.
            for (int i = 0; i < 5; i++) totalAntFourPotential += i * antFours;
            int startY = 176947200 + nextRandom() % 1000000;
            int maxY = 190054400;
            if (startY + totalAntFourPotential > maxY)
              startY = maxY - totalAntFourPotential;
            int debTot = 0;
            int prevX = 10922666, prevY = 176947200;
            for (int i = 0; i < 5; i++)
              {
                int pointX = startX + antGut * i;
                debTot += i * antFours;
                int pointY = startY + debTot;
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
                // Adding 4 selects halfSizes[1] in buildSlotRegions, while type % 4 still gives
                // the 45-degree rotation step.
                buildData[i * 3] = type + 4;
                prevX = pointX;
                prevY = pointY;
              }
            // Five points times five ints per record.
            waypoints = new int[25];
            buildSlotRegions(0, buildData, false);
          }
        fontIndex = 0; bestPending = 0;
        bonusA[0] = 0; accelOffsets[0] = 0; bonusC[0] = 0;
      }

    // Each entry of buildData is (type, x, y); writes (id, x1, y1, x2, y2) per entry
    private static void buildSlotRegions(int baseRegion, int[] buildData, boolean entryLevel)
      {
        int slot = 0;
        for (int i = 0; i < buildData.length; i += 3)
          {
            int curType = buildData[i];
            // The low two bits pick a rotation of 0, 45, 90 or 135 degrees. type / 4 picks the
            // length from halfSizes.
            int rot = curType % 4;
            int size = halfSizes[curType / 4];
            int start = -(size >> 1);
            int end = start + size;
            // The angle is passed in degrees << 8, like the sine helpers, and the length is passed
            // >> 12. The bonusE values read after each call are shifted back up by 12.
            computeRotation(rot * 45 << 8, start >> 12, 0);
            int ax = bonusE[0] << 12;
            int ay = bonusE[1] << 12;
            computeRotation(rot * 45 << 8, end >> 12, 0);
            int bx = bonusE[0] << 12;
            int by = bonusE[1] << 12;
            // The first rotated offset is placed at the entry's point, centring the segment, since
            // start is minus half the size.
            int x1 = ax + buildData[i + 1];
            int y1 = ay + buildData[i + 2];
            // The second offset is added to x1 and y1, not to the original point.
            int x2 = bx + x1;
            int y2 = by + y1;
            // Path records get id type + 20 and single-point records type + 40. For example, type
            // 7 becomes 27 or 47.
            waypoints[slot + baseRegion] = curType + 20;
            if (entryLevel) waypoints[slot + baseRegion] = curType + 40;
            waypoints[slot + baseRegion + 1] = x1;
            waypoints[slot + baseRegion + 2] = y1;
            waypoints[slot + baseRegion + 3] = x2;
            waypoints[slot + baseRegion + 4] = y2;
            slot += 5;
          }
      }

    /**
     * Marks the achievement unlocked and saves at once, so every unlock is persisted.
     */
    private static void unlockAchievement(int id)
      {
        achievementFlags[id] = 127; // unlocked
        // Achievements 5, 6 and 7 are saved without the recordSplit call.
        if (id != 5 && id != 6 && id != 7) recordSplit(achievementIds[id]);
        saveGame();
      }

    private static void updateFrame()
      {
        // On the first round of a set with a nonzero best, achievement 0's counter rises and
        // unlocks at 3.
        if (++fontIndex == 1 && bestPending > 0 && achievementFlags[0] < 127)
          {
            achievementFlags[0]++;
            if (achievementFlags[0] == 3) unlockAchievement(0);
          }
        // After the third round the set ends. fireKey counts finished sets, and accumulated adds
        // the set's best.
        if (fontIndex >= 3)
          {
            fireKey++;
            accumulated += bestPending;
            // From the third set on, each end compares the running total against highScore and
            // sets hasNote only on a new record.
            if (fireKey >= 3)
              {
                hasNote = false;
                int total = accumulated;
                if (total > highScore) { highScore = total; hasNote = true; }
                if (total > 0 && achievementFlags[3] < 127)
                  {
                    achievementFlags[3]++;
                    if (achievementFlags[3] == 20) unlockAchievement(3);
                  }
                // Totals of 2000 or more count toward achievement 4 and unlock it at 3 in a row.
                // Any lower total restarts the count.
                if (achievementFlags[4] < 127)
                  {
                    if (total >= 2000) { achievementFlags[4]++; if (achievementFlags[4] == 3) unlockAchievement(4); }
                    else achievementFlags[4] = 0;
                  }
              }
            saveGame();
            // Goes to state 48 when countdown is used up. Otherwise it pauses.
            if (countdown <= 0) Display2.setState(48);
            else paused = true;
          }
        else
          {
            roundTicks = 0; roundPhase = 0; resetRound();
          }
      }

    /**
     * Scores the attempt against each positive target, applies the combination divisors, and keeps
     * the result only if it beats bestPending.
     */
    private static void computeScore()
      {
        int sumt = 0;
        int satisfied = 0;
        int more = 2;

        // Meeting either count target lowers the number of targets needed from 2 to 1.
        if (dragDy >= boostTimer2 && boostTimer2 > 0)
          { sumt = sumt + ((dragDy - boostTimer2) * 10 + 400); satisfied++; more = 1; }
        if (coinValue >= bonusTimer && bonusTimer > 0)
          { sumt += (coinValue - bonusTimer) * 5 + 400; satisfied++; more = 1; }
        // Ratio targets add 200 plus 1000 times the fractional excess, computed in 8-bit fixed
        // point. For example, a target of 100 and a reached 150 give (50<<8)/100 = 128, then
        // 128*1000 >> 8 = 500, plus 200 = 700.
        if (bestStartX >> 19 >= maxStatA && maxStatA > 0)
          { sumt += ((((bestStartX >> 19) - maxStatA) << 8) / maxStatA * 1000 >> 8) + 200; satisfied++; }
        if (maxBound >> 19 >= blueKeys && blueKeys > 0)
          { sumt += ((((maxBound >> 19) - blueKeys) << 8) / blueKeys * 1000 >> 8) + 200; satisfied++; }
        if (bestEndX >> 8 >= greenKeys && greenKeys > 0)
          { sumt += ((((bestEndX >> 8) - greenKeys) << 8) / greenKeys * 1000 >> 8) + 200; satisfied++; }

        // With only ratio targets set, two of them must be met, or the score is 0.
        if (satisfied < more) sumt = 0;
        // The random two-target setup always sets exactly one of these pairs. Each pair scales the
        // sum by its own factor.
        if (blueKeys > 0 && greenKeys > 0) sumt = sumt * 2 / 3;
        if (blueKeys > 0 && maxStatA > 0) sumt /= 3;
        if (maxStatA > 0 && greenKeys > 0) sumt /= 2;

        // A new best spawns three enemies of id 12 to 14. Each has x near half of scrollX plus
        // half of accelRate, varied by up to two thirds of accelRate, and y within a sixth of
        // boardH of scrollY.
        if (sumt > bestPending)
          {
            bestPending = sumt;
            if (sumt > 0)
              {
                for (int i = 0; i < 3; i++)
                  {
                    int num1 = Math.abs(nextRandom() % 3) + 12;
                    int xx1 = (scrollX >> 1) + (accelRate >> 1) + nextRandom() % ((accelRate << 1) / 3);
                    spawnEnemy(num1, xx1, scrollY + nextRandom() % (boardH / 6));
                  }
              }
          }
      }

    /**
     * Fills stats and two bodies from the preset chosen by radii[0]. It reads radii[0] and
     * bonuses[0], which resetRound sets.
     */
    private static void resetSpriteData()
      {
        cameraOffset[0] = 2;
        bodyYs[0][0] = 50; bodyYs[1][0] = 22; backgroundMap[0][0] = 0; backgroundMap[1][0] = bonuses[0];
        // A radii value outside 0 to 2 leaves the previous stats and lengths in place.
        if (radii[0] == 0)
          {
            armorValues[0] = 100; ammo[0] = 100; animTable[0] = 100; animDelays[0] = 100; animFrames[0] = 100; carSlideFactor[0] = 100;
            bodyXs[0][0] = 50; bodyXs[1][0] = 22;
          }
        else if (radii[0] == 1)
          {
            armorValues[0] = 110; ammo[0] = 100; animTable[0] = 110; animDelays[0] = 100; animFrames[0] = 60; carSlideFactor[0] = 80;
            bodyXs[0][0] = 66; bodyXs[1][0] = 14;
          }
        else if (radii[0] == 2)
          {
            armorValues[0] = 130; ammo[0] = 100; animTable[0] = 120; animDelays[0] = 100; animFrames[0] = 30; carSlideFactor[0] = 60;
            bodyXs[0][0] = 100; bodyXs[1][0] = 8;
          }
        // Both bodies start at minus half of body 0's length.
        bodyVys[0][0] = -bodyXs[0][0] / 2; bodyVys[1][0] = -bodyXs[0][0] / 2;
        for (int i = 0; i < cameraOffset[0]; i++)
          {
            int scale = 70000;
            // Four rows per body: start x, 0, end x and end y, each times 70000. For example,
            // preset 0 at angle 0 gives -1,750,000, 0, 1,750,000 and 0.
            bodyAngles[i << 2][0] = bodyVys[i][0] * scale;
            bodyAngles[(i << 2) + 1][0] = 0;
            bodyAngles[(i << 2) + 2][0] = checkedSinScale(backgroundMap[i][0], bodyXs[i][0]) * scale + bodyAngles[i << 2][0];
            bodyAngles[(i << 2) + 3][0] = sinScale(backgroundMap[i][0], bodyXs[i][0]) * scale;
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
        aimX2[0] = 10922666; aimY2[0] = 176947200;
        aimX2[1] = 10922666; aimY2[1] = 176947200;
        curX = baseX[0]; curY = baseY[0];
        // angle holds the aim angle and carColor the aim length. The two sine helpers turn them
        // into the x and y parts in aimX and aimY.
        angle[0] = curX; carColor[0] = curY;
        angle[1] = baseX[1]; carColor[1] = baseY[1];
        carBoostLevel[0] = accelFactor; radii[0] = bulletY2;
        bonuses[0] = comboB;
        aimX[0] = checkedSinScale(angle[0], carColor[0]); aimY[0] = sinScale(angle[0], carColor[0]);
        aimX[1] = checkedSinScale(angle[1], carColor[1]);
        aimY[1] = sinScale(angle[1], carColor[1]);
        scrollX = 0; scrollY = baseTicks;
        bestScores[0] = 0; bestScores[1] = 0;
        bonusCount = 0;
        bulletX[0] = 0; bulletY[0] = 0; bulletSpeed[0] = 0;
        bulletX[1] = 0; bulletY[1] = 0; bulletSpeed[1] = 0;
        // These are the five values computeScore compares against the targets, so they must start
        // at zero each round.
        bestStartX = 0; maxBound = 0; bestEndX = 0; dragDy = 0; coinValue = 0;
        fireCooldown = 0; carStatus[0] = 0; carStatus[1] = 0;
        bonusD[0] = 0; bonusD[1] = 0;
        if (bonusTimer > 0)
          {
            // Steps one five-int record at a time. Any id below 20 is raised back into the range
            // buildSlotRegions writes, and single-point ids of 40 and up are untouched.
            for (int i = 0; i < waypoints.length; i += 5)
              {
                if (waypoints[i] < 20) waypoints[i] += 20;
              }
          }
      }

}
