/*
 * Stand-in for the old Android support library's TaskStackBuilder (support-v4): the members the
 * app calls, handing the work on to the framework's android.app.TaskStackBuilder.
 */
package android.support.v4.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TaskStackBuilder {
	private final android.app.TaskStackBuilder mStack;

	private TaskStackBuilder(Context context) {
		mStack = android.app.TaskStackBuilder.create(context);
	}

	public static TaskStackBuilder create(Context context) {
		return new TaskStackBuilder(context);
	}

	public TaskStackBuilder addParentStack(Class<?> sourceActivityClass) {
		mStack.addParentStack(sourceActivityClass);
		return this;
	}

	public TaskStackBuilder addNextIntent(Intent nextIntent) {
		mStack.addNextIntent(nextIntent);
		return this;
	}

	public PendingIntent getPendingIntent(int requestCode, int flags) {
		// Logs under SupportV4; the support library does not log.
		Log.i("SupportV4", "TaskStackBuilder.getPendingIntent(" + requestCode + ", " + mStack.getIntentCount() + " intents)");
		return mStack.getPendingIntent(requestCode, flags);
	}
}
