/*
 * Declares the key under which WorldController publishes itself in the ContextTree during setup.
 */
package prg.research;

import prg.innards.Key;
import prg.innards.iKeyInterfaces;

public interface iWorldController_Keys extends iKeyInterfaces {

	public interface LocalFields extends iKeyInterfaces.LocalFields {

		Key WORLD_CONTROLLER_KEY = new Key("world controller key");
	}
}
