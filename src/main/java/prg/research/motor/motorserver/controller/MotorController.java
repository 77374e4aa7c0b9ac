package prg.research.motor.motorserver.controller;

import java.util.ArrayList;
import java.util.HashMap;

import prg.innards.util.log.Log;

/**
 * The governing class for a motor controller that all
 * actual implementations must build on.
 * 
 * All information needed to talk to almost all controllers will be stored in here
 *
 * That means that there are no special get* or set* commands
 * Instead there is a good old
 * Float val = getValue(name) ;
 * putValue(name, val);
 * 
 *
 */
public abstract class MotorController implements MotorParams {


	
	
	/**
	 * All of our values
	 */
	private HashMap<String, Float> values;
	
	/**
	 * These parameters need to be synchronized by value between the main controller and this cpu
	 */
	private ArrayList<String> synchronized_parameters;
	
	/**
	 * The last sent parameter values sent to main controller
	 */
	private HashMap<String, Float> last_sent_param_values;
	
	/**
	 * Defines the map of new parameter values that need to be sent to the 
	 * controller for synchronization, ie to change their settings
	 * It is created after every update
	 */
	private HashMap<String, Float> params_that_need_sync;
	
	
	/**
	 * The name/description of the motorcontroller as speced by the 
	 * configuration xml file, ie <Motor name="rotator" description="blah" ...
	 */
	private String name;
	private String description;

	
	/**
	 * Lock guarding the values map
	 */
	private Object thread_lock;
	
	/**
	 * Set when the motor has just been enabled, so the command position
	 * restarts from the actual position
	 */
	private boolean enabled_on_last_tick;
	


	/** Set via setCurrentLimit()
	 * absolute value that current must not be over
	 */
	private boolean is_current_limiting;
	private float current_limit;
	
	public MotorController (String name, String description) {

		this.name = name;
		this.description = description;
		
		// Only keys put into this map by initValue can ever be set later, because putValue refuses
		// keys that are not already present.
		values = new HashMap <String, Float> ();
		synchronized_parameters = new ArrayList <String> ();
		last_sent_param_values = new HashMap<String, Float> ();
		params_that_need_sync = new HashMap<String, Float> ();
		is_current_limiting = false;
		
		// This lock guards only the values map. The sync lists and maps below are used without it.
		thread_lock = new Object();
		

		// NaN marks a value as declared but unset. updateCommandPosFilter treats a NaN command
		// position as "start from the actual position".
		initValue(MotorParams.REQUESTED_POSITION_RADIANS);
		initValue(MotorParams.COMMAND_POSITION_RADIANS);
		
		//by default, lets mark this as a synchronized parameter
		this.addSynchronizedParameter(MotorParams.COMMAND_POSITION_RADIANS);
	
		//initially, the motor is disabled
		this.initValue(MotorParams.ENABLED, 0f);
		// Because ENABLED is synchronized, the first internalUpdate always reports enabled = 0
		// along with the command position.
		this.addSynchronizedParameter(MotorParams.ENABLED);
		
		//reasonable defaults
		initValue(MotorParams.MAX_RADIAN_INCREMENT_PER_UPDATE, Float.MAX_VALUE);
		// These defaults of plus and minus Float.MAX_VALUE make clamping a no-op. The increment
		// default of Float.MAX_VALUE lets the command jump straight to the requested position.
		initValue(MotorParams.MAX_POSITION_RADIANS, Float.MAX_VALUE);
		initValue(MotorParams.MIN_POSITION_RADIANS, -Float.MAX_VALUE);
		
		initValue(POT_VALUE, 0f);
		
		enabled_on_last_tick = false;
		this.is_homing = false;
		update_counter = 0;
	}
	
	private MotorHoming motor_homing_implementation;
	
	/**
	 * Returns null when homing_required is not declared. Otherwise it returns one instance,
	 * created lazily and reused on every call.
	 */
	public MotorHoming getHomingMechanism() {
		if (this.getValue(MotorParams.HOMING_REQUIRED) != null) {
			if (motor_homing_implementation == null)
				this.motor_homing_implementation = new MotorHoming(this);
			return this.motor_homing_implementation;
		}
		else
			return null;
	}
	
	abstract public float convertRadiansToTicks(float ths_rads);	
	abstract public float convertTicksToRadians(float ths_ticks);	

	
	/**
	 * Creates a value; subclasses call this to declare their own values
	 */
	public void initValue (String name, float thisval) {
		synchronized(thread_lock) {
			values.put(name, thisval);
		}	
	}
	

	
	/**
	 * Init with nan
	 */
	public void initValue (String name) {
		// NaN (declared, not yet known) is different from null, which getValue returns for a key
		// that was never declared.
		this.initValue(name, Float.NaN);
	}
	
