package prg.innards.appcore;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import prg.innards.util.log.Log;

/**
 * The desktop menus. A JMenuBar can belong to one frame only, so the items are kept as a list and
 * every registered window gets its own menu bar built from it, rebuilt when the items change.
 * Menu callbacks run on the event dispatch thread.
 */
public class SwingMenuManager extends MenuManager
{
  protected static class Item
  {
    String[] path;
    String shortcutKey;
    Object target;
    String methodName;
    Object methodArg;
    boolean checkbox;
    boolean state;
    boolean enabled=true;
  }

  protected final List<Item> items=new ArrayList<Item>();
  protected final List<JFrame> windows=new ArrayList<JFrame>();
  protected boolean rebuildPending=false;

  public SwingMenuManager()
  {
  }

  @Override
  public void registerWindowWithMenuManager(Object registerMe)
  {
    if (registerMe instanceof JFrame)
    {
      synchronized (items)
      {
        windows.add((JFrame)registerMe);
      }
      rebuild();
    }
  }

  @Override
  public void addMenu(String[] menuPath,Object target,String methodName,Object methodArg)
  {
    addMenu(menuPath,null,target,methodName,methodArg);
  }

  @Override
  public void addMenu(String[] menuPath,String shortcutKey,Object target,String methodName,Object methodArg)
  {
    Item item=new Item();
    item.path=menuPath;
    item.shortcutKey=shortcutKey;
    item.target=target;
    item.methodName=methodName;
    item.methodArg=methodArg;
    add(item);
  }

  @Override
  public void addCheckboxMenu(String[] menuPath,Object target,String methodName,boolean initialState)
  {
    Item item=new Item();
    item.path=menuPath;
    item.target=target;
    item.methodName=methodName;
    item.checkbox=true;
    item.state=initialState;
    add(item);
  }

  protected void add(Item item)
  {
    synchronized (items)
    {
      removeItem(item.path);
      items.add(item);
    }
    rebuild();
  }

  protected Item find(String[] menuPath)
  {
    for (Item item : items)
    {
      if (Arrays.equals(item.path,menuPath))
        return item;
    }
    return null;
  }

  private boolean removeItem(String[] menuPath)
  {
    Item item=find(menuPath);
    return item!=null&&items.remove(item);
  }

  @Override
  public boolean removeMenu(String[] menuPath)
  {
    boolean removed;
    synchronized (items)
    {
      removed=removeItem(menuPath);
    }
    rebuild();
    return removed;
  }

  @Override
  public boolean setEnabled(String[] menuPath,boolean enable)
  {
    synchronized (items)
    {
      Item item=find(menuPath);
      if (item==null)
        return false;
      item.enabled=enable;
    }
    rebuild();
    return true;
  }

  @Override
  public boolean setCheckboxMenuState(String[] menuPath,boolean newState)
  {
    synchronized (items)
    {
      Item item=find(menuPath);
      if (item==null||!item.checkbox)
        return false;
      item.state=newState;
    }
    rebuild();
    return true;
  }

  /**
   * Rebuilds every window's menu bar on the event dispatch thread. The changes made before it runs
   * share one rebuild.
   */
  protected void rebuild()
  {
    synchronized (items)
    {
      if (rebuildPending)
        return;
      rebuildPending=true;
    }
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        synchronized (items)
        {
          rebuildPending=false;
          for (JFrame frame : windows)
          {
            boolean first=frame.getJMenuBar()==null;
            JMenuBar bar=buildMenuBar();
            frame.setJMenuBar(bar);
            // A window already shown grows by its first bar, so the bar takes no room from its views.
            if (first && frame.isVisible())
              frame.setSize(frame.getWidth(), frame.getHeight()+bar.getPreferredSize().height);
            frame.validate();
          }
        }
      }
    });
  }

  protected JMenuBar buildMenuBar()
  {
    JMenuBar bar=new JMenuBar();
    for (final Item item : items)
    {
      JMenu menu=findOrMakeMenu(bar,item.path);
      JMenuItem mi;
      if (item.checkbox)
      {
        mi=new JCheckBoxMenuItem(item.path[item.path.length-1],item.state);
      }
      else
      {
        mi=new JMenuItem(item.path[item.path.length-1]);
      }
      if (item.shortcutKey!=null&&item.shortcutKey.length()>0)
      {
        mi.setAccelerator(KeyStroke.getKeyStroke(Character.toUpperCase(item.shortcutKey.charAt(0)),
            Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
      }
      mi.setEnabled(item.enabled);
      mi.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          if (item.checkbox)
          {
            item.state=((JCheckBoxMenuItem)e.getSource()).isSelected();
            call(item.target,item.methodName,item.state);
          }
          else
          {
            call(item.target,item.methodName,item.methodArg);
          }
        }
      });
      menu.add(mi);
    }
    return bar;
  }

  private JMenu findOrMakeMenu(JMenuBar bar,String[] path)
  {
    JMenu menu=null;
    for (int i=0;i<bar.getMenuCount();i++)
    {
      if (bar.getMenu(i).getText().equals(path[0]))
        menu=bar.getMenu(i);
    }
    if (menu==null)
    {
      menu=new JMenu(path[0]);
      bar.add(menu);
    }
    for (int level=1;level<path.length-1;level++)
    {
      JMenu sub=null;
      for (int i=0;i<menu.getItemCount();i++)
      {
        if (menu.getItem(i) instanceof JMenu&&menu.getItem(i).getText().equals(path[level]))
          sub=(JMenu)menu.getItem(i);
      }
      if (sub==null)
      {
        sub=new JMenu(path[level]);
        menu.add(sub);
      }
      menu=sub;
    }
    return menu;
  }

  /**
   * Calls target.methodName(arg), or target.methodName() when arg is null; the method may belong
   * to a class that is not public, such as an anonymous class.
   */
  protected static void call(Object target,String methodName,Object arg)
  {
    try
    {
      for (Class<?> c=target.getClass();c!=null;c=c.getSuperclass())
      {
        for (Method m : c.getDeclaredMethods())
        {
          if (!m.getName().equals(methodName))
            continue;
          Class<?>[] params=m.getParameterTypes();
          if (arg==null&&params.length==0)
          {
            m.setAccessible(true);
            m.invoke(target);
            return;
          }
          if (arg!=null&&params.length==1&&(params[0].isInstance(arg)
              ||(params[0]==boolean.class&&arg instanceof Boolean)))
          {
            m.setAccessible(true);
            m.invoke(target,arg);
            return;
          }
        }
      }
      Log.println("SwingMenuManager: no method "+methodName+" on "+target);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
