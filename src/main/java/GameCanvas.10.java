/*
 * Records and replays per-car runs, tracks best results, handles end-of-stage progression and runs
 * a pool of up to 1000 particle effects for the game canvas. updatePeaks records new bests, and
 * saveGhost serializes index 0 of each per-car array into a blob chosen by slot. loadGhost reads
 * that blob back into index 1, so a second car reproduces the saved values. Launchers queued by
 * spawnEnemy count down in updateEnemies and then burst into particles through addEffect.
 * updateEffects moves and compacts the parallel effect arrays each tick, and drawEffects renders
 * one parallax layer at a time. Nearly all state is static and shared, so the tables (sinTable,
 * effectDuration, the per-car and effect arrays) must already be allocated before any of these
 * run.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    private static final boolean enabled;

    private Level level;
    private static int tickCount;
    private static int score;
    private static byte comboIndex;
    private int animFrame;

    private static final int STATE_COUNT;
    private int counter;
    private static int frameTicks;
    private static short[] sinTable;
    private static short[] angleTable;
    private static int colCount;
    private static int gridRows;
    private static int stageCount;

    /**
     * Indexed as [entry][car]: column 0 is the live car that saveGhost writes out, and column 1 is
     * the replayed car that loadGhost fills. bodyYs, backgroundMap, bodyVys and bodyAngles follow
     * the same layout.
     */
    private static int[][] bodyXs;
    private static int[][] bodyYs;
    private static int[][] backgroundMap;
    private static int[][] bodyVys;
    private static int[][] bodyAngles;
    /**
     * Per-car values where index 0 is the live car and index 1 is the replayed one, as with the 2D
     * arrays above. The blob format depends on the order in which saveGhost writes these.
     */
    private static int[] armorValues;
    private static int[] ammo;
    private static int[] animTable;
    private static int[] animDelays;
    private static int[] animFrames;
    private static int[] carSlideFactor;
    private static int[] cameraOffset;
    private static int[] carBoostLevel;
    private static int bulletCount;
    private static int[] bonusTimer2;
    private static int[] bonuses;
    private static int trackIndex;
    private static int[] aimX2;
    private static int[] aimY2;
    private static int[] velocityX;
    private static int[] velocityY;
    private static int[] angle;
    private static int[] carColor;
    private static int[] baseX;
    private static int[] baseY;
    private static int[] aimX;
    private static int[] aimY;
    private static int[] bulletX;
    private static int[] bulletY;
    private static int[] bulletSpeed;

    private static int accelRate;
    private static int boardH;
    private static int bounceFactor;
    private static int cellHeight;
    private static int difficulty;
    private static int limitTicks;
    private static int scrollX;
    private static int scrollY;
    private static boolean fastForward;
    private static int[] carStatus;
    private static int bestStartX;
    private static int maxBound;
    private static int maxBound2;
    private static int dragDy;
    private static int coinValue;
    private static int idleTime;
    private static int labelB;
    private static int combo2;
    private static boolean gameOver;
    private static byte[] achievementFlags;
    private static int[] bonusA;
    private static int[] accelOffsets;
    private static int[] bonusC;
    private static boolean boosting;
    private static int[] bonusE;
    private static int gameMode;
    private static int cameraZoom;
    private static int boostTimer;
    private static byte difficulty2;
    private static byte difficulty3;
    private static byte colorIndex;
    private static byte alphaIndex;
    private static boolean autoPilot;
    private static int maxStatA;
    private static int blueKeys;
    private static int greenKeys;
    private static int boostTimer2;
    private static int bonusTimer;
    private static int[] waypoints;
    private static boolean actionDone;
    private static boolean finished;
    private static boolean backlightOn;
    private static boolean dirtyB;
    private static boolean autoRepeat;
    private static int holdTicks;
    private static int cameraX2;
    private static int cameraY;
    /**
     * Kind of each effect slot, with 0 meaning empty. Its index runs parallel to effectX through
     * effectLayer, and clearEffects and addEffect assume room for 1000 entries.
     */
    private static byte[] byteBuffer;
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
    /**
     * Remaining countdown per launcher slot, where a value above zero means active. counterG keeps
     * the starting countdown for interpolation, and counterF keeps the effect kind to burst into.
     */
    private static int[] counterE;
    private static int[] counterF;
    private static int[] counterG;

    /**
     * Number of live entries at the front of the effect arrays; slots at or beyond it are unused.
     */
    private static int effectCount;
    private static int enemyCooldown;
    private static int bomberCount;
    private static String[] labels2;
    private static long keyOffset;
    /**
     * updatePeaks and drawEffects compare these against hashString of a labels2 entry minus
     * keyOffset, and return early on any mismatch.
     */
    private static long checksumA = -285784458;
    private static long checksumB = -93731927;

    /**
     * Marks the car slot as status 2. For slot 0 it also compares three running values with the
     * stored bests idleTime, labelB and combo2. Each value that is higher gets stored, a blob is
     * saved under index 0, 1 or 2, and a matching flag is raised. Mode 0 never records a best.
     */
    private static void updatePeaks(int slot) {
        // skip unless the label hash matches the stored checksum
        if (checksumB != hashString(labels2[19]) - keyOffset) {
            return;
        }
        carStatus[slot] = 2;
        if (slot == 0) {
            fastForward = false;
            // The shift by 19 scales the raw value before comparing; for example, 104857600 >> 19
            // gives 200.
            if (idleTime < bestStartX >> 19 && gameMode != 0) {
                idleTime = bestStartX >> 19;
                saveGhost(0);
                backlightOn = true;
            }
            if (labelB < maxBound >> 19 && gameMode != 0) {
                labelB = maxBound >> 19;
                saveGhost(1);
                dirtyB = true;
            }
            if (combo2 < maxBound2 >> 8 && gameMode != 0) {
                combo2 = maxBound2 >> 8;
                saveGhost(2);
                autoRepeat = true;
            }
            // All three thresholds equal 200 after the same scaling as the bests (104857600 >> 19
            // and 51200 >> 8). The unlock happens only while the flag is still below 127.
            if (bestStartX >= 104857600 && maxBound >= 104857600 && maxBound2 >= 51200
                    && (achievementFlags[8] < 127)) {
                unlockAchievement(8);
            }
            // Mode 2 computes the score before the menu refresh, so the menu shows the new score.
            if (gameMode == 2) {
                computeScore();
            }
            refreshMenu();
        }
    }

    /**
     * Writes column 0 of the five 2D arrays, then fifteen single values, in a fixed order that
     * loadGhost must read back in the same sequence. Only slots 0 to 2 have a blob key; any other
     * slot serializes data but stores nothing. The 124 is only the starting buffer capacity. Any
     * exception is swallowed, so the code after the try block, including saveGame, always runs.
     */
    private static void saveGhost(int slot) {
        final int ghostSlot = slot;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(124);
            DataOutputStream out = new DataOutputStream(bytes);
            for (int idx = 0; idx < bodyXs.length; idx++) {
                out.writeInt(bodyXs[idx][0]);
            }

            for (int idx = 0; idx < bodyYs.length; idx++) {
                out.writeInt(bodyYs[idx][0]);
            }

            for (int idx = 0; idx < backgroundMap.length; idx++) {
                out.writeInt(backgroundMap[idx][0]);
            }

            for (int idx = 0; idx < bodyVys.length; idx++) {
                out.writeInt(bodyVys[idx][0]);
            }

            for (int idx = 0; idx < bodyAngles.length; idx++) {
                out.writeInt(bodyAngles[idx][0]);
            }

            out.writeInt(armorValues[0]);
            out.writeInt(ammo[0]);
            out.writeInt(animTable[0]);
            out.writeInt(animDelays[0]);
            out.writeInt(animFrames[0]);
            out.writeInt(carSlideFactor[0]);
            out.writeInt(cameraOffset[0]);
            out.writeInt(carBoostLevel[0]);
            out.writeInt(bonusTimer2[0]);
            out.writeInt(bonuses[0]);
            out.writeInt(bonusA[0]);
            out.writeInt(accelOffsets[0]);
            out.writeInt(bonusC[0]);
            out.writeInt(baseX[0]);
            out.writeInt(baseY[0]);
            byte[] data = bytes.toByteArray();
            if (ghostSlot == 0) {
                Display2.saveBlob("ghost0", data);
            }

            if (ghostSlot == 1) {
                Display2.saveBlob("ghost1", data);
            }

            if (ghostSlot == 2) {
                Display2.saveBlob("ghost2", data);
            }
        } catch (Exception ex) {
        }
        // bulletCount is the slot that loadGhost replays in mode 3. Overwriting that slot resets
        // the tracks before saving.
        if (bulletCount == slot && gameMode == 3) {
            resetTracks();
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
     * Always sets cameraZoom to 1. It either ends autopilot and starts a 400-unit boostTimer, or
     * sets boosting. In mode 3 it loads the blob for slot bulletCount into index 1 and sets
     * gameOver according to whether the blob existed.
     */
    private static void loadGhost() {
        cameraZoom = 1;
        if (autoPilot) {
            autoPilot = false;
            boostTimer = 400;
        } else {
            boosting = true;
        }
        if (gameMode == 3) {
            final int ghostSlot = bulletCount;
            try {
                byte[] data = null;
                if (ghostSlot == 0) {
                    data = Display2.loadBlob("ghost0");
                }

                if (ghostSlot == 1) {
                    data = Display2.loadBlob("ghost1");
                }

                if (ghostSlot == 2) {
                    data = Display2.loadBlob("ghost2");
                }

                // A missing blob leaves the replay arrays as they were and sets gameOver to false.
                // A read exception partway through leaves index 1 partly overwritten and gameOver
                // unchanged.
                if (data != null) {
                    ByteArrayInputStream bis = new ByteArrayInputStream(data);
                    DataInputStream dis = new DataInputStream(bis);
                    // The read order must match the write order in saveGhost exactly, or every
                    // later field shifts.
                    for (int idx = 0; idx < bodyXs.length; idx++) {
                        bodyXs[idx][1] = dis.readInt();
                    }

                    for (int idx = 0; idx < bodyYs.length; idx++) {
                        bodyYs[idx][1] = dis.readInt();
                    }

                    for (int idx = 0; idx < backgroundMap.length; idx++) {
                        backgroundMap[idx][1] = dis.readInt();
                    }

                    for (int idx = 0; idx < bodyVys.length; idx++) {
                        bodyVys[idx][1] = dis.readInt();
                    }

                    for (int idx = 0; idx < bodyAngles.length; idx++) {
                        bodyAngles[idx][1] = dis.readInt();
                    }

                    armorValues[1] = dis.readInt();
                    ammo[1] = dis.readInt();
                    animTable[1] = dis.readInt();
                    animDelays[1] = dis.readInt();
                    animFrames[1] = dis.readInt();
                    carSlideFactor[1] = dis.readInt();
                    cameraOffset[1] = dis.readInt();
                    carBoostLevel[1] = dis.readInt();
                    bonusTimer2[1] = dis.readInt();
                    bonuses[1] = dis.readInt();
                    bonusA[1] = dis.readInt();
                    accelOffsets[1] = dis.readInt();
                    bonusC[1] = dis.readInt();
                    baseX[1] = dis.readInt();
                    baseY[1] = dis.readInt();
                    // After loading, the replay car's derived fields are rebuilt: fixed aim
                    // values, angle and carColor copied from baseX and baseY, aim recomputed from
                    // those, and bullet state zeroed.
                    aimX2[1] = 10922666;
                    aimY2[1] = 176947200;
                    angle[1] = baseX[1];
                    carColor[1] = baseY[1];
                    aimX[1] = checkedSinScale(angle[1], carColor[1]);
                    aimY[1] = sinScale(angle[1], carColor[1]);
                    bulletX[1] = 0;
                    bulletY[1] = 0;
                    bulletSpeed[1] = 0;

                    gameOver = true;
                } else {
                    gameOver = false;
                }
            } catch (Exception ex) {
            }

        }
        refreshMenu();
    }

    /**
     * Each waypoint record has 5 ints, and fields 1 to 4 hold two points. Each call centres the
     * camera on the midpoint of the current record and then moves to the next one. After the last
     * whole record, autopilot ends and scrolling returns to (0, limitTicks).
     */
    private static void advancePath() {
        if (holdTicks < waypoints.length / 5) {
            int x0 = waypoints[holdTicks * 5 + 1];
            int y0 = waypoints[holdTicks * 5 + 2];
            int x1 = waypoints[holdTicks * 5 + 3];
            int y1 = waypoints[holdTicks * 5 + 4];
            // Since + binds tighter than >>, this is (x0 + x1) / 2. For example, x0 = 100, x1 =
            // 300 and accelRate = 240 give 200 - 120 = 80.
            cameraX2 = (x0 + x1 >> 1) - (accelRate >> 1);
            cameraY = (y0 + y1 >> 1) - (boardH >> 1);
            holdTicks++;
            return;
        }
        autoPilot = false;
        scrollX = 0;
        scrollY = limitTicks;
    }

    /**
     * Handles the end of a stage according to gameMode, always clearing fastForward and setting
     * finished first.
     */
    private static void updateState() {
        fastForward = false;
        finished = true;

        if (gameMode == 0) {
            resetTracks();
            Display2.playTone(48);
        }
        if (gameMode == 1) {
            resetTracks();
            actionDone = false;
            // Each of the five goals counts as met when reached or when its target is 0 or less,
            // so a zero target disables that goal.
            if (((bestStartX >> 19 >= maxStatA) || maxStatA <= 0)
                    && (maxBound >> 19 >= blueKeys || blueKeys <= 0)
                    && (maxBound2 >> 8 >= greenKeys || greenKeys <= 0)
                    && (coinValue >= bonusTimer || bonusTimer <= 0)
                    && (dragDy >= boostTimer2 || boostTimer2 <= 0)) {
                for (int i = 0; i < 3; i++) {
                    // Math.abs keeps the kind in 12 to 14 even when Java's % returns a negative
                    // remainder. The position divisors need accelRate >= 2 and boardH >= 6 to be
                    // nonzero.
                    spawnEnemy(Math.abs(nextRandom() % 3) + 12, (scrollX >> 1) + (accelRate >> 1) + (nextRandom() % ((accelRate << 1) / 3)), scrollY + (nextRandom() % (boardH / 6)));
                }
                actionDone = true;
                // Progress moves only when alphaIndex has caught up with difficulty3. difficulty3
                // stops one step before a multiple of 25; for example, 23 becomes 24, but 24 stays
                // 24. At that point colorIndex can rise, to at most 2.
                if (alphaIndex == difficulty3) {
                    if ((difficulty3 + 1) % 25 != 0) {
                        difficulty3++;
                    } else if (difficulty2 == colorIndex && colorIndex < 2) {
                        colorIndex++;
                    }

                    saveGame();
                }
                // This keeps alphaIndex in step with difficulty3. With both at 5, difficulty3
                // becomes 6 and then alphaIndex becomes 6. At the boundary, 24 and 24 give
                // alphaIndex 25.
                if (alphaIndex < difficulty3 || (difficulty3 + 1) % 25 == 0) {
                    alphaIndex++;
                }
            }
            Display2.playTone(48);
        }
        if (gameMode == 2) {
            resetTracks();
            updateFrame();
        }
        if (gameMode == 3) {
            Display2.playTone(48);
        }
    }

    /**
     * Fills the first idle launcher slot; when every slot is busy, the request is dropped
     * silently. The launcher starts one boardH below its target with a small horizontal jitter,
     * and the jitter needs accelRate >= 4 for a nonzero divisor.
     */
    private static void spawnEnemy(int kind, int x, int y) {
        for (int idx = 0; idx < counterE.length; idx++) {
            if (counterE[idx] <= 0) {
                startX[idx] = x + (nextRandom() % (accelRate >> 2));
                startY[idx] = y + boardH;
                targetX[idx] = x;
                targetY[idx] = y;
                // The countdown is 3000 plus a remainder within (-750, 750). counterG keeps this
                // start value so updateEnemies can interpolate the position.
                counterE[idx] = 3000 + (nextRandom() % 750);
                counterG[idx] = counterE[idx];
                counterF[idx] = kind;
                return;
            }
        }
    }

    /**
     * Runs every launcher's countdown down by dt. While a launcher is still counting and fire is
     * set, it leaves a kind-15 trail particle on the line from start to target.
     */
    private static void updateEnemies(int dt, boolean fire) {
        for (int idx = 0; idx < counterE.length; idx++) {
            if (counterE[idx] > 0) {
                counterE[idx] -= dt;
                if (counterE[idx] <= 0) {
                    // countdown expired: burst into 100 particles around the target
                    int kind = counterF[idx];
                    int tx = targetX[idx];
                    int ty = targetY[idx];
                    int cx = tx;
                    int shots = 100;
                    int style = kind;
                    for (int s = 0; s < shots; s++) {
                        // deg is 0 to 359 and sinTable[deg + 90] serves as the cosine, giving a
                        // random direction. The speed scale is 1625 to 27624.
                        int deg = Math.abs(nextRandom() % 360);
                        int scale = Math.abs(nextRandom() % 26000) + 1625;
                        // The negative delay, up to half the kind's duration, makes addEffect
                        // start each particle partway through its life, which staggers the burst.
                        addEffect((byte) style, cx, ty, sinTable[deg] * scale / 360,
                                sinTable[(deg + 90) % 360] * scale / 360,
                                -Math.abs(nextRandom() % (effectDuration[style] >> 1)), 1);
                    }
                } else if (fire) {
                    // The position divides by counterG before multiplying by elapsed. For example,
                    // a difference of -64000 over 3200 gives -20 per unit, so at elapsed 1600 the
                    // offset is -32000. A difference smaller than counterG truncates to no
                    // movement.
                    int elapsed = counterG[idx] - counterE[idx];
                    addEffect((byte) 15, startX[idx] + ((targetX[idx] - startX[idx]) / counterG[idx]) * elapsed, startY[idx] + (targetY[idx] - startY[idx]) / counterG[idx] * elapsed, nextRandom() % -800, nextRandom() % -800, -Math.abs(nextRandom() % 200), 1);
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
            byteBuffer[idx] = 0;
        }
        effectCount = 0;
        enemyCooldown = 0;
        bomberCount = 0;
        for (int idx = 0; idx < counterE.length; idx++) {
            counterE[idx] = 0;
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
        byteBuffer[effectCount] = type;
        effectX[effectCount] = x;
        effectY[effectCount] = y;
        effectVelX[effectCount] = velX;
        effectVelY[effectCount] = velY;
        effectLayer[effectCount] = layer;
        int duration = effectDuration[type];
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
        effectLife[effectCount] = life;
        effectCount++;
    }

    /**
     * Decrements each effect's life by dt. Only effects whose life is below their duration are
     * moved, given per-kind forces, or removed.
     */
    private static final void updateEffects(int dt) {
        for (int idx = 0; idx < effectCount; idx++) {
            effectLife[idx] -= dt;
            if (effectLife[idx] < effectDuration[byteBuffer[idx]]) {
                int remove = 0;
                if (effectLife[idx] > 0) {
                    effectX[idx] += effectVelX[idx] * dt;
                    effectY[idx] += effectVelY[idx] * dt;
                    switch (byteBuffer[idx]) {
                        case 1:
                            // Kind 1 gets gravity of 4 per dt, and kinds 5 and 6 get 64 per dt.
                            effectVelY[idx] += dt << 2;
                            break;
                        case 2:
                        case 3:
                        case 4:
                            // Kinds 3 and 4 drift sideways by bonusA[0] scaled by vertical speed,
                            // and kind 3 also shifts left by a fixed 80 scaled the same way. All
                            // of kinds 2 to 4 are removed once y reaches 196608000.
                            if (bonusA[0] != 0 && byteBuffer[idx] != 2) {
                                effectX[idx] += dt * bonusA[0] * (effectVelY[idx] >> 7);
                            }
                            if (effectY[idx] >= 196608000) {
                                remove = 1;
                            }
                            if (byteBuffer[idx] == 3) {
                                effectX[idx] -= dt * 80 * (effectVelY[idx] >> 7);
                            }
                            break;
                        case 5:
                        case 6:
                            effectVelY[idx] += dt << 6;
                            break;
                        case 12:
                        case 13:
                        case 14:
                            // Kinds 12 to 14 get gravity of dt << 2 plus drag that removes dt/800
                            // of each velocity. For example, dt 40 with vx 800 loses 40.
                            effectVelY[idx] += dt * 1 << 2;
                            effectVelX[idx] -= effectVelX[idx] * (dt * 1) / 800;
                            effectVelY[idx] -= effectVelY[idx] * (dt * 1) / 800;
                            break;
                        case 16:
                        case 17:
                        case 18:
                            effectVelY[idx] += dt << 1;
                            if (bonusA[0] != 0) {
                                effectX[idx] += dt * bonusA[0] * (effectVelY[idx] >> 7);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    remove = 1;
                }
                // persistent kinds stay while they are still near the visible area
                if (remove != 0 && (byteBuffer[idx] == 8 || byteBuffer[idx] == 10 || byteBuffer[idx] == 19 || byteBuffer[idx] == 9 || byteBuffer[idx] == 7 || byteBuffer[idx] == 11 || byteBuffer[idx] >= 20 && byteBuffer[idx] <= 31)) {
                    int layerOffset;
                    // Parallax for the bounds test: layer 0 scrolls at a quarter, layer 1 at half,
                    // layers 2 and 4 at full, and the rest at double speed.
                    switch (effectLayer[idx]) {
                        case 0:
                            layerOffset = -((scrollX >> 2) / bounceFactor);
                            break;
                        case 1:
                            layerOffset = -((scrollX >> 1) / bounceFactor);
                            break;
                        case 2:
                        case 4:
                            layerOffset = -(scrollX / bounceFactor);
                            break;
                        default:
                            layerOffset = -((scrollX << 1) / bounceFactor);
                            break;
                    }
                    int screenPos;
                    if ((screenPos = effectX[idx] / bounceFactor + layerOffset) > -30 && screenPos < Display2.screenHeight + 30) {
                        remove = 0;
                    }
                }
                // Removing a kind in 20 to 31 or a kind 19 decrements enemyCooldown or
                // bomberCount, so those counts stay in step with the pool.
                if (remove != 0) {
                    if (byteBuffer[idx] >= 20 && byteBuffer[idx] <= 31) {
                        enemyCooldown--;
                    }
                    if (byteBuffer[idx] == 19) {
                        bomberCount--;
                    }
                    byteBuffer[idx] = 0;
                    // move the last effect into the freed slot
                    if (idx < effectCount - 1) {
                        byteBuffer[idx] = byteBuffer[effectCount - 1];
                        effectX[idx] = effectX[effectCount - 1];
                        effectY[idx] = effectY[effectCount - 1];
                        effectVelX[idx] = effectVelX[effectCount - 1];
                        effectVelY[idx] = effectVelY[effectCount - 1];
                        effectLife[idx] = effectLife[effectCount - 1];
                        effectLayer[idx] = effectLayer[effectCount - 1];
                        idx--;
                    }
                    effectCount--;
                }
            }
        }
    }

    /**
     * Draws only the effects on the given layer that have become visible, meaning life below
     * duration. World coordinates are divided by bounceFactor and cellHeight, and a per-layer
     * scroll offset is added.
     */
    private static final void drawEffects(Graphics graphics, int layer) {
        // skip unless the label hash matches the stored checksum
        if (checksumA != hashString(labels2[15]) - keyOffset) {
            return;
        }
        for (int idx = 0; idx < effectCount; idx++) {
            if (effectLayer[idx] == layer && effectLife[idx] < effectDuration[byteBuffer[idx]]) {
                // Parallax layers scroll vertically by scrollY minus limitTicks at their rate,
                // then shift by -limitTicks/cellHeight and +difficulty/cellHeight. Layers 2 and 4
                // use plain scrollY.
                int relY = scrollY - limitTicks;
                int offX;
                int offY;
                switch (effectLayer[idx]) {
                    case 0:
                        offX = -((scrollX >> 2) / bounceFactor);
                        offY = -((relY >> 2) / cellHeight) - (limitTicks / cellHeight) + difficulty / cellHeight;
                        break;
                    case 1:
                        offX = -((scrollX >> 1) / bounceFactor);
                        offY = -((relY >> 1) / cellHeight) - (limitTicks / cellHeight) + difficulty / cellHeight;
                        break;
                    case 2:
                    case 4:
                        offX = -(scrollX / bounceFactor);
                        offY = -(scrollY / cellHeight);
                        break;
                    default:
                        offX = -((scrollX << 1) / bounceFactor);
                        offY = -((relY << 1) / cellHeight) - (limitTicks / cellHeight) + difficulty / cellHeight;
                        break;
                }
                int sx = effectX[idx] / bounceFactor + offX;
                int sy = effectY[idx] / cellHeight + offY;
                switch (byteBuffer[idx]) {
                    case 2:
                        graphics.setColor(16711680);
                        // Layers 0 and 1 draw kind 2 with sprite 201, and the nearer layers use
                        // 200.
                        if (effectLayer[idx] < 2) {
                            Display2.drawSprite(sx, sy, 201);
                            break;
                        }
                        Display2.drawSprite(sx, sy, 200);
                        break;
                    case 3:
                    case 4:
                        int sprite = 474;
                        int frames = 7;
                        if (byteBuffer[idx] == 4) {
                            sprite = 437;
                            frames = 4;
                        }
                        int scale;
                        int step;
                        // scale swings with life through sinTable on a 3600-unit cycle. Kinds 3
                        // and 4 are drawn offset by bonusE.
                        computeRotation((step = ((scale = sinTable[effectLife[idx] / 10 % 360] * 50 / 360) + 90)) << 8, 300, 0);
                        if (sprite == 437) {
                            // Kind 4 cycles its 4 frames every 260 units of life.
                            int animStep = effectLife[idx] / 260 % frames;
                            Display2.drawAnim(sx + (bonusE[0] << 16) / bounceFactor, sy + (bonusE[1] << 16) / cellHeight, sprite, animStep);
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
                        int color = Display2.spriteFrame(sprite, frames - 1 - count);
                        Display2.drawSprite(sx + (bonusE[0] << 16) / bounceFactor, sy + (bonusE[1] << 16) / cellHeight, color);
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
                        if (byteBuffer[idx] == 5) {
                            sprite1 = 487;
                            frames1 = 10;
                        } else if (byteBuffer[idx] == 6) {
                            sprite1 = 470;
                            frames1 = 3;
                        } else if (byteBuffer[idx] == 12) {
                            sprite1 = 516;
                            frames1 = 8;
                        } else if (byteBuffer[idx] == 13) {
                            sprite1 = 498;
                            frames1 = 8;
                        } else if (byteBuffer[idx] == 14) {
                            sprite1 = 507;
                            frames1 = 8;
                        } else if (byteBuffer[idx] == 15) {
                            sprite1 = 530;
                            frames1 = 5;
                        } else if (byteBuffer[idx] == 1) {
                            sprite1 = 525;
                            frames1 = 4;
                        }
                        // Life is split into frames1 equal spans, and the frame index is reversed
                        // so the animation moves forward as life runs down. For example, duration
                        // 800 with 8 frames gives a span of 100: life 750 draws frame 0, and life
                        // 50 draws frame 7.
                        int span = effectDuration[byteBuffer[idx]] / frames1;
                        int frame;
                        if ((frame = effectLife[idx] / span) > frames1 - 1) {
                            frame = frames1 - 1;
                        }
                        if (frame < 0) {
                            frame = 0;
                        }
                        Display2.drawSprite(sx, sy, Display2.spriteFrame(sprite1, frames1 - 1 - frame));
                        break;
                    case 7:
                        Display2.drawSprite(sx, sy, 402);
                        break;
                    case 8:
                        Display2.drawSprite(sx, sy, 104);
                        break;
                    case 9:
                        Display2.drawSprite(sx, sy, 101);
                        // Kind 9 draws its base sprite plus a two-frame overlay that toggles every
                        // 50 units of life.
                        Display2.drawAnim(sx, sy, 427, effectLife[idx] / 50 % 2);
                        break;
                    case 11:
                        // Kinds 11 and 19 cycle through four frames every 160 units of life.
                        Display2.drawAnim(sx, sy, 574, effectLife[idx] / 160 % 4);
                        break;
                    case 19:
                        Display2.drawAnim(sx, sy, 432, effectLife[idx] / 160 % 4);
                        break;
                    // Kinds 20 to 31 each draw a single fixed sprite.
                    case 20:
                        Display2.drawSprite(sx, sy, 2);
                        break;
                    case 21:
                        Display2.drawSprite(sx, sy, 3);
                        break;
                    case 22:
                        Display2.drawSprite(sx, sy, 4);
                        break;
                    case 23:
                        Display2.drawSprite(sx, sy, 34);
                        break;
                    case 24:
                        Display2.drawSprite(sx, sy, 33);
                        break;
                    case 25:
                        Display2.drawSprite(sx, sy, 420);
                        break;
                    case 26:
                        Display2.drawSprite(sx, sy, 158);
                        break;
                    case 27:
                        Display2.drawSprite(sx, sy, 157);
                        break;
                    case 28:
                        Display2.drawSprite(sx, sy, 156);
                        break;
                    case 29:
                        Display2.drawSprite(sx, sy, 90);
                        break;
                    case 30:
                        Display2.drawSprite(sx, sy, 89);
                        break;
                    case 31:
                        Display2.drawSprite(sx, sy, 88);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
