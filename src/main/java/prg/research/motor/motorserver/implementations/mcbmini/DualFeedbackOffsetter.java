/*
 * Recomputes each motor's encoder offset from its potentiometer so the two position feedbacks
 * agree, and repeats this whenever every motor reports a power-down. The constructor registers the
 * object for periodic update calls. Once the motor server has started, initialize builds a lookup
 * from board id plus channel ordinal to motor; before that, a call to performOffset is only
 * remembered, and update replays it later. performOffset chains two board requests per motor: the
 * potentiometer reading is mapped onto the encoder range, then compared with the current encoder
 * reading to give the offset that is sent back.
 */
package prg.research.motor.motorserver.implementations.mcbmini;

import java.util.HashMap;

import mcbmini.MCBMiniBoard;
import mcbmini.MCBMiniConstants;
import mcbmini.MCBMiniServer;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.ui.Inflator;
import prg.research.motor.motorserver.MotorServer;
import prg.research.motor.motorserver.controller.MotorController;

public class DualFeedbackOffsetter implements iUpdateable {

    /**
     * Motors keyed by board id followed by channel ordinal as decimal text, e.g. board 3 with
     * channel ordinal 1 gives "31"; filled by initialize and read by the response handlers.
     */
    protected HashMap<String,MCBMiniMotor> motors_by_id;
    protected MCBMiniServer mcbserver;
    protected MotorServer server;
    protected boolean initialized = false;
    /**
     * Set when performOffset is called before initialization, so that update runs the offset once
     * the server has started.
     */
    protected boolean offsetRequested = false;

    public DualFeedbackOffsetter(MotorServer server){
        this.server = server;
        // If the server is not yet running, initialization is left to update, which checks started
        // on each call.
        if(server.started()){
            initialize();
        }
        Launcher.getLauncher().registerUpdateable(this);
    }

    /**
     * Requires that the server has started, that its first motor board is an MCBMiniSerialBus and
     * that every controller is an MCBMiniMotor, since each is cast without checks.
     */
    protected void initialize(){
        motors_by_id = new HashMap<String, MCBMiniMotor>();
        mcbserver = ((MCBMiniSerialBus)server.getMotorboards().get(0)).getMCBMiniServer();
        for (MotorController c : server.getControllers()) {
            String id  = String.valueOf(((MCBMiniMotor)c).getMCBMiniBoard().getId());
            String ch =  String.valueOf(((MCBMiniMotor)c).getMCBMiniChannel().ordinal());
            String key = id + ch;
            motors_by_id.put(key,(MCBMiniMotor)c);
        }
        initialized = true;
    }

