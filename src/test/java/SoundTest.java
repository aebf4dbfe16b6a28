/*
 * Checks which audio clips the game's players have started, by starting a run, answering the sound
 * prompt and then calling playTrack directly with settings flipped by reflection. toTitle brings
 * each test to the title screen, and state reads the MMAPI state of one clip's Player, with 400
 * being Player.STARTED.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.lang.reflect.Array;

import org.junit.jupiter.api.Test;

class SoundTest {
    static final int FIRE = 53;
    static final int DOWN = 56;
    static final int STARTED = 400;

    /** First run to the sound prompt (1), answered with its first row (on) or second (off), then the title (4). */
    static Phone toTitle(boolean soundOn) throws Exception {
        Phone phone = Phone.start(Phone.newHome());
        // On a fresh home both the language and controls screens appear, and each is passed with a
        // single FIRE.
        for (int screen : new int[] {0, 2}) {
            phone.waitForScreen(screen, 20000);
            phone.press(FIRE);
        }
        phone.waitForScreen(1, 10000);
        if (!soundOn) {
            phone.press(DOWN);
        }
        phone.press(FIRE);
        phone.waitForScreen(4, 10000);
        return phone;
    }

    static int state(Phone phone, int clip) throws Exception {
        Object player = Array.get(phone.get("SoundMidlet", "players"), clip);
        // The Player interface must come from the run's own class loader, because the test's copy
        // is a different class and its getState could not be invoked on this player.
        Class<?> type = Class.forName("javax.microedition.media.Player", false, player.getClass().getClassLoader());
        return (Integer) type.getMethod("getState").invoke(player);
    }

    /** The title plays clip 11; a request while the match is paused, or with sound off, stops the playing clip. */
    @Test
    void theTitleStartsItsClipAndPauseOrSoundOffStopsIt() throws Exception {
        Phone phone = toTitle(true);
        phone.waitFor(() -> state(phone, 11) == STARTED, 5000);
        // Clip 11 is still playing here, so a stopped state afterwards shows that the paused
        // request stopped it.
        phone.set("GameSettings", "matchPaused", true);
        phone.call("SoundMidlet", "playTrack", 4, 1);
        phone.waitFor(() -> state(phone, 11) != STARTED, 2000);
        phone.set("GameSettings", "matchPaused", false);
        phone.call("SoundMidlet", "playTrack", 4, 1);
        phone.waitFor(() -> state(phone, 4) == STARTED, 2000);
        ((int[][]) phone.get("GameCanvas", "optionTables"))[2][0] = 2;
        // With the sound option set to 2, the request for clip 0 must stop clip 4 and leave clip 0
        // unstarted.
        phone.call("SoundMidlet", "playTrack", 0, 1);
        phone.waitFor(() -> state(phone, 4) != STARTED, 2000);
        assertNotEquals(STARTED, state(phone, 0));
    }

    @Test
    void nothingPlaysWithSoundOff() throws Exception {
        Phone phone = toTitle(false);
        // Gives the title time to issue its own play request, so the check covers it.
        Thread.sleep(500);
        for (int clip = 0; clip < 12; clip++) {
            assertNotEquals(STARTED, state(phone, clip), "clip " + clip);
        }
        assertEquals(-1, phone.get("SoundMidlet", "currentTrack"));
    }
}
