public final class GameSettings {

    public static final int[] cursorOffsets = { 0, 0, 2, 0, 0, 253, 0, 0, 254, 0, 0, 89, 0, 0, 130, 0, 0, 216 };

    public static final int[] cellCounts = new int[6];

    public static final int[] homePos = new int[2];

    private static int[] speedTable  = { 10000, 12500, 10000, 13000, 10600, 12600, 10400, 13000, 11000, 13500, 11000, 13700, 11300, 13500, 11300, 13900 };
    private static int[] boundsB = { 9600, 13000, 9600, 14000, 9600, 15000, 9600, 16000, 11600, 14000, 11600, 15000, 11600, 16000, 11600, 17000, 10000, 14000, 10350, 14000, 10700, 14000, 11000, 14000, 11300, 14000 };
    private static int[] boundsC = { -1500, 16000, -3000, 14000, 3000, 14000, 1500, 16000, 6000, 14000, 8000, 18000, 9000, 16000, 13000, 19000, 13200, 14000, 13500, 16000 };

    public static final int[] baseOffsets  = { 2374750, 21756, 0, 0 };

    public static int cachedSide;
    public static Creature[] objects;
    public static byte[] byteBuffer;
    private static int offsetX;
    private static int offsetY;

    public static Creature playerSprite;

    public static int[] startPosition;
    public static int playerSide;
    public static int activeSide;
    public static int otherSide;

    /**
     * Side 0 uses sprites 0-10 and side 1 uses sprites 11-21.
     */
    public static Creature[] sprites;
    public static Creature leftSprite;
    public static Creature defaultCar;
    public static Creature bannerSprite;
    public static int lastIndex;
    public static int[][] pieceStats;
    public static int cycleCounter;
    /**
     * Per side: [0..2] contact x, y, z; [3] tick; [4] distance; [5] priority flag.
     */
    public static int[][] roadSegments;

    // nearest unit per side
    public static Creature[] nearestBySide;
    /**
     * Per side, 11 sprite indices in cell-pressure order.
     */
    public static byte[][]  inputState;
    public static short[] cellCosts;
    public static byte[] cellOccupancy;

    public static int countA;
    public static int countB;
    public static int countC;

    // lane bounds: left, right, top, bottom
    public static int hudWidth;
    public static int maxX;
    public static int fadeAlpha;
    public static int dimLevel;

    public static boolean boundsLocked;
    public static Creature focusTarget;
    public static Creature fallbackTarget;
    /**
     * Calls left before updateFocusTargets searches again.
     */
    public static int indexN;

    public static Creature[] cachedItems;

    public static int[][] anchorPositions;

    public static int currentState;
    public static int phaseId;
    public static int stepCount;
    public static int eventCounter;
    public static int actionFlags;
    public static int bestScore;

    /**
     * Side 0 spans from 400 behind the camera to pieceStats[pieceIndex][0] ahead of it, and side 1
     * is the mirror. Any other side centres the width on the camera. Top and bottom are always
     * 8704 and -8704.
     */
    private static final void setLaneBounds(int pieceIndex, int side, boolean locked) {
        // The lock is written after the box, so the locking call itself still applies; clearLock
        // releases it.
        if (boundsLocked) {
            return;
        }
        if (side == 0) {
            hudWidth = CameraController.posX - 400;
            maxX = CameraController.posX + pieceStats[pieceIndex][0];
        } else if (side == 1) {
            hudWidth = CameraController.posX - pieceStats[pieceIndex][0];
            maxX = CameraController.posX + 400;
        } else {
            hudWidth = CameraController.posX - (pieceStats[pieceIndex][0] >> 1);
            maxX = CameraController.posX + (pieceStats[pieceIndex][0] >> 1);
        }
        fadeAlpha = 8704;
        dimLevel = -8704;
        // The box is slid back inside ±13440 with its width kept. Example: camera at -13200, side
        // 0, width 3000 gives left -13600, clamped to -13440 with right at -10440.
        if (hudWidth < -13440) {
            hudWidth = -13440;
            maxX = -13440 + pieceStats[pieceIndex][0];
        } else if (maxX > 13440) {
            hudWidth = 13440 - pieceStats[pieceIndex][0];
            maxX = 13440;
        }
        boundsLocked = locked;
    }

