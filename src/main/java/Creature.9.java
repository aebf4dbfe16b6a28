/**
 * Per-creature movement state in integer fixed point. Sides 0 and 1 each own eleven global sprite
 * slots, and the shared static masks give each creature one bit at slot + column.
 */
public final class Creature {

    public int side;                    
    public int column;                 
    public int slot;                   
    public int angle;                   
    public byte[] stats = new byte[6];  
                                    
    public int phase;                 
    public int flags2;                 

    public int posX, posY;              
    public int velX, velY;            
    public int speed;                   
    public int heading;                    
    public int targetX, targetY;        
    public int distance2;               
    public boolean dead;              

    private static final byte[][] spriteData  = new byte[2][];  
    private static final int[][]  frameOffsets = new int[2][];  
    public static boolean paused;                              
    public int abilities;              
    public int speedBias;             

    public Sprite abilities2;
    public int currentAction = -1;


    private static final int SIZE_GUARD_RADIUS = 156;
    private static final int SIZE_BREATH_STEP  = 17;

    private static final int aimRange    = FixedMath.cos(36);

    public static Creature leader2;
    public int flightPhase;
    public int mode;
    public int ammo3;
    public static final int[] baseFlags = new int[2];
    private static int globalCounter;
    private int anchorDist;
    private int forceX, escortGap;

    private static final int[][] directions = new int[2][4];
    public static int defendCount;
    private static final int[] limits = new int[2];
    public static int guardFlag;
    public static int alarmLevel2;


    /**
     * Damped spring pass over the linked pairs of one side; results accumulate in forceX and
     * escortGap until applyAccumulatedForce reads them.
     */
    public static final void relaxLinks(int sideIndex) {
        // compute global index range for this side
        int base = sideIndex == 0 ? 0 : 11;
        int end  = base + 11;

        // The accumulators are cleared first because every link adds to both of its ends.
        for (int i = end; i-- > base; ) {
            GameSettings.sprites[i].forceX  = 0;
            GameSettings.sprites[i].escortGap = 0;
        }

        byte[] pairs = spriteData[sideIndex];
        int[] offsets = frameOffsets[sideIndex];

        // each pair byte links two creatures: low nibble and high nibble
        for (int k = pairs.length; k-- > 0; ) {
            // Masking before the shift keeps the index in 0..15 even though the byte is
            // sign-extended.
            Creature a = GameSettings.sprites[base + (pairs[k] & 0x0F)];
            Creature b = GameSettings.sprites[base + ((pairs[k] & 0xF0) >> 4)];

            // Links touching a dead creature exert nothing, and zero length is skipped because len
            // is a divisor.
            if (!a.dead && !b.dead) {
                int dx = b.posX - a.posX;
                int dy = b.posY - a.posY;
                int len = FixedMath.approxLength2(dx, dy);

                if (len != 0) {
                    int dv = (b.velX - a.velX) * dx + (b.velY - a.velY) * dy;
                    // Damping on relative velocity along the link, plus stiffness on stretch
                    // beyond the rest length offsets[k]; dividing by len lets the later multiply
                    // by dx, dy give a vector along the link.
                    int force = (32 * (dv / len) + 192 * (len - offsets[k])) / len;

                    int fx = force * dx;
                    int fy = force * dy;

                    // Equal and opposite, so a link adds no net force to the pair.
                    a.forceX += fx;  a.escortGap += fy;
                    b.forceX -= fx;  b.escortGap -= fy;
                }
            }
        }
    }

    private final void applyAccumulatedForce() {
        int force = FixedMath.approxLength2(forceX, escortGap);
        // Capped at 93 per tick either way: 23808 >> 8 is 93 and 0x5d0000 is 93 << 16, so above
        // the threshold the force is rescaled to that length, and the two branches meet at the
        // threshold.
        if (force > 23808) {
            force = 0x5d0000 / force;
            velX += (forceX * force) >> 16;
            velY += (escortGap * force) >> 16;
        } else {
            velX += forceX >> 8;
            velY += escortGap >> 8;
        }
    }

