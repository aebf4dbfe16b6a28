import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Menu and information screens: top scorers, fixtures, menus, match setup, rules, help,
// about and confirmation dialogs, with the shared state they use.
public final class GameCanvas extends Canvas implements Runnable {

	// Label ids shown before each hint string on the about screen
	private static final int[] bitTable;

	// Credit entries; the even slots hold label ids
	private static final int[] entryIds;

	// Number of credit entries
	private static final int pairCount;

	// Command lists of the menu screens
	public static final int[][] animData;

	// Option lists: slot 0 holds the selected index
	public static final int[][] itemTable;

	private static final int[] palette;

	public static int focusIndex;

	// Key action bitmask (bit4=scroll up, bit5=scroll down, ...)
	public static int keyState;

	private static int animTick;

	// MIDlet reference
	private static MIDlet midlet;

	// Active graphics context
	public static Graphics graphics;

	public static boolean demoMode;

	private static Image backIcon;
	private static Image bgImage;
	private static Image bannerImage2;
	private static Image buttonImage;
	private static Image bannerImage3;
	private static Image boardImage;
	private static Image arrowImage3;
	private static Image cursorImageD;
	private static Image arrowImage4;

	private static Image[] animFrames;
	private static Image arrowImage5;
	private static Image ballImage;
	private static Image crowdImage;
	public static Image cursorImage;
	public static Image awayBadgeImage;

	// Loaded game data
	public static byte[] dataBuffer;
	public static byte[] dataBuffer2;

	public static final int[][] levelInfo;

	public static byte competitionFlags;

	private static int dialogMask;

	// Pair counts used by the match setup screen
	private static final int[] kerningTable;

	// Localized texts
	public static String[] labels;

	// Hint strings shown on the about screen
	public static String[] hintStrings;

	// Credit texts
	public static String[] defaultStrings;

	// Font height in pixels
	public static int fontHeight;

	// Top of the scrolling text area
	private static int scrollX;

	// Height of the scrolling text area
	private static int clipHeight;

	private static int bitDepth;

	private static int cameraY;

	// Team records, three ints per team
	private static int[] cellInfo;

	// Per team results
	private static short[] cellValues;

	// Fixture list, two team indices per match
	private static byte[] musicBytes;

	// Number of fixtures
	private static int animFrame2;

	private static boolean compactMode;

	private static boolean confirmPending;

	// Top scorer entries
	private static int[] edgeList;

	// Number of selectable rows
	private static int boxW;

	// Currently rendered menu/option command list
	public static int[] commandTable;

	// Vertical position of the in-match dialog
	private static int centerX;

	// Selected row index
	private static int selectedIndex;

	// Current screen
	public static int currentScreen;

	public static int playerClass;

	public static int nextScreen;
	public static int competitionType;

	private static int levelCursor;
	private static int difficultyIndex;

	// Team names
	private static String[] teamNames;

	// Home team of the next match
	public static int homeTeamId;

	// Away team of the next match
	public static int awayTeamId;

	public static int[][] slotTable;

	private static int firstVisibleRow;
	private static int levelTimer;
	public static int actionState;
	private static int titleY;
	private static int listY;
	private static int barHeight;
	private static boolean autoPlay;
	private static int aiDelay;

	// Id of the text page being shown
	public static int currentItem;

	public static int cursorX;

	public static int dragDirection;

	public static int crowdLevel;

	public static int frameRate;

