package com.solnora.ozwonder;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android would, with Robolectric as the host: the application is created,
 * then OzWonderMainActivity is created, started and resumed, the loopers idled, then it is
 * paused and stopped. Prints what the app and its stand-ins logged. Run it with the README's
 * start command; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// The host's part: the device's id, which Robolectric leaves unset.
		// Android answers it through Settings.System too, which Robolectric does not.
		String androidId = System.getProperty("android.id", "5a1f0e0a2c4b7d31");
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, androidId);
		// Stored under the Secure key name, since that is the name it is looked up by in
		// Settings.System too.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, androidId);

		// Google Play's billing service, bound by the billing intent as the Play Store would answer it.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Binding the billing intent returns this service's binder, as it would on a device with
		// the Play Store.
		InAppBillingService store = Robolectric.setupService(InAppBillingService.class);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", InAppBillingService.class.getName()), store.onBind(bind));

		ActivityController<OzWonderMainActivity> app = Robolectric.buildActivity(OzWonderMainActivity.class);
		// visible() attaches the window, as a started app has one.
		app.create().start().resume().visible();
		// Gives work started on other threads a second to post back before the main looper is
		// idled.
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		app.pause().stop();
		// Runs what pause and stop posted, so their log lines are printed too.
		ShadowLooper.idleMainLooper();

		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println(item.tag + ": " + item.msg);
		}
	}
}
