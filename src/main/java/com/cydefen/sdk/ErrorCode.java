package com.cydefen.sdk;

/**
 * Error codes of a Response. The value 1 is not used: the dispatcher holds back responses that
 * carry it.
 */
public enum ErrorCode {
    /** The social app is not installed on the device, so the request could not be serviced. */
    TANGO_SDK_TANGO_APP_NOT_INSTALLED(2),
    /** The request's data could not be written as JSON; nothing was sent. */
    TANGO_SDK_WRAPPER_INVALID_JSON(3),
    /** Waiting for a synchronous request's response failed. */
    TANGO_SDK_SYNC_TIMEOUT(4);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    /**
     * The int that Response.getErrorCode() carries. Compare against this, not against the enum.
     */
    public int getValue() {
        return value;
    }
}
