/*
 * Draws a side-scrolling scene and advances the motion of one or two bodies, with all state held
 * in static fields. paintScene paints a sky panel chosen by sceneIndex, then parallax layers from far
 * (3) to near (1), pulse sprites and effect layers. Every layer is offset by scrollX/scrollY divided by
 * pixelScaleX/pixelScaleY. stepCarPhysics moves a body in fixed steps of 50 units: a downward pull, forces
 * from each part, drag and rotation. It then tests one tracked point against marker segments and a
 * ground level. A scoring marker or the ground calls endFlight, which sets carStatus to 2
 * (ending further steps) and records best values for player 0.
 */
import javax.microedition.lcdui.Graphics;

public final class Game {
    private static final boolean soundEnabled;
    private int screenState = 1;
    private static int cursor;
    private static int selection;
    private static int lastDir;
    private static byte achievementIndex;
    private static byte comboIndex;
    private int animFrame = 0;
    private static final int LOADING_BAR_WIDTH;
    private static final int LOADING_BAR_HEIGHT;
    private int introIndex;
    private static int[] scoreTable;
    private static int sceneIndex;
    private static int[] layerTiles;
    private static int[][] layerSprites;
    private static String[] menuLabels;
    private static String[] messages;
    private static short[] sinTable;
    private static long randomSeed;
    private static int hitX;
    private static int hitY;
    private static int gravityStrength;
    private static int gravityDivisor;
    private static int torqueCoefficient;
    private static int liftCoefficient;
    private static int[][] surfaceSizes;
    private static int[][] surfaceAngles;
    private static int[][] surfacePoints;
    private static int[] boostPercents;
    private static int[] gravityPercents;
    private static int[] liftFactor;
    private static int[] torqueFactor;
    private static int[] windFactor;
    private static int[] surfaceCount;
    private static int[] strengthLevels;
    private static int tick;
    private static int[] carX;
    private static int[] carY;
    private static int[] prevPointX;
    private static int[] prevPointY;
    private static int[] angle;
    private static int[] carSpeed;
    private static int[] velocityX;
    private static int[] velocityY;
    private static int[] sinkSpeed;
    private static int[] sinkOffset;
    private static int viewWidth;
    private static int viewHeight;
    private static int pixelScaleX;
    private static int pixelScaleY;
    private static int viewQuarterHeight;
    private static int maxScrollY;
    private static int scrollX;
    private static int scrollY;
    private static int noticeCount;
    private static int[] noticeIds;
    private static int[] stepAccumulators;
    private static int flightTime;
    private static int playTime;
    private static boolean fastForward;
    /**
     * Per body: 1 means distance and height are tracked, 2 means the run is over and stepping
     * stops, 3 makes player 0 draw with the nudgeX/nudgeY offset.
     */
    private static int[] carStatus;
    private static int flightDistance;
    private static int maxHeight;
    private static int spinTotal;
    private static int targetHitScore;
    private static int ringScore;
    private static int bestDistance;
    private static int bestHeight;
    private static int bestSpin;
    private static byte[] achievementProgress;
    private static int[] windX;
    private static int[] windY;
    private static int[] rainAmount;
    private static int[] wetness;
    /**
     * Output of computeRotation: [0] is the rotated x, [1] the rotated y; callers read it before calling
     * computeRotation again.
     */
    private static int[] rotatedPoint;
    private static int gameMode;
    private static byte careerLevel;
    private static byte challengeRound;
    private static byte attemptCount;
    private static int targetGoal;
    private static int ringGoal;
    /**
     * Groups of five ints: type, x1, y1, x2, y2 of a segment; types 40 and up pick targetIcons
     * and end a run, 20 to 39 pick ringIcons, below 20 are skipped.
     */
    private static int[] markerSegments;
    private static short[] targetIcons;
    private static short[] ringIcons;
    private static short[] playerFrames;
    private static short[] ghostCarFrames;
    private static int driftSpriteStartTime;
    private static int driftSpriteX;
    private static int nudgeX;
    private static int nudgeY;
    private static boolean newDistanceBest;
    private static boolean newHeightBest;
    private static boolean newSpinBest;
    private static int[] launcherEndX;
    private static int[] launcherEndY;
    private static int[] launcherStartX;
    private static int[] launcherStartY;
    private static int[] launcherTimeLeft;
    private static int[] launcherDuration;

