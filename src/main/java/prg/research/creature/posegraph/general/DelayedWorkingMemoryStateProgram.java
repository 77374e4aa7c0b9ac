package prg.research.creature.posegraph.general;

import java.util.Iterator;
import java.util.List;

import prg.innards.Key;
import prg.innards.util.log.Log;
import prg.research.creature.posegraph.iPosegraph_keys;
import prg.research.memory.WorkingMemory;

public class DelayedWorkingMemoryStateProgram extends WorkingMemoryStateProgram 
		implements iPosegraph_keys, iPosegraph_keys.Read, iPosegraph_keys.Write {
	
	/**
	 * The program name gets the "delayedprogram:" prefix, and the bare name goes as the second
	 * argument.
	 */
	public DelayedWorkingMemoryStateProgram(String name, List targetKeys, List currentKeys, List startValues, List endValues, String delayPL) {
		super("delayedprogram:"+ name, name, targetKeys, currentKeys, startValues, endValues, delayPL);
	}
	
	/**
	 * Steps run in the order added. The Goto offsets below count two SetState steps plus one step
	 * per target key, so adding a step before them shifts every offset.
	 */
	public void init(final String fpl, final List targetKeys, final List currentKeys, final List startValues, final List endValues, final String delayPL) {
		add(new SetState(MOTOR_ACTUAL, fpl));
		add(new SetState(MOTOR_ACTION_STATUS, MOTOR_ACTION_STATUS_STARTED));
		
		// run the delay animation (delayPL) first, unless the current value is already at the start value.
		int loopStart = 2;
		if (targetKeys != null && startValues != null && currentKeys != null) {
			loopStart = targetKeys.size() + 6;
			Iterator tKeyIter = targetKeys.iterator();
			Iterator valueIter = startValues.iterator();
			while(tKeyIter.hasNext()) {
				add(new SetParentState(((Key) tKeyIter.next()), valueIter.next()));
			}

			add(new SimpleStateProgram.Set(delayPL+"_START"));
			add(new SimpleStateProgram.Wait(delayPL+"_START"));
			add(new SetState(MOTOR_ACTION_RUNNING_ANIMATION, delayPL));
			add(new SimpleStateProgram.IfAndBranch(new SimpleStateProgram.IfPredicate() {
				//true unless the current value is already close enough to the start value.
				public boolean is(SimpleStateProgram ssp) { 
					// Only the first current key and the first start value are compared. The
					// working-memory value must be a Float.
					Key currentKey = (Key)currentKeys.get(0);
					float targetValue = ((Float)startValues.get(0)).floatValue();
					// Within 0.1 of the start value, the delay animation is skipped.
					if (Math.abs(targetValue - ((Float)WorkingMemory.get(currentKey)).floatValue()) < 0.1f) {
						Log.println("...false - no need to wait.");
						return false;
					}
					return true;
				}
			}, new SimpleStateProgram("delayed animation if true block") {
				public void init() {
					//if you don't meet requirements, you wait, as if you executed the entire real program.
					add(new SimpleStateProgram.Set(delayPL+"_END"));
					add(new SimpleStateProgram.Wait(delayPL+"_END"));
					// After the delay animation ends, jumps back to the delay Set step and stops
					// there.
					add(new SimpleStateProgram.GotoAndStop(2 + targetKeys.size()));
				}
			}));
		}
		// this is where we put the actual action!! 
		add(new SimpleStateProgram.Set(fpl +"_START"));
		// wait for start signal.
		add(new SimpleStateProgram.Wait(fpl +"_START"));
		
		add(new SetState(MOTOR_ACTION_RUNNING_ANIMATION, fpl));
		
		// go until the subroutine signals back.
		add(new SimpleStateProgram.Set(fpl +"_END"));
		
		//and wait a pulse
		add(new SimpleStateProgram.Wait(fpl +"_END"));
		
		if (endValues != null && targetKeys != null) { // when returning from the subroutine, set your location to where you actually ended up.
			// endValues is walked alongside targetKeys and needs at least as many entries.
			Iterator keyIter = targetKeys.iterator();
			Iterator valueIter = endValues.iterator();
			while(keyIter.hasNext()) {
				add(new SetParentState(((Key) keyIter.next()), valueIter.next()));
			}
		}
		
		add(new SetState(MOTOR_ACTION_STATUS, MOTOR_ACTION_STATUS_FINISHED));
		
		// Loops back to the steps that start fpl, so the real action repeats without the start
		// values or the delay.
		add(new SimpleStateProgram.Goto(loopStart));
	}
}
