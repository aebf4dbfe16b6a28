/**
 * Creature state plus the AI try* helpers. Each helper returns true only when it issued an action.
 * Results pass through static fields (shotX, shotY, shotZ, shotSpeed, shotDistance), so every
 * call overwrites what the previous one left there.
 *
 * Per-unit state lives in instance fields; the static fields are shared by every Creature on both
 * sides.
 *
 * Per-unit state for the 22 entries of GameSettings.sprites, plus static per-team formation data indexed
 * by team 0 or 1. Team 0 uses sprites 0..10 and team 1 uses 11..21, as loadFormation and
 * placeUnits do.
 *
 * Per-creature movement state in integer fixed point. Sides 0 and 1 each own eleven global sprite
 * slots, and the shared static masks give each creature one bit at slot + column.
 */
public final class Creature {
   /**
    * Multiplying the square root of a height difference by this and shifting by 8 gives the upward
    * launch speed (shotZ), as planKick, tryClearance and tryLongPass do.
    */
   public static final int RISE_SPEED_FACTOR = FixedMath.isqrt(5120);
   /**
    * planKick, tryClearance and tryLongPass add the rise and fall square roots, multiply by this
    * and shift by 8 to get the flight time that the horizontal offset is divided by.
    */
   public static final int FALL_TIME_FACTOR = FixedMath.isqrt(3355443);
   /**
    * The loosest alignment fitsKickArc accepts, used for radii 192 to 240. tryClearance also uses
    * it as the cone that candidate cells must fall inside.
    */
   private static final int wideConeCos = FixedMath.cos(80);
   /** Cosine threshold used to decide whether the goal lies behind the creature. */
   private static final int NARROW_CONE_COS = FixedMath.cos(32);
   /**
    * Per-unit slope on an 8-bit scale, so the fitsKickArc limit climbs in a straight line from
    * wideConeCos at radius 240 to NARROW_CONE_COS at 400. The 160 is that radius span, and the
    * subtraction binds before the shift.
    */
   private static final int coneCosSlope = (NARROW_CONE_COS - wideConeCos << 8) / 160;
   /**
    * findReceiver returns a candidate at once in non-strict mode only when shotAlignment is above
    * this.
    */
   private static final int arcMin = FixedMath.cos(32);
   /**
    * updateUserGoalKick stops turning kickAngle further once its sine reaches plus or minus this.
    */
   private static final int KICK_ANGLE_SINE_LIMIT = FixedMath.sin(16);
   /**
    * updateMovement compares the forward part of the velocity with speed times this to choose
    * forward, sideways or backward animations. updateKeeperRush uses it to test whether the
    * heading points at the intercept point.
    */
   private static final int facingConeCos = FixedMath.cos(36);
   /**
    * 0 or 1, set by initSlot. It selects this unit's row in every per-team array and the direction
    * of attack used by many x tests.
    */
   public int side;
   /**
    * 0 or 11, the index of this side's first entry in GameSettings.footballers. 11 - spriteBase is
    * therefore the first entry of the other side, which the opponent loops start from.
    */
   public int spriteBase;
   /**
    * 0..10 within the side. slot + spriteBase is this unit's global index, which is also its bit
    * in the three shared masks.
    */
   public int slot;
   public int squadIndex;
   public final int playerId;
   /**
    * Six bytes read by index. rollChance(m) reads stats[m], [2] shortens markingDistance, [3]
    * settles tackle contests and recovery time, [4] raises top speed in updateMovement and [5]
    * shortens the wait in updateKeeperGuard.
    */
   public byte[] stats;
   /**
    * initModel reads bits 2..3 as the imagesB row and bits 0..1, capped at 2, as the imagesA
    * entry.
    */
   public int appearance;
   public int naturalRole;
   public byte extraRoles;
   public byte substitutionState;
   public Creature substitutionPartner;
   public String label;
   /**
    * Key bit masks compared with GameCanvas key state for turning left; keyRight is the right-hand
    * mask. Both are static, so every creature shares them.
    */
   public static int keyLeft;
   public static int keyRight;
   /**
    * Holds the one-hot role bit from the formation record (1 << index) plus bit 0 for slot 0.
    * Groups 6, 56 and 192 pick marking ranges. Bit 0 selects the model with the extra layer and
    * routes the unit to actions 32 to 36.
    */
   public int formationRole;
   /**
    * Pitch position. clampToBounds keeps units near x ±13440 and y ±8704, and most area tests in
    * this class use those limits.
    */
   public int posX;
   public int posY;
   /**
    * The position pushed ahead along the anchor direction by updateTargetVector. Passes aim at
    * these points rather than at posX and posY.
    */
   public int leadX;
   public int leadY;
   /**
    * Displacement per tick. updateMovement clears it and rebuilds it every tick from the enabled
    * behaviours, so values set elsewhere last only until then.
    */
   public int velX;
   public int velY;
   /**
    * Length of (velX, velY) after the caps in updateMovement. Slide moves (14, 23..25) set and
    * decay it directly.
    */
   public int speed;
   /**
    * An 8-bit angle where 256 is a full turn. Adding 64 turns a quarter, as the dive and throw-in
    * code do. FixedMath.cos and sin return values scaled by 256.
    */
   public int heading;
   /**
    * Index of the grid cell the unit stands in, -1 when none. The low five bits are the column and
    * the remaining bits the row times 32.
    */
   public int gridCell;
   /**
    * A single shared counter for the burst in updateUserSpeed. Only the unit in
    * GameSettings.userPlayer advances it.
    */
   private static int holdCount;
   /**
    * Vector to the ball (the CameraController point) and ballDistance its approximate length. Both
    * are refreshed by updateTargetVector before the action logic runs.
    */
   public int toBallX;
   public int toBallY;
   public int ballDistance;
   // tick of the last committed kick or dash
   private static int lastTouchTick;
   /**
    * draw reads bit 0 to choose between marker frames 5 and 10.
    */
   public int offsideFlags;
   /**
    * When non-null, updateAiDefend marks this unit by standing between it and this side's goal
    * point.
    */
   public Creature linkedUnit;
   public byte cardState;
   /**
    * Inactive units are skipped by most loops. update only clears their mask bits once the current
    * action has been left.
    */
   public boolean inactive;
   public int baseY0;
   /**
    * Per-team formation id, stored by loadFormation.
    */
   public static final int[] formationIds;
   /**
    * Two signed bytes (x, y) per global sprite index. loadFormation fills them, mirrorFormations
    * negates the y bytes and placeUnits scales them to pitch units.
    */
   public static byte[] formationPoints;
   /**
    * Per team, one byte per link. The low and high nibbles name the two slots that relaxLinks ties
    * together.
    */
   private static final byte[][] formationLinks;
   /**
    * Per team, the rest length of each link, in the same order as formationLinks. Lengths are in
    * formation units shifted left by 8.
    */
   private static final int[][] linkLengths;
   /**
    * Per team {x span, min x, y span, min y} of the ten outfield formation points. placeUnits
    * divides by the spans, so a zero span in a record would stop it.
    */
   public static final int[][] formationBounds;
   /**
    * Home position. placeUnits sets it for units without role bit 0, and resetPositions and
    * placeAtHome start from it.
    */
   public int baseX;
   public int baseY;
   /**
    * Direction of a dive step. updateMove steps dive moves 32..35 along this, not along heading.
    */
   private int targetHeading;
   /**
    * An 8-bit fraction that scales every dive step. 256 keeps the table distances, and
    * tryKeeperDive shrinks it so the chosen frame lands on the ball path.
    */
   private int diveStepScale;
   /**
    * 0 means no dive. 1 to 4 start moves 34, 33, 35 and 32 in both penalty-keeper handlers.
    */
   private static int diveChoice;
   /**
    * Set when a penalty taker queues its kick and cleared by the penalty keeper entries. The
    * keeper reads it to step forward.
    */
   public static boolean kickTaken;
   /**
    * planKick rolls a shot flat when its distance is within closeRange, and chips it when within
    * farRange with both ends low.
    */
   public static int closeRange;
   public static int farRange;
   public static int chipSpeedSquared;
   public static int chipSpeedLoss;
   /**
    * Bits 1, 2 and 4 are rebuilt by updateTargetVector every tick. updateMove ORs in bit 8 during
    * contact moves, and it lasts until the next rebuild.
    */
   public int ballFlags;
   /**
    * Frame of the latest mode change or charge step, compared by resetStaleKickInput.
    */
   public static int lastModeTick;
   /**
    * Static, so a single input mode exists for the user unit. Mode 1 is idle.
    */
   public static int controlMode;
   /**
    * Number of held-key steps counted in mode 2 before a long-press mode is chosen.
    */
   public static int pressCount;
   /**
    * Charge from 0 to 256, built up in modes 32 and 256. tryShoot, tryInputKick and the set-piece
    * kinds read it.
    */
   public static int chargePower;
   /**
    * -1, 0 or +1. It shifts the goal y aimed at by 837.
    */
   public static int aimSide;
   private static int cacheTick;
   /**
    * Together with cacheTick, this makes canPlayBall compute once per frame for the last unit
    * asked. A second unit asking in the same frame recomputes and replaces the cache.
    */
   private static Creature cachedUnit;
   private static boolean cachedCloseThreat;
   /** Planned shot vector: horizontal components. */
   public static int shotX;
   public static int shotY;
   /** Planned shot vector: vertical component. */
   public static int shotZ;
   /**
    * Length of the planned launch vector in shotX, shotY and shotZ. hasClearLine and fitsKickArc
    * read it.
    */
   private static int shotSpeed;
   /**
    * Horizontal distance to the planned destination, left by planKick, tryShoot, tryAiShot or
    * tryLongPass.
    */
   private static int shotDistance;
   /**
    * Cosine on a 256 scale between the heading and the direction to the destination, set by
    * planKick.
    */
   private static int shotAlignment;
   /**
    * Launch velocity handed to CameraController.kick. startKick copies the shot statics here, and
    * reaimShot may rotate it during the first ticks of a kick.
    */
   public int kickVelX;
   public int kickVelY;
   public int kickVelZ;
   /**
    * The unit that played a one-two and expects the ball back. tryReturnPass on a teammate tries
    * to find it.
    */
   public static Creature returnPassTarget;
   /**
    * The unit sent to runPoint. tryRetreatToGoal moves it there and clears it on arrival.
    */
   public static Creature runner;
   /**
    * (x, y) destination for runner, set by startOneTwo and tryThroughBall.
    */
   public static final int[] runPoint;
   /** Row into the energy table for this creature. */
   public byte kindCode;
   /** Per-creature energy (0..0x10000); see {@code updateEnergy} and {@code regenAll}. */
   public int stamina;
   /**
    * Sprite built by initModel. Its sequence existence tests decide which kick moves startKick may
    * choose.
    */
   public Sprite animation;
   /**
    * View row from 0 to 4, chosen by chooseView from heading. lookupAimOffset and tryCatchBall map
    * it onto table rows.
    */
   public int pose;
   /**
    * Frame and sequence data are loaded once by initModel and shared by every creature of the same
    * kind. releaseStatics drops them.
    */
   private static byte[] outfieldFrames;
   private static byte[] keeperFrames;
   private static short[] outfieldSequences;
   private static short[] keeperSequences;
   /**
    * changeAction records the action being left here. enterKeeperHold and enterUserKeeperBall read
    * it.
    */
   public int previousAction;
   /**
    * -1 matches none of the action codes startKick checks.
    */
   public int currentAction;
   /**
    * The action changeAction switches to on its next run. startMove and queueSetPieceKick write it
    * directly.
    */
   public int requestedAction;
   /**
    * The action a move (38) returns to when it settles. While a move runs, setAction stores
    * requests that are not forced here.
    */
   private int fallbackAction;
   /**
    * A counter whose meaning depends on the action. Entry handlers reload it and update handlers
    * count it up or down.
    */
   private int aiTimer;
   /**
    * Index into wanderSteps. updateJostle treats even values as "pick the next step" and odd
    * values as "walking".
    */
   private int wanderIndex;
   /**
    * Four (dx, dy) offsets used by updateJostle in turn.
    */
   private static final int[] wanderSteps;
   /**
    * The unit the others gather around. enterCelebration and updateCelebration read it.
    */
   public static Creature celebrationLeader;
   public int celebrationVariant;
   public static int celebrationX;
   public static int celebrationY;
   public static int celebrationSpread;
   /**
    * Waypoints reached on the walk-out route. exitWalkOut sets it to 2 so that units waiting on
    * this one stop waiting.
    */
   public int routeStep;
   /**
    * updateWalkOut reads this from the end, so entry 10 is checked first, then 0 to 9.
    */
   public static final int[] walkOutOrder;
   // Waypoints per side, walked one after another by updateWalkOut()
   private static final int[][][] routeTable;
   /**
    * Set-piece kind chosen by queueSetPieceKick. updateSetPieceKick switches on it, and -1 from
    * exitSetPieceKick falls to the default case.
    */
   private static int kickType;
   /**
    * An 8-bit angle for the set-piece run-up. The user handlers turn it, and the placement and
    * kick code stand behind the ball opposite to it.
    */
   private static int kickAngle;
   /**
    * Move code inside action 38, -1 when none runs. startMove sets it, and updateMove and exitMove
    * switch on it.
    */
   public int subAction;
   // Per action, per frame: forward and sideways offset applied to the position
   private static short[][][] animTable;
   /**
    * Speed at the start of a slide (moves 23 to 25). updateMove takes a fixed share of it off each
    * tick.
    */
   public int launchSpeed;
   /**
    * Behaviour bits, combined with teamMoveFlags and masked by disabledMoves in updateMovement. 1
    * seeks the anchor, 2 separates, 4 avoids, 8 applies link springs, 16 checks the line, 32 keeps
    * away from the ball and 64 clamps to the pitch.
    */
   public int moveFlags;
   /**
    * Behaviour bits to suppress. -1 suppresses every bit, and -2 leaves only bit 0 (seek), so a
    * unit with -2 still walks to its anchor.
    */
   public int disabledMoves;
   /**
    * Per-team default behaviour bits, ORed into every member's moveFlags.
    */
   public static final int[] teamMoveFlags;
   /**
    * Together with aimTargetX and aimTargetY, the thing steer() turns toward, chosen by steerMode.
    */
   private Creature target;
   private int aimTargetX;
   private int aimTargetY;
   /**
    * Steering mode read by steer(): 1 chases target, 4 heads for (aimTargetX, aimTargetY), and
    * any other value follows the relative vector (toBallX, toBallY).
    */
   private int steerMode;
   /**
    * Push per tick toward the anchor added by applyMoveSpeed. 0 means no push.
    */
   private int moveSpeed;
   /**
    * Shared top speed limit applied in updateMovement after the stats-based limit.
    */
   private static int speedCap;
   /**
    * The destination point when hasDest is true. Otherwise a direction relative to the unit, for
    * which only its direction matters.
    */
   private int anchorX;
   private int anchorY;
   private boolean hasDest;
   private boolean slowNearAnchor;
   /**
    * Last measured distance to the anchor. setAnchor resets it to 0x7fffff, so distance checks see
    * "far" until applyMoveSpeed or updateTargetVector measures again.
    */
   private int anchorDist;
   /**
    * Frames until this unit is tested in separateUnits again. -1 marks a contact this frame.
    */
   private int contactCountdown;
   /**
    * Overlap and teammate push for this frame, built by separateUnits and added by
    * applySeparation.
    */
   private int pushX;
   private int pushY;
   /**
    * Opponent repulsion for this frame, built by separateUnits and added by applyAvoidance.
    */
   private int avoidX;
   private int avoidY;
   /**
    * Spring force from relaxLinks, added by applyAccumulatedForce.
    */
   private int forceX;
   private int forceY;
   /**
    * Per side {x, y, dx, dy}: a point and a direction scaled to length 256, set by
    * setBoundaryLine.
    */
   private static final int[][] boundaryLines;
   /**
    * One bit per global sprite index, set while that unit is more than 144 over its side's line.
    * The kickoff and goal kick handlers wait for it to clear.
    */
   public static int overLineMask;
   /**
    * Per side radius that members are pushed outside of, set by setMinBallDistance.
    */
   private static final int[] keepAwayRadius;
   public static int insideRadiusMask;
   public static int offPitchMask;

   /**
    * Goal and action indices start at -1, pose at 2, and the six stats bytes at zero.
    */
   public Creature(int kind) {
      this.stats = new byte[6];
      this.pose = 2;
      this.previousAction = -1;
      this.currentAction = -1;
      this.requestedAction = -1;
      this.fallbackAction = -1;
      this.playerId = kind;
      // Stamina starts at 65536, the same cap that updateEnergy and regenAll enforce.
      this.stamina = 65536;
   }

   /**
    * Call once per creature before the first update. The side must be known before initModel,
    * because the kit images depend on it.
    */
   public final void initSlot(int slotIndex) {
      // Slots 0..10 belong to side 0, the rest to side 1.
      if (slotIndex < 11) {
         // Indices 0..10 map to slot 0..10 of side 0, and 11..21 to slot 0..10 of side 1. slot +
         // spriteBase gives the index back.
         this.slot = slotIndex;
         this.side = 0;
         this.spriteBase = 0;
      } else {
         this.slot = slotIndex - 11;
         this.side = 1;
         this.spriteBase = 11;
      }

      if (this.slot == 0) {
         // The OR keeps any role bits already present. Bit 0 makes initModel below pick the
         // nine-layer model.
         this.formationRole |= 1;
      }

      // initModel runs before the position reset, and faceBall runs last, after position and
      // velocity are set.
      this.initModel();
      // The start point lies outside the ±13440 by ±8704 box, so the first placement handler or
      // walk-out decides where the unit really stands.
      this.posX = 14592;
      this.posY = 10200;
      // -1 makes updateAiSupport return before scanning cells until a real cell is assigned.
      this.gridCell = -1;
      this.velX = 0;
      this.velY = 0;
      this.faceBall();
   }

   /**
    * formationLinks and linkLengths are final, so only their rows can be dropped; later readers find
    * null rows.
    */
   public static final void releaseStatics() {
      // Clears shared references so the creatures they point to can be released. initModel reloads
      // the frame arrays because it tests them for null.
      cachedUnit = null;
      returnPassTarget = null;
      runner = null;
      celebrationLeader = null;
      outfieldFrames = null;
      outfieldSequences = null;
      keeperFrames = null;
      keeperSequences = null;
      formationLinks[0] = null;
      formationLinks[1] = null;
      linkLengths[0] = null;
      linkLengths[1] = null;
      // After this, loadFormation and updateAiSupport need formationPoints to be assigned again
      // before use.
      formationPoints = null;
      animTable = (short[][][])null;
   }

   /**
    * Each tick refreshes the target vector, runs the action state machine, and then moves the unit
    * unless a move (action 38) owns its position.
    */
   public final void update() {
      // An inactive unit first asks for action -1, so the next changeAction runs the exit handler
      // of whatever it was doing. After that it only clears its mask bits.
      if (this.inactive) {
         if (this.currentAction == -1) {
            // The shift count is slot + column, which gives back the slot index passed to
            // initSlot. Index 13 becomes slot 2, column 11 and bit 13, so each unit owns one bit
            // in these shared masks.
            int mask = ~(1 << this.slot + this.spriteBase);
            overLineMask &= mask;
            insideRadiusMask &= mask;
            offPitchMask &= mask;
            return;
         }

         // -1 has no entry or update handler, so once changeAction applies it the unit takes the
         // early return above on later ticks.
         this.setAction(-1, true);
      }

      this.updateTargetVector();
      this.changeAction();
      // Moves change posX directly through updateMove and animTable, so the velocity physics in
      // updateMovement must not also run.
      if (this.currentAction == 38 || this.requestedAction == 38) {
         return;
      }

      this.updateMovement();
   }

   // Low bits give the field zone, high bits how the nearest rival stands.
   private final int threatFlags() {
      int forward;
      // forward is the x distance toward the side's attacking end. Side 1 negates x, so the same
      // thresholds serve both sides.
      if (this.side == 0) {
         forward = this.posX;
      } else {
         forward = -this.posX;
      }

      int zone;
      // Example for side 0: x 7000 with y 6000 gives zone 4, the wide forward area. x 9000 with y
      // 0 gives 16, x 5000 gives 8, x -7000 gives 1, and x 0 gives 2.
      if (forward < -6720) {
         zone = 1;
      } else if (forward > 6400 && (this.posY < -5161 || this.posY > 5161)) {
         zone = 4;
      } else if (forward > 8320) {
         zone = 16;
      } else if (forward > 4480) {
         zone = 8;
      } else {
         zone = 2;
      }

      int other = 1 - this.side;
      Creature rival;
      // The rival counts as close when the other side's interceptor exists, is not in action 18
      // (recovering), and its interceptStats[3] exceeds ours by at most 14, since 1792 / 125 is
      // about 14.3.
      boolean rivalClose = (rival = GameSettings.interceptors[other]) != null && rival.currentAction != 18 && (GameSettings.interceptStats[other][3] - GameSettings.interceptStats[this.side][3]) * 125 <= 7168 >> 2;
      // Flag 256 asks updateAiOnBall to skip its wait and updateAiChaseBall to clear the ball. It
      // arises only deep in the own end with a close rival or a ball at least 428 high.
      if (zone == 1 && (rivalClose || CameraController.posZ >= 428)) {
         return zone | 256;
      } else if (!rivalClose) {
         return zone | 32;
      } else {
         // A rival in front of the heading sets 64, which updateAiOnBall's noRear test reads. Any
         // other position sets 128.
         return FixedMath.cos(this.heading) * (rival.posX - this.posX) + FixedMath.sin(this.heading) * (rival.posY - this.posY) > 0 ? zone | 64 : zone | 128;
      }
   }

   /**
    * Returns {x, y, height} of one flightTable entry projected to pitch coordinates around
    * (originX, originY). index advances six bytes per frame, and upper and forward pick one of
    * four table blocks, the same four tryCatchBall chooses by sequence.
    */
   private final int[] lookupAimOffset(int index, int originX, int originY, boolean upper, boolean forward) {
      int[] offset = new int[3];
      int reserved = 0;
      // pose 0 and 1 share row 0, 2 and 3 use rows 1 and 2, and every mode from 4 up steps back
      // by two, so 3 and 4 both read row 2.
      int modeRow;
      if (this.pose == 0) {
         modeRow = this.pose;
      } else if (this.pose < 4) {
         modeRow = this.pose - 1;
      } else {
         modeRow = this.pose - 2;
      }

      int base;
      // The four bases match the sequence blocks in tryCatchBall: 288 for sequence 58, 108 for 57,
      // 612 for 59 and 468 for 56. The forward blocks use 60 bytes per row and the others 48.
      if (upper && forward) {
         base = 288 + modeRow * 60 + index * 6;
      } else if (!upper && forward) {
         base = 108 + modeRow * 60 + index * 6;
      } else if (upper && !forward) {
         base = 612 + modeRow * 48 + index * 6;
      } else {
         base = 468 + modeRow * 48 + index * 6;
      }

      int entry = base + 3;
      int dx = GameSettings.flightTable[entry];
      byte lift = GameSettings.flightTable[entry + 1];
      byte spin = GameSettings.flightTable[entry + 2];
      // Side 1 mirrors only the x byte. The y and height bytes are shared by both sides.
      if (this.side == 1) {
         dx = -dx;
      }

      // These are the same conversions tryCatchBall applies to its points, so dive planning and
      // catch testing agree on positions.
      offset[2] = (spin << 16) / 3672;
      offset[1] = originY + (lift * -38101 << 8) / (lift * 209 + 62199664 >> 8);
      offset[0] = originX + dx * (offset[1] * 209 - -9753856) / 420268;
      return offset;
   }

   /**
    * Decides whether a unit with formationRole bit 0 leaves its guarding action 32 for action 33
    * (updateKeeperGuard), or stays in 33 (updateKeeperRush).
    */
   private final boolean shouldRushOut() {
      // Manual override: outside nightMode, the human side holding key bits 192 rushes whenever
      // its interceptStats[5] is 0.
      if (!GameSettings.nightMode && (GameCanvas.heldKeys & 192) != 0 && this.side == GameSettings.playerSide && GameSettings.interceptStats[this.side][5] == 0) {
         return true;
      }

      int other = 1 - this.side;
      // As this side's interceptor the unit stops rushing (false) only when a rival interceptor
      // exists, this side wins or ties the race on interceptStats[3], and one of the cone, heading
      // or distance tests below holds. Without a rival interceptor it always rushes.
      if (GameSettings.interceptors[this.side] == this) {
         int dx;
         if (this.side == 0) {
            // dx is measured from x = -13440 for side 0 and +13440 for side 1, the ends opposite
            // the goals reaimShot steers to.
            dx = GameSettings.interceptors[this.side].posX - -13440;
         } else {
            dx = GameSettings.interceptors[this.side].posX - 13440;
         }

         int dy = GameSettings.interceptors[this.side].posY;
         int length = FixedMath.approxLength2(dx, dy);
         // Index 4 of interceptStats only breaks the tie when index 3 is 40. dx is shifted by 8 to
         // compare against length * cos(32) without a division. In competition type 34 the release
         // distance grows with buttonIndex: 0 gives 1536, 5 gives 1536 + 30720 / 11 = 4328, and 11
         // gives 7680.
         if (GameSettings.interceptors[other] != null && GameSettings.interceptStats[this.side][3] >= GameSettings.interceptStats[other][3]
               && (GameSettings.interceptStats[this.side][3] != 40 || GameSettings.interceptStats[this.side][4] >= GameSettings.interceptStats[other][4])
               && ((dx << 8 >= -length * FixedMath.cos(32) || this.side != 1) && (dx << 8 <= length * FixedMath.cos(32) || this.side != 0)
               || dx * FixedMath.cos(GameSettings.interceptors[other].heading) + dy * FixedMath.sin(GameSettings.interceptors[other].heading) >= 0
               || GameCanvas.competitionType == 34 && length >= 1536 + GameCanvas.buttonIndex * 6144 / 11)) {
            return false;
         }

         return true;
      }

      // When another unit is this side's interceptor, rushing needs every listed condition,
      // including the rival interceptor being nearer to this unit than its own teammate is.
      if (GameSettings.interceptors[other] != null) {
         int dx;
         if (this.side == 0) {
            dx = -(GameSettings.interceptors[other].posX - -13440);
         } else {
            dx = GameSettings.interceptors[other].posX - 13440;
         }

         int length = FixedMath.approxLength2(dx, GameSettings.interceptors[other].posY);
         // The camera must also lie within 256 of offsideLines[other].
         if (GameSettings.interceptors[this.side] != this && GameSettings.interceptors[this.side] != null
               && (this.side == 0 && CameraController.posX < -7808 || this.side == 1 && CameraController.posX > 7808)
               && (GameSettings.interceptors[other].ballFlags & 2) != 0
               && (dx << 8 < -length * FixedMath.cos(32) && this.side == 1 || dx << 8 > length * FixedMath.cos(32) && this.side == 0)
               && CameraController.posX < GameSettings.offsideLines[other] + 256 && CameraController.posX > GameSettings.offsideLines[other] - 256
               && FixedMath.approxLength2(GameSettings.interceptors[other].posX - this.posX, GameSettings.interceptors[other].posY - this.posY)
               < FixedMath.approxLength2(GameSettings.interceptors[this.side].posX - this.posX, GameSettings.interceptors[this.side].posY - this.posY)) {
            return true;
         }

         return false;
      }

      return false;
   }

   /**
    * ballFlags is cleared first, so its bits describe only this call. Bit 4 is set only together
    * with bit 2, and bit 2 only within 960.
    */
   private final void updateTargetVector() {
      this.toBallX = CameraController.posX - this.posX;
      this.toBallY = CameraController.posY - this.posY;
      this.ballDistance = FixedMath.approxLength2(this.toBallX, this.toBallY);
      this.ballFlags = 0;
      this.leadX = this.posX;
      this.leadY = this.posY;
      // The lead point only moves while a push is active. With moveSpeed 0, leadX and leadY stay
      // on the unit.
      if (this.moveSpeed != 0) {
         int dx;
         int dy;
         // An absolute anchor is turned into a relative vector first. A relative anchor already is
         // the direction.
         if (this.hasDest) {
            dx = this.anchorX - this.posX;
            dy = this.anchorY - this.posY;
         } else {
            dx = this.anchorX;
            dy = this.anchorY;
         }

         this.anchorDist = FixedMath.approxLength2(dx, dy);
         if (this.anchorDist != 0) {
            // The aim point is pushed about moveSpeed * 6 along the anchor direction: 125 gives
            // 750, 93 gives 558. A zero length leaves it on the unit.
            int scale = (this.moveSpeed * 6 << 8) / this.anchorDist;
            this.leadX += dx * scale >> 8;
            this.leadY += dy * scale >> 8;
         }
      }

      // Positive when the target lies ahead of the current heading.
      int ahead = this.toBallX * FixedMath.cos(this.heading) + this.toBallY * FixedMath.sin(this.heading);
      if (ahead >= 0 || this.ballDistance <= 240) {
         this.ballFlags |= 1;
      }

      if (this.ballDistance <= 960 && (ahead >= 0 || this.ballDistance <= 480)) {
         this.ballFlags |= 2;
         if (CameraController.posZ <= 214 && this.ballDistance <= 240 && (ahead >= 0 || this.ballDistance <= 120) && (CameraController.holder == null || CameraController.holder == this)) {
            this.ballFlags |= 4;
         }

      }
   }

   /**
    * formationRole groups 6, 56 and 192 are tested in that order. Bit 0, set in initSlot for slot 0,
    * belongs to no group.
    */
   public final int markRangeX() {
      if ((this.formationRole & 6) != 0) {
         return 3840;
      } else if ((this.formationRole & 56) != 0) {
         return 3840;
      } else {
         return (this.formationRole & 192) != 0 ? 1280 : 0;
      }
   }

   /**
    * Same groups as markRangeX. All three return 4352, and a unit with only bit 0 or no role bits
    * returns 0.
    */
   public final int markRangeY() {
      if ((this.formationRole & 6) != 0) {
         return 4352;
      } else if ((this.formationRole & 56) != 0) {
         return 4352;
      } else {
         return (this.formationRole & 192) != 0 ? 4352 : 0;
      }
   }

   /**
    * The distance updateAiDefend keeps from the marked unit, measured toward this side's goal
    * point.
    */
   private final int markingDistance() {
      int bias;
      // In states 10, 6 and 9 every grouped role uses a flat 768, and skills and stats are
      // ignored.
      if (GameSettings.currentState == 10 || GameSettings.currentState == 6 || GameSettings.currentState == 9) {
         bias = 0;
         if ((this.formationRole & 6) != 0) {
            bias = 768;
         } else if ((this.formationRole & 56) != 0) {
            bias = 768;
         } else if ((this.formationRole & 192) != 0) {
            bias = 768;
         }

         return bias;
      }

      if ((this.formationRole & 6) != 0) {
         bias = GameSettings.teamSkills[this.side][1];
      } else if ((this.formationRole & 56) != 0) {
         bias = GameSettings.teamSkills[this.side][2];
      } else {
         if ((this.formationRole & 192) == 0) {
            return 0;
         }

         bias = GameSettings.teamSkills[this.side][3];
      }

      // Each stats[2] point removes 32 from a base of 512: stats[2] 4 adds 384 and 16 adds
      // nothing. The bias comes from the teamSkills column of the role group.
      return bias + (512 - (this.stats[2] << 5));
   }

   /**
    * Only the banner unit is affected. moveSpeed 0 removes the push. A fresh repeat press gives
    * 125, kept for 16 more calls through the shared holdCount, then 93 while direction keys stay
    * down.
    */
   private final void updateUserSpeed() {
      if (GameSettings.userPlayer != this) {
         return;
      }

      // The push stops when no direction is latched and the unit is idle (mode 1), the ball is not
      // within 960 ahead, or the ball is already playable.
      if ((GameCanvas.latchedDirections & 60) == 0 && (controlMode == 1 || (this.ballFlags & 2) == 0 || (this.ballFlags & 4) != 0)) {
         this.moveSpeed = 0;
         return;
      }

      if ((GameCanvas.doubleTapKeys & 60) != 0) {
         holdCount = 0;
         this.moveSpeed = 125;
         return;
      }

      if (this.moveSpeed >= 125 && holdCount < 16) {
         ++holdCount;
         this.moveSpeed = 125;
         return;
      }

      this.moveSpeed = 93;
   }

   /**
    * Only the user unit in idle mode 1 steers by latched keys. The anchor becomes a relative
    * direction with components ±256 or 0.
    */
   private final void applyManualTurn() {
      if (GameSettings.userPlayer == this && controlMode == 1) {
         if ((GameCanvas.latchedDirections & 60) != 0) {
            int turn;
            if ((GameCanvas.latchedDirections & keyLeft) != 0) {
               turn = -256;
            } else if ((GameCanvas.latchedDirections & keyRight) != 0) {
               turn = 256;
            } else {
               turn = 0;
            }

            // Key 32 gives y -256 and key 16 gives y +256, each combined with any left or right
            // turn. A left or right press alone still steers, and no key leaves the previous
            // anchor.
            if ((GameCanvas.latchedDirections & 32) != 0) {
               this.setAnchor(turn, -256, false, false);
            } else if ((GameCanvas.latchedDirections & 16) != 0) {
               this.setAnchor(turn, 256, false, false);
            } else if (turn != 0) {
               this.setAnchor(turn, 0, false, false);
            }

         }
      }
   }

