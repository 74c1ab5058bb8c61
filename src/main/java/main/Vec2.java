/*
 * Mutable pair of int coordinates, used here for 20.12 fixed-point positions.
 */
package main;

public final class Vec2 {

    public Vec2() {
        x = 0;
        y = 0;
    }

    public Vec2(int x, int y) {
        set(x, y);
    }

    public final void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int x;
    public int y;
}
