/*
 * Starts the game by creating one DoudizhuCanvas and showing it on each start, and saves the
 * record when the MIDlet is destroyed. The running flag makes the save happen once, and exit()
 * saves before telling the host the MIDlet is finished.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.DoudizhuCanvas;

// the MIDlet that the host starts: one canvas, shown on the display
public final class GameMidlet extends MIDlet {
    public static boolean running;
    public static GameMidlet instance;
    private DoudizhuCanvas canvas;

    public GameMidlet() {
        instance = this;
    }

    protected final void startApp() {
        // The canvas is built only on the first start, so a resume shows the same canvas and its
        // state again.
        if (canvas == null) {
            running = true;
            canvas = new DoudizhuCanvas(true);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        // Whichever of exit() or the host calls destroyApp first clears running, so saveRecord
        // runs at most once.
        if (running) {
            running = false;
            canvas.saveRecord();
        }
    }

    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
