/*
 * Draws one frame per onEvent call, with the branch chosen by screenState and param2. In state 2
 * it plays a timed script of full-screen entries and ignores param2. In state 4 with param2 equal
 * to 1 it draws a settings page, the in-game scene with its HUD, or both side by side while a page
 * switch is running. Every layout value comes from static fields shared with the other drawing and
 * update methods. activeMenu is drawn last, over whatever was painted.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
    extends Canvas
    implements Runnable
{

    private static final boolean soundEnabled;
    /**
     * When non-null, drawn over everything else at the end of the param2 == 1 path, whatever
     * screenState is.
     */
    private Level activeMenu;
    private Level display;
    /**
     * 2 selects the scripted sequence and 4 selects the settings and scene drawing; with any other
     * value the param2 == 1 path draws only activeMenu.
     */
    private int screenState;
    private static int tickCount;
    private static byte phase;
    private static int score;
    private static byte mode;
    private static final byte comboKeys[];
    private static boolean paused;
    private int animFrame;
    private byte animDirection;
    private static final int PAGE_SIZE;
    private static final int MAX_ITEMS;
    /**
     * Index into the parallel script arrays colors, levelIds, itemIds and speeds; a negative value
     * shows the loading screen instead of an entry.
     */
    private int counter;
    /**
     * Compared with currentTime() to decide when the current script entry has run for
     * speeds[counter].
     */
    private long startTime;
    private static int levelIds[];
    private static int itemIds[];
    /**
     * Indexed by Display2.getVariant() together with colorTable, so both must have an element for
     * every variant value.
     */
    private static final int cmdTable[];
    private static final int colorTable[];
    private static int speeds[];
    private static int colors[];
    private static String labels[];
    private static String adDescriptions[];
    private static long lastFrameTime;
    /**
     * Element 0 holds the first row's choice, 0 to 2, which is displayed plus one.
     */
    private static int carBoostLevel[];
    private static int bestScore;
    private static int bulletCount;
    private static int bonusTimer2[];
    private static int bulletY2;
    /**
     * Element 0 is stored raw; the slider shows (bonuses[0] - 46336) / 80, and the knob's travel
     * spans the values 0 to 252.
     */
    private static int bonuses[];
    private static int angle[];
    private static int carColor[];
    private static int baseY[];
    /**
     * Highlighted settings row, 0 to 3; rows 0 to 2 appear only when cursorCount is larger than
     * the row's index.
     */
    private static int cursorIndex;
    private static int cursorCount;
    /**
     * Divisor for the camera centre's X; it must be non-zero whenever the scene is drawn.
     */
    private static int bounceFactor;
    /**
     * Divisor for the camera centre's Y; it must be non-zero whenever the scene is drawn.
     */
    private static int cellHeight;
    private static int scrollX;
    private static int scrollY;
    private static int combo;
    private static int comboBest;
    private static int pageCount;
    private static int carStatus[];
    private static int bestStartX;
    private static int maxBound;
    private static int dragDy;
    private static int coinValue;
    private static int pickupCount;
    private static boolean gameOver;
    private static int bonusA[];
    private static int accelOffsets[];
    private static int bonusC[];
    /**
     * True while pages are switching; both the settings page and the scene are drawn, offset by
     * boostTimer.
     */
    private static boolean boosting;
    private static int bonusE[];
    private static int gameMode;
    /**
     * 0 shows the settings page and 1 shows the scene, unless autoPilot or boosting forces the
     * scene too.
     */
    private static int cameraZoom;
    /**
     * Progress of the page switch; the horizontal shift is boostTimer * screenWidth / 400, so 400
     * means a full screen width.
     */
    private static int boostTimer;
    private static int bestPending;
    private static byte fontIndex;
    private static boolean autoPilot;
    private static int maxStatA;
    private static int blueKeys;
    private static int greenKeys;
    private static int boostTimer2;
    private static int bonusD;
    /**
     * Sprite frames for the gauge needle, picked by heading; the array length sets how many
     * heading sectors there are.
     */
    private static short itemCounts[];
    private static int nudgeX;
    private static int fadeSteps;
    private static int fadeDuration;

    /**
     * Returns 0 on every path. It fetches one Graphics from Display2 and passes it to the helpers,
     * while the scene and settings page draw on a second Graphics fetched inside.
     */
    public final int onEvent(int param1, int param2)
    {
        Graphics g = Display2.getGraphics();
        // The scripted sequence does not look at param2 and returns before any menu is drawn.
        if (screenState == 2) {
            // While counter is negative, stepScript is still called every frame, so it is the only
            // thing that moves the script past the loading screen.
            if (counter < 0) {
                drawLoading(g);
                stepScript();
            } else {
                // Each entry first covers the whole screen with its own background colour.
                g.setColor(colors[counter]);
                g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
                // Entry id 26 draws a fixed sprite at the exact screen centre, plus an overlay
                // that depends on the variant, instead of the entry's own frame.
                if (levelIds[counter] != 26) {
                    int frame = itemIds[counter];
                    // Centres the frame: (screenWidth - info 0) / 2 + info 2. With a 240-pixel
                    // screen, info 0 = 100 and info 2 = 0, the sprite is drawn at x = 70; Y uses
                    // info 1 and info 3 the same way.
                    Display2.drawSprite((Display2.screenWidth - Display2.getFrameInfo(frame, 0)) / 2 + Display2.getFrameInfo(frame, 2), (Display2.screenHeight - Display2.getFrameInfo(frame, 1)) / 2 + Display2.getFrameInfo(frame, 3), frame);
                } else {
                    Display2.drawSprite(Display2.screenWidth >> 1, Display2.screenHeight >> 1, 0x173);
                    int variant = Display2.getVariant();
                    // The overlay frame colorTable[variant] is drawn only when isAvailable accepts
                    // cmdTable[variant].
                    if (Display2.isAvailable(cmdTable[variant])) {
                        Display2.drawSprite(Display2.screenWidth >> 1, Display2.screenHeight >> 1, colorTable[variant]);
                    }
                }
                // The test is strictly greater than, so the entry advances only after more than
                // speeds[counter] has passed since startTime.
                if (currentTime() - startTime > (long)speeds[counter])
                {
                    stepScript();
                }
            }
            return 0;
        }
        // param2 == 1 is the normal paint path; param2 == 2 only draws the loading screen.
        if (param2 == 1) {
            if (screenState == 4) {
                Graphics screen = Display2.getGraphics();
                screen.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
                // While switching pages both pages are drawn side by side
                if (boosting)
                {
                    // Example: with boostTimer = 200 on a 240-pixel-wide screen, the page is moved
                    // 120 pixels left, half-way through the switch.
                    screen.translate(-(boostTimer * Display2.screenWidth / 400), 0);
                    // The clip is set again after translating because clip coordinates are
                    // relative to the new origin.
                    screen.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
                }
                // Operator precedence makes this (cameraZoom == 0 && !autoPilot) || boosting, so a
                // page switch always draws the settings page.
                if (cameraZoom == 0 && !autoPilot || boosting)
                {
                    Display2.selectFont(46, 3);
                    fillTiles(0, 0, Display2.screenWidth, Display2.screenHeight, 171, screen);
                    // Softkey layout 3 reserves the softkey width on the left, layout 4 on the
                    // right, and layout 1 reserves the softkey height at the top.
                    int leftInset = Display2.getSoftkeyLayout() == 3 ? Display2.getSoftkeyWidth() : 0;
                    int rightInset = Display2.getSoftkeyLayout() == 4 ? Display2.getSoftkeyWidth() : 0;
                    int y = 0 + (Display2.getSoftkeyLayout() == 1 ? Display2.getSoftkeyHeight() : 0);
                    int choiceRowHeight = 32;
                    int iconRowHeight = 71;
                    // The text row is at least 17 pixels, or the font height if that is larger;
                    // each row then gets 4 pixels of padding below.
                    int textRowHeight = 17 > Display2.getFontHeight(Display2.getFont()) ? 17 : Display2.getFontHeight(Display2.getFont());
                    choiceRowHeight += 4;
                    iconRowHeight += 4;
                    textRowHeight += 4;
                    int availableHeight = Display2.screenHeight - Display2.getSoftkeyHeight();
                    // Example with a 14-pixel font: the text row is 17 + 4 = 21, so totalHeight =
                    // 21 + 148 + 14 = 183, which must fit within availableHeight - 8.
                    int totalHeight = textRowHeight + 148 + Display2.getFontHeight(Display2.getFont());
                    // Drop optional parts of the layout until it fits above the soft keys
                    boolean showCounts = true;
                    if (totalHeight > availableHeight - 8)
                    {
                        // Each later stage is tried only if the previous total still did not fit,
                        // and it recomputes the total from the rows as they have shrunk so far.
                        totalHeight = textRowHeight + 132 + Display2.getFontHeight(Display2.getFont());
                        showCounts = false;
                    }
                    boolean showIcons = true;
                    if (totalHeight > availableHeight - 8)
                    {
                        // Without icons the icon row shrinks to max(17, font height) + 4, so the
                        // third row becomes a text row.
                        iconRowHeight = 17 > Display2.getFontHeight(Display2.getFont()) ? 17 : Display2.getFontHeight(Display2.getFont());
                        iconRowHeight += 4;
                        totalHeight = iconRowHeight + 57 + textRowHeight + Display2.getFontHeight(Display2.getFont());
                        showIcons = false;
                    }
                    boolean showChoices = true;
                    if (totalHeight > availableHeight - 8)
                    {
                        // Without choice sprites the first row shrinks to max(22, font height) +
                        // 4, and only its number is drawn.
                        choiceRowHeight = 22 > Display2.getFontHeight(Display2.getFont()) ? 22 : Display2.getFontHeight(Display2.getFont());
                        choiceRowHeight += 4;
                        totalHeight = choiceRowHeight + 21 + iconRowHeight + textRowHeight + Display2.getFontHeight(Display2.getFont());
                        showChoices = false;
                    }
                    // Subtraction binds tighter than >>, so margin is one eighth of the spare
                    // height, capped at 4. If even the smallest layout does not fit, the
                    // difference is negative and so is margin.
                    int margin = availableHeight - totalHeight >> 3;
                    if (margin > 4)
                    {
                        margin = 4;
                    }
                    int innerWidth = Display2.screenWidth - (margin << 1);
                    // Rows start after a 23-pixel label column and also exclude the margins and
                    // the softkey insets.
                    int rowWidth = innerWidth - 23 - (margin << 1) - leftInset - rightInset;
                    String digits = "000";
                    // The width of a three-digit placeholder plus two margins is reserved at the
                    // right of each row for its value.
                    int digitsWidth = Display2.stringWidth(Display2.getFont(), digits, 0, digits.length()) + (margin << 1);
                    if (showCounts)
                    {
                        Display2.selectFont(46, 1);
                        // Counts are laid out from the right edge leftwards; each drawn count
                        // moves x left by its 16-pixel icon, its text width and one margin.
                        int x = Display2.screenWidth - margin - (margin >> 1) - rightInset;
                        y += margin + 16;
                        if (boostTimer2 > 0)
                        {
                            // The leading space separates the number from the icon, which is drawn
                            // just to its left.
                            String text = new StringBuffer().append(" ").append(boostTimer2).toString();
                            Display2.drawAnchored(x - Display2.stringWidth(Display2.getFont(), text, 0, text.length()), y, 40, 0x8e);
                            Display2.drawString(text, 0, text.length(), x, y, 40);
                            x -= 16 + Display2.stringWidth(Display2.getFont(), text, 0, text.length()) + margin;
                        }
                        if (bonusD > 0)
                        {
                            String text = new StringBuffer().append(" ").append(bonusD).toString();
                            Display2.drawAnchored(x - Display2.stringWidth(Display2.getFont(), text, 0, text.length()), y, 40, 0x91);
                            Display2.drawString(text, 0, text.length(), x, y, 40);
                            x -= 16 + Display2.stringWidth(Display2.getFont(), text, 0, text.length()) + margin;
                        }
                        if (greenKeys > 0)
                        {
                            String text = new StringBuffer().append(" ").append(greenKeys).toString();
                            Display2.drawAnchored(x - Display2.stringWidth(Display2.getFont(), text, 0, text.length()), y, 40, 0x92);
                            Display2.drawString(text, 0, text.length(), x, y, 40);
                            x -= 16 + Display2.stringWidth(Display2.getFont(), text, 0, text.length()) + margin;
                        }
                        if (blueKeys > 0)
                        {
                            String text = new StringBuffer().append(" ").append(blueKeys).toString();
                            Display2.drawAnchored(x - Display2.stringWidth(Display2.getFont(), text, 0, text.length()), y, 40, 0x90);
                            Display2.drawString(text, 0, text.length(), x, y, 40);
                            x -= 16 + Display2.stringWidth(Display2.getFont(), text, 0, text.length()) + margin;
                        }
                        // This is the leftmost count, so x is not moved afterwards.
                        if (maxStatA > 0)
                        {
                            String text = new StringBuffer().append(" ").append(maxStatA).toString();
                            Display2.drawAnchored(x - Display2.stringWidth(Display2.getFont(), text, 0, text.length()), y, 40, 0x8f);
                            Display2.drawString(text, 0, text.length(), x, y, 40);
                        }
                    }
                    // The rows are cumulative: cursorCount 2 shows the first two rows, and y keeps
                    // moving down through each row that is shown.
                    if (cursorCount > 0)
                    {
                        int x = 23 + (margin << 1) + (margin >> 1) + leftInset;
                        y += margin << 1;
                        // The highlighted row uses font (47, 3) and a selected frame; the others
                        // use (46, 1) and a plain frame.
                        if (cursorIndex == 0)
                        {
                            Display2.selectFont(47, 3);
                            drawFrame(x - (margin >> 1), y, rowWidth + margin, choiceRowHeight, true);
                        } else
                        {
                            Display2.selectFont(46, 1);
                            drawFrame(x - (margin >> 1), y, rowWidth + margin, choiceRowHeight, false);
                        }
                        String text = (new StringBuffer()).append("").append(carBoostLevel[0] + 1).toString();
                        Display2.drawAnchored(margin, y + (choiceRowHeight >> 1), 6, 0x18d);
                        // With choice sprites the number sits in the centre of the reserved digit
                        // column; without them it is centred in the whole row.
                        Display2.drawString(text, 0, text.length(), x + (showChoices ? rowWidth - (digitsWidth >> 1) : rowWidth >> 1), y + (choiceRowHeight >> 1), 3);
                        if (showChoices)
                        {
                            // The marker 0x191 is drawn before the option sprite at the chosen
                            // position: x + 14 for 0, the middle for 1, and the right end before
                            // the digits for 2.
                            if (carBoostLevel[0] == 0)
                            {
                                Display2.drawAnchored(x + 14, y + (choiceRowHeight >> 1), 3, 0x191);
                            }
                            Display2.drawAnchored(x + 14, y + (choiceRowHeight >> 1), 3, 0x18e);
                            if (carBoostLevel[0] == 1)
                            {
                                Display2.drawAnchored(x + (rowWidth - digitsWidth >> 1), y + (choiceRowHeight >> 1), 3, 0x191);
                            }
                            Display2.drawAnchored(x + (rowWidth - digitsWidth >> 1), y + (choiceRowHeight >> 1), 3, 0x18f);
                            if (carBoostLevel[0] == 2)
                            {
                                Display2.drawAnchored(x + rowWidth - digitsWidth - 14, y + (choiceRowHeight >> 1), 3, 0x191);
                            }
                            Display2.drawAnchored(x + rowWidth - digitsWidth - 14, y + (choiceRowHeight >> 1), 3, 0x190);
                        } else
                        {
                            // Without choice sprites, frames 0 and 1 are drawn at the row's left
                            // and right edges instead.
                            Display2.drawAnchored(x + margin, y + (iconRowHeight >> 1), 6, 0);
                            Display2.drawAnchored(x + rowWidth - margin, y + (iconRowHeight >> 1), 10, 1);
                        }
                    }
                    if (cursorCount > 1)
                    {
                        int x = 23 + (margin << 1) + (margin >> 1) + leftInset;
                        y += choiceRowHeight + margin;
                        // Example: bonuses[0] = 46336 + 80 * 126 = 56416 shows 126; values below
                        // 46336 give a negative number.
                        String text = (new StringBuffer()).append("").append((bonuses[0] - 46336) / 80).toString();
                        if (cursorIndex == 1)
                        {
                            Display2.selectFont(47, 3);
                            drawFrame(x - (margin >> 1), y, rowWidth + margin, 21, true);
                        } else
                        {
                            Display2.selectFont(46, 1);
                            drawFrame(x - (margin >> 1), y, rowWidth + margin, 21, false);
                        }
                        Display2.drawAnchored(margin, y + 10, 6, 81);
                        Display2.drawAnchored(x, y + 10, 6, 0x170);
                        // The clip is saved and narrowed to the track so the 5-pixel tiles cannot
                        // spill past the row, then restored after the loop.
                        int clipX = screen.getClipX();
                        int clipY = screen.getClipY();
                        int clipWidth = screen.getClipWidth();
                        int clipHeight = screen.getClipHeight();
                        screen.setClip(x + 4, y, rowWidth - 4 - 4, 21);
                        // Slider track
                        for (int tileX = x + 4; tileX < x + rowWidth - digitsWidth - 4; tileX += 5)
                        {
                            Display2.drawAnchored(tileX, y + 10, 6, 0x171);
                        }

                        screen.setClip(clipX, clipY, clipWidth, clipHeight);
                        Display2.drawAnchored(x + rowWidth - digitsWidth - 4, y + 10, 6, 0x172);
                        Display2.drawString(text, 0, text.length(), x + rowWidth - (digitsWidth >> 1), y + 10, 3);
                        // Multiplying before dividing keeps precision. Example: rowWidth 180 and
                        // digitsWidth 30 give a span of 180 - 30 - 8 - 5 = 137, so the value 126
                        // puts the knob at x + 4 + 126 * 137 / 252 = x + 72.
                        int knobX = x + (4 + (bonuses[0] - 46336) / 80 * (rowWidth - digitsWidth - 4 - 4 - 5) / 252);
                        Display2.drawAnchored(knobX, y + 10, 6, 103);
                    }
                    if (cursorCount > 2)
                    {
                        int x = 23 + (margin << 1) + (margin >> 1) + leftInset;
                        // The slider row always has a fixed height of 21 pixels, so y advances by
                        // margin + 21 here.
                        y += margin + 21;
                        if (cursorIndex == 2)
                        {
                            Display2.selectFont(47, 3);
                            drawFrame(x - (margin >> 1), y, rowWidth + margin, iconRowHeight, true);
                        } else
                        {
                            Display2.selectFont(46, 1);
                            drawFrame(x - (margin >> 1), y, rowWidth + margin, iconRowHeight, false);
                        }
                        Display2.drawAnchored(margin, y + (iconRowHeight >> 1), 6, 283);
                        if (showIcons) {
                            int icon = 65;
                            // The values 0, 1 and 2 choose frames 65, 66 and 67; any other value
                            // keeps 65.
                            switch (bonusTimer2[0]) {
                            case 0:
                                icon = 65;
                                break;
                            case 1:
                                icon = 66;
                                break;
                            case 2:
                                icon = 67;
                                break;
                            default:
                                break;
                            }
                            // The icon is centred in the row using its frame size: (rowWidth -
                            // info 0) / 2 across and (iconRowHeight - info 1) / 2 down.
                            Display2.drawSprite(x + (rowWidth - Display2.getFrameInfo(icon, 0) >> 1), y + (iconRowHeight - Display2.getFrameInfo(icon, 1) >> 1), icon);
                        } else
                        {
                            String text = (new StringBuffer()).append("").append(bonusTimer2[0] + 1).toString();
                            Display2.drawString(text, 0, text.length(), x + (rowWidth >> 1), y + (iconRowHeight >> 1), 3);
                        }
                        Display2.drawAnchored(x + margin, y + (iconRowHeight >> 1), 6, 0);
                        Display2.drawAnchored(x + rowWidth - margin, y + (iconRowHeight >> 1), 10, 1);
                    }
                    // The fourth row exists only in gameMode 3; its Y is computed from y without
                    // moving y.
                    if (gameMode == 3)
                    {
                        int x = 23 + (margin << 1) + (margin >> 1) + leftInset;
                        int rowY = y + (iconRowHeight + margin);
                        String text = "";
                        if (cursorIndex == 3)
                        {
                            Display2.selectFont(47, 3);
                            drawFrame(x - (margin >> 1), rowY, rowWidth + margin, textRowHeight, true);
                        } else
                        {
                            Display2.selectFont(46, 1);
                            drawFrame(x - (margin >> 1), rowY, rowWidth + margin, textRowHeight, false);
                        }
                        Display2.drawAnchored(margin, rowY + (textRowHeight >> 1), 6, 102);
                        // bulletCount 0, 1 and 2 choose texts 61, 62 and 63; any other value
                        // leaves the row's text empty.
                        if (bulletCount == 0)
                        {
                            text = Display2.getText(61);
                        }
                        if (bulletCount == 1)
                        {
                            text = Display2.getText(62);
                        }
                        if (bulletCount == 2)
                        {
                            text = Display2.getText(63);
                        }
                        Display2.drawString(text, 0, text.length(), x + (rowWidth >> 1), rowY + (textRowHeight >> 1), 3);
                        Display2.drawAnchored(x + margin, rowY + (textRowHeight >> 1), 6, 0);
                        Display2.drawAnchored(x + rowWidth - margin, rowY + (textRowHeight >> 1), 10, 1);
                    }
                    Display2.selectFont(46, 1);
                    String hint = Display2.getText(110);
                    // Anchor 36 equals Graphics.BOTTOM | Graphics.LEFT, which puts the hint just
                    // above the softkey area.
                    Display2.drawString(hint, 0, hint.length(), margin, availableHeight - margin, 36);
                    if (bonusD > 0 || boostTimer2 > 0)
                    {
                        String extraHint = Display2.getText(115);
                        // The extra hint goes one font height above the first hint, and only when
                        // bonusD or boostTimer2 is set.
                        Display2.drawString(extraHint, 0, extraHint.length(), margin, availableHeight - margin - Display2.getFontHeight(Display2.getFont()), 36);
                    }
                    clampCamera();
                }
                if (boosting)
                {
                    // After the settings page, the origin moves one screen width right so the
                    // scene is drawn next to it.
                    screen.translate(Display2.screenWidth, 0);
                    screen.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
                }
                if (cameraZoom == 1 || autoPilot || boosting)
                {
                    // In autopilot, clampCamera is skipped while carStatus[0] is 0 or 3.
                    if (!autoPilot || carStatus[0] != 0 && carStatus[0] != 3)
                    {
                        clampCamera();
                    }
                    paintScene(screen);
                    // Screen position of the camera center
                    int centerX = 10922666 / bounceFactor - scrollX / bounceFactor;
                    int centerY = 176947200 / cellHeight - scrollY / cellHeight;
                    int frame = Display2.getFrame(557, 0);
                    int framePos = Display2.getFrameOffset(frame, 0);
                    // The offset packs X in the high 16 bits and Y in the low 16 bits, and the
                    // short cast keeps Y's sign. Example: 0x0005FFFE gives X = 5 and Y = -2.
                    int frameX = framePos >> 16;
                    short frameY = (short) framePos;
                    int drawX = centerX - frameX;
                    int drawY = centerY - frameY;
                    if (comboBest > 0)
                    {
                        // Scales combo from the range 0..pageCount onto the frames 0..count-1.
                        // Example: combo 5, pageCount 10 and 11 frames give index 5. pageCount
                        // must be non-zero here.
                        int index = combo * (Display2.getFrameCount(fadeDuration) - 1) / pageCount;
                        frame = Display2.getFrame(fadeDuration, index);
                    }
                    // nudgeX and fadeSteps receive the chosen frame's offset minus the base
                    // frame's offset; when comboBest is 0 the frame is unchanged, so both become
                    // 0.
                    if (comboBest < 2)
                    {
                        int pos = Display2.getFrameOffset(frame, 0);
                        int posX = pos >> 16;
                        short posY = (short) pos;
                        nudgeX = posX - frameX;
                        fadeSteps = posY - frameY;
                    }
                    Display2.drawSprite(drawX, drawY, frame);
                    // Layer 1 is drawn beneath the objects only after gameOver, and only while
                    // carStatus[0] is neither 0 nor 3.
                    if (carStatus[0] != 0 && carStatus[0] != 3 && gameOver)
                    {
                        drawLayer(1);
                    }
                    // This call order sets the stacking: objects, then layer 0, effects,
                    // particles, markers and finally the HUD on top.
                    drawObjects();
                    drawLayer(0);
                    drawEffects();
                    drawParticles(0);
                    drawMarkers(0, false);
                    drawHud(screen, 3);
                    lastFrameTime = currentTime();
                    Display2.selectFont(47, 1);
                    // The heading gauge and its two readouts appear only in the zoomed scene while
                    // carStatus[0] is 0.
                    if (cameraZoom == 1 && carStatus[0] == 0)
                    {
                        int gaugeX = 10922666 / bounceFactor - scrollX / bounceFactor;
                        int gaugeY = 176947200 / cellHeight - scrollY / cellHeight;
                        int heading;
                        // Shifts the angle into the gauge's range. Example: 50000 becomes 50000 -
                        // 69120 = -19120, and 0 becomes 23040.
                        if ((heading = angle[0]) > 46080)
                        {
                            heading -= 69120;
                        } else
                        {
                            heading += 23040;
                        }
                        int needle;
                        // Splits 46080 into itemCounts.length sectors and clamps at the last one.
                        // Example: with 8 needles each sector is 5760, so a heading of 23040 picks
                        // needle 4.
                        if ((needle = heading / (46080 / itemCounts.length)) > itemCounts.length - 1)
                        {
                            needle = itemCounts.length - 1;
                        }
                        // The line and needle below are placed using bonusE[0] and bonusE[1], so
                        // this call has to come before them.
                        computeOffset(angle[0], 32, 0);
                        screen.setColor(0);
                        screen.drawLine(gaugeX, gaugeY, gaugeX + bonusE[0], gaugeY + bonusE[1]);
                        Display2.drawSprite(gaugeX, gaugeY, 105);
                        // Height of the filled part of the gauge
                        int fill = ((baseY[0] - 10240 << 16) / 7680 * 1000 >> 16) * 62 / 1000;
                        // The clip keeps only the bottom fill pixels, ending at gaugeY + 31, so
                        // sprite 106 appears filled from the bottom up; the full clip is restored
                        // right after.
                        screen.setClip(0, gaugeY + 31 - fill, Display2.screenWidth, fill);
                        Display2.drawSprite(gaugeX, gaugeY, 106);
                        screen.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
                        Display2.drawSprite(gaugeX + bonusE[0], gaugeY + bonusE[1], itemCounts[needle]);
                        // This works out to 288 - heading / 80. Example: a heading of 23040 reads
                        // 0.
                        String headingText = (new StringBuffer()).append("").append(576 - heading / 80 - 288).toString();
                        Display2.drawAnchored(2, 10 + (Display2.getSoftkeyLayout() == 1 ? Display2.getSoftkeyHeight() : 0), 20, 0x93);
                        Display2.drawString(headingText, 0, headingText.length(), 11, 10 + (Display2.getSoftkeyLayout() == 1 ? Display2.getSoftkeyHeight() : 0), 20);
                        // Example: carColor[0] = 10240 reads 10240 / 80 - 128 = 0.
                        String colorText = (new StringBuffer()).append("").append(carColor[0] / 80 - 128).toString();
                        Display2.drawAnchored(2, 30 + (Display2.getSoftkeyLayout() == 1 ? Display2.getSoftkeyHeight() : 0), 20, 0x94);
                        Display2.drawString(colorText, 0, colorText.length(), 13, 30 + (Display2.getSoftkeyLayout() == 1 ? Display2.getSoftkeyHeight() : 0), 20);
                    }
                    int rightInset = Display2.getSoftkeyLayout() == 4 ? Display2.getSoftkeyWidth() : 0;
                    int statX = Display2.screenWidth - rightInset - 61;
                    int statY = 2 + (Display2.getSoftkeyLayout() == 1 ? Display2.getSoftkeyHeight() : 0);
                    // Each stat row appears when it has a target or in gameMode 3. It shows the
                    // current value, with "/target" added only when a target exists, and moves
                    // statY down 18 pixels.
                    if (maxStatA > 0 || gameMode == 3)
                    {
                        Display2.drawAnchored(statX, statY, 20, 0x8d);
                        Display2.drawAnchored(statX, statY - 1, 24, 0x8f);
                        // The shift drops the low 19 bits. Example: 1048576 >> 19 shows 2.
                        String text = (new StringBuffer()).append("").append(bestStartX >> 19).toString();
                        if (maxStatA > 0)
                        {
                            text = (new StringBuffer()).append(text).append("/").append(maxStatA).toString();
                        }
                        Display2.drawString(text, 0, text.length(), Display2.screenWidth - 2 - rightInset, statY, 24);
                        statY += 18;
                    }
                    if (blueKeys > 0 || gameMode == 3)
                    {
                        Display2.drawAnchored(statX, statY, 20, 0x8d);
                        Display2.drawAnchored(statX, statY - 1, 24, 0x90);
                        String text = (new StringBuffer()).append("").append(maxBound >> 19).toString();
                        if (blueKeys > 0)
                        {
                            text = (new StringBuffer()).append(text).append("/").append(blueKeys).toString();
                        }
                        Display2.drawString(text, 0, text.length(), Display2.screenWidth - 2 - rightInset, statY, 24);
                        statY += 18;
                    }
                    if (greenKeys > 0 || gameMode == 3)
                    {
                        Display2.drawAnchored(statX, statY, 20, 0x8d);
                        Display2.drawAnchored(statX, statY - 1, 24, 0x92);
                        // dragDy is shown with its low 8 bits dropped; 512 reads 2.
                        String text = (new StringBuffer()).append("").append(dragDy >> 8).toString();
                        if (greenKeys > 0)
                        {
                            text = (new StringBuffer()).append(text).append("/").append(greenKeys).toString();
                        }
                        Display2.drawString(text, 0, text.length(), Display2.screenWidth - 2 - rightInset, statY, 24);
                        statY += 18;
                    }
                    if (bonusD > 0)
                    {
                        Display2.drawAnchored(statX, statY, 20, 0x8d);
                        Display2.drawAnchored(statX, statY - 1, 24, 0x91);
                        String text = (new StringBuffer()).append(pickupCount).append("/").append(bonusD).toString();
                        Display2.drawString(text, 0, text.length(), Display2.screenWidth - 2 - rightInset, statY, 24);
                        // This row advances only 17 pixels, unlike the 18 used by the rows above.
                        statY += 17;
                    }
                    if (boostTimer2 > 0)
                    {
                        Display2.drawAnchored(statX, statY, 20, 0x8d);
                        Display2.drawAnchored(statX, statY - 1, 24, 0x8e);
                        String text = (new StringBuffer()).append(coinValue).append("/").append(boostTimer2).toString();
                        Display2.drawString(text, 0, text.length(), Display2.screenWidth - 2 - rightInset, statY, 24);
                    }
                    if (cameraZoom == 1 || autoPilot)
                    {
                        int compassX = Display2.screenWidth - rightInset;
                        // The direction indicator is skipped when both components are zero.
                        if (bonusA[0] != 0 || accelOffsets[0] != 0)
                        {
                            compassX -= 44;
                            int compassY = Display2.screenHeight - (31 + Display2.getSoftkeyHeight() + 2);
                            Display2.drawAnchored(compassX, compassY, 20, 0x97);
                            int direction = angleBetween(50, 0, bonusA[0], accelOffsets[0]);
                            int arrow = 0x7b;
                            int tilt = 0;
                            // Below 23 the arrow tilts one way and above 67 the other; in between,
                            // tilt stays 0.
                            if (direction < 23)
                            {
                                tilt = -1;
                            } else
                            if (direction > 67)
                            {
                                tilt = 1;
                            }
                            if (tilt == -1)
                            {
                                arrow = 0x72;
                            }
                            if (tilt == 1)
                            {
                                arrow = 0x83;
                            }
                            // Pick the arrow sprite and full angle from the quadrant
                            if (bonusA[0] >= 0 && accelOffsets[0] <= 0)
                            {
                                direction = 360 - direction;
                                if (tilt == 0)
                                {
                                    arrow = 0x8c;
                                }
                                if (tilt == -1)
                                {
                                    arrow = 0x72;
                                }
                                if (tilt == 1)
                                {
                                    arrow = 0x6b;
                                }
                            } else
                            if (bonusA[0] <= 0 && accelOffsets[0] <= 0)
                            {
                                direction += 180;
                                if (tilt == 0)
                                {
                                    arrow = 0x85;
                                }
                                if (tilt == -1)
                                {
                                    arrow = 0x84;
                                }
                                if (tilt == 1)
                                {
                                    arrow = 0x6b;
                                }
                            } else
                            if (bonusA[0] <= 0 && accelOffsets[0] >= 0)
                            {
                                direction = 180 - direction;
                                if (tilt == 0)
                                {
                                    arrow = 0x86;
                                }
                                if (tilt == -1)
                                {
                                    arrow = 0x84;
                                }
                                if (tilt == 1)
                                {
                                    arrow = 0x83;
                                }
                            }
                            // The direction is shifted left 8 bits before computeOffset with
                            // radius 15. The arrow is drawn at that offset plus 15 to centre it in
                            // its 30-pixel area.
                            computeOffset(direction << 8, 15, 0);
                            Display2.drawSprite(compassX + bonusE[0] + 15, compassY + bonusE[1] + 15, arrow);
                        }
                        if (bonusC[0] != 0)
                        {
                            Display2.drawAnchored(compassX - 37, Display2.screenHeight - (21 + Display2.getSoftkeyHeight() + 2), 20, 0x95);
                        }
                    }
                    if (cameraZoom == 1 && gameMode == 2)
                    {
                        int textX = Display2.screenWidth >> 1;
                        int textY = Display2.screenHeight - (Display2.getSoftkeyHeight() + Display2.getFontHeight(Display2.getFont()));
                        // fontIndex 0, 1 and 2 are shown as 1, 2 and 3, and 3 is shown as 3
                        // itself.
                        String lapText = Display2.formatText(57, new String[] {
                            (new StringBuffer()).append("").append(fontIndex < 3 ? fontIndex + 1 : (int) fontIndex).toString()
                        });
                        Display2.drawString(lapText, 0, lapText.length(), textX, textY, 33);
                        int nextY = textY + Display2.getFontHeight(Display2.getFont());
                        // The second line is placed one font height below the first, using the
                        // same centre anchor 33.
                        String pendingText = Display2.formatText(56, new String[] {
                            (new StringBuffer()).append("").append(bestPending).toString()
                        });
                        Display2.drawString(pendingText, 0, pendingText.length(), textX, nextY, 33);
                    }
                }
                if (boosting)
                {
                    // The translation is undone from getTranslateX/Y, so drawBackground always
                    // starts at the screen origin, whatever shifts were applied.
                    screen.translate(-screen.getTranslateX(), -screen.getTranslateY());
                }
                drawBackground(screen);
            }
            if (activeMenu != null)
            {
                // The menu is drawn after everything else so it appears on top.
                activeMenu.draw();
            }
        } else
        if (param2 == 2)
        {
            // param2 == 2 draws only the loading screen, on the Graphics fetched at the top.
            drawLoading(g);
        }
        return 0;
    }
}
