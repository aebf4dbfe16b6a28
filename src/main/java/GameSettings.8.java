import javax.microedition.lcdui.Image;

public final class GameSettings {
	public static final int[] cellCounts = new int[6];
	public static final int[] homePos = new int[2];
	private static int baseSpeed = 10;

	private static int[] speedTable = { 10000, 12500, 10000, 13000, 10600,
			12600, 10400, 13000, 11000, 13500, 11000, 13700, 11300, 13500,
			11300, 13900 };
	private static int[] boundsC = { -1500, 16000, -3000, 14000, 3000, 14000,
			1500, 16000, 6000, 14000, 8000, 18000, 9000, 16000, 13000, 19000,
			13200, 14000, 13500, 16000 };
	public static final int[] baseOffsets = { 0x243c5e, 0x54fc, 0, 0 };

	public static int stage;

	public static byte[] byteBuffer;

	private static String currentLabel;
	public static int flags2;

	private static int cooldownA;

	private static int offsetX;
	private static int offsetY;
	private static int cooldownB;

	private static int cooldownC;

	public static int cameraIndex;

	public static Creature playerSprite;
	public static int[] startPosition;

	public static int cameraX;
	public static int cameraY;
	public static int cameraZ;

	public static int playerSide;

	public static int activeSide;
	public static int otherSide;

	public static Creature[] sprites;

	public static Creature leftSprite;
	public static Creature defaultCar;
	public static Creature bannerSprite;
	private static int animStep;
	public static int cycleCounter;

	private static int animFrame;

	private static int animPhase;

	public static boolean hasSelection;
	public static boolean clearScreen;

	public static Image gateImage;
	public static Image bottomImage;

	public static Image defaultImage;
	public static Image shadowImage;

	private static int[] tempBuffer;
	private static int[] altTileIds;
	private static int[] randomOffsets;

	private static int blinkTimer;
	private static int hudX;

	private static int bounceCount;

	private static int chargeLevel;
	private static int flashTimer;

	public static int historyHead;
	public static int historyChecksum;

	public static boolean ghostEnabled;

	public static int[][] anchorPositions;

	public static int frameTick;

	public static int currentState;
	public static int phaseId;

	public static int waitTicks;
	public static int eventCounter;

	private static int unusedFlagA;
	private static int unusedFlagB;

	public static int actionFlags;

	public static Creature attackTarget;

	private static final void prepareBattleView() {
		int dirX;
		// Bits 0x10 and 0x40 of actionFlags pick which side in X and which side in Y the ball is
		// set.
		if ((actionFlags & 0x10) != 0) {
			dirX = -12032;
		} else {
			dirX = 12032;
		}
		int dirY;
		if ((actionFlags & 0x40) != 0) {
			dirY = 2345;
		} else {
			dirY = -2345;
		}
		Ball.setPosition(dirX, dirY, 36, true);
		Creature.setGlobalCounter(125);
		Creature selected = findNearestPiece(activeSide, -2, false, true);
		int length = sprites.length;
		while (length-- > 0) {
			if (sprites[length] != selected) {
				sprites[length].setAction(21, true);
			} else {
				if (activeSide == playerSide) {
					sprites[length].setAction(9, true);
					setHoveredItem(sprites[length]);
				} else {
					sprites[length].setAction(34, true);
				}
			}
		}
		Creature.placeUnits(0, -4480, 2240, Creature.shapeBounds[0][3] << 8,
				-Creature.shapeBounds[0][3] << 8);
		Creature.placeUnits(1, -2240, 4480, Creature.shapeBounds[1][3] << 8,
				-Creature.shapeBounds[1][3] << 8);
		Creature.resetPositions();
		Creature other;
		// If the second search finds the selected piece again, it is left where placeUnits put it.
		if ((other = findNearestPiece(activeSide, 251, false, true)) != selected) {
			if (activeSide == 0) {
				other.posX = -8064;
			} else {
				other.posX = 8064;
			}
			if (other.posY > 0) {
				other.posY = 4352;
			} else {
				other.posY = -4352;
			}
		}
		Sound.playTrack(6, 1);
		hasSelection = true;
		clearScreen = true;
	}

