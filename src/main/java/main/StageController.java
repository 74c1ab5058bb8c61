/*
 * Runs a timed sequence of animated actor line-ups; update advances it once per tick and render
 * draws it. A static table gives, per level, each actor's type, positions, slide direction, flip
 * and a chain of keyframe animations. In stage 1, update steps a phase counter to load a level's
 * actors, lower them into place and slide their Game.drawActor overlays in. It then plays the
 * keyframes until the actors arrive, slides everything out, frees the slots and moves on to the
 * next level. After the last level, or a latched key press once more than 32 stage-1 ticks have
 * passed, a countdown runs and control passes to game state 6.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageController {

    /**
     * Parallel per-slot arrays, where index i of each array describes the same actor. A slot is in
     * use while actors[i] is non-null.
     */
    private static Animation[] tileMaps = new Animation[6];
    private static Image[][] frameImages = new Image[6][];

    private static Frame[] actors = new Frame[6];
    /**
     * positions entries are created lazily and survive releaseSlot, so later levels reuse the Vec3
     * objects. Phase 1 rewrites all three coordinates.
     */
    private static Vec3[] positions = new Vec3[6];

    /**
     * frameNumbers[i] is passed to Frame.update as the animation selector, and animations[i] as
     * the frame counter within it. Keyframe values from the table go into frameNumbers.
     */
    private static int[] frameNumbers = new int[6];
    private static int[] animations = new int[6];
    private static int[] typeIds = new int[6];
    private static int[] depths = new int[6];
    private static int[] directions = new int[6];

    private static int[] keyframeIndex = new int[6];
    private static int[] keyframeCounts = new int[6];
    private static boolean[] moving = new boolean[6];

    /**
     * waitFrames is the frame at which an actor on its last keyframe counts as arrived.
     * screenOffsets, startXs and startYs place the Game.drawActor overlay.
     */
    private static int[] waitFrames = new int[6];
    private static int[] screenOffsets = new int[6];
    private static int[] startXs = new int[6];
    private static int[] startYs = new int[6];

    private static boolean[] arrived = new boolean[6];
    private static int[] flipped = new int[6];

    /**
     * stage values are 0 setup, 1 level sequence, 2 and 3 countdown, 4 exit. phase is the step
     * within stage 1, timed by frameCounter minus phaseStart.
     */
    private static int stage;
    private static int timer;

    /**
     * These are declared above the static block, so their values are already set when the table is
     * built. KF_HEADER is the row index of the first keyframe, and KF_HEADER - 1 holds the wait
     * frame.
     */
    private static int DEFAULT_ANIM = 0;
    private static int DEFAULT_DIR = 1;
    private static int ACTOR_Z = 150;
    private static int KF_HEADER = 10;

    private static int[][][] levelData;
    private static int levelIndex;
    private static int frameCounter;
    private static int phase;
    private static int phaseStart;
    private static int ticks;

    static {
        // Per actor: type, position, caption position, depth and motion settings,
        // followed by the keyframe animations from index KF_HEADER on.
        int[][][] levels = new int[7][][];

        // The keyframe count is the row length minus KF_HEADER. This row has 14 entries, so it has
        // 4 keyframes, and its wait value of -1 is later clamped to the last frame.
        int[][] level0 = new int[1][];
        level0[0] = new int[]{0x01, 0x9B, 0xA6, 0x7F, 0xA2, 0x00, 0x20, DEFAULT_ANIM, DEFAULT_ANIM, -1, 1, 2, 2, 0x06};
        levels[0] = level0;

        int[][] level1 = new int[3][];
        level1[0] = new int[]{0x04, 0xA4, 0xA2, 0x88, 0x4A, 0x00, 0x1A, DEFAULT_DIR, DEFAULT_DIR, -1, 0x00, 0x04, 0x04};
        level1[1] = new int[]{0x04, 0xD5, 0xC3, 0xBA, 0xC6, 0x01, 0x1A, DEFAULT_ANIM, DEFAULT_DIR, -1, 0x01, 0x06, 0x06};
        level1[2] = new int[]{0x04, 0x62, 0xCF, 0x31, 0xB3, 0x02, 0x1A, DEFAULT_DIR, DEFAULT_ANIM, -1, 0x03, 0x08, 0x08};
        levels[1] = level1;

        int[][] level2 = new int[3][];
        level2[0] = new int[]{0x05, 0x9F, 0xBC, 0x84, 0xC1, 0x00, 0x11, DEFAULT_DIR, DEFAULT_DIR, 0x0F, 0x00, 0x02, 0x02};
        level2[1] = new int[]{0x05, 0xED, 0xBB, 0xDC, 0x60, 0x01, 0x11, DEFAULT_ANIM, DEFAULT_ANIM, 0x0F, 0x00, 0x02, 0x02};
        level2[2] = new int[]{0x05, 0x5B, 0xC3, 0x2C, 0x60, 0x02, 0x11, DEFAULT_ANIM, DEFAULT_ANIM, 0x0F, 0x00, 0x02, 0x02};
        levels[2] = level2;

        int[][] level3 = new int[3][];
        level3[0] = new int[]{0x07, 0x4E, 0xD9, 0x60, 0xC0, 0x00, 0x10, DEFAULT_ANIM, DEFAULT_ANIM, -1, 0x00, 0x01, 0x01};
        level3[1] = new int[]{0x07, 0xD2, 0xA7, 0xDA, 0x4B, 0x01, 0x10, DEFAULT_ANIM, DEFAULT_ANIM, 0x04, 0x00, 0x01, 0x01};
        level3[2] = new int[]{0x07, 0xA3, 0xA7, 0x5C, 0x53, 0x02, 0x10, DEFAULT_DIR, DEFAULT_DIR, 0x04, 0x00, 0x01, 0x01};
        levels[3] = level3;

        int[][] level4 = new int[3][];
        level4[0] = new int[]{0x06, 0xF5, 0xDE, 0xD3, 0x8C, DEFAULT_ANIM, 0x13, 0x00, DEFAULT_DIR, 0x04, 0x00, 0x04, 0x11};
        // Shorter rows give fewer keyframes: 12 entries leave two, at indexes 10 and 11.
        level4[1] = new int[]{0x06, 0x89, 0xD2, 0x74, 0x59, 0x01, 0x13, DEFAULT_DIR, DEFAULT_ANIM, 0x0C, 0x00, 0x03};
        level4[2] = new int[]{0x06, 0x3D, 0xCB, 0x2B, 0x6D, 0x02, 0x13, DEFAULT_DIR, DEFAULT_ANIM, 0x0B, 0x00, 0x02};
        levels[4] = level4;

        int[][] level5 = new int[1][];
        level5[0] = new int[]{0x0B, 0xA0, 0xD4, 0x99, 0xBE, DEFAULT_ANIM, 0x0E, 0x00, DEFAULT_ANIM, 0x12, 0x00, 0x02};
        levels[5] = level5;

        int[][] level6 = new int[1][];
        // This last level's single row has 27 entries, so it has 17 keyframes. As the final level,
        // it ends by timer in phase 5 rather than by arrival.
        level6[0] = new int[]{
            0x11, 0x96, 0xD2, 0x77, 0x68, DEFAULT_ANIM, 0x1C, DEFAULT_DIR, DEFAULT_ANIM,
            0x63, 0x03, 0x07, 0x07, 0x07, 0x07, 0x07, 0x07, 0x07, 0x07, 0x07,
            0x07, 0x07, 0x07, 0x07, 0x07, 0x07, 0x08
        };
        levels[6] = level6;

        levelData = levels;
    }

    /**
     * Writes only the arguments that differ from -999, so callers can change some fields and keep
     * the rest. Does nothing when the slot has no actor.
     */
    private static void configureActor(int idx, int x, int y, int z, int frame, int anim) {
        if (actors[idx] != null) {
            if (positions[idx] == null) {
                positions[idx] = new Vec3();
            }
            if (x != -999) {
                positions[idx].posX = x;
            }
            if (y != -999) {
                positions[idx].posY = y;
            }
            if (z != -999) {
                positions[idx].posZ = z;
            }
            if (frame != -999) {
                frameNumbers[idx] = frame;
            }
            if (anim != -999) {
                animations[idx] = anim;
            }
        }
    }

    public static void update() {
        switch (stage) {
            case 0:
                BareKnuckleGame.drawBackground();
                Game.startStage(1, 0, false, 0);
                // Camera values are in 20.12 fixed point, that is 740 and 120 whole units.
                Game.cameraX = 3031040;
                Game.cameraY = 491520;
                stage++;
                timer = 0;
                MusicPlayer.play(13, true);
                break;

            case 1:
                switch (phase) {
                    case 0:
                        if (32 <= frameCounter - phaseStart) {
                            phaseStart = frameCounter;
                            phase++;
                        }
                        break;
                    case 1:
                        // Frees the previous level's resources and runs a collection before the
                        // new images are loaded.
                        for (int s = 0; s < 6; s++) {
                            releaseSlot(s);
                        }
                        System.gc();

                        for (int i = 0; i < levelData[levelIndex].length; i++) {
                            int type = levelData[levelIndex][i][0];
                            int depth = levelData[levelIndex][i][5];

                            // Row field 0 selects the image list and the frame file for this actor
                            // type.
                            frameImages[i] = ImageMath.loadImages(Game.imageNames[type]);
                            tileMaps[i] = Game.loadAnimation(
                                "/" + Game.frameFiles[type],
                                frameImages[i]
                            );
                            actors[i] = new Frame(0, tileMaps[i]);
                            actors[i].frame = 0;
                            typeIds[i] = type;
                            depths[i] = depth;

                            startXs[i] = levelData[levelIndex][i][3];
                            startYs[i] = levelData[levelIndex][i][4];
                            directions[i] = levelData[levelIndex][i][7];
                            flipped[i] = levelData[levelIndex][i][8];

                            moving[i] = false;
                            arrived[i] = false;
                            keyframeIndex[i] = 0;
                            animations[i] = 0;
                            keyframeCounts[i] = levelData[levelIndex][i].length - KF_HEADER;

                            int endFrame = levelData[levelIndex][i][levelData[levelIndex][i].length - 1];
                            // Briefly selects the last keyframe's animation so that getFrameCount
                            // below measures the animation on which the wait frame applies.
                            actors[i].update(0, 0, 0, endFrame, 0, flipped[i] == 0 ? 0 : 65536);

                            // 99 keeps the hold frame as given, other values are clamped to the last frame
                            waitFrames[i] = levelData[levelIndex][i][KF_HEADER - 1];
                            if (99 != waitFrames[i]
                                    && (waitFrames[i] < 0 || actors[i].getFrameCount() - 1 < waitFrames[i])) {
                                waitFrames[i] = actors[i].getFrameCount() - 1;
                            }

                            configureActor(
                                i,
                                levelData[levelIndex][i][1] << 12,
                                levelData[levelIndex][i][2] << 12,
                                ACTOR_Z << 12,
                                levelData[levelIndex][i][keyframeIndex[i] + KF_HEADER],
                                animations[i]
                            );
                        }
                        // A zero in slot 0 keeps render from drawing the overlays until phase 3
                        // moves them.
                        screenOffsets[0] = 0;
                        phase++;
                        break;

                    case 2:
                        int timeScale = frameCounter - phaseStart;

                        for (int i = 0; i < levelData[levelIndex].length; i++) {
                            // Lowers z from ACTOR_Z toward 0 in fifths. phaseStart was set by
                            // phase 0 two ticks earlier, so the first pass sees t = 2: (3 << 24) /
                            // 20480 is 2457, giving 614400 - 368550 = 245850. At t = 4 the result
                            // is 0 and the phase advances.
                            int fx = (int) (
                                (ACTOR_Z << 12) - ((timeScale + 1L << 24) / 20480L * (ACTOR_Z << 12) >> 12)
                            );
                            configureActor(
                                i,
                                positions[i].posX,
                                positions[i].posY,
                                fx,
                                frameNumbers[i],
                                animations[i]
                            );
                        }

                        if (timeScale == 4) {
                            phaseStart = frameCounter;
                            phase++;
                        }
                        break;

                    case 3:
                        int elapsed = frameCounter - phaseStart;
                        // b rises by about 409.6 per tick as a 12-bit fraction and caps at 4096
                        // once 10 ticks have elapsed.
                        int b = (elapsed << 24) / 40960;

                        if (4096 <= b) {
                            b = 4096;
                            phaseStart = frameCounter;
                            phase++;
                        }

                        // Inverting b starts each overlay 320 pixels from its start x and closes
                        // the gap; 1310720 is 320 << 12. Direction 0 comes from the left and any
                        // other direction from the right. With startX 127, direction 1 and b 2048,
                        // the offset is 127 + 160 = 287.
                        b = 4096 - b;
                        for (int i = 0; i < 6; i++) {
                            if (actors[i] != null) {
                                screenOffsets[i]
                                    = (int) ((startXs[i] << 12)
                                    + (1310720L * b >> 12) * (directions[i] == 0 ? -1 : 1))
                                    >> 12;
                            }
                        }
                        break;

                    case 4:
                        // After 10 ticks, every actor of the level starts moving from its second
                        // keyframe with its frame counter reset.
                        if (10 <= frameCounter - phaseStart) {
                            phaseStart = frameCounter;
                            phase++;

                            for (int i = 0; i < levelData[levelIndex].length; i++) {
                                moving[i] = true;
                                keyframeIndex[i]++;
                                animations[i] = 0;
                                frameNumbers[i] = levelData[levelIndex][i][keyframeIndex[i] + KF_HEADER];
                            }
                        }
                        break;

                    case 5:
                        int done = 0;
                        int activeCount = 0;

                        for (int i = 0; i < 6; i++) {
                            if (actors[i] != null) {
                                activeCount++;
                                if (arrived[i]) {
                                    done++;
                                }
                            }
                        }

                        // Earlier levels advance once every actor has arrived; the last level ends
                        // 80 ticks into this phase instead.
                        if (levelIndex < levelData.length - 1) {
                            if (done == activeCount) {
                                phaseStart = frameCounter;
                                phase++;
                            }
                        } else if (80 < frameCounter - phaseStart) {
                            phase = 9;
                            phaseStart = frameCounter;
                        }
                        break;

                    case 6:
                        if (16 < frameCounter - phaseStart) {
                            phaseStart = frameCounter;
                            phase++;
                        }
                        break;

                    case 7:
                        int d = frameCounter - phaseStart;
                        int k;

                        for (int i = 0; i < levelData[levelIndex].length; i++) {
                            // ls is 320 pixels times a fraction that grows by 409.6/4096 per tick;
                            // at d = 5 the shift is 160 pixels. It is added to the already-moved
                            // x, so the actors speed up as they leave, rightwards for direction 0
                            // and leftwards otherwise.
                            long ls = (long) d << 24;
                            ls = ls / 40960L * 1310720L;
                            k = directions[i] == 0 ? 1 : -1;

                            configureActor(
                                i,
                                positions[i].posX + (int) (ls * k >> 12),
                                positions[i].posY,
                                positions[i].posZ,
                                frameNumbers[i],
                                animations[i]
                            );
                        }

                        // The overlays move the opposite way from their actors, out to 320 pixels
                        // over 10 ticks.
                        k = (d << 24) / 40960;
                        if (4096 <= k) {
                            k = 4096;
                            phaseStart = frameCounter;
                            phase++;
                        }

                        for (int i = 0; i < 6; i++) {
                            if (actors[i] != null) {
                                screenOffsets[i]
                                    = (int) ((startXs[i] << 12)
                                    + (1310720L * k >> 12) * (directions[i] == 0 ? -1 : 1))
                                    >> 12;
                            }
                        }
                        break;

                    case 8:
                        // Frees this level's slots and returns to phase 0, whose 32-tick wait
                        // comes before the next level row is loaded.
                        for (int i = 0; i < 6; i++) {
                            if (actors[i] != null) {
                                releaseSlot(i);
                                moving[i] = false;
                                arrived[i] = false;
                            }
                        }
                        phaseStart = frameCounter;
                        phase = 0;
                        levelIndex++;
                        break;

                    case 9:
                        // Holds for 80 ticks after the last level before the countdown stage.
                        if (80 < frameCounter - phaseStart) {
                            phaseStart = frameCounter;
                            stage++;
                        }
                        break;
                }

                // The skip check runs on every stage-1 tick after the phase work. Only resetState
                // puts ticks back to 0, so once past 32 the latched key goes straight to the
                // countdown.
                if (++ticks > 32 && KeyInput.isActionLatched(262144)) {
                    stage = 2;
                }
                break;

            case 2:
                // Stage 3 tests timer before decrementing it, so values 40 down to 0 each pass
                // once. The 42nd call, seeing -1, moves on to the exit.
                timer = 40;
                stage++;
                break;

            case 3:
                if (timer < 0) {
                    stage++;
                }
                timer--;
                break;

            case 4:
                // Frees every slot before ending the stage and switching to game state 6.
                for (int i = 0; i < 6; i++) {
                    releaseSlot(i);
                }
                Game.endStage();
                BareKnuckleGame.continueGame = true;
                BareKnuckleGame.menuBlocked = true;
                BareKnuckleGame.setState(6);
                break;
        }

        for (int i = 0; i < 6; i++) {
            if (actors[i] != null) {
                // x converts the fixed-point x to screen space around the view centre, since
                // 655360 is 160 << 12. An actor at 155 with halfViewWidth 120 lands at 115 << 12.
                // y is raised by z.
                actors[i].update(
                    Actor.frameFor(positions[i].posY, positions[i].posZ),
                    (BareKnuckleGame.halfViewWidth << 12) - (655360 - positions[i].posX),
                    positions[i].posY - positions[i].posZ,
                    frameNumbers[i],
                    animations[i],
                    flipped[i] == 0 ? 0 : 65536
                );

                // isAtEnd reflects the frame set by the update just above. At the last frame the
                // counter wraps to 0 and, while moving, the next keyframe is selected. Type 0x11
                // flips on every fourth keyframe index, and type 5 flips on every step.
                if (!arrived[i]) {
                    if (actors[i].isAtEnd()) {
                        animations[i] = 0;
                        if (moving[i] && keyframeIndex[i] < keyframeCounts[i] - 1) {
                            keyframeIndex[i]++;
                            frameNumbers[i] = levelData[levelIndex][i][keyframeIndex[i] + KF_HEADER];

                            if (0x11 == levelData[levelIndex][i][0] && keyframeIndex[i] % 4 == 0) {
                                flipped[i] ^= 1;
                            }

                            if (5 == levelData[levelIndex][i][0]) {
                                flipped[i] ^= 1;
                            }
                        }
                    } else {
                        animations[i]++;
                    }

                    // An actor arrives when it is moving, is on its last keyframe and its counter
                    // reaches waitFrames. After that the counter stops, so update keeps showing
                    // that frame. With waitFrames 3, the tick that counts from 2 to 3 sets
                    // arrived.
                    if (moving[i] && keyframeIndex[i] == keyframeCounts[i] - 1 && animations[i] == waitFrames[i]) {
                        arrived[i] = true;
                    }
                }
            }
        }

        frameCounter++;
    }

    /**
     * Releases a slot's images and animation and empties it. positions and the other per-slot
     * arrays keep their values until the next load.
     */
    private static void releaseSlot(int idx) {
        if (frameImages[idx] != null) {
            ImageMath.releaseImages(frameImages[idx]);
            frameImages[idx] = null;
        }
        if (tileMaps[idx] != null) {
            tileMaps[idx].release();
            tileMaps[idx] = null;
        }
        if (actors[idx] != null) {
            actors[idx] = null;
        }
    }

    /**
     * Returns to stage 0 at the first level and frees every slot. The per-slot arrays are
     * overwritten when phase 1 loads again.
     */
    public static void resetState() {
        stage = 0;
        frameCounter = 0;
        levelIndex = 0;
        phase = 0;
        phaseStart = 0;
        ticks = 0;

        for (int i = 0; i < 6; i++) {
            releaseSlot(i);
        }
    }

    public static void render(Graphics g) {
        // The active sprite list is rebuilt each frame from the occupied slots, so a released slot
        // stops being drawn at once.
        Sprite.clearAll();

        if (Game.viewport != null) {
            Game.viewport.setOffset(Game.cameraX, Game.cameraY);
            Game.viewport.update();
        }

        for (int i = 0; i < 6; i++) {
            if (actors[i] != null) {
                Sprite.addToActive(actors[i]);
            }
        }

        BareKnuckleGame.setTransform(0);
        BareKnuckleGame.setClip(g, 0, 0, BareKnuckleGame.viewWidth, BareKnuckleGame.viewHeight);
        g.setColor(BareKnuckleGame.rgb(0, 0, 0));
        BareKnuckleGame.fillArea(g, 0, 0, BareKnuckleGame.viewWidth, BareKnuckleGame.viewWidth);

        switch (stage) {
            case 1:
                // Draws sprites first, then the overlays, then two 20-pixel black bands at top and
                // bottom. The bands come last so they cover anything beneath them.
                Sprite.paintAll(g);

                for (int i = 0; i < 6; i++) {
                    if (actors[i] != null && screenOffsets[0] != 0) {
                        Game.drawActor(
                            g,
                            BareKnuckleGame.halfViewWidth - (160 - screenOffsets[i]) + 30,
                            startYs[i] + 10,
                            typeIds[i],
                            depths[i]
                        );
                    }
                }

                g.setColor(BareKnuckleGame.rgb(0, 0, 0));
                BareKnuckleGame.fillArea(g, 0, 0, BareKnuckleGame.viewWidth, 20);
                BareKnuckleGame.fillArea(g, 0, BareKnuckleGame.viewHeight - 20, BareKnuckleGame.viewWidth, 20);
                break;

            case 2:
            case 3:
                // During the countdown only one sprite-sheet region is drawn, over the black fill.
                BareKnuckleGame.drawSprite(
                    g,
                    BareKnuckleGame.spriteSheet,
                    BareKnuckleGame.halfViewWidth - 22,
                    105,
                    63,
                    245,
                    45,
                    10
                );
                break;
        }
    }
}
