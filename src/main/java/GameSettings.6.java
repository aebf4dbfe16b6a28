import javax.microedition.lcdui.Image;

public final class GameSettings
{
	public static final int[] score = new int[6];
	private static final int[][] layoutTable =
	{
		{156}, {137}, {125}, {125}
	};
	public static final int[] sideValues = new int[2];
	public static final int[][] frameGroups =
	{
		{74, 75, 54, 55, 56, 57, 58, 67, 68, 80, 81, 82, 83},
		{76, 77, 59, 60, 61, 62, 63, 64, 69, 70, 71, 72, 84, 85, 86, 87}
	};
	private static final int scaledUnit = MathUtil.toFixed(12);

	private static int baseSpeed = 10;
	private static int[] speedTable =
	{
		10000, 12500, 10000, 13000, 10600, 12600, 10400, 13000, 11000, 13500, 11000, 13700, 11300, 13500,
		11300, 13900
	};
	private static int[] boundsC =
	{
		-1500, 16000, -3000, 14000, 3000, 14000, 1500, 16000, 6000, 14000, 8000, 18000, 9000, 16000, 13000, 19000, 13200, 14000, 13500, 16000
	};

	public static final int[] baseOffsets =
	{
		2374750, 21756, 0, 0
	};

	private static final int[] offsetsB = {4, -2, 4, -3, 4, -4, 4, -5, 3, -2, 3, -3, 3, -4};
	private static final int[] offsetsC = {-2, -2, -2, -3, -2, -4, -1, -2, -1, -3, -1, -4, -1, -5};

	// Offside line per team (x position); entries 2 and 3 keep the line at the moment of a pass
	public static final int[] offsideLines;
	// Offside line per team as a grid column
	public static final int[] offsideColumns;
	private static final boolean[] modeToggles;
	private static final int[] startValues;

	public static boolean matchActive;
	public static int periodTime;
	public static int periodLength;
	public static int periodMinutes;
	public static int period;
	public static boolean alternateMode;
	public static Player[] scorers;
	public static byte[] goalInfo;
	private static String lastGoalText;
	public static int matchFlags;
	private static int waitTicks;
	private static int waitFrames;
	private static int kickoffX;
	private static int kickoffY;
	public static int stateTimer;
	public static Player selectedPlayer;
	public static int[] kickoffTarget;
	public static int userTeam;
	public static int kickoffTeam;
	public static int otherTeam;
	public static Player[] players;
	public static String[] substitutionMessages;
	public static Player lastToucher;
	public static Player ballOwner;
	public static Player lastUserScorer;
	public static int stateCounter;
	public static int[][] teamTactics;
	public static boolean replayPending;
	public static boolean highlightPending;
	public static Image backgroundImage;
	public static Image overlayImage;
	private static Image cachedImage;
	public static Image panelImage;
	public static Image pitchImage;
	public static Image hudImage;
	public static Image extraImage;
	public static Image fontImage;
	public static Image markerImage;
	private static int[] historyBuffer;
	private static int[] speedValues;
	private static int[] randomSeeds;
	private static int[] workValues;
	public static int messageTimer;
	public static int tickCount;
	public static int frameCount;
	public static boolean paused;
	public static int[][] controllerStates;
	public static Player[] controlledPlayers;
	public static short[] cellScores;
	public static byte[] cellOccupancy;
	public static int targetX;
	public static int targetY;
	public static Player userHighlight;
	public static Player cpuHighlight;
	public static Player[] supportPlayers;
	public static Player carrier;
	public static int[] supportCells;
	public static int[][] formationLines;
	public static int playState;
	public static int sequenceStep;
	public static int shotState;
	public static Player offsidePlayer;
	public static Player shooter;
	public static int shotX;
	public static int shotY;

