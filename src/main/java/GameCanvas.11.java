import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Game canvas: menu-screen setup and drawing routines, plus the state machine that runs
// the exit, enter and update handlers on every frame.
public final class GameCanvas extends Canvas implements Runnable {

    private static final int pairCount;
    public static final int[][] animData;
    public static final int[][] itemTable;
    private static final int[] actionIds;
    private static final int[] palette;
    public static int focusIndex;
    public static int keyState;
    private static int animTick;
    private static int auxCounter;
    private static MIDlet midlet;
    public static Graphics graphics;
    public static boolean demoMode;
    public static String statusText;
    private static Image iconImage;
    private static Image backIcon;
    private static Image menuImage;
    private static Image bannerImage3;
    private static Image boardImage;
    private static Image arrowImage3;
    private static Image panelImage;
    private static Image arrowImage5;
    private static Image buttonImage2;
    private static Image checkReset;
    private static Image ballImage;
    public static Image backgroundImage;
    private static Image crestImage;
    private static Image arrowImage;
    private static Image arrowImage2;
    private static Image overlayImage;
    public static byte[] dataBuffer2;
    public static int clockValue;
    public static byte selectedSlot;
    public static short checksum;
    public static byte division;
    private static String hintText;
    private static int dialogMask;
    public static String[] labels;
    public static Sprite dataSource;
    public static Sprite awayPlayer;
    public static Sprite ballOwner;
    public static final byte[] decodeTableA;
    public static final byte[] decodeTableB;
    public static final byte[] decodeTableC;
    private static int bitDepth;
    private static int cameraY;
    private static int columnCount;
    private static int animFrame;
    private static int animTick2;
    private static short[] cellValues;
    private static byte[] boardFlags;
    private static int animFrame2;
    private static boolean flagA;
    private static boolean compactMode;
    private static boolean confirmPending;
    private static int rowCount;
    private static boolean flagD;
    private static boolean gameOver;
    public static int animationTicks;
    private static int boxX;
    private static int boxY;
    private static int boxW;
    public static int[] commandTable;
    private static int centerX;
    private static int selectedIndex;
    private static boolean kickPending;
    public static int currentScreen;
    public static int playerClass;
    public static int nextScreen;
    public static int pendingScreen;
    public static int backScreen;
    public static int competitionType;
    private static int previousMenu;
    private static int formationIndex;
    private static int levelCursor;
    private static int difficultyIndex;
    private static int colOffset;
    private static int gridRows;
    private static int bestScore;
    private static int animFrame3;
    private static int coinCount;
    private static int firstVisibleRow;
    private static int levelTimer;
    private static int bonusCounter;
    public static int actionState;
    private static int titleY;
    private static int listY;
    private static int cameraMode;
    private static int hintId;
    private static int barHeight;
    private static boolean autoPlay;
    private static int aiDelay;
    public static int currentItem;
    public static int dragDirection;
    public static int crowdLevel;
    public static int frameCounter;
    public static boolean fixtureStarted;
    private static int blinkCounter;
    public static int frameRate;
    public static long lastTick;

    private static final void setupMainMenu() {
        // At enter time, currentScreen holds the state just left. finishMatch therefore runs only
        // when arriving from match screen 60.
        if (currentScreen == 60) finishMatch(true);
        if (competitionType == 7) {
            commandTable = animData[22];
        } else {
            if (competitionType == 35) {
                commandTable = animData[23];
            } else {
                // commandTable now refers to animData[21] itself, so the writes below change the
                // shared table. Both branches set slots 0 and 2, so no value left by an earlier
                // competition type survives.
                commandTable = animData[21];
                if (competitionType > 7 && competitionType < 11) {
                    if (competitionType == 9) commandTable[0] = 145;
                    else commandTable[0] = 146;

                    if (bitDepth < cameraY - 1) {
                        commandTable[2] = 33;
                    } else {
                        commandTable[2] = 51;
                    }

                    flagA = false;
                } else {
                    commandTable[0] = 226;
                    commandTable[2] = 6;
                }
            }
        }
        setupMenu(60, 1);
        crowdLevel = 209;
        dragDirection = -1;
    }

