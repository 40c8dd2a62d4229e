/*
 * Keeps a high-score table of up to ten entries (score, percent, name), draws it, and asks for
 * confirmation before resetting it. addScore either appends or replaces the lowest entry, then
 * re-sorts so the filled entries run from highest score down. Style 0 shows the table with the
 * select key labelled RESET; style 1 shows a NO/YES choice, and onAction moves between the two.
 * loadScores rebuilds the table from a record store by passing each record through addScore.
 * saveScores and clearScores rewrite that store from the current entries.
 */
package midlet;

import gui.GameCanvas;
import gui.KeyMap;
import gui.Menu;
import gui.MenuListener;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import utilities.Utils;

public class HighScoreScreen extends Menu implements MenuListener
{
	/**
	 * Parallel arrays: index i of scores, percents and names together form one entry, and only the
	 * first size slots are in use.
	 */
	private int[] scores;
	private int[] percents;	
	private String[] names;
	/**
	 * Count of filled entries, from 0 to 10; it sets where addScore appends and how many rows are
	 * drawn and saved.
	 */
	private int size;
	/**
	 * Index 1 is YES, which onAction tests as selected == 1 before clearing.
	 */
	private static final String[] CHOICES = new String[] { "NO", "YES" };

	public HighScoreScreen(GameCanvas c) 
	{
		super(c, 0, 0, 176, 208);
		size = 0;
		scores = new int[10];
		percents = new int[10];
		names = new String[10];
		setStyle((byte) 0);
		setListener(this);
	}

	/**
	 * @param score
	 * @param percent
	 * @param name
	 */
	public final void addScore(int score, int percent, String name)
	{
		// When the table is full, a new score replaces the lowest entry only if it is at least as
		// high, so ties favour the newcomer: with a lowest of 120, a score of 120 enters and 119
		// is dropped.
		if (size == 10)
		{
			int i = lowestIndex();
			if (score >= scores[i])
			{
				scores[i] = score;
				percents[i] = percent;
				names[i] = name;
				sortScores();
			}
		}
		else
		{
			// Appending at size and then sorting keeps the filled part ordered.
			scores[size] = score;
			percents[size] = percent;
			names[size] = name;
			size++;
			sortScores();
		}
	}

	/**
	 * @param score
	 * @return whether the score would enter the table
	 */
	public final boolean qualifies(int score)
	{
		// Uses the same >= rule as addScore, so a full table accepts any score equal to or above
		// at least one stored score.
		if (size < 10)
		{
			return true;
		}
		for (int i = 0; i < 10; i++)
		{
			if (score >= scores[i])
			{
				return true;
			}
		}
		return false;
	}

	public final void setStyle(byte style)
	{
		super.setStyle(style);
		// Any non-zero style loads CHOICES, so the selection then indexes NO or YES.
		if (style == 0)
		{
			setSelectLabel("RESET");
		}
		else
		{
			setSelectLabel("SELECT");
			setItems(CHOICES);
		}
	}

	/* (non-Javadoc)
	 * @see gui.MenuListener#onAction(int, gui.Menu)
	 */
	public final void onAction(int keyCode, Menu menu) 
	{
		// In the table, action 4 opens the confirmation and action 5 opens the game menu; in the
		// confirmation, action 4 clears the table only when YES is selected and then returns to
		// the table, while action 5 returns without clearing.
		int a = KeyMap.toAction(keyCode);
		if (a == 0) selectPrevious();
		if (a == 1) selectNext();
		if (a == 4)
		{
			if (style == 0)
			{
				setStyle((byte) 1);
			}
			else
			{
				if (selected == 1)
				{
					clearScores();
				}
				setStyle((byte) 0);
			}
		}
		if (a == 5)
		{
			if (style == 0)
			{
				screen.openGameMenu(0, 2);
			}
			else
			{
				setStyle((byte) 0);			}
		}

	}

	/**
	 * Selection sort, highest score first.
	 */
	private void sortScores() 
	{
		// Each pass finds the highest score in i..size-1 and swaps that entry into slot i, moving
		// all three arrays together; the strict > keeps the first of equal scores. For example,
		// [50, 90, 70] becomes [90, 50, 70] and then [90, 70, 50].
		for (int i = 0; i < size; i++)
		{
			int high = Integer.MIN_VALUE;
			int index = i;
			for (int j = i; j < size; j++)
			{
				if (scores[j] > high)
				{
					index = j;
					high = scores[j];
				}
			}
			int s = scores[i];
			int p = percents[i];
			String n = names[i];
			scores[i] = scores[index];
			percents[i] = percents[index];
			names[i] = names[index];
			scores[index] = s;
			percents[index] = p;
			names[index] = n;
		}
	}
	
	/**
	 * @return index of the lowest score among the filled entries
	 */
	private int lowestIndex() 
	{
		int index;
		int low;
		
		// The scan stops at the first null name, so only filled slots count; starting from
		// MAX_VALUE lets the first filled entry set the minimum, and an empty table returns 0.
		index = 0;
		low = Integer.MAX_VALUE;
		for (int i = 0; i < scores.length; i++)
		{
			if (names[i] == null)
			{
				break;
			}
			if (scores[i] < low)
			{
				low = scores[i];
				index = i;
			}
		}
		return index;
	}