    private static final void setBounds(int left, int top, int width, int height, boolean locked) {
        if (boundsLocked) {
            return;
        }
        hudWidth = left;
        maxX = left + width;
        fadeAlpha = top;
        dimLevel = top - height;
        if (hudWidth < -13440) {
            hudWidth = -13440;
            maxX = -13440 + width;
        } else if (maxX > 13440) {
            hudWidth = 13440 - width;
            maxX = 13440;
        }
        boundsLocked = locked;
    }

    private static final void clearLock() { boundsLocked = false; }

    /** Sets (countA, countB) = world-coordinate centre of grid cell `cell`. */
    public static final void setCellCenter(int cell) {
        // The board has 32 columns of 896 and 16 rows of 1243, with the column in the low 5 bits
        // and row 0 at the top. Example: cell 33 is column 1, row 1, centred at (-12992, 8080).
        countA = (cell & 0x1F) * 896 - 14336 + 448;
        countB = 9944 - (cell >> 5) * 1243 - 621;
    }

    /** Returns the grid cell index for a world-coordinate position, or -1 if off-board. */
    public static final int cellIndexAt(int x, int y) {
        int col = (14336 + x) / 896;
        int row = (9944 - y) / 1243;
        // Valid cells are 0..511, so cellCosts and cellOccupancy need 512 entries.
        return (col < 0 || col >= 32 || row < 0 || row >= 16) ? -1 : col + (row << 5);
    }

    /**
     * Finds the piece of a side nearest the camera focus, skipping pieces whose flags
     * match {@code mask}; retries once with {@code ~mask} when none qualifies.
     */
    private static final Creature findNearestPiece(int side, int mask, boolean useOrigin, boolean recurse) {
        int sideStart;
        if (side == 0) {
            sideStart = 0;
        } else {
            sideStart = 11;
        }
        boolean skipBanner = (mask & 256) != 0;
        boolean skipDefault  = (mask & 512) != 0;
        Creature best = null;
        // 8388607 (2^23 - 1) marks "nothing found"; a piece at that distance or more is never
        // chosen.
        int bestDist = 8388607;
        // Each side owns 11 consecutive sprites. The scan runs from the highest index down, and
        // only a strictly smaller distance replaces the best, so ties keep the higher index.
        int cursor = sideStart + 11;
        while (true) {
            int next = cursor;
            cursor = next - 1;
            if (next <= sideStart) {
                break;
            }
            Creature candidate = sprites[cursor];
            if ((candidate.flags2 & mask) != 0) {
                continue;
            }
            if (candidate.dead) {
                continue;
            }
            if (skipBanner && candidate == bannerSprite) {
                continue;
            }
            if (skipDefault && candidate == defaultCar) {
                continue;
            }
            int camX = CameraController.posX;
            int camY = CameraController.posY;
            int dx;
            int dy;
            if (useOrigin) {
                dx = camX - candidate.posX;
                dy = camY - candidate.posY;
            } else {
                dx = camX - candidate.armor;
                dy = camY - candidate.baseY;
            }
            int dist = FixedMath.approxLength2(dx, dy);
            if (! (dist < bestDist)) {
                continue;
            }
            bestDist = dist;
            best = candidate;
        }
        if (best == null && recurse) {
            // The retry inverts every mask bit, including 256 and 512. A mask without those bits
            // therefore makes the retry skip bannerSprite and defaultCar, and it accepts only
            // pieces whose flags2 bits all lie inside the original mask.
            best = findNearestPiece(side, ~mask, useOrigin, false);
        }
        return best;
    }

