package prg.research.creature.posegraph.graphics;

import prg.innards.math.linalg.Quaternion;

/**
 * BodyMetricI is an implemented BodyMetric.
 * 
 * The distance between two frames is the weighted sum of their angular
 * difference, the acceleration terms of a MotionStaticFrame, a time term
 * (soft time metric for frames of the same animation, a constant otherwise)
 * and the difference of their translational deltas.
 */
public class BodyMetricI extends IndependentBodyMetric
{
    /**
     * These weights are public statics, so changing one affects every BodyMetricI.
     */
    public static double DIFFERENCE_TERM = 1.0;
    public static double MULTIPLIER_TIME = 0.4;
    public static double DIFFERENT_ANIMATION = 1.0;
    public static double ACCELERATION_TERM_1 = 1.0;
    public static double ACCELERATION_TERM_2 = 1.0;
    public static double TRANSLATION_VELOCITY = .5;
    public static double SOFT_TIME = 1.0;
    public static double MAX_VELOCITY = .5;
    
    TimeMetric timeMetric = new SoftTimeMetric();
    
 
    
    public BodyMetricI()
    {
        super(false);
    }
    
    /**
     * _frameDistance always gets the SAME relative frames... for now.  symmetry is assumed!
     */
    protected double _frameDistance(BodyPose.StaticFrame i, BodyPose.StaticFrame j)
    {
        double r = DIFFERENCE_TERM * Quaternion.distAngular(j.value,i.value);
    
        // add acceleration to the mix...
        if (j instanceof BodyPose.MotionStaticFrame)
        {
            BodyPose.MotionStaticFrame jj = (BodyPose.MotionStaticFrame)j;
            // Only j's before and after enter this term, so swapping i and j can change the
            // result.
            r += ACCELERATION_TERM_1 * Quaternion.distAngular(jj.value,jj.after);
            r += ACCELERATION_TERM_2 * Quaternion.distAngular(jj.before,jj.value);
        }
        
        
        // Frames with equal IDs are charged by their time gap; all others pay the flat
        // DIFFERENT_ANIMATION.
        if (i.getID() == j.getID()) r += timeMetric.get(j.getAnimationTime() - i.getAnimationTime());
        else r += DIFFERENT_ANIMATION;
        
                // translational deltas...steady velocity...
                if (j.translationalDelta != null && i.translationalDelta != null)
                {
                    // The velocity term is skipped when either delta is null.
                    r += TRANSLATION_VELOCITY * i.translationalDelta.distanceFrom(j.translationalDelta);
                }
         
        return r;
    }
    


    public class SoftTimeMetric implements TimeMetric
    {
       public SoftTimeMetric()
       {
           super();
       }
        
        public double get(double time)
        {
            double del = Math.abs(time);
            if (del > 2.0*SOFT_TIME) del = 2.0*SOFT_TIME;
            // Cost for the same animation peaks midway. With the defaults, a time gap of 0 gives
            // 0.5, a gap of 1 gives 0.9, and a gap of 2 or more gives 0.5 again, below the 1.0
            // charged for different animations.
            double d =  MULTIPLIER_TIME * Math.sin(Math.PI*del/(2.0*SOFT_TIME)) + DIFFERENT_ANIMATION/2.0;
            return d;
        }
    }
    
     public interface TimeMetric
     {
        double get(double time);
     }
}
