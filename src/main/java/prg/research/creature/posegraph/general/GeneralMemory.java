/*
 * Records a timeline of the nodes a motor system visits. Each update reads the clock and asks the
 * system for its current node. When that node is a different object from the last one recorded, it
 * is wrapped in a GeneralDescription and pushed, with its time, onto two parallel circular
 * buffers. Reads take both buffers at the same offset, so storage and times must always be pushed
 * together. duplicate copies the entries within a time window into a new memory of the same
 * capacity.
 */
package prg.research.creature.posegraph.general;

import prg.innards.NamedGroup;
import prg.innards.buffer.CircularFloatBuffer;
import prg.innards.buffer.CircularObjectBuffer;
import prg.innards.iClock_Keys;
import prg.innards.namespace.context.ContextTree;
import prg.research.creature.posegraph.base.Description;
import prg.research.creature.posegraph.base.Graph;
import prg.research.creature.posegraph.base.Graph.BaseNode;
import prg.research.creature.posegraph.base.Graph.Node;
import prg.research.creature.posegraph.base.Memory;
import prg.research.creature.posegraph.base.MotorSystem;

/**
 * maintains a graph, and a list of descriptions.
 */
public class GeneralMemory extends NamedGroup implements Memory {

	//push the new descriptions on the front. 
	protected CircularObjectBuffer storage;
	/**
	 * Parallel to storage: the time at each offset belongs to the description at the same offset.
	 */
	protected CircularFloatBuffer times;
	Graph inside;
	
	
	public GeneralMemory(int storageSize) {
		super("generalmemory");
		storage = new CircularObjectBuffer(storageSize);
		this.times = new CircularFloatBuffer(storageSize);
		inside = new Graph();
	}

	@Override
	public int getNumDescription() {
		return storage.backSize();
	}

	@Override
	public Description getDescription(int i) {
		return (Description) storage.getOffset(i);
	}

	@Override
	public float getDescriptionTime(int i) {
		return times.getOffset(i);
	}
	
	@Override
	public Description getDescriptionAtTime(float currentTime) {
		// Returns the first description, scanning up from offset 0, whose time is strictly below
		// currentTime, and falls back to the highest offset when none qualifies. With times 5, 3,
		// 1 at offsets 0 to 2 and currentTime 3, offset 2 is returned, because 3 is not below 3.
		for(int i = 0; i < times.backSize(); i++) {
			if (times.getOffset(i) < currentTime) {
				return (Description) storage.getOffset(i);
			}
		}
		
		return (Description) storage.getOffset(storage.backSize() - 1);
	}
	
	protected void addDescription(float currentTime, Description desc) {
		times.push(currentTime);
		storage.push(desc);
	}

	MotorSystem system;
	@Override
	public void setMotorSystem(MotorSystem iAmLookingAtThis) {
		this.system = iAmLookingAtThis;
	}
	
	Node lastNode = null;
	@Override
	public void update() {
		float t = ContextTree.getFloat(iClock_Keys.Write.TIME_KEY);
		if (system != null) {
			Node newNode = system.getCurrentNode();
			// This is a reference comparison, so an equal but distinct node still counts as a new
			// visit, and a null node is never recorded.
			if (newNode != null && newNode != lastNode) {
				this.addDescription(t, createDescription(inside, t, newNode));
				lastNode = newNode;
			}
		}
	}

	@Override
	public Memory duplicate(float startTime, float endTime) {
		GeneralMemory mem = new GeneralMemory(storage.getLength());
		
		for(int i = 0; i < storage.backSize(); i++) {
			// Reads from the highest offset down to 0 and pushes in that order, so kept entries
			// keep their relative order in the copy. Both window bounds are inclusive.
			float t = times.getOffset(storage.backSize() - i - 1);
			if (t >= startTime && t <= endTime) {
				mem.storage.push(storage.getOffset(storage.backSize() - i - 1));
				mem.times.push(t);
			}
		}
		return mem;
	}
	
	protected Description createDescription(Graph inside, float t,
			Node node) {
		return new GeneralDescription(inside, t, node);
	}
	
	public static class GeneralDescription extends BaseNode implements Description, Node {

		public float visitedAtTime;
		
		public GeneralDescription(Graph graph, float time, Node node) {
			// Qualified superclass call: the inner BaseNode takes the given graph as its enclosing
			// instance.
			graph.super(node);
			this.visitedAtTime = time;
		}
		
		@Override
		public float getVisitedTime() {
			return visitedAtTime;
		}
		
		//XXX this is awkward. i'd like to work with BaseNode's equality contract, but when my payload is the same, my descriptions are definitely equal.
		@Override
		public boolean equals(Object o) {
			if (o instanceof GeneralDescription) {
				// Two descriptions are equal when they wrap the very same payload object, whatever
				// their visit times. hashCode hashes that payload, so equal descriptions share a
				// hash.
				if (((GeneralDescription)o).getPayload() == getPayload()) return true;
				return false;
			} else {
				return super.equals(o);
			}
		}
		
		@Override
		public int hashCode() {
			if (getPayload() != null) {
				return getPayload().hashCode();
			} else {
				return 0;
			}
		}
		
		public String toString() {
			return "Description at time <" + visitedAtTime + ">";
		}
	}
}
