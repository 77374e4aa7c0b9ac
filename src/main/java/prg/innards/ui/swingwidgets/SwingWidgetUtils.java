package prg.innards.ui.swingwidgets;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import prg.innards.math.linalg.Vec2;
import prg.innards.util.log.Log;

/**
 * Helpers shared by the Swing widgets: a tooltip telling where a widget was built, right-click
 * menus that call methods by name, and conversion of view points to GL window coordinates.
 */
public class SwingWidgetUtils
{
  //how many stack frames the creation tooltip shows
  protected static final int TOOLTIP_FRAMES = 8;
  protected static final String POPUP_KEY = "SwingWidgetUtils.popup";

  /** Sets a tooltip on c showing the code that built it.
   */
  public static void addToolTipStackTrace(JComponent c)
  {
    addToolTipStackTrace(c, c);
  }

  /**
   * Sets a tooltip on c showing the code that built it. Frames inside the classes of c and of
   * owner (the widget c is part of), and their superclasses, are left out, so the first line is the
   * caller's own code.
   */
  public static void addToolTipStackTrace(JComponent c, Component owner)
  {
    Set<String> skip = new HashSet<String>();
    skip.add(SwingWidgetUtils.class.getName());
    addClassChain(skip, c.getClass());
    if (owner != null) addClassChain(skip, owner.getClass());

    StackTraceElement[] trace = new Throwable().getStackTrace();
    int first = 0;
    while (first < trace.length && skip.contains(trace[first].getClassName())) first++;

    StringBuilder b = new StringBuilder("<html>made at:");
    for (int i = first; i < trace.length && i < first + TOOLTIP_FRAMES; i++)
      b.append("<br>&nbsp;&nbsp;").append(trace[i].toString().replace("<", "&lt;").replace(">", "&gt;"));
    b.append("</html>");
    c.setToolTipText(b.toString());
  }

  protected static void addClassChain(Set<String> names, Class<?> c)
  {
    while (c != null && c != Object.class)
    {
      names.add(c.getName());
      c = c.getSuperclass();
    }
  }

  /** Adds an item to c's right-click menu that calls target.method().
   */
  public static void addPopupMenuItem(JComponent c, String item, Object target, String method)
  {
    addPopupMenuItem(c, item, target, method, null, null);
  }

  /**
   * Adds an item to c's right-click menu that calls target.method(args), where the method takes
   * argTypes. The method is looked up now; a failed lookup is logged and the item does nothing.
   */
  public static void addPopupMenuItem(JComponent c, String item, final Object target, String method, final Object[] args, Class<?>[] argTypes)
  {
    Method m = null;
    try
    {
      m = target.getClass().getMethod(method, argTypes == null ? new Class<?>[0] : argTypes);
      // The target may be an instance of a class that is not public, such as an anonymous class.
      m.setAccessible(true);
    }
    catch (Exception ex)
    {
      Log.println("passed an invalid methodname to a popup menu item.\nThere is no method \"" + method + "\" in \"" + target.getClass().getName() + "\" that takes these args.");
    }
    final Method theMethod = m;

    JMenuItem mi = new JMenuItem(item);
    mi.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (theMethod == null) return;
        try
        {
          theMethod.invoke(target, args == null ? new Object[0] : args);
        }
        catch (Exception ex)
        {
          Log.println("failed to execute method \"" + theMethod.getName() + "\" for popup menu item.");
          ex.printStackTrace();
        }
      }
    });
    getPopupMenu(c).add(mi);
  }

  //the component's right-click menu, made and hooked up on first use
  protected static JPopupMenu getPopupMenu(final JComponent c)
  {
    JPopupMenu menu = (JPopupMenu)c.getClientProperty(POPUP_KEY);
    if (menu == null)
    {
      final JPopupMenu m = new JPopupMenu();
      menu = m;
      c.putClientProperty(POPUP_KEY, m);
      c.addMouseListener(new MouseAdapter()
      {
        public void mousePressed(MouseEvent e){ maybeShow(e); }
        public void mouseReleased(MouseEvent e){ maybeShow(e); }
        protected void maybeShow(MouseEvent e)
        {
          if (e.isPopupTrigger()) m.show(c, e.getX(), e.getY());
        }
      });
    }
    return menu;
  }

  /**
   * Converts a point in the view's own coordinates (origin at the top left, y down) to GL window
   * coordinates of that view (origin at the bottom left, y up).
   */
  public static Point convertPointFromView(Point p, Component view)
  {
    return new Point(p.x, view.getHeight() - p.y);
  }

  /** As convertPointFromView(Point, Component), for a Vec2.
   */
  public static Vec2 convertPointFromView(Vec2 p, Component view)
  {
    return new Vec2(p.x(), view.getHeight() - p.y());
  }

  /**
   * The named field of o's class or of one of its superclasses, whatever its access; null, logged,
   * if there is none.
   */
  protected static Field findField(Object o, String fieldName)
  {
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
    {
      try
      {
        Field f = c.getDeclaredField(fieldName);
        f.setAccessible(true);
        return f;
      }
      catch (NoSuchFieldException ex)
      {
        // look in the superclass
      }
    }
    Log.println("There is no field \"" + fieldName + "\" in \"" + o.getClass().getName() + "\" to monitor.");
    return null;
  }
}
