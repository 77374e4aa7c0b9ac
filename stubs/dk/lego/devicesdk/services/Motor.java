/*
 * Stand-in for dk.lego.devicesdk.services.Motor of the LEGO device SDK (WeDo 2.0), which no package
 * registry serves: a motor of the simulated hub. It records the direction and power it was last
 * told; drift() lets it run free (power 0).
 */
package dk.lego.devicesdk.services;

public class Motor extends LegoService {

	public enum MotorDirection {
		MOTOR_DIRECTION_DRIFTING, MOTOR_DIRECTION_LEFT, MOTOR_DIRECTION_RIGHT
	}

	private MotorDirection direction = MotorDirection.MOTOR_DIRECTION_DRIFTING;
	private int power;

	public Motor(int port) {
		super(port);
	}

	public void run(MotorDirection direction, int power) {
		this.direction = direction;
		this.power = power;
		report("runs " + direction + " at power " + power);
	}

	public void drift() {
		direction = MotorDirection.MOTOR_DIRECTION_DRIFTING;
		power = 0;
		report("drifts");
	}

	public MotorDirection getDirection() {
		return direction;
	}

	public int getPower() {
		return power;
	}
}
