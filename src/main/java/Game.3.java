/*
 * Builds the game's info menus, soft keys and screen decorations, and turns key presses into menu
 * navigation or game actions. handleDraw is called with a phase code and a layer, and paints
 * backgrounds, frames, arrows, images or the achievement carousel for that layer. handleKey sends
 * a key to the open menu when activeMenu is set; otherwise it acts according to screenState. In
 * screenState 4, activePage picks between a setup phase (0), where cursorIndex chooses which option
 * the keys change, and an aiming phase (1), where yaw and pitch are adjusted and a shot is
 * launched. All of these read and write the shared static fields, so a menu rebuilt afterwards
 * shows the new values.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Part 3 of 9 of one long class. This part holds the menu building, key handling, and
// draw routines for the game screen. Other parts hold its remaining members.
// Used here, declared in other parts:
//   private void buildMenu(int kind)
//   private void stepScript()
//   private static void endAttempt()
//   private static void computeScore()
//   private static void resetRound()
//   private static void loadGhost()
//   private static void advancePath()
//   private static void finishStage()
//   private static void applyCarPreset()
//   private static void queueMessage(int value)
//   private static int cosScale(int angle, int scale)
//   private static int sinScale(int angle, int scale)
//   private static int wrapAngle(int angle)
//   private static void fillTiles(int x, int y, int width, int height, int tile, Graphics graphics)
//   void drawGradientBar(int fromColor, int toColor, int x, int y, int edgeY, int width, int height, Graphics graphics)
//   void drawPanel(int x, int y, int width, int height, boolean framed)

public final class Game {
    private static final boolean soundEnabled;
    private static int[] musicIds;
    private Layer activeMenu = null;
    private int screenState = 1;
    private static int cursor;
    /**
     * Index into adDescriptions and images; handleKey moves it forward and back, wrapping at both
     * ends.
     */
    private static byte currentAdIndex;
    private static int levelListOffset;
    private static int lastDir;
    /**
     * Index of the carousel entry on layer 10, kept in 0..8 by wrapping in handleKey.
     */
    private static byte achievementIndex;
    /**
     * How many keys of the comboKeys sequence have matched in a row on layer 18; it returns to 0
     * on a wrong key or a full match.
     */
    private static byte comboIndex;
    private static final byte[] comboKeys;
    private int animFrame = 0;
    private static final int screenHeight;
    private int introIndex;
    private boolean pauseRequested;
    private static Image[] images;
    private static String[] adDescriptions;
    private static int frameTicks;
    private static int hitY;
    private static int health;
    private static int bonusCounter;
    private static int[] powerPercents;
    private static int[] strengthLevels;
    private static int chosenStrength;
    private static int replaySlot;
    private static int[] styles;
    private static int chosenStyle;
    private static int[] tailAngles;
    private static int chosenTailAngle;
    private static int[] angle;
    private static int[] carSpeed;
    private static int[] velocityX;
    private static int[] velocityY;
    private static int cursorIndex;
    private static int cursorCount;
    private static int maxScrollY;
    private static int scrollX;
    private static int scrollY;
    private static boolean noticeShown;
    private static int launchAnimTime;
    private static boolean fastForward;
    private static int launchPhase;
    private static int launchAnimDuration;
    private static int[] carStatus;
    /**
     * An entry counts as unlocked for display only when its flag is exactly 127; any other value
     * shows the placeholder icon 395.
     */
    private static byte[] achievementProgress;
    private static short[] achievementNameIds;
    private static final int[] achievementIconIds;
    private static short[] achievementDescriptionIds;
    private static boolean pageSliding;
    private static int lessonIndex;
    private static int gameMode;
    /**
     * 0 is the setup phase and 1 the aiming phase for screenState 4 keys; updateSoftkeys also reads it to
     * choose soft key 1.
     */
    private static int activePage;
    /**
     * Level set selector: set n covers careerLevel n*25 up to unlockedLevel, because n*75/3 equals
     * n*25.
     */
    private static byte careerDifficulty;
    private static byte unlockedLevel;
    private static byte careerLevel;
    private static byte challengeRound;
    private static int accumulated;
    private static byte attemptCount;
    private static boolean overviewMode;
    private static int distanceGoal;
    private static int heightGoal;
    private static int spinGoal;
    private static int targetGoal;
    private static int ringGoal;
    private static int fadeTime;
    private static int fadeState;
    private static int launchAnimId;
    private static boolean stageFinished;
    private static int pathIndex;

    /**
     * Adds text lines to s, plus icon lines for counters above zero. Type 0 adds one line for
     * lessonIndex 0..5, using texts 70..75; any other value leaves it empty. Type 1 shows the
     * level within its set, so careerLevel 27 gives 27 % 25 + 1 = 3, together with the set name
     * for careerDifficulty 0..2. Any other type shows challengeRound + 1 with text 56 formatted around
     * accumulated.
     */
    private static void addRoundSummary(int menuType, Layer s) {
        StringBuffer sb = new StringBuffer();

        if (menuType == 0) {
            switch (lessonIndex) {
                case 0: sb.append(Assets.getText(70)); break;
                case 1: sb.append(Assets.getText(71)); break;
                case 2: sb.append(Assets.getText(72)); break;
                case 3: sb.append(Assets.getText(73)); break;
                case 4: sb.append(Assets.getText(74)); break;
                case 5: sb.append(Assets.getText(75)); break;
                default: break;
            }

            s.addItem(new Actor(sb.toString(), -1, s, -1));
            return;
        }

        int levelNumber = 0;
        String modeStr = null;

        if (menuType == 1) {
            levelNumber = (careerLevel % 25) + 1;
            if (careerDifficulty == 0) modeStr = Assets.getText(48);
            if (careerDifficulty == 1) modeStr = Assets.getText(49);
            if (careerDifficulty == 2) modeStr = Assets.getText(50);
        } else {
            levelNumber = challengeRound + 1;
            modeStr = Assets.formatText(56, new String[]{"" + accumulated});
        }

        sb.append(Assets.formatText(47, new String[]{"" + levelNumber, modeStr}));
        s.addItem(new Actor(sb.toString(), -1, s, -1));

        // The title item takes the layer's property 13 before the layer's own properties 1 and 13
        // are overwritten, so this order keeps the layer's earlier value on the title.
        s.getItem(0).setProperty(1, 8);
        s.getItem(0).setProperty(13, s.getProperty(13));

        s.setProperty(1, 0);
        s.setProperty(13, 12);

        // Each counter gets its own line with sprite 153, 154, 156, 152 or 155, and only when
        // positive, so zero or negative counters add no line.
        if (distanceGoal > 0) s.addItem(new Actor(" " + distanceGoal, 153, s, -1));
        if (heightGoal > 0) s.addItem(new Actor(" " + heightGoal, 154, s, -1));
        if (spinGoal > 0) s.addItem(new Actor(" " + spinGoal, 156, s, -1));
        if (targetGoal > 0) s.addItem(new Actor(" " + targetGoal, 152, s, -1));
        if (ringGoal > 0) s.addItem(new Actor(" " + ringGoal, 155, s, -1));
    }

    /**
     * Goes back from a menu to play. Clearing activeMenu makes the next key go to the screenState
     * branches of handleKey instead of a menu.
     */
    private void closeMenu() {
        activeMenu = null;
        pauseRequested = false;
        updateSoftkeys();
        Assets.setState(2);
        Assets.refresh();
    }

    /**
     * Soft key 0 is always set. Soft key 1 uses text 12 and action 2 during setup, text 6 and
     * action 3 while aiming with cursorCount above zero, and is left empty otherwise.
     */
    private static void updateSoftkeys() {
        Assets.clearSoftKeys();

        Assets.setSoftKey(0, Assets.getText(10), 1);

        if (activePage == 0) {
            Assets.setSoftKey(1, Assets.getText(12), 2);
        } else if (cursorCount > 0) {
            Assets.setSoftKey(1, Assets.getText(6), 3);
        }
    }

    /**
     * phase selects what is drawn: phase 1 paints the layer background, 2 draws an
     * image over it, 8 fills the carousel on layer 10, 9 draws a panel behind an item and 10 draws
     * the idle overlay. It returns false after phases 1, 2 and 9 and true for all others.
     */
    public final boolean handleDraw(Layer l, Actor a, int phase, int x, int y, int width, int height) {
        Graphics g = Assets.getGraphics();

        if (phase == 1) {
            switch (l.id) {
                case 41:
                case 42:
                    g.setColor(0x000000);
                    g.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);

                    // arrows on both sides when there is more than one message to flip through
                    if (l.id == 41 && adDescriptions.length > 1) {
                        // Arrow size grows with screen width: 4 below 176 pixels, 6 below 240, and
                        // 8 from 240 up.
                        int w = Assets.screenWidth < 176 ? 4 :
                                Assets.screenWidth < 240 ? 6 : 8;

                        g.setColor(0xFFFFFF);
                        g.drawLine((w >> 1) - 1, Assets.screenHeight >> 1, w - 1, Assets.screenHeight - w >> 1);
                        g.drawLine((w >> 1) - 1, Assets.screenHeight >> 1, w - 1, Assets.screenHeight + w >> 1);
                        g.drawLine(Assets.screenWidth - (w >> 1), Assets.screenHeight >> 1, Assets.screenWidth - w, Assets.screenHeight - w >> 1);
                        g.drawLine(Assets.screenWidth - (w >> 1), Assets.screenHeight >> 1, Assets.screenWidth - w, Assets.screenHeight + w >> 1);
                    }
                    return false;

                default:
                    if (screenState == 4) {
                        g.setColor(0xFFFFCB);
                        g.fillRect(x, y, width, height);

                        // Example with y = 0 and height 200: topHeight 100, fogY 100 - 25 = 75,
                        // fadeY 75 - 50 = 25. The flat band then runs from 75 to the bottom, the
                        // first gradient covers 75..175 and the second covers 175..200.
                        int topHeight = height >> 1;
                        int fogY = y + (height >> 1) - (topHeight >> 2);
                        int fadeY = fogY - (topHeight >> 1);

                        g.setColor(0xF1F0B8);
                        g.fillRect(x, fadeY + (topHeight >> 1), width, y + height - fadeY - (topHeight >> 1));

                        drawGradientBar(0xFFFFCB, 0xF1F0B8, x, fogY, fadeY, width, topHeight, g);

                        int bottomY = fogY + topHeight;
                        drawGradientBar(0xF1F0B8, 0xFFFFCB, x, bottomY, bottomY, width, y + height - bottomY, g);

                        int pillarSpacing = 22;

                        // Drawing width / 22 + 1 pillars covers the leftover strip; width 176
                        // gives 9 pillars at x 0 to 176.
                        for (int i = 0; i < width / pillarSpacing + 1; i++) {
                            Assets.drawSprite(x + i * pillarSpacing, y + 1, 36, 388);
                        }
                        for (int i = 0; i < width / pillarSpacing + 1; i++) {
                            Assets.drawSprite(x + i * pillarSpacing, y + height - 1, 20, 387);
                        }

                    } else {
                        int tileWidth = 13;
                        int tileHeight = 18;
                        fillTiles(0, 0, Assets.screenWidth, Assets.screenHeight, 182, g);

                        int rectX = 1;
                        int rectY = 1;
                        int rectWidth = Assets.screenWidth - rectX * 2;
                        int rectHeight = Assets.screenHeight - rectY * 2;

                        Graphics frame = Assets.getGraphics();
                        int oldClipX = frame.getClipX();
                        int oldClipY = frame.getClipY();
                        int oldClipW = frame.getClipWidth();
                        int oldClipH = frame.getClipHeight();

                        // Each edge strip is clipped to leave out the corner sprites' sizes, so
                        // the repeated tiles never paint over the corners drawn at the end. The
                        // count rectWidth / 13 + 1 tiles the remainder as well.
                        frame.setClip(rectX + Assets.getSpriteSize(59, 0), rectY, rectWidth - Assets.getSpriteSize(59, 0) - Assets.getSpriteSize(60, 0), rectHeight);
                        for (int tx = 0; tx < rectWidth / tileWidth + 1; tx++) {
                            Assets.drawSprite(rectX + tx * tileWidth, rectY, 20, 48);
                        }

                        frame.setClip(rectX, rectY + Assets.getSpriteSize(59, 1), rectWidth, rectHeight - Assets.getSpriteSize(59, 1) - Assets.getSpriteSize(57, 1));
                        for (int ty = 0; ty < rectHeight / tileHeight + 1; ty++) {
                            Assets.drawSprite(rectX, rectY + ty * tileHeight, 20, 49);
                            Assets.drawSprite(rectX + rectWidth, rectY + ty * tileHeight, 24, 49);
                        }

                        frame.setClip(rectX + Assets.getSpriteSize(57, 0), rectY, rectWidth - Assets.getSpriteSize(57, 0) - Assets.getSpriteSize(58, 0), rectHeight);
                        for (int tx = 0; tx < rectWidth / tileWidth + 1; tx++) {
                            Assets.drawSprite(rectX + tx * tileWidth, rectY + rectHeight, 36, 47);
                        }

                        // Corners go last inside the full frame clip. The caller's clip is saved
                        // first and put back after, so later drawing is not limited to this frame.
                        frame.setClip(rectX, rectY, rectWidth, rectHeight);
                        Assets.drawSprite(rectX, rectY, 20, 59);
                        Assets.drawSprite(rectX + rectWidth, rectY, 24, 60);
                        Assets.drawSprite(rectX, rectY + rectHeight, 36, 57);
                        Assets.drawSprite(rectX + rectWidth, rectY + rectHeight, 40, 58);

                        frame.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
                    }
                    return false;
            }
        }

        if (phase == 2) {
            if (l.id == 17) {
                Assets.drawSprite(x + (width >> 1), y, 17, 177);
            } else if (l.id == 41 && images[currentAdIndex] != null) {
                g.drawImage(images[currentAdIndex], Assets.screenWidth - images[currentAdIndex].getWidth() >> 1, l.getItemY(6), Graphics.TOP | Graphics.LEFT);
            }
            return false;
        }

        // Only the one item whose property 12 is 32 above the layer's gets this treatment. Its
        // text becomes the 1-based entry number and the entry's name, or text 90 while the entry
        // is still locked.
        if (phase == 8 && l.id == 10 && a.getProperty(12) == l.getProperty(12) + 32) {
            a.setText("" + (achievementIndex + 1) + " " + Assets.getText(achievementProgress[achievementIndex] == 127 ? achievementNameIds[achievementIndex] : 90), -1);

            int nodeWidth = 32;
            int spacing = 2;
            // Nodes sit 34 pixels apart starting at x0 = W/2 - 34, so the middle node is at the
            // screen centre. A 240-wide screen gives 86, 120 and 154, with the arrows at x0 - 21
            // and x0 + 88.
            int x0 = (Assets.screenWidth >> 1) - nodeWidth - spacing;

            // previous, current and next entry, wrapping around the nine entries
            int cy = y + height - 16;
            for (int i = 0; i < 3; i++) {
                int xi = x0 + i * (nodeWidth + spacing);
                Assets.drawIcon(xi, cy, 399);
                if (i == 0) {
                    // Neighbours wrap: achievementIndex 0 shows entry 8 on the left, and achievementIndex 8 shows
                    // entry 0 on the right.
                    if (achievementProgress[achievementIndex > 0 ? achievementIndex - 1 : 8] == 127) {
                        Assets.drawIcon(xi, cy, achievementIconIds[achievementIndex > 0 ? achievementIndex - 1 : 8]);
                    } else {
                        Assets.drawIcon(xi, cy, 395);
                    }
                }
                if (i == 1) {
                    Assets.drawIcon(xi, cy, 400);
                    if (achievementProgress[achievementIndex] == 127) {
                        Assets.drawIcon(xi, cy, achievementIconIds[achievementIndex]);
                    } else {
                        Assets.drawIcon(xi, cy, 395);
                    }
                }
                if (i == 2) {
                    if (achievementProgress[achievementIndex < 8 ? achievementIndex + 1 : 0] == 127) {
                        Assets.drawIcon(xi, cy, achievementIconIds[achievementIndex < 8 ? achievementIndex + 1 : 0]);
                    } else {
                        Assets.drawIcon(xi, cy, 395);
                    }
                }
            }

            Assets.drawIcon(x0 - 16 - 4 - 1, cy, 179);
            Assets.drawIcon(x0 + 64 + 16 + 6 + 2, cy, 180);

            // The parameter a is reused for item 6, which takes the type text of the current
            // entry.
            a = l.getItem(6);
            a.setText(Assets.getText(achievementDescriptionIds[achievementIndex]), -1);
        }

        if (phase == 9 && screenState != 4) {
            // The panel is widened by 6 pixels on each side: x - 6 and width + 12.
            int rectX = x - 11 + 5;
            int rectWidth = width + 11 - 5 + 11 - 5;

            drawPanel(rectX, y, rectWidth, height, true);

            return false;
        }

        if (phase == 10) {
            drawFade(g);
        }
        return true;
    }

    /**
     * The overlay is only drawn while fadeState is not zero. The clip is reset to the full screen
     * first, so an earlier item clip cannot cut it. The frame is fadeTime / 60, rounded down, so
     * fadeTime 300 gives frame 5. The grid step is 12 pixels.
     */
    private static void drawFade(Graphics g) {
        if (fadeState != 0) {
            g.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
            int shade = fadeTime * 10 / 600;
            for (int j = 0; j < Assets.screenHeight; j += 12) {
                for (int k = 0; k < Assets.screenWidth; k += 12) {
                    Assets.drawSpriteFrame(k, j, 443, shade);
                }
            }
        }
    }

    /**
     * Called with focused true when an item gains selection and false when it loses it. Layers 14 and 15
     * put column 3 of the asset table row into the layer's text: layer 14 uses its own selected
     * row, layer 15 the row from Assets.getCurrentIndex.
     */
    public final void toggleSelection(Layer l, Actor a, boolean focused) {
        if (focused) {
            if (l.id == 15 || l.id == 14) {
                String table[][] = Assets.getTable();
                if (l.id == 14) {
                    l.setText(table[l.getSelectedIndex()][3], -1, 1);
                } else {
                    l.setText(table[Assets.getCurrentIndex()][3], -1, 1);
                }
            }
            // Selection switches an item's sprite from 45 to 47, and deselection switches it back.
            // The text is set again with its own width, which makes the item pick up the new look.
            if (activeMenu != null && screenState != 4 && a.style.spriteId == 45) {
                l.getItem(l.getSelectedIndex()).setProperty(9, 47);
                l.getItem(l.getSelectedIndex()).setText(a.getText(), l.getItem(l.getSelectedIndex()).getTextWidth());
            }
        } else if (activeMenu != null && screenState != 4 && a.style.spriteId == 47) {
            a.setProperty(9, 45);
            a.setText(a.getText(), a.getTextWidth());
        }
    }

    /**
     * Menu keys go first to the layer-specific cases below. Whenever one of them sets
     * inputChanged, the open menu does not get the key.
     */
    public final void handleKey(int key) {
        if (activeMenu != null) {
            Layer s = activeMenu;

            boolean inputChanged = false;

            // The first key pair steps back and the second steps forward. Both wrap, and the menu
            // is rebuilt so the new message and image show.
            if (s.id == 41 && adDescriptions.length > 1) {
                switch (key) {
                    case '\003':
                    case '\016':
                        if (currentAdIndex > 0) {
                            currentAdIndex--;
                        } else {
                            currentAdIndex = (byte) (adDescriptions.length - 1);
                        }
                        buildMenu(41);
                        break;
                    case '\004':
                    case '\020':
                        if (currentAdIndex < adDescriptions.length - 1) {
                            currentAdIndex++;
                        } else {
                            currentAdIndex = 0;
                        }
                        buildMenu(41);
                        break;
                    default:
                        break;
                }
            }

            // Only achievementIndex changes here. Drawing phase 8 reads it on the next paint, so no menu
            // rebuild is needed.
            if (s.id == 10) {
                switch (key) {
                    case '\003':
                    case '\016':
                        if (achievementIndex > 0) {
                            achievementIndex--;
                        } else {
                            achievementIndex = 8;
                        }
                        break;
                    case '\004':
                    case '\020':
                        if (achievementIndex < 8) {
                            achievementIndex++;
                        } else {
                            achievementIndex = 0;
                        }
                        break;
                    default:
                        break;
                }
            }

            if (s.id == 18) {
                // typing the comboKeys key sequence jumps to the last level of the current set
                if (comboKeys[comboIndex] == key) {
                    comboIndex++;
                    if (comboIndex == comboKeys.length) {
                        comboIndex = 0;
                        careerLevel = unlockedLevel = (byte) ((careerDifficulty + 1) * 75 / 3 - 1);
                        buildMenu(18);
                    }
                } else {
                    comboIndex = 0;
                }

                switch (key) {
                    case '\f':
                    case '\001':
                        // Stepping is limited to the current set's first level (careerDifficulty * 25) and
                        // unlockedLevel. At either end the key is not consumed and goes on to the
                        // menu.
                        if (careerLevel > careerDifficulty * 75 / 3) {
                            careerLevel--;
                            buildMenu(18);
                            inputChanged = true;
                        }
                        break;
                    case '\002':
                    case '\022':
                        if (careerLevel < unlockedLevel) {
                            careerLevel++;
                            buildMenu(18);
                            inputChanged = true;
                        }
                        break;
                    default:
                        break;
                }
            }

            if (s.id == 44 && activePage == 0) {
                // Ends the finished state and returns to play, but only from the setup phase.
                if (key == 10 && noticeShown) {
                    noticeShown = !noticeShown;
                    closeMenu();
                    inputChanged = true;
                }
            }

            if (!inputChanged) {
                activeMenu.handleKey(key);
            }

        } else if (screenState == 2) {
            stepScript();

        } else if (screenState == 3) {
            // keys are ignored in this mode

        } else if (screenState == 4) {
            switch (key) {
                case '\001':
                    if (activePage == 1) {
                        // Yaw moves 80 per key. If it started at or above 69120 and would fall
                        // below that, it stops there: 69150 becomes 69070 and is set back to
                        // 69120. The right key mirrors this at 23040.
                        int oldYaw = angle[0];
                        boolean wasYawWrapped = oldYaw >= 69120;
                        angle[0] -= 80;
                        angle[0] = wrapAngle(angle[0]);
                        if (wasYawWrapped && angle[0] < 69120) {
                            angle[0] = 69120;
                        }
                    }
                    break;
                case '\002':
                    if (activePage == 1) {
                        int oldYaw = angle[0];
                        boolean wasYawWrapped = oldYaw <= 23040;
                        angle[0] += 80;
                        angle[0] = wrapAngle(angle[0]);
                        if (wasYawWrapped && angle[0] > 23040) {
                            angle[0] = 23040;
                        }
                    }
                    break;
                case '\003':
                    if (activePage == 1) {
                        // Pitch moves 80 per key and is held within 10240..17920.
                        carSpeed[0] -= 80;
                        if (carSpeed[0] < 10240) {
                            carSpeed[0] = 10240;
                        }
                    }
                    break;
                case '\004':
                    if (activePage == 1) {
                        carSpeed[0] += 80;
                        if (carSpeed[0] > 17920) {
                            carSpeed[0] = 17920;
                        }
                    }
                    break;
                case '\005':
                    pauseRequested = true;
                    break;
                case '\006':
                    // In setup this resets the game. While aiming with players active, it resets
                    // the round when a shot is in progress and returns to setup. In gameMode 2,
                    // once attemptCount reaches 3, it stays in the aiming phase.
                    if (activePage == 0) {
                        loadGhost();
                    } else if (activePage == 1 && cursorCount > 0) {
                        fastForward = false;
                        if (carStatus[0] != 0) {
                            launchAnimTime = 0;
                            launchPhase = 0;
                            resetRound();

                            if (gameMode == 2) {
                                computeScore();
                                endAttempt();
                            }
                        }
                        if (gameMode != 2 || attemptCount < 3) {
                            activePage = 0;
                            pageSliding = true;
                            overviewMode = false;
                            updateSoftkeys();
                        }
                    }
                    break;
                case '\007':
                case '\017':
                    if (activePage == 0) {
                        loadGhost();
                        updateSoftkeys();
                    } else if (activePage == 1) {
                        // An active chase view is closed first and the camera returned to
                        // maxScrollY before any shot can start.
                        if (overviewMode) {
                            overviewMode = false;
                            scrollX = 0;
                            scrollY = maxScrollY;
                            updateSoftkeys();
                        } else if (carStatus[0] == 0) {
                            int k;
                            // Both players' states are set to 3; k is only an index here.
                            carStatus[k = 0] = 4 - 1;
                            carStatus[1] = 3;
                            launchAnimTime = 0;
                            launchPhase = 1;
                            launchAnimDuration = 550;
                            stageFinished = false;

                            // Pitch becomes launch power through integer steps: times (strengthLevels
                            // + 10) / 10, then times powerPercents / 100. For example 12800 with
                            // bonus 2 and health 90 gives 15360, then 13824. The velocity parts
                            // are then the cosine and sine of the yaw at that size.
                            for (k = 0; k < 2; k++) {
                                carSpeed[k] *= strengthLevels[k] + 10;
                                carSpeed[k] /= 10;
                                carSpeed[k] *= powerPercents[k];
                                carSpeed[k] /= 100;
                                velocityX[k] = cosScale(angle[k], carSpeed[k]);
                                velocityY[k] = sinScale(angle[k], carSpeed[k]);
                            }

                            // The base index is 537 and rises by 5, 6 and 8 as the scaled pitch
                            // passes each threshold. 13824 passes only the first, giving 542.
                            launchAnimId = 512 + 25;
                            if (carSpeed[0] > 12160) launchAnimId += 5;
                            if (carSpeed[0] > 14080) launchAnimId += 6;
                            if (carSpeed[0] > 16000) launchAnimId += 8;

                            // Flag 2 is cleared at every launch unless it has already reached 127.
                            if (achievementProgress[2] < 127) achievementProgress[2] = 0;

                            updateSoftkeys();
                            return;
                        } else if (carStatus[0] == 3) {
                            updateSoftkeys();
                        } else if (carStatus[0] == 2) {
                            finishStage();
                            updateSoftkeys();
                        } else {
                            fastForward = true;
                            updateSoftkeys();
                        }
                    } else {
                        updateSoftkeys();
                    }
                    break;
                case '\024':
                    if (activePage == 1 || activePage == 0) {
                        // The chase view only toggles while no shot is in flight and at least one
                        // effect timer is positive. The condition reads as carStatus[0] != 0 ||
                        // (both timers <= 0).
                        if (carStatus[0] != 0 || ringGoal <= 0 && targetGoal <= 0) {
                            break;
                        }
                        // Flips overviewMode and then tests the new value. Turning it on clears
                        // pathIndex and moves along the path; turning it off puts the camera
                        // back.
                        if (overviewMode = !overviewMode) {
                            pathIndex = 0;
                            advancePath();
                        } else {
                            scrollX = 0;
                            scrollY = maxScrollY;
                        }
                    }
                    break;
                case '\b':
                case '\t':
                case '\n':
                case '\013':
                case '\f':
                case '\r':
                case '\016':
                case '\023':
                default:
                    break;
            }

            // Setup keys: the first pair cycles cursorIndex over 0..cursorCount-1. The second pair
            // changes the option that cursorIndex selects, and the confirm key records value 111 to
            // 114 for that option.
            if (activePage == 0) {
                switch (key) {
                    case '\001':
                        cursorIndex--;
                        if (cursorIndex == -1) {
                            cursorIndex = cursorCount - 1;
                        }
                        break;
                    case '\002':
                        cursorIndex++;
                        if (cursorIndex == cursorCount) {
                            cursorIndex = 0;
                        }
                        break;
                    case '\003':
                        // Options 0, 2 and 3 cycle through 0..2 with wrap. Option 1 steps tailAngles
                        // by 80 within 46336..66560 with no wrap. Options 1 and 2 call
                        // applyCarPreset so the players follow the new setting.
                        if (cursorIndex == 0) {
                            strengthLevels[0]--;
                            if (strengthLevels[0] < 0) {
                                strengthLevels[0] = 2;
                            }
                            chosenStrength = strengthLevels[0];
                        } else if (cursorIndex == 1) {
                            tailAngles[0] -= 80;
                            if (tailAngles[0] < 46336) {
                                tailAngles[0] = 46336;
                            }
                            applyCarPreset();
                        } else if (cursorIndex == 2) {
                            styles[0]--;
                            if (styles[0] < 0) {
                                styles[0] = 3 - 1;
                            }
                            applyCarPreset();
                            chosenStyle = styles[0];
                        } else if (cursorIndex == 3) {
                            replaySlot--;
                            if (replaySlot < 0) {
                                replaySlot = 3 - 1;
                            }
                        }
                        break;
                    case '\004':
                        if (cursorIndex == 0) {
                            strengthLevels[0]++;
                            if (strengthLevels[0] > 2) {
                                strengthLevels[0] = 0;
                            }
                            chosenStrength = strengthLevels[0];
                        } else if (cursorIndex == 1) {
                            tailAngles[0] += 80;
                            if (tailAngles[0] > 66560) {
                                tailAngles[0] = 66560;
                            }
                            applyCarPreset();
                        } else if (cursorIndex == 2) {
                            styles[0]++;
                            if (styles[0] > (3 - 1)) {
                                styles[0] = 0;
                            }
                            applyCarPreset();
                            chosenStyle = styles[0];
                        } else if (cursorIndex == 3) {
                            replaySlot++;
                            if (replaySlot > 2) {
                                replaySlot = 0;
                            }
                        }
                        break;
                    case '\n':
                        if (cursorIndex == 0) {
                            queueMessage(60 + 51);
                        } else if (cursorIndex == 1) {
                            queueMessage(60 + 52);
                        } else if (cursorIndex == 2) {
                            queueMessage(60 + 53);
                        } else if (cursorIndex == 3) {
                            queueMessage(60 + 54);
                        }
                        break;
                    case '\005':
                    case '\006':
                    case '\007':
                    case '\b':
                    case '\t':
                    case '\013':
                    case '\f':
                    case '\r':
                    case '\016':
                    case '\017':
                    case '\020':
                    case '\021':
                    case '\022':
                    case '\023':
                    case '\024':
                    default:
                        break;
                }
            }
        }
    }
}
