/*
 * Keeps the player's current location, offers the six places as a travel menu and turns a move
 * into a new day plus at most one event dialog. Confirming a row calls setLocation, which swaps
 * which menu item is disabled and reloads the background. The engine then advances the day, and
 * the event is either a fixed calendar dialog or one rolled from EVENT_TABLE in rollEvent.
 * getMenuItems gives the action list for the current place. The one saved byte is the location
 * index, which is restored through setLocation.
 */
package game_engine;

import javax.microedition.lcdui.Image;

import gui.GameCanvas;
import gui.KeyMap;
import gui.Menu;
import gui.MenuListener;
import gui.Panel;
import utilities.Utils;

/**
 * <p>Title: Locations </p>
 * <p>Description: A nexus from which the player can move around the game world, exists
 * <br>to generate location-based events when the player advances to the next day
 */
public class LocationScreen extends Panel implements MenuListener {

    //----------------------------------------------------------------------------------------------
    // Fields
    //----------------------------------------------------------------------------------------------

    private byte locationIndex;
    /**
     * Image for the current location, reloaded by setLocation from that location's name.
     */
    private Image background;

    //----------------------------------------------------------------------------------------------
    // Constants (data)
    //----------------------------------------------------------------------------------------------

    private static final String[] LOCATION_NAMES = {
        "RECORD SHACK", "TRENCHTOWN", "BEACH", "MARKET", "DANCEHALL", "UPTOWN"
    };

    // Event ids indexed as EVENT_TABLE[location][roll bucket][player.getCoolTier()],
    // where the roll bucket is chosen from a random number in rollEvent()
    private static final byte[][][] EVENT_TABLE = {
        { {  0, 0, 0 },  // RECORD SHACK
            { 30, 30,  9 },
            {  6,  0, 19 },
            { 28,  4, 15 },
            { 18, 19,  6 },
            {  0,  0,  0 }
        },
        { {  0,  0,  0 },  // TRENCHTOWN
            { 16,  16,  5},
            { 17,  23, 16},
            { 12,  17, 22},
            { 29,  25, 16},
            { 32,  32, 32}
        },
        { {  0,  0,  0 },  // BEACH
            { 28,  5, 27},
            { 18, 13,  5},
            {  4, 27, 22},
            { 30, 30, 20},
            { 31, 31, 31}
        },
        { {  0,  0,  0 },  // MARKET
            {  6, 14,  6},
            { 19,  5, 17},
            { 18, 13, 11},
            { 11,  0, 30},
            { 32, 32, 32}
        },
        { {  0,  0,  0 },  // DANCEHALL
            { 13, 26, 10},
            { 23,  5,  6},
            { 18, 30, 22},
            { 26, 25,  5},
            { 31, 31, 31}
        },
        {
            {  3,  0,  0 }, // UPTOWN
            {  3, 27, 19},
            {  3, 21, 15},
            {  3,  5,  7},
            {  3, 14, 25},
            {  3, 31, 31}
        }
    };

    //----------------------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------------------

    public LocationScreen(GameCanvas parent) {
        super(parent);
        setTitle("GO SOMEWHERE ELSE");
        setItems(LOCATION_NAMES);
        this.setFillColor(0x2a201d);
        this.setListener(this);
        // locationIndex is already 0 here, so this re-enables and then disables item 0, which
        // means the starting place cannot be picked as a destination.
        setLocation((byte) 0);
    }

    public final byte getLocationIndex() {
        return locationIndex;
    }

    /**
     * The old location's item is re-enabled before the new one is disabled, so locationIndex must
     * be read before it is overwritten. When both indices are equal, the item ends up disabled.
     */
    public final void setLocation(byte locationId) {
        setItemEnabled(locationIndex, true);
        setItemEnabled(locationId, false);

        locationIndex = locationId;
        setSelected(locationId);
        loadBackground();
        // Repaints at once so the new background is on screen before any event dialog replaces it.
        screen.repaint();
        screen.serviceRepaints();
    }

    /**
     * id must be 0 to 5, the range of LOCATION_NAMES.
     */
    public final String getLocationName(byte id) {
        return LOCATION_NAMES[id];
    }

    //----------------------------------------------------------------------------------------------
    // Game interface
    //----------------------------------------------------------------------------------------------

    public final String[] getMenuItems() {
        // Every list ends with an empty entry and then GO SOMEWHERE ELSE. DANCEHALL and UPTOWN
        // have seven entries and the rest have six, and any index above 4 falls to the UPTOWN
        // list.
        switch (locationIndex) {
            case 0: // RECORD SHACK
                return new String[]{
                    "BUY & SELL RECORDS", "BUY WHITE LABEL",
                    "VIEW CHARACTER", "VIEW HELP", "", "GO SOMEWHERE ELSE"
                };
            case 1: // TRENCHTOWN
                return new String[]{
                    "LISTEN TO RUMOURS", "CLOTHES CART", "VIEW CHARACTER",
                    "VIEW HELP", "", "GO SOMEWHERE ELSE"
                };
            case 2: // BEACH
                return new String[]{
                    "BUY & SELL RECORDS", "GIVE WHITE LABEL TO DJ",
                    "VIEW CHARACTER", "VIEW HELP", "", "GO SOMEWHERE ELSE"
                };
            case 3: // MARKET
                return new String[]{
                    "BUY & SELL RECORDS", "CLOTHES STAND",
                    "VIEW CHARACTER", "VIEW HELP", "", "GO SOMEWHERE ELSE"
                };
            case 4: // DANCEHALL
                return new String[]{
                    "LISTEN TO RUMOURS", "GIVE WHITE LABEL TO DJ",
                    "CLIMB THE DJ BOOTH", "VIEW CHARACTER", "VIEW HELP",
                    "", "GO SOMEWHERE ELSE"
                };
            default: // UPTOWN
                return new String[]{
                    "VINTAGE DISC STORE", "HIGH FASHION EMPORIUM", "VISIT PARTY ORGANIZER",
                    "VIEW CHARACTER", "VIEW HELP", "", "GO SOMEWHERE ELSE"
                };
        }
    }

