/*
 * Resumes a run from a saved record and checks the restored round, lives, score and arena, then
 * that the title's level row starts a chosen round.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResumeTest {
    /**
     * Reads the private typeId of each EntityController in Game.effects by reflection and reports
     * whether any has type 29; a reflection failure fails the test.
     */
    private static boolean hasCollider() {
        try {
            java.lang.reflect.Field type = EntityController.class.getDeclaredField("typeId");
            type.setAccessible(true);
            for (int i = 0; i < Game.effects.size(); i++) {
                if (type.getInt(Game.effects.elementAt(i)) == 29) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aSavedRunResumesInRoundTwoAFixedArenaAndTheLevelRowPicksARound() {
        Phone.boot();
        // The record holds round 2, 1 life, 3 specials and score 12345 at indexes 8, 10, 11 and
        // 12.
        Phone.store(new int[] {2, 1, 1, 2, 10000, 0, 3, 0, 2, 1, 1, 3, 12345}, new int[] {10000, 8000, 5000, 3000, 1000});
        Phone.toTitle();
        Phone.toRow(0);
        Phone.press(Phone.FIRE);
        Phone.tick(1);
        assertEquals(6, Phone.field("menuState"));
        Phone.press(Phone.FIRE);
        Phone.until(14, 300);
        assertEquals(6, Game.lane);
        assertEquals(1, BareKnuckleGame.lives[0]);
        assertEquals(12345, BareKnuckleGame.scores[0]);
        assertEquals(6, Game.phase);
        assertTrue(hasCollider());
        // Eighty frames of RIGHT must not scroll the view past 170 << 12.
        Phone.hold(Phone.RIGHT, 80);
        assertTrue(Game.cameraX <= 170 << 12);

        Phone.toTitle();
        Phone.toRow(1);
        Phone.press(Phone.RIGHT);
        assertEquals(2, Phone.field("selectedLevel"));
        Phone.press(Phone.FIRE);
        Phone.until(14, 300);
        assertEquals(6, Game.lane);
    }
}
