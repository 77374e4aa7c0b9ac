package prg.innards.util;

import java.io.Serializable;

/**
 * A change counter. dirty() records a change; each handle from getModCount reports whether a
 * change has been made since that handle was last cleared. A new handle reports a change.
 */
public class SimpleChangable implements iChangable,Serializable
{
  private static final long serialVersionUID=1L;

  protected int modCount=0;

  public void dirty()
  {
    modCount++;
  }

  public iChangable.iModCount getModCount(Object owner)
  {
    return new ModCount();
  }

  protected class ModCount implements iChangable.iModCount,Serializable
  {
    private static final long serialVersionUID=1L;

    private boolean everCleared=false;
    private int seen;

    public boolean hasChanged()
    {
      return !everCleared||seen!=modCount;
    }

    public void clear(Object by)
    {
      everCleared=true;
      seen=modCount;
    }
  }
}