	// Looks for a free cell ahead of the carrier that a support player can run into
	private static final void findForwardCell(int supporter)
	{
		int team = carrier.team;
		int cell;
		int column = (cell = carrier.cell) & 0x1f;
		int row = cell >> 5;
		int xSign;
		if (team == 0) {
			xSign = 1;
		} else {
			xSign = -1;
		}
		int ySign;
		if (supporter == 0) {
			ySign = 1;
		} else {
			ySign = -1;
		}
		int line = offsideColumns[team];
		int length = offsetsB.length;
		// Each pass takes one dx,dy pair from the end of the table; both tables hold 7 pairs, so
		// at most 7 candidates are tried.
		while (length >= 2)
		{
			int dy;
			int dx;
			int from;
			// Within 3 columns of the offside column, or with flag 0x10 on the supporter, offsets
			// are taken from the offside column on the carrier's row instead of from the carrier.
			if (column + 3 > line && team == 0 || column - 3 < line && team == 1 || (supportPlayers[supporter].flags & 0x10) != 0)
			{
				dy = ySign * offsetsC[--length];
				dx = xSign * offsetsC[--length];
				from = (cell & ~0x1f) + line;
			}
			else
			{
				dy = ySign * offsetsB[--length];
				dx = xSign * offsetsB[--length];
				from = cell;
			}
			int target;
			// Cells form a grid 32 columns wide (cell >> 5 is the row). 32..479 keeps targets in
			// rows 1 to 14, and the row check rejects a dx that wrapped into a neighbouring row.
			// The XOR accepts a free cell that is not the supporter's, or the supporter's own cell
			// while it is marked occupied.
			if ((target = from + dx + (dy << 5)) >= 32 && target <= 479 && target >> 5 == row + dy
					&& ((cellOccupancy[target] == 0 ? 1 : 0) ^ (target == supportPlayers[supporter].cell ? 1 : 0)) != 0)
			{
				int targetColumn = target & 0x1f;
				// setTargetCell has to run before evaluatePass, which is given targetX and
				// targetY.
				setTargetCell(target);
				// The column must lie strictly on the carrier's side of the offside column (below
				// it for team 0, above it for team 1), so the run never ends offside.
				if (targetColumn != line && ((targetColumn < line ? 1 : 0) ^ (team != 0 ? 1 : 0)) != 0
						&& carrier.evaluatePass(targetX, targetY, 0, 0, 400, false) == 0 && carrier.canReach(1024))
				{
					supportCells[supporter] = target;
					return;
				}
			}
		}
	}

	// Picks the best free cell in the area in front of goal for a support player
	private static final void findCrossCell(int supporter)
	{
		// 185 is row 5 column 25 and 163 is row 5 column 3; supporter 1 starts 96 cells, three
		// rows, further on.
		int start;
		if (carrier.team == 0) {
			start = 185;
		} else {
			start = 163;
		}
		if (supporter != 0) {
			start += 96;
		}
		for (int row = 0; 3 != row; row++)
		{
			for (int col = 0; 4 != col; col++)
			{
				int cell = start + col + (row << 5);
				int current = supportCells[supporter];
				// A free cell wins when it scores higher than the current choice for team 0, or
				// lower for team 1; equal scores never replace it. The break leaves only the
				// column loop, so each row adds at most one change. The earlier choice stays as
				// the baseline, since supportCells is not cleared here.
				if (cellOccupancy[cell] == 0 && (current == -1
						|| cellScores[cell] != cellScores[current] && ((cellScores[cell] > cellScores[current] ? 1 : 0) ^ (carrier.team != 0 ? 1 : 0)) != 0))
				{
					supportCells[supporter] = cell;
					break;
				}
			}
		}
	}

