/*
 * Runs the record market: seven artist rows, each with a name and a Crop that supplies its price
 * and hot state by day, plus an eighth row for record bags. The constructor puts the two fixed
 * artists in distinct random slots and gives each slot a fixed Crop. It names the other five from
 * static prefix and suffix pools, which are filled, drawn without repeats and then emptied. Key
 * actions move the highlight and call Player's buy, sell and rank methods at getValue prices,
 * which halve during a three-day highlight window. Names, window start and each Crop's state are
 * saved and restored in that order.
 */
package game_engine;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import gui.GameCanvas;
import gui.KeyMap;
import gui.Menu;
import gui.MenuListener;
import gui.Panel;
import utilities.Utils;

/**
 * <p>Description: Screen for buying and selling records and record bags.</p>
 */
public class RecordTradeScreen extends Panel implements MenuListener {

    //----------------------------------------------------------------------------------------------
    // Fields
    //----------------------------------------------------------------------------------------------

    private int highlightStart = -3;
    /**
     * Each entry is a prefix and suffix index pair, or {-1,-1} and {-2,-2} for the two fixed
     * artists.
     */
    private int[][] artistPairs = new int[7][];
    /**
     * One Crop per artist row. Its getCurrent value is the row's base price.
     */
    private Crop[] stalls = new Crop[7];
    /**
     * Values 0 to 6 pick an artist row and 7 picks the record bag row.
     */
    private int selectedIndex;

    //----------------------------------------------------------------------------------------------
    // Constants (data)
    //----------------------------------------------------------------------------------------------

    private static final String[] prefixes =
        { "JR.", "MR.", "MAD", "EASY", "RAS", "LITTLE", "EARL", "JAH",
        "JOHNNY","MEGA", "CUTTY", "ELEPHANT", "ADMIRAL", "LADY", "ONE",
        "BOBBY", "BUSTY", "COUNT", "DELROY", "DON", "DR.", "FUNKY",
        "GENERAL", "JACKIE", "KING", "MAX", "SIR", "YELLOW"};

    private static final String[] suffixes =
        {"IRIE", "JAH", "REBEL", "MOSES", "DERRICK", "SATTA", "RASTA",
        "YOUTH", "FIRE", "SALESSI", "RAY", "ROOTS", "DREAD", "GORGON",
        "RAT", "DUKE", "PROPHET", "DUB", "AFRICA", "STAR", "TA-FAR-I"};

    /**
     * Static pools of unused prefix and suffix indices, filled only between initPools and
     * clearPools while the constructor draws names.
     */
    private static Vector freePrefixes;
    private static Vector freeSuffixes;

    //----------------------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------------------

    public RecordTradeScreen(GameCanvas parent) {
        super(parent);

        // Pick two distinct slots for the special artists
        int ak = Utils.randomBelow(7);
        int fred;
        do {
            // Redraws until fred differs from ak, so the two fixed artists never share a slot.
            fred = Utils.randomBelow(7);
        } while (fred == ak);

        // First generate two special artists Ak and Fred, and five random ones
        initPools();

        for (int i = 0; i < 7; i++) {
            if (i == ak) {
                artistPairs[i] = new int[] { -1, -1 };
            } else if (i == fred) {
                artistPairs[i] = new int[] { -2, -2 };
            } else {
                // Each draw removes its indices from the pools, so no prefix or suffix repeats
                // among the five generated names.
                artistPairs[i] = drawPair();
            }
            // The Crop kind and its argument depend only on the slot number, not on which artist
            // lands there.
            switch (i) {
                case 0:
                    stalls[i] = Crop.createOak(0);
                    break;
                case 1:
                    stalls[i] = Crop.createPine(2);
                    break;
                case 2:
                    stalls[i] = Crop.createPine(0);
                    break;
                case 3:
                    stalls[i] = Crop.createBirch(2);
                    break;
                case 4:
                    stalls[i] = Crop.createBirch(1);
                    break;
                case 5:
                    stalls[i] = Crop.createWillow(0);
                    break;
                default:
                    stalls[i] = Crop.createWillow(1);
                    break;
            }
        }

        // The pools are released, and reset() sets the colour, title, icon and listener with row 0
        // selected.
        clearPools();
        reset();
    }

