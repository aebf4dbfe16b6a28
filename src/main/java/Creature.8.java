/**
 * Per-unit state for the 22 entries of Match.sprites, plus static per-team formation data indexed
 * by team 0 or 1. Team 0 uses sprites 0..10 and team 1 uses 11..21, as loadTeamShapes and
 * placeUnits do.
 */
public final class Creature {

    public static final int
            MAX_SPEED = MathUtil.sqrt(5120),
            DRAG = MathUtil.sqrt(3355443);

    public int side;
    public int column;
    public int slot;
    public int angle;
    public final int index;
    public int phase;
    public byte facing;
    public int flags2;
    public int posX, posY;
    public int timer;
    public int velX, velY,
            speed,
            heading;
    public int targetX, targetY;
    public int distance2;

    // tick of the last committed kick or dash
    private static int budget;

    public boolean dead;

    public static final int[] lastHitTicks = new int[2];
    public static byte[] laneTable;
    private static final byte[][] spriteData = new byte[2][];
    private static final int[][] frameOffsets = new int[2][];
    public static final int[][] shapeBounds = new int[2][4];
    public int armor , baseY ;
    public static boolean paused;
    public int abilities;
    public static int attackDirX;
    public static int attackDirY;
    public static int frameTick;
    public int aimX;
    public int aimY;
    public static Creature selected;
    public Sprite abilities2;
    private static byte[] fogData;
    public int currentAction = -1;
    public int actionType = -1;
    private int fallbackAction = -1;
    public int action;
    public int launchSpeed;
    public int mode;
    public static final int[] baseFlags = new int[2];

    private Creature target;
    private int aimTargetX, aimTargetY;
    /**
     * Steering mode read by steer(): 1 chases target, 4 heads for (aimTargetX, aimTargetY), and
     * any other value follows the relative vector (targetX, targetY).
     */
    private int lookAhead;
    private int aimTimer;
    private static int globalCounter;
    private int
            anchorX, anchorY;
    private boolean hasDest, evading;
    private int anchorDist;
    /**
     * Countdown ticked by separateUnits. A contact sets it to -1, then the following frames give
     * 0, 2, 1, 0 and so on.
     */
    private int cruiseSpeed;
    /**
     * These hold the x and y separation push summed by separateUnits; applySeparation adds them to
     * the velocity.
     */
    private int maxSpeed, accel;
    private int avoidX, avoidY;

    /**
     * Undoes the motion side of the action still held in action before a new one replaces it, and
     * always leaves action at -1.
     */
    private final void settleCommand() {
        switch (action) {
            case 0:
            case 1:
            case 2:
            case 3:
                heading = MathUtil.atan2(velX, velY);
                break;
            case 6:
            case 8:
                heading = MathUtil.atan2(
                        aimX,
                        aimY);
                velX = 0;
                velY = 0;
                speed = 0;
                break;
            case 10:
            case 14:
            case 22:
            case 27:
            case 28:
            case 29:
                velX = 0;
                velY = 0;
                speed = 0;
                break;
            // Snaps heading to one of two fixed values by the sign of cos, then stops the unit.
            case 19:
                if (MathUtil.cos(heading) >= 0) {
                    heading = 0x0080;
                } else {
                    heading = 0;
                }
                velX = 0;
                velY = 0;
                speed = 0;
                break;
            case 20:
                heading = MathUtil.atan2(velX, velY);
                // Only the ball holder chains straight into another action.
                if (Match.ballOwner == this) {
                    if (Match.bannerSprite == this) {
                        setAction(2, true);
                    } else
                        setAction(15, true);
                }
                break;
            // Direction (-sin, cos) is the heading turned a quarter turn toward +y, with atan2
            // taking (x, y) as in case 0; case 25 turns the other way.
            case 24:
                heading = MathUtil.atan2(
                        -MathUtil.sin(heading), MathUtil.cos(heading));
                break;
            case 25:
                heading = MathUtil.atan2(MathUtil.sin(heading), -MathUtil.cos(heading));
                break;
            default:
                break;
        }
        this.action = -1;

    }