   /**
    * controlMode holds one mode bit at a time, and mask limits which modes may be entered. Every mode
    * change and every charge step stamps lastModeTick, and resetStaleKickInput drops back to mode 1 once 24
    * frames pass without a stamp.
    */
   private final void updateKickInput(int mask) {
      // The user unit runs this, and so does any unit in action 5, because updateUserThrowIn calls
      // it on the thrower.
      if (GameSettings.userPlayer == this || this.currentAction == 5) {
         // In nightMode every mode is reached through key bit 1 alone. Otherwise key 2 jumps
         // straight to mode 256 and key bits 192 to mode 16.
         if (GameSettings.nightMode) {
            if ((GameCanvas.pressedKeys & 1) != 0) {
               // A double tap while mode 4 is pending upgrades the pass to mode 16 when mask
               // allows it.
               if (controlMode == 4 && (GameCanvas.doubleTapKeys & 1) != 0 && (mask & 16) != 0) {
                  controlMode = 16;
               } else if (controlMode != 256 && controlMode != 512 && controlMode != 32 && controlMode != 64) {
                  controlMode = 2;
                  chargePower = 0;
                  pressCount = 0;
               } else {
                  controlMode = 1;
                  chargePower = 0;
                  pressCount = 0;
               }

               lastModeTick = GameCanvas.frameCounter;
               return;
            }

            if (controlMode == 2) {
               if ((GameCanvas.heldKeys & 1) != 0) {
                  boolean formUp = GameSettings.crossTargets[this.side] != null && (mask & 128) != 0;
                  // charge holds when mask allows 64 and either the unit is behind x 4480 for side
                  // 0 (-4480 for side 1) and not facing backward outside the middle band, or mask
                  // lacks 512.
                  boolean charge = (this.side == 0 && this.posX < 4480 && (this.posX > -4480 || FixedMath.cos(this.heading) >= 0)
                        || this.side == 1 && this.posX > -4480 && (this.posX < 4480 || FixedMath.cos(this.heading) <= 0)
                        || (mask & 512) == 0) && (mask & 64) != 0;
                  int steps;
                  if (!formUp && !charge) {
                     steps = 2;
                  } else {
                     steps = 3;
                  }

                  // The choice comes on the call after pressCount reaches steps: the third focus
                  // press when steps is 2, the fourth when it is 3. If no choice applies, the mode
                  // stays 2.
                  if (pressCount < steps) {
                     ++pressCount;
                  } else if (formUp) {
                     controlMode = 128;
                  } else if (charge) {
                     controlMode = 32;
                  } else if ((mask & 512) != 0) {
                     controlMode = 256;
                  }

                  lastModeTick = GameCanvas.frameCounter;
                  return;
               }

               // Releasing the key before any long-press choice gives a plain pass (mode 4) when
               // mask allows it.
               if ((GameCanvas.releasedKeys & 1) != 0 && (mask & 4) != 0) {
                  controlMode = 4;
                  lastModeTick = GameCanvas.frameCounter;
                  return;
               }
            } else if (controlMode == 32) {
               // Each held tick adds 25, so ten ticks reach 250 and the eleventh clamps to 256. A
               // release or a full charge moves on to the kick (mode 64).
               if ((GameCanvas.releasedKeys & 1) == 0 && chargePower < 256) {
                  if ((GameCanvas.heldKeys & 1) != 0) {
                     chargePower += 25;
                     if (chargePower > 256) {
                        chargePower = 256;
                     }

                     lastModeTick = GameCanvas.frameCounter;
                  }
               } else {
                  controlMode = 64;
                  lastModeTick = GameCanvas.frameCounter;
               }
            } else if (controlMode == 256) {
               if ((GameCanvas.releasedKeys & 1) == 0 && chargePower < 256) {
                  if ((GameCanvas.heldKeys & 1) != 0) {
                     // At 51 per tick, five ticks reach 255 and the sixth clamps to 256, after
                     // which mode 512 fires the shot.
                     chargePower += 51;
                     if (chargePower > 256) {
                        chargePower = 256;
                     }

                     lastModeTick = GameCanvas.frameCounter;
                  }
               } else {
                  controlMode = 512;
                  lastModeTick = GameCanvas.frameCounter;
               }

               // Focus bits 16 and 32 set aimSide to +1 or -1, which reaimShot turns into
               // goalY of +837 or -837.
               if ((GameCanvas.heldKeys & 16) != 0) {
                  aimSide = 1;
                  return;
               }

               if ((GameCanvas.heldKeys & 32) != 0) {
                  aimSide = -1;
                  return;
               }
            }
         } else {
            if ((GameCanvas.pressedKeys & 1) != 0) {
               if (controlMode == 4 && (GameCanvas.doubleTapKeys & 1) != 0 && (mask & 8) != 0) {
                  controlMode = 8;
               } else if ((controlMode == 256 || controlMode == 512) && (this.ballFlags & 2) != 0 && CameraController.posZ < 72 && (mask & 1024) != 0) {
                  controlMode = 1024;
               } else if (controlMode != 256 && controlMode != 512 && controlMode != 32 && controlMode != 64) {
                  controlMode = 2;
                  chargePower = 0;
                  pressCount = 0;
               } else {
                  controlMode = 1;
                  chargePower = 0;
                  pressCount = 0;
               }

               lastModeTick = GameCanvas.frameCounter;
               return;
            }

            if ((GameCanvas.pressedKeys & 2) != 0 && (mask & 512) != 0) {
               controlMode = 256;
               chargePower = 0;
               pressCount = 0;
               lastModeTick = GameCanvas.frameCounter;
               return;
            }

            if ((GameCanvas.pressedKeys & 192) != 0 && (mask & 16) != 0) {
               controlMode = 16;
               chargePower = 0;
               pressCount = 0;
               lastModeTick = GameCanvas.frameCounter;
               return;
            }

            if (controlMode == 2) {
               if ((GameCanvas.releasedKeys & 1) != 0 && (mask & 4) != 0) {
                  controlMode = 4;
                  lastModeTick = GameCanvas.frameCounter;
                  return;
               }

               if ((GameCanvas.heldKeys & 1) != 0) {
                  // Without nightMode the choice always waits for three counted steps, whatever
                  // options are available.
                  if (pressCount < 3) {
                     ++pressCount;
                  } else if (GameSettings.crossTargets[this.side] != null && (mask & 128) != 0) {
                     controlMode = 128;
                  } else if ((mask & 64) != 0) {
                     controlMode = 32;
                     chargePower = 0;
                  }

                  lastModeTick = GameCanvas.frameCounter;
                  return;
               }
            } else if (controlMode == 32) {
               if ((GameCanvas.releasedKeys & 1) == 0 && chargePower < 256) {
                  if ((GameCanvas.heldKeys & 1) != 0) {
                     chargePower += 25;
                     if (chargePower > 256) {
                        chargePower = 256;
                     }

                     lastModeTick = GameCanvas.frameCounter;
                  }
               } else {
                  controlMode = 64;
                  lastModeTick = GameCanvas.frameCounter;
               }
            } else if (controlMode == 256) {
               // Here the charge ends on releasing key 2 and grows while key 1 or 2 is held,
               // unlike the night layout, which uses key 1 only.
               if ((GameCanvas.releasedKeys & 2) == 0 && chargePower < 256) {
                  if ((GameCanvas.heldKeys & 3) != 0) {
                     chargePower += 51;
                     if (chargePower > 256) {
                        chargePower = 256;
                     }

                     lastModeTick = GameCanvas.frameCounter;
                  }
               } else {
                  controlMode = 512;
                  lastModeTick = GameCanvas.frameCounter;
               }

               if ((GameCanvas.heldKeys & 16) != 0) {
                  aimSide = 1;
                  return;
               }

               if ((GameCanvas.heldKeys & 32) != 0) {
                  aimSide = -1;
                  return;
               }
            }
         }

      }
   }

   private final void checkOneTwoInput() {
      // Kick moves 9, 15, 16 and 17 call this during their first ticks, so a double tap in pass
      // mode also sends the passer on a one-two run.
      if (GameSettings.userPlayer == this && controlMode == 4) {
         if (!GameSettings.nightMode) {
            if ((GameCanvas.doubleTapKeys & 1) != 0) {
               this.startOneTwo(GameSettings.userPassTarget);
            }

         }
      }
   }

   /**
    * Runs during the first ticks of kick moves. Only the user unit in mode 512 is re-aimed, and
    * other units keep their kickVel unchanged.
    */
   private final void reaimShot() {
      if (this == GameSettings.userPlayer && controlMode == 512) {
         if ((GameCanvas.heldKeys & 16) != 0) {
            aimSide = 1;
         } else if ((GameCanvas.heldKeys & 32) != 0) {
            aimSide = -1;
         } else if (GameSettings.difficulty == 0 && aimSide == 0) {
            if (FixedMath.nextRandom(2) == 0) {
               aimSide = -1;
               return;
            }

            aimSide = 1;
            return;
         }

         // Goal x is +13440 for side 0 and -13440 for side 1. Without aimSide, other difficulties
         // aim at y 0.
         int goalX = 13440;
         if (this.side == 1) {
            goalX = -13440;
         }

         int goalY = 0;
         if (aimSide > 0) {
            goalY += 837;
         } else if (aimSide < 0) {
            goalY -= 837;
         }

         // Re-aim at the goal while keeping both the ground and total speed.
         int totalSpeed = FixedMath.approxLength3(this.kickVelX, this.kickVelY, this.kickVelZ);
         int groundSpeed = FixedMath.approxLength2(this.kickVelX, this.kickVelY);
         this.kickVelX = goalX - this.posX;
         this.kickVelY = goalY - this.posY;
         // Two passes: the new horizontal direction is scaled to the old ground speed first, then
         // all three parts, kickVelZ included, are scaled to the old total speed.
         int scale = (groundSpeed << 8) / FixedMath.approxLength2(this.kickVelX, this.kickVelY);
         this.kickVelX = this.kickVelX * scale >> 8;
         this.kickVelY = this.kickVelY * scale >> 8;
         scale = (totalSpeed << 8) / FixedMath.approxLength3(this.kickVelX, this.kickVelY, this.kickVelZ);
         this.kickVelX = this.kickVelX * scale >> 8;
         this.kickVelY = this.kickVelY * scale >> 8;
         this.kickVelZ = this.kickVelZ * scale >> 8;
      }
   }

   /**
    * mask arrives as the action the kick should return to and is passed on as startMove's third
    * argument. Each case returns true only when a move actually started.
    */
   private final boolean tryInputKick(int mask) {
      if (GameSettings.userPlayer != this) {
         return false;
      } else {
         switch(controlMode) {
            case 4:
               if (this.tryPassTo(GameSettings.userPassTarget, 0, 400, false, mask)) {
                  return true;
               }
               break;
            case 8:
               if (this.tryOneTwo(GameSettings.userPassTarget, false, mask)) {
                  return true;
               }
               break;
            case 16:
               if (this.tryThroughBall(GameSettings.userPassTarget, false, mask)) {
                  return true;
               }
               break;
            case 64:
               // The range grows with chargePower from 288 at 0 to 400 at 256; 128 gives 344.
               if (this.tryLongPass(950, 288 + (chargePower * 112 >> 8), mask)) {
                  return true;
               }
               break;
            case 128:
               if (this.tryCross(mask)) {
                  return true;
               }
               break;
            case 512:
               if (this.tryShoot(mask)) {
                  return true;
               }
               break;
            case 1024:
               if (this.tryFollow(mask)) {
                  this.startMove(38, 20, mask);
                  return true;
               }
         }

         // If no mode fired, a moving unit or an idle one falls back to dribbling.
         return (this.speed != 0 || controlMode == 1) && this.tryDribble(mask);
      }
   }

   public static final void resetStaleKickInput() {
      // Example: a mode stamped at frame 100 is reset at frame 124 or later.
      if (lastModeTick + 24 <= GameCanvas.frameCounter) {
         resetKickInput();
      }

   }

   /**
    * Restamping lastModeTick makes the reset itself count as activity. GameSettings.switchDelay is cleared
    * as well.
    */
   public static final void resetKickInput() {
      controlMode = 1;
      chargePower = 0;
      pressCount = 0;
      aimSide = 0;
      lastModeTick = GameCanvas.frameCounter;
      GameSettings.switchDelay = 0;
   }

   /**
    * Results are left in statics. shotX and shotY hold the horizontal velocity (the raw offset on
    * the flat path), shotZ the vertical part, shotSpeed the speed and shotAlignment the
    * heading component. Returns 0 when the plan fits, 1 when fitsKickArc rejects it under
    * checkZone, 2 when peakZ cannot clear the start or destination height, 3 for a flat path or a
    * speed above speedLimit, and 4 for zero distance, in which case shotAlignment keeps its old
    * value.
    */
   public final int planKick(int destX, int destY, int destZ, int peakZ, int speedLimit, boolean checkZone) {
      shotX = destX - this.posX;
      shotY = destY - this.posY;
      shotDistance = FixedMath.approxLength2(shotX, shotY);
      if (shotDistance == 0) {
         shotZ = 0;
         shotSpeed = 0;
         return 4;
      } else {
         // Dividing the dot product by the distance leaves the cosine on a 256 scale. Negative
         // values mean the destination lies behind.
         shotAlignment = (shotX * FixedMath.cos(this.heading) + shotY * FixedMath.sin(this.heading)) / shotDistance;
         int cameraZ = CameraController.posZ;
         // A ground pass: both ends are at most 36 high and the distance is within farRange.
         if (shotDistance <= farRange && cameraZ <= 36 && destZ <= 36) {
            if (shotDistance > closeRange) {
               // The subtraction binds before the shift, so the speed is isqrt(2 * rollFriction *
               // distance + chipSpeedSquared) - chipSpeedLoss. Dividing by distance turns it into a per-axis
               // factor on an 8-bit scale.
               int scale = (FixedMath.isqrt((GameSettings.rollFriction << 1) * shotDistance + chipSpeedSquared) - chipSpeedLoss << 8) / shotDistance;
               shotX = shotX * scale >> 8;
               shotY = shotY * scale >> 8;
               shotZ = 48;
               shotSpeed = FixedMath.approxLength3(shotX, shotY, shotZ);
            } else {
               // Near shots use a fixed 20736 in place of chipSpeedSquared and do not subtract chipSpeedLoss.
               // shotZ stays 0, so the shot is flat.
               shotSpeed = FixedMath.isqrt((GameSettings.rollFriction << 1) * shotDistance + 20736);
               int scale = (shotSpeed << 8) / shotDistance;
               shotX = shotX * scale >> 8;
               shotY = shotY * scale >> 8;
               shotZ = 0;
            }
         } else {
            // The else branch covers far targets or a raised start or end. A low destination
            // within farRange with a raised ball is lofted to 64 above the ball.
            if (shotDistance <= farRange && destZ <= 36) {
               peakZ = cameraZ + 64;
            } else {
               // peakZ at or below 36 asks for no loft. Only a low start and end can then use the
               // flat fallback; otherwise no plan exists (2).
               if (peakZ <= 36) {
                  if (cameraZ <= 36 && destZ <= 36) {
                     if (checkZone && !fitsKickArc(speedLimit)) {
                        return 1;
                     }

                     shotZ = 0;
                     // The flat fallback leaves shotX and shotY as the raw offsets and reports the
                     // whole distance as the speed.
                     shotSpeed = shotDistance;
                     return 3;
                  }

                  return 2;
               }

               if (peakZ < cameraZ || peakZ < destZ) {
                  return 2;
               }
            }

            // Lofted path: rise to peakZ, then fall to destZ.
            int rise = FixedMath.isqrt(peakZ - cameraZ << 8);
            int flightTime = (rise + FixedMath.isqrt(peakZ - destZ << 8)) * FALL_TIME_FACTOR >> 8;
            shotX = (shotX << 8) / flightTime;
            shotY = (shotY << 8) / flightTime;
            shotZ = rise * RISE_SPEED_FACTOR >> 8;
            shotSpeed = FixedMath.approxLength3(shotX, shotY, shotZ);
            // Too fast for speedLimit returns 3 with the vector kept. Callers such as tryPassTo
            // then scale it down to their own maximum.
            if (shotSpeed > speedLimit) {
               if (checkZone && !fitsKickArc(speedLimit)) {
                  return 1;
               }

               return 3;
            }
         }

         return checkZone && !fitsKickArc(shotSpeed) ? 1 : 0;
      }
   }

   private final boolean canPlayBall() {
      // The result is cached per frame for the last unit asked.
      if (cacheTick != GameCanvas.frameCounter) {
         cacheTick = GameCanvas.frameCounter;
      } else if (cachedUnit == this) {
         return cachedCloseThreat;
      }

      cachedUnit = this;
      boolean close;
      // Nonzero bannerTicks or a loaded messageLines forces false.
      if (GameCanvas.bannerTicks == 0 && GameSettings.messageLines == null) {
         if (CameraController.holder != null) {
            close = CameraController.holder == this;
         } else if (this.toBallX * CameraController.velX + this.toBallY * CameraController.velY > 0) {
            close = this.ballDistance <= 646;
         } else {
            close = this.ballDistance <= 646 + FixedMath.approxLength2(CameraController.velX, CameraController.velY) * 15;
         }
      } else {
         close = false;
      }

      cachedCloseThreat = close;
      return cachedCloseThreat;
   }

   static {
      // The per-team arrays are sized here. loadFormation, setBaseFlags, setBoundaryLine and
      // setMinBallDistance fill them.
      formationIds = new int[2];
      formationLinks = new byte[2][];
      linkLengths = new int[2][];
      formationBounds = new int[2][4];
      runPoint = new int[2];
      // Read as four (dx, dy) pairs: (1024, 0), (-512, 512), (0, -1024) and (-512, 512).
      wanderSteps = new int[]{1024, 0, -512, 512, 0, -1024, -512, 512};
      walkOutOrder = new int[]{9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 10};
      // routeTable[side] holds four waypoints. For side 1 the last two are the same point.
      routeTable = new int[][][]{{{16485, 10873}, {16400, 11300}, {13682, 8022}, {1000, 8022}}, {{17001, 10873}, {16900, 11300}, {13989, 7420}, {13989, 7420}}};
      teamMoveFlags = new int[2];
      boundaryLines = new int[2][4];
      keepAwayRadius = new int[2];
   }
  /**
   * Uses the shot statics from the latest plan. Returns true when every live opponent needs at
   * least threshold / 125 ticks longer to reach the path than the ball needs to arrive.
   */
  public final boolean hasClearLine(int threshold) {
    // Without any meeting time, best stays at this sentinel and the test below passes for any
    // sensible threshold.
    int best = 8388607;
    int quad = shotSpeed * shotSpeed - 15625 >> 8;
    int idx;
    // idx runs over the other side's eleven entries.
    int end = (idx = 11 - spriteBase) + 11;

    for (; idx != end; idx++) {
      Creature other;
      if (!(other = GameSettings.footballers[idx]).inactive) {
        int dx = other.posX - posX;
        int dy = other.posY - posY;
        int dot;
        // Units whose projection onto the shot lies too far behind the start are skipped. If the
        // shot is no faster than 125 (quad <= 0), every unit is tested.
        if ((dot = dx * shotX + dy * shotY + 30000 >> 8) >= 0 || quad <= 0) {
          // Together with quad and dot this sets up a quadratic in t for |d - v·t| = 240 + 125·t,
          // where d is the offset to the other unit and v is (shotX, shotY) with speed
          // shotSpeed; 57600 = 240², 15625 = 125², 30000 = 240·125. All three terms are
          // shifted by 8, so the root's scale is unchanged.
          int distSq = dx * dx + dy * dy - 57600 >> 8;
          int hit;
          if (quad == 0) {
            if (dot == 0) {
              continue;
            }
            hit = distSq / (dot << 1);
          } else {
            int disc;
            if ((disc = dot * dot - quad * distSq) < 0) {
              continue;
            }
            // The smaller root is the first meeting time. An opponent already within 240 gives a
            // negative time, which fails any non-negative threshold.
            hit = (dot - FixedMath.isqrt(disc)) / quad;
          }
          if (hit < best) {
            best = hit;
          }
        }
      }
    }

    // Compares the earliest meeting time with the time needed to cover distance at shotSpeed,
    // scaled by 125 to match threshold's units.
    if ((best - shotDistance / shotSpeed) * 125 >= threshold) {
      return true;
    } else {
      return false;
    }
  }


  /**
   * Faster kicks must point closer to straight ahead. Radius 320 gives a limit halfway between
   * wideConeCos and NARROW_CONE_COS, and anything below 192 is accepted in any direction.
   */
  private static boolean fitsKickArc(int radius) {
    if (radius < 192) {
      return true;
    } else {
      int limit;

      if (radius > 400) {
        limit = NARROW_CONE_COS;

      } else {
        limit = wideConeCos;
        if (radius > 240) {
          limit += (radius - 240) * coneCosSlope >> 8;
        }
      }

      if (shotAlignment >= limit) {
        return true;
      } else {
        return false;
      }
    }
  }


  /**
   * Gate for kick move 19. The unit must be outside the middle band of x ±4480, have sequence 35,
   * have stats[0] + stats[1] of at least 28, play a shot faster than 400 in the leaning direction,
   * and meet a ball 428 to 481 high six ticks ahead.
   */
  private final boolean canUseSpecial(int lean) {
    if (posX > -4480 && posX < 4480) {
      return false;

    } else {
      if (!animation.hasSequence(35)) {
        return false;

      } else {
        // The XOR test passes only when lean and shotX have the same sign, zero counting as
        // non-negative.
        if (stats[0] + stats[1] >= 28 && shotSpeed > 400 && ((lean >= 0 ? 1 : 0) ^ (shotX < 0 ? 1 : 0)) == 0) {
          // predictAhead leaves the predicted ball point in traceX, traceY and traceZ. startKick
          // later pulls the unit toward that same trace.
          CameraController.predictAhead(6);
          if (CameraController.traceZ >= 428 && CameraController.traceZ <= 481) {
            return true;
          } else {
            return false;
          }
        } else {
          return false;
        }
      }
    }
  }


  /**
   * Gate for kick move 16. Both sequences must exist, the ball must come toward the unit, and
   * three ticks ahead it must be 428 to 481 high. On success the shot is also slowed to the reach.
   */
  private final boolean tryRamAttack(int dirX, int dirY) {
    boolean hasAttack = animation.hasSequence(25);

    if (!hasAttack || !animation.hasSequence(26)) {
      return false;

    } else {
      // A positive dot product means the ball moves along the given direction, away from the unit,
      // and the move is refused.
      if (dirX * CameraController.velX + dirY * CameraController.velY > 0) {
        return false;

      } else {
        CameraController.predictAhead(3);
        if (CameraController.traceZ >= 428 && CameraController.traceZ <= 481) {
          // The reach starts from the ball's own speed, so a slower incoming ball allows a slower
          // return.
          int reach = FixedMath.approxLength3(CameraController.velX, CameraController.velY, CameraController.velZ);

          // Adds 80 when dirX has the same sign as kickVelX and |dirY| < 2·|dirX|, otherwise 160; the
          // total is capped at 400.
          if (((dirX >= 0 ? 1 : 0) ^ (kickVelX < 0 ? 1 : 0)) == 0 && FixedMath.abs(dirY) < FixedMath.abs(dirX << 1)) {
            reach += 80;
          } else {
            reach += 160;
          }

          if (reach > 400) {
            reach = 400;
          }

          // Scale the velocity down to the reach
          if (shotSpeed > reach) {
            int scale = (reach << 8) / shotSpeed;
            shotX = shotX * scale >> 8;
            shotY = shotY * scale >> 8;
            shotZ = shotZ * scale >> 8;
            shotSpeed = reach;
          }

          return true;
        } else {
          return false;
        }
      }
    }
  }


  /**
   * Same as tryRamAttack for move 17, but it needs sequences 24 and 27 and a height band of 481 to
   * 552.
   */
  private final boolean tryFlankAttack(int dirX, int dirY) {
    if (animation.hasSequence(24) && animation.hasSequence(27)) {
      if (dirX * CameraController.velX + dirY * CameraController.velY > 0) {
        return false;

      } else {
        CameraController.predictAhead(3);
        if (CameraController.traceZ >= 481 && CameraController.traceZ <= 552) {
          int reach = FixedMath.approxLength3(CameraController.velX, CameraController.velY, CameraController.velZ);

          if (((dirX >= 0 ? 1 : 0) ^ (kickVelX < 0 ? 1 : 0)) == 0 && FixedMath.abs(dirY) < FixedMath.abs(dirX << 1)) {
            reach += 80;
          } else {
            reach += 160;
          }

          if (reach > 400) {
            reach = 400;
          }

          // Scale the velocity down to the reach
          if (shotSpeed > reach) {
            int scale = (reach << 8) / shotSpeed;
            shotX = shotX * scale >> 8;
            shotY = shotY * scale >> 8;
            shotZ = shotZ * scale >> 8;
            shotSpeed = reach;
          }

          return true;
        } else {
          return false;
        }
      }
    } else {
      return false;
    }
  }


  /**
   * Gate for move 18. It needs a shot faster than 400 in the matching direction, sequence 34, and
   * a ball 142 to 321 high three ticks ahead.
   */
  private final boolean tryEvade(int lean) {
    // Passes when lean >= 0 with shotX > 0, or lean < 0 with shotX <= 0; a zero shotX with a
    // non-negative lean fails.
    if (shotSpeed > 400 && (((lean >= 0 ? 1 : 0) ^ (shotX > 0 ? 1 : 0)) == 0)) {
      if (!animation.hasSequence(34)) {
        return false;

      } else {
        CameraController.predictAhead(3);
        if (CameraController.traceZ >= 142 && CameraController.traceZ <= 321) {
          return true;
        } else {
          return false;
        }
      }
    } else {
      return false;
    }
  }


  /**
   * Starts move 20 when the ball four ticks ahead is at most 72 high and within 240 of where this
   * unit will be in two ticks at its present velocity.
   */
  private final boolean tryBlockade(int dir) {
    if (animation.hasSequence(36) && animation.hasSequence(37)) {
      CameraController.predictAhead(4);
      if (CameraController.traceZ <= 72 && FixedMath.approxLength2(CameraController.traceX - posX - velX * 2, CameraController.traceY - posY - velY * 2) < 240) {
        startMove(38, 20, dir);
        return true;
      } else
        return false;
    } else {
      return false;
    }
  }


  /**
   * Chooses a kick move from the current action and the planned shot, may shift the unit toward
   * the predicted contact point, then copies the shot statics into kickVel and starts the move.
   * Returns false when no sequence fits or the contact point is out of reach.
   */
  private final boolean startKick(int dir) {
    int actionCode;

    // Follow-up actions go straight to startMove and skip the trace check and the position
    // correction.
    if (currentAction == 5 || currentAction == 25) {
      // During a throw action (5 or 25) move 26 always releases the ball.
      actionCode = 26;

    } else if (currentAction == 35 || currentAction == 10) {
      // While the ball is held in action 35 or 10, a fast or high plan gives move 11 and anything
      // else move 12.
      if (shotSpeed > 400 || shotZ > 48) {
        actionCode = 11;

      } else {
        actionCode = 12;
      }

    } else {
      int steps;

      int cosH = FixedMath.cos(heading);
      int sinH = FixedMath.sin(heading);

      // The special moves are tried in a fixed order (19, 16, 17, 18). Each gate runs its own
      // predictAhead, so the trace read below belongs to the gate that passed.
      if (canUseSpecial(cosH)) {
        steps = 6;
        actionCode = 19;

      } else if (tryRamAttack(cosH, sinH)) {
        steps = 3;
        actionCode = 16;

      } else if (tryFlankAttack(cosH, sinH)) {
        steps = 3;
        actionCode = 17;

      } else if (tryEvade(cosH)) {
        steps = 3;
        actionCode = 18;

      } else {
        // A lofted plan (shotZ above 48) needs a sequence for its direction. A ground plan uses
        // move 9 when running faster than 37, otherwise move 15.
        if (shotZ > 48) {
          int fwd = shotX * cosH + shotY * sinH;
          int len = FixedMath.approxLength2(shotX, shotY);

          // fwd / len is the cosine between the horizontal vector and the heading times 256. Above
          // NARROW_CONE_COS counts as forward, below -NARROW_CONE_COS as backward and refused, anything
          // else as sideways.
          if (fwd > len * NARROW_CONE_COS) {
            if (shotSpeed < 400 && animation.hasSequence(19)) {
              steps = 4;
              actionCode = 7;
            } else if (!animation.hasSequence(11)) {
              return false;
            } else {
              steps = 3;
              actionCode = 5;
            }
          } else if (fwd < -len * NARROW_CONE_COS) {
            return false;
          } else if (shotSpeed < 400 && FixedMath.abs(sinH) < FixedMath.abs(cosH >> 1) && animation.hasSequence(20) && animation.hasSequence(21)) {
            steps = 5;
            actionCode = 8;
          } else if (animation.hasSequence(17) && animation.hasSequence(18)) {
            steps = 4;
            actionCode = 6;
          } else {
            return false;
          }
        } else {
          if (speed > 37 && animation.hasSequence(10)) {
            steps = 1;
            actionCode = 9;
          } else if (!animation.hasSequence(9)) {
            return false;
          } else {
            steps = 1;
            actionCode = 15;
          }
        }

        // A predicted ball higher than 142 is out of reach for these moves.
        CameraController.predictAhead(steps);
        if (CameraController.traceZ > 142) {
          return false;
        }
      }

      // Offset by the animation's steps, then pull towards the trace point
      {
        int curX = this.posX;
        int curY = this.posY;

        // Only moves up to 13 have animTable rows. Their first steps offsets are summed and
        // rotated by the heading to find where the foot will be.
        if (actionCode <= 13) {
          int sumA = 0;
          int sumB = 0;

          short[][] stepOffsets = animTable[actionCode];
          for (int k = 0; k < steps; k++) {
            sumA += stepOffsets[k][0];
            sumB += stepOffsets[k][1];
          }

          curX += (cosH * sumA - sinH * sumB) >> 8;
          curY += (sinH * sumA + cosH * sumB) >> 8;
        }

        int dxT = CameraController.traceX - curX;
        int dyT = CameraController.traceY - curY;

        // A contact point behind the unit is allowed only 120; one ahead is allowed 240.
        int limit;
        if (dxT * cosH + dyT * sinH < 0)
          limit = 120;
        else
          limit = 240;

        int dist;
        int over;
        // Example: limit 240 and a distance of 300 gives over 80, so the unit moves 80 toward the
        // trace and ends 220 away. Beyond limit + 150 the kick is abandoned.
        if ((dist = FixedMath.approxLength2(dxT, dyT)) > limit - 20) {
          if (dist > limit + 150)
            return false;
          else {
            int scale = ((over = dist - limit + 20) << 8) / dist;
            posX += dxT * scale >> 8;
            posY += dyT * scale >> 8;
            // The shift moves the unit itself, so the ball vector and flags are refreshed before
            // the kick is committed.
            updateTargetVector();
          }
        }
      }
    }

    kickVelX = shotX;
    kickVelY = shotY;
    kickVelZ = shotZ;
    startMove(38, actionCode, dir);
    return true;
  }


  /**
   * Scans this side in pressureOrder and returns the first unit with a fitting plan, a clear line
   * and (strict or an alignment above arcMin). Otherwise it returns the best fallback. minA is
   * passed as planKick's peakZ and maxA as its speedLimit.
   */
  public final Creature findReceiver(int minA, int maxA, boolean strict, boolean checkLine) {
    Creature best = null;
    int bestDist = 8388607;
    boolean bestReady = false;
    int bestGold = 0, bestRelY = 0, bestFrame = 0, bestSpeed = 0;

    byte[] order = GameSettings.pressureOrder[side];
    for (int k = 0; k < 11; k++) {
      Creature cand;

      // Skip self, or stop at self if strict
      if ((cand = GameSettings.footballers[order[k]]) == this) {
        // With strict the scan stops at this unit, so only units ahead of it in pressureOrder
        // count.
        if (strict) {
          break;
        } else {
          continue;
        }
        // Stop iterating if rest dead
      } else if (cand.inactive) {
        // An inactive entry ends the scan, so entries after it are never considered.
        break;
      } else if (strict && (cand.formationRole & 1) != 0) {
        continue;
        // Keep trying if out of bounds
      } else if (cand.leadX > 13440 || cand.leadX < -13440) {
        continue;

      } else if (cand.leadY > 8704 || cand.leadY < -8704) {
        continue;
      }

      int planResult;
      if ((planResult = planKick(cand.leadX, cand.leadY, 0, minA, maxA, checkLine)) == 0) {
        boolean ready;
        if ((ready = hasClearLine(1024)) && (strict || shotAlignment > arcMin)) {
          return cand;
        } else {
          // Once a candidate with a clear line is kept, it is never replaced. Before that, the
          // nearest one wins in non-strict mode. In strict mode a candidate either returns at once
          // or is never kept, so the result is null unless one passes immediately.
          if (!bestReady) {
            if (ready || (!strict && shotDistance < bestDist)) {
              best = cand;
              bestDist = shotDistance;
              bestReady = ready;

              bestGold = shotX;
              bestRelY = shotY;
              bestFrame = shotZ;
              bestSpeed = shotSpeed;
            }
          }
        }
      } else if (planResult == 3 && !bestReady && !strict && shotDistance < bestDist) {
        best = cand;
        bestDist = shotDistance;

        // A plan that is too fast (3) is kept scaled down to exactly maxA. The same plan from
        // tryPassTo would be scaled the same way.
        int scale = (maxA << 8) / shotSpeed;
        bestGold = shotX * scale >> 8;
        bestRelY = shotY * scale >> 8;
        bestFrame = shotZ * scale >> 8;
        bestSpeed = maxA;
      }
    }

    // Later planKick calls have overwritten the statics, so the kept candidate's vector is
    // restored. With no candidate they keep the last one's values.
    if (best != null) {
      shotX = bestGold;
      shotY = bestRelY;
      shotZ = bestFrame;
      shotSpeed = bestSpeed;
    }

    return best;
  }


  /**
   * Kicks along the heading at total speed speedIn after the canPlayBall check. targetDist above
   * the ball height adds lift.
   */
  private final boolean kickAhead(int targetDist, int speedIn, int dir) {
    if (!canPlayBall()) {
      return false;
    } else {
      int mag;

      // When the ball is already at or above targetDist, the kick is flat at the full speedIn.
      if (targetDist <= CameraController.posZ) {
        mag = speedIn;
        shotZ = 0;
      } else {
        // Splits speedIn so that mag² + shotZ² = speedIn², with extra = 20·(targetDist -
        // posZ). For speedIn 448, targetDist 900 and posZ 500, extra is 8000, shotZ 89 and mag
        // 438.
        int extra = (targetDist - CameraController.posZ) * 10 << 1;
        mag = FixedMath.isqrt(speedIn * speedIn - extra);
        shotZ = FixedMath.isqrt(extra);
      }

      shotX = mag * FixedMath.cos(heading) >> 8;
      shotY = mag * FixedMath.sin(heading) >> 8;
      shotSpeed = speedIn;
      return startKick(dir);
    }
  }


  /**
   * Uses the given vector as is, after the canPlayBall check. The kickoff handlers use it for
   * their fixed opening kick.
   */
  private final boolean kickWithVelocity(int px, int py, int pz, int dir) {
    if (!canPlayBall())
      return false;
    else {
      shotX = px;
      shotY = py;
      shotZ = pz;
      shotSpeed = FixedMath.approxLength3(px, py, pz);
      return startKick(dir);
    }
  }


  /**
   * Picks the grid cell with the most extreme cellPressure that lies in reach and inside the
   * forward cone, then lofts the ball there. It falls back to a fixed launch toward that cell if
   * planKick fails.
   */
  private final boolean tryClearance(int dir) {
    if (!canPlayBall())
      return false;
    else {
      int dist;
      int width;

      // A unit with role bit 0 kicks farthest (height 2000, speed 576). A ball above 428 uses a
      // shorter lob.
      if ((formationRole & 1) != 0) {
        dist = 2000;
        width = 576;
      } else if (CameraController.posZ > 428) {
        dist = 950;
        width = 288;
      } else {
        dist = 1100;
        width = 400;
      }

      // rootA and offset give the rise from the ball height to dist. rootB is the horizontal speed
      // that keeps the total at width, and limitDist the ground covered while falling to 499.
      int rootA = FixedMath.isqrt(dist - CameraController.posZ << 8);
      int spanA = (rootA + FixedMath.isqrt(dist - 499 << 8)) * FALL_TIME_FACTOR >> 8;
      int offset = rootA * RISE_SPEED_FACTOR >> 8;
      int rootB = FixedMath.isqrt(width * width - offset * offset);
      int limitDist = spanA * rootB >> 8;

      short bestCost;

      if (side == 0) {
        // Side 0 starts from the lowest value and side 1 from the highest, so the XOR test makes
        // side 0 keep the highest pressure (ties move to later cells) and side 1 the strictly
        // lowest.
        bestCost = -32767;
      } else {
        bestCost = 32767;
      }

      int bestX = 0, bestY = 0, bestLen = 0;

      int cosH = FixedMath.cos(heading);
      int sinH = FixedMath.sin(heading);

      // Skip the first row and the edge columns of the grid
      for (int cell = 32; cell < 480; cell++) {
        int col;
        if ((col = cell & 31) != 0 && col != 31) {
          short cost = GameSettings.cellPressure[cell];
          if ((side == 0) ^ (cost < bestCost)) {
            // The cell centre is read back from cellCenterX and cellCenterY.
            GameSettings.setCellCenter(cell);

            {
              int dx = GameSettings.cellCenterX - posX;
              int dy = GameSettings.cellCenterY - posY;
              int len;

              // Only cells nearer than limitDist and within wideConeCos of the heading qualify.
              if ((len = FixedMath.approxLength2(dx, dy)) < limitDist && dx * cosH + dy * sinH > len * wideConeCos) {
                bestCost = cost;
                bestX = dx;
                bestY = dy;
                bestLen = len;
              }
            }
          }
        }
      }

      // bestLen stays 0 when no cell qualified.
      if (bestLen == 0)
        return false;
      else {
        // planKick is asked for an exact loft to height 481. If that fails, the vector is rebuilt
        // from the precomputed rise and horizontal speed aimed straight at the cell.
        if (planKick(posX + bestX, posY + bestY, 481, dist, width, false) != 0) {
          int scale = (rootB << 8) / bestLen;
          shotX = bestX * scale >> 8;
          shotY = bestY * scale >> 8;
          shotZ = offset;
          shotSpeed = width;
        }

        return startKick(dir);
      }
    }
  }


