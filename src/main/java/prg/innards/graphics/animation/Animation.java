package prg.innards.graphics.animation;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import prg.innards.NamedGroup;
import prg.innards.iNamedObject;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.FindByPredicate;
import prg.innards.namespace.GatherAction;

/**
 * Animation object contains a hierarchy of AnimationData objects.
 *
 */
public class Animation extends NamedGroup implements Serializable
{
	
	// Each animation can be have 0 or more tracks.  
	private AnimationData tracks = new AnimationData("UNNAMED");
	
	/**
	 * Constructs an Animation object with no rotation or translation tracks
	 * with the given name.
	 * @param name the name of this node reference
	 */
	public Animation(String name)
	{
		this(name,null,null);
	}
	
	/**
	 * Constructs an Animation object with a rotation track with the given name.
	 * @param name the name of this node reference
	 * @param rot_track a QuaternionSampledData track to use as rotation
	 */
	public Animation(String name, QuaternionSampledData rot_track)
	{
		this(name,rot_track,null);
	}
	
	/**
	 * Constructs an Animation object with the given rotation and translation tracks
	 * and with the given name.
	 * @param name the name of this node reference
	 * @param rot_track a QuaternionSampledData track to use as rotation
	 * @param trans_track a Vec3SampledData track to use as translation
	 */
	public Animation(String name, QuaternionSampledData rot_track, Vec3SampledData trans_track)
	{
		super(name);
		tracks = new AnimationData(name, rot_track, trans_track);
	}
	
	/**
	 * Sets the source filename that this animation came from, if any, and allows
	 * this animation to remember where it came from.
	 * @param filename name of the file this animation came from, or <code>null</code> if unknown
	 * @return <code>this<code>
	 */
	public Animation setSourceFilename(String filename)
	{
		sourceFilename = filename;
		return this;
	}
	
	/**
	 * Returns a filename that this animation came from or <code>null</code> if unknown.
	 * @return filename or <code>null</code>
	 */
	public String getSourceFilename()
	{
		return sourceFilename;
	}
	
	// filename where this animation came from
	String sourceFilename = null;	
   
	/**
	 * Returns the AnimationData for this node.
	 * @return <code>tracks</code>
	 */
	public AnimationData getAnimationData()
	{
		return tracks;
	}
	
	
	/**
	 * Convenience method for returning the rotation interpolator
	 * associated with this Animation object.
	 */
	public QuaternionInterpolator getRotationTrack()
    {
		return tracks.getRotationTrack();
	}

	
	/**
	 * Convenience method for returning the translation interpolator
	 * associated with this Animation object.
	 */
	public Vec3Interpolator getTranslationTrack()
    {
		return tracks.getTranslationTrack();
	}
	
	/**
	 * Text form: a header line, the sample count, then one line per sample with the key, four
	 * quaternion components and, if present, three translation components, each followed by ", ".
	 * Requires a rotation track.
	 */
	public String dataToString()
	{
		StringBuffer buf = new StringBuffer();
		
		AnimationData animData = getAnimationData();
		QuaternionInterpolator rotTrack = animData.getRotationTrack();
		Vec3Interpolator transTrack = animData.getTranslationTrack();
				
		QuaternionSampledData rotData = rotTrack.getQuaternionSampledData();
		Vec3SampledData transData = null;
		
				
		String name = this.getName();
		String cs = ", ";
		String ws = " ";
		String ls = "\n";
		String cls = ",\n";

		// A node with no parent is written as ROOT_NODE. Other nodes name their parent.
		boolean isRootNode = (this.getParent() == null);
		boolean hasTranslationData = (transTrack != null);
		
		if (hasTranslationData)
		{
			transData = transTrack.getVec3SampledData();
		}
		
		if (isRootNode)
		{
			buf.append("ROOT_NODE");
			buf.append(ws);
			buf.append(name);
			buf.append(cls);
		}
		else
		{
			buf.append(name);
			buf.append(ws);
			if (hasTranslationData)
			{
				buf.append("CHILD_OF_WITH_TRANSLATION");
				buf.append(ws);
			}
			else
			{
				buf.append("CHILD_OF");
				buf.append(ws);
			}
			buf.append(this.getParent().getName());
			buf.append(cls);
		}

		int sampleCount = rotData.getNumSamples();
		buf.append(sampleCount);
		buf.append(cls);
				
		Vec3 currentVec = new Vec3();
		Quaternion currentQuat = new Quaternion();
		
		for (int sampleIndex = 0; sampleIndex < sampleCount; sampleIndex++)
		{
			buf.append(rotData.getKey(sampleIndex));
			buf.append(cs);

			rotData.getValue(sampleIndex,currentQuat);
			
			for (int i = 0; i < 4; i++)
			{
				buf.append(currentQuat.get(i));
				buf.append(cs);
			}

			// Translation is read at the same indices as rotation, so it needs at least as many
			// samples.
			if (hasTranslationData)
			{
				transData.getValue(sampleIndex,currentVec);

				for (int i = 0; i < 3; i++)
				{
					buf.append(currentVec.get(i));
					buf.append(cs);
				}
			}
			
			buf.append(ls);
		}
		
		return buf.toString();
	}
	
	/**
	 * Gathers all nodes beneath this node, including this one.
	 * This uses a greedy predicate and recursively finds the full hierarchy.
	 * @return A vector of the nodes
	 */
	public Vector getAllAnimationDataInThisTree()
	{
			
		// Accepts every node, so the result is this node plus all of its descendants.
		FindByPredicate fbp = new FindByPredicate()
		{
			public boolean is(iNamedObject no)
			{
				return true;
			}
		};
		return fbp.findAll(this);
	}
	
	public void setImmutableRecursive()
	{
		List nodes = getAllAnimationDataInThisTree();
		Iterator iter = nodes.iterator();
		while (iter.hasNext())
		{
			// Assumes every node in the tree is an Animation. Any other node type makes this cast
			// fail.
			Animation anim = (Animation)iter.next();
			anim.setImmutable(true);
		}
	}
	
	public String toString() { return getName(); }
	
	/**
	 * Uses this node's rotation track first, then its translation track, then the first
	 * interpolator found in the subtree. With no tracks anywhere, elementAt(0) throws.
	 */
	public double getDuration()
	{
		//Check this animation to see if it has ROT track
		QuaternionInterpolator qi = getRotationTrack();
		if (qi != null) return qi.getDuration();
		
		//Check this animation to see if it has TRANS track
		Vec3Interpolator vi = getTranslationTrack();
		if (vi != null) return vi.getDuration();
		
		//Check childs
		Vector allInterpolators = new GatherAction()
		{
			public void apply(iNamedObject node, Vector stack)
			{
				QuaternionInterpolator q = ((Animation)node).getRotationTrack();
				if (q != null) stack.addElement(q);
				
				Vec3Interpolator v = ((Animation)node).getTranslationTrack();
				if (v != null) stack.addElement(v);
			}
			
			
		}.gather(this);
		
		return ((Interpolator)allInterpolators.elementAt(0)).getDuration();
	}
	
	public Enumeration getInterpolators()
	{
		Vector allInterpolators = new GatherAction()
		{
			public void apply(iNamedObject node, Vector stack)
			{
				QuaternionInterpolator q = ((Animation)node).getRotationTrack();
				if (q != null) stack.addElement(q);
				
				Vec3Interpolator v = ((Animation)node).getTranslationTrack();
				if (v != null) stack.addElement(v);
			}
			
			
		}.gather(this);
		
		return allInterpolators.elements();
	}
}