    /**
     * Only code 38 is acted on, and count picks the animation. Repeating the same count while the
     * current action is 38 does nothing, and an unknown count returns with no state change. When a
     * sequence cannot start, nothing is recorded, and cases 0-3 also realign heading to the
     * velocity.
     */
    public final void applyInput(int code, final int count, int param) {

        if (code != 38) return;
        if (currentAction == 38 && count == action) return;
        switch (count) {
            case 0:
                if (!abilities2.setSequence(6, 0)) {
                    heading = MathUtil.atan2(velX, velY);
                    return;
                }
                abilities2.setTicksPerFrame(1, true );
                // With ability bit 4 the unit takes the ball: it becomes Ball.target at height 36
                // and the tick is stored in budget.
                if ((abilities & 4) != 0) {
                    tryAttackNearby(17);
                    Ball.target = this;
                    Ball.posZ = 36;
                    budget = GameData.frameCounter;
                }
                break;
            case 1:
                if (!abilities2.setSequence(8, 0)) {
                    heading = MathUtil.atan2(velX, velY);
                    return;
                }
                abilities2.setTicksPerFrame(1, true );
                if ((abilities & 4) != 0) {
                    Ball.target = this;
                    Ball.posZ = 36;
                    budget = GameData.frameCounter;
                }
                break;
            case 2:
            case 3: {
                // Sequence 28 or 29 follows count, mirrored when the unit faces negative x (cos <
                // 0).
                int sequence = (MathUtil.cos(heading) < 0) ^ (count == 2) ? 28 : 29;
                if (!abilities2.setSequence(sequence, 0)) {
                    heading = MathUtil.atan2(velX, velY);
                    return;
                }
                abilities2.setTicksPerFrame(1, true );
                if ((abilities & 4) != 0) {
                    tryAttackNearby(17);
                    Ball.target = this;
                    Ball.posZ = 36;
                    budget = GameData.frameCounter;
                }
                break;
            }
            case 4:
            case 5:
                abilities2.setSequence(11, 0);
                abilities2.setTicksPerFrame(1, true);
                break;
            case 6:
                // Sign of the cross product of heading and attackDir gives the side, flipped when
                // facing negative x.
                if ((MathUtil.cos(heading) * attackDirY > MathUtil.sin(heading) * attackDirX)
                        ^ (MathUtil.cos(heading) < 0)) {
                    abilities2.setSequence(17, 0);
                } else {
                    abilities2.setSequence(18, 0);
                }
                abilities2.setTicksPerFrame(1, true);
                break;
            case 7:
                abilities2.setSequence(19, 0);
                abilities2.setTicksPerFrame(1, true);
                break;
            case 8:
                if ((MathUtil.cos(heading) * attackDirY > MathUtil.sin(heading) * attackDirX)
                        ^ (MathUtil.cos(heading) < 0)) {
                    abilities2.setSequence(20, 0);
                } else {
                    abilities2.setSequence(21, 0);
                }
                abilities2.setTicksPerFrame(1, true);
                break;
            case 9:
                abilities2.setSequence(10, 0);
                abilities2.setTicksPerFrame(1, true);
                break;
            case 10: {
                if (!abilities2.setSequence(13, 0)) return;
                abilities2.setTicksPerFrame(2, true );
                break;
            }
            case 11:
                abilities2.setSequence(49, 0);
                abilities2.setTicksPerFrame(1, true);
                break;
            case 12:
                abilities2.setSequence(50, 0);
                abilities2.setTicksPerFrame(1, true);
                break;
            case 13:
                abilities2.setSequence(60, 0);
                abilities2.setTicksPerFrame(1, true);
                break;
            case 14: {
                if (!abilities2.setSequence(14, 0)) return;
                abilities2.setTicksPerFrame(2, true );
                // Applies a floor of 37, then scales by 16/18: speed 37 gives 32 and 90 gives 80.
                // The velocity is rebuilt from heading, and >>8 removes the cos/sin scale.
                if (speed < 37)
                    speed = 37;
                speed = speed * 16 / 18;
                velX = ((MathUtil.cos(heading) * speed) >> 8);
                velY = ((MathUtil.sin(heading) * speed) >> 8);
                break;
            }
            case 15:
                abilities2.setSequence(9, 0);
                abilities2.setTicksPerFrame(1, true);
                break;
            case 16:
                if ((MathUtil.cos(heading) >= 0) ^ (aimX < 0)) {
                    abilities2.setSequence(25, 0);
                } else {
                    abilities2.setSequence(26, 0);
                }
                abilities2.setTicksPerFrame(1, true );
                break;
            case 17:
                if ((MathUtil.cos(heading) >= 0) ^ (aimX < 0)) {
                    abilities2.setSequence(24, 0);
                } else {
                    abilities2.setSequence(27, 0);
                }
                abilities2.setTicksPerFrame(1, true );
                break;
            case 18:
                abilities2.setSequence(34, 0);
                abilities2.setTicksPerFrame(1, true);
                break;
            case 19:
                abilities2.setSequence(35, 0);
                abilities2.setTicksPerFrame(1, true);
                break;
            case 20: {
                abilities2.setSequence(36, 0);
                final int X = MathUtil.cos(heading);
                final int Y = MathUtil.sin(heading);
                // nearest opponent lying ahead of this unit
                Creature nearest = null;
                int a = 0x7fffff;
                // With column 0 this scans 11..21, and with 11 it scans 0..10. column is expected
                // to be 0 or 11.
                for (int i = 11 - column, k = i + 11; i != k; i++) {
                    Creature creature2 = Match.sprites[i];
                    final int relx = creature2.posX - posX;
                    final int rely = creature2.posY - posY;
                    // A positive dot product means the other unit lies in the half-plane ahead.
                    if (X * relx + Y * rely > 0) {
                        final int relxyhy = MathUtil.length(relx, rely);
                        if (nearest == null || relxyhy < a) {
                            nearest = creature2;
                            a = relxyhy;
                        }
                    }
                }
                boolean onLeft;
                if (nearest == null) {
                    // With nobody ahead, the side comes from the sign of posY.
                    onLeft = posY < 0;
                } else {
                    int a1 = nearest.posX - posX,
                            b1 = nearest.posY - posY;
                    // The sign of the cross product of heading and offset tells which side the
                    // opponent is on.
                    onLeft = a1 * -Y + b1 * X < 0;
                }
                // This replaces the sequence set above.
                if (onLeft ^ (MathUtil.cos(heading) < 0))
                    abilities2.setSequence(36, 0);
                else
                    abilities2.setSequence(37, 0);
                abilities2.setTicksPerFrame(1, true );
                break;
            }
            case 21: {
                if (!abilities2.setSequence(33, 0)) return;
                abilities2.setTicksPerFrame(0, true);
                break;
            }
            case 22: {
                abilities2.setSequence(32, 0);
                abilities2.setTicksPerFrame(1, true );
                // Moves ahead a fixed distance. ticks = 46080/speed, so along an axis the shift is
                // speed*ticks/256 = 180; speed 90 gives 512 ticks and 180 units. Skipped when
                // speed is 0, which would divide by zero, or when distance2 < 0xf0.
                if (speed != 0 && distance2 >= 0xf0) {
                    int ticks = 46080 / speed;
                    posX += ((velX * ticks) >> 8);
                    posY += ((velY * ticks) >> 8);
                    this.updateTargetVector();
                }
                break;
            }
            case 23: {
                abilities2.setSequence(12, 0);
                abilities2.setTicksPerFrame(1, true);
                // Input speed is capped at 93. launchSpeed = 111 + speed*344/256, so speed 0 gives
                // 111 and 93 gives 235.
                if (this.speed > 0x5d)
                    this.speed = 0x5d;
                launchSpeed = 111 + ((speed * 344) >> 8);
                speed = launchSpeed;
                velX = ((MathUtil.cos(heading) * speed) >> 8);
                velY = ((MathUtil.sin(heading) * speed) >> 8);
                budget = GameData.frameCounter;
                break;
            }
            case 24:
            case 25: {
                if (this.speed > 0x5d)
                    this.speed = 0x5d;
                launchSpeed = 111 + ((speed * 344) >> 8);
                speed = launchSpeed;
                velX = ((MathUtil.cos(heading) * speed) >> 8);
                velY = ((MathUtil.sin(heading) * speed) >> 8);
                // Sequence 15 or 16 follows count, mirrored for cos < 0.
                if ((count == 24) ^ (MathUtil.cos(heading) < 0)) {
                    abilities2.setSequence(15, 0);
                } else {
                    abilities2.setSequence(16, 0);
                }
                abilities2.setTicksPerFrame(1, true);
                budget = GameData.frameCounter;
                break;
            }
            case 26:
                abilities2.setSequence(23, 0);
                abilities2.setTicksPerFrame(1, true);
                break;
            case 27:
                abilities2.setSequence(47, 0);
                abilities2.setTicksPerFrame(1, true);
                break;
            case 28:
                abilities2.setSequence(48, 0);
                abilities2.setTicksPerFrame(1, true);
                break;
            case 29: {
                // Units without flags2 bit 0 play sequence 31 at 2 ticks per frame. The others
                // play 55 and, if they hold the ball, lift it to 0xf9.
                if ((flags2 & 1) == 0) {
                    abilities2.setSequence(31, 0);
                    abilities2.setTicksPerFrame(2, true );
                    break;
                }
                abilities2.setSequence(55, 0);
                abilities2.setTicksPerFrame(1, true );
                if (Ball.target == this)
                    Ball.posZ = 0xf9;
                break;
            }
            case 30:
                abilities2.setSequence(53, 0);
                abilities2.setTicksPerFrame(1, true);
                break;
            case 31:
                abilities2.setSequence(54, 0);
                abilities2.setTicksPerFrame(1, true);
                break;
            case 32:
                abilities2.setSequence(57, 0);
                abilities2.setTicksPerFrame(1, true);
                break;
            case 33:
                abilities2.setSequence(58, 0);
                abilities2.setTicksPerFrame(1, true);
                break;
            case 34:
                abilities2.setSequence(59, 0);
                abilities2.setTicksPerFrame(1, true);
                break;
            case 35:
                abilities2.setSequence(56, 0);
                abilities2.setTicksPerFrame(1, true);
                break;
            default:
                return;
        }
        // settleCommand reads the old action, so it must run before action is overwritten.
        if (currentAction == 38) {
            settleCommand();
        }
        actionType = code;
        this.action = count;
        // fallbackAction keeps the last action other than 38. It takes param when param is not 38,
        // else the replaced action when that is not 38, else stays unchanged.
        if (param != 38) {
            fallbackAction = param;
        } else if (currentAction != 38) {
            fallbackAction = currentAction;
        }
        onActionChanged();
    }

