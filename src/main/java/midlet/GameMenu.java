package midlet;

import game_engine.ClothingItems;
import game_engine.GameEngine;
import game_engine.Player;

import gui.GameCanvas;
import gui.KeyMap;
import gui.Menu;
import gui.MenuListener;

import javax.microedition.lcdui.Graphics;

import sound.SoundEngine;

import utilities.FixedPoint;
import utilities.SmsTextInput;
import utilities.Utils;

/**
 * Used to display start and game over menu.
 */
public class GameMenu extends Menu implements MenuListener {

    /**
     * Defines a sound menu.
     */
    public static final int TYPE_SOUND = 2;

    /**
     * Defines a instructions menu.
     */
    public static final int TYPE_INSTRUCTIONS = 3;

    /**
     * Defines a about menu.
     */
    public static final int TYPE_ABOUT = 4;

    /**
     * Defines a credit file menu.
     */
    public static final int TYPE_CREDITS = 5;

    /**
     * Defines a game over menu.
     */
    public static final int TYPE_GAME_OVER = 6;

    // x position for left and right items
    private static final int STATS_RIGHT = 125;

    /**
     * Left x of the money labels; STATS_RIGHT is the right edge for values and the x of the
     * clothing icons.
     */
    private static final int STATS_LEFT = 35;

    /**
     * Order matters: handleMainMenu switches on the selected index, and the return indices passed
     * to setMenu (1, 3, 4, 5, 6) match these positions.
     */
    private static final String[] MAIN_MENU_ITEMS = { "RESUME GAME", "NEW GAME", "HIGH SCORES", "SOUND OPTIONS", "INSTRUCTIONS", "ABOUT", "CREDITS" };

    private static final String[] SOUND_MENU_ITEMS = { "SOUND ON", "SOUND OFF" };

    private static final String[] INSTRUCTIONS_TEXT = { "YOU HAVE 30 DAYS TO", "BECOME THE RICHEST AND", "COOLEST RECORD DEALER", "IN KINGSTON!", "", "BUY AND SELL RECORDS",
            "TO MAKE MONEY AND BUY", "CLOTHES TO GET COOLER.", "LISTEN TO RUMOURS TO GET", "HINTS ON GOOD DEALS!", "", "MORE HELP AVAILABLE IN", "THE GAME!" };

    private static final String[] ABOUT_TEXT = { "VERSION: V1.00 GOLD", "", "DEVELOPED BY EXAMPLESOFT", "DISTRIBUTED BY SAMPLEPUB", "LTD", "", "COPYRIGHT (C) EXAMPLESOFT",
            "", "FOR SUPPORT EMAIL", "SUPPORT@EXAMPLESOFT.EXAMPLE" };

    private static final String[] CREDITS_TEXT = { "THE DEVELOPER TEAM", "ALEX SAMPLE, CHRIS", "EXAMPLE, DANA TESTER,", "EVAN DEMO, FRANCES-", "MOCK, GREG MOCK,",
            "THE PLACEHOLDER CREW AND", "HARPER LOREM.", "", "SPECIAL THANKS TO FRIENDS,", "FAMILY AND THE MAGNIFICENT", "MUSIC CULTURE OF JAMAICA!", "", "MAY JAH BE WITH YOU ALL!" };

    /**
     * Menu type to display.
     */
    private int menuType;

    /**
     * Title to display.
     */
    private String title;

    /**
     * Body text.
     */
    private String[] bodyLines;

    /**
     * Name input.
     */
    private SmsTextInput nameInput;

    // Money screen vars
    private int coolPercent;

    private int money;

    private int coolBonus;

    private int totalScore;

    private int[] styles;

    private boolean showClothes;

    public GameMenu(GameCanvas screenManager, int menuType, int selected) {

        // The menu covers the full 176 by 208 screen.
        super(screenManager, 0, 0, 176, 208);

        // Give GameMenu a listener to react to user input
        setListener(this);

        // Set random graphics for money screen
        styles = new int[] { 1 + Utils.randomBelow(5), 1 + Utils.randomBelow(5), 1 + Utils.randomBelow(5) };
        // Type 0 is the main menu and type 1 is name entry; they have no named constants.
        setMenu(menuType, 0);

        // Maintain selected.
        if (menuType == 0) {
            // Only the main menu restores the caller's selection; every other menu starts at the
            // first item.
            setSelected(selected);
        }
    }

