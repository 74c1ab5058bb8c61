/*
 * Drives each enemy kind through the game loop and checks that it approaches, hits the player,
 * dies with the right score, attacks only from its close range and waits while the player is gone.
 * Each test starts a new game, removes the enemies already there and spawns the one under test.
 * Player health is refilled to 10000 before each tick so that the long loops never end the run.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemiesTest {
    /** AiUnit, Enemy, Airplane and PursuitCar, as the stage scripts bring them in. */
    private static final int[] TYPES = {40, 50, 60, 70};
    /**
     * Points each kind in TYPES adds to player one's score on death, matched by index.
     */
    private static final int[] SCORES = {100, 150, 200, 150};

    @Test
    public void eachEnemyClassApproachesHitsThePlayerAndDiesWithItsScore() {
        Actor player = Phone.newGame();
        Phone.clearEnemies();
        for (int t = 0; t < TYPES.length; t++) {
            // Placed 90 units to the right of the player on the same row; positions hold 12
            // fraction bits, hence the shift.
            Actor enemy = Game.spawnActor(TYPES[t], player.position.posX + (90 << 12), player.position.posY, 0, 1, 0, 0);
            assertTrue(Game.enemies.contains(enemy));
            int start = Math.abs(enemy.position.posX - player.position.posX);
            int closest = start;
            boolean hit = false;
            for (int i = 0; i < 3000 && !hit; i++) {
                player.health = 10000;
                Phone.tick(1);
                closest = Math.min(closest, Math.abs(enemy.position.posX - player.position.posX));
                // A hit shows either as lost health or as the player entering state 15.
                hit = player.health < 10000 || player.state == 15;
            }
            assertTrue("kind " + enemy.kind + " approaches", closest < start);
            assertTrue("kind " + enemy.kind + " hits", hit);
            // The score is read only after 60 more ticks, so the check below compares against a
            // settled value.
            Phone.tick(60);
            int score = BareKnuckleGame.scores[0];
            // A hit with 40000 as its last argument must put the enemy in state 15. Within 60
            // ticks it must then leave the actor list and add its score.
            enemy.interact(player, 500 + t, 2, 0, 40000);
            assertEquals(15, enemy.state);
            Phone.tick(60);
            assertFalse(Game.actors.contains(enemy));
            assertEquals(score + SCORES[t], BareKnuckleGame.scores[0]);
        }
    }

    @Test
    public void aPlaneChoosesItsCloseAttacksInsideTheirRangeOnly() {
        Actor player = Phone.newGame();
        Phone.clearEnemies();
        Actor plane = Game.spawnActor(60, player.position.posX + (150 << 12), player.position.posY, 0, 1, 0, 0);
        assertFalse(attacksFrom(player, plane, 150));
        assertTrue(attacksFrom(player, plane, 100));
    }

    /**
     * Holds the approaching plane at the distance (give or take a pixel, so that it does not count
     * as stuck) for 40 of its decisions; true once it attacks.
     */
    private static boolean attacksFrom(Actor player, Actor plane, int distance) {
        plane.setAction(24);
        for (int i = 0; i < 960; i++) {
            // The expression is (distance + (i & 1)) << 12, since + binds tighter than <<, so for
            // distance 100 the offset alternates 100, 101, 100 from tick to tick.
            plane.position.set(player.position.posX + (distance + (i & 1) << 12), player.position.posY, 0);
            player.health = 10000;
            Phone.tick(1);
            // Either of the two attack states counts as an attack.
            if (plane.state == 34 || plane.state == 31) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anAiUnitWhoseNewAttackMissesStopsInsteadOfChaining() {
        Actor player = Phone.newGame();
        Phone.clearEnemies();
        Actor unit = Game.spawnActor(40, player.position.posX + (30 << 12), player.position.posY, 0, 1, 0, 0);
        Phone.tick(2);
        unit.setAction(34);
        // Ticks until the forced attack lands, for at most 40 ticks; the loop relies on the player
        // starting a new game at 10000 health.
        for (int i = 0; i < 40 && player.health == 10000; i++) {
            Phone.tick(1);
        }
        assertTrue(player.health < 10000);
        // Moved 150 units away, the next forced attack misses, and the unit must drop back to
        // state 3 instead of starting another attack.
        unit.position.posX = player.position.posX + (150 << 12);
        unit.setAction(34);
        for (int i = 0; i < 60 && unit.state == 34; i++) {
            Phone.tick(1);
        }
        assertEquals(3, unit.state);
    }

    @Test
    public void anIdleEnemyWaitsWhileThePlayerIsGone() {
        Actor player = Phone.newGame();
        Phone.clearEnemies();
        Actor enemy = Game.spawnActor(50, player.position.posX + (90 << 12), player.position.posY, 0, 1, 0, 0);
        Phone.tick(2);
        // With no player, updateLogic is called directly 30 times, each after forcing state 3, a
        // frame count of 20 and no hurt time, so the idle decision runs each time and must keep
        // the enemy in state 3.
        Game.players[0] = null;
        for (int i = 0; i < 30; i++) {
            enemy.setAction(3);
            enemy.frameCount = 20;
            enemy.hurtTimer = 0;
            enemy.updateLogic();
        }
        assertEquals(3, enemy.state);
    }
}
