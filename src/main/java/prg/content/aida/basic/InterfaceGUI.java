/*
 * Reads three look-at sliders and a toggle from the LOOKAT GUI group on each update. Only when the
 * toggle is on does it send them to the motor system as a target.
 */
package prg.content.aida.basic;

import prg.innards.appcore.iUpdateable;
import prg.innards.math.linalg.Vec3;
import prg.innards.ui.Inflator;

/** Aida's interface gui processing utility.
 *
 */
public class InterfaceGUI implements iUpdateable
{
	protected AIDAMotorSystem motorsystem;
	
	public InterfaceGUI(AIDAMotorSystem motorsystem)
	{this.motorsystem=motorsystem;}
	
	public void update()
	{
		// Each slider ranges from -150 to 150; the defaults 0, 20 and 80 give a starting target of
		// (0, 20, 80).
		float target_x = Inflator.getFloat("TARGET_X", -150, 150, 0, "LOOKAT GUI");
		float target_y = Inflator.getFloat("TARGET_Y", -150, 150, 20, "LOOKAT GUI");
		float target_z = Inflator.getFloat("TARGET_Z", -150, 150, 80, "LOOKAT GUI");
		
		// Off by default, so the look-at target is left alone until the box is checked, though the
		// sliders are still read on every update.
		boolean useSliders = Inflator.getBoolean("UPDATE LOOKAT FROM INFLATOR",false, "LOOKAT GUI");
		
		if (useSliders)
		{
			Vec3 target = new Vec3(target_x,target_y,target_z);
			motorsystem.setLookatTarget(target);
		}
	}
}
