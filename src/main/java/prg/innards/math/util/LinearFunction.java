package prg.innards.math.util;

/**
 * A linear function y = m x + b (a battery's voltage reading, for one). The tree only declares
 * fields of this type and never sets or evaluates them, so it has no members yet.
 */
public class LinearFunction {
}
