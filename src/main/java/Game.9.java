/*
 * Keeps the static state of a flight game in which index 0 of each per-craft array is the player
 * and index 1 is a recorded ghost. saveGhost writes the player's state to a numbered record as a
 * fixed sequence of ints, and loadGhost reads the same sequence back into the ghost slot, so the
 * two must stay in the same order. finishStage handles the end of a run per game mode, checks
 * goals and unlocks levels. A pool of up to 1000 particle effects and a few rockets that burst
 * into particles are advanced by updateEffects and updateLaunchers and drawn per parallax layer by
 * drawEffects. fillTiles and drawPanel draw tiled, framed panels.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Game {
    private static final boolean soundEnabled;
    private static int counter;
    private static byte currentAdIndex;
    private static int levelListOffset;
    private static int effectYOffset;
    private static byte achievementIndex;
    private static byte comboIndex;
    private int value;
    private static int timer;
    /**
     * Indexed by whole degrees 0–359. Callers divide each product by 360 and read the cosine at
     * (deg + 90) % 360.
     */
    private static short[] sinTable;
    /**
     * Read at idx + 359 with idx clamped to -359..359, so it needs at least 719 entries.
     */
    private static short[] angleTable;
    private static int total;
    // Index 0 of these tables holds the player's values, index 1 the recorded ghost's.
    private static int[][] surfaceLengths;
    private static int[][] surfaceSizes;
    private static int[][] surfaceAngles;
    private static int[][] surfaceOffsets;
    private static int[][] surfacePoints;
    /**
     * Index 0 is the player and index 1 the ghost, as in the other per-craft arrays below.
     */
    private static int[] powerPercents;
    private static int[] boostPercents;
    private static int[] gravityPercents;
    private static int[] liftFactor;
    private static int[] torqueFactor;
    private static int[] windFactor;
    private static int[] surfaceCount;
    private static int[] strengthLevels;
    /**
     * Ghost record slot 0–2, which picks the record name used by saveGhost and loadGhost.
     */
    private static int replaySlot;
    private static int[] styles;
    private static int chosenStyle;
    private static int[] tailAngles;
    private static int chosenTailAngle;
    private static int[] carX;
    private static int[] carY;
    private static int[] values;
    private static int[] angle;
    private static int[] carSpeed;
    private static int[] launchAngles;
    private static int[] launchPowers;
    private static int[] velocityX;
    private static int[] velocityY;
    private static int[] sinkSpeed;
    private static int[] sinkOffset;
    private static int[] bulletSpeed;
    private static int viewWidth;
    private static int viewHeight;
    private static int pixelScaleX;
    private static int pixelScaleY;
    private static int viewQuarterHeight;
    private static int maxScrollY;
    private static int scrollX;
    private static int scrollY;
    private static boolean fastForward;
    private static int flightDistance;
    private static int maxHeight;
    private static int spinTotal;
    private static int targetHitScore;
    private static int ringScore;
    private static boolean ghostLoaded;
    /**
     * windX[0] also pushes particles of kinds 3, 4 and 16–18 sideways in updateEffects.
     */
    private static int[] windX;
    private static int[] windY;
    private static int[] rainAmount;
    private static boolean pageSliding;
    /**
     * drawEffects reads this right after calling computeRotation and adds it to the sprite position of
     * kinds 3 and 4.
     */
    private static int[] rotatedPoint;
    private static int gameMode;
    private static int activePage;
    private static int pageSlidePosition;
    private static byte careerDifficulty;
    private static byte unlockedLevel;
    private static byte unlockedDifficulty;
    private static byte careerLevel;
    private static boolean overviewMode;
    private static int distanceGoal;
    private static int heightGoal;
    private static int spinGoal;
    private static int targetGoal;
    private static int ringGoal;
    /**
     * Read in groups of five ints. Entries 1–4 of a group are two points whose midpoint the camera
     * moves to; entry 0 is not read here.
     */
    private static int[] markerSegments;
    private static boolean levelGoalsMet;
    private static boolean stageFinished;
    private static int pathIndex;
    private static int cameraTargetX;
    private static int cameraTargetY;
    /**
     * Parallel effect arrays. Only the first effectCount slots are live, and clearEffects and
     * addEffect assume at least 1000 slots.
     */
    private static byte[] effectKind;
    private static int[] effectPosX;
    private static int[] effectPosY;
    private static int[] effectSpeedX;
    private static int[] effectSpeedY;
    private static int[] effectLifeLeft;
    /**
     * Selects the parallax factor that updateEffects and drawEffects apply to the camera offset.
     */
    private static int[] effectParallaxLayer;
    /**
     * Per-kind life ceiling. An effect moves and draws only while its life is below this, so a
     * life above it delays the effect.
     */
    private static int[] effectLifespans;
    private static int[] launcherEndX;
    private static int[] launcherEndY;
    private static int[] launcherStartX;
    private static int[] launcherStartY;
    /**
     * A slot is in flight while its timer is above zero. launcherDuration keeps the starting timer
     * so the trail can interpolate.
     */
    private static int[] launcherTimeLeft;
    private static int[] launcherKind;
    private static int[] launcherDuration;
    private static int effectCount;
    /**
     * Decremented when an effect of kind 20–31 is removed, and bomberCount likewise for kind
     * 19.
     */
    private static int enemyCount;
    private static int bomberCount;

    /**
     * Writes the player's fields as big-endian ints: each segment table's index-0 column, then 15
     * scalars. loadGhost must read them in exactly this order.
     */
    private static void saveGhost(int ghost) {
        try {
            // 124 is only an initial capacity; the stream grows as needed.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(124);
            DataOutputStream data = new DataOutputStream(bytes);
            for (int i = 0; i < surfaceLengths.length; i++) {
                data.writeInt(surfaceLengths[i][0]);
            }
            for (int i = 0; i < surfaceSizes.length; i++) {
                data.writeInt(surfaceSizes[i][0]);
            }
            for (int i = 0; i < surfaceAngles.length; i++) {
                data.writeInt(surfaceAngles[i][0]);
            }
            for (int i = 0; i < surfaceOffsets.length; i++) {
                data.writeInt(surfaceOffsets[i][0]);
            }
            for (int i = 0; i < surfacePoints.length; i++) {
                data.writeInt(surfacePoints[i][0]);
            }
            data.writeInt(powerPercents[0]);
            data.writeInt(boostPercents[0]);
            data.writeInt(gravityPercents[0]);
            data.writeInt(liftFactor[0]);
            data.writeInt(torqueFactor[0]);
            data.writeInt(windFactor[0]);
            data.writeInt(surfaceCount[0]);
            data.writeInt(strengthLevels[0]);
            data.writeInt(styles[0]);
            data.writeInt(tailAngles[0]);
            data.writeInt(windX[0]);
            data.writeInt(windY[0]);
            data.writeInt(rainAmount[0]);
            data.writeInt(launchAngles[0]);
            data.writeInt(launchPowers[0]);
            byte[] bs = bytes.toByteArray();
            // A ghost value outside 0–2 still builds the bytes but stores nothing.
            if (ghost == 0) {
                Assets.saveRecord("ghost0", bs);
            }
            if (ghost == 1) {
                Assets.saveRecord("ghost1", bs);
            }
            if (ghost == 2) {
                Assets.saveRecord("ghost2", bs);
            }
        } catch (Exception ex) {
        }
        // Overwriting the slot that the current mode-3 run races against also calls
        // copyToReplaySlot.
        if (replaySlot == ghost && gameMode == 3) {
            copyToReplaySlot();
        }
        saveGame();
    }

    /**
     * Brings value into [0, 92160) by repeated steps of 92160, so the cost grows with how many
     * turns it is away. For example, -1 becomes 92159 and 184320 becomes 0.
     */
    private static int wrapAngle(int value) {
        for (; value >= 92160; value -= 92160) ;
        for (; value < 0; value += 92160) ;
        return value;
    }

    /**
     * Dot product times 360 over the product of the two distance() values gives an index into
     * angleTable. The result is folded into 0–90, so the order and sign of the vectors do not
     * matter.
     */
    private static int angleBetween(int ax, int ay, int bx, int by) {
        int dot = ax * bx + ay * by;
        int denom;
        // If either distance is zero, the method returns 0 before dividing.
        if ((denom = distance(ax, ay) * distance(bx, by)) == 0) {
            return 0;
        }
        int idx;
        // Example: dot 5 and denom 10 give idx 180, which reads angleTable[539].
        if ((idx = dot * 360 / denom) < -359) {
            idx = -359;
        }
        if (idx > 359) {
            idx = 359;
        }
        int result;
        // Folding example: -30 becomes 30, 200 becomes 20, and 135 becomes 45.
        if ((result = angleTable[idx + 359]) < 0) {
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
     * Starts phase 1. Ending an active flyover sets a 400-unit delay; otherwise the run is marked
     * ready to start.
     */
    private static void loadGhost() {
        activePage = 1;
        if (overviewMode) {
            overviewMode = false;
            pageSlidePosition = 400;
        } else {
            pageSliding = true;
        }
        // Only mode 3 races a ghost, so only then is a saved record loaded into index 1.
        if (gameMode == 3) {
            int ghostSlot = replaySlot;
            try {
                byte[] bs = null;
                if (ghostSlot == 0) {
                    bs = Assets.loadRecord("ghost0");
                }
                if (ghostSlot == 1) {
                    bs = Assets.loadRecord("ghost1");
                }
                if (ghostSlot == 2) {
                    bs = Assets.loadRecord("ghost2");
                }
                // A missing record clears ghostLoaded. A failed read part-way is swallowed,
                // leaving the fields already read and ghostLoaded as they were.
                if (bs != null) {
                    ByteArrayInputStream bytes = new ByteArrayInputStream(bs);
                    DataInputStream data = new DataInputStream(bytes);
                    for (int i = 0; i < surfaceLengths.length; i++) {
                        surfaceLengths[i][1] = data.readInt();
                    }
                    for (int i = 0; i < surfaceSizes.length; i++) {
                        surfaceSizes[i][1] = data.readInt();
                    }
                    for (int i = 0; i < surfaceAngles.length; i++) {
                        surfaceAngles[i][1] = data.readInt();
                    }
                    for (int i = 0; i < surfaceOffsets.length; i++) {
                        surfaceOffsets[i][1] = data.readInt();
                    }
                    for (int i = 0; i < surfacePoints.length; i++) {
                        surfacePoints[i][1] = data.readInt();
                    }
                    powerPercents[1] = data.readInt();
                    boostPercents[1] = data.readInt();
                    gravityPercents[1] = data.readInt();
                    liftFactor[1] = data.readInt();
                    torqueFactor[1] = data.readInt();
                    windFactor[1] = data.readInt();
                    surfaceCount[1] = data.readInt();
                    strengthLevels[1] = data.readInt();
                    styles[1] = data.readInt();
                    tailAngles[1] = data.readInt();
                    windX[1] = data.readInt();
                    windY[1] = data.readInt();
                    rainAmount[1] = data.readInt();
                    launchAngles[1] = data.readInt();
                    launchPowers[1] = data.readInt();
                    // These fields are not in the record, so they are reset: fixed scale and
                    // height, heading taken from the stored direction, and rotation speeds zeroed.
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
        // Runs in every mode, whether or not a ghost was loaded.
        updateSoftkeys();
    }

    /**
     * Each call takes the next five-int group and targets the camera so the midpoint of its two
     * points is centred. Once the path is used up, the flyover ends and the camera returns to (0,
     * maxScrollY).
     */
    private static void advancePath() {
        if (pathIndex < markerSegments.length / 5) {
            int x1 = markerSegments[pathIndex * 5 + 1];
            int y1 = markerSegments[pathIndex * 5 + 2];
            int x2 = markerSegments[pathIndex * 5 + 3];
            int y2 = markerSegments[pathIndex * 5 + 4];
            // + binds tighter than >>, so this halves the sum. Example: points (100,40) and
            // (300,80) with a 240x160 view give target (80,-20).
            cameraTargetX = (x1 + x2 >> 1) - (viewWidth >> 1);
            cameraTargetY = (y1 + y2 >> 1) - (viewHeight >> 1);
            pathIndex++;
            return;
        }
        overviewMode = false;
        scrollX = 0;
        scrollY = maxScrollY;
    }

    /**
     * Ends a run and does per-mode follow-up. Modes 0, 1 and 3 call Assets.setState(48); mode 2
     * calls endAttempt instead; mode 3 skips copyToReplaySlot.
     */
    private static void finishStage() {
        fastForward = false;
        stageFinished = true;
        if (gameMode == 0) {
            copyToReplaySlot();
            Assets.setState(48);
        }
        if (gameMode == 1) {
            copyToReplaySlot();
            levelGoalsMet = false;
            // Results are shifted into goal units (>>19 for distance and height, >>8 for speed). A
            // goal of zero or less is ignored.
            if ((flightDistance >> 19 >= distanceGoal || distanceGoal <= 0) && (maxHeight >> 19 >= heightGoal || heightGoal <= 0)
                    && (spinTotal >> 8 >= spinGoal || spinGoal <= 0)
                    && (ringScore >= ringGoal || ringGoal <= 0) && (targetHitScore >= targetGoal || targetGoal <= 0)) {
                for (int i = 0; i < 3; i++) {
                    // The kind is 12, 13 or 14, because Math.abs of a remainder mod 3 is 0–2.
                    spawnLauncher(Math.abs(nextRandom() % 3) + 12, (scrollX >> 1) + (viewWidth >> 1) + nextRandom() % ((viewWidth << 1) / 3), scrollY + nextRandom() % (viewHeight / 6));
                }
                levelGoalsMet = true;
                // Unlocks only when playing the highest unlocked level. A next number that is a
                // multiple of 25 advances the world (up to 2) instead of the level.
                if (careerLevel == unlockedLevel) {
                    if ((unlockedLevel + 1) % 25 != 0) {
                        unlockedLevel++;
                    } else if (careerDifficulty == unlockedDifficulty && unlockedDifficulty < 2) {
                        unlockedDifficulty++;
                    }
                    saveGame();
                }
                // Example: current and unlocked level 10 become 11 above, so 10 < 11 and play
                // moves to level 11.
                if (careerLevel < unlockedLevel || (unlockedLevel + 1) % 25 == 0) {
                    careerLevel++;
                }
            }
            Assets.setState(48);
        }
        if (gameMode == 2) {
            copyToReplaySlot();
            endAttempt();
        }
        if (gameMode == 3) {
            Assets.setState(48);
        }
    }

    /**
     * Uses the first idle slot, and a request is dropped when none is free. The rocket starts one
     * view height below its target with a random sideways offset.
     */
    private static void spawnLauncher(int kind, int x, int y) {
        for (int i = 0; i < launcherTimeLeft.length; i++) {
            if (launcherTimeLeft[i] <= 0) {
                launcherStartX[i] = x + nextRandom() % (viewWidth >> 2);
                launcherStartY[i] = y + viewHeight;
                launcherEndX[i] = x;
                launcherEndY[i] = y;
                // 3000 plus nextRandom() % 750. The same value is kept in launcherDuration for
                // interpolation.
                launcherTimeLeft[i] = 3000 + nextRandom() % 750;
                launcherDuration[i] = launcherTimeLeft[i];
                launcherKind[i] = kind;
                return;
            }
        }
    }

    /**
     * Counts every rocket down by step. An expired rocket bursts into 100 particles of its kind; a
     * flying one leaves a trail only while drawing is true.
     */
    private static void updateLaunchers(int step, boolean drawing) {
        for (int i = 0; i < launcherTimeLeft.length; i++) {
            if (launcherTimeLeft[i] > 0) {
                launcherTimeLeft[i] = launcherTimeLeft[i] - step;
                if (launcherTimeLeft[i] <= 0) {
                    // Burst into particles at the target point
                    int kind = launcherKind[i];
                    int tx = launcherEndX[i];
                    int ty = launcherEndY[i];
                    for (int j = 0; j < 100; j++) {
                        int deg = Math.abs(nextRandom() % 360);
                        // The speed is 1625 to 27624. The direction comes from the sine table,
                        // with the cosine read 90 degrees on.
                        int speed = Math.abs(nextRandom() % 26000) + 1625;
                        // The negative sixth argument makes addEffect start life below the kind's
                        // ceiling, so particles appear at once and at staggered ages. The last
                        // argument puts them on layer 1.
                        addEffect((byte) kind, tx, ty, sinTable[deg] * speed / 360, sinTable[(deg + 90) % 360] * speed / 360, -Math.abs(nextRandom() % (effectLifespans[kind] >> 1)), 1);
                    }
                } else if (drawing) {
                    // Trail along the line from start to target
                    int elapsedT = launcherDuration[i] - launcherTimeLeft[i];
                    // The position is start plus (target − start) / duration × elapsed, and the
                    // division happens first. The trail particle is kind 15 on layer 1.
                    addEffect((byte) 15, launcherStartX[i] + (launcherEndX[i] - launcherStartX[i]) / launcherDuration[i] * elapsedT, launcherStartY[i] + (launcherEndY[i] - launcherStartY[i]) / launcherDuration[i] * elapsedT, nextRandom() % -800, nextRandom() % -800, -Math.abs(nextRandom() % 200), 1);
                }
            }
        }
    }

    /**
     * Empties the effect pool, resets both counters and frees every rocket slot.
     */
    private static final void clearEffects() {
        for (int i = 0; i < 1000; i++) {
            effectKind[i] = 0;
        }
        effectCount = 0;
        enemyCount = 0;
        bomberCount = 0;
        for (int i = 0; i < launcherTimeLeft.length; i++) {
            launcherTimeLeft[i] = 0;
        }
    }

    /**
     * Appends at effectCount and silently drops the effect when 1000 are live. The argument named
     * layer sets the start life and extra sets effectParallaxLayer.
     */
    private static final void addEffect(byte kind, int x, int y, int vx, int vy, int layer, int extra) {
        if (effectCount >= 1000) {
            return;
        }
        effectKind[effectCount] = kind;
        effectPosX[effectCount] = x;
        effectPosY[effectCount] = y;
        effectSpeedX[effectCount] = vx;
        effectSpeedY[effectCount] = vy;
        effectParallaxLayer[effectCount] = extra;
        int limit = effectLifespans[kind];
        int life;
        // With zero, life is limit minus 0–255, so the effect is active at once with jitter.
        // Otherwise life is limit + layer: limit 1000 and layer 300 give 1300, hidden until more
        // than 300 units pass.
        if (layer == 0) {
            life = limit - (nextRandom() & 0xff);
        } else {
            life = limit + layer;
        }
        effectLifeLeft[effectCount] = life;
        effectCount++;
    }

    /**
     * Ages every live effect, including delayed ones, but moves and removes only active ones.
     * Removal swaps in the last slot, so no live slots are left with gaps.
     */
    private static final void updateEffects(int step) {
        for (int i = 0; i < effectCount; i++) {
            effectLifeLeft[i] -= step;
            if (effectLifeLeft[i] < effectLifespans[effectKind[i]]) {
                int remove = 0;
                if (effectLifeLeft[i] > 0) {
                    effectPosX[i] += effectSpeedX[i] * step;
                    effectPosY[i] += effectSpeedY[i] * step;
                    switch (effectKind[i]) {
                        // Kind 1 falls with light gravity. Kinds 5 and 6 fall 16 times faster.
                        // Kinds 12–14 add drag of 1/800 per unit of step, and 16–18 add wind
                        // drift.
                        case 1:
                            effectSpeedY[i] += step << 2;
                            break;
                        case 2:
                        case 3:
                        case 4:
                            if (windX[0] != 0 && effectKind[i] != 2) {
                                effectPosX[i] += step * windX[0] * (effectSpeedY[i] >> 7);
                            }
                            // Kinds 2–4 are removed once they reach this y, even with life left.
                            if (effectPosY[i] >= 196608000) {
                                remove = 1;
                            }
                            if (effectKind[i] == 3) {
                                effectPosX[i] -= step * 80 * (effectSpeedY[i] >> 7);
                            }
                            break;
                        case 5:
                        case 6:
                            effectSpeedY[i] += step << 6;
                            break;
                        case 12:
                        case 13:
                        case 14:
                            effectSpeedY[i] += step * 1 << 2;
                            effectSpeedX[i] -= effectSpeedX[i] * (step * 1) / 800;
                            effectSpeedY[i] -= effectSpeedY[i] * (step * 1) / 800;
                            break;
                        case 16:
                        case 17:
                        case 18:
                            effectSpeedY[i] += step << 1;
                            if (windX[0] != 0) {
                                effectPosX[i] += step * windX[0] * (effectSpeedY[i] >> 7);
                            }
                            break;
                    }
                } else {
                    remove = 1;
                }
                // Some kinds are kept while still near the visible screen
                if (remove != 0 && (effectKind[i] == 8 || effectKind[i] == 10 || effectKind[i] == 19 || effectKind[i] == 9 || effectKind[i] == 7 || effectKind[i] == 11 || (effectKind[i] >= 20 && effectKind[i] <= 31))) {
                    int offX;
                    switch (effectParallaxLayer[i]) {
                        case 0:
                            offX = -((scrollX >> 2) / pixelScaleX);
                            break;
                        case 1:
                            offX = -((scrollX >> 1) / pixelScaleX);
                            break;
                        case 2:
                        case 4:
                            offX = -(scrollX / pixelScaleX);
                            break;
                        default:
                            offX = -((scrollX << 1) / pixelScaleX);
                            break;
                    }
                    int screenX;
                    // The screen x uses the same parallax factors as drawEffects, with a 30-pixel
                    // margin on each side.
                    if ((screenX = effectPosX[i] / pixelScaleX + offX) > -30 && screenX < Assets.screenWidth + 30) {
                        remove = 0;
                    }
                }
                if (remove != 0) {
                    // The counters are kept in step with the pool so they match the live number of
                    // those kinds.
                    if (effectKind[i] >= 20 && effectKind[i] <= 31) {
                        enemyCount--;
                    }
                    if (effectKind[i] == 19) {
                        bomberCount--;
                    }
                    effectKind[i] = 0;
                    if (i < effectCount - 1) {
                        effectKind[i] = effectKind[effectCount - 1];
                        effectPosX[i] = effectPosX[effectCount - 1];
                        effectPosY[i] = effectPosY[effectCount - 1];
                        effectSpeedX[i] = effectSpeedX[effectCount - 1];
                        effectSpeedY[i] = effectSpeedY[effectCount - 1];
                        effectLifeLeft[i] = effectLifeLeft[effectCount - 1];
                        effectParallaxLayer[i] = effectParallaxLayer[effectCount - 1];
                        // The swapped-in entry has not been aged this pass, so i-- makes it go
                        // through the loop at the same index.
                        i--;
                    }
                    effectCount--;
                }
            }
        }
    }

    /**
     * Draws only the active effects of one layer. The camera offset is scaled by 1/4, 1/2, 1 or 2
     * by layer. Example: scrollX 800 and pixelScaleX 4 give offX -50, -100, -200 and -400.
     */
    private static final void drawEffects(Graphics graphics, int layer) {
        for (int i = 0; i < effectCount; i++) {
            if (effectParallaxLayer[i] == layer && effectLifeLeft[i] < effectLifespans[effectKind[i]]) {
                int dy = scrollY - maxScrollY;
                int offX;
                int offY;
                switch (effectParallaxLayer[i]) {
                    case 0:
                        offX = -((scrollX >> 2) / pixelScaleX);
                        // Vertical parallax scales only the camera's distance from maxScrollY and
                        // anchors it at difficulty; layers 2 and 4 use scrollY directly.
                        offY = -((dy >> 2) / pixelScaleY) - maxScrollY / pixelScaleY + viewQuarterHeight / pixelScaleY;
                        break;
                    case 1:
                        offX = -((scrollX >> 1) / pixelScaleX);
                        offY = -((dy >> 1) / pixelScaleY) - maxScrollY / pixelScaleY + viewQuarterHeight / pixelScaleY;
                        break;
                    case 2:
                    case 4:
                        offX = -(scrollX / pixelScaleX);
                        offY = -(scrollY / pixelScaleY);
                        break;
                    default:
                        offX = -((scrollX << 1) / pixelScaleX);
                        offY = -((dy << 1) / pixelScaleY) - maxScrollY / pixelScaleY + viewQuarterHeight / pixelScaleY;
                        break;
                }
                int sx = effectPosX[i] / pixelScaleX + offX;
                int sy = effectPosY[i] / pixelScaleY + offY;
                switch (effectKind[i]) {
                    case 1:
                    case 5:
                    case 6:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18: {
                        int base = -1;
                        int frames = -1;
                        int extraY = 0;
                        if (effectKind[i] == 5) {
                            base = 486;
                            frames = 10;
                        } else if (effectKind[i] == 6) {
                            base = 469;
                            frames = 3;
                        } else if (effectKind[i] == 12) {
                            base = 515;
                            frames = 8;
                        } else if (effectKind[i] == 13) {
                            base = 497;
                            frames = 8;
                        } else if (effectKind[i] == 14) {
                            base = 506;
                            frames = 8;
                        } else if (effectKind[i] == 15) {
                            base = 529;
                            frames = 5;
                        } else if (effectKind[i] == 1) {
                            base = 524;
                            frames = 4;
                            extraY = effectYOffset;
                        }
                        // The frame is life / (lifetime / frames), clamped, and drawn in reverse
                        // so the sequence runs forward as life falls. Example: lifetime 1000 and 4
                        // frames give a step of 250; life 900 shows image 0 and life 100 shows
                        // image 3.
                        int step = effectLifespans[effectKind[i]] / frames;
                        int frame;
                        if ((frame = effectLifeLeft[i] / step) > frames - 1) {
                            frame = frames - 1;
                        }
                        if (frame < 0) {
                            frame = 0;
                        }
                        Assets.drawImage(sx, sy + extraY, Assets.frameImage(base, frames - 1 - frame));
                        break;
                    }
                    case 2:
                        graphics.setColor(16711680);
                        if (effectParallaxLayer[i] < 2) {
                            Assets.drawImage(sx, sy, 212);
                            break;
                        } else {
                            Assets.drawImage(sx, sy, 211);
                            break;
                        }
                    case 3:
                    case 4: {
                        int base = 473;
                        int frames = 7;
                        if (effectKind[i] == 4) {
                            base = 436;
                            frames = 4;
                        }
                        int angleA;
                        int angleB;
                        // angleA swings within ±50 from the sine of life/10 degrees. angleB is
                        // angleA + 90, shifted left by 8 before computeRotation is called.
                        computeRotation((angleB = (angleA = sinTable[effectLifeLeft[i] / 10 % 360] * 50 / 360) + 90) << 8, 300, 0);
                        if (base == 436) {
                            // Kind 4 ignores the angle and moves to the next frame every 260 units
                            // of life.
                            int frame = effectLifeLeft[i] / 260 % frames;
                            Assets.drawFrame(sx + (rotatedPoint[0] << 16) / pixelScaleX, sy + (rotatedPoint[1] << 16) / pixelScaleY, base, frame);
                            break;
                        }
                        int frame;
                        // Kind 3 maps angleA -50..50 onto 7 frames of width 100/7 = 14. angleA 0
                        // gives frame 3.
                        if ((frame = (angleA + 50) / (100 / frames)) > frames - 1) {
                            frame = frames - 1;
                        }
                        if (frame < 0) {
                            frame = 0;
                        }
                        int spriteId = Assets.frameImage(base, frames - 1 - frame);
                        Assets.drawImage(sx + (rotatedPoint[0] << 16) / pixelScaleX, sy + (rotatedPoint[1] << 16) / pixelScaleY, spriteId);
                        break;
                    }
                    case 7:
                        Assets.drawImage(sx, sy, 413);
                        break;
                    case 8:
                        Assets.drawImage(sx, sy, 114);
                        break;
                    case 9:
                        Assets.drawImage(sx, sy, 111);
                        // A two-frame overlay that switches every 50 units of life.
                        Assets.drawFrame(sx, sy, 426, effectLifeLeft[i] / 50 % 2);
                        break;
                    case 11:
                        // Cycles through 4 frames, one every 160 units of life, as kind 19 does
                        // below.
                        Assets.drawFrame(sx, sy, 573, effectLifeLeft[i] / 160 % 4);
                        break;
                    case 19:
                        Assets.drawFrame(sx, sy, 431, effectLifeLeft[i] / 160 % 4);
                        break;
                    // Kinds 20–31 are the ones counted by enemyCount, each drawn as one fixed
                    // image.
                    case 20:
                        Assets.drawImage(sx, sy, 2);
                        break;
                    case 21:
                        Assets.drawImage(sx, sy, 3);
                        break;
                    case 22:
                        Assets.drawImage(sx, sy, 4);
                        break;
                    case 23:
                        Assets.drawImage(sx, sy, 42);
                        break;
                    case 24:
                        Assets.drawImage(sx, sy, 41);
                        break;
                    case 25:
                        Assets.drawImage(sx, sy, 40);
                        break;
                    case 26:
                        Assets.drawImage(sx, sy, 168);
                        break;
                    case 27:
                        Assets.drawImage(sx, sy, 167);
                        break;
                    case 28:
                        Assets.drawImage(sx, sy, 166);
                        break;
                    case 29:
                        Assets.drawImage(sx, sy, 100);
                        break;
                    case 30:
                        Assets.drawImage(sx, sy, 99);
                        break;
                    case 31:
                        Assets.drawImage(sx, sy, 98);
                        break;
                }
            }
        }
    }

    /**
     * A tile of -1 or less draws nothing. Otherwise the method fills the rectangle with whole
     * tiles row by row, lets the clip trim the edges, and restores the caller's clip.
     */
    private static void fillTiles(int x, int y, int w, int h, int tile, Graphics graphics) {
        if (tile > -1) {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            graphics.setClip(x, y, w, h);
            int cx = x;
            int cy = y;
            int tw = Assets.imageSize(tile, 0);
            int th = Assets.imageSize(tile, 1);
            while (true) {
                if (cx < x + w) {
                    Assets.drawImage(cx, cy, tile);
                    cx += tw;
                    continue;
                }
                // A new row starts only if it would start above the bottom. Example: h 50 and tile
                // height 20 give rows at 0, 20 and 40.
                if (cy + th >= y + h) {
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    return;
                }
                cy += th;
                cx = x;
            }
        }
    }

    /**
     * highlight picks one of two image sets. The panel is drawn as interior fill, then top and
     * bottom edges, then corners, and the caller's clip is restored at the end.
     */
    private static void drawPanel(int x, int y, int w, int h, boolean highlight) {
        Graphics graphics = Assets.getGraphics();
        int capLeft = highlight ? 373 : 374;
        int fillTop = highlight ? 367 : 368;
        int fillBottom = highlight ? 371 : 372;
        int cornerTL = highlight ? 365 : 366;
        int cornerR = highlight ? 377 : 378;
        int cornerBL = highlight ? 363 : 364;
        int cornerBR = highlight ? 359 : 360;
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The interior starts 6 below the top, and its height leaves out the heights of the top
        // cap and bottom edge.
        fillTiles(x, y + 6, w, h - Assets.imageSize(capLeft, 1) - Assets.imageSize(fillBottom, 1), fillTop, graphics);
        // Clipping between the corners keeps the repeated edge images from drawing over the
        // corners.
        graphics.setClip(x + Assets.imageSize(cornerTL, 0), y, w - Assets.imageSize(cornerTL, 0) - Assets.imageSize(cornerR, 0), h);
        // w / width + 1 copies always cover the full width, and the clip trims the overrun.
        for (int i = 0; i < w / Assets.imageSize(capLeft, 0) + 1; i++) {
            Assets.drawAnchored(x + Assets.imageSize(capLeft, 0) * i, y, 20, capLeft);
        }
        for (int i = 0; i < w / Assets.imageSize(fillBottom, 0) + 1; i++) {
            Assets.drawAnchored(x + Assets.imageSize(fillBottom, 0) * i, y + h, 36, fillBottom);
        }
        graphics.setClip(x, y, w, h);
        // 20, 24, 36 and 40 equal the Graphics sums TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT and
        // BOTTOM|RIGHT, one for each corner.
        Assets.drawAnchored(x, y, 20, cornerTL);
        Assets.drawAnchored(x + w, y, 24, cornerR);
        Assets.drawAnchored(x, y + h, 36, cornerBL);
        Assets.drawAnchored(x + w, y + h, 40, cornerBR);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
