/*
 * Models a price that moves from day to day as a fixed-point wave around a base value, with random
 * jitter, and is doubled while the day is inside a set window. The constructor and update store
 * the whole-number price in current. To get it, computeValue adds the seed to the day to form the
 * phase, picks a sine, square or triangle shape by waveKind, then adds the base value and the
 * jitter. setWindow sets the window, and calling update on its start day restarts the phase at
 * zero. The nine int fields are saved as 36 bytes in declaration order.
 */
package game_engine;

import utilities.FixedPoint;
import utilities.Utils;

public class Crop
{
	/**
	 * Every argument except aWaveKind is fixed point. The seed is a random whole day count from 0
	 * to the period, which gives a random starting phase, and update(0) fills current straight
	 * away.
	 */
	public Crop(int aBaseValue, int anAmplitude, int aPeriod, int aJitterRange,
		int aWaveKind)
	{
		baseValue = aBaseValue;
		amplitude = anAmplitude;
		period = aPeriod;
		jitterRange = aJitterRange;
		waveKind = aWaveKind;
		// With both ends at -1, isActive is false for any day from 0 on, because endTime > date
		// fails.
		startTime = -1;
		endTime = -1;
		seed = Utils.randomBelow(FixedPoint.toInt(period)+1);
		update(0);
	}

	/**
	 * The four factories differ only in scale; oak, for example, swings 455 either side of 1137
	 * over a 5-day period with up to 30 jitter.
	 */
	public static final Crop createOak(int aWaveKind)
	{
		return new Crop(FixedPoint.toFixed(1137), FixedPoint.toFixed(455),
			FixedPoint.toFixed(5), FixedPoint.toFixed(30), aWaveKind);
	}

	public static final Crop createPine(int aWaveKind)
	{
		return new Crop(FixedPoint.toFixed(401), FixedPoint.toFixed(161),
			FixedPoint.toFixed(4), FixedPoint.toFixed(15), aWaveKind);
	}

	public static final Crop createBirch(int aWaveKind)
	{
		return new Crop(FixedPoint.toFixed(142), FixedPoint.toFixed(57),
			FixedPoint.toFixed(3), FixedPoint.toFixed(7), aWaveKind);
	}

	public static final Crop createWillow(int aWaveKind)
	{
		return new Crop(FixedPoint.toFixed(50), FixedPoint.toFixed(20),
			FixedPoint.toFixed(3), FixedPoint.toFixed(5), aWaveKind);
	}

	public final void update(int date)
	{
		// On the window's first day the seed becomes -date, so the phase day+seed is 0 and the
		// wave starts over; a startTime of 12 gives a seed of -12.
		if (date == startTime)
		{
			seed = -date;
		}

		current = FixedPoint.toInt(computeValue(date));
	}

	public final boolean isActive(int date)
	{
		return ((startTime <= date) && (endTime > date));
	}

	/**
	 * True only for days before the window starts.
	 */
	public final boolean isPending(int date)
	{
		return ((startTime > date) && (endTime > date));
	}

	public final void setWindow(int aStartTime, int anEndTime)
	{
		startTime = aStartTime;
		endTime = anEndTime;
	}

	public final int getCurrent()
	{
		return current;
	}

	private final int computeValue(int day)
	{
		int retval = 0;
		int phase =
			FixedPoint.toFixed(day) +
			FixedPoint.toFixed(seed);

		if (waveKind == 0)
		{
			retval = sineWave(phase);
		}
		else if (waveKind == 1)
		{
			retval = squareWave(phase);
		}
		else
		{
			retval = triangleWave(phase);
		}

		retval += baseValue;
		retval += jitter();

		if (isActive(day))
		{
			// HOT_FACTOR is 2.0, so active crops are valued at twice their normal price.
			retval = FixedPoint.multiply(retval, HOT_FACTOR);
		}

		return retval;
	}