    /**
     * Returns count slots, nearest first, using findNearestPiece's filters. A shortfall is filled
     * by one retry with ~mask, and any slot neither pass fills stays null.
     */
    private static final Creature[] findNearestPieces(int side, int count, int mask, boolean useOrigin, boolean recurse) {
        Creature[] result = new Creature[count];
        int[] dists = new int[count];
        int sideStart;
        if (side == 0) {
            sideStart = 0;
        } else {
            sideStart = 11;
        }
        boolean skipBanner = (mask & 256) != 0;
        boolean skipDefault  = (mask & 512) != 0;
        int filled = 0;
        dists[0] = 8388607;
        int cursor = sideStart + 11;
        while (true) {
            int next = cursor;
            cursor = next - 1;
            if (next <= sideStart) {
                break;
            }
            Creature candidate = sprites[cursor];
            if ((candidate.flags2 & mask) != 0) {
                continue;
            }
            if (candidate.dead) {
                continue;
            }
            if (skipBanner && candidate == bannerSprite) {
                continue;
            }
            if (skipDefault && candidate == defaultCar) {
                continue;
            }
            if (filled < count) { filled++; }
            int camX = CameraController.posX;
            int camY = CameraController.posY;
            int dx;
            int dy;
            if (useOrigin) {
                dx = camX - candidate.posX;
                dy = camY - candidate.posY;
            } else {
                dx = camX - candidate.armor;
                dy = camY - candidate.baseY;
            }
            int dist = FixedMath.approxLength2(dx, dy);
            // insertion into the sorted list, shifting farther entries down
            int j = filled;
            while (true) {
                int next2 = j;
                j = next2 - 1;
                if (next2 <= 0 || ! (dist < dists[j])) {
                    break;
                }
                // When the list is full, the last entry drops off instead of being shifted.
                if (j + 1 < count) {
                    dists[j + 1] = dists[j];
                    result[j + 1] = result[j];
                }
                dists[j] = dist;
                result[j] = candidate;
            }
        }
        if (filled < count && recurse) {
            int remaining = count - filled;
            Creature[] extra = findNearestPieces(side, remaining, ~mask, useOrigin, false);
            for (int k = 0; k < remaining; k++)
                result[filled++] = extra[k];
        }
        return result;
    }

    private static final void updateFocusTargets() {
        // Targets exist only while defaultCar's side holds flag 5 from resolveContacts.
        if (defaultCar == null || roadSegments[defaultCar.side][5] == 0) {
            focusTarget = null;
            fallbackTarget = null;
            indexN = 0;
            return;
        }

        if (bannerSprite != null && defaultCar.side == playerSide) {
            int s1;
            // A target is kept for up to 16 calls while planAttack returns 0 or 3. Any other
            // result, or a target that is bannerSprite, forces a new search.
            if (indexN != 0 && focusTarget != null && focusTarget != bannerSprite
                    && ((s1 = bannerSprite.planAttack(focusTarget.aimX2, focusTarget.aimY, 0, 0, 400, true)) == 0 || s1 == 3)) {
                indexN--;
                return;
            }
            focusTarget = bannerSprite.findTarget(0, 400, false, true);
        } else {
            // The fallback target is likewise kept for 16 calls unless it is defaultCar.
            if (indexN != 0 && fallbackTarget != null && fallbackTarget != defaultCar) {
                indexN--;
                return;
            }
            fallbackTarget = defaultCar.findTarget(1100, 400, true, false);
        }
        indexN = 16;
    }

