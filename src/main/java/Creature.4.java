public final class Creature {
    public static final int MAX_SPEED = FixedMath.isqrt(5120);
    public static final int DRAG = FixedMath.isqrt(3355443);
    private static final int ARMOR_SHIFT = FixedMath.cos(32);
    private static final int TURRET_LIMIT = FixedMath.sin(16);
    public int side;
    public int column;
    public int angle;
    public final int kind;
    public byte[] stats = new byte[6];
    public int flags;
    public int phase;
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
    public int targetX;
    public int targetY;
    public int distance2;
    public int altitude;
    public static final int[] lastHitTicks = new int[2];
    private static final byte[][] spriteData = new byte[2][];
    private static final int[][] frameOffsets = new int[2][];
    public int baseX;
    public int baseY;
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
    private static boolean autoPilotEnabled;
    public static int gold;
    public static int relY;
    public static int frameTick;
    private static int distance;
    public int aimX;
    public int actionId;
    public int ammoCount;
    public static Creature primaryTarget;
    public static Creature secondaryTarget;
    public int rank;
    public Sprite abilities2;
    public int aiMode = 2;
    private static byte[]  modelBytes;
    private static byte[] fogData;
    private static short[]   heightMap;
    private static short[] lookup;
    public int goalTag = -1;
    public int currentAction = -1;
    public int actionType = -1;
    private int aiTimer;
    private static final int[] kickTable = {1024, 0, -512, 512, 0, -1024, -512, 512};
    public int flightPhase;
    public static int gridX;
    public static int deathCount2;
    public static int assistCount;
    public int bonus;
    private static int baseSpeed;
    public int mode;
    public int ammo3;
    public static final int[] baseFlags = new int[2];
    private int aimTimer;
    public static int defendCount;
    private static final int[] limits = new int[2];
    public static int guardFlag;
    public static int alarmLevel2;

    public final void draw(int x, int y) {
        this.abilities2.drawFrames(x, y, 1, 6);
        if (this.followPath(true)) {
            this.abilities2.drawFrame(x, y, 6, true);
        }
        this.abilities2.drawFrame(x, y, 7, true);
        if ((this.flags2 & 1) != 0) {
            this.abilities2.drawFrame(x, y, this.abilities2.frameCount - 1, true);
        }
        if (!GameSettings.isHidden) {
            this.abilities2.advanceFrame();
        }
        int frame;
        // The overlay is drawn only for the banner or focus creature; the parity of altitude picks
        // frame 5 or 10.
        if (GameSettings.hasSelection && this == GameSettings.bannerSprite) {
            frame = 0;
        } else if (GameSettings.clearScreen && this == GameSettings.focusTarget) {
            if ((this.altitude & 1) == 0) {
                frame = 5;
            } else {
                frame = 10;
            }
        } else {
            return;
        }
        GameCanvas.drawRegionAligned(GameCanvas.graphics, GameSettings.imageH, 0, frame, 8, 5, 0, x, y - 32, 17);
    }

    public final void halt() {
        // Passing false drops the camera target without re-projecting the camera.
        this.followPath(false);
        if (!GameSettings.isHidden) {
            this.abilities2.advanceFrame();
        }
    }

    /**
     * Returns true only while the camera follows this creature and layer 6 has a nonzero source X.
     * Otherwise it drops the camera target, and with snap set it re-projects the camera once.
     */
    private final boolean followPath(boolean snap) {
        if (CameraController.target != this) {
            return false;
        }
        if (this.abilities2.getSourceX(6) == 0) {
            CameraController.target = null;
            if (snap) {
                GameSettings.projectToScreen(CameraController.posX, CameraController.posY, CameraController.posZ, GameSettings.mirrored);
                CameraController.render(GameSettings.markerX, GameSettings.bonus);
            }
            return false;
        } else {
            // Move the camera by the projected offset of the sprite's sixth layer
            int offX = (this.abilities2.getOffsetX(6) << 1) + this.abilities2.getSourceX(6);
            int offY = (this.abilities2.getOffsetY(6) << 1) + this.abilities2.getSourceY(6);
            int depth;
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

    public final void drawFrame(int x, int y) {
        this.abilities2.computeFrameOffset(this.aiMode);
        this.abilities2.drawFrame(x, y, 0, true);
    }

    public final void chooseFrame() {
        if (this.currentAction == 12 && this.bonus <= 2) {
            this.aiMode = 0;
            return;
        }
        int cosT = FixedMath.cos(this.heading);
        int sinT = FixedMath.sin(this.heading);
        long bits = 1L << this.abilities2.getSequence();
        // Java masks a long shift count to its low 6 bits, so sequence 64 tests the same bit as 0.
        // Each mask marks the sequences that bias the pose choice.
        int hasA = (bits & 0x1FE980B800000000L) != 0L ? 1 : 0;
        int hasB = (bits & 0x8E0C0C00000000L) != 0L ? 1 : 0;
        int hasC = (bits & 0xC0400C00000L) != 0L ? 1 : 0;
        int half = FixedMath.abs(cosT);
        if (sinT >= 0) {
            // This parses as (a && b) || c, so hasC forces the steeper branch whatever the angle.
            if (sinT >= half >> 1 && hasB == 0 || hasC != 0) {
                if (sinT >= half << 1 && hasA == 0 || hasB != 0) {
                    aiMode = 4;
                    // The near-vertical poses 4 and 0 skip the mirror test and always use flags 0
                    // unless the sequence is in this mask.
                    if ((bits & 0x3C3F378000L) == 0L) {
                        abilities2.flags = 0;
                        return;
                    }
                } else {
                    aiMode = 3;
                }
            } else {
                aiMode = 2;
            }
        } else if (sinT <= -(half >> 1) && hasB == 0 || hasC != 0) {
            if (sinT <= -(half << 1) && hasA == 0 || hasB != 0) {
                aiMode = 0;
                if ((bits & 0x3C3F378000L) == 0L) {
                    abilities2.flags = 0;
                    return;
                }
            } else {
                aiMode = 1;
            }
        } else {
            aiMode = 2;
        }
        // Mirroring flips the facing test, so flags is 2 only when the cosine sign and the mirror
        // setting disagree.
        if ((cosT >= 0) ^ GameSettings.mirrored) {
            abilities2.flags = 0;
            return;
        }
        abilities2.flags = 2;
    }

    public final void initModel() {
        int idx;
        if ((this.flags2 & 1) != 0) {
            idx = 2;
            // The tables are static and loaded once, then shared by every creature that builds the
            // same kind of sprite.
            if (fogData == null && lookup == null) {
                fogData = GameSettings.loadByteTable(53046, 19980);
                lookup = GameSettings.loadShortTable(73026, 244);
            }
            // This sprite has nine layers; the last one receives the wheel image and data after
            // the shared layers 0-7 are set below.
            this.abilities2 = new Sprite(9, fogData, lookup);
            this.abilities2.setImage(this.abilities2.frameCount - 1, GameSettings.wheelImage);
            this.abilities2.setFrameData(this.abilities2.frameCount - 1, GameSettings.bytesG);
        } else {
            idx = this.side;
            if (modelBytes == null) {
                modelBytes = GameSettings.loadByteTable(16734, 36128);
                heightMap = GameSettings.loadShortTable(52862, 184);
            }
            this.abilities2 = new Sprite(8, modelBytes, heightMap);
        }
        this.abilities2.defaultDelay = 33;
        // Bits 2-3 of flags give a row index of 0..3. Bits 0-1 give a column index, capped at 2
        // because the value 3 is folded onto it. Worked example: flags 0xE gives row 3, column 2.
        int rowIdx = (this.flags & 0xc) >> 2;
        int colIdx = this.flags & 3;
        if (colIdx >= 3) {
            colIdx = 2;
        }
        this.abilities2.setImage(0, GameSettings.carImage);
        this.abilities2.setImage(1, GameSettings.imagesC[idx]);
        this.abilities2.setImage(2, GameSettings.imagesA[colIdx]);
        this.abilities2.setImage(3, GameSettings.imagesC[idx]);
        this.abilities2.setImage(4, GameSettings.imagesB[rowIdx]);
        this.abilities2.setImage(5, GameSettings.imagesA[colIdx]);
        // Layer 6 carries the camera image whose offsets and source position followPath reads.
        this.abilities2.setImage(6, CameraController.image);
        this.abilities2.setImage(7, GameSettings.imagesA[colIdx]);
        this.abilities2.setFrameData(0, GameSettings.bytesF);
        this.abilities2.setFrameData(1, GameSettings.byteTable[idx]);
        this.abilities2.setFrameData(2, GameSettings.bytesC);
        this.abilities2.setFrameData(3, GameSettings.byteTable[idx]);
        this.abilities2.setFrameData(4, GameSettings.bytesD);
        this.abilities2.setFrameData(5, GameSettings.bytesC);
        this.abilities2.setFrameData(6, CameraController.bytes);
        this.abilities2.setFrameData(7, GameSettings.bytesC);
    }

    private final void placeBehind() {
        this.ammo3 = 96;
        this.velX = 0;
        this.velY = 0;
        if ((GameSettings.actionFlags & 16) != 0) {
            baseSpeed = 80;
        } else {
            baseSpeed = 48;
        }
        if ((GameSettings.actionFlags & 64) != 0) {
            baseSpeed = -baseSpeed;
        }
        // The mask keeps the angle in 0..255. Worked example: with flags 16 and 64 set, -80 & 255
        // = 176; with only 64 set, -48 & 255 = 208.
        baseSpeed = baseSpeed & 255;
        // Multiplication binds before the shift, so the offset is (512 * c) >> 8, that is 2 * c
        // rounded down.
        this.posX = CameraController.posX - (512 * FixedMath.cos(baseSpeed) >> 8);
        this.posY = CameraController.posY - (512 * FixedMath.sin(baseSpeed) >> 8);
        this.updateTargetVector();
    }

    private final void placeRight() {
        this.velX = 0;
        this.velY = 0;
        if ((GameSettings.actionFlags & 16) != 0) {
            this.posX = CameraController.posX - 960;
            baseSpeed = 0;
        } else {
            this.posX = CameraController.posX + 960;
            baseSpeed = 128;
        }
        this.posY = CameraController.posY;
        this.updateTargetVector();
    }

    private final void placeAtSide() {
        this.ammo3 = -1;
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

    private final void placeRandomly() {
        this.posX = this.baseX + FixedMath.nextRandom(128) - 64;
        this.posY = this.baseY + FixedMath.nextRandom(128) - 64;
        this.velX = 0;
        this.velY = 0;
        int mask;
        // ammo3 acts as a bit mask through ~ammo3: at -1 the mask is always 0 and the push never
        // happens; at 0 every bit of mode | baseFlags passes.
        if (((mask = (this.mode | baseFlags[this.side]) & (~this.ammo3)) & 0x20) != 0 && FixedMath.approxLength2(this.posX, this.posY) < limits[this.side]) {
            if (this.side == 0) {
                this.posX = -limits[this.side];
            } else {
                this.posX = limits[this.side];
            }
        }
        this.updateTargetVector();
        this.heading = FixedMath.angle(this.targetX, this.targetY);
    }

    private final void placeNearPlayer() {
        this.ammo3 = -1;
        this.velX = 0;
        this.velY = 0;
        this.posX = CameraController.posX;
        this.posY = CameraController.posY;
        this.updateTargetVector();
        // Handing the camera to this creature makes followPath drive the camera from layer 6 on
        // later frames.
        CameraController.target = this;
        CameraController.posZ = 512;
        if ((GameSettings.actionFlags & 1) != 0) {
            this.heading = 64;
        } else {
            this.heading = -64;
        }
        if ((GameSettings.actionFlags & 1) != 0) {
            this.setMoveGoal(this.posX, this.posY + 256);
        } else {
            this.setMoveGoal(this.posX, this.posY - 256);
        }
    }

    public final void moveBy(int dx, int dy) {
        this.posX = CameraController.posX + dx;
        this.posY = CameraController.posY;
        // posY is copied from the camera first, so a positive dy pulls it toward zero from either
        // side.
        if (this.posY < 0) {
            this.posY += dy;
        } else {
            this.posY -= dy;
        }
        this.updateTargetVector();
    }

    private final void markDirty() {
        this.mode = 1;
    }

    private final void updateOwnMovement() {
        int tw;
        // Any creature other than the banner sprite is sent to action 32, 16 or 17, chosen by
        // flags2 bit 0 and by whether its side is active. The same prologue opens updateAi and
        // updateAttack.
        if (GameSettings.bannerSprite != this) {
            if ((this.flags2 & 1) != 0) {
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
        if (GameSettings.currentState != 3) {
            if (GameSettings.activeSide != this.side) {
                this.setAction(1, true);
                return;
            }
            if ((this.abilities & 2) == 0) {
                this.setAction(2, true);
                return;
            }
        }
        this.updateMode(-1);
        this.applyManualTurn();
        this.updateSpeedRange();
        // In state 3 only fuel is set; the attack and anchor steps are skipped.
        if (GameSettings.currentState == 3) {
            fuel = 1;
            return;
        }
        if (this.tryModeAttack(this.currentAction)) {
            return;
        }
        tw = this.targetY;
        // Fires only when fuel is 512 and (gold, relY) points against the heading by more than
        // distance * ARMOR_SHIFT. The aim then shifts 120 away from the side relY lies on.
        if (fuel == 512 && gold * FixedMath.cos(this.heading) + (relY) * FixedMath.sin(this.heading) < -(distance * ARMOR_SHIFT)) {
            if (relY > 0) {
                tw -= 120;
            } else {
                tw += 120;
            }
            if (this.side == 0) {
                this.setMoveGoal(13440, 0);
            } else {
                this.setMoveGoal(-13440, 0);
            }
            // -5 is ~4, so only the bit of value 4 is cleared.
            this.abilities &= -5;
        }
        this.setAnchor(this.targetX, tw, false, false);
    }

    private final void updateIdle() {
        this.holdPosition2();
    }

    private final void reset() {
        this.mode = 1;
        this.aimTimer = 0;
        resetMode();
        // Static targets held by this side are released, so a reset creature does not leave its
        // side locked onto it.
        if (secondaryTarget != null && secondaryTarget.side == this.side) {
            secondaryTarget = null;
        }
        if (primaryTarget != null && primaryTarget.side == this.side) {
            primaryTarget = null;
        }
    }

    private final void updateAi() {
        int tx, ty;
        int disc, t1;
        int dx, dy, dx2, dy2, c2, off;
        int a2, b2;
        if (GameSettings.bannerSprite != this) {
            if ((this.flags2 & 1) != 0) {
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
        // placeNearPlayer sets posZ to 512, above this 428 limit, so the next update switches to
        // action 2 unless posZ has been lowered.
        if (CameraController.posZ >= 428) {
            this.setAction(2, true);
            return;
        }
        if (GameSettings.multiplayer && (GameCanvas.repeatKey & 1) != 0
                || !GameSettings.multiplayer && (GameCanvas.keysPrevious & 2) != 0) {
            if (this.tryBlockOpponent(2)) {
                fuel = 1;
                return;
            }
        }
        if (GameSettings.multiplayer && (GameCanvas.focusIndex & 1) == 0
                || !GameSettings.multiplayer && (GameCanvas.focusIndex & 3) == 0) {
            if (tryRally(0)) {
                return;
            }
            this.applyManualTurn();
            this.updateSpeedRange();
        } else {
            if (GameSettings.defaultCar != null && GameSettings.defaultCar.side != this.side && !GameSettings.defaultCar.dead
                    && (GameSettings.defaultCar.abilities & 2) != 0) {
                if (!GameSettings.multiplayer && (GameCanvas.focusIndex & 2) != 0
                        && this.distance2 < 540 && tryBlockOpponent(2)) {
                    return;
                }
                if (tryPursue(2)) {
                    return;
                }
                // Solve for the time at which the opposing car can be intercepted
                dx = GameSettings.defaultCar.posX - this.posX;
                dy = GameSettings.defaultCar.posY - this.posY;
                a2 = GameSettings.defaultCar.velX * GameSettings.defaultCar.velX + GameSettings.defaultCar.velY * GameSettings.defaultCar.velY
                        - 15625 >> 8;
                b2 = GameSettings.defaultCar.velX * dx + GameSettings.defaultCar.velY * dy >> 8;
                c2 = dx * dx + dy * dy >> 8;
                // A zero a2 leaves a linear equation; with b2 also zero there is no usable time,
                // so the fallback below is taken.
                if (a2 == 0) {
                    if (b2 != 0) {
                        t1 = -c2 / b2;
                    } else {
                        t1 = -1;
                    }
                } else {
                    // A negative discriminant means no real root. The root picked depends on the
                    // sign of a2. Integer division truncates toward zero.
                    if ((disc = b2 * b2 - (a2 * c2 << 2)) < 0) {
                        t1 = -1;
                    } else if (disc == 0) {
                        t1 = -b2 / (a2 << 1);
                    } else if (a2 > 0) {
                        t1 = (-b2 + FixedMath.isqrt(disc)) / (a2 << 1);
                    } else {
                        t1 = (-b2 - FixedMath.isqrt(disc)) / (a2 << 1);
                    }
                }
                // Only a future time is used; otherwise the creature keeps its current target
                // vector.
                if (t1 > 0) {
                    tx = GameSettings.defaultCar.posX + GameSettings.defaultCar.velX * t1 - this.posX;
                    ty = GameSettings.defaultCar.posY + GameSettings.defaultCar.velY * t1 - this.posY;
                } else {
                    tx = this.targetX;
                    ty = this.targetY;
                }
                dx2 = GameSettings.defaultCar.posX - this.posX;
                dy2 = GameSettings.defaultCar.posY - this.posY;
                // The second condition guards the division. The sign of the cross product picks
                // which side to sidestep to. Worked example: distance2 = 200 gives off = 256, so
                // the shift is the car's target vector turned a quarter turn at full length (256
                // >> 8 = 1).
                if (GameSettings.defaultCar.targetX * dx2 + GameSettings.defaultCar.targetY * dy2 > 0
                        && GameSettings.defaultCar.distance2 != 0) {
                    off = 51200 / GameSettings.defaultCar.distance2;
                    if (GameSettings.defaultCar.targetX * dy2 < GameSettings.defaultCar.targetY * dx2) {
                        tx -= GameSettings.defaultCar.targetY * off >> 8;
                        ty += GameSettings.defaultCar.targetX * off >> 8;
                    } else {
                        tx += GameSettings.defaultCar.targetY * off >> 8;
                        ty -= GameSettings.defaultCar.targetX * off >> 8;
                    }
                }
                this.setAnchor(tx, ty, false, false);
                // disc is reused here as a length, not a discriminant.
                if ((disc = FixedMath.approxLength2(tx, ty)) < 1024) {
                    // Close targets take their timer from spawnPoints[0]; farther ones use 125.
                    this.aimTimer = GameSettings.spawnPoints[0];
                } else {
                    this.aimTimer = 125;
                }
            } else {
                if (tryRally(0)) {
                    return;
                }
                if (GameSettings.nearestBySide[this.side] == this) {
                    this.setAnchor(GameSettings.roadSegments[this.side][0], GameSettings.roadSegments[this.side][1], true, false);
                } else {
                    this.setAnchor(this.targetX, this.targetY, false, false);
                }
                this.aimTimer = 125;
            }
            this.updateEnergy(-5);
        }
    }

    private final void resetDirty() {
        this.mode = 1;
    }

    private final void updateAttack() {
        if (GameSettings.bannerSprite != this) {
            if ((this.flags2 & 1) != 0) {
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
        if (GameSettings.nearestBySide[this.side] != null && (GameSettings.nearestBySide[this.side].flags2 & 1) != 0) {
            this.setAction(1, true);
            return;
        }
        if (this.tryPendingPursuit(16)) {
            return;
        }
        if (GameSettings.roadSegments[1 - this.side][5] == 1 && CameraController.posZ < 428) {
            this.setAction(1, true);
            return;
        }
        this.updateMode(-1);
        if ((this.abilities & 1) != 0 && (fuel == 256 || fuel == 512)) {
            int aimX;
            if (this.side == 0) {
                aimX = 13440;
            } else {
                aimX = -13440;
            }
            int c1 = FixedMath.angle(CameraController.posX - this.posX, CameraController.posY - this.posY);
            int c2 = FixedMath.angle(aimX - this.posX, 0 - this.posY);
            this.setMoveGoal(this.posX + FixedMath.cos(c1) + FixedMath.cos(c2), this.posY + FixedMath.sin(c1) + FixedMath.sin(c2));
        } else {
            this.holdPosition2();
        }
        if (fuel == 1 || fuel == 2 || fuel == 32 || fuel == 256) {
            if (this.tryRally(0)) {
                return;
            }
        }
        if (this.tryModeAttack(0)) {
            return;
        }
        this.aimTimer = 125;
        if (fuel == 1 && (GameCanvas.focusIndex & 60) != 0) {
            int dx = 0;
            int dy = 0;
            if ((GameCanvas.focusIndex & Creature.keyLeft) != 0) {
                dx = -256;
            } else if ((GameCanvas.focusIndex & Creature.clock) != 0) {
                dx = 256;
            }
            if ((GameCanvas.focusIndex & 16) != 0) {
                dy = 256;
            } else if ((GameCanvas.focusIndex & 32) != 0) {
                dy = -256;
            }
            // True when targetX > 0 and dx >= 0, or targetX <= 0 and dx < 0; a zero dx counts as
            // non-negative, and likewise for the Y pair.
            if (((this.targetX > 0 ? 1 : 0) ^ (dx < 0 ? 1 : 0)) != 0
                    || ((this.targetY > 0 ? 1 : 0) ^ (dy < 0 ? 1 : 0)) != 0) {
                this.setAnchor(CameraController.posX, CameraController.posY, true, true);
                return;
            }
        }
        if (this.tryRetreatToGoal()) {
            return;
        }
        if (GameSettings.nearestBySide[this.side] == this) {
            this.setAnchor(GameSettings.roadSegments[this.side][0], GameSettings.roadSegments[this.side][1], true, true);
        } else {
            this.setAnchor(CameraController.posX, CameraController.posY, true, true);
        }
    }

    private final void updateMoveDefault() {
        this.holdPosition2();
    }

    private final void startRetreat() {
        this.placeBehind();
        this.mode = 1;
        this.aimTimer = 37;
        this.setAnchor(this.posX, this.posY, true, true);
        this.aiTimer = 0;
    }

    private final void updateSteering() {
        if ((GameCanvas.focusIndex & Creature.keyLeft) != 0) {
            if (this.posY > 0) {
                // Each branch moves baseSpeed by 4 only inside a band set by the quadrant of the
                // creature, so steering cannot swing past those limits.
                if (this.posX < 0 && baseSpeed < 192 || this.posX > 0 && baseSpeed < 224) {
                    baseSpeed += 4;
                }
            } else if (this.posX < 0 && baseSpeed > 64 || this.posX > 0 && baseSpeed > 32) {
                baseSpeed -= 4;
            }
        } else if ((GameCanvas.focusIndex & Creature.clock) != 0) {
            if (this.posY > 0) {
                if (this.posX < 0 && baseSpeed > 160 || this.posX > 0 && baseSpeed > 192) {
                    baseSpeed -= 4;
                }
            } else if (this.posX < 0 && baseSpeed < 96 || this.posX > 0 && baseSpeed < 64) {
                baseSpeed += 4;
            }
        }
        this.setAnchor(CameraController.posX - (512 * FixedMath.cos(baseSpeed) >> 8),
                CameraController.posY - (512 * FixedMath.sin(baseSpeed) >> 8), true, true);
        // While guardFlag is 0 the timer is reloaded to 12. Once it is set, updateMode runs on 12
        // more frames (11 down to 0) and then stops until guardFlag clears.
        if (GameSettings.eventCounter >= 3 && GameCanvas.animationTicks == 0) {
            if (Creature.guardFlag == 0) {
                this.aiTimer = 12;
            } else if (this.aiTimer == 0) {
                return;
            } else {
                --this.aiTimer;
            }
            this.updateMode(68);
            if (fuel == 4) {
                this.queueEvent(19, 0);
            } else if (fuel == 64) {
                this.queueEvent(19, 3);
            }
        }
    }

    private final void clearFlags() {
        this.ammo3 = 0;
    }

    private final void resetTimer() {
        this.placeAtSide();
        this.aiTimer = 0;
    }

    private final void updateFire() {
        if (0 != GameCanvas.animationTicks) {
            return;
        }
        // Same countdown gate as in updateSteering, but reloaded only while all three counters are
        // zero.
        if (Creature.defendCount == 0 && Creature.guardFlag == 0 && Creature.alarmLevel2 == 0) {
            this.aiTimer = 12;
        } else if (this.aiTimer == 0) {
            return;
        } else {
            --this.aiTimer;
        }
        this.updateMode(4);
        if (fuel == 4) {
            if (this.side == 0) {
                this.moveToPoint(43, 106, 0, 24);
            } else {
                this.moveToPoint(-43, -106, 0, 24);
            }
        }
    }

    private final void zeroDirection() {
        this.ammo3 = 0;
    }

    private final void startPatrol() {
        this.placeNearPlayer();
        this.aiTimer = 0;
    }

    private final void updateTracking() {
        this.setTarget(GameSettings.bannerSprite);
        if (Creature.guardFlag == 0) {
            this.aiTimer = 12;
        } else if (this.aiTimer == 0) {
            return;
        } else {
            --this.aiTimer;
        }
        this.updateMode(68);
        if (fuel == 4) {
            this.tryGuard(GameSettings.bannerSprite, false, 29);
        } else {
            if (fuel != 64) {
                return;
            }
            // Speed grows with modeTimer: (modeTimer * 208) >> 8, so a modeTimer of 256 adds 208
            // to 144, giving 352.
            this.moveAtSpeed(712, 144 + (Creature.modeTimer * 208 >> 8), 29);
        }
    }

    private final void stopMoving() {
        resetMode();
        this.holdPosition2();
        this.ammo3 = 0;
    }

    private final void claimTarget() {
        this.mode = 1;
        GameSettings.lastSelected = this;
    }

    private final void updateEvade() {
        if (GameSettings.currentState == 2) {
            this.setAction(0, true);
            return;
        }
        // No direction bits give a zero aim timer, a repeated key gives 125, and a fresh press
        // raises the timer to at least 93.
        if ((GameCanvas.actionBits & 60) == 0) {
            this.aimTimer = 0;
        } else if ((GameCanvas.repeatKey & 60) != 0) {
            this.aimTimer = 125;
        } else if (this.aimTimer < 93) {
            this.aimTimer = 93;
        }
        if ((GameCanvas.actionBits & 60) != 0) {
            int dx;
            // Horizontal movement stops within 2560 of the camera X in either direction.
            if ((GameCanvas.actionBits & Creature.keyLeft) != 0 && this.posX > CameraController.posX - 2560) {
                dx = -256;
            } else if ((GameCanvas.actionBits & Creature.clock) != 0 && this.posX < CameraController.posX + 2560) {
                dx = 256;
            } else {
                dx = 0;
            }
            int dy;
            if ((GameCanvas.actionBits & 32) != 0) {
                dy = -256;
            } else if ((GameCanvas.actionBits & 16) != 0) {
                dy = 256;
            } else {
                dy = 0;
            }
            this.setAnchor(dx, dy, false, false);
        }
    }

    private static void releaseTarget() {
        GameSettings.lastSelected = null;
    }

    private final void resetVelocity() {
        this.ammo3 = -1;
        this.velX = 0;
        this.velY = 0;
    }

    private final void updateLaunch() {
        if (0 != GameCanvas.animationTicks) {
            return;
        }
        this.updateMode(512);
        if (fuel == 512) {
            // paused is set before the event is queued, so the event sees it already set.
            Creature.paused = true;
            this.queueEvent(19, 5);
        }
    }

    private final void clearAim() {
        this.ammo3 = 0;
    }

    private final void startAttack() {
        this.ammo3 = 96;
        this.velX = 0;
        this.velY = 0;
        this.mode = 1;
        this.aimTimer = 37;
        this.setAnchor(this.posX, this.posY, true, true);
        baseSpeed = this.heading;
    }

    private final void updateFlank() {
        int aB1;
        int probeX;
        int cosB, sinB;
        if (this.side == 0) {
            probeX = CameraController.posX - 13440;
        } else {
            probeX = CameraController.posX + 13440;
        }
        aB1 = baseSpeed;
        if (CameraController.posY > 0 && FixedMath.abs(probeX) < CameraController.posY) {
            if ((GameCanvas.focusIndex & Creature.keyLeft) != 0) {
                aB1 += 8;
            } else if ((GameCanvas.focusIndex & Creature.clock) != 0) {
                aB1 -= 8;
            }
        } else if (CameraController.posY < 0 && FixedMath.abs(probeX) < -CameraController.posY) {
            if ((GameCanvas.focusIndex & Creature.keyLeft) != 0) {
                aB1 -= 8;
            } else if ((GameCanvas.focusIndex & Creature.clock) != 0) {
                aB1 += 8;
            }
        } else if (this.side == 0) {
            if ((GameCanvas.focusIndex & 32) != 0) {
                aB1 += 8;
            } else if ((GameCanvas.focusIndex & 16) != 0) {
                aB1 -= 8;
            }
        } else if ((GameCanvas.focusIndex & 32) != 0) {
            aB1 -= 8;
        } else if ((GameCanvas.focusIndex & 16) != 0) {
            aB1 += 8;
        }
        cosB = FixedMath.cos(aB1);
        sinB = FixedMath.sin(aB1);
        // The turned angle is kept only while its direction stays within the cos(32) cone set by
        // this test. Otherwise baseSpeed and the anchor are left unchanged this frame.
        if (probeX * cosB + CameraController.posY * sinB < -FixedMath.cos(32) * FixedMath.approxLength2(probeX, CameraController.posY)) {
            this.setAnchor(CameraController.posX - (cosB * 1024 >> 8),
                    CameraController.posY - (sinB * 1024 >> 8), true, true);
            baseSpeed = aB1;
        }
        if (GameSettings.eventCounter >= 3 && GameCanvas.animationTicks == 0) {
            this.updateMode(580);
            if (fuel == 4) {
                this.queueEvent(19, 8);
            } else if (fuel == 64) {
                this.queueEvent(19, 9);
            } else if (fuel == 512) {
                this.queueEvent(19, 7);
            }
        }
    }

    private final void clearAimDefault() {
        this.ammo3 = 0;
    }

    private final void startCruise() {
        this.placeRight();
        this.mode = 1;
        this.aimTimer = 37;
        this.setAnchor(this.posX, this.posY, true, true);
    }

    private final void updateTurret() {
        int c1 = FixedMath.sin(baseSpeed);
        // The sine of baseSpeed is held within plus or minus TURRET_LIMIT. The step direction is
        // reversed for side 1, so the same key turns both sides alike on screen.
        if ((GameCanvas.focusIndex & 16) != 0 && c1 > -TURRET_LIMIT) {
            if (this.side != 0) {
                baseSpeed += 4;
            } else {
                baseSpeed -= 4;
            }
        } else if ((GameCanvas.focusIndex & 32) != 0 && c1 < TURRET_LIMIT) {
            if (this.side == 0) {
                baseSpeed += 4;
            } else {
                baseSpeed -= 4;
            }
        }
        // (240 * c) >> 6 is 3.75 * c rounded down; a sine or cosine of 64 gives 240.
        this.setAnchor(CameraController.posX - (240 * FixedMath.cos(baseSpeed) >> 6),
                CameraController.posY - (240 * FixedMath.sin(baseSpeed) >> 6), true, true);
        this.updateMode(516);
        if (fuel == 4) {
            this.queueEvent(19, 0);
        } else if (fuel == 512) {
            this.queueEvent(19, 1);
        }
    }

    private final void updateRepair() {
        // Any other goal switches both action fields to 35 and starts docking; the reset below
        // runs only once the goal is 35.
        if (this.goalTag != 35) {
            this.actionType = 35;
            this.currentAction = this.actionType;
            this.beginDock();
            return;
        }
        resetMode();
        this.ammo3 = -2;
        this.aimTimer = 37;
    }
}
