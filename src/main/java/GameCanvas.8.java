import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable{
	private static final int[] valueTable;
	private static final int baseValue;
	public static final int[][] animData;
	public static final int[][] itemTable;
	private static final int[] palette;
	public static int focusIndex;
	public static int keyState;
	private static int cameraMode;
	private static int auxValue;
	private static MIDlet midlet;
	public static Graphics graphics;
	public static boolean demoMode;
	public static String statusText;
	public static boolean debugMode;
	public static String tertiaryUrl;
	public static Image bannerImage;
	private static Image fadeInImage;
	private static Image cursorImage2;
	private static Image headerImage;
	private static Image backIcon;
	private static Image bgImage;
	private static Image bannerImage2;
	private static Image backImage;
	private static Image buttonImage;
	private static Image bannerImage3;
	private static Image boardImage;
	private static Image cursorImageB;
	private static Image arrowImage3;
	private static Image cursorImageD;
	private static Image arrowImage4;
	private static Image arrowImageAlt;
	private static Image[] animImages;
	private static Image[] animFrames;
	private static Image arrowImage5;
	private static Image arrowImage;
	private static Image buttonImage2;
	private static Image comparisonImage;
	private static Image ballImage;
	private static Image frameImage;
	public static Image cursorImage;
	public static Image awayBadgeImage;
	private static Image bootImage;
	private static Image badgeImage;
	private static Image arrowImage2;
	private static Image overlayImage;
	private static Image crowdImage;
	public static byte[] dataBuffer2;
	public static byte selectedSlot;
	public static byte pendingStep;
	public static byte competitionFlags;
	public static byte division;
	private static int dialogMask;
	public static String[] labels;
	public static String[] defaultStrings;
	public static Sprite dataSource;
	public static Sprite awayPlayer;
	public static Sprite ballOwner;
	public static final byte[] decodeTableA;
	public static final byte[] decodeTableB;
	public static final byte[] decodeTableC;
	private static int scrollX;
	private static int clipHeight;
	private static int bitDepth;
	private static int cameraY;
	private static int columnCount;
	private static int animFrame;
	private static int[] cellInfo;
	private static int rowCount;
	private static short[] cellValues;
	private static int animFrame2;
	private static boolean flagA;
	private static boolean compactMode;
	private static boolean confirmPending;
	private static int roundCount;
	private static boolean flagD;
	private static int[] edgeList;
	public static int animationTicks;
	private static int boxX;
	private static int boxY;
	private static int boxW;
	public static int[] commandTable;
	private static int centerX;
	private static int selectedIndex;
	public static int currentScreen;
	public static int playerClass;
	public static int nextScreen;
	public static int competitionType;
	private static int previousMenu;
	private static int loadStep;
	private static int levelCursor;
	private static int difficultyIndex;
	private static String[] teamNames;
	private static int colOffset;
	public static int homeTeamId;
	public static int awayTeamId;
	public static int hoverCol;
	public static int hoverRow;
	public static int[][] slotTable;
	public static String[] fixtureNames;
	private static int gridRows;
	private static int bestScore;
	private static int animFrame3;
	private static int coinCount;
	private static int firstVisibleRow;
	private static int levelTimer;
	private static int bonusCounter;
	public static int actionState;
	private static int titleY;
	private static int listY;
	private static int animTick;
	private static int hintId;
	private static int barHeight;
	private static int aiDelay;
	public static int dragDirection;
	public static int crowdLevel;
	public static GameItem[] items;
	public static int frameCounter;
	private static int blinkCounter;
	public static int frameRate;

	private static final void enterTitle() {
		// Offsets into "/i" are contiguous, each being the previous offset plus its length (0 +
		// 245 = 245, 245 + 496 = 741, 741 + 123 = 864). Resizing one entry shifts every later
		// offset.
		openResource("/i");
		fadeInImage = loadImage(0, 245);
		cursorImage2 = loadImage(245, 496);
		buildLookup(decodeTableA, 741, 123);
		dataSource = new Sprite(1, GameSettings.readData(864, 492), null);
		dataSource.setImage(0, GameSettings.readImage(1356, 989));
		dataSource.setFrameData(0, GameSettings.readData(2345, 436));
		dataSource.computeFrameOffset(0);
		buildLookup(decodeTableB, 2781, 52);
		awayPlayer = new Sprite(1, GameSettings.readData(2833, 208), null);
		awayPlayer.setImage(0, GameSettings.readImage(3041, 1012));
		awayPlayer.setFrameData(0, GameSettings.readData(4053, 196));
		awayPlayer.computeFrameOffset(0);
		buildLookup(decodeTableC, 4249, 42);
		ballOwner = new Sprite(1, GameSettings.readData(4291, 168), null);
		ballOwner.setImage(0, GameSettings.readImage(4459, 742));
		ballOwner.setFrameData(0, GameSettings.readData(5201, 164));
		ballOwner.computeFrameOffset(0);
		setFont(dataSource, decodeTableA);
		SoundMidlet.initSounds();
		clearBuffers();
		// Needs awayPlayer built above; both rows are derived from half of its first frame's
		// source Y.
		titleY = 14 + (awayPlayer.getSourceYOf(0, 0) >> 1);
		listY = 3 + (awayPlayer.getSourceYOf(0, 0) >> 1);
		loadConfig();
		// Starts at -1 so the first drawFade pre-increment gives tick 0, a fully white box.
		animTick = -1;
	}
	private static final void drawFade() {
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, 176, 208);
		if (++animTick < 8) {
			// Blends each channel from white toward the palette over 8 frames. For a palette
			// channel of 0: tick 0 gives 255, tick 4 gives 255 - (1020 >> 3) = 128, tick 7 gives
			// 32. The exact palette colour is never drawn, because tick 8 switches to the second
			// image.
			int i1 = 255 - ((255 - palette[0]) * animTick >> 3);
			int i2 = 255 - ((255 - palette[1]) * animTick >> 3);
			int i3 = 255 - ((255 - palette[2]) * animTick >> 3);
			graphics.setColor(i1, i2, i3);
			graphics.fillRect(44, 93, 100, 22);
			graphics.drawImage(fadeInImage, 44, 104, 6);
		} else {
			graphics.drawImage(cursorImage2, 44, 104, 6);
			if (animTick < 0) {
				return;
			}
			if (pendingStep == 1) {
				// 48 is '0', so slot n selects string table file n; slots above 9 would give
				// non-digit characters.
				labels = loadStringTable((char)(48 + selectedSlot), 309);
				setState(1);
			} else {
				setState(0);
			}
		}
	}
	private static final void loadTitleImages() {
		fadeInImage = null;
		cursorImage2 = null;
		openResource("/i");
		backIcon = loadImage(34149, 928);
		headerImage = loadImage(35077, 208);
		clearBuffers();
		openResource("/j");
		arrowImage5 = loadImage(0, 157);
		crowdImage = loadImage(157, 145);
		arrowImage4 = loadImage(302, 119);
		arrowImageAlt = loadImage(421, 109);
		boardImage = loadImage(530, 119);
		cursorImageB = loadImage(649, 110);
		if (demoMode) {
			arrowImage3 = loadImage(759, 119);
			cursorImageD = loadImage(878, 110);
			itemTable[0][0] = 1;
		}
		buttonImage = loadImage(988, 136);
		bannerImage3 = loadImage(1124, 151);
		GameSettings.menuIcons = loadImage(1275, 211);
		// The same three cache indices are set for both images.
		cacheImage(GameSettings.menuIcons, 1, true);
		cacheImage(GameSettings.menuIcons, 5, true);
		cacheImage(GameSettings.menuIcons, 6, true);
		cacheImage(arrowImage5, 1, true);
		cacheImage(arrowImage5, 5, true);
		cacheImage(arrowImage5, 6, true);
		clearBuffers();
		loadHudImages();
		loadMenuImages((byte)0, true);
	}
	private static final void setupCommands() {
		selectedIndex = 0;
		labels = defaultStrings;
		// Six triples of {label id, 0, -1} with labels 22..27; drawNextButton titles them 28 +
		// index.
		commandTable = new int[18];
		for (int i1 = 0; i1 < 6; i1++) {
			int i2 = i1 * 3;
			commandTable[i2 + 0] = 22 + i1;
			commandTable[i2 + 1] = 0;
			commandTable[i2 + 2] = -1;
		}
		layoutList(-1, 1);
	}
	private static final void drawNextButton() {
		drawSplash();
		drawTitle(28 + selectedIndex);
		graphics.drawImage(crowdImage, 176, 208,40);
		drawText("NEXT", 171, 206, 40);
		drawItemList();
		// 513 tests bits 0 and 9 together.
		if ((keyState & 513) != 0) {
			labels = loadStringTable((char)(48 + selectedIndex), 309);
			// selectedIndex is at most 5 here, so it fits the byte.
			selectedSlot = (byte)(selectedIndex & 255);
			setState(2);
			return;
		}
		handleInput();
	}
	private static final void setupSubCommands() {
		selectedIndex = 0;
		int[] is;
		int i1;
		// Element 0 of itemTable[4] holds the chosen entry, 1-based (selectSubItem stores
		// selectedIndex + 1); the rest are label ids. A one-element table yields an empty list.
		commandTable = new int[(i1 = (is = itemTable[4]).length - 1) * 3];
		for (int i2 = 0; i2 < i1; i2++) {
			int i3 = i2 * 3;
			commandTable[i3 + 0] = is[1 + i2];
			commandTable[i3 + 1] = 0;
			commandTable[i3 + 2] = -1;
		}
		layoutList(-1, 1);
		crowdLevel = 209;
		dragDirection = -1;
	}
	private static final void selectSubItem() {
		drawSplash();
		drawTitle(48);
		drawWrapped(labels[45], '|', 88, 140, 17);
		drawItemList();
		drawMenuButtons(false);
		if (actionState == 1) {
			itemTable[4][0] = selectedIndex + 1;
			setState(1);
			return;
		}
		handleInput();
	}
	private static final void startStep() {
		pendingStep = 1;
		saveConfig();
	}
	private static final void resetWorld() {
		SoundMidlet.playTrack(11, 1);
	}
	private static final void drawPromptScreen() {
		drawSplash();
		if (demoMode) {
			drawText(labels[133], 167, 10, 24);
		}
		graphics.drawImage(backIcon, 88,  70, 17);
		// Blinks the prompt: visible for 9 frames out of every 18.
		if (frameCounter % 18 < 9) {
			drawText(labels[237], 88, 139, 17);
		}
		drawWrapped(defaultStrings[18], '|', 88, 198, 33);
		if (keyState != 0) {
			setState(5);
		}
	}
	private static final void unloadHeader() {
		backIcon = null;
		openResource("/l");
		headerImage = loadImage(0, 8417);
		clearBuffers();
	}
	private static final void buildMenuTable() {
		int length = animData[0].length;
		if (demoMode || debugMode) {
			length -= 3;
		} else {
			length -= 6;
		}
		int i1;
		if (demoMode) {
			i1 = 0;
		} else {
			i1 = 3;
		}
		commandTable = new int[length];
		// The loop reads one triple past the skipped one, so exactly one triple may be skipped.
		// That keeps the length set above exact: demo or debug drops 3 values, neither drops 6
		// (the first triple plus the 140 entry). Ids 140 and 164 must appear only once each and
		// only as the first field of a triple.
		for (int i2 = 0; i2 < length; i2++) {
			if (demoMode && debugMode && animData[0][i1] == 164) {
				i1 += 3;
			} else if (!debugMode && animData[0][i1] == 140) {
				i1 += 3;
			}
			commandTable[i2] = animData[0][i1++];
		}
		layoutList(60, 1);
		crowdLevel = 209;
		dragDirection = -1;
		itemTable[13][0] = 1;
		itemTable[11][0] = 2;
		itemTable[12][0] = 1;
		competitionType = -1;
		dialogMask = -1;
		homeTeamId = awayTeamId = -1;
		hoverCol = -1;
		hoverRow = -1;
		cursorImage = null;
		awayBadgeImage = null;
		animImages = null;
		animFrames = null;
		items = null;
		slotTable[0] = slotTable[1] = null;
		clearTables();
	}
	private static final void handleLinkMenu() {
		drawBackground();
		drawDialog(195, titleY);
		drawTopBar(60, 176);
		drawItemList();
		drawMenuButtons(false);
		if (demoMode && statusText != null && actionState == 1
				&& commandTable[selectedIndex * 3 + 0] == 138) {
			try {
				midlet.platformRequest(statusText);
			} catch (Throwable ex_144) {
				System.err.println((new StringBuffer()).append("Error while trying to connect on the web browser:").append(ex_144.toString()).toString());
			}
			return;
		}
		if (debugMode && tertiaryUrl != null && actionState == 1
				&& commandTable[selectedIndex * 3 + 0] == 140) {
			try {
				midlet.platformRequest(tertiaryUrl);
			} catch (Throwable ex_162) {
				System.err.println((new StringBuffer()).append("Error while trying to connect on the web browser:").append(ex_162.toString()).toString());
			}
			return;
		}
		handleInput();
	}
	private static final void updateSubState() {
		competitionType = nextScreen;
		if (competitionType == 6 && !demoMode  && division == 0) {
			nextScreen = 53;
		}
		// Competition types 8, 9 and 10 map to flag bits 1, 2 and 4. A clear bit goes to screen
		// 22, a set bit to 23. dialogMask 0 marks this flag-based path, which setupMapState and
		// handleStatusMenu test with dialogMask >= 0.
		if (competitionType > 7 && competitionType < 11) {
			if ((competitionType == 8 && (competitionFlags & 1) == 0)
					|| (competitionType == 9 && (competitionFlags & 2) == 0)
					|| (competitionType == 10 && (competitionFlags & 4) == 0)) {
				nextScreen = 22;
			} else {
				nextScreen = 23;
			}
			dialogMask = 0;
		}
		if (competitionType == 7) {
			nextScreen = 22;
		}
	}
	private static final void clearLoadStep() {
		loadStep = -1;
	}
	// Runs one loading step per call and draws the progress bar.
	private static final void runLoadStep() {
		(new StringBuffer()).append("sGameStateDisplayMenuLoadingExecute, step: ").append(loadStep).toString();
		switch (loadStep) {
		case 0: 
			SoundMidlet.requestStop();
			break;
		case 1:
			SoundMidlet.releaseLoopTrack();
			initMatch();
			break;
		case 2:
			unloadHud();
			unloadMenu();
			trimImageCache();
			break;
		case 3:
			GameSettings.initTables();
			break;
		case 4:
			GameSettings.initState(false);
			break;
		case 5:
			GameSettings.initPlayers();
			break;
		case 6:
			GameSettings.initTeams();
			break;
		case 7:
			GameSettings.initFormations();
			break;
		case 8:
			GameSettings.initPitch();
			break;
		case 9:
			GameSettings.initSchedule();
			break;
		case 10:
			GameSettings.initScores();
			break;
		case 11:
			CameraController.reset();
			break;
		// "/v" must be open before loadResourceData reads from it.
		case 12:
			openResource("/v");
			GameSettings.loadResourceData();
			break;
		case 13:
			loadImageSets();
			break;
		case 14:
			loadTeamColors();
			clearBuffers();
			break;
		case 15:
			loadGameData();
			break;
		case 16:
			runSprites();
			break;
		case 17:
			GameSettings.initBall();
			break;
		case 18:
			new Menu();
			break;
		case 19:
			GameSettings.initRules();
			break;
		case 20:
			GameSettings.initReferee();
			break;
		case 21:
			GameSettings.initCrowd();
			break;
		case 22:
			GameSettings.initHud();
			break;
		case 23:
			GameSettings.resetMatch(0);
			break;
		case 24:
			GameSettings.initControls();
			break;
		case 25:
			GameSettings.startMatch();
			// The bar is still drawn once more on this frame after the state change.
			setState(60);
			break;
		}
		// clearLoadStep leaves -1, so the first call matches no case and only draws an empty bar.
		// One step runs per call so the bar repaints between loads.
		loadStep++;
		drawBackground();
		drawText(labels[193], 88, 101, 33);
		graphics.setColor(9212556);
		graphics.fillRect(18, 107, 140, 12);
		graphics.setColor(3951164);
		graphics.fillRect(19, 108, 138, 10);
		graphics.setColor(6587028);
		graphics.drawRect(22, 110, 131, 5);
		graphics.setColor(13932036);
		// The bar grows 5 px per step. After step 25 loadStep is 26, giving 130 px, which exactly
		// fills the 131-wide outline drawn at x 22.
		graphics.fillRect(23, 111, loadStep * 5, 4);
	}
	private static final void unloadTitle() {
		headerImage = null;
	}
	private static final void setupMapState() {
		if (dialogMask >= 0) {
			commandTable = animData[6];
		} else {
			commandTable = animData[5];
		}
		layoutList(60, 4);
		crowdLevel = 209;
		dragDirection = 1;
		// The arrow image is loaded only for dialogMask -1; leaveMap frees it under the same test,
		// so the two must stay matched.
		if (dialogMask == -1) {
			openResource("/k");
			arrowImage = loadImage(0, 3157);
			clearBuffers();
		}
	}
	private static final void handleStatusMenu() {
		drawBackground();
		drawDialog(137, titleY);
		drawTopBar(60, 176);
		if (dialogMask == -1) {
			drawMapArrows();
		}
		drawItemList();
		drawMenuButtons(false);
		if (actionState == 1) {
			if (dialogMask >= 0) {
				setState(24);
			} else {
				setState(36);
			}
		} else if (actionState  == 2) {
			// Uses the same type-to-bit mapping as updateSubState; only a set bit returns to
			// screen 23.
			if (dialogMask >= 0 && ((competitionType == 9 && (competitionFlags & 2) != 0)
							|| (competitionType == 8 && (competitionFlags & 1) != 0)
							|| (competitionType == 10 && (competitionFlags & 4) != 0))) {
				setState(23);
			} else {
				setState(5);
			}
		} else {
			handleInput();
		}
	}
	private static final void leaveMap() {
		saveConfig();
		if (dialogMask == -1) {
			arrowImage = null;
		}
	}
	private static final void setupBattleMenu() {
		readHeader();
		// animData[2] is used directly, not copied, so the writes to entries 0 and 5 below change
		// the shared table. Both branches therefore always set both entries. Index 5 is the third
		// field of the second triple (1 * 3 + 2); its values 30, 31 and 51 are the screens
		// updateBattleState sends through prepareBattle.
		commandTable = animData[2];
		updateMenuEntries();
		if (competitionType == 9) {
			commandTable[0] = 207;
			commandTable[5] = 30;
		} else {
			commandTable[0] = 208;
			if (competitionType == 10 && bitDepth == 9) {
				commandTable[5] = 51;
			} else {
				commandTable[5] = 31;
			}
		}
		layoutList(60, 4);
		selectedIndex = 1;
		crowdLevel = 209;
		dragDirection = 1;
	}
	private static final void drawInfoPanel() {
		drawBackground();
		drawDialog(hintId, titleY);
		drawTopBar(60, 176);
		String s1;
		if (selectedIndex == 1) {
			int i1 = itemTable[1][columnCount];
			s1 = (new StringBuffer()).append(labels[animFrame]).append(" - ").append(labels[105]).append(' ').append(String.valueOf(bitDepth + 1)).append('|').append(labels[108]).append(": ").append(labels[i1]).toString();
		} else {
			s1 = labels[206];
		}
		// The panel is 10 px taller than the text lines; the dividers sit 3 px above it and at its
		// bottom edge.
		barHeight = measureLines(s1, '|') + 10;
		graphics.setColor(10725237);
		graphics.fillRect(0, 162, 176, barHeight);
		drawWrapped(s1, '|', 88, 167, 17);
		drawDivider(0, 159, 176);
		drawDivider(0, 162 + barHeight, 176);
		drawItemList();
		drawMenuButtons(false);
		if (actionState == 2) {
			setState(5);
		} else {
			handleInput();
		}
	}
	private static final void updateBattleState() {
		if (nextScreen != 31 && nextScreen != 51 && nextScreen != 30) {
			if (nextScreen != 5) {
				clearSaves(false);
			}
		} else {
			prepareBattle();
			if (nextScreen == 30 && compactMode) {
				nextScreen = 32;
				return;
			}
		}
	}
	private static final void setupItemMenu() {
		readHeader();
		hoverCol = -1;
		commandTable = animData[3];
		layoutList(60, 4);
		crowdLevel = 209;
		dragDirection = 1;
	}
	private static final void handleItemMenu() {
		drawBackground();
		drawDialog(hintId, titleY);
		drawTopBar(60, 176);
		drawItemList();
		drawMenuButtons(false);
		if (actionState == 2) {
			setState(22);
		} else {
			handleInput();
		}
	}
	private static final void updateRowState() {
		if (competitionType != 9) {
			if (nextScreen == 27) {
				dialogMask = 7;
				// Only non-9 types are rerouted; bitDepth restarts at 0 for the new path.
				nextScreen = 37;
				hoverCol = 0;
			} else if (nextScreen == 28) {
				dialogMask = 5;
				nextScreen = 36;
			}
			bitDepth = 0;
		}
	}
	private static final void setupSelectMenu() {
		hoverCol = -1;
		if (playerClass == 28) {
			commandTable = animData[9];
		} else {
			commandTable = animData[8];
		}
		layoutList(60, 4);
		crowdLevel = 209;
		dragDirection = 1;
	}
	private static final void handleSelectMenu() {
		drawBackground();
		drawDialog(248, titleY);
		drawTopBar(60, 176);
		drawItemList();
		drawMenuButtons(false);
		if (actionState == 2) {
			setState(24);
		} else if (actionState == 1) {
			// The third field of each triple is read as the dialog mask and the first as the hint
			// label. Masks 5 and 6 go to screen 36, all others to 37.
			dialogMask = (byte)commandTable[selectedIndex * 3 + 2];
			hintId = commandTable[selectedIndex * 3];
			hoverCol = initialHoverCol();
			bitDepth = 0;
			if (dialogMask != 6 && dialogMask != 5) {
				setState(37);
			} else {
				setState(36);
			}
		} else {
			handleInput();
		}
	}
	private static final void initSaveSlots() {
		crowdLevel = 255;
		dragDirection = 1;
		resetCells(false);
		setMessage(labels[hintId], 2);
		buildSlots();
		// buildSlots must run first; the cell info copies fields 0, 1 and 3 of the first slot row.
		cellInfo[0] = slotTable[0][0];
		cellInfo[1] = slotTable[0][1];
		cellInfo[2] = slotTable[0][3];
		// rowCount must be at least 1 for entry 0 to be filled here; loadTeams fills the rest.
		teamNames = new String[rowCount];
		teamNames[0] = fixtureNames[1];
		loadTeams();
	}
	private static final void drawSaveSlot() {
		drawBackground();
		drawHeaderImage(0, 104, 6);
		graphics.drawImage(badgeImage, 88, 104, 3);
		// The wheel is drawn with the third font, then the default font is restored, since the
		// other screens draw text with dataSource and decodeTableA.
		setFont(ballOwner, decodeTableC);
		drawWheel(104);
		setFont(dataSource, decodeTableA);
		drawMenuButtons(false);
		if (actionState == 2) {
			setState(37);
		} else {
			// The screen also advances by itself once animationTicks runs out, with the same
			// routing as the accept key.
			if (actionState == 1 || animationTicks <= 0) {
				if (competitionType != 9) {
					setState(31);
					flagA = true;
				} else if (compactMode) {
					setState(32);
				} else {
					setState(30);
				}
			}
		}
	}
	private static final void unloadHelp() {
		badgeImage = null;
	}
	private static final void loadScrollImage() {
		crowdLevel = 209;
		dragDirection = 1;
		openResource("/k");
		arrowImage2 = loadImage(4167, 1343);
		clearBuffers();
	}
	private static final void drawDialogFrame() {
		drawBackground();
		drawDialog(97, listY);
		int i1 = roundCount * 14 + 100;
		int i2 = 22;
		for (int i3 = 0; i3 < roundCount; i3++)
			i2 += 88 >> i3;
		// Operator precedence makes this (176 - i1) >> 1, centring the frame. With roundCount 3:
		// width 3 * 14 + 100 = 142, height 22 + 88 + 44 + 22 = 176, x = 17.
		int i3 = 176 - i1 >> 1;
		graphics.setColor(7042411);
		graphics.fillRect(i3, 15, i1, i2);
		graphics.setColor(13948852);
		graphics.fillRect(i3 + 2, 17, i1 - 4, i2 - 4);
		int i4 = 15 + (i2 >> 1);
		graphics.setColor(4868927);
		graphics.fillRect(59, i4, 58, 1);
		drawNode(59, i4, 0, 0, roundCount, false);
		drawNode(117, i4, 0, 0, roundCount, true);
		int i5 = 15 + (i2 - 42 >> 1);
		// The 37x42 clip shows one 42-px frame of the vertical strip; the image is shifted up by
		// frame * 42.
		graphics.setClip(69, i5, 37, 42);
		graphics.drawImage(arrowImage2, 88, i5 - currentFrame() * 42, 17);
		// Restores the full 176x208 clip; without it, the buttons and later screens would be cut
		// to the frame window.
		graphics.setClip(0, 0, 176, 208);
		drawMenuButtons(false);
		if (actionState == 2) {
			if (bitDepth != cameraY && !confirmPending) {
				if (bitDepth != 0) {
					setState(5);
				} else {
					setState(37);
				}
				awayTeamId = -1;
				awayBadgeImage = null;
			} else {
				setState(51);
			}
		} else if (actionState == 1) {
			if (edgeList == null || bitDepth >= cameraY || confirmPending) {
				setState(33);
			} else {
				setState(25);
			}
		}
	}
	private static final void unloadScroll() {
		arrowImage2 = null;
	}
	private static final void resetPageState() {
		firstVisibleRow = 0;
		dragDirection = 1;
		if (competitionType == 10 && bitDepth == 9 && animFrame2 == 0) {
			crowdLevel = -1;
		} else {
			crowdLevel = 209;
		}
	}
	private static final void drawPageList() {
		int i1;
		if (competitionType == 8) {
			i1 = 6;
		} else {
			i1 = 5;
		}
		drawBackground();
		drawDialog(183, titleY);
		int i2 = 27;
		int i3, i4;
		if (competitionType == 10) {
			String s1 = (new StringBuffer()).append(labels[109]).append(' ').toString();
			String s2;
			if (flagD) {
				s2 = (new StringBuffer()).append(s1).append(String.valueOf(1)).toString();
			} else {
				s2 = (new StringBuffer()).append(s1).append(String.valueOf(2)).toString();
			}
			drawPanel(0, 27, 20, 176, 2);
			i2 += 8;
			drawText(s2, 88, 35, 3);
			i2 += 8;
			i3 = 32;
			i4 = 182;
		} else {
			i3 = 19;
			i4 = 190;
		}
		if (firstVisibleRow > 0) {
			drawRegionAligned(graphics, arrowImage5, 6, 0, 6, 9, 5, 169, i3, 17);
		}
		// The arrows and scrolling keep firstVisibleRow within 0 to rowCount minus visible rows.
		// Type 8 shows 6 rows, the others show 5.
		if (firstVisibleRow + i1 < rowCount) {
			drawRegionAligned(graphics, arrowImage5, 6, 0, 6, 9, 6, 169, i4, 17);
		}
		drawPlayerList(i1, i2);
		drawMenuButtons(false);
		if (actionState == 2) {
			if (bitDepth == cameraY) {
				setState(51);
			} else if (flagA) {
				setState(37);
			} else {
				setState(5);
			}
			awayTeamId = -1;
			awayBadgeImage = null;
		} else if (actionState == 1) {
			if (edgeList == null || bitDepth >= cameraY) {
				// Same condition as in resetPageState; in that case accepting does nothing.
				if (competitionType != 10 || bitDepth != 9 || animFrame2 != 0) {
					setState(33);
				}
			} else {
				setState(25);
			}
		} else if ((keyState & 16) != 0) {
			if (firstVisibleRow > 0) {
				firstVisibleRow--;
			}
		} else if ((keyState & 32) != 0) {
			if (firstVisibleRow + i1 < rowCount) {
				firstVisibleRow++;
			}
		}
	}
	private static final void resetSelection2() {
		selectedIndex = 0;
		firstVisibleRow = 0;
		crowdLevel = 209;
		dragDirection = 1;
	}
	private static final void drawGridPage() {
		// Rows are shown in groups of 4, labelled 'A' + group. With 16 rows there are 4 groups,
		// and firstVisibleRow steps 0, 4, 8, 12. Left from 0 wraps to 12 and right from 12 wraps
		// to 0. Fewer than 4 rows makes the wrap target negative.
		int i1 = rowCount >> 2;
		drawBackground();
		drawDialog(97, titleY);
		drawPanel(0, 38, 20, 176, 2);
		int i2 = 0;
		char c1 = (char)(65 + (firstVisibleRow >> 2));
		drawText((new StringBuffer()).append(labels[148]).append(' ').append(c1).toString(), 88, 46, 3);
		drawCheckbox(0, 52, 118, 46);
		drawPlayerList(4, 54);
		drawMenuButtons(false);
		if (actionState == 2) {
			if (bitDepth == 0) {
				setState(37);
				awayTeamId = -1;
				awayBadgeImage = null;
			} else if (currentScreen == 51) {
				setState(51);
			} else {
				setState(5);
			}
		} else if (actionState == 1) {
			if (bitDepth == 3) {
				if (confirmPending) {
					setState(33);
					return;
				}
				// Pruning is done only when a fixed step of 3 is confirmed, and then the flow
				// jumps straight to screen 30.
				compactCells();
				pruneEdges(true);
				setState(30);
			} else if (edgeList == null || bitDepth >= cameraY || confirmPending) {
				setState(33);
			} else {
				setState(25);
			}
		} else if ((keyState & 4) != 0) {
			firstVisibleRow -= 4;
			if (firstVisibleRow < 0) {
				firstVisibleRow = 4 * (i1 - 1);
			}
		} else if ((keyState & 8) != 0)
			if ((firstVisibleRow += 4) > 4 * (i1 - 1)) {
				firstVisibleRow = 0;
			}
	}
	private static final void setupOptionMenu() {
		readHeader();
		commandTable = animData[4];
		layoutList(60, 4);
		selectedIndex = 0;
		crowdLevel = 209;
		dragDirection = 1;
	}
	private static final void handleOptionMenu() {
		drawBackground();
		drawDialog(hintId, titleY);
		drawTopBar(60, 176);
		drawItemList();
		drawMenuButtons(false);
		if (actionState == 2) {
			if (competitionType != 9) {
				setState(31);
			} else {
				if (compactMode) {
					setState(32);
				} else {
					setState(30);
				}
			}
		} else {
			handleInput();
		}
	}
	private static final void loadCredits() {
		crowdLevel = -1;
		dragDirection = 1;
		openResource("/o");
		loadIndexData(0, 23037);
		closeStream();
		openResource("/p");
		loadDataChunk(0, 27962);
		closeStream();
	}
}
