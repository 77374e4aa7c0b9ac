/*
 * Keeps a client for one motor-system module over IRCP/UDP: it asks the module for motor
 * parameters, stores the replies, and sends set, enable and disable commands. The static factory
 * keeps one instance per module ID, registers it with the Launcher so update() runs repeatedly,
 * and fills a shared table that maps parameter names to keys. Each update() puts the requests for
 * all monitored keys and all pending one-shot keys into a single packet. Four packet handlers
 * store replies with a receive time, and the motor-name reply rebuilds namesByIndex. That array
 * gates the getters and maps motor names to indices for outgoing commands.
 */
package prg.research.motor.hardware;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import prg.innards.Key;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.math.BaseMath;
import prg.innards.network.ircp.IRCPConstants;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPSender;
import prg.innards.network.ircp.IRCPUDPUtils;
import prg.innards.network.ircp.SafePacketHandler;
import prg.innards.util.log.Log;

public class RemoteMotorParamsInterface implements iUpdateable, IRCPConstants.MOTION {

	/**
	 * Tags each key with the array reader HandleValues must use. A generic reply whose key is
	 * INDEXED_STRINGS reaches the else branch there and throws.
	 */
	enum MotorParamsDataType {

		INDEXED_INTS, INDEXED_FLOATS, INDEXED_STRINGS
	}

	/**
	 * The reflection loop in getRemoteMotorParamsInterface collects every public field of type
	 * MotorParamsTypeKey, so a constant added here is recognized by HandleValues without further
	 * code. Each constant's toString() is the string used as the key of every map in this class
	 * and as the name written into generic requests and sets.
	 */
	public static interface RemoteMotorParamsInterface_Keys {

		public final static MotorParamsTypeKey PGAIN_TARGET = new MotorParamsTypeKey(
				"pgain", MotorParamsDataType.INDEXED_FLOATS);
		public final static MotorParamsTypeKey PGAIN_CURRENT = new MotorParamsTypeKey(
				"cur_pgain", MotorParamsDataType.INDEXED_FLOATS);
		public final static MotorParamsTypeKey PGAIN_RATE = new MotorParamsTypeKey(
				"pgain_rate", MotorParamsDataType.INDEXED_FLOATS);

		public final static MotorParamsTypeKey DGAIN_TARGET = new MotorParamsTypeKey(
				"dgain", MotorParamsDataType.INDEXED_FLOATS);
		public final static MotorParamsTypeKey DGAIN_CURRENT = new MotorParamsTypeKey(
				"cur_dgain", MotorParamsDataType.INDEXED_FLOATS);
		public final static MotorParamsTypeKey DGAIN_RATE = new MotorParamsTypeKey(
				"dgain_rate", MotorParamsDataType.INDEXED_FLOATS);

		public final static MotorParamsTypeKey EGAIN_TARGET = new MotorParamsTypeKey(
				"egain", MotorParamsDataType.INDEXED_FLOATS);
		public final static MotorParamsTypeKey EGAIN_CURRENT = new MotorParamsTypeKey(
				"cur_egain", MotorParamsDataType.INDEXED_FLOATS);

		public final static MotorParamsTypeKey MAX_POSITION_TICKS = new MotorParamsTypeKey(
				"max_position_ticks", MotorParamsDataType.INDEXED_FLOATS);
		public final static MotorParamsTypeKey MIN_POSITION_TICKS = new MotorParamsTypeKey(
				"min_position_ticks", MotorParamsDataType.INDEXED_FLOATS);
		public final static MotorParamsTypeKey CENTER_POSITION_TICKS = new MotorParamsTypeKey(
				"center_position_ticks", MotorParamsDataType.INDEXED_FLOATS);
		public final static MotorParamsTypeKey MAX_POSITION_RADIANS = new MotorParamsTypeKey(
				"max_position_radians", MotorParamsDataType.INDEXED_FLOATS);
		public final static MotorParamsTypeKey MIN_POSITION_RADIANS = new MotorParamsTypeKey(
				"min_position_radians", MotorParamsDataType.INDEXED_FLOATS);
		public final static MotorParamsTypeKey CENTER_POSITION_RADIANS = new MotorParamsTypeKey(
				"center_position_radians", MotorParamsDataType.INDEXED_FLOATS);

