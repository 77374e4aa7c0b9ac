package javax.media.opengl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for JOGL 1's javax.media.opengl.GLContext (the renderer is not rebuilt). Its GL draws
 * nothing and answers 0, false or null, so makeCurrent() and release() have nothing to do.
 */
public class GLContext
{
  private final GL gl=(GL)Proxy.newProxyInstance(GL.class.getClassLoader(),new Class<?>[] {GL.class},
      new NoDrawing());

  protected GLContext()
  {
  }

  public void makeCurrent()
  {
  }

  public void release()
  {
  }

  public GL getGL()
  {
    return gl;
  }

  /** Answers every GL call with the zero value of its return type. */
  static class NoDrawing implements InvocationHandler
  {
    @Override
    public Object invoke(Object proxy,Method m,Object[] args)
    {
      if (m.getDeclaringClass()==Object.class)
      {
        switch (m.getName())
        {
        case "equals":
          return proxy==args[0];
        case "hashCode":
          return System.identityHashCode(proxy);
        default:
          return "GL that draws nothing";
        }
      }
      Class<?> r=m.getReturnType();
      if (r==boolean.class)
        return false;
      if (r==int.class)
        return 0;
      if (r==long.class)
        return 0L;
      if (r==float.class)
        return 0f;
      if (r==double.class)
        return 0d;
      if (r==short.class)
        return (short)0;
      if (r==byte.class)
        return (byte)0;
      if (r==char.class)
        return (char)0;
      return null;
    }
  }
}
