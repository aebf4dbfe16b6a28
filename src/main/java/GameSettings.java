import javax.microedition.lcdui.Image;

/**
 * Every field is static and shared. releaseResources nulls most references, so the load and init
 * methods must run again before a new race updates.
 */
public final class GameSettings {
    public static final int[] cursorOffsets = new int[]{0, 0, 2, 0, 0, 253, 0, 0, 254, 0, 0, 89, 0, 0, 130, 0, 0, 216};
    public static final int[] cellCounts = new int[6];
    private static final int[][] laneOffsets = new int[][]{{64, 96, 128}, {0, 32, 64}, {-32, 0, 32}, {-32, 0, 32}};
    public static final int[][] trackTables = new int[][]{{5120, 1536, 2304, 2560, 106, -5120, 93, 2048, 16, 6, 9, 80, -1, 56, 75, 1024, 200, 190}, {5120, 1280, 2048, 2304, 112, -3840, 106, 1792, 12, 4, 6, 48, 20, 56, 75, 1280, 220, 230}, {6400, 1024, 1792, 2048, 125, -2560, 118, 1536, 8, 2, 3, 24, 10, 65, 93, 1536, 240, 256}, {6400, 768, 1536, 1792, 125, -1280, 125, 1280, 4, 0, 0, 12, 10, 65, 93, 1536, 240, 256}};
    private static final int[][] cornerLimits = new int[][]{{156}, {137}, {125}, {125}};
    public static final int[] homePos = new int[2];
    public static final int[][] sectionIds = new int[][]{{74, 75, 54, 55, 56, 57, 58, 67, 68, 80, 81, 82, 83},
            {76, 77, 59, 60, 61, 62, 63, 64, 69, 70, 71, 72, 84, 85, 86, 87}};
    private static final int halfFovScale = FixedMath.lookup(12);
    public static short[] shortBuffer;
    private static final int[] spawnTable = new int[]{14450, 12506, 8, 14979, 12381, 1, 14739, 12124, 1, 14440, 11743, 1, 17149, 11181, 0,
            16868, 10812, 0, 16591, 10447, 0, 13409, 11057, 4, 16085, 10267, 2, 16058, 9382, 6, 15544, 9440, 7, 16700,
            9200, 3, 16000, 8864, 5, 14788, 8188, 2, -384, 7725, 9, 0, 7725, 9, 360, 7725, 9};
    private static int baseSpeed = 10;
    private static int[] speedTable = new int[]{10000, 12500, 10000, 13000, 10600, 12600, 10400, 13000, 11000, 13500, 11000, 13700, 11300,
            13500, 11300, 13900};
    private static int[] boundsB = new int[]{9600, 13000, 9600, 14000, 9600, 15000, 9600, 16000, 11600, 14000, 11600, 15000, 11600,
            16000, 11600, 17000, 10000, 14000, 10350, 14000, 10700, 14000, 11000, 14000, 11300, 14000};
    private static int[] boundsC = new int[]{-1500, 16000, -3000, 14000, 3000, 14000, 1500, 16000, 6000, 14000, 8000, 18000, 9000,
            16000, 13000, 19000, 13200, 14000, 13500, 16000};
    public static final int[][] bodySizes = new int[][]{{860, 757}, {1617, 700}, {2317, 773}, {3090, 673}};
    private static final int[] palette = new int[]{10552320, 16727040, 16751616, 16777024};
    public static final int[] baseOffsets = new int[]{2374750, 21756, 0, 0};
    private static final short[] frameData = new short[]{-255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255,
            -255, -255, -255, 16, 32, 48, 64, 80, 96, 112, 128, 144, 160, 176, 192, 208, 224, 240, -255, 20, 36, 52, 68,
            84, 100, 116, 132, 148, 164, 180, 196, 212, 228, 244, -255, 24, 40, 56, 72, 88, 104, 120, 136, 152, 168,
            184, 200, 216, 232, 248, -255, 28, 44, 60, 76, 92, 108, 124, 140, 156, 172, 188, 204, 220, 236, 252, -255,
            32, 48, 64, 80, 96, 112, 128, 144, 160, 176, 192, 208, 224, 240, 256, -255, 36, 52, 68, 84, 100, 116, 132,
            148, 164, 168, 196, 212, 228, 244, 258, -255, 40, 56, 72, 88, 104, 120, 134, 152, 168, 172, 200, 216, 232,
            248, 262, -255};
    private static final int[] neighborOffsets = new int[]{-1, -1, 0, -1, 1, -1, -1, 0, 1, 0, -1, 1, 0, 1, 1, 1};
    private static final int[] offsetsB = new int[]{4, -2, 4, -3, 4, -4, 4, -5, 3, -2, 3, -3, 3, -4};
    private static final int[] offsetsC = new int[]{-2, -2, -2, -3, -2, -4, -1, -2, -1, -3, -1, -4, -1, -5};
    public static final int[] steps = new int[]{2, 1, 0, 1, -2, 1};
    public static final int[] frameIndices;
    public static final int[] sideLevels;
    private static final boolean[] flags;
    private static final int[] points;
    public static boolean isHidden;
    public static boolean pendingStart;
    public static int animTick;
    public static int lapLength;
    public static int scaleFactor;
    public static int scaleFactor2;
    public static int stage;
    public static boolean mirrored;
    public static Creature[] objects;
    public static byte[] byteBuffer;
    private static String currentLabel;
    public static int flags2;
    private static String cachedLabel;
    private static int anchorY;
    private static int cooldownA;
    public static int markerX;
    public static int bonus;
    private static int[] hudPositions;
    private static int offsetX;
    private static int offsetY;
    private static int cooldownB;
    private static int cooldownC;
    public static int centerX;
    public static int cameraIndex;
    public static boolean boosting;
    public static int lapCount;
    public static int lastTargetY;
    public static Creature playerSprite;
    public static int[] startPosition;
    public static int cameraX;
    public static int cameraY;
    public static int cameraZ;
    public static int currentLane;
    public static int playerSide;
    public static int activeSide;
    public static int otherSide;
    public static Creature[] sprites;
    public static String[] crcTable;
    public static Creature leftSprite;
    public static Creature defaultCar;
    public static Creature bannerSprite;
    public static int clearTimer;
    public static byte[] spriteBytes;
    public static int lastIndex;
    public static int mapTop;
    public static int mapRight;
    public static int[][] pieceStats;
    public static int[] spawnPoints;
    public static int[][] pathPoints;
    public static boolean nightMode;
    public static Creature focusSprite;
    private static int animStep;
    public static int cycleCounter;
    public static Image[] imagesA;
    public static byte[] bytesC;
    public static Image[] imagesB;
    public static byte[] bytesD;
    public static Image[] imagesC;
    public static byte[][] byteTable;
    private static int[][] drawQueue;
    private static int animFrame;
    private static int animPhase;
    private static short[][] markerTemplates;
    public static boolean animating;
    public static boolean hasSelection;
    public static boolean clearScreen;
    public static boolean headingUp;
    private static Image imageO;
    public static Image hudImage;
    public static Image logoImageB;
    private static Image imageP;
    private static Image imageQ;
    private static Image cursorImage;
    private static Image backgroundImage;
    public static byte[] bytesE;
    public static Image roadImage;
    public static Image carImage;
    public static byte[] bytesF;
    public static Image wheelImage;
    public static byte[] bytesG;
    public static Image imageF;
    public static Image bannerImage;
    private static Image imageT;
    private static Image imageU;
    private static Image iconImage;
    public static Image imageH;
    public static Image carImage2;
    public static Image gateImage;
    public static Image bottomImage;
    public static Image defaultImage;
    public static Image shadowImage;
    public static Image bannerImage2;
    private static Sprite spriteSheet;
    private static int[] xOffsets;
    private static int[] yOffsets;
    private static int[] randomOffsets;
    private static int[] randomX;
    private static int[] randomY;
    private static int blinkTimer;
    public static Image[] barImages;
    public static int gear;
    public static int pendingTicks;
    public static int messageTimer;
    private static Image imageW;
    private static int hudX;
    private static int bounceCount;
    private static int chargeLevel;
    private static int flashTimer;
    private static int[][] frameHistory;
    public static int stateIndex;
    public static int historyHead;
    public static int historyChecksum;
    public static boolean raceOver;
    public static boolean gameOver;
    public static boolean ghostEnabled;
    public static int marginA;
    public static int holdCounter;
    public static boolean loopEnabled;
    private static int[] particleOffsets;
    public static int[][] roadSegments;
    public static Creature[] nearestBySide;
    public static byte[][] inputState;
    public static short[] cellCosts;
    public static byte[] cellOccupancy;
    public static int countA;
    public static int countB;
    public static int countC;
    public static int hudWidth;
    public static int maxX;
    public static int fadeAlpha;
    public static int dimLevel;
    public static boolean boundsLocked;
    public static Creature focusTarget;
    public static Creature fallbackTarget;
    public static int indexN;
    public static Creature[] candidates;
    public static Creature currentCar;
    public static int[] heights;
    public static Creature[] cachedItems;
    public static int[][] anchorPositions;
    public static int frameTick;
    public static int currentState;
    public static int phaseId;
    private static int lastStep;
    public static int eventCounter;
    private static int bonusA;
    private static int bonusB;
    public static int actionFlags;
    public static Creature activeItem;
    public static Creature attackTarget;
    public static int bestScore;
    public static int homeY;

