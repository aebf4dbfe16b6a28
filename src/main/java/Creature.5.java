/**
 * Per-unit state lives in instance fields; the static fields are shared by every Creature on both
 * sides.
 */
public final class Creature {
    public static final int MAX_SPEED = FixedMath.isqrt(5120);
    private static final int boundHigh = FixedMath.cos(80);

    private static final int ARMOR_SHIFT = FixedMath.cos(32);
    /**
     * Static initializers run in textual order, so ARMOR_SHIFT and boundHigh must stay declared
     * above this line; moved below, they would still read 0 here. Static fields read through a
     * null-typed expression are resolved by type, so this raises no NullPointerException.
     */
    private static final int arcSlope = (((Creature) null).ARMOR_SHIFT - ((Creature) null).boundHigh << 8) / 160;
    private static final int arcMin = FixedMath.cos(32);
    private static final int TURRET_LIMIT = FixedMath.sin(16);
    private static final int aimRange = FixedMath.cos(36);

    public int side;
    public int column;
    public int slot;
    public int angle;
    public final int kind;
    public byte[] stats = new byte[6];
    public int phase;
    public byte facing;
    public static int keyLeft;
    public static int clock;
    public int flags2;
    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public int speed;
    public int heading;
    public int laneSlot;
    private static int holdCount;
    public int targetX;
    public int targetY;
    public int distance2;
    private static int budget;
    public Creature linkedUnit;
    public boolean dead;
    public static final int[] lastHitTicks = new int[2];
    public static byte[] laneTable;
    private static final byte[][] spriteData;
    public int armor;
    public int baseY;
    private int targetHeading;
    private int cooldown2;
    private static int attackMode;
    public static boolean paused;
    public int abilities;
    public static int fuel;
    public static int modeTimer;
    private static int cacheTick;
    private static boolean autoPilotEnabled;
    public static int frameTick;
    private static int formationSlot;
    private static int distance;
    static
    {
        spriteData = new byte[2][];
    }

    private static int forwardSpeed;
    public int actionId;
    public static Creature primaryTarget;
    public static Creature secondaryTarget;
    public static final int[] counts = new int[2];
    public byte kindCode;

    public int aiMode;

    private static byte[] fogData;

    private int fallbackAction;
    private int aiTimer;
    private int idleTicks;
    public int bonus;
    public static final int[] bounceOrder = { 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 10 };
    private static int lastHitTick;
    public int action;
    public int actualSpeed;
    public int mode;
    public int ammo3;

    public static final int[] baseFlags = new int[2];

    private int aimTimer;
    private int anchorX;
    private int anchorY;
    public static int defendCount;
    public static int guardFlag;
    public static int alarmLevel2;

{
        // This instance initializer runs before the body of every constructor, so each creature
        // starts with aiMode 2 and no fallback action (-1).
        this.aiMode = 2;
        this.fallbackAction = -1;
    }

    private final void updateSelected()
    {
        this.aiTimer += 1;
        // Hands off to action 35 once this creature is no longer the banner sprite, or after 96
        // calls.
        if ((GameSettings.bannerSprite != this) || (this.aiTimer > 96)) {
            setAction(35, true);
            return;
        }
        if ((GameCanvas.focusIndex & keyLeft) != 0) {
            // Each side is confined to a 2048-wide band: side 0 to [-12672, -10624] and side 1 to
            // [10624, 12672], moving 256 per call.
            if (((this.side == 0) && (this.posX > -12672)) || ((this.side == 1) && (this.posX > 10624))) {
                setAnchor(this.posX - 256, this.posY, true, true);
            }
        } else if (((GameCanvas.focusIndex & clock) != 0) && (((this.side == 0) && (this.posX < -10624)) || ((this.side == 1) && (this.posX < 12672)))) {
            setAnchor(this.posX + 256, this.posY, true, true);
        }
        if (GameSettings.currentState != 8) {
            return;
        }
        updateMode(516);
        if (fuel == 4) {
            if (tryMoveTo(CameraController.posZ, 224, 0, 32)) {
                return;
            }
        } else if (fuel == 512) {
            int yPos;
            int xPos;
            // Worked example: modeTimer 101 gives 288 + (29088 >> 8) = 401, which is past 400 and
            // selects 2000. modeTimer 100 gives exactly 400 and still selects 1100.
            if ((yPos = 288 + (modeTimer * 288 >> 8)) > 400) {
                xPos = 2000;
            } else {
                xPos = 1100;
            }
            if (tryClosingMove(xPos, yPos, 32)) {
                return;
            }
        }
    }

