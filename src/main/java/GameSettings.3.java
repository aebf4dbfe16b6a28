import javax.microedition.lcdui.Image;

public final class GameSettings {

    // Score values shown in the HUD
    public static final int[] cellCounts = new int[6];

    // Label indices cycled in the hint bar, one list per side
    public static final int[][] sectionIds = {
        {0x4a, 0x4b, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x50, 0x51, 0x52, 0x53},
        {0x4c, 0x4d, 0x3b, 0x3c, 0x3d, 0x3e, 0x3f, 0x40, 0x45, 0x46, 0x47, 0x48, 0x54, 0x55, 0x56, 0x57}
    };

    public static short[] shortBuffer;
    private static int[] speedTable = {
        10000, 12500, 10000, 13000, 10600, 12600, 10400, 13000,
        11000, 13500, 11000, 13700, 11300, 13500, 11300, 13900
    };
    private static int[] boundsB = {
        9600, 13000, 9600, 14000, 9600, 15000, 9600, 16000,
        11600, 14000, 11600, 15000, 11600, 16000, 11600, 17000,
        10000, 14000, 10350, 14000, 10700, 14000, 11000, 14000,
        11300, 14000
    };
    private static int[] boundsC = {
        -1500, 16000, -3000, 14000, 3000, 14000, 1500, 16000,
        6000, 14000, 8000, 18000, 9000, 16000, 13000, 19000,
        13200, 14000, 13500, 16000
    };

    public static final int[][] bodySizes = {
        {860, 757}, {1617, 700}, {2317, 773}, {3090, 673}
    };
    public static final int[] baseOffsets = {2374750, 21756, 0, 0};

    private static final int[] offsetsB = {4, -2, 4, -3, 4, -4, 4, -5, 3, -2, 3, -3, 3, -4};
    private static final boolean[] flags;

    public static boolean isHidden;
    public static int animTick;
    public static int lapLength;
    public static int scaleFactor;
    public static int stage;
    public static boolean mirrored;
    public static Creature[] objects;
    private static String bannerText;
    public static int flags2;
    private static String cachedLabel;
    private static int anchorY;
    private static int cooldownA;

    // Screen position computed by projectToScreen
    public static int markerX;
    public static int bonus;

    private static int[] hudPositions;
    public static int centerX;
    public static int centerY;
    public static boolean boosting;
    public static int playerSide;
    public static String[] crcValues;
    public static Creature bannerSprite;
    public static int mapTop;
    public static int mapRight;
    public static Creature focusedCreature;
    public static int currentTime;
    private static int animPhase;
    public static boolean hasSelection;

    // ============ Images ============
    private static Image hudPanelImage;
    public static Image hudImage;
    public static Image logoImageB;
    private static Image gaugeFrameImage;
    private static Image gaugeFillImage;
    public static Image carImage;
    public static Image unitImage;
    public static Image bannerImage;
    private static Image panelImage;
    private static Image overlayImage;
    public static Image iconImage;
    public static Image gateImage;
    public static Image sceneryImage;
    public static Image defaultImage;
    public static Image shadowImage;
    public static Image bannerImage2;
    private static Resource resource;

    // ============ Animation ============
    private static int[] tempBuffer;
    private static int[] lightTimers;
    private static int[] randomOffsets;
    private static int[] randomX;
    private static int[] randomY;
    private static int blinkTimer;
    public static Image[] barImages;
    public static int playerState;
    public static int timer1;
    public static int messageTimer;
    public static int difficulty;
    public static int playerHealth;
    public static int playerStamina;
    public static boolean gameOver;
    public static int casualMode;
    public static int holdCounter;
    public static boolean loopEnabled;
    public static int frameDuration;
    public static int shakeTimer;
    public static int cameraX;
    public static int zoomFactor;
    public static int lapNumber;
    public static int animSpeed;
    public static int lapTime2;
    public static Creature[] cachedItems;
    public static int attackY;
    public static int currentState;
    public static int phaseId;
    private static int bonusA;
    public static int actionFlags;
    public static Creature attackTarget;

