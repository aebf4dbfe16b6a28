public final class Creature {
  public static final int MAX_SPEED = FixedMath.isqrt(5120);
  public static final int DRAG = FixedMath.isqrt(3355443);

  private static final int boundHigh = FixedMath.cos(80);
  private static final int ARMOR_SHIFT = FixedMath.cos(32);
  private static final int arcSlope = (ARMOR_SHIFT - boundHigh << 8) / 160;
  private static final int arcMin = FixedMath.cos(32);

  public int side;
  public int column;
  public int angle;
  public final int kind;
  public byte[] stats = new byte[6];
  public int phase;
  public Creature leader;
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
  public Creature linkedUnit;
  public boolean dead;
  private static final byte[][] spriteData = new byte[2][];
  public static boolean paused;
  public int abilities;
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
  public static final int[] counts = new int[2];
  public Sprite abilities2;
  /**
   * -1 matches none of the action codes planMove checks.
   */
  public int currentAction = -1;

  private static short[][][] animTable;

  public int mode;

  private int aimTimer;

  public final boolean hasClearLine(int threshold) {
    // 8388607 is 2^23 - 1 and stands for "nobody meets the path"; a negative hit means the unit is
    // already inside the 240 radius.
    int best = 8388607;
    int quad = formationSlot * formationSlot - 15625 >> 8;
    int idx;
    // Scans the eleven entries of GameSettings.sprites from 11 - column; column must keep idx and
    // end inside the array.
    int end = (idx = 11 - column) + 11;

    for (; idx != end; idx++) {
      Creature other;
      if (!(other = GameSettings.sprites[idx]).dead) {
        int dx = other.posX - posX;
        int dy = other.posY - posY;
        int dot;
        // With quad positive and dot negative the smaller root is negative, so that unit is
        // skipped.
        if ((dot = dx * gold + dy * relY + 30000 >> 8) >= 0 || quad <= 0) {
          // Together with quad and dot this sets up a quadratic in t for |d - v·t| = 240 + 125·t,
          // where d is the offset to the other unit and v is (gold, relY) with speed
          // formationSlot; 57600 = 240², 15625 = 125², 30000 = 240·125. All three terms are
          // shifted by 8, so the root's scale is unchanged.
          int distSq = dx * dx + dy * dy - 57600 >> 8;
          int hit;
          // A zero quad leaves a linear equation with t = distSq / (2·dot); a zero dot is skipped
          // to avoid dividing by zero.
          if (quad == 0) {
            if (dot == 0) {
              continue;
            }
            hit = distSq / (dot << 1);
          } else {
            int disc;
            // A negative discriminant means the two never meet on this path.
            if ((disc = dot * dot - quad * distSq) < 0) {
              continue;
            }
            hit = (dot - FixedMath.isqrt(disc)) / quad;
          }
          if (hit < best) {
            best = hit;
          }
        }
      }
    }

    // Compares the earliest meeting time with the time needed to cover distance at formationSlot,
    // scaled by 125 to match threshold's units.
    if ((best - distance / formationSlot) * 125 >= threshold) {
      return true;
    } else {
      return false;
    }
  }

  private static boolean isInsideZone(int radius) {
    if (radius < 192) {
      return true;
    } else {
      int limit;

      if (radius > 400) {
        limit = ARMOR_SHIFT;

      } else {
        limit = boundHigh;
        if (radius > 240) {
          limit += (radius - 240) * arcSlope >> 8;
        }
      }

      if (forwardSpeed >= limit) {
        return true;
      } else {
        return false;
      }
    }
  }

  private final boolean canUseSpecial(int lean) {
    if (posX > -4480 && posX < 4480) {
      return false;

    } else {
      if (!abilities2.hasSequence(35)) {
        return false;

      } else {
        // The XOR test passes only when lean and gold have the same sign, zero counting as
        // non-negative.
        if (stats[0] + stats[1] >= 28 && formationSlot > 400 && ((lean >= 0 ? 1 : 0) ^ (gold < 0 ? 1 : 0)) == 0) {
          CameraController.sampleSegment(6);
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

  private final boolean tryRamAttack(int dirX, int dirY) {
    boolean hasAttack = abilities2.hasSequence(25);

    if (!hasAttack || !abilities2.hasSequence(26)) {
      return false;

    } else {
      if (dirX * CameraController.velX + dirY * CameraController.velY > 0) {
        return false;

      } else {
        CameraController.sampleSegment(3);
        if (CameraController.traceZ >= 428 && CameraController.traceZ <= 481) {
          int reach = FixedMath.approxLength3(CameraController.velX, CameraController.velY, CameraController.velZ);

          // Adds 80 when dirX has the same sign as aimX and |dirY| < 2·|dirX|, otherwise 160; the
          // total is capped at 400.
          if (((dirX >= 0 ? 1 : 0) ^ (aimX < 0 ? 1 : 0)) == 0 && FixedMath.abs(dirY) < FixedMath.abs(dirX << 1)) {
            reach += 80;
          } else {
            reach += 160;
          }

          if (reach > 400) {
            reach = 400;
          }

          // Scale the velocity down to the reach
          if (formationSlot > reach) {
            int scale = (reach << 8) / formationSlot;
            gold = gold * scale >> 8;
            relY = relY * scale >> 8;
            frameTick = frameTick * scale >> 8;
            formationSlot = reach;
          }

          return true;
        } else {
          return false;
        }
      }
    }
  }

  private final boolean tryFlankAttack(int dirX, int dirY) {
    if (abilities2.hasSequence(24) && abilities2.hasSequence(27)) {
      if (dirX * CameraController.velX + dirY * CameraController.velY > 0) {
        return false;

      } else {
        CameraController.sampleSegment(3);
        if (CameraController.traceZ >= 481 && CameraController.traceZ <= 552) {
          int reach = FixedMath.approxLength3(CameraController.velX, CameraController.velY, CameraController.velZ);

          if (((dirX >= 0 ? 1 : 0) ^ (aimX < 0 ? 1 : 0)) == 0 && FixedMath.abs(dirY) < FixedMath.abs(dirX << 1)) {
            reach += 80;
          } else {
            reach += 160;
          }

          if (reach > 400) {
            reach = 400;
          }

          // Scale the velocity down to the reach
          if (formationSlot > reach) {
            int scale = (reach << 8) / formationSlot;
            gold = gold * scale >> 8;
            relY = relY * scale >> 8;
            frameTick = frameTick * scale >> 8;
            formationSlot = reach;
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

  private final boolean tryEvade(int lean) {
    // Passes when lean >= 0 with gold > 0, or lean < 0 with gold <= 0; a zero gold with a
    // non-negative lean fails.
    if (formationSlot > 400 && (((lean >= 0 ? 1 : 0) ^ (gold > 0 ? 1 : 0)) == 0)) {
      if (!abilities2.hasSequence(34)) {
        return false;

      } else {
        CameraController.sampleSegment(3);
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

  private final boolean tryBlockade(int dir) {
    if (abilities2.hasSequence(36) && abilities2.hasSequence(37)) {
      CameraController.sampleSegment(4);
      // The trace point is measured against the position projected two velocity steps ahead.
      if (CameraController.traceZ <= 72 && FixedMath.approxLength2(CameraController.traceX - posX - velX * 2, CameraController.traceY - posY - velY * 2) < 240) {
        applyInput(38, 20, dir);
        return true;
      } else
        return false;
    } else {
      return false;
    }
  }

  private final boolean planMove(int dir) {
    int actionCode;

    // Follow-up actions go straight to applyInput and skip the trace check and the position
    // correction.
    if (currentAction == 5 || currentAction == 25) {
      actionCode = 26;

    } else if (currentAction == 35 || currentAction == 10) {
      if (formationSlot > 400 || frameTick > 48) {
        actionCode = 11;

      } else {
        actionCode = 12;
      }

    } else {
      int steps;

      int cosH = FixedMath.cos(heading);
      int sinH = FixedMath.sin(heading);

      // Checks run in a fixed order, so when traceZ is exactly 481 the ram attack wins over the
      // flank attack, since both bands include 481.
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
        if (frameTick > 48) {
          int fwd = gold * cosH + relY * sinH;
          int len = FixedMath.approxLength2(gold, relY);

          // fwd / len is the cosine between the horizontal vector and the heading times 256. Above
          // ARMOR_SHIFT counts as forward, below -ARMOR_SHIFT as backward and refused, anything
          // else as sideways.
          if (fwd > len * ARMOR_SHIFT) {
            if (formationSlot < 400 && abilities2.hasSequence(19)) {
              steps = 4;
              actionCode = 7;
            } else if (!abilities2.hasSequence(11)) {
              return false;
            } else {
              steps = 3;
              actionCode = 5;
            }
          } else if (fwd < -len * ARMOR_SHIFT) {
            return false;
          } else if (formationSlot < 400 && FixedMath.abs(sinH) < FixedMath.abs(cosH >> 1) && abilities2.hasSequence(20) && abilities2.hasSequence(21)) {
            steps = 5;
            actionCode = 8;
          } else if (abilities2.hasSequence(17) && abilities2.hasSequence(18)) {
            steps = 4;
            actionCode = 6;
          } else {
            return false;
          }
        } else {
          if (speed > 37 && abilities2.hasSequence(10)) {
            steps = 1;
            actionCode = 9;
          } else if (!abilities2.hasSequence(9)) {
            return false;
          } else {
            steps = 1;
            actionCode = 15;
          }
        }

        CameraController.sampleSegment(steps);
        // Every action chosen in this branch needs the trace height at or below 142 after steps
        // samples.
        if (CameraController.traceZ > 142) {
          return false;
        }
      }

      // Offset by the animation's steps, then pull towards the trace point
      {
        int curX = this.posX;
        int curY = this.posY;

        // Only codes up to 13 index animTable, and that entry needs at least steps rows; codes 16
        // to 19 add no offset.
        if (actionCode <= 13) {
          int sumA = 0;
          int sumB = 0;

          short[][] ss = animTable[actionCode];
          for (int k = 0; k < steps; k++) {
            sumA += ss[k][0];
            sumB += ss[k][1];
          }

          // Rotates the summed local offset by the heading; cos and sin are treated as scaled by
          // 256, hence the shift by 8.
          curX += (cosH * sumA - sinH * sumB) >> 8;
          curY += (sinH * sumA + cosH * sumB) >> 8;
        }

        int dxT = CameraController.traceX - curX;
        int dyT = CameraController.traceY - curY;

        // A trace point behind the heading gets the tighter limit of 120.
        int limit;
        if (dxT * cosH + dyT * sinH < 0)
          limit = 120;
        else
          limit = 240;

        int dist;
        int over;
        // Within limit - 20 nothing moves, and beyond limit + 150 the move is refused. In between
        // the creature itself is shifted so the point ends about limit - 20 away. With limit 240
        // and dist 300, over is 80 and scale is 68, moving 68/256 of the offset and leaving about
        // 220.
        if ((dist = FixedMath.approxLength2(dxT, dyT)) > limit - 20) {
          if (dist > limit + 150)
            return false;
          else {
            int scale = ((over = dist - limit + 20) << 8) / dist;
            posX += dxT * scale >> 8;
            posY += dyT * scale >> 8;
            updateTargetVector();
          }
        }
      }
    }

    // The planned vector lives in shared statics that the next creature overwrites, so it is
    // copied into this instance first.
    aimX = gold;
    actionId = relY;
    ammoCount = frameTick;
    applyInput(38, actionCode, dir);
    return true;
  }

  public final Creature findTarget(int minA, int maxA, boolean strict, boolean checkLine) {
    Creature best = null;
    int bestDist = 8388607;
    boolean bestReady = false;
    int bestGold = 0, bestRelY = 0, bestFrame = 0, bestSpeed = 0;

    byte[] order = GameSettings.inputState[side];
    for (int k = 0; k < 11; k++) {
      Creature cand;

      // Skip self, or stop at self if strict
      if ((cand = GameSettings.sprites[order[k]]) == this) {
        if (strict) {
          break;
        } else {
          continue;
        }
        // Stop iterating if rest dead
      } else if (cand.dead) {
        break;
      } else if (strict && (cand.flags2 & 1) != 0) {
        continue;
        // Keep trying if out of bounds
      } else if (cand.aimX2 > 13440 || cand.aimX2 < -13440) {
        continue;

      } else if (cand.aimY > 8704 || cand.aimY < -8704) {
        continue;
      }

      int res;
      if ((res = planAttack(cand.aimX2, cand.aimY, 0, minA, maxA, checkLine)) == 0) {
        boolean ready;
        // An immediate return leaves the statics as planned for this candidate.
        if ((ready = hasClearLine(1024)) && (strict || forwardSpeed > arcMin)) {
          return cand;
        } else {
          // Once a candidate with a clear line is kept, no later one replaces it; otherwise the
          // nearest wins, and only outside strict mode.
          if (!bestReady) {
            if (ready || (!strict && distance < bestDist)) {
              best = cand;
              bestDist = distance;
              bestReady = ready;

              bestGold = gold;
              bestRelY = relY;
              bestFrame = frameTick;
              bestSpeed = formationSlot;
            }
          }
        }
      } else if (res == 3 && !bestReady && !strict && distance < bestDist) {
        best = cand;
        bestDist = distance;

        int scale = (maxA << 8) / formationSlot;
        bestGold = gold * scale >> 8;
        bestRelY = relY * scale >> 8;
        bestFrame = frameTick * scale >> 8;
        bestSpeed = maxA;
      }
    }

    // Later planAttack calls have overwritten the statics, so the kept candidate's vector is
    // restored. With no candidate they keep the last one's values.
    if (best != null) {
      gold = bestGold;
      relY = bestRelY;
      frameTick = bestFrame;
      formationSlot = bestSpeed;
    }

    return best;
  }

  private final boolean moveAtSpeed(int targetDist, int speedIn, int dir) {
    if (!isCloseThreat()) {
      return false;
    } else {
      int mag;

      if (targetDist <= CameraController.posZ) {
        mag = speedIn;
        frameTick = 0;
      } else {
        // Splits speedIn so that mag² + frameTick² = speedIn², with extra = 20·(targetDist -
        // posZ). For speedIn 448, targetDist 900 and posZ 500, extra is 8000, frameTick 89 and mag
        // 438.
        int extra = (targetDist - CameraController.posZ) * 10 << 1;
        mag = FixedMath.isqrt(speedIn * speedIn - extra);
        frameTick = FixedMath.isqrt(extra);
      }

      gold = mag * FixedMath.cos(heading) >> 8;
      relY = mag * FixedMath.sin(heading) >> 8;
      formationSlot = speedIn;
      return planMove(dir);
    }
  }

  private final boolean moveToPoint(int px, int py, int pz, int dir) {
    if (!isCloseThreat())
      return false;
    else {
      gold = px;
      relY = py;
      frameTick = pz;
      formationSlot = FixedMath.approxLength3(px, py, pz);
      return planMove(dir);
    }
  }

  private final boolean tryIntercept(int dir) {
    if (!isCloseThreat())
      return false;
    else {
      int dist;
      int width;

      if ((flags2 & 1) != 0) {
        dist = 2000;
        width = 576;
      } else if (CameraController.posZ > 428) {
        dist = 950;
        width = 288;
      } else {
        dist = 1100;
        width = 400;
      }

      int rootA = FixedMath.isqrt(dist - CameraController.posZ << 8);
      int spanA = (rootA + FixedMath.isqrt(dist - 499 << 8)) * DRAG >> 8;
      int offset = rootA * MAX_SPEED >> 8;
      // offset² + rootB² = width²; limitDist is the horizontal speed rootB times the span spanA.
      int rootB = FixedMath.isqrt(width * width - offset * offset);
      int limitDist = spanA * rootB >> 8;

      short bestCost;

      if (side == 0) {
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
          short cost = GameSettings.cellCosts[cell];
          // Side 0 keeps a cost that is >= the best, so later ties win; side 1 keeps one strictly
          // lower, so the first tie wins.
          if ((side == 0) ^ (cost < bestCost)) {
            // The cell centre is read back from countA and countB.
            GameSettings.setCellCenter(cell);

            {
              int dx = GameSettings.countA - posX;
              int dy = GameSettings.countB - posY;
              int len;

              if ((len = FixedMath.approxLength2(dx, dy)) < limitDist && dx * cosH + dy * sinH > len * boundHigh) {
                bestCost = cost;
                bestX = dx;
                bestY = dy;
                bestLen = len;
              }
            }
          }
        }
      }

      // A bestLen of zero means no cell passed both the range and the heading cone.
      if (bestLen == 0)
        return false;
      else {
        if (planAttack(posX + bestX, posY + bestY, 481, dist, width, false) != 0) {
          // When the point cannot be planned directly, the vector is rebuilt with horizontal
          // length rootB, vertical offset and total width.
          int scale = (rootB << 8) / bestLen;
          gold = bestX * scale >> 8;
          relY = bestY * scale >> 8;
          frameTick = offset;
          formationSlot = width;
        }

        return planMove(dir);
      }
    }
  }

  private final boolean tryRally(int dir) {
    // Needs abilities bit 4 and a horizontal camera speed of at most 288; the aim snapshot is
    // cleared before snapping.
    if ((abilities & 4) != 0 && FixedMath.approxLength2(CameraController.velX, CameraController.velY) <= 288) {
      aimTimer = 0;
      aimX = 0;
      actionId = 0;
      ammoCount = 0;
      CameraController.snapToTarget(this, false);

      setAction(dir, true);
      return true;
    } else
      return false;
  }

  private final boolean tryAttackUnit(Creature target, int minR, int maxR, boolean strict, int dir) {
    if (!isCloseThreat())
      return false;
    else {
      if (target == null || target == this) {
        if (strict) {
          return false;
        }
      } else {
        int res;
        if ((res = planAttack(target.aimX2, target.aimY, 0, minR, maxR, true)) == 0) {
          if (!strict || hasClearLine(1024)) {
            if (planMove(dir)) {
              return true;
            }
          }
          return false;
        } else {
          if (strict) {
            return false;
          }

          if (res == 3) {
            int scale = (maxR << 8) / formationSlot;
            gold = gold * scale >> 8;
            relY = relY * scale >> 8;
            frameTick = frameTick * scale >> 8;
            formationSlot = maxR;
            return planMove(dir);
          }
        }
      }

      // A null target, or a non-zero result other than 3, ends here when not strict.
      return moveAtSpeed(0, 288, dir);
    }
  }

  private final boolean tryMoveTo(int x, int y, int tier, int dir) {
    if (!isCloseThreat())
      return false;
    else {
      // x and y are passed as findTarget's minA and maxA; tier 2 makes the search strict, and only
      // tier 0 falls back to moving at 288.
      if (findTarget(x, y, tier == 2, true) != null)
        return planMove(dir);
      else if (tier != 0)
        return false;
      else
        return moveAtSpeed(0, 288, dir);
    }
  }

  private final boolean tryFormUp(int dir) {
    if (!isCloseThreat()) {
      return false;
    } else {
      int res;
      if (GameSettings.cachedItems[side] != null && GameSettings.cachedItems[side] != this) {
        res = planAttack(GameSettings.cachedItems[side].aimX2, GameSettings.cachedItems[side].aimY, 499, 900, 448, false);
      } else {
        int edgeX;

        if (side == 0)
          edgeX = 10624;
        else
          edgeX = -10624;

        res = planAttack(edgeX, 0, 499, 900, 448, false);
      }

      if (res == 3) {
        // 114688 is 448 << 8, so the vector is rescaled to length 448.
        int scale = 114688 / formationSlot;
        gold = gold * scale >> 8;
        relY = relY * scale >> 8;
        frameTick = frameTick * scale >> 8;
        formationSlot = 448;
      } else if (forwardSpeed < -ARMOR_SHIFT && GameSettings.bannerSprite == this) {
        return moveAtSpeed(900, 448, dir);
      }

      return planMove(dir);
    }
  }

  private final boolean tryClosingMove(int targetDist, int speedIn, int dir) {
    if (!isCloseThreat()) {
      return false;
    } else {
      int rootA = FixedMath.isqrt(targetDist - CameraController.posZ << 8);
      int spanA = (rootA + FixedMath.isqrt(targetDist - 481 << 8)) * DRAG >> 8;
      frameTick = rootA * MAX_SPEED >> 8;
      formationSlot = speedIn;
      int rootB = FixedMath.isqrt(speedIn * speedIn - frameTick * frameTick);
      int limitDist = spanA * rootB >> 8;

      int cosH = FixedMath.cos(heading);
      int sinH = FixedMath.sin(heading);
      byte[] order = GameSettings.inputState[side];

      Creature cand;
      for (int k = 0; k < 11; k++) {
        if ((cand = GameSettings.sprites[order[k]]).dead) {
          break;
        } else {
          gold = cand.posX - posX;
          relY = cand.posY - posY;

          distance = FixedMath.approxLength2(gold, relY);
          // Takes the first living unit in order whose distance is within 512 of limitDist and
          // inside the heading cone. If none qualifies, it heads straight along the heading.
          if (distance != 0 && FixedMath.abs(distance - limitDist) <= 512 && gold * cosH + relY * sinH >= distance * ARMOR_SHIFT) {
            int scale;
            gold = (scale = (rootB << 8) / distance) * gold >> 8;
            relY = scale * relY >> 8;

            return planMove(dir);
          }
        }
      }

      gold = rootB * cosH >> 8;
      relY = rootB * sinH >> 8;
      return planMove(dir);
    }
  }

  private final boolean tryEngage(Creature target, boolean strict, int dir) {
    // Sides other than playerSide pass only when rollChance(0) succeeds.
    if (side != GameSettings.playerSide && !rollChance(0)) {
      return false;
    } else {
      if (!isCloseThreat()) {
        return false;
      } else {
        if (target != null && target != this) {
          int res;
          if ((res = planAttack(target.aimX2, target.aimY, 0, 0, 400, true)) == 0) {
            if (!strict || hasClearLine(1024)) {
              if (planMove(dir)) {
                assignTarget(target);
                return true;
              }
            }
            return false;
          } else {
            if (strict) {
              return false;
            }

            if (res == 3) {
              // 102400 is 400 << 8, rescaling to length 400.
              int scale = 102400 / formationSlot;
              gold = gold * scale >> 8;
              relY = relY * scale >> 8;
              frameTick = frameTick * scale >> 8;
              formationSlot = 400;
              return planMove(dir);
            }
          }
        }

        if (strict) {
          return false;

        } else {
          return moveAtSpeed(0, 288, dir);
        }
      }
    }
  }

  private final boolean assignTarget(Creature enemy) {
    if (enemy == null || enemy == this) {
      return false;

    } else {

      primaryTarget = this;
      if (side == 0) {
        // counts[0] is 3840 past posX, but never beyond frameIndices[side] in that side's
        // direction.
        counts[0] = posX + 3840;
        if (counts[0] > GameSettings.frameIndices[side]) {
          counts[0] = GameSettings.frameIndices[side];
        }
      } else if (side == 1) {
        counts[0] = posX - 3840;
        if (counts[0] < GameSettings.frameIndices[side]) {
          counts[0] = GameSettings.frameIndices[side];
        }
      }

      int dy;
      // counts[1] lies 2560 from the enemy on this creature's side of it, clamped to ±8704.
      if ((dy = enemy.posY - posY) >= 0) {
        counts[1] = enemy.posY - 2560;
      } else {
        counts[1] = enemy.posY + 2560;
      }

      if (counts[1] > 8704) {
        counts[1] = 8704;

      } else if (counts[1] < -8704) {
        counts[1] = -8704;
      }

      secondaryTarget = this;
      return true;

    }
  }

  private final boolean tryPendingPursuit(int dir) {
    if (primaryTarget != null && primaryTarget.side == side && primaryTarget != this) {
      if (tryApproachTarget(primaryTarget, false, dir)) {
        primaryTarget = null;
        return true;

      } else {
        // primaryTarget stays set on failure, and this method only returns true on success.
        aimTimer = 125;

        if (GameSettings.nearestBySide[side] == this) {
          setAnchor(GameSettings.roadSegments[side][0], GameSettings.roadSegments[side][1], true, true);
        } else {
          setAnchor(CameraController.posX, CameraController.posY, true, true);
        }
      }
    }

    return false;
  }

  private final boolean tryRetreatToGoal() {
    if (secondaryTarget == this) {
      // The goal is dropped once this creature or the camera position is within 1024 of it.
      if (FixedMath.approxLength2(counts[0] - posX, counts[1] - posY) >= 1024 && FixedMath.approxLength2(counts[0] - CameraController.posX, counts[1] - CameraController.posY) >= 1024) {
        setAnchor(counts[0], counts[1], true, false);
        aimTimer = 125;
        mode = 1;
        return true;

      } else {
        secondaryTarget = null;
      }
    }

    return false;
  }

  private final boolean tryApproachTarget(Creature target, boolean strict, int dir) {
    if (!isCloseThreat()) {
      return false;
    } else {
      int tx, ty;

      if (target == null || target == this) {
        if (strict) {
          return false;

        } else {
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

        // Near the middle the push is purely along x; further out it also aims toward y = 0.
        if (FixedMath.abs(target.posX) < 9216) {
          refY = target.posY;

        } else {
          refY = 0;
        }

        int ddx = edgeX - target.posX;
        int ddy = refY - target.posY;
        int len = FixedMath.approxLength2(ddx, ddy);

        // Point ahead of the target, further the farther away it is
        int dist2;
        // The shift binds after the addition, so the point is (768 + dist2·93/288) ahead of the
        // target toward edgeX. For dist2 2880 that is 1698.
        int step = (768 + (dist2 = FixedMath.approxLength2(target.posX - posX, target.posY - posY)) * 93 / 288 << 8) / len;

        tx = target.posX + (ddx * step >> 8);
        ty = target.posY + (ddy * step >> 8);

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

      int res;
      if ((res = planAttack(tx, ty, 0, 0, 400, true)) == 0) {
        if (strict && !hasClearLine(1024)) {
          return false;

        } else {
          if (planMove(dir)) {
            if (target != null) {
              counts[0] = tx;
              counts[1] = ty;
              // Records the goal with the target, not this creature, as secondaryTarget.
              secondaryTarget = target;
            }

            return true;

          } else
            return false;
        }
      } else {
        if (strict) {
          return false;

        } else {
          if (res == 3) {
            int scale = 102400 / formationSlot;
            gold = gold * scale >> 8;
            relY = relY * scale >> 8;
            frameTick = frameTick * scale >> 8;
            formationSlot = 400;
            return planMove(dir);

          } else {
            // Other non-zero results fall back to tryAttackUnit in non-strict mode.
            return tryAttackUnit(target, 0, 400, strict, dir);
          }
        }
      }
    }
  }

  private final boolean tryGuard(Creature leader, boolean strict, int dir) {
    if (!isCloseThreat()) {
      return false;
    }

    if (leader != null) {
      // The leader's posX and posY are used here, where other targets use aimX2 and aimY.
      if (planAttack(leader.posX, leader.posY, 214, 528, 224, true) == 0) {
        if (strict && !hasClearLine(1024)) {
          return false;

        } else {
          return planMove(dir);
        }
      }

    } else {
      {
        byte[] order = GameSettings.inputState[side];
        Creature cand;
        for (int k = 0; k < 11; k++) {
          if ((cand = GameSettings.sprites[order[k]]).dead) {
            break;
          } else if (cand != this && planAttack(cand.posX, cand.posY, 214, 528, 224, true) == 0 && (!strict || hasClearLine(1024))) {
            return planMove(dir);
          }
        }
      }
    }

    if (strict) {
      return false;
    } else {
      return moveAtSpeed(528, 224, dir);
    }
  }
}
