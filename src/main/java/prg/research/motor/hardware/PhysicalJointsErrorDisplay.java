/*
 * Keeps a window that lists motor failure events and charts motor data, either the arrays recorded
 * with a failure or live values streamed for one joint. Failures enter through displayTheError,
 * which appends them to a list that the table model reads directly. Picking a table row calls
 * userChoosesToDisplay, which charts that event and clears the live joint. Picking a joint in the
 * selector calls jointSelected, after which each update call pulls the latest per-motor values
 * from the remote motor params interface. update expects provideAllJointMonitors and a non-null
 * power status guesser to be set first.
 */
package prg.research.motor.hardware;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.ResourceLocator;
import prg.innards.provider.iBooleanProvider;
import prg.innards.sound.simpleplayer.SimpleSoundPlayer;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingBox;
import prg.innards.ui.swingwidgets.SwingComboBox;
import prg.innards.ui.swingwidgets.SwingOnOffButton;
import prg.innards.ui.swingwidgets.SwingTable;
import prg.innards.ui.swingwidgets.SwingTextLabel;
import prg.innards.ui.swingwidgets.SwingTriggerButton;
import prg.innards.ui.visualizer.graph.chart.ChartDisplay;
import prg.innards.util.HashMapOfLists;
import prg.innards.util.log.Log;
import prg.research.motor.util.DOFManager;
import prg.research.rendering.MotorRenderingDOF;
import prg.research.visualizer.jointselection.JointSelector;

/**
 * Configures the following display controls:
 * - The "Physical Joints Errors" window, listing motor failure events and charting the data of a selected one.
 * - The Joint Selector which allows to select a joint on the list and display specific additional monitoring data for it.
 */

public class PhysicalJointsErrorDisplay
{

    /**
     * Last displayed failure per motor name; used only to decide, in one-error-per-joint mode,
     * whether a new failure for the same motor gets a row.
     */
    protected HashMap<String, PhysicalJointsErrorManager.MotorFailureEvent> failures = new HashMap<String, PhysicalJointsErrorManager.MotorFailureEvent>();
    /**
     * Rows of the errors table in arrival order; the table model reads this list directly, so row
     * index equals list index.
     */
    protected List<PhysicalJointsErrorManager.MotorFailureEvent> listOfFailuresInTable = new ArrayList<PhysicalJointsErrorManager.MotorFailureEvent>();
    /**
     * Source of parameter snapshots and of the mapping from motor name to motor index, where -1
     * means the name is unknown.
     */
    protected RemoteMotorParamsInterface rmpi;
    /**
     * Toggles built in makeInterface as SwingOnOffButtons; every read goes through provideBoolean,
     * so the current on-screen state applies on each call.
     */
    protected iBooleanProvider disableFailedMotor, disableAllMotors, stopSendingOnFailure, displayPositionValuesTicks, displayEnabledness,
            displayCurrent, displayAUX, displayCommandPositionTicks, displayLimits;
    protected iBooleanProvider onlyOneErrorPerJoint;
    protected iBooleanProvider beep;
    protected JointSelector jointSelector;
    protected DOFManager dofManager;
    /**
     * Holds "any" plus the simple class names of aux-capable monitors, filled once by
     * initFromJointMonitors.
     */
    SwingComboBox auxSelector;
    SwingTextLabel powerStatusDisplay;
    PowerStatusGuesser powerStatusGuesser;
    /**
     * Monitor objects keyed by joint name, read through getList with a joint's name; each value is
     * a list of monitors.
     */
    HashMapOfLists allJointMonitors;
    SimpleSoundPlayer soundPlayer;
    /**
     * Resource path resolved through ResourceLocator both when preloading and when playing, so the
     * two calls refer to the same file.
     */
    String errorSound = "robots/misc/boing.wav";        // This should really be provided in the constructor, or its part of params.


    /**
     * Guards the one-time filling of the AUX selector in update.
     */
    boolean jInitted = false;
    private SwingTable errorsListUI;
    private SwingTable.SimpleTableModel errorsTableModel;
    /**
     * Numeric parameter view; jointSelected tells it which motor to show, so it must exist before
     * any joint is selected.
     */
    protected RemoteMotorParamsTestDisplay rmpTD;


