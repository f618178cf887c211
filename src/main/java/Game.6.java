/*
 * Drives the game's start-up, menus and save data, and draws the loading and splash screens. State
 * changes from onStateChange, menu events from handleEvent and multi-step tasks from handleCommand
 * all work on one shared set of mostly static fields. handleEvent either passes a code to
 * Assets.setScreen or rebuilds a menu, and handleCommand runs a task one step at a time, returning
 * the next step number or 0. Progress and statistics are kept in a 27-byte "ppgame" record that
 * saveGame writes and task 1 reads back in the same field order, and the chosen language goes
 * in a one-byte "pplang" record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game controller: loading steps, menu events, save data and the
 * loading and splash screens.
 */
public final class Game
{

    /**
     * Sound ids indexed by sceneIndex; while this is null, none of the shown paths plays a
     * completion sound.
     */
    private static int[] musicIds;

    /**
     * Return the row height for menu layout: metric 47 plus 4 pixels of padding.
     *
     * @return the pixel height of one menu row
     */
    public static int getRowHeight() {
        return Assets.getMetric(47) + 4;
    }

    /**
     * Return the wider of the two side entries 0 and 1, plus 4 pixels of padding.
     * A numeric entry maps to a fixed width; otherwise the entry's text is measured.
     */
    public static int getMaxTextWidth() {
        // i and j hold the widths of entries 0 and 1 and stay 0 when an entry has neither a
        // positive number nor a string.
        int i, j;
        i = 0;
        j = 0;
        if (
            Assets.getNumber(0) > 0 || Assets.getString(0) != null
        ) {
            // A positive number takes precedence over text: 1, 2 and 3 map to 6, 10 and 12 pixels,
            // and any other positive number leaves the width at 0.
            if (Assets.getNumber(0) > 0) {
                switch (Assets.getNumber(0)) {
                    case 1:
                        i = 6;
                        break;
                    case 2:
                        i = 10;
                        break;
                    case 3:
                        i = 12;
                        break;
                    default:
                        break;
                }
            } else {
                String s;
                s = Assets.getString(0);
                // The text is measured with metric 47, the same metric getRowHeight uses, so
                // widths and row heights come from one source.
                i = Assets.measureText(47, s, 0, s.length());
            }
        }
        if (
            Assets.getNumber(1) > 0 || Assets.getString(1) != null
        ) {
            if (Assets.getNumber(1) > 0) {
                switch (Assets.getNumber(1)) {
                    case 1:
                        j = 6;
                        break;
                    case 2:
                        j = 10;
                        break;
                    case 3:
                        j = 12;
                        break;
                    default:
                        break;
                }
            } else {
                String s;
                s = Assets.getString(1);
                j = Assets.measureText(47, s, 0, s.length());
            }
        }
        // For example, entry 0 with number 2 gives 10 and entry 1 with text measuring 15 gives 15,
        // so the result is 15 + 4 = 19.
        return ((i > j) ? i : j) + 4;
    }