    static {
        short[] rampTable = {-255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255,
                16, 32, 48, 64, 80, 96, 112, 128, 144, 160, 176, 192, 208, 224, 240, -255, 20, 36, 52, 68, 84, 100, 116,
                132, 148, 164, 180, 196, 212, 228, 244, -255, 24, 40, 56, 72, 88, 104, 120, 136, 152, 168, 184, 200,
                216, 232, 248, -255, 28, 44, 60, 76, 92, 108, 124, 140, 156, 172, 188, 204, 220, 236, 252, -255, 32, 48,
                64, 80, 96, 112, 128, 144, 160, 176, 192, 208, 224, 240, 256, -255, 36, 52, 68, 84, 100, 116, 132, 148,
                164, 168, 196, 212, 228, 244, 258, -255, 40, 56, 72, 88, 104, 120, 134, 152, 168, 172, 200, 216, 232,
                248, 262, -255, 40, 56, 72, 88, 104, 120, 134, 152, 168, 172, 200, 216, 232, 248, 262, -255, 36, 52, 68,
                84, 100, 116, 132, 148, 164, 168, 196, 212, 228, 244, 258, -255, 32, 48, 64, 80, 96, 112, 128, 144, 160,
                176, 192, 208, 224, 240, 256, -255, 28, 44, 60, 76, 92, 108, 124, 140, 156, 172, 188, 204, 220, 236,
                252, -255, 24, 40, 56, 72, 88, 104, 120, 136, 152, 168, 184, 200, 216, 232, 248, -255, 20, 36, 52, 68,
                84, 100, 116, 132, 148, 164, 180, 196, 212, 228, 244, -255, 16, 32, 48, 64, 80, 96, 112, 128, 144, 160,
                176, 192, 208, 224, 240, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255,
                -255, -255, -255, -255};
        frameIndices = new int[4];
        sideLevels = new int[2];
        flags = new boolean[]{false, false, false, true, true};
        points = new int[]{10000, 14000, 15000, 10000, 2048, 10240, -2048, 10240, 0, 10240};
        pieceStats = new int[2][];
        pathPoints = new int[2][];
        markerTemplates = new short[][]{{2, -13440, -8704, 0, 36, 0, 0, 0, 0}, {2, -13440, 8704, 0, 36, 0, 0, 0, 0},
                {2, 13440, 8704, 0, 36, 0, 0, 0, 0}, {2, 13440, -8704, 0, 36, 0, 0, 0, 0},
                {0, -13440, 1093, 0, 40, 0, 0, 0, 0}, {0, -13440, -1093, 0, 40, 0, 0, 0, 0},
                {0, 13440, 1093, 0, 36, 0, 0, 0, 0}, {0, 13440, -1093, 0, 36, 0, 0, 0, 0},
                {1, -13440, 0, 625, 24, 0, 0, 0, 0}, {1, 13440, 0, 625, 20, 0, 0, 0, 0}};
    }

