package prg.research.motor.motorserver.controller;

/**
 * Container for all the tags/parameter names that can be
 * set/retrieved in the motor server
 */
public interface MotorParams {
	
	//1 when enabled, 0 when disabled
	public static final String ENABLED = "enabled";
	
	
	
	//-------------- ALL RADIANS -------------------------
	//All the different converted Radian data values (some might not implement all of them)
	public static final String REQUESTED_POSITION_RADIANS = "requested_position_radians";
	/**
	 * Read by the command filter as the starting point after enabling or while the command is
	 * unset.
	 */
	public static final String ACTUAL_POSITION_RADIANS = "actual_position_radians";
	/**
	 * Moved toward the requested position on each internalUpdate, and synchronized to the board by
	 * default.
	 */
	public static final String COMMAND_POSITION_RADIANS = "command_position_radians";
	
	//-------------- ALL TICKS -----------------------------
	public static final String ACTUAL_POSITION_TICKS = "actual_position_ticks";
	/**
	 * MotorController does not declare this or the other tick and raw keys. A subclass must
	 * initValue them before putValue has any effect.
	 */
	public static final String MAX_POSITION_TICKS = "max_position_ticks";
	public static final String MIN_POSITION_TICKS = "min_position_ticks";
	public static final String CENTER_POSITION_TICKS = "center_position_ticks";
	
	//----------- Raw -----------------------------------
	public static final String REQUESTED_POSITION_RAW = "requested_position_raw";
	public static final String COMMAND_POSITION_RAW = "command_position_raw";
	public static final String ACTUAL_POSITION_RAW = "actual_position_raw";
	
	/**
	 * How many ticks there are per position unit
	 */
	public static final String TICKS_PER_UNIT = "ticks_per_unit";
	
	/**
	 * Max, min and center positions in radians
	 */
	public static final String MAX_POSITION_RADIANS = "max_position_radians";
	/**
	 * Both bounds are widened to plus and minus Float.MAX_VALUE while homing, and limit() accepts
	 * them in either order.
	 */
	public static final String MIN_POSITION_RADIANS = "min_position_radians";
	public static final String CENTER_POSITION_RADIANS = "center_position_radians";
	
	
	//the amount of Current being drawn
	public static final String CURRENT = "current";

	/**
	 * Every controller declares this key with an initial value of 0.
	 */
	public static final String POT_VALUE = "pot_value";
	
	
	
	//----------- Homing -----------
	//this tag if found means that the motor needs to be homed before it can be enabled
	public static final String HOMING_REQUIRED = "homing_required";
	
	//the maximum amount of radians to increment per update while homing
	public static final String HOMING_MAX_RADIAN_INCREMENT = "homing_max_vel";
	
	//raw tick count found as the zero position during homing
	public static final String HOMING_ZERO_POS_TICKS = "homing_zero_pos";
	
	//deviation in radians between actual and command position that marks the extreme while homing
	public static final String HOMING_MAXIMUM_DEVIATION_RADIAN = "homing_max_deviation";
	
	//----------- Gains -----------
	/**
	 * Target gains, current gains and the rates at which gains change
	 */
	public static final String PGAIN_TARGET = "pgain";
	public static final String PGAIN_CURRENT = "cur_pgain";
	public static final String PGAIN_RATE = "pgain_rate";
	public static final String DGAIN_TARGET = "dgain";
	public static final String DGAIN_CURRENT = "cur_dgain";
	public static final String DGAIN_RATE = "dgain_rate";
	public static final String EGAIN_TARGET = "egain";
	public static final String EGAIN_CURRENT = "cur_egain";
	
	
	
	//maximum velocity in ticks
	public static final String MAX_VELOCITY_TICKS = "max_velocity_ticks";
	
	//Radians version of max_velocity_ticks.  the max rate set for how far we should increment the command position of the motor, ie what
	//is the maximum velocity at which the motor goes from where it is to where we tell it to go
	//----------- Internal MotorController Control Params -----------
	public static final String MAX_RADIAN_INCREMENT_PER_UPDATE = "max_velocity_radians";
	
	
}
