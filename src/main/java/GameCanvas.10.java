import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable
{
    private static final int[] bitTable;
    public static final int[][] animData;
    public static final int[][] itemTable;
    private static final int[] flagTable;
    private static final int[] palette;
    public static int keyState;
    private static int animTick;
    private static MIDlet midlet;
    public static Graphics graphics;
    public static boolean demoMode;
    public static String statusText;
    public static boolean debugMode;
    private static Image backIcon;
    private static Image bgImage;
    private static Image bannerImage2;
    private static Image buttonImage;
    private static Image bannerImage3;
    private static Image boardImage;
    private static Image cursorImageD;
    private static Image arrowImage4;
    private static Image[] animImages;
    private static Image[] animFrames;
    private static Image arrowImage5;
    public static Image cursorImage;
    public static Image awayBadgeImage;
    private static InputStream resourceStream;
    private static int pendingState;
    public static byte[] dataBuffer2;
    public static int clockValue;
    public static byte division;
    private static int dialogMask;
    private static final int[] labelIndices;
    public static String[] labels;
    private static int lastAction;
    public static int[] commandTable;
    private static int selectedIndex;
    public static int currentScreen;
    public static int nextScreen;
    public static int competitionType;
    private static int[] gridCells;
    private static int colOffset;
    public static int homeTeamId;
    public static int awayTeamId;
    public static int hoverCol;
    public static int hoverRow;
    public static int[][] slotTable;
    private static int gridRows;
    private static int bestScore;
    private static int animFrame3;
    public static int homeSlot;
    public static int awaySlot;
    private static int coinCount;
    private static int firstVisibleRow;
    private static int levelTimer;
    public static byte[] codeBytes;
    public static byte[] decodeTable;
    public static int loadedBytes;
    private static int[] homeSquadOrder;
    private static int[] awaySquadOrder;
    public static int actionState;
    private static int titleY;
    private static int listY;
    private static int hintId;
    private static int aiDelay;
    public static int currentItem;
    public static int cursorX;
    public static int cursorY;
    public static int dragDirection;
    public static int crowdLevel;
    public static Player[] items;
    public static int frameCounter;
    public static int frameRate;

    /**
     * Sets the category grid for the select menu: four slots in one row of four, or six slots in
     * two rows of three. It also restores the cursor to the previously chosen entry.
     */
    private static final void prepareLayout()
    {
        int cols;
        int slots;

        // This test must stay the same as the one in updateSelectMenu, which draws the grid with
        // the sizes chosen here.
        if (competitionType == 8 || dialogMask == 6 || dialogMask == 5)
        {
            cols = 4;
            slots = 4;
            bestScore = 1;
        }
        else
        {
            cols = 3;
            slots = 6;
            bestScore = 0;
        }

        gridRows = slots / cols;
        crowdLevel = 209;
        dragDirection = 1;

        selectedIndex = 0;

        // Screen 48 starts selection over, so both slots and both choices are cleared.
        if (currentScreen == 48)
        {
            slotTable[0] = null;
            slotTable[1] = null;
            hoverRow = -1;
            hoverCol = -1;
            homeTeamId = -1;
            awayTeamId = -1;
        }
        else if (hoverCol != -1)
        {
            int target = -1;

            if (hoverRow != -1)
            {
                target = hoverRow;
                hoverRow = -1;
            }
            else if (slotTable[0] == null)
            {
                target = hoverCol;
                hoverCol = -1;
            }

            if (!demoMode)
            {
                int idx = 0;

                if (target > -1)
                {
                    // labelIndices holds pairs, and only the first of each pair is compared. The
                    // loop stops at the first match and has no other exit.
                    for (; target != labelIndices[idx << 1]; idx++) {}
                }

                // With the four-column layout bestScore is 1, so the first pair is not selectable
                // and the index is shifted down by one.
                selectedIndex = idx - bestScore;
            }
        }

        if (hoverCol == -1)
        {
            if (competitionType == 8)
            {
                hintId = 249;
                return;
            }

            hintId = 251;
            return;
        }

        if (hoverRow == -1)
        {
            hintId = 250;
        }
    }

    /**
     * Draws the category grid and acts on the result. Back leaves for a state chosen by
     * competition type; select stores the pick and goes to state 37.
     */
    private static final void updateSelectMenu()
    {
        drawBackground();
        drawDialog(hintId, titleY);
        drawTitleBar(0, 63, 100);

        if (slotTable[0] != null)
        {
            drawPlayerSlot(0, 65, false, false);
        }

        if (competitionType == 8 || dialogMask == 6 || dialogMask == 5)
        {
            drawGrid(4, 6, 4);

            if (!demoMode)
            {
                moveSelection(4, 4, gridRows);
            }
        }
        else
        {
            int itemCount = 6;

            // One fewer item when the low 16 clock bits are all zero.
            if ((clockValue & 0xffff) == 0)
            {
                itemCount--;
            }

            drawGrid(itemCount, 25, 3);

            if (!demoMode)
            {
                moveSelection(itemCount, 3, gridRows);
            }
        }

        drawMenuButtons(false);

        if (actionState == 2)
        {
            if (slotTable[0] == null)
            {
                if (competitionType == 34 || competitionType == 35)
                {
                    setState(11);
                    return;
                }

                if (competitionType == 8 || competitionType == 10)
                {
                    setState(24);
                    return;
                }

                if (dialogMask == 6 || dialogMask == 5)
                {
                    setState(28);
                    return;
                }

                setState(22);
                return;
            }
        }
        else
        {
            if (actionState != 1)
            {
                return;
            }

            int pick;
            if (demoMode)
            {
                pick = 7;
            }
            else
            {
                // The shift applies to the sum, so entry 2 * (bestScore + selectedIndex) is read.
                // This undoes the idx - bestScore stored by prepareLayout.
                pick = labelIndices[bestScore + selectedIndex << 1];
            }

            // With a home team already set, the pick belongs to the away side.
            if (slotTable[0] != null)
            {
                hoverRow = pick;
            }
            else
            {
                hoverCol = pick;

                if (competitionType == 8 && dialogMask >= 0)
                {
                    // Stored narrowed to a byte.
                    dialogMask = (byte) (bestScore + selectedIndex);
                }
            }
        }

        setState(37);
    }

    /**
     * Steps back one choice, then sizes a scrolling team list of eight entries per page with at
     * most four pages shown.
     */
    private static final void computeScrollWindow()
    {
        crowdLevel = 209;
        dragDirection = 1;
        selectedIndex = 0;

        if (slotTable[0] != null)
        {
            if (slotTable[1] != null)
            {
                slotTable[1] = null;
                awayBadgeImage = null;

                // Type 34 copied the home team into the away slot when it was chosen, so stepping
                // back clears both.
                if (competitionType == 34)
                {
                    selectedIndex = homeTeamId;
                    homeTeamId = -1;
                    slotTable[0] = null;
                    cursorImage = null;
                }
                else
                {
                    selectedIndex = awayTeamId;
                }

                awayTeamId = -1;
            }
            else if (hoverRow == -1)
            {
                selectedIndex = homeTeamId;
                homeTeamId = -1;
                slotTable[0] = null;
                cursorImage = null;
            }
        }

        // The colOffset read below is the value after this list load.
        if (homeTeamId == -1)
        {
            hintId = 251;
            loadTeamList(hoverCol);
        }
        else if (awayTeamId == -1)
        {
            hintId = 250;
            loadTeamList(hoverRow);
        }

        // eight entries per page, rounded up
        gridRows = colOffset / 8;

        if (colOffset % 8 != 0)
        {
            gridRows++;
        }

        int pages;

        if (demoMode)
        {
            pages = 1;
        }
        else
        {
            pages = gridRows;
        }

        if (pages > 4)
        {
            // Rounds down to the page start. With more than four pages, the window is pulled back
            // so four full pages fit. For colOffset 45 (6 pages) and selectedIndex 37 the start is
            // 32, then 16.
            firstVisibleRow = selectedIndex - (selectedIndex & 0x7);

            if (firstVisibleRow / 8 + 4 > pages)
            {
                firstVisibleRow = (pages - 4) * 8;
            }
        }
        else
        {
            firstVisibleRow = 0;
        }

        // Four pages of eight entries. In the example, 48 is capped to 45.
        levelTimer = firstVisibleRow + 32;

        if (levelTimer > colOffset)
        {
            levelTimer = colOffset;
        }
    }

    /**
     * Team list screen. Select fills the home slot first, then the away slot.
     */
    private static final void drawChoiceScreen()
    {
        drawBackground();
        drawDialog(hintId, titleY);
        drawTitleBar(0, 33, 100);
        drawFrame(50, 50, 75, 48);
        drawStatLabels();

        if (slotTable[0] == null)
        {
            drawPlayerSlot(0, 35, true, true);
        }
        else
        {
            drawPlayerSlot(0, 35, false, true);
            drawPlayerSlot(1, 35, true, true);
        }

        drawInventoryGrid();
        drawMenuButtons(false);

        if (actionState == 2)
        {
            if (competitionType == 10 || competitionType == 8)
            {
                if (dialogMask != 7)
                {
                    setState(36);
                    return;
                }

                setState(24);
                return;
            }
            else if (competitionType == 9)
            {
                if (dialogMask >= 7)
                {
                    setState(27);
                    return;
                }
                else if (dialogMask >= 5)
                {
                    setState(36);
                    return;
                }
                else
                {
                    setState(28);
                    return;
                }
            }

            setState(36);
            return;
        }
        else if (actionState == 1)
        {
            if (slotTable[0] == null)
            {
                homeTeamId = selectedIndex;
                cursorImage = loadBadge(0, homeTeamId);

                if (dialogMask >= 0)
                {
                    setState(29);
                }
                else if (competitionType == 34)
                {
                    // Type 34 uses the same team on both sides.
                    awayTeamId = homeTeamId;
                    awayBadgeImage = loadBadge(1, awayTeamId);
                    setState(12);
                }
                else
                {
                    setState(36);
                }
            }
            else
            {
                awayTeamId = selectedIndex;
                awayBadgeImage = loadBadge(1, awayTeamId);
                setState(38);
            }

            // The grid is dropped once a team is chosen.
            gridCells = null;
            return;
        }

        if (demoMode)
        {
            // Demo mode shows a fixed list of six entries on a single page.
            moveSelection(6, 8, 1);
            return;
        }

        moveSelection(colOffset, 8, gridRows);
    }

    /**
     * Reloads players and images only when they were released. A fresh load also resets the coin
     * choice to 0, with home 0 and away 1, the same pair coinCount 0 gives.
     */
    private static final void loadResources()
    {
        if (items == null)
        {
            loadPlayers(true);
            homeSquadOrder = loadIndexTable(0);
            awaySquadOrder = loadIndexTable(1);
            coinCount = 0;
            homeSlot = 0;
            awaySlot = 1;
        }

        if (animImages == null)
        {
            loadButtonImages();
        }

        crowdLevel = 209;
        dragDirection = 1;
    }

    /**
     * Shows both teams with their options and lets the 0xc keys cycle coinCount through the four
     * home and away pairs.
     */
    private static final void drawToggleScreen()
    {
        drawBackground();
        drawDialog(252, titleY);
        drawTitleBar(0, 33, 100);
        drawFrame(50, 50, 75, 48);
        drawStatLabels();
        drawPlayerSlot(0, 35, false, true);
        drawPlayerSlot(1, 35, false, true);
        drawDivider(0, 106, 176);
        graphics.setColor(13948852);
        graphics.fillRect(0, 109, 176, 46);
        graphics.setColor(10725237);
        graphics.fillRect(0, 115, 35, 9);
        graphics.fillRect(141, 115, 35, 9);
        drawPanel(0, 155, 20, 176, 3);
        drawText(labels[291], 88, 165, 3);
        drawText(labels[278 - homeSlot], 32, 119, 10);
        drawText(labels[278 - awaySlot], 144, 119, 6);
        graphics.setColor(6382649);
        graphics.fillRect(0, 124, 34, 1);
        graphics.fillRect(142, 124, 35, 1);
        graphics.drawImage(animImages[2 + homeSlot], 26, 129, 17);
        // Anchor 17 is top and horizontal center; transform 2 mirrors the away frame.
        graphics.drawRegion(animFrames[2 + awaySlot], 0, 0, 15, 22, 2, 150, 129, 17);
        graphics.setColor(10725237);
        graphics.fillRect(43, 115, 29, 34);
        graphics.fillRect(104, 115, 29, 34);
        graphics.setColor(9080412);
        graphics.drawRect(43, 115, 29, 34);
        graphics.drawRect(104, 115, 29, 34);
        // The next two clips each show one 18 by 28 frame from a vertical strip. The full 176 by
        // 208 clip is restored before later drawing.
        graphics.setClip(48, 118, 18, 28);
        graphics.drawImage(animImages[homeSlot], 48, 118 - animFrame3 * 28, 20);
        graphics.setClip(110, 118, 18, 28);
        graphics.drawImage(animFrames[awaySlot], 110, 118 - animFrame3 * 28, 20);
        graphics.setClip(79, 127, 6, 9);
        graphics.drawImage(arrowImage5, 73, 127, 20);
        graphics.setClip(0, 0, 176, 208);
        drawRegionAligned(graphics, arrowImage5, 6, 0, 6, 9, 2, 91, 127, 20);
        drawMenuButtons(false);

        if (frameCounter % 2 == 0)
        {
            // Advances every second frame through six frames spaced 28 pixels apart.
            animFrame3 = ++animFrame3 % 6;
        }

        if (actionState == 2)
        {
            // Releasing these makes loadResources reload them and reset the coin choice on the
            // next visit.
            animImages = null;
            animFrames = null;
            items = null;

            if (dialogMask >= 0)
            {
                slotTable[1] = null;
                awayBadgeImage = null;
                awayTeamId = -1;
                setState(33);
                return;
            }

            setState(37);
            return;
        }
        else if (actionState == 1)
        {
            if (competitionType == 35)
            {
                setState(12);
                return;
            }

            setState(39);
            return;
        }
        else if ((keyState & 0xc) != 0)
        {
            if ((keyState & 8) != 0)
            {
                // Wraps 0 to 3 going down; the other key wraps 3 to 0 going up.
                if (--coinCount < 0)
                {
                    coinCount = 3;
                }
            }
            else if ((keyState & 4) != 0)
            {
                coinCount = ++coinCount % 4;
            }

            // coinCount picks bit coinCount of 6 (binary 110) for home and of 3 (binary 011) for
            // away. Counts 0 to 3 give the pairs 0/1, 1/1, 1/0 and 0/0, so all four combinations
            // are reached before the count wraps.
            homeSlot = (6 & 1 << coinCount) >> coinCount;
            awaySlot = (3 & 1 << coinCount) >> coinCount;
        }
    }

    /**
     * For types 8 to 10, the commands depend on whether at least seven of items 0 to 10 are not
     * dead.
     */
    private static final void setupSubmenu()
    {
        int hasRoom;

        if (competitionType > 7 && competitionType < 11)
        {
            int freeCount = 0;
            int slotIdx = 11;

            while (true)
            {
                // The post-decrement visits indices 10 down to 0, eleven entries.
                int loopVal = slotIdx--;

                if (loopVal <= 0)
                {
                    break;
                }

                if (!items[slotIdx].dead)
                {
                    freeCount++;
                }
            }

            hasRoom = freeCount >= 7 ? 1 : 0;
        }
        else
        {
            hasRoom = 1;
        }

        resetSubmenu();
        // commandTable is the same array as animData[7], so the writes below change that table for
        // every later use.
        commandTable = animData[7];

        if (hasRoom != 0)
        {
            commandTable[0] = 225;

            if (demoMode || division != 0)
            {
                commandTable[2] = 6;
            }
            else
            {
                commandTable[2] = 53;
            }
        }
        else
        {
            commandTable[0] = 147;
            commandTable[2] = 48;
        }

        layoutList(60, 4);
        crowdLevel = 209;
        dragDirection = 1;
    }

    private static final void drawConfirmScreen()
    {
        drawBackground();
        drawDialog(201, titleY);
        drawTopBar(60, 176);
        finishInput();
        drawMenuButtons(false);

        if (actionState == 2)
        {
            setState(38);
            return;
        }

        handleInput();
    }

    /**
     * Screen 48 starts a match. Entering screen 6 for types 8 to 10 writes 2 into itemTable[11][0]
     * when Util.random(4) is nonzero, and 1 otherwise.
     */
    private static final void processPendingAction()
    {
        if (nextScreen == 48)
        {
            Match.start(3);
            return;
        }

        if (nextScreen == 6 && competitionType > 7 && competitionType < 11)
        {
            if (Util.random(4) != 0)
            {
                itemTable[11][0] = 2;
                return;
            }

            itemTable[11][0] = 1;
        }
    }

    private static final void buildSlotList()
    {
        int header;
        int column;

        // Header bit 0x1000 means the stored choice lives in bits 8 to 11; otherwise the column is
        // in bits 2 to 5. Bits 6 and 7 keep a side for the stored choice, and bits 0 and 1 keep
        // the variant of the chosen column.
        if (((header = slotTable[0][2]) & 0x1000) != 0)
        {
            column = (header & 0xf00) >> 8;
            selectedIndex = 0;
        }
        else
        {
            column = (header & 0x3c) >> 2;
        }

        commandTable = new int[20];
        loadedBytes = 0;

        for (int idx = 0; idx < 10; idx++)
        {
            if (flagTable[idx] == -1 || (clockValue & flagTable[idx]) != 0)
            {
                if ((header & 0x1000) == 0 && column == idx)
                {
                    // Row 0 of the list is the fixed first entry, so entry n sits at row n + 1.
                    selectedIndex = loadedBytes + 1;
                }

                // commandTable holds pairs of column index and variant count, loadedBytes pairs in
                // all.
                commandTable[loadedBytes << 1] = idx;
                int height = decodeTable[idx];

                if (idx == 0)
                {
                    // Entry 0 loses one variant when exactly one of clock bits 0x20000 and 0x40000
                    // is set.
                    if (((clockValue & 0x20000) != 0) ^ ((clockValue & 0x40000) != 0))
                    {
                        height--;
                    }
                }

                commandTable[(loadedBytes << 1) + 1] = height;
                loadedBytes++;
            }
        }

        // Seven rows are shown. For selectedIndex 9 the window is rows 3 to 9.
        firstVisibleRow = Util.max(0, selectedIndex - 6);
        levelTimer = firstVisibleRow + 7;
        setSlotCursor(119 + column, 120);
        crowdLevel = -1;
        dragDirection = 1;
        setClipRange(120, 66);
    }

    private static final void drawSlotList()
    {
        drawBackground();
        drawDialog(15, listY);
        drawTitleBar(0, 20, 100);
        drawPlayerSlot(0, 22, false, false);
        drawPlayerSlot(1, 22, false, false);
        graphics.setColor(13948852);
        graphics.fillRect(0, 37, 176, 53);
        drawDivider(0, 90, 176);
        drawCardSlots(homeSquadOrder, 44, 63, 0, false);
        drawCardSlots(awaySquadOrder, 132, 63, 0, true);
        int y = 105;
        drawDivider(0, 102, 176);

        for (int row = firstVisibleRow; row < levelTimer; row++)
        {
            if (row == selectedIndex)
            {
                drawProgressBar(0, y, 88);
            }
            else
            {
                drawButton(0, y, 56, false);
            }

            if (row == 0)
            {
                drawText(labels[106], 44, y + 6, 3);
            }
            else
            {
                int prev = row - 1;
                // Each column owns three bytes in codeBytes, shown as "a-b-c".
                int base = commandTable[prev << 1] * 3;
                String label =
                    new StringBuffer().append(String.valueOf(codeBytes[base])).append('-').
                    append(String.valueOf(codeBytes[base + 1])).append('-').append(String.
                        valueOf(codeBytes[base + 2])).toString();

                if (commandTable[(prev << 1) + 1] > 1)
                {
                    char suffix = 65;

                    if (row == selectedIndex)
                    {
                        // Only the selected row shows its current variant letter. 65 is 'A', so
                        // variant 2 reads 'C'; other rows show 'A'.
                        suffix = (char) (65 + (slotTable[0][2] & 0x3));
                    }

                    String tmp = new StringBuffer().append(label).append(' ').toString();
                    label = new StringBuffer().append(tmp).append(suffix).toString();

                    drawCheckbox(row, 18, 64, y + 6);
                }

                drawText(label, 44, y + 6, 3);
            }

            y += 12;
        }

        drawDivider(0, y, 176);

        if (firstVisibleRow > 0)
        {
            drawRegionAligned(graphics, arrowImage5, 6, 0, 6, 9, 5, 88, 94, 17);
        }

        // Rows run from 0 to loadedBytes, so a window ending at or before loadedBytes leaves rows
        // below it.
        if (levelTimer <= loadedBytes)
        {
            drawRegionAligned(graphics, arrowImage5, 6, 0, 6, 9, 6, 88, y + 5, 17);
        }

        graphics.setColor(7042411);
        graphics.fillRect(88, 105, 88, 84);
        graphics.setColor(3883323);
        graphics.fillRect(88, 117, 88, 1);
        drawText(labels[107], 132, 111, 3);
        graphics.setColor(13948852);
        graphics.fillRect(90, 119, 84, 68);
        drawWrapped(labels[currentItem], '|', 91, aiDelay, 20);
        drawMenuButtons(false);

        if (actionState == 2)
        {
            setState(currentScreen);
            return;
        }

        if ((keyState & 0x30) != 0)
        {
            // Keeps bits 0xf00 and 0xc0 and clears the 0x1000 flag, the column bits and the
            // variant bits, so the branches below can OR in the new choice.
            slotTable[0][2] = (short) (slotTable[0][2] & 0xf00 | slotTable[0][2] & 0xc0);

            if ((keyState & 0x10) != 0)
            {
                selectedIndex--;

                if (selectedIndex < firstVisibleRow)
                {
                    if (firstVisibleRow > 0)
                    {
                        firstVisibleRow--;
                        levelTimer--;
                    }
                    else
                    {
                        // Moving back from row 0 wraps to the last row, with the window ending
                        // there.
                        levelTimer = loadedBytes + 1;
                        firstVisibleRow = levelTimer - 7;
                        selectedIndex = levelTimer - 1;
                    }
                }
            }
            else if ((keyState & 0x20) != 0)
            {
                selectedIndex++;

                if (selectedIndex >= levelTimer)
                {
                    if (levelTimer < loadedBytes + 1)
                    {
                        firstVisibleRow++;
                        levelTimer++;
                    }
                    else
                    {
                        // Moving past the last row wraps to the top window of seven rows.
                        firstVisibleRow = 0;
                        levelTimer = 7;
                        selectedIndex = 0;
                    }
                }
            }

            int column;
            int side;

            // entry 0 keeps the stored choice and sets the 0x1000 flag
            if (selectedIndex == 0)
            {
                column = (slotTable[0][2] & 0xf00) >> 8;
                side = (slotTable[0][2] & 0xc0) >> 6;
                slotTable[0][2] |= 0x1000;
            }
            else
            {
                column = commandTable[selectedIndex - 1 << 1];
                side = 0;
                slotTable[0][2] |= column << 2;
            }

            // decodeTable holds ten variant counts followed by ten base values read at column +
            // 10. The variant is added to that base.
            fillTable(decodeTable[column + 10] + side, homeSquadOrder);
            setSlotCursor(119 + column, 120);
            return;
        }

        if ((keyState & 0xc) != 0)
        {
            if (selectedIndex != 0 && commandTable[(selectedIndex - 1 << 1) + 1] > 1)
            {
                int column = commandTable[selectedIndex - 1 << 1];
                int side = slotTable[0][2] & 0x3;
                // Variant bits are cleared before the new value is ORed back. The value wraps
                // within 0 to decodeTable[column] - 1.
                slotTable[0][2] &= ~side;

                if ((keyState & 4) != 0)
                {
                    if (--side < 0)
                    {
                        side = decodeTable[column] - 1;
                    }
                }
                else if ((keyState & 8) != 0)
                {
                    side++;
                    side %= decodeTable[column];
                }

                slotTable[0][2] |= side;
                fillTable(decodeTable[column + 10] + side, homeSquadOrder);
                return;
            }
        }

        loopFinish();
    }

    private static final void drawFooter()
    {
        setClipRange(0, 208);
    }

    private static final void setupInfoPage()
    {
        if (currentScreen == 59)
        {
            loadScreenData(true);
        }

        commandTable = animData[19];
        layoutList(60, 4);
        crowdLevel = 209;
        dragDirection = 1;
    }

    private static final void drawMessageScreen()
    {
        drawBackground();
        drawDialog(118, titleY);
        drawTopBar(60, 176);
        finishInput();
        drawMenuButtons(false);

        if (actionState == 2)
        {
            if (Match.exitRequested)
            {
                setState(59);
                return;
            }

            setState(44);
            return;
        }

        handleInput();
    }

    private static final void processCommand()
    {
        if (nextScreen == 59)
        {
            unloadAll();
        }
    }

    private static final void setupMenuItems()
    {
        if (currentScreen == 60)
        {
            loadScreenData(true);
        }

        if (demoMode)
        {
            // Demo mode builds a copy three entries longer. Source entry 0 is replaced by cursorY
            // at index 3, matching what the other branch writes at index 0.
            int[] sourceArr = animData[20];
            int length = sourceArr.length;
            commandTable = new int[length + 3];
            commandTable[0] = 138;
            commandTable[1] = 0;
            commandTable[2] = 19;
            commandTable[3] = cursorY;

            for (int i1 = 1; i1 < length; i1++)
            {
                commandTable[i1 + 3] = sourceArr[i1];
            }

            commandTable[length] = 115;
        }
        else
        {
            // Same array as animData[20]; writing entry 0 changes it.
            commandTable = animData[20];
            commandTable[0] = cursorY;
        }

        layoutList(60, 1);
        crowdLevel = 209;
        dragDirection = -1;
    }

    /**
     * In demo mode, selecting the first entry hands statusText to the platform. Any failure is
     * printed and the screen stays.
     */
    private static final void drawWebLinkScreen()
    {
        drawBackground();
        drawDialog(cursorX, titleY);
        drawScoreRow();
        drawStats(true);
        finishInput();
        drawMenuButtons(false);

        // Input handling is skipped on the frame that opens the link.
        if (demoMode && statusText != null && actionState == 1 && selectedIndex == 0)
        {
            try
            {
                midlet.platformRequest(statusText);
            }
            catch (Throwable ex)
            {
                System.err.println(new StringBuffer().append(
                                       "Error while trying to connect on the web browser:").
                                   append(ex.toString()).toString());
            }
        }
        else
        {
            handleInput();
        }
    }

    private static final void handleRelease()
    {
        if (nextScreen == 5)
        {
            loadLevel(false);
            return;
        }

        if (nextScreen == 60)
        {
            Match.reset(true);
            unloadAll();
        }
    }

    private static final void updateResultState()
    {
        if (currentScreen == 60)
        {
            // Outcomes with bit 0x2 set, and type 35, leave the records alone. Otherwise the low
            // two bits are compared with the user's side.
            if (competitionType != 35 && (Match.outcome & 0x2) == 0)
            {
                if ((Match.outcome & 0x3) == Match.userSide)
                {
                    Records.add(2, 1);
                }
                else
                {
                    Records.add(3, 1);
                }
            }

            loadScreenData(true);
            crowdLevel = 209;
            dragDirection = -1;
            return;
        }

        crowdLevel = -1;
        dragDirection = 1;
    }

    /**
     * Six rows from Match.statistics, read as triples of home value, away value and label index.
     */
    private static final void drawScoreTable()
    {
        drawBackground();
        drawDialog(196, titleY);
        drawScoreRow();
        drawStats(true);

        int y = 60;

        for (int i2 = 0; i2 < 18; i2 += 3)
        {
            int left;
            int right;
            String suffix;

            left = Match.statistics[i2];
            right = Match.statistics[i2 + 1];

            // the first row is shown as percentages
            if (i2 != 0)
            {
                suffix = "";
            }
            else
            {
                // Both values zero would divide by zero, so the split is shown as 50 and 50.
                if (left == 0 && right == 0)
                {
                    left = 50;
                    right = 50;
                }
                else
                {
                    // Integer division rounds the home share down, and away gets the rest: 1 and 2
                    // give 33 and 67.
                    left = left * 100 / (left + right);
                    right = 100 - left;
                }

                suffix = " %";
            }

            // i2 runs 0, 3, 6 and so on, so its low bit alternates the stripe colours.
            if ((i2 & 0x1) != 0)
            {
                graphics.setColor(10725237);
            }
            else
            {
                graphics.setColor(13948852);
            }

            graphics.fillRect(0, y, 176, 17);
            y += 8;

            drawText(labels[Match.statistics[i2 + 2]], 88, y, 3);
            drawText(new StringBuffer().append(left).append(suffix).toString(), 28, y, 3);
            drawText(new StringBuffer().append(right).append(suffix).toString(), 148, y, 3);
            y += 8;
        }

        drawDivider(0, y, 176);
        drawMenuButtons(false);

        if (currentScreen == 60)
        {
            if (actionState == 1)
            {
                setState(48);
                return;
            }
        }
        else if (actionState == 2)
        {
            setState(currentScreen);
            return;
        }
    }

    private static final void resetScroll()
    {
        crowdLevel = -1;
        dragDirection = 1;
        firstVisibleRow = 0;
    }

    /**
     * Goal list, nine rows per page, scrolled one row per key press.
     */
    private static final void drawListScreen()
    {
        drawBackground();
        drawDialog(143, titleY);
        drawScoreRow();
        drawStats(Match.goals[0] != null);

        int row = firstVisibleRow;

        // The do-while draws one row before testing, so the first visible entry is checked here.
        if (Match.goals[row] != null)
        {
            int y = 55;

            do
            {
                // values of 128 and above mark added time
                int flags = Match.goalMinutes[row << 1] & 0xff;
                byte state = Match.goalMinutes[(row << 1) + 1];
                graphics.setColor(13948852);
                graphics.fillRect(0, y, 130, 14);
                graphics.setColor(10725237);
                graphics.fillRect(130, y, 46, 14);

                if (state == 0)
                {
                    graphics.drawImage(cursorImage, 15, y + 2, 20);
                }
                else
                {
                    graphics.drawImage(awayBadgeImage, 15, y + 2, 20);
                }

                String name = Match.goals[row].label;

                // Label 144 is appended when the side stored for the goal differs from the side of
                // Match.goals[row].
                if (state != Match.goals[row].side)
                {
                    name =
                        new StringBuffer().append(name).append(" ( ").append(labels[144]).append(
                            " )").toString();
                }

                drawText(name, 40, y + 7, 6);

                String text;

                if (flags >= 128)
                {
                    // A stored byte of -126 reads 130 and shows as "2 ' +".
                    text = new StringBuffer().append(flags - 128).append(" ' +").toString();
                }
                else
                {
                    text = new StringBuffer().append(flags).append(" '").toString();
                }

                drawText(text, 153, y + 7, 3);
                y += 14;
                graphics.setColor(7567178);
                graphics.fillRect(0, y, 176, 1);
                y++;
                row++;
            }
            while (row < Match.goals.length && Match.goals[row] != null && row < firstVisibleRow + 9);

            drawDivider(0, y - 1, 176);

            if (firstVisibleRow > 0)
            {
                drawRegionAligned(graphics, arrowImage5, 6, 0, 6, 9, 5, 172, 44, 24);
            }

            // The sum of both scores is taken as the number of goal entries.
            if (firstVisibleRow + 9 < Match.score[0] + Match.score[1])
            {
                drawRegionAligned(graphics, arrowImage5, 6, 0, 6, 9, 6, 172, y - 1 + 3 + 2, 24);
            }
        }

        drawMenuButtons(false);

        if (actionState == 2)
        {
            setState(currentScreen);
            return;
        }

        if ((keyState & 0x10) != 0 && firstVisibleRow > 0)
        {
            firstVisibleRow--;
            return;
        }

        if ((keyState & 0x20) != 0 && firstVisibleRow + 9 < Match.score[0] + Match.score[1])
        {
            firstVisibleRow++;
        }
    }

}