		public final static MotorParamsTypeKey MAX_VELOCITY_TICKS = new MotorParamsTypeKey(
				"max_velocity_ticks", MotorParamsDataType.INDEXED_FLOATS);
		public final static MotorParamsTypeKey MAX_VELOCITY_RADIANS = new MotorParamsTypeKey(
				"max_velocity_radians", MotorParamsDataType.INDEXED_FLOATS);
		public final static MotorParamsTypeKey TICKS_PER_UNIT = new MotorParamsTypeKey(
				"ticks_per_unit", MotorParamsDataType.INDEXED_FLOATS);

		public final static MotorParamsTypeKey REQUESTED_POT_POSITION = new MotorParamsTypeKey(
				"requested_position", MotorParamsDataType.INDEXED_FLOATS);
		public final static MotorParamsTypeKey COMMANDED_POT_POSITION = new MotorParamsTypeKey(
				"command_position", MotorParamsDataType.INDEXED_FLOATS);
		public final static MotorParamsTypeKey POT_VALUE = new MotorParamsTypeKey(
				"pot_value", MotorParamsDataType.INDEXED_FLOATS);
		public final static MotorParamsTypeKey ENABLED = new MotorParamsTypeKey(
				"enabled", MotorParamsDataType.INDEXED_FLOATS);

		public final static MotorParamsTypeKey ACTUAL_POSITION_RADIANS = new MotorParamsTypeKey(
				"actual_position_radians", MotorParamsDataType.INDEXED_FLOATS);
		public final static MotorParamsTypeKey COMMAND_POSITION_RADIANS = new MotorParamsTypeKey(
				"command_position_radians", MotorParamsDataType.INDEXED_FLOATS);
		public final static MotorParamsTypeKey REQUESTED_POSITION_RADIANS = new MotorParamsTypeKey(
				"requested_position_radians", MotorParamsDataType.INDEXED_FLOATS);

		public final static MotorParamsTypeKey ACTUAL_POSITION_RAW = new MotorParamsTypeKey(
				"actual_position_raw", MotorParamsDataType.INDEXED_FLOATS);
		public final static MotorParamsTypeKey COMMAND_POSITION_RAW = new MotorParamsTypeKey(
				"command_position_raw", MotorParamsDataType.INDEXED_FLOATS);
		public final static MotorParamsTypeKey REQUESTED_POSITION_RAW = new MotorParamsTypeKey(
				"requested_position_raw", MotorParamsDataType.INDEXED_FLOATS);

		/**
		 * CURRENTS, MOTOR_NAMES and ACTUAL_POSITIONS are requested and answered through dedicated
		 * packet types (18, 4 and 17) rather than by name, and sendValue refuses to write them.
		 */
		public final static MotorParamsTypeKey CURRENTS = new MotorParamsTypeKey(
				"current", MotorParamsDataType.INDEXED_FLOATS);
		
		public final static MotorParamsTypeKey MOTOR_NAMES = new MotorParamsTypeKey(
				"motor_names", MotorParamsDataType.INDEXED_STRINGS);
		
		public final static MotorParamsTypeKey ACTUAL_POSITIONS = new MotorParamsTypeKey(
				"actual_positions", MotorParamsDataType.INDEXED_FLOATS);
		
		/**
		 * Write-only: sendIRCPRequest only logs for this key, and sendValue writes it with packet
		 * type 16 and no name string.
		 */
		public final static MotorParamsTypeKey SET_TARGET_POSITIONS = new MotorParamsTypeKey(
				"desired_positions", MotorParamsDataType.INDEXED_FLOATS);

	}

	/**
	 * The private constructor leaves the constants as the only instances. sendIRCPRequest and
	 * sendValue compare keys with ==, so callers must pass these constants and not copies.
	 */
	public static class MotorParamsTypeKey extends Key {

		public MotorParamsDataType dataType;

		private MotorParamsTypeKey(String s, MotorParamsDataType dataType) {
			super(s);
			this.dataType = dataType;
		}
	}

	/**
	 * Handles generic parameter replies of type 19, whose payload is a parameter name followed by
	 * index/value entries.
	 */
	private class HandleValues extends SafePacketHandler {

