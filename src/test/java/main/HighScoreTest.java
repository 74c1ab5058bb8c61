/*
 * Checks that the high score screen (menu state 8) shows the rank table held in the record store,
 * and that the right soft key returns to the title menu.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoreTest {
    @Test
    public void theRankTableComesFromTheRecordStore() {
        Phone.boot();
        int[] stored = {90000, 70000, 50000, 30000, 100};
        // The first array fills the other saved fields; only the five ranked scores are checked.
        Phone.store(new int[] {2, 3, 1, 1, 90000, 0, 3, 0, 0, 1, 2, 1, 0}, stored);

        Phone.toTitle();
        Phone.toRow(2);
        Phone.press(Phone.FIRE);
        Phone.tick(1);
        assertEquals(8, Phone.field("menuState"));
        assertArrayEquals(stored, ((int[][]) Phone.get("rankScores"))[0]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.tick(1);
        assertEquals(2, Phone.field("menuState"));
    }
}
