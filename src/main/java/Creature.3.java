/**
 * Creature state plus the AI try* helpers. Each helper returns true only when it issued an action.
 * Results pass through static fields (shotX, shotY, frameTick, formationSlot, distance), so every
 * call overwrites what the previous one left there.
 */
public final class Creature {

    public static final int MAX_SPEED = FixedMath.isqrt(5120);
    public static final int DRAG = FixedMath.isqrt(3355443);
    /** Cosine threshold used to decide whether the goal lies behind the creature. */
    private static final int ARMOR_SHIFT = FixedMath.cos(32);
    public int side;
    public int column;
    public int number;
    public final int kind;
    public byte[] stats = new byte[6];
    public int state;
    public Creature partner;
    public static int counter;
    public static int stage;
    public int flags2;
    public int positionX;
    public int positionY;
    public int previousX;
    public int previousY;
    public int velX;
    public int velY;
    public int speed;
    public int heading;
    public int targetX;
    public int targetY;
    public int distance2;
    private static int budget;
    public Creature opponent;
    public boolean dead;
    public static byte[] buffer;
    public int timer;
    private int targetHeading;
    private int cooldown2;
    public static boolean active;
    public int abilities;
    public static int modeTimer;
    public static int cooldown;
    private static Creature lastCreature;
    /** Planned shot vector: horizontal components. */
    public static int shotX;
    public static int shotY;
    /** Planned shot vector: vertical component. */
    public static int frameTick;
    private static int formationSlot;
    private static int distance;
    public int aimX;
    public int actionId;
    public int ammoCount;
    public static final int[] teamValues = new int[2];
    /** Row into the energy table for this creature. */
    public byte kindCode;
    /** Per-creature energy (0..0x10000); see {@code updateEnergy} and {@code regenAll}. */
    public int power;
    public Animation abilities2;
    public int phase = 2;
    public int currentAction = -1;
    public static Creature selected;
    public int action;
    public static final int[] teamCounters = new int[2];
    private Creature target;
    private int aimTimer;
    private int anchorX;
    private int anchorY;
    private boolean hasDest;

    private final boolean tryIntercept2(int mode) {
        if (!isCloseThreat()) {
            return false;
        }
        int desiredX = 13440;
        if (side == 1) {
            desiredX = -13440;
        }
        int desiredY = 0;
        if (cooldown > 0) {
            desiredY += 837;
        } else if (cooldown < 0) {
            desiredY -= 837;
        }
        int cap;
        // cap ramps from 400 at modeTimer 0 to 478 at 152, then stays at 480.
        if (modeTimer < 153) {
            cap = 400 + (modeTimer * 133 >> 8);
        } else {
            cap = 480;
        }
        shotX = desiredX - positionX;
        shotY = desiredY - positionY;
        distance = FixedMath.approxLength2(shotX, shotY);

        if (distance == 0) {
            return false;
        }
        // Give up when the goal lies behind the creature and it is already far enough away
        if (shotX * FixedMath.cos(heading) + shotY * FixedMath.sin(heading) < -distance * ARMOR_SHIFT && distance2 > aimTimer) {
            return false;
        }
        int zoom;
        // zoom sets the lift relative to cap: 28 at modeTimer 0, 56 at 153, rising faster beyond.
        // It loses 28 once the ball is above 428.
        if (modeTimer <= 153) {
            zoom = 28 + (modeTimer * 47 >> 8);
        } else {
            zoom = 66 + ((modeTimer - 153) * 69 >> 8);
        }
        if (CameraController.posZ > 428) {
            zoom -= 28;
        }
        // Scales the flat vector to length cap in 8.8 fixed point. For distance 960 and cap 480
        // the scaler is 128, which halves both components.
        int scaler = (cap << 8) / distance;
        shotX = shotX * scaler >> 8;
        shotY = shotY * scaler >> 8;
        frameTick = zoom * cap >> 8;
        int normalize;
        if ((normalize = FixedMath.approxLength3(shotX, shotY, frameTick)) == 0) {
            return false;
        }
        // The vector is renormalized after the vertical part is added, so its total 3D length, not
        // just the flat part, is about cap.
        scaler = (cap << 8) / normalize;
        shotX = shotX * scaler >> 8;
        shotY = shotY * scaler >> 8;
        frameTick = frameTick * scaler >> 8;
        formationSlot = cap;

        return planMove(mode);
    }

