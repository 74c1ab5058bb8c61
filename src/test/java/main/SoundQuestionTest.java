/*
 * Checks that the question shown at state 2 after boot sets the volume to 75 with the left soft
 * key or 0 with the right, by key or by touch, and then reaches the title.
 */
package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundQuestionTest {
    @Test
    public void yesKeepsTheSoundLevelAndNoMutesThenBothReachTheTitle() {
        Phone.boot();
        Phone.tick(2);
        assertEquals(2, BareKnuckleGame.state);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(75, MusicPlayer.volume);
        Phone.tick(8);
        assertEquals(6, BareKnuckleGame.state);

        // boot again makes a new canvas, so the question is asked anew.
        Phone.boot();
        Phone.tick(2);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, MusicPlayer.volume);
        Phone.tick(8);
        assertEquals(6, BareKnuckleGame.state);
        assertEquals(0, Phone.field("soundLevel"));
    }

    @Test
    public void aTouchInTheBottomCornersActsAsTheSoftKeys() {
        BareKnuckleGame canvas = Phone.boot();
        Phone.tick(2);
        canvas.pointerPressed(10, 310);
        canvas.pointerReleased(10, 310);
        Phone.tick(2);
        assertEquals(75, MusicPlayer.volume);

        Phone.boot();
        Phone.tick(2);
        // The first canvas is stale after the second boot, so the new one is taken from Phone.
        canvas = Phone.canvas;
        // A touch at x 120 must answer neither way.
        canvas.pointerPressed(120, 310);
        canvas.pointerReleased(120, 310);
        Phone.tick(2);
        assertEquals(2, BareKnuckleGame.state);
        canvas.pointerPressed(225, 310);
        canvas.pointerReleased(225, 310);
        Phone.tick(2);
        assertEquals(0, MusicPlayer.volume);
    }
}
