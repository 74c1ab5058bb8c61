package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertEquals(0, boss.flags & 0x8000000);
        Phone.beatEverything(18);
        assertEquals(18, BareKnuckleGame.state);
        Phone.until(4, 600);
        assertEquals(4, BareKnuckleGame.state);
        assertEquals(1, Phone.field("wins"));
        Phone.until(6, 3000);
        assertEquals(6, BareKnuckleGame.state);
    }
}