  private final boolean tryControlBall(int dir) {
    // Needs ballFlags bit 4 and a horizontal camera speed of at most 288; the aim snapshot is
    // cleared before snapping.
    if ((ballFlags & 4) != 0 && FixedMath.approxLength2(CameraController.velX, CameraController.velY) <= 288) {
      moveSpeed = 0;
      kickVelX = 0;
      kickVelY = 0;
      kickVelZ = 0;
      // The zeroed kickVel makes this kick take the ball with no launch speed.
      CameraController.kick(this, false);

      // dir is the action to continue with, for example 0 from the user handlers or 13 from the AI
      // ones.
      setAction(dir, true);
      return true;
    } else
      return false;
  }


  /**
   * minR is planKick's peakZ and maxR its speed limit. strict needs a fitting plan and a clear
   * line. Otherwise a too-fast plan is scaled down to maxR, and a missing target or other failures
   * fall back to a 288 kick ahead.
   */
  private final boolean tryPassTo(Creature target, int minR, int maxR, boolean strict, int dir) {
    if (!canPlayBall())
      return false;
    else {
      if (target == null || target == this) {
        if (strict) {
          return false;
        }
      } else {
        int planResult;
        if ((planResult = planKick(target.leadX, target.leadY, 0, minR, maxR, true)) == 0) {
          if (!strict || hasClearLine(1024)) {
            if (startKick(dir)) {
              return true;
            }
          }
          // A fitting plan that fails the line test or startKick returns false here and does not
          // fall through to the kick ahead.
          return false;
        } else {
          if (strict) {
            return false;
          }

          if (planResult == 3) {
            int scale = (maxR << 8) / shotSpeed;
            shotX = shotX * scale >> 8;
            shotY = shotY * scale >> 8;
            shotZ = shotZ * scale >> 8;
            shotSpeed = maxR;
            return startKick(dir);
          }
        }
      }

      return kickAhead(0, 288, dir);
    }
  }


  private final boolean tryPassToTeammate(int x, int y, int tier, int dir) {
    if (!canPlayBall())
      return false;
    else {
      // x and y are passed as findReceiver's minA and maxA; tier 2 makes the search strict, and only
      // tier 0 falls back to moving at 288.
      if (findReceiver(x, y, tier == 2, true) != null)
        return startKick(dir);
      else if (tier != 0)
        return false;
      else
        return kickAhead(0, 288, dir);
    }
  }


  private final boolean tryCross(int dir) {
    if (!canPlayBall()) {
      return false;
    } else {
      int planResult;
      // The cross aims at the cross target's lead point, or at (±10624, 0) when none is set or it
      // is this unit. It is planned to land at 499 with peak 900 and a cap of 448.
      if (GameSettings.crossTargets[side] != null && GameSettings.crossTargets[side] != this) {
        planResult = planKick(GameSettings.crossTargets[side].leadX, GameSettings.crossTargets[side].leadY, 499, 900, 448, false);
      } else {
        int edgeX;

        if (side == 0)
          edgeX = 10624;
        else
          edgeX = -10624;

        planResult = planKick(edgeX, 0, 499, 900, 448, false);
      }

      if (planResult == 3) {
        // 114688 is 448 << 8, so a too-fast plan is scaled to exactly 448.
        int scale = 114688 / shotSpeed;
        shotX = shotX * scale >> 8;
        shotY = shotY * scale >> 8;
        shotZ = shotZ * scale >> 8;
        shotSpeed = 448;
      } else if (shotAlignment < -NARROW_CONE_COS && GameSettings.userPlayer == this) {
        return kickAhead(900, 448, dir);
      }

      return startKick(dir);
    }
  }


  /**
   * Finds the range limitDist of a lob at speedIn that lands at 481. It passes to the first
   * teammate whose distance is within 512 of that range and who is inside the narrow cone ahead;
   * otherwise it kicks straight ahead at that range.
   */
  private final boolean tryLongPass(int targetDist, int speedIn, int dir) {
    if (!canPlayBall()) {
      return false;
    } else {
      int rootA = FixedMath.isqrt(targetDist - CameraController.posZ << 8);
      int spanA = (rootA + FixedMath.isqrt(targetDist - 481 << 8)) * FALL_TIME_FACTOR >> 8;
      shotZ = rootA * RISE_SPEED_FACTOR >> 8;
      shotSpeed = speedIn;
      // rootB is the horizontal speed that keeps the total at speedIn after shotZ is taken out.
      int rootB = FixedMath.isqrt(speedIn * speedIn - shotZ * shotZ);
      int limitDist = spanA * rootB >> 8;

      int cosH = FixedMath.cos(heading);
      int sinH = FixedMath.sin(heading);
      byte[] order = GameSettings.pressureOrder[side];

      Creature cand;
      for (int k = 0; k < 11; k++) {
        if ((cand = GameSettings.footballers[order[k]]).inactive) {
          break;
        } else {
          shotX = cand.posX - posX;
          shotY = cand.posY - posY;

          // This unit is in the order too, but its zero distance is skipped.
          shotDistance = FixedMath.approxLength2(shotX, shotY);
          if (shotDistance != 0 && FixedMath.abs(shotDistance - limitDist) <= 512 && shotX * cosH + shotY * sinH >= shotDistance * NARROW_CONE_COS) {
            int scale;
            shotX = (scale = (rootB << 8) / shotDistance) * shotX >> 8;
            shotY = scale * shotY >> 8;

            return startKick(dir);
          }
        }
      }

      shotX = rootB * cosH >> 8;
      shotY = rootB * sinH >> 8;
      return startKick(dir);
    }
  }


  private final boolean tryOneTwo(Creature target, boolean strict, int dir) {
    // A unit not on the player's side must first pass the stats[0] roll.
    if (side != GameSettings.playerSide && !rollChance(0)) {
      return false;
    } else {
      if (!canPlayBall()) {
        return false;
      } else {
        if (target != null && target != this) {
          int planResult;
          if ((planResult = planKick(target.leadX, target.leadY, 0, 0, 400, true)) == 0) {
            if (!strict || hasClearLine(1024)) {
              if (startKick(dir)) {
                // Only a plan that fits starts the one-two run. The scaled fallback below kicks
                // without marking it.
                startOneTwo(target);
                return true;
              }
            }
            return false;
          } else {
            if (strict) {
              return false;
            }

            if (planResult == 3) {
              // 102400 is 400 << 8, so the plan is scaled to exactly 400.
              int scale = 102400 / shotSpeed;
              shotX = shotX * scale >> 8;
              shotY = shotY * scale >> 8;
              shotZ = shotZ * scale >> 8;
              shotSpeed = 400;
              return startKick(dir);
            }
          }
        }

        if (strict) {
          return false;

        } else {
          return kickAhead(0, 288, dir);
        }
      }
    }
  }


  private final boolean startOneTwo(Creature enemy) {
    if (enemy == null || enemy == this) {
      return false;

    } else {

      // Records this unit as both the return target and the runner, so tryReturnPass on the
      // partner looks for it while tryRetreatToGoal sends it to runPoint.
      returnPassTarget = this;
      if (side == 0) {
        // counts[0] is 3840 past posX, but never beyond offsideLines[side] in that side's
        // direction.
        runPoint[0] = posX + 3840;
        if (runPoint[0] > GameSettings.offsideLines[side]) {
          runPoint[0] = GameSettings.offsideLines[side];
        }
      } else if (side == 1) {
        runPoint[0] = posX - 3840;
        if (runPoint[0] < GameSettings.offsideLines[side]) {
          runPoint[0] = GameSettings.offsideLines[side];
        }
      }

      int dy;
      // runPoint's y lies 2560 from the partner, on the side toward this unit: a partner at y 1000
      // with this unit at y 0 gives -1560. It is clamped to ±8704.
      if ((dy = enemy.posY - posY) >= 0) {
        runPoint[1] = enemy.posY - 2560;
      } else {
        runPoint[1] = enemy.posY + 2560;
      }

      if (runPoint[1] > 8704) {
        runPoint[1] = 8704;

      } else if (runPoint[1] < -8704) {
        runPoint[1] = -8704;
      }

      runner = this;
      return true;

    }
  }


  private final boolean tryReturnPass(int dir) {
    // Only a teammate of the passer, not the passer itself, tries the return. A through ball is
    // the only way tried.
    if (returnPassTarget != null && returnPassTarget.side == side && returnPassTarget != this) {
      if (tryThroughBall(returnPassTarget, false, dir)) {
        returnPassTarget = null;
        return true;

      } else {
        // returnPassTarget stays set on failure, and this method only returns true on success.
        moveSpeed = 125;

        if (GameSettings.interceptors[side] == this) {
          // After a failed return the unit runs at full push toward the intercept point, or toward
          // the ball when it is not the interceptor.
          setAnchor(GameSettings.interceptStats[side][0], GameSettings.interceptStats[side][1], true, true);
        } else {
          setAnchor(CameraController.posX, CameraController.posY, true, true);
        }
      }
    }

    return false;
  }


  private final boolean tryRetreatToGoal() {
    // The runner keeps going at 125 while both it and the ball are at least 1024 from runPoint.
    // Once either is closer, the run is dropped.
    if (runner == this) {
      if (FixedMath.approxLength2(runPoint[0] - posX, runPoint[1] - posY) >= 1024 && FixedMath.approxLength2(runPoint[0] - CameraController.posX, runPoint[1] - CameraController.posY) >= 1024) {
        setAnchor(runPoint[0], runPoint[1], true, false);
        moveSpeed = 125;
        moveFlags = 1;
        return true;

      } else {
        runner = null;
      }
    }

    return false;
  }


  private final boolean tryThroughBall(Creature target, boolean strict, int dir) {
    if (!canPlayBall()) {
      return false;
    } else {
      int tx, ty;

      if (target == null || target == this) {
        if (strict) {
          return false;

        } else {
          // Without a target, the through ball aims at (±10624, 0).
          if (side == 0) {
            tx = 10624;
          } else {
            tx = -10624;
          }

          ty = 0;
        }
      } else {
        int edgeX;
        if (side == 0) {
          edgeX = 13440;
        } else {
          edgeX = -13440;
        }

        int refY;

        // A target near the middle keeps its own y as the reference. Beyond x ±9216 the point is
        // pulled toward y 0.
        if (FixedMath.abs(target.posX) < 9216) {
          refY = target.posY;

        } else {
          refY = 0;
        }

        int ddx = edgeX - target.posX;
        int ddy = refY - target.posY;
        int len = FixedMath.approxLength2(ddx, ddy);

        // Point ahead of the target, further the farther away it is
        int targetDist;
        // The shift binds after the addition, so the point is (768 + targetDist·93/288) ahead of the
        // target toward edgeX. For targetDist 2880 that is 1698.
        int step = (768 + (targetDist = FixedMath.approxLength2(target.posX - posX, target.posY - posY)) * 93 / 288 << 8) / len;

        tx = target.posX + (ddx * step >> 8);
        ty = target.posY + (ddy * step >> 8);

        // The lead point is clamped to x ±11904 on the attacking side and to y ±7168.
        if (side == 0 && tx > 11904) {
          tx = 11904;

        } else if (side == 1 && tx < -11904) {
          tx = -11904;
        }

        if (ty > 7168) {
          ty = 7168;

        } else if (ty < -7168) {
          ty = -7168;
        }
      }

      int planResult;
      if ((planResult = planKick(tx, ty, 0, 0, 400, true)) == 0) {
        if (strict && !hasClearLine(1024)) {
          return false;

        } else {
          if (startKick(dir)) {
            if (target != null) {
              runPoint[0] = tx;
              runPoint[1] = ty;
              // Records the goal with the target, not this creature, as runner.
              runner = target;
            }

            return true;

          } else
            return false;
        }
      } else {
        if (strict) {
          return false;

        } else {
          if (planResult == 3) {
            int scale = 102400 / shotSpeed;
            shotX = shotX * scale >> 8;
            shotY = shotY * scale >> 8;
            shotZ = shotZ * scale >> 8;
            shotSpeed = 400;
            return startKick(dir);

          } else {
            // Other non-zero results fall back to tryPassTo in non-strict mode.
            return tryPassTo(target, 0, 400, strict, dir);
          }
        }
      }
    }
  }


  /**
   * A short loft (landing height 214, peak 528, cap 224) to leader's position or to the first
   * teammate in pressureOrder that can be reached. strict also needs a clear line, and otherwise
   * the fallback is a loft straight ahead.
   */
  private final boolean tryGuard(Creature leader, boolean strict, int dir) {
    if (!canPlayBall()) {
      return false;
    }

    if (leader != null) {
      // The leader's posX and posY are used here, where other targets use leadX and leadY.
      if (planKick(leader.posX, leader.posY, 214, 528, 224, true) == 0) {
        if (strict && !hasClearLine(1024)) {
          return false;

        } else {
          return startKick(dir);
        }
      }

    } else {
      {
        byte[] order = GameSettings.pressureOrder[side];
        Creature cand;
        for (int k = 0; k < 11; k++) {
          if ((cand = GameSettings.footballers[order[k]]).inactive) {
            break;
          } else if (cand != this && planKick(cand.posX, cand.posY, 214, 528, 224, true) == 0 && (!strict || hasClearLine(1024))) {
            return startKick(dir);
          }
        }
      }
    }

    if (strict) {
      return false;
    } else {
      return kickAhead(528, 224, dir);
    }
  }
    private final boolean tryShoot(int mode) {
        if (!canPlayBall()) {
            return false;
        }
        int desiredX = 13440;
        if (side == 1) {
            desiredX = -13440;
        }
        // desiredY is 0 unless aimSide shifts it by 837 to either side.
        int desiredY = 0;
        if (aimSide > 0) {
            desiredY += 837;
        } else if (aimSide < 0) {
            desiredY -= 837;
        }
        int cap;
        // cap ramps from 400 at chargePower 0 to 478 at 152, then stays at 480.
        if (chargePower < 153) {
            cap = 400 + (chargePower * 133 >> 8);
        } else {
            cap = 480;
        }
        shotX = desiredX - posX;
        shotY = desiredY - posY;
        shotDistance = FixedMath.approxLength2(shotX, shotY);

        if (shotDistance == 0) {
            return false;
        }
        // Give up when the goal lies behind the creature and it is already far enough away
        if (shotX * FixedMath.cos(heading) + shotY * FixedMath.sin(heading) < -shotDistance * NARROW_CONE_COS && ballDistance > moveSpeed) {
            return false;
        }
        int zoom;
        // zoom sets the lift relative to cap: 28 at chargePower 0, 56 at 153, rising faster beyond.
        // It loses 28 once the ball is above 428.
        if (chargePower <= 153) {
            zoom = 28 + (chargePower * 47 >> 8);
        } else {
            zoom = 66 + ((chargePower - 153) * 69 >> 8);
        }
        if (CameraController.posZ > 428) {
            zoom -= 28;
        }
        // The first scale makes the horizontal part cap long and sets shotZ from zoom. The second
        // rescales all three parts so the full vector is cap long. Example: chargePower 0 gives
        // cap 400, zoom 28 and a first shotZ of 43.
        int scaler = (cap << 8) / shotDistance;
        shotX = shotX * scaler >> 8;
        shotY = shotY * scaler >> 8;
        shotZ = zoom * cap >> 8;
        int normalize;
        if ((normalize = FixedMath.approxLength3(shotX, shotY, shotZ)) == 0) {
            return false;
        }
        scaler = (cap << 8) / normalize;
        shotX = shotX * scaler >> 8;
        shotY = shotY * scaler >> 8;
        shotZ = shotZ * scaler >> 8;
        shotSpeed = cap;

        return startKick(mode);
    }


    private final boolean tryAiShot(boolean wide, int lane, int mode) {
        // The stats[0] roll comes first, so a failed roll costs nothing else.
        if (!rollChance(0)) {
            return false;
        }
        if (!canPlayBall()) {
            return false;
        }
        int goalX = (side == 0) ? 13440 : -13440;
        // Returns false once the unit is past the goal line it attacks: x beyond +13440 for side
        // 0, or beyond -13440 for side 1.
        if ((goalX > posX) ^ (side == 0)) {
            return false;
        }
        int goalY;
        // A wide shot picks y between 546 and 1091 on a random side. A central one picks y between
        // -1093 and 1092.
        if (wide) {
            if (FixedMath.nextRandom(2) == 0) {
                goalY = 546 + FixedMath.nextRandom(546);
            } else {
                goalY = -546 - FixedMath.nextRandom(546);
            }
        } else {
            goalY = FixedMath.nextRandom(2186) - 1093;
        }
        shotX = goalX - posX;
        shotY = goalY - posY;
        shotDistance = FixedMath.approxLength2(shotX, shotY);
        int height;
        // Beyond 1408 the target height is drawn between 192 and 659, nearer between 36 and 191.
        if (shotDistance > 1408) {
            height = FixedMath.nextRandom(468) + 156 + 36;
        } else {
            height = FixedMath.nextRandom(156) + 36;
        }
        // shotZ first holds the height still to climb from the ball to the target, not a speed.
        shotZ = height - CameraController.posZ;

        int scaledDist = shotDistance * 10 >> 8;
        int scaledHeight = shotZ * 10 >> 7;
        int discriminant;
        // A negative discriminant means no launch of speed 480 reaches the target, so the shot is
        // dropped. root is taken as the square of the horizontal speed.
        if ((discriminant = 900 * (900 - scaledHeight) - scaledDist * scaledDist) < 0) {
            return false;
        }
        int root = 900 - (scaledHeight >> 1) + FixedMath.isqrt(discriminant) << 7;
        int scale = FixedMath.isqrt(root);
        shotX = shotX * scale / shotDistance;
        shotY = shotY * scale / shotDistance;
        // 230400 is 480 squared, so the vertical part makes the full launch vector about 480 long,
        // matching shotSpeed.
        shotZ = FixedMath.isqrt(230400 - root);
        shotSpeed = 480;

        // A negative lane skips the line test. tryAiShot(…, -1, …) shoots even through opponents.
        if (lane >= 0 && !hasClearLine(lane)) {
            return false;
        }

        return startKick(mode);
    }


    private final boolean tryFollow(int mode) {
        // The move is only attempted when canPlayBall passes.
        return canPlayBall() ? tryBlockade(mode) : false;
    }


    private final boolean tryRam() {
        // Needs stats[0] of at least 10 and the unit not deeper than ±12032 in the attacking end.
        if (stats[0] < 10) {
            return false;
        }
        if ((side == 0) && (posX > 12032) || ((side == 1) && (posX < -12032))) {
            return false;
        }
        int orientation = FixedMath.cos(heading);
        int headingSin = FixedMath.sin(heading);
        // Holds for side 0 facing +x, or side 1 facing -x, within a cone where |sin| is less than
        // twice |cos|. tryFollow then starts move 20, returning to action 15.
        if (!((side == 1) ^ (orientation < 0)) && ((FixedMath.abs(headingSin) < FixedMath.abs(orientation << 1)))) {
            return tryFollow(15);
        }
        return false;
    }


