package prg.innards.input.datadispatcher;

/**
 * A named source of data. It must be registered with DataDispatcher.registerDataProvider (with the
 * class of the data it gives) before what it publishes reaches any handler. A subclass may set
 * publish_multicast to send its data over IRCP multicast as well; a provider that stands for one on
 * the network (is_networked) publishes locally only, so that dispatchers don't send each other's
 * data back and forth.
 */
public class DataProvider<T extends Data>
{
  private static int localProviderCount=0;

  protected final String name;
  protected String unique_name;

  /** The class of data this provides, set when it is registered. */
  Class<?> data_type=null;
  /** How many data this has published. */
  int provide_counter=0;
  /** Whether this stands for a provider on another dispatcher. */
  boolean is_networked=false;
  /** The IRCP module a networked provider's data comes from. */
  byte module_id;

  protected boolean publish_multicast=false;

  public DataProvider(String name)
  {
    this.name=name;
    synchronized (DataProvider.class)
    {
      unique_name=name+"_local"+(localProviderCount++);
    }
  }

  public String getName()
  {
    return name;
  }

  /** @return a name that tells this provider apart from others of the same name. */
  public String getUniqueName()
  {
    return unique_name;
  }

  /** Names this provider after the dispatcher instance it comes from: name_instanceNr. */
  public void setUniqueName(int instanceNr)
  {
    unique_name=name+"_"+instanceNr;
  }

  /**
   * Hands data to the DataDispatcher, which delivers it to the subscribed handlers at once or on
   * its next update.
   */
  public void publishData(T data)
  {
    DataDispatcher.getDataDispatcher().publishData(this,data,true,publish_multicast&&!is_networked,false,
        (byte)0);
  }
}