    private final boolean tryOvertake(boolean wide, int lane, int mode) {
        if (!rollChance(0)) {
            return false;
        }
        if (!isCloseThreat()) {
            return false;
        }
        int goalX = (side == 0) ? 13440 : -13440;
        // Refuses when the creature stands beyond the goal line it aims at: at or past 13440 for
        // side 0, below -13440 for side 1.
        if ((goalX > positionX) ^ (side == 0)) {
            return false;
        }
        int goalY;
        if (wide) {
            if (FixedMath.nextRandom(2) == 0) {
                goalY = 546 + FixedMath.nextRandom(546);
            } else {
                goalY = -546 - FixedMath.nextRandom(546);
            }
        } else {
            goalY = FixedMath.nextRandom(2186) - 1093;
        }
        shotX = goalX - positionX;
        shotY = goalY - positionY;
        distance = FixedMath.approxLength2(shotX, shotY);
        int height;
        if (distance > 1408) {
            height = FixedMath.nextRandom(468) + 156 + 36;
        } else {
            height = FixedMath.nextRandom(156) + 36;
        }
        frameTick = height - CameraController.posZ;

        int temp1 = distance * 10 >> 8;
        int temp2 = frameTick * 10 >> 7;
        int discriminant;
        // A negative discriminant means no launch at this fixed strength reaches the chosen point.
        if ((discriminant = 900 * (900 - temp2) - temp1 * temp1) < 0) {
            return false;
        }
        // The shift applies to the whole sum, since + binds tighter than <<.
        int root = 900 - (temp2 >> 1) + FixedMath.isqrt(discriminant) << 7;
        int scale = FixedMath.isqrt(root);
        shotX = shotX * scale / distance;
        shotY = shotY * scale / distance;
        // 230400 is 480 squared, so the vertical part makes the full launch vector about 480 long,
        // matching formationSlot.
        frameTick = FixedMath.isqrt(230400 - root);
        formationSlot = 480;

        if (lane >= 0 && !hasClearLine(lane)) {
            return false;
        }

        return planMove(mode);
    }

    private final boolean tryFollow(int mode) {
        return isCloseThreat() ? tryBlockade(mode) : false;
    }

    private final boolean tryRam() {
        if (stats[0] < 10) {
            return false;
        }
        if ((side == 0) && (positionX > 12032) || ((side == 1) && (positionX < -12032))) {
            return false;
        }
        int orientation = FixedMath.cos(heading);
        int orientation2 = FixedMath.sin(heading);
        // Passes only when the creature faces its attacking direction (cos positive for side 0,
        // negative for side 1) and stays within about 63 degrees of the x axis. |sin| < 2|cos|
        // means a tangent under 2.
        if (!((side == 1) ^ (orientation < 0)) && ((FixedMath.abs(orientation2) < FixedMath.abs(orientation << 1)))) {
            return tryFollow(15);
        }
        return false;
    }

    private final boolean tryStrike(int mode) {
        if (!isCloseThreat()) {
            return false;
        }
        if ((abilities & 4) == 0) {
            return false;
        }

        // With hasDest the anchor is a point and the offset is taken from the creature. Otherwise
        // the anchor already holds the direction.
        int dx = (hasDest) ? (anchorX - positionX) : anchorX;
        int dy = (hasDest) ? (anchorY - positionY) : anchorY;
        int stretch = 0;
        int thickness = FixedMath.approxLength2(dx, dy);
        if (thickness == 0) {
            return false;
        }
        if ((GameCanvas.focusIndex & 60) == 0) {
            stretch = FixedMath.isqrt(2 * GameSettings.lastIndex * speed * GameCanvas.actionCooldown);
            if (stretch < 38) {
                return false;
            }
        } else if (speed >= 109) {
            stretch = 176;
        } else if (speed > 37) {
            stretch = 128;
        } else if (speed > 17) {
            stretch = 64;
        } else {
            stretch = 0;
        }
        // Rescales (dx, dy) to length stretch in 8.8 fixed point. A 512-long vector with stretch
        // 128 gives a factor of 64, so dx 512 yields aimX 128.
        stretch = (stretch << 8) / thickness;
        aimX = (dx * stretch) >> 8;
        actionId = (dy * stretch) >> 8;
        ammoCount = 0;
        tryAttackNearby(17);
        CameraController.snapToTarget(this, false);
        setAction(mode, true);
        return true;
    }