    /**
     * Handle a state change.
     *
     * <ul>
     *   <li>1: push the base screens and read the ad entries from the application properties.</li>
     *   <li>2: rebuild the current menu and recompute the map size.</li>
     *   <li>3: mark the running game as dying.</li>
     * </ul>
     *
     * @param i the state change code
     */
    public final void onStateChange(int i)
    {
        if (i == 1) {
            Assets.pushScreen(17);
            Assets.pushScreen(18);
            Assets.pushScreen(24);
            Assets.pushScreen(45);
            Assets.pushScreen(46);
            Assets.pushScreen(47);
            // Scratch arrays for the four numbered property slots 0 to 3, filled before the count
            // of usable ads is known.
            String[] strAdImg = new String[4];
            String[] strAdDesc = new String[4];
            String[] strAdURL = new String[4];
            byte byteAdCount = 0;
            for (int n = 0; n < 4; n++) {
                // Each lookup has its own try block, so one failing property only leaves its slot
                // null and never stops the other reads.
                try {
                    strAdImg[n] = Assets.midlet.getAppProperty("NAMCO-AD-Img" + n);
                } catch (Exception e) {
                    strAdImg[n] = null;
                }
                try {
                    strAdDesc[n] = Assets.midlet.getAppProperty("NAMCO-AD-Desc" + n);
                } catch (Exception e) {
                    strAdDesc[n] = null;
                }
                try {
                    strAdURL[n] = Assets.midlet.getAppProperty("NAMCO-AD-URL" + n);
                } catch (Exception e) {
                    strAdURL[n] = null;
                }
                // An ad counts when it has an image or a description; a slot with only a link is
                // not counted and is dropped.
                if ((strAdImg[n] != null) || (strAdDesc[n] != null)) {
                    byteAdCount++;
                }
            }
            // The slots are compacted in order: if only slots 0 and 2 are present, the count is 2
            // and index 0 takes slot 0 and index 1 takes slot 2. Each link is copied alongside its
            // image and description even when it is null.
            if (byteAdCount > 0) {
                adImageNames = new String[byteAdCount];
                adDescriptions = new String[byteAdCount];
                adLinks = new String[byteAdCount];
                byte byteIdx = 0;
                for (int n = 0; n < 4; n++) {
                    if ((strAdImg[n] != null) || (strAdDesc[n] != null)) {
                        if (strAdImg[n] != null) {
                            adImageNames[byteIdx] = strAdImg[n];
                        } else {
                            adImageNames[byteIdx] = null;
                        }
                        if (strAdDesc[n] != null) {
                            adDescriptions[byteIdx] = strAdDesc[n];
                        } else {
                            adDescriptions[byteIdx] = null;
                        }
                        if (strAdURL[n] != null) {
                            adLinks[byteIdx] = strAdURL[n];
                        } else {
                            adLinks[byteIdx] = null;
                        }
                        byteIdx++;
                    }
                }
            }
            // On a first call these arrays exist only when at least one ad was found. images is
            // sized here but filled later, by step 0 of task 39.
            if ((adImageNames != null) || (adDescriptions != null)) {
                images = new Image[byteAdCount];
                adLoaded = true;
            }
            Assets.setScreen(0);
        }
        // State 3 only affects play in progress (screenState 4) and just marks it dying.
        if (i == 3 && screenState == 4) {
            pauseRequested = true;
        }
        if (i == 2) {
            // The current value is read before the rebuild and restored after it, so rebuilding
            // menu index n keeps the selection the user had.
            if (activeMenu != null) {
                int n = activeMenu.getValue();
                buildMenu(activeMenu.index);
                activeMenu.setValue(n);
            }
            // The map size is viewWidth and viewHeight divided by the screen size. With a
            // viewWidth of 480 and a width of 240, pixelScaleX is 2. The +1 keeps the height divisor
            // nonzero even when screenHeight is 0.
            pixelScaleX = viewWidth / Assets.screenWidth;
            pixelScaleY = viewHeight / (Assets.screenHeight + 1);
            resetScrollOffset();
        }
    }

   
    /**
     * Sets lastDir to -15 in both portrait and landscape.
     */
    private static void resetScrollOffset()
    {
        lastDir = -15;
        if (Assets.screenWidth > Assets.screenHeight) {
            lastDir = -15;
        }
    }