    /**
     * Sets what menu to display.
     *
     * @param menuType the menu type to display.
     */
    public final void setMenu(int menuType, int lastIndex) {

        // Every field is reset here so no title, body, items or name input leak from the previous
        // menu into the next one.
        this.selected = 0;
        this.title = null;
        this.bodyLines = null;
        this.menuType = menuType;
        this.showClothes = true;
        this.nameInput = null;
        this.enabled = true;
        this.focusable = true;
        super.setItems(null);

        // Set gui screen.
        switch (this.menuType) {
        case 0:
            buildMainMenu(lastIndex);
            break;
        case 1:
            buildNameEntry();
            break;
        case TYPE_SOUND:
            buildSoundMenu();
            break;
        case TYPE_INSTRUCTIONS:
            showTextScreen("INSTRUCTIONS", INSTRUCTIONS_TEXT);
            break;
        case TYPE_ABOUT:
            showTextScreen("ABOUT JAMAICAN DISCSTA", ABOUT_TEXT);
            break;
        case TYPE_CREDITS:
            showTextScreen("CREDITS", CREDITS_TEXT);
            break;
        case TYPE_GAME_OVER:
            buildGameOver();
            break;
        default:
            throw new IllegalArgumentException("JDGameMenuManager.setMenu()");
        }
    }

    /**
     * Returns what menu type is currently shown.
     */
    public final int getMenuType() {
        return menuType;
    }

    /**
     * Builds main (start) menu.
     * @param lastIndex - active menu index.
     */
    private final void buildMainMenu(int lastIndex) {
        setItems(MAIN_MENU_ITEMS);
        // RESUME GAME is selectable only while a game is running.
        setItemEnabled(0, screen.isGameRunning());
        setSelected(lastIndex);
        setSelectLabel("SELECT");
        setBackLabel("EXIT");
    }

    /**
     * Builds and activates name entry input.
     */
    private final void buildNameEntry() {
        this.title = "ENTER PLAYER NAME";
        this.nameInput = new SmsTextInput();
        // Starts disabled and becomes enabled below only once a saved, non-empty name loads.
        this.enabled = false;
        this.focusable = true;
        setSelectLabel("START GAME");
        setBackLabel("BACK");

        // A previously saved name may be loaded.
        nameInput.load();
        if (!nameInput.getText().equals("")) {
            enabled = true;
        }
    }

    /**
     * Builds sound menu.
     */
    private final void buildSoundMenu() {
        this.title = "SOUND OPTIONS";
        super.setItems(SOUND_MENU_ITEMS);
        setSelectLabel("SELECT");
        setBackLabel("BACK");
    }

    /**
     * Displays text screen.
     * @param heading - name of the header.
     * @param lines - lines to display.
     */
    private final void showTextScreen(String heading, String[] lines) {
        // Text screens hide the clothing styles so they do not overlap the body lines.
        showClothes = false;
        this.title = heading;
        this.bodyLines = lines;
        setSelectLabel("");
        setBackLabel("BACK");
    }

    /**
     * Builds and displays game over screen.
     */
    private final void buildGameOver() {

        final HighScoreScreen highScoreScreen = screen.getMidlet().getHighScoreScreen();
        final Player player = screen.getGame().getStats();
        // Coolness as a percent of Player.GOAL_COOL in fixed point; for example coolness at half
        // the goal gives 50.
        coolPercent = FixedPoint.toInt(FixedPoint.multiply(FixedPoint.divide(player.getCoolness(), Player.GOAL_COOL), FixedPoint.toFixed(100)));
        money = player.getMoney();
        // The bonus is that percent of money; for example 50% of 1000 is 500, for a total of 1500.
        coolBonus = (coolPercent * money) / 100;
        totalScore = money + coolBonus;
        // The game-over screen shows the player's three clothing styles instead of the random ones
        // set in the constructor.
        styles = new int[] { player.getStyle(0), player.getStyle(1), player.getStyle(2) };

        // Check if score is high enough to be added to high score list, otherwise dispaly game over screen.
        if (highScoreScreen.qualifies(totalScore)) {
            // Adds the score to the high score list.
            title = "HIGH SCORE";
            // The score is added and saved as soon as this screen is built, so building it again
            // would add the same score twice.
            highScoreScreen.addScore(totalScore, coolPercent, player.getPlayerName());
            highScoreScreen.saveScores();
        } else {
            // Displays money screen.
            title = "GAME OVER";
        }
        setSelectLabel("PLAY AGAIN");
        setBackLabel("MAIN MENU");
    }

