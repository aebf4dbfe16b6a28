/*
 * Simulates the ball as one set of static fields: position, per-frame velocity, an optional holder
 * and a cached flight prediction. reset() must run before kick(), update() or predictAhead(),
 * because it allocates the segments cache and loads the sprite; release() drops both. Each frame
 * update() writes a candidate position into traceX/Y/Z, lets checkBounds, collideGoalEnd (with
 * collidePostAndNet) and collideSprites reflect that candidate and the velocity, then applies air
 * drag and gravity or a ground bounce with rolling friction, and commits the trace. predictAhead()
 * and reachesGoal() reuse the same trace fields for future positions, so calling them between
 * update steps overwrites the trace; both report the same zone codes that classify() produces.
 */
import javax.microedition.lcdui.Image;

public final class CameraController {

    /**
     * Current position; z 36 is ground level, the height update() clamps to and reset() starts at.
     */
    public static int posX, posY, posZ;
    /**
     * Scratch position: update() builds the next position here before committing it, and
     * predictAhead() leaves its predicted point here.
     */
    public static int traceX, traceY, traceZ;
    /**
     * Zone of the last step: 0 on the pitch, 1 past y -8704, 2 past y 8704, 8 or 4 inside the goal
     * at the positive or negative x end, 96/160 or 80/144 behind that goal line at y > 0 or y <=
     * 0. Codes from checkBounds and collideGoalEnd are OR-ed.
     */
    public static int zoneCode;
    /**
     * Set by collideGoalEnd and collidePostAndNet on any hit so the goal loop repeats its checks.
     */
    public static boolean collided;
    /**
     * While non-null the ball sits still: update() and predictAhead() only report the current
     * position.
     */
    public static Creature holder;
    public static int velX, velY, velZ;

    /**
     * Prediction cache: slot 0 holds the frameCounter it was built for, then 10-int flight arcs
     * from slot 1, then -1 and five roll values (x, y, vx, vy, speed).
     */
    private static int[] segments;

    public static Sprite ballSprite;

    public static int sectorId;

    private static int shadowFrames = 4;
    /**
     * 32 / 4 gives 8-pixel columns, one per height step in drawShadow.
     */
    private static int shadowWidth = 32 / shadowFrames;
    /**
     * One row of shadowFrames columns, each shadowWidth wide and 5 high, from small to large
     * heights.
     */
    private static Image shadowImage;

    /**
     * Kept across reset() calls and only reread after unloadAssets() clears it.
     */
    private static byte[] ballFrames;
    private static short[] ballSequences;

    public static Image image;
    public static byte[] ballClips;

    /**
     * Puts the ball at rest on the ground at the origin with no holder and a new 60-slot cache,
     * then loads assets.
     */
    public static final void reset() {
        posY = 0;
        posZ = 36;
        posX = 0;
        zoneCode = 0;
        velY = 0;
        velZ = 0;
        velX = 0;
        holder = null;
        // Sixty slots hold at most five flight arcs plus the terminator block; see buildSegments.
        segments = new int[60];

        sectorId = GameSettings.cellIndexAt(posX, posY);
        GameSettings.applyWave(sectorId, (short) 32);
        loadAssets();
    }

    /**
     * Drops the holder, the cache and all images; reset() is needed again before use.
     */
    public static final void release() {
        holder = null;
        segments = null;
        unloadAssets();
    }

    /**
     * Moves the ball to a point at rest and unheld; with clearDrag the match-wide holder and last
     * kicker are also cleared.
     */
    public static final void setPosition(int x, int y, int z, boolean clearDrag) {
        holder = null;
        posX = x;
        posY = y;
        posZ = z;
        velX = 0;
        velY = 0;
        velZ = 0;

        // Recomputed so predictAhead(0) and update() while held report the new position without a
        // physics step.
        zoneCode = classify(posX, posY, posZ, false);

        if (clearDrag) {
            GameSettings.ballHolder = null;
            GameSettings.lastKicker = null;
        }
    }

