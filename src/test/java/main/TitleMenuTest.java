/*
 * Checks the title screen's menu states, the wrap of the six-row game list, the left soft key's
 * volume cycle, and the idle switch to high scores and back.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleMenuTest {
    @Test
    public void titleWaitsForTheActionKeyThenTheListWrapsAtBothEnds() {
        Phone.toTitle();
        assertEquals(6, BareKnuckleGame.state);
        // DOWN alone leaves menuState at 1; only FIRE opens the list.
        Phone.press(Phone.DOWN);
        Phone.tick(20);
        assertEquals(1, Phone.field("menuState"));
        Phone.toRow(0);
        assertEquals(2, Phone.field("menuState"));
        // UP on row 0 wraps to row 5, and DOWN from row 5 wraps back to row 0.
        Phone.press(Phone.UP);
        assertEquals(5, Phone.field("menuSelection"));
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.field("menuSelection"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.tick(1);
        assertEquals(1, Phone.field("menuState"));
    }

    @Test
    public void leftSoftKeyCyclesTheSoundLevel() {
        Phone.toTitle();
        // toTitle answered yes, so the cycle starts from 75: 100, 0, then 50.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(100, MusicPlayer.volume);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, MusicPlayer.volume);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(50, MusicPlayer.volume);
    }

    @Test
    public void idleOnTheTitleShowsTheHighScoresAndReturns() {
        Phone.toTitle();
        // toTitle already spent 12 frames (2, a 2-frame press, then 8), so the switch comes after
        // about 187 frames and before about 207.
        Phone.tick(175);
        assertEquals(1, Phone.field("menuState"));
        Phone.tick(20);
        int shown = Phone.field("menuState");
        assertTrue(shown == 8 || shown == 12);
        Phone.tick(20);
        assertEquals(8, Phone.field("menuState"));
        Phone.tick(260);
        assertEquals(1, Phone.field("menuState"));
    }
}