	private static final void drawTopScorers() {
		drawBackground();
		drawHeader(247, titleY);
		drawPanel(60, 176);
		int y = 60;
		drawListEdge(0, 57, 176);
		for (int rank = 0; rank < 5; rank++) {
			// entry bits: player slot in 0..3, team offset in 4..19, goals in 23..31
			int entry = edgeList[rank];
			int teamOffset = (entry & 0xffff0) >> 4;
			// Player entries start 116 bytes into the team record, two bytes per slot, so slot 3
			// reads bytes teamOffset+122 and +123.
			int playerOffset = teamOffset + 116 + ((entry & 0xf) << 1);
			// Big-endian 16-bit value; the name record in dataBuffer2 starts 5 bytes past it.
			int nameOffset = ((dataBuffer[playerOffset] & 0xff) << 8 | dataBuffer[playerOffset + 1] & 0xff) + 5;
			// Unsigned shift keeps the 9-bit goal count in bits 23..31 positive; entry 0x00800123
			// gives 1 goal, team offset 18 and player slot 3.
			int goals = (entry & ~0x7fffff) >>> 23;
			graphics.setColor(13948852);
			graphics.fillRect(0, y, 130, 18);
			graphics.setColor(10725237);
			graphics.fillRect(130, y, 46, 18);
			drawText(new StringBuffer().append(rank + 1).append(" .").toString(), 19, y + 9, 10);
			drawBadge(24, y + 4, dataBuffer[teamOffset]);
			try {
				// readUTF expects a 2-byte length prefix before the text, so the stream length
				// adds 2 for the prefix.
				int nameLength = ((dataBuffer2[nameOffset] & 0xff) << 8 | dataBuffer2[nameOffset + 1] & 0xff) + 2;
				String name = DataInputStream.readUTF(
						new DataInputStream(new ByteArrayInputStream(dataBuffer2, nameOffset, nameLength)));
				drawText(name, 49, y + 9, 6);
			} catch (Throwable e) {
				System.err.println(new StringBuffer().append("Error while loading scorer's name: ")
						.append(e.toString()).toString());
			}
			drawText(String.valueOf(goals), 153, y + 9, 3);
			y += 18;
			graphics.setColor(7567178);
			// The 1-pixel separator advances y, so each row takes 19 pixels.
			graphics.fillRect(0, y++, 176, 1);
		}
		drawListEdge(0, y, 176);
		drawSoftKeys(false);
		if (actionState == 2) {
			setScreen(currentScreen);
		}
	}

	private static final void leaveTopScorers() {
		closeResource();
	}

	private static final void enterFixtures() {
		// crowdLevel stays -1 once bitDepth equals cameraY or while confirmPending is set.
		if (bitDepth != cameraY && !confirmPending) {
			crowdLevel = 209;
		} else {
			crowdLevel = -1;
		}
		// When coming from screen 48, the fixture list is kept and dragDirection is -1.
		if (currentScreen != 48) {
			if (bitDepth != cameraY) {
				if (competitionType == 9) {
					int round = currentRound();
					musicBytes = new byte[animFrame2 << 1];
					if (!compactMode) {
						musicBytes = groupFixtures(round);
					} else {
						musicBytes = knockoutFixtures(animFrame2);
					}
				} else {
					prepareFixtures();
					musicBytes = new byte[animFrame2 << 1];
					musicBytes = roundFixtures(animFrame2);
				}
			}
			dragDirection = 1;
		} else {
			dragDirection = -1;
		}
		firstVisibleRow = 0;
	}