    public static final void readSoundFlag() {
        // The same itemTable[4][0] value picks the sectionIds row in startGame.
        nightMode = GameCanvas.itemTable[4][0] == 1;
    }

    public static final void resetState() {
        isHidden = false;
        pendingStart = false;
        animTick = 0;
        stage = 0;
        flags2 = 10;
        // The first entry of row 0 is itself the index into row 0. span must not be 0, or the
        // division below throws ArithmeticException.
        int span = GameCanvas.itemTable[0][GameCanvas.itemTable[0][0]];
        // Integer division throughout. With span 3, scaleFactor is 30, scaleFactor2 is 7680 / 960
        // = 8, and lapLength is 1440.
        scaleFactor = 90 / span;
        scaleFactor2 = (scaleFactor << 8) / 960;
        lapLength = span * 480;
        playerSide = 0;
    }

    public static final void selectTracks() {
        // itemTable[1][0] must be 1 to 4, because trackTables, cornerLimits and laneOffsets each
        // have four rows. A value of 0 gives index -1.
        mapRight = GameCanvas.itemTable[1][0] - 1;
        // The player's side always gets track row 1 and the other side gets row mapRight. Lane
        // rows are swapped the other way round. playerSide must be 0 or 1 for 1 - playerSide to be
        // valid.
        pieceStats[playerSide] = trackTables[1];
        pieceStats[1 - playerSide] = trackTables[mapRight];
        spawnPoints = cornerLimits[mapRight];
        pathPoints[playerSide] = laneOffsets[mapRight];
        pathPoints[1 - playerSide] = laneOffsets[1];
    }

