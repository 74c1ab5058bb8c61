package main;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The stage: its actors, effects, camera and HUD, and the helpers the menus use to draw numbers.
 * Everything is static, as BareKnuckleGame and the actors call it. World coordinates are 20.12
 * fixed-point pixels; the view is BareKnuckleGame.viewWidth x viewHeight.
 */
public final class Game {

    /** The stage number 0..7 passed to startStage. */
    public static int lane;
    /** 0 easy, 1 normal, 2 hard. */
    public static int difficulty;

    public static int cameraX;
    public static int cameraY;
    /**
     * Half the view size in 20.12: a 240-pixel view gives 120 << 12 = 491520.
     */
    public static int halfWidth;
    public static int halfHeight;
    public static int viewWidth = 240;
    public static int viewHeight = 240;
    /** The left and right edges of the view, in world x. */
    public static int viewLeft;
    public static int viewRight;
    /** The left end of the final boss arena. */
    public static int originX;
    public static int[] cameraBounds = new int[2];
    /** Top and bottom world y of the walkable band, per stage. */
    public static int[] laneTops = {622592, 622592, 622592, 622592, 622592, 622592, 450560, 622592};
    /**
     * In pixels the usual band is 152 to 224 (622592 >> 12, 917504 >> 12); stage 6's is 110 to
     * 204.
     */
    public static int[] laneBottoms = {917504, 917504, 917504, 917504, 917504, 917504, 835584, 917504};

    public static int frameCounter;
    public static int hitStop;
    public static int pauseTimer;
    public static int phase;
    public static int effectLevel;
    public static int bonusTimer;
    public static int spawnCooldown;
    /**
     * 4096 is 1.0 in 20.12; startStage sets it back to this every stage.
     */
    public static int speedScale = 4096;
    public static int timeBonus;
    public static int healthBonus;
    public static int extraBonus;

    public static Actor[] players = new Actor[2];
    public static Vector actors = new Vector();
    public static Vector enemies = new Vector();
    public static Vector effects = new Vector();
    public static Vector trafficCars = new Vector();

    /** Image names per actor kind, the loaded images of each kind, and the animation file. */
    public static String[][] imageNames = new String[101][];
    public static Image[][] imageSets = new Image[101][];
    public static String[] frameFiles = new String[101];
    public static TileLayer viewport;

