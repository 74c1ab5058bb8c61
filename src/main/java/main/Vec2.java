package main;

/**
 * Fixed-point pair; callers use 20.12, so x>>12 gives whole pixels.
 */
public final class Vec2 {

    public Vec2() {
        fixedX = 0;
        fixedY = 0;
    }

    public Vec2(int x, int y) {
        setPosition(x, y);
    }

    public final void setPosition(int x, int y) {
        fixedX = x;
        fixedY = y;
    }

    public int fixedX;
    public int fixedY;
}
