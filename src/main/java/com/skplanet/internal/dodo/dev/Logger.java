/*
 * Every logging method has an empty body, so calls have no effect whatever DEBUG holds; only the
 * TAG and DEBUG constants carry values.
 */
package com.skplanet.internal.dodo.dev;

public class Logger {
    public static final String TAG = "IapPlugin";
    public static final boolean DEBUG = true;

    public static void v(Object msg) {
    }

    public static void v(Object msg,Throwable tr) {
    }

    public static void d(Object msg) {
    }

    public static void d(Object msg,Throwable tr) {
    }

    public static void w(Object msg) {
    }

    public static void w(Object msg,Throwable tr) {
    }

    public static void e(Object msg) {
    }

    public static void e(Object msg,Throwable tr) {
    }
}