	private static final void drawFixtures() {
		drawBackground();
		drawHeader(197, titleY);
		if (firstVisibleRow > 0) {
			drawImageRegion(graphics, arrowImage5, 6, 0, 6, 9, 5, 88, 32, 17);
		}
		// The down arrow shows only while fixtures remain below the eight-row window.
		if (firstVisibleRow + 8 < animFrame2) {
			drawImageRegion(graphics, arrowImage5, 6, 0, 6, 9, 6, 88, 192, 17);
		}
		int rows;
		if (animFrame2 > 8) {
			rows = 8;
		} else {
			rows = animFrame2;
		}
		int y = 43;
		drawListEdge(0, 40, 176);
		for (int row = 0; row < rows; row++) {
			int index = row + firstVisibleRow;
			// Fixtures are stored as home/away byte pairs; fixture 3 uses bytes 6 and 7.
			byte home = musicBytes[index << 1];
			byte away = musicBytes[(index << 1) + 1];
			// Odd rows and even rows alternate colours, and the first fixture gets its own colour.
			if ((index & 1) != 0) {
				graphics.setColor(10725237);
			} else if (index == 0) {
				graphics.setColor(8766418);
			} else {
				graphics.setColor(13948852);
			}
			graphics.fillRect(0, y, 176, 18);
			drawBadge(23, y + 4, cellInfo[home * 3 + 1]);
			drawText(teamNames[home], 43, y + 9, 6);
			drawBadge(137, y + 4, cellInfo[away * 3 + 1]);
			drawText(teamNames[away], 133, y + 9, 10);
			drawText("-", 88, y + 9, 3);
			// Scores appear only when coming from screen 48, when bitDepth equals cameraY, or
			// while confirmPending is set.
			if (currentScreen == 48 || bitDepth == cameraY || confirmPending) {
				int homeIndex;
				int awayIndex;
				// Knockout stage of type 9 stores two shorts per team with the score in the
				// second; other modes store eight, score in the last. Team 4 reads index 9 or 39.
				if (competitionType == 9 && !compactMode) {
					homeIndex = (home << 1) + 1;
					awayIndex = (away << 1) + 1;
				} else {
					homeIndex = (home << 3) + 7;
					awayIndex = (away << 3) + 7;
				}
				drawText(String.valueOf(cellValues[homeIndex]), 81, y + 9, 10);
				drawText(String.valueOf(cellValues[awayIndex]), 95, y + 9, 6);
			}
			y += 18;
		}
		drawListEdge(0, y, 176);
		drawSoftKeys(false);
		if (actionState == 2 && edgeList != null && bitDepth < cameraY && !confirmPending) {
			setScreen(25);
			return;
		}
		// && binds first: this is (select on screen 48) or back.
		if (actionState == 1 && currentScreen == 48 || actionState == 2) {
			if (competitionType != 9) {
				setScreen(31);
				return;
			}
			if (compactMode) {
				setScreen(32);
				return;
			}
			setScreen(30);
			return;
		}
		if (actionState == 1) {
			if (!confirmPending) {
				// The first fixture is the next match to play; the home badge is created once and
				// then reused.
				homeTeamId = musicBytes[0];
				if (cursorImage == null) {
					cursorImage = createBadgeImage(crowdImage, slotTable[0][1], 16, 10, 9);
				}
				awayTeamId = musicBytes[1];
				openResource("/o");
				readResource(0, 23037);
				readResourceData();
				// The away team is loaded while the resource is open, and the resource is closed
				// before the away badge is built.
				loadTeam(1, cellInfo[awayTeamId * 3]);
				closeResource();
				awayBadgeImage = createBadgeImage(crowdImage, slotTable[1][1], 16, 10, 9);
				setScreen(38);
				return;
			}
		} else if ((keyState & 0x10) != 0) {
			if (firstVisibleRow > 0) {
				firstVisibleRow--;
				return;
			}
		} else if ((keyState & 0x20) != 0 && firstVisibleRow + 8 < animFrame2) {
			firstVisibleRow++;
		}
	}

	private static final void enterPlayMenu() {
		commandTable = animData[10];
		layoutMenu(60, 4);
		crowdLevel = 209;
		dragDirection = 1;
	}

	private static final void drawPlayMenu() {
		drawBackground();
		drawHeader(287, titleY);
		drawPanel(60, 176);
		drawMenu();
		drawSoftKeys(false);
		if (actionState == 2) {
			setScreen(5);
			return;
		}
		handleMenuInput();
	}

	private static final void leavePlayMenu() {
		if (nextScreen != 5) {
			// The chosen command id becomes competitionType and the flow continues at screen 36;
			// only the return to screen 5 leaves competitionType as it is.
			competitionType = nextScreen;
			nextScreen = 36;
		}
	}

