/*
 * Stand-in for the Facebook Android SDK 3.x Session (com.facebook), and for Facebook's sign-in
 * service behind it. The signed-in account is a setting: the Java system property facebook.token
 * (its access token). A login answers on the main looper: with facebook.token set it opens the
 * session with that token and the permissions asked for; unset, it fails (CLOSED_LOGIN_FAILED).
 * An open session's token is cached in the app's SharedPreferences ("com.facebook.Session"), so a
 * session made later starts as CREATED_TOKEN_LOADED and opens silently; closing and clearing
 * removes it. State changes reach the callbacks posted on the main looper, as the SDK posts them.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class Session {
	static final String TAG = "Facebook";
	private static final String CACHE = "com.facebook.Session";
	private static final String SAVED = "com.facebook.Session.saved";
	private static Session activeSession;

	private final Context context;
	private final String applicationId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state;
	private String token;
	private List<String> permissions;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/** A session for the app id that the manifest's com.facebook.sdk.ApplicationId meta-data gives. */
	public Session(Context context) {
		this(context, metaDataApplicationId(context));
	}

	private static String metaDataApplicationId(Context context) {
		try {
			Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return metaData == null ? null : metaData.getString("com.facebook.sdk.ApplicationId");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private Session(Context context, String applicationId) {
		this(context, applicationId, null);
	}

	/** A session restored from saved state, or else a new one holding the cached token, if any. */
	private Session(Context context, String applicationId, Bundle saved) {
		this.context = context.getApplicationContext();
		this.applicationId = applicationId;
		if (saved != null) {
			state = SessionState.valueOf(saved.getString("state"));
			token = saved.getString("token");
			permissions = saved.getStringArrayList("permissions");
			// A login that was pending answers the old session, so its restored copy starts afresh.
			if (state == SessionState.OPENING) {
				state = SessionState.CREATED;
			}
		} else {
			SharedPreferences cache = cache();
			token = cache.getString("token", null);
			permissions = Request.list(cache.getString("permissions", ""));
			state = token == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
		}
		Log.i(TAG, (saved == null ? "new " : "restored ") + this);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		Log.i(TAG, "setActiveSession(" + session + ")");
		activeSession = session;
	}

	/**
	 * The session saved in the bundle, or null. The caching strategy is the SDK's
	 * TokenCachingStrategy; the stand-in always caches in SharedPreferences.
	 */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback,
			Bundle bundle) {
		Bundle saved = bundle == null ? null : bundle.getBundle(SAVED);
		if (saved == null) {
			Log.i(TAG, "restoreSession: nothing saved");
			return null;
		}
		Session session = new Session(context, saved.getString("applicationId"), saved);
		if (callback != null) {
			session.addCallback(callback);
		}
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session == null || bundle == null) {
			return;
		}
		Bundle saved = new Bundle();
		saved.putString("applicationId", session.applicationId);
		saved.putString("state", session.state.name());
		saved.putString("token", session.token);
		saved.putStringArrayList("permissions", new ArrayList<String>(session.permissions));
		bundle.putBundle(SAVED, saved);
		Log.i(TAG, "saveSession(" + session + ")");
	}

	public final SessionState getState() {
		return state;
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	public final boolean isClosed() {
		return state.isClosed();
	}

	public final String getAccessToken() {
		return token;
	}

	public final List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	public final void addCallback(StatusCallback callback) {
		Log.i(TAG, "addCallback(" + callback.getClass().getName() + ")");
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public final void removeCallback(StatusCallback callback) {
		Log.i(TAG, "removeCallback(" + callback.getClass().getName() + ")");
		callbacks.remove(callback);
	}

	public final void openForRead(OpenRequest request) {
		Log.i(TAG, "openForRead(" + request.permissions + ") " + state);
		if (request.callback != null) {
			addCallback(request.callback);
		}
		if (state == SessionState.CREATED_TOKEN_LOADED) {
			setState(SessionState.OPENED, null);
			return;
		}
		if (state != SessionState.CREATED) {
			throw new UnsupportedOperationException("Session: an attempt was made to open a session in state " + state);
		}
		setState(SessionState.OPENING, null);
		final List<String> asked = new ArrayList<String>(request.permissions);
		handler.post(new Runnable() {
			@Override
			public void run() {
				signIn(asked);
			}
		});
	}

	/** The sign-in service's answer to a login. */
	private void signIn(List<String> asked) {
		if (state != SessionState.OPENING) {
			return;
		}
		String account = System.getProperty("facebook.token", "");
		if (account.isEmpty()) {
			Log.i(TAG, "login failed: no Facebook account is signed in (facebook.token)");
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Log in attempt failed: no account"));
			return;
		}
		token = account;
		permissions = asked.isEmpty() ? new ArrayList<String>(Collections.singletonList("public_profile")) : asked;
		storeToken();
		setState(SessionState.OPENED, null);
	}

	public final void requestNewPublishPermissions(NewPermissionsRequest request) {
		Log.i(TAG, "requestNewPublishPermissions(" + request.permissions + ") " + state);
		if (!isOpened()) {
			throw new UnsupportedOperationException(
					"Session: an attempt was made to request new permissions for a session that is not currently open.");
		}
		final List<String> asked = new ArrayList<String>(request.permissions);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!isOpened()) {
					return;
				}
				// Every asked permission is granted with no dialog, unlike the SDK, where the user
				// may decline.
				for (String permission : asked) {
					if (!permissions.contains(permission)) {
						permissions.add(permission);
					}
				}
				storeToken();
				setState(SessionState.OPENED_TOKEN_UPDATED, null);
			}
		});
	}

	/** Results of the SDK's own login activities: the stand-in's sign-in starts none. */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ") not a login result");
		return false;
	}

	public final void closeAndClearTokenInformation() {
		Log.i(TAG, "closeAndClearTokenInformation() " + state);
		cache().edit().clear().commit();
		token = null;
		permissions = new ArrayList<String>();
		if (!isClosed()) {
			setState(state == SessionState.OPENING ? SessionState.CLOSED_LOGIN_FAILED : SessionState.CLOSED, null);
		}
	}

	private void setState(final SessionState newState, final Exception exception) {
		state = newState;
		Log.i(TAG, "state " + this + (exception == null ? "" : " " + exception.getMessage()));
		for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, newState, exception);
				}
			});
		}
	}

	private SharedPreferences cache() {
		return context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
	}

	private void storeToken() {
		cache().edit().putString("token", token).putString("permissions", TextUtils.join(",", permissions)).commit();
	}

	@Override
	public String toString() {
		return "{Session state:" + state + ", token:" + Settings.logged(token) + ", permissions:" + permissions
				+ ", appId:" + applicationId + "}";
	}

	public static final class Builder {
		private final Context context;
		private String applicationId;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(context, applicationId);
		}
	}

	public static final class OpenRequest {
		private List<String> permissions = Collections.emptyList();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public final OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public final OpenRequest setCallback(StatusCallback statusCallback) {
			this.callback = statusCallback;
			return this;
		}
	}

	public static final class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}
}
