package prg.research.creature.posegraph.graphics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import prg.innards.Key;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec;
import prg.innards.math.linalg.Vec3;
import prg.innards.util.log.Log;
import prg.research.creature.posegraph.base.Graph;
import prg.research.creature.posegraph.general.adverbconverter.AdvancedAdverbConverter;
import prg.research.creature.posegraph.iPosegraph_keys;
import prg.research.memory.WorkingMemory;

/**
 * A BlendedBodyPose is-a BodyPose that is created by blending other bodyposes. 
 * It is created with an adverb named in working memory. This adverb must be a 
 * Vec of dimension the number of poses used to create this BlendedBodyPose, and it specifies 
 * the mixture to be taken. 
 * IMPORTANT: the blending that is done is barebones, children are not involved,
 */
public class BlendedBodyPose extends BodyPose implements iPosegraph_keys, Graph.Duplicate
{
    private static final long serialVersionUID = 1481550450189273858L;
    ArrayList<Object> poses;       // array of BodyPoses
    ArrayList<Boolean> hasRotation; // tells which of the static frames of poses has ANY nontrivial rotational difference,
    //... in which case we blend, or the case when all poses have EXACTLY the same rotation, in which case we don't want to screw w/ the rotation
    AdvancedAdverbConverter converter;
    Vec result;                // the result produced by the adverb converter
    Key key;                   // were to find our result
    String converterName;      // needed for duplication
    
    static final boolean FAST_A_APPROXIMATION = true;

    
    /**
     * constructor just looks up an adverbConverter for us, and makes our space for result
     */
    public BlendedBodyPose(List<Object> poses, String adverbConverterName)
    {
        this(poses, adverbConverterName, true);
    }
    
    /**
     * checks that all the given poses have the same number of frames; logs the
     * frame counts and throws otherwise
     */
    protected void verifyPosesHaveSameNumberOfFrames(List<Object> posses)
    {
        // An empty list fails here at the first next() call.
        Iterator<Object> ii = posses.iterator();
        BodyPose bp = (BodyPose) ii.next();
        int numFrames = bp.frames.size();
        while (ii.hasNext())
        {
            bp = (BodyPose) ii.next();
            if (numFrames != bp.frames.size())
            {
                Iterator<Object> jj = posses.iterator();
                int i = 0;
                while (jj.hasNext())
                {
                    bp = (BodyPose) jj.next();
                    Log.println(i++ + " " + bp.getName() + " has " + bp.frames.size() + " frames");
                }
                throw (new IllegalArgumentException("Error, poses in " + getName() + " have different number of frames (ie, joints)"));
            }
        }
    }
    
