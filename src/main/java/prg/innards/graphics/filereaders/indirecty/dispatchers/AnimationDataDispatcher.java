package prg.innards.graphics.filereaders.indirecty.dispatchers;

import java.util.Hashtable;

import prg.innards.graphics.animation.Animation;
import prg.innards.graphics.animation.QuaternionSampledData;
import prg.innards.graphics.animation.Vec3SampledData;
import prg.innards.graphics.filereaders.indirecty.IndirectyDispatcher;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;

/**
 * Populates an Animation hierarchy with data delivered by a file reader,
 * presenting the root of that hierarchy as the root animation.
 */
public class AnimationDataDispatcher implements IndirectyDispatcher {
    /**
     * Maps each node name to its Animation. handleNodeCount must create it before any node is
     * finished, because createAnimation puts every node into it.
     */
    protected Hashtable animations;
    protected Animation rootAnimation;

    protected        boolean    currentIsRoot;
    protected        boolean    currentIsWithTranslation;
    protected        String     currentName;
    protected        String     currentParentName;
    protected        double[]   currentKeys;
    protected        Quaternion[] currentRotationTrack;
    protected        Vec3[]     currentTranslationTrack;
    protected        int        currentRotationIndex;
    protected        int        currentTranslationIndex;
    /**
     * Static, so it is shared by every dispatcher in the process. It decides both conjugation and
     * whether the neutral-frame adjustment can run.
     */
    public static    boolean    doConj = true;

    /// context neutral hack
    public static boolean USE_NEUTRAL_FRAME = false;


    /**
     * Get the root animation (no parent).
     *
     * @return The root animation, complete with sub-tree.
     */
    public Animation getRootAnimation() {
        return rootAnimation;
    }

    public AnimationDataDispatcher(){
    }

    /** Instantiator
     * @see prg.innards.graphics.filereaders.indirecty.IndirectyDispatcher#construct()
     */
    public IndirectyDispatcher construct() {
        // A fresh instance per use means the per-file state (w2l, w2lt, delta, zOffset) starts
        // unset for each file.
        return new AnimationDataDispatcher();
    }

    /**
     * Called once the number of nodes in an animation file is known.
     * Sets up a container for that many Animations.
     *
     * @param count The number of nodes in the animation hierarchy.
     */
    public void handleNodeCount(int count) {
        // A capacity of 1.5 × count with load factor 1.0 holds count nodes without rehashing. For
        // example, 20 nodes give a capacity of 30.
        animations = new Hashtable<String, Animation>((int)(count*1.5),(float)1.0);
    }

    /**
     * Set the root animation.
     *
     * @param ani The root animation.
     */
    public void setRootAnimation(Animation ani) {
        rootAnimation = ani;
    }

    private boolean munge = false;

    /**
     * Called by the file reader.
     *
     * @param nodeName The name of the animation node (root animation).
     */
    public void handleRootNode(String nodeName) {
        currentIsRoot            = true;
        currentIsWithTranslation = false;
        currentName              = nodeName;

        // The root has no parent, so createAnimation skips the parent lookup for it.
        currentParentName        = null;

        munge = false;
    }

    /**
     * Called by the file reader.
     *
     * @param nodeName The name of the animation node.
     * @param parentName The name of this animation's parent node.
     *
     */
    public void handleNodeAndParent(String nodeName,String parentName) {
        currentIsRoot            = false;
        currentIsWithTranslation = false;
        currentName              = nodeName;

        currentParentName        = parentName;
    }

    /**
     * Called by the file reader.
     *
     * @param nodeName The name of the animation node.
     * @param parentName The name of this animation's parent node.
     *
     */
    public void handleNodeAndParentWithTranslation(String nodeName,
                                                   String parentName) {
        currentIsRoot            = false;
        currentIsWithTranslation = true;
        currentName              = nodeName;

        currentParentName        = parentName;
    }

    /**
     * Called by the file reader.
     *
     * @param keyCount The number of samples for this (current) animation.
     */
    public void handleSampleCount(int keyCount) {
        // With zero samples the animation is built at once with no tracks. No time, rotation or
        // translation calls should follow for this node.
        if(keyCount == 0) {
            currentRotationTrack    = null;
            currentTranslationTrack = null;
            currentKeys             = null;
            createAnimation();
            return;
        }
        currentKeys             = new double[keyCount];
        currentRotationTrack    = new Quaternion[keyCount];
        // Only the root and translation nodes keep a translation track. For other nodes it stays
        // null.
        if((currentIsRoot)||(currentIsWithTranslation)) {
            currentTranslationTrack = new Vec3[keyCount];
        } else {
            currentTranslationTrack = null;
        }
        currentRotationIndex      = 0;
        currentTranslationIndex   = 0;
    }

    /**
     * Called by the file reader.
     *
     * @param time The timecode of the current rotation sample.
     */
    public void handleTimeIndex(double time) {
        // A key's time is written at the rotation index, which only handleRotationData advances.
        // So each time must arrive before the rotation of the same key.
        currentKeys[currentRotationIndex] = time;
    }

    Quaternion changer = new Quaternion(new Vec3(1,0,0),Math.PI/2.0);

    /** the first rotation of the root node
     */
    Quaternion w2l = null;

    /** the initial xz position offset, removed from the motion relative
     * to the model
     */
    Vec3 w2lt = null;
    Vec3 w2le = new Vec3();

    Quaternion wt;

    /** rotation about the Y axis applied to the root translations
     */
    Quaternion delta;

    double zOffset;


    /**
     * Override this in subclasses to provide special data handling.
     *
     * @param rot A Quaternion outside the scope of this dispatcher, so take
     *  defensive measures.
     */
    protected void modifyRotationData(Quaternion rot) {
    }

