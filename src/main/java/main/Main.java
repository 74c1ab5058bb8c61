package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The first startApp creates the canvas and starts the frame loop thread, which calls
 * canvas.tick() at a steady period until requestStop, then stops the music and ends the program.
 */
public class Main extends MIDlet implements Runnable {
    // Frame period in milliseconds.
    private static final int PERIOD = 60;

    public static BareKnuckleGame canvas;
    /** Frames run so far, one per tick. */
    public static int frameCount;
    /** While > 0, transitions skip their animation. Nothing sets it. */
    public static int speedBoost;

    private static Main instance;
    /**
     * Volatile so the loop thread sees a stop requested from another thread.
     */
    private static volatile boolean running;

    public Main() {
    }

    protected void startApp() {
        // canvas is static, so a later startApp only shows the existing canvas again and never
        // starts a second loop thread.
        if (canvas == null) {
            instance = this;
            canvas = new BareKnuckleGame();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.init();
            // Set before the thread starts, or run would see false and exit at once.
            running = true;
            new Thread(this).start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
        MusicPlayer.stop();
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            canvas.tick();
            ++frameCount;
            // A 20 ms tick sleeps 40 ms. Past 55 ms the sleep stays at 5, so the frame runs longer
            // than 60 ms but the thread still yields.
            long wait = PERIOD - (System.currentTimeMillis() - start);
            if (wait < 5) {
                wait = 5;
            }

            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
            }
        }

        // The loop's own exit does not pass through destroyApp, so the music is stopped here as
        // well.
        MusicPlayer.stop();
        this.notifyDestroyed();
    }

    /** Ends the frame loop after the current tick; safe to call every tick. */
    public static void requestStop() {
        running = false;
    }

    /** Vibrates for 500 ms, only when vibration (bit 0 of options) is on. */
    public static void vibrateLong() {
        // instance is null until the first startApp.
        if ((BareKnuckleGame.options & 1) != 0 && instance != null) {
            Display.getDisplay(instance).vibrate(500);
        }
    }
}
