package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import midlet.GameMenu;

public class LaunchTest {

    @Test
    public void firstLaunchShowsMainMenuWithNewGameSelected() {
        Phone.start();
        Phone.exit();
        Phone.wipeStore();
        Phone.launch();

        GameMenu menu = (GameMenu) Phone.menu();
        assertEquals(0, menu.getMenuType());
        assertEquals(1, menu.getSelected());
        assertFalse(((boolean[]) Phone.field(menu, "itemEnabled"))[0]);
        assertTrue(((boolean[]) Phone.field(menu, "itemEnabled"))[1]);
    }
}
