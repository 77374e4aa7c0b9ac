package prg.research.animtools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import prg.innards.NamedGroup;
import prg.innards.appcore.ResourceLocator;
import prg.innards.graphics.Base;
import prg.innards.graphics.Base.iTransform;
import prg.innards.graphics.TextureUtils;
import prg.innards.graphics.animation.Animation;
import prg.innards.graphics.animation.QuaternionSampledData;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.graphics.basic.BasicShaderLibrary;
import prg.innards.graphics.filereaders.DirectXReader;
import prg.innards.iNamedGroup;
import prg.innards.iNamedObject;
import prg.innards.math.BaseMath;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.BaseTraversalAction;
import prg.innards.namespace.FindByName;
import prg.innards.namespace.loaders.LoaderRegistry;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingProgressBar;
import prg.innards.ui.swingwidgets.SwingTextLabel;
import prg.innards.util.log.Log;
import prg.research.creature.posegraph.graphics.PerNodeRouteBlendWeightProvider;
import prg.research.motor.dofs.LogicalDOF;
import prg.research.motor.dofs.ModelDOF;
import prg.research.motor.util.AutoDOFConfigurator;
import prg.research.motor.util.DOFManager;
import prg.research.motor.util.HierarchyFixenator;

/**
 * Given a model create a class with all the animation side information needed to create a set
 * of tools for dealing with Animations at a low interface level.
 * 
 */
public class AnimTools{
	// Animation format is pretty simple, see comments in print function...
	// this can be used to print out a animation of scalars, and read them back in as a scalar

	// -- Default model for the standalone constructor
	String leoModel = "robots/leo/LeoApril06/LeoApril06.x";

	//  Generic
	/** the name of the root to start at */
	static String rootName = "rootBn";
	Base.iTransform root;
	NumberFormat fmt;
	LinkedList<iTransform> printOrder;
	DOFManager dofManager;
	HierarchyFixenator fx;

	/**
	 * Basic constructor which sets up standalone mode
	 * 
	 * @param standaloneMode true for standalone mode
	 */
	public AnimTools(boolean standaloneMode){
		if (standaloneMode){
			setupStandalone(leoModel);
			fmt = NumberFormat.getInstance();
			// default precision for these guys is excessive.
			fmt.setMaximumFractionDigits(7); 

		}else{
			throw new IllegalArgumentException("Only standalone mode supported by this constructor!");
		}
	}
	
	/**
	 * Constructor for when you know where your model is
	 * 
	 * @param pathToDotX path
	 */
	public AnimTools(String pathToDotX){
		setupStandalone(pathToDotX);
		fmt = NumberFormat.getInstance();
		// default precision for these guys is excessive.
		fmt.setMaximumFractionDigits(7);
	}

	/**
	 * The main constructor.
	 * 
	 * @param root root transform
	 * @param hfx the hierarchy fixenator class
	 * @param dofman the DOFManager
	 */
	public AnimTools(Base.iTransform root, HierarchyFixenator hfx, DOFManager dofman){
		// root is the hierarchy root the model is hanging off
		fx = hfx;
		dofManager = dofman; // this needs to be bound to the same hierarchy as root
		//printOrder is computed relative to root
		this.root = root;
		// breadth-first walk collecting the transforms in the order they are written out
		LinkedList<iNamedObject> open = new LinkedList<iNamedObject>();
		LinkedList<iTransform> toPrint = new LinkedList<iTransform>();
		open.add(root);
		Log.println("Generating printOrder");
		// The walk is breadth-first, so every joint comes after its parent in printOrder and in
		// the written file.
		while (open.size() > 0) {
			iNamedObject current = open.removeFirst();
			if (current instanceof iNamedGroup)
				open.addAll(((iNamedGroup) current).getChildrenList());
			if (current instanceof iTransform) {
				if (!current.getName().endsWith("_p")) {
					// don't include the _p fixenator joints at this stage...
					if (useOnlyJointsNames == null || useOnlyJointsNames.contains(current.getName()))
						toPrint.add((iTransform) current);
				}
			}
		}
		Log.println("Done Generating PrintOrder");
		printOrder = toPrint;
		fmt = NumberFormat.getInstance();
		// default precision for these guys is excessive.
		fmt.setMaximumFractionDigits(7);
	}
	
	/**
	 * Similar to the main constructor but find the root for you
	 * 
	 * @param hier the hierarchy
	 * @param hfx the fixenator
	 * @param dofman the DOFManager
	 */
	public AnimTools(BasicHierarchy hier, HierarchyFixenator hfx, DOFManager dofman){
		// The root is located by the name in rootName.
		this((iTransform) FindByName.findFirst(rootName, hier.getRoot()), hfx, dofman);
	}
	