    private static final void openOptionsScreen() {
        drawScoreRow();
        drawHeader(200, titleY);
        drawSummary();
        drawTable(true);
        drawMenuItems();
        drawSoftKeys(false);
        processMenuKeys();
    }

    private static final void updateGameSetup() {
        // Leaving for 45 or 46 skips all round processing and saving.
        if (nextScreen != 45 && nextScreen != 46) {
            if (competitionType > 7 && competitionType < 11) {
                if (competitionType == 9 && !compactMode) {
                    processKnockoutRound();
                } else {
                    processRound();
                }

                // Competition type 10 closes only when flagD is set and boardFlags[0] is 0. Other
                // types close once bitDepth equals cameraY.
                if (bitDepth == cameraY && (competitionType != 10 || flagD && boardFlags[0] == 0)) {
                    closeCompetition(false);
                    updateTables(true);
                } else {
                    if (confirmPending) {
                        nextScreen = 51;
                        closeCompetition(false);
                        updateTables(false);
                    } else {
                        // The real destination is parked in pendingScreen, and state 54 is shown
                        // first. drawTimedMessage moves on to pendingScreen when its countdown
                        // ends.
                        pendingScreen = nextScreen;
                        nextScreen = 54;
                        prepareNextMatch();
                        updateTables(false);
                    }
                }

                saveCareer(false);
                refreshFixtures();
            } else {
                updateTables(false);
                saveCareer(false);
            }
        }
    }

    private static final void showLevelSelect() {
        App.playSound(4, 1);
        crowdLevel = 209;
        dragDirection = -1;
        levelCursor = 0;
        showMessage(labels[hintId], 2);
        startLoading(true);
    }

    private static final void drawStatusPanel() {
        drawScoreRow();
        drawPanelAt(0, 104, 6);

        if (arrowImage != null) {
            graphics.drawImage(arrowImage, 88, 104, 3);
        }

        if (animationTicks > 0) {
            setFont(ballOwner, decodeTableC);
            drawAnimation(104);
            setFont(dataSource, decodeTableA);
        } else {
            if (levelCursor == 0) {
                // drawWrapped splits on '|', so label 41 and the hint text appear as separate
                // lines.
                drawWrapped(gameOver ? (flagD ? labels[39] : labels[40]) : new StringBuffer().append(labels[41]).append('|').append(labels[hintId]).toString(), '|', 88, 104, 3);
            } else {
                if (hintText != null) {
                    setFont(ballOwner, decodeTableC);
                    drawText(labels[4], 88, 84, 33);
                    setFont(dataSource, decodeTableA);
                    drawWrapped(hintText, '|', 88, 88, 17);
                }
            }
        }

        drawSoftKeys(false);

        // A first press cuts a running animation short. If hint text exists and levelCursor is 0,
        // the next press turns to the hint page. A further press leaves for pendingScreen.
        // levelCursor serves as the page index here.
        if (actionState == 1) {
            if (animationTicks > 0) {
                animationTicks = 0;
            } else {
                if (hintText == null || levelCursor != 0) {
                    setState(pendingScreen);
                } else {
                    levelCursor++;
                }
            }
        }
    }

    private static final void resetPanelState() {
        if (gameOver) gameOver = false;
        arrowImage = null;
        hintText = null;
        playerClass = currentScreen;
        pendingScreen = backScreen;
    }

    private static final void resetSelection4() {
        App.playSound(4, 1);
        crowdLevel = 209;
        dragDirection = -1;
        levelCursor = 0;
    }

