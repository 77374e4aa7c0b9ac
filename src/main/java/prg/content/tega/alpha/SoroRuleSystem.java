/*
 * Runs rule programs that arrive as space-separated command strings: addRule stores a command list
 * under its trigger name, triggerRule queues every list stored for a trigger, and executeRule
 * queues a list directly. parseCommands expands REPEAT_FOR blocks in place and sends
 * REPEAT_FOREVER bodies to a cycling queue, and other commands to a run-once queue. The launcher
 * calls update(), which alternates between the two queues and hands one command at a time to the
 * motor or WeDo system. A command runs only when robotReady() finds the body animation at rest, no
 * sound playing and any wait over. TRIGGER_STOP, which deleteRule and deleteAllRules also raise,
 * empties both queues and resets the hardware.
 */
package prg.content.tega.alpha;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import prg.content.soro.alpha.BlocklyCommand;
import prg.content.soro.alpha.SoroMotorSystem;
import prg.content.soro.alpha.wedo.SoroWedoSystem;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;

/**
 * Shared state: rules is written by addRule, deleteRule and deleteAllRules and read by
 * triggerRule. anims, repeatAnims and repeatAnimsIdx are filled by parseCommands, drained by
 * update() and emptied by TRIGGER_STOP. delay and startTime are set by executeCommand and read by
 * robotReady.
 */
public class SoroRuleSystem implements iUpdateable {

	// interface stuff
	SoroMotorSystem robot;
        SoroWedoSystem wedo;
	// central data structure to hold rules uploaded from Blockly
	HashMap<BlocklyCommand.BLOCKLY_COMMANDS, ArrayList<ArrayList<BlocklyCommand>>> rules;
	// execution queues
	ArrayList<BlocklyCommand> anims;
        /**
         * update() cycles through these without removing them, so they keep replaying until a
         * TRIGGER_STOP clears the list.
         */
        ArrayList<BlocklyCommand> repeatAnims;
        /**
         * Position of the next repeatAnims command; it wraps to 0 after the last one and is reset
         * to 0 when the list is cleared.
         */
        int repeatAnimsIdx;
        // testing
        boolean toggle;
        // wait timer: delay in milliseconds counted from startTime
        Integer delay;
        long startTime;
        String TAG = "SoroRuleSystem";
	
	/**
	 * Construct a new SoroRuleSystem, with all the necessary pieces needed.
	 * 
	 * @param robot
	 * @param wedo
	 */
        public SoroRuleSystem(SoroMotorSystem robot, SoroWedoSystem wedo) {
		// register
		Launcher.getLauncher().registerUpdateable(this);
                // establish data structures
                this.rules = new HashMap<BlocklyCommand.BLOCKLY_COMMANDS, ArrayList<ArrayList<BlocklyCommand>>>();
                // Run-once FIFO: update() executes index 0 and then removes it.
                this.anims = new ArrayList<BlocklyCommand>();
                this.repeatAnims = new ArrayList<BlocklyCommand>();
                this.repeatAnimsIdx = 0;
                // With startTime and delay both 0, the wait check in robotReady passes until a
                // WAIT or MALLE_SLEEP command sets them.
                this.startTime = 0L;
                this.delay = 0;
                // store a reference to what will be controlled
                this.robot = robot;
                this.wedo = wedo;
	}
	