    public static final void setBaseFlags(final int flags, final int team) {
        baseFlags[team] = flags;
    }

    public final void holdPosition2() {
        lookAhead = 2;
    }

    /**
     * Null and self are ignored, so lookAhead 1 set here always comes with another unit as target.
     */
    private final void setTarget(final Creature creature) {
        if (creature == null) return;
        if (creature == this) return;
        target = creature;
        lookAhead = 1;
    }

    private final void setMoveGoal(final int x, final int y) {
        aimTargetX = x;
        aimTargetY = y;
        lookAhead = 4;
    }

    // turns the heading by one step toward the given relative direction, without overshooting
    private final void steerToward(final int x, final int y) {
        // cross > 0 means the goal lies on the increasing-angle side, so a 16-unit step is tried
        // that way.
        int cross = MathUtil.cos(heading) * y - MathUtil.sin(heading) * x;
        int a2 = heading;
        if (cross > 0) a2 += 16;
        else a2 -= 16;
        int cross2 = MathUtil.cos(a2) * y - MathUtil.sin(a2) * x;
        // The step is kept while the goal stays on the same side, or when it crosses over but ends
        // nearer the heading. A goal straight ahead leaves heading unchanged.
        if ((cross > 0 && (cross2 > 0 || -cross2 < cross)) ||
                (cross <= 0 && (cross2 < 0 || cross2 < -cross))) {
            heading = a2;
        }
    }