    private final void idleWait2()
    {
        endAction();
    }

    private final void resetState()
    {
        this.ammo3 = -1;
        this.mode = 1;
        this.aimTimer = 37;
        this.velX = 0;
        this.velY = 0;
        attackMode = 0;
        this.aiTimer = 32;
        paused = false;
    }

    private final void updateAttackStage() {
        // There is no return here, so a paused unit sets its retreat anchor and still runs the
        // rest of the attack stage.
        if (paused) {
            this.ammo3 = -2;
            if (this.side == 0) {
                setAnchor(-13184, 0, true, true);
            } else {
                setAnchor(13184, 0, true, true);
            }
        }
        if (GameSettings.defaultCar == null) {
            // When both key bits are set, 0x10 wins. It picks from the modes starting at 1; 0x20
            // picks from those starting at 3.
            if ((GameCanvas.keyState & 0x10) != 0) {
                attackMode = 1 + FixedMath.nextRandom(2);
                return;
            }
            if ((GameCanvas.keyState & 0x20) != 0) {
                attackMode = 3 + FixedMath.nextRandom(2);
                return;
            }
            return;
        }
        if (attackMode == 0) {
            if (this.aiTimer != 0) {
                this.aiTimer -= 1;
                tryAttackZone();
                return;
            }
            setAction(32, true);
            return;
        }
        // Modes 1 and 2 turn one way and modes 3 and 4 the other, with the turn mirrored for side
        // 1. Headings wrap at 256; for example, heading 10 - 64 gives 202.
        if (((attackMode != 1 && attackMode != 2 ? 0 : 1) ^ (this.side == 0 ? 1 : 0)) != 0) {
            this.targetHeading = (this.heading - 64 & 0xFF);
        } else {
            this.targetHeading = (this.heading + 64 & 0xFF);
        }
        this.cooldown2 = 256;
        switch (attackMode) {
            case 1:
                applyInput(38, 34, 38);
                break;
            case 2:
                applyInput(38, 33, 38);
                break;
            case 3:
                applyInput(38, 35, 38);
                break;
            case 4:
                applyInput(38, 32, 38);
                break;

        }
    }

    private final void clearNextState()
    {
        this.ammo3 = 0;
    }

    private final void prepareRetreat()
    {
        this.mode = 1;
        this.aimTimer = 93;
        // The value is negative so that chooseOrder, which increments aiTimer and acts only once
        // it reaches 0, waits pieceStats[side][10] calls. Threat bit 0x100 bypasses the wait.
        this.aiTimer = (-GameSettings.pieceStats[this.side][10]);
    }