	private static final void checkSettled() {
		// This hands over to state 2 once the ball is within |X| < 9216.
		if (Ball.posX < 9216 && Ball.posX > -9216) {
			requestState(2);
		}
	}

	private static final void prepareRetreatView() {
		cameraZ = activeSide;
		int anchorX = anchorPositions[activeSide][0];
		// The segment runs in opposite Y directions for the two sides.
		if (activeSide == 0) {
			Creature.defineSegment(anchorX, 8704, anchorX, -8704, 0);
			Creature.defineSegment(anchorX, 8704, anchorX, -8704, 1);
		} else {
			Creature.defineSegment(anchorX, -8704, anchorX, 8704, 0);
			Creature.defineSegment(anchorX, -8704, anchorX, 8704, 1);
		}
		Creature.setTeamFlag(82, 0);
		Creature.setTeamFlag(82, 1);
		hasSelection = true;
		clearScreen = true;
	}

	private static final void updateOverview() {
		updateSelection();
	}

	private static final void setupTransitionView() {
		if ((actionFlags & 1) != 0) {
			Ball.setPosition(unusedFlagA, -8864, 512, true);
			Creature.defineSegment(-13440, -8448, 13440, -8448, activeSide);
			setBounds(unusedFlagA - 3360, -4352, 6720, 4352, true);
		} else {
			Ball.setPosition(unusedFlagA, 9120, 512, true);
			Creature.defineSegment(13440, 8192, -13440, 8192, activeSide);
			setBounds(unusedFlagA - 3360, 8704, 6720, 4352, true);
		}
		Creature.setLimit(2048, otherSide);
		Creature.setTeamFlag(98, otherSide);
		Creature.setLimit(1792, activeSide);
		Creature.setTeamFlag(114, activeSide);
		Creature.setGlobalCounter(65);
		if (activeSide == playerSide) {
			Creature[] group;
			(group = findNearestPieces(activeSide, 3, 193, false, true))[0]
					.setAction(5, true);
			setHoveredItem(group[1]);
			bannerSprite.moveBy(768, 1280);
			bannerSprite.setAction(6, true);
			group[2].moveBy(-768, 3840);
			group[2].setAction(26, true);

			Creature[] rest;
			// Entries from the otherSide search may be null and are checked. Entries of the
			// activeSide group are used without a check.
			if ((rest = findNearestPieces(otherSide, 2, 193, false, false))[0] != null) {
				rest[0].moveBy(768, 1281);
			}
			if (rest[1] != null) {
				rest[1].moveBy(-768, 3841);
			}
		} else {
			Creature[] group;
			(group = findNearestPieces(activeSide, 3, 193, false, true))[0]
					.setAction(25, true);
			group[1].moveBy(768, 1280);
			group[1].setAction(27, true);
			group[2].moveBy(-768, 3840);
			group[2].setAction(26, true);

			setHoveredItem(findNearestPiece(otherSide, 193, false, true));
			bannerSprite.moveBy(0, 2048);
			bannerSprite.setAction(6, true);
		}
		Sound.playTrack(6, 1);
		hasSelection = true;
		clearScreen = false;
	}

	private static final void checkTransitionDone() {
		// The transition ends once the ball is back inside |Y| < 8704, or has dropped to height 36
		// or below.
		if (Ball.posY < 8704 && Ball.posY > -8704 || Ball.posZ <= 36) {
			requestState(2);
		}
	}

	private static final void tickOverview() {
		leaveTransition();
	}

