/*
 * Holds the player's state (name, rank as a count of record bags, per-artist record counts, money,
 * coolness, clothing choices and promotion flags) and applies the rules that change it. Trading
 * code calls buyRecords, sellRecords and the rank methods, which clamp amounts to money and bag
 * capacity. Clothing changes go through buyStyle and setStyle, which shift coolness. Coolness is a
 * FixedPoint value whose tier, 0 to 2, picks the advice text drawn here and indexes
 * LocationScreen's event table. State is saved as 24 fixed bytes followed by the ASCII name.
 */
package game_engine;

import javax.microedition.lcdui.Graphics;

import gui.GameCanvas;
import gui.KeyMap;
import gui.Menu;
import gui.MenuListener;
import gui.Panel;
import utilities.FixedPoint;
import utilities.Utils;

/**
 * <p>Title: Players </p>
 * <p>Description: Exists to:
 * <br>(1) Track player's state
 * <br>(2) Provide record purchases
 */
public class Player extends Panel implements MenuListener {

    //----------------------------------------------------------------------------------------------
    // Fields (dynamic)
    //----------------------------------------------------------------------------------------------

    private String playerName;
    private int rank; // between 1 and 11
    /**
     * Seven slots, one per artist row on the trade screen. Every method that changes a slot also
     * updates totalRecords, so it stays equal to their sum.
     */
    private int[] recordCounts;
    private int totalRecords;
    private int money;
    private int coolness;
    /**
     * One entry per clothing part, each an index into ClothingItems.COOL_LEVELS.
     */
    private int[] styleIndices;
    private int labelOutlook;

    private boolean isPromoting;
    private boolean hasDubPlate;
    private boolean hasShop;

    //----------------------------------------------------------------------------------------------
    // Constants (data)
    //----------------------------------------------------------------------------------------------

    private static final int START_COOL = FixedPoint.divideInts(2, 10);
    /**
     * Fixed-point thresholds: below 1 is tier 0, below 2 is tier 1 and anything else is tier 2.
     * Rising above 3 plays a sound in changeCoolness. Coolness starts at 2/10, so a new player
     * begins in tier 0.
     */
    public static final int GOAL_COOL   = FixedPoint.toFixed(3);
    private static final int LOW_COOL_LIMIT  = FixedPoint.toFixed(1);
    private static final int HIGH_COOL_LIMIT = FixedPoint.toFixed(2);

    private static final String[] LOW_COOL_TEXT =
        { "YOU ARE NOT TOO", "COOL. YOU CAN",
        "ONLY DREAM OF", "GETTING TIPS ABOUT", "WHITE LABELS.", "",
        "GO GET SOME NEW", "CLOTHES AND GET", "COOLER!" };

    private static final String[] MEDIUM_COOL_TEXT =
        { "YOU FEEL PRETTY", "COOL, BUT THOSE", "DUB PLATES STILL",
        "WON'T COME!", "", "MAYBE IF YOU", "PLAYED A WHITE",
        "LABEL AND GOT", "EVEN COOLER!" };

    private static final String[] HIGH_COOL_TEXT =
        { "YOU ARE ONE COOL", "DUDE. PEOPLE", "TURN THEIR HEADS",
        "TO LOOK AT YOU!", "", "TRACK DOWN MORE", "WHITE LABELS AND",
        "DUB PLATES TO", "EARN MORE MONEY!" };

    //----------------------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------------------

    // For loading from save
    private Player(GameCanvas parent) {
        // Allocates the arrays that the loading constructor fills. Scalar fields keep their
        // defaults until that constructor overwrites them.
        super(parent);
        recordCounts = new int[7];
        styleIndices = new int[3];
        fillColor = 0x6f5507;
        setListener(this);
        setSelectLabel("");
    }

    // For new game
    public Player(String name, GameCanvas parent) {
        super(parent);
        playerName = name;
        rank = 1;
        recordCounts = new int[7];
        totalRecords = 0;
        // A new player starts with 500 money, one bag (capacity 9) and style 1 for all three
        // parts.
        money = 500;
        coolness = START_COOL;
        styleIndices = new int[] {1, 1, 1};
        selectLabel = "";
        fillColor = 0x6f5507;
        setListener(this);
    }

    public final void addRandomBonus() {
        if (hasShop) {
            // Adds between 1 and 100 money, and only when the player owns a shop.
            money += Utils.randomBelow(100) + 1;
        }
    }

    public final String getPlayerName() {
        return playerName;
    }

    public int getMoney() {
        return money;
    }

    public final int getCoolness() {
        return coolness;
    }

