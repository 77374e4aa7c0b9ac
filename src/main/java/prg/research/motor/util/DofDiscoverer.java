package prg.research.motor.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import prg.innards.appcore.ResourceLocator;
import prg.innards.graphics.Base.iTransform;
import prg.innards.graphics.animation.Animation;
import prg.innards.graphics.filereaders.indirecty.IndirectyLoader;
import prg.innards.iNamedObject;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.BaseTraversalAction;
import prg.innards.namespace.FindByName;
import prg.innards.namespace.loaders.LoaderRegistry;
import prg.innards.util.log.Log;

/**
 * this object takes an animation and populate a list of DOFs,
 * where each DOF implies an axis in the space of S(O(3)) or T(R3).
 * these can be used to determine the DOFs of an armature for 
 * future manual configuration.
 * 
 * the method:
 * set up iterate through the animation frames,
 * looking for where each object(in the animation) moves.  When
 * an object moves, collect all the animation objects which also move.
 * when it is determined that the motion is over, finish the DOF.
 * 
 * during the DOF process, sub-dofs are created to test against different
 * motions.  The subDOF which has the largest extent is chosen as representative
 * of the multi dof motion
 * 
 * each DOF stores the minimum and maximum extents of world space rotation/translation
 * along its defining axis or ray.
 *  
 */
public class DofDiscoverer 
{
	/**
	 * compared with Quaternion.distAngular, both for detecting motion and for finding the axis.
	 */
	public float MIN_SIG_ROT = 0.0012f; 
	/**
	 * compared with distance in translation track units, both for detecting motion and for finding
	 * the ray.
	 */
	public float MIN_SIG_TRANS = 0.001f; 
	
	//OKAY for stepping through frames we 
	//want t not to ask if it is moving from two 
	//places next to each other, i seem to need 
	//to step for a few frames to qualify as moving...not sure 
	//exactly why...
	public float FRAME_INCREMENT = 1.0f/30.0f;
	
	
	protected MultiDOF currentDOF;
	//current time in the animation
	protected float time;
	//the discovered dofs
	protected List dofs = new LinkedList();
	//animation-objects which are moving in this pass
	protected Set currentlyMoving = new HashSet();
	
	public static final int desiredSamples = 10;
	
	/**
	 * get a dof by name.  returns null if no such dof.
	 * @param name
	 * @return
	 */
	public MultiDOF getDOFNamed (String name)
	{
		// names come from the animation names, so with duplicates the first in discovery order is
		// returned.
		for (Iterator i = dofs.iterator(); i.hasNext();)
		{
			MultiDOF dof = (MultiDOF) i.next();
			if (dof.getName().equals(name))
				return dof;
		}
		
		return null;
	}
	
	public List getDOFs ()
	{
		// the live list, not a copy.
		return dofs;
	}
	
