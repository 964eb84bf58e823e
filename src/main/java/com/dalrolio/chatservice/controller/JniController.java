/*
 * Calls static methods of the game's JNI class by name through reflection, matching only on name
 * and argument count. Methods that are found are cached in a concurrent map, so the class's method
 * list is scanned only until a method is found. Any failure, such as a missing class, no match, or
 * an exception from the call, is logged and gives null. excuteJNIVoidMethod simply drops the
 * result.
 */
package com.dalrolio.chatservice.controller;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Calls into the game by method name: the game's JNI class holds a static method for each call.
 */
public class JniController {
    private static final String TAG = "JniController";
    private static final String GAME_JNI_CLASS = "org.dalvaria.IF.Jni";
    private static final JniController sInstance = new JniController();

    private final Map<String, Method> mMethods = new ConcurrentHashMap<>();

    public static JniController getInstance() {
        return sInstance;
    }

    public void excuteJNIVoidMethod(String methodName, Object[] params) {
        excuteJNIMethod(methodName, params);
    }

    /**
     * Returns the game's answer, or null when the game has no such method or the call fails.
     */
    public Object excuteJNIMethod(String methodName, Object[] params) {
        // A null params array counts as zero arguments, and Method.invoke accepts null arguments
        // for a method that takes none.
        int count = params == null ? 0 : params.length;
        try {
            Method method = findMethod(methodName, count);
            if (method == null) {
                SDKLog.e(TAG, "game method not found: " + methodName + "(" + count + " args)");
                return null;
            }
            return method.invoke(null, params);
        } catch (Exception e) {
            SDKLog.e(TAG, "excuteJNIMethod " + methodName, e);
        }
        return null;
    }

    private Method findMethod(String methodName, int count) throws ClassNotFoundException {
        // For example, postEventlog with two arguments is cached as "postEventlog/2". When two
        // static overloads share a count, the first one getMethods returns wins, and that order is
        // not specified.
        String key = methodName + "/" + count;
        Method method = mMethods.get(key);
        // Misses are not cached, so a missing method is searched again on every call.
        if (method == null) {
            for (Method m : Class.forName(GAME_JNI_CLASS).getMethods()) {
                if (m.getName().equals(methodName) && m.getParameterTypes().length == count
                        && Modifier.isStatic(m.getModifiers())) {
                    method = m;
                    mMethods.put(key, m);
                    break;
                }
            }
        }
        return method;
    }
}