	/**
	 * convenience method which formats according to the NumberFormat
	 * 
	 * @param value the float value to format
	 * @return formatted string
	 */
	protected String f(float value){
		return fmt.format(value);
	}

	/**
	 * loads the model, sets up its DOFs and computes the print order
	 * 
	 * @param modelPath
	 *        : path
	 */
	protected void setupStandalone(String modelPath){
		// The path is resolved through the ResourceLocator
		modelPath = ResourceLocator.getPathForResource(modelPath);
		BasicShaderLibrary shaderLibrary = new BasicShaderLibrary();
		BasicGeometry geometry = new BasicGeometry("model geometry");
		BasicHierarchy hierarchy = new BasicHierarchy("model hierarchy");
		DirectXReader xReader = new DirectXReader(hierarchy, geometry, shaderLibrary, null);
		xReader.loadFile(modelPath);
		TextureUtils.setRepeatMode(geometry);
		//try to get the configuration data to learn about custom rig requirements
		AutoDOFConfigurator dofConfig = AutoDOFConfigurator.getInstance(modelPath, hierarchy);
		//use that config information to set up the model for posing
		fx = dofConfig.fixenateModel(hierarchy);
		dofManager = dofConfig.createDOFManager(hierarchy, true);
		root = (Base.iTransform) FindByName.findFirst(rootName, hierarchy.getRoot());
		// see if there is a default anim
		String defaultPath = modelPath.substring(0, modelPath.length() - 2) + "_defaultAnim.iy";
		File defaultFile = new File(defaultPath);
		if (defaultFile.exists()){
			// This must run before the walk below, so that printOrder is limited to the joints
			// animated in the default file.
			setUseOnlyNames(defaultPath);
		}
		// breadth-first walk collecting the transforms in the order they are written out
		LinkedList<iNamedObject> open = new LinkedList<iNamedObject>();
		LinkedList<iTransform> toPrint = new LinkedList<iTransform>();
		open.add((NamedGroup) root);
		Log.println("Generating printOrder");
		while (open.size() > 0) {
			iNamedObject current = open.removeFirst();
			if (current instanceof iNamedGroup)
				open.addAll(((iNamedGroup) current).getChildrenList());
			if (current instanceof iTransform) {
				if (!current.getName().endsWith("_p")) {
					// don't include the _p fixenator joints at this stage...
					if (useOnlyJointsNames == null || useOnlyJointsNames.contains(current.getName()))
						toPrint.add((iTransform) current);
				}
			}
		}
		Log.println("Done Generating PrintOrder");
		printOrder = toPrint;
	}

	/**
	 * when true, progress is shown in a status window
	 */
	boolean ui = false;

	/**
	 * if != null then only these joints are included in the conversions
	 */
	Set<String> useOnlyJointsNames;

	/**
	 * getter method for dofManager
	 * 
	 * @return {@link DOFManager}
	 */
	public DOFManager getDofManager(){
		return dofManager;
	}

