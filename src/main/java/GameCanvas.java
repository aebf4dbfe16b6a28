/*
 * Runs the whole front end of a football game on one canvas. paint, unless suspended, counts a
 * frame and calls runStateMachine. That method polls keys, runs the leave handler of the old
 * screen and the enter handler of the new one whenever nextScreen differs from activeScreen, then
 * runs the screen's per-frame draw-and-update method and snapshots key state. setState only
 * records a request, so a switch takes effect no earlier than the next frame. Resource bytes come
 * through one shared stream (openResource, readChunk, clearBuffers) into dataBuffer and
 * dataBuffer2, so chunks of one resource must be requested in ascending offset order. Competition
 * tables (teamInfo, teamStats, teamRanking, playerRecords) are built, advanced by simulated
 * rounds, saved to record stores and reloaded, while run and paint schedule each other at
 * frameRate.
 */
import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so paint can hand it to SoundMidlet.display.callSerially; run then calls
 * repaint, which keeps the frame loop going.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Absolute byte offset reached in the stream opened by openResource; openResource resets it to
     * 0, and skipBytes and readChunk advance it.
     */
    private static int streamPosition;
    /**
     * Three code bytes per group for the ten groups read by loadCodeTables; drawFormation prints
     * group g as formationLines[3g]-[3g+1]-[3g+2].
     */
    public static byte[] formationLines;
    /**
     * Code sets of 32 bytes each. fillFormation reads ten (x, y, role) triples starting at set *
     * 32. assignPositions reads the role byte of slot s at base + s * 3 - 1, which is the third
     * byte of triple s.
     */
    public static byte[] formationData;
    /**
     * Twenty bytes from loadCodeTables: the variant count of group g at index g, and the index of
     * the group's first code set at g + 10.
     */
    public static byte[] formationTable;
    /**
     * Main scratch buffer. loadIndexData replaces it, callers parse it straight away, and
     * clearBuffers drops it again.
     */
    public static byte[] dataBuffer;
    /**
     * Second scratch buffer, filled by loadDataChunk or assigned directly by loadKitImages and
     * loadGameData; extractImage copies patch bytes out of it.
     */
    public static byte[] dataBuffer2;
    /**
     * CRC-32 lookup table built on first use by createCrcImage; clearBuffers drops it, so it is
     * rebuilt after each loading sequence.
     */
    public static int[] crcTable;
    public static RecordStore recordStore;
    /**
     * Award and unlock bitmask; buildConfig stores only its low 24 bits, in bytes 8 to 10 of the
     * settings record.
     */
    public static int unlockFlags;
    /**
     * Digit of the string table resource: labels load from "/" + ('0' + languageIndex); the value
     * is saved in byte 5 of the settings record.
     */
    public static byte languageIndex;
    public static byte decorFlags;
    /**
     * Bit i marks trophy cabinet slot i as won, for the 15 slots 0 to 14; it is stored in bytes 18
     * and 19 of the settings record.
     */
    public static short trophyFlags;
    /**
     * One (offset, length) pair of resource /k per cabinet slot, read by loadTrophyPreview. The
     * pairs are the same chunks loadTrophy loads for the matching competitions, and several slots
     * share one chunk.
     */
    public static final int[][] trophyImageChunks = new int[][]{
        {6467, 950}, {5510, 957}, {5510, 957}, {5510, 957}, {5510, 957},
        {11535, 674}, {12209, 855}, {10059, 922}, {10981, 554}, {13064, 655},
        {13064, 655}, {13064, 655}, {13064, 655}, {9043, 1016}, {7417, 885}
    };
    /**
     * Bit 1 marks a saved "lg" record, bit 2 a saved "cup" record and bit 4 a saved "ml" record;
     * saveGame sets the bit and clearSaves clears it.
     */
    public static byte competitionFlags;
    /**
     * Nonzero once the tutorial offer was answered or the tutorial finished; stored in byte 7 of
     * the settings record.
     */
    public static byte tutorialOffered;
    /**
     * Byte length of the saved "cup" record. loadRecord allocates its read buffer from this value,
     * so it is kept in bytes 12 and 13 of the settings record.
     */
    public static int cupRecordSize;
    /**
     * Byte length of the saved "lg" record, kept in bytes 14 and 15 for the same reason.
     */
    public static int leagueRecordSize;
    /**
     * Byte length of the saved "ml" record, kept in bytes 16 and 17.
     */
    public static int divisionsRecordSize;
    private static String pendingMessage;
    /**
     * Eight start offsets, one per team list, inside the 642-byte block read from /m at offset
     * 1045. Each list there is a count byte followed by that many big-endian record offsets into
     * the /o team block.
     */
    private static int[] teamListOffsets;
    private static int loadedChunk = -1;
    /**
     * Six (category id, label id) pairs. drawGrid shows the label of pair firstCategory +
     * selectedIndex, and drawTeamCategory stores that pair's id as the chosen category.
     */
    private static final int[] categoryLabels = new int[]{0, 203, 1, 174, 2, 175, 3, 177, 4, 178, 5, 259};
    private static final int[] controlPageRanges = new int[]{73, 1, 73, 1, 51, 1, 52, 2, 65, 1, 66, 1, 78, 1, 79, 1};
    /**
     * Colour of the bar under a position tag, indexed by firstBitGroup, so four entries cover
     * groups 0 to 3.
     */
    private static final int[] positionColors = new int[]{15916809, 3458261, 1031265, 16260916};
    /**
     * Label ids of the seven standings columns, drawn left to right in 20-pixel columns from x 36.
     */
    private static final int[] columnLabelIds = new int[]{189, 190, 184, 188, 187, 185, 186};
    public static String[] menuStrings;
    /**
     * Twelve strings read from resource /x and shown as hint texts on the second About page.
     */
    public static String[] hintStrings;
    /**
     * Thirty-four strings from resource /y; they serve as labels during first-run language setup
     * and as credit texts.
     */
    public static String[] defaultStrings;
    /**
     * Font used by drawText, stringWidth and charWidth; setFont changes it together with charMap
     * and fontHeight.
     */
    private static Sprite activeFont;
    public static Sprite textFont;
    public static Sprite titleFont;
    public static Sprite bannerFont;
    /**
     * (home, away) pairs of competition team indexes for the current round; playRound and
     * playKnockoutRound treat pair 0 as the player's own match.
     */
    public static byte[] matchFixtures;
    /**
     * Glyph frame for each character code, -1 where the font has none; buildReverseMap fills it.
     */
    public static final byte[] textCharMap = new byte[256];
    public static final byte[] titleCharMap = new byte[256];
    public static final byte[] bannerCharMap = new byte[256];
    /**
     * Result of drawMenuButtons for the current frame: 0 for nothing, 1 for confirm, 2 for back.
     */
    public static int actionState;
    /**
     * Heading positions computed in enterLogo from the title font's first frame; titleY sits 11
     * pixels below listY.
     */
    private static int titleY;
    private static int listY = 208;
    /**
     * General countdown: the scroll pause in scrollLabel, the display time of the disclaimer,
     * timed message and reset screens, and the fade tick of drawLogo.
     */
    private static int screenTimer;
    /**
     * Label id used as heading or banner text; several screens set it for the screen that follows.
     */
    private static int hintId;
    /**
     * Height in pixels of the current text block or message band; it is measured with measureLines
     * and read by drawPanel, drawTitle, scrollLabel and the message bars.
     */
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
    private static int[] otherDivisionTeams;
    private static boolean menuOpen;
    /**
     * Set when the player's team is out of the current cup; while set, roundsPlayed no longer
     * advances.
     */
    private static boolean eliminated;
    private static int[] menuItems;
    public static int menuIndex;
    public static String messageText;
    public static int messageTimer;
    /**
     * Slots 0 to cacheCount - 1 are in use; freed slots below that become null, and cacheImage
     * refills them first.
     */
    private static int cacheCount = 0;
    /**
     * Source images of the transform cache; cacheImage compares them by reference, not by content.
     */
    private static final Image[] cachedImages = new Image[100];
    /**
     * Pre-transformed copies that drawRegionAligned draws without a transform.
     */
    private static final Image[] transformedImages = new Image[100];
    private static final int[] cachedTransforms = new int[100];
    /**
     * Locked entries survive trimImageCache; leaveLogo locks the arrow strips.
     */
    private static final boolean[] cacheLocked = new boolean[100];
    private static int cacheCursor;
    private static int cacheLimit;
    /**
     * Highlighted row, cell or entry of the current screen; layoutList and most enter handlers
     * reset it.
     */
    public static int selectedIndex;
    /**
     * Rows of the current list as (label id, flags, target) triples. Several screens point it at a
     * menuTables row itself, so writing into it changes that row for later visits.
     */
    public static int[] menuEntries;
    private static int commandCount;
    private static int commandIndex;
    private static boolean commandActive;
    private static String titleText;
    public static int nextClass = -1;
    /**
     * Screen whose handlers run. It starts at -1, so the first frame runs the enter handler of
     * state 63, requested by the constructor.
     */
    public static int activeScreen = -1;
    public static int selectedTeam = -1;
    public static int selectedPlayer = -1;
    public static int selectedFormation = -1;
    public static int selectedTactic;
    private static int panelX;
    private static int panelY;
    private static int panelWidth;
    private static int panelHeight;
    private static String[] teamNames;
    private static int[] teamListData;
    private static int gridSize;
    /**
     * Index of the chosen home team in the loaded team list, or -1 while none is chosen;
     * drawFixtures also stores pair 0's home index here.
     */
    public static int homeTeamId = -1;
    /**
     * Index of the chosen away team, or -1 while none is chosen.
     */
    public static int awayTeamId = -1;
    /**
     * Team list chosen for the home side, -1 for none; enterTeamList loads it with
     * loadTeamList(homeCategory).
     */
    public static int homeCategory = -1;
    public static int awayCategory = -1;
    /**
     * Per side, five ints copied from a team record: [0] the record offset in /o, [1] the badge
     * frame, [2] the formation code, [3] the 24-bit stats value and [4] colour indexes, one 4-bit
     * field per kit.
     */
    public static int[][] matchTeams = new int[2][];
    /**
     * Two names per side at matchTeamNames[2s] and [2s + 1]; the banner shows [0] and [2], and the
     * team slots show [2s + 1].
     */
    public static String[] matchTeamNames = new String[4];
    private static int homeScore;
    private static int bannerType;
    private static int matchMinute;
    /**
     * Kit slot 0 or 1 of each side; drawKitChoice changes them, and loadGameData reads the 33-byte
     * kit record of that slot.
     */
    public static int homeKit;
    public static int awayKit;
    private static int ballX;
    private static int ballY;
    private static boolean kickoffPending;
    private static int kickoffTimer;
    public static int focusedPlayer = -1;
    public static int passTarget;
    /**
     * Number of formation groups listed by enterFormation; the list rows run from 0 to
     * formationCount.
     */
    public static int formationCount;
    /**
     * 33 ints from fillFormation for each side: eleven slots of (x offset, y offset, role bit).
     */
    private static int[] homeFormation;
    private static int[] awayFormation;
    public static int animState;
    private static int effectX;
    private static int effectY;
    private static int effectType;
    private static int effectTimer;
    private static int effectFrame;
    /**
     * The optionTables row of the selected option row, or null. Element 0 is the current choice,
     * counted from 1.
     */
    public static int[] activeOptions;
    private static boolean tutorialFromOffer;
    public static int levelIndex;
    private static int textTop;
    /**
     * Label id of the text block that drawTextPanel and drawFormation draw.
     */
    public static int textLabelId;
    public static int itemClearDelay;
    public static int intervalTitle;
    /**
     * Label of the first interval-menu row; enterIntervalMenu writes it into the menu.
     */
    public static int continueLabel = 1;
    /**
     * Value cycled from 0 to 11 by left and right on option rows whose target is 16.
     */
    public static int buttonIndex;
    /**
     * Label of the left softkey, -1 to hide it; label 1 also plays track 1 when pressed.
     */
    public static int backLabel;
    /**
     * 32 squad players: 0 to 15 home (0 to 10 on the pitch, 11 to 15 reserves) and 16 to 31 away.
     * swapSlots keeps each squadIndex equal to its slot.
     */
    public static Creature[] squadPlayers;
    /**
     * Counted once per frame while the state machine runs; blinking, scrolling and animations
     * derive their phase from it.
     */
    public static int frameCounter;
    /**
     * Set by hideNotify. While it is set, paint draws only the pause overlay unless the loading
     * screen is active.
     */
    public static boolean suspended = false;
    private static int blinkCounter = 0;
    /**
     * Target frames per second used by run: 18 in menus and 16 during a match or replay.
     */
    public static int frameRate;
    public static long lastTickTime;
    /**
     * One row per stat axis, in stat order, so the 4-bit stat i of a stats value is drawn along
     * row i.
     */
    private static final int[][] statAxes = new int[][]{
        {17, 0, -18, 0, -1, 0, -15, 0, -1},
        {22, 18, -4, 7, -5, 15, -3, 5, -1},
        {18, 10, 17, 12, 1, 8, 14, 6, 8},
        {20, -10, 17, -12, 1, -8, 14, -6, 8},
        {21, -18, -4, -7, -5, -15, -3, -5, -1}
    };
    /**
     * Label ids of the headings above the twelve hintStrings on the second About page.
     */
    private static final int[] hintHeadingIds = {
        297, 298, 299, 300, 301, 302, 303, 304, 305, 306, 307, 308
    };
    /**
     * (text id, page) pairs for the About credits. Entry 0 shows the MIDlet-Name property, id 292
     * adds the version, and other ids index defaultStrings; rows sharing a page value are shown
     * together.
     */
    private static final int[] creditEntries = {
        -1, 0, 292, 0, 19, 0, 20, 0, 21,
        1, 0, 1, 1, 1, 2, 2, 3, 2, 4, 2, 5,
        3, 6, 3, 7, 3, 8, 3, 9, 4, 10, 4,
        11, 4, 12, 4, 13, 5, 14, 5, 15, 5,
        16, 6, 17, 6
    };
    /**
     * The 46 ints give 23 credit rows.
     */
    private static final int creditCount = creditEntries.length >> 1;
    /**
     * Menu rows as (label id, flags, target) triples. Integer.MIN_VALUE in flags locks a row in
     * demo mode. Flags whose low 31 bits equal 1 make an option row whose target indexes
     * optionTables, or 16 for buttonIndex. For any other row, confirm passes the target to
     * setState.
     */
    public static final int[][] menuTables = new int[][]{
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
    /**
     * Option rows. Element 0 holds the current choice, counted from 1, and the rest hold label
     * ids; row 0 instead holds numbers shown with label 202. The choices of rows 0, 1, 3, 4 and 5
     * are saved in byte 6 of the settings record.
     */
    public static final int[][] optionTables = new int[][]{
        {2, 3, 5, 10}, {1, 110, 213, 150, 191}, {2, 217, 214}, {1, 217, 214}, {1, 47, 50}, {1, 13, 14}, {1, 46, 43, 44, 49},
        {1, 164, 198, 180, 98, 271, 287}, {1, 165, 199, 181, 99, 274, 289}, {1, 221, 153, 266, 12, 238}, {1, 158, 155, 163, 154, 159}, {2, 239, 270, 257}, {1, 294, 212}, {1, 263, 262, 264, 265, 261}, {1, 240, 3}, {1, 217, 214}
    };
    /**
     * unlockFlags bits needed before enterFormation lists group g; -1 lists the group
     * unconditionally.
     */
    private static final int[] formationUnlockBits = new int[]{393216, 524288, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Label shown for each of the 15 trophy cabinet slots.
     */
    private static final int[] trophyLabels = new int[]{205, 174, 175, 177, 178, 101, 100, 92, 93, 91, 94, 95, 96, 276, 273};
    /**
     * RGB values that the logo box fades to in drawLogo.
     */
    private static final int[] fadeColor = new int[]{174, 0, 40};
    /**
     * Owning MIDlet, used for app properties, platformRequest and notifyDestroyed.
     */
    private static MIDlet midlet;
    public static Graphics graphics;
    /**
     * Set from the ms-demoMode property; it locks flagged menu rows and changes several screens.
     */
    public static boolean demoMode;
    /**
     * URL from ms-demoUrl, opened by the first row of the main and interval menus in demo mode.
     */
    public static String statusText;
    /**
     * Set from ms-upsell; it keeps menu row 140 in the main menu.
     */
    public static boolean debugMode;
    /**
     * URL from ms-upsellUrl, opened by main menu row 140.
     */
    public static String tertiaryUrl;
    public static Image bannerImage;
    private static Image iconImage;
    private static Image fadeInImage;
    private static Image splashImage;
    private static Image headerImage;
    private static Image titleScreenImage;
    private static Image topBarImage;
    private static Image topBarTile;
    private static Image titleCapImage;
    private static Image panelCapImage;
    private static Image busyImage;
    private static Image buttonLeftImage;
    private static Image buttonRightImage;
    private static Image pressedLeftImage;
    private static Image pressedRightImage;
    private static Image highlightLeftImage;
    private static Image highlightRightImage;
    private static Image[] homeKitImages;
    private static Image[] awayKitImages;
    private static Image arrowsImage;
    private static Image optionStrip;
    private static Image statChartImage;
    private static Image comparisonImage;
    private static Image ballImage;
    private static Image categoryStrip;
    private static Image badgeStrip;
    public static Image backgroundImage;
    public static Image homeBadgeImage;
    public static Image awayBadgeImage;
    private static Image pitchImage;
    private static Image crestImage;
    private static Image trophyImage;
    private static Image cupTrophyStrip;
    private static Image positionBadges;
    private static Image softkeyImage;
    /**
     * Stream opened by openResource and read by readChunk; closeStream closes it and clears the
     * field.
     */
    private static InputStream resourceStream;

    static {
        // Labels of the update and display sections; not read anywhere.
        String[] debugLabels = {"Update", "Display", "U. Coach", "U. Steering", "U. Players", "D. Engine", "D. Elements",
                "D. Fx", "D. Interface", "Debug 1", "Debug 2", "Debug 3", "Debug 4", "Debug 5", "Debug 6", "Debug 7",
                "Debug 8", "Debug 9"};
    }

    /**
     * Key code -10 is ignored both on press and on release.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == -10) {
            return;
        }
        // heldKeys holds the action bits currently held: set on press here, cleared on release.
        heldKeys |= mapKeyToAction(keyCode, false);
        // The raw code is kept for the resume test below.
        lastKey = keyCode;
        // Key -7 ends suspended and calls showNotify, except when activeScreen is 6.
        if (suspended && lastKey == -7 && activeScreen != 6) {
            suspended = false;
            showNotify();
        }

    }

    public final void keyReleased(int keyCode) {
        if (keyCode == -10) {
            return;
        }
        heldKeys &= ~mapKeyToAction(keyCode, true);
    }

    private static final void pollKeys() {
        // Per-frame edge detection. It relies on saveKeyState having copied ~heldKeys into
        // pressedKeys and heldKeys into releasedKeys the previous frame: after these lines pressedKeys
        // holds bits pressed since then and releasedKeys bits released since then.
        upKeys = ~heldKeys;
        pressedKeys &= heldKeys;
        releasedKeys &= upKeys;
        // doubleTapKeys holds a value for one frame only, since each poll clears it first.
        doubleTapKeys = 0;
        // repeatTicks counts frames with no new press. A press equal to the last one after fewer
        // than 5 such frames is reported once in doubleTapKeys.
        if (pressedKeys != 0) {
            if (pressedKeys != lastPressedKeys) {
                lastPressedKeys = pressedKeys;
            } else if (repeatTicks < 5) {
                doubleTapKeys = lastPressedKeys;
            }
            repeatTicks = 0;
        } else {
            repeatTicks++;
        }
        int bits;
        // 60 = 4 | 8 | 16 | 32, the four direction bits. A held direction is latched into
        // latchedDirections and stays there for 12 more frames after release.
        if ((bits = heldKeys & 60) != 0) {
            latchedDirections = bits;
            latchTicks = 12;
            return;
        }
        if (latchTicks != 0) {
            latchTicks--;
            return;
        }
        latchedDirections = 0;
    }

    /**
     * Called at the end of each runStateMachine. pressedKeys keeps the bits that are up now and
     * releasedKeys the bits that are down, so the next pollKeys ANDs them with the new state to
     * find edges. A key first held next frame is in upKeys now and in heldKeys then, so it shows
     * in pressedKeys.
     */
    private static final void saveKeyState() {
        pressedKeys = upKeys;
        releasedKeys = heldKeys;
    }

    
    public static int heldKeys;
    public static int latchedDirections;
    public static int upKeys;
    public static int pressedKeys;
    public static int releasedKeys;
    private static int lastPressedKeys;
    private static int repeatTicks;
    public static int latchTicks;
    public static int doubleTapKeys;
    public static int lastKey;

    /**
     * With latchTicks at 0, the next pollKeys clears latchedDirections unless a direction is still
     * held.
     */
    public static final void clearCooldown() {
        latchTicks = 0;
    }

    /**
     * Removes press edges for the mask bits this frame; leaveMatch passes -1 so that no press
     * leaks into the next screen.
     */
    private static void releaseKeys(int mask) {
        pressedKeys &= ~mask;
    }


    /**
     * Maps a key code to action bits: 1 for FIRE or '5', 2 for '0', and 4, 8, 16 and 32 for LEFT,
     * RIGHT, UP and DOWN (also '4', '6', '2' and '8'). '#' gives 64, '*' 128, code -6 gives 256
     * and code -7 gives 512. Digit and softkey codes are checked before getGameAction.
     */
    private final int mapKeyToAction(int keyCode, boolean release) {
        int mask;
        // Diagonals give 0 on press unless activeScreen is 4 or 60, but always both bits on
        // release, so a release clears whatever either direction left set.
        if (!release && activeScreen != 4 && activeScreen != 60) {
            mask = 0;
        } else {
            mask = -1;
        }
        // Diagonal digits give two direction bits, masked by mask above: '1' gives 20 = 16 | 4 and
        // '9' gives 40 = 32 | 8.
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
        switch (getGameAction(keyCode)) {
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

    /**
     * Reads JAD properties. ms-demoMode set to 2 turns demo mode on and keeps ms-demoUrl; 1 turns
     * it on and drops the URL. ms-upsell works the same way for debugMode and ms-upsellUrl. A mode
     * is read only when its URL property exists, and a value that fails to parse is ignored.
     */
    public GameCanvas(MIDlet owner) {
        midlet = owner;
        String property;
        if ((property = midlet.getAppProperty("ms-demoMode")) != null) {
            statusText = midlet.getAppProperty("ms-demoUrl");
            if (statusText != null) {
                try {
                    int mode;
                    // A value other than 1 or 2 leaves demoMode false, while statusText keeps the
                    // URL.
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

        heldKeys = 0;
        // No key is held, so every bit counts as released; upKeys becomes -1.
        upKeys = ~heldKeys;
        pressedKeys = 0;
        releasedKeys = 0;
        doubleTapKeys = 0;
        latchTicks = 0;
        // Menus run at 18 frames per second; enterMatch and enterReplay lower this to 16, and
        // enterPauseMenu sets 18 again.
        frameRate = 18;
        // Requesting state 63 makes the first frame enter the disclaimer screen.
        setState(63);
        setFullScreenMode(true);
    }

    /**
     * Loads HUD data: strings x and y, the team index with the category and badge strips, then
     * images from /k. The /k offsets ascend (3157, 3343, 3452, 3555), so when demo mode is off,
     * skipBytes simply moves past the icon.
     */
    private static final void loadHudImages() {
        hintStrings = loadStringTable('x', 12);
        defaultStrings = loadStringTable('y', 34);
        loadTeamIndex();
        openResource("/k");
        statChartImage = loadImage(3157, 186);
        if (demoMode) {
            iconImage = loadImage(3343, 109);
        }

        bannerImage = loadImage(3452, 103);
        crestImage = loadImage(3555, 612);
        clearBuffers();
    }

    private static final void loadMenuImages(byte headerMode, boolean full) {
        if (full) {
            trimImageCache();
        }

        // Offsets ascend: the header is at 0 (8417 bytes) or at 8417 (2688 bytes), both ending at
        // 11105 where topBarImage starts. With headerMode 0 no header is read.
        openResource("/l");
        if (headerMode != 0) {
            if (headerMode == 2) {
                headerImage = loadImage(8417, 2688);
            } else {
                headerImage = loadImage(0, 8417);
            }
        }

        // Each image here starts where the previous one ended, for example 11105 + 193 = 11298, so
        // the reads stay in ascending order.
        topBarImage = loadImage(11105, 193);
        topBarTile = loadImage(11298, 115);
        if (full) {
            titleCapImage = loadImage(11413, 133);
            pitchImage = loadImage(11546, 150);
            positionBadges = loadImage(11696, 194);
            ballImage = loadImage(11890, 200);
            comparisonImage = loadImage(12090, 172);
        }

        clearBuffers();
    }

    /**
     * Releases the images GameSettings holds during play and loads menu art with the short header.
     * withSquads also reloads the code tables and rebuilds both formation tables for the squad
     * screens.
     */
    private static final void loadMatchMenuImages(boolean withSquads) {
        GameSettings.releaseImages();
        loadMenuImages((byte)2, withSquads);
        if (withSquads) {
            loadCodeTables();
            homeFormation = buildFormation(0);
            awayFormation = buildFormation(1);
        }

    }

    /**
     * Does nothing once squadPlayers exists. If no home team was chosen, two different team slots are
     * drawn at random.
     */
    private static void initMatch() {
        if (squadPlayers == null) {
            homeKit = 0;
            awayKit = 1;
            if (homeTeamId == -1) {
                // With no team chosen beforehand, both teams are drawn at random from the first
                // five team lists.
                openResource("/m");
                loadIndexData(1045, 642);
                int sideRoll = FixedMath.nextRandom(5);
                int firstIndex = teamListOffsets[sideRoll];
                // firstRoll picks an entry of that list; the list's first byte is its entry count.
                int firstRoll = FixedMath.nextRandom(dataBuffer[firstIndex]);
                // readUnsignedShort returns the entry's record offset in /o, which loadTeam uses
                // below as the team slot.
                int firstSlot = readUnsignedShort(firstIndex, firstRoll);
                int secondIndex;
                // sideRoll 0 puts both teams in teamListOffsets[0]; other rolls take the second team
                // from teamListOffsets[1] to teamListOffsets[4], which may still match the first.
                if (sideRoll != 0) {
                    secondIndex = teamListOffsets[1 + FixedMath.nextRandom(4)];
                } else {
                    secondIndex = firstIndex;
                }

                int secondRoll;
                if (secondIndex == firstIndex) {
                    byte roll = dataBuffer[firstIndex];

                    // The redraw loop ends only when the list holds at least two entries.
                    while ((secondRoll = FixedMath.nextRandom(roll)) == firstRoll) {
                    }
                } else {
                    secondRoll = FixedMath.nextRandom(dataBuffer[secondIndex]);
                }

                int secondSlot = readUnsignedShort(secondIndex, secondRoll);
                
                clearBuffers();
                openResource("/o");
                // The whole 23037-byte team block of /o is loaded, because team record offsets
                // index into it directly.
                loadIndexData(0, 23037);
                closeStream();
                loadTeam(0, firstSlot);
                loadTeam(1, secondSlot);
                clearBuffers();
                // The home badge is built only on this path; the away badge below is built on both
                // paths.
                homeBadgeImage = createFramed(badgeStrip, matchTeams[0][1], 16, 10, 9);
                // matchTeams[t][4] holds a 3-bit value per slot in 4-bit fields; slot << 2 selects
                // the field, e.g. slot 1 reads bits 4 to 6. If both values match, the away side
                // switches to slot 0. The * 6 on both sides does not change the comparison.
                if ((matchTeams[0][4] >> (homeKit << 2) & 7) * 6 == (matchTeams[1][4] >> (awayKit << 2) & 7) * 6) {
                    awayKit = 0;
                }

                // Picks footer picture 1 to 5, the frame drawFooter shows on the settings screen.
                optionTables[13][0] = 1 + FixedMath.nextRandom(5);
                int countRoll;
                // If nextRandom(10) yields 0 to 9, rolls 0 to 4 give 2, rolls 5 to 7 give 1, and
                // rolls 8 to 9 give 3.
                if ((countRoll = FixedMath.nextRandom(10)) <= 4) {
                    optionTables[11][0] = 2;
                } else if (countRoll <= 7) {
                    optionTables[11][0] = 1;
                } else {
                    optionTables[11][0] = 3;
                }
            }

            // Built even when the home team was set beforehand, unlike homeBadgeImage.
            awayBadgeImage = createFramed(badgeStrip, matchTeams[1][1], 16, 10, 9);
            // Both squads are loaded, and 0x1000 is set on both formation codes.
            loadPlayers(true);

        }

    }

    /**
     * Drops menu-side images and tables before a match; loadHudImages reloads them when the menus
     * return.
     */
    private static final void unloadHud() {
        statChartImage = null;
        badgeStrip = null;
        iconImage = null;
        bannerImage = null;
        crestImage = null;
        categoryStrip = null;
        trophyImage = null;
        homeKitImages = null;
        awayKitImages = null;
        menuEntries = null;
        activeOptions = null;
        teamListData = null;
        teamNames = null;
        hintStrings = null;
        defaultStrings = null;
    }

    /**
     * Drops the menu art and both formation tables; loadMenuImages and buildFormation recreate
     * them.
     */
    private static final void unloadMenu() {
        topBarImage = null;
        topBarTile = null;
        titleCapImage = null;
        pitchImage = null;
        positionBadges = null;
        ballImage = null;
        comparisonImage = null;
        homeFormation = null;
        awayFormation = null;
    }

    /**
     * Used when going back to a running match: frees menu data and has GameSettings reload its own
     * images.
     */
    private static final void restoreMatchImages() {
        headerImage = null;
        formationData = null;
        formationTable = null;
        formationLines = null;
        unloadMenu();
        GameSettings.loadImages(true);
    }

    /**
     * Returns from a match to the menus. It reloads the code tables, frees GameSettings resources
     * and the squad, and reloads HUD images. It then loads either the full menu art or only the
     * large header from /l.
     */
    private static final void loadLevel(boolean withMenu) {
        loadCodeTables();
        GameSettings.releaseResources();
        squadPlayers = null;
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
     * by openResource. streamPosition holds the current position, so chunks of one resource must be
     * requested in ascending offset order, because skip only moves forward.
     */
    public static final byte[] readChunk(int skipCount, int length) {
        // Offsets before streamPosition cannot be reached, since skipBytes only moves forward.
        skipBytes(skipCount);
        byte[] chunk = new byte[length];
        int read = 0;

        // InputStream.read may return fewer bytes than asked, so reads repeat until the chunk is
        // filled.
        while (read != length) {
            try {
                read += resourceStream.read(chunk, read, length - read);
            } catch (Throwable ignored) {
            }
        }

        // Leaves streamPosition at skipCount + length, e.g. 1045 + 642 = 1687 after the team index
        // read in initMatch.
        streamPosition += length;
        return chunk;
    }

    /**
     * Clearing the field before allocating lets the old array be collected first, so two large
     * buffers need not coexist.
     */
    public static final void loadIndexData(int skipCount, int length) {
        dataBuffer = null;
        dataBuffer = readChunk(skipCount, length);
    }

    /**
     * Same as loadIndexData, but for dataBuffer2.
     */
    public static final void loadDataChunk(int skipCount, int length) {
        dataBuffer2 = null;
        dataBuffer2 = readChunk(skipCount, length);
    }

    /**
     * Called after each loading sequence; the next read starts again with openResource.
     */
    public static final void clearBuffers() {
        closeStream();
        dataBuffer = null;
        dataBuffer2 = null;
        crcTable = null;
    }

    /**
     * A failed close is ignored, and the reference is dropped either way.
     */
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
        if (null == crcTable) {
            crcTable = new int[256];

            for (int entry = 0; entry != 256; ++entry) {
                int entryCrc = entry;

                for (int bit = 8; bit != 0; --bit) {
                    if (0 == (entryCrc & 1)) {
                        entryCrc >>>= 1;
                    } else {
                        // -306674912 is 0xEDB88320, the reflected CRC-32 polynomial; each entry is
                        // the CRC of one byte value.
                        entryCrc = -306674912 ^ entryCrc >>> 1;
                    }
                }

                crcTable[entry] = entryCrc;
            }
        }

        int crc = -1;

        // MIDP decodes PNG data, where each chunk ends with the CRC-32 of its type and data.
        // Offset 37 is the type field of the chunk after the 8-byte signature and the 25-byte
        // header chunk, so bytes patched into that chunk get a matching CRC.
        for (int index = 37; index != crcOffset; ++index) {
            crc = crcTable[(crc ^ dataBuffer[index]) & 255] ^ crc >>> 8;
        }

        crc = -1 ^ crc;
        dataBuffer[crcOffset] = (byte) (crc >> 24);
        dataBuffer[crcOffset + 1] = (byte) (crc >> 16);
        dataBuffer[crcOffset + 2] = (byte) (crc >> 8);
        dataBuffer[crcOffset + 3] = (byte) crc;
        // The whole buffer is decoded, so dataBuffer must hold exactly one image.
        return Image.createImage(dataBuffer, 0, dataBuffer.length);
    }

    /**
     * The position restarts at 0, so every offset passed afterwards counts from the start of this
     * resource.
     */
    public static final void openResource(String name) {
        resourceStream = SoundMidlet.canvas.getClass().getResourceAsStream(name);
        streamPosition = 0;
    }

    private static final void skipBytes(int count) {
        try {
            // skip may move fewer bytes than asked, so it is repeated until the target is reached
            // or it moves nothing; the position advances only by what skip reports. An error
            // leaves the position where it got to.
            for (long moved = 1; moved > 0 && streamPosition < count; streamPosition += (int) moved) {
                moved = resourceStream.skip(count - streamPosition);
            }
        } catch (Throwable ignored) {
        }

    }
	/**
	 * The current language's 309 strings, loaded from "/" + ('0' + index); language setup uses
	 * defaultStrings until a language is picked.
	 */
	public static String[] labels;

	/**
	 * Rounds completed in the current competition; saved as byte 1 of its record.
	 */
	private static int roundsPlayed;

	/**
	 * Three ints per competition team: the record offset in /o, the badge frame and the 24-bit
	 * stats value, which simulateMatch uses as a rating.
	 */
	private static int[] teamInfo;

	/**
	 * Per-team results: 8 shorts per team in league and group layouts, or 2 (wins, last score) in
	 * the cup knockout layout.
	 */
	private static short[] teamStats;

	/**
	 * Team indexes in standing order, written by rankTeams.
	 */
	private static byte[] teamRanking;

	/**
	 * Row count of the current list; layoutList sets it to menuEntries.length / 3.
	 */
	private static int listRows;

	/**
	 * Screen that was active before the current one; runStateMachine sets it on each switch.
	 */
	public static int previousScreen;

	/**
	 * Mode chosen from the main menu. Competitions use type 8 with record "lg", 9 with "cup" and
	 * 10 with "ml".
	 */
	public static int competitionType;

	/**
	 * Number of teams loaded by loadTeamList, after list 5 is trimmed.
	 */
	private static int teamListSize;


	/**
	 * First row shown by scrolling screens; each screen gives it its own unit (rows, teams,
	 * pairs).
	 */
	private static int firstVisibleRow;

	/**
	 * Label of the right softkey, -1 to hide it.
	 */
	public static int confirmLabel;


	/**
	 * Builds 32 players from /p. The home record's player offsets fill slots 0 to 15 and the away
	 * record's fill slots 16 to 31. awayToo only decides whether the away formation code also gets
	 * 0x1000, so matchTeams[1] must exist either way.
	 */
	private static final void loadPlayers(boolean awayToo) {
		openResource("/o");
		loadIndexData(0, 23037);
		closeStream();
		// 0x1000 switches decodeIndex to the packing in bits 6 to 11, where loadTeam placed the
		// record's own formation.
		matchTeams[0][2] |= 0x1000;
		if (awayToo)
			matchTeams[1][2] |= 0x1000;
		int[] offsets = new int[32];
		int base = 0, off = 0;
		// Sixteen big-endian offsets per team sit at +116 of its record; k 16 restarts the read at
		// the away record.
		for (int k = 0; k < 32; k++) {
			if (k == 0) {
				off = 0;
				base = matchTeams[0][0] + 116;
			} else if (k == 16) {
				off = 0;
				base = matchTeams[1][0] + 116;
			}
			offsets[k] = ((dataBuffer[base + off++] & 255) << 8)
					| (dataBuffer[base + off++] & 255);
		}
		clearBuffers();
		// Fresh 44-byte table for Creature each time the squad is built.
		Creature.formationPoints = new byte[44];
		int idx = 32;
		// kind0Left starts at 3 + nextRandom(3) and kind2Left at 8 minus that, so together they
		// allow at most 8 non-kind-1 players per side. The quotas are redrawn at idx 16, so the
		// home side gets its own.
		int kind0Left = 3 + FixedMath.nextRandom(3);
		int kind2Left = 8 - kind0Left;
		squadPlayers = new Creature[32];
		openResource("/p");
		loadIndexData(0, 27962);
		closeStream();
		// Players are built from slot 31 down to 0, so the away side is finished first.
		do {
			if (idx == 16) {
				kind0Left = 3 + FixedMath.nextRandom(3);
				kind2Left = 8 - kind0Left;
			}
			idx--;
			squadPlayers[idx] = new Creature(idx & 15);
			Creature creature = squadPlayers[idx];
			int pos = offsets[idx];
			creature.squadIndex = idx;
			// Six 4-bit stats are packed into three bytes; stat b sits at bits 4b to 4b + 3.
			int packed = ((dataBuffer[pos++] & 255) << 16)
					| ((dataBuffer[pos++] & 255) << 8) | (dataBuffer[pos++] & 255);
			int bit = 6;
			for (;;) {
				int cur = bit;
				bit = cur - 1;
				if (cur <= 0)
					break;
				creature.stats[bit] = (byte) ((packed >> (bit << 2)) & 15);
			}
			// The high nibble n becomes the single-bit role mask 1 << n, and the low nibble
			// becomes the appearance.
			creature.naturalRole = (1 << ((dataBuffer[pos] & 240) >> 4));
			creature.appearance = (dataBuffer[pos++] & 15);
			creature.extraRoles = dataBuffer[pos++];
			try {
				// readUTF expects the 2-byte length prefix, so len + 2 bytes are passed.
				int len = ((dataBuffer[pos] & 255) << 8)
						| (dataBuffer[pos + 1] & 255);
				len += 2;
				creature.label = DataInputStream
						.readUTF(new DataInputStream(new ByteArrayInputStream(
								dataBuffer, pos, len)));
			} catch (Throwable e) {
				System.err.println("Error while loading player's name: "
						+ e.toString());
			}
			// A roll of 1 takes kind 0 while its quota lasts and 2 takes kind 2; anything else, or
			// an exhausted quota, gives kind 1.
			int roll = FixedMath.nextRandom(3);
			if (kind0Left > 0 && roll == 1) {
				creature.kindCode = 0;
				kind0Left--;
			} else if (kind2Left > 0 && roll == 2) {
				creature.kindCode = 2;
				kind2Left--;
			} else {
				creature.kindCode = 1;
			}
		} while (0 != idx);
		// Runs once the squad is complete, since it may swap players between starting and reserve
		// slots.
		assignPositions();
		clearBuffers();
	}


	/**
	 * Builds a kit image from a /q template patched with 45 bytes from +67 of the team record.
	 * Bits 20 and 21 of the stats value choose one of four kitImageRanges templates.
	 */
	public static final Image getTeamImage(int teamIndex) {
		openResource("/o");
		// The /o chunk is read and its stream closed before /q is opened.
		loadDataChunk(matchTeams[teamIndex][0] + 67, 45);
		closeStream();
		int kit = (matchTeams[teamIndex][3] >> 20) & 3;
		openResource("/q");
		loadIndexData(GameSettings.kitImageRanges[kit][0],
				GameSettings.kitImageRanges[kit][1]);
		// The patch goes to offset 44, and its CRC right after it, at 44 + 45 = 89.
		System.arraycopy(dataBuffer2, 0, dataBuffer, 44, 45);
		Image image = createCrcImage(89);
		clearBuffers();
		return image;
	}


	/**
	 * Fills GameSettings.teamColors from eight 6-byte entries read at 16686 of the resource left
	 * open by the earlier loading steps.
	 */
	private static final void loadTeamColors() {
		int home = ((matchTeams[0][4] >> (homeKit << 2)) & 7) * 6;
		int away;
		// Each 3-bit colour index selects a 6-byte entry holding two 24-bit values. If the away
		// choice equals home, the away team's other slot is used, so awayKit must be 0 or 1.
		if ((away = ((matchTeams[1][4] >> (awayKit << 2)) & 7) * 6) == home)
			away = ((matchTeams[1][4] >> ((1 - awayKit) << 2)) & 7) * 6;
		// This read must come after the earlier reads of the same stream, since offsets only go
		// forward.
		loadDataChunk(16686, 48);
		GameSettings.teamColors[0] = ((dataBuffer2[home] & 255) << 16)
				| ((dataBuffer2[home + 1] & 255) << 8)
				| (dataBuffer2[home + 2] & 255);
		GameSettings.teamColors[1] = ((dataBuffer2[home + 3] & 255) << 16)
				| ((dataBuffer2[home + 4] & 255) << 8)
				| (dataBuffer2[home + 5] & 255);
		GameSettings.teamColors[2] = ((dataBuffer2[away] & 255) << 16)
				| ((dataBuffer2[away + 1] & 255) << 8)
				| (dataBuffer2[away + 2] & 255);
		GameSettings.teamColors[3] = ((dataBuffer2[away + 3] & 255) << 16)
				| ((dataBuffer2[away + 4] & 255) << 8)
				| (dataBuffer2[away + 5] & 255);
	}


	/**
	 * Reads size bytes at offset of the open resource into dataBuffer and decodes them as one
	 * image.
	 */
	public static final Image loadImage(int offset, int size) {
		loadIndexData(offset, size);
		return Image.createImage(dataBuffer, 0, dataBuffer.length);
	}


	/**
	 * Copies len bytes from dataBuffer2[src] into the template in dataBuffer at dst, then writes
	 * the CRC at dst + len and decodes the result.
	 */
	public static final Image extractImage(int dst, int src, int len) {
		System.arraycopy(dataBuffer2, src, dataBuffer, dst, len);
		return createCrcImage(dst + len);
	}


	/**
	 * Returns record 1 of store name in a buffer sized for it: 20 bytes for "cnf", otherwise the
	 * size kept in the settings, so loadConfig must have run first. An empty store yields the
	 * current settings from buildConfig, which are also written to "cnf". Any failure leaves the
	 * zero-filled buffer.
	 */
	private static final byte[] loadRecord(String name) {
		byte[] data;
		if (name.equals("cnf"))
			data = new byte[20];
		else if (name.equals("cup"))
			data = new byte[cupRecordSize];
		else if (name.equals("ml"))
			data = new byte[divisionsRecordSize];
		else
			data = new byte[leagueRecordSize];
		try {
			recordStore = RecordStore.openRecordStore(name, true);
			if (recordStore.getNumRecords() > 0)
				recordStore.getRecord(1, data, 0);
			else {
				recordStore.closeRecordStore();
				data = buildConfig();
				saveRecord("cnf", data, 20);
			}
			recordStore.closeRecordStore();
		} catch (Throwable e) {
		}
		return data;
	}


	/**
	 * Each store keeps its data in record 1, overwritten when present and added otherwise;
	 * failures are ignored.
	 */
	private static final void saveRecord(String name, byte[] data, int len) {
		try {
			recordStore = RecordStore.openRecordStore(name, true);
			if (recordStore.getNumRecords() > 0)
				recordStore.setRecord(1, data, 0, len);
			else
				recordStore.addRecord(data, 0, len);
			recordStore.closeRecordStore();
		} catch (Throwable e) {
		}
	}


	/**
	 * Deleting a store that does not exist throws inside and is ignored.
	 */
	private static final void deleteRecord(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Throwable e) {
		}
	}


	/**
	 * The first 16 bytes of /m are the eight list offsets, and bytes 16 to 1044 decode as the
	 * category portrait strip used by drawPortrait. Badges come from the first 3600 bytes of /n.
	 */
	private static final void loadTeamIndex() {
		openResource("/m");
		loadIndexData(0, 1045);
		closeStream();
		int pos = 0;
		teamListOffsets = new int[8];
		for (int k = 0; k < 8; k++) {
			teamListOffsets[k] = ((dataBuffer[pos++] & 255) << 8)
					| (dataBuffer[pos++] & 255);
		}
		categoryStrip = Image.createImage(dataBuffer, 16, 1029);
		clearBuffers();
		openResource("/n");
		badgeStrip = loadImage(0, 3600);
		clearBuffers();
	}


	/**
	 * Copies one team record from the /o block in dataBuffer; loadTeamList fills the same five
	 * fields for each team.
	 */
	private static final void loadTeam(int slot, int pos) {
		matchTeams[slot] = new int[5];
		matchTeams[slot][0] = pos;
		matchTeams[slot][1] = dataBuffer[pos + 0] & 255;
		// The shift by 6 puts the record's group and member into bits 8 to 11 and 6 to 7, the
		// layout decodeIndex uses once 0x1000 is set. Byte 9 gives 576, read back as group 2,
		// member 1.
		matchTeams[slot][2] = (dataBuffer[pos + 112] & 255) << 6;
		matchTeams[slot][3] = ((dataBuffer[pos + 113] & 255) << 16)
				| ((dataBuffer[pos + 1 + 113] & 255) << 8)
				| (dataBuffer[pos + 2 + 113] & 255);
		matchTeams[slot][4] = dataBuffer[pos + 148] & 255;
		try {
			// Two UTF names follow at +149, each with a 2-byte length; the first goes to [2 *
			// slot] and the second to [2 * slot + 1].
			pos += 149;
			int nameLen = ((dataBuffer[pos] & 255) << 8)
					| (dataBuffer[pos + 1] & 255);
			nameLen += 2;
			matchTeamNames[slot << 1] = DataInputStream
					.readUTF(new DataInputStream(new ByteArrayInputStream(
							dataBuffer, pos, nameLen)));
			pos += nameLen;
			nameLen = ((dataBuffer[pos] & 255) << 8)
					| (dataBuffer[pos + 1] & 255);
			nameLen += 2;
			matchTeamNames[(slot << 1) + 1] = DataInputStream
					.readUTF(new DataInputStream(new ByteArrayInputStream(
							dataBuffer, pos, nameLen)));
		} catch (Throwable e) {
			System.err.println("Error while loading team's name: "
					+ e.toString());
		}
	}


	/**
	 * Builds teamListData (five ints per team, as loadTeam stores them) and teamNames (two per
	 * team) for list listIndex. The list is read from /m into dataBuffer and the records from /o
	 * into dataBuffer2.
	 */
	private static void loadTeamList(int listIndex) {
		openResource("/m");
		loadIndexData(1045, 642);
		closeStream();
		teamListSize = dataBuffer[teamListOffsets[listIndex]];
		// The arrays are sized for the whole stored list, and list 5 is trimmed afterwards.
		String[] names = new String[teamListSize << 1];
		int[] values = new int[teamListSize * 5];
		int pos = teamListOffsets[listIndex] + 1, outPos = 0, nameIdx = 0;
		openResource("/o");
		loadDataChunk(0, 23037);
		closeStream();
		// A locked team of list 5 still moves pos past its two offset bytes, so later entries stay
		// aligned.
		for (int i = 0; i < teamListSize; i++)
			if (listIndex == 5 && (unlockFlags & 1 << i) == 0)
				pos += 2;
			else {
				int rec = ((dataBuffer[pos++] & 255) << 8)
						| (dataBuffer[pos++] & 255);
				values[outPos++] = rec;
				values[outPos++] = dataBuffer2[rec + 0] & 255;
				values[outPos++] = (dataBuffer2[rec + 112] & 255) << 6;
				values[outPos++] = ((dataBuffer2[rec + 113] & 255) << 16)
						| ((dataBuffer2[rec + 1 + 113] & 255) << 8)
						| (dataBuffer2[rec + 2 + 113] & 255);
				values[outPos++] = dataBuffer2[rec + 148] & 255;
				try {
					int nameLen;
					rec += 149;
					nameLen = ((dataBuffer2[rec] & 255) << 8)
							| (dataBuffer2[rec + 1] & 255);
					nameLen += 2;
					names[nameIdx << 1] = DataInputStream
							.readUTF(new DataInputStream(
									new ByteArrayInputStream(dataBuffer2, rec,
											nameLen)));
					rec += nameLen;
					nameLen = ((dataBuffer2[rec] & 255) << 8)
							| (dataBuffer2[rec + 1] & 255);
					nameLen += 2;
					names[(nameIdx << 1) + 1] = DataInputStream
							.readUTF(new DataInputStream(
									new ByteArrayInputStream(dataBuffer2, rec,
											nameLen)));
				} catch (Throwable e) {
					System.err.println("Error while loading team's name: "
							+ e.toString());
				}
				nameIdx++;
			}
		clearBuffers();
		if (listIndex == 5) {
			// teamListSize changes from the stored count to the number of teams kept, and the arrays
			// are cut to that size.
			teamListSize = nameIdx;
			teamNames = new String[teamListSize << 1];
			teamListData = new int[teamListSize * 5];
			int j = 0;
			for (int rec = 0; rec < teamListSize; rec++) {
				// The left-hand index is evaluated before j++, so each statement copies values[j]
				// into teamListData[j]; five copies move one team's record.
				teamListData[j] = values[j++];
				teamListData[j] = values[j++];
				teamListData[j] = values[j++];
				teamListData[j] = values[j++];
				teamListData[j] = values[j++];
				teamNames[rec << 1] = names[rec << 1];
				teamNames[(rec << 1) + 1] = names[(rec << 1) + 1];
			}
		} else {
			teamNames = names;
			teamListData = values;
		}
	}


	/**
	 * Reads 66 bytes (two 33-byte kits) at +1 of each side's record into dataBuffer2: home at 0
	 * and away at 66. The lower offset is read first because the stream only skips forward, and
	 * equal offsets reuse one read.
	 */
	private static final void loadKitImages() {
		openResource("/o");
		homeKitImages = new Image[4];
		awayKitImages = new Image[4];
		dataBuffer2 = new byte[132];
		int home = matchTeams[0][0] + 1;
		int away = matchTeams[1][0] + 1;
		if (home >= away) {
			System.arraycopy(readChunk(away, 66), 0, dataBuffer2, 66, 66);
			if (away == home)
				System.arraycopy(dataBuffer2, 66, dataBuffer2, 0, 66);
			else
				System.arraycopy(readChunk(home, 66), 0, dataBuffer2, 0, 66);
		} else {
			System.arraycopy(readChunk(home, 66), 0, dataBuffer2, 0, 66);
			System.arraycopy(readChunk(away, 66), 0, dataBuffer2, 66, 66);
		}
		closeStream();
		openResource("/q");
		// The first template (bytes 0 to 637 of /q) gets all 33 bytes of each kit at offset 59;
		// the second (638 to 859) gets the first 27 bytes at 50. Indexes 0 and 1 are kits 0 and 1
		// from the first template, 2 and 3 from the second.
		loadIndexData(0, 638);
		homeKitImages[0] = extractImage(59, 0, 33);
		homeKitImages[1] = extractImage(59, 33, 33);
		awayKitImages[0] = extractImage(59, 66, 33);
		awayKitImages[1] = extractImage(59, 99, 33);
		loadIndexData(638, 222);
		homeKitImages[2] = extractImage(50, 0, 27);
		homeKitImages[3] = extractImage(50, 33, 27);
		awayKitImages[2] = extractImage(50, 66, 27);
		awayKitImages[3] = extractImage(50, 99, 27);
		clearBuffers();
	}


	/**
	 * Shared input for list screens. Confirm goes to the row's target, back goes to
	 * previousScreen, left and right cycle an option row, and up and down move the selection. It
	 * returns at once when selectedIndex is past the last row, which happens when every row is
	 * locked.
	 */
	private static final void handleInput() {
		if (selectedIndex >= listRows)
			return;
		// base is taken before up or down move the selection, so the sound check below still
		// refers to the row that was highlighted.
		int base = selectedIndex * 3;
		if (actionState == 1)
			setState(menuEntries[base + 2]);
		else if (actionState == 2)
			setState(previousScreen);
		else if ((pressedKeys & 8) != 0
				&& (menuEntries[base + 1] & 2147483647) == 1)
			if (menuEntries[base + 2] == 16)
				buttonIndex = ++buttonIndex % 12;
			else {
				activeOptions[0]++;
				// Option positions run from 1 to length-1, with slot 0 holding the position.
				// Entries 108 and 260 lose the last option unless unlockFlags bit 16 or bit 20 is
				// set. Example: length 5 gives 1..4, or 1..3 while locked.
				if (activeOptions[0] >= activeOptions.length
						|| (activeOptions[0] >= activeOptions.length - 1 && ((menuEntries[base] == 108 && (unlockFlags & 65536) == 0) || (menuEntries[base] == 260 && (unlockFlags & 1048576) == 0))))
					activeOptions[0] = 1;
			}
		else if ((pressedKeys & 4) != 0
				&& (menuEntries[base + 1] & 2147483647) == 1)
			if (menuEntries[base + 2] == 16) {
				// Row target 16 steps buttonIndex through 0 to 11 in both directions, wrapping at
				// each end.
				buttonIndex--;
				if (buttonIndex < 0)
					buttonIndex = 11;
			} else {
				// Going below choice 1 wraps to the last choice, or to the one before it while 108
				// or 260 is still locked.
				activeOptions[0]--;
				if (activeOptions[0] < 1)
					if ((menuEntries[base] == 108 && (unlockFlags & 65536) == 0)
							|| (menuEntries[base] == 260 && (unlockFlags & 1048576) == 0))
						activeOptions[0] = activeOptions.length - 2;
					else
						activeOptions[0] = activeOptions.length - 1;
			}
		else if ((pressedKeys & 32) != 0) {
			// In demo mode locked rows are skipped; the loop needs at least one unlocked row to
			// end.
			do {
				selectedIndex++;
				if (selectedIndex >= listRows)
					selectedIndex = 0;
			} while (demoMode
					&& (menuEntries[selectedIndex * 3 + 1] & Integer.MIN_VALUE) != 0);
			// selectRowOptions points activeOptions at the new row's table, or clears it.
			selectRowOptions(selectedIndex);
		} else if ((pressedKeys & 16) != 0) {
			do {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = listRows - 1;
			} while (demoMode
					&& (menuEntries[selectedIndex * 3 + 1] & Integer.MIN_VALUE) != 0);
			selectRowOptions(selectedIndex);
		}
		// On the sound row (label 258), left or right applies the new choice at once: option 214
		// stops sound, and any other plays track 0.
		if ((pressedKeys & 12) != 0 && menuEntries[base] == 258)
			if (activeOptions[activeOptions[0]] == 214)
				SoundMidlet.requestStop();
			else
				SoundMidlet.playTrack(0, 1);
	}


	/**
	 * Draws rows firstVisibleRow to firstVisibleRow + rows - 1 of teamRanking: rank, badge, name
	 * and seven stat columns 20 pixels wide from x 36, each row 24 pixels tall.
	 */
	private static final void drawStandings(int rows, int top) {
		int rowHeight = rows * 24;
		graphics.setColor(3819834);
		graphics.fillRect(0, top, 176, 14 + rowHeight);
		graphics.setColor(9016201);
		graphics.fillRect(0, top + 1, 176, 1);
		graphics.setColor(7042411);
		graphics.fillRect(0, top + 2, 176, 11);
		// The heading shows labels[105] and the number of the next round, roundsPlayed + 1.
		drawText(labels[105] + ' '
				+ String.valueOf(roundsPlayed + 1), 2, top + 7, 6);
		int x = 36;
		for (int col = 0; col < 7; col++) {
			drawText(labels[columnLabelIds[col]], x + 10, top + 7, 3);
			if ((col & 1) != 0)
				graphics.setColor(12297313);
			else
				graphics.setColor(15062438);
			graphics.fillRect(x, top + 14, 20, rowHeight);
			x += 20;
		}
		int y = top + 14;
		for (int row = 0; row < rows; row++) {
			int idx = firstVisibleRow + row;
			String rank;
			// For type 9 the ranks restart every four rows, one block per group, so index 5 shows
			// rank 2.
			if (competitionType == 9)
				rank = String.valueOf((firstVisibleRow + row & 3) + 1);
			else
				rank = String.valueOf(firstVisibleRow + row + 1);
			drawText(rank + ".",
					14, y + 14, 40);
			// The badge frame comes from the team's teamInfo entry, and the name from teamNames,
			// one per team in competitions.
			drawBadge(15, y + 2, teamInfo[teamRanking[idx] * 3 + 1]);
			drawText(teamNames[teamRanking[idx]], 23, y + 14, 17);
			int cx = 36;
			for (int cell = 0; cell < 7; cell++) {
				// Team 0's row is highlighted. teamStats holds 8 values per team, but only 7 are
				// shown.
				if (teamRanking[idx] == 0) {
					if ((cell & 1) != 0)
						graphics.setColor(6662842);
					else
						graphics.setColor(8766418);
					graphics.fillRect(cx, y, 20, 24);
					graphics.setColor(9008440);
				}
				drawText(
						String.valueOf(teamStats[(teamRanking[idx] << 3) + cell]),
						cx + 10, y + 12, 3);
				cx += 20;
			}
			graphics.setColor(9008440);
			graphics.fillRect(36, y + 23, 176, 1);
			y += 24;
		}
		// The divider lies directly under the table, 14 + rows * 24 pixels below top.
		drawDivider(0, top + 13 + rowHeight + 1, 176);
	}


	/**
	 * Draws the softkeys and sets actionState: 1 when bit 1 or 512 is pressed with confirm shown,
	 * 2 when bit 256 is pressed with back shown. With requireIdle, confirm is offered only on rows
	 * whose flags are 0 apart from bit 31, so option rows hide it.
	 */
	public static final void drawMenuButtons(boolean requireIdle) {
		actionState = 0;
		if (confirmLabel != -1
				&& (!requireIdle || (menuEntries[selectedIndex * 3 + 1] & Integer.MAX_VALUE) == 0)) {
			graphics.drawImage(softkeyImage, 176, 208, 40);
			drawText(labels[confirmLabel], 171, 206, 40);
			if ((pressedKeys & 513) != 0) {
				actionState = 1;
				SoundMidlet.playTrack(0, 1);
			}
		}
		if (backLabel != -1) {
			drawRegionAligned(graphics, softkeyImage, 0, 0, 44, 12, 2, 0, 208,
					36);
			drawText(labels[backLabel], 5, 206, 36);
			// Back is checked after confirm, so when both arrive in one frame actionState ends at
			// 2.
			if ((pressedKeys & 256) != 0) {
				actionState = 2;
				if (backLabel == 1)
					SoundMidlet.playTrack(1, 1);
			}
		}
	}


	/**
	 * Option rows other than 16 point activeOptions at their optionTables row. All other rows
	 * clear it, so left and right never change a table for them.
	 */
	private static final void selectRowOptions(int index) {
		if (index >= listRows)
			return;
		int base = index * 3;
		if ((menuEntries[base + 1] & 2147483647) == 1
				&& menuEntries[base + 2] != 16)
			activeOptions = optionTables[menuEntries[base + 2]];
		else
			activeOptions = null;
	}


	/**
	 * Returns the first name of team teamA of list 5, and of teamB unless it is -1, each followed
	 * by '|', the line separator of drawWrapped. A failed first read yields an empty string.
	 */
	private static final String getTeamLabel(int teamA, int teamB) {
		openResource("/m");
		loadIndexData(1045, 642);
		int indexA = teamListOffsets[5] + 1 + (teamA << 1);
		// +149 skips to the names inside the /o record.
		int recA = (((dataBuffer[indexA] & 255) << 8) | (dataBuffer[indexA + 1] & 255)) + 149;
		int recB;
		if (teamB != -1) {
			int indexB = teamListOffsets[5] + 1 + (teamB << 1);
			recB = (((dataBuffer[indexB] & 255) << 8) | (dataBuffer[indexB + 1] & 255)) + 149;
		} else
			recB = -1;
		// dataBuffer is about to be replaced by the /o block, so both record offsets are taken
		// from the /m list first.
		openResource("/o");
		loadIndexData(0, 23037);
		closeStream();
		String label;
		int nameLenA = ((dataBuffer[recA] & 255) << 8)
				| (dataBuffer[recA + 1] & 255);
		nameLenA += 2;
		try {
			label = DataInputStream
							.readUTF(new DataInputStream(
									new ByteArrayInputStream(dataBuffer, recA,
											nameLenA))) + '|';
		} catch (Throwable e) {
			label = "";
		}
		if (teamB != -1) {
			int nameLenB = ((dataBuffer[recB] & 255) << 8)
					| (dataBuffer[recB + 1] & 255);
			nameLenB += 2;
			try {
				label = label
						+ DataInputStream
								.readUTF(new DataInputStream(
										new ByteArrayInputStream(dataBuffer,
												recB, nameLenB))) + '|';
			} catch (Throwable e) {
			}
		}
		clearBuffers();
		return label;
	}
  public static int inputState;


  public static int inputEvent;


  private static int tickCount;


  private static String awardText;


  /**
   * Sub-competition selector: -1 outside competitions, saved in the high nibble of a record's
   * first byte and tested by the routing of many screens.
   */
  private static int competitionId;


  /**
   * Glyph map paired with activeFont.
   */
  public static byte[] charMap;


  /**
   * Height of frame 0 of the active font, used as the line height in all text layout.
   */
  public static int fontHeight;


  /**
   * Top of the vertical band that drawWrapped clips to and scrollLabel scrolls in; setClipRange
   * sets it together with clipHeight.
   */
  private static int clipTop;


  private static int clipHeight;


  /**
   * Rounds in the whole competition, set by initCompetition.
   */
  private static int totalRounds;


  /**
   * True while the player's team is in the upper of the two divisions.
   */
  private static boolean topDivision;


  /**
   * Set by checkUnlocks when a divisions season ends with promotion or relegation;
   * leaveCompetitionResult clears it.
   */
  private static boolean divisionChanged;


  /**
   * Requested screen; runStateMachine switches when it differs from activeScreen.
   */
  public static int nextScreen;


  /**
   * Screen to show after a notice screen (49, 50 or 54) closes.
   */
  public static int pendingScreen;


  /**
   * The pendingScreen value to restore when that notice is left.
   */
  public static int backScreen;


  /**
   * Page or slot cursor reused by the controls help, About, trophy cabinet and result screens.
   */
  private static int levelCursor;


  /**
   * Rows of the current grid: portrait rows in drawGrid, badge rows in the team list.
   */
  private static int gridRows;


  /**
   * Category shown in the first portrait of the grid, 0 or 1.
   */
  private static int firstCategory;


  /**
   * Awards new unlockFlags bits after a match and queues the notice screens. match is true when
   * the competition has just ended. Each new award adds a line to text, and the final part saves
   * and builds awardText only if a bit changed.
   */
  private static final void checkUnlocks(boolean match) {
    int oldFlags = unlockFlags;
    String text = "";

    // unlockFlags is a bitmask of earned awards. Each test checks that the bit is still clear and
    // then sets it, so each message is appended at most once.
    if ((unlockFlags & 131072) == 0 && GameSettings.scores[GameSettings.playerSide] > GameSettings.scores[1 - GameSettings.playerSide]) {
      unlockFlags |= 131072;
      text = text + labels[6] + '|';
    }

    if ((unlockFlags & 262144) == 0 && GameSettings.scores[GameSettings.playerSide] - GameSettings.scores[1 - GameSettings.playerSide] > 2) {
      unlockFlags |= 262144;
      text = text + labels[7] + '|';
    }

    // Scans the goal list from the end. Three entries by the same creature of the player's side,
    // with no other scorer of that side between them, set bit 524288. Goals by the other side do
    // not break the run.
    if ((unlockFlags & 524288) == 0) {
      int run = 0;
      Creature lastObj = null;
      int goalIdx = GameSettings.scorers.length;

      while (goalIdx-- > 0) {
        Creature scorer;

        if ((scorer = GameSettings.scorers[goalIdx]) != null && scorer.side == GameSettings.playerSide) {
          if (scorer != lastObj) {
            run = 1;
            lastObj = scorer;
          } else if (++run == 3) {
            unlockFlags |= 524288;
            text = text + labels[8] + '|';
            break;
          }
        }
      }
    }

    if (match) {
      // A cup counts as won when team 0's win count in the knockout layout reaches totalRounds, or
      // totalRounds - 3 for competitionId above 5, whose first three rounds are groups. A league
      // or division counts as won when team 0 ranks first.
      boolean done = competitionType == 9
          ? (competitionId > 5 ? teamStats[0] == totalRounds - 3 : teamStats[0] == totalRounds)
          : teamRanking[0] == 0;

      if (done) {
        // Bit 1048576 also unlocks the last choice of menu row 260 in handleInput.
        if ((unlockFlags & 1048576) == 0) {
          unlockFlags |= 1048576;
          text = text + labels[10] + '|';
        }

        // Winning with choice 3 of row 1 adds bit 65536, which unlocks the last choice of menu row
        // 108 in handleInput.
        if ((unlockFlags & 65536) == 0 && optionTables[1][0] == 3) {
          unlockFlags |= 65536;
          text = text + labels[9] + '|';
        }

        // Each chain awards at most one team per call: the first one whose bit is still clear for
        // this competitionId.
        if (competitionType == 9) {
          if ((unlockFlags & 512) == 0 && competitionId == 2) {
            unlockFlags |= 512;
            text = text + getTeamLabel(9, -1);
          } else if ((unlockFlags & 2048) == 0 && competitionId == 1) {
            unlockFlags |= 2048;
            text = text + getTeamLabel(11, -1);
          } else if ((unlockFlags & 4096) == 0 && competitionId == 4) {
            unlockFlags |= 4096;
            text = text + getTeamLabel(12, -1);
          } else if ((unlockFlags & 2) == 0 && competitionId == 3) {
            unlockFlags |= 2;
            text = text + getTeamLabel(1, -1);
          } else if ((unlockFlags & 256) == 0 && competitionId == 5) {
            unlockFlags |= 256;
            text = text + getTeamLabel(8, -1);
          } else if ((unlockFlags & 1024) == 0 && competitionId == 6) {
            unlockFlags |= 1024;
            text = text + getTeamLabel(10, -1);
          } else if ((unlockFlags & 64) == 0 && competitionId == 7) {
            unlockFlags |= 64;
            text = text + getTeamLabel(6, -1);
          } else if ((unlockFlags & 128) == 0 && competitionId == 8) {
            unlockFlags |= 128;
            text = text + getTeamLabel(7, -1);
          }
        } else if (competitionType == 8) {
          if ((unlockFlags & 1) == 0 && competitionId == 7) {
            unlockFlags |= 1;
            text = text + getTeamLabel(0, -1);
          } else if ((unlockFlags & 4) == 0 && competitionId == 1) {
            unlockFlags |= 4;
            text = text + getTeamLabel(2, -1);
          } else if ((unlockFlags & 8) == 0 && competitionId == 2) {
            unlockFlags |= 8;
            text = text + getTeamLabel(3, -1);
          } else if ((unlockFlags & 16) == 0 && competitionId == 3) {
            unlockFlags |= 16;
            text = text + getTeamLabel(4, -1);
          } else if ((unlockFlags & 32) == 0 && competitionId == 4) {
            unlockFlags |= 32;
            text = text + getTeamLabel(5, -1);
          }
        } else if ((unlockFlags & 32768) == 0 && competitionId == 5) {
          unlockFlags |= 32768;
          text = text + getTeamLabel(15, -1);
        } else if ((unlockFlags & 24576) == 0 && competitionId == 7) {
          unlockFlags |= 24576;
          text = text + getTeamLabel(13, 14);
        }

        // Queues screen 49. backScreen keeps the old pendingScreen and pendingScreen takes the
        // original target; leaveCompetitionResult later restores pendingScreen from backScreen.
        hintId = 42;
        backScreen = pendingScreen;
        pendingScreen = nextScreen;
        nextScreen = 49;
      }
    } else if (roundsPlayed == totalRounds && competitionType == 10) {
      if (!topDivision && (teamRanking[0] == 0 || teamRanking[1] == 0)) {
        divisionChanged = true;
        hintId = 42;
        backScreen = pendingScreen;
        pendingScreen = nextScreen;
        nextScreen = 49;
      } else if (topDivision && (teamRanking[9] == 0 || teamRanking[8] == 0)) {
        divisionChanged = true;
        hintId = 290;
        backScreen = pendingScreen;
        pendingScreen = nextScreen;
        nextScreen = 49;
      }
    }

    if (unlockFlags != oldFlags) {
      saveConfig();
      awardText = labels[5] + '|' + text;

      if (nextScreen != 49) {
        hintId = 42;
        backScreen = pendingScreen;
        pendingScreen = nextScreen;
        nextScreen = 50;
      }
    }
  }


  private static final int readUnsignedShort(int offset, int index) {
    int pos = offset + 1 + (index << 1);
    return (dataBuffer[pos++] & 255) << 8 | dataBuffer[pos] & 255;
  }


  private static final void drawPanel(int top, int maxHeight) {
    int height;

    if (barHeight > maxHeight) {
      height = maxHeight;
      clipHeight = maxHeight - 2;
    } else {
      height = barHeight + 10;
      clipHeight = 208;
    }

    graphics.setColor(13948852);
    graphics.fillRect(0, top, 176, height);
    drawDivider(0, top + height, 176);
  }


  private static final void drawTextPanel(int top, int bottom) {
    drawPanel(top, bottom);
    drawWrapped(labels[textLabelId], '|', 88, textTop + 1, 17);
  }


  private static final void selectControlsText(int col, int row) {
    // controlPageRanges holds (start, count) pairs grouped four ints per col and two per row. For
    // example, col 2 and row 2 read indices 6 and 7. levelCursor is clamped to count - 1.
    int idx = (col - 1 << 2) + (row - 1 << 1);
    int limit = controlPageRanges[idx + 1];

    if (levelCursor >= limit) {
      levelCursor = limit - 1;
    }

    textLabelId = controlPageRanges[idx] + levelCursor;
    barHeight = measureLines(labels[textLabelId], '|');
    textTop = 71;
    screenTimer = 24;
  }


  private static final void setScrollText(int labelId, int top) {
    textLabelId = labelId;
    barHeight = measureLines(labels[textLabelId], '|');
    textTop = top;
    screenTimer = 24;
  }


  private static final void setHelpText(int index) {
    textLabelId = optionTables[10][index];

    switch (textLabelId) {
      case 155 -> barHeight = 16 + fontHeight * 3;
      case 159 -> barHeight = measureLines(labels[159], '|') + 16
          + measureLines(labels[160], '|') + 16 + measureLines(labels[161], '|');
      default -> barHeight = measureLines(labels[textLabelId], '|');
    }

    textTop = 40;
    screenTimer = 24;
  }


  private static final int positionLabelId(int mask) {
    if (1 == mask) {
      return 230;
    }
    if (2 == mask) {
      return 227;
    }
    if (4 == mask) {
      return 233;
    }
    if (8 == mask) {
      return 229;
    }
    if (16 == mask) {
      return 234;
    }
    if (32 == mask) {
      return 232;
    }
    if (128 == mask) {
      return 235;
    }
    if (64 == mask) {
      return 228;
    }
    return 0;
  }


  private static final int firstBitGroup(int mask) {
    if ((mask & 1) != 0) {
      return 0;
    } else if ((mask & 6) != 0) {
      return 1;
    } else if ((mask & 56) != 0) {
      return 2;
    } else {
      return (mask & 192) != 0 ? 3 : 0;
    }
  }


  public static final void swapSlots(int slotA, int slotB) {
    Creature playerA = squadPlayers[slotA];
    squadPlayers[slotA].squadIndex = slotB;
    squadPlayers[slotB].squadIndex = slotA;
    squadPlayers[slotA] = squadPlayers[slotB];
    squadPlayers[slotB] = playerA;
  }


  private static final void loadTrophy(boolean unlocked) {
    int trophyBit = 0;
    openResource("/k");

    if (competitionType == 8) {
      switch (competitionId) {
        case 7:
          trophyImage = loadImage(6467, 950);

          if (unlocked) {
            hintId = 36;
          } else {
            hintId = 205;
          }

          trophyBit = 1;
          break;

        default:
          trophyImage = loadImage(5510, 957);

          switch (competitionId) {
            case 1:
              if (unlocked) {
                hintId = 25;
              } else {
                hintId = 174;
              }

              trophyBit = 2;
              break;

            case 2:
              if (unlocked) {
                hintId = 30;
              } else {
                hintId = 176;
              }

              trophyBit = 4;
              break;

            case 3:
              if (unlocked) {
                hintId = 33;
              } else {
                hintId = 177;
              }

              trophyBit = 8;
              break;

            case 4:
              if (unlocked) {
                hintId = 38;
              } else {
                hintId = 179;
              }

              trophyBit = 16;
              break;
          }

      }
    } else if (competitionType == 10) {
      if (divisionChanged) {
        if (!topDivision) {
          trophyImage = loadImage(8302, 741);
        }
      } else {
        switch (competitionId) {
          case 7:
            trophyImage = loadImage(9043, 1016);
            trophyBit = 8192;

            if (unlocked) {
              hintId = 35;
            } else {
              hintId = 275;
            }

            break;

          default:
            trophyImage = loadImage(7417, 885);
            trophyBit = 16384;

            if (unlocked) {
              hintId = 34;
            } else {
              hintId = 272;
            }

        }
      }
    } else {
      switch (competitionId) {
        case 5:
          trophyImage = loadImage(10981, 554);

          if (unlocked) {
            hintId = 27;
          } else {
            hintId = 93;
          }

          trophyBit = 256;
          break;

        case 6:
          trophyImage = loadImage(10059, 922);

          if (unlocked) {
            hintId = 26;
          } else {
            hintId = 92;
          }

          trophyBit = 128;
          break;

        case 7:
          trophyImage = loadImage(11535, 674);

          if (unlocked) {
            hintId = 31;
          } else {
            hintId = 101;
          }

          trophyBit = 32;
          break;

        case 8:
          trophyImage = loadImage(12209, 855);

          if (unlocked) {
            hintId = 28;
          } else {
            hintId = 100;
          }

          trophyBit = 64;
          break;

        default:
          trophyImage = loadImage(13064, 655);

          switch (competitionId) {
            case 1:
              if (unlocked) {
                hintId = 24;
              } else {
                hintId = 91;
              }

              trophyBit = 512;
              break;

            case 2:
              if (unlocked) {
                hintId = 29;
              } else {
                hintId = 94;
              }

              trophyBit = 1024;
              break;

            case 3:
              if (unlocked) {
                hintId = 32;
              } else {
                hintId = 95;
              }

              trophyBit = 2048;
              break;

            case 4:
              if (unlocked) {
                hintId = 37;
              } else {
                hintId = 96;
              }

              trophyBit = 4096;
          }
      }
    }

    if (unlocked) {
      // The bit is recorded only when unlocked. loadTrophyPreview later tests bit levelCursor of
      // trophyFlags to choose between the level's own image and the default one.
      trophyFlags |= trophyBit;
    }

    clearBuffers();
  }


  private static final void chooseHintId() {
    switch (competitionType) {
      case 8:
        hintId = 180;
        break;

      case 9:
        hintId = 98;
        break;

      case 10:
        hintId = 271;
        break;

      default:
        hintId = 200;
    }
  }


  private static final int cupTrophyFrame() {
    switch (competitionId) {
      case 5:
        return 1;

      case 6:
        return 0;

      case 7:
        return 2;

      case 8:
        return 3;

      default:
        return 4;
    }
  }


  private static final void buildPauseMenu() {
    int[] src;
    int len;

    if (competitionType == 34) {
      if (!tutorialFromOffer) {
        src = menuTables[18];
        len = src.length;
        // The array is sized for exactly one triple whose first value is 256. If menuTables[18] held
        // none, the copy loop would run past the end.
        menuEntries = new int[len - 3];
        int out = 0;

        for (int i = 0; i < len; i += 3) {
          if (src[i] != 256) {
            menuEntries[out] = src[i];
            menuEntries[out + 1] = src[i + 1];
            menuEntries[out + 2] = src[i + 2];
            out += 3;
          }
        }
      } else {
        // This shares the menuTables[18] array itself, so writes to menuEntries change it.
        menuEntries = menuTables[18];
      }
    } else if (competitionType == 35) {
      src = menuTables[18];
      len = src.length;
      menuEntries = new int[len - 15];
      int out = 0;

      for (int i = 0; i < len; i += 3) {
        if (src[i] != 218 && src[i] != 152 && src[i] != 12 && src[i] != 256 && src[i] != 238) {
          menuEntries[out] = src[i];
          menuEntries[out + 1] = src[i + 1];
          menuEntries[out + 2] = src[i + 2];
          out += 3;
        }
      }
    } else {
      menuEntries = menuTables[17];
    }

    layoutList(-1, 4);
  }


  private static final void drawGrid(int count, int sx, int cols) {
    int rowSpan = 41;
    int gridTop = 80;
    int gridHeight = gridRows * rowSpan;
    graphics.setColor(13948852);
    graphics.fillRect(0, gridTop, 176, gridHeight);

    for (int i = 0; i < count; i++) {
      int cellX = sx + 7 + rowSpan * (i % cols);
      int cellY = gridTop + 4 + rowSpan * (i / cols);

      if (selectedIndex == i) {
        graphics.setColor(12320768);
        graphics.drawRect(cellX - 3, cellY - 3, 32, 37);
        graphics.setColor(16725525);
        graphics.drawRect(cellX - 2, cellY - 2, 30, 35);
      }

      drawPortrait(cellX, cellY, firstCategory + i);
    }

    int panelY = gridTop + gridHeight;
    drawPanel(0, panelY, 20, 176, 3);
    // categoryLabels holds pairs, and the second entry of each pair is the label for that portrait.
    int labelId = categoryLabels[(firstCategory + selectedIndex << 1) + 1];

    if (competitionId != -1) {
      switch (labelId) {
        case 178 -> labelId = 179;
        case 175 -> labelId = 176;
      }
    }

    drawText(labels[labelId], 88, panelY + 10, 3);
    // The clip shows only the left 6x9 half of arrowsImage and is then restored to the full
    // 176x208 screen.
    graphics.setClip(32, panelY + 6, 6, 9);
    graphics.drawImage(arrowsImage, 26, panelY + 6, 20);
    graphics.setClip(0, 0, 176, 208);
    drawRegionAligned(graphics, arrowsImage, 6, 0, 6, 9, 2, 138, panelY + 6, 20);
  }


  private static final Image assignTeam(int target, int source) {
    matchTeams[target] = new int[5];

    for (int k = 0; k < 5; k++) {
      // teamListData stores five ints per team, and teamNames stores two strings per team.
      matchTeams[target][k] = teamListData[source * 5 + k];
    }

    matchTeamNames[target << 1] = teamNames[source << 1];
    matchTeamNames[(target << 1) + 1] = teamNames[(source << 1) + 1];
    return createFramed(badgeStrip, matchTeams[target][1], 16, 10, 9);
  }


  // Copies one frame of a vertical strip into a new image with a black border.
  public static final Image createFramed(Image image, int frame, int width, int height, int frameHeight) {
    Image framed = Image.createImage(width + 1, height + 1);
    Graphics graphics;
    (graphics = framed.getGraphics()).drawImage(image, 1, 1 + frame * -frameHeight, 20);
    graphics.setColor(0);
    graphics.drawRect(0, 0, width, height);
    return framed;
  }


  public static final void loadCodeTables() {
    openResource("/r");
    loadIndexData(0, 808);
    closeStream();
    byte spare = 0;
    formationTable = new byte[20];
    formationLines = new byte[30];
    int pos = 0;
    int phase = 0;
    int idx = 0;

    // Each entry is three code bytes followed by a count byte.
    while (idx < 10) {
      if (phase == 0) {
        int base = idx * 3;
        formationLines[base++] = dataBuffer[pos++];
        formationLines[base++] = dataBuffer[pos++];
        formationLines[base] = dataBuffer[pos++];
        phase = 1;
        continue;
      }

      formationTable[idx] = dataBuffer[pos++];
      // The upper half of formationTable holds running start offsets, so a group's codes begin at
      // formationTable[idx + 10]. For example, counts 2, 3, 4 give starts 0, 2, 5.
      formationTable[idx + 10] = spare;
      spare += formationTable[idx];
      idx++;
      phase = 0;
    }

    // Each code set occupies 32 bytes of formationData, so the total is the summed counts times 32.
    formationData = new byte[spare * 32];

    for (int k = 0; k != formationData.length; k++) {
      formationData[k] = dataBuffer[pos++];
    }

    clearBuffers();
  }


  private static final void fillFormation(int set, int[] table) {
    int tableIdx = 0;
    table[tableIdx++] = -34;
    table[tableIdx++] = 0;
    table[tableIdx++] = 1;
    int src = set * 32;

    for (int k = 1; k < 11; k++) {
      table[tableIdx++] = formationData[src++] * 37 + 64 >> 7;
      table[tableIdx++] = formationData[src++] * 24 + 64 >> 7;
      table[tableIdx++] = 1 << formationData[src++];
    }
  }


  private static final int[] buildFormation(int slot) {
    int[] table = new int[33];
    fillFormation(decodeIndex(matchTeams[slot][2]), table);
    return table;
  }


  private static final void setFormationText(int labelId, int y) {
    textLabelId = labelId;
    barHeight = measureLines(labels[textLabelId], '|');
    textTop = y + 2;
    screenTimer = 24;
  }


  private static final void scrollLabel() {
    // Scrolling only happens when the text is taller than the clip. It waits screenTimer ticks (24
    // after a select) and moves one pixel every second frame. Once the text has fully left the
    // top, it restarts from the bottom of the clip.
    if (barHeight > clipHeight) {
      if (screenTimer == 0) {
        if (frameCounter % 2 == 0) {
          --textTop;
        }

        if (textTop + barHeight < clipTop + 1) {
          textTop = clipTop + clipHeight;
        }
      } else {
        --screenTimer;
      }
    }
  }


  // Maps a packed code to its entry in the pixel code table.
  public static final int decodeIndex(int index) {
    // Bit 4096 picks between two packings. When it is set, the group is bits 8-11 and the member
    // is bits 6-7; otherwise the group is bits 2-5 and the member is bits 0-1. The result is the
    // group's start offset (formationTable[10 + group]) plus the member. For example, 9 has bit 4096
    // clear, so group 2, member 1, giving formationTable[12] + 1.
    return (index & 4096) != 0 ? formationTable[((index & 3840) >> 8) + 10] + ((index
        & 192) >> 6) : formationTable[((index & 60) >> 2) + 10] + (index & 3);
  }


  private static final void refreshSquad() {
    if (previousScreen == 48 || previousScreen == 50 || previousScreen == 49) {
      loadPlayers(false);
      homeFormation = buildFormation(0);
    }
  }


  private static void loadTrophyPreview() {
    openResource("/k");

    // Bit levelCursor of trophyFlags marks that level as unlocked.
    if ((trophyFlags & 1 << levelCursor) != 0) {
      trophyImage = loadImage(trophyImageChunks[levelCursor][0], trophyImageChunks[levelCursor][1]);
    } else {
      trophyImage = loadImage(13719, 216);
    }

    clearBuffers();
  }


  private static final void enterSoundPrompt() {
    selectedIndex = 0;
    int[] options = optionTables[2];
    int count = options.length - 1;
    menuEntries = new int[count * 3];

    for (int i = 0; i < count; i++) {
      int base = i * 3;
      menuEntries[base] = options[1 + i];
      menuEntries[base + 1] = 0;
      menuEntries[base + 2] = -1;
    }

    layoutList(-1, 1);
    confirmLabel = 209;
    backLabel = -1;
  }


  private static final void drawSoundPrompt() {
    drawSplash();
    drawTitle(258);
    drawItemList();
    drawMenuButtons(false);

    if (actionState == 1) {
      // Slot 0 of optionTables[2] stores the chosen option plus one, and the options themselves start
      // at index 1.
      optionTables[2][0] = selectedIndex + 1;
      setState(4);
    } else {
      handleInput();
    }
  }


  private static final void leaveSoundPrompt() {
    if (optionTables[2][0] != 1) {
      SoundMidlet.requestStop();
    }
  }


  // Fills map so that map[value] is the position of value in the loaded data, -1 where absent.
  private static final void buildReverseMap(byte[] map, int offset, int count) {
    loadIndexData(offset, count);

    for (int i = 0; i < map.length; i++) {
      map[i] = -1;
    }

    for (int i = 0; i < count; i++) {
      map[dataBuffer[i] & 255] = (byte) i;
    }
  }


  public static final void setFont(Sprite font, byte[] map) {
    activeFont = font;
    charMap = map;
    fontHeight = font.getClipHeightOf(0, 0);
  }


  public static final int charWidth(char c) {
    return activeFont.getClipWidthOf(0, charMap[c]);
  }


  // Spaces and line breaks count 4 pixels; unmapped characters use the glyph of index 90.
  public static final int stringWidth(String text) {
    if (text == null) {
      return 0;
    }

    int length;

    if ((length = text.length()) == 0) {
      return 0;
    }

    char[] chars = new char[length];
    text.getChars(0, length, chars, 0);
    int width = 0;
    int i = length;

    while (i-- > 0) {
      char c;

      if ((c = chars[i]) != ' ' && c != '|') {
        byte glyph;

        if ((glyph = charMap[c]) == -1) {
          glyph = charMap[90];
        }

        width += activeFont.getClipWidthOf(0, glyph);
        continue;
      }

      width += 4;
    }

    return width + (length - 1) * -1;
  }
	public static int 				currentState;

	private static Image			mainBackImage;

	private static Image			cupBackImage;

	private static Image			managerBackImage;

	private static Image			winterImage;

	private static Image			leafImage;

	private static Image			titleImage;

	private static Image			pauseImage;

	private static Image			emblemImage;

	private static Image			logoImage;

	public static byte 				firstRunDone;

	private static int 				competitionSize;

	private static int 				fixtureCount;

	private static boolean 			groupStage;

	private static int 				bracketDepth;

	private static int[] 			playerRecords;


	public static int 				moveX;

	public static int 				moveY;

	
	private static final String[] loadStringTable( char _ending, int _stringCount ) 
	{
		String[] rawData = new String[ _stringCount ];
		DataInputStream ds = new DataInputStream( SoundMidlet.canvas.getClass().getResourceAsStream( "/" + _ending ) );
		
		int index = 0;
		for( ; index < _stringCount; ++index ) 
		{
			try {
				rawData[ index ] = ds.readUTF();
			} 
			catch( Throwable t ) {
				System.err.println( "Error while loading strings: " + t.toString() );
				rawData = null;
				break;
			}
		}
		try {
			ds.close();
		} catch( Throwable t ) {
		}
		return rawData;
	}


	private static void setClipRange( int top, int height ) {
		clipTop = top;
		clipHeight = height;
	}

	
	// Counts the lines of a text separated by the given character.
	private static final int countLines( String _txt, char separator ) 
	{
		int rows = 0;
		int pos = 0;	
		do
		{
			pos = _txt.indexOf( separator, pos ); ++rows;
			if( pos != -1 ) ++pos;
		}
		while ( pos != -1 );

		return rows;
	}

	
	// Height of a multi-line text in pixels.
	public static final int measureLines( String _txt, char separator ) {
		int rows = countLines( _txt, separator );
        return rows * ( fontHeight + 4 ) - 4;	
 	}

	
	// Draws a multi-line text clipped to the range set by setClipRange.
	public static final void drawWrapped( String _text, char separator, int _x, int _y, int _anchor ) 
	{
		int rows = countLines( _text, separator );
		int len = _text.length();
		int lineStart = 0;
		
		if( ( _anchor & Graphics.BASELINE ) != 0 || ( _anchor & Graphics.VCENTER ) != 0 ) {
			_y -= ( rows * fontHeight + ( rows - 1 ) * 4 ) >> 1;
		}
		if( ( _anchor & Graphics.BOTTOM ) != 0 ) {
			_y -= rows * fontHeight + ( rows - 1 ) * 4;
		}
		
		// Vertical placement is already applied, every line is drawn from its top.
		int anchor = _anchor & ~( Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER | Graphics.BASELINE );
		int lineEnd;

		graphics.setClip( 0, clipTop, 176, clipHeight );
		for( ; lineStart < len && _y < clipTop + clipHeight; lineStart = lineEnd + 1 ) 
		{
			lineEnd = _text.indexOf( separator, lineStart );
			if( lineEnd == -1 )
                lineEnd = len;
				
			if( _y + fontHeight >= clipTop ) {
				drawText( _text.substring( lineStart, lineEnd ), _x, _y, anchor | Graphics.TOP );
			}
			_y += fontHeight + 4;
		}
		graphics.setClip( 0, 0, 176, 208 );
	}

	
	// Draws a single line with the bitmap font.
	public static final void drawText( String _text, int _x, int _y, int _anchor ) 
	{	
		int width = 0;
        int height;
        char[] chars = new char[ height = _text.length() ];
        int[][] map = new int[ height ][ 2 ];
        _text.getChars( 0, height, chars, 0 );
        for( int j = 0; j < height; ++j ) {
            int i;
            if( chars[ j ] == ' ' || chars[ j ] == '|' ) {
                map[ j ][ 0 ] = -1;
                map[ j ][ 1 ] = 4;
            } else {
                if( ( i = charMap[ chars[ j ] & 0xFF ] ) == -1 ) i = charMap[ 'Z' ];
                map[ j ][ 0 ] = i;
                map[ j ][ 1 ] = activeFont.getClipWidthOf( 0, i );
            }
            width += map[ j ][ 1 ];
        }
        width += ( height - 1 ) * - 1;
        if( ( _anchor & Graphics.VCENTER ) != 0 || ( _anchor & Graphics.BASELINE ) != 0 ) {
            _y -= fontHeight >> 1;
		}
        else if( ( _anchor & Graphics.BOTTOM ) != 0 ) {
            _y -= fontHeight;
		}
		
        if( ( _anchor & Graphics.HCENTER ) != 0 ) {
            _x -= width >> 1;
		}
        else if( ( _anchor & Graphics.RIGHT ) != 0 ) {
            _x -= width;
		}
	
        for( int j = 0; j < height; ++j ) {
            if( map[ j ][ 0 ] != -1 ) {
                activeFont.setCurrentFrame( map[ j ][ 0 ] );
                activeFont.drawFrame( _x, _y, 0, false );
            }
            _x += map[ j ][ 1 ] - 1;
        }
	}
 
	
	// Reads the settings record; a record of another version wipes all saves.
	private static final void loadConfig() {
		byte[] raw = loadRecord( "cnf" );  
		if( midlet.getAppProperty( "MIDlet-Version" ).hashCode() != ( ( ( raw[ 0 ] & 0xFF ) << 24 ) + ( ( raw[ 1 ] & 0xFF ) << 16 ) + ( ( raw[ 2 ] & 0xFF ) << 8 ) + ( raw[ 3 ] & 0xFF ) ) ) {
			clearSaves( true );
		}
		else {
			firstRunDone = raw[ 4 ]; 
			languageIndex = raw[ 5 ];
			optionTables[ 4 ][ 0 ] = 1 + ( raw[ 6 ] & 0x01 );
			optionTables[ 5 ][ 0 ] = 1 + ( ( raw[ 6 ] >> 1 ) & 0x01 );
			optionTables[ 3 ][ 0 ] = 1 + ( ( raw[ 6 ] >> 2 ) & 0x01 );
			optionTables[ 1 ][ 0 ] = 1 + ( ( raw[ 6 ] >> 3 ) & 0x03 );
			optionTables[ 0 ][ 0 ] = 1 + ( ( raw[ 6 ] >> 5 ) & 0x03 );
			tutorialOffered = raw[ 7 ];
			unlockFlags = ( ( raw[ 8 ] & 0xFF ) << 16 ) + ( ( raw[ 9 ] & 0xFF ) << 8 ) + ( raw[ 10 ] & 0xFF );
			competitionFlags = raw[ 11 ];
			cupRecordSize = ( ( raw[ 12 ] & 0xFF ) << 8 ) + ( raw[ 13 ] & 0xFF );
			leagueRecordSize = ( ( raw[ 14 ] & 0xFF ) << 8 ) + ( raw[ 15 ] & 0xFF );
			divisionsRecordSize = ( ( raw[ 16 ] & 0xFF ) << 8 ) + ( raw[ 17 ] & 0xFF );
			trophyFlags = ( short )( ( ( raw[ 18 ] & 0xFF ) << 8 ) + ( raw[ 19 ] & 0xFF ) );
		}
	}
	

	private static final byte[] 	 buildConfig() {
		int versionHash = midlet.getAppProperty( "MIDlet-Version" ).hashCode();
		byte[] raw = new byte[ 20 ];
		raw[ 0 ] = ( byte)( ( versionHash & 0xFF000000 ) >> 24 );
		raw[ 1 ] = ( byte)( ( versionHash & 0xFF0000 ) >> 16 );
		raw[ 2 ] = ( byte)( ( versionHash & 0xFF00 ) >> 8 );
		raw[ 3 ] = ( byte)( versionHash & 0xFF );
		raw[ 4 ] = firstRunDone; 
		raw[ 5 ] = languageIndex; 
		// Packs five options into one byte: optionTables[4] in bit 0, [5] in bit 1, [3] in bit 2, [1]
		// in bits 3-4 and [0] in bits 5-6, each stored minus one. Values 2,1,2,3,1 give 1+0+4+16+0
		// = 21. loadConfig must unpack the same bits.
		raw[ 6 ] = ( byte)( ( optionTables[ 4 ][ 0 ] - 1 ) + ( ( optionTables[ 5 ][ 0 ] - 1 ) << 1 ) + ( ( optionTables[ 3 ][ 0 ] - 1 ) << 2 ) + ( ( optionTables[ 1 ][ 0 ] - 1 ) << 3 ) + ( ( optionTables[ 0 ][ 0 ] - 1 ) << 5 ) ); 
		raw[ 7 ] = tutorialOffered;
		raw[ 8 ] = ( byte ) ( ( unlockFlags & 0xff0000 ) >> 16);
		raw[ 9 ] = ( byte ) ( ( unlockFlags & 0xff00 ) >> 8);
		raw[ 10 ] = ( byte ) ( ( unlockFlags & 0xff ) );
		raw[ 11 ] = competitionFlags;
		raw[ 12 ] = ( byte )( (cupRecordSize & 0xFF00) >> 8 );
		raw[ 13 ] = ( byte )( (cupRecordSize & 0xff) );
		raw[ 14 ] = ( byte )( (leagueRecordSize & 0xFF00) >> 8 );
		raw[ 15 ] = ( byte )( (leagueRecordSize & 0xff) );
		raw[ 16 ] = ( byte )( (divisionsRecordSize & 0xFF00) >> 8 );
		raw[ 17 ] = ( byte )( (divisionsRecordSize & 0xff) );
		raw[ 18 ] = ( byte ) ( (trophyFlags & 0xFF00) >> 8 );
		raw[ 19 ] = ( byte ) ( ( trophyFlags & 0xff) );
		return raw;
	}


	private static final void saveConfig() {
		saveRecord( "cnf", buildConfig(), 20 );
	}

	
	// Sizes the tables for the selected competition.
	private static final void initCompetition() {
		eliminated = false;
        fixtureCount = 0;
		// rowSize is the number of shorts kept per team. rankTeams and playRound address rows with a
		// stride of 8, so only the rowSize = 8 layouts can be ranked. competitionSize becomes the team count
		// that every later loop uses.
		int teamCount = 16;
		int rowSize = 2;
		if( competitionType == 8 ) {
			teamCount = 20;
			rowSize = 8;
			totalRounds = 19;
			teamRanking = new byte[ teamCount ];
			for( int i = teamCount; i > 0; --i ) {
				teamRanking[ i - 1 ] = ( byte )( i - 1 );
			}
			groupStage = false;
			bracketDepth = 0;
			optionTables[ 12 ][ 0 ] = 2;
		}
		else if( competitionType == 10 ) {
			teamCount = 10;
			rowSize = 8;
			totalRounds = 9;
			topDivision = false;
			otherDivisionTeams = new int[ teamCount ];
			teamRanking = new byte[ teamCount ];
			for( int i = teamCount; i > 0; --i ) {
				teamRanking[ i - 1 ] = ( byte)( i - 1 );
			}
			groupStage = false;
			bracketDepth = 0;
			divisionChanged = false;
			optionTables[ 12 ][ 0 ] = 2;
		}
		else {
			if( competitionId > 5 ) {
				if( competitionId == 7 ) {
					teamCount = 32;
					totalRounds = 7;
					bracketDepth = 3;
				}
				else {
					teamCount = 16;
					totalRounds = 6;
					bracketDepth = 2;
				}
				if( roundsPlayed <= 3 ) {
					rowSize = 8;
					groupStage = true;
					teamRanking = new byte[ teamCount ];
					for( int i = teamCount; i > 0; --i ) {
						teamRanking[ i - 1 ] = ( byte)( i - 1 );
					}
					optionTables[ 12 ][ 0 ] = 2;
				}	
				else {
					rowSize = 2;
					teamCount /= 2;
					groupStage = false;
					optionTables[ 12 ][ 0 ] = 1;
				}
			}
			else {
				teamCount = 16;
				totalRounds = 4;
				bracketDepth = 3;
				groupStage = false;
				optionTables[ 12 ][ 0 ] = 1;
			}
		}
		teamInfo = new int[ teamCount * 3 ];
		teamStats = new short[ teamCount * rowSize ];
		competitionSize = teamCount;
	}

	
	private static final void clearTables() {
		teamInfo = null;
		teamStats = null;
		teamRanking = null;
		otherDivisionTeams = null;
		playerRecords = null;	
	}

	
	// Picks random opponents from the division lists and loads their data.
	private static final void loadTeams() 
	{
		openResource( "/m" );
		loadIndexData( 1045, 642 );
		closeStream();
		int count;
		int[] candidates;
		if( optionTables[ 14 ][ 0 ] == 1 ) {
			if( competitionId != 6 && competitionId != 5 ) {
				// Each list in dataBuffer starts at teamListOffsets[k]: a count byte, then that many
				// big-endian 16-bit team offsets.
				candidates = new int[ count = dataBuffer[ teamListOffsets[ homeCategory ] ] ];
				int pos = teamListOffsets[ homeCategory ] + 1;
				for( int i = 0; i < count; ++i ) {
					candidates[ i ] = ( dataBuffer[ pos++ ] & 0xFF ) << 8 | dataBuffer[ pos++ ] & 0xFF;
				}
			}
			else {
				candidates = new int[ count = dataBuffer[ teamListOffsets[ 2 ] ] + dataBuffer[ teamListOffsets[ 1 ] ] + dataBuffer[ teamListOffsets[ 3 ] ] + dataBuffer[ teamListOffsets[ 4 ] ] ];
				int section = 1;
				int pos = 0;
				int sectionEnd = 0;
				for( int i = 0; i < count; ++i ) {
					if( i >= sectionEnd ) {
						pos = teamListOffsets[ section ] + 1;
						sectionEnd += dataBuffer[ teamListOffsets[ section++ ] ];
					}
					candidates[ i ] = ( dataBuffer[ pos++ ] & 0xFF ) << 8 | dataBuffer[ pos++ ] & 0xFF;
				}
			}
			if( competitionType == 10 ) {
				int slot = competitionSize;
				while( slot-- > 0 ) {
					int pick;
					int teamId;
					do {
						pick = FixedMath.nextRandom( count );
					}
					while( ( teamId = candidates[ pick ] ) == -1 || teamId == teamInfo[ 0 ] );
					otherDivisionTeams[ slot ] = teamId;
					candidates[ pick ] = -1;
				}
			}
		}
		else {
			int pos = 0;
			int section = 1;
			int taken = 0;
			candidates = new int[ count = competitionSize - 1 ];
			if( competitionType != 10 ) {
				if( competitionId != 6 && competitionId != 5 ) {
					byte listSize = dataBuffer[ teamListOffsets[ homeCategory ] ];
					pos = teamListOffsets[ homeCategory ] + 1;
					if( listSize > competitionSize ) {
						pos += listSize << 1;
					}
				}
				for( int i = 0; i < count; ++i ) {
					int teamId;
					do {
						if( competitionId == 6 || competitionId == 5 ) {
							if( taken <= 0 ) {
								pos = teamListOffsets[ section ] + 1 + ( dataBuffer[ teamListOffsets[ section++ ] ] << 1 );
								// Databases 5 and 6 take competitionSize/4 ids from after each section's
								// list. With 16 teams that is 4 per section.
								taken = competitionSize >> 2;
							}
							taken--;
						}
					}
					while( ( teamId = ( dataBuffer[ pos++ ] & 0xFF ) << 8 | dataBuffer[ pos++ ] & 0xFF ) == teamInfo[ 0 ] );
					candidates[ i ] = teamId;
				}
			}
			else {
				if( competitionId != 5 ) {
					pos = teamListOffsets[ homeCategory ] + 1 + ( dataBuffer[ teamListOffsets[ homeCategory ] ] << 1 );
				}
				// This fills competitionSize ids into otherDivisionTeams, then competitionSize-1 into candidates. With
				// competitionId 5 it reads across sections 1 to 3 in turn, one entry deeper each pass.
				for( int i = 0; i < ( competitionSize << 1 ) - 1; ++i ) {
					int teamId;
					do {
						if( competitionId == 5 ) {
							pos = teamListOffsets[ section ] + 1 + ( dataBuffer[ teamListOffsets[ section ] ] << 1 ) + ( taken << 1 );
							if( ++section >= 4 ) {
								section = 1;
								taken++;
							}
						}
					}
					while( ( teamId = ( dataBuffer[ pos++ ] & 0xFF ) << 8 | dataBuffer[ pos++ ] & 0xFF ) == teamInfo[ 0 ] );
					if( i < competitionSize ) {
						otherDivisionTeams[ i ] = teamId;
					}
					else {
						candidates[ i - competitionSize ] = teamId;
					}
				}
			}
		}
		openResource( "/o" );
		loadIndexData( 0, 23037 );
		closeStream();
		// Slot 0 keeps the player's team.
		int slot = competitionSize;
		while( slot-- > 1 ) {
			int pick;
			int teamId;
			do {
				pick = FixedMath.nextRandom( count );
			}
			while( ( teamId = candidates[ pick ] ) == -1 || teamId == teamInfo[ 0 ] );
			teamInfo[ slot * 3 ] = teamId;
			teamInfo[ slot * 3 + 1 ] = dataBuffer[ teamId ];
			teamInfo[ slot * 3 + 2 ] = ( dataBuffer[ teamId + 113 ] & 0xFF ) << 16 | ( dataBuffer[ teamId + 113 + 1 ] & 0xFF ) << 8 | dataBuffer[ teamId + 113 + 2 ] & 0xFF;
			teamNames[ slot ] = readTeamName( teamId );
			candidates[ pick ] = -1;
		}
		clearBuffers();
	}

	
	private static final int mapModeToId(  ) {
		switch( competitionId ) {
			case 1: return 0x01;
			case 2: return 0x02;
			case 3: return 0x03;
			case 4: return 0x04;
			case 7: return 0x00;
			case 8: return 0x06;
			default: return -1;
		}
	}


	private static final String readTeamName( int _offs ) {
		try
		{
			_offs += 149;
			_offs += ( ( ( dataBuffer[ _offs ] & 0xFF ) << 8 ) | ( dataBuffer[ _offs + 1 ] & 0xFF ) ) + 2;
			int nameLength = ( ( dataBuffer[ _offs ] & 0xFF ) << 8 ) | ( dataBuffer[ _offs + 1 ] & 0xff);
			return DataInputStream.readUTF( new DataInputStream( new ByteArrayInputStream( dataBuffer, _offs, nameLength + 2 ) ) );
		}
		catch( Throwable t ) {
			System.err.println( "Error while loading team's name for a competition: " + t.toString() );
			return null;
		}
	}


	private static final void loadTeamNames() {
		openResource( "/o" );
		loadIndexData( 0, 0x59FD );
		closeStream();
		teamNames = new String[ competitionSize ];
		for ( int i = 0; i < teamNames.length; ++i ) {
			teamNames[ i ] = readTeamName( teamInfo[ i * 3 ] );
		}
		clearBuffers();
	}

	
	// Simulates a match: scores, then the goals spread over three periods per team.
	private static final int[] simulateMatch( int _home, int _away ) {
		int homeRating = teamInfo[ _home * 3 + 2 ];
		int awayRating = teamInfo[ _away * 3 + 2 ];
		int lead = ( FixedMath.nextRandom( 6 ) == 5 ) ? FixedMath.nextRandom( 3 ) : 0;
		int sum = ( homeRating + awayRating ) >> 1;
		int total = FixedMath.nextRandom( homeRating + awayRating + ( ( competitionType == 10 || competitionType == 8 || ( competitionId > 5 && roundsPlayed < 3 ) ) ? sum : 0 ) );
		int homeScore = 0, awayScore = 0;
		if ( total < homeRating ) {
			awayScore = FixedMath.nextRandom( 2 );
			homeScore = 1 + awayScore + FixedMath.nextRandom( 3 - awayScore + lead );
		}
		else if ( total < ( homeRating + awayRating ) ) {
			homeScore = FixedMath.nextRandom( 2 );
			awayScore = 1 + homeScore + FixedMath.nextRandom( 3 - homeScore + lead );
		}
		else {
			homeScore = awayScore = FixedMath.nextRandom( 2 );
		}
		int[] lists = new int[ 8 ];
		lists[ 0 ] = homeScore;
		lists[ 1 ] = awayScore;
		if ( homeScore != 0 ) {
			int goalsLeft = homeScore;
			while( goalsLeft-- > 0 ) lists[ 2 + FixedMath.nextRandom( 3 ) ]++;
		}
		if ( awayScore != 0 ) {
			int goalsLeft = awayScore;
			while( goalsLeft-- > 0 ) lists[ 5 + FixedMath.nextRandom( 3 ) ]++;
		}
		return lists;
	}

	
	// Orders the teams in [_start, _end) by points, goal difference and goals scored.
	private static final void rankTeams( int _start, int _end ) {
		// This is a selection sort on rows of 8 shorts, ranked by points, then goal difference,
		// then goals for. Full ties keep the lower index. The used mask is an int, so team indexes
		// must stay below 32. teamRanking[i] receives the absolute team index.
		int used = 0;
		for( int i = _start; _end != i; ++i ) {
			short home = -1;
			short min = -128;
			short lastTitle = -1;
			int best = -1;
			for( int j = _start; _end != j; ++j ) {
				if( ( used & ( 1 << j ) ) != 0 ) {
                    continue;
                }
				int row = j << 3;
				short title = teamStats[ row ];
				short minimum = teamStats[ row + 6 ];
				short lastHome = teamStats[ row + 4 ];
				if( title > home ) {
					home = title;
					min = minimum;
					lastTitle = lastHome;
					best = j;
				}
				else if( title == home ) {
					home = title;
					if( minimum > min ) {
						min = minimum;
						lastTitle = lastHome;
						best = j;
					}
					else if( minimum == min ) {
						min = minimum;
						if( lastHome > lastTitle ) {
							lastTitle = lastHome;
							home = title;
							best = j;
						}
					}
				}
			}
			teamRanking[ i ] = ( byte )best;
			used |= ( 1 << best );
		}
	}

	
	// Plays one round: the player's match plus simulated ones, then updates the standings.
	private static final void playRound() 
	{
		// Pair 0 is the player's match. Its home row is always row 0 and its score comes from
		// GameSettings.scores, not simulateMatch. matchFixtures holds a (home, away) pair of team
		// indexes per match, and fixtureCount is the match count.
		updateScores( 0, matchFixtures[ 1 ] << 0x03, ( short )GameSettings.scores[ 0 ], ( short )GameSettings.scores[ 1 ] );
		recordMatchStats();
		for( int pos = 1; fixtureCount != pos; ++pos ) {
			byte home = matchFixtures[ pos << 1 ];
			byte away = matchFixtures[ ( pos << 1 ) + 1 ];
			int[] score = simulateMatch( home, away );
			updateScores( home << 3, away << 3, ( short )score[ 0 ], ( short )score[ 1 ] );
			addSimulatedScorers( score, home, away );
		}

		if( !groupStage ) {
            rankTeams( 0, competitionSize );
		}
        else {
			int groups = competitionSize >> 2;
			for( int i = 0; groups != i; ++i ) {
				int groupStart = i << 2;
				rankTeams( groupStart, groupStart + 4 );
			}
			// In the group stage, teamRanking[0] and [1] are the top two of the first group. If
			// neither is team 0, eliminated is set and the round counter stops advancing.
			if( roundsPlayed == 2 ) {
				if( teamRanking[ 0 ] != 0 && teamRanking[ 1 ] != 0 ) {
					eliminated = true;
				}
			}
		}
		if( !eliminated ) roundsPlayed++;
		sortScorers();
		prunePlayerRecords(  false );
	}


	// Records a match result in both teams' rows.
	private static final void updateScores( int homeRow, int awayRow, short homeGoals, short awayGoals ) {

		// Goals scored.
		teamStats[ homeRow + 7] = homeGoals;
		teamStats[ awayRow + 7] = awayGoals;

		teamStats[ homeRow + 4] += homeGoals; 
		teamStats[ homeRow + 5] += awayGoals; 
		teamStats[ homeRow + 6] += homeGoals; 
		teamStats[ homeRow + 6] -= awayGoals;
		teamStats[ awayRow + 4] += awayGoals; 
		teamStats[ awayRow + 5] += homeGoals; 
		teamStats[ awayRow + 6] += awayGoals; 
		teamStats[ awayRow + 6] -= homeGoals;

		if( homeGoals > awayGoals ) {
			teamStats[ homeRow + 1]++;
			teamStats[ homeRow + 0] += 3;
			teamStats[ awayRow + 3]++;
		} 
		else if( awayGoals > homeGoals ) {
			teamStats[ awayRow + 1]++;
			teamStats[ awayRow + 0] += 3;
			teamStats[ homeRow + 3]++;
		} 
		else {
			teamStats[ awayRow + 2]++;
			teamStats[ awayRow + 0]++;
			teamStats[ homeRow + 2]++;
			teamStats[ homeRow + 0]++;
		}
	}


	private static final void saveGame() {
		String recordName = null;
		int saveBit = 0;
		int size = 2 + ( competitionSize << 1 ) + 1;
		int recordCount = 0;
		if( playerRecords == null ) {
            recordCount = 0;
        }
        else {
            recordCount = playerRecords.length;
        }
		size += ( recordCount << 2 );
		if( competitionType == 9 ) {
			if( groupStage ) {
                size += ( 1 + competitionSize * 6 );
            }
            else {
                size += 1 + competitionSize;
            }
			saveBit = 2;
			recordName = "cup";
		}
		else if( competitionType == 8 ) {
			size += ( competitionSize * 6 );
			saveBit = 1;
			recordName = "lg";
		}
		else {
			size += 1 + ( competitionSize << 3 );
			saveBit = 4;
			recordName = "ml";
		}
	
		byte[] raw = new byte[ size ];
		int pos = 0;
		// The high nibble holds competitionId and the low nibble optionTables[1][0], so 7 and 2 give 0x72.
		// Team ids are stored in 16 bits.
		raw[ pos++ ] = ( byte ) ( ( ( competitionId & 0xF ) << 4 ) + optionTables[ 1 ][ 0 ] );
		raw[ pos++ ] = ( byte )roundsPlayed;
		for( int i = 0; competitionSize != i; ++i ) {
			raw[ pos++ ] = ( byte )( ( teamInfo[ i * 3] & 0xff00) >> 8);
			raw[ pos++ ] = ( byte )( ( teamInfo[ i * 3 ] & 0xff ) );
		}
		if( competitionType == 9 ) {
			pos = writeState( raw, pos );
			cupRecordSize = size;
		}
		else if( competitionType == 8 ) {
			pos = writeStandings( raw, pos );
			leagueRecordSize = size;
		}
		else {
			pos = writeOrder( raw, pos );
			divisionsRecordSize = size;
		}
	
		raw[ pos++ ] = ( byte )recordCount;
	
		for( int i = 0; recordCount != i; ++i ) {
			raw[ pos++ ] = ( byte )( ( playerRecords[ i ] & 0xFF000000 ) >> 24 );
			raw[ pos++ ] = ( byte )( ( playerRecords[ i ] & 0xFF0000 ) >> 16 );
			raw[ pos++ ] = ( byte )( ( playerRecords[ i ] & 0xFF00 ) >> 8 );
			raw[ pos++ ] = ( byte )( playerRecords[ i ] & 0xFF );
		}
	
		competitionFlags |= saveBit;
		saveRecord( recordName, raw, size );
		saveConfig();
	}


	private static final void clearSaves( boolean _all ) {
		if( competitionType == 9 || _all ) {
			competitionFlags &= ~2;
			cupRecordSize = 0;
			deleteRecord( "cup" );
		}
		if( competitionType == 8 || _all ) {
			competitionFlags &= ~1;
			leagueRecordSize = 0;
			deleteRecord( "lg" );
		}
		if( competitionType == 10 || _all ) {
			competitionFlags &= ~4;
			divisionsRecordSize = 0;
			deleteRecord( "ml" );
		}
		saveConfig();
	}
  public static byte gameState;

  public static short stateTimer;

  public static byte menuState;

  public static Sprite panel;

  private static int savedDifficulty;

  private static int savedCompetitionId;

  private static int savedCompetitionLabel;

  private static boolean flagA;


  /**
   * Reads only the first two bytes of the record chosen by competitionType: byte 0's high nibble into
   * savedCompetitionId and low nibble into savedDifficulty, then byte 1 into roundsPlayed.
   */
  private static final void readHeader()
  {
    byte[] record;
    if (competitionType == 9)
      record = loadRecord("cup");
    else if (competitionType == 8)
      record = loadRecord("lg");
    else
      record = loadRecord("ml");

    savedCompetitionId = (byte)((record[0] & 0xF0) >> 4);
    savedDifficulty = record[0] & 0xF;
    roundsPlayed = record[1] & 0xFF;

    // In mode 9, a savedCompetitionId outside 1 to 8 leaves savedCompetitionLabel at its previous value. The other
    // modes always assign one.
    if (competitionType == 9) {
      if (savedCompetitionId == 1)
        savedCompetitionLabel = 91;

      if (savedCompetitionId == 2)
        savedCompetitionLabel = 94;

      if (savedCompetitionId == 3)
        savedCompetitionLabel = 95;

      if (savedCompetitionId == 4)
        savedCompetitionLabel = 96;

      if (savedCompetitionId == 5)
        savedCompetitionLabel = 93;

      if (savedCompetitionId == 6)
        savedCompetitionLabel = 92;

      if (savedCompetitionId == 7)
        savedCompetitionLabel = 101;

      if (savedCompetitionId == 8)
        savedCompetitionLabel = 100;
    }
    else if (competitionType == 8) {
      if (savedCompetitionId == 1)
        savedCompetitionLabel = 174;

      else if (savedCompetitionId == 2)
        savedCompetitionLabel = 175;

      else if (savedCompetitionId == 3)
        savedCompetitionLabel = 177;

      else if (savedCompetitionId == 4)
        savedCompetitionLabel = 178;

      else
        savedCompetitionLabel = 275;
    }
    else if (savedCompetitionId == 7)
      savedCompetitionLabel = 275;

    else
      savedCompetitionLabel = 272;
  }


  /**
   * The record holds byte 0's nibbles, roundsPlayed, two bytes per team, a mode-specific block, then
   * the edge list. writeState and writeOrder produce the mode-specific blocks.
   */
  private static final void loadLevel()
  {
    int pos = 0;
    byte[] record;
    if (competitionType == 9)
      record = loadRecord("cup");
    else if (competitionType == 8)
      record = loadRecord("lg");
    else
      record = loadRecord("ml");

    // both nibbles of the first byte are read before moving on
    competitionId = (record[pos] & 0xF0) >> 4;
    optionTables[1][0] = (record[(pos++)] & 0xF);
    roundsPlayed = (record[(pos++)] & 0xFF);

    initCompetition();
    openResource("/o");
    loadIndexData(0, 23037);
    closeStream();

    teamNames = new String[competitionSize];
    for (int team = 0; competitionSize != team; team++) {
      // Each team code is two big-endian bytes. teamInfo keeps three ints per team: the code,
      // dataBuffer[code], and a 24-bit value from dataBuffer[code + 113] to [code + 115].
      int code = (record[(pos++)] & 0xFF) << 8 | record[(pos++)] & 0xFF;
      teamInfo[(team * 3)] = code;
      teamInfo[(team * 3 + 1)] = dataBuffer[code];
      teamInfo[(team * 3 + 2)] = ((dataBuffer[(code + 113)] & 0xFF) << 16 | (dataBuffer[(code + 113 + 1)] & 0xFF) << 8 | dataBuffer[(code + 113 + 2)] & 0xFF);

      teamNames[team] = readTeamName(code);
    }
    loadTeam(0, teamInfo[0]);
    clearBuffers();

    if (competitionType == 9) {
      // A marker byte of 15 selects the full table from readStandings. Any other marker is followed by
      // one byte per team.
      if (record[(pos++)] != 15) {
        groupStage = false;
        for (int team = 0; competitionSize != team; team++)
          teamStats[(team << 1)] = ((short)(record[(pos++)] & 0xFF));
      }
      else {
        groupStage = true;
        pos = readStandings(record, pos);
      }
    }
    else {
      if (competitionType != 8) {
        for (int team = 0; competitionSize != team; team++)
          otherDivisionTeams[team] = ((record[(pos++)] & 0xFF) << 8 | record[(pos++)] & 0xFF);

        // topDivision is only set here: initCompetition, called above, has already cleared it.
        if (record[(pos++)] == 15) {
          topDivision = true;
        }
      }
      pos = readStandings(record, pos);
    }

    int edgeCount;
    // A count of zero leaves playerRecords as it was. Otherwise each entry is four big-endian bytes.
    if ((edgeCount = record[(pos++)] & 0xFF) != 0) {
      playerRecords = new int[edgeCount];
      for (int i = 0; edgeCount != i; i++) {
        playerRecords[i] = ((record[(pos++)] & 0xFF) << 24 | (record[(pos++)] & 0xFF) << 16 | (record[(pos++)] & 0xFF) << 8 | record[(pos++)] & 0xFF);
      }
    }

    if ((competitionType == 9) && (groupStage)) {
      int groups = competitionSize >> 2;
      for (int group = 0; groups != group; group++) {
        int start;
        rankTeams(start = group << 2, start + 4);
      }
    }
    else if ((competitionType == 8) || (competitionType == 10)) {
      rankTeams(0, competitionSize);
      flagA = false;
    }
  }


  /**
   * count must be at least 2 so the first four bytes from buildRoundRobin(2) fit. With count 5 the
   * table has 10 bytes but only two blocks are filled, so the last two bytes stay zero.
   */
  private static final byte[] buildGroupFixtures(int count)
  {
    int pairs = count >> 1;
    byte[] table = new byte[count << 1];
    Object spare = null;
    System.arraycopy(buildRoundRobin(2), 0, table, 0, 4);
    // every further block of four repeats the first one shifted by its offset
    int pair = 1;
    while (pairs != pair) {
      int k = 0;
      while (4 != k) {
        table[((pair << 2) + k)] = ((byte)(table[k] + (pair << 2)));
        k++;
      }
      pair++;
    }
    return table;
  }


  private static final int computeStepCount() {
    int steps;
    if (groupStage) {
      fixtureCount = competitionSize >> 1;
      return -1;
    }

    // Precedence makes 1 << roundsPlayed + 1 shift by roundsPlayed + 1. Example: totalRounds 4, roundsPlayed 1
    // and competitionId 0 give shift 2, steps 4 and fixtureCount 4.
    int shift = totalRounds - roundsPlayed - 1;
    if (competitionId < 6)
      steps = (1 << roundsPlayed + 1);
    else
      steps = (1 << roundsPlayed - 3 + 1);
    fixtureCount = ((byte)(1 << shift));
    return steps;
  }


  /**
   * Scans whole groups of groupSize teams for a first cell equal to target, or at least target
   * while eliminated. Matches must fill exactly fixtureCount * 2 slots at a group boundary.
   */
  private static final byte[] buildKnockoutFixtures(int groupSize) {
    byte[] fixtures = new byte[fixtureCount << 1];
    int target;
    if (competitionId > 5)
      target = roundsPlayed - 3;
    else
      target = roundsPlayed;
    int base = 0; int found = 0;
    while (fixtures.length != found) {
      for (int k = 0; groupSize != k; k++) {
        int team = base + k;
        if ((!eliminated) && (teamStats[(team << 1)] == target) || (eliminated) && (teamStats[(team << 1)] >= target)) {
          fixtures[(found++)] = ((byte)team);
        }
      }
      base += groupSize;
    }
    return fixtures;
  }


  /**
   * Returns false with no change unless teamRanking[0] or teamRanking[1] is zero. The zero one fixes
   * offset.
   */
  private static final boolean finishGroupStage() {
    int offset;
    if (teamRanking[0] == 0)
      offset = 0;
    else if (teamRanking[1] == 0)
      offset = 1;
    else {
      return false;
    }
    optionTables[12][0] = 1;

    int[] order = new int[competitionSize >> 1];
    int pos = 0;

    // Each block of eight flags yields four teams. With offset 0, block 0 puts flags 0 and 5 in
    // the first half and flags 1 and 4 in the second, so competitionSize is expected to be a multiple of
    // 8.
    for (int group = 0; group < competitionSize; group += 8) {
      order[(pos)] = teamRanking[(group + offset)];
      order[(pos + 1)] = teamRanking[(group + 5 - offset)];
      order[(pos + (order.length >> 1))] = teamRanking[(group + 1 - offset)];
      order[(pos + (order.length >> 1) + 1)] = teamRanking[(group + 4 + offset)];
      pos += 2;
    }

    String[] names = new String[order.length];
    int[] info = new int[order.length * 3];
    pos = 0;

    for (int i = 0; i < order.length; i++) {
      int team = order[i];
      names[i] = teamNames[team];
      int source = team * 3;
      info[(pos++)] = teamInfo[(source++)];
      info[(pos++)] = teamInfo[(source++)];
      info[(pos++)] = teamInfo[(source++)];
    }
    teamNames = names;
    teamInfo = info;

    // The team count halves and teamStats is reallocated at two shorts per team, dropping all
    // earlier results.
    competitionSize = order.length;
    teamStats = new short[competitionSize << 1];
    groupStage = false;
    return true;
  }


  private static final void playKnockoutRound() {
    // Pair 0 is team 0 against team matchFixtures[1], filled from GameSettings, so the loop below
    // starts at pair 1.
    teamStats[1] = ((short)GameSettings.scores[0]);
    teamStats[((matchFixtures[1] << 1) + 1)] = ((short)GameSettings.scores[1]);

    // When bit 0 of matchFlags is clear, team 0 gets the win. When it is set, the other side gets it
    // and eliminated is raised.
    if ((GameSettings.matchFlags & 0x1) == 0) {
      teamStats[0] = ((short)(teamStats[0] + 1));
    }
    else {
      teamStats[(matchFixtures[1] << 1)] = ((short)(teamStats[(matchFixtures[1] << 1)] + 1));
      eliminated = true;
    }

    recordMatchStats();

    int match = 1;

    while (fixtureCount != match) {
      int first = matchFixtures[(match << 1)];
      int second = matchFixtures[((match << 1) + 1)];

      int[] score = simulateMatch(first, second);

      teamStats[((first << 1) + 1)] = ((short)score[0]);
      teamStats[((second << 1) + 1)] = ((short)score[1]);

      if (score[0] > score[1])
        teamStats[(first << 1)] = ((short)(teamStats[(first << 1)] + 1));
      else {
        teamStats[(second << 1)] = ((short)(teamStats[(second << 1)] + 1));
      }

      addSimulatedScorers(score, first, second);
      match++;
    }

    if (!eliminated) {
      roundsPlayed += 1;
    }

    sortScorers();
    prunePlayerRecords(false);
  }


  private static final int writeState(byte[] data, int pos)
  {
    if (groupStage) {
      data[(pos++)] = 15;
      return writeStandings(data, pos);
    }

    data[(pos++)] = 0;

    for (int team = 0; competitionSize != team; team++) {
      data[(pos++)] = ((byte)teamStats[(team << 1)]);
    }
    return pos;
  }


  /**
   * Draws one level per point in teamStats[index * 2]. Bit level of index picks the direction, up
   * when set. Index 2 goes down at level 0, then up at level 1. The step doubles per level, and
   * levels at or past depth draw a 29-pixel bar.
   */
  private static final void drawBracketLine(int x, int y, int step, int index, int depth, boolean mirrored)
  {
    int count;
    if ((count = teamStats[(index << 1)]) > 0) {
      graphics.setColor(16711680);
      for (int level = 0; level < count; level++)
        if (level >= depth) {
          if (!mirrored) {
            graphics.fillRect(x, y, 29, 1);
          } else {
            graphics.fillRect(x - 29, y, 29, 1);
          }
        }
        else
        {
          if (mirrored) {
            x -= 7;
          }

          graphics.fillRect(x, y, 7, 1);

          if (!mirrored) {
            x += 7;
          }
          if ((index & 1 << level) != 0) {
            graphics.drawLine(x, y, x, y - step);
            y -= step;
          }
          else {
            graphics.drawLine(x, y, x, y + step);
            y += step;
          }

          step <<= 1;
        }
    }
  }


  private static final void drawBracketNode(int x, int y, int index, int level, int depth, boolean mirrored) {
    int span = 88 >> level; int top = y - (span >> 1); int bottom = y + (span >> 1);

    graphics.setColor(4868927);
    graphics.drawLine(x, top, x, bottom);
    if (!mirrored)
      x -= 7;
    graphics.fillRect(x, top, 7, 1);
    graphics.fillRect(x, bottom, 7, 1);
    if (mirrored)
      x += 7;
    index <<= 1;

    if (++level >= depth)
    {
      if (mirrored) {
        index += (1 << depth);
      }
      drawBracketLine(x, top, span >> 1, index, depth, mirrored);
      drawBracketLine(x, bottom, span >> 1, index + 1, depth, mirrored);
      if (!mirrored)
        x -= 16;
      drawBadge(x, top - 5, teamInfo[(index * 3 + 1)]);
      drawBadge(x, bottom - 5, teamInfo[((index + 1) * 3 + 1)]);
    }
    else {
      drawBracketNode(x, top, index, level, depth, mirrored);
      drawBracketNode(x, bottom, index + 1, level, depth, mirrored);
    }
  }


  private static final void setLeagueMatchCount()
  {
    if (competitionType == 8)
      fixtureCount = 10;
    else
      fixtureCount = 5;
  }


  /**
   * Builds forward and backward runs continuing from roundsPlayed + 1 and wrapping from 2 * count back
   * to 1, then interleaves them. Example: count 2 with roundsPlayed 0 gives 0, 3, 1, 2. The wrap uses
   * equality, so roundsPlayed + 1 must stay below 2 * count.
   */
  private static final byte[] buildRoundRobin(int count)
  {
    byte current;
    int i;
    byte[] forward = new byte[count];
    byte[] backward = new byte[count];
    byte[] fixtures = new byte[count << 1];
    byte next = (byte)(roundsPlayed + 1);
    forward[0] = 0;
    i = 1;
    while (i < count) {
      current = next;
      forward[(i)] = current;
      next += 1;
      if (next == count << 1) {
        next = 1;
      }
      i++;
    }
    i = count;
    while (i-- > 0) {
      current = next;
      backward[i] = current;
      next += 1;
      if (next == count << 1) {
        next = 1;
      }
    }
    i = 0;
    while (i < count) {
      int pos = i << 1;
      fixtures[pos] = forward[i];
      fixtures[pos+1] = backward[i];
      i++;
    }
    return fixtures;
  }


  /**
   * Six bytes per team are read: wins, draws, then two bytes each for scored and conceded. The
   * eight shorts per team hold 0 points, 1 wins, 2 draws, 3 losses, 4 scored, 5 conceded and 6
   * difference. Example: roundsPlayed 10 with 4 wins and 3 draws gives 3 losses and 15 points.
   */
  private static final int readStandings(byte[] data, int pos)
  {
    int team = 0;
    while (team < competitionSize) {
      short wins = ((short)(data[(pos++)] & 0xFF));
      short draws =((short)(data[(pos++)] & 0xFF));
      short scored = ((short)((data[(pos++)] & 0xFF) << 8 | data[(pos++)] & 0xFF));
      short conceded = ((short)((data[(pos++)]& 0xFF) << 8 | data[(pos++)] & 0xFF));

      int slot = team << 3;
      teamStats[(slot + 1)] = wins;
      teamStats[(slot + 2)] = draws;
      teamStats[(slot + 4)] = scored;
      teamStats[(slot + 5)] = conceded;

      teamStats[(slot + 3)] = ((short)(roundsPlayed - wins - draws));
      teamStats[slot] = ((short)(3 * wins + draws));
      teamStats[(slot + 6)] = ((short)(scored - conceded));
      team++;
    }
    return pos;
  }


  /**
   * Only stored fields are written, and readStandings recomputes the rest. Wins and draws are cut to
   * one byte.
   */
  private static final int writeStandings(byte[] data, int pos) {
    for (int team = 0; team < competitionSize; team++) {
      int slot = team << 3;
      data[(pos++)] = (byte)teamStats[(slot + 1)];
      data[(pos++)] = (byte)teamStats[(slot + 2)];
      short goals = teamStats[(slot + 4)];
      data[(pos++)] = (byte)(goals >> 8);
      data[(pos++)] = (byte)(goals & 0xFF);
      goals= teamStats[(slot + 5)];
      data[(pos++)] = (byte)(goals >> 8);
      data[(pos++)] = (byte)(goals & 0xFF);
    }
    return pos;
  }


  /**
   * Returns true with no change only when topDivision is set and teamRanking[0] is zero. Otherwise chosen
   * teams swap codes with otherDivisionTeams, and results and edges are reset.
   */
  private static final boolean promoteAndRelegate() {
    if ((!topDivision) || (0 != teamRanking[0])) {
      int offset;
      if (topDivision)
        offset = 8;
      else {
        offset = 0;
      }
      byte first = teamRanking[offset];
      byte second = teamRanking[(offset + 1)];

      boolean invert;
      if ((invert = (0 == first) || (0 == second))) {
        topDivision = (!topDivision);
      }

      openResource("/o");
      loadIndexData(0, 23037);
      closeStream();

      int index = 0;
      for (int team = 0; team < competitionSize; team++) {
        // The old code goes into otherDivisionTeams, so a second swap restores it.
        int previous = teamInfo[(index)];
        if (invert ^ ((first == team) || (second == team))) {
          int code = otherDivisionTeams[team];
          teamInfo[(index++)] = code;
          teamInfo[(index++)] = dataBuffer[code];
          teamInfo[(index++)] = ((dataBuffer[(code + 113)] & 0xFF) << 16 | (dataBuffer[(code + 113 + 1)] & 0xFF) << 8 | dataBuffer[(code + 113 + 2)] & 0xFF);

          teamNames[team] = readTeamName(code);
          otherDivisionTeams[team] = previous;
        }
        else {
          index += 3;
        }
        teamRanking[team] = (byte)team;
      }
      clearBuffers();
      roundsPlayed = 0;
      teamStats = new short[80];
      playerRecords = null;
      return false;
    }
    else {
      return true;
    }
  }


  /**
   * Mirrors the block loadLevel reads when competitionType is neither 8 nor 9.
   */
  private static final int writeOrder(byte[] data, int pos) {
    for (int team = 0; team != competitionSize; team++) {
      data[(pos++)] = ((byte)(otherDivisionTeams[team] >> 8));
      data[(pos++)] = ((byte)otherDivisionTeams[team]);
    }
    if (topDivision)
      data[(pos++)] = 15;
    else
      data[(pos++)] = 0;
    return writeStandings(data, pos);
  }


  /**
   * A nonzero state of the team in teamInfo[0] goes to the first creature of the same kind,
   * searching from slot 15 down. State bit 2, or both low bits, marks it dead.
   */
  private static final void applyPlayerRecords() {
    if (playerRecords == null) {
      return;
    }
    int teamCode = teamInfo[0];
    for (int index = playerRecords.length; 0 <= --index;) {
      int edge;
      if (((edge = playerRecords[index]) & 0xFFFF0) >> 4 == teamCode) {
        byte state = (byte)((edge & 0x700000) >> 20);
        if (0 != state) {
          int kind = edge & 0xF;
          for (int slot = 16; 0 <= --slot;) {
            Creature creature;
            if (kind == (creature = squadPlayers[slot]).playerId) {
              creature.cardState = state;
              if (((state & 4) == 4) || ((state & 3) == 3)) {
                creature.inactive = true;
              }
              break;
            }
          }
        }
      }
    }
  }


  private static final void assignPositions() {
    applyPlayerRecords();
    int base = decodeIndex(matchTeams[0][2]) * 32;
    for (int slot = 0; slot < 11; slot++)
      if (squadPlayers[slot].inactive) {
        int mask = 0;
        // try the exact position first, then its line, then anyone
        for (int pass = 0; pass < 3; pass++) {
          if (pass == 0) {
            if (slot == 0)
              mask = 1;
            else
              mask = 1 << formationData[(base + slot * 3 - 1)];
          }
          else if (pass == 1) {
            if (0 != (mask & 0xC0))
              mask = 192;
            else if (0 != (mask & 0x38))
              mask = 56;
            else
              mask = 6;
          }
          else
            mask = -1;
          for (int reserve = 11; reserve < 16; reserve++) {
            Creature creature;
            if ((!(creature = squadPlayers[reserve]).inactive) && (0 != (creature.naturalRole & mask))) {
              swapSlots(slot, reserve);

              pass = 3;
              break;
            }
          }
        }
      }
  }


  /**
   * A null playerRecords, from a competition with no entries yet, is left as it is. With clearSettled,
   * the state field is cleared unless it marks dead. Entries left with neither state nor counter
   * are dropped.
   */
  private static final void prunePlayerRecords(boolean clearSettled) {
    if (playerRecords == null) {
      return;
    }
    int length = playerRecords.length;
    int kept = 0;
    for (int i = 0; i < length; i++) {
      int edge = playerRecords[i];
      if (clearSettled) {
        byte state;
        if ((((state = (byte)((edge & 0x700000) >> 20)) & 4) != 4) && ((state & 3) != 3))
          edge &= -7340033;
      }
      if (0 != (edge & 0xFFF00000)) {
        playerRecords[(kept++)] = edge;
      }
    }
    int[] trimmed = new int[kept];
    System.arraycopy(playerRecords, 0, trimmed, 0, kept);
    playerRecords = trimmed;
  }


  /**
   * Items 0 to 15 with a nonzero cardState replace their entry's state field. Each GameSettings
   * object adds 1 << 23, one count. Unknown keys are appended.
   */
  private static final void recordMatchStats()
  {
    int homeCode = matchTeams[0][0];
    int awayCode = matchTeams[1][0];
    int extra;

    if (GameSettings.scorers[0] != null) {
      extra = GameSettings.scores[0] + GameSettings.scores[1];
    }
    else {
      extra = 0;
    }
    for (int entry = 0; 16 + extra != entry; entry++) {
      int key;
      int recordBits;
      if (entry < 16) {
        key = (homeCode << 4) + squadPlayers[entry].playerId;
        int state;
        if (0 == (state = squadPlayers[entry].cardState))
        {
          continue;
        }
        int next;
        if (((state & 4) == 4) || ((state & 3) == 3))
          next = 0;
        else {
          if ((state & 0x10) != 0)
            next = 4;
          else {
            if ((state & 1) != 0) {
              state |= 2;
            }
            if ((state & 8) != 0)
              next = state | 0x1;
            else
              next = state & 0xFFFFFFFE;
          }
        }
        next &= 0xFFFFFFE7;
        recordBits = next << 20;
      }
      else {
        Creature creature;
        if ((creature = GameSettings.scorers[(entry - 16)]).side == 0) {
          key = (homeCode << 4) + creature.playerId;
        }
        else {
          key = (awayCode << 4) + creature.playerId;
        }
        recordBits = 8388608;
      }

      if (playerRecords != null) {
        int i;
        for (i = playerRecords.length; 0 <= --i;)
          if ((playerRecords[i] & 0xFFFFF) == key) {
            if (entry < 16) {
              playerRecords[i] &= -7340033;
              playerRecords[i] |= recordBits;
            }
            else
            {
              playerRecords[i] += recordBits;
            }
            break;
          }

        if (i < 0) {
          int[] previous = playerRecords;
          playerRecords = new int[previous.length + 1];
          System.arraycopy(previous, 0, playerRecords, 0, previous.length);
          playerRecords[(playerRecords.length - 1)] = (key | recordBits);
        }
      }
      else {
        playerRecords = new int[1];
        playerRecords[0] = (key | recordBits);
      }
    }
  }


  private static final void addSimulatedScorers(int[] score, int first, int second)
  {
    if ((0 == score[0]) && (0 == score[1])) {
      return;
    }
    int count;
    if (playerRecords == null)
      count = 0;
    else {
      count = playerRecords.length;
    }
    int firstCode = teamInfo[(first * 3)];
    int secondCode = teamInfo[(second* 3)];

    for (int k = 0; k < 6; k++)
      if (0 != score[(2 + k)]) {
        int key;
        if (k < 3)
          key = (firstCode << 4) + 10 - k;
        else {
          key = (secondCode << 4) + 10 - (k - 3);
        }
        int i;
        for (i = 0; i < count; i++)
          if ((playerRecords[i] & 0xFFFFF) == key) {
            playerRecords[i] += (score[(2 + k)] << 23);

            break;
          }
        if (i == count)
        {
          int[] previous = playerRecords;
          count++;
          playerRecords = new int[count];
          if (i != 0) {
            System.arraycopy(previous, 0, playerRecords, 0, i);
          }
          playerRecords[i] = (key | score[(2 + k)] << 23);
        }
      }
  }


  private static final void sortScorers()
  {
    if (playerRecords == null) {
      return;
    }
    // orders entries by descending counter (bits 23 and up)
    for (int last = playerRecords.length; 1 < last--; )
    {
      int lowest = playerRecords[last] >>> 23;

      for (int i = last; 0 <= --i; )
      {
        int counter = playerRecords[i] >>> 23;

        if (lowest > counter)
        {
          lowest = counter;

          int swap = playerRecords[last];
          playerRecords[last] = playerRecords[i];
          playerRecords[i] = swap;
        }
      }
    }
  }
    private static int auxCounter;

    private static int auxIndex;

    private static Image auxImage;

    private static int auxValue;

    private static short[] shortBuffer;

    public static int bannerTicks;

    public static String bannerText;

    private static int listAnchor;

    public static int listTextX;

    private static int listTop;

    private static int selectedRowColor;


    /**
     * Type 1 and 2 run 32 ticks, type 3 runs 72, and any other type runs 32 plus frameRate.
     * drawBanner draws nothing until the count minus its type 3 offset is at most 32, so the extra
     * ticks delay the banner (8 ticks for type 3, frameRate ticks otherwise).
     */
    public static final void setMessage(String message, int type) {
        bannerText = message;
        bannerType = type;
        switch (type) {
            case 1:
            case 2:
                bannerTicks = 32;
                return;
            case 3:
                bannerTicks = 72;
                return;
            default:
                bannerTicks = 32 + frameRate;
                return;
        }
    }


    /**
     * Draws one frame of the banner started by setMessage. With t = bannerTicks minus the
     * offset, the band opens over t 32..28 and the lines sweep in over t 28..24. Content shows
     * from t below 24 until raw ticks reach 8, then the lines and band close.
     */
    public static final void drawBanner(int y) {
        int full_count;
        if (0 == bannerTicks) {
            return;
        }
        // Type 3 gets 32 extra ticks fully open, because the closing phases test raw
        // bannerTicks, not t.
        if (bannerType == 3) {
            full_count = 32;
        } else {
            full_count = 0;
        }
        if (bannerTicks - full_count <= 32) {
            int full_h;
            switch (bannerType) {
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
            int bandHeight;
            if (bannerTicks - full_count >= 28) {
                bandHeight = (32 - bannerTicks + full_count) * full_h / 4;
            } else if (4 < bannerTicks) {
                bandHeight = full_h;
            } else {
                bandHeight = bannerTicks * full_h / 4;
            }
            int top = y - (bandHeight >> 1);
            int top_tile = top;
            int bottom = top_tile + bandHeight;
            for (int tileY = top_tile; tileY < bottom; tileY += 2) {
                graphics.drawImage(bannerImage, 0, tileY, 20);
            }
            if (4 < bannerTicks && bannerTicks - full_count < 28) {
                int full_w;
                if (bannerTicks - full_count >= 24) {
                    full_w = (28 - bannerTicks + full_count) * 128 / 4;
                } else if (8 < bannerTicks) {
                    full_w = 128;
                } else {
                    full_w = (bannerTicks - 4) * 128 / 4;
                }
                graphics.setColor(13028242);
                graphics.fillRect(176 - full_w, top - 1, full_w, 1);
                graphics.fillRect(0, bottom, full_w, 1);
                graphics.fillRect((176 - full_w) + 8, top - 3, full_w, 1);
                graphics.fillRect(0, bottom + 2, full_w - 8, 1);
                if (8 < bannerTicks && bannerTicks - full_count < 24) {
                    switch (bannerType) {
                        case 1:
                            graphics.drawImage(GameSettings.goalMessageImage, 88, y, 3);
                            break;
                        case 3:
                            int homeRowY = top + (fontHeight | 1);
                            int awayRowY = (bottom - 1) - fontHeight;
                            graphics.drawImage(homeBadgeImage, 15, homeRowY, 3);
                            graphics.drawImage(awayBadgeImage, 161, awayRowY, 3);
                            drawText(matchTeamNames[0], 30, homeRowY, 6);
                            drawText(matchTeamNames[2], 146, awayRowY, 10);
                            break;
                        default:
                            // Every routine that swaps fonts restores textFont with textCharMap
                            // afterwards.
                            setFont(bannerFont, bannerCharMap);
                            drawText(bannerText, 88, y, 3);
                            setFont(textFont, textCharMap);
                            break;
                    }
                }
            }
        }
        // The countdown freezes while GameSettings.matchPaused, so the banner resumes where it stopped.
        if (!GameSettings.matchPaused) {
            bannerTicks--;
        }
    }


    // Drops cached images that were not locked
    private static void trimImageCache() {
        // Walks every slot from the top down and frees the unlocked ones; locked slots stay, and
        // cacheCount drops only past freed slots at the top.
        int end = cacheCount;
        while (true) {
            int slot = end - 1;
            if (end > 0) {
                if (cachedImages[slot] != null && !cacheLocked[slot]) {
                    cachedImages[slot] = null;
                    transformedImages[slot] = null;
                    if (end == cacheCount) {
                        cacheCount--;
                    }
                }
                end = slot;
            } else {
                return;
            }
        }
    }


    /**
     * Returns the slot holding a copy of image pre-transformed with transform. A slot is reused
     * when the same Image object (by reference) was cached with the same transform. A new entry
     * takes the lowest free slot below cacheCount, else it is appended. Returns -1 for a null image or
     * when all 100 slots are in use.
     */
    public static final int cacheImage(Image image, int transform, boolean lock) {
        if (image == null) {
            return -1;
        }
        int slot = cacheCount;
        int end = cacheCount;
        while (true) {
            int index = end - 1;
            if (end <= 0) {
                break;
            }
            Image test = cachedImages[index];
            if (test == image && cachedTransforms[index] == transform) {
                return index;
            }
            if (test == null) {
                slot = index;
            }
            end = index;
        }
        if (slot == cacheCount) {
            if (cacheCount >= 100) {
                return -1;
            }
            cacheCount++;
        }
        cachedImages[slot] = image;
        transformedImages[slot] = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), transform);
        cachedTransforms[slot] = transform;
        cacheLocked[slot] = lock;
        return slot;
    }


    public static final void drawRegionAligned(Graphics g, Image img, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        int index;
        int baseTransform = transform & 7;
        if (baseTransform > 0 && (index = cacheImage(img, baseTransform, false)) != -1) {
            if (baseTransform == 5) {
                g.drawRegion(transformedImages[index], (img.getHeight() - y_src) - height, x_src, height, width, 0, x_dest, y_dest, anchor);
                return;
            }
            if (baseTransform == 3) {
                g.drawRegion(transformedImages[index], (img.getWidth() - x_src) - width, (img.getHeight() - y_src) - height, width, height, 0, x_dest, y_dest, anchor);
                return;
            }
            if (baseTransform == 6) {
                g.drawRegion(transformedImages[index], y_src, (img.getWidth() - x_src) - width, height, width, 0, x_dest, y_dest, anchor);
                return;
            }
            if (baseTransform == 2) {
                g.drawRegion(transformedImages[index], (img.getWidth() - x_src) - width, y_src, width, height, 0, x_dest, y_dest, anchor);
                return;
            }
            if (baseTransform == 1) {
                g.drawRegion(transformedImages[index], x_src, (img.getHeight() - y_src) - height, width, height, 0, x_dest, y_dest, anchor);
                return;
            } else if (baseTransform == 7) {
                g.drawRegion(transformedImages[index], (img.getHeight() - y_src) - height, (img.getWidth() - x_src) - width, height, width, 0, x_dest, y_dest, anchor);
                return;
            } else {
                if (baseTransform == 4) {
                    g.drawRegion(transformedImages[index], y_src, x_src, height, width, 0, x_dest, y_dest, anchor);
                    return;
                }
                return;
            }
        }
        g.drawRegion(img, x_src, y_src, width, height, baseTransform, x_dest, y_dest, anchor);
    }


    private static void drawCrest(int cx, int y, int anchor) {
        graphics.drawImage(crestImage, cx, y, anchor);
    }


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
        int middleX = x + capWidth;
        if ((flags & 1) != 0) {
            drawRegionAligned(graphics, panelCapImage, 0, 0, 19, 16, 1, middleX, y, 20);
        } else {
            graphics.drawImage(panelCapImage, middleX, y, 20);
        }
        middleX += 19;
        graphics.setColor(7042411);
        graphics.fillRect(middleX, y, lineX, 16);
        graphics.setColor(9016201);
        if ((flags & 1) != 0) {
            graphics.fillRect(middleX, (y + 16) - 1, lineX, 1);
        } else {
            graphics.fillRect(middleX, y, lineX, 1);
        }
        if ((flags & 2) != 0) {
            int rightCapX = middleX + lineX;
            drawRegionAligned(graphics, panelCapImage, 0, 0, 19, 16, flags, rightCapX, y, 20);
            rightCapX += 19;
            if ((flags & 1) != 0) {
                graphics.fillRect(rightCapX, y, capWidth, 2);
                return;
            }
            graphics.fillRect(rightCapX, y + 14, capWidth, 2);
        }
    }


    /**
     * titleCapImage is 38 px wide and the right end reuses it mirrored, so the bar spans width + 76 px
     * from x. The divider always spans the full screen.
     */
    private static final void drawTitleBar(int x, int y, int width) {
        graphics.drawImage(titleCapImage, x, y, 20);
        drawDivider(0, y + 14, 176);
        x += 38;
        graphics.setColor(7042411);
        graphics.fillRect(x, y, width, 14);
        graphics.setColor(9016201);
        graphics.fillRect(x, y, width, 1);
        drawRegionAligned(graphics, titleCapImage, 0, 0, 38, 14, 2, x + width, y, 20);
    }


    private static final void drawDivider(int x, int y, int width) {
        graphics.setColor(3819834);
        graphics.fillRect(x, y, width, 3);
        graphics.setColor(7042411);
        graphics.fillRect(x, y + 1, width, 1);
    }


    private static final void drawButton(int x, int y, int width, boolean active) {
        Image lcap;
        Image rcap;
        int fill;
        int shadow;
        int highlight;
        if (!active) {
            lcap = buttonLeftImage;
            rcap = buttonRightImage;
            fill = 6648165;
            shadow = 10529952;
            highlight = 3883323;
        } else {
            lcap = pressedLeftImage;
            rcap = pressedRightImage;
            fill = 3883323;
            shadow = 6447714;
            highlight = 2368548;
        }
        graphics.drawImage(lcap, x, y, 20);
        int bodyX = x + 16;
        graphics.setColor(shadow);
        graphics.fillRect(bodyX, y, width, 12);
        graphics.setColor(fill);
        graphics.fillRect(bodyX, y, width, 1);
        graphics.setColor(highlight);
        graphics.fillRect(bodyX, (y + 12) - 1, width, 1);
        graphics.drawImage(rcap, bodyX + width, y, 20);
    }


    private static final void drawHighlightBar(int x, int y, int width) {
        int offset = FixedMath.abs(8 - (frameCounter & 15));
        graphics.setClip(x, y, width, 12);
        graphics.setColor(15183396);
        graphics.fillRect(x, y, width, 12);
        graphics.setColor(13868052);
        graphics.fillRect(x, y, width, 1);
        graphics.setColor(11698179);
        graphics.fillRect(x, (y + 12) - 1, width, 1);
        graphics.drawImage(highlightLeftImage, x - offset, y, 20);
        graphics.drawImage(highlightRightImage, x + width + offset, y, 24);
        graphics.setClip(0, 0, 176, 208);
    }


    /**
     * arrowsImage holds two 6x9 frames side by side, and the second marks the selected row. The
     * left arrow sits at x = frame and the mirrored right arrow at x. Clipping from y - 4 with
     * height 9 matches the vertical-centre anchor.
     */
    private static final void drawOptionArrows(int cursor, int frame, int x, int y) {
        boolean selected = cursor == selectedIndex;
        int arrowFrame = 0;
        if (selected) {
            arrowFrame = 1;
        }
        graphics.setClip(frame, y - 4, 6, 9);
        graphics.drawImage(arrowsImage, frame - (arrowFrame * 6), y, 6);
        graphics.setClip(0, 0, 176, 208);
        drawRegionAligned(graphics, arrowsImage, arrowFrame * 6, 0, 6, 9, 2, x, y, 6);
    }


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
        drawRegionAligned(graphics, headerImage, 0, 0, 176, 43, 3, 0, 0, 20);
        graphics.drawImage(headerImage, 0, 208, 36);
    }


    private static final void drawHeading(int kind, int y) {
        graphics.setColor(0);
        graphics.fillRect(0, y - 2, 176, 1);
        graphics.fillRect(0, y + 2, 176, 1);
        setFont(titleFont, titleCharMap);
        drawText(labels[kind], 88, y, 3);
        setFont(textFont, textCharMap);
    }


    private static final void drawTitle(int kind) {
        int top = listTop - 16 - 3 - barHeight;
        drawPanel(0, top, 20, 176, 2);
        setFont(titleFont, titleCharMap);
        drawText(labels[kind], 88, top + 8, 3);
        setFont(textFont, textCharMap);
    }


    /**
     * width is the whole bar: topBarImage (37 px) and seven 11 px tiles take 114 px, and plain fill
     * covers the rest on the left. Rows stack upward from y.
     */
    private static final void drawTopBar(int y, int width) {
        int height = width - 114;
        int lineY = y - 2;
        int x = 0;
        graphics.setColor(3226161);
        graphics.fillRect(0, lineY, height, 2);
        lineY -= 3;
        graphics.setColor(7042411);
        graphics.fillRect(0, lineY, height, 3);
        lineY--;
        graphics.setColor(9016201);
        graphics.fillRect(0, lineY, height, 1);
        int tileX = 0 + height;
        graphics.drawImage(topBarImage, tileX, y, 36);
        tileX += 37;
        for (int tile = 0; tile < 7; tile++) {
            graphics.drawImage(topBarTile, tileX, y, 36);
            tileX += 11;
        }
        if (demoMode) {
            drawText(labels[133], 138, y - 9, 3);
        }
    }


    /**
     * menuEntries holds three ints per row: label index, flags and a value index. Bit 31 of flags
     * marks a row locked in demo mode, and low bits equal to 1 mark a row with a value. Rows are
     * 12 px, so top -1 with 5 rows gives (208 - 60) >> 1 = 74.
     */
    private static final void layoutList(int top, int anchor) {
        listAnchor = anchor;
        listRows = menuEntries.length / 3;
        if (top == -1) {
            // Centre the list vertically
            listTop = (208 - 12 * listRows) >> 1;
        } else {
            listTop = top;
        }
        if ((listAnchor & 4) != 0) {
            listTextX = 16;
        } else if ((listAnchor & 8) != 0) {
            listTextX = 160;
        } else {
            listTextX = 88;
        }
        selectedIndex = 0;
        if (demoMode) {
            // Skip entries locked in demo mode
            while (selectedIndex < listRows && (menuEntries[(selectedIndex * 3) + 1] & 0x80000000) != 0) {
                selectedIndex++;
            }
        }
        // If every row is locked, selectedIndex ends at listRows and no row in drawItemList matches
        // it.
        selectRowOptions(selectedIndex);
    }


    private static final void drawItemList() {
        int list_item_y = listTop;
        int list_command = 0;
        for (int list_x = 0; list_x < listRows; list_x++) {
            if (list_x == selectedIndex) {
                drawHighlightBar(0, list_item_y, 176);
            } else {
                drawButton(0, list_item_y, 144, demoMode && (menuEntries[list_command + 1] & 0x80000000) != 0);
            }
            drawText(labels[menuEntries[list_command]], listTextX, list_item_y + 6, listAnchor | 2);
            if ((menuEntries[list_command + 1] & 0x7fffffff) == 1) {
                drawOptionArrows(list_x, 79, 157, list_item_y + 6);
                int optionRow = menuEntries[list_command + 2];
                String valueText;
                // Value index 16 shows buttonIndex. Other rows read optionTables[val][0] as the
                // position of the current choice within the same row.
                if (optionRow == 16) {
                    valueText = String.valueOf(buttonIndex);
                } else {
                    int maxVal = optionTables[optionRow][0];
                    if (optionRow == 0) {
                        valueText = String.valueOf(optionTables[optionRow][maxVal]) + ' ' + labels[202];
                    } else {
                        valueText = labels[optionTables[optionRow][maxVal]];
                    }
                }
                drawText(valueText, 121, list_item_y + 6, 3);
            }
            list_item_y += 12;
            list_command += 3;
        }
        drawDivider(0, (list_item_y - 12) + 12, 176);
    }


    private static final void drawFooter() {
        // Starts 3 px below the list divider. optionStrip is a strip of 34 px frames chosen by
        // optionTables[13][0] counting from 1, so 2 shifts it up 34 px.
        int y = listTop + (listRows - 1) * 12 + 12 + 3;
        graphics.setColor(13948852);
        graphics.fillRect(0, y, 176, 44);
        graphics.setClip(59, y + 5, 57, 34);
        graphics.drawImage(optionStrip, 59, (y + 5) - (optionTables[13][0] - 1) * 34, 20);
        graphics.setClip(0, 0, 176, 208);
        drawDivider(0, y + 44, 176);
    }


    private static final void drawBadge(int x, int y, int offset) {
        // pressedRightImage is a strip of 9 px frames. drawRect 16x10 outlines a 17x11 box whose inside
        // is the 15x9 clip.
        graphics.setColor(0);
        graphics.drawRect(x, y, 16, 10);
        graphics.setClip(x + 1, y + 1, 15, 9);
        graphics.drawImage(badgeStrip, x + 1, (y + 1) - (offset * 9), 20);
        graphics.setClip(0, 0, 176, 208);
    }


    /**
     * categoryStrip is a strip of 27x32 frames. In demo mode, every frame but 0 is overlaid with
     * iconImage every 10 px.
     */
    private static final void drawPortrait(int x, int y, int offset) {
        graphics.setColor(7042411);
        graphics.drawRect(x - 1, y - 1, 28, 33);
        graphics.setClip(x, y, 27, 32);
        graphics.drawImage(categoryStrip, x, y - (offset * 32), 20);
        if (demoMode && offset != 0) {
            int iconY = y;
            do {
                graphics.drawImage(iconImage, x, iconY, 20);
                iconY += 10;
            } while (iconY < y + 32);
        }
        graphics.setClip(0, 0, 176, 208);
    }


    private static final void drawTeamSlot(int side, int y, boolean card, boolean record) {
        int recordX;
        int barColor;
        int nameX;
        Image icon;
        int align;
        if (side == 0) {
            recordX = 63;
            barColor = 16725525;
            nameX = 59;
            icon = homeBadgeImage;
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
            icon = homeBadgeImage;
            align = 6;
        }
        String name;
        int stats_value;
        // Reads the current menu entry: five teamListData per entry, and the odd one of two teamNames
        // per entry.
        if (card) {
            drawBadge(recordX, y, teamListData[(selectedIndex * 5) + 1]);
            name = teamNames[(selectedIndex << 1) + 1];
            stats_value = teamListData[(selectedIndex * 5) + 3];
        } else {
            graphics.drawImage(icon, recordX, y, 20);
            name = matchTeamNames[(side << 1) + 1];
            stats_value = matchTeams[side][3];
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
     * Each statAxes row is one axis: [0] label, [1] and [2] axis direction in 1/64 units, [3]
     * and [4] label offset from (88, 78). [5] to [8] repeat [1] to [4] for the chart at (145,
     * 100). Anchor 33 is BOTTOM | HCENTER.
     */
    private static final void drawStatLabels() {
        graphics.drawImage(statChartImage, 88, 78, 3);
        for (int axis = 0; axis < 5; axis++) {
            drawText(labels[statAxes[axis][0]], 88 + statAxes[axis][1] + statAxes[axis][3], 78 + statAxes[axis][2] + statAxes[axis][4], 33);
        }
    }


    // Each stat is a 4-bit value packed into the int, one nibble per axis
    private static final void drawStatPolygon(int color, int stats) {
        graphics.setColor(color);
        int startRadius = 3 * (stats >> 16 & 15) + 19;
        int prevX = 88 + ((startRadius * statAxes[4][1]) >> 6);
        int prevY = 78 + ((startRadius * statAxes[4][2]) >> 6);
        for (int axis = 0; axis < 5; axis++) {
            int radius = 3 * (stats >> (axis << 2) & 15) + 19;
            int nextX = 88 + ((radius * statAxes[axis][1]) >> 6);
            int nextY = 78 + ((radius * statAxes[axis][2]) >> 6);
            graphics.drawLine(prevX, prevY, nextX, nextY);
            prevX = nextX;
            prevY = nextY;
        }
    }


    /**
     * first is outlined in one colour and second in selectedRowColor. When first == second it is drawn once, and two nulls
     * draw nothing. When skill_takedown holds, axis 2 uses label 19 and stats[5].
     */
    private static final void drawStatComparison(Creature first, Creature second) {
        // second's last clause applies only when first is null.
        boolean skill_takedown = first != null && (first.squadIndex == 0 || (second == null || second == first) && first.squadIndex >= 11 && first.naturalRole == 1)
                || second != null && (second.squadIndex == 0 || first == null && second.squadIndex >= 11 && second.naturalRole == 1);
        graphics.drawImage(comparisonImage, 145, 100, 3);
        for (int axis = 0; axis < 5; axis++) {
            int label_id;
            if (axis == 2 && skill_takedown) {
                label_id = 19;
            } else {
                label_id = statAxes[axis][0];
            }
            drawText(labels[label_id], 145 + statAxes[axis][5] + statAxes[axis][7], 100 + statAxes[axis][6] + statAxes[axis][8], 33);
        }
        Creature creature = first;
        graphics.setColor(8766418);
        while (true) {
            if (null != creature) {
                int startRadius = 3 * creature.stats[4] + 19;
                int prevX = 145 + ((startRadius * statAxes[4][5]) >> 6);
                int prevY = 100 + ((startRadius * statAxes[4][6]) >> 6);
                for (int axis = 0; axis < 5; axis++) {
                    byte stat;
                    if (axis == 2 && skill_takedown) {
                        stat = creature.stats[5];
                    } else {
                        stat = creature.stats[axis];
                    }
                    int radius = 3 * stat + 19;
                    int nextX = 145 + ((radius * statAxes[axis][5]) >> 6);
                    int nextY = 100 + ((radius * statAxes[axis][6]) >> 6);
                    graphics.drawLine(prevX, prevY, nextX, nextY);
                    prevX = nextX;
                    prevY = nextY;
                }
            }
            if (creature == second) {
                return;
            }
            creature = second;
            graphics.setColor(selectedRowColor);
        }
    }


    private static final void drawFormationPitch(int[] data, int x, int y, int val_status, boolean side) {
        // Four mirrored 38x25 copies of pitchImage meet at (x, y). data holds three ints per slot
        // (x offset, y offset, badge variant) for 11 slots. side mirrors the x offsets and uses
        // squadPlayers 16..26 instead of 0..10.
        drawRegionAligned(graphics, pitchImage, 0, 0, 38, 25, 0, x + 1, y + 1, 40);
        drawRegionAligned(graphics, pitchImage, 0, 0, 38, 25, 2, x, y + 1, 36);
        drawRegionAligned(graphics, pitchImage, 0, 0, 38, 25, 1, x + 1, y, 24);
        drawRegionAligned(graphics, pitchImage, 0, 0, 38, 25, 3, x, y, 20);
        int card_start;
        if (!side) {
            card_start = 0;
        } else {
            card_start = 16;
        }
        int card_b = 0;
        for (int card_a = 0; card_a < 11; card_a++) {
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
                frame = 4;
            } else {
                frame = firstBitGroup(data[card_b]);
            }
            card_b++;
            graphics.setClip(dX, dY, 7, 7);
            graphics.drawImage(positionBadges, dX - (frame * 7), dY, 20);
            if (squadPlayers[card_start + card_a].inactive) {
                graphics.setColor(0);
                graphics.drawLine(dX, dY, dX + 7, dY + 7);
            }
        }
        graphics.setClip(0, 0, 176, 208);
    }
    private static String disclaimerText;

    private static int visibleEnd;

    private static boolean seasonOver;

    public static int markedRow;

    public static int markingPairs;


    private static final void drawPositionTag(int kind, int x, int y) {
        graphics.setColor(3883323);
        graphics.fillRect(x, y, 22, 11);
        graphics.setColor(positionColors[firstBitGroup(kind)]);
        graphics.fillRect(x, y + 9, 22, 2);
        drawText(labels[positionLabelId(kind)], x + 11, y + 5, 3);
    }


    private static final void drawTeamScore(int side, int y) {
        int textY = y - 5;

        int unusedA = 0, unusedB = 0;
        Image panelImage;
        int iconX, labelX, labelAlign, valueX, valueAlign;

        if (side == 0) {
            panelImage = homeBadgeImage;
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

        graphics.drawImage(panelImage, iconX, textY, 20);
        // Side 0 uses matchTeamNames[1] and side 1 uses matchTeamNames[3].
        drawText(matchTeamNames[(side << 1) + 1], labelX, y, labelAlign);
        setFont(titleFont, titleCharMap);
        drawText(String.valueOf(GameSettings.scores[side]), valueX, y, valueAlign);
        setFont(textFont, textCharMap);
    }


    private static final void drawScoreRow() {
        drawTitleBar(-23, 28, 146);
        drawText("-", 88, 35, 3);

        drawTeamScore(0, 35);
        drawTeamScore(1, 35);
    }


    private static void drawTitleBar(String title, int y) {
        graphics.setColor(7042411);
        graphics.fillRect(0, y, 176, barHeight);

        graphics.setColor(3686456);
        graphics.fillRect(0, y + barHeight, 176, 1);

        graphics.setColor(0);
        graphics.fillRect(0, y + barHeight + 1, 176, 1);
        drawWrapped(title, '|', 88, y + (barHeight >> 1), 3);
    }


    private static final void drawStats(boolean forceDraw) {

        if (GameSettings.matchPeriod > 3) {

            graphics.setColor(10529952);
            graphics.fillRect(0, 45, 176, 12);

            int left = GameSettings.scores[2] & 255;
            int right = GameSettings.scores[3] & 255;

            if (GameSettings.matchPeriod == 5) {
                left += GameSettings.scores[4];
                right += GameSettings.scores[5];
            }

            String leftStr = String.valueOf(left);
            String rightStr = String.valueOf(right);

            drawText("-", 88, 51, 3);
            drawText(leftStr, 84, 51, 10);
            drawText(rightStr, 92, 51, 6);

            drawText("( ", 84 - stringWidth(leftStr), 51, 10);
            drawText(" ) " + labels[224], 92 + stringWidth(rightStr), 51, 6);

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

        byte[] merged = new byte[66];

        // Each slot is a 33-byte record placed after one leading byte at the base in
        // matchTeams[n][0]. For example, base 100 with homeKit 2 gives 100 + 1 + 66 = 167.
        int firstPos = matchTeams[0][0] + 1 + homeKit * 33;
        int secondPos = matchTeams[1][0] + 1 + awayKit * 33;

        // Chunks are read in ascending file order
        if (matchTeams[0][0] == matchTeams[1][0]) {
            if (firstPos >= secondPos) {

                System.arraycopy(readChunk(secondPos, 33), 0, merged, 33, 33);
                if (firstPos == secondPos) {
                    System.arraycopy(merged, 33, merged, 0, 33);
                } else {
                    System.arraycopy(readChunk(firstPos, 33), 0, merged, 0, 33);
                }
            } else {
                System.arraycopy(readChunk(firstPos, 33), 0, merged, 0, 33);
                System.arraycopy(readChunk(secondPos, 33), 0, merged, 33, 33);
            }
            loadDataChunk(matchTeams[0][0] + 67, 45);
        } else if (matchTeams[0][0] > matchTeams[1][0]) {
            System.arraycopy(readChunk(secondPos, 33), 0, merged, 33, 33);
            System.arraycopy(readChunk(firstPos, 33), 0, merged, 0, 33);
            loadDataChunk(matchTeams[0][0] + 67, 45);
        } else {
            System.arraycopy(readChunk(firstPos, 33), 0, merged, 0, 33);
            loadDataChunk(matchTeams[0][0] + 67, 45);
            System.arraycopy(readChunk(secondPos, 33), 0, merged, 33, 33);
        }

        closeStream();

        openResource("/q");

        System.arraycopy(merged, 0, Menu.kitColors, 0, 9);
        System.arraycopy(merged, 33, Menu.kitColors, 9, 9);

        // Bits 20-21 pick one of four kitImageRanges rows (0..3).
        int bodyIndex = (matchTeams[0][3] >> 20) & 0x3;

        loadIndexData(GameSettings.kitImageRanges[bodyIndex][0], GameSettings.kitImageRanges[bodyIndex][1]);

        System.arraycopy(dataBuffer2, 0, dataBuffer, 44, 45);

        GameSettings.defaultImage = createCrcImage(89);
        dataBuffer2 = merged;

        loadIndexData(3763, 10436);

        GameSettings.kitImages[0] = GameSettings.loadSubImage(47, 0, 33);
        GameSettings.kitImages[1] = GameSettings.loadSubImage(47, 33, 33);
        GameSettings.kitFrames[0] = GameSettings.loadBytes(14199, 1440);

        GameSettings.kitFrames[1] = GameSettings.kitFrames[0];

        clearBuffers();
    }


    private static final void loadImageSets() {

        // kitImages and kitFrames are created here with length 3, and loadGameData fills entries 0
        // and 1. This method must therefore run first.
        GameSettings.imagesA = new Image[3];

        GameSettings.imagesA[2] = GameSettings.loadImageAt(1622, 4318);

        loadDataChunk(5940, 12);

        GameSettings.imagesA[1] = GameSettings.loadSubImage(44, 0, 6);
        GameSettings.imagesA[0] = GameSettings.loadSubImage(44, 6, 6);

        GameSettings.bytesC = GameSettings.loadBytes(5952, 2788);

        GameSettings.imagesB = new Image[3];

        GameSettings.imagesB[2] = GameSettings.loadImageAt(8740, 113);

        loadDataChunk(8853, 6);

        GameSettings.imagesB[1] = GameSettings.loadSubImage(44, 0, 3);
        GameSettings.imagesB[0] = GameSettings.loadSubImage(44, 3, 3);

        GameSettings.bytesD = GameSettings.loadBytes(8859, 36);

        GameSettings.kitImages = new Image[3];
        GameSettings.kitFrames = new byte[3][];

        GameSettings.kitImages[2] = GameSettings.loadImageAt(8895, 6743);

        GameSettings.kitFrames[2] = GameSettings.loadBytes(15638, 1048);
    }


    private static final void runSprites() {

        openResource("/v");

        // Sprites 21 down to 0 are visited, so footballers needs at least 22 entries.
        int index = 22;
        do {
            index--;
            GameSettings.footballers[index].initSlot(index);
        } while (0 != index);
        clearBuffers();
    }


    private static final void updateVisibleRange(int start) {
        firstVisibleRow = start;
        int baseValue = creditEntries[(firstVisibleRow << 1) + 1];

        // creditEntries holds pairs, and the value of row i is at 2i+1. visibleEnd becomes the first
        // row whose value is above the start row's value, or creditCount.
        for (int scan = firstVisibleRow; scan < creditCount; scan++) {
            if (creditEntries[(scan << 1) + 1] > baseValue) {
                visibleEnd = scan;
                return;
            }
        }

        visibleEnd = creditCount;
    }


    private static final void updateVisibleStart(int end) {
        visibleEnd = end;
        int baseValue = creditEntries[(visibleEnd << 1) - 1];

        int scan = visibleEnd;
        while (scan-- > 0) {
            if (creditEntries[(scan << 1) + 1] < baseValue) {
                firstVisibleRow = scan + 1;
                return;
            }
        }

        firstVisibleRow = 0;
    }


    private static final void enterLineup() {
        selectedIndex = 0;
        confirmLabel = -1;
        backLabel = 1;
        firstVisibleRow = 0;
        visibleEnd = 11;
        markedRow = -1;

        // selectedRowColor is the fill colour of the selected row. It is 8766418 normally and 14802767
        // while a row is marked.
        selectedRowColor = 8766418;
        seasonOver = false;
    }


    private static final void drawLineup() {
        drawBackground();
        drawHeading(16, listY);
        // When nothing is marked, markedRow is -1, and Java masks shift counts to five bits. 1
        // << -1 therefore sets bit 31, not a row bit.
        drawFormationPitch(homeFormation, 40, 44, 1 << selectedIndex | 1 << markedRow, false);
        drawPanel(78, 20, 20, 98, 0);

        graphics.drawImage(homeBadgeImage, 135, 23, 20);
        drawText(matchTeamNames[1], 173, 28, 10);

        graphics.setColor(0);
        graphics.fillRect(3, 72, 111, 123);

        if (firstVisibleRow > 0) {
            drawRegionAligned(graphics, arrowsImage, 6, 0, 6, 9, 5, 111, 64, 24);
        }

        // There are 16 rows: 0..10 are the home side and 11..15 the other side. At most 11 rows
        // are visible, from firstVisibleRow up to visibleEnd (exclusive).
        if (visibleEnd < 16) {
            drawRegionAligned(graphics, arrowsImage, 6, 0, 6, 9, 6, 111, 197, 24);
        }

        int rowY = 73;
        for (int rowIndex = firstVisibleRow; rowIndex < visibleEnd; rowIndex++) {

            int stripeColor = 3883323;

            if ((rowIndex & 1) != 0) {
                stripeColor = 6648165;
            }

            int textColor;

            if (selectedIndex != rowIndex) {
                if (markedRow == rowIndex) {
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
                textColor = selectedRowColor;

                Creature partner = squadPlayers[selectedIndex].substitutionPartner;

                if (partner != null) {
                    graphics.setColor(0);
                    graphics.fillRect(79, 47, 95, 13);
                    drawPositionTag(partner.naturalRole, 80, 48);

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

            graphics.drawImage(ballImage, 5 - squadPlayers[rowIndex].kindCode * 9, rowY + 1, 20);
            graphics.setClip(0, 0, 176, 208);

            if (!seasonOver) {
                if (rowIndex < 11) {
                    drawPositionTag(homeFormation[rowIndex * 3 + 2], 16, rowY);
                } else {
                    drawPositionTag(squadPlayers[rowIndex].naturalRole, 16, rowY);
                }
            } else {
                // Bar showing the load fraction (16.16 fixed point)
                graphics.setColor(2894892);
                graphics.fillRect(16, rowY, 22, 11);
                graphics.setColor(12566463);
                graphics.fillRect(16, rowY + 2, 22, 7);

                if (squadPlayers[rowIndex].stamina < 32768) {
                    graphics.setColor(13115938);
                } else {
                    graphics.setColor(3117877);
                }

                graphics.fillRect(16, rowY + 2, 22 * squadPlayers[rowIndex].stamina >> 16, 7);
                graphics.setColor(0);
                graphics.drawRect(16, rowY + 2, 22, 7);
            }

            graphics.setColor(textColor);
            graphics.fillRect(39, rowY, 74, 11);
            drawText(squadPlayers[rowIndex].label, 42, rowY + 5, 6);

            byte weaponBits;
            int markKind;

            if ((weaponBits = squadPlayers[rowIndex].cardState) == 0) {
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
                if (((markKind & 1) == 0) || ((frameCounter & 6) != 0)) {
                    if ((markKind & 2) != 0) {
                        graphics.setColor(16711680);
                    } else {
                        graphics.setColor(16770048);
                    }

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

        drawBox(116, 72, 57, 56);

        if (markedRow != -1) {
            drawStatComparison(squadPlayers[markedRow], squadPlayers[selectedIndex]);
        } else {
            drawStatComparison(null, squadPlayers[selectedIndex]);
        }

        graphics.setColor(13948852);
        graphics.fillRect(128, 131, 33, 64);
        graphics.setColor(0);
        graphics.drawRect(128, 131, 32, 63);

        int detailY = 135;
        drawPositionTag(squadPlayers[selectedIndex].naturalRole, 133, 135);
        int bitIndex = 0;
        int shown = 0;
        // Exactly three boxes are always drawn. The set bits 0..7 of extraRoles come first, and empty
        // boxes fill the rest once the bits run out.
        while (shown < 3) {
            if (bitIndex >= 8) {
                detailY += 0xf;
                graphics.setColor(10725237);
                graphics.fillRect(133, detailY, 22, 11);

                shown++;
            } else {
                int bitValue;
                if ((bitValue = squadPlayers[selectedIndex].extraRoles & (1 << bitIndex)) != 0) {
                    detailY += 0xf;

                    drawPositionTag(bitValue, 133, detailY);

                    shown++;
                }
            }

            bitIndex++;
        }

        drawMenuButtons(false);

        if ((pressedKeys & 0x100) != 0) {
            setState(previousScreen);
            return;
        }

        if ((pressedKeys & 0x10) != 0) {
            selectedIndex--;

            if (selectedIndex < firstVisibleRow) {
                if (firstVisibleRow > 0) {
                    firstVisibleRow--;
                    visibleEnd--;
                } else {
                    visibleEnd = 16;
                    firstVisibleRow = visibleEnd - 11;
                    selectedIndex = visibleEnd - 1;
                }
            }
        } else if ((pressedKeys & 0x20) != 0) {
            selectedIndex++;

            if (selectedIndex >= visibleEnd) {
                if (visibleEnd < 16) {
                    firstVisibleRow++;
                    visibleEnd++;
                } else {
                    firstVisibleRow = 0;
                    visibleEnd = 11;
                    selectedIndex = 0;
                }
            }
        } else if ((pressedKeys & 12) != 0) {
            seasonOver = !seasonOver;
        } else if ((pressedKeys & 1) != 0) {
            if (markedRow == -1) {
                markedRow = selectedIndex;
                selectedRowColor = 14802767;
            } else {
                if (markedRow != selectedIndex) {
                    // Rows on the same side swap places, rows on opposite sides are paired
                    if (((markedRow < 11 ? 1 : 0) ^ (selectedIndex >= 11 ? 1 : 0)) != 0) {
                        swapSlots(markedRow, selectedIndex);
                    } else {
                        Creature homeOne, awayOne;

                        if (markedRow < 11) {
                            homeOne = squadPlayers[markedRow];
                            awayOne = squadPlayers[selectedIndex];
                        } else {
                            homeOne = squadPlayers[selectedIndex];
                            awayOne = squadPlayers[markedRow];
                        }

                        if (awayOne.substitutionState == 0x2) {
                            return;
                        }

                        if (!(homeOne.inactive || awayOne.inactive)) {
                            if (GameSettings.footballers == null) {
                                swapSlots(markedRow, selectedIndex);
                            } else {
                                // Pairs toggle. A paired row can only be unpaired with its own
                                // partner, and markingPairs counts pairs, with at most 3 allowed.
                                if (homeOne.substitutionPartner != null) {
                                    if (awayOne.substitutionPartner != homeOne) {
                                        return;
                                    }
                                    homeOne.substitutionState = 0;
                                    homeOne.substitutionPartner = null;
                                    awayOne.substitutionState = 0;
                                    awayOne.substitutionPartner = null;
                                    markingPairs--;
                                } else {
                                    if (awayOne.substitutionPartner != null || markingPairs >= 3) {
                                        return;
                                    }
                                    homeOne.substitutionState = 0x2;
                                    homeOne.substitutionPartner = awayOne;
                                    awayOne.substitutionState = 0x1;
                                    awayOne.substitutionPartner = homeOne;
                                    markingPairs++;
                                }
                            }
                        } else {
                            return;
                        }
                    }
                }

                markedRow = -1;
                selectedRowColor = 8766418;
            }
        }
    }


    private static final void drawTeamGrid() {

        int panelHeight;
        if (gridRows > 4) {
            panelHeight = 76;
        } else {
            panelHeight = 19 * gridRows;
        }

        drawDivider(0, 98, 176);

        graphics.setColor(13948852);
        graphics.fillRect(0, 101, 176, panelHeight);

        for (int cell = 0; (cell + firstVisibleRow) < teamListSize && (cell + firstVisibleRow) < visibleEnd; cell++) {
            int cellIndex = cell + firstVisibleRow;
            int cellX = 2 + 22 * (cell % 8);
            int cellY = 105 + 19 * (cell / 8);

            if (homeTeamId == cellIndex) {
                if (homeCategory == awayCategory) {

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

            drawBadge(cellX, cellY, teamListData[cellIndex * 5 + 1]);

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

        // The clip shows the second 6-pixel frame of arrowsImage, which is drawn starting 6 pixels
        // to the left.
        graphics.setClip(28, footerY + 6, 6, 9);

        graphics.drawImage(arrowsImage, 22, footerY + 6, 20);
        graphics.setClip(0, 0, 176, 208);

        drawRegionAligned(graphics, arrowsImage, 6, 0, 6, 9, 2, 142, footerY + 6, 20);
        drawText(teamNames[selectedIndex << 1], 88, footerY + 10, 3);

        if (firstVisibleRow > 0) {
            drawRegionAligned(graphics, arrowsImage, 6, 0, 6, 9, 5, 166, 90, 20);
        }

        if (visibleEnd < teamListSize) {
            drawRegionAligned(graphics, arrowsImage, 6, 0, 6, 9, 6, 166, footerY + 7, 20);
        }
    }


    private static final void moveSelection(int count, int perRow, int pages) {
        if ((pressedKeys & 8) != 0) {
            selectedIndex++;
            if (selectedIndex % perRow == 0) {
                selectedIndex -= perRow;
            } else if (selectedIndex >= count) {
                selectedIndex -= count % perRow;
            }
        } else if ((pressedKeys & 4) != 0) {
            if (selectedIndex % perRow != 0) {
                selectedIndex--;
            } else {
                selectedIndex += perRow - 1;
                if (selectedIndex >= count) {
                    selectedIndex -= perRow - (count % perRow);
                }
            }
        } else if ((pressedKeys & 48) != 0) {
            if ((pressedKeys & 16) != 0) {
                if (selectedIndex < perRow) {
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
            } else if ((pressedKeys & 32) != 0) {
                selectedIndex += perRow;
                if (selectedIndex >= count) {
                    if (pages > 4 && selectedIndex < pages * perRow) {
                        selectedIndex = count - 1;
                        firstVisibleRow = (pages - 4) * perRow;
                    } else {
                        selectedIndex = selectedIndex % perRow;
                        firstVisibleRow = 0;
                    }
                } else if (selectedIndex >= visibleEnd) {
                    firstVisibleRow += perRow;
                }
            }
            visibleEnd = firstVisibleRow + perRow * 4;
        }
    }


    private static final void loadDisclaimer() {
        openResource("/i");

        buildReverseMap(textCharMap, 741, 123);
        textFont = new Sprite(1, GameSettings.loadBytes(864, 492), null);
        textFont.setImage(0, GameSettings.loadImageAt(1356, 989));

        textFont.setClipTable(0, GameSettings.loadBytes(2345, 436));
        textFont.computeFrameOffset(0);
        setFont(textFont, textCharMap);
        clearBuffers();
        disclaimerText = null;

        openResource("/disclaimer");

        // If the resource is absent or the read fails, disclaimerText stays null, and state 3
        // follows at once.
        if (resourceStream != null) {
            try {
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                for (int nextByte; (nextByte = resourceStream.read()) != -1; ) {
                    raw.write(nextByte);
                }
                disclaimerText = new String(raw.toByteArray());
            } catch (IOException ioe) {
            }
        }

        clearBuffers();

        if (disclaimerText == null) {
            setState(3);

            return;
        }

        // Drop CR, turn LF into '|' and break lines wider than 165 pixels
        int lineStart = 0, breakPos = 0, spacePos = 0;
        int textLength = disclaimerText.length();

        for (int pos = 0; pos < textLength; pos++) {
            if (disclaimerText.indexOf(13, pos) == pos) {
                disclaimerText = disclaimerText.substring(0, pos) + disclaimerText.substring(pos + 1, textLength);
                textLength = disclaimerText.length();
            }

            if (disclaimerText.indexOf(10, pos) == pos) {
                disclaimerText = disclaimerText.substring(0, pos) + '|' + disclaimerText.substring(pos + 1, textLength);
                textLength = disclaimerText.length();
                breakPos = pos;
            } else {
                if (disclaimerText.charAt(pos) == ' ' || disclaimerText.charAt(pos) == '|') {
                    spacePos = disclaimerText.indexOf(32, lineStart + 1);
                    String lineText;
                    if (stringWidth(lineText = disclaimerText.substring(breakPos, spacePos)) > 165) {
                        breakPos = lineStart;
                        disclaimerText = disclaimerText.substring(0, breakPos) + '|' + disclaimerText.substring(breakPos + 1, textLength);
                    }

                    lineStart = spacePos;
                    pos = spacePos;
                }
            }
        }

        screenTimer = 54;
    }


    private static final void drawDisclaimer() {
        if (disclaimerText == null) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 176, 208);

            return;
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);

        drawWrapped(disclaimerText, '|', 88, 104, 3);

        if (--screenTimer < 0) setState(3);
    }


    private static final void clearDisclaimer() {
        disclaimerText = null;
    }
	private static int savedCompetitionType;

	private static int loadStep;

	private static int savedControlScheme;

	private static int kitAnimFrame;

	private static int kitChoice;


	private static final void enterLogo() {
		openResource("/i");
		fadeInImage = loadImage(0, 245);
		splashImage = loadImage(245, 496);
		buildReverseMap(textCharMap, 741, 123);
		textFont = new Sprite(1, GameSettings.loadBytes(864, 492), null);
		textFont.setImage(0, GameSettings.loadImageAt(1356, 989));
		textFont.setClipTable(0, GameSettings.loadBytes(2345, 436));
		textFont.computeFrameOffset(0);
		buildReverseMap(titleCharMap, 2781, 52);
		titleFont = new Sprite(1, GameSettings.loadBytes(2833, 208), null);
		titleFont.setImage(0, GameSettings.loadImageAt(3041, 1012));
		titleFont.setClipTable(0, GameSettings.loadBytes(4053, 196));
		titleFont.computeFrameOffset(0);
		buildReverseMap(bannerCharMap, 4249, 42);
		bannerFont = new Sprite(1, GameSettings.loadBytes(4291, 168), null);
		bannerFont.setImage(0, GameSettings.loadImageAt(4459, 742));
		bannerFont.setClipTable(0, GameSettings.loadBytes(5201, 164));
		bannerFont.computeFrameOffset(0);
		setFont(textFont, textCharMap);
		SoundMidlet.initSounds();
		clearBuffers();
		// Needs titleFont built above; both rows are derived from half of its first frame's
		// source Y.
		titleY = 14 + (titleFont.getClipHeightOf(0, 0) >> 1);
		listY = 3 + (titleFont.getClipHeightOf(0, 0) >> 1);
		loadConfig();
		// Starts at -1 so the first drawLogo pre-increment gives tick 0, a fully white box.
		screenTimer = -1;
	}

	private static final void drawLogo() {
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, 176, 208);
		if (++screenTimer < 8) {
			int red = 255 - ((255 - fadeColor[0]) * screenTimer >> 3);
			int green = 255 - ((255 - fadeColor[1]) * screenTimer >> 3);
			int blue = 255 - ((255 - fadeColor[2]) * screenTimer >> 3);
			graphics.setColor(red, green, blue);
			graphics.fillRect(44, 93, 100, 22);
			graphics.drawImage(fadeInImage, 44, 104, 6);
		} else {
			graphics.drawImage(splashImage, 44, 104, 6);
			if (screenTimer < 0) {
				return;
			}
			if (firstRunDone == 1) {
				labels = loadStringTable((char)(48 + languageIndex), 309);
				setState(1);
			} else {
				setState(0);
			}
		}
	}

	private static final void leaveLogo() {
		fadeInImage = null;
		splashImage = null;
		openResource("/i");
		titleScreenImage = loadImage(34149, 928);
		headerImage = loadImage(35077, 208);
		clearBuffers();
		openResource("/j");
		arrowsImage = loadImage(0, 157);
		softkeyImage = loadImage(157, 145);
		highlightLeftImage = loadImage(302, 119);
		highlightRightImage = loadImage(421, 109);
		buttonLeftImage = loadImage(530, 119);
		buttonRightImage = loadImage(649, 110);
		if (demoMode) {
			pressedLeftImage = loadImage(759, 119);
			pressedRightImage = loadImage(878, 110);
			optionTables[0][0] = 1;
		}
		panelCapImage = loadImage(988, 136);
		busyImage = loadImage(1124, 151);
		GameSettings.arrowStripImage = loadImage(1275, 211);
		cacheImage(GameSettings.arrowStripImage, 1, true);
		cacheImage(GameSettings.arrowStripImage, 5, true);
		cacheImage(GameSettings.arrowStripImage, 6, true);
		cacheImage(arrowsImage, 1, true);
		cacheImage(arrowsImage, 5, true);
		cacheImage(arrowsImage, 6, true);
		clearBuffers();
		loadHudImages();
		loadMenuImages((byte)0, true);
		loadCodeTables();
	}

	private static final void enterLanguageSetup() {
		selectedIndex = 0;
		labels = defaultStrings;
		// Six triples of {label id, 0, -1} with labels 22..27; drawLanguageSetup titles them 28 +
		// index.
		menuEntries = new int[18];
		for (int language = 0; language < 6; language++) {
			int entry = language * 3;
			menuEntries[entry + 0] = 22 + language;
			menuEntries[entry + 1] = 0;
			menuEntries[entry + 2] = -1;
		}
		layoutList(-1, 1);
	}

	private static final void drawLanguageSetup() {
		drawSplash();
		drawTitle(28 + selectedIndex);
		graphics.drawImage(softkeyImage, 176, 208,40);
		drawText("NEXT", 171, 206, 40);
		drawItemList();
		if ((pressedKeys & 513) != 0) {
			labels = loadStringTable((char)(48 + selectedIndex), 309);
			languageIndex = (byte)(selectedIndex & 255);
			setState(2);
			return;
		}
		handleInput();
	}

	private static final void enterControlsSetup() {
		selectedIndex = 0;
		int[] choices;
		int count;
		// Element 0 of optionTables[4] holds the chosen entry, 1-based (drawControlsSetup stores
		// selectedIndex + 1); the rest are label ids. A one-element table yields an empty list.
		menuEntries = new int[(count = (choices = optionTables[4]).length - 1) * 3];
		for (int choice = 0; choice < count; choice++) {
			int entry = choice * 3;
			menuEntries[entry + 0] = choices[1 + choice];
			menuEntries[entry + 1] = 0;
			menuEntries[entry + 2] = -1;
		}
		layoutList(-1, 1);
		confirmLabel = 209;
		backLabel = -1;
	}

	private static final void drawControlsSetup() {
		drawSplash();
		drawTitle(48);
		drawWrapped(labels[45], '|', 88, 140, 17);
		drawItemList();
		drawMenuButtons(false);
		if (actionState == 1) {
			optionTables[4][0] = selectedIndex + 1;
			setState(1);
			return;
		}
		handleInput();
	}

	private static final void leaveControlsSetup() {
		firstRunDone = 1;
		saveConfig();
	}

	private static final void enterTitleScreen() {
		SoundMidlet.playTrack(11, 1);
	}

	private static final void drawTitleScreen() {
		drawSplash();
		if (demoMode) {
			drawText(labels[133], 167, 10, 24);
		}
		graphics.drawImage(titleScreenImage, 88,  70, 17);
		if (frameCounter % 18 < 9) {
			drawText(labels[237], 88, 139, 17);
		}
		drawWrapped(defaultStrings[18], '|', 88, 198, 33);
		if (pressedKeys != 0) {
			setState(5);
		}
	}

	private static final void leaveTitleScreen() {
		titleScreenImage = null;
		openResource("/l");
		headerImage = loadImage(0, 8417);
		clearBuffers();
	}

	private static final void enterMainMenu() {
		int length = menuTables[0].length;
		if (demoMode || debugMode) {
			length -= 3;
		} else {
			length -= 6;
		}
		int srcIndex;
		if (demoMode) {
			srcIndex = 0;
		} else {
			srcIndex = 3;
		}
		menuEntries = new int[length];
		for (int destIndex = 0; destIndex < length; destIndex++) {
			if (demoMode && debugMode && menuTables[0][srcIndex] == 164) {
				srcIndex += 3;
			} else if (!debugMode && menuTables[0][srcIndex] == 140) {
				srcIndex += 3;
			}
			menuEntries[destIndex] = menuTables[0][srcIndex++];
		}
		layoutList(60, 1);
		confirmLabel = 209;
		backLabel = -1;
		optionTables[13][0] = 1;
		optionTables[11][0] = 2;
		optionTables[12][0] = 1;
		competitionType = -1;
		competitionId = -1;
		homeTeamId = awayTeamId = -1;
		homeCategory = -1;
		awayCategory = -1;
		homeBadgeImage = null;
		awayBadgeImage = null;
		homeKitImages = null;
		awayKitImages = null;
		squadPlayers = null;
		matchTeams[0] = matchTeams[1] = null;
		clearTables();
	}

	private static final void drawMainMenu() {
		drawBackground();
		drawHeading(195, titleY);
		drawTopBar(60, 176);
		drawItemList();
		drawMenuButtons(false);
		if (demoMode && statusText != null && actionState == 1
				&& menuEntries[selectedIndex * 3 + 0] == 138) {
			try {
				midlet.platformRequest(statusText);
			} catch (Throwable ex_144) {
				System.err.println("Error while trying to connect on the web browser:" + ex_144.toString());
			}
			return;
		}
		if (debugMode && tertiaryUrl != null && actionState == 1
				&& menuEntries[selectedIndex * 3 + 0] == 140) {
			try {
				midlet.platformRequest(tertiaryUrl);
			} catch (Throwable ex_162) {
				System.err.println("Error while trying to connect on the web browser:" + ex_162.toString());
			}
			return;
		}
		handleInput();
	}

	private static final void leaveMainMenu() {
		competitionType = nextScreen;
		if (competitionType == 6 && !demoMode  && tutorialOffered == 0) {
			nextScreen = 53;
		}
		// Competition types 8, 9 and 10 map to flag bits 1, 2 and 4. A clear bit goes to screen
		// 22, a set bit to 23. competitionId 0 marks this flag-based path, which enterMatchSettings and
		// drawMatchSettings test with competitionId >= 0.
		if (competitionType > 7 && competitionType < 11) {
			if ((competitionType == 8 && (competitionFlags & 1) == 0)
					|| (competitionType == 9 && (competitionFlags & 2) == 0)
					|| (competitionType == 10 && (competitionFlags & 4) == 0)) {
				nextScreen = 22;
			} else {
				nextScreen = 23;
			}
			competitionId = 0;
		}
		if (competitionType == 7) {
			nextScreen = 22;
		}
	}

	private static final void enterLoading() {
		loadStep = -1;
	}

	// Runs one loading step per call and draws the progress bar.
	private static final void runLoadStep() {
		switch (loadStep) {
		case 0: 
			SoundMidlet.requestStop();
			break;
		case 1:
			SoundMidlet.releaseTitleMusic();
			initMatch();
			break;
		case 2:
			unloadHud();
			unloadMenu();
			trimImageCache();
			break;
		case 3:
			GameSettings.allocateBuffers();
			break;
		case 4:
			GameSettings.loadImages(false);
			break;
		case 5:
			GameSettings.readControlOption();
			break;
		case 6:
			GameSettings.applyDifficulty();
			break;
		case 7:
			GameSettings.setCornerFlagSizes();
			break;
		case 8:
			GameSettings.buildWaveTable();
			break;
		case 9:
			GameSettings.resetState();
			break;
		case 10:
			GameSettings.resetReplay();
			break;
		case 11:
			CameraController.reset();
			break;
		// "/v" must be open before GameSettings.loadObjectTable reads from it.
		case 12:
			openResource("/v");
			GameSettings.loadObjectTable();
			break;
		case 13:
			loadImageSets();
			break;
		case 14:
			loadTeamColors();
			clearBuffers();
			break;
		case 15:
			loadGameData();
			break;
		case 16:
			runSprites();
			break;
		case 17:
			GameSettings.initWeather();
			break;
		case 18:
			new Menu();
			break;
		case 19:
			GameSettings.loadTeamData();
			break;
		case 20:
			GameSettings.initDrawQueue();
			break;
		case 21:
			GameSettings.initRandomTables();
			break;
		case 22:
			GameSettings.initHudLayout();
			break;
		case 23:
			GameSettings.resetMatch(0);
			break;
		case 24:
			GameSettings.resetCamera();
			break;
		case 25:
			GameSettings.startGame();
			setState(60);
			break;
		}
		// enterLoading leaves -1, so the first call matches no case and only draws an empty bar.
		// One step runs per call so the bar repaints between loads.
		loadStep++;
		drawBackground();
		drawText(labels[193], 88, 101, 33);
		graphics.setColor(9212556);
		graphics.fillRect(18, 107, 140, 12);
		graphics.setColor(3951164);
		graphics.fillRect(19, 108, 138, 10);
		graphics.setColor(6587028);
		graphics.drawRect(22, 110, 131, 5);
		graphics.setColor(13932036);
		graphics.fillRect(23, 111, loadStep * 5, 4);
	}

	private static final void leaveLoading() {
		headerImage = null;
	}

	private static final void enterMatchSettings() {
		if (competitionId >= 0) {
			menuEntries = menuTables[6];
		} else {
			menuEntries = menuTables[5];
		}
		layoutList(60, 4);
		confirmLabel = 209;
		backLabel = 1;
		// The arrow image is loaded only for competitionId -1; leaveMatchSettings frees it under the same test,
		// so the two must stay matched.
		if (competitionId == -1) {
			openResource("/k");
			optionStrip = loadImage(0, 3157);
			clearBuffers();
		}
	}

	private static final void drawMatchSettings() {
		drawBackground();
		drawHeading(137, titleY);
		drawTopBar(60, 176);
		if (competitionId == -1) {
			drawFooter();
		}
		drawItemList();
		drawMenuButtons(false);
		if (actionState == 1) {
			if (competitionId >= 0) {
				setState(24);
			} else {
				setState(36);
			}
		} else if (actionState  == 2) {
			// Uses the same type-to-bit mapping as leaveMainMenu; only a set bit returns to
			// screen 23.
			if (competitionId >= 0 && ((competitionType == 9 && (competitionFlags & 2) != 0)
							|| (competitionType == 8 && (competitionFlags & 1) != 0)
							|| (competitionType == 10 && (competitionFlags & 4) != 0))) {
				setState(23);
			} else {
				setState(5);
			}
		} else {
			handleInput();
		}
	}

	private static final void leaveMatchSettings() {
		saveConfig();
		if (competitionId == -1) {
			optionStrip = null;
		}
	}

	private static final void enterContinueMenu() {
		readHeader();
		// menuTables[2] is used directly, not copied, so the writes to entries 0 and 5 below change
		// the shared table. Both branches therefore always set both entries. Index 5 is the third
		// field of the second triple (1 * 3 + 2); its values 30, 31 and 51 are the screens
		// leaveContinueMenu loads the saved competition for.
		menuEntries = menuTables[2];
		chooseHintId();
		if (competitionType == 9) {
			menuEntries[0] = 207;
			menuEntries[5] = 30;
		} else {
			menuEntries[0] = 208;
			if (competitionType == 10 && roundsPlayed == 9) {
				menuEntries[5] = 51;
			} else {
				menuEntries[5] = 31;
			}
		}
		layoutList(60, 4);
		selectedIndex = 1;
		confirmLabel = 209;
		backLabel = 1;
	}

	private static final void drawContinueMenu() {
		drawBackground();
		drawHeading(hintId, titleY);
		drawTopBar(60, 176);
		String summary;
		if (selectedIndex == 1) {
			summary = labels[savedCompetitionLabel] + " - " + labels[105] + ' ' + String.valueOf(roundsPlayed + 1) + '|' + labels[108] + ": " + labels[optionTables[1][savedDifficulty]];
		} else {
			summary = labels[206];
		}
		barHeight = measureLines(summary, '|') + 10;
		graphics.setColor(10725237);
		graphics.fillRect(0, 162, 176, barHeight);
		drawWrapped(summary, '|', 88, 167, 17);
		drawDivider(0, 159, 176);
		drawDivider(0, 162 + barHeight, 176);
		drawItemList();
		drawMenuButtons(false);
		if (actionState == 2) {
			setState(5);
		} else {
			handleInput();
		}
	}

	private static final void leaveContinueMenu() {
		if (nextScreen != 31 && nextScreen != 51 && nextScreen != 30) {
			if (nextScreen != 5) {
				clearSaves(false);
			}
		} else {
			loadLevel();
			if (nextScreen == 30 && groupStage) {
				nextScreen = 32;
				return;
			}
		}
	}

	private static final void enterCompetitionKind() {
		readHeader();
		homeCategory = -1;
		menuEntries = menuTables[3];
		layoutList(60, 4);
		confirmLabel = 209;
		backLabel = 1;
	}

	private static final void drawCompetitionKind() {
		drawBackground();
		drawHeading(hintId, titleY);
		drawTopBar(60, 176);
		drawItemList();
		drawMenuButtons(false);
		if (actionState == 2) {
			setState(22);
		} else {
			handleInput();
		}
	}

	private static final void leaveCompetitionKind() {
		if (competitionType != 9) {
			if (nextScreen == 27) {
				competitionId = 7;
				// Only non-9 types are rerouted; roundsPlayed restarts at 0 for the new path.
				nextScreen = 37;
				homeCategory = 0;
			} else if (nextScreen == 28) {
				competitionId = 5;
				nextScreen = 36;
			}
			roundsPlayed = 0;
		}
	}

	private static final void enterCompetitionList() {
		homeCategory = -1;
		if (activeScreen == 28) {
			menuEntries = menuTables[9];
		} else {
			menuEntries = menuTables[8];
		}
		layoutList(60, 4);
		confirmLabel = 209;
		backLabel = 1;
	}

	private static final void drawCompetitionList() {
		drawBackground();
		drawHeading(248, titleY);
		drawTopBar(60, 176);
		drawItemList();
		drawMenuButtons(false);
		if (actionState == 2) {
			setState(24);
		} else if (actionState == 1) {
			competitionId = (byte)menuEntries[selectedIndex * 3 + 2];
			hintId = menuEntries[selectedIndex * 3];
			homeCategory = mapModeToId();
			roundsPlayed = 0;
			if (competitionId != 6 && competitionId != 5) {
				setState(37);
			} else {
				setState(36);
			}
		} else {
			handleInput();
		}
	}

	private static final void enterCompetitionIntro() {
		confirmLabel = 255;
		backLabel = 1;
		loadTrophy(false);
		setMessage(labels[hintId], 2);
		initCompetition();
		// assignTeam must have run first; the cell info copies fields 0, 1 and 3 of the first slot row.
		teamInfo[0] = matchTeams[0][0];
		teamInfo[1] = matchTeams[0][1];
		teamInfo[2] = matchTeams[0][3];
		// competitionSize must be at least 1 for entry 0 to be filled here; loadTeams fills the rest.
		teamNames = new String[competitionSize];
		teamNames[0] = matchTeamNames[1];
		loadTeams();
	}

	private static final void drawCompetitionIntro() {
		drawBackground();
		drawCrest(0, 104, 6);
		graphics.drawImage(trophyImage, 88, 104, 3);
		// The wheel is drawn with the third font, then the default font is restored, since the
		// other screens draw text with textFont and textCharMap.
		setFont(bannerFont, bannerCharMap);
		drawBanner(104);
		setFont(textFont, textCharMap);
		drawMenuButtons(false);
		if (actionState == 2) {
			setState(37);
		} else {
			// The screen also advances by itself once bannerTicks runs out, with the same
			// routing as the accept key.
			if (actionState == 1 || bannerTicks <= 0) {
				if (competitionType != 9) {
					setState(31);
					flagA = true;
				} else if (groupStage) {
					setState(32);
				} else {
					setState(30);
				}
			}
		}
	}

	private static final void leaveCompetitionIntro() {
		trophyImage = null;
	}

	private static final void enterBracket() {
		confirmLabel = 209;
		backLabel = 1;
		openResource("/k");
		cupTrophyStrip = loadImage(4167, 1343);
		clearBuffers();
	}

	private static final void drawBracket() {
		drawBackground();
		drawHeading(97, listY);
		int frameWidth = bracketDepth * 14 + 100;
		int frameHeight = 22;
		for (int level = 0; level < bracketDepth; level++)
			frameHeight += 88 >> level;
		// Operator precedence makes this (176 - frameWidth) >> 1, centring the frame. With bracketDepth 3:
		// width 3 * 14 + 100 = 142, height 22 + 88 + 44 + 22 = 176, x = 17.
		int frameX = 176 - frameWidth >> 1;
		graphics.setColor(7042411);
		graphics.fillRect(frameX, 15, frameWidth, frameHeight);
		graphics.setColor(13948852);
		graphics.fillRect(frameX + 2, 17, frameWidth - 4, frameHeight - 4);
		int midY = 15 + (frameHeight >> 1);
		graphics.setColor(4868927);
		graphics.fillRect(59, midY, 58, 1);
		drawBracketNode(59, midY, 0, 0, bracketDepth, false);
		drawBracketNode(117, midY, 0, 0, bracketDepth, true);
		int trophyY = 15 + (frameHeight - 42 >> 1);
		graphics.setClip(69, trophyY, 37, 42);
		graphics.drawImage(cupTrophyStrip, 88, trophyY - cupTrophyFrame() * 42, 17);
		graphics.setClip(0, 0, 176, 208);
		drawMenuButtons(false);
		if (actionState == 2) {
			if (roundsPlayed != totalRounds && !eliminated) {
				if (roundsPlayed != 0) {
					setState(5);
				} else {
					setState(37);
				}
				awayTeamId = -1;
				awayBadgeImage = null;
			} else {
				setState(51);
			}
		} else if (actionState == 1) {
			if (playerRecords == null || roundsPlayed >= totalRounds || eliminated) {
				setState(33);
			} else {
				setState(25);
			}
		}
	}

	private static final void leaveBracket() {
		cupTrophyStrip = null;
	}

	private static final void enterLeagueTable() {
		firstVisibleRow = 0;
		backLabel = 1;
		if (competitionType == 10 && roundsPlayed == 9 && fixtureCount == 0) {
			confirmLabel = -1;
		} else {
			confirmLabel = 209;
		}
	}

	private static final void drawLeagueTable() {
		int visibleRows;
		if (competitionType == 8) {
			visibleRows = 6;
		} else {
			visibleRows = 5;
		}
		drawBackground();
		drawHeading(183, titleY);
		int tableTop = 27;
		int upArrowY, downArrowY;
		if (competitionType == 10) {
			String prefix = labels[109] + ' ';
			String divisionTitle;
			if (topDivision) {
				divisionTitle = prefix + String.valueOf(1);
			} else {
				divisionTitle = prefix + String.valueOf(2);
			}
			drawPanel(0, 27, 20, 176, 2);
			tableTop += 8;
			drawText(divisionTitle, 88, 35, 3);
			tableTop += 8;
			upArrowY = 32;
			downArrowY = 182;
		} else {
			upArrowY = 19;
			downArrowY = 190;
		}
		if (firstVisibleRow > 0) {
			drawRegionAligned(graphics, arrowsImage, 6, 0, 6, 9, 5, 169, upArrowY, 17);
		}
		// The arrows and scrolling keep firstVisibleRow within 0 to competitionSize minus visible rows.
		// Type 8 shows 6 rows, the others show 5.
		if (firstVisibleRow + visibleRows < competitionSize) {
			drawRegionAligned(graphics, arrowsImage, 6, 0, 6, 9, 6, 169, downArrowY, 17);
		}
		drawStandings(visibleRows, tableTop);
		drawMenuButtons(false);
		if (actionState == 2) {
			if (roundsPlayed == totalRounds) {
				setState(51);
			} else if (flagA) {
				setState(37);
			} else {
				setState(5);
			}
			awayTeamId = -1;
			awayBadgeImage = null;
		} else if (actionState == 1) {
			if (playerRecords == null || roundsPlayed >= totalRounds) {
				// Same condition as in enterLeagueTable; in that case accepting does nothing.
				if (competitionType != 10 || roundsPlayed != 9 || fixtureCount != 0) {
					setState(33);
				}
			} else {
				setState(25);
			}
		} else if ((pressedKeys & 16) != 0) {
			if (firstVisibleRow > 0) {
				firstVisibleRow--;
			}
		} else if ((pressedKeys & 32) != 0) {
			if (firstVisibleRow + visibleRows < competitionSize) {
				firstVisibleRow++;
			}
		}
	}

	private static final void enterGroupTables() {
		selectedIndex = 0;
		firstVisibleRow = 0;
		confirmLabel = 209;
		backLabel = 1;
	}

	private static final void drawGroupTables() {
		int groupCount = competitionSize >> 2;
		drawBackground();
		drawHeading(97, titleY);
		drawPanel(0, 38, 20, 176, 2);
		int i2 = 0;
		drawText(labels[148] + ' ' + (char)(65 + (firstVisibleRow >> 2)), 88, 46, 3);
		drawOptionArrows(0, 52, 118, 46);
		drawStandings(4, 54);
		drawMenuButtons(false);
		if (actionState == 2) {
			if (roundsPlayed == 0) {
				setState(37);
				awayTeamId = -1;
				awayBadgeImage = null;
			} else if (previousScreen == 51) {
				setState(51);
			} else {
				setState(5);
			}
		} else if (actionState == 1) {
			if (roundsPlayed == 3) {
				if (eliminated) {
					setState(33);
					return;
				}
				finishGroupStage();
				prunePlayerRecords(true);
				setState(30);
			} else if (playerRecords == null || roundsPlayed >= totalRounds || eliminated) {
				setState(33);
			} else {
				setState(25);
			}
		} else if ((pressedKeys & 4) != 0) {
			firstVisibleRow -= 4;
			if (firstVisibleRow < 0) {
				firstVisibleRow = 4 * (groupCount - 1);
			}
		} else if ((pressedKeys & 8) != 0)
			if ((firstVisibleRow += 4) > 4 * (groupCount - 1)) {
				firstVisibleRow = 0;
			}
	}

	private static final void enterResultsMenu() {
		readHeader();
		menuEntries = menuTables[4];
		layoutList(60, 4);
		selectedIndex = 0;
		confirmLabel = 209;
		backLabel = 1;
	}

	private static final void drawResultsMenu() {
		drawBackground();
		drawHeading(hintId, titleY);
		drawTopBar(60, 176);
		drawItemList();
		drawMenuButtons(false);
		if (actionState == 2) {
			if (competitionType != 9) {
				setState(31);
			} else {
				if (groupStage) {
					setState(32);
				} else {
					setState(30);
				}
			}
		} else {
			handleInput();
		}
	}

	private static final void enterTopScorers() {
		confirmLabel = -1;
		backLabel = 1;
		openResource("/o");
		loadIndexData(0, 23037);
		closeStream();
		openResource("/p");
		loadDataChunk(0, 27962);
		closeStream();
	}
	private static final void drawTopScorers() {
		drawBackground();
		drawHeading(247, titleY);
		drawTopBar(60, 176);
		int y = 60;
		drawDivider(0, 57, 176);
		for (int rank = 0; rank < 5; rank++) {
			// entry bits: player slot in 0..3, team offset in 4..19, goals in 23..31
			int entry = playerRecords[rank];
			int teamOffset = (entry & 0xffff0) >> 4;
			int playerOffset = teamOffset + 116 + ((entry & 0xf) << 1);
			int nameOffset = ((dataBuffer[playerOffset] & 0xff) << 8 | dataBuffer[playerOffset + 1] & 0xff) + 5;
			int goals = (entry & ~0x7fffff) >>> 23;
			graphics.setColor(13948852);
			graphics.fillRect(0, y, 130, 18);
			graphics.setColor(10725237);
			graphics.fillRect(130, y, 46, 18);
			drawText((rank + 1) + " .", 19, y + 9, 10);
			drawBadge(24, y + 4, dataBuffer[teamOffset]);
			try {
				int nameLength = ((dataBuffer2[nameOffset] & 0xff) << 8 | dataBuffer2[nameOffset + 1] & 0xff) + 2;
				String name = DataInputStream.readUTF(
						new DataInputStream(new ByteArrayInputStream(dataBuffer2, nameOffset, nameLength)));
				drawText(name, 49, y + 9, 6);
			} catch (Throwable e) {
				System.err.println("Error while loading scorer's name: "
						+ e.toString());
			}
			drawText(String.valueOf(goals), 153, y + 9, 3);
			y += 18;
			graphics.setColor(7567178);
			graphics.fillRect(0, y++, 176, 1);
		}
		drawDivider(0, y, 176);
		drawMenuButtons(false);
		if (actionState == 2) {
			setState(previousScreen);
		}
	}


	private static final void leaveTopScorers() {
		clearBuffers();
	}


	private static final void enterFixtures() {
		// confirmLabel stays -1 once roundsPlayed equals totalRounds or while eliminated is set.
		if (roundsPlayed != totalRounds && !eliminated) {
			confirmLabel = 209;
		} else {
			confirmLabel = -1;
		}
		// When coming from screen 48, the fixture list is kept and backLabel is -1.
		if (previousScreen != 48) {
			if (roundsPlayed != totalRounds) {
				if (competitionType == 9) {
					int round = computeStepCount();
					matchFixtures = new byte[fixtureCount << 1];
					if (!groupStage) {
						matchFixtures = buildKnockoutFixtures(round);
					} else {
						matchFixtures = buildGroupFixtures(fixtureCount);
					}
				} else {
					setLeagueMatchCount();
					matchFixtures = new byte[fixtureCount << 1];
					matchFixtures = buildRoundRobin(fixtureCount);
				}
			}
			backLabel = 1;
		} else {
			backLabel = -1;
		}
		firstVisibleRow = 0;
	}


	private static final void drawFixtures() {
		drawBackground();
		drawHeading(197, titleY);
		if (firstVisibleRow > 0) {
			drawRegionAligned(graphics, arrowsImage, 6, 0, 6, 9, 5, 88, 32, 17);
		}
		if (firstVisibleRow + 8 < fixtureCount) {
			drawRegionAligned(graphics, arrowsImage, 6, 0, 6, 9, 6, 88, 192, 17);
		}
		int rows;
		if (fixtureCount > 8) {
			rows = 8;
		} else {
			rows = fixtureCount;
		}
		int y = 43;
		drawDivider(0, 40, 176);
		for (int row = 0; row < rows; row++) {
			int index = row + firstVisibleRow;
			byte home = matchFixtures[index << 1];
			byte away = matchFixtures[(index << 1) + 1];
			if ((index & 1) != 0) {
				graphics.setColor(10725237);
			} else if (index == 0) {
				graphics.setColor(8766418);
			} else {
				graphics.setColor(13948852);
			}
			graphics.fillRect(0, y, 176, 18);
			drawBadge(23, y + 4, teamInfo[home * 3 + 1]);
			drawText(teamNames[home], 43, y + 9, 6);
			drawBadge(137, y + 4, teamInfo[away * 3 + 1]);
			drawText(teamNames[away], 133, y + 9, 10);
			drawText("-", 88, y + 9, 3);
			// Scores appear only when coming from screen 48, when roundsPlayed equals totalRounds, or
			// while eliminated is set.
			if (previousScreen == 48 || roundsPlayed == totalRounds || eliminated) {
				int homeIndex;
				int awayIndex;
				if (competitionType == 9 && !groupStage) {
					homeIndex = (home << 1) + 1;
					awayIndex = (away << 1) + 1;
				} else {
					homeIndex = (home << 3) + 7;
					awayIndex = (away << 3) + 7;
				}
				drawText(String.valueOf(teamStats[homeIndex]), 81, y + 9, 10);
				drawText(String.valueOf(teamStats[awayIndex]), 95, y + 9, 6);
			}
			y += 18;
		}
		drawDivider(0, y, 176);
		drawMenuButtons(false);
		if (actionState == 2 && playerRecords != null && roundsPlayed < totalRounds && !eliminated) {
			setState(25);
			return;
		}
		if (actionState == 1 && previousScreen == 48 || actionState == 2) {
			if (competitionType != 9) {
				setState(31);
				return;
			}
			if (groupStage) {
				setState(32);
				return;
			}
			setState(30);
			return;
		}
		if (actionState == 1) {
			if (!eliminated) {
				homeTeamId = matchFixtures[0];
				if (homeBadgeImage == null) {
					homeBadgeImage = createFramed(badgeStrip, matchTeams[0][1], 16, 10, 9);
				}
				awayTeamId = matchFixtures[1];
				openResource("/o");
				loadIndexData(0, 23037);
				closeStream();
				loadTeam(1, teamInfo[awayTeamId * 3]);
				clearBuffers();
				awayBadgeImage = createFramed(badgeStrip, matchTeams[1][1], 16, 10, 9);
				setState(38);
				return;
			}
		} else if ((pressedKeys & 0x10) != 0) {
			if (firstVisibleRow > 0) {
				firstVisibleRow--;
				return;
			}
		} else if ((pressedKeys & 0x20) != 0 && firstVisibleRow + 8 < fixtureCount) {
			firstVisibleRow++;
		}
	}


	private static final void enterTrainingMenu() {
		menuEntries = menuTables[10];
		layoutList(60, 4);
		confirmLabel = 209;
		backLabel = 1;
	}


	private static final void drawTrainingMenu() {
		drawBackground();
		drawHeading(287, titleY);
		drawTopBar(60, 176);
		drawItemList();
		drawMenuButtons(false);
		if (actionState == 2) {
			setState(5);
			return;
		}
		handleInput();
	}


	private static final void leaveTrainingMenu() {
		if (nextScreen != 5) {
			competitionType = nextScreen;
			nextScreen = 36;
		}
	}


	private static final void enterTrainingOptions() {
		refreshSquad();
		// Type 34 gets the full command list and has tutorialFromOffer cleared; other types lose the last
		// nine commands.
		if (competitionType == 34) {
			menuEntries = menuTables[11];
			tutorialFromOffer = false;
		} else {
			// all commands except the last nine
			int[] commands = menuTables[11];
			int count = commands.length - 9;
			menuEntries = new int[count];
			for (int i = 0; i < count; i++) {
				menuEntries[i] = commands[i];
			}
		}
		layoutList(60, 4);
		confirmLabel = 209;
		backLabel = 1;
	}


	private static final void drawTrainingOptions() {
		drawBackground();
		drawHeading(287, titleY);
		drawTopBar(60, 176);
		drawItemList();
		drawMenuButtons(false);
		if (actionState == 2) {
			if (competitionType == 34) {
				setState(37);
				return;
			}
			setState(38);
			return;
		}
		if (actionState == 1) {
			setState(6);
			return;
		}
		handleInput();
	}


	private static final void enterOptionsMenu() {
		menuEntries = menuTables[12];
		layoutList(60, 4);
		confirmLabel = 209;
		backLabel = 1;
	}


	private static final void drawOptionsMenu() {
		drawBackground();
		drawHeading(219, titleY);
		drawTopBar(60, 176);
		drawItemList();
		drawMenuButtons(true);
		if (actionState == 2) {
			setState(5);
			return;
		}
		handleInput();
	}


	private static final void leaveOptionsMenu() {
		saveConfig();
	}


	private static final void enterPauseOptions() {
		menuEntries = menuTables[16];
		barHeight = 0;
		layoutList(-1, 4);
		confirmLabel = 209;
		backLabel = 1;
	}


	private static final void drawPauseOptions() {
		GameSettings.renderFrame();
		drawTitle(219);
		drawItemList();
		drawMenuButtons(true);
		handleInput();
	}


	private static final void leavePauseOptions() {
		saveConfig();
	}


	private static final void enterControlsHelp() {
		menuEntries = menuTables[13];
		savedControlScheme = optionTables[4][0];
		selectedIndex = 0;
		listRows = 2;
		levelCursor = 0;
		selectControlsText(optionTables[6][0], optionTables[4][0]);
		confirmLabel = -1;
		backLabel = 1;
		setClipRange(68, 112);
	}


	private static final void drawControlsHelp() {
		int first = optionTables[4][0];
		int second = optionTables[6][0];
		drawBackground();
		drawHeading(48, titleY);
		if (selectedIndex == 0) {
			drawHighlightBar(0, 33, 176);
		} else {
			drawButton(0, 33, 144, false);
		}
		drawOptionArrows(0, 52, 118, 39);
		drawText(labels[optionTables[4][first]], 88, 39, 3);
		drawPanel(0, 48, 20, 176, 2);
		drawText(labels[optionTables[6][second]], 88, 56, 3);
		drawOptionArrows(1, 52, 118, 56);
		drawTextPanel(67, 114);
		drawMenuButtons(false);
		if (actionState == 2) {
			setState(previousScreen);
			return;
		}
		if ((pressedKeys & 0xc) != 0) {
			if ((pressedKeys & 4) != 0) {
				if (selectedIndex == 0) {
					if (--first == 0) {
						first = optionTables[4].length - 1;
					}
					optionTables[4][0] = first;
				} else {
					levelCursor--;
					if (levelCursor < 0) {
						if (--second == 0) {
							second = optionTables[6].length - 1;
						}
						optionTables[6][0] = second;
						// controlPageRanges holds four entries per value of the second option and two
						// per value of the first, and this slot is the level count. For second=2,
						// first=1 it is index 5; the cursor lands on the last level of the option
						// just reached.
						levelCursor = controlPageRanges[((second - 1) << 2) + ((first - 1) << 1) + 1] - 1;
					}
				}
			} else if ((pressedKeys & 8) != 0) {
				if (selectedIndex == 0) {
					first++;
					if (first > optionTables[4].length - 1) {
						first = 1;
					}
					optionTables[4][0] = first;
				} else {
					levelCursor++;
					if (levelCursor >= controlPageRanges[((second - 1) << 2) + ((first - 1) << 1) + 1]) {
						levelCursor = 0;
						second++;
						if (second > optionTables[6].length - 1) {
							second = 1;
						}
						optionTables[6][0] = second;
					}
				}
			}
			selectControlsText(second, first);
			return;
		}
		if ((pressedKeys & 0x10) != 0) {
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = listRows - 1;
				return;
			}
		} else {
			if ((pressedKeys & 0x20) != 0) {
				selectedIndex = (selectedIndex + 1) % listRows;
				return;
			}
			scrollLabel();
		}
	}


	private static final void leaveControlsHelp() {
		setClipRange(0, 208);
		optionTables[4][0] = savedControlScheme;
	}


	private static final void enterHelpMenu() {
		if (previousScreen == 59) {
			// Match state is updated only when the menu is opened from screen 59; leaveHelpMenu
			// resumes the match only when returning there.
			loadMatchMenuImages(false);
		}
		menuEntries = menuTables[14];
		layoutList(60, 4);
		confirmLabel = 209;
		backLabel = 1;
	}


	private static final void drawHelpMenu() {
		drawBackground();
		drawHeading(151, titleY);
		drawTopBar(60, 176);
		drawItemList();
		drawMenuButtons(false);
		if (actionState == 2) {
			if (GameSettings.matchPaused) {
				setState(59);
				return;
			}
			setState(5);
			return;
		}
		handleInput();
	}


	private static final void leaveHelpMenu() {
		if (nextScreen == 59) {
			restoreMatchImages();
		}
	}


	private static final void enterRules() {
		confirmLabel = -1;
		backLabel = 1;
		setScrollText(optionTables[8][optionTables[8][0]], 40);
		setClipRange(37, 151);
	}


	private static final void drawRules() {
		int page = optionTables[7][0];
		drawBackground();
		drawHeading(136, listY);
		drawPanel(0, 17, 20, 176, 2);
		drawText(labels[optionTables[7][page]], 88, 25, 3);
		drawOptionArrows(0, 34, 136, 25);
		drawTextPanel(36, 153);
		drawMenuButtons(false);
		if (actionState == 2) {
			setState(previousScreen);
			return;
		}
		if ((pressedKeys & 0xc) != 0) {
			if ((pressedKeys & 4) != 0) {
				if (--page == 0) {
					page = optionTables[7].length - 1;
				}
			} else if ((pressedKeys & 8) != 0) {
				page++;
				if (page > optionTables[7].length - 1) {
					page = 1;
				}
			}
			// Titles in optionTables[7] and text ids in optionTables[8] share one selected index, so
			// both are updated.
			optionTables[7][0] = page;
			optionTables[8][0] = page;
			setScrollText(optionTables[8][page], 40);
			return;
		}
		scrollLabel();
	}


	private static final void leaveRules() {
		setClipRange(0, 208);
	}


	private static final void enterHelp() {
		setHelpText(optionTables[10][0]);
		selectedIndex = 0;
		confirmLabel = -1;
		backLabel = 1;
		setClipRange(37, 151);
	}


	private static final void drawHelp() {
		int page = optionTables[9][0];
		drawBackground();
		drawHeading(162, listY);
		drawPanel(0, 17, 20, 176, 2);
		drawText(labels[optionTables[9][page]], 88, 25, 3);
		drawOptionArrows(0, 34, 136, 25);
		switch (textLabelId) {
			case 155: {
				drawPanel(36, 153);
				graphics.setClip(10, 40, 8, 5);
				graphics.drawImage(GameSettings.arrowStripImage, 10, 40, 20);
				graphics.setClip(0, 0, 176, 208);
				drawText(labels[155], 25, 40, 20);
				int secondY = 48 + fontHeight;
				graphics.setClip(10, secondY, 8, 5);
				graphics.drawImage(GameSettings.arrowStripImage, 10, secondY - 5, 20);
				graphics.setClip(0, 0, 176, 208);
				drawText(labels[156], 25, secondY, 20);
				int thirdY = secondY + (8 + fontHeight);
				graphics.setClip(10, thirdY, 8, 5);
				graphics.drawImage(GameSettings.arrowStripImage, 10, thirdY - 10, 20);
				graphics.setClip(0, 0, 176, 208);
				drawText(labels[157], 25, thirdY, 20);
				break;
			}
			case 159: {
				drawPanel(36, 153);
				drawWrapped(labels[159], '|', 10, textTop, 20);
				// Each block starts 16 pixels below the end of the previous one, measured from the
				// scrolled start textTop.
				int playerY = textTop + measureLines(labels[159], '|') + 16;
				drawWrapped(labels[160], '|', 25, playerY, 20);
				int ballY = playerY + measureLines(labels[160], '|') + 16;
				drawWrapped(labels[161], '|', 25, ballY, 20);
				graphics.setClip(0, clipTop, 176, clipHeight);
				GameSettings.drawRadarBall(12, playerY + 2);
				GameSettings.drawRadarPlayer(12, ballY + 2, 0);
				graphics.setClip(0, 0, 176, 208);
				break;
			}
			default:
				drawTextPanel(36, 153);
				break;
		}
		drawMenuButtons(false);
		if (actionState == 2) {
			setState(previousScreen);
			return;
		}
		if ((pressedKeys & 0xc) != 0) {
			if ((pressedKeys & 4) != 0) {
				if (--page == 0) {
					page = optionTables[9].length - 1;
				}
			} else if ((pressedKeys & 8) != 0) {
				page++;
				if (page > optionTables[9].length - 1) {
					page = 1;
				}
			}
			optionTables[9][0] = page;
			optionTables[10][0] = page;
			setHelpText(page);
			return;
		}
		scrollLabel();
	}


	private static final void leaveHelp() {
		setClipRange(0, 208);
	}


	private static final void enterAbout() {
		levelCursor = 0;
		selectedIndex = 0;
		confirmLabel = -1;
		backLabel = 1;
		updateVisibleRange(0);
	}


	private static final void drawAbout() {
		drawBackground();
		drawHeading(0, titleY);
		drawPanel(0, 35, 20, 176, 2);
		drawOptionArrows(0, 42, 128, 43);
		int y = 54;
		if (levelCursor == 0) {
			drawText(labels[162], 88, 43, 3);
			for (int entry = firstVisibleRow; entry < visibleEnd; entry++) {
				String line;
				if (entry == 0) {
					line = midlet.getAppProperty("MIDlet-Name");
				} else {
					int textId = creditEntries[entry << 1];
					if (textId == 292) {
						line = labels[textId] + ' '
								+ midlet.getAppProperty("MIDlet-Version");
						String build = midlet.getAppProperty("MIDlet-Build");
						if (build != null) {
							line = line + " - " + labels[11]
									+ ' ' + build;
						}
					} else {
						line = defaultStrings[textId];
					}
				}
				barHeight = measureLines(line, '|') + 10;
				if ((entry & 1) == 0) {
					graphics.setColor(13948852);
				} else {
					graphics.setColor(10725237);
				}
				graphics.fillRect(0, y, 176, barHeight);
				drawWrapped(line, '|', 8, y + (barHeight >> 1), 6);
				y += barHeight;
			}
		} else {
			drawText(labels[90], 88, 43, 3);
			// at most two headings per page
			int headingsLeft = 2;
			for (int slot = firstVisibleRow << 1; slot < 24; slot++) {
				String text;
				if ((slot & 1) != 0) {
					text = hintStrings[slot >> 1];
					graphics.setColor(13948852);
				} else {
					if (headingsLeft-- <= 0) {
						break;
					}
					text = labels[hintHeadingIds[slot >> 1]];
					graphics.setColor(10725237);
				}
				barHeight = measureLines(text, '|') + 10;
				graphics.fillRect(0, y, 176, barHeight);
				drawWrapped(text, '|', 88, y + (barHeight >> 1), 3);
				y += barHeight;
			}
		}
		drawDivider(0, y, 176);
		drawMenuButtons(false);
		if (actionState == 2) {
			setState(previousScreen);
			return;
		}
		if ((pressedKeys & 4) != 0) {
			if (levelCursor == 0) {
				if (firstVisibleRow == 0) {
					levelCursor = 1;
					firstVisibleRow = 11;
					firstVisibleRow -= firstVisibleRow % 2;
					return;
				}
				updateVisibleStart(firstVisibleRow);
				return;
			}
			if (firstVisibleRow == 0) {
				levelCursor = 0;
				updateVisibleStart(creditCount);
				return;
			}
			firstVisibleRow -= 2;
			return;
		}
		if ((pressedKeys & 8) != 0) {
			if (levelCursor == 0) {
				if (visibleEnd >= creditCount) {
					levelCursor = 1;
					firstVisibleRow = 0;
					return;
				}
				updateVisibleRange(visibleEnd);
				return;
			}
			if (firstVisibleRow >= 10) {
				levelCursor = 0;
				updateVisibleRange(0);
				return;
			}
			firstVisibleRow += 2;
			return;
		}
		if (actionState == 2) {
			setState(previousScreen);
		}
	}


	private static final void enterModeInfo() {
		listRows = 0;
		if (activeScreen == 20) {
			setScrollText(141, 64);
		} else {
			setScrollText(139, 64);
		}
		confirmLabel = -1;
		backLabel = 1;
		setClipRange(61, 127);
	}


	private static final void drawModeInfo() {
		drawBackground();
		if (activeScreen == 20) {
			drawHeading(140, titleY);
		} else {
			drawHeading(138, titleY);
		}
		drawTopBar(60, 176);
		drawTextPanel(60, 129);
		drawMenuButtons(false);
		if (actionState == 2) {
			setState(previousScreen);
			return;
		}
		scrollLabel();
	}


	private static final void leaveModeInfo() {
		setClipRange(0, 208);
	}


	private static final void enterExitConfirm() {
		menuEntries = menuTables[28];
		// menuEntries is the shared menuTables[28] array itself, so this write stays in it after
		// the dialog closes.
		menuEntries[2] = previousScreen;
		String message;
		// The message text must contain '*': with no '*', indexOf and lastIndexOf return -1 and
		// substring throws. The full text, with markers turned into spaces, is used only while a
		// competition is in progress and competitionId is not -1.
		if (previousScreen != 5 && !demoMode && (competitionType != 34 || tutorialFromOffer) && competitionType != 35) {
			if (competitionId == -1) {
				message = labels[114].substring(0, labels[114].lastIndexOf('*')).replace('*', ' ');
			} else {
				message = labels[114].replace('*', ' ');
			}
		} else {
			message = labels[114].substring(0, labels[114].indexOf('*'));
		}
		barHeight = measureLines(message, '|') + 10;
		if (previousScreen != 59) {
			layoutList(60 + barHeight + 2, 1);
		} else {
			layoutList(-1, 1);
			// In a match the menu is moved down by half the message height; the message is then
			// drawn above it at listTop - barHeight - 2.
			listTop += barHeight >> 1;
		}
		confirmLabel = 209;
		backLabel = 1;
	}


	private static final void drawExitConfirm() {
		String message;
		if (previousScreen != 5 && !demoMode && (competitionType != 34 || tutorialFromOffer) && competitionType != 35) {
			if (competitionId == -1) {
				message = labels[114].substring(0, labels[114].lastIndexOf('*')).replace('*', ' ');
			} else {
				message = labels[114].replace('*', ' ');
			}
		} else {
			message = labels[114].substring(0, labels[114].indexOf('*'));
		}
		if (previousScreen != 59) {
			drawBackground();
			if (demoMode) {
				drawHeading(115, titleY);
			} else {
				drawHeading(113, titleY);
			}
			drawTopBar(60, 176);
			drawTitleBar(message, 60);
		} else {
			GameSettings.renderFrame();
			if (demoMode) {
				drawTitle(115);
			} else {
				drawTitle(116);
			}
			drawTitleBar(message, listTop - barHeight - 2);
		}
		drawItemList();
		drawMenuButtons(false);
		handleInput();
	}


	private static final void enterAbandonConfirm() {
		menuEntries = menuTables[27];
		menuEntries[2] = previousScreen;
		String message;
		if (!demoMode && (competitionType != 34 || tutorialFromOffer) && competitionType != 35) {
			if (competitionId == -1) {
				message = labels[246].substring(0, labels[246].lastIndexOf('*')).replace('*', ' ');
			} else {
				message = labels[246].replace('*', ' ');
			}
		} else {
			message = labels[246].substring(0, labels[246].indexOf('*'));
		}
		barHeight = measureLines(message, '|') + 10;
		if (previousScreen != 59) {
			layoutList(60 + barHeight + 2, 1);
		} else {
			layoutList(-1, 1);
			listTop += barHeight >> 1;
		}
		confirmLabel = 209;
		backLabel = 1;
	}


	private static final void drawAbandonConfirm() {
		String message;
		if (!demoMode && (competitionType != 34 || tutorialFromOffer) && competitionType != 35) {
			if (competitionId == -1) {
				message = labels[246].substring(0, labels[246].lastIndexOf('*')).replace('*', ' ');
			} else {
				message = labels[246].replace('*', ' ');
			}
		} else {
			message = labels[246].substring(0, labels[246].indexOf('*'));
		}
		if (previousScreen != 59) {
			drawBackground();
			drawHeading(195, titleY);
			drawTopBar(60, 176);
			drawTitleBar(message, 60);
		} else {
			GameSettings.renderFrame();
			drawTitle(195);
			drawTitleBar(message, listTop - barHeight - 2);
		}
		drawItemList();
		drawMenuButtons(false);
		handleInput();
	}


	private static final void leaveAbandonConfirm() {
		if (nextScreen == 5) {
			loadLevel(true);
		}
	}
    private static int pendingState;


    private static final void enterTeamCategory()
    {
        int cols;
        int slots;

        // This test must stay the same as the one in drawTeamCategory, which draws the grid with
        // the sizes chosen here.
        if (competitionType == 8 || competitionId == 6 || competitionId == 5)
        {
            cols = 4;
            slots = 4;
            firstCategory = 1;
        }
        else
        {
            cols = 3;
            slots = 6;
            firstCategory = 0;
        }

        gridRows = slots / cols;
        confirmLabel = 209;
        backLabel = 1;

        selectedIndex = 0;

        if (previousScreen == 48)
        {
            matchTeams[0] = null;
            matchTeams[1] = null;
            awayCategory = -1;
            homeCategory = -1;
            homeTeamId = -1;
            awayTeamId = -1;
        }
        else if (homeCategory != -1)
        {
            int target = -1;

            if (awayCategory != -1)
            {
                target = awayCategory;
                awayCategory = -1;
            }
            else if (matchTeams[0] == null)
            {
                target = homeCategory;
                homeCategory = -1;
            }

            if (!demoMode)
            {
                int idx = 0;

                if (target > -1)
                {
                    // categoryLabels holds pairs, and only the first of each pair is compared. The
                    // loop stops at the first match and has no other exit.
                    for (; target != categoryLabels[idx << 1]; idx++) {}
                }

                // With the four-column layout firstCategory is 1, so the first pair is not selectable
                // and the index is shifted down by one.
                selectedIndex = idx - firstCategory;
            }
        }

        if (homeCategory == -1)
        {
            if (competitionType == 8)
            {
                hintId = 249;
                return;
            }

            hintId = 251;
            return;
        }

        if (awayCategory == -1)
        {
            hintId = 250;
        }
    }


    private static final void drawTeamCategory()
    {
        drawBackground();
        drawHeading(hintId, titleY);
        drawTitleBar(0, 63, 100);

        if (matchTeams[0] != null)
        {
            drawTeamSlot(0, 65, false, false);
        }

        if (competitionType == 8 || competitionId == 6 || competitionId == 5)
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

            // One fewer item when the low 16 unlockFlags bits are all zero.
            if ((unlockFlags & 0xffff) == 0)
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
            if (matchTeams[0] == null)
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

                if (competitionId == 6 || competitionId == 5)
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
                // The shift applies to the sum, so entry 2 * (firstCategory + selectedIndex) is read.
                // This undoes the idx - firstCategory stored by enterTeamCategory.
                pick = categoryLabels[firstCategory + selectedIndex << 1];
            }

            if (matchTeams[0] != null)
            {
                awayCategory = pick;
            }
            else
            {
                homeCategory = pick;

                if (competitionType == 8 && competitionId >= 0)
                {
                    competitionId = (byte) (firstCategory + selectedIndex);
                }
            }
        }

        setState(37);
    }


    private static final void enterTeamList()
    {
        confirmLabel = 209;
        backLabel = 1;
        selectedIndex = 0;

        if (matchTeams[0] != null)
        {
            if (matchTeams[1] != null)
            {
                matchTeams[1] = null;
                awayBadgeImage = null;

                if (competitionType == 34)
                {
                    selectedIndex = homeTeamId;
                    homeTeamId = -1;
                    matchTeams[0] = null;
                    homeBadgeImage = null;
                }
                else
                {
                    selectedIndex = awayTeamId;
                }

                awayTeamId = -1;
            }
            else if (awayCategory == -1)
            {
                selectedIndex = homeTeamId;
                homeTeamId = -1;
                matchTeams[0] = null;
                homeBadgeImage = null;
            }
        }

        // The teamListSize read below is the value after this list load.
        if (homeTeamId == -1)
        {
            hintId = 251;
            loadTeamList(homeCategory);
        }
        else if (awayTeamId == -1)
        {
            hintId = 250;
            loadTeamList(awayCategory);
        }

        // eight entries per page, rounded up
        gridRows = teamListSize / 8;

        if (teamListSize % 8 != 0)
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
            // so four full pages fit. For teamListSize 45 (6 pages) and selectedIndex 37 the start is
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

        visibleEnd = firstVisibleRow + 32;

        if (visibleEnd > teamListSize)
        {
            visibleEnd = teamListSize;
        }
    }


    private static final void drawTeamList()
    {
        drawBackground();
        drawHeading(hintId, titleY);
        drawTitleBar(0, 33, 100);
        drawBox(50, 50, 75, 48);
        drawStatLabels();

        if (matchTeams[0] == null)
        {
            drawTeamSlot(0, 35, true, true);
        }
        else
        {
            drawTeamSlot(0, 35, false, true);
            drawTeamSlot(1, 35, true, true);
        }

        drawTeamGrid();
        drawMenuButtons(false);

        if (actionState == 2)
        {
            if (competitionType == 10 || competitionType == 8)
            {
                if (competitionId != 7)
                {
                    setState(36);
                    return;
                }

                setState(24);
                return;
            }
            else if (competitionType == 9)
            {
                if (competitionId >= 7)
                {
                    setState(27);
                    return;
                }
                else if (competitionId >= 5)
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
            if (matchTeams[0] == null)
            {
                homeTeamId = selectedIndex;
                homeBadgeImage = assignTeam(0, homeTeamId);

                if (competitionId >= 0)
                {
                    setState(29);
                }
                else if (competitionType == 34)
                {
                    awayTeamId = homeTeamId;
                    awayBadgeImage = assignTeam(1, awayTeamId);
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
                awayBadgeImage = assignTeam(1, awayTeamId);
                setState(38);
            }

            teamListData = null;
            return;
        }

        if (demoMode)
        {
            moveSelection(6, 8, 1);
            return;
        }

        moveSelection(teamListSize, 8, gridRows);
    }


    /**
     * Reloads players and images only when they were released. A fresh load also resets the coin
     * choice to 0, with home 0 and away 1, the same pair kitChoice 0 gives.
     */
    private static final void enterKitChoice()
    {
        if (squadPlayers == null)
        {
            loadPlayers(true);
            homeFormation = buildFormation(0);
            awayFormation = buildFormation(1);
            kitChoice = 0;
            homeKit = 0;
            awayKit = 1;
        }

        if (homeKitImages == null)
        {
            loadKitImages();
        }

        confirmLabel = 209;
        backLabel = 1;
    }


    /**
     * Shows both teams with their options and lets the 0xc keys cycle kitChoice through the four
     * home and away pairs.
     */
    private static final void drawKitChoice()
    {
        drawBackground();
        drawHeading(252, titleY);
        drawTitleBar(0, 33, 100);
        drawBox(50, 50, 75, 48);
        drawStatLabels();
        drawTeamSlot(0, 35, false, true);
        drawTeamSlot(1, 35, false, true);
        drawDivider(0, 106, 176);
        graphics.setColor(13948852);
        graphics.fillRect(0, 109, 176, 46);
        graphics.setColor(10725237);
        graphics.fillRect(0, 115, 35, 9);
        graphics.fillRect(141, 115, 35, 9);
        drawPanel(0, 155, 20, 176, 3);
        drawText(labels[291], 88, 165, 3);
        drawText(labels[278 - homeKit], 32, 119, 10);
        drawText(labels[278 - awayKit], 144, 119, 6);
        graphics.setColor(6382649);
        graphics.fillRect(0, 124, 34, 1);
        graphics.fillRect(142, 124, 35, 1);
        graphics.drawImage(homeKitImages[2 + homeKit], 26, 129, 17);
        graphics.drawRegion(awayKitImages[2 + awayKit], 0, 0, 15, 22, 2, 150, 129, 17);
        graphics.setColor(10725237);
        graphics.fillRect(43, 115, 29, 34);
        graphics.fillRect(104, 115, 29, 34);
        graphics.setColor(9080412);
        graphics.drawRect(43, 115, 29, 34);
        graphics.drawRect(104, 115, 29, 34);
        graphics.setClip(48, 118, 18, 28);
        graphics.drawImage(homeKitImages[homeKit], 48, 118 - kitAnimFrame * 28, 20);
        graphics.setClip(110, 118, 18, 28);
        graphics.drawImage(awayKitImages[awayKit], 110, 118 - kitAnimFrame * 28, 20);
        graphics.setClip(79, 127, 6, 9);
        graphics.drawImage(arrowsImage, 73, 127, 20);
        graphics.setClip(0, 0, 176, 208);
        drawRegionAligned(graphics, arrowsImage, 6, 0, 6, 9, 2, 91, 127, 20);
        drawMenuButtons(false);

        if (frameCounter % 2 == 0)
        {
            kitAnimFrame = ++kitAnimFrame % 6;
        }

        if (actionState == 2)
        {
            // Releasing these makes enterKitChoice reload them and reset the coin choice on the
            // next visit.
            homeKitImages = null;
            awayKitImages = null;
            squadPlayers = null;

            if (competitionId >= 0)
            {
                matchTeams[1] = null;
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
        else if ((pressedKeys & 0xc) != 0)
        {
            if ((pressedKeys & 8) != 0)
            {
                if (--kitChoice < 0)
                {
                    kitChoice = 3;
                }
            }
            else if ((pressedKeys & 4) != 0)
            {
                kitChoice = ++kitChoice % 4;
            }

            // kitChoice picks bit kitChoice of 6 (binary 110) for home and of 3 (binary 011) for
            // away. Counts 0 to 3 give the pairs 0/1, 1/1, 1/0 and 0/0, so all four combinations
            // are reached before the count wraps.
            homeKit = (6 & 1 << kitChoice) >> kitChoice;
            awayKit = (3 & 1 << kitChoice) >> kitChoice;
        }
    }


    private static final void enterPreMatchMenu()
    {
        int hasRoom;

        if (competitionType > 7 && competitionType < 11)
        {
            int freeCount = 0;
            int slotIdx = 11;

            while (true)
            {
                int loopVal = slotIdx--;

                if (loopVal <= 0)
                {
                    break;
                }

                if (!squadPlayers[slotIdx].inactive)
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

        refreshSquad();
        // menuEntries is the same array as menuTables[7], so the writes below change that table for
        // every later use.
        menuEntries = menuTables[7];

        if (hasRoom != 0)
        {
            menuEntries[0] = 225;

            if (demoMode || tutorialOffered != 0)
            {
                menuEntries[2] = 6;
            }
            else
            {
                menuEntries[2] = 53;
            }
        }
        else
        {
            menuEntries[0] = 147;
            menuEntries[2] = 48;
        }

        layoutList(60, 4);
        confirmLabel = 209;
        backLabel = 1;
    }


    private static final void drawPreMatchMenu()
    {
        drawBackground();
        drawHeading(201, titleY);
        drawTopBar(60, 176);
        drawItemList();
        drawMenuButtons(false);

        if (actionState == 2)
        {
            setState(38);
            return;
        }

        handleInput();
    }


    /**
     * Screen 48 starts a match. Entering screen 6 for types 8 to 10 writes 2 into optionTables[11][0]
     * when FixedMath.nextRandom(4) is nonzero, and 1 otherwise.
     */
    private static final void leavePreMatchMenu()
    {
        if (nextScreen == 48)
        {
            GameSettings.resetMatch(3);
            return;
        }

        if (nextScreen == 6 && competitionType > 7 && competitionType < 11)
        {
            if (FixedMath.nextRandom(4) != 0)
            {
                optionTables[11][0] = 2;
                return;
            }

            optionTables[11][0] = 1;
        }
    }


    private static final void enterFormation()
    {
        int header;
        int column;

        if (((header = matchTeams[0][2]) & 0x1000) != 0)
        {
            column = (header & 0xf00) >> 8;
            selectedIndex = 0;
        }
        else
        {
            column = (header & 0x3c) >> 2;
        }

        menuEntries = new int[20];
        formationCount = 0;

        for (int idx = 0; idx < 10; idx++)
        {
            if (formationUnlockBits[idx] == -1 || (unlockFlags & formationUnlockBits[idx]) != 0)
            {
                if ((header & 0x1000) == 0 && column == idx)
                {
                    selectedIndex = formationCount + 1;
                }

                // menuEntries holds pairs of column index and variant count, formationCount pairs in
                // all.
                menuEntries[formationCount << 1] = idx;
                int height = formationTable[idx];

                if (idx == 0)
                {
                    // Entry 0 loses one variant when exactly one of unlockFlags bits 0x20000 and 0x40000
                    // is set.
                    if (((unlockFlags & 0x20000) != 0) ^ ((unlockFlags & 0x40000) != 0))
                    {
                        height--;
                    }
                }

                menuEntries[(formationCount << 1) + 1] = height;
                formationCount++;
            }
        }

        firstVisibleRow = FixedMath.max(0, selectedIndex - 6);
        visibleEnd = firstVisibleRow + 7;
        setFormationText(119 + column, 120);
        confirmLabel = -1;
        backLabel = 1;
        setClipRange(120, 66);
    }


    private static final void drawFormation()
    {
        drawBackground();
        drawHeading(15, listY);
        drawTitleBar(0, 20, 100);
        drawTeamSlot(0, 22, false, false);
        drawTeamSlot(1, 22, false, false);
        graphics.setColor(13948852);
        graphics.fillRect(0, 37, 176, 53);
        drawDivider(0, 90, 176);
        drawFormationPitch(homeFormation, 44, 63, 0, false);
        drawFormationPitch(awayFormation, 132, 63, 0, true);
        int y = 105;
        drawDivider(0, 102, 176);

        for (int row = firstVisibleRow; row < visibleEnd; row++)
        {
            if (row == selectedIndex)
            {
                drawHighlightBar(0, y, 88);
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
                // Each column owns three bytes in formationLines, shown as "a-b-c".
                int base = menuEntries[prev << 1] * 3;
                String label =
                    String.valueOf(formationLines[base]) + '-'
                    + String.valueOf(formationLines[base + 1]) + '-' + String.valueOf(formationLines[base + 2]);

                if (menuEntries[(prev << 1) + 1] > 1)
                {
                    char suffix = 65;

                    if (row == selectedIndex)
                    {
                        suffix = (char) (65 + (matchTeams[0][2] & 0x3));
                    }

                    label = label + ' ' + suffix;

                    drawOptionArrows(row, 18, 64, y + 6);
                }

                drawText(label, 44, y + 6, 3);
            }

            y += 12;
        }

        drawDivider(0, y, 176);

        if (firstVisibleRow > 0)
        {
            drawRegionAligned(graphics, arrowsImage, 6, 0, 6, 9, 5, 88, 94, 17);
        }

        // Rows run from 0 to formationCount, so a window ending at or before formationCount leaves rows
        // below it.
        if (visibleEnd <= formationCount)
        {
            drawRegionAligned(graphics, arrowsImage, 6, 0, 6, 9, 6, 88, y + 5, 17);
        }

        graphics.setColor(7042411);
        graphics.fillRect(88, 105, 88, 84);
        graphics.setColor(3883323);
        graphics.fillRect(88, 117, 88, 1);
        drawText(labels[107], 132, 111, 3);
        graphics.setColor(13948852);
        graphics.fillRect(90, 119, 84, 68);
        drawWrapped(labels[textLabelId], '|', 91, textTop, 20);
        drawMenuButtons(false);

        if (actionState == 2)
        {
            setState(previousScreen);
            return;
        }

        if ((pressedKeys & 0x30) != 0)
        {
            matchTeams[0][2] = (short) (matchTeams[0][2] & 0xf00 | matchTeams[0][2] & 0xc0);

            if ((pressedKeys & 0x10) != 0)
            {
                selectedIndex--;

                if (selectedIndex < firstVisibleRow)
                {
                    if (firstVisibleRow > 0)
                    {
                        firstVisibleRow--;
                        visibleEnd--;
                    }
                    else
                    {
                        visibleEnd = formationCount + 1;
                        firstVisibleRow = visibleEnd - 7;
                        selectedIndex = visibleEnd - 1;
                    }
                }
            }
            else if ((pressedKeys & 0x20) != 0)
            {
                selectedIndex++;

                if (selectedIndex >= visibleEnd)
                {
                    if (visibleEnd < formationCount + 1)
                    {
                        firstVisibleRow++;
                        visibleEnd++;
                    }
                    else
                    {
                        firstVisibleRow = 0;
                        visibleEnd = 7;
                        selectedIndex = 0;
                    }
                }
            }

            int column;
            int side;

            // entry 0 keeps the stored choice and sets the 0x1000 flag
            if (selectedIndex == 0)
            {
                column = (matchTeams[0][2] & 0xf00) >> 8;
                side = (matchTeams[0][2] & 0xc0) >> 6;
                matchTeams[0][2] |= 0x1000;
            }
            else
            {
                column = menuEntries[selectedIndex - 1 << 1];
                side = 0;
                matchTeams[0][2] |= column << 2;
            }

            // formationTable holds ten variant counts followed by ten base values read at column +
            // 10. The variant is added to that base.
            fillFormation(formationTable[column + 10] + side, homeFormation);
            setFormationText(119 + column, 120);
            return;
        }

        if ((pressedKeys & 0xc) != 0)
        {
            if (selectedIndex != 0 && menuEntries[(selectedIndex - 1 << 1) + 1] > 1)
            {
                int column = menuEntries[selectedIndex - 1 << 1];
                int side = matchTeams[0][2] & 0x3;
                // Variant bits are cleared before the new value is ORed back. The value wraps
                // within 0 to the row's variant count in menuEntries, minus 1.
                matchTeams[0][2] &= ~side;

                if ((pressedKeys & 4) != 0)
                {
                    if (--side < 0)
                    {
                        side = menuEntries[(selectedIndex - 1 << 1) + 1] - 1;
                    }
                }
                else if ((pressedKeys & 8) != 0)
                {
                    side++;
                    side %= menuEntries[(selectedIndex - 1 << 1) + 1];
                }

                matchTeams[0][2] |= side;
                fillFormation(formationTable[column + 10] + side, homeFormation);
                return;
            }
        }

        scrollLabel();
    }


    private static final void leaveFormation()
    {
        setClipRange(0, 208);
    }


    private static final void enterTeamMenu()
    {
        if (previousScreen == 59)
        {
            loadMatchMenuImages(true);
        }

        menuEntries = menuTables[19];
        layoutList(60, 4);
        confirmLabel = 209;
        backLabel = 1;
    }


    private static final void drawTeamMenu()
    {
        drawBackground();
        drawHeading(118, titleY);
        drawTopBar(60, 176);
        drawItemList();
        drawMenuButtons(false);

        if (actionState == 2)
        {
            if (GameSettings.matchPaused)
            {
                setState(59);
                return;
            }

            setState(44);
            return;
        }

        handleInput();
    }


    private static final void leaveTeamMenu()
    {
        if (nextScreen == 59)
        {
            restoreMatchImages();
        }
    }


    private static final void enterIntervalMenu()
    {
        if (previousScreen == 60)
        {
            loadMatchMenuImages(true);
        }

        if (demoMode)
        {
            // Demo mode builds a copy three entries longer. Source entry 0 is replaced by continueLabel
            // at index 3, matching what the other branch writes at index 0.
            int[] sourceArr = menuTables[20];
            int length = sourceArr.length;
            menuEntries = new int[length + 3];
            menuEntries[0] = 138;
            menuEntries[1] = 0;
            menuEntries[2] = 19;
            menuEntries[3] = continueLabel;

            for (int index = 1; index < length; index++)
            {
                menuEntries[index + 3] = sourceArr[index];
            }

            menuEntries[length] = 115;
        }
        else
        {
            // Same array as menuTables[20]; writing entry 0 changes it.
            menuEntries = menuTables[20];
            menuEntries[0] = continueLabel;
        }

        layoutList(60, 1);
        confirmLabel = 209;
        backLabel = -1;
    }


    private static final void drawIntervalMenu()
    {
        drawBackground();
        drawHeading(intervalTitle, titleY);
        drawScoreRow();
        drawStats(true);
        drawItemList();
        drawMenuButtons(false);

        if (demoMode && statusText != null && actionState == 1 && selectedIndex == 0)
        {
            try
            {
                midlet.platformRequest(statusText);
            }
            catch (Throwable ex)
            {
                System.err.println(
                                       "Error while trying to connect on the web browser:"
                                   + ex.toString());
            }
        }
        else
        {
            handleInput();
        }
    }


    private static final void leaveIntervalMenu()
    {
        if (nextScreen == 5)
        {
            loadLevel(false);
            return;
        }

        if (nextScreen == 60)
        {
            GameSettings.updateTactics(true);
            restoreMatchImages();
        }
    }


    private static final void enterMatchStats()
    {
        if (previousScreen == 60)
        {
            if (competitionType != 35 && (GameSettings.matchFlags & 0x2) == 0)
            {
                if ((GameSettings.matchFlags & 0x3) == GameSettings.playerSide)
                {
                    SoundMidlet.playTrack(2, 1);
                }
                else
                {
                    SoundMidlet.playTrack(3, 1);
                }
            }

            loadMatchMenuImages(true);
            confirmLabel = 209;
            backLabel = -1;
            return;
        }

        confirmLabel = -1;
        backLabel = 1;
    }


    /**
     * Six rows from GameSettings.matchStats, read as triples of home value, away value and label index.
     */
    private static final void drawMatchStats()
    {
        drawBackground();
        drawHeading(196, titleY);
        drawScoreRow();
        drawStats(true);

        int y = 60;

        for (int base = 0; base < 18; base += 3)
        {
            int left;
            int right;
            String suffix;

            left = GameSettings.matchStats[base];
            right = GameSettings.matchStats[base + 1];

            // the first row is shown as percentages
            if (base != 0)
            {
                suffix = "";
            }
            else
            {
                if (left == 0 && right == 0)
                {
                    left = 50;
                    right = 50;
                }
                else
                {
                    left = left * 100 / (left + right);
                    right = 100 - left;
                }

                suffix = " %";
            }

            if ((base & 0x1) != 0)
            {
                graphics.setColor(10725237);
            }
            else
            {
                graphics.setColor(13948852);
            }

            graphics.fillRect(0, y, 176, 17);
            y += 8;

            drawText(labels[GameSettings.matchStats[base + 2]], 88, y, 3);
            drawText(left + suffix, 28, y, 3);
            drawText(right + suffix, 148, y, 3);
            y += 8;
        }

        drawDivider(0, y, 176);
        drawMenuButtons(false);

        if (previousScreen == 60)
        {
            if (actionState == 1)
            {
                setState(48);
                return;
            }
        }
        else if (actionState == 2)
        {
            setState(previousScreen);
            return;
        }
    }


    private static final void enterGoalList()
    {
        confirmLabel = -1;
        backLabel = 1;
        firstVisibleRow = 0;
    }


    private static final void drawGoalList()
    {
        drawBackground();
        drawHeading(143, titleY);
        drawScoreRow();
        drawStats(GameSettings.scorers[0] != null);

        int row = firstVisibleRow;

        if (GameSettings.scorers[row] != null)
        {
            int y = 55;

            do
            {
                // values of 128 and above mark added time
                int flags = GameSettings.goalInfo[row << 1] & 0xff;
                byte state = GameSettings.goalInfo[(row << 1) + 1];
                graphics.setColor(13948852);
                graphics.fillRect(0, y, 130, 14);
                graphics.setColor(10725237);
                graphics.fillRect(130, y, 46, 14);

                if (state == 0)
                {
                    graphics.drawImage(homeBadgeImage, 15, y + 2, 20);
                }
                else
                {
                    graphics.drawImage(awayBadgeImage, 15, y + 2, 20);
                }

                String name = GameSettings.scorers[row].label;

                // Label 144 is appended when the side stored for the goal differs from the side of
                // GameSettings.scorers[row].
                if (state != GameSettings.scorers[row].side)
                {
                    name =
                        name + " ( " + labels[144]
                        + " )";
                }

                drawText(name, 40, y + 7, 6);

                String text;

                if (flags >= 128)
                {
                    text = (flags - 128) + " ' +";
                }
                else
                {
                    text = flags + " '";
                }

                drawText(text, 153, y + 7, 3);
                y += 14;
                graphics.setColor(7567178);
                graphics.fillRect(0, y, 176, 1);
                y++;
                row++;
            }
            while (row < GameSettings.scorers.length && GameSettings.scorers[row] != null && row < firstVisibleRow + 9);

            drawDivider(0, y - 1, 176);

            if (firstVisibleRow > 0)
            {
                drawRegionAligned(graphics, arrowsImage, 6, 0, 6, 9, 5, 172, 44, 24);
            }

            if (firstVisibleRow + 9 < GameSettings.scores[0] + GameSettings.scores[1])
            {
                drawRegionAligned(graphics, arrowsImage, 6, 0, 6, 9, 6, 172, y - 1 + 3 + 2, 24);
            }
        }

        drawMenuButtons(false);

        if (actionState == 2)
        {
            setState(previousScreen);
            return;
        }

        if ((pressedKeys & 0x10) != 0 && firstVisibleRow > 0)
        {
            firstVisibleRow--;
            return;
        }

        if ((pressedKeys & 0x20) != 0 && firstVisibleRow + 9 < GameSettings.scores[0] + GameSettings.scores[1])
        {
            firstVisibleRow++;
        }
    }
    private static Image menuImage;

    private static Image panelImage;

    private static boolean busyIconShown;

    private static int formationIndex;

    public static long lastTick;


    private static final void enterPostMatchMenu() {
        // At enter time, previousScreen holds the state just left. loadMatchMenuImages(true) therefore runs only
        // when arriving from match screen 60.
        if (previousScreen == 60) loadMatchMenuImages(true);
        if (competitionType == 7) {
            menuEntries = menuTables[22];
        } else {
            if (competitionType == 35) {
                menuEntries = menuTables[23];
            } else {
                // menuEntries now refers to menuTables[21] itself, so the writes below change the
                // shared table. Both branches set slots 0 and 2, so no value left by an earlier
                // competition type survives.
                menuEntries = menuTables[21];
                if (competitionType > 7 && competitionType < 11) {
                    if (competitionType == 9) menuEntries[0] = 145;
                    else menuEntries[0] = 146;

                    if (roundsPlayed < totalRounds - 1) {
                        menuEntries[2] = 33;
                    } else {
                        menuEntries[2] = 51;
                    }

                    flagA = false;
                } else {
                    menuEntries[0] = 226;
                    menuEntries[2] = 6;
                }
            }
        }
        layoutList(60, 1);
        confirmLabel = 209;
        backLabel = -1;
    }


    private static final void drawPostMatchMenu() {
        drawBackground();
        drawHeading(200, titleY);
        drawScoreRow();
        drawStats(true);
        drawItemList();
        drawMenuButtons(false);
        handleInput();
    }


    private static final void leavePostMatchMenu() {
        if (nextScreen != 45 && nextScreen != 46) {
            if (competitionType > 7 && competitionType < 11) {
                if (competitionType == 9 && !groupStage) {
                    playKnockoutRound();
                } else {
                    playRound();
                }

                // Competition type 10 closes only when topDivision is set and teamRanking[0] is 0. Other
                // types close once roundsPlayed equals totalRounds.
                if (roundsPlayed == totalRounds && (competitionType != 10 || topDivision && teamRanking[0] == 0)) {
                    clearSaves(false);
                    checkUnlocks(true);
                } else {
                    if (eliminated) {
                        nextScreen = 51;
                        clearSaves(false);
                        checkUnlocks(false);
                    } else {
                        pendingScreen = nextScreen;
                        nextScreen = 54;
                        saveGame();
                        checkUnlocks(false);
                    }
                }

                loadLevel(false);
                loadTeamNames();
            } else {
                checkUnlocks(false);
                loadLevel(false);
            }
        }
    }


    private static final void enterCompetitionResult() {
        SoundMidlet.playTrack(4, 1);
        confirmLabel = 209;
        backLabel = -1;
        levelCursor = 0;
        setMessage(labels[hintId], 2);
        loadTrophy(true);
    }


    private static final void drawCompetitionResult() {
        drawBackground();
        drawCrest(0, 104, 6);

        if (trophyImage != null) {
            graphics.drawImage(trophyImage, 88, 104, 3);
        }

        if (bannerTicks > 0) {
            setFont(bannerFont, bannerCharMap);
            drawBanner(104);
            setFont(textFont, textCharMap);
        } else {
            if (levelCursor == 0) {
                drawWrapped(divisionChanged ? (topDivision ? labels[39] : labels[40]) : labels[41] + '|' + labels[hintId], '|', 88, 104, 3);
            } else {
                if (awardText != null) {
                    setFont(bannerFont, bannerCharMap);
                    drawText(labels[4], 88, 84, 33);
                    setFont(textFont, textCharMap);
                    drawWrapped(awardText, '|', 88, 88, 17);
                }
            }
        }

        drawMenuButtons(false);

        if (actionState == 1) {
            if (bannerTicks > 0) {
                bannerTicks = 0;
            } else {
                if (awardText == null || levelCursor != 0) {
                    setState(pendingScreen);
                } else {
                    levelCursor++;
                }
            }
        }
    }


    private static final void leaveCompetitionResult() {
        if (divisionChanged) divisionChanged = false;
        trophyImage = null;
        awardText = null;
        activeScreen = previousScreen;
        pendingScreen = backScreen;
    }


    private static final void enterUnlockNotice() {
        SoundMidlet.playTrack(4, 1);
        confirmLabel = 209;
        backLabel = -1;
        levelCursor = 0;
    }


    private static final void drawUnlockNotice() {
        drawBackground();
        drawCrest(0, 104, 6);
        setFont(bannerFont, bannerCharMap);
        drawText(labels[4], 88, 84, 33);
        setFont(textFont, textCharMap);
        drawWrapped(awardText, '|', 88, 88, 17);
        drawMenuButtons(false);

        if (actionState == 1) {
            setState(pendingScreen);
        }
    }


    private static final void leaveUnlockNotice() {
        awardText = null;
        activeScreen = previousScreen;
        pendingScreen = backScreen;
    }


    private static final void enterCompetitionEnd() {
        if (competitionType == 9) hintId = 102;
        else hintId = 182;

        if (competitionType != 10 || topDivision && teamRanking[0] == 0) {
            // Copy the menu without the entry whose action is 52
            int[] src = menuTables[24];
            // The copy is exactly one entry (three ints) shorter than menuTables[24]. That table
            // must therefore hold exactly one entry with action 52. With none, the last copy runs
            // past the end and throws. With two, the last entry of the copy stays zero. Example: 6
            // entries (18 ints) give a 15-int table.
            menuEntries = new int[src.length - 3];
            int j = 0;
            for (int i = 0; i < src.length; i += 3) {
                if (src[i + 2] != 52) {
                    menuEntries[j] = src[i];
                    menuEntries[j + 1] = src[i + 1];
                    menuEntries[j + 2] = src[i + 2];
                    j += 3;
                }
            }

            if (competitionType == 9) {
                if (!groupStage) {
                    menuEntries[2] = 30;
                } else {
                    menuEntries[2] = 32;
                }
                menuEntries[0] = 97;
            }
        } else {
            // Unlike the filtered branch, this uses menuTables[24] itself and writes nothing into
            // it.
            menuEntries = menuTables[24];
        }

        layoutList(60, 4);
        confirmLabel = 209;
        backLabel = -1;
    }


    private static final void drawCompetitionEnd() {
        drawBackground();
        drawHeading(hintId, titleY);
        drawTopBar(60, 176);
        drawItemList();
        drawMenuButtons(false);
        handleInput();
    }


    private static final void leaveCompetitionEnd() {
        if (nextScreen == 52 && !promoteAndRelegate()) nextScreen = 31;
    }


    private static final void enterTutorialOffer() {
        menuEntries = menuTables[1];
        barHeight = measureLines(labels[288], '|') + 10;
        layoutList(60 + barHeight + 2, 1);
        confirmLabel = 209;
        backLabel = 1;
    }


    private static final void drawTutorialOffer() {
        drawBackground();
        drawHeading(286, titleY);
        drawTopBar(60, 176);
        drawTitleBar(labels[288], 60);
        drawItemList();
        drawMenuButtons(false);

        if (actionState == 1) {
            // Entry 1 stores the current competition type in savedCompetitionType before switching to 34.
            // drawPauseMenu restores it from there.
            if (selectedIndex == 1) {
                tutorialFromOffer = true;
                savedCompetitionType = competitionType;
                competitionType = 34;
            } else {
                tutorialOffered = 1;
                saveConfig();
            }
        }

        handleInput();
    }


    private static final void enterTimedMessage() {
        screenTimer = 24;
    }


    private static final void drawTimedMessage() {
        drawBackground();
        drawCrest(0, 104, 6);
        drawText(labels[104], 88, 104, 3);
        // enterTimedMessage sets the counter to 24. One frame is drawn per decrement, plus the frame
        // that sees 0, so the message stays for 25 frames before switching.
        if (screenTimer == 0) {
            setState(pendingScreen);
            return;
        }
        screenTimer--;
    }


    private static final void leaveTimedMessage() {
        activeScreen = previousScreen;
        pendingScreen = backScreen;
    }


    private static final void enterTrophyCabinet() {
        confirmLabel = -1;
        backLabel = 1;
        levelCursor = 0;
        loadTrophyPreview();
    }


    private static final void drawTrophyCabinet() {
        drawBackground();
        drawHeading(134, titleY);
        drawTitleBar(-23, 33, 146);
        drawText(labels[trophyLabels[levelCursor]], 88, 40, 3);
        drawRegionAligned(graphics, arrowsImage, 6, 0, 6, 9, 0, 20, 40, 3);
        drawRegionAligned(graphics, arrowsImage, 6, 0, 6, 9, 3, 156, 40, 3);
        drawCrest(88, 50, 17);
        graphics.drawImage(trophyImage, 88, 104, 3);
        graphics.setColor(3422772);
        graphics.fillRect(0, 158, 176, 10);

        int x = 7;
        for (int i = 0; i < 15; i++) {
            int borderColor, fillColor;
            if (levelCursor == i) {
                borderColor = 10787485;
                fillColor = 13409796;
            } else {
                // Bit i of trophyFlags marks slot i; the 15 slots use bits 0 to 14.
                if ((trophyFlags & 1 << i) != 0) {
                    borderColor = 5022428;
                    fillColor = 292540;
                } else {
                    borderColor = 8688264;
                    fillColor = 7108204;
                }
            }

            graphics.setColor(borderColor);
            graphics.drawRect(x, 159, 7, 7);
            graphics.setColor(fillColor);
            graphics.fillRect(x + 1, 160, 6, 6);
            x += 11;
        }

        graphics.setColor(8688264);
        graphics.drawLine(0, 168, 176, 168);
        drawMenuButtons(false);

        if (actionState == 2) {
            // previousScreen holds the state shown before 55, so this returns to where the grid was
            // opened from.
            setState(previousScreen);
            return;
        }

        if ((pressedKeys & 12) != 0) {
            if ((pressedKeys & 8) != 0) {
                if (++levelCursor == 15) levelCursor = 0;
            } else {
                if (--levelCursor < 0) levelCursor = 14;
            }
            loadTrophyPreview();
        }
    }


    private static final void leaveTrophyCabinet() {
        trophyImage = null;
    }


    private static final void enterResetConfirm() {
        menuEntries = menuTables[25];
        barHeight = measureLines(labels[243], '|') + 10;
        layoutList(60 + barHeight + 2, 1);
        confirmLabel = 209;
        backLabel = 1;
    }


    private static final void drawResetConfirm() {
        drawBackground();
        drawHeading(112, titleY);
        drawTopBar(60, 176);
        drawTitleBar(labels[243], 60);
        drawItemList();
        drawMenuButtons(false);
        handleInput();
    }


    private static final void leaveResetConfirm() {
        // Only leaving for state 57 resets trophyFlags and unlockFlags. In that case a value of 4 in
        // optionTables[1][0] becomes 1.
        if (nextScreen == 57) {
            trophyFlags = 0;
            unlockFlags = 0;
            if (optionTables[1][0] == 4) optionTables[1][0] = 1;
            clearSaves(true);
        }
    }


    private static final void enterResetDone() {
        screenTimer = 24;
    }


    private static final void drawResetDone() {
        drawBackground();
        drawCrest(0, 104, 6);
        drawWrapped(labels[103], '|', 88, 104, 3);
        if (screenTimer == 0) {
            setState(13);
            return;
        }
        screenTimer--;
    }


    private static final void enterLanguageMenu() {
        menuEntries = menuTables[26];
        layoutList(60, 4);
        confirmLabel = 209;
        backLabel = 1;
    }


    private static final void drawLanguageMenu() {
        drawBackground();
        drawHeading(167, titleY);
        drawTopBar(60, 176);
        drawItemList();
        drawMenuButtons(true);
        if (actionState == 1) {
            labels = loadStringTable((char) (48 + selectedIndex), 309);
            languageIndex = (byte) (selectedIndex & 0xFF);
            saveConfig();
        }

        handleInput();
    }


    private static final void enterPauseMenu() {
        selectedIndex = 0;
        barHeight = 0;
        buildPauseMenu();
        if (demoMode) {
            menuEntries[menuEntries.length - 3] = 115;
        }
        confirmLabel = 209;
        backLabel = 1;
        frameRate = 18;
    }


    private static final void drawPauseMenu() {
        if (GameSettings.replaying) {
            setState(61);
            return;
        }
        if (GameSettings.matchPaused) {
            GameSettings.renderFrame();
            drawTitle(220);
            drawItemList();
            drawMenuButtons(true);

            // Back, or select on the first entry, resumes play. Options are copied from optionTables,
            // the menu state is cleared, and a sound plays only outside types 34 and 35.
            if (actionState == 2 || (actionState == 1 && selectedIndex == 0)) {
                if (optionTables[4][0] == 1) GameSettings.nightMode = true;
                else GameSettings.nightMode = false;
                GameSettings.closeCamera = optionTables[5][0] == 1;

                if (competitionType == 34) {
                    GameSettings.refreshTeamPlayers(false, true);
                }

                GameSettings.matchPaused = false;
                selectedIndex = 0;
                actionState = 0;

                if (competitionType != 34 && competitionType != 35) {
                    if (GameSettings.currentState == 0 || GameSettings.currentState == 13) {
                        SoundMidlet.playTrack(10, 0);
                    } else if (GameSettings.currentState == 3 && 0 != (GameSettings.eventFlags & 12)) {
                        SoundMidlet.playTrack(10, 1);
                    }
                }
                return;
            }

            if (actionState == 1) {
                if (competitionType == 34) {
                    // This restores the competition type saved by drawTutorialOffer and rebuilds
                    // the pause menu before restarting the level.
                    if (selectedIndex == 1) {
                        competitionType = savedCompetitionType;
                        buildPauseMenu();
                        tutorialOffered = 1;
                        saveConfig();
                        GameSettings.matchPaused = false;
                        GameSettings.resetMatch(0);
                        GameSettings.refreshTeamPlayers(true, false);
                        int i = GameSettings.footballers.length;
                        while (i-- > 0) {
                            GameSettings.footballers[i].stamina = 65536;
                        }
                        GameSettings.requestState(0);
                        return;
                    }
                } else if (competitionType != 35) {
                    if (menuEntries[selectedIndex * 3] == 241) {
                        if (GameSettings.startReplay(false)) selectedIndex = 0;
                        return;
                    }
                }
            }
            handleInput();
        } else {
            setState(60);
        }
    }


    private static final void leavePauseMenu() {
        if (nextScreen == 5) loadLevel(true);
    }


    private static final void enterMatch() {
        frameRate = 16;
    }


    private static final void runMatch() {
        if (GameSettings.replaying) {
            setState(61);
            return;
        }
        if (GameSettings.matchPaused) {
            // hideNotify sets GameSettings.matchPaused while this state is active, and this update then
            // opens the pause menu.
            setState(59);
            return;
        }
        GameSettings.updateFrame();
        GameSettings.renderFrame();
    }


    private static final void leaveMatch() {
        releaseKeys(-1);
        SoundMidlet.stopCurrent();
    }


    private static final void enterReplay() {
        frameRate = 16;
    }


    private static final void runReplay() {
        if (GameSettings.replaying) {
            GameSettings.renderFrame();
            return;
        }
        if (GameSettings.matchPaused) {
            setState(59);
        } else {
            setState(60);
        }
    }


    private static final void exitApp() {
        SoundMidlet.stopCurrent();
        midlet.notifyDestroyed();
    }


    public static final void setState(int state) {
        nextScreen = state;
    }


    private static final void runStateMachine() {
        pollKeys();
        if (nextScreen != activeScreen) {
            // Entering state 38 first shows a busy indicator for one frame
            if (!busyIconShown && (0x4000000000L & 1L << nextScreen) != 0L) {
                // The long shift gives each state from 0 to 63 its own bit in the mask. Returning
                // here skips every exit, enter and update handler and also saveKeyState. The
                // transition itself therefore runs on the following frame.
                busyIconShown = true;
                graphics.drawImage(busyImage, 175, 1, 24);
                return;
            }
            busyIconShown = false;

            switch (activeScreen) {
            case 1:
                leaveSoundPrompt();
                break;
            case 2:
                leaveControlsSetup();
                break;
            case 3:
                leaveLogo();
                break;
            case 4:
                leaveTitleScreen();
                break;
            case 5:
                leaveMainMenu();
                break;
            case 6:
                leaveLoading();
                break;
            case 11:
                leaveTrainingMenu();
                break;
            case 13:
                leaveOptionsMenu();
                break;
            case 14:
                leavePauseOptions();
                break;
            case 15:
                leaveHelpMenu();
                break;
            case 16:
                leaveRules();
                break;
            case 17:
                leaveHelp();
                break;
            case 19:
            case 20:
                leaveModeInfo();
                break;
            case 22:
                leaveMatchSettings();
                break;
            case 23:
                leaveContinueMenu();
                break;
            case 24:
                leaveCompetitionKind();
                break;
            case 26:
                leaveTopScorers();
                break;
            case 29:
                leaveCompetitionIntro();
                break;
            case 30:
                leaveBracket();
                break;
            case 39:
                leavePreMatchMenu();
                break;
            case 40:
                leaveControlsHelp();
                break;
            case 42:
                leaveFormation();
                break;
            case 43:
                leaveTeamMenu();
                break;
            case 44:
                leaveIntervalMenu();
                break;
            case 47:
                leaveAbandonConfirm();
                break;
            case 48:
                leavePostMatchMenu();
                break;
            case 49:
                leaveCompetitionResult();
                break;
            case 50:
                leaveUnlockNotice();
                break;
            case 51:
                leaveCompetitionEnd();
                break;
            case 54:
                leaveTimedMessage();
                break;
            case 55:
                leaveTrophyCabinet();
                break;
            case 56:
                leaveResetConfirm();
                break;
            case 59:
                leavePauseMenu();
                break;
            case 60:
                leaveMatch();
                break;
            case 63:
                clearDisclaimer();
                break;
            default:
                break;
            }

            // previousScreen takes whatever activeScreen holds after the exit handler. The exit
            // handlers for 49, 50 and 54 reset activeScreen to previousScreen. So after leaving
            // those screens, previousScreen still names the screen shown before them, not the
            // dialog itself.
            previousScreen = activeScreen;
            activeScreen = nextScreen;

            // While suspended is set, only state 6 gets its enter handler. Any other state is
            // recorded as entered, but its enter handler is skipped and never retried, because
            // activeScreen already equals nextScreen on later frames. The update handler and
            // saveKeyState are also skipped for this frame.
            if (suspended && activeScreen != 6) {
                return;
            }

            switch (activeScreen) {
            case 0:
                enterLanguageSetup();
                break;
            case 1:
                enterSoundPrompt();
                break;
            case 2:
                enterControlsSetup();
                break;
            case 3:
                enterLogo();
                break;
            case 4:
                enterTitleScreen();
                break;
            case 5:
                enterMainMenu();
                break;
            case 6:
                enterLoading();
                break;
            case 11:
                enterTrainingMenu();
                break;
            case 12:
                enterTrainingOptions();
                break;
            case 13:
                enterOptionsMenu();
                break;
            case 14:
                enterPauseOptions();
                break;
            case 15:
                enterHelpMenu();
                break;
            case 16:
                enterRules();
                break;
            case 17:
                enterHelp();
                break;
            case 18:
                enterAbout();
                break;
            case 19:
            case 20:
                enterModeInfo();
                break;
            case 21:
                enterExitConfirm();
                break;
            case 22:
                enterMatchSettings();
                break;
            case 23:
                enterContinueMenu();
                break;
            case 24:
                enterCompetitionKind();
                break;
            case 25:
                enterResultsMenu();
                break;
            case 26:
                enterTopScorers();
                break;
            case 27:
            case 28:
                enterCompetitionList();
                break;
            case 29:
                enterCompetitionIntro();
                break;
            case 30:
                enterBracket();
                break;
            case 31:
                enterLeagueTable();
                break;
            case 32:
                enterGroupTables();
                break;
            case 33:
                enterFixtures();
                break;
            case 36:
                enterTeamCategory();
                break;
            case 37:
                enterTeamList();
                break;
            case 38:
                enterKitChoice();
                break;
            case 39:
                enterPreMatchMenu();
                break;
            case 40:
                enterControlsHelp();
                break;
            case 41:
                enterLineup();
                break;
            case 42:
                enterFormation();
                break;
            case 43:
                enterTeamMenu();
                break;
            case 44:
                enterIntervalMenu();
                break;
            case 45:
                enterMatchStats();
                break;
            case 46:
                enterGoalList();
                break;
            case 47:
                enterAbandonConfirm();
                break;
            case 48:
                enterPostMatchMenu();
                break;
            case 49:
                enterCompetitionResult();
                break;
            case 50:
                enterUnlockNotice();
                break;
            case 51:
                enterCompetitionEnd();
                break;
            case 53:
                enterTutorialOffer();
                break;
            case 54:
                enterTimedMessage();
                break;
            case 55:
                enterTrophyCabinet();
                break;
            case 56:
                enterResetConfirm();
                break;
            case 57:
                enterResetDone();
                break;
            case 58:
                enterLanguageMenu();
                break;
            case 59:
                enterPauseMenu();
                break;
            case 60:
                enterMatch();
                break;
            case 61:
                enterReplay();
                break;
            case 62:
                saveConfig();
                break;
            case 63:
                loadDisclaimer();
                break;
            default:
                break;
            }
        }

        switch (activeScreen) {
        case 0:
            drawLanguageSetup();
            break;
        case 1:
            drawSoundPrompt();
            break;
        case 2:
            drawControlsSetup();
            break;
        case 3:
            drawLogo();
            break;
        case 4:
            drawTitleScreen();
            break;
        case 5:
            drawMainMenu();
            break;
        case 6:
            runLoadStep();
            break;
        case 11:
            drawTrainingMenu();
            break;
        case 12:
            drawTrainingOptions();
            break;
        case 13:
            drawOptionsMenu();
            break;
        case 14:
            drawPauseOptions();
            break;
        case 15:
            drawHelpMenu();
            break;
        case 16:
            drawRules();
            break;
        case 17:
            drawHelp();
            break;
        case 18:
            drawAbout();
            break;
        case 19:
        case 20:
            drawModeInfo();
            break;
        case 21:
            drawExitConfirm();
            break;
        case 22:
            drawMatchSettings();
            break;
        case 23:
            drawContinueMenu();
            break;
        case 24:
            drawCompetitionKind();
            break;
        case 25:
            drawResultsMenu();
            break;
        case 26:
            drawTopScorers();
            break;
        case 27:
        case 28:
            drawCompetitionList();
            break;
        case 29:
            drawCompetitionIntro();
            break;
        case 30:
            drawBracket();
            break;
        case 31:
            drawLeagueTable();
            break;
        case 32:
            drawGroupTables();
            break;
        case 33:
            drawFixtures();
            break;
        case 36:
            drawTeamCategory();
            break;
        case 37:
            drawTeamList();
            break;
        case 38:
            drawKitChoice();
            break;
        case 39:
            drawPreMatchMenu();
            break;
        case 40:
            drawControlsHelp();
            break;
        case 41:
            drawLineup();
            break;
        case 42:
            drawFormation();
            break;
        case 43:
            drawTeamMenu();
            break;
        case 44:
            drawIntervalMenu();
            break;
        case 45:
            drawMatchStats();
            break;
        case 46:
            drawGoalList();
            break;
        case 47:
            drawAbandonConfirm();
            break;
        case 48:
            drawPostMatchMenu();
            break;
        case 49:
            drawCompetitionResult();
            break;
        case 50:
            drawUnlockNotice();
            break;
        case 51:
            drawCompetitionEnd();
            break;
        case 53:
            drawTutorialOffer();
            break;
        case 54:
            drawTimedMessage();
            break;
        case 55:
            drawTrophyCabinet();
            break;
        case 56:
            drawResetConfirm();
            break;
        case 57:
            drawResetDone();
            break;
        case 58:
            drawLanguageMenu();
            break;
        case 59:
            drawPauseMenu();
            break;
        case 60:
            runMatch();
            break;
        case 61:
            runReplay();
            break;
        case 62:
            // The enter handler for 62 runs saveConfig on the same frame, before this update
            // destroys the MIDlet.
            exitApp();
            break;
        case 63:
            drawDisclaimer();
            break;
        default:
            break;
        }

        saveKeyState();
    }


    private static void drawPauseOverlay() {
        blinkCounter = ++blinkCounter % 20;
        graphics.setColor(7375521);
        graphics.fillRect(0, 0, 208, 208);
        if (softkeyImage != null) {
            graphics.drawImage(softkeyImage, 176, 208, 40);
        }
        setFont(titleFont, titleCharMap);

        String[] lines = new String[3];
        if (activeScreen != 0 && activeScreen != 3) {
            lines[0] = labels[295];
            lines[1] = labels[296];
            lines[2] = labels[209];
        } else {
            lines[0] = "GAME PAUSED";
            lines[1] = "PRESS NEXT TO CONTINUE...";
            lines[2] = "NEXT";
        }

        drawText(lines[0], 88, 44, 3);
        setFont(textFont, textCharMap);
        if (blinkCounter / 10 == 0) {
            drawText(lines[1], 88, 84, 3);
        }
        drawText(lines[2], 171, 206, 40);
    }


    public final void run() {
        repaint();

        long nextFrameTime = lastTick + 1000 / frameRate;
        try {
            long sleepTime = nextFrameTime - System.currentTimeMillis();
            if (sleepTime < 2L) sleepTime = 2L;
            Thread.sleep(sleepTime);
        } catch (Exception e) {}

        lastTick = System.currentTimeMillis();
        try {
            Thread.sleep(10L);
        } catch (Exception e) {}
    }


    public final void paint(Graphics g) {
        graphics = g;

        // Once suspended is set, the state machine and frameCounter advance only in state 6;
        // any other state shows the pause overlay.
        if (!suspended || activeScreen == 6) {
            frameCounter++;
            runStateMachine();
        } else {
            drawPauseOverlay();
        }

        SoundMidlet.display.callSerially(this);
    }


    public final void hideNotify() {
        SoundMidlet.requestStop();
        suspended = true;
        // State 60 sees GameSettings.matchPaused on its next update and switches to the pause menu in state
        // 59.
        if (activeScreen == 60) GameSettings.matchPaused = true;
        if (activeScreen == 61) GameSettings.replayPaused = true;
    }


    public final void showNotify() {
        if (!suspended || activeScreen == 6) {
            if (SoundMidlet.isTitleMusicActive()) SoundMidlet.playTrack(11, 1);
            heldKeys = 0;
            repaint();
            // MIDP makes serviceRepaints a no-op while the canvas is not shown; MicroEmulator calls
            // showNotify before it makes the canvas current and fails there instead.
            if (isShown()) serviceRepaints();
        }
    }
}
