/*
 * Checks the player's moves in round 1 of a new game by driving keys and direct interact calls,
 * then reading player.state, health, specials, lives and effects.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayerMovesTest {
    @Test
    public void repeatedAttacksRunTheComboAndHurtTheEnemy() {
        Actor player = Phone.newGame();
        // Positions use 12-bit fixed point, so 26 puts the enemy 26 << 12 = 106496 ahead of the
        // player at the same depth.
        Actor enemy = Phone.enemyInFront(player, 26);
        int health = enemy.health;
        int reached = 0;
        for (int i = 0; i < 40; i++) {
            Phone.press(Phone.FIRE);
            reached = Math.max(reached, player.state);
            // The enemy is put back after each press so its distance stays 26, whatever earlier
            // hits did to it.
            Phone.enemyInFront(player, 26);
        }
        assertTrue(enemy.health < health);
        assertTrue("combo reached " + reached, reached >= 25);
    }

    @Test
    public void theSpecialSpendsTheStockAndNeedsIt() {
        Actor player = Phone.newGame();
        int stock = BareKnuckleGame.specials[0];
        assertTrue(stock > 0);
        // Key code 48 is the MIDP code for the 0 key.
        Phone.press(48);
        assertEquals(29, player.state);
        assertEquals(stock - 1, BareKnuckleGame.specials[0]);
        Phone.tick(30);
        BareKnuckleGame.specials[0] = 0;
        Phone.press(48);
        assertTrue(player.state != 29);
    }

    @Test
    public void walkingIntoAnEnemyGrabsItThenKneeAndThrow() {
        Actor player = Phone.newGame();
        Actor enemy = Phone.enemyInFront(player, 30);
        // Each pass moves the enemy one step nearer (30, 29, 28, ...) and holds RIGHT for one
        // frame, stopping once the player reaches state 39.
        for (int i = 0; i < 20 && player.state != 39; i++) {
            Phone.enemyInFront(player, 30 - i);
            Phone.hold(Phone.RIGHT, 1);
        }
        assertEquals(39, player.state);
        int health = enemy.health;
        Phone.press(Phone.FIRE);
        assertEquals(43, player.state);
        Phone.tick(12);
        assertTrue(enemy.health < health);
    }

    @Test
    public void aHeavyHitKnocksThePlayerDownAndHeGetsUp() {
        Actor player = Phone.newGame();
        Actor enemy = Phone.enemyInFront(player, 30);
        player.interact(enemy, 77, 2, 1, 1500);
        assertEquals(15, player.state);
        // 1500 damage from a starting 10000 leaves 8500.
        assertEquals(8500, player.health);
        Phone.tick(30);
        assertEquals(5, player.state);
        Phone.tick(20);
        assertEquals(3, player.state);
    }

    @Test
    public void theActionKeyNextToADroppedItemTakesIt() {
        Actor player = Phone.newGame();
        Phone.clearEnemies();
        int lives = BareKnuckleGame.lives[0];
        // 8192 is 2 << 12, so the item lands two whole units to the player's right.
        Game.dropItem(8, player.position.posX + 8192, player.position.posY, 0x20000, 0);
        // A FIRE right after the drop leaves lives unchanged; only after 20 more frames does a
        // second FIRE add a life.
        Phone.press(Phone.FIRE);
        assertEquals(lives, BareKnuckleGame.lives[0]);
        Phone.tick(20);
        Phone.press(Phone.FIRE);
        assertEquals(lives + 1, BareKnuckleGame.lives[0]);
        Phone.tick(2);
        assertTrue(Game.effects.isEmpty());
    }
}