    private final void chooseOrder()
    {
        if (GameSettings.bannerSprite == this) {
            setAction(0, true);
            return;
        }
        if (GameSettings.defaultCar != this) {
            if (GameSettings.activeSide == this.side) {
                setAction(16, true);
            } else {
                setAction(17, true);
            }
            return;
        }
        if (GameSettings.currentState == 3) {
            this.aimTimer = 0;
            return;
        }
        if (GameSettings.currentState == 9) {
            return;
        }
        this.aiTimer += 1;
        int threats = threatFlags();

        boolean fallbackOnSide = (GameSettings.fallbackTarget != null) && (GameSettings.fallbackTarget != this) && (GameSettings.fallbackTarget.side == this.side);

        if ((this.aiTimer >= 0) || ((threats & 0x100) != 0)) {
            if (this.side != GameSettings.playerSide) {
                Creature found;
                // 8388607 is the value line 355 stores. The increment above pushes it past this
                // bound on the next call, so stepLimit drops to 1 and all three "no" flags become
                // true.
                boolean timeLeft = this.aiTimer < 8388607;
                int stepLimit = timeLeft ? 2 : 1;
                boolean noFront = (!timeLeft) || ((threats & 0x100) != 0);
                boolean noSide = (!timeLeft) || ((threats & 0x20) == 0);
                boolean noRear = (!timeLeft) || ((threats & 0x40) != 0);

                // Only the first set bit, in the order 0x1, 0x2, 0x4, 0x8, 0x10, is handled each
                // call.
                if ((threats & 0x1) != 0) {
                    if (noFront) {
                        if (tryIntercept(16)) {
                            return;
                        }
                    }
                    // Short-circuiting sets the order: under bit 0x1 an attack is tried before an
                    // approach, while the other branches try the approach first.
                    if ((fallbackOnSide) && ((tryAttackUnit(GameSettings.fallbackTarget, 0, 448, timeLeft, 16)) || (tryApproachTarget(GameSettings.fallbackTarget, true, 16)))) {
                        return;
                    }
                    if (((found = findTarget(0, 448, true, true)) != null) && ((tryAttackUnit(found, 0, 448, timeLeft, 16)) || (tryApproachTarget(found, true, 16)))) {
                        return;
                    }
                } else if ((threats & 0x2) != 0) {
                    if ((fallbackOnSide) && ((tryApproachTarget(GameSettings.fallbackTarget, true, 16)) || (tryAttackUnit(GameSettings.fallbackTarget, 0, 448, true, 16)))) {
                        return;
                    }
                    if ((found = findTarget(0, 448, true, true)) != null) {
                        if (tryApproachTarget(found, true, 16)) {
                            return;
                        }
                        if ((noRear) && (tryEngage(found, true, 16))) {
                            return;
                        }
                    }
                    if (tryMoveTo(0, 448, 2, 16)) {
                        return;
                    }
                    if ((noRear) && (tryMoveTo(1100, 448, stepLimit, 16))) {
                        return;
                    }
                    if ((noSide) && (this.speed >= 62) && ((this.side == 1) ^ (this.velX < 0)) && (tryMoveTo(1100, 448, 1, 16))) {
                        return;
                    }
                } else if ((threats & 0x4) != 0) {
                    if (((GameSettings.cachedItems[this.side] != null) && (GameSettings.cachedItems[this.side] != this)) && (tryFormUp(16))) {
                        return;
                    }
                    if ((fallbackOnSide) && ((tryApproachTarget(GameSettings.fallbackTarget, true, 16)) || (tryAttackUnit(GameSettings.fallbackTarget, 0, 448, true, 16)))) {
                        return;
                    }
                    if ((found = findTarget(0, 448, true, true)) != null) {
                        if (tryApproachTarget(found, true, 16)) {
                            return;
                        }
                        if ((noRear) && (tryEngage(found, true, 16))) {
                            return;
                        }
                    }
                    if (tryMoveTo(0, 448, 2, 16)) {
                        return;
                    }
                    if ((noRear) && (tryMoveTo(1100, 448, stepLimit, 16))) {
                        return;
                    }
                } else if ((threats & 0x8) != 0) {
                    // found is assigned only when the fallback attempt does not already succeed.
                    if (((fallbackOnSide) && ((tryApproachTarget(GameSettings.fallbackTarget, true, 16)) || (tryAttackUnit(GameSettings.fallbackTarget, 0, 448, true, 16)))) || ((found = findTarget(0, 448, true, true)) != null) && ((tryApproachTarget(found, true, 16)) || (tryEngage(found, true, 16)))) {
                        return;
                    }
                    if (tryMoveTo(0, 448, 2, 16)) {
                        return;
                    }
                    if ((noSide) && (tryMoveTo(1100, 448, stepLimit, 16))) {
                        return;
                    }
                    if (((noRear) && (stats[3] >= 12)) && (tryOvertake(true, 1024, 16))) {
                        return;
                    }
                } else if ((threats & 0x10) != 0) {
                    if (tryOvertake(true, 0, 16)) {
                        return;
                    }
                    if ((noRear) && (tryRam())) {
                        return;
                    }
                    if ((fallbackOnSide) && ((tryApproachTarget(GameSettings.fallbackTarget, true, 16)) || (tryAttackUnit(GameSettings.fallbackTarget, 1100, 448, true, 16)))) {
                        return;
                    }
                    if (((found = findTarget(0, 448, true, true)) != null) && (tryApproachTarget(found, true, 16))) {
                        return;
                    }
                    if (((noSide) || ((FixedMath.abs(this.posX) > 10624) && (FixedMath.abs(this.posY) < 2345))) && (tryOvertake(true, -1, 16))) {
                        return;
                    }
                }
            }
        }
        // Projects the position 9 heading steps ahead and tests it against the field box |x| <=
        // 13440, |y| <= 8704.
        if ((FixedMath.abs(this.posX + 9 * FixedMath.cos(this.heading)) <= 13440) && (FixedMath.abs(this.posY + 9 * FixedMath.sin(this.heading)) <= 8704) && ((threats & 0x40) == 0)) {
            this.aimTimer = 125;
        } else {
            this.aimTimer = 93;
        }
        if (tryAvoidObstacles()) {
            return;
        }
        if ((this.abilities & 0x4) != 0) {
            this.aimTimer = 0;
            if ((threats & 0x10) != 0) {
                if (this.side == 0) {
                    setMoveGoal(13440, 0);
                } else {
                    setMoveGoal(-13440, 0);
                }

            } else if (fallbackOnSide) {
                setTarget(GameSettings.fallbackTarget);
            } else {
                setTarget(findTarget(1100, 448, false, false));
            }
            // Stores the sentinel that makes timeLeft false on the next call.
            this.aiTimer = 8388607;
            return;
        }
        holdPosition2();

        if (GameSettings.nearestBySide[this.side] == this) {
            setAnchor(GameSettings.roadSegments[this.side][0] - this.posX, GameSettings.roadSegments[this.side][1] - this.posY, false, false);
        } else {
            setAnchor(this.targetX, this.targetY, false, false);
        }
    }

