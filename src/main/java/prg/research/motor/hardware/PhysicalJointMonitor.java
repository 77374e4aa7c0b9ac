/*
 * Builds and drives safety monitoring for every joint of one motor renderer. setup gets the
 * remote-parameter interface for the renderer's destination and wires an error display, an error
 * manager and a monitor updator. The updator's per-joint hook attaches a status logger plus the
 * standard checks. setup also registers a network handler that answers status packets. Each update
 * call advances the updator, then refreshes the error display. Monitor settings are synchronized
 * with a preferences file named from the DOF manager's model-file base path.
 */
package prg.research.motor.hardware;

import java.nio.ByteBuffer;

import prg.innards.appcore.iUpdateable;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPSender;
import prg.innards.network.ircp.SafePacketHandler;
import prg.innards.ui.visualizer.preferences.PreferencesInterface;
import prg.innards.util.PreferenceFile;
import prg.innards.util.log.Log;
import prg.research.motor.util.DOFManager;
import prg.research.rendering.MotorRenderer;
import prg.research.rendering.MotorRenderingDOF;

public class PhysicalJointMonitor implements iUpdateable {
    DOFManager dofManager;
    PhysicalJointsMonitorUpdator physicalJointsMonitorUpdator;
    RemoteMotorParamsInterface remoteMotorParamsInterface;
    PhysicalJointsErrorManager physicalJointsErrorManager;
    PhysicalJointsErrorDisplay physicalJointsErrorDisplay;
    PowerStatusGuesser powerStatusGuesser;

    public PhysicalJointMonitor (MotorRenderer mr, DOFManager dofManager ) { this.dofManager=dofManager; setup( mr ); }

    /**
     * Field initializers run before the constructor body calls setup, so this value is set when
     * the per-joint hook reads it.
     */
    int logFrames = 150;
    String prefsPath;

    public void setup( MotorRenderer mr ){
        PreferencesInterface.addToMenu();

        String basePath = dofManager.getBasePathToModelFiles();
        // A base path is required because the preferences file path is built from it.
        if( basePath == null )
            throw new Error( "Cannot setup PhysicalJointMonitor - provided dofManager has no basepath" );
        prefsPath = basePath+".physSafety";

        powerStatusGuesser = new PowerStatusGuesser();
        remoteMotorParamsInterface = RemoteMotorParamsInterface.getRemoteMotorParamsInterface(mr.getDestinationID());
        physicalJointsErrorDisplay = new PhysicalJointsErrorDisplay(remoteMotorParamsInterface, dofManager, powerStatusGuesser );
        physicalJointsErrorManager = new PhysicalJointsErrorManager(physicalJointsErrorDisplay, mr );
        // The logger is registered with the error manager and the updator before
        // addMonitorsForName runs, so every joint gets one, even joints without a rendering DOF.
        physicalJointsMonitorUpdator = new PhysicalJointsMonitorUpdator( remoteMotorParamsInterface ){
            @Override
            protected void addStandardMonitorsForName(String jointName) {
                MotorStatusLogger statusLogger = new MotorStatusLogger( logFrames );
                physicalJointsErrorManager.setStatusLogger( jointName, statusLogger );
                addJointMonitor( jointName, statusLogger );
                addMonitorsForName( this, jointName );
            }
        };
        // This can run only after the updator exists, because the display receives the updator's
        // monitor collection.
        physicalJointsErrorDisplay.provideAllJointMonitors( physicalJointsMonitorUpdator.getAllJointMonitors() );

        //Respond to let main know we are alive
        IRCPUDPManager.addPacketHandler( new SafePacketHandler("respond to status info from main process", null, (byte) 0, (byte) 32) {
            @Override
            public void safeHandle(ByteBuffer bb, int length) {
                // The reply goes back to whichever ID sent the packet; a packet from an unknown ID
                // gets no reply.
                IRCPUDPSender s = IRCPUDPManager.getSenderForID( super.getSender(bb) );
                if( s != null )
                    s.send((byte) 0, (byte) 33);

            }
        });
    }

    public void addMonitorsForName( PhysicalJointsMonitorUpdator updator, String jointName ){

        MotorRenderingDOF mrd = dofManager.getRenderingDOF(jointName);

        // Only the power-status monitor is added for a joint with no DOF, because every other
        // monitor needs mrd.
        if( mrd == null )
            Log.println( "ERROR no MotorRenderingDOF for "+jointName);

        //Reports an error only when the joint stays outside the buffered bounds
        //for more than the allowed number of frames.
        updator.addJointMonitor(jointName, powerStatusGuesser);
        if( mrd == null )
            return;
        // Defaults: a 20-frame window, logFrames of history, a slop of 3% of the joint range with
        // no absolute part, and up to 2 frames allowed outside. Synchronization follows under the
        // joint's name and the monitor type.
        JointBufferedMonitor jbm = new JointBufferedMonitor(mrd, 20, logFrames, 0.03f, 0, /*allowed frames*/ 2,
                powerStatusGuesser, remoteMotorParamsInterface, physicalJointsErrorManager);
        PreferenceFile.synchronizeClassVariables(jbm, prefsPath, true, null,   mrd.getName() + "/" + "JointBufferedMonitor" );
        updator.addJointMonitor(jointName, jbm);

        // The threshold is 1000 for 300 ms, and its log arrays have 100 entries rather than
        // logFrames.
        CurrentMonitor cm = new CurrentMonitor(mrd, 1000, 300, 100, powerStatusGuesser, remoteMotorParamsInterface, physicalJointsErrorManager);
        PreferenceFile.synchronizeClassVariables(cm, prefsPath, true, null,   mrd.getName() + "/" + "CurrentMonitor" );
        updator.addJointMonitor(jointName, cm);

        CollisionDetector cd = new CollisionDetector(mrd, 8 , 100, 20, logFrames, powerStatusGuesser, remoteMotorParamsInterface, physicalJointsErrorManager);
        PreferenceFile.synchronizeClassVariables(cd, prefsPath, true, null,   mrd.getName() + "/" + "CollisionDetector" );
        updator.addJointMonitor(jointName, cd);

    }


    /**
     * Monitors run first and the display refreshes after them, within the same call.
     */
    public void update(){
        physicalJointsMonitorUpdator.update();
        physicalJointsErrorDisplay.update();
    }
}
