package prg.innards.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
	Maps each key to a list of values. Adding a value appends it to the key's list;
	it is not removed from the list of any other key.
*/

public class HashMapOfLists
		extends HashMap
	{
	public void addToList(Object key,Object value)
		{
		Collection l=(Collection)get(key);
		// A key's list is created the first time a value is added under it.
		if (l==null) put(key,l=newList());
		l.add(value);
		}	

	public Collection getCollection(Object key)
		{
		Collection l=(Collection)get(key);
		return l;
		}

	/**
	 * Returns null for an unknown key. newList must return a List, or this cast fails.
	 */
	public List getList(Object key)
		{
		List l=(List)get(key);
		return l;
		}	

	protected Collection newList()
		{
		return new ArrayList();
		}	

	public void removeFromList(Object key,Object value)
		{
		Collection c=getCollection(key);
		// Removing the last value leaves an empty list under the key.
		if (c!=null) c.remove(value);
		}
	}
