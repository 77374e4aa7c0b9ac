/*
 * Swing frame that reports changes in its own visibility to registered listeners, and joins the
 * menu manager if one exists when it is built. Window open, close, iconify and deiconify events,
 * plus every setVisible call, all go through notifyListenersOfVisibilityChange. That method
 * compares isVisible() with the last value it sent and notifies only when they differ, so several
 * paths reporting one change yield a single callback.
 */
package prg.innards.ui;

import java.awt.HeadlessException;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.LinkedList;

import javax.swing.JFrame;

import prg.innards.appcore.MenuManager;

public class BaseWindow extends JFrame {

    /**
     * Listeners are called in registration order; registerVisibilityListener refuses duplicates.
     */
    protected LinkedList<iCareAboutWindowVisibility> visibilityListeners = new LinkedList<iCareAboutWindowVisibility>();

    public BaseWindow(String title) throws HeadlessException {
        super(title);
        if (MenuManager.getMenuManager() != null) {
            MenuManager.getMenuManager().registerWindowWithMenuManager(this);
        }
        // Closing is left empty because the window is still visible at that point; windowClosed
        // reports the change once it is gone.
        super.addWindowListener(new WindowListener() {

            @Override
            public void windowOpened(WindowEvent win) {
                notifyListenersOfVisibilityChange();
            }

            @Override
            public void windowClosing(WindowEvent win) {

            }

            @Override
            public void windowClosed(WindowEvent win) {
                notifyListenersOfVisibilityChange();

            }

            @Override
            public void windowIconified(WindowEvent win) {
                notifyListenersOfVisibilityChange();

            }

            @Override
            public void windowDeiconified(WindowEvent win) {
                notifyListenersOfVisibilityChange();
            }

            @Override
            public void windowActivated(WindowEvent win) {

            }

            @Override
            public void windowDeactivated(WindowEvent win) {

            }

        });
    }

    public interface iCareAboutWindowVisibility {

        public void windowHasChangedVisibility(BaseWindow window, boolean visibility);

    }

    public void registerVisibilityListener(iCareAboutWindowVisibility listener) {
        if (!visibilityListeners.contains(listener)) {
            visibilityListeners.add(listener);
        }
    }

    /**
     * Starts false, so the first notification a shown window sends is true, and a window that is
     * never shown sends nothing.
     */
    private boolean lastVisibilityNotify = false;

    protected void notifyListenersOfVisibilityChange() {
        boolean v = isVisible();
        if (v != lastVisibilityNotify) {
            lastVisibilityNotify = v;
            for (iCareAboutWindowVisibility l : visibilityListeners) {
                l.windowHasChangedVisibility(this, v);
            }
        }
    }

    @Override
    public void setVisible(boolean b) {
        // The superclass call must come first so that isVisible() already reflects b when the
        // change is checked.
        super.setVisible(b);
        notifyListenersOfVisibilityChange();
    }
}