		public HandleValues() {
			super("Handle Motor Params", null, (byte) 0, (byte) 19);
		}

		@Override
		public boolean handles(ByteBuffer bb) {
			// Byte 4 must equal this instance's module ID, so with several instances each one
			// stores only replies from its own module.
			if (super.handles(bb)
					&& bb.get(4) == RemoteMotorParamsInterface.this.motorSystemModuleID)
				return true;
			return false;
		}

		@Override
		public void safeHandle(ByteBuffer bb, int length) {

			lastIncomingDataTime = System.currentTimeMillis();
			int originalLength = length;
			int startingPos = bb.position();
			String paramName = IRCPUDPUtils.readString(bb);
			// Subtracts the bytes the name string consumed, so length now covers only the entry
			// section.
			length -= (bb.position() - startingPos);
			int[] indices;
			// Each entry takes 2+2+2+2 = 8 bytes, so the count is the remaining length divided by
			// 8. For example, 40 bytes give 5 entries, and a trailing partial entry is ignored.
			indices = new int[length / (2 + 2 + 2 + 2)];
			// Depends on namesToTypeKeys, which the factory fills. A name that is not listed there
			// is logged and its data dropped.
			MotorParamsTypeKey k = namesToTypeKeys.get(paramName);
			if (k == null) {
				Log.println("No Type for paramName:" + paramName
						+ ", (packet length=" + originalLength
						+ ") cannot process motor server feedback");
			} else {
				
				if(k.dataType == MotorParamsDataType.INDEXED_INTS){
					int[] vals = new int[length / (2 + 2 + 2 + 2)];
					IRCPUDPUtils.readIndexedIntArray(vals, indices, bb, length);				
					// Replaces any earlier reply for this name and stamps it with the local time.
					// getLastParamsDeIndexed compares that time to decide whether to rebuild its
					// cache.
					receivedParamsByKey.put(paramName, new MotorParams(indices,
							vals, System.currentTimeMillis()));
				} else if(k.dataType == MotorParamsDataType.INDEXED_FLOATS) {
					float[] vals = new float[length / (2 + 2 + 2 + 2)];
					IRCPUDPUtils.readIndexedFloatArray(vals, indices, bb, length);					
					receivedParamsByKey.put(paramName, new MotorParams(indices,
							vals, System.currentTimeMillis()));
				} else {
					throw new IllegalArgumentException("unknow type received by HandleValues:" + k.dataType.toString());	
				}
				
				
				// A reply fulfils a one-shot request, so requestData stops asking for it. A key
				// that is also monitored keeps being requested.
				if (keysToRequestOnce.containsKey(paramName)) {
					keysToRequestOnce.remove(paramName);
				}
			}

		}
	}

	/**
	 * Handles type 18 current replies. These carry no name, so the whole length is entries, and
	 * the data is stored under the CURRENTS key.
	 */
	private class HandleCurrents extends SafePacketHandler {

		public HandleCurrents() {
			super("Handle Motor Currents", null, (byte) 0,
					(byte) 18);
		}

		@Override
		public boolean handles(ByteBuffer bb) {
			if (super.handles(bb)
					&& bb.get(4) == RemoteMotorParamsInterface.this.motorSystemModuleID)
				return true;
			return false;
		}

		@Override
		public void safeHandle(ByteBuffer bb, int length) {

			lastIncomingDataTime = System.currentTimeMillis();
			int[] indices;
			float[] vals;

			indices = new int[length / (2 + 2 + 2 + 2)];
			vals = new float[length / (2 + 2 + 2 + 2)];

			IRCPUDPUtils.readIndexedFloatArray(vals, indices, bb, length);

			receivedParamsByKey.put(RemoteMotorParamsInterface_Keys.CURRENTS.toString(),
					new MotorParams(indices, vals, System.currentTimeMillis()));
			
			if (keysToRequestOnce
					.containsKey(RemoteMotorParamsInterface_Keys.CURRENTS.toString())) {
				keysToRequestOnce
						.remove(RemoteMotorParamsInterface_Keys.CURRENTS.toString());
			}
		}
	}

	/**
	 * Handles type 17 position replies, which carry no name and are stored under the
	 * ACTUAL_POSITIONS key.
	 */
	private class HandlePositions extends SafePacketHandler {

