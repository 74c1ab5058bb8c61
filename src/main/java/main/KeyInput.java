package main;

/**
 * Key state as bit masks. The UI thread reports presses and releases; once per frame the game loop
 * calls advanceFrame and update, which take a snapshot that every query reads. Queries test "any bit
 * of the mask" and have no side effects, so several readers may test the same bits in one frame.
 * Bit 21 (ATTACK) is never set by a key: update raises it on the frame FIRE is pressed.
 */
public final class KeyInput {
    private static final int FIRE = 65536;
    private static final int ATTACK = 2097152;
    // A second press of a bit within this many frames of the previous one is a double tap.
    private static final int REPEAT_FRAMES = 8;

    // Written by the UI thread: keys down now, and keys pressed since the last update.
    private static int down;
    private static int tapped;
    // Frame snapshots, written by update.
    private static int cur;
    private static int prev;
    private static int latch;
    private static int rep;
    private static int frame;
    // Frame of the last press per bit, 0 when none.
    private static final int[] lastPress = new int[32];

    private KeyInput() {
    }

    /**
     * Sets both words, so a press is seen by update even if it is released before the next frame.
     */
    static synchronized void pressKey(int bits) {
        down |= bits;
        tapped |= bits;
    }

    /**
     * Leaves tapped alone, so a press and release within one frame is still seen by update.
     */
    static synchronized void releaseKey(int bits) {
        down &= ~bits;
    }

    /** Pressed this frame and not in the previous one. */
    static boolean isJustPressed(int mask) {
        return (cur & ~prev & mask) != 0;
    }

    static boolean isHeld(int mask) {
        return (cur & mask) != 0;
    }

    /** True on every frame while the key is held. */
    static boolean isActionActive(int mask) {
        return (cur & mask) != 0;
    }

    /** A press happened since the previous update; lasts one frame and reading does not consume it. */
    static boolean isActionLatched(int mask) {
        return (latch & mask) != 0;
    }

    /** A press whose previous press of the same bit was at most REPEAT_FRAMES frames earlier. */
    static boolean isRepeating(int mask) {
        return (rep & mask) != 0;
    }

    static synchronized void clearAll() {
        down = 0;
        tapped = 0;
        cur = 0;
        prev = 0;
        latch = 0;
        rep = 0;
        for (int i = 0; i < lastPress.length; ++i) {
            lastPress[i] = 0;
        }
    }

    static void init() {
        clearAll();
    }

    static void reset() {
        clearAll();
    }

    static synchronized void advanceFrame() {
        // Must run before update: prev keeps the snapshot that isJustPressed compares against, and
        // update overwrites cur.
        prev = cur;
        ++frame;
    }

    static synchronized void update() {
        // A key pressed and released between two updates still reads as held for this one frame,
        // because tapped keeps its bit.
        cur = down | tapped;
        latch = tapped;
        // ATTACK goes into latch only, never cur, so only isActionLatched can report it.
        if ((tapped & FIRE) != 0) {
            latch |= ATTACK;
        }

        rep = 0;
        // Bit 31 works too: 1 << 31 is negative, but it is still a one-bit mask.
        for (int bit = 0; bit < 32; ++bit) {
            if ((tapped & (1 << bit)) != 0) {
                // Presses on frames 10 and 18 give 18 - 10 = 8, a repeat; frames 10 and 19 do not.
                // A stored 0 always means no earlier press.
                if (lastPress[bit] != 0 && frame - lastPress[bit] <= REPEAT_FRAMES) {
                    rep |= 1 << bit;
                }
                lastPress[bit] = frame;
            }
        }

        // Cleared so that next frame's latch holds only new presses.
        tapped = 0;
    }
}