    private static final void drawDialogPanel() {
        drawScoreRow();
        drawPanelAt(0, 104, 6);
        setFont(ballOwner, decodeTableC);
        drawText(labels[4], 88, 84, 33);
        setFont(dataSource, decodeTableA);
        drawWrapped(hintText, '|', 88, 88, 17);
        drawSoftKeys(false);

        if (actionState == 1) {
            setState(pendingScreen);
        }
    }

    private static final void clearDialogText() {
        hintText = null;
        playerClass = currentScreen;
        pendingScreen = backScreen;
    }

    private static final void setupLevelMenu() {
        if (competitionType == 9) hintId = 102;
        else hintId = 182;

        if (competitionType != 10 || flagD && boardFlags[0] == 0) {
            // Copy the menu without the entry whose action is 52
            int[] src = animData[24];
            // The copy is exactly one entry (three ints) shorter than animData[24]. That table
            // must therefore hold exactly one entry with action 52. With none, the last copy runs
            // past the end and throws. With two, the last entry of the copy stays zero. Example: 6
            // entries (18 ints) give a 15-int table.
            commandTable = new int[src.length - 3];
            int j = 0;
            for (int i = 0; i < src.length; i += 3) {
                // Entries are triples, and the third int of each is the action.
                if (src[i + 2] != 52) {
                    commandTable[j] = src[i];
                    commandTable[j + 1] = src[i + 1];
                    commandTable[j + 2] = src[i + 2];
                    j += 3;
                }
            }

            if (competitionType == 9) {
                if (!compactMode) {
                    commandTable[2] = 30;
                } else {
                    commandTable[2] = 32;
                }
                commandTable[0] = 97;
            }
        } else {
            // Unlike the filtered branch, this uses animData[24] itself and writes nothing into
            // it.
            commandTable = animData[24];
        }

        setupMenu(60, 4);
        crowdLevel = 209;
        dragDirection = -1;
    }

    private static final void showHelpScreen() {
        drawScoreRow();
        drawHeader(hintId, titleY);
        drawMenuFrame(60, 176);
        drawMenuItems();
        drawSoftKeys(false);
        processMenuKeys();
    }

    private static final void checkSaveState() {
        // Without a saved game, the move to 52 becomes a move to 31.
        if (nextScreen == 52 && !hasSavedGame()) nextScreen = 31;
    }

    private static final void setupAboutMenu() {
        commandTable = animData[1];
        barHeight = measureLines(labels[288], '|') + 10;
        // The menu starts below the paragraph. If measureLines returns 40, barHeight is 50 and the
        // menu starts at 60 + 50 + 2 = 112.
        setupMenu(60 + barHeight + 2, 1);
        crowdLevel = 209;
        dragDirection = 1;
    }

    private static final void showConfirmScreen() {
        drawScoreRow();
        drawHeader(286, titleY);
        drawMenuFrame(60, 176);
        drawParagraph(labels[288], 60);
        drawMenuItems();
        drawSoftKeys(false);

        if (actionState == 1) {
            // Entry 1 stores the current competition type in previousMenu before switching to 34.
            // handleSelectAction restores it from there.
            if (selectedIndex == 1) {
                autoPlay = true;
                previousMenu = competitionType;
                competitionType = 34;
            } else {
                division = 1;
                saveSettings();
            }
        }

        processMenuKeys();
    }

    private static final void resetHoldTimer() {
        cameraMode = 24;
    }

    private static final void drawTimedMessage() {
        drawScoreRow();
        drawPanelAt(0, 104, 6);
        drawText(labels[104], 88, 104, 3);
        // resetHoldTimer sets the counter to 24. One frame is drawn per decrement, plus the frame
        // that sees 0, so the message stays for 25 frames before switching.
        if (cameraMode == 0) {
            setState(pendingScreen);
            return;
        }
        cameraMode--;
    }

    private static final void saveStateVars() {
        playerClass = currentScreen;
        pendingScreen = backScreen;
    }

    private static final void resetCursorToTop() {
        crowdLevel = -1;
        dragDirection = 1;
        levelCursor = 0;
        loadLevelPreview();
    }