    /**
     * Takes the kick velocity stored on snapTarget, caps its speed, adds sideways error, records
     * the kicker and counts shots toward the far goal.
     */
    public static final void kick(Creature snapTarget, boolean playSfx) {
        int spd;

        // While carried, only the carrier may pass its velocity on.
        if (holder != null && holder != snapTarget && (holder.formationRole & 1) != 0) {
            return;
        }

        velX = snapTarget.kickVelX;
        velY = snapTarget.kickVelY;
        velZ = snapTarget.kickVelZ;
        spd = FixedMath.approxLength3(velX, velY, velZ);

        // A zero-length kick leaves holder set but still records snapTarget as holder and kicker
        // below.
        if (spd != 0) {
            int cap;
            int spread;

            holder = null;
            // For stats[3] = 10 the cap is 531.
            cap = 9 * (49 + snapTarget.stats[3]);

            if (spd > cap) {
                // Scale is an 8-bit fraction: speed 1062 with cap 531 gives 128, halving each
                // component.
                int scale = (cap << 8) / spd;
                velY = velY * scale >> 8;
                velZ = velZ * scale >> 8;
                velX = velX * scale >> 8;
            }

            // Error grows as stats[1] drops below 15; at 15 or more there is none.
            if ((spread = 15 - snapTarget.stats[1]) > 0) {
                boolean sameTeam;
                int jit = FixedMath.nextRandom(spread) - (spread >> 1);

                sameTeam = GameSettings.difficulty == 0
                        && snapTarget.side == GameSettings.playerSide;

                // (kickVelY, -kickVelX) is perpendicular to the kick, so the error turns the path
                // sideways; the shift of 6 instead of 5 halves it for the player's side on
                // difficulty 0.
                velX += snapTarget.kickVelY * jit >> (sameTeam ? 6 : 5);
                velY -= snapTarget.kickVelX * jit >> (sameTeam ? 6 : 5);
            }
        }

        GameSettings.ballHolder = snapTarget;
        GameSettings.lastKicker = snapTarget;
        GameSettings.markPassOffside(snapTarget);
        // Setting slot 0 to 0 forces predictAhead to rebuild the flight cache for the new
        // velocity.
        segments[0] = 0;

        // Only kicks of speed 400 or more play the sound.
        if (playSfx && spd >= 400) {
            SoundMidlet.playTrack(9, 1);
        }

        // In states 11 and 12 the shot counters below are left untouched.
        if (GameSettings.currentState == 11 || GameSettings.currentState == 12) {
            return;
        }

        // A shot needs speed 288 or more and a kicker past x 4480 toward its target goal: side 0
        // shoots at +x, the other side at -x.
        if (spd >= 288) {
            if (snapTarget.side == 0) {
                if (snapTarget.posX < 4480) {
                    return;
                }
            } else if (snapTarget.posX > -4480) {
                return;
            }

            int goalX = snapTarget.side == 0 ? 13440 : -13440;

            // If the horizontal path crosses the goal line between y -5161 and 5161, the first
            // counter for the side rises; if a prediction finds the ball inside a goal within 30
            // frames, the second rises too.
            if (FixedMath.lineCrossesSegment(goalX, -5161, goalX, 5161, posX, posY, velX, velY)) {
                GameSettings.matchStats[3 + snapTarget.side]++;

                if (reachesGoal(30)) {
                    GameSettings.matchStats[6 + snapTarget.side]++;
                }
            }
        }
    }

    /**
     * Lets a carrier stop the ball: slow balls are held, faster ones are deflected upward and
     * slowed.
     */
    public static final void catchOrParry(Creature follow) {
        // Only carriers (formationRole bit 0) catch, and not while input bits 0x30 are set.
        if ((follow.formationRole & 1) == 0 || (GameSettings.eventFlags & 48) != 0) {
            return;
        }

        int ln = FixedMath.approxLength3(velX, velY, velZ);

        // Below speed 368 the ball is held and stops; holder is then only cleared by a kick,
        // setPosition or the holder going inactive.
        if (ln < 368) {
            holder = follow;
            velZ = 0;
            velY = 0;
            velX = 0;
        } else {
            int elevation = 16;
            int mag = 192;

            if (ln < 400) {
                // Adds (400 - ln) / 2 to the lift and removes (400 - ln) * 2 from mag: at ln 380
                // the lift is 26 and mag 152, at 368 it is 32 and 128, so near the catch limit the
                // deflection rises more and keeps less speed.
                elevation -= (400 - ln) * (-32768) >> 16;
                mag -= (400 - ln) * 512 >> 8;
            }

            // inverseSine of vz/speed as an 8-bit fraction gives the current climb angle, to which
            // the lift is added.
            elevation += FixedMath.inverseSine((velZ << 8) / ln);
            // mag is a fraction of 256 of the speed; the default 192 keeps three quarters.
            mag = ln * mag >> 8;
            velZ = mag * FixedMath.sin(elevation) >> 8;
            // ln now becomes the ratio of new horizontal speed, sqrt(mag² - vz²), to old speed, so
            // vx and vy keep their direction.
            ln = (FixedMath.isqrt(mag * mag - velZ * velZ) << 8) / ln;
            velX = ln * velX >> 8;
            velY = ln * velY >> 8;
        }

        GameSettings.ballHolder = follow;
        GameSettings.markPassOffside(follow);
    }

