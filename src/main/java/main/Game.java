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
    public static int[] laneTops = {622592, 622592, 622592, 622592, 622592, 622592, 622592, 622592};
    public static int[] laneBottoms = {917504, 917504, 917504, 917504, 917504, 917504, 917504, 917504};

    public static int frameCounter;
    public static int hitStop;
    public static int pauseTimer;
    public static int phase;
    public static int effectLevel;
    public static int bonusTimer;
    public static int spawnCooldown;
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
    private static final int TILE = 16;
    /** The length of every stage in pixels. */
    private static final int STAGE_LENGTH = 1280;
    /** The actor kinds whose animations a stage loads. */
    private static final int[] KINDS = {1, 5};
    private static Animation[] animations = new Animation[101];
    private static Graphics hud;
    private static Actor damaged;
    private static int flash;
    private static int shake;
    private static int scriptIndex;
    /** Per stage: {leading view edge x, spawn type, x from that edge, y}, in pixels. */
    private static final int[][][] SCRIPTS = {
        {},
        {{240, 50, -40, 180}, {560, 51, 20, 200}, {560, 50, 40, 165}},
        {}, {}, {}, {}, {}, {}
    };

    static {
        for (int i = 0; i < KINDS.length; i++) {
            frameFiles[KINDS[i]] = "anim" + KINDS[i] + ".bin";
            imageNames[KINDS[i]] = new String[] {"actor" + KINDS[i]};
        }
    }

    private Game() {
    }

    /** A number from 0 to n - 1 from the one shared sequence. */
    public static int random(int n) {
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
        return player == null || player.flags < 0 ? null : player;
    }

    /** The health bar length for a health value: one unit per 100 health. */
    public static int heightFor(int health) {
        return health <= 0 ? 0 : (health + 99) / 100;
    }

    public static boolean isPaused() {
        return false;
    }

    public static boolean isLayerOpen(int layer) {
        return false;
    }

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
        players[0] = null;
        players[1] = null;
        actors.removeAllElements();
        enemies.removeAllElements();
        effects.removeAllElements();
        trafficCars.removeAllElements();
        viewWidth = BareKnuckleGame.viewWidth;
        viewHeight = BareKnuckleGame.viewHeight;
        halfWidth = viewWidth / 2 << 12;
        halfHeight = viewHeight / 2 << 12;
        cameraX = lane == 7 ? (STAGE_LENGTH << 12) - halfWidth : halfWidth;
        cameraY = halfHeight;
        updateView();
        BareKnuckleGame.drawLoading();

        short[][] tiles = new short[viewHeight / TILE][STAGE_LENGTH / TILE];
        for (int row = 0; row < tiles.length; row++) {
            for (int col = 0; col < tiles[row].length; col++) {
                tiles[row][col] = (short) ((row << 4) < (laneTops[lane] >> 12) - 40 ? 1 : 2);
            }
        }
        viewport = new TileLayer(1, new FrameRecord(tiles, 4096, 4096), ImageMath.loadImage("tiles"), TILE, TILE, viewWidth, viewHeight);

        for (int i = 0; i < KINDS.length; i++) {
            int kind = KINDS[i];
            imageSets[kind] = ImageMath.loadImages(imageNames[kind]);
            animations[kind] = loadAnimation("/" + frameFiles[kind], imageSets[kind]);
            BareKnuckleGame.drawLoading();
        }

        if (full) {
            spawnPlayer();
        }
    }

    private static void spawnPlayer() {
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
            ImageMath.releaseImages(imageSets[kind]);
            imageSets[kind] = null;
        }
        viewport = null;
    }

    /**
     * One world tick: pickups first (so the action key picks up before it punches), then each
     * actor's timers, logic, hit check and end of tick; the dead are removed afterwards.
     */
    public static void step() {
        ++frameCounter;
        if (phase == 3 && hitStop < 1) {
            hitStop = 1;
        }
        for (int i = 0; i < effects.size(); i++) {
            ((EntityController) effects.elementAt(i)).update();
        }
        for (int i = 0; i < actors.size(); i++) {
            tick((Actor) actors.elementAt(i));
        }
        for (int i = 0; i < trafficCars.size(); i++) {
            Actor actor = (Actor) trafficCars.elementAt(i);
            if (!actors.contains(actor)) {
                tick(actor);
            }
        }
        for (int i = effects.size() - 1; i >= 0; i--) {
            EntityController effect = (EntityController) effects.elementAt(i);
            if (effect.flags < 0) {
                effect.release();
                effects.removeElementAt(i);
            }
        }
        removeDead(actors);
        removeDead(trafficCars);
        if (hitStop > 0) {
            --hitStop;
        }
        if (pauseTimer > 0) {
            --pauseTimer;
        }
        if (spawnCooldown > 0) {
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

    private static void tick(Actor actor) {
        actor.advanceTimers();
        actor.updateLogic();
        actor.render();
        actor.finishTick();
    }

    private static void removeDead(Vector list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            Actor actor = (Actor) list.elementAt(i);
            if (actor.flags < 0) {
                list.removeElementAt(i);
                actors.removeElement(actor);
                trafficCars.removeElement(actor);
                enemies.removeElement(actor);
                actor.onAnimEnd();
                if (actor == players[0]) {
                    players[0] = null;
                }
                if (actor == damaged) {
                    damaged = null;
                }
            }
        }
    }

    /**
     * The camera follows the player one way only: rightwards, or leftwards on stage 7, within the
     * stage. The view edges follow the camera; a shake moves it down every other tick (never above
     * the top, which the background would take for half a screen).
     */
    public static void updateView() {
        halfWidth = viewWidth / 2 << 12;
        halfHeight = viewHeight / 2 << 12;
        Actor player = getPlayer();
        if (player != null && (player.flags & 0x8000000) == 0 && player.state > 2) {
            int x = player.position.posX;
            if (lane != 7 ? x > cameraX : x < cameraX) {
                cameraX = x;
            }
        }
        int last = (STAGE_LENGTH << 12) - halfWidth;
        if (cameraX > last) {
            cameraX = last;
        } else if (cameraX < halfWidth) {
            cameraX = halfWidth;
        }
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
        if (player != null && player.state == 29 && player.frameCount == 0) {
            if (BareKnuckleGame.playerStates[0] > 0) {
                --BareKnuckleGame.playerStates[0];
            } else {
                player.setAction(3);
            }
        }
    }

    /**
     * Live-play rules: a lost player comes back while lives remain, else the run ends in the end
     * screen (state 19). phase 2, a banner or cutscene, lasts one frame unless it is set again.
     */
    public static void updateLogic() {
        if (phase != 2) {
            runScript();
        }
        if (players[0] == null) {
            if (BareKnuckleGame.bonusLevels[0] > 0) {
                --BareKnuckleGame.bonusLevels[0];
                spawnPlayer();
            } else {
                BareKnuckleGame.setState(19);
            }
        }
        phase = 0;
    }

    /** Draws the world only: background, actors, effects; it changes no game state. */
    public static void render(Graphics g) {
        hud = g;
        Sprite.clearAll();
        if (viewport != null) {
            viewport.setOffset(cameraX, cameraY);
            viewport.update();
        }
        for (int i = 0; i < actors.size(); i++) {
            ((Actor) actors.elementAt(i)).onReset();
        }
        for (int i = 0; i < trafficCars.size(); i++) {
            Actor actor = (Actor) trafficCars.elementAt(i);
            if (!actors.contains(actor)) {
                actor.onReset();
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            ((EntityController) effects.elementAt(i)).render();
        }
        Sprite.paintAll(g);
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
        drawBar(g, 6, 6, player == null ? 0 : player.heightOffset, heightFor(10000));
        drawScore(g, viewWidth - 6, 4, BareKnuckleGame.scores[0]);
        g.setColor(0x4060FF);
        BareKnuckleGame.fillArea(g, 6, 16, 8, 8);
        g.setColor(0xFFE000);
        BareKnuckleGame.fillArea(g, 40, 16, 8, 8);
        g.setColor(0xFFFFFF);
        drawText(g, String.valueOf(BareKnuckleGame.bonusLevels[0]), 16, 14, Graphics.TOP | Graphics.LEFT);
        drawText(g, String.valueOf(BareKnuckleGame.playerStates[0]), 50, 14, Graphics.TOP | Graphics.LEFT);
        if (damaged != null) {
            drawBar(g, viewWidth - 106, 20, damaged.heightOffset, heightFor(damaged.lifeCap));
        }
    }

    /** A 100 px bar: red ground, yellow for the shown part of full. */
    private static void drawBar(Graphics g, int x, int y, int shown, int full) {
        g.setColor(0x800000);
        BareKnuckleGame.fillArea(g, x, y, 100, 6);
        g.setColor(0xFFE000);
        BareKnuckleGame.fillArea(g, x, y, full <= 0 ? 0 : Math.min(100, shown * 100 / full), 6);
    }

    public static void onResume() {
    }

    public static void startEnding() {
    }

    public static void updateEnding() {
    }

    public static void drawEnding(Graphics g, int centreX) {
    }

    public static void applyMask(int mask) {
    }

    /**
     * Creates an actor from a spawn type, kind * 10 + variant, and adds it to actors, and to
     * enemies when it is hostile.
     */
    public static Actor spawnSprite(int type, int x, int y, int z, int facing, int a, int b) {
        int kind = type / 10;
        int variant = type % 10;
        Actor actor;
        switch (kind) {
        case 5:
            actor = new Enemy(animations[5], variant, x, y, z, facing, a);
            break;
        default:
            return null;
        }
        actors.addElement(actor);
        if ((actor.flags & 0x600) != 0) {
            enemies.addElement(actor);
        }
        spawnCooldown = 16;
        return actor;
    }

    /**
     * Runs the stage script: each row enters once the view's leading edge reaches its x: spawn
     * type, then its position in pixels, x measured from that edge.
     */
    private static void runScript() {
        int[][] script = SCRIPTS[lane];
        while (scriptIndex < script.length) {
            int[] row = script[scriptIndex];
            int edge = lane != 7 ? viewRight : (STAGE_LENGTH << 12) - viewLeft;
            if (edge < row[0] << 12) {
                return;
            }
            int x = lane != 7 ? viewRight + (row[2] << 12) : viewLeft - (row[2] << 12);
            spawnSprite(row[1], x, row[3] << 12, 0, lane != 7 ? 1 : 0, 0, 0);
            ++scriptIndex;
        }
    }

    /** Drops a pickup: item is Actor.performAction's code, the EntityController type is item + 5. */
    public static void spawnParticle(int item, int x, int y, int z, int param) {
        effects.addElement(new EntityController(item + 5, x, y, z, param));
    }

    public static void spawnWave(int id) {
    }

    public static void spawnDust() {
    }

    /** A white frame over the view. */
    public static void flashScreen() {
        flash = 2;
    }

    /** A heavy impact: the view shakes for 8 ticks. */
    public static void resetLevel() {
        shake = 8;
    }

    /** A landed hit or a body hitting the floor: a short shake. */
    public static void nextRound() {
        if (shake < 2) {
            shake = 2;
        }
    }

    /** The HUD shows the health of the enemy hit last. */
    public static void notifyDamaged(Actor actor) {
        damaged = actor;
    }

    public static void advanceLane() {
    }

    public static void resetLane() {
    }

    /** Draws text at view coordinates: the view is centred on the screen, as BareKnuckleGame places it. */
    private static void drawText(Graphics g, String text, int x, int y, int anchor) {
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

    public static void drawActor(Graphics g, int x, int y, int kind, int variant) {
    }
}