    public static final void loadAssets() {
        // The decode tables are dropped once the index data is loaded and the stream is closed.
        GameCanvas.openResource("/s");
        GameCanvas.loadIndexData(0, 366);
        GameCanvas.closeStream();
        Creature.resetMode(0);
        Creature.resetMode(1);
        GameCanvas.clearBuffers();
        GameCanvas.pixelCodes = null;
        GameCanvas.decodeTable = null;
        GameCanvas.codeBytes = null;
    }

    public static final void loadObjectTable() {
        Creature.loadAnimTable();
        GameCanvas.loadIndexData(866, 756);
        spriteBytes = new byte[756];
        // spriteBytes keeps its own copy, so it does not depend on what is read into the shared
        // dataBuffer afterwards.
        System.arraycopy(GameCanvas.dataBuffer, 0, spriteBytes, 0, 756);
        // Sources 0 to 10 and 16 to 26 are taken, so GameCanvas.items needs at least 27 entries.
        sprites = new Creature[22];
        int index = 0;
        int source = 0;
        while (index < 22) {
            // Items 11 to 15 are skipped.
            if (source == 11) {
                source += 5;
            }
            sprites[index] = GameCanvas.items[source];
            index++;
            source++;
        }
    }

    public static final void initLevel(int level) {
        // Only the first two slots of each of the six triples are cleared. The third slot keeps
        // its value across levels.
        for (int offset = 0; offset < 18; offset += 3) {
            cursorOffsets[offset + 0] = 0;
            cursorOffsets[offset + 1] = 0;
        }
        cycleCounter = 0;
        objects = new Creature[5];
        byteBuffer = new byte[10];
        cellCounts[0] = 0;
        cellCounts[1] = level;
        cellCounts[2] = 0;
        cellCounts[3] = 0;
        cellCounts[4] = 5;
        cellCounts[5] = 5;
        // A nonzero level stops after the counters and keeps the lane, gear and state values from
        // the earlier call.
        if (level != 0) {
            return;
        }
        indexN = 0;
        clearTimer = 0;
        frameTick = -1;
        currentState = -1;
        phaseId = -1;
        actionFlags = 0;
        gear = 0;
        GameCanvas.stepCount = 0;
        Creature.resetMode2();
        currentLane = playerSide;
        // currentLane must be set from playerSide before setSideOrder and resetLaneLimits run.
        setSideOrder(currentLane, false);
        resetLaneLimits();
        GameCanvas.lastActionKey = 0;
    }

    public static final void resetRound2() {
        headingUp = GameCanvas.itemTable[5][0] == 1;
        cooldownB = 0;
        cooldownC = 0;
        boosting = false;
        lapCount = 0;
        lastTargetY = 0;
        cameraX = 160;
        cameraY = 128;
        cameraZ = 0;
    }

