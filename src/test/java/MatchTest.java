import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

class MatchTest {
    static final int FIRE = 53;

    /** Main menu, quick match (first row), "no" to the tutorial offer, loading, the walk-out skipped. */
    static Phone toKickOff() throws Exception {
        Phone phone = StartTest.toMainMenu(Phone.newHome());
        phone.press(FIRE);
        phone.waitForScreen(53, 5000);
        phone.press(FIRE);
        phone.waitForScreen(60, 20000);
        phone.waitFor(() -> phase(phone) == 0, 5000);
        // The left soft key skips the walk-out (phase 0).
        phone.press(-6);
        phone.waitFor(() -> phase(phone) == 1, 10000);
        return phone;
    }

    /** Waits for the kick-off banner, kicks off when the user's side has the ball, waits for open play. */
    static void kickOff(Phone phone) throws Exception {
        // Fire is pressed only while the phase is 1, so it is never pressed once open play (2) has
        // begun.
        phone.waitFor(() -> (Integer) phone.get("GameCanvas", "bannerTicks") == 0, 20000);
        phone.waitFor(() -> {
            if (phase(phone) == 1) {
                phone.press(FIRE);
            }
            return phase(phone) == 2;
        }, 10000);
    }

    /** A kicked-off match, paused: it stands still while the rules are run on it. */
    static Phone pausedMatch() throws Exception {
        Phone phone = toKickOff();
        kickOff(phone);
        Object canvas = phone.get("SoundMidlet", "canvas");
        // hideNotify is the Canvas callback for being hidden, and it pauses the match. The sleep
        // lets a running frame finish.
        canvas.getClass().getMethod("hideNotify").invoke(canvas);
        Thread.sleep(200);
        return phone;
    }

    static int phase(Phone phone) {
        return (Integer) phone.get("GameSettings", "currentState");
    }

    static int goals(Phone phone) {
        int[] score = (int[]) phone.get("GameSettings", "scores");
        return score[0] + score[1];
    }

