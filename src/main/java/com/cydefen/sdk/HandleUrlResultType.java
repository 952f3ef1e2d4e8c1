package com.cydefen.sdk;

/**
 * The HandleUrlResultType represents the type of URL processed by the Tango SDK.
 * 
 */

public enum HandleUrlResultType {
	/** The SDK is propagating an error */
	HANDLE_URL_RESULT_ERROR,
	
	/** No action has been performed by Tango on the specified URL */
	HANDLE_URL_RESULT_NOT_ACTION_NEEDED,
	
	/** A URL from a user BURST card was provided to the SDK */
	HANDLE_URL_RESULT_USER_URL,
	
	/** A gift message was received */
	HANDLE_URL_RESULT_GIFT_MESSAGE_RECEIVED,
	
	/** Shared data was received */
	HANDLE_URL_RESULT_SHARED_DATA_RECEIVED,
	
	/** This URL contains an action that Tango cannot proceed */
    HANDLE_URL_RESULT_UNKNOWN_ACTION,

	/** A transient notification was received.  */
	HANDLE_URL_RESULT_NOTIFICATION_RECEIVED;
    
    /**
     * The value is the declaration position, which HandleUrlResult uses on the wire. Reordering or
     * inserting constants changes the meaning of every encoded value; for example,
     * NOT_ACTION_NEEDED is 1.
     */
    public int getValue() {
	    return this.ordinal();
	}

}