    /**
     * Draws the ball at screen point (x, y) and advances its spin animation from horizontal speed.
     */
    public static final void render(int x, int y) {
        // The ball is hidden when y lies in [-9860, -9480] and z is under a limit rising linearly
        // from 0 at y -9480 to 286 at y -9860.
        if (posY > -9480 || posY < -9860 || posZ * 380 > 286 * (-9480 - posY)) {
            ballSprite.drawFrame(x, y, 0, true);
        }

        // Faster balls spin faster: top speed 100 gives 400/100 - 1 = 3 ticks per frame, and any
        // speed above 200 gives 0.
        if (!GameSettings.matchPaused && (y = FixedMath.maxAbs(velX, velY)) != 0) {
            x = FixedMath.max(0, 400 / y - 1);
            ballSprite.setTicksPerFrame(x, false);
            ballSprite.advanceFrame();
        }
    }

    /**
     * Collides the step with the goal at +x (crossbar, posts, side and roof netting, back net,
     * rear wall) and returns its zone code; deep selects the codes for the mirrored -x end.
     */
    private static final int collideGoalEnd(boolean deep) {
        int bounceX = 0;
        boolean fast = false;
        int iter = 3;

        // Repeats while something was hit, four passes at most, so a reflected trace is tested
        // again.
        do {
            collided = false;

            // When the path crosses z 625 within the goal width, a point within 62 of the crossbar
            // in x-z reflects off it about whichever axis is farther from the bar, keeping 100/256
            // of that speed.
            if (FixedMath.segmentsIntersect(-1093, 625, 1093, 625, posY, posZ, traceY, traceZ)) {
                if (FixedMath.pointNearSegment(13440, 625, posX, posZ, traceX, traceZ, 62)) {
                    collided = true;

                    if (FixedMath.abs(posX - 13440) > FixedMath.abs(posZ - 625)) {
                        traceX = 26880 - traceX;
                        velX = -(100 * velX) >> 8;
                    } else {
                        traceZ = 1250 - traceZ;
                        velZ = -(100 * velZ) >> 8;
                    }

                    GameSettings.lastKicker = null;
                }

                // The roof netting from x 13440 to 14040 at z 625 reflects z and keeps the ball at
                // least 36 from it on the side it came from, keeping 26/256 of the speed.
                if (FixedMath.segmentsIntersect(13440, 625, 14040, 625, posX, posZ, traceX, traceZ)) {
                    collided = true;
                    traceZ = 1250 - traceZ;

                    if (velZ < 0) {
                        if (traceZ < 661) {
                            traceZ = 661;
                        }
                    } else if (velZ > 0 && traceZ > 589) {
                        traceZ = 589;
                    }

                    velZ = -(26 * velZ) >> 8;
                }
            }

            // collidePostAndNet only tests the +y post; negating y makes the same code cover the
            // -y post, and negating back restores the state.
            collidePostAndNet();
            posY = -posY;
            traceY = -traceY;
            velY = -velY;
            collidePostAndNet();
            posY = -posY;
            traceY = -traceY;
            velY = -velY;

            // The back net at x 14040, below z 625 and within y ±1093, reflects x about 14040 with
            // the same 36 margin; a hit with velX above 160 is marked fast.
            if (FixedMath.segmentsIntersect(14040, -256, 14040, 625, posX, posZ, traceX, traceZ)
                    && FixedMath.segmentsIntersect(14040, -1093, 14040, 1093, posX, posY, traceX, traceY)) {
                bounceX = 1;
                fast = velX > 160;
                collided = true;
                traceX = 28080 - traceX;

                if (velX < 0) {
                    if (traceX < 14076) {
                        traceX = 14076;
                    }
                } else if (velX > 0 && traceX > 14004) {
                    traceX = 14004;
                }

                velX = -(26 * velX) >> 8;
            }
        } while (collided && iter-- > 0);

        int resultX;

        // A slanted wall from (14950, 7100) to (14550, -7750), 286 high, reflects x about the
        // crossing point and halves velX.
        if (FixedMath.segmentsIntersect(14950, 7100, 14550, -7750, posX, posY, traceX, traceY)
                && FixedMath.segmentsIntersect(resultX = FixedMath.intersectPoint(14950, 7100,
                        14550, -7750, posX, posY, traceX, traceY)[0], 0, resultX, 286, posX, posZ, traceX, traceZ)) {
            traceX = 2 * resultX - traceX;
            velX = -(128 * velX) >> 8;
        }

        // Same threshold as classify: short of x 13466 the ball is still in front of the line.
        if (traceX < 13466) {
            return 0;
        }

        // Inside the goal; the goal animation only starts when this step hit the back net.
        if (traceZ < 625 && traceX < 14040 && traceY > -1093 && traceY < 1093) {
            if (bounceX != 0) {
                GameSettings.startGoalAnimation(fast);
            }

            return deep ? 4 : 8;
        }

        // Beyond x 16500 the ball is scattered by a random angle and slowed to a hop of vertical
        // speed 10.
        if (traceX > 16500) {
            int angle = FixedMath.nextRandom(256);
            velX = (velX * FixedMath.cos(angle)) >> 9;
            velY = (velY * FixedMath.sin(angle)) >> 9;
            velZ = 10;
        }

        return traceY > 0 ? (deep ? 80 : 96) : (deep ? 144 : 160);
    }

