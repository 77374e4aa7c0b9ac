package prg.innards.input.device;

import java.awt.event.MouseEvent;

/**
 * Handles the mouse events an iMouseEventDispatcher hands on.
 */
public interface iMouseEventDelegate
{
  public void handleMouseEvent(MouseEvent mouseEvent,iMouseEventDispatcher dispatcher);
}
