package prg.research.creature;

import prg.innards.Key;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.Base;
import prg.innards.input.datarecord.WritableDataRecord;
import prg.research.memory.WorkingMemory;

/**
 * A creature with a body and a motor system. Its motor system is built and updated inside the
 * creature's own working memory context, named by getKey().
 */
public class BasicCreature extends PhysicalObject implements iCreature, iUpdateable {

	private static final long serialVersionUID = -6402113759384126873L;

	protected Key key;
	protected iUpdateable motorSystem;

	public BasicCreature(String name, WritableDataRecord dataRecord, Base.iTransform root) {
		super(name, root);
		this.key = new Key(name);
	}

	/** @return the key of this creature's working memory context. */
	public Key getKey() {
		return key;
	}

	public void setMotorSystem(iUpdateable motorSystem) {
		this.motorSystem = motorSystem;
	}

	public iUpdateable getMotorSystem() {
		return motorSystem;
	}

	/**
	 * Updates the motor system inside this creature's context. Before a motor system is set this
	 * does nothing.
	 */
	public void update() {
		if (motorSystem == null) return;
		WorkingMemory.begin(key);
		try {
			motorSystem.update();
		} finally {
			WorkingMemory.end(key);
		}
	}
}