    public final void setMarketLevel(int day) {

        for (int i = 0; i < stalls.length; i++) {
            // Each stall recomputes for the given day, and the selection returns to the first row.
            stalls[i].update(day);
        }

        selectedIndex = 0;
    }

    public final String getArtistName(int index) {
        int[] pair = artistPairs[index];

        if (pair[0] == -1) {
            return "LADY AK";
        } else if (pair[0] == -2) {
            return "FRED THE DREAD";
        } else {
            return formatName(pair[0], pair[1]);
        }
    }

    public final int getValue(int day, int index) {
        int value = stalls[index].getCurrent();
        // Halving uses integer division, so a value of 75 shows as 37 during the highlight window.
        if (isHighlighted(day)) {
            value /= 2;
        }
        return value;
    }

    public final void setRange(int day, int artist, int start, int length) {
        // The window runs from day + start to day + start + length. For example, day 4, start 2
        // and length 3 give 6 to 9. update(day) applies the new window at once.
        stalls[artist].setWindow(day + start, day + start + length);
        stalls[artist].update(day);
    }

    public final boolean willBeHot(int day, int artist) {
        return stalls[artist].isPending(day);
    }

    public final boolean isHot(int day, int artist) {
        return stalls[artist].isActive(day);
    }

    public final int randomIndex() {
        return Utils.randomBelow(7);
    }

    public final int findFreeIndex(int day) {
        // Keeps drawing until a slot is neither active nor pending, so at least one of the seven
        // must be free for this to return.
        int result;
        do {
            result = randomIndex();
        } while (isHot(day, result) || willBeHot(day, result));

        return result;
    }

    public final void setHighlightStart(int day) {
        highlightStart = day;
    }

    public final boolean isHighlighted(int day) {
        // True for three days from highlightStart; for example, a start of 5 covers days 5, 6 and
        // 7. The initial value of -3 covers only days -3 to -1.
        return (day >= highlightStart) && (day < highlightStart + 3);
    }

    //----------------------------------------------------------------------------------------------
    // Helper methods
    //----------------------------------------------------------------------------------------------

    public static final void initPools() {
        freePrefixes = new Vector(prefixes.length);
        freeSuffixes = new Vector(suffixes.length);

        for (int i = 0; i < prefixes.length; i++) {
            freePrefixes.addElement(new Integer(i));
        }

        for (int i = 0; i < suffixes.length; i++) {
            freeSuffixes.addElement(new Integer(i));
        }
    }

    public static final void clearPools() {
        freePrefixes = null;
        freeSuffixes = null;
    }

    public static final int[] drawPair() {
        // Picks from the remaining pools and removes the chosen values by equality, so later draws
        // cannot reuse them. initPools must run first.
        Integer prefixIndex = pickRandom(freePrefixes);
        Integer suffixIndex = pickRandom(freeSuffixes);

        freePrefixes.removeElement(prefixIndex);
        freeSuffixes.removeElement(suffixIndex);

        return new int[] { prefixIndex.intValue(), suffixIndex.intValue() };
    }

    public static final String formatName(int prefix, int suffix) {
        return new StringBuffer()
            .append(prefixes[prefix]).append(" ").append(suffixes[suffix])
            .toString();
    }

    private static final Integer pickRandom(Vector vect) {
        // Returns the element at random position x by counting along the enumeration.
        int x = Utils.randomBelow(vect.size());
        int n = 0;
        for (Enumeration e = vect.elements(); e.hasMoreElements();) {
            Integer elem = (Integer) e.nextElement();

            if (n == x) {
                return elem;
            }

            n++;
        }

        throw new RuntimeException("getRandomElement()");
    }

    //----------------------------------------------------------------------------------------------
    // Panel interface
    //----------------------------------------------------------------------------------------------

