/*
 * Keeps an ordered child list and the child's back-links consistent. Adding or inserting records
 * this group in a NamedObject child's parents, and removing a child takes this group back out of
 * them. Any add or remove is refused while the group is immutable. Walking the children works on a
 * snapshot, so it may remove children as it goes.
 */
package prg.innards;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named node with an ordered list of children. Adding or removing a child sets or clears the
 * child's parent. The child list may be walked while it is changed.
 */
public class NamedGroup extends NamedObject implements iNamedGroup
{
  private static final long serialVersionUID=1L;

  /**
   * Iterators see a snapshot taken when they are made, which is what lets removeAllChildren remove
   * children while it loops.
   */
  protected List<iNamedObject> children=new CopyOnWriteArrayList<iNamedObject>();

  public NamedGroup()
  {
    this("");
  }

  public NamedGroup(String name)
  {
    super(name);
  }

  private void checkMutable()
  {
    if (immutable)
      throw new IllegalStateException(name+" is immutable");
  }

  @Override
  public void addChild(iNamedObject child)
  {
    checkMutable();
    children.add(child);
    // A child that is not a NamedObject is still listed but gets no parent link.
    if (child instanceof NamedObject)
      ((NamedObject)child).setParent(this);
  }

  public void insertChildAt(iNamedObject child,int index)
  {
    checkMutable();
    // The index must be from 0 to the current size, else add throws IndexOutOfBoundsException.
    children.add(index,child);
    if (child instanceof NamedObject)
      ((NamedObject)child).setParent(this);
  }

  @Override
  public iNamedObject removeChild(iNamedObject child)
  {
    checkMutable();
    // Only the first equal entry goes; addChild does not check for duplicates.
    if (!children.remove(child))
      return null;
    if (child instanceof NamedObject)
    {
      NamedObject c=(NamedObject)child;
      // As the current parent, setParent(null) also makes the last remaining group the new parent;
      // otherwise this group only leaves the parents list.
      if (c.getParent()==this)
        c.setParent(null);
      else if (c.parents!=null)
        c.parents.remove(this);
    }
    return child;
  }

  public void removeAllChildren()
  {
    for (iNamedObject child : children)
    {
      removeChild(child);
    }
  }

  public boolean hasChild(iNamedObject child)
  {
    return children.contains(child);
  }

  @Override
  public iNamedObject getChild(int i)
  {
    return children.get(i);
  }

  public int getIndexOfChild(iNamedObject child)
  {
    return children.indexOf(child);
  }

  @Override
  public int getNumChildren()
  {
    return children.size();
  }

  @Override
  public List<iNamedObject> getChildrenList()
  {
    return Collections.unmodifiableList(children);
  }

  @Override
  public Iterator<iNamedObject> getChildrenIterator()
  {
    return children.iterator();
  }

  public void sortChildrenAlphabetically()
  {
    // Sorts a copy, then refills the list. The comparator turns a null name into "null", so names
    // "b", null, "a" end up as "a", "b", null.
    iNamedObject[] sorted=children.toArray(new iNamedObject[0]);
    java.util.Arrays.sort(sorted,new Comparator<iNamedObject>()
    {
      @Override
      public int compare(iNamedObject a,iNamedObject b)
      {
        return String.valueOf(a.getName()).compareTo(String.valueOf(b.getName()));
      }
    });
    children.clear();
    Collections.addAll(children,sorted);
  }
}