	private static final void enterCompetitionMenu() {
		refreshOptions();
		// Type 34 gets the full command list and has autoPlay cleared; other types lose the last
		// nine commands.
		if (competitionType == 34) {
			commandTable = animData[11];
			autoPlay = false;
		} else {
			// all commands except the last nine
			int[] commands = animData[11];
			int count = commands.length - 9;
			commandTable = new int[count];
			for (int i = 0; i < count; i++) {
				commandTable[i] = commands[i];
			}
		}
		layoutMenu(60, 4);
		crowdLevel = 209;
		dragDirection = 1;
	}

	private static final void drawCompetitionMenu() {
		drawBackground();
		drawHeader(287, titleY);
		drawPanel(60, 176);
		drawMenu();
		drawSoftKeys(false);
		if (actionState == 2) {
			if (competitionType == 34) {
				setScreen(37);
				return;
			}
			setScreen(38);
			return;
		}
		if (actionState == 1) {
			setScreen(6);
			return;
		}
		handleMenuInput();
	}

	private static final void enterOptionsMenu() {
		commandTable = animData[12];
		layoutMenu(60, 4);
		crowdLevel = 209;
		dragDirection = 1;
	}

	private static final void drawOptionsMenu() {
		drawBackground();
		drawHeader(219, titleY);
		drawPanel(60, 176);
		drawMenu();
		drawSoftKeys(true);
		if (actionState == 2) {
			setScreen(5);
			return;
		}
		handleMenuInput();
	}

	private static final void leaveOptionsMenu() {
		exitScreen();
	}

	private static final void enterPauseOptions() {
		commandTable = animData[16];
		barHeight = 0;
		layoutMenu(-1, 4);
		crowdLevel = 209;
		dragDirection = 1;
	}

	private static final void drawPauseOptions() {
		Match.drawMatch();
		drawOverlayTitle(219);
		drawMenu();
		drawSoftKeys(true);
		handleMenuInput();
	}

	private static final void leavePauseOptions() {
		exitScreen();
	}

	private static final void enterMatchSetup() {
		commandTable = animData[13];
		difficultyIndex = itemTable[4][0];
		selectedIndex = 0;
		boxW = 2;
		levelCursor = 0;
		loadModeDescription(itemTable[6][0], itemTable[4][0]);
		crowdLevel = -1;
		dragDirection = 1;
		setTextArea(68, 112);
	}

