/*
 * Gets a Google Cloud Messaging registration id and reports it, with the app id and the activity's
 * device id, as the query of a URL handed to HttpRequest. One shared instance comes from
 * getInstance. register reads resources and the device id on the caller's thread, then does the
 * blocking registration and the request on a new thread named gcm-register, where failures are
 * only logged.
 */
package com.solnora.ozwonder.GooglePlayNotification;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.solnora.ozwonder.OzWonderMainActivity;
import com.solnora.ozwonder.R;
import com.solnora.ozwonder.utils.http.HttpRequest;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

/**
 * Registers the app with Google Cloud Messaging and hands the registration id to the
 * notification server, as ADMMessageHandler.onRegistered does for Amazon's push service.
 */
public class NotificationRegister {
	private static final String LOG_TAG = "NotificationRegister";
	/**
	 * Created lazily. getInstance is synchronized, so concurrent first calls still get one
	 * instance.
	 */
	private static NotificationRegister sInstance;

	public static synchronized NotificationRegister getInstance() {
		if (sInstance == null) {
			sInstance = new NotificationRegister();
		}
		return sInstance;
	}

	/** GCM's register call blocks, so it runs on a thread of its own. */
	public void register(final OzWonderMainActivity activity, final String appId) {
		// Read before the thread starts, so the background code uses only the application context
		// and these captured values, never the activity.
		final Context ctx = activity.getApplicationContext();
		final String senderId = ctx.getString(R.string.gcm_sender_id);
		final String gudid = activity.getUDID();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String registrationId = GoogleCloudMessaging.getInstance(ctx).register(senderId);
					Log.i(LOG_TAG, "registered: " + registrationId);

					HashMap<String, String> parms = new HashMap<String, String>();
					parms.put("appid", appId);
					parms.put("gudid", gudid);
					parms.put("token", registrationId);
					String url = new URI(ctx.getString(R.string.amazon_notification_protocol),
							null,
							"//" + ctx.getString(R.string.amazon_notification_endpoint),
							HttpRequest.buildQuery(parms),
							null).toASCIIString();
					new HttpRequest().execute(url);
				} catch (IOException e) {
					Log.w(LOG_TAG, "registration failed: " + e.getMessage());
				} catch (URISyntaxException e) {
					Log.w(LOG_TAG, "bad notification server address: " + e.getMessage());
				}
			}
		}, "gcm-register").start();
	}
}
