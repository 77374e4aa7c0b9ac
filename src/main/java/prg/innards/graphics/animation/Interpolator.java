package prg.innards.graphics.animation;

/**
 * A track of an animation: values over time, from its first key to its last.
 */
public interface Interpolator
{
	/**
	 * @return the time from the first key to the last
	 */
	public double getDuration();
}