		public HandlePositions() {
			super("Handle Motor Positions", null, (byte) 0,
					(byte) 17);
		}

		@Override
		public boolean handles(ByteBuffer bb) {
			if (super.handles(bb)
					&& bb.get(4) == RemoteMotorParamsInterface.this.motorSystemModuleID)
				return true;
			return false;
		}

		@Override
		public void safeHandle(ByteBuffer bb, int length) {

			lastIncomingDataTime = System.currentTimeMillis();
			int[] indices;
			float[] vals;

			indices = new int[length / (2 + 2 + 2 + 2)];
			vals = new float[length / (2 + 2 + 2 + 2)];

			IRCPUDPUtils.readIndexedFloatArray(vals, indices, bb, length);

			receivedParamsByKey.put(
					RemoteMotorParamsInterface_Keys.ACTUAL_POSITIONS
							.toString(), new MotorParams(indices, vals, System
							.currentTimeMillis()));
			
			if (keysToRequestOnce
					.containsKey(RemoteMotorParamsInterface_Keys.ACTUAL_POSITIONS
							.toString())) {
				keysToRequestOnce
						.remove(RemoteMotorParamsInterface_Keys.ACTUAL_POSITIONS
								.toString());
			}
		}
	}

	/**
	 * Handles type 4 motor-name replies. They supply the index-to-name table that name lookups and
	 * the getters depend on.
	 */
	private class HandleMotorNames extends SafePacketHandler {

		public HandleMotorNames() {
			super("Handle Motor Names for RemoteMotorParamsInterface", null,
					(byte) 0, (byte) 4);
		}

		@Override
		public boolean handles(ByteBuffer bb) {
			if (super.handles(bb)
					&& bb.get(4) == RemoteMotorParamsInterface.this.motorSystemModuleID)
				return true;
			return false;
		}

		@Override
		public void safeHandle(ByteBuffer bb, int packetLength) {
			lastIncomingDataTime = System.currentTimeMillis();
			// Fixed buffers of 200 entries. The reader returns how many slots it filled.
			String[] names = new String[200];
			int[] indices = new int[200];

			int numNames = IRCPUDPUtils.readIndexedStringArray(names, indices,
					bb, packetLength);
			Log.println("RemoteMotorParamsInferface recieved " + numNames
					+ " motor names");

			// Finds the highest index in 0..199 so that namesByIndex is exactly large enough. For
			// example, indices {0,3,1} give length 4, and slot 2 stays null. If no index is valid,
			// maxIndex stays -1 and the result is an empty, non-null array, which still lifts the
			// null gate in the getters.
			int maxIndex = -1;
			for (int i = 0; i < numNames; i++){
				if (indices[i] >= 0 && indices[i] < names.length
						&& indices[i] > maxIndex){
					maxIndex = indices[i];
				}
			}
			String[] temp = new String[maxIndex + 1];
			for (int i = 0; i < numNames; i++) {
				if (indices[i] >= 0 && indices[i] <= maxIndex) {
					temp[(indices[i])] = names[i];
				}
			}
			// The new table replaces the old one only after it is filled, and the old table is
			// discarded whole.
			namesByIndex = temp;

			// Stores the raw 200-slot buffers without trimming. Slots at or beyond numNames hold
			// null names and index 0.
			receivedParamsByKey.put(RemoteMotorParamsInterface_Keys.MOTOR_NAMES
					.toString(), new MotorParams(indices, names, System
					.currentTimeMillis()));
			if (keysToRequestOnce
					.containsKey(RemoteMotorParamsInterface_Keys.MOTOR_NAMES
							.toString())) {
				keysToRequestOnce
						.remove(RemoteMotorParamsInterface_Keys.MOTOR_NAMES
								.toString());
			}
		}
	}

	/**
	 * Reorders an index/value reply so that position i holds motor i's value, lining it up with
	 * namesByIndex. Only the array that matches the constructor used is set; the other stays null.
	 */
	public class DeIndexedMotorParams {

		int[] valsByMotorIndex;
		float[] floatValsByMotorIndex;
		long timeReceived;

