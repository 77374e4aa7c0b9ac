/*
 * While the "Position off joints to current" toggle is on, copies the realtime position of each
 * motor whose ENABLED parameter reads 0 onto the same-named DOF of the target manager. The
 * constructor starts the ENABLED parameter requests that update then reads.
 */
package prg.research.animtools;

import prg.innards.appcore.iUpdateable;
import prg.innards.ui.Inflator;
import prg.innards.util.log.Log;
import prg.research.motor.dofs.LogicalDOF;
import prg.research.motor.hardware.RemoteMotorParamsInterface;
import prg.research.motor.util.DOFManager;

/**
 * Copies the realtime position of every disabled motor onto the matching DOF.
 */
public class ManualPoseHelper implements iUpdateable {
	DOFManager dofManager;
	DOFManager realtimeDOFManager;
	byte motorModuleID;

	public ManualPoseHelper( DOFManager newDofManager, DOFManager newRealtimeDOFManager, byte newMotorModuleID ) {
		dofManager = newDofManager;
		realtimeDOFManager = newRealtimeDOFManager;
		motorModuleID = newMotorModuleID;
		RemoteMotorParamsInterface.getRemoteMotorParamsInterface( motorModuleID ).startRequestingParameter( RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.ENABLED );
	}
	public void update() {
		boolean printed = false;
		if ( Inflator.getBoolean( "Position off joints to current", false ) ) {
			RemoteMotorParamsInterface rmpi = RemoteMotorParamsInterface.getRemoteMotorParamsInterface( motorModuleID );
			if ( rmpi == null ) return;
			RemoteMotorParamsInterface.DeIndexedMotorParams params = rmpi.getLastParamsDeIndexed( RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.ENABLED );
			for ( String ldname : dofManager.getLogicalDOFs().keySet() ) {
				int index = rmpi.getIndexForName( ldname );
				// DOFs without a motor index are left untouched, and so is every DOF before an
				// ENABLED reply has arrived.
				if ( params == null || index == -1 ) continue;//no enabled param request?
				float[] enabledParams = params.getFloatValsByMotorIndex();
				float enabled = enabledParams[index];
				if ( enabled == 0 ) {
					// Logs once per update call, however many DOFs are copied.
					if ( !printed ) {
						Log.println("saving position it!");
						printed = true;
					}
					// The realtime manager must hold a DOF with the same name.
					float value = realtimeDOFManager.getLogicalDOF( ldname ).getPosition();
					setDOFToValue( dofManager.getLogicalDOF( ldname ), value );
				}
			}
		}
	}
	public void setDOFToValue( LogicalDOF ld, float value ) {
		ld.setPosition( value );
	}
}
