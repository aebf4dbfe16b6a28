import javax.microedition.lcdui.Image;

public final class GameSettings {
  public static final int[] cursorOffsets = {0, 0, 2, 0, 0, 0xfd, 0, 0, 0xfe, 0, 0, 0x59, 0, 0, 0x82, 0, 0, 0xd8};
  public static final int cellCounts[] = new int[6];
  public static final int homePos[] = new int[2];
  private static final int halfFovScale = FixedMath.cos(12);
  public static short[] shortBuffer;
  private static int[] boundsB = {
      9600, 13000,
      9600, 14000,
      9600, 15000,
      9600, 16000,
      11600, 14000,
      11600, 15000,
      11600, 16000,
      11600, 17000,
      10000, 14000,
      10350, 14000,
      10700, 14000,
      11000, 14000,
      11300, 14000
  };
  private static int[] boundsC = {
      -1500, 16000,
      -3000, 14000,
      3000, 14000,
      1500, 16000,
      6000, 14000,
      8000, 18000,
      9000, 16000,
      13000, 19000,
      13200, 14000,
      13500, 16000
  };
  public static final int[] baseOffsets = {
      2374750, 21756, 0, 0
  };
  private static final boolean flags[];
  public static boolean isReplaying;
  public static int lastIndex;
  public static int animTick;
  public static boolean mirrored;
  public static byte[] byteBuffer;
  private static String cachedLabel;
  public static int screenX;
  public static int screenY;
  private static int[] hudPositions;
  private static int offsetX;
  private static int offsetY;
  private static int velocityX;
  private static int velocityY;
  public static int originX;
  public static int originY;
  public static boolean cameraLocked;
  public static int lockX;
  public static int lockY;
  public static Creature focusTarget;
  public static int[] focusPoint;
  public static int focusTargetSpeed;
  public static int focusPointSpeed;
  public static int followSide;
  public static Creature[] sprites;
  public static Creature cameraTarget;
  public static Creature markedCreature;
  public static int cameraX;
  public static int cameraY;
  public static int cameraZ;
  public static int centerX;
  private static int[][] drawQueue;
  private static int animFrame;
  private static short[][] markerTemplates;
  public static boolean animating;
  public static boolean showMarkedArrow;
  public static boolean showArrowTarget;
  public static boolean closeCamera;
  public static Image teamIconA;
  public static Image teamIconB;
  private static Image markerImage;
  private static Image shotResultImage;
  private static Image shootoutPanelImage;
  private static Image suddenDeathPanelImage;
  public static Image arrowImage;
  public static Image landmarkImage;
  private static Sprite goalSprite;
  private static int[] randomY;
  private static int cameraIndex;
  private static int[][] frameHistory;
  public static int historyHead;
  public static int historyChecksum;
  public static boolean ghostEnabled;
  public static int ghostFramesLeft;
  public static Creature arrowTarget;
  public static int matchPhase;

  // Moves the goal entry (and the ball if it lies deeper) to the end, then orders the rest by depth.
  private static final void sortDrawQueue() {
    int i = -1;
    int j = -1;
    int count = animFrame;

    for (int k = animFrame; k-- > 0; ) {
      int type = drawQueue[k][0];

      if (type == 1) {
        i = k;
      } else if (type == 3) {
        j = k;
      }
    }

    if (i != -1) {
      // Index 3 is z: the ball goes above the goal entry when it is at least as high.
      if (j != -1 && drawQueue[j][3] >= drawQueue[i][3]) {
        int[] entry = drawQueue[--count];
        drawQueue[count] = drawQueue[j];
        drawQueue[j] = entry;
      }

      int[] entry = drawQueue[--count];
      drawQueue[count] = drawQueue[i];
      drawQueue[i] = entry;
    }

    while (count-- > 1) {
      for (int k = count; k-- > 0; ) {
        // Leaves the smallest y at position count. Entries therefore run from far (large y) to
        // near, and later ones paint over earlier ones. Entries already moved to the tail lie
        // outside this range and draw last.
        if (drawQueue[k][2] < drawQueue[count][2]) {
          int[] entry = drawQueue[k];
          drawQueue[k] = drawQueue[count];
          drawQueue[count] = entry;
        }
      }
    }
  }