    private final boolean tryAvoidObstacles() {
        if (!isCloseThreat()) {
            return false;
        }
        if ((abilities & 4) == 0) {
            return false;
        }
        int dx = 0;
        int dy = 0;
        int goalX = ((side == 0) ? 13440 : -13440);
        int dz;
        int r;
        // Pull towards the goal
        if ((r = FixedMath.approxLength2(dz = goalX - CameraController.posX, CameraController.posY)) != 0) {
            // pull * r is about 32768, so the pull vector is about 128 long at any distance. At r
            // = 1024, pull is 32 and dz = 1024 gives 128.
            int pull = 32768 / r;
            dx = (dz * pull) >> 8;
            dy = -((CameraController.posY * pull) >> 8);
        }
        // Push away from the creatures of the other group
        for (int i = 11 - column, n = i + 11; i != n; i++) {
            Creature sprite = GameSettings.sprites[i];
            int ox = sprite.positionX - positionX;
            int oy = sprite.positionY - positionY;
            int squared;
            if ((squared = ((ox * ox) + (oy * oy)) >> 8) != 0) {
                // The push falls off as 131072 / distance. A creature 512 away gives squared 1024,
                // push 128 and a push vector 256 long. A zero squared value is skipped so nothing
                // divides by zero.
                int push = 131072 / squared;
                dx -= (ox * push) >> 8;
                dy -= (oy * push) >> 8;
            }
        }
        // Near an x or y edge the outward component is dropped, so the result never points further
        // out.
        if (CameraController.posX <= -12416) {
            dx = FixedMath.max(dx, 0);
        } else if (CameraController.posX >= 12416) {
            dx = FixedMath.min(dx, 0);
        }
        if (CameraController.posY <= -7680) {
            dy = FixedMath.max(dy, 0);
        } else if (CameraController.posY >= 7680) {
            dy = FixedMath.min(dy, 0);
        }
        int length = FixedMath.approxLength2(dx, dy);
        if (length < 38) {
            return false;
        }
        int stretch = (((dx) * FixedMath.cos(heading)) + ((dy) * FixedMath.sin(heading))) < 0 ? 64 : (speed < 109 ? 128 : 176);
        stretch = (stretch << 8) / length;
        aimX = (dx * stretch) >> 8;
        actionId = (dy * stretch) >> 8;
        ammoCount = 0;
        tryAttackNearby(17);
        CameraController.snapToTarget(this, false);
        return true;
    }

    private final boolean tryBlockOpponent(int mode) {
        if ((GameSettings.defaultCar == null)) {
            return false;
        }
        if (GameSettings.defaultCar.side == side) {
            return false;
        }
        if (GameSettings.roadSegments[this.side][5] == 1) {
            return false;
        }
        if ((this.abilities & 4) != 0) {
            return false;
        }
        if ((this.flags2 & 1) != 0) {
            return false;
        }
        if ((this.abilities & 1) == 0) {
            return false;
        }
        if ((FixedMath.cos(heading) * targetX + FixedMath.sin(heading) * targetY) > ((distance2 << 5))) {
            // Re-aims at the target and rebuilds the velocity, keeping speed but following the new
            // heading.
            heading = FixedMath.angle(targetX, targetY);
            velX = ((FixedMath.cos(heading) * speed) >> 8);
            velY = ((FixedMath.sin(heading) * speed) >> 8);
        }
        // A non-positive dot product means the two headings are at least a right angle apart.
        if ((FixedMath.cos(heading) * FixedMath.cos(GameSettings.defaultCar.heading)) + ((FixedMath.sin(heading) * FixedMath.sin(GameSettings.defaultCar.heading))) <= 0) {
            this.applyInput(38, 23, mode);
            return true;
        }
        if (distance2 >= 135 * 4) {
            this.applyInput(38, 23, mode);
            return true;
        }
        int xx, yy;
        xx = (GameSettings.defaultCar.positionX - positionX);
        yy = (GameSettings.defaultCar.positionY - positionY);
        // The cross-product sign tells which side of the heading the car is on, which picks input
        // 25 or 24.
        if (FixedMath.cos(heading) * yy < FixedMath.sin(heading) * xx) {
            this.applyInput(38, 25, mode);
            return true;
        } else {
            this.applyInput(38, 24, mode);
            return true;
        }
    }

