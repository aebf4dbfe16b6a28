import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
  implements Runnable
{
  private static final int[] lookupTable;
  public static final int[][] itemTable;
  private static final int[] offsetTable;
  public static int selectedSlot;
  public static int currentItem;
  public static Graphics graphics;
  private static Image backImage;
  private static Image[] animFrames;
  private static Image frameImage;
  public static Image backgroundImage;
  private static Image badgeImage;
  private static Image overlayImage;
  public static byte[] dataBuffer;
  public static byte gameState;
  public static short stateTimer;
  public static final int[][] gridTable;
  public static byte menuState;
  private static int dialogMask;
  public static String[] labels;
  public static Panel panel;
  private static int bitDepth;
  private static int totalRounds;
  private static int subType;
  private static int lastAction;
  private static int animFrame;
  private static int[] cellInfo;
  private static int animTick2;
  private static short[] cellValues;
  private static byte[] boardFlags;
  private static byte[] musicBytes;
  private static int animFrame2;
  private static boolean flagA;
  private static boolean compactMode;
  private static boolean confirmPending;
  private static int[] fadeTable;
  private static boolean flagD;
  // packed entries: bits 0-3 kind, bits 4-19 team code, bits 20-22 state, bits 23+ counter
  private static int[] edgeList;
  public static int appMode;
  private static String[] teamNames;
  public static int[][] slotTable;
  public static byte[] pixelCodes;
  public static int selectedTeam;
  public static int cursorX;
  public static int cursorY;
  public static int scrollOffset;
  public static int menuIndex;
  public static int frameCounter;
  public static int keyState;
  public static Creature[] items;

  /**
   * Reads only the first two bytes of the record chosen by appMode: byte 0's high nibble into
   * lastAction and low nibble into subType, then byte 1 into bitDepth.
   */
  private static final void readHeader()
  {
    byte[] record;
    if (appMode == 9)
      record = loadRecord("cup");
    else if (appMode == 8)
      record = loadRecord("lg");
    else
      record = loadRecord("ml");

    lastAction = (byte)((record[0] & 0xF0) >> 4);
    subType = record[0] & 0xF;
    bitDepth = record[1] & 0xFF;

    // In mode 9, a lastAction outside 1 to 8 leaves animFrame at its previous value. The other
    // modes always assign one.
    if (appMode == 9) {
      if (lastAction == 1)
        animFrame = 91;

      if (lastAction == 2)
        animFrame = 94;

      if (lastAction == 3)
        animFrame = 95;

      if (lastAction == 4)
        animFrame = 96;

      if (lastAction == 5)
        animFrame = 93;

      if (lastAction == 6)
        animFrame = 92;

      if (lastAction == 7)
        animFrame = 101;

      if (lastAction == 8)
        animFrame = 100;
    }
    else if (appMode == 8) {
      if (lastAction == 1)
        animFrame = 174;

      else if (lastAction == 2)
        animFrame = 175;

      else if (lastAction == 3)
        animFrame = 177;

      else if (lastAction == 4)
        animFrame = 178;

      else
        animFrame = 275;
    }
    else if (lastAction == 7)
      animFrame = 275;

    else
      animFrame = 272;
  }

  /**
   * The record holds byte 0's nibbles, bitDepth, two bytes per team, a mode-specific block, then
   * the edge list. writeState and writeOrder produce the mode-specific blocks.
   */
  private static final void loadLevel()
  {
    int pos = 0;
    byte[] record;
    if (appMode == 9)
      record = loadRecord("cup");
    else if (appMode == 8)
      record = loadRecord("lg");
    else
      record = loadRecord("ml");

    // both nibbles of the first byte are read before moving on
    dialogMask = (record[pos] & 0xF0) >> 4;
    itemTable[1][0] = (record[(pos++)] & 0xF);
    bitDepth = (record[(pos++)] & 0xFF);

    initCompetition();
    // dataBuffer must be loaded from "/o" before the team codes below index into it.
    openResource("/o");
    loadIndexData(0, 23037);
    closeStream();

    teamNames = new String[animTick2];
    for (int team = 0; animTick2 != team; team++) {
      // Each team code is two big-endian bytes. cellInfo keeps three ints per team: the code,
      // dataBuffer[code], and a 24-bit value from dataBuffer[code + 113] to [code + 115].
      int code = (record[(pos++)] & 0xFF) << 8 | record[(pos++)] & 0xFF;
      cellInfo[(team * 3)] = code;
      cellInfo[(team * 3 + 1)] = dataBuffer[code];
      cellInfo[(team * 3 + 2)] = ((dataBuffer[(code + 113)] & 0xFF) << 16 | (dataBuffer[(code + 113 + 1)] & 0xFF) << 8 | dataBuffer[(code + 113 + 2)] & 0xFF);

      teamNames[team] = readTeamName(code);
    }
    loadTeam(0, cellInfo[0]);
    clearBuffers();

    if (appMode == 9) {
      // A marker byte of 15 selects the full table from readCells. Any other marker is followed by
      // one byte per team.
      if (record[(pos++)] != 15) {
        compactMode = false;
        for (int team = 0; animTick2 != team; team++)
          cellValues[(team << 1)] = ((short)(record[(pos++)] & 0xFF));
      }
      else {
        compactMode = true;
        pos = readCells(record, pos);
      }
    }
    else {
      if (appMode != 8) {
        for (int team = 0; animTick2 != team; team++)
          fadeTable[team] = ((record[(pos++)] & 0xFF) << 8 | record[(pos++)] & 0xFF);

        // flagD is set here but not cleared, so an earlier true carries over when the marker is
        // absent.
        if (record[(pos++)] == 15) {
          flagD = true;
        }
      }
      pos = readCells(record, pos);
    }

    int edgeCount;
    // A count of zero leaves edgeList as it was. Otherwise each entry is four big-endian bytes.
    if ((edgeCount = record[(pos++)] & 0xFF) != 0) {
      edgeList = new int[edgeCount];
      for (int i = 0; edgeCount != i; i++) {
        edgeList[i] = ((record[(pos++)] & 0xFF) << 24 | (record[(pos++)] & 0xFF) << 16 | (record[(pos++)] & 0xFF) << 8 | record[(pos++)] & 0xFF);
      }
    }

    if ((appMode == 9) && (compactMode)) {
      int groups = animTick2 >> 2;
      for (int group = 0; groups != group; group++) {
        int start;
        selectOrder(start = group << 2, start + 4);
      }
    }
    else if ((appMode == 8) || (appMode == 10)) {
      selectOrder(0, animTick2);
      flagA = false;
    }
  }

  /**
   * count must be at least 2 so the first four bytes from buildSequence(2) fit. With count 5 the
   * table has 10 bytes but only two blocks are filled, so the last two bytes stay zero.
   */
  private static final byte[] buildPairTable(int count)
  {
    int pairs = count >> 1;
    byte[] table = new byte[count << 1];
    Object spare = null;
    System.arraycopy(buildSequence(2), 0, table, 0, 4);
    // every further block of four repeats the first one shifted by its offset
    int pair = 1;
    while (pairs != pair) {
      int k = 0;
      while (4 != k) {
        table[((pair << 2) + k)] = ((byte)(table[k] + (pair << 2)));
        k++;
      }
      pair++;
    }
    return table;
  }

  private static final int computeStepCount() {
    int steps;
    if (compactMode) {
      animFrame2 = animTick2 >> 1;
      return -1;
    }

    // Precedence makes 1 << bitDepth + 1 shift by bitDepth + 1. Example: totalRounds 4, bitDepth 1
    // and dialogMask 0 give shift 2, steps 4 and animFrame2 4.
    int shift = totalRounds - bitDepth - 1;
    if (dialogMask < 6)
      steps = (1 << bitDepth + 1);
    else
      steps = (1 << bitDepth - 3 + 1);
    // The byte cast keeps 1 << shift positive only for shift up to 6.
    animFrame2 = ((byte)(1 << shift));
    return steps;
  }

  /**
   * Scans whole groups of groupSize teams for a first cell equal to target, or at least target
   * while confirmPending. Matches must fill exactly animFrame2 * 2 slots at a group boundary.
   */
  private static final byte[] collectMatching(int groupSize) {
    byte[] result = new byte[animFrame2 << 1];
    int target;
    if (dialogMask > 5)
      target = bitDepth - 3;
    else
      target = bitDepth;
    int base = 0; int found = 0;
    while (result.length != found) {
      for (int k = 0; groupSize != k; k++) {
        int team = base + k;
        if ((!confirmPending) && (cellValues[(team << 1)] == target) || (confirmPending) && (cellValues[(team << 1)] >= target)) {
          result[(found++)] = ((byte)team);
        }
      }
      base += groupSize;
    }
    return result;
  }

  /**
   * Returns false with no change unless boardFlags[0] or boardFlags[1] is zero. The zero one fixes
   * offset.
   */
  private static final boolean compactCells() {
    int offset;
    if (boardFlags[0] == 0)
      offset = 0;
    else if (boardFlags[1] == 0)
      offset = 1;
    else {
      return false;
    }
    itemTable[12][0] = 1;

    int[] order = new int[animTick2 >> 1];
    int pos = 0;

    // Each block of eight flags yields four teams. With offset 0, block 0 puts flags 0 and 5 in
    // the first half and flags 1 and 4 in the second, so animTick2 is expected to be a multiple of
    // 8.
    for (int group = 0; group < animTick2; group += 8) {
      order[(pos)] = boardFlags[(group + offset)];
      order[(pos + 1)] = boardFlags[(group + 5 - offset)];
      order[(pos + (order.length >> 1))] = boardFlags[(group + 1 - offset)];
      order[(pos + (order.length >> 1) + 1)] = boardFlags[(group + 4 + offset)];
      pos += 2;
    }

    String[] names = new String[order.length];
    int[] info = new int[order.length * 3];
    pos = 0;

    for (int i = 0; i < order.length; i++) {
      int team = order[i];
      names[i] = teamNames[team];
      int source = team * 3;
      info[(pos++)] = cellInfo[(source++)];
      info[(pos++)] = cellInfo[(source++)];
      info[(pos++)] = cellInfo[(source++)];
    }
    teamNames = names;
    cellInfo = info;

    // The team count halves and cellValues is reallocated at two shorts per team, dropping all
    // earlier results.
    animTick2 = order.length;
    cellValues = new short[animTick2 << 1];
    compactMode = false;
    return true;
  }

  private static final void calculateCosts() {
    // Pair 0 is team 0 against team musicBytes[1], filled from GameSettings, so the loop below
    // starts at pair 1.
    cellValues[1] = ((short)GameSettings.cellCounts[0]);
    cellValues[((musicBytes[1] << 1) + 1)] = ((short)GameSettings.cellCounts[1]);

    // When bit 0 of flags2 is clear, team 0 gets the win. When it is set, the other side gets it
    // and confirmPending is raised.
    if ((GameSettings.flags2 & 0x1) == 0) {
      cellValues[0] = ((short)(cellValues[0] + 1));
    }
    else {
      cellValues[(musicBytes[1] << 1)] = ((short)(cellValues[(musicBytes[1] << 1)] + 1));
      confirmPending = true;
    }

    buildEdgeList();

    int match = 1;

    while (animFrame2 != match) {
      int first = musicBytes[(match << 1)];
      int second = musicBytes[((match << 1) + 1)];

      int[] result = decodeMatch(first, second);

      cellValues[((first << 1) + 1)] = ((short)result[0]);
      cellValues[((second << 1) + 1)] = ((short)result[1]);

      // A draw counts as a win for the second team.
      if (result[0] > result[1])
        cellValues[(first << 1)] = ((short)(cellValues[(first << 1)] + 1));
      else {
        cellValues[(second << 1)] = ((short)(cellValues[(second << 1)] + 1));
      }

      addEdges(result, first, second);
      match++;
    }

    if (!confirmPending) {
      bitDepth += 1;
    }

    sortEdges();
    pruneEdges(false);
  }

  /**
   * Mirrors the mode 9 block of loadLevel: marker 15 then the full table, or 0 then one byte per
   * team.
   */
  private static final int writeState(byte[] data, int pos)
  {
    if (compactMode) {
      data[(pos++)] = 15;
      return writeCells(data, pos);
    }

    data[(pos++)] = 0;

    for (int team = 0; animTick2 != team; team++) {
      data[(pos++)] = ((byte)cellValues[(team << 1)]);
    }
    return pos;
  }

  /**
   * Draws one level per point in cellValues[index * 2]. Bit level of index picks the direction, up
   * when set. Index 2 goes down at level 0, then up at level 1. The step doubles per level, and
   * levels at or past depth draw a 29-pixel bar.
   */
  private static final void drawBar(int x, int y, int step, int index, int depth, boolean mirrored)
  {
    int count;
    if ((count = cellValues[(index << 1)]) > 0) {
      graphics.setColor(16711680);
      for (int level = 0; level < count; level++)
        if (level >= depth) {
          if (!mirrored) {
            graphics.fillRect(x, y, 29, 1);
          } else {
            graphics.fillRect(x - 29, y, 29, 1);
          }
        }
        else
        {
          if (mirrored) {
            x -= 7;
          }

          graphics.fillRect(x, y, 7, 1);

          if (!mirrored) {
            x += 7;
          }
          if ((index & 1 << level) != 0) {
            graphics.drawLine(x, y, x, y - step);
            y -= step;
          }
          else {
            graphics.drawLine(x, y, x, y + step);
            y += step;
          }

          step <<= 1;
        }
    }
  }

  /**
   * Recurses until depth, with span 88, 44, 22 and so on. Leaves get indices 0 to 2^depth - 1 top
   * to bottom, and the mirrored side adds 2^depth so its teams follow.
   */
  private static final void drawNode(int x, int y, int index, int level, int depth, boolean mirrored) {
    int span = 88 >> level; int top = y - (span >> 1); int bottom = y + (span >> 1);

    graphics.setColor(4868927);
    graphics.drawLine(x, top, x, bottom);
    if (!mirrored)
      x -= 7;
    graphics.fillRect(x, top, 7, 1);
    graphics.fillRect(x, bottom, 7, 1);
    if (mirrored)
      x += 7;
    index <<= 1;

    if (++level >= depth)
    {
      if (mirrored) {
        index += (1 << depth);
      }
      drawBar(x, top, span >> 1, index, depth, mirrored);
      drawBar(x, bottom, span >> 1, index + 1, depth, mirrored);
      if (!mirrored)
        x -= 16;
      drawPointer(x, top - 5, cellInfo[(index * 3 + 1)]);
      drawPointer(x, bottom - 5, cellInfo[((index + 1) * 3 + 1)]);
    }
    else {
      drawNode(x, top, index, level, depth, mirrored);
      drawNode(x, bottom, index + 1, level, depth, mirrored);
    }
  }

  private static final void setDefaultCount()
  {
    if (appMode == 8)
      animFrame2 = 10;
    else
      animFrame2 = 5;
  }

  /**
   * Builds forward and backward runs continuing from bitDepth + 1 and wrapping from 2 * count back
   * to 1, then interleaves them. Example: count 2 with bitDepth 0 gives 0, 3, 1, 2. The wrap uses
   * equality, so bitDepth + 1 must stay below 2 * count.
   */
  private static final byte[] buildSequence(int count)
  {
    byte current;
    int i;
    byte[] forward = new byte[count];
    byte[] backward = new byte[count];
    byte[] result = new byte[count << 1];
    byte next = (byte)(bitDepth + 1);
    forward[0] = 0;
    i = 1;
    while (i < count) {
      current = next;
      forward[(i)] = current;
      next += 1;
      if (next == count << 1) {
        next = 1;
      }
      i++;
    }
    i = count;
    while (i-- > 0) {
      current = next;
      backward[i] = current;
      next += 1;
      if (next == count << 1) {
        next = 1;
      }
    }
    i = 0;
    while (i < count) {
      int pos = i << 1;
      result[pos] = forward[i];
      result[pos+1] = backward[i];
      i++;
    }
    return result;
  }

  /**
   * Six bytes per team are read: wins, draws, then two bytes each for scored and conceded. The
   * eight shorts per team hold 0 points, 1 wins, 2 draws, 3 losses, 4 scored, 5 conceded and 6
   * difference. Example: bitDepth 10 with 4 wins and 3 draws gives 3 losses and 15 points.
   */
  private static final int readCells(byte[] data, int pos)
  {
    int team = 0;
    while (team < animTick2) {
      short wins = ((short)(data[(pos++)] & 0xFF));
      short draws =((short)(data[(pos++)] & 0xFF));
      // Two-byte values above 32767 turn negative in the short.
      short scored = ((short)((data[(pos++)] & 0xFF) << 8 | data[(pos++)] & 0xFF));
      short conceded = ((short)((data[(pos++)]& 0xFF) << 8 | data[(pos++)] & 0xFF));

      int slot = team << 3;
      cellValues[(slot + 1)] = wins;
      cellValues[(slot + 2)] = draws;
      cellValues[(slot + 4)] = scored;
      cellValues[(slot + 5)] = conceded;

      cellValues[(slot + 3)] = ((short)(bitDepth - wins - draws));
      cellValues[slot] = ((short)(3 * wins + draws));
      cellValues[(slot + 6)] = ((short)(scored - conceded));
      team++;
    }
    return pos;
  }

  /**
   * Only stored fields are written, and readCells recomputes the rest. Wins and draws are cut to
   * one byte.
   */
  private static final int writeCells(byte[] data, int pos) {
    for (int team = 0; team < animTick2; team++) {
      int slot = team << 3;
      data[(pos++)] = (byte)cellValues[(slot + 1)];
      data[(pos++)] = (byte)cellValues[(slot + 2)];
      short s = cellValues[(slot + 4)];
      data[(pos++)] = (byte)(s >> 8);
      data[(pos++)] = (byte)(s & 0xFF);
      s= cellValues[(slot + 5)];
      data[(pos++)] = (byte)(s >> 8);
      data[(pos++)] = (byte)(s & 0xFF);
    }
    return pos;
  }

  /**
   * Returns true with no change only when flagD is set and boardFlags[0] is zero. Otherwise chosen
   * teams swap codes with fadeTable, and results and edges are reset.
   */
  private static final boolean toggleInversion() {
    if ((!flagD) || (0 != boardFlags[0])) {
      int offset;
      if (flagD)
        offset = 8;
      else {
        offset = 0;
      }
      byte first = boardFlags[offset];
      byte second = boardFlags[(offset + 1)];

      boolean invert;
      if ((invert = (0 == first) || (0 == second))) {
        flagD = (!flagD);
      }

      openResource("/o");
      loadIndexData(0, 23037);
      closeStream();

      int index = 0;
      for (int team = 0; team < animTick2; team++) {
        // The old code goes into fadeTable, so a second swap restores it.
        int previous = cellInfo[(index)];
        if (invert ^ ((first == team) || (second == team))) {
          int code = fadeTable[team];
          cellInfo[(index++)] = code;
          cellInfo[(index++)] = dataBuffer[code];
          cellInfo[(index++)] = ((dataBuffer[(code + 113)] & 0xFF) << 16 | (dataBuffer[(code + 113 + 1)] & 0xFF) << 8 | dataBuffer[(code + 113 + 2)] & 0xFF);

          teamNames[team] = readTeamName(code);
          fadeTable[team] = previous;
        }
        else {
          index += 3;
        }
        boardFlags[team] = (byte)team;
      }
      clearBuffers();
      bitDepth = 0;
      cellValues = new short[80];
      edgeList = null;
      return false;
    }
    else {
      return true;
    }
  }

  /**
   * Mirrors the block loadLevel reads when appMode is neither 8 nor 9.
   */
  private static final int writeOrder(byte[] data, int pos) {
    for (int team = 0; team != animTick2; team++) {
      data[(pos++)] = ((byte)(fadeTable[team] >> 8));
      data[(pos++)] = ((byte)fadeTable[team]);
    }
    if (flagD)
      data[(pos++)] = 15;
    else
      data[(pos++)] = 0;
    return writeCells(data, pos);
  }

  /**
   * A nonzero state of the team in cellInfo[0] goes to the first creature of the same kind,
   * searching from slot 15 down. State bit 2, or both low bits, marks it dead.
   */
  private static final void markEdges() {
    if (edgeList == null) {
      return;
    }
    int teamCode = cellInfo[0];
    for (int e = edgeList.length; 0 <= --e;) {
      int edge;
      if (((edge = edgeList[e]) & 0xFFFF0) >> 4 == teamCode) {
        byte state = (byte)((edge & 0x700000) >> 20);
        if (0 != state) {
          int kind = edge & 0xF;
          for (int slot = 16; 0 <= --slot;) {
            Creature creature;
            if (kind == (creature = items[slot]).kind) {
              creature.weapon = state;
              if (((state & 4) == 4) || ((state & 3) == 3)) {
                creature.dead = true;
              }
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Each dead slot from 0 to 10 swaps with a living reserve from 11 to 15, widening the match each
   * pass. The slot stays if none matches.
   */
  private static final void assignPositions() {
    markEdges();
    int base = levelOffset(selectedTeam) * 32;
    for (int slot = 0; slot < 11; slot++)
      if (items[slot].dead) {
        int mask = 0;
        // try the exact position first, then its line, then anyone
        for (int pass = 0; pass < 3; pass++) {
          if (pass == 0) {
            if (slot == 0)
              mask = 1;
            else
              mask = 1 << pixelCodes[(base + slot * 3 - 1)];
          }
          else if (pass == 1) {
            // Widens to the bit group holding the exact bit: 6-7, 3-5, or else 1-2.
            if (0 != (mask & 0xC0))
              mask = 192;
            else if (0 != (mask & 0x38))
              mask = 56;
            else
              mask = 6;
          }
          else
            mask = -1;
          for (int reserve = 11; reserve < 16; reserve++) {
            Creature creature;
            if ((!(creature = items[reserve]).dead) && (0 != (creature.phase & mask))) {
              swapSlots(slot, reserve);

              pass = 3;
              break;
            }
          }
        }
      }
  }

  /**
   * edgeList must be non-null. With clearSettled, the state field is cleared unless it marks dead.
   * Entries left with neither state nor counter are dropped.
   */
  private static final void pruneEdges(boolean clearSettled) {
    int length = edgeList.length;
    int kept = 0;
    for (int i = 0; i < length; i++) {
      int edge = edgeList[i];
      if (clearSettled) {
        byte state;
        // -7340033 is ~0x700000, the state field.
        if ((((state = (byte)((edge & 0x700000) >> 20)) & 4) != 4) && ((state & 3) != 3))
          edge &= -7340033;
      }
      if (0 != (edge & 0xFFF00000)) {
        edgeList[(kept++)] = edge;
      }
    }
    int[] trimmed = new int[kept];
    System.arraycopy(edgeList, 0, trimmed, 0, kept);
    edgeList = trimmed;
  }

  /**
   * Items 0 to 15 with a nonzero weapon replace their entry's state field. Each GameSettings
   * object adds 1 << 23, one count. Unknown keys are appended.
   */
  private static final void buildEdgeList()
  {
    int homeCode = slotTable[0][0];
    int awayCode = slotTable[1][0];
    int extra;

    if (GameSettings.objects[0] != null) {
      extra = GameSettings.cellCounts[0] + GameSettings.cellCounts[1];
    }
    else {
      extra = 0;
    }
    for (int entry = 0; 16 + extra != entry; entry++) {
      int key;
      int value;
      if (entry < 16) {
        key = (homeCode << 4) + items[entry].kind;
        int state;
        if (0 == (state = items[entry].weapon))
        {
          continue;
        }
        int next;
        // A dead state becomes 0 and bit 4 becomes 4. Otherwise bit 0 forces bit 1, and bit 3
        // decides whether bit 0 stays.
        if (((state & 4) == 4) || ((state & 3) == 3))
          next = 0;
        else {
          if ((state & 0x10) != 0)
            next = 4;
          else {
            if ((state & 1) != 0) {
              state |= 2;
            }
            if ((state & 8) != 0)
              next = state | 0x1;
            else
              next = state & 0xFFFFFFFE;
          }
        }
        // Bits 3 and 4 are cleared before the shift to bit 20.
        next &= 0xFFFFFFE7;
        value = next << 20;
      }
      else {
        Creature creature;
        if ((creature = GameSettings.objects[(entry - 16)]).side == 0) {
          key = (homeCode << 4) + creature.kind;
        }
        else {
          key = (awayCode << 4) + creature.kind;
        }
        value = 8388608;
      }

      if (edgeList != null) {
        int i;
        for (i = edgeList.length; 0 <= --i;)
          if ((edgeList[i] & 0xFFFFF) == key) {
            if (entry < 16) {
              edgeList[i] &= -7340033;
              edgeList[i] |= value;
            }
            else
            {
              edgeList[i] += value;
            }
            break;
          }

        if (i < 0) {
          int[] previous = edgeList;
          edgeList = new int[previous.length + 1];
          System.arraycopy(previous, 0, edgeList, 0, previous.length);
          edgeList[(edgeList.length - 1)] = (key | value);
        }
      }
      else {
        edgeList = new int[1];
        edgeList[0] = (key | value);
      }
    }
  }

  /**
   * Adds result[2..7] to counters, the first three to kinds 10, 9, 8 of the first team and the
   * rest to those of the second. A 0-0 result adds nothing.
   */
  private static final void addEdges(int[] result, int first, int second)
  {
    if ((0 == result[0]) && (0 == result[1])) {
      return;
    }
    int count;
    if (edgeList == null)
      count = 0;
    else {
      count = edgeList.length;
    }
    int firstCode = cellInfo[(first * 3)];
    int secondCode = cellInfo[(second* 3)];

    for (int k = 0; k < 6; k++)
      if (0 != result[(2 + k)]) {
        int key;
        if (k < 3)
          key = (firstCode << 4) + 10 - k;
        else {
          key = (secondCode << 4) + 10 - (k - 3);
        }
        int i;
        for (i = 0; i < count; i++)
          if ((edgeList[i] & 0xFFFFF) == key) {
            edgeList[i] += (result[(2 + k)] << 23);

            break;
          }
        if (i == count)
        {
          int[] previous = edgeList;
          count++;
          edgeList = new int[count];
          // previous is null when the list was empty, so nothing is copied.
          if (i != 0) {
            System.arraycopy(previous, 0, edgeList, 0, i);
          }
          edgeList[i] = (key | result[(2 + k)] << 23);
        }
      }
  }

  private static final void sortEdges()
  {
    // orders entries by descending counter (bits 23 and up)
    for (int last = edgeList.length; 1 < last--; )
    {
      // After each pass, position last holds the lowest counter in 0..last. >>> reads the counter
      // unsigned, ties stay in place, and lists of length 0 or 1 are untouched.
      int lowest = edgeList[last] >>> 23;

      for (int i = last; 0 <= --i; )
      {
        int counter = edgeList[i] >>> 23;

        if (lowest > counter)
        {
          lowest = counter;

          int swap = edgeList[last];
          edgeList[last] = edgeList[i];
          edgeList[i] = swap;
        }
      }
    }
  }
}