    private static final Random rng = new Random();
    /**
     * Tiles are 16 pixels square, so a 240-pixel view is 15 rows and a 1280-pixel stage 80
     * columns.
     */
    private static final int TILE = 16;
    /** The length of each stage in pixels: stage 6 is a fixed arena. */
    private static final int[] STAGE_LENGTHS = {1280, 1280, 1280, 1280, 1280, 1280, 290, 1280};
    /** The actor kinds whose animations a stage loads (100 is the Ship props). */
    private static final int[] KINDS = {1, 4, 5, 6, 7, 11, 17, 19, 100};
    /**
     * Indexed by kind; 101 slots so that kind 100 fits.
     */
    private static Animation[] animations = new Animation[101];
    private static Graphics hud;
    private static Actor damaged;
    private static int flash;
    private static int shake;
    private static int scriptIndex;
    /** The highest barrier layer opened so far (stage 7's gatekeepers open them). */
    private static int gate;
    private static boolean introDone;
    private static int endingTicks;
    /**
     * spawnWave cycles through these: helper i gets WAVE_TYPES[i % 3].
     */
    private static final int[] WAVE_TYPES = {50, 51, 40};
    /**
     * The stage scripts. A row enters once the view's leading edge reaches its x, or, with -1,
     * once no enemy of the rows before is left: {x, spawn type, x from the leading edge, y, flags
     * added, a, b} in pixels. Spawn types are kind * 10 + variant, 1000 + variant for a Ship prop
     * (a: its layer, b: its payload item); b is an AiUnit's type, 1 parks an Airplane.
     */
    private static final int[][][] SCRIPTS = {
        {}, {
            {240, 50, -40, 180, 0, 0, 0}, {300, 1003, 60, 170, 0, 0, 1}, {420, 40, 30, 195, 0, 0, 0},
            {480, 60, 30, 170, 0, 0, 1}, {560, 51, 20, 200, 0, 0, 0}, {560, 50, 40, 165, 0, 0, 0},
            {640, 1018, 40, 210, 0, 0, 6}, {700, 1005, 100, 170, 0, 0, 0}, {760, 41, 30, 175, 0, 0, 1},
            {820, 1020, 60, 190, 0, 0, 0}, {900, 1014, 40, 200, 0, 0, 2}, {960, 72, 30, 180, 0, 0, 0},
            {1280, 110, -60, 190, 0, 0, 0}
        }, {}, {}, {}, {}, {
            {240, 70, 20, 150, 0, 0, 0}, {240, 71, -260, 185, 0, 0, 0}, {-1, 60, 20, 130, 0, 0, 0},
            {-1, 61, -250, 190, 0, 0, 0}, {-1, 1018, -120, 170, 0, 0, 7}, {-1, 42, 20, 160, 0, 0, 2},
            {-1, 1012, -150, 150, 0, 0, 0}, {-1, 110, 20, 160, 0, 0, 0}
        }, {
            {240, 190, 30, 180, 0, 0, 0}, {300, 51, 20, 180, 0, 0, 0}, {300, 40, 40, 205, 0, 0, 3},
            {360, 62, 30, 170, 0, 0, 1}, {420, 1003, 40, 200, 0, 0, 8}, {480, 1021, 60, 188, 0, 1, 0},
            {480, 72, 110, 180, 0x400, 1, 0}, {640, 190, 30, 200, 0, 0, 0}, {700, 1012, 40, 170, 0, 0, 0},
            {760, 1022, 60, 188, 0, 2, 0}, {760, 61, 110, 170, 0x400, 2, 0}, {900, 1018, 40, 190, 0, 0, 7},
            {1280, 170, -160, 188, 0x8000000, 0, 0}
        }
    };

    static {
        // Only the kinds in KINDS get names; kind 4, for example, loads "actor4" and "/anim4.bin".
        // Other slots stay null.
        for (int i = 0; i < KINDS.length; i++) {
            frameFiles[KINDS[i]] = "anim" + KINDS[i] + ".bin";
            imageNames[KINDS[i]] = new String[] {"actor" + KINDS[i]};
        }
    }

    private Game() {
    }