    private final boolean tryGuard() {
        if (side == GameSettings.playerSide) {
            return false;
        }
        if (GameSettings.roadSegments[1 - this.side][5] == 0) {
            return false;
        }
        if ((distance2 > 135 * 4)) {
            return false;
        }
        if ((CameraController.posZ > 18 * 4)) {
            return false;
        }
        // Waits until pieceStats[side][11] frames have passed since budget.
        if ((budget + GameSettings.pieceStats[this.side][11]) > GameCanvas.frameCounter) {
            return false;
        }
        if (!rollChance(2)) {
            return false;
        }
        if ((FixedMath.cos(heading) * targetX + FixedMath.sin(heading) * targetY) < ((distance2 << 5))) {
            return false;
        }
        return tryBlockOpponent(15);
    }

    private final boolean tryAttackRival(Creature target, int mode) {
        if ((target == null) || (target.side == side) || ((target.abilities & 4) == 0) || (target.dead)) {
            return false;
        }

        // Rivals with flags2 bit 0 set, or already running action 38 with one of these actions,
        // are left alone.
        if (((target.flags2 & 1) != 0)
                || ((target.currentAction == 38) && ((target.action == 10) || (target.action == 14) || (target.action == 23) || (target.action == 24) || (target.action == 25)))) {
            return false;
        }
        if (FixedMath.approxLength2(target.positionX - positionX, target.positionY - positionY) > 15 * 32) {
            return false;
        }
        // Stats are compared in steps of 4, so values 12 and 15 count as equal.
        if ((stats[3] >> 2) < (target.stats[3] >> 2)) {
            return false;
        }
        // The input is issued on the rival, not on this creature.
        target.applyInput(38, 10, mode);
        return true;
    }

    private final boolean tryAttackNearby(int mode) {
        boolean _tmp_value = false;
        int offset = 11 - column;
        // Does not stop at the first success. Every rival in the slots is tried, and true means at
        // least one was hit.
        for (int i = offset, n = 11 + i; i != n; i++) {
            Creature sprite;
            sprite = GameSettings.sprites[i];
            if (sprite.dead) {
                continue;
            }
            if (!tryAttackRival(sprite, mode)) {
                continue;
            }
            _tmp_value = true;
        }

        return _tmp_value;
    }

    private final boolean tryPursue(int mode) {
        if (GameSettings.defaultCar == null) {
            return false;
        }
        if (GameSettings.defaultCar.side == side) {
            return false;
        }
        if ((GameSettings.defaultCar.abilities & 2) == 0) {
            return false;
        }
        if ((CameraController.posZ > 18 * 4)) {
            return false;
        }
        if ((abilities & 1) == 0) {
            return false;
        }
        if ((distance2 < 420)
                && (FixedMath.cos(heading) * targetX + FixedMath.sin(heading) * targetY) > ((FixedMath.cos(42) * distance2))) {
            heading = FixedMath.angle(targetX, targetY);
            velX = ((FixedMath.cos(heading) * speed) >> 8);
            velY = ((FixedMath.sin(heading) * speed) >> 8);
            applyInput(38, 22, mode);
            return true;
        }
        return false;
    }

    private final boolean tryAdvance() {
        if (!rollChance(2)) {
            return false;
        }
        if (((abilities & 4) != 0)
                || (GameSettings.defaultCar == null)
                || (GameSettings.defaultCar.speed <= 0)) {
            return tryPursue(15);
        }
        return false;
    }