    // Parallax layer: one sprite repeated horizontally, scrolled by the layer's depth.
    private static void drawSpriteRow(int id) {
        // A negative id in layerTiles means the layer is absent and nothing is drawn.
        if (layerTiles[id] > -1) {
            int x = 0, y = scrollY - maxScrollY;
            // The case picks the scroll speed: layer 0 moves at twice the camera, 1 with it, 2 at
            // half and 3 at a quarter; any other id keeps x at 0.
            switch (id) {
                case 0:
                    x = (scrollX << 1);
                    y = ((scrollY - maxScrollY) << 1);
                    break;
                case 1:
                    x = scrollX;
                    y = (scrollY - maxScrollY);
                    break;
                case 2:
                    x = (scrollX >> 1);
                    y = ((scrollY - maxScrollY) >> 1);
                    break;
                case 3:
                    x = (scrollX >> 2);
                    y = ((scrollY - maxScrollY) >> 2);
                    break;
            }
            int tileW = Renderer.spriteWidth(layerTiles[id], 0);
            int centerY = 196608000 / pixelScaleY - (y / pixelScaleY) - (maxScrollY / pixelScaleY) + (viewQuarterHeight / pixelScaleY);
            int centerX = -(x / pixelScaleX);
            // Tiles are stepped from three screen widths left of the origin up to 5000, and only
            // those overlapping the screen are drawn; with tileW 100 and width 240, finalX must
            // lie between -100 and 240.
            for (int j = -3 * Renderer.width; j < 5000; j += tileW) {
                int finalX = centerX + j;
                if (finalX > -tileW && finalX < Renderer.width) {
                    Renderer.drawSprite(finalX, centerY, layerTiles[id]);
                }
            }
        }
    }