    private final void reset() {
        selectedIndex = 0;
        setFillColor(0x9f1000);
        setTitle("TRADE RECORDS");
        setIcon((byte) 0, (byte) 0);
        setListener(this);
    }

    public final String getSelectLabel() {
        Player stats = screen.getGame().getStats();

        // The label mirrors action 4. It is SELL ALL when any records are held and BUY ALL
        // otherwise, and it is empty on the bag row, where action 4 does nothing.
        if (selectedIndex == 7) {
            return "";
        } else if (stats.getRecordCount(selectedIndex) > 0) {
            return "SELL ALL";
        } else {
            return "BUY ALL";
        }
    }

    public final String getBackLabel() {
        return "DONE";
    }

    protected final void drawContents(Graphics g) {
        drawTitle(g);
        drawIcon(g);
        paintRecords(g);
        paintBags(g);
        Utils.drawStringCentered("< SELL   BUY >", 56, 100, g);
    }

    private final void paintRecords(Graphics g) {
        GameEngine engine = screen.getGame();
        Player stats = engine.getStats();
        int day = engine.getDay();

        for (int i = 0; i < 7; i++) {
            // Rows sit 8 pixels apart starting at y = 21, so the seventh is at 69, above the bag
            // row at 80.
            int y = 21 + (i * 8);
            String text = getArtistName(i);
            String cost = "$" + getValue(day, i);
            String stock = "...";
            int num = stats.getRecordCount(i);
            if (num > 0) {
                stock = "" + num;
            }

            if (isHot(day, i)) {
                text = "HOT! " + text;
            }

            // Text longer than 14 characters is cut to 11 plus three dots; for example, HOT! FRED
            // THE DREAD becomes HOT! FRED T...
            if (text.length() > 14) {
                text = text.substring(0, 11) + "...";
            }

            if (i == selectedIndex) {
                Utils.drawStringSelected(text, 0, y, g);
                Utils.drawStringSelected(cost, 75, y, g);
                Utils.drawStringSelected(stock, 105, y, g);
            } else {
                Utils.drawStringPlain(text, 0, y, g);
                Utils.drawStringPlain(cost, 75, y, g);
                Utils.drawStringPlain(stock, 105, y, g);
            }
        }
    }

    private final void paintBags(Graphics g) {
        Player stats = screen.getGame().getStats();
        String text = "RECORD BAGS";
        String cost = "$600";
        // The stock column shows the rank, which is the bag count. The $600 shown matches the
        // amount passed to upgradeRank and downgradeRank in onAction.
        String stock = "" + stats.getRank();

        if (selectedIndex == 7) {
            Utils.drawStringSelected(text, 0, 80, g);
            Utils.drawStringSelected(cost, 75, 80, g);
            Utils.drawStringSelected(stock, 105, 80, g);
        } else {
            Utils.drawStringPlain(text, 0, 80, g);
            Utils.drawStringPlain(cost, 75, 80, g);
            Utils.drawStringPlain(stock, 105, 80, g);
        }

        Utils.drawStringPlain("EACH BAG HOLDS " + 9 + " RECORDS", 0, 88, g);
    }

