/*
 * Streams joint positions for a set of named motor DOFs to a network module over IRCP, and drives
 * an optional on-screen visualizer and control window. Motor names are matched to wire indices
 * once by setMotorIndexes, using the name list fetched through requestMotorNames; until then,
 * getIndex and disableAll only trigger that fetch. Each performPass checks the safety monitor,
 * retries pending disable-all packets, runs the per-joint safety checks and then sends positions.
 * Positions go out directly, through a remote upsampler, or via the inner ThreadedRenderer, which
 * interpolates and re-sends them at its own rate. Enable and disable requests are only flagged by
 * enableJoints and disableJoints, and are sent during the next pass that sends positions.
 */
package prg.research.rendering;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.buffer.TemporalInterpolatingBuffer;
import prg.innards.graphics.Base;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.math.spline.Spline;
import prg.innards.network.ircp.IRCPConstants;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPSender;
import prg.innards.network.ircp.SafePacketHandler;
import prg.innards.util.log.Log;
import prg.research.motor.hardware.RemoteMotorParamsInterface;
import prg.research.motor.util.DOFManager;

/**
 * MotorRenderer is an Element that renders DOFs associated with a DOFManager
 * to the network as motor movement information as well as the screen as
 * pretty slider bars.  Motor names are used for addressing individual
 * degrees of freedom.
 * 
 * Program or scripts using it must add DOFs to be renderered to its
 * list of renderer DOFs.
 */
