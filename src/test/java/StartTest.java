/*
 * Drives a fresh run through each start-up screen to the main menu (5), which other tests reuse as
 * their starting point.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class StartTest {
    static final int FIRE = 53;

    /** First run: disclaimer, loading, language, controls, sound prompt, title, main menu. */
    static Phone toMainMenu(Path home) throws Exception {
        Phone phone = Phone.start(home);
        // Screens 63 and 3 advance on their own, so they are only awaited; FIRE on the sound
        // prompt (1) takes its first row.
        phone.waitForScreen(63, 10000);
        phone.waitForScreen(3, 10000);
        for (int screen : new int[] {0, 2, 1, 4}) {
            phone.waitForScreen(screen, 10000);
            phone.press(FIRE);
        }
        phone.waitForScreen(5, 10000);
        return phone;
    }

    @Test
    void firstRunReachesTheMainMenu() throws Exception {
        Phone phone = toMainMenu(Phone.newHome());
        assertEquals(5, phone.screen());
    }
}