    private static final void drawStatusLine() {
        // The status line is not drawn on screen 34 or in stages 4 and 5.
        if (GameCanvas.screen == 34 || stage == 4 || stage == 5) return;

        // Score background
        GameCanvas.graphics.drawImage(hudPanelImage, 176, 5, 24);
        // Score numbers
        GameCanvas.drawText(String.valueOf(cellCounts[0]), hudPositions[10], hudPositions[11], 10);
        GameCanvas.drawText("-", hudPositions[8], hudPositions[9], 6);
        GameCanvas.drawText(String.valueOf(cellCounts[1]), hudPositions[12], hudPositions[13], 6);
        GameCanvas.graphics.drawImage(hudImage, hudPositions[14], hudPositions[15], 6);
        GameCanvas.graphics.drawImage(logoImageB, hudPositions[16], hudPositions[17], 10);

        if (crcValues != null) {
            // Two-part message box: first half of the lines above, second half below
            int n = crcValues.length >> 1;
            GameCanvas.graphics.setColor(0xccdaac);
            GameCanvas.graphics.fillRect(5, 5, 86, 4 + n * (GameCanvas.fontHeight + 4));
            int y = 9;
            for (int i = 0; i < n; i++) {
                GameCanvas.drawText(crcValues[i], 20, y, 20);
                y += GameCanvas.fontHeight + 4;
            }
            GameCanvas.graphics.setColor(0x132b31);
            GameCanvas.graphics.fillRect(5, y, 86, 4 + n * (GameCanvas.fontHeight + 4));
            GameCanvas.graphics.drawImage(hudImage, 17, y, 10);
            GameCanvas.drawRegionAligned(GameCanvas.graphics, iconImage, 0, 0, 8, 5, 1, 81, y - 4, 36);
            y += 4;
            GameCanvas.drawRegionAligned(GameCanvas.graphics, iconImage, 0, 15, 8, 5, 0, 81, y, 20);
            for (int i = 0; i < n; i++) {
                GameCanvas.drawText(crcValues[n + i], 20, y, 20);
                y += GameCanvas.fontHeight + 4;
            }

            if (!isHidden) {
                messageTimer--;
                // The box is cleared only on the frame the count reaches exactly 0, and it holds
                // while paused.
                if (messageTimer == 0) crcValues = null;
            }
        } else {
            GameCanvas.graphics.drawImage(hudPanelImage, 0, 5, 20);
            // Once the limit is reached the clock is replaced by a fixed label.
            if (animTick < lapLength) {
                int labelIdx;
                switch (stage) {
                    case 0:  labelIdx = 0x11c; break;
                    case 1:  labelIdx = 0x11d; break;
                    case 2:  labelIdx = 0x11a; break;
                    default: labelIdx = 0x11b; break;
                }
                GameCanvas.drawText(GameCanvas.labels[labelIdx], hudPositions[0], hudPositions[1], 3);

                // For example, animTick 480 with scaleFactor 2 gives 60 s, shown as 01:00. Minutes
                // above 99 print three digits.
                int totalSec = (animTick * scaleFactor) / 16;
                int min = totalSec / 60;
                int sec = totalSec % 60;
                // The char plus String concatenates, giving for example "05".
                String minStr = (min < 10) ? '0' + String.valueOf(min) : String.valueOf(min);
                String secStr = (sec < 10) ? '0' + String.valueOf(sec) : String.valueOf(sec);
                GameCanvas.drawText(":", hudPositions[2], hudPositions[3], 6);
                GameCanvas.drawText(minStr, hudPositions[4], hudPositions[5], 10);
                GameCanvas.drawText(secStr, hudPositions[6], hudPositions[7], 6);
            } else {
                GameCanvas.drawText(GameCanvas.labels[0xc2], 29, hudPositions[1], 3);
            }
        }
    }

