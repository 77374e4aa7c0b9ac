package prg.research.motor.weight;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import prg.innards.Key;
import prg.innards.NamedObject;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.Base.iTransform;
import prg.innards.namespace.context.ContextTreeKey;
import prg.innards.signal.filter.DampedChangeLimiter;
import prg.innards.util.log.Log;
import prg.research.creature.posegraph.graphics.PerNodeRouteBlendWeightProvider;
import prg.research.creature.posegraph.iPosegraph_keys;
import prg.research.memory.WorkingMemory;
import prg.research.motor.weight.HierarchyStatusMonitor.JointPreference;
import prg.research.motor.weight.HierarchyStatusMonitor.JointStatusMonitor;

/**
 * Commands the underlying {@link prg.research.creature.posegraph.PoseGraphMachine}
 * to play back an animation, by dynamically adjusting the weight of the PoseGraphMachine into
 * the MotorSystem as well as adjusting joint weights via a {@link HierarchyStatusMonitor}.
 * 
 */
public class MSManager extends NamedObject implements iUpdateable {
	
	private static final long serialVersionUID = 8554265989234797531L;

	/**
	 * The working memory Read Keys that this class reads and respects.
	 */
	public interface Read extends iPosegraph_keys.Write {
		public static final ContextTreeKey<String> MOTOR_DESIRED_EXTERNAL = new ContextTreeKey<String>("motor desired external", String.class);
		/**
		 * This Working Memory field tells the MSManager not to return to the idle animation on this update.
		 */
		public static final ContextTreeKey<Boolean> SUPPRESS_IDLE_RETURN = new ContextTreeKey<Boolean>("MSManager suppress idle return", Boolean.class);
	}

	/**
	 * The working memory Write Keys that this class writes.
	 */
	public interface Write extends iPosegraph_keys.Read {
		/**
		 * A pass-through from {@link Read} MOTOR_DESIRED_EXTERNAL
		 */
		public static final Key MOTOR_DESIRED_EXTERNAL = Read.MOTOR_DESIRED_EXTERNAL;
	}

	protected HierarchyStatusMonitor hMonitor;	
	Key msKey;
	DampedChangeLimiter weightFilter; // filters fluctuations
	protected String idle;  // the key for this motor system's idle animation

	/*
	 * ORDER OF THESE JOINT PREFERENCES **DOES** matter!
	 */
	protected HashMap<String,JointPreference[]> jointPreferences; // key=animation name, val=jp
	/**
	 * For each animation this maps joint name to preference, holding the same objects as
	 * jointPreferences. BWP looks joints up here by transform name.
	 */
	protected HashMap<String,HashMap<String,JointPreference>> jointPreferencesMap; // maps specific keys for easier access than jointPreferences
	/**
	 * Set by doPlay and cleared once the animation has faded out. While null, BWP gives every
	 * joint 0.
	 */
	protected HashMap<String,JointPreference> currentJPMap; // the current joint Preferences

	protected float poseGraphWeight=0; // weight of motor system into the parent viewpoint
	protected float poseGraphWeightTarget=0;  // the weight the motor system would like to be at

	/**
	 * The flags advance started, then finalStretch, then finished. doPlay and the fade-out reset
	 * in update clear all of them together.
	 */
	protected String nameOfAnimPlaying;
	protected boolean started=false; 
	protected boolean finalStretch=false; 
	protected boolean finished=false; 

	/**
	 * Constructs an MSManager for a PoseGraphMachine motor system.
	 * @param msKey the main Key of the motor system being controlled.
	 * @param hMonitor the HierarchyStatusMonitor that this machine uses to dynamically adjust weights between clips in its MotorSystem
	 * @param SPEED_CONST a "rigidity" constant.  
	 * higher values equal more rigid, slower weight changes, e.g. 2  makes the limiter change half as fast (and up/down are changed by this same value)
	 * @param idle the key for the MotorSystem's idle animation.
	 */
	public MSManager(Key msKey,HierarchyStatusMonitor hMonitor,float SPEED_CONST,String idle) {		
		super(msKey.toString()+" MSManager");
		this.msKey=msKey;
		this.jointPreferences=new HashMap<String,JointPreference[]>();
		this.jointPreferencesMap=new HashMap<String,HashMap<String,JointPreference>>();
		this.hMonitor=hMonitor;
		// Both limiter rates shrink as SPEED_CONST grows, and by the same factor. For example, 2
		// gives .05f and .005f.
		this.weightFilter=new DampedChangeLimiter(.1f/SPEED_CONST,.01f/SPEED_CONST);
		this.idle=idle;
	}

