package prg.research.creature.posegraph.general;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import prg.innards.Key;
import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.debug.ANSIColorUtils;
import prg.innards.iClock_Keys;
import prg.innards.namespace.context.ContextTree;
import prg.innards.util.Generics.Pair;
import prg.innards.util.log.Log;
import prg.research.creature.posegraph.base.Graph;
import prg.research.creature.posegraph.base.Graph.BaseNode;
import prg.research.creature.posegraph.base.Graph.Node;
import prg.research.creature.posegraph.base.Metric;
import prg.research.creature.posegraph.base.MotorProgram;
import prg.research.creature.posegraph.base.Route;
import prg.research.creature.posegraph.base.iGraph;
import prg.research.creature.posegraph.iPosegraph;
import prg.research.creature.posegraph.iPosegraph_keys;
import prg.research.memory.WorkingMemory;

/**
 * Runs a stack of motor programs. Each program's answer is looked up into the program above it,
 * and the stack is complete only when its top entry is a Route.
 */
public class BaseMotorSystem extends AbstractMotorSystem implements iUpdateable {

	private static final long serialVersionUID = -4920790987859727325L;

	public static PrintStream debugOut = System.out;
	
	public static final String MOTOR_ACTION_RUNNING_ANIMATION = "MOTOR_ACTION_RUNNING_ANIMATION";

	Key updateInside;
	
	static {
		// If opening the file fails, debugOut stays System.out.
		if (InnardsDefaults.getProperty("Search.out", null) != null) {
			try {
				debugOut = new PrintStream(new FileOutputStream(new File(InnardsDefaults.getProperty("Search.out"))));
			} catch (FileNotFoundException fnf) {
			}
		} else { //make a sinkPS.
			try {
					debugOut = new PrintStream(new FileOutputStream(new File("/dev/null")));
			} catch (FileNotFoundException fnf) {
			}
		}
	}
	
	public BaseMotorSystem() {
		super();
	}
	
	/**
	 * put a key here, and it'll start a write block when entering update, and end the write block when leaving update. 
	 * NOTE : this should only be used if this object is a primary motor system.
	 * @param updateInside may be null, in which case no write block is used.
	 */
	public BaseMotorSystem(Key updateInside) {
		super();
		this.updateInside = updateInside;
	}

	public class ProgramExecutionInfo implements Serializable{
		private static final long serialVersionUID = -7433712626637821232L;
		public MotorProgram program;
		public boolean hasBeenStopped = false;
		public Object answerLastTime;
		public boolean endOfStack = false;
		
		public String toString() {
			String ret = "execution info.\n program: "+program;
			ret += "\n answer last time: "+answerLastTime;
			return ret;
		}
	}
	
	iGraph motorGraph;
	@Override
	public void completeInstallation(iGraph withGraph) {
		this.motorGraph = withGraph;
	}
	
	/**
	 * Each update opens its own write block when updateInside is set, and closes it again before
	 * any retry.
	 */
	public void update() {
		if (updateInside != null) WorkingMemory.begin(updateInside);
		float time = ContextTree.getFloat(iClock_Keys.Write.TIME_KEY);
		// update bookkeeping.
		resolve(time);
		//update currentLocation.
		currentLocation = new Stack<>();
		
		//walk down the stack, collecting each program's last answer.
		ProgramExecutionInfo next = null;
		boolean allGood = true;
		for(int i = 0; i < currentExecutionStack.size(); i++){
			next = currentExecutionStack.get(i);
			currentLocation.push(next.answerLastTime);
			// The pass counts as good only when the top entry is a Route. Anything else means a
			// lookup left the stack unfinished.
			if ((i == (currentExecutionStack.size() - 1)) && (!(next.program instanceof Route))) allGood = false;
		} 
		if (!allGood) {
			Log.println(ANSIColorUtils.red(" --- \"not good\" in BaseMotorSystem, though it's probably just fine --- "));
			notAllGoodCounter++;
			
			// This trips only with assertions enabled and only after more than 25 consecutive bad
			// passes. Without assertions, update keeps recursing.
			if (notAllGoodCounter > 25) assert false : "tried and failed to return from update. current program is <"+next.program+">";
		}
		
		//get rid of finished programs.
		removeFinishedPrograms(time);
		// The block is closed before recursing so the nested update can open a fresh block instead
		// of nesting one.
		if (updateInside != null) WorkingMemory.end(updateInside);
		if (!allGood) update();
		// This is reached only after a good pass has returned, so the counter counts consecutive
		// failures only.
		notAllGoodCounter = 0;
		Node currentNode = getCurrentNode();
		WorkingMemory.set(iPosegraph_keys.Write.MOTOR_NODE, currentNode);
		WorkingMemory.set(iPosegraph_keys.Write.MOTOR_NODE_LABEL, (currentNode instanceof BaseNode) ? ((BaseNode)currentNode).getLabel() : "UNKNOWN");
	}
		