	/**
	 * Triggers a set of rules
	 * 
	 * @param rule
	 */
	public void triggerRule(BlocklyCommand.BLOCKLY_COMMANDS rule) {
            Log.d(TAG, "in trigger rule " + rule.getName());
            // Trigger StOP is a special case
            if (rule.equals(BlocklyCommand.BLOCKLY_COMMANDS.TRIGGER_STOP)) {
                // clear execution queue
                this.repeatAnimsIdx = 0;
                // Resetting the index together with clearing the list keeps it from pointing past
                // the end of repeatAnims when new repeat commands are queued later.
                this.anims.clear();
                this.repeatAnims.clear();
                this.robot.resetBodyCTPose();
                this.wedo.stopAll();
            }
            // If the trigger has no stored rules, or the robot is busy, nothing is queued: the
            // trigger is dropped, not deferred, and the labelled break just skips to the end.
            // Rules stored under TRIGGER_STOP itself run here, after the queues were cleared.
            small:
            if (this.rules.containsKey(rule)) {
                if (this.robotReady()) {
                    Log.d(TAG, "rules contain this trigger");
                    // get reference to all corresponding rules
                    ArrayList<ArrayList<BlocklyCommand>> matching_rules = this.rules.get(rule);
                    // parse them and start executing or adding to execution queue
                    for (ArrayList<BlocklyCommand> matching_rule : matching_rules) {
                        // Each stored rule is parsed with repeat=false in storage order, so
                        // several rules for one trigger run one after another in anims; their
                        // REPEAT_FOREVER bodies all go into the same cycling list.
                        this.parseCommands(matching_rule, false);
                    }
            } else {
                break small;
            }
            }
        }
        /**
         * Same layout as addRule: the trigger name, then command tokens. For example, "t a b"
         * removes every rule stored for t whose commands equal [a, b] in order. A TRIGGER_STOP
         * follows whether or not anything matched.
         */
        public void deleteRule(String message) {
            Log.d(TAG, "delete rule " + message);
            String[] rule = message.split(" ");
            // parse and stick into arraylist
            ArrayList<BlocklyCommand> commands = new ArrayList<BlocklyCommand>();
            // create command objects and move to new arraylist
            for (int i = 1; i < rule.length; i++) {
                commands.add(this.convertToCommand(rule[i]));
            }
            // run through key set and delete rule
            deleteRule:
            if (this.rules.containsKey(BlocklyCommand.findCommand(rule[0]))) {
                ArrayList<ArrayList<BlocklyCommand>> possibleMatches = this.rules.get(BlocklyCommand.findCommand(rule[0]));
                Iterator<ArrayList<BlocklyCommand>> matchIterator = possibleMatches.iterator();
                while (matchIterator.hasNext()) {
                    ArrayList<BlocklyCommand> possibleMatch = matchIterator.next();
                    // Lists of different length cannot match, so only equal-size lists are
                    // compared element by element.
                    if (commands.size() == possibleMatch.size()) {
                        // make sure all commands are identical
                        boolean match = true;
                        for (int i = 0; i < commands.size(); i++) {
                            // use the & operator since op combines both sides
                            match &= possibleMatch.get(i).equals(commands.get(i));
                        }

                        // Removing through the iterator lets the loop keep walking the same list,
                        // so every identical copy left by repeated addRule calls is removed, not
                        // just the first.
                        if (match) {
                            Log.d(TAG, "we have a match");
                            // if found, delete!
                            matchIterator.remove();
                        }
                    }
                }
            } else {
                break deleteRule;
            }
            this.triggerRule(BlocklyCommand.BLOCKLY_COMMANDS.TRIGGER_STOP);
	}
	
	/**
	 * Empties every trigger's rules and then stops, so nothing stays stored or queued.
	 */
	public void deleteAllRules() {
            Log.d(TAG, "delete all rules");
            // delete all entries in rules map
            this.rules.clear();
            this.triggerRule(BlocklyCommand.BLOCKLY_COMMANDS.TRIGGER_STOP);
	}
        
        /**
         * Unlike addRule, every token, including the first, is a command; there is no trigger
         * name. The list is queued at once without checking robotReady, but update() still waits
         * for readiness before running each command.
         */
        public void executeRule(String rule) {
            // parse and stick into arraylist
            String[] ruleList = rule.split(" ");
            ArrayList<BlocklyCommand> commands = new ArrayList<BlocklyCommand>();
            // create command objects and move to new arraylist
            for (String strCommand : ruleList) {
                commands.add(this.convertToCommand(strCommand));
            }
            // parse and execute/store in execution queue
            this.parseCommands(commands, false);
        }
	
	/**
	 * Uploads rules from Blockly
	 * 
	 * @param message
	 */
        public void addRule(String message) {
            Log.d(TAG, "add rule " +message);
            // parse and stick into arraylist
            String[] rule = message.split(" ");
            ArrayList<BlocklyCommand> commands = new ArrayList<BlocklyCommand>();
            // conver the name of the command to an actual blocklycommand
            for (int i = 1; i < rule.length; i++) {
                Log.d(TAG, "add command " + rule[i]);
                commands.add(this.convertToCommand(rule[i]));
            }
            // check if rule is already in it
            BlocklyCommand.BLOCKLY_COMMANDS trigger = BlocklyCommand.findCommand(rule[0]);
            // A trigger not yet in the map is accepted only if it appears in
            // BlocklyCommand.triggers; otherwise the rule is dropped without notice. A trigger
            // already present gets the new list appended, so adding the same rule twice stores it
            // twice.
            if (!this.rules.containsKey(trigger)) {
                // we doesn't exist, add it for this first time
                addrule:
                for (BlocklyCommand.BLOCKLY_COMMANDS possibleTrigger : BlocklyCommand.triggers) {
                    if (possibleTrigger.equals(trigger)) {
                        Log.d(TAG, "adding a new trigger to rules map " + rule[0]);
                        // create new arraylist and add all rules to it
                        ArrayList<ArrayList<BlocklyCommand>> l = new ArrayList<ArrayList<BlocklyCommand>>();
                        l.add(commands);
                        this.rules.put(trigger, l);
                        // you're done! 
                        break addrule;
                    }
                }
            } else {
            // retrieve existing entry
            ArrayList<ArrayList<BlocklyCommand>> l = this.rules.get(trigger);
            // add rule
            l.add(commands);
            }
        }
        