		public DeIndexedMotorParams(int[] indices, int[] vals, int lengthRequired,
				long timeReceived) {
			valsByMotorIndex = new int[lengthRequired];
			// Integer.MIN_VALUE marks motors absent from the reply. The loop stops at the shorter
			// input array, and indices outside 0..lengthRequired-1 are dropped.
			Arrays.fill(valsByMotorIndex, Integer.MIN_VALUE);
			for (int i = 0; i < indices.length && i < vals.length; i++) {
				if (indices[i] >= 0 && indices[i] < lengthRequired) {
					valsByMotorIndex[(indices[i])] = vals[i];
				}
			}
			this.timeReceived = timeReceived;
		}
		
		public DeIndexedMotorParams(int[] indices, float[] vals, int lengthRequired,
				long timeReceived) {
			floatValsByMotorIndex = new float[lengthRequired];
			// NaN marks motors absent from the reply, and out-of-range indices are dropped. For
			// example, indices {2,0}, values {1.5,0.25} and length 3 give {0.25, NaN, 1.5}.
			Arrays.fill(floatValsByMotorIndex, Float.NaN);
			for (int i = 0; i < indices.length && i < vals.length; i++) {
				if (indices[i] >= 0 && indices[i] < lengthRequired) {
					floatValsByMotorIndex[(indices[i])] = vals[i];
				}
			}
			this.timeReceived = timeReceived;
		}

		public float[] getFloatValsByMotorIndex() {
			return floatValsByMotorIndex;
		}
		
		public int[] getValsByMotorIndex() {
			return valsByMotorIndex;
		}

		public long getTimeReceived() {
			return timeReceived;
		}
	}

	/**
	 * Holds one reply exactly as it arrived, with the index array, the one value array that
	 * matches the constructor, and the local receive time. The arrays are held by reference, not
	 * copied.
	 */
	public class MotorParams {

		int[] indices;
		int[] ivals;
		float[] fvals;
		String[] svals;
		long timeReceived;

		private MotorParams(int[] indices, int[] vals, long time) {
			this.indices = indices;
			this.ivals = vals;
			this.timeReceived = time;
		}
		
		private MotorParams(int[] indices, float[] vals, long time) {
			this.indices = indices;
			this.fvals = vals;
			this.timeReceived = time;
		}

		private MotorParams(int[] indices, String[] vals, long time) {
			this.indices = indices;
			this.svals = vals;
			this.timeReceived = time;
		}

		public int[] getIndices() {
			return indices;
		}

		public int[] getVals() {
			return ivals;
		}

		public String[] getStringVals() {
			return svals;
		}

		public float[] getFloatVals() {
			return fvals;
		}

		public long getTimeReceived() {
			return timeReceived;
		}
	}
	
	
	/**
	 * @return null if no pairs yet received, array of names otherwise
	 */
	public String[] getIndicesToNames() {
		// Returns the stored array itself. Gaps in the received indices appear as null entries.
		return namesByIndex;
	}

	/**
	 * @return -1 if no index found for motoeName, index otherwise
	 */
	public int getIndexForName(String motorName) {
		// Linear scan that returns the first slot whose name equals motorName. A null motorName
		// never matches, so it gets -1.
		if (namesByIndex == null)
			return -1;
		for (int i = 0; i < namesByIndex.length; i++) {
			if (namesByIndex[(i)] != null && namesByIndex[(i)].equals(motorName)) {
				return i;
			}
		}
		return -1;
	}

	
	/**
	 * Keys requested on every update() until stopRequestingParameter removes them.
	 */
	protected LinkedList<MotorParamsTypeKey> keysToMonitor = new LinkedList<MotorParamsTypeKey>();
	/**
	 * One-shot keys, stored by their string. Such a key is sent on every update() until a handler
	 * removes it when the matching reply arrives.
	 */
	protected HashMap<String, MotorParamsTypeKey> keysToRequestOnce = new HashMap<String, MotorParamsTypeKey>();
	protected byte motorSystemModuleID;
	/**
	 * The latest raw reply for each key string. Each reply replaces the one before it.
	 */
	protected HashMap<String, MotorParams> receivedParamsByKey = new HashMap<String, MotorParams>();
	/**
	 * Cache of de-indexed views, rebuilt only when a newer raw reply exists.
	 */
	protected HashMap<String, DeIndexedMotorParams> deIndexedParamsByKey = new HashMap<String, DeIndexedMotorParams>();
	protected String[] namesByIndex;