    public static final void startGame() {
        loadResources();
        // Types other than 34 and 35 go straight to state 0. Type 35 loads three extra images,
        // sets bonus 2 on every sprite and starts at stage 4.
        if (GameCanvas.competitionType != 34 && GameCanvas.competitionType != 35) {
            requestState(0);
            return;
        }
        if (GameCanvas.competitionType == 34) {
            refreshCarFlags(false, false);
            // itemTable[4][0] must be 1 or 2, since sectionIds has two rows. cooldownA must be
            // below the row length, which is 13 for the first row and 16 for the second.
            int section = GameCanvas.itemTable[4][0] - 1;
            int labelIndex = sectionIds[section][cooldownA];
            cachedLabel = GameCanvas.labels[labelIndex];
            // nightMode is chosen at random here, replacing what readSoundFlag set.
            setNightMode(FixedMath.nextRandom(2) == 0);
            requestState(1);
            return;
        }
        GameCanvas.openResource("/t");
        imageT = GameCanvas.loadImage(6062, 123);
        imageU = GameCanvas.loadImage(6185, 123);
        iconImage = GameCanvas.loadImage(6308, 122);
        GameCanvas.clearBuffers();
        int count = sprites.length;
        // The loop visits every sprite from the last index down to 0.
        while (true) {
            int pos = count;
            count = pos - 1;
            if (pos <= 0) {
                break;
            }
            sprites[count].bonus = 2;
        }
        stage = 4;
        requestState(12);
    }

    public static final void releaseResources() {
        isHidden = false;
        phaseId = -1;
        // updateState runs with phaseId already -1 and before any reference below is nulled.
        updateState();
        EventRelay.release();
        Creature.releaseStatics();
        Menu.setActive(true);
        // After this, sprites is null and updateFrame must not run until loadObjectTable has
        // filled it again.
        objects = null;
        byteBuffer = null;
        currentLabel = null;
        frameHistory = (int[][]) null;
        hudPositions = null;
        playerSprite = null;
        startPosition = null;
        sprites = null;
        crcTable = null;
        leftSprite = null;
        defaultCar = null;
        bannerSprite = null;
        focusSprite = null;
        spriteBytes = null;
        imagesA = null;
        bytesC = null;
        imagesB = null;
        bytesD = null;
        imagesC = null;
        byteTable = (byte[][]) null;
        drawQueue = (int[][]) null;
        particleOffsets = null;
        imageW = null;
        imageO = null;
        hudImage = null;
        logoImageB = null;
        imageP = null;
        imageQ = null;
        cursorImage = null;
        backgroundImage = null;
        roadImage = null;
        carImage = null;
        bytesF = null;
        wheelImage = null;
        bytesG = null;
        imageT = null;
        imageU = null;
        iconImage = null;
        defaultImage = null;
        shadowImage = null;
        spriteSheet = null;
        activeItem = null;
        attackTarget = null;
        // The pieceStats and pathPoints arrays themselves are kept and only their rows are
        // cleared, so selectTracks can refill them.
        pieceStats[0] = null;
        pieceStats[1] = null;
        spawnPoints = null;
        pathPoints[0] = null;
        pathPoints[1] = null;
        roadSegments = (int[][]) null;
        nearestBySide = null;
        inputState = (byte[][]) null;
        cellCosts = null;
        cellOccupancy = null;
        focusTarget = null;
        fallbackTarget = null;
        anchorPositions = (int[][]) null;
        candidates = null;
        heights = null;
        cachedItems = null;
        currentCar = null;
        barImages = null;
        GameCanvas.clockText = null;
        GameCanvas.bannerImage = null;
        randomX = null;
        randomY = null;
    }

    public static final void releaseImages() {
        Menu.setActive(false);
        imageW = null;
        imageO = null;
        imageP = null;
        imageQ = null;
        cursorImage = null;
        roadImage = null;
        barImages = null;
        GameCanvas.bannerImage = null;
        // Clearing these three only when cursorY is 268 matches loadImages, which loads them on a
        // full load only under that condition.
        if (GameCanvas.cursorY == 268) {
            imageT = null;
            imageU = null;
            iconImage = null;
        }
    }