    // ===== drawSelectionBar — draws selected unit name and gauge =====
    private static final void drawSelectionBar() {
        GameCanvas.graphics.setColor(0x132b31);
        GameCanvas.graphics.fillRect(hudPositions[21], hudPositions[22], 74, 11);
        if (hasSelection && bannerSprite != null) {
            GameCanvas.drawText(bannerSprite.label, hudPositions[23], hudPositions[24], 6);
            if ((bannerSprite.weapon & 8) != 0) {
                GameCanvas.graphics.setColor(0xffe400);
                GameCanvas.graphics.fillRect(hudPositions[25], hudPositions[26], 6, GameCanvas.fontHeight);
                GameCanvas.graphics.setColor(0x000000);
                // The outline is one row shorter than the fill because drawRect spans height + 1
                // pixels.
                GameCanvas.graphics.drawRect(hudPositions[25], hudPositions[26], 6, GameCanvas.fontHeight - 1);
            }
        }
        if (hasSelection && bannerSprite != null && Creature.modeTimer > 0) {
            int x = hudPositions[18], y = hudPositions[19];
            GameCanvas.graphics.drawImage(gaugeFrameImage, x, y, 20);
            // modeTimer is in 1/256 steps of the full width. For example, 128 with a width of 70
            // gives 35 px.
            GameCanvas.drawRegionAligned(GameCanvas.graphics, gaugeFillImage, 0, 0, (Creature.modeTimer * hudPositions[20]) >> 8, 2, 0, x + 1, y + 1, 20);
        }
        // Draw stage-specific mini scene
        if (stage == 4 && panelImage != null) { drawWidePanel(); }
        else if (stage == 5 && panelImage != null) { drawCompactPanel(); }
        else if (GameCanvas.itemTable[3][0] == 1) { drawScene(); }
    }