    // Parallax layer made of randomly picked, randomly spaced sprites; values of 9999 and above are foreground sprites.
    private static void drawLayerRow(int id, boolean foreground) {
        if (layerSprites[id][0] > -1) {
            int x = 0, y = scrollY - maxScrollY;
            switch (id) {
                case 0:
                    x = (scrollX << 1);
                    y = ((scrollY - maxScrollY) << 1);
                    break;
                case 1:
                    x = scrollX;
                    y = (scrollY - maxScrollY);
                    break;
                case 2:
                    x = (scrollX >> 1);
                    y = ((scrollY - maxScrollY) >> 1);
                    break;
                case 3:
                    x = (scrollX >> 2);
                    y = ((scrollY - maxScrollY) >> 2);
                    break;
            }
            int iteration = 0;
            // Counts the filled pairs; the random pick below only uses the first iteration pairs,
            // so filled pairs must come before empty (-1) ones.
            for (int j = 0; j < layerSprites[id].length; j += 2) {
                if (layerSprites[id][j] != -1) {
                    iteration++;
                }
            }
            int centerX = -(x / pixelScaleX);
            int centerY = 196608000 / pixelScaleY - (y / pixelScaleY) - (maxScrollY / pixelScaleY) + (viewQuarterHeight / pixelScaleY);
            // Slot 1 of the row holds the base gap between sprites in world units.
            int spacing = layerSprites[id][1] / pixelScaleX;

            // Starts two to about six gaps left of the scrolled origin; with spacing 40 and a
            // random value of 50, the shift is 2*(150*40)/100 = 120.
            centerX = centerX - 2 * ((Math.abs(nextRandom() % 200) + 100) * spacing) / 100;
            for (int j = 0; j < 5000; ) {
                int index = Math.abs(nextRandom() % iteration) << 1;
                int tile;
                // Even indices are sprite ids; 9999 is added to mark sprites that belong to the
                // foreground pass, so each call draws only one of the two kinds.
                if ((tile = layerSprites[id][index]) >= 9999) {
                    if (foreground) {
                        if ((tile - 9999) == 173) {
                            // This sprite is drawn as an animation instead, cycling four frames as
                            // playTime advances by 260 per frame.
                            Renderer.drawFrame(centerX, centerY, 481, (playTime / 260) % 4);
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

    private static int drawSkyBand(int topColour, int bottomColour, int mask, int centerY, int topY, Graphics g) {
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
        drawGradientBar(topColour, bottomColour, 0, centerY - height, centerY - height, Renderer.width, height, g);
        // Any space above the gradient is filled solid with the top colour.
        if ((centerY - height) > 0) {
            g.setColor(topColour);
            g.fillRect(0, 0, Renderer.width, (centerY - height));
        }
        return centerY;
    }

    private static void seedSceneryRandom() {
        // Picks a per-level value in randomSeed: careerLevel % 25 in mode 1, challengeRound plus
        // 998 or 999 in mode 2 depending on attemptCount, else 9999; paintScene overwrites it with the
        // clock when it finishes.
        randomSeed = 9999;
        if (gameMode == 1) {
            randomSeed = careerLevel % 25;
        } else if (gameMode == 2) {
            if (attemptCount >= 3) {
                randomSeed = challengeRound + 998;
            } else {
                randomSeed = challengeRound + 999;
            }
        }
    }

    private static void drawFarSprite(int mask) {
        int w = Renderer.spriteWidth(mask, 0);
        // The sprite lands at a random x from 0 to width - w - 1, so it must be narrower than the
        // screen or the modulo divides by zero.
        int x = Renderer.width - w;
        int y = 196608000 / pixelScaleY - ((scrollY - maxScrollY) >> 2) / pixelScaleY - maxScrollY / pixelScaleY + viewQuarterHeight / pixelScaleY;
        Renderer.drawSprite(Math.abs(nextRandom() % x) - ((scrollX >> 2) / pixelScaleX), y, mask);
    }

    private static void paintScene(Graphics g) {
        seedSceneryRandom();
        // Horizon y at the quarter-speed depth, the same depth as layer 3, so the sky panel lines
        // up with the farthest layer.
        int centerY = 196608000 / pixelScaleY - ((scrollY - maxScrollY) >> 2) / pixelScaleY - (maxScrollY / pixelScaleY) + (viewQuarterHeight / pixelScaleY);
        if (sceneIndex == 0) {
            drawSkyBand(9369599, 16252923, 441, centerY, 9999, g);
        }
        if (sceneIndex == 2) {
            drawSkyBand(5410807, 14869447, 429, centerY, 9999, g);
        }
        if (sceneIndex == 4) {
            drawSkyBand(14480815, 15922330, 578, centerY, 9999, g);
        }
        if (sceneIndex == 1) {
            // Layouts 1 and 3 also fill half a screen of solid colour under the panel and drop one
            // sprite at a random spot on it.
            centerY = drawSkyBand(9092847, 16770933, 424, centerY, 9999, g);
            g.setColor(16770933);
            g.fillRect(0, centerY, Renderer.width, Renderer.height >> 1);
            drawFarSprite(415);
        }
        if (sceneIndex == 3) {
            // The inner panel's bottom is passed as the outer panel's top, so the two gradients
            // stack with no gap.
            centerY = drawSkyBand(16313548, 16752245, 467, centerY,
                    drawSkyBand(16767877, 16313548, 465, centerY, 9999, g), g);
            g.setColor(16752245);
            g.fillRect(0, centerY, Renderer.width, Renderer.height >> 1);
            drawFarSprite(169);
        }
        // Layers are drawn far to near so nearer ones cover farther ones; effect groups 0, 1, 4
        // and 2 are interleaved between them.
        drawSpriteRow(3);
        drawLayerRow(3, false);
        drawEffects(g, 0);
        drawSpriteRow(2);
        drawLayerRow(2, false);
        drawEffects(g, 1);
        int centerX = -((scrollX >> 1) / pixelScaleX);
        // Pulse sprites use the half-speed depth of layer 2.
        centerY = -(((scrollY - maxScrollY) >> 1) / pixelScaleY) - (maxScrollY / pixelScaleY) + (viewQuarterHeight / pixelScaleY);
        for (int i = 0; i < launcherTimeLeft.length; i++) {
            if (launcherTimeLeft[i] > 0) {
                // Linear move from start to target: t counts elapsed ticks; start 0, target 1000,
                // duration 10 and timer 4 give t = 6 and x = 100 * 6 = 600.
                int t = launcherDuration[i] - launcherTimeLeft[i];
                int x = launcherStartX[i] + (launcherEndX[i] - launcherStartX[i]) / launcherDuration[i] * t;
                int y = launcherStartY[i] + (launcherEndY[i] - launcherStartY[i]) / launcherDuration[i] * t;
                Renderer.drawSprite(x / pixelScaleX + centerX, y / pixelScaleY + centerY, 213);
            }
        }

        drawEffects(g, 4);

        drawLayerRow(1, false);
        drawSpriteRow(1);
        drawLayerRow(1, true);
        // Layout 0 draws a strip of sprite 22 every 127 pixels, shifted by playTime / 50
        // so it scrolls, plus sprite 97 placed from the distance since driftSpriteStartTime.
        if (sceneIndex == 0) {
            centerX = -(scrollX / pixelScaleX);
            centerY = 196608000 / pixelScaleY - (scrollY - maxScrollY) / pixelScaleY - (maxScrollY / pixelScaleY) + (viewQuarterHeight / pixelScaleY);
            int currentX = centerX - (playTime - driftSpriteStartTime) / 50 + (driftSpriteX / pixelScaleX);
            for (int i = -3 * Renderer.width; i < 5000; i += 127) {
                int x2 = centerX + i - (playTime / 50) % 127;
                if (x2 > -127 && x2 < Renderer.width) {
                    Renderer.drawSprite(x2, centerY, 22);
                }
            }
            Renderer.drawSprite(currentX, centerY - 10, 97);
        }
        drawEffects(g, 2);
        randomSeed = System.currentTimeMillis();
    }

    private static void drawMarkers() {
        // Markers are shown, and tested in stepCarPhysics, only while either effect timer is running.
        if (ringGoal > 0 || targetGoal > 0) {
            for (int j = 0; j < markerSegments.length; j += 5) {
                if (markerSegments[j] >= 20) {
                    int x1 = markerSegments[j + 1] / pixelScaleX - scrollX / pixelScaleX;
                    int y1 = markerSegments[j + 2] / pixelScaleY - scrollY / pixelScaleY;
                    int x2 = markerSegments[j + 3] / pixelScaleX - scrollX / pixelScaleX;
                    int y2 = markerSegments[j + 4] / pixelScaleY - scrollY / pixelScaleY;
                    if (markerSegments[j] >= 40) {
                        // Icons sit at the segment midpoint, lifted by the same lastDir offset
                        // used for the bodies.
                        Renderer.drawSprite((x1 + x2) >> 1, ((y1 + y2) >> 1) + lastDir, targetIcons[markerSegments[j] - 40]);
                    } else {
                        Renderer.drawSprite((x1 + x2) >> 1, ((y1 + y2) >> 1) + lastDir, ringIcons[markerSegments[j] - 20]);
                    }
                }
            }
        }
    }

    private static void drawCarSprite(int id) {
        int x = carX[id] / pixelScaleX - scrollX / pixelScaleX;
        int y = (carY[id] + sinkOffset[id]) / pixelScaleY - scrollY / pixelScaleY;
        // Only player 0 in state 3 gets the shake offset.
        if (id == 0 && carStatus[0] == 3) {
            x += nudgeX;
            y += nudgeY;
        }
        short[] anim = playerFrames;
        if (id == 1) {
            anim = ghostCarFrames;
        }
        // Splits the angle range into anim.length bins: with 8 frames each bin is 11520 wide, so
        // angle 23040 gives frame 2 and draws anim[5], since frames are read in reverse.
        int frame = angle[id] / (92160 / anim.length);
        if (frame > anim.length - 1) {
            frame = anim.length - 1;
        }
        Renderer.drawSprite(x, y + lastDir, anim[anim.length - 1 - frame]);
    }

    // Rotates (x, y) by the given angle (degrees << 8); the result goes to rotatedPoint.
    private static void computeRotation(int rotation, int x, int y) {
        // Indexes the table by whole degrees; cosine is the sine 90 degrees later, so angle 23040
        // reads s at 90 and c at 180.
        short s = sinTable[(rotation >> 8) % 360];
        short c = sinTable[((rotation >> 8) + 90) % 360];
        rotatedPoint[0] = (x * c - y * s) / 360;
        rotatedPoint[1] = (x * s + y * c) / 360;
    }

    private static void queueMessage(int v) {
        // Only the first five values are stored; later calls are ignored once noticeCount reaches
        // 5.
        if (noticeCount < 5) {
            noticeIds[noticeCount] = v;
            noticeCount++;
        }
    }

    private static void clampScroll() {
        // Keeps player 0 between a quarter and three quarters of viewWidth to the right of scrollX;
        // when both bounds trip, the second wins.
        if (carX[0] - scrollX >= viewWidth * 3 / 4) {
            scrollX = carX[0] - viewWidth * 3 / 4;
        }
        if (carX[0] - scrollX <= viewWidth / 4) {
            scrollX = carX[0] - viewWidth / 4;
        }
        // When the player falls too far below the view the camera follows, but scrollY is never
        // allowed past maxScrollY.
        if (carY[0] + sinkOffset[0] - scrollY >= 176947200 - maxScrollY) {
            scrollY = carY[0] + sinkOffset[0] - (176947200 - maxScrollY);
            if (scrollY > maxScrollY) {
                scrollY = maxScrollY;
            }
        }
        if (carY[0] + sinkOffset[0] - scrollY <= viewHeight / 8) {
            scrollY = carY[0] + sinkOffset[0] - viewHeight / 8;
        }
    }

    // Advances the physics of one player in fixed steps of 50 time units.
    private static void stepCarPhysics(int id, int dt) {
        // Time is scaled by 4.5 and spent in steps of 50; dt 40 adds 180, giving three steps and
        // carrying 30 into the next call.
        stepAccumulators[id] += (dt * 9) / 2;
        while (stepAccumulators[id] >= 50) {
            if (id == 0) {
                flightTime += 50;
            }
            stepAccumulators[id] -= 50;
            int oldX = carX[id];
            int oldY = carY[id];
            // The tracked point's position before the step is kept in prevPointX/prevPointY so the i == 1
            // pass below can test the path it swept.
            computeRotation(angle[id], surfacePoints[2][id] >> 12,
                    surfacePoints[3][id] >> 12);
            prevPointX[id] = oldX + (rotatedPoint[0] << 12);
            prevPointY[id] = oldY + sinkOffset[id] + (rotatedPoint[1] << 12);
            // wetness grows each step; each full 1000 adds one to extra, which strengthens
            // the pull and lowers the lift bonus below.
            wetness[id] += rainAmount[id] * boostPercents[id] / 100;
            int extra = wetness[id] / 1000;
            // The downward pull; gravityDivisor must be non-zero.
            velocityY[id] += 50 * gravityStrength / gravityDivisor;
            carSpeed[id] = distance(velocityX[id], velocityY[id]);
            int totalGravityForce = 50 * gravityStrength
                    * (1 + strengthLevels[id] + extra)
                    / gravityDivisor / 20 * gravityPercents[id] / 100;
            sinkSpeed[id] += totalGravityForce;
            // sinkOffset moves by its own accumulated sinkSpeed, separate from carY, and both add up to
            // the drawn and tested height.
            sinkOffset[id] += 50 * sinkSpeed[id];

            carX[id] += velocityX[id] * 50;
            carY[id] += velocityY[id] * 50;
            // Subtraction binds before the shift, so this is the step's displacement reversed and
            // reduced by 4096.
            int pelvisX = oldX - carX[id] >> 12;
            int pelvisY = oldY - carY[id] >> 12;
            int secondFrontX = windX[id] * windFactor[id] / 100;
            int secondFrontY = windY[id] * windFactor[id] / 100;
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
            for (int i = 0; i < surfaceCount[id]; i++) {
                int spriteAngle;
                int distX;
                int distY;
                // jerk is how the part's direction, surfaceAngles[i] plus the body angle with
                // length surfaceSizes[i], lies against the front vector.
                int jerk = angleBetween(s, s2,
                        distX = cosScale(spriteAngle = wrapAngle(surfaceAngles[i][id]
                                        + angle[id]),
                                surfaceSizes[i][id]),
                        distY = sinScale(spriteAngle, surfaceSizes[i][id]));
                int jerkB = angleBetween(secondBackX, secondBackY, distX, distY);
                int spinEffect = (strengthLevels[id] + extra / 2);
                // Capped at 3 so (3 - spinEffect) never goes below zero and the extra lift and
                // torque terms shrink to nothing.
                if (spinEffect > 3) {
                    spinEffect = 3;
                }
                totalScaleX = totalScaleX + jerk * surfaceSizes[i][id] * s
                        * (liftCoefficient + ((3 - spinEffect) << 3)) / 800000 * liftFactor[id] / 100;
                totalScaleY = totalScaleY + jerk * surfaceSizes[i][id] * s2
                        * (liftCoefficient + ((3 - spinEffect) << 3)) / 800000 * liftFactor[id] / 100;
                int scaleSpin = jerkB * surfaceSizes[i][id] * distOne
                        * (torqueCoefficient + ((3 - spinEffect)) * 5)
                        / 7000;
                // Part 0 turns by the back vector and its length; every other part uses the front
                // vector, jerk and distTwo.
                if (i > 0) {
                    scaleSpin = jerk * surfaceSizes[i][id] * distTwo
                            * (torqueCoefficient + ((3 - spinEffect) * 5))
                            / 7000;
                }
                // Repeats the test seven degrees further round to see which way turning changes
                // the angle, which sets the torque's sign.
                int currSpinJerk = angleBetween(secondBackX, secondBackY,
                        distX = cosScale(spriteAngle = wrapAngle(surfaceAngles[i][id]
                                        + angle[id] + 1792),
                                surfaceSizes[i][id]),
                        distY = sinScale(spriteAngle, surfaceSizes[i][id]));
                if (currSpinJerk == jerkB) {
                    scaleSpin = 0;
                }
                if (currSpinJerk > jerkB) {
                    scaleSpin = -scaleSpin;
                }
                int v = 100;
                // Parts after the first are scaled by torqueFactor.
                if (i != 0) {
                    v = torqueFactor[id];
                }
                scaleSpin = scaleSpin * v / 100;
                totalSpin = totalSpin + scaleSpin;
            }
            velocityX[id] += totalScaleX;
            velocityY[id] += totalScaleY;
            carSpeed[id] = distance(velocityX[id], velocityY[id]);
            long airResistance = 0;
            // Drag torque grows fast as speed drops: the deficit in thousands is raised to the
            // eighth power, so speed 0 gives 17^8 / 5000000 = 1395; the result is held between 100
            // and 8000.
            if (carSpeed[id] < 17920) {
                long airResistance1 = (17920 - carSpeed[id]) / 1000;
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
            // Player 0's turning in the negative direction adds up in spinTotal, later compared
            // after >> 8 in endFlight.
            if (totalSpin < 0 && id == 0) {
                spinTotal -= totalSpin;
            }
            angle[id] += totalSpin;
            angle[id] = wrapAngle(angle[id]);
            // Pulls velocity halfway toward the facing direction at the current speed, so heading
            // follows the body angle over a few steps.
            int moveCancelX = (cosScale(angle[id], carSpeed[id])
                    - velocityX[id] >> 1);
            int moveCancelY = (sinScale(angle[id], carSpeed[id])
                    - velocityY[id] >> 1);
            velocityX[id] += moveCancelX;
            velocityY[id] += moveCancelY;
            // Walks two points per part; point 1 is the tracked point whose path is tested against
            // markers.
            for (int i = 0; i < surfaceCount[id] << 1; i++) {
                computeRotation(angle[id], surfacePoints[(i << 1)][id] >> 12,
                        surfacePoints[(i << 1) + (1)][id] >> 12);
                int nX = carX[id] + (rotatedPoint[0] << 12);
                int nY = carY[id] + sinkOffset[id] + (rotatedPoint[1] << 12);
                if (i == 1) {
                    int oldPX = prevPointX[id];
                    int oldPY = prevPointY[id];
                    int newPX = nX;
                    int newPY = nY;
                    int oldX1;
                    int oldY1;
                    int newX1;
                    int newY1;
                    boolean collision = false;
                    if (ringGoal > 0 || targetGoal > 0) {
                        for (int j = 0; j < markerSegments.length; j += 5) {
                            if (markerSegments[j] >= 20) {
                                if (id != 0 && markerSegments[j] < 40) {
                                    continue;
                                }
                                // Both segments are reduced by 65536 to keep the cross products
                                // below within int range.
                                oldX1 = oldPX >> 16;
                                oldY1 = oldPY >> 16;
                                newX1 = newPX >> 16;
                                newY1 = newPY >> 16;
                                int p1x = markerSegments[j + 1] >> 16;
                                int p1y = markerSegments[j + 2] >> 16;
                                int p2x = markerSegments[j + 3] >> 16;
                                int p2y = markerSegments[j + 4] >> 16;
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
                                hitX = oldX1 + ((ua * (newX1 - oldX1)) >> 8);
                                hitY = oldY1 + ((ua * (newY1 - oldY1)) >> 8);
                                collision = 0 <= ua && ua <= 256 && 0 <= ub && ub <= 256;
                                if (collision) {
                                    int hitX = 0;
                                    // These locals hide the static hitX and hitY, so the crossing
                                    // point is read back as Game.hitX and Game.hitY.
                                    int hitY = 0;
                                    if (id == 0) {
                                        hitX = ((markerSegments[j + 1] >> 16) + (markerSegments[j + 3] >> 16)) >> 1;
                                        hitY = ((markerSegments[j + 2] >> 16) + (markerSegments[j + 4] >> 16)) >> 1;
                                        int markerRadius = distance(
                                                (markerSegments[j + 1] >> 16) - (markerSegments[j + 3] >> 16),
                                                (markerSegments[j + 2] >> 16) - (markerSegments[j + 4] >> 16)) >> 1;
                                        // 100 at the marker's midpoint, falling to 1 at its ends
                                        // or beyond; radius 20 with a hit 5 from the middle gives
                                        // (20 - 5) * 100 / 20 = 75.
                                        int accuracy = (markerRadius - distance(hitX - Game.hitX, hitY - Game.hitY))
                                                * 100 / markerRadius;
                                        if (accuracy < 1) {
                                            accuracy = 1;
                                        }
                                        if (accuracy > 100) {
                                            accuracy = 100;
                                        }
                                        if (markerSegments[j] >= 40) {
                                            targetHitScore += accuracy;
                                            if (gameMode == 2 && achievementProgress[1] < Byte.MAX_VALUE && accuracy > 80) {
                                                achievementProgress[1]++;
                                                if (achievementProgress[1] == 3) {
                                                    unlockAchievement(1);
                                                }
                                            }
                                        } else {
                                            // Accuracy 75 adds 37 + 50 = 87 to ringScore.
                                            ringScore += (accuracy >> 1) + 50;
                                            if (achievementProgress[2] < Byte.MAX_VALUE && accuracy > 80) {
                                                achievementProgress[2]++;
                                                // This achievement needs a high-accuracy hit for as
                                                // many markers as the array holds.
                                                if (achievementProgress[2] == markerSegments.length / 5) {
                                                    unlockAchievement(2);
                                                }
                                            }
                                        }
                                    }
                                    // A type 40+ marker ends the run for any body; a lower one is
                                    // only consumed by player 0, dropping below 20 so it is no
                                    // longer drawn or hit, with 20 effects spawned at its
                                    // midpoint.
                                    if (markerSegments[j] >= 40) {
                                        endFlight(id);
                                    } else {
                                        if (id == 0) {
                                            markerSegments[j] -= 20;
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
                    carY[id] -= nY - 202833920;
                    endFlight(id);
                    break;
                }
            }

            // While player 0 is tracked, flightDistance holds its horizontal distance and maxHeight
            // its greatest height.
            if (id == 0 && carStatus[0] == 1) {
                flightDistance = carX[0] - 10922666;
                int v = 176947200 - (carY[0] + sinkOffset[0]);
                if (v > maxHeight) {
                    maxHeight = 176947200 - (carY[0] + sinkOffset[0]);
                }
            }
            // Once finished, the remaining steps are dropped and the leftover time stays in
            // stepAccumulators.
            if (carStatus[id] == 2) {
                break;
            }
        }
    }

    private static void endFlight(int id) {
        carStatus[id] = 2;
        if (id == 0) {
            fastForward = false;
            // Distances are compared in units of 524288 (>> 19) and spinTotal in units of 256; new
            // bests are saved and flagged only outside mode 0.
            if (bestDistance < flightDistance >> 19 && gameMode != 0) {
                bestDistance = flightDistance >> 19;
                saveGhost(0);
                newDistanceBest = true;
            }
            if (bestHeight < maxHeight >> 19 && gameMode != 0) {
                bestHeight = maxHeight >> 19;
                saveGhost(1);
                newHeightBest = true;
            }
            if (bestSpin < spinTotal >> 8 && gameMode != 0) {
                bestSpin = spinTotal >> 8;
                saveGhost(2);
                newSpinBest = true;
            }
            // Achievement 8 needs distance, height and spinTotal over their thresholds together, and
            // is skipped once its flag reaches 127.
            if (flightDistance >= 100 * 1024 * 1024 && maxHeight >= 100 * 1024 * 1024 && spinTotal >= 50 * 1024
                    && achievementProgress[8] < 127) {
                unlockAchievement(8);
            }
            if (gameMode == 2) {
                computeScore();
            }
            updateSoftkeys();
        }
    }
}
