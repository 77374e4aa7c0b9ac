package prg.research.creature.posegraph.graphics;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import prg.innards.NamedObject;
import prg.innards.graphics.Base;
import prg.innards.graphics.animation.Animation;
import prg.innards.graphics.animation.QuaternionInterpolator;
import prg.innards.graphics.animation.Vec3Interpolator;
import prg.innards.graphics.filereaders.indirecty.IndirectyLoader;
import prg.innards.iNamedObject;
import prg.innards.math.linalg.QuatVecCoordinateFrame;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.FindByName;
import prg.innards.namespace.loaders.LoaderRegistry;
import prg.research.creature.posegraph.base.Graph;
import prg.research.creature.posegraph.base.PoseRenderer;

/**
 * Turns animations into chains of pose nodes. An animation is sampled at even times; each sample
 * becomes a BodyPose with one MotionStaticFrame per name of the loader, in the order the names were
 * added, wrapped in a node of the graph labelled with the program label. Node i gets an edge to
 * node i+1. The nodes are not added to the graph, and no edge closes a loop (except in
 * makeBlendedPoses).
 */
public class Samplers {

	/**
	 * What to load and how: the animated names, the effectors to record, looping, the sampling,
	 * the body the animation is for and the file.
	 */
	public static class AnimationLoader {

		protected Vector<String> names = new Vector<String>();
		protected Vector<String> effectors = new Vector<String>();

		/** 1 looped, 2 not looped, 3 rotation looped (the root keeps travelling). */
		public int loopType = 1;

		protected Base.iTransform physicalObject;
		protected double resolution = 0.05;
		protected int absoluteNumberOfSamples = -1;
		/** whether the number of samples was set after the resolution */
		protected boolean useAbsoluteNumberOfSamples = false;
		protected String rootNodeName;
		protected int animationID = 0;
		protected String filename;
		protected PoseRenderer graphicsRenderer;

		public AnimationLoader() {
		}

		/** adds a node to animate; every pose gets one frame per name, in this order. */
		public void addName(String name) {
			names.add(name);
		}

		/** adds a node whose world position each pose records under its name. */
		public void addEffector(String name) {
			effectors.add(name);
		}

		public void setLooped(boolean looped) {
			loopType = looped ? 1 : 2;
		}

		/** 1 looped, 2 not looped, 3 rotation looped. */
		public void setLooped(int loopType) {
			this.loopType = loopType;
		}

		/** the body (root transform) the animation is played on. */
		public void setPhysicalObject(Base.iTransform root) {
			this.physicalObject = root;
		}

		/** samples every inSeconds seconds. */
		public void setResolution(double inSeconds) {
			resolution = inSeconds;
			useAbsoluteNumberOfSamples = false;
		}

		/** takes numSamples evenly spaced samples; below 1 the resolution is used instead. */
		public void setAbsoluteNumberOfSamples(int numSamples) {
			absoluteNumberOfSamples = numSamples;
			useAbsoluteNumberOfSamples = true;
		}

		/** the node whose translation is the travel of the whole body. */
		public void setRootNodeName(String name) {
			rootNodeName = name;
		}

		/** starts a new animation: its poses get an ID by + 1 above the last one. */
		public void incAnimationID(int by) {
			animationID += 1 + by;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}

		/** if not null, each pose is rendered with it as it is made. */
		public void setGraphicsRenderer(PoseRenderer renderer) {
			graphicsRenderer = renderer;
		}
	}

	/** Each animation yields at least this many poses, so a program finds distinct start, middle and end nodes. */
	public static final int MINIMUM_NUMBER_OF_SAMPLES = 3;

	public Samplers() {
	}

	/**
	 * Samples the loader's file, looped or not as the loader says.
	 */
	public Vector<Graph.BaseNode> loadAnimation(AnimationLoader loader, Graph graph, String label) {
		return load(loader, graph, label, loader.loopType != 2);
	}

	/**
	 * Samples the loader's file as a loop: the end of the animation is not sampled, since it leads
	 * back to the start.
	 */
	public Vector<Graph.BaseNode> loadLoopedAnimation(AnimationLoader loader, Graph graph, String label) {
		return load(loader, graph, label, true);
	}

