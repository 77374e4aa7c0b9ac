package prg.innards.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import prg.innards.provider.iObjectAcceptor;
import zaltefen.core.ReflectionHelper;
import zaltefen.core.provider.iAccept;

/**
 * Reflection helpers for callbacks named by a target object and a method name. The method lookups
 * are those of zaltefen.core.ReflectionHelper: the class and its superclasses are searched, and a
 * primitive type and its wrapper match each other. A lookup that fails answers null.
 */
public class ReflectionTools
{
  /**
   * @return the fields declared by c and by each of its superclasses, those of c first.
   */
  public static Field[] getAllFields(Class c)
  {
    List<Field> fields=new ArrayList<Field>();
    for (Class k=c;k!=null;k=k.getSuperclass())
    {
      Collections.addAll(fields,k.getDeclaredFields());
    }
    return fields.toArray(new Field[fields.size()]);
  }

  /**
   * @return the public method of c named name taking one argument of paramType, or null.
   */
  public static Method getPublicMethodForNameAndParam(Class c,String name,Class paramType)
  {
    return getPublicMethodForNameAndParams(c,name,new Class[]{paramType});
  }

  /**
   * @return the public method of c named name taking arguments of paramTypes, or null.
   */
  public static Method getPublicMethodForNameAndParams(Class c,String name,Class[] paramTypes)
  {
    Method m=ReflectionHelper.getMethodNameWithArgs(c,name,paramTypes);
    if (m==null||!Modifier.isPublic(m.getModifiers()))
      return null;
    return m;
  }

  /**
   * @return a Runnable calling target.methodName(), or null if there is no such method.
   */
  public static Runnable getRunnableForMethodNamed(Object target,String methodName)
  {
    return ReflectionHelper.getRunnable(target,methodName);
  }

  /**
   * @param requireType if false and target has no methodName taking argType, a methodName taking no
   *          argument is used instead, and the values set are dropped
   * @return an acceptor whose set(v) calls target.methodName(v), or null if there is no such
   *         method.
   */
  public static <T> iObjectAcceptor<T> getObjectAcceptor(Object target,String methodName,Class<T> argType,
      boolean requireType)
  {
    final iAccept<T> accept=ReflectionHelper.getAcceptor(target,methodName,argType,requireType);
    if (accept==null)
      return null;
    return new iObjectAcceptor<T>()
    {
      @Override
      public void set(T t)
      {
        accept.accept(t);
      }
    };
  }
}