	/**
	 * create an instance of this and go visit all parts that move,
	 * do the registration and create the DOFs.
	 * 
	 * @param calibrationAnimation the animation which moves all parts,
	 * as long as it is known that the parts that move will be discovered
	 * from this, this might just be the first animation in the set contained in any given library.
	 * 
	 * @param root the root to which the animations are attached
	 */
	public DofDiscoverer (String calibrationAnimation, iTransform root)
	{
		//load the animation
		Animation animationRoot = null;
		IndirectyLoader.registerWithRegistry();
		try
		{
			animationRoot = (Animation) LoaderRegistry.load(ResourceLocator.getPathForResource(calibrationAnimation));
		}
		catch (Exception ex)
		{
			Log.println("could not load animation:\""+calibrationAnimation+"\"...");
			ex.printStackTrace();
			throw new RuntimeException("could not load animation:\""+calibrationAnimation+"\"", ex);
		}
		
		//step through the animation frame by frame, looking ahead
		//a few frames to decide whether anything is moving
		float length = (float) animationRoot.getDuration();
		Traverser t = new Traverser();
		int timer = 0;
		
		// the traverser compares each frame with the one three increments later, so the loop stops
		// three increments before the end to keep that look-ahead inside the animation; at 1/30
		// that is 0.1 seconds early, and the tiny epsilon keeps accumulated float error in time
		// from allowing one extra pass.
		while (time < length - FRAME_INCREMENT*3.f - 0.00000001f)
		{
			// the traverser only ever sets this to true, so it must be cleared before each pass.
			movedThisTime = false;
			t.applyAction(animationRoot);
			
			//if it moved a new trajectory starts if necessary...
			if (movedThisTime && currentDOF == null)
			{
				currentDOF = new MultiDOF(time);
				// a started DOF survives two still passes and only finishes on the third
				// consecutive still pass, so short pauses stay inside one motion; a pass that
				// moves again does not reset the timer.
				timer = 2;
			}
			//if it stopping moving then the old trajectory ends
			else if (!movedThisTime && currentDOF != null)
			{
				//if the timer is on, just run through the 
				//dof creation but don't finish...
				if (timer > 0)
					timer--;
				//okay okay okay, finish this one
				else
				{
					currentDOF.finish(time, currentlyMoving, root);
					dofs.add(currentDOF);
					
					Log.println("finished DOF "+currentDOF.getName()+" with axis "+currentDOF.getAxis()+" or ray:"+currentDOF.getRay());
					currentDOF=null;
					// cleared so the next DOF only collects animations moving during its own span.
					currentlyMoving.clear();
				}
			}	
			
			time += FRAME_INCREMENT;
		}		
		
		//a motion still open at the end of the animation is finished here
		if (currentDOF != null)
		{
			currentDOF.finish(time, currentlyMoving, root);
			dofs.add(currentDOF);
			currentDOF = null;
			currentlyMoving.clear();
		}
		
	}

	/**
	 * placeholder for a debug visualization of the discovered dofs;
	 * currently does nothing.
	 */
	public void makeDebugWindow ()
	{
	}
	
	/**
	 * a group of co-located subdofs which moved together.
	 * the subdof with the maximum extent is treated as
	 * the main dof of the group.
	 */
	public class MultiDOF
	{
		float startTime;
		List subDofs;
		//the one with the maximum extent...used as this dof
		int indexOfBest = 0;
		
		public Quaternion getStartRotation ()
		{
			return ((DOF)subDofs.get(indexOfBest)).getStartRotation();
		}
		
		public Vec3 getStartTranslation ()
		{
			return ((DOF)subDofs.get(indexOfBest)).getStartTranslation();
		}
		
		/**
		 * get the rotation axis of the main dof
		 * @return
		 */
		public Vec3 getAxis ()
		{
			return ((DOF)subDofs.get(indexOfBest)).getAxis();
		}
		
		public Vec3 getRay ()
		{
			return ((DOF)subDofs.get(indexOfBest)).getRay();
		}
		
		public String getName ()
		{
			return ((DOF)subDofs.get(indexOfBest)).getName();
		}
		
		public String getName (int i)
		{
			return ((DOF)subDofs.get(i)).getName();
		}
		
		private MultiDOF (float startTime)
		{
			subDofs = new LinkedList();
			this.startTime = startTime;
		}
		