	/**
	 * Reduces the phase into one period by repeated subtraction, then maps it onto 0 to 2 pi as
	 * x/period*2pi before taking the sine and scaling by amplitude; a quarter period gives
	 * sin(pi/2), so the result is the full amplitude.
	 */
	private final int sineWave(int x)
	{
		int retval;

		while (x >= period)
		{
			x -= period;
		}

		// 205887 is pi in fixed point
		retval = FixedPoint.multiply(FixedPoint.divide(x, period),
			FixedPoint.multiply(205887, FixedPoint.toFixed(2)));
		retval = FixedPoint.sin(retval);
		retval = FixedPoint.multiply(retval, amplitude);

		return retval;
	}

	/**
	 * Gives +amplitude in the first half of the period and -amplitude in the second.
	 */
	private final int squareWave(int x)
	{
		int retval;

		while (x >= period)
		{
			x -= period;
		}

		if (x < (FixedPoint.divide(period, FixedPoint.toFixed(2))))
		{
			retval = amplitude;
		}
		else
		{
			retval = -amplitude;
		}

		return retval;
	}

	/**
	 * Uses a slope of 4*amplitude/period. In the first half the value is -slope*(x - period/4),
	 * falling from +amplitude at 0 to -amplitude at the half; in the second half it is slope*(x -
	 * 3*period/4), rising back to +amplitude at the end of the period.
	 */
	private final int triangleWave(int x)
	{
		int retval;
		int slope;
		int halfPeriod;
		int offset;

		while (x >= period)
		{
			x -= period;
		}

		int four = FixedPoint.toFixed(4);
		slope = FixedPoint.multiply(amplitude, four);
		halfPeriod = FixedPoint.divide(period, FixedPoint.toFixed(2));
		retval = FixedPoint.divide(slope, period);
		offset = FixedPoint.divide(period, four);

		if (x < halfPeriod)
		{
			retval = -retval;
		}
		else
		{
			offset = halfPeriod + offset;
		}

		retval = FixedPoint.multiply(x-offset, retval);

		return retval;
	}

	/**
	 * A whole number from 0 to jitterRange in fixed point, negated when the random bit is 1.
	 */
	private final int jitter()
	{
		int retval = FixedPoint.toFixed(Utils.randomBelow(
			FixedPoint.toInt(jitterRange)+1));
		boolean negative = Utils.randomBelow(2) > 0;

		if (negative)
		{
			retval = -retval;
		}

		return retval;
	}

	public int getSaveSize()
	{
		return 4*9;
	}

	public final void writeState(byte[] aDestination, int offset)
	{
		Utils.storeInt(baseValue, aDestination, offset+0*4);
		Utils.storeInt(amplitude, aDestination, offset+1*4);
		Utils.storeInt(period, aDestination, offset+2*4);
		Utils.storeInt(jitterRange, aDestination, offset+3*4);
		Utils.storeInt(waveKind, aDestination, offset+4*4);
		Utils.storeInt(current, aDestination, offset+5*4);
		Utils.storeInt(startTime, aDestination, offset+6*4);
		Utils.storeInt(endTime, aDestination, offset+7*4);
		Utils.storeInt(seed, aDestination, offset+8*4);
	}

	/**
	 * Reads the fields at the same offsets writeState uses; current comes from the save rather
	 * than being recomputed, so no new jitter is drawn on load.
	 */
	public Crop(byte[] saveData, int offset)
	{
		baseValue = Utils.readInt(saveData, offset+0*4);
		amplitude = Utils.readInt(saveData, offset+1*4);
		period = Utils.readInt(saveData, offset+2*4);
		jitterRange = Utils.readInt(saveData, offset+3*4);
		waveKind = Utils.readInt(saveData, offset+4*4);
		current = Utils.readInt(saveData, offset+5*4);
		startTime = Utils.readInt(saveData, offset+6*4);
		endTime = Utils.readInt(saveData, offset+7*4);
		seed = Utils.readInt(saveData, offset+8*4);
	}

	private int baseValue;
	private int amplitude;
	private int period;
	private int jitterRange;
	private int waveKind;
	private int current;
	private int startTime;
	private int endTime;
	private int seed;

	private static final int HOT_FACTOR = FixedPoint.toFixed(2);
}