    private static final void drawLevelGrid() {
        drawScoreRow();
        drawHeader(134, titleY);
        drawStrip(-23, 33, 146);
        drawText(labels[actionIds[levelCursor]], 88, 40, 3);
        drawRegionAligned(graphics, arrowImage5, 6, 0, 6, 9, 0, 20, 40, 3);
        drawRegionAligned(graphics, arrowImage5, 6, 0, 6, 9, 3, 156, 40, 3);
        drawPanelAt(88, 50, 17);
        graphics.drawImage(arrowImage, 88, 104, 3);
        graphics.setColor(3422772);
        graphics.fillRect(0, 158, 176, 10);

        int x = 7;
        // Slots start at x 7 and step 11, so the last box spans 161 to 168, inside the
        // 176-pixel-wide strip.
        for (int i = 0; i < 15; i++) {
            int color2, color3;
            if (levelCursor == i) {
                color2 = 10787485;
                color3 = 13409796;
            } else {
                // Bit i of checksum marks slot i; the 15 slots use bits 0 to 14.
                if ((checksum & 1 << i) != 0) {
                    color2 = 5022428;
                    color3 = 292540;
                } else {
                    color2 = 8688264;
                    color3 = 7108204;
                }
            }

            graphics.setColor(color2);
            graphics.drawRect(x, 159, 7, 7);
            graphics.setColor(color3);
            graphics.fillRect(x + 1, 160, 6, 6);
            x += 11;
        }

        graphics.setColor(8688264);
        graphics.drawLine(0, 168, 176, 168);
        drawSoftKeys(false);

        if (actionState == 2) {
            // currentScreen holds the state shown before 55, so this returns to where the grid was
            // opened from.
            setState(currentScreen);
            return;
        }

        // Bit 8 moves right and bit 4 moves left, both wrapping between 0 and 14. The preview
        // reloads after either move.
        if ((keyState & 12) != 0) {
            if ((keyState & 8) != 0) {
                if (++levelCursor == 15) levelCursor = 0;
            } else {
                if (--levelCursor < 0) levelCursor = 14;
            }
            loadLevelPreview();
        }
    }

    private static final void clearDrawnImage() {
        arrowImage = null;
    }

    private static final void setupHelpMenu() {
        commandTable = animData[25];
        barHeight = measureLines(labels[243], '|') + 10;
        setupMenu(60 + barHeight + 2, 1);
        crowdLevel = 209;
        dragDirection = 1;
    }

    private static final void showCreditsScreen() {
        drawScoreRow();
        drawHeader(112, titleY);
        drawMenuFrame(60, 176);
        drawParagraph(labels[243], 60);
        drawMenuItems();
        drawSoftKeys(false);
        processMenuKeys();
    }

    private static final void enterLevelState() {
        // Only leaving for state 57 resets checksum and clockValue. In that case a value of 4 in
        // itemTable[1][0] becomes 1.
        if (nextScreen == 57) {
            checksum = 0;
            clockValue = 0;
            if (itemTable[1][0] == 4) itemTable[1][0] = 1;
            closeCompetition(true);
        }
    }

    private static final void resetDelayCounter() {
        cameraMode = 24;
    }

    private static final void drawTimedDialog() {
        drawScoreRow();
        drawPanelAt(0, 104, 6);
        drawWrapped(labels[103], '|', 88, 104, 3);
        // This is the same 25-frame countdown as drawTimedMessage, but it always ends in state 13.
        if (cameraMode == 0) {
            setState(13);
            return;
        }
        cameraMode--;
    }

    private static final void setupScoreMenu() {
        commandTable = animData[26];
        setupMenu(60, 4);
        crowdLevel = 209;
        dragDirection = 1;
    }

