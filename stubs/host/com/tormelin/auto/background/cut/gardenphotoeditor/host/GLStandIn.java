// Stand-in for the device's OpenGL ES: a GL20 whose calls draw nothing (new ids from glCreate*/glGen*,
// shaders compile and link, framebuffers are complete, strings and logs are non-null, 0/null/false
// elsewhere), and a GL10 whose glGetString answers "OpenGL ES 2.0" (libGDX reads the GL version from it).
package com.tormelin.auto.background.cut.gardenphotoeditor.host;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public class GLStandIn {

    public static GL20 gl20() {
        final AtomicInteger ids = new AtomicInteger();
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) -> {
            String name = method.getName();
            Class<?> type = method.getReturnType();
            if (method.getDeclaringClass() == Object.class) {
                return objectMethod(proxy, method, args);
            } else if (name.startsWith("glCreate") || (name.startsWith("glGen") && type == int.class)) {
                return ids.incrementAndGet();
            } else if (name.startsWith("glGen") && args.length == 2 && args[1] instanceof IntBuffer) {
                IntBuffer buffer = (IntBuffer) args[1];
                for (int i = 0; i < (Integer) args[0]; i++) {
                    buffer.put(buffer.position() + i, ids.incrementAndGet());
                }
            } else if ((name.equals("glGetShaderiv") && (Integer) args[1] == GL20.GL_COMPILE_STATUS)
                    || (name.equals("glGetProgramiv") && (Integer) args[1] == GL20.GL_LINK_STATUS)) {
                ((IntBuffer) args[2]).put(0, 1);
            } else if (name.equals("glCheckFramebufferStatus")) {
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            } else if (type == String.class) {
                return name.equals("glGetString") ? "OpenGL ES 2.0" : "";
            }
            // Calls that only fill an out-buffer, such as glGetIntegerv or a glGetShaderiv query
            // other than compile status, end here with the buffer left as it was, unlike a real GL
            // context, which writes the queried value into it.
            return zero(type);
        });
    }

    public static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return objectMethod(proxy, method, args);
            }
            return method.getName().equals("glGetString") ? "OpenGL ES 2.0" : zero(method.getReturnType());
        });
    }

    static Object objectMethod(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                return "GLStandIn";
        }
    }

    static Object zero(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == float.class) {
            return 0f;
        } else if (type == long.class) {
            return 0L;
        }
        return null;
    }
}
