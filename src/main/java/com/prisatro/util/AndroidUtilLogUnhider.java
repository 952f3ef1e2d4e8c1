package com.prisatro.util;

/**
 * Reaches android.util.Log from this package, where the name "android" means the LogModule id
 * that Log inherits, so android.util.Log cannot be named there.
 */
public class AndroidUtilLogUnhider {
    /**
     * The same priority values as android.util.Log, so they can be passed straight to println.
     */
    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int INFO = android.util.Log.INFO;
    public static final int WARN = android.util.Log.WARN;
    public static final int ERROR = android.util.Log.ERROR;
    public static final int ASSERT = android.util.Log.ASSERT;

    /**
     * Returns what android.util.Log.println returns: the number of bytes written.
     */
    public static int println(int priority, String tag, String message) {
        return android.util.Log.println(priority, tag, message);
    }
}
