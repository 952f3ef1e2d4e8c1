package com.cydefen.sdk;

/**
 * The answer to one serviced request: the request id it belongs to, an error code (an
 * ErrorCode's value), a text describing the error and the result's params (null when there are
 * none).
 */
public class Response {
    final int requestId;
    /**
     * Boxed from the int constructor argument, so getErrorCode never returns null.
     */
    private final Integer errorCode;
    private final String errorText;
    private final String params;

    public Response(int requestId, int errorCode, String errorText, String params) {
        this.requestId = requestId;
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.params = params;
    }

    public int getRequestId() {
        return requestId;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getParams() {
        return params;
    }
}
