/*
 * Draws a side-scrolling scene and advances the motion of one or two bodies, with all state held
 * in static fields. render paints a sky panel chosen by layoutType, then parallax layers from far
 * (3) to near (1), pulse sprites and effect layers. Every layer is offset by camX/camY divided by
 * mapWidth/mapHeight. stepPlayer moves a body in fixed steps of 50 units: a downward pull, forces
 * from each part, drag and rotation. It then tests one tracked point against marker segments and a
 * ground level. A scoring marker or the ground calls finishRun, which sets playerState to 2
 * (ending further steps) and records best values for player 0.
 */
import javax.microedition.lcdui.Graphics;

public final class Game {
    private static final boolean allowed;
    private int mode = 1;
    private static int cursor;
    private static int selection;
    private static int lastDir;
    private static byte stateFlag;
    private static byte subState;
    private int frame = 0;
    private static final int barWidth;
    private static final int screenHeight;
    private int counter;
    private static int[] scoreTable;
    private static int layoutType;
    private static int[] layerIds;
    private static int[][] slotValues;
    private static String[] menuLabels;
    private static String[] messages;
    private static short[] sinTable;
    private static long lastFrameTime;
    private static int frameTicks;
    private static int hitY;
    private static int difficulty;
    private static int bonusCounter;
    private static int accelScale;
    private static int progress;
    private static int[][] columnTable;
    private static int[][] playerAngles;
    private static int[][] bodyPoints;
    private static int[] energyBase;
    private static int[] dampPct;
    private static int[] jumpBase;
    private static int[] jointPct;
    private static int[] gripPct;
    private static int[] playerCount;
    private static int[] bonusLevel;
    private static int tick;
    private static int[] phases;
    private static int[] posY;
    private static int[] dirX;
    private static int[] prevY;
    private static int[] angle;
    private static int[] pitchAngles;
    private static int[] velX;
    private static int[] velY;
    private static int[] spin;
    private static int[] offsetY;
    private static int halfWidth;
    private static int halfHeight;
    private static int mapWidth;
    private static int mapHeight;
    private static int marginY;
    private static int baseAngle;
    private static int camX;
    private static int camY;
    private static int delayTimer;
    private static int[] levels;
    private static int[] frameAccum;
    private static int scoreAccum;
    private static int distanceTravelled;
    private static boolean fastMode;
    /**
     * Per body: 1 means distance and height are tracked, 2 means the run is over and stepping
     * stops, 3 makes player 0 draw with the shakeX/shakeY offset.
     */
    private static int[] playerState;
    private static int ammo;
    private static int bestY;
    private static int penalty;
    private static int fuel;
    private static int bullets;
    private static int bestLapX;
    private static int bestLapY;
    private static int bestPenalty;
    private static byte[] achievementFlags;
    private static int[] ammoLevels;
    private static int[] fuelLevels;
    private static int[] accelRate;
    private static int[] distanceAccum;
    /**
     * Output of rotate: [0] is the rotated x, [1] the rotated y; callers read it before calling
     * rotate again.
     */
    private static int[] offsetPos;
    private static int gameMode;
    private static byte currentLevel;
    private static byte deathCount;
    private static byte tutorialStep;
    private static int effectTimerA;
    private static int effectTimerB;
    /**
     * Groups of five ints: type, x1, y1, x2, y2 of a segment; types 40 and up pick markerIconsA
     * and end a run, 20 to 39 pick markerIconsB, below 20 are skipped.
     */
    private static int[] markers;
    private static short[] markerIconsA;
    private static short[] markerIconsB;
    private static short[] gaugeFramesA;
    private static short[] gaugeFramesB;
    private static int lapOffset;
    private static int extraLives;
    private static int shakeX;
    private static int shakeY;
    private static boolean pendingA;
    private static boolean pendingB;
    private static boolean pendingC;
    private static int[] targetXs;
    private static int[] targetYs;
    private static int[] startXs;
    private static int[] startYs;
    private static int[] pulseTimers;
    private static int[] pulseDurations;