	/**
	 * convenience
	 * 
	 * @param anim
	 *               path to the anim
	 * @return {@link Animation}
	 */
	public Animation loadAnim(String anim){
		if (ui)
			message("Loading Anime " + anim, 0);
		Animation loaded = null;
		try{
			// Returns null when loading fails; the exceptions are only printed.
			loaded = (Animation) LoaderRegistry.load(ResourceLocator.getPathForResource(anim));
		}catch(LoaderRegistry.UnknownFileFormatException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		if (ui)
			message(null, 1.0f);
		return loaded;
	}

	/**
	 * internal - finds the smallest interval between consecutive rotation keys
	 * 
	 */
	protected static class FindMinTimestep extends BaseTraversalAction{
		/**
		 * Stays at Float.MAX_VALUE when no track has two keys, and numSamples then works out to 1.
		 * Keys at the same time are not counted as an interval.
		 */
		float minSampleDist = Float.MAX_VALUE;

		protected boolean actionImplementation(iNamedObject node){
			QuaternionSampledData qsd = ((Animation) node).getAnimationData().getRotationTrack().getData();
			for(int i = 1;i <qsd.getNumSamples();i++){
				float d = (float) qsd.getKey(i) - (float) qsd.getKey(i - 1);
				if (d > 0 && d < minSampleDist){
					minSampleDist = d;
				}
			} 
			return true;
		}

		public float getMinTimestep(){
			return minSampleDist;
		}

	}

	/**
	 * convenience
	 * 
	 * @param animation
	 *               {@link Animation}
	 * @return float timestep
	 */
	public float getTimeStep(Animation animation){
		// smallest key interval over the whole animation
		FindMinTimestep fmts = new FindMinTimestep();
		fmts.applyAction(animation);
		return fmts.getMinTimestep();
	}

	/**
	 * convenience
	 * 
	 * @param animationName
	 *               name of anim
	 */
	public void setUseOnlyNames(String animationName){
		// find the joint names right out of the anim file
		List<String> ll = PrintAnimatedJoints.allJointsFromAnims(new String[] { animationName });
		// The joint names are those found in the anim file.
		setUseOnlyNames(new HashSet(ll));
	}

	/**
	 * convenience
	 * 
	 * @param names
	 *               Set{@link String}
	 */
	public void setUseOnlyNames(Set<String> names){
		useOnlyJointsNames = names;
	}

	/**
	 * @param animation
	 *                   {@link Animation}
	 * @return {@link HashMap}
	 */
	public HashMap<String, List<Quaternion>> animToQuats(Animation animation){
		if (ui)
			message("Converting Anim to Quats", 0);
		// One timestep serves all joints: the smallest key interval found anywhere in the
		// animation.
		final float sampleTime = getTimeStep(animation); // get me the right
															// timestep!
		final HashMap<String, List<Quaternion>> quats = new HashMap<String, List<Quaternion>>();
		final int numSamples;
		
		// lets work out the number of samples
		numSamples = Math.round((float) animation.getRotationTrack().getData().getDuration() / sampleTime) + 1;
		
		// go through the hierarchy, timesampling the animation if all the sample times are not equally spaced (assume
		// an anim should be, but if there is jitter it will include two of
		// the
		// same keyframe adjacently to space the resampling evenly)
		new BaseTraversalAction(){
			int count = 0;

			protected boolean actionImplementation(iNamedObject node){
				if (useOnlyJointsNames != null && !useOnlyJointsNames.contains(node.getName()))
					return true;
				List<Quaternion> r = new ArrayList<Quaternion>();
				Animation current = (Animation) node;
				Quaternion lastQ = null;
				float lastT = 0;
				for(int i = 0;i <= current.getRotationTrack().getData().getLastIndex();i++){
					float time = (float) current.getRotationTrack().getData().getKey(i);
					// A track whose first key lies after 0 holds that key's rotation from 0 on.
					if (lastQ == null && !BaseMath.floatEqualTo(0, time)){
						lastQ = new Quaternion();
						current.getRotationTrack().getData().getValue(i, lastQ);
						lastT = -sampleTime;
					}
					if (BaseMath.floatEqualTo(0, time))
						;
					else{
						// Counts the padding copies needed to keep samples evenly spaced. Example:
						// lastT 0.1, time 0.25 and sampleTime 0.05 give 3 - 1 = 2 copies of the
						// previous rotation before this key. Keys closer than sampleTime round to
						// zero or below and add no padding.
						float inBetweenSteps = ((time - lastT) / sampleTime) - 1;
						int steps = Math.round(inBetweenSteps);
						for(int k = 0;k < steps;k++){
							// pad samples out with the last recorded one
							Quaternion q = new Quaternion(lastQ);
							r.add(q);
						}
					}
					Quaternion q = new Quaternion();
					current.getRotationTrack().getData().getValue(i, q);
					r.add(q);
					lastQ = q;
					lastT = time;
				}
				if (r.size() != numSamples){
					Log
							.println("Anim " + node.getName() + " had " + r.size() + " samples instead of the required "
									+ numSamples + " at guesed sample rate " + sampleTime
									+ "\n probably not constant framerate!(old gypsy style?)");
				}
				quats.put(node.getName(), r);
				count++;
				// Progress is measured against the size of printOrder.
				if (ui)
					message((float) count / printOrder.size());
				return true;
			}
		}.applyAction(animation);
		if (ui)
			message(null, 1.0f);
		return quats;
	}

	/**
	 * Like animToQuats, but with translations
	 * 
	 * @param animation
	 *                   {@link Animation}
	 * @return {@link HashMap}
	 */
	public HashMap<String, List<Object>> animToQuatsAndTrans(Animation animation){
		if (ui)
			message("Converting Anim to Quats", 0);
		final float sampleTime = getTimeStep(animation); // get me the right
															// timestep!
		final HashMap<String, List<Object>> quats = new HashMap<String, List<Object>>();
		final int numSamples;
		
		// lets work out the number of samples
		numSamples = Math.round((float) animation.getRotationTrack().getData().getDuration() / sampleTime) + 1;
		
		// go through the hierarchy, timesampling the animation if all the sample times are not equally spaced (assume
		// an anim should be, but if there is jitter it will include two of
		// the same keyframe adjacently to space the resampling evenly)
		new BaseTraversalAction(){
			int count = 0;

			protected boolean actionImplementation(iNamedObject node){
				if (useOnlyJointsNames != null && !useOnlyJointsNames.contains(node.getName()))
					return true;
				List<Object> r = new ArrayList<Object>();
				Animation current = (Animation) node;
				Quaternion lastQ = null;
				Vec3 lastV = null;
				float lastT = 0;
				// Joints without a translation track yield bare Quaternions. Others yield
				// JointWithTranslation, which printJoint writes as IS_CHILD_OF_WITH_TRANSLATION.
				boolean hasTrans = current.getTranslationTrack()!=null;
				for(int i = 0;i <= current.getRotationTrack().getData().getLastIndex();i++){
					JointWithTranslation jwt = new JointWithTranslation();
					float time = (float) current.getRotationTrack().getData().getKey(i);
					if (lastQ == null && !BaseMath.floatEqualTo(0, time)){
						lastQ = new Quaternion();
						current.getRotationTrack().getData().getValue(i, lastQ);
						if (hasTrans){
							lastV = new Vec3();
							current.getTranslationTrack().getVec3SampledData().getValue(i, lastV);
						}
						lastT = -sampleTime;
					}
					if (BaseMath.floatEqualTo(0, time))
						;
					else{
						float inBetweenSteps = ((time - lastT) / sampleTime) - 1;
						int steps = Math.round(inBetweenSteps);
						for(int k = 0;k < steps;k++){
							// pad samples out with the last recorded one
							Quaternion q = new Quaternion(lastQ);
							if (hasTrans){
								Vec3 v = new Vec3(lastV);
								jwt.rot = q;
								jwt.trans = v;
								r.add(jwt);
							}else
								r.add(q);
						}
					}
					Quaternion q = new Quaternion();
					Vec3 v = new Vec3();
					current.getRotationTrack().getData().getValue(i, q);
					if (hasTrans){
						// Translation is read at the rotation key's index. The translation track
						// needs at least as many samples as the rotation track, in the same order.
						current.getTranslationTrack().getVec3SampledData().getValue(i, v);
						JointWithTranslation jwtSample = new JointWithTranslation();
						jwtSample.rot = q;
						jwtSample.trans = v;
						r.add(jwtSample);
					}else{
						r.add(q);
					}
					lastQ = q;
					lastV = v;
					lastT = time;
				}
				if (r.size() != numSamples){
					Log
							.println("Anim " + node.getName() + " had " + r.size() + " samples instead of the required "
									+ numSamples + " at guesed sample rate " + sampleTime
									+ "\n probably not constant framerate!(old gypsy style?)");
				}
				quats.put(node.getName(), r);
				count++;
				if (ui)
					message((float) count / printOrder.size());
				return true;
			}
		}.applyAction(animation);
		if (ui)
			message(null, 1.0f);
		return quats;
	}

	/**
	 * internal
	 * 
	 */
	public class SetFromAnimationWithFraction extends BaseTraversalAction{
		Map<String, Object> quats;
		PerNodeRouteBlendWeightProvider bwp;
		double position;
		double fraction;
		int index;
		public void setFromAnimationWithFraction(Animation animation, float fraction, PerNodeRouteBlendWeightProvider bwp){
			quats = animToQuatsFromFraction(animation, fraction);
			this.bwp = bwp;
			this.fraction = fraction;
			// Absolute time in the animation, e.g. fraction 0.25 of a 4.0 duration is 1.0. It is
			// only passed to the weight provider; the sampling itself happens in
			// animToQuatsFromFraction.
			this.position = fraction * animation.getDuration();
			index = 0;
			applyAction(root);
		}

		public void setFromAnimationWithFraction(Animation animation, float fraction){
			setFromAnimationWithFraction(animation, fraction, new PerNodeRouteBlendWeightProvider(){

				public double provideWeight(iTransform tc, int idx, double motionPositionEnd, double fractionOfRoute,
						double fractionAlpha){
					// The default provider gives weight 1 to every joint and leaves alpha
					// unchanged.
					return 1.0;
				}

				public double manipulateAlpha(iTransform tc, int idx, double timeEnd, double fractionOfRoute,
						double currentAlpha){
					return currentAlpha;
				}

			});
		}

		protected boolean actionImplementation(iNamedObject node){
			if (node instanceof iTransform){
				iTransform t = (iTransform) node;
				Object o = quats.get(t.getName());
				Quaternion q;
				if (o instanceof JointWithTranslation){
					q = ((JointWithTranslation) o).rot;
					Vec3 v = ((JointWithTranslation) o).trans;
					t.blendTranslation(v, (float) bwp.provideWeight(t, index, position, fraction, 1));
				}else
					q = (Quaternion) o;
				// Joints missing from the map, such as those filtered out by useOnlyJointsNames,
				// keep their current rotation.
				if (q != null)
					t.blendRotation(q, (float) bwp.provideWeight(t, index, position, fraction, 1));
			}
			// index counts every visited node, not only transforms, so it is the traversal
			// position passed to the weight provider.
			index++;
			return true;
		}
	}

	/**
	 * convenience
	 * 
	 * @param animation
	 *               {@link Animation}
	 * @param fraction
	 *               fraction of the duration to sample at
	 * @return {@link HashMap}
	 */
	public HashMap<String, Object> animToQuatsFromFraction(Animation animation, float fraction){
		if (ui)
			message("Converting Anim to Quats (Fraction)", 0);
		final HashMap<String, Object> quats = new HashMap<String, Object>();
		// Every joint is sampled at the same absolute time, e.g. duration 3.0 and fraction 0.5
		// sample at 1.5.
		final double absolutePos = animation.getRotationTrack().getData().getDuration() * fraction;
		// go through the hierarchy, sampling every joint at the same absolute position
		new BaseTraversalAction(){
			int count = 0;

			protected boolean actionImplementation(iNamedObject node){
				if (useOnlyJointsNames != null && !useOnlyJointsNames.contains(node.getName()))
					return true;
				Animation current = (Animation) node;
				boolean hasTrans = current.getTranslationTrack()!=null;
				Quaternion q = new Quaternion();
				Vec3 t = new Vec3();
				current.getRotationTrack().getValue(absolutePos, q);
				if (hasTrans)
				{
					current.getTranslationTrack().getValue(absolutePos, t);
					JointWithTranslation jwt = new JointWithTranslation();
					jwt.rot = q;
					jwt.trans = t;
					quats.put(node.getName(), jwt);
				}else
					quats.put(node.getName(), q);
				count++;
				if (ui)
					message((float) count / printOrder.size());
				return true;
			}
		}.applyAction(animation);
		if (ui)
			message(null, 1.0f);
		return quats;
	}

	/**
	 * A rotation paired with a translation.
	 * 
	 */
	public static class JointWithTranslation{
		public Quaternion rot;
		public Vec3 trans;

		public JointWithTranslation(){
			super();
		}

		public JointWithTranslation(JointWithTranslation jwt){
			this(jwt.rot, jwt.trans);
		}

		public JointWithTranslation(Quaternion q, Vec3 v){
			this.rot = new Quaternion(q);
			this.trans = new Vec3(v);
		}

	}

	/**
	 * The following is an intermediate function required to save Quaternions as .iy animations.
	 * 
	 * @param rotations
	 *               Map of joint name to samples (Quaternion or JointWithTranslation)
	 * @param file
	 *               String file path to store the data in
	 * @param timeStep
	 *               float32 framerate of the resultant animation
	 */
	public void saveQuatsAsAnim(HashMap<String, List<Object>> rotations, String file, float timeStep){
		if (ui)
			message("Saving Quats to Anim File " + file, 0);
		FileOutputStream fos = null;
		try{
			String fn = file;
			fos = new FileOutputStream(fn);
			Log.println("made file:" + fn);
		}catch(FileNotFoundException e){
			e.printStackTrace();
			return;
		}
		PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(fos)));
		// The record count. printOrder holds no "_p" joints, so this matches the number of records
		// written. Every name in printOrder needs an entry in rotations.
		writer.println(printOrder.size() + ",\n");// number of records
		// follows gypsy .iy anim file format (see print joint for more gory details), but generalised to an arbitrary
		// model.
		Iterator<iTransform> ii = printOrder.iterator();

