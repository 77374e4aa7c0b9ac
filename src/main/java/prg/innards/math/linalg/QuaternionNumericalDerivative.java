package prg.innards.math.linalg;

/**
 * Interface describing the numerical calculation of quaternion derivatives from
 * previously fed rotation samples.
 */
public interface QuaternionNumericalDerivative {

    public void addSample(prg.innards.math.linalg.Quaternion q1, double dt);

    /**
     * Writes the current derivative into dest instead of returning a new quaternion.
     */
    public void getDerivative(Quaternion dest);

    /**
     * Computes the derivative as if the given sample had been added, without storing it.
     */
    public void calcDerivativeWithoutAddingSample(Quaternion q1, double dt, Quaternion dest);

    public void init();

}