    public BlendedBodyPose(List<Object> poses, String adverbConverterName, boolean lnEverything)
    {
        // check that the input makes sense...
        verifyPosesHaveSameNumberOfFrames(poses);
        
        // The list is copied, but the pose objects are shared with the caller.
        this.poses = new ArrayList<Object>(poses.size());
        this.poses.addAll(poses);
        result = new Vec(this.poses.size());
        WorkingMemory.begin("adverbConverters/");
        converter = (AdvancedAdverbConverter)WorkingMemory.get(adverbConverterName);
        converterName = adverbConverterName; // needed for duplication
        WorkingMemory.end("adverbConverters/");
        
        WorkingMemory.begin("adverbConverterKeys/");
        key = (Key) WorkingMemory.get(adverbConverterName);
        WorkingMemory.end("adverbConverterKeys/");
        
        // The first generateBlend call at the end of the constructor uses result as its
        // coefficients, with index 0 set to 1.
        result.set(0, 1.0f);    // just to initialize things for now... 
                                //... note, LN'ing things later will toast this anyway
        
        // build the disk of the boolean positions correspondpositng to the static frames of the first frame;
        // a value of true means that the corresponding static frame of this is the result of blending; ie, 
        // it went thru the LN-EXP process.  False means that it is simply a copy of the corresponding frame in poses[0]
        hasRotation = new ArrayList<Boolean>();
        // hasRotation must be built before preLnEverything, which reads it. A frame is blended
        // only if some pose's rotation differs from pose 0's; otherwise pose 0's rotation is
        // copied untouched.
        int numFrames = ((BodyPose)poses.get(0)).getNumFrames();
        for (int j = 0; j < numFrames; j++)
        {
            boolean same = true;
            Quaternion q = ((BodyPose)poses.get(0)).getFrame(j).value;
            for (int p = 1; p < poses.size(); p++)
            {   
                if (!q.equals(((BodyPose)poses.get(p)).getFrame(j).value))
                {   
                    same = false;
                    break;
                }
            }
            hasRotation.add(!same);
        }
  
        
        // generateBlend treats every frame marked in hasRotation as holding a logarithm, so with
        // lnEverything false the poses must already hold ln'ed rotations. With true, the rotations
        // of the passed pose objects are replaced by their logs in place.
        if (lnEverything) preLnEverything();
        
        // create this now if needed, and set its value once, forever...
        Iterator<Map.Entry<String, Object>> it = ((BodyPose)poses.get(0)).labeledEnd.entrySet().iterator();
        while (it.hasNext()) // ok, now I iterate thru all the labels
        {
           Map.Entry<String, Object> entry = it.next();
           Object value = entry.getValue();
           Object key = entry.getKey();
           if (value instanceof Vec3)
            {
                // then it is the first time I have seen this label, so let's set it up proper
                Vec3[] labels = new Vec3[poses.size()];
                // Each label that is a Vec3 on pose 0 is read from every pose and stored under its
                // name plus "_raw", one entry per pose in list order.
                for (int p = 0; p < poses.size(); p++) labels[p] = new Vec3((Vec3)((BodyPose)poses.get(p)).getLabel((String)key));
                setLabel((key.toString()) + "_raw", labels);
            }
        }
        
       // should be the same for all of these - should make sure...
       // maybe ok to init this here...
       for (int p = 0; p< poses.size(); p++)
       {
            BodyPose to = ((BodyPose)poses.get(p));
            Object o = to.getLabel("PlaySoundFrame");
            if (o != null)
            {
                // If several poses carry PlaySoundFrame, the last one in the list wins.
                setLabel("PlaySoundFrame",o);
            }
        }
        
        generateBlend(result);
        
    }
    
 
    
    /**
     * activate gets called at postActivate
     */
    public void activate(double t, FastSquadRouteInterpolator squad)
    {
       super.activate(t,squad); 
    }
    
    /**
     * @return our converter, for people who need access to it
     */
    public AdvancedAdverbConverter getConverter()
    {
        return converter;
    }
    
    /**
     * update gets called at prePropagate, before activate()
     */
    public void update(FastSquadRouteInterpolator squad)
    {
        // The converter is applied before the adverb is read under key, on every update.
        converter.apply();
        
        Object o = WorkingMemory.get(key);
        if (o == null) throw(new NullPointerException("" + this + " got null for adverb, read from <" + key + "> hmmm. My adverb converter is <" + converter + "> and my working memory is <" +  ">"));
        if (!(o instanceof Vec)) throw (new IllegalArgumentException("" + this + " thought I was getting a Vec, got a <" + o.getClass().getName() + ">"));
        Vec v = (Vec)o;
        // generateBlend reads one coefficient per pose, so the adverb must have exactly as many
        // entries as there are poses.
        if (v.size() != result.size())
        {
            String iam = "";
            for (int i = 0; i < poses.size(); i++) iam = iam + poses.get(i) + "\n";
            throw (new IllegalArgumentException("" + this + " though I was getting a Vec of size <" + result.size() + "> insted I got size <" + v.size() + ">\n I am a blend of <" + iam + ">"));
        }
        
        generateBlend(v);
    }
        
