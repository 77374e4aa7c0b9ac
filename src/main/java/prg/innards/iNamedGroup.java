package prg.innards;

import java.util.Iterator;
import java.util.List;

/**
 * A named node with an ordered list of children.
 */
public interface iNamedGroup extends iNamedObject
{
  public void addChild(iNamedObject child);

  public iNamedObject removeChild(iNamedObject child);

  public iNamedObject getChild(int i);

  public int getNumChildren();

  public List<iNamedObject> getChildrenList();

  public Iterator<iNamedObject> getChildrenIterator();
}
