import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen MIDP canvas for a 176x208 screen. Routines that narrow the clip reset it to the
 * whole 176x208 screen before returning.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static final int[][] spriteOffsets;
    private static final int[] lookupValues;
    private static final int fixedValue;
    public static final int[][] itemTable;
    private static final int[] indexValues;
    private static int auxCounter;
    private static int auxIndex;
    public static Graphics graphics;
    public static boolean demoMode;
    public static Image bannerImage;
    private static Image iconImage;
    private static Image headerImage;
    private static Image bgImage;
    private static Image bannerImage2;
    private static Image backImage;
    private static Image buttonImage;
    private static Image auxImage;
    private static Image buttonUpLeft;
    private static Image buttonUpRight;
    private static Image buttonDownLeft;
    private static Image buttonDownRight;
    private static Image highlightLeft;
    private static Image highlightRight;
    private static Image arrowImage5;
    private static Image buttonImage2;
    private static Image checkReset;
    private static Image comparisonImage;
    private static Image frameImage;
    private static Image cursorImageD;
    public static Image cursorImage;
    public static Image awayBadgeImage;
    private static Image bootImage;
    private static Image crestImage;
    private static Image badgeImage;
    private static int auxValue;
    public static String[] labels;
    public static BitmapFont dataSource;
    public static BitmapFont awayPlayer;
    public static BitmapFont ballOwner;
    public static final byte[] decodeTableA;
    public static final byte[] decodeTableB;
    public static final byte[] decodeTableC;
    public static int rowOffset;
    private static short[] shortBuffer;
    public static int animationTicks;
    public static String clockText;
    public static int awayScore;
    // Number of slots in use in the transformed-image cache
    private static int boxX;
    /**
     * Parallel slot arrays: the source image, its pre-transformed copy, the transform used, and
     * whether the slot survives trimImageCache.
     */
    private static final Image[] cachedImages;
    private static final Image[] cachedImagesB;
    private static final int[] cachedFlags2;
    private static final boolean[] cachedFlags;
    private static int listAnchor;
    private static int listRows;
    public static int listTextX;
    public static int[] commandTable;
    private static int listTop;
    private static int menuOption;
    private static String[] teamNames;
    private static int[] gridCells;
    public static int[][] slotTable;
    public static String[] fixtureNames;
    private static int musicId;
    private static int barHeight;
    public static int mobileVendorType;
    public static Creature[] items;
    public static int frameCounter;
    public static int frameRate;

    /**
     * Type 1 and 2 run 32 ticks, type 3 runs 72, and any other type runs 32 plus frameRate.
     * drawWheel draws nothing until the count minus its type 3 offset is at most 32, so the extra
     * ticks delay the banner (8 ticks for type 3, frameRate ticks otherwise).
     */
    public static final void setMessage(String message, int type) {
        clockText = message;
        awayScore = type;
        switch (type) {
            case 1:
            case 2:
                animationTicks = 32;
                return;
            case 3:
                animationTicks = 72;
                return;
            default:
                animationTicks = 32 + frameRate;
                return;
        }
    }

    /**
     * Draws one frame of the banner started by setMessage. With t = animationTicks minus the
     * offset, the band opens over t 32..28 and the lines sweep in over t 28..24. Content shows
     * from t below 24 until raw ticks reach 8, then the lines and band close.
     */
    public static final void drawWheel(int y) {
        int full_count;
        if (0 == animationTicks) {
            return;
        }
        // Type 3 gets 32 extra ticks fully open, because the closing phases test raw
        // animationTicks, not t.
        if (awayScore == 3) {
            full_count = 32;
        } else {
            full_count = 0;
        }
        if (animationTicks - full_count <= 32) {
            int full_h;
            switch (awayScore) {
                case 1:
                    full_h = 21;
                    break;
                case 3:
                    full_h = 26;
                    break;
                default:
                    full_h = 16;
                    break;
            }
            int h;
            if (animationTicks - full_count >= 28) {
                // The band grows a quarter of full_h per tick. For example, full_h 16 at t = 30
                // gives (32 - 30) * 16 / 4 = 8.
                h = (32 - animationTicks + full_count) * full_h / 4;
            } else if (4 < animationTicks) {
                h = full_h;
            } else {
                h = animationTicks * full_h / 4;
            }
            // The band is centred on y.
            int top = y - (h >> 1);
            int top_tile = top;
            int bottom = top_tile + h;
            // One banner image every 2 px.
            for (int q = top_tile; q < bottom; q += 2) {
                graphics.drawImage(bannerImage, 0, q, 20);
            }
            if (4 < animationTicks && animationTicks - full_count < 28) {
                int full_w;
                if (animationTicks - full_count >= 24) {
                    // The lines grow 32 px per tick. For example, t = 26 gives (28 - 26) * 128 / 4
                    // = 64.
                    full_w = (28 - animationTicks + full_count) * 128 / 4;
                } else if (8 < animationTicks) {
                    full_w = 128;
                } else {
                    full_w = (animationTicks - 4) * 128 / 4;
                }
                graphics.setColor(13028242);
                // The upper lines sweep in from the right edge and the lower ones from the left.
                // The outer line of each pair is shifted 8 px.
                graphics.fillRect(176 - full_w, top - 1, full_w, 1);
                graphics.fillRect(0, bottom, full_w, 1);
                graphics.fillRect((176 - full_w) + 8, top - 3, full_w, 1);
                graphics.fillRect(0, bottom + 2, full_w - 8, 1);
                if (8 < animationTicks && animationTicks - full_count < 24) {
                    switch (awayScore) {
                        case 1:
                            graphics.drawImage(GameState.statementImage, 88, y, 3);
                            break;
                        case 3:
                            int row1 = top + (rowOffset | 1);
                            int row2 = (bottom - 1) - rowOffset;
                            // Home icon and name sit top left, away icon and name bottom right,
                            // with names anchored toward the centre.
                            graphics.drawImage(cursorImage, 15, row1, 3);
                            graphics.drawImage(awayBadgeImage, 161, row2, 3);
                            drawText(fixtureNames[0], 30, row1, 6);
                            drawText(fixtureNames[2], 146, row2, 10);
                            break;
                        default:
                            // Every routine that swaps fonts restores dataSource with decodeTableA
                            // afterwards.
                            setFont(ballOwner, decodeTableC);
                            drawText(clockText, 88, y, 3);
                            setFont(dataSource, decodeTableA);
                            break;
                    }
                }
            }
        }
        // The countdown freezes while GameState.isHidden, so the banner resumes where it stopped.
        if (!GameState.isHidden) {
            animationTicks--;
        }
    }

    // Drops cached images that were not locked
    private static void trimImageCache() {
        // Walks every slot from the top down and frees the unlocked ones; locked slots stay.
        int t = boxX;
        while (true) {
            int t2 = t - 1;
            if (t > 0) {
                if (cachedImages[t2] != null && !cachedFlags[t2]) {
                    cachedImages[t2] = null;
                    cachedImagesB[t2] = null;
                    boxX--;
                }
                t = t2;
            } else {
                return;
            }
        }
    }

    /**
     * Returns the slot holding a copy of image pre-transformed with transform. A slot is reused
     * when the same Image object (by reference) was cached with the same transform. A new entry
     * takes the lowest free slot below boxX, else it is appended. Returns -1 for a null image or
     * when all 100 slots are in use.
     */
    public static final int cacheImage(Image image, int transform, boolean lock) {
        if (image == null) {
            return -1;
        }
        int slot = boxX;
        int t = boxX;
        while (true) {
            int t2 = t - 1;
            if (t <= 0) {
                break;
            }
            Image test = cachedImages[t2];
            if (test == image && cachedFlags2[t2] == transform) {
                return t2;
            }
            if (test == null) {
                slot = t2;
            }
            t = t2;
        }
        if (slot == boxX) {
            if (boxX >= 100) {
                return -1;
            }
            boxX++;
        }
        cachedImages[slot] = image;
        // The rotated or mirrored copy is built once, so later draws from it pass transform 0.
        cachedImagesB[slot] = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), transform);
        cachedFlags2[slot] = transform;
        cachedFlags[slot] = lock;
        return slot;
    }

    /**
     * Draws a region of img under one of the eight MIDP Sprite transforms by mapping the source
     * rectangle into the cached, already transformed image. For example, transform 2 (mirror) on a
     * 40 px wide image turns x_src 10, width 8 into x 40 - 10 - 8 = 22. For the 90 and 270 degree
     * transforms (4, 5, 6, 7), width and height swap.
     */
    public static final void drawRegionAligned(Graphics g, Image img, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        int index;
        // Only the low three bits are a transform. drawPanel passes its flags here, so flags 3
        // draws rotated 180 degrees.
        int transform2 = transform & 7;
        if (transform2 > 0 && (index = cacheImage(img, transform2, false)) != -1) {
            if (transform2 == 5) {
                g.drawRegion(cachedImagesB[index], (img.getHeight() - y_src) - height, x_src, height, width, 0, x_dest, y_dest, anchor);
                return;
            }
            if (transform2 == 3) {
                g.drawRegion(cachedImagesB[index], (img.getWidth() - x_src) - width, (img.getHeight() - y_src) - height, width, height, 0, x_dest, y_dest, anchor);
                return;
            }
            if (transform2 == 6) {
                g.drawRegion(cachedImagesB[index], y_src, (img.getWidth() - x_src) - width, height, width, 0, x_dest, y_dest, anchor);
                return;
            }
            if (transform2 == 2) {
                g.drawRegion(cachedImagesB[index], (img.getWidth() - x_src) - width, y_src, width, height, 0, x_dest, y_dest, anchor);
                return;
            }
            if (transform2 == 1) {
                g.drawRegion(cachedImagesB[index], x_src, (img.getHeight() - y_src) - height, width, height, 0, x_dest, y_dest, anchor);
                return;
            } else if (transform2 == 7) {
                g.drawRegion(cachedImagesB[index], (img.getHeight() - y_src) - height, (img.getWidth() - x_src) - width, height, width, 0, x_dest, y_dest, anchor);
                return;
            } else {
                if (transform2 == 4) {
                    g.drawRegion(cachedImagesB[index], y_src, x_src, height, width, 0, x_dest, y_dest, anchor);
                    return;
                }
                return;
            }
        }
        // Transform 0, or a full cache, falls back to the device's own drawRegion with the
        // transform.
        g.drawRegion(img, x_src, y_src, width, height, transform2, x_dest, y_dest, anchor);
    }

    private static void drawHeaderImage(int cx, int y, int anchor) {
        graphics.drawImage(crestImage, cx, y, anchor);
    }

    /**
     * Bit 1 of flags flips the panel vertically: the divider moves to the top, the content shifts
     * down 3 px, and the cap bar and button edge flip top to bottom. Bit 2 adds a mirrored right
     * cap. For example, drawTitle's capWidth 20, width 176 and flags 2 leave a middle of 176 - 39
     * - 39 = 98, and 20 + 19 + 98 + 19 + 20 = 176.
     */
    private static final void drawPanel(int x, int y, int capWidth, int totalWidth, int flags) {
        int lineX = totalWidth - capWidth - 19;
        if ((flags & 1) != 0) {
            drawDivider(x, y, totalWidth);
            y += 3;
        } else {
            drawDivider(x, y + 16, totalWidth);
        }
        if ((flags & 2) != 0) {
            lineX -= capWidth + 19;
        }
        graphics.setColor(7042411);
        if ((flags & 1) != 0) {
            graphics.fillRect(x, y, capWidth, 2);
        } else {
            graphics.fillRect(x, y + 14, capWidth, 2);
        }
        int x2 = x + capWidth;
        if ((flags & 1) != 0) {
            drawRegionAligned(graphics, buttonImage, 0, 0, 19, 16, 1, x2, y, 20);
        } else {
            graphics.drawImage(buttonImage, x2, y, 20);
        }
        x2 += 19;
        graphics.setColor(7042411);
        graphics.fillRect(x2, y, lineX, 16);
        graphics.setColor(9016201);
        if ((flags & 1) != 0) {
            graphics.fillRect(x2, (y + 16) - 1, lineX, 1);
        } else {
            graphics.fillRect(x2, y, lineX, 1);
        }
        if ((flags & 2) != 0) {
            int x3 = x2 + lineX;
            // flags doubles as the transform: 2 mirrors horizontally, and 3 mirrors both ways to
            // match the flipped panel.
            drawRegionAligned(graphics, buttonImage, 0, 0, 19, 16, flags, x3, y, 20);
            x3 += 19;
            if ((flags & 1) != 0) {
                graphics.fillRect(x3, y, capWidth, 2);
                return;
            }
            graphics.fillRect(x3, y + 14, capWidth, 2);
        }
    }

    /**
     * backImage is 38 px wide and the right end reuses it mirrored, so the bar spans width + 76 px
     * from x. The divider always spans the full screen.
     */
    private static final void drawTitleBar(int x, int y, int width) {
        graphics.drawImage(backImage, x, y, 20);
        drawDivider(0, y + 14, 176);
        x += 38;
        graphics.setColor(7042411);
        graphics.fillRect(x, y, width, 14);
        graphics.setColor(9016201);
        graphics.fillRect(x, y, width, 1);
        drawRegionAligned(graphics, backImage, 0, 0, 38, 14, 2, x + width, y, 20);
    }

    /**
     * A 3 px dark band with a lighter middle line.
     */
    private static final void drawDivider(int x, int y, int width) {
        graphics.setColor(3819834);
        graphics.fillRect(x, y, width, 3);
        graphics.setColor(7042411);
        graphics.fillRect(x, y + 1, width, 1);
    }

    /**
     * The caps are 16 px wide and the body is 12 px high. active selects the pressed look with
     * darker colours.
     */
    private static final void drawButton(int x, int y, int width, boolean active) {
        Image lcap;
        Image rcap;
        int fill;
        int shadow;
        int highlight;
        if (!active) {
            lcap = buttonUpLeft;
            rcap = buttonUpRight;
            fill = 6648165;
            shadow = 10529952;
            highlight = 3883323;
        } else {
            lcap = buttonDownLeft;
            rcap = buttonDownRight;
            fill = 3883323;
            shadow = 6447714;
            highlight = 2368548;
        }
        graphics.drawImage(lcap, x, y, 20);
        int x2 = x + 16;
        graphics.setColor(shadow);
        graphics.fillRect(x2, y, width, 12);
        graphics.setColor(fill);
        graphics.fillRect(x2, y, width, 1);
        graphics.setColor(highlight);
        graphics.fillRect(x2, (y + 12) - 1, width, 1);
        graphics.drawImage(rcap, x2 + width, y, 20);
    }

    private static final void drawProgressBar(int x, int y, int width) {
        // A triangle wave 8..0..7 over 16 frames, so the highlight caps slide out and back. For
        // example, frameCounter 3 gives 5 and 8 gives 0.
        int offset = MathUtil.abs(8 - (frameCounter & 15));
        // The clip keeps the sliding caps inside the bar.
        graphics.setClip(x, y, width, 12);
        graphics.setColor(15183396);
        graphics.fillRect(x, y, width, 12);
        graphics.setColor(13868052);
        graphics.fillRect(x, y, width, 1);
        graphics.setColor(11698179);
        graphics.fillRect(x, (y + 12) - 1, width, 1);
        graphics.drawImage(highlightLeft, x - offset, y, 20);
        graphics.drawImage(highlightRight, x + width + offset, y, 24);
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * arrowImage5 holds two 6x9 frames side by side, and the second marks the selected row. The
     * left arrow sits at x = frame and the mirrored right arrow at x. Clipping from y - 4 with
     * height 9 matches the vertical-centre anchor.
     */
    private static final void drawCheckbox(int cursor, int frame, int x, int y) {
        boolean selected = cursor == menuOption;
        int frame2 = 0;
        if (selected) {
            frame2 = 1;
        }
        graphics.setClip(frame, y - 4, 6, 9);
        graphics.drawImage(arrowImage5, frame - (frame2 * 6), y, 6);
        graphics.setClip(0, 0, 176, 208);
        drawRegionAligned(graphics, arrowImage5, frame2 * 6, 0, 6, 9, 2, x, y, 6);
    }

    /**
     * Anchor 36 (BOTTOM | LEFT) pins headerImage to the bottom screen edge.
     */
    private static final void drawBackground() {
        graphics.setColor(7375521);
        graphics.fillRect(0, 0, 176, 208);
        if (headerImage != null) {
            graphics.drawImage(headerImage, 0, 208, 36);
        }
    }

    private static final void drawSplash() {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 176, 208);
        // The top 176x43 strip of headerImage is drawn rotated 180 degrees at the top, then the
        // whole image at the bottom.
        drawRegionAligned(graphics, headerImage, 0, 0, 176, 43, 3, 0, 0, 20);
        graphics.drawImage(headerImage, 0, 208, 36);
    }

    private static final void drawDialog(int kind, int y) {
        graphics.setColor(0);
        graphics.fillRect(0, y - 2, 176, 1);
        graphics.fillRect(0, y + 2, 176, 1);
        setFont(awayPlayer, decodeTableB);
        drawText(labels[kind], 88, y, 3);
        setFont(dataSource, decodeTableA);
    }

    private static final void drawTitle(int kind) {
        // Leaves room for the 16 px panel, its 3 px divider and barHeight directly above listTop.
        int top = listTop - 16 - 3 - barHeight;
        drawPanel(0, top, 20, 176, 2);
        setFont(awayPlayer, decodeTableB);
        drawText(labels[kind], 88, top + 8, 3);
        setFont(dataSource, decodeTableA);
    }

    /**
     * width is the whole bar: bgImage (37 px) and seven 11 px tiles take 114 px, and plain fill
     * covers the rest on the left. Rows stack upward from y.
     */
    private static final void drawTopBar(int y, int width) {
        int height = width - 114;
        int y2 = y - 2;
        int x = 0;
        graphics.setColor(3226161);
        graphics.fillRect(0, y2, height, 2);
        y2 -= 3;
        graphics.setColor(7042411);
        graphics.fillRect(0, y2, height, 3);
        y2--;
        graphics.setColor(9016201);
        graphics.fillRect(0, y2, height, 1);
        int x2 = 0 + height;
        graphics.drawImage(bgImage, x2, y, 36);
        x2 += 37;
        for (int x4 = 0; x4 < 7; x4++) {
            graphics.drawImage(bannerImage2, x2, y, 36);
            x2 += 11;
        }
        if (demoMode) {
            drawText(labels[133], 138, y - 9, 3);
        }
    }

    /**
     * commandTable holds three ints per row: label index, flags and a value index. Bit 31 of flags
     * marks a row locked in demo mode, and low bits equal to 1 mark a row with a value. Rows are
     * 12 px, so top -1 with 5 rows gives (208 - 60) >> 1 = 74.
     */
    private static final void layoutList(int top, int anchor) {
        listAnchor = anchor;
        listRows = commandTable.length / 3;
        if (top == -1) {
            // Centre the list vertically
            listTop = (208 - 12 * listRows) >> 1;
        } else {
            listTop = top;
        }
        // Anchor bits follow Graphics LEFT (4) and RIGHT (8); anything else centres the text.
        if ((listAnchor & 4) != 0) {
            listTextX = 16;
        } else if ((listAnchor & 8) != 0) {
            listTextX = 160;
        } else {
            listTextX = 88;
        }
        menuOption = 0;
        if (demoMode) {
            // Skip entries locked in demo mode
            while (menuOption < listRows && (commandTable[(menuOption * 3) + 1] & 0x80000000) != 0) {
                menuOption++;
            }
        }
        // If every row is locked, menuOption ends at listRows and no row in drawItemList matches
        // it.
        selectSequence(menuOption);
    }

    /**
     * The selected row is the animated bar. Rows locked in demo mode use the pressed button look.
     */
    private static final void drawItemList() {
        int list_item_y = listTop;
        int list_command = 0;
        for (int list_x = 0; list_x < listRows; list_x++) {
            if (list_x == menuOption) {
                drawProgressBar(0, list_item_y, 176);
            } else {
                drawButton(0, list_item_y, 144, demoMode && (commandTable[list_command + 1] & 0x80000000) != 0);
            }
            drawText(labels[commandTable[list_command]], listTextX, list_item_y + 6, listAnchor | 2);
            // Mask off the demo-lock bit before testing for a value row.
            if ((commandTable[list_command + 1] & 0x7fffffff) == 1) {
                drawCheckbox(list_x, 79, 157, list_item_y + 6);
                int val = commandTable[list_command + 2];
                String value;
                // Value index 16 shows mobileVendorType. Other rows read itemTable[val][0] as the
                // position of the current choice within the same row.
                if (val == 16) {
                    value = String.valueOf(mobileVendorType);
                } else {
                    int maxVal = itemTable[val][0];
                    // Row 0 holds numbers shown with the labels[202] suffix; other rows hold label
                    // indices.
                    if (val == 0) {
                        value = new StringBuffer().append(String.valueOf(itemTable[val][maxVal])).append(' ').append(labels[202]).toString();
                    } else {
                        value = labels[itemTable[val][maxVal]];
                    }
                }
                drawText(value, 121, list_item_y + 6, 3);
            }
            list_item_y += 12;
            list_command += 3;
        }
        // Lands just below the last row, or at listTop when the list is empty.
        drawDivider(0, (list_item_y - 12) + 12, 176);
    }

    private static final void drawFooter() {
        // Starts 3 px below the list divider. buttonImage2 is a strip of 34 px frames chosen by
        // itemTable[13][0] counting from 1, so 2 shifts it up 34 px.
        int y = listTop + (listRows - 1) * 12 + 12 + 3;
        graphics.setColor(13948852);
        graphics.fillRect(0, y, 176, 44);
        graphics.setClip(59, y + 5, 57, 34);
        graphics.drawImage(buttonImage2, 59, (y + 5) - (itemTable[13][0] - 1) * 34, 20);
        graphics.setClip(0, 0, 176, 208);
        drawDivider(0, y + 44, 176);
    }

    private static final void drawPointer(int x, int y, int offset) {
        // cursorImageD is a strip of 9 px frames. drawRect 16x10 outlines a 17x11 box whose inside
        // is the 15x9 clip.
        graphics.setColor(0);
        graphics.drawRect(x, y, 16, 10);
        graphics.setClip(x + 1, y + 1, 15, 9);
        graphics.drawImage(cursorImageD, x + 1, (y + 1) - (offset * 9), 20);
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * frameImage is a strip of 27x32 frames. In demo mode, every frame but 0 is overlaid with
     * iconImage every 10 px.
     */
    private static final void drawPortrait(int x, int y, int offset) {
        graphics.setColor(7042411);
        graphics.drawRect(x - 1, y - 1, 28, 33);
        graphics.setClip(x, y, 27, 32);
        graphics.drawImage(frameImage, x, y - (offset * 32), 20);
        if (demoMode && offset != 0) {
            int y3 = y;
            do {
                graphics.drawImage(iconImage, x, y3, 20);
                y3 += 10;
            } while (y3 < y + 32);
        }
        graphics.setClip(0, 0, 176, 208);
    }

    private static final void drawPlayerSlot(int side, int y, boolean card, boolean record) {
        int recordX;
        int barColor;
        int nameX;
        Image icon;
        int align;
        // Side 0 anchors the name to its right end, left of the icon; side 1 anchors it to its
        // left end. Any other side uses a third layout.
        if (side == 0) {
            recordX = 63;
            barColor = 16725525;
            nameX = 59;
            icon = cursorImage;
            align = 10;
        } else if (side == 1) {
            recordX = 97;
            barColor = 1955583;
            nameX = 117;
            icon = awayBadgeImage;
            align = 6;
        } else {
            recordX = 50;
            barColor = 16725525;
            nameX = 70;
            icon = cursorImage;
            align = 6;
        }
        String name;
        int stats_value;
        // Reads the current menu entry: five gridCells per entry, and the odd one of two teamNames
        // per entry.
        if (card) {
            drawPointer(recordX, y, gridCells[(menuOption * 5) + 1]);
            name = teamNames[(menuOption << 1) + 1];
            stats_value = gridCells[(menuOption * 5) + 3];
        } else {
            graphics.drawImage(icon, recordX, y, 20);
            name = fixtureNames[(side << 1) + 1];
            stats_value = slotTable[side][3];
        }
        drawText(name, nameX, y + 5, align);
        if (record) {
            drawStatPolygon(barColor, stats_value);
        }
    }

    private static final void drawBox(int x, int y, int width, int height) {
        graphics.setColor(3226161);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(7042411);
        graphics.drawRect(x, y, width - 1, height - 1);
    }

    /**
     * Each spriteOffsets row is one axis: [0] label, [1] and [2] axis direction in 1/64 units, [3]
     * and [4] label offset from (88, 78). [5] to [8] repeat [1] to [4] for the chart at (145,
     * 100). Anchor 33 is BOTTOM | HCENTER.
     */
    private static final void drawStatLabels() {
        graphics.drawImage(checkReset, 88, 78, 3);
        for (int s = 0; s < 5; s++) {
            drawText(labels[spriteOffsets[s][0]], 88 + spriteOffsets[s][1] + spriteOffsets[s][3], 78 + spriteOffsets[s][2] + spriteOffsets[s][4], 33);
        }
    }

    // Each stat is a 4-bit value packed into the int, one nibble per axis
    private static final void drawStatPolygon(int c, int stats) {
        graphics.setColor(c);
        // The radius is 3 * stat + 19, so 0..15 spans 19..64 and 15 reaches the full axis; for
        // example, 5 gives 34/64. Starting from axis 4 (bits 16..19) lets the loop close the
        // pentagon.
        int v = 3 * (stats >> 16 & 15) + 19;
        int x1 = 88 + ((v * spriteOffsets[4][1]) >> 6);
        int y1 = 78 + ((v * spriteOffsets[4][2]) >> 6);
        for (int s = 0; s < 5; s++) {
            int v2 = 3 * (stats >> (s << 2) & 15) + 19;
            int x2 = 88 + ((v2 * spriteOffsets[s][1]) >> 6);
            int y2 = 78 + ((v2 * spriteOffsets[s][2]) >> 6);
            graphics.drawLine(x1, y1, x2, y2);
            x1 = x2;
            y1 = y2;
        }
    }

    /**
     * a is outlined in one colour and b in musicId. When a == b it is drawn once, and two nulls
     * draw nothing. When skill_takedown holds, axis 2 uses label 19 and stats[5].
     */
    private static final void drawStatComparison(Creature a, Creature b) {
        // b's last clause applies only when a is null.
        boolean skill_takedown = a != null && (a.angle == 0 || (b == null || b == a) && a.angle >= 11 && a.phase == 1)
                || b != null && (b.angle == 0 || a == null && b.angle >= 11 && b.phase == 1);
        graphics.drawImage(comparisonImage, 145, 100, 3);
        for (int s = 0; s < 5; s++) {
            int label_id;
            if (s == 2 && skill_takedown) {
                label_id = 19;
            } else {
                label_id = spriteOffsets[s][0];
            }
            drawText(labels[label_id], 145 + spriteOffsets[s][5] + spriteOffsets[s][7], 100 + spriteOffsets[s][6] + spriteOffsets[s][8], 33);
        }
        Creature a2 = a;
        graphics.setColor(8766418);
        while (true) {
            if (null != a2) {
                int v = 3 * a2.stats[4] + 19;
                int x1 = 145 + ((v * spriteOffsets[4][5]) >> 6);
                int y1 = 100 + ((v * spriteOffsets[4][6]) >> 6);
                for (int s = 0; s < 5; s++) {
                    byte stat;
                    if (s == 2 && skill_takedown) {
                        stat = a2.stats[5];
                    } else {
                        stat = a2.stats[s];
                    }
                    int v2 = 3 * stat + 19;
                    int x2 = 145 + ((v2 * spriteOffsets[s][5]) >> 6);
                    int y2 = 100 + ((v2 * spriteOffsets[s][6]) >> 6);
                    graphics.drawLine(x1, y1, x2, y2);
                    x1 = x2;
                    y1 = y2;
                }
            }
            if (a2 == b) {
                return;
            }
            a2 = b;
            graphics.setColor(musicId);
        }
    }

    private static final void drawCardSlots(int[] data, int x, int y, int val_status, boolean side) {
        // Four mirrored 38x25 copies of bootImage meet at (x, y). data holds three ints per slot
        // (x offset, y offset, badge variant) for 11 slots. side mirrors the x offsets and uses
        // items 16..26 instead of 0..10.
        drawRegionAligned(graphics, bootImage, 0, 0, 38, 25, 0, x + 1, y + 1, 40);
        drawRegionAligned(graphics, bootImage, 0, 0, 38, 25, 2, x, y + 1, 36);
        drawRegionAligned(graphics, bootImage, 0, 0, 38, 25, 1, x + 1, y, 24);
        drawRegionAligned(graphics, bootImage, 0, 0, 38, 25, 3, x, y, 20);
        int card_start;
        if (!side) {
            card_start = 0;
        } else {
            card_start = 16;
        }
        int card_b = 0;
        for (int card_a = 0; card_a < 11; card_a++) {
            // Minus 3 centres the 7x7 badge on its point.
            int dX = x - 3;
            if (side) {
                dX -= data[card_b++];
            } else {
                dX += data[card_b++];
            }
            int dY = (y - 3) - data[card_b++];
            int frame;
            // Flagged slots blink
            if ((frameCounter & 4) == 0 && (val_status & 1 << card_a) != 0) {
                // Bit card_a of val_status flags the slot. Frame 4 shows on every other 4-frame
                // period.
                frame = 4;
            } else {
                frame = cardVariant(data[card_b]);
            }
            card_b++;
            graphics.setClip(dX, dY, 7, 7);
            graphics.drawImage(badgeImage, dX - (frame * 7), dY, 20);
            // A dead creature is crossed out with a diagonal clipped to its badge.
            if (items[card_start + card_a].dead) {
                graphics.setColor(0);
                graphics.drawLine(dX, dY, dX + 7, dY + 7);
            }
        }
        graphics.setClip(0, 0, 176, 208);
    }

}
