/*
 * Reads physical-safety settings from a preference file beside the model files. It then builds the
 * joint monitor class named in customSubclass_PF_Managed by reflection, passing the renderer and
 * DOF manager, and registers it with the launcher's update loop. Any failure stops startup with an
 * Error.
 */
package prg.research.motor.hardware;

import java.lang.reflect.Constructor;

import prg.innards.appcore.Launcher;
import prg.innards.util.PreferenceFile;
import prg.research.motor.util.DOFManager;
import prg.research.rendering.MotorRenderer;

public class PhysicalJointsMonitorAutoSetup
  {

    String customSubclass_PF_Managed = "prg.research.motor.hardware.PhysicalJointMonitor";

    public void initPhysicalJointsMonitor(MotorRenderer motorRenderer, DOFManager dofManager)
      {
        String path = dofManager.getBasePathToModelFiles();
        if (path == null)
            throw new Error("Cannot setup PhysicalJointsMonitor - provided dofManager has no basepath");

        // For a base path of "models/arm" the preference path becomes "models/arm.physSafety".
        path = new StringBuilder(String.valueOf(path)).append(".physSafety").toString();
        PreferenceFile.synchronizeClassVariables(this, path, true, null, null);

        // a million exceptions, error if we can't init
        try {
            Class c = Class.forName(customSubclass_PF_Managed);
            // getConstructor finds only a public (MotorRenderer, DOFManager) constructor, and the
            // cast below also requires the class to extend PhysicalJointMonitor.
            Constructor init = c.getConstructor(new Class[]{MotorRenderer.class, DOFManager.class});

            PhysicalJointMonitor pjm = (PhysicalJointMonitor) init.newInstance(new Object[]{motorRenderer, dofManager});
            Launcher.getLauncher().registerUpdateable(pjm);
          } catch (Exception e) {
            e.printStackTrace();
            throw new Error(new StringBuilder("Failed to Init PhysicalJointMonitor for class ").append(this.customSubclass_PF_Managed).append(". maybe it has no constructor of (MotorRenderer, DOFManager)?").toString());
          }
      }
  }