public class MotorRenderer extends BasicUtilities.OnePassElement implements IRCPConstants.MOTION
	{
	
	float[] data;
	int[] indices;
	/**
	 * Every DOF added through addDof, keyed by name, whether or not the remote side knows that
	 * name.
	 */
	protected HashMap dofs = new HashMap();
	/**
	 * The subset of dofs whose names appeared in the remote motor name list; only these are sent,
	 * safety-checked, enabled or disabled.
	 */
	protected HashMap validDofs = new HashMap();
	protected boolean iAmReadyToGo = false;
	public void setNetworkRenderer(boolean on) { NETWORK_RENDERER = on; }

	protected boolean SLIDER_RENDERER = true;
	protected boolean NETWORK_RENDERER = true;
	protected boolean sendData = false;
	
	/**
	 * Counts position packets sent, capped at 10 by sendJointPositions and reset to 0 whenever
	 * sending stops; enabling needs more than 5.
	 */
	int haveSentJointPositions = 0;
	
	/**
	 * Network module ID that positions, enables and disables are sent to; the
	 * IRCP.RenderMotorsToID property overrides the constructor argument.
	 */
	protected byte SEND_TO;

	private ThreadedRenderer threadedRenderer;	
	/**
	 * Defaults double as markers: useThreadedRenderer reads a property only when the current value
	 * still equals its default.
	 */
	private int default_trFPS = 100;
	private int default_trDelay = 200;
	private int default_trLead = 10;
	private int current_trFPS = default_trFPS;
	private int current_trDelay = default_trDelay;
	private int current_trLead = default_trLead;	
	public static final String THREADED_FPS_ID = "MotorRenderer.ThreadedFPS";
	public static final String THREADED_DELAY_ID = "MotorRenderer.ThreadedDelay";
	public static final String THREADED_LEAD_ID = "MotorRenderer.ThreadedLead";
	private boolean disableAllOnSafetyError = false;
	private boolean doSafetyCheck = true;
	protected boolean requireMotorSafetyMonitorPresence = true;
	
	/**
	 * Time of the last status reply from the motor safety monitor; it starts at 0, so the monitor
	 * counts as absent until its first reply.
	 */
	private long lastDataFromMotorSafetyMonitor;
	
	protected DOFManager dofManager;
	protected iMotorRendererVisualizer motorRendererVisualizer;
	protected iMotorRendererControl motorRendererControlWindow;
	protected RemoteMotorParamsInterface remoteMotorParamsInterface;

	public MotorRenderer(String name, DOFManager dofManager)
		{
         	this(dofManager, (byte)5, name, true);
        
		}
	public MotorRenderer(DOFManager dofManager)
		{
		this(dofManager, (byte)5, "Main Motors", true);
		}
		
	public MotorRenderer(DOFManager dofManager, byte destinationID, String name, boolean showUI)
		{
		this(dofManager, destinationID, name, showUI, true);
		}

	public MotorRenderer(DOFManager dofManager, byte destinationID, String name, boolean showUI, boolean network)
		{
		super(name, Base.pass_postTransform);
		
		this.dofManager = dofManager;
		SEND_TO = destinationID;
		
		// 10000 marks the property as unset; any other value, for example 7, replaces SEND_TO
		// after a cast to byte, which keeps only the low 8 bits.
		int destinationModuleID = InnardsDefaults.getIntProperty("IRCP.RenderMotorsToID", 
			10000);
		if (destinationModuleID != 10000)
			{
			Log.println("Got Rendering Destination From InnardsDefaults:"+destinationModuleID);
			SEND_TO = (byte)destinationModuleID;
			}	
			
		// without a UI, the presence of the safety monitor is not required
		if (showUI == false) requireMotorSafetyMonitorPresence = false;
		NETWORK_RENDERER = network;
			
		// let's allocate some initial space for our motor positions 
		// and indices - 100
		data = new float[100];
		indices = new int[100];
		// and fill them.
		Arrays.fill(data, 0.0f);
		Arrays.fill(indices, 0);
		
		if (NETWORK_RENDERER) IRCPUDPManager.getSenderForID(SEND_TO);
		
		if (SLIDER_RENDERER && !InnardsDefaults.getBooleanProperty("reallyHeadless", false))
			{
			motorRendererVisualizer = createMotorRendererVisualizer();
         		}
		
		if (NETWORK_RENDERER)
			{
			if (showUI)
				{
				motorRendererControlWindow = createMotorRendererController();
				}
			
			// status replies from the motor safety monitor
			if (requireMotorSafetyMonitorPresence) IRCPUDPManager.addPacketHandler(new SafePacketHandler("Check Status of Motor Safety Monitor", null, (byte)0, (byte)33)
				{
				public void safeHandle(ByteBuffer bb, int length)
					{
					lastDataFromMotorSafetyMonitor = System.currentTimeMillis();
					}
				});
			}
		
	
		// if we have a DOF Manager to render, lets go ahead and add its 
		// DOFSs to be rendered
		if (dofManager != null)
			{
			List rendererDOFs = dofManager.getRenderingDOFs();
			Iterator ii = rendererDOFs.iterator();
			while (ii.hasNext())
				{
				MotorRenderingDOF d = (MotorRenderingDOF)ii.next();
				addDof(d);
				}
			}

		// at shutdown
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable()
			{
			public void run()
				{
				// The property defaults to true, so robots are disabled on exit unless it is set
				// false, and only if an enable packet was ever sent.
				if (InnardsDefaults.getBooleanProperty("IRCP.DisableOnQuit", true))
					{
					if (haveSentEnableSubPacket)
						{
						Log.println("Attempting to disable robot because we're quitting and we have previous tried enabling some motors");
						disableAll();
						}
					else
						{
						Log.println("Not trying to disable, we never enabled");
						}
					}
				}
			}));

		}

	protected iMotorRendererVisualizer createMotorRendererVisualizer()
		{
		return new MotorRendererVisualizer(this);
		}
		
	protected iMotorRendererControl createMotorRendererController()
		{
		return new MotorRendererControlWindow(this, requireMotorSafetyMonitorPresence, dofManager);
		}

	/**
	 * Turns position streaming on or off and mirrors the state into the control window;
	 * performPass also calls this with false after a safety failure.
	 */
	public void sendData(boolean doIt)
		{
		sendData = doIt;
		if (motorRendererControlWindow != null) motorRendererControlWindow.setSendData(doIt);
		}
		
	public byte getDestinationID()
		{
		return SEND_TO;
		}	

	public boolean sendingData()
		{
		return sendData;
		}	

	/**
	 * Only stores the set and raises a flag; the enable packet is sent in a later performPass, and
	 * only once more than 5 position packets have gone out.
	 */
	public void enableJoints(Set<String> toEnable)
		{
		this.toEnable = toEnable;
		enableIt = true;
		}
		
	public void disableJoints(Set<String> toDisable)
		{
		this.toDisable = toDisable;
		disableIt = true;
		}	

	public void disableSafetyCheck()
		{
		doSafetyCheck = false;
		}
					
	public void dontCheckForPresenceOfMotorSafetyMonitor()
		{
		requireMotorSafetyMonitorPresence = false;
		if (motorRendererControlWindow != null)
			motorRendererControlWindow.disableCheckForPresenceOfMotorSafetyMonitor();
		}
	
	public void setDisableAllOnSafetyError(boolean disableAllOnSafetyError)
		{
		this.disableAllOnSafetyError = disableAllOnSafetyError;
		}
		
	/**
	 * Repeated calls with the same value do nothing. When a renderer is created, each of FPS,
	 * delay and lead comes from its property only while the stored value is still the default; for
	 * example, setTRFPS(50) beforehand keeps 50 and ignores the property.
	 */
	public void useThreadedRenderer(boolean shouldUse)
		{
		if (shouldUse && threadedRenderer != null) return;
		if (!shouldUse && threadedRenderer == null) return;

		if (shouldUse)
			{
			threadedRenderer = new ThreadedRenderer(renderTimeFlag);
			if (current_trFPS == default_trFPS)
				{
				setTRFPS(InnardsDefaults.getIntProperty(THREADED_FPS_ID, default_trFPS));
				}
			else setTRFPS(current_trFPS);
			if (current_trDelay == default_trDelay)
				{
				setTRDelayMS(InnardsDefaults.getIntProperty(THREADED_DELAY_ID, default_trDelay));
				}			
			else setTRDelayMS(current_trDelay);
			if (current_trLead == default_trLead) 
				{
				threadedRenderer.setPreLead(InnardsDefaults.getIntProperty(THREADED_LEAD_ID, default_trLead));
				}
			else threadedRenderer.setPreLead(current_trLead);
			}
			
		if (!shouldUse)
			{
			threadedRenderer.stopPushingThread();
			threadedRenderer = null;
			}
		}
	
	/**
	 * Passed to the ThreadedRenderer constructor, so a change only affects renderers created
	 * afterwards.
	 */
	protected int renderTimeFlag = 3;
	
	public void chooseRenderTime(int timeFlag)
		{
		renderTimeFlag = timeFlag;
		}

	Set enabled = new HashSet();
	Set toEnable;
	boolean enableIt = false;
	Set toDisable = new HashSet();
	boolean disableIt = false;
		
	/**
	 * Raises both flags so the next sending pass re-sends the stored toEnable and toDisable sets
	 * unchanged.
	 */
	public void reSendLastEnableList()
		{
		enableIt = true;
		disableIt = true;
		}

	/**
	 * Filled together with mrdByIndex in setMotorIndexes: DOF to wire index, and wire index to
	 * DOF.
	 */
	HashMap indexes = new HashMap();
	HashMap mrdByIndex = new HashMap();

	/**
	 * Returns -1 and starts a name request while indices are unset; afterwards d must be one of
	 * the DOFs matched in setMotorIndexes, because an unmatched DOF would unbox a null.
	 */
	protected int getIndex(MotorRenderingDOF d)
		{
		if (motorIndicesSet)
			{
			return ((Integer)indexes.get(d)).intValue();
			}
		else
			{
			IRCPUDPSender motorSender = IRCPUDPManager.getSenderForID(SEND_TO);
			if (motorSender != null)
				{
				requestMotorNames(motorSender);
				}
			}
		return -1;
		}

	/**
	 * Looks up the DOF matched to a wire index, or returns null for an unmatched index or while
	 * names are still unknown.
	 */
	public MotorRenderingDOF getMotorRenderingDOF(int renderingIndex)
		{
		if (motorIndicesSet)
			{
			return ((MotorRenderingDOF)mrdByIndex.get(renderingIndex));
			}
		else
			{
			IRCPUDPSender motorSender = IRCPUDPManager.getSenderForID(SEND_TO);
			if (motorSender != null)
				{
				requestMotorNames(motorSender);
				}
			}
		return null;
		}

	protected boolean motorIndicesSet = false;		
	/**
	 * Runs only once: the first non-null name list fixes all indices and later calls are ignored.
	 * A name's position in the array is its wire index, null entries are skipped, and names with
	 * no DOF in dofs are only logged.
	 */
	protected void setMotorIndexes(String[] names)
		{
		if (!motorIndicesSet)
			{
			motorIndicesSet = true;
			int howMany = 0;
			for (int i=0 ; i<names.length ; i++)
				{
				String name = names[i];
				if (name != null)
					{
					howMany++;
					int index = i;
					Log.println("Got motor "+name+" with index "+index);
					MotorRenderingDOF theMatchingOne = null;
					theMatchingOne = (MotorRenderingDOF)dofs.get(name);
					if (theMatchingOne == null)
						{
						Log.println("We have no renderer to match joint named "+name+" at index "+index);
						}
					else
						{
						indexes.put(theMatchingOne, new Integer(index));
						mrdByIndex.put(new Integer(index), theMatchingOne);
						theMatchingOne.setIndex(index);
						validDofs.put(theMatchingOne.getName(), theMatchingOne);
						Log.println(theMatchingOne.getName()+" added to validDofs ");
						}
					}
				
				}
			Log.println("for "+howMany+" motor names received, we made "+validDofs.size()+" valid dofs");
			
			if (validDofs.size() == 0)
				{
				Log.println("Zero Valid DOFs is bad - probably we are misconfigured, do you have the right modelname.jointmap and modelname.customClass?");
				}
			
			// now let's set the control window values...
			Set ldofSet = new TreeSet(new Comparator()
				{
				public int compare(Object o1, Object o2)
					{
					String n1 = (String)o1;					
					String n2 = (String)o2;
					if (n1.startsWith("r") || n1.startsWith("l")) n1 = n1.substring(1);
					if (n2.startsWith("r") || n2.startsWith("l")) n2 = n2.substring(1);
					if (n1.equals(n2)) {n1 = (String)o1; n2 = (String)o2;}					
					int r = n1.compareToIgnoreCase(n2);					
					// A case-sensitive tiebreak keeps names that differ only in case from being
					// merged by the TreeSet.
					if (r == 0) r = n1.compareTo(n2);
					return r;					
					}
				});
			
			ldofSet.addAll(validDofs.keySet());
			if (motorRendererControlWindow != null) motorRendererControlWindow.setValidDofs(ldofSet);
			}
		}
	
	/**
	 * Copies the wire index onto the manager's own DOF objects when they are different instances
	 * from the ones registered here; the manager must hold a DOF for every name in dofs.
	 */
	public void fillInMyIndices(DOFManager dofManager)
		{
		if (motorIndicesSet)
			{
			Iterator ii = dofs.keySet().iterator();
			while (ii.hasNext())
				{
				String name = (String)ii.next();
				MotorRenderingDOF mrd = (MotorRenderingDOF)dofs.get(name);
				if (dofManager.getRenderingDOF(name) != mrd)
					{
					dofManager.getRenderingDOF(name).setIndex(mrd.getIndex());
					}
				}
			}
		else
			{
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID(SEND_TO);
			if (sender != null)
				{
				requestMotorNames(sender);
				}
			}
		}
					
	/**
	 * Does nothing when network rendering is off. When the remote side has no name list yet,
	 * nothing is set and a later caller retries.
	 */
	protected void requestMotorNames(IRCPUDPSender sender)
		{
		if (NETWORK_RENDERER)
			{
			if (remoteMotorParamsInterface == null)
				{
				remoteMotorParamsInterface = RemoteMotorParamsInterface.getRemoteMotorParamsInterface(SEND_TO);
				}
			String[] s = remoteMotorParamsInterface.getIndicesToNames();
			if (s != null)
				{
				setMotorIndexes(s);
				}
			}
		}
		
	public boolean isReadyToEnable()
		{
		if (haveSentJointPositions > 5) return true;
		return false;
		}

 	boolean haveSentEnableSubPacket = false;

	/**
	 * Names missing from validDofs are skipped, so only the first i slots of enablingIndices are
	 * filled and written. Resetting disablePacketsSentSinceUnsafe stops performPass from resetting
	 * safety monitors right after an enable.
	 */
	protected synchronized void sendEnableSubpacket(IRCPUDPSender sender, Set toEnable)
		{	
		haveSentEnableSubPacket = true;		
		int[] enablingIndices = new int[toEnable.size()];
		Iterator ii = toEnable.iterator();
		int i = 0;
		while (ii.hasNext())
			{
			String dofName = (String)ii.next();
			MotorRenderingDOF d = (MotorRenderingDOF)validDofs.get(dofName);
			if (d == null)
				{
				Log.println("error, someone told me to disable a joint i don't know about!("+dofName+")");
				continue;
				}
			enablingIndices[i++] = getIndex(d);
			Log.println("enabling:"+d.getName()+" index:"+getIndex(d));
			}
		
		// joint enable subpacket
		sender.startSubPacket((byte)0, (byte)2);
		Log.println("enabling indices:");
		for (int j=0 ; j < i ; j++)
			{
			Log.print(enablingIndices[j]+", ");
			}
		Log.println("");
		sender.write(enablingIndices, 0, i);
		sender.finishSubPacket();
		Log.println("included an enable subpack!");
		sender.finishPacketAndSend();
		Log.println("sent it");
		disablePacketsSentSinceUnsafe = 0;
		}	
	
	/**
	 * Accepts either DOF names or MotorRenderingDOF objects; disableAll passes the key set of
	 * validDofs, that is, names.
	 */
	protected synchronized void sendDisableSubpacket(IRCPUDPSender sender, Set toDisable)
		{
		int[] disablingIndices = new int[toDisable.size()];
		Iterator ii = toDisable.iterator();
		int i = 0;
		while (ii.hasNext())
			{
			Object obj = ii.next();
			MotorRenderingDOF d = null;
			if (obj instanceof String)
				{
				String dofName = (String)obj;
				d = (MotorRenderingDOF)validDofs.get(dofName);
				if (d == null)
					{
					Log.println("error, someone told me to disable a joint i don't know about!("+dofName+")");
					continue;
					}
				}				
			else if (obj instanceof MotorRenderingDOF)
				{
				d = (MotorRenderingDOF)obj;
				}
			disablingIndices[i++] = getIndex(d);
			Log.println("disabling:"+d.getName()+" index:"+getIndex(d));					
		
			}
		// joint disable subpacket
		sender.startSubPacket((byte)0, (byte)3);
		Log.println("disabling indices:");
		for (int j=0 ; j < i ; j++)
			{
			Log.print(disablingIndices[j]+", ");
			}
		Log.println("");
		sender.write(disablingIndices, 0, i);
		sender.finishSubPacket();
		Log.println("included an disable subpack!");
		sender.finishPacketAndSend();
		Log.println("sent it");
		}
	
	String safeJoint = null;
	public void setMonitorSafety(String jointName) { safeJoint = jointName; }
	
	/**
	 * Returns false while no DOFs are matched. Otherwise every monitor sees the current position
	 * of its joint even after one has already failed, and the status text reports whether all,
	 * some or none of the joints have a monitor.
	 */
	protected boolean unsafe()
		{
		if (validDofs.size() == 0)
			{
			if (motorRendererVisualizer != null) motorRendererVisualizer.setSafetyText("Safety Checking: Not Yet    ");
			return false;
			}
			
		Iterator ii = validDofs.values().iterator();
		boolean allJointsCheckedForSafety = true;
		boolean someJointsCheckedForSafety = false;
		boolean allSafe = true;
		while (ii.hasNext())
			{
			MotorRenderingDOF mrd = (MotorRenderingDOF)ii.next();
			float curVal = mrd.getPosition();
			MotorRenderingDOF.iMotorSafetyMonitor motorSafetyMonitor = mrd.getSafetyMonitor();
			
			if (motorSafetyMonitor != null)
				{
				someJointsCheckedForSafety = true;
				boolean safe = motorSafetyMonitor.checkSafetyOfNewPosition(curVal);
				if (!safe)
					{
					allSafe = false;
					}
				}
			else
				{
				allJointsCheckedForSafety = false;
				}
			}
		if (motorRendererVisualizer != null)
			{
			if (allJointsCheckedForSafety)
				{
				motorRendererVisualizer.setSafetyText("Safety Checking: All    ");
				}
			else if (someJointsCheckedForSafety)
				{
				motorRendererVisualizer.setSafetyText("Safety Checking: Some    ");
				}
			else
				{
				motorRendererVisualizer.setSafetyText("Safety Checking: None    ");
				}
			}
		return !allSafe;
		}
		
	boolean disabledAllDueToLackOfMotorSafetyMonitor = false;
	long lastAskedForStatusFromSafetyMonitor;
	
	/**
	 * Polls the monitor at most once a second and treats it as gone after 2.5 s without a reply.
	 * The flag makes a loss disable everything only once, and only if an enable was ever sent; a
	 * reply clears it again.
	 */
	public void updateMotorSafetyMonitorPresence()
		{
		long curTime = System.currentTimeMillis();
		if ((curTime - lastAskedForStatusFromSafetyMonitor) > 1000)
			{
			// ask the safety monitor module for its status
			IRCPUDPSender s = IRCPUDPManager.getSenderForID((byte)115);
			if (s != null)
				{
				s.send((byte)0, (byte)32);
				lastAskedForStatusFromSafetyMonitor = curTime;
				}
			}
					
		if ((curTime - lastDataFromMotorSafetyMonitor) > 2500)
			{
			if (motorRendererControlWindow != null) motorRendererControlWindow.notifySafetyMonitorPresence(false);
			if (!disabledAllDueToLackOfMotorSafetyMonitor && haveSentEnableSubPacket)
				{
				Log.println("Disabling all because I can't see a safety checker!");
				disableAll();
				disabledAllDueToLackOfMotorSafetyMonitor = true;
				}
			}
		else
			{
			if (motorRendererControlWindow != null) motorRendererControlWindow.notifySafetyMonitorPresence(true);
			disabledAllDueToLackOfMotorSafetyMonitor = false;
			}
		}
	
	int tick = 0;
	long lastTime = 0;
	int disableAllPacketsToSend = 0;
	int disablePacketsSentSinceUnsafe = 0;
	
	/**
	 * The order matters: monitor presence, pending disable-all retries and safety checks all run
	 * before positions are sent, so an unsafe pose turns sendData off in the same pass.
	 */
	@Override
	public void performPass()
		{
		if (requireMotorSafetyMonitorPresence) updateMotorSafetyMonitorPresence();
		if (motorRendererVisualizer != null) motorRendererVisualizer.update();
		if (disableAllPacketsToSend > 0)
			{
			boolean sentOne = disableAll();
			// The counter only drops on a successful send, so retries go on across passes until
			// the sender and motor names exist.
			if (sentOne) disableAllPacketsToSend--;
			}

		if (!sendData)
			{
			haveSentJointPositions = 0;
			}

		// After more than 5 disable packets with streaming off, every monitor is reset; an enable
		// resets the count so this waits for a new round of disables.
		if (!sendData && disablePacketsSentSinceUnsafe > 5)
			{
			Iterator jj = validDofs.values().iterator();
			while (jj.hasNext())
				{
				MotorRenderingDOF mrd = (MotorRenderingDOF)jj.next();
				if (mrd.getSafetyMonitor() != null)
					{
					mrd.getSafetyMonitor().resetSafety();
					}
				}
			}

		if (sendData && doSafetyCheck && unsafe())
			{
			if (disableAllOnSafetyError) disableAllTrigger();
			sendData(false);
			disablePacketsSentSinceUnsafe = 0;
			}

		if (NETWORK_RENDERER && sendData)
			{
			disablePacketsSentSinceUnsafe = 0;
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID(SEND_TO);
			if (sender != null)
				{
				// Indices and values are filled in the same loop, so entry i of each array refers
				// to the same DOF.
				if (validDofs.size() > 0)
					{
					int[] indices = new int[validDofs.size()];
					float[] values = new float[validDofs.size()];
					Iterator ii = validDofs.values().iterator();
					int i = 0;
					while (ii.hasNext())
						{
						MotorRenderingDOF d = (MotorRenderingDOF)ii.next();
						indices[i] = getIndex(d);
						values[i] = d.getPosition();

						if (d.getSafetyMonitor() != null)
							{
							d.getSafetyMonitor().notifyOfPositionSentToMotor(d.getPosition());
							}
						i++;
						}
					
					if (threadedRenderer != null)
						{
						threadedRenderer.newJointAngles(indices, values);
						}
					else if (InnardsDefaults.getIntProperty("MotorRenderer.useRemoteUpsampler", 0) == 1)
						{
						IRCPUDPSender toUpsampler = IRCPUDPManager.getSenderForID((byte)17);
						if (toUpsampler != null)
							{
							sendJointPositions(toUpsampler, indices, values, i);
							}
						else
							{
							Log.println("Can't find upsampling server");
							}
						}
					else
						{
						sendJointPositions(sender, indices, values, i);
						}
					
					// A rejected enable request is dropped rather than retried; enableJoints or
					// reSendLastEnableList must be called again.
					if (enableIt && toEnable != null && toEnable.size() > 0 && haveSentJointPositions > 5)
						{
						enableIt = false;
						sendEnableSubpacket(sender, toEnable);
						}
					else if (enableIt)
						{
						Log.println("cannot enable motors for some reason.  maybe positions have not been sent yet?");
						enableIt = false;
						}
					if (disableIt && toDisable != null && toDisable.size() > 0)
						{
						disableIt = false;
						sendDisableSubpacket(sender, toDisable);	
						}
					}
				else
					{
					requestMotorNames(sender);
					}
				}
        		}
		}

	/**
	 * Snapshot of the last packet for getLastSentPositions; num passed to sendJointPositions must
	 * not exceed 300.
	 */
	protected int[] lastSentIndices = new int[300];
	protected float[] lastSentVals = new float[300];
	protected int lastSentNum;
	
	/**
	 * Copies the last num entries into the caller's arrays, converting indices to float; both
	 * arrays must hold at least lastSentNum entries. Synchronization keeps the copy consistent
	 * with sendJointPositions.
	 */
	public synchronized void getLastSentPositions(float[] inPlaceIndices, float[] inPlaceVals)
		{
		for (int k = 0 ; k < lastSentNum ; k++) inPlaceIndices[k] = lastSentIndices[k];
		System.arraycopy(lastSentVals, 0, inPlaceVals, 0, lastSentNum);
		}
	
	protected synchronized void sendJointPositions(IRCPUDPSender sender, int[] indices, float[] vals, int num)
		{
		System.arraycopy(indices, 0, lastSentIndices, 0, num);
		System.arraycopy(vals, 0, lastSentVals, 0, num);
		lastSentNum = num;
		// joint position subpacket
		sender.startSubPacket((byte)0, (byte)16);
		sender.writeIndexedMatchedArrays(indices, vals, 0, num);
		sender.finishSubPacket();
		sender.finishPacketAndSend();
		// The cap at 10 stops the counter from overflowing during long runs while still exceeding
		// the enable threshold of 5.
		if (haveSentJointPositions < 10)
			{
			haveSentJointPositions++;
			}
		}

	/**
	 * One immediate attempt plus three more successful sends made by later passes, so a
	 * disable-all reaches the motors several times.
	 */
	public void disableAllTrigger()
		{
		disableAllPacketsToSend = 3;
		disableAll();
		}
	
   	/**
   	 * Returns false without sending when the sender or the motor names are not yet available. A
   	 * true result counts toward the safety reset in performPass.
   	 */
   	public boolean disableAll()
   		{
   		IRCPUDPSender sender = IRCPUDPManager.getSenderForID(SEND_TO);
   		if (sender == null)
   			{
   			Log.println("Asked for address of motors (module "+SEND_TO+"), no response yet.");
   			return false;
   			}
   		
   		if (!motorIndicesSet)
   			{
   			Log.println("We have a address of motors, but no motor names yet. asking for motor names.");
   			requestMotorNames(sender);
   			return false;
   			}
   			
   		Log.println("Got motor names");
   		
   		sendDisableSubpacket(sender, validDofs.keySet());

   		Log.println("Disable All Packet Sent!");
   		disablePacketsSentSinceUnsafe++;

   		return true;
   		}
   	   		
    	/**
    	 * Registering a DOF does not make it sendable; it must also appear in the motor name list
    	 * that setMotorIndexes receives.
    	 */
    	public void addDof(MotorRenderingDOF mrd)
		{
		dofs.put(mrd.getName(), mrd);
		if (motorRendererVisualizer != null)
			motorRendererVisualizer.addDof(mrd);
		}
	

	
   	public float getTRFPS()
   		{
		if (threadedRenderer != null)
			{
			return threadedRenderer.getOutputRealFPS();
			}
		return -1;
		}
		
	public float getTRLead()
		{
		return current_trLead;
		}		
	
   	/**
   	 * Values below 1 are clamped to 1. The value is stored even without a threaded renderer, so
   	 * useThreadedRenderer picks it up later.
   	 */
   	public void setTRFPS(int fps)
   		{
   		if (fps < 1) fps = 1;
		if (threadedRenderer != null)
			{
			threadedRenderer.setOutputFPS(fps);
			}
		current_trFPS = fps;
   		}

	public float getTRDelayFrames()
   		{
		if (threadedRenderer != null)
			{
			return threadedRenderer.getActualDelayFrames();
			}
		return -1;
		}
	
	/**
	 * Returns 0 without a threaded renderer, while the other getters here return -1.
	 */
	public float getTRDesiredDelayMS()
		{
		if (threadedRenderer != null)
			{
			return threadedRenderer.getDesiredDelayMS();
			}
		return 0;
		}  	
	
  	public float getTRDelayMS()
   		{
		if (threadedRenderer != null)
			{
			return threadedRenderer.getActualDelayMS();
			}
		return -1;
		}
	
	/**
	 * Returns null while the threaded renderer is off.
	 */
	public TemporalInterpolatingBuffer getTR()
		{
		return threadedRenderer;
		}

  	public void setTRDelayMS(int ms)
   		{
		if (threadedRenderer != null)
			{
			threadedRenderer.setDelay(ms);
			}
		current_trDelay = ms;
   		}
   		
	public int getDesiredTRFPS()
		{
		return current_trFPS;
		}		   		   		
		   		
   	/**
   	 * Buffers each pass's joint values and hands interpolated frames back to the outer renderer
   	 * for sending; the index list is fixed by the first newJointAngles call.
   	 */
   	public class ThreadedRenderer extends TemporalInterpolatingBuffer
   		{
   		protected int[] indices;
   		
   		public ThreadedRenderer(int timeFlag)
   			{
			super(timeFlag, 60);
   			}
   		
   		protected Spline spline = new Spline();
   		protected float[] interpVals;

		/**
		 * pos runs from 0 at o1 to 1 at o2. With both neighbours present a cardinal spline is
		 * used; otherwise it falls back to linear, for example 10 and 20 at pos 0.25 giving 12.5.
		 * The same interpVals array is returned each call, so the next call overwrites it.
		 */
		public Object interpolate(Object previous, Object o1, Object o2, Object next, float pos)
			{
			if (pos < 0 || pos > 1) Log.println("error in dataForIndex in ThreadedRenderer");
			float upWeight = pos;

			float[] valsLow = (float[])o1;
			float[] valsHigh = (float[])o2;

			// spline when both neighbours are known, otherwise linear
			if (previous != null && next != null)
				{
				float[] valsPrev = (float[])previous;
				float[] valsNext = (float[])next;

				for (int i = 0 ; i < interpVals.length ; i++)
					{
					interpVals[i] = (float)spline.evalCardinalSplinePoint(
						valsPrev[i], valsLow[i], valsHigh[i], valsNext[i], upWeight, .001);
					}
				}
			else
				{
				float lowWeight = 1-upWeight;
				for (int i = 0 ; i < interpVals.length ; i++)
					{
					interpVals[i] = lowWeight * valsLow[i] + upWeight * valsHigh[i];
					}
				}

			return interpVals;			
			}

		
		/**
		 * Sends only while streaming is on and DOFs are matched. It still returns true when no
		 * sender is found, so that frame is dropped without a retry.
		 */
		public synchronized boolean outputData(Object data)
			{
			if (sendData && validDofs.size() > 0 && data != null)
				{
				float[] toRender = (float[])data;
				IRCPUDPSender sender = IRCPUDPManager.getSenderForID(SEND_TO);
				if (sender != null)
					{
					sendJointPositions(sender, indices, toRender, toRender.length);
					}
				return true;
				}
			return false;
			}

		
		/**
		 * The first call fixes the index order and sizes interpVals. Later calls whose index list
		 * differs in length or content are logged and dropped.
		 */
		public void newJointAngles(int[] newIndices, float[] newValues)
			{
			if (indices == null) 
				{
				indices = newIndices.clone();
				interpVals = new float[newValues.length];
				}
			else
				{
				boolean theSame = true;
				if (newIndices.length == indices.length)
					{
					for (int i=0 ; i<newIndices.length ; i++)
						{
						if (newIndices[i] != indices[i])
							{
							theSame = false;
							break;
							}
						}
					} else theSame = false;
					
				if (!theSame)
					{
					Log.println("Indices of motor renderer have changed, this is not supported in threaded renderer.");
					return;
					}
				}
			super.addData(newValues);
			}
		}
	}
