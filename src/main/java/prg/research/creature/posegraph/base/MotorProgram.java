package prg.research.creature.posegraph.base;

import java.util.Vector;

/**
 * A program on a motor system's stack. Each update it is executed and answers a target, which the
 * motor system looks up into the program above it.
 */
public interface MotorProgram {

	void start(float time);

	void stop(float time);

	/** @return the target this program wants now. */
	Object execute(float time);

	boolean isOver(float time);

	/** @return true when the answer must be looked up again even though it equals the last one. */
	boolean isResultNew();

	/** gives the program the nodes it is to run over (used by routes). */
	void setContent(Vector nodes);
}
