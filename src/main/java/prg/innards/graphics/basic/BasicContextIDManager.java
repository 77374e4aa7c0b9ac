package prg.innards.graphics.basic;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps, for each GL context, the GL names (display lists, textures, buffers) made for objects,
 * and which objects are up to date in it. The context is whatever object the caller names the
 * current one with {@link #setCurrentContextFor(Object)}; lookups and changes go to the current
 * context. Contexts and keys are held weakly, so neither is kept alive by being known here.
 */
public class BasicContextIDManager
{
	/** what {@link #getId(Object)} answers for a key with no name in the current context */
	static public final int ID_NOT_FOUND = -1;

	static private class Context
	{
		final Map<Object, Integer> ids = new WeakHashMap<Object, Integer>();
		final Map<Object, Boolean> valid = new WeakHashMap<Object, Boolean>();
	}

	/** stands for the current context before any is named */
	static private final Object noContext = new Object();

	static private final Map<Object, Context> contexts = new WeakHashMap<Object, Context>();
	static private Object current = noContext;

	static private Context currentContext()
	{
		Context c = contexts.get(current);
		if (c == null)
		{
			c = new Context();
			contexts.put(current, c);
		}
		return c;
	}

	/**
	 * Makes ctx the current context.
	 */
	static public synchronized void setCurrentContextFor(Object ctx)
	{
		current = (ctx == null) ? noContext : ctx;
	}

	/**
	 * Forgets every name and every up-to-date mark of ctx, whose GL objects are gone (a new
	 * surface, say), so everything is made again there.
	 */
	static public synchronized void markContextAsNeedingInit(Object ctx)
	{
		contexts.remove((ctx == null) ? noContext : ctx);
	}

	/**
	 * @return the GL name of key in the current context, or {@link #ID_NOT_FOUND}
	 */
	static public synchronized int getId(Object key)
	{
		Integer id = currentContext().ids.get(key);
		return (id == null) ? ID_NOT_FOUND : id.intValue();
	}

	static public synchronized void putId(Object key, int id)
	{
		currentContext().ids.put(key, Integer.valueOf(id));
	}

	/**
	 * Marks key as out of date in every context.
	 */
	static public synchronized void markAsInvalidInAllContexts(Object key)
	{
		for (Context c : contexts.values())
		{
			c.valid.remove(key);
		}
	}

	/**
	 * Marks key as up to date in the current context.
	 */
	static public synchronized void markAsValidInThisContext(Object key)
	{
		currentContext().valid.put(key, Boolean.TRUE);
	}

	/**
	 * @return whether key is up to date in the current context
	 */
	static public synchronized boolean isValid(Object key)
	{
		return Boolean.TRUE.equals(currentContext().valid.get(key));
	}
}
