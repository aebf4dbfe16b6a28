public final class Creature {

    public final static int MAX_SPEED = FixedMath.isqrt(0x1400);
    public final static int DRAG = FixedMath.isqrt(0x00_3333_33);
    
        
    public final int kind;
    
    public int angle, action;
    
    public boolean dead;
    
    public int flags, flags2;
    
    public int side;
    
    
    public int heading, slot, speed, column, ammo3, posX, posY;
    
    
    public Sprite abilities2;
    
    public int bonus;
        
    
    public int aiMode = 2;
    
    public int ammoCount;
    
    public int currentAction = -1;
    
    public int goalTag = -1;
    
    public int mode;
    
    public int velX;
    
    public int velY;
    
    public int actionId;
    
    public int aimX;
    
    public int actualSpeed;
        
    public int actionType = -1;
    
    public int aimY;

    public byte[] stats = new byte[6];

    public byte status;

    public static int tick;

    public int counter;

    public int ballDistance;

    private static int budget;

    private static final byte[][] teamData = new byte[2][];

    private int targetHeading;

    private int cooldown2;

    public static boolean active;

    public static int modeTimer;

    public static int frameTick;

    public static Creature focus;

    public static final int[] sideCounts = new int[2];

    private static byte[] dataBytes;

    private static short[] offsetTable;

    private int fallbackAction = -1;

    public static Creature leader2;

    public static int deathCount2;

    /**
     * trackLeader reads this from the end, so entry 10 is checked first, then 0 to 9.
     */
    public static final int[] bounceOrder = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 10};

    // Waypoints per side, walked one after another by trackLeader()
    private static final int[][][] routeTable = {{{16485, 10873}, {16400, 11300}, {13682, 8022}, {1000, 8022}},
            {{17001, 10873}, {16900, 11300}, {13989, 7420}, {13989, 7420}}};

    private static int lastHitTick;

    private static int baseHeading;

    public static final int[] sideTotals = new int[2];

    private Creature secondaryTarget;

    private int aimTimer;

    private int anchorX;

    private int anchorDist;
    
           
    private final void alignToLeader() {
        // -1 leaves the creature untouched. Reaching the end of this method sets -1, so later
        // calls stop here.
        if (ammo3 == -1) {
            return;
        }
        
        // Without a usable leader, or within aimTimer of the anchor while the leader sits at -1,
        // the creature either keeps waiting (still farther than aimTimer) or stops. Stopping sets
        // ammo3 to -1 and clears velocity.
        if ((GameSettings.currentState == 13) || (leader2 == null || leader2 == this) || (anchorDist <= aimTimer && leader2.ammo3 == -1)) {
            
            if (anchorDist > aimTimer) {
                return;
            }
        
        }else {

            // Follows the leader's y at a per-kind offset of 0, 64, 128 or 192, mirrored while
            // deathCount2 is positive; x stays at anchorX.
            int offset = ((kind & 3) << 6);
        
            if ( deathCount2 > 0) {
                offset = -offset;
            }
                       
            setAnchor(anchorX, leader2.posY + offset, true, true);
            return;
        }
                
        ammo3 = -1;

        velX = 0;
        velY = 0;
    }

    private final void resetIdle() {
        holdPosition2();
        ammo3 = 0;
    }

    private final void enterIdle2() {
        ammo3 = -1;
        bonus = 0;
        // Shift binds looser than + and -, so this is (slot + column - 11) << 8; slot 3 and column
        // 0 give -2048.
        posX = slot + column - 11 << 8;
        posY = 8704;
    }

    private final void trackLeader() {
        if (GameSettings.eventCounter < 1) {
            return;
        }

        int index = bounceOrder.length;
        Creature lf;

        // index-- > 0 makes the body see 10 down to 0, which visits sprites column+10, then
        // column+0 to column+9. Any live sprite before this one with bonus below 2 makes it wait.
        // If this creature is not in the list, index ends at -1.
        while (index --> 0) {

            if ((lf = GameSettings.sprites[column + bounceOrder[index]]) == this) {
                break;
            }
            
            if (!lf.dead && lf.bonus < 2) {
                return;
            }

        }

        // bonus counts waypoints reached; at the route length the route is finished.
        if (bonus == routeTable[side].length) {

            return;
        }

        // The first call places the creature on waypoint 0. The arrival test below then passes at
        // once, and the anchor moves to waypoint 1 in the same call.
        if (bonus == 0) {
            posX = routeTable[side][bonus][0];
            posY = routeTable[side][bonus][1];

            mode = 1;
            ammo3 = -2;
            aimTimer = 93;
        }

        // Arrival means within 93 on each axis, a square rather than a circle.
        if (FixedMath.abs(posX - routeTable[side][bonus][0]) < 93) {

            if (FixedMath.abs(posY - routeTable[side][bonus][1]) < 93) {

                ++bonus;

                if (bonus < routeTable[side].length) {

                    setAnchor(routeTable[side][bonus][0], routeTable[side][bonus][1], true, true);
                    return;
                }

                // The final anchor uses index from the loop above. Side 0 gets (index - 13) << 8,
                // so index 9 gives -1024; side 1 mirrors it to 1024.
                if (side == 0) {

                    setAnchor(index - 13 << 8, 6400, true, true);

                } else {

                    setAnchor( 13 - index << 8, 6400, true, true);
                }
            }
        }

    }

    private final void enterPhase() {
        ammo3 = 0;
        bonus = 2;
    }

    private final void queueAction(int type, int hitTick) {
        // Only type 19 is stored. lastHitTick is static, so the last queued call sets it for every
        // creature.
        if (type != 19) {
            return;
        }
        actionType = type;
        lastHitTick = hitTick;
    }

    private final void chasePlayer() {
        mode = 1;
        ammo3 = -1;
        
        setAnchor(CameraController.posX, CameraController.posY,  true, true);
        aimTimer = 93;
    }

    private final void updateMovement2() {
        // Odd ammo3, -1 included, waits until animationTicks is zero and crcTable is null. It is
        // then set to -2, which is even, so later calls skip this wait.
        if ((ammo3 & 0x1) != 0) {
            if (GameCanvas.animationTicks != 0 || GameSettings.crcTable != null) {
                return;
            }
            
            ammo3 = -2;
        }

        int limit;

        if ((GameSettings.stage != 4 && GameSettings.stage != 5)) {
            if ((flags2 & 1) != 0) {
                limit = 32;
            } else {
                limit = 16;
            }
        } else {
            limit = 29;
        }

        // This local shadows the field and only saves heading across the move call.
        int bonus;
        int distance2; 

        // lastHitTick is static, so every creature picks its move from the same value. clearMode's
        // -1 lands in default.
        switch (lastHitTick) {
            case 0 -> {
                tryMoveTo(0, 400, 0, limit);
                return;
            }
            case 1 -> {
                // modeTimer 128 gives 288 + 144 = 432; over 400 selects the 2000 reach.
                distance2 = 288 + (modeTimer * 288 >> 8);
                tryClosingMove((distance2 > 400) ? 2000 : 1100, distance2, limit);
                return;
            }
            case 2 -> {
                // tryIntercept runs only when the roll is nonzero or tryMoveTo failed. Nothing
                // follows the switch, so break and return both end the method.
                if ((FixedMath.nextRandom(4) != 0 || !tryMoveTo(0, 400, 2, limit)) && tryIntercept(limit)) {
                    break;
                }
                return;
            }
            case 3 -> {
                bonus = this.heading;
                heading = baseHeading;

                // heading is turned 25 units, with the sign set by posX < 0 XOR posY > 0, and
                // restored after the call, so the turn affects only that move.
                if ((posX < 0 ^ posY > 0)) {
                    heading -= 25;
                } else {
                    heading += 25;
                }
                moveAtSpeed(1400, 288 + (modeTimer * 288 >> 8), limit);
                
                heading = bonus;
                return;
            }
            case 4 -> {
                bonus = this.heading;

                if ((posX < 0 ^ posY > 0)) {
                    heading -= 25;
                } else {
                    heading += 25;
                }
                tryMoveTo(1400, 576, 0, limit);
                
                heading = bonus;
                return;
            }
            case 5 -> {
                tryIntercept2(limit);
                return;
            }
            
            case 6 -> {
                tryOvertake(false, -1, limit);
                return;
            }
            case 7 -> {
                tryIntercept2(limit);
                return;
            }
            case 8 -> {
                tryMoveTo(0, 400, 0, limit);
                return;
            }
            case 9 -> {
                tryClosingMove(1100, 288 + (modeTimer * 160 >> 8), limit);
                return;
                
            }
            case 10 -> {
                // Side 0 left of x 4480, or side 1 right of -4480, skips tryOvertake and goes
                // straight to tryMoveTo.
                if (((side == 0 && posX < 4480)||(side == 1 && posX > -4480) || !tryOvertake(true, 0, limit)) && !tryMoveTo(1100, 400, 0, limit)) {
                    break;
                }
                return;
            }
            default -> {
                setAction(limit, true);
                return;
            }
        }
    }

    private final void clearMode() {
        lastHitTick = -1;
        ammo3 = 0;
    }

    // Per action, per frame: forward and sideways offset applied to the position
    private static short[][][] animTable;
    
    public static final void loadAnimTable() {
        GameCanvas.loadIndexData(0, 866);
                
        int pos = 0;
        
        // Big-endian 16-bit values: the group count, then per group a row count, a column count
        // and rows*cols signed entries. Every row in a group has the same width.
        short groups = (short) (((GameCanvas.dataBuffer[pos++] & 0xFF)<< 8) | GameCanvas.dataBuffer[pos++] & 0xFF  );
        
        animTable = new short[groups][][];
        
        for (int group = 0; group < animTable.length; ++group) {
                    
            short rows = (short) ((GameCanvas.dataBuffer[pos++] & 0xFF)<< 8 |  GameCanvas.dataBuffer[pos++] & 0xFF);
                         
            animTable[group] = new short[rows][];
                        
            short cols = (short)  ((GameCanvas.dataBuffer[pos++] & 0xFF)<< 8 | GameCanvas.dataBuffer[pos++] & 0xFF );
                                   			
            for (int row = 0; row != rows; ++row) {
                animTable[group][row] = new short[cols];
                
            
                for (int col = 0; col < cols; ++col) {
                    animTable[group][row][col] = ((short)((GameCanvas.dataBuffer[pos++] & 0xFF)<< 8 | (GameCanvas.dataBuffer[pos++] & 0xFF )));
                }
            }
        }
    }

    public int ability;
    
    public int ammo2;
    
    /**
     * Runs one tick of the current action; elapsed is the animation tick. Branches that return
     * after applyInput skip the animTable step and the fallback switch at the end.
     */
    private final void processAction() {
        
        boolean settled = abilities2.isSequenceFinished();
        int elapsed = abilities2.elapsedTicks;
                
        boolean applyCamera = false;
        
        int cosH, sinH;
        
        int deltaX, deltaY, lead, predictX, predictY;
        
        switch (action) {
            case 0, 1, 2, 3 -> {
                if (settled && CameraController.target == this) {
                    aimX = velX >> 1;

                    actionId = velY >> 1;

                    ammoCount = 0;

                    CameraController.snapToTarget(this, false);
               
                }

                updateMode(-1);
            }
            case 4, 5 -> {
                if (elapsed <= 3) {

                    updateGhostTarget();

                    if (elapsed == 3) {

                        if ((ability & 4) != 0) {
                            CameraController.snapToTarget(this, true);
                            // budget is static and keeps the frame of the last snap by any
                            // creature.
                            budget = GameCanvas.frameCounter;
                        }

                        applyCamera = true;
                    }

                } else if (elapsed == 12) {
                   
                    abilities2.setTicksPerFrame(2, true); 
                }
            }
            
            case 6 -> {
                if (elapsed <= 4) {
                    updateGhostTarget();

                    if (elapsed == 4) {

                        if ((ability & 4) != 0) {

                            CameraController.snapToTarget(this, true);
                            budget = GameCanvas.frameCounter;
                        }
                    
                    applyCamera = true;
                    }
                }
            }
            case 7 -> {
                if (elapsed == 4) {

                    if ((ability & 4) != 0) {

                        CameraController.snapToTarget(this, true);
                        budget = GameCanvas.frameCounter;
                    }

                    applyCamera = true;
                }

            }        
            case 8 -> {
                if (elapsed == 5) {

                    if ((ability & 4) != 0) {
                      CameraController.snapToTarget(this, true);
                      budget = GameCanvas.frameCounter;
                    }

                    applyCamera = true;
                }
            
            }
            case 9 -> {
                if (elapsed <= 1) {

                    updateLaunchState();

                    if (elapsed == 1) {

                        if ((ability & 4) != 0) {

                        CameraController.snapToTarget(this, true);
                        budget = GameCanvas.frameCounter;                    
                        }

                        applyCamera = true;
                    }

                }
            }
            case 10 -> {
                if (elapsed == 12) {
                    abilities2.setTicksPerFrame(1, true);
                    
                }
            }
            case 11 -> {
                if (elapsed == 14 && CameraController.target == this) {
                    CameraController.snapToTarget(this, true);
                }
            }
            case 12 -> {
                if (elapsed == 13 && CameraController.target == this) {
                    
                    CameraController.snapToTarget(this, false);
                }

            }
            case 13 -> {
                
                for (int idx = GameSettings.sprites.length; idx --> 0;) {

                    Creature lf;

                    // Skips creatures with flags2 bit 0 and ones already in input 38 with action
                    // 14 or 10, so a creature already knocked down or overtaken is not hit again.
                    if ((lf = GameSettings.sprites[idx]) == this || (lf.flags2 & 1) != 0 || (lf.currentAction == 38 && (lf.action == 14 || lf.action == 10))) {
                        continue;
                    }

                    int dist = FixedMath.approxLength2(posX - lf.posX, posY - lf.posY);

                    if (dist >= 480) {
                        continue;
                    }

                    if (lf.side != this.side) {

                        // An opponent in input 38 action 20 is overtaken unless the camera already
                        // targets this creature; others within 480 are knocked down.
                        if (CameraController.target != this && lf.currentAction == 38 && lf.action == 20) {
                            GameSettings.startOvertake(this, posX, posY, true);
                            lf.applyInput(38, 14, 18);
                        } else {
                            lf.applyInput(38, 10, 18);
                        }

                    } else {
                        lf.applyInput(38, 10, 18);
                    }
                }

                ability |= 8;
            
                if (ballDistance < 480 && CameraController.posZ < 142) {

                    CameraController.target = this;

                    CameraController.velX = 0;
                    CameraController.velY = 0;
                    CameraController.velZ = 0;
                }

                // Returning here skips the animTable step and setAction(fallbackAction) below.
                if (settled) {

                    if (CameraController.target != this) {
                        applyInput(38, 29, 32);
                    } else {
                        applyInput(38, 29, 35);
                    }
                    return;
                }
            }
            case 14 -> {
                if (settled) {

                    applyInput(38, 29, fallbackAction);
                    return;
                }
                
                if (elapsed >= 12) {
                    if (elapsed == 15) {
                        abilities2.setTicksPerFrame(16, true);
                    }
                    // From elapsed 12 on, the slide stops. At 15 the animation slows to 16 ticks
                    // per frame.
                    break;
                }


                posX += velX;
                posY += velY;
            }
            case 15 -> {
                if (elapsed <= 1) {

                    updateLaunchState();

                    if (elapsed == 1) {

                        if ((ability & 4) != 0) {
                            CameraController.snapToTarget(this, true);
                            budget = GameCanvas.frameCounter;
                        }

                        applyCamera = true;
                    }
                }
            }

            case 16 -> {
                if (elapsed <= 3) {

                    updateLaunchState();
                    updateGhostTarget();

                    ability |= 8;

                    if (elapsed == 3) {

                        // Actions 16, 17 and 18 each snap only within their own posZ band
                        // (428-481, above 428 up to 552, above 0 up to 428) and with ballDistance
                        // at most 240.
                        if (CameraController.posZ >= 428 && CameraController.posZ <= 481 && ballDistance <= 240 ) {
                            CameraController.snapToTarget(this, true);
                            budget = GameCanvas.frameCounter;
                        }

                        applyCamera = true;
                    }
                }
            }
            case 17 -> {
                if (elapsed <= 3) {

                    updateLaunchState();
                    updateGhostTarget();

                    ability |= 8;

                    if (elapsed == 3) {

                        if (CameraController.posZ > 428 && CameraController.posZ <= 552 && ballDistance <= 240 ) {                       
                            CameraController.snapToTarget(this, true);
                            budget = GameCanvas.frameCounter;
                        }
                        applyCamera = true;
                    }
                }
            }
            case 18 -> {
                if (elapsed <= 3) {

                    updateGhostTarget();

                    ability |= 8;

                    if (elapsed == 3) {

                        if (CameraController.posZ > 0 && CameraController.posZ <= 428 && ballDistance <= 240 ) {
                            CameraController.snapToTarget(this, true);
                            budget = GameCanvas.frameCounter;
                        }

                        applyCamera = true;
                    }
                }
            }

            case 19 -> {

                ability |= 8;

                if (settled) {

                    applyInput(38, 29, fallbackAction);
                    return;
                }

                if (elapsed <= 6) {

                    updateGhostTarget();

                    if (elapsed == 6) {

                        if (CameraController.posZ > 428 && CameraController.posZ < 481 && ballDistance <= 240) {

                            if (FixedMath.nextRandom(4) != 0) {
                                CameraController.snapToTarget(this, true);
                                budget = GameCanvas.frameCounter;
                            }
                        }
                        applyCamera = true;
                    }
                }
                break;
            }
            case 20 -> {
                if (elapsed == 4) {
                    cosH = FixedMath.cos(heading);
                    sinH = FixedMath.sin(heading);

                    // The 45° veer side is sequence 36 XOR facing toward negative x, so one
                    // sequence veers opposite ways on the two halves. With cos 256 and sin 0 the
                    // deltas are (128,128) or (128,-128), and velX = 128*125>>8 = 62.
                    if ((abilities2.getSequence() == 36 ^ FixedMath.cos(heading) < 0)) {
                        deltaX = cosH - sinH >> 1;
                        deltaY = sinH + cosH >> 1;
                    } else {
                        deltaX = cosH + sinH >> 1;
                        deltaY = sinH - cosH >> 1;
                    }
                    velX = deltaX * 125 >> 8;
                    velY = deltaY * 125 >> 8;

                    budget = GameCanvas.frameCounter;

                    if ((ability & 4) != 0) {

                        tryAttackNearby(17);

                        CameraController.target = this;
                        CameraController.posZ = 36;
                    }

                    applyCamera = true;
                }
                // Position advances only on ticks 0-1 and from 6 on; ticks 2 to 5 hold still.
                if (elapsed < 2 || elapsed >= 6) {
                    posX += velX;
                    posY += velY;
                }
                if (elapsed > 4) {
                    updateMode(-1);
                }
                if (settled && CameraController.target == this) {

                    int bitShift;
                    // stats[1] of 12 gives shift 2, so aim is 1.25 times velocity. stats[1] below
                    // 8 clamps the shift to 0, which doubles it.
                    if ((bitShift = (stats[1] >> 2) - 1) < 0) {
                        bitShift = 0;
                    }
                    aimX = velX + (velX >> bitShift);
                    actionId = velY + (velY >> bitShift);
                    ammoCount = 0;
                    CameraController.snapToTarget(this, true);
                }
            }

            case 22 -> {

                if (elapsed >= 1 && ballDistance <= 276 && CameraController.posZ <= 72 && rollChance(2) ) {
                    if (GameSettings.defaultCar != null && GameSettings.defaultCar != this) {

                        int dist;

                        if ((dist = FixedMath.approxLength2(posX - GameSettings.defaultCar.posX, posY - GameSettings.defaultCar.posY)) <= 640) {

                            // A positive dot product of the two heading vectors means both face
                            // within a quarter turn. The trackTables test comes first, so
                            // nextRandom only gets a positive bound.
                            if (FixedMath.cos(heading) * FixedMath.cos(GameSettings.defaultCar.heading) + FixedMath.sin(heading) * FixedMath.sin(GameSettings.defaultCar.heading) > 0
                                    && GameSettings.trackTables[GameSettings.mapRight][12] > 0
                                    && FixedMath.nextRandom(GameSettings.trackTables[GameSettings.mapRight][12]) == 0 ) {

                                GameSettings.startOvertake(this, posX, posY, false);

                            }
                            GameSettings.defaultCar.applyInput(38, 10, 18);
                        }

                    }
                    aimX = FixedMath.cos(heading) * 128 >> 8;
                    actionId = FixedMath.sin(heading) * 128 >> 8;

                    // After this flip, side 0 aim x is never negative and side 1 aim x never
                    // positive.
                    if ((side == 0 && FixedMath.cos(heading) < 0) || (side == 1 && FixedMath.cos(heading) > 0)) {
                        aimX = -aimX;
                        actionId = -actionId;
                    }

                    ammoCount = 0;
                    CameraController.snapToTarget(this, true);
                    budget = GameCanvas.frameCounter;
                }
            }
            case 23 -> {
                posX += velX;
                posY += velY;

                predictX = posX + (FixedMath.cos(heading) * 160 >> 8);
                predictY = posY + (FixedMath.sin(heading) * 160 >> 8);

                if (elapsed <= 6) {
                    int dist = FixedMath.approxLength2(predictX - CameraController.posX, predictY - CameraController.posY);

                    if (CameraController.target == null && dist <= 286 && CameraController.posZ <= 72) {

                        aimX = 0;
                        actionId = 0;

                        if (this.speed > 0) {

                            // Aim is velocity scaled by lead/speed; speed 128 gives lead 32 + 121
                            // = 153. The speed > 0 test guards the division.
                            lead = 32 + (this.speed * 242 >> 8);

                            aimX = velX * lead / this.speed;
                            actionId = velY * lead / this.speed;
                        }
                        ammoCount = 0;
                        CameraController.snapToTarget(this, true);
                    }

                    for (int idx2 = GameSettings.sprites.length; idx2 --> 0;) {

                        Creature lf;

                        if ((lf = GameSettings.sprites[idx2]) == this || (lf.flags2 & 1) != 0 || (lf.currentAction == 38 && (lf.action == 14 || lf.action == 10))) {
                            continue;
                        }

                        int dist2 = FixedMath.approxLength2(predictX - lf.posX, predictY - lf.posY);

                        if (dist2 >= 200) {
                            continue;
                        }

                        // Only an opponent heading within cos(8) of this heading is overtaken;
                        // everyone else close to the predicted point is knocked down with action
                        // 10.
                        if (lf.side != this.side && FixedMath.cos(heading) * FixedMath.cos(lf.heading) + FixedMath.sin(heading) * FixedMath.sin(lf.heading) > FixedMath.cos(8)) {
                            GameSettings.startOvertake(this, predictX, predictY, true);
                            lf.applyInput(38, 14, 18);

                        } else {
                            lf.applyInput(38, 10, 18);
                        }

                    }

                }

                if (this.speed > 0) {

                    lead = this.speed;

                    // Speed falls by a sixth of actualSpeed per tick. Velocity is rescaled by
                    // new/old speed in 8-bit fixed point, with predictY reused as the ratio: speed
                    // 120 to 100 gives 25600/120 = 213, and velX 120 becomes 99.
                    this.speed -= actualSpeed / 6;

                    if (this.speed < 0) {
                        this.speed = 0;

                        velX = 0;
                        velY = 0;

                    } else {

                        predictY = (this.speed << 8) / lead;

                        velX = velX * predictY >> 8;
                        velY = velY * predictY >> 8;
                    }
                }

            }
            case 24, 25 -> {

                posX += velX;
                posY += velY;

                if (elapsed < 5) {
                    // The turn grows 12 per tick up to 60 from elapsed 5. Action 24 turns toward
                    // larger angles, 25 toward smaller.
                    lead = 12 * elapsed;
                } else {
                    lead = 60;
                }

                int dir;

                if (action == 24) {
                    dir = heading + lead;
                } else {
                    dir = heading - lead;
                }

                predictX = posX + (FixedMath.cos(dir) * 160 >> 8);
                predictY = posY + (FixedMath.sin(dir) * 160 >> 8);

                int dist = FixedMath.approxLength2(predictX - CameraController.posX, predictY - CameraController.posY);

                if (elapsed == 4) {

                    if (GameSettings.defaultCar != null && GameSettings.defaultCar != this && GameSettings.defaultCar.side != this.side && (GameSettings.defaultCar.flags2 & 1) == 0) {

                        // deltaX is reused as the distance. Under 50 the opponent is overtaken,
                        // under 440 it is knocked down, and farther ones are left alone.
                        if ((deltaX = FixedMath.approxLength2(posX - GameSettings.defaultCar.posX, posY - GameSettings.defaultCar.posY)) < 50) {

                            GameSettings.startOvertake(this, predictX, predictY, true);
                            GameSettings.defaultCar.applyInput(38, 14, 18);

                        } else if (deltaX < 440) {
                            GameSettings.defaultCar.applyInput(38, 10, 18);
                        }
                    }
                }
                if (elapsed >= 4 && CameraController.target == null && dist <= 286 && CameraController.posZ <= 72) {

                    CameraController.setPosition(predictX, predictY, 36, false);

                    aimX = 0;
                    
                    actionId = 0;
                    
                    ammoCount = 0;
                    
                    CameraController.snapToTarget(this, true);
                }

                if (elapsed <= 5) {
                    lead = this.speed;
                    // A fifth of actualSpeed per tick: speed 100 with actualSpeed 100 runs 80, 60,
                    // 40, 20, 0. Reaching zero or below breaks out before the division by lead.
                    this.speed -= actualSpeed / 5;

                    if (this.speed <= 0) {
                        this.speed = 0;

                        velX = 0;
                        velY = 0;

                        break;
                    }

                    predictY = (this.speed << 8) / lead;

                    velX = velX * predictY >> 8;
                    velY = velY * predictY >> 8;
                }

            }
            case 26 -> {
                if (elapsed == 3) {

                    ability |= 8;
                    CameraController.snapToTarget(this, false);
                }
            
            }
            case 27 -> {
                if (CameraController.posZ < 270 && ballDistance < 240) {

                    CameraController.target = this;

                    CameraController.velX = 0;
                    CameraController.velY = 0;
                    CameraController.velZ = 0;
                }

                // This only picks the fallback; the switch happens in setAction at the end of the
                // method.
                if (settled) {
                    if (CameraController.target != this) {
                        fallbackAction = 32;
                    } else {
                        fallbackAction = 35;
                    }
                    
                }
                break;
            }
            case 28 -> {           
                if (CameraController.target != this && elapsed >= 2 && CameraController.posZ > 14 && CameraController.posZ < 556 && ballDistance < 240) {

                    CameraController.target = this;

                    CameraController.velX = 0;
                    CameraController.velY = 0;
                    CameraController.velZ = 0;
                }

                if (settled) {
                    if (CameraController.target != this) {
                        fallbackAction = 32;
                    } else {
                        fallbackAction = 35;
                    }
                }
                break;
            
            }
            case 30 -> {
                // The break on tick 2 skips the settled check for that tick.
                if ( elapsed == 2) {
                    if (CameraController.posZ > 300 && CameraController.posZ < 699 && ballDistance < 240) {
                            CameraController.followTarget(this);
                        }
                    break;
                }

                if (settled) {
                    if (CameraController.target != this) {
                            fallbackAction = 32;
                    } else {
                            fallbackAction = 35;
                    }
                }
            }
            case 31 -> {
                if (elapsed == 6) {
                    if (CameraController.posZ > 443 && CameraController.posZ < 713 && ballDistance < 240) {
                        CameraController.followTarget(this);
                    }
                    break;
                }

                if (settled) {
                    if (CameraController.target != this) {
                        fallbackAction = 32;
                    } else {
                        fallbackAction = 35;                  
                    }
                }
                break;
            }
            case 32, 33, 34, 35 -> {
                   
                     ability |= 8;
                                   
                     cosH = FixedMath.cos(targetHeading);
                     sinH = FixedMath.sin(targetHeading);
                     
                     // Direction sector of the run, used to pick the step table row
                     int sector;
                     int absCos = cosH >= 0?cosH:-cosH;
                                          
                     // Side-dominated directions (|sin| at least half of |cos|) get sector 3 for
                     // positive sin and 1 for negative; all others get 2.
                     if (sinH >= 0) {
                         if (sinH < (absCos >> 1)) {
                              sector = 2;
                         } else {
                              sector = 3;
                         }
                     } else if (sinH > -(absCos >> 1)) {
                          sector = 2;
                     } else {
                          sector = 1;
                     }
                     
                    int sectorIndex = sector;
                    int row;
                    
                    // sector is always 1, 2 or 3 from the tests above, so row is 0, 1 or 2.
                    if(sector == 0) {
                         row = sectorIndex;
                    } else if(sector < 4) {
                         row = sectorIndex - 1;
                    } else {
                         row = sectorIndex - 2;
                    }
                     
                     int dist2;
                     // Actions 34 and 35 read 16-entry rows from index 60, actions 32 and 33 read
                     // 20-entry rows from 0. Row 1 at elapsed 5 gives 81 or 25. An elapsed past
                     // the row width reads the next row.
                     if(action != 33 && action != 32) {
                         dist2 = 60 + (row * 16 + elapsed);
                     } else {
                         dist2 = 0 + (row * 20 + elapsed);
                     }
  
                    // cooldown2 and pieceStats[side][17] both act as 8-bit fractions: a table
                    // value 40, cooldown2 128 and stat 256 give (40*128>>8)*256>>8 = 20. The step
                    // is taken along targetHeading, not heading.
                    int step = ((GameSettings.spriteBytes[dist2] * cooldown2) >> 8) * GameSettings.pieceStats[side][17] >> 8;
    
                    posX += step * cosH >> 8;
                    posY += step * sinH >> 8;
            
                  
              
                    // Dot product of the facing and the camera velocity. A negative value means
                    // the camera moves against the facing, and only then is a catch tried.
                    deltaX = FixedMath.cos(heading) * CameraController.velX + FixedMath.sin(heading) * CameraController.velY;
    
         
                    if (deltaX < 0 && GameSettings.leftSprite != this) {
                        this.tryCatchBall(elapsed);
                    }
            
                    if (settled) {
                        if (CameraController.target == this && GameSettings.actionFlags == 0) {
                          applyInput(38, 29, 35);
                        } else {
                          applyInput(38, 29, 33);
                        }
             
                        return;
                      }
                    
                    }
            default -> {
            }
            
        }
        // Actions up to 13 move by the frame's offset turned by heading: dx along the facing, dy
        // sideways. cos and sin carry 8 fraction bits, hence >>8. This also replaces settled with
        // "last frame reached", so animTable[action] needs a row for every elapsed value the
        // sprite reports.
        if (action <= 13) {

            int dx = animTable[action][elapsed][0];
            int dy = animTable[action][elapsed][1];

            cosH = FixedMath.cos(heading);
            sinH = FixedMath.sin(heading);

            posX += (cosH * dx - sinH * dy) >> 8;
            posY += (sinH * dx + cosH * dy) >> 8;

            settled = (elapsed == animTable[action].length - 1);
        }

        // Only the creature shown in bannerSprite resets its mode, and only on the tick that set
        // applyCamera.
        if (applyCamera && GameSettings.bannerSprite == this) {
            resetMode();
        }

        if (settled) {
            setAction(fallbackAction, true);
        }
    }

    private final void resetModeForLeader() {
        aimX = aimX;
    }
            
}