	private static final void updateSupportPlayers()
	{
		int previousTeam;
		if (carrier != null) {
			previousTeam = carrier.team;
		} else {
			previousTeam = -1;
		}
		// A controller whose slot 5 holds 1 becomes the carrier ahead of ballOwner, controller 0
		// first.
		if (controllerStates[0][5] == 1) {
			carrier = controlledPlayers[0];
		} else if (controllerStates[1][5] == 1) {
			carrier = controlledPlayers[1];
		} else {
			carrier = ballOwner;
		}
		if (carrier != null && playState != 1 && (carrier.flags & 1) == 0)
		{
			// Cells chosen for the other team are dropped when possession changes sides.
			if (carrier != null && previousTeam != carrier.team)
			{
				supportCells[0] = -1;
				supportCells[1] = -1;
			}
			supportPlayers = findNearestTeammates(carrier.team, 2, 579, true, true);
			if (supportPlayers[1] != null && supportPlayers[0] != null)
			{
				// Entries at (tableBase + slot) * 2 + 1 are compared; afterwards supportPlayers[0]
				// has the larger or equal value.
				if (Player.distanceTable[(carrier.tableBase + supportPlayers[0].slot << 1) + 1] < Player.distanceTable[(carrier.tableBase + supportPlayers[1].slot << 1) + 1])
				{
					Player swap = supportPlayers[0];
					supportPlayers[0] = supportPlayers[1];
					supportPlayers[1] = swap;
				}
				int wing;
				if (carrier.posY > 5161 && (carrier.team == 0 && carrier.posX > 3072 || carrier.team == 1 && carrier.posX < -3072)) {
					wing = 0;
				} else if (carrier.posY < -5161 && (carrier.team == 0 && carrier.posX > 3072 || carrier.team == 1 && carrier.posX < -3072)) {
					wing = 1;
				} else {
					wing = -1;
				}
				int index = 2;
				while (true)
				{
					int current = index;
					index = current - 1;
					if (current <= 0) {
						return;
					}
					// The player highlighted for that side gets no new cell; its previous cell is
					// kept.
					if (carrier.team == userTeam && supportPlayers[index] != userHighlight || carrier.team == 1 - userTeam && supportPlayers[index] != cpuHighlight)
					{
						if (wing == -1) {
							findForwardCell(index);
						} else {
							findCrossCell(index);
						}
					}
					if (supportCells[index] == -1) {
						supportPlayers[index] = null;
					}
				}
			}
			return;
		}
		supportPlayers[0] = null;
		supportPlayers[1] = null;
		supportCells[0] = -1;
		supportCells[1] = -1;
	}

	/**
	 * Works on the eleven players of the non-user team: indices 11..21 when userTeam is 0,
	 * otherwise 0..10.
	 */
	public static final void refreshTeamPlayers(boolean allActive, boolean resetActions)
	{
		int offset;
		if (userTeam == 0) {
			offset = 11;
		} else {
			offset = 0;
		}
		for (int i = 0; i < 11; i++)
		{
			Player player = players[i + offset];
			if (!allActive && i >= Game.activeCount)
			{
				player.benched = true;
			}
			else if (player.benched)
			{
				player.benched = false;
				if (resetActions)
				{
					if (player.currentAction == -1)
					{
						// A reactivated player resumes its queued action unless none is queued or
						// it is 38 or 19; then it gets 32 with flag bit 1 set, else 17.
						if (player.queuedAction != -1 && player.queuedAction != 38 && player.queuedAction != 19) {
							player.setAction(player.queuedAction, true);
						} else if ((player.flags & 1) != 0) {
							player.setAction(32, true);
						} else {
							player.setAction(17, true);
						}
					}
					if (player.queuedAction == -1)
					{
						player.posX = player.homeX;
						player.posY = player.homeY;
					}
				}
			}
		}
	}

