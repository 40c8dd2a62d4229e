/*
 * Drives the main menu and its screens: naming and starting a new game by multi-tap, pause and
 * resume, exit and relaunch from the store, the high-score table, sound options, text screens and
 * host pause. mainMenu opens the menu at a chosen row on the MIDlet that Phone keeps running.
 * Settings and high scores carry over between tests, so some tests put them back when done.
 * Private fields of menus and engines are read by reflection.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

import game_engine.GameEngine;
import game_engine.Player;
import gui.GameCanvas;
import gui.Panel;
import midlet.GameMenu;
import midlet.HighScoreScreen;
import midlet.JDMidlet;
import sound.SoundEngine;
import utilities.SmsTextInput;

public class MenuJobsTest {

    /**
     * Opens the main menu, type 0, with the given row selected, starting the phone first if
     * needed.
     */
    private static GameMenu mainMenu(int selected) {
        GameCanvas canvas = start();
        run(() -> canvas.openGameMenu(0, selected));
        return (GameMenu) menu();
    }

    private static boolean[] enabledItems() {
        return (boolean[]) field(menu(), "itemEnabled");
    }

    private static String typedName() {
        // The text of the multi-tap name field on the new-game menu.
        return ((SmsTextInput) field(menu(), "nameInput")).getText();
    }

    @Test
    public void newGameTakesANameByMultiTapAndStartsTheMissionIntro() {
        GameEngine before = newGame();
        mainMenu(1);
        press(FIRE);
        assertEquals(1, ((GameMenu) menu()).getMenuType());
        // Twelve CLEARs empty any saved name.
        for (int i = 0; i < 12; i++) {
            press(CLEAR);
        }
        assertEquals("", typedName());
        // LEFT_SOFT, FIRE with an empty name starts no game: the old engine and the name menu
        // remain.
        press(LEFT_SOFT, FIRE);
        assertSame(before, game());
        assertEquals(1, ((GameMenu) menu()).getMenuType());
        // Saving the empty name makes it the stored one, so reopening shows it empty.
        run(() -> ((SmsTextInput) field(menu(), "nameInput")).save());
        press(RIGHT_SOFT, FIRE);
        assertEquals(1, ((GameMenu) menu()).getMenuType());
        assertEquals("", typedName());

        // Key codes 50 and 51 are the MIDP number keys 2 and 3, and two presses of 2 cycle to B.
        press(50, 50);
        assertEquals("B", typedName());
        // The pause lets the pending letter settle, so three more presses of 2 start a new letter,
        // C.
        sleep(1100);
        press(50, 50, 50);
        assertEquals("BC", typedName());
        press(CLEAR);
        assertEquals("B", typedName());
        // A different key settles the pending letter at once: alternating 3 and 2 adds D and A
        // with no pauses, and the final 2, 2 adds B.
        press(51, 50, 51, 50, 51, 50, 51, 50, 51, 50, 50);
        assertEquals("BDADADADADB", typedName());
        for (int i = 0; i < 10; i++) {
            press(CLEAR);
        }

        // LEFT_SOFT starts a new engine named B with 500 money, day 0 and 30 days left, then shows
        // the mission intro, style 1.
        press(LEFT_SOFT);
        GameEngine game = game();
        assertNotSame(before, game);
        assertEquals("B", game.getStats().getPlayerName());
        assertEquals(500, game.getStats().getMoney());
        assertEquals(0, game.getDay());
        assertEquals(30, game.getDaysLeft());
        assertTrue((Boolean) field(canvas(), "showGame"));
        assertEquals(1, menu().getStyle());
        assertEquals("YOUR MISSION", ((gui.Panel) menu()).getTitle());

        // Reopening NEW GAME shows the saved name B, and RIGHT_SOFT returns to row 1.
        mainMenu(1);
        press(FIRE);
        assertEquals("B", typedName());
        press(RIGHT_SOFT);
        assertEquals(0, ((GameMenu) menu()).getMenuType());
        assertEquals(1, menu().getSelected());
    }

    @Test
    public void pauseSavesTheGameAndResumeReturnsToIt() {
        GameEngine game = newGame();
        run(() -> { game.advanceDay(); game.getStats().earnMoney(77); });
        // RIGHT_SOFT in game opens the main menu with resume enabled and selected, and the store
        // already holds 577 money.
        press(RIGHT_SOFT);
        assertEquals(0, ((GameMenu) menu()).getMenuType());
        assertTrue(enabledItems()[0]);
        assertEquals(0, menu().getSelected());
        assertEquals(577, GameEngine.load(canvas()).getStats().getMoney());

        // FIRE resumes the same engine with day and money kept.
        press(FIRE);
        assertNull(menu());
        assertSame(game, game());
        assertEquals(1, game.getDay());
        assertEquals(577, game.getStats().getMoney());
    }

    @Test
    public void exitSavesAndTheNextLaunchResumesTheGame() {
        GameEngine game = newGame();
        // Changes many parts of the state, including the flirt stage through event 31, so that
        // each can be checked after exit and relaunch.
        run(() -> {
            game.advanceDay();
            game.getLocation().setLocation((byte) 3);
            game.getStats().earnMoney(1234);
            game.getStats().addRecordsToSlot(2, 4);
            game.getStats().setStyle(1, 4);
            game.getWhiteLabel().setState(2);
            game.getClothes().setBargainDay(1);
            canvas().setMenu(game.getEvents().buildDialog((byte) 31));
        });
        press(FIRE, FIRE);
        int flirtStage = (Integer) field(game.getEvents(), "flirtStage");
        int cool = game.getStats().getCoolness();
        int scores = (Integer) field(canvas().getMidlet().getHighScoreScreen(), "size");
        mainMenu(3);
        // Row 3, then DOWN, FIRE turns sound off, a setting that must survive the relaunch.
        press(FIRE, DOWN, FIRE);
        assertFalse((Boolean) field(JDMidlet.getSoundManager(), "enabled"));
        String name = game.getStats().getPlayerName();

        exit();
        assertFalse(current() instanceof GameCanvas);
        launch();
        assertEquals(0, ((GameMenu) menu()).getMenuType());
        assertTrue(enabledItems()[0]);
        assertFalse((Boolean) field(JDMidlet.getSoundManager(), "enabled"));
        assertEquals(scores, field(canvas().getMidlet().getHighScoreScreen(), "size"));
        // FIRE on resume loads a new engine that matches the old one in each value checked.
        press(FIRE);
        GameEngine resumed = game();
        assertNotSame(game, resumed);
        assertNull(menu());
        assertEquals(1, resumed.getDay());
        assertEquals(3, resumed.getLocation().getLocationIndex());
        assertEquals(1734, resumed.getStats().getMoney());
        assertEquals(4, resumed.getStats().getRecordCount(2));
        assertEquals(4, resumed.getStats().getStyle(1));
        assertEquals(cool, resumed.getStats().getCoolness());
        assertEquals(2, resumed.getWhiteLabel().getState());
        assertEquals(1, field(resumed.getClothes(), "bargainDay"));
        assertEquals(flirtStage, field(resumed.getEvents(), "flirtStage"));
        assertEquals(name, resumed.getStats().getPlayerName());
        run(() -> canvas().openGameMenu(0, 1));
        press(FIRE);
        assertEquals(name, typedName());
        // FIRE, FIRE on the sound menu picks its first item, which turns sound back on for later
        // tests on this MIDlet.
        mainMenu(3);
        press(FIRE, FIRE);
    }

    @Test
    public void gameOverScoresEnterTheTableWhichCanBeReset() {
        GameEngine game = newGame();
        HighScoreScreen table = canvas().getMidlet().getHighScoreScreen();
        mainMenu(2);
        // Row 2 opens the table. FIRE opens a reset choice, and FIRE on row 1 empties the table.
        press(FIRE);
        assertSame(table, menu());
        press(FIRE);
        if (menu().getSelected() == 0) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(0, field(table, "size"));
        for (int i = 1; i <= 10; i++) {
            table.addScore(i * 1000, 0, "P" + i);
        }
        // This time FIRE, DOWN, FIRE does not reset, so all 10 scores remain.
        press(FIRE, DOWN, FIRE);
        assertEquals(10, field(table, "size"));

        run(() -> {
            game.getStats().earnMoney(500);
            // Money 1000 and half the goal coolness give 50 percent, a 500 bonus and a 1500 total,
            // which replaces the lowest score, 1000, as scores[9].
            game.getStats().changeCoolness(Player.GOAL_COOL / 2 - game.getStats().getCoolness());
            canvas().openGameMenu(GameMenu.TYPE_GAME_OVER, 0);
        });
        GameMenu over = (GameMenu) menu();
        assertEquals(GameMenu.TYPE_GAME_OVER, over.getMenuType());
        assertEquals(50, field(over, "coolPercent"));
        assertEquals(500, field(over, "coolBonus"));
        assertEquals(1500, field(over, "totalScore"));
        assertEquals("HIGH SCORE", field(over, "title"));
        int[] scores = (int[]) field(table, "scores");
        assertEquals(10, field(table, "size"));
        assertEquals(10000, scores[0]);
        assertEquals(1500, scores[9]);
        assertEquals(game.getStats().getPlayerName(), ((String[]) field(table, "names"))[9]);

        // At -500 money the score does not enter and the title is GAME OVER; reloading still finds
        // 1500, so the table was saved.
        run(() -> { game.getStats().earnMoney(-1500); canvas().openGameMenu(GameMenu.TYPE_GAME_OVER, 0); });
        assertEquals("GAME OVER", field(menu(), "title"));
        table.loadScores();
        assertEquals(1500, ((int[]) field(table, "scores"))[9]);

        mainMenu(2);
        // FIRE, FIRE, DOWN, FIRE resets the table, and reloading confirms the store is empty too.
        press(FIRE, FIRE, DOWN, FIRE);
        assertEquals(0, field(table, "size"));
        table.loadScores();
        assertEquals(0, field(table, "size"));
        press(RIGHT_SOFT);
        assertEquals(0, ((GameMenu) menu()).getMenuType());
        assertEquals(2, menu().getSelected());
    }

    @Test
    public void soundOptionsSwitchTheTunesOffAndOn() {
        SoundEngine sound = JDMidlet.getSoundManager();
        mainMenu(3);
        press(FIRE);
        assertEquals(GameMenu.TYPE_SOUND, ((GameMenu) menu()).getMenuType());
        // DOWN, FIRE turns sound off and returns to main menu row 3, after which playSound creates
        // no player.
        press(DOWN, FIRE);
        assertEquals(3, menu().getSelected());
        run(() -> sound.playSound(1, 0));
        assertNull(field(sound, "player"));

        // FIRE, FIRE reopens the sound menu and turns sound on, so the tune plays.
        press(FIRE, FIRE);
        run(() -> sound.playSound(1, 0));
        assertTrue((Boolean) field(field(sound, "player"), "playing"));

        press(FIRE, RIGHT_SOFT);
        assertEquals(0, ((GameMenu) menu()).getMenuType());
        assertEquals(3, menu().getSelected());
    }

    @Test
    public void textScreensOpenAndReturnToTheirItem() {
        for (int item = 4; item <= 6; item++) {
            // Rows 4 to 6 open menu types 3 to 5, one below the row, and RIGHT_SOFT returns to the
            // same row.
            mainMenu(item);
            press(FIRE);
            assertEquals(item - 1, ((GameMenu) menu()).getMenuType());
            press(RIGHT_SOFT);
            assertEquals(0, ((GameMenu) menu()).getMenuType());
            assertEquals(item, menu().getSelected());
        }
    }

    @Test
    public void hostPauseStopsTheSoundAndResumeShowsTheMainMenu() throws Exception {
        newGame();
        SoundEngine sound = JDMidlet.getSoundManager();
        run(() -> sound.playSound(0, 0));
        Sound tune = (Sound) field(sound, "player");
        assertTrue((Boolean) field(tune, "playing"));
        // The host pausing the app stops the tune, and starting it again shows the main menu with
        // resume selected.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        assertFalse((Boolean) field(tune, "playing"));
        org.microemu.MIDletBridge.getMIDletAccess().startApp();
        sleep(200);
        assertEquals(0, ((GameMenu) menu()).getMenuType());
        assertTrue(enabledItems()[0]);
        assertEquals(0, menu().getSelected());

        // With the static sound engine set to null, pause and destroy must still complete; the
        // finally restores it for later tests.
        java.lang.reflect.Field engine = JDMidlet.class.getDeclaredField("soundManager");
        engine.setAccessible(true);
        engine.set(null, null);
        try {
            org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
            java.lang.reflect.Method destroy = JDMidlet.class.getDeclaredMethod("destroyApp", boolean.class);
            destroy.setAccessible(true);
            destroy.invoke(canvas().getMidlet(), false);
        } finally {
            engine.set(null, sound);
        }
    }

    @Test
    public void aShorterItemListKeepsTheCursorOnIt() {
        // Shrinking the list from 4 items to 2 while row 3 is selected, then moving next, ends on
        // row 1.
        Panel panel = new Panel(start());
        panel.setItems(new String[] { "A", "B", "C", "D" });
        panel.setSelected(3);
        panel.setItems(new String[] { "A", "B" });
        panel.selectNext();
        assertEquals(1, panel.getSelected());
    }
}
