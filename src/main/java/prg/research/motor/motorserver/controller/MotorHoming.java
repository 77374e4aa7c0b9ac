package prg.research.motor.motorserver.controller;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.util.log.Log;

/**
 * The states run in enum order, from NOT_STARTED to FINISHED. The homer registers itself for
 * updates only between startHoming() and FINISHED.
 */
public class MotorHoming implements MotorParams, iUpdateable {

	
	public enum State {
		//the stages of homing
		NOT_STARTED,
		WAITING_FOR_SENSOR_DATA,
		GOING_TO_EXTREME,
		GOING_BACK_TO_CENTER,
		FINISHED
	}
	
	/**
	 * Deviation in radians between the actual and the command position
	 * that signals that the extreme has been reached
	 */
	private Float maximum_radian_deviation;
	
	/**
	 * The maximum movement that can be made per update tick while homing
	 */
	private Float maximum_radian_increment;
	
	private MotorController controller;
	
	public MotorController getController() {
		return this.controller;
	}
	
	private MotorHoming.State state;
	
	public MotorHoming.State getState () {
		return this.state;
	}
	
	public MotorHoming (MotorController controller) {
		this.controller = controller;
		
		// Both homing parameters must be declared on the controller before a homer is created.
		maximum_radian_deviation = controller.getValue(HOMING_MAXIMUM_DEVIATION_RADIAN);
		maximum_radian_increment = controller.getValue(HOMING_MAX_RADIAN_INCREMENT);
		
		if ((maximum_radian_deviation == null || maximum_radian_deviation.isNaN()) ||
		    (maximum_radian_increment == null || maximum_radian_increment.isNaN()) 
		    ) {
			throw new RuntimeException("Trying to home \"" + controller.getName() + "\" but " +
					"can't find the appropriate parameters");
		}
		this.state = MotorHoming.State.NOT_STARTED;
		this.is_done = false;
	}
	
	
	protected boolean is_done;
	
	public boolean isDone() {
		//answers the question: are you already done with homing?
		return this.is_done;
	}

	public void startHoming () {
		//registers for updates and switches the controller into homing mode
		this.is_done = false;
		Launcher.getLauncher().registerUpdateable(this);
		// Homing mode widens the position bounds, so the Float.MAX_VALUE target below is not
		// clamped. Speed is limited to the homing increment.
		this.controller.startHomingMode(this.maximum_radian_increment);
		this.state = MotorHoming.State.WAITING_FOR_SENSOR_DATA;
	}

	@Override
	public void update() {
		
		//basic idea:
		//once sensor data arrives, drive towards one extreme until the actual
		//position lags the command position by more than the maximum deviation,
		//store the raw ticks there as the zero, then go back to the center and disable
		
		if (this.state == MotorHoming.State.WAITING_FOR_SENSOR_DATA) {

			if (this.controller.getRawTicks() == null || this.controller.getRawTicks().isNaN())
				return;
			
			Log.println("HOMING: Starting to home DoF \"" + this.controller.getName() + "\" at tick count " + this.controller.getRawTicks());
			// Enabling is allowed here because the controller is in homing mode, even though no
			// zero exists yet.
			this.controller.setEnabled(true);
			this.controller.setDesiredPosRad(Float.MAX_VALUE);
			this.state = MotorHoming.State.GOING_TO_EXTREME;
		}
		else if (this.state == MotorHoming.State.GOING_TO_EXTREME) {
			// The extreme is reached when the actual position lags the command. For example,
			// command 2.0 and actual 1.6 with a deviation of 0.3 gives a lag of 0.4, which ends
			// the search.
			if (Math.abs(this.controller.convertTicksToRadians(this.controller.getRawTicks())-
					this.controller.getCommandPosRad()) > this.maximum_radian_deviation) {
				Log.println("HOMING: Found extreme for DoF \"" + this.controller.getName() + "\" at tick count " + this.controller.getRawTicks());
				this.controller.putValue(HOMING_ZERO_POS_TICKS, this.controller.getRawTicks());
				// Bounds and rate are restored before heading back to 0. From now on
				// getCalibratedTicks() subtracts the stored zero.
				this.controller.stopHomingMode();
				this.controller.setDesiredPosRad(0f);
				this.state = MotorHoming.State.GOING_BACK_TO_CENTER;
			}
		}
		else if (this.state == MotorHoming.State.GOING_BACK_TO_CENTER) {
			// Centering checks the command position, not the actual one, against 0.1 radians.
			if (Math.abs(this.controller.getCommandPosRad()) < 0.1f) {
				Log.println("HOMING: DoF \"" + this.controller.getName() + "\" is at center, disabling");
				// Disabling succeeds because the zero is already stored.
				this.controller.setEnabled(false);
				
				this.state = MotorHoming.State.FINISHED;
				this.is_done = true;
				Launcher.getLauncher().deregisterUpdateable(this);
			}
		}
		
	}

}