    private static final void resolveContacts() {
        nearestBySide[0] = null;
        nearestBySide[1] = null;

        if (currentState != 2 && currentState != 6) {
            // Outside states 2 and 6 no path is sampled, and activeSide simply gets the flag.
            roadSegments[activeSide][5] = 1;
            roadSegments[otherSide][5] = 0;
            return;
        }
        int[] statsA = roadSegments[0];
        int[] statsB = roadSegments[1];

        // Index 3 holds the contact tick and index 4 the distance. 8388607 means no contact, so a
        // side without one loses the final comparison; if neither side finds one, the own side
        // wins the tie.
        statsA[3] = 8388607;
        statsB[3] = 8388607;
        statsA[4] = 8388607;
        statsB[4] = 8388607;

        int tick = 0;
        int sqThreatA = 240;
        int sqThreatB = 240;

        int sqPiece = pieceStats[playerSide][13];
        int frozenMask = 0;
        int remaining = sprites.length;
        while (true) {
            int index = remaining;
            remaining = index - 1;
            if (index <= 0) {
                break;
            }
            if (sprites[remaining].dead) {
                // Masks keep one bit per sprite index, so sprites.length must be 32 or less.
                frozenMask |= 1 << remaining;
            }
        }

        // step along the sampled path until both sides have a nearest unit
        while (nearestBySide[0] == null || nearestBySide[1] == null) {
            tick++;
            if (CameraController.sampleSegment(tick) != 0) {
                break;
            }

            // Reach grows each step by 93 for units without flags2 bit 1 and by
            // pieceStats[playerSide][13] for the others. Example: at tick 3 an unflagged unit
            // reaches 240 + 3 * 93 = 519, or 519 - 279 = 240 when traceZ is between 482 and 552.
            sqThreatA += 93;
            sqThreatB += sqPiece;

            int trapX = CameraController.traceX;
            int trapY = CameraController.traceY;
            int trapZ = CameraController.traceZ;

            int remaining3 = sprites.length;
            while (true) {
                int index = remaining3;
                remaining3 = index - 1;
                if (index <= 0) {
                    break;
                }
                if ((frozenMask & 1 << remaining3) != 0) {
                    continue;
                }

                Creature member = sprites[remaining3];
                int limit2D;
                if ((member.flags2 & 1) == 0) {
                    // Up to height 481 the full reach applies. Above that a reduced reach applies,
                    // up to 552 for unflagged units and 713 for flagged ones; higher points are
                    // ignored for that unit.
                    if (trapZ <= 481) {
                        limit2D = sqThreatA;
                    }
                    else if (trapZ > 552) {
                        continue;
                    }
                    else {
                        limit2D = sqThreatA - 279;
                    }
                } else {
                    if (trapZ <= 481) {
                        limit2D = sqThreatB;
                    }
                    else if (trapZ > 713) {
                        continue;
                    }
                    else {
                        limit2D = sqThreatB - 558;
                    }
                }

                int side = member.side;
                int[] stats = roadSegments[side];
                int dist2D = FixedMath.approxLength2(member.posX - trapX, member.posY - trapY);
                if (dist2D > limit2D) {
                    // out of reach: after 40 steps the closest one is taken anyway
                    if (tick >= 40 && dist2D < stats[4]) {
                        nearestBySide[side]  = member;
                        stats[3] = tick;
                        stats[4] = dist2D;
                        stats[0]  = trapX;
                        stats[1]  = trapY;
                        stats[2]  = trapZ;
                    }
                } else if (dist2D < stats[4]) {
                    nearestBySide[side]  = member;
                    stats[3] = tick;
                    stats[4] = dist2D;
                    stats[0]  = trapX;
                    stats[1]  = trapY;
                    stats[2]  = trapZ;
                    if (nearestBySide[1 - side] != null)
                        break;
                } else {
                    // the recorded unit is moving away; stop checking it
                    if (nearestBySide[side] == member)
                        frozenMask |= 1 << remaining3;
                }
            }

            if (tick >= 40) {
                break;
            }
        }

        int side;
        int[] ownStats;
        int[] otherStats;
        if (defaultCar != null) {
            side = defaultCar.side;
            ownStats  = roadSegments[side];
            otherStats    = roadSegments[1 - defaultCar.side];
        } else {
            side = activeSide;
            ownStats  = roadSegments[side];
            otherStats    = roadSegments[otherSide];
        }

        // The side with the earlier contact tick gets flag 5. A tie goes to defaultCar's side, or
        // to activeSide when there is no defaultCar. The other side's flag is always cleared.
        if (ownStats[3] <= otherStats[3]) {
            ownStats[5] = 1;
            setSideOrder(side, false);
        } else {
            ownStats[5] = 0;
        }
        otherStats[5] = 0;
    }

