/*
 * Stand-in for the OpenGL ES 1.x driver of an Android device, which Robolectric has not (it has
 * no EGL). The renderer is not rebuilt: this GL10/GL11 draws nothing. glGenTextures and
 * glGenBuffers hand out increasing ids, glGetError answers GL_NO_ERROR, glGetString a name, and
 * every other call 0, false or null. RenderPumpShadow hands it to a GLSurfaceView's renderer.
 */
package gles;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class StandInGL implements InvocationHandler {

	private int lastId = 0;

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class, GL11.class }, new StandInGL());
	}

	public synchronized Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("glGenTextures") || name.equals("glGenBuffers")) {
			int n = (Integer) args[0];
			for (int i = 0; i < n; i++) {
				if (args[1] instanceof IntBuffer)
					((IntBuffer) args[1]).put(((IntBuffer) args[1]).position() + i, ++lastId);
				else
					((int[]) args[1])[(Integer) args[2] + i] = ++lastId;
			}
			return null;
		}
		if (name.equals("glGetString"))
			return "OpenGL ES-CM 1.1 stand-in";
		if (name.equals("toString"))
			return "stand-in GL";
		if (name.equals("hashCode"))
			return System.identityHashCode(proxy);
		if (name.equals("equals"))
			return proxy == args[0];
		Class<?> r = method.getReturnType();
		if (r == boolean.class)
			return false;
		if (r == int.class)
			return 0; // glGetError: GL_NO_ERROR
		if (r == float.class)
			return 0f;
		return null;
	}
}
