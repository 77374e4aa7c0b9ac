package prg.research.motor.weight;

import prg.innards.graphics.Base;
import prg.innards.graphics.basic.BasicFrameTransform;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.FindByName;
import prg.innards.signal.filter.DampedChangeLimiter;

/**
 * Blends a registered pose with the joints' current pose. Each is taken as an offset from the zero
 * pose captured at construction and scaled by its own filtered weight.
 */
public class AdditiveBlender
{
  protected BasicFrameTransform[] transforms;

  protected Vec3[] firstTranslations;
  protected Quaternion[] firstRotations;

  // performance caches of the inverse of the zero rotations/ translations
  protected Vec3[] zeroTranslationsInv;
  protected Quaternion[] zeroRotationsInv;
  protected Vec3[] zeroTranslations;
  protected Quaternion[] zeroRotations;
  protected DampedChangeLimiter firstDataWeightFilter, secondDataWeightFilter; // pluggin these into addFirstPos so that things blend in and out nice n slow
  protected float firstDataWeightTarget = 1.0f, secondDataWeightTarget = 1.0f;

  /**
   * Whatever pose the joints hold now becomes the zero pose. Every joint name must resolve, since
   * transforms[i] is dereferenced at once.
   */
  public AdditiveBlender(String[] jointsToBlend, Base.iTransform transformRoot, float SPEED_CONST)
  {
    transforms = new BasicFrameTransform[jointsToBlend.length];
    firstTranslations = new Vec3[jointsToBlend.length];
    firstRotations = new Quaternion[jointsToBlend.length];
    zeroTranslationsInv = new Vec3[jointsToBlend.length];
    zeroTranslations = new Vec3[jointsToBlend.length];
    zeroRotationsInv = new Quaternion[jointsToBlend.length];
    zeroRotations = new Quaternion[jointsToBlend.length];

    for (int i = 0; i < jointsToBlend.length; i++)
    {
      transforms[i] = (BasicFrameTransform) FindByName.findFirst(jointsToBlend[i], transformRoot);
      firstTranslations[i] = new Vec3();
      firstRotations[i] = new Quaternion();

      zeroRotations[i] = new Quaternion();
      transforms[i].getCurrentRotation(zeroRotations[i]);
      zeroRotationsInv[i] = new Quaternion(zeroRotations[i]);
      zeroRotationsInv[i].invert();
      zeroTranslations[i] = new Vec3();
      transforms[i].getCurrentTranslation(zeroTranslations[i]);
      zeroTranslationsInv[i] = new Vec3(zeroTranslations[i]);
      zeroTranslationsInv[i].scale(-1.0f);
    }

    // Both filter parameters shrink as SPEED_CONST grows, e.g. 3 gives .05 and .01. SPEED_CONST
    // must be nonzero or the float division makes them infinite.
    firstDataWeightFilter = new DampedChangeLimiter(.15f / SPEED_CONST, .03f / SPEED_CONST);
    secondDataWeightFilter = new DampedChangeLimiter(.15f / SPEED_CONST, .03f / SPEED_CONST);
  }

  public void registerFirstPose()
  {
    BasicFrameTransform trans = null;
    for (int i = 0; i < transforms.length; i++)
    {
      trans = transforms[i];
      trans.commitBuffers();  //  someone in the graph must do this (ideally the engine) otherwise we don't know reliably where the graph is
      // Read only after the commit so the stored first pose matches what was just committed.
      trans.getCommittedTranslation(firstTranslations[i]);
      trans.getCommittedRotation(firstRotations[i]);
    }
  }

  /**
   * Only sets a target; the applied weight moves toward it through the filter, one step per
   * addFirstPoseToCurrent call.
   */
  public void setWeight1(float weight)
  {
    firstDataWeightTarget = weight;
  }

  public void setWeight2(float weight)
  {
    secondDataWeightTarget = weight;
  }

