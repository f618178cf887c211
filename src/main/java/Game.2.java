/*
 * Builds every menu screen of the game into one reused `Layer` and makes it the current menu. The
 * build runs in a fixed order: reset the layer, apply default layout settings that depend on
 * `screenState`, add a title, soft buttons and entries for the requested menu id from the static progress
 * and result fields, then lay out, switch `Assets` state and flush. The id of the menu just built
 * is kept in `lastMenuId`. Several cases read that value before it is overwritten, so the previous
 * menu decides button targets and whether lists are regenerated.
 */
import javax.microedition.lcdui.Image;

/**
 * Progress, scores and achievement data live in static fields, so all instances share them; only
 * the menu references, `screenState` and `selection` belong to an instance.
 */
public final class Game {

    private static final boolean soundEnabled;
    private static int[] musicIds;
    /**
     * Null until the first `buildMenu` call; after that it always refers to the same object as
     * `screenMenu`.
     */
    private Layer activeMenu = null;
    /**
     * A single layer is cleared and refilled for every menu, so anything still holding it sees the
     * newly built contents.
     */
    private Layer screenMenu = new Layer();
    /**
     * Starts at 1; the value 4 switches `buildMenu` to the height-capped layout branch at the top
     * and bottom of the method.
     */
    private int screenState = 1;
    /**
     * Holds the id of the last menu built; cases 20, 23 and 27 read it to tell which menu the user
     * came from.
     */
    private static int lastMenuId;
    /**
     * Chooses the target of button 0 in menu 20 when it is reached from menu 51 (0, 1, anything
     * else); menu 29 resets it to -1.
     */
    private static int pendingDifficulty;
    /**
     * Shared index into `images`, `adLinks` and `adDescriptions` for menu 41, so all three arrays must
     * be at least this long.
     */
    private static byte currentAdIndex;
    /**
     * Offset set by menu 18 so that `careerLevel - levelListOffset` is the child index of the current
     * level's row.
     */
    private static int levelListOffset;
    private static int lastDir;
    private static byte achievementIndex;
    private int selection;
    private static int layoutType;
    private static Image[] images;
    private static String[] adDescriptions;
    private static String[] adLinks;
    private static boolean adLoaded;
    private static int cursorCount;
    private static int[] noticeIds;
    /**
     * `flightDistance` and `maxHeight` are displayed shifted right by 19 and `spinTotal` by 8, e.g.
     * 1048576 >> 19 shows 2.
     */
    private static int flightDistance;
    private static int maxHeight;
    private static int spinTotal;
    private static int targetHitScore;
    private static int ringScore;
    private static int bestDistance;
    private static int bestHeight;
    private static int bestSpin;
    private static int highScore;
    /**
     * Per-achievement state where 127 means unlocked: menu 10 shows the achievement name only at
     * 127, and menu 34 unlocks only while the flag is below 127.
     */
    private static byte[] achievementProgress;
    /**
     * Text ids of the achievements, also compared with `noticeIds[0]` in menu 44 to find which icon
     * to show.
     */
    private static short[] achievementNameIds;
    /**
     * May be null; every use below checks for null before indexing it.
     */
    private static final int[] achievementIconIds;
    private static short[] achievementDescriptionIds;
    private static int lessonIndex;
    private static int gameMode;
    /**
     * Band index derived as `unlockedLevel / 25` in menu 29; it selects the 25-entry band in menu 18
     * and the message texts in menu 34.
     */
    private static byte careerDifficulty;
    /**
     * Highest reached entry; -1 means none, which hides the continue-style entries in menus 19 and
     * 29.
     */
    private static byte unlockedLevel;
    private static byte unlockedDifficulty;
    private static byte careerLevel;
    private static int accumulated;
    private static int bestPending;
    private static int distanceGoal;
    private static int heightGoal;
    private static int spinGoal;
    private static int targetGoal;
    private static int ringGoal;
    private static boolean levelGoalsMet;
    private static boolean newHighScore;
    /**
     * One-shot flags: menu 48 shows the matching record line once and clears the flag straight
     * away.
     */
    private static boolean newDistanceBest;
    private static boolean newHeightBest;
    private static boolean newSpinBest;
    /**
     * Set to 17 whenever menu 24 is built.
     */
    private static int nextPageId;

