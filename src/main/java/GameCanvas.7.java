import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    private static Image iconImage;
    private static Image backIcon;
    private static Image bgImage;
    private static Image buttonImage;
    private static Image arrowImage3;
    private static Image arrowImage5;
    private static Image ballImage;

    public static Image backgroundImage;
    public static Image cursorImage;
    public static Image awayBadgeImage;
    public static Graphics graphics;
    public static int actionBits;

    public static byte[] dataBuffer;
    public static byte[] dataBuffer2;
    public static int[] crcTable;
    public static int frameCounter;
    public static int keyState;
    public static String[] labels;

    private static final int[] bitTable;
    private static InputStream resourceStream;
    private static final int[] entryIds;
    private static final int pairCount;
    private static final int[] palette;
    private static MIDlet midlet;
    public static Sprite dataSource;
    public static Sprite awayPlayer;
    private static int crowdLevel;
    public static int lastAction;
    private static int scrollX;
    private static int clipHeight;
    public static Creature[] items;
    public static boolean demoMode;

    private static int animFrame2;
    private static int selectedIndex;

    public static String statusText;
    public static final byte[] decodeTableA;
    public static final byte[] decodeTableB;
    public static int fontHeight;
    private static String commentaryText;
    private static int firstVisibleRow;
    private static int levelTimer;
    public static int currentScreen;
    private static final int[] colorTable;
    private static boolean seasonOver;
    private static int bonusCounter;
    private static int barHeight;
    private static int dragDirection;
    private static int cameraY;
    private static int columnCount;
    private static int cameraMode;
    private static int animFrame;
    private static int animTick2;
    private static int listY;
    private static String[] teamNames;
    private static int[] gridCells;
    private static int colOffset;
    public static int homeTeamId;
    public static int hoverCol;
    public static int hoverRow;
    public static int[][] slotTable;
    public static String[] fixtureNames;
    private static int gridRows;
    private static int gridLineCount;
    public static int homeSlot;
    public static int awaySlot;
    public static int lastMenuKey;
    public static int lastActionKey;
    private static int[] homeSquadOrder;
    public static int listStep;
    public static int listMarker;
    public static int frameRate;
    private static int dialogMask;

    private static final void drawItemCard(int kind, int x, int y) {
        graphics.setColor(3883323);
        graphics.fillRect(x, y, 22, 11);
        graphics.setColor(colorTable[colorIndexFor(kind)]);
        // The card is an 11-pixel box whose bottom 2 pixels carry the kind's colour.
        graphics.fillRect(x, y + 9, 22, 2);
        drawText(labels[labelIndexFor(kind)], x + 11, y + 5, 3);
    }

    private static final void drawSidePanel(int side, int y) {
        int textY = y - 5;

        int unusedA = 0, unusedB = 0;
        Image panelImage;
        int iconX, labelX, labelAlign, valueX, valueAlign;

        if (side == 0) {
            panelImage = cursorImage;
            iconX = 18;
            labelX = 41;
            labelAlign = 6;
            valueX = 84;
            valueAlign = 10;
        } else {
            panelImage = awayBadgeImage;
            iconX = 142;
            labelX = 135;
            valueX = 92;
            labelAlign = 10;
            valueAlign = 6;
        }

        // Anchor 20 is TOP|LEFT, so the image top sits 5 pixels above the text line.
        graphics.drawImage(panelImage, iconX, textY, 20);
        // Side 0 uses fixtureNames[1] and side 1 uses fixtureNames[3].
        drawText(fixtureNames[(side << 1) + 1], labelX, y, labelAlign);
        setFont(awayPlayer, decodeTableB);
        drawText(String.valueOf(GameSettings.cellCounts[side]), valueX, y, valueAlign);
        // The other font is only for the number. Restoring it keeps all later text in the default
        // font.
        setFont(dataSource, decodeTableA);
    }

    private static final void drawScoreRow() {
        drawHeaderBar(-23, 28, 146);
        drawText("-", 88, 35, 3);

        drawSidePanel(0, 35);
        drawSidePanel(1, 35);
    }

    private static void drawTitleBar(String title, int y) {
        graphics.setColor(7042411);
        // The bar is followed by two 1-pixel lines, so the block is barHeight + 2 pixels tall.
        graphics.fillRect(0, y, 176, barHeight);

        graphics.setColor(3686456);
        graphics.fillRect(0, y + barHeight, 176, 1);

        graphics.setColor(0);
        graphics.fillRect(0, y + barHeight + 1, 176, 1);
        drawWrapped(title, '|', 88, y + (barHeight >> 1), 3);
    }

    private static final void drawStats(boolean forceDraw) {

        if (GameSettings.stage > 3) {

            graphics.setColor(10529952);
            graphics.fillRect(0, 45, 176, 12);

            // The base counts are masked to 0..255. At stage 5 the counts in entries 4 and 5 are
            // added unmasked.
            int left = GameSettings.cellCounts[2] & 255;
            int right = GameSettings.cellCounts[3] & 255;

            if (GameSettings.stage == 5) {
                left += GameSettings.cellCounts[4];
                right += GameSettings.cellCounts[5];
            }

            String leftStr = String.valueOf(left);
            String rightStr = String.valueOf(right);

            drawText("-", 88, 51, 3);
            drawText(leftStr, 84, 51, 10);
            drawText(rightStr, 92, 51, 6);

            // The brackets are placed outside the numbers, offset by their measured widths.
            drawText("( ", 84 - textWidth(leftStr), 51, 10);
            drawText(new StringBuffer().append(" ) ").append(labels[224]).toString(), 92 + textWidth(rightStr), 51, 6);

            // From stage 4 on, the divider is drawn even when the caller did not ask for it.
            forceDraw = true;
        }

        if (forceDraw) {
            drawDivider(0, 57, 176);
        }
    }

    private static final void loadGameData() {
        openResource("/n");
        backgroundImage = loadImage(3600, 2224);

        GameSettings.loadLogos();

        clearBuffers();
        openResource("/o");

        // The home record fills bytes 0..32 and the away record fills bytes 33..65, whatever order
        // they are read in.
        byte[] merged = new byte[66];

        // Each slot is a 33-byte record placed after one leading byte at the base in
        // slotTable[n][0]. For example, base 100 with homeSlot 2 gives 100 + 1 + 66 = 167.
        int firstPos = slotTable[0][0] + 1 + homeSlot * 33;
        int secondPos = slotTable[1][0] + 1 + awaySlot * 33;

        // Chunks are read in ascending file order
        if (slotTable[0][0] == slotTable[1][0]) {
            if (firstPos >= secondPos) {

                System.arraycopy(readChunk(secondPos, 33), 0, merged, 33, 33);
                // When both positions are equal, the record is read once and duplicated, so the
                // same chunk is never read twice.
                if (firstPos == secondPos) {
                    System.arraycopy(merged, 33, merged, 0, 33);
                } else {
                    System.arraycopy(readChunk(firstPos, 33), 0, merged, 0, 33);
                }
            } else {
                System.arraycopy(readChunk(firstPos, 33), 0, merged, 0, 33);
                System.arraycopy(readChunk(secondPos, 33), 0, merged, 33, 33);
            }
            // 67 is 1 + 33 + 33, so the 45-byte block starts just past two records after the
            // leading byte.
            loadDataChunk(slotTable[0][0] + 67, 45);
        } else if (slotTable[0][0] > slotTable[1][0]) {
            System.arraycopy(readChunk(secondPos, 33), 0, merged, 33, 33);
            System.arraycopy(readChunk(firstPos, 33), 0, merged, 0, 33);
            loadDataChunk(slotTable[0][0] + 67, 45);
        } else {
            System.arraycopy(readChunk(firstPos, 33), 0, merged, 0, 33);
            // The home base is lower here, so its 45-byte block sits between the two record reads.
            loadDataChunk(slotTable[0][0] + 67, 45);
            System.arraycopy(readChunk(secondPos, 33), 0, merged, 33, 33);
        }

        closeStream();

        openResource("/q");

        System.arraycopy(merged, 0, Menu.menuBuffer, 0, 9);
        System.arraycopy(merged, 33, Menu.menuBuffer, 9, 9);

        // Bits 20-21 pick one of four bodySizes rows (0..3).
        int bodyIndex = (slotTable[0][3] >> 20) & 0x3;

        loadIndexData(GameSettings.bodySizes[bodyIndex][0], GameSettings.bodySizes[bodyIndex][1]);

        // This must run before dataBuffer2 is replaced below, or the body bytes would come from
        // the merged records instead. 89 at the next line is the end of this copy (44 + 45).
        System.arraycopy(dataBuffer2, 0, dataBuffer, 44, 45);

        GameSettings.defaultImage = createCrcImage(89);
        dataBuffer2 = merged;

        loadIndexData(3763, 10436);

        GameSettings.imagesC[0] = GameSettings.loadSlice(47, 0, 33);
        GameSettings.imagesC[1] = GameSettings.loadSlice(47, 33, 33);
        GameSettings.byteTable[0] = GameSettings.loadBytes(14199, 1440);

        // Both entries refer to one array, so a change through either is seen by both.
        GameSettings.byteTable[1] = GameSettings.byteTable[0];

        clearBuffers();
    }

    private static final void loadImageSets() {

        // imagesC and byteTable are created here with length 3, and loadGameData fills entries 0
        // and 1. This method must therefore run first.
        GameSettings.imagesA = new Image[3];

        GameSettings.imagesA[2] = GameSettings.loadImage(1622, 4318);

        // The 12-byte chunk is split into two 6-byte slices. imagesA[1] takes the first half and
        // imagesA[0] the second.
        loadDataChunk(5940, 12);

        GameSettings.imagesA[1] = GameSettings.loadSlice(44, 0, 6);
        GameSettings.imagesA[0] = GameSettings.loadSlice(44, 6, 6);

        GameSettings.bytesC = GameSettings.loadBytes(5952, 2788);

        GameSettings.imagesB = new Image[3];

        GameSettings.imagesB[2] = GameSettings.loadImage(8740, 113);

        // Same split as above with a 6-byte chunk, giving two 3-byte slices.
        loadDataChunk(8853, 6);

        GameSettings.imagesB[1] = GameSettings.loadSlice(44, 0, 3);
        GameSettings.imagesB[0] = GameSettings.loadSlice(44, 3, 3);

        GameSettings.bytesD = GameSettings.loadBytes(8859, 36);

        GameSettings.imagesC = new Image[3];
        GameSettings.byteTable = new byte[3][];

        GameSettings.imagesC[2] = GameSettings.loadImage(8895, 6743);

        GameSettings.byteTable[2] = GameSettings.loadBytes(15638, 1048);
    }

    private static final void runSprites() {

        openResource("/v");

        // Sprites 21 down to 0 are visited, so sprites needs at least 22 entries.
        int index = 22;
        do {
            index--;
            GameSettings.sprites[index].hasSequence(index);
        } while (0 != index);
        clearBuffers();
    }

    private static final void updateVisibleRange(int start) {
        firstVisibleRow = start;
        int baseValue = entryIds[(firstVisibleRow << 1) + 1];

        // entryIds holds pairs, and the value of row i is at 2i+1. levelTimer becomes the first
        // row whose value is above the start row's value, or pairCount.
        for (int scan = firstVisibleRow; scan < pairCount; scan++) {
            if (entryIds[(scan << 1) + 1] > baseValue) {
                levelTimer = scan;
                return;
            }
        }

        levelTimer = pairCount;
    }

    private static final void updateVisibleStart(int end) {
        levelTimer = end;
        // This reads the value of row end-1, so end must be at least 1. firstVisibleRow becomes
        // the row after the last earlier row with a smaller value.
        int baseValue = entryIds[(levelTimer << 1) - 1];

        int scan = levelTimer;
        while (scan-- > 0) {
            if (entryIds[(scan << 1) + 1] < baseValue) {
                firstVisibleRow = scan + 1;
                return;
            }
        }

        firstVisibleRow = 0;
    }

    private static final void resetSelection() {
        selectedIndex = 0;
        listMarker = -1;
        listStep = 1;
        firstVisibleRow = 0;
        levelTimer = 11;
        lastMenuKey = -1;

        // bonusCounter is the fill colour of the selected row. It is 8766418 normally and 14802767
        // while a row is marked.
        bonusCounter = 8766418;
        seasonOver = false;
    }

    private static final void drawItemList2() {
        drawBackground();
        drawDialog(16, listY);
        // When nothing is marked, lastMenuKey is -1, and Java masks shift counts to five bits. 1
        // << -1 therefore sets bit 31, not a row bit.
        drawCardSlots(homeSquadOrder, 40, 44, 1 << selectedIndex | 1 << lastMenuKey, false);
        drawPanel(78, 20, 20, 98, 0);

        graphics.drawImage(cursorImage, 135, 23, 20);
        drawText(fixtureNames[1], 173, 28, 10);

        graphics.setColor(0);
        graphics.fillRect(3, 72, 111, 123);

        if (firstVisibleRow > 0) {
            drawRegionAligned(graphics, arrowImage5, 6, 0, 6, 9, 5, 111, 64, 24);
        }

        // There are 16 rows: 0..10 are the home side and 11..15 the other side. At most 11 rows
        // are visible, from firstVisibleRow up to levelTimer (exclusive).
        if (levelTimer < 16) {
            drawRegionAligned(graphics, arrowImage5, 6, 0, 6, 9, 6, 111, 197, 24);
        }

        int rowY = 73;
        for (int rowIndex = firstVisibleRow; rowIndex < levelTimer; rowIndex++) {

            int stripeColor = 3883323;

            if ((rowIndex & 1) != 0) {
                stripeColor = 6648165;
            }

            int textColor;

            if (selectedIndex != rowIndex) {
                if (lastMenuKey == rowIndex) {
                    textColor = 8766418;
                } else if ((rowIndex & 1) != 0) {
                    if (rowIndex < 11) {
                        textColor = 11251334;
                    } else {
                        textColor = 7580020;
                    }
                } else if (rowIndex < 11) {
                    textColor = 13948852;
                } else {
                    textColor = 9553549;
                }
            } else {
                textColor = bonusCounter;

                Creature partner = items[selectedIndex].leader;

                if (partner != null) {
                    graphics.setColor(0);
                    graphics.fillRect(79, 47, 95, 13);
                    drawItemCard(partner.phase, 80, 48);

                    if (selectedIndex < 11) {
                        graphics.setColor(9553549);
                    } else {
                        graphics.setColor(13948852);
                    }

                    graphics.fillRect(103, 48, 70, 11);
                    drawText(partner.label, 138, 53, 3);
                }
            }

            graphics.setColor(stripeColor);
            graphics.fillRect(4, rowY, 11, 11);

            graphics.setClip(5, rowY + 1, 9, 9);

            // ballImage holds 9-pixel frames side by side, and the 9x9 clip shows frame kindCode.
            // The clip is reset afterwards to the whole 176x208 screen.
            graphics.drawImage(ballImage, 5 - items[rowIndex].kindCode * 9, rowY + 1, 20);
            graphics.setClip(0, 0, 176, 208);

            if (!seasonOver) {
                if (rowIndex < 11) {
                    drawItemCard(homeSquadOrder[rowIndex * 3 + 2], 16, rowY);
                } else {
                    drawItemCard(items[rowIndex].phase, 16, rowY);
                }
            } else {
                // Bar showing the load fraction (16.16 fixed point)
                graphics.setColor(2894892);
                graphics.fillRect(16, rowY, 22, 11);
                graphics.setColor(12566463);
                graphics.fillRect(16, rowY + 2, 22, 7);

                if (items[rowIndex].loadFraction < 32768) {
                    graphics.setColor(13115938);
                } else {
                    graphics.setColor(3117877);
                }

                // * binds before >>, so this is (22 * f) >> 16. For example, f = 32768 gives 11 of
                // 22 pixels, the same point where the colour changes above.
                graphics.fillRect(16, rowY + 2, 22 * items[rowIndex].loadFraction >> 16, 7);
                graphics.setColor(0);
                graphics.drawRect(16, rowY + 2, 22, 7);
            }

            graphics.setColor(textColor);
            graphics.fillRect(39, rowY, 74, 11);
            drawText(items[rowIndex].label, 42, rowY + 5, 6);

            byte weaponBits;
            int markKind;

            // Bits of markKind: 2 is a red mark, 4 is a yellow mark, 1 makes it blink, 16 adds a
            // second yellow mark, and 8 makes that one blink. So 21 = 16+4+1 and 29 = 16+8+4+1.
            if ((weaponBits = items[rowIndex].weapon) == 0) {
                markKind = 0;
            } else if ((weaponBits & 16) != 0) {
                markKind = 2;
            } else if ((weaponBits & 4) != 0) {
                markKind = 3;
            } else if ((weaponBits & 3) == 0) {
                markKind = 4;
            } else if ((weaponBits & 8) != 0) {
                markKind = 21;
            } else if ((weaponBits & 3) == 3) {
                markKind = 29;
            } else {
                markKind = 5;
            }

            if ((markKind & 6) != 0) {
                // A blinking mark is hidden while bits 1-2 of frameCounter are zero, which is 2
                // frames in every 8.
                if (((markKind & 1) == 0) || ((frameCounter & 6) != 0)) {
                    if ((markKind & 2) != 0) {
                        graphics.setColor(16711680);
                    } else {
                        graphics.setColor(16770048);
                    }

                    // - binds before >>, so the mark is centred in the 11-pixel row: (11 -
                    // fontHeight) / 2.
                    graphics.fillRect(105, rowY + (11 - fontHeight >> 1), 6, fontHeight);
                    graphics.setColor(0);

                    graphics.drawRect(105, rowY + (11 - fontHeight >> 1), 5, fontHeight - 1);
                }
            }

            if ((markKind & 16) != 0) {
                if (((markKind & 8) == 0) || ((frameCounter & 6) != 0)) {
                    graphics.setColor(16770048);
                    graphics.fillRect(103, rowY + (11 - fontHeight >> 1) + 2, 6, fontHeight);

                    graphics.setColor(0);
                    graphics.drawRect(103, rowY + (11 - fontHeight >> 1) + 2, 5, fontHeight - 1);
                }
            }

            rowY += 11;
        }

        fillFrame(116, 72, 57, 56);

        if (lastMenuKey != -1) {
            drawStatComparison(items[lastMenuKey], items[selectedIndex]);
        } else {
            drawStatComparison(null, items[selectedIndex]);
        }

        graphics.setColor(13948852);
        graphics.fillRect(128, 131, 33, 64);
        graphics.setColor(0);
        graphics.drawRect(128, 131, 32, 63);

        int detailY = 135;
        drawItemCard(items[selectedIndex].phase, 133, 135);
        int bitIndex = 0;
        int shown = 0;
        // Exactly three boxes are always drawn. The set bits 0..7 of facing come first, and empty
        // boxes fill the rest once the bits run out.
        while (shown < 3) {
            if (bitIndex >= 8) {
                detailY += 0xf;
                graphics.setColor(10725237);
                graphics.fillRect(133, detailY, 22, 11);

                shown++;
            } else {
                int bitValue;
                if ((bitValue = items[selectedIndex].facing & (1 << bitIndex)) != 0) {
                    detailY += 0xf;

                    drawItemCard(bitValue, 133, detailY);

                    shown++;
                }
            }

            bitIndex++;
        }

        drawMenuButtons(false);

        if ((keyState & 0x100) != 0) {
            setState(currentScreen);
            return;
        }

        if ((keyState & 0x10) != 0) {
            selectedIndex--;

            // Moving up from row 0 wraps to row 15 with the window 5..15. Moving down from row 15
            // wraps back to 0..10. The window always stays 11 rows.
            if (selectedIndex < firstVisibleRow) {
                if (firstVisibleRow > 0) {
                    firstVisibleRow--;
                    levelTimer--;
                } else {
                    levelTimer = 16;
                    firstVisibleRow = levelTimer - 11;
                    selectedIndex = levelTimer - 1;
                }
            }
        } else if ((keyState & 0x20) != 0) {
            selectedIndex++;

            if (selectedIndex >= levelTimer) {
                if (levelTimer < 16) {
                    firstVisibleRow++;
                    levelTimer++;
                } else {
                    firstVisibleRow = 0;
                    levelTimer = 11;
                    selectedIndex = 0;
                }
            }
        } else if ((keyState & 12) != 0) {
            // Left or right switches the row cards between kinds and load bars.
            seasonOver = !seasonOver;
        } else if ((keyState & 1) != 0) {
            if (lastMenuKey == -1) {
                lastMenuKey = selectedIndex;
                bonusCounter = 14802767;
            } else {
                if (lastMenuKey != selectedIndex) {
                    // Rows on the same side swap places, rows on opposite sides are paired
                    if (((lastMenuKey < 11 ? 1 : 0) ^ (selectedIndex >= 11 ? 1 : 0)) != 0) {
                        swapSlots(lastMenuKey, selectedIndex);
                    } else {
                        Creature homeOne, awayOne;

                        if (lastMenuKey < 11) {
                            homeOne = items[lastMenuKey];
                            awayOne = items[selectedIndex];
                        } else {
                            homeOne = items[selectedIndex];
                            awayOne = items[lastMenuKey];
                        }

                        // Each early return below keeps the marked row and its highlight, because
                        // the reset at 607 is skipped.
                        if (awayOne.buttonMask == 0x2) {
                            return;
                        }

                        if (!(homeOne.dead || awayOne.dead)) {
                            // Without sprites there is no pairing, so rows from opposite sides are
                            // swapped like rows from the same side.
                            if (GameSettings.sprites == null) {
                                swapSlots(lastMenuKey, selectedIndex);
                            } else {
                                // Pairs toggle. A paired row can only be unpaired with its own
                                // partner, and lastActionKey counts pairs, with at most 3 allowed.
                                if (homeOne.leader != null) {
                                    if (awayOne.leader != homeOne) {
                                        return;
                                    }
                                    homeOne.buttonMask = 0;
                                    homeOne.leader = null;
                                    awayOne.buttonMask = 0;
                                    awayOne.leader = null;
                                    lastActionKey--;
                                } else {
                                    if (awayOne.leader != null || lastActionKey >= 3) {
                                        return;
                                    }
                                    // Home rows get mask 0x2 and away rows get 0x1. An away row
                                    // already carrying 0x2 is refused above.
                                    homeOne.buttonMask = 0x2;
                                    homeOne.leader = awayOne;
                                    awayOne.buttonMask = 0x1;
                                    awayOne.leader = homeOne;
                                    lastActionKey++;
                                }
                            }
                        } else {
                            return;
                        }
                    }
                }

                lastMenuKey = -1;
                bonusCounter = 8766418;
            }
        }
    }

    private static final void drawInventoryGrid() {

        int panelHeight;
        // Rows are 19 pixels high, with at most 4 shown. For example, 3 lines give 57 pixels and 6
        // lines give 76.
        if (gridLineCount > 4) {
            panelHeight = 76;
        } else {
            panelHeight = 19 * gridLineCount;
        }

        drawDivider(0, 98, 176);

        graphics.setColor(13948852);
        graphics.fillRect(0, 101, 176, panelHeight);

        for (int cell = 0; (cell + firstVisibleRow) < gridRows && (cell + firstVisibleRow) < levelTimer; cell++) {
            int cellIndex = cell + firstVisibleRow;
            // The grid has 8 cells of 22 pixels per row. cell counts from the first visible cell,
            // so the demoMode test below is by screen position.
            int cellX = 2 + 22 * (cell % 8);
            int cellY = 105 + 19 * (cell / 8);

            if (homeTeamId == cellIndex) {
                if (hoverCol == hoverRow) {

                    graphics.setColor(12320768);

                    graphics.drawRect(cellX - 2, cellY - 2, 20, 14);
                    graphics.setColor(16725525);

                    graphics.drawRect(cellX - 1, cellY - 1, 18, 12);
                }
            }

            if (selectedIndex == cellIndex) {
                graphics.setColor(6382649);

                graphics.drawRect(cellX - 2, cellY - 2, 20, 14);
            }

            drawPointer(cellX, cellY, gridCells[cellIndex * 5 + 1]);

            if (demoMode) {
                if (cell >= 6) {

                    graphics.setClip(cellX + 1, cellY + 1, 15, 9);
                    graphics.drawImage(iconImage, cellX + 1, cellY + 1, 20);

                    graphics.setClip(0, 0, 176, 208);
                }
            }
        }

        int footerY = 101 + panelHeight;

        drawPanel(0, footerY, 15, 176, 3);

        // The clip shows the second 6-pixel frame of arrowImage5, which is drawn starting 6 pixels
        // to the left.
        graphics.setClip(28, footerY + 6, 6, 9);

        graphics.drawImage(arrowImage5, 22, footerY + 6, 20);
        graphics.setClip(0, 0, 176, 208);

        drawRegionAligned(graphics, arrowImage5, 6, 0, 6, 9, 2, 142, footerY + 6, 20);
        // teamNames is indexed in steps of two, using only the even entries.
        drawText(teamNames[selectedIndex << 1], 88, footerY + 10, 3);

        if (firstVisibleRow > 0) {
            drawRegionAligned(graphics, arrowImage5, 6, 0, 6, 9, 5, 166, 90, 20);
        }

        if (levelTimer < gridRows) {
            drawRegionAligned(graphics, arrowImage5, 6, 0, 6, 9, 6, 166, footerY + 7, 20);
        }
    }

    /**
     * The selection moves over a grid of count items, perRow per row, in pages rows, with 4 rows
     * visible. Left and right wrap within the row. For example, with count 10 and perRow 4, right
     * from 9 goes to 8 and left from 8 goes to 9.
     */
    private static final void moveSelection(int count, int perRow, int pages) {
        if ((keyState & 8) != 0) {
            selectedIndex++;
            if (selectedIndex % perRow == 0) {
                selectedIndex -= perRow;
            } else if (selectedIndex >= count) {
                selectedIndex -= count % perRow;
            }
        } else if ((keyState & 4) != 0) {
            if (selectedIndex % perRow != 0) {
                selectedIndex--;
            } else {
                selectedIndex += perRow - 1;
                if (selectedIndex >= count) {
                    selectedIndex -= perRow - (count % perRow);
                }
            }
        } else if ((keyState & 48) != 0) {
            if ((keyState & 16) != 0) {
                if (selectedIndex < perRow) {
                    // Up from the top row jumps to the same column in the last row. If that is
                    // past count, it is clamped to the last item, or moved up one row when all
                    // rows fit.
                    selectedIndex = perRow * (pages - 1) + selectedIndex;
                    if (pages > 4) {
                        if (selectedIndex >= count) {
                            selectedIndex = count - 1;
                        }
                        firstVisibleRow = (pages - 4) * perRow;
                    } else {
                        if (selectedIndex >= count) {
                            selectedIndex -= perRow;
                        }
                        firstVisibleRow = 0;
                    }
                } else {
                    selectedIndex -= perRow;
                    if (selectedIndex < firstVisibleRow) {
                        firstVisibleRow -= perRow;
                    }
                }
            } else if ((keyState & 32) != 0) {
                selectedIndex += perRow;
                if (selectedIndex >= count) {
                    if (pages > 4 && selectedIndex < pages * perRow) {
                        selectedIndex = count - 1;
                        firstVisibleRow = (pages - 4) * perRow;
                    } else {
                        // Down from the last row wraps to the same column in the top row.
                        selectedIndex = selectedIndex % perRow;
                        firstVisibleRow = 0;
                    }
                } else if (selectedIndex >= levelTimer) {
                    firstVisibleRow += perRow;
                }
            }
            // The window end is only recomputed on vertical moves.
            levelTimer = firstVisibleRow + perRow * 4;
        }
    }

    private static final void loadDisclaimer() {
        openResource("/i");

        buildLookup(decodeTableA, 741, 123);
        dataSource = new Sprite(1, GameSettings.loadBytes(864, 492), null);
        dataSource.setImage(0, GameSettings.loadImage(1356, 989));

        dataSource.setFrameData(0, GameSettings.loadBytes(2345, 436));
        dataSource.computeFrameOffset(0);
        setFont(dataSource, decodeTableA);
        clearBuffers();
        commentaryText = null;

        openResource("/disclaimer");

        // If the resource is absent or the read fails, commentaryText stays null, and state 3
        // follows at once.
        if (resourceStream != null) {
            try {
                byte[] raw = new byte[resourceStream.available()];
                resourceStream.read(raw);
                commentaryText = new String(raw);
            } catch (IOException ioe) {
            }
        }

        clearBuffers();

        if (commentaryText == null) {
            setState(3);

            return;
        }

        // Drop CR, turn LF into '|' and break lines wider than 165 pixels
        int lineStart = 0, breakPos = 0, spacePos = 0;
        int textLength = commentaryText.length();

        for (int pos = 0; pos < textLength; pos++) {
            if (commentaryText.indexOf(13, pos) == pos) {
                commentaryText = new StringBuffer().append(commentaryText.substring(0, pos)).append(commentaryText.substring(pos + 1, textLength)).toString();
                textLength = commentaryText.length();
            }

            if (commentaryText.indexOf(10, pos) == pos) {
                commentaryText = new StringBuffer().append(commentaryText.substring(0, pos)).append('|').append(commentaryText.substring(pos + 1, textLength)).toString();
                textLength = commentaryText.length();
                breakPos = pos;
            } else {
                if (commentaryText.charAt(pos) == ' ' || commentaryText.charAt(pos) == '|') {
                    // At each space or '|', the next space after lineStart is found. If the text
                    // from breakPos up to that space is wider than 165 pixels, the previous space
                    // becomes a '|' break.
                    spacePos = commentaryText.indexOf(32, lineStart + 1);
                    String lineText;
                    if (textWidth(lineText = commentaryText.substring(breakPos, spacePos)) > 165) {
                        breakPos = lineStart;
                        commentaryText = new StringBuffer().append(commentaryText.substring(0, breakPos)).append('|').append(commentaryText.substring(breakPos + 1, textLength)).toString();
                    }

                    lineStart = spacePos;
                    pos = spacePos;
                }
            }
        }

        // This is the disclaimer countdown. drawDisclaimer lowers it once per draw, so state 3
        // follows after 55 draws.
        cameraMode = 54;
    }

    private static final void drawDisclaimer() {
        // With no text, the screen is only cleared, and the state never advances from here.
        if (commentaryText == null) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 176, 208);

            return;
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);

        drawWrapped(commentaryText, '|', 88, 104, 3);

        if (--cameraMode < 0) setState(3);
    }

    private static final void clearDisclaimer() {
        commentaryText = null;
    }
}
