/*
 * Holds one game run: the day counter and the eight subsystems it owns, each built from the canvas
 * for a new game or from saved bytes on load. advanceDay steps the day and has the daily
 * subsystems refresh in a fixed order. save writes the day byte and then each subsystem in a fixed
 * order into one record of a MIDP record store, and load reverses this through the private
 * byte-array constructor. Both orders, and every getSaveSize, must therefore agree.
 */
package game_engine;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class GameEngine
{
	private GameEngine()
	{
	}

	public GameEngine(String aPlayerName, gui.GameCanvas canvas)
	{
		day = 0;

		stats = new Player(aPlayerName, canvas);

		location = new LocationScreen(canvas);
		clothes = new ClothingItems(canvas);
		recordTrade = new RecordTradeScreen(canvas);
		rumour = new RumourEvent(canvas);
		events = new EventManager(canvas);
		actions = new ActionManager(canvas);
		whiteLabel = new WhiteLabel(canvas);
	}

	/**
	 * Days 0 to 30 are playable; the limit is reached once the day goes past MAX_DAYS.
	 */
	public final boolean isLimitReached()
	{
		return (day > MAX_DAYS);
	}

	public final LocationScreen getLocation()
	{
		return location;
	}

	public final RecordTradeScreen getRecordTrade()
	{
		return recordTrade;
	}

	public final Player getStats()
	{
		return stats;
	}

	public final ClothingItems getClothes()
	{
		return clothes;
	}

	public final RumourEvent getRumour()
	{
		return rumour;
	}

	public final EventManager getEvents()
	{
		return events;
	}

	public final ActionManager getActions()
	{
		return actions;
	}

	public final WhiteLabel getWhiteLabel()
	{
		return whiteLabel;
	}

	public final int getDay()
	{
		return day;
	}

	/**
	 * Zero on the last day, and -1 after reset.
	 */
	public final int getDaysLeft()
	{
		return MAX_DAYS-day;
	}

	/**
	 * Ends the run: the day moves past MAX_DAYS, so isLimitReached() becomes true.
	 */
	public final void reset()
	{
		day = MAX_DAYS + 1;
	}

	/**
	 * Each call starts a new day: the market level is set from the new day, and the clothing
	 * offers, rumour, random bonus, white label and actions are all renewed. On every fifth day
	 * (5, 10, ...) it requests garbage collection and sleeps 50 ms; an interrupt just ends the
	 * pause.
	 */
	public final void advanceDay()
	{
		++day;

		recordTrade.setMarketLevel(day);
		clothes.refresh();
		rumour.initialise();
		stats.addRandomBonus();
		whiteLabel.update();
		actions.reset();

		if (day % 5 == 0)
		{
			System.gc();
			try
			{
				Thread.sleep(50);
			}
			catch(InterruptedException ex)
			{
			}
		}
	}

	/**
	 * A missing store means there is nothing to delete, so that case is silent; other store errors
	 * are only printed.
	 */
	public static final void deleteSave()
	{
		try
		{
			RecordStore.deleteRecordStore(RECORD_STORE_NAME);
		}
		catch(RecordStoreNotFoundException ex)
		{
		}
		catch(RecordStoreException ex)
		{
			System.out.println("GameEngine.deleteSave()");
			System.out.println(ex.toString());
		}
	}

	/**
	 * One byte for the day plus each part's size; the total must equal what writeState writes.
	 */
	private int getSaveSize()
	{
		return 1 + stats.getSaveSize() + location.getSaveSize() +
			clothes.getSaveSize() + recordTrade.getSaveSize() + rumour.getSaveSize() +
			events.getSaveSize() + actions.getSaveSize() +
			whiteLabel.getSaveSize();
	}

	/**
	 * Each part writes at the running offset, which then moves on by that part's size, in the same
	 * order the loading constructor reads. The day goes into one byte, which comes back signed on
	 * load.
	 */
	private void writeState(byte[] aDestination)
	{
		int offset = 0;
		aDestination[offset] = (byte)day;
		++offset;
		stats.saveTo(aDestination, offset);
		offset += stats.getSaveSize();
		location.saveTo(aDestination, offset);
		offset += location.getSaveSize();
		clothes.writeState(aDestination, offset);
		offset += clothes.getSaveSize();
		recordTrade.saveTo(aDestination, offset);
		offset += recordTrade.getSaveSize();
		rumour.saveState(aDestination, offset);
		offset += rumour.getSaveSize();
		events.writeState(aDestination, offset);
		offset += events.getSaveSize();
		actions.writeState(aDestination, offset);
		offset += actions.getSaveSize();
		whiteLabel.writeState(aDestination, offset);
		offset += whiteLabel.getSaveSize();

		System.out.println("GameEngine.save(): offset = " + offset);
		System.out.println("GameEngine.save(): length = " + aDestination.length);
	}

	/**
	 * The store's one record is written over in place, so load can take the first one it finds,
	 * and a write that fails leaves the last save as it was.
	 */
	public final void save()
	{
		RecordStore recordStore = null;
		byte[] b = null;
		try
		{
			recordStore = RecordStore.openRecordStore(RECORD_STORE_NAME, true);

			// The buffer is sized from getSaveSize, so every part's bytes fit exactly.
			b = new byte[getSaveSize()];
			writeState(b);

			// The first record of a store always has the ID 1.
			if (recordStore.getNumRecords() == 0)
			{
				recordStore.addRecord(b, 0, b.length);
			}
			else
			{
				recordStore.setRecord(1, b, 0, b.length);
			}
		}

		catch(RecordStoreNotFoundException ex)
		{
			System.out.println(ex.toString());
		}

		catch(RecordStoreFullException ex)
		{
			System.out.println(ex.toString());
		}

		catch(RecordStoreException ex)
		{
			System.out.println(ex.toString());
		}

		finally
		{
			if (recordStore != null)
			{
				// keep closing until the store reports that it is no longer open
				while (true)
				{
					try
					{
						recordStore.closeRecordStore();
					}
					catch (RecordStoreNotOpenException ex)
					{
						return;
					}

					catch(RecordStoreException ex)
					{
						System.out.println(ex.toString());
					}
				}
			}
		}
	}

	/**
	 * Returns null when no save store exists or a record store error occurs. The first record in
	 * the enumeration is the single record that save keeps, and the enumeration and store are
	 * released in finally whether the read worked or not.
	 */
	public static final GameEngine load(gui.GameCanvas canvas)
	{
		GameEngine gameEngine = null;
		RecordStore recordStore = null;
		RecordEnumeration recordEnumeration = null;
		byte[] recordData = null;

		try
		{
			recordStore = RecordStore.openRecordStore(RECORD_STORE_NAME, false);
			recordEnumeration = recordStore.enumerateRecords(null, null, false);

			recordData = recordEnumeration.nextRecord();

			gameEngine = new GameEngine(recordData, canvas);
		}

		catch(RecordStoreNotFoundException ex)
		{
		}

		catch(RecordStoreFullException ex)
		{
			System.out.println(ex.toString());
		}

		catch(RecordStoreNotOpenException ex)
		{
			System.out.println(ex.toString());
		}

		catch(InvalidRecordIDException ex)
		{
			System.out.println(ex.toString());
		}

		catch(RecordStoreException ex)
		{
			System.out.println(ex.toString());
		}

		finally
		{
			if (recordEnumeration != null)
			{
				recordEnumeration.destroy();
			}
			if (recordStore != null)
			{
				try
				{
					recordStore.closeRecordStore();
				}
				catch (RecordStoreNotOpenException ex)
				{
				}
				catch(RecordStoreException ex)
				{
					System.out.println(
						"GameEngine.load(): finally:\n" + ex.toString());
				}
			}
		}

		return gameEngine;
	}

	/**
	 * Rebuilds each part at the same offsets and in the same order as writeState; the day byte is
	 * sign-extended back to an int.
	 */
	private GameEngine(byte[] saveData, gui.GameCanvas canvas)
	{
		int offset = 0;
		day = saveData[offset];
		++offset;
		stats = new Player(saveData, offset, canvas);
		offset += stats.getSaveSize();
		location = new LocationScreen(saveData, offset, canvas);
		offset += location.getSaveSize();
		clothes = new ClothingItems(saveData, offset, canvas);
		offset += clothes.getSaveSize();
		recordTrade = new RecordTradeScreen(saveData, offset, canvas);
		offset += recordTrade.getSaveSize();
		rumour = new RumourEvent(saveData, offset, canvas);
		offset += rumour.getSaveSize();
		events = new EventManager(saveData, offset, canvas);
		offset += events.getSaveSize();
		actions = new ActionManager(saveData, offset, canvas);
		offset += actions.getSaveSize();
		whiteLabel = new WhiteLabel(saveData, offset, canvas);
		offset += whiteLabel.getSaveSize();

		System.out.println("GameEngine(): offset = " + offset);
		System.out.println("GameEngine(): length = " + saveData.length);
	}

	private int day;

	private Player stats;
	private LocationScreen location;
	private EventManager events;
	private ClothingItems clothes;
	private RecordTradeScreen recordTrade;
	private RumourEvent rumour;
	private ActionManager actions;
	private WhiteLabel whiteLabel;

	private static final String RECORD_STORE_NAME = "GAME_ENGINE_RECORD_STORE";
	private static final int MAX_DAYS = 30;
}
