/*
 * Drives Tega's gaze toward a target by combining four eye look-ats with neck look-ats for the
 * base and head. The constructor builds each eye look-at and maps its output onto the
 * translational DOF named in the DOF manager. It then builds an up-down neck whose form depends on
 * lookSetup, plus a left-right base neck, and links the two to each other. The base left-right
 * neck writes into a private copy of the hierarchy, which the HEAD and BASE up-down necks read
 * from. doIt then updates each look-at whose LOOKAT panel toggle is on.
 */
package prg.content.tega.alpha;

import prg.innards.Key;
import prg.innards.graphics.Base;
import prg.innards.graphics.animation.HierarchyUtils;
import prg.innards.math.linalg.Vec3;
import prg.innards.ui.Inflator;
import prg.research.lookat.RobotLookAt2;
import prg.research.motor.dofs.LogicalDOF;
import prg.research.motor.dofs.TranslationalModelDOF;
import prg.research.motor.motoraction.LookAtMotorAction;
import prg.research.motor.motoraction.MotorAction;
import prg.research.motor.util.DOFManager;

public class TegaLookAt extends MotorAction {
  private static final long serialVersionUID = -5454153099966249352L;

  /**
   * Chooses which up-down joint follows the target: HEAD uses faceJoint, BASE uses backJoint, and
   * BOTH builds a face neck plus a torso look-at on backJoint that is given the head neck.
   */
  enum LOOK_SETUP { BASE, HEAD, BOTH }; 

  /**
   * Eye look-ats, one per eye and axis; only the left-right pair feed the base neck and only the
   * up-down pair feed the up-down neck.
   */
  protected RobotLookAt2.EyeLookat lEyeLRLookAt;
  protected RobotLookAt2.EyeLookat lEyeUDLookAt;
  protected RobotLookAt2.EyeLookat rEyeLRLookAt;
  protected RobotLookAt2.EyeLookat rEyeUDLookAt;
  protected RobotLookAt2.NeckLookat baseLRLookAt;
  protected RobotLookAt2.NeckLookat headUDLookAt;
  /**
   * Declared as LookAtMotorAction so it can hold either a TorsoLookat or a NeckLookat; it stays
   * null if lookSetup does not build it.
   */
  protected LookAtMotorAction baseUDLookAt;
      
  private final static float SPEED_CONST = 1;

    /**
     * Keys passed to the look-ats as their weight, target-relativeness and motor-relativeness
     * inputs; the eyes share one pair and each neck has its own weight key.
     */
    public static final Key LOOKAT_EYE_WEIGHT = new Key("lookat eye weight");
    public static final Key LOOKAT_EYE_RELATIVENESS = new Key("lookat eye relativeness");
    public static final Key LOOKAT_BASE_LR_WEIGHT = new Key("lookat base lr weight");
    public static final Key LOOKAT_HEAD_UD_WEIGHT = new Key("lookat head ud weight");
    public static final Key LOOKAT_BASE_UD_WEIGHT = new Key("lookat base ud weight");
    public static final Key LOOKAT_MOTORS_RELATIVENESS = new Key("lookat motors relativeness");
    