	/**
	 * Shared by all instances and rebuilt each time the factory creates a new instance.
	 */
	protected static HashMap<String, MotorParamsTypeKey> namesToTypeKeys;
	/**
	 * Set by every handler when a packet arrives. It stays 0 until the first reply.
	 */
	long lastIncomingDataTime;
	
	
	/**
	 * One instance per module ID, so repeated lookups return the same object and do not register
	 * more packet handlers.
	 */
	protected static Map<Byte, RemoteMotorParamsInterface> remoteMotorParamsInterfacesByModule = Collections.synchronizedMap(new HashMap<Byte, RemoteMotorParamsInterface>());

	/**
	 * @param motorSystemModuleID
	 * @return the motor params interface for the provided ircp module ID,
	 *         created and registered on first use
	 */
	public static RemoteMotorParamsInterface getRemoteMotorParamsInterface(
			byte motorSystemModuleID) {
		// On first use for an ID this creates the instance, stores it, registers it for update(),
		// then rebuilds the static name table from the key constants.
		RemoteMotorParamsInterface rmpi = remoteMotorParamsInterfacesByModule.get(motorSystemModuleID);
		if (rmpi == null) {			
			rmpi = new RemoteMotorParamsInterface(motorSystemModuleID);
			remoteMotorParamsInterfacesByModule.put(motorSystemModuleID, rmpi);	
			Launcher.getLauncher().registerUpdateable(rmpi);
			try {
				namesToTypeKeys = new HashMap<String, MotorParamsTypeKey>();
				Field[] fs = RemoteMotorParamsInterface_Keys.class.getFields();
				for (int i = 0; i < fs.length; i++) {
					if(fs[i].getType().equals(MotorParamsTypeKey.class)){
						// The fields are static, so get(null) reads them without an instance.
						MotorParamsTypeKey k = (MotorParamsTypeKey) fs[i].get(null);
						namesToTypeKeys.put(k.toString(), k);
					}
				}
				
				return rmpi;
			} catch (IllegalAccessException e) {
				Log.println("FAILED TO INIT REMOTE MOTOR PARAMS INTERFACE!!");
				e.printStackTrace();
			}
		}
		return rmpi;
	}

	/**
	 * Registers the four reply handlers and queues a one-shot motor-name request. Until names
	 * arrive, getLastParams and getLastParamsDeIndexed return null, and sendValue, enableOneMotor
	 * and disableOneMotor skip their commands.
	 */
	protected RemoteMotorParamsInterface(byte motorSystemModuleID) {
		this.motorSystemModuleID = motorSystemModuleID;
		IRCPUDPManager.addPacketHandler(new HandleMotorNames());
		IRCPUDPManager.addPacketHandler(new HandleValues());	
		IRCPUDPManager.addPacketHandler(new HandleCurrents());
		IRCPUDPManager.addPacketHandler(new HandlePositions());
			
		requestParameterOnce(RemoteMotorParamsInterface_Keys.MOTOR_NAMES);
	}

	/**
	 * this parameter will now be repeatedly requested
	 * 
	 * @param k
	 */
	public void startRequestingParameter(MotorParamsTypeKey k) {
		// Adding a key twice has no effect. This does not remove the key from the one-shot map, so
		// it may be requested twice in one packet until its reply arrives.
		if (!keysToMonitor.contains(k))
			keysToMonitor.add(k);
	}

	/**
	 * This parameter will be requested once and then. if not also requested via
	 * startReqestingParamater, ignored
	 * 
	 * @param k
	 */
	public void requestParameterOnce(MotorParamsTypeKey k) {
		// Skipped when the key is already monitored or already pending.
		if (!keysToMonitor.contains(k) && !keysToRequestOnce.containsKey(k.toString())) {
			keysToRequestOnce.put(k.toString(), k);
		}
	}

	/**
	 * this parameter will no longer be repeatedly requested
	 * 
	 * @param k
	 */
	public void stopRequestingParameter(MotorParamsTypeKey k) {
		// Affects only repeated requests. A pending one-shot request for the same key stays
		// queued.
		keysToMonitor.remove(k);
	}

