/*
 * Runs a creature with a pose-graph motor system through a hand-ticked launcher. It checks, from
 * the joint rotations and the values the motor system keeps in its body context, that asking for
 * NOD plays it to its end and that the creature can be sent back to IDLE. buildCreature joins the
 * skeleton to a BasicCreature and registers a World holding it with the launcher. It builds the
 * graph inside nested working-memory contexts for the creature and body keys and keeps the body
 * context in `body`, where tests read and set motor keys.
 */
package prg.research.creature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import prg.innards.Key;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.UpdatingLauncher;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.basic.BasicFrameTransform;
import prg.innards.input.datarecord.WritableDataRecord;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.context.ContextTreeInternals.Bobj;
import prg.research.World;
import prg.research.creature.posegraph.iPosegraph_keys;
import prg.research.creature.posegraph.graphics.CreationTools;
import prg.research.memory.WorkingMemory;

/**
 * A creature with a pose-graph motor system, built as the content motor systems build theirs, run
 * through a launcher's update loop: the world ticks the clock and the creature.
 */
public class CreatureMotorSystemTest implements iPosegraph_keys.Read, iPosegraph_keys.Write {

	/** The update loop of a launcher, ticked by hand. */
	public static class TickLauncher extends UpdatingLauncher {
		/**
		 * The timer and UI-thread hooks do nothing, so updates happen only through explicit
		 * launcher.update() calls. The reported interval stays 1/30 s, the same step the
		 * animations are sampled at.
		 */
		protected void invokeLaunchOnUIThread() {}
		public void constructMainTimer() {}
		public void startMainTimer() {}
		protected void stopMainTimer() {}
		public double getMainTimerInterval() { return 1 / 30.0; }
		protected void internalPutStackTraceOnClipboard(Throwable t) {}
	}

	/**
	 * These are the joints handed to provideAnimatedNodes. rootBn is not among them.
	 */
	static final String[] JOINTS = { "neckBn", "headBn", "armBn" };

	BasicFrameTransform root = new BasicFrameTransform("rootBn");
	BasicFrameTransform neck = new BasicFrameTransform("neckBn", new Vec3(0, 0, 1));
	BasicFrameTransform head = new BasicFrameTransform("headBn", new Vec3(0, 0, 0.3f));
	BasicFrameTransform arm = new BasicFrameTransform("armBn", new Vec3(0.3f, 0, 0.8f));
	/**
	 * JUnit builds a new instance for each test method, so each test gets its own skeleton,
	 * launcher and body context.
	 */
	TickLauncher launcher = new TickLauncher();
	/**
	 * Stays null until buildCreature has run.
	 */
	Bobj body;

	{
		// Builds the hierarchy: neck and arm hang from the root, and the head hangs from the neck.
		root.addChild(neck);
		neck.addChild(head);
		root.addChild(arm);
	}

	/** a creature whose body motor system plays IDLE, and NOD or WAVE when asked. */
	BasicCreature buildCreature(String name, final Key bodyKey, int nodSamples) {
		BasicCreature creature = new BasicCreature(name, new WritableDataRecord(name + "DR"), root);
		World world = new World();
		world.add(creature);
		launcher.registerUpdateable(world);

		// The creature's context is begun first and the body's inside it; they are ended in
		// reverse order below, and where() is read while the body context is innermost.
		WorkingMemory.begin(creature.getKey());
		WorkingMemory.begin(bodyKey);
		final CreationTools ct = new CreationTools();
		ct.provideAnimatedNodes(JOINTS);
		ct.begin(creature);
		// Sampling settings carry over from one install to the next. A positive nodSamples
		// overrides them for NOD only, and the resolution is set back to 1/30 s before WAVE is
		// installed.
		ct.setResolution(1 / 30.0);
		ct.setLooped();
		ct.installDefaultAnimation(ResourceLocator.getPathForResource("creature/idle.iy"), "IDLE", null);
		if (nodSamples > 0) ct.sampleNumberAndRate(nodSamples, 1.0);
		ct.installDefaultAnimation(ResourceLocator.getPathForResource("creature/nod.iy"), "NOD", null);
		ct.setResolution(1 / 30.0);
		ct.installDefaultAnimation(ResourceLocator.getPathForResource("creature/wave.iy"), "WAVE", null);
		// Each of NOD and WAVE gets an edge from IDLE, one back to itself and one back to IDLE.
		// The edges to and from IDLE are given 0.3.
		for (String anim : new String[] { "NOD", "WAVE" }) {
			ct.connectEnds("IDLE", anim, 0.3);
			ct.connectEnds(anim, anim);
			ct.connectEnds(anim, "IDLE", 0.3);
		}
		ct.end("IDLE");
		body = WorkingMemory.where();
		WorkingMemory.end(bodyKey);
		WorkingMemory.end(creature.getKey());

		// The graph's motor system is updated inside the body context, the same one `body` holds,
		// so the keys the tests set and read are the ones it uses.
		creature.setMotorSystem(new iUpdateable() {
			public void update() {
				WorkingMemory.begin(bodyKey);
				ct.getMotorSystem().update();
				WorkingMemory.end(bodyKey);
			}
		});
		return creature;
	}