	// Copies the chosen lineup onto the pitch and collects substitution messages
	private static final void applyLineup(int team)
	{
		int lineupOffset;
		int playerOffset;
		if (team == 0)
		{
			lineupOffset = 0;
			playerOffset = 0;
		}
		else
		{
			lineupOffset = 16;
			playerOffset = 11;
		}
		int[][] saved = new int[11][];
		int count = 0;
		// Names are stored in pairs, so at most three substitutions fit.
		String[] names = new String[6];
		for (int i = 0; i < 11; i++)
		{
			Player player = Game.lineup[i + lineupOffset];
			Player onPitch = players[i + playerOffset];
			if (player != onPitch)
			{
				// The incoming player's state is stored under its old slot, so the player who
				// later takes that slot inherits it; a reordered lineup thus swaps positions.
				if (i < 10)
				{
					int[] state;
					(state = new int[6])[0] = player.flags;
					state[1] = player.posX;
					state[2] = player.posY;
					state[3] = player.homeX;
					state[4] = player.homeY;
					state[5] = player.cell;
					saved[player.slot] = state;
				}
				int oldFlags = player.flags;
				int[] state;
				if ((state = saved[i]) == null)
				{
					player.flags = onPitch.flags;
					player.posX = onPitch.posX;
					player.posY = onPitch.posY;
					player.homeX = onPitch.homeX;
					player.homeY = onPitch.homeY;
					player.cell = onPitch.cell;
				}
				else
				{
					player.flags = state[0];
					player.posX = state[1];
					player.posY = state[2];
					player.homeX = state[3];
					player.homeY = state[4];
					player.cell = state[5];
				}
				player.slot = i;
				// Status 2 players are not placed in players[] and fall through to be reported as
				// substitutions.
				if (player.status != 2)
				{
					players[i + playerOffset] = player;
					if ((player.flags & 1) != 0)
					{
						player.resetState();
						player.setAction(32, true);
						continue;
					}
					if ((oldFlags & 1) != 0)
					{
						player.resetState();
						player.setAction(17, true);
					}
					continue;
				}
			}
			if (player.status == 2)
			{
				Player partner = findSubstitutionPartner(player);
				names[count++] = player.name;
				names[count++] = partner.name;
			}
		}
		if (count > 0 && period != 4 && period != 5)
		{
			substitutionMessages = new String[count];
			// With count 4 and names [a, pa, b, pb], the messages become [pa, pb, a, b].
			int half = count >> 1;
			for (int i = 0; i < half; i++)
			{
				substitutionMessages[i] = names[(i << 1) + 1];
				substitutionMessages[i + half] = names[i << 1];
			}
			messageTimer = 48;
		}
	}

	public static final void updateTeamMood(boolean fromScore)
	{
		int other = 1 - userTeam;
		if (fromScore)
		{
			int difference;
			// The opponent's value follows the margin: 2+ behind 9, 1 behind 25, level keeps its
			// value and adds bit 0x1000, 1 ahead 38, 2+ ahead 29.
			if ((difference = score[other] - score[userTeam]) <= -2) {
				Game.teamSettings[other][2] = 9;
			} else if (difference == -1) {
				Game.teamSettings[other][2] = 25;
			} else if (difference == 0) {
				Game.teamSettings[other][2] |= 0x1000;
			} else if (difference == 1) {
				Game.teamSettings[other][2] = 38;
			} else {
				Game.teamSettings[other][2] = 29;
			}
		}
		// Graphics are reloaded only for a team whose loaded value differs from its setting.
		int userChanged = Player.loadedMoods[userTeam] != Game.teamSettings[userTeam][2] ? 1 : 0;
		int otherChanged = Player.loadedMoods[other] != Game.teamSettings[other][2] ? 1 : 0;
		if (userChanged != 0 || otherChanged != 0)
		{
			if (!fromScore) {
				Game.freeResources();
			}
			Game.openResource("/s");
			Game.loadData(0, 366);
			Game.startLoading();
			if (userChanged != 0) {
				Player.loadTeamGraphics(userTeam);
			}
			if (otherChanged != 0) {
				Player.loadTeamGraphics(other);
			}
			Game.closeResource();
			Game.loadedImage = null;
			Game.bufferImage = null;
			Game.cacheImage = null;
		}
	}