	private Float homing_cached_MAX_POSITION_RADIANS;
	private Float homing_cached_MIN_POSITION_RADIANS; 
	private Float homing_cached_MAX_RADIAN_INCREMENT_PER_UPDATE;
	
	
	/**
	 * This must be paired with stopHomingMode(). A second call before that would cache the already
	 * widened values.
	 */
	protected void startHomingMode(float homing_max_radian_increment_per_update) {
		this.is_homing = true;
		
		this.homing_cached_MAX_POSITION_RADIANS = this.getValue(MotorParams.MAX_POSITION_RADIANS);
		this.homing_cached_MIN_POSITION_RADIANS = this.getValue(MotorParams.MIN_POSITION_RADIANS); 
		this.homing_cached_MAX_RADIAN_INCREMENT_PER_UPDATE = this.getValue(MotorParams.MAX_RADIAN_INCREMENT_PER_UPDATE);
		
		this.putValue (MotorParams.MAX_POSITION_RADIANS, Float.MAX_VALUE);
		this.putValue(MotorParams.MIN_POSITION_RADIANS, -Float.MAX_VALUE);
		this.putValue(MotorParams.MAX_RADIAN_INCREMENT_PER_UPDATE, homing_max_radian_increment_per_update);
				
	}

	protected void stopHomingMode( ) {
		
		// This guard keeps the cached fields, which are null before any start, from being written
		// back.
		if (is_homing) {
			this.putValue (MotorParams.MAX_POSITION_RADIANS, this.homing_cached_MAX_POSITION_RADIANS);
			this.putValue(MotorParams.MIN_POSITION_RADIANS, this.homing_cached_MIN_POSITION_RADIANS);
			this.putValue(MotorParams.MAX_RADIAN_INCREMENT_PER_UPDATE, this.homing_cached_MAX_RADIAN_INCREMENT_PER_UPDATE);
		}
		
		is_homing = false;

	}
	
	
	/**
	 * Sets the value, but only if it has already been inited
	 * @param name
	 * @param val
	 * @return
	 */
	public boolean putValue (String name, float val) {
		// Undeclared names return false and leave the map unchanged, so the set of keys is fixed
		// by initValue.
		if (getValue(name) == null)
			return false;

		synchronized(thread_lock) {
			values.put(name, val);;
		}			
		return true;
	}
	

	
	/**
	 * Get the value of a specific parameter
	 * @param name
	 * @return
	 */
	public Float getValue (String name) {
		Float val = null;
		
		synchronized(thread_lock) {
			val = values.get(name);
		}				
		return val;
	}
	
	/**
	 * get the name of the motor controller as descirbed in the XML file
	 * @return
	 */
	public String getName() {
		return this.name;
	}
	
	
	
	/**
	 * get the description of the motor controller as describedin theXML file
	 * @return
	 */
	public String getDescription() {
		return this.description;
	}
	
	/**
	 * Lets the caller know that this parameter needs to be synchronized
	 * between this cpu and the main controller. If values change and
	 * getParametersThatNeedSynchronization() is called the parameters
	 * that need to be propagated to the board will be available
	 * @param param_name
	 */
	public void addSynchronizedParameter (String param_name) {
		synchronized_parameters.add(param_name);
	}
	
	public void removeSynchronizedParameter (String param_name) {
		synchronized_parameters.remove(param_name);
	}
	
	
	//------------ calls we use to keep ourselvs up to date ------//
	
	

	/**
	 * Note to user: you must call internalUpdate before you access all of the values.
	 * 
	 * Updates all internalUpdated variables, and sets things like command
	 * positions etc. If values have changed, also sets up 
	 * getParametersThatNeedSynchronization()
	 */
	public void internalUpdate() {
		
		//filter our positions and thereby update our command positions
		this.updateCommandPosFilter();
		
		
		
		//lets see if any of the values have changed
		this.calculateParametersThatNeedSynchronization();
		
	}
	
	/**
	 * Goes through the list of parameter that need synchronization
	 * and sees if their values have changed since the last time
	 * this method was invoked. Changed values are collected
	 * in params_that_need_sync
	 */
	private void calculateParametersThatNeedSynchronization () {
		
		// The same map object is cleared and refilled each time, so a reference from
		// getParametersThatNeedSynchronization() changes contents on the next update.
		this.params_that_need_sync.clear();
		
		//get a list of those values that might need synchronization
		for (String sync_key : synchronized_parameters) {
			
			//ok, first let's see what is the latest value of this thing
			Float val_to_sync = values.get(sync_key);
			// Every synchronized name must have been declared. A NaN value is allowed, but a
			// missing one throws.
			if (val_to_sync == null)
				throw new RuntimeException("Motor controller \"" + this.getName() + "\" reports that value \"" + 
						sync_key + "\" should be synchronized but it contains a " + 
						val_to_sync);

			
			//and let's see what we sent the last time we looked
			Float last_sent_val = this.last_sent_param_values.get(sync_key);


			// On the first pass every synchronized value is reported, even if it is NaN.
			if (last_sent_val == null) {
				last_sent_param_values.put(sync_key, val_to_sync);
				params_that_need_sync.put(sync_key, val_to_sync);
				continue;
			}
			
			//ok, so if they are not equal, we know we need to add it to our list
			if ((last_sent_val.equals(val_to_sync) == false)) {
				last_sent_param_values.put(sync_key, val_to_sync);
				params_that_need_sync.put(sync_key, val_to_sync);
				
				
				
			}
		}
	}
	
	
	
