/*
 * Runs the Huggable controller with physicalRobot cleared before the base launch.
 */
package prg.content.huggable2;

public class VirtualHuggableController extends HuggableController
{		
	public void launch()
	{
		physicalRobot = false;
		super.launch();
	}
	
}
