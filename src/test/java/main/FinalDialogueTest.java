package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FinalDialogueTest {
    @Test
    public void acceptingInTheFinalDialogueEndsTheRun() {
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