    /**
     * Run step {@code step} of task {@code task}.
     *
     * @param task the task
     * @param step the step of the task
     * @return the next step to run, or 0 when the task is finished
     */
    public final int handleCommand(int task, int step)
    {
        // Each case is a task; a nonzero return asks for the same task to be run again with that
        // step, and 0 ends it.
        switch (task) {
            case 0:
                // Task 0, step 0: with a usable saved language it is applied and screen 2 follows.
                // Otherwise data is reset, screen 32 is pushed, and step 1 builds menu 14.
                if (step == 0) {
                    byte[] lang;
                    if (
                        (lang = Assets.readRecord("pplang")) == null || lang[0] < 0 || lang[0] >= Assets.getLanguageCount()
                    ) {
                        Assets.resetData();
                        Assets.pushScreen(32);
                        return 1;
                    }
                    Assets.setLanguage(lang[0]);
                    Assets.setScreen(2);
                } else {
                    if (step == 1) {
                        buildMenu(14);
                    }
                }
                break;

            // Task 1 pushes one screen per step. With three entries, steps 0, 1 and 2 push them
            // and return 1, 2 and 3, then step 3 loads the tables and the save record and returns
            // 0.
            case 1:
                if (step >= 0 && step < introPackIds.length) {
                    if (step == 0) {
                        // Step 0 sets introIndex to -1 and screenState to 2, so stepScript starts again
                        // from the first entry.
                        introIndex = -1;
                        screenState = 2;
                    }
                    Assets.pushScreen(introPackIds[step]);
                    // An entry of type 26 also needs the icon screen for the current level index,
                    // pushed right after it.
                    if (introPackIds[step] == 26) {
                        Assets.pushScreen(variantPackIds[Assets.getLevelIndex()]);
                    }
                    return step + 1;
                }
                if (step == introPackIds.length) {
                    initGame();
                    try {
                        byte[] pp;
                        // The read order must match saveGame: two bytes, four ints, then nine
                        // achievement bytes, 27 bytes in all.
                        if ((pp = Assets.readRecord("ppgame")) != null) {
                            ByteArrayInputStream bais = new ByteArrayInputStream(pp);
                            DataInputStream dis;
                            unlockedLevel = (dis = new DataInputStream(bais)).readByte();
                            unlockedDifficulty = dis.readByte();
                            bestDistance = dis.readInt();
                            bestHeight = dis.readInt();
                            bestSpin = dis.readInt();
                            highScore = dis.readInt();
                            for (int i = 0; i < 9; i++) {
                                achievementProgress[i] = dis.readByte();
                            }
                        } else {
                            // With no record, unlockedLevel becomes -1, meaning no saved level choice;
                            // handleEvent codes 31 to 33 test for this value.
                            unlockedLevel = -1;
                            unlockedDifficulty = 0;
                            bestDistance = 0;
                            bestHeight = 0;
                            bestSpin = 0;
                            highScore = 0;
                            for (int i = 0; i < 9; i++) {
                                achievementProgress[i] = 0;
                            }
                        }
                    } catch (Exception e) {
                    }
                    // A failed read ends the task anyway; fields already read keep their new
                    // values, and the rest keep what they had.
                    return 0;
                }
                break;

            // Task 2: step 0 swaps in screen 33, step 1 stores and applies the language picked in
            // the current menu, and step 2 builds menu 19 unless the current menu is 14, where it
            // builds 16.
            case 2:
                if (step == 0) {
                    Assets.replaceScreen(33);
                    return 1;
                }
                if (step == 1) {
                    if (activeMenu != null) {
                        int language = activeMenu.getValue();
                        // The menu value is stored as one byte; task 0 rejects a stored value that
                        // is negative or not below the language count.
                        Assets.writeRecord("pplang", new byte[] { (byte) language });
                        Assets.setLanguage(language);
                    }
                    Assets.pushScreen(33);
                    return 2;
                }
                if (step == 2) {
                    if (activeMenu != null && activeMenu.index != 14) {
                        buildMenu(19);
                    } else {
                        buildMenu(16);
                    }
                    return 0;
                }
                break;

            case 3:
            case 4:
                // Tasks 3 and 4 share this path: 3 turns sound on and 4 turns it off, then both go
                // to screen 1 with no current menu.
                Assets.setSound(task == 3);
                Assets.setScreen(1);
                activeMenu = null;
                Assets.clearState();
                return 0;

            // Task 5 step 0: during play (screenState 4) sound stops and the tables reload. During
            // loading (screenState 2) the task ends at once until gameInitialized is set, and
            // otherwise the last loading entry is swapped in, together with its icon for type 26.
            case 5:
                if (step == 0) {
                    if (screenState == 4) {
                        Assets.stopAll();
                        initGame();
                    } else if (screenState == 2) {
                        if (!gameInitialized) {
                            return 0;
                        }
                        if(introPackIds[introPackIds.length-1] == 26)
                            Assets.replaceScreen(variantPackIds[Assets.getLevelIndex()]);
                        Assets.replaceScreen(introPackIds[introPackIds.length - 1]);
                    }
                    return 1;
                }
                if (step == 1) {
                    pauseRequested = false;
                    screenState = 3;
                    if (Assets.isSoundOn()) {
                        Assets.playSound((nextPageId == 34) ? 42 : 34, -1);
                    }
                    // nextPageId holds the menu index chosen by whoever scheduled screen 5: 17
                    // after loading, or 18, 27, 29, 34 or 50 after a round.
                    buildMenu(nextPageId);
                    return 0;
                }
                break;

            // Task 6 step 0 stops sound and builds the tables. Step 1 starts a new game or resumes
            // one, and both paths end in screenState 4.
            case 6:
                if (step == 0) {
                    Assets.stopAll();
                    loadScene();
                    return 1;
                }
                if (step == 1) {
                    // loaded keeps the full reset from running on resume. Event codes 30, 35,
                    // 36 and 38 clear it before scheduling screen 6, so those always start fresh.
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
                        // Only game modes 0 and 3 clear these extra per-run values; the other
                        // modes keep them from before.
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
                        // An achievement byte of 127 or more survives a new run; any lower value
                        // restarts at 0.
                        if (achievementProgress[1] < 127) {
                            achievementProgress[1] = 0;
                        }
                        // Mode 3 uses replayOptionRows and mode 0 uses lessonIndex capped at
                        // maxOptionRows. For example, lessonIndex 4 with maxOptionRows 3 gives 3, and
                        // difficulty 4 also sets the ammo and fuel values below.
                        cursorCount = maxOptionRows;
                        if (gameMode == 3) {
                            cursorCount = replayOptionRows;
                        }
                        if (gameMode == 0) {
                            if ((cursorCount = lessonIndex) > maxOptionRows) {
                                cursorCount = maxOptionRows;
                            }
                            switch (lessonIndex) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                default:
                                    break;

                                case 4:
                                    windX[0] = -50;
                                    windY[0] = 20;
                                    break;

                                case 5:
                                    rainAmount[0] = 80;
                                    break;
                            }
                        }
                        // activePage is 0 when anything is active and 1 when cursorCount is 0
                        // or negative.
                        if (cursorCount > 0) {
                            activePage = 0;
                        } else {
                            activePage = 1;
                        }
                        resetRound();
                        applyCarPreset();
                        startPower = -1;
                        screenState = 4;
                        closeMenu();
                        if (musicIds != null) {
                            Assets.playSound(musicIds[sceneIndex], -1);
                        }
                    } else {
                        screenState = 4;
                        closeMenu();
                        if (musicIds != null) {
                            Assets.playSound(musicIds[sceneIndex], -1);
                        }
                    }
                    return 0;
                }
                break;