	private static final void updateFormationLines()
	{
		if (ballOwner == null) {
			return;
		}
		if (playState != 0 && playState != 1 && playState != 10 && playState != 6 && playState != 9)
		{
			int team = ballOwner.team;
			int other = 1 - team;
			int[] lines = formationLines[team];
			int[] otherLines = formationLines[other];
			int ahead;
			if (team == 0) {
				ahead = Ball.posX + 6826;
			} else {
				ahead = Ball.posX - 6826;
			}
			// Example for team 0 with the ball at x 0: front is 6826, inside 3520..9344, so the
			// lines sit at 6826, 1706 and -3414.
			int front = limitBehind(team, limitAhead(team, ahead, 9344), 3520);
			lines[2] = front;
			if (team == 0)
			{
				lines[1] = front - 5120;
				lines[0] = front - 10240;
			}
			else
			{
				lines[1] = front + 5120;
				lines[0] = front + 10240;
			}
			int back = limitBehind(other, limitAhead(other, lines[2], teamTactics[other][5]), -9344);
			otherLines[0] = back;
			if (other == 0)
			{
				otherLines[1] = back + 3840;
				otherLines[2] = back + 7680;
			}
			else
			{
				otherLines[1] = back - 3840;
				otherLines[2] = back - 7680;
			}
			int halfWidth;
			// The half-width is at least 5802; the band then shifts to stay within y ±6656 while
			// keeping a width of 2 × halfWidth.
			if ((halfWidth = -(Player.teamStats[team][3] << 8) - MathUtil.abs(Ball.posY >> 1) - MathUtil.abs(Ball.posX >> 3)) < 5802) {
				halfWidth = 5802;
			}
			int top;
			int bottom;
			if (Ball.posY + halfWidth >= 6656)
			{
				top = 6656;
				bottom = 6656 - (halfWidth << 1);
			}
			else if (Ball.posY - halfWidth <= -6656)
			{
				bottom = -6656;
				top = -6656 + (halfWidth << 1);
			}
			else
			{
				bottom = Ball.posY - halfWidth;
				top = Ball.posY + halfWidth;
			}
			// setTeamBounds takes the smaller x first, so the line order flips for team 1.
			if (team == 0)
			{
				Player.setTeamBounds(team, lines[0], lines[2], bottom, top);
				Player.setTeamBounds(other, otherLines[2], otherLines[0], bottom, top);
				return;
			}
			Player.setTeamBounds(team, lines[2], lines[0], bottom, top);
			Player.setTeamBounds(other, otherLines[0], otherLines[2], bottom, top);
			return;
		}
	}

	/**
	 * Caps the value at limit for team 0 and at no less than -limit for team 1.
	 */
	private static final int limitAhead(int team, int value, int limit)
	{
		if (team == 0)
		{
			if (value < limit) {
				return value;
			}
			return limit;
		}
		if (value > -limit) {
			return value;
		}
		return -limit;
	}

	/**
	 * The mirror of limitAhead: at least limit for team 0, at most -limit for team 1.
	 */
	private static final int limitBehind(int team, int value, int limit)
	{
		if (team == 0)
		{
			if (value > limit) {
				return value;
			}
			return limit;
		}
		if (value < -limit) {
			return value;
		}
		return -limit;
	}

	public static final void setKickoffTeam(int team, boolean swap)
	{
		// swap set hands the kickoff to the other team.
		if (team == 0 ^ swap)
		{
			kickoffTeam = 0;
			otherTeam = 1;
			return;
		}
		kickoffTeam = 1;
		otherTeam = 0;
	}

	private static final void setAlternateMode(boolean enabled)
	{
		// Sprites refresh only on a change, but the step sizes are set on every call.
		if (alternateMode != enabled)
		{
			alternateMode = enabled;
			Player.refreshSprites();
		}
		if (alternateMode)
		{
			Player.stepX = 8;
			Player.stepY = 4;
			return;
		}
		Player.stepX = 4;
		Player.stepY = 8;
	}

	// Flags the players of a team that stand beyond the offside line
	private static final void markOffsidePlayers(int team)
	{
		int start;
		if (team == 0) {
			start = 0;
		} else {
			start = 11;
		}
		int index = start + 11;
		while (true)
		{
			int current = index;
			index = current - 1;
			if (current <= start) {
				return;
			}
			Player player = players[index];
			// Bit 1 marks team 0 players with x above the line, and team 1 players at or below it.
			if (((team == 1 ? 1 : 0) ^ (player.posX > offsideLines[team] ? 1 : 0)) != 0)
			{
				player.offsideFlags |= 1;
				continue;
			}
			player.offsideFlags &= ~1;
		}
	}

	private static final void resetOffside()
	{
		offsideLines[0] = 13440;
		offsideLines[1] = -13440;
		offsideColumns[0] = 32;
		offsideColumns[1] = 0;
		int length = players.length;
		while (true)
		{
			int current = length;
			length = current - 1;
			if (current <= 0) {
				break;
			}
			Player player;
			(player = players[length]).offsideFlags = 0;
		}
		offsidePlayer = null;
	}