    private final void steer() {
        if (lookAhead == 1) {
            steerToward(target.posX - posX, target.posY - posY);
        } else if (lookAhead == 4) {
            steerToward(aimTargetX - posX, aimTargetY - posY);
        } else {
            steerToward(targetX, targetY);
        }
    }

    public static final void setGlobalCounter(final int i) {
        globalCounter = i;
    }

    /**
     * With us true, (ax, ay) is an absolute point; with us false, it is a direction used as is.
     * anchorDist is reset to a large value.
     */
    private final void setAnchor(final int ax, final int ay, final boolean us, boolean p) {
        anchorX = ax;
        anchorY = ay;
        hasDest = us;
        evading = p;
        anchorDist = 0x7fffff;
    }

    /**
     * Anchors on the cell centre from Match.setCellCenter; y comes from the cell or from this
     * unit's baseY.
     */
    private final void anchorToSlot(final int slot, final boolean swapYZoffset) {
        Match.setCellCenter(slot);
        anchorX = Match.countA;
        if (swapYZoffset) anchorY = Match.countB;
        else anchorY = baseY;
        hasDest = true;
        evading = true;
        anchorDist = 0x7fffff;
    }

    /**
     * Adds a push of about aimTimer toward the anchor, with s = aimTimer*256/dist. For example,
     * aimTimer 10, dist 200 and x 200 give s 12 and velX += 9. No push when aimTimer is 0.
     */
    private final void applyMoveSpeed() {
        if (aimTimer == 0) return;
        final int x, y;
        if (hasDest) {
            x = anchorX - posX;
            y = anchorY - posY;
        } else {
            x = anchorX;
            y = anchorY;
        }
        anchorDist = MathUtil.length(x, y);
        int s;
        if (! hasDest) {
            // A zero-length direction would divide by zero.
            if (anchorDist == 0) return;
            s = (aimTimer << 8) / anchorDist;
        } else if (!evading) {
            // Pushing stops once the unit is within aimTimer of the point.
            if (anchorDist < aimTimer) return;
            s = (aimTimer << 8) / anchorDist;
        } else {
            if (  anchorDist < 37 ) return;
            // slows down when close to the anchor
            int s2 = anchorDist * 2 * 17;
            // Near the anchor the push is capped at sqrt(34*dist). At dist 100 the cap is about
            // 58, so aimTimer 60 is cut to 58 while 50 passes unchanged.
            if (s2 > aimTimer * aimTimer) {
                s = (aimTimer << 8) / anchorDist;
            } else {
                s = (MathUtil.sqrt(s2) << 8) / anchorDist;
            }
        }
        velX += s * x >> 8;
        velY += s * y >> 8;
    }

