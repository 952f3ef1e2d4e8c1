/*
 * Stand-in for Amazon Device Messaging's receiver (com.amazon.device.messaging.ADMMessageReceiver):
 * takes the service's REGISTRATION and RECEIVE intents and hands each to the app's handler service.
 */
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ADMMessageReceiver extends BroadcastReceiver {
	private final Class<? extends ADMMessageHandlerBase> mHandler;

	public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handler) {
		mHandler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(ADM.TAG, "onReceive(" + intent.getAction() + ") -> " + mHandler.getName());
		Intent service = new Intent(intent);
		service.setComponent(new ComponentName(context, mHandler));
		context.startService(service);
	}
}