    /**
     * Pushes the ball along the anchor direction with a length chosen from the speed, challenges
     * nearby rivals on the ball, then switches to action mode.
     */
    private final boolean tryDribble(int mode) {
        if (!canPlayBall()) {
            return false;
        }
        if ((ballFlags & 4) == 0) {
            return false;
        }

        // An absolute anchor becomes relative here. A zero vector has no direction, so no dribble
        // happens.
        int dx = (hasDest) ? (anchorX - posX) : anchorX;
        int dy = (hasDest) ? (anchorY - posY) : anchorY;
        int stretch = 0;
        int thickness = FixedMath.approxLength2(dx, dy);
        if (thickness == 0) {
            return false;
        }
        // With no direction key held, the length comes from the latched coasting: isqrt(2 *
        // rollFriction * speed * latchTicks). Below 38 no dribble happens.
        if ((GameCanvas.heldKeys & 60) == 0) {
            stretch = FixedMath.isqrt(2 * GameSettings.rollFriction * speed * GameCanvas.latchTicks);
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
        // 128 gives a factor of 64, so dx 512 yields kickVelX 128.
        stretch = (stretch << 8) / thickness;
        kickVelX = (dx * stretch) >> 8;
        kickVelY = (dy * stretch) >> 8;
        kickVelZ = 0;
        // Every nearby rival able to play the ball is checked, and those losing on stats[3] start
        // move 10.
        tryAttackNearby(17);
        CameraController.kick(this, false);
        setAction(mode, true);
        return true;
    }


    /**
     * Sums a pull toward the attacking goal point and a push away from each opponent, stops
     * outward pushes near the edges, then nudges the ball that way. Unlike tryDribble it does not
     * change the action.
     */
    private final boolean tryAiDribble() {
        if (!canPlayBall()) {
            return false;
        }
        if ((ballFlags & 4) == 0) {
            return false;
        }
        int dx = 0;
        int dy = 0;
        int goalX = ((side == 0) ? 13440 : -13440);
        int dz;
        int goalDist;
        // Pull towards the goal
        if ((goalDist = FixedMath.approxLength2(dz = goalX - CameraController.posX, CameraController.posY)) != 0) {
            // A pull of about 128 in length: 32768 / goalDist on an 8-bit scale times the offset.
            // Example: a goal 6000 away gives pull 5 and dx 117.
            int pull = 32768 / goalDist;
            dx = (dz * pull) >> 8;
            dy = -((CameraController.posY * pull) >> 8);
        }
        // Push away from the creatures of the other group
        for (int i = 11 - spriteBase, end = i + 11; i != end; i++) {
            Creature sprite = GameSettings.footballers[i];
            int ox = sprite.posX - posX;
            int oy = sprite.posY - posY;
            int squared;
            if ((squared = ((ox * ox) + (oy * oy)) >> 8) != 0) {
                int push = 131072 / squared;
                dx -= (ox * push) >> 8;
                dy -= (oy * push) >> 8;
            }
        }
        // The goal and edge tests use the ball position, while the opponent offsets use this
        // unit's position.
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
        // Backward gets 64. Forward gets 128, or 176 at speed 109 or more.
        int stretch = (((dx) * FixedMath.cos(heading)) + ((dy) * FixedMath.sin(heading))) < 0 ? 64 : (speed < 109 ? 128 : 176);
        stretch = (stretch << 8) / length;
        kickVelX = (dx * stretch) >> 8;
        kickVelY = (dy * stretch) >> 8;
        kickVelZ = 0;
        tryAttackNearby(17);
        CameraController.kick(this, false);
        return true;
    }


    /**
     * Chooses a tackle move against the opposing carrier. It fails if there is none, if the
     * carrier is on this side, if this side's interceptStats[5] is 1, if the ball is already
     * playable, if the unit has role bit 0, or if the ball is not ahead.
     */
    private final boolean tryBlockOpponent(int mode) {
        if ((GameSettings.ballHolder == null)) {
            return false;
        }
        if (GameSettings.ballHolder.side == side) {
            return false;
        }
        if (GameSettings.interceptStats[this.side][5] == 1) {
            return false;
        }
        if ((this.ballFlags & 4) != 0) {
            return false;
        }
        if ((this.formationRole & 1) != 0) {
            return false;
        }
        if ((this.ballFlags & 1) == 0) {
            return false;
        }
        // When the ball lies ahead within the wide cone where the cosine is above 1/8, the heading
        // snaps straight at it and velocity is rebuilt at the same speed.
        if ((FixedMath.cos(heading) * toBallX + FixedMath.sin(heading) * toBallY) > ((ballDistance << 5))) {
            heading = FixedMath.angle(toBallX, toBallY);
            velX = ((FixedMath.cos(heading) * speed) >> 8);
            velY = ((FixedMath.sin(heading) * speed) >> 8);
        }
        // Facing against the carrier's heading, or being 540 or more from the ball, gives the
        // straight slide 23.
        if ((FixedMath.cos(heading) * FixedMath.cos(GameSettings.ballHolder.heading)) + ((FixedMath.sin(heading) * FixedMath.sin(GameSettings.ballHolder.heading))) <= 0) {
            this.startMove(38, 23, mode);
            return true;
        }
        if (ballDistance >= 135 * 4) {
            this.startMove(38, 23, mode);
            return true;
        }
        int xx, yy;
        xx = (GameSettings.ballHolder.posX - posX);
        yy = (GameSettings.ballHolder.posY - posY);
        // The cross-product sign tells which side of the heading the carrier is on, which picks input
        // 25 or 24.
        if (FixedMath.cos(heading) * yy < FixedMath.sin(heading) * xx) {
            this.startMove(38, 25, mode);
            return true;
        } else {
            this.startMove(38, 24, mode);
            return true;
        }
    }


    /**
     * For the AI side only. It needs the opposing interceptStats[5] nonzero, the ball within 540
     * and at most 72 high, the post-touch wait over, a stats[2] roll, and the ball ahead within
     * the same cone that tryBlockOpponent snaps inside.
     */
    private final boolean tryGuard() {
        if (side == GameSettings.playerSide) {
            return false;
        }
        if (GameSettings.interceptStats[1 - this.side][5] == 0) {
            return false;
        }
        if ((ballDistance > 135 * 4)) {
            return false;
        }
        if ((CameraController.posZ > 18 * 4)) {
            return false;
        }
        // Waits until teamSkills[side][11] frames have passed since lastTouchTick.
        if ((lastTouchTick + GameSettings.teamSkills[this.side][11]) > GameCanvas.frameCounter) {
            return false;
        }
        if (!rollChance(2)) {
            return false;
        }
        if ((FixedMath.cos(heading) * toBallX + FixedMath.sin(heading) * toBallY) < ((ballDistance << 5))) {
            return false;
        }
        return tryBlockOpponent(15);
    }


    /**
     * Makes target start move 10 when it is a live rival able to play the ball, within 480, not
     * role bit 0, not already in a contact move, and not stronger on stats[3] in steps of 4.
     */
    private final boolean tryAttackRival(Creature target, int mode) {
        if ((target == null) || (target.side == side) || ((target.ballFlags & 4) == 0) || (target.inactive)) {
            return false;
        }

        // Rivals with formationRole bit 0 set, or already running action 38 with one of these actions,
        // are left alone.
        if (((target.formationRole & 1) != 0)
                || ((target.currentAction == 38) && ((target.subAction == 10) || (target.subAction == 14) || (target.subAction == 23) || (target.subAction == 24) || (target.subAction == 25)))) {
            return false;
        }
        if (FixedMath.approxLength2(target.posX - posX, target.posY - posY) > 15 * 32) {
            return false;
        }
        // Stats compare in steps of 4. This unit at 12 against 15 ties at 3 and still wins.
        if ((stats[3] >> 2) < (target.stats[3] >> 2)) {
            return false;
        }
        target.startMove(38, 10, mode);
        return true;
    }


    private final boolean tryAttackNearby(int mode) {
        boolean hitAny = false;
        int offset = 11 - spriteBase;
        // Every live rival is tried, so one call can knock down several.
        for (int i = offset, end = 11 + i; i != end; i++) {
            Creature sprite;
            sprite = GameSettings.footballers[i];
            if (sprite.inactive) {
                continue;
            }
            if (!tryAttackRival(sprite, mode)) {
                continue;
            }
            hitAny = true;
        }

        return hitAny;
    }


    private final boolean tryPursue(int mode) {
        if (GameSettings.ballHolder == null) {
            return false;
        }
        if (GameSettings.ballHolder.side == side) {
            return false;
        }
        if ((GameSettings.ballHolder.ballFlags & 2) == 0) {
            return false;
        }
        if ((CameraController.posZ > 18 * 4)) {
            return false;
        }
        if ((ballFlags & 1) == 0) {
            return false;
        }
        // Within 420 with the ball ahead inside cos(42), the unit turns straight at it, rebuilds
        // velocity and starts move 22.
        if ((ballDistance < 420)
                && (FixedMath.cos(heading) * toBallX + FixedMath.sin(heading) * toBallY) > ((FixedMath.cos(42) * ballDistance))) {
            heading = FixedMath.angle(toBallX, toBallY);
            velX = ((FixedMath.cos(heading) * speed) >> 8);
            velY = ((FixedMath.sin(heading) * speed) >> 8);
            startMove(38, 22, mode);
            return true;
        }
        return false;
    }


    private final boolean tryAdvance() {
        // The stats[2] roll gates the pursuit.
        if (!rollChance(2)) {
            return false;
        }
        // Pursuit happens when this unit can play the ball, when nobody holds it, or when the
        // holder is stopped.
        if (((ballFlags & 4) != 0)
                || (GameSettings.ballHolder == null)
                || (GameSettings.ballHolder.speed <= 0)) {
            return tryPursue(15);
        }
        return false;
    }


    private final boolean tryKeeperCatch() {
        if (GameSettings.lastKicker != null) {
            // A ball last kicked by this side is never caught or blocked.
            if (GameSettings.lastKicker.side == side) {
                return false;
            }
        }
        // Each predictAhead call overwrites traceX/Y/Z, so each band test reads the trace right
        // after its own sample. Bands map to inputs: 142..428 gives 28, up to 142 gives 27, above
        // 428 to 571 gives 30, and above 571 to 713 gives 31. Each also needs the point within
        // 240.
        CameraController.predictAhead(2);
        if (CameraController.traceZ <= 428 && CameraController.traceZ >= 142) {
            if (FixedMath.approxLength2(posX - CameraController.traceX, posY - CameraController.traceY) < 240) {
                // Move 28 returns to action 35. The later checks reuse the trace after a new
                // predictAhead, so only the band tested right after each call counts.
                startMove(38, 28, 35);
                return true;
            }
        }
        CameraController.predictAhead(4);
        if (CameraController.traceZ <= 142) {
            if (FixedMath.approxLength2(posX - CameraController.traceX, posY - CameraController.traceY) < 240) {
                startMove(38, 27, 35);
                return true;
            }
        }
        CameraController.predictAhead(2);
        if (CameraController.traceZ > 428 && CameraController.traceZ <= 571) {
            if (FixedMath.approxLength2(posX - CameraController.traceX, posY - CameraController.traceY) < 240) {
                startMove(38, 30, 35);
                return true;
            }
        }
        CameraController.predictAhead(6);
        if (CameraController.traceZ > 571 && CameraController.traceZ <= 713) {
            if (FixedMath.approxLength2(posX - CameraController.traceX, posY - CameraController.traceY) < 240) {
                startMove(38, 31, 35);
                return true;
            }
        }

        return false;
    }


    /**
     * Every dive tick: projects two flightTable points of the current frame to the pitch, puts the
     * trace at their midpoint, and tests whether the ball lies between them within
     * teamSkills[side][16]. mode receives the move's elapsed tick.
     */
    private final void tryCatchBall(int mode) {
        int frame = animation.frame;
        int offset = 0;
        int row;
        // pose 0 and 1 share row 0, pose 2 uses row 1, and 3 and 4 share row 2.
        if (pose == 0) {
            row = pose;
        } else if (pose < 4) {
            row = pose - 1;
        } else {
            row = pose - 2;
        }
        // Sequences 56 to 59 pick the same four blocks as lookupAimOffset. Any other sequence
        // leaves offset 0.
        if (animation.getSequence() == 58) {
            offset = 288 + row * 60 + frame * 6;
        } else if (animation.getSequence() == 57) {
            offset = 108 + row * 60 + frame * 6;
        } else if (animation.getSequence() == 59) {
            offset = 612 + row * 48 + frame * 6;
        } else if (animation.getSequence() == 56) {
            offset = 468 + row * 48 + frame * 6;
        }
        int upper = offset + 3;
        int upperX = GameSettings.flightTable[upper];
        byte upperY = GameSettings.flightTable[upper + 1];
        byte upperZ = GameSettings.flightTable[upper + 2];
        int lower = offset + 0;
        int lowerX = GameSettings.flightTable[lower];
        byte lowerY = GameSettings.flightTable[lower + 1];
        byte lowerZ = GameSettings.flightTable[lower + 2];
        if (side == 1) {
            upperX = -upperX;
            lowerX = -lowerX;
        }
        // Map both reference points of the current frame into pitch coordinates
        int upperHeight = (upperZ << 16) / 3672;
        int upperGroundY = posY + (upperY * -38101 << 8) / (upperY * 209 + 62199664 >> 8);
        int upperGroundX = posX + upperX * (upperGroundY * 209 + 9753856) / 420268;
        int lowerHeight = (lowerZ << 16) / 3672;
        int lowerGroundY = posY + (lowerY * -38101 << 8) / (lowerY * 209 + 62199664 >> 8);
        int lowerGroundX = posX + lowerX * (lowerGroundY * 209 + 9753856) / 420268;
        CameraController.traceX = (upperGroundX + lowerGroundX) >> 1;
        CameraController.traceY = (upperGroundY + lowerGroundY) >> 1;
        CameraController.traceZ = (upperHeight + lowerHeight) >> 1;

        // Both dot products being positive means the ball projects between the two points, checked
        // before the sphere test with radius teamSkills[side][16].
        if ((((CameraController.posX - lowerGroundX) * (upperGroundX - lowerGroundX)) + ((CameraController.posY - lowerGroundY) * (upperGroundY - lowerGroundY)) + ((CameraController.posZ - lowerHeight) * (upperHeight - lowerHeight))) > 0) {
            if ((((CameraController.posX - upperGroundX) * (lowerGroundX - upperGroundX)) + ((CameraController.posY - upperGroundY) * (lowerGroundY - upperGroundY)) + ((CameraController.posZ - upperHeight) * (lowerHeight - upperHeight))) > 0) {
                if (FixedMath.sphereIntersectsLine(lowerGroundX, lowerGroundY, lowerHeight,
                        upperGroundX, upperGroundY, upperHeight,
                        CameraController.posX,
                        CameraController.posY,
                        CameraController.posZ, GameSettings.teamSkills[side][16])) {

                    // A ball faster than 288, or dive moves 32 and 33 before tick 11, is deflected
                    // rather than caught.
                    if (((subAction == 33) || (subAction == 32)) && (mode < 11) || (FixedMath.approxLength3(CameraController.velX, CameraController.velY, CameraController.velZ) > 288)) {
                        // Deflect the ball instead of holding it
                        int x = upperGroundX - lowerGroundX;
                        int y = upperGroundY - lowerGroundY;
                        int force = FixedMath.approxLength2(CameraController.velX, CameraController.velY);
                        int angle = FixedMath.angle(x, y);
                        // The deflection turns 32 units off the segment direction on a side chosen
                        // by sequence and team, at half the horizontal speed. velZ is left
                        // unchanged.
                        angle = ((animation.getSequence() == 58) || (animation.getSequence() == 59)) ^ (side == 1) ? angle - 32 : angle + 32;
                        CameraController.velX = (FixedMath.cos(angle) * (force >> 1)) >> 8;
                        CameraController.velY = (FixedMath.sin(angle) * (force >> 1)) >> 8;
                        GameSettings.ballHolder = this;
                        return;
                    }
                    // A catch makes this unit the holder and snaps the stopped ball to the segment
                    // midpoint.
                    CameraController.holder = this;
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


    private final boolean tryKeeperDive() {
        // Skipped unless CameraController.reachesGoal(30) holds.
        if (!CameraController.reachesGoal(15 * 2)) {
            return false;
        }
        // Side 0 must face +x and side 1 -x.
        if ((side == 0) && (FixedMath.cos(heading) < 0)) {
            return false;
        }
        if (side == 1 && FixedMath.cos(heading) > 0) {
            return false;
        }
        int cx, cy;
        // Within the strip between x ±12032 and the line, and |y| < 2345, the reach line is fixed
        // at angle 64. Elsewhere it is the heading turned by 64.
        if (((side == 0) && (posX < -12032) && (posX > -13440))
                || (side == 1 && (posX > 12032) && (posX < 13440))) {
            if ((posY < 2345) && (posY > -2345)) {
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
        int[] crossing = new int[3];
        int bx = -1;
        // Find the first segment of the ball's path crossed by the creature's reach direction
        CameraController.predictAhead(0);
        int prevX = CameraController.traceX;
        int prevY = CameraController.traceY;
        int prevZ = CameraController.traceZ;
        int step = 0;
        while (step < 15) {
            CameraController.predictAhead(step + 1);
            int nextX = CameraController.traceX;
            int nextY = CameraController.traceY;
            int nextZ = CameraController.traceZ;
            if (!FixedMath.lineCrossesSegment(prevX, prevY, nextX, nextY, posX, posY, cx, cy)) {
                prevX = nextX;
                prevY = nextY;
                prevZ = nextZ;
                step++;
                continue;
            }
            crossing[0] = (prevX + nextX) >> 1;
            crossing[1] = (prevY + nextY) >> 1;
            crossing[2] = (prevZ + nextZ) >> 1;
            bx = step;
            break;
        }

        if (bx == -1) {
            return false;
        }

        int toCrossX = crossing[0] - posX;
        int toCrossY = crossing[1] - posY;
        int reach = FixedMath.approxLength2(toCrossX, toCrossY);
        int stepX = posX;
        int stepY = posY;
        if (reach != 0) {
            // stepX/stepY is how far the creature moves in bx segments at teamSkills[side][13]
            // each. A crossing closer than that is rejected: stat 100 and bx 4 give 400, so a
            // crossing 300 away fails.
            int advance = (GameSettings.teamSkills[side][13] << 8) * bx / reach;
            stepX += (toCrossX * advance) >> 8;
            stepY += (toCrossY * advance) >> 8;
        }

        // A crossing beyond x ±13440, or nearer than 240, is rejected.
        if ((crossing[0] > 13440) || (crossing[0] < -13440)) {
            return false;
        }
        if (reach < 240) {
            return false;
        }
        if (reach < FixedMath.approxLength2(posX - stepX, posY - stepY)) {
            return false;
        }

        int angle = FixedMath.angle(toCrossX, toCrossY);
        // mirrored picks the left or right dive and is flipped for side 0.
        boolean mirrored = (side == 0) ^ (FixedMath.sin(angle - heading) < 0);
        int dirX = FixedMath.cos(angle);
        int dirY = FixedMath.sin(angle);
        int absX;
        if (dirX >= 0) {
            absX = dirX;
        } else {
            absX = -dirX;
        }
        int quadrant;
        // The direction from unit to crossing maps to quadrant 1, 2 or 3, and so to table row 0, 1
        // or 2.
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
        int dirRow;
        if (quadrant == 0) {
            dirRow = quadrant;
        } else if (quadrant < 4) {
            dirRow = quadrant - 1;
        } else {
            dirRow = quadrant - 2;
        }
        int walkX = posX;
        int walkY = posY;
        int bestDiff = 8388607;
        int bestStep = -1;
        int aimDistance = -1;
        int crossDistance = -1;
        boolean lofted = false;
        // Ground dives test frames 0 to 9 and lofted dives frames 4 to 9. A frame counts when its
        // reach passes the crossing, and the one with the nearest height wins. Lofted frames must
        // also stay below the crossing height.
        for (step = 0; step < 10; step++) {
            int index = 60 + dirRow * 16 + step;
            walkX += (GameSettings.flightTable[index] * dirX) >> 8;
            walkY += (GameSettings.flightTable[index] * dirY) >> 8;
            int[] aimPoint = lookupAimOffset(step >> 1, walkX, walkY, mirrored, false);
            if ((FixedMath.approxLength2(posX - aimPoint[0], posY - aimPoint[1]) > FixedMath.approxLength2(posX - crossing[0], posY - crossing[1]))
                    && (FixedMath.abs(aimPoint[2] - crossing[2]) < bestDiff)) {
                aimDistance = FixedMath.approxLength2(aimPoint[0] - posX, aimPoint[1] - posY);
                crossDistance = FixedMath.approxLength2(crossing[0] - posX, crossing[1] - posY);
                lofted = false;
                bestStep = step;
                bestDiff = FixedMath.abs(aimPoint[2] - crossing[2]);
            }
        }
        int loftX = posX;
        int loftY = posY;
        for (step = 4; step < 10; step++) {
            int index = 0 + dirRow * 20 + step;
            loftX += (GameSettings.flightTable[index] * dirX) >> 8;
            loftY += (GameSettings.flightTable[index] * dirY) >> 8;
            int[] aimPoint = lookupAimOffset(step >> 1, loftX, loftY, mirrored, true);
            if ((FixedMath.approxLength2(posX - aimPoint[0], posY - aimPoint[1]) > FixedMath.approxLength2(posX - crossing[0], posY - crossing[1]))
                    && (crossing[2] > aimPoint[2])
                    && (FixedMath.abs(aimPoint[2] - crossing[2]) < bestDiff)) {
                aimDistance = FixedMath.approxLength2(aimPoint[0] - posX, aimPoint[1] - posY);
                crossDistance = FixedMath.approxLength2(crossing[0] - posX, crossing[1] - posY);
                bestStep = step;
                lofted = true;
                bestDiff = FixedMath.abs(aimPoint[2] - crossing[2]);
            }
        }

        // bestStep stays -1 when no step qualified, so this test also rejects that case.
        if (bx >= bestStep) {
            return false;
        }

        targetHeading = angle;
        if (aimDistance != -1) {
            // Example: crossing 300 away and the chosen frame's reach 400 gives 192, so every step
            // is cut to three quarters and the frame lands on the crossing.
            diveStepScale = (crossDistance << 8) / aimDistance;
        }
        if (lofted) {
            if (mirrored) {
                startMove(38, 33, 38);
            } else {
                startMove(38, 32, 38);
            }
        } else if (mirrored) {
            startMove(38, 34, 38);
        } else {
            startMove(38, 35, 38);
        }
        return true;
    }


    /**
     * Starts move 13 against an opposing last kicker whose target is within 960. It needs a low
     * ball, a unit within y ±3753 deep in its own end, and the point six rival steps ahead of the
     * ball to be in front and within six of this unit's own steps.
     */
    private final boolean tryBlockPass() {
        Creature rival;
        if ((rival = GameSettings.lastKicker) == null) {
            return false;
        }
        if (rival.side == side) {
            return false;
        }
        if ((rival.ballFlags & 2) == 0) {
            return false;
        }
        if ((CameraController.posZ > 142)) {
            return false;
        }
        if ((posY > 3753)
                || (posY < -3753)) {
            return false;
        }
        if ((side == 0) && (posX > -10624)) {
            return false;
        }
        if ((side == 1) && (posX < 10624)) {
            return false;
        }
        int dx = (CameraController.posX + ((rival.velX * 6)) - posX),
                dy = (CameraController.posY + ((rival.velY * 6)) - posY),
                ix = (6 * velX),
                iy = (6 * velY);
        if (((dx * FixedMath.cos(heading)) + (dy * FixedMath.sin(heading))) < 0) {
            return false;
        }
        if (FixedMath.approxLength2(dx, dy) > FixedMath.approxLength2(ix, iy)) {
            return false;
        }
        // Passing 38 as the return action keeps the current action as fallback.
        startMove(38, 13, 38);
        return true;
    }


    private final boolean tryKeeperPlay() {
        if (GameSettings.eventFlags != 0) {
            return false;
        }
        // Acts only while the ball is in this side's half: x below 0 for side 0.
        if (((CameraController.posX < 0) ^ (side == 0))) {
            return false;
        }
        if ((posY < 3753)
                && (posY > -3753)
                && ((posX > 10624) || (posX < -10624))) {
            if ((GameSettings.lastKicker == null) || (GameSettings.lastKicker.side != side)) {
                // Inside the box strip, against a ball not last played by this side, it tries
                // catch, dive and block in that order.
                if (tryKeeperCatch() || tryKeeperDive() || tryBlockPass()) {
                    return true;
                }
            }
        }
        // Tier 2 makes this a strict loft (peak 1100, cap 400) to a teammate with a clear line,
        // returning to action 32.
        if (tryPassToTeammate(1100, 400, 2, 32)) {
            return true;
        }
        // A clearance while facing forward is tried when the own side holds the ball but loses the
        // interceptor race, or when the unit has left the deep area (x ±11136, y ±4649).
        if (((GameSettings.interceptors[1 - side] != null) && (GameSettings.interceptors[side] != null)
                && (GameSettings.ballHolder != null) && (GameSettings.ballHolder.side == side)
                && ((GameSettings.interceptStats[side][3] < GameSettings.interceptStats[1 - side][3])
                || ((GameSettings.interceptStats[side][3] == 40) && (GameSettings.interceptStats[side][4] < GameSettings.interceptStats[1 - side][4])))
                || ((side == 0) && (posX > -11136))
                || ((side == 1) && (posX < 11136))
                || (posY > 4649)
                || (posY < -4649))
                && (((side == 0) && (FixedMath.cos(heading) > 0)) || ((side == 1) && (FixedMath.cos(heading) < 0)))) {
            if (tryClearance(32)) {
                return true;
            }
        }
        // Otherwise it dribbles only deep in its own end, within |y| < 5161.
        if (!(((side == 0) && (posX < -10624))
                || ((side == 1) && (posX > 10624)))) {
            return false;
        }
        if ((posY < 5161)
                && (posY > -5161)) {
            return tryAiDribble();
        }
        return false;
    }


    private final boolean rollChance(int mode) {
        // The chance is 1 in 4 - stats[mode] / 4 for stats 0 to 15. Stats 0..3 give 1 in 4, and
        // 12..15 always succeed.
        return (FixedMath.nextRandom(4 - (stats[mode] >> 2)) == 0) ? true : false;
    }


    private final void updateEnergy(int seed) {
        // The signed change comes first, then the bias term below, then the clamp to 0..65536.
        stamina += (seed * GameSettings.energyRate);
        // This term uses the absolute change, so a positive energyBias entry boosts gains and
        // softens losses. With a change of -1000 and an entry of 64, stamina drops by 750, while
        // +1000 adds 1250.
        stamina += (FixedMath.abs((seed * GameSettings.energyRate)) * (GameSettings.energyBias[side][kindCode])) >> 8;
        if (stamina < 0) {
            stamina = 0;
            return;
        }
        if (stamina > 1 << 16) {
            stamina = 1 << 16;
        }
    }


    public static final void regenAll(int scale) {
        int gain;
        // The work sits in the for-update clause. The condition has already decremented i, so
        // every index from length - 1 down to 0 is updated exactly once. Example: scale 2 with a
        // energyBias entry of 0 adds 2 * 5 * 256 = 2560. Only the 65536 cap is applied here.
        for (int i = GameSettings.footballers.length; i-- > 0; gain = (scale * 5) * (256 + (GameSettings.energyBias[GameSettings.footballers[i].side][GameSettings.footballers[i].kindCode])),
                GameSettings.footballers[i].stamina = (FixedMath.min((1 << 16), GameSettings.footballers[i].stamina + gain)));
    }
    public final void draw(int x, int y) {
        // Layers 1..5 are drawn first, then the held-ball layer 6 only while this unit holds the
        // ball, then layer 7 on top, and the extra last layer only for role bit 0 units.
        this.animation.drawLayers(x, y, 1, 6);
        if (this.placeHeldBall(true)) {
            this.animation.drawFrame(x, y, 6, true);
        }
        this.animation.drawFrame(x, y, 7, true);
        if ((this.formationRole & 1) != 0) {
            this.animation.drawFrame(x, y, this.animation.layerCount - 1, true);
        }
        if (!GameSettings.matchPaused) {
            // Animation advances during drawing, so updateOffscreen must tick units that are not
            // drawn.
            this.animation.advanceFrame();
        }
        int frame;
        // The overlay is drawn only for the banner or focus creature; the parity of offsideFlags picks
        // frame 5 or 10.
        if (GameSettings.showUserMarker && this == GameSettings.userPlayer) {
            frame = 0;
        } else if (GameSettings.showTargetMarker && this == GameSettings.userPassTarget) {
            if ((this.offsideFlags & 1) == 0) {
                frame = 5;
            } else {
                frame = 10;
            }
        } else {
            return;
        }
        GameCanvas.drawRegionAligned(GameCanvas.graphics, GameSettings.arrowStripImage, 0, frame, 8, 5, 0, x, y - 32, 17);
    }


    public final void updateOffscreen() {
        // Keeps the ball on a held unit and the animation ticking when the unit is not drawn.
        this.placeHeldBall(false);
        if (!GameSettings.matchPaused) {
            this.animation.advanceFrame();
        }
    }


    /**
     * While this unit holds the ball, places the ball at layer 6 of the current frame. Returns
     * false and releases the hold when the frame has no layer 6 image.
     */
    private final boolean placeHeldBall(boolean snap) {
        if (CameraController.holder != this) {
            return false;
        }
        if (this.animation.getClipWidth(6) == 0) {
            CameraController.holder = null;
            // With snap, the released ball is projected and rendered at its own position, because
            // draw will skip layer 6.
            if (snap) {
                GameSettings.project(CameraController.posX, CameraController.posY, CameraController.posZ, GameSettings.mirrored);
                CameraController.render(GameSettings.projectedX, GameSettings.projectedY);
            }
            return false;
        } else {
            // Move the camera by the projected offset of the sprite's sixth layer
            int offX = (this.animation.getOffsetX(6) << 1) + this.animation.getClipWidth(6);
            int offY = (this.animation.getOffsetY(6) << 1) + this.animation.getClipHeight(6);
            int depth;
            // Layer offsets are doubled and the clip size added before the projection. mirrored
            // flips the x shift.
            int scale = ((depth = (CameraController.posZ * 3672 >> 8) + (offY << 7)) * -38101) / (depth * 209 + 62199664 >> 8);
            int shift = offX * (scale * 209 - -9753856) / 840536;
            if (GameSettings.mirrored) {
                CameraController.posX = this.posX - shift;
            } else {
                CameraController.posX = this.posX + shift;
            }
            CameraController.posY = this.posY + scale;
            return true;
        }
    }


    public final void drawShadow(int x, int y) {
        // The shadow frame offset is taken from pose before layer 0 is drawn.
        this.animation.computeFrameOffset(this.pose);
        this.animation.drawFrame(x, y, 0, true);
    }


    /**
     * Sets pose from the heading and the horizontal flip flag. Sequences in three bit masks are
     * held to, or barred from, the steeper poses.
     */
    public final void chooseView() {
        // During walk-out before the third waypoint the unit is always shown in pose 0.
        if (this.currentAction == 12 && this.routeStep <= 2) {
            this.pose = 0;
            return;
        }
        int cosT = FixedMath.cos(this.heading);
        int sinT = FixedMath.sin(this.heading);
        // One bit per sequence number, tested against masks A, B and C.
        long bits = 1L << this.animation.getSequence();
        int hasA = (bits & 0x1FE980B800000000L) != 0L ? 1 : 0;
        int hasB = (bits & 0x8E0C0C00000000L) != 0L ? 1 : 0;
        int hasC = (bits & 0xC0400C00000L) != 0L ? 1 : 0;
        int half = FixedMath.abs(cosT);
        // Positive sine gives poses 2 to 4 and negative sine poses 2 to 0. The view moves one step
        // at |sin| >= |cos| / 2 and again at |sin| >= 2|cos|.
        if (sinT >= 0) {
            if (sinT >= half >> 1 && hasB == 0 || hasC != 0) {
                if (sinT >= half << 1 && hasA == 0 || hasB != 0) {
                    pose = 4;
                    // In poses 4 and 0, sequences outside this mask are never flipped.
                    if ((bits & 0x3C3F378000L) == 0L) {
                        animation.flags = 0;
                        return;
                    }
                } else {
                    pose = 3;
                }
            } else {
                pose = 2;
            }
        } else if (sinT <= -(half >> 1) && hasB == 0 || hasC != 0) {
            if (sinT <= -(half << 1) && hasA == 0 || hasB != 0) {
                pose = 0;
                if ((bits & 0x3C3F378000L) == 0L) {
                    animation.flags = 0;
                    return;
                }
            } else {
                pose = 1;
            }
        } else {
            pose = 2;
        }
        // Facing +x draws unflipped unless the whole scene is mirrored.
        if ((cosT >= 0) ^ GameSettings.mirrored) {
            animation.flags = 0;
            return;
        }
        animation.flags = 2;
    }


    public final void initModel() {
        int idx;
        // Role bit 0 units use kit index 2 and a nine-layer sprite. Others use their side's kit
        // and eight layers. The model must be rebuilt if bit 0 changes.
        if ((this.formationRole & 1) != 0) {
            idx = 2;
            if (keeperFrames == null && keeperSequences == null) {
                keeperFrames = GameSettings.loadBytes(53046, 19980);
                keeperSequences = GameSettings.loadShorts(73026, 244);
            }
            this.animation = new Sprite(9, keeperFrames, keeperSequences);
            this.animation.setImage(this.animation.layerCount - 1, GameSettings.keeperLayerImage);
            this.animation.setClipTable(this.animation.layerCount - 1, GameSettings.keeperLayerFrames);
        } else {
            idx = this.side;
            if (outfieldFrames == null) {
                outfieldFrames = GameSettings.loadBytes(16734, 36128);
                outfieldSequences = GameSettings.loadShorts(52862, 184);
            }
            this.animation = new Sprite(8, outfieldFrames, outfieldSequences);
        }
        this.animation.anchor = 33;
        int rowIdx = (this.appearance & 0xc) >> 2;
        int colIdx = this.appearance & 3;
        // Only three imagesA entries are used, so value 3 is read as 2.
        if (colIdx >= 3) {
            colIdx = 2;
        }
        this.animation.setImage(0, GameSettings.carImage);
        this.animation.setImage(1, GameSettings.kitImages[idx]);
        this.animation.setImage(2, GameSettings.imagesA[colIdx]);
        this.animation.setImage(3, GameSettings.kitImages[idx]);
        this.animation.setImage(4, GameSettings.imagesB[rowIdx]);
        this.animation.setImage(5, GameSettings.imagesA[colIdx]);
        // Layer 6 carries the camera image whose offsets and source position placeHeldBall reads.
        this.animation.setImage(6, CameraController.image);
        this.animation.setImage(7, GameSettings.imagesA[colIdx]);
        this.animation.setClipTable(0, GameSettings.bytesF);
        this.animation.setClipTable(1, GameSettings.kitFrames[idx]);
        this.animation.setClipTable(2, GameSettings.bytesC);
        this.animation.setClipTable(3, GameSettings.kitFrames[idx]);
        this.animation.setClipTable(4, GameSettings.bytesD);
        this.animation.setClipTable(5, GameSettings.bytesC);
        this.animation.setClipTable(6, CameraController.ballClips);
        this.animation.setClipTable(7, GameSettings.bytesC);
    }


    private final void placeForCorner() {
        // 96 switches off bits 32 and 64, so the ball-distance push and the pitch clamp do not
        // move the unit off its spot.
        this.disabledMoves = 96;
        this.velX = 0;
        this.velY = 0;
        if ((GameSettings.eventFlags & 16) != 0) {
            kickAngle = 80;
        } else {
            kickAngle = 48;
        }
        // eventFlags bit 64 mirrors the angle, and the mask keeps it in 0..255: 48 becomes 208.
        if ((GameSettings.eventFlags & 64) != 0) {
            kickAngle = -kickAngle;
        }
        kickAngle = kickAngle & 255;
        // Stands 512 behind the ball, opposite to kickAngle.
        this.posX = CameraController.posX - (512 * FixedMath.cos(kickAngle) >> 8);
        this.posY = CameraController.posY - (512 * FixedMath.sin(kickAngle) >> 8);
        this.updateTargetVector();
    }


    private final void placeForGoalKick() {
        this.velX = 0;
        this.velY = 0;
        // eventFlags bit 16 puts the unit 960 to the left facing +x (angle 0). Otherwise it stands
        // 960 to the right facing -x (128).
        if ((GameSettings.eventFlags & 16) != 0) {
            this.posX = CameraController.posX - 960;
            kickAngle = 0;
        } else {
            this.posX = CameraController.posX + 960;
            kickAngle = 128;
        }
        this.posY = CameraController.posY;
        this.updateTargetVector();
    }


    private final void placeForKickoff() {
        // -1 suppresses every movement behaviour until an exit handler restores 0.
        this.disabledMoves = -1;
        this.velX = 0;
        this.velY = 0;
        if (this.side == 0) {
            this.posX = -160;
            this.heading = 0;
        } else {
            this.posX = 160;
            this.heading = 128;
        }
        this.posY = 0;
        this.updateTargetVector();
    }


    private final void placeAtHome() {
        this.posX = this.baseX + FixedMath.nextRandom(128) - 64;
        this.posY = this.baseY + FixedMath.nextRandom(128) - 64;
        this.velX = 0;
        this.velY = 0;
        int mask;
        // disabledMoves acts as a bit mask through ~disabledMoves: at -1 the mask is always 0 and the push never
        // happens; at 0 every bit of mode | teamMoveFlags passes.
        if (((mask = (this.moveFlags | teamMoveFlags[this.side]) & (~this.disabledMoves)) & 0x20) != 0 && FixedMath.approxLength2(this.posX, this.posY) < keepAwayRadius[this.side]) {
            if (this.side == 0) {
                this.posX = -keepAwayRadius[this.side];
            } else {
                this.posX = keepAwayRadius[this.side];
            }
        }
        this.updateTargetVector();
        this.heading = FixedMath.angle(this.toBallX, this.toBallY);
    }


    private final void placeForThrowIn() {
        this.disabledMoves = -1;
        this.velX = 0;
        this.velY = 0;
        this.posX = CameraController.posX;
        this.posY = CameraController.posY;
        this.updateTargetVector();
        // Handing the camera to this creature makes placeHeldBall drive the camera from layer 6 on
        // later frames.
        CameraController.holder = this;
        // Height 512 is above the 428 limit of updateUserDefend, so a user defender switches to
        // action 2 while the ball stays there.
        CameraController.posZ = 512;
        // eventFlags bit 0 selects +y (64), otherwise -y. facePoint then aims 256 in the same
        // direction.
        if ((GameSettings.eventFlags & 1) != 0) {
            this.heading = 64;
        } else {
            this.heading = -64;
        }
        if ((GameSettings.eventFlags & 1) != 0) {
            this.facePoint(this.posX, this.posY + 256);
        } else {
            this.facePoint(this.posX, this.posY - 256);
        }
    }


    public final void placeNearBall(int dx, int dy) {
        this.posX = CameraController.posX + dx;
        this.posY = CameraController.posY;
        // dy is applied toward y 0: a ball at negative y gives posY + dy, and otherwise posY - dy.
        if (this.posY < 0) {
            this.posY += dy;
        } else {
            this.posY -= dy;
        }
        this.updateTargetVector();
    }


    private final void enterUserOnBall() {
        this.moveFlags = 1;
    }


    private final void updateUserOnBall() {
        int tw;
        // Any creature other than the banner sprite is sent to action 32, 16 or 17, chosen by
        // formationRole bit 0 and by whether its side is active. The same prologue opens updateUserDefend and
        // updateUserOffBall.
        if (GameSettings.userPlayer != this) {
            if ((this.formationRole & 1) != 0) {
                this.setAction(32, true);
                return;
            }
            if (GameSettings.activeSide == this.side) {
                this.setAction(16, true);
                return;
            }
            this.setAction(17, true);
            return;
        }
        // Outside state 3 the unit gives up control when the other side becomes active or the ball
        // leaves 960 ahead.
        if (GameSettings.currentState != 3) {
            if (GameSettings.activeSide != this.side) {
                this.setAction(1, true);
                return;
            }
            if ((this.ballFlags & 2) == 0) {
                this.setAction(2, true);
                return;
            }
        }
        // Mask -1 allows every input mode.
        this.updateKickInput(-1);
        this.applyManualTurn();
        this.updateUserSpeed();
        // In state 3 only controlMode is set; the attack and anchor steps are skipped.
        if (GameSettings.currentState == 3) {
            controlMode = 1;
            return;
        }
        // The current action is passed as the return action, so the unit comes back to action 0
        // after the kick.
        if (this.tryInputKick(this.currentAction)) {
            return;
        }
        tw = this.toBallY;
        // Fires only when controlMode is 512 and (shotX, shotY) points against the heading by more than
        // distance * NARROW_CONE_COS. The aim then shifts 120 away from the side shotY lies on.
        if (controlMode == 512 && shotX * FixedMath.cos(this.heading) + (shotY) * FixedMath.sin(this.heading) < -(shotDistance * NARROW_CONE_COS)) {
            if (shotY > 0) {
                tw -= 120;
            } else {
                tw += 120;
            }
            if (this.side == 0) {
                this.facePoint(13440, 0);
            } else {
                this.facePoint(-13440, 0);
            }
            // Clearing bit 4 keeps updateMovement this tick from treating the ball as under
            // control.
            this.ballFlags &= -5;
        }
        // The anchor is the relative ball vector, with y shifted when the shot adjustment above
        // applied.
        this.setAnchor(this.toBallX, tw, false, false);
    }


    private final void exitUserOnBall() {
        this.faceBall();
    }


    private final void enterUserDefend() {
        // Entering defence drops any one-two or run this side had pending and resets input.
        this.moveFlags = 1;
        this.moveSpeed = 0;
        resetKickInput();
        if (runner != null && runner.side == this.side) {
            runner = null;
        }
        if (returnPassTarget != null && returnPassTarget.side == this.side) {
            returnPassTarget = null;
        }
    }


    private final void updateUserDefend() {
        int tx, ty;
        int disc, hitTime;
        int dx, dy, toHolderX, toHolderY, quadC, off;
        int quadA, quadB;
        if (GameSettings.userPlayer != this) {
            if ((this.formationRole & 1) != 0) {
                this.setAction(32, true);
                return;
            }
            if (GameSettings.activeSide == this.side) {
                this.setAction(16, true);
                return;
            }
            this.setAction(17, true);
            return;
        }
        // placeForThrowIn sets posZ to 512, above this 428 limit, so the next update switches to
        // action 2 unless posZ has been lowered.
        if (CameraController.posZ >= 428) {
            this.setAction(2, true);
            return;
        }
        // A tackle key is a double tap in nightMode or a release of key 2 otherwise. It works only
        // when tryBlockOpponent finds a move.
        if (GameSettings.nightMode && (GameCanvas.doubleTapKeys & 1) != 0
                || !GameSettings.nightMode && (GameCanvas.releasedKeys & 2) != 0) {
            if (this.tryBlockOpponent(2)) {
                controlMode = 1;
                return;
            }
        }
        // With no action key held the unit tries to trap the ball, then steers by latched keys.
        if (GameSettings.nightMode && (GameCanvas.heldKeys & 1) == 0
                || !GameSettings.nightMode && (GameCanvas.heldKeys & 3) == 0) {
            if (tryControlBall(0)) {
                return;
            }
            this.applyManualTurn();
            this.updateUserSpeed();
        } else {
            // While pressing, an opposing carrier within 960 of the ball is tackled if key 2 is
            // held within 540, then pursued, then intercepted.
            if (GameSettings.ballHolder != null && GameSettings.ballHolder.side != this.side && !GameSettings.ballHolder.inactive
                    && (GameSettings.ballHolder.ballFlags & 2) != 0) {
                if (!GameSettings.nightMode && (GameCanvas.heldKeys & 2) != 0
                        && this.ballDistance < 540 && tryBlockOpponent(2)) {
                    return;
                }
                if (tryPursue(2)) {
                    return;
                }
                // Solve for the time at which the opposing carrier can be intercepted
                dx = GameSettings.ballHolder.posX - this.posX;
                dy = GameSettings.ballHolder.posY - this.posY;
                quadA = GameSettings.ballHolder.velX * GameSettings.ballHolder.velX + GameSettings.ballHolder.velY * GameSettings.ballHolder.velY
                        - 15625 >> 8;
                quadB = GameSettings.ballHolder.velX * dx + GameSettings.ballHolder.velY * dy >> 8;
                quadC = dx * dx + dy * dy >> 8;
                // A zero quadA leaves a linear equation; with quadB also zero there is no usable time,
                // so the fallback below is taken.
                if (quadA == 0) {
                    if (quadB != 0) {
                        hitTime = -quadC / quadB;
                    } else {
                        hitTime = -1;
                    }
                } else {
                    // A negative discriminant means no real root. The root picked depends on the
                    // sign of quadA. Integer division truncates toward zero.
                    if ((disc = quadB * quadB - (quadA * quadC << 2)) < 0) {
                        hitTime = -1;
                    } else if (disc == 0) {
                        hitTime = -quadB / (quadA << 1);
                    } else if (quadA > 0) {
                        hitTime = (-quadB + FixedMath.isqrt(disc)) / (quadA << 1);
                    } else {
                        hitTime = (-quadB - FixedMath.isqrt(disc)) / (quadA << 1);
                    }
                }
                // A positive time gives the carrier's future point relative to this unit.
                // Otherwise the plain ball vector is used.
                if (hitTime > 0) {
                    tx = GameSettings.ballHolder.posX + GameSettings.ballHolder.velX * hitTime - this.posX;
                    ty = GameSettings.ballHolder.posY + GameSettings.ballHolder.velY * hitTime - this.posY;
                } else {
                    tx = this.toBallX;
                    ty = this.toBallY;
                }
                toHolderX = GameSettings.ballHolder.posX - this.posX;
                toHolderY = GameSettings.ballHolder.posY - this.posY;
                // The second condition guards the division. The sign of the cross product picks
                // which side to sidestep to. Worked example: ballDistance = 200 gives off = 256, so
                // the shift is the carrier's target vector turned a quarter turn at full length (256
                // >> 8 = 1).
                if (GameSettings.ballHolder.toBallX * toHolderX + GameSettings.ballHolder.toBallY * toHolderY > 0
                        && GameSettings.ballHolder.ballDistance != 0) {
                    off = 51200 / GameSettings.ballHolder.ballDistance;
                    if (GameSettings.ballHolder.toBallX * toHolderY < GameSettings.ballHolder.toBallY * toHolderX) {
                        tx -= GameSettings.ballHolder.toBallY * off >> 8;
                        ty += GameSettings.ballHolder.toBallX * off >> 8;
                    } else {
                        tx += GameSettings.ballHolder.toBallY * off >> 8;
                        ty -= GameSettings.ballHolder.toBallX * off >> 8;
                    }
                }
                this.setAnchor(tx, ty, false, false);
                if ((disc = FixedMath.approxLength2(tx, ty)) < 1024) {
                    // Within 1024 of the point the speed comes from GameSettings.spawnPoints[0];
                    // farther out it is 125.
                    this.moveSpeed = GameSettings.spawnPoints[0];
                } else {
                    this.moveSpeed = 125;
                }
            } else {
                // Without an opposing carrier it traps if possible, else runs at 125 to the
                // intercept point or the ball.
                if (tryControlBall(0)) {
                    return;
                }
                if (GameSettings.interceptors[this.side] == this) {
                    this.setAnchor(GameSettings.interceptStats[this.side][0], GameSettings.interceptStats[this.side][1], true, false);
                } else {
                    this.setAnchor(this.toBallX, this.toBallY, false, false);
                }
                this.moveSpeed = 125;
            }
            // Pressing costs 5 × energyRate stamina per tick, adjusted by the side's bias.
            this.updateEnergy(-5);
        }
    }


    private final void enterUserOffBall() {
        this.moveFlags = 1;
    }


    private final void updateUserOffBall() {
        if (GameSettings.userPlayer != this) {
            if ((this.formationRole & 1) != 0) {
                this.setAction(32, true);
                return;
            }
            if (GameSettings.activeSide == this.side) {
                this.setAction(16, true);
                return;
            }
            this.setAction(17, true);
            return;
        }
        if (GameSettings.currentState == 3) {
            this.setAction(0, true);
            return;
        }
        // When this side's interceptor has role bit 0, the user unit drops to defence (action 1).
        if (GameSettings.interceptors[this.side] != null && (GameSettings.interceptors[this.side].formationRole & 1) != 0) {
            this.setAction(1, true);
            return;
        }
        if (this.tryReturnPass(16)) {
            return;
        }
        // The other side winning the race (interceptStats[5] of 1) with a ball below 428 also
        // switches to defence.
        if (GameSettings.interceptStats[1 - this.side][5] == 1 && CameraController.posZ < 428) {
            this.setAction(1, true);
            return;
        }
        this.updateKickInput(-1);
        // In shot modes the unit faces the sum of the unit vectors toward ball and goal, halfway
        // between them.
        if ((this.ballFlags & 1) != 0 && (controlMode == 256 || controlMode == 512)) {
            int aimX;
            if (this.side == 0) {
                aimX = 13440;
            } else {
                aimX = -13440;
            }
            int ballAngle = FixedMath.angle(CameraController.posX - this.posX, CameraController.posY - this.posY);
            int goalAngle = FixedMath.angle(aimX - this.posX, 0 - this.posY);
            this.facePoint(this.posX + FixedMath.cos(ballAngle) + FixedMath.cos(goalAngle), this.posY + FixedMath.sin(ballAngle) + FixedMath.sin(goalAngle));
        } else {
            this.faceBall();
        }
        // Trapping is allowed only in modes 1, 2, 32 and 256.
        if (controlMode == 1 || controlMode == 2 || controlMode == 32 || controlMode == 256) {
            if (this.tryControlBall(0)) {
                return;
            }
        }
        // 0 as return action brings the unit to action 0 after the kick.
        if (this.tryInputKick(0)) {
            return;
        }
        this.moveSpeed = 125;
        // A direction key pointing away from the ball on either axis sends the unit straight at
        // the ball.
        if (controlMode == 1 && (GameCanvas.heldKeys & 60) != 0) {
            int dx = 0;
            int dy = 0;
            if ((GameCanvas.heldKeys & Creature.keyLeft) != 0) {
                dx = -256;
            } else if ((GameCanvas.heldKeys & Creature.keyRight) != 0) {
                dx = 256;
            }
            if ((GameCanvas.heldKeys & 16) != 0) {
                dy = 256;
            } else if ((GameCanvas.heldKeys & 32) != 0) {
                dy = -256;
            }
            // True when toBallX > 0 and dx >= 0, or toBallX <= 0 and dx < 0; a zero dx counts as
            // non-negative, and likewise for the Y pair.
            if (((this.toBallX > 0 ? 1 : 0) ^ (dx < 0 ? 1 : 0)) != 0
                    || ((this.toBallY > 0 ? 1 : 0) ^ (dy < 0 ? 1 : 0)) != 0) {
                this.setAnchor(CameraController.posX, CameraController.posY, true, true);
                return;
            }
        }
        if (this.tryRetreatToGoal()) {
            return;
        }
        if (GameSettings.interceptors[this.side] == this) {
            this.setAnchor(GameSettings.interceptStats[this.side][0], GameSettings.interceptStats[this.side][1], true, true);
        } else {
            this.setAnchor(CameraController.posX, CameraController.posY, true, true);
        }
    }


    private final void exitUserOffBall() {
        this.faceBall();
    }


    private final void enterUserCorner() {
        // placeForCorner sets the spot, and the anchor then holds it at speed 37.
        this.placeForCorner();
        this.moveFlags = 1;
        this.moveSpeed = 37;
        this.setAnchor(this.posX, this.posY, true, true);
        this.aiTimer = 0;
    }


    private final void updateUserCorner() {
        if ((GameCanvas.heldKeys & Creature.keyLeft) != 0) {
            if (this.posY > 0) {
                // Each branch moves kickAngle by 4 only inside a band set by the quadrant of the
                // creature, so steering cannot swing past those limits.
                if (this.posX < 0 && kickAngle < 192 || this.posX > 0 && kickAngle < 224) {
                    kickAngle += 4;
                }
            } else if (this.posX < 0 && kickAngle > 64 || this.posX > 0 && kickAngle > 32) {
                kickAngle -= 4;
            }
        } else if ((GameCanvas.heldKeys & Creature.keyRight) != 0) {
            if (this.posY > 0) {
                if (this.posX < 0 && kickAngle > 160 || this.posX > 0 && kickAngle > 192) {
                    kickAngle -= 4;
                }
            } else if (this.posX < 0 && kickAngle < 96 || this.posX > 0 && kickAngle < 64) {
                kickAngle += 4;
            }
        }
        // The anchor follows kickAngle, 512 behind the ball.
        this.setAnchor(CameraController.posX - (512 * FixedMath.cos(kickAngle) >> 8),
                CameraController.posY - (512 * FixedMath.sin(kickAngle) >> 8), true, true);
        // While insideRadiusMask is 0 the timer is reloaded to 12. Once it is set, updateKickInput runs on 12
        // more frames (11 down to 0) and then stops until insideRadiusMask clears.
        if (GameSettings.phaseStep >= 3 && GameCanvas.bannerTicks == 0) {
            if (Creature.insideRadiusMask == 0) {
                this.aiTimer = 12;
            } else if (this.aiTimer == 0) {
                return;
            } else {
                --this.aiTimer;
            }
            // Mask 68 allows modes 4 and 64, which queue set-piece kinds 0 and 3.
            this.updateKickInput(68);
            if (controlMode == 4) {
                this.queueSetPieceKick(19, 0);
            } else if (controlMode == 64) {
                this.queueSetPieceKick(19, 3);
            }
        }
    }


    private final void exitUserCorner() {
        this.disabledMoves = 0;
    }


    private final void enterUserKickoff() {
        this.placeForKickoff();
        this.aiTimer = 0;
    }


    private final void updateUserKickoff() {
        if (0 != GameCanvas.bannerTicks) {
            return;
        }
        // Same countdown gate as in updateUserCorner, but reloaded only while all three counters are
        // zero.
        if (Creature.overLineMask == 0 && Creature.insideRadiusMask == 0 && Creature.offPitchMask == 0) {
            this.aiTimer = 12;
        } else if (this.aiTimer == 0) {
            return;
        } else {
            --this.aiTimer;
        }
        // Mask 4 allows only the plain pass.
        this.updateKickInput(4);
        if (controlMode == 4) {
            if (this.side == 0) {
                // The opening kick uses a fixed vector, mirrored for side 1.
                this.kickWithVelocity(43, 106, 0, 24);
            } else {
                this.kickWithVelocity(-43, -106, 0, 24);
            }
        }
    }


    private final void exitUserKickoff() {
        this.disabledMoves = 0;
    }


    private final void enterUserThrowIn() {
        this.placeForThrowIn();
        this.aiTimer = 0;
    }


    private final void updateUserThrowIn() {
        // The thrower keeps facing the user unit it throws to.
        this.faceCreature(GameSettings.userPlayer);
        if (Creature.insideRadiusMask == 0) {
            this.aiTimer = 12;
        } else if (this.aiTimer == 0) {
            return;
        } else {
            --this.aiTimer;
        }
        // Mask 68 allows modes 4 (a short loft to the user unit) and 64 (a charged throw ahead).
        this.updateKickInput(68);
        if (controlMode == 4) {
            this.tryGuard(GameSettings.userPlayer, false, 29);
        } else {
            if (controlMode != 64) {
                return;
            }
            // Speed grows with chargePower: (chargePower * 208) >> 8, so a chargePower of 256 adds 208
            // to 144, giving 352.
            this.kickAhead(712, 144 + (Creature.chargePower * 208 >> 8), 29);
        }
    }


    private final void exitUserThrowIn() {
        resetKickInput();
        this.faceBall();
        this.disabledMoves = 0;
    }


    private final void enterUserThrowReceiver() {
        this.moveFlags = 1;
        // updateThrowSupport reads focusSprite to keep teammates on the far side of the ball from
        // this unit.
        GameSettings.focusSprite = this;
    }


    private final void updateUserThrowReceiver() {
        // State 2 ends the throw and the unit takes over the ball (action 0).
        if (GameSettings.currentState == 2) {
            this.setAction(0, true);
            return;
        }
        if ((GameCanvas.latchedDirections & 60) == 0) {
            this.moveSpeed = 0;
        } else if ((GameCanvas.doubleTapKeys & 60) != 0) {
            this.moveSpeed = 125;
        } else if (this.moveSpeed < 93) {
            this.moveSpeed = 93;
        }
        if ((GameCanvas.latchedDirections & 60) != 0) {
            int dx;
            // Sideways moves are limited to 2560 either side of the ball's x.
            if ((GameCanvas.latchedDirections & Creature.keyLeft) != 0 && this.posX > CameraController.posX - 2560) {
                dx = -256;
            } else if ((GameCanvas.latchedDirections & Creature.keyRight) != 0 && this.posX < CameraController.posX + 2560) {
                dx = 256;
            } else {
                dx = 0;
            }
            int dy;
            if ((GameCanvas.latchedDirections & 32) != 0) {
                dy = -256;
            } else if ((GameCanvas.latchedDirections & 16) != 0) {
                dy = 256;
            } else {
                dy = 0;
            }
            this.setAnchor(dx, dy, false, false);
        }
    }


    private static void exitUserThrowReceiver() {
        GameSettings.focusSprite = null;
    }


    private final void enterUserPenalty() {
        this.disabledMoves = -1;
        this.velX = 0;
        this.velY = 0;
    }


    private final void updateUserPenalty() {
        if (0 != GameCanvas.bannerTicks) {
            return;
        }
        // Mask 512 allows only the shot mode.
        this.updateKickInput(512);
        if (controlMode == 512) {
            // kickTaken is set before the event is queued, so the event sees it already set.
            Creature.kickTaken = true;
            this.queueSetPieceKick(19, 5);
        }
    }


    private final void exitUserPenalty() {
        this.disabledMoves = 0;
    }


    private final void enterUserFreeKick() {
        // 96 disables the ball-distance push and the pitch clamp while the unit lines up.
        this.disabledMoves = 96;
        this.velX = 0;
        this.velY = 0;
        this.moveFlags = 1;
        this.moveSpeed = 37;
        this.setAnchor(this.posX, this.posY, true, true);
        kickAngle = this.heading;
    }


    private final void updateUserFreeKick() {
        int aB1;
        int probeX;
        int cosB, sinB;
        if (this.side == 0) {
            // probeX is the ball's x offset from the end this side attacks.
            probeX = CameraController.posX - 13440;
        } else {
            probeX = CameraController.posX + 13440;
        }
        aB1 = kickAngle;
        // When the ball is closer to the end line than to the touchline, left and right keys turn
        // the approach. Otherwise up and down keys do, reversed for side 1.
        if (CameraController.posY > 0 && FixedMath.abs(probeX) < CameraController.posY) {
            if ((GameCanvas.heldKeys & Creature.keyLeft) != 0) {
                aB1 += 8;
            } else if ((GameCanvas.heldKeys & Creature.keyRight) != 0) {
                aB1 -= 8;
            }
        } else if (CameraController.posY < 0 && FixedMath.abs(probeX) < -CameraController.posY) {
            if ((GameCanvas.heldKeys & Creature.keyLeft) != 0) {
                aB1 -= 8;
            } else if ((GameCanvas.heldKeys & Creature.keyRight) != 0) {
                aB1 += 8;
            }
        } else if (this.side == 0) {
            if ((GameCanvas.heldKeys & 32) != 0) {
                aB1 += 8;
            } else if ((GameCanvas.heldKeys & 16) != 0) {
                aB1 -= 8;
            }
        } else if ((GameCanvas.heldKeys & 32) != 0) {
            aB1 -= 8;
        } else if ((GameCanvas.heldKeys & 16) != 0) {
            aB1 += 8;
        }
        cosB = FixedMath.cos(aB1);
        sinB = FixedMath.sin(aB1);
        // The turned angle is kept only while its direction stays within the cos(32) cone set by
        // this test. Otherwise kickAngle and the anchor are left unchanged this frame.
        if (probeX * cosB + CameraController.posY * sinB < -FixedMath.cos(32) * FixedMath.approxLength2(probeX, CameraController.posY)) {
            // The anchor is 1024 behind the ball along the new angle.
            this.setAnchor(CameraController.posX - (cosB * 1024 >> 8),
                    CameraController.posY - (sinB * 1024 >> 8), true, true);
            kickAngle = aB1;
        }
        if (GameSettings.phaseStep >= 3 && GameCanvas.bannerTicks == 0) {
            // Mask 580 allows modes 4, 64 and 512, which queue kinds 8, 9 and 7.
            this.updateKickInput(580);
            if (controlMode == 4) {
                this.queueSetPieceKick(19, 8);
            } else if (controlMode == 64) {
                this.queueSetPieceKick(19, 9);
            } else if (controlMode == 512) {
                this.queueSetPieceKick(19, 7);
            }
        }
    }


    private final void exitUserFreeKick() {
        this.disabledMoves = 0;
    }


    private final void enterUserGoalKick() {
        this.placeForGoalKick();
        this.moveFlags = 1;
        this.moveSpeed = 37;
        this.setAnchor(this.posX, this.posY, true, true);
    }


    private final void updateUserGoalKick() {
        int kickSine = FixedMath.sin(kickAngle);
        // The sine of kickAngle is held within plus or minus KICK_ANGLE_SINE_LIMIT. The step direction is
        // reversed for side 1, so the same key turns both sides alike on screen.
        if ((GameCanvas.heldKeys & 16) != 0 && kickSine > -KICK_ANGLE_SINE_LIMIT) {
            if (this.side != 0) {
                kickAngle += 4;
            } else {
                kickAngle -= 4;
            }
        } else if ((GameCanvas.heldKeys & 32) != 0 && kickSine < KICK_ANGLE_SINE_LIMIT) {
            if (this.side == 0) {
                kickAngle += 4;
            } else {
                kickAngle -= 4;
            }
        }
        // 240 × cos >> 6 equals 960 × cos >> 8, so the unit stands 960 behind the ball.
        this.setAnchor(CameraController.posX - (240 * FixedMath.cos(kickAngle) >> 6),
                CameraController.posY - (240 * FixedMath.sin(kickAngle) >> 6), true, true);
        // Mask 516 allows modes 4 and 512, which queue kinds 0 and 1.
        this.updateKickInput(516);
        if (controlMode == 4) {
            this.queueSetPieceKick(19, 0);
        } else if (controlMode == 512) {
            this.queueSetPieceKick(19, 1);
        }
    }


    private final void enterUserKeeperBall() {
        // Entered from anything but 35, the unit is sent straight to 35 and its entry runs here,
        // bypassing changeAction.
        if (this.previousAction != 35) {
            this.requestedAction = 35;
            this.currentAction = this.requestedAction;
            this.enterKeeperHold();
            return;
        }
        resetKickInput();
        // -2 leaves only seeking enabled.
        this.disabledMoves = -2;
        this.moveSpeed = 37;
    }
{
        // This instance initializer runs before the body of every constructor, so each creature
        // starts with pose 2 and no fallback action (-1).
        this.pose = 2;
        this.fallbackAction = -1;
    }


    private final void updateUserKeeperBall()
    {
        this.aiTimer += 1;
        // After 96 ticks, or once another unit is user-controlled, the ball goes back to the
        // automatic hold (35).
        if ((GameSettings.userPlayer != this) || (this.aiTimer > 96)) {
            setAction(35, true);
            return;
        }
        if ((GameCanvas.heldKeys & keyLeft) != 0) {
            // Moves 256 a step along x, kept inside this side's own area limits.
            if (((this.side == 0) && (this.posX > -12672)) || ((this.side == 1) && (this.posX > 10624))) {
                setAnchor(this.posX - 256, this.posY, true, true);
            }
        } else if (((GameCanvas.heldKeys & keyRight) != 0) && (((this.side == 0) && (this.posX < -10624)) || ((this.side == 1) && (this.posX < 12672)))) {
            setAnchor(this.posX + 256, this.posY, true, true);
        }
        if (GameSettings.currentState != 8) {
            return;
        }
        updateKickInput(516);
        if (controlMode == 4) {
            // A short loft with peak at the ball height and cap 224, returning to action 32.
            if (tryPassToTeammate(CameraController.posZ, 224, 0, 32)) {
                return;
            }
        } else if (controlMode == 512) {
            int yPos;
            int xPos;
            // Worked example: chargePower 101 gives 288 + (29088 >> 8) = 401, which is past 400 and
            // selects 2000. chargePower 100 gives exactly 400 and still selects 1100.
            if ((yPos = 288 + (chargePower * 288 >> 8)) > 400) {
                xPos = 2000;
            } else {
                xPos = 1100;
            }
            if (tryLongPass(xPos, yPos, 32)) {
                return;
            }
        }
    }


    private final void exitUserKeeperBall()
    {
        exitKeeperHold();
    }


    private final void enterUserPenaltyKeeper()
    {
        this.disabledMoves = -1;
        this.moveFlags = 1;
        this.moveSpeed = 37;
        this.velX = 0;
        this.velY = 0;
        diveChoice = 0;
        // aiTimer gives 32 ticks of catch attempts when no dive was chosen.
        this.aiTimer = 32;
        kickTaken = false;
    }


    private final void updateUserPenaltyKeeper() {
        // Once the kick is queued, the unit walks to x ±13184, with seeking the only behaviour.
        if (kickTaken) {
            this.disabledMoves = -2;
            if (this.side == 0) {
                setAnchor(-13184, 0, true, true);
            } else {
                setAnchor(13184, 0, true, true);
            }
        }
        // Before the ball has a holder, key 16 picks dive 1 or 2 at random and key 32 picks 3 or
        // 4.
        if (GameSettings.ballHolder == null) {
            if ((GameCanvas.pressedKeys & 0x10) != 0) {
                diveChoice = 1 + FixedMath.nextRandom(2);
                return;
            }
            if ((GameCanvas.pressedKeys & 0x20) != 0) {
                diveChoice = 3 + FixedMath.nextRandom(2);
                return;
            }
            return;
        }
        if (diveChoice == 0) {
            if (this.aiTimer != 0) {
                this.aiTimer -= 1;
                tryKeeperCatch();
                return;
            }
            setAction(32, true);
            return;
        }
        // Example: side 0 with dive 1 gives 1 XOR 1 = 0, so the dive turns +64.
        if (((diveChoice != 1 && diveChoice != 2 ? 0 : 1) ^ (this.side == 0 ? 1 : 0)) != 0) {
            this.targetHeading = (this.heading - 64 & 0xFF);
        } else {
            this.targetHeading = (this.heading + 64 & 0xFF);
        }
        this.diveStepScale = 256;
        switch (diveChoice) {
            case 1:
                startMove(38, 34, 38);
                break;
            case 2:
                startMove(38, 33, 38);
                break;
            case 3:
                startMove(38, 35, 38);
                break;
            case 4:
                startMove(38, 32, 38);
                break;

        }
    }


    private final void exitUserPenaltyKeeper()
    {
        this.disabledMoves = 0;
    }


    private final void enterAiOnBall()
    {
        this.moveFlags = 1;
        this.moveSpeed = 93;
        // The value is negative so that updateAiOnBall, which increments aiTimer and acts only once
        // it reaches 0, waits teamSkills[side][10] calls. Threat bit 0x100 bypasses the wait.
        this.aiTimer = (-GameSettings.teamSkills[this.side][10]);
    }


    private final void updateAiOnBall()
    {
        if (GameSettings.userPlayer == this) {
            setAction(0, true);
            return;
        }
        if (GameSettings.ballHolder != this) {
            if (GameSettings.activeSide == this.side) {
                setAction(16, true);
            } else {
                setAction(17, true);
            }
            return;
        }
        if (GameSettings.currentState == 3) {
            this.moveSpeed = 0;
            return;
        }
        if (GameSettings.currentState == 9) {
            return;
        }
        // aiTimer counts up from the negative start, so decisions wait until it reaches 0.
        this.aiTimer += 1;
        int threats = threatFlags();

        // The CPU pass target counts only when it is a different unit on this side.
        boolean fallbackOnSide = (GameSettings.cpuPassTarget != null) && (GameSettings.cpuPassTarget != this) && (GameSettings.cpuPassTarget.side == this.side);

        if ((this.aiTimer >= 0) || ((threats & 0x100) != 0)) {
            if (this.side != GameSettings.playerSide) {
                Creature found;
                // After the stand-still branch below sets aiTimer to 8388607, the next increment
                // makes timeLeft false. Every noX flag then holds and stepLimit falls to 1.
                boolean timeLeft = this.aiTimer < 8388607;
                int stepLimit = timeLeft ? 2 : 1;
                boolean noFront = (!timeLeft) || ((threats & 0x100) != 0);
                boolean noSide = (!timeLeft) || ((threats & 0x20) == 0);
                boolean noRear = (!timeLeft) || ((threats & 0x40) != 0);

                // Deep in its own end the unit clears first when allowed, then passes to the CPU
                // target or the first strict receiver.
                if ((threats & 0x1) != 0) {
                    if (noFront) {
                        if (tryClearance(16)) {
                            return;
                        }
                    }
                    if ((fallbackOnSide) && ((tryPassTo(GameSettings.cpuPassTarget, 0, 448, timeLeft, 16)) || (tryThroughBall(GameSettings.cpuPassTarget, true, 16)))) {
                        return;
                    }
                    if (((found = findReceiver(0, 448, true, true)) != null) && ((tryPassTo(found, 0, 448, timeLeft, 16)) || (tryThroughBall(found, true, 16)))) {
                        return;
                    }
                } else if ((threats & 0x2) != 0) {
                    if ((fallbackOnSide) && ((tryThroughBall(GameSettings.cpuPassTarget, true, 16)) || (tryPassTo(GameSettings.cpuPassTarget, 0, 448, true, 16)))) {
                        return;
                    }
                    if ((found = findReceiver(0, 448, true, true)) != null) {
                        if (tryThroughBall(found, true, 16)) {
                            return;
                        }
                        if ((noRear) && (tryOneTwo(found, true, 16))) {
                            return;
                        }
                    }
                    if (tryPassToTeammate(0, 448, 2, 16)) {
                        return;
                    }
                    if ((noRear) && (tryPassToTeammate(1100, 448, stepLimit, 16))) {
                        return;
                    }
                    // A fast run (62+) toward the attacking end allows one more pass when the side
                    // is not clear of rivals.
                    if ((noSide) && (this.speed >= 62) && ((this.side == 1) ^ (this.velX < 0)) && (tryPassToTeammate(1100, 448, 1, 16))) {
                        return;
                    }
                } else if ((threats & 0x4) != 0) {
                    if (((GameSettings.crossTargets[this.side] != null) && (GameSettings.crossTargets[this.side] != this)) && (tryCross(16))) {
                        return;
                    }
                    if ((fallbackOnSide) && ((tryThroughBall(GameSettings.cpuPassTarget, true, 16)) || (tryPassTo(GameSettings.cpuPassTarget, 0, 448, true, 16)))) {
                        return;
                    }
                    if ((found = findReceiver(0, 448, true, true)) != null) {
                        if (tryThroughBall(found, true, 16)) {
                            return;
                        }
                        if ((noRear) && (tryOneTwo(found, true, 16))) {
                            return;
                        }
                    }
                    if (tryPassToTeammate(0, 448, 2, 16)) {
                        return;
                    }
                    if ((noRear) && (tryPassToTeammate(1100, 448, stepLimit, 16))) {
                        return;
                    }
                } else if ((threats & 0x8) != 0) {
                    if (((fallbackOnSide) && ((tryThroughBall(GameSettings.cpuPassTarget, true, 16)) || (tryPassTo(GameSettings.cpuPassTarget, 0, 448, true, 16)))) || ((found = findReceiver(0, 448, true, true)) != null) && ((tryThroughBall(found, true, 16)) || (tryOneTwo(found, true, 16)))) {
                        return;
                    }
                    if (tryPassToTeammate(0, 448, 2, 16)) {
                        return;
                    }
                    if ((noSide) && (tryPassToTeammate(1100, 448, stepLimit, 16))) {
                        return;
                    }
                    if (((noRear) && (stats[3] >= 12)) && (tryAiShot(true, 1024, 16))) {
                        return;
                    }
                } else if ((threats & 0x10) != 0) {
                    if (tryAiShot(true, 0, 16)) {
                        return;
                    }
                    if ((noRear) && (tryRam())) {
                        return;
                    }
                    if ((fallbackOnSide) && ((tryThroughBall(GameSettings.cpuPassTarget, true, 16)) || (tryPassTo(GameSettings.cpuPassTarget, 1100, 448, true, 16)))) {
                        return;
                    }
                    if (((found = findReceiver(0, 448, true, true)) != null) && (tryThroughBall(found, true, 16))) {
                        return;
                    }
                    if (((noSide) || ((FixedMath.abs(this.posX) > 10624) && (FixedMath.abs(this.posY) < 2345))) && (tryAiShot(true, -1, 16))) {
                        return;
                    }
                }
            }
        }
        // The point about 2304 ahead must stay inside the pitch, with no rival in front, for full
        // speed.
        if ((FixedMath.abs(this.posX + 9 * FixedMath.cos(this.heading)) <= 13440) && (FixedMath.abs(this.posY + 9 * FixedMath.sin(this.heading)) <= 8704) && ((threats & 0x40) == 0)) {
            this.moveSpeed = 125;
        } else {
            this.moveSpeed = 93;
        }
        if (tryAiDribble()) {
            return;
        }
        // When the ball is playable but nothing was played, the unit stops, faces a target and
        // expires the wait so that every option opens next tick.
        if ((this.ballFlags & 0x4) != 0) {
            this.moveSpeed = 0;
            if ((threats & 0x10) != 0) {
                if (this.side == 0) {
                    facePoint(13440, 0);
                } else {
                    facePoint(-13440, 0);
                }

            } else if (fallbackOnSide) {
                faceCreature(GameSettings.cpuPassTarget);
            } else {
                faceCreature(findReceiver(1100, 448, false, false));
            }
            this.aiTimer = 8388607;
            return;
        }
        faceBall();

        // hasDest is false here, so the intercept point is turned into a relative vector.
        if (GameSettings.interceptors[this.side] == this) {
            setAnchor(GameSettings.interceptStats[this.side][0] - this.posX, GameSettings.interceptStats[this.side][1] - this.posY, false, false);
        } else {
            setAnchor(this.toBallX, this.toBallY, false, false);
        }
    }


    private final void exitAiOnBall()
    {
        faceBall();
    }


    private final void enterAiPress()
    {
        this.moveFlags = 1;
        faceBall();
        // teamSkills[side][8] is how long the unit shadows the carrier before it may tackle.
        this.aiTimer = GameSettings.teamSkills[this.side][8];
        if ((runner != null) && (runner.side == this.side)) {
            runner = null;
        }
        if ((returnPassTarget != null) && (returnPassTarget.side == this.side)) {
            returnPassTarget = null;
        }
    }


    private final void updateAiPress()
    {
        if (GameSettings.userPlayer == this) {
            setAction(0, true);
            return;
        }
        if (GameSettings.ballHolder == this) {
            setAction(13, true);
            return;
        }
        if (GameSettings.interceptors[this.side] != this) {
            if (GameSettings.activeSide == this.side) {
                setAction(16, true);
            } else {
                setAction(17, true);
            }
            return;
        }
        // While a role bit 0 unit holds the ball, pressing waits with the timer reloaded.
        if ((CameraController.holder != null) && ((CameraController.holder.formationRole & 0x1) != 0)) {
            this.aiTimer = GameSettings.teamSkills[this.side][8];
            return;
        }
        // After an opponent's touch the unit waits teamSkills[side][9] frames.
        if ((GameSettings.lastKicker != null) && (GameSettings.lastKicker.side != this.side) && (lastTouchTick + GameSettings.teamSkills[this.side][9] > GameCanvas.frameCounter)) {
            return;
        }
        if ((this.ballFlags & 0x1) == 0) {
            this.moveSpeed = 0;
            faceBall();
            return;
        }
        // Without an opposing carrier near the ball the unit switches to chasing (15).
        if ((GameSettings.ballHolder == null) || (GameSettings.ballHolder.side == this.side) || (GameSettings.ballHolder.inactive) || ((GameSettings.ballHolder.ballFlags & 0x2) == 0)) {
            setAction(15, true);
            return;
        }
        // While the timer runs, the unit escorts the carrier instead of tackling.
        if (this.aiTimer != 0) {
            this.aiTimer -= 1;
            int sideX;
            if (this.side == 0) {
                sideX = -13440;
            } else {
                sideX = 13440;
            }
            int dxCarrier = GameSettings.ballHolder.posX - this.posX;
            int dyCarrier = GameSettings.ballHolder.posY - this.posY;
            // Sign test of the carrier's offset from this side's goal point (sideX, 0) against the
            // vector from this unit to the carrier.
            if ((GameSettings.ballHolder.posX - sideX) * dxCarrier + GameSettings.ballHolder.posY * dyCarrier > 0) {
                int dotCarrier;
                // A positive dot product means the carrier's target direction points away from this
                // unit.
                if ((dotCarrier = GameSettings.ballHolder.toBallX * dxCarrier + GameSettings.ballHolder.toBallY * dyCarrier) > 0) {
                    // Farther than 1024 it heads for the intercept point at 93 and restarts the
                    // timer. Closer, it stands still.
                    if (this.ballDistance > 1024) {
                        setAnchor(GameSettings.interceptStats[this.side][0], GameSettings.interceptStats[this.side][1], true, true);
                        this.moveSpeed = 93;
                        this.aiTimer = GameSettings.teamSkills[this.side][8];
                        return;
                    }
                    this.moveSpeed = 0;
                    return;
                }
                // With carrierDist as the product of both lengths, the test below holds when the carrier's
                // direction points back at this unit within an angle of 32 heading units.
                int carrierDist = FixedMath.approxLength2(dxCarrier, dyCarrier) * GameSettings.ballHolder.ballDistance >> 8;
                if (dotCarrier < -FixedMath.cos(32) * carrierDist) {
                    this.moveSpeed = 0;
                    return;
                }
                // The escort point lies teamSkills[side][7] ahead of the carrier along its heading.
                int offX = FixedMath.cos(GameSettings.ballHolder.heading) * GameSettings.teamSkills[this.side][7] >> 8;
                int offY = FixedMath.sin(GameSettings.ballHolder.heading) * GameSettings.teamSkills[this.side][7] >> 8;
                setAnchor(GameSettings.ballHolder.posX + offX, GameSettings.ballHolder.posY + offY, true, true);
                this.moveSpeed = 93;
                this.aiTimer = GameSettings.teamSkills[this.side][8];
                return;
            }
        }
        // With the timer at zero the tackle tries run in order.
        if (tryAdvance()) {
            return;
        }
        if (tryGuard()) {
            return;
        }
        if (tryControlBall(13)) {
            return;
        }
        int aimX = this.toBallX;
        int aimY = this.toBallY;
        int dxCarrier = GameSettings.ballHolder.posX - this.posX;
        int offset = GameSettings.ballHolder.posY - this.posY;
        // The ballDistance != 0 check guards the division below.
        if ((GameSettings.ballHolder.toBallX * dxCarrier + GameSettings.ballHolder.toBallY * offset > 0) && (GameSettings.ballHolder.ballDistance != 0)) {
            // step aside, perpendicular to the carrier's motion
            int step = 51200 / GameSettings.ballHolder.ballDistance;
            // The cross-product sign picks the perpendicular on the side of the carrier's path where
            // this unit already stands.
            if (GameSettings.ballHolder.toBallX * offset < GameSettings.ballHolder.toBallY * dxCarrier) {
                aimX -= (GameSettings.ballHolder.toBallY * step >> 8);
                aimY += (GameSettings.ballHolder.toBallX * step >> 8);
            } else {
                aimX += (GameSettings.ballHolder.toBallY * step >> 8);
                aimY -= (GameSettings.ballHolder.toBallX * step >> 8);
            }
        }
        setAnchor(aimX, aimY, false, false);
        // Closing speed comes from teamSkills[side][6], and each tick costs stamina.
        this.moveSpeed = GameSettings.teamSkills[this.side][6];
        updateEnergy(-5);
    }


    private final void enterAiChaseBall()
    {
        this.moveFlags = 1;
    }


    private final void updateAiChaseBall()
    {
        boolean bias;
        // Role bit 0 units never chase and return to action 32.
        if ((this.formationRole & 0x1) != 0) {
            setAction(32, true);
            return;
        }
        if (GameSettings.userPlayer == this) {
            setAction(2, true);
            return;
        }
        if (tryReturnPass(16)) {
            return;
        }
        if (tryControlBall(13)) {
            return;
        }
        if (GameSettings.interceptors[this.side] != this) {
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
        // This is the reverse of the lastTouchTick wait in updateAiPress, so the block runs when no wait
        // is pending.
        if ((GameSettings.lastKicker == null) || (GameSettings.lastKicker.side == this.side) || (lastTouchTick + GameSettings.teamSkills[this.side][9] <= GameCanvas.frameCounter)) {
            if ((GameSettings.ballHolder != null) && (GameSettings.ballHolder.side != this.side) && (!GameSettings.ballHolder.inactive) && ((GameSettings.ballHolder.ballFlags & 0x2) != 0)) {
                // An opposing carrier near the ball turns chasing into pressing.
                setAction(14, true);
                return;
            }
            if (this.side != GameSettings.playerSide) {
                int threats;
                // Shots come first in zone 16, or in zone 8 with the ball at least 142 high. Zone
                // 16 shoots without a lane check.
                if ((((threats = threatFlags()) & 0x10) != 0) || ((CameraController.posZ >= 142) && ((threats & 0x8) != 0))) {
                    if ((threats & 0x10) != 0) {
                        bias = true;
                    } else {
                        bias = false;
                    }
                    if (tryAiShot(true, bias ? -1 : 0, 16)) {
                        return;
                    }
                }
                if (((threats & 0x100) != 0) && ((tryClearance(16)))) {
                    return;
                }
                // A ball above 428 is headed on with a loft peaking 256 above it at cap 288.
                if (CameraController.posZ > 428) {
                    if (tryPassToTeammate(CameraController.posZ + 256, 288, 1, 16)) {
                        return;
                    }

                }
            }
            // Without a pending wait the unit runs at full push toward the intercept point. With a
            // wait it keeps its previous anchor.
            setAnchor(GameSettings.interceptStats[this.side][0], GameSettings.interceptStats[this.side][1], true, true);
            faceBall();
            this.moveSpeed = 125;
            return;
        }
    }


    private final void enterGoalKickWait()
    {
        this.disabledMoves = -1;
        this.velX = 0;
        this.velY = 0;
    }


    private final void updateGoalKickWait()
    {
        // Once anyone has kicked, the unit leaves for its normal action.
        if (GameSettings.lastKicker != null) {
            if ((this.formationRole & 0x1) != 0) {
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


    private final void exitGoalKickWait()
    {
        this.disabledMoves = 0;
    }


    private final void updateAiSupport()
    {
        if (GameSettings.userPlayer == this) {
            setAction(2, true);
            return;
        }
        if (GameSettings.interceptors[this.side] == this) {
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
        int sideLevel = GameSettings.offsideColumns[this.side];
        // the low five bits of a lane slot are its column
        int laneCol = this.gridCell & 0x1F;
        // laneBase is the row part of gridCell, so laneBase + column addresses a cell in the same
        // row.
        int laneBase = this.gridCell & 0xFFFFFFE0;
        int step;
        if (this.spriteBase == 0) {
            step = -1;
        } else {
            step = 1;
        }
        // Past the offside line the unit drops to the cell one column behind sideLevel in its row.
        if (((this.side == 0) && (this.posX > GameSettings.offsideLines[this.side])) || ((this.side == 1) && (this.posX < GameSettings.offsideLines[this.side]))) {
            anchorToSlot(laneBase + sideLevel + step, false);
            this.moveSpeed = 125;
            this.moveFlags = 1;
            return;
        }
        // Each of the two support units heads for its assigned cell. Near it, with no cross target
        // and the carrier not sprinting, it slows to 93.
        if ((GameSettings.supportPlayers[0] == this) || (GameSettings.supportPlayers[1] == this)) {
            int goalLane;
            if (GameSettings.supportPlayers[0] == this) {
                goalLane = GameSettings.supportCells[0];
            } else {
                goalLane = GameSettings.supportCells[1];
            }
            if (this.gridCell != goalLane) {
                anchorToSlot(goalLane, true);
                if ((FixedMath.maxAbs(GameSettings.cellCenterX - this.posX, GameSettings.cellCenterY - this.posY) < 1280) && (GameSettings.crossTargets[this.side] == null) && (GameSettings.ballCarrier.moveSpeed != 125)) {
                    this.moveSpeed = 93;
                } else {
                    this.moveSpeed = 125;
                }
                this.moveFlags = 1;
            } else {
                // At its cell it holds at speed 37 with only avoidance (bit 4).
                this.moveSpeed = 37;
                this.moveFlags = 4;
            }
        } else if (((this.formationRole & 0xC0) != 0) && (GameSettings.ballHolder != null)) {
            if (this.gridCell == -1) {
                return;
            }
            int bestSlot = this.gridCell;
            boolean reversed = false;
            int dirStep;
            if (this.spriteBase == 0) {
                dirStep = 1;
            } else {
                dirStep = -1;
            }
            if (laneCol != sideLevel + step) {
                int scanStart;
                int scanLimit;
                if (this.side == 0) {
                    scanStart = laneBase + 32 - 1;
                } else {
                    scanStart = laneBase;
                }
                if (GameSettings.crossTargets[this.side] != null) {
                    scanLimit = 12032;
                } else {
                    scanLimit = 10624;
                }
                // Side 0 scans forward toward column 31 and side 1 backward toward column 0. Cells
                // beyond the scan limit toward the attacking end are skipped.
                for (int scanSlot = this.gridCell; scanStart != scanSlot; scanSlot += dirStep) {
                    int cellX = (scanSlot & 0x1F) * 896 - 14336;
                    if ((scanSlot != this.gridCell) && (GameSettings.cellOccupancy[scanSlot] <= 0) && (cellX <= scanLimit || this.side != 0) && (cellX >= -scanLimit || this.side != 1)) {
                        short costA;
                        short costB;
                        int colA;
                        int colB;
                        if (this.side == 0) {
                            costA = GameSettings.cellPressure[scanSlot];
                            costB = GameSettings.cellPressure[this.gridCell];
                            colA = scanSlot & 0x1F;
                            colB = sideLevel - 4;
                        } else {
                            costA = GameSettings.cellPressure[this.gridCell];
                            costB = GameSettings.cellPressure[scanSlot];
                            colA = sideLevel + 4;
                            colB = scanSlot & 0x1F;
                        }
                        // Side 0 takes the first free cell with higher pressure past column
                        // sideLevel - 4. Side 1 takes one with lower pressure before sideLevel +
                        // 4.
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
            // A positive formation y scans rows 1 to 7 of the column. Otherwise rows 8 to 14. Ties
            // in pressure are skipped.
            if (formationPoints[(this.spriteBase + this.slot << 1) + 1] > 0) {
                rangeA = laneCol + 32;
                rangeB = laneCol + 256;
            } else {
                rangeA = laneCol + 256;
                rangeB = laneCol + 512 - 32;
            }
            for (int cell = rangeA; rangeB != cell; cell += 32) {
                if (cell != this.gridCell && GameSettings.cellOccupancy[cell] <= 0 && GameSettings.cellPressure[cell] != GameSettings.cellPressure[bestSlot] && ((GameSettings.cellPressure[cell] > GameSettings.cellPressure[bestSlot]) ^ (this.side != 0))) {
                    bestSlot = cell;
                    reversed = true;
                    break;
                }
            }
            if (bestSlot != this.gridCell) {
                anchorToSlot(bestSlot, reversed);
                this.moveFlags = 1;
            } else {
                this.moveFlags = 4;
            }
            // Full speed is used with a cross target or when well behind the offside line.
            // Otherwise 93.
            if (GameSettings.crossTargets[this.side] != null || (this.side == 0 && this.posX < GameSettings.offsideLines[this.side] - 1280) || (this.side == 1 && this.posX > GameSettings.offsideLines[this.side] + 1280)) {
                this.moveSpeed = 125;
            } else {
                this.moveSpeed = 93;
            }
        } else {
            int anchor;
            // Other roles return to a team line x (teamLines) or their home x, at home y.
            if ((this.formationRole & 0x4) != 0) {
                anchor = GameSettings.teamLines[this.side][1];
            } else if ((this.formationRole & 0x10) != 0) {
                anchor = GameSettings.teamLines[this.side][2];
            } else {
                anchor = this.baseX;
            }
            setAnchor(anchor, this.baseY, true, true);
            if (FixedMath.maxAbs(anchor - this.posX, this.baseY - this.posY) < 1280) {
                // Within 1280 of home the unit eases in with link springs (9) at 37.
                this.moveFlags = 9;
                this.moveSpeed = 37;
            } else {
                this.moveFlags = 1;
                this.moveSpeed = 93;
            }
        }
    }


    private final void enterAiDefend()
    {
        this.moveFlags = 1;
    }


    private final void updateAiDefend()
    {
        if (GameSettings.userPlayer == this) {
            setAction(1, true);
            return;
        }
        if (GameSettings.interceptors[this.side] == this) {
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
                // Marking the rival interceptor means standing off its intercept point at
                // teamSkills[side][4].
                if (this.linkedUnit == GameSettings.interceptors[(1 - this.side)]) {
                    goalX = GameSettings.interceptStats[(1 - this.side)][0];
                    goalY = GameSettings.interceptStats[(1 - this.side)][1];
                    this.moveSpeed = GameSettings.teamSkills[this.side][4];
                } else {
                    goalX = this.linkedUnit.posX;
                    goalY = this.linkedUnit.posY;
                    // The condition holds for side 0 when this unit is left of the linked unit,
                    // and for side 1 when it is at or right of it. In that case moveSpeed is
                    // clamped to at least 37 and at most teamSkills[side][4].
                    if ((GameSettings.crossTargets[(1 - this.side)] == null) && !((this.side == 1) ^ (this.posX >= this.linkedUnit.posX))) {
                        this.moveSpeed = FixedMath.min(FixedMath.max(this.linkedUnit.speed, 37), GameSettings.teamSkills[this.side][4]);
                    } else {
                        this.moveSpeed = GameSettings.teamSkills[this.side][4];
                    }
                }
                int sideDir;
                if (this.side == 0) {
                    sideDir = -13440;
                } else {
                    sideDir = 13440;
                }
                // Example: goal point (-13440, 0), marked unit at (-9440, 0) and distance 768 give
                // an anchor at (-10208, 0).
                int dx = sideDir - goalX;
                int dy = 0 - goalY;
                int dist = FixedMath.approxLength2(dx, dy);
                int stepLen = markingDistance();
                setAnchor(goalX + dx * stepLen / dist, goalY + dy * stepLen / dist, true, true);
                this.moveFlags = 1;
            }
        } else {
            // In state 6 unmarked units jostle (action 30).
            if (GameSettings.currentState == 6) {
                setAction(30, true);
                return;
            }
            setAnchor(this.baseX, this.baseY, true, true);
            // Near home, with no rival cross target and the ball not exactly on the offside line,
            // the unit eases in at 37 with link springs.
            if ((GameSettings.crossTargets[(1 - this.side)] == null) && (FixedMath.approxLength2(this.baseX - this.posX, this.baseY - this.posY) <= 2560) && (CameraController.posX != GameSettings.offsideLines[(1 - this.side)])) {
                this.moveSpeed = 37;
                this.moveFlags = 9;
            } else {
                this.moveSpeed = GameSettings.teamSkills[this.side][4];
                this.moveFlags = 1;
            }
        }
        int clampX = this.anchorX;
        // The anchor never goes deeper than x ±12032, and the unit then simply seeks it.
        if ((this.side == 0) && (clampX < -12032)) {
            clampX = -12032;
            this.moveFlags = 1;
        } else if ((this.side == 1) && (clampX > 12032)) {
            clampX = 12032;
            this.moveFlags = 1;
        }
        setAnchor(clampX, this.anchorY, true, true);
    }


    private final void enterRecover()
    {
        this.aiTimer = 12;
        // Example: stats[3] 0..3 keep 12 ticks, 4..7 give 11, 8..11 give 9 and 12..15 give 6.
        int shift = 4 - (this.stats[3] >> 2);
        this.aiTimer -= (12 >> shift);
        this.moveSpeed = 0;
        this.moveFlags = 1;
        // Facing a point one unit ahead freezes the heading while recovering.
        facePoint(this.posX + FixedMath.cos(this.heading), this.posY + FixedMath.sin(this.heading));
    }


    private final void updateRecover()
    {
        this.aiTimer -= 1;
        if (this.aiTimer <= 0) {
            // When the timer ends, role bit 0 units guard (32), the user unit defends (1) and
            // others mark (17).
            if ((this.formationRole & 0x1) != 0) {
                setAction(32, true);
                return;
            }
            if (GameSettings.userPlayer == this) {
                setAction(1, true);
                return;
            }
            setAction(17, true);
        }
    }


    private final void exitRecover()
    {
        faceBall();
    }


    private final void enterAiCorner()
    {
        placeForCorner();
        // No movement bits of its own: only teamMoveFlags not disabled by placeForCorner act.
        this.moveFlags = 0;
        this.aiTimer = 40;
    }


    private final void updateAiCorner()
    {
        if (this.aiTimer != 0) {
            this.aiTimer -= 1;
            return;
        }
        // After the timer runs out, this is retried on every call until phaseStep reaches 3 and
        // insideRadiusMask is 0.
        if (GameSettings.phaseStep < 3) {
            return;
        }
        if (insideRadiusMask == 0) {
            // Kind 4 tries a loft turned 25 off the heading toward a teammate.
            queueSetPieceKick(19, 4);
        }
    }


    private final void exitAiCorner()
    {
        this.disabledMoves = 0;
    }


    private final void enterAiKickoff()
    {
        placeForKickoff();
        this.aiTimer = 40;
    }


    private final void updateAiKickoff()
    {
        if (this.aiTimer != 0) {
            this.aiTimer -= 1;
            return;
        }
        // Launch happens only when overLineMask, insideRadiusMask and offPitchMask are all 0. Side 1 uses
        // the mirrored offsets.
        if ((overLineMask != 0) || (insideRadiusMask != 0) || (offPitchMask != 0)) {
            return;
        }
        if (this.side == 0) {
            kickWithVelocity(43, 106, 0, 24);
            return;
        }
        kickWithVelocity(-43, -106, 0, 24);
    }


    private final void exitAiKickoff()
    {
        this.disabledMoves = 0;
    }
  private final void enterKickoffPartner() {
    // The partner stands still at x 0, y ±960, facing toward y 0. disabledMoves 16 turns off the
    // line check.
    moveFlags = 0;
    disabledMoves = 16;
    posX = 0;
    if (side == 0) {
      posY = 30 << 5;
      heading = -64;
    } else {
      posY = -30 << 5;
      heading = 0x40;
    }
    updateTargetVector();
    velY = velX = 0;
    aiTimer = 0;
  }


  private final void updateKickoffPartner() {
    // The partner that reaches the ball takes it (action 13) and asks for state 2.
    if ((ballFlags & 4) != 0) {
      setAction(13, true);
      GameSettings.requestState(2);
    } else if (aiTimer == 0 && GameSettings.lastKicker != null) {
      aiTimer = 1;
      moveFlags = 1;
      moveSpeed = 0x5D;
    }

    setAnchor(CameraController.posX, CameraController.posY, true, false);
  }


  private final void exitKickoffPartner() {
    disabledMoves = 0;
  }


  private final void enterKickoffLineup() {
    disabledMoves = 0;
    // Only the ball-distance push acts. A unit is placed at home only while nobody has kicked.
    moveFlags = 32;
    if (GameSettings.lastKicker == null) {
      placeAtHome();
    }
  }


  private final void updateKickoffLineup() {
    // In state 2 role bit 0 units guard and others mark.
    if (GameSettings.currentState == 2) {
      if ((formationRole & 1) != 0) {
        setAction(32, true);
      } else {
        setAction(17, true);
      }
    }
  }


  private final void enterAiThrowIn() {
    placeForThrowIn();
    aiTimer = 0x28;
  }


  private final void updateAiThrowIn() {
    if (aiTimer != 0) {
      --aiTimer;
      // aiTimer starts at 0x28 from enterAiThrowIn, so guarding is tried only in the last 0x10
      // ticks.
      if (aiTimer < 0x10 && insideRadiusMask == 0 && tryGuard(null, true, 29)) {
        return;
      }
      // Keeps facing the receiver a short loft (peak 528, cap 224) would go to.
      faceCreature(findReceiver(0x210, 0xE0, false, false));
    } else if (insideRadiusMask == 0) {
      // Once the timer is done, the throw is forced non-strict whenever no unit is inside the
      // radius.
      tryGuard(null, false, 29);
    }
  }


  private final void exitAiThrowIn() {
    faceBall();
    disabledMoves = 0;
  }


  private final void enterThrowSupport() {
    moveFlags = 1;
    moveSpeed = 0x25;
    disabledMoves = 0;
    aiTimer = 8;
    // A relative anchor of (0, 0) has no direction, so applyMoveSpeed adds no push and the unit
    // stands.
    setAnchor(0, 0, false, false);
  }


  private final void updateThrowSupport() {
    if (GameSettings.currentState == 2) {
      setAction(16, true);
      return;
    }
    // Without a focus unit, the support unit stands.
    if (GameSettings.focusSprite == null) {
      setAnchor(0, 0, false, false);
      return;
    }
    int newX = posX;
    int newY = posY;
    boolean moved = false;
    // keep to the far side of the ball from the locked creature
    if ((GameSettings.focusSprite.posX > CameraController.posX) ^ (posX < CameraController.posX)) {
      if (posX < CameraController.posX) {
        moved = true;
        // It moves to 768 past the ball on the side away from the focus unit.
        newX = CameraController.posX + 0x300;
      } else if (posX > CameraController.posX) {
        moved = true;
        newX = CameraController.posX - 0x300;
      }
    }
    // In y the unit keeps 2560 from the ball on the side facing the pitch centre, going to 3840 or
    // 1280 depending on which side of that line the focus unit is.
    if (CameraController.posY > 0) {
      if ((GameSettings.focusSprite.posY > (CameraController.posY - (80 << 5))) ^ (posY < (CameraController.posY - (80 << 5)))) {
        if (posY > (CameraController.posY - (80 << 5))) {
          moved = true;
          newY = CameraController.posY - (120 << 5);
        } else if (posY < (CameraController.posY - (80 << 5))) {
          moved = true;
          newY = CameraController.posY - (40 << 5);
        }
      }
    } else {
      if ((GameSettings.focusSprite.posY > (CameraController.posY + (80 << 5))) ^ (posY < (CameraController.posY + (80 << 5)))) {
        if (posY < (CameraController.posY + (80 << 5))) {
          moved = true;
          newY = CameraController.posY + (120 << 5);
        } else if (posY > (CameraController.posY + (80 << 5))) {
          moved = true;
          newY = CameraController.posY + (40 << 5);
        }
      }
    }
    if (moved) {
      setAnchor(newX, newY, true, true);
    }
    // On the human side, after eight ticks key bits 192 hand control to this unit. The old user
    // unit becomes a thrower supporter (26) and this one the receiver (6).
    if (side == GameSettings.playerSide) {
      if (aiTimer != 0) {
        --aiTimer;
        return;
      }
      if ((GameCanvas.pressedKeys & 0xC0) != 0) {
        GameSettings.userPlayer.setAction(0x1A, false);
        GameSettings.userPlayer = this;
        setAction(6, true);
      }
    }
  }


  private final void enterAiThrowReceiver() {
    moveFlags = 1;
    moveSpeed = 0x5D;
    disabledMoves = 0;
    setAnchor(0, 0, false, false);
    GameSettings.focusSprite = this;
  }


  private final void updateAiThrowReceiver() {
    // Any y movement of the ball ends the receiving action.
    if (CameraController.velY != 0) {
      setAction(16, true);
      return;
    }
    if (GameSettings.ballHolder == null) {
      return;
    }
    // If the holder has a line to this unit, it stops and waits.
    GameSettings.ballHolder.planKick(posX, posY, 0, 0x210, 0xE0, false);
    if (GameSettings.ballHolder.hasClearLine(0)) {
      moveSpeed = 0;
      setAnchor(0, 0, false, false);
      return;
    }
    int cellIndex = GameSettings.cellIndexAt(GameSettings.ballHolder.posX, GameSettings.ballHolder.posY);
    int signY = CameraController.posY > 0 ? +1 : -1;
    int signX = side == 0 ? +1 : -1;
    // try the neighbouring cells until one gives a clear line
    for (int idx = 0; idx < GameSettings.steps.length; idx += 2) {
      GameSettings.setCellCenter(cellIndex + signX * GameSettings.steps[(idx)] + (signY * GameSettings.steps[(idx + 1)] << 5));
      if (FixedMath.abs(GameSettings.cellCenterX) < 0x3480) {
        GameSettings.ballHolder.planKick(GameSettings.cellCenterX, GameSettings.cellCenterY, 0, 0x210, 0xE0, false);
        if (GameSettings.ballHolder.hasClearLine(0)) {
          moveSpeed = 0x5D;
          setAnchor(GameSettings.cellCenterX, GameSettings.cellCenterY, true, true);
          return;
        }
      }
    }
  }


  private static void exitAiThrowReceiver() {
    GameSettings.focusSprite = null;
  }


  private final void enterAiPenalty() {
    disabledMoves = -1;
    velX = 0;
    velY = 0;
    aiTimer = 0x28;
  }


  private final void updateAiPenalty() {
    if (aiTimer != 0) {
      --aiTimer;
    } else {
      // Kind 6 shoots at a random central point with no lane check.
      kickTaken = true;
      queueSetPieceKick(0x13, 6);
    }
  }


  private final void exitAiPenalty() {
    disabledMoves = 0;
  }


  private final void enterSetPieceWait() {
    disabledMoves = -1;
    velX = 0;
    velY = 0;
    aiTimer = 0x10;
  }


  private final void updateSetPieceWait() {
    if (GameSettings.ballHolder == null) {
      return;
    }
    // In match periods 4 and 5 outfield units never leave this wait.
    if ((formationRole & 1) == 0) {
      if (GameSettings.matchPeriod == 4 || GameSettings.matchPeriod == 5) {
        return;
      }
    }
    // In state 6 only role bit 0 units and this side's interceptor proceed.
    if (GameSettings.currentState == 6 && (formationRole & 1) == 0 && GameSettings.interceptors[side] != this) {
      return;
    }
    // aiTimer is counted down only while shotZ or currentState is 9 or 10. Otherwise an action
    // is chosen at once.
    if (aiTimer != 0 && (GameSettings.previousState == 9 || GameSettings.currentState == 9
        || GameSettings.previousState == 10 || GameSettings.currentState == 10)) {
      --aiTimer;
    } else if ((formationRole & 1) != 0) {
      setAction(32, true);
    } else if (GameSettings.activeSide == side) {
      setAction(16, true);
    } else {
      setAction(17, true);
    }
  }


  private final void exitSetPieceWait() {
    disabledMoves = 0;
  }


  private final void enterJostle() {
    moveFlags = 1;
    // Springs are off while jostling.
    disabledMoves = 8;
    moveSpeed = 0x5D;
    // An even random start makes the first update pick a step.
    wanderIndex = FixedMath.nextRandom(wanderSteps.length) & ~1;
    aiTimer = FixedMath.nextRandom(0x10);
  }


  private final void updateJostle() {
    boolean waiting;
    switch (GameSettings.currentState) {
      case 6:
        // In state 6 the unit leaves (16) while the ball is away from the ends or it is the
        // interceptor. State 10 leaves once someone kicks, and any other state leaves at once.
        waiting = CameraController.posX > -10624 && CameraController.posX < 10624
            || GameSettings.interceptors[side] == this;
        break;
      case 10:
        waiting = GameSettings.lastKicker != null;
        break;
      default:
        waiting = true;
    }
    if (waiting) {
      setAction(16, false);
    } else if ((wanderIndex & 1) == 0) {
      // wanderIndex is always even here and below 8, so wanderIndex + 1 stays inside wanderSteps.
      setAnchor(posX + wanderSteps[wanderIndex], posY + wanderSteps[wanderIndex + 1], true, true);
      // Odd means walking. Within 256 of the anchor the unit waits aiTimer ticks, then advances:
      // odd 1 becomes 2, and the modulo wraps 8 to 0.
      wanderIndex++;
    } else if (anchorDist < 0x100) {
      if (aiTimer != 0) {
        --aiTimer;
      } else {
        aiTimer = FixedMath.nextRandom(0x10);
        wanderIndex = ++wanderIndex % wanderSteps.length;
      }
    }
  }


  private final void exitJostle() {
    disabledMoves = 0;
  }


  private final void enterAiFreeKick() {
    disabledMoves = -1;
    aiTimer = 40;
  }


  private final void updateAiFreeKick() {
    if (aiTimer != 0) {
      --aiTimer;
    } else if (GameSettings.phaseStep < 3) {
      // keep waiting until at least three events have happened
    } else {
      // Kind 10 shoots from the attacking half or passes.
      queueSetPieceKick(0x13, 10);
    }
  }


  private final void exitAiFreeKick() {
    disabledMoves = 0;
  }


  private final void enterKeeperRush() {
    moveFlags = 1;
    aiTimer = 0;
  }


  private final void updateKeeperRush() {
    // States 3, 4 and 5 freeze the unit.
    if (GameSettings.currentState == 3 || GameSettings.currentState == 4
        || GameSettings.currentState == 5) {
      moveSpeed = 0;
      return;
    }
    // When the rush is no longer wanted, the unit returns to guarding (32).
    if (!shouldRushOut()) {
      setAction(32, true);
      return;
    }
    if (tryKeeperPlay()) {
    } else if ((ballFlags & 4) != 0) {
      // Holding a playable ball, the unit turns to a receiver every fifth tick.
      if (aiTimer < 4) {
        ++aiTimer;
      } else {
        aiTimer = 0;
        faceCreature(findReceiver(1100, 0x190, false, false));
      }
    } else {
      int tx, ty;
      // As interceptor it runs to the intercept point, faster when already facing it. Otherwise it
      // runs toward the rival's intercept point.
      if (GameSettings.interceptors[side] == this) {
        tx = GameSettings.interceptStats[side][0];
        ty = GameSettings.interceptStats[side][1];
        // compare the heading with the direction to the goal
        if ((tx - posX) * FixedMath.cos(heading)
            + (ty - posY) * FixedMath.sin(heading)
            > FixedMath.approxLength2(tx - posX, ty - posY) * facingConeCos) {
          moveSpeed = GameSettings.teamSkills[side][14];
        } else {
          moveSpeed = GameSettings.teamSkills[side][13];
        }
      } else {
        tx = GameSettings.interceptStats[1 - side][0];
        ty = GameSettings.interceptStats[1 - side][1];
        moveSpeed = GameSettings.teamSkills[side][14];
      }
      setAnchor(tx, ty, true, false);
    }
  }


  private final void exitKeeperRush() {
    faceBall();
  }


  private final void enterKeeperGuard() {
    moveFlags = 1;
    // 64 turns off the pitch clamp for this unit.
    disabledMoves = 0x40;
  }


  private final void updateKeeperGuard() {
    if (GameSettings.currentState == 3 || GameSettings.currentState == 4
        || GameSettings.currentState == 5) {
      moveSpeed = 0;
      return;
    }
    // Multiplication binds tighter than the shift, so this waits (15 - stats[5]) >> 2 frames past
    // lastTouchTick. For example, stats[5] = 7 gives 2 frames, and 15 gives 0.
    if (GameCanvas.frameCounter >= lastTouchTick + (1 * (15 - stats[5]) >> 2)) {
      if (shouldRushOut()) {
        setAction(33, true);
        return;
      }
      if (tryKeeperPlay()) {
        return;
      }
    }
    int goalX, goalY;
    // The unit tracks its own interceptor when that one wins the race or has no rival, otherwise
    // the rival interceptor, otherwise the ball.
    if (GameSettings.interceptors[side] != null
        && (GameSettings.interceptors[1 - side] == null
            || GameSettings.interceptStats[side][3] < GameSettings.interceptStats[1 - side][3]
            || GameSettings.interceptStats[side][3] == 0x28 && GameSettings.interceptStats[side][4] < GameSettings.interceptStats[1 - side][4])) {
      goalX = GameSettings.interceptors[side].posX;
      goalY = GameSettings.interceptors[side].posY;
    } else if (GameSettings.interceptors[1 - side] != null) {
      goalX = GameSettings.interceptors[1 - side].posX;
      goalY = GameSettings.interceptors[1 - side].posY;
    } else {
      goalX = CameraController.posX;
      goalY = CameraController.posY;
    }
    // A ball beyond the end line reflects the tracked point through (±13440, 0).
    if (CameraController.posX > 13440) {
      goalX = 26880 - goalX;
      goalY = -goalY;
    } else if (CameraController.posX < -13440) {
      goalX = -26880 - goalX;
      goalY = -goalY;
    }
    // goalX and goalY become the tracked point's offset from this side's goal point (-13440 or
    // +13440, 0).
    if (side == 0) {
      goalX += 13440;
    } else {
      goalX -= 13440;
    }
    facePoint(posX + goalX, posY + goalY);
    int sign = side == 0 ? -13440 : +13440;
    // Moving toward its own goal uses 93; otherwise teamSkills[side][13].
    if (velX * sign > 0) {
      moveSpeed = 0x5D;
    } else {
      moveSpeed = GameSettings.teamSkills[side][13];
    }
    // A tracked point within 256 of the goal point sends the unit straight at the ball.
    if (FixedMath.abs(goalX) < 256 && FixedMath.abs(goalY) < 256) {
      setAnchor(toBallX, toBallY, false, false);
      return;
    }
    int limit;
    if (CameraController.posX < GameSettings.offsideLines[1 - side] + 256
        && CameraController.posX > GameSettings.offsideLines[1 - side] - 256 && GameSettings.interceptors[1 - side] != null
        && (GameSettings.interceptors[1 - side].ballFlags & 2) != 0) {
      // A rival with the ball near the offside line uses the distance from teamSkills[side][15].
      limit = GameSettings.teamSkills[side][15];
    } else if ((side == 0 && GameSettings.offsideLines[1] > -2560 || side == 1 && GameSettings.offsideLines[0] < 2560)
        && GameSettings.interceptors[1 - side] != null
        && (GameSettings.interceptors[1 - side].ballFlags & 2) != 0) {
      limit = 3072;
    } else if (side == 0 && GameSettings.offsideLines[1] < -7680
        || side == 1 && GameSettings.offsideLines[0] > 7680) {
      limit = 768;
    } else {
      // Linear blend between 3072 and 768. For side 0, offsideLines[1] = -2560 gives frac 0 and
      // limit 3072. -7680 gives frac 256 and limit 768. -5120 gives frac 128 and limit (128*3072 +
      // 128*768) >> 8 = 1920. Values above -2560 make frac negative and limit larger than 3072.
      int frac;
      if (side == 0) {
        frac = (-2560 - GameSettings.offsideLines[1] << 8) / 5120;
      } else {
        frac = (GameSettings.offsideLines[0] - 2560 << 8) / 5120;
      }
      limit = (256 - frac) * 3072 + frac * 768 >> 8;
    }
    // scale the goal offset onto an ellipse with the computed height
    int cellX = goalX >> 4;
    int cellY = goalY >> 4;
    int scaledX = cellX * 1024 >> 8;
    int scaledY = cellY * limit >> 8;
    int scale;
    int clampX = ((scale = limit * 1024 / FixedMath.isqrt(scaledX * scaledX + scaledY * scaledY))
        * cellX>> 8);
    if (side == 0) {
      clampX -= 13440;
    } else {
      clampX += 13440;
    }
    int clampY = scale * cellY >> 8;
    // An x beyond ±13696 is replaced by ±13440.
    if (clampX > 13696) {
      clampX = 13440;
    } else if (clampX < -13696) {
      clampX = -13440;
    }
    setAnchor(clampX, clampY, true, true);
  }


  private final void exitKeeperGuard() {
    faceBall();
    disabledMoves = 0;
  }


  private final void enterAiGoalKick() {
    placeForGoalKick();
    moveFlags = 0;
    aiTimer = 0x28;
  }


  private final void updateAiGoalKick() {
    if (aiTimer != 0) {
      --aiTimer;
    } else if (overLineMask == 0) {
      // Kind 2 waits until nobody is over the line, then mostly clears and sometimes passes.
      queueSetPieceKick(0x13, 2);
    }
  }


  private final void enterKeeperHold() {
    disabledMoves = -1;
    velX = 0;
    velY = 0;
    // Faces (0, posY), toward x 0 along its own y.
    facePoint(0, posY);
    moveFlags = 1;
    // The holder walks at 62 to x ±12288.
    moveSpeed = 0x3E;
    if (side == 0) {
      setAnchor(-12288, posY, true, true);
    } else {
      setAnchor(12288, posY, true, true);
    }
    CameraController.holder = this;
    CameraController.posZ = 0x23;
    // aiTimer is kept only when the previous action was 0x0A. updateKeeperHold counts it up toward
    // 0x30.
    if (previousAction != 0x0A) {
      aiTimer = 0;
    }
    // In states 2 and 6 the hold hands the kickoff team to this side and requests state 8.
    if (GameSettings.currentState == 2 || GameSettings.currentState == 6) {
      GameSettings.setKickoffTeam(side, false);
      GameSettings.requestState(8);
    }
  }


  private final void updateKeeperHold() {
    ++aiTimer;
    int cosine = FixedMath.cos(heading);
    // Nothing happens until the heading is within cos(32) of the pitch direction.
    if ((side == 0 && cosine <= FixedMath.cos(0x20)) || (side == 1 && cosine >= -FixedMath.cos(0x20))) {
      return;
    } else if ((side == 0 && posX > -11776) || (side == 1 && posX < +11776)) {
      disabledMoves = -2;
    } else if (aiTimer > 0x30) {
      if (GameSettings.currentState != 8) {
        return;
      }
      if (FixedMath.nextRandom(4) != 0
          || !tryPassToTeammate(CameraController.posZ, 0xE0, 2, 32)) {
        tryClearance(32);
      }
    } else if (GameSettings.userPlayer == this) {
      setAction(0x0A, true);
    }
  }


  private final void exitKeeperHold() {
    // Moving between 10 and 35 keeps the hold. Any other exit restores movement and, in state 8,
    // asks for state 2.
    if (requestedAction != 0x0A && requestedAction != 0x23) {
      faceBall();
      disabledMoves = 0;
      if (GameSettings.currentState == 8) {
        GameSettings.requestState(2);
      }
    }
  }


  private final void enterAiPenaltyKeeper() {
    disabledMoves = -1;
    moveFlags = 1;
    moveSpeed = 0x25;
    velX = 0;
    velY = 0;
    // 0 makes the unit stay and try to catch. 1 to 4 pick a dive.
    diveChoice = FixedMath.nextRandom(5);
    aiTimer = 0x20;
    kickTaken = false;
  }


  private final void updateAiPenaltyKeeper() {
    if (kickTaken) {
      disabledMoves = -2;
      if (side == 0) {
        setAnchor(-0x3380, 0, true, true);
      } else {
        setAnchor(0x3380, 0, true, true);
      }
    }
    if (GameSettings.ballHolder == null) {
      return;
    }
    if (diveChoice == 0) {
      if (aiTimer != 0) {
        --aiTimer;
        tryKeeperCatch();
      } else {
        setAction(32, true);
      }
      return;
    }
    // Same turn rule as updateUserPenaltyKeeper: side 0 with dive 1 turns +64.
    if ((diveChoice == 1 || diveChoice == 2) ^ (side == 0)) {
      targetHeading = heading - 0x40 & 0xFF;
    } else {
      targetHeading = heading + 0x40 & 0xFF;
    }
    diveStepScale = (0x100);
    switch (diveChoice) {
      case 1:
        startMove(0x26, 0x22, 0x26);
        break;
      case 2:
        startMove(0x26, 0x21, 0x26);
        break;
      case 3:
        startMove(0x26, 0x23, 0x26);
        break;
      case 4:
        startMove(0x26, 0x20, 0x26);
        break;
    }
  }


  private final void exitAiPenaltyKeeper() {
    disabledMoves = 0;
  }


  // Actions 0x13 and 0x26 are never requested here; while 0x26 runs,
  // a request that is not forced is kept as the fallback.
  public final void setAction(int newAction, boolean force) {
    switch (newAction) {
      case 0x13:
      case 0x26:
        break;
      default:
        // A forced request replaces even a running move, and changeAction then runs exitMove.
        if (requestedAction != 0x26 || force) {
          requestedAction = newAction;
        } else {
          fallbackAction = newAction;
        }
        break;
    }
  }


  private final void changeAction() {
    // Only requestedAction drives a change. setAction records a request, and the exit and entry
    // handlers run here on the next call.
    if (requestedAction != currentAction) {
      // leave the old action
      switch (currentAction) {
        case 0:
          exitUserOnBall();
          break;
        case 2:
          exitUserOffBall();
          break;
        case 3:
          exitUserCorner();
          break;
        case 4:
          exitUserKickoff();
          break;
        case 5:
          exitUserThrowIn();
          break;
        case 6:
          exitUserThrowReceiver();
          break;
        case 7:
          exitUserPenalty();
          break;
        case 8:
          exitUserFreeKick();
          break;
        case 10:
          exitUserKeeperBall();
          break;
        case 11:
          exitUserPenaltyKeeper();
          break;
        case 12:
          exitWalkOut();
          break;
        case 13:
          exitAiOnBall();
          break;
        case 18:
          exitRecover();
          break;
        case 19:
          exitSetPieceKick();
          break;
        case 20:
          exitAiCorner();
          break;
        case 21:
          exitGoalKickWait();
          break;
        case 22:
          exitAiKickoff();
          break;
        case 23:
          exitKickoffPartner();
          break;
        case 25:
          exitAiThrowIn();
          break;
        case 27:
          exitAiThrowReceiver();
          break;
        case 28:
          exitAiPenalty();
          break;
        case 29:
          exitSetPieceWait();
          break;
        case 30:
          exitJostle();
          break;
        case 31:
          exitAiFreeKick();
          break;
        case 32:
          exitKeeperGuard();
          break;
        case 33:
          exitKeeperRush();
          break;
        case 35:
          exitKeeperHold();
          break;
        case 36:
          exitAiPenaltyKeeper();
          break;
        case 37:
          exitCelebration();
          break;
        case 38:
          exitMove();
          break;
      }
      // previousAction is set to the action being left before currentAction changes. Entry handlers such
      // as enterKeeperHold therefore read the previous action from it.
      previousAction = currentAction;
      currentAction = requestedAction;
      // enter the new action
      switch (currentAction) {
        case 0:
          enterUserOnBall();
          break;
        case 1:
          enterUserDefend();
          break;
        case 2:
          enterUserOffBall();
          break;
        case 3:
          enterUserCorner();
          break;
        case 4:
          enterUserKickoff();
          break;
        case 5:
          enterUserThrowIn();
          break;
        case 6:
          enterUserThrowReceiver();
          break;
        case 7:
          enterUserPenalty();
          break;
        case 8:
          enterUserFreeKick();
          break;
        case 9:
          enterUserGoalKick();
          break;
        case 10:
          enterUserKeeperBall();
          break;
        case 11:
          enterUserPenaltyKeeper();
          break;
        case 12:
          enterWalkOut();
          break;
        case 13:
          enterAiOnBall();
          break;
        case 14:
          enterAiPress();
          break;
        case 15:
          enterAiChaseBall();
          break;
        case 17:
          enterAiDefend();
          break;
        case 18:
          enterRecover();
          break;
        case 19:
          enterSetPieceKick();
          break;
        case 20:
          enterAiCorner();
          break;
        case 21:
          enterGoalKickWait();
          break;
        case 22:
          enterAiKickoff();
          break;
        case 23:
          enterKickoffPartner();
          break;
        case 24:
          enterKickoffLineup();
          break;
        case 25:
          enterAiThrowIn();
          break;
        case 26:
          enterThrowSupport();
          break;
        case 27:
          enterAiThrowReceiver();
          break;
        case 28:
          enterAiPenalty();
          break;
        case 29:
          enterSetPieceWait();
          break;
        case 30:
          enterJostle();
          break;
        case 31:
          enterAiFreeKick();
          break;
        case 32:
          enterKeeperGuard();
          break;
        case 33:
          enterKeeperRush();
          break;
        case 34:
          enterAiGoalKick();
          break;
        case 35:
          enterKeeperHold();
          break;
        case 36:
          enterAiPenaltyKeeper();
          break;
        case 37:
          enterCelebration();
          break;
      }
    }
    // run the current action
    switch (currentAction) {
      case 0:
        updateUserOnBall();
        break;
      case 1:
        updateUserDefend();
        break;
      case 2:
        updateUserOffBall();
        break;
      case 3:
        updateUserCorner();
        break;
      case 4:
        updateUserKickoff();
        break;
      case 5:
        updateUserThrowIn();
        break;
      case 6:
        updateUserThrowReceiver();
        break;
      case 7:
        updateUserPenalty();
        break;
      case 8:
        updateUserFreeKick();
        break;
      case 9:
        updateUserGoalKick();
        break;
      case 10:
        updateUserKeeperBall();
        break;
      case 11:
        updateUserPenaltyKeeper();
        break;
      case 12:
        updateWalkOut();
        break;
      case 13:
        updateAiOnBall();
        break;
      case 14:
        updateAiPress();
        break;
      case 15:
        updateAiChaseBall();
        break;
      case 16:
        updateAiSupport();
        break;
      case 17:
        updateAiDefend();
        break;
      case 18:
        updateRecover();
        break;
      case 19:
        updateSetPieceKick();
        break;
      case 20:
        updateAiCorner();
        break;
      case 21:
        updateGoalKickWait();
        break;
      case 22:
        updateAiKickoff();
        break;
      case 23:
        updateKickoffPartner();
        break;
      case 24:
        updateKickoffLineup();
        break;
      case 25:
        updateAiThrowIn();
        break;
      case 26:
        updateThrowSupport();
        break;
      case 27:
        updateAiThrowReceiver();
        break;
      case 28:
        updateAiPenalty();
        break;
      case 29:
        updateSetPieceWait();
        break;
      case 30:
        updateJostle();
        break;
      case 31:
        updateAiFreeKick();
        break;
      case 32:
        updateKeeperGuard();
        break;
      case 33:
        updateKeeperRush();
        break;
      case 34:
        updateAiGoalKick();
        break;
      case 35:
        updateKeeperHold();
        break;
      case 36:
        updateAiPenaltyKeeper();
        break;
      case 37:
        updateCelebration();
        break;
      case 38:
        updateMove();
        break;
    }
  }


  public final void pickCelebration() {
    int offset = GameSettings.currentState == 13 ? 1 : 0;
    // In state 13 the offset keeps celebrationVariant from being 0. Bumping 2 and 4 means celebrationVariant is
    // never 2 or 4.
    celebrationVariant = offset + FixedMath.nextRandom(6 - offset);
    if (celebrationVariant == 2 || celebrationVariant == 4) {
      celebrationVariant++;
    }
  }


  /**
   * Starts the celebration run. Non-celebrating units stop where they are.
   */
  private final void enterCelebration() {
    if (GameSettings.currentState == 13) {
      // In state 13 only the side given by matchFlags celebrates. The leader runs to the point,
      // and others scatter to x -1280..-257 or +256..+1535 of it and up to 2559 less in y.
      if (side == (GameSettings.matchFlags & 3)) {
        int px, py;
        if (celebrationLeader == this) {
          px = celebrationX;
          py = celebrationY;
          moveFlags = 1;
          disabledMoves = 0x42;
        } else {
          if (FixedMath.nextRandom(2) == 0) {
            px = celebrationX - 0x500 + FixedMath.nextRandom(0x400);
          } else {
            px = celebrationX + 0x100 + FixedMath.nextRandom(0x500);
          }
          py = celebrationY - FixedMath.nextRandom(0xA00);
          moveFlags = 3;
          disabledMoves = 0x40;
        }
        setAnchor(px, py, true, true);
        facePoint(px, py << 1);
        moveSpeed = (0x7D);
        return;
      }
    } else if (GameSettings.matchPeriod != 4 && GameSettings.matchPeriod != 5) {
      // == and != bind tighter than ^, so side 0 is chosen unless bit 4 of eventFlags is set,
      // which flips the choice.
      if (side == 0 ^ (GameSettings.eventFlags & 4) != 0) {
        moveFlags = 3;
        disabledMoves = 0x40;
        if (celebrationLeader == this) {
          setAnchor(celebrationX, celebrationY, true, true);
        } else {
          // alternate sides around the leader, widening on one side each time
          celebrationSpread = -celebrationSpread;
          if (celebrationSpread >= 0) {
            celebrationSpread = celebrationSpread + 0x320;
          }
          setAnchor(celebrationX + celebrationSpread, celebrationY, true, true);
        }
        facePoint(celebrationX, celebrationY << 1);
        moveSpeed = (0x7D);
        return;
      }
    }
    disabledMoves = -1;
    velY = velX = 0;
  }
    
           
    private final void updateCelebration() {
        if (disabledMoves == -1) {
            return;
        }
        
        // Without a usable leader, or within moveSpeed of the anchor while the leader sits at -1,
        // the creature either keeps waiting (still farther than moveSpeed) or stops. Stopping sets
        // disabledMoves to -1 and clears velocity.
        if ((GameSettings.currentState == 13) || (celebrationLeader == null || celebrationLeader == this) || (anchorDist <= moveSpeed && celebrationLeader.disabledMoves == -1)) {
            
            if (anchorDist > moveSpeed) {
                return;
            }
        
        }else {

            // Follows the leader's y at a per-kind offset of 0, 64, 128 or 192, mirrored while
            // celebrationY is positive; x stays at anchorX.
            int offset = ((playerId & 3) << 6);
        
            if ( celebrationY > 0) {
                offset = -offset;
            }
                       
            setAnchor(anchorX, celebrationLeader.posY + offset, true, true);
            return;
        }
                
        disabledMoves = -1;

        velX = 0;
        velY = 0;
    }


    private final void exitCelebration() {
        faceBall();
        disabledMoves = 0;
    }


    private final void enterWalkOut() {
        disabledMoves = -1;
        routeStep = 0;
        // Example: slot 3 of side 0 starts at x (3 - 11) × 256 = -2048 on the y 8704 edge.
        posX = slot + spriteBase - 11 << 8;
        posY = 8704;
    }


    private final void updateWalkOut() {
        if (GameSettings.phaseStep < 1) {
            return;
        }

        int index = walkOutOrder.length;
        Creature walker;

        // index-- > 0 makes the body see 10 down to 0, which visits sprites column+10, then
        // column+0 to column+9. Any live sprite before this one with routeStep below 2 makes it wait.
        // If this creature is not in the list, index ends at -1.
        while (index --> 0) {

            if ((walker = GameSettings.footballers[spriteBase + walkOutOrder[index]]) == this) {
                break;
            }
            
            if (!walker.inactive && walker.routeStep < 2) {
                return;
            }

        }

        // routeStep counts waypoints reached; at the route length the route is finished.
        if (routeStep == routeTable[side].length) {

            return;
        }

        // The first step teleports to waypoint 0 and starts walking at 93 with only seeking.
        if (routeStep == 0) {
            posX = routeTable[side][routeStep][0];
            posY = routeTable[side][routeStep][1];

            moveFlags = 1;
            disabledMoves = -2;
            moveSpeed = 93;
        }

        // Within 93 of a waypoint on both axes, the next one becomes the anchor.
        if (FixedMath.abs(posX - routeTable[side][routeStep][0]) < 93) {

            if (FixedMath.abs(posY - routeTable[side][routeStep][1]) < 93) {

                ++routeStep;

                if (routeStep < routeTable[side].length) {

                    setAnchor(routeTable[side][routeStep][0], routeTable[side][routeStep][1], true, true);
                    return;
                }

                // After the last waypoint the unit lines up at y 6400. Side 0 goes to x (index -
                // 13) × 256, so index 3 gives -2560; side 1 is mirrored.
                if (side == 0) {

                    setAnchor(index - 13 << 8, 6400, true, true);

                } else {

                    setAnchor( 13 - index << 8, 6400, true, true);
                }
            }
        }

    }


    private final void exitWalkOut() {
        disabledMoves = 0;
        // routeStep 2 releases any unit waiting on this one.
        routeStep = 2;
    }


    private final void queueSetPieceKick(int type, int hitTick) {
        // Only type 19 is stored. kickType is static, so the last queued call sets it for every
        // creature.
        if (type != 19) {
            return;
        }
        // requestedAction is written directly because setAction ignores 19.
        requestedAction = type;
        kickType = hitTick;
    }


    private final void enterSetPieceKick() {
        moveFlags = 1;
        disabledMoves = -1;
        
        // The kicker walks to the ball at 93 with only seeking.
        setAnchor(CameraController.posX, CameraController.posY,  true, true);
        moveSpeed = 93;
    }


    private final void updateSetPieceKick() {
        // Odd disabledMoves, -1 included, waits until bannerTicks is zero and messageLines is null. It is
        // then set to -2, which is even, so later calls skip this wait.
        if ((disabledMoves & 0x1) != 0) {
            if (GameCanvas.bannerTicks != 0 || GameSettings.messageLines != null) {
                return;
            }
            
            disabledMoves = -2;
        }

        int limit;

        // limit is the action after the kick: 32 for role bit 0, 16 otherwise, and 29 in periods 4
        // and 5.
        if ((GameSettings.matchPeriod != 4 && GameSettings.matchPeriod != 5)) {
            if ((formationRole & 1) != 0) {
                limit = 32;
            } else {
                limit = 16;
            }
        } else {
            limit = 29;
        }

        int bonus;
        int passSpeed; 

        // kickType is static, so every creature picks its move from the same value. exitSetPieceKick's
        // -1 lands in default.
        switch (kickType) {
            // Every case returns whether or not its try started a move. A failed attempt is
            // repeated next tick while the action stays 19.
            case 0 -> {
                tryPassToTeammate(0, 400, 0, limit);
                return;
            }
            case 1 -> {
                // chargePower 128 gives 288 + 144 = 432; over 400 selects the 2000 reach.
                passSpeed = 288 + (chargePower * 288 >> 8);
                tryLongPass((passSpeed > 400) ? 2000 : 1100, passSpeed, limit);
                return;
            }
            case 2 -> {
                // tryClearance runs only when the roll is nonzero or tryPassToTeammate failed. Nothing
                // follows the switch, so break and return both end the method.
                if ((FixedMath.nextRandom(4) != 0 || !tryPassToTeammate(0, 400, 2, limit)) && tryClearance(limit)) {
                    break;
                }
                return;
            }
            case 3 -> {
                // The heading is set to kickAngle turned 25 by quadrant for the kick, then
                // restored.
                bonus = this.heading;
                heading = kickAngle;

                if ((posX < 0 ^ posY > 0)) {
                    heading -= 25;
                } else {
                    heading += 25;
                }
                kickAhead(1400, 288 + (chargePower * 288 >> 8), limit);
                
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
                tryPassToTeammate(1400, 576, 0, limit);
                
                heading = bonus;
                return;
            }
            case 5 -> {
                tryShoot(limit);
                return;
            }
            
            case 6 -> {
                tryAiShot(false, -1, limit);
                return;
            }
            case 7 -> {
                tryShoot(limit);
                return;
            }
            case 8 -> {
                tryPassToTeammate(0, 400, 0, limit);
                return;
            }
            case 9 -> {
                // Example: chargePower 256 gives speed 448.
                tryLongPass(1100, 288 + (chargePower * 160 >> 8), limit);
                return;
                
            }
            case 10 -> {
                // Side 0 left of x 4480, or side 1 right of -4480, skips tryAiShot and goes
                // straight to tryPassToTeammate.
                if (((side == 0 && posX < 4480)||(side == 1 && posX > -4480) || !tryAiShot(true, 0, limit)) && !tryPassToTeammate(1100, 400, 0, limit)) {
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


    private final void exitSetPieceKick() {
        kickType = -1;
        disabledMoves = 0;
    }

    
    public static final void loadAnimTable() {
        // Data from index 0, 866 bytes, read big-endian. A group count comes first; each group
        // gives a row count and a column count, then rows × cols values.
        GameCanvas.loadIndexData(0, 866);
                
        int pos = 0;
        
        short groups = (short) (((GameCanvas.dataBuffer[pos++] & 0xFF)<< 8) | GameCanvas.dataBuffer[pos++] & 0xFF  );
        
        animTable = new short[groups][][];
        
        for (int group = 0; group < animTable.length; ++group) {
                    
            short rows = (short) ((GameCanvas.dataBuffer[pos++] & 0xFF)<< 8 |  GameCanvas.dataBuffer[pos++] & 0xFF);
                         
            animTable[group] = new short[rows][];
                        
            short cols = (short)  ((GameCanvas.dataBuffer[pos++] & 0xFF)<< 8 | GameCanvas.dataBuffer[pos++] & 0xFF );
                                   			
            for (int row = 0; row != rows; ++row) {
                animTable[group][row] = new short[cols];
                
            
                for (int col = 0; col < cols; ++col) {
                    // Two bytes form a signed short.
                    animTable[group][row][col] = ((short)((GameCanvas.dataBuffer[pos++] & 0xFF)<< 8 | (GameCanvas.dataBuffer[pos++] & 0xFF )));
                }
            }
        }
    }
    
    /**
     * Runs one tick of the current action; elapsed is the animation tick. Branches that return
     * after startMove skip the animTable step and the fallback switch at the end.
     */
    private final void updateMove() {
        
        boolean settled = animation.isSequenceFinished();
        int elapsed = animation.elapsedTicks;
                
        boolean applyCamera = false;
        
        int cosH, sinH;
        
        int deltaX, deltaY, lead, predictX, predictY;
        
        switch (subAction) {
            // Turns and stops (moves 0 to 3) that end holding the ball nudge it at half the unit's
            // velocity.
            case 0, 1, 2, 3 -> {
                if (settled && CameraController.holder == this) {
                    kickVelX = velX >> 1;

                    kickVelY = velY >> 1;

                    kickVelZ = 0;

                    CameraController.kick(this, false);
               
                }

                updateKickInput(-1);
            }
            case 4, 5 -> {
                // Kick moves 4 and 5 re-aim during ticks 0 to 3 and strike on tick 3 if the ball
                // is playable. At tick 12 the animation slows to two ticks per frame.
                if (elapsed <= 3) {

                    reaimShot();

                    if (elapsed == 3) {

                        if ((ballFlags & 4) != 0) {
                            CameraController.kick(this, true);
                            // lastTouchTick is static and keeps the frame of the last snap by any
                            // creature.
                            lastTouchTick = GameCanvas.frameCounter;
                        }

                        // applyCamera resets the user's kick input after this tick's contact.
                        applyCamera = true;
                    }

                } else if (elapsed == 12) {
                   
                    animation.setTicksPerFrame(2, true); 
                }
            }
            
            case 6 -> {
                if (elapsed <= 4) {
                    reaimShot();

                    if (elapsed == 4) {

                        if ((ballFlags & 4) != 0) {

                            CameraController.kick(this, true);
                            lastTouchTick = GameCanvas.frameCounter;
                        }
                    
                    applyCamera = true;
                    }
                }
            }
            case 7 -> {
                if (elapsed == 4) {

                    if ((ballFlags & 4) != 0) {

                        CameraController.kick(this, true);
                        lastTouchTick = GameCanvas.frameCounter;
                    }

                    applyCamera = true;
                }

            }        
            case 8 -> {
                if (elapsed == 5) {

                    if ((ballFlags & 4) != 0) {
                      CameraController.kick(this, true);
                      lastTouchTick = GameCanvas.frameCounter;
                    }

                    applyCamera = true;
                }
            
            }
            case 9 -> {
                if (elapsed <= 1) {

                    checkOneTwoInput();

                    if (elapsed == 1) {

                        if ((ballFlags & 4) != 0) {

                        CameraController.kick(this, true);
                        lastTouchTick = GameCanvas.frameCounter;                    
                        }

                        applyCamera = true;
                    }

                }
            }
            case 10 -> {
                if (elapsed == 12) {
                    animation.setTicksPerFrame(1, true);
                    
                }
            }
            case 11 -> {
                if (elapsed == 14 && CameraController.holder == this) {
                    CameraController.kick(this, true);
                }
            }
            case 12 -> {
                if (elapsed == 13 && CameraController.holder == this) {
                    
                    CameraController.kick(this, false);
                }

            }
            case 13 -> {
                
                // Move 13 knocks down every unit within 480 except role bit 0 units and those
                // already down. A rival in move 20 while this unit lacks the ball is fouled and
                // sent to move 14.
                for (int idx = GameSettings.footballers.length; idx --> 0;) {

                    Creature other;

                    // Skips creatures with formationRole bit 0 and ones already in input 38 with action
                    // 14 or 10, so a creature already knocked down or overtaken is not hit again.
                    if ((other = GameSettings.footballers[idx]) == this || (other.formationRole & 1) != 0 || (other.currentAction == 38 && (other.subAction == 14 || other.subAction == 10))) {
                        continue;
                    }

                    int dist = FixedMath.approxLength2(posX - other.posX, posY - other.posY);

                    if (dist >= 480) {
                        continue;
                    }

                    if (other.side != this.side) {

                        if (CameraController.holder != this && other.currentAction == 38 && other.subAction == 20) {
                            GameSettings.registerFoul(this, posX, posY, true);
                            other.startMove(38, 14, 18);
                        } else {
                            other.startMove(38, 10, 18);
                        }

                    } else {
                        other.startMove(38, 10, 18);
                    }
                }

                ballFlags |= 8;
            
                // Close to a low ball, the unit takes it.
                if (ballDistance < 480 && CameraController.posZ < 142) {

                    CameraController.holder = this;

                    CameraController.velX = 0;
                    CameraController.velY = 0;
                    CameraController.velZ = 0;
                }

                // When finished it gets up (29), then guards (32) or holds (35).
                if (settled) {

                    if (CameraController.holder != this) {
                        startMove(38, 29, 32);
                    } else {
                        startMove(38, 29, 35);
                    }
                    return;
                }
            }
            case 14 -> {
                if (settled) {

                    startMove(38, 29, fallbackAction);
                    return;
                }
                
                // The slide moves with its velocity until tick 12. At 15 the animation slows to 16
                // ticks per frame.
                if (elapsed >= 12) {
                    if (elapsed == 15) {
                        animation.setTicksPerFrame(16, true);
                    }
                    break;
                }


                posX += velX;
                posY += velY;
            }
            case 15 -> {
                if (elapsed <= 1) {

                    checkOneTwoInput();

                    if (elapsed == 1) {

                        if ((ballFlags & 4) != 0) {
                            CameraController.kick(this, true);
                            lastTouchTick = GameCanvas.frameCounter;
                        }

                        applyCamera = true;
                    }
                }
            }

            // Moves 16, 17, 18 and 19 contact only a ball within 240 inside their height bands:
            // 428..481, 428..552, 0..428 and 428..481.
            case 16 -> {
                if (elapsed <= 3) {

                    checkOneTwoInput();
                    reaimShot();

                    ballFlags |= 8;

                    if (elapsed == 3) {

                        if (CameraController.posZ >= 428 && CameraController.posZ <= 481 && ballDistance <= 240 ) {
                            CameraController.kick(this, true);
                            lastTouchTick = GameCanvas.frameCounter;
                        }

                        applyCamera = true;
                    }
                }
            }
            case 17 -> {
                if (elapsed <= 3) {

                    checkOneTwoInput();
                    reaimShot();

                    ballFlags |= 8;

                    if (elapsed == 3) {

                        if (CameraController.posZ > 428 && CameraController.posZ <= 552 && ballDistance <= 240 ) {                       
                            CameraController.kick(this, true);
                            lastTouchTick = GameCanvas.frameCounter;
                        }
                        applyCamera = true;
                    }
                }
            }
            case 18 -> {
                if (elapsed <= 3) {

                    reaimShot();

                    ballFlags |= 8;

                    if (elapsed == 3) {

                        if (CameraController.posZ > 0 && CameraController.posZ <= 428 && ballDistance <= 240 ) {
                            CameraController.kick(this, true);
                            lastTouchTick = GameCanvas.frameCounter;
                        }

                        applyCamera = true;
                    }
                }
            }

            case 19 -> {

                ballFlags |= 8;

                if (settled) {

                    startMove(38, 29, fallbackAction);
                    return;
                }

                if (elapsed <= 6) {

                    reaimShot();

                    if (elapsed == 6) {

                        if (CameraController.posZ > 428 && CameraController.posZ < 481 && ballDistance <= 240) {

                            // Move 19 strikes three times in four.
                            if (FixedMath.nextRandom(4) != 0) {
                                CameraController.kick(this, true);
                                lastTouchTick = GameCanvas.frameCounter;
                            }
                        }
                        applyCamera = true;
                    }
                }
                break;
            }
            case 20 -> {
                if (elapsed == 4) {
                    // At tick 4 the velocity is set about 88 long, diagonal off the heading, on a
                    // side chosen by sequence.
                    cosH = FixedMath.cos(heading);
                    sinH = FixedMath.sin(heading);

                    if ((animation.getSequence() == 36 ^ FixedMath.cos(heading) < 0)) {
                        deltaX = cosH - sinH >> 1;
                        deltaY = sinH + cosH >> 1;
                    } else {
                        deltaX = cosH + sinH >> 1;
                        deltaY = sinH - cosH >> 1;
                    }
                    velX = deltaX * 125 >> 8;
                    velY = deltaY * 125 >> 8;

                    lastTouchTick = GameCanvas.frameCounter;

                    if ((ballFlags & 4) != 0) {

                        tryAttackNearby(17);

                        CameraController.holder = this;
                        CameraController.posZ = 36;
                    }

                    applyCamera = true;
                }
                // The body travels except during ticks 2 to 5.
                if (elapsed < 2 || elapsed >= 6) {
                    posX += velX;
                    posY += velY;
                }
                if (elapsed > 4) {
                    updateKickInput(-1);
                }
                if (settled && CameraController.holder == this) {

                    int bitShift;
                    // On finishing with the ball, kicks at velocity plus velocity >> (stats[1] / 4
                    // - 1): stats[1] 8 gives 1.5 times the velocity.
                    if ((bitShift = (stats[1] >> 2) - 1) < 0) {
                        bitShift = 0;
                    }
                    kickVelX = velX + (velX >> bitShift);
                    kickVelY = velY + (velY >> bitShift);
                    kickVelZ = 0;
                    CameraController.kick(this, true);
                }
            }

            case 22 -> {

                // From tick 1, with a low ball within 276 and a stats[2] roll, any other holder
                // within 640 is knocked down.
                if (elapsed >= 1 && ballDistance <= 276 && CameraController.posZ <= 72 && rollChance(2) ) {
                    if (GameSettings.ballHolder != null && GameSettings.ballHolder != this) {

                        int dist;

                        if ((dist = FixedMath.approxLength2(posX - GameSettings.ballHolder.posX, posY - GameSettings.ballHolder.posY)) <= 640) {

                            // A positive dot product of the two heading vectors means both face
                            // within a quarter turn. The skillLevels test comes first, so
                            // nextRandom only gets a positive bound.
                            if (FixedMath.cos(heading) * FixedMath.cos(GameSettings.ballHolder.heading) + FixedMath.sin(heading) * FixedMath.sin(GameSettings.ballHolder.heading) > 0
                                    && GameSettings.skillLevels[GameSettings.difficulty][12] > 0
                                    && FixedMath.nextRandom(GameSettings.skillLevels[GameSettings.difficulty][12]) == 0 ) {

                                GameSettings.registerFoul(this, posX, posY, false);

                            }
                            GameSettings.ballHolder.startMove(38, 10, 18);
                        }

                    }
                    // The ball goes 128 along the heading, reversed when that points toward this
                    // side's own end.
                    kickVelX = FixedMath.cos(heading) * 128 >> 8;
                    kickVelY = FixedMath.sin(heading) * 128 >> 8;

                    if ((side == 0 && FixedMath.cos(heading) < 0) || (side == 1 && FixedMath.cos(heading) > 0)) {
                        kickVelX = -kickVelX;
                        kickVelY = -kickVelY;
                    }

                    kickVelZ = 0;
                    CameraController.kick(this, true);
                    lastTouchTick = GameCanvas.frameCounter;
                }
            }
            case 23 -> {
                posX += velX;
                posY += velY;

                // The contact point is 160 ahead along the heading.
                predictX = posX + (FixedMath.cos(heading) * 160 >> 8);
                predictY = posY + (FixedMath.sin(heading) * 160 >> 8);

                if (elapsed <= 6) {
                    int dist = FixedMath.approxLength2(predictX - CameraController.posX, predictY - CameraController.posY);

                    if (CameraController.holder == null && dist <= 286 && CameraController.posZ <= 72) {

                        kickVelX = 0;
                        kickVelY = 0;

                        if (this.speed > 0) {

                            // The ball takes the slide speed: speed 120 gives a lead of 145.
                            lead = 32 + (this.speed * 242 >> 8);

                            kickVelX = velX * lead / this.speed;
                            kickVelY = velY * lead / this.speed;
                        }
                        kickVelZ = 0;
                        CameraController.kick(this, true);
                    }

                    for (int otherIdx = GameSettings.footballers.length; otherIdx --> 0;) {

                        Creature other;

                        if ((other = GameSettings.footballers[otherIdx]) == this || (other.formationRole & 1) != 0 || (other.currentAction == 38 && (other.subAction == 14 || other.subAction == 10))) {
                            continue;
                        }

                        int otherDist = FixedMath.approxLength2(predictX - other.posX, predictY - other.posY);

                        if (otherDist >= 200) {
                            continue;
                        }

                        // A rival facing within about cos(8) of the same way is fouled (move 14).
                        // Others just fall (move 10).
                        if (other.side != this.side && FixedMath.cos(heading) * FixedMath.cos(other.heading) + FixedMath.sin(heading) * FixedMath.sin(other.heading) > FixedMath.cos(8) << 8) {
                            GameSettings.registerFoul(this, predictX, predictY, true);
                            other.startMove(38, 14, 18);

                        } else {
                            other.startMove(38, 10, 18);
                        }

                    }

                }

                if (this.speed > 0) {

                    lead = this.speed;

                    // Speed falls by a sixth of launchSpeed per tick. Velocity is rescaled by
                    // new/old speed in 8-bit fixed point, with predictY reused as the ratio: speed
                    // 120 to 100 gives 25600/120 = 213, and velX 120 becomes 99.
                    this.speed -= launchSpeed / 6;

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

                // Side slides swing the contact point 12 per tick, up to 60 off the heading.
                if (elapsed < 5) {
                    lead = 12 * elapsed;
                } else {
                    lead = 60;
                }

                int dir;

                if (subAction == 24) {
                    dir = heading + lead;
                } else {
                    dir = heading - lead;
                }

                predictX = posX + (FixedMath.cos(dir) * 160 >> 8);
                predictY = posY + (FixedMath.sin(dir) * 160 >> 8);

                int dist = FixedMath.approxLength2(predictX - CameraController.posX, predictY - CameraController.posY);

                if (elapsed == 4) {

                    if (GameSettings.ballHolder != null && GameSettings.ballHolder != this && GameSettings.ballHolder.side != this.side && (GameSettings.ballHolder.formationRole & 1) == 0) {

                        // A carrier within 50 is fouled. Within 440 it only falls.
                        if ((deltaX = FixedMath.approxLength2(posX - GameSettings.ballHolder.posX, posY - GameSettings.ballHolder.posY)) < 50) {

                            GameSettings.registerFoul(this, predictX, predictY, true);
                            GameSettings.ballHolder.startMove(38, 14, 18);

                        } else if (deltaX < 440) {
                            GameSettings.ballHolder.startMove(38, 10, 18);
                        }
                    }
                }
                // From tick 4 a free low ball near the contact point is snapped there and stopped.
                if (elapsed >= 4 && CameraController.holder == null && dist <= 286 && CameraController.posZ <= 72) {

                    CameraController.setPosition(predictX, predictY, 36, false);

                    kickVelX = 0;
                    
                    kickVelY = 0;
                    
                    kickVelZ = 0;
                    
                    CameraController.kick(this, true);
                }

                if (elapsed <= 5) {
                    lead = this.speed;
                    // A fifth of launchSpeed per tick: speed 100 with launchSpeed 100 runs 80, 60,
                    // 40, 20, 0. Reaching zero or below breaks out before the division by lead.
                    this.speed -= launchSpeed / 5;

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
                // At tick 3 the held ball is released with the zeroed kickVel.
                if (elapsed == 3) {

                    ballFlags |= 8;
                    CameraController.kick(this, false);
                }
            
            }
            case 27 -> {
                // Moves 27 and 28 catch a ball within 240 in their height bands. When finished,
                // the unit returns to 35 if holding, else 32.
                if (CameraController.posZ < 270 && ballDistance < 240) {

                    CameraController.holder = this;

                    CameraController.velX = 0;
                    CameraController.velY = 0;
                    CameraController.velZ = 0;
                }

                if (settled) {
                    if (CameraController.holder != this) {
                        fallbackAction = 32;
                    } else {
                        fallbackAction = 35;
                    }
                    
                }
                break;
            }
            case 28 -> {           
                if (CameraController.holder != this && elapsed >= 2 && CameraController.posZ > 14 && CameraController.posZ < 556 && ballDistance < 240) {

                    CameraController.holder = this;

                    CameraController.velX = 0;
                    CameraController.velY = 0;
                    CameraController.velZ = 0;
                }

                if (settled) {
                    if (CameraController.holder != this) {
                        fallbackAction = 32;
                    } else {
                        fallbackAction = 35;
                    }
                }
                break;
            
            }
            case 30 -> {
                if ( elapsed == 2) {
                    // Moves 30 and 31 hand the ball to catchOrParry at ticks 2 and 6 when it is in
                    // their bands.
                    if (CameraController.posZ > 300 && CameraController.posZ < 699 && ballDistance < 240) {
                            CameraController.catchOrParry(this);
                        }
                    break;
                }

                if (settled) {
                    if (CameraController.holder != this) {
                            fallbackAction = 32;
                    } else {
                            fallbackAction = 35;
                    }
                }
            }
            case 31 -> {
                if (elapsed == 6) {
                    if (CameraController.posZ > 443 && CameraController.posZ < 713 && ballDistance < 240) {
                        CameraController.catchOrParry(this);
                    }
                    break;
                }

                if (settled) {
                    if (CameraController.holder != this) {
                        fallbackAction = 32;
                    } else {
                        fallbackAction = 35;                  
                    }
                }
                break;
            }
            case 32, 33, 34, 35 -> {
                   
                     ballFlags |= 8;
                                   
                     // Dives step along targetHeading, with the table row from the run's direction
                     // sector.
                     cosH = FixedMath.cos(targetHeading);
                     sinH = FixedMath.sin(targetHeading);
                     
                     // Direction sector of the run, used to pick the step table row
                     int sector;
                     int absCos = cosH >= 0?cosH:-cosH;
                                          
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
                    
                    if(sector == 0) {
                         row = sectorIndex;
                    } else if(sector < 4) {
                         row = sectorIndex - 1;
                    } else {
                         row = sectorIndex - 2;
                    }
                     
                     int flightIndex;
                     // Lofted dives 32 and 33 use the 20-entry block at 0. Ground dives use the
                     // 16-entry block at 60.
                     if(subAction != 33 && subAction != 32) {
                         flightIndex = 60 + (row * 16 + elapsed);
                     } else {
                         flightIndex = 0 + (row * 20 + elapsed);
                     }
  
                    // diveStepScale and teamSkills[side][17] both act as 8-bit fractions: a table
                    // value 40, diveStepScale 128 and stat 256 give (40*128>>8)*256>>8 = 20. The step
                    // is taken along targetHeading, not heading.
                    int step = ((GameSettings.flightTable[flightIndex] * diveStepScale) >> 8) * GameSettings.teamSkills[side][17] >> 8;
    
                    posX += step * cosH >> 8;
                    posY += step * sinH >> 8;
            
                  
              
                    // A ball moving against the heading, not last kicked by this unit, is tested
                    // for a catch.
                    deltaX = FixedMath.cos(heading) * CameraController.velX + FixedMath.sin(heading) * CameraController.velY;
    
         
                    if (deltaX < 0 && GameSettings.lastKicker != this) {
                        this.tryCatchBall(elapsed);
                    }
            
                    // When finished it gets up (29), then holds (35) if it caught the ball with no
                    // event pending, else rushes (33).
                    if (settled) {
                        if (CameraController.holder == this && GameSettings.eventFlags == 0) {
                          startMove(38, 29, 35);
                        } else {
                          startMove(38, 29, 33);
                        }
             
                        return;
                      }
                    
                    }
            default -> {
            }
            
        }
        if (subAction <= 13) {

            // Moves up to 13 add this tick's animTable offset rotated by the heading. They finish
            // on the table's last row, whatever the animation reports.
            int dx = animTable[subAction][elapsed][0];
            int dy = animTable[subAction][elapsed][1];

            cosH = FixedMath.cos(heading);
            sinH = FixedMath.sin(heading);

            posX += (cosH * dx - sinH * dy) >> 8;
            posY += (sinH * dx + cosH * dy) >> 8;

            settled = (elapsed == animTable[subAction].length - 1);
        }

        // Only the creature shown in userPlayer resets its mode, and only on the tick that set
        // applyCamera.
        if (applyCamera && GameSettings.userPlayer == this) {
            resetKickInput();
        }

        // A finished move returns to fallbackAction through a forced setAction.
        if (settled) {
            setAction(fallbackAction, true);
        }
    }


    private final void onMoveStarted() {
        kickVelX = kickVelX;
    }
    private final void exitMove() {
        switch (subAction) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Turns face their velocity once they end.
                heading = FixedMath.angle(velX, velY);
                break;
            case 6:
            case 8:
                // Moves 6 and 8 face the kick direction and stop.
                heading = FixedMath.angle(
                        kickVelX,
                        kickVelY);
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
            case 19:
                // Move 19 ends facing ±x: a heading toward +x becomes 128.
                if (FixedMath.cos(heading) >= 0) {
                    heading = 0x0080;
                } else {
                    heading = 0;
                }
                velX = 0;
                velY = 0;
                speed = 0;
                break;
            // Move 20 ending with the ball sends the user unit to 2 and others to 15.
            case 20:
                heading = FixedMath.angle(velX, velY);
                if (GameSettings.ballHolder == this) {
                    if (GameSettings.userPlayer == this) {
                        setAction(2, true);
                    } else
                        setAction(15, true);
                }
                break;
            // Move 24 ends a quarter turn to one side (heading + 64) and 25 to the other (heading
            // - 64).
            case 24:
                heading = FixedMath.angle(
                        -FixedMath.sin(heading), FixedMath.cos(heading));
                break;
            case 25:
                heading = FixedMath.angle(FixedMath.sin(heading), -FixedMath.cos(heading));
                break;
            default:
                break;
        }
        this.subAction = -1;

    }


    public final void startMove(int code, final int count, int param) {

        // Only code 38 is accepted. Restarting the move already running is ignored.
        if (code != 38) return;
        if (currentAction == 38 && count == subAction) return;
        switch (count) {
            case 0:
                // Moves 0..3, 10, 14 and 21 return when the sequence is missing, leaving the
                // action unchanged. Turns then face their velocity instead.
                if (!animation.setSequence(6, 0)) {
                    heading = FixedMath.angle(velX, velY);
                    return;
                }
                animation.setTicksPerFrame(1, true );
                // With ability bit 4 the unit takes the ball: it becomes CameraController.target at height 36
                // and the tick is stored in lastTouchTick.
                if ((ballFlags & 4) != 0) {
                    tryAttackNearby(17);
                    CameraController.holder = this;
                    CameraController.posZ = 36;
                    lastTouchTick = GameCanvas.frameCounter;
                }
                break;
            case 1:
                if (!animation.setSequence(8, 0)) {
                    heading = FixedMath.angle(velX, velY);
                    return;
                }
                animation.setTicksPerFrame(1, true );
                if ((ballFlags & 4) != 0) {
                    CameraController.holder = this;
                    CameraController.posZ = 36;
                    lastTouchTick = GameCanvas.frameCounter;
                }
                break;
            case 2:
            case 3: {
                // The turn sequence, 28 or 29, depends on turn side and facing.
                int sequence = (FixedMath.cos(heading) < 0) ^ (count == 2) ? 28 : 29;
                if (!animation.setSequence(sequence, 0)) {
                    heading = FixedMath.angle(velX, velY);
                    return;
                }
                animation.setTicksPerFrame(1, true );
                if ((ballFlags & 4) != 0) {
                    tryAttackNearby(17);
                    CameraController.holder = this;
                    CameraController.posZ = 36;
                    lastTouchTick = GameCanvas.frameCounter;
                }
                break;
            }
            case 4:
            case 5:
                animation.setSequence(11, 0);
                animation.setTicksPerFrame(1, true);
                break;
            case 6:
                // Sign of the cross product of heading and (shotX, shotY) gives the side, flipped when
                // facing negative x.
                if ((FixedMath.cos(heading) * shotY > FixedMath.sin(heading) * shotX)
                        ^ (FixedMath.cos(heading) < 0)) {
                    animation.setSequence(17, 0);
                } else {
                    animation.setSequence(18, 0);
                }
                animation.setTicksPerFrame(1, true);
                break;
            case 7:
                animation.setSequence(19, 0);
                animation.setTicksPerFrame(1, true);
                break;
            case 8:
                if ((FixedMath.cos(heading) * shotY > FixedMath.sin(heading) * shotX)
                        ^ (FixedMath.cos(heading) < 0)) {
                    animation.setSequence(20, 0);
                } else {
                    animation.setSequence(21, 0);
                }
                animation.setTicksPerFrame(1, true);
                break;
            case 9:
                animation.setSequence(10, 0);
                animation.setTicksPerFrame(1, true);
                break;
            case 10: {
                if (!animation.setSequence(13, 0)) return;
                animation.setTicksPerFrame(2, true );
                break;
            }
            case 11:
                animation.setSequence(49, 0);
                animation.setTicksPerFrame(1, true);
                break;
            case 12:
                animation.setSequence(50, 0);
                animation.setTicksPerFrame(1, true);
                break;
            case 13:
                animation.setSequence(60, 0);
                animation.setTicksPerFrame(1, true);
                break;
            case 14: {
                if (!animation.setSequence(14, 0)) return;
                animation.setTicksPerFrame(2, true );
                // The slide starts at least 37, then × 16 / 18: 37 gives 32 and 90 gives 80.
                if (speed < 37)
                    speed = 37;
                speed = speed * 16 / 18;
                velX = ((FixedMath.cos(heading) * speed) >> 8);
                velY = ((FixedMath.sin(heading) * speed) >> 8);
                break;
            }
            case 15:
                animation.setSequence(9, 0);
                animation.setTicksPerFrame(1, true);
                break;
            case 16:
                if ((FixedMath.cos(heading) >= 0) ^ (kickVelX < 0)) {
                    animation.setSequence(25, 0);
                } else {
                    animation.setSequence(26, 0);
                }
                animation.setTicksPerFrame(1, true );
                break;
            case 17:
                if ((FixedMath.cos(heading) >= 0) ^ (kickVelX < 0)) {
                    animation.setSequence(24, 0);
                } else {
                    animation.setSequence(27, 0);
                }
                animation.setTicksPerFrame(1, true );
                break;
            case 18:
                animation.setSequence(34, 0);
                animation.setTicksPerFrame(1, true);
                break;
            case 19:
                animation.setSequence(35, 0);
                animation.setTicksPerFrame(1, true);
                break;
            case 20: {
                animation.setSequence(36, 0);
                final int headingCos = FixedMath.cos(heading);
                final int headingSin = FixedMath.sin(heading);
                // nearest opponent lying ahead of this unit
                Creature nearest = null;
                int nearestDist = 0x7fffff;
                for (int i = 11 - spriteBase, k = i + 11; i != k; i++) {
                    Creature rival = GameSettings.footballers[i];
                    final int relx = rival.posX - posX;
                    final int rely = rival.posY - posY;
                    if (headingCos * relx + headingSin * rely > 0) {
                        final int dist = FixedMath.approxLength2(relx, rely);
                        if (nearest == null || dist < nearestDist) {
                            nearest = rival;
                            nearestDist = dist;
                        }
                    }
                }
                boolean onLeft;
                if (nearest == null) {
                    onLeft = posY < 0;
                } else {
                    int toNearestX = nearest.posX - posX,
                            toNearestY = nearest.posY - posY;
                    onLeft = toNearestX * -headingSin + toNearestY * headingCos < 0;
                }
                if (onLeft ^ (FixedMath.cos(heading) < 0))
                    animation.setSequence(36, 0);
                else
                    animation.setSequence(37, 0);
                animation.setTicksPerFrame(1, true );
                break;
            }
            case 21: {
                if (!animation.setSequence(33, 0)) return;
                animation.setTicksPerFrame(0, true);
                break;
            }
            case 22: {
                animation.setSequence(32, 0);
                animation.setTicksPerFrame(1, true );
                // Moves ahead a fixed distance. ticks = 46080/speed, so along an axis the shift is
                // speed*ticks/256 = 180; speed 90 gives 512 ticks and 180 units. Skipped when
                // speed is 0, which would divide by zero, or when ballDistance < 0xf0.
                if (speed != 0 && ballDistance >= 0xf0) {
                    int ticks = 46080 / speed;
                    posX += ((velX * ticks) >> 8);
                    posY += ((velY * ticks) >> 8);
                    this.updateTargetVector();
                }
                break;
            }
            case 23: {
                animation.setSequence(12, 0);
                animation.setTicksPerFrame(1, true);
                // The speed is capped at 93 and then launched at 111 + speed × 344 / 256: 93 gives
                // 235 and 0 gives 111.
                if (this.speed > 0x5d)
                    this.speed = 0x5d;
                launchSpeed = 111 + ((speed * 344) >> 8);
                speed = launchSpeed;
                velX = ((FixedMath.cos(heading) * speed) >> 8);
                velY = ((FixedMath.sin(heading) * speed) >> 8);
                lastTouchTick = GameCanvas.frameCounter;
                break;
            }
            case 24:
            case 25: {
                if (this.speed > 0x5d)
                    this.speed = 0x5d;
                launchSpeed = 111 + ((speed * 344) >> 8);
                speed = launchSpeed;
                velX = ((FixedMath.cos(heading) * speed) >> 8);
                velY = ((FixedMath.sin(heading) * speed) >> 8);
                if ((count == 24) ^ (FixedMath.cos(heading) < 0)) {
                    animation.setSequence(15, 0);
                } else {
                    animation.setSequence(16, 0);
                }
                animation.setTicksPerFrame(1, true);
                lastTouchTick = GameCanvas.frameCounter;
                break;
            }
            case 26:
                animation.setSequence(23, 0);
                animation.setTicksPerFrame(1, true);
                break;
            case 27:
                animation.setSequence(47, 0);
                animation.setTicksPerFrame(1, true);
                break;
            case 28:
                animation.setSequence(48, 0);
                animation.setTicksPerFrame(1, true);
                break;
            case 29: {
                // Units without formationRole bit 0 play sequence 31 at 2 ticks per frame. The others
                // play 55 and, if they hold the ball, lift it to 0xf9.
                if ((formationRole & 1) == 0) {
                    animation.setSequence(31, 0);
                    animation.setTicksPerFrame(2, true );
                    break;
                }
                animation.setSequence(55, 0);
                animation.setTicksPerFrame(1, true );
                if (CameraController.holder == this)
                    CameraController.posZ = 0xf9;
                break;
            }
            case 30:
                animation.setSequence(53, 0);
                animation.setTicksPerFrame(1, true);
                break;
            case 31:
                animation.setSequence(54, 0);
                animation.setTicksPerFrame(1, true);
                break;
            case 32:
                animation.setSequence(57, 0);
                animation.setTicksPerFrame(1, true);
                break;
            case 33:
                animation.setSequence(58, 0);
                animation.setTicksPerFrame(1, true);
                break;
            case 34:
                animation.setSequence(59, 0);
                animation.setTicksPerFrame(1, true);
                break;
            case 35:
                animation.setSequence(56, 0);
                animation.setTicksPerFrame(1, true);
                break;
            default:
                return;
        }
        // exitMove reads the old action, so it must run before action is overwritten.
        if (currentAction == 38) {
            exitMove();
        }
        requestedAction = code;
        this.subAction = count;
        // Passing 38 keeps the current action as the return target. Inside a move it keeps the
        // previous fallback.
        if (param != 38) {
            fallbackAction = param;
        } else if (currentAction != 38) {
            fallbackAction = currentAction;
        }
        onMoveStarted();
    }


    public static final void setBaseFlags(final int flags, final int team) {
        teamMoveFlags[team] = flags;
    }


    public final void faceBall() {
        // Any steerMode other than 1 or 4 follows toBallX and toBallY.
        steerMode = 2;
    }


    /**
     * Null and self are ignored, so steerMode 1 set here always comes with another unit as target.
     */
    private final void faceCreature(final Creature creature) {
        if (creature == null) return;
        if (creature == this) return;
        target = creature;
        steerMode = 1;
    }


    private final void facePoint(final int x, final int y) {
        aimTargetX = x;
        aimTargetY = y;
        steerMode = 4;
    }


    // turns the heading by one step toward the given relative direction, without overshooting
    private final void steerToward(final int x, final int y) {
        // The cross sign tells which way to turn. The 16-unit step is kept only if it still turns
        // the right way or overshoots by less than the present error.
        int cross = FixedMath.cos(heading) * y - FixedMath.sin(heading) * x;
        int newHeading = heading;
        if (cross > 0) newHeading += 16;
        else newHeading -= 16;
        int newCross = FixedMath.cos(newHeading) * y - FixedMath.sin(newHeading) * x;
        if ((cross > 0 && (newCross > 0 || -newCross < cross)) ||
                (cross <= 0 && (newCross < 0 || newCross < -cross))) {
            heading = newHeading;
        }
    }


    private final void steer() {
        if (steerMode == 1) {
            steerToward(target.posX - posX, target.posY - posY);
        } else if (steerMode == 4) {
            steerToward(aimTargetX - posX, aimTargetY - posY);
        } else {
            steerToward(toBallX, toBallY);
        }
    }


    public static final void setSpeedCap(final int cap) {
        speedCap = cap;
    }


    private final void setAnchor(final int ax, final int ay, final boolean absolute, boolean slowNear) {
        // Resetting anchorDist makes distance checks read "far" until the next measurement.
        anchorX = ax;
        anchorY = ay;
        hasDest = absolute;
        slowNearAnchor = slowNear;
        anchorDist = 0x7fffff;
    }


    /**
     * Anchors on the cell centre from GameSettings.setCellCenter; y comes from the cell or from this
     * unit's baseY.
     */
    private final void anchorToSlot(final int slot, final boolean swapYZoffset) {
        GameSettings.setCellCenter(slot);
        anchorX = GameSettings.cellCenterX;
        if (swapYZoffset) anchorY = GameSettings.cellCenterY;
        else anchorY = baseY;
        hasDest = true;
        slowNearAnchor = true;
        anchorDist = 0x7fffff;
    }


    /**
     * Adds a push of about moveSpeed toward the anchor, with s = moveSpeed*256/dist. For example,
     * moveSpeed 10, dist 200 and x 200 give s 12 and velX += 9. No push when moveSpeed is 0.
     */
    private final void applyMoveSpeed() {
        if (moveSpeed == 0) return;
        final int x, y;
        if (hasDest) {
            x = anchorX - posX;
            y = anchorY - posY;
        } else {
            x = anchorX;
            y = anchorY;
        }
        anchorDist = FixedMath.approxLength2(x, y);
        int scale;
        if (! hasDest) {
            // A relative (0, 0) gives no push.
            if (anchorDist == 0) return;
            scale = (moveSpeed << 8) / anchorDist;
        } else if (!slowNearAnchor) {
            // Pushing stops once the unit is within moveSpeed of the point.
            if (anchorDist < moveSpeed) return;
            scale = (moveSpeed << 8) / anchorDist;
        } else {
            // Below 37 from the point, seeking stops.
            if (  anchorDist < 37 ) return;
            // slows down when close to the anchor
            int capSq = anchorDist * 2 * 17;
            // Near the anchor the push is capped at sqrt(34*dist). At dist 100 the cap is about
            // 58, so moveSpeed 60 is cut to 58 while 50 passes unchanged.
            if (capSq > moveSpeed * moveSpeed) {
                scale = (moveSpeed << 8) / anchorDist;
            } else {
                scale = (FixedMath.isqrt(capSq) << 8) / anchorDist;
            }
        }
        velX += scale * x >> 8;
        velY += scale * y >> 8;
    }


    /**
     * Pass one clears the accumulators and ticks contactCountdown. Pass two visits each unordered pair
     * of live units once (m < n). A pair is skipped when both countdowns are above 0. Since a
     * contact sets -1, which becomes 0 next frame, units near others are checked every frame and
     * isolated ones only when their countdown hits 0.
     */
    public static final void separateUnits() {
        for (int i = 22; i-- > 0; ) {
            Creature sprite = GameSettings.footballers[i];
            sprite.pushX = 0;
            sprite.pushY = 0;
            sprite.avoidX = 0;
            sprite.avoidY = 0;
            // The countdown cycles 0, 2, 1, 0, so a unit with no contact is tested every third
            // frame.
            if (sprite.contactCountdown < 0)
                sprite.contactCountdown = 0;
            else if (sprite.contactCountdown > 0)
                sprite.contactCountdown--;
            else
                sprite.contactCountdown = 2;
        }

        // If either team's flags include bit 4, every opposing pair repels.
        final boolean repelAll = ((teamMoveFlags[0] | teamMoveFlags[1]) & 0x4) != 0;

        // unitIndex runs 21 down to 1 and otherIndex below it, so index 0 is only ever the second
        // unit of a pair.
        for (int unitIndex = 22; unitIndex-- > 1; ) {
            Creature unit;
            if ((unit = GameSettings.footballers[unitIndex]).inactive) continue;
            boolean avoidParticles = unit.currentAction == 0 || unit.currentAction == 13;

            for (int otherIndex = 0; otherIndex < unitIndex; otherIndex++) {
                Creature other;
                if ((other = GameSettings.footballers[otherIndex]).inactive)
                    continue;

                if (unit.contactCountdown > 0 && other.contactCountdown > 0) continue;

                final int relx = other.posX - unit.posX;
                final int rely = other.posY - unit.posY;
                final int dist = FixedMath.approxLength2(relx, rely);
                if (dist == 0) continue;
                // Within 1600 the pair is marked in contact. Within 400 they are pushed apart by
                // about 62, since 16000 / d times d / 256 is constant.
                if (dist <= 0x640) {
                    unit.contactCountdown = other.contactCountdown = -1;
                    if (dist <= 0x190) {
                        int strength = 0x3e80 / dist;
                        int nx = (relx * strength) >> 8;
                        int ny = (rely * strength) >> 8;
                        unit.pushX -= nx;
                        unit.pushY -= ny;
                        other.pushX += nx;
                        other.pushY += ny;
                    }
                }

                // Teammates push only when exactly one is in action 0 or 13 and neither has formationRole
                // bit 0; the one in 0/13 holds and the other moves. Teammates never get the avoid
                // push.
                if (unit.side == other.side) {
                    if (dist <= 0x800 &&
                            ((unit.formationRole | other.formationRole) & 0x1) == 0 &&
                            (avoidParticles ^
                                    (other.currentAction == 0 || other.currentAction == 13))) {
                        // The teammate push is about 125 long at any distance up to 2048.
                        int strength = 32000 / dist;
                        int nx = (relx * strength) >> 8;
                        int ny = (rely * strength) >> 8;
                        if (avoidParticles) {
                            other.pushX += nx;
                            other.pushY += ny;
                        } else {
                            unit.pushX -= nx;
                            unit.pushY -= ny;
                        }
                        unit.contactCountdown = other.contactCountdown = -1;
                    }
                    continue;
                }

                // Opponents repel only when a team's teamMoveFlags or a unit's mode has bit 4.
                // Strength is 23808/d up to 1024 and 95232/(d*d/256) beyond; both give 23 at 1024,
                // and from d 4938 it rounds to 0.
                if (repelAll || ((unit.moveFlags | other.moveFlags) & 0x04) != 0) {
                    int strength;
                    if (dist <= 0x400) {
                        strength = 23808 / dist;
                    } else {
                        strength = 95232 / ((dist * dist) >> 8);
                    }
                    if (strength != 0) {
                        int nx = (relx * strength) >> 8;
                        int ny = (rely * strength) >> 8;
                        unit.avoidX -= nx;
                        unit.avoidY -= ny;
                        other.avoidX += nx;
                        other.avoidY += ny;
                        unit.contactCountdown = other.contactCountdown = -1;
                    }
                }
            }
        }
    }


    private final void applySeparation() {
        velX += this.pushX;
        velY += this.pushY;
    }


    private final void applyAvoidance() {
        velX += this.avoidX;
        velY += this.avoidY;
    }


    /**
     * Reads a 32-byte formation record: 10 triples (x, y, formationRole bit index) for slots 1..10, then
     * a big-endian pointer into dataBuffer. Slot 0 is fixed, with lane entry (-47, 0) for both
     * teams while baseX is -47<<8 or 47<<8.
     */
    public static final void loadFormation(final int team) {
        int first;

        if (team == 0) {
            first = 0;
            GameSettings.footballers[0].baseX = -47 << 8;
        } else {
            first = 11;
            GameSettings.footballers[11].baseX = 47 << 8;
        }

        GameSettings.footballers[first].baseY = 0;
        GameSettings.footballers[first].formationRole = 0x0001;
        int pointIdx = first << 1;
        formationPoints[pointIdx++] = -47;
        formationPoints[pointIdx++] = 0;

        final int formation = GameCanvas.matchTeams[team][2];
        final int recordStart = GameCanvas.decodeIndex(formation) * 0x20;

        final int spanX = ((GameCanvas.formationData[recordStart + 27] - GameCanvas.formationData[recordStart]));
        int minX = 0x7fffff, maxX = -0x7fffff;
        int minY = 0x7fffff, maxY = -0x7fffff;

        int offs = recordStart;
        for (int xslot = 1; xslot < 11; xslot++) {
            int laneX = (GameCanvas.formationData[offs++] * 40);
            laneX /= spanX;
            int laneY = (GameCanvas.formationData[offs++] * 68 ) / 254;
            GameSettings.footballers[xslot + first].formationRole = 1 << GameCanvas.formationData[offs++];
            // Team 1's y is negated, and GameSettings.mirrored reverses that choice.
            if ((team == 1) ^ GameSettings.mirrored) {
                laneY = -laneY;
            }
            if (maxX < laneX) {
                maxX = laneX;
            }
            if (minX > laneX) {
                minX = laneX;
            }

            if (maxY < laneY) {
                maxY = laneY;
            }
            if (minY > laneY) {
                minY = laneY;
            }
            formationPoints[pointIdx++] = (byte) laneX;
            formationPoints[pointIdx++] = (byte) laneY;
        }
        formationBounds[team][0] = maxX - minX;
        formationBounds[team][1] = minX;
        formationBounds[team][2] = maxY - minY;
        formationBounds[team][3] = minY;

        int linkPos = (GameCanvas.formationData[offs] & 0xff) << 8;
        linkPos |= (GameCanvas.formationData[offs + 1] & 0xff);
        final int linkCount = GameCanvas.dataBuffer[linkPos];
        final byte[] links = new byte[linkCount];
        final int[] lengths = new int[linkCount];
        // each byte links two slots (low and high nibble); store the pair and its length
        for (int link = 0; link < linkCount; link++) {
            final byte encoded = GameCanvas.dataBuffer[++linkPos];
            final int fromSlot = first +  (encoded & 0xf);
            final int toSlot = first + (( encoded & 0xf0 ) >> 4);
            final int linkDx = formationPoints[ (toSlot << 1) ] - formationPoints[ (fromSlot << 1) ] << 8;
            final int linkDy = formationPoints[ (toSlot << 1) + 1] - formationPoints[ (fromSlot << 1) + 1] << 8;
            links[link] = encoded;
            lengths[link] = FixedMath.approxLength2(linkDx , linkDy );
        }
        formationLinks[team] = links;
        linkLengths[team] = lengths;
        // formationIds holds the team's formation id.
        formationIds[team] = formation;
    }


    /**
     * Negates every y in formationPoints, which has two bytes per sprite. Only formationRole bit 0 units flip
     * baseY here, because placeUnits skips them. The y range [low, low+span] becomes [-(low+span),
     * -low]; low -30 with span 50 gives a new low of -20.
     */
    public static final void mirrorFormations() {
        for (int yIndex = 1, yslot = GameSettings.footballers.length; yslot-- > 0; yIndex += 2) {
            formationPoints[yIndex] *= -1;
            Creature creature;
            if (((creature = GameSettings.footballers[yslot]).formationRole & 0x01) != 0)
                creature.baseY *= -1;

        }

        formationBounds[0][3] = -(formationBounds[0][2] + formationBounds[0][3]);
        formationBounds[1][3] = -(formationBounds[1][2] + formationBounds[1][3]);
    }


    public static final void placeUnits(final int team,
                                        final int x1, final int x2,
                                        final int y1, final int y2) {
        final int[] shape = formationBounds[team];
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
        // Units with formationRole bit 0 keep their own home. The lane entry comes from creature.slot,
        // not the array index.
        for (int slot = i + 11; slot-- > i; ) {
            Creature creature;
            if (((creature = GameSettings.footballers[slot]).formationRole & 1) != 0) continue;
            int k;
            k = (i + creature.slot) << 1;
            creature.baseX = baseX + formationPoints[k] * factorX;
            creature.baseY = baseY + formationPoints[k + 1] * factorY;
        }
    }


    /**
     * Places each live unit at home (baseX, baseY) plus random(128) - 64 per axis, stopped and
     * facing the ball.
     */
    public static final void resetPositions() {
        for (int slot = GameSettings.footballers.length; slot-- > 0;) {
            Creature creature;
            if ((creature = GameSettings.footballers[slot]).inactive) continue;
            creature.posX = creature.baseX;
            creature.posY = creature.baseY;
            creature.posX += FixedMath.nextRandom(128) - 0x40;
            creature.posY += FixedMath.nextRandom(128) - 0x40;
            creature.velX = 0;
            creature.velY = 0;
            creature.heading = FixedMath.angle(CameraController.posX - creature.posX, CameraController.posY - creature.posY);
        }
    }
    private static final int SIZE_GUARD_RADIUS = 156;

    private static final int SIZE_BREATH_STEP  = 17;



    /**
     * Damped spring pass over the linked pairs of one side; results accumulate in forceX and
     * forceY until applyAccumulatedForce reads them.
     */
    public static final void relaxLinks(int sideIndex) {
        // compute global index range for this side
        int base = sideIndex == 0 ? 0 : 11;
        int end  = base + 11;

        for (int i = end; i-- > base; ) {
            GameSettings.footballers[i].forceX  = 0;
            GameSettings.footballers[i].forceY = 0;
        }

        byte[] pairs = formationLinks[sideIndex];
        int[] offsets = linkLengths[sideIndex];

        // each pair byte links two creatures: low nibble and high nibble
        for (int k = pairs.length; k-- > 0; ) {
            Creature unitA = GameSettings.footballers[base + (pairs[k] & 0x0F)];
            Creature unitB = GameSettings.footballers[base + ((pairs[k] & 0xF0) >> 4)];

            if (!unitA.inactive && !unitB.inactive) {
                int dx = unitB.posX - unitA.posX;
                int dy = unitB.posY - unitA.posY;
                int len = FixedMath.approxLength2(dx, dy);

                if (len != 0) {
                    int dv = (unitB.velX - unitA.velX) * dx + (unitB.velY - unitA.velY) * dy;
                    // A stretched link pulls its ends together. Example: length 1100, rest 1000
                    // and no relative speed give force 17, and applyAccumulatedForce turns 17 ×
                    // 1100 into about 73.
                    int force = (32 * (dv / len) + 192 * (len - offsets[k])) / len;

                    int fx = force * dx;
                    int fy = force * dy;

                    unitA.forceX += fx;  unitA.forceY += fy;
                    unitB.forceX -= fx;  unitB.forceY -= fy;
                }
            }
        }
    }


    private final void applyAccumulatedForce() {
        // Changes longer than 93 are scaled to 93. 0x5d0000 is 93 × 65536, so both branches agree
        // at 23808 = 93 × 256.
        int force = FixedMath.approxLength2(forceX, forceY);
        if (force > 23808) {
            force = 0x5d0000 / force;
            velX += (forceX * force) >> 16;
            velY += (forceY * force) >> 16;
        } else {
            velX += forceX >> 8;
            velY += forceY >> 8;
        }
    }


    public static final void setBoundaryLine(int x1, int y1, int x2, int y2, int index) {
        // The whole side is marked over the line until updateMovement re-tests each member. 0x7FF
        // covers indices 0..10 and 0x3FF800 covers 11..21.
        overLineMask |= (index == 0) ? 0x000007FF : 0x003FF800;
        boundaryLines[index][0] = x1;
        boundaryLines[index][1] = y1;
        int dx = x2 - x1, dy = y2 - y1;
        int len = FixedMath.approxLength2(dx, dy);
        boundaryLines[index][2] = (dx << 8) / len;
        boundaryLines[index][3] = (dy << 8) / len;
    }


    private final boolean pushBehindLine() {
        int dx = posX - boundaryLines[side][0];
        int dy = posY - boundaryLines[side][1];
        // A positive cross product means the unit is on the wrong side. It is pushed back by the
        // full excess and counts as over only beyond 144.
        int cross = dx * boundaryLines[side][3] - dy * boundaryLines[side][2];
        if (cross > 0) {
            velX -= (cross * boundaryLines[side][3]) >> 8;
            velY += (cross * boundaryLines[side][2]) >> 8;
            return cross > 144;
        }
        return false;
    }


    public static final void setMinBallDistance(int limit, int index) {
        // Like setBoundaryLine, this marks the whole side at once.
        insideRadiusMask |= (index == 0) ? 0x000007FF : 0x003FF800;
        keepAwayRadius[index] = limit;
    }


    private final boolean keepBallDistance() {
        // A ballDistance of zero is excluded because it is the divisor; inside the limit the push
        // grows as (limit - ballDistance) / ballDistance along the negated target vector.
        if (ballDistance < keepAwayRadius[side] && ballDistance != 0) {
            // The push length equals the shortfall. Example: limit 1000 at distance 800 gives k 64
            // and moves back 200, a quarter of the vector.
            int k = ((keepAwayRadius[side] - ballDistance) << 8) / ballDistance;
            velX -= (k * toBallX) >> 8;
            velY -= (k * toBallY) >> 8;
            return ballDistance < keepAwayRadius[side] - 144;
        }
        return false;
    }


    private final boolean clampToBounds() {
        boolean hit = false;

        if (posX < -13440) {
            // Velocity is clamped so the next step returns to the edge. Only more than 144 outside
            // counts as a hit.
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
        boolean rephase = (ballFlags & 4) != 0;

        int dx, dy;
        // Velocity is rebuilt from zero each tick. The old value is kept for the change limit
        // below.
        int prevX = velX, prevY = velY;

        velX = velY = 0;

        // Bits set in disabledMoves switch behaviours off even when mode or the side default enables them.
        int flags = (moveFlags | teamMoveFlags[side]) & ~disabledMoves;

        if ((flags & 1) != 0) applyMoveSpeed();
        if ((flags & 2) != 0) applySeparation();
        if ((flags & 4) != 0) applyAvoidance();
        if ((flags & 8) != 0) applyAccumulatedForce();

        // Each check sets or clears this unit's bit in the shared mask, so the masks reflect the
        // latest tick of every unit.
        if ((flags & 0x10) != 0 && pushBehindLine()) {
            overLineMask |=  1 << (slot + spriteBase);
        } else {
            overLineMask &= ~(1 << (slot + spriteBase));
        }

        if ((flags & 0x20) != 0 && keepBallDistance()) {
            insideRadiusMask |=  1 << (slot + spriteBase);
        } else {
            insideRadiusMask &= ~(1 << (slot + spriteBase));
        }

        if ((flags & 0x40) != 0 && clampToBounds()) {
            offPitchMask |=  1 << (slot + spriteBase);
        } else {
            offPitchMask &= ~(1 << (slot + spriteBase));
        }

        if (!rephase) {
            dx = velX - prevX;
            dy = velY - prevY;
            int len = FixedMath.approxLength2(dx, dy);
            // Example: a desired change of 50 gives k 168 and is cut to about 17.
            if (len > SIZE_BREATH_STEP) {
                int k = ((len - SIZE_BREATH_STEP) << 8) / len;
                velX -= (dx * k) >> 8;
                velY -= (dy * k) >> 8;
            }
        } else {
            // With bit 4 of ballFlags, the change limit is replaced by keeping three quarters of
            // the velocity.
            velX -= velX >> 2;
            velY -= velY >> 2;
        }

        speed = FixedMath.approxLength2(velX, velY);

        if (speed != 0) {
            // Top speed grows with stats[4]: 0 gives 119 and 15 gives 156. speedCap and stamina
            // lower it further.
            int newSpeed = SIZE_GUARD_RADIUS * (stats[4] + 1 + 48) >> 6;
            if (newSpeed > speed) newSpeed = speed;
            if (newSpeed > speedCap) newSpeed = speedCap;
            // A stamina of 0 scales to 768/1024, three quarters; a stamina of 256 << 8 gives
            // full speed.
            newSpeed = newSpeed * (768 + (stamina >> 8)) >> 10;
            int k = (newSpeed << 8) / speed;
            velX = (velX * k) >> 8;
            velY = (velY * k) >> 8;
            speed = newSpeed;
        }

        // Fast running (above 93) costs energy, and near rest (below 37) regains it.
        if (speed > 93) updateEnergy(-20);
        else if (speed < 37) updateEnergy(5);

        // stop
        if (speed == 0) {
            switch (currentAction) {
                case 5: case 25:
                    animation.setSequence(22, 0);
                    animation.setTicksPerFrame(0, true); break;
                case 35: case 10:
                    animation.setSequence(46, 0);
                    animation.setTicksPerFrame(0, true); break;
                case 37:
                    boolean rc;
                    if (GameSettings.currentState == 13)
                        rc = (side == (GameSettings.matchFlags & 3));
                    else if (GameSettings.matchPeriod == 4 || GameSettings.matchPeriod == 5)
                        rc = (side == GameSettings.activeSide &&
                              (GameSettings.eventFlags & 0xc) != 0);
                    else
                        rc = (side == 0) ^ ((GameSettings.eventFlags & 4) != 0);

                    if (rc) {
                        if (animation.getSequence() == 39) return;
                        if (animation.getSequence() != 38) {
                            rc = animation.setSequence(38, 0);
                            animation.setTicksPerFrame(1, true);
                        } else rc = true;
                    } else {
                        if (animation.getSequence() != 44 && animation.getSequence() != 45) {
                            if (GameSettings.currentState == 13
                                    && FixedMath.nextRandom(2) == 0)
                                rc = animation.setSequence(45, 0);
                            else
                                rc = animation.setSequence(44, 0);
                            animation.setTicksPerFrame(1, true);
                        } else rc = true;
                    }

                    if (!rc) animation.setSequence(0, 0);
                    break;
                default:
                    // A stopped unit with a playable slow ball traps it with sequence 30 and holds
                    // it at height 36.
                    if (rephase
                            && FixedMath.approxLength2(CameraController.velX, CameraController.velY) < 32
                            && animation.setSequence(30, 1)) {
                        animation.setTicksPerFrame(0, false);
                        CameraController.holder = this;
                        CameraController.velX = 0;
                        CameraController.velY = 0;
                        CameraController.velZ = 0;
                        CameraController.posZ = 36;
                    } else if (ballDistance < 2560) {
                        animation.setSequence(1, 1);
                        animation.setTicksPerFrame(0, false);
                    } else {
                        animation.setSequence(0, 1);
                        animation.setTicksPerFrame(0, false);
                    }
                    break;
            }
            steer();
            return;
        }

        int seq, ticksPerFrame;
        int clamp = 1;

        // Forward, sideways or backward is decided by the velocity's forward part against speed ×
        // facingConeCos.
        int forwardDot = FixedMath.cos(heading) * velX + FixedMath.sin(heading) * velY;
        int coneLimit = facingConeCos * speed;
        if (forwardDot >= coneLimit) {
            if ((formationRole & 1) != 0) {
                if (GameSettings.currentState == 12 ||
                        GameSettings.currentState == 11) {
                    ticksPerFrame = 1; seq = 5;
                } else if (currentAction == 10 || currentAction == 35) {
                    ticksPerFrame = 1; seq = 52;
                } else if ((animation.getSequence() != 3 && speed >= 41) ||
                           (animation.getSequence() == 3 && speed >= 32)) {
                    ticksPerFrame = 1; seq = 3;
                } else if ((animation.getSequence() != 2 && speed >= 19) ||
                           (animation.getSequence() == 2)) {
                    ticksPerFrame = 1; seq = 2;
                } else {
                    ticksPerFrame = 0; seq = 1;
                }
                if (currentAction == 12) steerToward(velX, velY);
                else steer();
            } else if (currentAction == 37
                    && (side == (GameSettings.matchFlags & 3)
                        || (side == 0) ^ ((GameSettings.eventFlags & 4) != 0))) {
                if (celebrationVariant == 1 && anchorDist < 1280
                        && (celebrationLeader == null || celebrationLeader == this || celebrationLeader.disabledMoves == -1)) {
                    seq = 39; ticksPerFrame = 1; clamp = 0;
                } else {
                    if (animation.getSequence() >= 40 && animation.getSequence() <= 43) {
                        if (animation.isSequenceFinished()) { ticksPerFrame = 1; seq = animation.getSequence() + 1; }
                        else { ticksPerFrame = 1; seq = animation.getSequence(); }
                    } else {
                        ticksPerFrame = 1;
                        if (celebrationVariant != 5) seq = 40;
                        else seq = 42;
                        clamp = 0;
                    }
                    steerToward(velX, velY);
                }
            } else if ((animation.getSequence() != 4 && speed >= 104) ||
                       (animation.getSequence() == 4 && speed >= 87)) {
                ticksPerFrame = 1; seq = 4;  steerToward(velX, velY);
            } else if ((animation.getSequence() != 3 && speed >= 41) ||
                       (animation.getSequence() == 3 && speed >= 32)) {
                ticksPerFrame = 1; seq = 3;   steerToward(velX, velY);
            } else if ((animation.getSequence() != 2 && speed >= 19) ||
                       (animation.getSequence() == 2)) {
                ticksPerFrame = 1; seq = 2;    steer();
            } else {
                ticksPerFrame = 0; seq = 1;  steer();
            }
        } else if (forwardDot > -coneLimit) {
            if ((formationRole & 1) == 0) {
                // Fast sideways running becomes a turn move (2 or 3).
                if (speed >= 109 || (rephase && speed >= 81)) {
                    if (FixedMath.cos(heading) * velY > FixedMath.sin(heading) * velX)
                        startMove(38, 2, currentAction);
                    else
                        startMove(38, 3, currentAction);
                    return;
                }
                if (speed >= 81 || rephase) {
                    ticksPerFrame = 1; seq = 3;   steerToward(velX, velY);
                } else {
                    ticksPerFrame = 1; seq = 5; steer();
                }
            } else {
                if (currentAction == 12) {
                    ticksPerFrame = 1; seq = 3;  steerToward(velX, velY);
                } else {
                    ticksPerFrame = 1; seq = 5; steer();
                }
            }
        } else {
            if ((formationRole & 1) == 0) {
                // Fast backward running becomes a stop move. A playable ball gives move 1.
                if (speed >= 109) {
                    startMove(38, 0, currentAction);
                    return;
                }
                if (rephase) {
                    startMove(38, 1, currentAction);
                    return;
                }
                if (speed >= 81) {
                    ticksPerFrame = 1; seq = 3;   steerToward(velX, velY);
                } else {
                    ticksPerFrame = 1; seq = 7;  steer();
                }
            } else {
                if (currentAction == 35 || currentAction == 10) {
                    ticksPerFrame = 1; seq = 51;
                } else {
                    ticksPerFrame = 1; seq = 7;
                }
                steer();
            }
        }

        // Position changes only after the animation and steering are chosen.
        posX += velX;
        posY += velY;

        if (seq != animation.getSequence()) {
            if (animation.setSequence(seq, clamp)) {
                animation.setTicksPerFrame(ticksPerFrame, false);
            } else if (seq == 2) {
                animation.setSequence(3, 1);
                animation.setTicksPerFrame(1, false);
            }
        } else if (ticksPerFrame != animation.ticksPerFrame) {
            animation.setTicksPerFrame(ticksPerFrame, false);
        }
    }
}
