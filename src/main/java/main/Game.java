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
    public static int[] laneTops = {655360, 655360, 655360, 655360, 655360, 655360, 655360, 655360};
    public static int[] laneBottoms = {868352, 868352, 868352, 868352, 868352, 868352, 868352, 868352};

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

    public static void startStage(int stage, int mode, boolean full, int n) {
        lane = stage;
        difficulty = mode;
    }

    public static void endStage() {
    }

    public static void step() {
        ++frameCounter;
    }

    public static void updateView() {
    }

    public static void handleInput() {
    }

    public static void updateLogic() {
    }

    public static void render(Graphics g) {
    }

    public static void drawHud() {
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

    public static Actor spawnSprite(int type, int x, int y, int z, int facing, int a, int b) {
        return null;
    }

    public static void spawnParticle(int item, int x, int y, int z, int param) {
    }

    public static void spawnWave(int id) {
    }

    public static void spawnDust() {
    }

    public static void flashScreen() {
    }

    public static void resetLevel() {
    }

    public static void nextRound() {
    }

    public static void notifyDamaged(Actor actor) {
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
