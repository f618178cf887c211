/*
 * Runs a two-player shot game on a MIDP Canvas, handling both its menus and its play screen, with
 * nearly all state kept in static fields. buildMenu fills a status menu from the current level,
 * stage and collected counts. drawItem and onFocusChanged are callbacks that paint menu parts and
 * swap icons as focus moves. handleAction routes each key action in a fixed order: first to the
 * open menu in activeMenu, then to skipping the intro, then to play-screen input. Play input
 * either aims the shot (inputMode 1) or moves through an options cursor (inputMode 0).
 * updateSoftkeys and drawItem stop early unless a stored check value equals hashString of a
 * checkKeys entry minus checkOffset.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Because most fields are static, every instance shares the same game state; only the menu
 * references, screenState, animation counters and the pause flag belong to each instance.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private static final boolean soundEnabled;
    private static int[] scratchValues;
    /**
     * While this is non-null, handleAction sends key actions to the menu instead of the play
     * screen; closeMenu sets it back to null.
     */
    private Level activeMenu;
    private Level display;

    /**
     * handleAction treats 2 as the intro, where any key skips it, and 4 as the play screen;
     * drawItem paints a gradient background instead of the tiled border when this is 4.
     */
    private int screenState;

    private static int tickCount;
    /**
     * Index into labels and images for screen 41; handleAction wraps it at both ends.
     */
    private static byte imageIndex;
    private static int frameCount;
    /**
     * Index 0..8 of the carousel on screen 10, wrapped at both ends by handleAction.
     */
    private static byte itemIndex;
    /**
     * Number of consecutive actions so far that matched cheatSequence on screen 18.
     */
    private static byte cheatKeyIndex;
    private static final byte[] cheatSequence;
    private int animationFrame;
    private static final int refreshRate;
    private int tickCounter;
    private boolean pauseRequested;

    private static Image[] images;

    private static String[] labels;
    private static int roundCount;
    private static int roundLimit;
    private static int scrollX;
    private static int scrollY;
    /**
     * These per-player arrays use index 0 for the local player and index 1 for the other, as the
     * launch loop over p < 2 shows.
     */
    private static int[] powerPercents;
    private static int[] strengthLevels;
    private static int strengthLevel;
    private static int modeIndex;
    private static int[] styleLevels;
    private static int styleLevel;
    private static int[] heights;
    private static int shotCount;
    private static int[] trailX;
    private static int[] trailY;
    private static int[] angles;
    private static int[] powers;
    private static int[] speedX;
    private static int[] speedY;

    /**
     * Row of the options cursor, kept in 0..cursorCount-1 by wrapping.
     */
    private static int cursorIndex;
    private static int cursorCount;

    private static int viewBaseY;
    private static int viewOffsetX;
    private static int viewY;
    private static boolean confirmPending;
    private static int stepTimer;
    private static boolean skipRequested;
    private static int stepState;
    private static int stepDelay;
    /**
     * shotStates[0] is 0 while no shot is in flight; a launch sets both entries to 3, and
     * handleAction also reacts to the value 2.
     */
    private static int[] shotStates;
    /**
     * An entry equal to 127 counts as unlocked wherever drawItem shows names and icons.
     */
    private static byte[] unlockFlags;
    /**
     * String ids for the carousel items, used only for entries that are unlocked.
     */
    private static short[] nameIds;
    private static final int[] iconFrames;
    private static short[] descriptionIds;
    private static boolean optionsShown;
    private static int messageType;
    private static int gameMode;
    private static int inputMode;
    private static byte difficulty;
    private static byte maxLevel;
    /**
     * Zero-based level; each difficulty covers 25 consecutive values starting at difficulty * 25.
     */
    private static byte levelIndex;
    private static byte stageIndex;
    private static int stageGoal;
    private static byte attemptCount;
    private static boolean overviewMode;
    private static int coinCount;
    private static int starCount;
    private static int keyCount;
    private static int powerupCount;
    private static int hintCount;
    private static int fadeTimer;
    private static int fadeState;
    private static int launchFrame;
    private static boolean landed;
    private static int overviewTimer;
    private static String[] checkKeys;
    private static long checkOffset;
    private static MIDlet midlet;
    /**
     * menuCheck and paintCheck must equal hashString of checkKeys[12] or checkKeys[18] minus
     * checkOffset, or updateSoftkeys and drawItem do nothing.
     */
    private static int menuCheck = -126577053;
    private static int paintCheck = -270746416;

    /**
     * Type 0 adds a single message row. Any other type adds a level or stage heading and then one
     * row per collected counter that is non-zero. Type 1 uses the level within the difficulty plus
     * the difficulty name; other types use the stage number plus the stage goal.
     */
    private static void buildMenu(int type, Level menu) {
        StringBuffer buffer = new StringBuffer();
        if (type == 0) {
            // messageType 0..5 selects string ids 70..75; any other value leaves the buffer empty,
            // so the row has no text.
            switch (messageType) {
                case 0:
                    buffer.append(Display2.getString(70));
                    break;
                case 1:
                    buffer.append(Display2.getString(71));
                    break;
                case 2:
                    buffer.append(Display2.getString(72));
                    break;
                case 3:
                    buffer.append(Display2.getString(73));
                    break;
                case 4:
                    buffer.append(Display2.getString(74));
                    break;
                case 5:
                    buffer.append(Display2.getString(75));
                    break;
                default:
                    break;
            }
            menu.add(new Background(buffer.toString(), -1, menu, -1));
            return;
        }
        int n;
        String s = null;
        if (type == 1) {
            // The level is numbered within its difficulty: levelIndex 27 gives 27 % 25 + 1 = 3.
            n = levelIndex % 25 + 1;
            // If difficulty is outside 0..2, s stays null and is passed to format that way.
            if (difficulty == 0) {
                s = Display2.getString(48);
            }
            if (difficulty == 1) {
                s = Display2.getString(49);
            }
            if (difficulty == 2) {
                s = Display2.getString(50);
            }
        } else {
            n = stageIndex + 1;
            s = Display2.format(56, new String[]{"" + stageGoal});
        }
        buffer.append(Display2.format(47, new String[]{"" + n, s}));
        menu.add(new Background(buffer.toString(), -1, menu, -1));
        // The menu's own value 13 is copied to the first panel before the menu's value is
        // overwritten with 16, so these two lines must stay in this order.
        menu.getPanel(0).set(1, 8);
        menu.getPanel(0).set(13, menu.getValue(13));
        menu.setValue(1, 0);
        menu.setValue(13, 16);
        // Each counter row carries its own icon frame, and rows appear in a fixed order; a zero
        // count adds no row.
        if (coinCount > 0) {
            menu.add(new Background(" " + coinCount, 143, menu, -1));
        }
        if (starCount > 0) {
            menu.add(new Background(" " + starCount, 144, menu, -1));
        }
        if (keyCount > 0) {
            menu.add(new Background(" " + keyCount, 146, menu, -1));
        }
        if (powerupCount > 0) {
            menu.add(new Background(" " + powerupCount, 142, menu, -1));
        }
        if (hintCount > 0) {
            menu.add(new Background(" " + hintCount, 145, menu, -1));
        }
    }

    /**
     * Returns the play screen to key input: without the null, handleAction would keep forwarding
     * keys to the closed menu.
     */
    private void closeMenu() {
        activeMenu = null;
        pauseRequested = false;
        updateSoftkeys();
        Display2.setMode(2);
        Display2.repaintAll();
    }

    /**
     * Clears every softkey first so none is left over, then always sets the left softkey (string
     * 10, action 1). The right softkey is string 12 in options mode, or string 6 in other modes
     * only when cursorCount is positive; otherwise it is left empty.
     */
    private static void updateSoftkeys() {
        // only proceeds while the stored check value matches
        if (menuCheck != hashString(checkKeys[12]) - checkOffset) {
            return;
        }
        Display2.clearSoftkeys();
        Display2.setSoftkey(0, Display2.getString(10), 1);
        if (inputMode == 0) {
            Display2.setSoftkey(1, Display2.getString(12), 2);
            return;
        }
        if (cursorCount > 0) {
            Display2.setSoftkey(1, Display2.getString(6), 3);
        }
    }

    /**
     * Paints one part of a menu item: 1 is the background, 2 is a header image, 8 is the screen-10
     * carousel, 9 is a framed box and 10 is the fade. Returns false after drawing parts 1, 2 and 9
     * (part 9 only off the play screen) and when the check fails; returns true otherwise.
     */
    public final boolean drawItem(Level menu, Background item, int part, int x, int y, int width, int height) {
        if (paintCheck != hashString(checkKeys[18]) - checkOffset) {
            return false;
        }
        Graphics graphics = Display2.getGraphics();
        if (part == 1) {
            if (menu.screenId != 41 && menu.screenId != 42) {
                if (screenState != 4) {
                    // Tiles the whole screen with frame 171, then draws a border inset by one
                    // pixel on each side.
                    fillTiles(0, 0, Display2.width, Display2.height, 171, graphics);
                    int innerWidth = Display2.width - 2;
                    int innerHeight = Display2.height - 2;
                    Graphics g = Display2.getGraphics();
                    // The current clip is saved here and restored after the corners, so later
                    // drawing is not cut to the border areas.
                    int clipX = g.getClipX();
                    int clipY = g.getClipY();
                    int clipWidth = g.getClipWidth();
                    int clipHeight = g.getClipHeight();
                    // top edge
                    g.setClip(1 + Display2.getFrameSize(51, 0), 1, innerWidth - Display2.getFrameSize(51, 0) - Display2.getFrameSize(52, 0), innerHeight);
                    // The clip leaves out the corner widths so edge tiles never cover the corners.
                    // The count rounds up: innerWidth 174 gives 174 / 18 + 1 = 10 tiles, covering
                    // 180 pixels.
                    for (int k = 0; k < innerWidth / 18 + 1; k++) {
                        Display2.drawFrame(1 + k * 18, 1, 20, 40);
                    }
                    // left and right edges
                    g.setClip(1, 1 + Display2.getFrameSize(51, 1), innerWidth, innerHeight - Display2.getFrameSize(51, 1) - Display2.getFrameSize(49, 1));
                    // Both side columns step every 25 pixels; innerHeight 206 gives 9 tiles per
                    // side.
                    for (int k = 0; k < innerHeight / 25 + 1; k++) {
                        Display2.drawFrame(1, 1 + k * 25, 20, 41);
                        Display2.drawFrame(innerWidth + 1, 1 + k * 25, 24, 41);
                    }
                    // bottom edge
                    g.setClip(1 + Display2.getFrameSize(49, 0), 1, innerWidth - Display2.getFrameSize(49, 0) - Display2.getFrameSize(50, 0), innerHeight);
                    for (int k = 0; k < innerWidth / 18 + 1; k++) {
                        Display2.drawFrame(1 + k * 18, innerHeight + 1, 36, 39);
                    }
                    // corners
                    g.setClip(1, 1, innerWidth, innerHeight);
                    // Corners are drawn last, under the full inner clip, so they sit on top of the
                    // edge tiles.
                    Display2.drawFrame(1, 1, 20, 51);
                    Display2.drawFrame(innerWidth + 1, 1, 24, 52);
                    Display2.drawFrame(1, innerHeight + 1, 36, 49);
                    Display2.drawFrame(innerWidth + 1, innerHeight + 1, 40, 50);
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                } else {
                    Graphics g = graphics;
                    // Fills the whole rect with the first color, fills from bandTop down with the
                    // second, then blends across the band and again from lowerTop to the bottom.
                    // With y 0 and height 100: band 50, bandTop 38, upperTop 13, a solid fill from
                    // 38 for 62 pixels, and lowerTop 88 with a second gradient 12 pixels tall.
                    g.setColor(16777163);
                    g.fillRect(x, y, width, height);
                    int band = height >> 1;
                    int bandTop = y + (height >> 1) - (band >> 2);
                    int upperTop = bandTop - (band >> 1);
                    g.setColor(15855800);
                    g.fillRect(x, upperTop + (band >> 1), width, y + height - upperTop - (band >> 1));
                    drawGradient(16777163, 15855800, x, bandTop, upperTop, width, band, g);
                    int lowerTop = bandTop + band;
                    drawGradient(15855800, 16777163, x, lowerTop, lowerTop, width, y + height - lowerTop, g);
                    // Rows of 31-pixel frames along the top and bottom edges; the + 1 covers any
                    // remaining width.
                    for (int k = 0; k < width / 31 + 1; k++) {
                        Display2.drawFrame(x + k * 31, y + 1, 36, 377);
                    }
                    for (int k = 0; k < width / 31 + 1; k++) {
                        Display2.drawFrame(x + k * 31, y + height - 1, 20, 376);
                    }
                }
            } else {
                // Screens 41 and 42 get a plain black background instead.
                graphics.setColor(0);
                graphics.fillRect(0, 0, Display2.width, Display2.height);
                if (menu.screenId == 41 && labels.length > 1) {
                    // left and right paging arrows
                    int arrow = Display2.width < 176 ? 4 : Display2.width < 240 ? 6 : 8;
                    graphics.setColor(16777215);
                    // A shift binds more loosely than a minus, so this is (height - arrow) >> 1.
                    // With height 200 and arrow 6, the left chevron has its tip at (2, 100) and
                    // its ends at (5, 97) and (5, 103).
                    graphics.drawLine((arrow >> 1) - 1, Display2.height >> 1, arrow - 1, Display2.height - arrow >> 1);
                    graphics.drawLine((arrow >> 1) - 1, Display2.height >> 1, arrow - 1, Display2.height + arrow >> 1);
                    graphics.drawLine(Display2.width - (arrow >> 1), Display2.height >> 1, Display2.width - arrow, Display2.height - arrow >> 1);
                    graphics.drawLine(Display2.width - (arrow >> 1), Display2.height >> 1, Display2.width - arrow, Display2.height + arrow >> 1);
                }
            }
            return false;
        }
        if (part == 2) {
            if (menu.screenId == 17) {
                Display2.drawFrame(x + (width >> 1), y, 17, 166);
            } else if (menu.screenId == 41 && images[imageIndex] != null) {
                // Centers the current image horizontally as (screen width - image width) >> 1,
                // with its top at panel 6's y.
                graphics.drawImage(images[imageIndex], Display2.width - images[imageIndex].getWidth() >> 1, menu.getPanelY(6), 20);
            }
            return false;
        }
        // Only the item whose value 12 equals the menu's value 12 plus 44 gets the carousel.
        if (part == 8 && menu.screenId == 10 && item.get(12) == menu.getValue(12) + 44) {
            // Shows the one-based number plus the item's name when unlocked, or string 90 when
            // not.
            item.setText("" + (itemIndex + 1) + " "
                    + Display2.getString(unlockFlags[itemIndex] == 127 ? (int) nameIds[itemIndex] : 90), -1);
            // Three 46-pixel slots start 46 pixels left of center; on a 176-pixel screen the slots
            // are at 42, 88 and 134.
            int left = (Display2.width >> 1) - 44 - 2;
            int top = y + height - 22;
            // previous, current and next item
            for (int k = 0; k < 3; k++) {
                Display2.drawFrameAt(left + k * 46, top, 388);
                if (k == 0) {
                    // The neighbors wrap the same way as handleAction: item 0 shows item 8 on its
                    // left, and item 8 shows item 0 on its right.
                    if (unlockFlags[itemIndex > 0 ? itemIndex - 1 : 8] == 127) {
                        Display2.drawFrameAt(left + k * 46, top, iconFrames[itemIndex > 0 ? itemIndex - 1 : 8]);
                    } else {
                        Display2.drawFrameAt(left + k * 46, top, 384);
                    }
                }
                if (k == 1) {
                    Display2.drawFrameAt(left + k * 46, top, 389);
                    if (unlockFlags[itemIndex] == 127) {
                        Display2.drawFrameAt(left + k * 46, top, iconFrames[itemIndex]);
                    } else {
                        Display2.drawFrameAt(left + k * 46, top, 384);
                    }
                }
                if (k == 2) {
                    if (unlockFlags[itemIndex < 8 ? itemIndex + 1 : 0] == 127) {
                        Display2.drawFrameAt(left + k * 46, top, iconFrames[itemIndex < 8 ? itemIndex + 1 : 0]);
                    } else {
                        Display2.drawFrameAt(left + k * 46, top, 384);
                    }
                }
            }
            // Paging arrows sit 28 pixels left of the first slot and 118 pixels right of it.
            Display2.drawFrameAt(left - 22 - 4 - 2, top, 168);
            Display2.drawFrameAt(left + 88 + 22 + 6 + 2, top, 169);
            menu.getPanel(6).setText(Display2.getString(descriptionIds[itemIndex]), -1);
        }
        if (part == 9 && screenState != 4) {
            // The box widens the item by 8 pixels on each side: x - 8 and width + 16.
            drawFrameBox(x - 15 + 7, y, width + 15 - 7 + 15 - 7, height, true);
            return false;
        }
        if (part == 10) {
            drawFade(graphics);
        }
        return true;
    }

    /**
     * Resets the clip so the overlay covers the full screen, then tiles frame 444 every 18 pixels
     * at one faded level. The level is fadeTimer * 10 / 600 with integer division, so fadeTimer
     * 300 gives 5 and anything below 60 gives 0.
     */
    private static void drawFade(Graphics graphics) {
        if (fadeState != 0) {
            graphics.setClip(0, 0, Display2.width, Display2.height);
            int level = fadeTimer * 10 / 600;
            for (int tileY = 0; tileY < Display2.height; tileY += 18) {
                for (int tileX = 0; tileX < Display2.width; tileX += 18) {
                    Display2.drawFrameFaded(tileX, tileY, 444, level);
                }
            }
        }
    }

    /**
     * On screens 14 and 15, gaining focus sets the title from column 3 of an entry: the selected
     * index on 14, the current entry on 15. When a menu is open off the play screen, the icon
     * frame switches from 46 to 47 on focus and back to 46 on blur.
     */
    public final void onFocusChanged(Level menu, Background item, boolean focused) {
        if (focused) {
            if (menu.screenId == 15 || menu.screenId == 14) {
                String[][] entries = Display2.getEntries();
                if (menu.screenId == 14) {
                    menu.setTitle(entries[menu.getSelectedIndex()][3], -1, 1);
                } else {
                    menu.setTitle(entries[Display2.getCurrentEntry()][3], -1, 1);
                }
            }
            if (activeMenu != null && screenState != 4 && item.icon.frame == 46) {
                menu.getPanel(menu.getSelectedIndex()).set(9, 47);
                menu.getPanel(menu.getSelectedIndex()).setText(item.getText(), menu.getPanel(menu.getSelectedIndex()).getTextColor());
                return;
            }
        } else if (activeMenu != null && screenState != 4 && item.icon.frame == 47) {
            item.set(9, 46);
            item.setText(item.getText(), item.getTextColor());
        }
    }

    /**
     * Each key action goes to exactly one place in this order: the open menu, then the intro skip
     * (screenState 2), then play input (screenState 4).
     */
    public final void handleAction(int action) {
        if (this.activeMenu != null) {
            Level menu = this.activeMenu;
            // Paging on screen 41 does not set handled, so these actions also reach
            // activeMenu.handleKey below.
            if (menu.screenId == 41 && labels.length > 1) {
                switch (action) {
                    case 3:
                    case 14:
                        if (imageIndex > 0) {
                            imageIndex--;
                        } else {
                            imageIndex = (byte) (labels.length - 1);
                        }
                        refreshMenu(41);
                        break;
                    case 4:
                    case 16:
                        if (imageIndex < labels.length - 1) {
                            imageIndex++;
                        } else {
                            imageIndex = 0;
                        }
                        refreshMenu(41);
                        break;
                    default:
                        break;
                }
            }
            // No refresh happens here; drawItem rebuilds the carousel label and description on the
            // next paint.
            if (menu.screenId == 10) {
                switch (action) {
                    case 3:
                    case 14:
                        if (itemIndex > 0) {
                            itemIndex--;
                            break;
                        }
                        itemIndex = 8;
                        break;
                    case 4:
                    case 16:
                        if (itemIndex < 8) {
                            itemIndex++;
                            break;
                        }
                        itemIndex = 0;
                        break;
                    default:
                        break;
                }
            }
            boolean handled = false;
            if (menu.screenId == 18) {
                // a completed key sequence unlocks every level of the difficulty
                if (cheatSequence[cheatKeyIndex] == action) {
                    // Any action that does not match resets the count to 0, even one equal to the
                    // first element, so that action does not restart the sequence.
                    if (++cheatKeyIndex == cheatSequence.length) {
                        cheatKeyIndex = 0;
                        // Jumps to the last level of the current difficulty: difficulty 1 gives 2
                        // * 75 / 3 - 1 = 49.
                        levelIndex = maxLevel = (byte) ((difficulty + 1) * 75 / 3 - 1);
                        refreshMenu(18);
                    }
                } else {
                    cheatKeyIndex = 0;
                }
                switch (action) {
                    case 1:
                    case 12:
                        // Level stepping stays between the difficulty's first level (difficulty 2
                        // gives 50) and maxLevel. handled is set only when the level moves, so a
                        // key at either bound falls through to handleKey.
                        if (levelIndex > difficulty * 75 / 3) {
                            levelIndex--;
                            refreshMenu(18);
                            handled = true;
                        }
                        break;
                    case 2:
                    case 18:
                        if (levelIndex < maxLevel) {
                            levelIndex++;
                            refreshMenu(18);
                            handled = true;
                        }
                        break;
                    default:
                        break;
                }
            }
            // On screen 44 in options mode, action 10 with a confirmation pending clears the flag
            // and closes the menu instead of forwarding the key.
            if (!handled && menu.screenId == 44 && inputMode == 0 && action == 10 && confirmPending) {
                confirmPending = !confirmPending;
                closeMenu();
                handled = true;
            }
            if (handled) {
                return;
            }
            this.activeMenu.handleKey(action);
            return;
        }
        if (screenState == 2) {
            skipIntro();
            return;
        }
        // Of these two tests only screenState == 4 affects the result.
        if (screenState != 3 && screenState == 4) {
            switch (action) {
                case 1:
                    if (inputMode == 1) {
                        boolean wasAbove = false;
                        // Steps the aim down by 80; if the angle started at or above 69120 and
                        // ends below it, it is held at 69120. For example 69150 becomes 69070,
                        // then 69120.
                        if (angles[0] >= 69120) {
                            wasAbove = true;
                        }
                        angles[0] -= 80;
                        angles[0] = normalizeAngle(angles[0]);
                        if (wasAbove && angles[0] < 69120) {
                            angles[0] = 69120;
                        }
                    }
                    break;
                case 2:
                    if (inputMode == 1) {
                        boolean wasBelow = false;
                        // Mirror of case 1: an angle that started at or below 23040 and rises past
                        // it is held there, so 23000 becomes 23080, then 23040.
                        if (angles[0] <= 23040) {
                            wasBelow = true;
                        }
                        angles[0] += 80;
                        angles[0] = normalizeAngle(angles[0]);
                        if (wasBelow && angles[0] > 23040) {
                            angles[0] = 23040;
                        }
                    }
                    break;
                case 3:
                    if (inputMode == 1) {
                        // Power moves in steps of 80 and is clamped to 10240..17920.
                        powers[0] -= 80;
                        if (powers[0] < 10240) {
                            powers[0] = 10240;
                        }
                    }
                    break;
                case 4:
                    if (inputMode == 1) {
                        powers[0] += 80;
                        if (powers[0] > 17920) {
                            powers[0] = 17920;
                        }
                    }
                    break;
                case 5:
                    pauseRequested = true;
                    break;
                case 6:
                    if (inputMode == 0) {
                        closeOptions();
                        break;
                    }
                    // Cancels any shot in flight, and in game mode 2 also passes the turn to the
                    // next player. It then opens options, except in game mode 2 once attemptCount
                    // has reached 3.
                    if (inputMode == 1 && cursorCount > 0) {
                        skipRequested = false;
                        if (shotStates[0] != 0) {
                            stepTimer = 0;
                            stepState = 0;
                            resetShot();
                            if (gameMode == 2) {
                                nextPlayer();
                                prepareTurn();
                            }
                        }
                        if (gameMode != 2 || attemptCount < 3) {
                            inputMode = 0;
                            optionsShown = true;
                            overviewMode = false;
                            updateSoftkeys();
                        }
                    }
                    break;
                case 7:
                case 15:
                    if (inputMode == 0) {
                        closeOptions();
                        updateSoftkeys();
                        break;
                    }
                    if (inputMode == 1) {
                        // While the overview is showing, this action only leaves it and restores
                        // the normal view.
                        if (overviewMode) {
                            overviewMode = false;
                            viewOffsetX = 0;
                            viewY = viewBaseY;
                            updateSoftkeys();
                            break;
                        }
                        if (shotStates[0] == 0) {
                            // launch: apply strength and percentage to the chosen power
                            shotStates[0] = 3;
                            shotStates[1] = 3;
                            stepTimer = 0;
                            stepState = 1;
                            stepDelay = 550;
                            landed = false;
                            // Scales both players' power by strength and then by percentage,
                            // multiplying before dividing to keep integer precision. Power 14000
                            // with strength 1 and 90 percent gives 14000 * 11 / 10 = 15400, then
                            // 15400 * 90 / 100 = 13860.
                            for (int p = 0; p < 2; p++) {
                                powers[p] *= strengthLevels[p] + 10;
                                powers[p] /= 10;
                                powers[p] *= powerPercents[p];
                                powers[p] /= 100;
                                speedX[p] = componentX(angles[p], powers[p]);
                                speedY[p] = componentY(angles[p], powers[p]);
                            }
                            // Picks the launch animation frame from the scaled local power: up to
                            // 12160 gives 538, up to 14080 gives 543, up to 16000 gives 549, and
                            // above that gives 557. So 13860 gives 543.
                            launchFrame = 538;
                            if (powers[0] > 12160) {
                                launchFrame = 543;
                            }
                            if (powers[0] > 14080) {
                                launchFrame = 549;
                            }
                            if (powers[0] > 16000) {
                                launchFrame = 557;
                            }
                            if (soundEnabled && Display2.isSoundOn()) {
                                Display2.playSound(43);
                            }
                            // Entry 2 of unlockFlags drops back to 0 on every launch unless it is
                            // already 127.
                            if (unlockFlags[2] < 127) {
                                unlockFlags[2] = 0;
                            }
                            updateSoftkeys();
                            break;
                        }
                        // A shot just launched (state 3) only refreshes the softkeys; state 2
                        // finishes the shot; any other non-zero state asks for a skip.
                        if (shotStates[0] != 3) {
                            if (shotStates[0] != 2) {
                                skipRequested = true;
                                updateSoftkeys();
                                break;
                            }
                            finishShot();
                        }
                    }
                    updateSoftkeys();
                    break;
                case 20:
                    // Overview toggles only in modes 0 or 1, with no shot in flight, and with at
                    // least one hint or powerup. The assignment inside the if flips overviewMode,
                    // and entering resets the timer.
                    if (inputMode != 1 && inputMode != 0 || shotStates[0] != 0 || hintCount <= 0 && powerupCount <= 0) {
                        break;
                    }
                    if (overviewMode = !overviewMode) {
                        overviewTimer = 0;
                        startOverview();
                        break;
                    }
                    viewOffsetX = 0;
                    viewY = viewBaseY;
                    break;
                default:
                    break;
            }
            // This second switch runs after the first one for the same action and reads inputMode
            // again.
            if (inputMode == 0) {
                switch (action) {
                    case 1:
                        // The cursor wraps: with cursorCount 4, moving up from row 0 goes to row
                        // 3.
                        if (--cursorIndex == -1) {
                            cursorIndex = cursorCount - 1;
                            return;
                        }
                        break;
                    case 2:
                        if (++cursorIndex == cursorCount) {
                            cursorIndex = 0;
                            return;
                        }
                        break;
                    case 3:
                        if (cursorIndex == 0) {
                            // Strength cycles through 0..2 in both directions, and strengthLevel
                            // mirrors player 0's value.
                            strengthLevels[0]--;
                            if (strengthLevels[0] < 0) {
                                strengthLevels[0] = 2;
                            }
                            strengthLevel = strengthLevels[0];
                            return;
                        }
                        if (cursorIndex == 1) {
                            // Height moves in steps of 80, clamped to 46336..66560, and refreshes
                            // the preview.
                            heights[0] -= 80;
                            if (heights[0] < 46336) {
                                heights[0] = 46336;
                            }
                            updatePreview();
                            return;
                        }
                        if (cursorIndex == 2) {
                            // Style cycles through 0..2; updatePreview is called before styleLevel
                            // is updated to the new value.
                            styleLevels[0]--;
                            if (styleLevels[0] < 0) {
                                styleLevels[0] = 2;
                            }
                            updatePreview();
                            styleLevel = styleLevels[0];
                            return;
                        }
                        // modeIndex cycles through 0..2 in both directions.
                        if (cursorIndex == 3 && --modeIndex < 0) {
                            modeIndex = 2;
                            return;
                        }
                        break;
                    case 4:
                        if (cursorIndex == 0) {
                            strengthLevels[0]++;
                            if (strengthLevels[0] > 2) {
                                strengthLevels[0] = 0;
                            }
                            strengthLevel = strengthLevels[0];
                            return;
                        }
                        if (cursorIndex == 1) {
                            heights[0] += 80;
                            if (heights[0] > 66560) {
                                heights[0] = 66560;
                            }
                            updatePreview();
                            return;
                        }
                        if (cursorIndex == 2) {
                            styleLevels[0]++;
                            if (styleLevels[0] > 2) {
                                styleLevels[0] = 0;
                            }
                            updatePreview();
                            styleLevel = styleLevels[0];
                            return;
                        }
                        if (cursorIndex == 3 && ++modeIndex > 2) {
                            modeIndex = 0;
                            return;
                        }
                        break;
                    case 10:
                        // Rows 0 to 3 open menus 111 to 114 in order.
                        if (cursorIndex == 0) {
                            openMenu(111);
                            return;
                        }
                        if (cursorIndex == 1) {
                            openMenu(112);
                            return;
                        }
                        if (cursorIndex == 2) {
                            openMenu(113);
                            return;
                        }
                        if (cursorIndex == 3) {
                            openMenu(114);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