		private void finish (float endTime, Set relevantAnimations, iTransform root)
		{
			//create a sub dof for each animation
			float dist = 0;
			int index = 0;
			// currentlyMoving is never empty here, since any pass that sets movedThisTime also
			// adds its animation, so subDofs gets at least one entry.
			for (Iterator i = relevantAnimations.iterator(); i.hasNext();)
			{
				Animation anim = (Animation) i.next();
				DOF dof = new DOF(startTime);
				dof.finish (endTime, anim, root);
				subDofs.add(dof);
				float thisDist = (dof.max - dof.min);
				// strict comparison with dist starting at 0: ties go to the earlier DOF, and if no
				// DOF has a positive extent the index stays 0.
				if (thisDist > dist)
				{
					dist = thisDist;
					indexOfBest = index;
				}
				index++;
			}
			
			//now that we know which one is best, sort the samples
			//of all dofs by the samples of the best one...
			//this assumes that they are in a 1-1 correspondence
			
			float[][] samplesByTime = new float[getMainDOF().getSamples().length][getNumJoints()];
			for (int i = 0; i < getMainDOF().getSamples().length; i++)
				samplesByTime[i][0] = getMainDOF().getSamples()[i];
			
			int otherIndex = 1;
			for (Iterator i = getOtherDOFs().iterator(); i.hasNext(); )
			{
				DOF otherDof = (DOF) i.next();
				for (int i2 = 0; i2 < otherDof.getSamples().length; i2++)
					samplesByTime[i2][otherIndex] = otherDof.getSamples()[i2];
				otherIndex++;
			}		
			// rows are sorted by the main DOF's value only, so each other column stays paired with
			// the main sample taken at the same time.
			Arrays.sort(samplesByTime, new Comparator () {
				public int compare (Object o1, Object o2)
				{
					if (((float[])o1)[0] < ((float[])o2)[0])
						return -1;
					if (((float[])o1)[0] == ((float[])o2)[0])
						return 0;
					return 1;
				}
			});
			
			//to be fair we need to cull even though we sort now..otherwise
			//they are stuck together...
			if (samplesByTime.length > 20)
			{
				ArrayList another = new ArrayList();
				// more than 20 rows means keepEvery is at least 2; e.g. 47 rows gives keepEvery 4
				// and keeps rows 0,4,...,44 plus the last row 46, 13 in all.
				int keepEvery = samplesByTime.length/10;
				for (int b = 0; b < samplesByTime.length; b++)
				{
					Object sample = samplesByTime[b];
					if (b % keepEvery == 0 || b == samplesByTime.length - 1)
						another.add(sample);
				}
				samplesByTime = (float[][]) another.toArray(new float[another.size()][]);
			}
			
			
			//get main set from the best
			float[] mainS = new float[samplesByTime.length];
			for (int i = 0; i < mainS.length; i++)
				mainS[i] = samplesByTime[i][0];
			getMainDOF().samplesOverRange = mainS;
		
			// getOtherDOFs rebuilds the same order from subDofs each call, so restarting at 1
			// lines up with the columns filled above.
			otherIndex = 1;
			for (Iterator i = getOtherDOFs().iterator(); i.hasNext(); )
			{
				DOF otherDof = (DOF) i.next();
				float[] column = new float[samplesByTime.length];
				for (int i2 = 0; i2 < column.length; i2++)
					column[i2] = samplesByTime[i2][otherIndex];
				otherDof.samplesOverRange = column;
				otherIndex++;
			}			
		}
		
		/**sets the index of the list of subDOFs
		 * to be treated as the main DOF
		 * @param i
		 */
		public void setMainDof (int i)
		{
			this.indexOfBest = i;
		}
		
		public int getNumJoints ()
		{
			return this.subDofs.size();
		}
		
		public DOF getMainDOF ()
		{
			return (DOF)this.subDofs.get(indexOfBest);
		}
		
		public float getMin ()
		{
			return ((DOF)this.subDofs.get(indexOfBest)).getMin();
		}
		
		public float getMax ()
		{
			return ((DOF)this.subDofs.get(indexOfBest)).getMax();
		}
		
		public List getOtherDOFs ()
		{
			LinkedList l = new LinkedList(subDofs);
			// removes by object, so the remaining DOFs keep their relative order.
			l.remove(subDofs.get(indexOfBest));
			return l;
		}
		
	}
	
	/**
	 * DOF basically instanced means "between these starting and ending 
	 * times in which this joint moved".
	 * it also stores the range of values along this degree of freedom
	 * (its position, with initial point), and the axis (if any) of rotation for this DOF.
	 */
	public class DOF
	{
		float startTime;
		
