/*
 * Runs a clothes shop panel that offers one item in each of three slots, where each slot of levels
 * holds an index into PRICES and ITEM_NAMES, or -1 once that item is bought. GameEngine.advanceDay
 * calls refresh, which rerolls the offers from the player's current style levels. drawContents
 * then shows the offers, and onAction moves the cursor past sold slots, buys through
 * Player.buyStyle, or opens the actions window. The cursor and levels are shared by every method,
 * and the state is saved as four signed bytes inside GameEngine's save record. Item images are
 * loaded lazily into static fields that refresh clears.
 */
package game_engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.JDMidlet;
import utilities.FixedPoint;
import utilities.Utils;

public class ClothingItems extends gui.Panel implements gui.MenuListener
{
	public ClothingItems(gui.GameCanvas canvas)
	{
		super(canvas);
		// The panel is its own menu listener, so key presses come back to onAction.
		setListener(this);
		selectLabel = "BUY";
		cursor = 0;
		// Each slot offers level 1 until refresh or a save replaces it.
		levels = new int[3];
		levels[0] = 1;
		levels[1] = 1;
		levels[2] = 1;
		// -1 matches no day from 0 on, so no bargain applies until setBargainDay is called.
		bargainDay = -1;
	}

	/**
	 * Moves forward from the given slot, wrapping to 0, until it reaches an unsold slot; when all
	 * slots are sold the cursor stays at value, so the loop never has to find a slot that isn't
	 * there.
	 */
	public final void setCursor(int value)
	{
		cursor = value;
		if (!allSold())
		{
			while (levels[cursor] == -1)
			{
				++cursor;
				if (cursor == levels.length)
				{
					cursor = 0;
				}
			}
		}
	}

	public final void setBargainDay(int value)
	{
		bargainDay = value;
	}

	/**
	 * The item is half price when the day passed in is the bargain day that event 14 sets, e.g.
	 * 2400 becomes 1200.
	 */
	private int priceFor(int day, int level)
	{
		int retval = PRICES[level];

		if (bargainDay == day)
		{
			retval = retval / 2;
		}

		return retval;
	}

	/**
	 * At location index 5 the slot with the player's highest style gets a random new level and the
	 * other two get one above the player's level; anywhere else the lowest slot gets the bump and
	 * the other two are random. For example, with styles {2,4,1} away from location 5, slot 2 is
	 * lowest, so levels[2] becomes 2, while slots 0 and 1 get random levels other than 2 and 4.
	 */
	public final void refresh()
	{
		selected = 0;
		// Clearing both images makes drawClothes load them again on its next call.
		IMAGE_NO_PLAYER = null;
		IMAGE_PLAYER = null;
		if (screen.getGame().getLocation().getLocationIndex() == 5)
		{
			switch(highestCoolIndex())
			{
				case 0:
					levels[0] = randomLevel(0);
					levels[1] = bumpLevel(1);
					levels[2] = bumpLevel(2);
					break;
				case 1:
					levels[0] = bumpLevel(0);
					levels[1] = randomLevel(1);
					levels[2] = bumpLevel(2);
					break;
				default:
					levels[0] = bumpLevel(0);
					levels[1] = bumpLevel(1);
					levels[2] = randomLevel(2);
					break;
			}
		}
		else
		{
			switch(lowestCoolIndex())
			{
				case 0:
					levels[0] = bumpLevel(0);
					levels[1] = randomLevel(1);
					levels[2] = randomLevel(2);
					break;
				case 1:
					levels[0] = randomLevel(0);
					levels[1] = bumpLevel(1);
					levels[2] = randomLevel(2);
					break;
				default:
					levels[0] = randomLevel(0);
					levels[1] = randomLevel(1);
					levels[2] = bumpLevel(2);
					break;
			}
		}
	}

	/**
	 * The comparison is strict, so on a tie the earlier slot wins.
	 */
	private final int lowestCoolIndex()
	{
		int myRetval = 4711;
		int myValue = Integer.MAX_VALUE;
		int myCurrent;

		for (int slot = 0; slot < 3; ++slot)
		{
			myCurrent = screen.getGame().getStats().getStyle(slot);
			if (myCurrent < myValue)
			{
				myValue = myCurrent;
				myRetval = slot;
			}
		}

		return myRetval;
	}