    private final void rest()
    {
        holdPosition2();
    }

    private final void releaseTargets()
    {
        this.mode = 1;
        holdPosition2();
        this.aiTimer = GameSettings.pieceStats[this.side][8];
        // Only shared targets that belong to this unit's side are released; the other side's
        // targets are kept.
        if ((secondaryTarget != null) && (secondaryTarget.side == this.side)) {
            secondaryTarget = null;
        }
        if ((primaryTarget != null) && (primaryTarget.side == this.side)) {
            primaryTarget = null;
        }
    }

    private final void attackTarget()
    {
        if (GameSettings.bannerSprite == this) {
            setAction(0, true);
            return;
        }
        if (GameSettings.defaultCar == this) {
            setAction(13, true);
            return;
        }
        if (GameSettings.nearestBySide[this.side] != this) {
            if (GameSettings.activeSide == this.side) {
                setAction(16, true);
            } else {
                setAction(17, true);
            }
            return;
        }
        if ((CameraController.target != null) && ((CameraController.target.flags2 & 0x1) != 0)) {
            this.aiTimer = GameSettings.pieceStats[this.side][8];
            return;
        }
        if ((GameSettings.leftSprite != null) && (GameSettings.leftSprite.side != this.side) && (budget + GameSettings.pieceStats[this.side][9] > GameCanvas.frameCounter)) {
            return;
        }
        if ((this.abilities & 0x1) == 0) {
            this.aimTimer = 0;
            holdPosition2();
            return;
        }
        if ((GameSettings.defaultCar == null) || (GameSettings.defaultCar.side == this.side) || (GameSettings.defaultCar.dead) || ((GameSettings.defaultCar.abilities & 0x2) == 0)) {
            setAction(15, true);
            return;
        }
        if (this.aiTimer != 0) {
            this.aiTimer -= 1;
            int sideX;
            if (this.side == 0) {
                sideX = -13440;
            } else {
                sideX = 13440;
            }
            int dxCar = GameSettings.defaultCar.posX - this.posX;
            int dyCar = GameSettings.defaultCar.posY - this.posY;
            // Sign test of the car's offset from this side's goal point (sideX, 0) against the
            // vector from this unit to the car.
            if ((GameSettings.defaultCar.posX - sideX) * dxCar + GameSettings.defaultCar.posY * dyCar > 0) {
                int dotCar;
                // A positive dot product means the car's target direction points away from this
                // unit.
                if ((dotCar = GameSettings.defaultCar.targetX * dxCar + GameSettings.defaultCar.targetY * dyCar) > 0) {
                    if (this.distance2 > 1024) {
                        setAnchor(GameSettings.roadSegments[this.side][0], GameSettings.roadSegments[this.side][1], true, true);
                        this.aimTimer = 93;
                        this.aiTimer = GameSettings.pieceStats[this.side][8];
                        return;
                    }
                    this.aimTimer = 0;
                    return;
                }
                // With carDist as the product of both lengths, the test below holds when the car's
                // direction points back at this unit within an angle of 32 heading units.
                int carDist = FixedMath.approxLength2(dxCar, dyCar) * GameSettings.defaultCar.distance2 >> 8;
                if (dotCar < -FixedMath.cos(32) * carDist) {
                    this.aimTimer = 0;
                    return;
                }
                // The escort point lies pieceStats[side][7] ahead of the car along its heading.
                int offX = FixedMath.cos(GameSettings.defaultCar.heading) * GameSettings.pieceStats[this.side][7] >> 8;
                int offY = FixedMath.sin(GameSettings.defaultCar.heading) * GameSettings.pieceStats[this.side][7] >> 8;
                setAnchor(GameSettings.defaultCar.posX + offX, GameSettings.defaultCar.posY + offY, true, true);
                this.aimTimer = 93;
                this.aiTimer = GameSettings.pieceStats[this.side][8];
                return;
            }
        }
        if (tryAdvance()) {
            return;
        }
        if (tryGuard()) {
            return;
        }
        if (tryRally(13)) {
            return;
        }
        int aimX = this.targetX;
        int aimY = this.targetY;
        int dxCar = GameSettings.defaultCar.posX - this.posX;
        int offset = GameSettings.defaultCar.posY - this.posY;
        // The distance2 != 0 check guards the division below.
        if ((GameSettings.defaultCar.targetX * dxCar + GameSettings.defaultCar.targetY * offset > 0) && (GameSettings.defaultCar.distance2 != 0)) {
            // step aside, perpendicular to the car's motion
            int step = 51200 / GameSettings.defaultCar.distance2;
            // The cross-product sign picks the perpendicular on the side of the car's path where
            // this unit already stands.
            if (GameSettings.defaultCar.targetX * offset < GameSettings.defaultCar.targetY * dxCar) {
                aimX -= (GameSettings.defaultCar.targetY * step >> 8);
                aimY += (GameSettings.defaultCar.targetX * step >> 8);
            } else {
                aimX += (GameSettings.defaultCar.targetY * step >> 8);
                aimY -= (GameSettings.defaultCar.targetX * step >> 8);
            }
        }
        setAnchor(aimX, aimY, false, false);
        this.aimTimer = GameSettings.pieceStats[this.side][6];
        updateEnergy(-5);
    }

