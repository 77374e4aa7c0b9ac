package prg.research.memory;

import java.util.concurrent.locks.ReentrantLock;

import prg.innards.Key;
import prg.innards.namespace.context.ContextTree;
import prg.innards.namespace.context.ContextTreeInternals.Bobj;

/**
 * The creature's working memory: ContextTree's tree of contexts, with its one current context.
 * begin(name) enters the child context of that name (the same one every time), end(name) leaves
 * it; set writes into the current context and get looks in the current context, then in its
 * ancestors. Names and keys may be Keys or Strings.
 * <p>
 * A thread that has begun a context holds working memory until its matching end, so other
 * threads' reads and writes neither land in nor see that context; they wait until it is left.
 */
public class WorkingMemory {

	protected static final ReentrantLock lock = new ReentrantLock();

	/** enters the child context named name, making it the first time. */
	public static void begin(Object name) {
		lock.lock();
		ContextTree.begin(name);
	}

	/** leaves the context entered by begin(name). */
	public static void end(Object name) {
		lock.lock();
		try {
			ContextTree.end(name);
		} finally {
			lock.unlock();
			// the hold taken by the matching begin
			if (lock.isHeldByCurrentThread()) lock.unlock();
		}
	}

	/** @return the current context. */
	public static Bobj where() {
		lock.lock();
		try {
			return ContextTree.where();
		} finally {
			lock.unlock();
		}
	}

	/** @return the path of the current context. */
	public static String pwd() {
		lock.lock();
		try {
			return ContextTree.pwd();
		} finally {
			lock.unlock();
		}
	}

	/** @return the nearest context named name, from the current one up; null if none. */
	public static Bobj parentContext(Key name) {
		lock.lock();
		try {
			return ContextTree.parentContext(name);
		} finally {
			lock.unlock();
		}
	}

	/** @return the value of key here or in an ancestor context, null if none has it. */
	public static Object get(Object key) {
		lock.lock();
		try {
			return ContextTree.get(key);
		} finally {
			lock.unlock();
		}
	}

	/** @return the value of key here or in an ancestor context, defaultValue if none has it. */
	public static Object get(Key key, Object defaultValue) {
		lock.lock();
		try {
			return ContextTree.where().get(key, defaultValue);
		} finally {
			lock.unlock();
		}
	}

	/** @return the value of key here or in an ancestor context, null (logged if warn) if none. */
	public static Object get(Key key, boolean warn) {
		lock.lock();
		try {
			return ContextTree.get(key, warn);
		} finally {
			lock.unlock();
		}
	}

	/** @return the number under key, or 0 if there is none. */
	public static float getFloat(Key key) {
		return getFloat(key, 0);
	}

	/** @return the number under key, or defaultValue if there is none. */
	public static float getFloat(Key key, float defaultValue) {
		Object o = get(key);
		return (o instanceof Number) ? ((Number) o).floatValue() : defaultValue;
	}

	/** writes value under key in the current context. */
	public static void set(Object key, Object value) {
		lock.lock();
		try {
			ContextTree.set(key, value);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * writes value as a Float, so numbers written as literals (1, 0.5f) read back as Floats.
	 */
	public static void set(Key key, float value) {
		set(key, (Object) Float.valueOf(value));
	}

	/** writes value under key in the parent of the current context (the top context at the top). */
	public static void propagate(Object key, Object value) {
		lock.lock();
		try {
			ContextTree.propagate(key, value);
		} finally {
			lock.unlock();
		}
	}
}