    // ===== drawFlash — fullscreen flash effect =====
    private static final void drawFlash() {
        if (blinkTimer > 0) {
            // This gives a symmetric fade: blinkTimer 8..1 yields steps 2,1,0,-1,-1,0,1,2, so the
            // screen is solid black at 5 and 4, and barImages needs an entry for every
            // non-negative step.
            int step = (FixedMath.abs(9 - (blinkTimer << 1)) >> 1) - 1;
            if (step < 0) {
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 176, 208);
            } else {
                Image img = barImages[step];
                for (int y = 0; y < 208; y += 2) GameCanvas.graphics.drawImage(img, 0, y, 20);
            }
            blinkTimer--;
        }
    }

    private static final void resetGear() { playerState = 64; }

    // ===== drawGearAnimation — notification slide + text =====
    private static final void drawGearAnimation() {
        if (0 == playerState) return;
        if (playerState <= 64) {
            int barH;
            // The bar opens from 0 to 17 rows over states 64..60, stays full, and closes over
            // states 4..0. For example, state 61 gives (3*17)/4 = 12 rows.
            if (playerState >= 60) barH = ((64 - playerState) * 17) / 4;
            else if (4 < playerState) barH = 17;
            else barH = (playerState * 17) / 4;

            int barX = 0, barY = 156 - (barH >> 1);
            for (int y = barY; y < barY + barH; y += 2) GameCanvas.graphics.drawImage(GameCanvas.bannerImage, barX, y, 20);

            if (4 < playerState && playerState < 60) {
                int targetX;
                int fullW = GameCanvas.textWidth(bannerText) + 2;
                int blockSize;
                if (playerState > 56) {
                    // The rules slide in over states 59..57 (44, 88, 132 px) and are full from 56
                    // down to 8. The score and text are drawn only while they span the full 176
                    // px.
                    blockSize = ((60 - playerState) * 176) / 4;
                    targetX = (GameCanvas.screen == 35) ? 0 : (((60 - playerState) * fullW) / 4);
                } else if (playerState > 8) {
                    blockSize = 176;
                    targetX = (GameCanvas.screen == 35) ? 0 : fullW;
                } else {
                    blockSize = ((playerState - 4) * 176) / 4;
                    targetX = (GameCanvas.screen == 35) ? 0 : (((playerState - 4) * fullW) / 4);
                }
                GameCanvas.graphics.setColor(0xc6cb92);
                GameCanvas.graphics.fillRect(176 - blockSize, barY - 1, blockSize, 1);
                GameCanvas.graphics.fillRect(0, barY + barH, blockSize, 1);
                if (GameCanvas.screen != 35) {
                    // Bit 4 sets which edge the text slides in from: the right edge, or the left
                    // edge by starting fullW to the left.
                    if ((actionFlags & 4) != 0) targetX = 176 - targetX;
                    else targetX -= fullW;
                    for (int y = 0; y < 10; y += 2) {
                        GameCanvas.drawRegionAligned(GameCanvas.graphics, GameCanvas.bannerImage, 0, 0, fullW, 2, 0, targetX, barY + 6 + y, 20);
                    }
                }
                if (blockSize == 176) {
                    GameCanvas.graphics.drawImage(GameCanvas.cursorImage, 20, 156, 6);
                    GameCanvas.graphics.drawImage(GameCanvas.awayBadgeImage, 156, 156, 10);
                    if (GameCanvas.screen == 35) {
                        // Only the low byte of each count is shown, plus the stage-5 extras.
                        int left = cellCounts[2] & 0xff;
                        int right = cellCounts[3] & 0xff;
                        if (stage == 5) {
                            left += cellCounts[4];
                            right += cellCounts[5];
                        }
                        GameCanvas.setFont(GameCanvas.awayPlayer, GameCanvas.decodeTableB);
                        GameCanvas.drawText(String.valueOf(left), 50, 156, 6);
                        GameCanvas.drawText(String.valueOf(right), 126, 156, 10);
                        // The default font must be restored, because later text drawing assumes
                        // it.
                        GameCanvas.setFont(GameCanvas.dataSource, GameCanvas.decodeTableA);
                        GameCanvas.drawText("-", 88, 156, 3);
                    } else {
                        GameCanvas.setFont(GameCanvas.awayPlayer, GameCanvas.decodeTableB);
                        // A side's score blinks every 4 frames while its bit (8 or 4) is set,
                        // unless the game is paused.
                        if (isHidden || 0 == (actionFlags & 8) || 0 == (GameCanvas.frameCounter & 4)) GameCanvas.drawText(String.valueOf(cellCounts[0]), 50, 156, 6);
                        if (isHidden || 0 == (actionFlags & 4) || 0 == (GameCanvas.frameCounter & 4)) GameCanvas.drawText(String.valueOf(cellCounts[1]), 126, 156, 10);
                        GameCanvas.setFont(GameCanvas.dataSource, GameCanvas.decodeTableA);
                        GameCanvas.drawText("-", 88, 156, 3);
                        GameCanvas.drawText(bannerText, targetX + 1, barY + 6 + 2, 20);
                    }
                }
            }
        }
        // The slide freezes while paused. resetGear starts a 64-frame run.
        if (!isHidden) playerState--;
    }

    // =====================================================================
    // Group 4: Object drawing (spawn entries, objects, particles, corners)
    // =====================================================================

    // ===== drawSpawnEntry — draw one spawn entry =====
    private static final void drawSpawnEntry(int i) {
        projectToScreen(spawnTable[i], spawnTable[i + 1], 0, mirrored);
        // The margins are half the 16-pixel frame width beyond the 176-pixel screen. The other
        // culling checks below follow the same rule for their own frame widths.
        if (markerX < -8 || markerX >= 184) return;
        int mode = mirrored ? 2 : 0;
        // Frames are 16 px wide in bannerImage2, so frame 2 starts at x 32.
        GameCanvas.drawRegionAligned(GameCanvas.graphics, bannerImage2, spawnTable[i + 2] << 4, 0, 16, 29, mode, markerX, bonus, 17);
    }

    // ===== drawObjects — draw scenery, lights and animated sprites =====
    private static final void drawObjects() {
        // Animation state advances only while not paused, or during game-over playback.
        boolean logic = !isHidden | gameOver;
        int count;
        if (lightTimers != null) {
            int i;
            for (i = 0; i < boundsB.length; i += 2) {
                projectToScreen(boundsB[i], boundsB[i + 1], 0, mirrored);
                if (markerX < -7 || markerX >= 183) continue;
                GameCanvas.drawRegionAligned(GameCanvas.graphics, sceneryImage, 41, 0, 15, 26, 0, markerX, bonus, 33);
            }
            for (i = 0; i < speedTable.length; i += 2) {
                projectToScreen(speedTable[i], speedTable[i + 1], 0, mirrored);
                if (markerX < -14 || markerX >= 190) continue;
                GameCanvas.drawRegionAligned(GameCanvas.graphics, sceneryImage, 12, 0, 29, 26, 0, markerX, bonus, 33);
            }
            // Flickering lights; timers count down at random and wrap to 30
            i = lightTimers.length;
            // Each light sits on a speedTable pair (8 pairs), so lightTimers may hold at most 8
            // entries.
            while (i-- > 0) {
                projectToScreen(speedTable[i << 1], speedTable[(i << 1) + 1], 0, mirrored);
                if (lightTimers[i] < 16) {
                    if (markerX >= -3 && markerX < 179)
                        GameCanvas.drawRegionAligned(GameCanvas.graphics, sceneryImage, 5, 0, 7, 26, 0, markerX, bonus, 33);
                    // Wrapping happens before the random decrement, so the timer can fall to 29 on
                    // the same frame.
                    if (lightTimers[i] == 0) lightTimers[i] = 30;
                } else {
                    if (markerX >= -2 && markerX < 178)
                        GameCanvas.drawRegionAligned(GameCanvas.graphics, sceneryImage, 0, 0, 5, 26, 0, markerX, bonus, 33);
                }
                if (logic && FixedMath.nextRandom(2) == 0) lightTimers[i]--;
            }
        }

        // Short-lived sprites spawned at random spots
        int i = 0;
        // tempBuffer holds 50 triples (life, x, y) in its first 150 entries, and a life of 0 marks
        // a free slot.
        while (i < 150) {
            int type;
            if ((type = tempBuffer[i]) == 0) {
                // x is drawn from -23391..23390 and y from 12000..20860, and the spot is kept only
                // where Menu.sampleAt at its screen point is 11 or less.
                int bm = -23391 + FixedMath.nextRandom(46782);
                int bn = 12000 + FixedMath.nextRandom(8861);
                projectToScreen(bm, bn, 0, mirrored);
                if (Menu.sampleAt(markerX, bonus) <= 11) {
                    tempBuffer[i] = 6;
                    tempBuffer[i + 1] = bm;
                    tempBuffer[i + 2] = bn;
                }
            } else {
                projectToScreen(tempBuffer[i + 1], tempBuffer[i + 2], 0, mirrored);
                if (markerX >= -6 && markerX < 182) {
                    int img;
                    int width;
                    // The life counts 6 down to 1, so the sprite grows over time: 3 px wide at 6
                    // and 5, 7 px at 4 and 3, and 13 px at 2 and 1.
                    if (type >= 5)      { img = 0;  width = 3; }
                    else if (type >= 3) { img = 3;  width = 7; }
                    else                { img = 10; width = 13; }
                    GameCanvas.drawRegionAligned(GameCanvas.graphics, gateImage, img, 0, width, 15, 0, markerX, bonus, 3);
                }
                if (logic) tempBuffer[i]--;
            }
            i += 3;
        }

        // Four-frame animated sprites
        count = randomOffsets.length;
        // Each counter reads one pair from boundsC (10 pairs), so randomOffsets may hold at most
        // 10 entries. Even indices use defaultImage and odd indices use shadowImage.
        while (count-- > 0) {
            Image img;
            if ((count & 1) == 0) img = defaultImage;
            else img = shadowImage;
            projectToScreen(boundsC[count << 1], boundsC[(count << 1) + 1], 0, mirrored);
            int type;
            int img2;
            // The life counts 20 down to 0 and then reloads to 20, so each 21-frame cycle shows
            // frames 0..3 for lives 20..15, 14..10, 9..5 and 4..0.
            if ((type = randomOffsets[count]) >= 15) img2 = 0;
            else if (type >= 10) img2 = 1;
            else if (type >= 5) img2 = 2;
            else img2 = 3;
            if (markerX >= -35 && markerX < 176)
                GameCanvas.drawRegionAligned(GameCanvas.graphics, img, 35 * img2, 0, 35, 32, 0, markerX, bonus, 20);
            if (!logic) continue;
            if (type == 0) randomOffsets[count] = 20;
            else randomOffsets[count] = type - 1;
        }
    }

    // ===== drawStripes — drifting dot particles =====
    private static final void drawStripes() {

        if ((flags2 & 8) != 0 || GameCanvas.itemTable[11][0] == 3) {
            animPhase = 0;
        } else {
            // Dots are drawn from the top down to this row: the horizon distance normally, or a
            // limit growing 3 rows per frame when bit 4 is set, capped at the 208-row screen.
            int count = ((flags2 & 4) == 0) ? centerY - Menu.horizonY : animPhase;
            if ((flags2 & 4) != 0 && !isHidden) animPhase += 3;
            if (count > 208) count = 208;

            boolean logic = (!isHidden) | gameOver;
            int i = 0;
            // randomX holds 16 (dx, dy) pairs and randomY one colour per pair, so they need at
            // least 32 and 16 entries.
            while (i < 32) {
                if (logic) {
                    randomX[i] += FixedMath.nextRandom(3) - 1;
                    // The horizontal offset takes a random step of -1..1, while the vertical
                    // offset only grows by 0..2, so the dots drift downward.
                    randomX[i + 1] += FixedMath.nextRandom(3);
                }
                // The + binds tighter than &, so the sum wraps to 0..63 and the dot is tiled every
                // 64 pixels across the screen.
                int x = randomX[i] + centerX & 0x3f;
                int y = (randomX[i + 1] + centerY & 0x3f) + 0;
                GameCanvas.graphics.setColor(randomY[i >> 1]);
                for (int j = y; j < count; j += 64) {
                    for (int k = x; k < 176; k += 64) GameCanvas.graphics.fillRect(k - 1, j - 1, 2, 2);
                }
                i += 2;
            }
        }
    }

    // ===== drawCorners — menu buttons and corner decoration =====
    private static final void drawCorners() {

        // Buttons and decoration are suppressed while paused or in game over.
        if (isHidden || gameOver) return;

        if ((flags2 & 8) == 0) {
            GameCanvas.markerY = -1;
            GameCanvas.dragDirection = 255;
            GameCanvas.drawMenuButtons(false);
        }

        // The corner triangle blinks, drawn only on the 8 of every 16 frames where bit 8 of
        // frameCounter is clear.
        if (0 != (GameCanvas.frameCounter & 8)) return;
        // Corner decoration pixels
        GameCanvas.graphics.setColor(0x132b31);
        GameCanvas.graphics.fillRect(172, 206, 1, 1);
        GameCanvas.graphics.fillRect(171, 205, 3, 1);
        GameCanvas.graphics.fillRect(170, 204, 5, 1);
        GameCanvas.graphics.fillRect(169, 203, 7, 1);
    }

    // =====================================================================
    // Group 5: Unit drawing (loadUnitImages, clearImages, drawCar)
    // =====================================================================

    // ===== loadUnitImages — load unit images from data file =====
    private static final void loadUnitImages() {
        GameCanvas.openFile("/u");
        GameCanvas.loadIndexData(3018, 353);
        if ((actionFlags & 4096) != 0) {
            GameCanvas.loadDataChunk(3371, 6);
            // These 6 bytes overwrite offsets 77..82, the tail of the 83-byte image data, so the
            // patched image differs from the plain one only there.
            System.arraycopy(GameCanvas.dataBuffer2, 0, GameCanvas.dataBuffer, 77, 6);
            unitImage = GameCanvas.createCrcImage(83);
        } else if ((attackTarget.weapon & 8) != 0) {
            // The plain image must be built before the patch is copied in, because both images are
            // built from the same dataBuffer.
            unitImage = GameCanvas.createCrcImage(83);
            GameCanvas.loadDataChunk(3371, 6);
            System.arraycopy(GameCanvas.dataBuffer2, 0, GameCanvas.dataBuffer, 77, 6);
            bannerImage = GameCanvas.createCrcImage(83);
        } else {
            unitImage = GameCanvas.createCrcImage(83);
        }
        GameCanvas.clearBuffers();
        timer1 = 0;
    }

    // ===== clearImages — release unit images =====
    private static final void clearImages() {
        unitImage = null;
        bannerImage = null;
    }

    // ===== drawCar — draw unit with animation =====
    private static final void drawCar() {
        if (unitImage == null || attackTarget == null) return;

        projectToScreen(CameraController.posX, CameraController.posY + 128, 0, mirrored);

        Image img;
        int frame;
        if (bannerImage != null && timer1 >= 40) {
            img = bannerImage;
            // This equals timer1 - 24, so the second image starts at frame 16 when timer1 is 40,
            // reaches frame 24 (img2 3) at timer1 48, and then stops advancing.
            frame = timer1 - 42 + 18;
        } else {
            img = unitImage;
            frame = timer1;
        }

        int img2;
        if (frame < 18) img2 = 0;
        else if (frame >= 21) {
            if (frame < 24) img2 = 2;
            else if (frame < 34) img2 = 3;
            else if (frame < 37) img2 = 2;
            else img2 = 1;
        } else img2 = 1;

        // With a single image the counter freezes once frame 24 (img2 3) is reached. With two
        // images the first keeps running through frame 39 and then hands over to bannerImage.
        if (!isHidden && (img2 < 3 || (bannerImage != null && img != bannerImage))) {
            timer1++;
        }

        // Facing flips with the sign of bonusA and again when the view is mirrored.
        int mode = (bonusA > 0) ^ mirrored ? 0 : 2;
        GameCanvas.drawRegionAligned(GameCanvas.graphics, img, 13 * img2, 0, 13, 33, mode, markerX, bonus, 36);
    }

    // ===== updateLabel — cycle and draw the hint label at the top =====
    private static final void updateLabel() {
        if (GameCanvas.screen != 34 || GameCanvas.itemTable[15][0] == 2) return;

        // side must be 0 or 1 to index sectionIds.
        int side = GameCanvas.itemTable[4][0] - 1;
        int oldLabel = cooldownA;
        if (currentState != phaseId) {
            int index;
            // Phase changed: pick the label for the new phase
            switch (phaseId) {
                case 6: case 10:
                    index = (side == 0) ? 0xb : 0xe; break;
                case 9:
                    index = (side == 0) ? 9 : 0xc; break;
                case 11:
                    index = (side == 0) ? 0xc : 0xf; break;
                default: index = cooldownA; break;
            }
            cooldownA = index;
        } else {
            // A label stays for 70 frames but its text shows only for the first 64, which leaves a
            // short blank gap.
            if (anchorY > 69) {
                // While that item is set, every rotation returns to index 5, so the labels
                // alternate between indices 5 and 6.
                if (cachedItems[playerSide] != null && oldLabel != 5) cooldownA = 5;
                else if (cooldownA >= GameSettings.sectionIds[side].length - 1) cooldownA = 0;
                else cooldownA++;
            }
        }

        // The string is looked up only when the index changes, and the display counter restarts
        // each time.
        if (oldLabel != cooldownA) {
            anchorY = 0;
            int labelIndex = sectionIds[side][cooldownA];
            cachedLabel = GameCanvas.labels[labelIndex];
        } else if (!isHidden) {
            anchorY++;
        }

        // Draw label background and text
        int barH = GameCanvas.measureLines(cachedLabel, '|') + 10;
        GameCanvas.graphics.setColor(0x132b31);
        GameCanvas.graphics.fillRect(0, 0, 176, barH);
        if (anchorY < 64) {
            GameCanvas.drawWrapped(cachedLabel, '|', 88, barH >> 1, 3);
        }
    }

    // =====================================================================
    // Group 6: Main render
    // =====================================================================

    // ===== renderFrame — the main per-frame rendering method =====
    public static final void renderFrame() {
        if (gameOver) {
            playbackFrame();
            drawFlash();
            // drawFlash has already decremented, so this fires right after the black frame drawn
            // at blinkTimer 5, and the remaining fade-in frames run in the normal render path.
            if (loopEnabled == false && 4 == blinkTimer) gameOver = false;
            return;
        }

        // The clip is reset to the full 176x208 screen before world drawing, and again after the
        // effects, so every layer starts unclipped.
        GameCanvas.graphics.setClip(0, 0, 176, 208);
        // The camera is frozen while paused.
        if (!isHidden) updateCamera();

        // Draw order matters: ground, map and car first, then objects, particles and effects, and
        // the HUD on top.
        Menu.drawGround();
        renderMap();
        drawCar();

        if (currentState == 0) {
            // Draw all spawn entries
            int i = 0;
            while (i < spawnTable.length) { drawSpawnEntry(i); i += 3; }

            projectToScreen(80, 6200, 350, mirrored);
            GameCanvas.drawRegionAligned(GameCanvas.graphics, CameraController.image, 0, 0, 4, 4, 0, markerX, bonus, 20);
            drawObjects();
        } else if (currentState == 13 && (flags2 & 3) == playerSide) {
            drawObjects();
        }

        drawStripes();
        drawEffects();
        GameCanvas.graphics.setClip(0, 0, 176, 208);

        if ((flags2 & 8) != 0) { drawStatusLine(); drawSelectionBar(); }
        GameCanvas.drawWheel(104);
        updateLabel();
        drawGearAnimation();
        drawFlash();
        drawCorners();

        // While paused, every other row is overlaid with barImages[1]. Only the key bit 0x200 sets
        // the pause here.
        if (isHidden) {
            for (int y = 0; y < 208; y += 2) GameCanvas.graphics.drawImage(barImages[1], 0, y, 20);
        } else {
            if ((GameCanvas.keyState & 0x200) != 0) isHidden = true;
        }
    }

    // =====================================================================
    // Group 7: Utility methods
    // =====================================================================

    public static final byte[] loadBytes(int offset, int length) {
        return GameCanvas.readChunk(offset, length);
    }

    public static final short[] loadShorts(int offset, int length) {
        GameCanvas.loadIndexData(offset, length);
        // Data is read as big-endian pairs, and an odd length drops the last byte. For example,
        // 0xFF 0xFE gives -2.
        short[] result = new short[length >> 1];
        for (int i = 0; i < result.length; i++)
            result[i] = (short) ((GameCanvas.dataBuffer[i << 1] & 0xff) << 8 | GameCanvas.dataBuffer[(i << 1) + 1] & 0xff);
        return result;
    }

    public static final Image loadImageAt(int offset, int length) {
        return GameCanvas.loadImage(offset, length);
    }

    public static final Image loadSubImage(int offset, int subX, int subY) {
        return GameCanvas.extractImage(offset, subX, subY);
    }
}
