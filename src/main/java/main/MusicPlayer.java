package main;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Background music and sound effects. Music tracks and effects have separate ids: track n is the
 * resource "/bgm" + n + ".mid" and effect n is "/se" + n + ".wav". A missing resource plays nothing.
 * Volume 0 stops the music and keeps everything silent. Every error is caught here, since audio may
 * be missing or unsupported.
 */
public final class MusicPlayer {
    /** The last level set, 0..100. */
    static int volume;

    private static Player music;
    private static int track = -1;
    private static boolean looping;
    private static boolean paused;
    private static Player effect;

    private MusicPlayer() {
    }

    /**
     * Does nothing when the level has not changed, since it is called every frame in some states.
     */
    static synchronized void setVolume(int level) {
        // volume starts at 0, so a first call with 0 does nothing.
        if (level == volume) {
            return;
        }

        volume = level;
        if (level == 0) {
            stop();
            closeEffect();
            return;
        }

        applyVolume(music);
        applyVolume(effect);
    }

    /**
     * Starts a music track; loop repeats it forever. A track that is already looping keeps playing.
     */
    static synchronized void play(int id, boolean loop) {
        // Requests made while silent are dropped, not queued: raising the volume later does not
        // start this track.
        if (volume == 0) {
            return;
        }

        // Only a repeat request for the same running looping track keeps its position; a paused or
        // one-shot track restarts from the beginning.
        if (id == track && loop && looping && music != null && !paused) {
            return;
        }

        stop();
        // track is set even when createPlayer returns null; music stays null, so the next request
        // for it tries again.
        track = id;
        looping = loop;
        // A loop count of -1 means play forever.
        music = createPlayer("/bgm" + id + ".mid", "audio/midi", loop ? -1 : 1);
    }

    /**
     * Plays a sound effect loopCount times, replacing the effect that is still playing.
     */
    static synchronized void play(int id, int loopCount) {
        if (volume == 0) {
            return;
        }

        closeEffect();
        // loopCount goes straight to setLoopCount, which rejects 0; the error is caught and no
        // effect plays.
        effect = createPlayer("/se" + id + ".wav", "audio/x-wav", loopCount);
    }

    /** Stops the music and forgets the track, so a later resume does nothing. */
    static synchronized void stop() {
        close(music);
        music = null;
        track = -1;
        looping = false;
        paused = false;
    }

    static synchronized void pause() {
        if (music == null || paused) {
            return;
        }

        try {
            music.stop();
        } catch (Throwable t) {
        }
        paused = true;
    }

    static synchronized void resume() {
        if (music == null || !paused) {
            return;
        }

        // Cleared before start, so if start fails update can still restart a looping track.
        paused = false;
        try {
            music.start();
        } catch (Throwable t) {
        }
    }

    /** Once per frame: frees a finished effect and restarts a looping track that ended. */
    static synchronized void update() {
        try {
            // Any state but STARTED, including a finished effect back in PREFETCHED, frees it
            // within a frame.
            if (effect != null && effect.getState() != Player.STARTED) {
                closeEffect();
            }

            // A paused player is also PREFETCHED, hence the paused check.
            if (music != null && looping && !paused && music.getState() == Player.PREFETCHED) {
                music.start();
            }
        } catch (Throwable t) {
        }
    }

    /** Called while a stage load blocks the frame loop. */
    static synchronized void refresh() {
        update();
    }

    private static Player createPlayer(String name, String type, int loopCount) {
        Player p = null;
        try {
            InputStream in = MusicPlayer.class.getResourceAsStream(name);
            if (in == null) {
                return null;
            }

            p = Manager.createPlayer(in, type);
            // setLoopCount and the volume are applied before start, so playback begins with both
            // in place.
            p.realize();
            p.setLoopCount(loopCount);
            p.prefetch();
            applyVolume(p);
            p.start();
            return p;
        } catch (Throwable t) {
            // p is null if the failure came before createPlayer returned; otherwise it is closed.
            close(p);
            return null;
        }
    }

    private static void applyVolume(Player p) {
        if (p == null) {
            return;
        }

        try {
            VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
            if (vc != null) {
                // volume uses the same 0..100 range as setLevel.
                vc.setLevel(volume);
            }
        } catch (Throwable t) {
        }
    }

    private static void closeEffect() {
        close(effect);
        effect = null;
    }

    private static void close(Player p) {
        if (p == null) {
            return;
        }

        try {
            p.close();
        } catch (Throwable t) {
        }
    }
}
