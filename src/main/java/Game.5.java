/*
 * Draws one frame for a J2ME game through the static Renderer, choosing by screenState and pass between a
 * timed splash sequence, a row-based options panel, a scene view with a HUD, and a plain progress
 * bar. drawFrame is the entry point. It mostly reads static state kept elsewhere (cursorIndex,
 * cursorCount, the counters and targets, camera and map sizes). It writes back only nudgeX, nudgeY
 * and randomSeed. In screenState 4 on pass 1 it draws the panel, the scene or both side by side, then
 * drawFade, then the open menu on top. drawText draws either one of three fixed images or a
 * white string.
 */
import javax.microedition.lcdui.Graphics;

public final class Game {
    private static final boolean soundEnabled;
    private MenuPanel activeMenu = null;
    /**
     * Selects the drawing path: 2 runs the splash sequence whatever the pass, and 4 draws the
     * panel or scene on pass 1; other values draw only the menu on pass 1.
     */
    private int screenState = 1;
    private static int lastMenuId;
    private static int pendingDifficulty;
    private static byte currentAdIndex;
    private static int levelListOffset;
    private static int lastDir;
    private static byte subState;
    private static final byte[] comboKeys;
    private static boolean setEndPending;
    private int animFrame = 0;
    private byte loadingDirection = 0;
    private static final int barWidth;
    /**
     * Index of the current splash step into the parallel arrays colors, introPackIds, introIconIds
     * and introDurations; a negative value means the progress bar is drawn instead.
     */
    private int introIndex;
    /**
     * Start time of the current splash step, compared against introDurations[introIndex] in milliseconds.
     */
    private long startTime;
    private static int[] introPackIds;
    private static int[] introIconIds;
    private static final int[] variantPackIds;
    private static final int[] variantIconIds;
    private static int[] introDurations;
    private static int[] colors;
    private static String[] adImageUrls;
    private static String[] messages;
    private static long randomSeed;
    private static int accelScale;
    private static int progress;
    private static int[] strengthLevels;
    private static int chosenStrength;
    private static int replaySlot;
    private static int[] styles;
    private static int[] tailAngles;
    private static int[] angle;
    private static int[] carSpeed;
    private static int[] launchPowers;
    /**
     * Which panel row is highlighted: 0 to 3 for the bonus, value-bar, angle and difficulty rows,
     * in that order.
     */
    private static int cursorIndex;
    /**
     * How many of the first three panel rows are shown (more than 0, 1 or 2); the fourth row
     * depends on gameMode instead.
     */
    private static int cursorCount;
    private static int pixelScaleX;
    private static int pixelScaleY;
    private static int scrollX;
    private static int scrollY;
    private static int launchAnimTime;
    private static int launchPhase;
    private static int launchAnimDuration;
    private static int[] carStatus;
    private static int flightDistance;
    private static int maxHeight;
    private static int spinTotal;
    private static int targetHitScore;
    private static int ringScore;
    private static boolean ghostLoaded;
    private static int[] windX;
    private static int[] windY;
    private static int[] rainAmount;
    private static boolean pageSliding;
    private static int[] rotatedPoint;
    private static int gameMode;
    private static int activePage;
    /**
     * Slide amount while pageSliding; the screen shifts left by pageSlidePosition * width / 400 pixels, so
     * 400 moves it a full screen width.
     */
    private static int pageSlidePosition;
    private static int bestPending;
    private static byte attemptCount;
    private static boolean overviewMode;
    private static int distanceGoal;
    private static int heightGoal;
    private static int spinGoal;
    private static int targetGoal;
    private static int ringGoal;
    /**
     * Image ids indexed by the aiming angle bucket; the bucket size is 46080 divided by this
     * array's length.
     */
    private static short[] gaugeNeedleFrames;
    /**
     * Offset between the current animation frame and the base frame, recomputed each scene frame
     * while launchPhase is below 2.
     */
    private static int nudgeX;
    private static int nudgeY;
    private static int launchAnimId;

