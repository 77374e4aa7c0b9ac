package prg.innards;

/**
 * The root of the interfaces that hold Key constants. A class gets the keys of an interface by
 * implementing it. Context groups keys kept in the context tree; LocalFields groups keys that name
 * a class's own entries.
 */
public interface iKeyInterfaces
{
  public interface Context
  {
  }

  public interface LocalFields
  {
  }
}
