/*
 * Test app that, once launched, makes a SpaceNavigator with median filter order 5 and registers
 * itself for updates, then prints the three translations and three rotations, each passed through
 * BaseMath.toDP with 2, on every update.
 */
package prg.interfaces.hardware.hid;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.innards.math.BaseMath;

/**
 * Simple test app to print out values from space navigator sensor.
 *
 */
public class SpaceNavigatorTester implements iLaunchable, iUpdateable{

	SpaceNavigator nav;

	@Override
	public void launch() {
		nav = new SpaceNavigator(5);
		Launcher.getLauncher().registerUpdateable(this);
	}

	@Override
	public void update() {
		System.out.println(BaseMath.toDP(nav.getXtrans(), 2) +" "+BaseMath.toDP(nav.getYtrans(), 2)+" "+BaseMath.toDP(nav.getZtrans(), 2)+
				" "+BaseMath.toDP(nav.getXrot(), 2) +" "+BaseMath.toDP(nav.getYrot(), 2)+" "+BaseMath.toDP(nav.getZrot(), 2));
	}


}
