package prg.innards.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps strong references to the open SwingWindows by title, so that a window can be found again by
 * its name and is not garbage collected while nobody else holds it. Every SwingWindow registers
 * itself here when it is built; when a title repeats, the last window built wins.
 */
public class ObjectRetainer
{
  protected static ObjectRetainer retainer = new ObjectRetainer();

  protected Map<String, SwingWindow> windows = new HashMap<String, SwingWindow>();

  protected ObjectRetainer()
  {
  }

  public static ObjectRetainer getRetainer()
  {
    return retainer;
  }

  /**
   * @return the window registered under this exact title, or null if there is none.
   */
  public synchronized SwingWindow getWindowNamed(String title)
  {
    return windows.get(title);
  }

  /**
   * Registers the window under its title, replacing any window registered under the same title.
   */
  public synchronized void retainWindow(SwingWindow window)
  {
    windows.put(window.getTitle(), window);
  }

  /**
   * Drops the window wherever it is registered; a newer window that took over its title stays.
   */
  public synchronized void releaseWindow(SwingWindow window)
  {
    windows.values().removeIf(w -> w == window);
  }
}
