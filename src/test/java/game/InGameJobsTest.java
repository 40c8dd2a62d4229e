/*
 * Plays through the actions menu that LEFT_SOFT opens on the game view: record and bag trading,
 * clothes, rumours, the white label, parties, the DJ booth, help, travel and the time limit. Each
 * test starts a new game on the one MIDlet that Phone keeps running. It moves the player with
 * moveTo where a row depends on location, and raises money or coolness directly on the event
 * thread with run. Dialogs are told apart by getStyle numbers and titles, and private fields such
 * as stalls, levels or partyOpen are read by reflection to check state the screens do not show.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import game_engine.ActionManager;
import game_engine.ClothingItems;
import game_engine.Crop;
import game_engine.GameEngine;
import game_engine.Player;
import game_engine.RecordTradeScreen;
import game_engine.RumourEvent;
import game_engine.WhiteLabel;
import gui.Menu;
import gui.Panel;
import midlet.GameMenu;
import utilities.FixedPoint;

public class InGameJobsTest {

    /**
     * One tenth in fixed point, the coolness lost on the white label's first outcome.
     */
    private static final int TENTH = FixedPoint.divideInts(1, 10);

    private static void moveTo(GameEngine game, int location) {
        // Sets the location index directly, skipping travel and its day change, so that rows tied
        // to a location appear in the actions menu.
        run(() -> game.getLocation().setLocation((byte) location));
    }

    private static Crop stall(RecordTradeScreen items, int index) {
        // The trade screen's price objects, one per record slot, read by reflection.
        return ((Crop[]) field(items, "stalls"))[index];
    }

    @Test
    public void actionsMenuOpensClosesAndKeepsItsRow() {
        newGame();
        // At the start location the actions panel is style 0, titled RECORD SHACK, with item 4
        // disabled.
        press(LEFT_SOFT);
        Panel actions = (Panel) menu();
        assertEquals(0, actions.getStyle());
        assertEquals("RECORD SHACK", actions.getTitle());
        assertFalse(((boolean[]) field(actions, "itemEnabled"))[4]);
        press(DOWN, DOWN, DOWN, DOWN);
        assertEquals(5, actions.getSelected());
        // RIGHT_SOFT closes the panel to the game view, and reopening it keeps row 5 selected.
        press(RIGHT_SOFT);
        assertNull(menu());
        press(LEFT_SOFT);
        assertEquals(5, menu().getSelected());
    }

    @Test
    public void tradeBuysAndSellsRecordsAndBags() {
        GameEngine game = newGame();
        Player player = game.getStats();
        RecordTradeScreen items = game.getRecordTrade();
        // FIRE on the first actions row opens the trade screen, which is itself the menu object.
        press(LEFT_SOFT, FIRE);
        assertSame(items, menu());
        // UP, UP reaches the row of record 6, whose count and price the asserts below read.
        press(UP, UP);
        int price = items.getValue(0, 6);
        // RIGHT buys one record at getValue(0, 6), and LEFT sells it back at the same price, which
        // restores 500.
        press(RIGHT);
        assertEquals(1, player.getRecordCount(6));
        assertEquals(500 - price, player.getMoney());
        press(LEFT);
        assertEquals(0, player.getRecordCount(6));
        assertEquals(500, player.getMoney());
        // FIRE buys as many as fit, capped at 9 and by money: a price of 60 gives min(9, 8) = 8. A
        // second FIRE sells them all back.
        press(FIRE);
        int bought = Math.min(9, 500 / price);
        assertEquals(bought, player.getRecordCount(6));
        assertEquals(500 - bought * price, player.getMoney());
        press(FIRE);
        assertEquals(0, player.getTotalRecords());
        assertEquals(500, player.getMoney());

        // With the highlight start at 0, one record costs half the stall's current value.
        run(() -> items.setHighlightStart(0));
        press(RIGHT);
        assertEquals(500 - stall(items, 6).getCurrent() / 2, player.getMoney());
        press(LEFT);

        // DOWN reaches the bag row, and with 500 the upgrade is refused, so the rank stays 1.
        press(DOWN, RIGHT);
        assertEquals(1, player.getRank());
        run(() -> player.earnMoney(700));
        // With 1200 the upgrade to rank 2 costs 600 and gives a capacity of 18.
        press(RIGHT);
        assertEquals(2, player.getRank());
        assertEquals(18, player.getCapacity());
        assertEquals(600, player.getMoney());
        run(() -> player.addRecordsToSlot(1, 10));
        // Selling the bag is refused while 10 records are held; once they are removed it sells for
        // the full 600, back to rank 1 and 1200.
        press(LEFT);
        assertEquals(2, player.getRank());
        run(() -> player.addRecordsToSlot(1, -10));
        press(LEFT);
        assertEquals(1, player.getRank());
        assertEquals(1200, player.getMoney());
        press(RIGHT_SOFT);
        assertEquals(0, menu().getStyle());

        // A Crop with base 100 and the window 1 to 3 reads 200 at time 1 and is back at 100 at
        // time 3.
        Crop hot = new Crop(FixedPoint.toFixed(100), 0, FixedPoint.toFixed(5), 0, 0);
        hot.setWindow(1, 3);
        hot.update(1);
        assertEquals(200, hot.getCurrent());
        hot.update(3);
        assertEquals(100, hot.getCurrent());
        // With 40 as second argument and 4 as third, updates at times 1 and 2 leave the value at
        // 280.
        Crop wave = new Crop(FixedPoint.toFixed(100), FixedPoint.toFixed(40), FixedPoint.toFixed(4), 0, 0);
        wave.setWindow(1, 3);
        wave.update(1);
        wave.update(2);
        assertEquals(280, wave.getCurrent());
    }

    @Test
    public void clothesAreBoughtOnlyWithTheMoneyAndHalvedOnABargainDay() {
        GameEngine game = newGame();
        Player player = game.getStats();
        ClothingItems clothes = game.getClothes();
        // The price table and the level on offer in each slot; the levels index the prices.
        int[] prices = (int[]) field(clothes, "PRICES");
        int[] levels = (int[]) field(clothes, "levels");
        moveTo(game, 3);
        run(clothes::refresh);
        // At location 3 the second actions row opens the clothes stand.
        press(LEFT_SOFT, DOWN, FIRE);
        assertSame(clothes, menu());
        assertEquals("CLOTHES STAND", clothes.getTitle());
        assertEquals(2, levels[0]);
        // With 500 the level-2 item is not bought, and both money and the level on offer stay as
        // they were.
        press(FIRE);
        assertEquals(500, player.getMoney());
        assertEquals(2, levels[0]);

        run(() -> player.earnMoney(20000));
        int cool = player.getCoolness();
        // With 20500 the purchase pays prices[2] and sets style slot 0 to 2. It raises coolness by
        // the gap between cool levels 2 and 1, and marks slot 0's offer as -1.
        press(FIRE);
        assertEquals(20500 - prices[2], player.getMoney());
        assertEquals(2, player.getStyle(0));
        assertEquals(cool + ClothingItems.COOL_LEVELS[2] - ClothingItems.COOL_LEVELS[1], player.getCoolness());
        assertEquals(-1, levels[0]);

        // On a bargain day the next slot's item costs half: a price of 400 would cost 200.
        run(() -> clothes.setBargainDay(game.getDay()));
        int level = levels[1];
        int money = player.getMoney();
        press(FIRE);
        assertEquals(money - prices[level] / 2, player.getMoney());
        assertEquals(level, player.getStyle(1));
        press(RIGHT_SOFT);
        assertEquals(0, menu().getStyle());
    }

    @Test
    public void popularityRumourMakesTheRecordHotOnce() {
        GameEngine game = newGame();
        RumourEvent rumour = game.getRumour();
        RecordTradeScreen items = game.getRecordTrade();
        moveTo(game, 1);
        run(() -> {
            // Rumours are drawn again until one is not a dancehall rumour, so the other kind is
            // what gets tested.
            do {
                rumour.initialise();
            } while ((Boolean) field(rumour, "dancehall"));
        });
        press(LEFT_SOFT, FIRE);
        assertEquals("RUMOURS", ((Panel) menu()).getTitle());
        int subject = (Integer) field(rumour, "subjectIndex");
        // isHot is true for 2 and 3 and false for 1 and 6 as first argument, all for the rumour's
        // subject.
        assertFalse(items.isHot(1, subject));
        assertTrue(items.isHot(2, subject));
        assertTrue(items.isHot(3, subject));
        assertFalse(items.isHot(6, subject));
        int end = (Integer) field(stall(items, subject), "endTime");
        int price = items.getValue(0, subject);

        // Reopening the rumour three times leaves the stall's endTime and the price unchanged, so
        // it takes effect only once.
        for (int i = 0; i < 3; i++) {
            press(RIGHT_SOFT);
            assertEquals(0, menu().getStyle());
            press(FIRE);
            assertEquals(end, field(stall(items, subject), "endTime"));
            assertEquals(price, items.getValue(0, subject));
        }
    }

    @Test
    public void whiteLabelIsBoughtPromotedAndPaidByTheDj() {
        GameEngine game = newGame();
        Player player = game.getStats();
        WhiteLabel label = game.getWhiteLabel();
        // One update puts the label in state 1. In that state the third row opens it with an empty
        // select label, and FIRE starts no promotion.
        run(label::update);
        assertEquals(1, label.getState());
        press(LEFT_SOFT, DOWN, FIRE);
        assertSame(label, menu());
        assertEquals("", label.getSelectLabel());
        press(FIRE);
        assertFalse(player.isPromoting());

        // With one more point of coolness, 2500 money and state 0, FIRE buys the label for its
        // price field and returns to the actions panel.
        run(() -> {
            player.changeCoolness(FixedPoint.toFixed(1));
            player.earnMoney(2000);
            label.setState(0);
        });
        int price = (Integer) field(label, "price");
        press(FIRE);
        assertTrue(player.isPromoting());
        assertEquals(2500 - price, player.getMoney());
        assertEquals(0, menu().getStyle());

        // The outlook is capped at 2 so that it indexes the three payouts below.
        int outcome = Math.min(2, player.getLabelOutlook());
        int money = player.getMoney();
        int cool = player.getCoolness();
        moveTo(game, 2);
        // At location 2 the DJ row opens style 4. FIRE then shows style 6, 7 or 8 by outcome, and
        // FIRE again settles it.
        press(RIGHT_SOFT, LEFT_SOFT, FIRE);
        assertEquals(4, menu().getStyle());
        press(FIRE);
        assertEquals(6 + outcome, menu().getStyle());
        press(FIRE);
        assertFalse(player.isPromoting());
        // Payouts by outcome are 0, 5000 and 8000, with coolness -0.1, +0.12 and +0.15; outcome 1,
        // for example, adds 5000 and 12/100.
        assertEquals(money + new int[] { 0, 5000, 8000 }[outcome], player.getMoney());
        int[] cools = { -TENTH, FixedPoint.divideInts(12, 100), FixedPoint.divideInts(15, 100) };
        assertEquals(cool + cools[outcome], player.getCoolness());

        // After the payout the same row leads to style 5, and RIGHT_SOFT goes back to the actions
        // panel.
        press(FIRE);
        assertEquals(5, menu().getStyle());
        press(RIGHT_SOFT);
        assertEquals(0, menu().getStyle());
    }

    private static void openParty(ActionManager actions) {
        run(() -> {
            do {
                // The loop repeats reset because one reset can leave the party closed.
                actions.reset();
            } while (!(Boolean) field(actions, "partyOpen"));
        });
    }

    @Test
    public void partyOrganizerThrowsBigAndSmallParties() {
        GameEngine game = newGame();
        Player player = game.getStats();
        ActionManager actions = game.getActions();
        moveTo(game, 5);
        openParty(actions);
        press(LEFT_SOFT, DOWN, DOWN, FIRE);
        // Before money and coolness are raised, the organiser row at location 5 shows style 9.
        assertEquals(9, menu().getStyle());
        press(RIGHT_SOFT);

        run(() -> {
            player.changeCoolness(FixedPoint.toFixed(2));
            player.earnMoney(20000);
        });
        int cool = player.getCoolness();
        // With 2 more coolness and 20500 money, FIRE goes through styles 11 and 12 without
        // charging. The next FIRE throws the big party for 10000, giving the dub plate and 6/100
        // coolness.
        press(FIRE);
        assertEquals(11, menu().getStyle());
        press(FIRE);
        assertEquals(12, menu().getStyle());
        assertEquals(20500, player.getMoney());
        press(FIRE);
        assertEquals(10500, player.getMoney());
        assertTrue(player.hasDubPlate());
        assertEquals(cool + FixedPoint.divideInts(6, 100), player.getCoolness());
        press(FIRE);
        assertEquals(10, menu().getStyle());
        press(RIGHT_SOFT);

        run(() -> player.setDubPlate(false));
        // After the big party the row shows style 10, even without the dub plate, until the party
        // is opened again.
        press(FIRE);
        assertEquals(10, menu().getStyle());
        press(RIGHT_SOFT);
        openParty(actions);
        // FIRE, DOWN, FIRE picks the small party at style 13. Confirming pays 5000 from 10500 with
        // no dub plate, closes the party and returns to the actions panel.
        press(FIRE, DOWN, FIRE);
        assertEquals(13, menu().getStyle());
        press(FIRE);
        assertEquals(5500, player.getMoney());
        assertFalse(player.hasDubPlate());
        assertFalse((Boolean) field(actions, "partyOpen"));
        assertEquals(0, menu().getStyle());
    }

    @Test
    public void djBoothTakesTheDubPlate() {
        GameEngine game = newGame();
        Player player = game.getStats();
        moveTo(game, 4);
        press(LEFT_SOFT, DOWN, DOWN, FIRE);
        // Without the dub plate the booth at location 4 shows style 15. With it, styles 14 and 16
        // lead to 12000 more money, the plate taken and 20/100 more coolness.
        assertEquals(15, menu().getStyle());
        press(RIGHT_SOFT);
        run(() -> player.setDubPlate(true));
        int cool = player.getCoolness();
        press(FIRE);
        assertEquals(14, menu().getStyle());
        press(FIRE);
        assertEquals(16, menu().getStyle());
        press(FIRE);
        assertEquals(12500, player.getMoney());
        assertFalse(player.hasDubPlate());
        assertEquals(cool + FixedPoint.divideInts(20, 100), player.getCoolness());
        assertEquals(0, menu().getStyle());
    }

    @Test
    public void characterAndHelpOpenAndLeadBack() {
        GameEngine game = newGame();
        press(LEFT_SOFT, DOWN, DOWN, FIRE);
        // The third row opens the player stats, which are themselves the menu; RIGHT_SOFT, DOWN,
        // FIRE then opens the help topics.
        assertSame(game.getStats(), menu());
        press(RIGHT_SOFT, DOWN, FIRE);
        assertEquals("HELP TOPICS", ((Panel) menu()).getTitle());
        press(DOWN, FIRE);
        assertEquals("HOT RECORDS", ((Panel) menu()).getTitle());
        press(FIRE);
        assertEquals(0, menu().getStyle());
        press(FIRE);
        // FIRE on the actions panel opens a menu with row 1 selected, and FIRE, RIGHT_SOFT reach
        // style 2 before RIGHT_SOFT returns to style 0.
        assertEquals(1, menu().getSelected());
        press(FIRE, RIGHT_SOFT);
        assertEquals(2, menu().getStyle());
        press(RIGHT_SOFT);
        assertEquals(0, menu().getStyle());
    }

    private static void assertLocationEvent(int location, Menu shown) {
        // A null menu means no event fired, which the check accepts.
        if (shown == null) {
            return;
        }
        // EVENT_TABLE[location] holds rows of event ids with one column per cool tier, and the
        // shown style must match some row in the player's tier column.
        byte[][] rows = ((byte[][][]) field(game().getLocation(), "EVENT_TABLE"))[location];
        for (int r = 0; r < rows.length; r++) {
            if (rows[r][game().getStats().getCoolTier()] == shown.getStyle()) {
                return;
            }
        }
        fail("event " + shown.getStyle() + " is not one of the location's");
    }

    @Test
    public void travelMovesAdvancesTheDayAndShowsEvents() {
        GameEngine game = newGame();
        press(LEFT_SOFT, UP, FIRE);
        assertSame(game.getLocation(), menu());
        // Row 0 of travel is disabled at the start. FIRE goes to location 1, which makes it day 1
        // and fills the rumour lines.
        assertFalse(((boolean[]) field(menu(), "itemEnabled"))[0]);
        press(FIRE);
        // The pause lets the travel sequence finish before state is read.
        sleep(1500);
        assertEquals(1, game.getLocation().getLocationIndex());
        assertEquals(1, game.getDay());
        assertNotNull(field(game.getRumour(), "lines"));
        assertLocationEvent(1, menu());

        // Event 21 is set directly. The first FIRE shows CONTINUE with money unchanged, and the
        // second closes it and adds 10 money and 3/100 coolness.
        run(() -> canvas().setMenu(game.getEvents().buildDialog((byte) 21)));
        int money = game.getStats().getMoney();
        int cool = game.getStats().getCoolness();
        press(FIRE);
        assertEquals("CONTINUE", menu().getSelectLabel());
        assertEquals(money, game.getStats().getMoney());
        press(FIRE);
        assertNull(menu());
        assertEquals(money + 10, game.getStats().getMoney());
        assertEquals(cool + FixedPoint.divideInts(3, 100), game.getStats().getCoolness());
        // Event 4 then adds 1000 on a single FIRE, for 1010 in all.
        run(() -> canvas().setMenu(game.getEvents().buildDialog((byte) 4)));
        press(FIRE);
        assertNull(menu());
        assertEquals(money + 1010, game.getStats().getMoney());

        run(() -> {
            // 25 more days bring the game to day 26, so the trip to day 27 leaves 3 days and shows
            // the style 2 dialog first.
            for (int i = 0; i < 25; i++) {
                game.advanceDay();
            }
        });
        press(LEFT_SOFT, UP, FIRE, FIRE);
        sleep(1500);
        assertEquals(3, game.getDaysLeft());
        assertEquals(2, menu().getStyle());
        int location = game.getLocation().getLocationIndex();
        // Confirming it finishes the trip, and any dialog shown then must be one of that
        // location's events.
        press(FIRE);
        sleep(1500);
        assertTrue(menu() == null || menu().getStyle() != 2);
        assertLocationEvent(location, menu());
    }

    @Test
    public void timeUpEndsTheRunAndDeletesTheSave() {
        GameEngine game = newGame();
        run(() -> {
            for (int i = 0; i < 30; i++) {
                game.advanceDay();
            }
        });
        press(LEFT_SOFT, UP, FIRE);
        // After 30 days the travel row opens style 17 instead of travel.
        assertEquals(17, menu().getStyle());
        press(RIGHT_SOFT);
        assertEquals(0, menu().getStyle());
        // FIRE, FIRE ends the run: the limit is reached and the game-over menu shows, and
        // RIGHT_SOFT leads to the main menu with its resume item, item 0, disabled.
        press(FIRE, FIRE);
        assertTrue(game.isLimitReached());
        assertEquals(GameMenu.TYPE_GAME_OVER, ((GameMenu) menu()).getMenuType());
        press(RIGHT_SOFT);
        assertEquals(0, ((GameMenu) menu()).getMenuType());
        assertFalse(((boolean[]) field(menu(), "itemEnabled"))[0]);

        // After exit and relaunch no game is loaded and item 0 stays disabled, so the save was
        // deleted.
        exit();
        launch();
        assertNull(game());
        assertFalse(((boolean[]) field(menu(), "itemEnabled"))[0]);
    }
}
