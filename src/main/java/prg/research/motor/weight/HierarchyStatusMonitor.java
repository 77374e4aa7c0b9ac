/*
 * Tracks which motion selector owns each animated joint, what emotional and look-at overlay it
 * allows there, and a per-joint weight total. Monitors are built once from the joint names and can
 * be found by name through the map or by position through the array. A selector describes its
 * joints as a JointPreference array, asks couldOwn, then calls own and later relinquish. couldOwn
 * links each preference to its monitor by name, and own, relinquish and accumulateWeight read that
 * link, so couldOwn or setJSM must run first. Ownership is tested by Key reference identity, and a
 * null owner marks a free joint.
 */
package prg.research.motor.weight;

import java.util.HashMap;

import prg.innards.Key;
import prg.innards.NamedObject;
import prg.innards.provider.iFloatProvider;

/**
 * Tracks which joints are owned by which motion selectors, and whether or not gaze is allowed
 */
public class HierarchyStatusMonitor
{

  // *******************************************************************************************************************
  // *******************************************************************************************************************
  // *******************************************************************************************************************

  public static class JointPreference extends NamedObject
  {

    private Key ownerMSKey;
    private float allowedEmotional, allowedLookat;

    private JointStatusMonitor myJointStatusMonitor;

    /**
     * When non-null this provider overrides the fixed allowedEmotional and is re-evaluated on each
     * read, so the value stored by own can differ from a later read.
     */
    private iFloatProvider allowedEmotionalProvider;

    public JointPreference(String name, Key whichMS, iFloatProvider allowedEmotional, float allowedLookat)
    {
      super(name);
      this.ownerMSKey = whichMS;
      this.allowedLookat = allowedLookat;
      this.allowedEmotionalProvider = allowedEmotional;
    }

    public JointPreference(String name, Key whichMS, float allowedEmotional, float allowedLookat)
    {
      super(name);
      this.ownerMSKey = whichMS;
      this.allowedEmotional = allowedEmotional;
      this.allowedLookat = allowedLookat;
    }

    public Key ownedBy()
    {
      return ownerMSKey;
    }

    public float getAllowedEmotionalOverlay()
    {
      if (allowedEmotionalProvider != null)
      {
        return allowedEmotionalProvider.evaluate();
      }
      return allowedEmotional;
    }

    public float getAllowedLookatOverlay()
    {
      return allowedLookat;
    }

    public JointStatusMonitor getJointStatusMonitor()
    {
      return myJointStatusMonitor;
    }

    public void setJSM(JointStatusMonitor jsm)
    {
      myJointStatusMonitor = jsm;
    }

    /**
     * Needs the monitor link from couldOwn or setJSM, otherwise this throws NullPointerException.
     */
    public void accumulateWeight(float f)
    {
      myJointStatusMonitor.accumulateWeight(f);
    }

    // GAH equals is different than ==, they will return true in cases where two jointpreferences are identical in all ways...could bite us in the face but whatever, not the worst thing
    public boolean equals(Object o)
    {
      // Equality ignores the owner key and compares overlays with a 0.01 tolerance, so overlays of
      // 0.50 and 0.505 under the same name count as equal.
      if (o instanceof JointPreference)
      {
        JointPreference other = (JointPreference) o;
        if (other.getName().equals(this.getName()) &&
            (Math.abs(other.getAllowedEmotionalOverlay() - getAllowedEmotionalOverlay()) < .01f) &&
            (Math.abs(other.getAllowedLookatOverlay() - getAllowedLookatOverlay()) < .01f))
        {
          return true;
        }
        return false;
      }
      return false;
    }

    public String toString()
    {
      return new StringBuilder("(JointPref: Name:").append(getName()).append(" EmotionOverlay:").append(getAllowedEmotionalOverlay()).append(" LookatOverlay:").append(getAllowedLookatOverlay()).append(")").toString();
    }
  }

  // *******************************************************************************************************************
  // *******************************************************************************************************************
  // *******************************************************************************************************************

  /**
   * joints are either owned or empty, empty denotes a joint whose gaze is also unlocked
   */
  public static class JointStatusMonitor extends NamedObject
  {

    /**
     * Null means the joint is free; own and relinquish compare this by reference, not equals.
     */
    private Key owningMSKey;
    private float allowedEmotionalOverlayAmount;
    private float allowedLookatOverlayAmount;

    /**
     * Position of this monitor in the parent's jsms array, fixed at construction.
     */
    private int index;

    public JointStatusMonitor(String name, int index)
    {
      super(name);
      this.index = index;
    }

    public Key ownedBy()
    {
      return owningMSKey;
    }

    public float allowedEmotionalOverlay()
    {
      return allowedEmotionalOverlayAmount;
    }

    public float allowedLookatOverlayAmount()
    {
      return allowedLookatOverlayAmount;
    }

    public int getIndex()
    {
      return index;
    }