    private final boolean tryAttackZone() {
        if (GameSettings.leftSprite != null) {
            if (GameSettings.leftSprite.side == side) {
                return false;
            }
        }
        // Each sampleSegment call overwrites traceX/Y/Z, so each band test reads the trace right
        // after its own sample. Bands map to inputs: 142..428 gives 28, up to 142 gives 27, above
        // 428 to 571 gives 30, and above 571 to 713 gives 31. Each also needs the point within
        // 240.
        CameraController.sampleSegment(2);
        if (CameraController.traceZ <= 428 && CameraController.traceZ >= 142) {
            if (FixedMath.approxLength2(positionX - CameraController.traceX, positionY - CameraController.traceY) < 240) {
                applyInput(38, 28, 35);
                return true;
            }
        }
        CameraController.sampleSegment(4);
        if (CameraController.traceZ <= 142) {
            if (FixedMath.approxLength2(positionX - CameraController.traceX, positionY - CameraController.traceY) < 240) {
                applyInput(38, 27, 35);
                return true;
            }
        }
        CameraController.sampleSegment(2);
        if (CameraController.traceZ > 428 && CameraController.traceZ <= 571) {
            if (FixedMath.approxLength2(positionX - CameraController.traceX, positionY - CameraController.traceY) < 240) {
                applyInput(38, 30, 35);
                return true;
            }
        }
        CameraController.sampleSegment(6);
        if (CameraController.traceZ > 571 && CameraController.traceZ <= 713) {
            if (FixedMath.approxLength2(positionX - CameraController.traceX, positionY - CameraController.traceY) < 240) {
                applyInput(38, 31, 35);
                return true;
            }
        }

        return false;
    }

    private final void tryCatchBall(int mode) {
        int t = abilities2.frame;
        int s = 0;
        int row;
        // Phases 0 and 1 share row 0, phase 2 uses row 1, and phases 3 and 4 share row 2.
        if (phase == 0) {
            row = phase;
        } else if (phase < 4) {
            row = phase - 1;
        } else {
            row = phase - 2;
        }
        // Each frame holds 6 bytes, two x, y, z points. Sequences 57 and 58 use 60-byte rows,
        // while 56 and 59 use 48-byte rows. Any other sequence reads from offset 0.
        if (abilities2.getSequence() == 58) {
            s = 288 + row * 60 + t * 6;
        } else if (abilities2.getSequence() == 57) {
            s = 108 + row * 60 + t * 6;
        } else if (abilities2.getSequence() == 59) {
            s = 612 + row * 48 + t * 6;
        } else if (abilities2.getSequence() == 56) {
            s = 468 + row * 48 + t * 6;
        }
        int upper = s + 3;
        int x1 = GameSettings.spriteBytes[upper];
        byte y1 = GameSettings.spriteBytes[upper + 1];
        byte z1 = GameSettings.spriteBytes[upper + 2];
        int lower = s + 0;
        int x2 = GameSettings.spriteBytes[lower];
        byte y2 = GameSettings.spriteBytes[lower + 1];
        byte z2 = GameSettings.spriteBytes[lower + 2];
        // Side 1 is mirrored in x.
        if (side == 1) {
            x1 = -x1;
            x2 = -x2;
        }
        // Map both reference points of the current frame into pitch coordinates
        int height1 = (z1 << 16) / 3672;
        int groundY1 = positionY + (y1 * -38101 << 8) / (y1 * 209 + 62199664 >> 8);
        int groundX1 = positionX + x1 * (groundY1 * 209 + 9753856) / 420268;
        int height2 = (z2 << 16) / 3672;
        int groundY2 = positionY + (y2 * -38101 << 8) / (y2 * 209 + 62199664 >> 8);
        int groundX2 = positionX + x2 * (groundY2 * 209 + 9753856) / 420268;
        CameraController.traceX = (groundX1 + groundX2) >> 1;
        CameraController.traceY = (groundY1 + groundY2) >> 1;
        CameraController.traceZ = (height1 + height2) >> 1;

        // Both dot products being positive means the ball projects between the two points, checked
        // before the sphere test with radius pieceStats[side][16].
        if ((((CameraController.posX - groundX2) * (groundX1 - groundX2)) + ((CameraController.posY - groundY2) * (groundY1 - groundY2)) + ((CameraController.posZ - height2) * (height1 - height2))) > 0) {
            if ((((CameraController.posX - groundX1) * (groundX2 - groundX1)) + ((CameraController.posY - groundY1) * (groundY2 - groundY1)) + ((CameraController.posZ - height1) * (height2 - height1))) > 0) {
                if (FixedMath.sphereIntersectsSegment(groundX2, groundY2, height2,
                        groundX1, groundY1, height1,
                        CameraController.posX,
                        CameraController.posY,
                        CameraController.posZ, GameSettings.pieceStats[side][16])) {

                    // A ball faster than 288, or action 32 or 33 with mode below 11, is deflected
                    // rather than held.
                    if (((action == 33) || (action == 32)) && (mode < 11) || (FixedMath.approxLength3(CameraController.velX, CameraController.velY, CameraController.velZ) > 288)) {
                        // Deflect the ball instead of holding it
                        int x = groundX1 - groundX2;
                        int y = groundY1 - groundY2;
                        int force = FixedMath.approxLength2(CameraController.velX, CameraController.velY);
                        int angle = FixedMath.angle(x, y);
                        // Turns 32 angle units off the limb direction, with the side chosen by
                        // sequence and flipped for side 1. Horizontal speed is halved and velZ is
                        // kept.
                        angle = ((abilities2.getSequence() == 58) || (abilities2.getSequence() == 59)) ^ (side == 1) ? angle - 32 : angle + 32;
                        CameraController.velX = (FixedMath.cos(angle) * (force >> 1)) >> 8;
                        CameraController.velY = (FixedMath.sin(angle) * (force >> 1)) >> 8;
                        GameSettings.defaultCar = this;
                        return;
                    }
                    // Otherwise the ball is held: pinned to the midpoint of the two points with
                    // all velocity cleared.
                    CameraController.target = this;
                    CameraController.velX = 0;
                    CameraController.velY = 0;
                    CameraController.velZ = 0;
                    CameraController.posX = (CameraController.traceX);
                    CameraController.posY = (CameraController.traceY);
                    CameraController.posZ = (CameraController.traceZ);
                }
            }
        }
    }

