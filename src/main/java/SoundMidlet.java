/*
 * Runs the application's MIDlet lifecycle and a separate sound thread that starts and stops every
 * clip. Clips are copied out of the game's resource data into one shared buffer, and each gets a
 * realized Player with a preset volume. playTrack and requestStop only set volatile fields; the
 * loop in run polls them every 50 ms and applies them by stopping the current clip and starting
 * the requested one. initSounds must have filled the players before a request can play, since an
 * empty slot is skipped.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class SoundMidlet extends MIDlet implements Runnable {
    public static Display display;
    public static GameCanvas canvas;
    /**
     * Set when startApp starts the canvas thread and cleared by destroyApp, so a later startApp
     * starts a new one.
     */
    private static Thread gameThread;
    // Pairs of (resource offset, length) for each of the 12 clips
    private static final int[] clipLayout;
    /**
     * 28784 bytes, exactly the span from the first clip's offset 5365 to the end of the last,
     * 27908 + 6241.
     */
    public static final byte[] soundData;
    public static volatile boolean pendingPlay;
    public static volatile boolean pendingStop;
    /**
     * -1 means no track; stays so until one is requested or played.
     */
    public static volatile int requestedTrack;
    public static volatile int currentTrack;
    private static final Player[] players;
    /**
     * Loop count for the pending play; 0 means loop until stopped.
     */
    public static volatile int loopCount;

    public SoundMidlet() {
        // The sound polling thread starts here and never exits.
        new Thread(this).start();
        display = Display.getDisplay(this);
        canvas = new GameCanvas(this);
    }

    public final void startApp() {
        // Guarded so that resuming after pauseApp does not start a second canvas thread.
        if (gameThread == null) {
            display.setCurrent(canvas);
            gameThread = new Thread(canvas);
            gameThread.start();
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(final boolean unconditional) {
        gameThread = null;
    }

    /**
     * Stop is handled before play, so a stop and then a play raised in the same 50 ms window still
     * end with the new track playing; a stop request cancels a play that has not started.
     */
    public final void run() {
        while (true) {
            if (pendingStop) {
                pendingStop = false;
                stopCurrent();
            }
            if (pendingPlay) {
                pendingPlay = false;
                startPlayback();
            }
            // An interrupted sleep is ignored and polling carries on.
            try {
                Thread.sleep(50L);
            } catch (Exception ex) {
            }
        }
    }

    // The first byte of each clip selects its content type; the audio data follows it
    private static final Player createPlayer(final int layoutIndex, final byte[] data, final int offset) {
        String contentType;
        // Type byte 0 selects MIDI, 3 WAV, and every other value AMR.
        if (data[offset] == 0) {
            contentType = "audio/midi";
        } else if (data[offset] == 3) {
            contentType = "audio/x-wav";
        } else {
            contentType = "audio/amr";
        }
        try {
            // The stream skips the type byte, so its length is the clip length less one.
            return Manager.createPlayer(new ByteArrayInputStream(data, offset + 1, clipLayout[layoutIndex + 1] - 1), contentType);
        } catch (Throwable t) {
            // On failure loadPlayers then throws on realize, catches it and leaves that slot null.
            return null;
        }
    }

    private static final void loadPlayers() {
        int writeOffset = 0;
        for (int i = 0; i < 12; ++i) {
            final int layoutIndex = i << 1;
            final int length = clipLayout[layoutIndex + 1];
            // clipLayout offsets are positions in the resource data; subtracting the first clip's
            // offset turns them into soundData positions, equal to writeOffset because each clip
            // starts where the previous one ends.
            final int clipOffset = clipLayout[layoutIndex] - 5365;
            System.arraycopy(GameCanvas.readChunk(clipLayout[layoutIndex], length), 0, soundData, writeOffset, length);
            writeOffset += length;
            try {
                players[i] = createPlayer(layoutIndex, soundData, clipOffset);
                players[i].realize();
                final VolumeControl volumeControl;
                if ((volumeControl = (VolumeControl)players[i].getControl("VolumeControl")) != null) {
                    // Clips 5 to 8 and 10 play at level 50, the rest at 60.
                    if (i == 10) {
                        volumeControl.setLevel(50);
                    } else if (i == 5 || i == 6 || i == 7 || i == 8) {
                        volumeControl.setLevel(50);
                    } else {
                        volumeControl.setLevel(60);
                    }
                }
            } catch (Throwable t) {
            }
        }
    }

    public static final void initSounds() {
        loadPlayers();
    }

    public static final void playTrack(final int track, final int loops) {
        // Plays only when the match is not paused and option entry [2][0] is 1; otherwise the
        // request becomes a stop.
        if (!GameSettings.matchPaused && GameCanvas.optionTables[2][0] == 1) {
            if (currentTrack == 11 && players[11] != null) {
                // While clip 10 or 11 is still playing, new requests are
                // dropped, so those clips are never cut off.
                if (players[11].getState() == Player.STARTED) {
                    return;
                }
                if (track != 11) {
                    // Leaving clip 11 drops its player for good, since nothing shown reloads slot
                    // 11; isTitleMusicActive then returns false.
                    releaseTitleMusic();
                }
            }
            if (currentTrack == 10 && players[10] != null && players[10].getState() == Player.STARTED) {
                return;
            }
            // Both values are written before the volatile pendingPlay flag, so the sound thread
            // sees them once it sees the flag.
            loopCount = loops;
            requestedTrack = track;
            pendingPlay = true;
        } else {
            requestStop();
        }
    }

    private static final void startPlayback() {
        // An empty slot drops the request and leaves currentTrack unchanged.
        if (players[requestedTrack] == null) {
            return;
        }
        try {
            if (currentTrack != -1 && players[currentTrack] != null) {
                players[currentTrack].stop();
            }
            if (loopCount == 0) {
                // A loop count of -1 makes the Player repeat until stopped.
                players[requestedTrack].setLoopCount(-1);
            } else {
                players[requestedTrack].setLoopCount(loopCount);
            }
            // Rewinds a clip that has played before so it starts again near the beginning.
            if (players[requestedTrack].getMediaTime() > 1L) {
                players[requestedTrack].setMediaTime(1L);
            }
            players[requestedTrack].start();
        } catch (Throwable t) {
            // On failure the request is raised again after 100 ms so a later poll retries;
            // currentTrack is still updated below.
            try {
                Thread.sleep(100L);
                pendingPlay = true;
            } catch (Throwable t2) {
            }
        }
        currentTrack = requestedTrack;
    }

    public static final void requestStop() {
        pendingStop = true;
        // Clearing pendingPlay cancels a play the sound thread has not picked up yet.
        pendingPlay = false;
    }

    public static final void stopCurrent() {
        try {
            if (currentTrack != -1 && players[currentTrack] != null) {
                players[currentTrack].stop();
            }
        } catch (MediaException ex) {
        }
    }

    public static final boolean isTitleMusicActive() {
        return currentTrack == 11 && players[11] != null;
    }

    public static void releaseTitleMusic() {
        if (players[11] != null) {
            players[11].close();
        }
        players[11] = null;
    }

    static {
        clipLayout = new int[] { 5365, 889, 6254, 322, 6576, 830, 7406, 697, 8103, 3174, 11277, 1383, 12660, 2279, 14939, 2279, 17218, 5095, 22313, 422, 22735, 5173, 27908, 6241 };
        soundData = new byte[28784];
        pendingPlay = false;
        pendingStop = false;
        requestedTrack = -1;
        currentTrack = -1;
        players = new Player[12];
    }
}