    public final int getCoolTier() {
        // Example: a fixed-point coolness of 1.5 is not below 1 but is below 2, so it gives tier
        // 1.
        if (coolness < LOW_COOL_LIMIT) {
            return 0;
        }
        if (coolness < HIGH_COOL_LIMIT) {
            return 1;
        }
        return 2;
    }

    public final void changeCoolness(int i) {
        // The sound plays only on the call that lifts coolness from at or below GOAL_COOL to above
        // it, for example 2.8 plus 0.5. Later rises starting from 3.3 stay silent.
        if ((coolness <= GOAL_COOL) && (coolness + i > GOAL_COOL)) {
            midlet.JDMidlet.getSoundManager().playSound(8, 10);
        }

        this.coolness += i;

        // Only a lower bound is applied; coolness has no upper cap.
        if (coolness < 0) {
            coolness = 0; // Min cap
        }
    }

    public final void earnMoney(int n) {
        money += n;
    }

    public final void addRecordsToSlot(int index, int n) {
        // Unlike buyRecords, this does not limit n by capacity or money. It still keeps
        // totalRecords in step with the slot.
        recordCounts[index] += n;
        totalRecords += n;
    }

    public final void setDubPlate(boolean b) {
        hasDubPlate = b;
    }

    public final boolean isPromoting() {
        return isPromoting;
    }

    public final int getLabelOutlook() {
        return labelOutlook;
    }

    public final boolean hasDubPlate() {
        return hasDubPlate;
    }

    public final boolean hasShop() {
        return hasShop;
    }

    public final void setShop(boolean b) {
        hasShop = b;
    }

    public final int getRecordCount(int index) {
        return recordCounts[index];
    }

    public final int getTotalRecords() {
        return totalRecords;
    }

    public final int getRank() {
        return rank;
    }

    public final void upgradeRank(int cost) {
        // Both refusals return silently, leaving rank and money unchanged. At rank 11 capacity is
        // 99.
        if (rank >= 11) {
            return; // can't upgrade beyond max
        } else if (money < cost) {
            return; // can't afford
        } else {
            money -= cost;
            rank++;
        }

    }

    public final void downgradeRank(int resale) {
        if (rank == 1) {
            return; // can't downgrade beyond min
        }

        // One bag holds 9 records, so at least 9 free slots are needed for the held records to fit
        // after a bag is removed. For example, rank 2 with 10 records has 8 free and is refused.
        if (getFreeCapacity() < 9) {
            return; // can't downgrade if too full
        }

        rank -= 1;
        money += resale;
    }

    public final void startPromotion(int outlook, int cost) {
        WhiteLabel labelObj = screen.getGame().getWhiteLabel();

        // Needs an affordable cost and no promotion already running. Otherwise nothing changes,
        // including the white label's state.
        if ((cost <= money) && !isPromoting) {
            money -= cost;
            isPromoting = true;
            labelOutlook = outlook;
            labelObj.setState(1);
        }
    }

    public final void endPromotion(int reward) {
        // The reward is paid once, and only while a promotion is running.
        if (isPromoting) {
            isPromoting = false;
            money += reward;
        }
    }

    public final int getFreeCapacity() {
        return getCapacity() - totalRecords;
    }

    public final int getCapacity() {
        // Nine records per bag, so rank 1 holds 9 and rank 11 holds 99.
        return rank * 9;
    }

    public final void buyRecords(int index, int n, int cost) {
        // cost must be positive, since it divides money. n ends as the smallest of the request,
        // free capacity and money / cost. With 500 money, cost 60, 9 free slots and n =
        // Integer.MAX_VALUE, n becomes 8 and money drops to 20.
        int canAfford = money / cost;
        int affordable = Math.min(getFreeCapacity(), canAfford);
        n = Math.min(affordable, n);

        money -= (n * cost);
        recordCounts[index] += n;
        totalRecords += n;
    }

    public final void sellRecords(int index, int n, int cost) {
        // Clamping first keeps n * cost small when callers pass Integer.MAX_VALUE to sell
        // everything.
        n = Math.min(n, recordCounts[index]);

        recordCounts[index] -= n;
        totalRecords -= n;

        money += (n * cost);
    }

    public final int getStyle(int part) {
        return styleIndices[part];
    }

    public final boolean buyStyle(int part, int style, int cost) {
        // Returns false and changes nothing when cost exceeds money.
        if (cost > money) {
            return false;
        }

        money -= cost;
        setStyle(part, style);
        return true;
    }

    public final void setStyle(int part, int style) {
        // Adjust coolness when changing style
        int delta = ClothingItems.COOL_LEVELS[style] - ClothingItems.COOL_LEVELS[styleIndices[part]];
        styleIndices[part] = style;
        coolness += delta;
    }