            // Task 11 clears the saved level choice to -1 and writes it out at once, so the next
            // selection asks again.
            case 11:
                unlockedLevel = -1;
                saveGame();
                loaded = false;
                buildMenu(19);
                return 0;

            // Task 12 toggles sound and relabels the focused item with label 28 or 29. Turning
            // sound on pushes screens 34 and 42 outside play, or the completion sound with 40 and
            // 41 in play, and step 1 then plays sound 34 unless dying. Turning it off ends the
            // task.
            case 12:
                if (step == 0) {
                    Assets.setSound(!Assets.isSoundOn());
                    Actor actor = activeMenu.getItem();
                    actor.setLabel(Assets.getLabel(Assets.isSoundOn() ? 28 : 29), actor.layer.index);
                    if (Assets.isSoundOn()) {
                        if (screenState != 4) {
                            Assets.pushScreen(34);
                            Assets.pushScreen(42);
                        } else {
                            if (musicIds != null) {
                                Assets.pushScreen(musicIds[sceneIndex]);
                            }
                            Assets.pushScreen(40);
                            Assets.pushScreen(41);
                        }
                        return 1;
                    }
                } else if (step == 1) {
                    if (!pauseRequested) {
                        Assets.playSound(34, -1);
                    }
                    return 0;
                }
                break;

            // Task 15: without a menu state, step 0 swaps in screen 32 and step 1 resets the data.
            // Step 2, or step 0 when a menu state exists, builds menu 15.
            case 15:
                if (Assets.getMenuState() == null && step == 0) {
                    Assets.replaceScreen(32);
                    return 1;
                }
                if (step == 1) {
                    Assets.resetData();
                    Assets.pushScreen(32);
                    return 2;
                }
                buildMenu(15);
                return 0;

            case 21:
            case 22:
                buildMenu(task);
                return 0;

            // Task 39 step 0 loads every ad image, and one that fails to load is stored as null.
            // Step 1 selects the first ad and builds menu 41.
            case 39:
                if (step == 0) {
                    if (adImageNames != null) {
                        for (int i = 0; i < adImageNames.length; i++) {
                            try {
                                images[i] = Image.createImage(adImageNames[i]);
                            } catch (Exception e) {
                                images[i] = null;
                            }
                        }
                    }
                    return 1;
                } else if (step == 1) {
                    currentAdIndex = 0;
                    buildMenu(41);
                }
                break;

            // Opens the selected ad's link and then exits. Any exception, including one from a
            // null link, is swallowed, and then the game does not exit.
            case 40:
                try {
                    Assets.midlet.platformRequest(adLinks[currentAdIndex]);
                    Assets.exitGame();
                } catch (Exception e) {
                }
                return 0;

            // Drops the loaded ad images so they can be collected once no other reference remains,
            // then returns to menu 17.
            case 43:
                if (adImageNames != null) {
                    for (int i = 0; i < adImageNames.length; i++) {
                        images[i] = null;
                    }
                }
                buildMenu(17);
                return 0;

