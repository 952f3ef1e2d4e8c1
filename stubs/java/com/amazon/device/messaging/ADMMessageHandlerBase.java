/*
 * Stand-in for Amazon Device Messaging's handler service base
 * (com.amazon.device.messaging.ADMMessageHandlerBase): an IntentService that hands a received
 * message (RECEIVE intent) to onMessage and a registration result (REGISTRATION intent) to
 * onRegistered, onRegistrationError or onUnregistered.
 */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public abstract class ADMMessageHandlerBase extends IntentService {
	static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_ERROR = "error";
	static final String EXTRA_UNREGISTERED = "unregistered";

	protected ADMMessageHandlerBase(String name) {
		super(name);
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		// A plain start (no action) only brings the service up.
		String action = intent == null ? null : intent.getAction();
		Log.i(ADM.TAG, "onHandleIntent(" + action + ")");
		if (ACTION_RECEIVE.equals(action)) {
			onMessage(intent);
		} else if (ACTION_REGISTRATION.equals(action)) {
			if (intent.hasExtra(EXTRA_ERROR)) {
				onRegistrationError(intent.getStringExtra(EXTRA_ERROR));
			} else if (intent.hasExtra(EXTRA_UNREGISTERED)) {
				onUnregistered(intent.getStringExtra(EXTRA_UNREGISTERED));
			} else {
				onRegistered(intent.getStringExtra(EXTRA_REGISTRATION_ID));
			}
		}
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistrationError(String error);

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String oldRegistrationId);
}
