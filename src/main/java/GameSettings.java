import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field is static and shared. releaseResources nulls most references, so the load and init
 * methods must run again before a new race updates.
 */
public final class GameSettings {
    public static final int[] matchStats = new int[]{0, 0, 2, 0, 0, 253, 0, 0, 254, 0, 0, 89, 0, 0, 130, 0, 0, 216};
    public static final int[] scores = new int[6];
    private static final int[][] energyBiasLevels = new int[][]{{64, 96, 128}, {0, 32, 64}, {-32, 0, 32}, {-32, 0, 32}};
    public static final int[][] skillLevels = new int[][]{{5120, 1536, 2304, 2560, 106, -5120, 93, 2048, 16, 6, 9, 80, -1, 56, 75, 1024, 200, 190}, {5120, 1280, 2048, 2304, 112, -3840, 106, 1792, 12, 4, 6, 48, 20, 56, 75, 1280, 220, 230}, {6400, 1024, 1792, 2048, 125, -2560, 118, 1536, 8, 2, 3, 24, 10, 65, 93, 1536, 240, 256}, {6400, 768, 1536, 1792, 125, -1280, 125, 1280, 4, 0, 0, 12, 10, 65, 93, 1536, 240, 256}};
    private static final int[][] cornerLimits = new int[][]{{156}, {137}, {125}, {125}};
    public static final int[] homePos = new int[2];
    public static final int[][] hintLabelIds = new int[][]{{74, 75, 54, 55, 56, 57, 58, 67, 68, 80, 81, 82, 83},
            {76, 77, 59, 60, 61, 62, 63, 64, 69, 70, 71, 72, 84, 85, 86, 87}};
    private static final int halfFovScale = FixedMath.cos(12);
    public static short[] shortBuffer;
    private static final int[] introFigureSpots = new int[]{14450, 12506, 8, 14979, 12381, 1, 14739, 12124, 1, 14440, 11743, 1, 17149, 11181, 0,
            16868, 10812, 0, 16591, 10447, 0, 13409, 11057, 4, 16085, 10267, 2, 16058, 9382, 6, 15544, 9440, 7, 16700,
            9200, 3, 16000, 8864, 5, 14788, 8188, 2, -384, 7725, 9, 0, 7725, 9, 360, 7725, 9};
    private static int lightsOdds = 10;
    private static int[] lightSpots = new int[]{10000, 12500, 10000, 13000, 10600, 12600, 10400, 13000, 11000, 13500, 11000, 13700, 11300,
            13500, 11300, 13900};
    private static int[] boundsB = new int[]{9600, 13000, 9600, 14000, 9600, 15000, 9600, 16000, 11600, 14000, 11600, 15000, 11600,
            16000, 11600, 17000, 10000, 14000, 10350, 14000, 10700, 14000, 11000, 14000, 11300, 14000};
    private static int[] kitSpriteSpots = new int[]{-1500, 16000, -3000, 14000, 3000, 14000, 1500, 16000, 6000, 14000, 8000, 18000, 9000,
            16000, 13000, 19000, 13200, 14000, 13500, 16000};
    public static final int[][] kitImageRanges = new int[][]{{860, 757}, {1617, 700}, {2317, 773}, {3090, 673}};
    private static final int[] palette = new int[]{10552320, 16727040, 16751616, 16777024};
    public static final int[] teamColors = new int[]{2374750, 21756, 0, 0};
    private static final short[] cellValueQuarter = new short[]{-255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255,
            -255, -255, -255, 16, 32, 48, 64, 80, 96, 112, 128, 144, 160, 176, 192, 208, 224, 240, -255, 20, 36, 52, 68,
            84, 100, 116, 132, 148, 164, 180, 196, 212, 228, 244, -255, 24, 40, 56, 72, 88, 104, 120, 136, 152, 168,
            184, 200, 216, 232, 248, -255, 28, 44, 60, 76, 92, 108, 124, 140, 156, 172, 188, 204, 220, 236, 252, -255,
            32, 48, 64, 80, 96, 112, 128, 144, 160, 176, 192, 208, 224, 240, 256, -255, 36, 52, 68, 84, 100, 116, 132,
            148, 164, 168, 196, 212, 228, 244, 258, -255, 40, 56, 72, 88, 104, 120, 134, 152, 168, 172, 200, 216, 232,
            248, 262, -255};
    private static final int[] neighborOffsets = new int[]{-1, -1, 0, -1, 1, -1, -1, 0, 1, 0, -1, 1, 0, 1, 1, 1};
    private static final int[] runOffsets = new int[]{4, -2, 4, -3, 4, -4, 4, -5, 3, -2, 3, -3, 3, -4};
    private static final int[] offsideRunOffsets = new int[]{-2, -2, -2, -3, -2, -4, -1, -2, -1, -3, -1, -4, -1, -5};
    public static final int[] steps = new int[]{2, 1, 0, 1, -2, 1};
    public static final int[] offsideLines;
    public static final int[] offsideColumns;
    private static final boolean[] mirrorByOption;
    private static final int[] introCameraPath;
    public static boolean matchPaused;
    public static boolean clockRunning;
    public static int matchTime;
    public static int periodEnd;
    public static int clockRate;
    public static int energyRate;
    public static int matchPeriod;
    public static boolean mirrored;
    public static Creature[] scorers;
    public static byte[] goalInfo;
    private static String goalCaption;
    public static int matchFlags;
    private static String trainingHintText;
    private static int hintTimer;
    private static int hintIndex;
    public static int projectedX;
    public static int projectedY;
    private static int[] hudPositions;
    private static int viewX;
    private static int viewY;
    private static int viewVelX;
    private static int viewVelY;
    public static int originX;
    public static int originY;
    public static boolean cameraLocked;
    public static int lockX;
    public static int lockY;
    public static Creature followedPlayer;
    public static int[] cameraTarget;
    public static int followSpeed;
    public static int targetSpeed;
    public static int cameraSide;
    public static int periodKickoffSide;
    public static int playerSide;
    public static int activeSide;
    public static int otherSide;
    public static Creature[] footballers;
    public static String[] messageLines;
    public static Creature lastKicker;
    public static Creature ballHolder;
    public static Creature userPlayer;
    public static int switchDelay;
    public static byte[] flightTable;
    public static int rollFriction;
    public static int bounceFactor;
    public static int difficulty;
    public static int[][] teamSkills;
    public static int[] spawnPoints;
    public static int[][] energyBias;
    public static boolean nightMode;
    public static Creature focusSprite;
    private static int wallSize;
    public static int shootoutRound;
    public static Image[] imagesA;
    public static byte[] bytesC;
    public static Image[] imagesB;
    public static byte[] bytesD;
    public static Image[] kitImages;
    public static byte[][] kitFrames;
    private static int[][] drawQueue;
    private static int queueLength;
    private static int animPhase;
    private static short[][] pitchObjects;
    public static boolean netAnimating;
    public static boolean showUserMarker;
    public static boolean showTargetMarker;
    public static boolean closeCamera;
    private static Image scorePanelImage;
    public static Image homeLogo;
    public static Image awayLogo;
    private static Image gaugeFrameImage;
    private static Image gaugeFillImage;
    private static Image cornerFlagImage;
    private static Image goalNetImage;
    public static byte[] goalNetFrames;
    public static Image goalMessageImage;
    public static Image carImage;
    public static byte[] bytesF;
    public static Image keeperLayerImage;
    public static byte[] keeperLayerFrames;
    public static Image refereeImage;
    public static Image redCardImage;
    private static Image kickResultImage;
    private static Image shootoutPanelImage;
    private static Image suddenDeathPanelImage;
    public static Image arrowStripImage;
    public static Image carImage2;
    public static Image gateImage;
    public static Image sceneryImage;
    public static Image defaultImage;
    public static Image shadowImage;
    public static Image introFiguresImage;
    private static Sprite goalSprite;
    private static int[] tempBuffer;
    private static int[] lightTimers;
    private static int[] kitSpriteTimers;
    private static int[] randomX;
    private static int[] randomY;
    private static int fadeTimer;
    public static Image[] shadeImages;
    public static int bannerTimer;
    public static int refereeFrame;
    public static int messageTimer;
    private static Image radarImage;
    private static int radarScaleX;
    private static int radarScaleY;
    private static int radarX;
    private static int radarY;
    private static int[][] replayFrames;
    public static int replayPosition;
    public static int historyHead;
    public static int historyLength;
    public static boolean replayPaused;
    public static boolean replaying;
    public static boolean recording;
    public static int recordFramesLeft;
    public static int replayHold;
    public static boolean autoReplay;
    private static int[] weatherParticles;
    public static int[][] interceptStats;
    public static Creature[] interceptors;
    public static byte[][] pressureOrder;
    public static short[] cellPressure;
    public static byte[] cellOccupancy;
    public static int cellCenterX;
    public static int cellCenterY;
    public static int markingSide;
    public static int markLeft;
    public static int markRight;
    public static int markTop;
    public static int markBottom;
    public static boolean boundsLocked;
    public static Creature userPassTarget;
    public static Creature cpuPassTarget;
    public static int targetHoldTicks;
    public static Creature[] supportPlayers;
    public static Creature ballCarrier;
    public static int[] supportCells;
    public static Creature[] crossTargets;
    public static int[][] teamLines;
    public static int previousState;
    public static int currentState;
    public static int requestedState;
    public static int stateTimer;
    public static int phaseStep;
    private static int eventX;
    private static int eventY;
    public static int eventFlags;
    public static Creature offsidePlayer;
    public static Creature culprit;
    public static int foulX;
    public static int foulY;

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
        offsideLines = new int[4];
        offsideColumns = new int[2];
        mirrorByOption = new boolean[]{false, false, false, true, true};
        introCameraPath = new int[]{10000, 14000, 15000, 10000, 2048, 10240, -2048, 10240, 0, 10240};
        teamSkills = new int[2][];
        energyBias = new int[2][];
        pitchObjects = new short[][]{{2, -13440, -8704, 0, 36, 0, 0, 0, 0}, {2, -13440, 8704, 0, 36, 0, 0, 0, 0},
                {2, 13440, 8704, 0, 36, 0, 0, 0, 0}, {2, 13440, -8704, 0, 36, 0, 0, 0, 0},
                {0, -13440, 1093, 0, 40, 0, 0, 0, 0}, {0, -13440, -1093, 0, 40, 0, 0, 0, 0},
                {0, 13440, 1093, 0, 36, 0, 0, 0, 0}, {0, 13440, -1093, 0, 36, 0, 0, 0, 0},
                {1, -13440, 0, 625, 24, 0, 0, 0, 0}, {1, 13440, 0, 625, 20, 0, 0, 0, 0}};
    }

    public static final void readControlOption() {
        // The same optionTables[4][0] value picks the hintLabelIds row in startGame.
        nightMode = GameCanvas.optionTables[4][0] == 1;
    }

    public static final void resetState() {
        matchPaused = false;
        clockRunning = false;
        matchTime = 0;
        matchPeriod = 0;
        matchFlags = 10;
        // The first entry of row 0 is itself the index into row 0. span must not be 0, or the
        // division below throws ArithmeticException.
        int span = GameCanvas.optionTables[0][GameCanvas.optionTables[0][0]];
        // Integer division throughout. With span 3, clockRate is 30, energyRate is 7680 / 960
        // = 8, and periodEnd is 1440.
        clockRate = 90 / span;
        energyRate = (clockRate << 8) / 960;
        periodEnd = span * 480;
        playerSide = 0;
    }

    public static final void applyDifficulty() {
        // optionTables[1][0] must be 1 to 4, because skillLevels, cornerLimits and energyBiasLevels each
        // have four rows. A value of 0 gives index -1.
        difficulty = GameCanvas.optionTables[1][0] - 1;
        // The player's side always gets track row 1 and the other side gets row difficulty. Lane
        // rows are swapped the other way round. playerSide must be 0 or 1 for 1 - playerSide to be
        // valid.
        teamSkills[playerSide] = skillLevels[1];
        teamSkills[1 - playerSide] = skillLevels[difficulty];
        spawnPoints = cornerLimits[difficulty];
        energyBias[playerSide] = energyBiasLevels[difficulty];
        energyBias[1 - playerSide] = energyBiasLevels[1];
    }

    public static final void loadTeamData() {
        // The decode tables are dropped once the index data is loaded and the stream is closed.
        GameCanvas.openResource("/s");
        GameCanvas.loadIndexData(0, 366);
        GameCanvas.closeStream();
        Creature.loadFormation(0);
        Creature.loadFormation(1);
        GameCanvas.clearBuffers();
        GameCanvas.formationData = null;
        GameCanvas.formationTable = null;
        GameCanvas.formationLines = null;
    }

    public static final void loadObjectTable() {
        Creature.loadAnimTable();
        GameCanvas.loadIndexData(866, 756);
        flightTable = new byte[756];
        // flightTable keeps its own copy, so it does not depend on what is read into the shared
        // dataBuffer afterwards.
        System.arraycopy(GameCanvas.dataBuffer, 0, flightTable, 0, 756);
        // Sources 0 to 10 and 16 to 26 are taken, so GameCanvas.squadPlayers needs at least 27 entries.
        footballers = new Creature[22];
        int index = 0;
        int source = 0;
        while (index < 22) {
            // Items 11 to 15 are skipped.
            if (source == 11) {
                source += 5;
            }
            footballers[index] = GameCanvas.squadPlayers[source];
            index++;
            source++;
        }
    }

    public static final void resetMatch(int level) {
        // Only the first two slots of each of the six triples are cleared. The third slot keeps
        // its value across levels.
        for (int offset = 0; offset < 18; offset += 3) {
            matchStats[offset + 0] = 0;
            matchStats[offset + 1] = 0;
        }
        shootoutRound = 0;
        scorers = new Creature[5];
        goalInfo = new byte[10];
        scores[0] = 0;
        scores[1] = level;
        scores[2] = 0;
        scores[3] = 0;
        scores[4] = 5;
        scores[5] = 5;
        // A nonzero level stops after the counters and keeps the lane, gear and state values from
        // the earlier call.
        if (level != 0) {
            return;
        }
        targetHoldTicks = 0;
        switchDelay = 0;
        previousState = -1;
        currentState = -1;
        requestedState = -1;
        eventFlags = 0;
        bannerTimer = 0;
        GameCanvas.levelIndex = 0;
        Creature.resetKickInput();
        periodKickoffSide = playerSide;
        // periodKickoffSide must be set from playerSide before setKickoffTeam and resetOffside run.
        setKickoffTeam(periodKickoffSide, false);
        resetOffside();
        GameCanvas.markingPairs = 0;
    }

    public static final void resetCamera() {
        closeCamera = GameCanvas.optionTables[5][0] == 1;
        viewVelX = 0;
        viewVelY = 0;
        cameraLocked = false;
        lockX = 0;
        lockY = 0;
        followSpeed = 160;
        targetSpeed = 128;
        cameraSide = 0;
    }

    public static final void startGame() {
        loadGoalNet();
        // Types other than 34 and 35 go straight to state 0. Type 35 loads three extra images,
        // sets routeStep 2 on every sprite and starts at stage 4.
        if (GameCanvas.competitionType != 34 && GameCanvas.competitionType != 35) {
            requestState(0);
            return;
        }
        if (GameCanvas.competitionType == 34) {
            refreshTeamPlayers(false, false);
            // optionTables[4][0] must be 1 or 2, since hintLabelIds has two rows. hintIndex must be
            // below the row length, which is 13 for the first row and 16 for the second.
            int section = GameCanvas.optionTables[4][0] - 1;
            trainingHintText = GameCanvas.labels[hintLabelIds[section][hintIndex]];
            // nightMode is chosen at random here, replacing what readControlOption set.
            setMirrored(FixedMath.nextRandom(2) == 0);
            requestState(1);
            return;
        }
        GameCanvas.openResource("/t");
        kickResultImage = GameCanvas.loadImage(6062, 123);
        shootoutPanelImage = GameCanvas.loadImage(6185, 123);
        suddenDeathPanelImage = GameCanvas.loadImage(6308, 122);
        GameCanvas.clearBuffers();
        int count = footballers.length;
        // The loop visits every sprite from the last index down to 0.
        while (true) {
            int pos = count;
            count = pos - 1;
            if (pos <= 0) {
                break;
            }
            footballers[count].routeStep = 2;
        }
        matchPeriod = 4;
        requestState(12);
    }

    public static final void releaseResources() {
        matchPaused = false;
        requestedState = -1;
        // updateState runs with requestedState already -1 and before any reference below is nulled.
        updateState();
        CameraController.release();
        Creature.releaseStatics();
        Menu.releaseGround(true);
        // After this, footballers is null and updateFrame must not run until loadObjectTable has
        // filled it again.
        scorers = null;
        goalInfo = null;
        goalCaption = null;
        replayFrames = (int[][]) null;
        hudPositions = null;
        followedPlayer = null;
        cameraTarget = null;
        footballers = null;
        messageLines = null;
        lastKicker = null;
        ballHolder = null;
        userPlayer = null;
        focusSprite = null;
        flightTable = null;
        imagesA = null;
        bytesC = null;
        imagesB = null;
        bytesD = null;
        kitImages = null;
        kitFrames = (byte[][]) null;
        drawQueue = (int[][]) null;
        weatherParticles = null;
        radarImage = null;
        scorePanelImage = null;
        homeLogo = null;
        awayLogo = null;
        gaugeFrameImage = null;
        gaugeFillImage = null;
        cornerFlagImage = null;
        goalNetImage = null;
        goalMessageImage = null;
        carImage = null;
        bytesF = null;
        keeperLayerImage = null;
        keeperLayerFrames = null;
        kickResultImage = null;
        shootoutPanelImage = null;
        suddenDeathPanelImage = null;
        defaultImage = null;
        shadowImage = null;
        goalSprite = null;
        offsidePlayer = null;
        culprit = null;
        // The teamSkills and energyBias arrays themselves are kept and only their rows are
        // cleared, so applyDifficulty can refill them.
        teamSkills[0] = null;
        teamSkills[1] = null;
        spawnPoints = null;
        energyBias[0] = null;
        energyBias[1] = null;
        interceptStats = (int[][]) null;
        interceptors = null;
        pressureOrder = (byte[][]) null;
        cellPressure = null;
        cellOccupancy = null;
        userPassTarget = null;
        cpuPassTarget = null;
        teamLines = (int[][]) null;
        supportPlayers = null;
        supportCells = null;
        crossTargets = null;
        ballCarrier = null;
        shadeImages = null;
        GameCanvas.bannerText = null;
        GameCanvas.bannerImage = null;
        randomX = null;
        randomY = null;
    }

    public static final void releaseImages() {
        Menu.releaseGround(false);
        radarImage = null;
        scorePanelImage = null;
        gaugeFrameImage = null;
        gaugeFillImage = null;
        cornerFlagImage = null;
        goalMessageImage = null;
        shadeImages = null;
        GameCanvas.bannerImage = null;
        // Clearing these three only when continueLabel is 268 matches loadImages, which loads them on a
        // full load only under that condition.
        if (GameCanvas.continueLabel == 268) {
            kickResultImage = null;
            shootoutPanelImage = null;
            suddenDeathPanelImage = null;
        }
    }

    public static final void updateFrame() {
        if (replaying) {
            return;
        }
        if (matchPaused) {
            return;
        }
        // The start counter advances only while a start is pending. The per-side slot of
        // matchStats is bumped only when ballHolder exists.
        if (clockRunning) {
            matchTime++;
            if (ballHolder != null) {
                matchStats[0 + ballHolder.side]++;
            }
        }
        CameraController.update();
        updateFormationLines();
        updateGridOccupancy();
        predictInterception();
        updatePassTargets();
        updateCrossTarget(0);
        updateCrossTarget(1);
        updateSupportPlayers();
        updateMarking(false);
        updateState();
        Creature.relaxLinks(0);
        Creature.relaxLinks(1);
        Creature.separateUnits();
        // The loop visits footballers from last to first. The post-decrement test stops after index 0
        // has been handled.
        int count = footballers.length;
        while (true) {
            int pos = count;
            count = pos - 1;
            if (pos <= 0) {
                return;
            }
            footballers[count].update();
        }
    }

    public static final void initDrawQueue() {
        drawQueue = new int[27][6];
        netAnimating = false;
        fadeTimer = 0;
    }

    public static final void loadLogos() {
        homeLogo = GameCanvas.createFramed(GameCanvas.backgroundImage, GameCanvas.matchTeams[0][1], 9, 6, 5);
        awayLogo = GameCanvas.createFramed(GameCanvas.backgroundImage, GameCanvas.matchTeams[1][1], 9, 6, 5);
        // The source image may be dropped only after both framed logos have been built from it.
        GameCanvas.backgroundImage = null;
    }

    public static final void loadImages(boolean fullLoad) {
        GameCanvas.openResource("/t");
        radarImage = GameCanvas.loadImage(0, 176);
        GameCanvas.cacheImage(radarImage, 2, false);
        GameCanvas.cacheImage(radarImage, 1, false);
        GameCanvas.cacheImage(radarImage, 3, false);
        scorePanelImage = GameCanvas.loadImage(176, 108);
        gaugeFrameImage = GameCanvas.loadImage(284, 112);
        gaugeFillImage = GameCanvas.loadImage(396, 105);
        cornerFlagImage = GameCanvas.loadImage(501, 149);
        GameCanvas.bannerImage = GameCanvas.loadImage(650, 103);
        goalMessageImage = GameCanvas.loadImage(753, 395);
        shadeImages = new Image[3];
        shadeImages[0] = GameCanvas.loadImage(1148, 103);
        shadeImages[1] = GameCanvas.loadImage(1251, 103);
        shadeImages[2] = GameCanvas.loadImage(1354, 101);
        // A partial load reads the car and wheel data. A full load reads the continueLabel-dependent
        // images instead and builds the Menu after the buffers are cleared.
        if (!fullLoad) {
            carImage = loadImageAt(4299, 208);
            bytesF = loadBytes(4507, 40);
            keeperLayerImage = loadImageAt(4547, 715);
            keeperLayerFrames = loadBytes(5262, 800);
        } else if (GameCanvas.continueLabel == 268) {
            kickResultImage = GameCanvas.loadImage(6062, 123);
            shootoutPanelImage = GameCanvas.loadImage(6185, 123);
            suddenDeathPanelImage = GameCanvas.loadImage(6308, 122);
        }
        GameCanvas.clearBuffers();
        if (fullLoad) {
            new Menu();
        }
    }

    public static final void initHudLayout() {
        // Entries 0 to 17 are x, y pairs that all share y 10. Later entries depend on one another,
        // such as 23 and 25, which are derived from entry 21.
        hudPositions = new int[41];
        hudPositions[0] = 14;
        hudPositions[1] = 10;
        // The x position is right-aligned to 58, leaving room for ':' and two digits plus a
        // 5-pixel gap.
        int first = 58 - GameCanvas.charWidth(':') - GameCanvas.stringWidth("00") - 5;
        hudPositions[2] = first;
        hudPositions[3] = 10;
        hudPositions[4] = first;
        hudPositions[5] = 10;
        hudPositions[6] = first + GameCanvas.charWidth(':');
        hudPositions[7] = 10;
        // + binds before >>, so this is 176 - ((58 + width of '-') >> 1). A dash width of 6 gives
        // 144.
        int second = 176 - (58 + GameCanvas.charWidth('-') >> 1);
        hudPositions[8] = second;
        hudPositions[9] = 10;
        hudPositions[10] = second - 1;
        hudPositions[11] = 10;
        hudPositions[12] = second + GameCanvas.charWidth('-') + 1;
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
        radarScaleX = 151;
        radarScaleY = 165;
    }

    public static final void setCornerFlagSizes() {
        for (int row = 0; row < 4; row++) {
            // Only the first four templates, the ones whose first value is 2, get columns 7 and 8
            // set.
            pitchObjects[row][7] = 9;
            pitchObjects[row][8] = 21;
        }
    }

    public static final void initWeather() {
        switch (GameCanvas.optionTables[11][0]) {
            case 1:
                weatherParticles = new int[20];
                rollFriction = 13;
                bounceFactor = 95;
                for (int index = 0; index != 20; index++) {
                    // 5632 is 32 * 176 and 1408 is 8 * 176, the same 176 stride as the other case.
                    weatherParticles[index] = 5632 + FixedMath.nextRandom(1408);
                }
                break;
            case 3:
                weatherParticles = new int[64];
                rollFriction = 9;
                bounceFactor = 150;
                for (int index = 0; index != 64; index++) {
                    // A column and a row are packed into one index with a row width of 176, as row
                    // * 176 + column.
                    weatherParticles[index] = 44 + FixedMath.nextRandom(88) + (24 + FixedMath.nextRandom(40)) * 176;
                }
                break;
            default:
                rollFriction = 10;
                bounceFactor = 135;
                break;
        }
        // rollFriction is 9, 10 or 13 after the switch. For example, 10 gives 139264 / 20 = 6963.
        Creature.closeRange = 139264 / (rollFriction << 1);
        // bounceFactor must stay below 256, or the divisor becomes zero or negative. The default bounceFactor
        // of 135 gives 6291456 / 1210 = 5199 after integer truncation.
        int step = 6291456 / (10 * (256 - bounceFactor));
        // Precedence gives (139264 + ((step * (rollFriction - 6) * (800 - ((step * 6) >> 8))) >> 8))
        // / (rollFriction << 1). For the default case, step 5199 gives 800 - 121 = 679, then 20796 *
        // 679 >> 8 = 55158, and (139264 + 55158) / 20 = 9721.
        Creature.farRange = (139264 + (step * (rollFriction - 6) * (800 - (step * 6 >> 8)) >> 8)) / (rollFriction << 1);
        Creature.chipSpeedSquared = 20736 + (step * step >> 8) * (rollFriction * rollFriction - rollFriction * 6 >> 8);
        // For the default case this is 5199 * 4 >> 8 = 81. With rollFriction below 6 it turns
        // negative.
        Creature.chipSpeedLoss = step * (rollFriction - 6) >> 8;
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
  // Moves the goal entry (and the ball if it lies deeper) to the end, then orders the rest by depth.
  private static final void sortDrawQueue() {
    int i = -1;
    int j = -1;
    int count = queueLength;

    for (int k = queueLength; k-- > 0; ) {
      int type = drawQueue[k][0];

      if (type == 1) {
        i = k;
      } else if (type == 3) {
        j = k;
      }
    }

    if (i != -1) {
      // Index 3 is z: the ball goes above the goal entry when it is at least as high.
      if (j != -1 && drawQueue[j][3] >= drawQueue[i][3]) {
        int[] entry = drawQueue[--count];
        drawQueue[count] = drawQueue[j];
        drawQueue[j] = entry;
      }

      int[] entry = drawQueue[--count];
      drawQueue[count] = drawQueue[i];
      drawQueue[i] = entry;
    }

    while (count-- > 1) {
      for (int k = count; k-- > 0; ) {
        // Leaves the smallest y at position count. Entries therefore run from far (large y) to
        // near, and later ones paint over earlier ones. Entries already moved to the tail lie
        // outside this range and draw last.
        if (drawQueue[k][2] < drawQueue[count][2]) {
          int[] entry = drawQueue[k];
          drawQueue[k] = drawQueue[count];
          drawQueue[count] = entry;
        }
      }
    }
  }


  private static final boolean queueDrawItem(int type, int x, int y, int z, int anchor, int width, int height) {
    project(x, y, z, mirrored);
    int left = projectedX;
    // Anchor bits follow the MIDP Graphics constants: 8 right, 1 horizontal centre, 0x20 bottom, 2
    // vertical centre. Items wholly outside the 176 x 208 screen are not queued, and the method
    // returns false.
    if ((anchor & 8) != 0) {
      left -= width;
    } else if ((anchor & 1) != 0) {
      left -= width >> 1;
    }
    if (left < 176 && left + width >= 0) {
      int top = projectedY;
      if ((anchor & 0x20) != 0) {
        top -= height;
      } else if ((anchor & 2) != 0) {
        top -= height >> 1;
      }
      if (top < 208 && top + height >= 0) {
        int[] entry;
        (entry = drawQueue[queueLength])[0] = type;
        entry[1] = x;
        entry[2] = y;
        entry[3] = z;
        entry[4] = projectedX;
        entry[5] = projectedY;
        queueLength++;
        return true;
      }
      return false;
    }
    return false;
  }


  private static final boolean queueMarker(short[] marker) {
    project(marker[1], marker[2], marker[3], false);
    short anchor = marker[4];
    // Markers always project unmirrored. Offsets 5 and 6 only shift the cull box; the queued
    // screen position is the bare projection.
    int left = projectedX + marker[5];
    if ((anchor & 8) != 0) {
      left -= marker[7];
    } else if ((anchor & 1) != 0) {
      left -= marker[7] >> 1;
    }
    if (left < 176 && left + marker[7] >= 0) {
      int top = projectedY + marker[6];
      if ((anchor & 0x20) != 0) {
        top -= marker[8];
      } else if ((anchor & 2) != 0) {
        top -= marker[8] >> 1;
      }
      if (top < 208 && top + marker[8] >= 0) {
        int[] entry;
        (entry = drawQueue[queueLength])[0] = marker[0];
        entry[1] = marker[1];
        entry[2] = marker[2];
        entry[3] = marker[3];
        entry[4] = projectedX;
        entry[5] = projectedY;
        queueLength++;
        return true;
      }
      return false;
    }
    return false;
  }


  // Projects a world point onto the screen; the result is left in projectedX and projectedY.
  public static final void project(int x, int y, int z, boolean mirror) {
    if (mirror) {
      x = -x;
    }
    int depth = y * 209 >> 8;
    int height = y * 148 >> 8;
    // Perspective factor in 16.16 fixed point. At y 0 it is 107588608 / 38101 = 2823, so x 1000
    // lands 2823 * 1000 >> 16 = 43 pixels from originX. The divisor reaches zero when depth is
    // -38101, so y must stay above roughly -46600.
    int scale = 107588608 / (depth + 38101);
    projectedX = originX + (scale * x >> 16);
    // z is not scaled by depth: 3672 / 65536 gives about 5.6 pixels per 100 units of height at any
    // distance.
    projectedY = originY - (scale * height + 3672 * z >> 16);
  }


  private static final void drawOffscreenArrow(boolean marked, boolean flashing) {
    int transform;
    int x;
    int y;
    int anchor;
    // Returns without drawing when the point is on screen. Otherwise the arrow is clamped 4 pixels
    // inside the edge it points past. Rows 0, 5 and 10 of arrowStripImage give the marked, plain and
    // flashing arrows.
    if (projectedY < 0) {
      transform = 1;
      x = FixedMath.min(172, FixedMath.max(4, projectedX));
      y = 0;
      anchor = 17;
    } else if (projectedY > 208) {
      transform = 0;
      x = FixedMath.min(172, FixedMath.max(4, projectedX));
      y = 208;
      anchor = 33;
    } else if (projectedX < 0) {
      transform = 5;
      x = 0;
      y = -20 + FixedMath.min(204, FixedMath.max(4, projectedY));
      anchor = 6;
    } else {
      if (projectedX <= 176) {
        return;
      }
      transform = 6;
      x = 171;
      y = -20 + FixedMath.min(204, FixedMath.max(4, projectedY));
      anchor = 6;
    }
    int frameY;
    if (marked) {
      frameY = 0;
    } else if (!flashing) {
      frameY = 5;
    } else {
      frameY = 10;
    }
    GameCanvas.drawRegionAligned(GameCanvas.graphics, arrowStripImage, 0, frameY, 8, 5, transform, x, y, anchor);
  }


  private static final void drawPitchScene() {
    queueLength = 0;
    int goalCount = 0;
    for (int k = pitchObjects.length; k-- > 0; ) {
      if (queueMarker(pitchObjects[k])) {
        switch (drawQueue[queueLength - 1][0]) {
          case 0:
          case 1:
            goalCount++;
            break;
          default:
            break;
        }
      }
    }
    int holderIndex = -1;
    int markerCount = queueLength;
    for (int k = footballers.length; k-- > 0; ) {
      Creature creature;
      if (!(creature = footballers[k]).inactive && creature.routeStep != 0) {
        if (CameraController.holder == creature) {
          holderIndex = k;
        }
        if (queueDrawItem(0x20 | k, creature.posX, creature.posY, 0, creature.animation.anchor, 32, 32)) {
          creature.chooseView();
          // routeStep 1 creatures are drawn at once and dropped from the queue, so everything
          // queued paints over them. Other creatures get only their shadow now, and their body
          // stays queued.
          if (creature.routeStep == 1) {
            creature.draw(drawQueue[queueLength - 1][4], drawQueue[queueLength - 1][5]);
            queueLength--;
            continue;
          }
          creature.drawShadow(drawQueue[queueLength - 1][4], drawQueue[queueLength - 1][5]);
          continue;
        }
        creature.updateOffscreen();
        boolean marked;
        boolean flashing;
        if (showUserMarker && creature == userPlayer) {
          marked = true;
          flashing = false;
        } else {
          if (!showTargetMarker || creature != userPassTarget) {
            continue;
          }
          marked = false;
          flashing = (creature.offsideFlags & 1) != 0;
        }
        drawOffscreenArrow(marked, flashing);
      }
    }
    int creatureCount = queueLength - markerCount;
    if (CameraController.holder == null) {
      queueDrawItem(3, CameraController.posX, CameraController.posY, CameraController.posZ, 3, 0, 0);
      CameraController.drawShadow();
    }
    int pos = 7;
    // Size is a 7-word header (origin, holder index, then ball x, y, z and sequence), plus 3 words
    // per queued entry and one extra word per creature and per goal entry. creatureCount excludes
    // creatures already drawn and dequeued.
    int[] record = new int[7 + queueLength * 3 + creatureCount + goalCount];
    // The drawn frame is kept in the history for replays.
    boolean recordFrame = !matchPaused && recording;
    if (recordFrame) {
      // A recordFramesLeft of 0 records without limit. Otherwise it counts down, and recording
      // stops after the last frame.
      if (0 != recordFramesLeft) {
        recordFramesLeft--;
        if (0 == recordFramesLeft) {
          recording = false;
        }
      }
      record[0] = originX;
      record[1] = originY;
      record[2] = holderIndex;
    }
    if (currentState == 0) {
      // Drawn before the queue, so it lies behind every sprite. 263 is 176 plus the 87-pixel image
      // width, the visible range for the right-anchored mirrored copy.
      project(15650, 12967, 0, mirrored);
      if (!mirrored) {
        if (projectedX >= -87 && projectedX < 176) {
          GameCanvas.graphics.drawImage(carImage2, projectedX, projectedY, 20);
        }
      } else if (projectedX >= 0 && projectedX < 263) {
        GameCanvas.drawRegionAligned(GameCanvas.graphics, carImage2, 0, 0, 87, 38, 2, projectedX, projectedY, 24);
      }
    }
    if (queueLength > 0) {
      sortDrawQueue();
      for (int k = 0; k < queueLength; k++) {
        if (recordFrame) {
          // Bit 64 marks entries with x at or below 0, the same test that picks the goal variant
          // below.
          record[pos++] = drawQueue[k][0] | (drawQueue[k][1] <= 0 ? 64 : 0);
          record[pos++] = drawQueue[k][4];
          record[pos++] = drawQueue[k][5];
        }
        int type;
        switch (type = drawQueue[k][0]) {
          case 0:
          case 1:
            if (drawQueue[k][1] <= 0) {
              goalSprite.flags = 0;
            } else {
              goalSprite.flags = 2;
            }
            goalSprite.drawFrame(drawQueue[k][4], drawQueue[k][5], 1 - type, true);
            if (recordFrame) {
              record[pos++] = goalSprite.dataOffset;
            }
            break;
          case 2:
            GameCanvas.graphics.drawImage(cornerFlagImage, drawQueue[k][4], drawQueue[k][5], 36);
            break;
          case 3:
            CameraController.render(drawQueue[k][4], drawQueue[k][5]);
            break;
          default:
            {
              Creature creature = footballers[drawQueue[k][0] & 0x1f];
              if (recordFrame) {
                // Flags must stay below 8, or they spill into the offset bits.
                record[pos++] = creature.animation.dataOffset << 3 | creature.animation.flags;
              }
              creature.draw(drawQueue[k][4], drawQueue[k][5]);
              break;
            }
        }
      }
    }
    // The goal animation advances only in live play, and resets to sequence 0 once finished.
    if (netAnimating && !matchPaused) {
      if (goalSprite.isSequenceFinished()) {
        goalSprite.setSequence(0, 0);
        netAnimating = false;
      } else {
        goalSprite.advanceFrame();
      }
    }
    if (recordFrame) {
      // The ball fields are written after storing, but into the same array, so they still reach
      // the history.
      replayFrames[historyHead] = record;
      // Ring of 160 frames. historyLength keeps the largest head reached and never decreases
      // when the ring wraps.
      historyHead = (historyHead + 1) % 160;
      historyLength = FixedMath.max(historyHead, historyLength);
      record[3] = CameraController.posX;
      record[4] = CameraController.posY;
      record[5] = CameraController.posZ;
      record[6] = CameraController.ballSprite.dataOffset;
    }
  }


  public static final void startGoalAnimation(boolean alternate) {
    netAnimating = true;
    if (alternate) {
      goalSprite.setSequence(2, 0);
      return;
    }
    goalSprite.setSequence(1, 0);
  }


  // Eases the camera towards the target, limited by speed and acceleration.
  private static final void moveCamera(int targetX, int targetY, int maxSpeed, int maxAccel, boolean withOffset, boolean clamp) {
    int y = targetY;
    if (withOffset) {
      // Both callers with withOffset set projectedY to zero first, so this term adds nothing for them.
      // It would turn a vertical pixel offset into a world y shift.
      y += (projectedY * -38101 << 8) / (projectedY * 209 + 62199664 >> 8);
    }
    if (clamp) {
      // y is clamped first because the x conversion below uses the clamped depth.
      if (y <= -7168) {
        y = -7168;
      } else if (y >= 5888) {
        y = 5888;
      }
    }
    int x = targetX;
    if (withOffset) {
      // This inverts project's x scale at depth y. 9753856 is 38101 * 256, and 420268 is about 256
      // * 107588608 / 65536, so projectedX pixels become world units. Example: projectedX 17 at y 0
      // gives 17 * 9753856 / 420268 = 394, which project maps back to about 17 pixels.
      x += projectedX * (y * 209 + 9753856) / 420268;
    }
    if (clamp) {
      if (x < -12928) {
        x = -12928;
      } else if (x > 12928) {
        x = 12928;
      }
    }
    // Camera index 4 snaps straight to the target and clears the velocity, so no easing carries
    // over.
    if (4 == fadeTimer) {
      viewX = x;
      viewY = y;
      viewVelX = 0;
      viewVelY = 0;
      return;
    }
    int dx = x - viewX;
    int dy = y - viewY;
    int accelX = dx - viewVelX;
    int accelY = dy - viewVelY;
    int accel;
    if ((accel = FixedMath.distance2D(accelX, accelY)) > maxAccel) {
      // Shrinks the velocity change to maxAccel using 8 fractional bits. Callers pass 8388607 to
      // effectively disable this limit.
      int factor = (maxAccel << 8) / accel;
      int stepX = accelX * factor >> 8;
      int stepY = accelY * factor >> 8;
      dx = viewVelX + stepX;
      dy = viewVelY + stepY;
    }
    int speed;
    // The speed cap is applied after the acceleration cap, so maxSpeed always holds.
    if ((speed = FixedMath.distance2D(dx, dy)) > maxSpeed) {
      viewVelX = dx * maxSpeed / speed;
      viewVelY = dy * maxSpeed / speed;
    } else {
      viewVelX = dx;
      viewVelY = dy;
    }
    viewX += viewVelX;
    viewY += viewVelY;
  }


  private static final void updateCamera() {
    // Priority: a visible followedPlayer, then cameraTarget, then ballHolder, then the ball.
    if (followedPlayer != null && !followedPlayer.inactive) {
      moveCamera(followedPlayer.posX, followedPlayer.posY, followSpeed, 8388607, false, false);
    } else if (cameraTarget != null) {
      moveCamera(cameraTarget[0], cameraTarget[1], targetSpeed, 8388607, false, false);
    } else if (currentState != 1 && currentState != 9 && ballHolder != null && !ballHolder.inactive
        && ((ballHolder.formationRole & 1) == 0 && (ballHolder.ballFlags & 2) != 0
            && (ballHolder.currentAction != 38 || (0x1f8270L & 1L << ballHolder.subAction) == 0L)
            || (ballHolder.formationRole & 1) != 0 && CameraController.holder != null)) {
      int cos = FixedMath.cos(ballHolder.heading);
      int sin = FixedMath.sin(ballHolder.heading);
      int forward = ballHolder.velX * cos + ballHolder.velY * sin;
      int speed = FixedMath.approxLength2(ballHolder.velX, ballHolder.velY);
      int driftX = ballHolder.posX - lockX;
      int driftY = ballHolder.posY - lockY;
      project(ballHolder.posX, ballHolder.posY, 0, mirrored);
      // Locks when the velocity points further from the facing direction than the halfFovScale
      // angle. It also locks during the listed steps of action 38 when formationRole & 1 is set. A
      // locked camera stops following the target.
      if ((ballHolder.formationRole & 1) == 0 && forward < speed * halfFovScale
          || (ballHolder.formationRole & 1) != 0 && ballHolder.currentAction == 38
              && (0xfe8002000L & 1L << ballHolder.subAction) != 0L) {
        cameraLocked = true;
      }
      // Unlocking wins over locking in the same frame. The target releases the lock by leaving the
      // 45..131 x 45..163 pixel box, or by drifting from the lock point by more than 768 units
      // (512 with closeCamera). The constants are the squares of these distances.
      if (projectedX < 45 || projectedX > 131 || projectedY < 45 || projectedY > 163
          || !closeCamera && driftX * driftX + driftY * driftY > 589824
          || closeCamera && driftX * driftX + driftY * driftY > 262144) {
        cameraLocked = false;
      }
      if (!cameraLocked) {
        // While unlocked, the lock point follows the target every frame, so drift is measured only
        // from the moment of locking.
        lockX = ballHolder.posX;
        lockY = ballHolder.posY;
        projectedY = 0;
        if (closeCamera) {
          if (ballHolder.side == 0) {
            projectedX = 17;
          } else {
            projectedX = -17;
          }
          int maxSpeed;
          int maxAccel;
          if ((ballHolder.formationRole & 1) != 0 && CameraController.holder != null
              && (ballHolder.animation.getSequence() == 52 || ballHolder.animation.getSequence() == 46
                  || ballHolder.animation.getSequence() == 51)) {
            maxSpeed = 32;
            maxAccel = 8388607;
          } else {
            maxSpeed = 160;
            maxAccel = 58;
          }
          cameraSide = ballHolder.side;
          moveCamera(ballHolder.posX, ballHolder.posY, maxSpeed, maxAccel, true, true);
        } else {
          if (ballHolder.side == 0 && (cos < 0 || ballHolder.posX < 4480)
              || ballHolder.side == 1 && (cos > 0 || ballHolder.posX > -4480)) {
            projectedX = cos * 176 / 3 >> 9;
          } else if (ballHolder.side == 0 && cos > 0 && ballHolder.posX > 9216
              || ballHolder.side == 1 && cos < 0 && ballHolder.posX < -9216) {
            projectedX = cos * 176 >> 10;
          } else {
            int distance;
            if (ballHolder.side == 0) {
              distance = ballHolder.posX;
            } else {
              distance = -ballHolder.posX;
            }
            distance -= 4480;
            // Blends the lead between the two cases above. 1212416 is 4736 * 256, so distance 0
            // gives 29 * cos / 256, matching cos * 176 / 3 >> 9. Distance 4736 (posX 9216) gives
            // 44 * cos / 256, matching cos * 176 >> 10.
            projectedX = ((4736 - distance) * 29 + distance * 44) * cos / 1212416;
          }
          moveCamera(ballHolder.posX, ballHolder.posY, 240, 105, true, true);
        }
      }
    } else if (currentState != 1 && currentState != 9 && closeCamera) {
      if (cameraSide == 0) {
        projectedX = 17;
      } else {
        projectedX = -17;
      }
      projectedY = 0;
      moveCamera(CameraController.posX, CameraController.posY, 400, 144, true, true);
    } else {
      moveCamera(CameraController.posX, CameraController.posY, 400, 121, false, true);
    }
    int cameraOffsetX;
    if (!mirrored) {
      cameraOffsetX = viewX;
    } else {
      cameraOffsetX = -viewX;
    }
    int depth = viewY * 209 >> 8;
    int height = viewY * 148 >> 8;
    int scale = 107588608 / (depth + 38101);
    // 88 and 104 are half of the 176 x 208 screen, so the camera point lands at the centre.
    originX = 88 - (scale * cameraOffsetX >> 16);
    originY = 104 + (scale * height >> 16);
    Menu.update();
  }


  // Penalty shootout board: five kicks per team, 1 = scored, 2 = missed.
  private static final void drawShootoutScores() {
    GameCanvas.drawRegionAligned(GameCanvas.graphics, shootoutPanelImage, 0, 0, 76, 13, 1, hudPositions[27], hudPositions[29], 40);
    GameCanvas.drawRegionAligned(GameCanvas.graphics, shootoutPanelImage, 0, 0, 76, 13, 0, hudPositions[27], hudPositions[30], 40);
    int iconX = hudPositions[28] + 8;
    GameCanvas.graphics.drawImage(homeLogo, iconX, hudPositions[32], 3);
    GameCanvas.graphics.drawImage(awayLogo, iconX, hudPositions[31], 3);
    int x = hudPositions[28] + 16;
    for (int kick = 0; kick < 5; kick++) {
      // Shift binds tighter than &: kick k reads bits 8 + 2k and 9 + 2k, e.g. kick 2 reads bits
      // 12-13. Values 0 and 3 draw no pip.
      int resultA = scores[2] >> 8 + (kick << 1) & 3;
      int resultB = scores[3] >> 8 + (kick << 1) & 3;
      int pipX = x + 5;
      if (resultA == 1) {
        GameCanvas.drawRegionAligned(GameCanvas.graphics, kickResultImage, 0, 0, 7, 7, 0, pipX, hudPositions[32], 3);
      } else if (resultA == 2) {
        GameCanvas.drawRegionAligned(GameCanvas.graphics, kickResultImage, 7, 0, 7, 7, 0, pipX, hudPositions[32], 3);
      }
      if (resultB == 1) {
        GameCanvas.drawRegionAligned(GameCanvas.graphics, kickResultImage, 0, 0, 7, 7, 0, pipX, hudPositions[31], 3);
      } else if (resultB == 2) {
        GameCanvas.drawRegionAligned(GameCanvas.graphics, kickResultImage, 7, 0, 7, 7, 0, pipX, hudPositions[31], 3);
      }
      x += 12;
    }
  }


  private static final void drawSuddenDeathScore() {
    GameCanvas.drawRegionAligned(GameCanvas.graphics, suddenDeathPanelImage, 0, 0, 28, 13, 1, hudPositions[33], hudPositions[35], 40);
    GameCanvas.drawRegionAligned(GameCanvas.graphics, suddenDeathPanelImage, 0, 0, 28, 13, 0, hudPositions[33], hudPositions[36], 40);
    int iconX = hudPositions[34] + 8;
    GameCanvas.graphics.drawImage(homeLogo, iconX, hudPositions[38], 3);
    GameCanvas.graphics.drawImage(awayLogo, iconX, hudPositions[37], 3);
    int pipX = hudPositions[34] + 16 + 5;
    // Sudden death uses the 2-bit slot after the five kicks, bits 18-19.
    int resultA = scores[2] >> 18 & 3;
    int resultB = scores[3] >> 18 & 3;
    if (resultA == 1) {
      GameCanvas.drawRegionAligned(GameCanvas.graphics, kickResultImage, 0, 0, 7, 7, 0, pipX, hudPositions[38], 3);
    } else if (resultA == 2) {
      GameCanvas.drawRegionAligned(GameCanvas.graphics, kickResultImage, 7, 0, 7, 7, 0, pipX, hudPositions[38], 3);
    }
    if (resultB == 1) {
      GameCanvas.drawRegionAligned(GameCanvas.graphics, kickResultImage, 0, 0, 7, 7, 0, pipX, hudPositions[37], 3);
      return;
    }
    if (resultB == 2) {
      GameCanvas.drawRegionAligned(GameCanvas.graphics, kickResultImage, 7, 0, 7, 7, 0, pipX, hudPositions[37], 3);
    }
  }
    private static final void drawStatusLine() {
        // The status line is not drawn on screen 34 or in stages 4 and 5.
        if (GameCanvas.competitionType == 34 || matchPeriod == 4 || matchPeriod == 5) return;

        // Score background
        GameCanvas.graphics.drawImage(scorePanelImage, 176, 5, 24);
        // Score numbers
        GameCanvas.drawText(String.valueOf(scores[0]), hudPositions[10], hudPositions[11], 10);
        GameCanvas.drawText("-", hudPositions[8], hudPositions[9], 6);
        GameCanvas.drawText(String.valueOf(scores[1]), hudPositions[12], hudPositions[13], 6);
        GameCanvas.graphics.drawImage(homeLogo, hudPositions[14], hudPositions[15], 6);
        GameCanvas.graphics.drawImage(awayLogo, hudPositions[16], hudPositions[17], 10);

        if (messageLines != null) {
            // Two-part message box: first half of the lines above, second half below
            int halfLines = messageLines.length >> 1;
            GameCanvas.graphics.setColor(0xccdaac);
            GameCanvas.graphics.fillRect(5, 5, 86, 4 + halfLines * (GameCanvas.fontHeight + 4));
            int y = 9;
            for (int i = 0; i < halfLines; i++) {
                GameCanvas.drawText(messageLines[i], 20, y, 20);
                y += GameCanvas.fontHeight + 4;
            }
            GameCanvas.graphics.setColor(0x132b31);
            GameCanvas.graphics.fillRect(5, y, 86, 4 + halfLines * (GameCanvas.fontHeight + 4));
            GameCanvas.graphics.drawImage(homeLogo, 17, y, 10);
            GameCanvas.drawRegionAligned(GameCanvas.graphics, arrowStripImage, 0, 0, 8, 5, 1, 81, y - 4, 36);
            y += 4;
            GameCanvas.drawRegionAligned(GameCanvas.graphics, arrowStripImage, 0, 15, 8, 5, 0, 81, y, 20);
            for (int i = 0; i < halfLines; i++) {
                GameCanvas.drawText(messageLines[halfLines + i], 20, y, 20);
                y += GameCanvas.fontHeight + 4;
            }

            if (!matchPaused) {
                messageTimer--;
                // The box is cleared only on the frame the count reaches exactly 0, and it holds
                // while paused.
                if (messageTimer == 0) messageLines = null;
            }
        } else {
            GameCanvas.graphics.drawImage(scorePanelImage, 0, 5, 20);
            // Once the limit is reached the clock is replaced by a fixed label.
            if (matchTime < periodEnd) {
                int labelIdx;
                switch (matchPeriod) {
                    case 0:  labelIdx = 0x11c; break;
                    case 1:  labelIdx = 0x11d; break;
                    case 2:  labelIdx = 0x11a; break;
                    default: labelIdx = 0x11b; break;
                }
                GameCanvas.drawText(GameCanvas.labels[labelIdx], hudPositions[0], hudPositions[1], 3);

                // For example, matchTime 480 with clockRate 2 gives 60 s, shown as 01:00. Minutes
                // above 99 print three digits.
                int totalSec = (matchTime * clockRate) / 16;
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


    // Draws selected unit name and gauge.
    private static final void drawSelectionBar() {
        GameCanvas.graphics.setColor(0x132b31);
        GameCanvas.graphics.fillRect(hudPositions[21], hudPositions[22], 74, 11);
        if (showUserMarker && userPlayer != null) {
            GameCanvas.drawText(userPlayer.label, hudPositions[23], hudPositions[24], 6);
            if ((userPlayer.cardState & 8) != 0) {
                GameCanvas.graphics.setColor(0xffe400);
                GameCanvas.graphics.fillRect(hudPositions[25], hudPositions[26], 6, GameCanvas.fontHeight);
                GameCanvas.graphics.setColor(0x000000);
                // The outline is one row shorter than the fill because drawRect spans height + 1
                // pixels.
                GameCanvas.graphics.drawRect(hudPositions[25], hudPositions[26], 6, GameCanvas.fontHeight - 1);
            }
        }
        if (showUserMarker && userPlayer != null && Creature.chargePower > 0) {
            int x = hudPositions[18], y = hudPositions[19];
            GameCanvas.graphics.drawImage(gaugeFrameImage, x, y, 20);
            // chargePower is in 1/256 steps of the full width. For example, 128 with a width of 70
            // gives 35 px.
            GameCanvas.drawRegionAligned(GameCanvas.graphics, gaugeFillImage, 0, 0, (Creature.chargePower * hudPositions[20]) >> 8, 2, 0, x + 1, y + 1, 20);
        }
        // Draw stage-specific mini scene
        if (matchPeriod == 4 && kickResultImage != null) { drawShootoutScores(); }
        else if (matchPeriod == 5 && kickResultImage != null) { drawSuddenDeathScore(); }
        else if (GameCanvas.optionTables[3][0] == 1) { drawRadar(); }
    }


    // Fullscreen flash effect.
    private static final void drawFadeOverlay() {
        if (fadeTimer > 0) {
            // This gives a symmetric fade: fadeTimer 8..1 yields steps 2,1,0,-1,-1,0,1,2, so the
            // screen is solid black at 5 and 4, and shadeImages needs an entry for every
            // non-negative step.
            int step = (FixedMath.abs(9 - (fadeTimer << 1)) >> 1) - 1;
            if (step < 0) {
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 176, 208);
            } else {
                Image img = shadeImages[step];
                for (int y = 0; y < 208; y += 2) GameCanvas.graphics.drawImage(img, 0, y, 20);
            }
            fadeTimer--;
        }
    }


    private static final void startGoalBanner() { bannerTimer = 64; }


    // Notification slide + text.
    private static final void drawGoalBanner() {
        if (0 == bannerTimer) return;
        if (bannerTimer <= 64) {
            int barH;
            // The bar opens from 0 to 17 rows over states 64..60, stays full, and closes over
            // states 4..0. For example, state 61 gives (3*17)/4 = 12 rows.
            if (bannerTimer >= 60) barH = ((64 - bannerTimer) * 17) / 4;
            else if (4 < bannerTimer) barH = 17;
            else barH = (bannerTimer * 17) / 4;

            int barX = 0, barY = 156 - (barH >> 1);
            for (int y = barY; y < barY + barH; y += 2) GameCanvas.graphics.drawImage(GameCanvas.bannerImage, barX, y, 20);

            if (4 < bannerTimer && bannerTimer < 60) {
                int targetX;
                int fullW = GameCanvas.stringWidth(goalCaption) + 2;
                int blockSize;
                if (bannerTimer > 56) {
                    // The rules slide in over states 59..57 (44, 88, 132 px) and are full from 56
                    // down to 8. The score and text are drawn only while they span the full 176
                    // px.
                    blockSize = ((60 - bannerTimer) * 176) / 4;
                    targetX = (GameCanvas.competitionType == 35) ? 0 : (((60 - bannerTimer) * fullW) / 4);
                } else if (bannerTimer > 8) {
                    blockSize = 176;
                    targetX = (GameCanvas.competitionType == 35) ? 0 : fullW;
                } else {
                    blockSize = ((bannerTimer - 4) * 176) / 4;
                    targetX = (GameCanvas.competitionType == 35) ? 0 : (((bannerTimer - 4) * fullW) / 4);
                }
                GameCanvas.graphics.setColor(0xc6cb92);
                GameCanvas.graphics.fillRect(176 - blockSize, barY - 1, blockSize, 1);
                GameCanvas.graphics.fillRect(0, barY + barH, blockSize, 1);
                if (GameCanvas.competitionType != 35) {
                    // Bit 4 sets which edge the text slides in from: the right edge, or the left
                    // edge by starting fullW to the left.
                    if ((eventFlags & 4) != 0) targetX = 176 - targetX;
                    else targetX -= fullW;
                    for (int y = 0; y < 10; y += 2) {
                        GameCanvas.drawRegionAligned(GameCanvas.graphics, GameCanvas.bannerImage, 0, 0, fullW, 2, 0, targetX, barY + 6 + y, 20);
                    }
                }
                if (blockSize == 176) {
                    GameCanvas.graphics.drawImage(GameCanvas.homeBadgeImage, 20, 156, 6);
                    GameCanvas.graphics.drawImage(GameCanvas.awayBadgeImage, 156, 156, 10);
                    if (GameCanvas.competitionType == 35) {
                        // Only the low byte of each count is shown, plus the stage-5 extras.
                        int left = scores[2] & 0xff;
                        int right = scores[3] & 0xff;
                        if (matchPeriod == 5) {
                            left += scores[4];
                            right += scores[5];
                        }
                        GameCanvas.setFont(GameCanvas.titleFont, GameCanvas.titleCharMap);
                        GameCanvas.drawText(String.valueOf(left), 50, 156, 6);
                        GameCanvas.drawText(String.valueOf(right), 126, 156, 10);
                        // The default font must be restored, because later text drawing assumes
                        // it.
                        GameCanvas.setFont(GameCanvas.textFont, GameCanvas.textCharMap);
                        GameCanvas.drawText("-", 88, 156, 3);
                    } else {
                        GameCanvas.setFont(GameCanvas.titleFont, GameCanvas.titleCharMap);
                        // A side's score blinks every 4 frames while its bit (8 or 4) is set,
                        // unless the game is paused.
                        if (matchPaused || 0 == (eventFlags & 8) || 0 == (GameCanvas.frameCounter & 4)) GameCanvas.drawText(String.valueOf(scores[0]), 50, 156, 6);
                        if (matchPaused || 0 == (eventFlags & 4) || 0 == (GameCanvas.frameCounter & 4)) GameCanvas.drawText(String.valueOf(scores[1]), 126, 156, 10);
                        GameCanvas.setFont(GameCanvas.textFont, GameCanvas.textCharMap);
                        GameCanvas.drawText("-", 88, 156, 3);
                        GameCanvas.drawText(goalCaption, targetX + 1, barY + 6 + 2, 20);
                    }
                }
            }
        }
        // The slide freezes while paused. startGoalBanner starts a 64-frame run.
        if (!matchPaused) bannerTimer--;
    }



    // Draw one spawn entry.
    private static final void drawIntroFigure(int i) {
        project(introFigureSpots[i], introFigureSpots[i + 1], 0, mirrored);
        // The margins are half the 16-pixel frame width beyond the 176-pixel screen. The other
        // culling checks below follow the same rule for their own frame widths.
        if (projectedX < -8 || projectedX >= 184) return;
        // Frames are 16 px wide in introFiguresImage, so frame 2 starts at x 32.
        GameCanvas.drawRegionAligned(GameCanvas.graphics, introFiguresImage, introFigureSpots[i + 2] << 4, 0, 16, 29, mirrored ? 2 : 0, projectedX, projectedY, 17);
    }


    // Draw scenery, lights and animated sprites.
    private static final void drawStadiumExtras() {
        // Animation state advances only while not paused, or during game-over playback.
        boolean logic = !matchPaused | replaying;
        int count;
        if (lightTimers != null) {
            int i;
            for (i = 0; i < boundsB.length; i += 2) {
                project(boundsB[i], boundsB[i + 1], 0, mirrored);
                if (projectedX < -7 || projectedX >= 183) continue;
                GameCanvas.drawRegionAligned(GameCanvas.graphics, sceneryImage, 41, 0, 15, 26, 0, projectedX, projectedY, 33);
            }
            for (i = 0; i < lightSpots.length; i += 2) {
                project(lightSpots[i], lightSpots[i + 1], 0, mirrored);
                if (projectedX < -14 || projectedX >= 190) continue;
                GameCanvas.drawRegionAligned(GameCanvas.graphics, sceneryImage, 12, 0, 29, 26, 0, projectedX, projectedY, 33);
            }
            // Flickering lights; timers count down at random and wrap to 30
            i = lightTimers.length;
            // Each light sits on a lightSpots pair (8 pairs), so lightTimers may hold at most 8
            // entries.
            while (i-- > 0) {
                project(lightSpots[i << 1], lightSpots[(i << 1) + 1], 0, mirrored);
                if (lightTimers[i] < 16) {
                    if (projectedX >= -3 && projectedX < 179)
                        GameCanvas.drawRegionAligned(GameCanvas.graphics, sceneryImage, 5, 0, 7, 26, 0, projectedX, projectedY, 33);
                    // Wrapping happens before the random decrement, so the timer can fall to 29 on
                    // the same frame.
                    if (lightTimers[i] == 0) lightTimers[i] = 30;
                } else {
                    if (projectedX >= -2 && projectedX < 178)
                        GameCanvas.drawRegionAligned(GameCanvas.graphics, sceneryImage, 0, 0, 5, 26, 0, projectedX, projectedY, 33);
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
                int spotX = -23391 + FixedMath.nextRandom(46782);
                int spotY = 12000 + FixedMath.nextRandom(8861);
                project(spotX, spotY, 0, mirrored);
                if (Menu.sampleAt(projectedX, projectedY) <= 11) {
                    tempBuffer[i] = 6;
                    tempBuffer[i + 1] = spotX;
                    tempBuffer[i + 2] = spotY;
                }
            } else {
                project(tempBuffer[i + 1], tempBuffer[i + 2], 0, mirrored);
                if (projectedX >= -6 && projectedX < 182) {
                    int img;
                    int width;
                    // The life counts 6 down to 1, so the sprite grows over time: 3 px wide at 6
                    // and 5, 7 px at 4 and 3, and 13 px at 2 and 1.
                    if (type >= 5)      { img = 0;  width = 3; }
                    else if (type >= 3) { img = 3;  width = 7; }
                    else                { img = 10; width = 13; }
                    GameCanvas.drawRegionAligned(GameCanvas.graphics, gateImage, img, 0, width, 15, 0, projectedX, projectedY, 3);
                }
                if (logic) tempBuffer[i]--;
            }
            i += 3;
        }

        // Four-frame animated sprites
        count = kitSpriteTimers.length;
        // Each counter reads one pair from kitSpriteSpots (10 pairs), so kitSpriteTimers may hold at most
        // 10 entries. Even indices use defaultImage and odd indices use shadowImage.
        while (count-- > 0) {
            Image img;
            if ((count & 1) == 0) img = defaultImage;
            else img = shadowImage;
            project(kitSpriteSpots[count << 1], kitSpriteSpots[(count << 1) + 1], 0, mirrored);
            int type;
            int frameIndex;
            // The life counts 20 down to 0 and then reloads to 20, so each 21-frame cycle shows
            // frames 0..3 for lives 20..15, 14..10, 9..5 and 4..0.
            if ((type = kitSpriteTimers[count]) >= 15) frameIndex = 0;
            else if (type >= 10) frameIndex = 1;
            else if (type >= 5) frameIndex = 2;
            else frameIndex = 3;
            if (projectedX >= -35 && projectedX < 176)
                GameCanvas.drawRegionAligned(GameCanvas.graphics, img, 35 * frameIndex, 0, 35, 32, 0, projectedX, projectedY, 20);
            if (!logic) continue;
            if (type == 0) kitSpriteTimers[count] = 20;
            else kitSpriteTimers[count] = type - 1;
        }
    }


    // Drifting dot particles.
    private static final void drawStripes() {

        if ((matchFlags & 8) != 0 || GameCanvas.optionTables[11][0] == 3) {
            animPhase = 0;
        } else {
            // Dots are drawn from the top down to this row: the horizon distance normally, or a
            // limit growing 3 rows per frame when bit 4 is set, capped at the 208-row screen.
            int count = ((matchFlags & 4) == 0) ? originY - Menu.horizonY : animPhase;
            if ((matchFlags & 4) != 0 && !matchPaused) animPhase += 3;
            if (count > 208) count = 208;

            boolean logic = (!matchPaused) | replaying;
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
                int x = randomX[i] + originX & 0x3f;
                int y = (randomX[i + 1] + originY & 0x3f) + 0;
                GameCanvas.graphics.setColor(randomY[i >> 1]);
                for (int j = y; j < count; j += 64) {
                    for (int k = x; k < 176; k += 64) GameCanvas.graphics.fillRect(k - 1, j - 1, 2, 2);
                }
                i += 2;
            }
        }
    }


    // Menu buttons and corner decoration.
    private static final void drawCorners() {

        // Buttons and decoration are suppressed while paused or in game over.
        if (matchPaused || replaying) return;

        if ((matchFlags & 8) == 0) {
            GameCanvas.confirmLabel = -1;
            GameCanvas.backLabel = 255;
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



    // Load unit images from data file.
    private static final void loadRefereeImages() {
        GameCanvas.openResource("/u");
        GameCanvas.loadIndexData(3018, 353);
        if ((eventFlags & 4096) != 0) {
            GameCanvas.loadDataChunk(3371, 6);
            // These 6 bytes overwrite offsets 77..82, the tail of the 83-byte image data, so the
            // patched image differs from the plain one only there.
            System.arraycopy(GameCanvas.dataBuffer2, 0, GameCanvas.dataBuffer, 77, 6);
            refereeImage = GameCanvas.createCrcImage(83);
        } else if ((culprit.cardState & 8) != 0) {
            // The plain image must be built before the patch is copied in, because both images are
            // built from the same dataBuffer.
            refereeImage = GameCanvas.createCrcImage(83);
            GameCanvas.loadDataChunk(3371, 6);
            System.arraycopy(GameCanvas.dataBuffer2, 0, GameCanvas.dataBuffer, 77, 6);
            redCardImage = GameCanvas.createCrcImage(83);
        } else {
            refereeImage = GameCanvas.createCrcImage(83);
        }
        GameCanvas.clearBuffers();
        refereeFrame = 0;
    }


    // Release unit images.
    private static final void releaseRefereeImages() {
        refereeImage = null;
        redCardImage = null;
    }


    // Draw unit with animation.
    private static final void drawReferee() {
        if (refereeImage == null || culprit == null) return;

        project(CameraController.posX, CameraController.posY + 128, 0, mirrored);

        Image img;
        int frame;
        if (redCardImage != null && refereeFrame >= 40) {
            img = redCardImage;
            // This equals refereeFrame - 24, so the second image starts at frame 16 when refereeFrame is 40,
            // reaches frame 24 (frameIndex 3) at refereeFrame 48, and then stops advancing.
            frame = refereeFrame - 42 + 18;
        } else {
            img = refereeImage;
            frame = refereeFrame;
        }

        int frameIndex;
        if (frame < 18) frameIndex = 0;
        else if (frame >= 21) {
            if (frame < 24) frameIndex = 2;
            else if (frame < 34) frameIndex = 3;
            else if (frame < 37) frameIndex = 2;
            else frameIndex = 1;
        } else frameIndex = 1;

        // With a single image the counter freezes once frame 24 (frameIndex 3) is reached. With two
        // images the first keeps running through frame 39 and then hands over to bannerImage.
        if (!matchPaused && (frameIndex < 3 || (redCardImage != null && img != redCardImage))) {
            refereeFrame++;
        }

        // Facing flips with the sign of eventX and again when the view is mirrored.
        GameCanvas.drawRegionAligned(GameCanvas.graphics, img, 13 * frameIndex, 0, 13, 33, (eventX > 0) ^ mirrored ? 0 : 2, projectedX, projectedY, 36);
    }


    // Cycle and draw the hint label at the top.
    private static final void drawTrainingHint() {
        if (GameCanvas.competitionType != 34 || GameCanvas.optionTables[15][0] == 2) return;

        // side must be 0 or 1 to index hintLabelIds.
        int side = GameCanvas.optionTables[4][0] - 1;
        int oldLabel = hintIndex;
        if (currentState != requestedState) {
            int index;
            // Phase changed: pick the label for the new phase
            switch (requestedState) {
                case 6: case 10:
                    index = (side == 0) ? 0xb : 0xe; break;
                case 9:
                    index = (side == 0) ? 9 : 0xc; break;
                case 11:
                    index = (side == 0) ? 0xc : 0xf; break;
                default: index = hintIndex; break;
            }
            hintIndex = index;
        } else {
            // A label stays for 70 frames but its text shows only for the first 64, which leaves a
            // short blank gap.
            if (hintTimer > 69) {
                // While that item is set, every rotation returns to index 5, so the labels
                // alternate between indices 5 and 6.
                if (crossTargets[playerSide] != null && oldLabel != 5) hintIndex = 5;
                else if (hintIndex >= GameSettings.hintLabelIds[side].length - 1) hintIndex = 0;
                else hintIndex++;
            }
        }

        // The string is looked up only when the index changes, and the display counter restarts
        // each time.
        if (oldLabel != hintIndex) {
            hintTimer = 0;
            trainingHintText = GameCanvas.labels[hintLabelIds[side][hintIndex]];
        } else if (!matchPaused) {
            hintTimer++;
        }

        // Draw label background and text
        int barH = GameCanvas.measureLines(trainingHintText, '|') + 10;
        GameCanvas.graphics.setColor(0x132b31);
        GameCanvas.graphics.fillRect(0, 0, 176, barH);
        if (hintTimer < 64) {
            GameCanvas.drawWrapped(trainingHintText, '|', 88, barH >> 1, 3);
        }
    }



    // The main per-frame rendering method.
    public static final void renderFrame() {
        if (replaying) {
            playbackFrame();
            drawFadeOverlay();
            // drawFadeOverlay has already decremented, so this fires right after the black frame drawn
            // at fadeTimer 5, and the remaining fade-in frames run in the normal render path.
            if (autoReplay == false && 4 == fadeTimer) replaying = false;
            return;
        }

        // The clip is reset to the full 176x208 screen before world drawing, and again after the
        // effects, so every layer starts unclipped.
        GameCanvas.graphics.setClip(0, 0, 176, 208);
        // The camera is frozen while paused.
        if (!matchPaused) updateCamera();

        // Draw order matters: ground, map and car first, then objects, particles and effects, and
        // the HUD on top.
        Menu.drawGround();
        drawPitchScene();
        drawReferee();

        if (currentState == 0) {
            // Draw all spawn entries
            int i = 0;
            while (i < introFigureSpots.length) { drawIntroFigure(i); i += 3; }

            project(80, 6200, 350, mirrored);
            GameCanvas.drawRegionAligned(GameCanvas.graphics, CameraController.image, 0, 0, 4, 4, 0, projectedX, projectedY, 20);
            drawStadiumExtras();
        } else if (currentState == 13 && (matchFlags & 3) == playerSide) {
            drawStadiumExtras();
        }

        drawStripes();
        drawWeather();
        GameCanvas.graphics.setClip(0, 0, 176, 208);

        if ((matchFlags & 8) != 0) { drawStatusLine(); drawSelectionBar(); }
        GameCanvas.drawBanner(104);
        drawTrainingHint();
        drawGoalBanner();
        drawFadeOverlay();
        drawCorners();

        // While paused, every other row is overlaid with shadeImages[1]. Only the key bit 0x200 sets
        // the pause here.
        if (matchPaused) {
            for (int y = 0; y < 208; y += 2) GameCanvas.graphics.drawImage(shadeImages[1], 0, y, 20);
        } else {
            if ((GameCanvas.pressedKeys & 0x200) != 0) matchPaused = true;
        }
    }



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
	public final static Image[] loadFrames(int start, int srcPos, int length, int extra)
	{
		// The header is a big-endian 16-bit image count followed by one 16-bit start offset per
		// image. The last image runs to the end of dataBuffer.
		final int count=(GameCanvas.dataBuffer[0]&0xFF)<<8|(GameCanvas.dataBuffer[1]&0xFF);
		int pos=2;
		final int[] offsets=new int[count];
		for(int i=0;i<count;i++)
		{
			offsets[i]=(GameCanvas.dataBuffer[pos]&0xFF)<<8|(GameCanvas.dataBuffer[pos+1]&0xFF);
			pos+=2;
		}
		final Image[] images=new Image[count];
		for(int i=0;i<count;i++)
		{
			int size;
			if(i<count-1)
			{
				size=offsets[i+1]-offsets[i];
			}
			else
			{
				size=GameCanvas.dataBuffer.length-offsets[i];
			}
			// An entry whose offset equals the next one has size 0 and stays null in the result.
			if(size>0)
			{
				// Overwrites length bytes inside each image at offsets[i]+start before decoding,
				// so the CRC at offsets[i]+start+extra has to be recomputed for every image.
				System.arraycopy(GameCanvas.dataBuffer2,srcPos,GameCanvas.dataBuffer,offsets[i]+start,length);
				images[i]=createPngImage(offsets[i],size,offsets[i]+start+extra);
			}
		}
		return(images);
	}


	// Recomputes the CRC of the patched PNG chunk before decoding the image.
	private final static Image createPngImage(int start, int length, int end)
	{
		if(null==GameCanvas.crcTable)
		{
			GameCanvas.crcTable=new int[256];
			for(int entry=0;entry!=256;entry++)
			{
				int entryCrc=entry;
				for(int k=8;k!=0;k--)
				{
					if(0==(entryCrc&1))
					{
						entryCrc=entryCrc>>>1;
					}
					else
					{
						entryCrc=0xEDB88320^(entryCrc>>>1);
					}
				}
				GameCanvas.crcTable[entry]=entryCrc;
			}
		}
		int crc=0xffffffff;
		// PNG chunk CRCs cover the chunk type and data but not the length. 8 signature bytes, a
		// 25-byte IHDR chunk and a 4-byte length put the type of the chunk after IHDR at start+37.
		// The loop stops only at exactly end, so end must not be less than start+37.
		for(int i=start+8+29;i!=end;i++)
		{
			crc=GameCanvas.crcTable[(crc^GameCanvas.dataBuffer[i])&0xFF]^(crc>>>8);
		}
		final int checksum=~crc;
		// The CRC is stored big-endian right after the patched chunk data, where PNG expects it.
		GameCanvas.dataBuffer[end]=(byte)(checksum>>24);
		GameCanvas.dataBuffer[end+1]=(byte)(checksum>>16);
		GameCanvas.dataBuffer[end+2]=(byte)(checksum>>8);
		GameCanvas.dataBuffer[end+3]=(byte)checksum;
		return(Image.createImage(GameCanvas.dataBuffer,start,length));
	}


	private static void loadGoalNet()
	{
		GameCanvas.openResource("/t");
		goalNetImage=loadImageAt(1455,2768);
		goalNetFrames=loadBytes(4223,24);
		final byte[] codes=loadBytes(4247,40);
		shortBuffer=loadShorts(4287,12);
		goalSprite=new Sprite(2,codes,shortBuffer);
		goalSprite.setImage(0,goalNetImage);
		goalSprite.setClipTable(0,goalNetFrames);
		goalSprite.setImage(1,goalNetImage);
		goalSprite.setClipTable(1,goalNetFrames);
		goalSprite.setSequence(0,0);
		goalSprite.setTicksPerFrame(1,true);
		GameCanvas.clearBuffers();
		// row carries on from 8 into the second loop, so rows 4..7 take frame 1 and rows 8..9 take
		// frame 0. pitchObjects needs at least 10 rows of 9 entries.
		int row=4;
		short frameX=goalSprite.getClipWidth(1);
		short frameY=goalSprite.getClipHeight(1);
		for(;row<8;row++)
		{
			pitchObjects[row][7]=frameX;
			pitchObjects[row][8]=frameY;
		}
		final short clipWidth=goalSprite.getClipWidth(0);
		final short clipHeight=goalSprite.getClipHeight(0);
		final int dx=clipWidth-FixedMath.abs(goalSprite.getOffsetX(0));
		pitchObjects[8][5]=(short)dx;
		pitchObjects[9][5]=(short)-dx;
		final int dy=FixedMath.abs(goalSprite.getOffsetY(0));
		for(;row<10;row++)
		{
			pitchObjects[row][6]=(short)-dy;
			pitchObjects[row][7]=clipWidth;
			pitchObjects[row][8]=clipHeight;
		}
	}


	private final static void projectToRadar(int x, int y)
	{
		if(mirrored)
		{
			x=-x;
		}
		// Maps world x and y onto the HUD map around hudPositions[39] and [40]. x=-128 lands
		// exactly on that centre, and y is subtracted so larger y draws higher.
		radarX=hudPositions[39]+((x+128)*radarScaleX>>16);
		radarY=hudPositions[40]-((y+128)*radarScaleY>>16);
	}


	public final static void drawRadarBall(int x, int y)
	{
		int idx;
		// Blinks between the two palette pairs every 8 frames. When hidden, only player class 17
		// blinks.
		if(matchPaused&&(17!=GameCanvas.activeScreen)||0==(GameCanvas.frameCounter&8))
		{
			idx=0;
		}
		else
		{
			idx=2;
		}
		GameCanvas.graphics.setColor(palette[idx]);
		GameCanvas.graphics.drawRect(x-2,y-2,4,4);
		GameCanvas.graphics.setColor(palette[idx+1]);
		GameCanvas.graphics.fillRect(x-1,y-1,3,3);
	}


	public final static void drawRadarPlayer(int x, int y, int kind)
	{
		if(kind==0)
		{
			GameCanvas.graphics.setColor(teamColors[0]);
			GameCanvas.graphics.drawRect(x-1,y-2,2,4);
			GameCanvas.graphics.drawRect(x-2,y-1,4,2);
			GameCanvas.graphics.setColor(teamColors[1]);
			GameCanvas.graphics.fillRect(x-1,y-1,3,3);
			return;
		}
		// Kind k uses the colour pair at teamColors[2k-2]. Only four entries exist, so kind must
		// be 0..2.
		final int idx=(kind-1)<<1;
		GameCanvas.graphics.setColor(teamColors[idx]);
		GameCanvas.graphics.drawRect(x-1,y-1,2,2);
		GameCanvas.graphics.setColor(teamColors[idx+1]);
		GameCanvas.graphics.fillRect(x,y,1,1);
	}


	private final static void drawRadarTeam(int layer)
	{
		int start;
		if(layer==0)
		{
			start=0;
		}
		else
		{
			start=11;
		}
		int remaining=11;
		while(true)
		{
			final int k=remaining;
			remaining=k-1;
			if(k<=0)
			{
				return;
			}
			Creature unit;
			if(!(unit=footballers[start]).inactive)
			{
				projectToRadar(unit.posX,unit.posY);
				int state;
				if(showUserMarker&&unit==userPlayer||showTargetMarker&&unit==userPassTarget)
				{
					state=0;
				}
				else
				{
					if(unit.side==playerSide)
					{
						state=1;
					}
					else
					{
						state=2;
					}
				}
				drawRadarPlayer(radarX,radarY,state);
			}
			start++;
		}
	}


	private final static void drawRadar()
	{
		GameCanvas.drawRegionAligned(GameCanvas.graphics,radarImage,0,0,32,23,2,hudPositions[39]+1,hudPositions[40]+1,Graphics.BOTTOM|Graphics.RIGHT);
		GameCanvas.drawRegionAligned(GameCanvas.graphics,radarImage,0,0,32,23,0,hudPositions[39],hudPositions[40]+1,Graphics.BOTTOM|Graphics.LEFT);
		GameCanvas.drawRegionAligned(GameCanvas.graphics,radarImage,0,0,32,23,3,hudPositions[39]+1,hudPositions[40],Graphics.TOP|Graphics.RIGHT);
		GameCanvas.drawRegionAligned(GameCanvas.graphics,radarImage,0,0,32,23,1,hudPositions[39],hudPositions[40],Graphics.TOP|Graphics.LEFT);
		// Swaps which side's markers are drawn on top every 16 frames while the game is shown.
		if(!matchPaused&&(0!=(GameCanvas.frameCounter&16)))
		{
			drawRadarTeam(0);
			drawRadarTeam(1);
		}
		else
		{
			drawRadarTeam(1);
			drawRadarTeam(0);
		}
		projectToRadar(CameraController.posX,CameraController.posY);
		drawRadarBall(radarX,radarY);
	}


	public final static void resetReplay()
	{
		// Ring of 160 recorded frames. historyHead is the next write slot and historyLength the
		// filled count.
		replayFrames=new int[160][];
		historyHead=0;
		historyLength=0;
		recording=false;
	}


	public final static boolean startReplay(boolean loop)
	{
		if((historyLength>0)&&(null!=replayFrames))
		{
			replaying=true;
			replayPaused=false;
			// A full ring starts replay at its oldest entry, historyHead; a partial one starts at
			// 0.
			replayPosition=(159==historyLength)?historyHead:0;
			autoReplay=loop;
			replayHold=0;
			return(true);
		}
		return(false);
	}


	private final static void playbackFrame()
	{
		GameCanvas.graphics.setClip(0,0,176,208);
		final int[] frame=replayFrames[replayPosition];
		final int savedCenterX=originX;
		final int savedCameraIndex=originY;
		final boolean savedSelection=showUserMarker;
		final boolean savedClear=showTargetMarker;
		final Creature savedTarget=CameraController.holder;
		final int savedPosX=CameraController.posX;
		final int savedPosY=CameraController.posY;
		final int savedPosZ=CameraController.posZ;
		final int savedBank=CameraController.ballSprite.dataOffset;
		// The frame header is originX, originY, sprite index or -1, camera x, y, z and
		// renderer bank. Every global overwritten here is restored after both passes.
		originX=frame[0];
		originY=frame[1];
		Menu.refresh();
		if(offsidePlayer!=null)
		{
			int frameIdx;
			project(frameIdx=offsideLines[offsidePlayer.side+2],8704,0,mirrored);
			final int savedMarkerX=projectedX;
			final int savedBonus=projectedY;
			project(frameIdx,-8704,0,mirrored);
			GameCanvas.graphics.setColor(0xffff00);
			GameCanvas.graphics.drawLine(savedMarkerX,savedBonus,projectedX,projectedY);
		}
		showUserMarker=false;
		showTargetMarker=false;
		final int spriteIdx=frame[2];
		if(-1==spriteIdx)
		{
			CameraController.holder=null;
		}
		else
		{
			CameraController.holder=footballers[spriteIdx];
		}
		CameraController.posX=frame[3];
		CameraController.posY=frame[4];
		CameraController.posZ=frame[5];
		CameraController.ballSprite.dataOffset=frame[6];
		final int length=frame.length;
		// First pass over the recorded draw commands: background parts of each entry
		int idx=7;
		while(idx!=length)
		{
			final int op=frame[idx++];
			final int x=frame[idx++];
			final int y=frame[idx++];
			final int kind;
			switch(kind=op&0x3f)
			{
				case 0:
				case 1:
					idx++;
					continue;
				case 2:
					continue;
				case 3:
					CameraController.drawShadow();
					continue;
				default:
				{
					final int spriteSlot=kind&0x1f;
					final int packed=frame[idx++];
					Creature unit;
					final int savedUnitBank=(unit=footballers[spriteSlot]).animation.dataOffset;
					final int savedUnitSlot=unit.animation.flags;
					// The packed value holds bank<<3 | slot, so slot is 0..7. The unit's own bank
					// and slot are put back after drawing so replay never changes live state.
					unit.animation.dataOffset=packed>>3;
					unit.animation.flags=packed&7;
					unit.drawShadow(x,y);
					unit.animation.dataOffset=savedUnitBank;
					unit.animation.flags=savedUnitSlot;
					continue;
				}
			}
		}
		// Second pass: foreground parts of each entry
		idx=7;
		while(idx!=length)
		{
			final int op=frame[idx++];
			final int x=frame[idx++];
			final int y=frame[idx++];
			final int kind=op&0x3f;
			final int flagBits=(0==(op&0x40))?2:0;
			switch(kind)
			{
				case 0:
				case 1:
				{
					final int savedOffset=goalSprite.dataOffset;
					goalSprite.dataOffset=frame[idx++];
					goalSprite.flags=flagBits;
					goalSprite.drawFrame(x,y,1-kind,true);
					goalSprite.dataOffset=savedOffset;
					continue;
				}
				case 2:
					GameCanvas.graphics.drawImage(cornerFlagImage,x,y,Graphics.BOTTOM|Graphics.LEFT);
					continue;
				case 3:
					CameraController.render(x,y);
					continue;
				default:
				{
					final int spriteSlot=kind&0x1f;
					final int packed=frame[idx++];
					Creature unit;
					final int savedUnitBank=(unit=footballers[spriteSlot]).animation.dataOffset;
					final int savedUnitSlot=unit.animation.flags;
					unit.animation.dataOffset=packed>>3;
					unit.animation.flags=packed&7;
					unit.draw(x,y);
					unit.animation.dataOffset=savedUnitBank;
					unit.animation.flags=savedUnitSlot;
					continue;
				}
			}
		}
		drawWeather();
		originX=savedCenterX;
		originY=savedCameraIndex;
		showUserMarker=savedSelection;
		showTargetMarker=savedClear;
		CameraController.holder=savedTarget;
		CameraController.posX=savedPosX;
		CameraController.posY=savedPosY;
		CameraController.posZ=savedPosZ;
		CameraController.ballSprite.dataOffset=savedBank;
		GameCanvas.graphics.setClip(0,0,176,208);
		GameCanvas.backLabel=matchPaused?1:255;
		GameCanvas.confirmLabel=replayPaused?242:220;
		GameCanvas.drawMenuButtons(false);
		GameCanvas.graphics.setColor(0x3f5f6f);
		GameCanvas.graphics.drawRect(46,196,83,7);
		for(int rowY=198;rowY<202;rowY+=2)
		{
			GameCanvas.drawRegionAligned(GameCanvas.graphics,shadeImages[1],0,0,80,2,0,48,rowY,Graphics.TOP|Graphics.LEFT);
		}
		final int progressW;
		if(historyLength>1)
		{
			final int pos;
			// pos is how many frames replayPosition lies after the oldest frame. With
			// historyLength=100, historyHead=100 and replayPosition=49: (99-49+100)%100=50,
			// pos=99-50=49, width 49*80/99=39.
			progressW=(pos=historyLength-1-(historyHead-1-replayPosition+historyLength)%historyLength)*80/(historyLength-1);
		}
		else
		{
			progressW=80;
		}
		GameCanvas.graphics.setColor(0x7f9f9f);
		GameCanvas.graphics.fillRect(48,198,progressW,4);
		final int textY;
		if(0==(eventFlags&0xc))
		{
			textY=8;
		}
		else
		{
			textY=20;
			rebuildGoalCaption();
			GameCanvas.drawText(goalCaption,8,192,Graphics.BOTTOM|Graphics.LEFT);
		}
		if(0==(GameCanvas.frameCounter&8))
		{
			GameCanvas.drawText(GameCanvas.labels[241],8,textY,Graphics.TOP|Graphics.LEFT);
		}
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.fillRect(143,textY,25,7);
		final boolean buttonA=(0!=(GameCanvas.heldKeys&4));
		final boolean buttonB=(0!=(GameCanvas.heldKeys&8));
		final boolean alarmX=(!buttonA&&!buttonB&&replayPaused);
		final boolean clearedX=(!buttonA&&!buttonB&&!replayPaused);
		GameCanvas.graphics.setColor(buttonA?0xffffff:0x7f7f7f);
		GameCanvas.graphics.fillRect(144,textY+3,1,1);
		GameCanvas.graphics.fillRect(145,textY+2,1,3);
		GameCanvas.graphics.fillRect(146,textY+1,1,5);
		GameCanvas.graphics.setColor(alarmX?0xffffff:0x7f7f7f);
		GameCanvas.graphics.fillRect(150,textY+1,1,5);
		GameCanvas.graphics.fillRect(152,textY+1,1,5);
		GameCanvas.graphics.setColor(clearedX?0xffffff:0x7f7f7f);
		GameCanvas.graphics.fillRect(156,textY+1,1,5);
		GameCanvas.graphics.fillRect(157,textY+2,1,3);
		GameCanvas.graphics.fillRect(158,textY+3,1,1);
		GameCanvas.graphics.setColor(buttonB?0xffffff:0x7f7f7f);
		GameCanvas.graphics.fillRect(162,textY+1,1,5);
		GameCanvas.graphics.fillRect(164,textY+1,1,5);
		GameCanvas.graphics.fillRect(165,textY+2,1,3);
		GameCanvas.graphics.fillRect(166,textY+3,1,1);
		if(alarmX==false)
		{
			if(clearedX||buttonB)
			{
				final int nextState;
				// Holding B advances only on odd frames. With no button and no pause it advances
				// every frame.
				if(buttonB&&0==(GameCanvas.frameCounter&1))
				{
					nextState=replayPosition;
				}
				else
				{
					nextState=(replayPosition+1)%160;
				}
				// Reaching historyHead means the newest frame is shown. In loop mode it holds 32
				// frames before ending; otherwise it pauses.
				if(nextState!=historyHead)
				{
					replayPosition=nextState;
				}
				else
				{
					if(autoReplay)
					{
						if(0==replayHold)
						{
							replayHold=32;
						}
						else
						{
							replayHold--;
							if(0==replayHold)
							{
								if(matchPaused)
								{
									replaying=false;
								}
								else
								{
									autoReplay=false;
									fadeTimer=8;
								}
							}
						}
					}
					else
					{
						replayPaused=true;
					}
				}
			}
			else
			{
				// The oldest frame is at historyHead once the 160-entry ring has filled (checksum
				// 159), otherwise at 0. Rewinding stops there.
				if(replayPosition!=((159==historyLength)?historyHead:0))
				{
					replayPosition=(replayPosition+160-1)%160;
				}
			}
		}
		if(GameCanvas.actionState==2)
		{
			if(matchPaused)
			{
				replaying=false;
				return;
			}
			autoReplay=false;
			fadeTimer=8;
			return;
		}
		// Without these keys any A or B press pauses. With them, pause toggles, and at the last
		// frame playback restarts from the oldest.
		if(0==(GameCanvas.pressedKeys&0x201))
		{
			replayPaused|=buttonA|buttonB;
			return;
		}
		replayPaused=!replayPaused;
		final int wrapped;
		if((wrapped=(replayPosition+1)%160)==historyHead)
		{
			replayPosition=(159==historyLength)?historyHead:0;
		}
		autoReplay=false;
	}


	private final static void drawWeather()
	{
		switch(GameCanvas.optionTables[11][0])
		{
			case 1:
			{
				GameCanvas.graphics.setColor(0xa3abb6);
				final boolean active=(!matchPaused)|replaying;
				for(int i=0;10!=i;i++)
				{
					final int len;
					final int dx=(len=3+(i>>1))*originX>>11;
					if(active)
					{
						// Adding 176*len moves the streak len rows down per frame. Particles only
						// move while the game is shown or over.
						weatherParticles[i]+=FixedMath.nextRandom(3)-1+dx+176*len;
					}
					final int period=weatherParticles[10+i];
					// Positions are linear pixel indices on the 176x208 screen (36608 pixels). pos
					// 1000 draws at x=120, y=5. The stored period repeats each particle down the
					// screen.
					for(int pos=(weatherParticles[i]+originX+originY*176)%period;pos<36608;pos+=period)
					{
						final int px=pos%176;
						final int py=pos/176;
						GameCanvas.graphics.drawLine(px,py,px+dx,py+len);
					}
				}
				break;
			}
			case 3:
			{
				GameCanvas.graphics.setColor(0xffffff);
				final int shift=originX>>9;
				final boolean active=(!matchPaused)|replaying;
				for(int i=0;32!=i;i++)
				{
					if(active)
					{
						weatherParticles[i]+=FixedMath.nextRandom(3)-1+shift+FixedMath.nextRandom(3)*176;
					}
					final int size;
					if(0==(i&0xe))
					{
						size=2;
					}
					else
					{
						size=1;
					}
					final int period=weatherParticles[32+i];
					for(int pos=(weatherParticles[i]+originX+originY*176)%period;pos<36608;pos+=period)
					{
						GameCanvas.graphics.fillRect(pos%176,pos/176,size,size);
					}
				}
				return;
			}
			default:
				break;
		}
	}


	public final static void allocateBuffers()
	{
		interceptStats=new int[2][6];
		interceptors=new Creature[2];
		pressureOrder=new byte[2][11];
		cellPressure=new short[512];
		cellOccupancy=new byte[512];
		boundsLocked=false;
		teamLines=new int[2][3];
		supportPlayers=new Creature[2];
		supportCells=new int[2];
		// -1 marks a height not yet known.
		supportCells[0]=-1;
		supportCells[1]=-1;
		crossTargets=new Creature[2];
	}


	// Mirrors the quarter table into all four quadrants of the 32x16 cost grid.
	public final static void buildWaveTable()
	{
		for(int i=0;cellValueQuarter.length!=i;i++)
		{
			// i>>4 is the quarter row and i&0xf the column. The right half gets the values, the
			// left half gets them negated and mirrored, and row r is copied to row 15-r.
			cellPressure[16+i+(i>>4)*16]=cellValueQuarter[i];
			cellPressure[15+(i>>4)*32-(i&0xf)]=(short)(-cellValueQuarter[i]);
			cellPressure[16+(15-(i>>4))*32+(i&0xf)]=cellValueQuarter[i];
			cellPressure[15+(15-(i>>4))*32-(i&0xf)]=(short)(-cellValueQuarter[i]);
		}
	}


	private final static void propagateWave(int cell, short amount)
	{
		// -1 means no cell and is ignored.
		if(cell==-1)
		{
			return;
		}
		final short half;
		if(amount<0)
		{
			// Halving rounds toward zero for both signs: 5 gives 2 and -5 gives -2.
			half=(short)(amount+1>>1);
		}
		else
		{
			half=(short)(amount>>1);
		}
		cellPressure[cell]+=amount;
		final int row=cell>>5;
		int length=neighborOffsets.length;
		// Offsets are read backwards in pairs, dy first, then dx.
		while(length>=2)
		{
			final int dy=neighborOffsets[--length];
			final int nIdx;
			// The grid is 32 cells wide. The row check drops neighbours that would wrap onto the
			// next or previous row at the left or right edge.
			if((nIdx=(cell+neighborOffsets[--length]+(dy<<5)))>=0&&nIdx<512&&(nIdx>>5)==(row+dy))
			{
				cellPressure[nIdx]+=half;
			}
		}
	}


	public final static void applyWave(int cell, short amount)
	{
		if(cell==-1)
		{
			return;
		}
		final short half;
		if(amount<0)
		{
			half=(short)(amount+1>>1);
		}
		else
		{
			half=(short)(amount>>1);
		}
		// Cells with bit 0x10 set (columns 16..31) add and the left half subtracts, matching the
		// negated left half built by buildWaveTable.
		if((cell&0x10)!=0)
		{
			cellPressure[cell]+=amount;
		}
		else
		{
			cellPressure[cell]-=amount;
		}
		final int row=cell>>5;
		int length=neighborOffsets.length;
		while(length>=2)
		{
			final int dy=neighborOffsets[--length];
			final int nIdx;
			if((nIdx=(cell+neighborOffsets[--length]+(dy<<5)))>=0&&nIdx<512&&(nIdx>>5)==(row+dy))
			{
				if((nIdx&0x10)!=0)
				{
					cellPressure[nIdx]+=half;
				}
				else
				{
					cellPressure[nIdx]-=half;
				}
			}
		}
	}


	private final static void selectUserPlayer(Creature unit)
	{
		// The 8-frame hold restarts only when the hovered unit actually changes.
		if(userPlayer!=unit)
		{
			GameCanvas.clearCooldown();
			userPlayer=unit;
			switchDelay=8;
		}
	}


	private final static void autoSwitchPlayer()
	{
		if(userPlayer!=null)
		{
			// A newly chosen banner is held for 8 frames before it can be replaced.
			if(switchDelay>0)
			{
				switchDelay--;
				return;
			}
		}
		Creature unit;
		if(((unit=interceptors[playerSide])!=null)&&(((unit.formationRole&1)==0)||currentState==8))
		{
			// The nearest unit replaces the banner when there is no banner, the side's segment
			// count is 0, it is within twice the banner's distance and the banner lacks ability 4,
			// the banner lacks ability 2, or the camera is at height 72 or more.
			if((userPlayer==null)||(interceptStats[playerSide][5]==0)||(((userPlayer.ballFlags&4)==0)&&(unit.ballDistance<userPlayer.ballDistance<<1))||((userPlayer.ballFlags&2)==0)||(CameraController.posZ>=72))
			{
				selectUserPlayer(unit);
			}
		}
		else
		{
			Creature[] cands;
			// Takes the nearest piece unless its formationRole bit 1 excludes it outside state 8; then it
			// takes the second.
			if(((cands=findNearestPlayers(playerSide,2,0,true,true))[0].formationRole&1)==0||currentState==8)
			{
				selectUserPlayer(cands[0]);
				return;
			}
			selectUserPlayer(cands[1]);
		}
	}

    /**
     * Side 0 spans from 400 behind the camera to teamSkills[pieceIndex][0] ahead of it, and side 1
     * is the mirror. Any other side centres the width on the camera. Top and bottom are always
     * 8704 and -8704.
     */
    private static final void setMarkingZone(int pieceIndex, int side, boolean locked) {
        // The lock is written after the box, so the locking call itself still applies; unlockMarkingZone
        // releases it.
        if (boundsLocked) {
            return;
        }
        if (side == 0) {
            markLeft = CameraController.posX - 400;
            markRight = CameraController.posX + teamSkills[pieceIndex][0];
        } else if (side == 1) {
            markLeft = CameraController.posX - teamSkills[pieceIndex][0];
            markRight = CameraController.posX + 400;
        } else {
            markLeft = CameraController.posX - (teamSkills[pieceIndex][0] >> 1);
            markRight = CameraController.posX + (teamSkills[pieceIndex][0] >> 1);
        }
        markTop = 8704;
        markBottom = -8704;
        // The box is slid back inside ±13440 with its width kept. Example: camera at -13200, side
        // 0, width 3000 gives left -13600, clamped to -13440 with right at -10440.
        if (markLeft < -13440) {
            markLeft = -13440;
            markRight = -13440 + teamSkills[pieceIndex][0];
        } else if (markRight > 13440) {
            markLeft = 13440 - teamSkills[pieceIndex][0];
            markRight = 13440;
        }
        boundsLocked = locked;
    }


    private static final void setMarkingBox(int left, int top, int width, int height, boolean locked) {
        if (boundsLocked) {
            return;
        }
        markLeft = left;
        markRight = left + width;
        markTop = top;
        markBottom = top - height;
        if (markLeft < -13440) {
            markLeft = -13440;
            markRight = -13440 + width;
        } else if (markRight > 13440) {
            markLeft = 13440 - width;
            markRight = 13440;
        }
        boundsLocked = locked;
    }


    private static final void unlockMarkingZone() { boundsLocked = false; }


    /** Sets (cellCenterX, cellCenterY) = world-coordinate centre of grid cell `cell`. */
    public static final void setCellCenter(int cell) {
        // The board has 32 columns of 896 and 16 rows of 1243, with the column in the low 5 bits
        // and row 0 at the top. Example: cell 33 is column 1, row 1, centred at (-12992, 8080).
        cellCenterX = (cell & 0x1F) * 896 - 14336 + 448;
        cellCenterY = 9944 - (cell >> 5) * 1243 - 621;
    }


    /** Returns the grid cell index for a world-coordinate position, or -1 if off-board. */
    public static final int cellIndexAt(int x, int y) {
        // Division rounds toward zero, so a point just past the left or top edge is kept off-board.
        int col = 14336 + x < 0 ? -1 : (14336 + x) / 896;
        int row = 9944 - y < 0 ? -1 : (9944 - y) / 1243;
        // Valid cells are 0..511, so cellPressure and cellOccupancy need 512 entries.
        return (col < 0 || col >= 32 || row < 0 || row >= 16) ? -1 : col + (row << 5);
    }


    /**
     * Finds the piece of a side nearest the camera focus, skipping pieces whose flags
     * match {@code mask}; retries once with {@code ~mask} when none qualifies.
     */
    private static final Creature findNearestPlayer(int side, int mask, boolean useOrigin, boolean recurse) {
        int sideStart;
        if (side == 0) {
            sideStart = 0;
        } else {
            sideStart = 11;
        }
        boolean skipBanner = (mask & 256) != 0;
        boolean skipDefault  = (mask & 512) != 0;
        Creature best = null;
        // 8388607 (2^23 - 1) marks "nothing found"; a piece at that distance or more is never
        // chosen.
        int bestDist = 8388607;
        // Each side owns 11 consecutive sprites. The scan runs from the highest index down, and
        // only a strictly smaller distance replaces the best, so ties keep the higher index.
        int cursor = sideStart + 11;
        while (true) {
            int next = cursor;
            cursor = next - 1;
            if (next <= sideStart) {
                break;
            }
            Creature candidate = footballers[cursor];
            if ((candidate.formationRole & mask) != 0) {
                continue;
            }
            if (candidate.inactive) {
                continue;
            }
            if (skipBanner && candidate == userPlayer) {
                continue;
            }
            if (skipDefault && candidate == ballHolder) {
                continue;
            }
            int camX = CameraController.posX;
            int camY = CameraController.posY;
            int dx;
            int dy;
            if (useOrigin) {
                dx = camX - candidate.posX;
                dy = camY - candidate.posY;
            } else {
                dx = camX - candidate.baseX;
                dy = camY - candidate.baseY;
            }
            int dist = FixedMath.approxLength2(dx, dy);
            if (! (dist < bestDist)) {
                continue;
            }
            bestDist = dist;
            best = candidate;
        }
        if (best == null && recurse) {
            // The retry inverts every mask bit, including 256 and 512. A mask without those bits
            // therefore makes the retry skip userPlayer and ballHolder, and it accepts only
            // pieces whose formationRole bits all lie inside the original mask.
            best = findNearestPlayer(side, ~mask, useOrigin, false);
        }
        return best;
    }


    /**
     * Returns count slots, nearest first, using findNearestPlayer's filters. A shortfall is filled
     * by one retry with ~mask, and any slot neither pass fills stays null.
     */
    private static final Creature[] findNearestPlayers(int side, int count, int mask, boolean useOrigin, boolean recurse) {
        Creature[] nearest = new Creature[count];
        int[] dists = new int[count];
        int sideStart;
        if (side == 0) {
            sideStart = 0;
        } else {
            sideStart = 11;
        }
        boolean skipBanner = (mask & 256) != 0;
        boolean skipDefault  = (mask & 512) != 0;
        int filled = 0;
        dists[0] = 8388607;
        int cursor = sideStart + 11;
        while (true) {
            int next = cursor;
            cursor = next - 1;
            if (next <= sideStart) {
                break;
            }
            Creature candidate = footballers[cursor];
            if ((candidate.formationRole & mask) != 0) {
                continue;
            }
            if (candidate.inactive) {
                continue;
            }
            if (skipBanner && candidate == userPlayer) {
                continue;
            }
            if (skipDefault && candidate == ballHolder) {
                continue;
            }
            if (filled < count) { filled++; }
            int camX = CameraController.posX;
            int camY = CameraController.posY;
            int dx;
            int dy;
            if (useOrigin) {
                dx = camX - candidate.posX;
                dy = camY - candidate.posY;
            } else {
                dx = camX - candidate.baseX;
                dy = camY - candidate.baseY;
            }
            int dist = FixedMath.approxLength2(dx, dy);
            // insertion into the sorted list, shifting farther entries down
            int j = filled;
            while (true) {
                int position = j;
                j = position - 1;
                if (position <= 0 || ! (dist < dists[j])) {
                    break;
                }
                // When the list is full, the last entry drops off instead of being shifted.
                if (j + 1 < count) {
                    dists[j + 1] = dists[j];
                    nearest[j + 1] = nearest[j];
                }
                dists[j] = dist;
                nearest[j] = candidate;
            }
        }
        if (filled < count && recurse) {
            int remaining = count - filled;
            Creature[] extra = findNearestPlayers(side, remaining, ~mask, useOrigin, false);
            for (int k = 0; k < remaining; k++)
                nearest[filled++] = extra[k];
        }
        return nearest;
    }


    private static final void updatePassTargets() {
        // Targets exist only while ballHolder's side holds flag 5 from predictInterception.
        if (ballHolder == null || interceptStats[ballHolder.side][5] == 0) {
            userPassTarget = null;
            cpuPassTarget = null;
            targetHoldTicks = 0;
            return;
        }

        if (userPlayer != null && ballHolder.side == playerSide) {
            int planResult;
            // A target is kept for up to 16 calls while planKick returns 0 or 3. Any other
            // result, or a target that is userPlayer, forces a new search.
            if (targetHoldTicks != 0 && userPassTarget != null && userPassTarget != userPlayer
                    && ((planResult = userPlayer.planKick(userPassTarget.leadX, userPassTarget.leadY, 0, 0, 400, true)) == 0 || planResult == 3)) {
                targetHoldTicks--;
                return;
            }
            userPassTarget = userPlayer.findReceiver(0, 400, false, true);
        } else {
            // The fallback target is likewise kept for 16 calls unless it is ballHolder.
            if (targetHoldTicks != 0 && cpuPassTarget != null && cpuPassTarget != ballHolder) {
                targetHoldTicks--;
                return;
            }
            cpuPassTarget = ballHolder.findReceiver(1100, 400, true, false);
        }
        targetHoldTicks = 16;
    }


    private static final void predictInterception() {
        interceptors[0] = null;
        interceptors[1] = null;

        if (currentState != 2 && currentState != 6) {
            // Outside states 2 and 6 no path is sampled, and activeSide simply gets the flag.
            interceptStats[activeSide][5] = 1;
            interceptStats[otherSide][5] = 0;
            return;
        }
        int[] statsA = interceptStats[0];
        int[] statsB = interceptStats[1];

        // Index 3 holds the contact tick and index 4 the distance. 8388607 means no contact, so a
        // side without one loses the final comparison; if neither side finds one, the own side
        // wins the tie.
        statsA[3] = 8388607;
        statsB[3] = 8388607;
        statsA[4] = 8388607;
        statsB[4] = 8388607;

        int tick = 0;
        int sqThreatA = 240;
        int sqThreatB = 240;

        int sqPiece = teamSkills[playerSide][13];
        int frozenMask = 0;
        int remaining = footballers.length;
        while (true) {
            int index = remaining;
            remaining = index - 1;
            if (index <= 0) {
                break;
            }
            if (footballers[remaining].inactive) {
                // Masks keep one bit per sprite index, so footballers.length must be 32 or less.
                frozenMask |= 1 << remaining;
            }
        }

        // step along the sampled path until both sides have a nearest unit
        while (interceptors[0] == null || interceptors[1] == null) {
            tick++;
            if (CameraController.predictAhead(tick) != 0) {
                break;
            }

            // Reach grows each step by 93 for units without formationRole bit 1 and by
            // teamSkills[playerSide][13] for the others. Example: at tick 3 an unflagged unit
            // reaches 240 + 3 * 93 = 519, or 519 - 279 = 240 when traceZ is between 482 and 552.
            sqThreatA += 93;
            sqThreatB += sqPiece;

            int trapX = CameraController.traceX;
            int trapY = CameraController.traceY;
            int trapZ = CameraController.traceZ;

            int slot = footballers.length;
            while (true) {
                int index = slot;
                slot = index - 1;
                if (index <= 0) {
                    break;
                }
                if ((frozenMask & 1 << slot) != 0) {
                    continue;
                }

                Creature member = footballers[slot];
                int limit2D;
                if ((member.formationRole & 1) == 0) {
                    // Up to height 481 the full reach applies. Above that a reduced reach applies,
                    // up to 552 for unflagged units and 713 for flagged ones; higher points are
                    // ignored for that unit.
                    if (trapZ <= 481) {
                        limit2D = sqThreatA;
                    }
                    else if (trapZ > 552) {
                        continue;
                    }
                    else {
                        limit2D = sqThreatA - 279;
                    }
                } else {
                    if (trapZ <= 481) {
                        limit2D = sqThreatB;
                    }
                    else if (trapZ > 713) {
                        continue;
                    }
                    else {
                        limit2D = sqThreatB - 558;
                    }
                }

                int side = member.side;
                int[] stats = interceptStats[side];
                int dist2D = FixedMath.approxLength2(member.posX - trapX, member.posY - trapY);
                if (dist2D > limit2D) {
                    // out of reach: after 40 steps the closest one is taken anyway
                    if (tick >= 40 && dist2D < stats[4]) {
                        interceptors[side]  = member;
                        stats[3] = tick;
                        stats[4] = dist2D;
                        stats[0]  = trapX;
                        stats[1]  = trapY;
                        stats[2]  = trapZ;
                    }
                } else if (dist2D < stats[4]) {
                    interceptors[side]  = member;
                    stats[3] = tick;
                    stats[4] = dist2D;
                    stats[0]  = trapX;
                    stats[1]  = trapY;
                    stats[2]  = trapZ;
                    if (interceptors[1 - side] != null)
                        break;
                } else {
                    // the recorded unit is moving away; stop checking it
                    if (interceptors[side] == member)
                        frozenMask |= 1 << slot;
                }
            }

            if (tick >= 40) {
                break;
            }
        }

        int side;
        int[] ownStats;
        int[] otherStats;
        if (ballHolder != null) {
            side = ballHolder.side;
            ownStats  = interceptStats[side];
            otherStats    = interceptStats[1 - ballHolder.side];
        } else {
            side = activeSide;
            ownStats  = interceptStats[side];
            otherStats    = interceptStats[otherSide];
        }

        // The side with the earlier contact tick gets flag 5. A tie goes to ballHolder's side, or
        // to activeSide when there is no ballHolder. The other side's flag is always cleared.
        if (ownStats[3] <= otherStats[3]) {
            ownStats[5] = 1;
            setKickoffTeam(side, false);
        } else {
            ownStats[5] = 0;
        }
        otherStats[5] = 0;
    }


    private static final void updateCrossTarget(int side) {
        Creature nearest = interceptors[side];
        if (nearest == null) {
            crossTargets[side] = null;
            return;
        }

        int nearestX = nearest.posX;
        int nearestY = nearest.posY;
        // No threat unit is chosen while the nearest unit has |y| < 5161, or has not reached x
        // 6400 (side 0) or -6400 (side 1).
        if (nearestY > -5161 && nearestY < 5161 || side == 0 && nearestX < 6400 || side == 1 && nearestX > -6400) {
            crossTargets[side] = null;
            return;
        }

        byte[] cornerA = pressureOrder[side];
        int targetX;
        if (side == 0) {
            targetX = 10624;
        } else {
            targetX = -10624;
        }

        // The target point sits at x ±10624, with y moved 8704 toward zero. Example: nearestY -7000
        // gives targetY 1704.
        int targetY;
        if (nearestY < 0) {
            targetY = nearestY + 8704;
        } else {
            targetY = nearestY - 8704;
        }

        int slot = 0;
        while (true) {
            if (slot >= 11) {
                break;
            }
            Creature member = footballers[cornerA[slot]];
            if (member.inactive) {
                // Dead units carry cell -1, so they sort to the end of pressureOrder; the scan stops
                // at the first one.
                break;
            }
            if (FixedMath.maxAbs(member.posX - targetX, member.posY - targetY) < 3072) {
                crossTargets[side] = member;
                return;
            }
            slot++;
        }
        crossTargets[side] = nearest;
    }


    private static final void updateMarking(boolean force) {
        // Runs when otherSide has changed, when forced, or on every 16th frame.
        if (markingSide != otherSide || force || (GameCanvas.frameCounter & 15) == 0) {
            markingSide = otherSide;
            int ownBase;
            int otherBase;
            if (markingSide == 0) {
                ownBase = 0;
                otherBase = 11;
            } else {
                ownBase = 11;
                otherBase = 0;
            }

            if (markingSide == 0) {
                setMarkingZone(markingSide, 1, false);
            } else {
                setMarkingZone(markingSide, 0, false);
            }

            /* clear current assignments */
            int remaining = footballers.length;
            while (true) {
                int index = remaining;
                remaining = index - 1;
                if (index <= 0) {
                    break;
                }
                footballers[remaining].linkedUnit = null;
            }

            Creature carrier;
            // The carrier is ballHolder only when it is side (1 - markingSide)'s recorded nearest unit.
            // For markingSide 0 it must also be left of teamLines[0][2]; for markingSide 1 it must be
            // at or right of teamLines[1][2]. It is linked first, with the side test, so it
            // gets first pick.
            if (ballHolder != null && ballHolder == interceptors[1 - markingSide]
                    && ((markingSide == 1) ^ (ballHolder.posX < teamLines[markingSide][2]))) {
                carrier = ballHolder;
                assignMarker(ownBase, carrier, true, true);
            } else {
                carrier = null;
            }

            // Ordinary units are reach-checked only in state 2; the carrier always is.
            boolean allowOverForward = currentState == 2;
            int i = 11;
            while (true) {
                int previous = i;
                i = previous - 1;
                if (previous <= 0) {
                    break;
                }
                Creature member = footballers[otherBase + i];
                if ((member.formationRole & 1) != 0) {
                    continue;
                }
                if (member.posX < markLeft || member.posX > markRight
                        || member.posY < markBottom || member.posY > markTop) {
                    continue;
                }
                if ((member.offsideFlags & 1) != 0) {
                    continue;
                }
                if (member.inactive) {
                    continue;
                }
                if (member == carrier) {
                    continue;
                }

                assignMarker(ownBase, member, allowOverForward, false);
            }

            // Only the carrier's end of its first link is cleared. The first partner still points
            // at the carrier, so it is skipped when the carrier is linked again here, this time
            // without the side test.
            if (carrier != null) {
                carrier.linkedUnit = null;
                assignMarker(ownBase, carrier, true, false);
            }
        }
    }


    private static final void assignMarker(int baseIndex, Creature anchor, boolean checkReach, boolean sameSide) {
        int bestDist = 8388607;

        for (int i = 0; i < 11; i++) {
            Creature candidate = footballers[baseIndex + i];
            if (candidate.currentAction == 17
                && candidate.linkedUnit == null
                && (candidate.formationRole & 1) == 0
                && !candidate.inactive
                && (!sameSide || (candidate.side == 1) == (candidate.posX > anchor.posX))) {

                if (checkReach) {
                    int dx = anchor.posX - candidate.baseX;
                    int dy = anchor.posY - candidate.baseY;
                    // Reach is a box around the candidate's baseX/baseY point, with
                    // markRangeX() as the horizontal half-width and markRangeY() as the vertical
                    // one.
                    if (FixedMath.abs(dx) > candidate.markRangeX() || FixedMath.abs(dy) > candidate.markRangeY()) {
                        continue;
                    }
                }

                int candidateDist = FixedMath.approxLength2(anchor.posX - candidate.posX, anchor.posY - candidate.posY);
                if (!(candidateDist < bestDist)) {
                    continue;
                }

                // Unlinking the previous partner keeps each pair pointing at each other, and the
                // anchor ends up with its nearest candidate.
                if (anchor.linkedUnit != null) {
                    anchor.linkedUnit.linkedUnit = null;
                }
                anchor.linkedUnit = candidate;
                candidate.linkedUnit = anchor;
                bestDist = candidateDist;
            }
        }
    }


    /** Steps through the active side's units, starting from the cycle counter, and returns the next living one. */
    private static Creature nextPenaltyTaker() {
        int base;
        if (activeSide == 0) {
            base = 0;
        } else {
            base = 11;
        }
        // Example: shootoutRound 3 gives 8, decremented to 7 before the first read, so footballers[base
        // + 7] is tried first. The loop ends only once a living unit is found.
        int slotIndex = 11 - (shootoutRound % 11);
        Creature slot;
        do {
            if (slotIndex == 0) {
                slotIndex = 10;
            } else {
                slotIndex--;
            }
        } while ((slot = footballers[slotIndex + base]).inactive);
        return slot;
    }


    private static final void startCelebration() {
        Creature.setSpeedCap(125);

        if (currentState == 13) {
            // In state 13, celebrationX is ±6720 by the leader's x sign, with x 0 counting as positive.
            Creature.celebrationLeader = findNearestPlayer(playerSide, 1, true, true);
            int remaining = footballers.length;
            while (true) {
                int index = remaining;
                remaining = index - 1;
                if (index <= 0) {
                    break;
                }
                if ((footballers[remaining].formationRole & 1) == 0) {
                    footballers[remaining].pickCelebration();
                    footballers[remaining].setAction(37, false);
                }
            }

            if (Creature.celebrationLeader.posX < 0)
                Creature.celebrationX = -6720;
            else
                Creature.celebrationX = 6720;

            Creature.celebrationY = 8704;

            return;
        }

        // bit 2 of eventFlags selects which side provides the leader
        if (((eventFlags & 4) == 0) ^ (ballHolder.side == 1)) {
            Creature.celebrationLeader = ballHolder;
        } else if (lastKicker != null && (((eventFlags & 4) == 0) ^ (lastKicker.side == 1))) {
            Creature.celebrationLeader = lastKicker;
        } else {
            Creature.celebrationLeader = findNearestPlayer(1 - ballHolder.side, 1, true, true);
        }

        Creature.celebrationLeader.pickCelebration();
        Creature.celebrationLeader.setAction(37, false);
        Creature[] neighbors = findNearestPlayers(Creature.celebrationLeader.side, 4, 1, true, true);

        int slot = neighbors.length;
        while (true) {
            int index = slot;
            slot = index - 1;
            if (index <= 0) {
                break;
            }
            neighbors[slot].celebrationVariant = Creature.celebrationLeader.celebrationVariant;
            neighbors[slot].setAction(37, false);
        }

        // Example: column 0 gives footballers 12..21, and column 11 gives footballers 1..10.
        int lo = 11 - Creature.celebrationLeader.spriteBase;
        lo++;
        int hi = 11 - Creature.celebrationLeader.spriteBase + 11;
        while (true) {
            int index = hi;
            hi = index - 1;
            if (index <= lo)
                break;
            footballers[hi].setAction(37, false);
        }

        // Outside celebrationVariant 0, y is ±7904 by the leader's sign, with y 0 counting as negative.
        if (Creature.celebrationLeader.celebrationVariant == 0)
            Creature.celebrationY = Creature.celebrationLeader.posY;
        else if (Creature.celebrationLeader.posY > 0)
            Creature.celebrationY = 7904;
        else
            Creature.celebrationY = -7904;

        if (Creature.celebrationLeader.posX < -11840) {
            Creature.celebrationX = -11840;
        } else if (Creature.celebrationLeader.posX > 11840) {
            Creature.celebrationX = 11840;
        } else {
            Creature.celebrationX = Creature.celebrationLeader.posX;
        }

        Creature.celebrationSpread = 0;
    }


    // Reset the lead unit and the opposing first unit.

    private static final void placePenaltyKick(Creature lead) {
        if (activeSide == 0) {
            viewX = 11904;
            CameraController.setPosition(10624, 0, 36, true);
        } else {
            viewX = -11904;
            CameraController.setPosition(-10624, 0, 36, true);
        }
        viewY = 0;

        followedPlayer = null;

        // This is a new array, so earlier references keep the previous values.
        cameraTarget = new int[2];
        cameraTarget[0] = viewX;
        cameraTarget[1] = viewY;

        Creature.setSpeedCap(93);

        Creature enemy = footballers[otherSide * 11];
        if (activeSide == 0) {
            // The lead stands 512 from the camera toward the centre, and the enemy stands on the
            // ±13440 edge used by the lane clamp.
            lead.posX = CameraController.posX - 512;
            lead.posY = 256;
            lead.heading = 0;
            enemy.posX = 13440;
            enemy.posY = 0;
            enemy.heading = 128;
        } else {
            lead.posX = CameraController.posX + 512;
            lead.posY = 256;
            lead.heading = 128;
            enemy.posX = -13440;
            enemy.posY = 0;
            enemy.heading = 0;
        }

        interceptors[activeSide] = lead;
        interceptors[otherSide] = enemy;

        if (lead.side == playerSide) {
            lead.setAction(7, true);
            enemy.setAction(36, true);
            selectUserPlayer(lead);
        } else {
            lead.setAction(28, true);
            enemy.setAction(11, true);
            selectUserPlayer(enemy);
        }

        Creature.setBaseFlags(66, 0);
        Creature.setBaseFlags(66, 1);
    }


    // Copy a unit's state into its replacement and put it in place.

    private static final Creature substitutePlayer(Creature piece) {
        // piece.leader must be set. It is detached below so the replacement does not chain.
        Creature copy = piece.substitutionPartner;
        copy.slot = piece.slot;
        copy.formationRole = piece.formationRole;
        copy.posX = piece.posX;
        copy.posY = piece.posY;
        copy.baseX = piece.baseX;
        copy.baseY = piece.baseY;

        // Copying gridCell means the next updateGridOccupancy sees no cell change for the
        // replacement, so its cell is not weighted or counted a second time.
        copy.gridCell = piece.gridCell;
        copy.routeStep = piece.routeStep;
        copy.substitutionState = 0;
        copy.substitutionPartner = null;

        if ((copy.formationRole & 1) != 0) {
            copy.setAction(32, true);
        } else {
            // Action 17 is the one assignMarker requires, so a replacement without formationRole bit 1 can
            // be linked on the next refresh.
            copy.setAction(17, true);
        }
        copy.faceBall();
        piece.animation = null;

        copy.initModel();

        footballers[copy.slot + copy.spriteBase] = copy;
        GameCanvas.swapSlots(piece.squadIndex, copy.squadIndex);

        return copy;
    }


    // Called each frame to propagate cell pressure.

    private static final void updateGridOccupancy() {
        /* --- propagate position changes as wave updates --- */
        int remaining = footballers.length;
        while (true) {
            int index = remaining;
            remaining = index - 1;
            if (index <= 0) {
                break;
            }
            Creature member = footballers[remaining];
            int newCell;
            if (member.inactive) {
                // A dead unit moves to cell -1, which removes its weight and occupancy exactly
                // once.
                newCell = -1;
            } else {
                newCell = cellIndexAt(member.posX, member.posY);
            }
            int oldCell = member.gridCell;
            if (newCell != oldCell) {
                // Flagged units weigh 16 and others 3. Side 0 passes +weight for its new cell and
                // -weight for its old one; side 1 does the opposite.
                int weight = (member.formationRole & 1) != 0 ? 16 : 3;

                if (member.side == 0) {
                    propagateWave(oldCell, (short) (-weight));
                    propagateWave(newCell, (short) weight);
                } else {
                    propagateWave(oldCell, (short) weight);
                    propagateWave(newCell, (short) (-weight));
                }

                if (oldCell != -1)
                    cellOccupancy[oldCell]--;
                if (newCell != -1)
                    cellOccupancy[newCell]++;

                member.gridCell = newCell;
            }
        }

        /* --- update the camera's cell --- */
        int cameraCell = cellIndexAt(CameraController.posX, CameraController.posY);
        // The camera carries a weight of 32, which moves only when its cell changes.
        if (cameraCell != CameraController.sectorId) {
            applyWave(CameraController.sectorId, (short) -32);
            applyWave(cameraCell, (short) 32);
            CameraController.sectorId = cameraCell;
        }

        /* --- order each side's units by the pressure of their cells --- */
        int used = 0;                           // bitmask of already-assigned units
        short[] bestPressure = new short[2];
        int[] bestCandidate = new int[2];

        for (int col = 0; col < 11; col++) {
            bestCandidate[0] = -1;
            bestCandidate[1] = -1;

            int slot = footballers.length;
            while (true) {
                int index = slot;
                slot = index - 1;
                if (index <= 0) {
                    break;
                }
                if ((used & 1 << slot) != 0) {
                    continue;
                }

                int memberSide = footballers[slot].side;
                short pressure;
                int cell = footballers[slot].gridCell;
                if (cell != -1) {
                    pressure = cellPressure[cell];
                } else if (memberSide == 0) {
                    pressure = -32767;
                } else {
                    pressure = 32767;
                }

                // Side 0 keeps the unit with the highest pressure and side 1 the one with the
                // lowest. On a tie, side 0 keeps the earlier-visited (higher) index and side 1
                // takes the later one. Units with no cell get the extreme value for their side, so
                // dead units sort to the end of the order.
                if (bestCandidate[memberSide] != -1 && pressure > bestPressure[memberSide] == (memberSide == 1))
                    continue;

                bestPressure[memberSide] = pressure;
                bestCandidate[memberSide] = slot;
            }

            pressureOrder[0][col] = (byte) bestCandidate[0];
            pressureOrder[1][col] = (byte) bestCandidate[1];

            // Each round takes one unit per side, so after 11 rounds pressureOrder lists each side's
            // units in pressure order.
            used |= 1 << bestCandidate[0] | 1 << bestCandidate[1];
        }
    }

	// Looks for a free cell ahead of the carrier that a support player can run into
	private static final void findForwardCell(int supporter)
	{
		int team = ballCarrier.side;
		int cell;
		int column = (cell = ballCarrier.gridCell) & 0x1f;
		int row = cell >> 5;
		int xSign;
		if (team == 0) {
			xSign = 1;
		} else {
			xSign = -1;
		}
		int ySign;
		if (supporter == 0) {
			ySign = 1;
		} else {
			ySign = -1;
		}
		int line = offsideColumns[team];
		int length = runOffsets.length;
		// Each pass takes one dx,dy pair from the end of the table; both tables hold 7 pairs, so
		// at most 7 candidates are tried.
		while (length >= 2)
		{
			int dy;
			int dx;
			int from;
			// Within 3 columns of the offside column, or with flag 0x10 on the supporter, offsets
			// are taken from the offside column on the carrier's row instead of from the carrier.
			if (column + 3 > line && team == 0 || column - 3 < line && team == 1 || (supportPlayers[supporter].formationRole & 0x10) != 0)
			{
				dy = ySign * offsideRunOffsets[--length];
				dx = xSign * offsideRunOffsets[--length];
				from = (cell & ~0x1f) + line;
			}
			else
			{
				dy = ySign * runOffsets[--length];
				dx = xSign * runOffsets[--length];
				from = cell;
			}
			int target;
			// Cells form a grid 32 columns wide (cell >> 5 is the row). 32..479 keeps targets in
			// rows 1 to 14, and the row check rejects a dx that wrapped into a neighbouring row.
			// The XOR accepts a free cell that is not the supporter's, or the supporter's own cell
			// while it is marked occupied.
			if ((target = from + dx + (dy << 5)) >= 32 && target <= 479 && target >> 5 == row + dy
					&& ((cellOccupancy[target] == 0 ? 1 : 0) ^ (target == supportPlayers[supporter].gridCell ? 1 : 0)) != 0)
			{
				int targetColumn = target & 0x1f;
				// setCellCenter has to run before planKick, which is given cellCenterX and
				// cellCenterY.
				setCellCenter(target);
				// The column must lie strictly on the carrier's side of the offside column (below
				// it for team 0, above it for team 1), so the run never ends offside.
				if (targetColumn != line && ((targetColumn < line ? 1 : 0) ^ (team != 0 ? 1 : 0)) != 0
						&& ballCarrier.planKick(cellCenterX, cellCenterY, 0, 0, 400, false) == 0 && ballCarrier.hasClearLine(1024))
				{
					supportCells[supporter] = target;
					return;
				}
			}
		}
	}


	// Picks the best free cell in the area in front of goal for a support player
	private static final void findCrossCell(int supporter)
	{
		// 185 is row 5 column 25 and 163 is row 5 column 3; supporter 1 starts 96 cells, three
		// rows, further on.
		int start;
		if (ballCarrier.side == 0) {
			start = 185;
		} else {
			start = 163;
		}
		if (supporter != 0) {
			start += 96;
		}
		for (int row = 0; 3 != row; row++)
		{
			for (int col = 0; 4 != col; col++)
			{
				int cell = start + col + (row << 5);
				int current = supportCells[supporter];
				// A free cell wins when it scores higher than the current choice for team 0, or
				// lower for team 1; equal scores never replace it. The break leaves only the
				// column loop, so each row adds at most one change. The earlier choice stays as
				// the baseline, since supportCells is not cleared here.
				if (cellOccupancy[cell] == 0 && (current == -1
						|| cellPressure[cell] != cellPressure[current] && ((cellPressure[cell] > cellPressure[current] ? 1 : 0) ^ (ballCarrier.side != 0 ? 1 : 0)) != 0))
				{
					supportCells[supporter] = cell;
					break;
				}
			}
		}
	}


	private static final void updateSupportPlayers()
	{
		int previousTeam;
		if (ballCarrier != null) {
			previousTeam = ballCarrier.side;
		} else {
			previousTeam = -1;
		}
		// A controller whose slot 5 holds 1 becomes the carrier ahead of bannerFont, controller 0
		// first.
		if (interceptStats[0][5] == 1) {
			ballCarrier = interceptors[0];
		} else if (interceptStats[1][5] == 1) {
			ballCarrier = interceptors[1];
		} else {
			ballCarrier = ballHolder;
		}
		if (ballCarrier != null && currentState != 1 && (ballCarrier.formationRole & 1) == 0)
		{
			// Cells chosen for the other team are dropped when possession changes sides.
			if (ballCarrier != null && previousTeam != ballCarrier.side)
			{
				supportCells[0] = -1;
				supportCells[1] = -1;
			}
			supportPlayers = findNearestPlayers(ballCarrier.side, 2, 579, true, true);
			if (supportPlayers[1] != null && supportPlayers[0] != null)
			{
				// Entries at (spriteBase + slot) * 2 + 1 are compared; afterwards supportPlayers[0]
				// has the larger or equal value.
				if (Creature.formationPoints[(ballCarrier.spriteBase + supportPlayers[0].slot << 1) + 1] < Creature.formationPoints[(ballCarrier.spriteBase + supportPlayers[1].slot << 1) + 1])
				{
					Creature swap = supportPlayers[0];
					supportPlayers[0] = supportPlayers[1];
					supportPlayers[1] = swap;
				}
				int wing;
				if (ballCarrier.posY > 5161 && (ballCarrier.side == 0 && ballCarrier.posX > 3072 || ballCarrier.side == 1 && ballCarrier.posX < -3072)) {
					wing = 0;
				} else if (ballCarrier.posY < -5161 && (ballCarrier.side == 0 && ballCarrier.posX > 3072 || ballCarrier.side == 1 && ballCarrier.posX < -3072)) {
					wing = 1;
				} else {
					wing = -1;
				}
				int index = 2;
				while (true)
				{
					int current = index;
					index = current - 1;
					if (current <= 0) {
						return;
					}
					// The player highlighted for that side gets no new cell; its previous cell is
					// kept.
					if (ballCarrier.side == playerSide && supportPlayers[index] != userPassTarget || ballCarrier.side == 1 - playerSide && supportPlayers[index] != cpuPassTarget)
					{
						if (wing == -1) {
							findForwardCell(index);
						} else {
							findCrossCell(index);
						}
					}
					if (supportCells[index] == -1) {
						supportPlayers[index] = null;
					}
				}
			}
			return;
		}
		supportPlayers[0] = null;
		supportPlayers[1] = null;
		supportCells[0] = -1;
		supportCells[1] = -1;
	}


	/**
	 * Works on the eleven players of the non-user team: indices 11..21 when playerSide is 0,
	 * otherwise 0..10.
	 */
	public static final void refreshTeamPlayers(boolean allActive, boolean resetActions)
	{
		int offset;
		if (playerSide == 0) {
			offset = 11;
		} else {
			offset = 0;
		}
		for (int i = 0; i < 11; i++)
		{
			Creature player = footballers[i + offset];
			if (!allActive && i >= GameCanvas.buttonIndex)
			{
				player.inactive = true;
			}
			else if (player.inactive)
			{
				player.inactive = false;
				if (resetActions)
				{
					if (player.currentAction == -1)
					{
						// A reactivated player resumes its queued action unless none is queued or
						// it is 38 or 19; then it gets 32 with flag bit 1 set, else 17.
						if (player.previousAction != -1 && player.previousAction != 38 && player.previousAction != 19) {
							player.setAction(player.previousAction, true);
						} else if ((player.formationRole & 1) != 0) {
							player.setAction(32, true);
						} else {
							player.setAction(17, true);
						}
					}
					if (player.previousAction == -1)
					{
						player.posX = player.baseX;
						player.posY = player.baseY;
					}
				}
			}
		}
	}


	// Copies the chosen lineup onto the pitch and collects substitution messages
	private static final void applyLineup(int team)
	{
		int lineupOffset;
		int playerOffset;
		if (team == 0)
		{
			lineupOffset = 0;
			playerOffset = 0;
		}
		else
		{
			lineupOffset = 16;
			playerOffset = 11;
		}
		int[][] saved = new int[11][];
		int count = 0;
		// Names are stored in pairs, so at most three substitutions fit.
		String[] names = new String[6];
		for (int i = 0; i < 11; i++)
		{
			Creature player = GameCanvas.squadPlayers[i + lineupOffset];
			Creature onPitch = footballers[i + playerOffset];
			if (player != onPitch)
			{
				// The incoming player's state is stored under its old slot, so the player who
				// later takes that slot inherits it; a reordered lineup thus swaps positions.
				if (i < 10)
				{
					int[] state;
					(state = new int[6])[0] = player.formationRole;
					state[1] = player.posX;
					state[2] = player.posY;
					state[3] = player.baseX;
					state[4] = player.baseY;
					state[5] = player.gridCell;
					saved[player.slot] = state;
				}
				int oldFlags = player.formationRole;
				int[] state;
				if ((state = saved[i]) == null)
				{
					player.formationRole = onPitch.formationRole;
					player.posX = onPitch.posX;
					player.posY = onPitch.posY;
					player.baseX = onPitch.baseX;
					player.baseY = onPitch.baseY;
					player.gridCell = onPitch.gridCell;
				}
				else
				{
					player.formationRole = state[0];
					player.posX = state[1];
					player.posY = state[2];
					player.baseX = state[3];
					player.baseY = state[4];
					player.gridCell = state[5];
				}
				player.slot = i;
				// Status 2 players are not placed in players[] and fall through to be reported as
				// substitutions.
				if (player.substitutionState != 2)
				{
					footballers[i + playerOffset] = player;
					if ((player.formationRole & 1) != 0)
					{
						player.initModel();
						player.setAction(32, true);
						continue;
					}
					if ((oldFlags & 1) != 0)
					{
						player.initModel();
						player.setAction(17, true);
					}
					continue;
				}
			}
			if (player.substitutionState == 2)
			{
				Creature partner = substitutePlayer(player);
				names[count++] = player.label;
				names[count++] = partner.label;
			}
		}
		if (count > 0 && matchPeriod != 4 && matchPeriod != 5)
		{
			messageLines = new String[count];
			// With count 4 and names [a, pa, b, pb], the messages become [pa, pb, a, b].
			int half = count >> 1;
			for (int i = 0; i < half; i++)
			{
				messageLines[i] = names[(i << 1) + 1];
				messageLines[i + half] = names[i << 1];
			}
			messageTimer = 48;
		}
	}


	public static final void updateTactics(boolean fromScore)
	{
		int other = 1 - playerSide;
		if (fromScore)
		{
			int difference;
			// The opponent's value follows the margin: 2+ behind 9, 1 behind 25, level keeps its
			// value and adds bit 0x1000, 1 ahead 38, 2+ ahead 29.
			if ((difference = scores[other] - scores[playerSide]) <= -2) {
				GameCanvas.matchTeams[other][2] = 9;
			} else if (difference == -1) {
				GameCanvas.matchTeams[other][2] = 25;
			} else if (difference == 0) {
				GameCanvas.matchTeams[other][2] |= 0x1000;
			} else if (difference == 1) {
				GameCanvas.matchTeams[other][2] = 38;
			} else {
				GameCanvas.matchTeams[other][2] = 29;
			}
		}
		// Graphics are reloaded only for a team whose loaded value differs from its setting.
		int userChanged = Creature.formationIds[playerSide] != GameCanvas.matchTeams[playerSide][2] ? 1 : 0;
		int otherChanged = Creature.formationIds[other] != GameCanvas.matchTeams[other][2] ? 1 : 0;
		if (userChanged != 0 || otherChanged != 0)
		{
			if (!fromScore) {
				GameCanvas.loadCodeTables();
			}
			GameCanvas.openResource("/s");
			GameCanvas.loadIndexData(0, 366);
			GameCanvas.closeStream();
			if (userChanged != 0) {
				Creature.loadFormation(playerSide);
			}
			if (otherChanged != 0) {
				Creature.loadFormation(other);
			}
			GameCanvas.clearBuffers();
			GameCanvas.formationData = null;
			GameCanvas.formationTable = null;
			GameCanvas.formationLines = null;
		}
	}


	private static final void updateFormationLines()
	{
		if (ballHolder == null) {
			return;
		}
		if (currentState != 0 && currentState != 1 && currentState != 10 && currentState != 6 && currentState != 9)
		{
			int team = ballHolder.side;
			int other = 1 - team;
			int[] lines = teamLines[team];
			int[] otherLines = teamLines[other];
			int ahead;
			if (team == 0) {
				ahead = CameraController.posX + 6826;
			} else {
				ahead = CameraController.posX - 6826;
			}
			// Example for team 0 with the ball at x 0: front is 6826, inside 3520..9344, so the
			// lines sit at 6826, 1706 and -3414.
			int front = limitBehind(team, limitAhead(team, ahead, 9344), 3520);
			lines[2] = front;
			if (team == 0)
			{
				lines[1] = front - 5120;
				lines[0] = front - 10240;
			}
			else
			{
				lines[1] = front + 5120;
				lines[0] = front + 10240;
			}
			int back = limitBehind(other, limitAhead(other, lines[2], teamSkills[other][5]), -9344);
			otherLines[0] = back;
			if (other == 0)
			{
				otherLines[1] = back + 3840;
				otherLines[2] = back + 7680;
			}
			else
			{
				otherLines[1] = back - 3840;
				otherLines[2] = back - 7680;
			}
			int halfWidth;
			// The half-width is at least 5802; the band then shifts to stay within y ±6656 while
			// keeping a width of 2 × halfWidth.
			if ((halfWidth = -(Creature.formationBounds[team][3] << 8) - FixedMath.abs(CameraController.posY >> 1) - FixedMath.abs(CameraController.posX >> 3)) < 5802) {
				halfWidth = 5802;
			}
			int top;
			int bottom;
			if (CameraController.posY + halfWidth >= 6656)
			{
				top = 6656;
				bottom = 6656 - (halfWidth << 1);
			}
			else if (CameraController.posY - halfWidth <= -6656)
			{
				bottom = -6656;
				top = -6656 + (halfWidth << 1);
			}
			else
			{
				bottom = CameraController.posY - halfWidth;
				top = CameraController.posY + halfWidth;
			}
			// The smaller x comes first, so the line order flips for team 1.
			if (team == 0)
			{
				Creature.placeUnits(team, lines[0], lines[2], bottom, top);
				Creature.placeUnits(other, otherLines[2], otherLines[0], bottom, top);
				return;
			}
			Creature.placeUnits(team, lines[2], lines[0], bottom, top);
			Creature.placeUnits(other, otherLines[0], otherLines[2], bottom, top);
			return;
		}
	}


	/**
	 * Caps the value at limit for team 0 and at no less than -limit for team 1.
	 */
	private static final int limitAhead(int team, int value, int limit)
	{
		if (team == 0)
		{
			if (value < limit) {
				return value;
			}
			return limit;
		}
		if (value > -limit) {
			return value;
		}
		return -limit;
	}


	/**
	 * The mirror of limitAhead: at least limit for team 0, at most -limit for team 1.
	 */
	private static final int limitBehind(int team, int value, int limit)
	{
		if (team == 0)
		{
			if (value > limit) {
				return value;
			}
			return limit;
		}
		if (value < -limit) {
			return value;
		}
		return -limit;
	}


	public static final void setKickoffTeam(int team, boolean swap)
	{
		// swap set hands the kickoff to the other team.
		if (team == 0 ^ swap)
		{
			activeSide = 0;
			otherSide = 1;
			return;
		}
		activeSide = 1;
		otherSide = 0;
	}


	private static final void setMirrored(boolean enabled)
	{
		// Sprites refresh only on a change, but the step sizes are set on every call.
		if (mirrored != enabled)
		{
			mirrored = enabled;
			Creature.mirrorFormations();
		}
		if (mirrored)
		{
			Creature.keyLeft = 8;
			Creature.keyRight = 4;
			return;
		}
		Creature.keyLeft = 4;
		Creature.keyRight = 8;
	}


	// Flags the players of a team that stand beyond the offside line
	private static final void markOffsidePlayers(int team)
	{
		int start;
		if (team == 0) {
			start = 0;
		} else {
			start = 11;
		}
		int index = start + 11;
		while (true)
		{
			int current = index;
			index = current - 1;
			if (current <= start) {
				return;
			}
			Creature player = footballers[index];
			// Bit 1 marks team 0 players with x above the line, and team 1 players at or below it.
			if (((team == 1 ? 1 : 0) ^ (player.posX > offsideLines[team] ? 1 : 0)) != 0)
			{
				player.offsideFlags |= 1;
				continue;
			}
			player.offsideFlags &= ~1;
		}
	}


	private static final void resetOffside()
	{
		offsideLines[0] = 13440;
		offsideLines[1] = -13440;
		offsideColumns[0] = 32;
		offsideColumns[1] = 0;
		int length = footballers.length;
		while (true)
		{
			int current = length;
			length = current - 1;
			if (current <= 0) {
				break;
			}
			Creature player;
			(player = footballers[length]).offsideFlags = 0;
		}
		offsidePlayer = null;
	}


	// The offside line is set by the second last defender, or by the ball if it is further back
	private static final void updateOffsideLine(int team)
	{
		// The line for a team is built from the other team's players; benched players are ignored.
		int start;
		if (team == 0) {
			start = 11;
		} else {
			start = 0;
		}
		Creature last = null;
		int lastX = 0;
		int found = 0;
		int index = start + 11;
		while (true)
		{
			int current = index;
			index = current - 1;
			if (current <= start) {
				break;
			}
			Creature defender = footballers[index];
			// Starting from x 0, the running maximum (minimum for team 1) only counts defenders
			// beyond the halfway line; found counts how often it improved.
			if (((team == 1 ? 1 : 0) ^ (lastX < defender.posX ? 1 : 0)) != 0 && !defender.inactive)
			{
				lastX = defender.posX;
				last = defender;
				found++;
			}
		}
		// With two or fewer improvements the line goes back to its reset value.
		if (found <= 2)
		{
			if (team == 0)
			{
				offsideLines[0] = 13440;
				offsideColumns[0] = 32;
				return;
			}
			offsideLines[1] = -13440;
			offsideColumns[1] = 0;
			return;
		}
		int lineX = 0;
		// Second pass: the deepest defender other than the last one found, i.e. the second last.
		int slot = start + 11;
		while (true)
		{
			int current = slot;
			slot = current - 1;
			if (current <= start) {
				break;
			}
			Creature defender;
			if ((defender = footballers[slot]) != last && ((team == 1 ? 1 : 0) ^ (lineX < defender.posX ? 1 : 0)) != 0 && !defender.inactive) {
				lineX = defender.posX;
			}
		}
		if (((team == 1 ? 1 : 0) ^ (lineX < CameraController.posX ? 1 : 0)) != 0) {
			lineX = CameraController.posX;
		}
		offsideLines[team] = lineX;
		// 896 units per column; x 0 maps to column 16, x -14336 to column 0.
		offsideColumns[team] = (14336 + lineX) / 896;
	}


	// Called when a pass is played: remembers which teammates were offside at that moment
	public static final void markPassOffside(Creature passer)
	{
		if (offsidePlayer != null) {
			return;
		}
		int length = footballers.length;
		while (true)
		{
			int current = length;
			length = current - 1;
			if (current <= 0) {
				break;
			}
			Creature player;
			// Bit 2 copies bit 1 for the passer's teammates and is cleared for everyone else,
			// including the passer.
			if ((player = footballers[length]) != passer && player.side == passer.side && (player.offsideFlags & 1) != 0)
			{
				player.offsideFlags |= 2;
				continue;
			}
			player.offsideFlags &= ~2;
		}
		offsideLines[passer.side + 2] = offsideLines[passer.side];
	}


	public static final void checkOffsideReceiver(Creature receiver)
	{
		// Only the first offside receiver is recorded, and never in game mode 34.
		if (offsidePlayer == null && GameCanvas.competitionType != 34)
		{
			if ((receiver.offsideFlags & 2) != 0) {
				offsidePlayer = receiver;
			}
			return;
		}
	}


	public static final void registerFoul(Creature shotBy, int x, int y, boolean randomize)
	{
		if (eventFlags != 0) {
			return;
		}
		if (GameCanvas.competitionType != 34) {
			culprit = shotBy;
		} else {
			// In mode 34 the shooter is always the first player of the non-user team.
			culprit = footballers[(1 - playerSide) * 11];
		}
		foulX = x;
		foulY = y;
		if (foulY > -5161 && foulY < 5161 && (culprit.side == 0 && foulX < -9216 || culprit.side == 1 && foulX > 9216)) {
			eventFlags = 512;
		} else {
			eventFlags = 1024;
		}
		// Roll 0 adds only 0x1000, rolls 1 to 5 add 0x800, and higher rolls add nothing.
		if (randomize && GameCanvas.competitionType != 34)
		{
			int roll;
			if ((roll = FixedMath.nextRandom(10)) == 0)
			{
				eventFlags |= 0x1000;
				return;
			}
			if (roll <= 5) {
				eventFlags |= 0x800;
			}
		}
	}


	// Records a goal: scorer, minute and the text shown for it
	private static final void registerGoal()
	{
		int scoringTeam;
		// Bit 4 scores for team 1 and bit 8 for team 0; with neither, nothing is recorded.
		if ((eventFlags & 4) != 0)
		{
			scoringTeam = 1;
		}
		else
		{
			if ((eventFlags & 8) == 0) {
				return;
			}
			scoringTeam = 0;
		}
		int goalIndex = scores[0] + scores[1];
		int length = scorers.length;
		// When the arrays are full they grow by five goals; goalInfo holds two bytes per goal.
		if (goalIndex >= length)
		{
			Creature[] oldScorers = scorers;
			byte[] oldInfo = goalInfo;
			scorers = new Creature[length + 5];
			goalInfo = new byte[length + 5 << 1];
			System.arraycopy(oldScorers, 0, scorers, 0, length);
			System.arraycopy(oldInfo, 0, goalInfo, 0, length << 1);
		}
		if (lastKicker != null) {
			scorers[goalIndex] = lastKicker;
		} else {
			scorers[goalIndex] = ballHolder;
		}
		int time;
		if (matchTime < periodEnd) {
			time = matchTime;
		} else {
			time = periodEnd;
		}
		// With time 480 and clockRate 45: 480 * 45 / 960 = 22, shown as 23.
		int minute = time * clockRate / 960;
		if (matchPeriod > 1) {
			minute += 90;
		}
		if (matchTime < periodEnd) {
			minute++;
		} else {
			// stoppage time
			minute |= 0x80;
		}
		goalInfo[(goalIndex << 1) + 0] = (byte) minute;
		goalInfo[(goalIndex << 1) + 1] = (byte) scoringTeam;
		goalCaption = scorers[goalIndex].label + ' ' + String.valueOf(minute & 0x7f) + " '";
		if ((minute & 0x80) != 0) {
			goalCaption = goalCaption + " +";
		}
		// When the credited player is on the other team, GameCanvas.texts[144] is appended.
		if (scoringTeam != scorers[goalIndex].side) {
			goalCaption = goalCaption + " (" + GameCanvas.labels[144] + ')';
		}
		scores[scoringTeam]++;
		// The team that conceded kicks off.
		setKickoffTeam(scoringTeam, true);
		if (scorers[goalIndex].side == playerSide) {
			userPlayer = scorers[goalIndex];
		}
	}


	// Rebuilds the caption of the last goal, in registerGoal's format, when it was dropped
	private static final void rebuildGoalCaption()
	{
		int goalIndex = scores[0] + scores[1] - 1;
		if (goalCaption != null || goalIndex < 0 || goalIndex >= scorers.length || scorers[goalIndex] == null) {
			return;
		}
		int minute = goalInfo[goalIndex << 1];
		goalCaption = scorers[goalIndex].label + ' ' + String.valueOf(minute & 0x7f) + " '";
		if ((minute & 0x80) != 0) {
			goalCaption = goalCaption + " +";
		}
		if (goalInfo[(goalIndex << 1) + 1] != scorers[goalIndex].side) {
			goalCaption = goalCaption + " (" + GameCanvas.labels[144] + ')';
		}
	}


	private static final void enterIntro()
	{
		GameCanvas.setMessage(null, 3);
		setMirrored(mirrorByOption[GameCanvas.optionTables[13][0] - 1]);
		tempBuffer = new int[150];
		kitSpriteTimers = new int[kitSpriteSpots.length >> 1];
		// lightTimers, and with it sceneryImage, exist only when this roll gives 0.
		if (FixedMath.nextRandom(lightsOdds) == 0) {
			lightTimers = new int[lightSpots.length >> 1];
		}
		GameCanvas.openResource("/u");
		gateImage = GameCanvas.loadImage(0, 144);
		if (lightTimers != null) {
			sceneryImage = GameCanvas.loadImage(144, 352);
		}
		carImage2 = GameCanvas.loadImage(496, 842);
		introFiguresImage = GameCanvas.loadImage(1338, 1346);
		GameCanvas.clearBuffers();
		shadowImage = GameCanvas.getTeamImage(1);
		int length = kitSpriteTimers.length;
		while (true)
		{
			int current = length;
			length = current - 1;
			if (current <= 0) {
				break;
			}
			kitSpriteTimers[length] = FixedMath.nextRandom(10);
		}
		viewX = introCameraPath[0];
		viewY = introCameraPath[1];
		followedPlayer = null;
		cameraTarget = new int[2];
		cameraTarget[0] = introCameraPath[2];
		cameraTarget[1] = introCameraPath[3];
		recording = false;
		historyHead = 0;
		historyLength = 0;
		phaseStep = 0;
		CameraController.setPosition(0, 0, 36, true);
		Creature.setSpeedCap(93);
		int count = footballers.length;
		while (true)
		{
			int current = count;
			count = current - 1;
			if (current <= 0) {
				break;
			}
			footballers[count].setAction(12, true);
		}
		// Keeps only the two low bits of matchFlags.
		matchFlags &= 3;
		SoundMidlet.playTrack(10, 0);
		showUserMarker = false;
		showTargetMarker = false;
	}
    public static int marginA;



    /**
     * Sub-steps by phaseStep. Steps 0, 2, 5 and 8 wait for the camera offset to come within 128
     * of cameraTarget. Steps 1, 3 and 6 wait on the first living piece of a side. Steps 4 and 7
     * hold for 64 calls and then aim at the next pair from introCameraPath. Step 9 and beyond count down
     * and end in phase 1.
     */
    private static final void updateIntro()
    {
        // actionState 2 jumps to the closing countdown at 3, and the blink starts in this same
        // call. Phase 1 follows three calls later, but only if actionState is no longer 2;
        // otherwise the countdown is reset to 3 on every call.
        if (GameCanvas.actionState == 2)
        {
            stateTimer = 3;
            phaseStep = 9;
        }
        switch (phaseStep)
        {
            case 1:
                // Only the first piece in walkOutOrder that is not dead is checked; the break ends
                // the loop whether or not it qualifies.
                for (int i = 0; i < Creature.walkOutOrder.length; i++)
                {
                    Creature pc = footballers[11 + Creature.walkOutOrder[i]];
                    if (!pc.inactive)
                    {
                        if (pc.routeStep > 1)
                        {
                            cameraTarget[0] = introCameraPath[4];
                            cameraTarget[1] = introCameraPath[5];
                            targetSpeed = 96;
                            ++phaseStep;
                        }
                        break;
                    }
                }
                return;
            case 3:
            case 6:
                // Step 3 watches side 1 (offset 11) and step 6 watches side 0 (offset 0).
                int base = phaseStep == 3 ? 11 : 0;
                for (int i = 0; i < Creature.walkOutOrder.length; i++)
                {
                    Creature pc = footballers[base + Creature.walkOutOrder[i]];
                    if (!pc.inactive)
                    {
                        if (pc.speed == 0)
                        {
                            stateTimer = 64;
                            ++phaseStep;
                        }
                        break;
                    }
                }
                return;
            case 4:
                if (stateTimer != 0)
                {
                    --stateTimer;
                    return;
                }
                cameraTarget[0] = introCameraPath[6];
                cameraTarget[1] = introCameraPath[7];
                ++phaseStep;
                return;
            case 7:
                if (stateTimer != 0)
                {
                    --stateTimer;
                    return;
                }
                cameraTarget[0] = introCameraPath[8];
                cameraTarget[1] = introCameraPath[9];
                stateTimer = 64;
                ++phaseStep;
                return;
            case 0:
            case 2:
            case 5:
            case 8:
                if (FixedMath.maxAbs(cameraTarget[0] - viewX, cameraTarget[1] - viewY) < 128)
                {
                    ++phaseStep;
                    return;
                }
                break;
            default:
                if (stateTimer != 0)
                {
                    --stateTimer;
                    // The blink starts when the countdown reaches 2, so it covers the last calls
                    // before requestState(1).
                    if (stateTimer != 2) break;
                    fadeTimer = 8;
                }
                else
                {
                    SoundMidlet.requestStop();
                    requestState(1);
                }
                break;
        }
    }

    private static final void leaveIntro()
    {
        setMirrored(FixedMath.nextRandom(2)==0);


        matchFlags |= 8;
        tempBuffer = null;
        gateImage = null;

        kitSpriteTimers = null;
        shadowImage = null;
        lightTimers = null;
        sceneryImage = null;
        carImage2 = null;
        introFiguresImage = null;

        targetSpeed = 128;
        updateTactics(false);
    }

    private static final void enterKickoff()
    {
        CameraController.setPosition(0, 0, 36, true);
        followedPlayer = null;
        cameraTarget = null;
        viewX = 0;
        viewY = 0;
        // Bit value 2 is set when a period ends. XOR with 3 clears it and flips bit value 1, so 2
        // becomes 1 and 3 becomes 0. The side order flips with it, and night mode is set to the
        // opposite of mirrored.
        if ((periodKickoffSide & 2) != 0)
        {
            periodKickoffSide ^= 3;
            setKickoffTeam(periodKickoffSide, false);
            setMirrored(mirrored==false ? true : false);
        }


        Creature.setBoundaryLine(0, -8704, 0, 8704, 0);
        Creature.setBoundaryLine(0, 8704, 0, -8704, 1);

        Creature.setMinBallDistance(2342, 0);
        Creature.setMinBallDistance(2342, 1);
        Creature.setBaseFlags(80, 0);
        Creature.setBaseFlags(80, 1);
        Creature.setSpeedCap(93);

        // Unary minus applies before the shift, so a bound of 10 gives 2560 and -2560.
        Creature.placeUnits(0, -6720, 0, Creature.formationBounds[0][3]<<8,
            -Creature.formationBounds[0][3]<<8);
        Creature.placeUnits(1, 0, 6720, Creature.formationBounds[1][3]<<8,
            -Creature.formationBounds[1][3]<<8);

        int i = footballers.length;
        while (i > 0)
        {
            footballers[--i].setAction(24, true);
            footballers[i].routeStep = 2;
        }


        Creature[] pair;
        // pair[0] is made the piece with the smaller baseY. Both entries must be non-null here.
        if ((pair=findNearestPlayers(activeSide, 2, 63, false, true))[0].baseY > pair[1].baseY)
        {
            Creature pc = pair[0];
            pair[0] = pair[1];
            pair[1] = pc;
        }
        if (playerSide==activeSide)
        {
            selectUserPlayer(pair[0]);
            userPlayer.setAction(4, true);
        }
        else
        {
            selectUserPlayer(
                findNearestPlayer(otherSide, 1, false, true)
            );
            pair[0].setAction(22, true);
        }
        pair[1].setAction(23, true);
        // This runs only when both pieces exist and neither has formationRole bit value 1. They are
        // placed at ±2854 in baseY, with a baseX sign that follows the side: negative for side 0.
        if ((pair = findNearestPlayers(otherSide, 2, 63, false, true))[0] != null
            && pair[1] != null && (((pair[0].formationRole | pair[1].formationRole)&1) == 0))
        {
            if (pair[0].baseY > pair[1].baseY)
            {
                Creature pc = pair[0];
                pair[0] = pair[1];
                pair[1] = pc;
            }
            if (otherSide == 0)
            {
                pair[0].baseX = -768;
                pair[1].baseX = -512;
            }
            else
            {
                pair[0].baseX = 768;
                pair[1].baseX = 512;
            }
            pair[0].baseY = -2854;
            pair[1].baseY = 2854;
        }
        Creature pc;
        if ((playerSide==activeSide)
            && (pc = findNearestPlayer(otherSide, 193, false, false))!=null)
        {
            pc.baseY = 0;
        }
        if (matchPeriod==2 && matchTime==0)
        {
            GameCanvas.setMessage(GameCanvas.labels[117], 0);
        }
        else
        {
            GameCanvas.setMessage(GameCanvas.labels[166], 0);
        }
        SoundMidlet.playTrack(5, 1);
        recording = true;
        showUserMarker = true;
        showTargetMarker = true;
    }

    private static final void leaveKickoff()
    {
        switchDelay = 0;
    }

    /**
     * In competition type 34 the lane limits are reset instead of arming clockRunning; updateCornerKick
     * step 3 follows the same split.
     */
    private static final void enterOpenPlay()
    {
        eventFlags = 0;
        culprit = null;
        Creature.setBaseFlags(66, 0);
        Creature.setBaseFlags(66, 1);
        Creature.setSpeedCap(spawnPoints[0]);
        if (GameCanvas.competitionType == 34)
        {
            resetOffside();
        }
        else
        {
            clockRunning = true;
        }
        showUserMarker = true;
        showTargetMarker = true;
    }

    /**
     * The checks run in priority order, and the first hit saves a spot in eventX/eventY and enters
     * phase 3. In order: a set culprit, an active item (flag 256), a camera result, and time
     * running out while the camera is strictly within ±4480 in x and moving slower than 32 (flag
     * 8192). Otherwise lane limits and overtake flags are refreshed for both sides.
     */
    private static final void updateOpenPlay()
    {
        if (culprit != null)
        {
            eventX = foulX;
            eventY = foulY;
            requestState(3);
        }
        else if (offsidePlayer != null)
        {
            eventFlags |= 256;
            eventX = (offsidePlayer).posX;
            eventY = (offsidePlayer).posY;
            requestState(3);
        }
        else if (CameraController.zoneCode != 0)
        {
            eventFlags |= CameraController.zoneCode;
            eventX = CameraController.posX;
            eventY = CameraController.posY;
            requestState(3);
        }
        else if ((matchTime >= periodEnd) && (CameraController.posX > -4480)
            && (CameraController.posX < 4480)
            && (FixedMath.maxAbs(CameraController.velX, CameraController.velY) < 32))
        {
            eventFlags |= 8192;
            eventX = CameraController.posX;
            eventY = CameraController.posY;
            requestState(3);
        }
        else
        {
            updateOffsideLine(0);
            updateOffsideLine(1);
            markOffsidePlayers(0);
            markOffsidePlayers(1);
            Creature.resetStaleKickInput();
        }
        autoSwitchPlayer();
    }

    /**
     * The branch order sets the priority: flags 12, then 1536, then time over, then 256, 3 and 48.
     * Each branch sets stateTimer, and updateStoppage counts it down.
     */
    private static final void enterStoppage()
    {
        clockRunning = false;
        if (0 != (eventFlags & 12))
        {
            if (GameCanvas.competitionType == 34)
            {
                stateTimer = 64;
                setKickoffTeam(playerSide, false);
            }
            else
            {
                marginA = 16;
                registerGoal();
                // 144 lines up with the cues that updateStoppage fires at 120, 96 and 80.
                stateTimer = 144;
                SoundMidlet.stopCurrent();
                SoundMidlet.playTrack(10, 1);
                startCelebration();
            }
            return;
        }
        else if (0 != (eventFlags & 1536))
        {
            SoundMidlet.playTrack(6, 1);
            GameCanvas.setMessage(GameCanvas.labels[129], 0);
            stateTimer = 64;
            ++matchStats[12 + culprit.side];
        }
        else if (matchTime >= periodEnd)
        {
            if ((matchPeriod == 3) || (matchPeriod == 1))
            {
                SoundMidlet.playTrack(8, 1);
                GameCanvas.setMessage(GameCanvas.labels[111], 0);
            }
            else
            {
                SoundMidlet.playTrack(7, 1);
                GameCanvas.setMessage(GameCanvas.labels[149], 0);
            }
            stateTimer = 72;
        }
        else if (0 != (eventFlags & 256))
        {
            SoundMidlet.playTrack(6, 1);
            GameCanvas.setMessage(GameCanvas.labels[215], 0);
            stateTimer = 64;
            ++matchStats[15 + offsidePlayer.side];
        }
        else if (0 != (eventFlags & 3))
        {
            if (GameCanvas.competitionType == 34)
            {
                // Sprites are grouped 11 per side, so index (1 - playerSide) * 11 is the first
                // sprite of the opposing side.
                culprit = footballers[(1 - playerSide) * 11];
                stateTimer = 64;
            }
            else
            {
                culprit = ballHolder;
                stateTimer = 64;
            }
            SoundMidlet.playTrack(6, 1);
            GameCanvas.setMessage(GameCanvas.labels[281], 0);
        }
        else if (0 != (eventFlags & 48))
        {
            if (GameCanvas.competitionType == 34)
            {
                culprit = footballers[(1 - playerSide) * 11];
                stateTimer = 64;
            }
            else
            {
                culprit = ballHolder;
                stateTimer = 64;
            }
            SoundMidlet.playTrack(6, 1);
            // Label 88 is shown when flag 16 is set and the target is on side 0, or when flag 16
            // is clear and the target is on side 1. Label 142 is shown otherwise.
            if (((0 != (eventFlags & 16)) ^ (0 != culprit.side)))
            {
                GameCanvas.setMessage(GameCanvas.labels[88], 0);
            }
            else
            {
                GameCanvas.setMessage(GameCanvas.labels[142], 0);
            }
        }
        Creature.setSpeedCap(37);
    }

    /**
     * While stateTimer runs it fires timed cues. At zero, eventFlags pick the next phase, and the
     * first match wins.
     */
    private static final void updateStoppage()
    {
        if (stateTimer != 0)
        {
            --stateTimer;
            if ((eventFlags&12) != 0 && GameCanvas.competitionType != 34)
            {
                if (stateTimer == 120)
                {
                    followedPlayer = Creature.celebrationLeader;
                }
                else if (stateTimer == 96)
                {
                    GameCanvas.setMessage(null, 1);
                    matchFlags = (matchFlags & 3) | 4;
                    showUserMarker = false;
                    showTargetMarker = false;
                }
                else if (stateTimer == 80)
                {
                    startGoalBanner();
                }

                // This cuts the countdown to 2, and the check below starts the blink in the same
                // call.
                if (GameCanvas.actionState == 2)
                {
                    stateTimer = 2;
                    bannerTimer = 0;
                }
            }
            else if (((eventFlags&1536) == 0) && (matchTime >= periodEnd))
            {
                // This is checked only at 40 of the 72-call countdown. Stages 3 and 1 end early on
                // unequal scores, and period 1 also ends early when optionTables[12][0] is 2. The
                // outcome is written into matchFlags before phase 13.
                if ( ((matchPeriod==3) && (scores[0] != scores[1]))
                    || ((matchPeriod==1) && (scores[0] != scores[1] || GameCanvas.optionTables[12][0]==2)) )
                {
                    if (stateTimer == 40)
                    {
                        if (scores[0] > scores[1])
                        {
                            matchFlags &= 12;
                        }
                        else if (scores[0] < scores[1])
                        {
                            matchFlags = (matchFlags & 12) | 1;
                        }
                        else
                        {
                            matchFlags = (matchFlags & 12) | 2;
                        }
                        requestState(13);
                        return;
                    }
                }
            }
            if (stateTimer == 2)
            {
                fadeTimer = 8;

            }
            return;
        }
        if ((eventFlags&12) != 0)
        {
            if (GameCanvas.competitionType != 34)
            {
                SoundMidlet.requestStop();
                startReplay(true);
            }
            requestState(1);
        }
        else if ((eventFlags&6144)!=0)
        {
            requestState(4);
        }
        else if ((eventFlags&512)!=0)
        {
            setKickoffTeam(culprit.side, true);
            requestState(11);
        }
        else if ((eventFlags&1024)!=0)
        {
            setKickoffTeam(culprit.side, true);
            requestState(10);
        }
        else if (matchTime>=periodEnd)
        {

            recording = false;
            historyHead = 0;
            historyLength = 0;
            // Each period sets the length of the next one by dividing by clockRate, which must
            // not be zero. With clockRate 10, period 1 gives 14400/10 = 1440. Periods 0 and 2
            // start matchTime at the old periodEnd instead of 0.
            switch (matchPeriod)
            {
                case 0:
                    matchTime = periodEnd;
                    periodEnd = 86400/clockRate;
                    Creature.regenAll(15);
                    GameCanvas.intervalTitle = 149;
                    GameCanvas.continueLabel = 269;
                    break;
                case 1:
                    matchTime = 0;
                    periodEnd = 14400/clockRate;
                    Creature.regenAll(1);
                    GameCanvas.intervalTitle = 200;
                    GameCanvas.continueLabel = 267;
                    break;
                case 2:
                    matchTime = periodEnd;
                    periodEnd = 28800/clockRate;
                    GameCanvas.intervalTitle = 149;
                    GameCanvas.continueLabel = 269;
                    break;
                // Stage 3 moves to phase 12 and returns without setting the lane bit.
                case 3:
                    matchPeriod++;
                    setKickoffTeam(0, false);
                    requestState(12);
                    GameCanvas.intervalTitle = 200;
                    GameCanvas.continueLabel = 268;
                    GameCanvas.setState(44);
                    return;
            }
            matchPeriod++;
            // This makes enterKickoff flip the low lane bit on the next restart.
            periodKickoffSide |= 2;
            requestState(1);
            GameCanvas.setState(44);
        }
        else if ((eventFlags&256)!=0)
        {
            // offsidePlayer.side is read here, before offsidePlayer is cleared below.
            setKickoffTeam(offsidePlayer.side, true);
            requestState(10);
            (offsidePlayer).offsideFlags = 0;
            offsidePlayer = null;
        }
        else
        {
            if ((eventFlags&3)!=0)
            {
                setKickoffTeam(culprit.side, true);
                requestState(9);
            }
            else if ((eventFlags&16)!=0)
            {
                if (culprit.side != 0)
                {
                    setKickoffTeam(0, false);
                    requestState(7);
                }
                else
                {
                    setKickoffTeam(1, false);
                    requestState(6);
                }
            }
            else if ((eventFlags&32)!=0)
            {
                if (culprit.side == 0)
                {
                    setKickoffTeam(1, false);
                    requestState(7);
                }
                else
                {
                    setKickoffTeam(0, false);
                    requestState(6);
                }
            }
            else
            {
                requestState(2);
            }
        }
    }

    private static final void leaveStoppage()
    {
        cameraSide = activeSide;
        Creature.resetKickInput();
        resetOffside();
        if ((requestedState!=13) && (requestedState != 4))
        {
            applyLineup(playerSide);
        }
        updateTactics(false);
        matchFlags |= 8;
    }

    /**
     * The target is placed 768 further from x = 0 than the saved spot. For example, eventX 5000
     * gives 5768 and -5000 gives -5768, while a eventX of 0 goes to -768.
     */
    private static final void enterBooking()
    {
        recording = false;
        followedPlayer = culprit;

        ( followedPlayer).gridCell = -1;
        ( followedPlayer).velX = 0;
        ( followedPlayer).velY = 0;
        if (eventX > 0)
        {
            ( followedPlayer).posX = eventX + 768;
        }
        else
        {
            ( followedPlayer).posX = eventX - 768;
        }
        ( followedPlayer).posY = eventY;

        ( followedPlayer).setAction(29, true);
        Creature.setMinBallDistance(1280, 0);
        Creature.setMinBallDistance(1280, 1);
        Creature.setBaseFlags(98, 0);
        Creature.setBaseFlags(98, 1);
        Creature.setSpeedCap(37);
        // userPlayer follows the target only when the target is on the player's side.
        if ((( followedPlayer).side) == playerSide)
        {
            userPlayer = culprit;
        }
        loadRefereeImages();
        stateTimer = 64;
    }

    private static final void updateBooking()
    {
        CameraController.setPosition(eventX, eventY, 0, true);
        if (stateTimer!=0)
        {
            --stateTimer;
            if (stateTimer==2)
            {
                fadeTimer = 8;

            }
        }
        else
        {
            setKickoffTeam(culprit.side, true);
            if ((eventFlags&512)!=0)
            {
                requestState(11);
            }
            else if ((eventFlags&1024)!=0)
            {
                requestState(10);
            }
            else
            {
                requestState(2);
            }
        }
    }

    private static final void leaveBooking()
    {
        cameraSide = activeSide;
        // && binds tighter than ||, so flag 4096 always removes the piece, but flag 2048 removes
        // it only when cardState bit 8 is already set. The else branch below sets that bit, so a
        // second 2048 hit removes the piece.
        if (((eventFlags&4096)!=0) || ((eventFlags&2048)!=0)
            && (culprit.cardState&8)!=0)
        {
            culprit.cardState |= 16;
            culprit.inactive = true;

            if (userPlayer == culprit)
            {
                userPlayer = findNearestPlayer(playerSide, 0, true, false);
            }

            // the side loses once five of its eleven pieces are down
            int remaining = 11;
            int j = culprit.spriteBase+11;
            while (j > culprit.spriteBase)
            {
                if (!(footballers[--j]).inactive || --remaining >= 7)
                {
                    continue;
                }
                // With remaining starting at 11, the fifth dead piece brings it to 6 and ends the
                // match. The loser's count becomes 0, the winner's 3, and the winner's side goes
                // into the low bits of matchFlags.
                scores[culprit.side] = 0;
                scores[1-culprit.side] = 3;
                matchFlags = (matchFlags & 12) | (1-culprit.side);
                scorers[0] = null;
                requestState(13);
                break;
            }


            // substitutionState 2 links two pieces, and both ends are unlinked so neither keeps a
            // reference to the removed one.
            if (culprit.substitutionState == 2)
            {
                culprit.substitutionPartner.substitutionPartner = null;
                culprit.substitutionPartner.substitutionState = 0;
                culprit.substitutionPartner = null;
                culprit.substitutionState = 0;
            }
            if ((culprit.formationRole&1)!=0)
            {
                // The removed piece's slot is swapped with the first live item among 0..10 for
                // side 0, or among 16..26 for side 1.
                int offset = culprit.side == 0 ? 0 : 16;
                Creature replacement;


                for (int i = 0; i < 11; i++)
                {
                    if ((replacement=GameCanvas.squadPlayers[i+offset]).inactive)
                    {
                        continue;
                    }
                    GameCanvas.swapSlots(culprit.squadIndex, replacement.squadIndex);
                    break;
                }
                applyLineup(culprit.side);
            }
        }
        else
        {
            culprit.cardState |= 8;
            if ((culprit.formationRole&1)!=0)
            {
                culprit.setAction(32, true);
            }
            else
            {
                culprit.setAction(17, true);
            }
        }
        releaseRefereeImages();
        followedPlayer = null;
        applyLineup(playerSide);
        recording = true;
    }

    /**
     * Flag 16 puts the play on negative x and flag 64 on positive y, and the camera and
     * cameraTarget follow those signs.
     */
    private static final void enterCornerKick()
    {
        int i, j;
        cameraTarget = new int[2];
        if ((eventFlags&16)!=0)
        {
            j = -13259;
            cameraTarget[0] = ( -11264 - 1664 );
        }
        else
        {
            j = 13259;
            cameraTarget[0] = ( 11264 + 1664 );
        }
        if ((eventFlags&64)!=0)
        {
            i = 8523;
            cameraTarget[1] = ( 6656 -768 );
        }
        else
        {
            i = -8523;
            cameraTarget[1] = ( -6656 -512 );
        }
        CameraController.setPosition(j, i, 36, true);


        // homePos is ±12160 in x, positive when side 0 is active.
        if (activeSide == 0)
        {
            homePos[0] = ( 9472 + 2688 );
        }
        else
        {
            homePos[0] = ( -9472 - 2688 );
        }
        homePos[1] = 0;
        Creature.setMinBallDistance(1536, activeSide);
        Creature.setMinBallDistance(2342, otherSide);
        Creature.setBaseFlags(98, 0);
        Creature.setBaseFlags(98, 1);
        Creature.setSpeedCap(65);

        if ( activeSide==0)
        {
            Creature.placeUnits(0, 1920, 12032, -2581, 2580);
            Creature.placeUnits(1, 9216, 12032, -2581, 2580);
        }
        else
        {
            Creature.placeUnits(0, -12032, -9216, -2581, 2580);
            Creature.placeUnits(1, -12032, -1920, -2581, 2580);
        }
        Creature.resetPositions();
        Creature[] candidates = findNearestPlayers(activeSide, 4, 129|64, false, true);
        Creature pc = candidates[0];
        // The candidate with the largest stats[3] + stats[1] is kept, and on a tie the earlier one
        // stays. candidates[0] must be non-null.
        for (i = pc.stats[3] + pc.stats[1], j = 1; j < candidates.length; j++)
        {
            Creature contender = candidates[j];
            int k = contender.stats[3] + contender.stats[1];
            if (i < k)
            {
                i = k;
                pc = contender;
            }
        }
        if (activeSide==playerSide)
        {
            selectUserPlayer(pc);
            userPlayer.setAction(3, true);
        }
        else
        {
            (pc).setAction(20, true);
        }
        phaseStep = 0;
        stateTimer = 24;
        Creature up[] = findNearestPlayers(activeSide, 5, (1 << 0) | (1 << 1) | (1 << 2), false, true);
        // Slots 0 to 4 get fixed positions, mirrored in x for side 1; for example, slot 0 on side
        // 0 goes to (10624, -1280). The chosen piece is skipped, so its slot stays empty.
        for (i = 0; i < up.length; i++)
        {
            Creature member;
            if ((member = up[i]) == pc)
            {
                continue;
            }

            j = 0;
            switch (i)
            {
                case 0:
                    j = 10624;
                    member.posY = ( -768 + -512 );
                    break;
                case 1:
                    j = 10624;
                    member.posY = ( 768 + 512 );
                    break;
                case 2:
                    j = 11264;
                    member.posY = 0;
                    break;
                case 3:
                    j = 11392;
                    member.posY = ( -768 + -512 );
                    break;
                case 4:
                    j = 11392;
                    member.posY = ( 768 + 512 );
                    break;
            }
            if (activeSide == 0)
            {
                member.posX = j;
            }
            else
            {
                member.posX = -j;
            }
            member.setAction(30, true);
        }
        if ((pc = findNearestPlayer(otherSide, 249, false, true)) !=
            null)
        {
            if ((eventFlags&16)!=0)
            {
                pc.posX = -13184;
            }
            else
            {
                pc.posX = 13184;
            }
            if ((eventFlags&64)!=0)
            {
                pc.posY = 1093;
            }
            else
            {
                pc.posY = -1093;
            }
            pc.setAction(29, true);
        }
        // The first sprite of the non-active side is placed at x ±13184 with y 0.
        if (activeSide==0)
        {
            footballers[11].posX = 13184;
            footballers[11].posY = 0;
            footballers[11].setAction(29, true);
        }
        else
        {
            footballers[0].posX = -13184;
            footballers[0].posY = 0;
            footballers[0].setAction(29, true);
        }

        updateMarking(true);
        ++matchStats[9 + activeSide];
        SoundMidlet.playTrack(6, 1);
        showUserMarker = true;
        showTargetMarker = true;
    }

    private static final void updateCornerKick()
    {
        switch (phaseStep)
        {
            case 0:
                if (stateTimer != 0)
                {
                    --stateTimer;
                    if ((GameCanvas.competitionType != 34) && (stateTimer==8))
                    {
                        SoundMidlet.playTrack(10, 1);
                    }
                    return;
                }
                // For the player's side, swapping homePos and cameraTarget sends the camera to
                // the home spot first. Step 1 then restores the original target.
                if (activeSide==playerSide)
                {
                    int i = homePos[0];
                    homePos[0] = cameraTarget[0];
                    cameraTarget[0] = i;

                    i = homePos[1];
                    homePos[1] = cameraTarget[1];
                    cameraTarget[1] = i;

                    targetSpeed = 240;
                    stateTimer =   40;
                    ++phaseStep;
                }
                else
                {
                    // The other side skips the camera sweep and waits at step 3.
                    phaseStep = 3;
                }
                return;
            case 1:
                // The 40-call hold counts down only while the camera is within 128 of its target
                // on both axes, and any key press ends it at once.
                if ( (stateTimer != 0) && (GameCanvas.pressedKeys==0))
                {
                    if ((FixedMath.abs(cameraTarget[0]-viewX)<128)
                        && (FixedMath.abs(cameraTarget[1]-viewY)<128))
                    {
                        --stateTimer;
                        return;
                    }
                    break;
                }
                cameraTarget[0] = homePos[0];
                cameraTarget[1] = homePos[1];
                ++phaseStep;
                return;
            case 2:
                if (
                    (FixedMath.abs(cameraTarget[0]-viewX)<128)
                    && (FixedMath.abs(cameraTarget[1]-viewY)<128))
                {
                    ++phaseStep;
                    return;
                }
                break;
            case 3:
                // This waits until lastKicker is set. In competition type 34, clockRunning is left
                // unchanged.
                if (lastKicker != null)
                {
                    cameraTarget = null;
                    targetSpeed = 128;
                    Creature.setBaseFlags(66, 0);
                    Creature.setBaseFlags(66, 1);

                    eventFlags = 0;
                    culprit = null;
                    if (GameCanvas.competitionType != 34)
                    {
                        clockRunning = true;
                    }
                    ++phaseStep;
                }
                break;
            default:
                updateOpenPlay();
                // Phase 2 follows once the camera x is within ±10624 or on the active side's own
                // half, which is negative for side 0.
                if ((CameraController.posX < 10624 && CameraController.posX > -10624)
                    || (CameraController.posX > 0 && activeSide == 1)
                    || (CameraController.posX < 0 && activeSide == 0))
                {
                    requestState(2);
                }
                break;
        }
    }
	private static final void enterGoalKick() {
		int dirX;
		// Bits 0x10 and 0x40 of eventFlags pick which side in X and which side in Y the ball is
		// set.
		if ((eventFlags & 0x10) != 0) {
			dirX = -12032;
		} else {
			dirX = 12032;
		}
		int dirY;
		if ((eventFlags & 0x40) != 0) {
			dirY = 2345;
		} else {
			dirY = -2345;
		}
		CameraController.setPosition(dirX, dirY, 36, true);
		Creature.setSpeedCap(125);
		Creature selected = findNearestPlayer(activeSide, -2, false, true);
		int length = footballers.length;
		while (length-- > 0) {
			if (footballers[length] != selected) {
				footballers[length].setAction(21, true);
			} else {
				if (activeSide == playerSide) {
					footballers[length].setAction(9, true);
					selectUserPlayer(footballers[length]);
				} else {
					footballers[length].setAction(34, true);
				}
			}
		}
		Creature.placeUnits(0, -4480, 2240, Creature.formationBounds[0][3] << 8,
				-Creature.formationBounds[0][3] << 8);
		Creature.placeUnits(1, -2240, 4480, Creature.formationBounds[1][3] << 8,
				-Creature.formationBounds[1][3] << 8);
		Creature.resetPositions();
		Creature other;
		// If the second search finds the selected piece again, it is left where placeUnits put it.
		if ((other = findNearestPlayer(activeSide, 251, false, true)) != selected) {
			if (activeSide == 0) {
				other.posX = -8064;
			} else {
				other.posX = 8064;
			}
			if (other.posY > 0) {
				other.posY = 4352;
			} else {
				other.posY = -4352;
			}
		}
		SoundMidlet.playTrack(6, 1);
		showUserMarker = true;
		showTargetMarker = true;
	}


	private static final void updateGoalKick() {
		// This hands over to state 2 once the ball is within |X| < 9216.
		if (CameraController.posX < 9216 && CameraController.posX > -9216) {
			requestState(2);
		}
	}


	private static final void enterKeeperPossession() {
		cameraSide = activeSide;
		int anchorX = teamLines[activeSide][0];
		// The segment runs in opposite Y directions for the two sides.
		if (activeSide == 0) {
			Creature.setBoundaryLine(anchorX, 8704, anchorX, -8704, 0);
			Creature.setBoundaryLine(anchorX, 8704, anchorX, -8704, 1);
		} else {
			Creature.setBoundaryLine(anchorX, -8704, anchorX, 8704, 0);
			Creature.setBoundaryLine(anchorX, -8704, anchorX, 8704, 1);
		}
		Creature.setBaseFlags(82, 0);
		Creature.setBaseFlags(82, 1);
		showUserMarker = true;
		showTargetMarker = true;
	}


	private static final void updateKeeperPossession() {
		autoSwitchPlayer();
	}


	private static final void enterThrowIn() {
		if ((eventFlags & 1) != 0) {
			CameraController.setPosition(eventX, -8864, 512, true);
			Creature.setBoundaryLine(-13440, -8448, 13440, -8448, activeSide);
			setMarkingBox(eventX - 3360, -4352, 6720, 4352, true);
		} else {
			CameraController.setPosition(eventX, 9120, 512, true);
			Creature.setBoundaryLine(13440, 8192, -13440, 8192, activeSide);
			setMarkingBox(eventX - 3360, 8704, 6720, 4352, true);
		}
		Creature.setMinBallDistance(2048, otherSide);
		Creature.setBaseFlags(98, otherSide);
		Creature.setMinBallDistance(1792, activeSide);
		Creature.setBaseFlags(114, activeSide);
		Creature.setSpeedCap(65);
		if (activeSide == playerSide) {
			Creature[] group;
			(group = findNearestPlayers(activeSide, 3, 193, false, true))[0]
					.setAction(5, true);
			selectUserPlayer(group[1]);
			userPlayer.placeNearBall(768, 1280);
			userPlayer.setAction(6, true);
			group[2].placeNearBall(-768, 3840);
			group[2].setAction(26, true);

			Creature[] rest;
			// Entries from the otherSide search may be null and are checked. Entries of the
			// activeSide group are used without a check.
			if ((rest = findNearestPlayers(otherSide, 2, 193, false, false))[0] != null) {
				rest[0].placeNearBall(768, 1281);
			}
			if (rest[1] != null) {
				rest[1].placeNearBall(-768, 3841);
			}
		} else {
			Creature[] group;
			(group = findNearestPlayers(activeSide, 3, 193, false, true))[0]
					.setAction(25, true);
			group[1].placeNearBall(768, 1280);
			group[1].setAction(27, true);
			group[2].placeNearBall(-768, 3840);
			group[2].setAction(26, true);

			selectUserPlayer(findNearestPlayer(otherSide, 193, false, true));
			userPlayer.placeNearBall(0, 2048);
			userPlayer.setAction(6, true);
		}
		SoundMidlet.playTrack(6, 1);
		showUserMarker = true;
		showTargetMarker = false;
	}


	private static final void updateThrowIn() {
		// The transition ends once the ball is back inside |Y| < 8704, or has dropped to height 36
		// or below.
		if (CameraController.posY < 8704 && CameraController.posY > -8704 || CameraController.posZ <= 36) {
			requestState(2);
		}
	}


	private static final void leaveThrowIn() {
		unlockMarkingZone();
	}


	private static final void enterFreeKick() {
		int targetX = eventX;
		int targetY = eventY;
		Creature lead;
		if ((activeSide == 1 && targetX > 9216 || activeSide == 0
				&& targetX < -9216)
				&& targetY < 5161 && targetY > -5161) {
			lead = findNearestPlayer(activeSide, -2, false, true);
			// Points deep near the middle band snap to the corner (±12032, ±2345) so the ball
			// never starts inside that box.
			if ((targetX > 12032 || targetX < -12032) && targetY < 2345
					&& targetY > -2345) {
				if (targetX > 0) {
					targetX = 12032;
				} else {
					targetX = -12032;
				}
				if (targetY > 0) {
					targetY = 2345;
				} else {
					targetY = -2345;
				}
			}
		} else {
			lead = findNearestPlayer(activeSide, 7, false, true);
			// X is clamped to ±13440, while Y beyond ±8704 is pulled in to ±7680, not to the edge.
			if (targetX < -13440) {
				targetX = -13440;
			} else {
				if (targetX > 13440) {
					targetX = 13440;
				}
			}
			if (targetY < -8704) {
				targetY = -7680;
			} else if (targetY > 8704) {
				targetY = 7680;
			}
		}
		CameraController.setPosition(targetX, targetY, 36, true);
		int dx;
		if (activeSide == 0) {
			dx = 13440 - targetX;
		} else {
			dx = -13440 - targetX;
		}
		int dy = -targetY;
		if (activeSide == 0 && targetX > 3200) {
			homePos[1] = 0;
			if (targetX > 9216) {
				wallSize = 2;
				homePos[0] = 10880;
			} else if (targetY <= 5161 && targetY >= -5161) {
				wallSize = 4;
				homePos[0] = 12160;
				if (targetY < 0) {
					// In the four-piece layout dy is pushed 1093 further from 0. This happens
					// before cameraTarget is derived from dx and dy.
					dy -= 1093;
				} else {
					dy += 1093;
				}
			} else {
				wallSize = 3;
				homePos[0] = 12160;
			}
		} else if (activeSide == 1 && targetX < -3200) {
			homePos[1] = 0;
			if (targetX < -9216) {
				wallSize = 2;
				homePos[0] = -10880;
			} else if (targetY <= 5161 && targetY >= -5161) {
				wallSize = 4;
				homePos[0] = -12160;
				if (targetY < 0) {
					dy -= 1093;
				} else {
					dy += 1093;
				}
			} else {
				wallSize = 3;
				homePos[0] = -12160;
			}
		} else {
			wallSize = 0;
		}
		// at least 1 so the divisions below are safe
		int dist = FixedMath.max(FixedMath.approxLength2(dx, dy), 1);
		int scale = 131072 / dist;
		cameraTarget = new int[2];
		cameraTarget[0] = targetX + (dx * scale >> 8);
		cameraTarget[1] = targetY + (dy * scale >> 8);
		// wallSize is both the layout kind and the number of otherSide pieces lined up. When it is
		// 0 no row is built and phaseStep starts at 3, so homePos is never swapped in
		// updateFreeKick.
		if (wallSize != 0) {
			int lo, hi;
			if (targetY < -5161 || targetY > 5161) {
				lo = -3753;
				hi = 3753;
			} else {
				if (targetY < 0) {
					lo = -2345;
					hi = 5161;
				} else {
					lo = -5161;
					hi = 2345;
				}
			}
			if (activeSide == 0) {
				Creature.placeUnits(0, 0, 13440, lo, hi);
				Creature.placeUnits(1, 10624, 12032, lo, hi);
			} else {
				Creature.placeUnits(0, -12032, -10624, lo, hi);
				Creature.placeUnits(1, -13440, 0, lo, hi);
			}
			Creature.resetPositions();
			// farStep places the line about 2342 units out (599552 / 256). stepUnit gives 256
			// units between pieces. The first slot is shifted by half a step per extra piece along
			// the perpendicular (dy, -dx), so the row is centred on the line.
			int farStep = 599552 / dist;
			int lineX = targetX + (dx * farStep >> 8);
			int lineY = targetY + (dy * farStep >> 8);
			int stepUnit = 65536 / dist;
			int slotX = lineX + (dy * stepUnit * (wallSize - 1) >> 9);
			int slotY = lineY - (dx * stepUnit * (wallSize - 1) >> 9);
			Creature[] group;
			int length = (group = findNearestPlayers(otherSide, wallSize, 7,
					false, true)).length;
			// line the pieces up across the direction of play
			while (length-- > 0) {
				if (group[length] != null && (group[length].formationRole & 1) == 0) {
					group[length].posX = slotX;
					group[length].posY = slotY;
					group[length].setAction(29, true);
					slotX -= dy * stepUnit >> 8;
					slotY += dx * stepUnit >> 8;
				}
			}
			phaseStep = 0;
			stateTimer = 24;
		} else {
			if (activeSide == 0) {
				Creature.placeUnits(0, targetX + 1280, 9216, -5161, 5161);
				Creature.placeUnits(1, targetX + 2560, 9216, -5161, 5161);
			} else {
				Creature.placeUnits(0, -9216, targetX - 2560, -5161, 5161);
				Creature.placeUnits(1, -9216, targetX - 1280, -5161, 5161);
			}
			Creature.resetPositions();
			phaseStep = 3;
		}
		Creature.setMinBallDistance(1536, activeSide);
		Creature.setMinBallDistance(2342, otherSide);
		Creature.setBaseFlags(98, activeSide);
		Creature.setBaseFlags(98, otherSide);
		Creature.setSpeedCap(93);
		lead.heading = FixedMath.angle(dx, dy);
		// This puts the lead piece 1024 units behind the ball, opposite (dx, dy), facing along it,
		// and stops it.
		int backScale = 262144 / dist;
		lead.posX = CameraController.posX - (dx * backScale >> 8);
		lead.posY = CameraController.posY - (dy * backScale >> 8);
		lead.velX = 0;
		lead.velY = 0;
		if (lead.side == playerSide) {
			lead.setAction(8, true);
			selectUserPlayer(lead);
		} else {
			lead.setAction(31, true);
		}
		if (wallSize != 0) {
			Creature[] group;
			int length = (group = findNearestPlayers(activeSide, 5, 7, false,
					true)).length;
			while (length-- > 0) {
				Creature other;
				if ((other = group[length]) != lead) {
					if (activeSide == 0) {
						other.posX = 9600 + FixedMath.nextRandom(2048);
					} else {
						other.posX = -11648 + FixedMath.nextRandom(2048);
					}
					if (targetY < -5161 || targetY > 5161) {
						other.posY = -5161 + (FixedMath.nextRandom(5161) << 1);
					} else {
						if (targetY < 0) {
							other.posY = FixedMath.nextRandom(5161);
						} else {
							other.posY = -5161 + FixedMath.nextRandom(5161);
						}
					}
					other.setAction(30, true);
				}
			}
			Creature other;
			if (wallSize == 3 && (other = findNearestPlayer(activeSide, 249,
					false, true)) != lead) {
				int dirIdx;
				if ((targetY < 0) ^ (activeSide == 1)) {
					dirIdx = lead.heading + 21;
				} else {
					dirIdx = lead.heading - 21;
				}
				other.posX = targetX + (2342 * FixedMath.cos(dirIdx) >> 8);
				other.posY = targetY + (2342 * FixedMath.sin(dirIdx) >> 8);
				other.setAction(30, true);
			}
		}
		GameCanvas.setMessage(GameCanvas.labels[131], 0);
		SoundMidlet.playTrack(6, 1);
		showUserMarker = true;
		showTargetMarker = true;
	}


	private static final void updateFreeKick() {
		switch (phaseStep) {
		case 0:
			if (stateTimer != 0) {
				stateTimer--;
				if (GameCanvas.competitionType != 34 && stateTimer == 8) {
					SoundMidlet.playTrack(10, 1);
				}
				break;
			}
			// For the player side, homePos and cameraTarget swap, and targetSpeed changes. Case 1
			// holds there, and case 1 or 2 swaps back.
			if (activeSide == playerSide) {
				int swapX = homePos[0];
				homePos[0] = cameraTarget[0];
				cameraTarget[0] = swapX;
				int swapY = homePos[1];
				homePos[1] = cameraTarget[1];
				cameraTarget[1] = swapY;
				targetSpeed = 240;
				stateTimer = 40;
				phaseStep++;
			} else {
				phaseStep = 3;
			}
			break;
		case 1:
			if (stateTimer == 0 || GameCanvas.pressedKeys != 0) {
				cameraTarget[0] = homePos[0];
				cameraTarget[1] = homePos[1];
				phaseStep++;
				break;
			}
			// The wait counts down only while the view is within 128 of cameraTarget. A key press
			// or the end of the wait skips ahead.
			if (FixedMath.abs(cameraTarget[0] - viewX) >= 128
					|| FixedMath.abs(cameraTarget[1] - viewY) >= 128) {
				break;
			}
			stateTimer--;
			break;
		case 2:
			if (FixedMath.abs(cameraTarget[0] - viewX) >= 128
					|| FixedMath.abs(cameraTarget[1] - viewY) >= 128) {
				break;
			}
			phaseStep++;
			break;
		default:
			// While lastKicker is set, this state hands over to state 2 instead of updating lanes.
			if (lastKicker != null) {
				requestState(2);
				break;
			}
			updateOffsideLine(0);
			updateOffsideLine(1);
			markOffsidePlayers(0);
			markOffsidePlayers(1);
			break;
		}
	}


	private static final void leaveFreeKick() {
		cameraTarget = null;
		targetSpeed = 128;
	}


	private static final void enterPenaltyKick() {
		cameraSide = activeSide;
		int length = footballers.length;
		while (length-- > 0) {
			Creature sp = footballers[length];
			if (activeSide == 0) {
				// Pieces are pulled back to |X| ≤ 9216 only on the active side's far half.
				if (sp.posX > 9216) {
					sp.posX = 9216;
				}
			} else {
				if (sp.posX < -9216) {
					sp.posX = -9216;
				}
			}
			sp.setAction(29, true);
		}
		placePenaltyKick(findNearestPlayer(activeSide, -249, false, true));
		GameCanvas.setMessage(GameCanvas.labels[222], 0);
		SoundMidlet.playTrack(6, 1);
		showUserMarker = true;
		showTargetMarker = false;
	}


	private static final void updatePenaltyKick() {
		if (CameraController.velX != 0) {
			cameraTarget = null;
			requestState(2);
		} else {
			updateOffsideLine(0);
			updateOffsideLine(1);
			markOffsidePlayers(0);
			markOffsidePlayers(1);
		}
	}


	private static final void enterShootoutKick() {
		cameraSide = activeSide;
		eventFlags = 0;
		culprit = null;
		setMirrored(activeSide == 1);
		int length = footballers.length;
		while (length-- > 0) {
			Creature sp;
			(sp = footballers[length]).posX = (sp.slot << 8) + -1536
					+ FixedMath.nextRandom(256);
			if (sp.side == 0) {
				sp.posY = 256 + FixedMath.nextRandom(1024);
			} else {
				sp.posY = -256 - FixedMath.nextRandom(1024);
			}
			sp.setAction(29, true);
		}
		Creature lead;
		placePenaltyKick(lead = nextPenaltyTaker());
		if (GameCanvas.competitionType != 35 && matchPeriod == 4 && activeSide == 0
				&& shootoutRound == 0) {
			GameCanvas.setMessage(GameCanvas.labels[223], 0);
		}
		SoundMidlet.playTrack(6, 1);
		goalCaption = lead.label;
		recording = true;
		historyHead = 0;
		historyLength = 0;
		showUserMarker = true;
		showTargetMarker = false;
	}


	private static final void updateShootoutKick() {
		if (CameraController.velX != 0) {
			cameraTarget[1] = 0;
			if (activeSide == 0) {
				cameraTarget[0] = 12416;
			} else {
				cameraTarget[0] = -12416;
			}
		}
		// Bits from CameraController.zoneCode collect in eventFlags. enterKickResult reads bits 4|8 (mask
		// 12) as a success.
		if (CameraController.zoneCode != 0 || ballHolder != null
				&& FixedMath.maxAbs(CameraController.velX, CameraController.velY) < 32) {
			eventFlags |= CameraController.zoneCode;
			requestState(5);
		}
	}


	private static final void enterKickResult() {
		stateTimer = 48;
		if (matchPeriod == 4) {
			scores[4 + activeSide]--;
			if ((eventFlags & 12) != 0) {
				scores[2 + activeSide]++;
				// '+' binds tighter than '<<', so this is 1 << (8 + 2 * shootoutRound). Each round
				// owns two bits from bit 8 up: with shootoutRound 2 the bits are 12–13. Five rounds
				// (0–4) fill bits 8–17 and stay clear of the 0x40000/0x80000 bits. The low byte
				// counts successes.
				scores[2 + activeSide] += 1 << 8 + (shootoutRound << 1);
			} else {
				scores[2 + activeSide] += 2 << 8 + (shootoutRound << 1);
			}
			int decided;
			// This ends early once the result is decided. If side 0's low-byte count is above side
			// 1's count plus side 1's remaining tries in scores[5], side 0 has won. matchFlags
			// keeps bits 2–3 and its low bit gives the winner.
			if ((scores[2] & 0xff) > (scores[3] & 0xff) + scores[5]) {
				decided = 1;
				matchFlags &= 12;
			} else if ((scores[2] & 0xff) + scores[4] < (scores[3] & 0xff)) {
				decided = 1;
				matchFlags = (matchFlags & 12) | 1;
			} else {
				decided = 0;
			}
			if (decided != 0) {
				requestState(13);
				return;
			}
		} else {
			// Outside stage 4, scores[4 + side] counts successes, and bits 18/19 mark this
			// round's success or miss. updateKickResult clears those bits again in stage 5.
			if ((eventFlags & 12) != 0) {
				scores[4 + activeSide]++;
				scores[2 + activeSide] |= (0x40000);
			} else {
				scores[2 + activeSide] |= (0x80000);
			}
			// This is checked only after side 1 has played, so both sides have had the same number
			// of tries before a decision.
			if (activeSide == 1 && scores[4] != scores[5]) {
				if (scores[4] > scores[5]) {
					matchFlags &= 12;
				} else {
					matchFlags = (matchFlags & 12) | 1;
				}
				requestState(13);
				return;
			}
		}
		nextPenaltyTaker().setAction(37, true);
		showUserMarker = true;
		showTargetMarker = false;
	}


	private static final void updateKickResult() {
		if (stateTimer != 0) {
			stateTimer--;
			if (stateTimer == 2) {
				fadeTimer = 8;
			}
			return;
		}
		setKickoffTeam(activeSide, true);
		// shootoutRound only advances when activeSide is 0 after setKickoffTeam, so once per pair of
		// turns. Period 4 becomes period 5 after the fifth.
		if (activeSide == 0) {
			shootoutRound++;
			if (matchPeriod == 5) {
				scores[2] &= ~(0xc0000);
				scores[3] &= ~(0xc0000);
			} else {
				if (shootoutRound == 5) {
					matchPeriod++;
				}
			}
		}
		requestState(12);
	}


	private static final void leaveKickResult() {
		cameraSide = activeSide;
	}


	// A stand-alone shoot-out leaves without the celebration run: only the result track plays
	// and the bounds are unlocked, as on the full path.
	private static final void skipCelebration() {
		SoundMidlet.playTrack(10, 0);
		unlockMarkingZone();
	}


	private static final void enterFullTime() {
		if (GameCanvas.competitionType == 35) {
			skipCelebration();
			stateTimer = 64;
			phaseStep = 7;
			matchFlags |= 2;
			return;
		}
		// Bit 2 of matchFlags marks the shortened exit already taken by the competitionType 35 path.
		// Here only a short wait follows before leaving.
		if ((matchFlags & 2) != 0) {
			SoundMidlet.playTrack(10, 0);
			stateTimer = 16;
			phaseStep = 7;
			return;
		}
		SoundMidlet.playTrack(10, 0);
		unlockMarkingZone();
		startCelebration();
		followedPlayer = Creature.celebrationLeader;
		followSpeed = 80;
		// The low two bits of matchFlags hold the winning side set in enterKickResult. The matchFlags &=
		// 3 below keeps only those.
		if ((matchFlags & 3) == playerSide) {
			phaseStep = 0;
			tempBuffer = new int[150];
			// One random offset for each pair in kitSpriteSpots, which is 10 here.
			kitSpriteTimers = new int[kitSpriteSpots.length >> 1];
			// lightTimers and sceneryImage exist only when nextRandom(lightsOdds) returns 0. Code
			// that reads them must allow for null.
			if (FixedMath.nextRandom(lightsOdds) == 0) {
				lightTimers = new int[lightSpots.length >> 1];
			}
			shadowImage = defaultImage;
			GameCanvas.openResource("/u");
			gateImage = GameCanvas.loadImage(0, 144);
			if (lightTimers != null) {
				sceneryImage = GameCanvas.loadImage(144, 352);
			}
			GameCanvas.clearBuffers();
			int length = kitSpriteTimers.length;
			while (length-- > 0) {
				kitSpriteTimers[length] = FixedMath.nextRandom(10);
			}
		} else {
			if (matchPeriod == 4 || matchPeriod == 5) {
				phaseStep = 1;
			} else {
				phaseStep = 2;
			}
		}
		matchFlags &= 3;
		showUserMarker = false;
		showTargetMarker = false;
	}


	private static final void updateFullTime() {
		// This jumps straight to the exit step with no wait, so the switch below leaves on this
		// same call.
		if (GameCanvas.actionState == 2) {
			stateTimer = 0;
			phaseStep = 7;
		}
		switch (phaseStep) {
		case 0:
			if (FixedMath.maxAbs(followedPlayer.posX - Creature.celebrationX, followedPlayer.posY
					- Creature.celebrationY) > 768) {
				break;
			}
			cameraTarget = new int[2];
			cameraTarget[0] = followedPlayer.posX;
			cameraTarget[1] = followedPlayer.posY + 2810;
			followedPlayer = null;
			stateTimer = 64;
			phaseStep = 7;
			break;
		case 1:
			if (FixedMath.maxAbs(followedPlayer.posX - viewX, followedPlayer.posY
					- viewY) > 768) {
				break;
			}
			stateTimer = 32;
			phaseStep = 7;
			break;
		case 2:
		case 4:
		case 6:
			if (FixedMath.maxAbs(followedPlayer.posX - viewX, followedPlayer.posY
					- viewY) > 768) {
				break;
			}
			stateTimer = 16;
			phaseStep++;
			break;
		case 3:
			if (stateTimer != 0) {
				stateTimer--;
				break;
			}
			// The next piece is looked up using the current followedPlayer's formationRole, so followedPlayer
			// must still be set here.
			followedPlayer = findNearestPlayer(playerSide, followedPlayer.formationRole,
					true, true);
			phaseStep++;
			break;
		case 5:
			if (stateTimer != 0) {
				stateTimer--;
				break;
			}
			followedPlayer = findNearestPlayer(playerSide, -2, true, true);
			phaseStep++;
			break;
		case 7:
			if (stateTimer != 0) {
				stateTimer--;
				break;
			}
			SoundMidlet.requestStop();
			if (GameCanvas.competitionType == 35) {
				GameCanvas.setState(48);
			} else {
				GameCanvas.setState(45);
			}
			// Moving past 7 to 8, which has no case, makes GameCanvas.setState run only once.
			phaseStep++;
			break;
		}
	}


	private static final void leaveFullTime() {
		// Bit 3 of matchFlags marks the loaded images as released.
		matchFlags |= 8;
		tempBuffer = null;
		kitSpriteTimers = null;
		lightTimers = null;
		gateImage = null;
		sceneryImage = null;
	}


	public static final void requestState(int state) {
		requestedState = state;
	}


	// on a state change: leave the old state, enter the new one; then tick the current state
	private static final void updateState() {
		if (requestedState != currentState) {
			switch (currentState) {
			case 0:
				leaveIntro();
				break;
			case 1:
				leaveKickoff();
				break;
			case 3:
				leaveStoppage();
				break;
			case 4:
				leaveBooking();
				break;
			case 5:
				leaveKickResult();
				break;
			case 9:
				leaveThrowIn();
				break;
			case 10:
				leaveFreeKick();
				break;
			case 13:
				leaveFullTime();
				break;
			}
			// previousState keeps the state being left, so enter and tick code can see the previous
			// state.
			previousState = currentState;
			currentState = requestedState;
			switch (currentState) {
			case 0:
				enterIntro();
				break;
			case 1:
				enterKickoff();
				break;
			case 2:
				enterOpenPlay();
				break;
			case 3:
				enterStoppage();
				break;
			case 4:
				enterBooking();
				break;
			case 5:
				enterKickResult();
				break;
			case 6:
				enterCornerKick();
				break;
			case 7:
				enterGoalKick();
				break;
			case 8:
				enterKeeperPossession();
				break;
			case 9:
				enterThrowIn();
				break;
			case 10:
				enterFreeKick();
				break;
			case 11:
				enterPenaltyKick();
				break;
			case 12:
				enterShootoutKick();
				break;
			case 13:
				enterFullTime();
				break;
			}
		}
		switch (currentState) {
		case 0:
			updateIntro();
			break;
		case 1:
			break;
		case 2:
			updateOpenPlay();
			break;
		case 3:
			updateStoppage();
			break;
		case 4:
			updateBooking();
			break;
		case 5:
			updateKickResult();
			break;
		case 6:
			updateCornerKick();
			break;
		case 7:
			updateGoalKick();
			break;
		case 8:
			updateKeeperPossession();
			break;
		case 9:
			updateThrowIn();
			break;
		case 10:
			updateFreeKick();
			break;
		case 11:
			updatePenaltyKick();
			break;
		case 12:
			updateShootoutKick();
			break;
		case 13:
			updateFullTime();
			break;
		}
	}
}
