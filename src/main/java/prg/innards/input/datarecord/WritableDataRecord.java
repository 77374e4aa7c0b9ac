package prg.innards.input.datarecord;

import prg.innards.NamedObject;

/**
 * A named record of data that its owner writes into.
 */
public class WritableDataRecord extends NamedObject
{
  private static final long serialVersionUID=1L;

  public WritableDataRecord(String name)
  {
    super(name);
  }
}