   /**
    * Read in the constructor to pick the neck arrangement; doIt copes with the necks that were not
    * built.
    */
   protected LOOK_SETUP lookSetup = LOOK_SETUP.BASE;
  /**
   * Constructor for look at. Sets up the eye look-ats and, depending on
   * lookSetup, the neck look-ats that drive the base and head.
   * @param root
   * @param TARGET_POS
   */
  public TegaLookAt(Base.iTransform root, Key TARGET_POS){
    super("Tega Lookat", null);
    // The copy is a separate hierarchy so the base left-right neck can write its result there,
    // where an up-down neck reads it back.
    Base.iTransform internalHierarchy = HierarchyUtils.copyHierarchy(root);
      
    float eyeLeftRightScale = 1.0f;
    float eyeUpDownScale = 1.0f;

    // Left-right eye look-at turning about (0,1,0) on eyeRootJoint, limited to plus or minus
    // RobotLookAt2.RAD_45.
    lEyeLRLookAt = new RobotLookAt2.EyeLookat("left eye left right",  root, "eyeRootJoint",  new Vec3(0,  1,  0),  -RobotLookAt2.RAD_45,  RobotLookAt2.RAD_45,  new Vec3(0,  0,  1), 0,
    LOOKAT_EYE_WEIGHT, TARGET_POS, LOOKAT_EYE_RELATIVENESS, 1.0f, null, null, null);
    // The named logical DOF must exist, and the cast below requires its primary DOF to be a
    // TranslationalModelDOF.
    LogicalDOF lEyeLeftRightBn = DOFManager.getDOFManager().getLogicalDOFByLogicalDOFName("leftEye_subRootBn");
    TranslationalModelDOF lEyeLeftRightMD = (TranslationalModelDOF) lEyeLeftRightBn.getPrimaryDOF();
    // The angle is output as a translation along the DOF's own direction from its initial
    // translation, scaled by 1.0.
    lEyeLRLookAt.outputToTranslation("leftEye_subRootBn", lEyeLeftRightMD.getDirection(new Vec3()),  lEyeLeftRightMD.getInitialTranslation(new Vec3()), eyeLeftRightScale); 

    // Up-down differs from left-right only in its axis, (-1,0,0) instead of (0,1,0).
    lEyeUDLookAt = new RobotLookAt2.EyeLookat("left eye up down",  root, "eyeRootJoint",  new Vec3(-1,  0,  0),  -RobotLookAt2.RAD_45,  RobotLookAt2.RAD_45,  new Vec3(0,  0,  1), 0,
        LOOKAT_EYE_WEIGHT, TARGET_POS, LOOKAT_EYE_RELATIVENESS, 1.0f, null, null, null);
    
    LogicalDOF lEyeUpDownBn = DOFManager.getDOFManager().getLogicalDOFByLogicalDOFName("leftEye_subRootBn_1");
    TranslationalModelDOF lEyeUpDownMD = (TranslationalModelDOF) lEyeUpDownBn.getPrimaryDOF();
    lEyeUDLookAt.outputToTranslation("leftEye_subRootBn", lEyeUpDownMD.getDirection(new Vec3()),  lEyeUpDownMD.getInitialTranslation(new Vec3()), eyeUpDownScale);
    
    
    rEyeLRLookAt = new RobotLookAt2.EyeLookat("right eye left right",  root, "eyeRootJoint",  new Vec3(0,  1,  0),  -RobotLookAt2.RAD_45,  RobotLookAt2.RAD_45,  new Vec3(0,  0,  1), 0,
    LOOKAT_EYE_WEIGHT, TARGET_POS, LOOKAT_EYE_RELATIVENESS, 1.0f, null, null, null);
    LogicalDOF rEyeLeftRightBn = DOFManager.getDOFManager().getLogicalDOFByLogicalDOFName("rightEye_subRootBn");
    TranslationalModelDOF rEyeLeftRightMD = (TranslationalModelDOF) rEyeLeftRightBn.getPrimaryDOF();
    rEyeLRLookAt.outputToTranslation("rightEye_subRootBn", rEyeLeftRightMD.getDirection(new Vec3()),  rEyeLeftRightMD.getInitialTranslation(new Vec3()), eyeLeftRightScale);
    
    rEyeUDLookAt = new RobotLookAt2.EyeLookat("right eye up down",  root, "eyeRootJoint",  new Vec3(-1,  0,  0), -RobotLookAt2.RAD_45,  RobotLookAt2.RAD_45,  new Vec3(0,  0,  1), 0,
    LOOKAT_EYE_WEIGHT, TARGET_POS, LOOKAT_EYE_RELATIVENESS, 1.0f, null, null, null);
    LogicalDOF rEyeUpDownBn = DOFManager.getDOFManager().getLogicalDOFByLogicalDOFName("rightEye_subRootBn_1");
    TranslationalModelDOF rEyeUpDownMD = (TranslationalModelDOF) rEyeUpDownBn.getPrimaryDOF();
    rEyeUDLookAt.outputToTranslation("rightEye_subRootBn", rEyeUpDownMD.getDirection(new Vec3()),  rEyeUpDownMD.getInitialTranslation(new Vec3()), eyeUpDownScale);
    

      // Up/down neck that is paired with the left/right base neck
      RobotLookAt2.NeckLookat useUDNeck = null;

      // Exactly one branch sets useUDNeck, so it is non-null when the linking below runs; any
      // other value throws.
      if (lookSetup == LOOK_SETUP.BOTH) {
          headUDLookAt = new RobotLookAt2.NeckLookat("head up down",  root, "faceJoint",  new Vec3(0,  0,  1),  0, 
            LOOKAT_HEAD_UD_WEIGHT, TARGET_POS, LOOKAT_MOTORS_RELATIVENESS, 0.5f, lEyeUDLookAt, rEyeUDLookAt);  

          // In this arrangement the torso look-at takes the head neck as its input instead of the
          // eye look-ats.
          baseUDLookAt = new RobotLookAt2.TorsoLookat("base up down",  root, "backJoint",  new Vec3(0,  0,  1),  9, 
            LOOKAT_BASE_UD_WEIGHT, TARGET_POS, LOOKAT_MOTORS_RELATIVENESS, 0.5f, headUDLookAt);
          
          useUDNeck = headUDLookAt;
      } else if (lookSetup == LOOK_SETUP.HEAD) {
          headUDLookAt = new RobotLookAt2.NeckLookat("head up down",  root, "faceJoint",  new Vec3(0,  0,  1),  0, 
            LOOKAT_HEAD_UD_WEIGHT, TARGET_POS, LOOKAT_MOTORS_RELATIVENESS, 0.5f, lEyeUDLookAt, rEyeUDLookAt);  
          // Reads unfiltered values from the copy, which receives the base left-right neck's
          // output.
          headUDLookAt.setReadUnfilteredFromThisHierarchy(internalHierarchy);
          useUDNeck = headUDLookAt;
      } else if (lookSetup == LOOK_SETUP.BASE) {
          // The weight here is 1.0 because this neck is the only up-down motor in this setup,
          // while the paired necks use 0.5.
          baseUDLookAt = new RobotLookAt2.NeckLookat("base up down",  root, "backJoint",  new Vec3(0,  0,  1),  9,
            LOOKAT_BASE_UD_WEIGHT, TARGET_POS, LOOKAT_MOTORS_RELATIVENESS, 1.0f, lEyeUDLookAt, rEyeUDLookAt);
          ((RobotLookAt2.NeckLookat )baseUDLookAt).setReadUnfilteredFromThisHierarchy(internalHierarchy);         
          useUDNeck = (RobotLookAt2.NeckLookat) baseUDLookAt;
      } else {
          throw new Error("Unknown enum!:" + lookSetup);
      }

      // The left-right neck turns waistJoint about (0,0,1) and is fed by the two left-right eye
      // look-ats.
      baseLRLookAt = new RobotLookAt2.NeckLookat("base left right",  root, "waistJoint",  new Vec3(0,  0,  1),  0,  
        LOOKAT_BASE_LR_WEIGHT, TARGET_POS, LOOKAT_MOTORS_RELATIVENESS, 0.5f, lEyeLRLookAt, rEyeLRLookAt);
      baseLRLookAt.setWriteUnfilteredToThisHierarchy(internalHierarchy);
      
      // Link the up/down and left/right necks to each other
      useUDNeck.setOtherNeck(baseLRLookAt);
      // The link goes both ways, so each neck holds a reference to its partner.
      baseLRLookAt.setOtherNeck(useUDNeck);          
  }
    
  // Updates each look-at that is enabled in the UI
  public void doIt(float weight) {
      // Necks are updated before the eyes; the null checks skip up-down look-ats the chosen setup
      // did not build, and each toggle defaults to true.
      if(Inflator.getBoolean("Base Left Right", true, "LOOKAT"))baseLRLookAt.update();
      if(baseUDLookAt != null && Inflator.getBoolean("Base Up Down", true, "LOOKAT"))baseUDLookAt.update();
      if(headUDLookAt != null && Inflator.getBoolean("Head Up Down", true, "LOOKAT"))headUDLookAt.update();
      if(Inflator.getBoolean("Left Eye Left Right", true, "LOOKAT"))lEyeLRLookAt.update();
      if(Inflator.getBoolean("Left Eye Up Down", true, "LOOKAT"))lEyeUDLookAt.update();
      if(Inflator.getBoolean("Right Eye Left Right", true, "LOOKAT"))rEyeLRLookAt.update();
      if(Inflator.getBoolean("Right Eye Up Down", true, "LOOKAT"))rEyeUDLookAt.update();
      
  }

}