	/**
	 * return the stack of locations. Use peek() to get the top one.
	 */
	public Stack<Object> getCurrentLocationStack() {
		return currentLocation;
	}
	
	public Object getTopOfLocationStack() {
		return currentLocation.peek();
	}
	
	protected Stack<Object> currentLocation = new Stack<>();
	protected Vector<ProgramExecutionInfo> currentExecutionStack = new Vector<>();
	protected HashMap<MotorProgram, Integer> executionInfos = new HashMap<>();
	
	/**
	 * Walks the stack from the bottom (index 0) up and executes every program once per update.
	 * When an answer changes at the top, a new program is looked up and pushed. When it changes
	 * lower down, every program above is stopped exactly once and later removed by
	 * removeFinishedPrograms.
	 */
	protected void resolve(float time) {
		boolean tryToStop = false;
		for(int i = 0; i < currentExecutionStack.size(); i++) {
			ProgramExecutionInfo info = currentExecutionStack.get(i);
			if (tryToStop && (!info.hasBeenStopped)) {
				info.program.stop(time);
				info.hasBeenStopped = true;
			}
			
			Object target = info.program.execute(time);
			
			if (!info.endOfStack) {
				boolean targetIsNew = info.program.isResultNew();
				if ((target != null && !target.equals(info.answerLastTime)) || targetIsNew) { //lookup new one.
					assert target != null;
					info.answerLastTime = target; //this is the "to find" -- for the lookup.
					if (i == (currentExecutionStack.size() - 1)) { //if we're at the top, then append.
						ProgramExecutionInfo newInfo = new ProgramExecutionInfo();
						newInfo.program = lookup(time, target);
						// A null answer marks the new entry as not yet executed, so its first
						// answer always counts as changed.
						newInfo.answerLastTime = null;// a flag to show that it is changed.
						if (wasLookupEnd()) {
							newInfo.endOfStack = true;
						}
						newInfo.hasBeenStopped = false;
						currentExecutionStack.add(newInfo);
						info.endOfStack = false;
						// Records the stack index of the new entry for inquireChildTarget. The
						// index is one above the entry that produced it.
						executionInfos.put(newInfo.program, new Integer(i+1));
					} else { //replace next.
						tryToStop = true;
						info.answerLastTime = null;
					}
				}
			} else {
				assert target != null;
				info.answerLastTime = target;
				// Entries after an end-of-stack entry are neither executed nor stopped.
				break; //we know that everything below end of stack is also end of stack. this is true of routes.
			}
		}
	}
	
	protected int notAllGoodCounter = 0;

	
	//walk down from the end and remove the programs that are over,
	//then stop every program that follows an over program.
	public void removeFinishedPrograms(float t) {
		int length = currentExecutionStack.size();
		for(int i = length - 1; i > 0; i--) {
			ProgramExecutionInfo info = currentExecutionStack.get(i);
			if (info.program.isOver(t)) {
				currentExecutionStack.remove(i);
				executionInfos.remove(info.program);
			} else {
				break;
			}
		}
		length = currentExecutionStack.size();
		boolean b = false;
		
		for(int i = 0; i < length; i++) {
			ProgramExecutionInfo info = currentExecutionStack.get(i);
			if (b) {
				info.program.stop(t);
				info.hasBeenStopped = true;				
			}
			if (info.program.isOver(t)) {
				b = true;
			}
		}
	}
	
	protected boolean end_of_lookup = false;
	
	protected boolean wasLookupEnd() {
		return end_of_lookup;
	}
		
