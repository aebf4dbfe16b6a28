import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {

  private static final int[] pairTable;

  private static final int pairCount;

  public static final int[][] animData;

  public static final int[][] itemTable;

  private static final int[] lookupTable;

  public static int inputState;

  public static int inputEvent;

  private static int tickCount;

  private static MIDlet midlet;

  public static Graphics graphics;

  public static boolean demoMode;

  public static String statusText;

  public static boolean debugMode;

  public static Image bannerImage;

  private static Image backIcon;

  private static Image bgImage;

  private static Image boardImage;

  private static Image cursorImageB;

  private static Image arrowImage3;

  private static Image cursorImageD;

  private static Image arrowImage4;

  private static Image arrowImageAlt;

  private static Image[] animImages;

  private static Image arrowImage5;

  private static Image buttonImage2;

  private static Image checkReset;

  private static Image ballImage;

  private static Image crowdImage;

  public static Image cursorImage;

  private static Image arrowImage;

  private static InputStream resourceStream;

  public static byte[] dataBuffer;

  public static byte[] dataBuffer2;

  public static int[] crcTable;

  public static int clockValue;

  public static short checksum;

  public static final int[][] levelInfo;

  private static String hintText;

  private static int dialogMask;

  private static final int[] labelIndices;

  private static final int[] kerningTable;

  public static String[] labels;

  private static Sprite currentPlayer;

  public static byte[] charMap;

  public static int fontHeight;

  private static int scrollX;

  private static int clipHeight;

  private static int bitDepth;

  private static int cameraY;

  private static short[] cellValues;

  private static byte[] boardFlags;

  private static boolean flagD;

  private static boolean gameOver;

  public static int[] commandTable;

  private static int selectedIndex;

  public static int currentScreen;

  public static int nextScreen;

  public static int pendingScreen;

  public static int backScreen;

  public static int competitionType;

  private static int levelCursor;

  private static String[] teamNames;

  private static int[] gridCells;

  public static int[][] slotTable;

  public static String[] fixtureNames;

  private static int gridRows;

  private static int bestScore;

  public static byte[] codeBytes;

  public static byte[] decodeTable;

  public static byte[] pixelCodes;

  private static int[] homeSquadOrder;

  public static int actionState;

  private static int cameraMode;

  private static int hintId;

  private static int barHeight;

  private static boolean autoPlay;

  private static int aiDelay;

  public static int currentItem;

  public static int dragDirection;

  public static int crowdLevel;

  public static Creature[] items;

  public static int frameCounter;

  private static final void updateHints(boolean match) {
    int oldFlags = clockValue;
    String text = "";

    // clockValue is a bitmask of earned awards. Each test checks that the bit is still clear and
    // then sets it, so each message is appended at most once.
    if ((clockValue & 131072) == 0 && GameSettings.cellCounts[GameSettings.playerSide] > GameSettings.cellCounts[1 - GameSettings.playerSide]) {
      clockValue |= 131072;
      text = new StringBuffer().append(text).append(labels[6]).append('|').toString();
    }

    if ((clockValue & 262144) == 0 && GameSettings.cellCounts[GameSettings.playerSide] - GameSettings.cellCounts[1 - GameSettings.playerSide] > 2) {
      clockValue |= 262144;
      text = new StringBuffer().append(text).append(labels[7]).append('|').toString();
    }

    if ((clockValue & 524288) == 0) {
      int run = 0;
      Creature lastObj = null;
      int n = GameSettings.objects.length;

      while (n-- > 0) {
        Creature obj;

        if ((obj = GameSettings.objects[n]) != null && obj.side == GameSettings.playerSide) {
          // The run counts repeats of the same object among the player's entries. Nulls and the
          // other side's entries are skipped without resetting it, so the award needs three equal
          // references seen in order.
          if (obj != lastObj) {
            run = 1;
            lastObj = obj;
          } else if (++run == 3) {
            clockValue |= 524288;
            text = new StringBuffer().append(text).append(labels[8]).append('|').toString();
            break;
          }
        }
      }
    }

    if (match) {
      boolean done = competitionType == 9
          ? (dialogMask > 5 ? cellValues[0] == cameraY - 3 : cellValues[0] == cameraY)
          : boardFlags[0] == 0;

      if (done) {
        if ((clockValue & 1048576) == 0) {
          clockValue |= 1048576;
          text = new StringBuffer().append(text).append(labels[10]).append('|').toString();
        }

        if ((clockValue & 65536) == 0 && itemTable[1][0] == 3) {
          clockValue |= 65536;
          text = new StringBuffer().append(text).append(labels[9]).append('|').toString();
        }

        // At most one branch of each else-if chain fires per call, so a single finish adds only
        // one team label.
        if (competitionType == 9) {
          if ((clockValue & 512) == 0 && dialogMask == 2) {
            clockValue |= 512;
            text = new StringBuffer().append(text).append(getTeamLabel(9, -1)).toString();
          } else if ((clockValue & 2048) == 0 && dialogMask == 1) {
            clockValue |= 2048;
            text = new StringBuffer().append(text).append(getTeamLabel(11, -1)).toString();
          } else if ((clockValue & 4096) == 0 && dialogMask == 4) {
            clockValue |= 4096;
            text = new StringBuffer().append(text).append(getTeamLabel(12, -1)).toString();
          } else if ((clockValue & 2) == 0 && dialogMask == 3) {
            clockValue |= 2;
            text = new StringBuffer().append(text).append(getTeamLabel(1, -1)).toString();
          } else if ((clockValue & 256) == 0 && dialogMask == 5) {
            clockValue |= 256;
            text = new StringBuffer().append(text).append(getTeamLabel(8, -1)).toString();
          } else if ((clockValue & 1024) == 0 && dialogMask == 6) {
            clockValue |= 1024;
            text = new StringBuffer().append(text).append(getTeamLabel(10, -1)).toString();
          } else if ((clockValue & 64) == 0 && dialogMask == 7) {
            clockValue |= 64;
            text = new StringBuffer().append(text).append(getTeamLabel(6, -1)).toString();
          } else if ((clockValue & 128) == 0 && dialogMask == 8) {
            clockValue |= 128;
            text = new StringBuffer().append(text).append(getTeamLabel(7, -1)).toString();
          }
        } else if (competitionType == 8) {
          if ((clockValue & 1) == 0 && dialogMask == 7) {
            clockValue |= 1;
            text = new StringBuffer().append(text).append(getTeamLabel(0, -1)).toString();
          } else if ((clockValue & 4) == 0 && dialogMask == 1) {
            clockValue |= 4;
            text = new StringBuffer().append(text).append(getTeamLabel(2, -1)).toString();
          } else if ((clockValue & 8) == 0 && dialogMask == 2) {
            clockValue |= 8;
            text = new StringBuffer().append(text).append(getTeamLabel(3, -1)).toString();
          } else if ((clockValue & 16) == 0 && dialogMask == 3) {
            clockValue |= 16;
            text = new StringBuffer().append(text).append(getTeamLabel(4, -1)).toString();
          } else if ((clockValue & 32) == 0 && dialogMask == 4) {
            clockValue |= 32;
            text = new StringBuffer().append(text).append(getTeamLabel(5, -1)).toString();
          }
        } else if ((clockValue & 32768) == 0 && dialogMask == 5) {
          clockValue |= 32768;
          text = new StringBuffer().append(text).append(getTeamLabel(15, -1)).toString();
        } else if ((clockValue & 24576) == 0 && dialogMask == 7) {
          clockValue |= 24576;
          text = new StringBuffer().append(text).append(getTeamLabel(13, 14)).toString();
        }

        // These lines shift the screen history one step (back, pending, next) and queue screen 49.
        // Changing the order would lose a screen.
        hintId = 42;
        backScreen = pendingScreen;
        pendingScreen = nextScreen;
        nextScreen = 49;
      }
    } else if (bitDepth == cameraY && competitionType == 10) {
      if (!flagD && (boardFlags[0] == 0 || boardFlags[1] == 0)) {
        gameOver = true;
        hintId = 42;
        backScreen = pendingScreen;
        pendingScreen = nextScreen;
        nextScreen = 49;
      } else if (flagD && (boardFlags[9] == 0 || boardFlags[8] == 0)) {
        gameOver = true;
        hintId = 290;
        backScreen = pendingScreen;
        pendingScreen = nextScreen;
        nextScreen = 49;
      }
    }

    // Config is saved only when some award bit changed in this call. The hint screen 50 is queued
    // only if screen 49 was not already queued above.
    if (clockValue != oldFlags) {
      saveConfig();
      hintText = new StringBuffer().append(labels[5]).append('|').append(text).toString();

      if (nextScreen != 49) {
        hintId = 42;
        backScreen = pendingScreen;
        pendingScreen = nextScreen;
        nextScreen = 50;
      }
    }
  }

  private static final int readUnsignedShort(int offset, int index) {
    // Offset points at a one-byte header, followed by big-endian 16-bit entries. For example,
    // offset 10 and index 2 read bytes 15 and 16.
    int pos = offset + 1 + (index << 1);
    return (dataBuffer[pos++] & 255) << 8 | dataBuffer[pos] & 255;
  }

  private static final void drawPanel(int y1, int y2) {
    int height;

    // Text taller than y2 gets a fixed panel and a clip two pixels shorter, so it scrolls.
    // Otherwise the panel fits the text plus 10, and 208 (the full screen height) keeps scrolling
    // off.
    if (barHeight > y2) {
      height = y2;
      clipHeight = y2 - 2;
    } else {
      height = barHeight + 10;
      clipHeight = 208;
    }

    graphics.setColor(13948852);
    graphics.fillRect(0, y1, 176, height);
    drawDivider(0, y1 + height, 176);
  }

  private static final void drawTitledPanel(int top, int bottom) {
    drawPanel(top, bottom);
    drawWrapped(labels[currentItem], '|', 88, aiDelay + 1, 17);
  }

  private static final void selectItem(int col, int row) {
    // kerningTable holds (start, count) pairs grouped four ints per col and two per row. For
    // example, col 2 and row 2 read indices 6 and 7. levelCursor is clamped to count - 1.
    int idx = (col - 1 << 2) + (row - 1 << 1);
    int limit = kerningTable[idx + 1];

    if (levelCursor >= limit) {
      levelCursor = limit - 1;
    }

    currentItem = kerningTable[idx] + levelCursor;
    barHeight = measureLines(labels[currentItem], '|');
    aiDelay = 71;
    cameraMode = 24;
  }

  private static final void setItem(int item, int top) {
    currentItem = item;
    barHeight = measureLines(labels[currentItem], '|');
    aiDelay = top;
    cameraMode = 24;
  }

  private static final void setItemAt(int index) {
    currentItem = itemTable[10][index];

    switch (currentItem) {
      // Item 155 reserves three text lines plus padding. Item 159 stacks three labels with 16
      // pixels between them.
      case 155 -> barHeight = 16 + fontHeight * 3;
      case 159 -> barHeight = measureLines(labels[159], '|') + 16
          + measureLines(labels[160], '|') + 16 + measureLines(labels[161], '|');
      default -> barHeight = measureLines(labels[currentItem], '|');
    }

    aiDelay = 40;
    cameraMode = 24;
  }

  /**
   * Only an exact single-bit mask maps to an icon. Combined bits or 0 return 0.
   */
  private static final int mapBitToIcon(int mask) {
    if (1 == mask) {
      return 230;
    }
    if (2 == mask) {
      return 227;
    }
    if (4 == mask) {
      return 233;
    }
    if (8 == mask) {
      return 229;
    }
    if (16 == mask) {
      return 234;
    }
    if (32 == mask) {
      return 232;
    }
    if (128 == mask) {
      return 235;
    }
    if (64 == mask) {
      return 228;
    }
    return 0;
  }

  /**
   * The groups are bit 0, bits 1-2, bits 3-5 and bits 6-7, tested lowest first. An empty mask also
   * returns 0, the same as bit 0.
   */
  private static final int firstBitGroup(int mask) {
    if ((mask & 1) != 0) {
      return 0;
    } else if ((mask & 6) != 0) {
      return 1;
    } else if ((mask & 56) != 0) {
      return 2;
    } else {
      return (mask & 192) != 0 ? 3 : 0;
    }
  }

  public static final void swapSlots(int slotA, int slotB) {
    Creature tmp = items[slotA];
    // Angle records a creature's slot index, so each creature gets the index it is about to move
    // to. Both slots must hold a creature.
    items[slotA].angle = slotB;
    items[slotB].angle = slotA;
    items[slotA] = items[slotB];
    items[slotB] = tmp;
  }

  private static final void loadButtonLabel(boolean unlocked) {
    int flag = 0;
    // Data is read from "/k" between openResource and clearBuffers, so images must be loaded
    // before the buffers are cleared.
    openResource("/k");

    if (competitionType == 8) {
      switch (dialogMask) {
        case 7:
          arrowImage = loadImage(6467, 950);

          if (unlocked) {
            hintId = 36;
          } else {
            hintId = 205;
          }

          flag = 1;
          break;

        default:
          arrowImage = loadImage(5510, 957);

          switch (dialogMask) {
            case 1:
              if (unlocked) {
                hintId = 25;
              } else {
                hintId = 174;
              }

              flag = 2;
              break;

            case 2:
              if (unlocked) {
                hintId = 30;
              } else {
                hintId = 176;
              }

              flag = 4;
              break;

            case 3:
              if (unlocked) {
                hintId = 33;
              } else {
                hintId = 177;
              }

              flag = 8;
              break;

            case 4:
              if (unlocked) {
                hintId = 38;
              } else {
                hintId = 179;
              }

              flag = 16;
              break;
          }

      }
    } else if (competitionType == 10) {
      if (gameOver) {
        if (!flagD) {
          arrowImage = loadImage(8302, 741);
        }
      } else {
        switch (dialogMask) {
          case 7:
            arrowImage = loadImage(9043, 1016);
            flag = 8192;

            if (unlocked) {
              hintId = 35;
            } else {
              hintId = 275;
            }

            break;

          default:
            arrowImage = loadImage(7417, 885);
            flag = 16384;

            if (unlocked) {
              hintId = 34;
            } else {
              hintId = 272;
            }

        }
      }
    } else {
      switch (dialogMask) {
        case 5:
          arrowImage = loadImage(10981, 554);

          if (unlocked) {
            hintId = 27;
          } else {
            hintId = 93;
          }

          flag = 256;
          break;

        case 6:
          arrowImage = loadImage(10059, 922);

          if (unlocked) {
            hintId = 26;
          } else {
            hintId = 92;
          }

          flag = 128;
          break;

        case 7:
          arrowImage = loadImage(11535, 674);

          if (unlocked) {
            hintId = 31;
          } else {
            hintId = 101;
          }

          flag = 32;
          break;

        case 8:
          arrowImage = loadImage(12209, 855);

          if (unlocked) {
            hintId = 28;
          } else {
            hintId = 100;
          }

          flag = 64;
          break;

        default:
          arrowImage = loadImage(13064, 655);

          switch (dialogMask) {
            case 1:
              if (unlocked) {
                hintId = 24;
              } else {
                hintId = 91;
              }

              flag = 512;
              break;

            case 2:
              if (unlocked) {
                hintId = 29;
              } else {
                hintId = 94;
              }

              flag = 1024;
              break;

            case 3:
              if (unlocked) {
                hintId = 32;
              } else {
                hintId = 95;
              }

              flag = 2048;
              break;

            case 4:
              if (unlocked) {
                hintId = 37;
              } else {
                hintId = 96;
              }

              flag = 4096;
          }
      }
    }

    if (unlocked) {
      // The bit is recorded only when unlocked. loadLevelImage later tests bit levelCursor of
      // checksum to choose between the level's own image and the default one.
      checksum |= flag;
    }

    clearBuffers();
  }

  private static final void chooseHintId() {
    switch (competitionType) {
      case 8:
        hintId = 180;
        break;

      case 9:
        hintId = 98;
        break;

      case 10:
        hintId = 271;
        break;

      default:
        hintId = 200;
    }
  }

  private static final int typeIndex() {
    switch (dialogMask) {
      case 5:
        return 1;

      case 6:
        return 0;

      case 7:
        return 2;

      case 8:
        return 3;

      default:
        return 4;
    }
  }

  private static final void buildCommandTable() {
    int[] src;
    int len;

    if (competitionType == 34) {
      if (!autoPlay) {
        src = animData[18];
        len = src.length;
        // The array is sized for exactly one triple whose first value is 256. If animData[18] held
        // none, the copy loop would run past the end.
        commandTable = new int[len - 3];
        int out = 0;

        for (int i = 0; i < len; i += 3) {
          if (src[i] != 256) {
            commandTable[out] = src[i];
            commandTable[out + 1] = src[i + 1];
            commandTable[out + 2] = src[i + 2];
            out += 3;
          }
        }
      } else {
        // This shares the animData[18] array itself, so writes to commandTable change it.
        commandTable = animData[18];
      }
    } else if (competitionType == 35) {
      src = animData[18];
      len = src.length;
      // The array is sized for exactly five dropped triples, one per excluded first value below.
      commandTable = new int[len - 15];
      int out = 0;

      for (int i = 0; i < len; i += 3) {
        if (src[i] != 218 && src[i] != 152 && src[i] != 12 && src[i] != 256 && src[i] != 238) {
          commandTable[out] = src[i];
          commandTable[out + 1] = src[i + 1];
          commandTable[out + 2] = src[i + 2];
          out += 3;
        }
      }
    } else {
      commandTable = animData[17];
    }

    layoutList(-1, 4);
  }

  private static final void drawGrid(int count, int sx, int cols) {
    int rowSpan = 41;
    int gridTop = 80;
    int gridHeight = gridRows * rowSpan;
    graphics.setColor(13948852);
    graphics.fillRect(0, gridTop, 176, gridHeight);

    for (int i = 0; i < count; i++) {
      int cellX = sx + 7 + rowSpan * (i % cols);
      int cellY = gridTop + 4 + rowSpan * (i / cols);

      if (selectedIndex == i) {
        graphics.setColor(12320768);
        graphics.drawRect(cellX - 3, cellY - 3, 32, 37);
        graphics.setColor(16725525);
        graphics.drawRect(cellX - 2, cellY - 2, 30, 35);
      }

      drawPortrait(cellX, cellY, bestScore + i);
    }

    int panelY = gridTop + gridHeight;
    drawFrame(0, panelY, 20, 176, 3);
    // labelIndices holds pairs, and the second entry of each pair is the label for that portrait.
    int labelId = labelIndices[(bestScore + selectedIndex << 1) + 1];

    if (dialogMask != -1) {
      switch (labelId) {
        case 178 -> labelId = 179;
        case 175 -> labelId = 176;
      }
    }

    drawText(labels[labelId], 88, panelY + 10, 3);
    // The clip shows only the left 6x9 half of arrowImage5 and is then restored to the full
    // 176x208 screen.
    graphics.setClip(32, panelY + 6, 6, 9);
    graphics.drawImage(arrowImage5, 26, panelY + 6, 20);
    graphics.setClip(0, 0, 176, 208);
    drawRegionAligned(graphics, arrowImage5, 6, 0, 6, 9, 2, 138, panelY + 6, 20);
  }

  private static final Image buildSlotEntry(int target, int source) {
    slotTable[target] = new int[5];

    for (int k = 0; k < 5; k++) {
      // gridCells stores five ints per team, and teamNames stores two strings per team.
      slotTable[target][k] = gridCells[source * 5 + k];
    }

    fixtureNames[target << 1] = teamNames[source << 1];
    fixtureNames[(target << 1) + 1] = teamNames[(source << 1) + 1];
    return createFramed(crowdImage, slotTable[target][1], 16, 10, 9);
  }

  // Copies one frame of a vertical strip into a new image with a black border.
  public static final Image createFramed(Image image, int frame, int width, int height, int frameHeight) {
    // The extra pixel is needed because drawRect(0, 0, width, height) covers width + 1 by height +
    // 1 pixels.
    Image image2 = Image.createImage(width + 1, height + 1);
    Graphics graphics;
    (graphics = image2.getGraphics()).drawImage(image, 1, 1 + frame * -frameHeight, 20);
    graphics.setColor(0);
    graphics.drawRect(0, 0, width, height);
    return image2;
  }

  public static final void loadCodeTables() {
    openResource("/r");
    loadIndexData(0, 808);
    closeStream();
    byte spare = 0;
    decodeTable = new byte[20];
    codeBytes = new byte[30];
    int pos = 0;
    int phase = 0;
    int idx = 0;

    // Each entry is three code bytes followed by a count byte.
    while (idx < 10) {
      if (phase == 0) {
        int base = idx * 3;
        codeBytes[base++] = dataBuffer[pos++];
        codeBytes[base++] = dataBuffer[pos++];
        codeBytes[base] = dataBuffer[pos++];
        phase = 1;
        continue;
      }

      decodeTable[idx] = dataBuffer[pos++];
      // The upper half of decodeTable holds running start offsets, so a group's codes begin at
      // decodeTable[idx + 10]. For example, counts 2, 3, 4 give starts 0, 2, 5.
      decodeTable[idx + 10] = spare;
      spare += decodeTable[idx];
      idx++;
      phase = 0;
    }

    // Each code set occupies 32 bytes of pixelCodes, so the total is the summed counts times 32.
    pixelCodes = new byte[spare * 32];

    for (int k = 0; k != pixelCodes.length; k++) {
      pixelCodes[k] = dataBuffer[pos++];
    }

    clearBuffers();
  }

  private static final void fillTable(int set, int[] table) {
    int tableIdx = 0;
    // The layout is a three-value header followed by ten triples, 33 ints in all. Only 30 of the
    // set's 32 bytes are read.
    table[tableIdx++] = -34;
    table[tableIdx++] = 0;
    table[tableIdx++] = 1;
    int src = set * 32;

    for (int k = 1; k < 11; k++) {
      // Multiplying by 37 and adding 64 before >> 7 scales by 37/128, rounded to nearest. For
      // example, code 10 gives (370 + 64) >> 7 = 3, and the next line gives (240 + 64) >> 7 = 2.
      table[tableIdx++] = pixelCodes[src++] * 37 + 64 >> 7;
      table[tableIdx++] = pixelCodes[src++] * 24 + 64 >> 7;
      // The third value of each triple is a single-bit mask built from the code.
      table[tableIdx++] = 1 << pixelCodes[src++];
    }
  }

  private static final int[] expandSlot(int slot) {
    int[] table = new int[33];
    fillTable(decodeIndex(slotTable[slot][2]), table);
    return table;
  }

  private static final void selectLabel(int item, int y) {
    currentItem = item;
    barHeight = measureLines(labels[currentItem], '|');
    aiDelay = y + 2;
    cameraMode = 24;
  }

  private static final void scrollLabel() {
    // Scrolling only happens when the text is taller than the clip. It waits cameraMode ticks (24
    // after a select) and moves one pixel every second frame. Once the text has fully left the
    // top, it restarts from the bottom of the clip.
    if (barHeight > clipHeight) {
      if (cameraMode == 0) {
        if (frameCounter % 2 == 0) {
          --aiDelay;
        }

        if (aiDelay + barHeight < scrollX + 1) {
          aiDelay = scrollX + clipHeight;
        }
      } else {
        --cameraMode;
      }
    }
  }

  // Maps a packed code to its entry in the pixel code table.
  public static final int decodeIndex(int index) {
    // Bit 4096 picks between two packings. When it is set, the group is bits 8-11 and the member
    // is bits 6-7; otherwise the group is bits 2-5 and the member is bits 0-1. The result is the
    // group's start offset (decodeTable[10 + group]) plus the member. For example, 9 has bit 4096
    // clear, so group 2, member 1, giving decodeTable[12] + 1.
    return (index & 4096) != 0 ? decodeTable[((index & 3840) >> 8) + 10] + ((index
        & 192) >> 6) : decodeTable[((index & 60) >> 2) + 10] + (index & 3);
  }

  private static final void refreshSquad() {
    // The home squad order is rebuilt only while screen 48, 49 or 50 is showing.
    if (currentScreen == 48 || currentScreen == 50 || currentScreen == 49) {
      prepareSquads(false);
      homeSquadOrder = expandSlot(0);
    }
  }

  private static void loadLevelImage() {
    openResource("/k");

    // Bit levelCursor of checksum marks that level as unlocked.
    if ((checksum & 1 << levelCursor) != 0) {
      arrowImage = loadImage(levelInfo[levelCursor][0], levelInfo[levelCursor][1]);
    } else {
      arrowImage = loadImage(13719, 216);
    }

    clearBuffers();
  }

  private static final void buildOptionList() {
    selectedIndex = 0;
    int[] options = itemTable[2];
    int count = options.length - 1;
    commandTable = new int[count * 3];

    for (int i = 0; i < count; i++) {
      int base = i * 3;
      commandTable[base] = options[1 + i];
      commandTable[base + 1] = 0;
      commandTable[base + 2] = -1;
    }

    layoutList(-1, 1);
    crowdLevel = 209;
    dragDirection = -1;
  }

  private static final void handleActionState() {
    drawSplash();
    drawTitle(258);
    drawItemList();
    drawMenuButtons(false);

    if (actionState == 1) {
      // Slot 0 of itemTable[2] stores the chosen option plus one, and the options themselves start
      // at index 1.
      itemTable[2][0] = selectedIndex + 1;
      setState(4);
    } else {
      handleInput();
    }
  }

  private static final void checkExit() {
    // A stored value of 1 means the first option is chosen, and no change is applied.
    if (itemTable[2][0] != 1) {
      SoundMidlet.applyOption();
    }
  }

  // Fills map so that map[value] is the position of value in the loaded data, -1 where absent.
  private static final void buildReverseMap(byte[] map, int offset, int count) {
    loadIndexData(offset, count);

    for (int i = 0; i < map.length; i++) {
      map[i] = -1;
    }

    for (int i = 0; i < count; i++) {
      // Bytes are read unsigned, so map needs 256 entries. If a value repeats, its last position
      // wins.
      map[dataBuffer[i] & 255] = (byte) i;
    }
  }

  public static final void setFont(Sprite font, byte[] map) {
    currentPlayer = font;
    charMap = map;
    fontHeight = font.frameHeight(0, 0);
  }

  public static final int charWidth(char c) {
    return currentPlayer.frameWidth(0, charMap[c]);
  }

  // Spaces and line breaks count 4 pixels; unmapped characters use the glyph of index 90.
  public static final int stringWidth(String text) {
    if (text == null) {
      return 0;
    }

    int length;

    if ((length = text.length()) == 0) {
      return 0;
    }

    char[] chars = new char[length];
    text.getChars(0, length, chars, 0);
    int width = 0;
    int i = length;

    while (i-- > 0) {
      char c;

      if ((c = chars[i]) != ' ' && c != '|') {
        byte glyph;

        if ((glyph = charMap[c]) == -1) {
          glyph = charMap[90];
        }

        width += currentPlayer.frameWidth(0, glyph);
        continue;
      }

      width += 4;
    }

    // Each character after the first subtracts one pixel, so glyphs overlap by one. For example,
    // glyphs 5 and 6 wide give 11 - 1 = 10.
    return width + (length - 1) * -1;
  }

}
