package prg.research.motor.motorserver.controller;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * The governing class for a motor controller (dev board) that all
 * actual implementations must build on.
 * It comprises of a number of individual MotorController's inside of
 * it, and has methods to open the port that they talk over etc
 */
public abstract class MotorControllerBoard {
	
	private String name;
	
	
	
	/**
	 * MotorServer reads only the values of this map. Their iteration order decides the controller
	 * indices.
	 */
	protected Map<String, MotorController> controllers;
	
	public MotorControllerBoard (String name) {
		this.name = name;
		controllers = new LinkedHashMap<String, MotorController>();
	
	}
	
	public Map<String, MotorController> getControllers () {
		return controllers;
	}

	
	/**
	 * get the name of the motor controller as described in the XML file
	 * @return
	 */
	public String getName() {
		return this.name;
	}
	
	
	/**
	 * Should return true once it is ready to start being updated
	 * @return
	 */
	abstract public boolean canStart();
	
	/**
	 * Send any commands to the board that need to be setup
	 */
	abstract public void start();
	
	
	/**
	 * Send any commands to the board to stop motors etc.
	 */
	abstract public void stop();

	/**
	 * Called right after getPort() with the same MotorBoard element.
	 */
	abstract public void parseXMLConfigFile (Element element);
	
	/**
	 * Passes in the <board> element. Should open the port & prepare for communication
	 */
	abstract public void getPort (Element element);
	
}
