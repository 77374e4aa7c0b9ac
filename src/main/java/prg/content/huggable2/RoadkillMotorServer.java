package prg.content.huggable2;

import android.util.Log;

import zaltefen.platform.android.ui.AndroidTextLabel;
import zaltefen.platform.android.ui.AndroidWindow;

import mcbmini.MCBMiniBoard;
import mcbmini.MCBMiniConstants.Channel;
import mcbmini.MCBMiniConstants.Command;
import mcbmini.MCBMiniServer;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.research.motor.motorserver.MotorServer;
import prg.research.motor.motorserver.implementations.mcbmini.DualFeedbackOffsetter;
import prg.research.motor.motorserver.implementations.mcbmini.MCBMiniSerialBus;

/**
 * 
 * Motor server test for the Huggable.
 * 
 * Loads the motor config for the Huggable given by -whichHuggable, drives the MCBMini boards
 * of the first motor board bus with a sine wave and periodically requests the motor current.
 * 
 * Also has an androidwindow to display data. 
 * 
 *
 */
public class RoadkillMotorServer implements iLaunchable, iUpdateable
{


	protected MotorServer motorServer;
	protected DualFeedbackOffsetter dualfeedback;
	
	protected AndroidWindow mainWin;
	protected AndroidTextLabel indexLabel;
	protected AndroidTextLabel fpsLabel;
	protected AndroidTextLabel requestLabel;
	
	public void launch() 
	{
	
		
		//Initialize the intermediate protocol
		IRCPUDPManager man = IRCPUDPManager.createWithSuggestedID((byte)2, (byte)5);
		
		Launcher.getLauncher().registerUpdateable(man);
		
		Launcher.getLauncher().registerUpdateable(this);
	
	
		// Read from the command line, for example "-whichHuggable 2".
		String whichHuggable = InnardsDefaults.getProperty("whichHuggable");//read from the command line
		// Exits with status 0 when the value is missing or empty, before any config is loaded.
		if(whichHuggable == null || whichHuggable.length() == 0)
		{
			System.err.println("Usage: need to specify -whichHuggable [int] ");
			System.exit(0);
		}	
		// For example, "3" resolves robots/huggable2/motor_config_huggable_3.xml.
		String motorConfigPath = ResourceLocator.getPathForResource("robots/huggable2/motor_config_huggable_"+whichHuggable+".xml", false);		
		System.out.println("Using config file: " + motorConfigPath);
		
		motorServer = new HuggableMotorServer();
		motorServer.initialize(ResourceLocator.getPathForResource(motorConfigPath, false));
		
		mainWin = new AndroidWindow("main gl");		
		indexLabel = new AndroidTextLabel("index: 0"); 
		fpsLabel = new AndroidTextLabel("internal update: 0 fps, board cycle: 0 fps"); 
		requestLabel = new AndroidTextLabel("request for response: NA / NA"); 
		mainWin.addView(indexLabel);
		mainWin.addView(fpsLabel);
		mainWin.addView(requestLabel);

	}


	
	/**
	 * Incremented before use, so the first update sees 1. The checks for every 100 and every 200
	 * updates first fire at index 100 and 200.
	 */
	int index = 0;
	public void update() 
	{
	
			index++; 
			
			indexLabel.setText("index: "+index);
			Log.d("update","index: "+index );


			// The target set below, 512 + 500*sin(index/20), stays between 12 and 1012 ticks and
			// repeats about every 126 updates.
			motorServer.update();
			
			//sine wave for positions
			int sin = (int) (512 + 500*Math.sin(index/20f));
			// Only the first motor board bus is driven. It must be an MCBMiniSerialBus, or the
			// cast throws ClassCastException.
			MCBMiniServer miniServer = ((MCBMiniSerialBus) motorServer.getMotorboards().get(0)).getMCBMiniServer();
			
			// Skips the rest of this update while the bus has no server.
			if(miniServer == null)
			{
				Log.d("update","mini server null");
				return;
			}
			
			for(MCBMiniBoard board : ((MCBMiniSerialBus) motorServer.getMotorboards().get(0)).getMCBMiniServer().getBoards())
			{
				int aTick = board.getActualTick(Channel.A);
				int bTick = board.getActualTick(Channel.B);
							
				board.setTargetTick(Channel.A, sin);
				board.setTargetTick(Channel.B, sin);
				
				Log.d("motorserver","Actual tick: "+board.getActualTick(Channel.A)); 
				//request motor current periodically
				if(index % 200 == 0)
				{
					// Asks for channel A current only. The handler runs when a reply arrives, not
					// during this call.
					miniServer.sendRequestForResponse(board,Channel.A, Command.MOTOR_CURRENT, new MCBMiniServer.MCBMiniResponseHandler()
					{
						//this gets invoked if and when a response is received
						public void handleResponse(MCBMiniBoard board, Channel channel, Command command, int value)
						{
							//as of now, there should only be responses for motor_current. no need to verify that.
							Log.d("motorserver","Received response to request: " + command +": "+value); 
							requestLabel.setText("Received response to request: "+ command+": "+value);
						}
					}
					);
					
					
				}
				
				
				if(index % 100 == 0)
				{
					// rates[0] is the internal update rate and rates[1] is the board cycle rate,
					// both in Hz.
					float rates[] = miniServer.getUpdateRates(null);
					
					fpsLabel.setText("Internal update rate:"+rates[0]+" Hz, Board cycle update rate:" + rates[1] +" Hz");
				}
				
				// The 200 ms sleep runs once per board, so with n boards each update blocks about
				// 200n ms. With one board, the current requests come at least 40 s apart.
				try {
					Thread .sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	
	
	}

}
