/*
 * Starts a HuggableMotorServer from Huggable 1's motor config, with its remote data source
 * switched off before initialize; update is empty, so only launch does any work.
 */
package prg.content.huggable2;

import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;

public class RoadkillTest implements iLaunchable, iUpdateable{

	HuggableMotorServer motorServer;
	public void launch() {
		
		
		motorServer = new HuggableMotorServer();
		motorServer.setRemoteDataSource(false); //disable data source

		// The config is fixed here rather than read from -whichHuggable.
		String motorConfigPath = ResourceLocator.getPathForResource("robots/huggable2/motor_config_huggable_1.xml");	

		System.out.println("Using config file: " + motorConfigPath);
		
		motorServer.initialize(motorConfigPath);
		
	}

	public void update() {
		
	}

}
