package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FinalDialogueTest {
    @Test
    public void roundThreeScrollsLeftAndAcceptingInTheFinalDialogueEndsTheRun() {
        Phone.boot();
        Phone.store(new int[] {2, 1, 1, 2, 10000, 0, 3, 0, 3, 1, 2, 1, 0}, new int[] {10000, 8000, 5000, 3000, 1000});
        Phone.toTitle();
        Phone.toRow(0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.until(14, 300);
        assertEquals(7, Game.lane);
        Phone.clearEnemies();
        int camera = Game.cameraX;
        Phone.hold(Phone.LEFT, 40);
        assertTrue(Game.cameraX < camera);
        Phone.toFinalDialogue();
        assertEquals(17, BareKnuckleGame.state);
        assertEquals(17, Phone.boss().kind);
        Phone.press(Phone.UP);
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.FIRE);
        }
        Phone.tick(2);
        assertEquals(19, BareKnuckleGame.state);
    }
}