    /**
     * Fields rmpi and dofManager are assigned before makeInterface because makeInterface builds
     * the joint selector from dofManager.
     */
    public PhysicalJointsErrorDisplay(RemoteMotorParamsInterface rmpi, DOFManager dofManager, PowerStatusGuesser psg)
    {
        this.rmpi = rmpi;
        this.dofManager = dofManager;
        makeInterface();
        this.powerStatusGuesser = psg;


        // The three limit parameters are requested once here; later code reads only the last
        // received snapshot of each and skips limits while any is missing.
        rmpi.requestParameterOnce(RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.MAX_POSITION_TICKS);
        rmpi.requestParameterOnce(RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.MIN_POSITION_TICKS);
        rmpi.requestParameterOnce(RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.CENTER_POSITION_TICKS);

        soundPlayer = new SimpleSoundPlayer();
        soundPlayer.preload(ResourceLocator.getPathForResource(errorSound));
    }


    /**
     * When non-null, update appends this joint's live values to the chart; a selected failure row
     * sets it back to null.
     */
    protected MotorRenderingDOF currentlyDisplayingJoint = null;

    /**
     * Created lazily; every caller checks chartDisplay for null before calling this.
     */
    protected void createChartDisplay()
    {
        chartDisplay = new ChartDisplay("Display Motor Params");

    }

    /**
     * The map is only read later, and update fills the AUX selector the first time it is
     * non-empty, so it may be populated after this call.
     */
    public void provideAllJointMonitors(HashMapOfLists allJointMonitors)
    {
        // keep a reference to this map to fill the AUX selector and to look up the monitors of a joint
        this.allJointMonitors = allJointMonitors;
    }


    /**
     * Collects, across all joints, the class name after the last dot of each monitor implementing
     * iHasAuxData, and adds each name to the AUX selector once. For example, "a.b.FooMonitor" on
     * three joints yields one "FooMonitor" entry.
     */
    protected void initFromJointMonitors()
    {

        HashSet<String> added = new HashSet<String>();

        for(Object l : allJointMonitors.values())
        {
            for(Object o : (List) l)
            {
                if (o instanceof PhysicalJointsMonitorUpdator.iHasAuxData)
                {
                    String s = o.getClass().getName();
                    // With no dot, lastIndexOf gives -1 and the whole name is kept. update matches
                    // entries with endsWith on the full class name, so this suffix form is what
                    // the filter needs.
                    s = s.substring(s.lastIndexOf(".") + 1, s.length());

                    if (added.contains(s) == false)
                    {
                        auxSelector.addItem(s);
                        added.add(s);
                    }

                }
            }

        }

    }


    /**
     * Works only in live joint mode, since selecting a failure row clears
     * currentlyDisplayingJoint. The two checks are separate, so an object of both types dumps
     * twice.
     */
    public void printDebugDataForSelectedJoint()
    {
        if (currentlyDisplayingJoint == null)
        {
            Log.println("Cannot Dump Debug Data For Selected Joint, no Joint is Selected");
            return;
        }

        List l = allJointMonitors.getList(currentlyDisplayingJoint.getName());
        if (l == null)
        {
            Log.println("Cannot Dump Debug Data For Selected Joint, no monitors for " + currentlyDisplayingJoint.getName());
            return;
        }
        for(Object o : l)
        {
            if (o instanceof JointBufferedMonitor)
            {
                ((JointBufferedMonitor) o).dumpDebugData();
            }

            if (o instanceof CollisionDetector)
            {
                ((CollisionDetector) o).dumpDebugData();
            }

        }

    }


    // callback from joint selector when joints are selected
    public void jointSelected(Object joint)
    {
        // A non-null joint reuses or creates the chart, shows it and starts live mode. lastMFE is
        // cleared so that redisplayChart cannot redraw an old failure over live data.
        if (joint != null)
        {
            if (chartDisplay == null)
            {
                createChartDisplay();
            }
            else
            {
                // Drops the previous joint's or failure's series so the new live series start
                // empty.
                chartDisplay.clearAll();
            }

            chartDisplay.showWindow();

            // The cast relies on the selector being configured to return only MotorRenderingDOF
            // objects.
            currentlyDisplayingJoint = (MotorRenderingDOF) joint;
            lastMFE = null;
            rmpTD.chooseMotor(((MotorRenderingDOF) joint).getName());


        }
        else
        {
            // On deselection the chart is cleared only if a joint was live, so deselecting after
            // viewing a failure leaves that failure's chart in place.
            if (currentlyDisplayingJoint != null)
            {
                currentlyDisplayingJoint = null;

                if (chartDisplay != null)
                {
                    chartDisplay.clearAll();
                }
            }
        }
    }