    static int field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(object);
    }

    static void setField(Object object, String name, int value) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(object, value);
    }

    /** How far the user's player goes along y in the last half second of holding a key for 1.5 s. */
    static int heldMove(Phone phone, int keyCode) throws Exception {
        // A one-element array, because the lambda may write into it but not into a local int.
        int[] dy = new int[1];
        // posY is sampled after 1 s and again after 1.5 s, so the start of the move is left out.
        Thread watch = new Thread(() -> {
            try {
                Thread.sleep(1000);
                Object player = phone.get("GameSettings", "userPlayer");
                int y = field(player, "posY");
                Thread.sleep(500);
                dy[0] = field(player, "posY") - y;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        watch.start();
        // 1550 ms is a little over the watch's 1.5 s, so the key is still held at the second
        // sample.
        phone.hold(keyCode, 1550);
        watch.join();
        return dy[0];
    }

    /** Whether holding the key moves the user's player along y in the sign's direction, in one of a
     * few tries: a tackled or falling player does not move for a while. */
    static boolean moves(Phone phone, int keyCode, int sign) throws Exception {
        for (int tries = 0; tries < 4; tries++) {
            // More than 150 units in half a second counts as a move.
            if (sign * heldMove(phone, keyCode) > 150) {
                return true;
            }
        }
        return false;
    }

    @Test
    void quickMatchIsPlayedWithTheKeys() throws Exception {
        Phone phone = toKickOff();
        kickOff(phone);
        assertTrue(moves(phone, 56, -1), "down moves the user's player down the pitch");
        assertTrue(moves(phone, 50, 1), "up moves the user's player up the pitch");

        // The ball is put over the goal line at +x, under the bar: the match scores it.
        int before = goals(phone);
        // Waits for open play first, so the ball's place is judged as in play.
        phone.waitFor(() -> phase(phone) == 2, 10000);
        // x 13600 is past the goal line at 13440; the classify test below scores 13500 at this
        // height as a goal.
        phone.call("CameraController", "setPosition", 13600, 0, 100, false);
        phone.waitFor(() -> goals(phone) == before + 1, 5000);
        // Phase 3 is play stopped, the same phase offside and the interval lead to below.
        assertEquals(3, phase(phone));
    }

    @Test
    void quickMatchPlaysToTheFinalWhistle() throws Exception {
        Phone phone = StartTest.toMainMenu(Phone.newHome());
        // The match-length option at its shortest; the game loop at its fastest frame rate.
        ((int[][]) phone.get("GameCanvas", "optionTables"))[0][0] = 1;
        phone.press(FIRE);
        phone.waitForScreen(53, 5000);
        phone.press(FIRE);
        // Marks each screen passed while waiting, so half-time (44) can be checked afterwards.
        boolean[] seen = new boolean[64];
        phone.waitFor(() -> {
            int screen = phone.screen();
            seen[screen] = true;
            if (screen == 60) {
                // Set on every poll while on 60, so the fast rate holds throughout the match.
                phone.set("GameCanvas", "frameRate", 100);
                // The walk-out and the full-time scene are skipped with the left soft key; the
                // user takes the kick-offs and the other set pieces with fire.
                if (phase(phone) == 0 || phase(phone) == 13) {
                    phone.press(-6);
                } else if (phase(phone) != 2 && (Integer) phone.get("GameCanvas", "bannerTicks") == 0) {
                    phone.press(FIRE);
                }
            } else if (screen == 61) {
                phone.press(-6);
            } else if (screen == 44) {
                phone.press(FIRE);
            }
            return screen == 45;
        }, 120000);
        assertTrue(seen[44], "half-time");
        phone.press(FIRE);
        phone.waitForScreen(48, 5000);
        // Three rows down the post-match menu and fire lead back to the main menu (5).
        for (int row = 0; row < 3; row++) {
            phone.press(56);
        }
        phone.press(FIRE);
        phone.waitForScreen(5, 10000);
    }

    @Test
    void aLevelMatchAfterExtraTimeIsDecidedByItsShootOut() throws Exception {
        Phone phone = toKickOff();
        kickOff(phone);
        // The end of extra time at 0-0, with the ball slow in the middle third.
        phone.set("GameSettings", "matchPeriod", 3);
        phone.set("GameSettings", "matchTime", phone.get("GameSettings", "periodEnd"));
        phone.call("CameraController", "setPosition", 0, 0, 36, false);
        // A 44 comes before the shoot-out too, and fire moves on from it.
        phone.waitForScreen(44, 10000);
        phone.press(FIRE);
        // The user takes his kicks and dives with fire; the full-time scene plays out by itself.
        phone.waitFor(() -> {
            if (phone.screen() == 60) {
                phone.set("GameCanvas", "frameRate", 100);
                if (phase(phone) != 13 && (Integer) phone.get("GameCanvas", "bannerTicks") == 0) {
                    phone.press(FIRE);
                }
            }
            return phone.screen() == 45;
        }, 60000);
        assertTrue((Integer) phone.get("GameSettings", "matchPeriod") >= 4, "decided by the shoot-out");
        phone.press(FIRE);
        phone.waitForScreen(48, 5000);
    }

    @Test
    void goalAndOutOfPlayByWhereTheBallCrosses() throws Exception {
        Phone phone = Phone.start(Phone.newHome());
        // Just past the goal line (13500) under the bar gives 8 at +x and 4 at -x. At 13000 the
        // ball is still in play (0).
        assertEquals(8, phone.call("CameraController", "classify", 13500, 0, 300, false));
        assertEquals(4, phone.call("CameraController", "classify", -13500, 500, 300, false));
        assertEquals(0, phone.call("CameraController", "classify", 13000, 0, 300, false));
        // Over the bar or wide of the posts: out over the goal line, no goal.
        assertEquals(160, phone.call("CameraController", "classify", 13500, -500, 700, false));
        assertEquals(96, phone.call("CameraController", "classify", 13500, 2000, 300, false));
        // Over a touchline.
        assertEquals(2, phone.call("CameraController", "classify", 0, 9000, 0, false));
        assertEquals(1, phone.call("CameraController", "classify", 0, -9000, 0, false));
    }

    @Test
    void offsideAndTheInterval() throws Exception {
        Phone phone = pausedMatch();
        Object[] players = (Object[]) phone.get("GameSettings", "footballers");
        // Side 0 is at x -2000 and side 1 at 2000. Side 1's index 11 then goes to 12000 and index
        // 12 to 6000, making 6000 the second-last defender, with attacker 9 beyond it at 7000 and
        // attacker 10 behind it at 5000.
        for (int i = 0; i < 22; i++) {
            setField(players[i], "posX", i < 11 ? -2000 : 2000);
        }
        setField(players[11], "posX", 12000);
        setField(players[12], "posX", 6000);
        setField(players[9], "posX", 7000);
        setField(players[10], "posX", 5000);
        // The ball sits at the centre, behind both attackers.
        phone.call("CameraController", "setPosition", 0, 0, 36, false);
        phone.call("GameSettings", "updateOffsideLine", 0);
        phone.call("GameSettings", "markOffsidePlayers", 0);
        assertEquals(1, field(players[9], "offsideFlags") & 1, "beyond the second-last defender");
        assertEquals(0, field(players[10], "offsideFlags") & 1, "behind the second-last defender");
        // players[8] plays the pass, and bit 2 marks players[9], offside at that moment.
        phone.call("GameSettings", "markPassOffside", players[8]);
        assertEquals(2, field(players[9], "offsideFlags") & 2, "offside when the pass is played");
        // An onside receiver leaves offsidePlayer null. players[9] then sets it, and
        // updateOpenPlay stops play for it.
        phone.call("GameSettings", "checkOffsideReceiver", players[10]);
        assertEquals(null, phone.get("GameSettings", "offsidePlayer"));
        phone.call("GameSettings", "checkOffsideReceiver", players[9]);
        phone.call("GameSettings", "updateOpenPlay");
        assertEquals(3, (int) (Integer) phone.get("GameSettings", "requestedState"));
        assertEquals(256, (Integer) phone.get("GameSettings", "eventFlags") & 256, "offside is called");
        // Clears the offside so the interval check starts from open play.
        phone.set("GameSettings", "offsidePlayer", null);
        phone.set("GameSettings", "eventFlags", 0);
        phone.call("GameSettings", "requestState", 2);

        // Time is up only when the ball is in the middle third and slow; then play stops for the interval.
        phone.set("GameSettings", "matchTime", phone.get("GameSettings", "periodEnd"));
        // x 9000 is well outside the middle third of a pitch that ends at ±13440, so play goes on
        // (2).
        phone.call("CameraController", "setPosition", 9000, 0, 36, false);
        phone.call("GameSettings", "updateOpenPlay");
        assertEquals(2, (int) (Integer) phone.get("GameSettings", "requestedState"));
        phone.call("CameraController", "setPosition", 0, 0, 36, false);
        phone.call("GameSettings", "updateOpenPlay");
        assertEquals(3, (int) (Integer) phone.get("GameSettings", "requestedState"));
        // Up to 300 frames for the stopped play to hand over to the half-time screen.
        for (int frame = 0; frame < 300 && (Integer) phone.get("GameCanvas", "nextScreen") != 44; frame++) {
            phone.call("GameSettings", "updateState");
        }
        assertEquals(44, (int) (Integer) phone.get("GameCanvas", "nextScreen"));
        // The period moves to the second (1), and periodEnd is not left at 0.
        assertEquals(1, (int) (Integer) phone.get("GameSettings", "matchPeriod"));
        assertNotEquals(0, (Integer) phone.get("GameSettings", "periodEnd"));
    }

    @Test
    void ballUnitsShapesAnchorsAndTacklesInAPausedMatch() throws Exception {
        Phone phone = pausedMatch();

        // A ball falling onto the ground fast enough to bounce is predicted to bounce, as update() makes it.
        int damping = (Integer) phone.get("GameSettings", "bounceFactor");
        // A fall of 40 per tick from height 40, fast enough to bounce.
        for (Object[] value : new Object[][] {{"posX", 0}, {"posY", 0}, {"posZ", 40}, {"velX", 100}, {"velY", 0}, {"velZ", -40}}) {
            phone.set("CameraController", (String) value[0], value[1]);
        }
        phone.call("CameraController", "buildSegments");
        int[] flight = (int[]) phone.get("CameraController", "segments");
        assertTrue(flight[1] > 0, "a flight arc, not a roll");
        // The rebound is the fall speed scaled by bounceFactor/256; a factor of 128 would give
        // 40*128>>8 = 20.
        assertEquals(40 * damping >> 8, flight[7]);

        // The scan for the next living unit of side 1 wraps from its unit 0 to its unit 10.
        Object[] players = (Object[]) phone.get("GameSettings", "footballers");
        Field dead = players[11].getClass().getDeclaredField("inactive");
        dead.setAccessible(true);
        dead.setBoolean(players[11], true);
        // Side 1 is indices 11..21. With index 11 inactive and index 21 active, the search must
        // wrap to 21.
        dead.setBoolean(players[21], false);
        phone.set("GameSettings", "activeSide", 1);
        phone.set("GameSettings", "shootoutRound", 10);
        assertEquals(players[21], phone.call("GameSettings", "nextPenaltyTaker"));

        // A formation whose lane x values rise from slot to slot, loaded as a change of formation
        // at half time loads it: 10 to 100, scaled so that the first-to-tenth distance is 40,
        // spans 4 to 44.
        phone.call("GameCanvas", "loadCodeTables");
        phone.call("GameCanvas", "openResource", "/s");
        phone.call("GameCanvas", "loadIndexData", 0, 366);
        int[][] slots = (int[][]) phone.get("GameCanvas", "matchTeams");
        // Each formation takes 32 bytes, three per slot, with the lane x first.
        int formation = (Integer) phone.call("GameCanvas", "decodeIndex", slots[0][2]) * 32;
        byte[] lanes = (byte[]) phone.get("GameCanvas", "formationData");
        for (int slot = 0; slot < 10; slot++) {
            lanes[formation + slot * 3] = (byte) (10 * slot + 10);
        }
        phone.call("Creature", "loadFormation", 0);
        int[] bounds = ((int[][]) phone.get("Creature", "formationBounds"))[0];
        // The span 10..100 is scaled by 40/90, so 10 maps to 4 and 100 to 44; bounds hold the
        // distance and the first lane.
        assertArrayEquals(new int[] {40, 4}, new int[] {bounds[0], bounds[1]});

        // With the ball behind side 0's goal line, its place is mirrored about that line: 560 in front of it.
        Object[] nearest = (Object[]) phone.get("GameSettings", "interceptors");
        nearest[0] = null;
        nearest[1] = null;
        phone.set("Creature", "lastTouchTick", Integer.MAX_VALUE / 2);
        phone.set("CameraController", "posX", -14000);
        phone.set("CameraController", "posY", 1000);
        Method attack = players[1].getClass().getDeclaredMethod("updateKeeperGuard");
        attack.setAccessible(true);
        attack.invoke(players[1]);
        // x -14000 is 560 beyond side 0's goal line at -13440.
        assertEquals(560, field(players[1], "aimTargetX") - field(players[1], "posX"));
        assertEquals(-1000, field(players[1], "aimTargetY") - field(players[1], "posY"));

        // A sliding tackle (action 23) that meets an opponent heading 40 of 256 steps away from
        // the tackler is no trip from behind: no free kick is given.
        for (Object player : players) {
            // Every player is moved to y 6000, away from the tackle at y -6000, and only
            // players[12] is put back beside the tackler.
            setField(player, "posY", 6000);
        }
        phone.set("CameraController", "posX", 10000);
        phone.set("GameSettings", "culprit", null);
        phone.set("GameSettings", "eventFlags", 0);
        for (Object[] value : new Object[][] {{"subAction", 23}, {"heading", 0}, {"speed", 0}, {"velX", 0}, {"velY", 0}, {"posX", 0}, {"posY", -6000}}) {
            setField(players[2], (String) value[0], (Integer) value[1]);
        }
        setField(players[2].getClass().getField("animation").get(players[2]), "elapsedTicks", 0);
        setField(players[12], "posX", 160);
        setField(players[12], "posY", -6000);
        // Heading 40 of 256 is about 56 degrees from the tackler's heading 0.
        setField(players[12], "heading", 40);
        Method tick = players[2].getClass().getDeclaredMethod("updateMove");
        tick.setAccessible(true);
        tick.invoke(players[2]);
        assertEquals(null, phone.get("GameSettings", "culprit"));
    }
}