    /**
     * Reflects the step off the side walls and returns 0 on the pitch, 1 past the -y line or 2
     * past the +y line.
     */
    private static final int checkBounds() {
        // Either point beyond y 8704 selects the +y case, even if the other point lies beyond
        // -8704.
        if (traceY <= 8704 && posY <= 8704) {
            if (traceY >= -8704 && posY >= -8704) {
                return 0;
            }

            // The -y wall stands at y -9860, 286 high, across x ±13700; a crossing reflects y
            // about it and halves velY.
            if (FixedMath.segmentsIntersect(-9860, -256, -9860, 286, posY, posZ, traceY, traceZ)
                    && FixedMath.segmentsIntersect(-13700, -9860, 13700, -9860, posX, posY, traceX, traceY)) {
                traceY = -19720 - traceY;
                velY = -(velY * 128) >> 8;
            }

            return 1;
        }

        // On the +y side the wall at y 9700 has two stretches, x 4250 to 13250 and its mirror,
        // leaving a gap in the middle.
        if (FixedMath.segmentsIntersect(9700, -256, 9700, 286, posY, posZ, traceY, traceZ)
                && (FixedMath.segmentsIntersect(13250, 9700, 4250, 9700, posX, posY, traceX, traceY)
                || FixedMath.segmentsIntersect(-13250, 9700, -4250, 9700, posX, posY, traceX, traceY))) {
            traceY = 19400 - traceY;
            velY = -(velY * 128) >> 8;
        }

        // The gap is covered further back at y 9900 from x 700 to 3350 and its mirror, 482 high.
        if (FixedMath.segmentsIntersect(9900, -256, 9900, 482, posY, posZ, traceY, traceZ)
                && (FixedMath.segmentsIntersect(3350, 9900, 700, 9900, posX, posY, traceX, traceY)
                || FixedMath.segmentsIntersect(-3350, 9900, -700, 9900, posX, posY, traceX, traceY))) {
            traceY = 19800 - traceY;
            velY = -(velY * 128) >> 8;
        }

        // Past y 11500 horizontal motion stops and the ball only hops.
        if (traceY > 11500) {
            velX = 0;
            velY = 0;
            velZ = 10;
        }

        return 2;
    }

    /**
     * Handles the +y post and its side netting; collideGoalEnd mirrors y to reuse it for the -y
     * post.
     */
    private static final void collidePostAndNet() {
        // Active only when the path crosses the plane y 1093 between z -256 and 625, the post's
        // height.
        if (FixedMath.segmentsIntersect(1093, -256, 1093, 625, posY, posZ, traceY, traceZ)) {
            if (FixedMath.pointNearSegment(13440, 1093, posX, posY, traceX, traceY, 62)) {
                collided = true;

                if (FixedMath.abs(posX - 13440) > FixedMath.abs(posY - 1093)) {
                    traceX = 26880 - traceX;
                    velX = -(100 * velX) >> 8;
                } else {
                    traceY = 2186 - traceY;
                    velY = -(100 * velY) >> 8;
                }

                GameSettings.lastKicker = null;
            }

            // The side netting along y 1093 from x 13440 to 14040 reflects y with a 36 margin,
            // keeping 26/256 of velY.
            if (FixedMath.segmentsIntersect(13440, 1093, 14040, 1093, posX, posY, traceX, traceY)) {
                collided = true;
                traceY = 2186 - traceY;

                if (velY < 0) {
                    if (traceY < 1129) {
                        traceY = 1129;
                    }
                } else if (velY > 0 && traceY > 1057) {
                    traceY = 1057;
                }

                velY = -(velY * 26) >> 8;
            }
        }
    }

