package prg.research.rendering;

import prg.innards.math.util.Simple1DLinearMapping;
import prg.innards.signal.filter.DampedChangeLimiter;
import prg.innards.util.log.Log;
import prg.research.motor.dofs.LogicalDOF;

/**
 A motor rendering DOF that applies a zero offset and an optional calibration mapping, each of which is blended in or out smoothly.
 */
public class CalibratedSimpleMotorRenderingDOF extends SimpleMotorRenderingDOF {

    /**
     * Bump this if the serialized fields change, so old streams fail to load instead of loading
     * with the wrong layout.
     */
    static final long serialVersionUID=1;

    Simple1DLinearMapping map;
    float zeroOffsetOutgoing;

    /**
     create a new calibrated DOF
     @param myDof the logical dof used to mux me.
     @param map the map to use
     @param zeroOffsetOutgoing the offset associated with zero (so we set "zero" to this value and go from there)
     */
    public CalibratedSimpleMotorRenderingDOF(LogicalDOF myDof, Simple1DLinearMapping map, float zeroOffsetOutgoing) {
        super(myDof);
        this.map = map;
        this.zeroOffsetOutgoing = zeroOffsetOutgoing;
    }

    /**
     this sets the raw position, but does any necessary de-calibration first.
     */
    public void setPosition(float f) {
        // Subtract out the zero offset if we're using it
        float zerodVal = f - zeroOffsetOutgoing*useCalibratedZeroValue;

        // init mapped pos to the pos we've just adjusted.
        float mappedVal = zerodVal;

        // If there's a map, then that one has precedence.
        if (map != null)
            mappedVal = map.mapFromInToOut(mappedVal);

        // Now linear blend between adjusted position and mapped position.  I.e. a blend of calibrated (aka mapped a la decomposition) and uncalibrated (i.e. value minus zero offset).
        float finalVal = zerodVal*(1-useCalibratedMapValue) + mappedVal*useCalibratedMapValue;

        // The filters are updated after the value is sent, so this call uses the weights from the
        // previous update.
        super.setPosition(finalVal);


        // finally, update attenuations.
        updateCalibSwitchFilters();
    }

    /**
     get the decalibrated position
     */
    public float getPosition() {
        // Get positoin (possibly with afferent MUX adjustments)
        float p = super.getPosition();

        // The steps run in reverse order from setPosition: the map is undone first, then the
        // offset is added back. For example, with both weights at 1, offset 2 and no map,
        // setPosition(5) sends 3 and getPosition adds the 2 back.
        float mapped = p;
        if (map != null)
            mapped = map.mapFromOutToIn(p);

        // Now linear blend between adjusted position and mapped position.  I.e. a blend of calibrated (aka mapped a la decomposition) and uncalibrated (i.e. value minus zero offset).
        mapped = p*(1-useCalibratedMapValue) + mapped*useCalibratedMapValue;

        // now add any required zero offset
        mapped += zeroOffsetOutgoing*useCalibratedZeroValue;

        // finally, update attenuations.
        updateCalibSwitchFilters();

        // ta da.
        return mapped;
    }

    /**
     * The two blend weights are eased toward 0 or 1 by these filters rather than switched
     * outright, so toggling a calibration does not make the motor jump.
     */
    DampedChangeLimiter useCalibratedZeroFilter = new DampedChangeLimiter(.07f, 2e-3f);
    DampedChangeLimiter useCalibratedMappingFilter = new DampedChangeLimiter(.07f, 2e-3f);
    boolean useCalibratedZero = true;
    boolean useCalibratedMap = true;
    /**
     * Both weights start at 1, so a new instance applies the full offset and map from its first
     * call.
     */
    float useCalibratedZeroValue = 1;
    float useCalibratedMapValue = 1;

    /**
     * The filters only advance when this is called from setPosition or getPosition. A toggle is
     * therefore only reached over several later position calls, and with no calls the weights stay
     * where they were.
     */
    private void updateCalibSwitchFilters() {
        useCalibratedMapValue = useCalibratedMappingFilter.filter(useCalibratedMap ? 1 : 0f);
        useCalibratedZeroValue = useCalibratedZeroFilter.filter(useCalibratedZero ? 1 : 0f);
    }

    /**
     enable or disable "zero offset"
     */
    public void useZeroOffset(boolean useZero) {
        useCalibratedZero = useZero;
    }

    /**
     enable or disable mapping
     */
    public void useMapping(boolean useMapping) {
        useCalibratedMap = useMapping;
    }

    /**
     as ischecks.
     */
    public boolean isUsingZeroOffset() {
        // This stays true while any fraction of the offset is still blended in, including the fade
        // after useZeroOffset(false).
        if (useCalibratedZeroValue > 0)
            return true;
        return false;
    }
    /**
     as ischecks.
     */
    public boolean isUsingMapping() {
        if (useCalibratedMapValue > 0)
            return true;
        return false;
    }

    /**
     Use me as a convenience method to toggle both checks.
     */
    public void useCalibratedValues(boolean useCalibrated) {
        useZeroOffset(useCalibrated);
        useMapping(useCalibrated);
    }

    public boolean setMapping(Simple1DLinearMapping newMapping) {
        // The weight only decays through position calls. After useMapping(false), position updates
        // must keep running before the weight falls to .01 or below and this is accepted.
        if (useCalibratedMapValue > .01) {
            Log.println("Can't set mapping, we're using it!  turn off calibrated mode in visualizer before trying");
            return false;
        }
        Log.println("mapping set!");
        this.map = newMapping;
        return true;
    }

    public boolean setZero(float newZero) {
        if (useCalibratedZeroValue > .01) {
            Log.println("Can't set zero, we're using it!  turn off calibrated mode in visualizer before trying");
            return false;
        }
        Log.println("Zero Set!");
        this.zeroOffsetOutgoing = newZero;
        return true;
    }

    /**
     returns the "raw" position, without a potential zero offset and a calibration mapping
     */
    public float getRawPosition() {
        return super.getPosition();
    }

    /**
     sets the raw position - *without* potential zero offset or calibration mapping
     */
    public void setRawPosition(float f) {
        // This bypasses the offset, the map and the filter update, so the blend weights do not
        // advance here.
        super.setPosition(f);
    }

    /**
     returns the current calibration map, or nil.
     */
    public Simple1DLinearMapping getMapping() {
        return map;
    }

    /**
     returns the zero offset
     */
    public float getZeroOffset() {
        return zeroOffsetOutgoing;
    }

}