    public static final void updateFrame() {
        if (gameOver) {
            return;
        }
        if (isHidden) {
            return;
        }
        // The start counter advances only while a start is pending. The per-side slot of
        // cursorOffsets is bumped only when defaultCar exists.
        if (pendingStart) {
            animTick++;
            if (defaultCar != null) {
                cursorOffsets[0 + defaultCar.side]++;
            }
        }
        EventRelay.update();
        updateRoute();
        updateGridOccupancy();
        resolveContacts();
        updateRacingLine();
        updateThreat(0);
        updateThreat(1);
        updateSpacing();
        refreshAssignments(false);
        updateState();
        Creature.updateTargets(0);
        Creature.updateTargets(1);
        Creature.separateUnits();
        // The loop visits sprites from last to first. The post-decrement test stops after index 0
        // has been handled.
        int count = sprites.length;
        while (true) {
            int pos = count;
            count = pos - 1;
            if (pos <= 0) {
                return;
            }
            sprites[count].update();
        }
    }

    public static final void initBuffers() {
        drawQueue = new int[27][6];
        animating = false;
        blinkTimer = 0;
    }

    public static final void loadLogos() {
        hudImage = GameCanvas.createFramed(GameCanvas.backgroundImage, GameCanvas.pieceStats[0][1], 9, 6, 5);
        logoImageB = GameCanvas.createFramed(GameCanvas.backgroundImage, GameCanvas.pieceStats[1][1], 9, 6, 5);
        // The source image may be dropped only after both framed logos have been built from it.
        GameCanvas.backgroundImage = null;
    }

    public static final void loadImages(boolean fullLoad) {
        GameCanvas.openResource("/t");
        imageW = GameCanvas.loadImage(0, 176);
        GameCanvas.cacheImage(imageW, 2, false);
        GameCanvas.cacheImage(imageW, 1, false);
        GameCanvas.cacheImage(imageW, 3, false);
        imageO = GameCanvas.loadImage(176, 108);
        imageP = GameCanvas.loadImage(284, 112);
        imageQ = GameCanvas.loadImage(396, 105);
        cursorImage = GameCanvas.loadImage(501, 149);
        GameCanvas.bannerImage = GameCanvas.loadImage(650, 103);
        roadImage = GameCanvas.loadImage(753, 395);
        barImages = new Image[3];
        barImages[0] = GameCanvas.loadImage(1148, 103);
        barImages[1] = GameCanvas.loadImage(1251, 103);
        barImages[2] = GameCanvas.loadImage(1354, 101);
        // A partial load reads the car and wheel data. A full load reads the cursorY-dependent
        // images instead and builds the Menu after the buffers are cleared.
        if (!fullLoad) {
            carImage = loadImage(4299, 208);
            bytesF = loadBytes(4507, 40);
            wheelImage = loadImage(4547, 715);
            bytesG = loadBytes(5262, 800);
        } else if (GameCanvas.cursorY == 268) {
            imageT = GameCanvas.loadImage(6062, 123);
            imageU = GameCanvas.loadImage(6185, 123);
            iconImage = GameCanvas.loadImage(6308, 122);
        }
        GameCanvas.clearBuffers();
        if (fullLoad) {
            new Menu();
        }
    }

