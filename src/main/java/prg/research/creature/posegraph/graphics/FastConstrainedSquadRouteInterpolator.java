/*
 * Extends squad playback with a vertical correction of a separate root transform, so labeled end
 * effectors follow their recorded positions. addEndEffector registers effector labels and the
 * transforms found for them. execute lets the parent interpolate rotations, then compares each
 * effector's world position with the position blended between the two bracketing poses. It then
 * shifts the dummy root along z by a weighted average of the differences.
 */
package prg.research.creature.posegraph.graphics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import prg.innards.graphics.Base;
import prg.innards.math.linalg.QuatVecCoordinateFrame;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.FindByName;
import prg.research.creature.posegraph.base.Graph;

public class FastConstrainedSquadRouteInterpolator extends FastSquadRouteInterpolator
{
	/**
	 * effectors and transforms are parallel lists, entry i of one matching entry i of the other;
	 * dummyroot is whichever was passed last with a new label.
	 */
	Vector effectors = new Vector();
	List transforms = new ArrayList();
	public Base.iTransform dummyroot;

	public void addEndEffector(Base.iTransform pathroot, Base.iTransform dummyroot, String effectorLabel)
	{
		if (effectors.contains(effectorLabel) == false)
		{
			this.effectors.add(effectorLabel);
			this.dummyroot = dummyroot;
			this.transforms.add((Base.iTransform) FindByName.findFirst(effectorLabel, pathroot));
		}
	}

	public Object execute(float currentTime)
	{
		// bracket runs first so fromNode, toNode and the times match currentTime before alpha and
		// the poses are read; startTime 0, fromTime 1, toTime 3 and currentTime 2 give alpha 0.5.
		this.bracket(currentTime);
		float alpha = (float) ((currentTime - this.startTime - this.fromTime) / 
				(this.toTime - this.fromTime)); 
		Graph.Node beforefromNode = this.fromNode;
		Graph.Node beforetoNode = this.toNode;
		BodyPose closePose = (BodyPose)this.fromNode.getPayload();
		BodyPose farPose = (BodyPose)this.toNode.getPayload();
		Object ret = super.execute(currentTime);
		//compute effector
		{
			if (this.effectors.size() > 0)
			{
				if (alpha > 1)
				{
					alpha = 1;
				}
				if (alpha < 0)
				{
					alpha = 0;
				}
				// NaN fails both comparisons above, so it is caught here and treated as the end of
				// the segment.
				if (Double.isNaN(alpha))
					alpha = 1;
				if (Double.isInfinite(alpha))
					alpha = 1;

				Iterator effectorIterator = effectors.iterator();
				Iterator transformIterator = transforms.iterator();
				QuatVecCoordinateFrame frame = new QuatVecCoordinateFrame();
				Vec3 blend1 = new Vec3();
				Vec3 blend2 = new Vec3();
				Vec3 actual = new Vec3();
				Vec3 desired = new Vec3();
				Vec3 accumulated = new Vec3();
				double weightAccumulated = 0;
				while (effectorIterator.hasNext())
				{
					String name = (String) effectorIterator.next();
					Base.iTransform path = (Base.iTransform) transformIterator.next();
					path.getLocalToWorld(frame);
					closePose.getLabeledEffector(name, blend1);
					farPose.getLabeledEffector(name, blend2);
					frame.getOrigin(actual);
						Vec3.lerp(blend1, blend2, alpha, desired);
						Vec3.sub(desired, actual, actual);
						// After the subtraction, actual holds desired minus actual, and only its z
						// is kept. Each effector weighs 1/(10+|desired z|): errors 0.2 at z 0 and
						// 0.4 at z 10 weigh 0.1 and 0.05, giving (0.02+0.02)/0.15 ≈ 0.267.
						double weight = 1/((float)10 + Math.abs(desired.z()));
						actual.scale((float)weight);
						weightAccumulated += weight;
						actual.set(0, 0.0f);
						actual.set(1, 0.0f);
						Vec3.add(actual, accumulated, accumulated);
					}
					// The averaged shift is added to dummyroot's current translation, so
					// corrections add up over successive calls instead of replacing one another.
					if (weightAccumulated != 0.0)
					{
						accumulated.scale((float) (1 / weightAccumulated));
						Vec3 was = new Vec3();
						this.dummyroot.getCurrentTranslation(was);
						Vec3.add(was, accumulated, was);
						dummyroot.setTranslation(was);
					}
					return ret;
				}
			}
		return ret;
	}	
}
