package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HideShowTest {
    @Test
    public void whileHiddenNothingRunsAndKeysPressedMeanwhileAreDropped() {
        BareKnuckleGame canvas = Phone.toTitle();
        canvas.hideNotify();
        Phone.tick(1);
        canvas.keyPressed(Phone.FIRE);
        Phone.tick(5);
        assertEquals(1, Phone.field("menuState"));
        canvas.showNotify();
        Phone.tick(3);
        canvas.keyReleased(Phone.FIRE);
        Phone.tick(2);
        assertEquals(1, Phone.field("menuState"));
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.field("menuState"));
    }
}
