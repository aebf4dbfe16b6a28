public final class Creature {
   public static final int MAX_SPEED = FixedMath.isqrt(5120);
   public static final int DRAG = FixedMath.isqrt(3355443);
   private static final int boundHigh = FixedMath.cos(80);
   private static final int ARMOR_SHIFT = FixedMath.cos(32);
   /**
    * The subtraction binds before the shift, so this is (cos(32) - cos(80)) << 8, divided by 160.
    */
   private static final int arcSlope = (ARMOR_SHIFT - boundHigh << 8) / 160;
   private static final int arcMin = FixedMath.cos(32);
   private static final int TURRET_LIMIT = FixedMath.sin(16);
   private static final int aimRange = FixedMath.cos(36);
   public int side;
   public int column;
   public int slot;
   public int angle;
   public final int kind;
   public byte[] stats;
   public int flags;
   public int phase;
   public byte facing;
   public byte buttonMask;
   public Creature leader;
   public String label;
   public static int keyLeft;
   public static int clock;
   public int flags2;
   public int posX;
   public int posY;
   public int aimX2;
   public int aimY;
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
   public int altitude;
   public Creature linkedUnit;
   public byte weapon;
   public boolean dead;
   public int baseY0;
   public static final int[] lastHitTicks;
   public static byte[] laneTable;
   private static final byte[][] spriteData;
   private static final int[][] frameOffsets;
   public static final int[][] shapeBounds;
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
   private static Creature cachedUnit;
   private static boolean autoPilotEnabled;
   public static int gold;
   public static int relY;
   public static int frameTick;
   private static int formationSlot;
   private static int distance;
   private static int forwardSpeed;
   public int aimX;
   public int actionId;
   public int ammoCount;
   public static Creature primaryTarget;
   public static Creature secondaryTarget;
   public static final int[] counts;
   public byte kindCode;
   public int fixedScale;
   public Sprite abilities2;
   public int aiMode;
   private static byte[] modelBytes;
   private static byte[] fogData;
   private static short[] heightMap;
   private static short[] lookup;
   public int goalTag;
   public int currentAction;
   public int actionType;
   private int fallbackAction;
   private int aiTimer;
   private int idleTicks;
   private static final int[] kickTable;
   public static Creature leader2;
   public int flightPhase;
   public static int gridX;
   public static int deathCount2;
   public static int assistCount;
   public int bonus;
   public static final int[] bounceOrder;
   private static final int[][][] routeTable;
   private static int lastHitTick;
   private static int baseSpeed;
   public int action;
   private static short[][][] animTable;
   public int actualSpeed;
   public int mode;
   public int ammo3;
   public static final int[] baseFlags;
   private Creature target;
   private int aimTargetX;
   private int aimTargetY;
   private int lookAhead;
   private int aimTimer;
   private static int globalCounter;
   private int anchorX;
   private int anchorY;
   private boolean hasDest;
   private boolean evading;
   private int anchorDist;
   private int cruiseSpeed;
   private int maxSpeed;
   private int accel;
   private int avoidX;
   private int avoidY;
   private int forceX;
   private int escortGap;
   private static final int[][] directions;
   public static int defendCount;
   private static final int[] limits;
   public static int guardFlag;
   public static int alarmLevel2;

   /**
    * Goal and action indices start at -1, aiMode at 2, and the six stats bytes at zero.
    */
   public Creature(int kind) {
      this.stats = new byte[6];
      this.aiMode = 2;
      this.goalTag = -1;
      this.currentAction = -1;
      this.actionType = -1;
      this.fallbackAction = -1;
      this.kind = kind;
      this.fixedScale = 65536;
   }

   public final void setLevel(int slotIndex) {
      // Slots 0..10 belong to side 0, the rest to side 1.
      if (slotIndex < 11) {
         this.slot = slotIndex;
         this.side = 0;
         this.column = 0;
      } else {
         this.slot = slotIndex - 11;
         this.side = 1;
         this.column = 11;
      }

      if (this.slot == 0) {
         this.flags2 |= 1;
      }

      // initModel runs before the position reset, and holdPosition2 runs last, after position and
      // velocity are set.
      this.initModel();
      this.posX = 14592;
      this.posY = 10200;
      this.laneSlot = -1;
      this.velX = 0;
      this.velY = 0;
      this.holdPosition2();
   }

   /**
    * spriteData and frameOffsets are final, so only their rows can be dropped; later readers find
    * null rows.
    */
   public static final void releaseStatics() {
      cachedUnit = null;
      primaryTarget = null;
      secondaryTarget = null;
      leader2 = null;
      modelBytes = null;
      heightMap = null;
      fogData = null;
      lookup = null;
      spriteData[0] = null;
      spriteData[1] = null;
      frameOffsets[0] = null;
      frameOffsets[1] = null;
      laneTable = null;
      animTable = (short[][][])null;
   }

   /**
    * A dead unit with no action clears its bits and stops. A dead unit still acting is set to
    * action -1 first and then gets this frame's update.
    */
   public final void update() {
      if (this.dead) {
         if (this.currentAction == -1) {
            // The shift count is slot + column, which gives back the slot index passed to
            // setLevel. Index 13 becomes slot 2, column 11 and bit 13, so each unit owns one bit
            // in these shared masks.
            int mask = ~(1 << this.slot + this.column);
            defendCount &= mask;
            guardFlag &= mask;
            alarmLevel2 &= mask;
            return;
         }

         this.setAction(-1, true);
      }

      this.updateTargetVector();
      this.changeAction();
      if (this.currentAction == 38 || this.actionType == 38) {
         return;
      }

      this.updateMovement();
   }

   // Low bits give the field zone, high bits how the nearest rival stands.
   private final int threatFlags() {
      int forward;
      if (this.side == 0) {
         forward = this.posX;
      } else {
         forward = -this.posX;
      }

      int zone;
      // forward mirrors posX for side 1 so the same thresholds serve both sides.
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
      // The shift binds before the comparison, so the test is difference * 125 <= 1792. A gap of
      // 14 passes (1750) and a gap of 15 fails (1875).
      boolean rivalClose = (rival = GameSettings.nearestBySide[other]) != null && rival.currentAction != 18 && (GameSettings.roadSegments[other][3] - GameSettings.roadSegments[this.side][3]) * 125 <= 7168 >> 2;
      if (zone == 1 && (rivalClose || CameraController.posZ >= 428)) {
         return zone | 256;
      } else if (!rivalClose) {
         return zone | 32;
      } else {
         // 64 when the rival lies ahead of the heading, 128 when level or behind.
         return FixedMath.cos(this.heading) * (rival.posX - this.posX) + FixedMath.sin(this.heading) * (rival.posY - this.posY) > 0 ? zone | 64 : zone | 128;
      }
   }

   private final int[] lookupAimOffset(int index, int originX, int originY, boolean upper, boolean forward) {
      int[] offset = new int[3];
      int reserved = 0;
      // aiMode 0 and 1 share row 0, 2 and 3 use rows 1 and 2, and every mode from 4 up steps back
      // by two, so 3 and 4 both read row 2.
      int modeRow;
      if (this.aiMode == 0) {
         modeRow = this.aiMode;
      } else if (this.aiMode < 4) {
         modeRow = this.aiMode - 1;
      } else {
         modeRow = this.aiMode - 2;
      }

      // Records are 6 bytes. Forward blocks step 60 bytes per row (10 records), the others 48 (8
      // records). Each block spans three rows (180 or 144 bytes), so only modeRow 0 to 2 stays
      // inside its block. Only bytes 3 to 5 of a record are read.
      int base;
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
      int dx = GameSettings.spriteBytes[entry];
      byte lift = GameSettings.spriteBytes[entry + 1];
      byte spin = GameSettings.spriteBytes[entry + 2];
      // Only the sideways offset is mirrored for side 1; lift and spin are used as stored.
      if (this.side == 1) {
         dx = -dx;
      }

      // Shifting before dividing keeps precision: a spin of 1 gives 65536 / 3672 = 17.
      offset[2] = (spin << 16) / 3672;
      // y is computed first because x depends on it. The bytes are signed, so lift runs from -128
      // to 127, and a lift of 0 leaves originY unchanged.
      offset[1] = originY + (lift * -38101 << 8) / (lift * 209 + 62199664 >> 8);
      // Subtracting -9753856 adds it. With offset[1] = 0 each unit of dx moves x by 9753856 /
      // 420268, about 23.
      offset[0] = originX + dx * (offset[1] * 209 - -9753856) / 420268;
      return offset;
   }

   /**
    * Three cases. The player's side in manual play holds while focus bits 6 or 7 are down. A unit
    * that is its side's nearest holds unless the conditions below release it. Any other unit holds
    * only when the rival's nearest is closer to it than its own side's nearest and the camera
    * conditions match.
    */
   private final boolean canHoldPosition() {
      if (!GameSettings.autoMode && (GameCanvas.focusIndex & 192) != 0 && this.side == GameSettings.playerSide && GameSettings.roadSegments[this.side][5] == 0) {
         return true;
      }

      int other = 1 - this.side;
      if (GameSettings.nearestBySide[this.side] == this) {
         int dx;
         if (this.side == 0) {
            // dx is measured from x = -13440 for side 0 and +13440 for side 1, the ends opposite
            // the goals updateGhostTarget steers to.
            dx = GameSettings.nearestBySide[this.side].posX - -13440;
         } else {
            dx = GameSettings.nearestBySide[this.side].posX - 13440;
         }

         int dy = GameSettings.nearestBySide[this.side].posY;
         int length = FixedMath.approxLength2(dx, dy);
         // Index 4 of roadSegments only breaks the tie when index 3 is 40. dx is shifted by 8 to
         // compare against length * cos(32) without a division. In competition type 34 the release
         // distance grows with buttonIndex: 0 gives 1536, 5 gives 1536 + 30720 / 11 = 4328, and 11
         // gives 7680.
         if (GameSettings.nearestBySide[other] != null && GameSettings.roadSegments[this.side][3] >= GameSettings.roadSegments[other][3]
               && (GameSettings.roadSegments[this.side][3] != 40 || GameSettings.roadSegments[this.side][4] >= GameSettings.roadSegments[other][4])
               && ((dx << 8 >= -length * FixedMath.cos(32) || this.side != 1) && (dx << 8 <= length * FixedMath.cos(32) || this.side != 0)
               || dx * FixedMath.cos(GameSettings.nearestBySide[other].heading) + dy * FixedMath.sin(GameSettings.nearestBySide[other].heading) >= 0
               || GameCanvas.competitionType == 34 && length >= 1536 + GameCanvas.buttonIndex * 6144 / 11)) {
            return false;
         }

         return true;
      }

      if (GameSettings.nearestBySide[other] != null) {
         int dx;
         if (this.side == 0) {
            dx = -(GameSettings.nearestBySide[other].posX - -13440);
         } else {
            dx = GameSettings.nearestBySide[other].posX - 13440;
         }

         int length = FixedMath.approxLength2(dx, GameSettings.nearestBySide[other].posY);
         // The camera must also lie within 256 of frameIndices[other].
         if (GameSettings.nearestBySide[this.side] != this && GameSettings.nearestBySide[this.side] != null
               && (this.side == 0 && CameraController.posX < -7808 || this.side == 1 && CameraController.posX > 7808)
               && (GameSettings.nearestBySide[other].abilities & 2) != 0
               && (dx << 8 < -length * FixedMath.cos(32) && this.side == 1 || dx << 8 > length * FixedMath.cos(32) && this.side == 0)
               && CameraController.posX < GameSettings.frameIndices[other] + 256 && CameraController.posX > GameSettings.frameIndices[other] - 256
               && FixedMath.approxLength2(GameSettings.nearestBySide[other].posX - this.posX, GameSettings.nearestBySide[other].posY - this.posY)
               < FixedMath.approxLength2(GameSettings.nearestBySide[this.side].posX - this.posX, GameSettings.nearestBySide[this.side].posY - this.posY)) {
            return true;
         }

         return false;
      }

      return false;
   }

   /**
    * abilities is cleared first, so its bits describe only this call. Bit 4 is set only together
    * with bit 2, and bit 2 only within 960.
    */
   private final void updateTargetVector() {
      this.targetX = CameraController.posX - this.posX;
      this.targetY = CameraController.posY - this.posY;
      this.distance2 = FixedMath.approxLength2(this.targetX, this.targetY);
      this.abilities = 0;
      this.aimX2 = this.posX;
      this.aimY = this.posY;
      if (this.aimTimer != 0) {
         int dx;
         int dy;
         // With hasDest the anchor is a point; otherwise the anchor is itself a direction.
         if (this.hasDest) {
            dx = this.anchorX - this.posX;
            dy = this.anchorY - this.posY;
         } else {
            dx = this.anchorX;
            dy = this.anchorY;
         }

         this.anchorDist = FixedMath.approxLength2(dx, dy);
         if (this.anchorDist != 0) {
            // The aim point is pushed about aimTimer * 6 along the anchor direction: 125 gives
            // 750, 93 gives 558. A zero length leaves it on the unit.
            int scale = (this.aimTimer * 6 << 8) / this.anchorDist;
            this.aimX2 += dx * scale >> 8;
            this.aimY += dy * scale >> 8;
         }
      }

      // Positive when the target lies ahead of the current heading.
      int ahead = this.targetX * FixedMath.cos(this.heading) + this.targetY * FixedMath.sin(this.heading);
      if (ahead >= 0 || this.distance2 <= 240) {
         this.abilities |= 1;
      }

      if (this.distance2 <= 960 && (ahead >= 0 || this.distance2 <= 480)) {
         this.abilities |= 2;
         if (CameraController.posZ <= 214 && this.distance2 <= 240 && (ahead >= 0 || this.distance2 <= 120) && (CameraController.target == null || CameraController.target == this)) {
            this.abilities |= 4;
         }

      }
   }

   /**
    * flags2 groups 6, 56 and 192 are tested in that order. Bit 0, set in setLevel for slot 0,
    * belongs to no group.
    */
   public final int weaponClassMask() {
      if ((this.flags2 & 6) != 0) {
         return 3840;
      } else if ((this.flags2 & 56) != 0) {
         return 3840;
      } else {
         return (this.flags2 & 192) != 0 ? 1280 : 0;
      }
   }

   public final int hitMask() {
      if ((this.flags2 & 6) != 0) {
         return 4352;
      } else if ((this.flags2 & 56) != 0) {
         return 4352;
      } else {
         return (this.flags2 & 192) != 0 ? 4352 : 0;
      }
   }

   private final int computeHeadingBias() {
      int bias;
      // In states 10, 6 and 9 the table values and stats are ignored.
      if (GameSettings.currentState == 10 || GameSettings.currentState == 6 || GameSettings.currentState == 9) {
         bias = 0;
         if ((this.flags2 & 6) != 0) {
            bias = 768;
         } else if ((this.flags2 & 56) != 0) {
            bias = 768;
         } else if ((this.flags2 & 192) != 0) {
            bias = 768;
         }

         return bias;
      }

      if ((this.flags2 & 6) != 0) {
         bias = GameSettings.pieceStats[this.side][1];
      } else if ((this.flags2 & 56) != 0) {
         bias = GameSettings.pieceStats[this.side][2];
      } else {
         if ((this.flags2 & 192) == 0) {
            return 0;
         }

         bias = GameSettings.pieceStats[this.side][3];
      }

      // A stats[2] of 16 cancels the 512. Each step lower adds 32, so 0 adds 512, and 20 subtracts
      // 128.
      return bias + (512 - (this.stats[2] << 5));
   }

   /**
    * Only the banner unit is affected. aimTimer 0 removes the push. A fresh repeat press gives
    * 125, kept for 16 more calls through the shared holdCount, then 93 while direction keys stay
    * down.
    */
   private final void updateSpeedRange() {
      if (GameSettings.bannerSprite != this) {
         return;
      }

      if ((GameCanvas.actionBits & 60) == 0 && (fuel == 1 || (this.abilities & 2) == 0 || (this.abilities & 4) != 0)) {
         this.aimTimer = 0;
         return;
      }

      if ((GameCanvas.repeatKey & 60) != 0) {
         holdCount = 0;
         this.aimTimer = 125;
         return;
      }

      if (this.aimTimer >= 125 && holdCount < 16) {
         ++holdCount;
         this.aimTimer = 125;
         return;
      }

      this.aimTimer = 93;
   }

   private final void applyManualTurn() {
      if (GameSettings.bannerSprite == this && fuel == 1) {
         if ((GameCanvas.actionBits & 60) != 0) {
            int turn;
            if ((GameCanvas.actionBits & keyLeft) != 0) {
               turn = -256;
            } else if ((GameCanvas.actionBits & clock) != 0) {
               turn = 256;
            } else {
               turn = 0;
            }

            // Bit 32 wins over bit 16. With neither, setAnchor runs only for a turn.
            if ((GameCanvas.actionBits & 32) != 0) {
               this.setAnchor(turn, -256, false, false);
            } else if ((GameCanvas.actionBits & 16) != 0) {
               this.setAnchor(turn, 256, false, false);
            } else if (turn != 0) {
               this.setAnchor(turn, 0, false, false);
            }

         }
      }
   }

   /**
    * fuel holds one mode bit at a time, and mask limits which modes may be entered. Every mode
    * change and every charge step stamps ammo2, and resetModeIfStale drops back to mode 1 once 24
    * frames pass without a stamp.
    */
   private final void updateMode(int mask) {
      if (GameSettings.bannerSprite == this || this.currentAction == 5) {
         if (GameSettings.autoMode) {
            if ((GameCanvas.keyState & 1) != 0) {
               if (fuel == 4 && (GameCanvas.repeatKey & 1) != 0 && (mask & 16) != 0) {
                  fuel = 16;
               } else if (fuel != 256 && fuel != 512 && fuel != 32 && fuel != 64) {
                  fuel = 2;
                  modeTimer = 0;
                  alarmLevel = 0;
               } else {
                  fuel = 1;
                  modeTimer = 0;
                  alarmLevel = 0;
               }

               ammo2 = GameCanvas.frameCounter;
               return;
            }

            if (fuel == 2) {
               if ((GameCanvas.focusIndex & 1) != 0) {
                  boolean formUp = GameSettings.cachedItems[this.side] != null && (mask & 128) != 0;
                  boolean charge = (this.side == 0 && this.posX < 4480 && (this.posX > -4480 || FixedMath.cos(this.heading) >= 0)
                        || this.side == 1 && this.posX > -4480 && (this.posX < 4480 || FixedMath.cos(this.heading) <= 0)
                        || (mask & 512) == 0) && (mask & 64) != 0;
                  int steps;
                  if (!formUp && !charge) {
                     steps = 2;
                  } else {
                     steps = 3;
                  }

                  // The choice comes on the call after alarmLevel reaches steps: the third focus
                  // press when steps is 2, the fourth when it is 3. If no choice applies, the mode
                  // stays 2.
                  if (alarmLevel < steps) {
                     ++alarmLevel;
                  } else if (formUp) {
                     fuel = 128;
                  } else if (charge) {
                     fuel = 32;
                  } else if ((mask & 512) != 0) {
                     fuel = 256;
                  }

                  ammo2 = GameCanvas.frameCounter;
                  return;
               }

               if ((GameCanvas.keysPrevious & 1) != 0 && (mask & 4) != 0) {
                  fuel = 4;
                  ammo2 = GameCanvas.frameCounter;
                  return;
               }
            } else if (fuel == 32) {
               if ((GameCanvas.keysPrevious & 1) == 0 && modeTimer < 256) {
                  if ((GameCanvas.focusIndex & 1) != 0) {
                     // Charge rises 25 per step and is clamped at 256, reached on the 11th step
                     // (250 + 25). At 256 the next call moves on to mode 64. Mode 256 charges by
                     // 51 and is full on the 6th step.
                     modeTimer += 25;
                     if (modeTimer > 256) {
                        modeTimer = 256;
                     }

                     ammo2 = GameCanvas.frameCounter;
                  }
               } else {
                  fuel = 64;
                  ammo2 = GameCanvas.frameCounter;
               }
            } else if (fuel == 256) {
               if ((GameCanvas.keysPrevious & 1) == 0 && modeTimer < 256) {
                  if ((GameCanvas.focusIndex & 1) != 0) {
                     modeTimer += 51;
                     if (modeTimer > 256) {
                        modeTimer = 256;
                     }

                     ammo2 = GameCanvas.frameCounter;
                  }
               } else {
                  fuel = 512;
                  ammo2 = GameCanvas.frameCounter;
               }

               // Focus bits 16 and 32 set cooldown to +1 or -1, which updateGhostTarget turns into
               // goalY of +837 or -837.
               if ((GameCanvas.focusIndex & 16) != 0) {
                  cooldown = 1;
                  return;
               }

               if ((GameCanvas.focusIndex & 32) != 0) {
                  cooldown = -1;
                  return;
               }
            }
         } else {
            if ((GameCanvas.keyState & 1) != 0) {
               if (fuel == 4 && (GameCanvas.repeatKey & 1) != 0 && (mask & 8) != 0) {
                  fuel = 8;
               } else if ((fuel == 256 || fuel == 512) && (this.abilities & 2) != 0 && CameraController.posZ < 72 && (mask & 1024) != 0) {
                  fuel = 1024;
               } else if (fuel != 256 && fuel != 512 && fuel != 32 && fuel != 64) {
                  fuel = 2;
                  modeTimer = 0;
                  alarmLevel = 0;
               } else {
                  fuel = 1;
                  modeTimer = 0;
                  alarmLevel = 0;
               }

               ammo2 = GameCanvas.frameCounter;
               return;
            }

            if ((GameCanvas.keyState & 2) != 0 && (mask & 512) != 0) {
               fuel = 256;
               modeTimer = 0;
               alarmLevel = 0;
               ammo2 = GameCanvas.frameCounter;
               return;
            }

            if ((GameCanvas.keyState & 192) != 0 && (mask & 16) != 0) {
               fuel = 16;
               modeTimer = 0;
               alarmLevel = 0;
               ammo2 = GameCanvas.frameCounter;
               return;
            }

            if (fuel == 2) {
               if ((GameCanvas.keysPrevious & 1) != 0 && (mask & 4) != 0) {
                  fuel = 4;
                  ammo2 = GameCanvas.frameCounter;
                  return;
               }

               if ((GameCanvas.focusIndex & 1) != 0) {
                  if (alarmLevel < 3) {
                     ++alarmLevel;
                  } else if (GameSettings.cachedItems[this.side] != null && (mask & 128) != 0) {
                     fuel = 128;
                  } else if ((mask & 64) != 0) {
                     fuel = 32;
                     modeTimer = 0;
                  }

                  ammo2 = GameCanvas.frameCounter;
                  return;
               }
            } else if (fuel == 32) {
               if ((GameCanvas.keysPrevious & 1) == 0 && modeTimer < 256) {
                  if ((GameCanvas.focusIndex & 1) != 0) {
                     modeTimer += 25;
                     if (modeTimer > 256) {
                        modeTimer = 256;
                     }

                     ammo2 = GameCanvas.frameCounter;
                  }
               } else {
                  fuel = 64;
                  ammo2 = GameCanvas.frameCounter;
               }
            } else if (fuel == 256) {
               // In manual play this mode charges on key bit 2 and focus bits 1 or 2, unlike the
               // auto branch.
               if ((GameCanvas.keysPrevious & 2) == 0 && modeTimer < 256) {
                  if ((GameCanvas.focusIndex & 3) != 0) {
                     modeTimer += 51;
                     if (modeTimer > 256) {
                        modeTimer = 256;
                     }

                     ammo2 = GameCanvas.frameCounter;
                  }
               } else {
                  fuel = 512;
                  ammo2 = GameCanvas.frameCounter;
               }

               if ((GameCanvas.focusIndex & 16) != 0) {
                  cooldown = 1;
                  return;
               }

               if ((GameCanvas.focusIndex & 32) != 0) {
                  cooldown = -1;
                  return;
               }
            }
         }

      }
   }

   private final void updateLaunchState() {
      if (GameSettings.bannerSprite == this && fuel == 4) {
         if (!GameSettings.autoMode) {
            if ((GameCanvas.repeatKey & 1) != 0) {
               this.assignTarget(GameSettings.focusTarget);
            }

         }
      }
   }

   private final void updateGhostTarget() {
      if (this == GameSettings.bannerSprite && fuel == 512) {
         if ((GameCanvas.focusIndex & 16) != 0) {
            cooldown = 1;
         } else if ((GameCanvas.focusIndex & 32) != 0) {
            cooldown = -1;
         } else if (GameSettings.mapRight == 0 && cooldown == 0) {
            if (FixedMath.nextRandom(2) == 0) {
               cooldown = -1;
               return;
            }

            cooldown = 1;
            return;
         }

         int goalX = 13440;
         if (this.side == 1) {
            goalX = -13440;
         }

         int goalY = 0;
         if (cooldown > 0) {
            goalY += 837;
         } else if (cooldown < 0) {
            goalY -= 837;
         }

         // Re-aim at the goal while keeping both the ground and total speed.
         int totalSpeed = FixedMath.approxLength3(this.aimX, this.actionId, this.ammoCount);
         int groundSpeed = FixedMath.approxLength2(this.aimX, this.actionId);
         this.aimX = goalX - this.posX;
         this.actionId = goalY - this.posY;
         // Two passes: the new horizontal direction is scaled to the old ground speed first, then
         // all three parts, ammoCount included, are scaled to the old total speed.
         int scale = (groundSpeed << 8) / FixedMath.approxLength2(this.aimX, this.actionId);
         this.aimX = this.aimX * scale >> 8;
         this.actionId = this.actionId * scale >> 8;
         scale = (totalSpeed << 8) / FixedMath.approxLength3(this.aimX, this.actionId, this.ammoCount);
         this.aimX = this.aimX * scale >> 8;
         this.actionId = this.actionId * scale >> 8;
         this.ammoCount = this.ammoCount * scale >> 8;
      }
   }

   private final boolean tryModeAttack(int mask) {
      if (GameSettings.bannerSprite != this) {
         return false;
      } else {
         switch(fuel) {
            case 4:
               if (this.tryAttackUnit(GameSettings.focusTarget, 0, 400, false, mask)) {
                  return true;
               }
               break;
            case 8:
               if (this.tryEngage(GameSettings.focusTarget, false, mask)) {
                  return true;
               }
               break;
            case 16:
               if (this.tryApproachTarget(GameSettings.focusTarget, false, mask)) {
                  return true;
               }
               break;
            case 64:
               // The range grows with modeTimer from 288 at 0 to 400 at 256; 128 gives 344.
               if (this.tryClosingMove(950, 288 + (modeTimer * 112 >> 8), mask)) {
                  return true;
               }
               break;
            case 128:
               if (this.tryFormUp(mask)) {
                  return true;
               }
               break;
            case 512:
               if (this.tryIntercept2(mask)) {
                  return true;
               }
               break;
            case 1024:
               if (this.tryFollow(mask)) {
                  // Input 38 selects the action for which update skips movement.
                  this.applyInput(38, 20, mask);
                  return true;
               }
         }

         // With no mode move taken, a strike is tried only while moving or in mode 1.
         return (this.speed != 0 || fuel == 1) && this.tryStrike(mask);
      }
   }

   public static final void resetModeIfStale() {
      // A gap of exactly 24 frames already resets.
      if (ammo2 + 24 <= GameCanvas.frameCounter) {
         resetMode();
      }

   }

   /**
    * Restamping ammo2 makes the reset itself count as activity. GameSettings.clearTimer is cleared
    * as well.
    */
   public static final void resetMode() {
      fuel = 1;
      modeTimer = 0;
      alarmLevel = 0;
      cooldown = 0;
      ammo2 = GameCanvas.frameCounter;
      GameSettings.clearTimer = 0;
   }

   /**
    * Results are left in statics. gold and relY hold the horizontal velocity (the raw offset on
    * the flat path), frameTick the vertical part, formationSlot the speed and forwardSpeed the
    * heading component. Returns 0 when the plan fits, 1 when isInsideZone rejects it under
    * checkZone, 2 when peakZ cannot clear the start or destination height, 3 for a flat path or a
    * speed above speedLimit, and 4 for zero distance, in which case forwardSpeed keeps its old
    * value.
    */
   public final int planAttack(int destX, int destY, int destZ, int peakZ, int speedLimit, boolean checkZone) {
      gold = destX - this.posX;
      relY = destY - this.posY;
      distance = FixedMath.approxLength2(gold, relY);
      if (distance == 0) {
         frameTick = 0;
         formationSlot = 0;
         return 4;
      } else {
         forwardSpeed = (gold * FixedMath.cos(this.heading) + relY * FixedMath.sin(this.heading)) / distance;
         int cameraZ = CameraController.posZ;
         if (distance <= farRange && cameraZ <= 36 && destZ <= 36) {
            if (distance > closeRange) {
               // The subtraction binds before the shift, so the speed is isqrt(2 * lastIndex *
               // distance + deathCount) - ammo. Dividing by distance turns it into a per-axis
               // factor on an 8-bit scale.
               int scale = (FixedMath.isqrt((GameSettings.lastIndex << 1) * distance + deathCount) - ammo << 8) / distance;
               gold = gold * scale >> 8;
               relY = relY * scale >> 8;
               frameTick = 48;
               formationSlot = FixedMath.approxLength3(gold, relY, frameTick);
            } else {
               // Near shots use a fixed 20736 in place of deathCount and do not subtract ammo.
               // frameTick stays 0, so the shot is flat.
               formationSlot = FixedMath.isqrt((GameSettings.lastIndex << 1) * distance + 20736);
               int scale = (formationSlot << 8) / distance;
               gold = gold * scale >> 8;
               relY = relY * scale >> 8;
               frameTick = 0;
            }
         } else {
            if (distance <= farRange && destZ <= 36) {
               // The caller's peakZ is overridden: a high start with a near, low destination
               // always arcs 64 above the start.
               peakZ = cameraZ + 64;
            } else {
               if (peakZ <= 36) {
                  if (cameraZ <= 36 && destZ <= 36) {
                     if (checkZone && !isInsideZone(speedLimit)) {
                        return 1;
                     }

                     frameTick = 0;
                     // The flat fallback leaves gold and relY as the raw offsets and reports the
                     // whole distance as the speed.
                     formationSlot = distance;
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
            int flightTime = (rise + FixedMath.isqrt(peakZ - destZ << 8)) * DRAG >> 8;
            gold = (gold << 8) / flightTime;
            relY = (relY << 8) / flightTime;
            frameTick = rise * MAX_SPEED >> 8;
            formationSlot = FixedMath.approxLength3(gold, relY, frameTick);
            // The computed velocities stay in the statics even when the speed limit is exceeded.
            if (formationSlot > speedLimit) {
               if (checkZone && !isInsideZone(speedLimit)) {
                  return 1;
               }

               return 3;
            }
         }

         return checkZone && !isInsideZone(formationSlot) ? 1 : 0;
      }
   }

   private final boolean isCloseThreat() {
      // The result is cached per frame for the last unit asked.
      if (cacheTick != GameCanvas.frameCounter) {
         cacheTick = GameCanvas.frameCounter;
      } else if (cachedUnit == this) {
         return autoPilotEnabled;
      }

      cachedUnit = this;
      boolean close;
      // Nonzero animationTicks or a loaded crcTable forces false.
      if (GameCanvas.animationTicks == 0 && GameSettings.crcTable == null) {
         if (CameraController.target != null) {
            close = CameraController.target == this;
         } else if (this.targetX * CameraController.velX + this.targetY * CameraController.velY > 0) {
            close = this.distance2 <= 646;
         } else {
            // When the camera is not moving away from the unit, the radius grows by 15 frames of
            // camera speed: a speed of 10 gives 796.
            close = this.distance2 <= 646 + FixedMath.approxLength2(CameraController.velX, CameraController.velY) * 15;
         }
      } else {
         close = false;
      }

      autoPilotEnabled = close;
      return autoPilotEnabled;
   }

   static {
      lastHitTicks = new int[2];
      spriteData = new byte[2][];
      frameOffsets = new int[2][];
      shapeBounds = new int[2][4];
      counts = new int[2];
      kickTable = new int[]{1024, 0, -512, 512, 0, -1024, -512, 512};
      bounceOrder = new int[]{9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 10};
      routeTable = new int[][][]{{{16485, 10873}, {16400, 11300}, {13682, 8022}, {1000, 8022}}, {{17001, 10873}, {16900, 11300}, {13989, 7420}, {13989, 7420}}};
      baseFlags = new int[2];
      directions = new int[2][4];
      limits = new int[2];
   }
}