    public final void onAction(int key, Menu menu) {
        // Key events for text input.
        if (menuType == 1) {
            // Name entry receives the raw key code, not a mapped action, so every key can reach
            // the text input.
            handleNameInput(key);
            return;
        }

        int action = KeyMap.toAction(key);

        // Key events for menus.
        if (action == 0) {
            // Actions 0 and 1 move the selection in every menu type before dispatch.
            selectPrevious();
            return;
        }
        if (action == 1) {
            selectNext();
            return;
        }

        // Dispatch to current menu.
        switch (menuType) {
        case 0:
            handleMainMenu(action);
            break;
        case TYPE_SOUND:
            handleSoundMenu(action);
            break;
        case TYPE_INSTRUCTIONS:
        case TYPE_ABOUT:
        case TYPE_CREDITS:
            handleInstructions(action);
            break;
        case TYPE_GAME_OVER:
            handleGameOver(action);
            break;
        default:
            throw new IllegalArgumentException("JDGameMenuManager.keyPressed()");
        }
    }

    /**
     * Handles main (start) menu. Invoked from the onAction() method.
     * @param key - the action of the pressed key.
     */
    private final void handleMainMenu(int key) {

        // Action 4 selects and action 5 goes back or exits.
        if (key == 4) {
            // Set choice according to menu type.
            switch (selected) {
            case 0:
                screen.showGameView();
                JDMidlet.getSoundManager().stop();
                break;
            case 1:
                setMenu(1, 0);
                break;
            case 2:
                screen.setMenu(screen.getMidlet().getHighScoreScreen());
                break;
            case 3:
                setMenu(TYPE_SOUND, 0);
                break;
            case 4:
                setMenu(TYPE_INSTRUCTIONS, 0);
                break;
            case 5:
                setMenu(TYPE_ABOUT, 0);
                break;
            // Index 6 is CREDITS, the last main menu item.
            default:
                setMenu(TYPE_CREDITS, 0);
            }
        }
        // Exit application.
        if (key == 5) {
            screen.getMidlet().quit();
        }
    }

    /**
     * Handles name entry. Invoked from the onAction() method.
     * @param key - reference to the pressed key.
     */
    private final void handleNameInput(int key) {
        // Start new game.
        if (key == -6 || key == -5) {

            // Player name might not be blank.
            String name = nameInput.getText();
            // A blank name never starts a game; the key press is ignored.
            if (name.equals("")) {
                return;
            }

            // Create new game.
            GameEngine game = new GameEngine(name, screen);
            screen.setGame(game);

            // Activate game view.
            screen.showGameView();
            // The event manager builds the mission intro (event 1), which becomes the shown menu.
            screen.setMenu(game.getEvents().buildDialog((byte) 1));

            // Play sound.
            JDMidlet.getSoundManager().playSound(4, 0);

            // Save name.
            nameInput.save();

        } else if (key == -7) {
            // Back returns to the main menu with NEW GAME (index 1) selected.
            setMenu(0, 1);
        } else {
            // Any other key edits the name, and enabled follows whether the text is empty.
            nameInput.pressKey(key);
            // Disable menu if no name is entered.
            if (nameInput.getText().equals("")) {
                enabled = false;
            } else {
                enabled = true;
            }
        }
    }

    /**
     * Handles sound menu. Invoked from the onAction() method.
     * @param key - the action of the pressed key.
     */
    private final void handleSoundMenu(int key) {
        // Back to main menu.
        if (key == 5) {
            // Returns with SOUND OPTIONS (index 3) selected.
            setMenu(0, 3);
        }
        // Select sound options.
        if (key == 4) {
            SoundEngine sound = JDMidlet.getSoundManager();
            if (selected == 0) {
                sound.setEnabled(true);
            } else {
                sound.setEnabled(false);
                JDMidlet.getSoundManager().release();
            }
            setMenu(0, 3);
        }
    }

