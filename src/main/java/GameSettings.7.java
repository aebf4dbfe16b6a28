import javax.microedition.lcdui.Image;

/**
 * Static state for a match between two sides, plus the step methods that drive its phases.
 * Countdowns such as stateTimer drop by at most one per call, so their values are counts of calls.
 */
public final class GameSettings
{

    /**
     * The array is final but its entries are not. Entries 9+side, 12+side and 15+side are bumped
     * as per-side tallies during play, so side must be 0 or 1 to stay within the 18 entries.
     */
    public static final int[] cursorOffsets = {
        0, 0,
        2, 0,
        0, 253,
        0, 0,
        254, 0,
        0, 89,
        0, 0,
        130, 0,
        0, 216
    };

    // ---- Per-side counts (6 entries) ----
    public static final int[] cellCounts = new int[6];

    private static final int[][] cornerLimits = {
        { 156 },
        { 137 },
        { 125 },
        { 125 }
    };

    // ---- Home position (x, y) ----
    public static final int[] homePos = new int[2];

    public static final int[][] sectionIds = {
        { 74, 75, 54, 55, 56, 57, 58, 67, 68, 80, 81, 82, 83 },
        { 76, 77, 59, 60, 61, 62, 63, 64, 69, 70, 71, 72, 84, 85, 86, 87 }
    };

    private static int baseSpeed = 10;

    private static int[] speedTable = {
        10000, 12500,
        10000, 13000,
        10600, 12600,
        10400, 13000,
        11000, 13500,
        11000, 13700,
        11300, 13500,
        11300, 13900
    };

    public static final int[][] bodySizes = {
        { 860, 757 },
        { 1617, 700 },
        { 2317, 773 },
        { 3090, 673 }
    };

    public static final int[] baseOffsets = new int[] { 2374750, 21756, 0, 0 };

    private static final boolean[] flags;

    private static final int[] points;

    public static boolean pendingStart;
    public static int animTick;
    public static int lapLength;
    public static int scaleFactor;

    public static int stage;
    public static boolean mirrored;
    public static Creature[] objects;
    /**
     * The low two bits hold the outcome: 0 when side 0 is ahead, 1 when side 1 is ahead, and bit
     * value 2 for a draw. Bits 4 and 8 are kept whenever the outcome is written.
     */
    public static int flags2;
    private static int anchorY;
    private static int offsetX;
    private static int offsetY;
    private static int cooldownB;
    private static int cooldownC;

    public static int cameraIndex;
    public static Creature playerSprite;
    public static int[] startPosition;
    public static int cameraY;
    public static int cameraZ;
    public static int currentLane;
    public static int playerSide;

    public static int activeSide;

    public static int otherSide;

    public static Creature[] sprites;

    public static Creature leftSprite;

    public static Creature defaultCar;
    public static Creature bannerSprite;
    public static int clearTimer;

    public static int[] spawnPoints;
    public static int[][] pathPoints;
    private static int animStep;
    private static int animFrame;
    private static int animPhase;

    public static boolean hasSelection;

    public static boolean clearScreen;
    private static Image iconImage;
    public static Image carImage2;
    public static Image gateImage;
    public static Image bottomImage;
    public static Image shadowImage;
    public static Image bannerImage2;
    private static int[] tempBuffer;
    private static int[] altTileIds;
    private static int[] randomOffsets;
    private static int[] randomY;
    private static int blinkTimer;
    public static int gear;
    private static int hudX;
    private static int bounceCount;
    private static int chargeLevel;
    private static int flashTimer;
    public static int historyHead;
    public static int historyChecksum;
    public static boolean ghostEnabled;
    public static int marginA;
    public static int countB;
    public static int countC;
    public static int hudWidth;
    public static int currentState;
    public static int phaseId;
    public static int stateTimer;
    public static int eventCounter;
    private static int bonusA;
    private static int bonusB;
    public static int actionFlags;
    public static Creature activeItem;
    public static Creature attackTarget;
    public static int bestScore;

    public static int homeY;


