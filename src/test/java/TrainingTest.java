import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TrainingTest {
    static final int FIRE = 53;
    static final int DOWN = 56;
    static final int UP = 50;

    static int phase(Phone phone) {
        return ((Number) phone.get("GameSettings", "currentState")).intValue();
    }

    /**
     * Only one half of a press, so a key can stay held across waits, unlike Phone.press.
     */
    static void key(Phone phone, String method, int keyCode) throws Exception {
        Object canvas = phone.get("SoundMidlet", "canvas");
        canvas.getClass().getMethod(method, int.class).invoke(canvas, keyCode);
    }

    /** Main menu, training menu (11), shoot-out, home and away team (36, 37), kits (38), options (12), match. */
    @Test
    void shootOutCountsAScoredPenaltyAndEndsInThePostMatchMenu() throws Exception {
        Phone phone = StartTest.toMainMenu(Phone.newHome());
        // The training row is the sixth of the main menu, and the shoot-out the second of
        // training.
        for (int i = 0; i < 5; i++) {
            phone.press(DOWN);
        }
        phone.press(FIRE);
        phone.waitForScreen(11, 5000);
        phone.press(DOWN);
        phone.press(FIRE);
        for (int screen : new int[] {36, 37, 36, 37, 38, 12}) {
            phone.waitForScreen(screen, 5000);
            phone.press(FIRE);
        }
        phone.waitForScreen(60, 30000);
        // A shoot-out; plain training gives 34.
        assertEquals(35, phone.get("GameCanvas", "competitionType"));
        phone.waitFor(() -> phase(phone) == 12, 5000);
        // Skip to the fourth round at 2-0 with two kicks left each, so that this kick decides it.
        int[] counts = (int[]) phone.get("GameSettings", "scores");
        phone.set("GameSettings", "shootoutRound", 3);
        counts[2] = 2;
        counts[4] = 2;
        counts[5] = 2;
        // The keeper has chosen his dive on taking his place (modes 1 and 2 go up the screen): aim at
        // the other corner.
        Object keeper = ((Object[]) phone.get("GameSettings", "footballers"))[11];
        phone.waitFor(() -> keeper.getClass().getField("currentAction").getInt(keeper) == 36, 5000);
        int aim = ((Number) phone.get("Creature", "diveChoice")).intValue() <= 2 ? DOWN : UP;
        // Fire held until the shot's power has charged two steps, then released.
        key(phone, "keyPressed", aim);
        key(phone, "keyPressed", FIRE);
        phone.waitFor(() -> ((Number) phone.get("Creature", "chargePower")).intValue() >= 102, 5000);
        key(phone, "keyReleased", FIRE);
        // The aim key stays held until the shot has left phase 12.
        phone.waitFor(() -> phase(phone) != 12, 10000);
        key(phone, "keyReleased", aim);
        phone.waitFor(() -> phase(phone) == 13, 10000);
        // Shift binds looser than +: 1 << 14 is 16384, so 16387 is the score 3 plus bit 8 + 2 ×
        // the shootoutRound of 3.
        assertEquals(3 + (1 << 8 + 2 * 3), counts[2]);
        phone.waitForScreen(48, 10000);
        // The post-match menu of the shoot-out (play again, other teams, main menu).
        phone.waitFor(() -> phone.get("GameCanvas", "menuEntries") instanceof int[] rows && rows[2] == 12, 5000);
        // Bit 0 stays clear when the last kick decides, unlike an early decision (see
        // shootOutDecisions).
        assertEquals(0, ((Number) phone.get("GameSettings", "matchFlags")).intValue() & 1);
    }

    @Test
    void theTutorialOfferStartsTraining() throws Exception {
        Phone phone = StartTest.toMainMenu(Phone.newHome());
        // The first main menu row leads to the tutorial offer (53), whose second row starts
        // training.
        phone.press(FIRE);
        phone.waitForScreen(53, 5000);
        phone.press(DOWN);
        phone.press(FIRE);
        phone.waitForScreen(60, 30000);
        assertEquals(34, phone.get("GameCanvas", "competitionType"));
        // Training kicks off at once, against a side benched down to the chosen number of players (0).
        phone.waitFor(() -> phase(phone) == 1, 5000);
        Object[] players = (Object[]) phone.get("GameSettings", "footballers");
        // Slot 11 is benched while slot 0 still plays.
        assertTrue((Boolean) players[11].getClass().getField("inactive").get(players[11]));
        assertTrue(!(Boolean) players[0].getClass().getField("inactive").get(players[0]));
    }

    /** Who wins a shoot-out: early once the other side cannot catch up, and in sudden death after an unequal round. */
    @Test
    void shootOutDecisions() throws Exception {
        // No menus: the state is set directly and enterKickResult is called from the test's
        // thread.
        Phone phone = Phone.start(Phone.newHome());
        phone.set("GameSettings", "matchPeriod", 4);
        phone.set("GameSettings", "activeSide", 1);
        phone.set("GameSettings", "eventFlags", 8);
        int[] counts = (int[]) phone.get("GameSettings", "scores");
        // Period 4 with these counts is decided early, which sets bit 0 of matchFlags.
        System.arraycopy(new int[] {0, 0, 0, 2, 2, 3}, 0, counts, 0, 6);
        phone.call("GameSettings", "enterKickResult");
        assertEquals(13, phone.get("GameSettings", "requestedState"));
        assertEquals(1, ((Number) phone.get("GameSettings", "matchFlags")).intValue() & 1);

        phone.set("GameSettings", "matchPeriod", 5);
        phone.set("GameSettings", "eventFlags", 0);
        // Reset so that the next assert sees the second call's request, not the first one's.
        phone.set("GameSettings", "requestedState", 12);
        System.arraycopy(new int[] {0, 0, 5, 5, 1, 0}, 0, counts, 0, 6);
        phone.call("GameSettings", "enterKickResult");
        assertEquals(13, phone.get("GameSettings", "requestedState"));
        // In sudden death (period 5) bit 0 stays clear.
        assertEquals(0, ((Number) phone.get("GameSettings", "matchFlags")).intValue() & 1);
    }
}