    /**
     * Called by the file reader.
     *
     * @param rot A Quaternion outside the scope of this dispatcher, so take
     *  defensive measures.
     */
    public void handleRotationData(final Quaternion rot) {
        // This conjugates the caller's quaternion in place. The track later stores that same
        // object, not a copy, so the reader must pass a new one per sample.
        if(doConj) {
            rot.conjugate();
        }
        modifyRotationData(rot);

        // The neutral frame applies only to the root, and only when both static flags are set.
        if((currentIsRoot)&&(doConj)&&(USE_NEUTRAL_FRAME)) {
            // The first root rotation fixes the heading zOffset. delta, the rotation by -zOffset
            // about Y, is then used for all later root translations of this dispatcher.
            if(w2l == null) {
                w2l = new Quaternion(rot);
                zOffset = findForwardRotation(w2l);
                delta = new Quaternion();
                delta.setValue(new Vec3(0.0,1.0,0.0),-zOffset);
            }
            final Quaternion dud = new Quaternion(rot);
            final Vec3 duds = new Vec3();
            // Every root rotation is turned by -zOffset about Y, cancelling the heading measured
            // from the first root rotation.
            rotateThisMoreZ(rot,-zOffset);
        }
        
        // Write rotation at current timecode:
        currentRotationTrack[currentRotationIndex] = rot;
        currentRotationIndex++;

        // Are we done?
        if((!currentIsRoot    ) &&
           (!currentIsWithTranslation)&&
           (currentRotationIndex == currentKeys.length)) {
            // Plain nodes finish on their last rotation. Root and translation nodes finish in
            // handleTranslationData instead.
            createAnimation();
            munge = false;
        }
    }

    /**
     * Called by the file reader.
     *
     * @param trans A Vec3 outside the scope of this dispatcher, so take
     *  defensive measures.
     */
    public void handleTranslationData(Vec3 trans) {
        // delta is only set by the first root rotation. Under the neutral frame, a root
        // translation arriving before any root rotation finds delta null.
        if((currentIsRoot)&&(doConj)&&(USE_NEUTRAL_FRAME)) {
            if(w2lt == null) {
                // The first root translation becomes the origin. x and z are taken relative to it
                // and turned by delta, while y is kept. For example, first (3,1,4) and later
                // (5,2,4) give an offset of (2,0,0) before rotation, with y staying 2.
                w2lt = new Vec3(trans);
            }
            final Vec3 xy = new Vec3(trans.x() - w2lt.x(),0,trans.z() - w2lt.z());
            delta.rotateVec(xy,xy);
            trans.setX(xy.x());
            trans.setZ(xy.z());
        }
        // The passed vector itself is stored after being modified in place.
        currentTranslationTrack[currentTranslationIndex] = trans;
        currentTranslationIndex++;

        // Are we done?
        if(currentTranslationIndex == currentKeys.length) {
            // Completion is counted on translations alone. All rotations for the node must arrive
            // before its last translation, or the rotation track still holds null entries.
            createAnimation();
        }
    }

    /**
     * Construct the animation after samples have been collected.
     */
    protected void createAnimation() {
        // Null keys mean a node that had zero samples.
        if(currentKeys == null) {
            Animation ani = new Animation(currentName,null,null);
            if(currentIsRoot) {
                rootAnimation = ani;
            }
            // A repeated name replaces the earlier entry in the table.
            animations.put(currentName,ani);
            // The parent must already have been created, so parents must arrive before their
            // children. Otherwise the lookup returns null and addChild fails.
            if(!currentIsRoot) {
                ((Animation)animations.get(currentParentName)).addChild(ani);
            }
            return;
        }

        // Rotation and translation data share the same keys array.
        QuaternionSampledData rotData = new QuaternionSampledData(currentKeys,
                                                                currentRotationTrack);
        Animation ani;
        if((currentIsRoot)||(currentIsWithTranslation)) {
            Vec3SampledData transData = new Vec3SampledData(currentKeys,
                                                            currentTranslationTrack);
            ani = new Animation(currentName,rotData,transData);
            if(currentIsRoot) {
                rootAnimation = ani;
            }
        } else {
            ani = new Animation(currentName,rotData);
        }
        animations.put(currentName,ani);
        if(!currentIsRoot) {
            ((Animation)animations.get(currentParentName)).addChild(ani);
        }
    }
   
    /**
     * Returns the heading, in radians, of where the rotation sends -Z, measured in the XZ plane.
     * For example, identity gives 0, and a rotation sending -Z to +X gives +π/2.
     */
    public static double findForwardRotation(final Quaternion of) {
        // negative Z is into the screen
        final Vec3 negY = new Vec3(0,0,-1);
        final Vec3 rot = new Vec3();
        of.rotateVec(negY,rot);

        // now, project onto X,Z
        rot.set(1,0);

        // With y zeroed, h is the length in the XZ plane. If the rotated direction lies along ±Y,
        // h is 0 and the result is NaN.
        final double h = Math.sqrt(rot.get(2)*rot.get(2) + rot.get(0)*rot.get(0));
        // acos gives 0 to π, and the sign of x extends the result to the range -π to π.
        double theta = Math.abs(Math.acos(-rot.get(2) / h));
        if(rot.get(0) < 0) {
            theta *= -1;
        }
        return theta;
    }

    /** premultiplies me by a rotation of z radians about the Y axis;
     * this does not conjugate me
     */
    public static void rotateThisMoreZ(final Quaternion me, final double z) {
        // The axis is Y, whatever the method name says.
        final Quaternion zRotation = new Quaternion(new Vec3(0,1,0),z);
        final Quaternion output = new Quaternion();
        // zRotation goes on the left, so it is applied after me.
        Quaternion.mult(zRotation,me,output);
        me.setValue(output);
    }

}