	/**
	 * Add a new action to this MSManager, which must be a valid Key for PoseGraphMachine.playAnimation to work. 
	 */
	public void addAnim(String name,JointPreference[] jointPreferences) {
		// The array is stored as given, and setJSM is only ever called here. Elements replaced
		// later, for example through WeightUtils, get no JSM and are missing from
		// jointPreferencesMap, so edit the array before calling addAnim. Re-adding a name replaces
		// both entries.
		this.jointPreferences.put(name, jointPreferences);
		HashMap<String,JointPreference> m=new HashMap<String,JointPreference>();
		for (int i=0;i<jointPreferences.length;i++) {
			JointStatusMonitor jsm=hMonitor.getJointStatusMonitor(jointPreferences[i].getName());
			// A null monitor is only logged and is still set on the preference.
			if (jsm==null)
				Log.println("MSManager Error, tried to set up jsm for jp "+jointPreferences[i]+" but the hMonitor returned null.  This joint is likely not in this MotorSystem.  Not a problem necessarily.");
			jointPreferences[i].setJSM(jsm);		
			m.put(jointPreferences[i].getName(),jointPreferences[i]);
		}
		jointPreferencesMap.put(name,m);
	}

	public Key getMsKey() {
		return msKey;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update() {
		// Runs first so the flags and the filtered weight are current before a new request is
		// judged.
		updateState();  // checks if should change playback states, alters idle if specified by Read Properties.
		// A new request is accepted only when nothing is playing or the current animation is in
		// its final stretch.
		if (nameOfAnimPlaying==null || finalStretch) {
			String desiredAnim=(String)WorkingMemory.get(Read.MOTOR_DESIRED_EXTERNAL, false);
			if (desiredAnim!=null && !desiredAnim.equals("")) {				
				if (canPlay(desiredAnim)) {
					setPoseGraphWeightTarget(1f);
					doPlay(desiredAnim);
				}
			}
		}
		if (finished) {
			   WorkingMemory.set(Write.MOTOR_DESIRED,idle);
			   setPoseGraphWeightTarget(0f);     
			   // Same .01f threshold that canPlay uses to decide the machine is free.
			   if (poseGraphWeight<.01f) {
				   // The joints must be released before nameOfAnimPlaying is cleared, since the
				   // lookup uses it.
				   hMonitor.relinquish(jointPreferences.get(nameOfAnimPlaying));
				   nameOfAnimPlaying=null;
				   started=false;
				   finalStretch=false;
				   finished=false;
				   currentJPMap=null;
			   }
		}
		// The external request is consumed each update, so a caller must post it again on every
		// update it still wants it.
		WorkingMemory.set(Write.MOTOR_DESIRED_EXTERNAL,"");
	}	

	/**
	 * Updates some state variables if we're playing back an animation.
	 */
	protected void updateState() {
			if (nameOfAnimPlaying!=null) {
				if (
					!started
					&&
					WorkingMemory.get(Read.MOTOR_ACTION_RUNNING_ANIMATION,"").equals(nameOfAnimPlaying)
					&& 
					WorkingMemory.get(Read.MOTOR_ACTION_STATUS,"").equals(Read.MOTOR_ACTION_STATUS_STARTED)
				)
					started=true;
				if (
					WorkingMemory.get(Read.MOTOR_ACTION_STATUS,"").equals(Read.MOTOR_ACTION_STATUS_FINISHED)
					&& WorkingMemory.get(Read.MOTOR_ACTION_RUNNING_ANIMATION,"").equals(nameOfAnimPlaying)
				)
					finalStretch=true;
				if (finalStretch) {
					// Finished only after the running animation has switched to idle.
					if (WorkingMemory.get(Read.MOTOR_ACTION_RUNNING_ANIMATION,"").equals(idle))
						finished=true;
				}
			}
			// An absent key reads as false.
			boolean suppressIdleReturn= (Boolean) WorkingMemory.get(Read.SUPPRESS_IDLE_RETURN,new Boolean(false));			
			// The idle request is rewritten on every update of the final stretch.
			if (finalStretch&&!suppressIdleReturn) {
				WorkingMemory.set(Write.MOTOR_DESIRED,idle);
			}
			
			if (poseGraphWeight==0&&poseGraphWeightTarget==0) {
				nameOfAnimPlaying=null;
			}
			// Filtered last, so the weight moves toward the target by at most one limiter step per
			// update.
			poseGraphWeight=weightFilter.filter(poseGraphWeightTarget);
	}



	protected void doPlay(String animName) {
		hMonitor.own(jointPreferences.get(animName));
		WorkingMemory.set(Write.MOTOR_DESIRED, animName);
		nameOfAnimPlaying=animName;
		started=false; // updateState may set true
		finalStretch=false; // updateState may set true
		finished=false;
		currentJPMap=jointPreferencesMap.get(animName);
	}

	/**
	 * Checks if we can play an animation (i.e. even if it's playing at 0 weight, you cannot yet play another
	 * until this animation has zero-ed out and relinquished the MotorSystem that it is attached to).
	 * Also will only play an animation if it's all of its Joints in its jointPreferences are able to be owned
	 * by the animation.
	 */
	protected boolean canPlay(String anim) {
		// Busy case: a new animation may take over only during the final stretch and only with
		// identical joint preferences, so joint ownership can carry over.
		if (nameOfAnimPlaying!=null||poseGraphWeight>=.01f) { // can't own
			JointPreference[] jpsNew=jointPreferences.get(anim);
			if (jpsNew==null) {
				throw new IllegalArgumentException("ERROR, no jointPreferences installed for \""+anim+"\" in MS \""+msKey+"\"");
			}
			JointPreference[] jpsCur=jointPreferences.get(nameOfAnimPlaying);
			if (jpsCur==null) {
				throw new IllegalArgumentException("ERROR, no jointPreferences installed for \""+nameOfAnimPlaying+"\" in MS \""+msKey+" (even though its playing???)");
			}
			if (!(finalStretch&&jointPrefsAreIdentical(jpsNew,jpsCur)))  {
				return false;
			}
		}
		else { // can own; just be sure we have prefs for it
			// Here an unknown name is logged and refused, while the busy case throws for it.
			JointPreference[] jps=jointPreferences.get(anim);
			if (jps==null) {
				System.err.println("ERROR, no jointPreferences installed for animation \""+anim+"\" in motor system \""+msKey+"\". Is the name of the animation"
						+" that you tried to play back correct?");
				return false;
			}
			if (!hMonitor.couldOwn(jps)) {
				return false;
			}
		}
		return true;
	}

	protected void setPoseGraphWeightTarget(float f) {
		poseGraphWeightTarget=f;
	}
	/**
	 * Element-wise and order-sensitive. The same joints in a different order do not count as
	 * identical.
	 */
	protected boolean jointPrefsAreIdentical(JointPreference[] jp1,JointPreference[] jp2) {
		if (jp1.length!=jp2.length) return false;
		for (int i=0;i<jp1.length;i++) {
			if (!jp1[i].equals(jp2[i]))
				return false;
		}
		return true;
	}

	/**
	 * Per-joint blend weights for the current animation. It is an inner class, so it reads this
	 * manager's live poseGraphWeight.
	 */
	public class BWP implements PerNodeRouteBlendWeightProvider {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public double provideWeight(iTransform tc,
				int i, double time, double fractionOfRoute,
				double fractionAlpha) {
			JointPreference p=getCurrentJointPreference(tc.getName(),i);
			if (p==null) return 0;
			// For example, an overlay of .25 at poseGraphWeight .8 gives .6.
			double weight= (1f-p.getAllowedEmotionalOverlay())*poseGraphWeight;
			// Accumulated on every call, so each evaluation adds to the joint's total.
			p.accumulateWeight((float)weight);
			return weight;
		}

		@Override
		public double manipulateAlpha(iTransform tc,
				int i, double time, double fractionOfRoute,
				double fractionAlpha) {
			return fractionAlpha;
		}
	}
	/**
	 * Behaves like the top-level PriorityBWP but is a distinct inner type that needs an MSManager
	 * instance.
	 */
	public class PriorityBWP implements PerNodeRouteBlendWeightProvider {
		private Set<String> set;
		private float weight;
		public PriorityBWP(String[] nodesToRespect) {
			set=new HashSet<String>();
			for (String s:nodesToRespect) {
				set.add(s);
			}
		}
		/**
		 * {@inheritDoc}
		 */
		@Override
		public double provideWeight(iTransform tc,
				int i, double time, double fractionOfRoute,
				double fractionAlpha) {
			if (set.contains(tc.getName()))
				return weight;
			return 0;
		}
		@Override
		public double manipulateAlpha(iTransform tc,
				int i, double time, double fractionOfRoute,
				double fractionAlpha) {
			return fractionAlpha;
		}
		public float getWeight() {
			return weight;
		}
		public void setWeight(float weight) {
			this.weight = weight;
		}
		public boolean contatins(String s) {
			return set.contains(s);
		}
	}
	/**
	 * Returns the joint preference for the named joint in the currently playing animation,
	 * or null if no animation is playing or it has no preference for that joint.
	 */
	protected JointPreference getCurrentJointPreference(String name,int i) {
		// The index i is unused; the lookup is by name only.
		if (currentJPMap==null) return null;
		JointPreference j=currentJPMap.get(name);
		return j;
	}

	public Map<String,JointPreference[]> getJointPreferences() {
		return jointPreferences;
	}

	public float getMsWeight() {
		return poseGraphWeight;
	}
}
