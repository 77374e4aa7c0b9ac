/*
 * Holds string constants shared by the AIDA classes: animation file names, content paths built
 * from a prefix and rig version, and the animated joint names.
 */
package prg.content.aida.core;

public interface AIDACommon {
  /** Names used in multiple classes */
  public static final String baseContentPrefix = "robots/aida/";
public static final String rigVersion = "01";

  public static final String
    IDLE_BASE = "zero_idle.iy",
    IDLE_LONG = "zero_idle_long.iy";

  public static final String IDLE_LESS = "idle_less.iy", READ_Q = "read.iy",
            WRONG_ANSWER = "wrong.iy";
  public static final String  RIGHT_ANSWER = "right_answer.iy";

  /**
   * Concatenation gives "robots/aida/01", so changing rigVersion moves both robotPath and
   * animPath.
   */
  public static final String robotPath = baseContentPrefix + rigVersion;
  public static final String animPath = robotPath + "/anims/";
  public static final String[] allAnimatedNodes = new String[] {
  "headLeftRight", "headUpDown", "headTilt", "neckUpDown", "neckLeftRight", };

}
