/*
 * Stand-in for the Facebook Android SDK 3.x Response (com.facebook): the Graph API's answer to a
 * Request, either a graph object or an error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public final FacebookRequestError getError() {
		return error;
	}

	public final GraphObject getGraphObject() {
		return graphObject;
	}

	@Override
	public String toString() {
		return "{Response: " + (error != null ? error : graphObject.getInnerJSONObject()) + "}";
	}
}