	/* (non-Javadoc)
	 * @see gui.Menu#drawContent(javax.microedition.lcdui.Graphics)
	 */
	protected final void drawContent(Graphics g) 
	{
		if (style == 0)
		{
			Utils.drawStringCentered("HIGH SCORES", 85, 60, g);
			Utils.drawStringRight("POS", 25, 75, g);
			Utils.drawStringPlain("NAME", 35, 75, g);
			Utils.drawStringRight("COOL", 120, 75, g);
			Utils.drawStringRight("SCORE", 160, 75, g);
			for (int i = 0; i < 10; i++)
			{
				// Rows are 8 pixels apart from y 90; all ten position numbers are drawn, but
				// names, percents and scores appear only for filled rows.
				int y = 90 + (i * 8);
				Utils.drawStringRight((i + 1) + ".", 25, y, g);
				if (i < size)
				{
					Utils.drawStringPlain(names[i], 35, y, g);
					Utils.drawStringRight(percents[i] + " %", 120, y, g);
					Utils.drawStringRight("" + scores[i], 160, y, g);
				}
			}
		}
		else
		{
			Utils.drawStringCentered("RESET HIGH SCORES?", 85, 80, g);
			for (int i = 0; i < items.length; i++)
			{
				// The choices are stacked 8 pixels apart from y 95, just below the question drawn
				// at y 80.
				int y = 75 + (i * 8) + 20;
				if (i == selected)
				{
					Utils.drawStringCenteredSelected(items[selected], 85, y, g);
				}
				else
				{
					Utils.drawStringCentered(items[i], 85, y, g);
				}
			}
		}
	}

	private void clearScores() 
	{
		// Only size changes here, but saveScores writes just the first size entries, so the saved
		// table becomes empty.
		size = 0;
		saveScores();
	}
	
	public final void loadScores()
	{
		RecordStore rs = null;
		RecordEnumeration re = null;
		try
		{
			// The table is reset before reading, and addScore sorts the records and caps them at
			// ten whatever order they arrive in.
			size = 0;
			// With create set to false, a missing store raises RecordStoreNotFoundException, which
			// is ignored and leaves the table empty.
			rs = RecordStore.openRecordStore("SCORE_RECORD_STORE", false);
			re = rs.enumerateRecords(null, null, false);
			while (re.hasNextElement())
			{
				byte[] rec = re.nextRecord();
				// Record layout: bytes 0-3 hold the score, bytes 4-7 the percent, byte 8 the name
				// length, and the name starts at byte 9.
				addScore(Utils.readInt(rec, 0), Utils.readInt(rec, 4), Utils.readAsciiString(rec, 9, rec[8]));
			}
		}
		catch (RecordStoreNotFoundException e)
		{
		}
		catch (RecordStoreFullException e)
		{
			System.out.println("JDHighScoreManager.load()\n" + e.toString());
		}
		catch (RecordStoreNotOpenException e)
		{
			System.out.println("JDHighScoreManager.load()\n" + e.toString());
		}
		catch (InvalidRecordIDException e)
		{
			System.out.println("JDHighScoreManager.load()\n" + e.toString());
		}
		catch (RecordStoreException e)
		{
			System.out.println("JDHighScoreManager.load()\n" + e.toString());
		}
		finally
		{
			// This runs on every path, so the enumeration is destroyed and the store closed even
			// after an exception.
			if (re != null)
			{
				re.destroy();
			}
			if (rs != null)
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (RecordStoreException e)
				{
					System.out.println("JDHighScoreManager.load(): finally\n" + e.toString());
				}
			}
		}
	}

	public final void saveScores()
	{
		RecordStore rs = null;
		try
		{
			// The old store is deleted first so that it ends up holding only the current entries;
			// a missing store is fine, but any other delete error skips the save.
			RecordStore.deleteRecordStore("SCORE_RECORD_STORE");
		}
		catch (RecordStoreNotFoundException e)
		{
		}
		catch (RecordStoreException e)
		{
			System.out.println("JDHighScoreManager.save(): could not delete previous info");
			System.out.println(e.toString());
			return;
		}

		try
		{
			rs = RecordStore.openRecordStore("SCORE_RECORD_STORE", true);
			for (int i = 0; i < size; i++)
			{
				// record: score (4 bytes), percent (4 bytes), name length, name
				byte[] bytes = new byte[8 + names[i].length() + 1];
				// For example, the name "ABC" gives a 12-byte record with the name in bytes 9 to
				// 11.
				Utils.storeInt(scores[i], bytes, 0);
				Utils.storeInt(percents[i], bytes, 4);
				bytes[8] = (byte)names[i].length();
				Utils.storeAsciiString(names[i], bytes, 9);
				rs.addRecord(bytes, 0, bytes.length);
			}
		}
		catch (RecordStoreNotFoundException e)
		{
			System.out.println("JDHighScoreManager.save(): could not create record store");
			System.out.println(e.toString());
		}
		catch (RecordStoreFullException e)
		{
			System.out.println("JDHighScoreManager.save(): record store full");
			System.out.println(e.toString());
		}
		catch (RecordStoreNotOpenException e)
		{
			System.out.println("JDHighScoreManager.save(): record store not open");
			System.out.println(e.toString());
		}
		catch (RecordStoreException e)
		{
			System.out.println("JDHighScoreManager.save(): could not create record store");
			System.out.println(e.toString());
		}
		finally
		{
			// rs stays null if opening failed, so only a store that was opened gets closed.
			if (rs != null)
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (RecordStoreNotOpenException rsne)
				{
				}
				catch (RecordStoreException e)
				{
					System.out.println("JDHighScoreManager.save(): could not close record store");
					System.out.println(e.toString());
				}
			}
		}
	}
}
