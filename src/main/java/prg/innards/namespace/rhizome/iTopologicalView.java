package prg.innards.namespace.rhizome;

/**
 * A view of a structure as a topology of connected nodes.
 */
public interface iTopologicalView
{
  /**
   * A topological view that may be changed.
   */
  public interface Mutable extends iTopologicalView
  {
  }
}