    public final void onAction(int key, Menu menu) {
        GameEngine engine = screen.getGame();
        Player stats = engine.getStats();
        ActionManager services = engine.getActions();
        int day = engine.getDay();
        switch (KeyMap.toAction(key)) {
            case 0: // previous row
                // Selection wraps across the eight rows, from 0 back to 7 and from 7 to 0.
                if (selectedIndex == 0) {
                    selectedIndex = 7;
                } else {
                    selectedIndex--;
                }
                break;

            case 1: // next row
                if (selectedIndex == 7) {
                    selectedIndex = 0;
                } else {
                    selectedIndex++;
                }
                break;

            case 2: { // SELL ONE RECORD
                if (selectedIndex == 7) {
                    // Selling a bag returns 600 only when rank and free capacity allow it.
                    stats.downgradeRank(600);
                } else {
                    // Prices come from getValue, so trades inside the highlight window happen at
                    // half price.
                    int cost = getValue(day, selectedIndex);
                    stats.sellRecords(selectedIndex, 1, cost);
                }
                break;
            }
            case 3: { // BUY ONE RECORD
                if (selectedIndex == 7) {
                    stats.upgradeRank(600);
                } else {
                    int cost = getValue(day, selectedIndex);
                    stats.buyRecords(selectedIndex, 1, cost);
                }
                break;
            }
            case 4: { // SELL OR BUY ALL RECORDS
                if (selectedIndex == 7) {
                    break;
                }

                int cost = getValue(day, selectedIndex);
                if (stats.getRecordCount(selectedIndex) > 0) {
                    // Integer.MAX_VALUE means as many as allowed. Player clamps it to the held
                    // count when selling, or to capacity and money when buying.
                    stats.sellRecords(selectedIndex, Integer.MAX_VALUE, cost);
                } else {
                    stats.buyRecords(selectedIndex, Integer.MAX_VALUE, cost);
                }
                break;
            }
            case 5: // back
                screen.setMenu(services.createActionsWindow());
                break;

        }
    }

    //----------------------------------------------------------------------------------------------
    // Save/load
    //----------------------------------------------------------------------------------------------

    public int getSaveSize() {
        // 15 header bytes (14 name indices plus highlightStart), plus seven stall states, each
        // sized by stall 0's getSaveSize.
        return 15 + (7 * stalls[0].getSaveSize());
    }

    public final void saveTo(byte[] buffer, int pos) {
        // Each name index is stored in one byte, including the -1 and -2 markers.
        buffer[pos] = (byte) artistPairs[0][0];
        buffer[pos + 1] = (byte) artistPairs[0][1];
        buffer[pos + 2] = (byte) artistPairs[1][0];
        buffer[pos + 3] = (byte) artistPairs[1][1];
        buffer[pos + 4] = (byte) artistPairs[2][0];
        buffer[pos + 5] = (byte) artistPairs[2][1];
        buffer[pos + 6] = (byte) artistPairs[3][0];
        buffer[pos + 7] = (byte) artistPairs[3][1];
        buffer[pos + 8] = (byte) artistPairs[4][0];
        buffer[pos + 9] = (byte) artistPairs[4][1];
        buffer[pos + 10] = (byte) artistPairs[5][0];
        buffer[pos + 11] = (byte) artistPairs[5][1];
        buffer[pos + 12] = (byte) artistPairs[6][0];
        buffer[pos + 13] = (byte) artistPairs[6][1];
        // highlightStart is stored in a single byte.
        buffer[pos + 14] = (byte) highlightStart;
        pos += 15;
        for (int i = 0; i < 7; i++) {
            stalls[i].writeState(buffer, pos);
            pos += stalls[i].getSaveSize();
        }
    }

    public RecordTradeScreen(byte[] buffer, int start, GameCanvas parent) {
        // this(parent) builds random names and fresh stalls, which the saved values below replace.
        // The pools it used are already cleared by then.
        this(parent);
        artistPairs[0] = new int[] { buffer[start + 0], buffer[start + 1] };
        artistPairs[1] = new int[] { buffer[start + 2], buffer[start + 3] };
        artistPairs[2] = new int[] { buffer[start + 4], buffer[start + 5] };
        artistPairs[3] = new int[] { buffer[start + 6], buffer[start + 7] };
        artistPairs[4] = new int[] { buffer[start + 8], buffer[start + 9] };
        artistPairs[5] = new int[] { buffer[start + 10], buffer[start + 11] };
        artistPairs[6] = new int[] { buffer[start + 12], buffer[start + 13] };
        highlightStart = buffer[start + 14];
        int pos = start + 15;
        for (int i = 0; i < 7; i++) {
            stalls[i] = new Crop(buffer, pos);
            pos += stalls[i].getSaveSize();
        }
    }

}