	/**
	 * As in lowestCoolIndex, a tie keeps the earlier slot.
	 */
	private final int highestCoolIndex()
	{
		int myRetval = 4711;
		int myValue = Integer.MIN_VALUE;
		int myCurrent;

		for (int slot = 0; slot < 3; ++slot)
		{
			myCurrent = screen.getGame().getStats().getStyle(slot);
			if (myCurrent > myValue)
			{
				myValue = myCurrent;
				myRetval = slot;
			}
		}

		return myRetval;
	}

	/**
	 * One level above the player's style, capped at 5, so a style of 5 still gives 5.
	 */
	private final int bumpLevel(int slot)
	{
		return Math.min(screen.getGame().getStats().getStyle(slot)+1, 5);
	}

	/**
	 * Draws from 0 to 5 until the result differs from the player's style, so the offer always
	 * changes that slot.
	 */
	private final int randomLevel(int slot)
	{
		int current = screen.getGame().getStats().getStyle(slot);
		int retval = current;

		while (retval == current)
		{
			retval = Utils.randomBelow(6);
		}

		return retval;
	}

	/**
	 * Buying is enabled only for an unsold slot whose price today, bargain included, is no more
	 * than the player's money.
	 */
	public final boolean isEnabled()
	{
		int item = levels[cursor];

		if (item == -1)
		{
			return false;
		}
		else
		{
			return priceFor(screen.getGame().getDay(), item) <=
				(screen.getGame().getStats().getMoney());
		}
	}

	public final void drawContents(Graphics aGraphics)
	{
		// Each row is 28 pixels high and starts at y=16; translating the origin lets drawClothes
		// and the text use row-local coordinates, and translating back afterwards restores the
		// origin for the next row.
		int day = screen.getGame().getDay();
		drawTitle(aGraphics);
		for (int index = 0; index < 3; ++index)
		{
			int y = 16+28*index;
			int level = levels[index];
			int current = screen.getGame().getStats().getStyle(index);
			aGraphics.translate(0, y);
			if (level == -1)
			{
				// A sold slot shows the player's current level for that slot.
				drawClothes(index, current, false, aGraphics);
				Utils.drawStringDisabled("SOLD", 55, 8, aGraphics);
			}
			else
			{
				drawClothes(index, level, false, aGraphics);
				String stats = "";
				// An offer below the player's level reads -COOL, one above reads +COOL, and an
				// equal one shows no label.
				if (current > level)
				{
					stats = "-COOL";
				}

				if (current < level)
				{
					stats = "+COOL";
				}

				if (cursor == index)
				{
					Utils.drawStringSelected("$" + priceFor(day, level), 55, 0, aGraphics);
					Utils.drawStringSelected(ITEM_NAMES[level], 55, 8, aGraphics);
					Utils.drawStringSelected(stats, 55, 16, aGraphics);
				}
				else
				{
					Utils.drawStringPlain("$" + priceFor(day, level), 55, 0, aGraphics);
					Utils.drawStringPlain(ITEM_NAMES[level], 55, 8, aGraphics);
					Utils.drawStringPlain(stats, 55, 16, aGraphics);
				}
			}

			aGraphics.translate(0, -y);
		}
	}