    /**
     * The beep plays for every failure, even one that gets no row. With one-error-per-joint on, a
     * second failure for "elbow" beeps but adds nothing. With it off, every failure adds a row and
     * replaces the map entry.
     */
    public void displayTheError(PhysicalJointsErrorManager.MotorFailureEvent mfe)
    {
        if (beep.provideBoolean())
        {
            soundPlayer.play(ResourceLocator.getPathForResource(errorSound));
        }

        // If we are in the one per joint mode, don't add the same motor name twice to the list
        if (!failures.containsKey(mfe.motorName) || !onlyOneErrorPerJoint.provideBoolean())
        {
            failures.put(mfe.motorName, mfe);
            Log.println("Displaying Motor Failure:" + mfe.toString());

            // now update UI
            listOfFailuresInTable.add(mfe);
            // Needed because the table model reads listOfFailuresInTable directly and is not told
            // of list changes otherwise.
            errorsTableModel.refreshModel();
        }
    }

    /**
     * Text for a table row; subclasses can override it to change the label.
     */
    protected String labelFromMFE(PhysicalJointsErrorManager.MotorFailureEvent mfe)
    {
        return mfe.toString();
    }


    /**
     * Reads the toggle at call time, so a change in the window applies to the next query.
     */
    public boolean shouldDisableFailedMotor()
    {
        return disableFailedMotor.provideBoolean();
    }

    public boolean shouldDisableAllMotorsOnFailure()
    {
        return disableAllMotors.provideBoolean();
    }

    public boolean shouldStopSendingOnFailure()
    {
        return stopSendingOnFailure.provideBoolean();
    }