    // Parallax layer: one sprite repeated horizontally, scrolled by the layer's depth.
    private static void drawLayer(int id) {
        // A negative id in layerIds means the layer is absent and nothing is drawn.
        if (layerIds[id] > -1) {
            int x = 0, y = camY - baseAngle;
            // The case picks the scroll speed: layer 0 moves at twice the camera, 1 with it, 2 at
            // half and 3 at a quarter; any other id keeps x at 0.
            switch (id) {
                case 0:
                    x = (camX << 1);
                    y = ((camY - baseAngle) << 1);
                    break;
                case 1:
                    x = camX;
                    y = (camY - baseAngle);
                    break;
                case 2:
                    x = (camX >> 1);
                    y = ((camY - baseAngle) >> 1);
                    break;
                case 3:
                    x = (camX >> 2);
                    y = ((camY - baseAngle) >> 2);
                    break;
            }
            int tileW = Renderer.spriteWidth(layerIds[id], 0);
            int centerY = 196608000 / mapHeight - (y / mapHeight) - (baseAngle / mapHeight) + (marginY / mapHeight);
            int centerX = -(x / mapWidth);
            // Tiles are stepped from three screen widths left of the origin up to 5000, and only
            // those overlapping the screen are drawn; with tileW 100 and width 240, finalX must
            // lie between -100 and 240.
            for (int j = -3 * Renderer.width; j < 5000; j += tileW) {
                int finalX = centerX + j;
                if (finalX > -tileW && finalX < Renderer.width) {
                    Renderer.drawSprite(finalX, centerY, layerIds[id]);
                }
            }
        }
    }

    // Parallax layer made of randomly picked, randomly spaced sprites; values of 9999 and above are foreground sprites.
    private static void drawTileRow(int id, boolean foreground) {
        if (slotValues[id][0] > -1) {
            int x = 0, y = camY - baseAngle;
            switch (id) {
                case 0:
                    x = (camX << 1);
                    y = ((camY - baseAngle) << 1);
                    break;
                case 1:
                    x = camX;
                    y = (camY - baseAngle);
                    break;
                case 2:
                    x = (camX >> 1);
                    y = ((camY - baseAngle) >> 1);
                    break;
                case 3:
                    x = (camX >> 2);
                    y = ((camY - baseAngle) >> 2);
                    break;
            }
            int iteration = 0;
            // Counts the filled pairs; the random pick below only uses the first iteration pairs,
            // so filled pairs must come before empty (-1) ones.
            for (int j = 0; j < slotValues[id].length; j += 2) {
                if (slotValues[id][j] != -1) {
                    iteration++;
                }
            }
            int centerX = -(x / mapWidth);
            int centerY = 196608000 / mapHeight - (y / mapHeight) - (baseAngle / mapHeight) + (marginY / mapHeight);
            // Slot 1 of the row holds the base gap between sprites in world units.
            int spacing = slotValues[id][1] / mapWidth;

            // Starts two to about six gaps left of the scrolled origin; with spacing 40 and a
            // random value of 50, the shift is 2*(150*40)/100 = 120.
            centerX = centerX - 2 * ((Math.abs(nextRandom() % 200) + 100) * spacing) / 100;
            for (int j = 0; j < 5000; ) {
                int index = Math.abs(nextRandom() % iteration) << 1;
                int tile;
                // Even indices are sprite ids; 9999 is added to mark sprites that belong to the
                // foreground pass, so each call draws only one of the two kinds.
                if ((tile = slotValues[id][index]) >= 9999) {
                    if (foreground) {
                        if ((tile - 9999) == 173) {
                            // This sprite is drawn as an animation instead, cycling four frames as
                            // distanceTravelled advances by 260 per frame.
                            Renderer.drawFrame(centerX, centerY, 481, (distanceTravelled / 260) % 4);
                        } else {
                            Renderer.drawSprite(centerX, centerY, tile - 9999);
                        }
                    }
                } else if (!foreground) {
                    Renderer.drawSprite(centerX, centerY, tile);
                }
                // Each next sprite sits 1 to almost 3 gaps further right, the same random span
                // used for the start offset.
                int deltaX = (Math.abs(nextRandom() % 200) + 100) * spacing / 100;
                j += deltaX;
                centerX += deltaX;
            }
        }
    }

