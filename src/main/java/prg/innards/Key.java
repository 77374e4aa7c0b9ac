package prg.innards;

import java.io.Serializable;

/**
 * A named token for keyed stores such as the context tree. Two keys are equal only when they are
 * the same object, so keys with the same name stay distinct.
 */
public class Key implements Serializable
{
  private static final long serialVersionUID=1L;

  protected final String name;

  public Key(String name)
  {
    this.name=name;
  }

  @Override
  public String toString()
  {
    return name;
  }
}
