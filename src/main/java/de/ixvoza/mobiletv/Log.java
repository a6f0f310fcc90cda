/*
 * Wraps android.util.Log under a fixed or given tag: the two plain overloads write at debug level,
 * the one with a Throwable at error level, and String.valueOf turns a null message into "null".
 */
package de.ixvoza.mobiletv;

public final class Log {

    private static final String tag = "mobiletv";

    public static void log(String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void log(String logTag, String msg) {
        android.util.Log.d(logTag, String.valueOf(msg));
    }

    public static void log(String logTag, String msg, Throwable t) {
        android.util.Log.e(logTag, String.valueOf(msg), t);
    }
}