    //----------------------------------------------------------------------------------------------
    // Panel interface
    //----------------------------------------------------------------------------------------------

    public final void drawContents(Graphics g) {

        // Draw current clothes
        g.translate(0, 10);
        // The three parts are drawn at y offsets 10, 38 and 66. The final translate of -66
        // restores the origin before the text is drawn.
        ClothingItems.drawClothes(0, styleIndices[0], true, g);
        g.translate(0, 28);
        ClothingItems.drawClothes(1, styleIndices[1], true, g);
        g.translate(0, 28);
        ClothingItems.drawClothes(2, styleIndices[2], true, g);
        g.translate(0, -66);

        String heading;
        String[] text;

        // The default branch handles tier 1, the only value besides 0 and 2.
        switch (getCoolTier()) {
            case 0:
                heading = "LOW COOL";
                text = LOW_COOL_TEXT;
                break;
            default:
                heading = "MEDIUM COOL";
                text = MEDIUM_COOL_TEXT;
                break;
            case 2:
                heading = "HIGH COOL";
                text = HIGH_COOL_TEXT;
                break;
        }

        Utils.drawStringCentered(heading, 80, 10, g);
        Utils.drawLines(text, 40, 25, g);
    }

    public final void onAction(int key, Menu menu) {
        int action = KeyMap.toAction(key);

        // back
        if (action == 5) {
            // Action 5 returns to the actions window; every other key is ignored on this screen.
            ActionManager services = screen.getGame().getActions();
            screen.setMenu(services.createActionsWindow());
        }
    }

    //----------------------------------------------------------------------------------------------
    // Save/load
    //----------------------------------------------------------------------------------------------

    public int getSaveSize() {
        // 24 fixed bytes plus one byte per name character, matching the layout in saveTo.
        return 24 + playerName.length();
    }

    /**
     * Layout: byte 0 rank, 1 outlook, 2 to 4 styles, 5 to 11 record counts, 12 to 14 flags, 15 to
     * 18 money, 19 to 22 coolness, 23 name length, then the name.
     */
    public void saveTo(byte[] buffer, int pos) {
        buffer[pos + 0] = (byte) rank;
        buffer[pos + 1] = (byte) labelOutlook;
        buffer[pos + 2] = (byte) styleIndices[0];
        buffer[pos + 3] = (byte) styleIndices[1];
        buffer[pos + 4] = (byte) styleIndices[2];
        buffer[pos + 5] = (byte) recordCounts[0];
        buffer[pos + 6] = (byte) recordCounts[1];
        buffer[pos + 7] = (byte) recordCounts[2];
        buffer[pos + 8] = (byte) recordCounts[3];
        buffer[pos + 9] = (byte) recordCounts[4];
        buffer[pos + 10] = (byte) recordCounts[5];
        buffer[pos + 11] = (byte) recordCounts[6];
        buffer[pos + 12] = (byte) (isPromoting ? 1 : 0);
        buffer[pos + 13] = (byte) (hasDubPlate ? 1 : 0);
        buffer[pos + 14] = (byte) (hasShop ? 1 : 0);
        Utils.storeInt(money, buffer, pos + 15);
        Utils.storeInt(coolness, buffer, pos + 19);
        buffer[pos + 23] = (byte) playerName.length();
        Utils.storeAsciiString(playerName, buffer, pos + 24);
    }

    /**
     * Counts are added through addRecordsToSlot, so totalRecords is rebuilt as their sum rather
     * than read from the buffer.
     */
    public Player(byte[] buffer, int start, GameCanvas parent) {
        this(parent);
        rank = buffer[start + 0];
        labelOutlook = buffer[start + 1];
        styleIndices[0] = buffer[start + 2];
        styleIndices[1] = buffer[start + 3];
        styleIndices[2] = buffer[start + 4];
        addRecordsToSlot(0, buffer[start + 5]);
        addRecordsToSlot(1, buffer[start + 6]);
        addRecordsToSlot(2, buffer[start + 7]);
        addRecordsToSlot(3, buffer[start + 8]);
        addRecordsToSlot(4, buffer[start + 9]);
        addRecordsToSlot(5, buffer[start + 10]);
        addRecordsToSlot(6, buffer[start + 11]);
        isPromoting = buffer[start + 12] != 0;
        hasDubPlate = buffer[start + 13] != 0;
        hasShop = buffer[start + 14] != 0;
        money = Utils.readInt(buffer, start + 15);
        coolness = Utils.readInt(buffer, start + 19);
        playerName = Utils.readAsciiString(buffer, start + 24, buffer[start + 23]);
    }

}
