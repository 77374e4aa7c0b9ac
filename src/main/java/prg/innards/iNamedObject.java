package prg.innards;

/**
 * A node of a namespace tree: it has a name and a parent group.
 */
public interface iNamedObject
{
  public String getName();

  public iNamedGroup getParent();
}
