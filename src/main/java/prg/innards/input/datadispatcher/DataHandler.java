package prg.innards.input.datadispatcher;

/**
 * Receives the data of the types or providers it is subscribed to in the DataDispatcher.
 */
public interface DataHandler<T extends Data>
{
  public void handleData(T data,DataProvider<?> provider);
}
