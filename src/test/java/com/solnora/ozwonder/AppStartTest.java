/*
 * Checks that a fresh process on a device that is not Amazon builds the Google Play store at
 * startup and not the Amazon one, and that stopping the activity starts NotifyService.
 */
package com.solnora.ozwonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solnora.ozwonder.AmazonBilling.IAPAmazon;
import com.solnora.ozwonder.GooglePlayBilling.IAPGooglePlay;
import com.solnora.ozwonder.notification.NotifyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startsOnGooglePlayPathAndStartsNotifyServiceWhenStopped() throws Exception {
		// Clears the static singletons, so an instance left by another test cannot satisfy the
		// null and non-null checks.
		Game.newProcess();

		ActivityController<OzWonderMainActivity> app =
				Robolectric.buildActivity(OzWonderMainActivity.class).setup();
		assertNotNull(IAPGooglePlay.getInstance());
		assertNull(IAPAmazon.getInstance());

		// Each getNextStartedService call takes one intent off the queue, so this loop drains the
		// services that setup started; the next intent read is then the one that stop started.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
			// what start and resume started before
		}
		app.pause().stop();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(started);
		assertEquals(NotifyService.class.getName(), started.getComponent().getClassName());
	}
}
