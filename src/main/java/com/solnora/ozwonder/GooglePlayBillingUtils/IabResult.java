package com.solnora.ozwonder.GooglePlayBillingUtils;

/**
 * The outcome of an in-app billing operation: Google Play's response code (0 is success, 1 user
 * canceled, 3 billing unavailable, 6 error, ...) or one of IabHelper's own negative codes.
 */
public class IabResult {
	/**
	 * A response code of zero or above comes from Google Play; IabHelper's own codes are negative.
	 */
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	/**
	 * Only BILLING_RESPONSE_RESULT_OK counts as success; every other code, IabHelper's negative
	 * ones included, is a failure.
	 */
	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
