package prg.innards.math.spline;

/**
 * Spline evaluation.
 */
public class Spline {

    /**
     * The cardinal spline segment from p1 (t=0) to p2 (t=1), with the tangents
     * (1-tension)(p2-p0)/2 at p1 and (1-tension)(p3-p1)/2 at p2. Tension 0 gives the
     * Catmull-Rom spline.
     */
    public double evalCardinalSplinePoint(float p0, float p1, float p2, float p3, float t, double tension) {
        double m1 = (1 - tension) * (p2 - p0) / 2;
        double m2 = (1 - tension) * (p3 - p1) / 2;
        double t2 = t * t, t3 = t2 * t;
        return (2 * t3 - 3 * t2 + 1) * p1 + (t3 - 2 * t2 + t) * m1 + (-2 * t3 + 3 * t2) * p2 + (t3 - t2) * m2;
    }
}