    private final boolean trySeekBall() {
        if (!CameraController.probeObstacle(15 * 2)) {
            return false;
        }
        if ((side == 0) && (FixedMath.cos(heading) < 0)) {
            return false;
        }
        if (side == 1 && FixedMath.cos(heading) > 0) {
            return false;
        }
        int cx, cy;
        if (((side == 0) && (positionX < -12032) && (positionX > -13440))
                || (side == 1 && (positionX > 12032) && (positionX < 13440))) {
            if ((positionY < 2345) && (positionY > -2345)) {
                cx = FixedMath.cos(64);
                cy = FixedMath.sin(64);
            } else {
                cx = FixedMath.cos(heading + 64);
                cy = FixedMath.sin(heading + 64);
            }
        } else {
            cx = FixedMath.cos(heading + 64);
            cy = FixedMath.sin(heading + 64);
        }
        int[] segment1 = new int[3];
        int bx = -1;
        // Find the first segment of the ball's path crossed by the creature's reach direction
        CameraController.sampleSegment(0);
        int prevX = CameraController.traceX;
        int prevY = CameraController.traceY;
        int prevZ = CameraController.traceZ;
        int s = 0;
        while (s < 15) {
            CameraController.sampleSegment(s + 1);
            int nextX = CameraController.traceX;
            int nextY = CameraController.traceY;
            int nextZ = CameraController.traceZ;
            if (!FixedMath.rayHitsEdge(prevX, prevY, nextX, nextY, positionX, positionY, cx, cy)) {
                prevX = nextX;
                prevY = nextY;
                prevZ = nextZ;
                s++;
                continue;
            }
            // Keeps the segment midpoint. bx is the index of the first crossed segment, or stays
            // -1 when none of the 15 cross.
            segment1[0] = (prevX + nextX) >> 1;
            segment1[1] = (prevY + nextY) >> 1;
            segment1[2] = (prevZ + nextZ) >> 1;
            bx = s;
            break;
        }

        if (bx == -1) {
            return false;
        }

        int bx1 = segment1[0] - positionX;
        int by1 = segment1[1] - positionY;
        int reach = FixedMath.approxLength2(bx1, by1);
        int stepX = positionX;
        int stepY = positionY;
        if (reach != 0) {
            // stepX/stepY is how far the creature moves in bx segments at pieceStats[side][13]
            // each. A crossing closer than that is rejected: stat 100 and bx 4 give 400, so a
            // crossing 300 away fails.
            int advance = (GameSettings.pieceStats[side][13] << 8) * bx / reach;
            stepX += (bx1 * advance) >> 8;
            stepY += (by1 * advance) >> 8;
        }

        if ((segment1[0] > 13440) || (segment1[0] < -13440)) {
            return false;
        }
        if (reach < 240) {
            return false;
        }
        if (reach < FixedMath.approxLength2(positionX - stepX, positionY - stepY)) {
            return false;
        }

        int angle = FixedMath.angle(bx1, by1);
        boolean mirrored = (side == 0) ^ (FixedMath.sin(angle - heading) < 0);
        int dirX = FixedMath.cos(angle);
        int dirY = FixedMath.sin(angle);
        int absX;
        if (dirX >= 0) {
            absX = dirX;
        } else {
            absX = -dirX;
        }
        // quadrant is 2 when |dirY| is under half of |dirX|. Otherwise it is 3 for positive dirY
        // and 1 for negative. Only 1..3 occur, so n is 0, 1 or 2.
        int quadrant;
        if (dirY >= 0) {
            if (dirY < absX >> 1) {
                quadrant = 2;
            } else {
                quadrant = 3;
            }
        } else if (dirY > -(absX >> 1)) {
            quadrant = 2;
        } else {
            quadrant = 1;
        }
        int n;
        if (quadrant == 0) {
            n = quadrant;
        } else if (quadrant < 4) {
            n = quadrant - 1;
        } else {
            n = quadrant - 2;
        }
        int walkX = positionX;
        int walkY = positionY;
        // Starts at 2^23 - 1 so the first candidate wins. Both loops share it, so a lofted step
        // replaces a ground one only when strictly closer in height.
        int bestDiff = 8388607;
        int d = -1;
        int aimDistance = -1;
        int crossDistance = -1;
        boolean lofted = false;
        for (s = 0; s < 10; s++) {
            int index = 60 + n * 16 + s;
            walkX += (GameSettings.spriteBytes[index] * dirX) >> 8;
            walkY += (GameSettings.spriteBytes[index] * dirY) >> 8;
            int[] segment2 = lookupAimOffset(s >> 1, walkX, walkY, mirrored, false);
            if ((FixedMath.approxLength2(positionX - segment2[0], positionY - segment2[1]) > FixedMath.approxLength2(positionX - segment1[0], positionY - segment1[1]))
                    && (FixedMath.abs(segment2[2] - segment1[2]) < bestDiff)) {
                aimDistance = FixedMath.approxLength2(segment2[0] - positionX, segment2[1] - positionY);
                crossDistance = FixedMath.approxLength2(segment1[0] - positionX, segment1[1] - positionY);
                lofted = false;
                d = s;
                bestDiff = FixedMath.abs(segment2[2] - segment1[2]);
            }
        }
        int walkX2 = positionX;
        int walkY2 = positionY;
        for (s = 4; s < 10; s++) {
            int index = 0 + n * 20 + s;
            walkX2 += (GameSettings.spriteBytes[index] * dirX) >> 8;
            walkY2 += (GameSettings.spriteBytes[index] * dirY) >> 8;
            int[] segment2 = lookupAimOffset(s >> 1, walkX2, walkY2, mirrored, true);
            // Lofted steps count only when the ball is higher than the aim point at the crossing.
            if ((FixedMath.approxLength2(positionX - segment2[0], positionY - segment2[1]) > FixedMath.approxLength2(positionX - segment1[0], positionY - segment1[1]))
                    && (segment1[2] > segment2[2])
                    && (FixedMath.abs(segment2[2] - segment1[2]) < bestDiff)) {
                aimDistance = FixedMath.approxLength2(segment2[0] - positionX, segment2[1] - positionY);
                crossDistance = FixedMath.approxLength2(segment1[0] - positionX, segment1[1] - positionY);
                d = s;
                lofted = true;
                bestDiff = FixedMath.abs(segment2[2] - segment1[2]);
            }
        }

        // d stays -1 when no step qualified, so this test also rejects that case.
        if (bx >= d) {
            return false;
        }

        targetHeading = angle;
        if (aimDistance != -1) {
            // Ratio of crossing to aim distance in 8.8 fixed point: 300 against 600 gives 128.
            cooldown2 = (crossDistance << 8) / aimDistance;
        }
        if (lofted) {
            if (mirrored) {
                applyInput(38, 33, 38);
            } else {
                applyInput(38, 32, 38);
            }
        } else if (mirrored) {
            applyInput(38, 34, 38);
        } else {
            applyInput(38, 35, 38);
        }
        return true;
    }

