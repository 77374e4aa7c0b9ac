package prg.content.huggable2;

/**
 * Very simple extension of the ROS Huggable Controller where physicalRobot
 * (used to tell whether or not we are running in physical mode or simulation mode)
 * is switched from true => false.
 */
public class ROSVirtualHuggableController extends ROSHuggableController
{		
	public void launch()
	{
		// Set before super.launch() so the flag is already false when the shared launch code runs.
		physicalRobot = false;
		super.launch();
	}
}
