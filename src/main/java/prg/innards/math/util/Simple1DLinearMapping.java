package prg.innards.math.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import prg.innards.graphics.animation.MonotonicSampledData;

/**
 * Simple class mapping between two sets of values, one of which is supposed
 * to be 'more independent' (InDomain) and the other being more dependent
 * (OutDomain). The mapping works in both directions by piece-wise linear
 * interpolation; values outside of a domain's range are extrapolated linearly
 * along the first or last interval, so mapFromInToOut() and mapFromOutToIn()
 * are always defined.
 */
public class Simple1DLinearMapping implements Serializable {
    
    /**
     * Entry i pairs with key i of inData, and inValuesSortedByOut pairs with outData in the same
     * way.
     */
    float[] outValuesSortedByIn;
    float[] inValuesSortedByOut;
    
    MonotonicSampledData inData; // sorted in keys, used for interval lookup
    MonotonicSampledData outData; // sorted out keys, used for interval lookup
    
    /**
     * If two values are the same along one of each axes (thus not resembling a
     * function), the mapping will make no sense...
     * 
     * @param dataPointsInValue values from some independent quantity
     * @param dataPointsOutValue corresponding values of the dependent quantity
     */
    public Simple1DLinearMapping(List<Float> dataPointsInValue, List<Float> dataPointsOutValue) {
        float[] inValues = new float[dataPointsInValue.size()];
        float[] outValues = new float[dataPointsOutValue.size()];
        {
            // A shorter out list makes next() throw NoSuchElementException, and a longer one fails
            // the length check in init.
            Iterator<Float> inDataIt = dataPointsInValue.iterator();
            Iterator<Float> outDataIt = dataPointsOutValue.iterator();
            for (int i=0;i<inValues.length;i++) {
                inValues[i] = inDataIt.next();
                outValues[i] = outDataIt.next();
            }
        }
        init(inValues,outValues);
    }

    public Simple1DLinearMapping(float[] dataPointsInValue, float [] dataPointsOutValue) {
        init(dataPointsInValue,dataPointsOutValue);
    }

    protected void init(float[] dataPointsInValue, float [] dataPointsOutValue){
        if (dataPointsInValue.length != dataPointsOutValue.length)
            throw new IllegalArgumentException("in and out must have same length");
        {
            // in to out...
            java.util.TreeMap<Float,Float> t = new TreeMap<Float,Float>();
            // TreeMap sorts by in value and keeps one entry per key, so for a repeated in value
            // the last pair given wins.
            for (int j=0;j<dataPointsInValue.length;j++) t.put(dataPointsInValue[j],dataPointsOutValue[j]);
            outValuesSortedByIn = new float[t.size()];
            {
                int i=0;
                for (float o : t.values()) {
                    outValuesSortedByIn[i] = o;
                    ++i;
                }
            }
            // sorted inData:
            double forMonoIn[] = new double[t.size()];
            {
                int i=0;
                for (float k : t.keySet()) {
                   forMonoIn[i] = k;
                   ++i;
                }
            }
            inData = new MonotonicSampledData(forMonoIn);
        }
        
        {
            // out to in...
            java.util.TreeMap<Float,Float> t = new TreeMap<Float,Float>();
            // Same build with the roles swapped, so the points are re-sorted by out value;
            // mapFromOutToIn follows that order, not the in order.
            for (int j=0;j<dataPointsInValue.length;j++) t.put(dataPointsOutValue[j],dataPointsInValue[j]);
            inValuesSortedByOut = new float[t.size()];
            {
                int i=0;
                for (float o : t.values()) {
                    inValuesSortedByOut[i] = o;
                    ++i;
                }
            }
            // sorted outData:
            double forMonoOut[] = new double[t.size()];
            {
                int i=0;
                for (float k : t.keySet()) {
                    forMonoOut[i] = k;
                    ++i;
                }
            }
            outData = new MonotonicSampledData(forMonoOut);
        }
    }
    
    /**
     * Linear interpolation between predefined constant values.
     * 
     * @param targetKey in or out value for which to get the interpolated value
     * @param leftKeyVal lower in or out of the considered interval
     * @param rightKeyVal larger in or out of the considered interval...
     * @param leftVal what to return if targetKey == leftKeyVal
     * @param rightVal what to return if targetKey == rightKeyVal
     * @return the value linearly interpolated (or extrapolated) at targetKey
     */
    protected float interp(float targetKey,float leftKeyVal,float rightKeyVal,float leftVal, float rightVal) {
        // Equal neighbouring keys make this divide by zero. Example: keys 2 and 4 with values 10
        // and 20 give 15 at target 3, and rightness 1.5, so 25, at target 5.
        final float rightness = (targetKey - leftKeyVal) / (rightKeyVal - leftKeyVal);
        return leftVal + (rightVal -leftVal)*rightness;
    }
    
    
    /**
     * Needs at least two points, since the extrapolating branches read key 1 and the
     * second-to-last value.
     */
    public float mapFromInToOut(float in) {
        // basically, we pretend always being in some interval in the domain...
        if (in < inData.getFirstKey()) {
            // in case out of domain on the left, we choose to interpolate
            // along the first interval.
            return interp(in, (float)inData.getFirstKey(),(float)inData.getKey(1),outValuesSortedByIn[0],outValuesSortedByIn[1]);
        }
        // Right of the domain, extrapolate along the last interval, mirroring the left case.
        if (in > inData.getLastKey()) {
            return interp(in, (float)inData.getKey(inData.getLastIndex()-1),(float)inData.getLastKey(), 
                    outValuesSortedByIn[outValuesSortedByIn.length-2], outValuesSortedByIn[outValuesSortedByIn.length-1]);
        }

        int index = inData.getLeftIndex(in);
        // A lookup landing on the last key moves one interval left so index+1 stays in range;
        // interp then returns the last value exactly.
        if (index == inData.getLastIndex()) --index;
        return interp(in, (float)inData.getKey(index),(float)inData.getKey(index+1), outValuesSortedByIn[index], outValuesSortedByIn[index+1]);
    }
    
    /**
     * Mirror of mapFromInToOut over the out-sorted data, with the same two-point minimum.
     */
    public float mapFromOutToIn(float out) {
         // basically, we pretend always being in some interval in the domain...
        if (out < outData.getFirstKey()) {
            return interp(out, (float)outData.getFirstKey(),(float)outData.getKey(1),inValuesSortedByOut[0],inValuesSortedByOut[1]);
        }
        if (out > outData.getLastKey()) {
            return interp(out, (float)outData.getKey(outData.getLastIndex()-1),(float)outData.getLastKey(), 
                    inValuesSortedByOut[inValuesSortedByOut.length-2], inValuesSortedByOut[inValuesSortedByOut.length-1]);
        }
        int index = outData.getLeftIndex(out);
        if (index == outData.getLastIndex()) --index;
        return interp(out, (float)outData.getKey(index),(float)outData.getKey(index+1), inValuesSortedByOut[index], inValuesSortedByOut[index+1]);
    }
    
    
    /**
     * The bounds come from the sorted keys, so they are the smallest and largest given values,
     * cast back to float.
     */
    public float getInMin() { return (float)inData.getFirstKey(); }
    public float getInMax() { return (float)inData.getLastKey(); }
    public float getOutMin() { return (float)outData.getFirstKey(); }
    public float getOutMax() { return (float)outData.getLastKey(); }
}
