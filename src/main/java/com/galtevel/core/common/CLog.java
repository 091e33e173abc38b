/*
 * Debug logging that forwards to android.util.Log through reflection, and only when
 * CoreConstants.IS_DEBUG was set at class load. Each public d/e/w/i method checks that flag,
 * prefixes the tag with NAME and hands off to callLogger. callLogger captures the stack, looks up
 * the Log method of the same name, and puts the caller trace built by getTrace in front of the
 * message. The trace getters all read the one frame chosen by depth, so they rely on a fixed call
 * chain from a public method into callLogger.
 */
package com.galtevel.core.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CLog {
    /**
     * The value is copied once at class initialisation, so a later change to IS_DEBUG has no
     * effect here.
     */
    private static final boolean SHOW_LOG = CoreConstants.IS_DEBUG;
    private static final String NAME = "Galtevel ";

    public static void d() {
        if (SHOW_LOG) {
            // The no-argument variants log an empty message under the bare prefix, so only the
            // caller trace appears.
            callLogger("d", NAME, "");
        }
    }

    public static void e() {
        if (SHOW_LOG) {
            callLogger("e", NAME, "");
        }
    }

    public static void w() {
        if (SHOW_LOG) {
            callLogger("w", NAME, "");
        }
    }

    public static void i() {
        if (SHOW_LOG) {
            callLogger("i", NAME, "");
        }
    }

    public static void d(String tag, String msg) {
        if (SHOW_LOG) {
            // Appending "" turns a null msg into the text "null" instead of passing null to Log.
            callLogger("d", NAME + tag, msg + "");
        }
    }

    public static void e(String tag, String msg) {
        if (SHOW_LOG) {
            callLogger("e", NAME + tag, msg + "");
        }
    }

    public static void i(String tag, String msg) {
        if (SHOW_LOG) {
            callLogger("i", NAME + tag, msg + "");
        }
    }

    public static void w(String tag, String msg) {
        if (SHOW_LOG) {
            callLogger("w", NAME + tag, msg + "");
        }
    }

    // Calls android.util.Log by reflection, prefixing the caller's class, method and line
    public static void callLogger(String methodName, String tag, String message) {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        try {
            Class<?> cls = Class.forName("android.util.Log");
            Method method = cls.getMethod(methodName, String.class, String.class);
            // The Log method is static, so the receiver is null. Where android.util.Log is absent,
            // the ClassNotFoundException branch is taken and only a stack trace is printed.
            method.invoke(null, tag, getTrace(ste) + message);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the stack index of the reported frame. It must match the number of frames between
     * the capture in callLogger and the code that called CLog, so adding a wrapper layer shifts
     * the report to the wrong frame.
     */
    static final int depth = 4; // Log 찍는 함수에서 생긴 깊이 제외

    public static String getTrace(StackTraceElement[] ste) {
        // Produces text such as "[Common][setGameId][42] ", with a trailing space before the
        // message.
        return "[" + getClassName(ste) + "][" + getMethodName(ste) + "][" + getLineNumber(ste) + "] ";
    }

    public static String getClassPackage(StackTraceElement[] ste) {
        return ste[depth].getClassName();
    }

    public static String getClassName(StackTraceElement[] ste) {
        // This keeps the last dot-separated segment, e.g. "com.galtevel.core.common.Common" becomes
        // "Common". A nested class stays as "Outer$Inner".
        String[] temp = ste[depth].getClassName().split("\\.");
        return temp[temp.length - 1];
    }

    public static String getMethodName(StackTraceElement[] ste) {
        return ste[depth].getMethodName();
    }

    public static int getLineNumber(StackTraceElement[] ste) {
        return ste[depth].getLineNumber();
    }
}