    /**
     * Bounces the step off any footballer modelled as a circle of radius 160 and height 481.
     */
    private static final void collideSprites() {
        if (posZ > 481 && traceZ > 481) {
            return;
        }

        for (int i = GameSettings.footballers.length; --i >= 0; ) {
            Creature footballer = GameSettings.footballers[i];

            // The footballer who both kicked and holds the ball is ignored, so a kick does not hit
            // its own kicker.
            if (GameSettings.lastKicker == footballer && GameSettings.ballHolder == footballer) {
                continue;
            }

            if (!footballer.inactive) {
                // Worked relative to the footballer's previous position and velocity, so both
                // motions count.
                int relX = posX - (footballer.posX - footballer.velX);
                int relY = posY - (footballer.posY - footballer.velY);
                int relVelX = velX - footballer.velX;
                int relVelY = velY - footballer.velY;
                // A positive dot means the ball is moving away from the footballer and cannot hit
                // it this step.
                long dot = relX * relVelX + relY * relVelY >> 8;

                if (dot > 0) {
                    continue;
                }

                int hitZ;
                int entryFraction;
                // clearance <= 0 means the ball already overlaps the circle at step start.
                long clearance = relX * relX + relY * relY - 25600 >> 8;

                if (clearance <= 0) {
                    entryFraction = 0;
                    hitZ = traceZ;
                } else {
                    long speedSquared = relVelX * relVelX + relVelY * relVelY >> 8;

                    if (speedSquared == 0) {
                        continue;
                    }

                    long discrim = dot * dot - speedSquared * clearance;

                    if (discrim < 0) {
                        continue;
                    }

                    // Smaller root of the quadratic gives the entry time; beyond speedSquared it is past
                    // this step.
                    long entryTime = -dot - FixedMath.sqrtLong(discrim);

                    if (entryTime > speedSquared) {
                        continue;
                    }

                    // Example: relative position (400, 0), velocity (-300, 0) give dot -468,
                    // clearance 525, speedSquared 351, discrim 34749, entry 468 - 186 = 282 and
                    // fraction 205/256, the exact 0.8 step.
                    entryFraction = (int)((entryTime << 8) / speedSquared);
                    hitZ = posZ + ((entryFraction * velZ) >> 8);
                }

                if (hitZ > 481) {
                    continue;
                }

                // Every touch under z 481 counts for offside, including the pass-through ones
                // below.
                GameSettings.checkOffsideReceiver(footballer);

                // Below z 142, or with ballFlags bit 3 set, the hit is reported but the ball
                // passes through without bouncing.
                if (hitZ <= 142 || (footballer.ballFlags & 8) != 0) {
                    continue;
                }

                int bounce;

                // A negative bounce value means the ball meets the footballer's back, which
                // returns 80/256 of the speed.
                if ((bounce = relX * FixedMath.cos(footballer.heading) + relY * FixedMath.sin(footballer.heading)) < 0) {
                    bounce = 80;
                } else {
                    // A front touch lets the ball pass when high above 428, or for a carrier
                    // inside |y| < 3753 and |x| > 10624 when the last kicker is absent or on the
                    // other side.
                    if (hitZ > 428
                            || (footballer.formationRole & 1) != 0
                            && (GameSettings.lastKicker == null || GameSettings.lastKicker.side != footballer.side)
                            && footballer.posY < 3753 && footballer.posY > -3753
                            && (footballer.posX > 10624 || footballer.posX < -10624)) {
                        continue;
                    }

                    // A front touch keeps only 20/256; a relative speed of 128 or more also starts
                    // move 38.
                    bounce = 20;

                    if (FixedMath.approxLength2(relVelX, relVelY) >= 128) {
                        footballer.startMove(38, 21, footballer.currentAction);
                    }
                }

                // An overlapping ball is pushed out to radius 160 (40960 = 160 × 256) along its
                // offset, or along the heading when the centres coincide; otherwise it stops at
                // the entry point.
                if (clearance <= 0) {
                    int len;

                    if ((len = FixedMath.approxLength2(relX, relY)) != 0) {
                        int scale = 40960 / len;
                        traceX = footballer.posX + (scale * relX >> 8);
                        traceY = footballer.posY + (scale * relY >> 8);
                    } else {
                        traceX = footballer.posX + (160 * FixedMath.cos(footballer.heading) >> 8);
                        traceY = footballer.posY + (160 * FixedMath.sin(footballer.heading) >> 8);
                    }
                } else {
                    traceX = posX + ((entryFraction * velX) >> 8);
                    traceY = posY + ((entryFraction * velY) >> 8);
                    traceZ = hitZ;
                }

                velX = -(bounce * velX) >> 8;
                velY = -(bounce * velY) >> 8;

                // Rising vertical speed is scaled, not reversed; falling speed is left as is.
                if (velZ > 0) {
                    velZ = (bounce * velZ) >> 8;
                }

                GameSettings.ballHolder = footballer;

                // Touching a non-carrier clears the last kicker.
                if ((footballer.formationRole & 1) == 0) {
                    GameSettings.lastKicker = null;
                }
            }
        }
    }

