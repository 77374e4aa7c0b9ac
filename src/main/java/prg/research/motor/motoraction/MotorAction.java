/*
 * Base for named motor actions run once per update. update() reads a Float weight from the context
 * tree under weightKey and passes it to the subclass's doIt. The weight is 0 when that key holds
 * no value and 1 when no key is set. Helpers find transforms by name under a root transform.
 */
package prg.research.motor.motoraction;

import java.util.ArrayList;
import java.util.List;

import prg.innards.Key;
import prg.innards.NamedObject;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.Base.iTransform;
import prg.innards.namespace.FindByName;
import prg.innards.namespace.context.ContextTree;

public abstract class MotorAction extends NamedObject implements iUpdateable {
	
	protected Key weightKey;
	
	public MotorAction(String name, Key weightKey) {
		super(name);
		this.weightKey = weightKey;
	}
	
	protected iTransform transformForName(iTransform root, String name) {
		Object o = FindByName.findFirst(name, root);
		// When the named object is not itself a transform, its parent is used instead.
		if (! (o instanceof iTransform) ) {
			o = ((NamedObject) o).getParent();
		}
		return (iTransform) o;
	}
	
	protected iTransform[] transformsForNames(iTransform root, String[] name) {
		iTransform[] transforms = new iTransform[name.length];
		for (int i = 0; i < name.length; i++) {
			transforms[i] = transformForName(root, name[i]);
		}
		return transforms;
	}
	
	/**
	 * Depth-first, with each node added before its descendants, starting with root.
	 */
	protected List getAllDescendantTransforms(iTransform root) {
		ArrayList ret = new ArrayList();
		ret.add(root);
		for (int i = 0; i < root.getNumChildren(); i++) {
			iTransform child = (iTransform) root.getChild(i);
			ret.addAll( getAllDescendantTransforms(child) ); 
		}
		return ret;
	}

	public abstract void doIt(float weight);
	
	
	protected Object dataForKey(Key key) {
		return ContextTree.get(key, false);
	}
	
	@Override
	public void update() {
		// With a key but no stored value, doIt still runs, with weight 0.
		float weight = 0;
		if (weightKey != null) {
			Object o = dataForKey(weightKey);
			if (o != null) weight = (Float) o;
		} else {
			weight = 1;
		}
		doIt(weight);
		
	}
	
}
