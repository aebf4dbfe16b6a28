import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private static int loadedBytes;
    public static byte[] codeBytes;
    public static byte[] pixelCodes;
    public static byte[] decodeTable;
    public static byte[] dataBuffer;
    public static byte[] dataBuffer2;
    public static int[] crcTable;
    public static RecordStore recordStore;
    public static int clockValue;
    public static byte selectedSlot;
    public static byte decorFlags;
    public static short checksum;
    public static final int[][] levelInfo = new int[][]{
        {6467, 950}, {5510, 957}, {5510, 957}, {5510, 957}, {5510, 957},
        {11535, 674}, {12209, 855}, {10059, 922}, {10981, 554}, {13064, 655},
        {13064, 655}, {13064, 655}, {13064, 655}, {9043, 1016}, {7417, 885}
    };
    public static byte competitionFlags;
    public static byte division;
    public static int cupRecordSize;
    public static int defaultRecordSize;
    public static int matchRecordSize;
    private static String pendingMessage;
    private static int[] chunkOrder;
    private static int loadedChunk = -1;
    private static final int[] slotImagePairs = new int[]{0, 203, 1, 174, 2, 175, 3, 177, 4, 178, 5, 259};
    private static final int[] frameSteps = new int[]{73, 1, 73, 1, 51, 1, 52, 2, 65, 1, 66, 1, 78, 1, 79, 1};
    private static final int[] highlightColors = new int[]{15916809, 3458261, 1031265, 16260916};
    private static final int[] iconIds = new int[]{189, 190, 184, 188, 187, 185, 186};
    public static String[] menuStrings;
    public static String[] hintStrings;
    public static String[] defaultStrings;
    private static BitmapFont activeFont;
    public static BitmapFont smallFont;
    public static BitmapFont largeFont;
    public static BitmapFont numberFont;
    public static byte[] musicBytes;
    public static final byte[] fadeTable = new byte[256];
    public static final byte[] shadeTable = new byte[256];
    public static final byte[] tintTable = new byte[256];
    public static int actionState;
    private static int titleY;
    private static int listY = 208;
    private static int cameraMode;
    private static int hintId;
    private static int barHeight;
    private static int scrollOffset;
    private static int scrollTarget;
    private static int[] sequenceBuffer;
    private static int sequenceLength;
    private static short[] layoutData;
    private static byte[] layoutFlags;
    private static byte[] layoutTypes;
    private static int layoutCount;
    private static boolean needsRedraw;
    private static boolean isLoading;
    private static boolean isPaused;
    private static int pauseTimer;
    private static int[] scoreBuffer;
    private static boolean menuOpen;
    private static boolean confirmPending;
    private static int[] menuItems;
    public static int menuIndex;
    public static String messageText;
    public static int messageTimer;
    private static int cacheCount = 0;
    /**
     * The four 100-entry arrays are parallel: one index describes one cached image.
     */
    private static final Image[] cachedImages = new Image[100];
    private static final Image[] cachedMasks = new Image[100];
    private static final int[] cachedIds = new int[100];
    private static final boolean[] cacheUsed = new boolean[100];
    private static int cacheCursor;
    private static int cacheLimit;
    public static int selectedIndex;
    public static int[] commandTable;
    private static int commandCount;
    private static int commandIndex;
    private static boolean commandActive;
    private static String titleText;
    public static int nextClass = -1;
    public static int playerClass = -1;
    public static int selectedTeam = -1;
    public static int selectedPlayer = -1;
    public static int selectedFormation = -1;
    public static int selectedTactic;
    private static int panelX;
    private static int panelY;
    private static int panelWidth;
    private static int panelHeight;
    private static String[] teamNames;
    private static int[] gridCells;
    private static int gridSize;
    public static int homeTeamId = -1;
    public static int awayTeamId = -1;
    public static int homeKitId = -1;
    public static int awayKitId = -1;
    public static int[][] slotTable = new int[2][];
    public static String[] teamLabels = new String[4];
    private static int homeScore;
    private static int awayScore;
    private static int matchMinute;
    public static int homeSlot;
    public static int awaySlot;
    private static int ballX;
    private static int ballY;
    private static int ballOwner;
    private static boolean kickoffPending;
    private static int kickoffTimer;
    public static int focusedPlayer = -1;
    public static int passTarget;
    public static int decodeLength;
    private static int[] homeSquadOrder;
    private static int[] awaySquadOrder;
    public static int animState;
    private static int effectX;
    private static int effectY;
    private static int effectType;
    private static int effectTimer;
    private static int effectFrame;
    public static int[] activeSequence;
    private static boolean autoPlay;
    public static int levelIndex;
    private static int aiDelay;
    public static int currentItem;
    public static int itemClearDelay;
    public static int cursorX;
    public static int cursorY = 1;
    public static int buttonIndex;
    public static int dragDirection;
    public static Creature[] items;
    public static int frameCounter;
    public static boolean fixtureStarted = false;
    private static int blinkCounter = 0;
    public static int frameRate;
    public static long lastTickTime;
    private static final int[][] spriteOffsets = new int[][]{
        {17, 0, -18, 0, -1, 0, -15, 0, -1},
        {22, 18, -4, 7, -5, 15, -3, 5, -1},
        {18, 10, 17, 12, 1, 8, 14, 6, 8},
        {20, -10, 17, -12, 1, -8, 14, -6, 8},
        {21, -18, -4, -7, -5, -15, -3, -5, -1}
    };
    private static final int[] bitTable = {
        297, 298, 299, 300, 301, 302, 303, 304, 305, 306, 307, 308
    };
    private static final int[] entryIds = {
        -1, 0, 292, 0, 19, 0, 20, 0, 21,
        1, 0, 1, 1, 1, 2, 2, 3, 2, 4, 2, 5,
        3, 6, 3, 7, 3, 8, 3, 9, 4, 10, 4,
        11, 4, 12, 4, 13, 5, 14, 5, 15, 5,
        16, 6, 17, 6
    };
    /**
     * 46 entries give 23 pairs.
     */
    private static final int pairCount = entryIds.length >> 1;
    public static final int[][] animData = new int[][]{
        {
            138, 0, 19, 164, Integer.MIN_VALUE, 6, 198, 0, 7, 180, Integer.MIN_VALUE, 8, 98, Integer.MIN_VALUE, 9,
            271, Integer.MIN_VALUE, 10, 287, Integer.MIN_VALUE, 11, 219, 0, 13, 151, 0, 15, 140, 0, 20, 0, 0, 18,
            113, 0, 21
        },
        {212, 0, 6, 294, 0, 6},
        {208, 0, 22, 192, 0, -1},
        {204, 0, 27, 23, 0, 28},
        {210, 0, 33, 247, 0, 26},
        {
            135, -2147483647, 0, 108, -2147483647, 1, 12, -2147483647, 5, 48, 1, 4, 293, -2147483647, 11, 117,
            -2147483647, 12, 260, -2147483647, 13
        },
        {135, 1, 0, 108, 1, 1, 12, 1, 5, 48, 1, 4, 279, 1, 14},
        {225, 0, 6, 16, Integer.MIN_VALUE, 41, 15, Integer.MIN_VALUE, 42, 195, 0, 5},
        {101, 0, 7, 100, 0, 8},
        {92, 0, 6, 93, 0, 5, 91, 0, 1, 94, 0, 2, 95, 0, 3, 96, 0, 4},
        {132, 0, 34, 222, 0, 35},
        {108, 1, 1, 48, 1, 4, 12, 1, 5, 218, 1, 16, 152, 1, 15},
        {
            135, -2147483647, 0, 108, -2147483647, 1, 258, 1, 2, 238, 1, 3, 12, -2147483647, 5, 48, 1, 4, 167, 0,
            58, 134, Integer.MIN_VALUE, 55, 112, Integer.MIN_VALUE, 56
        },
        {-1, 1, 4, -1, 1, 6},
        {136, 0, 16, 48, 0, 40, 162, 0, 17},
        {-1, 1, 7},
        {258, 1, 2, 238, 1, 3, 12, -2147483647, 5, 48, 1, 4},
        {244, 0, -1, 241, 0, -1, 118, Integer.MIN_VALUE, 43, 219, 0, 14, 151, 0, 15, 195, 0, 47, 116, 0, 21},
        {245, 0, -1, 256, 0, -1, 218, 1, 16, 152, 1, 15, 258, 1, 2, 238, 1, 3, 12, 1, 5, 48, 1, 4, 195, 0, 47, 116, 0, 21},
        {16, 0, 41, 15, 0, 42},
        {-1, Integer.MIN_VALUE, 60, 118, Integer.MIN_VALUE, 43, 196, 0, 45, 143, 0, 46, 195, 0, 47, 116, 0, 21},
        {226, 0, 6, 196, 0, 45, 143, 0, 46, 195, 0, 5},
        {236, 0, 39, 280, 0, 36, 196, 0, 45, 143, 0, 46, 195, 0, 5},
        {236, 0, 12, 280, 0, 36, 195, 0, 5},
        {211, 0, 52, 183, 0, 31, 247, 0, 26, 195, 0, 5},
        {212, 0, 13, 294, 0, 57},
        {168, 0, 13, 169, 0, 13, 170, 0, 13, 173, 0, 13, 171, 0, 13, 172, 0, 13},
        {212, 0, 59, 294, 0, 5},
        {212, 0, 5, 294, 0, 62}
    };
    public static final int[][] itemTable = new int[][]{
        {2, 3, 5, 10}, {1, 110, 213, 150, 191}, {2, 217, 214}, {1, 217, 214}, {1, 47, 50}, {1, 13, 14}, {1, 46, 43, 44, 49},
        {1, 164, 198, 180, 98, 271, 287}, {1, 165, 199, 181, 99, 274, 289}, {1, 221, 153, 266, 12, 238}, {1, 158, 155, 163, 154, 159}, {2, 239, 270, 257}, {1, 294, 212}, {1, 263, 262, 264, 265, 261}, {1, 240, 3}, {1, 217, 214}
    };
    private static final int[] flagTable = new int[]{393216, 524288, -1, -1, -1, -1, -1, -1, -1, -1};
    private static final int[] actionIds = new int[]{205, 174, 175, 177, 178, 101, 100, 92, 93, 91, 94, 95, 96, 276, 273};
    private static final int[] palette = new int[]{174, 0, 40};
    private static MIDlet midlet;
    public static Graphics graphics;
    public static boolean demoMode;
    public static String statusText;
    public static boolean debugMode;
    public static String tertiaryUrl;
    public static Image bannerImage;
    private static Image iconImage;
    private static Image fadeInImage;
    private static Image cursorImage2;
    private static Image headerImage;
    private static Image backIcon;
    private static Image bgImage;
    private static Image bannerImage2;
    private static Image backImage;
    private static Image buttonImage;
    private static Image bannerImage3;
    private static Image boardImage;
    private static Image cursorImageB;
    private static Image arrowImage3;
    private static Image cursorImageD;
    private static Image arrowImage4;
    private static Image arrowImageAlt;
    private static Image[] animImages;
    private static Image[] animFrames;
    private static Image arrowImage5;
    private static Image buttonImage2;
    private static Image checkReset;
    private static Image comparisonImage;
    private static Image ballImage;
    private static Image frameImage;
    private static Image crowdImage;
    public static Image backgroundImage;
    public static Image cursorImage;
    public static Image awayBadgeImage;
    private static Image bootImage;
    private static Image crestImage;
    private static Image arrowImage;
    private static Image arrowImage2;
    private static Image badgeImage;
    private static Image overlayImage;
    private static InputStream resourceStream;

    static {
        // Labels of the update and display sections; not read anywhere.
        String[] debugLabels = {"Update", "Display", "U. Coach", "U. Steering", "U. Players", "D. Engine", "D. Elements",
                "D. Fx", "D. Interface", "Debug 1", "Debug 2", "Debug 3", "Debug 4", "Debug 5", "Debug 6", "Debug 7",
                "Debug 8", "Debug 9"};
    }

    public final void keyPressed(int keyCode) {
        // Key code -10 is ignored on both press and release, so it never sets or clears action
        // bits.
        if (keyCode == -10) {
            return;
        }
        // focusIndex holds the action bits currently held: set on press here, cleared on release.
        focusIndex |= mapKeyToAction(keyCode, false);
        lastKey = keyCode;
        // Key -7 ends fixtureStarted and calls showNotify, except when playerClass is 6.
        if (fixtureStarted && lastKey == -7 && playerClass != 6) {
            fixtureStarted = false;
            showNotify();
        }

    }

    public final void keyReleased(int keyCode) {
        if (keyCode == -10) {
            return;
        }
        focusIndex &= ~mapKeyToAction(keyCode, true);
    }

    private static final void buildHints() {
        // Per-frame edge detection. It relies on saveKeyState having copied ~focusIndex into
        // keyState and focusIndex into keysPrevious the previous frame: after these lines keyState
        // holds bits pressed since then and keysPrevious bits released since then.
        keysReleased = ~focusIndex;
        keyState &= focusIndex;
        keysPrevious &= keysReleased;
        repeatKey = 0;
        // repeatTicks counts frames with no new press. A press equal to the last one after fewer
        // than 5 such frames is reported once in repeatKey.
        if (keyState != 0) {
            if (keyState != animTick) {
                animTick = keyState;
            } else if (repeatTicks < 5) {
                repeatKey = animTick;
            }
            repeatTicks = 0;
        } else {
            repeatTicks++;
        }
        int bits;
        // 60 = 4 | 8 | 16 | 32, the four direction bits. A held direction is latched into
        // actionBits and stays there for 12 more frames after release.
        if ((bits = focusIndex & 60) != 0) {
            actionBits = bits;
            actionCooldown = 12;
            return;
        }
        if (actionCooldown != 0) {
            actionCooldown--;
            return;
        }
        actionBits = 0;
    }

    private static final void saveKeyState() {
        keyState = keysReleased;
        keysPrevious = focusIndex;
    }

    
    public static int focusIndex;
    public static int actionBits;
    public static int keysReleased;
    public static int keyState;
    public static int keysPrevious;
    private static int animTick;
    private static int repeatTicks;
    public static int actionCooldown;
    public static int repeatKey;
    public static int lastKey;

    public static final void clearCooldown() {
        actionCooldown = 0;
    }

    private static void releaseKeys(int mask) {
        // Removes bits from the newly pressed set so that press is not acted on again.
        keyState &= ~mask;
    }


    /**
     * Returns action bits: 16 up, 4 left, 8 right, 32 down, 1 fire, matching the game actions
     * below. Keys '1', '3', '7' and '9' give two direction bits, e.g. 20 = 16 | 4 for up-left.
     */
    private final int mapKeyToAction(int keyCode, boolean release) {
        int mask;
        // Diagonals give 0 on press unless playerClass is 4 or 60, but always both bits on
        // release, so a release clears whatever either direction left set.
        if (!release && playerClass != 4 && playerClass != 60) {
            mask = 0;
        } else {
            mask = -1;
        }
        switch (keyCode) {
            case -7:
                return 512;
            case -6:
                return 256;
            case 35:
                return 64;
            case 42:
                return 128;
            case 48:
                return 2;
            case 49:
                return 20 & mask;
            case 50:
                return 16;
            case 51:
                return 24 & mask;
            case 52:
                return 4;
            case 53:
                return 1;
            case 54:
                return 8;
            case 55:
                return 36 & mask;
            case 56:
                return 32;
            case 57:
                return 40 & mask;
        }
        // Other keys fall back to the MIDP game actions UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8;
        // anything else gives no bits.
        switch (((Canvas) this).getGameAction(keyCode)) {
            case 1:
                return 16;
            case 2:
                return 4;
            case 5:
                return 8;
            case 6:
                return 32;
            case 8:
                return 1;
            default:
                return 0;
        }
    }

    public GameCanvas(MIDlet owner) {
        midlet = owner;
        String property;
        // ms-demoMode takes effect only when ms-demoUrl is present too. Value 2 keeps the URL in
        // statusText, 1 clears it; any other number or an unparsable value leaves demoMode false
        // while statusText keeps the URL.
        if ((property = midlet.getAppProperty("ms-demoMode")) != null) {
            statusText = midlet.getAppProperty("ms-demoUrl");
            if (statusText != null) {
                try {
                    int mode;
                    if ((mode = Integer.parseInt(property)) == 2) {
                        demoMode = true;
                    } else if (mode == 1) {
                        demoMode = true;
                        statusText = null;
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        // Same rules for ms-upsell and ms-upsellUrl, setting debugMode and tertiaryUrl.
        if ((property = midlet.getAppProperty("ms-upsell")) != null) {
            tertiaryUrl = midlet.getAppProperty("ms-upsellUrl");
            if (tertiaryUrl != null) {
                try {
                    int upsellMode;
                    if ((upsellMode = Integer.parseInt(property)) == 2) {
                        debugMode = true;
                    } else if (upsellMode == 1) {
                        debugMode = true;
                        tertiaryUrl = null;
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        focusIndex = 0;
        // No key is held, so every bit counts as released; keysReleased becomes -1.
        keysReleased = ~focusIndex;
        keyState = 0;
        keysPrevious = 0;
        repeatKey = 0;
        actionCooldown = 0;
        frameRate = 18;
        setState(63);
        ((Canvas) this).setFullScreenMode(true);
    }

    private static final void loadHudImages() {
        hintStrings = loadStringTable('x', 12);
        defaultStrings = loadStringTable('y', 34);
        initTextTable();
        // Offsets run back to back: 3157 + 186 = 3343, 3343 + 109 = 3452, 3452 + 103 = 3555.
        // Without demoMode the 109 bytes at 3343 are skipped over.
        openResource("/k");
        checkReset = loadImage(3157, 186);
        if (demoMode) {
            iconImage = loadImage(3343, 109);
        }

        bannerImage = loadImage(3452, 103);
        crestImage = loadImage(3555, 612);
        clearBuffers();
    }

    private static final void loadMenuImages(byte headerMode, boolean full) {
        if (full) {
            releaseMenuImages();
        }

        // Offsets ascend: the header is at 0 (8417 bytes) or at 8417 (2688 bytes), both ending at
        // 11105 where bgImage starts. With headerMode 0 no header is read.
        openResource("/l");
        if (headerMode != 0) {
            if (headerMode == 2) {
                headerImage = loadImage(8417, 2688);
            } else {
                headerImage = loadImage(0, 8417);
            }
        }

        bgImage = loadImage(11105, 193);
        bannerImage2 = loadImage(11298, 115);
        if (full) {
            backImage = loadImage(11413, 133);
            bootImage = loadImage(11546, 150);
            badgeImage = loadImage(11696, 194);
            ballImage = loadImage(11890, 200);
            comparisonImage = loadImage(12090, 172);
        }

        clearBuffers();
    }

    private static final void loadScreenData(boolean withSquads) {
        GameSettings.releaseImages();
        // withSquads is passed as full, so the squad tables are read only together with the full
        // image set.
        loadMenuImages((byte)2, withSquads);
        if (withSquads) {
            homeSquadOrder = readIntTable(0);
            awaySquadOrder = readIntTable(1);
        }

    }

    /**
     * Does nothing once items exists. If no home team was chosen, two different team slots are
     * drawn at random.
     */
    private static void initMatch() {
        if (items == null) {
            homeSlot = 0;
            awaySlot = 1;
            if (homeTeamId == -1) {
                openResource("/m");
                loadIndexData(1045, 642);
                int sideRoll = FixedMath.nextRandom(5);
                int firstIndex = chunkOrder[sideRoll];
                int firstRoll = FixedMath.nextRandom(dataBuffer[firstIndex]);
                int firstSlot = computeTeamSlot(firstIndex, firstRoll);
                int secondIndex;
                // sideRoll 0 puts both teams in chunkOrder[0]; other rolls take the second team
                // from chunkOrder[1] to chunkOrder[4], which may still match the first.
                if (sideRoll != 0) {
                    secondIndex = chunkOrder[1 + FixedMath.nextRandom(4)];
                } else {
                    secondIndex = firstIndex;
                }

                int secondRoll;
                // Within one group the second roll is redrawn until it differs from the first, so
                // that group's count in dataBuffer must allow at least two values.
                if (secondIndex == firstIndex) {
                    byte roll = dataBuffer[firstIndex];

                    while ((secondRoll = FixedMath.nextRandom(roll)) == firstRoll) {
                    }
                } else {
                    secondRoll = FixedMath.nextRandom(dataBuffer[secondIndex]);
                }

                int secondSlot = computeTeamSlot(secondIndex, secondRoll);
                
                // The /m stream is closed before /o is read whole, 23037 bytes from offset 0;
                // dataBuffer is kept until both loadTeam calls have run.
                clearBuffers();
                openResource("/o");
                loadIndexData(0, 23037);
                closeStream();
                loadTeam(0, firstSlot);
                loadTeam(1, secondSlot);
                clearBuffers();
                cursorImage = createFramed(crowdImage, slotTable[0][1], 16, 10, 9);
                // slotTable[t][4] holds a 3-bit value per slot in 4-bit fields; slot << 2 selects
                // the field, e.g. slot 1 reads bits 4 to 6. If both values match, the away side
                // switches to slot 0. The * 6 on both sides does not change the comparison.
                if ((slotTable[0][4] >> (homeSlot << 2) & 7) * 6 == (slotTable[1][4] >> (awaySlot << 2) & 7) * 6) {
                    awaySlot = 0;
                }

                itemTable[13][0] = 1 + FixedMath.nextRandom(5);
                int countRoll;
                // Rolls up to 4 give 2, rolls 5 to 7 give 1, higher ones give 3.
                if ((countRoll = FixedMath.nextRandom(10)) <= 4) {
                    itemTable[11][0] = 2;
                } else if (countRoll <= 7) {
                    itemTable[11][0] = 1;
                } else {
                    itemTable[11][0] = 3;
                }
            }

            // Built even when the home team was set beforehand, unlike cursorImage.
            awayBadgeImage = createFramed(crowdImage, slotTable[1][1], 16, 10, 9);
            loadPlayers(true);

        }

    }

    private static final void unloadHud() {
        checkReset = null;
        crowdImage = null;
        iconImage = null;
        bannerImage = null;
        crestImage = null;
        frameImage = null;
        arrowImage = null;
        animImages = null;
        animFrames = null;
        commandTable = null;
        activeSequence = null;
        gridCells = null;
        teamNames = null;
        hintStrings = null;
        defaultStrings = null;
    }

    private static final void unloadMenu() {
        bgImage = null;
        bannerImage2 = null;
        backImage = null;
        bootImage = null;
        badgeImage = null;
        ballImage = null;
        comparisonImage = null;
        homeSquadOrder = null;
        awaySquadOrder = null;
    }

    /**
     * Nulling drops the references so these arrays and images can be collected before
     * GameSettings.loadImages runs.
     */
    private static final void unloadAll() {
        headerImage = null;
        pixelCodes = null;
        decodeTable = null;
        codeBytes = null;
        unloadMenu();
        GameSettings.loadImages(true);
    }

    private static final void loadLevel(boolean withMenu) {
        resetLoadedState();
        GameSettings.releaseResources();
        items = null;
        loadHudImages();
        if (withMenu) {
            loadMenuImages((byte)1, true);
        } else {
            openResource("/l");
            headerImage = loadImage(0, 8417);
            clearBuffers();
        }

    }

    /**
     * Reads exactly length bytes starting at absolute offset skipCount of the stream last opened
     * by openResource. loadedBytes holds the current position, so chunks of one resource must be
     * requested in ascending offset order, because skip only moves forward.
     */
    public static final byte[] readChunk(int skipCount, int length) {
        skipBytes(skipCount);
        byte[] chunk = new byte[length];
        int read = 0;

        // read may return fewer bytes than asked, so the loop keeps filling the rest of the array;
        // exceptions are swallowed and the read is retried.
        while (read != length) {
            try {
                read += resourceStream.read(chunk, read, length - read);
            } catch (Throwable ignored) {
            }
        }

        // Leaves loadedBytes at skipCount + length, e.g. 1045 + 642 = 1687 after the team index
        // read in initMatch.
        loadedBytes += length;
        return chunk;
    }

    public static final void loadIndexData(int skipCount, int length) {
        // Dropping the old buffer first lets it be collected during the new allocation if nothing
        // else refers to it, so both are not held at once.
        dataBuffer = null;
        dataBuffer = readChunk(skipCount, length);
    }

    public static final void loadDataChunk(int skipCount, int length) {
        // Same reasoning for the second buffer.
        dataBuffer2 = null;
        dataBuffer2 = readChunk(skipCount, length);
    }

    public static final void clearBuffers() {
        closeStream();
        dataBuffer = null;
        dataBuffer2 = null;
        // Dropping crcTable makes createCrcImage rebuild it on its next call.
        crcTable = null;
    }

    public static final void closeStream() {
        if (resourceStream != null) {
            try {
                resourceStream.close();
            } catch (Exception ignored) {
            }
        }

        resourceStream = null;
    }

    // Computes the CRC-32 of the buffer from offset 37 up to crcOffset, stores it
    // big-endian at crcOffset and decodes the buffer as an image.
    public static final Image createCrcImage(int crcOffset) {
        // The table is built once and reused for every image until clearBuffers drops it.
        if (null == crcTable) {
            crcTable = new int[256];

            for (int entry = 0; entry != 256; ++entry) {
                int value = entry;

                for (int bit = 8; bit != 0; --bit) {
                    if (0 == (value & 1)) {
                        value >>>= 1;
                    } else {
                        // -306674912 is 0xEDB88320 as a signed int, the reflected CRC-32
                        // polynomial; the unsigned shift keeps the value free of sign fill.
                        value = -306674912 ^ value >>> 1;
                    }
                }

                crcTable[entry] = value;
            }
        }

        int crc = -1;

        for (int index = 37; index != crcOffset; ++index) {
            // Bytes are sign-extended, but the & 255 after the XOR keeps only the low eight bits,
            // so negative bytes index the table correctly. crcOffset must be at least 37, since
            // the loop stops only on equality.
            crc = crcTable[(crc ^ dataBuffer[index]) & 255] ^ crc >>> 8;
        }

        // The final XOR with all ones completes CRC-32. The four bytes at crcOffset to crcOffset +
        // 3 are overwritten, so they must lie inside dataBuffer.
        crc = -1 ^ crc;
        dataBuffer[crcOffset] = (byte) (crc >> 24);
        dataBuffer[crcOffset + 1] = (byte) (crc >> 16);
        dataBuffer[crcOffset + 2] = (byte) (crc >> 8);
        dataBuffer[crcOffset + 3] = (byte) crc;
        return Image.createImage(dataBuffer, 0, dataBuffer.length);
    }

    public static final void openResource(String name) {
        resourceStream = SoundMidlet.canvas.getClass().getResourceAsStream(name);
        // Each new resource starts at position 0 for the absolute offsets used by readChunk.
        loadedBytes = 0;
    }

    private static final void skipBytes(int count) {
        try {
            // skip may move fewer bytes than asked, so the position advances only by what skip
            // reports. The argument is target minus current position; an error leaves the position
            // unchanged.
            loadedBytes += (int) resourceStream.skip(count - loadedBytes);
        } catch (Throwable ignored) {
        }

    }

}