		//the degree...
		Vec3 axis;
		//or translation ray
		Vec3 ray;
		
		//the initial rotation and translation
		Quaternion qInitial;
		Quaternion qInitialInverse;
		Vec3 vInitial;
		
		//min and max relationship to initial frame
		float min = Float.POSITIVE_INFINITY;
		/**
		 * both start at infinity so the first sample sets them; if no sample is taken, max - min
		 * is negative infinity and this DOF is never chosen as best.
		 */
		float max = Float.NEGATIVE_INFINITY;
		
		//this is the initial position, 
		//the angle that the objects stated with
		float initialPosition;
		
		//the thing in the scene graph which this dof can move
		iTransform myTransform;
		
		//name of animation from which this dof
		//was created
		String name;
		
		private float[] samplesOverRange;
		
		public Quaternion getInverseStartRotation ()
		{
			return qInitialInverse;
		}
		
		public Quaternion getStartRotation ()
		{
			return qInitial;
		}
		
		public Vec3 getStartTranslation ()
		{
			return vInitial;
		}
		
		public Vec3 getAxis ()
		{
			return axis;
		}
		
		public Vec3 getRay ()
		{
			return ray;
		}
		
		public float[] getSamples()
		{
			return samplesOverRange;
		}
		
		private DOF (float time)
		{
			startTime = time;			
		}
		
		public String getName ()
		{
			return this.name;
		}
		
		//find the axis this animation rotates around, or null
		//if it never rotates significantly
		private Vec3 getAxis (float startTime, float endTime, Animation anAnim)
		{
			//we check the 
			//*rotation* to see if it ever changes
			if (anAnim.getRotationTrack() != null)
			{
				Quaternion q1 = new Quaternion();
				anAnim.getRotationTrack().getValue(startTime, q1);				
				q1.normalize();
				Quaternion q = new Quaternion();
				anAnim.getRotationTrack().getValue(startTime, q);
				q.normalize();
				float t = startTime;
				while (Quaternion.distAngular(q, q1) < MIN_SIG_ROT && t < endTime)
				{
					t += FRAME_INCREMENT;
					anAnim.getRotationTrack().getValue(t, q);
				}
				
				//no more axis
				if (t >= endTime)
					return null;
				
				//q and q1 are exceeding...one iteration
				Vec3 axisVec = new Vec3();
				Quaternion temp = new Quaternion();
				q1.invert();
				// temp is the rotation relative to the pose at time 0, the same frame
				// setMinAndMaxRotations measures in.
				Quaternion.mult(q, qInitialInverse, temp);
				float angle = (float) temp.toAxisAngle(axisVec);
				
				// angles above pi are taken as the shorter negative turn, e.g. 5.5 becomes about
				// -0.78, and then the axis is flipped so the returned axis always goes with a
				// positive turn.
				if (angle > Math.PI)
					angle = (float) (angle - 2*Math.PI);
				//if the rotation is counterclockwise with an axis pointing
				//away from us, we get a negative angle...
				if (angle > 0)
					return axisVec;
				
				axisVec.scale(-1);
				return axisVec;
			}
			//can't have an axis without a rotation track
			return null;	
		}
		
		//do the same thing as getAxis(...)
		//but on tracks containing translation
		//look for actual translation vector movement
		private Vec3 getRay (float startTime, float endTime, Animation anAnim)
		{
			Vec3 v = new Vec3();
			anAnim.getTranslationTrack().getValue(startTime, v);
			
			float t = startTime;
			// displacement is measured from the pose at time 0, not at startTime; a DOF without
			// significant rotation must have a translation track, since this dereferences it.
			while (v.distanceFrom(vInitial) < MIN_SIG_TRANS && t < endTime)
			{
				t += FRAME_INCREMENT;
				anAnim.getTranslationTrack().getValue(t, v);
			}
			
			//no significant translation before the end
			if (t >= endTime)
				return null;
			
			Quaternion q = new Quaternion();
			
			Vec3 diff = new Vec3();
			Vec3.sub(v, vInitial, diff);
			
			// unit length, so the dot products later give signed distance along the ray in track
			// units.
			diff.normalize();
			
			// so that they are just direction... (normal...)
			return diff;
		}
		
