/*
 * Exercises round three. Walking left scrolls the view left, and accepting in the final dialogue
 * ends the run in state 19. A trapdoor prop drops the player standing on it, while the player who
 * comes in next is left standing. The trapdoor test sweeps away every actor but the player and the
 * props before each tick, so nothing else acts.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FinalDialogueTest {
    @Test
    public void roundThreeScrollsLeftAndAcceptingInTheFinalDialogueEndsTheRun() {
        Phone.resumeRoundThree();
        // Round three is expected on lane 7.
        assertEquals(7, Game.lane);
        Phone.clearEnemies();
        int camera = Game.cameraX;
        Phone.hold(Phone.LEFT, 40);
        assertTrue(Game.cameraX < camera);
        Phone.toFinalDialogue();
        assertEquals(17, BareKnuckleGame.state);
        assertEquals(17, Phone.boss().kind);
        // UP followed by FIRE presses accepts; six presses are given to get through the rest of
        // the dialogue.
        Phone.press(Phone.UP);
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.FIRE);
        }
        Phone.tick(2);
        assertEquals(19, BareKnuckleGame.state);
    }

    @Test
    public void theRoundThreeTrapdoorSwallowsThePlayerOnItButNotTheNextOneWalkingIn() {
        Phone.resumeRoundThree();
        // Each pass beats the enemies, strikes prop 21 if it stands and walks left for 10 ticks,
        // for at most 100 passes, until prop 22 appears.
        for (int i = 0; i < 100 && prop(22) == null; i++) {
            Phone.beatEnemies();
            if (prop(21) != null) {
                prop(21).interact(Game.players[0], 900, 1, 0, 2000);
            }
            Phone.hold(Phone.LEFT, 10);
        }
        Actor trap = prop(12);
        Actor barrier = prop(22);
        Actor player = Game.players[0];
        clearStage();
        // The player walks up to the closed barrier at mid depth, and the view follows it there.
        player.position.set(barrier.position.posX + (48 << 12), barrier.position.posY, 0);
        Phone.hold(Phone.LEFT, 30);
        // Dropped straight onto the trap, the player is watched for up to 60 ticks until posZ
        // leaves 0.
        player.position.set(trap.position.posX, trap.position.posY, 0);
        for (int i = 0; i < 60 && player.position.posZ == 0; i++) {
            clearStage();
            Phone.tick(1);
        }
        assertTrue(player.position.posZ < 0);
        // 200 more ticks let the fall finish and the next player arrive.
        for (int i = 0; i < 200; i++) {
            clearStage();
            Phone.tick(1);
        }
        // The new player must be a different object, standing in state 3 on the ground, with one
        // life left.
        assertTrue(Game.players[0] != player);
        assertEquals(3, Game.players[0].state);
        assertEquals(0, Game.players[0].position.posZ);
        assertEquals(1, BareKnuckleGame.lives[0]);
    }

    /** Leaves only the player and the props on the stage. */
    private static void clearStage() {
        Phone.clearEnemies();
        // Walks backwards so that removing an element does not shift the ones still to visit.
        for (int i = Game.actors.size() - 1; i >= 0; i--) {
            int kind = ((Actor) Game.actors.elementAt(i)).kind;
            // Kinds 1 and 100 survive the sweep; prop finds props by kind 100.
            if (kind != 1 && kind != 100) {
                Game.actors.removeElementAt(i);
            }
        }
    }

    private static Actor prop(int variant) {
        for (int i = 0; i < Game.actors.size(); i++) {
            Actor actor = (Actor) Game.actors.elementAt(i);
            if (actor.kind == 100 && actor.variant == variant) {
                return actor;
            }
        }
        return null;
    }
}