		int count = 0;
		while (ii.hasNext()) {
			iTransform t = ii.next();
			if (t.getName().endsWith("_p")) {
				// skip the fixenator dummies
				Log.println("Skipping " + t.getName() + " as it ends with \"_p\" so its fixenator joint.");
				continue;
			}

			List<Object> angles = rotations.get(t.getName());
			// A parent that is not an iTransform (the root's hierarchy) is logged and passed on as
			// null; the root's record names no parent.
			if (! (t.getParent() instanceof iTransform))
				Log.println("Parent " + t.getParent() + " of " + t.getName() + " is class " + (t.getParent()==null?null:t.getParent().getClass()));
			iTransform parent = t.getParent() instanceof iTransform ? (iTransform) t.getParent() : null;
			// Only one level of "_p" parent is skipped, so the record names the dummy's parent.
			if (parent != null && parent.getName().endsWith("_p")) {
				// skip over the fixenator dummy to get
				// the real connectivity
				Log.println("Leapfrogging parent " + parent.getName() + " as it ends with \"_p\" so its fixenator joint.");

				parent = (iTransform) parent.getParent();
			}

			printJoint(writer, t, parent, angles, timeStep);
			
			count++;
			if (ui)
				message((float) count / printOrder.size());
		}
		writer.flush();
		writer.close();
		Log.println("flushed");
		if (ui)
			message(null, 1.0f);
	}

	/**
	 * writes one joint record of the animation file
	 * 
	 * @param writer
	 *               {@link PrintWriter}
	 * @param node
	 *               {@link iTransform} to write
	 * @param parent
	 *               which is its parent
	 * @param angles
	 *               samples for this joint (Quaternion or JointWithTranslation)
	 * @param timestep
	 *               the timestep of the anim
	 */
	public void printJoint(PrintWriter writer, iTransform node, iTransform parent, List<Object> angles, float timestep){
		boolean translation = false;
		// The first sample decides the record type for the whole joint. All samples of one joint
		// must be of the same kind, and the list must not be empty.
		if (angles.get(0) instanceof JointWithTranslation)
			translation = true;
		boolean root = node.getName().equals(rootName);
		if (root)
			writer.println("<ROOT_NODE> " + node.getName() + ",");
		else if (translation)
			writer.println(node.getName() + " <IS_CHILD_OF_WITH_TRANSLATION> " + parent.getName() + ",");
		else
			writer.println(node.getName() + " <IS_CHILD_OF> " + parent.getName() + ",");
		Iterator<Object> ii = angles.iterator();
		float time = 0;
		LinkedList<String> toWrite = new LinkedList<String>();
		Vec3 nextV = new Vec3();
		// each rotation is unfixenated and conjugated before being written out
		Quaternion nextQ;
		if (translation){
			JointWithTranslation nextJ = (JointWithTranslation) ii.next();
			nextQ = new Quaternion(nextJ.rot);
			nextV.setValue(nextJ.trans);
		}else{
			nextQ = new Quaternion((Quaternion) ii.next());
		}
		// Every sample, including the lookahead one, goes through unfixenateAngle and conjugate
		// before the comparison. Neighbours are therefore compared in the form that is written.
		nextQ = fx.unfixenateAngle(node.getName(), nextQ);
		nextQ.conjugate();
		Quaternion lastQ = null;
		while (nextQ != null) {
			Quaternion q = nextQ;
			Vec3 v = new Vec3(nextV);
			if (ii.hasNext()){
				if (translation){
					JointWithTranslation nextJ = (JointWithTranslation) ii.next();
					nextQ = new Quaternion(nextJ.rot);
					nextV.setValue(nextJ.trans);
				}else{
					nextQ = new Quaternion((Quaternion) ii.next());
				}
				nextQ = fx.unfixenateAngle(node.getName(), nextQ);
				nextQ.conjugate();
			}else
				nextQ = null;
			// skip samples that equal both their neighbours
			if (q == null || lastQ==null || nextQ==null || (!q.equals(lastQ) || !q.equals(nextQ))) {
				if (root){
					// The root record always gets a zero translation, whatever was sampled.
					v = new Vec3();
					toWrite.add(time + ", " +
								f(q.w()) + ", " +
								f(q.x()) + ", " + 
								f(q.y()) + ", " +
								f(q.z()) + ", " +
							    f(v.x()) + ", " +
							    f(v.y()) + ", " +
							    f(v.z()) + ",");
				}else if (translation){
						toWrite.add(time + ", " +
								f(q.w()) + ", " +
								f(q.x()) + ", " + 
								f(q.y()) + ", " +
								f(q.z()) + ", " +
							    f(v.x()) + ", " +
							    f(v.y()) + ", " +
							    f(v.z()) + ",");
				}else
					toWrite.add(time + ", " +
							f(q.w()) + ", " +
							f(q.x()) + ", " + 
							f(q.y()) + ", " +
							f(q.z()) + ",");
				
			}
			time += timestep;
			lastQ = q;
		}
		// The key count comes before the keys, which is why lines are buffered in toWrite first.
		writer.println(toWrite.size() + ",");// num keyframes

		Iterator<String> strings = toWrite.iterator();
		while (strings.hasNext()) {
			writer.println(strings.next());
		}
		writer.println();
	}

	/**
	 * Convenience
	 * 
	 * @param quats
	 *               HashMap
	 * @return HashMap
	 */
	public HashMap<String, List<Float>> quatsToScalars(HashMap<String, List<Quaternion>> quats){
		if (ui)
			message("Converting Quats to Scalars", 0);
		HashMap<String, List<Float>> scalars = new HashMap<String, List<Float>>();
		HashMap<String, LogicalDOF> logicalDOFsMap = dofManager.getLogicalDOFs();
		Iterator<String> ii = logicalDOFsMap.keySet().iterator();
		int count = 0;
		while (ii.hasNext()) {
			String logicalName = ii.next();
			LogicalDOF ld = logicalDOFsMap.get(logicalName);
			String relevantQuatName = ld.getPrimaryDOF().getTransform().getName();
			// Each logical DOF reads the quaternions of its primary DOF's transform. quats must
			// contain that name, or the iterator call below throws.
			List<Quaternion> quatsList = quats.get(relevantQuatName);
			Iterator<Quaternion> quatsIterator = quatsList.iterator();
			List<Float> scalarsList = new ArrayList<Float>();
			while (quatsIterator.hasNext()) {
				float scalar = dofManager.lconvertQuatToScalar(logicalName, quatsIterator.next());
				scalarsList.add(new Float(scalar));
			}
			scalars.put(logicalName, scalarsList);
			count++;
			if (ui)
				message((float) count / dofManager.getRenderingDOFs().size());
		}
		if (ui)
			message(null, 1.0f);
		return scalars;
	}

	/**
	 * Convenience
	 * 
	 * @param scalars
	 *               HashMap
	 * @return HashMap
	 */
	public HashMap<String, List<Object>> scalarsToQuats(HashMap<String, List<Float>> scalars){
		if (ui)
			message("Converting Scalars to Quats", 0);

		final HashMap<String, List<Object>> quats = new HashMap<String, List<Object>>();
		// Length of the first list in the map. All lists must be at least this long, and an empty
		// map throws here.
		final int length = scalars.values().iterator().next().size();

		BaseTraversalAction bsa = new BaseTraversalAction(){

			protected boolean actionImplementation(iNamedObject node){
				// Collects the current rotation of every transform, "_p" ones included.
				// saveQuatsAsAnim reads only the names in printOrder.
				if (node instanceof iTransform){
					if (useOnlyJointsNames != null && !useOnlyJointsNames.contains(node.getName()))
						return true;
					iTransform trans = (iTransform) node;
					Quaternion q = new Quaternion();
					trans.getCurrentRotation(q);
					List<Object> l = quats.get(node.getName());
					if (l == null){
						l = new LinkedList<Object>();
						quats.put(node.getName(), l);
					}
					l.add(q);
				}
				return true;
			}
		};
		for(int t = 0;t < length;t++){
			// The model is posed from the scalars before its rotations are read back, so entry t
			// of each list is the rotation at frame t.
			setModelToPosition(scalars, t);
			bsa.applyAction(root);
			if (ui)
				message((float) t / length);
		}
		if (ui)
			message(null, 1.0f);
		return quats;
	}

	/**
	 * status window widgets and last shown state
	 * 
	 */
	SwingProgressBar cpb;
	SwingTextLabel ctl;
	String lastMessage;
	float lastDoneNess;

	protected void message(String message, float doneNess){
		// The window and widgets are created on the first call and reused after that.
		if (cpb == null){
			SwingWindow win = new SwingWindow("AnimTools Status");
			cpb = new SwingProgressBar(0, 1, 0, false);
			ctl = new SwingTextLabel("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
			win.addView(cpb);
			win.addView(ctl);
			ctl.setStringValue("");
		}
		// A null-safe comparison, so the label and log change only when the text changes.
		if (!(message == lastMessage || (message != null && message.equals(lastMessage)))){ // different string
			ctl.setStringValue(message == null ? "" : message);
			lastMessage = message;
			Log.println("MESSAGE:" + message);
		}
		// && binds tighter than ||. The bar updates when the change exceeds 0.01, or when doneNess
		// first reaches 1 or returns to 0. Steps smaller than 0.01 are skipped.
		if (Math.abs(doneNess - lastDoneNess) > 0.01 || BaseMath.floatEqualTo(1, doneNess)
				&& !BaseMath.floatEqualTo(1, lastDoneNess) || BaseMath.floatEqualTo(0, doneNess)
				&& !BaseMath.floatEqualTo(0, lastDoneNess)){
			cpb.set(doneNess);
			Log.println(doneNess);
			lastDoneNess = doneNess;
		}
	}

	protected void message(float doneNess){
		message(lastMessage, doneNess);
	}

	protected void setModelToPosition(HashMap<String, List<Float>> scalars, int index){
		for(String s:scalars.keySet()){
			LogicalDOF ld = dofManager.getLogicalDOF(s);
			List<Float> scalarsList = scalars.get(s);
			Float aFloat = scalarsList.get(index);
			ld.setPosition(aFloat.floatValue());
		}
	}

	/**
	 * convenience
	 * 
	 * @param anim
	 * @return HashMap
	 */
	public HashMap<String, List<Float>> animToScalars(String anim){
		return quatsToScalars(animToQuats(loadAnim(anim)));
	}

	/**
	 * convenience
	 * 
	 * @param scalars
	 * @param anim
	 * @param timeStep
	 */
	public void scalarsToAnim(HashMap<String, List<Float>> scalars, String anim, float timeStep){
		saveQuatsAsAnim(scalarsToQuats(scalars), anim, timeStep);
	}

	/**
	 * writes the first frame of the scalars as a MEL script setting keyframes.
	 * 
	 * @param scalars
	 * @param file
	 *               output path
	 * @param frame
	 *               curent frame
	 */
	public void scalarsToMELScript(HashMap<String, List<Float>> scalars, String file, int frame){
		// take first frame from scalars and install them in the rig
		for(String s:scalars.keySet()){
			LogicalDOF ld = dofManager.getLogicalDOF(s);
			List<Float> scalarsList = scalars.get(s);
			// Only index 0 of each list is used.
			Float aFloat = scalarsList.get(0);
			ld.setPosition(aFloat.floatValue());
		}
		FileOutputStream fos = null;
		try{
			String fn = file;
			fos = new FileOutputStream(fn);
			Log.println("made file:" + fn);
		}catch(FileNotFoundException e){
			e.printStackTrace();
			return;
		}
		PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(fos)));
		// now walk through the models DOFs and represent each on the mel output stream
		HashMap<String, ModelDOF> modelDofs = dofManager.getmodelDOFsByName();
		Set<String> keys = modelDofs.keySet();
		Iterator<String> ii = keys.iterator();
		
		writer.println("string $attrFullName;");
		while (ii.hasNext()){
			String dofName = ii.next();
			float value = dofManager.getModelDOF(dofName).getPosition();
			// radians to degrees for mel
			value = (float) (value*180.0f/Math.PI);
			// The emitted MEL queries the joint's dof and falls back to "x" when the result is not
			// exactly one entry. The .tj attribute then chooses between the rotate and translate
			// attributes.
			writer.println("string $dof = `joint -q -dof "+dofName+"`;");
			writer.println("if (size($dof)!=1) {");
			writer.println("\t$dof = \"x\";");  
			writer.println("}");
			writer.println("if (!getAttr (\""+dofName+"\""+"+\".tj\")) {");
			writer.println("\t$attrFullName = \""+dofName+"\""+"+\".rotate\"+toupper($dof);");
			writer.println("}");
			writer.println("else {");
			writer.println("\t$attrFullName = \""+dofName+"\""+"+\".translate\"+toupper($dof);");
			writer.println("}");
			writer.println("setKeyframe -time "+frame+" -value "+value+" -itt \"linear\" -ott \"linear\" $attrFullName;");
		}
		
		writer.println("print(\"BAM! Done with import:\");");
		writer.println("print(\""+file+" ==> INSTALLED @ Frame:"+String.valueOf( frame)+"\");");
		writer.flush();
		writer.close();
	}

	/**
	 * internal - blends the first sample of quats converted from scalars into the hierarchy
	 * 
	 */
	public class SetFromScalars extends BaseTraversalAction{
		Map<String, List<Object>> quats;
		PerNodeRouteBlendWeightProvider bwp;
		private float position;
		int index;

		public void setFromScalars(float position, PerNodeRouteBlendWeightProvider bwp){
			this.bwp = bwp;
			this.position = position;
			index = 0;
			applyAction(root);
		}

		protected boolean actionImplementation(iNamedObject node){
			if (node instanceof iTransform){
				iTransform t = (iTransform) node;
				// Only the first sample is used. quats must be filled by getQuats first and hold
				// an entry for every transform under root.
				Object o = quats.get(t.getName()).get(0);
				Quaternion q;
				if (o instanceof JointWithTranslation){
					q = ((JointWithTranslation) o).rot;
					Vec3 v = ((JointWithTranslation) o).trans;
					// position is passed both as the motion position and as the fraction of route.
					t.blendTranslation(v, (float) bwp.provideWeight(t, index, position, position, 1));
				}else
					q = (Quaternion) o;
				if (q != null)
					t.blendRotation(q, (float) bwp.provideWeight(t, index, position, position, 1));
			}
			index++;
			return true;
		}

		public void getQuats(HashMap<String, List<Float>> scalars){
			quats = scalarsToQuats(scalars);
		}
	}

}