    public void performOffset(){
        if(initialized){
            // Clears any pending request, since this call is the one that satisfies it.
            offsetRequested = false;
            System.out.println("Waiting for board to wake up and respond");
            mcbserver.waitForServerInitialization();
            for (MotorController c : server.getControllers()) {
                        final MCBMiniBoard board = ((MCBMiniMotor)c).getMCBMiniBoard();
                        final MCBMiniConstants.Channel channel = ((MCBMiniMotor)c).getMCBMiniChannel();
                        final String inflatorWindowName = "Encoder Offset Calculations Board: "+board.getId()+" Ch: "+channel;
                        // The reply handler runs after the board answers, so the loop only queues
                        // requests; the offset for each motor is computed later inside the
                        // handler.
                        mcbserver.sendRequestForResponse(board, channel, MCBMiniConstants.Command.POT_VALUE, new MCBMiniServer.MCBMiniResponseHandler() {
                            public void handleResponse(MCBMiniBoard board, MCBMiniConstants.Channel channel, MCBMiniConstants.Command command, int pot_value) {
                                // Rebuilds the same key format as initialize from the board and
                                // channel in the reply, to find the motor whose calibration ranges
                                // apply.
                                String key = String.valueOf(board.getId())+String.valueOf(channel.ordinal());
                                MCBMiniMotor motor = motors_by_id.get(key);
                                int pot_min_ticks = motor.get_Pot_min_ticks();
                                Inflator.displayText("pot_min_ticks",String.valueOf(pot_min_ticks),inflatorWindowName);

                                int pot_max_ticks = motor.get_Pot_max_ticks();
                                Inflator.displayText("pot_max_ticks",String.valueOf(pot_max_ticks),inflatorWindowName);

                                int enc_min_ticks = motor.get_min_pos_ticks();
                                Inflator.displayText("enc_min_ticks",String.valueOf(enc_min_ticks),inflatorWindowName);

                                int enc_max_ticks = motor.get_max_pos_ticks();
                                Inflator.displayText("enc_max_ticks",String.valueOf(enc_max_ticks),inflatorWindowName);

                                // Maps the potentiometer range linearly onto the encoder range:
                                // with pot 100..900 and encoder 0..4000 the slope is 4000/800 =
                                // 5.0 and the intercept is 0 - 5.0*100 = -500, so a pot reading of
                                // 500 maps to 2000.
                                float slope = ((float)(enc_max_ticks - enc_min_ticks))/(pot_max_ticks - pot_min_ticks);
                                Inflator.displayText("slope",String.valueOf(slope),inflatorWindowName);

                                float intercept = (enc_min_ticks)-( slope * pot_min_ticks ); //y-intercept in the equation: y = mx + b
                                Inflator.displayText("intercept",String.valueOf(intercept),inflatorWindowName);

                                final float adjusted_value = ((pot_value * slope)+ intercept);
                                Inflator.displayText("current pot_value",String.valueOf(pot_value),inflatorWindowName);

                                // The encoder is read only after the pot reply arrives;
                                // adjusted_value is final so that this inner handler can capture
                                // it.
                                mcbserver.sendRequestForResponse(board, channel, MCBMiniConstants.Command.ENCODER_VALUE, new MCBMiniServer.MCBMiniResponseHandler() {
                                    public void handleResponse(MCBMiniBoard board, MCBMiniConstants.Channel channel, MCBMiniConstants.Command command, int encoder_value) {
                                        Inflator.displayText("current encoder_value",String.valueOf(encoder_value),inflatorWindowName);
                                        Inflator.displayText("adjusted_value",String.valueOf(adjusted_value),inflatorWindowName);

                                        // Difference between where the pot says the encoder should
                                        // be and where it is, truncated to int: adjusted 2000 with
                                        // encoder 1800 gives 200, making the new value 2000.
                                        int offset_value = (int)(adjusted_value - encoder_value);
                                        Inflator.displayText("offset_value",String.valueOf(offset_value),inflatorWindowName);
                                        Inflator.displayText("new encoder value:",String.valueOf(offset_value+encoder_value),inflatorWindowName);

                                        mcbserver.sendRequest(board,channel, MCBMiniConstants.Command.ACTUAL_ENCODER_OFFSET, offset_value);
                                    }
                                });
                            }
                        });

            }
        }else{
            offsetRequested = true;
        }
    }
    public MCBMiniMotor getMotorByKey(String key){
        return motors_by_id.get(key);
    }
    
    /**
     * Error counts at the last detected power-down. They change only when an offset is triggered.
     */
    protected HashMap<MotorController,Integer> lastCounts = new HashMap<MotorController,Integer>();
    public void update() {
        if(initialized) {
            // Counts controllers whose UNINITIALIZED error count is above its baseline; a
            // controller with no baseline yet is compared with 0.
            int risen = 0;
            HashMap<MotorController,Integer> counts = new HashMap<MotorController,Integer>();
            for (MotorController c : server.getControllers()) {
                MCBMiniBoard brd = ((MCBMiniMotor)c).getMCBMiniBoard();
                MCBMiniConstants.Channel ch = ((MCBMiniMotor)c).getMCBMiniChannel();
                int eCnt = brd.getErrorCount(MCBMiniConstants.Error.UNINITIALIZED, ch);
                counts.put(c, eCnt);
                Integer last = lastCounts.get(c);
                if(eCnt > (last == null ? 0 : last)) risen++;
            }
            // Triggers only when every controller's count rose since the last detected power-down.
            // With 4 controllers, a rise on all 4 fires; a rise on only 2 does not and leaves the
            // baseline unchanged.
            if( risen == server.getControllers().size()){
                System.out.println("MCBMini power down detected!! Performing dualfeedback offset");
                performOffset();
                // The baseline is replaced only after an offset, so controllers whose counts
                // already rose keep counting as risen until all of them have.
                lastCounts = counts;
            }
        }else {
            // Until initialized, each update checks whether the server has started; once it has,
            // it initializes and replays any offset requested earlier.
            if(server.started()){
                initialize();
                if(offsetRequested){
                    performOffset();
                }
            }
        }
    }
}
