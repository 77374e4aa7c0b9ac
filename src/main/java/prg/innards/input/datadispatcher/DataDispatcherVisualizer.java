/*
 * Builds a Swing text window that lists the DataDispatcher's providers and handlers with their
 * counts. The window is created only once, on the Swing event thread, the first time show() runs.
 * update() rebuilds the listing only while the window is visible. It walks the dispatcher's tables
 * on the calling thread, then hands the finished text to the event thread to display.
 */
package prg.innards.input.datadispatcher;

import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;

/**
 * A window listing the DataDispatcher's providers and handlers with their counts. It is built on
 * the first show() and refreshed while it is visible.
 */
public class DataDispatcherVisualizer implements iUpdateable
{
  /**
   * Volatile because show() assigns these on the event thread while update() reads them from its
   * caller's thread.
   */
  protected volatile JFrame window=null;
  protected volatile JTextArea text;

  /**
   * Adds "Data Dispatcher" to the "Visualizers" menu; the menu item calls show().
   */
  public static void createAndAddToMenu()
  {
    Launcher.getLauncher().addMenuItem("Visualizers","Data Dispatcher",new DataDispatcherVisualizer(),"show",20);
  }

  public void show()
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        // Later calls skip the build and just show the same frame again; HIDE_ON_CLOSE keeps that
        // frame alive for reuse.
        if (window==null)
        {
          window=new JFrame("Data Dispatcher");
          window.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
          text=new JTextArea(20,60);
          text.setEditable(false);
          text.setFont(new Font(Font.MONOSPACED,Font.PLAIN,12));
          window.getContentPane().add(new JScrollPane(text));
          window.pack();
        }
        window.setVisible(true);
      }
    });
  }

  @Override
  public void update()
  {
    // Returns before any listing is built when the window was never shown or is hidden.
    if (window==null||!window.isVisible())
      return;
    // A visible window implies text was already created, since setVisible runs after text is
    // assigned.
    final String description=describe(DataDispatcher.getDataDispatcher());
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        text.setText(description);
      }
    });
  }

  protected String describe(DataDispatcher dd)
  {
    StringBuilder sb=new StringBuilder();
    // Holds the dispatcher's monitor while walking its three maps.
    synchronized (dd)
    {
      sb.append("Providers (name, unique name, data type, published):\n");
      for (HashMap<String,DataProvider> byUnique : dd.provider_list_by_name.values())
      {
        for (DataProvider p : byUnique.values())
        {
          // A provider with no data type is printed as "?", and networked providers get a
          // "(network)" tag.
          sb.append("  ").append(p.getName()).append("  ").append(p.getUniqueName()).append("  ")
              .append(p.data_type==null ? "?" : p.data_type.getSimpleName()).append("  ")
              .append(p.provide_counter).append(p.is_networked ? "  (network)" : "").append("\n");
        }
      }
      sb.append("Handlers by data type (handler, handled):\n");
      for (Map.Entry<Class,ArrayList<DataDispatcher.DataHandlerEntity>> e : dd.handler_ents_by_type.entrySet())
      {
        for (DataDispatcher.DataHandlerEntity h : e.getValue())
        {
          sb.append("  ").append(e.getKey().getSimpleName()).append(": ").append(h.data_handler)
              .append("  ").append(h.handle_counter).append("\n");
        }
      }
      sb.append("Handlers by provider name (handler, handled):\n");
      for (Map.Entry<String,ArrayList<DataDispatcher.DataHandlerEntity>> e : dd.handler_ents_by_provider_name.entrySet())
      {
        for (DataDispatcher.DataHandlerEntity h : e.getValue())
        {
          sb.append("  ").append(e.getKey()).append(": ").append(h.data_handler).append("  ")
              .append(h.handle_counter).append("\n");
        }
      }
    }
    return sb.toString();
  }
}