		//project each translation sample onto the ray and
		//track the extents
		private void setMinAndMaxTranslations (float startTime, float endTime, Animation first)
		{
			float t = startTime;
			
			//projection
			Vec3 tv = new Vec3();
			Vec3 diff = new Vec3();
			first.getTranslationTrack().getValue(0.0, tv);
			Vec3.sub(tv, vInitial, diff);
			initialPosition = diff.dot(ray);
			
			List samples = new LinkedList();
			
			while (t < endTime)
			{
				//probjection, min, max
				
				first.getTranslationTrack().getValue(t, tv);
				Vec3.sub(tv, vInitial, diff);
				
				float trans = diff.dot(ray);
				if (trans > max)
					max = trans;
				if (trans < min)
					min = trans;
				// one sample per FRAME_INCREMENT from startTime; a one second span gives about 30
				// samples.
				samples.add(new Float(trans));
				
				t += FRAME_INCREMENT;
			}
			processSamples(samples);
		}
		
		/**
		 * distance from initial position this ray
		 * can go.  
		 * @return
		 */
		public float getMin ()
		{
			return min;
		}
		
		public float getMax ()
		{
			return max;
		}
		
		//measure each rotation sample as an angle around the axis
		//and track the extents
		private void setMinAndMaxRotations (float startTime, float endTime, Animation first)
		{
			float t = startTime;
			
			//this is used for our projection purposes
			Vec3 tv = new Vec3();
			Vec3 tvi = new Vec3();
			Quaternion tq = new Quaternion();
			Quaternion normalizedRot = new Quaternion();
			
			//projection
			first.getRotationTrack().getValue(0.0, tq);
			//we want to get this rotation in the initial
			//cases space, and stay in that space...do that by 
			//making them comparable when they first lift off from t=0
			Quaternion.mult(tq, qInitialInverse, normalizedRot);
			
			initialPosition = (float) (normalizedRot.toAxisAngle(tv));
						
			tvi.setValue(tv);
			tvi.scale(-1);
			
			//if the vector seems to simply point
			//the opposite way, negate it to be the same...
			if (tv.distanceFrom(axis) > tvi.distanceFrom(axis))
				initialPosition *= -1;
			
			ArrayList samples = new ArrayList();
			
			while (t < endTime)
			{
				//probjection, min, max
				
				first.getRotationTrack().getValue(t, tq);
				Quaternion.mult(tq, qInitialInverse, normalizedRot);

				float angle = (float) normalizedRot.toAxisAngle(tv);
								
				tvi.setValue(tv);
				tvi.scale(-1);
				
				if (tv.distanceFrom(axis) > tvi.distanceFrom(axis))
					angle *= -1;
				
				samples.add(new Float(angle));
				
				if (angle > max)
					max = angle;
				if (angle < min)
					min = angle;
				
				t += FRAME_INCREMENT;
			}
			processSamples(samples);
		}
		
		private void processSamples (List samples)
		{
			samplesOverRange = new float[samples.size()];
			int i = 0;
			for (Iterator i2 = samples.iterator(); i2.hasNext(); )
			{
				samplesOverRange[i] = ((Float) i2.next()).floatValue();
				i++;
			}
		}
		
