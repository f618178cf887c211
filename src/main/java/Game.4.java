/**
 * Advances one frame of play in tick, using the frame time in Assets.frameDelta and the keys
 * reported held by Assets.isHeld. While a menu Layer is open, only that menu runs, plus the effect
 * and spawn simulation in mode 4. Otherwise, in mode 4 the camera follows a path or is steered by
 * keys, players are stepped, a timed sequence moves on, background effects are spawned on a
 * 300-unit countdown, and then effects, spawns, flashing and end-of-run menus are updated. Nearly
 * all state is static, so it is shared by every instance, and the order of steps within a frame
 * matters.
 */
public final class Game {
    private static final boolean enabled;
    private static int itemIds[];
    /**
     * When non-null, tick updates and lays out this Layer and returns early, so no gameplay input
     * is read that frame.
     */
    private Layer currentMenu = null;
    /**
     * Mode 2 makes tick return at once, mode 4 runs gameplay, and any other value does nothing
     * after the menu check.
     */
    private int mode = 1;
    private static int frameCount;
    private static int cursor2;
    private static byte adIndex;
    private static int elapsed;
    private static int subState;
    private static byte facing;
    private static byte lastDir;
    private static final byte byteTable[];
    private static final int baseValue;
    private static int[] valueTable;
    private static final int lookupTable[];
    private boolean isDying;
    private static int layoutType;
    private static String[] messages;
    private static int health;
    private static int selectedKind;
    private static int stepCount;
    /**
     * Only index 0 is used here: held keys 3 and 4 step it by 1600, and it is clamped to the range
     * 46336 to 66560.
     */
    private static int[] heading;
    private static int savedHeading;
    /**
     * Index 0 moves by 2400 per repeat step and is passed through wrapAngle; the flags in tick pin
     * it at 69120 or 23040 when a step would cross those bounds.
     */
    private static int pitchAngles[];
    private static int[] angle;
    private static int[] lastPitch;
    private static int[] altitudes;
    private static int[] cosCache;
    private static int[] projectionY;
    /**
     * Shared key-repeat accumulator: a held key acts once 230 units have built up, then the count
     * restarts at zero, and it is cleared whenever no steering key is held.
     */
    private static int bonusCount;
    private static int moveMode;
    private static int halfWidth;
    private static int halfHeight;
    private static int mapWidth;
    private static int baseAngle;
    private static int camX;
    private static int camY;
    private static boolean isFinished;
    private static int delayTimer;
    private static int[] levels;
    private static int distanceTravelled;
    private static int hitTicks;
    private static boolean fastMode;
    private static int missTicks;
    private static int maxCount;
    private static int[] playerState;
    private static boolean drawMap;
    private static int[] accelRate;
    private static boolean flashing;
    private static int gameMode;
    private static int directionStep;
    private static int flashTimer;
    private static byte collected;
    private static byte currentLevel;
    private static byte counter2;
    private static boolean isChasing;
    /**
     * Its length divided by 5 is compared with activeBlocks to choose how the path-following speed
     * is computed.
     */
    private static int[] pathData;
    private static int elapsedTime;
    private static int lapOffset;
    private static int extraLives;
    private static boolean bossDefeated;
    private static int idleTimer;
    private static int idleState;
    private static int levelIndex;
    private static boolean isGrounded;
    private static int activeBlocks;
    private static int targetX2;
    private static int targetY2;
    /**
     * Countdown for the background-effect spawner; it is refilled to 300 after each spawning pass.
     */
    private static int offsetX;
    /**
     * Countdown on a 100-unit period; each time it runs out, updateSpawns is told that a period
     * has elapsed.
     */
    private static int hitPoints;
    private static int enemyCount;
    private static int bossSpawnCount;