	private static final void setupUnitMovement() {
		int targetX = unusedFlagA;
		int targetY = unusedFlagB;
		Creature lead;
		if ((activeSide == 1 && targetX > 9216 || activeSide == 0
				&& targetX < -9216)
				&& targetY < 5161 && targetY > -5161) {
			lead = findNearestPiece(activeSide, -2, false, true);
			// Points deep near the middle band snap to the corner (±12032, ±2345) so the ball
			// never starts inside that box.
			if ((targetX > 12032 || targetX < -12032) && targetY < 2345
					&& targetY > -2345) {
				if (targetX > 0) {
					targetX = 12032;
				} else {
					targetX = -12032;
				}
				if (targetY > 0) {
					targetY = 2345;
				} else {
					targetY = -2345;
				}
			}
		} else {
			lead = findNearestPiece(activeSide, 7, false, true);
			// X is clamped to ±13440, while Y beyond ±8704 is pulled in to ±7680, not to the edge.
			if (targetX < -13440) {
				targetX = -13440;
			} else {
				if (targetX > 13440) {
					targetX = 13440;
				}
			}
			if (targetY < -8704) {
				targetY = -7680;
			} else if (targetY > 8704) {
				targetY = 7680;
			}
		}
		Ball.setPosition(targetX, targetY, 36, true);
		int dx;
		if (activeSide == 0) {
			dx = 13440 - targetX;
		} else {
			dx = -13440 - targetX;
		}
		int dy = -targetY;
		if (activeSide == 0 && targetX > 3200) {
			homePos[1] = 0;
			if (targetX > 9216) {
				animStep = 2;
				homePos[0] = 10880;
			} else if (targetY <= 5161 && targetY >= -5161) {
				animStep = 4;
				homePos[0] = 12160;
				if (targetY < 0) {
					// In the four-piece layout dy is pushed 1093 further from 0. This happens
					// before startPosition is derived from dx and dy.
					dy -= 1093;
				} else {
					dy += 1093;
				}
			} else {
				animStep = 3;
				homePos[0] = 12160;
			}
		} else if (activeSide == 1 && targetX < -3200) {
			homePos[1] = 0;
			if (targetX < -9216) {
				animStep = 2;
				homePos[0] = -10880;
			} else if (targetY <= 5161 && targetY >= -5161) {
				animStep = 4;
				homePos[0] = -12160;
				if (targetY < 0) {
					dy -= 1093;
				} else {
					dy += 1093;
				}
			} else {
				animStep = 3;
				homePos[0] = -12160;
			}
		} else {
			animStep = 0;
		}
		// at least 1 so the divisions below are safe
		int dist = MathUtil.max(MathUtil.approxLength2(dx, dy), 1);
		int scale = 131072 / dist;
		startPosition = new int[2];
		startPosition[0] = targetX + (dx * scale >> 8);
		startPosition[1] = targetY + (dy * scale >> 8);
		// animStep is both the layout kind and the number of otherSide pieces lined up. When it is
		// 0 no row is built and eventCounter starts at 3, so homePos is never swapped in
		// updateUnitMovement.
		if (animStep != 0) {
			int lo, hi;
			if (targetY < -5161 || targetY > 5161) {
				lo = -3753;
				hi = 3753;
			} else {
				if (targetY < 0) {
					lo = -2345;
					hi = 5161;
				} else {
					lo = -5161;
					hi = 2345;
				}
			}
			if (activeSide == 0) {
				Creature.placeUnits(0, 0, 13440, lo, hi);
				Creature.placeUnits(1, 10624, 12032, lo, hi);
			} else {
				Creature.placeUnits(0, -12032, -10624, lo, hi);
				Creature.placeUnits(1, -13440, 0, lo, hi);
			}
			Creature.resetPositions();
			// farStep places the line about 2342 units out (599552 / 256). stepUnit gives 256
			// units between pieces. The first slot is shifted by half a step per extra piece along
			// the perpendicular (dy, -dx), so the row is centred on the line.
			int farStep = 599552 / dist;
			int lineX = targetX + (dx * farStep >> 8);
			int lineY = targetY + (dy * farStep >> 8);
			int stepUnit = 65536 / dist;
			int slotX = lineX + (dy * stepUnit * (animStep - 1) >> 9);
			int slotY = lineY - (dx * stepUnit * (animStep - 1) >> 9);
			Creature[] group;
			int length = (group = findNearestPieces(otherSide, animStep, 7,
					false, true)).length;
			// line the pieces up across the direction of play
			while (length-- > 0) {
				if (group[length] != null && (group[length].flags2 & 1) == 0) {
					group[length].posX = slotX;
					group[length].posY = slotY;
					group[length].setAction(29, true);
					slotX -= dy * stepUnit >> 8;
					slotY += dx * stepUnit >> 8;
				}
			}
			eventCounter = 0;
			waitTicks = 24;
		} else {
			if (activeSide == 0) {
				Creature.placeUnits(0, targetX + 1280, 9216, -5161, 5161);
				Creature.placeUnits(1, targetX + 2560, 9216, -5161, 5161);
			} else {
				Creature.placeUnits(0, -9216, targetX - 2560, -5161, 5161);
				Creature.placeUnits(1, -9216, targetX - 1280, -5161, 5161);
			}
			Creature.resetPositions();
			eventCounter = 3;
		}
		Creature.setLimit(1536, activeSide);
		Creature.setLimit(2342, otherSide);
		Creature.setTeamFlag(98, activeSide);
		Creature.setTeamFlag(98, otherSide);
		Creature.setGlobalCounter(93);
		lead.heading = MathUtil.angle(dx, dy);
		// This puts the lead piece 1024 units behind the ball, opposite (dx, dy), facing along it,
		// and stops it.
		int scale2 = 262144 / dist;
		lead.posX = Ball.posX - (dx * scale2 >> 8);
		lead.posY = Ball.posY - (dy * scale2 >> 8);
		lead.velX = 0;
		lead.velY = 0;
		if (lead.side == playerSide) {
			lead.setAction(8, true);
			setHoveredItem(lead);
		} else {
			lead.setAction(31, true);
		}
		if (animStep != 0) {
			Creature[] group;
			int length = (group = findNearestPieces(activeSide, 5, 7, false,
					true)).length;
			while (length-- > 0) {
				Creature other;
				if ((other = group[length]) != lead) {
					if (activeSide == 0) {
						other.posX = 9600 + MathUtil.nextRandom(2048);
					} else {
						other.posX = -11648 + MathUtil.nextRandom(2048);
					}
					if (targetY < -5161 || targetY > 5161) {
						other.posY = -5161 + (MathUtil.nextRandom(5161) << 1);
					} else {
						if (targetY < 0) {
							other.posY = MathUtil.nextRandom(5161);
						} else {
							other.posY = -5161 + MathUtil.nextRandom(5161);
						}
					}
					other.setAction(30, true);
				}
			}
			Creature other;
			if (animStep == 3 && (other = findNearestPiece(activeSide, 249,
					false, true)) != lead) {
				int dirIdx;
				if ((targetY < 0) ^ (activeSide == 1)) {
					dirIdx = lead.heading + 21;
				} else {
					dirIdx = lead.heading - 21;
				}
				other.posX = targetX + (2342 * MathUtil.cos(dirIdx) >> 8);
				other.posY = targetY + (2342 * MathUtil.sin(dirIdx) >> 8);
				other.setAction(30, true);
			}
		}
		Game.setMessage(Game.labels[131], 0);
		Sound.playTrack(6, 1);
		hasSelection = true;
		clearScreen = true;
	}