    /**
     * The two endpoints must differ, or the direction division fails.
     */
    public static final void defineSegment(int x1, int y1, int x2, int y2, int index) {
        // Marks every creature of the side at once (bits 0..10 or 11..21); updateMovement later
        // sets or clears each bit per creature.
        defendCount |= (index == 0) ? 0x000007FF : 0x003FF800;
        directions[index][0] = x1;
        directions[index][1] = y1;
        int dx = x2 - x1, dy = y2 - y1;
        int len = FixedMath.approxLength2(dx, dy);
        // Unit direction scaled by 256.
        directions[index][2] = (dx << 8) / len;
        directions[index][3] = (dy << 8) / len;
    }

    /**
     * Only the positive side of the line pushes back, along its normal, and contact is reported
     * only past a margin of 144.
     */
    private final boolean collideSegment() {
        int dx = posX - directions[side][0];
        int dy = posY - directions[side][1];
        int cross = dx * directions[side][3] - dy * directions[side][2];
        if (cross > 0) {
            velX -= (cross * directions[side][3]) >> 8;
            velY += (cross * directions[side][2]) >> 8;
            return cross > 144;
        }
        return false;
    }

    public static final void setLimit(int limit, int index) {
        // Like defineSegment, this marks the whole side at once.
        guardFlag |= (index == 0) ? 0x000007FF : 0x003FF800;
        limits[index] = limit;
    }

    private final boolean limitProgress() {
        // A distance2 of zero is excluded because it is the divisor; inside the limit the push
        // grows as (limit - distance2) / distance2 along the negated target vector.
        if (distance2 < limits[side] && distance2 != 0) {
            int k = ((limits[side] - distance2) << 8) / distance2;
            velX -= (k * targetX) >> 8;
            velY -= (k * targetY) >> 8;
            return distance2 < limits[side] - 144;
        }
        return false;
    }

    /**
     * The field is ±13440 by ±8704. Velocity is forced to carry the creature back at least to the
     * edge; posX -13500 gives velX of at least 60. A hit is reported only 144 beyond the edge.
     */
    private final boolean clampToBounds() {
        boolean hit = false;

        if (posX < -13440) {
            velX = FixedMath.max(-13440 - posX, velX);
            hit = posX < -13584;
        } else if (posX > 13440) {
            velX = FixedMath.min(13440 - posX, velX);
            hit = posX > 13584;
        }

        if (posY < -8704) {
            velY = FixedMath.max(-8704 - posY, velY);
            hit |= posY < -8848;
        } else if (posY > 8704) {
            velY = FixedMath.min(8704 - posY, velY);
            hit |= posY > 8848;
        }

        return hit;
    }

