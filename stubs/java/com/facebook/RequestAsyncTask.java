/*
 * Stand-in for the Facebook Android SDK 3.x RequestAsyncTask (com.facebook): runs a batch of
 * Graph API requests and hands each answer to its request's callback. Here the answers come on
 * the main looper, where the real task delivers them.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {
	private final List<Request> requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = new ArrayList<Request>(Arrays.asList(requests));
	}

	public final RequestAsyncTask execute() {
		// Answers are computed on the main thread, unlike the SDK's background task.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<Response> responses = new ArrayList<Response>();
				for (Request request : requests) {
					responses.add(request.answer());
				}
				for (int i = 0; i < requests.size(); i++) {
					requests.get(i).complete(responses.get(i));
				}
			}
		});
		return this;
	}
}
