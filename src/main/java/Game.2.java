/*
 * Builds every menu screen of the game into one reused `Layer` and makes it the current menu. The
 * build runs in a fixed order: reset the layer, apply default layout settings that depend on
 * `mode`, add a title, soft buttons and entries for the requested menu id from the static progress
 * and result fields, then lay out, switch `Assets` state and flush. The id of the menu just built
 * is kept in `cursor`. Several cases read that value before it is overwritten, so the previous
 * menu decides button targets and whether lists are regenerated.
 */
import javax.microedition.lcdui.Image;

/**
 * Progress, scores and achievement data live in static fields, so all instances share them; only
 * the menu references, `mode` and `selection` belong to an instance.
 */
public final class Game {

    private static final boolean allowed;
    private static int[] baseIds;
    /**
     * Null until the first `buildMenu` call; after that it always refers to the same object as
     * `screenMenu`.
     */
    private Layer currentMenu = null;
    /**
     * A single layer is cleared and refilled for every menu, so anything still holding it sees the
     * newly built contents.
     */
    private Layer screenMenu = new Layer();
    /**
     * Starts at 1; the value 4 switches `buildMenu` to the height-capped layout branch at the top
     * and bottom of the method.
     */
    private int mode = 1;
    /**
     * Holds the id of the last menu built; cases 20, 23 and 27 read it to tell which menu the user
     * came from.
     */
    private static int cursor;
    /**
     * Chooses the target of button 0 in menu 20 when it is reached from menu 51 (0, 1, anything
     * else); menu 29 resets it to -1.
     */
    private static int pendingTier;
    /**
     * Shared index into `adImages`, `adLinks` and `messages` for menu 41, so all three arrays must
     * be at least this long.
     */
    private static byte adIndex;
    /**
     * Offset set by menu 18 so that `currentLevel - facing` is the child index of the current
     * level's row.
     */
    private static int facing;
    private static int lastDir;
    private static byte subState;
    private int selection;
    private static int layoutType;
    private static Image[] adImages;
    private static String[] messages;
    private static String[] adLinks;
    private static boolean adsLoaded;
    private static int distance;
    private static int[] levels;
    /**
     * `score` and `bestScore` are displayed shifted right by 19 and `combo` by 8, e.g. 1048576 >> 19
     * shows 2.
     */
    private static int score;
    private static int bestScore;
    private static int combo;
    private static int maxCombo;
    private static int lives;
    private static int level;
    private static int stage;
    private static int timeLeft;
    private static int bonus;
    /**
     * Per-achievement state where 127 means unlocked: menu 10 shows the achievement name only at
     * 127, and menu 34 unlocks only while the flag is below 127.
     */
    private static byte[] achievementFlags;
    /**
     * Text ids of the achievements, also compared with `levels[0]` in menu 44 to find which icon
     * to show.
     */
    private static short[] achievementIds;
    /**
     * May be null; every use below checks for null before indexing it.
     */
    private static final int[] icons;
    private static short[] types;
    private static int selectedItem;
    private static int gameMode;
    /**
     * Band index derived as `collected / 25` in menu 29; it selects the 25-entry band in menu 18
     * and the message texts in menu 34.
     */
    private static byte menuState;
    /**
     * Highest reached entry; -1 means none, which hides the continue-style entries in menus 19 and
     * 29.
     */
    private static byte collected;
    private static byte lastLevel;
    private static byte currentLevel;
    private static int eatenCount;
    private static int bonusScore;
    private static int levelIndex;
    private static int waveIndex;
    private static int spawnIndex;
    private static int waveTimer;
    private static int killCount;
    private static boolean levelCleared;
    private static boolean newBest;
    /**
     * One-shot flags: menu 48 shows the matching record line once and clears the flag straight
     * away.
     */
    private static boolean pendingA;
    private static boolean pendingB;
    private static boolean pendingC;
    /**
     * Set to 17 whenever menu 24 is built.
     */
    private static int playCount;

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
        // Outside mode 4 a fixed set of values is applied. The key-18 value is added only when
        // `Assets.getBarHeight()` returns 0.
        if (this.mode != 4) {
            this.screenMenu.set(6, 5);
            this.screenMenu.set(8, 5);
            this.screenMenu.set(15, 11);
            this.screenMenu.set(16, 11);
            if (Assets.getBarHeight() == 0) {
                this.screenMenu.set(18, 14);
            }
        }
        // In mode 4, key 12 gets 75% of the screen height left above the bar, e.g. (320 - 40) * 75
        // / 100 = 210.
        if (this.mode == 4) {
            this.screenMenu.set(12, (Assets.screenHeight - Assets.getBarHeight()) * 75 / 100);
            this.screenMenu.set(4, 64);
        }
        switch (menuId) {
            // Shows the stored best values, then the achievement picked by `subState`. Its own text
            // id is used when the flag is 127; otherwise the fixed text 90 is shown. `subState` must
            // be a valid index into `achievementFlags`, `achievementIds` and `types`.
            case 10: {
                this.screenMenu.addTitle(Assets.text(22), -1, 1);
                this.screenMenu.addButton(1, Assets.text(6), 0, 17, true);
                this.screenMenu.put(1, 0);
                this.screenMenu.put(13, 12);
                this.screenMenu.add(new Actor(" " + level, 153, this.screenMenu, -1));
                this.screenMenu.add(new Actor(" " + stage, 154, this.screenMenu, -1));
                this.screenMenu.add(new Actor(" " + timeLeft, 156, this.screenMenu, -1));
                this.screenMenu.add(new Actor(Assets.format(78, new String[]{"" + bonus}), -1, this.screenMenu, -1));
                this.screenMenu.add(new Actor(Assets.text(101), -1, this.screenMenu, -1));
                this.screenMenu.put(1, 8);
                this.screenMenu.add(new Actor(Assets.text(achievementFlags[subState] == 127 ? achievementIds[subState] : 90), -1, this.screenMenu, -1));
                // Moves the child at index 5 to 32 beyond the layer's key-12 value; the index
                // depends on how many entries were added above, so reordering those adds changes
                // which child moves.
                this.screenMenu.get(5).put(12, this.screenMenu.getValue(12) + 32);
                this.screenMenu.add(new Actor(Assets.text(types[subState]), -1, this.screenMenu, -1));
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
                // The extra entry appears only when `adsLoaded` is true, which shifts the index of
                // every later entry by one.
                if (adsLoaded) {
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
                // `start` = 25 * `menuState` (0, 25 or 50). A group header gets image 163 when
                // `collected` has not reached the group's start.
                int start = 0;
                if (menuState == 1) {
                    start = 25;
                }
                if (menuState == 2) {
                    start = 50;
                }
                this.screenMenu.put(9, 46);
                this.screenMenu.add(new Actor(Assets.text(31), -1, this.screenMenu, -1));
                this.screenMenu.put(9, 45);
                // Only the group holding `currentLevel` is expanded, from its start up to
                // `collected` and at most five rows. `facing` becomes `start` minus the group
                // number, so headers before the rows are counted. Trace with menuState 0, currentLevel
                // 7 and collected 8: group 2 (`start` = 5) expands rows 6 to 9 and `facing` = 3. The
                // selection is then child 4, the row for entry 8.
                if (currentLevel - start >= 0 && currentLevel - start <= 4) {
                    for (int i = start; i <= collected && i <= start + 4; ++i) {
                        // The added constant continues the numbering across groups, e.g. i = 5 in
                        // the second group shows 5 - 5 + 6 = 6.
                        this.screenMenu.add(new Actor(Assets.format(36, new String[]{"" + (i - start + 1)}), -1, this.screenMenu, 47));
                    }
                    facing = start - 1;
                }
                start += 5;
                this.screenMenu.put(9, 46);
                this.screenMenu.add(new Actor(Assets.text(32), collected - start >= 0 ? -1 : 163, this.screenMenu, -1));
                this.screenMenu.put(9, 45);
                if (currentLevel - start >= 0 && currentLevel - start <= 4) {
                    for (int i = start; i <= collected && i <= start + 4; ++i) {
                        this.screenMenu.add(new Actor(Assets.format(36, new String[]{"" + (i - start + 6)}), -1, this.screenMenu, 47));
                    }
                    facing = start - 2;
                }
                start += 5;
                this.screenMenu.put(9, 46);
                this.screenMenu.add(new Actor(Assets.text(33), collected - start >= 0 ? -1 : 163, this.screenMenu, -1));
                this.screenMenu.put(9, 45);
                if (currentLevel - start >= 0 && currentLevel - start <= 4) {
                    for (int i = start; i <= collected && i <= start + 4; ++i) {
                        this.screenMenu.add(new Actor(Assets.format(36, new String[]{"" + (i - start + 11)}), -1, this.screenMenu, 47));
                    }
                    facing = start - 3;
                }
                start += 5;
                this.screenMenu.put(9, 46);
                this.screenMenu.add(new Actor(Assets.text(34), collected - start >= 0 ? -1 : 163, this.screenMenu, -1));
                this.screenMenu.put(9, 45);
                if (currentLevel - start >= 0 && currentLevel - start <= 4) {
                    for (int i = start; i <= collected && i <= start + 4; ++i) {
                        this.screenMenu.add(new Actor(Assets.format(36, new String[]{"" + (i - start + 16)}), -1, this.screenMenu, 47));
                    }
                    facing = start - 4;
                }
                start += 5;
                this.screenMenu.put(9, 46);
                this.screenMenu.add(new Actor(Assets.text(35), collected - start >= 0 ? -1 : 163, this.screenMenu, -1));
                this.screenMenu.put(9, 45);
                if (currentLevel - start >= 0 && currentLevel - start <= 4) {
                    for (int i = start; i <= collected && i <= start + 4; ++i) {
                        this.screenMenu.add(new Actor(Assets.format(36, new String[]{"" + (i - start + 21)}), -1, this.screenMenu, 47));
                    }
                    facing = start - 5;
                }
                // Selects only when the result is above 0, so the first header at child 0 is never
                // preselected.
                if (currentLevel - facing > 0) {
                    this.screenMenu.select(currentLevel - facing);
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
                if (collected > -1) {
                    this.screenMenu.add(new Actor(Assets.text(26), -1, this.screenMenu, 20));
                }
                this.screenMenu.add(new Actor(Assets.text(Assets.isTouch() ? 28 : 29), -1, this.screenMenu, 12));
                this.screenMenu.add(new Actor(Assets.text(17), -1, this.screenMenu, 15));
                this.screenMenu.set(5, 128);
                break;
            }
            case 20: {
                this.screenMenu.addTitle(Assets.text(26), -1, 1);
                // Reached from menu 51, the accept button targets 31, 32 or 33 by `pendingTier` (0, 1,
                // other), matching the three entries of menu 51. Otherwise it targets 11 and the
                // back button targets 17.
                if (cursor == 51) {
                    this.screenMenu.addButton(0, Assets.text(8), 0, pendingTier == 0 ? 31 : (pendingTier == 1 ? 32 : 33), false);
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
                // The back target depends on the mode: 24 in mode 4, otherwise 17.
                this.screenMenu.addButton(1, Assets.text(6), 0, this.mode == 4 ? 24 : 17, true);
                this.screenMenu.add(new Actor(Assets.text(37), -1, this.screenMenu, -1));
                break;
            }
            case 23: {
                // The title and both button targets depend on the previous menu: 17, 27 or any
                // other.
                if (cursor == 17) {
                    this.screenMenu.addTitle(Assets.text(5), -1, 1);
                    this.screenMenu.addButton(0, Assets.text(8), 0, 9, false);
                    this.screenMenu.addButton(1, Assets.text(9), 0, 17, true);
                } else if (cursor == 27) {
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
                playCount = 17;
                this.screenMenu.addTitle(Assets.text(18), -1, 1);
                this.screenMenu.addButton(0, Assets.text(4), 0, -2, true);
                this.screenMenu.addButton(1, Assets.text(6), 0, 8, true);
                this.screenMenu.add(new Actor(Assets.text(30), -1, this.screenMenu, 8));
                // The entry whose text depends on `Assets.isTouch()` is offered only when
                // `baseIds` has been set.
                if (baseIds != null) {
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
                // first calls `loadTrack`.
                Game.buildInfoMenu(0, this.screenMenu);
                this.screenMenu.set(5, 128);
                break;
            }
            case 26: {
                Game.loadTrack();
                this.screenMenu.addTitle(Assets.text(46), -1, 1);
                this.screenMenu.addButton(0, Assets.text(21), 0, 30, true);
                this.screenMenu.addButton(1, Assets.text(6), 0, 18, true);
                Game.buildInfoMenu(1, this.screenMenu);
                break;
            }
            case 27: {
                // The list is regenerated unless the user returns from menu 23, so a list already
                // generated is kept.
                if (cursor != 23) {
                    Game.randomizeTrack();
                }
                this.screenMenu.addTitle(Assets.text(46), -1, 1);
                this.screenMenu.addButton(0, Assets.text(21), 0, 36, true);
                this.screenMenu.addButton(1, Assets.text(6), 0, 23, true);
                Game.buildInfoMenu(2, this.screenMenu);
                break;
            }
            case 29: {
                this.screenMenu.addTitle(Assets.text(45), -1, 1);
                this.screenMenu.addButton(0, Assets.text(4), 0, -2, true);
                this.screenMenu.addButton(1, Assets.text(6), 0, 17, true);
                this.screenMenu.put(5, 256);
                // Resets `selectedItem`, moves `currentLevel` to `collected` and derives `menuState` from
                // it. For example, collected 60 gives menuState 2, and -1 gives -1 / 25 = 0 under
                // Java's truncating division.
                selectedItem = 0;
                this.screenMenu.add(new Actor(Assets.text(40), -1, this.screenMenu, 50));
                menuState = (byte) ((currentLevel = collected) / 25);
                if (collected > -1) {
                    this.screenMenu.add(new Actor(Assets.text(41), -1, this.screenMenu, 18));
                }
                pendingTier = -1;
                this.screenMenu.add(new Actor(Assets.text(42), -1, this.screenMenu, 51));
                this.screenMenu.add(new Actor(Assets.text(43), -1, this.screenMenu, 37));
                this.screenMenu.add(new Actor(Assets.text(44), -1, this.screenMenu, 35));
                this.screenMenu.set(5, 128);
                break;
            }
            case 34: {
                this.screenMenu.addTitle(Assets.text(52), -1, 1);
                this.screenMenu.addButton(0, Assets.text(7), 0, 29, true);
                // The message names the tier for `menuState`. The matching achievement (5 + menuState) is
                // unlocked and shown only while its flag is below 127, so it appears once.
                this.screenMenu.add(new Actor(Assets.format(53, new String[]{menuState == 0 ? Assets.text(48) : (menuState == 1 ? Assets.text(49) : Assets.text(50))}), -1, this.screenMenu, -1));
                if (menuState == 0 && achievementFlags[5] < 127) {
                    Game.grantAchievement(5);
                    this.screenMenu.add(new Actor(Assets.text(achievementIds[5]), -1, this.screenMenu, -1));
                    if (icons != null) {
                        this.screenMenu.add(new Actor(null, icons[5], this.screenMenu, -1));
                    }
                }
                if (menuState == 1 && achievementFlags[6] < 127) {
                    Game.grantAchievement(6);
                    this.screenMenu.add(new Actor(Assets.text(achievementIds[6]), -1, this.screenMenu, -1));
                    if (icons != null) {
                        this.screenMenu.add(new Actor(null, icons[6], this.screenMenu, -1));
                    }
                }
                if (menuState == 2 && achievementFlags[7] < 127) {
                    Game.grantAchievement(7);
                    this.screenMenu.add(new Actor(Assets.text(achievementIds[7]), -1, this.screenMenu, -1));
                    if (icons != null) {
                        this.screenMenu.add(new Actor(null, icons[7], this.screenMenu, -1));
                    }
                }
                // Below the top tier, a line naming the next tier is added: text 49 after menuState 0
                // and text 50 after menuState 1.
                if (menuState < 2) {
                    this.screenMenu.add(new Actor(Assets.format(54, new String[]{Assets.text(menuState < 1 ? 49 : 50)}), -1, this.screenMenu, -1));
                }
                break;
            }
            case 41: {
                this.screenMenu.put(9, 47);
                this.screenMenu.set(13, 46);
                this.screenMenu.addTitle("", -1, 1);
                this.screenMenu.set(6, Assets.scale(Assets.getFontHeight()));
                // The image height is added to key 7 only when an image exists for `adIndex`; the
                // link button appears only when a link exists.
                if (Game.adImages[adIndex] != null) {
                    this.screenMenu.set(7, Game.adImages[adIndex].getHeight() + Assets.scale(Assets.getFontHeight()));
                }
                this.screenMenu.addButton(1, Assets.text(6), 0, 43, false);
                if (Game.adLinks[adIndex] != null) {
                    this.screenMenu.addButton(0, Assets.text(108), 0, 42, true);
                }
                if (Game.messages[adIndex] != null) {
                    String message = Game.messages[adIndex];
                    // A message equal to the placeholder key for `adIndex` is replaced by texts
                    // 104 to 107 for indexes 0 to 3; other indexes keep the raw placeholder.
                    if (message.equals("GMG_DESC" + adIndex)) {
                        switch (adIndex) {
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
                this.screenMenu.add(new Actor(Assets.text(levels[0]), -1, this.screenMenu, -1));
                if (icons != null) {
                    // The loop bound is fixed at 8, so `achievementIds` and `icons` need at least
                    // eight entries. Every achievement whose id equals `levels[0]` adds its icon.
                    for (int i = 0; i < 8; ++i) {
                        if (levels[0] != achievementIds[i]) continue;
                        this.screenMenu.add(new Actor(null, icons[i], this.screenMenu, -1));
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
                    this.screenMenu.add(new Actor(" " + (score >> 19), 153, this.screenMenu, -1));
                    this.screenMenu.add(new Actor(" " + (bestScore >> 19), 154, this.screenMenu, -1));
                    if (distance > 1) {
                        this.screenMenu.add(new Actor(" " + (combo >> 8), 156, this.screenMenu, -1));
                    }
                }
                if (gameMode == 1) {
                    // The entry number within its band is `currentLevel - menuState * 25`, plus 1 when
                    // the level was not cleared. For example, currentLevel 30 at menuState 1 gives 5,
                    // or 6 if not cleared.
                    int number = currentLevel - menuState * 75 / 3;
                    if (!levelCleared) {
                        number++;
                    }
                    this.screenMenu.addTitle(Assets.format(36, new String[]{"" + number}), -1, 1);
                    this.screenMenu.addButton(0, Assets.text(13), 0, 45, true);
                    this.screenMenu.add(new Actor(Assets.text(levelCleared ? 76 : 77), -1, this.screenMenu, -1));
                    // Each value/target line is shown only when its target is above 0, so targets
                    // of 0 hide the goal.
                    if (levelIndex > 0) {
                        this.screenMenu.add(new Actor(" " + (score >> 19) + "/" + levelIndex, 153, this.screenMenu, -1));
                    }
                    if (waveIndex > 0) {
                        this.screenMenu.add(new Actor(" " + (bestScore >> 19) + "/" + waveIndex, 154, this.screenMenu, -1));
                    }
                    if (Game.spawnIndex > 0) {
                        this.screenMenu.add(new Actor(" " + (combo >> 8) + "/" + spawnIndex, 156, this.screenMenu, -1));
                    }
                    if (Game.waveTimer > 0) {
                        this.screenMenu.add(new Actor(" " + maxCombo + "/" + waveTimer, 152, this.screenMenu, -1));
                    }
                    if (Game.killCount > 0) {
                        this.screenMenu.add(new Actor(" " + lives + "/" + killCount, 155, this.screenMenu, -1));
                    }
                } else if (gameMode == 2) {
                    this.screenMenu.addTitle(Assets.text(43), -1, 1);
                    this.screenMenu.addButton(0, Assets.text(13), 0, 45, true);
                    this.screenMenu.add(new Actor(Assets.text(bonusScore > 0 ? 76 : 77), -1, this.screenMenu, -1));
                    this.screenMenu.add(new Actor(Assets.format(56, new String[]{"" + bonusScore}), -1, this.screenMenu, -1));
                    this.screenMenu.add(new Actor(Assets.format(58, new String[]{"" + eatenCount}), -1, this.screenMenu, -1));
                    if (newBest) {
                        this.screenMenu.put(9, 47);
                        this.screenMenu.add(new Actor(Assets.text(59), -1, this.screenMenu, -1));
                    }
                } else if (gameMode == 3) {
                    this.screenMenu.addTitle(Assets.text(44), -1, 1);
                    this.screenMenu.addButton(0, Assets.text(14), 0, 49, true);
                    this.screenMenu.addButton(1, Assets.text(15), 0, 45, true);
                    this.screenMenu.add(new Actor(" " + (score >> 19), 153, this.screenMenu, -1));
                    this.screenMenu.add(new Actor(" " + (bestScore >> 19), 154, this.screenMenu, -1));
                    this.screenMenu.add(new Actor(" " + (combo >> 8), 156, this.screenMenu, -1));
                }
                // Except in mode 0, a record line is added for each pending flag, with the value
                // prefixed except in mode 3. The flag is cleared so the line is not repeated on
                // the next build.
                if (gameMode != 0) {
                    this.screenMenu.put(9, 47);
                    if (pendingA) {
                        this.screenMenu.add(new Actor((gameMode == 3 ? "" : level + " ") + Assets.text(59), 153, this.screenMenu, -1));
                        pendingA = false;
                    }
                    if (pendingB) {
                        this.screenMenu.add(new Actor((gameMode == 3 ? "" : stage + " ") + Assets.text(59), 154, this.screenMenu, -1));
                        pendingB = false;
                    }
                    if (pendingC) {
                        this.screenMenu.add(new Actor((gameMode == 3 ? "" : timeLeft + " ") + Assets.text(59), 156, this.screenMenu, -1));
                        pendingC = false;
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
                // Preselects `selectedItem` only when it is one of the six entries, 0 to 5.
                if (selectedItem > -1 && selectedItem < 6) {
                    this.screenMenu.select(selectedItem);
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
                // Tiers above `lastLevel` get image 163 and are made unselectable. For example,
                // lastLevel 0 disables children 1 and 2; at 2 or above the loop does nothing.
                this.screenMenu.add(new Actor(Assets.text(49), lastLevel > 0 ? -1 : 163, this.screenMenu, 32));
                this.screenMenu.add(new Actor(Assets.text(50), lastLevel > 1 ? -1 : 163, this.screenMenu, 33));
                for (int i = lastLevel + 1; i < this.screenMenu.size(); ++i) {
                    this.screenMenu.get(i).selectable = false;
                }
                this.screenMenu.set(5, 128);
                break;
            }
            default: {
                break;
            }
        }
        if (this.mode == 4) {
            // In mode 4 the height is capped at 75% of the area above the bar when the content is
            // taller; a shorter menu gets the key-3 value 32 instead.
            if (this.screenMenu.height() > (Assets.screenHeight - Assets.getBarHeight()) * 75 / 100) {
                this.screenMenu.set(12, (Assets.screenHeight - Assets.getBarHeight()) * 75 / 100);
            } else {
                this.screenMenu.set(3, 32);
            }
        }
        this.screenMenu.set(2, 0);
        // `currentMenu` is assigned before `layout()`, `Assets.setState(2)` and `Assets.flush()`,
        // so the flush already works with the new menu.
        this.currentMenu = this.screenMenu;
        this.screenMenu.layout();
        Assets.setState(2);
        Assets.flush();
        // Only the result screen plays a sound, and only on touch devices. Sound 41 follows
        // success (level cleared or a positive bonus) and 40 follows failure.
        if (this.screenMenu.menuId == 48) {
            if (gameMode == 1 && Assets.isTouch()) {
                Assets.playSound(levelCleared ? 41 : 40, 1);
            }
            if (gameMode == 2 && Assets.isTouch()) {
                Assets.playSound(bonusScore > 0 ? 41 : 40, 1);
            }
        }
        // Recorded last so the next call can see which menu came before it.
        cursor = this.currentMenu.menuId;
    }

}