    private static int drawPanel(int topColour, int bottomColour, int mask, int centerY, int topY, Graphics g) {
        // Returns the panel bottom: the given y pushed down by the height of the mask's first
        // frame.
        int tile = Renderer.frameIndex(mask, 0);
        centerY = centerY + (short) Renderer.frameHeight(tile, 0);
        int height = Renderer.height / 3;
        // 9999 means no upper panel, so the gradient is a third of the screen tall; otherwise it
        // reaches up to the given y, such as the bottom returned by an earlier drawPanel.
        if (topY != 9999) {
            height = centerY - topY;
        }
        fillGradient(topColour, bottomColour, 0, centerY - height, centerY - height, Renderer.width, height, g);
        // Any space above the gradient is filled solid with the top colour.
        if ((centerY - height) > 0) {
            g.setColor(topColour);
            g.fillRect(0, 0, Renderer.width, (centerY - height));
        }
        return centerY;
    }

    private static void updateTimer() {
        // Picks a per-level value in lastFrameTime: currentLevel % 25 in mode 1, deathCount plus
        // 998 or 999 in mode 2 depending on tutorialStep, else 9999; render overwrites it with the
        // clock when it finishes.
        lastFrameTime = 9999;
        if (gameMode == 1) {
            lastFrameTime = currentLevel % 25;
        } else if (gameMode == 2) {
            if (tutorialStep >= 3) {
                lastFrameTime = deathCount + 998;
            } else {
                lastFrameTime = deathCount + 999;
            }
        }
    }

    private static void drawRandomSprite(int mask) {
        int w = Renderer.spriteWidth(mask, 0);
        // The sprite lands at a random x from 0 to width - w - 1, so it must be narrower than the
        // screen or the modulo divides by zero.
        int x = Renderer.width - w;
        int y = 196608000 / mapHeight - ((camY - baseAngle) >> 2) / mapHeight - baseAngle / mapHeight + marginY / mapHeight;
        Renderer.drawSprite(Math.abs(nextRandom() % x) - ((camX >> 2) / mapWidth), y, mask);
    }

