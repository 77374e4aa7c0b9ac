/*
 * Scene-list element run in the transform pass that holds one root BasicFrameTransform and builds
 * new transforms for loaders. performPass hands the root a freshly constructed frame through
 * updateLocalToWorld.
 */
package prg.innards.graphics.basic;

import prg.innards.graphics.Base;
import prg.innards.graphics.Loading;
import prg.innards.math.linalg.QuatVecCoordinateFrame;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;

/**
 * Manages the use of BasicFrameTransform to generate a hierarchy
 */
public class BasicHierarchy extends BasicUtilities.OnePassElement implements Base.iSceneListElement,
		Loading.iTransformFactory {
	BasicFrameTransform root = null;

	/**
	 * Create a named basic hierarchy
	 */
	public BasicHierarchy(String name) {
		super(name, Base.pass_transform);
	}

	/**
	 * Create a basic hierarchy
	 */
	public BasicHierarchy() {
		this("unnamed hierarchy");
	}

	@Override
	public void performPass() {
		QuatVecCoordinateFrame frame = new QuatVecCoordinateFrame();
		// root must have been set through setRoot before the pass runs, or this call throws.
		root.updateLocalToWorld(frame, false);
	}

	@Override
	public void setRoot(Base.iTransform root) {
		// The cast requires a BasicFrameTransform, and the root is also added as a child of this
		// element.
		this.root = (BasicFrameTransform) root;
		addChild(root);
	}

	public Base.iTransform getRoot() {
		return root;
	}

	@Override
	public Base.iTransform newTransform(String name, Quaternion initialRotation, Vec3 initialTranslation,
			Vec3 initialScale) {
		BasicFrameTransform ret = new BasicFrameTransform(name);
		ret.setRotation(initialRotation);
		ret.setTranslation(initialTranslation);
		ret.setScale(initialScale);
		
		// Commits so the committed values equal the initial ones at once; the new transform has no
		// parent yet.
		ret.commitBuffers();
		return ret;
	}
}
