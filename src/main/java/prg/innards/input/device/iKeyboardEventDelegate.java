package prg.innards.input.device;

import java.awt.event.KeyEvent;

/**
 * Handles the keyboard events an iKeyboardEventDispatcher hands on.
 */
public interface iKeyboardEventDelegate
{
  public void handleKeyboardEvent(KeyEvent keyEvent);
}