    /**
     * Sub-steps by eventCounter. Steps 0, 2, 5 and 8 wait for the camera offset to come within 128
     * of startPosition. Steps 1, 3 and 6 wait on the first living piece of a side. Steps 4 and 7
     * hold for 64 calls and then aim at the next pair from points. Step 9 and beyond count down
     * and end in phase 1.
     */
    private static final void advanceMoveState()
    {
        // actionState 2 jumps to the closing countdown at 3, and the blink starts in this same
        // call. Phase 1 follows three calls later, but only if actionState is no longer 2;
        // otherwise the countdown is reset to 3 on every call.
        if (GameCanvas.actionState == 2)
        {
            stateTimer = 3;
            eventCounter = 9;
        }
        switch (eventCounter)
        {
            case 1:
                // Only the first piece in bounceOrder that is not dead is checked; the break ends
                // the loop whether or not it qualifies.
                for (int i = 0; i < Creature.bounceOrder.length; i++)
                {
                    Creature pc = sprites[11 + Creature.bounceOrder[i]];
                    if (!pc.dead)
                    {
                        if (pc.bonus > 1)
                        {
                            startPosition[0] = points[4];
                            startPosition[1] = points[5];
                            cameraY = 96;
                            ++eventCounter;
                        }
                        break;
                    }
                }
                return;
            case 3:
            case 6:
                // Step 3 watches side 1 (offset 11) and step 6 watches side 0 (offset 0).
                int base = eventCounter == 3 ? 11 : 0;
                for (int i = 0; i < Creature.bounceOrder.length; i++)
                {
                    Creature pc = sprites[base + Creature.bounceOrder[i]];
                    if (!pc.dead)
                    {
                        if (pc.speed == 0)
                        {
                            stateTimer = 64;
                            ++eventCounter;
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
                startPosition[0] = points[6];
                startPosition[1] = points[7];
                ++eventCounter;
                return;
            case 7:
                if (stateTimer != 0)
                {
                    --stateTimer;
                    return;
                }
                startPosition[0] = points[8];
                startPosition[1] = points[9];
                stateTimer = 64;
                ++eventCounter;
                return;
            case 0:
            case 2:
            case 5:
            case 8:
                if (FixedMath.maxAbs(startPosition[0] - offsetX, startPosition[1] - offsetY) < 128)
                {
                    ++eventCounter;
                    return;
                }
                break;
            default:
                if (stateTimer != 0)
                {
                    --stateTimer;
                    // The blink starts when the countdown reaches 2, so it covers the last calls
                    // before setPhase(1).
                    if (stateTimer != 2) break;
                    blinkTimer = 8;
                }
                else
                {
                    SoundMidlet.requestStop();
                    setPhase(1);
                }
                break;
        }
    }
    private static final void resetRound()
    {
        setNightMode(FixedMath.nextRandom(2)==0);


        flags2 |= 8;
        tempBuffer = null;
        gateImage = null;

        randomOffsets = null;
        shadowImage = null;
        altTileIds = null;
        bottomImage = null;
        carImage2 = null;
        bannerImage2 = null;

        cameraY = 128;
        updateHud(false);
    }
    private static final void setupBoard()
    {
        CameraController.setPosition(0, 0, 36, true);
        playerSprite = null;
        startPosition = null;
        offsetX = 0;
        offsetY = 0;
        // Bit value 2 is set when a stage ends. XOR with 3 clears it and flips bit value 1, so 2
        // becomes 1 and 3 becomes 0. The side order flips with it, and night mode is set to the
        // opposite of mirrored.
        if ((currentLane & 2) != 0)
        {
            currentLane ^= 3;
            setSideOrder(currentLane, false);
            setNightMode(mirrored==false ? true : false);
        }


        Creature.defineSegment(0, -8704, 0, 8704, 0);
        Creature.defineSegment(0, 8704, 0, -8704, 1);

        Creature.setLimit(2342, 0);
        Creature.setLimit(2342, 1);
        Creature.setTeamFlag(80, 0);
        Creature.setTeamFlag(80, 1);
        Creature.setGlobalCounter(93);

        // Unary minus applies before the shift, so a bound of 10 gives 2560 and -2560.
        Creature.placeUnits(0, -6720, 0, Creature.shapeBounds[0][3]<<8,
            -Creature.shapeBounds[0][3]<<8);
        Creature.placeUnits(1, 0, 6720, Creature.shapeBounds[1][3]<<8,
            -Creature.shapeBounds[1][3]<<8);

        int i = sprites.length;
        while (i > 0)
        {
            sprites[--i].setAction(24, true);
            sprites[i].bonus = 2;
        }


        Creature[] pair;
        // pair[0] is made the piece with the smaller baseY. Both entries must be non-null here.
        if ((pair=findNearestPieces(activeSide, 2, 63, false, true))[0].baseY > pair[1].baseY)
        {
            Creature pc = pair[0];
            pair[0] = pair[1];
            pair[1] = pc;
        }
        if (playerSide==activeSide)
        {
            setHoveredItem(pair[0]);
            bannerSprite.setAction(4, true);
        }
        else
        {
            setHoveredItem(
                findNearestPiece(otherSide, 1, false, true)
            );
            pair[0].setAction(22, true);
        }
        pair[1].setAction(23, true);
        // This runs only when both pieces exist and neither has flags2 bit value 1. They are
        // placed at ±2854 in baseY, with an armor sign that follows the side: negative for side 0.
        if ((pair = findNearestPieces(otherSide, 2, 63, false, true))[0] != null
            && pair[1] != null && (((pair[0].flags2 | pair[1].flags2)&1) == 0))
        {
            if (pair[0].baseY > pair[1].baseY)
            {
                Creature pc = pair[0];
                pair[0] = pair[1];
                pair[1] = pc;
            }
            if (otherSide == 0)
            {
                pair[0].armor = -768;
                pair[1].armor = -512;
            }
            else
            {
                pair[0].armor = 768;
                pair[1].armor = 512;
            }
            pair[0].baseY = -2854;
            pair[1].baseY = 2854;
        }
        Creature pc;
        if ((playerSide==activeSide)
            && (pc = findNearestPiece(otherSide, 193, false, false))!=null)
        {
            pc.baseY = 0;
        }
        if (stage==2 && animTick==0)
        {
            GameCanvas.setMessage(GameCanvas.labels[117], 0);
        }
        else
        {
            GameCanvas.setMessage(GameCanvas.labels[166], 0);
        }
        SoundMidlet.playTrack(5, 1);
        ghostEnabled = true;
        hasSelection = true;
        clearScreen = true;
    }
    private static final void resetClearTimer()
    {
        clearTimer = 0;
    }
    /**
     * In competition type 34 the lane limits are reset instead of arming pendingStart; updateMode
     * step 3 follows the same split.
     */
    private static final void resetSelection()
    {
        actionFlags = 0;
        attackTarget = null;
        Creature.setTeamFlag(66, 0);
        Creature.setTeamFlag(66, 1);
        Creature.setGlobalCounter(spawnPoints[0]);
        if (GameCanvas.competitionType == 34)
        {
            resetLaneLimits();
        }
        else
        {
            pendingStart = true;
        }
        hasSelection = true;
        clearScreen = true;
    }
    /**
     * The checks run in priority order, and the first hit saves a spot in bonusA/bonusB and enters
     * phase 3. In order: a set attackTarget, an active item (flag 256), a camera result, and time
     * running out while the camera is strictly within ±4480 in x and moving slower than 32 (flag
     * 8192). Otherwise lane limits and overtake flags are refreshed for both sides.
     */
    private static final void pickTarget()
    {
        if (attackTarget != null)
        {
            bonusA = bestScore;
            bonusB = homeY;
            setPhase(3);
        }
        else if (activeItem != null)
        {
            actionFlags |= 256;
            bonusA = (activeItem).posX;
            bonusB = (activeItem).posY;
            setPhase(3);
        }
        else if (CameraController.lastResult != 0)
        {
            actionFlags |= CameraController.lastResult;
            bonusA = CameraController.posX;
            bonusB = CameraController.posY;
            setPhase(3);
        }
        else if ((animTick >= lapLength) && (CameraController.posX > -4480)
            && (CameraController.posX < 4480)
            && (FixedMath.maxAbs(CameraController.velX, CameraController.velY) < 32))
        {
            actionFlags |= 8192;
            bonusA = CameraController.posX;
            bonusB = CameraController.posY;
            setPhase(3);
        }
        else
        {
            computeLaneLimit(0);
            computeLaneLimit(1);
            updateOvertakeFlags(0);
            updateOvertakeFlags(1);
            Creature.resetModeIfStale();
        }
        updateSelection();
    }
    /**
     * The branch order sets the priority: flags 12, then 1536, then time over, then 256, 3 and 48.
     * Each branch sets stateTimer, and updateTimers counts it down.
     */
    private static final void startAttack()
    {
        pendingStart = false;
        if (0 != (actionFlags & 12))
        {
            if (GameCanvas.competitionType == 34)
            {
                stateTimer = 64;
                setSideOrder(playerSide, false);
            }
            else
            {
                marginA = 16;
                addRankedCar();
                // 144 lines up with the cues that updateTimers fires at 120, 96 and 80.
                stateTimer = 144;
                SoundMidlet.stopCurrent();
                SoundMidlet.playTrack(10, 1);
                pickActivePiece();
            }
            return;
        }
        else if (0 != (actionFlags & 1536))
        {
            SoundMidlet.playTrack(6, 1);
            GameCanvas.setMessage(GameCanvas.labels[129], 0);
            stateTimer = 64;
            ++cursorOffsets[12 + attackTarget.side];
        }
        else if (animTick >= lapLength)
        {
            if ((stage == 3) || (stage == 1))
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
        else if (0 != (actionFlags & 256))
        {
            SoundMidlet.playTrack(6, 1);
            GameCanvas.setMessage(GameCanvas.labels[215], 0);
            stateTimer = 64;
            ++cursorOffsets[15 + activeItem.side];
        }
        else if (0 != (actionFlags & 3))
        {
            if (GameCanvas.competitionType == 34)
            {
                // Sprites are grouped 11 per side, so index (1 - playerSide) * 11 is the first
                // sprite of the opposing side.
                attackTarget = sprites[(1 - playerSide) * 11];
                stateTimer = 64;
            }
            else
            {
                attackTarget = defaultCar;
                stateTimer = 64;
            }
            SoundMidlet.playTrack(6, 1);
            GameCanvas.setMessage(GameCanvas.labels[281], 0);
        }
        else if (0 != (actionFlags & 48))
        {
            if (GameCanvas.competitionType == 34)
            {
                attackTarget = sprites[(1 - playerSide) * 11];
                stateTimer = 64;
            }
            else
            {
                attackTarget = defaultCar;
                stateTimer = 64;
            }
            SoundMidlet.playTrack(6, 1);
            // Label 88 is shown when flag 16 is set and the target is on side 0, or when flag 16
            // is clear and the target is on side 1. Label 142 is shown otherwise.
            if (((0 != (actionFlags & 16)) ^ (0 != attackTarget.side)))
            {
                GameCanvas.setMessage(GameCanvas.labels[88], 0);
            }
            else
            {
                GameCanvas.setMessage(GameCanvas.labels[142], 0);
            }
        }
        Creature.setGlobalCounter(37);
    }
    /**
     * While stateTimer runs it fires timed cues. At zero, actionFlags pick the next phase, and the
     * first match wins.
     */
    private static final void updateTimers()
    {
        if (stateTimer != 0)
        {
            --stateTimer;
            if ((actionFlags&12) != 0 && GameCanvas.competitionType != 34)
            {
                if (stateTimer == 120)
                {
                    playerSprite = Creature.leader2;
                }
                else if (stateTimer == 96)
                {
                    GameCanvas.setMessage(null, 1);
                    flags2 = (flags2 & 3) | 4;
                    hasSelection = false;
                    clearScreen = false;
                }
                else if (stateTimer == 80)
                {
                    finishSelection();
                }

                // This cuts the countdown to 2, and the check below starts the blink in the same
                // call.
                if (GameCanvas.actionState == 2)
                {
                    stateTimer = 2;
                    gear = 0;
                }
            }
            else if (((actionFlags&1536) == 0) && (animTick >= lapLength))
            {
                // This is checked only at 40 of the 72-call countdown. Stages 3 and 1 end early on
                // unequal cellCounts, and stage 1 also ends early when itemTable[12][0] is 2. The
                // outcome is written into flags2 before phase 13.
                if ( ((stage==3) && (cellCounts[0] != cellCounts[1]))
                    || ((stage==1) && (cellCounts[0] != cellCounts[1] || GameCanvas.itemTable[12][0]==2)) )
                {
                    if (stateTimer == 40)
                    {
                        if (cellCounts[0] > cellCounts[1])
                        {
                            flags2 &= 12;
                        }
                        else if (cellCounts[0] < cellCounts[1])
                        {
                            flags2 = (flags2 & 12) | 1;
                        }
                        else
                        {
                            flags2 |= 2;
                        }
                        setPhase(13);
                        return;
                    }
                }
            }
            if (stateTimer == 2)
            {
                blinkTimer = 8;

            }
            return;
        }
        if ((actionFlags&12) != 0)
        {
            if (GameCanvas.competitionType != 34)
            {
                SoundMidlet.requestStop();
                startReplay(true);
            }
            setPhase(1);
        }
        else if ((actionFlags&6144)!=0)
        {
            setPhase(4);
        }
        else if ((actionFlags&512)!=0)
        {
            setSideOrder(attackTarget.side, true);
            setPhase(11);
        }
        else if ((actionFlags&1024)!=0)
        {
            setSideOrder(attackTarget.side, true);
            setPhase(10);
        }
        else if (animTick>=lapLength)
        {

            ghostEnabled = false;
            historyHead = 0;
            historyChecksum = 0;
            // Each stage sets the length of the next one by dividing by scaleFactor, which must
            // not be zero. With scaleFactor 10, stage 1 gives 14400/10 = 1440. Stages 0 and 2
            // start animTick at the old lapLength instead of 0.
            switch (stage)
            {
                case 0:
                    animTick = lapLength;
                    lapLength = 86400/scaleFactor;
                    Creature.regenAll(15);
                    GameCanvas.cursorX = 149;
                    GameCanvas.cursorY = 269;
                    break;
                case 1:
                    animTick = 0;
                    lapLength = 14400/scaleFactor;
                    Creature.regenAll(1);
                    GameCanvas.cursorX = 200;
                    GameCanvas.cursorY = 267;
                    break;
                case 2:
                    animTick = lapLength;
                    lapLength = 28800/scaleFactor;
                    GameCanvas.cursorX = 149;
                    GameCanvas.cursorY = 269;
                    break;
                // Stage 3 moves to phase 12 and returns without setting the lane bit.
                case 3:
                    stage++;
                    setSideOrder(0, false);
                    setPhase(12);
                    GameCanvas.cursorX = 200;
                    GameCanvas.cursorY = 268;
                    GameCanvas.setState(44);
                    return;
            }
            stage++;
            // This makes setupBoard flip the low lane bit on the next restart.
            currentLane |= 2;
            setPhase(1);
            GameCanvas.setState(44);
        }
        else if ((actionFlags&256)!=0)
        {
            // activeItem.side is read here, before activeItem is cleared below.
            setSideOrder(activeItem.side, true);
            setPhase(10);
            (activeItem).altitude = 0;
            activeItem = null;
        }
        else
        {
            if ((actionFlags&3)!=0)
            {
                setSideOrder(attackTarget.side, true);
                setPhase(9);
            }
            else if ((actionFlags&16)!=0)
            {
                if (attackTarget.side != 0)
                {
                    setSideOrder(0, false);
                    setPhase(7);
                }
                else
                {
                    setSideOrder(1, false);
                    setPhase(6);
                }
            }
            else if ((actionFlags&32)!=0)
            {
                if (attackTarget.side == 0)
                {
                    setSideOrder(1, false);
                    setPhase(7);
                }
                else
                {
                    setSideOrder(0, false);
                    setPhase(6);
                }
            }
            else
            {
                setPhase(2);
            }
        }
    }
    private static final void endTurn()
    {
        cameraZ = activeSide;
        Creature.resetMode();
        resetLaneLimits();
        if ((phaseId!=13) && (phaseId != 4))
        {
            reorderCars(playerSide);
        }
        updateHud(false);
        flags2 |= 8;
    }
    /**
     * The target is placed 768 further from x = 0 than the saved spot. For example, bonusA 5000
     * gives 5768 and -5000 gives -5768, while a bonusA of 0 goes to -768.
     */
    private static final void moveSelected()
    {
        ghostEnabled = false;
        playerSprite = attackTarget;

        ( playerSprite).targetIndex = -1;
        ( playerSprite).velX = 0;
        ( playerSprite).velY = 0;
        if (bonusA > 0)
        {
            ( playerSprite).posX = bonusA + 768;
        }
        else
        {
            ( playerSprite).posX = bonusA - 768;
        }
        ( playerSprite).posY = bonusB;

        ( playerSprite).setAction(29, true);
        Creature.setLimit(1280, 0);
        Creature.setLimit(1280, 1);
        Creature.setTeamFlag(98, 0);
        Creature.setTeamFlag(98, 1);
        Creature.setGlobalCounter(37);
        // bannerSprite follows the target only when the target is on the player's side.
        if ((( playerSprite).side) == playerSide)
        {
            bannerSprite = attackTarget;
        }
        applyTarget();
        stateTimer = 64;
    }
    private static final void waitAtTarget()
    {
        CameraController.setPosition(bonusA, bonusB, 0, true);
        if (stateTimer!=0)
        {
            --stateTimer;
            if (stateTimer==2)
            {
                blinkTimer = 8;

            }
        }
        else
        {
            setSideOrder(attackTarget.side, true);
            if ((actionFlags&512)!=0)
            {
                setPhase(11);
            }
            else if ((actionFlags&1024)!=0)
            {
                setPhase(10);
            }
            else
            {
                setPhase(2);
            }
        }
    }
    private static final void resolveCombat()
    {
        cameraZ = activeSide;
        // && binds tighter than ||, so flag 4096 always removes the piece, but flag 2048 removes
        // it only when weapon bit 8 is already set. The else branch below sets that bit, so a
        // second 2048 hit removes the piece.
        if (((actionFlags&4096)!=0) || ((actionFlags&2048)!=0)
            && (attackTarget.weapon&8)!=0)
        {
            attackTarget.weapon |= 16;
            attackTarget.dead = true;

            if (bannerSprite == attackTarget)
            {
                bannerSprite = findNearestPiece(playerSide, 0, true, false);
            }

            // the side loses once five of its eleven pieces are down
            int remaining = 11;
            int j = attackTarget.column+11;
            while (j > attackTarget.column)
            {
                if (!(sprites[--j]).dead || --remaining >= 7)
                {
                    continue;
                }
                // With remaining starting at 11, the fifth dead piece brings it to 6 and ends the
                // match. The loser's count becomes 0, the winner's 3, and the winner's side goes
                // into the low bits of flags2.
                cellCounts[attackTarget.side] = 0;
                cellCounts[1-attackTarget.side] = 3;
                flags2 = (flags2 & 12) | (1-attackTarget.side);
                objects[0] = null;
                setPhase(13);
                break;
            }


            // buttonMask 2 links two pieces, and both ends are unlinked so neither keeps a
            // reference to the removed one.
            if (attackTarget.buttonMask == 2)
            {
                attackTarget.leader.leader = null;
                attackTarget.leader.buttonMask = 0;
                attackTarget.leader = null;
                attackTarget.buttonMask = 0;
            }
            if ((attackTarget.flags2&1)!=0)
            {
                // The removed piece's slot is swapped with the first live item among 0..10 for
                // side 0, or among 16..26 for side 1.
                int offset = attackTarget.side == 0 ? 0 : 16;
                Creature pc2;


                for (int i = 0; i < 11; i++)
                {
                    if ((pc2=GameCanvas.items[i+offset]).dead)
                    {
                        continue;
                    }
                    GameCanvas.swapSlots(attackTarget.angle, pc2.angle);
                    break;
                }
                reorderCars(attackTarget.side);
            }
        }
        else
        {
            attackTarget.weapon |= 8;
            if ((attackTarget.flags2&1)!=0)
            {
                attackTarget.setAction(32, true);
            }
            else
            {
                attackTarget.setAction(17, true);
            }
        }
        clearAttack();
        playerSprite = null;
        reorderCars(playerSide);
        ghostEnabled = true;
    }
    /**
     * Flag 16 puts the play on negative x and flag 64 on positive y, and the camera and
     * startPosition follow those signs.
     */
    private static final void setupFormation()
    {
        int i, j;
        startPosition = new int[2];
        if ((actionFlags&16)!=0)
        {
            j = -13259;
            startPosition[0] = ( -11264 - 1664 );
        }
        else
        {
            j = 13259;
            startPosition[0] = ( 11264 + 1664 );
        }
        if ((actionFlags&64)!=0)
        {
            i = 8523;
            startPosition[1] = ( 6656 -768 );
        }
        else
        {
            i = -8523;
            startPosition[1] = ( -6656 -512 );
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
        Creature.setLimit(1536, activeSide);
        Creature.setLimit(2342, otherSide);
        Creature.setTeamFlag(98, 0);
        Creature.setTeamFlag(98, 1);
        Creature.setGlobalCounter(65);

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
        Creature[] candidates = findNearestPieces(activeSide, 4, 129|64, false, true);
        Creature pc = candidates[0];
        // The candidate with the largest stats[3] + stats[1] is kept, and on a tie the earlier one
        // stays. candidates[0] must be non-null.
        for (i = pc.stats[3] + pc.stats[1], j = 1; j < candidates.length; j++)
        {
            Creature pc2 = candidates[j];
            int k = pc2.stats[3] + pc2.stats[1];
            if (i < k)
            {
                i = k;
                pc = pc2;
            }
        }
        if (activeSide==playerSide)
        {
            setHoveredItem(pc);
            bannerSprite.setAction(3, true);
        }
        else
        {
            (pc).setAction(20, true);
        }
        eventCounter = 0;
        stateTimer = 24;
        Creature up[] = findNearestPieces(activeSide, 5, (1 << 0) | (1 << 1) | (1 << 2), false, true);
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
        if ((pc = findNearestPiece(otherSide, 249, false, true)) !=
            null)
        {
            if ((actionFlags&16)!=0)
            {
                pc.posX = -13184;
            }
            else
            {
                pc.posX = 13184;
            }
            if ((actionFlags&64)!=0)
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
            sprites[11].posX = 13184;
            sprites[11].posY = 0;
            sprites[11].setAction(29, true);
        }
        else
        {
            sprites[0].posX = -13184;
            sprites[0].posY = 0;
            sprites[0].setAction(29, true);
        }

        refreshAssignments(true);
        ++cursorOffsets[9 + activeSide];
        SoundMidlet.playTrack(6, 1);
        hasSelection = true;
        clearScreen = true;
    }
    private static final void updateMode()
    {
        switch (eventCounter)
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
                // For the player's side, swapping homePos and startPosition sends the camera to
                // the home spot first. Step 1 then restores the original target.
                if (activeSide==playerSide)
                {
                    int i = homePos[0];
                    homePos[0] = startPosition[0];
                    startPosition[0] = i;

                    i = homePos[1];
                    homePos[1] = startPosition[1];
                    startPosition[1] = i;

                    cameraY = 240;
                    stateTimer =   40;
                    ++eventCounter;
                }
                else
                {
                    // The other side skips the camera sweep and waits at step 3.
                    eventCounter = 3;
                }
                return;
            case 1:
                // The 40-call hold counts down only while the camera is within 128 of its target
                // on both axes, and any key press ends it at once.
                if ( (stateTimer != 0) && (GameCanvas.keyState==0))
                {
                    if ((FixedMath.abs(startPosition[0]-offsetX)<128)
                        && (FixedMath.abs(startPosition[1]-offsetY)<128))
                    {
                        --stateTimer;
                        return;
                    }
                    break;
                }
                startPosition[0] = homePos[0];
                startPosition[1] = homePos[1];
                ++eventCounter;
                return;
            case 2:
                if (
                    (FixedMath.abs(startPosition[0]-offsetX)<128)
                    && (FixedMath.abs(startPosition[1]-offsetY)<128))
                {
                    ++eventCounter;
                    return;
                }
                break;
            case 3:
                // This waits until leftSprite is set. In competition type 34, pendingStart is left
                // unchanged.
                if (leftSprite != null)
                {
                    startPosition = null;
                    cameraY = 128;
                    Creature.setTeamFlag(66, 0);
                    Creature.setTeamFlag(66, 1);

                    actionFlags = 0;
                    attackTarget = null;
                    if (GameCanvas.competitionType != 34)
                    {
                        pendingStart = true;
                    }
                    ++eventCounter;
                }
                break;
            default:
                pickTarget();
                // Phase 2 follows once the camera x is within ±10624 or on the active side's own
                // half, which is negative for side 0.
                if ((CameraController.posX < 10624 && CameraController.posX > -10624)
                    || (CameraController.posX > 0 && activeSide == 1)
                    || (CameraController.posX < 0 && activeSide == 0))
                {
                    setPhase(2);
                }
                break;
        }
    }

}
