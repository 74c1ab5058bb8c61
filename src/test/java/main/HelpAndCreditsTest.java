/*
 * Checks paging in help (menu state 4) and scrolling in the credits (menu state 13). Both must
 * stop at their ends rather than wrap, and the right soft key returns to the title menu in state
 * 2.
 */
package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpAndCreditsTest {
    @Test
    public void helpPagesTurnAndStopAtBothEnds() {
        Phone.toTitle();
        Phone.toRow(4);
        Phone.press(Phone.FIRE);
        Phone.tick(1);
        assertEquals(4, Phone.field("menuState"));
        int last = GameTextResources.tutorialPages.length - 1;
        // Two presses more than the page count prove that the index stays clamped at the last
        // page.
        for (int i = 0; i < last + 2; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(last, Phone.field("pageIndex"));
        for (int i = 0; i < last + 2; i++) {
            Phone.press(Phone.LEFT);
        }
        assertEquals(0, Phone.field("pageIndex"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.tick(1);
        assertEquals(2, Phone.field("menuState"));
    }

    @Test
    public void creditsScrollWhileHeldAndStopAtBothEnds() {
        Phone.toTitle();
        Phone.toRow(5);
        Phone.press(Phone.FIRE);
        Phone.tick(1);
        assertEquals(13, Phone.field("menuState"));
        // keyPressed with no release holds DOWN; after 3 ticks the list has moved 3 lines, one per
        // tick.
        Phone.canvas.keyPressed(Phone.DOWN);
        Phone.tick(3);
        assertEquals(3, Phone.field("scrollIndex"));
        Phone.tick(100);
        Phone.canvas.keyReleased(Phone.DOWN);
        // The last scroll index leaves visibleLines lines on screen, so 40 lines with 10 visible
        // stop at index 30.
        int end = GameTextResources.creditsLines.length - Phone.field("visibleLines");
        assertEquals(end, Phone.field("scrollIndex"));
        Phone.canvas.keyPressed(Phone.UP);
        // end + 5 ticks is more than enough to scroll back to the top from the end.
        Phone.tick(end + 5);
        Phone.canvas.keyReleased(Phone.UP);
        assertEquals(0, Phone.field("scrollIndex"));
    }
}
