/*
 * Checks the options screen (menu state 3): difficulty and the vibration bit change with the keys,
 * and both survive a fresh boot.
 */
package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void difficultyAndVibrationChangeAreSavedAndComeBackAfterARestart() {
        Phone.toTitle();
        Phone.toRow(3);
        Phone.press(Phone.FIRE);
        Phone.tick(1);
        assertEquals(3, Phone.field("menuState"));
        assertEquals(1, Phone.field("difficulty"));
        // Two RIGHT presses from 1 give 0, so difficulty wraps after 2, and LEFT from 0 wraps back
        // to 2.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals(0, Phone.field("difficulty"));
        Phone.press(Phone.LEFT);
        assertEquals(2, Phone.field("difficulty"));
        Phone.press(Phone.DOWN);
        // RIGHT on the second row turns vibration, bit 0 of options, off.
        Phone.press(Phone.RIGHT);
        assertEquals(0, BareKnuckleGame.options & 1);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.tick(8);
        assertEquals(2, Phone.field("menuState"));

        // A fresh boot reloads the saved settings, so the values left before it must come back.
        Phone.boot();
        assertEquals(2, Phone.field("difficulty"));
        assertEquals(0, BareKnuckleGame.options & 1);
    }
}