	// The offside line is set by the second last defender, or by the ball if it is further back
	private static final void updateOffsideLine(int team)
	{
		// The line for a team is built from the other team's players; benched players are ignored.
		int start;
		if (team == 0) {
			start = 11;
		} else {
			start = 0;
		}
		Player last = null;
		int lastX = 0;
		int found = 0;
		int index = start + 11;
		while (true)
		{
			int current = index;
			index = current - 1;
			if (current <= start) {
				break;
			}
			Player defender = players[index];
			// Starting from x 0, the running maximum (minimum for team 1) only counts defenders
			// beyond the halfway line; found counts how often it improved.
			if (((team == 1 ? 1 : 0) ^ (lastX < defender.posX ? 1 : 0)) != 0 && !defender.benched)
			{
				lastX = defender.posX;
				last = defender;
				found++;
			}
		}
		// With two or fewer improvements the line goes back to its reset value.
		if (found <= 2)
		{
			if (team == 0)
			{
				offsideLines[0] = 13440;
				offsideColumns[0] = 32;
				return;
			}
			offsideLines[1] = -13440;
			offsideColumns[1] = 0;
			return;
		}
		int lineX = 0;
		// Second pass: the deepest defender other than the last one found, i.e. the second last.
		int index2 = start + 11;
		while (true)
		{
			int current = index2;
			index2 = current - 1;
			if (current <= start) {
				break;
			}
			Player defender;
			if ((defender = players[index2]) != last && ((team == 1 ? 1 : 0) ^ (lineX < defender.posX ? 1 : 0)) != 0 && !defender.benched) {
				lineX = defender.posX;
			}
		}
		if (((team == 1 ? 1 : 0) ^ (lineX < Ball.posX ? 1 : 0)) != 0) {
			lineX = Ball.posX;
		}
		offsideLines[team] = lineX;
		// 896 units per column; x 0 maps to column 16, x -14336 to column 0.
		offsideColumns[team] = (14336 + lineX) / 896;
	}

	// Called when a pass is played: remembers which teammates were offside at that moment
	public static final void markPassOffside(Player passer)
	{
		if (offsidePlayer != null) {
			return;
		}
		int length = players.length;
		while (true)
		{
			int current = length;
			length = current - 1;
			if (current <= 0) {
				break;
			}
			Player player;
			// Bit 2 copies bit 1 for the passer's teammates and is cleared for everyone else,
			// including the passer.
			if ((player = players[length]) != passer && player.team == passer.team && (player.offsideFlags & 1) != 0)
			{
				player.offsideFlags |= 2;
				continue;
			}
			player.offsideFlags &= ~2;
		}
		offsideLines[passer.team + 2] = offsideLines[passer.team];
	}

	public static final void checkOffsideReceiver(Player receiver)
	{
		// Only the first offside receiver is recorded, and never in game mode 34.
		if (offsidePlayer == null && Game.gameMode != 34)
		{
			if ((receiver.offsideFlags & 2) != 0) {
				offsidePlayer = receiver;
			}
			return;
		}
	}

	public static final void startShot(Player shotBy, int x, int y, boolean randomize)
	{
		if (shotState != 0) {
			return;
		}
		if (Game.gameMode != 34) {
			shooter = shotBy;
		} else {
			// In mode 34 the shooter is always the first player of the non-user team.
			shooter = players[(1 - userTeam) * 11];
		}
		shotX = x;
		shotY = y;
		if (shotY > -5161 && shotY < 5161 && (shooter.team == 0 && shotX < -9216 || shooter.team == 1 && shotX > 9216)) {
			shotState = 512;
		} else {
			shotState = 1024;
		}
		// Roll 0 adds only 0x1000, rolls 1 to 5 add 0x800, and higher rolls add nothing.
		if (randomize && Game.gameMode != 34)
		{
			int roll;
			if ((roll = MathUtil.random(10)) == 0)
			{
				shotState |= 0x1000;
				return;
			}
			if (roll <= 5) {
				shotState |= 0x800;
			}
		}
	}

