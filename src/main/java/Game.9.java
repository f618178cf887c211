/*
 * Keeps the static state of a flight game in which index 0 of each per-craft array is the player
 * and index 1 is a recorded ghost. saveGhost writes the player's state to a numbered record as a
 * fixed sequence of ints, and resetGame reads the same sequence back into the ghost slot, so the
 * two must stay in the same order. updateFrame handles the end of a run per game mode, checks
 * goals and unlocks levels. A pool of up to 1000 particle effects and a few rockets that burst
 * into particles are advanced by updateEffects and updateSpawns and drawn per parallax layer by
 * drawEffects. fillTiled and drawPanel draw tiled, framed panels.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Game {
    private static final boolean ENABLED;
    private static int counter;
    private static byte mode;
    private static int index;
    private static int effectYOffset;
    private static byte option;
    private static byte setting;
    private int value;
    private static int timer;
    /**
     * Indexed by whole degrees 0–359. Callers divide each product by 360 and read the cosine at
     * (deg + 90) % 360.
     */
    private static short[] sineTable;
    /**
     * Read at idx + 359 with idx clamped to -359..359, so it needs at least 719 entries.
     */
    private static short[] acosTable;
    private static int total;
    // Index 0 of these tables holds the player's values, index 1 the recorded ghost's.
    private static int[][] segmentTimes;
    private static int[][] segmentSpeeds;
    private static int[][] segmentHeights;
    private static int[][] segmentAngles;
    private static int[][] segmentFlags;
    /**
     * Index 0 is the player and index 1 the ghost, as in the other per-craft arrays below.
     */
    private static int[] positionX;
    private static int[] positionY;
    private static int[] speedX;
    private static int[] speedY;
    private static int[] angle;
    private static int[] angularSpeed;
    private static int[] power;
    private static int[] balance;
    /**
     * Ghost record slot 0–2, which picks the record name used by saveGhost and resetGame.
     */
    private static int currentGhostSlot;
    private static int[] thrust;
    private static int elapsed;
    private static int[] lift;
    private static int limit;
    private static int[] scaleFactor;
    private static int[] baseHeight;
    private static int[] values;
    private static int[] headingX;
    private static int[] headingY;
    private static int[] directionX;
    private static int[] directionY;
    private static int[] headingCos;
    private static int[] headingSin;
    private static int[] rollSpeed;
    private static int[] pitchSpeed;
    private static int[] yawSpeed;
    private static int viewWidth;
    private static int viewHeight;
    private static int scaleX;
    private static int scaleY;
    private static int baseY;
    private static int cameraBaseY;
    private static int cameraX;
    private static int cameraY;
    private static boolean inProgress;
    private static int resultDistance;
    private static int resultHeight;
    private static int resultSpeed;
    private static int resultStyle;
    private static int resultTime;
    private static boolean ghostLoaded;
    /**
     * wind[0] also pushes particles of kinds 3, 4 and 16–18 sideways in updateEffects.
     */
    private static int[] wind;
    private static int[] windTarget;
    private static int[] windTimer;
    private static boolean readyToStart;
    /**
     * drawEffects reads this right after calling rotate and adds it to the sprite position of
     * kinds 3 and 4.
     */
    private static int[] spriteOffset;
    private static int gameMode;
    private static int phase;
    private static int flyoverDelay;
    private static byte currentWorld;
    private static byte unlockedLevel;
    private static byte unlockedWorld;
    private static byte currentLevel;
    private static boolean flyoverActive;
    private static int goalDistance;
    private static int goalHeight;
    private static int goalSpeed;
    private static int goalStyle;
    private static int goalTime;
    /**
     * Read in groups of five ints. Entries 1–4 of a group are two points whose midpoint the camera
     * moves to; entry 0 is not read here.
     */
    private static int[] flyoverPath;
    private static boolean goalReached;
    private static boolean finished;
    private static int flyoverIndex;
    private static int flyoverTargetX;
    private static int flyoverTargetY;
    /**
     * Parallel effect arrays. Only the first effectCount slots are live, and clearEffects and
     * addEffect assume at least 1000 slots.
     */
    private static byte[] effectKind;
    private static int[] effectX;
    private static int[] effectY;
    private static int[] effectVX;
    private static int[] effectVY;
    private static int[] effectLife;
    /**
     * Selects the parallax factor that updateEffects and drawEffects apply to the camera offset.
     */
    private static int[] effectLayer;
    /**
     * Per-kind life ceiling. An effect moves and draws only while its life is below this, so a
     * life above it delays the effect.
     */
    private static int[] kindLifetime;
    private static int[] rocketTargetX;
    private static int[] rocketTargetY;
    private static int[] rocketStartX;
    private static int[] rocketStartY;
    /**
     * A slot is in flight while its timer is above zero. rocketDuration keeps the starting timer
     * so the trail can interpolate.
     */
    private static int[] rocketTimer;
    private static int[] rocketKind;
    private static int[] rocketDuration;
    private static int effectCount;
    /**
     * Decremented when an effect of kind 20–31 is removed, and bossSpawnCount likewise for kind
     * 19.
     */
    private static int enemyCount;
    private static int bossSpawnCount;

    /**
     * Writes the player's fields as big-endian ints: each segment table's index-0 column, then 15
     * scalars. resetGame must read them in exactly this order.
     */
    private static void saveGhost(int ghost) {
        try {
            // 124 is only an initial capacity; the stream grows as needed.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(124);
            DataOutputStream data = new DataOutputStream(bytes);
            for (int i = 0; i < segmentTimes.length; i++) {
                data.writeInt(segmentTimes[i][0]);
            }
            for (int i = 0; i < segmentSpeeds.length; i++) {
                data.writeInt(segmentSpeeds[i][0]);
            }
            for (int i = 0; i < segmentHeights.length; i++) {
                data.writeInt(segmentHeights[i][0]);
            }
            for (int i = 0; i < segmentAngles.length; i++) {
                data.writeInt(segmentAngles[i][0]);
            }
            for (int i = 0; i < segmentFlags.length; i++) {
                data.writeInt(segmentFlags[i][0]);
            }
            data.writeInt(positionX[0]);
            data.writeInt(positionY[0]);
            data.writeInt(speedX[0]);
            data.writeInt(speedY[0]);
            data.writeInt(angle[0]);
            data.writeInt(angularSpeed[0]);
            data.writeInt(power[0]);
            data.writeInt(balance[0]);
            data.writeInt(thrust[0]);
            data.writeInt(lift[0]);
            data.writeInt(wind[0]);
            data.writeInt(windTarget[0]);
            data.writeInt(windTimer[0]);
            data.writeInt(directionX[0]);
            data.writeInt(directionY[0]);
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
        // copyStateToPrevious.
        if (currentGhostSlot == ghost && gameMode == 3) {
            copyStateToPrevious();
        }
        saveGameData();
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
     * acosTable. The result is folded into 0–90, so the order and sign of the vectors do not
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
        // Example: dot 5 and denom 10 give idx 180, which reads acosTable[539].
        if ((idx = dot * 360 / denom) < -359) {
            idx = -359;
        }
        if (idx > 359) {
            idx = 359;
        }
        int result;
        // Folding example: -30 becomes 30, 200 becomes 20, and 135 becomes 45.
        if ((result = acosTable[idx + 359]) < 0) {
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
    private static void resetGame() {
        phase = 1;
        if (flyoverActive) {
            flyoverActive = false;
            flyoverDelay = 400;
        } else {
            readyToStart = true;
        }
        // Only mode 3 races a ghost, so only then is a saved record loaded into index 1.
        if (gameMode == 3) {
            int ghostSlot = currentGhostSlot;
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
                    for (int i = 0; i < segmentTimes.length; i++) {
                        segmentTimes[i][1] = data.readInt();
                    }
                    for (int i = 0; i < segmentSpeeds.length; i++) {
                        segmentSpeeds[i][1] = data.readInt();
                    }
                    for (int i = 0; i < segmentHeights.length; i++) {
                        segmentHeights[i][1] = data.readInt();
                    }
                    for (int i = 0; i < segmentAngles.length; i++) {
                        segmentAngles[i][1] = data.readInt();
                    }
                    for (int i = 0; i < segmentFlags.length; i++) {
                        segmentFlags[i][1] = data.readInt();
                    }
                    positionX[1] = data.readInt();
                    positionY[1] = data.readInt();
                    speedX[1] = data.readInt();
                    speedY[1] = data.readInt();
                    angle[1] = data.readInt();
                    angularSpeed[1] = data.readInt();
                    power[1] = data.readInt();
                    balance[1] = data.readInt();
                    thrust[1] = data.readInt();
                    lift[1] = data.readInt();
                    wind[1] = data.readInt();
                    windTarget[1] = data.readInt();
                    windTimer[1] = data.readInt();
                    directionX[1] = data.readInt();
                    directionY[1] = data.readInt();
                    // These fields are not in the record, so they are reset: fixed scale and
                    // height, heading taken from the stored direction, and rotation speeds zeroed.
                    scaleFactor[1] = 10922666;
                    baseHeight[1] = 176947200;
                    headingX[1] = directionX[1];
                    headingY[1] = directionY[1];
                    headingCos[1] = cosine(headingX[1], headingY[1]);
                    headingSin[1] = sine(headingX[1], headingY[1]);
                    rollSpeed[1] = 0;
                    pitchSpeed[1] = 0;
                    yawSpeed[1] = 0;
                    ghostLoaded = true;
                } else {
                    ghostLoaded = false;
                }
            } catch (Exception ex) {
            }
        }
        // Runs in every mode, whether or not a ghost was loaded.
        populateMenu();
    }

    /**
     * Each call takes the next five-int group and targets the camera so the midpoint of its two
     * points is centred. Once the path is used up, the flyover ends and the camera returns to (0,
     * cameraBaseY).
     */
    private static void advancePath() {
        if (flyoverIndex < flyoverPath.length / 5) {
            int x1 = flyoverPath[flyoverIndex * 5 + 1];
            int y1 = flyoverPath[flyoverIndex * 5 + 2];
            int x2 = flyoverPath[flyoverIndex * 5 + 3];
            int y2 = flyoverPath[flyoverIndex * 5 + 4];
            // + binds tighter than >>, so this halves the sum. Example: points (100,40) and
            // (300,80) with a 240x160 view give target (80,-20).
            flyoverTargetX = (x1 + x2 >> 1) - (viewWidth >> 1);
            flyoverTargetY = (y1 + y2 >> 1) - (viewHeight >> 1);
            flyoverIndex++;
            return;
        }
        flyoverActive = false;
        cameraX = 0;
        cameraY = cameraBaseY;
    }

    /**
     * Ends a run and does per-mode follow-up. Modes 0, 1 and 3 call Assets.setState(48); mode 2
     * calls tick instead; mode 3 skips copyStateToPrevious.
     */
    private static void updateFrame() {
        inProgress = false;
        finished = true;
        if (gameMode == 0) {
            copyStateToPrevious();
            Assets.setState(48);
        }
        if (gameMode == 1) {
            copyStateToPrevious();
            goalReached = false;
            // Results are shifted into goal units (>>19 for distance and height, >>8 for speed). A
            // goal of zero or less is ignored.
            if ((resultDistance >> 19 >= goalDistance || goalDistance <= 0) && (resultHeight >> 19 >= goalHeight || goalHeight <= 0)
                    && (resultSpeed >> 8 >= goalSpeed || goalSpeed <= 0)
                    && (resultTime >= goalTime || goalTime <= 0) && (resultStyle >= goalStyle || goalStyle <= 0)) {
                for (int i = 0; i < 3; i++) {
                    // The kind is 12, 13 or 14, because Math.abs of a remainder mod 3 is 0–2.
                    spawnFloater(Math.abs(nextRandom() % 3) + 12, (cameraX >> 1) + (viewWidth >> 1) + nextRandom() % ((viewWidth << 1) / 3), cameraY + nextRandom() % (viewHeight / 6));
                }
                goalReached = true;
                // Unlocks only when playing the highest unlocked level. A next number that is a
                // multiple of 25 advances the world (up to 2) instead of the level.
                if (currentLevel == unlockedLevel) {
                    if ((unlockedLevel + 1) % 25 != 0) {
                        unlockedLevel++;
                    } else if (currentWorld == unlockedWorld && unlockedWorld < 2) {
                        unlockedWorld++;
                    }
                    saveGameData();
                }
                // Example: current and unlocked level 10 become 11 above, so 10 < 11 and play
                // moves to level 11.
                if (currentLevel < unlockedLevel || (unlockedLevel + 1) % 25 == 0) {
                    currentLevel++;
                }
            }
            Assets.setState(48);
        }
        if (gameMode == 2) {
            copyStateToPrevious();
            tick();
        }
        if (gameMode == 3) {
            Assets.setState(48);
        }
    }

    /**
     * Uses the first idle slot, and a request is dropped when none is free. The rocket starts one
     * view height below its target with a random sideways offset.
     */
    private static void spawnFloater(int kind, int x, int y) {
        for (int i = 0; i < rocketTimer.length; i++) {
            if (rocketTimer[i] <= 0) {
                rocketStartX[i] = x + nextRandom() % (viewWidth >> 2);
                rocketStartY[i] = y + viewHeight;
                rocketTargetX[i] = x;
                rocketTargetY[i] = y;
                // 3000 plus nextRandom() % 750. The same value is kept in rocketDuration for
                // interpolation.
                rocketTimer[i] = 3000 + nextRandom() % 750;
                rocketDuration[i] = rocketTimer[i];
                rocketKind[i] = kind;
                return;
            }
        }
    }

    /**
     * Counts every rocket down by step. An expired rocket bursts into 100 particles of its kind; a
     * flying one leaves a trail only while drawing is true.
     */
    private static void updateSpawns(int step, boolean drawing) {
        for (int i = 0; i < rocketTimer.length; i++) {
            if (rocketTimer[i] > 0) {
                rocketTimer[i] = rocketTimer[i] - step;
                if (rocketTimer[i] <= 0) {
                    // Burst into particles at the target point
                    int kind = rocketKind[i];
                    int tx = rocketTargetX[i];
                    int ty = rocketTargetY[i];
                    for (int j = 0; j < 100; j++) {
                        int deg = Math.abs(nextRandom() % 360);
                        // The speed is 1625 to 27624. The direction comes from the sine table,
                        // with the cosine read 90 degrees on.
                        int speed = Math.abs(nextRandom() % 26000) + 1625;
                        // The negative sixth argument makes addEffect start life below the kind's
                        // ceiling, so particles appear at once and at staggered ages. The last
                        // argument puts them on layer 1.
                        addEffect((byte) kind, tx, ty, sineTable[deg] * speed / 360, sineTable[(deg + 90) % 360] * speed / 360, -Math.abs(nextRandom() % (kindLifetime[kind] >> 1)), 1);
                    }
                } else if (drawing) {
                    // Trail along the line from start to target
                    int elapsedT = rocketDuration[i] - rocketTimer[i];
                    // The position is start plus (target − start) / duration × elapsed, and the
                    // division happens first. The trail particle is kind 15 on layer 1.
                    addEffect((byte) 15, rocketStartX[i] + (rocketTargetX[i] - rocketStartX[i]) / rocketDuration[i] * elapsedT, rocketStartY[i] + (rocketTargetY[i] - rocketStartY[i]) / rocketDuration[i] * elapsedT, nextRandom() % -800, nextRandom() % -800, -Math.abs(nextRandom() % 200), 1);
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
        bossSpawnCount = 0;
        for (int i = 0; i < rocketTimer.length; i++) {
            rocketTimer[i] = 0;
        }
    }

    /**
     * Appends at effectCount and silently drops the effect when 1000 are live. The argument named
     * layer sets the start life and extra sets effectLayer.
     */
    private static final void addEffect(byte kind, int x, int y, int vx, int vy, int layer, int extra) {
        if (effectCount >= 1000) {
            return;
        }
        effectKind[effectCount] = kind;
        effectX[effectCount] = x;
        effectY[effectCount] = y;
        effectVX[effectCount] = vx;
        effectVY[effectCount] = vy;
        effectLayer[effectCount] = extra;
        int limit = kindLifetime[kind];
        int life;
        // With zero, life is limit minus 0–255, so the effect is active at once with jitter.
        // Otherwise life is limit + layer: limit 1000 and layer 300 give 1300, hidden until more
        // than 300 units pass.
        if (layer == 0) {
            life = limit - (nextRandom() & 0xff);
        } else {
            life = limit + layer;
        }
        effectLife[effectCount] = life;
        effectCount++;
    }

    /**
     * Ages every live effect, including delayed ones, but moves and removes only active ones.
     * Removal swaps in the last slot, so no live slots are left with gaps.
     */
    private static final void updateEffects(int step) {
        for (int i = 0; i < effectCount; i++) {
            effectLife[i] -= step;
            if (effectLife[i] < kindLifetime[effectKind[i]]) {
                int remove = 0;
                if (effectLife[i] > 0) {
                    effectX[i] += effectVX[i] * step;
                    effectY[i] += effectVY[i] * step;
                    switch (effectKind[i]) {
                        // Kind 1 falls with light gravity. Kinds 5 and 6 fall 16 times faster.
                        // Kinds 12–14 add drag of 1/800 per unit of step, and 16–18 add wind
                        // drift.
                        case 1:
                            effectVY[i] += step << 2;
                            break;
                        case 2:
                        case 3:
                        case 4:
                            if (wind[0] != 0 && effectKind[i] != 2) {
                                effectX[i] += step * wind[0] * (effectVY[i] >> 7);
                            }
                            // Kinds 2–4 are removed once they reach this y, even with life left.
                            if (effectY[i] >= 196608000) {
                                remove = 1;
                            }
                            if (effectKind[i] == 3) {
                                effectX[i] -= step * 80 * (effectVY[i] >> 7);
                            }
                            break;
                        case 5:
                        case 6:
                            effectVY[i] += step << 6;
                            break;
                        case 12:
                        case 13:
                        case 14:
                            effectVY[i] += step * 1 << 2;
                            effectVX[i] -= effectVX[i] * (step * 1) / 800;
                            effectVY[i] -= effectVY[i] * (step * 1) / 800;
                            break;
                        case 16:
                        case 17:
                        case 18:
                            effectVY[i] += step << 1;
                            if (wind[0] != 0) {
                                effectX[i] += step * wind[0] * (effectVY[i] >> 7);
                            }
                            break;
                    }
                } else {
                    remove = 1;
                }
                // Some kinds are kept while still near the visible screen
                if (remove != 0 && (effectKind[i] == 8 || effectKind[i] == 10 || effectKind[i] == 19 || effectKind[i] == 9 || effectKind[i] == 7 || effectKind[i] == 11 || (effectKind[i] >= 20 && effectKind[i] <= 31))) {
                    int offX;
                    switch (effectLayer[i]) {
                        case 0:
                            offX = -((cameraX >> 2) / scaleX);
                            break;
                        case 1:
                            offX = -((cameraX >> 1) / scaleX);
                            break;
                        case 2:
                        case 4:
                            offX = -(cameraX / scaleX);
                            break;
                        default:
                            offX = -((cameraX << 1) / scaleX);
                            break;
                    }
                    int screenX;
                    // The screen x uses the same parallax factors as drawEffects, with a 30-pixel
                    // margin on each side.
                    if ((screenX = effectX[i] / scaleX + offX) > -30 && screenX < Assets.screenWidth + 30) {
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
                        bossSpawnCount--;
                    }
                    effectKind[i] = 0;
                    if (i < effectCount - 1) {
                        effectKind[i] = effectKind[effectCount - 1];
                        effectX[i] = effectX[effectCount - 1];
                        effectY[i] = effectY[effectCount - 1];
                        effectVX[i] = effectVX[effectCount - 1];
                        effectVY[i] = effectVY[effectCount - 1];
                        effectLife[i] = effectLife[effectCount - 1];
                        effectLayer[i] = effectLayer[effectCount - 1];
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
     * by layer. Example: cameraX 800 and scaleX 4 give offX -50, -100, -200 and -400.
     */
    private static final void drawEffects(Graphics graphics, int layer) {
        for (int i = 0; i < effectCount; i++) {
            if (effectLayer[i] == layer && effectLife[i] < kindLifetime[effectKind[i]]) {
                int dy = cameraY - cameraBaseY;
                int offX;
                int offY;
                switch (effectLayer[i]) {
                    case 0:
                        offX = -((cameraX >> 2) / scaleX);
                        // Vertical parallax scales only the camera's distance from cameraBaseY and
                        // anchors it at baseY; layers 2 and 4 use cameraY directly.
                        offY = -((dy >> 2) / scaleY) - cameraBaseY / scaleY + baseY / scaleY;
                        break;
                    case 1:
                        offX = -((cameraX >> 1) / scaleX);
                        offY = -((dy >> 1) / scaleY) - cameraBaseY / scaleY + baseY / scaleY;
                        break;
                    case 2:
                    case 4:
                        offX = -(cameraX / scaleX);
                        offY = -(cameraY / scaleY);
                        break;
                    default:
                        offX = -((cameraX << 1) / scaleX);
                        offY = -((dy << 1) / scaleY) - cameraBaseY / scaleY + baseY / scaleY;
                        break;
                }
                int sx = effectX[i] / scaleX + offX;
                int sy = effectY[i] / scaleY + offY;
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
                        int step = kindLifetime[effectKind[i]] / frames;
                        int frame;
                        if ((frame = effectLife[i] / step) > frames - 1) {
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
                        if (effectLayer[i] < 2) {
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
                        // angleA + 90, shifted left by 8 before rotate is called.
                        rotate((angleB = (angleA = sineTable[effectLife[i] / 10 % 360] * 50 / 360) + 90) << 8, 300, 0);
                        if (base == 436) {
                            // Kind 4 ignores the angle and moves to the next frame every 260 units
                            // of life.
                            int frame = effectLife[i] / 260 % frames;
                            Assets.drawFrame(sx + (spriteOffset[0] << 16) / scaleX, sy + (spriteOffset[1] << 16) / scaleY, base, frame);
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
                        Assets.drawImage(sx + (spriteOffset[0] << 16) / scaleX, sy + (spriteOffset[1] << 16) / scaleY, spriteId);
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
                        Assets.drawFrame(sx, sy, 426, effectLife[i] / 50 % 2);
                        break;
                    case 11:
                        // Cycles through 4 frames, one every 160 units of life, as kind 19 does
                        // below.
                        Assets.drawFrame(sx, sy, 573, effectLife[i] / 160 % 4);
                        break;
                    case 19:
                        Assets.drawFrame(sx, sy, 431, effectLife[i] / 160 % 4);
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
    private static void fillTiled(int x, int y, int w, int h, int tile, Graphics graphics) {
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
        fillTiled(x, y + 6, w, h - Assets.imageSize(capLeft, 1) - Assets.imageSize(fillBottom, 1), fillTop, graphics);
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
