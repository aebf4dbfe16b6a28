import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class MenusTest {
    /**
     * FIRE, UP, DOWN and RIGHT are the MIDP key codes of keypad digits 5, 2, 8 and 6.
     */
    static final int FIRE = 53, UP = 50, DOWN = 56, RIGHT = 54, BACK = -6;

    /** Moves down the open menu to a row, selects it and waits for the screen it leads to. */
    static void open(Phone phone, int row, int screen) throws Exception {
        // DOWN presses count from wherever the highlight stands, so row 0 picks the current row
        // and callers rely on where it starts.
        for (int i = 0; i < row; i++) {
            phone.press(DOWN);
        }
        phone.press(FIRE);
        phone.waitForScreen(screen, 5000);
    }

    static int[][] optionTables(Phone phone) {
        // Field.get hands back the game's own array, so writing into it changes the running game.
        return (int[][]) phone.get("GameCanvas", "optionTables");
    }

    /** Language (58) and an option row changed in options (13) are kept in RMS for the next run. */
    @Test
    void optionsAreKeptAfterARestart() throws Exception {
        Path home = Phone.newHome();
        Phone phone = StartTest.toMainMenu(home);
        open(phone, 6, 13);
        // Row 6 of options leads to the language list, whose row 1 is the language the restart
        // expects.
        open(phone, 6, 58);
        open(phone, 1, 13);
        // RIGHT steps the first option row's value, which the restart expects to read as 3.
        phone.press(RIGHT);
        phone.press(BACK);
        phone.waitForScreen(5, 5000);
        // The second run skips language (0) and controls (2): screen 1 comes without a key.
        Phone again = Phone.start(home);
        again.waitForScreen(1, 10000);
        assertEquals(1, ((Number) again.get("GameCanvas", "languageIndex")).intValue());
        assertEquals(3, optionTables(again)[0][0]);
    }

    /** Each help page (rules, controls, how to play) and the about page open, page and return. */
    @Test
    void helpPagesOpenAndReturn() throws Exception {
        Phone phone = StartTest.toMainMenu(Phone.newHome());
        open(phone, 7, 15);
        // Screens of help rows 0 to 2. The DOWN counts assume the highlight is back on row 0 each
        // time 15 returns.
        int[] pages = {16, 40, 17};
        for (int row = 0; row < pages.length; row++) {
            open(phone, row, pages[row]);
            phone.press(RIGHT);
            phone.press(BACK);
            phone.waitForScreen(15, 5000);
        }
        phone.press(BACK);
        phone.waitForScreen(5, 5000);
        assertEquals(2, optionTables(phone)[7][0]);
        assertEquals(2, optionTables(phone)[9][0]);
        // Row 8 of the main menu is the about page.
        open(phone, 8, 18);
        phone.press(RIGHT);
        phone.press(BACK);
        phone.waitForScreen(5, 5000);
    }

    /** Exit confirm (21): No goes back, Yes quits (62), which saves the settings and destroys the MIDlet. */
    @Test
    void quitSavesAndDestroysTheMidlet() throws Exception {
        Path home = Phone.newHome();
        Phone phone = StartTest.toMainMenu(home);
        // UP from the top row; open with row 0 then selects the row it lands on, which leads to
        // the exit confirm.
        phone.press(UP);
        open(phone, 0, 21);
        // FIRE on the confirm's first row is No.
        phone.press(FIRE);
        phone.waitForScreen(5, 5000);
        phone.press(UP);
        open(phone, 0, 21);
        // A setting that only the quit's save can store
        optionTables(phone)[3][0] = 2;
        // Row 1 is Yes.
        open(phone, 1, 62);
        // String.valueOf gives "null" for a missing MIDlet, which also counts as gone.
        phone.waitFor(() -> !String.valueOf(phone.get("org.microemu.MIDletBridge", "currentMIDlet")).startsWith("SoundMidlet@"), 5000);
        Phone again = Phone.start(home);
        again.waitForScreen(1, 10000);
        assertEquals(2, optionTables(again)[3][0]);
    }
}
