/*
 * Stand-in for the old Android support library's NotificationCompat (support-v4), whose Maven
 * Central releases (r6/r7) lack BigTextStyle: the Builder and BigTextStyle members the app calls,
 * handing the work on to the framework's Notification.Builder and Notification.BigTextStyle.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class NotificationCompat {

	public static class Builder {
		private final Notification.Builder mBuilder;
		private CharSequence mTitle;
		private CharSequence mText;

		@SuppressWarnings("deprecation")
		public Builder(Context context) {
			mBuilder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			mBuilder.setSmallIcon(icon);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon) {
			mBuilder.setLargeIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			mTitle = title;
			mBuilder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			mText = text;
			mBuilder.setContentText(text);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			mBuilder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setStyle(BigTextStyle style) {
			mBuilder.setStyle(style.mStyle);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			mBuilder.setContentIntent(intent);
			return this;
		}

		public Notification build() {
			// Unlike the support library, this stub logs each build with its title and text under
			// the SupportV4 tag.
			Log.i("SupportV4", "NotificationCompat.Builder.build(" + mTitle + ", " + mText + ")");
			return mBuilder.build();
		}
	}

	public static class BigTextStyle {
		final Notification.BigTextStyle mStyle = new Notification.BigTextStyle();

		public BigTextStyle bigText(CharSequence text) {
			mStyle.bigText(text);
			return this;
		}
	}
}