	/**
	 * Blends the i-th poses of the sources into the i-th pose of the result, through the adverb
	 * converter named blenderName. The result is as long as the shortest source; when looped, its
	 * last node gets an edge back to its first.
	 */
	public Vector<Graph.BaseNode> makeBlendedPoses(Vector sources, String blenderName, boolean looped, Graph graph, String label) {
		int n = Integer.MAX_VALUE;
		for (int s = 0; s < sources.size(); s++) {
			n = Math.min(n, ((Vector) sources.get(s)).size());
		}
		Vector<Graph.BaseNode> result = new Vector<Graph.BaseNode>();
		for (int i = 0; i < n; i++) {
			List<Object> poses = new ArrayList<Object>();
			for (int s = 0; s < sources.size(); s++) {
				poses.add(((Graph.Node) ((Vector) sources.get(s)).get(i)).getPayload());
			}
			BlendedBodyPose blended = new BlendedBodyPose(poses, blenderName);
			result.add(newNode(graph, blended, label));
		}
		chain(result);
		if (looped && result.size() > 1) {
			result.get(result.size() - 1).addChild(result.get(0));
		}
		return result;
	}

	protected Graph.BaseNode newNode(Graph graph, Object pose, String label) {
		Graph.BaseNode node = graph.new BaseNode(pose);
		node.setLabel(label);
		return node;
	}

	protected void chain(Vector<Graph.BaseNode> nodes) {
		for (int i = 0; i < nodes.size() - 1; i++) {
			nodes.get(i).addChild(nodes.get(i + 1));
		}
	}

	protected Vector<Graph.BaseNode> load(AnimationLoader loader, Graph graph, String label, boolean looped) {
		Animation animation = loadFile(loader.filename);

		int numNames = loader.names.size();
		QuaternionInterpolator[] rotations = new QuaternionInterpolator[numNames];
		Vec3Interpolator[] translations = new Vec3Interpolator[numNames];
		Base.iTransform[] transforms = new Base.iTransform[numNames];
		double start = Double.POSITIVE_INFINITY, end = Double.NEGATIVE_INFINITY;
		for (int j = 0; j < numNames; j++) {
			String name = loader.names.get(j);
			NamedObject found = FindByName.findFirst(name, animation);
			if (found instanceof Animation) {
				rotations[j] = ((Animation) found).getRotationTrack();
				translations[j] = ((Animation) found).getTranslationTrack();
			}
			if (rotations[j] != null) {
				start = Math.min(start, rotations[j].getFirstKey());
				end = Math.max(end, rotations[j].getLastKey());
			}
			if (translations[j] != null) {
				start = Math.min(start, translations[j].getFirstKey());
				end = Math.max(end, translations[j].getLastKey());
			}
			transforms[j] = findTransform(loader.physicalObject, name);
		}
		if (start > end) { // no track at all
			start = 0;
			end = 0;
		}
		double duration = end - start;

		// how many samples, how far apart
		int n;
		if (loader.useAbsoluteNumberOfSamples && loader.absoluteNumberOfSamples >= 1) {
			n = loader.absoluteNumberOfSamples;
		} else {
			n = (int) Math.round(duration / loader.resolution) + (looped ? 0 : 1);
		}
		if (n < MINIMUM_NUMBER_OF_SAMPLES) n = MINIMUM_NUMBER_OF_SAMPLES;
		double step = looped ? duration / n : duration / (n - 1);
		if (duration <= 0) step = loader.resolution; // a still pose is held for the resolution per sample

		// the root travels only if its position changes
		int rootIndex = loader.names.indexOf(loader.rootNodeName);
		boolean rootMoves = false;
		if (rootIndex >= 0 && translations[rootIndex] != null) {
			Vec3 first = translations[rootIndex].getValue(start, new Vec3());
			Vec3 p = new Vec3();
			for (int i = 1; i <= n && !rootMoves; i++) {
				translations[rootIndex].getValue(start + Math.min(duration, i * step), p);
				rootMoves = p.distanceFrom(first) > 1e-6f;
			}
		}

		// remember the body's pose, since effectors are found by posing it
		boolean poseBody = loader.physicalObject != null && loader.effectors.size() > 0;
		Quaternion[] savedRotations = new Quaternion[numNames];
		Vec3[] savedTranslations = new Vec3[numNames];
		Base.iTransform[] effectorTransforms = new Base.iTransform[loader.effectors.size()];
		if (poseBody) {
			for (int e = 0; e < effectorTransforms.length; e++) {
				effectorTransforms[e] = findTransform(loader.physicalObject, loader.effectors.get(e));
			}
			for (int j = 0; j < numNames; j++) {
				if (transforms[j] != null) {
					savedRotations[j] = transforms[j].getCurrentRotation(new Quaternion());
					savedTranslations[j] = transforms[j].getCurrentTranslation(new Vec3());
				}
			}
		}

		Vector<BodyPose> poses = new Vector<BodyPose>();
		for (int i = 0; i < n; i++) {
			double t = start + i * step;
			BodyPose pose = new BodyPose();
			pose.animationID = loader.animationID;
			pose.animationTime = i * step;
			pose.annotateAnimationDuration(duration);
			pose.setAnimationSampleHint(step);
			for (int j = 0; j < numNames; j++) {
				BodyPose.MotionStaticFrame frame = pose.new MotionStaticFrame(loader.names.get(j));
				if (rotations[j] != null) {
					rotations[j].getValue(t, frame.value);
				} else if (transforms[j] != null) {
					transforms[j].getCurrentRotation(frame.value);
				}
				if (translations[j] != null) {
					if (j == rootIndex) {
						if (rootMoves) frame.provideTranslationaldDelta(travel(translations[j], frame.value, t, i, n, step, start, duration, looped));
					} else {
						frame.provideExtraTranslation(translations[j].getValue(t, new Vec3()));
					}
				}
				pose.add(frame);
			}
			if (poseBody) recordEffectors(loader, pose, transforms, effectorTransforms);
			if (loader.graphicsRenderer != null) loader.graphicsRenderer.renderPose(pose);
			poses.add(pose);
		}

		if (poseBody) {
			for (int j = 0; j < numNames; j++) {
				if (transforms[j] != null) {
					transforms[j].setRotation(savedRotations[j]);
					transforms[j].setTranslation(savedTranslations[j]);
				}
			}
		}

		// each frame knows its neighbours, for the energy and squad terms
		for (int i = 0; i < n; i++) {
			int before = i - 1, after = i + 1;
			if (looped) {
				before = (i + n - 1) % n;
				after = (i + 1) % n;
			} else {
				before = Math.max(0, before);
				after = Math.min(n - 1, after);
			}
			BodyPose pose = poses.get(i);
			for (int j = 0; j < numNames; j++) {
				BodyPose.MotionStaticFrame frame = (BodyPose.MotionStaticFrame) pose.getFrame(j);
				frame.setA(poses.get(before).getFrame(j).value, poses.get(after).getFrame(j).value, pose.animationTime);
			}
		}

		Vector<Graph.BaseNode> nodes = new Vector<Graph.BaseNode>();
		for (BodyPose pose : poses) {
			nodes.add(newNode(graph, pose, label));
		}
		chain(nodes);
		return nodes;
	}

