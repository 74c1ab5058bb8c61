/*
 * Wraps an Animation as a drawable sprite that remembers which animation on it, and which frame of
 * that animation, to show. The Animation keeps its own current selection, so frame-count reads and
 * painting first reselect this sprite's animation. setFrameIndex caches whether the frame is the
 * last one, and isAtEnd reports that cached value. Collision and painting turn the sprite's 20.12
 * fixed-point position into whole pixels.
 */
package main;

import javax.microedition.lcdui.Graphics;

public final class Frame extends Sprite {

    private Animation tileMap = null;
    private int animIndex;
    private int frameIndex;
    private boolean atEnd;

    /**
     * The first argument is not stored. Anchor and priority both start at 0.
     */
    public Frame(int unusedID, Animation animation) {
        tileMap = animation;
        frameIndex = 0;
        atEnd = false;
        super.setAnchor(0);
        super.setPriority(0);
    }

    /**
     * Order matters: the animation is selected before the frame index is stored, so the end test
     * counts this sprite's animation, not whichever one another sprite selected on the shared map.
     */
    public final void update(int priority, int x, int y, int anim, int fIndex, int flip) {
        if (priority >= 0) {
            super.setPriority(priority);
        }
        super.setPosition(x, y);
        setAnimation(anim);
        setFrameIndex(fIndex);
        setFlip(flip);
    }

    public final int getFrameCount() {
        tileMap.setFrameIndex(animIndex);
        return tileMap.getFrameId();
    }

    public final void setFrameIndex(int index) {
        frameIndex = index;
        int total;
        // The end test uses the frame count of the animation currently selected on the map. With 4
        // frames, index 2 leaves atEnd false and index 3 sets it. A map reporting fewer than 1
        // frame always counts as at the end.
        if ((total = tileMap.getFrameId()) >= 1 && frameIndex < total - 1) {
            atEnd = false;
        } else {
            atEnd = true;
        }
    }

    public final boolean isAtEnd() {
        return atEnd;
    }

    public final void setAnimation(int animation) {
        animIndex = animation;
        tileMap.setFrameIndex(animIndex);
    }

    public final boolean collidesWith(Frame other, int alpha, int beta) {
        Animation thisMap = tileMap;
        Animation otherMap = other.tileMap;
        Vec2 thisPos = getPosition();
        Vec2 otherPos = other.getPosition();

        // positions are 20.12 fixed point, the collision test works in whole pixels
        return thisMap.checkCollision(
            thisPos.x >> 12,
            thisPos.y >> 12,
            animIndex,
            frameIndex,
            1,
            frame,
            otherMap,
            otherPos.x >> 12,
            otherPos.y >> 12,
            other.animIndex,
            other.frameIndex,
            0,
            other.frame
        );
    }

    public final void toWorldPosition(int col, int row, Vec2 out) {
        Size bounds = new Size();
        tileMap.getFrameBounds(col, row, bounds);
        // Bounds width and height become x and y in 20.12 fixed point, so a width of 5 becomes
        // 20480.
        out.x = bounds.width << 12;
        out.y = bounds.height << 12;
    }

    public final void paint(Graphics g) {
        // Blinks while flag bit 8 is set: hidden for 2 of every 4 frames.
        if ((flags & 8) != 0 && (Game.frameCounter & 2) != 0) {
            return;
        }

        Animation tm = tileMap;
        Animation.setGraphics(g);
        // Selects this sprite's animation again before drawing, because the shared map may have
        // been switched since update.
        tm.setFrameIndex(animIndex);

        Vec2 pos = getAnchoredPosition();
        int x = pos.x >> 12;
        int y = pos.y >> 12;

        tm.draw(x, y, frameIndex, frame);
    }
}
