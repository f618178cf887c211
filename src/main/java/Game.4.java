/**
 * Advances one frame of play in tick, using the frame time in Assets.frameDelta and the keys
 * reported held by Assets.isHeld. While a menu Layer is open, only that menu runs, plus the effect
 * and spawn simulation in screenState 4. Otherwise, in screenState 4 the camera follows a path or
 * is steered by keys, players are stepped, a timed sequence moves on, background effects are
 * spawned on a 300-unit countdown, and then effects, spawns, pageSliding and end-of-run menus are
 * updated. Nearly all state is static, so it is shared by every instance, and the order of steps
 * within a frame matters.
 */
public final class Game {
    private static final boolean soundEnabled;
    private static int musicIds[];
    /**
     * When non-null, tick updates and lays out this Layer and returns early, so no gameplay input
     * is read that frame.
     */
    private Layer activeMenu = null;
    /**
     * Mode 2 makes tick return at once, mode 4 runs gameplay, and any other value does nothing
     * after the menu check.
     */
    private int screenState = 1;
    private static int lastMenuId;
    private static int pendingDifficulty;
    private static byte currentAdIndex;
    private static int levelListOffset;
    private static int lastDir;
    private static byte achievementIndex;
    private static byte comboIndex;
    private static final byte comboKeys[];
    private static final int baseValue;
    private static int[] valueTable;
    private static final int lookupTable[];
    private boolean pauseRequested;
    private static int sceneIndex;
    private static String[] messages;
    private static int health;
    private static int selectedKind;
    private static int stepCount;
    /**
     * Only index 0 is used here: held keys 3 and 4 step it by 1600, and it is clamped to the range
     * 46336 to 66560.
     */
    private static int[] tailAngles;
    private static int chosenTailAngle;
    /**
     * Index 0 moves by 2400 per repeat step and is passed through wrapAngle; the flags in tick pin
     * it at 69120 or 23040 when a step would cross those bounds.
     */
    private static int angle[];
    private static int[] carSpeed;
    private static int[] launchAngles;
    private static int[] launchPowers;
    private static int[] velocityX;
    private static int[] velocityY;
    /**
     * Shared key-repeat accumulator: a held key acts once 230 units have built up, then the count
     * restarts at zero, and it is cleared whenever no steering key is held.
     */
    private static int keyRepeatTime;
    private static int cursorIndex;
    private static int viewWidth;
    private static int viewHeight;
    private static int pixelScaleX;
    private static int maxScrollY;
    private static int scrollX;
    private static int scrollY;
    private static boolean noticeShown;
    private static int noticeCount;
    private static int[] noticeIds;
    private static int playTime;
    private static int launchAnimTime;
    private static boolean fastForward;
    private static int launchPhase;
    private static int launchAnimDuration;
    private static int[] carStatus;
    private static boolean ghostLoaded;
    private static int[] rainAmount;
    private static boolean pageSliding;
    private static int gameMode;
    private static int activePage;
    private static int pageSlidePosition;
    private static byte unlockedLevel;
    private static byte careerLevel;
    private static byte attemptCount;
    private static boolean overviewMode;
    /**
     * Its length divided by 5 is compared with pathIndex to choose how the path-following speed
     * is computed.
     */
    private static int[] markerSegments;
    private static int driftSpriteTimer;
    private static int driftSpriteStartTime;
    private static int driftSpriteX;
    private static boolean levelNoticeQueued;
    private static int fadeTime;
    private static int fadeState;
    private static int launchAnimId;
    private static boolean stageFinished;
    private static int pathIndex;
    private static int cameraTargetX;
    private static int cameraTargetY;
    /**
     * Countdown for the background-effect spawner; it is refilled to 300 after each spawning pass.
     */
    private static int effectSpawnTimer;
    /**
     * Countdown on a 100-unit period; each time it runs out, updateLaunchers is told that a period
     * has elapsed.
     */
    private static int launcherTrailTimer;
    private static int enemyCount;
    private static int bomberCount;

