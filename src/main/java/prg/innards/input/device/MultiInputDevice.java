package prg.innards.input.device;

import prg.innards.Key;
import prg.innards.input.datarecord.WritableDataRecord;
import prg.innards.namespace.context.ContextTree;

/**
 * A named input device that gathers its inputs in one data record, and on each update puts that
 * record into ContextTree's current context under its data key.
 */
public class MultiInputDevice
{
  protected final Key dataKey;
  protected final WritableDataRecord record;

  public MultiInputDevice(String name,Key dataKey)
  {
    this.dataKey=dataKey;
    this.record=new WritableDataRecord(name);
  }

  public void update()
  {
    ContextTree.set(dataKey,record);
  }
}