	private static final void updateUnitMovement() {
		switch (eventCounter) {
		case 0:
			if (waitTicks != 0) {
				waitTicks--;
				if (Game.competitionType != 34 && waitTicks == 8) {
					Sound.playTrack(10, 1);
				}
				break;
			}
			// For the player side, homePos and startPosition swap, and cameraY changes. Case 1
			// holds there, and case 1 or 2 swaps back.
			if (activeSide == playerSide) {
				int swapX = homePos[0];
				homePos[0] = startPosition[0];
				startPosition[0] = swapX;
				int swapY = homePos[1];
				homePos[1] = startPosition[1];
				startPosition[1] = swapY;
				cameraY = 240;
				waitTicks = 40;
				eventCounter++;
			} else {
				eventCounter = 3;
			}
			break;
		case 1:
			if (waitTicks == 0 || Game.keyState != 0) {
				startPosition[0] = homePos[0];
				startPosition[1] = homePos[1];
				eventCounter++;
				break;
			}
			// The wait counts down only while the view is within 128 of startPosition. A key press
			// or the end of the wait skips ahead.
			if (MathUtil.abs(startPosition[0] - offsetX) >= 128
					|| MathUtil.abs(startPosition[1] - offsetY) >= 128) {
				break;
			}
			waitTicks--;
			break;
		case 2:
			if (MathUtil.abs(startPosition[0] - offsetX) >= 128
					|| MathUtil.abs(startPosition[1] - offsetY) >= 128) {
				break;
			}
			eventCounter++;
			break;
		default:
			// While leftSprite is set, this state hands over to state 2 instead of updating lanes.
			if (leftSprite != null) {
				requestState(2);
				break;
			}
			computeLaneLimit(0);
			computeLaneLimit(1);
			updateOvertakeFlags(0);
			updateOvertakeFlags(1);
			break;
		}
	}

