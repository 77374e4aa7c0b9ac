/*
 * Plays a loaded skeletal animation on a transform hierarchy in real time, together with an audio
 * clip and a viseme text file, and fades it in and out with a damped weight. The constructor loads
 * the animation, makes a private copy of the root hierarchy and records each animated joint that
 * is not an eye deformation joint. start sets the audio source and arms playback. Each update
 * advances animation time by elapsed wall-clock seconds, writes the sampled poses into the copy
 * blended by the weight, and pushes the recorded joints onto the real hierarchy. Reaching the
 * animation's duration calls reset, which stops the sound and disarms playback.
 */
package prg.content.soro.alpha;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import prg.content.soro.alpha.audio.Utterance;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.Base;
import prg.innards.graphics.animation.Animation;
import prg.innards.graphics.animation.HierarchyUtils;
import prg.innards.iNamedObject;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.BaseTraversalAction;
import prg.innards.namespace.FindByName;
import prg.innards.namespace.loaders.LoaderRegistry;
import prg.innards.signal.filter.DampedChangeLimiter;
import prg.innards.ui.Inflator;
import prg.innards.util.log.Log;
import prg.research.sound.iSoundPlayer;

public class RealTimePlayback implements iUpdateable {


	protected long timeOfLastRendering;
	protected boolean playing = false;
	protected Animation anim;
	protected String audioPath;
	/**
	 * Turns the 0-or-1 playing target into a gradually changing activation weight, so the pose
	 * fades in after start and out after reset instead of jumping.
	 */
	protected DampedChangeLimiter weightFilter = new DampedChangeLimiter(0.05f, 0.001f);
	/**
	 * Sampled poses are written into myRoot, the copy; actualRoot is the hierarchy passed in, and
	 * it only receives the result through setHierarchyPositions.
	 */
	protected Base.iTransform myRoot, actualRoot;
	protected double animTime;
	protected String[] jointsInAnim;
	protected HashMap<String, Animation> animsByName = new HashMap<String, Animation>();
	/**
	 * Kept in the same order as joints, one transform looked up by name in the copy for each
	 * animated joint.
	 */
	protected List<Base.iTransform> transInAnim = new LinkedList<Base.iTransform>();	
	protected String windowName;
	protected SoroMotorSystem robot;
	protected iSoundPlayer soundPlayer;
	protected boolean hasStartedPlayer = false;

	public RealTimePlayback(iSoundPlayer soundPlayer, String animationName, String audio, 
			Base.iTransform root, String windowName, SoroMotorSystem robot) {
		String fullpath = ResourceLocator.getPathForResource(animationName);
		try {
			this.anim = (Animation) LoaderRegistry.load(fullpath);
		} 
		catch (Exception ex) {
			Log.println ("could not load animation:\""+fullpath+"!");
			ex.printStackTrace();
		}


		this.robot = robot;
		this.windowName = windowName;	
		this.soundPlayer = soundPlayer;
		audioPath = ResourceLocator.getPathForResource(audio);
		actualRoot = root;
		// Working on a copy keeps partially blended values off the real hierarchy until the final
		// push at the end of update.
		myRoot = HierarchyUtils.copyHierarchy(root);

		// Without the animation (it failed to load above) the playback has no joints and no length.
		animTime = anim != null ? anim.getDuration() : 0;


		// Make list of all of the joints in the animation, except the eye joints:	
		final ArrayList<String> eyeJoints = new ArrayList<String>();

		for (int i = 0; i < SoroCommons.eyeDeformationNodes.length; i++) {
			eyeJoints.add(SoroCommons.eyeDeformationNodes[i]);
		}
		final LinkedList<String> joints = new LinkedList<String>();
		if (anim != null) new BaseTraversalAction() {
			@Override
			protected boolean actionImplementation (iNamedObject node) {
				if (node instanceof Animation) {
					if (!eyeJoints.contains(node.getName())) {
						joints.add (node.getName());
						RealTimePlayback.this.animsByName.put (node.getName(), (Animation)node);
						RealTimePlayback.this.transInAnim.add ((Base.iTransform)FindByName.findFirst(node.getName(), RealTimePlayback.this.myRoot));
					}
				}

				return true;
			}
		}.applyAction (anim);
		jointsInAnim = new String[joints.size()];
		joints.toArray (jointsInAnim);	


	}

