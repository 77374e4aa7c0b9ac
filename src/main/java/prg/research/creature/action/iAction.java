package prg.research.creature.action;

/**
 * An action a program runs while it executes: activated once, then applied on every execute.
 */
public interface iAction {

	void activate();

	void apply();
}