    private static void render(Graphics g) {
        updateTimer();
        // Horizon y at the quarter-speed depth, the same depth as layer 3, so the sky panel lines
        // up with the farthest layer.
        int centerY = 196608000 / mapHeight - ((camY - baseAngle) >> 2) / mapHeight - (baseAngle / mapHeight) + (marginY / mapHeight);
        if (layoutType == 0) {
            drawPanel(9369599, 16252923, 441, centerY, 9999, g);
        }
        if (layoutType == 2) {
            drawPanel(5410807, 14869447, 429, centerY, 9999, g);
        }
        if (layoutType == 4) {
            drawPanel(14480815, 15922330, 578, centerY, 9999, g);
        }
        if (layoutType == 1) {
            // Layouts 1 and 3 also fill half a screen of solid colour under the panel and drop one
            // sprite at a random spot on it.
            centerY = drawPanel(9092847, 16770933, 424, centerY, 9999, g);
            g.setColor(16770933);
            g.fillRect(0, centerY, Renderer.width, Renderer.height >> 1);
            drawRandomSprite(415);
        }
        if (layoutType == 3) {
            // The inner panel's bottom is passed as the outer panel's top, so the two gradients
            // stack with no gap.
            centerY = drawPanel(16313548, 16752245, 467, centerY,
                    drawPanel(16767877, 16313548, 465, centerY, 9999, g), g);
            g.setColor(16752245);
            g.fillRect(0, centerY, Renderer.width, Renderer.height >> 1);
            drawRandomSprite(169);
        }
        // Layers are drawn far to near so nearer ones cover farther ones; effect groups 0, 1, 4
        // and 2 are interleaved between them.
        drawLayer(3);
        drawTileRow(3, false);
        drawEffects(g, 0);
        drawLayer(2);
        drawTileRow(2, false);
        drawEffects(g, 1);
        int centerX = -((camX >> 1) / mapWidth);
        // Pulse sprites use the half-speed depth of layer 2.
        centerY = -(((camY - baseAngle) >> 1) / mapHeight) - (baseAngle / mapHeight) + (marginY / mapHeight);
        for (int i = 0; i < pulseTimers.length; i++) {
            if (pulseTimers[i] > 0) {
                // Linear move from start to target: t counts elapsed ticks; start 0, target 1000,
                // duration 10 and timer 4 give t = 6 and x = 100 * 6 = 600.
                int t = pulseDurations[i] - pulseTimers[i];
                int x = startXs[i] + (targetXs[i] - startXs[i]) / pulseDurations[i] * t;
                int y = startYs[i] + (targetYs[i] - startYs[i]) / pulseDurations[i] * t;
                Renderer.drawSprite(x / mapWidth + centerX, y / mapHeight + centerY, 213);
            }
        }

        drawEffects(g, 4);

        drawTileRow(1, false);
        drawLayer(1);
        drawTileRow(1, true);
        // Layout 0 draws a strip of sprite 22 every 127 pixels, shifted by distanceTravelled / 50
        // so it scrolls, plus sprite 97 placed from the distance since lapOffset.
        if (layoutType == 0) {
            centerX = -(camX / mapWidth);
            centerY = 196608000 / mapHeight - (camY - baseAngle) / mapHeight - (baseAngle / mapHeight) + (marginY / mapHeight);
            int currentX = centerX - (distanceTravelled - lapOffset) / 50 + (extraLives / mapWidth);
            for (int i = -3 * Renderer.width; i < 5000; i += 127) {
                int x2 = centerX + i - (distanceTravelled / 50) % 127;
                if (x2 > -127 && x2 < Renderer.width) {
                    Renderer.drawSprite(x2, centerY, 22);
                }
            }
            Renderer.drawSprite(currentX, centerY - 10, 97);
        }
        drawEffects(g, 2);
        lastFrameTime = System.currentTimeMillis();
    }

    private static void drawMarkers() {
        // Markers are shown, and tested in stepPlayer, only while either effect timer is running.
        if (effectTimerB > 0 || effectTimerA > 0) {
            for (int j = 0; j < markers.length; j += 5) {
                if (markers[j] >= 20) {
                    int x1 = markers[j + 1] / mapWidth - camX / mapWidth;
                    int y1 = markers[j + 2] / mapHeight - camY / mapHeight;
                    int x2 = markers[j + 3] / mapWidth - camX / mapWidth;
                    int y2 = markers[j + 4] / mapHeight - camY / mapHeight;
                    if (markers[j] >= 40) {
                        // Icons sit at the segment midpoint, lifted by the same lastDir offset
                        // used for the bodies.
                        Renderer.drawSprite((x1 + x2) >> 1, ((y1 + y2) >> 1) + lastDir, markerIconsA[markers[j] - 40]);
                    } else {
                        Renderer.drawSprite((x1 + x2) >> 1, ((y1 + y2) >> 1) + lastDir, markerIconsB[markers[j] - 20]);
                    }
                }
            }
        }
    }

    private static void drawEntity(int id) {
        int x = phases[id] / mapWidth - camX / mapWidth;
        int y = (posY[id] + offsetY[id]) / mapHeight - camY / mapHeight;
        // Only player 0 in state 3 gets the shake offset.
        if (id == 0 && playerState[0] == 3) {
            x += shakeX;
            y += shakeY;
        }
        short[] anim = gaugeFramesA;
        if (id == 1) {
            anim = gaugeFramesB;
        }
        // Splits the angle range into anim.length bins: with 8 frames each bin is 11520 wide, so
        // angle 23040 gives frame 2 and draws anim[5], since frames are read in reverse.
        int frame = angle[id] / (92160 / anim.length);
        if (frame > anim.length - 1) {
            frame = anim.length - 1;
        }
        Renderer.drawSprite(x, y + lastDir, anim[anim.length - 1 - frame]);
    }