  private static final boolean queueDrawItem(int type, int x, int y, int z, int anchor, int width, int height) {
    project(x, y, z, mirrored);
    int left = screenX;
    // Anchor bits follow the MIDP Graphics constants: 8 right, 1 horizontal centre, 0x20 bottom, 2
    // vertical centre. Items wholly outside the 176 x 208 screen are not queued, and the method
    // returns false.
    if ((anchor & 8) != 0) {
      left -= width;
    } else if ((anchor & 1) != 0) {
      left -= width >> 1;
    }
    if (left < 176 && left + width >= 0) {
      int top = screenY;
      if ((anchor & 0x20) != 0) {
        top -= height;
      } else if ((anchor & 2) != 0) {
        top -= height >> 1;
      }
      if (top < 208 && top + height >= 0) {
        int[] entry;
        (entry = drawQueue[animFrame])[0] = type;
        entry[1] = x;
        entry[2] = y;
        entry[3] = z;
        entry[4] = screenX;
        entry[5] = screenY;
        animFrame++;
        return true;
      }
      return false;
    }
    return false;
  }

  private static final boolean queueMarker(short[] marker) {
    project(marker[1], marker[2], marker[3], false);
    short anchor = marker[4];
    // Markers always project unmirrored. Offsets 5 and 6 only shift the cull box; the queued
    // screen position is the bare projection.
    int left = screenX + marker[5];
    if ((anchor & 8) != 0) {
      left -= marker[7];
    } else if ((anchor & 1) != 0) {
      left -= marker[7] >> 1;
    }
    if (left < 176 && left + marker[7] >= 0) {
      int top = screenY + marker[6];
      if ((anchor & 0x20) != 0) {
        top -= marker[8];
      } else if ((anchor & 2) != 0) {
        top -= marker[8] >> 1;
      }
      if (top < 208 && top + marker[8] >= 0) {
        int[] entry;
        (entry = drawQueue[animFrame])[0] = marker[0];
        entry[1] = marker[1];
        entry[2] = marker[2];
        entry[3] = marker[3];
        entry[4] = screenX;
        entry[5] = screenY;
        animFrame++;
        return true;
      }
      return false;
    }
    return false;
  }

  // Projects a world point onto the screen; the result is left in screenX and screenY.
  public static final void project(int x, int y, int z, boolean mirror) {
    if (mirror) {
      x = -x;
    }
    int depth = y * 209 >> 8;
    int height = y * 148 >> 8;
    // Perspective factor in 16.16 fixed point. At y 0 it is 107588608 / 38101 = 2823, so x 1000
    // lands 2823 * 1000 >> 16 = 43 pixels from originX. The divisor reaches zero when depth is
    // -38101, so y must stay above roughly -46600.
    int scale = 107588608 / (depth + 38101);
    screenX = originX + (scale * x >> 16);
    // z is not scaled by depth: 3672 / 65536 gives about 5.6 pixels per 100 units of height at any
    // distance.
    screenY = originY - (scale * height + 3672 * z >> 16);
  }

  private static final void drawOffscreenArrow(boolean marked, boolean flashing) {
    int transform;
    int x;
    int y;
    int anchor;
    // Returns without drawing when the point is on screen. Otherwise the arrow is clamped 4 pixels
    // inside the edge it points past. Rows 0, 5 and 10 of arrowImage give the marked, plain and
    // flashing arrows.
    if (screenY < 0) {
      transform = 1;
      x = FixedMath.min(172, FixedMath.max(4, screenX));
      y = 0;
      anchor = 17;
    } else if (screenY > 208) {
      transform = 0;
      x = FixedMath.min(172, FixedMath.max(4, screenX));
      y = 208;
      anchor = 33;
    } else if (screenX < 0) {
      transform = 5;
      x = 0;
      y = -20 + FixedMath.min(204, FixedMath.max(4, screenY));
      anchor = 6;
    } else {
      if (screenX <= 176) {
        return;
      }
      transform = 6;
      x = 171;
      y = -20 + FixedMath.min(204, FixedMath.max(4, screenY));
      anchor = 6;
    }
    int frameY;
    if (marked) {
      frameY = 0;
    } else if (!flashing) {
      frameY = 5;
    } else {
      frameY = 10;
    }
    GraphicsUtil.drawRegion(GraphicsUtil.graphics, arrowImage, 0, frameY, 8, 5, transform, x, y, anchor);
  }

