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
    private static final boolean allowed;
    private static int baseIds[];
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
    private static int cursor;
    private static int pendingTier;
    private static byte adIndex;
    private static int facing;
    private static int lastDir;
    private static byte subState;
    private static byte subStep;
    private static final byte byteTable[];
    private static final int baseValue;
    private static int[] valueTable;
    private static final int lookupTable[];
    private boolean visible;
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
    private static int angle[];
    private static int[] pitchAngles;
    private static int[] touchStart;
    private static int[] touchEnd;
    private static int[] cosVals;
    private static int[] sinVals;
    /**
     * Shared key-repeat accumulator: a held key acts once 230 units have built up, then the count
     * restarts at zero, and it is cleared whenever no steering key is held.
     */
    private static int bonusCount;
    private static int moveMode;
    private static int viewWidthFp;
    private static int viewDepthFp;
    private static int pixelScaleX;
    private static int farPlaneFp;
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
    private static byte tutorialStep;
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
    private static int resultTimer;
    private static boolean isGrounded;
    private static int activeBlocks;
    private static int gems;
    private static int totalDistance;
    /**
     * Countdown for the background-effect spawner; it is refilled to 300 after each spawning pass.
     */
    private static int shopCursor;
    /**
     * Countdown on a 100-unit period; each time it runs out, updateSpawns is told that a period
     * has elapsed.
     */
    private static int shopScroll;
    private static int shopTimer;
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
                shopScroll -= Assets.frameDelta;
                boolean spawnDue = false;
                if(shopScroll <= 0){
                    shopScroll = 100;
                    spawnDue = true;
                }
                updateSpawns(Assets.frameDelta, spawnDue);
            }
            return 0;
        }
        if(mode == 2){
            return 0;
        }
        if(mode == 4){
            // All gameplay below advances by step, the frame time; fastMode quadruples it, so 50 becomes
            // 200.
            int step = Assets.frameDelta;
            if(fastMode){
                step <<= 2;
            }
            distanceTravelled += step;
            // In game mode 2, tutorialStep must also be at least 2 before updateFrame runs.
            if(playerState[0] == 2 && !isGrounded && (gameMode != 2 || tutorialStep >= 2)){
                updateFrame();
            }
            // A set visible flag opens menu 24 and resets the timer, and every other gameplay step in
            // this frame is skipped.
            if(visible){
                buildMenu(24);
                Assets.resetTimer();
            }else{
            // Free steering needs directionStep 0, no path chase and a run that is not finished.
            if(directionStep == 0 && !isChasing && !isFinished){
                // Worked example: with step at 50, a held key steps on the fifth frame, because 250
                // is at least 230; the 20 left over is dropped when bonusCount is set to 0, and
                // resetPlayers follows each step.
                if(Assets.isHeld(3)){
                    if(moveMode == 1){
                        bonusCount += step;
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
                        bonusCount += step;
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
                        boolean arrivedX = false;
                        boolean arrivedY = false;
                        // Both axis distances are scaled down by 256 and floored at 1, which
                        // avoids a zero divisor; each axis then gets its share of 256. Example: 30
                        // and 10 give speedX = 7680/40 = 192 and speedY = 2560/40 = 64.
                        int dx = Math.abs(camX - gems) >> 8;
                        int dy = Math.abs(camY - totalDistance) >> 8;
                        if(dx < 1){
                            dx = 1;
                        }
                        if(dy < 1){
                            dy = 1;
                        }
                        int speedX = (dx << 8) / (dx + dy);
                        int speedY = (dy << 8) / (dx + dy);
                        // Once activeBlocks reaches pathData.length / 5, the factors come from
                        // each distance shifted right by 18 instead of from proportional shares;
                        // either way both are floored at 10.
                        if(activeBlocks == pathData.length / 5){
                            speedX = Math.abs(camX - gems) >> 18;
                            speedY = Math.abs(camY - totalDistance) >> 18;
                        }
                        if(speedX < 10){
                            speedX = 10;
                        }
                        if(speedY < 10){
                            speedY = 10;
                        }
                        // Each axis moves 350 * step * factor per frame and snaps to the target
                        // instead of overshooting; advancePath runs only when both axes have
                        // arrived. Example: step 50 with factor 192 moves 3,360,000 per frame.
                        if(camX < gems){
                            camX += 350 * step * speedX;
                            if(camX >= gems){
                                camX = gems;
                                arrivedX = true;
                            }
                        }else if(camX > gems){
                            camX -= 350 * step * speedX;
                            if(camX <= gems){
                                camX = gems;
                                arrivedX = true;
                            }
                        }else{
                            arrivedX = true;
                        }
                        if(camY < totalDistance){
                            camY += 350 * step * speedY;
                            if(camY >= totalDistance){
                                camY = totalDistance;
                                arrivedY = true;
                            }
                            // Moving up in Y is also capped at farPlaneFp, and hitting that cap
                            // counts as arriving on Y even if totalDistance lies beyond it.
                            if(camY > farPlaneFp){
                                camY = farPlaneFp;
                                arrivedY = true;
                            }
                        }else if(camY > totalDistance){
                            camY -= 350 * step * speedY;
                            if(camY <= totalDistance){
                                camY = totalDistance;
                                arrivedY = true;
                            }
                        }else{
                            arrivedY = true;
                        }
                        if(arrivedX && arrivedY){
                            advancePath();
                        }
                    }else if(directionStep == 1){
                        // In aiming mode, keys 3 and 4 move pitchAngles[0] by 800 within the range 10240
                        // to 17920, and keys 1 and 2 turn the yaw, all using the same 230-unit
                        // repeat.
                        if(Assets.isHeld(3)){
                            bonusCount += step;
                            if(bonusCount >= 230){
                                bonusCount = 0;
                                pitchAngles[0] -= 800;
                                if(pitchAngles[0] < 10240){
                                    pitchAngles[0] = 10240;
                                }
                            }
                        }else if(Assets.isHeld(4)){
                            bonusCount += step;
                            if(bonusCount >= 230){
                                bonusCount = 0;
                                pitchAngles[0] += 800;
                                if(pitchAngles[0] > 17920){
                                    pitchAngles[0] = 17920;
                                }
                            }
                        }else if(Assets.isHeld(1)){
                            bonusCount += step;
                            if(bonusCount >= 230){
                                boolean wasYawWrapped = false;
                                // wasYawWrapped records that the yaw started at or above 69120. If the
                                // stepped and wrapped value ends up below that, it is pinned at
                                // 69120; for example, 70000 minus 2400 gives 67600, which becomes
                                // 69120 if wrapAngle leaves it below the bound.
                                if(angle[0] >= 69120){
                                    wasYawWrapped = true;
                                }
                                bonusCount = 0;
                                angle[0] -= 2400;
                                angle[0] = wrapAngle(angle[0]);
                                if(wasYawWrapped && angle[0] < 69120){
                                    angle[0] = 69120;
                                }
                            }
                        }else if(Assets.isHeld(2)){
                            bonusCount += step;
                            if(bonusCount >= 230){
                                boolean wasYawWrapped = false;
                                // Mirror of the key 1 rule: a yaw that started at or below 23040
                                // is pinned at 23040 if the step carries it above that value.
                                if(angle[0] <= 23040){
                                    wasYawWrapped = true;
                                }
                                bonusCount = 0;
                                angle[0] += 2400;
                                angle[0] = wrapAngle(angle[0]);
                                if(wasYawWrapped && angle[0] > 23040){
                                    angle[0] = 23040;
                                }
                            }
                        }else{
                            bonusCount = 0;
                        }
                        // The copied yaw and pitch and the cosine and sine values are recomputed on
                        // every aiming frame, even when no key changed anything.
                        touchStart[0] = angle[0];
                        touchEnd[0] = pitchAngles[0];
                        cosVals[0] = cosine(angle[0], pitchAngles[0]);
                        sinVals[0] = sine(angle[0], pitchAngles[0]);
                    }
                }
                if(playerState[0] == 1){
                    stepPlayer(0, step);
                }
                // Player 1 is stepped only while drawMap is set.
                if(playerState[1] == 1 && drawMap){
                    stepPlayer(1, step);
                }
                // Stages 1 to 3 of missTicks drive a timed sequence. position maps hitTicks onto
                // positions 0 to length-1 of the level over maxCount; with length 10, maxCount 400
                // and hitTicks 300, position = 300*9/400 = 6.
                if(missTicks > 0 && missTicks < 4){
                    hitTicks += step;
                    int position = hitTicks * (Assets.getLevelLength(resultTimer) - 1) / maxCount;
                    // In stage 1, passing length-3 puts both players into state 1 and moves the
                    // sequence to stage 2.
                    if(position > Assets.getLevelLength(resultTimer) - 3 && missTicks == 1){
                        missTicks = 2;
                        playerState[0] = 1;
                        playerState[1] = 1;
                    } else if(position > Assets.getLevelLength(resultTimer) - 2 && missTicks == 1){

                    }
                    // Past the last position, stage 2 picks resultTimer 569 when the yaw is
                    // between 66560 and 84480 (otherwise 564) and restarts a 400-unit timer as
                    // stage 3; stage 3 then ends as stage 4.
                    if(position > Assets.getLevelLength(resultTimer) - 1 && missTicks > 1){
                        if(missTicks == 2){
                            if(angle[0] >= 66560 && angle[0] <= 84480){
                                resultTimer = 569;
                            }else{
                                resultTimer = 564;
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
            elapsedTime += step;
            // baseX combines the camera column, one column per 50 units travelled since lapOffset,
            // and the extraLives offset. After 15000 units, if baseX lies more than 27 outside the
            // range 0 to Assets.rowCount, the reference point and the timer are reset.
            int baseX = -(camX / pixelScaleX);
            baseX -= (distanceTravelled - lapOffset) / 50;
            baseX += extraLives / pixelScaleX;
            if(elapsedTime >= 15000 && (baseX < -27 || baseX > Assets.rowCount + 27)){
                lapOffset = distanceTravelled;
                extraLives = camX + viewWidthFp + (viewWidthFp >> 2);
                elapsedTime = 0;
            }
            // periodically spawn background effects depending on the layout
            shopCursor -= step;
            if(shopCursor <= 0){
                // Each chance is a percentage roll, so Math.abs(nextRandom() % 100) < 20 succeeds
                // about one time in five.
                if(layoutType == 0 && Math.abs(nextRandom() % 100) < 20){
                    addEffect((byte) 3, (camX << 1) + viewWidthFp + nextRandom() % viewWidthFp, camY + Math.abs(nextRandom() % (viewDepthFp / 2)) - viewDepthFp, 0, 15000, 0, 3);
                }
                if(layoutType == 3 && Math.abs(nextRandom() % 100) < 60){
                    addEffect((byte) 4, (camX << 1) + viewWidthFp + nextRandom() % viewWidthFp, camY + Math.abs(nextRandom() % (viewDepthFp / 2)) - viewDepthFp, 0, 15000, 0, 3);
                    if(Math.abs(nextRandom() % 100) < 3){
                        addEffect((byte) 5, camX + viewWidthFp + nextRandom() % viewWidthFp, 181608000, nextRandom() % -5800 - -29000, -58000 + nextRandom() % -5800, -Math.abs(nextRandom() % 400), 4);
                    }
                }
                if(layoutType == 2){
                    if(Math.abs(nextRandom() % 100) < 5){
                        addEffect((byte) 6, camX + viewWidthFp + nextRandom() % viewWidthFp, 181608000, nextRandom() % -5800 - -29000, -58000 + nextRandom() % -5800, -Math.abs(nextRandom() % 400), 4);
                    }
                    if(Math.abs(nextRandom() % 100) < 5){
                        addEffect((byte) 11, camX + viewWidthFp + (viewWidthFp >> 2), 196608000 + Math.abs(nextRandom() % (viewDepthFp >> 5)), -42000 + nextRandom() % 4200, 0, 0, 2);
                    }
                }
                if(layoutType == 4){
                    if(Math.abs(nextRandom() % 100) < 4){
                        addEffect((byte) 9, (camX >> 1) - (viewWidthFp >> 2), camY - (viewDepthFp >> 1) + Math.abs(nextRandom() % viewDepthFp), 42000 + nextRandom() % 4200, 0, 0, 1);
                    }
                }
                if(layoutType == 0){
                    if(Math.abs(nextRandom() % 100) < 2){
                        addEffect((byte) 7, (camX >> 2) + viewWidthFp + (viewWidthFp >> 2), camY - viewDepthFp + Math.abs(nextRandom() % viewDepthFp), -7000 + nextRandom() % 700, 0, 0, 0);
                    }
                    if(Math.abs(nextRandom() % 100) < 2){
                        addEffect((byte) 8, (camX >> 2) + viewWidthFp + (viewWidthFp >> 2), camY - viewDepthFp + Math.abs(nextRandom() % viewDepthFp), -7000 + nextRandom() % 700, 0, 0, 0);
                    }
                }
                // bossSpawnCount limits effect 19 to ten spawns, and shopTimer below does the
                // same for the randomly picked effects.
                if(layoutType == 1 && Math.abs(nextRandom() % 100) < 5 && bossSpawnCount < 10){
                    addEffect((byte) 19, camX + viewWidthFp + (viewWidthFp >> 2) + Math.abs(nextRandom() % (viewWidthFp / 4)), camY - viewDepthFp + (viewDepthFp >> 2) + Math.abs(nextRandom() % viewDepthFp), -45000 + nextRandom() % 4500, 0, 0, 2);
                    bossSpawnCount++;
                }
                if(layoutType == 2 || layoutType == 4 || layoutType == 3 || layoutType == 0){
                    // firstEffect is the first of three consecutive effect ids for the layout, and a random
                    // offset of 0 to 2 is added to it.
                    int firstEffect = 0;
                    if(layoutType == 2){
                        firstEffect = 20;
                    }
                    if(layoutType == 4){
                        firstEffect = 23;
                    }
                    if(layoutType == 3){
                        firstEffect = 26;
                    }
                    if(layoutType == 0){
                        firstEffect = 29;
                    }
                    if(Math.abs(nextRandom() % 100) < 3 && shopTimer < 10){
                        addEffect((byte) (firstEffect + Math.abs(nextRandom() % 3)), (camX >> 2) + viewWidthFp + (viewWidthFp >> 2), camY - viewDepthFp + Math.abs(nextRandom() % viewDepthFp), -3000 + nextRandom() % 300, 0, 0, 0);
                        shopTimer++;
                    }
                }
                // The particle count grows with accelRate[0] across four layers, whose camX scale
                // runs from a quarter to double and whose speed doubles per layer. For example, 60
                // gives 2, 3, 4 and 6 particles.
                if(accelRate[0] > 0){
                    for(int i = 0; i < accelRate[0] / 30; i++){
                        addEffect((byte) 2, (camX >> 2) + (viewWidthFp >> 1) + nextRandom() % viewWidthFp + (viewWidthFp >> 1), camY + nextRandom() % (viewDepthFp / 10) - viewDepthFp / 2, -6250, 12500, 0, 0);
                    }
                    for(int i = 0; i < accelRate[0] / 20; i++){
                        addEffect((byte) 2, (camX >> 1) + (viewWidthFp >> 1) + nextRandom() % viewWidthFp + (viewWidthFp >> 1), camY + nextRandom() % (viewDepthFp / 10) - viewDepthFp / 2, -12500, 25000, 0, 1);
                    }
                    for(int i = 0; i < accelRate[0] / 15; i++){
                        addEffect((byte) 2, camX + (viewWidthFp >> 1) + nextRandom() % viewWidthFp + (viewWidthFp >> 1), camY + nextRandom() % (viewDepthFp / 10) - viewDepthFp / 3, -25000, 50000, 0, 2);
                    }
                    for(int i = 0; i < accelRate[0] / 10; i++){
                        addEffect((byte) 2, (camX << 1) + (viewWidthFp >> 1) + nextRandom() % viewWidthFp + (viewWidthFp >> 1), camY + nextRandom() % (viewDepthFp / 10) - viewDepthFp / 3, -50000, 100000, 0, 3);
                    }
                }
                shopCursor = 300;
            }
            // Effects and spawns are updated after spawning, and spawns use the same 100-unit
            // shopScroll period as the menu path.
            updateEffects(step);
            shopScroll -= step;
            boolean spawnDue = false;
            if(shopScroll <= 0){
                shopScroll = 100;
                spawnDue = true;
            }
            updateSpawns(step, spawnDue);
            if(flashing){
                // flashTimer rises toward 400 while directionStep is 1 and falls toward 0
                // otherwise, and flashing stops at either bound. Reaching 400 with game mode 1,
                // collected 3 and level 3 records 0x74 only once, because bossDefeated guards it.
                if(directionStep == 1){
                    flashTimer += step;
                    if(flashTimer >= 400){
                        flashing = false;
                        flashTimer = 400;
                        if(gameMode == 1 && collected == 3 && currentLevel == 3 && !bossDefeated){
                            recordValue(0x74);
                            bossDefeated = true;
                        }
                    }
                }else{
                    flashTimer -= step;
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
                for(int i = 0; i < 4; i++){
                    levels[i] = levels[i + 1];
                }
                delayTimer--;
            }
            }
        }
        return 0;
    }

}