    /**
     * Reads the ball images and tables from resource "/u" and builds the ball sprite.
     */
    private static void loadAssets() {
        GameCanvas.openResource("/u");

        // Chooses a bank variant by item table value; the stream opened by openResource is closed by
        // clearBuffers.
        if (GameCanvas.optionTables[11][0] == 3) {
            GameCanvas.loadIndexData(2684, 143);
            GameCanvas.loadDataChunk(2827, 15);
            image = GameSettings.loadSubImage(41, 0, 15);
        } else {
            image = GameSettings.loadImageAt(2684, 143);
        }

        ballClips = GameSettings.loadBytes(2842, 32);

        // Frames and sequences are read only when absent, so only the first load after release()
        // rereads them.
        if (ballFrames == null) {
            ballFrames = GameSettings.loadBytes(2874, 20);
            ballSequences = GameSettings.loadShorts(2894, 4);
        }

        shadowImage = GameCanvas.loadImage(2898, 120);
        GameCanvas.clearBuffers();
        ballSprite = new Sprite(1, ballFrames, ballSequences);
        ballSprite.setImage(0, image);
        ballSprite.setClipTable(0, ballClips);
        ballSprite.setTicksPerFrame(0, true);
        ballSprite.setSequence(0, 1);
    }

    /**
     * Clears all loaded assets so the next loadAssets() reads them again.
     */
    private static void unloadAssets() {
        ballFrames = null;
        ballSequences = null;
        shadowImage = null;
        ballSprite = null;
        image = null;
        ballClips = null;
    }

    /**
     * Precomputes the bounce arcs from the next position so predictAhead can evaluate any future
     * frame in closed form.
     */
    private static void buildSegments() {
        // Slot 0 is left for the frame stamp that predictAhead sets.
        int idx = 1;
        int vx = velX;
        int vy = velY;
        int vzCheck = velZ;
        int predX = posX + vx;
        int predY = posY + vy;
        int predZ = posZ + vzCheck;

        // Ground is z 36; a predicted point below it is clamped, and vz is reflected and damped as
        // a bounce, as in update().
        if (predZ <= 36) {
            predZ = 36;
            vzCheck = -(vzCheck * GameSettings.bounceFactor) >> 8;
        }

        // A ball already rolling gets no flight arc, only the terminator and roll data.
        if (predZ <= 36 && vzCheck < 10) {
            segments[idx++] = -1;
            segments[idx++] = predX;
            segments[idx++] = predY;
            segments[idx++] = vx;
            segments[idx++] = vy;
            // This speed is the len that predictAhead's rolling case divides by.
            segments[idx] = FixedMath.distance2D(vx, vy);
            return;
        }

        int gX, gY, gZ;
        int dist;

        // Deceleration per frame: drag 6 along the velocity plus gravity 10 downward, as in
        // update().
        if ((dist = FixedMath.distance3D(vx, vy, vzCheck)) != 0) {
            gX = 6 * vx / dist;
            gY = 6 * vy / dist;
            gZ = 6 * vzCheck / dist + 10;
        } else {
            gX = 0;
            gY = 0;
            gZ = 10;
        }

        int dist2d = FixedMath.isqrt(vzCheck * vzCheck + (gZ * (predZ - 36) << 1));
        // Solves z + vz t - gZ t²/2 = 36 for landing time in 1/256 frames: z 36, vz 40, gZ 16 give
        // sqrt 40 and (80 << 8) / 16 = 1280, five frames.
        int tFrac = (vzCheck + dist2d << 8) / gZ;
        // A limit of 44 allows arcs at slots 1, 11, 21, 31 and 41, leaving the 6-slot terminator
        // room at 51.
        int limit = segments.length - 16;

        // Each flight arc takes 10 slots: duration, start position, velocity, deceleration.
        while (idx < limit) {
            segments[idx++] = tFrac;
            segments[idx++] = predX;
            segments[idx++] = predY;
            segments[idx++] = predZ;
            segments[idx++] = vx;
            segments[idx++] = vy;
            segments[idx++] = vzCheck;
            segments[idx++] = gX;
            segments[idx++] = gY;
            segments[idx++] = gZ;

            int timeSquared = tFrac * tFrac >> 8;
            // Only x and y advance to the landing point; z is taken as ground level 36 from here
            // on.
            predX += (vx * tFrac >> 8) - (gX * timeSquared >> 9);
            predY += (vy * tFrac >> 8) - (gY * timeSquared >> 9);
            vx -= gX * tFrac >> 8;
            vy -= gY * tFrac >> 8;

            // Only a first arc that starts above ground lands at the impact speed sqrt; its bounce
            // then rises and falls in time 2vz/gZ, hence the shift of 9.
            if (predZ > 36) {
                predZ = 36;
                vzCheck = dist2d * GameSettings.bounceFactor >> 8;
                tFrac = (vzCheck << 9) / gZ;
            } else {
                // An arc already starting on the ground scales both bounce speed and duration by
                // the bounce factor.
                vzCheck = vzCheck * GameSettings.bounceFactor >> 8;
                tFrac = tFrac * GameSettings.bounceFactor >> 8;
            }

            // Ends at the same threshold of 10 at which update() zeroes a bounce.
            if (vzCheck < 10) {
                break;
            }

            dist = FixedMath.distance3D(vx, vy, vzCheck);
            gX = 6 * vx / dist;
            gY = 6 * vy / dist;
            gZ = 6 * vzCheck / dist + 10;
        }

        segments[idx++] = -1;
        segments[idx++] = predX;
        segments[idx++] = predY;
        segments[idx++] = vx;
        segments[idx++] = vy;
        segments[idx] = FixedMath.distance2D(vx, vy);
    }

