package prg.innards.graphics.gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The GL that the drawing classes call. The renderer is not rebuilt: getCurrentGL() hands out a GL
 * whose calls draw nothing and answer 0, false or null, so scene lists run their passes (and the
 * motor output hung on them) with nothing drawn.
 */
public interface GL extends javax.media.opengl.GL {

    /**
     * @return the GL of the current context.
     */
    static GL getCurrentGL() {
        return NoDrawingGL.INSTANCE;
    }
}

/**
 * Answers every GL call with the zero value of its return type.
 */
final class NoDrawingGL implements InvocationHandler {
    static final GL INSTANCE = (GL)Proxy.newProxyInstance(GL.class.getClassLoader(),
                                                          new Class<?>[]{GL.class},
                                                          new NoDrawingGL());

    public Object invoke(Object proxy, Method m, Object[] args) {
        if (m.getDeclaringClass() == Object.class) {
            if (m.getName().equals("equals")) return proxy == args[0];
            if (m.getName().equals("hashCode")) return System.identityHashCode(proxy);
            return "GL that draws nothing";
        }
        Class<?> r = m.getReturnType();
        if (r == boolean.class) return false;
        if (r == int.class) return 0;
        if (r == long.class) return 0L;
        if (r == float.class) return 0f;
        if (r == double.class) return 0d;
        if (r == short.class) return (short)0;
        if (r == byte.class) return (byte)0;
        if (r == char.class) return (char)0;
        return null;
    }
}
