/*
 * Holds one body pose as a list of named joint rotations (StaticFrame). A frame can also carry
 * translation deltas, and a MotionStaticFrame adds SQUAD-style neighbour and control quaternions;
 * the pose itself carries animation metadata and labeled effector positions. Frames come from live
 * transforms, raw quaternions or prebuilt frames, are looked up by index or name, and are written
 * back onto a transform hierarchy by apply. The frame classes are inner classes, so each frame
 * reports its owning pose's animation ID, time and hints. Copying runs through the copy
 * constructor, then rewireDuplicate must run to reconnect absolutePose within a copied graph.
 */
package prg.research.creature.posegraph.graphics;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import prg.innards.NamedGroup;
import prg.innards.graphics.Base;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.FindByName;
import prg.research.creature.posegraph.base.iMotion;

public class BodyPose extends NamedGroup implements iMotion
{
	private static final long serialVersionUID = -7475114758858136905L;
	public int animationID = 0;
	public double animationTime = 0;
	public double zSpeed = 0;
	public Vec3 absoluteDelta = null;
	public double absoluteZRot = 0;
	/**
	 * absolutePose is not carried over by the copy constructor; rewireDuplicate sets it afterwards
	 * from a map of old to new poses.
	 */
	public BodyPose absolutePose = null;

	/**
	 * Frame that also keeps the neighbouring rotations before and after and the derived control
	 * quaternion a, for spline interpolation; computeEnergyEstimate reads before and after.
	 */
	public class MotionStaticFrame extends StaticFrame
	{
		private static final long serialVersionUID = -2650745321059230027L;
		public Quaternion before;
		public Quaternion after;
		public Quaternion a;
		public double aTime;
		public MotionStaticFrame(String name) { super(name); }
		/**
		 * Copies the base fields and, only when the source is a MotionStaticFrame, deep-copies its
		 * neighbour and control data; a plain StaticFrame source leaves before, after and a null.
		 */
		public MotionStaticFrame(StaticFrame staticFrame)
		{
			super(staticFrame);
			if (staticFrame instanceof MotionStaticFrame)
			{
				MotionStaticFrame mSF = (MotionStaticFrame)staticFrame;
				before = new Quaternion(mSF.before);
				after = new Quaternion(mSF.after);
				if (mSF.a != null) this.a = new Quaternion(mSF.a);
				this.aTime = mSF.aTime;
			}
		}
		/**
		 * Call only after value is set, because the control point is derived from value and the
		 * copied neighbours; time is only stored, not used in the computation.
		 */
		public void setA(Quaternion before, Quaternion after, double time)
		{
			this.aTime = time;
			this.before = new Quaternion(before);
			this.after = new Quaternion(after);			
			this.a = new Quaternion();
			computeA(this.before, this.value, this.after, this.a);
		}
		/**
		 * Computes aQuat = value * exp(-(ln(value*·before) + ln(value*·after)) / 4), where the
		 * conjugate serves as the inverse of a unit quaternion. value is conjugated in place and
		 * then conjugated back, so it ends with its original rotation, and the static t1 to t3
		 * serve as scratch.
		 */
		protected void computeA(Quaternion before, Quaternion value, Quaternion after, Quaternion aQuat)
		{
			// Each flag records whether the helper changed the sign of its first argument to lie
			// on the shorter arc from the second; the negations at the end undo those changes on
			// value and after.
			boolean f1 = Quaternion.replaceWithShortestArcRepresentativeIfNecessary(value, before);
			boolean f2 = Quaternion.replaceWithShortestArcRepresentativeIfNecessary(after, value);
			value.conjugate();
			Quaternion.mult(value, before, t1);
			Quaternion.ln(t1,t1);
			Quaternion.mult(value, after, t2);
			Quaternion.ln(t2,t2);
			Quaternion.add(t1, t2, t3);
			t3.scale(-0.25);
			Quaternion.exp(t3, t3);
			value.conjugate();
			Quaternion.mult(value, t3, aQuat);
			if (f1) value.negate();
			if (f2) after.negate();
		}
	}