  private static final void drawScene() {
    animFrame = 0;
    int goalCount = 0;
    for (int k = markerTemplates.length; k-- > 0; ) {
      if (queueMarker(markerTemplates[k])) {
        switch (drawQueue[animFrame - 1][0]) {
          case 0:
          case 1:
            goalCount++;
            break;
          default:
            break;
        }
      }
    }
    int holderIndex = -1;
    int markerCount = animFrame;
    for (int k = sprites.length; k-- > 0; ) {
      Creature creature;
      if (!(creature = sprites[k]).hidden && creature.drawMode != 0) {
        if (Ball.holder == creature) {
          holderIndex = k;
        }
        if (queueDrawItem(0x20 | k, creature.posX, creature.posY, 0, creature.animation.anchor, 32, 32)) {
          creature.markVisible();
          // drawMode 1 creatures are drawn at once and dropped from the queue, so everything
          // queued paints over them. Other creatures get only their shadow now, and their body
          // stays queued.
          if (creature.drawMode == 1) {
            creature.draw(drawQueue[animFrame - 1][4], drawQueue[animFrame - 1][5]);
            animFrame--;
            continue;
          }
          creature.drawShadow(drawQueue[animFrame - 1][4], drawQueue[animFrame - 1][5]);
          continue;
        }
        creature.markOffscreen();
        boolean marked;
        boolean flashing;
        if (showMarkedArrow && creature == markedCreature) {
          marked = true;
          flashing = false;
        } else {
          if (!showArrowTarget || creature != arrowTarget) {
            continue;
          }
          marked = false;
          flashing = (creature.statusFlags & 1) != 0;
        }
        drawOffscreenArrow(marked, flashing);
      }
    }
    int creatureCount = animFrame - markerCount;
    if (Ball.holder == null) {
      queueDrawItem(3, Ball.x, Ball.y, Ball.z, 3, 0, 0);
      Ball.prepareDraw();
    }
    int pos = 7;
    // Size is a 7-word header (origin, holder index, then ball x, y, z and sequence), plus 3 words
    // per queued entry and one extra word per creature and per goal entry. creatureCount excludes
    // creatures already drawn and dequeued.
    int[] record = new int[7 + animFrame * 3 + creatureCount + goalCount];
    // The drawn frame is kept in the history for replays.
    boolean recordFrame = !isReplaying && ghostEnabled;
    if (recordFrame) {
      // A ghostFramesLeft of 0 records without limit. Otherwise it counts down, and recording
      // stops after the last frame.
      if (0 != ghostFramesLeft) {
        ghostFramesLeft--;
        if (0 == ghostFramesLeft) {
          ghostEnabled = false;
        }
      }
      record[0] = originX;
      record[1] = originY;
      record[2] = holderIndex;
    }
    if (matchPhase == 0) {
      // Drawn before the queue, so it lies behind every sprite. 263 is 176 plus the 87-pixel image
      // width, the visible range for the right-anchored mirrored copy.
      project(15650, 12967, 0, mirrored);
      if (!mirrored) {
        if (screenX >= -87 && screenX < 176) {
          GraphicsUtil.graphics.drawImage(landmarkImage, screenX, screenY, 20);
        }
      } else if (screenX >= 0 && screenX < 263) {
        GraphicsUtil.drawRegion(GraphicsUtil.graphics, landmarkImage, 0, 0, 87, 38, 2, screenX, screenY, 24);
      }
    }
    if (animFrame > 0) {
      sortDrawQueue();
      for (int k = 0; k < animFrame; k++) {
        if (recordFrame) {
          // Bit 64 marks entries with x at or below 0, the same test that picks the goal variant
          // below.
          record[pos++] = drawQueue[k][0] | (drawQueue[k][1] <= 0 ? 64 : 0);
          record[pos++] = drawQueue[k][4];
          record[pos++] = drawQueue[k][5];
        }
        int type;
        switch (type = drawQueue[k][0]) {
          case 0:
          case 1:
            if (drawQueue[k][1] <= 0) {
              goalSprite.variant = 0;
            } else {
              goalSprite.variant = 2;
            }
            goalSprite.draw(drawQueue[k][4], drawQueue[k][5], 1 - type, true);
            if (recordFrame) {
              record[pos++] = goalSprite.frame;
            }
            break;
          case 2:
            GraphicsUtil.graphics.drawImage(markerImage, drawQueue[k][4], drawQueue[k][5], 36);
            break;
          case 3:
            Ball.draw(drawQueue[k][4], drawQueue[k][5]);
            break;
          default:
            {
              int index = drawQueue[k][0] & 0x1f;
              Creature creature = sprites[index];
              if (recordFrame) {
                // Frame must stay below 8, or it spills into the sequence bits.
                record[pos++] = creature.animation.sequence << 3 | creature.animation.frame;
              }
              creature.draw(drawQueue[k][4], drawQueue[k][5]);
              break;
            }
        }
      }
    }
    // The goal animation advances only in live play, and resets to sequence 0 once finished.
    if (animating && !isReplaying) {
      if (goalSprite.isFinished()) {
        goalSprite.setAnimation(0, 0);
        animating = false;
      } else {
        goalSprite.advance();
      }
    }
    if (recordFrame) {
      // The ball fields are written after storing, but into the same array, so they still reach
      // the history.
      frameHistory[historyHead] = record;
      // Ring of 160 frames. historyChecksum keeps the largest head reached and never decreases
      // when the ring wraps.
      historyHead = (historyHead + 1) % 160;
      historyChecksum = FixedMath.max(historyHead, historyChecksum);
      record[3] = Ball.x;
      record[4] = Ball.y;
      record[5] = Ball.z;
      record[6] = Ball.animation.sequence;
    }
  }

