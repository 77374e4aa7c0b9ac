package prg.innards.input.datadispatcher;

import java.io.Serializable;

/**
 * A named piece of data that DataProviders publish through the DataDispatcher. Handlers subscribe
 * to its class; it is serializable so that it can be sent over the network.
 */
public class Data implements Serializable
{
  private static final long serialVersionUID=1L;

  protected final String name;

  public Data(String name)
  {
    this.name=name;
  }

  public String getName()
  {
    return name;
  }
}
