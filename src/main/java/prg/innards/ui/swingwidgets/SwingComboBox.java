/*
 * A combo box, editable or fixed, that remembers the text of its latest selection. It can also
 * pass that text to a listener method found by reflection. Each action event reads the selected
 * item and stores its string form under the box's lock. Once setListener has succeeded, the
 * listener is then called with that string. setListContentsTo brings the item list in line with a
 * new collection while keeping the items that stay.
 */
package prg.innards.ui.swingwidgets;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComboBox;

import prg.innards.util.ReflectionTools;
import prg.innards.util.log.Log;

public class SwingComboBox extends JComboBox
	{
	/**
	 * Text of the last selected item, or the initial item. It is null until either exists or when
	 * the selection is empty.
	 */
	protected String validText;

	public SwingComboBox(int width)
	  {
      	this(width, null, true);
	  }

	public SwingComboBox(int width, boolean editable)
	  {
      	this(width, null, editable);
	  }

	public SwingComboBox(int width, String initial, boolean editable)
		{
		// Only the width comes from the caller; the preferred height is fixed at 25.
		this.setPreferredSize(new Dimension(width, 25));

		setEditable(editable);

		if(initial!=null)
			{
			addItem(initial);
        	validText = initial;
			}

		this.addActionListener
			(
			new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
                    internalActionHappened();
					}
				}
			);

		SwingWidgetUtils.addToolTipStackTrace(this);
		}

  	protected void internalActionHappened()
	  {
      Object o = getSelectedItem();
      String s = (o==null)?null:o.toString();

      // Only this write is locked on the box; the listener is called after the lock is released.
      synchronized(this)
	      {
          validText = s;
	      }

      if(isListener)
          notifyListener(s);
	  }

	/////////////////////////////////////////////////////////
    //  Support for listeners to get the current selection
    //  as a string.
    //
    //
    protected Method listenMethod = null;
    protected Object listener     = null;
    protected boolean isListener;

	/**
	 * The listener needs a public method taking one String. If none is found, an error is logged
	 * and any earlier listener stays in place.
	 */
	public void setListener(Object listener, String methodName)
	  {
      Method m = ReflectionTools.getPublicMethodForNameAndParam(listener.getClass(), methodName, String.class);
	  if(m!=null)
		  {
	      listenMethod    = m;
	      this.listener = listener;
	      isListener              = true;
		  }
	  else
		  {
	      Log.println("Error Setting listener to \""+methodName+"\" for Swing combo box, method not found!");
		  }
	  }

	protected void notifyListener(String s)
	  {
      try
	      {
          // Exceptions from the call, including those the listener throws, are printed and not
          // passed on.
          listenMethod.invoke(listener, s);
	      }
	  	  catch(Exception ex)
			 {
             ex.printStackTrace();
		  	 }
	  }

    /**
     * Items are compared with equals. Example: items [a, b] and new contents [b, c] keep b, remove
     * a and append c, giving [b, c].
     */
    public void setListContentsTo(Collection newContents)
	  {
	  LinkedList editable = new LinkedList(newContents);

	  Object selection = getSelectedItem();

	  int i=0;
      // i only advances when an item is kept, because removeItemAt shifts the later items down
      // into slot i.
      while(i<getItemCount())
		  {
          Object o = getItemAt(i);
		  if(editable.contains(o))
			  {
              // Removing the match means each kept item uses up one entry, so only the items still
              // to add are left in the copy.
              editable.remove(o);
              i++;
			  }
		  else
			  {
              removeItemAt(i);
			  }
		  }

	  Iterator ii = editable.iterator();
      while(ii.hasNext())
		  {
          addItem(ii.next());
		  }
	  }

  }