    /**
     * Returns the zone frac frames ahead, leaving that point in traceX/Y/Z; frac 1 is the point
     * update() would reach next, the start of the first arc.
     */
    public static final int predictAhead(int frac) {
        if (frac < 1 || holder != null) {
            traceX = posX;
            traceY = posY;
            traceZ = posZ;
            return zoneCode;
        }

        // The cache is rebuilt at most once per frame value, so repeated calls in one frame share
        // it.
        if (segments[0] != GameCanvas.frameCounter) {
            segments[0] = GameCanvas.frameCounter;
            buildSegments();
        }

        // Time is in 1/256 frames, counted from the first arc's start.
        int time = (frac - 1) << 8;
        int idx = 1;
        int seg;

        while ((seg = segments[idx]) != -1) {
            if (time <= seg) {
                traceX = segments[++idx];
                traceY = segments[++idx];
                traceZ = segments[++idx];
                int vx = segments[++idx];
                int vy = segments[++idx];
                int vz = segments[++idx];
                int gx = segments[++idx];
                int gy = segments[++idx];
                int gz = segments[++idx];
                int timeSquared = time * time >> 8;

                traceX += (vx * time >> 8) - (gx * timeSquared >> 9);
                traceY += (vy * time >> 8) - (gy * timeSquared >> 9);
                traceZ += (vz * time >> 8) - (gz * timeSquared >> 9);
                return classify(traceX, traceY, traceZ, true);
            }

            // Skips whole arcs until the remaining time falls inside one.
            time -= seg;
            idx += 10;
        }

        // Past the last arc: the ball rolls on the ground.
        traceX = segments[++idx];
        traceY = segments[++idx];
        int dx = segments[++idx];
        int dy = segments[++idx];
        int len = segments[++idx];

        if (len != 0) {
            // Rolling friction rollFriction per frame; once it exceeds speed the ball has stopped
            // at len^2 / (2 * rollFriction) along the direction.
            int halfLen = time * GameSettings.rollFriction >> 8;

            // Example: speed 40 and friction 4 over 5 frames give halfLen 20, so the ball moves 5
            // × 40 × (1 - 10/40) = 150, matching 200 - 4 × 25 / 2.
            if (halfLen < len) {
                int nx = dx * time >> 8;
                int ny = dy * time >> 8;
                int half = halfLen >> 1;

                traceX += nx - (nx * half / len);
                traceY += ny - (ny * half / len);
            } else {
                traceX += dx * len / (GameSettings.rollFriction << 1);
                traceY += dy * len / (GameSettings.rollFriction << 1);
            }
        }

        traceZ = 36;
        return classify(traceX, traceY, traceZ, true);
    }

    /**
     * Tells whether the ball is inside a goal at startFrac or at some frame probed by bisection
     * before it.
     */
    public static final boolean reachesGoal(int startFrac) {
        int lo;

        // Still on the pitch at startFrac: no goal.
        if ((lo = predictAhead(startFrac)) == 0) {
            return false;
        }

        if ((lo & 0xC) != 0) {
            return true;
        }

        int hi;

        // Bisects between 0 and startFrac for the first frame out of play: an out probe lowers hi,
        // an in-play probe raises lo; startFrac 30 probes 15, then 7 or 22.
        for (lo = 0, hi = startFrac, startFrac >>= 1; lo < startFrac; startFrac = lo + hi >> 1) {
            int postResult;

            if (((postResult = predictAhead(startFrac)) & 0xC) != 0) {
                return true;
            }

            if (postResult != 0) {
                hi = startFrac;
            } else {
                lo = startFrac;
            }
        }

        return false;
    }