        /**
         * Splits one token into a command name and an argument. A token that starts with one of
         * the listed prefixes must carry an underscore and an argument, because the argument is
         * cut at the prefix length plus one. Any other token is used whole as the name with an
         * empty argument. For example, "control_wait_3" gives name "control_wait" and argument
         * "3".
         */
        private BlocklyCommand convertToCommand(String message) {
            String strCommand;
            String arg = "";
            if (message.startsWith("wedo_whentilt")) {
                strCommand = "wedo_whentilt";
                arg = message.substring("wedo_whentilt_".length());
            } else if (message.startsWith("wedo_setcolor")) {
                strCommand = "wedo_setcolor";
                arg = message.substring("wedo_setcolor_".length());
            } else if (message.startsWith("malle_setcolor")) {
                strCommand = "malle_setcolor";
                arg = message.substring("malle_setcolor_".length());
            } else if (message.startsWith("wedo_motorclockwise")) {
                // Motor tokens move the argument into the name: "wedo_motorclockwise_1" gives
                // "wedo_motor1clockwise". The argument "1" is also kept on the command.
                arg = message.substring("wedo_motorclockwise_".length());
                strCommand = "wedo_motor" + arg + "clockwise";
            } else if (message.startsWith("wedo_motorcounterclockwise")) {
                arg = message.substring("wedo_motorcounterclockwise_".length());
                strCommand = "wedo_motor" + arg + "counterclockwise";
            } else if (message.startsWith("wedo_motorstop")) {
                arg = message.substring("wedo_motorstop_".length());
                strCommand = "wedo_motor" + arg + "stop";
            } else if (message.startsWith("control_repeat")) {
                strCommand = "control_repeat";
                arg = message.substring("control_repeat_".length());
            } else if (message.startsWith("control_wait")) {
                strCommand = "control_wait";
                arg = message.substring("control_wait_".length());
            } else if (message.startsWith("wedo_piezo")) {
                strCommand = "wedo_piezo";
                arg = message.substring("wedo_piezo_".length());
            } else {
                strCommand = message;
            }
            BlocklyCommand.BLOCKLY_COMMANDS command = BlocklyCommand.findCommand(strCommand);
            BlocklyCommand result = new BlocklyCommand(command);
            result.setArg(arg);
            return result;
        }
	