    private final boolean tryBlockPass() {
        Creature rival;
        if ((rival = GameSettings.leftSprite) == null) {
            return false;
        }
        if (rival.side == side) {
            return false;
        }
        if ((rival.abilities & 2) == 0) {
            return false;
        }
        if ((CameraController.posZ > 142)) {
            return false;
        }
        if ((positionY > 3753)
                || (positionY < -3753)) {
            return false;
        }
        if ((side == 0) && (positionX > -10624)) {
            return false;
        }
        if ((side == 1) && (positionX < 10624)) {
            return false;
        }
        // Predicts six frames ahead. The ball position is moved by six frames of the rival's
        // velocity and compared with the distance this creature covers in six frames.
        int dx = (CameraController.posX + ((rival.velX * 6)) - positionX),
                dy = (CameraController.posY + ((rival.velY * 6)) - positionY),
                ix = (6 * velX),
                iy = (6 * velY);
        if (((dx * FixedMath.cos(heading)) + (dy * FixedMath.sin(heading))) < 0) {
            return false;
        }
        if (FixedMath.approxLength2(dx, dy) > FixedMath.approxLength2(ix, iy)) {
            return false;
        }
        applyInput(38, 13, 38);
        return true;
    }

    private final boolean decideAction() {
        if (GameSettings.actionFlags != 0) {
            return false;
        }
        // Side 0 acts only while the ball's x is negative, side 1 only while it is zero or
        // positive.
        if (((CameraController.posX < 0) ^ (side == 0))) {
            return false;
        }
        if ((positionY < 3753)
                && (positionY > -3753)
                && ((positionX > 10624) || (positionX < -10624))) {
            if ((GameSettings.leftSprite == null) || (GameSettings.leftSprite.side != side)) {
                if (tryAttackZone() || trySeekBall() || tryBlockPass()) {
                    return true;
                }
            }
        }
        if (tryMoveTo(1100, 400, 2, 32)) {
            return true;
        }
        // The facing test at the end applies to the whole group of alternatives before it.
        if (((GameSettings.nearestBySide[1 - side] != null) && (GameSettings.nearestBySide[side] != null)
                && (GameSettings.defaultCar != null) && (GameSettings.defaultCar.side == side)
                && ((GameSettings.roadSegments[side][3] < GameSettings.roadSegments[1 - side][3])
                || ((GameSettings.roadSegments[side][3] == 40) && (GameSettings.roadSegments[side][4] < GameSettings.roadSegments[1 - side][4])))
                || ((side == 0) && (positionX > -11136))
                || ((side == 1) && (positionX < 11136))
                || (positionY > 4649)
                || (positionY < -4649))
                && (((side == 0) && (FixedMath.cos(heading) > 0)) || ((side == 1) && (FixedMath.cos(heading) < 0)))) {
            if (tryIntercept(32)) {
                return true;
            }
        }
        if (!(((side == 0) && (positionX < -10624))
                || ((side == 1) && (positionX > 10624)))) {
            return false;
        }
        if ((positionY < 5161)
                && (positionY > -5161)) {
            return tryAvoidObstacles();
        }
        return false;
    }