    /**
     * Pass one clears the accumulators and ticks cruiseSpeed. Pass two visits each unordered pair
     * of live units once (m < n). A pair is skipped when both countdowns are above 0. Since a
     * contact sets -1, which becomes 0 next frame, units near others are checked every frame and
     * isolated ones only when their countdown hits 0.
     */
    public static final void separateUnits() {
        for (int i = 22; i-- > 0; ) {
            Creature sprite = Match.sprites[i];
            sprite.maxSpeed = 0;
            sprite.accel = 0;
            sprite.avoidX = 0;
            sprite.avoidY = 0;
            if (sprite.cruiseSpeed < 0)
                sprite.cruiseSpeed = 0;
            else if (sprite.cruiseSpeed > 0)
                sprite.cruiseSpeed--;
            else
                sprite.cruiseSpeed = 2;
        }

        final boolean info1 = ((baseFlags[0] | baseFlags[1]) & 0x4) != 0;

        for (int n = 22; n-- > 1; ) {
            Creature unit;
            if ((unit = Match.sprites[n]).dead) continue;
            boolean avoidParticles = unit.currentAction == 0 || unit.currentAction == 13;

            for (int m = 0; m < n; m++) {
                Creature other;
                if ((other = Match.sprites[m]).dead)
                    continue;

                if (unit.cruiseSpeed > 0 && other.cruiseSpeed > 0) continue;

                final int relx = other.posX - unit.posX;
                final int rely = other.posY - unit.posY;
                final int relxyhy = MathUtil.length(relx, rely);
                if (relxyhy == 0) continue;
                // Within 1600, both stay on the every-frame check. Within 400, they push apart
                // equally and oppositely with strength 16000/d; d 400 with relx 400 gives 62.
                if (relxyhy <= 0x640) {
                    unit.cruiseSpeed = other.cruiseSpeed = -1;
                    if (relxyhy <= 0x190) {
                        int strength = 0x3e80 / relxyhy;
                        int nx = (relx * strength) >> 8;
                        int ny = (rely * strength) >> 8;
                        unit.maxSpeed -= nx;
                        unit.accel -= ny;
                        other.maxSpeed += nx;
                        other.accel += ny;
                    }
                }

                // Teammates push only when exactly one is in action 0 or 13 and neither has flags2
                // bit 0; the one in 0/13 holds and the other moves. Teammates never get the avoid
                // push.
                if (unit.side == other.side) {
                    if (relxyhy <= 0x800 &&
                            ((unit.flags2 | other.flags2) & 0x1) == 0 &&
                            (avoidParticles ^
                                    (other.currentAction == 0 || other.currentAction == 13))) {
                        int strength = 32000 / relxyhy;
                        int nx = (relx * strength) >> 8;
                        int ny = (rely * strength) >> 8;
                        if (avoidParticles) {
                            other.maxSpeed += nx;
                            other.accel += ny;
                        } else {
                            unit.maxSpeed -= nx;
                            unit.accel -= ny;
                        }
                        unit.cruiseSpeed = other.cruiseSpeed = -1;
                    }
                    continue;
                }

                // Opponents repel only when a team's baseFlags or a unit's mode has bit 4.
                // Strength is 23808/d up to 1024 and 95232/(d*d/256) beyond; both give 23 at 1024,
                // and from d 4938 it rounds to 0.
                if (info1 || ((unit.mode | other.mode) & 0x04) != 0) {
                    int strength;
                    if (relxyhy <= 0x400) {
                        strength = 23808 / relxyhy;
                    } else {
                        strength = 95232 / ((relxyhy * relxyhy) >> 8);
                    }
                    if (strength != 0) {
                        int nx = (relx * strength) >> 8;
                        int ny = (rely * strength) >> 8;
                        unit.avoidX -= nx;
                        unit.avoidY -= ny;
                        other.avoidX += nx;
                        other.avoidY += ny;
                        unit.cruiseSpeed = other.cruiseSpeed = -1;
                    }
                }
            }
        }
    }

