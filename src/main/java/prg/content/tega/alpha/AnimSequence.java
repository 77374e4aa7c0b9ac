package prg.content.tega.alpha;

import java.util.ArrayList;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;

/**
 * Starts and times Animations.
 */
public class AnimSequence implements iUpdateable {

    protected ArrayList<String> animSet; // Composed to make artificial sequences
    protected boolean isPlayAnimSequence;
    protected int animseq_idx;
    protected TegaMotorSystem robot;

    public AnimSequence(TegaMotorSystem robot){
        Launcher.getLauncher().registerUpdateable(this);
        this.isPlayAnimSequence = false;
        this.animseq_idx = 0;
        this.animSet = new ArrayList<String>();
        this.robot = robot;
    }

    /**
     * Queue up an animation to play when this animation sequence is started.
     * @param animname name of animation
     */
    public void add(String animname){
        this.animSet.add(animname);
    }

    /**
     * Start playing animations queued up.
     */
    public void start(){
        System.out.println("STARTING");
        this.isPlayAnimSequence = true;
        // Rewinds to the first queued animation. The queue itself is kept, so the same sequence
        // can be played again.
        this.animseq_idx = 0;
    }

    /**
     * Reset animation sequence and ready queue of animations to play.
     */
    public void reset(){
        System.out.println("RESETTING");
        this.isPlayAnimSequence = false;
    }

    /**
     * Advances only when both the target and the actual body status are IDLESTILL, so each queued
     * animation is sent after the previous one has settled.
     */
    @Override
    public void update() {
        if (this.isPlayAnimSequence && this.animseq_idx >= this.animSet.size()) {
            this.reset();
            return;
        }

        // Update robot
        if( this.isPlayAnimSequence &&
                "IDLESTILL".equals(robot.getBodyAnimTargetStatus()) &&
                "IDLESTILL".equals(robot.getBodyAnimActualStatus()) ) {

            // Play next animation in queue
            robot.setBodyCTTarget(this.animSet.get(this.animseq_idx));

            // Clear queue if finished
            this.animseq_idx++;
            // After the last animation is sent, playback stops. The queue is not cleared, so later
            // add calls append to it.
            if(this.animseq_idx == this.animSet.size()) this.reset();
        }
    }

}