    private static final void updateThreat(int side) {
        Creature nearest = nearestBySide[side];
        if (nearest == null) {
            cachedItems[side] = null;
            return;
        }

        int carX = nearest.posX;
        int carY = nearest.posY;
        // No threat unit is chosen while the nearest unit has |y| < 5161, or has not reached x
        // 6400 (side 0) or -6400 (side 1).
        if (carY > -5161 && carY < 5161 || side == 0 && carX < 6400 || side == 1 && carX > -6400) {
            cachedItems[side] = null;
            return;
        }

        byte[] cornerA = inputState[side];
        int targetX;
        if (side == 0) {
            targetX = 10624;
        } else {
            targetX = -10624;
        }

        // The target point sits at x ±10624, with y moved 8704 toward zero. Example: carY -7000
        // gives targetY 1704.
        int targetY;
        if (carY < 0) {
            targetY = carY + 8704;
        } else {
            targetY = carY - 8704;
        }

        int slot = 0;
        while (true) {
            if (slot >= 11) {
                break;
            }
            Creature member = sprites[cornerA[slot]];
            if (member.dead) {
                // Dead units carry cell -1, so they sort to the end of inputState; the scan stops
                // at the first one.
                break;
            }
            if (FixedMath.maxAbs(member.posX - targetX, member.posY - targetY) < 3072) {
                cachedItems[side] = member;
                return;
            }
            slot++;
        }
        cachedItems[side] = nearest;
    }

    private static final void refreshAssignments(boolean force) {
        // Runs when otherSide has changed, when forced, or on every 16th frame.
        if (countC != otherSide || force || (GameCanvas.frameCounter & 15) == 0) {
            countC = otherSide;
            int ownBase;
            int otherBase;
            if (countC == 0) {
                ownBase = 0;
                otherBase = 11;
            } else {
                ownBase = 11;
                otherBase = 0;
            }

            if (countC == 0) {
                setLaneBounds(countC, 1, false);
            } else {
                setLaneBounds(countC, 0, false);
            }

            /* clear current assignments */
            int remaining = sprites.length;
            while (true) {
                int index = remaining;
                remaining = index - 1;
                if (index <= 0) {
                    break;
                }
                sprites[remaining].linkedUnit = null;
            }

            Creature carrier;
            // The carrier is defaultCar only when it is side (1 - countC)'s recorded nearest unit.
            // For countC 0 it must also be left of anchorPositions[0][2]; for countC 1 it must be
            // at or right of anchorPositions[1][2]. It is linked first, with the side test, so it
            // gets first pick.
            if (defaultCar != null && defaultCar == nearestBySide[1 - countC]
                    && ((countC == 1) ^ (defaultCar.posX < anchorPositions[countC][2]))) {
                carrier = defaultCar;
                linkNearest(ownBase, carrier, true, true);
            } else {
                carrier = null;
            }

            // Ordinary units are reach-checked only in state 2; the carrier always is.
            boolean allowOverForward = currentState == 2;
            int i = 11;
            while (true) {
                int index2 = i;
                i = index2 - 1;
                if (index2 <= 0) {
                    break;
                }
                Creature member = sprites[otherBase + i];
                if ((member.flags2 & 1) != 0) {
                    continue;
                }
                if (member.posX < hudWidth || member.posX > maxX
                        || member.posY < dimLevel || member.posY > fadeAlpha) {
                    continue;
                }
                if ((member.altitude & 1) != 0) {
                    continue;
                }
                if (member.dead) {
                    continue;
                }
                if (member == carrier) {
                    continue;
                }

                linkNearest(ownBase, member, allowOverForward, false);
            }

            // Only the carrier's end of its first link is cleared. The first partner still points
            // at the carrier, so it is skipped when the carrier is linked again here, this time
            // without the side test.
            if (carrier != null) {
                carrier.linkedUnit = null;
                linkNearest(ownBase, carrier, true, false);
            }
        }
    }