    /**
     * Advances the ball one frame; see the overview for the order of steps.
     */
    public static final void update() {
        if (holder != null) {
            // An inactive holder loses the ball, which then moves this frame.
            if (holder.inactive) {
                holder = null;
            } else {
                GameSettings.ballHolder = holder;
                zoneCode = classify(posX, posY, posZ, false);
                return;
            }
        }

        traceX = posX + velX;
        traceY = posY + velY;
        traceZ = posZ + velZ;
        zoneCode = checkBounds();

        // Checked from x 13404, 36 short of the goal line at 13440, so the frame is tested just
        // before it.
        if (traceX > 13404 || posX > 13404) {
            zoneCode |= collideGoalEnd(false);
        } else if (traceX < -13404 || posX < -13404) {
            traceX = -traceX;
            posX = -posX;
            velX = -velX;
            zoneCode |= collideGoalEnd(true);
            traceX = -traceX;
            posX = -posX;
            velX = -velX;
        }

        // Run after walls and goal frame, so a footballer contact overrides the trace they left.
        collideSprites();

        // In the air: gravity 10, then drag 6 against the velocity; a total speed of 6 or less
        // stops the ball.
        if (traceZ > 36) {
            velZ -= 10;
            int spd;

            if ((spd = FixedMath.distance3D(velX, velY, velZ)) > 6) {
                velX -= 6 * velX / spd;
                velY -= 6 * velY / spd;
                velZ -= 6 * velZ / spd;
            } else {
                velX = 0;
                velY = 0;
                velZ = 0;
            }
        } else {
            traceZ = 36;
            // A ground bounce reverses vz scaled by bounceFactor/256, and one under 10 is dropped
            // so the ball settles.
            velZ = -(velZ * GameSettings.bounceFactor) >> 8;

            if (velZ < 10) {
                velZ = 0;
            }

            int spd;

            // Rolling friction removes rollFriction of horizontal speed per frame and stops the
            // ball once speed falls to it.
            if ((spd = FixedMath.distance2D(velX, velY)) > GameSettings.rollFriction) {
                velX -= GameSettings.rollFriction * velX / spd;
                velY -= GameSettings.rollFriction * velY / spd;
            } else {
                velX = 0;
                velY = 0;
            }
        }

        posX = traceX;
        posY = traceY;
        posZ = traceZ;
    }

    /**
     * Zone of a point, matching collideGoalEnd's codes without its collisions; the sidelines are
     * checked before the goal lines.
     */
    private static final int classify(int x, int y, int z, boolean predicted) {
        if (y > 8704) {
            return 2;
        }

        if (y < -8704) {
            return 1;
        }

        boolean negX = false;

        if (x >= 13466) {
            negX = false;
        } else {
            if (x <= -13466) {
                negX = true;
                x = -x;
            } else {
                return 0;
            }
        }

        int zLimit, yLimit;

        // Predictions use a goal box 256 larger in both y and z than the real one, so near misses
        // by the frame still count as in.
        if (predicted) {
            yLimit = 1349;
            zLimit = 881;
        } else {
            yLimit = 1093;
            zLimit = 625;
        }

        return z < zLimit && x < 14040 && y > -yLimit && y < yLimit ? (negX ? 4 : 8)
                : y > 0 ? (negX ? 80 : 96) : (negX ? 144 : 160);
    }

    /**
     * Draws the ball's shadow on the ground under it, sized by height.
     */
    public static final void drawShadow() {
        int sx, sy;

        // Hidden in the same -y band where render() can hide the ball, beyond y 9700 and beyond
        // |x| 16500.
        if ((posY < -9860 || posY > -9480 && posY < 9700) && posX > -16500 && posX < 16500) {
            GameSettings.project(posX, posY, 0, GameSettings.mirrored);
            sx = GameSettings.projectedX - (shadowWidth >> 1);
            sy = GameSettings.projectedY - 2;
            // With four frames: z 36 gives frame 0, z 320 frame 1, z 640 frame 2, and 960 or more
            // frame 3.
            int frame = FixedMath.min(shadowFrames * posZ / 1280, shadowFrames - 1);
            GameCanvas.drawRegionAligned(GameCanvas.graphics, shadowImage, shadowWidth * frame, 0, shadowWidth, 5, 0, sx, sy, 20);
        }
    }
}
