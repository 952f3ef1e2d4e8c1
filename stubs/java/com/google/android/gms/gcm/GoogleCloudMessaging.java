/*
 * Stand-in for Google Play services' Google Cloud Messaging client
 * (com.google.android.gms.gcm.GoogleCloudMessaging): registration and the type of a received
 * message. The registration id is derived from the app's package and the sender ids it is handed.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	private static final String TAG = "GCM";

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * A new client per call; the real getInstance keeps one shared instance.
	 */
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/** Blocking, as the service's call is: refused on the main thread and without a sender. */
	public String register(String... senderIds) throws IOException {
		String senders = TextUtils.join(",", senderIds);
		Log.i(TAG, "register(" + senders + ")");
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IOException("MAIN_THREAD");
		}
		if (senders.isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		String key = mContext.getPackageName() + "/" + senders;
		return "gcm-" + UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
	}

	/** The "message_type" extra of a received message; a plain message has none. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		Log.i(TAG, "getMessageType(" + type + ")");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
