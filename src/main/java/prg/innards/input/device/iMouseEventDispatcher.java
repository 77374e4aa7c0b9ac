package prg.innards.input.device;

/**
 * Hands each mouse event it gets on to its registered delegates.
 */
public interface iMouseEventDispatcher
{
  public void registerMouseEventDelegate(iMouseEventDelegate delegate);

  public void deregisterMouseEventDelegate(iMouseEventDelegate delegate);
}