    public final Panel rollEvent() {
        GameEngine engine = screen.getGame();
        EventManager events = engine.getEvents();
        Player stats = engine.getStats();
        // Bucket 0 gives id 0 at every location except UPTOWN, whose whole first column is 3, so
        // at tier 0 UPTOWN always yields 3.
        byte[][] row = EVENT_TABLE[locationIndex];
        byte eventId;
        // coolTier is 0, 1 or 2 from Player.getCoolTier, matching the three columns of each row.
        int coolTier = stats.getCoolTier();
        int x = Utils.randomBelow(100);
        System.out.println("GameWorld.generateEvent()");
        System.out.println("x = " + x);
        // x runs from 0 to 99, and the buckets cover 35, 7, 7, 12, 17 and 22 values in turn, which
        // sum to 100. For example, at BEACH with tier 1, x = 50 falls in the 49 to 60 bucket and
        // yields row[3][1] = 27.
        if (x < 35) {
            // .35
            eventId = row[0][coolTier];
        } else if (x < 42) {
            // .07
            eventId = row[5][coolTier];
        } else if (x < 49) {
            // .07
            eventId = row[4][coolTier];
        } else if (x < 61) {
            // .12
            eventId = row[3][coolTier];
        } else if (x < 78) {
            // .17
            eventId = row[2][coolTier];
        } else {
            // .22
            eventId = row[1][coolTier];
        }

        // The chosen id goes to EventManager, whose Panel is what onAction shows.
        return events.buildDialog(eventId);
    }

    //----------------------------------------------------------------------------------------------
    // Drawing
    //----------------------------------------------------------------------------------------------

    public final Image getBackground() {
        return background;
    }

    private final void loadBackground() {
        // The file name is the display name as it stands, for example /images/RECORD SHACK.png, so
        // renaming a location also changes which image is loaded.
        background = Utils.loadImage("/images/" + LOCATION_NAMES[locationIndex] + ".png");
    }

    //----------------------------------------------------------------------------------------------
    // Menu interface
    //----------------------------------------------------------------------------------------------

    public final void onAction(int key, Menu menu) {
        GameEngine engine = screen.getGame();
        ActionManager services = engine.getActions();
        // Action 0 and 1 move the highlight, 5 returns to the actions window and 4 travels. Each
        // if tests a single value, so at most one branch runs.
        int action = KeyMap.toAction(key);
        Panel dialog;

        // previous item
        if (action == 0) {
            selectPrevious();
        }

        // next item
        if (action == 1) {
            selectNext();
        }

        // back
        if (action == 5) {
            screen.setMenu(services.createActionsWindow());
        }

        // travel to the selected location
        if (action == 4) {
            midlet.JDMidlet.getSoundManager().playSound(7, 10);
            // Input is blocked and the menu is cleared before the move, so no key is handled while
            // the day advances and the event is chosen.
            screen.disableInput();
            screen.setMenu(null);
            // selected is the highlighted row, and it is used directly as the destination, because
            // the items are LOCATION_NAMES in order.
            setLocation(selected);
            engine.advanceDay();
            screen.repaint();
            screen.serviceRepaints();

            dialog = null;
            // Generate event depending on calendar
            if (engine.getDaysLeft() == 3) {
                dialog = screen.getGame().getEvents().buildDialog((byte) 2);
            } else {
                dialog = rollEvent();
            }

            // Show them the roll
            if (dialog != null) {
                // Input stays blocked for 1200 ms while the dialog appears. The 200 ms sleep holds
                // this thread after the repaint before the dialog is set.
                screen.disableInputFor(1200L);
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException ex) {}

                screen.setMenu(dialog);
                midlet.JDMidlet.getSoundManager().playSound(4, 10);
            } else {
                // Without a dialog, the screen returns to the location view and input is turned
                // back on, because the travel branch disabled it.
                screen.setMenu(null);
                screen.enableInput();
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Save/load
    //----------------------------------------------------------------------------------------------

    public int getSaveSize() {
        // Only locationIndex is saved, as a single byte.
        return 1;
    }

    public final void saveTo(byte[] buffer, int pos) {
        buffer[pos] = locationIndex;
    }

    public LocationScreen(byte[] buffer, int start, GameCanvas parent) {
        this(parent);
        // this(parent) already placed the player at index 0. Calling setLocation again re-enables
        // item 0 and disables the saved location instead.
        setLocation(buffer[start]);
    }

}