    private final void applySeparation() {
        velX += this.maxSpeed;
        velY += this.accel;
    }

    private final void applyAvoidance() {
        velX += this.avoidX;
        velY += this.avoidY;
    }

    /**
     * Reads a 32-byte formation record: 10 triples (x, y, flags2 bit index) for slots 1..10, then
     * a big-endian pointer into dataBuffer. Slot 0 is fixed, with lane entry (-47, 0) for both
     * teams while armor is -47<<8 or 47<<8.
     */
    public static final void loadTeamShapes(final int team) {
        int first;

        if (team == 0) {
            first = 0;
            Match.sprites[0].armor = -47 << 8;
        } else {
            first = 11;
            Match.sprites[11].armor = 47 << 8;
        }

        Match.sprites[first].baseY = 0;
        Match.sprites[first].flags2 = 0x0001;
        int m = first << 1;
        laneTable[m++] = -47;
        laneTable[m++] = 0;

        final int formation = GameData.slotTable[team][2];
        final int offs0 = GameData.formationIndex(formation) * 0x20;

        // x is scaled so the first-to-tenth x distance maps to 40, so those two x values must
        // differ. y is scaled by 68/254 (127 gives 34). Both are stored as bytes and must fit
        // -128..127.
        final int lbi1 = ((GameData.pixelCodes[offs0 + 27] - GameData.pixelCodes[offs0]));
        int t4f = 0x7fffff, t4f__ = -0x7fffff;
        int t5f = 0x7fffff, t5f__ = -0x7fffff;

        int offs = offs0;
        for (int xslot = 1; xslot < 11; xslot++) {
            int inx = (GameData.pixelCodes[offs++] * 40);
            inx /= lbi1;
            int iny = (GameData.pixelCodes[offs++] * 68 ) / 254;
            Match.sprites[xslot + first].flags2 = 1 << GameData.pixelCodes[offs++];
            // Team 1's y is negated, and Match.mirrored reverses that choice.
            if ((team == 1) ^ Match.mirrored) {
                iny = -iny;
            }
            if (t4f__ < inx) {
                t4f__ = inx;
            }
            else if (t4f > inx) {
                t4f = inx;
            }

            if (t5f__ < iny) {
                t5f__ = iny;
            }
            else if (t5f > iny) {
                t5f = iny;
            }
            laneTable[m++] = (byte) inx;
            laneTable[m++] = (byte) iny;
        }
        // Entries 0 and 2 hold the x and y spans; entries 1 and 3 hold the low ends that
        // placeUnits scales from.
        shapeBounds[team][0] = t4f__ - t4f;
        shapeBounds[team][1] = t4f;
        shapeBounds[team][2] = t5f__ - t5f;
        shapeBounds[team][3] = t5f;

        // offs now sits at the record's last two bytes, just past the 10 triples.
        int offs2 = (GameData.pixelCodes[offs] & 0xff) << 8;
        offs2 |= (GameData.pixelCodes[offs + 1] & 0xff);
        final int k2 = GameData.dataBuffer[offs2];
        final byte[] shi_ = new byte[k2];
        final int[] shh = new int[k2];
        // each byte links two slots (low and high nibble); store the pair and its length
        for (int m2 = 0; m2 < k2; m2++) {
            final byte encoded = GameData.dataBuffer[++offs2];
            final int st = first +  (encoded & 0xf);
            final int en = first + (( encoded & 0xf0 ) >> 4);
            // The subtraction binds before << 8, so this is the difference times 256.
            final int mskx = laneTable[ (en << 1) ] - laneTable[ (st << 1) ] << 8;
            final int msky = laneTable[ (en << 1) + 1] - laneTable[ (st << 1) + 1] << 8;
            shi_[m2] = encoded;
            shh[m2] = MathUtil.length(mskx , msky );
        }
        spriteData[team] = shi_;
        frameOffsets[team] = shh;
        // lastHitTicks holds the team's formation id.
        lastHitTicks[team] = formation;
    }

