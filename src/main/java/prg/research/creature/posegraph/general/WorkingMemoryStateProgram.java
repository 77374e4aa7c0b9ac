/*
 * Extends the step-by-step state program with steps that write into working memory, and runs a
 * list of registered actions alongside it. Each step does one write, moves the inherited program
 * counter forward and calls the outer execute again, so the following steps can run in the same
 * tick. The outer execute activates every action once, when the counter first reaches the chosen
 * start line. From then on it applies them on every call. Calling start clears that flag, so the
 * next run activates the actions again.
 */
package prg.research.creature.posegraph.general;

import java.util.ArrayList;
import java.util.List;

import prg.innards.Key;
import prg.innards.util.log.Log;
import prg.research.creature.action.iAction;
import prg.research.memory.WorkingMemory;

public class WorkingMemoryStateProgram extends SimpleStateProgram {
	

	public WorkingMemoryStateProgram(String name) {
		super(name);
	}

	public WorkingMemoryStateProgram(String name, String fpl, List targetKeys, List currentKeys,
			List startValues, List endValues, String delayPL) {

		super(name,fpl,targetKeys,currentKeys,startValues,endValues,delayPL);
	}

	
	
	/**
	 * Steps one key through two values: null becomes defa, defa becomes other, and other becomes
	 * defa again. For example, with "on"/"off" the values go null, "on", "off", "on". Any other
	 * value is left as it is.
	 */
	public class ToggleState implements SimpleStateProgram.ProgramElement{
		Key key;
		String defa;
		String other;
		
		public ToggleState(Key key, String defa, String other){
			this.key = key;
			this.defa = defa;
			this.other = other;
		}

	
		public void execute(float currentTime) {
			Object current = WorkingMemory.get(key, null);
			if(current==null){
				WorkingMemory.set(key, defa);
				
			}else if(current.equals(defa)){
				WorkingMemory.set(key, other);
				
			}else if (current.equals(other)){
				WorkingMemory.set(key, defa);
			}
			// The counter must move before the re-entrant call, or the same step would be picked
			// again. Each re-entrant call also runs the action block, so started actions can be
			// applied several times in one outer call.
			programCounter++;
			WorkingMemoryStateProgram.this.execute(currentTime);
		}
		
	}



	public class SetState implements SimpleStateProgram.ProgramElement{
		Key key;
		Object state;
		
		public SetState(Key key, Object state){
			this.key = key;
			this.state = state;
		}
		
		
		public void execute(float currentTime) {
			WorkingMemory.set(key,state);
			programCounter++;
			WorkingMemoryStateProgram.this.execute(currentTime);
		}
		
	}
	
	/**
	 * Writes through WorkingMemory.propagate, while PropagateState below writes dataKey into the
	 * parent context looked up under contextKey.
	 */
	public class SetParentState implements SimpleStateProgram.ProgramElement{
		Key key; 
		Object state;

		public SetParentState(Key key, Object state){

			Log.println("creating propagate step "+key+" to "+state);
			this.key = key;
			this.state = state;
		}

		/* (non-Javadoc) @see prg.research.creature.posegraph.general.SimpleStateProgram.ProgramElement#execute(float) */
		public void execute(float currentTime) {
			WorkingMemory.propagate(key, state);
			programCounter++;
			WorkingMemoryStateProgram.this.execute(currentTime);
		}
		}
	
	
	
	public class PropagateState implements SimpleStateProgram.ProgramElement{
		Key dataKey;
		Key contextKey;
		Object state;

		public PropagateState(Key contextKey,Key dataKey, Object state){
			this.dataKey = dataKey;
			this.contextKey = contextKey;
			this.state = state;
		}

		/* (non-Javadoc) @see prg.research.creature.posegraph.general.SimpleStateProgram.ProgramElement#execute(float) */
		public void execute(float currentTime) {
			WorkingMemory.parentContext(contextKey).set(dataKey, state);
			programCounter++;
			WorkingMemoryStateProgram.this.execute(currentTime);
		}
		}
	
	
	/**
	 * Holds iAction objects, which are cast back in execute, so only actions should be added.
	 */
	List actions = new ArrayList();

	public void addAction(iAction action){
		actions.add(action);
	}
	
	/**
	 * The default of 0 means the actions start on the very first execute after start.
	 */
	int startActionsAt = 0;
	
	boolean hasStartedActions = false;
	
	public void startActionsOnLine(int line){
		startActionsAt = line;
	}
	
	/**
	 * starts the program and resets the flag so that the registered actions
	 * are activated again once the start line is reached.
	 * 
	 * @see prg.research.creature.posegraph.general.SimpleStateProgram#start(float)
	 */
	public void start (float currentTime){
		super.start(currentTime);
		hasStartedActions = false;
	}
	
	/**
	 * Main program execution routine.
	 */
	public Object execute(float currentTime){
		Object ret = super.execute(currentTime);
		// The flag makes activation happen only once per run. The counter is read after
		// super.execute, so it reflects the steps that call has already run.
		if(!hasStartedActions && programCounter>=startActionsAt){
			for(int i = 0; i < actions.size(); i++){
				((iAction)actions.get(i)).activate();
			}
			hasStartedActions = true;
		}
		if(hasStartedActions)
			for(int i = 0; i < actions.size(); i++){
				((iAction)actions.get(i)).apply();
			}
		return ret;
	}
	
	public void stop(float currentTime){
		super.stop(currentTime);
	}

}
