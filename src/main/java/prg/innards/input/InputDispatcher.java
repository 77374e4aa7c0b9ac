package prg.innards.input;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import prg.innards.input.device.MultiInputDevice;

/**
 * Keeps the program's input devices and updates each of them, in the order they were added, on
 * every update. Devices may share a name.
 */
public class InputDispatcher
{
  private static InputDispatcher inputDispatcher;

  protected final List<MultiInputDevice> devices=new CopyOnWriteArrayList<MultiInputDevice>();

  protected InputDispatcher()
  {
  }

  public static synchronized InputDispatcher getInputDispatcher()
  {
    if (inputDispatcher==null)
      inputDispatcher=new InputDispatcher();
    return inputDispatcher;
  }

  public void addInputDevice(MultiInputDevice device)
  {
    devices.add(device);
  }

  public void update()
  {
    for (MultiInputDevice device : devices)
    {
      device.update();
    }
  }
}