	// Records a goal: scorer, minute and the text shown for it
	private static final void registerGoal()
	{
		int scoringTeam;
		// Bit 4 scores for team 1 and bit 8 for team 0; with neither, nothing is recorded.
		if ((shotState & 4) != 0)
		{
			scoringTeam = 1;
		}
		else
		{
			if ((shotState & 8) == 0) {
				return;
			}
			scoringTeam = 0;
		}
		int goalIndex = score[0] + score[1];
		int length = scorers.length;
		// When the arrays are full they grow by five goals; goalInfo holds two bytes per goal.
		if (goalIndex >= length)
		{
			Player[] oldScorers = scorers;
			byte[] oldInfo = goalInfo;
			scorers = new Player[length + 5];
			goalInfo = new byte[length + 5 << 1];
			System.arraycopy(oldScorers, 0, scorers, 0, length);
			System.arraycopy(oldInfo, 0, goalInfo, 0, length << 1);
		}
		if (lastToucher != null) {
			scorers[goalIndex] = lastToucher;
		} else {
			scorers[goalIndex] = ballOwner;
		}
		int time;
		if (periodTime < periodLength) {
			time = periodTime;
		} else {
			time = periodLength;
		}
		// With periodTime 480 and periodMinutes 45: 480 * 45 / 960 = 22, shown as 23.
		int minute = time * periodMinutes / 960;
		if (period > 1) {
			minute += 90;
		}
		if (periodTime < periodLength) {
			minute++;
		} else {
			// stoppage time
			minute |= 0x80;
		}
		goalInfo[(goalIndex << 1) + 0] = (byte) minute;
		goalInfo[(goalIndex << 1) + 1] = (byte) scoringTeam;
		lastGoalText = new StringBuffer().append(scorers[goalIndex].name).append(' ').append(String.valueOf(minute & 0x7f)).append(" '")
				.toString();
		if ((minute & 0x80) != 0) {
			lastGoalText = new StringBuffer().append(lastGoalText).append(" +").toString();
		}
		// When the credited player is on the other team, Game.texts[144] is appended.
		if (scoringTeam != scorers[goalIndex].team) {
			lastGoalText = new StringBuffer().append(lastGoalText).append(" (").append(Game.texts[144]).append(')').toString();
		}
		score[scoringTeam]++;
		// The team that conceded kicks off.
		setKickoffTeam(scoringTeam, true);
		if (scorers[goalIndex].team == userTeam) {
			lastUserScorer = scorers[goalIndex];
		}
	}

	private static final void initMatch()
	{
		Game.showMessage(null, 3);
		int option = Game.options[13][0] - 1;
		setAlternateMode(modeToggles[option]);
		historyBuffer = new int[150];
		randomSeeds = new int[boundsC.length >> 1];
		// speedValues, and with it extraImage, exist only when this roll gives 0.
		if (MathUtil.random(baseSpeed) == 0) {
			speedValues = new int[speedTable.length >> 1];
		}
		Game.openResource("/u");
		hudImage = Game.loadImage(0, 144);
		if (speedValues != null) {
			extraImage = Game.loadImage(144, 352);
		}
		pitchImage = Game.loadImage(496, 842);
		markerImage = Game.loadImage(1338, 1346);
		Game.closeResource();
		fontImage = Game.loadFont(1);
		int length = randomSeeds.length;
		while (true)
		{
			int current = length;
			length = current - 1;
			if (current <= 0) {
				break;
			}
			randomSeeds[length] = MathUtil.random(10);
		}
		kickoffX = startValues[0];
		kickoffY = startValues[1];
		selectedPlayer = null;
		kickoffTarget = new int[2];
		kickoffTarget[0] = startValues[2];
		kickoffTarget[1] = startValues[3];
		paused = false;
		tickCount = 0;
		frameCount = 0;
		sequenceStep = 0;
		Ball.place(0, 0, 36, true);
		Player.prepareAll(93);
		int count = players.length;
		while (true)
		{
			int current = count;
			count = current - 1;
			if (current <= 0) {
				break;
			}
			players[count].setAction(12, true);
		}
		// Keeps only the two low bits of matchFlags.
		matchFlags &= 3;
		Audio.play(10, 0);
		replayPending = false;
		highlightPending = false;
	}
}
