/*
 * Waits in its own thread until an absolute time in milliseconds, then posts a notification.
 * Tapping it opens OzWonderMainActivity with the message attached. run sleeps in steps of at most
 * five minutes and reads the clock again before each step. An interrupt during any sleep ends the
 * thread without posting.
 */
package com.solnora.ozwonder.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.solnora.ozwonder.OzWonderMainActivity;
import com.solnora.ozwonder.R;

import java.util.Date;

public class NotifyThread implements Runnable {

    private String _msg;
    private long _notifyTime;
    private Context _context;


    public NotifyThread(Context context,String message,long time) {
        _context = context;
        _msg = message;
        _notifyTime = time;
    }

    public void run() {
        long timeDiff;
        // The while test uses the timeDiff read before the sleep, so another pass always runs
        // after each sleep. The loop ends only on a pass that finds the time already reached.
        do {
        	Log.i("OzWonderMainActivity","notifyService in thread:"+ _msg + " sec:"+_notifyTime);
            // A time of zero or less means there is nothing to schedule, so the thread exits
            // without posting.
            if (_notifyTime <= 0) {
                return;
            }
            Date date= new Date();
            long interval = 1000 * 60 * 5;  //5 mins check interval
            timeDiff = _notifyTime - date.getTime();
            Log.i("NotifyService","now ts:" +date.getTime() + " timeDiff:" +timeDiff);
            // With 12 minutes left, the thread sleeps 5 minutes, then 5 more, then the remaining 2
            // minutes in the else branch. A final pass finds timeDiff at or below zero and exits
            // the loop.
            if(timeDiff >= interval) {
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    //interrupted when the service removes all notifications
                	Log.i("NotifyService","i'm dead");
                    return;
                }
            }else if(timeDiff < 1000){
            	//less than 1 sec left, go straight to the loop check
            	continue;
            }else{
                // Between 1 second and 5 minutes left, a single sleep covers the whole remainder.
                try {
                    Thread.sleep(timeDiff);
                } catch (InterruptedException e) {
                    //interrupted when the service removes all notifications
                	Log.i("NotifyService","i'm dead");
                    return;
                }                
            	
            }     
        } while (timeDiff > 0);
        showNotification(_msg);

    }

    private void showNotification(String msg) { 
        Log.i("OzWonderMainActivity","notifyService create dialog");
        NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
        notiStyle.bigText(msg);

        //get large icon
        Bitmap largeicon = BitmapFactory.decodeResource(_context.getResources(), R.drawable.icon);
        // The icon is scaled to the platform's large-icon size. The false flag selects unfiltered
        // scaling.
        int height = (int) _context.getResources().getDimension(android.R.dimen.notification_large_icon_height);
        int width = (int) _context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(_context)
		        .setSmallIcon(R.drawable.icon)
                .setLargeIcon(Bitmap.createScaledBitmap(largeicon, width, height, false))
		        .setContentTitle(_context.getText(R.string.app_name))
		        .setContentText(msg)
                .setAutoCancel(true)
        		.setStyle(notiStyle);
		// Creates an Intent for the Activity
		Intent resultIntent = new Intent(_context, OzWonderMainActivity.class);

        // The "localNotification" extra tells the activity which message opened it. The request
        // code, the scheduled second, keeps each notification's extra apart.
        resultIntent.putExtra("localNotification",msg);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
		// request code. Two messages scheduled for the same second therefore both open with the
		// later message.
		PendingIntent resultPendingIntent =
		    PendingIntent.getActivity(_context, (int) (_notifyTime / 1000), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		        
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
		    (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		// mId allows you to update the notification later on.
		int mId = (int) (new Date().getTime()/1000);  //in second
		// The ID is the posting time in whole seconds, so 12345 ms gives ID 12. A second
		// notification posted in the same second replaces this one.
		mNotificationManager.notify(mId, mBuilder.build());
    }
}
