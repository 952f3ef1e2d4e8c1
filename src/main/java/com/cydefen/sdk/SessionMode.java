package com.cydefen.sdk;

/**
 * How a request's response is delivered: to its Callback on the main looper, or to a caller
 * blocked waiting for it.
 */
public enum SessionMode {
    AsyncMode,
    /**
     * The caller blocks until the response arrives or the wait fails with TANGO_SDK_SYNC_TIMEOUT.
     */
    BlockingMode
}