  public static final void startGoalAnimation(boolean alternate) {
    animating = true;
    if (alternate) {
      goalSprite.setAnimation(2, 0);
      return;
    }
    goalSprite.setAnimation(1, 0);
  }

  // Eases the camera towards the target, limited by speed and acceleration.
  private static final void moveCamera(int targetX, int targetY, int maxSpeed, int maxAccel, boolean withOffset, boolean clamp) {
    int y = targetY;
    if (withOffset) {
      // Both callers with withOffset set zero screenY first, so this term adds nothing for them.
      // It would turn a vertical pixel offset into a world y shift.
      y += (screenY * -38101 << 8) / (screenY * 209 + 62199664 >> 8);
    }
    if (clamp) {
      // y is clamped first because the x conversion below uses the clamped depth.
      if (y <= -7168) {
        y = -7168;
      } else if (y >= 5888) {
        y = 5888;
      }
    }
    int x = targetX;
    if (withOffset) {
      // This inverts project's x scale at depth y. 9753856 is 38101 * 256, and 420268 is about 256
      // * 107588608 / 65536, so screenX pixels become world units. Example: screenX 17 at y 0
      // gives 17 * 9753856 / 420268 = 394, which project maps back to about 17 pixels.
      x += screenX * (y * 209 + 9753856) / 420268;
    }
    if (clamp) {
      if (x < -12928) {
        x = -12928;
      } else if (x > 12928) {
        x = 12928;
      }
    }
    // Camera index 4 snaps straight to the target and clears the velocity, so no easing carries
    // over.
    if (4 == cameraIndex) {
      offsetX = x;
      offsetY = y;
      velocityX = 0;
      velocityY = 0;
      return;
    }
    int dx = x - offsetX;
    int dy = y - offsetY;
    int accelX = dx - velocityX;
    int accelY = dy - velocityY;
    int accel;
    if ((accel = FixedMath.length(accelX, accelY)) > maxAccel) {
      // Shrinks the velocity change to maxAccel using 8 fractional bits. Callers pass 8388607 to
      // effectively disable this limit.
      int factor = (maxAccel << 8) / accel;
      int stepX = accelX * factor >> 8;
      int stepY = accelY * factor >> 8;
      dx = velocityX + stepX;
      dy = velocityY + stepY;
    }
    int speed;
    // The speed cap is applied after the acceleration cap, so maxSpeed always holds.
    if ((speed = FixedMath.length(dx, dy)) > maxSpeed) {
      velocityX = dx * maxSpeed / speed;
      velocityY = dy * maxSpeed / speed;
    } else {
      velocityX = dx;
      velocityY = dy;
    }
    offsetX += velocityX;
    offsetY += velocityY;
  }

