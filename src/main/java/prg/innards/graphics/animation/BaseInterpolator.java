package prg.innards.graphics.animation;

import prg.innards.NamedObject;

public abstract class BaseInterpolator extends NamedObject
{
	public BaseInterpolator(String name)
	{
		super(name);
	}

	/**
	 * Returns the normalized fraction between the two given keys left_key and right_key at which desired_key is found.
	 */
	protected float getFractionBetweenTwoKeys(double left_key, double right_key, double desired_key)
    {
		// Example: keys 2 and 4 with desired 3 give 0.5. Keys outside the pair give values outside
		// 0..1, and equal keys divide by zero.
		return (float)((desired_key-left_key)/(right_key-left_key));
	}
	
    /**
     * Returns the duration, or difference between first and last key
     * @return duration
     */
    public double getDuration()
    {
    	return getKeyData().getDuration();
    }

    /**
     * Returns true if the given key is within the interval [first_key,last_key]
     * @return true if key is valid
     */
    public boolean isKeyInRange(double t)
    {
    	return getKeyData().isKeyInRange(t);
    }

    /**
     * Returns the first key in this interpolator
     * @return first_key
     */
    public double getFirstKey()
    {
    	return getKeyData().getFirstKey();
    }
    
    /**
     * Returns the last key in this interpolator
     * @return last_key
     */
    public double getLastKey()
    {
    	return getKeyData().getLastKey();
    }

    /**
     * All duration and range queries above delegate to the sampled data returned here.
     */
    protected abstract MonotonicSampledData getKeyData();
	
}
