package prg.research.motor.util;

import JSX.ObjIn;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.Base;
import prg.innards.graphics.animation.Animation;
import prg.innards.graphics.basic.BasicFrameTransform;
import prg.innards.graphics.filereaders.indirecty.IndirectyDispatcher;
import prg.innards.graphics.filereaders.indirecty.IndirectyLoader;
import prg.innards.graphics.filereaders.indirecty.dispatchers.AnimationDataDispatcher;
import prg.innards.iNamedGroup;
import prg.innards.iNamedObject;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.BaseTraversalAction;
import prg.innards.namespace.FindByName;
import prg.innards.namespace.loaders.LoaderRegistry;
import prg.innards.util.log.Log;

/**
 * Checks the animated joints of a hierarchy for rest rotations far from identity,
 * and gives each such joint a new parent that carries this rotation, so that the
 * joint itself starts from an identity rotation.
 * 
 * Constructing an instance loads the config file, fixenates the given hierarchy
 * and installs a dispatcher for loading ".iy" animations against it.
 */
public class HierarchyFixenator implements iUpdateable
{
	/**
	 * This class contains the information collected during the first run 
	 * that is necessary to run in subsequent sessions.
	 */
	public static class FixenatingData
	{
		/**
		 * Joint names as Strings, one per node whose rotation track moves; see
		 * getAnimatedNodesList.
		 */
		List animatedNodesList;
		
		public FixenatingData(List list)
		{
			animatedNodesList = list;
		}

		public List getAnimatedNodesList()
		{
			return animatedNodesList;
		}
	}
	
	/**
	 * Loads the given animation and keeps the name of every node it rotates by more than
	 * Traverser.MIN_SIG_ROT.
	 */
	public static FixenatingData createData(String pathToAnimationThatMovesAllJoints)
	{
		List list = getAnimatedNodesList(pathToAnimationThatMovesAllJoints);
		FixenatingData fixenatingData = new FixenatingData(list);
		return fixenatingData;
	}

	/**
	 * Creates a fixenator using the default config file CONFIG_FILE_NAME.
	 * 
	 * If you are going to create a viewer, the fixenator should also be
	 * queried for its AnimationDataDispatcher.
	 * 
	 * @param root
	 */
	public HierarchyFixenator(Base.iTransform root)
	{
		this(root, CONFIG_FILE_NAME);
	}
	
	/**
	 * Creates a fixenator from the given config file, which is resolved through
	 * the ResourceLocator.
	 * 
	 * If you are going to create a viewer, the fixenator should also be
	 * queried for its AnimationDataDispatcher.
	 * 
	 * @param root
	 * @param configFileName
	 */
	public HierarchyFixenator(Base.iTransform root, String configFileName)
	{
		this.root = root;

		// loadConfigFile returns null on any failure, and fixenateModel then throws, so a missing
		// or unreadable config makes this constructor throw.
		data = loadConfigFile(configFileName);
			
		fixenateModel(root);
		// Must run after fixenateModel: the Dispatcher records bind-pose rotations, which then
		// include the new "_p" parents and the identity rotations of the reparented joints.
		installFixenatingAnimationDispatcher(root);
	}

	public void installFixenatingAnimationDispatcher(Base.iTransform root)
	{
		this.dispatcher = new Dispatcher(root);
		IndirectyLoader.registerWithRegistry();
		LoaderRegistry.registerLoader(new IndirectyLoader(dispatcher), ".iy");		
	}
	
	public static FixenatingData loadConfigFile(String configFileName)
	{
		String path = ResourceLocator.getPathForResource(configFileName);
		// A null path is only logged; new File(null) then throws, and the catch below turns that
		// into a null result.
		if (path == null)
		{
			Log.println("HierarchyFixenator:unable to get hierarchyinfo path!!");
		}
		
		FixenatingData data = null;		
		
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(new File(path));
			ObjIn in = new ObjIn(new BufferedInputStream(fileIn));
			
			data = (FixenatingData)in.readObject();
			
			in.close();
			
		} catch (Exception ex) {
			Log.println("HierarchyFixenator:failed to HierarchInfo from file.<" + path + ">");
			ex.printStackTrace();
		} finally {
			if (fileIn != null)
			{
				try { fileIn.close(); } catch (Exception closeEx) {}
			}
		}
		