    private final void setIdleMode()
    {
        this.mode = 1;
    }

    private final void advanceToGoal()
    {
        boolean bias;
        if ((this.flags2 & 0x1) != 0) {
            setAction(32, true);
            return;
        }
        if (GameSettings.bannerSprite == this) {
            setAction(2, true);
            return;
        }
        if (tryPendingPursuit(16)) {
            return;
        }
        if (tryRally(13)) {
            return;
        }
        if (GameSettings.nearestBySide[this.side] != this) {
            if (GameSettings.activeSide == this.side) {
                setAction(16, true);
            } else {
                setAction(17, true);
            }
            return;
        }
        if (tryRetreatToGoal()) {
            return;
        }
        // This is the reverse of the budget wait in attackTarget, so the block runs when no wait
        // is pending.
        if ((GameSettings.leftSprite == null) || (GameSettings.leftSprite.side == this.side) || (budget + GameSettings.pieceStats[this.side][9] <= GameCanvas.frameCounter)) {
            if ((GameSettings.defaultCar != null) && (GameSettings.defaultCar.side != this.side) && (!GameSettings.defaultCar.dead) && ((GameSettings.defaultCar.abilities & 0x2) != 0)) {
                setAction(14, true);
                return;
            }
            if (this.side != GameSettings.playerSide) {
                int threats;
                if ((((threats = threatFlags()) & 0x10) != 0) || ((CameraController.posZ >= 142) && ((threats & 0x8) != 0))) {
                    if ((threats & 0x10) != 0) {
                        bias = true;
                    } else {
                        bias = false;
                    }
                    if (tryOvertake(true, bias ? -1 : 0, 16)) {
                        return;
                    }
                }
                if (((threats & 0x100) != 0) && ((tryIntercept(16)))) {
                    return;
                }
                if (CameraController.posZ > 428) {
                    if (tryMoveTo(CameraController.posZ + 256, 288, 1, 16)) {
                        return;
                    }

                }
            }
            setAnchor(GameSettings.roadSegments[this.side][0], GameSettings.roadSegments[this.side][1], true, true);
            holdPosition2();
            this.aimTimer = 125;
            return;
        }
    }

