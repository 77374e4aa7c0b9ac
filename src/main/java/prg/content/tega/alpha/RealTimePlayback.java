package prg.content.tega.alpha;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import prg.content.tega.alpha.audio.Utterance;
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

/**
 * Poses a rig using an animation in real time, together with its audio.
 */
public class RealTimePlayback implements iUpdateable {

    protected long timeOfLastRendering;
    protected boolean playing = false;
    protected Animation anim;
    protected String audioPath;
    /**
     * Eases the blend weight toward 1 while playing and toward 0 after stopping, rather than
     * switching at once.
     */
    protected DampedChangeLimiter weightFilter = new DampedChangeLimiter(0.05f, 0.001f);
    protected Base.iTransform myRoot, actualRoot;
    protected double animTime;

    protected String[] jointsInAnim;
    protected HashMap<String,Animation> animsByName = new HashMap<>();
    protected List<Base.iTransform> transInAnim = new LinkedList<Base.iTransform>();
    protected String windowName;
    protected TegaMotorSystem robot;
    protected iSoundPlayer soundPlayer;

    protected boolean hasStartedPlayer = false;

    public RealTimePlayback(iSoundPlayer soundPlayer,
                            String animationName,
                            String audio,
                            Base.iTransform root,
                            String windowName,
                            TegaMotorSystem robot){

        // Set up animation
        String fullpath = ResourceLocator.getPathForResource(animationName);
        try{
            anim = (Animation)LoaderRegistry.load(fullpath);
        }catch(Exception ex){
            Log.println("could not load animation:\"" + fullpath + "!");
            ex.printStackTrace();
        }
        this.robot = robot;
        this.windowName = windowName;
        this.soundPlayer = soundPlayer;

        // Set up audio path
        this.audioPath = ResourceLocator.getPathForResource(audio);

        // Build a (temporary) hierarchy to pose.
        actualRoot = root;
        // Joints are posed on this copy. The result is then copied onto the actual hierarchy, only
        // for the joints named in the animation, so other joints there, eye nodes included, are
        // not touched.
        myRoot = HierarchyUtils.copyHierarchy(root);

        // Without its animation the playback has no length: a start ends at the next update.
        this.animTime = anim == null ? 0 : anim.getDuration();

        // Find all of the things in the animation that are actually used by animation
        ArrayList<String> eyeJoints = new ArrayList<>();
        for(int i =0; i < TegaCommons.eyeDeformationNodes.length; i++){
            eyeJoints.add(TegaCommons.eyeDeformationNodes[i]);
        }

        LinkedList<String> joints = new LinkedList<>();
        new BaseTraversalAction(){
            @Override
            protected boolean actionImplementation(iNamedObject node){
                //Skip eye animations, they will be applied separately
                if(node instanceof Animation && !eyeJoints.contains(node.getName())) {
                    joints.add(node.getName());
                    animsByName.put(node.getName(), (Animation) node);
                    // transInAnim, animsByName and jointsInAnim are filled in the same traversal,
                    // so they list the same joints.
                    transInAnim.add((Base.iTransform) FindByName.findFirst(node.getName(), myRoot));
                }
                return true;
            }
        }.applyAction(anim);

        // Put these in a list sorted the same way as the hierarchy will be traversed
        jointsInAnim = new String[joints.size()];
        joints.toArray(jointsInAnim);
    }

