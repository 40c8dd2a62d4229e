package midlet;

import com.nokia.mid.ui.FullCanvas;

import game_engine.GameEngine;

import gui.GameCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import sound.SoundEngine;

import utilities.Utils;

/**
 * An implementation of a Nokia MIDlet.
 */
public class JDMidlet extends MIDlet {

    /**
     * Game canvas.
     * <p><b>NOTE:</b> Assigned only once.</p>
     */
    private GameCanvas screenManager;

    /**
     * The high score screen.
     * <p><b>NOTE:</b> Assigned only once.</p>
     */
    private HighScoreScreen highScoreScreen;

    /**
     * The sound engine shared by the whole game.
     */
    private static SoundEngine soundManager;

    /**
     * Used to determine if the MIDlet should exit.
     * <p><b>NOTE:</b> Assigned only once.</p>
     */
    private boolean exiting;

    /**
     * The display of this MIDlet.
     */
    private Display display;

    /**
     * Splash screen.
     * <p><b>NOTE:</b> Shown while the game is loading or exiting.</p>
     */
    private SplashScreen splashScreen;

    /**
     * GUI entry point which loads the game.
     */
    protected void startApp() {

        // Only show the splash screen the first time (game load)
        if (display == null) {
            // The display handle doubles as the first-launch flag, so it must be assigned only
            // here; a later startApp after pause takes the else branch, which acts once the
            // loading thread has made screenManager and the sound engine.
            display = Display.getDisplay(this);
            splashScreen = new SplashScreen(SplashScreen.STATE_LOAD_GAME, this);
            display.setCurrent(splashScreen);
        } else if (screenManager != null && soundManager != null) {
            // Previously paused game.
            screenManager.openGameMenu(0, 0);
            // Resuming shows the game canvas with the main menu opened on its first item; the
            // splash is only used for first load and exit.
            display.setCurrent(screenManager);
            soundManager.release();
        }
    }

    /**
     * Stops the sound.
     */
    protected void pauseApp() {
        // Pausing calls stop(), the same call endGame uses as its first step to stop
        // sound. Before the loading thread has made the sound engine there is nothing to stop.
        if (soundManager != null) {
            soundManager.stop();
        }
    }

    /**
     * Called when app exited. It is the MIDlets responsibility that all the resources have been released.
     */
    protected void destroyApp(boolean unconditional) {
        // Release resources unless already released on exit, or not yet made by the loading
        // thread.
        if (!exiting && screenManager != null && soundManager != null) {
            // quit() sets exiting before the exit thread calls destroyApp(true), so resources
            // released on that path are not released twice.
            endGame();
        }
    }

    public final void endGame() {

        // 1. Stop sound.
        soundManager.stop();

        // 2. Save SoundManager options.
        soundManager.saveOptions();

        // 3. Save game state.
        GameEngine game = screenManager.getGame();
        // No game exists until one is loaded or started, so there is then nothing to save.
        if (game != null) {
            // A game that reached its limit has its save deleted, so the next launch does not
            // resume a finished game.
            if (game.isLimitReached()) {
                GameEngine.deleteSave();
            } else {
                game.save();
            }
        }
    }

    public final void quit() {
        // Must be set before the splash thread runs exitGame, which calls destroyApp and relies on
        // this flag.
        exiting = true;
        splashScreen.setState(SplashScreen.STATE_EXIT_GAME);
        display.setCurrent(splashScreen);
    }

    public final HighScoreScreen getHighScoreScreen() {
        return highScoreScreen;
    }

    public final static SoundEngine getSoundManager() {
        return soundManager;
    }

    private final class SplashScreen extends FullCanvas implements Runnable {

        /**
         * Show splash screen while midlet is loading.
         */
        private static final int STATE_LOAD_GAME = 0;

        /**
         * Show exit screen while midlet is exiting.
         */
        private static final int STATE_EXIT_GAME = 1;

        private Image logo;

        private int state;

        private JDMidlet midlet;

        private String message;

        /**
         * The state whose job was last started, so showing the screen again does not run it twice.
         */
        private int started = -1;

        /**
         * The state is set before the midlet and logo, since setState only picks the message text.
         */
        public SplashScreen(int state, JDMidlet midlet) {
            setState(state);
            this.midlet = midlet;
            logo = Utils.loadImage("/images/splash-loading-resume.png");
        }

        /**
         * Called when splash screen should perform a task like load the game, or exit it.
         * @param state - the state to perform.
         */
        public void setState(int state) {
            this.state = state;
            switch (this.state) {
            case STATE_LOAD_GAME:
                message = "LOADING GAME...";
                break;
            default:
                message = "EXITING GAME...";
            }
        }

        public void showNotify() {
            // Perform the task on its own thread, once for each state.
            if (started != state) {
                started = state;
                new Thread(this).start();
            }
        }

        /**
         * Runs on the thread started from showNotify, so loading and exiting never block the UI
         * event thread.
         */
        public void run() {

            long start = System.currentTimeMillis();

            // Do a job according to supplied state.
            switch (state) {
                case STATE_LOAD_GAME:
                    loadGame(start);
                    break;
                default:
                    exitGame(start);
            }
        }

        /**
         * Loads game.
         * @param start - the time when loading begun.
         */
        private void loadGame(long start) {

                // Create the game screen.
                midlet.screenManager = new GameCanvas(midlet);

                // Create the highscore screen
                midlet.highScoreScreen = new HighScoreScreen(midlet.screenManager);
                midlet.highScoreScreen.loadScores();

                // Create the sound manager and load its options.
                soundManager = new SoundEngine();
                soundManager.loadOptions();
                // The game is set only after the sound engine and high scores exist, since later
                // screens read both through the midlet.
                midlet.screenManager.setGame(GameEngine.load(midlet.screenManager));

                midlet.screenManager.openGameMenu(0, 0);

                enforceMinimumDelay(start);

                // Show screen manager.
                midlet.display.setCurrent(screenManager);
                // Busy-waits until the canvas is really visible; release() then gives back the
                // sound player, so the next tune starts on a new one.
                while (!midlet.screenManager.isShown()) {
                    Thread.yield();
                }
                soundManager.release();
        }

        /**
         * Exit game.
         * @param start - the time when exit was called.
         */
        private void exitGame(long start) {
            // Resources are saved before the delay so the exit screen covers the save time.
            endGame();
            enforceMinimumDelay(start);
            destroyApp(true);
            notifyDestroyed();
        }

        public void paint(Graphics g) {
            g.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);
            Utils.drawStringCentered(message, 88, 180, g);
        }

        /**
         * Enforce minimum delay so that the splash screen has time to show while loading.
         * @param start - the time when job started.
         */
        private void enforceMinimumDelay(long start) {
            // Pads each job to at least 2000 ms; for example a 600 ms load sleeps a further 1400
            // ms, and a job over 2000 ms gives a negative delta and no sleep.
            long delta = 2000 - (System.currentTimeMillis() - start);
            if (delta > 0) {
                try {
                    Thread.sleep(delta);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