    private final void resetMotion()
    {
        this.ammo3 = -1;
        this.velX = 0;
        this.velY = 0;
    }

    private final void retreatIfAlert()
    {
        if (GameSettings.leftSprite != null) {
            if ((this.flags2 & 0x1) != 0) {
                setAction(32, true);
                return;
            }
            if (GameSettings.activeSide == this.side) {
                setAction(16, true);
            } else {
                setAction(17, true);
            }
        }
    }

    private final void resetNextOrder()
    {
        this.ammo3 = 0;
    }

    private final void moveAlongLane()
    {
        if (GameSettings.bannerSprite == this) {
            setAction(2, true);
            return;
        }
        if (GameSettings.nearestBySide[this.side] == this) {
            setAction(15, true);
            return;
        }
        if (GameSettings.activeSide != this.side) {
            setAction(17, true);
            return;
        }
        if (tryRetreatToGoal()) {
            return;
        }
        int sideLevel = GameSettings.sideLevels[this.side];
        // the low five bits of a lane slot are its column
        int laneCol = this.laneSlot & 0x1F;
        // Slots are laid out as row * 32 + column, so this keeps the row start, always a multiple
        // of 32.
        int laneBase = this.laneSlot & 0xFFFFFFE0;
        int step;
        if (this.column == 0) {
            step = -1;
        } else {
            step = 1;
        }
        if (((this.side == 0) && (this.posX > GameSettings.frameIndices[this.side])) || ((this.side == 1) && (this.posX < GameSettings.frameIndices[this.side]))) {
            anchorToSlot(laneBase + sideLevel + step, false);
            this.aimTimer = 125;
            this.mode = 1;
            return;
        }
        if ((GameSettings.candidates[0] == this) || (GameSettings.candidates[1] == this)) {
            int goalLane;
            if (GameSettings.candidates[0] == this) {
                goalLane = GameSettings.heights[0];
            } else {
                goalLane = GameSettings.heights[1];
            }
            if (this.laneSlot != goalLane) {
                anchorToSlot(goalLane, true);
                if ((FixedMath.maxAbs(GameSettings.countA - this.posX, GameSettings.countB - this.posY) < 1280) && (GameSettings.cachedItems[this.side] == null) && (GameSettings.currentCar.aimTimer != 125)) {
                    this.aimTimer = 93;
                } else {
                    this.aimTimer = 125;
                }
                this.mode = 1;
            } else {
                this.aimTimer = 37;
                this.mode = 4;
            }
        } else if (((this.flags2 & 0xC0) != 0) && (GameSettings.defaultCar != null)) {
            // -1 marks "no slot" and must not be used as an index below.
            if (this.laneSlot == -1) {
                return;
            }
            int bestSlot = this.laneSlot;
            boolean reversed = false;
            int dirStep;
            if (this.column == 0) {
                dirStep = 1;
            } else {
                dirStep = -1;
            }
            if (laneCol != sideLevel + step) {
                int scanStart;
                int scanLimit;
                if (this.side == 0) {
                    // The scan ends on reaching scanStart, so that cell itself is never examined.
                    // Side 0 ends at the row's last column (base + 31) and side 1 at its first.
                    scanStart = laneBase + 32 - 1;
                } else {
                    scanStart = laneBase;
                }
                if (GameSettings.cachedItems[this.side] != null) {
                    scanLimit = 12032;
                } else {
                    scanLimit = 10624;
                }
                for (int scanSlot = this.laneSlot; scanStart != scanSlot; scanSlot += dirStep) {
                    // Column 16 maps to x 0, column 0 to -14336 and column 31 to 13440, the same
                    // value used for the goal lines.
                    int cellX = (scanSlot & 0x1F) * 896 - 14336;
                    // Occupied cells are skipped, and cells beyond scanLimit are skipped toward
                    // the unit's own end: the positive end for side 0, the negative end for side
                    // 1.
                    if ((scanSlot != this.laneSlot) && (GameSettings.cellOccupancy[scanSlot] <= 0) && (cellX <= scanLimit || this.side != 0) && (cellX >= -scanLimit || this.side != 1)) {
                        short costA;
                        short costB;
                        int colA;
                        int colB;
                        if (this.side == 0) {
                            costA = GameSettings.cellCosts[scanSlot];
                            costB = GameSettings.cellCosts[this.laneSlot];
                            colA = scanSlot & 0x1F;
                            colB = sideLevel - 4;
                        } else {
                            costA = GameSettings.cellCosts[this.laneSlot];
                            costB = GameSettings.cellCosts[scanSlot];
                            colA = sideLevel + 4;
                            colB = scanSlot & 0x1F;
                        }
                        if (costA > costB && colA > colB) {
                            bestSlot = scanSlot;
                            reversed = false;
                            break;
                        }
                    }
                }
            }
            int rangeA;
            int rangeB;
            // The shift binds looser than +, so the index is (column + slot) * 2 + 1.
            if (laneTable[(this.column + this.slot << 1) + 1] > 0) {
                // The first choice scans rows 1 to 7 of this column; the second scans rows 8 to
                // 14.
                rangeA = laneCol + 32;
                rangeB = laneCol + 256;
            } else {
                rangeA = laneCol + 256;
                rangeB = laneCol + 512 - 32;
            }
            for (int cell = rangeA; rangeB != cell; cell += 32) {
                // Side 0 takes the first free cell with a higher cost than bestSlot and side 1 the
                // first with a lower one. Equal costs are never chosen.
                if (cell != this.laneSlot && GameSettings.cellOccupancy[cell] <= 0 && GameSettings.cellCosts[cell] != GameSettings.cellCosts[bestSlot] && ((GameSettings.cellCosts[cell] > GameSettings.cellCosts[bestSlot]) ^ (this.side != 0))) {
                    bestSlot = cell;
                    reversed = true;
                    break;
                }
            }
            if (bestSlot != this.laneSlot) {
                anchorToSlot(bestSlot, reversed);
                this.mode = 1;
            } else {
                this.mode = 4;
            }
            if (GameSettings.cachedItems[this.side] != null || (this.side == 0 && this.posX < GameSettings.frameIndices[this.side] - 1280) || (this.side == 1 && this.posX > GameSettings.frameIndices[this.side] + 1280)) {
                this.aimTimer = 125;
            } else {
                this.aimTimer = 93;
            }
        } else {
            int anchor;
            if ((this.flags2 & 0x4) != 0) {
                anchor = GameSettings.anchorPositions[this.side][1];
            } else if ((this.flags2 & 0x10) != 0) {
                anchor = GameSettings.anchorPositions[this.side][2];
            } else {
                anchor = this.armor;
            }
            setAnchor(anchor, this.baseY, true, true);
            // Within 1280 on both axes counts as arrived, which switches to mode 9.
            if (FixedMath.maxAbs(anchor - this.posX, this.baseY - this.posY) < 1280) {
                this.mode = 9;
                this.aimTimer = 37;
            } else {
                this.mode = 1;
                this.aimTimer = 93;
            }
        }
    }

