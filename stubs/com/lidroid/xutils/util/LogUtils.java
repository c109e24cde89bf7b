// Stand-in for xUtils 2's com.lidroid.xutils.util.LogUtils (xUtils 2 is not served by any
// registry): android.util.Log with the calling class and line as tag.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private LogUtils() {
    }

    public static void d(String content) {
        Log.d(tag(), String.valueOf(content));
    }

    public static void i(String content) {
        Log.i(tag(), String.valueOf(content));
    }

    private static String tag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length > 2) {
            StackTraceElement caller = trace[2];
            String cls = caller.getClassName();
            cls = cls.substring(cls.lastIndexOf('.') + 1);
            return cls + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
        }
        return "LogUtils";
    }
}