  private static final void updateCamera() {
    // Priority: a visible focusTarget, then focusPoint, then cameraTarget, then the ball.
    if (focusTarget != null && !focusTarget.hidden) {
      moveCamera(focusTarget.posX, focusTarget.posY, focusTargetSpeed, 8388607, false, false);
    } else if (focusPoint != null) {
      moveCamera(focusPoint[0], focusPoint[1], focusPointSpeed, 8388607, false, false);
    } else if (matchPhase != 1 && matchPhase != 9 && cameraTarget != null && !cameraTarget.hidden
        && ((cameraTarget.typeFlags & 1) == 0 && (cameraTarget.stateFlags & 2) != 0
            && (cameraTarget.action != 38 || (0x1f8270L & 1L << cameraTarget.actionStep) == 0L)
            || (cameraTarget.typeFlags & 1) != 0 && Ball.holder != null)) {
      int cos = FixedMath.cos(cameraTarget.angle);
      int sin = FixedMath.sin(cameraTarget.angle);
      int forward = cameraTarget.velX * cos + cameraTarget.velY * sin;
      int speed = FixedMath.approxLength(cameraTarget.velX, cameraTarget.velY);
      int driftX = cameraTarget.posX - lockX;
      int driftY = cameraTarget.posY - lockY;
      project(cameraTarget.posX, cameraTarget.posY, 0, mirrored);
      // Locks when the velocity points further from the facing direction than the halfFovScale
      // angle. It also locks during the listed steps of action 38 when typeFlags & 1 is set. A
      // locked camera stops following the target.
      if ((cameraTarget.typeFlags & 1) == 0 && forward < speed * halfFovScale
          || (cameraTarget.typeFlags & 1) != 0 && cameraTarget.action == 38
              && (0xfe8002000L & 1L << cameraTarget.actionStep) != 0L) {
        cameraLocked = true;
      }
      // Unlocking wins over locking in the same frame. The target releases the lock by leaving the
      // 45..131 x 45..163 pixel box, or by drifting from the lock point by more than 768 units
      // (512 with closeCamera). The constants are the squares of these distances.
      if (screenX < 45 || screenX > 131 || screenY < 45 || screenY > 163
          || !closeCamera && driftX * driftX + driftY * driftY > 589824
          || closeCamera && driftX * driftX + driftY * driftY > 262144) {
        cameraLocked = false;
      }
      if (!cameraLocked) {
        // While unlocked, the lock point follows the target every frame, so drift is measured only
        // from the moment of locking.
        lockX = cameraTarget.posX;
        lockY = cameraTarget.posY;
        screenY = 0;
        if (closeCamera) {
          if (cameraTarget.side == 0) {
            screenX = 17;
          } else {
            screenX = -17;
          }
          int maxSpeed;
          int maxAccel;
          if ((cameraTarget.typeFlags & 1) != 0 && Ball.holder != null
              && (cameraTarget.animation.getId() == 52 || cameraTarget.animation.getId() == 46
                  || cameraTarget.animation.getId() == 51)) {
            maxSpeed = 32;
            maxAccel = 8388607;
          } else {
            maxSpeed = 160;
            maxAccel = 58;
          }
          followSide = cameraTarget.side;
          moveCamera(cameraTarget.posX, cameraTarget.posY, maxSpeed, maxAccel, true, true);
        } else {
          if (cameraTarget.side == 0 && (cos < 0 || cameraTarget.posX < 4480)
              || cameraTarget.side == 1 && (cos > 0 || cameraTarget.posX > -4480)) {
            screenX = cos * 176 / 3 >> 9;
          } else if (cameraTarget.side == 0 && cos > 0 && cameraTarget.posX > 9216
              || cameraTarget.side == 1 && cos < 0 && cameraTarget.posX < -9216) {
            screenX = cos * 176 >> 10;
          } else {
            int distance;
            if (cameraTarget.side == 0) {
              distance = cameraTarget.posX;
            } else {
              distance = -cameraTarget.posX;
            }
            distance -= 4480;
            // Blends the lead between the two cases above. 1212416 is 4736 * 256, so distance 0
            // gives 29 * cos / 256, matching cos * 176 / 3 >> 9. Distance 4736 (posX 9216) gives
            // 44 * cos / 256, matching cos * 176 >> 10.
            screenX = ((4736 - distance) * 29 + distance * 44) * cos / 1212416;
          }
          moveCamera(cameraTarget.posX, cameraTarget.posY, 240, 105, true, true);
        }
      }
    } else if (matchPhase != 1 && matchPhase != 9 && closeCamera) {
      if (followSide == 0) {
        screenX = 17;
      } else {
        screenX = -17;
      }
      screenY = 0;
      moveCamera(Ball.x, Ball.y, 400, 144, true, true);
    } else {
      moveCamera(Ball.x, Ball.y, 400, 121, false, true);
    }
    int cameraOffsetX;
    if (!mirrored) {
      cameraOffsetX = offsetX;
    } else {
      cameraOffsetX = -offsetX;
    }
    int depth = offsetY * 209 >> 8;
    int height = offsetY * 148 >> 8;
    int scale = 107588608 / (depth + 38101);
    // 88 and 104 are half of the 176 x 208 screen, so the camera point lands at the centre.
    originX = 88 - (scale * cameraOffsetX >> 16);
    originY = 104 + (scale * height >> 16);
    Scenery.update();
  }