    private static final void showLanguageScreen() {
        drawScoreRow();
        drawHeader(167, titleY);
        drawMenuFrame(60, 176);
        drawMenuItems();
        drawSoftKeys(true);
        if (actionState == 1) {
            // The table is chosen by the character '0' plus selectedIndex, so entry 2 loads table
            // '2'. Replacing labels switches every later text lookup.
            labels = loadStringTable((char) (48 + selectedIndex), 309);
            // The byte cast keeps the low 8 bits, so indices above 127 are stored as negative
            // values.
            selectedSlot = (byte) (selectedIndex & 0xFF);
            saveSettings();
        }

        processMenuKeys();
    }

    private static final void setupNewGame() {
        selectedIndex = 0;
        barHeight = 0;
        setupPauseMenu();
        if (demoMode) {
            // The last entry begins at length - 3; in demo mode its first int is replaced with
            // 115.
            commandTable[commandTable.length - 3] = 115;
        }
        crowdLevel = 209;
        dragDirection = 1;
        frameRate = 18;
    }

    private static final void handleSelectAction() {
        if (Match.gameOver) {
            setState(61);
            return;
        }
        if (Match.isHidden) {
            Match.render();
            drawTitle(220);
            drawMenuItems();
            drawSoftKeys(true);

            // Back, or select on the first entry, resumes play. Options are copied from itemTable,
            // the menu state is cleared, and a sound plays only outside types 34 and 35.
            if (actionState == 2 || (actionState == 1 && selectedIndex == 0)) {
                if (itemTable[4][0] == 1) Match.optionEnabled = true;
                else Match.optionEnabled = false;
                Match.headingUp = itemTable[5][0] == 1;

                if (competitionType == 34) {
                    Match.refreshCarFlags(false, true);
                }

                Match.isHidden = false;
                selectedIndex = 0;
                actionState = 0;

                if (competitionType != 34 && competitionType != 35) {
                    if (Match.currentState == 0 || Match.currentState == 13) {
                        App.playSound(10, 0);
                    } else if (Match.currentState == 3 && 0 != (Match.actionFlags & 12)) {
                        App.playSound(10, 1);
                    }
                }
                return;
            }

            if (actionState == 1) {
                if (competitionType == 34) {
                    // This restores the competition type saved by showConfirmScreen and rebuilds
                    // the pause menu before restarting the level.
                    if (selectedIndex == 1) {
                        competitionType = previousMenu;
                        setupPauseMenu();
                        division = 1;
                        saveSettings();
                        Match.isHidden = false;
                        Match.initLevel(0);
                        Match.refreshCarFlags(true, false);
                        int i = Match.sprites.length;
                        while (i-- > 0) {
                            Match.sprites[i].scale = 65536;
                        }
                        Match.requestState(0);
                        return;
                    }
                } else if (competitionType != 35) {
                    // Entries are triples, so selectedIndex * 3 is the first int of the chosen
                    // entry.
                    int cmd = commandTable[selectedIndex * 3];
                    if (cmd == 241) {
                        if (Match.startReplay(false)) selectedIndex = 0;
                        return;
                    }
                }
            }
            processMenuKeys();
        } else {
            // When the match is not hidden, the pause menu closes to state 60.
            setState(60);
        }
    }

    private static final void checkExitState() {
        if (nextScreen == 5) saveCareer(true);
    }

    private static final void setSlowFrameRate() {
        frameRate = 16;
    }

    private static final void handleBackAction() {
        if (Match.gameOver) {
            setState(61);
            return;
        }
        if (Match.isHidden) {
            // hideNotify sets Match.isHidden while this state is active, and this update then
            // opens the pause menu.
            setState(59);
            return;
        }
        Match.updateFrame();
        Match.render();
    }

    private static final void shutdownAudio() {
        loadTeamList(-1);
        App.releaseAudio();
    }

    private static final void setFastFrameRate() {
        frameRate = 16;
    }

    private static final void handleCancelAction() {
        if (Match.gameOver) {
            Match.render();
            return;
        }
        if (Match.isHidden) {
            setState(59);
        } else {
            setState(60);
        }
    }

