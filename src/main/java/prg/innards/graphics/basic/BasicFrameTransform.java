/*
 * Keeps a node's rotation, translation and scale in state buffers and rebuilds a local rigid frame
 * from the committed rotation and translation when its local mod counter reports a change. On
 * demand it composes that frame with a transform parent's world frame and caches the result in
 * localToWorld. Setters dirty the local counter, and the first time a clean node turns dirty it
 * marks each child's parent counter, so staleness spreads down the tree. World-to-local queries
 * invert a copy held in tempFrame, which leaves the cache intact.
 */
package prg.innards.graphics.basic;

import java.io.Serializable;

import prg.innards.NamedGroup;
import prg.innards.graphics.Base;
import prg.innards.iNamedGroup;
import prg.innards.math.linalg.CoordinateFrame;
import prg.innards.math.linalg.QuatVecCoordinateFrame;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.math.util.BlendableQuaternionStateBuffer;
import prg.innards.math.util.BlendableVec3StateBuffer;
import prg.innards.math.util.Vec3StateBuffer;
import prg.innards.util.SimpleChangable;
import prg.innards.util.iChangable;

/**
 * A rigid transform for a {@linkplain CoordinateFrame coordinate frame}.
 */
public class BasicFrameTransform extends NamedGroup implements Base.iTransform,
		Base.iCoordinateFrameProvider {
	/**
	 * Handed out only by copying through getLocalSpaceForward and getUpAxis, so callers cannot
	 * alter the shared values.
	 */
	private static final Vec3 LOCAL_SPACE_FORWARD = new Vec3(0f, 0f, -1f);
	private static final Vec3 UP_AXIS = new Vec3(0, 1, 0);

	/**
	 * Setters dirty the local counter, and computeLocal clears it. The parent counter is dirtied
	 * by parent changes and by computeLocal, and only getLocalToWorld clears it after recombining.
	 */
	private SimpleChangable modCounterLocal = new SimpleChangable();
	private iChangable.iModCount modCounter_localFrame = modCounterLocal.getModCount(new Serializable() {
	});
	private SimpleChangable modCounterParent = new SimpleChangable();
	private iChangable.iModCount modCounter_parent = modCounterParent.getModCount(new Serializable() {
	});

	/** Flag for whether my parent is another BasicFrameTransform or something else */
	public boolean parentIsTransform = false;

	private QuatVecCoordinateFrame local = new QuatVecCoordinateFrame();
	private QuatVecCoordinateFrame localToWorld = new QuatVecCoordinateFrame();
	private QuatVecCoordinateFrame tempFrame = new QuatVecCoordinateFrame();

	BlendableQuaternionStateBuffer rotationBuffer = new BlendableQuaternionStateBuffer("rotation");
	BlendableVec3StateBuffer translationBuffer = new BlendableVec3StateBuffer("translation");
	Vec3StateBuffer scaleBuffer = new Vec3StateBuffer("scale");

	public BasicFrameTransform(String name) {
		super(name);
	}

	public BasicFrameTransform(String name, Quaternion r) {
		this(name);
		setRotation(r);
	}

	public BasicFrameTransform(String name, Vec3 t) {
		this(name);
		setTranslation(t);
	}

	public BasicFrameTransform(String name, Quaternion r, Vec3 t) {
		this(name);
		setRotation(r);
		setTranslation(t);
	}

	@Override
	public void setRotation(Quaternion r) {
		// Setters only update a buffer and dirty the node; local is rebuilt lazily by the next
		// computeLocal, getLocal or getLocalToWorld.
		rotationBuffer.forceCurrentValue(r, 0);
		dirtyLocal();
	}

	@Override
	public void blendRotation(Quaternion r, float w) {
		rotationBuffer.setCurrentValue(r, w);
		dirtyLocal();
	}

	@Override
	public Quaternion getCurrentRotation(Quaternion r) {
		// A null argument allocates a new quaternion; otherwise the caller's object is filled and
		// returned, so one instance can be reused.
		if (r == null) {
			r = new Quaternion();
		}
		rotationBuffer.getCurrentValue(r);
		return r;
	}

	/**
	 * Scratch values shared by setRotationAndTranslation and computeLocal to avoid allocation;
	 * their contents mean nothing between calls.
	 */
	Quaternion qTmp = new Quaternion();
	Vec3 vTmp = new Vec3();

	/** Get the currently committed {@link Quaternion rotation} */
	public Quaternion getCommittedRotation(Quaternion r) {
		if (r == null) {
			r = new Quaternion();
		}
		rotationBuffer.getCommittedValue(r);
		return r;
	}

	@Override
	public void setTranslation(Vec3 t) {
		translationBuffer.setCurrentValue(t);
		// Committing at once makes getCommittedTranslation return the new value before any
		// computeLocal or commitBuffers call.
		translationBuffer.commitState(0);
		dirtyLocal();
	}

	@Override
	public void blendTranslation(Vec3 t, float w) {
		translationBuffer.setCurrentValue(t, w);
		dirtyLocal();
	}

	/**
	 * Set the orientation and translation from a given {@link QuatVecCoordinateFrame}. The frame
	 * will <b>not</b> have any scaling applied to it.
	 */
	public void setRotationAndTranslation(QuatVecCoordinateFrame f) {
		f.getOrientation(qTmp);
		setRotation(qTmp);
		f.getOrigin(vTmp);
		setTranslation(vTmp);
	}

	@Override
	public Vec3 getCurrentTranslation(Vec3 t) {
		if (t == null) {
			t = new Vec3();
		}
		translationBuffer.getCurrentValue(t);
		return t;
	}

	public Vec3 getCommittedTranslation(Vec3 t) {
		if (t == null) {
			t = new Vec3();
		}
		translationBuffer.getCommittedValue(t);
		return t;

	}

	/** <em>Note that this operation is currently <b>not</b> support by this class</em> */
	public void setScale(Vec3 s) {
		// The scale is stored and later committed, but computeLocal never writes it into local, so
		// it affects no frame.
		scaleBuffer.setCurrentValue(s);
		dirtyLocal();
	}

	@Override
	public void setParent(iNamedGroup theParent) {
		super.setParent(theParent);
		// Checked after super.setParent so it reflects the new parent; dirtyParent makes the next
		// getLocalToWorld recompose against it.
		parentIsTransform = getParent() instanceof BasicFrameTransform;
		dirtyParent();
	}

	public void commitBuffers() {
		rotationBuffer.commitState(0);
		translationBuffer.commitState(0);
		scaleBuffer.commitState(0);
	}

	/**
	 * Rebuilds the local frame from the committed buffers if it has changed.
	 * 
	 * @return whether the local frame had changed
	 */
	public boolean computeLocal() {
		boolean changed = modCounter_localFrame.hasChanged();

		if (changed) {
			// Pending blended values are committed first, so local always matches the committed
			// state.
			rotationBuffer.commitState(0);
			translationBuffer.commitState(0);
			scaleBuffer.commitState(0);

			rotationBuffer.getCommittedValue(qTmp);
			translationBuffer.getCommittedValue(vTmp);
			local.setOrientation(qTmp);
			local.setOrigin(vTmp);
			modCounter_localFrame.clear(null);
			// Forces getLocalToWorld to recombine even though the local counter was just cleared.
			modCounterParent.dirty();
		}
		return changed;
	}

	@Override
	public CoordinateFrame getLocalToWorld(CoordinateFrame inplace) {
		// if anything's changed
		if (modCounter_localFrame.hasChanged() || modCounter_parent.hasChanged()) {

			// combine the parent's localToWorld with the local frame

			if (parentIsTransform) {
				// local must be current before combining; the parent call recurses up the chain of
				// transform parents and leaves the parent's world frame in inplace.
				computeLocal();

				BasicFrameTransform parent = (BasicFrameTransform) getParent();
				parent.getLocalToWorld(inplace);

				// The result lands in the cached localToWorld, which is copied back into inplace
				// below.
				inplace.multRight(local, localToWorld);
			} else {
				// With no transform parent, the local frame is taken as the world frame.
				getLocal(localToWorld);
			}
			modCounter_parent.clear(null);
		}

		// move the value into inplace if different
		if (inplace != localToWorld) {
			// Skipped when the caller passes localToWorld itself, as the transform methods do.
			inplace.setValue(localToWorld);
		}
		return inplace;
	}

	protected void dirtyLocal() {
		// Cleanliness is read before dirtying, and only a clean-to-dirty change walks the
		// children, so an already dirty subtree is not walked again. Every child must be a
		// BasicFrameTransform or the cast throws.
		boolean newlyDirty = (!modCounter_localFrame.hasChanged()) && (!modCounter_parent.hasChanged());
		modCounterLocal.dirty();

		if (newlyDirty) {
			for (int i = 0; i < getNumChildren(); i++) {
				((BasicFrameTransform) getChild(i)).dirtyParent();
			}
		} else {
			return;
		}
	}

	protected void dirtyParent() {
		// Same propagation as dirtyLocal, but it marks the parent counter, so getLocalToWorld
		// recomposes without any local value having changed.
		boolean newlyDirty = (!modCounter_localFrame.hasChanged()) && (!modCounter_parent.hasChanged());
		modCounterParent.dirty();

		if (newlyDirty) {
			for (int i = 0; i < getNumChildren(); i++) {
				((BasicFrameTransform) getChild(i)).dirtyParent();
			}
		} else {
			return;
		}
	}

	/**
	 * Currently does nothing.
	 */
	// called by hierarchy
	public void updateLocalToWorld(QuatVecCoordinateFrame toHere, boolean parentChanged) {
	}

	@Override
	public iChangable.iModCount getModCount(Object o) {
		// Observers see only changes made through the setters; parent moves do not touch this
		// counter.
		return modCounterLocal.getModCount(o);
	}

	@Override
	public CoordinateFrame getLocal(CoordinateFrame out) {
		// Rebuilding first makes out reflect any uncommitted set or blend.
		computeLocal();
		if (out == null) {
			out = new QuatVecCoordinateFrame();
		}
		out.setValue(local);
		return out;
	}

	@Override
	public CoordinateFrame get(CoordinateFrame out) {
		if (out == null) {
			out = new QuatVecCoordinateFrame();
		}
		return getLocalToWorld(out);
	}

	public void getWorldToLocal(CoordinateFrame out) {
		getLocalToWorld(out);
		// out is inverted in place, so the caller's frame ends up holding world-to-local.
		out.invert();
	}

	@Override
	public void transformPtLocalToWorld(Vec3 in, Vec3 out) {
		getLocalToWorld(localToWorld);
		localToWorld.transformPoint(in, out);
	}

	public void transformPtLocalToWorld(Vec3 inout) {
		transformPtLocalToWorld(inout, inout);
	}

	@Override
	public void transformPtWorldToLocal(Vec3 in, Vec3 out) {
		// The inverse goes into tempFrame so the cached localToWorld stays uninverted for the
		// other calls.
		getWorldToLocal(tempFrame);
		tempFrame.transformPoint(in, out);
	}

	public void transformPtWorldToLocal(Vec3 inout) {
		transformPtWorldToLocal(inout, inout);
	}

	@Override
	public void transformDirLocalToWorld(Vec3 in, Vec3 out) {
		getLocalToWorld(localToWorld);
		localToWorld.transformDirection(in, out);
		out.normalize();
	}

	public void transformDirLocalToWorld(Vec3 inout) {
		transformDirLocalToWorld(inout, inout);
	}

	@Override
	public void transformDirWorldToLocal(Vec3 in, Vec3 out) {
		getWorldToLocal(tempFrame);
		tempFrame.transformDirection(in, out);
	}

	public void transformDirWorldToLocal(Vec3 inout) {
		transformDirWorldToLocal(inout, inout);
	}

	public static Vec3 getLocalSpaceForward(Vec3 inplace) {
		// inplace must not be null; the constant is copied into it, not returned.
		inplace.setValue(LOCAL_SPACE_FORWARD);
		return inplace;
	}

	public static Vec3 getUpAxis(Vec3 inplace) {
		inplace.setValue(UP_AXIS);
		return inplace;
	}

}