	/**
	 * Hands one command to the hardware. Only update() calls this, for at most one command per
	 * queue per call. Commands with no case here are ignored.
	 */
	private void executeCommand(BlocklyCommand command) {
            Log.d(TAG, "execute command " + command.getCommand().getName());
            switch (command.getCommand()) {
		case WEDO_SETCOLOR:
                    this.wedo.setRGBLight(command.getArg());
                    break;
		// Motor 1 is index 0 and motor 2 is index 1; the boolean is true for the counterclockwise
		// cases and false for clockwise.
		case WEDO_MOTOR1C:
                    this.wedo.turnMotor(false, 0);
                    break;
		case WEDO_MOTOR1CC:
                    this.wedo.turnMotor(true, 0);
                    break;
		case WEDO_MOTOR1STOP:
                    this.wedo.driftMotor(0);
                    break;
		case WEDO_MOTOR2C:
                    this.wedo.turnMotor(false, 1);
                    break;
		case WEDO_MOTOR2CC:
                    this.wedo.turnMotor(true, 1);
                    break;
		case WEDO_MOTOR2STOP:
                    this.wedo.driftMotor(1);
                    break;
                // parseInt throws NumberFormatException for a non-numeric argument.
                case WEDO_PIEZO:
                    Integer freq = Integer.parseInt(command.getArg());
                    this.wedo.playPiezo(freq);
                    break;
                case MALLE_FART:
                    this.robot.setBodyCTTarget("FART");
                    break;
                case MALLE_HAPPYWIGGLE:
                    this.robot.setBodyCTTarget("HAPPY_WIGGLE");
                    break;
                case MALLE_YAWN:
                    this.robot.setBodyCTTarget("YAWN");
                    break;
                case MALLE_EXCITED:
                    this.robot.setBodyCTTarget("EXCITED");
                    break;
                case MALLE_DANCEBINGO:
                    this.robot.setBodyCTTarget("DANCE_BINGO");
                    break;
                case MALLE_IDLE:
                    this.robot.setBodyCTTarget("IDLESTILL");
                    break;
                case MALLE_NOD:
                    this.robot.setBodyCTTarget("NOD");
                    break;
                case MALLE_NO:
                    this.robot.setBodyCTTarget("NO");
                    break;
                case MALLE_SCARED:
                    this.robot.setBodyCTTarget("SCARED");
                    break;
                // This pose name begins with "POSE", so robotReady accepts it as a resting target.
                // The fixed 3000 ms delay still holds the next command for at least three seconds
                // after this one starts.
                case MALLE_SLEEP:
                    this.robot.setBodyCTTarget("POSE_SLEEPING_SNORE");
                    this.delay = 3000;
                    this.startTime = System.currentTimeMillis();
                    break;
                case MALLE_SAD:
                    this.robot.setBodyCTTarget("SAD");
                    break;
                case MALLE_INTERESTED:
                    this.robot.setBodyCTTarget("INTERESTED");
                    break;
                case MALLE_HI:
                    this.robot.playSpeech("hi.wav");
                    break;
                case MALLE_BYE:
                    this.robot.playSpeech("seeyou.wav");
                    break;
                // The argument is in seconds: "3" gives a delay of 3000 ms, counted from now and
                // checked in robotReady.
                case WAIT:
                    this.delay = Integer.parseInt(command.getArg())*1000;
                    this.startTime = System.currentTimeMillis();
                    break;
                default:
                    break;
		}
	}
	
