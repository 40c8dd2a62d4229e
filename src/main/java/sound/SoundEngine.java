/*
 * Plays one of twelve fixed tone sequences at its own volume, and saves and loads an on/off flag
 * in its own record store. playSound stops any tune already playing and creates a new player for
 * each call, so one reference is held at a time. release frees that player, while stop only halts
 * it. saveOptions deletes the store and writes one single-byte record, and loadOptions reads back
 * the first record.
 */
package sound;

import com.nokia.mid.sound.Sound;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SoundEngine

{
	/**
	 * Each row is passed unchanged to the player as tone data; the row index is the melody number
	 * given to playSound and matches the same position in gains.
	 */
	public final byte[][] melodies = {
			
			{2, 74, 58, 64, 4, 0, 27, 28, -126, 116, 39, 66, -12, 39, 66, -12, 33, 2, 116, 47, 66, 16, 39, 66, -12, 0},
			{2, 74, 58, 64, 4, 0, 9, 28, -126, 52, 34, -48, 0},
			{2, 74, 58, 64, 4, 0, 13, 28, -126, -20, 32, -62, 20, 34, -48, 0},
			{2, 74, 58, 64, 4, 0, 31, 28, -125, -108, 73, 26, 18, -95, 58, 20, -95, 90, 22, -95, 122, 24, -95, -102, 26, -95, -70, 0, 0},
			{2, 74, 58, 64, 4, 0, 7, 28, -126, -83, 0},
			{2, 74, 58, 64, 4, 0, 29, 28, -125, -108, 55, 67, 84, 51, 67, 20, 47, 66, -44, 43, 66, -108, 39, 66, 84, 35, 64, 0},
			{2, 74, 58, 64, 4, 0, 7, 28, -125, 45, 0},
			{2, 74, 58, 64, 4, 0, 11, 28, -126, 48, 49, 82, -51, 0},
			{2, 74, 58, 64, 4, 0, 29, 28, -125, 116, 55, 67, 112, 73, 58, 19, -95, 56, 22, -95, 106, 22, -127, -70, 27, -96, 0},
			{2, 74, 58, 64, 4, 0, 13, 28, -126, -48, 37, 2, -48, 37, 0, 0},
			{2, 74, 58, 64, 4, 0, 15, 28, -125, 84, 73, 58, 23, -95, -86, 0, 0},
			{2, 74, 58, 64, 4, 0, 29, 28, -126, -44, 47, 67, 20, 51, 67, 84, 55, 67, -108, 55, 67, 84, 51, 67, 20, 47, 64, 0}
			};

	/**
	 * Volume per melody as a percentage; playSound scales it to 0..255, e.g. 80 gives 80*255/100 =
	 * 204.
	 */
	private static final int[] gains = { 100, 80, 85, 60, 80, 80, 40, 60, 75, 80, 70, 80 };
	
	/**
	 * While false, playSound returns at once; saveOptions and loadOptions store and restore this
	 * flag.
	 */
	private boolean enabled;
	private Sound player;
	
	public SoundEngine()
	{
		enabled = true;
	}
	
	public void setEnabled(boolean e)
	{
		enabled = e;
	}

	public void playSound(int index, int repeat)
	{
		if (!enabled) return;
		try
		{
			// The running tune is stopped before its reference is replaced, so a new sound cuts
			// off the previous one.
			if (player != null)
			{
				player.stop();
				player = null;
			}
			// An IllegalArgumentException from building or playing the sound is swallowed, so that
			// melody is simply silent.
			player = new Sound(melodies[index], Sound.FORMAT_TONE);
			player.setGain(gains[index]*255/100);
			// The argument 1 plays the tune once.
			player.play(1);
		}
		catch (IllegalArgumentException e)
		{
		}
	}
	
	/**
	 * Gives the player back and drops it, so the next tune starts on a new one.
	 */
	public void release()
	{
		if (player != null)
		{
			player.release();
			player = null;
		}
	}

	/**
	 * Stops the tune that is playing.
	 */
	public final void stop() {
		if (player != null)
		{
			player.stop();
		}
	}
	
	public final void saveOptions()
	{
		RecordStore rs = null;
		try
		{
			// Deleting first leaves exactly one options record after the save; a missing store is
			// fine, but any other delete error skips the save.
			RecordStore.deleteRecordStore("SOUND_OPTIONS");
		}
		catch (RecordStoreNotFoundException e)
		{
		}
		catch (RecordStoreException e)
		{
			System.out.println("SoundEngine.save()\n" + e.toString());
			return;
		}
		try
		{
			rs = RecordStore.openRecordStore("SOUND_OPTIONS", true);
			byte[] rec = new byte[1];
			// Enabled is stored as 1 and disabled as 0.
			rec[0] = (byte)(enabled ? 1 : 0);
			rs.addRecord(rec, 0, rec.length);
		}
		catch (RecordStoreFullException e)
		{
			System.out.println("SoundEngine.save()\n" + e.toString());
		}
		catch (RecordStoreNotFoundException e)
		{
			System.out.println("SoundEngine.save()\n" + e.toString());
		}
		catch (RecordStoreNotOpenException e)
		{
			System.out.println("SoundEngine.save()\n" + e.toString());
		}
		catch (RecordStoreException e)
		{
			System.out.println("SoundEngine.save()\n" + e.toString());
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (RecordStoreNotOpenException e)
				{
				}
				catch (RecordStoreException e)
				{
					System.out.println("SoundEngine.save(): finally\n" + e.toString());
				}
			}
		}
	}
	
	public final void loadOptions()
	{
		RecordStore rs = null;
		RecordEnumeration re = null;
		try
		{
			// If no store exists yet, the exception is ignored and enabled keeps its current
			// value, which is true after construction.
			rs = RecordStore.openRecordStore("SOUND_OPTIONS", false);
			re = rs.enumerateRecords(null, null, false);
			if (re.hasNextElement())
			{
				byte[] r = re.nextRecord();
				// Only the first record is read, and any non-zero byte counts as enabled.
				enabled = (r[0] != 0);
			}
		}
		catch (RecordStoreNotFoundException e)
		{
		}
		catch (RecordStoreException e)
		{
			System.out.println("SoundEngine.load()\n" + e.toString());
		}
		finally
		{
			// The enumeration and the store are released on every path, including after an
			// exception.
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
					System.out.println("SoundEngine.load(): finally\n" + e.toString());
				}
			}
		}
	}
}