	/**
	 * Named joint rotation; the name is interned at construction, so equal names share one String
	 * instance.
	 */
	public class StaticFrame implements Serializable
	{
		private static final long serialVersionUID = 443610787453667005L;
		public Quaternion value = new Quaternion();
		public Vec3 translationalDelta;
		String name;
		public StaticFrame(String name) { this.name = name.intern(); }
		public String getName() { return name; }

		public void provideTranslationaldDelta(Vec3 v3) { translationalDelta = new Vec3(v3); }

		public Vec3 extraTranslation = null;
		public void provideExtraTranslation(Vec3 v3) { extraTranslation = new Vec3(v3); }
		public void getExtraTranslation(Vec3 v3) { v3.setValue(extraTranslation);  }
		public boolean hasExtraTranslation()
		{
			if (extraTranslation != null) return true;
			return false;
		}

		public StaticFrame(StaticFrame frame) 
		{
			this.name = frame.getName();
			this.value = new Quaternion(frame.value);
			if (frame.translationalDelta != null) 
				this.translationalDelta = new Vec3(frame.translationalDelta);

			if (frame.extraTranslation != null)
				this.extraTranslation = new Vec3(frame.extraTranslation);
		}
		/**
		 * Slerps toward frame by weight, where 0 keeps this rotation and 1 takes frame's.
		 * Translation is lerped per axis: this (0,0,0), frame (2,0,4) and weight 0.25 give
		 * (0.5,0,1). A missing own delta starts from zero; when frame has no delta, the own delta
		 * stays as it was.
		 */
		public void blend(StaticFrame frame, double weight)
		{ 
			// A new quaternion is assigned rather than written into value, so the old value object
			// is left untouched.
			Quaternion newValue = new Quaternion();
			Quaternion.slerp(this.value, frame.value, weight, newValue);
			this.value = newValue;

			if (frame.translationalDelta != null) 
			{
				if (this.translationalDelta == null)
					this.translationalDelta = new Vec3(0,0,0);
				for (int i = 0; i < 3; i++)
				{
					translationalDelta.set(i,  (float)(this.translationalDelta.get(i)*(1.0-weight) + frame.translationalDelta.get(i)*(weight)));
				}
			}
			else
				return; //TODO: do something reasonable!
		}
		public boolean hasTranslationInformation()
		{ 
			if (translationalDelta != null) return true;
			return false;
		}
		public void getTranslationalDelta(Vec3 v3) 
		{
			v3.setValue(translationalDelta);
		}
		public void provideTranslationalInformation(Vec3 v3)
		{ 
			translationalDelta = new Vec3(v3); 
		}
		/**
		 * These read the enclosing pose's fields, so every frame of one pose reports the same ID,
		 * time and hints.
		 */
		public int getID() { return animationID; }
		public double getAnimationTime() { return animationTime; }

		/**
		 * If this pose has a repetetive cycle associated that it is part of,
		 * hint the duration of one such cycle in seconds.
		 */
		public double getAnimationLengthHint() { return animationDuration; }
		/**
		 * If this pose has a repetetive cycle associated, this hints how much
		 * of the cycle this pose represents.
		 * Applies to {@link #getAnimationLengthHint()}
		 */
		public double getAnimationSampleHint() { return animationSampleHint; }
	}

	/**
	 * frames keeps insertion order, which apply and the copy constructor follow; framesByName is
	 * an optional index that each add updates only while it is non-null.
	 */
	protected Vector<StaticFrame> frames = new Vector<StaticFrame>();
	protected HashMap<String,StaticFrame> framesByName = null;

	public StaticFrame getFrame(int i) { return frames.elementAt(i);	}
	public int getNumFrames() { return frames.size(); }
	/**
	 * Without the index, this is a linear scan returning the first frame with the exact name. With
	 * the index, a later frame of the same name has replaced the earlier one, so duplicates
	 * resolve differently. Returns null when nothing matches.
	 */
	public StaticFrame getFrameByName(String name)
	{
		StaticFrame ret = null;
		if (this.framesByName == null)
		{
			for(Object frame : this.frames)
			{
				if (((StaticFrame)frame).getName().equals(name))
				{
					ret = (StaticFrame)frame;
					break;
				}
			}
		}
		else
			ret = framesByName.get(name);
		return ret;
	}