    private static final void exitApp() {
        App.releaseAudio();
        midlet.notifyDestroyed();
    }

    public static final void setState(int state) {
        nextScreen = state;
    }

    private static final void runStateMachine() {
        buildHints();
        if (nextScreen != playerClass) {
            new StringBuffer().append("Exit state: ").append(playerClass).toString();

            // Entering state 38 first shows a busy indicator for one frame
            if (!kickPending && (0x4000000000L & 1L << nextScreen) != 0L) {
                // The long shift gives each state from 0 to 63 its own bit in the mask. Returning
                // here skips every exit, enter and update handler and also finishFrame. The
                // transition itself therefore runs on the following frame.
                kickPending = true;
                graphics.drawImage(bannerImage3, 175, 1, 24);
                return;
            }
            kickPending = false;

            switch (playerClass) {
            case 1:
                exitState1();
                break;
            case 2:
                exitState2();
                break;
            case 3:
                exitState3();
                break;
            case 4:
                exitState4();
                break;
            case 5:
                exitState5();
                break;
            case 6:
                exitState6();
                break;
            case 11:
                exitState11();
                break;
            case 13:
                exitState13();
                break;
            case 14:
                exitState14();
                break;
            case 15:
                exitState15();
                break;
            case 16:
                exitState16();
                break;
            case 17:
                exitState17();
                break;
            case 19:
            case 20:
                exitState19();
                break;
            case 22:
                exitState22();
                break;
            case 23:
                exitState23();
                break;
            case 24:
                exitState24();
                break;
            case 26:
                exitState26();
                break;
            case 29:
                exitState29();
                break;
            case 30:
                exitState30();
                break;
            case 39:
                exitState39();
                break;
            case 40:
                exitState40();
                break;
            case 42:
                exitState42();
                break;
            case 43:
                exitState43();
                break;
            case 44:
                exitState44();
                break;
            case 47:
                exitState47();
                break;
            case 48:
                updateGameSetup();
                break;
            case 49:
                resetPanelState();
                break;
            case 50:
                clearDialogText();
                break;
            case 51:
                checkSaveState();
                break;
            case 54:
                saveStateVars();
                break;
            case 55:
                clearDrawnImage();
                break;
            case 56:
                enterLevelState();
                break;
            case 59:
                checkExitState();
                break;
            case 60:
                shutdownAudio();
                break;
            case 63:
                exitState63();
                break;
            default:
                break;
            }

            // currentScreen takes whatever playerClass holds after the exit handler. The exit
            // handlers for 49, 50 and 54 reset playerClass to currentScreen. So after leaving
            // those screens, currentScreen still names the screen shown before them, not the
            // dialog itself.
            currentScreen = playerClass;
            new StringBuffer().append("Enter state: ").append(nextScreen).toString();
            // nextScreen is read only after the exit handler has run, so an exit handler may
            // redirect the move by rewriting it.
            playerClass = nextScreen;

            // While fixtureStarted is set, only state 6 gets its enter handler. Any other state is
            // recorded as entered, but its enter handler is skipped and never retried, because
            // playerClass already equals nextScreen on later frames. The update handler and
            // finishFrame are also skipped for this frame.
            if (fixtureStarted && playerClass != 6) {
                return;
            }

            switch (playerClass) {
            case 0:
                enterState0();
                break;
            case 1:
                enterState1();
                break;
            case 2:
                enterState2();
                break;
            case 3:
                enterState3();
                break;
            case 4:
                enterState4();
                break;
            case 5:
                enterState5();
                break;
            case 6:
                enterState6();
                break;
            case 11:
                enterState11();
                break;
            case 12:
                enterState12();
                break;
            case 13:
                enterState13();
                break;
            case 14:
                enterState14();
                break;
            case 15:
                enterState15();
                break;
            case 16:
                enterState16();
                break;
            case 17:
                enterState17();
                break;
            case 18:
                enterState18();
                break;
            case 19:
            case 20:
                enterState19();
                break;
            case 21:
                enterState21();
                break;
            case 22:
                enterState22();
                break;
            case 23:
                enterState23();
                break;
            case 24:
                enterState24();
                break;
            case 25:
                enterState25();
                break;
            case 26:
                enterState26();
                break;
            case 27:
            case 28:
                enterState27();
                break;
            case 29:
                enterState29();
                break;
            case 30:
                enterState30();
                break;
            case 31:
                enterState31();
                break;
            case 32:
                enterState32();
                break;
            case 33:
                enterState33();
                break;
            case 36:
                enterState36();
                break;
            case 37:
                enterState37();
                break;
            case 38:
                enterState38();
                break;
            case 39:
                enterState39();
                break;
            case 40:
                enterState40();
                break;
            case 41:
                enterState41();
                break;
            case 42:
                enterState42();
                break;
            case 43:
                enterState43();
                break;
            case 44:
                enterState44();
                break;
            case 45:
                enterState45();
                break;
            case 46:
                enterState46();
                break;
            case 47:
                enterState47();
                break;
            case 48:
                setupMainMenu();
                break;
            case 49:
                showLevelSelect();
                break;
            case 50:
                resetSelection4();
                break;
            case 51:
                setupLevelMenu();
                break;
            case 53:
                setupAboutMenu();
                break;
            case 54:
                resetHoldTimer();
                break;
            case 55:
                resetCursorToTop();
                break;
            case 56:
                setupHelpMenu();
                break;
            case 57:
                resetDelayCounter();
                break;
            case 58:
                setupScoreMenu();
                break;
            case 59:
                setupNewGame();
                break;
            case 60:
                setSlowFrameRate();
                break;
            case 61:
                setFastFrameRate();
                break;
            case 62:
                saveSettings();
                break;
            case 63:
                enterState63();
                break;
            default:
                break;
            }
        }

        // The update handler runs every frame for the current state, including the frame on which
        // it was entered.
        switch (playerClass) {
        case 0:
            updateState0();
            break;
        case 1:
            updateState1();
            break;
        case 2:
            updateState2();
            break;
        case 3:
            updateState3();
            break;
        case 4:
            updateState4();
            break;
        case 5:
            updateState5();
            break;
        case 6:
            updateState6();
            break;
        case 11:
            updateState11();
            break;
        case 12:
            updateState12();
            break;
        case 13:
            updateState13();
            break;
        case 14:
            updateState14();
            break;
        case 15:
            updateState15();
            break;
        case 16:
            updateState16();
            break;
        case 17:
            updateState17();
            break;
        case 18:
            updateState18();
            break;
        case 19:
        case 20:
            updateState19();
            break;
        case 21:
            updateState21();
            break;
        case 22:
            updateState22();
            break;
        case 23:
            updateState23();
            break;
        case 24:
            updateState24();
            break;
        case 25:
            updateState25();
            break;
        case 26:
            updateState26();
            break;
        case 27:
        case 28:
            updateState27();
            break;
        case 29:
            updateState29();
            break;
        case 30:
            updateState30();
            break;
        case 31:
            updateState31();
            break;
        case 32:
            updateState32();
            break;
        case 33:
            updateState33();
            break;
        case 36:
            updateState36();
            break;
        case 37:
            updateState37();
            break;
        case 38:
            updateState38();
            break;
        case 39:
            updateState39();
            break;
        case 40:
            updateState40();
            break;
        case 41:
            updateState41();
            break;
        case 42:
            updateState42();
            break;
        case 43:
            updateState43();
            break;
        case 44:
            updateState44();
            break;
        case 45:
            updateState45();
            break;
        case 46:
            updateState46();
            break;
        case 47:
            updateState47();
            break;
        case 48:
            openOptionsScreen();
            break;
        case 49:
            drawStatusPanel();
            break;
        case 50:
            drawDialogPanel();
            break;
        case 51:
            showHelpScreen();
            break;
        case 53:
            showConfirmScreen();
            break;
        case 54:
            drawTimedMessage();
            break;
        case 55:
            drawLevelGrid();
            break;
        case 56:
            showCreditsScreen();
            break;
        case 57:
            drawTimedDialog();
            break;
        case 58:
            showLanguageScreen();
            break;
        case 59:
            handleSelectAction();
            break;
        case 60:
            handleBackAction();
            break;
        case 61:
            handleCancelAction();
            break;
        case 62:
            // The enter handler for 62 runs saveSettings on the same frame, before this update
            // destroys the MIDlet.
            exitApp();
            break;
        case 63:
            updateState63();
            break;
        default:
            break;
        }

        finishFrame();
    }