    /**
     * Returns 0 on every path. Pass 1 draws the main frame and then the menu, pass 2 draws only
     * the progress bar, and screenState 2 handles the splash sequence before pass is even looked at.
     */
    public final int drawFrame(int tick, int pass) {
        Graphics graphics = Renderer.graphics();
        if (screenState == 2) {
            // A negative step index shows the progress bar and calls stepScript on every call,
            // with no timing check.
            if (this.introIndex < 0) {
                drawLoading(graphics);
                stepScript();
            } else {
                // The screen is filled with this step's color first, so the image drawn next
                // always sits on a cleared background.
                graphics.setColor(colors[introIndex]);
                graphics.fillRect(0, 0, Renderer.width, Renderer.height);
                if (introPackIds[introIndex] != 26) {
                    int icon = introIconIds[introIndex];
                    // Centers the image: metrics 0 and 1 are taken from the screen width and
                    // height, and metrics 2 and 3 are added as offsets. For example, width 240,
                    // metric 0 = 100 and metric 2 = 0 give x = 70.
                    Renderer.drawImage((Renderer.width - Renderer.imageMetric(icon, 0)) / 2 + Renderer.imageMetric(icon, 2), (Renderer.height - Renderer.imageMetric(icon, 1)) / 2 + Renderer.imageMetric(icon, 3), icon);
                } else {
                    // Step type 26 draws a fixed image at the center. The image for
                    // Renderer.selectedIndex() is laid over it only once its variantPackIds entry reports
                    // ready.
                    Renderer.drawImage(Renderer.width >> 1, Renderer.height >> 1, 382);
                    int index = Renderer.selectedIndex();
                    if (Renderer.isReady(variantPackIds[index])) {
                        Renderer.drawImage(Renderer.width >> 1, Renderer.height >> 1, variantIconIds[index]);
                    }
                }
                // The step stays on screen until more than introDurations[introIndex] milliseconds have
                // passed since startTime.
                if (System.currentTimeMillis() - startTime > introDurations[this.introIndex]) {
                    stepScript();
                }
            }
            return 0;
        }
        if (pass == 1) {
            if (screenState == 4) {
                Graphics screen;
                (screen = Renderer.graphics()).setClip(0, 0, Renderer.width, Renderer.height);
                int baseX = 0;
                if (pageSliding) {
                    // With pageSliding set, the panel is drawn shifted left; for example, width 240
                    // and pageSlidePosition 200 shift it 120 pixels.
                    screen.translate(-(pageSlidePosition * Renderer.width / 400), 0);
                    screen.setClip(0, 0, Renderer.width, Renderer.height);
                }
                // The panel is drawn when activePage is 0 and not chasing, or whenever
                // pageSliding, when both views are drawn next to each other.
                if (activePage == 0 && !overviewMode || pageSliding) {
                    Renderer.setStyle(45, 3);
                    fillTiles(0, 0, Renderer.width, Renderer.height, 182, screen);
                    // Horizontal space is reserved for softkeys on the left under layout 3 or on
                    // the right under layout 4. Under layout 1 the rows start below a top softkey
                    // bar.
                    int leftWidth = Renderer.softkeyLayout() == 3 ? Renderer.softkeyWidth() : 0;
                    int rightWidth = Renderer.softkeyLayout() == 4 ? Renderer.softkeyWidth() : 0;
                    int y = Renderer.softkeyLayout() == 1 ? Renderer.softkeyHeight() : 0;
                    // Base heights of the bonus, angle and difficulty rows; the last is at least
                    // 13 or the font height, and each gets 4 pixels of padding.
                    int bonusRowH = 22;
                    int angleRowH = 43;
                    int difficultyRowH = 13 > Renderer.fontHeight(Renderer.font()) ? 13 : Renderer.fontHeight(Renderer.font());
                    bonusRowH += 4;
                    angleRowH += 4;
                    difficultyRowH += 4;
                    int bottom = Renderer.height - Renderer.softkeyHeight();
                    // Total panel height with every row at full size. For example, a font height
                    // of 16 gives difficultyRowH = 20 and needed = 20 + 103 + 16 = 139.
                    int needed = difficultyRowH + 103 + Renderer.fontHeight(Renderer.font());
                    // shrink the rows one by one until the menu fits on screen
                    int showCounters = 1;
                    // The first shrink step drops the top counter line, cutting 12 pixels from the
                    // estimate (139 becomes 127 in the example).
                    if (needed > bottom - 8) {
                        needed = difficultyRowH + 91 + Renderer.fontHeight(Renderer.font());
                        showCounters = 0;
                    }
                    int fullAngleRow = 1;
                    // Runs only if dropping the counter line was not enough: the angle row shrinks
                    // to text height, and the rows then show a number instead of an image.
                    if (needed > bottom - 8) {
                        angleRowH = 13 > Renderer.fontHeight(Renderer.font()) ? 13 : Renderer.fontHeight(Renderer.font());
                        angleRowH += 4;
                        needed = angleRowH + 44 + difficultyRowH + Renderer.fontHeight(Renderer.font());
                        fullAngleRow = 0;
                    }
                    int fullBonusRow = 1;
                    // The last shrink step narrows the bonus row to text height, and the three
                    // option icons give way to a plain number.
                    if (needed > bottom - 8) {
                        bonusRowH = 16 > Renderer.fontHeight(Renderer.font()) ? 16 : Renderer.fontHeight(Renderer.font());
                        bonusRowH += 4;
                        needed = bonusRowH + 18 + angleRowH + difficultyRowH + Renderer.fontHeight(Renderer.font());
                        fullBonusRow = 0;
                    }
                    int margin;
                    // Subtraction binds tighter than the shift, so this is (bottom - needed) / 8
                    // capped at 4; for example, bottom 300 and needed 139 give 20, which is capped
                    // to 4.
                    if ((margin = bottom - needed >> 3) > 4) {
                        margin = 4;
                    }
                    // Bar width is the screen width less 17 pixels for the left label column, the
                    // margins and any side softkey space.
                    int barW = Renderer.width - (margin << 1) - 17 - (margin << 1) - leftWidth - rightWidth;
                    String sample = "000";
                    // Width reserved at the right end of a bar for up to three digits of value
                    // text, plus margins.
                    int sampleW = Renderer.stringWidth(Renderer.font(), sample, 0, sample.length()) + (margin << 1);
                    // The counter line is laid out right to left. Each positive counter draws an
                    // icon and a number, then x0 moves left by 12 + the text width + margin, so
                    // zero counters leave no gap.
                    if (showCounters != 0) {
                        Renderer.setStyle(45, 1);
                        int x0 = Renderer.width - margin - (margin >> 1) - rightWidth;
                        y += margin + 12;
                        if (targetGoal > 0) {
                            String text = new StringBuffer().append(" ").append(targetGoal).toString();
                            Renderer.drawAnchored(x0 - Renderer.stringWidth(Renderer.font(), text, 0, text.length()), y, 40, 152);
                            Renderer.drawString(text, 0, text.length(), x0, y, 40);
                            x0 -= 12 + Renderer.stringWidth(Renderer.font(), text, 0, text.length()) + margin;
                        }
                        if (ringGoal > 0) {
                            String text = new StringBuffer().append(" ").append(ringGoal).toString();
                            Renderer.drawAnchored(x0 - Renderer.stringWidth(Renderer.font(), text, 0, text.length()), y, 40, 155);
                            Renderer.drawString(text, 0, text.length(), x0, y, 40);
                            x0 -= 12 + Renderer.stringWidth(Renderer.font(), text, 0, text.length()) + margin;
                        }
                        if (spinGoal > 0) {
                            String text = new StringBuffer().append(" ").append(spinGoal).toString();
                            Renderer.drawAnchored(x0 - Renderer.stringWidth(Renderer.font(), text, 0, text.length()), y, 40, 156);
                            Renderer.drawString(text, 0, text.length(), x0, y, 40);
                            x0 -= 12 + Renderer.stringWidth(Renderer.font(), text, 0, text.length()) + margin;
                        }
                        if (heightGoal > 0) {
                            String text = new StringBuffer().append(" ").append(heightGoal).toString();
                            Renderer.drawAnchored(x0 - Renderer.stringWidth(Renderer.font(), text, 0, text.length()), y, 40, 154);
                            Renderer.drawString(text, 0, text.length(), x0, y, 40);
                            x0 -= 12 + Renderer.stringWidth(Renderer.font(), text, 0, text.length()) + margin;
                        }
                        if (distanceGoal > 0) {
                            String text = new StringBuffer().append(" ").append(distanceGoal).toString();
                            Renderer.drawAnchored(x0 - Renderer.stringWidth(Renderer.font(), text, 0, text.length()), y, 40, 153);
                            Renderer.drawString(text, 0, text.length(), x0, y, 40);
                        }
                    }
                    if (cursorCount > 0) {
                        int x0 = 17 + (margin << 1) + (margin >> 1) + leftWidth;
                        y += margin << 1;
                        // The highlighted row uses style 47,3 and a selected panel, and the others
                        // use 45,1; the same pattern repeats for every row.
                        if (cursorIndex == 0) {
                            Renderer.setStyle(47, 3);
                            drawPanel(x0 - (margin >> 1), y, barW + margin, bonusRowH, true);
                        } else {
                            Renderer.setStyle(45, 1);
                            drawPanel(x0 - (margin >> 1), y, barW + margin, bonusRowH, false);
                        }
                        // strengthLevels[0] is zero-based, so 0 is shown as "1".
                        String text = new StringBuffer().append("").append(strengthLevels[0] + 1).toString();
                        Renderer.drawAnchored(margin, y + (bonusRowH >> 1), 6, 408);
                        Renderer.drawString(text, 0, text.length(), x0 + (fullBonusRow != 0 ? barW - (sampleW >> 1) : barW >> 1), y + (bonusRowH >> 1), 3);
                        // In full size, three icons sit at the left, middle and right of the bar;
                        // image 412 is drawn first under the one whose position equals
                        // strengthLevels[0].
                        if (fullBonusRow != 0) {
                            if (strengthLevels[0] == 0) {
                                Renderer.drawAnchored(x0 + 10, y + (bonusRowH >> 1), 3, 412);
                            }
                            Renderer.drawAnchored(x0 + 10, y + (bonusRowH >> 1), 3, 409);
                            if (strengthLevels[0] == 1) {
                                Renderer.drawAnchored(x0 + (barW - sampleW >> 1), y + (bonusRowH >> 1), 3, 412);
                            }
                            Renderer.drawAnchored(x0 + (barW - sampleW >> 1), y + (bonusRowH >> 1), 3, 410);
                            if (strengthLevels[0] == 2) {
                                Renderer.drawAnchored(x0 + barW - sampleW - 10, y + (bonusRowH >> 1), 3, 412);
                            }
                            Renderer.drawAnchored(x0 + barW - sampleW - 10, y + (bonusRowH >> 1), 3, 411);
                        } else {
                            // In compact form only the two end images 0 and 1 are drawn, on either
                            // side of the centered number.
                            Renderer.drawAnchored(x0 + margin, y + (bonusRowH >> 1), 6, 0);
                            Renderer.drawAnchored(x0 + barW - margin, y + (bonusRowH >> 1), 10, 1);
                        }
                    }
                    if (cursorCount > 1) {
                        int x0 = 17 + (margin << 1) + (margin >> 1) + leftWidth;
                        y += bonusRowH + margin;
                        // Shown value is (tailAngles[0] - 46336) / 80; for example, tailAngles[0] =
                        // 46336 + 4000 shows 50.
                        String text = new StringBuffer().append("").append((tailAngles[0] - 46336) / 80).toString();
                        if (cursorIndex == 1) {
                            Renderer.setStyle(47, 3);
                            drawPanel(x0 - (margin >> 1), y, barW + margin, 18, true);
                        } else {
                            Renderer.setStyle(45, 1);
                            drawPanel(x0 - (margin >> 1), y, barW + margin, 18, false);
                        }
                        Renderer.drawAnchored(margin, y + 9, 6, 91);
                        Renderer.drawAnchored(x0, y + 9, 6, 379);
                        int clipX = screen.getClipX();
                        int clipY = screen.getClipY();
                        int clipWidth = screen.getClipWidth();
                        int clipHeight = screen.getClipHeight();
                        // The clip is narrowed to the bar interior so the image repeated every 5
                        // pixels does not run past it. The previous clip is saved and restored
                        // afterwards.
                        screen.setClip(x0 + 4, y, barW - 4 - 4, 18);
                        for (int tx = x0 + 4; tx < x0 + barW - sampleW - 4; tx += 5) {
                            Renderer.drawAnchored(tx, y + 9, 6, 380);
                        }
                        screen.setClip(clipX, clipY, clipWidth, clipHeight);
                        Renderer.drawAnchored(x0 + barW - sampleW - 4, y + 9, 6, 381);
                        Renderer.drawString(text, 0, text.length(), x0 + barW - (sampleW >> 1), y + 9, 3);
                        // Knob position is 4 + value * track / 252, where track = barW - sampleW -
                        // 13. A value of 252 reaches the track end; for example, value 126 with
                        // track 100 gives an offset of 54.
                        Renderer.drawAnchored(x0 + (4 + (tailAngles[0] - 46336) / 80 * (barW - sampleW - 4 - 4 - 5) / 252), y + 9, 6, 113);
                    }
                    // Row three shows styles[0] as one of three images in full size, or as a
                    // 1-based number when compact.
                    if (cursorCount > 2) {
                        int x0 = 17 + (margin << 1) + (margin >> 1) + leftWidth;
                        y += margin + 18;
                        if (cursorIndex == 2) {
                            Renderer.setStyle(47, 3);
                            drawPanel(x0 - (margin >> 1), y, barW + margin, angleRowH, true);
                        } else {
                            Renderer.setStyle(45, 1);
                            drawPanel(x0 - (margin >> 1), y, barW + margin, angleRowH, false);
                        }
                        Renderer.drawAnchored(margin, y + (angleRowH >> 1), 6, 294);
                        if (fullAngleRow != 0) {
                            int icon = 73;
                            // Values outside 0 to 2 keep the default image 73.
                            switch (styles[0]) {
                                case 0:
                                    icon = 73;
                                    break;
                                case 1:
                                    icon = 74;
                                    break;
                                case 2:
                                    icon = 75;
                                    break;
                                default:
                                    break;
                            }
                            Renderer.drawImage(x0 + (barW - Renderer.imageMetric(icon, 0) >> 1), y + (angleRowH - Renderer.imageMetric(icon, 1) >> 1), icon);
                        } else {
                            String text;
                            Renderer.drawString(text = new StringBuffer().append("").append(styles[0] + 1).toString(), 0, text.length(),
                                    x0 + (barW >> 1), y + (angleRowH >> 1), 3);
                        }
                        Renderer.drawAnchored(x0 + margin, y + (angleRowH >> 1), 6, 0);
                        Renderer.drawAnchored(x0 + barW - margin, y + (angleRowH >> 1), 10, 1);
                    }
                    if (gameMode == 3) {
                        int x0 = 17 + (margin << 1) + (margin >> 1) + leftWidth;
                        // The fourth row is placed angleRowH + margin below the top of row three, and
                        // y is not advanced because nothing follows it.
                        int yy = y + (angleRowH + margin);
                        String text = "";
                        if (cursorIndex == 3) {
                            Renderer.setStyle(47, 3);
                            drawPanel(x0 - (margin >> 1), yy, barW + margin, difficultyRowH, true);
                        } else {
                            Renderer.setStyle(45, 1);
                            drawPanel(x0 - (margin >> 1), yy, barW + margin, difficultyRowH, false);
                        }
                        Renderer.drawAnchored(margin, yy + (difficultyRowH >> 1), 6, 112);
                        // Only replaySlot values 0 to 2 pick a string; any other value leaves the
                        // row text empty.
                        if (replaySlot == 0) {
                            text = Renderer.getText(61);
                        }
                        if (replaySlot == 1) {
                            text = Renderer.getText(62);
                        }
                        if (replaySlot == 2) {
                            text = Renderer.getText(63);
                        }
                        Renderer.drawString(text, 0, text.length(), x0 + (barW >> 1), yy + (difficultyRowH >> 1), 3);
                        Renderer.drawAnchored(x0 + margin, yy + (difficultyRowH >> 1), 6, 0);
                        Renderer.drawAnchored(x0 + barW - margin, yy + (difficultyRowH >> 1), 10, 1);
                    }
                    Renderer.setStyle(45, 1);
                    String text;
                    // Footer text is anchored at the bottom left above the softkeys. A second line
                    // is added above it only while either effect timer is positive.
                    Renderer.drawString(text = Renderer.getText(110), 0, text.length(), margin, bottom - margin, 36);
                    if (ringGoal > 0 || targetGoal > 0) {
                        String text2;
                        Renderer.drawString(text2 = Renderer.getText(115), 0, text2.length(), margin, bottom - margin - Renderer.fontHeight(Renderer.font()), 36);
                    }
                    clampScroll();
                }
                if (pageSliding) {
                    // Moves the origin one screen width right, so with the earlier left shift the
                    // scene starts where the panel ends.
                    screen.translate(Renderer.width, 0);
                    screen.setClip(0, 0, Renderer.width, Renderer.height);
                }
                if (activePage == 1 || overviewMode || pageSliding) {
                    // While chasing, the camera is clamped only if carStatus[0] is neither 0 nor
                    // 3.
                    if (!overviewMode || carStatus[0] != 0 && carStatus[0] != 3) {
                        clampScroll();
                    }
                    paintScene(screen);
                    // Screen origin of the map is derived from the camera position, divided by
                    // pixelScaleX and pixelScaleY, which must be nonzero or this throws
                    // ArithmeticException.
                    int originX = 10922666 / pixelScaleX - scrollX / pixelScaleX;
                    int originY = 176947200 / pixelScaleY - scrollY / pixelScaleY;
                    int frame;
                    int packed;
                    // packed offset: x in the high 16 bits, y in the low 16 bits
                    int halfX = (packed = Renderer.frameOffset(frame = Renderer.frameAt(556, 0), 0)) >> 16;
                    // The short cast sign-extends the low 16 bits, and the arithmetic shift above
                    // keeps the sign of x, so negative offsets survive unpacking.
                    short halfY = (short) packed;
                    int drawX = originX - halfX;
                    int drawY = originY - halfY;
                    if (launchPhase > 0) {
                        // Picks an animation frame in proportion to launchAnimTime / launchAnimDuration; for
                        // example, 9 frames, launchAnimTime 4 and launchAnimDuration 8 give frame 4. launchAnimDuration must
                        // be nonzero.
                        int cellIdx = launchAnimTime * (Renderer.frameCount(launchAnimId) - 1) / launchAnimDuration;
                        frame = Renderer.frameAt(launchAnimId, cellIdx);
                    }
                    if (launchPhase < 2) {
                        int packed2;
                        int cellX = (packed2 = Renderer.frameOffset(frame, 0)) >> 16;
                        short cellY = (short) packed2;
                        // The shake offset is the chosen frame's packed offset minus the base
                        // frame's; with the base frame it is zero.
                        nudgeX = cellX - halfX;
                        nudgeY = cellY - halfY;
                    }
                    Renderer.drawImage(drawX, drawY + lastDir, frame);
                    // The overlay entity is drawn before the markers and the main entity, so they
                    // appear on top of it.
                    if (carStatus[0] != 0 && carStatus[0] != 3 && ghostLoaded) {
                        drawCarSprite(1);
                    }
                    drawMarkers();
                    drawCarSprite(0);
                    // Timer update, layer, tile row and effects run in this order, and
                    // randomSeed is stamped only after the effects are drawn.
                    seedSceneryRandom();
                    drawSpriteRow(0);
                    drawLayerRow(0, false);
                    drawEffects(screen, 3);
                    randomSeed = System.currentTimeMillis();
                    Renderer.setStyle(47, 1);
                    if (activePage == 1 && carStatus[0] == 0) {
                        int mx = 10922666 / pixelScaleX - scrollX / pixelScaleX;
                        int my = 176947200 / pixelScaleY - scrollY / pixelScaleY + lastDir;
                        int ang;
                        // Wraps the angle before bucketing: above 46080 it drops by 69120,
                        // otherwise it rises by 23040. For example, 10000 becomes 33040.
                        if ((ang = angle[0]) > 46080) {
                            ang -= 69120;
                        } else {
                            ang += 23040;
                        }
                        int mi;
                        // Bucket index is ang / (46080 / length), capped at the last entry; with 8
                        // images the bucket is 5760, so 33040 gives index 5.
                        if ((mi = ang / (46080 / gaugeNeedleFrames.length)) > gaugeNeedleFrames.length - 1) {
                            mi = gaugeNeedleFrames.length - 1;
                        }
                        // rotatedPoint is read as an x,y pair right after computeRotation, here for a radius
                        // of 24, giving the end of the aiming line.
                        computeRotation(angle[0], 24, 0);
                        screen.setColor(0);
                        screen.drawLine(mx, my, mx + rotatedPoint[0], my + rotatedPoint[1]);
                        Renderer.drawImage(mx, my, 115);
                        // Altitude as per mille of a 7680 range above 10240, scaled to 46 pixels.
                        // For example, altitude 10240 + 3840 gives 32768 in 16.16 form, then 500,
                        // then a 23-pixel bar.
                        int barH = ((launchPowers[0] - 10240 << 16) / 7680 * 1000 >> 16) * 46 / 1000;
                        // Clipping to the bottom barH pixels above my + 23 shows only that part of
                        // image 116, filling it from the bottom.
                        screen.setClip(0, my + 23 - barH, Renderer.width, barH);
                        Renderer.drawImage(mx, my, 116);
                        screen.setClip(0, 0, Renderer.width, Renderer.height);
                        Renderer.drawImage(mx + rotatedPoint[0], my + rotatedPoint[1], gaugeNeedleFrames[mi]);
                        // The expression reduces to 288 - ang / 80; for example, ang 23040 shows
                        // 0.
                        String text = new StringBuffer().append("").append(576 - ang / 80 - 288).toString();
                        Renderer.drawAnchored(2, 10 + (Renderer.softkeyLayout() == 1 ? Renderer.softkeyHeight() : 0), 20, 157);
                        Renderer.drawString(text, 0, text.length(), 9, 10 + (Renderer.softkeyLayout() == 1 ? Renderer.softkeyHeight() : 0), 20);
                        String text2 = new StringBuffer().append("").append(carSpeed[0] / 80 - 128).toString();
                        Renderer.drawAnchored(2, 30 + (Renderer.softkeyLayout() == 1 ? Renderer.softkeyHeight() : 0), 20, 158);
                        Renderer.drawString(text2, 0, text2.length(), 12, 30 + (Renderer.softkeyLayout() == 1 ? Renderer.softkeyHeight() : 0), 20);
                    }
                    // The HUD column runs down the right edge, 14 pixels per row, and skips any
                    // right softkey area. Each row shows when its target is positive or gameMode
                    // is 3.
                    int hudLeft = Renderer.softkeyLayout() == 4 ? Renderer.softkeyWidth() : 0;
                    int hudX = Renderer.width - hudLeft - 44;
                    int hudY = 2 + (Renderer.softkeyLayout() == 1 ? Renderer.softkeyHeight() : 0);
                    if (distanceGoal > 0 || gameMode == 3) {
                        Renderer.drawAnchored(hudX, hudY, 20, 151);
                        Renderer.drawAnchored(hudX, hudY - 1, 24, 153);
                        // The current value is shown shifted right by 19 bits, with "/target"
                        // added only when a target is set.
                        String text = new StringBuffer().append("").append(flightDistance >> 19).toString();
                        if (distanceGoal > 0) {
                            text = new StringBuffer().append(text).append("/").append(distanceGoal).toString();
                        }
                        Renderer.drawString(text, 0, text.length(), Renderer.width - 2 - hudLeft, hudY, 24);
                        hudY += 14;
                    }
                    if (heightGoal > 0 || gameMode == 3) {
                        Renderer.drawAnchored(hudX, hudY, 20, 151);
                        Renderer.drawAnchored(hudX, hudY - 1, 24, 154);
                        String text = new StringBuffer().append("").append(maxHeight >> 19).toString();
                        if (heightGoal > 0) {
                            text = new StringBuffer().append(text).append("/").append(heightGoal).toString();
                        }
                        Renderer.drawString(text, 0, text.length(), Renderer.width - 2 - hudLeft, hudY, 24);
                        hudY += 14;
                    }
                    if (spinGoal > 0 || gameMode == 3) {
                        Renderer.drawAnchored(hudX, hudY, 20, 151);
                        Renderer.drawAnchored(hudX, hudY - 1, 24, 156);
                        // This value uses a shift of 8 bits, not the 19 used by the two rows
                        // above.
                        String text = new StringBuffer().append("").append(spinTotal >> 8).toString();
                        if (spinGoal > 0) {
                            text = new StringBuffer().append(text).append("/").append(spinGoal).toString();
                        }
                        Renderer.drawString(text, 0, text.length(), Renderer.width - 2 - hudLeft, hudY, 24);
                        hudY += 14;
                    }
                    if (ringGoal > 0) {
                        Renderer.drawAnchored(hudX, hudY, 20, 151);
                        Renderer.drawAnchored(hudX, hudY - 1, 24, 155);
                        String text;
                        // ringScore and targetHitScore are shown raw, each over its timer, and only when that
                        // timer is positive.
                        Renderer.drawString(text = new StringBuffer().append(ringScore).append("/").append(ringGoal).toString(), 0, text.length(),
                                Renderer.width - 2 - hudLeft, hudY, 24);
                        hudY += 14;
                    }
                    if (targetGoal > 0) {
                        Renderer.drawAnchored(hudX, hudY, 20, 151);
                        Renderer.drawAnchored(hudX, hudY - 1, 24, 152);
                        String text;
                        Renderer.drawString(text = new StringBuffer().append(targetHitScore).append("/").append(targetGoal).toString(), 0, text.length(),
                                Renderer.width - 2 - hudLeft, hudY, 24);
                    }
                    if (activePage == 1 || overviewMode) {
                        int ix = Renderer.width - hudLeft;
                        // The direction indicator is drawn only when the vector (windX[0],
                        // windY[0]) is not zero.
                        if (windX[0] != 0 || windY[0] != 0) {
                            ix -= 34;
                            int iy = Renderer.height - (23 + Renderer.softkeyHeight() + 2);
                            Renderer.drawAnchored(ix, iy, 20, 161);
                            int angleDeg = angleBetween(50, 0, windX[0], windY[0]);
                            int icon = 133;
                            int side = 0;
                            // The angleBetween result is treated as a first-quadrant angle in
                            // degrees: below 23 and above 67 select the side icons.
                            if (angleDeg < 23) {
                                side = -1;
                            } else if (angleDeg > 67) {
                                side = 1;
                            }
                            if (side == -1) {
                                icon = 124;
                            }
                            if (side == 1) {
                                icon = 141;
                            }
                            // map the first-quadrant angle into the quadrant of the vector
                            if (windX[0] >= 0 && windY[0] <= 0) {
                                angleDeg = 360 - angleDeg;
                                if (side == 0) {
                                    icon = 150;
                                }
                                if (side == -1) {
                                    icon = 124;
                                }
                                if (side == 1) {
                                    icon = 117;
                                }
                            } else if (windX[0] <= 0 && windY[0] <= 0) {
                                angleDeg += 180;
                                if (side == 0) {
                                    icon = 143;
                                }
                                if (side == -1) {
                                    icon = 142;
                                }
                                if (side == 1) {
                                    icon = 117;
                                }
                            } else if (windX[0] <= 0 && windY[0] >= 0) {
                                angleDeg = 180 - angleDeg;
                                if (side == 0) {
                                    icon = 144;
                                }
                                if (side == -1) {
                                    icon = 142;
                                }
                                if (side == 1) {
                                    icon = 141;
                                }
                            }
                            // Degrees are shifted left 8 bits before computeRotation with a radius of 11;
                            // for example, 150 becomes 38400.
                            computeRotation(angleDeg << 8, 11, 0);
                            Renderer.drawImage(ix + rotatedPoint[0] + 11, iy + rotatedPoint[1] + 11, icon);
                        }
                        // A separate image is shown to the left of the indicator whenever
                        // rainAmount[0] is nonzero.
                        if (rainAmount[0] != 0) {
                            Renderer.drawAnchored(ix - 28, Renderer.height - (16 + Renderer.softkeyHeight() + 2), 20, 159);
                        }
                    }
                    if (activePage == 1 && gameMode == 2) {
                        int cx = Renderer.width >> 1;
                        int cy = Renderer.height - (Renderer.softkeyHeight() + Renderer.fontHeight(Renderer.font()));
                        String text;
                        Renderer.drawString(text = Renderer.formatText(57,
                                new String[]{new StringBuffer().append("").append(attemptCount < 3 ? attemptCount + 1 : attemptCount)
                                .toString()}), 0, text.length(), cx, cy, 33);
                        int cy2 = cy + Renderer.fontHeight(Renderer.font());
                        String text2;
                        Renderer.drawString(text2 = Renderer.formatText(56, new String[]{new StringBuffer().append("").append(bestPending).toString()}), 0,
                                text2.length(), cx, cy2, 33);
                    }
                }
                if (pageSliding) {
                    // Removes all translation, so drawFade and the menu draw at the real screen
                    // origin.
                    screen.translate(-screen.getTranslateX(), -screen.getTranslateY());
                }
                drawFade(screen);
            }
            // The menu is painted last, over everything else, on pass 1 in any screenState except 2.
            if (activeMenu != null) {
                activeMenu.paint();
            }
        } else if (pass == 2) {
            drawLoading(graphics);
        }
        return 0;
    }

    /**
     * Kinds 1 to 3 ignore the text and draw a fixed image at the anchor; any other kind draws the
     * text.
     */
    public static void drawText(String text, int kind, int x, int y, int anchor) {
        if (kind == 1) {
            // anchor | 0x10 equals 16 only when anchor is 0 or 16; for example, anchor 20 gives 20
            // and selects image 178.
            Renderer.drawAnchored(x, y, anchor, (anchor | 0x10) == 16 ? 181 : 178);
            return;
        }
        if (kind == 2) {
            Renderer.drawAnchored(x, y, anchor, 164);
            return;
        }
        if (kind == 3) {
            Renderer.drawAnchored(x, y, anchor, 165);
            return;
        }
        Renderer.setStyle(47, 3);
        // Color slots 0 and 1 are set to 0xFFFFFF and 0 before the string is drawn, after style
        // 47,3.
        Renderer.setColor(0, 16777215);
        Renderer.setColor(1, 0);
        Renderer.drawString(text, 0, text.length(), x, y, anchor);
    }
}
