/*
 * Checks a first launch on an empty store. The loading splash is hidden and shown again while the
 * game loads, yet only one thread is running loadGame. The main menu then opens with NEW GAME
 * selected and resume disabled.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.microemu.MIDletBridge;

import midlet.GameMenu;

public class LaunchTest {

    @Test
    public void firstLaunchShowsMainMenuWithNewGameSelected() {
        Phone.start();
        Phone.exit();
        Phone.wipeStore();
        Phone.launch(() -> {
            Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
            Displayable splash = display.getCurrent();
            // Swapping the splash for a blank canvas and putting it back after 200 ms shows it a
            // second time, and the count below must still be one.
            display.setCurrent(new Canvas() {
                protected void paint(Graphics g) {
                }
            });
            Phone.sleep(200);
            display.setCurrent(splash);
            Phone.sleep(300);
            assertEquals(1, Thread.getAllStackTraces().values().stream()
                    .filter(stack -> Arrays.stream(stack).anyMatch(f -> f.getMethodName().equals("loadGame")))
                    .count());
        });

        GameMenu menu = (GameMenu) Phone.menu();
        assertEquals(0, menu.getMenuType());
        assertEquals(1, menu.getSelected());
        // With the store wiped there is no save, so item 0 is disabled and item 1 enabled.
        assertFalse(((boolean[]) Phone.field(menu, "itemEnabled"))[0]);
        assertTrue(((boolean[]) Phone.field(menu, "itemEnabled"))[1]);
    }
}