    public final int tick(int k){
        // Idle timing advances only while a menu is shown or screenState is 4, and only in fadeState
        // 2; after 600 units have built up the state drops to 0, and fadeTime itself is not reset
        // here.
        if((activeMenu != null || screenState == 4) && fadeState == 2){
            fadeTime += Assets.frameDelta;
            if(fadeTime >= 600){
                fadeState = 0;
            }
        }
        // With a menu open, the effect and spawn simulation still advances in screenState 4, so the scene
        // keeps moving behind the menu, and tick returns 0.
        if(activeMenu != null){
            activeMenu.update();
            activeMenu.layout();
            if(screenState == 4){
                updateEffects(Assets.frameDelta);

                // Worked example: with frameDelta 40 the countdown goes 100, 60, 20, -20, so the
                // spawn flag is set on the third frame and the count is refilled to 100.
                launcherTrailTimer -= Assets.frameDelta;
                boolean spawnDue = false;
                if(launcherTrailTimer <= 0){
                    launcherTrailTimer = 100;
                    spawnDue = true;
                }
                updateLaunchers(Assets.frameDelta, spawnDue);
            }
            return 0;
        }
        if(screenState == 2){
            return 0;
        }
        if(screenState == 4){
            // All gameplay below advances by step, the frame time; fastForward quadruples it, so 50 becomes
            // 200.
            int step = Assets.frameDelta;
            if(fastForward){
                step <<= 2;
            }
            playTime += step;
            // In game mode 2, attemptCount must also be at least 2 before finishStage runs.
            if(carStatus[0] == 2 && !stageFinished && (gameMode != 2 || attemptCount >= 2)){
                finishStage();
            }
            // A set pauseRequested flag opens menu 24 and resets the timer, and every other gameplay step in
            // this frame is skipped.
            if(pauseRequested){
                buildMenu(24);
                Assets.resetTimer();
            }else{
            // Free steering needs activePage 0, no path chase and a run that is not finished.
            if(activePage == 0 && !overviewMode && !noticeShown){
                // Worked example: with step at 50, a held key steps on the fifth frame, because 250
                // is at least 230; the 20 left over is dropped when keyRepeatTime is set to 0, and
                // applyCarPreset follows each step.
                if(Assets.isHeld(3)){
                    if(cursorIndex == 1){
                        keyRepeatTime += step;
                        if(keyRepeatTime >= 230){
                            keyRepeatTime = 0;
                            tailAngles[0] -= 1600;
                            if(tailAngles[0] < 46336){
                                tailAngles[0] = 46336;
                            }
                            applyCarPreset();
                        }
                    }
                }else if(Assets.isHeld(4)){
                    if(cursorIndex == 1){
                        keyRepeatTime += step;
                        if(keyRepeatTime >= 230){
                            keyRepeatTime = 0;
                            tailAngles[0] += 1600;
                            if(tailAngles[0] > 66560){
                                tailAngles[0] = 66560;
                            }
                            applyCarPreset();
                        }
                    }
                }else{
                    keyRepeatTime = 0;
                }
                // chosenTailAngle follows tailAngles[0] on every free-steering frame, even when no key
                // is held.
                chosenTailAngle = tailAngles[0];
            }
            if(activePage == 1 || overviewMode){
                // Camera chasing and aiming need player 0 in state 0 and an unfinished run; the
                // player stepping below does not depend on either.
                if(!noticeShown && carStatus[0] == 0){
                    if(overviewMode){
                        // move the camera towards the current path target, faster along the longer axis
                        boolean arrivedX = false;
                        boolean arrivedY = false;
                        // Both axis distances are scaled down by 256 and floored at 1, which
                        // avoids a zero divisor; each axis then gets its share of 256. Example: 30
                        // and 10 give speedX = 7680/40 = 192 and speedY = 2560/40 = 64.
                        int dx = Math.abs(scrollX - cameraTargetX) >> 8;
                        int dy = Math.abs(scrollY - cameraTargetY) >> 8;
                        if(dx < 1){
                            dx = 1;
                        }
                        if(dy < 1){
                            dy = 1;
                        }
                        int speedX = (dx << 8) / (dx + dy);
                        int speedY = (dy << 8) / (dx + dy);
                        // Once pathIndex reaches markerSegments.length / 5, the factors come from
                        // each distance shifted right by 18 instead of from proportional shares;
                        // either way both are floored at 10.
                        if(pathIndex == markerSegments.length / 5){
                            speedX = Math.abs(scrollX - cameraTargetX) >> 18;
                            speedY = Math.abs(scrollY - cameraTargetY) >> 18;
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
                        if(scrollX < cameraTargetX){
                            scrollX += 350 * step * speedX;
                            if(scrollX >= cameraTargetX){
                                scrollX = cameraTargetX;
                                arrivedX = true;
                            }
                        }else if(scrollX > cameraTargetX){
                            scrollX -= 350 * step * speedX;
                            if(scrollX <= cameraTargetX){
                                scrollX = cameraTargetX;
                                arrivedX = true;
                            }
                        }else{
                            arrivedX = true;
                        }
                        if(scrollY < cameraTargetY){
                            scrollY += 350 * step * speedY;
                            if(scrollY >= cameraTargetY){
                                scrollY = cameraTargetY;
                                arrivedY = true;
                            }
                            // Moving up in Y is also capped at maxScrollY, and hitting that cap
                            // counts as arriving on Y even if cameraTargetY lies beyond it.
                            if(scrollY > maxScrollY){
                                scrollY = maxScrollY;
                                arrivedY = true;
                            }
                        }else if(scrollY > cameraTargetY){
                            scrollY -= 350 * step * speedY;
                            if(scrollY <= cameraTargetY){
                                scrollY = cameraTargetY;
                                arrivedY = true;
                            }
                        }else{
                            arrivedY = true;
                        }
                        if(arrivedX && arrivedY){
                            advancePath();
                        }
                    }else if(activePage == 1){
                        // In aiming mode, keys 3 and 4 move carSpeed[0] by 800 within the range 10240
                        // to 17920, and keys 1 and 2 turn the yaw, all using the same 230-unit
                        // repeat.
                        if(Assets.isHeld(3)){
                            keyRepeatTime += step;
                            if(keyRepeatTime >= 230){
                                keyRepeatTime = 0;
                                carSpeed[0] -= 800;
                                if(carSpeed[0] < 10240){
                                    carSpeed[0] = 10240;
                                }
                            }
                        }else if(Assets.isHeld(4)){
                            keyRepeatTime += step;
                            if(keyRepeatTime >= 230){
                                keyRepeatTime = 0;
                                carSpeed[0] += 800;
                                if(carSpeed[0] > 17920){
                                    carSpeed[0] = 17920;
                                }
                            }
                        }else if(Assets.isHeld(1)){
                            keyRepeatTime += step;
                            if(keyRepeatTime >= 230){
                                boolean wasYawWrapped = false;
                                // wasYawWrapped records that the yaw started at or above 69120. If the
                                // stepped and wrapped value ends up below that, it is pinned at
                                // 69120; for example, 70000 minus 2400 gives 67600, which becomes
                                // 69120 if wrapAngle leaves it below the bound.
                                if(angle[0] >= 69120){
                                    wasYawWrapped = true;
                                }
                                keyRepeatTime = 0;
                                angle[0] -= 2400;
                                angle[0] = wrapAngle(angle[0]);
                                if(wasYawWrapped && angle[0] < 69120){
                                    angle[0] = 69120;
                                }
                            }
                        }else if(Assets.isHeld(2)){
                            keyRepeatTime += step;
                            if(keyRepeatTime >= 230){
                                boolean wasYawWrapped = false;
                                // Mirror of the key 1 rule: a yaw that started at or below 23040
                                // is pinned at 23040 if the step carries it above that value.
                                if(angle[0] <= 23040){
                                    wasYawWrapped = true;
                                }
                                keyRepeatTime = 0;
                                angle[0] += 2400;
                                angle[0] = wrapAngle(angle[0]);
                                if(wasYawWrapped && angle[0] > 23040){
                                    angle[0] = 23040;
                                }
                            }
                        }else{
                            keyRepeatTime = 0;
                        }
                        // The copied yaw and pitch and the cosine and sine values are recomputed on
                        // every aiming frame, even when no key changed anything.
                        launchAngles[0] = angle[0];
                        launchPowers[0] = carSpeed[0];
                        velocityX[0] = cosScale(angle[0], carSpeed[0]);
                        velocityY[0] = sinScale(angle[0], carSpeed[0]);
                    }
                }
                if(carStatus[0] == 1){
                    stepCarPhysics(0, step);
                }
                // Player 1 is stepped only while ghostLoaded is set.
                if(carStatus[1] == 1 && ghostLoaded){
                    stepCarPhysics(1, step);
                }
                // Stages 1 to 3 of launchPhase drive a timed sequence. position maps launchAnimTime onto
                // positions 0 to length-1 of the level over launchAnimDuration; with length 10, launchAnimDuration 400
                // and launchAnimTime 300, position = 300*9/400 = 6.
                if(launchPhase > 0 && launchPhase < 4){
                    launchAnimTime += step;
                    int position = launchAnimTime * (Assets.getLevelLength(launchAnimId) - 1) / launchAnimDuration;
                    // In stage 1, passing length-3 puts both players into state 1 and moves the
                    // sequence to stage 2.
                    if(position > Assets.getLevelLength(launchAnimId) - 3 && launchPhase == 1){
                        launchPhase = 2;
                        carStatus[0] = 1;
                        carStatus[1] = 1;
                    } else if(position > Assets.getLevelLength(launchAnimId) - 2 && launchPhase == 1){

                    }
                    // Past the last position, stage 2 picks launchAnimId 569 when the yaw is
                    // between 66560 and 84480 (otherwise 564) and restarts a 400-unit timer as
                    // stage 3; stage 3 then ends as stage 4.
                    if(position > Assets.getLevelLength(launchAnimId) - 1 && launchPhase > 1){
                        if(launchPhase == 2){
                            if(angle[0] >= 66560 && angle[0] <= 84480){
                                launchAnimId = 569;
                            }else{
                                launchAnimId = 564;
                            }
                            launchAnimDuration = 400;
                            launchAnimTime = 0;
                            launchPhase = 3;
                        }else{
                            launchPhase = 4;
                        }
                    }
                    // This clamp acts only in the frame stage 4 is reached, because later frames
                    // no longer enter this block.
                    if(launchAnimTime > launchAnimDuration && launchPhase == 4){
                        launchAnimTime = launchAnimDuration;
                    }
                }
            }
            driftSpriteTimer += step;
            // baseX combines the camera column, one column per 50 units travelled since driftSpriteStartTime,
            // and the driftSpriteX offset. After 15000 units, if baseX lies more than 27 outside the
            // range 0 to Assets.rowCount, the reference point and the timer are reset.
            int baseX = -(scrollX / pixelScaleX);
            baseX -= (playTime - driftSpriteStartTime) / 50;
            baseX += driftSpriteX / pixelScaleX;
            if(driftSpriteTimer >= 15000 && (baseX < -27 || baseX > Assets.rowCount + 27)){
                driftSpriteStartTime = playTime;
                driftSpriteX = scrollX + viewWidth + (viewWidth >> 2);
                driftSpriteTimer = 0;
            }
            // periodically spawn background effects depending on the layout
            effectSpawnTimer -= step;
            if(effectSpawnTimer <= 0){
                // Each chance is a percentage roll, so Math.abs(nextRandom() % 100) < 20 succeeds
                // about one time in five.
                if(sceneIndex == 0 && Math.abs(nextRandom() % 100) < 20){
                    addEffect((byte) 3, (scrollX << 1) + viewWidth + nextRandom() % viewWidth, scrollY + Math.abs(nextRandom() % (viewHeight / 2)) - viewHeight, 0, 15000, 0, 3);
                }
                if(sceneIndex == 3 && Math.abs(nextRandom() % 100) < 60){
                    addEffect((byte) 4, (scrollX << 1) + viewWidth + nextRandom() % viewWidth, scrollY + Math.abs(nextRandom() % (viewHeight / 2)) - viewHeight, 0, 15000, 0, 3);
                    if(Math.abs(nextRandom() % 100) < 3){
                        addEffect((byte) 5, scrollX + viewWidth + nextRandom() % viewWidth, 181608000, nextRandom() % -5800 - -29000, -58000 + nextRandom() % -5800, -Math.abs(nextRandom() % 400), 4);
                    }
                }
                if(sceneIndex == 2){
                    if(Math.abs(nextRandom() % 100) < 5){
                        addEffect((byte) 6, scrollX + viewWidth + nextRandom() % viewWidth, 181608000, nextRandom() % -5800 - -29000, -58000 + nextRandom() % -5800, -Math.abs(nextRandom() % 400), 4);
                    }
                    if(Math.abs(nextRandom() % 100) < 5){
                        addEffect((byte) 11, scrollX + viewWidth + (viewWidth >> 2), 196608000 + Math.abs(nextRandom() % (viewHeight >> 5)), -42000 + nextRandom() % 4200, 0, 0, 2);
                    }
                }
                if(sceneIndex == 4){
                    if(Math.abs(nextRandom() % 100) < 4){
                        addEffect((byte) 9, (scrollX >> 1) - (viewWidth >> 2), scrollY - (viewHeight >> 1) + Math.abs(nextRandom() % viewHeight), 42000 + nextRandom() % 4200, 0, 0, 1);
                    }
                }
                if(sceneIndex == 0){
                    if(Math.abs(nextRandom() % 100) < 2){
                        addEffect((byte) 7, (scrollX >> 2) + viewWidth + (viewWidth >> 2), scrollY - viewHeight + Math.abs(nextRandom() % viewHeight), -7000 + nextRandom() % 700, 0, 0, 0);
                    }
                    if(Math.abs(nextRandom() % 100) < 2){
                        addEffect((byte) 8, (scrollX >> 2) + viewWidth + (viewWidth >> 2), scrollY - viewHeight + Math.abs(nextRandom() % viewHeight), -7000 + nextRandom() % 700, 0, 0, 0);
                    }
                }
                // bomberCount limits effect 19 to ten spawns, and enemyCount below does the
                // same for the randomly picked effects.
                if(sceneIndex == 1 && Math.abs(nextRandom() % 100) < 5 && bomberCount < 10){
                    addEffect((byte) 19, scrollX + viewWidth + (viewWidth >> 2) + Math.abs(nextRandom() % (viewWidth / 4)), scrollY - viewHeight + (viewHeight >> 2) + Math.abs(nextRandom() % viewHeight), -45000 + nextRandom() % 4500, 0, 0, 2);
                    bomberCount++;
                }
                if(sceneIndex == 2 || sceneIndex == 4 || sceneIndex == 3 || sceneIndex == 0){
                    // firstEffect is the first of three consecutive effect ids for the layout, and a random
                    // offset of 0 to 2 is added to it.
                    int firstEffect = 0;
                    if(sceneIndex == 2){
                        firstEffect = 20;
                    }
                    if(sceneIndex == 4){
                        firstEffect = 23;
                    }
                    if(sceneIndex == 3){
                        firstEffect = 26;
                    }
                    if(sceneIndex == 0){
                        firstEffect = 29;
                    }
                    if(Math.abs(nextRandom() % 100) < 3 && enemyCount < 10){
                        addEffect((byte) (firstEffect + Math.abs(nextRandom() % 3)), (scrollX >> 2) + viewWidth + (viewWidth >> 2), scrollY - viewHeight + Math.abs(nextRandom() % viewHeight), -3000 + nextRandom() % 300, 0, 0, 0);
                        enemyCount++;
                    }
                }
                // The particle count grows with rainAmount[0] across four layers, whose scrollX scale
                // runs from a quarter to double and whose speed doubles per layer. For example, 60
                // gives 2, 3, 4 and 6 particles.
                if(rainAmount[0] > 0){
                    for(int i = 0; i < rainAmount[0] / 30; i++){
                        addEffect((byte) 2, (scrollX >> 2) + (viewWidth >> 1) + nextRandom() % viewWidth + (viewWidth >> 1), scrollY + nextRandom() % (viewHeight / 10) - viewHeight / 2, -6250, 12500, 0, 0);
                    }
                    for(int i = 0; i < rainAmount[0] / 20; i++){
                        addEffect((byte) 2, (scrollX >> 1) + (viewWidth >> 1) + nextRandom() % viewWidth + (viewWidth >> 1), scrollY + nextRandom() % (viewHeight / 10) - viewHeight / 2, -12500, 25000, 0, 1);
                    }
                    for(int i = 0; i < rainAmount[0] / 15; i++){
                        addEffect((byte) 2, scrollX + (viewWidth >> 1) + nextRandom() % viewWidth + (viewWidth >> 1), scrollY + nextRandom() % (viewHeight / 10) - viewHeight / 3, -25000, 50000, 0, 2);
                    }
                    for(int i = 0; i < rainAmount[0] / 10; i++){
                        addEffect((byte) 2, (scrollX << 1) + (viewWidth >> 1) + nextRandom() % viewWidth + (viewWidth >> 1), scrollY + nextRandom() % (viewHeight / 10) - viewHeight / 3, -50000, 100000, 0, 3);
                    }
                }
                effectSpawnTimer = 300;
            }
            // Effects and spawns are updated after spawning, and spawns use the same 100-unit
            // launcherTrailTimer period as the menu path.
            updateEffects(step);
            launcherTrailTimer -= step;
            boolean spawnDue = false;
            if(launcherTrailTimer <= 0){
                launcherTrailTimer = 100;
                spawnDue = true;
            }
            updateLaunchers(step, spawnDue);
            if(pageSliding){
                // pageSlidePosition rises toward 400 while activePage is 1 and falls toward 0
                // otherwise, and pageSliding stops at either bound. Reaching 400 with game mode 1,
                // unlockedLevel 3 and level 3 records 0x74 only once, because levelNoticeQueued guards it.
                if(activePage == 1){
                    pageSlidePosition += step;
                    if(pageSlidePosition >= 400){
                        pageSliding = false;
                        pageSlidePosition = 400;
                        if(gameMode == 1 && unlockedLevel == 3 && careerLevel == 3 && !levelNoticeQueued){
                            queueMessage(0x74);
                            levelNoticeQueued = true;
                        }
                    }
                }else{
                    pageSlidePosition -= step;
                    if(pageSlidePosition <= 0){
                        pageSliding = false;
                        pageSlidePosition = 0;
                    }
                }
            }
            // Opens menu 44 and marks the run finished, so this runs once while noticeShown stays
            // true. Each entry of noticeIds is shifted down one place, which needs at least five
            // entries, and index 4 keeps its value.
            if(!noticeShown && noticeCount > 0){
                buildMenu(44);
                noticeShown = true;
                for(int i = 0; i < 4; i++){
                    noticeIds[i] = noticeIds[i + 1];
                }
                noticeCount--;
            }
            }
        }
        return 0;
    }

}
