/*
 * Checks losing lives. A knockout with lives left brings in a new player object. A knockout on the
 * last life ends the run in state 19, then state 6 and the rank table in menu state 8, with the
 * score ranked and no actors left.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest {
    private static void knockOut(Actor player) {
        // The player strikes itself with 20000 as the last argument, then up to 200 ticks pass
        // until players[0] is replaced.
        player.interact(player, 0, 2, 1, 20000);
        for (int i = 0; i < 200 && Game.players[0] == player; i++) {
            Phone.tick(1);
        }
    }

    @Test
    public void aLostLifeRespawnsTheLastEndsTheRunAndTheScoreIsRanked() {
        Actor player = Phone.newGame();
        Phone.clearEnemies();
        knockOut(player);
        assertEquals(1, BareKnuckleGame.lives[0]);
        assertNotNull(Game.players[0]);
        assertNotSame(player, Game.players[0]);

        // Zero lives and a 9000 score are set by hand, so the next knockout ends the run with a
        // known score.
        BareKnuckleGame.lives[0] = 0;
        BareKnuckleGame.scores[0] = 9000;
        Phone.tick(80);
        knockOut(Game.players[0]);
        Phone.tick(2);
        assertEquals(19, BareKnuckleGame.state);
        Phone.tick(60);
        assertEquals(6, BareKnuckleGame.state);
        Phone.tick(3);
        assertEquals(8, Phone.field("menuState"));
        int[] ranks = ((int[][]) Phone.get("rankScores"))[0];
        // 9000 may rank first or second, depending on what the table already holds.
        assertEquals(9000, ranks[0] == 9000 ? ranks[0] : ranks[1]);
        assertTrue(Game.actors.isEmpty());
    }
}
