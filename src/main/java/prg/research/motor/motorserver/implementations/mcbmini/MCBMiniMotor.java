/*
 * Binds one motor channel of an MCBMini board to the generic motor controller, converting between
 * radians and encoder ticks around a center tick. The constructors store the calibration and seed
 * the controller's named values; the optional potentiometer range is kept only for reading by the
 * dual feedback offset computation. update is called with the serial server: it pushes enable
 * changes and the target tick to the board, reads back position and current into named values, and
 * queues a potentiometer read whose reply is stored asynchronously.
 */
package prg.research.motor.motorserver.implementations.mcbmini;

import java.util.HashMap;

import mcbmini.MCBMiniBoard;
import mcbmini.MCBMiniConstants;
import mcbmini.MCBMiniServer;

import prg.research.motor.motorserver.controller.MotorController;

public class MCBMiniMotor extends MotorController {
    private MCBMiniBoard board;
    private MCBMiniConstants.Channel channel;

    private int min_pos_ticks;
    private int center_pos_ticks;
    private int max_pos_ticks;
    /**
     * Potentiometer range, left at 0 unless one of the constructors taking pot ticks is used.
     */
    private int pot_min_ticks;
    private int pot_max_ticks;



    /**
     * Ticks per radian; both conversions multiply or divide by it, so it must be nonzero.
     */
    private float ticks_per_unit;

    public MCBMiniMotor(String name, String description, MCBMiniBoard board,
                        MCBMiniConstants.Channel channel, int min_pos_ticks, int center_pos_ticks,
                        int max_pos_ticks, float ticks_per_unit) {
        super(name, description);
        this.board = board;
        this.channel = channel;
        this.min_pos_ticks = min_pos_ticks;
        this.center_pos_ticks = center_pos_ticks;
        this.max_pos_ticks = max_pos_ticks;
        this.ticks_per_unit = ticks_per_unit;

        initValue("max_position_radians", convertTicksToRadians(max_pos_ticks));
        initValue("min_position_radians", convertTicksToRadians(min_pos_ticks));
        // The center tick maps to 0 radians, so the center position in radians is always 0.
        initValue("center_position_radians", 0.0f);
        initValue("max_position_ticks", max_pos_ticks);
        initValue("min_position_ticks", min_pos_ticks);
        initValue("center_position_ticks", center_pos_ticks);
        initValue("ticks_per_unit", ticks_per_unit);
        initValue("enabled", 0.0f);
        initValue("actual_position_radians", 0.0f);
        initValue("requested_position_raw", 0.0f);
        initValue("command_position_raw", 0.0f);
        initValue("actual_position_raw", 0.0f);
        initValue("current", 0.0f);
    }
    public MCBMiniMotor(String name, String description, MCBMiniBoard board, MCBMiniConstants.Channel channel, int min_pos_ticks, int center_pos_ticks, int max_pos_ticks, float ticks_per_unit, float current_limit) {
        this(name, description, board, channel, min_pos_ticks, center_pos_ticks, max_pos_ticks, ticks_per_unit);
        setCurrentLimit(current_limit);
    }
    public MCBMiniMotor(String name, String description, MCBMiniBoard board, MCBMiniConstants.Channel channel, int min_pos_ticks, int center_pos_ticks, int max_pos_ticks, float ticks_per_unit, int pot_min_ticks, int pot_max_ticks) {
        this(name, description, board, channel, min_pos_ticks, center_pos_ticks, max_pos_ticks, ticks_per_unit);
        this.pot_min_ticks = pot_min_ticks;
        this.pot_max_ticks = pot_max_ticks;
    }
    public MCBMiniMotor(String name, String description, MCBMiniBoard board, MCBMiniConstants.Channel channel, int min_pos_ticks, int center_pos_ticks, int max_pos_ticks, float ticks_per_unit, float current_limit, int pot_min_ticks, int pot_max_ticks) {
        this(name, description, board, channel, min_pos_ticks, center_pos_ticks, max_pos_ticks, ticks_per_unit);
        setCurrentLimit(current_limit);
        this.pot_min_ticks = pot_min_ticks;
        this.pot_max_ticks = pot_max_ticks;
    }

    public MCBMiniBoard getMCBMiniBoard(){
        return board;
    }
    public MCBMiniConstants.Channel getMCBMiniChannel(){
        return channel;
    }
    /**
     * Linear map centered on center_pos_ticks: with 1000 ticks per unit and center 2000, 0.5
     * radians gives 2500 ticks, and convertTicksToRadians turns 2500 back into 0.5.
     */
    @Override
    public float convertRadiansToTicks(float radians) {
        return (radians*ticks_per_unit)+center_pos_ticks;
    }

    @Override
    public float convertTicksToRadians(float ticks) {
        return (ticks-center_pos_ticks)/ticks_per_unit;
    }

    public int get_Pot_min_ticks(){ return pot_min_ticks; }
    public int get_Pot_max_ticks(){ return pot_max_ticks; }
    public int get_min_pos_ticks() { return min_pos_ticks; }
    public int get_max_pos_ticks() { return max_pos_ticks; }

    public void update(final MCBMiniServer server) {
        internalUpdate();
        HashMap<String,Float> params = getParametersThatNeedSynchronization();
        // The enable state is written to the board only when the controller marks it as needing
        // synchronization; a value of exactly 1.0 enables and any other value disables.
        if(params.containsKey("enabled")){
            if(params.get("enabled")==1.0f){
                board.setEnabled(channel,true);
            }else{
                board.setEnabled(channel,false);
            }
        }
        float requestedRads = getValue("requested_position_radians");
        putValue("requested_position_raw",convertRadiansToTicks(requestedRads));
        float commandRad = getCommandPosRad();
        // The board takes an integer target, so the command is rounded to the nearest tick.
        final int rawCommandPosition = Math.round(convertRadiansToTicks(commandRad));
        board.setTargetTick(channel,rawCommandPosition);
        putValue("command_position_raw",rawCommandPosition);
        float actual = board.getActualTick(channel);
        putValue("actual_position_raw",actual);
        putValue("actual_position_radians",convertTicksToRadians(actual));
        float current = board.getMotorCurrent(channel);
        // Converts the raw current reading with a linear calibration, scaled by 1000 and clamped at zero.
        float calibrated_current = 0.0064f * current - 0.0519f;
        // For example a raw reading of 100 gives 0.64 - 0.0519 = 0.5881, stored as 588.1; a
        // reading of 8 comes out slightly negative and is stored as 0.
        calibrated_current = calibrated_current * 1000;
        if (calibrated_current < 0.0f) {
            calibrated_current = 0.0f;
        }
        putValue("current", calibrated_current);
        // The reply handler sets pot_value only when the board answers, so the value is not
        // updated within this call.
        server.sendRequestForResponse(board, channel, MCBMiniConstants.Command.POT_VALUE, new MCBMiniServer.MCBMiniResponseHandler() {
                            public void handleResponse(MCBMiniBoard board, MCBMiniConstants.Channel channel, MCBMiniConstants.Command command, int pot_value) {
                                MCBMiniMotor.this.putValue("pot_value", pot_value);
                            }
                        });
    }

}
