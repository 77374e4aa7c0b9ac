package prg.content.huggable2;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mcbmini.MCBMiniBoard;
import mcbmini.MCBMiniConstants;

import prg.research.motor.motorserver.MotorServer;
import prg.research.motor.motorserver.implementations.mcbmini.MCBMiniSerialBus;
import prg.research.motor.util.DOFManager;

/**
 * Per-joint motor mapping: joint name, board channel, center tick and ticks per slider unit.
 */
public class HuggableMotorConfig
{
	protected String jointName;
	protected String channel;
	protected int centerTicks;
	protected int ticksPerUnit;
	
	public HuggableMotorConfig(String jointName, String channel, int centerTicks, int ticksPerUnit)
	{
		this.jointName = jointName;
		this.channel = channel;
		this.centerTicks = centerTicks;
		this.ticksPerUnit = ticksPerUnit;
	}
	
	public String getJointName() { return jointName; }
	public String getChannel() { return channel; }
	public int getCenterTicks() { return centerTicks; }
	public int getTicksPerUnit() { return ticksPerUnit; }
	
	
	
	/**
	 * Order matters: getJointPosition fills its array by index in list order, and the physical
	 * branch fills boards A then B, so entries run board 1A, 1B, 2A, and so on. A negative
	 * ticksPerUnit runs the joint in the opposite tick direction. Example: hipBn at slider 0.5
	 * gives 506 + 0.5 * 156 = 584 ticks.
	 */
	public static final List<HuggableMotorConfig> HuggableJointInfo = new ArrayList<HuggableMotorConfig>()
	{{
		// first value is the name of the joint as in seamless
		// second value is the name of the processing channel this joint belongs to
		// third value is the value used by the camera tracker software as the zero or center point for movement
		// fourth value is the value that slider unit difference should be multiplied by to get ticks away from the center
		
		//                  (joint name			processing channel	  camera center tick pos	   ticks per unit)
		add(new HuggableMotorConfig("hipBn", 			"1A",		 506, 156));
		add(new HuggableMotorConfig("neckRotateBn", 	"1B", 		 485, 188));

		add(new HuggableMotorConfig("leftElbowBn",  	"2A", 		 665, -153));
		add(new HuggableMotorConfig("leftShoulderUpDownBn", "2B", 	 760, -180));

		add(new HuggableMotorConfig("headUpDown", 		"3A", 		 500, -525));
		add(new HuggableMotorConfig("snoutUpDownBn", 	"3B", 		 515, -467));

		add(new HuggableMotorConfig("rightShoulderRotateBn", "4A",	 200,  195));
		add(new HuggableMotorConfig("leftShoulderRotateBn",  "4B", 	 730, -195));

		add(new HuggableMotorConfig("rightElbowBn", 	"5A", 		 660, -185));
		add(new HuggableMotorConfig("rightShoulderUpDownBn", "5B", 	 735, -180));

		add(new HuggableMotorConfig("rightEarFlapBn", 	"6A", 		 550,  -220));
		add(new HuggableMotorConfig("headTilt", 		"6B", 		 440,  517));
	}};
	
	
	

	/**
	 * Returns 12 values: raw pot ticks from the boards when physical, otherwise each logical DOF
	 * position times 1000, so 0.5 becomes 500.
	 */
	public static float[] getJointPosition(MotorServer ms, DOFManager dm, boolean physical)
	{
		int cnt = 0;
		// Fixed at 12, which is six boards of two channels, or one slot per table entry; a seventh
		// board would index past the end.
		float jointPosition[] = new float[12];
		
		// The first motorboard must be an MCBMiniSerialBus, otherwise the cast throws
		// ClassCastException.
		if (ms != null && physical && ((MCBMiniSerialBus) ms.getMotorboards().get(0)).getMCBMiniServer() != null)
		{
			for(MCBMiniBoard board : ((MCBMiniSerialBus) ms.getMotorboards().get(0)).getMCBMiniServer().getBoards())
			{
				jointPosition[cnt] = board.getActualTick(MCBMiniConstants.Channel.A);
				jointPosition[cnt+1] = board.getActualTick(MCBMiniConstants.Channel.B);
				cnt+=2;

				// Readings are stored before this check, so suspect values are still returned; a
				// bad pot is only logged.
				try
				{
					// A tick of 0 is treated as a missing power wire, and above 1000 as a missing
					// ground wire.
					if(board.getActualTick(MCBMiniConstants.Channel.A) == 0)
						throw new InvalidPotValueException("board " + board.getId() + " channel A power wire not connected");
					if(board.getActualTick(MCBMiniConstants.Channel.B) == 0)
						throw new InvalidPotValueException("board " + board.getId() + " channel B power wire not connected");
					if(board.getActualTick(MCBMiniConstants.Channel.A) > 1000)
						throw new InvalidPotValueException("board " + board.getId() + " channel A ground wire not connected");
					if(board.getActualTick(MCBMiniConstants.Channel.B) > 1000)
						throw new InvalidPotValueException("board " + board.getId() + " channel B ground wire not connected");
				}
				catch(InvalidPotValueException e)
				{
					Log.d("HuggableAndroidController", e.getMessage());
					e.printStackTrace();
				}
			}
			
			return jointPosition;
		}
		else
		{
			// Used when ms is null, physical is false or there is no server; dm must then be
			// non-null.
			for(HuggableMotorConfig joint : HuggableJointInfo)
			{
				jointPosition[cnt] = dm.getLogicalDOF(joint.getJointName()).getPosition() * 1000;
				cnt++;
			}
			return jointPosition;
		}
	}

}
