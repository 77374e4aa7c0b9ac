/*
 * Attaches a SimpleMotorSafetyMonitor to each MotorRenderingDOF that the inherited
 * AutoDOFConfigurator builds from the file path and model hierarchy. It also offers a lookup by
 * name over such a DOF list.
 */
package prg.content.aida.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import prg.innards.graphics.basic.BasicHierarchy;
import prg.research.motor.util.AutoDOFConfigurator;
import prg.research.rendering.MotorRenderingDOF;
import prg.research.rendering.SimpleMotorSafetyMonitor;

public class AIDAAutoDOFConfigurator extends AutoDOFConfigurator {
  public AIDAAutoDOFConfigurator(String xFilePath, BasicHierarchy modelHierarchy) {
    super(xFilePath, modelHierarchy);
  }

  @Override
  protected void postModifyRenderingDOFs(HashMap logicalDOFs, List rendererDOFs) {
    Iterator i;

    float RADS_PER_SEC = (float) .82;
    i = rendererDOFs.iterator();

    // per-DOF speed overrides; DOFs not listed here use RADS_PER_SEC
    HashMap speedMap = new HashMap();

    while (i.hasNext()) {
      MotorRenderingDOF mrd = (MotorRenderingDOF) i.next();
      SimpleMotorSafetyMonitor sms;

      float speed = RADS_PER_SEC;
      if (speedMap.containsKey(mrd.getName())) {
        speed = ((Float) speedMap.get(mrd.getName())).floatValue();
      }

      sms = new SimpleMotorSafetyMonitor(mrd.getName(), speed);
      mrd.setMotorSafetyMonitor(sms);
    }
  }

  /**
   * Scans in list order and returns the first DOF whose name matches exactly. An unknown name
   * throws IllegalArgumentException instead of returning null.
   */
  protected MotorRenderingDOF mrDOFByName(String name, List mrdofs) {
    Iterator i = mrdofs.iterator();
    while (i.hasNext()) {
      MotorRenderingDOF mrd = (MotorRenderingDOF) i.next();
      if (mrd.getName().equals(name)) {
        return mrd;
      }
    }

    throw (new IllegalArgumentException("AIDAAutoDOFConfigurator:No MotorRenderingDOF named " + name + " found."));
  }
}
