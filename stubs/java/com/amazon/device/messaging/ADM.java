/*
 * Stand-in for Amazon Device Messaging's client (com.amazon.device.messaging.ADM). ADM is there
 * on Amazon's devices only; registration is asynchronous and its result reaches the app as the
 * service delivers it: a REGISTRATION intent to the app's ADMMessageReceiver, which hands it to the
 * app's ADMMessageHandlerBase service. The id is derived from the app's package and the device id.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ADM {
	static final String TAG = "ADM";
	private static final String KEY_REGISTRATION_ID = "registration_id";
	private final Context mContext;

	public ADM(Context context) {
		mContext = context.getApplicationContext();
		Log.i(TAG, "ADM(" + mContext.getPackageName() + ")");
	}

	public boolean isSupported() {
		boolean supported = "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
		Log.i(TAG, "isSupported() on " + Build.MANUFACTURER + ": " + supported);
		return supported;
	}

	public String getRegistrationId() {
		return prefs().getString(KEY_REGISTRATION_ID, null);
	}

	public void startRegister() {
		final String pkg = mContext.getPackageName();
		Log.i(TAG, "startRegister(" + pkg + ")");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String device = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				// Amazon's servers issue the real id; this stub makes it locally, the same every
				// time for one package and device.
				String id = "amzn1.adm-registration.v3."
						+ UUID.nameUUIDFromBytes((pkg + "/" + device).getBytes(StandardCharsets.UTF_8));
				prefs().edit().putString(KEY_REGISTRATION_ID, id).commit();
				Intent intent = new Intent(ADMMessageHandlerBase.ACTION_REGISTRATION);
				intent.addCategory(pkg);
				intent.setPackage(pkg);
				intent.putExtra(ADMMessageHandlerBase.EXTRA_REGISTRATION_ID, id);
				Log.i(TAG, "registered " + pkg + ": " + id);
				mContext.sendBroadcast(intent);
			}
		});
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
	}
}
