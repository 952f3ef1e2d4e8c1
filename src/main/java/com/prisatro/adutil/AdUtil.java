package com.prisatro.adutil;

import android.content.Context;

import com.prisatro.util.Log;

/**
 * The SDK's advertising helper; it holds the application context and the advertising id the app
 * already knows (null when it knows none).
 */
public class AdUtil {
    private static final String TAG = "AdUtil";
    private static Context s_context;
    private static String s_advertisingId;

    /**
     * Each call replaces both values, and the advertising id is written to the verbose log.
     */
    public static synchronized void updateContext(Context context, String advertisingId) {
        Log.v(TAG, "updateContext " + context + " advertisingId=" + advertisingId);
        s_context = context;
        s_advertisingId = advertisingId;
    }
}
