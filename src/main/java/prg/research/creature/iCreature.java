package prg.research.creature;

import prg.innards.iNamedObject;

/**
 * A creature of the world.
 */
public interface iCreature extends iNamedObject {
}