	private static final void clearMoveTarget() {
		startPosition = null;
		cameraY = 128;
	}

	private static final void setupReturnState() {
		cameraZ = activeSide;
		int length = sprites.length;
		while (length-- > 0) {
			Creature sp = sprites[length];
			if (activeSide == 0) {
				// Pieces are pulled back to |X| ≤ 9216 only on the active side's far half.
				if (sp.posX > 9216) {
					sp.posX = 9216;
				}
			} else {
				if (sp.posX < -9216) {
					sp.posX = -9216;
				}
			}
			sp.setAction(29, true);
		}
		placeKickoff(findNearestPiece(activeSide, -249, false, true));
		Game.setMessage(Game.labels[222], 0);
		Sound.playTrack(6, 1);
		hasSelection = true;
		clearScreen = false;
	}

	private static final void updateReturnState() {
		if (Ball.velX != 0) {
			startPosition = null;
			requestState(2);
		} else {
			computeLaneLimit(0);
			computeLaneLimit(1);
			updateOvertakeFlags(0);
			updateOvertakeFlags(1);
		}
	}

	private static final void setupEnemyTurn() {
		cameraZ = activeSide;
		actionFlags = 0;
		attackTarget = null;
		setNightMode(activeSide == 1);
		int length = sprites.length;
		while (length-- > 0) {
			Creature sp;
			(sp = sprites[length]).posX = (sp.slot << 8) + -1536
					+ MathUtil.nextRandom(256);
			if (sp.side == 0) {
				sp.posY = 256 + MathUtil.nextRandom(1024);
			} else {
				sp.posY = -256 - MathUtil.nextRandom(1024);
			}
			sp.setAction(29, true);
		}
		Creature lead;
		placeKickoff(lead = nextFreeSlot());
		if (Game.competitionType != 35 && stage == 4 && activeSide == 0
				&& cycleCounter == 0) {
			Game.setMessage(Game.labels[223], 0);
		}
		Sound.playTrack(6, 1);
		currentLabel = lead.label;
		ghostEnabled = true;
		historyHead = 0;
		historyChecksum = 0;
		hasSelection = true;
		clearScreen = false;
	}

	private static final void updateEnemyTurn() {
		if (Ball.velX != 0) {
			startPosition[1] = 0;
			if (activeSide == 0) {
				startPosition[0] = 12416;
			} else {
				startPosition[0] = -12416;
			}
		}
		// Bits from Ball.lastResult collect in actionFlags. setupCombatRound reads bits 4|8 (mask
		// 12) as a success.
		if (Ball.lastResult != 0 || defaultCar != null
				&& MathUtil.maxAbs(Ball.velX, Ball.velY) < 32) {
			actionFlags |= Ball.lastResult;
			requestState(5);
		}
	}