    private final void setStandMode()
    {
        this.mode = 1;
    }

    private final void pursueTarget2()
    {
        if (GameSettings.bannerSprite == this) {
            setAction(1, true);
            return;
        }
        if (GameSettings.nearestBySide[this.side] == this) {
            setAction(14, true);
            return;
        }
        if (GameSettings.activeSide == this.side) {
            setAction(16, true);
            return;
        }
        if (this.linkedUnit != null) {
            // re-plan every fourth frame
            if ((GameCanvas.frameCounter & 0x3) == 0) {
                int goalX;
                int goalY;
                if (this.linkedUnit == GameSettings.nearestBySide[(1 - this.side)]) {
                    goalX = GameSettings.roadSegments[(1 - this.side)][0];
                    goalY = GameSettings.roadSegments[(1 - this.side)][1];
                    this.aimTimer = GameSettings.pieceStats[this.side][4];
                } else {
                    goalX = this.linkedUnit.posX;
                    goalY = this.linkedUnit.posY;
                    // The condition holds for side 0 when this unit is left of the linked unit,
                    // and for side 1 when it is at or right of it. In that case aimTimer is
                    // clamped to at least 37 and at most pieceStats[side][4].
                    if ((GameSettings.cachedItems[(1 - this.side)] == null) && !((this.side == 1) ^ (this.posX >= this.linkedUnit.posX))) {
                        this.aimTimer = FixedMath.min(FixedMath.max(this.linkedUnit.speed, 37), GameSettings.pieceStats[this.side][4]);
                    } else {
                        this.aimTimer = GameSettings.pieceStats[this.side][4];
                    }
                }
                int sideDir;
                if (this.side == 0) {
                    sideDir = -13440;
                } else {
                    sideDir = 13440;
                }
                // The anchor lies on the line from the goal toward this side's goal point
                // (sideDir, 0), stepLen away from the goal.
                int dx = sideDir - goalX;
                int dy = 0 - goalY;
                int dist = FixedMath.approxLength2(dx, dy);
                int stepLen = computeHeadingBias();
                setAnchor(goalX + dx * stepLen / dist, goalY + dy * stepLen / dist, true, true);
                this.mode = 1;
            }
        } else {
            if (GameSettings.currentState == 6) {
                setAction(30, true);
                return;
            }
            setAnchor(this.armor, this.baseY, true, true);
            if ((GameSettings.cachedItems[(1 - this.side)] == null) && (FixedMath.approxLength2(this.armor - this.posX, this.baseY - this.posY) <= 2560) && (CameraController.posX != GameSettings.frameIndices[(1 - this.side)])) {
                this.aimTimer = 37;
                this.mode = 9;
            } else {
                this.aimTimer = GameSettings.pieceStats[this.side][4];
                this.mode = 1;
            }
        }
        // This runs on every call, including frames skipped by the every-fourth-frame check. It
        // keeps the anchor no further than 12032 toward the unit's own end and forces mode 1 when
        // it clamps.
        int clampX = this.anchorX;
        if ((this.side == 0) && (clampX < -12032)) {
            clampX = -12032;
            this.mode = 1;
        } else if ((this.side == 1) && (clampX > 12032)) {
            clampX = 12032;
            this.mode = 1;
        }
        setAnchor(clampX, this.anchorY, true, true);
    }

