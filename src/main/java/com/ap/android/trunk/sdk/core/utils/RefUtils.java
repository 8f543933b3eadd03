/*
 * Reflection helpers that find classes, methods, constructors and public fields by name and call
 * them. When lookup or invocation fails they log a warning and return null or 0. loadClass accepts
 * either a base64-encoded or a plain class name. The helpers chain together: a Method from
 * getMethod goes to invokeMethod, a Constructor from getConstructor goes to newInstance, and
 * callStringGetter combines getMethod and invokeMethod for a getter with no arguments. createProxy
 * wraps an InvocationHandler in ProxyHandler so each interface call is logged before it is
 * forwarded.
 */
package com.ap.android.trunk.sdk.core.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 反射工具集
 */
@SuppressWarnings("ALL")
public final class RefUtils {

    private static final String TAG = "RefUtils";

    ///////////////////////////////////////////////////////////////////////////
    // 基础反射工具
    ///////////////////////////////////////////////////////////////////////////

    /**
     * base64 载入类
     */
    public static Class loadClass(String base64ClassName) {
        // Tries the argument as base64 first. If decoding gives null, blank or non-printable text,
        // the raw string is used as the class name. Returns null when no class is found.
        String className = StringUtils.base64Decode(base64ClassName);
        if (className == null || className.trim().equals("") || !StringUtils.isAsciiPrintable(className)) {
            className = base64ClassName;
        }
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtils.w(TAG, e.toString());
        }
        return clazz;
    }

    /**
     * 格式化参数列表
     *
     * @param args 传入参数
     * @return 格式化后的结果
     */
    private static String formatArgs(Object[] args) {
        // Builds text of the form "{Type:value\n...}" for logging, and deleteCharAt drops the
        // final newline. For example, the args "a" and 1 give
        // {java.lang.String:a\njava.lang.Integer:1}. A null array gives {null}.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        if (args == null) {
            sb.append("null");
        } else {
            for (Object arg : args) {
                sb.append((arg == null ? "null" : arg.getClass().getName()) + ":");
                sb.append(arg);
                sb.append("\n");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * 通过类获取方法Method
     *
     * @param clazz          被反射的类
     * @param methodName     要反射的方法名
     * @param parameterTypes 方法的参数类型列表
     * @return 实例化的Method对象
     */
    public static Method getMethod(Class clazz, String methodName, Class<?>... parameterTypes) {
        // Finds only public methods, including inherited ones. A missing method yields null.
        Method method = null;
        try {
            clazz.getMethod(methodName, parameterTypes);
            method = clazz.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            LogUtils.w(TAG, e.toString());
        }
        return method;
    }

    /**
     * 执行Method，返回值
     *
     * @param obj    所属的类
     * @param method Method对象
     * @param args   传入参数
     * @return 调用的结果
     */
    public static Object invokeMethod(Object obj, Method method, Object... args) {
        Object ret = null;
        try {
            // obj may be null for static methods. Any failure returns null after a warning,
            // including an exception thrown inside the target or a null method. Null is therefore
            // also the result for a void method or a method that returns null.
            ret = method.invoke(obj, args);
        } catch (IllegalAccessException e) {
            LogUtils.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            LogUtils.w(TAG, e.toString());
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        return ret;
    }

    /**
     * 获取公共构造方法
     *
     * @param clazz          Class对象
     * @param parameterTypes 构造方法的参数类型列表
     * @return Constructor对象，找不到时为null
     */
    private static Constructor getConstructor(Class clazz, Class<?>... parameterTypes) {
        Constructor ctor = null;
        try {
            // Finds only public constructors. A missing one yields null.
            ctor = clazz.getConstructor(parameterTypes);
        } catch (NoSuchMethodException e) {
            LogUtils.w(TAG, e.toString());
        }
        return ctor;
    }

    /**
     * 通过构造方法创建实例
     *
     * @param ctor Constructor对象
     * @param args 传入参数
     * @return 新实例，失败时为null
     */
    private static Object newInstance(Constructor ctor, Object... args) {
        Object ret = null;
        try {
            // Only these three checked exceptions are caught. An argument mismatch raises
            // IllegalArgumentException to the caller.
            ret = ctor.newInstance(args);
        } catch (InstantiationException e) {
            LogUtils.w(TAG, e.toString());
        } catch (IllegalAccessException e) {
            LogUtils.w(TAG, e.toString());
        } catch (InvocationTargetException e) {
            LogUtils.w(TAG, e.toString());
        }
        return ret;
    }

    /**
     * 通过代理实现回调监听
     *
     * @param clazz 代理的接口
     * @return 代理对象
     */
    private static Object createProxy(final Class clazz, final InvocationHandler handler) {
        // The proxy implements only clazz, which must be an interface, and uses that interface's
        // class loader.
        return Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, new ProxyHandler(clazz, handler));
    }

    /**
     * Logs the method name, the interface and the formatted arguments on every proxied call,
     * including toString, equals and hashCode. It then delegates, and the handler's return value
     * or exception passes through unchanged.
     */
    public static final class ProxyHandler implements InvocationHandler {
        private final Class clazz;
        private final InvocationHandler handler;

        public ProxyHandler(Class clazz, InvocationHandler handler) {
            this.clazz = clazz;
            this.handler = handler;
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            LogUtils.i("RefUtils", "callback: " + method.getName() + "\t" + "class: " + clazz.getName() + "\t"
                    + "params: " + formatArgs(args));
            return handler.invoke(proxy, method, args);
        }
    }

    /**
     * 获取静态变量
     *
     * @param clazz     Class对象
     * @param fieldName 变量名
     * @return 变量值
     */
    private static Object getStaticField(Class clazz, String fieldName) {
        Object object = null;
        try {
            // For a static field, get ignores its argument, so passing clazz works. A non-static
            // field makes get throw IllegalArgumentException, which the last catch clause handles.
            object = clazz.getField(fieldName).get(clazz);
        } catch (IllegalAccessException e) {
            LogUtils.w(TAG, e.toString());
        } catch (NoSuchFieldException e) {
            LogUtils.w(TAG, e.toString());
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        return object;
    }

    /**
     * 获取静态的基本变量值
     *
     * @param clazz     Class对象
     * @param fieldName 变量名
     * @return 变量值
     */
    private static int getStaticInt(Class clazz, String fieldName) {
        int result = 0;

        try {
            // Returns 0 both when the field is missing and when its value really is 0. A field
            // whose type cannot widen to int, or a non-static field, throws
            // IllegalArgumentException to the caller.
            result = clazz.getField(fieldName).getInt(clazz);
        } catch (IllegalAccessException e) {
            LogUtils.w(TAG, e.toString());
        } catch (NoSuchFieldException e) {
            LogUtils.w(TAG, e.toString());
        }

        return result;
    }

    /**
     * 调用String类型的Getter
     */
    private static String callStringGetter(Object[] objects, int index, String getterName) {

        // Returns null when the array is null, too short for the index, or holds null at that
        // slot. For example, index 2 needs a length of at least 3.
        if (objects == null || objects.length < index + 1 || objects[index] == null) {
            return null;
        }

        // Looks up the getter with no parameters on the element's runtime class, so a missing
        // getter makes invokeMethod return null. A result that is not a String makes the cast
        // throw ClassCastException.
        Method method = getMethod(objects[index].getClass(), getterName);

        return (String) invokeMethod(objects[index], method);
    }

}
