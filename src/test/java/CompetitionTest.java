import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Competitions through the real MIDlet: the user's match is loaded and cut short at full time
 * (screen 45, as the engine does when the clock runs out); the post-match menu (48) then plays
 * the round's other matches, updates the tables and saves.
 */
class CompetitionTest {
    /**
     * MIDP key codes for the keys 5 and 8 ('0' + 5 and '0' + 8).
     */
    static final int FIRE = 53;
    static final int DOWN = 56;

    /** Main menu (5) to a new league's table (31). */
    static Phone league(Phone phone) throws Exception {
        phone.press(DOWN);
        phone.press(DOWN);
        phone.press(FIRE);
        for (int screen : new int[] {22, 24, 37}) {
            phone.waitForScreen(screen, 5000);
            phone.press(FIRE);
        }
        phone.waitForScreen(31, 10000);
        return phone;
    }

    /** From the fixtures (33): plays the user's match and leaves the post-match menu (48). */
    static void playRound(Phone phone) throws Exception {
        toPostMatchMenu(phone);
        phone.press(FIRE);
    }

    /** From the fixtures (33): plays the user's match, cut short at 0-0, to the post-match menu (48). */
    static void toPostMatchMenu(Phone phone) throws Exception {
        phone.waitForScreen(33, 5000);
        phone.press(FIRE);
        phone.waitForScreen(38, 5000);
        phone.press(FIRE);
        phone.waitForScreen(39, 5000);
        phone.press(FIRE);
        // Whichever of 53, 6 or 60 comes first. Only 53 waits for a key; the wait for 60 follows
        // either way.
        phone.waitFor(() -> phone.screen() == 53 || phone.screen() == 6 || phone.screen() == 60, 5000);
        if (phone.screen() == 53) {
            phone.press(FIRE);
        }
        phone.waitForScreen(60, 10000);
        // Jumps to full time rather than waiting for the match clock.
        phone.call("GameCanvas", "setState", 45);
        phone.waitForScreen(45, 5000);
        phone.press(FIRE);
        phone.waitForScreen(48, 5000);
    }

    /** The league table's rows: 8 shorts per team, the last one the goals of the last match. */
    static short[] table(Phone phone) {
        return ((short[]) phone.get("GameCanvas", "teamStats")).clone();
    }

    /** A league round updates the table from its results, and the saved league is continued after a restart. */
    @Test
    void leagueRoundUpdatesTheTableAndIsContinuedAfterARestart() throws Exception {
        Path home = Phone.newHome();
        Phone phone = league(StartTest.toMainMenu(home));
        phone.press(FIRE);
        phone.waitForScreen(33, 5000);
        byte[] fixtures = ((byte[]) phone.get("GameCanvas", "matchFixtures")).clone();
        playRound(phone);
        phone.waitForScreen(33, 10000);
        // Confirms the fixtures were reached from the post-match menu.
        assertEquals(48, phone.get("GameCanvas", "previousScreen"));
        short[] rows = table(phone);
        int[] score = (int[]) phone.get("GameSettings", "scores");
        // The user's team has row 0 and plays fixtures[1] in the first pair, so both sides' cell 7
        // hold this match's score.
        assertEquals(score[0], rows[7]);
        assertEquals(score[1], rows[fixtures[1] * 8 + 7]);
        for (int i = 0; i < fixtures.length; i += 2) {
            int first = fixtures[i] * 8;
            int second = fixtures[i + 1] * 8;
            int goalsFirst = rows[first + 7];
            int goalsSecond = rows[second + 7];
            // Cell 0 gets 3 points for a win, 1 for a draw, 0 for a loss. Cells 4 and 5 are goals
            // for and against; after one round they equal the round's goals.
            assertEquals(goalsFirst > goalsSecond ? 3 : goalsFirst == goalsSecond ? 1 : 0, rows[first]);
            assertEquals(goalsSecond > goalsFirst ? 3 : goalsFirst == goalsSecond ? 1 : 0, rows[second]);
            assertArrayEquals(new int[] {goalsFirst, goalsSecond, goalsSecond, goalsFirst},
                    new int[] {rows[first + 4], rows[first + 5], rows[second + 4], rows[second + 5]});
        }
        // Teams are ordered by points, highest first. The order among equal points is not checked.
        byte[] order = (byte[]) phone.get("GameCanvas", "teamRanking");
        for (int i = 1; i < order.length; i++) {
            assertTrue(rows[order[i - 1] * 8] >= rows[order[i] * 8]);
        }
        int[] teams = ((int[]) phone.get("GameCanvas", "teamInfo")).clone();

        // A second MIDlet on the same home directory reads the save written by the first.
        Phone again = Phone.start(home);
        for (int screen : new int[] {1, 4}) {
            again.waitForScreen(screen, 10000);
            again.press(FIRE);
        }
        again.waitForScreen(5, 5000);
        again.press(DOWN);
        again.press(DOWN);
        again.press(FIRE);
        again.waitForScreen(23, 5000);
        again.press(FIRE);
        again.waitForScreen(31, 5000);
        assertEquals(1, again.get("GameCanvas", "roundsPlayed"));
        assertArrayEquals(teams, (int[]) again.get("GameCanvas", "teamInfo"));
        short[] loaded = table(again);
        for (int i = 0; i < rows.length; i++) {
            // Cell 7 is left out; only the other cells are expected to come back after the
            // restart.
            if (i % 8 != 7) {
                assertEquals(rows[i], loaded[i], "table cell " + i);
            }
        }
    }