	/**
	 * Copies the transform's current rotation into a new quaternion, so later changes to the
	 * transform do not affect this pose.
	 */
	public void add(Base.iTransform tc)
	{
		StaticFrame newFrame = new StaticFrame(tc.getName());
		newFrame.value = new Quaternion();
		tc.getCurrentRotation(newFrame.value);
		frames.add(newFrame);
		if (this.framesByName != null) framesByName.put(newFrame.getName(),newFrame);
	}

	public void add(String name, Quaternion q)
	{
		StaticFrame newFrame = new StaticFrame(name);
		newFrame.value = new Quaternion(q);
		frames.add(newFrame);
		if (this.framesByName != null) framesByName.put(name, newFrame);
	}

	public void add(StaticFrame newFrame)
	{
		frames.add(newFrame);
		if (this.framesByName != null) framesByName.put(newFrame.getName(),newFrame);
	}

	public double getTime() { return animationTime; }
	public void setID(double id) {}
	public int getID() { return animationID; }
	public BodyPose() {}

	/**
	 * Frames are copied as plain StaticFrame, so MotionStaticFrame neighbour and control data is
	 * not carried over, and computeEnergyEstimate counts each copied frame as 1.0. Label entries
	 * and effector vectors are copied by reference, so the Vec3 objects are shared with copyMe.
	 */
	public BodyPose(BodyPose copyMe)
	{
		for(int i = 0; i < copyMe.frames.size(); i++)
		{
			StaticFrame orig = copyMe.frames.get(i);
			StaticFrame copy = new StaticFrame(orig);
			this.frames.addElement(copy);
			if (this.framesByName != null) framesByName.put(copy.getName(),copy);
		}

		//copy animation labels
		Iterator<Map.Entry<String,Object>> i = copyMe.labeledEnd.entrySet().iterator();
		while (i.hasNext())
		{
			Map.Entry<String,Object> ent = i.next();
			Object key = ent.getKey();
			Object value = ent.getValue();
			putLabel((String) key, value);
		}
		this.labeledEndV.addAll(copyMe.labeledEndV);
		this.lebeledEndVS.addAll(copyMe.lebeledEndVS);
		this.animationID = copyMe.animationID;
		this.animationTime = copyMe.animationTime;
		this.zSpeed = copyMe.zSpeed;
		if (copyMe.absoluteDelta != null) this.absoluteDelta = new Vec3(copyMe.absoluteDelta);
		this.absolutePose = null; // rewired by rewireDuplicate
		this.absoluteZRot = copyMe.absoluteZRot;
		this.annotateAnimationDuration(copyMe.getAnimationDuration());
		this.setAnimationSampleHint(copyMe.getAnimationSampleHint());
	}

	public void activate(double t, FastSquadRouteInterpolator squad)
	{

	}
	public void update(FastSquadRouteInterpolator squad)
	{

	}

	/**
	 * labeledEnd maps a label to any object, with effector positions stored as Vec3. labeledEndV
	 * and lebeledEndVS are parallel lists recording every addLabeledEffector call in order,
	 * repeats included, while the map keeps only the latest position per label.
	 */
	protected HashMap<String, Object> labeledEnd = new HashMap<String,Object>();
	protected Vector<Vec3> labeledEndV = new Vector<Vec3>();
	protected Vector<String> lebeledEndVS = new Vector<String>();

	public void addLabeledEffector(String label, Vec3 at)
	{
		// The same copy goes into the map and the list, so both refer to one Vec3.
		Vec3 v3 = new Vec3(at);
		labeledEnd.put(label, v3);
		labeledEndV.add(v3);
		lebeledEndVS.add(label);
	}
	public boolean getLabeledEffector(String label, Vec3 into)
	{
		Vec3 p = (Vec3) labeledEnd.get(label);
		if (p == null) return false;
		into.setValue(p);
		return true;
	}
	/**
	 * Static scratch vector shared by every BodyPose and overwritten on each call.
	 */
	private static Vec3 _getEndEffectorDistance_cache = new Vec3();
	/**
	 * Returns positive infinity when the label is absent, so a missing effector compares as
	 * farther than any real distance.
	 */
	public double getEffectorDistance(String label, Vec3 from)
	{
		if (getLabeledEffector(label, _getEndEffectorDistance_cache))
			return _getEndEffectorDistance_cache.distanceFrom(from);
		return Double.POSITIVE_INFINITY;
	}

