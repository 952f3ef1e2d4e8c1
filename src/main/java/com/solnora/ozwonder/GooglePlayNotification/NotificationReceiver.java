package com.solnora.ozwonder.GooglePlayNotification;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.solnora.ozwonder.OzWonderMainActivity;

/**
 * This {@code BroadcastReceiver} class receives GCM messages and shows
 * them as notifications.
 */

public class NotificationReceiver extends BroadcastReceiver {

	Context ctx;
	NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;
	public static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each delivery arrives on a fresh receiver instance, so ctx is set here before
		// sendNotification reads it.
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		ctx = context;
		String messageType = gcm.getMessageType(intent);
		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			// send errors are ignored
		} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			// deleted messages are ignored
		} else {

			// Any message type other than send error or deleted lands here; the text comes from
			// the "message" extra. A payload without it posts no notification.
			String message = intent.getExtras().getString("message");
			if (message != null) sendNotification(message);
		}
		setResultCode(Activity.RESULT_OK);
	}

	private void sendNotification(String msg) {
		Log.i("OzWonderMainActivity","Remote notifyService create dialog");
        ApplicationInfo info = ctx.getApplicationInfo();
        mNotificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message rides along as the "remoteNotification" extra, which tells the activity it
        // was opened from a pushed message.
        Intent notificationIntent = new Intent(this.ctx, OzWonderMainActivity.class);

        notificationIntent.putExtra("remoteNotification",msg);
        NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
        notiStyle.bigText(msg);

        //get large icon
        Bitmap largeicon = BitmapFactory.decodeResource(ctx.getResources(), info.icon);
        // Dimensions come back as floats in pixels and are truncated to ints for the scaled bitmap
        // below.
        int height = (int) ctx.getResources().getDimension(android.R.dimen.notification_large_icon_height);
        int width = (int) ctx.getResources().getDimension(android.R.dimen.notification_large_icon_width);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(info.icon)
                        .setLargeIcon(Bitmap.createScaledBitmap(largeicon, width, height, false))
                        .setContentTitle(ctx.getPackageManager().getApplicationLabel(info))
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setStyle(notiStyle);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a newer message
        // replaces the extra of an older one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        //use same noti ID so only top noti will show
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

	}

}
