package prg.innards.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import prg.innards.ui.swingwidgets.SwingLayoutView;
import prg.innards.util.log.Log;

/**
 * A window of views in rows (see SwingLayoutView), inside a scroll pane.
 * <ul>
 * <li>It registers itself with the ObjectRetainer under its title when built, so it can be found
 * again by name.</li>
 * <li>Built with (title) or (title, true, ...) it shows at once, and packs itself to its views as
 * they are added; built with (title, false, ...) it stays hidden until showWindow().</li>
 * <li>close(), and the close box, tell every close listener, then hide the window (HIDE) or
 * dispose of it (CLOSE). (title) windows HIDE.</li>
 * <li>A view that is IncompatibleWithScrollBars takes the rows out of the scroll pane for good.</li>
 * </ul>
 */
public class SwingWindow extends BaseWindow implements iAddable
{
  /** Closing hides the window, so it can be shown again. */
  public static final boolean HIDE = true;
  /** Closing disposes of the window. */
  public static final boolean CLOSE = false;

  /**
   * Told when a window is closed, before it is hidden or disposed of.
   */
  public interface SwingWindowCloseListener
  {
    public void windowClosing(Object theSwingWindow);
  }

  /**
   * Marks views that must not sit in a scroll pane (for instance because the scroll pane would
   * keep resizing them). Adding one takes the window's rows out of its scroll pane.
   */
  public interface IncompatibleWithScrollBars
  {
  }

  protected SwingLayoutView layout;
  protected JScrollPane scroller;
  protected boolean hideOnClose;
  protected boolean autoSize = true;
  protected boolean enforcesMaxSize = true;
  protected List<SwingWindowCloseListener> closeListeners = new ArrayList<SwingWindowCloseListener>();

  /** A window that shows at once and hides when closed. */
  public SwingWindow(String title)
  {
    this(title, true, HIDE);
  }

  /**
   * @param showNow whether to show the window at once, or leave it hidden until showWindow()
   * @param hideOnClose HIDE or CLOSE
   */
  public SwingWindow(String title, boolean showNow, boolean hideOnClose)
  {
    super(title);
    this.hideOnClose = hideOnClose;

    layout = new SwingLayoutView();
    scroller = new JScrollPane(layout);
    scroller.setBorder(null);
    getContentPane().add(scroller, BorderLayout.CENTER);

    // The close box goes through close(), so it tells the listeners and obeys the mode.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        close();
      }
    });

    ObjectRetainer.getRetainer().retainWindow(this);

    if (showNow) showWindow();
  }

  public void addView(Component view)
  {
    checkScrollBars(view);
    layout.addView(view);
    viewsChanged();
  }

  public void addViewToRight(Component view)
  {
    checkScrollBars(view);
    layout.addViewToRight(view);
    viewsChanged();
  }

  public void addViewFullWidthAndStretchy(Component view)
  {
    checkScrollBars(view);
    layout.addViewFullWidthAndStretchy(view);
    viewsChanged();
  }

  public void removeView(Component view)
  {
    if (layout.removeView(view))
      viewsChanged();
    else
      Log.println("SwingWindow \"" + getTitle() + "\" was asked to remove a view it does not hold.");
  }

  /** In bottom-to-top mode each new row goes above the earlier rows.
   */
  public void setBottomToTopMode(boolean bottomToTop)
  {
    layout.setBottomToTopMode(bottomToTop);
    viewsChanged();
  }

  /**
   * Whether the window keeps in mind that it was closed. Callers that build a window on demand and
   * show it again themselves turn this off; a window here keeps nothing of being closed, so this
   * changes nothing.
   */
  public void setRemembersClosedness(boolean remembers)
  {
  }

  /** Whether packing keeps the window within the screen (the default). */
  public void setEnforcesMaxSize(boolean enforces)
  {
    enforcesMaxSize = enforces;
    viewsChanged();
  }

  /**
   * Whether the window packs itself to its views when shown and as views are added (the default).
   * Off, it keeps the size it was given.
   */
  public void doAutoSize(boolean auto)
  {
    autoSize = auto;
  }

  public void showWindow()
  {
    if (autoSize) fitToViews();
    setVisible(true);
    toFront();
    // Fitted again once this event is done, to the views added after this and to the menu bar
    // that the menu manager attaches then: while the window system configures a window just shown,
    // the window reports its earlier sizes for a while, and the bar is sized from what it reports.
    // A full-screen window keeps the screen's size.
    SwingUtilities.invokeLater(() -> { if (getGraphicsConfiguration().getDevice().getFullScreenWindow() != this) viewsChanged(); });
  }

  /** Tells the close listeners, then hides or disposes of the window as its mode says. */
  public void close()
  {
    tellCloseListeners();
    if (hideOnClose)
      setVisible(false);
    else
      disposeWindow();
  }

  /** Tells the close listeners, then disposes of the window even in HIDE mode. */
  public void closeDisregardingMode()
  {
    tellCloseListeners();
    disposeWindow();
  }

  public void addCloseListener(SwingWindowCloseListener listener)
  {
    closeListeners.add(listener);
  }

  /**
   * Sets how opaque the window is, from 0 to 1, where the platform allows it; where it does not,
   * this is logged and the window stays opaque.
   */
  public void setWindowAlpha(float alpha)
  {
    try
    {
      setOpacity(alpha);
    }
    catch (Exception ex)
    {
      Log.println("SwingWindow \"" + getTitle() + "\" cannot change its opacity here: " + ex);
    }
  }

  protected void tellCloseListeners()
  {
    // A copy, so a listener may add or remove listeners.
    for (SwingWindowCloseListener l : new ArrayList<SwingWindowCloseListener>(closeListeners))
      l.windowClosing(this);
  }

  protected void disposeWindow()
  {
    ObjectRetainer.getRetainer().releaseWindow(this);
    dispose();
  }

  protected void checkScrollBars(Component view)
  {
    if (view instanceof IncompatibleWithScrollBars && layout.getParent() == scroller.getViewport())
    {
      getContentPane().remove(scroller);
      scroller.setViewportView(null);
      getContentPane().add(layout, BorderLayout.CENTER);
    }
  }

  /** After a change of views: lay out again, and re-pack a showing window when auto-sizing. */
  protected void viewsChanged()
  {
    layout.revalidate();
    if (isVisible() && autoSize) fitToViews();
    else validate();
    repaint();
  }

  protected void fitToViews()
  {
    pack();
    if (enforcesMaxSize)
    {
      Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
      Dimension d = getSize();
      if (d.width > screen.width || d.height > screen.height)
        setSize(Math.min(d.width, screen.width), Math.min(d.height, screen.height));
    }
  }
}