    /**
     * Handles the instructions, about and credits screens. Invoked from the onAction() method.
     * @param key - the action of the pressed key.
     */
    private final void handleInstructions(int key) {
        // Back to main menu.
        if (key == 5) {
            // Each text screen returns with its own main menu item selected.
            switch (getMenuType()) {
            case TYPE_INSTRUCTIONS:
                setMenu(0, 4);
                break;
            case TYPE_ABOUT:
                setMenu(0, 5);
                break;
            default:
                setMenu(0, 6);
            }
        }
    }

    /**
     * Handles the game over menu. Invoked from the onAction() method.
     * @param key - the action of the pressed key.
     */
    private final void handleGameOver(int key) {
        if (key == 4) {

            // Reuse the name of the last player.
            String name = screen.getGame().getStats().getPlayerName();

            // Create new game.
            GameEngine game = new GameEngine(name, screen);
            screen.setGame(game);

            // Activate game view.
            screen.showGameView();
            screen.setMenu(game.getEvents().buildDialog((byte) 1));
        }
        // Back to main menu.
        if (key == 5) {
            setMenu(0, 1);
        }
    }

    /**
     * Called when menu should be drawn onto display.
     * @param g - reference to the graphics context of the Canvas object.
     */
    protected final void drawContent(Graphics g) {
        // The game-over screen draws its own layout instead of the common title, body, option and
        // name parts.
        if (menuType == TYPE_GAME_OVER) {
            drawMoneyScreen(g);
        } else {
            drawTitle(g);
            drawBody(g);
            drawOptions(g);
            drawNameInput(g);
            if (showClothes) {
                drawClothes(g);
            }
        }
    }

    private final void drawTitle(Graphics g) {
        if (title != null) {
            Utils.drawStringCentered(title, 85, 60, g);
        }
    }

    private final void drawBody(Graphics g) {
        if (bodyLines != null) {
            Utils.drawLines(bodyLines, 35, 75, g);
        }
    }

    private final void drawOptions(Graphics g) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            // Items are 8 pixels apart, starting at y 75.
            final int y = 75 + (8 * i);
            if (i == selected) {
                Utils.drawStringSelected(items[i], 55, y, g);
            } else if (itemEnabled[i]) {
                Utils.drawStringPlain(items[i], 55, y, g);
            } else {
                Utils.drawStringDisabled(items[i], 55, y, g);
            }
        }
    }

    private final void drawNameInput(Graphics g) {
        if (nameInput == null) {
            return;
        }

        // Draw the entered player name, or a placeholder if empty.
        String name = nameInput.getText();
        if (name.equals("")) {
            Utils.drawStringCenteredSelected("...", 85, 75, g);
        } else {
            Utils.drawStringCenteredSelected(name, 85, 75, g);
        }
    }

    private final void drawClothes(Graphics g) {
        for (int i = 0; i < styles.length; i++) {
            // Clothing rows are 28 pixels apart, starting at y 70; the translate is undone after
            // each row so later drawing keeps its origin.
            final int y = 70 + (28 * i);
            g.translate(STATS_RIGHT, y);
            ClothingItems.drawClothes(i, styles[i], true, g);
            g.translate(-STATS_RIGHT, -y);
        }
    }

    private final void drawMoneyScreen(Graphics g) {
        // Draw money information.
        Utils.drawStringPlain("MONEY", STATS_LEFT, 75, g);
        Utils.drawStringPlain("COOL (" + coolPercent + "%)", STATS_LEFT, 83, g);

        Utils.drawStringPlain("COOL", STATS_LEFT, 83, g);

        Utils.drawStringPlain("TOTAL SCORE", STATS_LEFT, 102, g);
        Utils.drawStringRight("$ " + money, STATS_RIGHT, 75, g);
        Utils.drawStringRight("" + coolBonus, STATS_RIGHT, 83, g);
        Utils.drawStringRight("" + totalScore, STATS_RIGHT, 102, g);

        // Draw line.
        g.setColor(0x000000);
        // A black 3-pixel bar with a 1-pixel coloured line inside sits above the total score.
        g.fillRect(STATS_LEFT, 95, 90, 3);
        g.setColor(0xF0EA65);
        g.fillRect(STATS_LEFT + 1, 96, 88, 1);

        drawTitle(g);
        drawClothes(g);
    }
}