    public static final void initTextTable() {
        // Entries 0 to 17 are x, y pairs that all share y 10. Later entries depend on one another,
        // such as 23 and 25, which are derived from entry 21.
        hudPositions = new int[41];
        hudPositions[0] = 14;
        hudPositions[1] = 10;
        // The x position is right-aligned to 58, leaving room for ':' and two digits plus a
        // 5-pixel gap.
        int first = 58 - GameCanvas.charAdvance(':') - GameCanvas.measureText("00") - 5;
        hudPositions[2] = first;
        hudPositions[3] = 10;
        hudPositions[4] = first;
        hudPositions[5] = 10;
        hudPositions[6] = first + GameCanvas.charAdvance(':');
        hudPositions[7] = 10;
        // + binds before >>, so this is 176 - ((58 + width of '-') >> 1). A dash width of 6 gives
        // 144.
        int second = 176 - (58 + GameCanvas.charAdvance('-') >> 1);
        hudPositions[8] = second;
        hudPositions[9] = 10;
        hudPositions[10] = second - 1;
        hudPositions[11] = 10;
        hudPositions[12] = second + GameCanvas.charAdvance('-') + 1;
        hudPositions[13] = 10;
        hudPositions[14] = 123;
        hudPositions[15] = 10;
        hudPositions[16] = 171;
        hudPositions[17] = 10;
        hudPositions[18] = 5;
        hudPositions[19] = 183;
        hudPositions[20] = 47;
        hudPositions[21] = 5;
        hudPositions[22] = 192;
        hudPositions[23] = hudPositions[21] + 2;
        hudPositions[24] = 197;
        hudPositions[25] = hudPositions[21] + 74 - 9;
        // This centres the font in an 11-pixel band. A fontHeight of 7 gives 192 + 2 = 194.
        hudPositions[26] = 192 + (11 - GameCanvas.fontHeight >> 1);
        hudPositions[27] = 166;
        hudPositions[28] = 90;
        hudPositions[29] = 198;
        hudPositions[30] = 185;
        hudPositions[31] = 191;
        hudPositions[32] = 178;
        hudPositions[33] = 166;
        hudPositions[34] = 138;
        hudPositions[35] = 198;
        hudPositions[36] = 185;
        hudPositions[37] = 191;
        hudPositions[38] = 178;
        hudPositions[39] = 139;
        hudPositions[40] = 180;
        hudX = 151;
        bounceCount = 165;
    }

    public static final void adjustSprites() {
        for (int row = 0; row < 4; row++) {
            // Only the first four templates, the ones whose first value is 2, get columns 7 and 8
            // set.
            markerTemplates[row][7] = 9;
            markerTemplates[row][8] = 21;
        }
    }

    public static final void initZones() {
        switch (GameCanvas.itemTable[11][0]) {
            case 1:
                particleOffsets = new int[20];
                lastIndex = 13;
                mapTop = 95;
                for (int index = 0; index != 20; index++) {
                    // 5632 is 32 * 176 and 1408 is 8 * 176, the same 176 stride as the other case.
                    particleOffsets[index] = 5632 + FixedMath.nextRandom(1408);
                }
                break;
            case 3:
                particleOffsets = new int[64];
                lastIndex = 9;
                mapTop = 150;
                for (int index = 0; index != 64; index++) {
                    // A column and a row are packed into one index with a row width of 176, as row
                    // * 176 + column.
                    particleOffsets[index] = 44 + FixedMath.nextRandom(88) + (24 + FixedMath.nextRandom(40)) * 176;
                }
                break;
            default:
                lastIndex = 10;
                mapTop = 135;
                break;
        }
        // lastIndex is 9, 10 or 13 after the switch. For example, 10 gives 139264 / 20 = 6963.
        Creature.closeRange = 139264 / (lastIndex << 1);
        // mapTop must stay below 256, or the divisor becomes zero or negative. The default mapTop
        // of 135 gives 6291456 / 1210 = 5199 after integer truncation.
        int step = 6291456 / (10 * (256 - mapTop));
        // Precedence gives (139264 + ((step * (lastIndex - 6) * (800 - ((step * 6) >> 8))) >> 8))
        // / (lastIndex << 1). For the default case, step 5199 gives 800 - 121 = 679, then 20796 *
        // 679 >> 8 = 55158, and (139264 + 55158) / 20 = 9721.
        Creature.farRange = (139264 + (step * (lastIndex - 6) * (800 - (step * 6 >> 8)) >> 8)) / (lastIndex << 1);
        Creature.deathCount = 20736 + (step * step >> 8) * (lastIndex * lastIndex - lastIndex * 6 >> 8);
        // For the default case this is 5199 * 4 >> 8 = 81. With lastIndex below 6 it turns
        // negative.
        Creature.ammo = step * (lastIndex - 6) >> 8;
    }

    public static final void initRandomTables() {
        randomX = new int[32];
        randomY = new int[16];
        // index steps by 2, so randomY gets 16 values at index / 2 and randomX is filled in pairs.
        for (int index = 0; index < 32; index += 2) {
            randomY[index >> 1] = FixedMath.nextRandom(16777215);
            randomX[index] = FixedMath.nextRandom(64);
            randomX[index + 1] = FixedMath.nextRandom(64);
        }
    }
}
