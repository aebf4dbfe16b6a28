public final class Creature {
  public static final int MAX_SPEED = FixedMath.isqrt(0x1400);
  private static final int boundHigh = FixedMath.cos(80);
  private static final int ARMOR_SHIFT = FixedMath.cos(32);
  /**
   * Subtraction binds tighter than <<, so the difference of the cosines is scaled by 256 before
   * the division by 160.
   */
  private static final int arcSlope = (ARMOR_SHIFT - boundHigh << 8) / 160;
  private static final int arcMin = FixedMath.cos(32);
  private static final int TURRET_LIMIT = FixedMath.sin(16);
  private static final int aimRange = FixedMath.cos(0x24);
  public int side;
  public int angle;
  public final int kind;
  public byte[] stats = new byte[6];
  public int phase;
  public static int clock;
  public int flags2;
  public int posX;
  public int posY;
  public int velX;
  public int velY;
  public int heading;
  private static int holdCount;
  public int targetX;
  public int targetY;
  public int distance2;
  private static int budget;
  public boolean dead;
  public int altitude;
  public static final int[] lastHitTicks = new int[2];
  private static final byte[][] spriteData = new byte[2][];
  public int armor;
  public int baseY;
  private int targetHeading;
  private int cooldown2;
  private static int attackMode;
  public static boolean paused;
  public static int closeRange;
  public static int farRange;
  public static int deathCount;
  public static int ammo;
  public int abilities;
  public static int ammo2;
  public static int fuel;
  public static int alarmLevel;
  public static int modeTimer;
  public static int cooldown;
  private static int cacheTick;
  public static int gold;
  public static int relY;
  public static int frameTick;
  private static int formationSlot;
  private static int distance;
  private static int forwardSpeed;
  public int aimX;
  public int actionId;
  public int ammoCount;
  public int aimY;

  public int aiMode = 2;

  public int goalTag = -1;

  public int currentAction = -1;

  public int actionType = -1;

  private int fallbackAction = -1;

  private int aiTimer;

  private int idleTicks;

  /**
   * (x, y) kick pairs. The x values 1024, -512, 0, -512 and the y values 0, 512, -1024, 512 each
   * sum to zero, so one full cycle brings the anchor back to its start.
   */
  private static final int[] kickTable = new int[] {
      +1024, 0, -512, +512, 0, -1024, -512, +512
  };
  public static Creature leader2;
  public int flightPhase;
  public static int gridX;
  public static int deathCount2;
  public static int assistCount;
  public int bonus;
  private static int lastHitTick;
  private static int baseSpeed;
  public int action;
  public int actualSpeed;
  public int mode;
  public int ammo3;
  private int aimTargetX;
  private int aimTargetY;
  private int lookAhead;
  private int aimTimer;
  private static int globalCounter;
  private int anchorX;
  private int anchorY;
  private int anchorDist;
  private int cruiseSpeed;
  private int maxSpeed;
  private int accel;
  private int avoidX;
  private int avoidY;
  private int forceX;
  private int escortGap;
  public static int defendCount;
  public static int guardFlag;
  public static int alarmLevel2;

  private final void resetToSpawn() {
    mode = 0;
    ammo3 = 16;
    posX = 0;
    if (side == 0) {
      // Coordinates use 5 fractional bits, so 30 << 5 puts each side 960 units from the centre
      // line.
      posY = 30 << 5;
      heading = -64;
    } else {
      posY = -30 << 5;
      heading = 0x40;
    }
    // This runs after posY and heading are set so it sees the spawn values. Velocity and aiTimer
    // are cleared afterwards.
    updateTargetVector();
    velY = velX = 0;
    aiTimer = 0;
  }

  private final void updateCombat() {
    if ((abilities & 4) != 0) {
      setAction(13, true);
      Match.requestState(2);
    } else if (aiTimer == 0 && Match.leftSprite != null) {
      aiTimer = 1;
      mode = 1;
      aimTimer = 0x5D;
    }

    setAnchor(Ball.posX, Ball.posY, true, false);
  }

  private final void idleWait() {
    ammo3 = 0;
  }

  private final void beginRetreat() {
    ammo3 = 0;
    mode = 32;
    if (Match.leftSprite == null) {
      retreatUnescorted();
    }
  }

  private final void checkLaunchReady() {
    if (Match.currentState == 2) {
      if ((flags2 & 1) != 0) {
        setAction(32, true);
      } else {
        setAction(17, true);
      }
    }
  }

  private final void startCooldown() {
    prepareCooldown();
    aiTimer = 0x28;
  }

  private final void tickCooldown() {
    if (aiTimer != 0) {
      --aiTimer;
      // aiTimer starts at 0x28 from startCooldown, so guarding is tried only in the last 0x10
      // ticks.
      if (aiTimer < 0x10 && guardFlag == 0 && tryGuard(null, true, 29)) {
        return;
      }
      setTarget(findTarget(0x210, 0xE0, false, false));
    } else if (guardFlag == 0) {
      tryGuard(null, false, 29);
    }
  }

  private final void finishAction() {
    holdPosition2();
    ammo3 = 0;
  }

  private final void beginPatrol() {
    mode = 1;
    aimTimer = 0x25;
    ammo3 = 0;
    aiTimer = 8;
    setAnchor(0, 0, false, false);
  }

  private final void pursueTarget() {
    if (Match.currentState == 2) {
      setAction(16, true);
      return;
    }
    if (Match.lockedCreature == null) {
      setAnchor(0, 0, false, false);
      return;
    }
    int newX = posX;
    int newY = posY;
    boolean moved = false;
    // keep to the far side of the ball from the locked creature
    if ((Match.lockedCreature.posX > Ball.posX) ^ (posX < Ball.posX)) {
      if (posX < Ball.posX) {
        moved = true;
        newX = Ball.posX + 0x300;
      } else if (posX > Ball.posX) {
        moved = true;
        newX = Ball.posX - 0x300;
      }
    }
    if (Ball.posY > 0) {
      // The split line is 80 << 5 = 2560 from the ball. Creatures are sent 3840 beyond it or 1280
      // short of it.
      if ((Match.lockedCreature.posY > (Ball.posY - (80 << 5))) ^ (posY < (Ball.posY - (80 << 5)))) {
        if (posY > (Ball.posY - (80 << 5))) {
          moved = true;
          newY = Ball.posY - (120 << 5);
        } else if (posY < (Ball.posY - (80 << 5))) {
          moved = true;
          newY = Ball.posY - (40 << 5);
        }
      }
    } else {
      if ((Match.lockedCreature.posY > (Ball.posY + (80 << 5))) ^ (posY < (Ball.posY + (80 << 5)))) {
        if (posY < (Ball.posY + (80 << 5))) {
          moved = true;
          newY = Ball.posY + (120 << 5);
        } else if (posY > (Ball.posY + (80 << 5))) {
          moved = true;
          newY = Ball.posY + (40 << 5);
        }
      }
    }
    if (moved) {
      setAnchor(newX, newY, true, true);
    }
    if (side == Match.playerSide) {
      if (aiTimer != 0) {
        --aiTimer;
        return;
      }
      if ((Engine.keyState & 0xC0) != 0) {
        Match.bannerSprite.setAction(0x1A, false);
        Match.bannerSprite = this;
        setAction(6, true);
      }
    }
  }

  private final void beginAssault() {
    mode = 1;
    aimTimer = 0x5D;
    ammo3 = 0;
    setAnchor(0, 0, false, false);
    Match.lockedCreature = this;
  }

  private final void approachCarrier() {
    if (Ball.inertia != 0) {
      setAction(16, true);
      return;
    }
    if (Match.defaultCar == null) {
      return;
    }
    Match.defaultCar.planAttack(posX, posY, 0, 0x210, 0xE0, false);
    if (Match.defaultCar.hasClearLine(0)) {
      aimTimer = 0;
      setAnchor(0, 0, false, false);
      return;
    }
    int cellIndex = Match.cellIndexAt(Match.defaultCar.posX, Match.defaultCar.posY);
    int signY = Ball.posY > 0 ? +1 : -1;
    int signX = side == 0 ? +1 : -1;
    // try the neighbouring cells until one gives a clear line
    for (int idx = 0; idx < Match.steps.length; idx += 2) {
      // Row offsets are shifted by 5, so a row is 32 cells. steps holds (dx, dy) pairs, which is
      // why idx moves by 2. signX and signY mirror the offsets by side and by the ball's half.
      int cellPos = cellIndex + signX * Match.steps[(idx)] + (signY * Match.steps[(idx + 1)] << 5);
      Match.setCellCenter(cellPos);
      // Only cells whose x lies within ±0x3480 are tried.
      if (FixedMath.abs(Match.countA) < 0x3480) {
        Match.defaultCar.planAttack(Match.countA, Match.countB, 0, 0x210, 0xE0, false);
        if (Match.defaultCar.hasClearLine(0)) {
          aimTimer = 0x5D;
          setAnchor(Match.countA, Match.countB, true, true);
          return;
        }
      }
    }
  }

  private static void clearTarget() {
    Match.lockedCreature = null;
  }

  private final void beginRespawn() {
    ammo3 = -1;
    velX = 0;
    velY = 0;
    aiTimer = 0x28;
  }

  private final void tickFlee() {
    if (aiTimer != 0) {
      --aiTimer;
    } else {
      paused = true;
      setActionParam(0x13, 6);
    }
  }

  private final void holdPosition() {
    ammo3 = 0;
  }

  private final void beginRest() {
    ammo3 = -1;
    velX = 0;
    velY = 0;
    aiTimer = 0x10;
  }

  private final void reassessTarget() {
    if (Match.defaultCar == null) {
      return;
    }
    if ((flags2 & 1) == 0) {
      if (Match.stage == 4 || Match.stage == 5) {
        return;
      }
    }
    // In state 6, a creature without flag bit 1 waits unless it is its side's nearest creature.
    if (Match.currentState == 6 && (flags2 & 1) == 0 && Match.nearestBySide[side] != this) {
      return;
    }
    // aiTimer is counted down only while frameTick or currentState is 9 or 10. Otherwise an action
    // is chosen at once.
    if (aiTimer != 0 && (Match.frameTick == 9 || Match.currentState == 9
        || Match.frameTick == 10 || Match.currentState == 10)) {
      --aiTimer;
    } else if ((flags2 & 1) != 0) {
      setAction(32, true);
    } else if (Match.activeSide == side) {
      setAction(16, true);
    } else {
      setAction(17, true);
    }
  }

  private final void idleStop() {
    ammo3 = 0;
  }

  private final void beginWander() {
    mode = 1;
    ammo3 = 8;
    aimTimer = 0x5D;
    // Clearing bit 0 makes the start index even, so it points at the x entry of a pair.
    idleTicks = FixedMath.nextRandom(kickTable.length) & ~1;
    aiTimer = FixedMath.nextRandom(0x10);
  }

  private final void wanderStep() {
    boolean waiting;
    switch (Match.currentState) {
      case 6:
        // && binds tighter than ||. The creature waits when the ball is inside ±10624 or when it
        // is the nearest creature.
        waiting = Ball.posX > -10624 && Ball.posX < 10624
            || Match.nearestBySide[side] == this;
        break;
      case 10:
        waiting = Match.leftSprite != null;
        break;
      default:
        waiting = true;
    }
    if (waiting) {
      setAction(16, false);
    } else if ((idleTicks & 1) == 0) {
      // idleTicks is always even here and below 8, so idleTicks + 1 stays inside kickTable.
      setAnchor(posX + kickTable[idleTicks], posY + kickTable[idleTicks + 1], true, true);
      idleTicks++;
    } else if (anchorDist < 0x100) {
      if (aiTimer != 0) {
        --aiTimer;
      } else {
        aiTimer = FixedMath.nextRandom(0x10);
        // Odd indices mean "waiting to reach the kick". Incrementing from odd gives the next even
        // pair, and the modulo wraps 7 back to 0.
        idleTicks = ++idleTicks % kickTable.length;
      }
    }
  }

  private final void stopMoving2() {
    ammo3 = 0;
  }

  private final void beginWait() {
    ammo3 = -1;
    aiTimer = 40;
  }

  private final void waitForSignal() {
    if (aiTimer != 0) {
      --aiTimer;
    } else if (Match.eventCounter < 3) {
      // keep waiting until at least three events have happened
    } else {
      setActionParam(0x13, 10);
    }
  }

  private final void resumeIdle() {
    ammo3 = 0;
  }

  private final void beginSearch() {
    mode = 1;
    aiTimer = 0;
  }

  private final void advanceToTarget() {
    if (Match.currentState == 3 || Match.currentState == 4
        || Match.currentState == 5) {
      aimTimer = 0;
      return;
    }
    if (!canHoldPosition()) {
      setAction(32, true);
      return;
    }
    if (decideAction()) {
    } else if ((abilities & 4) != 0) {
      if (aiTimer < 4) {
        ++aiTimer;
      } else {
        aiTimer = 0;
        setTarget(findTarget(1100, 0x190, false, false));
      }
    } else {
      int tx, ty;
      if (Match.nearestBySide[side] == this) {
        tx = Match.roadSegments[side][0];
        ty = Match.roadSegments[side][1];
        // compare the heading with the direction to the goal
        if ((tx - posX) * FixedMath.cos(heading)
            + (ty - posY) * FixedMath.sin(heading)
            > FixedMath.approxLength2(tx - posX, ty - posY) * aimRange) {
          aimTimer = Match.pieceStats[side][14];
        } else {
          aimTimer = Match.pieceStats[side][13];
        }
      } else {
        tx = Match.roadSegments[1 - side][0];
        ty = Match.roadSegments[1 - side][1];
        aimTimer = Match.pieceStats[side][14];
      }
      setAnchor(tx, ty, true, false);
    }
  }

  private final void finishMove() {
    holdPosition2();
  }

  private final void beginEvade() {
    mode = 1;
    ammo3 = 0x40;
  }

  private final void attackTarget2() {
    if (Match.currentState == 3 || Match.currentState == 4
        || Match.currentState == 5) {
      aimTimer = 0;
      return;
    }
    // Multiplication binds tighter than the shift, so this waits (15 - stats[5]) >> 2 frames past
    // budget. For example, stats[5] = 7 gives 2 frames, and 15 gives 0.
    if (Engine.frameCounter >= budget + (1 * (15 - stats[5]) >> 2)) {
      if (canHoldPosition()) {
        setAction(33, true);
        return;
      }
      if (decideAction()) {
        return;
      }
    }
    int goalX, goalY;
    // Own side's nearest creature is chosen if the other side has none or is farther along by
    // entry 3. At entry 3 equal to 0x28, entry 4 breaks the tie instead.
    if (Match.nearestBySide[side] != null
        && (Match.nearestBySide[1 - side] == null
            || Match.roadSegments[side][3] < Match.roadSegments[1 - side][3]
            || Match.roadSegments[side][3] == 0x28 && Match.roadSegments[side][4] < Match.roadSegments[1 - side][4])) {
      goalX = Match.nearestBySide[side].posX;
      goalY = Match.nearestBySide[side].posY;
    } else if (Match.nearestBySide[1 - side] != null) {
      goalX = Match.nearestBySide[1 - side].posX;
      goalY = Match.nearestBySide[1 - side].posY;
    } else {
      goalX = Ball.posX;
      goalY = Ball.posY;
    }
    // When the ball is past ±13440 the goal is mirrored in x about the matching end and its y is
    // negated. For example, goalX 1000 becomes 25880.
    if (Ball.posX > 13440) {
      goalX = 26880 - goalX;
      goalY = -goalY;
    } else if (Ball.posX < -13440) {
      goalX -= 26880;
      goalY = -goalY;
    }
    if (side == 0) {
      goalX += 13440;
    } else {
      goalX -= 13440;
    }
    setMoveGoal(posX + goalX, posY + goalY);
    // A positive product means the creature moves toward x of the opposite sign to sign: negative
    // x for side 0, positive x for side 1.
    int sign = side == 0 ? -13440 : +13440;
    if (velX * sign > 0) {
      aimTimer = 0x5D;
    } else {
      aimTimer = Match.pieceStats[side][13];
    }
    if (FixedMath.abs(goalX) < 256 && FixedMath.abs(goalY) < 256) {
      setAnchor(targetX, targetY, false, false);
      return;
    }
    int limit;
    if (Ball.posX < Match.frameIndices[1 - side] + 256
        && Ball.posX > Match.frameIndices[1 - side] - 256 && Match.nearestBySide[1 - side] != null
        && (Match.nearestBySide[1 - side].abilities & 2) != 0) {
      limit = Match.pieceStats[side][15];
    } else if ((side == 0 && Match.frameIndices[1] > -2560 || side == 1 && Match.frameIndices[0] < 2560)
        && Match.nearestBySide[1 - side] != null
        && (Match.nearestBySide[1 - side].abilities & 2) != 0) {
      limit = 3072;
    } else if (side == 0 && Match.frameIndices[1] < -7680
        || side == 1 && Match.frameIndices[0] > 7680) {
      limit = 768;
    } else {
      // Linear blend between 3072 and 768. For side 0, frameIndices[1] = -2560 gives frac 0 and
      // limit 3072. -7680 gives frac 256 and limit 768. -5120 gives frac 128 and limit (128*3072 +
      // 128*768) >> 8 = 1920. Values above -2560 make frac negative and limit larger than 3072.
      int frac;
      if (side == 0) {
        frac = (-2560 - Match.frameIndices[1] << 8) / 5120;
      } else {
        frac = (Match.frameIndices[0] - 2560 << 8) / 5120;
      }
      limit = (256 - frac) * 3072 + frac * 768 >> 8;
    }
    // scale the goal offset onto an ellipse with the computed height
    int cellX = goalX >> 4;
    int cellY = goalY >> 4;
    int scaledX = cellX * 1024 >> 8;
    int scaledY = cellY * limit >> 8;
    int scale;
    // Worked numbers: with limit 2048, goal (4096, 0) gives cellX 256, scaledX 1024, scale 2048
    // and clampX 2048. Goal (0, 4096) gives scale 1024 and clampY 1024. So limit sets the x radius
    // of the ellipse and 1024 sets the y radius. The early return for offsets under 256 keeps
    // cellX or cellY at 16 or more, so the square root here is never taken of zero.
    int clampX = ((scale = limit * 1024 / FixedMath.isqrt(scaledX * scaledX + scaledY * scaledY))
        * cellX>> 8);
    if (side == 0) {
      clampX -= 13440;
    } else {
      clampX += 13440;
    }
    int clampY = scale * cellY >> 8;
    // Only points beyond ±13696 are snapped, and they go to ±13440, not to the bound itself.
    // Points between 13440 and 13696 are left unchanged.
    if (clampX > 13696) {
      clampX = 13440;
    } else if (clampX < -13696) {
      clampX = -13440;
    }
    setAnchor(clampX, clampY, true, true);
  }

  private final void finishAttack() {
    holdPosition2();
    ammo3 = 0;
  }

  private final void beginDefend() {
    placeRight();
    mode = 0;
    aiTimer = 0x28;
  }

  private final void holdDefense() {
    if (aiTimer != 0) {
      --aiTimer;
    } else if (defendCount == 0) {
      setActionParam(0x13, 2);
    }
  }

  private final void beginDock() {
    ammo3 = -1;
    velX = 0;
    velY = 0;
    setMoveGoal(0, posY);
    mode = 1;
    aimTimer = 0x3E;
    if (side == 0) {
      setAnchor(-12288, posY, true, true);
    } else {
      setAnchor(12288, posY, true, true);
    }
    Ball.target = this;
    Ball.targetState = 0x23;
    // aiTimer is kept only when the previous action was 0x0A. patrolLimit counts it up toward
    // 0x30.
    if (goalTag != 0x0A) {
      aiTimer = 0;
    }
    if (Match.currentState == 2 || Match.currentState == 6) {
      Match.setSideOrder(side, false);
      Match.requestState(8);
    }
  }

  private final void patrolLimit() {
    ++aiTimer;
    int cosine = FixedMath.cos(heading);
    // Nothing happens until the heading points toward the other side within the angle of
    // cos(0x20).
    if ((side == 0 && cosine <= FixedMath.cos(0x20)) || (side == 1 && cosine >= -FixedMath.cos(0x20))) {
      return;
    } else if ((side == 0 && posX > -11776) || (side == 1 && posX < +11776)) {
      ammo3 = -2;
    } else if (aiTimer > 0x30) {
      if (Match.currentState != 8) {
        return;
      }
      if (FixedMath.nextRandom(4) != 0
          || !tryMoveTo(Ball.targetState, 0xE0, 2, 32)) {
        tryIntercept(32);
      }
    } else if (Match.bannerSprite == this) {
      setAction(0x0A, true);
    }
  }

  private final void endAction() {
    if (actionType != 0x0A && actionType != 0x23) {
      holdPosition2();
      ammo3 = 0;
      if (Match.currentState == 8) {
        Match.requestState(2);
      }
    }
  }

  private final void beginEscort() {
    ammo3 = -1;
    mode = 1;
    aimTimer = 0x25;
    velX = 0;
    velY = 0;
    attackMode = FixedMath.nextRandom(5);
    aiTimer = 0x20;
    paused = false;
  }

  private final void updateEscort() {
    if (paused) {
      ammo3 = -2;
      if (side == 0) {
        setAnchor(-0x3380, 0, true, true);
      } else {
        setAnchor(0x3380, 0, true, true);
      }
    }
    if (Match.defaultCar == null) {
      return;
    }
    if (attackMode == 0) {
      if (aiTimer != 0) {
        --aiTimer;
        tryAttackZone();
      } else {
        setAction(32, true);
      }
      return;
    }
    // The XOR flips the turn direction for side 0. Headings wrap at 0xFF, so 0x40 is a quarter of
    // the range.
    if ((attackMode == 1 || attackMode == 2) ^ (side == 0)) {
      targetHeading = heading - 0x40 & 0xFF;
    } else {
      targetHeading = heading + 0x40 & 0xFF;
    }
    cooldown2 = (0x100);
    switch (attackMode) {
      case 1:
        applyInput(0x26, 0x22, 0x26);
        break;
      case 2:
        applyInput(0x26, 0x21, 0x26);
        break;
      case 3:
        applyInput(0x26, 0x23, 0x26);
        break;
      case 4:
        applyInput(0x26, 0x20, 0x26);
        break;
    }
  }

  private final void stopEscort() {
    ammo3 = 0;
  }

  // Actions 0x13 and 0x26 are never requested here; while 0x26 runs,
  // a request that is not forced is kept as the fallback.
  public final void setAction(int newAction, boolean force) {
    switch (newAction) {
      case 0x13:
      case 0x26:
        break;
      default:
        if (actionType != 0x26 || force) {
          actionType = newAction;
        } else {
          fallbackAction = newAction;
        }
        break;
    }
  }

  private final void changeAction() {
    // Only actionType drives a change. setAction records a request, and the exit and entry
    // handlers run here on the next call.
    if (actionType != currentAction) {
      // leave the old action
      switch (currentAction) {
        case 0:
          updateIdle();
          break;
        case 2:
          updateAttack();
          break;
        case 3:
          updateSteering();
          break;
        case 4:
          zeroDirection();
          break;
        case 5:
          stopMoving();
          break;
        case 6:
          claimTarget();
          break;
        case 7:
          releaseTarget();
          break;
        case 8:
          startAttack();
          break;
        case 10:
          updateRepair();
          break;
        case 11:
          clearNextState();
          break;
        case 12:
          enterPhase();
          break;
        case 13:
          rest();
          break;
        case 18:
          settle();
          break;
        case 19:
          clearMode();
          break;
        case 20:
          clearPendingState();
          break;
        case 21:
          resetNextOrder();
          break;
        case 22:
          clearPendingAction();
          break;
        case 23:
          idleWait();
          break;
        case 25:
          finishAction();
          break;
        case 27:
          clearTarget();
          break;
        case 28:
          holdPosition();
          break;
        case 29:
          idleStop();
          break;
        case 30:
          stopMoving2();
          break;
        case 31:
          resumeIdle();
          break;
        case 32:
          finishAttack();
          break;
        case 33:
          finishMove();
          break;
        case 35:
          endAction();
          break;
        case 36:
          stopEscort();
          break;
        case 37:
          resetIdle();
          break;
        case 38:
          settleCommand();
          break;
      }
      // goalTag is set to the action being left before currentAction changes. Entry handlers such
      // as beginDock therefore read the previous action from it.
      goalTag = currentAction;
      currentAction = actionType;
      // enter the new action
      switch (currentAction) {
        case 0:
          markDirty();
          break;
        case 1:
          reset();
          break;
        case 2:
          resetDirty();
          break;
        case 3:
          startRetreat();
          break;
        case 4:
          resetTimer();
          break;
        case 5:
          startPatrol();
          break;
        case 6:
          beginClaim();
          break;
        case 7:
          beginLaunch();
          break;
        case 8:
          beginFlank();
          break;
        case 9:
          startCruise();
          break;
        case 10:
          beginRepair();
          break;
        case 11:
          resetState();
          break;
        case 12:
          reset2();
          break;
        case 13:
          prepareRetreat();
          break;
        case 14:
          releaseTargets();
          break;
        case 15:
          setIdleMode();
          break;
        case 17:
          setStandMode();
          break;
        case 18:
          startWander();
          break;
        case 19:
          moveToTarget();
          break;
        case 20:
          startAwait();
          break;
        case 21:
          resetMotion();
          break;
        case 22:
          startCooldown2();
          break;
        case 23:
          resetToSpawn();
          break;
        case 24:
          beginRetreat();
          break;
        case 25:
          startCooldown();
          break;
        case 26:
          beginPatrol();
          break;
        case 27:
          beginAssault();
          break;
        case 28:
          beginRespawn();
          break;
        case 29:
          beginRest();
          break;
        case 30:
          beginWander();
          break;
        case 31:
          beginWait();
          break;
        case 32:
          beginEvade();
          break;
        case 33:
          beginSearch();
          break;
        case 34:
          beginDefend();
          break;
        case 35:
          beginDock();
          break;
        case 36:
          beginEscort();
          break;
        case 37:
          beginLaunchRun();
          break;
      }
    }
    // run the current action
    switch (currentAction) {
      case 0:
        updateOwnMovement();
        break;
      case 1:
        updateAi();
        break;
      case 2:
        tickAttack();
        break;
      case 3:
        tickSteering();
        break;
      case 4:
        updateFire();
        break;
      case 5:
        updateTracking();
        break;
      case 6:
        updateEvade();
        break;
      case 7:
        updateLaunch();
        break;
      case 8:
        updateFlank();
        break;
      case 9:
        updateTurret();
        break;
      case 10:
        updateSelected();
        break;
      case 11:
        updateAttackStage();
        break;
      case 12:
        stepRoute();
        break;
      case 13:
        chooseOrder();
        break;
      case 14:
        attackTarget();
        break;
      case 15:
        advanceToGoal();
        break;
      case 16:
        moveAlongLane();
        break;
      case 17:
        pursueTarget2();
        break;
      case 18:
        countdownAndRally();
        break;
      case 19:
        updateMovement2();
        break;
      case 20:
        countdownSpawn();
        break;
      case 21:
        retreatIfAlert();
        break;
      case 22:
        tryLaunch();
        break;
      case 23:
        updateCombat();
        break;
      case 24:
        checkLaunchReady();
        break;
      case 25:
        tickCooldown();
        break;
      case 26:
        pursueTarget();
        break;
      case 27:
        approachCarrier();
        break;
      case 28:
        tickFlee();
        break;
      case 29:
        reassessTarget();
        break;
      case 30:
        wanderStep();
        break;
      case 31:
        waitForSignal();
        break;
      case 32:
        attackTarget2();
        break;
      case 33:
        advanceToTarget();
        break;
      case 34:
        holdDefense();
        break;
      case 35:
        patrolLimit();
        break;
      case 36:
        updateEscort();
        break;
      case 37:
        alignToLeader();
        break;
      case 38:
        processAction();
        break;
    }
  }

  public final void pickVariant() {
    int offset = Match.currentState == 13 ? 1 : 0;
    // In state 13 the offset keeps flightPhase from being 0. Bumping 2 and 4 means flightPhase is
    // never 2 or 4.
    flightPhase = offset + FixedMath.nextRandom(6 - offset);
    if (flightPhase == 2 || flightPhase == 4) {
      flightPhase++;
    }
  }

  private final void beginLaunchRun() {
    if (Match.currentState == 13) {
      if (side == (Match.flags2 & 3)) {
        int px, py;
        if (leader2 == this) {
          px = gridX;
          py = deathCount2;
          mode = 1;
          ammo3 = 0x42;
        } else {
          // Followers start at least 0x100 to one side of the leader's x, so none is placed right
          // on it.
          if (FixedMath.nextRandom(2) == 0) {
            px = gridX - 0x500 + FixedMath.nextRandom(0x400);
          } else {
            px = gridX + 0x100 + FixedMath.nextRandom(0x500);
          }
          py = deathCount2 - FixedMath.nextRandom(0xA00);
          mode = 3;
          ammo3 = 0x40;
        }
        setAnchor(px, py, true, true);
        // The goal's y is doubled, unlike the anchor's.
        setMoveGoal(px, py << 1);
        aimTimer = (0x7D);
        return;
      }
    } else if (Match.stage != 4 && Match.stage != 5) {
      // == and != bind tighter than ^, so side 0 is chosen unless bit 4 of actionFlags is set,
      // which flips the choice.
      if (side == 0 ^ (Match.actionFlags & 4) != 0) {
        mode = 3;
        ammo3 = 0x40;
        if (leader2 == this) {
          setAnchor(gridX, deathCount2, true, true);
        } else {
          // alternate sides around the leader, widening on one side each time
          assistCount = -assistCount;
          if (assistCount >= 0) {
            assistCount = assistCount + 0x320;
          }
          setAnchor(gridX + assistCount, deathCount2, true, true);
        }
        setMoveGoal(gridX, deathCount2 << 1);
        aimTimer = (0x7D);
        return;
      }
    }
    ammo3 = -1;
    velY = velX = 0;
  }
}
