/*
 * Pushes rendering DOF positions to a local motor server once per post-transform pass. The
 * constructor asks the server for its motor name-to-index map, looks each name up in the
 * DOFManager and keeps the matches in parallel arrays. performPass then fills the positions buffer
 * from those DOFs and sends the indices and positions to setTargetPositions in one non-immediate
 * call.
 */
package prg.research.rendering;

import java.util.HashMap;
import java.util.Map;

import prg.innards.graphics.Base;
import prg.innards.graphics.basic.BasicUtilities;
import prg.research.motor.util.DOFManager;

/**
 Sends the positions of the rendering DOFs directly to a local motor server on every pass.
 */
public class LocalMotorRenderer extends BasicUtilities.OnePassElement {



    protected iMotorServer motorServer;

    protected int[] indices;
    protected float[] positions;
    protected MotorRenderingDOF[] dofs;

    public LocalMotorRenderer(String name, iMotorServer motorServer, DOFManager dofManager) {
        super(name, Base.pass_postTransform);

        this.motorServer = motorServer;
        configureForMotorNames(motorServer, dofManager);
    }

    protected void configureForMotorNames(iMotorServer server, DOFManager dofManager) {
        Map<String,Integer> motorIndicesMap = server.getMotorNames();
        // Keyed by DOF, so if two motor names resolve to the same DOF, only the index that is put
        // last survives. Names with no DOF are printed and skipped.
        Map<MotorRenderingDOF,Integer> dofIndicesMap = new HashMap<MotorRenderingDOF,Integer>();
        for (Map.Entry<String,Integer> motorIndexEntry : motorIndicesMap.entrySet()) {
            MotorRenderingDOF renderingDOF = dofManager.getRenderingDOF(motorIndexEntry.getKey());
            if (renderingDOF!=null)
                dofIndicesMap.put(renderingDOF, motorIndexEntry.getValue()); // note this will obliterate with repeated renderingDOFs!
            else
                System.out.println("Failed to find MotorRenderingDOF for motor name "+motorIndexEntry.getKey()+"!!");
        }

        // Array lengths equal the count of matched, de-duplicated DOFs, so entry i of dofs,
        // indices and positions always belongs to the same motor.
        indices = new int[dofIndicesMap.size()];
        positions = new float[dofIndicesMap.size()];
        dofs = new MotorRenderingDOF[dofIndicesMap.size()];
        int index = 0;
        for (Map.Entry<MotorRenderingDOF,Integer> dofIndexEntry : dofIndicesMap.entrySet()) {
            this.dofs[index] = dofIndexEntry.getKey();
            this.indices[index] = dofIndexEntry.getValue().intValue();
            index++;
        }
    }

    public void performPass() {
        for (int i = 0; i < indices.length; i++) positions[i] = dofs[i].getPosition();
        motorServer.setTargetPositions(indices, positions, false);
    }

    public static interface iMotorServer {
        Map<String,Integer> getMotorNames();
        void setTargetPositions(int[] motorIndices, float[] positions, boolean immediate);
    }
}
