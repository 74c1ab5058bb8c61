/*
 * Spawns stage objects by type code next to the player with enemies cleared, then steps frames to
 * check how each reacts: a crate (1003) drops a pickup, a pit trap (1020) drops the player, a
 * carrier (1005) releases an enemy, a barrier (1021) blocks, and type 190 crosses the lane.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageObjectsTest {
    @Test
    public void aBrokenCrateDropsItsPickupWhichTheActionKeyTakes() {
        Actor player = Phone.newGame();
        Phone.clearEnemies();
        // 20 << 12 puts the crate 20 whole units right of the player.
        Actor crate = Game.spawnActor(1003, player.position.posX + (20 << 12), player.position.posY, 0, 1, 0, 1);
        Phone.tick(2);
        crate.interact(player, 77, 1, 0, 500);
        Phone.tick(30);
        assertFalse(Game.actors.contains(crate));
        assertEquals(1, Game.effects.size());
        int score = BareKnuckleGame.scores[0];
        Phone.press(Phone.FIRE);
        assertEquals(score + 500, BareKnuckleGame.scores[0]);
    }

    @Test
    public void aPitTrapDropsThePlayerWhoLosesALife() {
        Actor player = Phone.newGame();
        Phone.clearEnemies();
        Game.spawnActor(1020, player.position.posX, player.position.posY, 0, 1, 0, 0);
        boolean fell = false;
        for (int i = 0; i < 40 && !fell; i++) {
            Phone.tick(1);
            // A negative posZ means the player has dropped below the floor.
            fell = player.position.posZ < 0;
        }
        assertTrue(fell);
        // The loop ends once Game.players[0] holds a new Actor, by which time lives have gone from
        // 2 to 1.
        for (int i = 0; i < 200 && Game.players[0] == player; i++) {
            Phone.tick(1);
        }
        assertEquals(1, BareKnuckleGame.lives[0]);
    }

    @Test
    public void aPitTrapStaysShutUnderAPlayerWhoIsMidThrow() {
        Actor player = Phone.newGame();
        Phone.clearEnemies();
        Actor trap = Game.spawnActor(1020, player.position.posX, player.position.posY, 0, 1, 0, 0);
        for (int i = 0; i < 40; i++) {
            // Bit 0x10000 is set again before every frame, and after each frame the trap must
            // still be in state 1.
            player.flags |= 0x10000;
            Phone.tick(1);
            assertEquals(1, trap.state);
        }
    }

    @Test
    public void aCarrierLetsAnEnemyOutWhenTheViewComesNear() {
        Actor player = Phone.newGame();
        Phone.clearEnemies();
        // The carrier stands 100 units right of cameraX; five idle frames release nothing, while
        // 40 frames of RIGHT bring the view near and let out one kind 5 enemy.
        Game.spawnActor(1005, Game.cameraX + (100 << 12), 170 << 12, 0, 1, 0, 0);
        Phone.tick(5);
        assertEquals(0, Game.enemies.size());
        Phone.hold(Phone.RIGHT, 40);
        assertEquals(1, Game.enemies.size());
        assertEquals(5, ((Actor) Game.enemies.elementAt(0)).kind);
    }

    @Test
    public void aBarrierPushesBackClosesUntilItsLayerIsOpenedAndBreaksWhenBeaten() {
        Actor player = Phone.newGame();
        Phone.clearEnemies();
        Actor barrier = Game.spawnActor(1021, player.position.posX + (60 << 12), 188 << 12, 0, 1, 1, 0);
        Phone.tick(3);
        assertEquals(2, barrier.state);
        assertTrue(player.position.posX > barrier.position.posX);
        // Calling openNextGate before the second barrier is spawned makes that one start open, in
        // state 1.
        Game.openNextGate();
        Actor open = Game.spawnActor(1021, player.position.posX + (100 << 12), 188 << 12, 0, 1, 1, 0);
        Phone.tick(3);
        assertEquals(1, open.state);
        barrier.interact(player, 78, 1, 0, 2000);
        Phone.tick(40);
        assertFalse(Game.actors.contains(barrier));
    }

    @Test
    public void aRoadCarCrossesTheLaneHurtsWhoItHitsAndDrivesOff() {
        Actor player = Phone.newGame();
        Phone.clearEnemies();
        Actor car = Game.spawnActor(190, player.position.posX + (10 << 12), player.position.posY, 0, 1, 0, 0);
        Phone.tick(2);
        assertEquals(4, car.state);
        boolean hit = false;
        for (int i = 0; i < 80 && !hit; i++) {
            Phone.tick(1);
            // State 15 is the same state a heavy hit gives the player in PlayerMovesTest.
            hit = player.state == 15;
        }
        assertTrue(hit);
        Phone.tick(120);
        assertFalse(Game.actors.contains(car));
    }
}
