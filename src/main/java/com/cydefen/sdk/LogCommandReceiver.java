package com.cydefen.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.zip.Deflater;

/**
 * Takes log commands, sent as VIEW broadcasts on the app's SDK scheme: <scheme>://log?tango_logs=on
 * routes the drivers' log to the native logger and, with file=<path>, also writes it to that file;
 * <scheme>://log?tango_logs=off&file=<path> routes it back to the Android log, stops writing the
 * file and gzips it to <path>.gz. Other URLs on the scheme are ignored.
 */
public class LogCommandReceiver extends BroadcastReceiver {
    private static final String TAG = "tango.sdk.LogCommandReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        // A URI with no host, or a host other than log, is not a log command.
        if (uri == null || !"log".equals(uri.getHost())) {
            return;
        }
        Log.v(TAG, "onReceive: " + uri);
        String mode = uri.getQueryParameter("tango_logs");
        String file = uri.getQueryParameter("file");
        // A missing or unknown tango_logs value does nothing, even when file is given.
        if ("on".equals(mode)) {
            com.prisatro.util.Log.setUseTangoLogs(true);
            if (file != null) {
                com.prisatro.util.Log.addWriter(file);
            }
        } else if ("off".equals(mode)) {
            // Without file, off only routes logs back to the Android log and compresses nothing.
            com.prisatro.util.Log.setUseTangoLogs(false);
            // Compression depends on removeWriter's result, not only on file being present.
            if (file != null && com.prisatro.util.Log.removeWriter(file)) {
                com.prisatro.util.Log.gzCompressFile(file, file + ".gz", Deflater.BEST_COMPRESSION);
            }
        }
    }
}
