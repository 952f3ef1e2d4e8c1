package com.cydefen.sdk;

/**
 * Receives the response to one serviced request, on the main looper.
 */
public interface Callback {
    /**
     * The response's request id tells which request it answers.
     */
    void process(Response response);
}