	private static final void setupCombatRound() {
		waitTicks = 48;
		if (stage == 4) {
			cellCounts[4 + activeSide]--;
			if ((actionFlags & 12) != 0) {
				cellCounts[2 + activeSide]++;
				// '+' binds tighter than '<<', so this is 1 << (8 + 2 * cycleCounter). Each round
				// owns two bits from bit 8 up: with cycleCounter 2 the bits are 12–13. Five rounds
				// (0–4) fill bits 8–17 and stay clear of the 0x40000/0x80000 bits. The low byte
				// counts successes.
				cellCounts[2 + activeSide] += 1 << 8 + (cycleCounter << 1);
			} else {
				cellCounts[2 + activeSide] += 2 << 8 + (cycleCounter << 1);
			}
			int flag;
			// This ends early once the result is decided. If side 0's low-byte count is above side
			// 1's count plus side 1's remaining tries in cellCounts[5], side 0 has won. flags2
			// keeps bits 2–3 and its low bit gives the winner.
			if ((cellCounts[2] & 0xff) > (cellCounts[3] & 0xff) + cellCounts[5]) {
				flag = 1;
				flags2 &= 12;
			} else if ((cellCounts[2] & 0xff) + cellCounts[4] < (cellCounts[3] & 0xff)) {
				flag = 1;
				flags2 = (flags2 & 12) | 1;
			} else {
				flag = 0;
			}
			if (flag != 0) {
				requestState(13);
				return;
			}
		} else {
			// Outside stage 4, cellCounts[4 + side] counts successes, and bits 18/19 mark this
			// round's success or miss. updateCombatRound clears those bits again in stage 5.
			if ((actionFlags & 12) != 0) {
				cellCounts[4 + activeSide]++;
				cellCounts[2 + activeSide] |= (0x40000);
			} else {
				cellCounts[2 + activeSide] |= (0x80000);
			}
			// This is checked only after side 1 has played, so both sides have had the same number
			// of tries before a decision.
			if (activeSide == 1 && cellCounts[4] != cellCounts[5]) {
				if (cellCounts[4] > cellCounts[5]) {
					flags2 &= 12;
				} else {
					flags2 = (flags2 & 12) | 1;
				}
				requestState(13);
				return;
			}
		}
		nextFreeSlot().setAction(37, true);
		hasSelection = true;
		clearScreen = false;
	}

	private static final void updateCombatRound() {
		if (waitTicks != 0) {
			waitTicks--;
			if (waitTicks == 2) {
				blinkTimer = 8;
			}
			return;
		}
		setSideOrder(activeSide, true);
		// cycleCounter only advances when activeSide is 0 after setSideOrder, so once per pair of
		// turns. Stage 4 becomes stage 5 after the fifth.
		if (activeSide == 0) {
			cycleCounter++;
			if (stage == 5) {
				cellCounts[2] &= ~(0xc0000);
				cellCounts[3] &= ~(0xc0000);
			} else {
				if (cycleCounter == 5) {
					stage++;
				}
			}
		}
		requestState(12);
	}

	private static final void recordPreviousSide() {
		cameraZ = activeSide;
	}

	private static final void setupLoadResources() {
		if (Game.competitionType == 35) {
			enterSkipMode();
			waitTicks = 64;
			eventCounter = 7;
			flags2 |= 2;
			return;
		}
		// Bit 2 of flags2 marks the shortened exit already taken by the competitionType 35 path.
		// Here only a short wait follows before leaving.
		if ((flags2 & 2) != 0) {
			Sound.playTrack(10, 0);
			waitTicks = 16;
			eventCounter = 7;
			return;
		}
		Sound.playTrack(10, 0);
		clearLock();
		playerSprite = Creature.leader2;
		cameraX = 80;
		// The low two bits of flags2 hold the winning side set in setupCombatRound. The flags2 &=
		// 3 below keeps only those.
		if ((flags2 & 3) == playerSide) {
			eventCounter = 0;
			tempBuffer = new int[150];
			// One random offset for each pair in boundsC, which is 10 here.
			randomOffsets = new int[boundsC.length >> 1];
			// altTileIds and bottomImage exist only when nextRandom(baseSpeed) returns 0. Code
			// that reads them must allow for null.
			if (MathUtil.nextRandom(baseSpeed) == 0) {
				altTileIds = new int[speedTable.length >> 1];
			}
			shadowImage = defaultImage;
			Game.openResource("/u");
			gateImage = Game.loadImage(0, 144);
			if (altTileIds != null) {
				bottomImage = Game.loadImage(144, 352);
			}
			Game.clearBuffers();
			int length = randomOffsets.length;
			while (length-- > 0) {
				randomOffsets[length] = MathUtil.nextRandom(10);
			}
		} else {
			if (stage == 4 || stage == 5) {
				eventCounter = 1;
			} else {
				eventCounter = 2;
			}
		}
		flags2 &= 3;
		hasSelection = false;
		clearScreen = false;
	}