	/**
	 * it allows an alias to resolve to a string alias, in which case lookup in the alias table.
	 * it also allows lookup for nearest element in a set, using an interpolant route.
	 */
	protected MotorProgram lookup(float t, Object target) {
		Object parameter = target;
		try {
			// Reset on every call so that only a Route result marks the new entry as end of stack.
			end_of_lookup = false; //lookup always resolves immediately to the first endpoint. unless that endpoint is a route.
			if (target instanceof String) {
				target = knownNames.get(target);
				return lookup(t, target);
			} else if (target instanceof Vector) { //XXX hack. if you want warnings, disregard.
				//do a search for every target / startpoint combination. then interpolate.
				double minDist = Double.POSITIVE_INFINITY;
				Vector<Node> targets = (Vector)target;
				Vector result = new Vector<>();
				for(int i = 0; i < targets.size(); i++){ //search for shortest route to the nearest target.
					Metric metric = 
							newMetric("default", new Class[] {getCurrentNode().getClass(), targets.get(i).getClass()});
					Vector found = new Vector();
					motorGraph.searchForRoute(getCurrentNode(), targets.get(i), metric, found);
					double dist = metric.distance(found);
					if (dist < minDist) {
						minDist = dist;
						result = found;
					}
				}
				Route route = 
						newRoute("interpolant", new Class[] {getCurrentNode().getClass(), result.get(0).getClass()});
				route.setContent(result);
				target = route;
			}
			if (target instanceof Node) { //convert to a route.
				 //search.
				Vector result = new Vector();
				Metric metric;
					metric = newMetric("default", new Class[] {getCurrentNode().getClass(), target.getClass()});
				motorGraph.searchForRoute(getCurrentNode(), (Node)target, metric, result);
				Route route;
					route = newRoute("interpolant", new Class[] {getCurrentNode().getClass(), target.getClass()});
				route.setContent(result);
				target = route;
			}
			if (target instanceof MotorProgram) {
				((MotorProgram) target).start(t);
				
				//if I return a route, then I'm end of the line.
				end_of_lookup = target instanceof Route;
				return (MotorProgram)target;
			} else {
				Log.println("Got an unresolvable target: "+target+". Exiting to not break robot!");
				System.err.println(Arrays.toString(Thread.currentThread().getStackTrace()));
				Launcher.getLauncher().shutdown();
				throw new Error("Motor System Can't Find Motor Target "+target);
			} } catch (NullPointerException ex) {
				System.err.println(" exception thrown in lookup from <"+getCurrentNode()+"> ("+parameter+")  "+ex);
				if (parameter != null) Log.println("   (class = "+parameter.getClass().getName()+")");
				throw ex;
			}
		}
	
	protected Map<String,Object> knownNames = new HashMap<>();
	// to quickly reverse look up "knownNames" table.
	protected Map<Object,String> knownNodes = new HashMap<>();
	
	/**
	 * Several names may point to the same object, but each name may be used only once. The reverse
	 * table keeps the name installed last for each object.
	 */
	public void installAlias(String name, Object aliasFor) {
		// always allow multiple names, unless :
		assert !knownNames.containsKey(name) : "tried to alias: "+name+" to: "+aliasFor+" in motorSystem. this alias is already in use";
		knownNames.put(name, aliasFor);
		knownNodes.put(aliasFor, name);
	}
	
	public void uninstallAlias(String name) {
		knownNodes.remove(knownNames.remove(name));
	}
	
	public Object lookupAlias(String name) {
		// "END_OF_STACK" is a reserved name that always answers the current node, even if it was
		// installed as an alias.
		if (name.equals("END_OF_STACK")) {
			return getCurrentNode();
		}
		return knownNames.get(name);
	}
	
	public String findAliasForNode(Object node) {
		return knownNodes.get(node);
	}
	
	/**
	 * This will return an unmodifiable map. 
	 */
	
	public Map<String,Object> getKnownNames() {
		return Collections.unmodifiableMap(knownNames);
	}
	
	/**
	 * also a form of inventive indirection. this motor system's inquireChildTarget is not the same as YOUR inquireChildTarget. 
	 * inventive indirections like this make my brain hurt.
	 */
	public Object inquireChildTarget(MotorProgram me){
		// Returns null for programs not pushed by lookup, which includes the stack head. With a
		// stack of size 4, indices 2 and 3 get the current node, and index 1 gets the answer of
		// entry 2.
		Integer i = executionInfos.get(me);
		if (i == null) return null;
		if (i.intValue() >= (currentExecutionStack.size() - 2)) {
				return getCurrentNode();
		}
		return currentExecutionStack.get(i.intValue() + 1).answerLastTime;
	} 
	