    /** A number from 0 to n - 1 from the one shared sequence. */
    public static int random(int n) {
        // n <= 0 returns 0 instead of letting nextInt throw.
        return n <= 0 ? 0 : rng.nextInt(n);
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /** The character kind of a player type: type 1 is the kind-1 fighter. */
    public static int playerKind(int type) {
        return type;
    }

    /** The player, or null when there is none or it is dead. */
    public static Actor getPlayer() {
        Actor player = players[0];
        // A negative flags word (bit 31 set) marks a dead actor everywhere in this class.
        return player == null || player.flags < 0 ? null : player;
    }

    /** The health bar length for a health value: one unit per 100 health. */
    public static int heightFor(int health) {
        // Rounds up, so any health above 0 shows at least one unit: 150 gives 2, 10000 gives 100.
        return health <= 0 ? 0 : (health + 99) / 100;
    }

    /** Nothing inside the stage pauses it: the pause menu (state 21) just stops calling step. */
    public static boolean isPaused() {
        return false;
    }

    /** A barrier Ship closes only while its layer is above the gates opened so far. */
    public static boolean isLayerOpen(int layer) {
        // gate is 0 after startStage, so layer 0 is open from the start.
        return layer <= gate;
    }

    /**
     * A missing or unreadable file is only printed; the caller still gets the animation, with its
     * images set.
     */
    public static Animation loadAnimation(String path, Image[] images) {
        Animation animation = new Animation();
        animation.setImages(images);
        try {
            InputStream in = Game.class.getResourceAsStream(path);
            DataInputStream data = new DataInputStream(in);
            animation.load(data);
            data.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return animation;
    }

    /**
     * Loads a stage: its lane band, background, the animations of every actor kind, the lists, and
     * with full set the player, who walks in. Draws the loading text between the steps.
     */
    public static void startStage(int stage, int mode, boolean full, int n) {
        lane = stage;
        difficulty = mode;
        Sprite.initialize();
        BareKnuckleGame.clearTitleImage();
        frameCounter = 0;
        hitStop = 0;
        pauseTimer = 0;
        phase = 0;
        effectLevel = 0;
        bonusTimer = 0;
        spawnCooldown = 0;
        speedScale = 4096;
        timeBonus = 0;
        healthBonus = 0;
        extraBonus = 0;
        flash = 0;
        shake = 0;
        damaged = null;
        scriptIndex = 0;
        gate = 0;
        introDone = false;
        endingTicks = 0;
        players[0] = null;
        players[1] = null;
        actors.removeAllElements();
        enemies.removeAllElements();
        effects.removeAllElements();
        trafficCars.removeAllElements();
        // The view size must be copied before halfWidth, the camera and the tile map are derived
        // from it.
        viewWidth = BareKnuckleGame.viewWidth;
        viewHeight = BareKnuckleGame.viewHeight;
        halfWidth = viewWidth / 2 << 12;
        halfHeight = viewHeight / 2 << 12;
        // Stage 7 scrolls leftwards, so its camera starts at the right end: with a 240 view, 1280
        // - 120 = 1160 px.
        cameraX = lane == 7 ? (STAGE_LENGTHS[lane] << 12) - halfWidth : halfWidth;
        cameraY = halfHeight;
        cameraBounds[1] = laneTops[lane] + 65536;
        // The view edges must be valid before the map and the first spawn, which read viewLeft and
        // viewRight.
        updateView();
        BareKnuckleGame.drawLoading();

        // One screen tall, one stage long; stage 6's 290 px give 18 columns, the last 2 px
        // dropped.
        short[][] tiles = new short[viewHeight / TILE][STAGE_LENGTHS[lane] / TILE];
        for (int row = 0; row < tiles.length; row++) {
            for (int col = 0; col < tiles[row].length; col++) {
                // With a lane top of 152 px, rows 0 to 6 (top below 112 px) get tile 1 and the
                // rest tile 2.
                tiles[row][col] = (short) ((row << 4) < (laneTops[lane] >> 12) - 40 ? 1 : 2);
            }
        }
        // Scale 4096 (1.0) moves the background at the camera's speed.
        viewport = new TileLayer(1, new FrameRecord(tiles, 4096, 4096), ImageMath.loadImage("tiles"), TILE, TILE, viewWidth, viewHeight);

        for (int i = 0; i < KINDS.length; i++) {
            int kind = KINDS[i];
            imageSets[kind] = ImageMath.loadImages(imageNames[kind]);
            animations[kind] = loadAnimation("/" + frameFiles[kind], imageSets[kind]);
            BareKnuckleGame.drawLoading();
        }

        // Without full, players[0] stays null.
        if (full) {
            spawnPlayer();
        }
        if (lane == 6) {
            effects.addElement(new EntityController(29, 655360, 655360, 0, 0));
        }
    }

    private static void spawnPlayer() {
        // The player enters at the view's left edge, 200 px down; flag 0x8000000 keeps the camera
        // from following it.
        Actor player = new PlayerController(animations[1], 0, cameraX - halfWidth, 819200, 0, 0, 0);
        player.flags |= 0x8000000;
        players[0] = player;
        actors.addElement(player);
    }

    /** Releases everything startStage made. */
    public static void endStage() {
        for (int i = 0; i < actors.size(); i++) {
            ((Actor) actors.elementAt(i)).onAnimEnd();
        }
        for (int i = 0; i < trafficCars.size(); i++) {
            ((Actor) trafficCars.elementAt(i)).onAnimEnd();
        }
        for (int i = 0; i < effects.size(); i++) {
            ((EntityController) effects.elementAt(i)).release();
        }
        // The lists are cleared only after the release loops have walked them.
        actors.removeAllElements();
        enemies.removeAllElements();
        effects.removeAllElements();
        trafficCars.removeAllElements();
        players[0] = null;
        players[1] = null;
        damaged = null;
        for (int i = 0; i < KINDS.length; i++) {
            int kind = KINDS[i];
            if (animations[kind] != null) {
                animations[kind].release();
                animations[kind] = null;
            }
            // The image array is nulled in place before the reference to it is dropped.
            ImageMath.releaseImages(imageSets[kind]);
            imageSets[kind] = null;
        }
        viewport = null;
    }

    /**
     * One world tick: pickups first (so the action key picks up before it punches), then each
     * actor's timers, logic and hit check; the dead are removed afterwards.
     */
    public static void step() {
        // frameCounter drives the time bonus in clearStage, 2 points per tick.
        ++frameCounter;
        // Phase 3 holds hitStop at 1 or more for the whole tick; the decrement below brings it
        // back to 0.
        if (phase == 3 && hitStop < 1) {
            hitStop = 1;
        }
        for (int i = 0; i < effects.size(); i++) {
            ((EntityController) effects.elementAt(i)).update();
        }
        for (int i = 0; i < actors.size(); i++) {
            tick((Actor) actors.elementAt(i));
        }
        // A car that is also in actors has already ticked above, so it ticks only once.
        for (int i = 0; i < trafficCars.size(); i++) {
            Actor actor = (Actor) trafficCars.elementAt(i);
            if (!actors.contains(actor)) {
                tick(actor);
            }
        }
        // Walks backwards so that removing an element does not skip the next one.
        for (int i = effects.size() - 1; i >= 0; i--) {
            EntityController effect = (EntityController) effects.elementAt(i);
            if (effect.flags < 0) {
                effect.release();
                effects.removeElementAt(i);
            }
        }
        removeDead(actors);
        // removeDead drops an actor from every list, so a car that died in actors is not found
        // here again.
        removeDead(trafficCars);
        if (hitStop > 0) {
            --hitStop;
        }
        if (pauseTimer > 0) {
            --pauseTimer;
        }
        // The cooldown runs down to 1 and holds there while an actor with flag 0x200 is alive;
        // only then does it reach 0.
        if (spawnCooldown > 1 || spawnCooldown == 1 && !hostile(0x200)) {
            --spawnCooldown;
        }
        if (bonusTimer > 0) {
            --bonusTimer;
        }
        if (effectLevel > 0) {
            --effectLevel;
        }
        if (flash > 0) {
            --flash;
        }
        if (shake > 0) {
            --shake;
        }
    }

    /**
     * finishTick keeps an actor inside the view, so only the player's side (flag 0x100) gets it:
     * enemies have their own wider leash in advanceTimers, and a road car must drive out.
     */
    private static void tick(Actor actor) {
        actor.advanceTimers();
        actor.updateLogic();
        actor.render();
        if ((actor.flags & 0x100) != 0) {
            actor.finishTick();
        }
    }

    private static void removeDead(Vector list) {
        // Backwards, as elements are removed during the walk.
        for (int i = list.size() - 1; i >= 0; i--) {
            Actor actor = (Actor) list.elementAt(i);
            if (actor.flags < 0) {
                list.removeElementAt(i);
                actors.removeElement(actor);
                trafficCars.removeElement(actor);
                enemies.removeElement(actor);
                actor.onAnimEnd();
                // Clearing players[0] is what makes updateLogic respawn the player or end the run.
                if (actor == players[0]) {
                    players[0] = null;
                }
                // The HUD stops drawing the bar of an enemy that is gone.
                if (actor == damaged) {
                    damaged = null;
                }
            }
        }
    }

    /**
     * The camera follows the player one way only: rightwards, or leftwards on stage 7, within the
     * stage. The view edges follow the camera; a shake moves it down every other tick (never above
     * the top, where the background stops at the map's edge).
     */
    public static void updateView() {
        // Recomputed on every call, so a changed viewWidth takes effect here.
        halfWidth = viewWidth / 2 << 12;
        halfHeight = viewHeight / 2 << 12;
        Actor player = getPlayer();
        // Only a player whose state is above 2 and whose 0x8000000 flag is clear moves the camera.
        if (player != null && (player.flags & 0x8000000) == 0 && player.state > 2) {
            int x = player.position.posX;
            if (lane != 7 ? x > cameraX : x < cameraX) {
                cameraX = x;
            }
        }
        // With 1280 px and a 240 view the camera stays between 120 and 1160 px; if a stage were
        // narrower than the view, the upper clamp would win.
        int last = (STAGE_LENGTHS[lane] << 12) - halfWidth;
        if (cameraX > last) {
            cameraX = last;
        } else if (cameraX < halfWidth) {
            cameraX = halfWidth;
        }
        // 12288 is 3 px; on odd shake ticks the view drops by that much, so shake 8 gives four
        // drops.
        cameraY = halfHeight + ((shake & 1) == 0 ? 0 : 12288);
        viewLeft = cameraX - halfWidth;
        viewRight = cameraX + halfWidth;
    }

    /**
     * The special move (key 0) spends one from the stock shown on the HUD; without stock it does
     * not start.
     */
    public static void handleInput() {
        Actor player = getPlayer();
        // Only the first frame of state 29 spends stock, so each start costs exactly one.
        if (player != null && player.state == 29 && player.frameCount == 0) {
            if (BareKnuckleGame.specials[0] > 0) {
                --BareKnuckleGame.specials[0];
            } else {
                // Without stock, action 3 replaces the special move.
                player.setAction(3);
            }
        }
    }

    /**
     * Live-play rules: a lost player comes back while lives remain, else the run ends in the end
     * screen (state 19). phase 2, a banner or cutscene, lasts one frame unless it is set again.
     */
    public static void updateLogic() {
        // The script does not advance while phase is 2.
        if (phase != 2) {
            runScript();
        }
        // Cleared once every row has spawned, no actor with 0x600 is alive and the game is in
        // state 14; stage 7 goes to state 18 instead.
        if (scriptIndex == SCRIPTS[lane].length && !hostile(0x600) && BareKnuckleGame.state == 14) {
            if (lane == 7) {
                BareKnuckleGame.setState(18);
            } else {
                clearStage();
            }
        }
        Actor player = getPlayer();
        // introDone makes the stage 7 intro start only once per stage.
        if (lane == 7 && !introDone && scriptIndex == SCRIPTS[lane].length && !hostile(0x200)
                && player != null && (player.state == 3 || player.state == 4)) {
            introDone = true;
            BareKnuckleGame.startIntro();
        }
        if (players[0] == null) {
            if (BareKnuckleGame.lives[0] > 0) {
                --BareKnuckleGame.lives[0];
                spawnPlayer();
            } else {
                BareKnuckleGame.setState(19);
            }
        }
        // Phase is reset every tick, which is why phase 2 lasts one frame unless it is set again;
        // stage 6 is always 6.
        phase = lane == 6 ? 6 : 0;
    }

    /** Whether a live actor with any of the flag bits is on the stage. */
    private static boolean hostile(int mask) {
        for (int i = 0; i < actors.size(); i++) {
            Actor actor = (Actor) actors.elementAt(i);
            // Dead actors do not count.
            if ((actor.flags & mask) != 0 && actor.flags >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The round is won: the time bonus falls with the ticks played, the health bonus is the
     * player's health and the extra bonus 1000 a life; BareKnuckleGame counts them up.
     */
    private static void clearStage() {
        Actor player = players[0];
        // Rounded down to hundreds: 1234 ticks give 20000 - 2468 = 17532, so 17500; 10000 ticks or
        // more give 0.
        timeBonus = Math.max(0, 20000 - frameCounter * 2) / 100 * 100;
        healthBonus = player == null ? 0 : player.health;
        // Three lives left give 3000.
        extraBonus = BareKnuckleGame.lives[0] * 1000;
        BareKnuckleGame.onStageCleared();
    }

    /** Draws the world only: background, actors, effects; it changes no game state. */
    public static void render(Graphics g) {
        // drawHud draws on this Graphics, so it draws nothing before the first render.
        hud = g;
        Sprite.clearAll();
        if (viewport != null) {
            viewport.setOffset(cameraX, cameraY);
            viewport.update();
        }
        // Actors follow the background and come before the effects; paintAll then draws
        // everything.
        for (int i = 0; i < actors.size(); i++) {
            ((Actor) actors.elementAt(i)).onReset();
        }
        for (int i = 0; i < trafficCars.size(); i++) {
            Actor actor = (Actor) trafficCars.elementAt(i);
            // A car that is in both lists is handled only once.
            if (!actors.contains(actor)) {
                actor.onReset();
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            ((EntityController) effects.elementAt(i)).render();
        }
        Sprite.paintAll(g);
        // The flash covers the world but is drawn before the HUD.
        if (flash > 0) {
            g.setColor(0xFFFFFF);
            BareKnuckleGame.fillArea(g, 0, 0, viewWidth, viewHeight);
        }
    }

    /**
     * The player's health bar, score, lives (blue square) and specials (yellow square), and the
     * bar of the enemy hit last.
     */
    public static void drawHud() {
        Graphics g = hud;
        if (g == null) {
            return;
        }
        Actor player = players[0];
        // Full is heightFor(10000) = 100, so the player's bar shows heightOffset out of 100.
        drawBar(g, 6, 6, player == null ? 0 : player.heightOffset, heightFor(10000));
        drawScore(g, viewWidth - 6, 4, BareKnuckleGame.scores[0]);
        g.setColor(0x4060FF);
        BareKnuckleGame.fillArea(g, 6, 16, 8, 8);
        g.setColor(0xFFE000);
        BareKnuckleGame.fillArea(g, 40, 16, 8, 8);
        g.setColor(0xFFFFFF);
        drawText(g, String.valueOf(BareKnuckleGame.lives[0]), 16, 14, Graphics.TOP | Graphics.LEFT);
        drawText(g, String.valueOf(BareKnuckleGame.specials[0]), 50, 14, Graphics.TOP | Graphics.LEFT);
        if (damaged != null) {
            // At viewWidth - 106 the 100 px bar ends 6 px from the right: 134 to 234 on a 240
            // view.
            drawBar(g, viewWidth - 106, 20, damaged.heightOffset, heightFor(damaged.lifeCap));
        }
    }

    /** A 100 px bar: red ground, yellow for the shown part of full. */
    private static void drawBar(Graphics g, int x, int y, int shown, int full) {
        g.setColor(0x800000);
        BareKnuckleGame.fillArea(g, x, y, 100, 6);
        g.setColor(0xFFE000);
        // shown 30 of full 60 gives 50 px; more than full stops at 100, and full 0 draws nothing.
        BareKnuckleGame.fillArea(g, x, y, full <= 0 ? 0 : Math.min(100, shown * 100 / full), 6);
    }

    /** Nothing in the stage runs on wall-clock time, so a show after a hide needs no resync. */
    public static void onResume() {
    }

    /** The final boss is beaten: the player stands still while the ending plays. */
    public static void startEnding() {
        endingTicks = 0;
    }

    /** After 96 ticks the round counts as cleared. */
    public static void updateEnding() {
        // Set to 2 on every ending tick while step takes off 1, so the pause never runs out during
        // the ending.
        pauseTimer = 2;
        // Only the tick that reaches exactly 96 clears the round; later ticks pass over it.
        if (++endingTicks == 96) {
            clearStage();
        }
    }

    /** Black bars close in from the top and bottom of the view. */
    public static void drawEnding(Graphics g, int centreX) {
        // The bars grow one pixel a tick up to 60 each, half of a 240-pixel view together.
        int bar = Math.min(endingTicks, 60);
        g.setColor(0);
        BareKnuckleGame.fillArea(g, 0, 0, viewWidth, bar);
        BareKnuckleGame.fillArea(g, 0, viewHeight - bar, viewWidth, bar);
    }

    /** Actors with any of the flag bits stand idle, as the dialogue holds them. */
    public static void applyMask(int mask) {
        for (int i = 0; i < actors.size(); i++) {
            Actor actor = (Actor) actors.elementAt(i);
            if ((actor.flags & mask) != 0 && actor.health > 0 && actor.flags >= 0) {
                // Refreshed to 16 on every call; dead actors and those without health are skipped.
                actor.hurtTimer = 16;
            }
        }
    }

    /**
     * Creates an actor from a spawn type, kind * 10 + variant, and adds it to actors, and to
     * enemies when it is hostile.
     */
    public static Actor spawnActor(int type, int x, int y, int z, int facing, int a, int b) {
        int kind = type / 10;
        int variant = type % 10;
        Actor actor;
        // Checked before kind, so 1003 is Ship variant 3 and not kind 100.
        if (type >= 1000) {
            actor = new Ship(animations[100], type - 1000, x, y, z, facing, a, b);
        } else {
            switch (kind) {
            case 4:
                actor = new AiUnit(animations[4], variant, x, y, z, facing, a, b);
                break;
            case 6:
                actor = new Airplane(animations[6], variant, x, y, z, facing, a);
                // b == 1 puts the Airplane into action 23 when it is created.
                if (b == 1) {
                    actor.setAction(23);
                }
                break;
            case 7:
                actor = new PursuitCar(animations[7], variant, x, y, z, facing, a);
                break;
            case 11:
                actor = new FighterEnemy(animations[11], 0, x, y, z, facing, a);
                break;
            case 17:
                actor = new Hero(animations[17], facing, x, y, 0, 0, 0);
                // originX is 40 px (163840) left of the view at the moment the boss spawns.
                originX = viewLeft - 163840;
                break;
            case 19:
                actor = new TrafficCar(animations[19], 0, 0, x, y, z, facing, a);
                break;
            default:
                // 1 is the passenger a carrier Ship lets out; 5 the Enemy.
                actor = new Enemy(animations[5], kind == 5 ? variant : 0, x, y, z, facing, a);
                break;
            }
        }
        actors.addElement(actor);
        // Only actors with flag 0x400 or 0x200 are added to enemies.
        if ((actor.flags & 0x600) != 0) {
            enemies.addElement(actor);
        }
        // Every spawn sets the cooldown back to 300.
        spawnCooldown = 300;
        return actor;
    }

    /**
     * Runs the stage script: each row enters once the view's leading edge reaches its x: spawn
     * type, then its position in pixels, x measured from that edge.
     */
    private static void runScript() {
        int[][] script = SCRIPTS[lane];
        // A loop, so rows that are due at once spawn on the same tick, such as the two rows at
        // 560.
        while (scriptIndex < script.length) {
            int[] row = script[scriptIndex];
            // Stage 7 measures the edge from the stage's right end: a view left at 1000 px gives
            // an edge of 280 px.
            int edge = lane != 7 ? viewRight : (STAGE_LENGTHS[lane] << 12) - viewLeft;
            // Rows with x -1 wait until no actor with 0x600 is alive.
            if (row[0] < 0 ? hostile(0x600) : edge < row[0] << 12) {
                return;
            }
            // On stage 7 rows spawn beyond the left edge and face 0; elsewhere beyond the right
            // edge, facing 1.
            int x = lane != 7 ? viewRight + (row[2] << 12) : viewLeft - (row[2] << 12);
            spawnActor(row[1], x, row[3] << 12, 0, lane != 7 ? 1 : 0, row[5], row[6]).flags |= row[4];
            ++scriptIndex;
        }
    }

    /** Drops a pickup: item is Actor.performAction's code, the EntityController type is item + 5. */
    public static void dropItem(int item, int x, int y, int z, int param) {
        // Item 1, for example, becomes EntityController type 6.
        effects.addElement(new EntityController(item + 5, x, y, z, param));
    }

    /** The round 1 boss calls n helpers: they enter by turns beyond the left and right edges. */
    public static void spawnWave(int n) {
        for (int i = 0; i < n; i++) {
            // Even helpers enter 30 px (122880) beyond the right edge, odd ones beyond the left.
            int x = (i & 1) == 0 ? viewRight + 122880 : viewLeft - 122880;
            // y is the lane top plus 0 to 60 px in steps of 4; (i & 1) ^ 1 makes right-side
            // helpers face 1, as script rows do.
            spawnActor(WAVE_TYPES[i % 3], x, laneTops[lane] + (random(16) << 12) * 4, 0, i & 1 ^ 1, 0, 0);
        }
    }

    /** A breaking crate raises a big spark in the middle of the view floor. */
    public static void spawnDust() {
        // 16 px above the bottom of the walkable band.
        effects.addElement(new EntityController(2, cameraX, laneBottoms[lane] - 65536, 0, 0));
    }

    /** A white frame over the view. */
    public static void flashScreen() {
        flash = 2;
    }

    /** A heavy impact: the view shakes for 8 ticks. */
    public static void shakeHard() {
        shake = 8;
    }

    /** A landed hit or a body hitting the floor: a short shake. */
    public static void shakeBriefly() {
        // Never shortens a hard shake that is still running.
        if (shake < 2) {
            shake = 2;
        }
    }

    /** The HUD shows the health of the enemy hit last. */
    public static void notifyDamaged(Actor actor) {
        damaged = actor;
    }

    /** A gatekeeper of stage 7 is beaten: the next barrier layer opens. */
    public static void openNextGate() {
        ++gate;
    }

    /** Ends the barrier hint that a closing barrier started. */
    public static void endBarrierHint() {
        bonusTimer = 0;
    }

    /** Draws text at view coordinates: the view is centred on the screen, as BareKnuckleGame places it. */
    private static void drawText(Graphics g, String text, int x, int y, int anchor) {
        // A 360-pixel canvas with halfViewWidth 120 gives left = 60; a screen smaller than the
        // view gives 0.
        int left = Math.max(0, Main.canvas.getWidth() / 2 - BareKnuckleGame.halfViewWidth);
        int top = Math.max(0, Main.canvas.getHeight() / 2 - BareKnuckleGame.viewHeight / 2);
        g.drawString(text, x + left, y + top, anchor);
    }

    /** Draws a number right-aligned so that its last digit ends at x. */
    public static void drawScore(Graphics g, int x, int y, int score) {
        g.setColor(0xFFFFFF);
        drawText(g, String.valueOf(score), x, y, Graphics.TOP | Graphics.RIGHT);
    }

    /** One row of the high-score table: rank, score, the round reached and the difficulty. */
    public static void drawRankEntry(Graphics g, int x, int y, int rank, int score, int icon, int mode, int one) {
        drawText(g, String.valueOf(rank), x - 100, y, Graphics.TOP | Graphics.LEFT);
        drawScore(g, x + 30, y, score);
        drawText(g, String.valueOf(icon), x + 55, y, Graphics.TOP | Graphics.RIGHT);
        drawText(g, String.valueOf(mode + 1), x + 95, y, Graphics.TOP | Graphics.RIGHT);
    }

    public static void drawTimeBonus(Graphics g, int x, int y, int value) {
        drawScore(g, x, y, value);
    }

    public static void drawHealthBonus(Graphics g, int x, int y, int value) {
        drawScore(g, x, y, value);
    }

    public static void drawExtraBonus(Graphics g, int x, int y, int value) {
        drawScore(g, x, y, value);
    }

    /** The caption of a cast member in the ending roll: the name of its kind. */
    public static void drawActor(Graphics g, int x, int y, int kind, int variant) {
        g.setColor(0xFFFFFF);
        // castNames has 18 entries, so only kinds 0 to 17 can be drawn.
        drawText(g, GameTextResources.castNames[kind], x, y, Graphics.TOP | Graphics.LEFT);
    }
}