  /**
   * Scratch values are shared across calls, so one instance must not blend on two threads at once.
   * zeroQuat is never written, so it keeps its default value.
   */
  private Quaternion zeroQuat = new Quaternion();
  private Quaternion qInplace = new Quaternion();
  private Vec3 vInplace = new Vec3();

  private Quaternion q1Diff = new Quaternion();
  private Vec3 v1Diff = new Vec3();
  private Quaternion q2Diff = new Quaternion();
  private Vec3 v2Diff = new Vec3();
  private Quaternion qAdded = new Quaternion();
  private Vec3 vAdded = new Vec3();

  /**
   * Steps both weight filters once per call. The fast paths fire only when the filter outputs are
   * exactly 0 and 1.
   */
  public void addFirstPoseToCurrent()
  {
    float firstDataWeight = firstDataWeightFilter.filter(firstDataWeightTarget);
    float secondDataWeight = secondDataWeightFilter.filter(secondDataWeightTarget);

    if (firstDataWeight == 0 && secondDataWeight == 1)
    {
      return;  // don't touch anything at all... leave the rig in whatever lookat state it was in....this allows the emotional overlay to overlay onto whatever the lookat did...this is no 'zero pose'
    }
    else
    {
      if (secondDataWeight == 0 && firstDataWeight == 1) // just copy state directly bypassing all computation!
      {
        for (int i = 0; i < transforms.length; i++)
        {
          BasicFrameTransform trans = transforms[i];
          trans.setRotation(firstRotations[i]);
          trans.setTranslation(firstTranslations[i]);
        }
      }
      else // complex case, have to compute stuff manually :-(
      {
        for (int i = 0; i < transforms.length; i++)
        {
          BasicFrameTransform trans = transforms[i];

          // Rotations are handled as differences from the zero pose so the two sources can be
          // stacked. Weight 1 keeps the full difference.
          Quaternion.mult(firstRotations[i], zeroRotationsInv[i], q1Diff);
          if (firstDataWeight != 1.0f)
          {
            qInplace.setValue(q1Diff);
            Quaternion.slurp(zeroQuat, qInplace, firstDataWeight, q1Diff);  // now have computed the WEIGHT weight for pos 1, in the diff form
          }

          // qInplace is reused here; the slurp above has already consumed its earlier value.
          trans.getCurrentRotation(qInplace);  // super wasteful to get current....we ought to instead be doing 'additive' setou of these values from incoming...but LATER...
          Quaternion.mult(qInplace, zeroRotationsInv[i], q2Diff);
          if (secondDataWeight != 1.0f)
          {
            qInplace.setValue(q2Diff);
            Quaternion.slurp(zeroQuat, qInplace, secondDataWeight, q2Diff);  // now have computed the WEIGHT weight for pos 2, in the diff form
          }
          Quaternion.mult(q1Diff, q2Diff, qAdded);  // additive framework

          // Multiplying back by the zero rotation turns the stacked difference into an absolute
          // rotation again.
          Quaternion.mult(qAdded, zeroRotations[i], qInplace);
          trans.setRotation(qInplace);

          // Translations blend the same way, e.g. zero (0,1,0), first (0,3,0), current (0,2,0),
          // weights 0.5 and 1: offsets (0,1,0)+(0,1,0), plus zero gives (0,3,0).
          Vec3.add(firstTranslations[i], zeroTranslationsInv[i], v1Diff);
          v1Diff.scale(firstDataWeight);
          trans.getCurrentTranslation(vInplace); // yes we're wasting a separate storage for this here...just temporary...worknot
          Vec3.add(vInplace, zeroTranslationsInv[i], v2Diff);
          v2Diff.scale(secondDataWeight);
          Vec3.add(v1Diff, v2Diff, vAdded);
          Vec3.add(vAdded, zeroTranslations[i], vAdded);
          trans.setTranslation(vAdded);
        }
      }
    }
  }
}
