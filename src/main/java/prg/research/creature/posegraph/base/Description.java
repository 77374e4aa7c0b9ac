package prg.research.creature.posegraph.base;

/**
 * One entry of a Memory.
 */
public interface Description {

	float getVisitedTime();
}
