/*
 * Draws a side-scrolling scene with parallax layers and advances a per-car flight simulation, all
 * in fixed-point integers. paintScene chooses a sky gradient from sceneType and draws the layers
 * from back to front, each shifted by cameraX and cameraY at its own rate, with drawEffects passes
 * and flying sprites between them. drawMarkers and drawCarSprite place world objects relative to
 * the camera, and clampScroll keeps the camera near car 0. stepCarPhysics uses elapsed time in
 * fixed 50-unit steps: it applies gravity, surface forces and torque, then tests rotated body
 * points against markers and the ground. Nearly all state is static and shared, so the scale,
 * camera, table and car arrays must be filled before any of this runs.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    private static final boolean DEBUG;
    private Level level;
    private static int inputState;
    private static byte screenState;
    private static int menuSelection;
    private static byte soundSetting;
    private int frameCounter;
    private static final int FRAME_DELAY;
    private static final int MAX_FRAME_TIME;
    private int paintCount;
    private static int[] keyStates;
    private static int sceneType;
    private static int[] layerTiles;
    private static int[][] layerScenery;
    private static String[] menuItems;
    private static String[] messages;
    /**
     * Has 360 entries indexed by angle>>8; the values are scaled so that computeRotation divides
     * products by 360, and the cosine is read 90 entries further on.
     */
    private static short[] sinTable;
    private static long statusCode;
    private static int hitX;
    private static int hitY;
    private static int gravity;
    private static int gravityScale;
    private static int torqueCoefficient;
    private static int liftCoefficient;
    /**
     * These per-surface tables are indexed [surface or offset slot][car id], so each column
     * belongs to one car.
     */
    private static int[][] surfaceSizes;
    private static int[][] surfaceAngles;
    private static int[][] wheelOffsets;
    private static int[] boostFactor;
    private static int[] gravityFactor;
    private static int[] liftFactor;
    private static int[] torqueFactor;
    private static int[] liftScale;
    private static int[] surfaceCount;
    private static int[] upgradeLevel;
    private static int bestDistance;
    private static int bestHeight;
    private static int bestScore;
    /**
     * Per-car arrays are indexed by car id; drawCarSprite uses playerSprites for id 0 and
     * rivalSprites for id 1.
     */
    private static int[] carX;
    private static int[] carY;
    private static int[] prevPointX;
    private static int[] prevPointY;
    /**
     * Angles carry 256 units per sinTable entry, so 92160 (360 << 8) is one full turn;
     * normalizeAngle wraps them after each update.
     */
    private static int[] carAngle;
    private static int[] carSpeed;
    private static int[] velocityX;
    private static int[] velocityY;
    private static int[] bounceSpeed;
    private static int[] bounceOffset;
    private static int viewWidth;
    private static int viewHeight;
    private static int scaleX;
    private static int scaleY;
    private static int offsetY;
    private static int cameraLimitY;
    private static int cameraX;
    private static int cameraY;
    private static int eventCount;
    private static int[] events;
    /**
     * Holds time that has not yet been used, carried between stepCarPhysics calls until it reaches
     * a 50-unit step.
     */
    private static int[] stepAccumulator;
    private static int totalTime;
    private static int ticks;
    private static int[] carState;
    private static int distance;
    private static int maxHeight;
    private static int spinTotal;
    private static int hazardScore;
    private static int ringScore;
    private static byte[] achievementCounters;
    private static int[] liftX;
    private static int[] liftY;
    private static int[] boostRate;
    private static int[] boostCharge;
    private static int[] rotated;
    private static int gameMode;
    private static byte levelIndex;
    private static byte stageIndex;
    private static byte stageStep;
    private static int hazardCount;
    private static int ringCount;
    // Each marker takes five ints: type, x1, y1, x2, y2.
    private static int[] markers;
    private static short[] hazardSprites;
    private static short[] ringSprites;
    private static short[] playerSprites;
    private static short[] rivalSprites;
    private static int startTicks;
    private static int markerX;
    private static int shakeX;
    private static int shakeY;
    /**
     * The six fly arrays describe straight-line moves, one per slot, which paintScene interpolates
     * while flyTimeLeft is positive.
     */
    private static int[] flyEndX;
    private static int[] flyEndY;
    private static int[] flyStartX;
    private static int[] flyStartY;
    private static int[] flyTimeLeft;
    private static int[] flyDuration;
    private static String[] texts;
    private static long checkOffset;
    private static long checkValue = 1181748058;

    /**
     * Interpolates each channel in 16.16 fixed point, stepping once per row. Example: red going
     * from 0 to 255 over height 4 gives step 16384 and dr 4177920, so the rows get red 63 apart
     * (0, 63, 127, 191) and never reach color2 exactly.
     */
    private static void drawGradientBar(int color1, int color2, int x, int y1, int y2, int width, int height, Graphics graphics) {
        int r1 = color1>>16&0xff;
        int g1 = color1>>8&0xff;
        int b1 = color1&0xff;
        int r2 = color2>>16&0xff;
        int g2 = color2>>8&0xff;
        int b2 = color2&0xff;
        int step = 65536/height;
        int dr = (r2-r1)*step;
        int dg = (g2-g1)*step;
        int db = (b2-b1)*step;
        int r = r1<<16;
        int g = g1<<16;
        int b = b1<<16;
        for(int i = 0; i < height; i++) {
            graphics.setColor(r>>16, g>>16, b>>16);
            // If y1 and y2 differ, each row is split into pieces width/dy wide, and each piece is
            // moved one pixel further toward y2, which gives a slanted band instead of a flat one.
            if(y2 != y1) {
                int dy = Math.abs(y2-y1);
                for(int xx = 0; x+width/dy*xx < width; xx++) {
                    graphics.fillRect(x+width/dy*xx, y1+i+(y2>y1?xx:-xx), width/dy, 1);
                }
            } else {
                graphics.fillRect(x, y1+i, width, 1);
            }
            r += dr;
            g += dg;
            b += db;
        }
    }

    /**
     * Tiles one repeating sprite across the screen for a parallax layer. Layer 0 moves at twice
     * the camera speed, 1 at camera speed with no vertical scaling, 2 at half and 3 at a quarter,
     * so lower numbers look nearer.
     */
    private static void drawSpriteRow(int layer) {
        if(layerTiles[layer] > -1) {
            int mvX = 0;
            int mvY = (cameraY-cameraLimitY);
            switch(layer) {
            case 0:
                mvX = cameraX<<1;
                mvY = mvY<<1;
                break;
            case 1:
                mvX = cameraX;
                break;
            case 2:
                mvX = cameraX>>1;
                mvY = mvY>>1;
                break;
            case 3:
                mvY = mvY>>2;
                mvX = cameraX>>2;
                break;
            }
            int x = -(mvX/scaleX);
            int srcSpriteW = Display2.spriteWidth(layerTiles[layer], 0);
            int y = 196608000/scaleY-mvY/scaleY-cameraLimitY/scaleY+offsetY/scaleY;
            // Steps from three screen widths to the left up to x 5000, one sprite width at a time,
            // and draws only the tiles that overlap the visible range.
            for(int xx = -(Display2.screenWidth*3); xx < 5000; xx += srcSpriteW) {
                int dsX;
                if((dsX = x+xx) > -srcSpriteW && dsX < Display2.screenWidth) {
                    Display2.drawSprite(dsX, y, layerTiles[layer]);
                }
            }
        }
    }

    /**
     * Scatters scenery sprites along a layer with random spacing. Entries are read in pairs; the
     * even slots hold sprite ids. Ids of 9999 or more draw, less 9999, only in the foreground
     * pass, and smaller ids draw only in the background pass, so each layer is called once per
     * pass.
     */
    private static void drawLayerRow(int layer, boolean foreground) {
        if(layerScenery[layer][0] > -1) {
            int mvX = 0;
            int mvY = (cameraY-cameraLimitY);
            switch(layer) {
            case 0:
                mvX = cameraX<<1;
                mvY = mvY<<1;
                break;
            case 1:
                mvX = cameraX;
                break;
            case 2:
                mvX = cameraX>>1;
                mvY = mvY>>1;
                break;
            case 3:
                mvY = mvY>>2;
                mvX = cameraX>>2;
                break;
            }
            // Counts the even slots that are not -1. The random pick below uses only the first c
            // pairs, so -1 entries must come last. The check on slot 0 makes c at least 1, so the
            // modulo below never divides by zero.
            int c = 0;
            for(int i = 0; i < layerScenery[layer].length; i += 2) {
                if(layerScenery[layer][i] != -1) {
                    c++;
                }
            }
            int x = -(mvX/scaleX);
            int y = 196608000/scaleY-mvY/scaleY-cameraLimitY/scaleY+offsetY/scaleY;
            int ox = layerScenery[layer][1]/scaleX;
            // Moves the start left by twice a random gap, so the first sprite may begin off screen
            // instead of always at the left edge.
            x = x-2*((Math.abs(nextRandom()%200)+100)*ox)/100;
            for(int xx = 0, cn = 0; xx < 5000; xx += cn) {
                int n = Math.abs(nextRandom()%c)<<1;
                int spr;
                if((spr = layerScenery[layer][n]) >= 9999) {
                    if(foreground) {
                        // Scenery id 162 is drawn as an animation: sprite 482 cycles through four
                        // frames, changing every 260 ticks.
                        if(spr-9999 == 162) {
                            Display2.drawSpriteFrame(x, y, 482, ticks/260%4);
                        } else {
                            Display2.drawSprite(x, y, spr-9999);
                        }
                    }
                } else {
                    if(!foreground)
                        Display2.drawSprite(x, y, spr);
                }
                // Each gap is 100 to 299 percent of the spacing in slot 1, because
                // Math.abs(nextRandom()%200) lies between 0 and 199.
                cn = ((Math.abs(nextRandom()%200)+100)*ox)/100;
                x += cn;
            }
        }
    }

    /**
     * Makes the sky band end at the bottom of sprite spriteIdx. The gradient is a third of the
     * screen tall, or it reaches up to limit when one is given, and everything above it is filled
     * with color1. Returns that bottom edge so that callers can stack bands or fill below it.
     */
    private static int drawHeaderBar(int color1, int color2, int spriteIdx, int y, int limit, Graphics graphics) {
        int dy = y+(short)Display2.imageHeight(Display2.imageOf(spriteIdx, 0), 0);
        int t = Display2.screenHeight/3;
        if(limit != 9999) {
            t = dy-limit;
        }
        drawGradientBar(color1, color2, 0, dy-t, dy-t, Display2.screenWidth, t, graphics);
        if(dy-t > 0) {
            graphics.setColor(color1);
            graphics.fillRect(0, 0, Display2.screenWidth, dy-t);
        }
        return dy;
    }

    /**
     * Example: with gameMode 2 and stageIndex 4, the code is 1002 once stageStep reaches 3 and
     * 1003 before that. With gameMode 1 and levelIndex 27 it is 2. paintScene overwrites it with
     * currentTime() when it ends, so this value holds only while the frame is being drawn.
     */
    private static void updateStatusCode() {
        statusCode = 9999L;
        if(gameMode == 1) {
            statusCode = levelIndex%25;
        } else if(gameMode == 2) {
            if(stageStep >= 3) {
                statusCode = stageIndex+998;
            } else {
                statusCode = stageIndex+999;
            }
        }
    }

    private static void drawCountdownSprite(int spriteIdx) {
        // Nothing is drawn unless checksum(texts[17]) minus checkOffset equals checkValue.
        if(checkValue != checksum(texts[17])-checkOffset) {
            return;
        }
        int spriteW = Display2.spriteWidth(spriteIdx, 0);
        int range = Display2.screenWidth-spriteW;
        int mvY = (cameraY-cameraLimitY);
        // Places the sprite at a random x within the screen width less the sprite width, then
        // applies the same quarter-speed horizontal parallax that layer 3 uses.
        int x = Math.abs(nextRandom()%range)-(cameraX>>2)/scaleX;
        int y = 196608000/scaleY-(mvY>>2)/scaleY-cameraLimitY/scaleY+offsetY/scaleY;
        Display2.drawSprite(x, y, spriteIdx);
    }

    /**
     * The drawing order sets the depth: the sky first, then layers 3 and 2, then the flying
     * sprites, then layer 1 with its foreground scenery, then the sceneType 0 strip. drawEffects
     * passes 0, 1, 4 and 2 come between these, so effects appear at those depths.
     */
    private static void paintScene(Graphics graphics) {
        updateStatusCode();
        int mvY = (cameraY-cameraLimitY);
        // Uses the quarter-speed vertical offset, the same as layer 3, so the sky bands stay
        // aligned with the farthest layer.
        int c2 = 196608000/scaleY-(mvY>>2)/scaleY-cameraLimitY/scaleY+offsetY/scaleY;
        if(sceneType == 0) {
            drawHeaderBar(9369599, 16252923, 442, c2, 9999, graphics);
        }
        if(sceneType == 2) {
            drawHeaderBar(5410807, 14869447, 430, c2, 9999, graphics);
        }
        if(sceneType == 4) {
            drawHeaderBar(14480815, 15922330, 579, c2, 9999, graphics);
        }
        if(sceneType == 1) {
            int calcHeight = drawHeaderBar(9092847, 16770933, 425, c2, 9999, graphics);
            graphics.setColor(16770933);
            graphics.fillRect(0, calcHeight, Display2.screenWidth, Display2.screenHeight>>1);
            drawCountdownSprite(404);
        }
        if(sceneType == 3) {
            // The inner band's bottom edge is passed as the outer band's limit, so the second
            // gradient starts where the first one ends.
            int calcHeight = drawHeaderBar(16313548, 16752245, 468, c2, drawHeaderBar(16767877, 16313548, 466, c2, 9999, graphics), graphics);
            graphics.setColor(16752245);
            graphics.fillRect(0, calcHeight, Display2.screenWidth, Display2.screenHeight>>1);
            drawCountdownSprite(423);
        }
        drawSpriteRow(3);
        drawLayerRow(3, false);
        drawEffects(graphics, 0);
        drawSpriteRow(2);
        drawLayerRow(2, false);
        drawEffects(graphics, 1);
        int flyY = (cameraY-cameraLimitY);
        int mvX = -((cameraX>>1)/scaleX);
        // Uses half-speed parallax, as layer 2 does, so the flying sprites seem to be at that
        // depth.
        int offY = -((flyY>>1)/scaleY)-cameraLimitY/scaleY+offsetY/scaleY;
        for(int spriteIdx = 0; spriteIdx < flyTimeLeft.length; spriteIdx++) {
            if(flyTimeLeft[spriteIdx] > 0) {
                // Divides before it multiplies, so the movement is truncated. Example: from 0 to
                // 1000 over duration 3 moves 333 each step and ends at 999. flyDuration must not
                // be zero for any slot that has time left.
                int d = flyDuration[spriteIdx]-flyTimeLeft[spriteIdx];
                int px = flyStartX[spriteIdx]+(flyEndX[spriteIdx]-flyStartX[spriteIdx])/flyDuration[spriteIdx]*d;
                int py = flyStartY[spriteIdx]+(flyEndY[spriteIdx]-flyStartY[spriteIdx])/flyDuration[spriteIdx]*d;
                Display2.drawSprite(px/scaleX+mvX, py/scaleY+offY, 202);
            }
        }
        drawEffects(graphics, 4);
        drawLayerRow(1, false);
        drawSpriteRow(1);
        drawLayerRow(1, true);
        if(sceneType == 0) {
            int baseX = -(cameraX/scaleX);
            int y = 196608000/scaleY-mvY/scaleY-cameraLimitY/scaleY+offsetY/scaleY;
            // Both the strip and sprite 87 drift left one pixel every 50 ticks. Sprite 87 starts
            // from markerX at startTicks.
            int initX = baseX-(ticks-startTicks)/50+markerX/scaleX;
            for(int xx = -(Display2.screenWidth*3); xx < 5000; xx += 176) {
                int dsX;
                if((dsX = baseX+xx-ticks/50%176) > -176 && dsX < Display2.screenWidth) {
                    Display2.drawSprite(dsX, y, 20);
                }
            }
            Display2.drawSprite(initX, y-15, 87);
        }
        drawEffects(graphics, 2);
        statusCode = currentTime();
    }

    /**
     * A marker type below 20 is skipped. Types 20 to 39 draw ringSprites[type-20] and types 40 and
     * up draw hazardSprites[type-40], each at the midpoint of its segment.
     */
    private static void drawMarkers() {
        if(ringCount > 0 || hazardCount > 0) {
            for(int i = 0; i < markers.length; i += 5) {
                if(markers[i] >= 20) {
                    int x1 = markers[i+1]/scaleX-cameraX/scaleX;
                    int y1 = markers[i+2]/scaleY-cameraY/scaleY;
                    int x2 = markers[i+3]/scaleX-cameraX/scaleX;
                    int y2 = markers[i+4]/scaleY-cameraY/scaleY;
                    if(markers[i] >= 40) {
                        Display2.drawSprite((x1+x2)>>1, (y1+y2)>>1, hazardSprites[markers[i]-40]);
                    } else {
                        Display2.drawSprite((x1+x2)>>1, (y1+y2)>>1, ringSprites[markers[i]-20]);
                    }
                }
            }
        }
    }

    /**
     * Draws at the bounced position. The shake offset applies only to car 0 in state 3.
     */
    private static void drawCarSprite(int id) {
        int dx, dy;
        dx = carX[id]/scaleX-cameraX/scaleX;
        dy = ((carY[id]+bounceOffset[id])/scaleY)-(cameraY/scaleY);
        if(id == 0 && carState[0] == 3) {
            dx += shakeX;
            dy += shakeY;
        }
        short[] arr = playerSprites;
        if(id == 1) {
            arr = rivalSprites;
        }
        int ix;
        // Divides a full turn into one bucket per frame and clamps the result, then reads the
        // array from the end. Example: with 16 frames each bucket is 5760, so angle 11520 gives ix
        // 2 and draws arr[13].
        if((ix = carAngle[id]/(92160/arr.length)) > (arr.length-1)) {
            ix = (arr.length-1);
        }
        Display2.drawSprite(dx, dy, arr[(arr.length-1)-ix]);
    }

    /**
     * Rotates (x, y) by the angle using the whole-entry part of the angle. The result goes into
     * the shared rotated array, so callers must read it before the next call.
     */
    private static void computeRotation(int angle, int x, int y) {
        short sin = sinTable[(angle>>8)%360];
        short cos = sinTable[((angle>>8)+90)%360];
        rotated[0] = (x*cos-y*sin)/360;
        rotated[1] = (x*sin+y*cos)/360;
    }

    /**
     * Keeps only the first five distances; later calls do nothing.
     */
    private static void recordSplit(int dist) {
        if(eventCount < 5) {
            events[eventCount] = dist;
            eventCount++;
        }
    }

    /**
     * Moves cameraX only when car 0 leaves the band between a quarter and three quarters of
     * viewWidth. Vertically it follows the bounced y and never lets the lower push take cameraY
     * past cameraLimitY. The upper check runs last, so it wins if both apply.
     */
    private static void clampScroll() {
        if((carX[0]-cameraX) >= viewWidth*3/4) {
            cameraX = carX[0]-viewWidth*3/4;
        }
        if((carX[0]-cameraX) <= viewWidth/4) {
            cameraX = carX[0]-viewWidth/4;
        }
        if((carY[0]+bounceOffset[0]-cameraY) >= 176947200-cameraLimitY) {
            if((cameraY = carY[0]+bounceOffset[0]-(176947200-cameraLimitY)) > cameraLimitY) {
                cameraY = cameraLimitY;
            }
        }
        if((carY[0]+bounceOffset[0]-cameraY) <= viewHeight/8) {
            cameraY = carY[0]+bounceOffset[0]-viewHeight/8;
        }
    }

    private static void stepCarPhysics(int idx, int tc) {
        // Example: tc 20 adds 90, which runs one step and carries 40 into the next call.
        stepAccumulator[idx] += tc*9/2;
        while(stepAccumulator[idx] >= 50) {
            if(idx == 0) {
                totalTime += 50;
            }
            stepAccumulator[idx] -= 50;
            int oldX = carX[idx];
            int oldY = carY[idx];
            // Saves where body point 1 (offset slots 2 and 3) is before the move; it becomes the
            // start of the segment tested against markers below.
            computeRotation(carAngle[idx], wheelOffsets[2][idx]>>12, wheelOffsets[3][idx]>>12);
            prevPointX[idx] = oldX+(rotated[0]<<12);
            prevPointY[idx] = oldY+bounceOffset[idx]+(rotated[1]<<12);
            boostCharge[idx] += boostRate[idx]*boostFactor[idx]/100;
            int boost = boostCharge[idx]/1000;
            velocityY[idx] += 50*gravity/gravityScale;
            carSpeed[idx] = magnitude(velocityX[idx], velocityY[idx]);
            // Besides the gravity on velocityY, a separate bounce speed builds up, scaled by
            // upgrade level, boost and gravityFactor. bounceOffset is added to every drawn and
            // tested y.
            int bounce = 50*gravity*(1+upgradeLevel[idx]+boost)/gravityScale/20*gravityFactor[idx]/100;
            bounceSpeed[idx] += bounce;
            bounceOffset[idx] += 50*bounceSpeed[idx];
            carX[idx] += velocityX[idx]*50;
            carY[idx] += velocityY[idx]*50;
            // The motion is reversed and shifted to whole units to give the airflow. Adding and
            // subtracting the lift vector gives front and back samples of that flow.
            int moveX = (oldX-carX[idx])>>12;
            int moveY = (oldY-carY[idx])>>12;
            int liftDx = liftX[idx]*liftScale[idx]/100;
            int liftDy = liftY[idx]*liftScale[idx]/100;
            int backX = moveX-liftDx;
            int backY = moveY-liftDy;
            int frontX = moveX+liftDx;
            int frontY = moveY+liftDy;
            int frontLen = magnitude(frontX, frontY);
            int backLen = magnitude(backX, backY);
            int torque = 0;
            int forceX = 0;
            int forceY = 0;
            for(int s = 0; s < surfaceCount[idx]; s++) {
                int angle = normalizeAngle(surfaceAngles[s][idx]+carAngle[idx]);
                int nx = vectorX(angle, surfaceSizes[s][idx]);
                int ny = vectorY(angle, surfaceSizes[s][idx]);
                int frontDot = dot(frontX, frontY, nx, ny);
                int backDot = dot(backX, backY, nx, ny);
                int grade;
                // The grade is capped at 3; each grade below 3 raises the lift coefficient by 8
                // and the torque coefficient by 5.
                if((grade = upgradeLevel[idx]+boost/2) > 3) {
                    grade = 3;
                }
                forceX += frontDot*surfaceSizes[s][idx]*frontX*(liftCoefficient+((3-grade)<<3))/800000*liftFactor[idx]/100;
                forceY += frontDot*surfaceSizes[s][idx]*frontY*(liftCoefficient+((3-grade)<<3))/800000*liftFactor[idx]/100;
                // Surface 0 turns from the back flow and the other surfaces from the front flow.
                int turn = backDot*surfaceSizes[s][idx]*backLen*(torqueCoefficient+(3-grade)*5)/7000;
                if(s > 0) {
                    turn = frontDot*surfaceSizes[s][idx]*frontLen*(torqueCoefficient+(3-grade)*5)/7000;
                }
                // Finds the direction of turn by trying the surface turned 7 entries further on.
                // If the back dot grows, the torque is reversed, and if it is unchanged the
                // surface adds no torque.
                int turnedAngle = normalizeAngle(surfaceAngles[s][idx]+carAngle[idx]+1792);
                int turnedDot;
                if((turnedDot = dot(backX, backY, vectorX(turnedAngle, surfaceSizes[s][idx]), vectorY(turnedAngle, surfaceSizes[s][idx])))
                        == backDot) {
                    turn = 0;
                }
                if(turnedDot > backDot) {
                    turn = -turn;
                }
                // Surface 0 always adds its full torque; the other surfaces add torqueFactor
                // percent of theirs.
                int weight = 100;
                if(s != 0) {
                    weight = torqueFactor[idx];
                }
                torque += turn*weight/100;
            }
            velocityX[idx] += forceX;
            velocityY[idx] += forceY;
            carSpeed[idx] = magnitude(velocityX[idx], velocityY[idx]);
            long damping;
            // Slow cars get strong damping: the deficit in thousands is raised to the 8th power by
            // squaring three times, in long, so it cannot overflow. Example: speed 0 gives 17^8 =
            // 6975757441, and /5000000 gives 1395. Speed 7920 gives 20, which is raised to the
            // minimum of 100.
            if(carSpeed[idx] < 17920) {
                long slow = (17920-carSpeed[idx])/1000;
                for(int k = 0; k < 3; k++) {
                    slow *= slow;
                }
                if((damping = slow/5000000L) > 8000L) {
                    damping = 8000L;
                }
                if(damping < 100L) {
                    damping = 100L;
                }
            } else {
                damping = 100L;
            }
            // Between 60 and 120 table entries the damping is cut to a tenth.
            if(carAngle[idx] >= 15360 && carAngle[idx] <= 30720) {
                damping /= 10L;
            }
            int rotation;
            // Inside the open range from 90 to 270 entries the damping is subtracted, and outside
            // it is added, so it always turns the car toward the same side.
            if(carAngle[idx] < 69120 && carAngle[idx] > 23040) {
                rotation = (int)(torque-damping);
            } else {
                rotation = (int)(torque+damping);
            }
            // Adds up the size of every negative rotation of car 0.
            if(rotation < 0 && idx == 0) {
                spinTotal -= rotation;
            }
            carAngle[idx] += rotation;
            carAngle[idx] = normalizeAngle(carAngle[idx]);
            int targetX = vectorX(carAngle[idx], carSpeed[idx]);
            int targetY = vectorY(carAngle[idx], carSpeed[idx]);
            // Pulls the velocity halfway toward the new heading each step and keeps its speed, so
            // the car moves more and more along where it points.
            int adjustX = (targetX-velocityX[idx])>>1;
            int adjustY = (targetY-velocityY[idx])>>1;
            velocityX[idx] += adjustX;
            velocityY[idx] += adjustY;
            // Tests surfaceCount*2 body points; point p uses offset slots 2p and 2p+1. Only point
            // 1 is tested against markers, along its path since prevPointX/Y. Car 1 can hit only
            // markers of type 40 and up.
            for(int point = 0; point < surfaceCount[idx]<<1; point++) {
                computeRotation(carAngle[idx], wheelOffsets[point<<1][idx]>>12, wheelOffsets[(point<<1)+1][idx]>>12);
                int pointX = carX[idx]+(rotated[0]<<12);
                int pointY = carY[idx]+bounceOffset[idx]+(rotated[1]<<12);
                if(point == 1 && (ringCount > 0 || hazardCount > 0)) {
                    for(int m = 0; m < markers.length; m += 5) {
                        if(markers[m] >= 20 && (idx == 0 || markers[m] >= 40)) {
                            int fromX = prevPointX[idx]>>16;
                            int fromY = prevPointY[idx]>>16;
                            int toX = pointX>>16;
                            int toY = pointY>>16;
                            int mx1 = markers[m+1]>>16;
                            int my1 = markers[m+2]>>16;
                            int mx2 = markers[m+3]>>16;
                            int my2 = markers[m+4]>>16;
                            // Intersection of the point's path with the marker segment, in 8-bit fixed point
                            boolean hit;
                            int denom;
                            if((denom = fromX*(my2-my1)+toX*(my1-my2)+mx2*(toY-fromY)+mx1*(fromY-toY)) != 0) {
                                // t is the position along the point's path and u the position
                                // along the marker, with 256 meaning the far end, so a hit needs
                                // both within 0 to 256. hitX and hitY are updated whenever the
                                // lines are not parallel, even when there is no hit.
                                int t = ((fromX*(my2-my1)+mx1*(fromY-my2)+mx2*(my1-fromY))<<8)/denom;
                                int u = -((fromX*(my1-toY)+toX*(fromY-my1)+mx1*(toY-fromY))<<8)/denom;
                                hitX = fromX+((t*(toX-fromX))>>8);
                                hitY = fromY+((t*(toY-fromY))>>8);
                                hit = 0 <= t && t <= 256 && 0 <= u && u <= 256;
                            } else {
                                hit = false;
                            }
                            if(hit) {
                                int centerX = 0;
                                int centerY = 0;
                                if(idx == 0) {
                                    centerX = ((markers[m+1]>>16)+(markers[m+3]>>16))>>1;
                                    centerY = ((markers[m+2]>>16)+(markers[m+4]>>16))>>1;
                                    int halfLen = magnitude((markers[m+1]>>16)-(markers[m+3]>>16),
                                            (markers[m+2]>>16)-(markers[m+4]>>16))>>1;
                                    // How close to the marker's centre the hit was, 1..100
                                    int accuracy;
                                    // Example: with halfLen 50 and a hit 10 from the centre,
                                    // accuracy is (50-10)*100/50 = 80. A ring then scores 80/2+50
                                    // = 90, so a ring always scores between 50 and 100.
                                    if((accuracy = (halfLen-magnitude(centerX-hitX, centerY-hitY))*100/halfLen) < 1) {
                                        accuracy = 1;
                                    }
                                    if(accuracy > 100) {
                                        accuracy = 100;
                                    }
                                    if(markers[m] >= 40) {
                                        hazardScore += accuracy;
                                        // A counter goes up for each accurate hit above 80;
                                        // achievement 1 unlocks on the third in mode 2, and
                                        // achievement 2 when the count equals the number of
                                        // markers.
                                        if(gameMode == 2 && achievementCounters[1] < 127 && accuracy > 80) {
                                            achievementCounters[1]++;
                                            if(achievementCounters[1] == 3) {
                                                unlockAchievement(1);
                                            }
                                        }
                                    } else {
                                        ringScore += (accuracy>>1)+50;
                                        if(achievementCounters[2] < 127 && accuracy > 80) {
                                            achievementCounters[2]++;
                                            if(achievementCounters[2] == markers.length/5) {
                                                unlockAchievement(2);
                                            }
                                        }
                                    }
                                }
                                // Both cars call crashCar on a marker of type 40 or more. When car
                                // 0 passes a ring, its type drops below 20, so it is never drawn
                                // or tested again, and 20 particles start at its centre.
                                if(markers[m] >= 40) {
                                    crashCar(idx);
                                } else if(idx == 0) {
                                    markers[m] -= 20;
                                    for(int n = 0; n < 20; n++) {
                                        spawnParticle((byte)1, centerX<<16, centerY<<16, nextRandom()%10000, nextRandom()%10000, 0, 2);
                                    }
                                }
                            }
                        }
                    }
                }
                // If any point goes below the fixed ground line, the car is moved up by the
                // excess, crashCar is called, and the remaining points are skipped for this step.
                if(pointY > 202833920) {
                    carY[idx] -= pointY-202833920;
                    crashCar(idx);
                    break;
                }
            }
            // Distance and maxHeight change only while car 0 is in state 1. Height is measured
            // upward from a fixed line to the bounced y.
            if(idx == 0 && carState[0] == 1) {
                distance = carX[0]-10922666;
                if(176947200-(carY[0]+bounceOffset[0]) > maxHeight) {
                    maxHeight = 176947200-(carY[0]+bounceOffset[0]);
                }
            }
            // State 2 ends this call at once. Time already added stays in stepAccumulator for
            // later calls.
            if(carState[idx] == 2) {
                return;
            }
        }
    }
}
