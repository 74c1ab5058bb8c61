/*
 * Saves a run at round 0, jumps the view to the round 1 boss, and checks its extra enemies, the
 * clear state 15 with its health bonus, and the move on with savedRound 2.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoundClearTest {
    @Test
    public void theRoundOneBossCallsWavesAndBeatingItClearsTheRoundAndLoadsRoundTwo() {
        Phone.boot();
        Phone.store(new int[] {2, 1, 1, 1, 10000, 0, 3, 0, 0, 1, 2, 1, 0}, new int[] {10000, 8000, 5000, 3000, 1000});
        Actor player = Phone.newGame();
        Phone.clearEnemies();
        // (1280 - 120) << 12 puts the view 1160 whole units in; after two frames the boss of kind
        // 11 is among the enemies.
        Game.cameraX = (1280 - 120) << 12;
        Phone.tick(2);
        Actor boss = Phone.boss();
        assertEquals(11, boss.kind);
        int enemies = Game.enemies.size();
        assertTrue(enemies >= 4);
        // One hit on the boss must add two enemies within three frames.
        boss.interact(player, 71, 1, 0, 8000);
        Phone.tick(3);
        assertEquals(enemies + 2, Game.enemies.size());

        Phone.beatEverything(15);
        assertEquals(15, BareKnuckleGame.state);
        assertEquals(Game.players[0].health, Game.healthBonus);
        int score = BareKnuckleGame.scores[0];
        Phone.until(13, 2000);
        assertTrue(BareKnuckleGame.scores[0] > score);
        assertEquals(6, Game.lane);
        assertEquals(2, Phone.field("savedRound"));
        assertEquals(1, Phone.field("maxLevel"));
    }
}