	protected Animation loadFile(String filename) {
		IndirectyLoader.registerWithRegistry();
		try {
			return (Animation) LoaderRegistry.load(filename);
		} catch (Exception ex) {
			throw new IllegalArgumentException(" could not load animation <" + filename + ">: " + ex, ex);
		}
	}

	protected Base.iTransform findTransform(Base.iTransform root, String name) {
		if (root == null) return null;
		iNamedObject found = FindByName.findFirst(name, root);
		return (found instanceof Base.iTransform) ? (Base.iTransform) found : null;
	}

	/**
	 * The root's travel from sample i to the next, in the root's own frame, with the height (z)
	 * as it is at sample i. A looped animation travels on to its end from its last sample; a
	 * not-looped one stops there.
	 */
	protected Vec3 travel(Vec3Interpolator track, Quaternion rotation, double t, int i, int n, double step, double start, double duration, boolean looped) {
		Vec3 here = track.getValue(t, new Vec3());
		Vec3 delta = new Vec3(0, 0, 0);
		if (i < n - 1 || looped) {
			Vec3 next = track.getValue(start + Math.min(duration, (i + 1) * step), new Vec3());
			Vec3.sub(next, here, delta);
			new Quaternion(rotation).invert().rotateVec(delta);
		}
		delta.set(2, here.z());
		return delta;
	}

	/**
	 * Poses the body with pose and records the world position of each effector in it
	 * (effectorTransforms[e] is the transform of the loader's e-th effector, or null).
	 */
	protected void recordEffectors(AnimationLoader loader, BodyPose pose, Base.iTransform[] transforms, Base.iTransform[] effectorTransforms) {
		for (int j = 0; j < transforms.length; j++) {
			if (transforms[j] != null) {
				BodyPose.StaticFrame frame = pose.getFrame(j);
				transforms[j].setRotation(frame.value);
				if (frame.hasExtraTranslation()) transforms[j].setTranslation(frame.extraTranslation);
			}
		}
		QuatVecCoordinateFrame world = new QuatVecCoordinateFrame();
		for (int e = 0; e < effectorTransforms.length; e++) {
			Base.iTransform t = effectorTransforms[e];
			if (t == null) continue;
			t.getLocalToWorld(world);
			Vec3 at = new Vec3();
			world.getOrigin(at);
			pose.addLabeledEffector(loader.effectors.get(e), at);
		}
	}
}