	/**
	 * Walks a command list, expanding control blocks and appending other commands to anims, or to
	 * repeatAnims when repeat is true. Sub-lists passed to the recursive calls are views of the
	 * caller's list, and nothing is removed from them.
	 */
	private void parseCommands(List<BlocklyCommand> commands, boolean repeat) {
            // parse all the commands and add them to the correct processing list
            Log.d(TAG, "in parseCommands size: " + commands.size());
            for (int idx = 0; idx < commands.size(); idx++) {
                BlocklyCommand command = commands.get(idx);
                switch (command.getCommand()) {
                    case REPEAT_FOREVER:
                        // Takes the body up to the first END_REPEAT_FOREVER after this block,
                        // without counting nesting, and parses it in repeat mode. idx is left on
                        // the end marker, and the loop then steps past it. If no end marker
                        // follows, get(++idx) throws IndexOutOfBoundsException.
                        int start = idx;
                        // fast forward to end repeat
                        while (command.getCommand() != BlocklyCommand.BLOCKLY_COMMANDS.END_REPEAT_FOREVER)
                            command = commands.get(++idx);
                        // set to repeat mode
                        this.parseCommands(commands.subList(start+1, idx), true);
                        break;
                    // Finds the matching END_REPEAT_FOR, counting nested REPEAT_FOR blocks, then
                    // parses the body numRepeats times, which copies it into the queue. Example:
                    // for [REPEAT_FOR(2), A, END_REPEAT_FOR, B] at idx 0, the scan reads A (i
                    // becomes 2), then the end marker (loopCount 0, i becomes 3). It parses [A,
                    // END_REPEAT_FOR] twice to queue A, A, sets idx to 2, and the loop moves on to
                    // B.
                    case REPEAT_FOR:
                        // get number of repeats
                        Integer numRepeats = Integer.parseInt(command.getArg());
                        Log.d(TAG, "in repeat for " + numRepeats.toString());
                        
                        // find to end repeat
                        int i = idx+1;
                        // Counts the REPEAT_FOR blocks still open, starting at 1 for this one.
                        int loopCount = 1;
                        // Starting from this block's own command makes the first check true, so
                        // the scan runs at least once; i ends one past the matching
                        // END_REPEAT_FOR.
                        BlocklyCommand.BLOCKLY_COMMANDS iCommand = commands.get(idx).getCommand();
                        while((iCommand != BlocklyCommand.BLOCKLY_COMMANDS.END_REPEAT_FOR) || (loopCount != 0)) {
                            iCommand = commands.get(i).getCommand();
                            Log.d(TAG, "\tiCommand: " + iCommand.getName());
                            if (iCommand == BlocklyCommand.BLOCKLY_COMMANDS.REPEAT_FOR) {
                                loopCount++;
                            } else if (iCommand == BlocklyCommand.BLOCKLY_COMMANDS.END_REPEAT_FOR) {
                                Log.d(TAG, "\tfound end repeat");
                                loopCount--;
                            }
                            i++;
                        }
                        // set to repeat mode
                        Log.d(TAG, "end repeat at index " + i);
                        // repeat is passed through, so a REPEAT_FOR inside a REPEAT_FOREVER body
                        // adds its copies to repeatAnims. A count of zero or less queues nothing.
                        for (int j = 0; j < numRepeats; j++)
                            this.parseCommands(commands.subList(idx+1, i), repeat);
                        // fast forward to end repeat
                        idx = i - 1;
                        break;
                    // End markers land here when they are part of a body passed back in, as with
                    // REPEAT_FOR bodies, or when they have no opening block.
                    case END_REPEAT_FOR:
                    case END_REPEAT_FOREVER:
                        // Do Nothing... Everything is taken care of in START_REPEAT FOR and START REPEAT FOREVER for now
                        Log.d(TAG, "do nothing " + command.getCommand().getName());
                        break;
                    // Clears both queues, including commands appended earlier in this same parse;
                    // commands after STOP in the list are still queued.
                    case STOP:
                        Log.d(TAG, "parseCommands stop " + command.getCommand().getName());
                        this.triggerRule(BlocklyCommand.BLOCKLY_COMMANDS.TRIGGER_STOP);
                        break;
                    default:
                        // Add to one of the execution lists
                       
                        // REPEAT
                        if(repeat) {
                            this.repeatAnims.add(command);
                            Log.d(TAG, "repeatAnims add command " + command.getCommand().getName());
                        }
                        // NOT REPEAT
                        else {
                            this.anims.add(command);
                            Log.d(TAG, "anims add command " + command.getCommand().getName());
                        }
                        break;
                }
            }
	}
	
	/**
	 * The gate for both triggerRule and update(). The body animation target must be IDLESTILL or a
	 * name starting with "POSE", and the actual animation must equal that target. No sound may be
	 * playing, and at least delay ms must have passed since startTime.
	 */
	private boolean robotReady() {
            // check if Malle is done and ready to execute new command
            boolean animDone = "IDLESTILL".equals(robot.getBodyAnimTargetStatus()) || robot.getBodyAnimTargetStatus().startsWith("POSE");
            animDone &= robot.getBodyAnimTargetStatus().equals(robot.getBodyAnimActualStatus());
            animDone &= !robot.getSoundPlayerStatus();
            // check wait timer
            boolean waitDone = (System.currentTimeMillis() - this.startTime) >= this.delay;
            // return AND
            if (animDone && waitDone) {
                return true;
            } else {
                return false;
            }
	}
	
	/**
	 * Each call flips toggle, so the run-once queue is served on one call and the repeating queue
	 * on the next. Each queue runs at most one command every two calls, and only when robotReady
	 * allows it.
	 */
	public void update() {
            // testing: use to stop interference
            this.toggle = !this.toggle;
            
            // Run Once
            if (this.toggle && !this.anims.isEmpty())
                if (this.robotReady()) {
                    // Commands run in the order they were appended; the head is removed only after
                    // it has been executed.
                    this.executeCommand(this.anims.get(0));
                    this.anims.remove(0);
                }
                
            // Repeat Forever
            if(!this.toggle & !this.repeatAnims.isEmpty())
                if (this.robotReady()) {
                    // The list is never shortened here: the index walks it and wraps. With three
                    // commands it runs 0, 1, 2, 0, ... until a TRIGGER_STOP clears it.
                    this.executeCommand(this.repeatAnims.get(this.repeatAnimsIdx));
                    this.repeatAnimsIdx++;
                    if (this.repeatAnimsIdx == this.repeatAnims.size())
                        this.repeatAnimsIdx = 0;
                }
	}	
}