    /**
     * A free joint allows full emotional and look-at overlay, 1.0 each.
     */
    public void clear()
    {
      this.owningMSKey = null;
      allowedEmotionalOverlayAmount = 1.0f;
      allowedLookatOverlayAmount = 1.0f;
    }

    public void own(Key whichMS, float allowedEmotional, float allowedLookat)
    {
      owningMSKey = whichMS;
      allowedEmotionalOverlayAmount = allowedEmotional;
      allowedLookatOverlayAmount = allowedLookat;
    }

    /**
     * Summed by every accumulateWeight call until resetAccumulatedWeight, which clearWeights calls
     * for all monitors.
     */
    float accumulatedWeight = 0.0f;

    public void accumulateWeight(float f)
    {
      accumulatedWeight += f;
    }

    public float getAccumulatedWeight()
    {
      return accumulatedWeight;
    }

    public void resetAccumulatedWeight()
    {
      accumulatedWeight = 0.0f;
    }

    public void resetEmotionalOverlayWeight()
    {
      allowedEmotionalOverlayAmount = 1.0f;
    }
  }

  // *******************************************************************************************************************
  // *******************************************************************************************************************
  // *******************************************************************************************************************

  HashMap allJointsStatus = new HashMap();
  /**
   * Holds the same monitors as the map, in constructor order; with a duplicate name the map keeps
   * only the last one while the array keeps both.
   */
  JointStatusMonitor[] jsms;

  public HierarchyStatusMonitor(String[] allAnimatedJoints)
  {
    jsms = new JointStatusMonitor[allAnimatedJoints.length];
    for (int i = 0; i < allAnimatedJoints.length; i++)
    {
      JointStatusMonitor jsm = new JointStatusMonitor(allAnimatedJoints[i], i);
      jsms[i] = jsm;
      // Without clear the overlay amounts would start at 0 instead of 1.0.
      jsm.clear();
      allJointsStatus.put(jsm.getName(), jsm);
    }
  }

  public int getIndexForJoint(String name)
  {
    // An unknown name gives a null lookup, so the cast then getIndex throws NullPointerException.
    return ((JointStatusMonitor) allJointsStatus.get(name)).getIndex();
  }

  public JointStatusMonitor getJointStatusMonitor(String name)
  {
    return (JointStatusMonitor) allJointsStatus.get(name);
  }

  public JointStatusMonitor getJointStatusMonitor(int index)
  {
    return jsms[index];
  }

  /**
   * A joint counts as ownable when it is free or already owned by the same Key; for example, a
   * joint held by key A rejects a preference from key B but accepts another from A. The first
   * conflict returns false and stops the loop, so later preferences are left unlinked.
   */
  public boolean couldOwn(JointPreference[] prefs)
  {
    JointPreference jp;
    JointStatusMonitor jsm;
    for (int i = 0; i < prefs.length; i++)
    {
      jp = prefs[i];
      // Links by name only once; an unknown name leaves the link null and the next line throws.
      if (jp.myJointStatusMonitor == null)
      {
        jp.myJointStatusMonitor = getJointStatusMonitor(jp.getName());
      }
      jsm = jp.getJointStatusMonitor();
      if (jsm.ownedBy() != null && jsm.ownedBy() != jp.ownedBy())
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Not atomic: if a later preference conflicts, the joints before it stay owned when the
   * exception is thrown.
   */
  public void own(JointPreference[] prefs)
  {
    JointPreference jp;
    JointStatusMonitor jsm;
    for (int i = 0; i < prefs.length; i++)
    {
      jp = prefs[i];
      jsm = jp.getJointStatusMonitor();
      if (jsm.ownedBy() != null && jsm.ownedBy() != jp.ownedBy())
      {
        throw new IllegalArgumentException("JointPreferences specify some joints they cannot own!!  this should not happen if you got a  true from couldOwn");
      }
      else
      {
        // Copies the overlay values at this moment; a provider-based emotional amount is not
        // re-read later.
        jsm.own(jp.ownedBy(), jp.getAllowedEmotionalOverlay(), jp.getAllowedLookatOverlay());
      }
    }
  }

  /**
   * Throws for a free joint or one held by a different Key, again after earlier joints were
   * already cleared.
   */
  public void relinquish(JointPreference[] prefs)
  {
    JointPreference jp;
    JointStatusMonitor jsm;
    for (int i = 0; i < prefs.length; i++)
    {
      jp = prefs[i];
      jsm = jp.getJointStatusMonitor();
      if (jsm.ownedBy() == null || jsm.ownedBy() != jp.ownedBy())
      {
        throw new IllegalArgumentException("JointPreferences specify some joints they cannot relinquish!!  this should not happen if you properly owned first");
      }
      else
      {
        jsm.clear();
      }
    }
  }

  /**
   * Only weights are reset; ownership and overlay amounts stay as they are.
   */
  public void clearWeights()
  {
    for (int i = 0; i < jsms.length; i++)
    {
      jsms[i].resetAccumulatedWeight();
    }
  }

  public int getNumJSMs()
  {
    return jsms.length;
  }
}
