/*
 * Initializes the shared session when the application is created and uninitializes it when the
 * application object is finalized, logging an error if initialization reports failure.
 */
package com.cydefen.sdk;

import android.app.Application;
import android.util.Log;

public class TangoSDKInitializer extends Application {
	private final static String TAG = "com.cydefen.sdk.TangoSDKInitializer";
    
    @Override
       public void onCreate() {
               Log.v(TAG, "onCreate()");
               super.onCreate();

               if (SessionFactory.getSession().init(this) == false) {
                       Log.e(TAG, "Session.init() failed");
               } 
       }

       @Override
       protected void finalize() {
               SessionFactory.getSession().uninit();
       }
}
