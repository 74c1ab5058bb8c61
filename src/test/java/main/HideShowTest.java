/*
 * Checks that hideNotify halts the game: neither menu nor stage logic runs, and keys pressed while
 * hidden are dropped. After showNotify, play goes on from the same frame with the same player.
 */
package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HideShowTest {
    @Test
    public void whileHiddenNothingRunsAndKeysPressedMeanwhileAreDropped() {
        BareKnuckleGame canvas = Phone.toTitle();
        canvas.hideNotify();
        Phone.tick(1);
        canvas.keyPressed(Phone.FIRE);
        Phone.tick(5);
        assertEquals(1, Phone.field("menuState"));
        canvas.showNotify();
        Phone.tick(3);
        // The release after showing must not count as a press; only a fresh FIRE press moves menu
        // state 1 to 2.
        canvas.keyReleased(Phone.FIRE);
        Phone.tick(2);
        assertEquals(1, Phone.field("menuState"));
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.field("menuState"));
    }

    @Test
    public void aHiddenStageStandsStillAndGoesOnWhereItWas() {
        Actor player = Phone.newGame();
        int frame = Game.frameCounter;
        Phone.canvas.hideNotify();
        Phone.hold(Phone.RIGHT, 10);
        assertEquals(frame, Game.frameCounter);
        Phone.canvas.showNotify();
        Phone.tick(1);
        assertEquals(14, BareKnuckleGame.state);
        assertEquals(frame + 1, Game.frameCounter);
        assertEquals(player, Game.players[0]);
    }
}
