package com.prisatro.localstorage;

import android.content.Context;

import com.prisatro.util.Log;

/**
 * Holds the application context under which the SDK keeps its local data.
 */
public class LocalStorage {
    private static final String TAG = "LocalStorage";
    private static Context s_context;

    /**
     * Each call replaces the context held. Synchronized on the class.
     */
    public static synchronized void updateContext(Context context) {
        Log.v(TAG, "updateContext " + context);
        s_context = context;
    }
}
