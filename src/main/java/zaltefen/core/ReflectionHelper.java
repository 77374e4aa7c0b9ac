package zaltefen.core;

import zaltefen.core.provider.iAccept;
import zaltefen.core.provider.iProcess;
import zaltefen.core.provider.iProvide;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import prg.innards.util.log.Log;

/**
 * Builds iAccept, Runnable, iProvide and iProcess wrappers that call a named method by reflection.
 * A failed lookup prints a stack trace and returns null instead of throwing.
 */
public class ReflectionHelper {

	/**
	 * Attempts to find a method named methodName that accepts a single argument of paramType
	 * Ghetto practical usage of <E>
	 * ReflectionHelper.getAcceptor(this, "addToPairedList", UnityLayerMessage.class);
	 * The abstract method should implement the operation "void accept(final E message)" {}
	 */
	public static <E> iAccept<E> getAcceptor(final Object target, final String methodName, final Class<E> argType) {
		return getAcceptor(target, methodName, argType, true);
	}
	
	/**
	 * Attempts to find a method named "methodName" that accepts an object of argType
	 * If it cannot be found and requireType is false, then the method will search 
	 * next for a method of that name taking no arguments and will create an accepting class
	 * in which accepted objects are dropped and that targetMethod is called without arguments
	 */
	public static <E> iAccept<E> getAcceptor(final Object target, final String methodName, final Class<E> argType, boolean requireType) {
		// With a null argType the lookup is for a no-argument method, and each accepted message is
		// dropped.
		boolean normal = argType != null;
		Method targetMethod;
		if(normal) targetMethod = getMethodNameWithArgs(target, methodName, new Class<?>[]{argType});
		else targetMethod = getMethodNameWithArgs(target, methodName, null);
		
		// The fallback runs only when requireType is false and a typed method was sought. The
		// argument is then ignored on every call.
		if(targetMethod == null 
				&& !requireType 
				&& normal) {
			targetMethod = getMethodNameWithArgs(target, methodName, null);
			normal = false;
			Log.println("ReflectionHelper Warning: " + 
					methodString(target, methodName, new Class<?>[]{argType}) +
			 			" not found, using void-arg version instead");
		}
		
		// Callers must check for null, because lookup failure is only printed.
		if(targetMethod == null) {
			new Exception("ReflectionHelper Error: "+
					methodString(target, methodName, new Class<?>[]{argType})
					+ " not found")
			.printStackTrace();
			return null;
		} else {
			final Method methodFinal = targetMethod;
			final boolean normalFinal = normal;
			// seems to provide access to target.methodFinal
			return new iAccept<E>() {
				@Override
				public void accept(final E message) {
					try {
						if(normalFinal) {
							// Exceptions thrown by the target arrive wrapped in
							// InvocationTargetException and are only printed, so accept() never
							// propagates them.
							methodFinal.invoke(target, message);
						} else {
							methodFinal.invoke(target, (Object[])null);
						}
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			};
		}
	}
	
	/**
	 * Gets a Runnable that calls target.methodName()
	 */
	public static Runnable getRunnable(final Object target, final String methodName) {
		return ReflectionHelper.getRunnable(target, methodName, null, null);
	}
	
	/**
	 * Calls getMethodNameWithArgs(target, methodName, fixedArgsType) and then creates a runnable
	 * that executes that method with the fixed arguments (fixedArgs)
	 * If the method cannot be found, the error is printed and null is returned
	 */
	public static Runnable getRunnable(final Object target, 
			final String methodName, 
			final Object[] fixedArgs,
			final Class<?>[] fixedArgsType) {
		final Method method = getMethodNameWithArgs(target, 
					methodName, 
					fixedArgsType);
		if(method == null) {
			new Exception("ReflectionHelper Error: "
					+ methodString(target, methodName, fixedArgsType)
					+ " not found")
			.printStackTrace();
			return null;
		} else  {
			return new Runnable() {
				@Override
				public void run() {
					try {
						// An empty fixedArgs array is treated like null, and the method is invoked
						// with no arguments.
						if(fixedArgs != null && fixedArgs.length > 0) {
							method.invoke(target, fixedArgs);
						} else {
							method.invoke(target, (Object[])null);
						}
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			};
		}
	}
	
	/**
	 * Gets a provider that calls target.methodName()
	 * Ghetto practical usage of <E>
	 * ReflectionHelper.getProvider(this, "getGameTime", UnityTime.class);
	 * The abstract method should implement the operation "E provide()" {}
	 */
	public static <E> iProvide<E> getProvider(final Object target, final String methodName, Class<E> returnType) {
		return ReflectionHelper.getProvider(target, methodName, returnType, null, null);
	}
	
	/**
	 * Calls getMethodNameWithArgs(target, methodName, fixedArgsType) and then creates an iProvide<returnType>
	 * object whose provide() executes that method with the fixed arguments and returns its result
	 */
	public static 
			<E> iProvide<E> getProvider(final Object target, 
						final String methodName, 
						final Class<E> returnType, 
						final Object[] fixedArgs,
						final Class<?>[] fixedArgsType) {
		// A null returnType throws here, while a missing method only returns null.
		if(returnType == null) {
			throw new IllegalArgumentException("Cannot create iProvide<null>");
		}
		
		final Method targetMethod = getMethodNameWithArgs(target, 
				methodName, 
				fixedArgsType);
		if(targetMethod == null) {
			new Exception("ReflectionHelper Error: "
					+ methodString(target, methodName, fixedArgsType)
					+ " not found")
			.printStackTrace();
			return null;
		} else if(targetMethod.getReturnType() == null) {
			new Exception("ReflectionHelper Error: "
				+ methodString(target, methodName, fixedArgsType)
				+ " returns null, not required " 
				+ returnType.toString())
			.printStackTrace();
			return null;
		} else if(!isAssignableFrom(returnType, targetMethod.getReturnType())) {
			new Exception("ReflectionHelper Error: "
				+ methodString(target, methodName, fixedArgsType)
				+ " returns " 
				+ targetMethod.getReturnType().toString()
				+ ", which is not instanceof "
				+ returnType.toString())
			.printStackTrace();
			return null;
		} else  {
			// seems to provide access to target.methodName
			return new iProvide<E>() {
				@SuppressWarnings("unchecked")
				@Override
				public E provide() {
					try {
						if(fixedArgs != null && fixedArgs.length > 0) {
							// This unchecked cast is only as sound as the return type check made
							// at creation.
							E out = (E)targetMethod.invoke(target, fixedArgs);
							return out;
						} else {
							E out = (E)targetMethod.invoke(target, (Object[])null);
							return out;
						}
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					} catch (InvocationTargetException e) {
						throw new RuntimeException(e.getCause());
					}
				}
			};
		}
	}
	
	/**
	 * Gets a iProcess object that lets you call a target provide function with a typeIn
	 * and returns an object of type typeOut. 
	 * Does not currently support additional context arguments. iProcess also implements iAccept
	 * returnValue process(incomingType)
	 */
	@SuppressWarnings("unchecked")
	public static <A,P> iProcess<A, P> getProcessor(final Object target, 
					final String methodName, 
					final Class<A> typeIn, 
					final Class<P> typeOut) {
		if(typeIn == null || typeOut == null) {
			throw new IllegalArgumentException("Cannot create iProcess<"
					+typeIn+", "+typeOut+"> (no null types)");
		}
		
		final Method targetMethod = getMethodNameWithArgs(target, 
				methodName, 
				new Class<?>[]{typeIn});
		if(targetMethod == null) {
			new Exception("ReflectionHelper Error: "
					+ methodString(target, methodName, new Class<?>[]{typeIn})
					+ " not found")
			.printStackTrace();
			return null;
		} else if(targetMethod.getReturnType() == null) {
			new Exception("ReflectionHelper Error: "
				+ methodString(target, methodName, new Class<?>[]{typeIn})
				+ " returns null, not required " 
				+ typeOut.toString())
			.printStackTrace();
			return null;
		} else if(!isAssignableFrom(typeOut, targetMethod.getReturnType())) {
			new Exception("ReflectionHelper Error: "
				+ methodString(target, methodName, new Class<?>[]{typeIn})
				+ " returns " 
				+ targetMethod.getReturnType().toString()
				+ ", which is not instanceof "
				+ typeOut.toString())
			.printStackTrace();
			return null;
		} else  {
			return new iProcess<A, P>() {
				@Override
				public void accept(A message) {
					// The result of process() is discarded.
					process(message);
				}
				@Override
				public P process(final A message) {
					try {
						P out = (P)targetMethod.invoke(target, message);
						return out;
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					} catch (InvocationTargetException e) {
						throw new RuntimeException(e.getCause());
					}
				}
			};
		}
	}
	
	/**
	 * Searches the presented class or the class of the objectOrClass for a method
	 * of the given name with parameters matching the types contained in paramTypes
	 * The search traverses the entire inheritance tree of the type
	 */
	public static Method getMethodNameWithArgs(Object objectOrClass, String methodName, Class<?>[] paramTypes) {
		Class<?> type;
		// When a Class is passed, that class itself is searched, not java.lang.Class.
		if(objectOrClass instanceof Class) type =  (Class<?>)objectOrClass;
		else type = objectOrClass.getClass();
		
		// A null paramTypes means a method with no parameters.
		if(paramTypes == null) paramTypes = new Class[0];
		Method targetMethod = null;
		// Visits the declared methods of the class, then of each superclass, so private and
		// protected methods are found. Interfaces are never visited.
		while(targetMethod == null && type != null) {
			// methods declared closer to the concrete class take precedence
			for(Method m : type.getDeclaredMethods()) {
				if(m.getName().equals(methodName)) {
					if(m.getParameterTypes().length == paramTypes.length) {
						boolean matches = true;
						// Every declared parameter must accept the given type. When several
						// overloads match, the first one getDeclaredMethods returns wins.
						for(int x = 0; x < m.getParameterTypes().length; x++) {
							// looser crappier typing!
							Class<?> requiredType = m.getParameterTypes()[x];
							if(!isAssignableFrom(requiredType, paramTypes[x])) {
								matches = false;
								break;
							}
						}
						if(matches) {
							targetMethod = m;
							// Needed so private and protected methods can be invoked.
							targetMethod.setAccessible(true);
							break;
						}
					}
				}
			}
			type = type.getSuperclass();
		}
		return targetMethod;
	}
	
	/**
	 * Converts target.methodName(list[0].getName(), list[1].getName(), ...) to a string
	 */
	private static String methodString(final Object target, final String methodName, final Class<?>[] paramTypes) {
		// Used only in error messages. A Class target prints its own name.
		String out = target instanceof Class ? ((Class<?>)target).getName() : target.getClass().getName();
		out += ".";
		out += methodName;
		out += "(";
		String jn = "";
		if(paramTypes != null) {
			for(Class<?> t : paramTypes) {
				// A null entry appears when getAcceptor is called with a null argType.
				out += jn + (t != null ? t.getName() : "null");
				jn = ", ";
			}
		}
		out += ")";
		return out;
	}
	
	/**
	 * Maps each primitive class to its wrapper and each wrapper back, so one lookup serves both
	 * directions.
	 */
	private static Map<Class, Class> primitiveBoxEquator = new HashMap<Class, Class>() {{
		put(boolean.class, Boolean.class);
		put(Boolean.class, boolean.class);
		put(byte.class, Byte.class);
		put(Byte.class, byte.class);
		put(char.class, Character.class);
		put(Character.class, char.class);
		put(short.class, Short.class);
		put(Short.class, short.class);
		put(int.class, Integer.class);
		put(Integer.class, int.class);
		put(long.class, Long.class);
		put(Long.class, long.class);
		put(float.class, Float.class);
		put(Float.class, float.class);
		put(double.class, Double.class);
		put(Double.class, double.class);
	}};
	
	/**
	 * Like Class.isAssignableFrom, but a primitive and its wrapper match in either direction, e.g.
	 * int with Integer. There is no widening, so long does not accept int.
	 */
	public static boolean isAssignableFrom(Class<?> expectedMethodParamType, Class<?> actualParamType) {
		if(expectedMethodParamType.isAssignableFrom(actualParamType)) {
			return true;
		} else {
			Class<?> alternateEquivalent = primitiveBoxEquator.get(expectedMethodParamType);
			if(alternateEquivalent != null) {
				// special case
				if(alternateEquivalent == actualParamType) {
					return true;
				}
			}
		}
		return false;
	}
	
}
