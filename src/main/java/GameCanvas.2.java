import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// The GameCanvas class is split over several source parts. This part covers loading teams and
// players, building the team lists and their labels, loading kit and button images, record store
// access, and drawing the player list and the menu buttons. Members declared in other parts that
// this code uses include:
//   public static final byte[] readChunk(int, int)
//   public static final void loadIndexData(int, int)
//   public static final void closeStream()
//   public static final void clearBuffers()
//   private static final void assignPositions()
//   public static final Image createCrcImage(int)
//   public static final void openResource(String)
//   private static final byte[] buildConfig()
//   public static final void loadDataChunk(int, int)
//   public static final void setState(int)
//   private static final void drawPointer(int, int, int)
//   private static final void drawDivider(int, int, int)
public final class GameCanvas extends Canvas
    implements Runnable {

	private static final int[] lookupTable;
	public static final int[][] itemTable;
	private static final int[] bitTable;
	public static int focusIndex;
	public static int keyState;
	private static MIDlet midlet;
	public static Graphics graphics;
	public static boolean demoMode;
	private static Image backImage;
	private static Image buttonImage;
	private static Image bannerImage3;
	private static Image boardImage;
	private static Image[] animImages;
	private static Image[] animFrames;
	private static Image frameImage;
	private static Image crowdImage;
	private static Image overlayImage;
	public static byte[] dataBuffer;
	public static byte[] dataBuffer2;
	public static RecordStore recordStore;
	public static int clockValue;
	public static int cupRecordSize;
	public static int defaultRecordSize;
	public static int matchRecordSize;
	private static int[] chunkOrder;
	private static final int[] columnLabelIds;
	public static String[] labels;
	private static int bitDepth;
	private static int[] cellInfo;
	private static short[] cellValues;
	private static byte[] boardFlags;
	private static int boxW;
	public static int[] commandTable;
	private static int selectedIndex;
	public static int currentScreen;
	public static int competitionType;
	private static String[] teamNames;
	private static int[] gridCells;
	private static int colOffset;
	public static int[][] slotTable;
	public static String[] fixtureNames;
	public static int homeSlot;
	public static int awaySlot;
	private static int firstVisibleRow;
	public static int actionState;
	public static int[] activeSequence;
	public static int buttonIndex;
	public static int dragDirection;
	public static int crowdLevel;
	public static Creature[] items;

	private static final void loadPlayers(boolean awayToo) {
		openResource("/o");
		loadIndexData(0, 23037);
		closeStream();
		slotTable[0][2] |= 0x1000;
		if (awayToo)
			slotTable[1][2] |= 0x1000;
		int[] offsets = new int[32];
		int base = 0, off = 0;
		for (int k = 0; k < 32; k++) {
			if (k == 0) {
				off = 0;
				base = slotTable[0][0] + 116;
			} else if (k == 16) {
				off = 0;
				base = slotTable[1][0] + 116;
			}
			offsets[k] = ((dataBuffer[base + off++] & 255) << 8)
					| (dataBuffer[base + off++] & 255);
		}
		// The offsets were copied out above because the /p load below reuses the data buffer.
		clearBuffers();
		Creature.laneTable = new byte[44];
		int idx = 32;
		// The two quotas always add up to 8 per team. They only cap kinds 0 and 2; every other
		// roll gives kind 1.
		int kind0Left = 3 + FixedMath.nextRandom(3);
		int kind2Left = 8 - kind0Left;
		items = new Creature[32];
		openResource("/p");
		loadIndexData(0, 27962);
		closeStream();
		do {
			// Items are built from 31 down to 0, so reaching 16 means the away team is done. The
			// quotas are reset so each team of 16 gets its own.
			if (idx == 16) {
				kind0Left = 3 + FixedMath.nextRandom(3);
				kind2Left = 8 - kind0Left;
			}
			idx--;
			items[idx] = new Creature(idx & 15);
			Creature creature = items[idx];
			int p = offsets[idx];
			creature.angle = idx;
			int packed = ((dataBuffer[p++] & 255) << 16)
					| ((dataBuffer[p++] & 255) << 8) | (dataBuffer[p++] & 255);
			int bit = 6;
			// Unpacks six 4-bit stats, high nibble into stats[5]. Example: 0x123456 gives
			// stats[5]=1 down to stats[0]=6.
			for (;;) {
				int cur = bit;
				bit = cur - 1;
				if (cur <= 0)
					break;
				creature.stats[bit] = (byte) ((packed >> (bit << 2)) & 15);
			}
			// The high nibble becomes a power of two and the low nibble the flags.
			creature.phase = (1 << ((dataBuffer[p] & 240) >> 4));
			creature.flags = (dataBuffer[p++] & 15);
			creature.facing = dataBuffer[p++];
			try {
				int len = ((dataBuffer[p] & 255) << 8)
						| (dataBuffer[p + 1] & 255);
				// The 2 added bytes cover readUTF's length prefix. A failed name is only logged
				// and the label stays unset.
				len += 2;
				creature.label = DataInputStream
						.readUTF(new DataInputStream(new ByteArrayInputStream(
								dataBuffer, p, len)));
			} catch (Throwable e) {
				System.err.println((new StringBuffer())
						.append("Error while loading player's name: ")
						.append(e.toString()).toString());
			}
			int roll = FixedMath.nextRandom(3);
			if (kind0Left > 0 && roll == 1) {
				creature.kindCode = 0;
				kind0Left--;
			} else if (kind2Left > 0 && roll == 2) {
				creature.kindCode = 2;
				kind2Left--;
			} else {
				creature.kindCode = 1;
			}
		} while (0 != idx);
		assignPositions();
		clearBuffers();
	}

	public static final Image getTeamImage(int teamIndex) {
		openResource("/o");
		loadDataChunk(slotTable[teamIndex][0] + 67, 45);
		closeStream();
		int kit = (slotTable[teamIndex][3] >> 20) & 3;
		openResource("/q");
		loadIndexData(GameSettings.bodySizes[kit][0],
				GameSettings.bodySizes[kit][1]);
		// The 45 bytes from the team record at +67 overwrite bytes 44..88 of the kit body, so the
		// image length is 44 + 45 = 89.
		System.arraycopy(dataBuffer2, 0, dataBuffer, 44, 45);
		Image image = createCrcImage(89);
		clearBuffers();
		return image;
	}

	private static final void loadTeamColors() {
		int home = ((slotTable[0][4] >> (homeSlot << 2)) & 7) * 6;
		int away;
		// Each 3-bit colour index selects a 6-byte entry holding two 24-bit values. If the away
		// choice equals home, the away team's other slot is used, so awaySlot must be 0 or 1.
		if ((away = ((slotTable[1][4] >> (awaySlot << 2)) & 7) * 6) == home)
			away = ((slotTable[1][4] >> ((1 - awaySlot) << 2)) & 7) * 6;
		loadDataChunk(16686, 48);
		GameSettings.baseOffsets[0] = ((dataBuffer2[home] & 255) << 16)
				| ((dataBuffer2[home + 1] & 255) << 8)
				| (dataBuffer2[home + 2] & 255);
		GameSettings.baseOffsets[1] = ((dataBuffer2[home + 3] & 255) << 16)
				| ((dataBuffer2[home + 4] & 255) << 8)
				| (dataBuffer2[home + 5] & 255);
		GameSettings.baseOffsets[2] = ((dataBuffer2[away] & 255) << 16)
				| ((dataBuffer2[away + 1] & 255) << 8)
				| (dataBuffer2[away + 2] & 255);
		GameSettings.baseOffsets[3] = ((dataBuffer2[away + 3] & 255) << 16)
				| ((dataBuffer2[away + 4] & 255) << 8)
				| (dataBuffer2[away + 5] & 255);
	}

	public static final Image loadImage(int offset, int size) {
		loadIndexData(offset, size);
		return Image.createImage(dataBuffer, 0, dataBuffer.length);
	}

	public static final Image extractImage(int dst, int src, int len) {
		System.arraycopy(dataBuffer2, src, dataBuffer, dst, len);
		return createCrcImage(dst + len);
	}

	private static final byte[] loadRecord(String name) {
		byte[] data;
		if (name.equals("cnf"))
			data = new byte[20];
		else if (name.equals("cup"))
			data = new byte[cupRecordSize];
		else if (name.equals("ml"))
			data = new byte[matchRecordSize];
		else
			data = new byte[defaultRecordSize];
		try {
			recordStore = RecordStore.openRecordStore(name, true);
			if (recordStore.getNumRecords() > 0)
				recordStore.getRecord(1, data, 0);
			else {
				// An empty store of any name gets the buildConfig bytes, and they are written
				// under "cnf". Failures are swallowed, and the caller still gets a buffer,
				// zero-filled if nothing was read.
				data = buildConfig();
				saveRecord("cnf", data, 20);
			}
			recordStore.closeRecordStore();
		} catch (Throwable e) {
		}
		return data;
	}

	private static final void saveRecord(String name, byte[] data, int len) {
		try {
			recordStore = RecordStore.openRecordStore(name, true);
			// Only record 1 is ever used. On an empty store, addRecord creates id 1.
			if (recordStore.getNumRecords() > 0)
				recordStore.setRecord(1, data, 0, len);
			else
				recordStore.addRecord(data, 0, len);
			recordStore.closeRecordStore();
		} catch (Throwable e) {
		}
	}

	private static final void deleteRecord(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Throwable e) {
		}
	}

	private static final void initTextTable() {
		openResource("/m");
		loadIndexData(0, 1045);
		closeStream();
		int pos = 0;
		chunkOrder = new int[8];
		// The first 16 bytes are eight 2-byte offsets into the team-list block loaded from /m at
		// 1045. The image follows in bytes 16..1044.
		for (int k = 0; k < 8; k++) {
			chunkOrder[k] = ((dataBuffer[pos++] & 255) << 8)
					| (dataBuffer[pos++] & 255);
		}
		frameImage = Image.createImage(dataBuffer, 16, 1029);
		clearBuffers();
		openResource("/n");
		crowdImage = loadImage(0, 3600);
		clearBuffers();
	}

	/**
	 * The caller must already have the /o team block in dataBuffer. The five fields and the two
	 * names must match the layout read by loadTeamList.
	 */
	private static final void loadTeam(int slot, int pos) {
		slotTable[slot] = new int[5];
		slotTable[slot][0] = pos;
		slotTable[slot][1] = dataBuffer[pos + 0];
		slotTable[slot][2] = (dataBuffer[pos + 112] & 255) << 6;
		slotTable[slot][3] = ((dataBuffer[pos + 113] & 255) << 16)
				| ((dataBuffer[pos + 1 + 113] & 255) << 8)
				| (dataBuffer[pos + 2 + 113] & 255);
		slotTable[slot][4] = dataBuffer[pos + 148] & 255;
		try {
			pos += 149;
			int nameLen = ((dataBuffer[pos] & 255) << 8)
					| (dataBuffer[pos + 1] & 255);
			nameLen += 2;
			fixtureNames[slot << 1] = DataInputStream
					.readUTF(new DataInputStream(new ByteArrayInputStream(
							dataBuffer, pos, nameLen)));
			pos += nameLen;
			nameLen = ((dataBuffer[pos] & 255) << 8)
					| (dataBuffer[pos + 1] & 255);
			nameLen += 2;
			fixtureNames[(slot << 1) + 1] = DataInputStream
					.readUTF(new DataInputStream(new ByteArrayInputStream(
							dataBuffer, pos, nameLen)));
		} catch (Throwable e) {
			System.err.println((new StringBuffer())
					.append("Error while loading team's name: ")
					.append(e.toString()).toString());
		}
	}

	private static void loadTeamList(int listIndex) {
		openResource("/m");
		loadIndexData(1045, 642);
		closeStream();
		colOffset = dataBuffer[chunkOrder[listIndex]];
		String[] names = new String[colOffset << 1];
		int[] values = new int[colOffset * 5];
		int pos = chunkOrder[listIndex] + 1, outPos = 0, nameIdx = 0;
		openResource("/o");
		loadDataChunk(0, 23037);
		closeStream();
		for (int i = 0; i < colOffset; i++)
			if (listIndex == 5 && (clockValue & 1 << i) == 0)
				pos += 2;
			else {
				int rec = ((dataBuffer[pos++] & 255) << 8)
						| (dataBuffer[pos++] & 255);
				values[outPos++] = rec;
				values[outPos++] = dataBuffer2[rec + 0] & 255;
				values[outPos++] = (dataBuffer2[rec + 112] & 255) << 6;
				values[outPos++] = ((dataBuffer2[rec + 113] & 255) << 16)
						| ((dataBuffer2[rec + 1 + 113] & 255) << 8)
						| (dataBuffer2[rec + 2 + 113] & 255);
				values[outPos++] = dataBuffer2[rec + 148] & 255;
				try {
					int nameLen;
					rec += 149;
					nameLen = ((dataBuffer2[rec] & 255) << 8)
							| (dataBuffer2[rec + 1] & 255);
					nameLen += 2;
					names[nameIdx << 1] = DataInputStream
							.readUTF(new DataInputStream(
									new ByteArrayInputStream(dataBuffer2, rec,
											nameLen)));
					rec += nameLen;
					nameLen = ((dataBuffer2[rec] & 255) << 8)
							| (dataBuffer2[rec + 1] & 255);
					nameLen += 2;
					names[(nameIdx << 1) + 1] = DataInputStream
							.readUTF(new DataInputStream(
									new ByteArrayInputStream(dataBuffer2, rec,
											nameLen)));
				} catch (Throwable e) {
					System.err.println((new StringBuffer())
							.append("Error while loading team's name: ")
							.append(e.toString()).toString());
				}
				nameIdx++;
			}
		clearBuffers();
		if (listIndex == 5) {
			// colOffset changes from the stored count to the number of teams kept, and the arrays
			// are cut to that size.
			colOffset = nameIdx;
			teamNames = new String[colOffset << 1];
			gridCells = new int[colOffset * 5];
			int j = 0;
			for (int rec = 0; rec < colOffset; rec++) {
				// The left-hand index is evaluated before j++, so each statement copies values[j]
				// into gridCells[j]; five copies move one team's record.
				gridCells[j] = values[j++];
				gridCells[j] = values[j++];
				gridCells[j] = values[j++];
				gridCells[j] = values[j++];
				gridCells[j] = values[j++];
				teamNames[rec << 1] = names[rec << 1];
				teamNames[(rec << 1) + 1] = names[(rec << 1) + 1];
			}
		} else {
			teamNames = names;
			gridCells = values;
		}
	}

	private static final void loadButtonImages() {
		openResource("/o");
		animImages = new Image[4];
		animFrames = new Image[4];
		dataBuffer2 = new byte[132];
		int home = slotTable[0][0] + 1;
		int away = slotTable[1][0] + 1;
		// Reads always go in ascending offset order. When both teams share a record, the first
		// read is copied instead of reading twice. Home lands at 0..65 and away at 66..131.
		if (home >= away) {
			System.arraycopy(readChunk(away, 66), 0, dataBuffer2, 66, 66);
			if (away == home)
				System.arraycopy(dataBuffer2, 66, dataBuffer2, 0, 66);
			else
				System.arraycopy(readChunk(home, 66), 0, dataBuffer2, 0, 66);
		} else {
			System.arraycopy(readChunk(home, 66), 0, dataBuffer2, 0, 66);
			System.arraycopy(readChunk(away, 66), 0, dataBuffer2, 66, 66);
		}
		closeStream();
		openResource("/q");
		loadIndexData(0, 638);
		// Each patch replaces 33 bytes at offset 59, so the image ends at 92.
		animImages[0] = extractImage(59, 0, 33);
		animImages[1] = extractImage(59, 33, 33);
		animFrames[0] = extractImage(59, 66, 33);
		animFrames[1] = extractImage(59, 99, 33);
		loadIndexData(638, 222);
		// Only the first 27 bytes of each 33-byte group are used here. The image ends at 50 + 27 =
		// 77.
		animImages[2] = extractImage(50, 0, 27);
		animImages[3] = extractImage(50, 33, 27);
		animFrames[2] = extractImage(50, 66, 27);
		animFrames[3] = extractImage(50, 99, 27);
		clearBuffers();
	}

	private static final void handleInput() {
		if (selectedIndex >= boxW)
			return;
		// Each command entry is three ints: id, flags (sign bit hides it in demo mode, low bits
		// give the type) and a target state or item table index.
		int base = selectedIndex * 3;
		if (actionState == 1)
			setState(commandTable[base + 2]);
		else if (actionState == 2)
			setState(currentScreen);
		else if ((keyState & 8) != 0
				&& (commandTable[base + 1] & 2147483647) == 1)
			if (commandTable[base + 2] == 16)
				buttonIndex = ++buttonIndex % 12;
			else {
				activeSequence[0]++;
				// Option positions run from 1 to length-1, with slot 0 holding the position.
				// Entries 108 and 260 lose the last option unless clockValue bit 16 or bit 20 is
				// set. Example: length 5 gives 1..4, or 1..3 while locked.
				if (activeSequence[0] >= activeSequence.length
						|| (activeSequence[0] >= activeSequence.length - 1 && ((commandTable[base] == 108 && (clockValue & 65536) == 0) || (commandTable[base] == 260 && (clockValue & 1048576) == 0))))
					activeSequence[0] = 1;
			}
		else if ((keyState & 4) != 0
				&& (commandTable[base + 1] & 2147483647) == 1)
			if (commandTable[base + 2] == 16) {
				buttonIndex--;
				if (buttonIndex < 0)
					buttonIndex = 11;
			} else {
				activeSequence[0]--;
				if (activeSequence[0] < 1)
					if ((commandTable[base] == 108 && (clockValue & 65536) == 0)
							|| (commandTable[base] == 260 && (clockValue & 1048576) == 0))
						activeSequence[0] = activeSequence.length - 2;
					else
						activeSequence[0] = activeSequence.length - 1;
			}
		else if ((keyState & 32) != 0) {
			// Demo mode skips entries whose sign bit is set. At least one entry must be clear, or
			// this loop never ends.
			do {
				selectedIndex++;
				if (selectedIndex >= boxW)
					selectedIndex = 0;
			} while (demoMode
					&& (commandTable[selectedIndex * 3 + 1] & Integer.MIN_VALUE) != 0);
			selectSequence(selectedIndex);
		} else if ((keyState & 16) != 0) {
			do {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = boxW - 1;
			} while (demoMode
					&& (commandTable[selectedIndex * 3 + 1] & Integer.MIN_VALUE) != 0);
			selectSequence(selectedIndex);
		}
		// For entry 258, changing the option stops playback when option 214 is shown, and
		// otherwise plays track 0.
		if ((keyState & 12) != 0 && commandTable[base] == 258)
			if (activeSequence[activeSequence[0]] == 214)
				SoundMidlet.requestStop();
			else
				SoundMidlet.playTrack(0, 1);
	}

	private static final void drawPlayerList(int rows, int top) {
		// Rows are 24 px below a 14 px header. Example: 4 rows make the panel 110 px tall. Seven
		// 20 px columns span x 36..176.
		int rowHeight = rows * 24;
		graphics.setColor(3819834);
		graphics.fillRect(0, top, 176, 14 + rowHeight);
		graphics.setColor(9016201);
		graphics.fillRect(0, top + 1, 176, 1);
		graphics.setColor(7042411);
		graphics.fillRect(0, top + 2, 176, 11);
		drawText((new StringBuffer()).append(labels[105]).append(' ')
				.append(String.valueOf(bitDepth + 1)).toString(), 2, top + 7, 6);
		int x = 36;
		for (int col = 0; col < 7; col++) {
			drawText(labels[columnLabelIds[col]], x + 10, top + 7, 3);
			if ((col & 1) != 0)
				graphics.setColor(12297313);
			else
				graphics.setColor(15062438);
			graphics.fillRect(x, top + 14, 20, rowHeight);
			x += 20;
		}
		int y = top + 14;
		for (int r = 0; r < rows; r++) {
			int idx = firstVisibleRow + r;
			String rank;
			// For type 9, ranks restart every four rows, giving 1 to 4.
			if (competitionType == 9)
				rank = String.valueOf((firstVisibleRow + r & 3) + 1);
			else
				rank = String.valueOf(firstVisibleRow + r + 1);
			drawText((new StringBuffer()).append(rank).append('.').toString(),
					14, y + 14, 40);
			drawPointer(15, y + 2, cellInfo[boardFlags[idx] * 3 + 1]);
			drawText(teamNames[boardFlags[idx]], 23, y + 14, 17);
			int cx = 36;
			for (int cell = 0; cell < 7; cell++) {
				// Team 0's row is highlighted. cellValues holds 8 values per team, but only 7 are
				// shown.
				if (boardFlags[idx] == 0) {
					if ((cell & 1) != 0)
						graphics.setColor(6662842);
					else
						graphics.setColor(8766418);
					graphics.fillRect(cx, y, 20, 24);
					graphics.setColor(9008440);
				}
				drawText(
						String.valueOf(cellValues[(boardFlags[idx] << 3) + cell]),
						cx + 10, y + 12, 3);
				cx += 20;
			}
			graphics.setColor(9008440);
			graphics.fillRect(36, y + 23, 176, 1);
			y += 24;
		}
		drawDivider(0, top + 13 + rowHeight + 1, 176);
	}

	public static final void drawMenuButtons(boolean requireIdle) {
		// Reset on every call, so an action lasts only for the frame in which its key was seen.
		actionState = 0;
		// With requireIdle, the confirm button shows only while the selected entry's low 31 bits
		// are zero.
		if (crowdLevel != -1
				&& (!requireIdle || (commandTable[selectedIndex * 3 + 1] & Integer.MAX_VALUE) == 0)) {
			// Anchor 40 is BOTTOM|RIGHT, placing the button at the bottom-right corner.
			graphics.drawImage(overlayImage, 176, 208, 40);
			drawText(labels[crowdLevel], 171, 206, 40);
			// Bits 0 and 9 confirm. If both buttons are pressed, the check below overwrites this
			// with 2.
			if ((keyState & 513) != 0) {
				actionState = 1;
				SoundMidlet.playTrack(0, 1);
			}
		}
		if (dragDirection != -1) {
			drawRegionAligned(graphics, overlayImage, 0, 0, 44, 12, 2, 0, 208,
					36);
			drawText(labels[dragDirection], 5, 206, 36);
			if ((keyState & 256) != 0) {
				actionState = 2;
				if (dragDirection == 1)
					SoundMidlet.playTrack(1, 1);
			}
		}
	}

	private static final void selectSequence(int index) {
		if (index >= boxW)
			return;
		int base = index * 3;
		if ((commandTable[base + 1] & 2147483647) == 1
				&& commandTable[base + 2] != 16)
			activeSequence = itemTable[commandTable[base + 2]];
		else
			activeSequence = null;
	}

	/**
	 * Both record offsets are read from the /m list before the /o load overwrites the buffer. The
	 * result is "A|" or "A|B|", or "" if name A fails to decode.
	 */
	private static final String getTeamLabel(int teamA, int teamB) {
		openResource("/m");
		loadIndexData(1045, 642);
		int indexA = chunkOrder[5] + 1 + (teamA << 1);
		int recA = (((dataBuffer[indexA] & 255) << 8) | (dataBuffer[indexA + 1] & 255)) + 149;
		int recB;
		if (teamB != -1) {
			int indexB = chunkOrder[5] + 1 + (teamB << 1);
			recB = (((dataBuffer[indexB] & 255) << 8) | (dataBuffer[indexB + 1] & 255)) + 149;
		} else
			recB = -1;
		openResource("/o");
		loadIndexData(0, 23037);
		closeStream();
		String label;
		int nameLenA = ((dataBuffer[recA] & 255) << 8)
				| (dataBuffer[recA + 1] & 255);
		nameLenA += 2;
		try {
			label = (new StringBuffer())
					.append(DataInputStream
							.readUTF(new DataInputStream(
									new ByteArrayInputStream(dataBuffer, recA,
											nameLenA)))).append('|').toString();
		} catch (Throwable e) {
			label = "";
		}
		if (teamB != -1) {
			int nameLenB = ((dataBuffer[recB] & 255) << 8)
					| (dataBuffer[recB + 1] & 255);
			nameLenB += 2;
			try {
				label = (new StringBuffer())
						.append(label)
						.append(DataInputStream
								.readUTF(new DataInputStream(
										new ByteArrayInputStream(dataBuffer,
												recB, nameLenB)))).append('|')
						.toString();
			} catch (Throwable e) {
			}
		}
		clearBuffers();
		return label;
	}

}