	/**
	 * Returns the last received parameters for this key, or null if none
	 */
	public MotorParams getLastParams(MotorParamsTypeKey paramsKey) {
		// Returns null until a motor-name reply has set namesByIndex, even if replies for this key
		// have already been stored.
		if (namesByIndex == null)
			return null;
		return receivedParamsByKey.get(paramsKey.toString());
	}

	/**
	 * if the most recent parameteres received for the given key are different
	 * than those stored here, updates the stored array and re-indexes the
	 * parameters by motor index so that they line up with the names of motors
	 * in getIndicesToNames() returns the de-indexed array
	 */
	public DeIndexedMotorParams getLastParamsDeIndexed(MotorParamsTypeKey paramsKey) {
		if (namesByIndex == null)
			return null;

		DeIndexedMotorParams dp = deIndexedParamsByKey.get(paramsKey.toString());
		MotorParams mp = receivedParamsByKey.get(paramsKey.toString());
		if (mp == null)
			return null;

		// Rebuilds only when the raw reply is newer than the cached view. An int reply uses the
		// int constructor and anything else the float one. The view's length is
		// namesByIndex.length, so indices beyond the known motors are dropped.
		if (dp == null || mp.getTimeReceived() > dp.getTimeReceived()) {

			if(mp.getVals() != null) {
				dp = new DeIndexedMotorParams(mp.getIndices(), mp.getVals(), namesByIndex.length,
						mp.getTimeReceived());
			} else {
				dp = new DeIndexedMotorParams(mp.getIndices(), mp.getFloatVals(), namesByIndex.length,
						mp.getTimeReceived());
			}

			deIndexedParamsByKey.put(paramsKey.toString(), dp);
		}
		return dp;
	}


	/**
	 * Does nothing without a sender or with no keys to ask for. Otherwise it adds every request to
	 * one packet and sends it once at the end.
	 */
	private void requestData() {
		IRCPUDPSender sender = IRCPUDPManager
				.getSenderForID(motorSystemModuleID);
		if (sender == null || keysToMonitor.size() + keysToRequestOnce.size() <= 0)
			return;
		for (MotorParamsTypeKey motorParam : keysToMonitor) {
			sendIRCPRequest(sender, motorParam);
		}
		for (MotorParamsTypeKey motorParam : keysToRequestOnce.values()) {
			sendIRCPRequest(sender, motorParam);
		}
		sender.finishPacketAndSend();
	}

	/**
	 * Adds a request subpacket for the given parameter to the sender's
	 * current packet.
	 * 
	 * @param sender
	 * @param motorParam
	 */
	private void sendIRCPRequest(IRCPUDPSender sender,
			MotorParamsTypeKey motorParam) {
		// currents, names and positions have dedicated request types;
		// everything else goes through the generic get-params request
		if (motorParam == RemoteMotorParamsInterface_Keys.CURRENTS) {
			// Dedicated request, sent as subpacket type 0 carrying the reply type (here 18) as an
			// int.
			sender.startSubPacket((byte) 0, (byte) 0);
			sender.write(BaseMath.intify((byte) 18));
			sender.finishSubPacket();
		} else if (motorParam == RemoteMotorParamsInterface_Keys.MOTOR_NAMES) {
			sender.startSubPacket((byte) 0, (byte) 0);
			sender.write(BaseMath.intify((byte) 4));
			sender.finishSubPacket();
		} else if (motorParam == RemoteMotorParamsInterface_Keys.ACTUAL_POSITIONS) {
			sender.startSubPacket((byte) 0, (byte) 0);
			sender.write(BaseMath.intify((byte) 17));
			sender.finishSubPacket();
		} else if (motorParam == RemoteMotorParamsInterface_Keys.SET_TARGET_POSITIONS) {
			Log.println("Ignoring query for DESIRED_POSITIONS - its write-only");
		} else {
			// Generic request, sent as subpacket type 22 carrying the key's string.
			sender.startSubPacket((byte) 0, (byte) 22);
			sender.write(motorParam.toString());
			sender.finishSubPacket();
		}
	}