	public List<ProgramExecutionInfo> getExecutionStack() {
		return Collections.unmodifiableList(currentExecutionStack);
	}
	
	
	Node lastKnownGoodCurrentNode = null;
	@Override
	public Node getCurrentNode() {
		Object node = null;
		// Throws EmptyStackException before the first update or setCurrentNode. A Pair location
		// contributes its left element.
		if (currentLocation.peek() instanceof Pair) {
			node = ((Pair)currentLocation.peek()).left;
		} else {
			node = currentLocation.peek();
		}
		if (node instanceof Node) {
			return (lastKnownGoodCurrentNode = (Node) node);
		} else {
			// A non-Node top falls back to the last node seen, which is null if none has been seen
			// yet.
			return lastKnownGoodCurrentNode;
		}
	}
		
	public Graph getGraph() {
		return (Graph) motorGraph;
	}
	
	/**
	 * The head goes in at index 0 and is started at time 0 regardless of the clock. It is not
	 * entered in executionInfos.
	 */
	public void installStackHead(MotorProgram startOn) {
		ProgramExecutionInfo ei = new ProgramExecutionInfo();
		ei.program = startOn;
		ei.hasBeenStopped = false;
		currentExecutionStack.add(0, ei);
		float t = (float)0;
		startOn.start(t);
	}
	
	public void setCurrentNode(double t, Node node) { //XXX this should be called "setCurrentLocation" -- no?
		// t is ignored, and the pushed node lasts only until the next update rebuilds
		// currentLocation.
		currentLocation.push(node);
	}

	public static class MotorPacket implements Serializable {
		
		private static final long serialVersionUID = -2322624955016401887L;
		
		Graph motorGraph;
		/**
		 * aliasesTo and aliasesName are parallel; entry i of one belongs to entry i of the other.
		 */
		Vector aliasesTo = new Vector();
		Vector aliasesName = new Vector();
	}
	
	/**
	 * saves the motor graph.
	 */
	public void save(String filename) {
		MotorPacket mp = new MotorPacket();
		mp.motorGraph = getGraph();
		for(Iterator it = knownNames.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry)it.next();
			// Only aliases for Node targets are saved. Aliases for programs or other objects are
			// dropped.
			if (entry.getValue() instanceof Node) {
				mp.aliasesTo.add(entry.getValue());
				mp.aliasesName.add(entry.getKey());
			}
		}

		ObjectOutputStream oos;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(filename));
			oos = new ObjectOutputStream( 
					new BufferedOutputStream(
							fos, 10000));
			oos.writeObject(mp);
			oos.close();
		} catch (Exception ex) {
			throw new IllegalArgumentException(" exception thrown in MotorGraph serialization "+ex);
		} finally {
			if (fos != null) try { fos.close(); } catch (IOException e) { }
		}
	}
	
	/**
	 * loads the motor graph. when this is called, the current motor graph is trashed.
	 */
	public void load(String filename) {
		ObjectInputStream oos;
		FileInputStream fis = null;
		try {
		 fis = new FileInputStream(new File(filename));
		 oos = new ObjectInputStream(
				new BufferedInputStream( 
						fis, 10000));
			MotorPacket mp = (MotorPacket) oos.readObject();
			oos.close();
			
			// The alias table is not cleared, so a loaded name that already exists trips the
			// assertion in installAlias.
			motorGraph = (iPosegraph) mp.motorGraph;
			for(int i = 0; i < mp.aliasesTo.size(); i++) {
				installAlias((String)mp.aliasesName.get(i), mp.aliasesTo.get(i));
			}
		} catch (Exception ex) {
			throw new IllegalArgumentException(" exception thrown in MotorGraph serialization "+ex);
		} finally {
			if (fis != null) try { fis.close(); } catch (IOException e) { }
		}
	}
	
	public void copyFrom(BaseMotorSystem dummyMotorSystem) {
		motorGraph = dummyMotorSystem.motorGraph;
		// The alias maps are copied so later installs do not reach the other system. The graph
		// itself is shared.
		knownNames = new HashMap(dummyMotorSystem.knownNames);
		knownNodes = new HashMap(dummyMotorSystem.knownNodes);
	}
	
	/**
	 * this should be called when a system becomes active again. it'll reset the running programs, and just try to run the first one again.
	 */
	public void reset() {
		// Needs a non-empty stack. Everything above the head is discarded without being stopped,
		// and the head program is restarted at time 0.
		for(int i = (currentExecutionStack.size() - 1); i >= 1; i--) {
			currentExecutionStack.remove(i);
		}
		executionInfos = new HashMap<>();
		ProgramExecutionInfo stackHead = currentExecutionStack.get(0);
		currentExecutionStack.remove(0);
		installStackHead(stackHead.program);
	}
	
	@Override
	public Object getAlias(Object key) {
		return knownNames.get(key);
	}
}
