/*
 * Drives the game's start-up, menus and save data, and draws the loading and splash screens. State
 * changes from onStateChange, menu events from handleEvent and multi-step tasks from handleCommand
 * all work on one shared set of mostly static fields. handleEvent either passes a code to
 * Assets.setScreen or rebuilds a menu, and handleCommand runs a task one step at a time, returning
 * the next step number or 0. Progress and statistics are kept in a 27-byte "ppgame" record that
 * saveGameData writes and task 1 reads back in the same field order, and the chosen language goes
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
     * Sound ids indexed by layoutType; while this is null, none of the shown paths plays a
     * completion sound.
     */
    private static int[] completeSound;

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
                adImageUrls = new String[byteAdCount];
                messages = new String[byteAdCount];
                adLinks = new String[byteAdCount];
                byte byteIdx = 0;
                for (int n = 0; n < 4; n++) {
                    if ((strAdImg[n] != null) || (strAdDesc[n] != null)) {
                        if (strAdImg[n] != null) {
                            adImageUrls[byteIdx] = strAdImg[n];
                        } else {
                            adImageUrls[byteIdx] = null;
                        }
                        if (strAdDesc[n] != null) {
                            messages[byteIdx] = strAdDesc[n];
                        } else {
                            messages[byteIdx] = null;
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
            // On a first call these arrays exist only when at least one ad was found. adImages is
            // sized here but filled later, by step 0 of task 39.
            if ((adImageUrls != null) || (messages != null)) {
                adImages = new Image[byteAdCount];
                adsLoaded = true;
            }
            Assets.setScreen(0);
        }
        // State 3 only affects play in progress (mode 4) and just marks it dying.
        if (i == 3 && mode == 4) {
            isDying = true;
        }
        if (i == 2) {
            // The current value is read before the rebuild and restored after it, so rebuilding
            // menu index n keeps the selection the user had.
            if (currentMenu != null) {
                int n = currentMenu.getValue();
                buildMenu(currentMenu.index);
                currentMenu.setValue(n);
            }
            // The map size is halfWidth and halfHeight divided by the screen size. With a
            // halfWidth of 480 and a width of 240, mapWidth is 2. The +1 keeps the height divisor
            // nonzero even when screenHeight is 0.
            mapWidth = halfWidth / Assets.screenWidth;
            mapHeight = halfHeight / (Assets.screenHeight + 1);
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
                if (step >= 0 && step < screenTypes.length) {
                    if (step == 0) {
                        // Step 0 sets counter to -1 and mode to 2, so advanceTrack starts again
                        // from the first entry.
                        counter = -1;
                        mode = 2;
                    }
                    Assets.pushScreen(screenTypes[step]);
                    // An entry of type 26 also needs the icon screen for the current level index,
                    // pushed right after it.
                    if (screenTypes[step] == 26) {
                        Assets.pushScreen(iconIds[Assets.getLevelIndex()]);
                    }
                    return step + 1;
                }
                if (step == screenTypes.length) {
                    loadTables();
                    try {
                        byte[] pp;
                        // The read order must match saveGameData: two bytes, four ints, then nine
                        // achievement bytes, 27 bytes in all.
                        if ((pp = Assets.readRecord("ppgame")) != null) {
                            ByteArrayInputStream bais = new ByteArrayInputStream(pp);
                            DataInputStream dis;
                            collected = (dis = new DataInputStream(bais)).readByte();
                            lastLevel = dis.readByte();
                            bestLapX = dis.readInt();
                            bestLapY = dis.readInt();
                            bestPenalty = dis.readInt();
                            bestScore = dis.readInt();
                            for (int i = 0; i < 9; i++) {
                                achievementFlags[i] = dis.readByte();
                            }
                        } else {
                            // With no record, collected becomes -1, meaning no saved level choice;
                            // handleEvent codes 31 to 33 test for this value.
                            collected = -1;
                            lastLevel = 0;
                            bestLapX = 0;
                            bestLapY = 0;
                            bestPenalty = 0;
                            bestScore = 0;
                            for (int i = 0; i < 9; i++) {
                                achievementFlags[i] = 0;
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
                    if (currentMenu != null) {
                        int language = currentMenu.getValue();
                        // The menu value is stored as one byte; task 0 rejects a stored value that
                        // is negative or not below the language count.
                        Assets.writeRecord("pplang", new byte[] { (byte) language });
                        Assets.setLanguage(language);
                    }
                    Assets.pushScreen(33);
                    return 2;
                }
                if (step == 2) {
                    if (currentMenu != null && currentMenu.index != 14) {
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
                currentMenu = null;
                Assets.clearState();
                return 0;

            // Task 5 step 0: during play (mode 4) sound stops and the tables reload. During
            // loading (mode 2) the task ends at once until isReady is set, and otherwise the last
            // loading entry is swapped in, together with its icon for type 26.
            case 5:
                if (step == 0) {
                    if (mode == 4) {
                        Assets.stopAll();
                        loadTables();
                    } else if (mode == 2) {
                        if (!isReady) {
                            return 0;
                        }
                        if(screenTypes[screenTypes.length-1] == 26)
                            Assets.replaceScreen(iconIds[Assets.getLevelIndex()]);
                        Assets.replaceScreen(screenTypes[screenTypes.length - 1]);
                    }
                    return 1;
                }
                if (step == 1) {
                    isDying = false;
                    mode = 3;
                    if (Assets.isSoundOn()) {
                        Assets.playSound((lineHeight == 34) ? 42 : 34, -1);
                    }
                    // lineHeight holds the menu index chosen by whoever scheduled screen 5: 17
                    // after loading, or 18, 27, 29, 34 or 50 after a round.
                    buildMenu(lineHeight);
                    return 0;
                }
                break;

            // Task 6 step 0 stops sound and builds the tables. Step 1 starts a new game or resumes
            // one, and both paths end in mode 4.
            case 6:
                if (step == 0) {
                    Assets.stopAll();
                    initTables();
                    return 1;
                }
                if (step == 1) {
                    // isStarted keeps the full reset from running on resume. Event codes 30, 35,
                    // 36 and 38 clear it before scheduling screen 6, so those always start fresh.
                    if (!isStarted) {
                        isStarted = true;
                        isDying = false;
                        offsetX = 0;
                        hitPoints = 0;
                        clearEffects();
                        flashTimer = 0;
                        flashing = false;
                        distanceTravelled = 0;
                        lastPitch[0] = 0;
                        altitudes[0] = 10240;
                        difficulty = 0;
                        selectedKind = 0;
                        moveMode = 0;
                        difficulty2 = 0;
                        savedHeading = 46336;
                        hitTicks = 0;
                        missTicks = 0;
                        elapsedTime = 0;
                        lapOffset = 1000000;
                        extraLives = 0;
                        isChasing = false;
                        drawMap = false;
                        isFinished = false;
                        fastMode = false;
                        delayTimer = 0;
                        // Only game modes 0 and 3 clear these extra per-run values; the other
                        // modes keep them from before.
                        if (gameMode == 0 || gameMode == 3) {
                            ammoLevels[0] = 0;
                            fuelLevels[0] = 0;
                            accelRate[0] = 0;
                            bombs = 0;
                            ghostDelayB = 0;
                            depthTarget = 0;
                            effectTimerA = 0;
                            effectTimerB = 0;
                        }
                        // An achievement byte of 127 or more survives a new run; any lower value
                        // restarts at 0.
                        if (achievementFlags[1] < 127) {
                            achievementFlags[1] = 0;
                        }
                        // Mode 3 uses maxCountB and mode 0 uses difficultyLevel capped at
                        // maxCountA. For example, difficultyLevel 4 with maxCountA 3 gives 3, and
                        // difficulty 4 also sets the ammo and fuel values below.
                        activeCount = maxCountA;
                        if (gameMode == 3) {
                            activeCount = maxCountB;
                        }
                        if (gameMode == 0) {
                            if ((activeCount = difficultyLevel) > maxCountA) {
                                activeCount = maxCountA;
                            }
                            switch (difficultyLevel) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                default:
                                    break;

                                case 4:
                                    ammoLevels[0] = -50;
                                    fuelLevels[0] = 20;
                                    break;

                                case 5:
                                    accelRate[0] = 80;
                                    break;
                            }
                        }
                        // directionStep is 0 when anything is active and 1 when activeCount is 0
                        // or negative.
                        if (activeCount > 0) {
                            directionStep = 0;
                        } else {
                            directionStep = 1;
                        }
                        resetRound();
                        resetPlayers();
                        initialY = -1;
                        mode = 4;
                        setGame();
                        if (completeSound != null) {
                            Assets.playSound(completeSound[layoutType], -1);
                        }
                    } else {
                        mode = 4;
                        setGame();
                        if (completeSound != null) {
                            Assets.playSound(completeSound[layoutType], -1);
                        }
                    }
                    return 0;
                }
                break;

            // Task 11 clears the saved level choice to -1 and writes it out at once, so the next
            // selection asks again.
            case 11:
                collected = -1;
                saveGameData();
                isStarted = false;
                buildMenu(19);
                return 0;

            // Task 12 toggles sound and relabels the focused item with label 28 or 29. Turning
            // sound on pushes screens 34 and 42 outside play, or the completion sound with 40 and
            // 41 in play, and step 1 then plays sound 34 unless dying. Turning it off ends the
            // task.
            case 12:
                if (step == 0) {
                    Assets.setSound(!Assets.isSoundOn());
                    Actor actor = currentMenu.getItem();
                    actor.setLabel(Assets.getLabel(Assets.isSoundOn() ? 28 : 29), actor.layer.index);
                    if (Assets.isSoundOn()) {
                        if (mode != 4) {
                            Assets.pushScreen(34);
                            Assets.pushScreen(42);
                        } else {
                            if (completeSound != null) {
                                Assets.pushScreen(completeSound[layoutType]);
                            }
                            Assets.pushScreen(40);
                            Assets.pushScreen(41);
                        }
                        return 1;
                    }
                } else if (step == 1) {
                    if (!isDying) {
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
                    if (adImageUrls != null) {
                        for (int i = 0; i < adImageUrls.length; i++) {
                            try {
                                adImages[i] = Image.createImage(adImageUrls[i]);
                            } catch (Exception e) {
                                adImages[i] = null;
                            }
                        }
                    }
                    return 1;
                } else if (step == 1) {
                    adIndex = 0;
                    buildMenu(41);
                }
                break;

            // Opens the selected ad's link and then exits. Any exception, including one from a
            // null link, is swallowed, and then the game does not exit.
            case 40:
                try {
                    Assets.midlet.platformRequest(adLinks[adIndex]);
                    Assets.exitGame();
                } catch (Exception e) {
                }
                return 0;

            // Drops the loaded ad images so they can be collected once no other reference remains,
            // then returns to menu 17.
            case 43:
                if (adImageUrls != null) {
                    for (int i = 0; i < adImageUrls.length; i++) {
                        adImages[i] = null;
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
                isDying = false;
                setGame();
                if (completeSound != null) {
                    Assets.playSound(completeSound[layoutType], -1);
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
                difficultyLevel = layer.getValue();
                buildMenu(i);
                break;

            case 29:
                if (currentMenu.index == 34 && Assets.isSoundOn()) {
                    Assets.playSound(34, -1);
                }
                buildMenu(i);
                break;

            case 30:
                isStarted = false;
                gameMode = 1;
                Assets.setScreen(6);
                break;

            // When a saved choice exists (collected is not -1) and none is pending (pendingTier is -1),
            // the pick is only recorded in pendingTier and menu 20 is shown. The next pick, with pendingTier
            // no longer -1, commits the level.
            case 31:
            case 32:
            case 33:
                switch (i) {
                    case 31:
                        if (collected != -1 && pendingTier == -1) {
                            pendingTier = 0;
                            buildMenu(20);
                            return;
                        }
                        level = 0;
                        break;

                    case 32:
                        if (collected != -1 && pendingTier == -1) {
                            pendingTier = 1;
                            buildMenu(20);
                            return;
                        }
                        level = 1;
                        break;

                    case 33:
                        if (collected != -1 && pendingTier == -1) {
                            pendingTier = 2;
                            buildMenu(20);
                            return;
                        }
                        level = 2;
                        break;
                    default:
                        break;
                }
                // (level * 75) / 3 gives 0, 25 or 50 for levels 0, 1 and 2. For example, level 2
                // gives 150 / 3 = 50, which is saved straight away.
                currentLevel = collected = ((byte) ((level * 75) / 3));
                saveGameData();
                buildMenu(18);
                break;

            case 35:
                isStarted = false;
                gameMode = 3;
                Assets.setScreen(6);
                break;

            case 36:
                isStarted = false;
                gameMode = 2;
                Assets.setScreen(6);
                break;

            case 37:
                // Code 37 clears the death and eaten counters and achievement 0 unless that byte
                // has reached 127.
                deathCount = 0;
                eatenCount = 0;
                if (achievementFlags[0] < 127) {
                    achievementFlags[0] = 0;
                }
                buildMenu(27);
                break;

            case 38:
                isStarted = false;
                gameMode = 0;
                Assets.setScreen(6);
                break;

            // Code 45 decides what follows a round. Most branches set lineHeight and schedule
            // screen 5, whose step 1 builds that menu; the mode 1 branch without flagged replays
            // at once instead.
            case 45:
                isFinished = false;
                hitTicks = 0;
                missTicks = 0;
                resetRound();
                if (gameMode == 0) {
                    // difficultyLevel stops at 6. For example, 5 becomes 6 and selects menu 29,
                    // while lower levels select 50.
                    if (difficultyLevel < 6) {
                        difficultyLevel++;
                    }
                    if (difficultyLevel == 6) {
                        lineHeight = 29;
                    } else {
                        lineHeight = 50;
                    }
                    Assets.setScreen(5);
                    break;
                }
                if (gameMode == 1) {
                    if (flagged) {
                        // A level that is a multiple of 25, such as 50, returns currentLevel to
                        // the saved choice and selects menu 34; any other level selects 18.
                        if (currentLevel % 25 == 0) {
                            currentLevel = collected;
                            lineHeight = 34;
                        } else {
                            lineHeight = 18;
                        }
                        Assets.setScreen(5);
                        break;
                    }
                    if (Assets.isSoundOn() && completeSound != null) {
                        Assets.playSound(completeSound[layoutType], -1);
                    }
                    setGame();
                } else {
                    if (gameMode == 2) {
                        lineHeight = (deathCount < 3) ? 27 : 29;
                        Assets.setScreen(5);
                        break;
                    }
                    if (gameMode == 3) {
                        lineHeight = 29;
                        Assets.setScreen(5);
                    }
                }
                break;

            case 46:
                isFinished = false;
                // The game-over screen 48 is shown only once delayTimer has run out; otherwise the
                // round is just reset.
                if (delayTimer <= 0 && initialized) {
                    initialized = false;
                    Assets.setScreen(48);
                    break;
                }
                setGame();
                break;

            case 47:
                // The layer value plus facing is cut to a byte. For example, 3 + 25 gives 28, but
                // 120 + 10 wraps to -126.
                currentLevel = ((byte) ((currentLevel = (byte) layer.getValue()) + facing));
                buildMenu(26);
                break;

            // Code 49 restarts the round without touching difficulty or level.
            case 49:
                isFinished = false;
                hitTicks = 0;
                missTicks = 0;
                resetRound();
                setGame();
                break;
        }
    }

    /**
     * Save progress and statistics to the "ppgame" record.
     */
    private static void saveGameData()
    {
        // 27 bytes = 1 + 1 + 4 * 4 + 9, written in the order task 1 reads them. On any failure
        // nothing is written and the error is swallowed.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(27);
            DataOutputStream dos;
            (dos = new DataOutputStream(baos)).writeByte(collected);
            dos.writeByte(lastLevel);
            dos.writeInt(bestLapX);
            dos.writeInt(bestLapY);
            dos.writeInt(bestPenalty);
            dos.writeInt(bestScore);
            for (int i = 0; i < 9; i++) {
                dos.writeByte(achievementFlags[i]);
            }
            Assets.writeRecord("ppgame", baos.toByteArray());
        } catch (Exception e) {
        }
    }

    /**
     * Copy the current values (index 0) into slot 1 and set the remaining
     * slot-1 values to their starting values.
     */
    private static void copyStateToPrevious()
    {
        // Slot 1 of each two-slot array receives slot 0, so every row of these tables needs at
        // least two entries.
        for (int i = 0; i < playerSizes.length; i++) {
            playerSizes[i][1] = playerSizes[i][0];
        }
        for (int i = 0; i < columnTable.length; i++) {
            columnTable[i][1] = columnTable[i][0];
        }
        for (int i = 0; i < playerAngles.length; i++) {
            playerAngles[i][1] = playerAngles[i][0];
        }
        for (int i = 0; i < playerOffsets.length; i++) {
            playerOffsets[i][1] = playerOffsets[i][0];
        }
        for (int i = 0; i < bodyPoints.length; i++) {
            bodyPoints[i][1] = bodyPoints[i][0];
        }
        healthBase[1] = healthBase[0];
        energyBase[1] = energyBase[0];
        dampPct[1] = dampPct[0];
        jumpBase[1] = jumpBase[0];
        jointPct[1] = jointPct[0];
        gripPct[1] = gripPct[0];
        playerCount[1] = playerCount[0];
        bonusLevel[1] = bonusLevel[0];
        angles[1] = angles[0];
        heading[1] = heading[0];
        ammoLevels[1] = ammoLevels[0];
        fuelLevels[1] = fuelLevels[0];
        accelRate[1] = accelRate[0];
        // phases and posY restart from fixed values instead of copies, and angle and pitchAngles
        // slot 1 take lastPitch and altitudes slot 0.
        phases[1] = 10922666;
        posY[1] = 176947200;
        lastPitch[1] = lastPitch[0];
        altitudes[1] = altitudes[0];
        angle[1] = lastPitch[0];
        pitchAngles[1] = altitudes[0];
        cosCache[1] = cosine(angle[1], pitchAngles[1]);
        projectionY[1] = sine(angle[1], pitchAngles[1]);
        accelX[1] = 0;
        accumY[1] = 0;
        accumZ[1] = 0;
        // Sets drawMap, which resetting a new game in task 6 clears again.
        drawMap = true;
    }

    /**
     * Draw the loading progress bar.
     *
     * @param graphics the graphics context
     */
    private void drawProgressBar(Graphics graphics)
    {
        // Draws a full-screen background, a black bar centred on screen, and a white inner area 1
        // pixel inside it. Drawing is then clipped to that inner area for the moving handle, which
        // is one seventh of barWidth wide.
        graphics.setColor(16181183);
        graphics.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
        graphics.setColor(0);
        graphics.fillRect((Assets.screenWidth - barWidth) / 2, (Assets.screenHeight - screenHeight) / 2, barWidth, screenHeight);
        graphics.setColor(0xffffff);
        graphics.fillRect((Assets.screenWidth - barWidth) / 2 + 1, (Assets.screenHeight - screenHeight) / 2 + 1, barWidth - 2, screenHeight - 2);
        graphics.setColor(5003812);
        graphics.setClip((Assets.screenWidth - barWidth) / 2 + 1, (Assets.screenHeight - screenHeight) / 2 + 1, barWidth - 2, screenHeight - 2);
        if (barDirection == 0) {
            // In direction 0 the handle's centre sits at barWidth * delay / 10 - 2 from the inner
            // left edge. For example, barWidth 70 and delay 5 give a handle 10 wide at 1 + 33 - 5
            // = 29 pixels from the bar's left.
            graphics.fillRect((Assets.screenWidth - barWidth) / 2 + 1 + (((barWidth * delay) / 10) - 2) - (barWidth / 7) / 2, (Assets.screenHeight - screenHeight) / 2 + 1, barWidth / 7, screenHeight - 2);
        } else {
            // Direction 1 mirrors this from the right end. With the same numbers the handle is at
            // 1 + 68 - 5 - 33 = 31 pixels from the bar's left.
            graphics.fillRect((Assets.screenWidth - barWidth) / 2 + 1 + (((barWidth * 10) / 10) - 2) - (barWidth / 7) / 2 - (((barWidth * delay) / 10) - 2), (Assets.screenHeight - screenHeight) / 2 + 1, barWidth / 7, screenHeight - 2);
        }
        // The clip is restored to the full screen so later drawing in the same frame is not cut to
        // the bar.
        graphics.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
        // delay takes the values 0 to 10, so each sweep lasts 11 draws before it wraps to 0 and
        // the direction flips.
        delay++;
        if (delay > 10) {
            delay = 0;
            if (barDirection == 0) {
                barDirection = 1;
            } else {
                barDirection = 0;
            }
        }
    }

    /**
     * Step to the next entry of screenTypes once it is available; after the
     * last entry, switch to screen 5 with layout 17.
     */
    private void advanceTrack()
    {
        // Waits, without advancing, until the next entry is unlocked. For example, from counter -1
        // the first advance reaches 0 and replaces nothing, and the next advance reaches 1 and
        // replaces the screen of entry 0.
        if (counter + 1 < screenTypes.length) {
            if (!Assets.isUnlocked(screenTypes[counter + 1])) {
                return;
            }
            counter++;
            lastTimeMillis = System.currentTimeMillis();
            if (counter - 1 > -1) {
                Assets.replaceScreen(screenTypes[counter - 1]);
                return;
            }
        } else {
            // After the last entry, lineHeight 17 tells step 1 of task 5 to build menu 17.
            lineHeight = 17;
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

    private static final boolean enabled;
    /**
     * The menu layer last built; its value and index are read when rebuilding, storing the
     * language and relabelling sound.
     */
    private Layer currentMenu = null;
    /**
     * Starts at 1; task 1 sets 2 while loading, task 5 sets 3 for the menu after a round, and task
     * 6 sets 4 for play.
     */
    private int mode = 1;
    private static int cursor;

    /**
     * -1 means no level choice is pending; 0 to 2 hold the choice waiting for confirmation in menu
     * 20.
     */
    private static int pendingTier;

    /**
     * Index into the compacted ad arrays, set to 0 by task 39 and used by task 40 to pick the
     * link.
     */
    private static byte adIndex;

    /**
     * Added to the layer value when code 47 sets currentLevel.
     */
    private static int facing;

    private static int lastDir;

    /**
     * Sends code 46 to screen 48 once delayTimer has run out; it is cleared when taken.
     */
    private static boolean initialized;

    /**
     * Progress bar animation step (0-10).
     *
     * <p>
     * Incremented on each draw of the progress bar. When it passes 10,
     * {@link #barDirection} toggles and the handle slides in the other
     * direction.
     */
    private int delay = 0;

    /**
     * Progress bar animation direction.
     * 0 = handle slides right, 1 = handle slides left.
     *
     * @see #drawProgressBar
     */
    private byte barDirection = 0;

    /**
     * Width of the loading bar, used with screenHeight to centre it.
     */
    private static final int barWidth;

    /**
     * Height of the loading bar, not of the display, which is Assets.screenHeight.
     */
    private static final int screenHeight;

    /**
     * Index of the current entry in {@link #screenTypes}; -1 before the first.
     */
    private int counter;

    /**
     * System time (ms) when {@link #counter} was last advanced.
     *
     * @see #advanceTrack
     */
    private long lastTimeMillis;

    /**
     * Loading screens: task 1 pushes them in order, advanceTrack walks them with counter, and task
     * 5 swaps in the last one.
     */
    private static int[] screenTypes;

    private static int[] heightTable;

    /**
     * Icon screens indexed by Assets.getLevelIndex(), used with loading entries of type 26.
     */
    private static final int iconIds[];

    /**
     * True once task 6 has run its full reset; new-game events clear it so the next task 6 starts
     * over.
     */
    private static boolean isStarted;

    /**
     * Set by state 3 during play and cleared when play resumes or task 5 builds its menu; it
     * suppresses sound 34 in task 12.
     */
    private boolean isDying;

    /**
     * Index into completeSound choosing which sound plays on start or resume.
     */
    private static int layoutType;

    /**
     * Until this is set, task 5 ends at once while mode is 2.
     */
    private static boolean isReady;

    /**
     * adImages, adImageUrls, messages and adLinks are parallel arrays of the same length, one
     * entry per counted ad.
     */
    private static Image adImages[];

    private static String adImageUrls[];

    private static String messages[];

    private static String adLinks[];

    private static boolean adsLoaded;

    private static int health;

    private static int bonusCounter;

    private static int playerSizes[][];

    private static int columnTable[][];

    private static int playerAngles[][];

    private static int playerOffsets[][];

    private static int bodyPoints[][];

    private static int healthBase[];

    private static int energyBase[];

    private static int dampPct[];

    private static int jumpBase[];

    private static int jointPct[];

    private static int gripPct[];

    private static int playerCount[];

    private static int bonusLevel[];

    private static int difficulty;

    private static int difficulty2;

    private static int angles[];

    private static int selectedKind;

    private static int heading[];

    private static int savedHeading;

    private static int phases[];

    private static int posY[];

    private static int dirX[];

    private static int angle[];

    private static int pitchAngles[];

    private static int lastPitch[];

    private static int altitudes[];

    private static int cosCache[];

    private static int projectionY[];

    private static int accelX[];

    private static int accumY[];

    private static int accumZ[];

    private static int initialY;

    private static int moveMode;

    private static int maxCountA;

    private static int maxCountB;

    private static int activeCount;

    private static int halfWidth;

    private static int halfHeight;

    private static int mapWidth;

    private static int mapHeight;

    private static boolean isFinished;

    private static int delayTimer;

    private static int distanceTravelled;

    private static int hitTicks;

    private static boolean fastMode;

    private static int missTicks;

    private static int bestLapX;

    private static int bestLapY;

    private static int bestPenalty;

    private static int bestScore;

    private static boolean drawMap;

    /**
     * Nine bytes kept in the save record; flags 0 and 1 reset below 127 and survive from 127 up.
     */
    private static byte achievementFlags[];

    private static int ammoLevels[];

    private static int fuelLevels[];

    private static int accelRate[];

    private static boolean flashing;

    /**
     * Starting difficulty for game mode 0, taken from code 25 and raised by code 45 up to 6.
     */
    private static int difficultyLevel;

    /**
     * Set to 0, 1, 2 or 3 by event codes 38, 30, 36 and 35, which also clear isStarted.
     */
    private static int gameMode;

    private static int directionStep;

    private static int flashTimer;

    private static byte level;

    /**
     * Saved level choice: -1 for none, otherwise 0, 25 or 50 from codes 31 to 33; it is stored in
     * the save record.
     */
    private static byte collected;

    private static byte lastLevel;

    private static byte currentLevel;

    private static byte deathCount;

    private static int eatenCount;

    private static boolean isChasing;

    private static int bombs;

    private static int ghostDelayB;

    private static int depthTarget;

    private static int effectTimerA;

    private static int effectTimerB;

    private static int elapsedTime;

    private static int lapOffset;

    private static int extraLives;

    private static boolean flagged;

    /**
     * Holds the menu index that step 1 of task 5 builds, not a pixel height.
     */
    private static int lineHeight;

    private static int offsetX;

    private static int hitPoints;
}
