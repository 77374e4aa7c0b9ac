package prg.innards.graphics.animation;

import java.io.Serializable;

import prg.innards.NamedObject;

/**
 * AnimationData object contains the tracks (MonotonicSampledData) that represent
 * the animation on a given node at that node.
 *
 */
public class AnimationData extends NamedObject implements Serializable
{
	// Each animation can be have 0 or more tracks.
	private QuaternionInterpolator rotation_track;
	private Vec3Interpolator translation_track;
	
	/**
	 * Constructs an AnimationData object with no rotation or translation tracks
	 * with the given name.
	 * @param name the name of this node reference
	 */
	public AnimationData(String name)
	{
		this(name,null,null);
	}
	
	/**
	 * Constructs an AnimationData object with a rotation track with the given name.
	 * @param name the name of this node reference
	 * @param rot_track a QuaternionSampledData representing rotation
	 */
	public AnimationData(String name, QuaternionSampledData rot_track)
	{
		this(name,rot_track,null);
	}
	
	/**
	 * Constructs an AnimationData object with the given rotation and translation tracks
	 * and with the given name.
	 * @param name the name of this node reference
	 * @param rot_track a QuaternionSampledData representing rotation
	 * @param trans_track a Vec3SampledData representing translation
	 */
	public AnimationData(String name, QuaternionSampledData rot_track, Vec3SampledData trans_track)
	{
		super(name);
		
		// Rotation samples get a slerp interpolator named name + ".rotation", and translation
		// samples a linear one named name + ".position". A null input leaves that track null, and
		// its getter returns null.
		if (rot_track != null)
		{
			rotation_track = new QuaternionSlerpInterpolator(getName()+".rotation",rot_track);
		}
		
		else
		{
			rotation_track = null;
		}
		
		if (trans_track != null)
		{
			translation_track = new Vec3LinearInterpolator(getName()+".position",trans_track);
		}
		
		else
		{
			translation_track = null;
		}
	}
	
	/**
	 * Convenience method for returning the rotation interpolator
	 * associated with this AnimationData object.
	 */
	public QuaternionInterpolator getRotationTrack()
    {
		return rotation_track;
	}
	
	/**
	 * Convenience method for returning the translation interpolator
	 * associated with this AnimationData object.
	 */
	public Vec3Interpolator getTranslationTrack()
    {
		return translation_track;
	}
    
    /**
     * Returns <code>true</code> if this animationdata exhibits
     * a rotation track, and <code>false</code> otherwise.
     */
    public boolean rotationTrackExists()
    {
    	if (rotation_track != null)
    	{
    		return true;
    	}
    	return false;
    }
    
    /**
     * Returns <code>true</code> if this animationdata exhibits
     * a translation track, and <code>false</code> otherwise.
     */
    public boolean translationTrackExists()
    {
    	if (translation_track != null)
    	{
    		return true;
    	}
    	return false;
    }
    
	}
