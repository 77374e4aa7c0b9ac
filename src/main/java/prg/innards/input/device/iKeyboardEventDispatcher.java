package prg.innards.input.device;

/**
 * Hands each keyboard event it gets on to its registered delegates.
 */
public interface iKeyboardEventDispatcher
{
  public void registerKeyboardEventDelegate(iKeyboardEventDelegate delegate);

  public void deregisterKeyboardEventDelegate(iKeyboardEventDelegate delegate);
}