    public final int tick(int k){
        // Idle timing advances only while a menu is shown or the mode is 4, and only in idleState
        // 2; after 600 units have built up the state drops to 0, and idleTimer itself is not reset
        // here.
        if((currentMenu != null || mode == 4) && idleState == 2){
            idleTimer += Assets.frameDelta;
            if(idleTimer >= 600){
                idleState = 0;
            }
        }
        // With a menu open, the effect and spawn simulation still advances in mode 4, so the scene
        // keeps moving behind the menu, and tick returns 0.
        if(currentMenu != null){
            currentMenu.update();
            currentMenu.layout();
            if(mode == 4){
                updateEffects(Assets.frameDelta);

                // Worked example: with frameDelta 40 the countdown goes 100, 60, 20, -20, so the
                // spawn flag is set on the third frame and the count is refilled to 100.
                hitPoints -= Assets.frameDelta;
                boolean flag = false;
                if(hitPoints <= 0){
                    hitPoints = 100;
                    flag = true;
                }
                updateSpawns(Assets.frameDelta, flag);
            }
            return 0;
        }
        if(mode == 2){
            return 0;
        }
        if(mode == 4){
            // All gameplay below uses j as the frame step; fastMode quadruples it, so 50 becomes
            // 200.
            int j = Assets.frameDelta;
            if(fastMode){
                j <<= 2;
            }
            distanceTravelled += j;
            // In game mode 2, counter2 must also be at least 2 before updateFrame runs.
            if(playerState[0] == 2 && !isGrounded && (gameMode != 2 || counter2 >= 2)){
                updateFrame();
            }
            // A dying player opens menu 24 and resets the timer, and every other gameplay step in
            // this frame is skipped.
            if(isDying){
                buildMenu(24);
                Assets.resetTimer();
            }else{
            // Free steering needs directionStep 0, no path chase and a run that is not finished.
            if(directionStep == 0 && !isChasing && !isFinished){
                // Worked example: with j at 50, a held key steps on the fifth frame, because 250
                // is at least 230; the 20 left over is dropped when bonusCount is set to 0, and
                // resetPlayers follows each step.
                if(Assets.isHeld(3)){
                    if(moveMode == 1){
                        bonusCount += j;
                        if(bonusCount >= 230){
                            bonusCount = 0;
                            heading[0] -= 1600;
                            if(heading[0] < 46336){
                                heading[0] = 46336;
                            }
                            resetPlayers();
                        }
                    }
                }else if(Assets.isHeld(4)){
                    if(moveMode == 1){
                        bonusCount += j;
                        if(bonusCount >= 230){
                            bonusCount = 0;
                            heading[0] += 1600;
                            if(heading[0] > 66560){
                                heading[0] = 66560;
                            }
                            resetPlayers();
                        }
                    }
                }else{
                    bonusCount = 0;
                }
                // savedHeading follows heading[0] on every free-steering frame, even when no key
                // is held.
                savedHeading = heading[0];
            }
            if(directionStep == 1 || isChasing){
                // Camera chasing and aiming need player 0 in state 0 and an unfinished run; the
                // player stepping below does not depend on either.
                if(!isFinished && playerState[0] == 0){
                    if(isChasing){
                        // move the camera towards the current path target, faster along the longer axis
                        boolean flag1 = false;
                        boolean flag2 = false;
                        // Both axis distances are scaled down by 256 and floored at 1, which
                        // avoids a zero divisor; each axis then gets its share of 256. Example: 30
                        // and 10 give k2 = 7680/40 = 192 and i3 = 2560/40 = 64.
                        int i1 = Math.abs(camX - targetX2) >> 8;
                        int l1 = Math.abs(camY - targetY2) >> 8;
                        if(i1 < 1){
                            i1 = 1;
                        }
                        if(l1 < 1){
                            l1 = 1;
                        }
                        int k2 = (i1 << 8) / (i1 + l1);
                        int i3 = (l1 << 8) / (i1 + l1);
                        // Once activeBlocks reaches pathData.length / 5, the factors come from
                        // each distance shifted right by 18 instead of from proportional shares;
                        // either way both are floored at 10.
                        if(activeBlocks == pathData.length / 5){
                            k2 = Math.abs(camX - targetX2) >> 18;
                            i3 = Math.abs(camY - targetY2) >> 18;
                        }
                        if(k2 < 10){
                            k2 = 10;
                        }
                        if(i3 < 10){
                            i3 = 10;
                        }
                        // Each axis moves 350 * j * factor per frame and snaps to the target
                        // instead of overshooting; advancePath runs only when both axes have
                        // arrived. Example: j 50 with factor 192 moves 3,360,000 per frame.
                        if(camX < targetX2){
                            camX += 350 * j * k2;
                            if(camX >= targetX2){
                                camX = targetX2;
                                flag1 = true;
                            }
                        }else if(camX > targetX2){
                            camX -= 350 * j * k2;
                            if(camX <= targetX2){
                                camX = targetX2;
                                flag1 = true;
                            }
                        }else{
                            flag1 = true;
                        }
                        if(camY < targetY2){
                            camY += 350 * j * i3;
                            if(camY >= targetY2){
                                camY = targetY2;
                                flag2 = true;
                            }
                            // Moving up in Y is also capped at baseAngle, and hitting that cap
                            // counts as arriving on Y even if targetY2 lies beyond it.
                            if(camY > baseAngle){
                                camY = baseAngle;
                                flag2 = true;
                            }
                        }else if(camY > targetY2){
                            camY -= 350 * j * i3;
                            if(camY <= targetY2){
                                camY = targetY2;
                                flag2 = true;
                            }
                        }else{
                            flag2 = true;
                        }
                        if(flag1 && flag2){
                            advancePath();
                        }
                    }else if(directionStep == 1){
                        // In aiming mode, keys 3 and 4 move angle[0] by 800 within the range 10240
                        // to 17920, and keys 1 and 2 turn the pitch, all using the same 230-unit
                        // repeat.
                        if(Assets.isHeld(3)){
                            bonusCount += j;
                            if(bonusCount >= 230){
                                bonusCount = 0;
                                angle[0] -= 800;
                                if(angle[0] < 10240){
                                    angle[0] = 10240;
                                }
                            }
                        }else if(Assets.isHeld(4)){
                            bonusCount += j;
                            if(bonusCount >= 230){
                                bonusCount = 0;
                                angle[0] += 800;
                                if(angle[0] > 17920){
                                    angle[0] = 17920;
                                }
                            }
                        }else if(Assets.isHeld(1)){
                            bonusCount += j;
                            if(bonusCount >= 230){
                                boolean flag3 = false;
                                // flag3 records that the pitch started at or above 69120. If the
                                // stepped and wrapped value ends up below that, it is pinned at
                                // 69120; for example, 70000 minus 2400 gives 67600, which becomes
                                // 69120 if wrapAngle leaves it below the bound.
                                if(pitchAngles[0] >= 69120){
                                    flag3 = true;
                                }
                                bonusCount = 0;
                                pitchAngles[0] -= 2400;
                                pitchAngles[0] = wrapAngle(pitchAngles[0]);
                                if(flag3 && pitchAngles[0] < 69120){
                                    pitchAngles[0] = 69120;
                                }
                            }
                        }else if(Assets.isHeld(2)){
                            bonusCount += j;
                            if(bonusCount >= 230){
                                boolean flag4 = false;
                                // Mirror of the key 1 rule: a pitch that started at or below 23040
                                // is pinned at 23040 if the step carries it above that value.
                                if(pitchAngles[0] <= 23040){
                                    flag4 = true;
                                }
                                bonusCount = 0;
                                pitchAngles[0] += 2400;
                                pitchAngles[0] = wrapAngle(pitchAngles[0]);
                                if(flag4 && pitchAngles[0] > 23040){
                                    pitchAngles[0] = 23040;
                                }
                            }
                        }else{
                            bonusCount = 0;
                        }
                        // The derived pitch, altitude, cosine and sine values are recomputed on
                        // every aiming frame, even when no key changed anything.
                        lastPitch[0] = pitchAngles[0];
                        altitudes[0] = angle[0];
                        cosCache[0] = cosine(pitchAngles[0], angle[0]);
                        projectionY[0] = sine(pitchAngles[0], angle[0]);
                    }
                }
                if(playerState[0] == 1){
                    stepPlayer(0, j);
                }
                // Player 1 is stepped only while drawMap is set.
                if(playerState[1] == 1 && drawMap){
                    stepPlayer(1, j);
                }
                // Stages 1 to 3 of missTicks drive a timed sequence. k4 maps hitTicks onto
                // positions 0 to length-1 of the level over maxCount; with length 10, maxCount 400
                // and hitTicks 300, k4 = 300*9/400 = 6.
                if(missTicks > 0 && missTicks < 4){
                    hitTicks += j;
                    int k4 = hitTicks * (Assets.getLevelLength(levelIndex) - 1) / maxCount;
                    // In stage 1, passing length-3 puts both players into state 1 and moves the
                    // sequence to stage 2.
                    if(k4 > Assets.getLevelLength(levelIndex) - 3 && missTicks == 1){
                        missTicks = 2;
                        playerState[0] = 1;
                        playerState[1] = 1;
                    } else if(k4 > Assets.getLevelLength(levelIndex) - 2 && missTicks == 1){

                    }
                    // Past the last position, stage 2 picks levelIndex 569 when the pitch is
                    // between 66560 and 84480 (otherwise 564) and restarts a 400-unit timer as
                    // stage 3; stage 3 then ends as stage 4.
                    if(k4 > Assets.getLevelLength(levelIndex) - 1 && missTicks > 1){
                        if(missTicks == 2){
                            if(pitchAngles[0] >= 66560 && pitchAngles[0] <= 84480){
                                levelIndex = 569;
                            }else{
                                levelIndex = 564;
                            }
                            maxCount = 400;
                            hitTicks = 0;
                            missTicks = 3;
                        }else{
                            missTicks = 4;
                        }
                    }
                    // This clamp acts only in the frame stage 4 is reached, because later frames
                    // no longer enter this block.
                    if(hitTicks > maxCount && missTicks == 4){
                        hitTicks = maxCount;
                    }
                }
            }
            elapsedTime += j;
            // baseX combines the camera column, one column per 50 units travelled since lapOffset,
            // and the extraLives offset. After 15000 units, if baseX lies more than 27 outside the
            // range 0 to Assets.rowCount, the reference point and the timer are reset.
            int baseX = -(camX / mapWidth);
            baseX -= (distanceTravelled - lapOffset) / 50;
            baseX += extraLives / mapWidth;
            if(elapsedTime >= 15000 && (baseX < -27 || baseX > Assets.rowCount + 27)){
                lapOffset = distanceTravelled;
                extraLives = camX + halfWidth + (halfWidth >> 2);
                elapsedTime = 0;
            }
            // periodically spawn background effects depending on the layout
            offsetX -= j;
            if(offsetX <= 0){
                // Each chance is a percentage roll, so Math.abs(nextRandom() % 100) < 20 succeeds
                // about one time in five.
                if(layoutType == 0 && Math.abs(nextRandom() % 100) < 20){
                    addEffect((byte) 3, (camX << 1) + halfWidth + nextRandom() % halfWidth, camY + Math.abs(nextRandom() % (halfHeight / 2)) - halfHeight, 0, 15000, 0, 3);
                }
                if(layoutType == 3 && Math.abs(nextRandom() % 100) < 60){
                    addEffect((byte) 4, (camX << 1) + halfWidth + nextRandom() % halfWidth, camY + Math.abs(nextRandom() % (halfHeight / 2)) - halfHeight, 0, 15000, 0, 3);
                    if(Math.abs(nextRandom() % 100) < 3){
                        addEffect((byte) 5, camX + halfWidth + nextRandom() % halfWidth, 181608000, nextRandom() % -5800 - -29000, -58000 + nextRandom() % -5800, -Math.abs(nextRandom() % 400), 4);
                    }
                }
                if(layoutType == 2){
                    if(Math.abs(nextRandom() % 100) < 5){
                        addEffect((byte) 6, camX + halfWidth + nextRandom() % halfWidth, 181608000, nextRandom() % -5800 - -29000, -58000 + nextRandom() % -5800, -Math.abs(nextRandom() % 400), 4);
                    }
                    if(Math.abs(nextRandom() % 100) < 5){
                        addEffect((byte) 11, camX + halfWidth + (halfWidth >> 2), 196608000 + Math.abs(nextRandom() % (halfHeight >> 5)), -42000 + nextRandom() % 4200, 0, 0, 2);
                    }
                }
                if(layoutType == 4){
                    if(Math.abs(nextRandom() % 100) < 4){
                        addEffect((byte) 9, (camX >> 1) - (halfWidth >> 2), camY - (halfHeight >> 1) + Math.abs(nextRandom() % halfHeight), 42000 + nextRandom() % 4200, 0, 0, 1);
                    }
                }
                if(layoutType == 0){
                    if(Math.abs(nextRandom() % 100) < 2){
                        addEffect((byte) 7, (camX >> 2) + halfWidth + (halfWidth >> 2), camY - halfHeight + Math.abs(nextRandom() % halfHeight), -7000 + nextRandom() % 700, 0, 0, 0);
                    }
                    if(Math.abs(nextRandom() % 100) < 2){
                        addEffect((byte) 8, (camX >> 2) + halfWidth + (halfWidth >> 2), camY - halfHeight + Math.abs(nextRandom() % halfHeight), -7000 + nextRandom() % 700, 0, 0, 0);
                    }
                }
                // bossSpawnCount limits effect 19 to ten spawns, and enemyCount below does the
                // same for the randomly picked effects.
                if(layoutType == 1 && Math.abs(nextRandom() % 100) < 5 && bossSpawnCount < 10){
                    addEffect((byte) 19, camX + halfWidth + (halfWidth >> 2) + Math.abs(nextRandom() % (halfWidth / 4)), camY - halfHeight + (halfHeight >> 2) + Math.abs(nextRandom() % halfHeight), -45000 + nextRandom() % 4500, 0, 0, 2);
                    bossSpawnCount++;
                }
                if(layoutType == 2 || layoutType == 4 || layoutType == 3 || layoutType == 0){
                    // l7 is the first of three consecutive effect ids for the layout, and a random
                    // offset of 0 to 2 is added to it.
                    int l7 = 0;
                    if(layoutType == 2){
                        l7 = 20;
                    }
                    if(layoutType == 4){
                        l7 = 23;
                    }
                    if(layoutType == 3){
                        l7 = 26;
                    }
                    if(layoutType == 0){
                        l7 = 29;
                    }
                    if(Math.abs(nextRandom() % 100) < 3 && enemyCount < 10){
                        addEffect((byte) (l7 + Math.abs(nextRandom() % 3)), (camX >> 2) + halfWidth + (halfWidth >> 2), camY - halfHeight + Math.abs(nextRandom() % halfHeight), -3000 + nextRandom() % 300, 0, 0, 0);
                        enemyCount++;
                    }
                }
                // The particle count grows with accelRate[0] across four layers, whose camX scale
                // runs from a quarter to double and whose speed doubles per layer. For example, 60
                // gives 2, 3, 4 and 6 particles.
                if(accelRate[0] > 0){
                    for(int i8 = 0; i8 < accelRate[0] / 30; i8++){
                        addEffect((byte) 2, (camX >> 2) + (halfWidth >> 1) + nextRandom() % halfWidth + (halfWidth >> 1), camY + nextRandom() % (halfHeight / 10) - halfHeight / 2, -6250, 12500, 0, 0);
                    }
                    for(int j8 = 0; j8 < accelRate[0] / 20; j8++){
                        addEffect((byte) 2, (camX >> 1) + (halfWidth >> 1) + nextRandom() % halfWidth + (halfWidth >> 1), camY + nextRandom() % (halfHeight / 10) - halfHeight / 2, -12500, 25000, 0, 1);
                    }
                    for(int k8 = 0; k8 < accelRate[0] / 15; k8++){
                        addEffect((byte) 2, camX + (halfWidth >> 1) + nextRandom() % halfWidth + (halfWidth >> 1), camY + nextRandom() % (halfHeight / 10) - halfHeight / 3, -25000, 50000, 0, 2);
                    }
                    for(int l8 = 0; l8 < accelRate[0] / 10; l8++){
                        addEffect((byte) 2, (camX << 1) + (halfWidth >> 1) + nextRandom() % halfWidth + (halfWidth >> 1), camY + nextRandom() % (halfHeight / 10) - halfHeight / 3, -50000, 100000, 0, 3);
                    }
                }
                offsetX = 300;
            }
            // Effects and spawns are updated after spawning, and spawns use the same 100-unit
            // hitPoints period as the menu path.
            updateEffects(j);
            hitPoints -= j;
            boolean flag5 = false;
            if(hitPoints <= 0){
                hitPoints = 100;
                flag5 = true;
            }
            updateSpawns(j, flag5);
            if(flashing){
                // flashTimer rises toward 400 while directionStep is 1 and falls toward 0
                // otherwise, and flashing stops at either bound. Reaching 400 with game mode 1,
                // collected 3 and level 3 records 0x74 only once, because bossDefeated guards it.
                if(directionStep == 1){
                    flashTimer += j;
                    if(flashTimer >= 400){
                        flashing = false;
                        flashTimer = 400;
                        if(gameMode == 1 && collected == 3 && currentLevel == 3 && !bossDefeated){
                            recordValue(0x74);
                            bossDefeated = true;
                        }
                    }
                }else{
                    flashTimer -= j;
                    if(flashTimer <= 0){
                        flashing = false;
                        flashTimer = 0;
                    }
                }
            }
            // Opens menu 44 and marks the run finished, so this runs once while isFinished stays
            // true. Each entry of levels is shifted down one place, which needs at least five
            // entries, and index 4 keeps its value.
            if(!isFinished && delayTimer > 0){
                buildMenu(44);
                isFinished = true;
                for(int i5 = 0; i5 < 4; i5++){
                    levels[i5] = levels[i5 + 1];
                }
                delayTimer--;
            }
            }
        }
        return 0;
    }

}