	/**
	 * Call this AFTER update but BEFORE using the actual position.
	 * 
	 * It returns a list of those parameters and their values that need to be
	 * changed in the actual motor controller
	 * 
	 * The returned list is valid until this method is called again 
	 * (such as during the next internalUpdate())
	 * 
	 */
	public HashMap<String, Float> getParametersThatNeedSynchronization () {
		return this.params_that_need_sync;
	}
	

	
	//------------ INFORMATION that other objects need to see/set ------//
	
	/**
	 * Sets the requested position in radians
	 * @param desired_pos_rad
	 */
	public void setDesiredPosRad (float desired_pos_rad) {
		this.putValue(MotorParams.REQUESTED_POSITION_RADIANS, desired_pos_rad);
	}
	

	
	/**
	 * Gets the calibrated position of the motor controller in ticks.
	 * Returns null if it cannot be computed yet (ie homing is not yet done)
	 * @return
	 */
	public Float getCalibratedTicks() {

		Float tick_pos = getRawTicks();
		
		//while homing, the raw ticks are returned
		if (this.is_homing)
			return tick_pos;
		
		//these are ticks we return if we dont know what
		//the pos is yet
		if (tick_pos == null)
			return tick_pos;

		if (Float.isNaN(tick_pos))
			return tick_pos;
		
		//If homing is not needed then we just use ticks
		if (this.getValue(MotorParams.HOMING_REQUIRED) != null) {
			
			//if we don't have the homing zero value itself then we
			//must also return null because homing is not yet done at this point
			Float homing_ticks =this.getValue(HOMING_ZERO_POS_TICKS);
			// If homing is required but no zero has been stored yet, null is returned, even when
			// raw ticks are known.
			if (homing_ticks == null)
				return null;
			if (Float.isNaN(homing_ticks))
				return null;
			
			
			// For example, raw 1500 minus zero 1200 gives calibrated ticks of 300.
			tick_pos = tick_pos - homing_ticks;
		}
		

		return tick_pos;
	}
	
	/**
	 * get the raw ticks that the motor/servo is at,
	 * ie where it has been reported to be at.
	 * Returns null if it can't be determined
	 * @return
	 */
	public Float getRawTicks() {
		return this.getValue (ACTUAL_POSITION_TICKS);
	}
	
	/**
	 * Enables and disables this motor controller, ie turns the power on or off.
	 * A motor that requires homing cannot be enabled before it has been homed,
	 * except while homing.
	 * @param in_enabled
	 */
	public void setEnabled (boolean in_enabled) {
		
		// Outside homing mode, a motor that needs homing throws here until a zero is stored. This
		// applies to enabling only; disabling is always allowed.
		Float home_ticks = this.getValue (MotorParams.HOMING_ZERO_POS_TICKS);
		if (in_enabled && !this.is_homing && this.getValue(HOMING_REQUIRED) != null) {
			if (home_ticks == null)
				throw new RuntimeException("Cannot enable DoF \"" + this.getName() + "\" " +
						"because it hasn't been homed yet");
			if (Float.isNaN(home_ticks))
				throw new RuntimeException("Cannot enable DoF \"" + this.getName() + "\" " +
						"because it hasn't been homed yet");
		}

		// Enabling sets enabled_on_last_tick, so the next filter update restarts the command from
		// the actual position instead of jumping.
		putValue (ENABLED, (in_enabled ? 1f : 0f));
		if (in_enabled)
			this.enabled_on_last_tick = true;
	}
	
	
	/**
	 * returns if the motor controller is enabled or disabled
	 * @return
	 */
	public boolean getEnabled() {
		// ENABLED is always declared in the constructor, so the unboxing cannot see null. Only
		// exactly 1 counts as enabled.
		Float enabled = getValue(ENABLED);
		if (enabled == 1f)
			return true;
		else
			return false;
	}
	