    /**
     * These scratch vectors are static and shared by every instance, so generateBlend must not run
     * on two instances at once.
     */
    static Vec3 tmp = new Vec3();
    static Vec3 tmp2 = new Vec3();
    
    boolean firstTime = true;
    /**
     * generateBlend take in our blend coefficients, and blends accordingly
     */
    public void generateBlend(Vec blendVec)
    {
        // I would like to optimize some things here, and this is UGLY!!!
        // it is assumed that each BodyPose being blended has the same number of frames! this is CHECKED at input
        // AND that the frames corresponding to different b-pose's with the same "name" are blended appropriately
        // AND that the BodyPoses are ASSUMED to have the same labels (talk about gratuituous chocking!)
        // assume everything is already LN'ed (except TIME, of course, since this gets NOT LN'ed for later blending updates)
        
        BodyPose firstPose = (BodyPose)poses.get(0);
        for (int i = 0; i < firstPose.frames.size(); i++)
        {   
            // ASSUME firstPose.frames is the same length as frames, which is the same as blendVec, for all poses...
            //@ASSUME since all static frames across blended poses must represent the same 
            //joint, these are the same.  We should CHECK this if this functionality gets used more generally than in its current usage

            // will our static frame be a motionStaticFrame?
            BodyPose.StaticFrame target = null;
            BodyPose.StaticFrame firstPoseFrame = firstPose.frames.get(i);
            boolean blendRotation = hasRotation.get(i).booleanValue();
            boolean isMSF = firstPoseFrame instanceof BodyPose.MotionStaticFrame;
            // do i already exist?
            if (i >= frames.size()) 
            {   
                if (isMSF)  // then we need to make a MotionStaticFrame
                {
                        target = new BodyPose.MotionStaticFrame(firstPoseFrame);
                } 
                else target = new BodyPose.StaticFrame(firstPoseFrame.getName());
                
                // Frames are created on the first call and reused by index afterwards.
                // framesByName is kept in step only if it exists.
                frames.add(target);
                if (framesByName != null) framesByName.put(target.getName(), target);
                // aTime is taken from pose 0 once, when the frame is created, and is not blended.
                if (isMSF) ((BodyPose.MotionStaticFrame)target).aTime = ((BodyPose.MotionStaticFrame)firstPoseFrame).aTime;
            } 
            else  target = frames.get(i); // ok, I already exist. 

            // Blended rotations are rebuilt from zero on every call. Unblended frames were never
            // ln'ed, so at the end of the frame pose 0's rotation is copied as is.
            if (blendRotation)
            {
                target.value.setValue(0, 0, 0, 0);
                if (isMSF) 
                {
                    ((BodyPose.MotionStaticFrame)target).before.setValue(0, 0, 0, 0);
                    ((BodyPose.MotionStaticFrame)target).after.setValue(0, 0, 0, 0);
                }
            }
            // switch to translational deltas....
            tmp.setValue(0, 0, 0);
            tmp2.setValue(0, 0, 0);
            boolean hasTranslation = false;
            boolean hasExtraTranslation = false;
            
            
            for (int p = 0; p < poses.size(); p++)
            {
                float w = blendVec.get(p);
                BodyPose thisPose = (BodyPose)poses.get(p);
                BodyPose.StaticFrame to = thisPose.getFrame(i);
                
                // since we are assuming everything has been LN'ed already, let's just add&sub&mul the quaternions...
                // BUT FIRST: do we blend the rotations, or just copy the rotation from one of the poses?
                // do we have NO rotation?
                if (blendRotation)
                {
                    // Rotations here are already logarithms, so this builds the weighted sum of
                    // the logs, which is exponentiated after the pose loop. Weights are not
                    // normalized: if two poses share log L and both weights are 1, the result is
                    // exp(2L), twice the rotation.
                    Quaternion.add(to.value, w, target.value, target.value);
                    // before and after come from pose 0 alone and are not blended.
                    if (isMSF && p == 0)
                    {
                        ((BodyPose.MotionStaticFrame)target).before.setValue(((BodyPose.MotionStaticFrame)to).before);
                        ((BodyPose.MotionStaticFrame)target).after.setValue(((BodyPose.MotionStaticFrame)to).after);
                    }
                }
               
                // Poses without a translational delta add nothing and the weights are not
                // renormalized. With weights 0.5 and 0.5 and only pose 0 holding (2,0,0), the
                // blend is (1,0,0).
                if (to.translationalDelta != null) 
                {
                    Vec3.add(to.translationalDelta, w, tmp, tmp);
                    hasTranslation = true;
                }
               if (to.hasExtraTranslation()) 
                {
                    Vec3.add(to.extraTranslation, w, tmp2, tmp2);
                    hasExtraTranslation = true;
                }
                
                
            }
        
        
             // The delta is set to null when no pose has one.
             if (hasTranslation) 
             {
                 if (target.translationalDelta == null)
                     target.translationalDelta = new Vec3(tmp);
                 else target.translationalDelta.setValue(tmp);
             }
             else target.translationalDelta = null;
               
               
             if (hasExtraTranslation) 
             {
                 if (target.extraTranslation == null)
                     target.extraTranslation = new Vec3(tmp2);
                 else target.extraTranslation.setValue(tmp2);
              }
             else target.extraTranslation = null;
            
            
            // done with iterating thru poses
            // convert target's rotation back
            if (blendRotation)
            {
                Quaternion.exp(target.value, target.value);
                if (isMSF) 
                {
                    Quaternion.exp(((BodyPose.MotionStaticFrame)target).before, ((BodyPose.MotionStaticFrame)target).before);
                    Quaternion.exp(((BodyPose.MotionStaticFrame)target).after, ((BodyPose.MotionStaticFrame)target).after);
                    firstTime = false;
                }
            }
            // getting back value COPIED:
            else target.value.setValue(((BodyPose)poses.get(0)).getFrame(i).value);
        }
        
        
          // do the labeled frames
        for (int labelIndex = 0; labelIndex < firstPose.labeledEndV.size(); labelIndex++)
        {
            Vec3 target = null;
            
             // Every pose must have at least as many labeled ends as pose 0, in the same order.
             // Entries are created on the first call and reused after that.
             if (labelIndex >= labeledEndV.size()) 
            {
                labeledEndV.add(target = new Vec3());
                lebeledEndVS.add(firstPose.lebeledEndVS.get(labelIndex));
                labeledEnd.put(firstPose.lebeledEndVS.get(labelIndex),target);
            }
               else target = labeledEndV.get(labelIndex); // ok, I already exist. 
                    
            target.setValue(0,0,0);
            // zSpeed is reset and summed inside the label loop, so it ends as the weighted sum of
            // the poses' zSpeed. With no labeled ends it keeps its previous value.
            zSpeed = 0;
            for (int p = 0; p < poses.size(); p++)
            {
                float w = blendVec.get(p);
                BodyPose to =  ((BodyPose)poses.get(p));
                Vec3.add(to.labeledEndV.get(labelIndex), w, target, target);
                zSpeed += w * to.zSpeed;
            }
        }
                 
                    
        // vec time is now doing TIME based on SAMPLES.  BAD BAD BAD!!! FIX FIX FIX FIX FIX FIX FIX   
        animationID = firstPose.animationID;
        // Duration, sample hint and animation time are reset and rebuilt as weighted sums on every
        // call.
        annotateAnimationDuration(0f);
        setAnimationSampleHint(0f);
        animationTime = 0;
        for (int p = 0; p < poses.size(); p++)
        {
            double w = blendVec.get(p);
            BodyPose to =  ((BodyPose)poses.get(p));
            annotateAnimationDuration(getAnimationDuration() + w * to.getAnimationDuration());
            setAnimationSampleHint(getAnimationSampleHint() + w * to.getAnimationSampleHint());
            animationTime += w * to.animationTime;
        }   

        // absoluteDelta is blended only when pose 0 has one, and then every pose's delta is read.
        // Otherwise the previous value is kept.
        if (firstPose.absoluteDelta != null)
        {
            if (absoluteDelta == null) absoluteDelta = new Vec3();
            absoluteDelta.setValue(0,0,0);
            absoluteZRot = 0;
            for (int p = 0; p < poses.size(); p++)
            {
                float w = blendVec.get(p);
                BodyPose to =  ((BodyPose)poses.get(p));
                Vec3.add(to.absoluteDelta, w, absoluteDelta, absoluteDelta);
                absoluteZRot += w * to.absoluteZRot;
            }
        }
    }
    
    
  