  // Penalty shootout board: five kicks per team, 1 = scored, 2 = missed.
  private static final void drawShootoutScores() {
    GraphicsUtil.drawRegion(GraphicsUtil.graphics, shootoutPanelImage, 0, 0, 76, 13, 1, hudPositions[27], hudPositions[29], 40);
    GraphicsUtil.drawRegion(GraphicsUtil.graphics, shootoutPanelImage, 0, 0, 76, 13, 0, hudPositions[27], hudPositions[30], 40);
    int iconX = hudPositions[28] + 8;
    GraphicsUtil.graphics.drawImage(teamIconA, iconX, hudPositions[32], 3);
    GraphicsUtil.graphics.drawImage(teamIconB, iconX, hudPositions[31], 3);
    int x = hudPositions[28] + 16;
    for (int kick = 0; kick < 5; kick++) {
      // Shift binds tighter than &: kick k reads bits 8 + 2k and 9 + 2k, e.g. kick 2 reads bits
      // 12-13. Values 0 and 3 draw no pip.
      int resultA = cellCounts[2] >> 8 + (kick << 1) & 3;
      int resultB = cellCounts[3] >> 8 + (kick << 1) & 3;
      int pipX = x + 5;
      if (resultA == 1) {
        GraphicsUtil.drawRegion(GraphicsUtil.graphics, shotResultImage, 0, 0, 7, 7, 0, pipX, hudPositions[32], 3);
      } else if (resultA == 2) {
        GraphicsUtil.drawRegion(GraphicsUtil.graphics, shotResultImage, 7, 0, 7, 7, 0, pipX, hudPositions[32], 3);
      }
      if (resultB == 1) {
        GraphicsUtil.drawRegion(GraphicsUtil.graphics, shotResultImage, 0, 0, 7, 7, 0, pipX, hudPositions[31], 3);
      } else if (resultB == 2) {
        GraphicsUtil.drawRegion(GraphicsUtil.graphics, shotResultImage, 7, 0, 7, 7, 0, pipX, hudPositions[31], 3);
      }
      x += 12;
    }
  }

  private static final void drawSuddenDeathScore() {
    GraphicsUtil.drawRegion(GraphicsUtil.graphics, suddenDeathPanelImage, 0, 0, 28, 13, 1, hudPositions[33], hudPositions[35], 40);
    GraphicsUtil.drawRegion(GraphicsUtil.graphics, suddenDeathPanelImage, 0, 0, 28, 13, 0, hudPositions[33], hudPositions[36], 40);
    int iconX = hudPositions[34] + 8;
    GraphicsUtil.graphics.drawImage(teamIconA, iconX, hudPositions[38], 3);
    GraphicsUtil.graphics.drawImage(teamIconB, iconX, hudPositions[37], 3);
    int pipX = hudPositions[34] + 16 + 5;
    // Sudden death uses the 2-bit slot after the five kicks, bits 18-19.
    int resultA = cellCounts[2] >> 18 & 3;
    int resultB = cellCounts[3] >> 18 & 3;
    if (resultA == 1) {
      GraphicsUtil.drawRegion(GraphicsUtil.graphics, shotResultImage, 0, 0, 7, 7, 0, pipX, hudPositions[38], 3);
    } else if (resultA == 2) {
      GraphicsUtil.drawRegion(GraphicsUtil.graphics, shotResultImage, 7, 0, 7, 7, 0, pipX, hudPositions[38], 3);
    }
    if (resultB == 1) {
      GraphicsUtil.drawRegion(GraphicsUtil.graphics, shotResultImage, 0, 0, 7, 7, 0, pipX, hudPositions[37], 3);
      return;
    }
    if (resultB == 2) {
      GraphicsUtil.drawRegion(GraphicsUtil.graphics, shotResultImage, 7, 0, 7, 7, 0, pipX, hudPositions[37], 3);
    }
  }
}
