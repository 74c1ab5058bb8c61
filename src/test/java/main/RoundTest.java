/*
 * Checks that a new game passes through state 13 before live play in lane 1, and that the player
 * is held within lane 1's band and the left view edge while the view scrolls only right.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoundTest {
    @Test
    public void newGameLoadsRoundOneWithItsBannerAndThePlayerWalksIn() {
        Phone.toTitle();
        Phone.toRow(0);
        Phone.press(Phone.FIRE);
        int seen = 0;
        for (int i = 0; i < 300 && BareKnuckleGame.state != 14; i++) {
            Phone.tick(1);
            // seen becomes 1 if any frame on the way to state 14 was state 13.
            seen |= BareKnuckleGame.state == 13 ? 1 : 0;
        }
        assertEquals(1, seen);
        assertEquals(14, BareKnuckleGame.state);
        assertEquals(1, Game.lane);
        Actor player = Game.getPlayer();
        assertNotNull(player);
        assertEquals(3, player.state);
        assertTrue(player.position.posX > Game.viewLeft);
        assertEquals(2, BareKnuckleGame.lives[0]);
        assertTrue(Game.enemies.size() > 0);
    }

    @Test
    public void thePlayerWalksWithinTheLaneBandAndTheViewScrollsOneWay() {
        Actor player = Phone.newGame();
        Phone.clearEnemies();
        // Holding UP for 30 frames and DOWN for 40 runs the player into lane 1's limits at
        // laneTops[1] and laneBottoms[1].
        Phone.hold(Phone.UP, 30);
        assertEquals(Game.laneTops[1], player.position.posY);
        Phone.hold(Phone.DOWN, 40);
        assertEquals(Game.laneBottoms[1], player.position.posY);
        int x = player.position.posX;
        Phone.hold(Phone.RIGHT, 60);
        assertTrue(player.position.posX > x);
        int camera = Game.cameraX;
        assertTrue(camera > Game.halfWidth);
        Phone.hold(Phone.LEFT, 30);
        // Walking left must leave cameraX where it was.
        assertEquals(camera, Game.cameraX);
        assertTrue(player.position.posX >= Game.viewLeft);
    }
}
