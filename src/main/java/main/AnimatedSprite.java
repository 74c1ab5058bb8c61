/*
 * Each paint call draws the current row of a frame table from one image, then advances the row on
 * its own timer; setFrame2 jumps to a row between paints.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends Sprite {
    private Image image;
    /**
     * Rows hold {srcX, srcY, width, height, offsetX, offsetY, delay}; a negative srcX or srcY
     * hides that frame while its timer still runs.
     */
    private short[][] frames;
    private int frameTimer;
    private int frameIndex;
    private int anchorMode;

    private static boolean enabled = false;

    public AnimatedSprite(int layer, Image image, short[][] frames) {
        this.image = image;
        this.frames = frames;
        this.frameTimer = 0;
        this.frameIndex = 0;
        this.anchorMode = 1;
        super.setPriority(layer);
    }

    public final void paint(Graphics g) {
        short[] frame = frames[this.frameIndex];
        int sx = frame[0];
        int sy = frame[1];
        int sw = frame[2];
        int sh = frame[3];
        int dx = frame[4];
        int dy = frame[5];
        int frameDelay = frame[6];

        if ((this.frame & 0x10000) != 0) {
            dx = -dx;
        }

        // Blink on odd frames while flag 8 is set
        boolean shouldDraw = true;
        if ((flags & 8) != 0 && (Game.frameCounter & 1) != 0) {
            shouldDraw = false;
        }

        if ((flags & 1) == 0 && sx >= 0 && sy >= 0 && shouldDraw) {
            // Modes 1 and 3 centre the image and mode 2 anchors it at bottom centre, so a 32x20
            // frame with offset (0,0) is drawn from (-16,-20); other modes use the raw offset.
            switch (anchorMode) {
                case 1:
                case 3:
                    dx -= sw / 2;
                    dy -= sh / 2;
                    break;
                case 2:
                    dx -= sw / 2;
                    dy -= sh;
                    break;
            }

            Vec2 pos = getAnchoredPosition();
            if (layer == 0 && this.frame == 0) {
                // Positions are 12-bit fixed point, so >> 12 gives pixels; after a mirrored draw
                // the transform is set back to 0 so later draws are not flipped.
                BareKnuckleGame.drawSprite(g, image, (pos.x >> 12) + dx, (pos.y >> 12) + dy, sx, sy, sw, sh);
            } else {
                int transform = 0;
                if ((this.frame & 0x10000) != 0) {
                    transform = 1;
                }
                BareKnuckleGame.setTransform(transform);
                BareKnuckleGame.drawSprite(g, image, (pos.x >> 12) + dx, (pos.y >> 12) + dy, sx, sy, sw, sh);
                BareKnuckleGame.setTransform(0);
            }
        }

        // With delay 3 the row advances on every third paint and wraps to 0 after the last row;
        // one-row tables or delays of 0 or less hold still.
        if (frames.length > 1 && frameDelay > 0) {
            frameTimer++;
            if (frameTimer >= frameDelay) {
                frameTimer = 0;
                frameIndex++;
                if (frameIndex >= frames.length) {
                    frameIndex = 0;
                }
            }
        }
    }

    public final void setFrame2(int frame) {
        // Out-of-range indices are ignored, and frameTimer keeps its count.
        if (frame >= 0 && frame < frames.length) {
            this.frameIndex = frame;
        }
    }
}
