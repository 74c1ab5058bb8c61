/*
 * Checks two drawing rules. A sprite's end-of-clip test must read its own state even when another
 * sprite on the same animation switches clip. The background must not scroll past the top of its
 * map: the viewport is rendered into a 240 by 320 image at two vertical offsets, and every pixel
 * is compared.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class DrawingTest {
    @Test
    public void aSpriteJudgesTheEndOfItsOwnClipOnASharedAnimation() {
        Phone.boot();
        Animation shared = Game.loadAnimation("/anim1.bin", ImageMath.loadImages(new String[] {"actor1"}));
        Frame walker = new Frame(0, shared);
        Frame other = new Frame(0, shared);
        // Only the other sprite changes to clip 8, so the walker must not report the end of that
        // clip.
        other.setAnimation(8);
        walker.update(0, 0, 0, 0, 8, 0);
        assertFalse(walker.isAtEnd());
    }

    @Test
    public void theBackgroundStopsAtTheTopEdgeOfItsMap() {
        Phone.newGame();
        assertArrayEquals(background(Game.halfHeight), background(Game.halfHeight - (8 << 12)));
    }

    private static int[] background(int offsetY) {
        Image image = Image.createImage(240, 320);
        Game.viewport.setOffset(Game.cameraX, offsetY);
        Game.viewport.paint(image.getGraphics());
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }
}