    // Rebuilds the menu layer for the given menu id and makes it the current menu.
    private void buildMenu(int menuId) {
        // The layer is reused, so it is cleared and its focus and parent links are dropped first.
        // Otherwise entries or links from the previous menu would survive into this one.
        this.screenMenu.clear();
        this.screenMenu.setStyle(0);
        this.screenMenu.setStyle(1);
        this.screenMenu.focus = null;
        this.screenMenu.parent = null;
        this.screenMenu.menuId = menuId;
        // These defaults apply to every menu. Cases 17, 41 and 42 override keys 9 and 13 again
        // after this point.
        this.screenMenu.put(9, 45);
        this.screenMenu.set(13, 46);
        // Outside screenState 4 a fixed set of values is applied. The key-18 value is added only when
        // `Assets.getBarHeight()` returns 0.
        if (this.screenState != 4) {
            this.screenMenu.set(6, 5);
            this.screenMenu.set(8, 5);
            this.screenMenu.set(15, 11);
            this.screenMenu.set(16, 11);
            if (Assets.getBarHeight() == 0) {
                this.screenMenu.set(18, 14);
            }
        }
        // In screenState 4, key 12 gets 75% of the screen height left above the bar, e.g. (320 - 40) * 75
        // / 100 = 210.
        if (this.screenState == 4) {
            this.screenMenu.set(12, (Assets.screenHeight - Assets.getBarHeight()) * 75 / 100);
            this.screenMenu.set(4, 64);
        }
        switch (menuId) {
            // Shows the stored best values, then the achievement picked by `achievementIndex`. Its own text
            // id is used when the flag is 127; otherwise the fixed text 90 is shown. `achievementIndex` must
            // be a valid index into `achievementProgress`, `achievementNameIds` and
            // `achievementDescriptionIds`.
            case 10: {
                this.screenMenu.addTitle(Assets.text(22), -1, 1);
                this.screenMenu.addButton(1, Assets.text(6), 0, 17, true);
                this.screenMenu.put(1, 0);
                this.screenMenu.put(13, 12);
                this.screenMenu.add(new Actor(" " + bestDistance, 153, this.screenMenu, -1));
                this.screenMenu.add(new Actor(" " + bestHeight, 154, this.screenMenu, -1));
                this.screenMenu.add(new Actor(" " + bestSpin, 156, this.screenMenu, -1));
                this.screenMenu.add(new Actor(Assets.format(78, new String[]{"" + highScore}), -1, this.screenMenu, -1));
                this.screenMenu.add(new Actor(Assets.text(101), -1, this.screenMenu, -1));
                this.screenMenu.put(1, 8);
                this.screenMenu.add(new Actor(Assets.text(achievementProgress[achievementIndex] == 127 ? achievementNameIds[achievementIndex] : 90), -1, this.screenMenu, -1));
                // Moves the child at index 5 to 32 beyond the layer's key-12 value; the index
                // depends on how many entries were added above, so reordering those adds changes
                // which child moves.
                this.screenMenu.get(5).put(12, this.screenMenu.getValue(12) + 32);
                this.screenMenu.add(new Actor(Assets.text(achievementDescriptionIds[achievementIndex]), -1, this.screenMenu, -1));
                break;
            }
            case 14:
            case 15: {
                String locale;
                String[][] locales = Assets.getLocales();
                // Menu 14 matches the first two characters of the device locale against column 1
                // of each locale row; e.g. "en-US" becomes "en". The loop does not stop at a
                // match, so the last matching row wins. A null property leaves the locale
                // unchanged.
                if (menuId == 14 && (locale = System.getProperty("microedition.locale")) != null) {
                    if (locale.length() > 2) {
                        locale = locale.substring(0, 2);
                    }
                    for (int i = 0; i < locales.length; ++i) {
                        if (!locales[i][1].startsWith(locale)) continue;
                        Assets.setLocale(i);
                    }
                }
                this.screenMenu.addTitle(null, -1, 1);
                // Column 2 of the active locale's row labels button 0; column 0 of each row is the
                // list text.
                this.screenMenu.addButton(0, locales[Assets.getLocale()][2], 0, -2, true);
                if (menuId == 15) {
                    this.screenMenu.addButton(1, Assets.text(6), 0, 19, true);
                }
                this.screenMenu.put(5, 256);
                for (int i = 0; i < locales.length; ++i) {
                    Actor actor = new Actor(locales[i][0], -1, this.screenMenu, 2);
                    // Only menu 14 stores column 2 of each row in the entry's `link`.
                    if (menuId == 14) {
                        actor.link = locales[i][2];
                    }
                    this.screenMenu.add(actor);
                }
                if (menuId == 15) {
                    // Menu 15 preselects the active locale so the list opens on the current
                    // choice.
                    this.screenMenu.select(Assets.getLocale());
                }
                if (menuId == 14) {
                    // In menu 14 the last locale entry alone gets key 9 set to 47 and is re-put at
                    // its own current X and Y.
                    this.screenMenu.get(this.screenMenu.lastIndex()).put(9, 47);
                    this.screenMenu.get(this.screenMenu.lastIndex()).put(this.screenMenu.get(this.screenMenu.lastIndex()).getX(), this.screenMenu.get(this.screenMenu.lastIndex()).getY());
                }
                this.screenMenu.set(5, 128);
                break;
            }
            case 16: {
                this.screenMenu.addTitle(Assets.text(18), -1, 1);
                this.screenMenu.addButton(0, Assets.text(8), 0, 3, false);
                this.screenMenu.addButton(1, Assets.text(9), 0, 4, false);
                this.screenMenu.add(new Actor(Assets.text(20), -1, this.screenMenu, -1));
                break;
            }
            case 17: {
                this.screenMenu.put(9, 46);
                this.screenMenu.set(13, 46);
                this.screenMenu.set(6, 43 - Assets.scale(46));
                this.screenMenu.set(7, 6);
                this.screenMenu.addTitle(Assets.text(18), -1, 1);
                this.screenMenu.put(5, 256);
                this.screenMenu.addButton(0, Assets.text(4), 0, -2, true);
                this.screenMenu.addButton(1, Assets.text(5), 0, 23, false);
                this.screenMenu.add(new Actor(Assets.text(21), -1, this.screenMenu, 29));
                // The extra entry appears only when `adLoaded` is true, which shifts the index of
                // every later entry by one.
                if (adLoaded) {
                    this.screenMenu.add(new Actor(Assets.text(103), -1, this.screenMenu, 39));
                }
                this.screenMenu.add(new Actor(Assets.text(22), -1, this.screenMenu, 10));
                this.screenMenu.add(new Actor(Assets.text(23), -1, this.screenMenu, 19));
                this.screenMenu.add(new Actor(Assets.text(24), -1, this.screenMenu, 22));
                this.screenMenu.add(new Actor(Assets.text(25), -1, this.screenMenu, 21));
                this.screenMenu.add(new Actor(Assets.text(5), -1, this.screenMenu, 23));
                this.screenMenu.set(5, 128);
                break;
            }
            case 18: {
                this.screenMenu.addTitle(Assets.text(19), -1, 1);
                this.screenMenu.addButton(0, Assets.text(4), 0, -2, true);
                this.screenMenu.addButton(1, Assets.text(6), 0, 29, true);
                this.screenMenu.put(5, 256);
                // Menu 18 lists five groups of five entries inside a 25-wide band that starts at
                // `start` = 25 * `careerDifficulty` (0, 25 or 50). A group header gets image 163 when
                // `unlockedLevel` has not reached the group's start.
                int start = 0;
                if (careerDifficulty == 1) {
                    start = 25;
                }
                if (careerDifficulty == 2) {
                    start = 50;
                }
                this.screenMenu.put(9, 46);
                this.screenMenu.add(new Actor(Assets.text(31), -1, this.screenMenu, -1));
                this.screenMenu.put(9, 45);
                // Only the group holding `careerLevel` is expanded, from its start up to
                // `unlockedLevel` and at most five rows. `levelListOffset` becomes `start` minus the group
                // number, so headers before the rows are counted. Trace with careerDifficulty 0, careerLevel
                // 7 and unlockedLevel 8: group 2 (`start` = 5) expands rows 6 to 9 and
                // `levelListOffset` = 3. The selection is then child 4, the row for entry 8.
                if (careerLevel - start >= 0 && careerLevel - start <= 4) {
                    for (int i = start; i <= unlockedLevel && i <= start + 4; ++i) {
                        // The added constant continues the numbering across groups, e.g. i = 5 in
                        // the second group shows 5 - 5 + 6 = 6.
                        this.screenMenu.add(new Actor(Assets.format(36, new String[]{"" + (i - start + 1)}), -1, this.screenMenu, 47));
                    }
                    levelListOffset = start - 1;
                }
                start += 5;
                this.screenMenu.put(9, 46);
                this.screenMenu.add(new Actor(Assets.text(32), unlockedLevel - start >= 0 ? -1 : 163, this.screenMenu, -1));
                this.screenMenu.put(9, 45);
                if (careerLevel - start >= 0 && careerLevel - start <= 4) {
                    for (int i = start; i <= unlockedLevel && i <= start + 4; ++i) {
                        this.screenMenu.add(new Actor(Assets.format(36, new String[]{"" + (i - start + 6)}), -1, this.screenMenu, 47));
                    }
                    levelListOffset = start - 2;
                }
                start += 5;
                this.screenMenu.put(9, 46);
                this.screenMenu.add(new Actor(Assets.text(33), unlockedLevel - start >= 0 ? -1 : 163, this.screenMenu, -1));
                this.screenMenu.put(9, 45);
                if (careerLevel - start >= 0 && careerLevel - start <= 4) {
                    for (int i = start; i <= unlockedLevel && i <= start + 4; ++i) {
                        this.screenMenu.add(new Actor(Assets.format(36, new String[]{"" + (i - start + 11)}), -1, this.screenMenu, 47));
                    }
                    levelListOffset = start - 3;
                }
                start += 5;
                this.screenMenu.put(9, 46);
                this.screenMenu.add(new Actor(Assets.text(34), unlockedLevel - start >= 0 ? -1 : 163, this.screenMenu, -1));
                this.screenMenu.put(9, 45);
                if (careerLevel - start >= 0 && careerLevel - start <= 4) {
                    for (int i = start; i <= unlockedLevel && i <= start + 4; ++i) {
                        this.screenMenu.add(new Actor(Assets.format(36, new String[]{"" + (i - start + 16)}), -1, this.screenMenu, 47));
                    }
                    levelListOffset = start - 4;
                }
                start += 5;
                this.screenMenu.put(9, 46);
                this.screenMenu.add(new Actor(Assets.text(35), unlockedLevel - start >= 0 ? -1 : 163, this.screenMenu, -1));
                this.screenMenu.put(9, 45);
                if (careerLevel - start >= 0 && careerLevel - start <= 4) {
                    for (int i = start; i <= unlockedLevel && i <= start + 4; ++i) {
                        this.screenMenu.add(new Actor(Assets.format(36, new String[]{"" + (i - start + 21)}), -1, this.screenMenu, 47));
                    }
                    levelListOffset = start - 5;
                }
                // Selects only when the result is above 0, so the first header at child 0 is never
                // preselected.
                if (careerLevel - levelListOffset > 0) {
                    this.screenMenu.select(careerLevel - levelListOffset);
                }
                break;
            }
            case 19: {
                this.screenMenu.addTitle(Assets.text(23), -1, 1);
                this.screenMenu.addButton(0, Assets.text(4), 0, -2, true);
                this.screenMenu.addButton(1, Assets.text(6), 0, 17, true);
                this.screenMenu.put(5, 256);
                // The entry for text 26 is offered only once something has been reached; the next
                // entry's text depends on `Assets.isTouch()`.
                if (unlockedLevel > -1) {
                    this.screenMenu.add(new Actor(Assets.text(26), -1, this.screenMenu, 20));
                }
                this.screenMenu.add(new Actor(Assets.text(Assets.isTouch() ? 28 : 29), -1, this.screenMenu, 12));
                this.screenMenu.add(new Actor(Assets.text(17), -1, this.screenMenu, 15));
                this.screenMenu.set(5, 128);
                break;
            }
            case 20: {
                this.screenMenu.addTitle(Assets.text(26), -1, 1);
                // Reached from menu 51, the accept button targets 31, 32 or 33 by `pendingDifficulty` (0, 1,
                // other), matching the three entries of menu 51. Otherwise it targets 11 and the
                // back button targets 17.
                if (lastMenuId == 51) {
                    this.screenMenu.addButton(0, Assets.text(8), 0, pendingDifficulty == 0 ? 31 : (pendingDifficulty == 1 ? 32 : 33), false);
                    this.screenMenu.addButton(1, Assets.text(9), 0, 29, true);
                } else {
                    this.screenMenu.addButton(0, Assets.text(8), 0, 11, false);
                    this.screenMenu.addButton(1, Assets.text(9), 0, 17, true);
                }
                this.screenMenu.add(new Actor(Assets.text(27), -1, this.screenMenu, -1));
                break;
            }
            case 21: {
                this.screenMenu.addTitle(Assets.text(25), -1, 1);
                this.screenMenu.addButton(1, Assets.text(6), 0, 17, true);
                this.screenMenu.add(new Actor(Assets.format(38, new String[]{Assets.midlet.getAppProperty("MIDlet-Version")}), -1, this.screenMenu, -1));
                this.screenMenu.add(new Actor(Assets.text(39), -1, this.screenMenu, -1));
                break;
            }
            case 22: {
                this.screenMenu.addTitle(Assets.text(24), -1, 1);
                // The back target depends on the screenState: 24 in screenState 4, otherwise 17.
                this.screenMenu.addButton(1, Assets.text(6), 0, this.screenState == 4 ? 24 : 17, true);
                this.screenMenu.add(new Actor(Assets.text(37), -1, this.screenMenu, -1));
                break;
            }
            case 23: {
                // The title and both button targets depend on the previous menu: 17, 27 or any
                // other.
                if (lastMenuId == 17) {
                    this.screenMenu.addTitle(Assets.text(5), -1, 1);
                    this.screenMenu.addButton(0, Assets.text(8), 0, 9, false);
                    this.screenMenu.addButton(1, Assets.text(9), 0, 17, true);
                } else if (lastMenuId == 27) {
                    this.screenMenu.addTitle(Assets.text(45), -1, 1);
                    this.screenMenu.addButton(0, Assets.text(8), 0, 29, false);
                    this.screenMenu.addButton(1, Assets.text(9), 0, 27, true);
                } else {
                    this.screenMenu.addTitle(Assets.text(16), -1, 1);
                    this.screenMenu.addButton(0, Assets.text(8), 0, 5, false);
                    this.screenMenu.addButton(1, Assets.text(9), 0, 24, true);
                }
                this.screenMenu.add(new Actor(Assets.text(27), -1, this.screenMenu, -1));
                break;
            }
            case 24: {
                nextPageId = 17;
                this.screenMenu.addTitle(Assets.text(18), -1, 1);
                this.screenMenu.addButton(0, Assets.text(4), 0, -2, true);
                this.screenMenu.addButton(1, Assets.text(6), 0, 8, true);
                this.screenMenu.add(new Actor(Assets.text(30), -1, this.screenMenu, 8));
                // The entry whose text depends on `Assets.isTouch()` is offered only when
                // `musicIds` has been set.
                if (musicIds != null) {
                    this.screenMenu.add(new Actor(Assets.text(Assets.isTouch() ? 28 : 29), -1, this.screenMenu, 12));
                }
                this.screenMenu.add(new Actor(Assets.text(24), -1, this.screenMenu, 22));
                this.screenMenu.add(new Actor(Assets.text(16), -1, this.screenMenu, 23));
                this.screenMenu.set(5, 128);
                break;
            }
            case 25: {
                this.screenMenu.addTitle(Assets.text(46), -1, 1);
                this.screenMenu.addButton(0, Assets.text(21), 0, 38, true);
                this.screenMenu.addButton(1, Assets.text(6), 0, 50, true);
                // Menus 25, 26 and 27 share the list builder and pass kinds 0, 1 and 2; menu 26
                // first calls `loadPresetSlots`.
                Game.addRoundSummary(0, this.screenMenu);
                this.screenMenu.set(5, 128);
                break;
            }
            case 26: {
                Game.loadPresetSlots();
                this.screenMenu.addTitle(Assets.text(46), -1, 1);
                this.screenMenu.addButton(0, Assets.text(21), 0, 30, true);
                this.screenMenu.addButton(1, Assets.text(6), 0, 18, true);
                Game.addRoundSummary(1, this.screenMenu);
                break;
            }
            case 27: {
                // The list is regenerated unless the user returns from menu 23, so a list already
                // generated is kept.
                if (lastMenuId != 23) {
                    Game.pickRandomScenario();
                }
                this.screenMenu.addTitle(Assets.text(46), -1, 1);
                this.screenMenu.addButton(0, Assets.text(21), 0, 36, true);
                this.screenMenu.addButton(1, Assets.text(6), 0, 23, true);
                Game.addRoundSummary(2, this.screenMenu);
                break;
            }
            case 29: {
                this.screenMenu.addTitle(Assets.text(45), -1, 1);
                this.screenMenu.addButton(0, Assets.text(4), 0, -2, true);
                this.screenMenu.addButton(1, Assets.text(6), 0, 17, true);
                this.screenMenu.put(5, 256);
                // Resets `lessonIndex`, moves `careerLevel` to `unlockedLevel` and derives
                // `careerDifficulty` from it. For example, unlockedLevel 60 gives careerDifficulty 2,
                // and -1 gives -1 / 25 = 0 under Java's truncating division.
                lessonIndex = 0;
                this.screenMenu.add(new Actor(Assets.text(40), -1, this.screenMenu, 50));
                careerDifficulty = (byte) ((careerLevel = unlockedLevel) / 25);
                if (unlockedLevel > -1) {
                    this.screenMenu.add(new Actor(Assets.text(41), -1, this.screenMenu, 18));
                }
                pendingDifficulty = -1;
                this.screenMenu.add(new Actor(Assets.text(42), -1, this.screenMenu, 51));
                this.screenMenu.add(new Actor(Assets.text(43), -1, this.screenMenu, 37));
                this.screenMenu.add(new Actor(Assets.text(44), -1, this.screenMenu, 35));
                this.screenMenu.set(5, 128);
                break;
            }
            case 34: {
                this.screenMenu.addTitle(Assets.text(52), -1, 1);
                this.screenMenu.addButton(0, Assets.text(7), 0, 29, true);
                // The message names the tier for `careerDifficulty`. The matching achievement (5 + careerDifficulty) is
                // unlocked and shown only while its flag is below 127, so it appears once.
                this.screenMenu.add(new Actor(Assets.format(53, new String[]{careerDifficulty == 0 ? Assets.text(48) : (careerDifficulty == 1 ? Assets.text(49) : Assets.text(50))}), -1, this.screenMenu, -1));
                if (careerDifficulty == 0 && achievementProgress[5] < 127) {
                    Game.unlockAchievement(5);
                    this.screenMenu.add(new Actor(Assets.text(achievementNameIds[5]), -1, this.screenMenu, -1));
                    if (achievementIconIds != null) {
                        this.screenMenu.add(new Actor(null, achievementIconIds[5], this.screenMenu, -1));
                    }
                }
                if (careerDifficulty == 1 && achievementProgress[6] < 127) {
                    Game.unlockAchievement(6);
                    this.screenMenu.add(new Actor(Assets.text(achievementNameIds[6]), -1, this.screenMenu, -1));
                    if (achievementIconIds != null) {
                        this.screenMenu.add(new Actor(null, achievementIconIds[6], this.screenMenu, -1));
                    }
                }
                if (careerDifficulty == 2 && achievementProgress[7] < 127) {
                    Game.unlockAchievement(7);
                    this.screenMenu.add(new Actor(Assets.text(achievementNameIds[7]), -1, this.screenMenu, -1));
                    if (achievementIconIds != null) {
                        this.screenMenu.add(new Actor(null, achievementIconIds[7], this.screenMenu, -1));
                    }
                }
                // Below the top tier, a line naming the next tier is added: text 49 after careerDifficulty 0
                // and text 50 after careerDifficulty 1.
                if (careerDifficulty < 2) {
                    this.screenMenu.add(new Actor(Assets.format(54, new String[]{Assets.text(careerDifficulty < 1 ? 49 : 50)}), -1, this.screenMenu, -1));
                }
                break;
            }
            case 41: {
                this.screenMenu.put(9, 47);
                this.screenMenu.set(13, 46);
                this.screenMenu.addTitle("", -1, 1);
                this.screenMenu.set(6, Assets.scale(Assets.getFontHeight()));
                // The image height is added to key 7 only when an image exists for `currentAdIndex`; the
                // link button appears only when a link exists.
                if (Game.images[currentAdIndex] != null) {
                    this.screenMenu.set(7, Game.images[currentAdIndex].getHeight() + Assets.scale(Assets.getFontHeight()));
                }
                this.screenMenu.addButton(1, Assets.text(6), 0, 43, false);
                if (Game.adLinks[currentAdIndex] != null) {
                    this.screenMenu.addButton(0, Assets.text(108), 0, 42, true);
                }
                if (Game.adDescriptions[currentAdIndex] != null) {
                    String message = Game.adDescriptions[currentAdIndex];
                    // A message equal to the placeholder key for `currentAdIndex` is replaced by texts
                    // 104 to 107 for indexes 0 to 3; other indexes keep the raw placeholder.
                    if (message.equals("GMG_DESC" + currentAdIndex)) {
                        switch (currentAdIndex) {
                            case 0: {
                                message = Assets.text(104);
                                break;
                            }
                            case 1: {
                                message = Assets.text(105);
                                break;
                            }
                            case 2: {
                                message = Assets.text(106);
                                break;
                            }
                            case 3: {
                                message = Assets.text(107);
                                break;
                            }
                        }
                    }
                    this.screenMenu.add(new Actor(message, -1, this.screenMenu, -1));
                }
                break;
            }
            case 42: {
                this.screenMenu.put(9, 47);
                this.screenMenu.set(13, 46);
                this.screenMenu.addTitle("", -1, 1);
                this.screenMenu.set(6, Assets.scale(Assets.getFontHeight()));
                this.screenMenu.addButton(0, Assets.text(7), 0, 40, true);
                this.screenMenu.addButton(1, Assets.text(11), 0, 41, false);
                this.screenMenu.add(new Actor(Assets.text(109), -1, this.screenMenu, -1));
                break;
            }
            case 44: {
                this.screenMenu.addTitle("", -1, 1);
                this.screenMenu.addButton(0, Assets.text(7), 0, 46, true);
                this.screenMenu.add(new Actor(Assets.text(noticeIds[0]), -1, this.screenMenu, -1));
                if (achievementIconIds != null) {
                    // The loop bound is fixed at 8, so `achievementNameIds` and
                    // `achievementIconIds` need at least eight entries. Every achievement whose id
                    // equals `noticeIds[0]` adds its icon.
                    for (int i = 0; i < 8; ++i) {
                        if (noticeIds[0] != achievementNameIds[i]) continue;
                        this.screenMenu.add(new Actor(null, achievementIconIds[i], this.screenMenu, -1));
                    }
                }
                break;
            }
            case 48: {
                this.screenMenu.put(1, 0);
                this.screenMenu.put(13, 12);
                // The result screen depends on `gameMode`: 0 and 3 show raw values, 1 shows
                // progress against targets, and 2 shows the score and count.
                if (gameMode == 0) {
                    this.screenMenu.addTitle(Assets.text(40), -1, 1);
                    this.screenMenu.addButton(0, Assets.text(14), 0, 49, true);
                    this.screenMenu.addButton(1, Assets.text(13), 0, 45, true);
                    this.screenMenu.add(new Actor(" " + (flightDistance >> 19), 153, this.screenMenu, -1));
                    this.screenMenu.add(new Actor(" " + (maxHeight >> 19), 154, this.screenMenu, -1));
                    if (cursorCount > 1) {
                        this.screenMenu.add(new Actor(" " + (spinTotal >> 8), 156, this.screenMenu, -1));
                    }
                }
                if (gameMode == 1) {
                    // The entry number within its band is `careerLevel - careerDifficulty * 25`, plus 1 when
                    // the level was not cleared. For example, careerLevel 30 at careerDifficulty 1 gives 5,
                    // or 6 if not cleared.
                    int number = careerLevel - careerDifficulty * 75 / 3;
                    if (!levelGoalsMet) {
                        number++;
                    }
                    this.screenMenu.addTitle(Assets.format(36, new String[]{"" + number}), -1, 1);
                    this.screenMenu.addButton(0, Assets.text(13), 0, 45, true);
                    this.screenMenu.add(new Actor(Assets.text(levelGoalsMet ? 76 : 77), -1, this.screenMenu, -1));
                    // Each value/target line is shown only when its target is above 0, so targets
                    // of 0 hide the goal.
                    if (distanceGoal > 0) {
                        this.screenMenu.add(new Actor(" " + (flightDistance >> 19) + "/" + distanceGoal, 153, this.screenMenu, -1));
                    }
                    if (heightGoal > 0) {
                        this.screenMenu.add(new Actor(" " + (maxHeight >> 19) + "/" + heightGoal, 154, this.screenMenu, -1));
                    }
                    if (Game.spinGoal > 0) {
                        this.screenMenu.add(new Actor(" " + (spinTotal >> 8) + "/" + spinGoal, 156, this.screenMenu, -1));
                    }
                    if (Game.targetGoal > 0) {
                        this.screenMenu.add(new Actor(" " + targetHitScore + "/" + targetGoal, 152, this.screenMenu, -1));
                    }
                    if (Game.ringGoal > 0) {
                        this.screenMenu.add(new Actor(" " + ringScore + "/" + ringGoal, 155, this.screenMenu, -1));
                    }
                } else if (gameMode == 2) {
                    this.screenMenu.addTitle(Assets.text(43), -1, 1);
                    this.screenMenu.addButton(0, Assets.text(13), 0, 45, true);
                    this.screenMenu.add(new Actor(Assets.text(bestPending > 0 ? 76 : 77), -1, this.screenMenu, -1));
                    this.screenMenu.add(new Actor(Assets.format(56, new String[]{"" + bestPending}), -1, this.screenMenu, -1));
                    this.screenMenu.add(new Actor(Assets.format(58, new String[]{"" + accumulated}), -1, this.screenMenu, -1));
                    if (newHighScore) {
                        this.screenMenu.put(9, 47);
                        this.screenMenu.add(new Actor(Assets.text(59), -1, this.screenMenu, -1));
                    }
                } else if (gameMode == 3) {
                    this.screenMenu.addTitle(Assets.text(44), -1, 1);
                    this.screenMenu.addButton(0, Assets.text(14), 0, 49, true);
                    this.screenMenu.addButton(1, Assets.text(15), 0, 45, true);
                    this.screenMenu.add(new Actor(" " + (flightDistance >> 19), 153, this.screenMenu, -1));
                    this.screenMenu.add(new Actor(" " + (maxHeight >> 19), 154, this.screenMenu, -1));
                    this.screenMenu.add(new Actor(" " + (spinTotal >> 8), 156, this.screenMenu, -1));
                }
                // Except in mode 0, a record line is added for each pending flag, with the value
                // prefixed except in mode 3. The flag is cleared so the line is not repeated on
                // the next build.
                if (gameMode != 0) {
                    this.screenMenu.put(9, 47);
                    if (newDistanceBest) {
                        this.screenMenu.add(new Actor((gameMode == 3 ? "" : bestDistance + " ") + Assets.text(59), 153, this.screenMenu, -1));
                        newDistanceBest = false;
                    }
                    if (newHeightBest) {
                        this.screenMenu.add(new Actor((gameMode == 3 ? "" : bestHeight + " ") + Assets.text(59), 154, this.screenMenu, -1));
                        newHeightBest = false;
                    }
                    if (newSpinBest) {
                        this.screenMenu.add(new Actor((gameMode == 3 ? "" : bestSpin + " ") + Assets.text(59), 156, this.screenMenu, -1));
                        newSpinBest = false;
                    }
                }
                break;
            }
            case 50: {
                this.screenMenu.addTitle(Assets.text(40), -1, 1);
                this.screenMenu.addButton(0, Assets.text(4), 0, -2, true);
                this.screenMenu.addButton(1, Assets.text(6), 0, 29, true);
                this.screenMenu.put(5, 256);
                this.screenMenu.add(new Actor(Assets.text(64), -1, this.screenMenu, 25));
                this.screenMenu.add(new Actor(Assets.text(65), -1, this.screenMenu, 25));
                this.screenMenu.add(new Actor(Assets.text(66), -1, this.screenMenu, 25));
                this.screenMenu.add(new Actor(Assets.text(67), -1, this.screenMenu, 25));
                this.screenMenu.add(new Actor(Assets.text(68), -1, this.screenMenu, 25));
                this.screenMenu.add(new Actor(Assets.text(69), -1, this.screenMenu, 25));
                // Preselects `lessonIndex` only when it is one of the six entries, 0 to 5.
                if (lessonIndex > -1 && lessonIndex < 6) {
                    this.screenMenu.select(lessonIndex);
                }
                this.screenMenu.set(5, 128);
                break;
            }
            case 51: {
                this.screenMenu.addTitle(Assets.text(51), -1, 1);
                this.screenMenu.addButton(0, Assets.text(4), 0, -2, true);
                this.screenMenu.addButton(1, Assets.text(6), 0, 29, true);
                this.screenMenu.put(5, 256);
                this.screenMenu.add(new Actor(Assets.text(48), -1, this.screenMenu, 31));
                // Tiers above `unlockedDifficulty` get image 163 and are made unselectable. For example,
                // unlockedDifficulty 0 disables children 1 and 2; at 2 or above the loop does nothing.
                this.screenMenu.add(new Actor(Assets.text(49), unlockedDifficulty > 0 ? -1 : 163, this.screenMenu, 32));
                this.screenMenu.add(new Actor(Assets.text(50), unlockedDifficulty > 1 ? -1 : 163, this.screenMenu, 33));
                for (int i = unlockedDifficulty + 1; i < this.screenMenu.size(); ++i) {
                    this.screenMenu.get(i).selectable = false;
                }
                this.screenMenu.set(5, 128);
                break;
            }
            default: {
                break;
            }
        }
        if (this.screenState == 4) {
            // In screenState 4 the height is capped at 75% of the area above the bar when the content is
            // taller; a shorter menu gets the key-3 value 32 instead.
            if (this.screenMenu.height() > (Assets.screenHeight - Assets.getBarHeight()) * 75 / 100) {
                this.screenMenu.set(12, (Assets.screenHeight - Assets.getBarHeight()) * 75 / 100);
            } else {
                this.screenMenu.set(3, 32);
            }
        }
        this.screenMenu.set(2, 0);
        // `activeMenu` is assigned before `layout()`, `Assets.setState(2)` and `Assets.flush()`,
        // so the flush already works with the new menu.
        this.activeMenu = this.screenMenu;
        this.screenMenu.layout();
        Assets.setState(2);
        Assets.flush();
        // Only the result screen plays a sound, and only on touch devices. Sound 41 follows
        // success (level cleared or a positive bonus) and 40 follows failure.
        if (this.screenMenu.menuId == 48) {
            if (gameMode == 1 && Assets.isTouch()) {
                Assets.playSound(levelGoalsMet ? 41 : 40, 1);
            }
            if (gameMode == 2 && Assets.isTouch()) {
                Assets.playSound(bestPending > 0 ? 41 : 40, 1);
            }
        }
        // Recorded last so the next call can see which menu came before it.
        lastMenuId = this.activeMenu.menuId;
    }

}