	private static final void drawMatchSetup() {
		int first = itemTable[4][0];
		int second = itemTable[6][0];
		drawBackground();
		drawHeader(48, titleY);
		if (selectedIndex == 0) {
			drawHighlightBar(0, 33, 176);
		} else {
			drawBar(0, 33, 144, false);
		}
		drawArrows(0, 52, 118, 39);
		drawText(labels[itemTable[4][first]], 88, 39, 3);
		drawBox(0, 48, 20, 176, 2);
		drawText(labels[itemTable[6][second]], 88, 56, 3);
		drawArrows(1, 52, 118, 56);
		drawTextArea(67, 114);
		drawSoftKeys(false);
		if (actionState == 2) {
			setScreen(currentScreen);
			return;
		}
		if ((keyState & 0xc) != 0) {
			if ((keyState & 4) != 0) {
				if (selectedIndex == 0) {
					// Option lists keep the selected index in slot 0, so values run from 1 to
					// length-1 and wrap within that range.
					if (--first == 0) {
						first = itemTable[4].length - 1;
					}
					itemTable[4][0] = first;
				} else {
					levelCursor--;
					if (levelCursor < 0) {
						if (--second == 0) {
							second = itemTable[6].length - 1;
						}
						itemTable[6][0] = second;
						// kerningTable holds four entries per value of the second option and two
						// per value of the first, and this slot is the level count. For second=2,
						// first=1 it is index 5; the cursor lands on the last level of the option
						// just reached.
						levelCursor = kerningTable[((second - 1) << 2) + ((first - 1) << 1) + 1] - 1;
					}
				}
			} else if ((keyState & 8) != 0) {
				if (selectedIndex == 0) {
					first++;
					if (first > itemTable[4].length - 1) {
						first = 1;
					}
					itemTable[4][0] = first;
				} else {
					levelCursor++;
					// Stepping past the last level moves to the next second option at level 0,
					// wrapping to 1 after the last.
					if (levelCursor >= kerningTable[((second - 1) << 2) + ((first - 1) << 1) + 1]) {
						levelCursor = 0;
						second++;
						if (second > itemTable[6].length - 1) {
							second = 1;
						}
						itemTable[6][0] = second;
					}
				}
			}
			loadModeDescription(second, first);
			return;
		}
		if ((keyState & 0x10) != 0) {
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = boxW - 1;
				return;
			}
		} else {
			if ((keyState & 0x20) != 0) {
				selectedIndex = (selectedIndex + 1) % boxW;
				return;
			}
			handleScrollInput();
		}
	}

	private static final void leaveMatchSetup() {
		setTextArea(0, 208);
		// Puts back the first option saved on entry, so changes to it last only while this screen
		// is shown.
		itemTable[4][0] = difficultyIndex;
	}

	private static final void enterGameMenu() {
		if (currentScreen == 59) {
			// Match state is updated only when the menu is opened from screen 59; leaveGameMenu
			// resumes the match only when returning there.
			updateMatchState(false);
		}
		commandTable = animData[14];
		layoutMenu(60, 4);
		crowdLevel = 209;
		dragDirection = 1;
	}

	private static final void drawGameMenu() {
		drawBackground();
		drawHeader(151, titleY);
		drawPanel(60, 176);
		drawMenu();
		drawSoftKeys(false);
		if (actionState == 2) {
			if (Match.inMatch) {
				setScreen(59);
				return;
			}
			setScreen(5);
			return;
		}
		handleMenuInput();
	}

	private static final void leaveGameMenu() {
		if (nextScreen == 59) {
			resumeMatch();
		}
	}

	private static final void enterRules() {
		crowdLevel = -1;
		dragDirection = 1;
		int page = itemTable[8][0];
		loadText(itemTable[8][page], 40);
		setTextArea(37, 151);
	}

	private static final void drawRules() {
		int page = itemTable[7][0];
		drawBackground();
		drawHeader(136, listY);
		drawBox(0, 17, 20, 176, 2);
		drawText(labels[itemTable[7][page]], 88, 25, 3);
		drawArrows(0, 34, 136, 25);
		drawTextArea(36, 153);
		drawSoftKeys(false);
		if (actionState == 2) {
			setScreen(currentScreen);
			return;
		}
		if ((keyState & 0xc) != 0) {
			if ((keyState & 4) != 0) {
				if (--page == 0) {
					page = itemTable[7].length - 1;
				}
			} else if ((keyState & 8) != 0) {
				page++;
				if (page > itemTable[7].length - 1) {
					page = 1;
				}
			}
			// Titles in itemTable[7] and text ids in itemTable[8] share one selected index, so
			// both are updated.
			itemTable[7][0] = page;
			itemTable[8][0] = page;
			loadText(itemTable[8][page], 40);
			return;
		}
		handleScrollInput();
	}

	private static final void leaveRules() {
		setTextArea(0, 208);
	}

	private static final void enterHelp() {
		loadHelpPage(itemTable[10][0]);
		selectedIndex = 0;
		crowdLevel = -1;
		dragDirection = 1;
		setTextArea(37, 151);
	}

	private static final void drawHelp() {
		int page = itemTable[9][0];
		drawBackground();
		drawHeader(162, listY);
		drawBox(0, 17, 20, 176, 2);
		drawText(labels[itemTable[9][page]], 88, 25, 3);
		drawArrows(0, 34, 136, 25);
		switch (currentItem) {
			case 155: {
				drawTextAreaFrame(36, 153);
				// Each icon is an 8x5 cell of one strip; the clip shows one cell, and shifting the
				// image up by 0, 5 or 10 picks the cell.
				graphics.setClip(10, 40, 8, 5);
				graphics.drawImage(Match.helpIcons, 10, 40, 20);
				graphics.setClip(0, 0, 176, 208);
				drawText(labels[155], 25, 40, 20);
				int secondY = 48 + fontHeight;
				graphics.setClip(10, secondY, 8, 5);
				graphics.drawImage(Match.helpIcons, 10, secondY - 5, 20);
				graphics.setClip(0, 0, 176, 208);
				drawText(labels[156], 25, secondY, 20);
				// Rows are spaced by the font height plus 8 pixels.
				int thirdY = secondY + (8 + fontHeight);
				graphics.setClip(10, thirdY, 8, 5);
				graphics.drawImage(Match.helpIcons, 10, thirdY - 10, 20);
				graphics.setClip(0, 0, 176, 208);
				drawText(labels[157], 25, thirdY, 20);
				break;
			}
			case 159: {
				drawTextAreaFrame(36, 153);
				drawWrappedText(labels[159], '|', 10, aiDelay, 20);
				// Each block starts 16 pixels below the end of the previous one, measured from the
				// scrolled start aiDelay.
				int playerY = aiDelay + textHeight(labels[159], '|') + 16;
				drawWrappedText(labels[160], '|', 25, playerY, 20);
				int ballY = playerY + textHeight(labels[160], '|') + 16;
				drawWrappedText(labels[161], '|', 25, ballY, 20);
				// Icons are clipped to the text area so they scroll out with the text; the full
				// 176x208 clip is restored after.
				graphics.setClip(0, scrollX, 176, clipHeight);
				Match.drawPlayerIcon(12, playerY + 2);
				Match.drawBallIcon(12, ballY + 2, 0);
				graphics.setClip(0, 0, 176, 208);
				break;
			}
			default:
				drawTextArea(36, 153);
				break;
		}
		drawSoftKeys(false);
		if (actionState == 2) {
			setScreen(currentScreen);
			return;
		}
		if ((keyState & 0xc) != 0) {
			if ((keyState & 4) != 0) {
				if (--page == 0) {
					page = itemTable[9].length - 1;
				}
			} else if ((keyState & 8) != 0) {
				page++;
				if (page > itemTable[9].length - 1) {
					page = 1;
				}
			}
			// Help titles and pages keep their selected indices in step the same way.
			itemTable[9][0] = page;
			itemTable[10][0] = page;
			loadHelpPage(page);
			return;
		}
		handleScrollInput();
	}

	private static final void leaveHelp() {
		setTextArea(0, 208);
	}

	private static final void enterAbout() {
		levelCursor = 0;
		selectedIndex = 0;
		crowdLevel = -1;
		dragDirection = 1;
		showPageFrom(0);
	}

	private static final void drawAbout() {
		drawBackground();
		drawHeader(0, titleY);
		drawBox(0, 35, 20, 176, 2);
		drawArrows(0, 42, 128, 43);
		int y = 54;
		if (levelCursor == 0) {
			drawText(labels[162], 88, 43, 3);
			for (int entry = firstVisibleRow; entry < levelTimer; entry++) {
				String line;
				if (entry == 0) {
					// getAppProperty returns null when the attribute is absent.
					line = midlet.getAppProperty("MIDlet-Name");
				} else {
					// Credit entries come in pairs; entry n reads its label id from slot 2n.
					int textId = entryIds[entry << 1];
					// This row shows the version, plus the build when the MIDlet-Build attribute
					// exists.
					if (textId == 292) {
						line = new StringBuffer().append(labels[textId]).append(' ')
								.append(midlet.getAppProperty("MIDlet-Version")).toString();
						String build = midlet.getAppProperty("MIDlet-Build");
						if (build != null) {
							line = new StringBuffer().append(line).append(" - ").append(labels[11])
									.append(' ').append(build).toString();
						}
					} else {
						line = defaultStrings[textId];
					}
				}
				// Row height is text height plus 10 pixels, and the text is centred vertically in
				// it.
				barHeight = textHeight(line, '|') + 10;
				if ((entry & 1) == 0) {
					graphics.setColor(13948852);
				} else {
					graphics.setColor(10725237);
				}
				graphics.fillRect(0, y, 176, barHeight);
				drawWrappedText(line, '|', 8, y + (barHeight >> 1), 6);
				y += barHeight;
			}
		} else {
			drawText(labels[90], 88, 43, 3);
			// at most two headings per page
			int headingsLeft = 2;
			// Slots alternate heading and hint, so slot>>1 indexes both tables; firstVisibleRow
			// counts headings here, giving 12 headings in 24 slots.
			for (int slot = firstVisibleRow << 1; slot < 24; slot++) {
				String text;
				if ((slot & 1) != 0) {
					text = hintStrings[slot >> 1];
					graphics.setColor(13948852);
				} else {
					// A page ends before its third heading, so a page shows two heading/hint
					// pairs.
					if (headingsLeft-- <= 0) {
						break;
					}
					text = labels[bitTable[slot >> 1]];
					graphics.setColor(10725237);
				}
				barHeight = textHeight(text, '|') + 10;
				graphics.fillRect(0, y, 176, barHeight);
				drawWrappedText(text, '|', 88, y + (barHeight >> 1), 3);
				y += barHeight;
			}
		}
		drawListEdge(0, y, 176);
		drawSoftKeys(false);
		if (actionState == 2) {
			setScreen(currentScreen);
			return;
		}
		if ((keyState & 4) != 0) {
			if (levelCursor == 0) {
				if (firstVisibleRow == 0) {
					levelCursor = 1;
					// 11 - 11 % 2 = 10, the start of the last page of hints.
					firstVisibleRow = 11;
					firstVisibleRow -= firstVisibleRow % 2;
					return;
				}
				showPageBefore(firstVisibleRow);
				return;
			}
			if (firstVisibleRow == 0) {
				levelCursor = 0;
				// Going back from the first hint page shows the last credits page.
				showPageBefore(pairCount);
				return;
			}
			firstVisibleRow -= 2;
			return;
		}
		if ((keyState & 8) != 0) {
			if (levelCursor == 0) {
				if (levelTimer >= pairCount) {
					levelCursor = 1;
					firstVisibleRow = 0;
					return;
				}
				showPageFrom(levelTimer);
				return;
			}
			// Heading 10 starts the last page, so moving on wraps to the first credits page.
			if (firstVisibleRow >= 10) {
				levelCursor = 0;
				showPageFrom(0);
				return;
			}
			firstVisibleRow += 2;
			return;
		}
		if (actionState == 2) {
			setScreen(currentScreen);
		}
	}

	private static final void enterModeInfo() {
		boxW = 0;
		if (playerClass == 20) {
			loadText(141, 64);
		} else {
			loadText(139, 64);
		}
		crowdLevel = -1;
		dragDirection = 1;
		setTextArea(61, 127);
	}

	private static final void drawModeInfo() {
		drawBackground();
		if (playerClass == 20) {
			drawHeader(140, titleY);
		} else {
			drawHeader(138, titleY);
		}
		drawPanel(60, 176);
		drawTextArea(60, 129);
		drawSoftKeys(false);
		if (actionState == 2) {
			setScreen(currentScreen);
			return;
		}
		handleScrollInput();
	}

	private static final void leaveModeInfo() {
		setTextArea(0, 208);
	}

	private static final void enterExitConfirm() {
		commandTable = animData[28];
		// commandTable is the shared animData[28] array itself, so this write stays in it after
		// the dialog closes.
		commandTable[2] = currentScreen;
		String message;
		// The message text must contain '*': with no '*', indexOf and lastIndexOf return -1 and
		// substring throws. The full text, with markers turned into spaces, is used only while a
		// competition is in progress and dialogMask is not -1.
		if (currentScreen != 5 && !demoMode && (competitionType != 34 || autoPlay) && competitionType != 35) {
			if (dialogMask == -1) {
				message = labels[114].substring(0, labels[114].lastIndexOf('*')).replace('*', ' ');
			} else {
				message = labels[114].replace('*', ' ');
			}
		} else {
			message = labels[114].substring(0, labels[114].indexOf('*'));
		}
		// drawExitConfirm must pick the same message, since the layout uses this height.
		barHeight = textHeight(message, '|') + 10;
		if (currentScreen != 59) {
			// The menu sits below the message: panel top 60, plus the message height, plus a
			// 2-pixel gap.
			layoutMenu(60 + barHeight + 2, 1);
		} else {
			layoutMenu(-1, 1);
			// In a match the menu is moved down by half the message height; the message is then
			// drawn above it at centerX - barHeight - 2.
			centerX += barHeight >> 1;
		}
		crowdLevel = 209;
		dragDirection = 1;
	}

	private static final void drawExitConfirm() {
		String message;
		if (currentScreen != 5 && !demoMode && (competitionType != 34 || autoPlay) && competitionType != 35) {
			if (dialogMask == -1) {
				message = labels[114].substring(0, labels[114].lastIndexOf('*')).replace('*', ' ');
			} else {
				message = labels[114].replace('*', ' ');
			}
		} else {
			message = labels[114].substring(0, labels[114].indexOf('*'));
		}
		if (currentScreen != 59) {
			drawBackground();
			if (demoMode) {
				drawHeader(115, titleY);
			} else {
				drawHeader(113, titleY);
			}
			drawPanel(60, 176);
			drawMessage(message, 60);
		} else {
			Match.drawMatch();
			if (demoMode) {
				drawOverlayTitle(115);
			} else {
				drawOverlayTitle(116);
			}
			drawMessage(message, centerX - barHeight - 2);
		}
		drawMenu();
		drawSoftKeys(false);
		handleMenuInput();
	}

	private static final void enterAbandonConfirm() {
		commandTable = animData[27];
		commandTable[2] = currentScreen;
		String message;
		// Same message rules as the exit dialog, but using labels[246]; drawAbandonConfirm must
		// choose the same text.
		if (!demoMode && (competitionType != 34 || autoPlay) && competitionType != 35) {
			if (dialogMask == -1) {
				message = labels[246].substring(0, labels[246].lastIndexOf('*')).replace('*', ' ');
			} else {
				message = labels[246].replace('*', ' ');
			}
		} else {
			message = labels[246].substring(0, labels[246].indexOf('*'));
		}
		barHeight = textHeight(message, '|') + 10;
		if (currentScreen != 59) {
			layoutMenu(60 + barHeight + 2, 1);
		} else {
			layoutMenu(-1, 1);
			centerX += barHeight >> 1;
		}
		crowdLevel = 209;
		dragDirection = 1;
	}

	private static final void drawAbandonConfirm() {
		String message;
		if (!demoMode && (competitionType != 34 || autoPlay) && competitionType != 35) {
			if (dialogMask == -1) {
				message = labels[246].substring(0, labels[246].lastIndexOf('*')).replace('*', ' ');
			} else {
				message = labels[246].replace('*', ' ');
			}
		} else {
			message = labels[246].substring(0, labels[246].indexOf('*'));
		}
		if (currentScreen != 59) {
			drawBackground();
			drawHeader(195, titleY);
			drawPanel(60, 176);
			drawMessage(message, 60);
		} else {
			Match.drawMatch();
			drawOverlayTitle(195);
			drawMessage(message, centerX - barHeight - 2);
		}
		drawMenu();
		drawSoftKeys(false);
		handleMenuInput();
	}

	private static final void leaveAbandonConfirm() {
		if (nextScreen == 5) {
			returnToMenu(true);
		}
	}
}