	/**
	 * Expects units of radians
	 * @param in
	 * @param bound1
	 * @param bound2
	 * @return
	 */
	public static float limit(float in, float bound1, float bound2) {
		
		// The bounds may come in either order. For example, limit(5, 2, -1) and limit(5, -1, 2)
		// both give 2.
		if (bound1 < bound2) {
			in = Math.max(in, bound1);
			in =  Math.min(in, bound2);
		}
		else {
			in = Math.max(in, bound2);
			in = Math.min(in, bound1);
		}
		
		return in;
	}
	

	private boolean is_homing;
	private long update_counter;
	
	/**
	 * Moves the command position towards the requested position, no faster
	 * than the maximum radian increment per update, and clamps it to the position bounds
	 */
	private void updateCommandPosFilter() {
		
		// This counter drives both the current check on every 10th update and the 15-update wait
		// for an actual position.
		this.update_counter++;
		
		//every 10 updates, disable the motor if it draws more than the current limit
		if (this.is_current_limiting && update_counter % 10 == 0) {
			// CURRENT must be declared before setCurrentLimit() is used, because a null value
			// fails when it is unboxed.
			float currentCurrent = this.getValue(CURRENT);
			
			if (currentCurrent > this.current_limit) {
				Log.println("***DISABLING MOTOR: " + this.name.toString() + " because it is drawing: " + currentCurrent);
				// ENABLED is written directly here, which skips the homing check in setEnabled.
				// Nothing here turns the motor back on.
				this.putValue(ENABLED, 0);
			}
		}
		
	
		
		
		Float desired_pos_rate = getValue(MAX_RADIAN_INCREMENT_PER_UPDATE);
		if (desired_pos_rate == null) {
			putValue(COMMAND_POSITION_RADIANS  , this.getValue(REQUESTED_POSITION_RADIANS));
			return;
		}

		Float command_pos = getValue(COMMAND_POSITION_RADIANS);
		Float requested_pos = getValue(REQUESTED_POSITION_RADIANS);
		
		
		// If no actual position arrives, a NaN command stays NaN for the first 15 updates. After
		// that it takes the requested position, which may also be NaN.
		if (Float.isNaN(command_pos) || enabled_on_last_tick) {
			//if we have just been enabled, or if the command position is unassigned, take
			//the actual position as our start cuz best not to assume where we are starting from
			Float actual = getValue(ACTUAL_POSITION_RADIANS);
						
			if (actual != null && !Float.isNaN(actual)) {
				
				if (enabled_on_last_tick)
					enabled_on_last_tick = false;
				
				putValue(COMMAND_POSITION_RADIANS, actual);
				
				return;
			}
			else {
				//we wait a while for the actual position before falling back to the requested position
				if (this.update_counter > 15) {
					this.enabled_on_last_tick = false;
					putValue(COMMAND_POSITION_RADIANS, requested_pos);
					return;
				}
			}
		}
		
		// The step is limited to the rate. With command 0, requested 1 and rate 0.3, successive
		// updates give 0.3, 0.6, 0.9 and then 1.0.
		if (Float.isNaN(command_pos) == false && 
				Float.isNaN(requested_pos) == false) {
		
				float diff = requested_pos - command_pos;
				
				if (diff > desired_pos_rate) {
					command_pos = command_pos + desired_pos_rate;
					
				} else if (diff < -desired_pos_rate) {
					command_pos = command_pos - desired_pos_rate;
				} else {
					command_pos = (float) requested_pos;
				}
		}	

		
		//clamp to the position bounds
		Float bound1 = getValue( MAX_POSITION_RADIANS);
		// Clamping is skipped when any of the three values is NaN. With the default bounds it has
		// no effect.
		Float bound2 = getValue( MIN_POSITION_RADIANS);
		if (Float.isNaN(command_pos) == false && 
				Float.isNaN(bound1) == false &&
				Float.isNaN(bound2) == false)
			command_pos = limit(command_pos, (float) bound1, (float) bound2);
		
		putValue(COMMAND_POSITION_RADIANS, command_pos);
		
	}
	
	
	/**
	 * Returns the command position in radians, or null if it isn't set yet
	 * @return
	 */
	public Float getCommandPosRad() {
		Float ret = this.getValue(COMMAND_POSITION_RADIANS);
		// The constructor declares this key, so only NaN has to be mapped to null.
		if (Float.isNaN(ret)) {
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Enables a maximum current limit on this motor
	 * @param new_limit
	 */
	public void setCurrentLimit (float new_limit) {
		// Once set, the check stays on. No call here turns it back off.
		this.is_current_limiting = true;
		this.current_limit = new_limit;
	}
	
	/**
	 * returns the current limit of this motor, 0 if none is set
	 */
	public float getCurrentLimit() {
		
		// A limit of 0 and no limit at all both return 0.
		if (this.is_current_limiting)
			return this.current_limit;
		else
			return 0;
	}
	

	
}
