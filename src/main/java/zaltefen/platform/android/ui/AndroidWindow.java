package zaltefen.platform.android.ui;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import zaltefen.platform.android.AndroidLaunchActivity;

/**
 *
 * - menu items are under "Windows" menu item.
 * - starts in its own scroll view, drops it if incompatible elements are added
 *
 */
public class AndroidWindow
{
    /**
     * Children implementing this will keep the window out of a vertical scroll view
     * \todo this may have to go!
     */
    public interface iIncompatibleWithScrollView
    { }

    /// If Views implementing this are added to this window, the window will no longer be
    /// scrollable
    public static boolean viewIsIncompatibleWithScrollView(View v)
    {
        if (v instanceof SurfaceView || v instanceof iIncompatibleWithScrollView) {
            return true;
        }
        else {
            return false;
        }
    }

	protected static final String windowMenuName = "Windows";

	protected String windowName = null;
	protected AndroidLayoutView layout = null;
	protected ViewGroup rootView = null;
	
	public AndroidWindow(String title) {
		this(title, false);
	}

	public AndroidWindow(String title, boolean alwaysMakeItTheMainView) {
		windowName = title;
		
		layout = new AndroidLayoutView();

		// Every window starts inside a ScrollView. internalAdd swaps it for the bare layout at
		// most once.
		rootView = new ScrollView(AndroidLaunchActivity.getActivity());
		rootView.addView(layout);

        // The first window created becomes the main view. Later windows do so only when the flag
        // is set.
        if (alwaysMakeItTheMainView || AndroidLaunchActivity.getActivity().getMainView() == null) {
            AndroidLaunchActivity.getActivity().setMainView(rootView);
        }
		
		// The menu entry calls "show" by name, so that method has to keep its name.
		AndroidMenubar.getMenubar().addMenu(new String[] {windowMenuName, windowName}, this, "show", null);
	}

    public void addView(View v) {
        internalAdd(v, true);
    }
	
	public void addViewToRight(View v) {
        internalAdd(v, false);
	}

    protected void internalAdd(View v, boolean addBelow) {
        // After the swap rootView is no longer a ScrollView. The window stays unscrollable even if
        // the incompatible view is removed later.
        if (viewIsIncompatibleWithScrollView(v) && rootView instanceof ScrollView) {
            // This must be read before rootView is reassigned, because it compares against the
            // ScrollView.
            boolean isVisible = AndroidLaunchActivity.getActivity().getMainView() == rootView;

            // The layout has to leave the ScrollView before it can become the root, because an
            // Android view can have only one parent.
            rootView.removeView(layout);

            rootView = layout;

            if (isVisible) {
                AndroidLaunchActivity.getActivity().setMainView(rootView);
            }
        }

        if (addBelow) {
            layout.add(v);
        }
        else {
            layout.addToRight(v);
        }
    }
	  
    public boolean removeView(View v)
    {
        return layout.remove(v);
    }
    
    public void show() {
    	if (AndroidLaunchActivity.getActivity().getMainView() != rootView) {
            AndroidLaunchActivity.getActivity().setMainView(rootView);
        }
    }

	public boolean visible() {
        if (rootView.getVisibility() == View.VISIBLE) {
            return true;
        }
        else {
            return false;
        }
    }
	
	public AndroidLayoutView getLayout() {
		return layout;
	}
	
	public void setLayout(AndroidLayoutView layout) {
		// The new layout takes the old one's place under rootView, or becomes rootView itself.
		if (rootView instanceof ScrollView) {
			rootView.removeView(this.layout);
			rootView.addView(layout);
		}
		else {
			boolean isVisible = AndroidLaunchActivity.getActivity().getMainView() == rootView;
			rootView = layout;
			if (isVisible) {
				AndroidLaunchActivity.getActivity().setMainView(rootView);
			}
		}
		this.layout = layout;
	}
}