    @Override
    public void update() {
        // set up to lag for cue testing.
        if(Inflator.getBooleanImpulse("LAG", windowName)){
            try {
                // This blocks the calling thread for the whole second.
                Thread.currentThread().sleep(1000); //1 seconds
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // weight is used for nuanced blending between real and animation
        float delayAudio = Inflator.getFloat("Movie Delay", 0, 1, 0, windowName);
        float weight;
        if(playing)
            weight = this.weightFilter.filter(1.0f);
        else
            weight = this.weightFilter.filter(0.0f);

        //If we blend in position, handle it here.
        if(weight > 0){

            // After stopping, blending goes on for as long as the filtered weight stays above 0.
            long curTime = System.currentTimeMillis();

            // Time advances by wall-clock time since the last render. For example, a last frame at
            // 2.0 s and 250 ms elapsed renders 2.25 s.
            double renderAtRelativeTime = lastAnimTimeRendered + (curTime - timeOfLastRendering)/1000.0;

            // At the end, time is clamped to the last frame and playback stops. Playing is then
            // false, so neither branch below runs in this update.
            if(playing && renderAtRelativeTime >= this.animTime){
                renderAtRelativeTime = animTime;
                reset();
            }

            // While the weight is still ramping up, time is held at the last frame. So the audio
            // cannot start until the weight has reached full blend.
            if(playing && weight < 1.0f){
                // Now playing, but no longer using full animation
                renderAtRelativeTime = lastAnimTimeRendered;
            }else if(playing && renderAtRelativeTime >= delayAudio && !this.hasStartedPlayer){
                // Now playing and using full animation

                System.out.println(ResourceLocator.getPathForResource(audioPath));


                // Audio and visemes start once animation time reaches the Movie Delay value (in
                // seconds), and only once per start.
                this.soundPlayer.playSound();
                //TODO: It would be best if this Utterance would be tied to the audio to some extent,
                // that is it would stop playing at the exact time the audio finished.
                // hard coded right now, but should possibly be during the constructor.
                try {
                    // The viseme file shares the audio path with a .txt extension; for example
                    // sounds/hi.wav uses sounds/hi.txt.
                    Utterance utt = new Utterance(FilenameUtils.removeExtension(audioPath) + ".txt", 1010, robot, robot.visemeMap);
                    utt.play(200);
                } catch (Exception e) {
                    System.err.println("Failed to play this utterance's viseme. Problem file: " + FilenameUtils.removeExtension(audioPath) + ".txt");
                    System.err.println(e);
                }
                // Set even when viseme playback failed, so the audio is never started twice in one
                // run.
                this.hasStartedPlayer = true;
            }

            // Render what was just calculated out to the bone hierarchy
            double time = renderAtRelativeTime;
            // Temporary variables
            Quaternion _qMine = new Quaternion();
            Vec3 _vMine = new Vec3();
            Quaternion _qCurrent = new Quaternion();
            Vec3 _vCur = new Vec3();
            Quaternion _qFinal = new Quaternion();
            Vec3 _vFin = new Vec3();

            // Animate skeleton
            if (anim != null) {
                for (Base.iTransform it : transInAnim) {
                    Animation animForJoint = animsByName.get( it.getName() );

                    if( animForJoint != null ) {

                        // ROTATION.  Check if there is a rotation track.
                        if (animForJoint.getRotationTrack() != null) {

                            // Set Current Rotation from myRoot
                            it.getCurrentRotation(_qCurrent);
                            animForJoint.getRotationTrack().getValue(time, _qMine);
                            Quaternion.slurp(_qCurrent, _qMine, weight, _qFinal);
                            // Don't need global rendering here, this is just getting passed directly to the joint.
                            it.setRotation(_qFinal);
                        }

                        // TRANSLATION.  Check if there is a translation track.
                        if (animForJoint.getTranslationTrack() != null) {
                            it.getCurrentTranslation(_vCur);
                            animForJoint.getTranslationTrack().getValue(time, _vMine);
                            // Weight 0 keeps the current value and 1 takes the animation's; for
                            // example 0.25 moves a quarter of the way.
                            Vec3.lerp(_vCur, _vMine, weight, _vFin);
                            it.setTranslation(_vFin);
                        }
                    }
                }
            } else {
                // If there is no animation, just blend to "at rest" position of the hierarchies.
                HierarchyUtils.setHierarchyPositions(myRoot, actualRoot, weight);
            }

            // Change information about time animation was last rendered
            lastAnimTimeRendered = renderAtRelativeTime;
            timeOfLastRendering = curTime;

            //Mirror changes back to actual
            HierarchyUtils.setHierarchyPositions(actualRoot, myRoot, jointsInAnim, weight);
        }
    }
    /**
     * Animation time, in seconds, of the last rendered frame; start resets it to 0.
     */
    double lastAnimTimeRendered = 0;

    public void start(){
        Log.println("REALTIME PLAYER STARTED");
        // A start while already playing is ignored, so it does not rewind to 0.
        if(this.playing) return;
        // Only the source is set here. Playing is deferred to update, once time reaches the delay.
        soundPlayer.setSource(this.audioPath);
        this.lastAnimTimeRendered = 0.0;
        // Resetting the render clock keeps the idle time from being added to the first frame's
        // time.
        this.timeOfLastRendering = System.currentTimeMillis();
        this.playing = true;
        this.hasStartedPlayer = false;
    }

    /**
     * Also called from update when the end is reached. Blending then continues while the filtered
     * weight stays above 0.
     */
    public void reset(){
        Log.println("REALTIME PLAYER STOPPED");
        this.playing = false;
        this.hasStartedPlayer = false;
        this.soundPlayer.stop();
    }

    public boolean getPlayingStatus(){
        return this.playing;
    }
}