    /**
     * Negates every y in laneTable, which has two bytes per sprite. Only flags2 bit 0 units flip
     * baseY here, because placeUnits skips them. The y range [low, low+span] becomes [-(low+span),
     * -low]; low -30 with span 50 gives a new low of -20.
     */
    public static final void mirrorShapes() {
        for (int m = 1, yslot = Match.sprites.length; yslot-- > 0; m += 2) {
            laneTable[m] *= -1;
            Creature creature;
            if (((creature = Match.sprites[yslot]).flags2 & 0x01) != 0)
                creature.baseY *= -1;

        }

        shapeBounds[0][3] = -(shapeBounds[0][2] + shapeBounds[0][3]);
        shapeBounds[1][3] = -(shapeBounds[1][2] + shapeBounds[1][3]);
    }

    /**
     * Maps lane coordinates linearly onto the rectangle, with team 1's x running from x2 back to
     * x1. Factors are truncated, and a zero span divides by zero. Example: x1 0, x2 4000, span 40,
     * low 0 give factor 100, so lane x 20 lands at 2000.
     */
    public static final void placeUnits(final int team,
                                        final int x1, final int x2,
                                        final int y1, final int y2) {
        final int[] shape = shapeBounds[team];
        int factorX, baseX;
        if (team == 0) {
            factorX = (x2 - x1) / shape[0];
            baseX = x1 - factorX * shape[1];
        } else {
            factorX = (x1 - x2) / shape[0];
            baseX = x2 - factorX * shape[1];
        }
        int factorY = (y2 - y1) / shape[2];
        int baseY = y1 - factorY * shape[3];
        int i;
        if (team == 0) i = 0;
        else i = 11;
        // Units with flags2 bit 0 keep their own home. The lane entry comes from creature.slot,
        // not the array index.
        for (int slot = i + 11; slot-- > i; ) {
            Creature creature;
            if (((creature = Match.sprites[slot]).flags2 & 1) != 0) continue;
            int k;
            k = (i + creature.slot) << 1;
            creature.armor = baseX + laneTable[k] * factorX;
            creature.baseY = baseY + laneTable[k + 1] * factorY;
        }
    }

    /**
     * Places each live unit at home (armor, baseY) plus random(128) - 64 per axis, stopped and
     * facing the ball.
     */
    public static final void resetPositions() {
        for (int slot = Match.sprites.length; slot-- > 0;) {
            Creature creature;
            if ((creature = Match.sprites[slot]).dead) continue;
            creature.posX = creature.armor;
            creature.posY = creature.baseY;
            creature.posX += MathUtil.random(128) - 0x40;
            creature.posY += MathUtil.random(128) - 0x40;
            creature.velX = 0;
            creature.velY = 0;
            creature.heading = MathUtil.atan2(Ball.posX - creature.posX, Ball.posY - creature.posY);
        }
    }
}