    private static final void linkNearest(int baseIndex, Creature anchor, boolean checkReach, boolean sameSide) {
        int bestDist = 8388607;

        for (int i = 0; i < 11; i++) {
            Creature candidate = sprites[baseIndex + i];
            if (candidate.currentAction == 17
                && candidate.linkedUnit == null
                && (candidate.flags2 & 1) == 0
                && !candidate.dead
                && (!sameSide || (candidate.side == 1) == (candidate.posX > anchor.posX))) {

                if (checkReach) {
                    int dx = anchor.posX - candidate.armor;
                    int dy = anchor.posY - candidate.baseY;
                    // Reach is a box around the candidate's armor/baseY point, with
                    // weaponClassMask() as the horizontal half-width and hitMask() as the vertical
                    // one.
                    if (FixedMath.abs(dx) > candidate.weaponClassMask() || FixedMath.abs(dy) > candidate.hitMask()) {
                        continue;
                    }
                }

                int dist2 = FixedMath.approxLength2(anchor.posX - candidate.posX, anchor.posY - candidate.posY);
                if (!(dist2 < bestDist)) {
                    continue;
                }

                // Unlinking the previous partner keeps each pair pointing at each other, and the
                // anchor ends up with its nearest candidate.
                if (anchor.linkedUnit != null) {
                    anchor.linkedUnit.linkedUnit = null;
                }
                anchor.linkedUnit = candidate;
                candidate.linkedUnit = anchor;
                bestDist = dist2;
            }
        }
    }

    /** Steps through the active side's units, starting from the cycle counter, and returns the next living one. */
    private static Creature nextFreeSlot() {
        int base;
        if (activeSide == 0) {
            base = 0;
        } else {
            base = 11;
        }
        // Example: cycleCounter 3 gives 8, decremented to 7 before the first read, so sprites[base
        // + 7] is tried first. The loop ends only once a living unit is found.
        int slotIndex = 11 - (cycleCounter % 11);
        Creature slot;
        do {
            if (slotIndex == 0) {
                slotIndex = 11;
            } else {
                slotIndex--;
            }
        } while ((slot = sprites[slotIndex + base]).dead);
        return slot;
    }

    private static final void pickActivePiece() {
        int intermission = 125;
        Creature.setGlobalCounter(intermission);

        if (currentState == 13) {
            // In state 13, gridX is ±6720 by the leader's x sign, with x 0 counting as positive.
            Creature.leader2 = findNearestPiece(playerSide, 1, true, true);
            int remaining = sprites.length;
            while (true) {
                int index = remaining;
                remaining = index - 1;
                if (index <= 0) {
                    break;
                }
                Creature member = sprites[remaining];
                if ((member.flags2 & 1) == 0) {
                    sprites[remaining].pickVariant();
                    sprites[remaining].setAction(37, false);
                }
            }

            if (Creature.leader2.posX < 0)
                Creature.gridX = -6720;
            else
                Creature.gridX = 6720;

            Creature.deathCount2 = 8704;

            return;
        }

        // bit 2 of actionFlags selects which side provides the leader
        if (((actionFlags & 4) == 0) ^ (defaultCar.side == 1)) {
            Creature.leader2 = defaultCar;
        } else if (leftSprite != null && (((actionFlags & 4) == 0) ^ (leftSprite.side == 1))) {
            Creature.leader2 = leftSprite;
        } else {
            Creature.leader2 = findNearestPiece(1 - defaultCar.side, 1, true, true);
        }

        Creature.leader2.pickVariant();
        Creature.leader2.setAction(37, false);
        Creature[] neighbors = findNearestPieces(Creature.leader2.side, 4, 1, true, true);

        int nn = neighbors.length;
        while (true) {
            int index = nn;
            nn = index - 1;
            if (index <= 0) {
                break;
            }
            neighbors[nn].flightPhase = Creature.leader2.flightPhase;
            neighbors[nn].setAction(37, false);
        }

        // Example: column 0 gives sprites 12..21, and column 11 gives sprites 1..10.
        int lo = 11 - Creature.leader2.column;
        lo++;
        int hi = 11 - Creature.leader2.column + 11;
        while (true) {
            int index = hi;
            hi = index - 1;
            if (index <= lo)
                break;
            sprites[hi].setAction(37, false);
        }

        // Outside flightPhase 0, y is ±7904 by the leader's sign, with y 0 counting as negative.
        if (Creature.leader2.flightPhase == 0)
            Creature.deathCount2 = Creature.leader2.posY;
        else if (Creature.leader2.posY > 0)
            Creature.deathCount2 = 7904;
        else
            Creature.deathCount2 = -7904;

        if (Creature.leader2.posX < -11840) {
            Creature.gridX = -11840;
        } else if (Creature.leader2.posX > 11840) {
            Creature.gridX = 11840;
        } else {
            Creature.gridX = Creature.leader2.posX;
        }

        Creature.assistCount = 0;
    }