            case 48:
                buildMenu(task);
                return 0;

        }
        return 0;
    }

    /**
     * Handle a menu event.
     *
     * @param i     the event code
     * @param layer the menu layer that raised the event
     */
    public final void handleEvent(int i, Layer layer)
    {
        // Every code in this group also has a case in handleCommand and is passed unchanged to
        // Assets.setScreen.
        switch (i) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 11:
            case 12:
            case 15:
            case 22:
            case 39:
            case 40:
            case 43:
                Assets.setScreen(i);
                break;

            // Code 8 resumes play: the dying flag is cleared, the round is reset, and the
            // completion sound is played when one is set.
            case 8:
                pauseRequested = false;
                closeMenu();
                if (musicIds != null) {
                    Assets.playSound(musicIds[sceneIndex], -1);
                }
                break;

            case 9:
                Assets.exitGame();
                break;

            case 10:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 24:
            case 26:
            case 27:
            case 41:
            case 42:
            case 50:
            case 51:
                buildMenu(i);
                break;

            case 13:
                break;

            case 25:
                // The difficulty is taken from the raising layer's value before that menu is
                // rebuilt.
                lessonIndex = layer.getValue();
                buildMenu(i);
                break;

            case 29:
                if (activeMenu.index == 34 && Assets.isSoundOn()) {
                    Assets.playSound(34, -1);
                }
                buildMenu(i);
                break;

            case 30:
                loaded = false;
                gameMode = 1;
                Assets.setScreen(6);
                break;

            // When a saved choice exists (unlockedLevel is not -1) and none is pending
            // (pendingDifficulty is -1), the pick is only recorded in pendingDifficulty and menu 20
            // is shown. The next pick, with pendingDifficulty no longer -1, commits the level.
            case 31:
            case 32:
            case 33:
                switch (i) {
                    case 31:
                        if (unlockedLevel != -1 && pendingDifficulty == -1) {
                            pendingDifficulty = 0;
                            buildMenu(20);
                            return;
                        }
                        careerDifficulty = 0;
                        break;

                    case 32:
                        if (unlockedLevel != -1 && pendingDifficulty == -1) {
                            pendingDifficulty = 1;
                            buildMenu(20);
                            return;
                        }
                        careerDifficulty = 1;
                        break;

                    case 33:
                        if (unlockedLevel != -1 && pendingDifficulty == -1) {
                            pendingDifficulty = 2;
                            buildMenu(20);
                            return;
                        }
                        careerDifficulty = 2;
                        break;
                    default:
                        break;
                }
                // (careerDifficulty * 75) / 3 gives 0, 25 or 50 for levels 0, 1 and 2. For example,
                // careerDifficulty 2 gives 150 / 3 = 50, which is saved straight away.
                careerLevel = unlockedLevel = ((byte) ((careerDifficulty * 75) / 3));
                saveGame();
                buildMenu(18);
                break;

            case 35:
                loaded = false;
                gameMode = 3;
                Assets.setScreen(6);
                break;

            case 36:
                loaded = false;
                gameMode = 2;
                Assets.setScreen(6);
                break;

            case 37:
                // Code 37 clears the death and eaten counters and achievement 0 unless that byte
                // has reached 127.
                challengeRound = 0;
                accumulated = 0;
                if (achievementProgress[0] < 127) {
                    achievementProgress[0] = 0;
                }
                buildMenu(27);
                break;

            case 38:
                loaded = false;
                gameMode = 0;
                Assets.setScreen(6);
                break;

            // Code 45 decides what follows a round. Most branches set nextPageId and schedule
            // screen 5, whose step 1 builds that menu; the mode 1 branch without levelGoalsMet replays
            // at once instead.
            case 45:
                noticeShown = false;
                launchAnimTime = 0;
                launchPhase = 0;
                resetRound();
                if (gameMode == 0) {
                    // lessonIndex stops at 6. For example, 5 becomes 6 and selects menu 29,
                    // while lower levels select 50.
                    if (lessonIndex < 6) {
                        lessonIndex++;
                    }
                    if (lessonIndex == 6) {
                        nextPageId = 29;
                    } else {
                        nextPageId = 50;
                    }
                    Assets.setScreen(5);
                    break;
                }
                if (gameMode == 1) {
                    if (levelGoalsMet) {
                        // A level that is a multiple of 25, such as 50, returns careerLevel to
                        // the saved choice and selects menu 34; any other level selects 18.
                        if (careerLevel % 25 == 0) {
                            careerLevel = unlockedLevel;
                            nextPageId = 34;
                        } else {
                            nextPageId = 18;
                        }
                        Assets.setScreen(5);
                        break;
                    }
                    if (Assets.isSoundOn() && musicIds != null) {
                        Assets.playSound(musicIds[sceneIndex], -1);
                    }
                    closeMenu();
                } else {
                    if (gameMode == 2) {
                        nextPageId = (challengeRound < 3) ? 27 : 29;
                        Assets.setScreen(5);
                        break;
                    }
                    if (gameMode == 3) {
                        nextPageId = 29;
                        Assets.setScreen(5);
                    }
                }
                break;

            case 46:
                noticeShown = false;
                // The game-over screen 48 is shown only once noticeCount has run out; otherwise the
                // round is just reset.
                if (noticeCount <= 0 && setEndPending) {
                    setEndPending = false;
                    Assets.setScreen(48);
                    break;
                }
                closeMenu();
                break;

            case 47:
                // The layer value plus levelListOffset is cut to a byte. For example, 3 + 25 gives 28, but
                // 120 + 10 wraps to -126.
                careerLevel = ((byte) ((careerLevel = (byte) layer.getValue()) + levelListOffset));
                buildMenu(26);
                break;

            // Code 49 restarts the round without touching difficulty or level.
            case 49:
                noticeShown = false;
                launchAnimTime = 0;
                launchPhase = 0;
                resetRound();
                closeMenu();
                break;
        }
    }

    /**
     * Save progress and statistics to the "ppgame" record.
     */
    private static void saveGame()
    {
        // 27 bytes = 1 + 1 + 4 * 4 + 9, written in the order task 1 reads them. On any failure
        // nothing is written and the error is swallowed.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(27);
            DataOutputStream dos;
            (dos = new DataOutputStream(baos)).writeByte(unlockedLevel);
            dos.writeByte(unlockedDifficulty);
            dos.writeInt(bestDistance);
            dos.writeInt(bestHeight);
            dos.writeInt(bestSpin);
            dos.writeInt(highScore);
            for (int i = 0; i < 9; i++) {
                dos.writeByte(achievementProgress[i]);
            }
            Assets.writeRecord("ppgame", baos.toByteArray());
        } catch (Exception e) {
        }
    }

    /**
     * Copy the current values (index 0) into slot 1 and set the remaining
     * slot-1 values to their starting values.
     */
    private static void copyToReplaySlot()
    {
        // Slot 1 of each two-slot array receives slot 0, so every row of these tables needs at
        // least two entries.
        for (int i = 0; i < surfaceLengths.length; i++) {
            surfaceLengths[i][1] = surfaceLengths[i][0];
        }
        for (int i = 0; i < surfaceSizes.length; i++) {
            surfaceSizes[i][1] = surfaceSizes[i][0];
        }
        for (int i = 0; i < surfaceAngles.length; i++) {
            surfaceAngles[i][1] = surfaceAngles[i][0];
        }
        for (int i = 0; i < surfaceOffsets.length; i++) {
            surfaceOffsets[i][1] = surfaceOffsets[i][0];
        }
        for (int i = 0; i < surfacePoints.length; i++) {
            surfacePoints[i][1] = surfacePoints[i][0];
        }
        powerPercents[1] = powerPercents[0];
        boostPercents[1] = boostPercents[0];
        gravityPercents[1] = gravityPercents[0];
        liftFactor[1] = liftFactor[0];
        torqueFactor[1] = torqueFactor[0];
        windFactor[1] = windFactor[0];
        surfaceCount[1] = surfaceCount[0];
        strengthLevels[1] = strengthLevels[0];
        styles[1] = styles[0];
        tailAngles[1] = tailAngles[0];
        windX[1] = windX[0];
        windY[1] = windY[0];
        rainAmount[1] = rainAmount[0];
        // carX and carY restart from fixed values instead of copies, and angle and carSpeed
        // slot 1 take launchAngles and launchPowers slot 0.
        carX[1] = 10922666;
        carY[1] = 176947200;
        launchAngles[1] = launchAngles[0];
        launchPowers[1] = launchPowers[0];
        angle[1] = launchAngles[0];
        carSpeed[1] = launchPowers[0];
        velocityX[1] = cosScale(angle[1], carSpeed[1]);
        velocityY[1] = sinScale(angle[1], carSpeed[1]);
        sinkSpeed[1] = 0;
        sinkOffset[1] = 0;
        bulletSpeed[1] = 0;
        // Sets ghostLoaded, which resetting a new game in task 6 clears again.
        ghostLoaded = true;
    }

    /**
     * Draw the loading progress bar.
     *
     * @param graphics the graphics context
     */
    private void drawLoading(Graphics graphics)
    {
        // Draws a full-screen background, a black bar centred on screen, and a white inner area 1
        // pixel inside it. Drawing is then clipped to that inner area for the moving handle, which
        // is one seventh of LOADING_BAR_WIDTH wide.
        graphics.setColor(16181183);
        graphics.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
        graphics.setColor(0);
        graphics.fillRect((Assets.screenWidth - LOADING_BAR_WIDTH) / 2, (Assets.screenHeight - LOADING_BAR_HEIGHT) / 2, LOADING_BAR_WIDTH, LOADING_BAR_HEIGHT);
        graphics.setColor(0xffffff);
        graphics.fillRect((Assets.screenWidth - LOADING_BAR_WIDTH) / 2 + 1, (Assets.screenHeight - LOADING_BAR_HEIGHT) / 2 + 1, LOADING_BAR_WIDTH - 2, LOADING_BAR_HEIGHT - 2);
        graphics.setColor(5003812);
        graphics.setClip((Assets.screenWidth - LOADING_BAR_WIDTH) / 2 + 1, (Assets.screenHeight - LOADING_BAR_HEIGHT) / 2 + 1, LOADING_BAR_WIDTH - 2, LOADING_BAR_HEIGHT - 2);
        if (loadingDirection == 0) {
            // In direction 0 the handle's centre sits at LOADING_BAR_WIDTH * animFrame / 10 - 2 from the inner
            // left edge. For example, LOADING_BAR_WIDTH 70 and animFrame 5 give a handle 10 wide at 1 + 33 - 5
            // = 29 pixels from the bar's left.
            graphics.fillRect((Assets.screenWidth - LOADING_BAR_WIDTH) / 2 + 1 + (((LOADING_BAR_WIDTH * animFrame) / 10) - 2) - (LOADING_BAR_WIDTH / 7) / 2, (Assets.screenHeight - LOADING_BAR_HEIGHT) / 2 + 1, LOADING_BAR_WIDTH / 7, LOADING_BAR_HEIGHT - 2);
        } else {
            // Direction 1 mirrors this from the right end. With the same numbers the handle is at
            // 1 + 68 - 5 - 33 = 31 pixels from the bar's left.
            graphics.fillRect((Assets.screenWidth - LOADING_BAR_WIDTH) / 2 + 1 + (((LOADING_BAR_WIDTH * 10) / 10) - 2) - (LOADING_BAR_WIDTH / 7) / 2 - (((LOADING_BAR_WIDTH * animFrame) / 10) - 2), (Assets.screenHeight - LOADING_BAR_HEIGHT) / 2 + 1, LOADING_BAR_WIDTH / 7, LOADING_BAR_HEIGHT - 2);
        }
        // The clip is restored to the full screen so later drawing in the same frame is not cut to
        // the bar.
        graphics.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
        // animFrame takes the values 0 to 10, so each sweep lasts 11 draws before it wraps to 0 and
        // the direction flips.
        animFrame++;
        if (animFrame > 10) {
            animFrame = 0;
            if (loadingDirection == 0) {
                loadingDirection = 1;
            } else {
                loadingDirection = 0;
            }
        }
    }

    /**
     * Step to the next entry of introPackIds once it is available; after the
     * last entry, switch to screen 5 with layout 17.
     */
    private void stepScript()
    {
        // Waits, without advancing, until the next entry is unlocked. For example, from introIndex -1
        // the first advance reaches 0 and replaces nothing, and the next advance reaches 1 and
        // replaces the screen of entry 0.
        if (introIndex + 1 < introPackIds.length) {
            if (!Assets.isUnlocked(introPackIds[introIndex + 1])) {
                return;
            }
            introIndex++;
            startTime = System.currentTimeMillis();
            if (introIndex - 1 > -1) {
                Assets.replaceScreen(introPackIds[introIndex - 1]);
                return;
            }
        } else {
            // After the last entry, nextPageId 17 tells step 1 of task 5 to build menu 17.
            nextPageId = 17;
            Assets.setScreen(5);
        }
    }

    /**
     * Clears the screen to white, then shows label 118 in a text box 3/4 of the screen wide, or a
     * fixed centred prompt when screen 33 is not unlocked.
     */
    public static void drawSplashScreen(Graphics graphics)
    {
        graphics.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
        if (Assets.isUnlocked(33)) {
            int i;
            TextBox text;
            // For a 240 by 320 screen the box is 180 wide at x 30, so it is centred across; if the
            // text is 40 high, it starts at y = (320 - 40) >> 1 = 140, since subtraction binds
            // before the shift.
            int j = (i = (text = new TextBox(Assets.getLabel(118), Assets.screenWidth - (Assets.screenWidth >> 2), Assets.getLineHeight(), 8)).height);
            text.draw(Assets.screenWidth >> 3, Assets.screenHeight - j >> 1, 0, 0xFFFFFF);
        } else {
            graphics.setColor(0x000000);
            // Anchor 65 is Graphics.HCENTER | Graphics.BASELINE, so the text is centred on x with
            // its baseline at mid-height.
            graphics.drawString("FLIP THE SCREEN, PLEASE!", Assets.screenWidth >> 1, Assets.screenHeight >> 1, 65);
        }
    }

    private static final boolean soundEnabled;
    /**
     * The menu layer last built; its value and index are read when rebuilding, storing the
     * language and relabelling sound.
     */
    private Layer activeMenu = null;
    /**
     * Starts at 1; task 1 sets 2 while loading, task 5 sets 3 for the menu after a round, and task
     * 6 sets 4 for play.
     */
    private int screenState = 1;
    private static int lastMenuId;

    /**
     * -1 means no level choice is pending; 0 to 2 hold the choice waiting for confirmation in menu
     * 20.
     */
    private static int pendingDifficulty;

    /**
     * Index into the compacted ad arrays, set to 0 by task 39 and used by task 40 to pick the
     * link.
     */
    private static byte currentAdIndex;

    /**
     * Added to the layer value when code 47 sets careerLevel.
     */
    private static int levelListOffset;

    private static int lastDir;

    /**
     * Sends code 46 to screen 48 once noticeCount has run out; it is cleared when taken.
     */
    private static boolean setEndPending;

    /**
     * Progress bar animation step (0-10).
     *
     * <p>
     * Incremented on each draw of the progress bar. When it passes 10,
     * {@link #loadingDirection} toggles and the handle slides in the other
     * direction.
     */
    private int animFrame = 0;

    /**
     * Progress bar animation direction.
     * 0 = handle slides right, 1 = handle slides left.
     *
     * @see #drawLoading
     */
    private byte loadingDirection = 0;

    /**
     * Width of the loading bar, used with LOADING_BAR_HEIGHT to centre it.
     */
    private static final int LOADING_BAR_WIDTH;

    /**
     * Height of the loading bar, not of the display, which is Assets.screenHeight.
     */
    private static final int LOADING_BAR_HEIGHT;

    /**
     * Index of the current entry in {@link #introPackIds}; -1 before the first.
     */
    private int introIndex;

    /**
     * System time (ms) when {@link #introIndex} was last advanced.
     *
     * @see #stepScript
     */
    private long startTime;

    /**
     * Loading screens: task 1 pushes them in order, stepScript walks them with introIndex, and task
     * 5 swaps in the last one.
     */
    private static int[] introPackIds;

    private static int[] introIconIds;

    /**
     * Icon screens indexed by Assets.getLevelIndex(), used with loading entries of type 26.
     */
    private static final int variantPackIds[];

    /**
     * True once task 6 has run its full reset; new-game events clear it so the next task 6 starts
     * over.
     */
    private static boolean loaded;

    /**
     * Set by state 3 during play and cleared when play resumes or task 5 builds its menu; it
     * suppresses sound 34 in task 12.
     */
    private boolean pauseRequested;

    /**
     * Index into musicIds choosing which sound plays on start or resume.
     */
    private static int sceneIndex;

    /**
     * Until this is set, task 5 ends at once while screenState is 2.
     */
    private static boolean gameInitialized;

    /**
     * images, adImageNames, adDescriptions and adLinks are parallel arrays of the same length, one
     * entry per counted ad.
     */
    private static Image images[];

    private static String adImageNames[];

    private static String adDescriptions[];

    private static String adLinks[];

    private static boolean adLoaded;

    private static int health;

    private static int bonusCounter;

    private static int surfaceLengths[][];

    private static int surfaceSizes[][];

    private static int surfaceAngles[][];

    private static int surfaceOffsets[][];

    private static int surfacePoints[][];

    private static int powerPercents[];

    private static int boostPercents[];

    private static int gravityPercents[];

    private static int liftFactor[];

    private static int torqueFactor[];

    private static int windFactor[];

    private static int surfaceCount[];

    private static int strengthLevels[];

    private static int chosenStrength;

    private static int replaySlot;

    private static int styles[];

    private static int chosenStyle;

    private static int tailAngles[];

    private static int chosenTailAngle;

    private static int carX[];

    private static int carY[];

    private static int dirX[];

    private static int angle[];

    private static int carSpeed[];

    private static int launchAngles[];

    private static int launchPowers[];

    private static int velocityX[];

    private static int velocityY[];

    private static int sinkSpeed[];

    private static int sinkOffset[];

    private static int bulletSpeed[];

    private static int startPower;

    private static int cursorIndex;

    private static int maxOptionRows;

    private static int replayOptionRows;

    private static int cursorCount;

    private static int viewWidth;

    private static int viewHeight;

    private static int pixelScaleX;

    private static int pixelScaleY;

    private static boolean noticeShown;

    private static int noticeCount;

    private static int playTime;

    private static int launchAnimTime;

    private static boolean fastForward;

    private static int launchPhase;

    private static int bestDistance;

    private static int bestHeight;

    private static int bestSpin;

    private static int highScore;

    private static boolean ghostLoaded;

    /**
     * Nine bytes kept in the save record; flags 0 and 1 reset below 127 and survive from 127 up.
     */
    private static byte achievementProgress[];

    private static int windX[];

    private static int windY[];

    private static int rainAmount[];

    private static boolean pageSliding;

    /**
     * Starting difficulty for game mode 0, taken from code 25 and raised by code 45 up to 6.
     */
    private static int lessonIndex;

    /**
     * Set to 0, 1, 2 or 3 by event codes 38, 30, 36 and 35, which also clear loaded.
     */
    private static int gameMode;

    private static int activePage;

    private static int pageSlidePosition;

    private static byte careerDifficulty;

    /**
     * Saved level choice: -1 for none, otherwise 0, 25 or 50 from codes 31 to 33; it is stored in
     * the save record.
     */
    private static byte unlockedLevel;

    private static byte unlockedDifficulty;

    private static byte careerLevel;

    private static byte challengeRound;

    private static int accumulated;

    private static boolean overviewMode;

    private static int distanceGoal;

    private static int heightGoal;

    private static int spinGoal;

    private static int targetGoal;

    private static int ringGoal;

    private static int driftSpriteTimer;

    private static int driftSpriteStartTime;

    private static int driftSpriteX;

    private static boolean levelGoalsMet;

    /**
     * Holds the menu index that step 1 of task 5 builds, not a pixel height.
     */
    private static int nextPageId;

    private static int effectSpawnTimer;

    private static int launcherTrailTimer;
}