	/**
	 * Sends IRCP over UDP value (assumed to be all floats) to the active
	 * MotorParamsInterface server.
	 * 
	 * @param motorName
	 *            name of the motor to set the value for
	 * @param motorParam
	 *            any of the constants in Keys
	 * @param value
	 */
	public void sendValue(String motorName,
			MotorParamsTypeKey motorParam, float value) {

		// Needs both a sender and a known motor index. Otherwise it logs and returns. Each
		// accepted call builds and sends its own packet at once, separate from requestData's
		// packet.
		IRCPUDPSender sender = IRCPUDPManager
				.getSenderForID(motorSystemModuleID);

		if (sender == null) {
			Log.println("Skipping set of " + motorName + "'s "
					+ motorParam.toString() + " to " + value
					+ " since we have no sender");
			return;
		}
		int index = getIndexForName(motorName);

		if (index == -1) {
			Log.println("Skipping set of " + motorName + "'s "
					+ motorParam.toString() + " to " + value
					+ " since we have no motor index");
			return;
		}

		if (motorParam == RemoteMotorParamsInterface_Keys.CURRENTS) {
			Log.println("Skipping set of " + motorName + "'s "
					+ motorParam.toString() + " to " + value
					+ " since its read-only");
		} else if (motorParam == RemoteMotorParamsInterface_Keys.MOTOR_NAMES) {
			Log.println("Skipping set of " + motorName + "'s "
					+ motorParam.toString() + " to " + value
					+ " since its read-only");
		} else if (motorParam == RemoteMotorParamsInterface_Keys.ACTUAL_POSITIONS) {
			Log.println("Skipping set of " + motorName + "'s "
					+ motorParam.toString() + " to " + value
					+ " since its read-only");
		} else if (motorParam == RemoteMotorParamsInterface_Keys.SET_TARGET_POSITIONS) {
			
			// Target positions go as subpacket type 16 with a single index/value pair and no name.
			sender.startSubPacket((byte) 0, (byte) 16);
			
			sender.writeIndexedMatchedArrays(new int[]{index}, new float[]{value});
			
			sender.finishSubPacket();
			sender.finishPacketAndSend();
			
		} else {

			String valueName = motorParam.toString();
			Log.println("Going to set " + valueName + " to " + value
					+ " for motor index " + index + " (name = " + motorName
					+ ")");

			// Generic set: subpacket type 20 with the key's string, then one index/value pair.
			sender.startSubPacket((byte) 0, (byte) 20);
			sender.write(valueName);
			sender.writeIndexedMatchedArrays(new int[] { index }, 
					new float[] { value });
			sender.finishSubPacket();
			sender.finishPacketAndSend();

		}
	}

	/**
	 * Sends a type 3 command with the motor's index, after the same sender and index checks as
	 * sendValue.
	 */
	public void disableOneMotor(String motorName) {

		IRCPUDPSender sender = IRCPUDPManager
				.getSenderForID(motorSystemModuleID);

		if (sender == null) {
			Log.println("Skipping disable of " + motorName
					+ " since we have no sender");
			return;
		}
		int index = getIndexForName(motorName);

		if (index == -1) {
			Log.println("Skipping disable of " + motorName
					+ " since we have no motor index for it");
			return;
		}
		sender.send((byte) 0, (byte) 3, index);
	}

	/**
	 * Sends a type 2 command with the motor's index, after the same sender and index checks as
	 * sendValue.
	 */
	public void enableOneMotor(String motorName) {

		IRCPUDPSender sender = IRCPUDPManager
				.getSenderForID(motorSystemModuleID);

		if (sender == null) {
			Log.println("Skipping enable of " + motorName
					+ " since we have no sender");
			return;
		}
		int index = getIndexForName(motorName);

		if (index == -1) {
			Log.println("Skipping enable of " + motorName
					+ " since we have no motor index for it");
			return;
		}
		sender.send((byte) 0, (byte) 2, index);
	}

	/**
	 * Called through the Launcher registration made in the factory. Each call sends a fresh
	 * request packet, so monitored keys are re-requested at that rate.
	 */
	@Override
	public void update() {
		requestData();		
	}

	/**
	 * @return The last time any data was received from this motor interface, or 0 (epoch) if none
	 */
	public long getLastIncomingDataTime() {		
		return lastIncomingDataTime;		
	}
	
	
	
}
