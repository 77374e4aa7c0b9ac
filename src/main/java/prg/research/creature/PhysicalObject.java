package prg.research.creature;

import prg.innards.NamedObject;
import prg.innards.graphics.Base;

/**
 * Something with a body in the world: a name and the root of its transform hierarchy.
 */
public class PhysicalObject extends NamedObject {

	private static final long serialVersionUID = 3304719120658722519L;

	protected Base.iTransform root;

	public PhysicalObject(String name, Base.iTransform root) {
		super(name);
		this.root = root;
	}

	/** @return the root transform this object was built with. */
	public Base.iTransform getRootTransform() {
		return root;
	}
}