    /** Main menu (5) to a new 16-team knockout cup's draw (30). */
    static Phone cup(Phone phone) throws Exception {
        for (int key : new int[] {DOWN, DOWN, DOWN, FIRE}) {
            phone.press(key);
        }
        phone.waitForScreen(22, 5000);
        phone.press(FIRE);
        phone.waitForScreen(24, 5000);
        phone.press(DOWN);
        phone.press(FIRE);
        phone.waitForScreen(28, 5000);
        phone.press(DOWN);
        phone.press(DOWN);
        phone.press(FIRE);
        phone.waitForScreen(37, 5000);
        phone.press(FIRE);
        phone.waitForScreen(30, 10000);
        return phone;
    }

    /** A 16-team knockout cup: each round keeps only the winners, and the final leads to 51. */
    @Test
    void cupRoundsDropTheLosersAndTheEndLeadsTo51() throws Exception {
        Phone phone = cup(StartTest.toMainMenu(Phone.newHome()));
        phone.press(FIRE);
        // Rounds of 16, 8, 4 and 2 teams. After the final the loop stops before the draw screens.
        for (int teams = 16; teams > 1; teams /= 2) {
            phone.waitForScreen(33, 5000);
            byte[] fixtures = ((byte[]) phone.get("GameCanvas", "matchFixtures")).clone();
            assertEquals(teams, fixtures.length);
            playRound(phone);
            if (teams == 2) {
                break;
            }
            phone.waitForScreen(33, 10000);
            // Here teamStats has two shorts per team. [2t] must end one higher for the winner than
            // the loser, and [2t+1] is compared as the round's score.
            short[] rounds = (short[]) phone.get("GameCanvas", "teamStats");
            byte[] winners = new byte[teams / 2];
            for (int i = 0; i < teams; i += 2) {
                int home = fixtures[i];
                int away = fixtures[i + 1];
                // a draw goes to the second team; the user's match (pair 0) by its outcome
                boolean homeWins = i == 0 ? rounds[home << 1] > rounds[away << 1]
                        : rounds[(home << 1) + 1] > rounds[(away << 1) + 1];
                winners[i / 2] = (byte) (homeWins ? home : away);
                assertEquals(rounds[(homeWins ? away : home) << 1] + 1, rounds[(homeWins ? home : away) << 1]);
            }
            phone.press(FIRE);
            phone.waitForScreen(30, 5000);
            phone.press(FIRE);
            // A 25 may come before the new fixtures. A 33 whose previous screen is still 48 is the
            // old round.
            phone.waitFor(() -> phone.screen() == 25 || phone.screen() == 33
                    && (int) phone.get("GameCanvas", "previousScreen") != 48, 5000);
            if (phone.screen() == 25) {
                phone.press(FIRE);
            }
            phone.waitForScreen(33, 5000);
            assertArrayEquals(winners, (byte[]) phone.get("GameCanvas", "matchFixtures"));
        }
        // After the final, 49 may show several times before 51.
        phone.waitFor(() -> phone.screen() == 49 || phone.screen() == 51, 10000);
        while (phone.screen() == 49) {
            phone.press(FIRE);
        }
        phone.waitForScreen(51, 5000);
        assertEquals(0, (byte) phone.get("GameCanvas", "competitionFlags") & 2);
    }

    /** A cup round with no goals, cards or earlier scorers leaves the scorers' list empty. */
    @Test
    void aGoallessCupRoundLeavesNoScorers() throws Exception {
        Phone phone = cup(StartTest.toMainMenu(Phone.newHome()));
        phone.press(FIRE);
        toPostMatchMenu(phone);
        // Only the user's match, 0-0, with no card shown.
        phone.set("GameCanvas", "fixtureCount", 1);
        int[] score = (int[]) phone.get("GameSettings", "scores");
        score[0] = 0;
        score[1] = 0;
        for (Object item : (Object[]) phone.get("GameCanvas", "squadPlayers")) {
            Field card = item.getClass().getDeclaredField("cardState");
            card.setAccessible(true);
            card.setByte(item, (byte) 0);
        }
        // The list is null before the round and must stay null; an empty array would fail this
        // check.
        assertEquals(null, phone.get("GameCanvas", "playerRecords"));
        phone.call("GameCanvas", "playKnockoutRound");
        assertEquals(null, phone.get("GameCanvas", "playerRecords"));
    }
}
