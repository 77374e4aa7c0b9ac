package prg.innards.graphics.animation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import prg.innards.graphics.Base;
import prg.innards.graphics.basic.BasicFrameTransform;
import prg.innards.iNamedObject;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.BaseTraversalAction;

/**
 * Copies hierarchies of transforms and poses one hierarchy after another, joint by joint, matching
 * joints by name.
 */
public class HierarchyUtils
{
	/**
	 * Makes a new hierarchy of the same shape as the one under root: a BasicFrameTransform for
	 * every transform, with its name and its current rotation and translation.
	 * 
	 * @return the root of the copy, which has no parent
	 */
	static public Base.iTransform copyHierarchy(Base.iTransform root)
	{
		BasicFrameTransform copy = new BasicFrameTransform(root.getName(), root.getCurrentRotation(null),
				root.getCurrentTranslation(null));
		for (int i = 0; i < root.getNumChildren(); i++)
		{
			iNamedObject child = root.getChild(i);
			if (child instanceof Base.iTransform) copy.addChild(copyHierarchy((Base.iTransform) child));
		}
		return copy;
	}

	/**
	 * Moves every joint under dest toward the pose of the joint of the same name under src, by
	 * weight: 0 leaves dest as it is and 1 gives it the pose of src. Joints of dest with no
	 * namesake in src are left alone.
	 */
	static public void setHierarchyPositions(Base.iTransform dest, Base.iTransform src, float weight)
	{
		setHierarchyPositions(dest, src, null, weight);
	}

	/**
	 * As {@link #setHierarchyPositions(Base.iTransform, Base.iTransform, float)}, for the joints
	 * with the given names only (all joints when names is null).
	 */
	static public void setHierarchyPositions(Base.iTransform dest, Base.iTransform src, String[] names, float weight)
	{
		final Map<String, Base.iTransform> sources = transformsByName(src);
		if (names != null) sources.keySet().retainAll(Arrays.asList(names));

		final Quaternion q = new Quaternion();
		final Vec3 v = new Vec3();
		for (Map.Entry<String, Base.iTransform> e : transformsByName(dest).entrySet())
		{
			Base.iTransform from = sources.get(e.getKey());
			if (from == null) continue;
			Base.iTransform to = e.getValue();
			to.blendRotation(from.getCurrentRotation(q), weight);
			to.blendTranslation(from.getCurrentTranslation(v), weight);
		}
	}

	/**
	 * The transforms of the hierarchy under root by name; where a name is used twice, the first in
	 * depth-first order.
	 */
	static private Map<String, Base.iTransform> transformsByName(Base.iTransform root)
	{
		final Map<String, Base.iTransform> found = new HashMap<String, Base.iTransform>();
		new BaseTraversalAction()
		{
			protected boolean actionImplementation(iNamedObject node)
			{
				if (node instanceof Base.iTransform && !found.containsKey(node.getName()))
					found.put(node.getName(), (Base.iTransform) node);
				return true;
			}
		}.applyAction(root);
		return found;
	}
}
