package prg.innards;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named node of the scene or namespace tree. A node may be the child of several groups; the
 * last group it was added to is its parent.
 */
public class NamedObject implements iNamedObject, Serializable
{
  private static final long serialVersionUID=1L;

  protected String name;
  protected iNamedGroup parent;
  protected List<iNamedGroup> parents;
  protected boolean immutable=false;

  public NamedObject(String name)
  {
    this.name=name;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public iNamedGroup getParent()
  {
    return parent;
  }

  /**
   * @return every group this node is a child of, or null if it has none.
   */
  public List<iNamedGroup> getParents()
  {
    return parents;
  }

  /**
   * Called by a group when this node is added to it (with the group) or removed from it (with
   * null).
   */
  public void setParent(iNamedGroup theParent)
  {
    if (theParent==null)
    {
      if (parents!=null)
      {
        parents.remove(parent);
        if (parents.isEmpty())
        {
          parents=null;
        }
      }
      parent=(parents==null) ? null : parents.get(parents.size()-1);
      return;
    }
    if (parents==null)
    {
      parents=new ArrayList<iNamedGroup>(1);
    }
    if (!parents.contains(theParent))
    {
      parents.add(theParent);
    }
    parent=theParent;
  }

  public void setImmutable(boolean immutable)
  {
    this.immutable=immutable;
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName()+":"+name;
  }
}