	private static final void updateLoadResources() {
		// This jumps straight to the exit step with no wait, so the switch below leaves on this
		// same call.
		if (Game.actionState == 2) {
			waitTicks = 0;
			eventCounter = 7;
		}
		switch (eventCounter) {
		case 0:
			if (MathUtil.maxAbs(playerSprite.posX - Creature.gridX, playerSprite.posY
					- Creature.gridY) > 768) {
				break;
			}
			startPosition = new int[2];
			startPosition[0] = playerSprite.posX;
			startPosition[1] = playerSprite.posY + 2810;
			playerSprite = null;
			waitTicks = 64;
			eventCounter = 7;
			break;
		case 1:
			if (MathUtil.maxAbs(playerSprite.posX - offsetX, playerSprite.posY
					- offsetY) > 768) {
				break;
			}
			waitTicks = 32;
			eventCounter = 7;
			break;
		case 2:
		case 4:
		case 6:
			if (MathUtil.maxAbs(playerSprite.posX - offsetX, playerSprite.posY
					- offsetY) > 768) {
				break;
			}
			waitTicks = 16;
			eventCounter++;
			break;
		case 3:
			if (waitTicks != 0) {
				waitTicks--;
				break;
			}
			// The next piece is looked up using the current playerSprite's flags2, so playerSprite
			// must still be set here.
			playerSprite = findNearestPiece(playerSide, playerSprite.flags2,
					true, true);
			eventCounter++;
			break;
		case 5:
			if (waitTicks != 0) {
				waitTicks--;
				break;
			}
			playerSprite = findNearestPiece(playerSide, -2, true, true);
			eventCounter++;
			break;
		case 7:
			if (waitTicks != 0) {
				waitTicks--;
				break;
			}
			Sound.requestStop();
			if (Game.competitionType == 35) {
				Game.setState(48);
			} else {
				Game.setState(45);
			}
			// Moving past 7 to 8, which has no case, makes Game.setState run only once.
			eventCounter++;
			break;
		}
	}

	private static final void releaseLoadedImages() {
		// Bit 3 of flags2 marks the loaded images as released.
		flags2 |= 8;
		tempBuffer = null;
		randomOffsets = null;
		altTileIds = null;
		gateImage = null;
		bottomImage = null;
	}

	public static final void requestState(int state) {
		phaseId = state;
	}

	// on a state change: leave the old state, enter the new one; then tick the current state
	private static final void updateState() {
		if (phaseId != currentState) {
			switch (currentState) {
			case 0:
				resetRound();
				break;
			case 1:
				clearTimer();
				break;
			case 3:
				endTurn();
				break;
			case 4:
				waitAtTarget();
				break;
			case 5:
				recordPreviousSide();
				break;
			case 9:
				tickOverview();
				break;
			case 10:
				clearMoveTarget();
				break;
			case 13:
				releaseLoadedImages();
				break;
			}
			// frameTick keeps the state being left, so enter and tick code can see the previous
			// state.
			frameTick = currentState;
			currentState = phaseId;
			switch (currentState) {
			case 0:
				initRace();
				break;
			case 1:
				setupBoard();
				break;
			case 2:
				resetSelection();
				break;
			case 3:
				startAttack();
				break;
			case 4:
				moveSelected();
				break;
			case 5:
				setupCombatRound();
				break;
			case 6:
				setupFormation();
				break;
			case 7:
				prepareBattleView();
				break;
			case 8:
				prepareRetreatView();
				break;
			case 9:
				setupTransitionView();
				break;
			case 10:
				setupUnitMovement();
				break;
			case 11:
				setupReturnState();
				break;
			case 12:
				setupEnemyTurn();
				break;
			case 13:
				setupLoadResources();
				break;
			}
		}
		switch (currentState) {
		case 0:
			advanceMoveState();
			break;
		case 1:
			break;
		case 2:
			pickTarget();
			break;
		case 3:
			updateAttack();
			break;
		case 4:
			resolveCombat();
			break;
		case 5:
			updateCombatRound();
			break;
		case 6:
			updateFormation();
			break;
		case 7:
			checkSettled();
			break;
		case 8:
			updateOverview();
			break;
		case 9:
			checkTransitionDone();
			break;
		case 10:
			updateUnitMovement();
			break;
		case 11:
			updateReturnState();
			break;
		case 12:
			updateEnemyTurn();
			break;
		case 13:
			updateLoadResources();
			break;
		}
	}
}
