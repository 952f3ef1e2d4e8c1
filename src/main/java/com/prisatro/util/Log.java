/*
 * Provides static logging methods that take either a numeric module id from LogModule or a string
 * tag, with an optional Throwable. Tag overloads prefix the tag to the message and log under
 * tango_client, and Throwable overloads append the full stack trace via addExceptionInfo. Every
 * path ends in logTangoOrSystem, which sends the text to the native log when setUseTangoLogs(true)
 * has been called and to the Android system log otherwise. Each level method returns 1 whatever
 * happens.
 */
package com.prisatro.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Log extends LogModule {
    /**
     * Severities are distinct bit values from 1 to 32; severity2androidPriority turns each into an
     * Android priority.
     */
    public static final int trace = 1;
    public static final int debug = 2;
    public static final int info = 4;
    public static final int warn = 8;
    public static final int error = 16;
    public static final int fatal = 32;

    public static native boolean gzCompressFile(String srcFileName, String destFileName, int level);
    /**
     * Target of logTangoOrSystem when m_useTangoLogs is true; it takes the severity, the module id
     * and the already-built message.
     */
    public static native void log(int severity, int moduleId, String message);

    /**
     * Adds no tag or prefix: the message goes out as given with debug severity and the caller's
     * module id.
     */
    public static int d(int moduleId, String message) {
        logTangoOrSystem(debug, moduleId, message);
        return 1;
    }

    public static int e(int moduleId, String message) {
        logTangoOrSystem(error, moduleId, message);
        return 1;
    }

    public static int i(int moduleId, String message) {
        logTangoOrSystem(info, moduleId, message);
        return 1;
    }

    public static int v(int moduleId, String message) {
        logTangoOrSystem(trace, moduleId, message);
        return 1;
    }

    public static int w(int moduleId, String message) {
        logTangoOrSystem(warn, moduleId, message);
        return 1;
    }

    public static int d(int moduleId, String message, Throwable throwable) {
        // The stack trace is appended right after the message with no separator, e.g. "failed"
        // followed by the trace's first line.
        logTangoOrSystem(debug, moduleId, addExceptionInfo(message, throwable).toString());
        return 1;
    }

    public static int e(int moduleId, String message, Throwable throwable) {
        logTangoOrSystem(error, moduleId, addExceptionInfo(message, throwable).toString());
        return 1;
    }

    public static int i(int moduleId, String message, Throwable throwable) {
        logTangoOrSystem(info, moduleId, addExceptionInfo(message, throwable).toString());
        return 1;
    }

    public static int v(int moduleId, String message, Throwable throwable) {
        logTangoOrSystem(trace, moduleId, addExceptionInfo(message, throwable).toString());
        return 1;
    }

    public static int w(int moduleId, String message, Throwable throwable) {
        logTangoOrSystem(warn, moduleId, addExceptionInfo(message, throwable).toString());
        return 1;
    }

    /**
     * Example: v("com.prisatro.telephony.Telephony", "x") becomes v(193,
     * "com.prisatro.telephony.Telephony : x"), so every tagged call shares the tango_client id.
     */
    public static int d(String tag, String message) {return d(tango_client, tag + " : " + message);}
    public static int e(String tag, String message) {return e(tango_client, tag + " : " + message);}
    public static int i(String tag, String message) {return i(tango_client, tag + " : " + message);}
    public static int v(String tag, String message) {return v(tango_client, tag + " : " + message);}
    public static int w(String tag, String message) {return w(tango_client, tag + " : " + message);}

    public static int d(String tag, String message, Throwable throwable) {return d(tango_client, tag + " : " + message, throwable);}
    public static int e(String tag, String message, Throwable throwable) {return e(tango_client, tag + " : " + message, throwable);}
    public static int i(String tag, String message, Throwable throwable) {return i(tango_client, tag + " : " + message, throwable);}
    public static int v(String tag, String message, Throwable throwable) {return v(tango_client, tag + " : " + message, throwable);}
    public static int w(String tag, String message, Throwable throwable) {return w(tango_client, tag + " : " + message, throwable);}

    /**
     * A null message gives just the stack trace, a null throwable just the message, and both null
     * give an empty builder; printStackTrace also writes any cause chain.
     */
    protected static StringBuilder addExceptionInfo(String message, Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        if (message != null) {
            sb.append(message);
        }

        if (throwable != null) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            String throwRep = stringWriter.toString();
            printWriter.close();
            sb.append(throwRep);
        }

        return sb;
    }

    public static native boolean addWriter(String fileName);
    public static native boolean removeWriter(String fileName);

    /**
     * The two-argument form logs at info severity and always goes to the native log, skipping the
     * m_useTangoLogs check.
     */
    public static void log(int moduleId, String message) {
        log(info, moduleId, message);
    }

    public static void setUseTangoLogs(boolean useTangoLogs) {
        m_useTangoLogs = useTangoLogs;
    }

    /**
     * False by default, so until setUseTangoLogs(true) runs every level method writes to the
     * system log.
     */
    private static boolean m_useTangoLogs = false;

    private static void logTangoOrSystem(int severity, int moduleId, String message) {
        // route to the native logger when enabled, otherwise to the Android system log
        if (m_useTangoLogs) {
            log(severity, moduleId, message);
        } else {
            // Example: module 193 with message "x" is written under tag "Tango" as "moduleId: 193
            // : x".
            AndroidUtilLogUnhider.println(severity2androidPriority(severity), "Tango", "moduleId: " + moduleId + " : " + message);
        }
    }

    /**
     * fatal maps to ASSERT; any value that is not one of the six severities, e.g. 3, is logged as
     * ERROR.
     */
    private static int severity2androidPriority(int severity) {
        switch (severity) {
        case debug:
            return AndroidUtilLogUnhider.DEBUG;
        case error:
            return AndroidUtilLogUnhider.ERROR;
        case fatal:
            return AndroidUtilLogUnhider.ASSERT;
        case info:
            return AndroidUtilLogUnhider.INFO;
        case trace:
            return AndroidUtilLogUnhider.VERBOSE;
        case warn:
            return AndroidUtilLogUnhider.WARN;
        default:
            return AndroidUtilLogUnhider.ERROR;
        }
    }
}