		if (data == null)
			Log.println("HierarchyFixenator:unable to get hierarchyinfo from file!!");
		return data;
	}

	
	public static final String CONFIG_FILE_NAME = "robots/leo/config/HierarchyInfo.jcnfg";

	Base.iTransform root;
	/**
	 * For each joint that has been altered, stores the inverse of the rotation
	 * given to its new parent.
	 * Maps joint names to Quaternions.
	 */
	Map modifiedJoints = new HashMap();

	Dispatcher dispatcher;
	
	FixenatingData data;

	/**
	 * Inserts a new parent above each listed joint whose rotation is far from identity.
	 * 
	 * @param root
	 */
	public void fixenateModel(Base.iTransform root)
	{
		// Requires data from the config file; it is null when loadConfigFile failed.
		if (data == null)
			throw new RuntimeException("Must call loadCondifs(String configname) first");
		
		List list = data.getAnimatedNodesList();
		
		Iterator iterator = list.iterator();

		Quaternion qTemp = new Quaternion();
		Quaternion qUnity = new Quaternion();
		while (iterator.hasNext())
		{
			String jointToCheck = (String) iterator.next();
	
			BasicFrameTransform joint = (BasicFrameTransform) FindByName.findFirst(
				jointToCheck,
				root);
			
			if (joint == null)
			{
				Log.println("HierarchyFixenator:Hierarchy does not contain a node flagged for checking by animation data.. "+jointToCheck+" something is very wrong.");
				continue;
			}
	
			joint.getCurrentRotation(qTemp);
			// Threshold is 0.1*pi, about 0.314 rad or 18 degrees, from the identity rotation.
			if (Quaternion.distAngular(qTemp, qUnity) > 0.1f*(float)Math.PI)
			{
				Log.println("HierarchyFixenator:adding new parent to joint "+jointToCheck+" (dist="+Quaternion.distAngular(qTemp, qUnity)+")"  );
				BasicFrameTransform jointParent;
				Vec3 trans;
				if (joint.getParent() == null)
				{
					Log.println("HierarchyFixenator:ucko, tried to add parent to root.  this won't work, ignoring");
					continue;
				}
				
				// The new parent carries the joint's rest rotation (qTemp, not yet inverted) and a
				// zero translation. It takes the joint's old place under the old parent.
				jointParent =
					new BasicFrameTransform(
						joint.getName() + "_p",
						qTemp,
						new Vec3());
				trans = new Vec3();
				joint.getCurrentTranslation(trans);
				joint.getParent().addChild(jointParent);
				joint.getParent().removeChild(joint);
				jointParent.addChild(joint);
				joint.setRotation(new Quaternion());
				// qTemp is inverted in place. The next loop pass overwrites it through
				// getCurrentRotation before it is read again.
				qTemp.invert();
				// The new parent has no translation and rotates by the rest rotation R, so the
				// joint's offset must become R^-1 * t to stay at the same point.
				qTemp.rotateVec(trans);
				joint.setTranslation(trans);
				// A copy is stored because qTemp is reused for the next joint; the stored value is
				// the inverse rest rotation.
				modifiedJoints.put(joint.getName(), new Quaternion(qTemp));
				
				// Only the last reparented joint's parent is kept.
				testTransform = jointParent;
			}
		}
	}

	/**
	 * For debugging only
	 */
	private Base.iTransform testTransform;

	/**
	 * Requires that fixenateModel reparented at least one joint; testTransform stays null
	 * otherwise.
	 */
	public void setRotTest(double angle)
	{
		testTransform.setRotation(
			new Quaternion(new Vec3(0, 1, 1), (float) angle));
		Log.println(
			"HierarchyFixenator:set rotation of "
				+ testTransform.getName()
				+ " to "
				+ angle);

	}

	/* (non-Javadoc)
	 * @see prg.innards.appcore.iUpdateable#update()
	 */
	public void update()
	{		
	}

	/**
	 * Loads an animation from a file, traverses it, and generates a
	 * list of the names of all nodes that are rotated by the animation.
	 * 
	 * @param anAnimation
	 * @return
	 */
	public static List getAnimatedNodesList(String anAnimation)
	{
		// The loaders must be registered before LoaderRegistry.load can read the file.
		IndirectyLoader.registerWithRegistry();	
		Animation animationRoot = null;
		try
		{
			animationRoot =
				(Animation) LoaderRegistry.load(
					ResourceLocator.getPathForResource(anAnimation));
		}
		catch (Exception ex)
		{
			Log.println("HierarchyFixenator:could not load animation:\"" + anAnimation + "\"...");
			ex.printStackTrace();
		}
		
		if (animationRoot == null)
			throw new RuntimeException("HierarchyFixenator:could not load animation:\"" + anAnimation + "\"");
		
		Traverser traverser = new Traverser();
		
		traverser.applyAction(animationRoot);
		
		return traverser.getList();
	}

	protected static class Traverser extends BaseTraversalAction
	{
		List list = new LinkedList();

		/**
		 * Radians, about 0.57 degrees; smaller changes from the first sample count as unmoved.
		 */
		float MIN_SIG_ROT = 0.01f;
		// one frame at 30 Hz
		float FRAME_INCREMENT = 1f/30f;

		public Traverser()
		{
		}

		Quaternion q = new Quaternion();
		Quaternion currentRot = new Quaternion();
		Quaternion startingRot = new Quaternion();

		Vec3 v = new Vec3();
				
		public boolean actionImplementation(iNamedObject node)
		{
			Animation anim = (Animation) node;
			
			if (anim.getRotationTrack() != null)
			{
				// like not all nodes will ever have a rotation track...
				anim.getRotationTrack().getValue(0, startingRot);
				
				float duration = (float)anim.getDuration();
				// Samples from 0 in 1/30 s steps, up to but not including duration; a 2 s track
				// gives 60 samples. A zero or negative duration checks no samples, so the node is
				// not listed.
				for (float time = 0; time < duration; time += FRAME_INCREMENT)
				{
					anim.getRotationTrack().getValue(time, currentRot);				
					
					// q becomes the rotation between the first sample and the current one.
					q.setValue(startingRot);
					q.invert();
					q.concatLeft(currentRot);
					
					float angle = (float)q.toAxisAngle(v);
					if (Math.abs(angle) > MIN_SIG_ROT)
					{
						Log.println("HierarchyFixenator:adding as animated:<" + anim.getName() +">");
						list.add(anim.getName());
						// Stops at the first significant sample, so each node is added at most
						// once.
						return true;
					}					
				}
				
				return true;
			}
			
			return true;
		}
		public List getList()
		{
			return list;
		}

	}


	public Dispatcher getAnimationDataDispatcher()
	{
		return dispatcher;
	}
	
	/**
	 * Use this to load animation files with this hierarchy so that their animations will
	 * be linked to the hierarchy correctly.
	 */
	public class Dispatcher extends AnimationDataDispatcher
	{
		/**
		 * Bind pose rotation of each transform, by name.
		 */
		protected HashMap quats;

		/**
		 * Both start at 0, so min only records time indices below 0 and max only those above 0.
		 */
		double min, max;
		/**
		 * Records the current rotation of every transform under bindPoseRoot by name, taken after
		 * fixenation.
		 */
		protected Dispatcher(iNamedGroup bindPoseRoot)
		{
			quats = new HashMap();
			
			new BaseTraversalAction()
			{
				protected boolean actionImplementation(iNamedObject node)
				{
					if (node instanceof Base.iTransform)
					{
						Base.iTransform t = (Base.iTransform)node;
						Quaternion q = new Quaternion();
						t.getCurrentRotation(q);
						quats.put(t.getName(), q);
					}
					return true;
				}
			}.applyAction(bindPoseRoot);
		}

		/**
		 * The map is shared, not copied, so dispatchers made by construct use the same bind poses.
		 */
		protected Dispatcher(HashMap quats)
		{
			this.quats = quats;
		}

		/* (non-Javadoc)
		 * @see prg.innards.graphics.filereaders.indirecty.dispatchers.AnimationDataDispatcher#handleTimeIndex(double)
		 */
		public void handleTimeIndex(double timeIndex)
		{
			if (!skipThisNode)
			{
				super.handleTimeIndex(timeIndex);

				if (timeIndex > max)
				{
					max = timeIndex;
				}
	
				if (timeIndex < min)
				{
					min = timeIndex;
				}
			}
		}

		Quaternion temp = new Quaternion();
		/* (non-Javadoc)
		 * @see prg.innards.graphics.filereaders.indirecty.dispatchers.AnimationDataDispatcher#modifyRotationData(prg.innards.math.linalg.Quaternion)
		 */
		public void modifyRotationData(Quaternion rotation)
		{			
			// For reparented joints q is the inverse rest rotation; rotation becomes q * rotation.
			// This removes the rest rotation that the "_p" parent now carries.
			Quaternion q = (Quaternion) modifiedJoints.get(currentName);
			if (q != null)
			{
				Quaternion qInv = new Quaternion(q);
				Quaternion qInv2 = new Quaternion();
				
				qInv.invert();
				
				Quaternion.mult(q, rotation, temp);
				
				Vec3 axis = new Vec3();
				float angle = (float)temp.toAxisAngle(axis);
				
				rotation.setValue(temp);
			}

			Quaternion bindQ = (Quaternion)quats.get(currentName);

			if (bindQ != null)
			{
				// q and -q describe the same rotation; this call uses bindQ to choose between
				// them.
				Quaternion.replaceWithShortestArcRepresentativeIfNecessary(rotation, bindQ);
			}
			else
				Log.println("HierarchyFixenator:can't find bind pose for:"+currentName);	
		}

		/* (non-Javadoc)
		 * @see prg.innards.graphics.filereaders.indirecty.dispatchers.AnimationDataDispatcher#construct()
		 */
		public IndirectyDispatcher construct()
		{
			return new Dispatcher(quats);
		}
		
		/**
		 * Set by the last node header and applied to every time, sample, rotation and translation
		 * call until the next header.
		 */
		boolean skipThisNode = false;
		HashSet skippedNodes = new HashSet();
		
		/*
		 * We need to check all the animations and confirm that the skeleton
		 * being used for their animation contains these joints.
		 * 
		 * This is very important because the animation may contain joints
		 * that the skeleton we are reading into has simply not been designed
		 * to handle.  When we come across an 'offending' joint, we will
		 * flag it and ignore it and all of its children.  Thus, if a
		 * node is attempted as being added to the graph, but its parent
		 * has been flagged as one of these problem nodes, then it will not
		 * be added either.
		 * 
		 * (non-Javadoc)
		 * @see prg.innards.graphics.filereaders.indirecty.dispatchers.AnimationDataDispatcher#handleNodeAndParent(java.lang.String, java.lang.String)
		 */
		public void handleNodeAndParent(String nodeName, String parentName)
		{
			// A node is kept only if it exists under root and its parent was not skipped. Parents
			// must be reported before children, so that skipping a node also drops its whole
			// subtree.
			if (FindByName.findFirst(nodeName, root) != null && !skippedNodes.contains(parentName))
			{
				super.handleNodeAndParent(nodeName, parentName);
				skipThisNode = false;
			}
			else
			{
				skippedNodes.add(nodeName);
				skipThisNode = true;
				Log.println("HierarchyFixenator:Skipping node "+nodeName+" during anim load as it is not in the .x");
			}
		}
		
		/* (non-Javadoc)
		 * @see prg.innards.graphics.filereaders.indirecty.dispatchers.AnimationDataDispatcher#handleNodeAndParentWithTranslation(java.lang.String, java.lang.String)
		 */
		public void handleNodeAndParentWithTranslation(String nodeName, String parentName)
		{
			if (FindByName.findFirst(nodeName, root) != null && !skippedNodes.contains(parentName))
			{
				super.handleNodeAndParentWithTranslation(nodeName, parentName);
				skipThisNode = false;
			}
			else
			{
				skippedNodes.add(nodeName);
				skipThisNode = true;
				Log.println("HierarchyFixenator:Skipping node "+nodeName+" during anim load as it is not in the .x");
			}
		}
		
		public void handleSampleCount(int sampleCount)
		{
			if (!skipThisNode)
			{
				super.handleSampleCount(sampleCount);
			}
		}
		
		public void handleRotationData(Quaternion rotation)
		{
			if (!skipThisNode)
			{
				super.handleRotationData(rotation);
			}			
		}
		
		public void handleTranslationData(Vec3 translation)
		{
			if (!skipThisNode)
			{
				super.handleTranslationData(translation);
			}			
		}

	}

	/**
	 * Removes the rotation stored for a modified joint from the given rotation.
	 * Rotations of unmodified joints are returned unchanged.
	 * 
	 * @param jointName
	 * @param aRotation
	 */
	public Quaternion unfixenateAngle(String jointName, Quaternion aRotation)
	{
		// modifiedJoints holds the inverse rest rotation, so qInv is the rest rotation itself.
		// Multiplying by it undoes the change made in Dispatcher.modifyRotationData. Unmodified
		// joints get back the same object; modified joints get a new one.
		Quaternion q = (Quaternion) modifiedJoints.get(jointName);
		if (q != null)
		{
			Quaternion qInv = new Quaternion(q);
			qInv.invert();
			Quaternion result = new Quaternion();
			
			// result = qInv*aRotation
			Quaternion.mult(qInv, aRotation, result);
			
			return result;
		}
		else
			return aRotation;
	}

}