	@Override
	public void update() {
		/**
		 * 	Debugging code to emulate lagging of audio
		 */
		if (Inflator.getBooleanImpulse("LAG", windowName)) {

			// The "LAG" impulse blocks this thread for one second, so the next frame's elapsed
			// time jumps and the animation skips ahead by that much.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}		
		}

		float audioDelay = 0.0f;
		// Read from the UI on every frame and compared against animation time in seconds before
		// the audio is started.
		audioDelay = Inflator.getFloat("Movie Delay", 0, 1, 0, windowName);

		float activation;

		if (playing)
			activation = weightFilter.filter(1);
		else
			activation = weightFilter.filter(0);

		// At zero activation (idle, or fully faded out) nothing is sampled or written.
		if (activation > 0) {
			long curTime = System.currentTimeMillis();
			long dTime = curTime - timeOfLastRendering;
			// Example: last rendered at 2.0 s and 50 ms elapsed gives 2.0 + 50/1000 = 2.05 s.
			double renderAtRelativeTime = lastAnimTimeRendered + (double)dTime/(double)1000;
			// Clamps to the final frame and disarms; the following frames keep blending out as
			// activation falls.
			if (playing && renderAtRelativeTime >= animTime) {
				renderAtRelativeTime = animTime;
				reset();
			}


			if (playing && activation < 1) {

				// Don't advance the time during the blend up:
				renderAtRelativeTime = lastAnimTimeRendered;		

			}
			else if (playing && (renderAtRelativeTime >= audioDelay) && (!hasStartedPlayer)){
				
				// Because this is an else-if after the blend-up branch, audio cannot start until
				// activation has reached 1 and time has passed the delay; hasStartedPlayer then
				// blocks repeats until start or reset clears it.
				System.out.println(ResourceLocator.getPathForResource(audioPath));
				soundPlayer.playSound();
				try {
					// The viseme file shares the audio path with its extension replaced, e.g.
					// "sounds/hi.wav" gives "sounds/hi.txt". A failure here is only printed: the
					// sound already plays and the flag is still set.
					Utterance utt = new Utterance(FilenameUtils.removeExtension(audioPath) + ".txt", 1010, robot, robot.visemeMap);
					utt.play(200L);
				} catch (Exception e) {
					System.err.println("Failed to play this utterance's viseme. Problem file: " + FilenameUtils.removeExtension(audioPath) + ".txt");
					System.err.println(e);
				}
				hasStartedPlayer = true;
				
			}


			final double time = renderAtRelativeTime;

			// Scratch values reused for every joint in the loop: current (C), sampled (Me) and
			// blended result (F).
			Quaternion tempQMe = new Quaternion();
			Vec3 tempVMe = new Vec3();

			Quaternion tempQC = new Quaternion();
			Vec3 tempVC = new Vec3();

			Quaternion tempQF = new Quaternion();
			Vec3 tempVF = new Vec3();


			if (anim != null) {
				for (Base.iTransform it : transInAnim) {
					Animation animForJoint = animsByName.get(it.getName());
					if (animForJoint != null) {

						if (animForJoint.getRotationTrack() != null) {
							it.getCurrentRotation(tempQC);						
							animForJoint.getRotationTrack().getValue(time, tempQMe);
							// Weights the current rotation against the sampled one by activation;
							// at 1 the sample replaces the current value, at 0 the current value
							// stays.
							Quaternion.slurp(tempQC, tempQMe, activation, tempQF);
							it.setRotation(tempQF);
						}

						if (animForJoint.getTranslationTrack() != null) {
							it.getCurrentTranslation(tempVC);						
							animForJoint.getTranslationTrack().getValue(time, tempVMe);
							Vec3.lerp(tempVC, tempVMe, activation, tempVF);
							it.setTranslation(tempVF);
						}
					}
				}
			}
			else {
				// With no animation loaded there are no tracks to sample, so the copy and the real
				// hierarchy are related through HierarchyUtils at the current activation instead.
				HierarchyUtils.setHierarchyPositions(myRoot, actualRoot, activation);
			}

			// During blend-up the time stays put while the clock stamp advances, so time spent
			// fading in is not counted as animation progress.
			lastAnimTimeRendered = renderAtRelativeTime;
			timeOfLastRendering = curTime;

			// Only the joints in jointsInAnim are pushed, so the excluded eye deformation joints
			// are never changed by this playback.
			HierarchyUtils.setHierarchyPositions(actualRoot, myRoot, jointsInAnim, activation);

		}		
	}





	/**
	 * Animation time in seconds of the last rendered frame; start sets it back to 0 and reset
	 * leaves it unchanged.
	 */
	double lastAnimTimeRendered = 0;

	public void start() {
		Log.println("REALTIME PLAYER STARTED");
		
		// A second start while playing is ignored; it neither rewinds nor restarts the audio.
		if (playing)
			return;

		// set audio here 
		this.soundPlayer.setSource(audioPath);

		lastAnimTimeRendered = 0;
		timeOfLastRendering = System.currentTimeMillis();
		playing = true;
		hasStartedPlayer = false;

	}

	public void reset() {
		Log.println("REALTIME PLAYER STOPPED");

		playing = false;

		// stop audio 
		this.hasStartedPlayer = false;
		this.soundPlayer.stop();
	}

	public boolean getPlayingStatus() {
		return playing;
	}

}
