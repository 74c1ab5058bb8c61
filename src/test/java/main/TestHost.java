package main;

import javax.microedition.midlet.MIDlet;

/** Test helper: an empty MIDlet that gives the tests a started MicroEmulator host and Display. */
public class TestHost extends MIDlet {
    /**
     * Volatile, because it is set on the host's thread and polled by the test thread.
     */
    static volatile TestHost instance;

    protected void startApp() {
        // Published once the host has started this MIDlet, which is what boot() waits for.
        instance = this;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
