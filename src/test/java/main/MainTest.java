/*
 * Starts the MIDlet and drives it with key events from the test thread, polling shared static
 * state until each expected screen shows. The left soft key answers the sound question. Quitting
 * from the title menu must then stop the frame loop.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The real start: MicroEmulator runs main.Main, whose loop ticks the canvas in real time. */
public class MainTest {
    @Test
    public void startAsksForSoundThenQuitFromTheTitleEndsTheLoop() {
        Phone.host("main.Main");
        waitFor(new Check() {
            public boolean ok() {
                return Main.canvas != null && BareKnuckleGame.state == 2;
            }
        });
        Phone.canvas = Main.canvas;
        // LEFT_SOFT answers the sound question, after which the volume is expected at 75.
        key(Phone.LEFT_SOFT);
        waitFor(new Check() {
            public boolean ok() {
                return BareKnuckleGame.state == 6 && Phone.field("menuState") == 1;
            }
        });
        assertEquals(75, MusicPlayer.volume);

        key(Phone.RIGHT_SOFT);
        waitFor(new Check() {
            public boolean ok() {
                return Phone.field("menuState") == 5;
            }
        });
        // From menu state 5, UP then FIRE picks the choice that moves the game to state 3.
        key(Phone.UP);
        key(Phone.FIRE);
        waitFor(new Check() {
            public boolean ok() {
                return BareKnuckleGame.state == 3;
            }
        });
        int frames = Main.frameCount;
        Phone.sleep(500);
        // In 500 ms a loop with a 60 ms period would add about eight frames; at most one, for a
        // tick already under way, shows that it stopped.
        assertTrue(Main.frameCount - frames <= 1);
    }

    interface Check {
        boolean ok();
    }

    private static void waitFor(Check check) {
        // Polls every 10 ms and fails after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Phone.sleep(10);
        }
    }

    /**
     * Holds each key for 150 ms, more than two 60 ms frame periods, so the loop sees it, then
     * waits as long again after the release.
     */
    private static void key(int code) {
        Main.canvas.keyPressed(code);
        Phone.sleep(150);
        Main.canvas.keyReleased(code);
        Phone.sleep(150);
    }
}
