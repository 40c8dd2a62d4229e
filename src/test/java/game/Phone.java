package game;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import game_engine.GameEngine;
import gui.GameCanvas;
import gui.Menu;

/**
 * Runs the real MIDlet in MicroEmulator headless inside the test JVM, with a file record store
 * under user.home (target/home), and drives it by key codes as gui.KeyMap reads them.
 */
final class Phone {
    /**
     * Negative key codes, in the form gui.KeyMap reads them.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

    private static Object midlet;

    /** The running game canvas; the first call wipes the store and launches the MIDlet. */
    static synchronized GameCanvas start() {
        if (midlet == null) {
            wipeStore();
            launch();
        }
        return canvas();
    }

    /** Starts the MIDlet again, as a phone user does after EXIT, and waits for its game canvas. */
    static synchronized GameCanvas launch() {
        return launch(null);
    }

    /** As launch(), running whileLoading once the loading splash shows. */
    static synchronized GameCanvas launch(Runnable whileLoading) {
        final Object old = midlet;
        // Headless.main blocks until the MIDlet ends, so it runs on a daemon thread that does not
        // hold up the JVM at exit.
        Thread host = new Thread(() -> Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "midlet.JDMidlet" }));
        host.setDaemon(true);
        host.start();
        long end = System.currentTimeMillis() + 30000;
        // Waits until a new MIDlet replaces the old one and its game canvas is current, for at
        // most 30 seconds.
        while (MIDletBridge.getCurrentMIDlet() == old || !(current() instanceof GameCanvas)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game canvas did not show");
            }
            // The loading splash is a FullCanvas; whileLoading runs once, while it shows.
            if (whileLoading != null && MIDletBridge.getCurrentMIDlet() != old && current() instanceof com.nokia.mid.ui.FullCanvas) {
                whileLoading.run();
                whileLoading = null;
            }
            sleep(50);
        }
        midlet = MIDletBridge.getCurrentMIDlet();
        // Lets the canvas settle before tests drive it.
        sleep(300);
        return canvas();
    }

    /** EXIT from the main menu; waits until the MIDlet is destroyed. */
    static void exit() {
        final GameCanvas canvas = start();
        run(() -> canvas.openGameMenu(0, 0));
        press(RIGHT_SOFT);
        long end = System.currentTimeMillis() + 10000;
        // Waits, at most 10 seconds, until the canvas leaves the display as the MIDlet is
        // destroyed.
        while (current() instanceof com.nokia.mid.ui.FullCanvas && System.currentTimeMillis() < end) {
            sleep(50);
        }
        sleep(300);
    }

    static void wipeStore() {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
    }

    /**
     * Deletes children first, since a directory must be empty to be deleted.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                delete(children[i]);
            }
        }
        f.delete();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        // The display can throw while a MIDlet is starting or ending; that reads as nothing shown.
        try {
            return display().getCurrent();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static GameCanvas canvas() {
        return (GameCanvas) current();
    }

    static GameEngine game() {
        return canvas().getGame();
    }

    /** The menu the canvas shows, or null in the game view. */
    static Menu menu() {
        return (Menu) field(canvas(), "menu");
    }

    /** Presses each key once the canvas takes input again. */
    static void press(int... codes) {
        for (int i = 0; i < codes.length; i++) {
            long end = System.currentTimeMillis() + 3000;
            // Waits up to 3 seconds for the canvas to take input again, then presses anyway.
            while (!(Boolean) field(canvas(), "inputEnabled") && System.currentTimeMillis() < end) {
                sleep(50);
            }
            display().keyPressed(codes[i]);
            display().keyReleased(codes[i]);
            sleep(60);
        }
        // An empty call queued after the keys returns once the keys before it are handled.
        run(() -> { });
    }

    /** NEW GAME from the main menu with the saved name or "A", past the mission intro. */
    static GameEngine newGame() {
        final GameCanvas canvas = start();
        run(() -> canvas.openGameMenu(0, 1));
        // FIRE opens NEW GAME, 50 taps a letter, and FIRE twice starts the game and passes the
        // intro.
        press(FIRE, 50, FIRE, FIRE);
        return game();
    }

    /** Runs a call on the emulator's event thread, in turn with the keys, and waits for it. */
    static void run(final Runnable call) {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            try {
                call.run();
            } finally {
                done.countDown();
            }
        });
        try {
            // After 10 seconds the wait ends without failing, even if the call has not run.
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static Object field(Object owner, String name) {
        // Walks up the superclasses, since getDeclaredField sees only the class's own fields.
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