	/**
	 * Vec3 labels are returned as copies, so callers cannot change the stored position; other
	 * label objects are returned as stored.
	 */
	public Object getLabel(String o)
	{ 
		Object v = labeledEnd.get(o);
		if (v == null) return null;
		if (v instanceof Vec3)
			return new Vec3((Vec3)v);
		return v; 
	}
	
	public void putLabel(String o, Object k) { labeledEnd.put(o, k); }
	public void setLabel(String o, Object k) { putLabel(o,k); }

	public double getZSpeed() { return zSpeed; }
	public void setZSpeed(double z) { this.zSpeed = z; }

	// ////////////////////////////////////////////////////////////////
	// Apply
	// /////////////////////////////////////////////////////////////

	public void apply(Base.iTransform root)
	{
		// Every frame name must name a transform under root. Only rotations are written;
		// translation and extra translation data are not applied.
		for (int i = 0; i < getNumFrames(); i++)
		{
			StaticFrame frame = getFrame(i);
			Base.iTransform found = (Base.iTransform) FindByName.findFirst(frame.getName(),(NamedGroup) root);
			found.setRotation(frame.value);
		}
	}

	/**
	 * Scratch quaternions for computeA, shared by all instances and overwritten on every call.
	 */
	static Quaternion t1 = new Quaternion();
	static Quaternion t2 = new Quaternion();
	static Quaternion t3 = new Quaternion();

	/**
	 * Orders frames by name, ignoring case; framesByName is keyed by name, not position, so it
	 * needs no update.
	 */
	void sortFrames()
	{
		Collections.sort(this.frames, new Comparator() {
			public int compare(Object o1, Object o2) {
				return (((StaticFrame)o1).getName()).compareToIgnoreCase(((StaticFrame)o2).getName());
			}
		});
	}

	/**
	 * Average per-frame angular travel: a MotionStaticFrame adds before-to-value plus
	 * value-to-after, and any other frame adds 1.0. A plain frame plus a motion frame with
	 * distances 0.2 and 0.4 give (1.0 + 0.6) / 2 = 0.8. An empty pose gives 0/0, which is NaN.
	 */
	public double computeEnergyEstimate()
	{
		double tot = 0;
		for(int i = 0; i < frames.size(); i++)
		{
			StaticFrame sf1 = frames.elementAt(i);
			if (sf1 instanceof MotionStaticFrame)
			{
				MotionStaticFrame sf = (MotionStaticFrame) sf1;

				double d1 = Quaternion.distAngular(sf.before, sf.value);
				double d2 = Quaternion.distAngular(sf.value, sf.after);

				tot += d1 + d2;
			}
			else tot += 1.0;
		}
		return  tot / (double)frames.size();
	}

	public Object duplicate() { return new BodyPose(this); }
	/**
	 * Runs on the copy after duplicate: copyMe's absolutePose is looked up in oldToNew. A null map
	 * leaves absolutePose null, and an unmapped pose also yields null.
	 */
	public void rewireDuplicate(BodyPose copyMe, Map<BodyPose, BodyPose> oldToNew)
	{
		if (oldToNew != null)
		{
			this.absolutePose = oldToNew.get(copyMe.absolutePose);
		}
	}
	/**
	 * Defaults are a one-second cycle and a 0.1 sample hint; frames expose them through
	 * getAnimationLengthHint and getAnimationSampleHint, which BodyTimeByDistanceMetric reads.
	 */
	private double animationDuration = 1.0;
	private double animationSampleHint = 0.1;

	public double getAnimationDuration() {	return animationDuration; }
	public void annotateAnimationDuration(double animationLengthHint) { this.animationDuration = animationLengthHint; }
	public double getAnimationSampleHint() { return animationSampleHint; }
	public void setAnimationSampleHint(double animationSampleHint) { this.animationSampleHint = animationSampleHint; }
}
