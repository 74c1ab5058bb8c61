/*
 * Steps one round of play through its pause screen by key presses: play must stop, the right soft
 * key must flip bit 0 of options, one menu path must return to play (state 14) and another must
 * end at state 6.
 */
package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pauseFreezesPlayThenResumesAndQuitsAfterConfirmation() {
        Actor player = Phone.newGame();
        Phone.clearEnemies();
        Phone.press(Phone.LEFT_SOFT);
        Phone.tick(1);
        assertEquals(21, BareKnuckleGame.state);
        // Enemies are cleared first, so nothing else can move the player while RIGHT is held.
        int x = player.position.posX;
        Phone.hold(Phone.RIGHT, 10);
        assertEquals(x, player.position.posX);

        int vibration = BareKnuckleGame.options & 1;
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(vibration ^ 1, BareKnuckleGame.options & 1);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.field("subState"));
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.field("subIndex"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.tick(1);
        assertEquals(14, BareKnuckleGame.state);

        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.field("subState"));
        // A FIRE at subState 1 only drops back to 0; leaving takes the later DOWN, FIRE, UP, FIRE.
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.field("subState"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.tick(1);
        assertEquals(6, BareKnuckleGame.state);
    }
}
