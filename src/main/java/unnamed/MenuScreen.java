package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The first screen: asks whether to enable sound. accept and decline store the answer once;
 * pollResult then reports it (1 = yes, 2 = no) a single time, and 3 on the next call to leave the
 * screen. 0 means no answer yet.
 */
public class MenuScreen {
    private static int result;
    private static boolean reported;

    public MenuScreen() {
        // The state is static; each new MenuScreen resets it to unanswered.
        result = 0;
        reported = false;
    }

    public static void accept() {
        // The first answer wins; later calls change nothing until a new MenuScreen.
        if (result == 0) {
            result = 1;
        }
    }

    public static void decline() {
        if (result == 0) {
            result = 2;
        }
    }

    public static int pollResult() {
        if (result == 0) {
            return 0;
        }

        // The answer is returned once; every later call returns 3.
        if (!reported) {
            reported = true;
            return result;
        }

        return 3;
    }

    /**
     * Draws in raw screen coordinates on a screen already cleared to black.
     */
    public static void draw(Graphics g, int w, int h) {
        Font font = Font.getDefaultFont();
        g.setFont(font);
        g.setColor(0xFFFFFF);
        // Centres the text vertically: with h 320 and a 20-pixel font its top is at 150.
        g.drawString("Enable sound?", w / 2, (h - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Yes", 2, h - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("No", w - 2, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