    private static void drawPauseOverlay() {
        // blinkCounter cycles from 0 to 19; at 19 it becomes 20 % 20 = 0. The second line is drawn
        // while the counter is 0 to 9, so it shows for 10 frames and hides for 10.
        blinkCounter = ++blinkCounter % 20;
        graphics.setColor(7375521);
        graphics.fillRect(0, 0, 208, 208);
        if (overlayImage != null) {
            graphics.drawImage(overlayImage, 176, 208, 40);
        }
        setFont(awayPlayer, decodeTableB);

        String[] lines = new String[3];
        // In states 0 and 3, fixed English text is drawn instead of entries from labels.
        if (playerClass != 0 && playerClass != 3) {
            lines[0] = labels[295];
            lines[1] = labels[296];
            lines[2] = labels[209];
        } else {
            lines[0] = "GAME PAUSED";
            lines[1] = "PRESS NEXT TO CONTINUE...";
            lines[2] = "NEXT";
        }

        drawText(lines[0], 88, 44, 3);
        setFont(dataSource, decodeTableA);
        if (blinkCounter / 10 == 0) {
            drawText(lines[1], 88, 84, 3);
        }
        drawText(lines[2], 171, 206, 40);
    }

    public final void run() {
        repaint();

        // Example: with frameRate 18, 1000 / 18 = 55, so the next frame is due 55 ms after
        // lastTick. frameRate must be nonzero, because this division sits outside the try.
        long nextFrameTime = lastTick + 1000 / frameRate;
        try {
            long sleepTime = nextFrameTime - System.currentTimeMillis();
            // A late frame still sleeps 2 ms rather than skipping the sleep.
            if (sleepTime < 2L) sleepTime = 2L;
            Thread.sleep(sleepTime);
        } catch (Exception e) {}

        // lastTick is taken after the frame sleep and before the fixed 10 ms pause, so one pass
        // through run takes at least 12 ms.
        lastTick = System.currentTimeMillis();
        try {
            Thread.sleep(10L);
        } catch (Exception e) {}
    }

    public final void paint(Graphics g) {
        graphics = g;

        // Once fixtureStarted is set, the state machine and frameCounter advance only in state 6;
        // any other state shows the pause overlay.
        if (!fixtureStarted || playerClass == 6) {
            frameCounter++;
            runStateMachine();
        } else {
            drawPauseOverlay();
        }

        // callSerially runs run() after this paint, and run() calls repaint(). Paint and run keep
        // scheduling each other, and this forms the game loop.
        App.display.callSerially(this);
    }

    public final void hideNotify() {
        App.requestStop();
        // From here on, paint draws the pause overlay instead of running states, except in state
        // 6.
        fixtureStarted = true;
        // State 60 sees Match.isHidden on its next update and switches to the pause menu in state
        // 59.
        if (playerClass == 60) Match.isHidden = true;
        if (playerClass == 61) Match.raceOver = true;
    }

    public final void showNotify() {
        // The focus reset and forced repaint happen only when paint would run the state machine.
        if (!fixtureStarted || playerClass == 6) {
            if (App.isLoopActive()) App.playSound(11, 1);
            focusIndex = 0;
            repaint();
            serviceRepaints();
        }
    }
}
