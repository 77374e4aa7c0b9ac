/*
 * Holds the simulation's physical objects, creatures and updateables, and steps them once per
 * update. Each update advances the clock, updates the input dispatcher, runs every updateable,
 * then applies queued removals and additions. While an update runs, inUpdateFlag makes add and
 * remove queue their work so the updateables vector is not changed while it is being iterated;
 * outside an update they act at once. One object can land in several lists, because addNow and
 * removeNow test each type separately. The static world field refers to the most recently
 * constructed World, and run calls update in an endless loop for use on a thread.
 */
package prg.research;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import prg.innards.Clock;
import prg.innards.Key;
import prg.innards.NamedObject;
import prg.innards.appcore.iUpdateable;
import prg.innards.input.InputDispatcher;
import prg.innards.input.device.MultiInputDevice;
import prg.research.creature.BasicCreature;
import prg.research.creature.PhysicalObject;
import prg.research.creature.iCreature;

public class World extends NamedObject implements iUpdateable, Runnable  {

	private static final long serialVersionUID = 1438590292416371685L;


	/**
	 * One thirtieth of a second, about 0.0333, used as the starting value of TIMESTEP.
	 */
	protected static final float DEFAULT_TIMESTEP = 1.0f / 30.0f;

	/**
	 * Public and mutable, but read only in the constructor, so a change affects the clocks of
	 * Worlds built afterwards.
	 */
	public static float TIMESTEP = DEFAULT_TIMESTEP;

	public static Key VIRTUAL_SENSORY_MULTI_INPUT_DEVICE_DATA_KEY
	= new Key("Virtual Sensory Multi Input Device Data Record");

	public static String VIRTUAL_SENSORY_MULTI_INPUT_DEVICE_NAME
	= "virtual sensory multi input device";

	/**
	 * Created during class initialisation, and each later constructor overwrites it with itself.
	 */
	protected static World world = new World();

	protected Clock clock;

	/**
	 * True only while update runs; add and remove check it to choose between queueing and acting
	 * immediately.
	 */
	private boolean inUpdateFlag = false;

	private Vector<PhysicalObject> physicalObjects = new Vector<>();

	private Vector<iCreature> creatures = new Vector<>();

	private Vector<iUpdateable> updateables = new Vector<>();

	private Vector<Object> removeables = new Vector<>();

	private Vector<Object> addables = new Vector<>();

	private MultiInputDevice virtualSensoryMultiInputDevice
	= new MultiInputDevice(
			VIRTUAL_SENSORY_MULTI_INPUT_DEVICE_NAME,
			VIRTUAL_SENSORY_MULTI_INPUT_DEVICE_DATA_KEY
			);

	public World() {
		super("The World");
		world = this;
		clock = new Clock(0.0f, TIMESTEP);
		// Each World registers its own device instance with the shared dispatcher, so building
		// several Worlds registers several devices.
		InputDispatcher.getInputDispatcher().addInputDevice(virtualSensoryMultiInputDevice);
	}


	/* iUpdateable methods */

	/**
	 * Thread run().
	 */
	@Override
	public void run() {
		// Has no sleep and no exit condition, so the thread calls update repeatedly until the
		// process ends.
		while(true) {
			update();
		}

	}

	@Override
	public void update() { 
		inUpdateFlag = true;
		clock.update();

		InputDispatcher.getInputDispatcher().update();

		Iterator iter = updateables.iterator();
		while(iter.hasNext()) {
			((iUpdateable)iter.next()).update();
		}

		// Runs after the iteration, so objects added or removed by an updateable take effect from
		// the next update.
		addAndRemoveNow();

		inUpdateFlag = false;
	}


	/* 
	 * Methods
	 */
	public static World getWorld() {
		return world;
	}

	public Iterator<PhysicalObject> getPhysicalObjectsIterator() {
		// The iterator comes from a read-only view, so calling remove on it throws
		// UnsupportedOperationException.
		return Collections.unmodifiableList(physicalObjects).iterator();
	}

	public Iterator<iCreature> getCreaturesIterator() {
		return Collections.unmodifiableList(creatures).iterator();
	}

	public PhysicalObject getPhysicalObject(String name) {
		Iterator iter = physicalObjects.iterator();
		while (iter.hasNext()) {
			PhysicalObject p = (PhysicalObject)iter.next();
			if (p.getName().equals(name)) return p;
		}
		return null;
	}

	public iCreature getCreature(String name) {
		Iterator iter = creatures.iterator();
		while (iter.hasNext()) {
			iCreature c = (iCreature)iter.next();
			if (c.getName().equals(name)) return c;
		}
		return null;
	}

	
	
	/* 
	 * Add And Remove Methods
	 */

	private void addAndRemoveNow() {
		// Removals run before additions, so an object queued for both in the same update ends up
		// present.
		Iterator iter = removeables.iterator();
		while (iter.hasNext()) {
			removeNow(iter.next());
		}
		removeables.clear();

		Iterator addIter = addables.iterator();
		while (addIter.hasNext()) {
			addNow(addIter.next());
		}
		addables.clear();
	}

	// addAndRemove... just delays add and remove until update completes.

	public void add(Object obj) {
		if (inUpdateFlag) {
			addables.addElement(obj);
		} else {
			addNow(obj);
		}
	}

	/**
	 * Each interface is tested independently, so a creature that is also updateable goes into both
	 * lists, and adding one object twice gives duplicate entries.
	 */
	protected synchronized void addNow(Object obj) {
		if (obj instanceof PhysicalObject) {
			addPhysicalObject((PhysicalObject)obj);
		}
		if (obj instanceof iUpdateable) {
			addUpdateable((iUpdateable)obj);
		}
		if (obj instanceof iCreature) {
			addCreature((iCreature)obj);
		}
	}

	private void addPhysicalObject(PhysicalObject obj) {
		physicalObjects.addElement(obj);
	}

	private void addUpdateable(iUpdateable upd) {
		updateables.addElement(upd);	
	}

	private void addCreature(iCreature c) {
		creatures.addElement(c);
	}



	public void remove(Object obj) {
		if (inUpdateFlag) {
			removeables.addElement(obj);
		}
		else {
			removeNow(obj);
		}
	}

	/**
	 * removeElement drops only the first occurrence, so an object added twice needs two removes.
	 */
	protected synchronized void removeNow(Object obj) {
		if (obj instanceof PhysicalObject) {
			removePhysicalObject((PhysicalObject)obj);
		}
		if (obj instanceof iUpdateable) {
			removeUpdateable((iUpdateable)obj);
		}
		if (obj instanceof iCreature) {
			removeCreature((iCreature)obj);
		}
	}

	private void removePhysicalObject(PhysicalObject obj) {
		physicalObjects.removeElement(obj);
	}

	private void removeUpdateable(iUpdateable upd) {
		updateables.removeElement(upd);
	}

	private void removeCreature(iCreature c) {
		creatures.removeElement(c);
	}

}
