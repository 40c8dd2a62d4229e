/*
 * Checks random events by id on the shared emulated phone: when buildDialog lets each one fire,
 * and what its dialog does to money, records, coolness and story state. Each test starts a new
 * game with Phone.newGame, confirms choices with key presses and reads private fields of the
 * events object by reflection. Showing event 1 between two shows of the same event puts a
 * different event in between.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import game_engine.GameEngine;
import game_engine.Player;
import gui.Panel;
import utilities.FixedPoint;

public class EventRulesTest {

    /** Builds the event's dialog and shows it, as a location roll does; null when it does not fire. */
    private static Panel show(int id) {
        // The one-element array carries the dialog out of the lambda, which runs on the emulator's
        // event thread through run, back to the test thread.
        Panel[] shown = new Panel[1];
        run(() -> {
            // buildDialog returns null when the event's conditions fail, and the tests read that
            // null as the event not firing.
            shown[0] = game().getEvents().buildDialog((byte) id);
            if (shown[0] != null) {
                // Only a built dialog becomes the canvas menu, so the presses that follow act on
                // it; a null leaves the current view as it is.
                canvas().setMenu(shown[0]);
            }
        });
        return shown[0];
    }

    private static void setMoney(Player player, int money) {
        // Earns the difference from the current balance, so a lower target passes a negative
        // amount: going from 500 to 4 earns -496.
        run(() -> player.earnMoney(money - player.getMoney()));
    }

    private static int field(String name) {
        // Reads a private int of the events object, such as donationPrice or flirtStage.
        return (Integer) Phone.field(game().getEvents(), name);
    }

    @Test
    public void availabilityAndNoEventTwiceInARow() {
        GameEngine game = newGame();
        Player player = game.getStats();
        // On a fresh game events 20, 22 and 26 do not fire, and 12, 23 and 24 stay off even with 8
        // records in slot 0.
        assertNull(show(20));
        assertNull(show(22));
        assertNull(show(26));
        run(() -> player.addRecordsToSlot(0, 8));
        assertNull(show(12));
        assertNull(show(23));
        assertNull(show(24));

        // Event 4 fires, returns null when asked again at once, and fires on the third try, while
        // event 3 is asserted to fire twice in a row.
        assertNotNull(show(4));
        assertNull(show(4));
        assertNotNull(show(4));
        assertNotNull(show(3));
        assertNotNull(show(3));

        // Event 16 is off on day 0, fires after two days pass, and is off again when money is only
        // 4.
        assertNull(show(16));
        run(() -> { game.advanceDay(); game.advanceDay(); });
        assertNotNull(show(16));
        setMoney(player, 4);
        assertNull(show(16));
    }

    @Test
    public void robberyAndBadBatchTakeAFifth() {
        GameEngine game = newGame();
        Player player = game.getStats();
        // Two days make event 16 possible, and 10 records make a fifth come to exactly 2.
        run(() -> { game.advanceDay(); game.advanceDay(); player.addRecordsToSlot(0, 10); });
        setMoney(player, 1000);
        show(16);
        // Confirming the robbery closes the dialog and takes a fifth of both: 1000 becomes 800 and
        // 10 records become 8.
        press(FIRE);
        assertNull(menu());
        assertEquals(800, player.getMoney());
        assertEquals(8, player.getTotalRecords());
        // Event 1 is now the last event, yet robbery stays off until two more days pass.
        show(1);
        assertNull(show(16));
        run(() -> { game.advanceDay(); game.advanceDay(); });
        assertNotNull(show(16));

        // The bad batch needs records in slot 3: with none it is null, and with 2 added the total
        // is 10, which confirming drops to 8.
        assertNull(show(19));
        run(() -> player.addRecordsToSlot(3, 2));
        show(19);
        press(FIRE);
        assertEquals(8, player.getTotalRecords());
    }

    @Test
    public void touristBuysAtDoublePrice() {
        GameEngine game = newGame();
        Player player = game.getStats();
        run(() -> { player.addRecordsToSlot(0, 3); player.addRecordsToSlot(1, 4); });
        // Expected money: all 3 slot-0 records at twice value(0, 0) give 6 times it, and 2 of the
        // 4 slot-1 records at twice value(0, 1) give 4 times it.
        int money = player.getMoney() + 6 * game.getRecordTrade().getValue(0, 0) + 4 * game.getRecordTrade().getValue(0, 1);
        show(27);
        // DOWN then FIRE picks the second item, which leads to a CONTINUE step; money is checked
        // only after that step is confirmed.
        press(DOWN, FIRE);
        assertEquals("CONTINUE", menu().getSelectLabel());
        press(FIRE);
        assertEquals(money, player.getMoney());
        assertEquals(0, player.getRecordCount(0));
        assertEquals(2, player.getRecordCount(1));
    }

    @Test
    public void witchDoctorAsksHalfTheMoneyBetweenTenAndTwoHundred() {
        GameEngine game = newGame();
        Player player = game.getStats();
        show(30);
        // With the starting 500 the asking price is capped at 200, not half.
        assertEquals(200, field("donationPrice"));
        press(DOWN, FIRE);
        assertNull(menu());
        // DOWN, FIRE pays the 200 and closes the dialog, leaving 300, and half of that, 150, is
        // the next price.
        assertEquals(300, player.getMoney());
        show(1);
        show(30);
        assertEquals(150, field("donationPrice"));
        setMoney(player, 15);
        show(1);
        show(30);
        // With 15 money half would be 7, so the price is raised to the floor of 10.
        assertEquals(10, field("donationPrice"));
        int cool = player.getCoolness();
        // FIRE, FIRE takes the first item: money stays at 15 and coolness drops by 5/100 in fixed
        // point.
        press(FIRE, FIRE);
        assertEquals(15, player.getMoney());
        assertEquals(cool - FixedPoint.divideInts(5, 100), player.getCoolness());
    }

    @Test
    public void flirtStagesEndInTheDubPlateOrStopWhenIgnored() {
        GameEngine game = newGame();
        Player player = game.getStats();
        show(31);
        press(FIRE, FIRE);
        assertEquals(1, field("flirtStage"));
        show(1);
        show(31);
        press(FIRE);
        // Read after the first FIRE of stage two; the assert below ties it to the player ending at
        // location index 1.
        boolean attacked = (Boolean) Phone.field(game.getEvents(), "gangAttacked");
        press(FIRE);
        assertEquals(2, field("flirtStage"));
        assertEquals(attacked, game.getLocation().getLocationIndex() == 1);
        show(1);
        show(31);
        // The third stage adds 2000 to the 500 and gives the dub plate, after which event 31
        // returns null.
        press(FIRE);
        assertEquals(2500, player.getMoney());
        assertTrue(player.hasDubPlate());
        show(1);
        assertNull(show(31));

        newGame();
        show(31);
        // DOWN then FIRE, FIRE turns down the first stage, and the storyline stops there.
        press(DOWN, FIRE, FIRE);
        show(1);
        assertNull(show(31));
    }

    @Test
    public void soundClashStoryline() {
        GameEngine game = newGame();
        Player player = game.getStats();
        // The sound clash needs records in slot 3, and its first stage takes one of the two.
        assertNull(show(32));
        run(() -> player.addRecordsToSlot(3, 2));
        show(32);
        press(FIRE, FIRE);
        assertEquals(1, player.getRecordCount(3));
        show(1);
        show(32);
        int cool = player.getCoolness();
        press(FIRE, FIRE);
        // The second stage adds 500 money and 1/10 coolness, after which the event is off.
        assertEquals(1000, player.getMoney());
        assertEquals(cool + FixedPoint.divideInts(1, 10), player.getCoolness());
        show(1);
        assertNull(show(32));
        // Two more points of coolness and the dub plate let event 32 fire again; its last stage
        // adds 2000 and uses up the plate.
        run(() -> { player.changeCoolness(FixedPoint.toFixed(2)); player.setDubPlate(true); });
        show(1);
        show(32);
        press(FIRE, FIRE);
        assertEquals(3000, player.getMoney());
        assertFalse(player.hasDubPlate());
        show(1);
        assertNull(show(32));
    }
}
