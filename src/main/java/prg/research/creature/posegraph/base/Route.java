package prg.research.creature.posegraph.base;

/**
 * A program that walks a path of graph nodes. A route is always the top of a motor system's
 * stack.
 */
public interface Route extends MotorProgram {
}