    // Rotates (x, y) by the given angle (degrees << 8); the result goes to offsetPos.
    private static void rotate(int rotation, int x, int y) {
        // Indexes the table by whole degrees; cosine is the sine 90 degrees later, so angle 23040
        // reads s at 90 and c at 180.
        short s = sinTable[(rotation >> 8) % 360];
        short c = sinTable[((rotation >> 8) + 90) % 360];
        offsetPos[0] = (x * c - y * s) / 360;
        offsetPos[1] = (x * s + y * c) / 360;
    }

    private static void recordValue(int v) {
        // Only the first five values are stored; later calls are ignored once delayTimer reaches
        // 5.
        if (delayTimer < 5) {
            levels[delayTimer] = v;
            delayTimer++;
        }
    }

    private static void clampCamera() {
        // Keeps player 0 between a quarter and three quarters of halfWidth to the right of camX;
        // when both bounds trip, the second wins.
        if (phases[0] - camX >= halfWidth * 3 / 4) {
            camX = phases[0] - halfWidth * 3 / 4;
        }
        if (phases[0] - camX <= halfWidth / 4) {
            camX = phases[0] - halfWidth / 4;
        }
        // When the player falls too far below the view the camera follows, but camY is never
        // allowed past baseAngle.
        if (posY[0] + offsetY[0] - camY >= 176947200 - baseAngle) {
            camY = posY[0] + offsetY[0] - (176947200 - baseAngle);
            if (camY > baseAngle) {
                camY = baseAngle;
            }
        }
        if (posY[0] + offsetY[0] - camY <= halfHeight / 8) {
            camY = posY[0] + offsetY[0] - halfHeight / 8;
        }
    }

