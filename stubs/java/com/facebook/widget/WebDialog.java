/*
 * Stand-in for the Facebook Android SDK 3.x WebDialog (com.facebook.widget), and for the user's
 * choice in Facebook's requests dialog. Shown, it answers on the main looper: the request goes to
 * every friend in the setting facebook.friends (comma-separated ids) when the session is open with
 * the account's token (facebook.token); with no friends there, or no valid session, the dialog ends
 * with an error, as when the user closes it without sending.
 */
package com.facebook.widget;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {
	private static final String TAG = "Facebook";
	private static int sentRequests;
	private final String action;
	private final Session session;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Context context, String action, Session session, Bundle parameters,
			OnCompleteListener listener) {
		super(context);
		this.action = action;
		this.session = session;
		this.parameters = parameters;
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		Log.i(TAG, "WebDialog " + action + " shown: " + parameters.getString("message"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				answer();
			}
		});
	}

	private void answer() {
		String account = System.getProperty("facebook.token", "");
		List<String> friends = new ArrayList<String>();
		for (String friend : System.getProperty("facebook.friends", "").split(",")) {
			if (!friend.trim().isEmpty()) {
				friends.add(friend.trim());
			}
		}
		Bundle values = null;
		FacebookException error = null;
		if (session == null || !session.isOpened() || !account.equals(session.getAccessToken())) {
			error = new FacebookException("Invalid OAuth access token.");
		} else if (friends.isEmpty()) {
			error = new FacebookException("User canceled the request: no friends to send it to");
		} else {
			values = new Bundle();
			// The request id is a counter from 1 for the process, where the real dialog passes on
			// the id Facebook's server answers with.
			values.putString("request", String.valueOf(++sentRequests));
			for (int i = 0; i < friends.size(); i++) {
				values.putString("to[" + i + "]", friends.get(i));
			}
		}
		Log.i(TAG, "WebDialog " + action + " -> " + (error != null ? error.getMessage() : "sent to " + friends));
		dismiss();
		if (listener != null) {
			listener.onComplete(values, error);
		}
	}

	public static class RequestsDialogBuilder {
		private final Context context;
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public RequestsDialogBuilder setMessage(String message) {
			parameters.putString("message", message);
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, "apprequests", session, parameters, listener);
		}
	}
}