    private final boolean rollChance(int mode) {
        // The bound passed to nextRandom shrinks as the stat grows: 4 for stat 0..3, 1 for 12..15.
        return (FixedMath.nextRandom(4 - (stats[mode] >> 2)) == 0) ? true : false;
    }

    private final void updateEnergy(int seed) {
        power += (seed * GameSettings.scaleFactor2);
        // This term uses the absolute change, so a positive pathPoints entry boosts gains and
        // softens losses. With a change of -1000 and an entry of 64, power drops by 750, while
        // +1000 adds 1250.
        power += (FixedMath.abs((seed * GameSettings.scaleFactor2)) * (GameSettings.pathPoints[side][kindCode])) >> 8;
        if (power < 0) {
            power = 0;
            return;
        }
        // Power stays within 0..65536 inclusive.
        if (power > 1 << 16) {
            power = 1 << 16;
        }
    }

    public static final void regenAll(int scale) {
        int power2;
        // The work sits in the for-update clause. The condition has already decremented i, so
        // every index from length - 1 down to 0 is updated exactly once. Example: scale 2 with a
        // pathPoints entry of 0 adds 2 * 5 * 256 = 2560. Only the 65536 cap is applied here.
        for (int i = GameSettings.sprites.length; i-- > 0; power2 = (scale * 5) * (256 + (GameSettings.pathPoints[GameSettings.sprites[i].side][GameSettings.sprites[i].kindCode])),
                GameSettings.sprites[i].power = (FixedMath.min((1 << 16), GameSettings.sprites[i].power + power2)));
    }
}
