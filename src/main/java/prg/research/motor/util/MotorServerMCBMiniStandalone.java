/*
 * Starts a motor server from the configured robot file and collects the MCBMini boards behind its
 * controllers. On each update it shows board and channel pickers, and on request it queries a
 * fixed set of parameters from the chosen channel, showing the replies in a UI window. launch must
 * run first: it creates the server, takes the MCBMini server from the first motor board, fills the
 * board map and choice list, and registers this object for updates. The response handler and
 * update share a counter that decides how many replies are still shown.
 */
package prg.research.motor.util;

import java.util.ArrayList;
import java.util.HashMap;

import mcbmini.MCBMiniBoard;
import mcbmini.MCBMiniConstants;
import mcbmini.MCBMiniConstants.Channel;
import mcbmini.MCBMiniConstants.Command;
import mcbmini.MCBMiniServer;
import mcbmini.MCBMiniServer.MCBMiniResponseHandler;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.ui.Inflator;
import prg.innards.util.FramerateMonitor;
import prg.research.motor.motorserver.MotorServer;
import prg.research.motor.motorserver.controller.MotorController;
import prg.research.motor.motorserver.implementations.mcbmini.DualFeedbackOffsetter;
import prg.research.motor.motorserver.implementations.mcbmini.MCBMiniMotor;
import prg.research.motor.motorserver.implementations.mcbmini.MCBMiniSerialBus;

/**
 * 
 * a standalone MCBMini board parameter viewer that works via the motor server
 * 
 */
public class MotorServerMCBMiniStandalone implements iLaunchable, iUpdateable  {

	MotorServer server;


	MCBMiniServer mcbserver;
	ArrayList<MCBMiniBoard> boards;
	HashMap<Integer, MCBMiniBoard> boards_by_id;
	String [] board_id_list;


	String responses_window_name = "Response";

	/**
	 * Replies still to be displayed. A request sets it to 13, each displayed response lowers it by
	 * one, and responses that arrive while it is zero are ignored.
	 */
	int waiting_for_parameter_data;

	
	// dualFeedback 
	DualFeedbackOffsetter dualFeedback;

	public void launch() {
		String configFile = InnardsDefaults.getProperty("config");
		String motorConfigPath = ResourceLocator.getPathForResource("robots/tega/"+configFile);

        IRCPUDPManager ircp = IRCPUDPManager.createWithSuggestedID((byte)16,(byte)5);
        Launcher.getLauncher().registerUpdateable(ircp);

		Launcher.getLauncher().registerUpdateable(new FramerateMonitor(2f, "main update: "));
		
		server = new MotorServer();
		server.initialize(motorConfigPath); 

		// The first motor board is cast to MCBMiniSerialBus, and every controller below is cast to
		// MCBMiniMotor, so other implementations throw ClassCastException here.
		mcbserver = ((MCBMiniSerialBus)server.getMotorboards().get(0)).getMCBMiniServer();


		boards = new ArrayList<MCBMiniBoard>();
		// The choices are always "1" to "3", whatever boards are found. Choosing an id with no
		// board gives null in update, and no request is sent.
		board_id_list = new String[3];
		boards_by_id = new HashMap<Integer, MCBMiniBoard>();
		for (int i = 1; i < 4; i++) {
			board_id_list[i-1] = ""+i;
		}
		// Several controllers can share a board, so each board is added and keyed by its id only
		// once.
		for(MotorController c : server.getControllers()) {
			if(!boards.contains(((MCBMiniMotor)c).getMCBMiniBoard())) {
				boards.add(((MCBMiniMotor)c).getMCBMiniBoard());
				boards_by_id.put(((MCBMiniMotor)c).getMCBMiniBoard().getId(), ((MCBMiniMotor)c).getMCBMiniBoard());
			}
		}

		Launcher.getLauncher().registerUpdateable(this);


		// The feedback offset is applied once, after the server and boards are set up.
		dualFeedback = new DualFeedbackOffsetter(server);
		dualFeedback.performOffset();
	}


	public void update() {
		// A new handler is made each update, but it reads the shared counter, so replies to an
		// earlier request are still shown while the counter is positive.
		MCBMiniResponseHandler handler = new MCBMiniResponseHandler() {

			public void handleResponse(MCBMiniBoard board, Channel channel, Command command, int value) {
				if (waiting_for_parameter_data > 0) {
					Inflator.displayText("Last received message at:", ""+System.currentTimeMillis(), responses_window_name +" Board : "+board.getId());
					Inflator.displayText("Channel: " + channel +" : "+command +" = ", ""+value, responses_window_name+" Board : "+board.getId());
					waiting_for_parameter_data--;
				}
			}
		};


		// The chosen string is parsed to an int because boards_by_id is keyed by the board's
		// integer id.
		int board_id = Integer.parseInt((String)Inflator.getMultiChoice("Board ID", board_id_list, board_id_list, board_id_list[0], responses_window_name));
		MCBMiniBoard board = boards_by_id.get(board_id);

		Channel channel = (Channel)Inflator.getMultiChoice("Channel", MCBMiniConstants.Channel.values(), responses_window_name);

		// Requests go out only on the frame the impulse fires and only when the chosen id has a
		// board.
		if (Inflator.getBooleanImpulse("Request board parameters", responses_window_name) && board != null) {
			MCBMiniServer.MCBMiniResponseHandler handler2 = handler;
			// Thirteen requests, one per parameter, each answered through the same handler.
			mcbserver.sendRequestForResponse(board, channel, Command.POS_P_GAIN, handler2);
			mcbserver.sendRequestForResponse(board, channel, Command.POS_D_GAIN, handler2);
			mcbserver.sendRequestForResponse(board, channel, Command.POS_I_GAIN, handler2);
			mcbserver.sendRequestForResponse(board, channel, Command.POLARITY, handler2);
			mcbserver.sendRequestForResponse(board, channel, Command.ENABLE, handler2);
			mcbserver.sendRequestForResponse(board, channel, Command.FEEDBACK_MODE, handler2);
			mcbserver.sendRequestForResponse(board, channel, Command.CONTROL_MODE, handler2);
			mcbserver.sendRequestForResponse(board, channel, Command.TARGET_TICK, handler2);
			mcbserver.sendRequestForResponse(board, channel, Command.ACTUAL_TICK, handler2);
			mcbserver.sendRequestForResponse(board, channel, Command.POT_VALUE, handler2);
			mcbserver.sendRequestForResponse(board, channel, Command.ENCODER_VALUE, handler2);
			mcbserver.sendRequestForResponse(board, channel, Command.MOTOR_CURRENT, handler2);
			mcbserver.sendRequestForResponse(board, channel, Command.PID_OUTPUT, handler2);
			// one expected response per request sent above
			waiting_for_parameter_data = 13;
		}

	}



}