    /**
     * ln's all the rotations that we may be copying across poses 
     */
    void preLnEverything()
    {
        BodyPose firstPose = (BodyPose)poses.get(0);
        for (int i = 0; i < firstPose.frames.size(); i++)
        {   
            // ASSUME firstPose.frames is the same length as frames, which is the same as blendVec, for all poses...
            //@ASSUME since all static frames across blended poses must represent the same 
            //joint, these are the same.  We should CHECK this if this functionality gets used more generally than in its current usage

            for (int p = 0; p < poses.size(); p++)
            {
                // Only frames marked in hasRotation are ln'ed, which matches the frames
                // generateBlend later exponentiates.
                if (hasRotation.get(i).booleanValue())
                {
                    BodyPose.StaticFrame to = ((BodyPose)poses.get(p)).getFrame(i);
                    Quaternion.ln(to.value, to.value);
                    if (to instanceof BodyPose.MotionStaticFrame)
                    {
                        Quaternion.ln(((BodyPose.MotionStaticFrame)to).before, ((BodyPose.MotionStaticFrame)to).before);
                        Quaternion.ln(((BodyPose.MotionStaticFrame)to).after, ((BodyPose.MotionStaticFrame)to).after);
                    }
                }
            }
        }
    }
    
     /** Duplication relies on constructor (so this is as complicated as the
     *  constructor).  For each poses, duplicate it (if possible), and pass
     *  these dups into the constructor with the same converter name, and turn of
     *  the possibly harmeful ln'ing at the beginning (would toast affects proper
     *  duplication later).
     */
    public Object duplicate(){
	Vector<Object> duplicatedChildren = new Vector<Object>();
	// Poses that cannot duplicate themselves are shared between the original and the copy.
	for( int i=0; i<poses.size(); i++ ){
	    Object obj = poses.get(i);
	    if(obj instanceof Graph.Duplicate)
		obj =  ((Graph.Duplicate)obj).duplicate();
	    duplicatedChildren.add(obj);
	}
	// Passing false skips preLnEverything. The constructor's other steps, including the first
	// blend, still run.
	BlendedBodyPose ret = new BlendedBodyPose( duplicatedChildren, converterName, false);
	return ret;
    }

     /**
      * Only absolutePose is remapped, and copyMe must be a BodyPose.
      */
     public void rewireDuplicate(Object copyMe, Map oldToNew){
	// do what we do, in this case absolutePose
	absolutePose = (BodyPose)oldToNew.get(((BodyPose)copyMe).absolutePose);
    }

    public Object getLabel(String name)
    {
        Object r = super.getLabel(name);
        return r;
    }
    
    /**
    * @return whatever the name of our converter was 
    */
    public String getConverterName(){
	return converterName;
    }
	
    /**
    * @return copy of the list of Poses from which we came...
    */
    public List<Object> getPoses()
    {
        // Changing the returned list leaves this blend unaffected, but the pose objects are
        // shared.
        ArrayList<Object> returnList = new ArrayList<Object>();
        returnList.addAll(poses);
        return returnList;
    }


}
