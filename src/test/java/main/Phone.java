package main;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import org.microemu.app.Headless;

/**
 * Test helper. Either starts the real MIDlet main.Main in MicroEmulator's headless host, or starts
 * an empty host and runs BareKnuckleGame itself the way Main does, one tick() per frame, so that
 * the tests step frames deterministically. The host keeps its record store in memory.
 */
final class Phone {
    /**
     * Key codes as passed to keyPressed. Tests also press 48, the MIDP number key 0.
     */
    static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static BareKnuckleGame canvas;

    private Phone() {
    }

    /**
     * Headless.main does not return while the host runs, so it gets its own thread.
     */
    static void host(final String midlet) {
        Thread host = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/large/device.xml", midlet});
            }
        });
        // A daemon thread, so the JVM can exit at the end of the tests with the host still up.
        host.setDaemon(true);
        host.start();
    }

    /**
     * Creates a canvas, shows it and initialises it as Main.startApp does; called again, it is a
     * restart: every setting is reloaded from the record store.
     */
    static BareKnuckleGame boot() {
        // The host starts once per JVM, and later boots reuse it.
        if (TestHost.instance == null) {
            host("main.TestHost");
            // Waits at most 20 s for startApp and goes on without error even if it never came.
            long end = System.currentTimeMillis() + 20000;
            while (TestHost.instance == null && System.currentTimeMillis() < end) {
                sleep(10);
            }
        }
        BareKnuckleGame old = canvas;
        canvas = new BareKnuckleGame();
        Main.canvas = canvas;
        Display.getDisplay(TestHost.instance).setCurrent(canvas);
        // Waits until the new canvas is shown and the previous one is gone, so init and the first
        // ticks run on the current screen.
        while (!canvas.isShown() || old != null && old.isShown()) {
            sleep(10);
        }
        sleep(50);
        canvas.init();
        return canvas;
    }

    static void tick(int frames) {
        for (int i = 0; i < frames; i++) {
            canvas.tick();
            // Main's frame loop does not run in this host, so its frame counter is advanced here.
            ++Main.frameCount;
        }
    }

    /** A press and release inside one frame, then one more frame. */
    static void press(int key) {
        // The key is released before any frame runs, so the game must keep the press until its
        // next tick. The two ticks let it act on it.
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        tick(2);
    }

    /** Boots, answers yes to the sound question and waits for the title (menu state 1). */
    static BareKnuckleGame toTitle() {
        boot();
        // After two frames the sound question (state 2) is up.
        tick(2);
        press(LEFT_SOFT);
        // Eight frames after answering, the title (state 6) is reached.
        tick(8);
        return canvas;
    }

    /** From the title, opens the game list and moves to the given row. */
    static void toRow(int row) {
        press(FIRE);
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
    }

    /** From the start to live play (state 14) of round 1; returns the player. */
    static Actor newGame() {
        toTitle();
        toRow(0);
        press(FIRE);
        // At most 300 frames. If state 14 never comes, the player is still returned and the
        // caller's asserts fail.
        for (int i = 0; i < 300 && BareKnuckleGame.state != 14; i++) {
            tick(1);
        }
        return Game.players[0];
    }

    /**
     * Writes the saved record as BareKnuckleGame lays it out: the 13 settings (sound level,
     * options, difficulty, max level, high score, wins, saved player type, mode, round, type,
     * lives, specials, score), then both rank tables with the given scores.
     */
    static void store(int[] settings, int[] ranks) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The length is not checked; callers pass the 13 values in the order given above.
            for (int i = 0; i < settings.length; i++) {
                out.writeInt(settings[i]);
            }
            // Ten ints: ranks[0..4] twice, one copy per table, so both tables hold the same
            // scores.
            for (int i = 0; i < 10; i++) {
                out.writeInt(ranks[i % 5]);
            }
            // Twenty bytes of value 1 close the record, as the layout expects.
            for (int i = 0; i < 20; i++) {
                out.writeByte(1);
            }
            // The store name must match the game's spelling exactly. With false the store is not
            // created, so boot() must have made it before this runs.
            RecordStore store = RecordStore.openRecordStore("BareKunckle", false);
            store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
            store.closeRecordStore();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets play run until the state is reached, at most the given frames. */
    static void until(int state, int frames) {
        for (int i = 0; i < frames && BareKnuckleGame.state != state; i++) {
            tick(1);
        }
    }

    /** Knocks down every enemy on the stage with a blow from the player. */
    static void beatEnemies() {
        for (int i = 0; i < Game.enemies.size(); i++) {
            Actor enemy = (Actor) Game.enemies.elementAt(i);
            if ((enemy.flags & 0x8000000) == 0) {
                enemy.interact(Game.players[0], 900 + i, 2, 0, 40000);
            }
        }
    }

    /** The round's boss: the FighterEnemy or the final Hero. */
    static Actor boss() {
        for (int i = 0; i < Game.enemies.size(); i++) {
            Actor enemy = (Actor) Game.enemies.elementAt(i);
            // Returns null when neither kind is on the stage, for example before the view has
            // reached the boss.
            if (enemy.kind == 11 || enemy.kind == 17) {
                return enemy;
            }
        }
        return null;
    }

    /** Beats the enemies again and again until the state is reached. */
    static void beatEverything(int state) {
        // At most 60 passes of 40 frames, 2400 frames in all.
        for (int i = 0; i < 60 && BareKnuckleGame.state != state; i++) {
            beatEnemies();
            tick(40);
        }
    }

    /**
     * Resumes a run saved at round 3, moves the view to the stage's far end and beats the
     * enemies there, until the final boss's dialogue (state 17) is up.
     */
    static void toFinalDialogue() {
        resumeRoundThree();
        // Coordinates carry 12 fraction bits, so 120 << 12 is 491520.
        Game.cameraX = 120 << 12;
        tick(2);
        beatEverything(17);
        tick(8);
    }

    /** Resumes a run saved at round 3 (2 lives) up to live play (state 14). */
    static void resumeRoundThree() {
        boot();
        // Settings in the order above: round 3, lives 2, specials 1, score 0, max level 2.
        store(new int[] {2, 1, 1, 2, 10000, 0, 3, 0, 3, 1, 2, 1, 0}, new int[] {10000, 8000, 5000, 3000, 1000});
        toTitle();
        toRow(0);
        // With a round stored, the first FIRE brings up the resume prompt and the second accepts
        // it.
        press(FIRE);
        press(FIRE);
        until(14, 300);
    }

    /** Takes the enemies off the stage, for tests of the player alone. */
    static void clearEnemies() {
        for (int i = 0; i < Game.enemies.size(); i++) {
            // Each enemy is also taken out of Game.actors, or it would stay in that list after
            // enemies is emptied.
            Game.actors.removeElement(Game.enemies.elementAt(i));
        }
        Game.enemies.removeAllElements();
    }

    /** Holds a key down for the given number of frames. */
    static void hold(int key, int frames) {
        canvas.keyPressed(key);
        tick(frames);
        canvas.keyReleased(key);
    }

    /** The first enemy of the stage, placed in front of the player at the same depth. */
    static Actor enemyInFront(Actor player, int distance) {
        Actor enemy = (Actor) Game.enemies.elementAt(0);
        // Same depth, height 0, distance units shifted into 12 fraction bits.
        enemy.position.set(player.position.posX + (distance << 12), player.position.posY, 0);
        return enemy;
    }

    static Object get(String name) {
        try {
            Field f = BareKnuckleGame.class.getDeclaredField(name);
            f.setAccessible(true);
            // Only static fields can be read, since no instance is passed.
            return f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int field(String name) {
        // Only for int fields, as the value is cast to Integer.
        return ((Integer) get(name)).intValue();
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