    /**
     * Builds the errors window, the response and display-filter toggles, the joint selector and
     * the numeric view. The table selection listener charts a failure only when exactly one row is
     * selected, and clears the chart otherwise.
     */
    protected void makeInterface()
    {
        SwingWindow w = new SwingWindow("Physical Joints Errors");
        w.setBottomToTopMode(true);

        // Initial text only; update overwrites it with the power status guess on each call.
        powerStatusDisplay = new SwingTextLabel("Power Status Display (Placeholder Text!)XXXXXXXXXXXXXXXXXXXXXXXXXXXX");

        w.addView(powerStatusDisplay);
        errorsTableModel = new SwingTable.SimpleTableModel(new String[]{"Errors"})
        {

            public int getRowCount()
            {
                return listOfFailuresInTable.size();
            }

            public Object getValueAt(int rowIndex, int columnIndex)
            {
                return labelFromMFE(listOfFailuresInTable.get(rowIndex));
            }
        };

        errorsListUI = new SwingTable(errorsTableModel, 700, 150);
        errorsListUI.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Skips intermediate events while a selection is still being dragged, so the chart
                // is rebuilt once per final selection.
                if (e.getValueIsAdjusting() == false)
                {
                    int[] selected = errorsListUI.getTable().getSelectedRows();
                    if (selected.length == 1)
                    {
                        userChoosesToDisplay(listOfFailuresInTable.get(selected[0]));
                    }
                    else
                    {
                        userChoosesToDisplay(null);
                    }
                }
            }
        });


        // Defaults: disable the failed motor, show one error per joint and beep are on; disable
        // all and stop sending are off.
        disableFailedMotor = new SwingOnOffButton("Disable Motor On Failure", true);
        disableAllMotors = new SwingOnOffButton("Disable All On Failure", false);
        stopSendingOnFailure = new SwingOnOffButton("Stop Sending On Failure", false);
        onlyOneErrorPerJoint = new SwingOnOffButton("Display Only 1 Error/Joint", true);
        beep = new SwingOnOffButton("Beep", true);
        SwingBox autoBox = new SwingBox("Respond To Errors");
        autoBox.addView((SwingOnOffButton) disableFailedMotor);
        autoBox.addViewToRight((SwingOnOffButton) disableAllMotors);
        autoBox.addViewToRight((SwingOnOffButton) stopSendingOnFailure);
        autoBox.addViewToRight((SwingOnOffButton) onlyOneErrorPerJoint);
        autoBox.addViewToRight((SwingOnOffButton) beep);

        // Trigger buttons call methods by name, so renaming deleteSelected or
        // printDebugDataForSelectedJoint disconnects these buttons.
        w.addView(new SwingTriggerButton("Delete Selected", this, "deleteSelected"));
        w.addViewToRight(new SwingTriggerButton("Dump Debug For Selected Joint", this, "printDebugDataForSelectedJoint"));
        w.addViewFullWidthAndStretchy(errorsListUI);
        w.addView(autoBox);


        SwingBox displayFilters = new SwingBox("Display Filters");
        // Each filter toggle calls redisplayChart by name with its new state, so an open failure
        // chart is rebuilt when a filter changes.
        displayCommandPositionTicks = new SwingOnOffButton("Command Pos Ticks", false, this, "redisplayChart");
        displayLimits = new SwingOnOffButton("Limits", false, this, "redisplayChart");
        displayPositionValuesTicks = new SwingOnOffButton("Pos Ticks", true, this, "redisplayChart");
        displayCurrent = new SwingOnOffButton("Current", false, this, "redisplayChart");
        displayEnabledness = new SwingOnOffButton("Enabledness", false, this, "redisplayChart");
        displayAUX = new SwingOnOffButton("AUX", false, this, "redisplayChart");
        // "any" is the default choice; in update it lets every aux-capable monitor of the joint
        // add data.
        auxSelector = new SwingComboBox(150, "any", false);
        auxSelector.addItem("any");

        displayFilters.addViewToRight((SwingOnOffButton) displayCommandPositionTicks);
        displayFilters.addViewToRight((SwingOnOffButton) displayPositionValuesTicks);
        displayFilters.addViewToRight((SwingOnOffButton) displayCurrent);
        displayFilters.addViewToRight((SwingOnOffButton) displayEnabledness);
        displayFilters.addViewToRight((SwingOnOffButton) displayAUX);
        displayFilters.addViewToRight(auxSelector);
        displayFilters.addViewToRight((SwingOnOffButton) displayLimits);
        displayFilters.addViewToRight(new SwingTriggerButton("Reset Scale", this, "resetChart"));
        w.addView(displayFilters);


        // Logical and model DOFs are switched off so the listener only ever receives
        // MotorRenderingDOF objects, as jointSelected's casts require.
        jointSelector = new JointSelector("View Motor Data", dofManager.getHier().getRoot(), dofManager);
        jointSelector.setListener(this, "jointSelected");
        jointSelector.setPermissive(true);
        jointSelector.setReturnMotorRenderingDOFS(true);
        jointSelector.setReturnModelDOFS(false);
        jointSelector.setReturnLogicalDOFS(false);
        w.addView(jointSelector);


        RemoteMotorParamsTestDisplay.addToMenu();
        rmpTD = new RemoteMotorParamsTestDisplay();
        // Registering with the launcher lets the numeric view refresh itself on the launcher's
        // update cycle.
        Launcher.getLauncher().registerUpdateable(rmpTD);
        w.addViewToRight(new SwingTriggerButton("Show Numeric View", rmpTD, "show"));


    }

    public void resetChart()
    {
        if (chartDisplay != null)
        {
            chartDisplay.reset();
        }
    }

    /**
     * Last event passed to userChoosesToDisplay, including null; jointSelected clears it.
     */
    protected PhysicalJointsErrorManager.MotorFailureEvent lastMFE = null;
    ChartDisplay chartDisplay;


    /**
     * The argument is unused because the filters are read live; live joint mode needs no redraw
     * since update reads the toggles on each call.
     */
    public void redisplayChart(boolean on /* ignored */)
    {
        Log.println("hello");
        if (lastMFE != null)
        {
            Log.println("redisplay:"+lastMFE);
            userChoosesToDisplay(lastMFE);
        }
    }


    /**
     * Logs the label, then all values space-separated on one line.
     */
    private void displayArray(String label, float[] b)
    {
        Log.println(label);
        for (int i = 0; i < b.length; i++)
        {
            Log.print(" " + b[i]);
        }
        Log.println("\n");
    }

    /**
     * Builds a map from series name to a float array taken from the failure record and hands it to
     * the chart. Each enabled filter adds its series. In AUX mode the map starts as a shallow
     * clone of auxData, so the added series do not change the event's own map.
     */
    public void userChoosesToDisplay(PhysicalJointsErrorManager.MotorFailureEvent
                                             mfe)
    {
        lastMFE = mfe;
        if (mfe != null)
        {
            // stop live display of the selected joint
            currentlyDisplayingJoint = null;

            Log.println("Displaying MFE:" + mfe.toString());


            if (chartDisplay == null)
            {
                createChartDisplay();
            }

            HashMap errorData;

            if (displayAUX.provideBoolean() && mfe.auxData != null)
            {
                errorData = (HashMap) mfe.auxData.clone();
                Iterator ii = mfe.auxData.keySet().iterator();
                while (ii.hasNext())
                {
                    String s = ii.next().toString();
                    float[] b = (float[]) mfe.auxData.get(s);
                    displayArray("Data For Aux " + s + ":", b);

                }
            }
            else
            {
                errorData = new HashMap();
            }

            // Desired position ticks are added together with command ticks, but only the command
            // array is logged.
            if (displayCommandPositionTicks.provideBoolean())
            {
                errorData.put("Command Position Ticks", mfe.commandPositionsTicks);

                displayArray("Data for Command Position Ticks:", mfe.commandPositionsTicks);
                errorData.put("Desired Position Ticks", mfe.desiredPositionTicks);

            }
            if (displayPositionValuesTicks.provideBoolean())
            {
                errorData.put("Actual Position Ticks", mfe.positionValuesTicks);
                displayArray("Data for Actual Position Ticks:", mfe.positionValuesTicks);
            }

            if (displayCurrent.provideBoolean())
            {
                errorData.put("Current", mfe.current);
                displayArray("Data for Current:", mfe.current);

            }

            if (displayEnabledness.provideBoolean())
            {
                errorData.put("Enabledness", mfe.enabledness);

            }

            int mi;
            // The index is computed only when limits are on; -1 means rmpi does not know this
            // motor name, and then no limit lines are drawn.
            if (displayLimits.provideBoolean() && (mi = rmpi.getIndexForName(mfe.motorName)) != -1)
            {
                RemoteMotorParamsInterface.DeIndexedMotorParams maxPosition
                        = rmpi.getLastParamsDeIndexed(RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.MAX_POSITION_TICKS);


                RemoteMotorParamsInterface.DeIndexedMotorParams minPosition
                        = rmpi.getLastParamsDeIndexed(RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.MIN_POSITION_TICKS);

                RemoteMotorParamsInterface.DeIndexedMotorParams centerPosition
                        = rmpi.getLastParamsDeIndexed(RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.CENTER_POSITION_TICKS);

                // If any of the three limit snapshots has not arrived yet, the limit series are
                // left out.
                if (maxPosition != null && minPosition != null && centerPosition != null)
                {
                    // Each limit becomes a constant array as long as the position record, so it
                    // draws as a flat line over the same span. For example, 200 samples and a max
                    // of 4000 at index mi give 200 copies of 4000.
                    float[] max = new float[mfe.positionValuesTicks.length];
                    float[] min = new float[mfe.positionValuesTicks.length];
                    float[] center = new float[mfe.positionValuesTicks.length];

                    Arrays.fill(max, maxPosition.getFloatValsByMotorIndex()[mi]);
                    Arrays.fill(min, minPosition.getFloatValsByMotorIndex()[mi]);
                    Arrays.fill(center, centerPosition.getFloatValsByMotorIndex()[mi]);
                    errorData.put("MAX Position", max);
                    errorData.put("MIN Position", min);
                    errorData.put("Center Position", center);
                }
            }

            chartDisplay.displayUniformData(errorData, true);
            chartDisplay.showWindow();
        }
        else
        {
            // A null selection, either no row or several rows, clears the chart.
            if (chartDisplay != null)
            {
                chartDisplay.clearAll();
            }


        }

    }

    /**
     * Rows are removed from the highest selected index down, so earlier removals do not shift the
     * indices still to be removed. For selection [1, 3], row 3 goes first, then row 1; forward
     * order would remove row 1 and then the row that was at 4.
     */
    public void deleteSelected()
    {
        int[] selected = errorsListUI.getTable().getSelectedRows();

        for(int i = selected.length - 1; i >= 0; i--)
        {

            PhysicalJointsErrorManager.MotorFailureEvent mfe = listOfFailuresInTable.remove(selected[i]);

            // system behavior shouldn't change since the error hasn't been deleted,
            // we just don't display it anymore in the UI
            if (mfe != null)
            {
                // Removing the motor from the map lets a later failure of the same motor show
                // again in one-error-per-joint mode.
                failures.remove(mfe.motorName);
            }
            else
            {
                Log.println("PhysicalJointsErrorDisplay: Error " + selected[i] + " not in map - weird");
            }

        }

        // The model is refreshed after all removals, then the selection is cleared so no old row
        // indices stay selected.
        errorsTableModel.refreshModel();
        errorsListUI.getTable().clearSelection();
    }


    /**
     * Meant to be called repeatedly. It fills the AUX selector once the monitor map has entries.
     * In live joint mode it puts one value per enabled filter, taken at the motor's index from the
     * latest snapshot, into a fresh map and appends it to the chart. It refreshes the power status
     * on every call.
     */
    public void update()
    {
        if (jInitted == false && allJointMonitors.size() > 0)
        {
            initFromJointMonitors();
            jInitted = true;
        }
        // update physical joints monitor data
        if (currentlyDisplayingJoint != null)
        {
            HashMap currentData = new HashMap();
            // For an unknown name (-1) no live point is added, but the power status below is still
            // refreshed.
            int mi = rmpi.getIndexForName(currentlyDisplayingJoint.getName());


            if (mi != -1)
            {
                if (displayCommandPositionTicks.provideBoolean())
                {
                    // Both snapshots are needed; if either has not arrived, neither command nor
                    // desired value is added for this call.
                    RemoteMotorParamsInterface.DeIndexedMotorParams dicp
                            = rmpi.getLastParamsDeIndexed(RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.COMMAND_POSITION_RAW);

                    RemoteMotorParamsInterface.DeIndexedMotorParams didp
                            = rmpi.getLastParamsDeIndexed(RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.REQUESTED_POSITION_RAW);

                    if (dicp != null && didp != null)
                    {
                        currentData.put("Command Position Ticks", dicp.getFloatValsByMotorIndex()[mi]);
                        currentData.put("Desired Position Ticks", didp.getFloatValsByMotorIndex()[mi]);

                    }

                }

                if (displayPositionValuesTicks.provideBoolean())
                {
                    RemoteMotorParamsInterface.DeIndexedMotorParams dipp
                            = rmpi.getLastParamsDeIndexed(RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.ACTUAL_POSITION_RAW);

                    if (dipp != null)
                    {
                        currentData.put("Current Pos Position Ticks", dipp.getFloatValsByMotorIndex()[mi]);
                    }

                }

                if (displayCurrent.provideBoolean())
                {
                    RemoteMotorParamsInterface.DeIndexedMotorParams dic
                            = rmpi.getLastParamsDeIndexed(RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.CURRENTS);

                    if (dic != null)
                    {
                        currentData.put("Current", dic.getFloatValsByMotorIndex()[mi]);
                    }
                }

                if (displayEnabledness.provideBoolean())
                {
                    RemoteMotorParamsInterface.DeIndexedMotorParams die
                            = rmpi.getLastParamsDeIndexed(RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.ENABLED);

                    if (die != null)
                    {
                        currentData.put("Enabledness", die.getFloatValsByMotorIndex()[mi]);
                    }
                }

                if (displayLimits.provideBoolean())
                {
                    RemoteMotorParamsInterface.DeIndexedMotorParams maxPosition
                            = rmpi.getLastParamsDeIndexed(RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.MAX_POSITION_TICKS);


                    RemoteMotorParamsInterface.DeIndexedMotorParams minPosition
                            = rmpi.getLastParamsDeIndexed(RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.MIN_POSITION_TICKS);

                    RemoteMotorParamsInterface.DeIndexedMotorParams centerPosition
                            = rmpi.getLastParamsDeIndexed(RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.CENTER_POSITION_TICKS);

                    if (maxPosition != null && minPosition != null && centerPosition != null)
                    {
                        currentData.put("MAX Position", maxPosition.getFloatValsByMotorIndex()[mi]);
                        currentData.put("MIN Position", minPosition.getFloatValsByMotorIndex()[mi]);
                        currentData.put("Center Position", centerPosition.getFloatValsByMotorIndex()[mi]);
                    }

                }


                // Each matching monitor writes its own entries into currentData. A monitor matches
                // when "any" is chosen or its full class name ends with the chosen simple name.
                if (displayAUX.provideBoolean())
                {
                    List l = allJointMonitors.getList(currentlyDisplayingJoint.getName());
                    if (l != null)
                    {
                        for(Object o : l)
                        {
                            if (o instanceof PhysicalJointsMonitorUpdator.iHasAuxData)
                            {
                                if (auxSelector.getSelectedItem().equals("any")
                                        ||
                                        o.getClass().getName().endsWith((String) auxSelector.getSelectedItem()))
                                {
                                    ((PhysicalJointsMonitorUpdator.iHasAuxData) o).getAuxDataNow(currentData);
                                }
                            }
                        }
                    }
                }


                // chartDisplay is non-null here because jointSelected creates it before setting
                // currentlyDisplayingJoint.
                chartDisplay.addData(currentData);
            }

        }

        // Runs whether or not a joint is live, so the label tracks the guesser on every update.
        powerStatusDisplay.setStringValue(powerStatusGuesser.getPowerGuessDescription());


    }
}