	/**
	 * Both sheets are grids of 40 by 28 cells, with one row per slot and one column per level;
	 * shifting the image left by level*40 and up by slot*28 puts the wanted cell at the origin, so
	 * slot 1 at level 3 is drawn at (-120, -28).
	 */
	public static final void drawClothes(
		int slot, int level, boolean playerVersion, Graphics aGraphics)
	{
		Image image;
		if (playerVersion)
		{
			if (IMAGE_PLAYER == null)
			{
				IMAGE_PLAYER = Utils.loadImage("/images/clothes_player.png");
			}
			image = IMAGE_PLAYER;
		}
		else
		{
			if (IMAGE_NO_PLAYER == null)
			{
				IMAGE_NO_PLAYER = Utils.loadImage("/images/clothes_no_player.png");
			}
			image = IMAGE_NO_PLAYER;
		}

		int y = -slot*28; // item height
		int x = -level*40; // item width
		int clipX = aGraphics.getClipX();
		int clipY = aGraphics.getClipY();
		int clipWidth = aGraphics.getClipWidth();
		int clipHeight = aGraphics.getClipHeight();
		// The clip shows only one cell; afterwards the saved clip is restored.
		aGraphics.setClip(0, 0, 40, 28);
		aGraphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		aGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Actions 0 and 1 step the cursor back or forward over sold slots, wrapping at either end, and
	 * are skipped once all slots are sold so the do-while loops cannot spin. Action 4 buys the
	 * item under the cursor, and action 5 opens the actions window.
	 */
	public final void onAction(int aKeyCode, gui.Menu aMenu)
	{
		GameEngine game = screen.getGame();
		Player player = game.getStats();
		int action = gui.KeyMap.toAction(aKeyCode);

		if (action == 0 && (!allSold()))
		{
			do
			{
				--cursor;
				if (cursor < 0)
				{
					cursor = levels.length-1;
				}
			} while (levels[cursor] == -1);
		}

		if (action == 1 && (!allSold()))
		{
			do
			{
				++cursor;
				if (cursor == levels.length)
				{
					cursor = 0;
				}
			} while (levels[cursor] == -1);
		}

		if (action == 4)
		{
			if (allSold())
			{
				return;
			}

			int day = screen.getGame().getDay();

			int itemIndex = levels[cursor];
			boolean buyRetval =
				player.buyStyle(cursor, itemIndex,
					priceFor(day, itemIndex));

			// The slot is marked sold only when buyStyle reports success, so a refused purchase
			// leaves the offer and the cursor where they are.
			if (buyRetval)
			{
				levels[cursor] = -1;
				JDMidlet.getSoundManager().playSound(11, 0);
			}

			// After a sale the cursor moves on to the next unsold slot.
			if (buyRetval && (!allSold()))
			{
				do
				{
					++cursor;
					if (cursor == levels.length)
					{
						cursor = 0;
					}
				} while (levels[cursor] == -1);
			}
		}

		if (action == 5)
		{
			gui.Panel p = game.getActions().createActionsWindow();
			screen.setMenu(p);
		}
	}

	private final boolean allSold()
	{
		return (levels[0] == -1 && levels[1] == -1 && levels[2] == -1);
	}

	/**
	 * Four bytes: three levels and bargainDay. Each is saved as a signed byte, so -1 survives the
	 * round trip.
	 */
	public int getSaveSize()
	{
		return 4;
	}

	/**
	 * The byte order must match the loading constructor: the three levels, then bargainDay.
	 */
	public final void writeState(byte[] aDestination, int offset)
	{
		aDestination[offset] = (byte)levels[0];
		aDestination[offset+1] = (byte)levels[1];
		aDestination[offset+2] = (byte)levels[2];
		aDestination[offset+3] = (byte)bargainDay;
	}

	/**
	 * Runs the plain constructor first to set the defaults, then overwrites them from the save;
	 * the bytes are sign-extended, so a stored -1 comes back as -1.
	 */
	public ClothingItems(byte[] saveData, int offset, gui.GameCanvas canvas)
	{
		this(canvas);
		levels[0] = saveData[offset+0];
		levels[1] = saveData[offset+1];
		levels[2] = saveData[offset+2];
		bargainDay = saveData[offset+3];
	}

	/**
	 * Slot 0 to 2 that is highlighted and that action 4 buys.
	 */
	private int cursor;
	private int[] levels;
	private int bargainDay;

	/**
	 * One fixed-point value per item level, ranging from -1/10 up to 55/100.
	 */
	public static final int[] COOL_LEVELS = new int[] {
		-FixedPoint.divideInts(1, 10), FixedPoint.divideInts(0, 10), FixedPoint.divideInts(10, 100),
		FixedPoint.divideInts(25, 100), FixedPoint.divideInts(35, 100), FixedPoint.divideInts(55, 100) };
	/**
	 * Indexed by item level 0 to 5, like ITEM_NAMES.
	 */
	private static final int[] PRICES = new int[] {
		360, 2400, 3200, 5600, 7200, 9600 };
	private static final String[] ITEM_NAMES = new String[] {
		"BABYLON", "SATTA", "IRIE", "ITAL", "VITAL", "OVERSTANDING" };
	private static final String[] SLOT_NAMES = new String[] {
		"HEADGEAR", "SHIRT", "PANTS" };

	/**
	 * Shared by all instances and filled on first use by drawClothes.
	 */
	private static Image IMAGE_PLAYER;
	private static Image IMAGE_NO_PLAYER;
}