		private void finish (float endTime, Animation anAnim, iTransform root)
		{
			int numSamples = (int) ((endTime - startTime) / FRAME_INCREMENT);
			
			name = anAnim.getName();
			
			Log.println("finishing dof:"+anAnim.getName()+" its length is "+(endTime - startTime)+ " from "+startTime+" to "+endTime);
			
			//initial rotation/translation
			if (anAnim.getRotationTrack() != null)
			{
				qInitial = new Quaternion();
				qInitialInverse = new Quaternion();
				anAnim.getRotationTrack().getValue(0.0, qInitial);
				qInitialInverse.setValue(qInitial);
				qInitialInverse.invert();
			}
			if (anAnim.getTranslationTrack() != null)
			{
				vInitial = new Vec3();
				anAnim.getTranslationTrack().getValue(0.0, vInitial);
			}
			
			//first look for the axis..
			this.axis = getAxis(startTime, endTime, anAnim);
			
			//no axis found, so this is a translating dof
			if (axis == null)
			{
				this.ray = getRay(startTime, endTime, anAnim);
				
				//we have a ray to dot with 
				setMinAndMaxTranslations(startTime, endTime, anAnim);
			}
			else
			{
				//set the extents so that we know 
				//the range of the rotation
				setMinAndMaxRotations(startTime, endTime, anAnim);
			}
			
			// looked up by animation name under root; setPos needs this transform.
			this.myTransform = (iTransform) FindByName.findFirst(anAnim.getName(), root); 
			
			//this better be non-null, otherwise the animation
			//must not have been matched to the armature...
			assert myTransform != null : "Couldn't find transform for DOF "+name;
		}
		
		/**
		 * scratch values reused by every setPos call.
		 */
		Quaternion newPos = new Quaternion();
		Quaternion temp = new Quaternion();
		Vec3 newPosV = new Vec3();
		Vec3 tempV = new Vec3();
		
		/**
		 * given a distance along the specified dof,
		 * position an object appropriately
		 * @param f
		 */
		public void setPos (float f)
		{
			//if this is a rotational dof...
			if (axis != null)
			{
				newPos.fromAxisAngle(axis, f);
				// inverse of the measurement above: the sample angle times the time-0 rotation, so
				// setPos(sample) restores the recorded pose.
				Quaternion.mult(newPos, qInitial, temp);
				
				this.myTransform.setRotation(temp);
			}
			else
			{
				//f is the number of units along
				//the normal ray.
				newPosV.setValue(ray);
				newPosV.scale(f);
				// inverse of the projection: time-0 position plus f along the unit ray.
				Vec3.add(newPosV, vInitial, tempV);
				this.myTransform.setTranslation(tempV);
			}
		}
	}
	
	protected boolean movedThisTime = false;
	//a look to determine additions to active animations
	//if it never moved i don't add it!
	protected class Traverser extends BaseTraversalAction
	{		
		Quaternion q1 = new Quaternion();
		Quaternion q2 = new Quaternion();
		Vec3 v1 = new Vec3();
		Vec3 v2 = new Vec3();
		
		public boolean actionImplementation(iNamedObject on)
		{
			Animation anim = (Animation)on;
			//if the amount of motion in this
			//frame exceeds this amount we 
			//allow it to move...
			if (anim.getRotationTrack() != null)
			{	
				anim.getRotationTrack().getValue(time, q1);
				q1.normalize();
				// comparing three increments ahead means a change has to build up over 0.1 seconds
				// at 1/30 to count as movement.
				anim.getRotationTrack().getValue(time+FRAME_INCREMENT*3, q2);
				q2.normalize();
				
				if (Quaternion.distAngular(q1, q2) > MIN_SIG_ROT)
				{
					movedThisTime = true;
					float f1 = (float) q1.toAxisAngle(v1);
					float f2 = (float) q2.toAxisAngle(v2);
					
					// a set, so an animation that both rotates and translates is kept only once.
					currentlyMoving.add(anim);
				}
			}
			
		    if (anim.getTranslationTrack() != null)
	        {
		    	anim.getTranslationTrack().getValue(time, v1);
		    	anim.getTranslationTrack().getValue(time+FRAME_INCREMENT*3, v2);
		    	//it moved
		    	if (v1.distanceFrom(v2) > MIN_SIG_TRANS)
		    	{
		    		movedThisTime = true;
		    		currentlyMoving.add(anim);
		    	}
	        }
		    return true;
		}
	}

}
