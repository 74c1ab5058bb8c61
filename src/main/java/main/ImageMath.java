package main;

import javax.microedition.lcdui.Image;

/**
 * Static helpers for loading images and for fixed-point math (4096 = 1.0), plus a small holder for
 * an actor's bounding box: anchor is the actor's own position, so the box moves with it.
 */
public final class ImageMath {
    /**
     * anchor is the actor's own position object, so the box moves with the actor.
     */
    Vec3 anchor;
    Vec3 extent;
    Vec3 delta;

    public ImageMath(Vec3 anchor, Vec3 extent) {
        this.anchor = anchor;
        this.extent = extent;
        // delta starts as a fresh vector owned by this box.
        this.delta = new Vec3();
    }

    /**
     * Loads "/" + name + ".png", or "/" + name when that fails. Returns null instead of throwing.
     */
    static Image loadImage(String name) {
        if (name == null) {
            return null;
        }

        try {
            // The ".png" name is tried first; Throwable also catches errors, so any failure falls
            // through to the bare name.
            return Image.createImage("/" + name + ".png");
        } catch (Throwable t) {
        }

        try {
            return Image.createImage("/" + name);
        } catch (Throwable t) {
            return null;
        }
    }

    /** One loadImage per name; failed entries are null. */
    static Image[] loadImages(String[] names) {
        if (names == null) {
            return null;
        }

        Image[] images = new Image[names.length];
        for (int i = 0; i < names.length; ++i) {
            images[i] = loadImage(names[i]);
        }

        return images;
    }

    /** Sets every element to null in place, so the set is reloaded when next needed. */
    static void releaseImages(Image[] images) {
        if (images == null) {
            return;
        }

        for (int i = 0; i < images.length; ++i) {
            images[i] = null;
        }
    }

    /**
     * Moves value toward target, keeping 1/2^shift of the gap, by at most maxStep per call.
     */
    static int approachValue(int value, int target, int shift, int maxStep) {
        int gap = target - value;
        // value 0, target 100, shift 2: gap 100, step 75, 25 left. A negative gap of -100 gives
        // step -75.
        int step = gap - (gap >> shift);
        if (step > maxStep) {
            step = maxStep;
        } else if (step < -maxStep) {
            step = -maxStep;
        }

        return value + step;
    }

    /**
     * Squared distance in whole units: the coordinates carry 12 fraction bits, which are dropped
     * before squaring so the result does not overflow.
     */
    static int squaredDistance(int x1, int y1, int x2, int y2) {
        // A 3 px gap (12288) gives 3, squared 9; gaps under 46341 px stay within int.
        int dx = Math.abs(x1 - x2) >> 12;
        int dy = Math.abs(y1 - y2) >> 12;
        return dx * dx + dy * dy;
    }

    /**
     * The x correction that moves (px, py) out of the side of the edge (x1, y1)-(x2, y2) it blocks:
     * blockLeft pushes toward +x, otherwise toward -x. 0 when py is outside the edge's y span or the
     * point is already clear.
     */
    static int slideAlongEdge(int x1, int y1, int x2, int y2, int px, int py, boolean blockLeft) {
        if (y1 == y2) {
            return 0;
        }

        int minY = y1 < y2 ? y1 : y2;
        int maxY = y1 < y2 ? y2 : y1;
        if (py < minY || py > maxY) {
            return 0;
        }

        // The product is computed as a long so that large coordinates do not overflow.
        int edgeX = x1 + (int) ((long) (py - y1) * (x2 - x1) / (y2 - y1));
        if (blockLeft) {
            return px < edgeX ? edgeX - px : 0;
        }

        return px > edgeX ? edgeX - px : 0;
    }

    /** Fixed-point product, with 4096 = 1.0. */
    static int multiplyByShifts(int a, int b) {
        // Long product, so 8192 * 8192 (2.0 * 2.0) gives 16384 (4.0) without overflow.
        return (int) (((long) a * b) >> 12);
    }
}