    private final void updateMovement() {
        boolean rephase = (abilities & 4) != 0;

        int dx, dy;
        int prevX = velX, prevY = velY;

        // Velocity is rebuilt each tick from the enabled behaviours; prevX and prevY only bound
        // how fast it may change.
        velX = velY = 0;

        // Bits set in ammo3 switch behaviours off even when mode or the side default enables them.
        int flags = (mode | baseFlags[side]) & ~ammo3;

        if ((flags & 1) != 0) applyMoveSpeed();
        if ((flags & 2) != 0) applySeparation();
        if ((flags & 4) != 0) applyAvoidance();
        if ((flags & 8) != 0) applyAccumulatedForce();

        // A disabled behaviour clears this creature's bit as well, so each mask reflects only this
        // tick.
        if ((flags & 0x10) != 0 && collideSegment()) {
            defendCount |=  1 << (slot + column);
        } else {
            defendCount &= ~(1 << (slot + column));
        }

        if ((flags & 0x20) != 0 && limitProgress()) {
            guardFlag |=  1 << (slot + column);
        } else {
            guardFlag &= ~(1 << (slot + column));
        }

        if ((flags & 0x40) != 0 && clampToBounds()) {
            alarmLevel2 |=  1 << (slot + column);
        } else {
            alarmLevel2 &= ~(1 << (slot + column));
        }

        if (!rephase) {
            dx = velX - prevX;
            dy = velY - prevY;
            int len = FixedMath.approxLength2(dx, dy);
            // The change in velocity is limited to length 17 per tick; a change of length 34 gives
            // k 128, so half of it is removed.
            if (len > SIZE_BREATH_STEP) {
                int k = ((len - SIZE_BREATH_STEP) << 8) / len;
                velX -= (dx * k) >> 8;
                velY -= (dy * k) >> 8;
            }
        } else {
            // With bit 4 of abilities, the change limit is replaced by keeping three quarters of
            // the velocity.
            velX -= velX >> 2;
            velY -= velY >> 2;
        }

        speed = FixedMath.approxLength2(velX, velY);

        if (speed != 0) {
            // Top speed comes from stats[4]: 0 gives 156 * 49 >> 6 = 119, and 15 gives 156.
            int s = SIZE_GUARD_RADIUS * (stats[4] + 1 + 48) >> 6;
            if (s > speed) s = speed;
            if (s > globalCounter) s = globalCounter;
            // A speedBias of 0 scales to 768/1024, three quarters; a speedBias of 256 << 8 gives
            // full speed.
            s = s * (768 + (speedBias >> 8)) >> 10;
            // Rescales the vector to length s.
            int k = (s << 8) / speed;
            velX = (velX * k) >> 8;
            velY = (velY * k) >> 8;
            speed = s;
        }

        if (speed > 93) updateEnergy(-20);
        else if (speed < 37) updateEnergy(5);

        // stop
        if (speed == 0) {
            // When standing still, the position is not integrated: only an idle sequence is
            // chosen, then steering, then return.
            switch (currentAction) {
                case 5: case 25:
                    abilities2.setSequence(22, 0);
                    abilities2.setTicksPerFrame(0, true); break;
                case 35: case 10:
                    abilities2.setSequence(46, 0);
                    abilities2.setTicksPerFrame(0, true); break;
                case 37:
                    boolean rc;
                    if (GameSettings.currentState == 13)
                        rc = (side == (GameSettings.flags2 & 3));
                    else if (GameSettings.stage == 4 || GameSettings.stage == 5)
                        rc = (side == GameSettings.activeSide &&
                              (GameSettings.actionFlags & 0xc) != 0);
                    else
                        rc = (side == 0) ^ ((GameSettings.actionFlags & 4) != 0);

                    if (rc) {
                        // If sequence 39 is already playing, this returns without steering.
                        if (abilities2.getSequence() == 39) return;
                        if (abilities2.getSequence() != 38) {
                            rc = abilities2.setSequence(38, 0);
                            abilities2.setTicksPerFrame(1, true);
                        } else rc = true;
                    } else {
                        if (abilities2.getSequence() != 44 && abilities2.getSequence() != 45) {
                            if (GameSettings.currentState == 13
                                    && FixedMath.nextRandom(2) == 0)
                                rc = abilities2.setSequence(45, 0);
                            else
                                rc = abilities2.setSequence(44, 0);
                            abilities2.setTicksPerFrame(1, true);
                        } else rc = true;
                    }

                    // Any refused sequence falls back to 0.
                    if (!rc) abilities2.setSequence(0, 0);
                    break;
                default:
                    // The camera is taken over only while it is nearly still and sequence 30 is
                    // accepted.
                    if (rephase
                            && FixedMath.approxLength2(CameraController.velX, CameraController.velY) < 32
                            && abilities2.setSequence(30, 1)) {
                        abilities2.setTicksPerFrame(0, false);
                        CameraController.target = this;
                        CameraController.velX = 0;
                        CameraController.velY = 0;
                        CameraController.velZ = 0;
                        CameraController.state = 36;
                    } else if (distance2 < 2560) {
                        abilities2.setSequence(1, 1);
                        abilities2.setTicksPerFrame(0, false);
                    } else {
                        abilities2.setSequence(0, 1);
                        abilities2.setTicksPerFrame(0, false);
                    }
                    break;
            }
            steer();
            return;
        }

        int seq, tpf;
        int clamp = 1;

        // The projection of velocity on heading is compared with cos(36) times speed, which splits
        // motion into forward (within that angle), sideways and backward.
        int p = FixedMath.cos(heading) * velX + FixedMath.sin(heading) * velY;
        int d = aimRange * speed;
        if (p >= d) {
            if ((flags2 & 1) != 0) {
                if (GameSettings.currentState == 12 ||
                        GameSettings.currentState == 11) {
                    tpf = 1; seq = 5;
                } else if (currentAction == 10 || currentAction == 35) {
                    tpf = 1; seq = 52;
                } else if ((abilities2.getSequence() != 3 && speed >= 41) ||
                           (abilities2.getSequence() == 3 && speed >= 32)) {
                    tpf = 1; seq = 3;
                } else if ((abilities2.getSequence() != 2 && speed >= 19) ||
                           (abilities2.getSequence() == 2)) {
                    tpf = 1; seq = 2;
                } else {
                    tpf = 0; seq = 1;
                }
                if (currentAction == 12) steerToward(velX, velY);
                else steer();
            } else if (currentAction == 37
                    && (side == (GameSettings.flags2 & 3)
                        || (side == 0) ^ ((GameSettings.actionFlags & 4) != 0))) {
                if (flightPhase == 1 && anchorDist < 1280
                        && (leader2 == null || leader2 == this || leader2.ammo3 == -1)) {
                    seq = 39; tpf = 1; clamp = 0;
                } else {
                    if (abilities2.getSequence() >= 40 && abilities2.getSequence() <= 43) {
                        if (abilities2.isSequenceFinished()) { tpf = 1; seq = abilities2.getSequence() + 1; }
                        else { tpf = 1; seq = abilities2.getSequence(); }
                    } else {
                        tpf = 1;
                        if (flightPhase != 5) seq = 40;
                        else seq = 42;
                        clamp = 0;
                    }
                    steerToward(velX, velY);
                }
            } else if ((abilities2.getSequence() != 4 && speed >= 104) ||
                       (abilities2.getSequence() == 4 && speed >= 87)) {
                // Thresholds for staying in a sequence are lower than for entering it (104 vs 87,
                // 41 vs 32, 19 vs any), so a speed near a boundary does not flicker between
                // sequences.
                tpf = 1; seq = 4;  steerToward(velX, velY);
            } else if ((abilities2.getSequence() != 3 && speed >= 41) ||
                       (abilities2.getSequence() == 3 && speed >= 32)) {
                tpf = 1; seq = 3;   steerToward(velX, velY);
            } else if ((abilities2.getSequence() != 2 && speed >= 19) ||
                       (abilities2.getSequence() == 2)) {
                tpf = 1; seq = 2;    steer();
            } else {
                tpf = 0; seq = 1;  steer();
            }
        } else if (p > -d) {
            if ((flags2 & 1) == 0) {
                if (speed >= 109 || (rephase && speed >= 81)) {
                    // The sign of the cross product of heading and velocity picks the side
                    // variant.
                    if (FixedMath.cos(heading) * velY > FixedMath.sin(heading) * velX)
                        applyInput(38, 2, currentAction);
                    else
                        applyInput(38, 3, currentAction);
                    // Returning here leaves the position unadvanced this tick.
                    return;
                }
                if (speed >= 81 || rephase) {
                    tpf = 1; seq = 3;   steerToward(velX, velY);
                } else {
                    tpf = 1; seq = 5; steer();
                }
            } else {
                if (currentAction == 12) {
                    tpf = 1; seq = 3;  steerToward(velX, velY);
                } else {
                    tpf = 1; seq = 5; steer();
                }
            }
        } else {
            if ((flags2 & 1) == 0) {
                if (speed >= 109) {
                    applyInput(38, 0, currentAction);
                    return;
                }
                if (rephase) {
                    applyInput(38, 1, currentAction);
                    return;
                }
                if (speed >= 81) {
                    tpf = 1; seq = 3;   steerToward(velX, velY);
                } else {
                    tpf = 1; seq = 7;  steer();
                }
            } else {
                if (currentAction == 35 || currentAction == 10) {
                    tpf = 1; seq = 51;
                } else {
                    tpf = 1; seq = 7;
                }
                steer();
            }
        }

        posX += velX;
        posY += velY;

        // The sequence is set only on change so the animation is not restarted every tick; a
        // refused sequence 2 falls back to 3.
        if (seq != abilities2.getSequence()) {
            if (abilities2.setSequence(seq, clamp)) {
                abilities2.setTicksPerFrame(tpf, false);
            } else if (seq == 2) {
                abilities2.setSequence(3, 1);
                abilities2.setTicksPerFrame(1, false);
            }
        } else if (tpf != abilities2.ticksPerFrame) {
            abilities2.setTicksPerFrame(tpf, false);
        }
    }
}
