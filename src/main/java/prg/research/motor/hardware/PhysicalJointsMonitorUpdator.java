package prg.research.motor.hardware;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import prg.innards.appcore.iUpdateable;
import prg.innards.math.BaseMath;
import prg.innards.util.HashMapOfLists;
import prg.innards.util.log.Log;

/**
 * Once per update, gathers the latest per-motor parameter arrays and calls takeData on every
 * monitor registered under each motor's name.
 */
public class PhysicalJointsMonitorUpdator implements iUpdateable, RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys
  {

    RemoteMotorParamsInterface remoteMotorParamsInterface;


    public static class RemoteMotorParamsData
      {
        public float[] positionTicks;
        public long timeOfPositionTicks;
        public float[] commandPositionTicks;
        public long timeOfCommandPositionsTicks;
        public float[] desiredPostionTicks;
        public long timeOfDesiredPositionsTicks;
        public float[] current;
        public long timeOfCurrents;
        public float[] enabledness;
        public long timeOfEnabledness;

        public RemoteMotorParamsData(
                float[] positionTicks, long timeOfPositionTicks,
                float[] commandPositionTicks, long timeOfCommandPositionsTicks,
                float[] desiredPostionTicks, long timeOfDesiredPositionsTicks,
                float[] current, long timeOfCurrents,
                float[] enabledness, long timeOfEnabledness
        )
          {

            this.positionTicks = positionTicks;
            this.timeOfPositionTicks = timeOfPositionTicks;
            this.commandPositionTicks = commandPositionTicks;
            this.timeOfCommandPositionsTicks = timeOfCommandPositionsTicks;
            this.desiredPostionTicks = desiredPostionTicks;
            this.timeOfDesiredPositionsTicks = timeOfDesiredPositionsTicks;
            this.current = current;
            this.timeOfCurrents = timeOfCurrents;
            this.enabledness = enabledness;
            this.timeOfEnabledness = timeOfEnabledness;

          }

      }


    /**
     * a monitor that implements this can supply extra data to be included in a motor failure report
     */
    public interface iHasAuxData
      {
        /**
         * Called with an empty map when a failure is reported, and the returned map becomes the
         * event's aux data.
         */
        public HashMap getAuxDataLog(HashMap auxData);

        public HashMap getAuxDataNow(HashMap auxData);
      }

    /**
     * an object that implements this can be given as a monitor of the physical joint by calling addJointMonitor
     * each time new remote motor parameters are received (IE: position values, currents, etc) takeData is called on
     * this guy.
     */
    public interface iMonitorsPhysicalJoint
      {
        /**
         * called when new remote motor parameters are received (position values, currents, etc)
         * @param myJointIndex this is the particular index IN THE remoteMotorParams for the joint we're subscribed to
         */
        public void takeData(int myJointIndex, RemoteMotorParamsData remoteMotorParamsData);
      }

    /**
     * an object that implements this can report on if the physical joint is 'active'
     */
    public interface iReportsIfJointIsActive
      {
        /**
         * called when someone wants to know if the joint is 'active'
         * @param myJointIndex the index of this joint, in the motorParamsData
         * @param remoteMotorParamsData latest remote motor param data
         * @return true if the joint is active, else false
         */
        public boolean isActive(int myJointIndex, RemoteMotorParamsData remoteMotorParamsData);
      }


    /**
     * Joint name to list of monitors. One joint can have several monitors, and each is called in
     * insertion order.
     */
    HashMapOfLists physicalJointMonitors = new HashMapOfLists();


    public PhysicalJointsMonitorUpdator(RemoteMotorParamsInterface remoteMotorParamsInterface)
      {
        this.remoteMotorParamsInterface = remoteMotorParamsInterface;

        // These five parameters are requested continuously, because update() does nothing until
        // all five have arrived.
        remoteMotorParamsInterface.startRequestingParameter(CURRENTS);
        remoteMotorParamsInterface.startRequestingParameter(ACTUAL_POSITION_RAW);
        remoteMotorParamsInterface.startRequestingParameter(REQUESTED_POSITION_RAW);
        remoteMotorParamsInterface.startRequestingParameter(COMMAND_POSITION_RAW);
        remoteMotorParamsInterface.startRequestingParameter(ENABLED);

        // Position limits are requested only once.
        remoteMotorParamsInterface.requestParameterOnce(MAX_POSITION_TICKS);
        remoteMotorParamsInterface.requestParameterOnce(MIN_POSITION_TICKS);
      }

    /**
     * registers an instance of iMonitorsPhysicalJoint to monitor the provided physical joint. The physicalJointName
     * is the remote motor name of the joint in question.
     *
     * after monitor installation, when remote motor params are received, the joint index is found, and iMonitorsPhysicalJoints'
     * takeData method is called for each iMonitorsPhysicalJoint monitoring that joint, so that the remote params data can be monitored efficiently
     * @param physicalJointName legal remote motor name, the name of a joint on which AngleMonitors are being placed
     */
    public void addJointMonitor(String physicalJointName, iMonitorsPhysicalJoint jointMon)
      {
        this.physicalJointMonitors.addToList(physicalJointName, jointMon);
      }

    /**
     * returns all physical joint monitors that were added, as physical joint name/List-of-iMonitorsPhysicalJoint pairs
     * @return a map from joint name to a List of iMonitorsPhysicalJoints
     */
    public HashMapOfLists getAllJointMonitors()
      {
        return this.physicalJointMonitors;
      }

    /**
     * internal method: is overriden to auto-add monitors for the supplied joint - IE: pos, pos & current, measured pos & requested pos
     * @param jointName remote motor name of the joint
     */
    protected void addStandardMonitorsForName(String jointName)
      {
      }

    boolean doneInitialDebugCheck = false;

    /**
     * Only logs mismatches and throws nothing. It is only reached from update() after the name
     * array has been checked for null.
     */
    protected void initialDebugCheck()
      {
        String[] motorNamesByIndex = remoteMotorParamsInterface.getIndicesToNames();

        // scan for bad spellings
        List motorNamesByIndexList = Arrays.asList(motorNamesByIndex);
        // First pass logs monitored names the remote program does not know.
        Iterator ii = this.physicalJointMonitors.keySet().iterator();
        while (ii.hasNext())
          {
            String s = (String) ii.next();
            if (!motorNamesByIndexList.contains(s))
                Log.println(new StringBuilder("PhysicalJointsMonitorUpdator: ERROR - caller asked for joint \"").append(s).append("\" to be monitored, but that joint is no known to remote motor program - maybe its a mistyped name?").toString());
          }

        // scan for unmonitored values
        String[] namesCopy = motorNamesByIndex;
        // Second pass logs known motor names that have no monitor. Null slots in the name array
        // are skipped.
        int i = 0;
        for (int length = motorNamesByIndex.length; i < length; i++)
          {
            String s = namesCopy[i];
            if ((s == null) || (this.physicalJointMonitors.containsKey(s)))
                continue;
            Log.println(new StringBuilder("PhysicalJointsMonitorUpdator: ERROR - joint \"").append(s).append("\" is known to remote motor program, but no joint is assigned to monitor it!").toString());
          }

        // Setting the flag here makes the standard-monitor setup and this check run once per
        // instance.
        this.doneInitialDebugCheck = true;
      }

    /**
     * Only affects logging: when true, missing data is reported on every update instead of
     * silently skipped.
     */
    protected boolean sendingJointAngles = false;

    public void update()
      {
        RemoteMotorParamsInterface.DeIndexedMotorParams actual_position_ticks
                = remoteMotorParamsInterface.getLastParamsDeIndexed(ACTUAL_POSITION_RAW);
        RemoteMotorParamsInterface.DeIndexedMotorParams command_position_ticks
                = remoteMotorParamsInterface.getLastParamsDeIndexed(COMMAND_POSITION_RAW);
        RemoteMotorParamsInterface.DeIndexedMotorParams desired_position_ticks
                = remoteMotorParamsInterface.getLastParamsDeIndexed(REQUESTED_POSITION_RAW);
        RemoteMotorParamsInterface.DeIndexedMotorParams current
                = remoteMotorParamsInterface.getLastParamsDeIndexed(CURRENTS);
        RemoteMotorParamsInterface.DeIndexedMotorParams enabledness
                = remoteMotorParamsInterface.getLastParamsDeIndexed(ENABLED);

        String[] motorNamesByIndex = remoteMotorParamsInterface.getIndicesToNames();

        // Until the name map and all five parameter sets exist, monitors get no data, so nothing
        // is checked.
        if (motorNamesByIndex == null
                || actual_position_ticks==null || command_position_ticks==null || desired_position_ticks==null || current==null || enabledness==null) {
          if (this.sendingJointAngles)
              Log.println(new StringBuilder("Physical Joints Monitor feels it should be monitoring joints but can't because it doesn't have a full set of data from module ").append(BaseMath.intify(this.remoteMotorParamsInterface.motorSystemModuleID)).toString());
          return;
        }

        // already asserted that all params are valid for the parameters to iterate on
        if (!this.doneInitialDebugCheck)
          {
            // Standard monitors are added for every non-null name before the debug check, so the
            // check counts them as monitored.
            for (int i = 0; i < motorNamesByIndex.length; i++)
              {
                String s = motorNamesByIndex[i];
                if (s != null)
                    addStandardMonitorsForName(s);
              }
            // the debug check runs after the standard monitors are added, so that it sees them
            this.initialDebugCheck();
          }

        // One shared data object is built per update and handed to every monitor, each indexing it
        // by its own joint index.
        RemoteMotorParamsData remoteMotorParamsData = new RemoteMotorParamsData(
                actual_position_ticks.getFloatValsByMotorIndex(), actual_position_ticks.getTimeReceived(),
                command_position_ticks.getFloatValsByMotorIndex(), command_position_ticks.getTimeReceived(),
                desired_position_ticks.getFloatValsByMotorIndex(), desired_position_ticks.getTimeReceived(),
                current.getFloatValsByMotorIndex(), current.getTimeReceived(),
                enabledness.getFloatValsByMotorIndex(), enabledness.getTimeReceived());

        // foreach remoteMotor name (which is index number)
        // get the anglemonitor
        // if it exists tell it to take data
        for (int i = 0; i < motorNamesByIndex.length; i++)
          {
            // The index i is the position in the remote name array and is passed to takeData as
            // the joint's index.
            String jointName = motorNamesByIndex[i];

            List l = this.physicalJointMonitors.getList(jointName);
            if (l != null)
              {
                Iterator ii = l.iterator();
                while (ii.hasNext())
                  {
                    iMonitorsPhysicalJoint jointMon = (iMonitorsPhysicalJoint) ii.next();

                    jointMon.takeData(i, remoteMotorParamsData);
                  }
              }
          }
      }

  }
