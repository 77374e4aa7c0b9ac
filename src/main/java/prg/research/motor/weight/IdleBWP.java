package prg.research.motor.weight;

import java.util.Arrays;

import prg.innards.graphics.Base;
import prg.research.creature.posegraph.graphics.PerNodeRouteBlendWeightProvider;

public class IdleBWP implements PerNodeRouteBlendWeightProvider
{
  HierarchyStatusMonitor hierarchyStatusMonitor;

  /**
   * Maps the route node index i to a monitor index, with -1 meaning not yet resolved. Node indices
   * must stay below twice the joint count.
   */
  int[] indices;  // performance array to map tcs to indices in one step

  public IdleBWP(HierarchyStatusMonitor hsm)
  {
    hierarchyStatusMonitor = hsm;
    indices = new int[hierarchyStatusMonitor.getNumJSMs() * 2];  // the *2 is fudge that you shouldn't have to worry about unless your graph gets changed out from under the provider
    Arrays.fill(indices, -1);
  }

  public double provideWeight(Base.iTransform tc, int i, double time, double fractionOfRoute, double fractionAlpha)
  {
    int index = indices[i];
    // Nodes with no matching joint stay at -1, so their name lookup repeats on every call and they
    // get weight 0.
    if (index == -1)
    {
      HierarchyStatusMonitor.JointStatusMonitor jsm = hierarchyStatusMonitor.getJointStatusMonitor(tc.getName());
      if (jsm == null)
      {
        return 0.0;
      }
      index = jsm.getIndex();
      indices[i] = index;
    }

    HierarchyStatusMonitor.JointStatusMonitor jsm = hierarchyStatusMonitor.getJointStatusMonitor(index);
    if (jsm == null)
    {
      return 0.0;
    }

    // Idle takes whatever weight the others left, clamped only below, e.g. 0.3 taken gives 0.7 and
    // 1.4 gives 0.
    float othersWeight = jsm.getAccumulatedWeight();
    float myWeight = 1.0f - othersWeight;

    if (myWeight < 0)
    {
      myWeight = 0;
    }

    return myWeight;
  }

  public double manipulateAlpha(Base.iTransform tc, int i, double time, double fractionOfRoute, double fractionAlpha)
  {
    return fractionAlpha;
  }
}