	/** the angle the neck is turned about x. */
	double neckAngle() {
		Quaternion q = neck.getCurrentRotation(null);
		// For a rotation purely about x, the quaternion is (sin(a/2), 0, 0, cos(a/2)), so
		// 2·atan2(x, w) gives a back. For a = 0.5: x = sin 0.25, w = cos 0.25, and atan2 gives
		// 0.25, doubled to 0.5.
		return 2 * Math.atan2(q.x(), q.w());
	}

	boolean playedToTheEnd(String anim) {
		// NOD counts as played through only when it is the running animation and the status reads
		// finished; either alone is not enough.
		return anim.equals(body.get(MOTOR_ACTION_RUNNING_ANIMATION)) && MOTOR_ACTION_STATUS_FINISHED.equals(body.get(MOTOR_ACTION_STATUS));
	}

	@Test
	public void aNamedAnimationPlaysWhenItsTargetIsSetAndTheCreatureReturnsToIdle() {
		buildCreature("nodder", new Key("body"), 0);
		// 30 ticks make one second at 1/30 s a tick.
		for (int i = 0; i < 30; i++) launcher.update();
		assertEquals("IDLE", body.get(MOTOR_NODE_LABEL));
		assertTrue("idle sways the neck a little", Math.abs(neckAngle()) <= 0.051);

		body.set(MOTOR_DESIRED, "NOD");
		double peak = 0;
		boolean reachedNod = false;
		int ticks = 0;
		// The loop gives up after 300 ticks (10 s) and keeps the tick count for the failure
		// message.
		for (; ticks < 300 && !playedToTheEnd("NOD"); ticks++) {
			launcher.update();
			// The label is accumulated with |= because the node can move past NOD before the loop
			// ends.
			reachedNod |= "NOD".equals(body.get(MOTOR_NODE_LABEL));
			peak = Math.max(peak, neckAngle());
		}
		assertTrue("the route led into NOD", reachedNod);
		assertTrue("NOD finished, after " + ticks + " ticks", playedToTheEnd("NOD"));
		assertEquals("the neck follows NOD up to its 0.5 rad peak", 0.5, peak, 0.02);
		// Measures the arm's turn about z in the same way as neckAngle, from z and w.
		assertEquals("the arm does not wave", 0, 2 * Math.atan2(arm.getCurrentRotation(null).z(), arm.getCurrentRotation(null).w()), 1e-3);

		body.set(MOTOR_DESIRED, "IDLE");
		// 150 ticks, five seconds, to route back to IDLE.
		for (int i = 0; i < 150; i++) launcher.update();
		assertEquals("IDLE", body.get(MOTOR_NODE_LABEL));
		assertTrue("back in the idle sway", Math.abs(neckAngle()) <= 0.051);
	}

	@Test
	public void anAnimationSampledOnceStillReachesItsEnd() {
		// MSUtils.setSpeed gives (int)(frames * 0.99) samples, one for a two-frame file.
		buildCreature("shortnodder", new Key("short body"), 1);
		launcher.update();
		body.set(MOTOR_DESIRED, "NOD");
		for (int i = 0; i < 300 && !playedToTheEnd("NOD"); i++) launcher.update();
		assertTrue(playedToTheEnd("NOD"));
	}
}
