/*
 * Stand-in for the Facebook Android SDK 3.x Request (com.facebook), and for the Graph API that
 * answers it. The Graph API's data are settings (Java system properties):
 *   facebook.token  the account's access token: a request must carry it, from an open session;
 *   facebook.id, facebook.name, facebook.first_name, facebook.last_name  the profile ("me");
 *   facebook.likes  comma-separated ids of the pages the user likes ("me/likes[/<page id>]").
 * A profile field that is unset is missing from the answer, as the Graph API leaves it out.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphUser;

public class Request {
	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					callback.onCompleted((GraphUser) response.getGraphObject(), response);
				}
			}
		});
	}

	public final Bundle getParameters() {
		return parameters;
	}

	public final RequestAsyncTask executeAsync() {
		return executeBatchAsync(this);
	}

	public static RequestAsyncTask executeBatchAsync(Request... requests) {
		return new RequestAsyncTask(requests).execute();
	}

	final void complete(Response response) {
		if (callback != null) {
			callback.onCompleted(response);
		}
	}

	/** The Graph API's answer, computed from the session's token and the settings. */
	final Response answer() {
		String token = session != null && session.isOpened() ? session.getAccessToken() : null;
		Response response;
		try {
			if (token == null) {
				response = error(2500, "An active access token must be used to query information about the current user.");
			} else if (!token.equals(System.getProperty("facebook.token"))) {
				response = error(190, "Invalid OAuth access token.");
			} else if (graphPath.equals("me")) {
				response = new Response(new Json(me(parameters.getString("fields"))), null);
			} else if (graphPath.equals("me/likes") || graphPath.startsWith("me/likes/")) {
				response = new Response(new Json(likes(graphPath.substring("me/likes".length()).replaceFirst("^/", ""))), null);
			} else {
				response = error(2500, "Unknown path components: /" + graphPath);
			}
		} catch (JSONException e) {
			response = error(1, e.getMessage());
		}
		Log.i(Session.TAG, httpMethod + " /" + graphPath + " " + text(parameters) + " access_token="
				+ Settings.logged(token) + " -> " + response);
		return response;
	}

	private static JSONObject me(String fields) throws JSONException {
		List<String> asked = fields == null ? null : list(fields);
		JSONObject user = new JSONObject();
		for (String field : new String[] {"id", "name", "first_name", "last_name"}) {
			String value = System.getProperty("facebook." + field, "");
			if (!value.isEmpty() && (asked == null || asked.contains(field))) {
				user.put(field, value);
			}
		}
		return user;
	}

	private static JSONObject likes(String pageId) throws JSONException {
		JSONArray data = new JSONArray();
		for (String id : list(System.getProperty("facebook.likes", ""))) {
			if (pageId.isEmpty() || pageId.equals(id)) {
				data.put(new JSONObject().put("id", id));
			}
		}
		return new JSONObject().put("data", data);
	}

	private static Response error(int code, String message) {
		return new Response(null, new FacebookRequestError(code, "OAuthException", message));
	}

	/** A comma-separated setting as a list, blanks dropped. */
	static List<String> list(String value) {
		List<String> items = new ArrayList<String>();
		for (String item : Arrays.asList(value.split(","))) {
			if (!item.trim().isEmpty()) {
				items.add(item.trim());
			}
		}
		return items;
	}

	/** A bundle's entries in key order, for the log. */
	static String text(Bundle bundle) {
		TreeMap<String, Object> entries = new TreeMap<String, Object>();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				entries.put(key, bundle.get(key));
			}
		}
		return entries.toString();
	}

	/** A graph object, read as a user where the answer is one. */
	private static final class Json implements GraphUser {
		private final JSONObject json;

		Json(JSONObject json) {
			this.json = json;
		}

		@Override
		public JSONObject getInnerJSONObject() {
			return json;
		}

		@Override
		public String getId() {
			return json.has("id") ? json.optString("id") : null;
		}

		@Override
		public String getName() {
			return json.has("name") ? json.optString("name") : null;
		}

		@Override
		public String getFirstName() {
			return json.has("first_name") ? json.optString("first_name") : null;
		}

		@Override
		public String getLastName() {
			return json.has("last_name") ? json.optString("last_name") : null;
		}
	}
}
