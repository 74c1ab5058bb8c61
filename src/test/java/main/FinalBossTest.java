/*
 * Plays the last fight from the closing dialogue. Two FIRE presses refuse and start the fight in
 * state 14, and beating the boss leads through states 18 and 4 to the cast roll. The run then
 * returns to state 6 with one win recorded.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

public class FinalBossTest {
    @Test
    public void refusingStartsTheFightAndBeatingTheBossPlaysTheEndingAndTheCastRoll() {
        Phone.toFinalDialogue();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.tick(1);
        assertEquals(14, BareKnuckleGame.state);
        Actor boss = Phone.boss();
        // Flag bit 0x8000000 must be clear on the boss once the fight has begun.
        assertEquals(0, boss.flags & 0x8000000);
        Phone.beatEverything(18);
        assertEquals(18, BareKnuckleGame.state);
        Phone.until(4, 600);
        assertEquals(4, BareKnuckleGame.state);
        assertEquals(1, Phone.field("wins"));
        int lastLevelTicks = 0;
        for (int i = 0; i < 3000 && BareKnuckleGame.state != 6; i++) {
            Phone.tick(1);
            // Counts the ticks the cast roll spends on level 6 in phase 5; more than 80 shows that
            // the last level is actually shown.
            lastLevelTicks += castRoll("levelIndex") == 6 && castRoll("phase") == 5 ? 1 : 0;
        }
        assertEquals(6, BareKnuckleGame.state);
        assertTrue(lastLevelTicks > 80);
    }

    /**
     * Reads a private static int of StageController by reflection; any failure fails the test.
     */
    private static int castRoll(String name) {
        try {
            Field f = StageController.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
