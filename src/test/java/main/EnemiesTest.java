package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemiesTest {
    /** AiUnit, Enemy, Airplane and PursuitCar, as the stage scripts bring them in. */
    private static final int[] TYPES = {40, 50, 60, 70};
    private static final int[] SCORES = {100, 150, 200, 150};

    @Test
    public void eachEnemyClassApproachesHitsThePlayerAndDiesWithItsScore() {
        Actor player = Phone.newGame();
        Phone.clearEnemies();
        for (int t = 0; t < TYPES.length; t++) {
            Actor enemy = Game.spawnSprite(TYPES[t], player.position.posX + (90 << 12), player.position.posY, 0, 1, 0, 0);
            assertTrue(Game.enemies.contains(enemy));
            int start = Math.abs(enemy.position.posX - player.position.posX);
            int closest = start;
            boolean hit = false;
            for (int i = 0; i < 3000 && !hit; i++) {
                player.health = 10000;
                Phone.tick(1);
                closest = Math.min(closest, Math.abs(enemy.position.posX - player.position.posX));
                hit = player.health < 10000 || player.state == 15;
            }
            assertTrue("kind " + enemy.kind + " approaches", closest < start);
            assertTrue("kind " + enemy.kind + " hits", hit);
            Phone.tick(60);
            int score = BareKnuckleGame.scores[0];
            enemy.interact(player, 500 + t, 2, 0, 40000);
            assertEquals(15, enemy.state);
            Phone.tick(60);
            assertFalse(Game.actors.contains(enemy));
            assertEquals(score + SCORES[t], BareKnuckleGame.scores[0]);
        }
    }
}
