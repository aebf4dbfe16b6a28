/*
 * Drives a friendly through the real MIDlet by key presses alone, recording the teams, squad
 * objects and formation on the set-up screens, then checking that the match screen (60) starts
 * with them.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class FriendlyTest {
    static final int FIRE = 53, DOWN = 56, RIGHT = 54, BACK = -6;

    static void press(Phone phone, int... keys) throws Exception {
        for (int key : keys) {
            phone.press(key);
        }
    }

    /** Main menu, friendly, longer match, two teams, kits, a swap in the line-up, another formation, play. */
    @Test
    void friendlyStartsWithTheChosenTeamsLineUpAndFormation() throws Exception {
        Phone phone = StartTest.toMainMenu(Phone.newHome());
        press(phone, DOWN, FIRE);
        phone.waitForScreen(22, 5000);
        press(phone, RIGHT, FIRE);
        phone.waitForScreen(36, 5000);
        press(phone, FIRE);
        phone.waitForScreen(37, 5000);
        press(phone, DOWN, FIRE);
        phone.waitForScreen(36, 5000);
        press(phone, RIGHT, FIRE);
        phone.waitForScreen(37, 5000);
        press(phone, FIRE);
        phone.waitForScreen(38, 5000);
        // Each row holds one side's choices; index 0 is compared as the chosen team, so the two
        // picks must differ.
        int[][] teams = (int[][]) phone.get("GameCanvas", "matchTeams");
        int home = teams[0][0];
        int away = teams[1][0];
        assertNotEquals(home, away);
        press(phone, FIRE);
        phone.waitForScreen(39, 5000);

        press(phone, DOWN, FIRE);
        phone.waitForScreen(41, 5000);
        Object[] squad = (Object[]) phone.get("GameCanvas", "squadPlayers");
        Object first = squad[0];
        Object second = squad[1];
        // Fire on the first player, down, then fire on the second swaps them; later they must
        // appear reversed as footballers 0 and 1.
        press(phone, FIRE, DOWN, FIRE, BACK);
        phone.waitForScreen(39, 5000);

        press(phone, DOWN, DOWN, FIRE);
        phone.waitForScreen(42, 5000);
        press(phone, DOWN, DOWN, BACK);
        phone.waitForScreen(39, 5000);
        // Read through the array fetched earlier, so this sees the new formation only if it was
        // written into that same array.
        int formation = teams[0][2];
        assertNotEquals(4096, formation);

        press(phone, FIRE);
        phone.waitForScreen(53, 5000);
        press(phone, FIRE);
        phone.waitForScreen(60, 20000);

        teams = (int[][]) phone.get("GameCanvas", "matchTeams");
        assertEquals(home, teams[0][0]);
        assertEquals(away, teams[1][0]);
        Object[] players = (Object[]) phone.get("GameSettings", "footballers");
        assertSame(second, players[0]);
        assertSame(first, players[1]);
        assertEquals(formation, ((int[]) phone.get("Creature", "formationIds"))[0]);
        // The longer length picked with RIGHT on screen 22 should give a period end of 10 * 480,
        // that is 4800.
        assertEquals(10 * 480, phone.get("GameSettings", "periodEnd"));
    }
}
