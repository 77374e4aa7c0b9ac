package prg.innards.graphics.animation;

import java.io.Serializable;

/**
 * Keys (times, or any other sorted values) in ascending order. Subclasses keep one value per key.
 */
public class MonotonicSampledData implements Serializable
{
	protected double[] keys;

	/**
	 * @param keys ascending keys, kept as given (not copied)
	 */
	public MonotonicSampledData(double[] keys)
	{
		this.keys = keys;
	}

	public double getFirstKey()
	{
		return keys[0];
	}

	public double getLastKey()
	{
		return keys[keys.length - 1];
	}

	public double getKey(int i)
	{
		return keys[i];
	}

	public int getNumSamples()
	{
		return keys.length;
	}

	public int getLastIndex()
	{
		return keys.length - 1;
	}

	/**
	 * @return the last key minus the first
	 */
	public double getDuration()
	{
		return getLastKey() - getFirstKey();
	}

	/**
	 * @return whether t lies within [first key, last key]
	 */
	public boolean isKeyInRange(double t)
	{
		return t >= getFirstKey() && t <= getLastKey();
	}

	/**
	 * Finds the key at or to the left of t.
	 * 
	 * @return the largest index i with key i &lt;= t, or -1 when t is before the first key
	 */
	public int getLeftIndex(double t)
	{
		int low = 0;
		int high = keys.length - 1;
		if (keys.length == 0 || t < keys[0]) return -1;
		// keys[low] <= t holds throughout; the answer lies in [low, high]
		while (low < high)
		{
			int mid = (low + high + 1) >>> 1;
			if (keys[mid] <= t)
				low = mid;
			else
				high = mid - 1;
		}
		return low;
	}
}
