/*
 * Models one block of a Blockly-style program as a command kind plus an optional string argument.
 * The nested enum pairs each kind with its block identifier string, and findCommand maps an
 * identifier back to its kind. triggers groups the event kinds that begin a script, including the
 * stop trigger. Two commands are equal when their kinds are the same and their arguments are both
 * null or equal strings.
 */
package prg.content.soro.alpha;

import java.util.Objects;

public class BlocklyCommand {
	private BLOCKLY_COMMANDS command;
	/**
	 * Null until setArg is called, since the constructor takes only the kind.
	 */
	private String arg;
	
	public static enum BLOCKLY_COMMANDS {
		TRIGGER_START ("event_whenflagclicked"),
		TRIGGER_TILT ("wedo_whentilt"),
		TRIGGER_SEE ("wedo_whendistanceclose"),
		TRIGGER_HEAR ("event_whenheard"),
		TRIGGER_TOUCH ("event_whentouched"),
		TRIGGER_LIGHT ("event_whenlight"),
		TRIGGER_STOP ("event_whenstopclicked"),
		WEDO_SETCOLOR ("wedo_setcolor"),
		MALLE_SETCOLOR ("malle_setcolor"),
		WEDO_MOTOR1C ("wedo_motor1clockwise"),
		WEDO_MOTOR1CC ("wedo_motor1counterclockwise"),
		WEDO_MOTOR1STOP ("wedo_motor1stop"),
		WEDO_MOTOR2C ("wedo_motor2clockwise"),
		WEDO_MOTOR2CC ("wedo_motor2counterclockwise"),
		WEDO_MOTOR2STOP ("wedo_motor2stop"),
		WEDO_PIEZO ("wedo_piezo"),
		MALLE_FART ("malle_fart"),
		MALLE_HAPPYWIGGLE ("malle_happywiggle"),
		MALLE_YAWN ("malle_yawn"),
		MALLE_EXCITED ("malle_excited"),
		MALLE_DANCEBINGO ("malle_dancebingo"),
		MALLE_IDLE ("malle_idlestill"),
		MALLE_NOD ("malle_nod"),
		MALLE_NO ("malle_no"),
		MALLE_SCARED ("malle_scared"),
		MALLE_SLEEP ("malle_posesleepingsnore"),
		MALLE_SAD ("malle_sad"),
		MALLE_INTERESTED ("malle_interested"),
		MALLE_HI ("malle_hi"),
		MALLE_BYE ("malle_bye"),
		STOP ("control_stop"),
		REPEAT_FOREVER ("control_forever"),
		REPEAT_FOR ("control_repeat"),
		END_REPEAT_FOR ("end_control_repeat"),
		END_REPEAT_FOREVER ("end_control_forever"),
		WAIT ("control_wait"),
		PARALLEL ("control_sametime"),
		END_PARALLEL ("end_control_sametime");
		
		
		private final String name;
		private BLOCKLY_COMMANDS(String name) {
			this.name = name;
		}
		public String getName() {
			// toString on a String returns that same string, so this yields the stored identifier.
			return this.name.toString();
		}
	};
	
	public BlocklyCommand (BLOCKLY_COMMANDS command) {
		this.command = command;
	}

	public BLOCKLY_COMMANDS getCommand() {
		return command;
	}

	public String getArg() {
		return arg;
	}

	public void setArg(String arg) {
		this.arg = arg;
	}
	
	@Override
	public boolean equals(Object o){
		if (o instanceof BlocklyCommand) {
			BlocklyCommand other = (BlocklyCommand) o;
			if (other.getCommand() == this.command && Objects.equals(other.getArg(), this.arg))
				return true;
			else
				return false;
		}
		else
			return false;
	}
	
	/**
	 * Linear, case-sensitive exact match over all kinds: findCommand("control_wait") gives WAIT,
	 * and an unknown identifier gives null, which callers must check for. Identifiers must stay
	 * unique because the first match wins.
	 */
	public static BLOCKLY_COMMANDS findCommand (String blocklyName) {
		for (BLOCKLY_COMMANDS command: BlocklyCommand.BLOCKLY_COMMANDS.values()) {
			if (command.getName().equals(blocklyName))
				return command;
		}
		return null;
	}
	
	/**
	 * Lists every TRIGGER_ kind in the enum; a new trigger kind also has to be added here to
	 * appear in this list.
	 */
	public static BLOCKLY_COMMANDS[] triggers = {BLOCKLY_COMMANDS.TRIGGER_SEE, BLOCKLY_COMMANDS.TRIGGER_START,
		BLOCKLY_COMMANDS.TRIGGER_TILT, BLOCKLY_COMMANDS.TRIGGER_TOUCH, BLOCKLY_COMMANDS.TRIGGER_HEAR,
		BLOCKLY_COMMANDS.TRIGGER_LIGHT, BLOCKLY_COMMANDS.TRIGGER_STOP};
	
}
