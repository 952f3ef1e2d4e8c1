/*
 * Schedules local notifications by loading stored entries from shared preferences in onCreate and
 * starting one NotifyThread for each entry whose time is still ahead. Each thread waits on its own
 * and posts its own notification. The started threads are kept in a list so that
 * removeAllNotification, which onDestroy calls, can interrupt them. Clients reach the instance
 * through the LocalBinder returned by onBind. START_STICKY lets the system recreate the service,
 * which runs onCreate again and reloads the stored list.
 */
package com.solnora.ozwonder.notification;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class NotifyService extends Service {
	private NotificationManager mNM;
    private int NOTIFICATION = 101;
    /**
     * Holds every thread started by setNotification so that all of them can be interrupted later.
     * Entries are removed only by clearing the whole list.
     */
    private ArrayList<Thread> _allThread = new ArrayList<Thread>();

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocalBinder();


	@Override
	public void onCreate() {
		Log.i("OzWonderMainActivity", "notifyService oncreate");
		 mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

	        // Entries are stored as notification_msg_i and
	        // notification_time_i for i from 0 to notification_size minus 1.
	        SharedPreferences prefs = getSharedPreferences("notification_array", MODE_MULTI_PROCESS);
	        int size = prefs.getInt("notification_size", 0);
	        for(int i = 0;i < size;i++){
	            String msg = prefs.getString("notification_msg_"+ i, "");
	            long time = prefs.getLong("notification_time_"+ i, 0);
	            // Each entry is scheduled on its own, so an exception from one entry does not stop
	            // the rest from loading.
	            try {
	                setNotification(msg, time);

	            } catch (Exception e) {
	                // skip this notification
	            }
	        }
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("OzWonderMainActivity", "notifyService service start");
    	return START_STICKY;
    }


	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {	
		removeAllNotification();

        Log.i("OzWonderMainActivity","notifyService service destroy");
	}
	
	public void setNotification(String msg,long notifyTime) throws Exception{
        Date date= new Date();

        // notifyTime is an absolute time, not a delay; for example, now plus 600000 gives a 10
        // minute wait.
        long timeDiff = notifyTime - date.getTime();
        // Times at or before now are dropped without any message: no thread starts. A missing
        // preference key reads as time 0 and is skipped the same way.
        if(timeDiff > 0) {
        Log.i("OzWonderMainActivity","notifyService call start thread");									
        	NotifyThread notifyThread = new NotifyThread(NotifyService.this,msg,notifyTime);
        	Thread t = new Thread(notifyThread);
        	_allThread.add(t);
        	t.start();
        }
	}
	
	public void removeAllNotification(){
		Log.i("OzWonderMainActivity","notifyService remove all");
		for(int i = 0;i<_allThread.size();i++){
			Thread t = _allThread.get(i);
			// An interrupt wakes a sleeping NotifyThread, which then returns without posting. A
			// thread that has already finished is not affected.
			t.interrupt();
		}
		_allThread.clear();
	}

    /**
     * Class for clients to access.
     */
    public class LocalBinder extends Binder {
    	public NotifyService getService() {
            return NotifyService.this;
        }
    }
}