    // Advances the physics of one player in fixed steps of 50 time units.
    private static void stepPlayer(int id, int dt) {
        // Time is scaled by 4.5 and spent in steps of 50; dt 40 adds 180, giving three steps and
        // carrying 30 into the next call.
        frameAccum[id] += (dt * 9) / 2;
        while (frameAccum[id] >= 50) {
            if (id == 0) {
                scoreAccum += 50;
            }
            frameAccum[id] -= 50;
            int oldX = phases[id];
            int oldY = posY[id];
            // The tracked point's position before the step is kept in dirX/prevY so the i == 1
            // pass below can test the path it swept.
            rotate(angle[id], bodyPoints[2][id] >> 12,
                    bodyPoints[3][id] >> 12);
            dirX[id] = oldX + (offsetPos[0] << 12);
            prevY[id] = oldY + offsetY[id] + (offsetPos[1] << 12);
            // distanceAccum grows each step; each full 1000 adds one to extra, which strengthens
            // the pull and lowers the lift bonus below.
            distanceAccum[id] += accelRate[id] * energyBase[id] / 100;
            int extra = distanceAccum[id] / 1000;
            // The downward pull; bonusCounter must be non-zero.
            velY[id] += 50 * difficulty / bonusCounter;
            pitchAngles[id] = distance(velX[id], velY[id]);
            int totalGravityForce = 50 * difficulty
                    * (1 + bonusLevel[id] + extra)
                    / bonusCounter / 20 * dampPct[id] / 100;
            spin[id] += totalGravityForce;
            // offsetY moves by its own accumulated spin, separate from posY, and both add up to
            // the drawn and tested height.
            offsetY[id] += 50 * spin[id];

            phases[id] += velX[id] * 50;
            posY[id] += velY[id] * 50;
            // Subtraction binds before the shift, so this is the step's displacement reversed and
            // reduced by 4096.
            int pelvisX = oldX - phases[id] >> 12;
            int pelvisY = oldY - posY[id] >> 12;
            int secondFrontX = ammoLevels[id] * gripPct[id] / 100;
            int secondFrontY = fuelLevels[id] * gripPct[id] / 100;
            int secondBackX = pelvisX - secondFrontX;
            int secondBackY = pelvisY - secondFrontY;
            // The reversed displacement plus and minus a grip-scaled offset gives the front and
            // back vectors each part is measured against.
            int s = pelvisX + secondFrontX;
            int s2 = pelvisY + secondFrontY;
            int distTwo = distance(s, s2);
            int distOne = distance(secondBackX, secondBackY);
            int totalSpin = 0;
            int totalScaleX = 0;
            int totalScaleY = 0;
            for (int i = 0; i < playerCount[id]; i++) {
                int spriteAngle;
                int distX;
                int distY;
                // jerk is how the part's direction, playerAngles[i] plus the body angle with
                // length columnTable[i], lies against the front vector.
                int jerk = angleBetween(s, s2,
                        distX = cosine(spriteAngle = wrapAngle(playerAngles[i][id]
                                        + angle[id]),
                                columnTable[i][id]),
                        distY = sine(spriteAngle, columnTable[i][id]));
                int jerkB = angleBetween(secondBackX, secondBackY, distX, distY);
                int spinEffect = (bonusLevel[id] + extra / 2);
                // Capped at 3 so (3 - spinEffect) never goes below zero and the extra lift and
                // torque terms shrink to nothing.
                if (spinEffect > 3) {
                    spinEffect = 3;
                }
                totalScaleX = totalScaleX + jerk * columnTable[i][id] * s
                        * (progress + ((3 - spinEffect) << 3)) / 800000 * jumpBase[id] / 100;
                totalScaleY = totalScaleY + jerk * columnTable[i][id] * s2
                        * (progress + ((3 - spinEffect) << 3)) / 800000 * jumpBase[id] / 100;
                int scaleSpin = jerkB * columnTable[i][id] * distOne
                        * (accelScale + ((3 - spinEffect)) * 5)
                        / 7000;
                // Part 0 turns by the back vector and its length; every other part uses the front
                // vector, jerk and distTwo.
                if (i > 0) {
                    scaleSpin = jerk * columnTable[i][id] * distTwo
                            * (accelScale + ((3 - spinEffect) * 5))
                            / 7000;
                }
                // Repeats the test seven degrees further round to see which way turning changes
                // the angle, which sets the torque's sign.
                int currSpinJerk = angleBetween(secondBackX, secondBackY,
                        distX = cosine(spriteAngle = wrapAngle(playerAngles[i][id]
                                        + angle[id] + 1792),
                                columnTable[i][id]),
                        distY = sine(spriteAngle, columnTable[i][id]));
                if (currSpinJerk == jerkB) {
                    scaleSpin = 0;
                }
                if (currSpinJerk > jerkB) {
                    scaleSpin = -scaleSpin;
                }
                int v = 100;
                // Parts after the first are scaled by jointPct.
                if (i != 0) {
                    v = jointPct[id];
                }
                scaleSpin = scaleSpin * v / 100;
                totalSpin = totalSpin + scaleSpin;
            }
            velX[id] += totalScaleX;
            velY[id] += totalScaleY;
            pitchAngles[id] = distance(velX[id], velY[id]);
            long airResistance = 0;
            // Drag torque grows fast as speed drops: the deficit in thousands is raised to the
            // eighth power, so speed 0 gives 17^8 / 5000000 = 1395; the result is held between 100
            // and 8000.
            if (pitchAngles[id] < 17920) {
                long airResistance1 = (17920 - pitchAngles[id]) / 1000;
                for (int i = 0; i < 3; i++) {
                    airResistance1 = airResistance1 * airResistance1;
                }
                airResistance = airResistance1 / 5000000;
                if (airResistance > 8000) {
                    airResistance = 8000;
                }
                if (airResistance < 100) {
                    airResistance = 100;
                }
            } else {
                airResistance = 100;
            }
            // Between 60 and 120 degrees the drag torque is a tenth as strong.
            if (angle[id] >= 15360 && angle[id] <= 30720) {
                airResistance = airResistance / 10;
            }
            // Between 90 and 270 degrees it turns the body one way, elsewhere the other.
            if (angle[id] < 69120 && angle[id] > 23040) {
                totalSpin = (int) (totalSpin - airResistance);
            } else {
                totalSpin = (int) (totalSpin + airResistance);
            }
            // Player 0's turning in the negative direction adds up in penalty, later compared
            // after >> 8 in finishRun.
            if (totalSpin < 0 && id == 0) {
                penalty -= totalSpin;
            }
            angle[id] += totalSpin;
            angle[id] = wrapAngle(angle[id]);
            // Pulls velocity halfway toward the facing direction at the current speed, so heading
            // follows the body angle over a few steps.
            int moveCancelX = (cosine(angle[id], pitchAngles[id])
                    - velX[id] >> 1);
            int moveCancelY = (sine(angle[id], pitchAngles[id])
                    - velY[id] >> 1);
            velX[id] += moveCancelX;
            velY[id] += moveCancelY;
            // Walks two points per part; point 1 is the tracked point whose path is tested against
            // markers.
            for (int i = 0; i < playerCount[id] << 1; i++) {
                rotate(angle[id], bodyPoints[(i << 1)][id] >> 12,
                        bodyPoints[(i << 1) + (1)][id] >> 12);
                int nX = phases[id] + (offsetPos[0] << 12);
                int nY = posY[id] + offsetY[id] + (offsetPos[1] << 12);
                if (i == 1) {
                    int oldPX = dirX[id];
                    int oldPY = prevY[id];
                    int newPX = nX;
                    int newPY = nY;
                    int oldX1;
                    int oldY1;
                    int newX1;
                    int newY1;
                    boolean collision = false;
                    if (effectTimerB > 0 || effectTimerA > 0) {
                        for (int j = 0; j < markers.length; j += 5) {
                            if (markers[j] >= 20) {
                                if (id != 0 && markers[j] < 40) {
                                    continue;
                                }
                                // Both segments are reduced by 65536 to keep the cross products
                                // below within int range.
                                oldX1 = oldPX >> 16;
                                oldY1 = oldPY >> 16;
                                newX1 = newPX >> 16;
                                newY1 = newPY >> 16;
                                int p1x = markers[j + 1] >> 16;
                                int p1y = markers[j + 2] >> 16;
                                int p2x = markers[j + 3] >> 16;
                                int p2y = markers[j + 4] >> 16;
                                // Intersection of the movement segment with the marker segment.
                                int d = (oldX1 * (p2y - p1y)
                                        + newX1 * (p1y - p2y)
                                        + p2x * (newY1 - oldY1)
                                        + p1x * (oldY1 - newY1));
                                if (d == 0) {
                                    continue;
                                }
                                // ua and ub are the crossing's fractions along the motion and the
                                // marker, in 256ths; both between 0 and 256 means the paths cross.
                                int ua = ((oldX1 * (p2y - p1y)
                                        + p1x * (oldY1 - p2y)
                                        + p2x * (p1y - oldY1)) << 8) / d;
                                int ub = -((oldX1 * (p1y - newY1)
                                        + newX1 * (oldY1 - p1y)
                                        + p1x * (newY1 - oldY1)) << 8) / d;
                                frameTicks = oldX1 + ((ua * (newX1 - oldX1)) >> 8);
                                hitY = oldY1 + ((ua * (newY1 - oldY1)) >> 8);
                                collision = 0 <= ua && ua <= 256 && 0 <= ub && ub <= 256;
                                if (collision) {
                                    int hitX = 0;
                                    // These locals hide the static hitY, so the crossing point is
                                    // read back as Game.hitY.
                                    int hitY = 0;
                                    if (id == 0) {
                                        hitX = ((markers[j + 1] >> 16) + (markers[j + 3] >> 16)) >> 1;
                                        hitY = ((markers[j + 2] >> 16) + (markers[j + 4] >> 16)) >> 1;
                                        int markerRadius = distance(
                                                (markers[j + 1] >> 16) - (markers[j + 3] >> 16),
                                                (markers[j + 2] >> 16) - (markers[j + 4] >> 16)) >> 1;
                                        // 100 at the marker's midpoint, falling to 1 at its ends
                                        // or beyond; radius 20 with a hit 5 from the middle gives
                                        // (20 - 5) * 100 / 20 = 75.
                                        int accuracy = (markerRadius - distance(hitX - frameTicks, hitY - Game.hitY))
                                                * 100 / markerRadius;
                                        if (accuracy < 1) {
                                            accuracy = 1;
                                        }
                                        if (accuracy > 100) {
                                            accuracy = 100;
                                        }
                                        if (markers[j] >= 40) {
                                            fuel += accuracy;
                                            if (gameMode == 2 && achievementFlags[1] < Byte.MAX_VALUE && accuracy > 80) {
                                                achievementFlags[1]++;
                                                if (achievementFlags[1] == 3) {
                                                    grantAchievement(1);
                                                }
                                            }
                                        } else {
                                            // Accuracy 75 adds 37 + 50 = 87 bullets.
                                            bullets += (accuracy >> 1) + 50;
                                            if (achievementFlags[2] < Byte.MAX_VALUE && accuracy > 80) {
                                                achievementFlags[2]++;
                                                // This achievement needs a high-accuracy hit for as
                                                // many markers as the array holds.
                                                if (achievementFlags[2] == markers.length / 5) {
                                                    grantAchievement(2);
                                                }
                                            }
                                        }
                                    }
                                    // A type 40+ marker ends the run for any body; a lower one is
                                    // only consumed by player 0, dropping below 20 so it is no
                                    // longer drawn or hit, with 20 effects spawned at its
                                    // midpoint.
                                    if (markers[j] >= 40) {
                                        finishRun(id);
                                    } else {
                                        if (id == 0) {
                                            markers[j] -= 20;
                                            for (int q = 0; q < 20; q++) {
                                                addEffect((byte) 1, hitX << 16, hitY << 16, nextRandom() % 10000,
                                                        nextRandom() % 10000, 0, 2);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A point below this level pushes the body back up by the overshoot, ends the run
                // and skips its remaining points.
                if (nY > 202833920) {
                    posY[id] -= nY - 202833920;
                    finishRun(id);
                    break;
                }
            }

            // While player 0 is tracked, ammo holds its horizontal distance and bestY its greatest
            // height.
            if (id == 0 && playerState[0] == 1) {
                ammo = phases[0] - 10922666;
                int v = 176947200 - (posY[0] + offsetY[0]);
                if (v > bestY) {
                    bestY = 176947200 - (posY[0] + offsetY[0]);
                }
            }
            // Once finished, the remaining steps are dropped and the leftover time stays in
            // frameAccum.
            if (playerState[id] == 2) {
                break;
            }
        }
    }

    private static void finishRun(int id) {
        playerState[id] = 2;
        if (id == 0) {
            fastMode = false;
            // Distances are compared in units of 524288 (>> 19) and penalty in units of 256; new
            // bests are saved and flagged only outside mode 0.
            if (bestLapX < ammo >> 19 && gameMode != 0) {
                bestLapX = ammo >> 19;
                saveGhost(0);
                pendingA = true;
            }
            if (bestLapY < bestY >> 19 && gameMode != 0) {
                bestLapY = bestY >> 19;
                saveGhost(1);
                pendingB = true;
            }
            if (bestPenalty < penalty >> 8 && gameMode != 0) {
                bestPenalty = penalty >> 8;
                saveGhost(2);
                pendingC = true;
            }
            // Achievement 8 needs distance, height and penalty over their thresholds together, and
            // is skipped once its flag reaches 127.
            if (ammo >= 100 * 1024 * 1024 && bestY >= 100 * 1024 * 1024 && penalty >= 50 * 1024
                    && achievementFlags[8] < 127) {
                grantAchievement(8);
            }
            if (gameMode == 2) {
                computeBonus();
            }
            populateMenu();
        }
    }
}