    // -----------------------------------------------------------------------
    //  placeKickoff — reset the lead unit and the opposing first unit
    // -----------------------------------------------------------------------

    private static final void placeKickoff(Creature lead) {
        if (activeSide == 0) {
            offsetX = 11904;
            CameraController.setPosition(10624, 0, 36, true);
        } else {
            offsetX = -11904;
            CameraController.setPosition(-10624, 0, 36, true);
        }
        offsetY = 0;

        playerSprite = null;

        // This is a new array, so earlier references keep the previous values.
        startPosition = new int[2];
        startPosition[0] = offsetX;
        startPosition[1] = offsetY;

        Creature.setGlobalCounter(93);

        Creature enemy = sprites[otherSide * 11];
        if (activeSide == 0) {
            // The lead stands 512 from the camera toward the centre, and the enemy stands on the
            // ±13440 edge used by the lane clamp.
            lead.posX = CameraController.posX - 512;
            lead.posY = 256;
            lead.heading = 0;
            enemy.posX = 13440;
            enemy.posY = 0;
            enemy.heading = 128;
        } else {
            lead.posX = CameraController.posX + 512;
            lead.posY = 256;
            lead.heading = 128;
            enemy.posX = -13440;
            enemy.posY = 0;
            enemy.heading = 0;
        }

        nearestBySide[activeSide] = lead;
        nearestBySide[otherSide] = enemy;

        if (lead.side == playerSide) {
            lead.setAction(7, true);
            enemy.setAction(36, true);
            setHoveredItem(lead);
        } else {
            lead.setAction(28, true);
            enemy.setAction(11, true);
            setHoveredItem(enemy);
        }

        Creature.setTeamFlag(66, 0);
        Creature.setTeamFlag(66, 1);
    }

    // -----------------------------------------------------------------------
    //  clonePiece — copy a unit's state into its replacement and put it in place
    // -----------------------------------------------------------------------

    private static final Creature clonePiece(Creature piece) {
        // piece.leader must be set. It is detached below so the replacement does not chain.
        Creature copy = piece.leader;
        copy.slot = piece.slot;
        copy.flags2 = piece.flags2;
        copy.posX = piece.posX;
        copy.posY = piece.posY;
        copy.armor = piece.armor;
        copy.baseY = piece.baseY;

        // Copying laneSlot means the next updateGridOccupancy sees no cell change for the
        // replacement, so its cell is not weighted or counted a second time.
        copy.laneSlot = piece.laneSlot;
        copy.bonus = piece.bonus;
        copy.buttonMask = 0;
        copy.leader = null;

        if ((copy.flags2 & 1) != 0) {
            copy.setAction(32, true);
        } else {
            // Action 17 is the one linkNearest requires, so a replacement without flags2 bit 1 can
            // be linked on the next refresh.
            copy.setAction(17, true);
        }
        copy.holdPosition2();
        piece.abilities2 = null;

        copy.initModel();

        sprites[copy.slot + copy.column] = copy;
        GameCanvas.swapSlots(piece.angle, copy.angle);

        return copy;
    }

