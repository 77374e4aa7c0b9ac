/*
 * Stand-in for rosjava's message base (rosjava is not served by a package registry): the messages
 * in stubs/ are plain serializable classes whose fields are the message's fields; toString shows
 * them as "{name: value, ...}".
 */
package org.ros.internal.message;

import java.io.Serializable;
import java.lang.reflect.Field;

public abstract class Message implements Serializable {
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("{");
		for (Field f : getClass().getDeclaredFields()) {
			if (java.lang.reflect.Modifier.isStatic(f.getModifiers()))
				continue;
			f.setAccessible(true);
			try {
				b.append(b.length() > 1 ? ", " : "").append(f.getName()).append(": ").append(f.get(this));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return b.append('}').toString();
	}
}