    private final void startWander()
    {
        this.aiTimer = 12;
        // For stats[3] from 0 to 15, shift runs from 4 down to 1, so the timer ends between 12 and
        // 6. For example, stats[3] 8 gives 12 - 3 = 9.
        int shift = 4 - (this.stats[3] >> 2);
        this.aiTimer -= (12 >> shift);
        this.aimTimer = 0;
        this.mode = 1;
        // The goal is one cos/sin step straight ahead along the current heading.
        setMoveGoal(this.posX + FixedMath.cos(this.heading), this.posY + FixedMath.sin(this.heading));
    }

    private final void countdownAndRally()
    {
        this.aiTimer -= 1;
        if (this.aiTimer <= 0) {
            if ((this.flags2 & 0x1) != 0) {
                setAction(32, true);
                return;
            }
            if (GameSettings.bannerSprite == this) {
                setAction(1, true);
                return;
            }
            setAction(17, true);
        }
    }

    private final void settle()
    {
        holdPosition2();
    }

    private final void startAwait()
    {
        placeBehind();
        this.mode = 0;
        this.aiTimer = 40;
    }

    private final void countdownSpawn()
    {
        if (this.aiTimer != 0) {
            this.aiTimer -= 1;
            return;
        }
        // After the timer runs out, this is retried on every call until eventCounter reaches 3 and
        // guardFlag is 0.
        if (GameSettings.eventCounter < 3) {
            return;
        }
        if (guardFlag == 0) {
            triggerEvent(19, 4);
        }
    }

    private final void clearPendingState()
    {
        this.ammo3 = 0;
    }

    private final void startCooldown2()
    {
        placeAtSide();
        this.aiTimer = 40;
    }

    private final void tryLaunch()
    {
        if (this.aiTimer != 0) {
            this.aiTimer -= 1;
            return;
        }
        // Launch happens only when defendCount, guardFlag and alarmLevel2 are all 0. Side 1 uses
        // the mirrored offsets.
        if ((defendCount != 0) || (guardFlag != 0) || (alarmLevel2 != 0)) {
            return;
        }
        if (this.side == 0) {
            moveToPoint(43, 106, 0, 24);
            return;
        }
        moveToPoint(-43, -106, 0, 24);
    }

    private final void clearPendingAction()
    {
        this.ammo3 = 0;
    }
}