    // -----------------------------------------------------------------------
    //  updateGridOccupancy — called each frame to propagate cell pressure
    // -----------------------------------------------------------------------

    private static final void updateGridOccupancy() {
        /* --- propagate position changes as wave updates --- */
        int remaining = sprites.length;
        while (true) {
            int index = remaining;
            remaining = index - 1;
            if (index <= 0) {
                break;
            }
            Creature member = sprites[remaining];
            int newCell;
            if (member.dead) {
                // A dead unit moves to cell -1, which removes its weight and occupancy exactly
                // once.
                newCell = -1;
            } else {
                newCell = cellIndexAt(member.posX, member.posY);
            }
            int oldCell = member.laneSlot;
            if (newCell != oldCell) {
                // Flagged units weigh 16 and others 3. Side 0 passes +weight for its new cell and
                // -weight for its old one; side 1 does the opposite.
                int weight = (member.flags2 & 1) != 0 ? 16 : 3;

                if (member.side == 0) {
                    propagateWave(oldCell, (short) (-weight));
                    propagateWave(newCell, (short) weight);
                } else {
                    propagateWave(oldCell, (short) weight);
                    propagateWave(newCell, (short) (-weight));
                }

                if (oldCell != -1)
                    cellOccupancy[oldCell]--;
                if (newCell != -1)
                    cellOccupancy[newCell]++;

                member.laneSlot = newCell;
            }
        }

        /* --- update the camera's cell --- */
        int cameraCell = cellIndexAt(CameraController.posX, CameraController.posY);
        // The camera carries a weight of 32, which moves only when its cell changes.
        if (cameraCell != CameraController.sectorId) {
            applyWave(CameraController.sectorId, (short) -32);
            applyWave(cameraCell, (short) 32);
            CameraController.sectorId = cameraCell;
        }

        /* --- order each side's units by the pressure of their cells --- */
        int used = 0;                           // bitmask of already-assigned units
        short[] bestPressure = new short[2];
        int[] bestCandidate = new int[2];

        for (int col = 0; col < 11; col++) {
            bestCandidate[0] = -1;
            bestCandidate[1] = -1;

            int remaining2 = sprites.length;
            while (true) {
                int index = remaining2;
                remaining2 = index - 1;
                if (index <= 0) {
                    break;
                }
                if ((used & 1 << remaining2) != 0) {
                    continue;
                }

                int val = sprites[remaining2].side;
                short pressure;
                int cell = sprites[remaining2].laneSlot;
                if (cell != -1) {
                    pressure = cellCosts[cell];
                } else if (val == 0) {
                    pressure = -32767;
                } else {
                    pressure = 32767;
                }

                // Side 0 keeps the unit with the highest pressure and side 1 the one with the
                // lowest. On a tie, side 0 keeps the earlier-visited (higher) index and side 1
                // takes the later one. Units with no cell get the extreme value for their side, so
                // dead units sort to the end of the order.
                if (bestCandidate[val] != -1 && pressure > bestPressure[val] == (val == 1))
                    continue;

                bestPressure[val] = pressure;
                bestCandidate[val] = remaining2;
            }

            inputState[0][col] = (byte) bestCandidate[0];
            inputState[1][col] = (byte) bestCandidate[1];

            // Each round takes one unit per side, so after 11 rounds inputState lists each side's
            // units in pressure order.
            used |= 1 << bestCandidate[0] | 1 << bestCandidate[1];
        }
    }

}
