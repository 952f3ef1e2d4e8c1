/*
 * Checks Google and Amazon push handling under Robolectric. Each test starts a LocalServer on port
 * 18765 that answers the app's registration request with "ok". The Google test checks the
 * registration and that a message is shown only when it is of the plain kind, then replays the
 * tap. The Amazon test covers the missed-message count while in the background, checksum logging,
 * and the broadcast sent when the activity is in front. The helpers deliver intents the way the
 * push services would and run the main looper so the receivers finish before the assertions.
 */
package com.solnora.ozwonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solnora.ozwonder.AmazonNotification.ADMMessageHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowNotificationManager notifications;
	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		Game.newProcess();
		// The push services hold their SEND permissions; here they send from the app's process.
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND", "com.amazon.device.messaging.permission.SEND");
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Both test classes bind port 18765, so each server must be closed in tearDown before the
		// next test can bind it.
		server = new LocalServer(18765, "ok");
	}

	@After
	public void tearDown() {
		server.close();
		// System properties are global to the JVM, so the Amazon setting is cleared here to keep
		// it out of later tests.
		System.clearProperty("ozwonder.getKConfigDeviceManufacturerAmazon");
	}

	@Test
	public void googlePushRegistersAndShowsAMessageTrackedWhenTapped() throws Exception {
		ActivityController<OzWonderMainActivity> activity = Robolectric.buildActivity(OzWonderMainActivity.class).setup();
		// The registration GET reaches the server while the activity is set up; it is waited for
		// for up to 5 seconds.
		assertRegistered(server.next(5), "token=gcm-");

		activity.pause().stop();
		gcm(new Intent().putExtra("message_type", "send_error").putExtra("message", "lost"));
		gcm(new Intent().putExtra("message_type", "deleted_messages"));
		// Neither a send error nor a deleted-messages notice may post a notification.
		assertEquals(0, notifications.size());
		gcm(new Intent().putExtra("message", "Free spins!"));
		Notification shown = notifications.getNotification(1);
		assertEquals("Free spins!", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		activity.restart();
		activity.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
		activity.resume();
		assertTrue(Game.received().contains("trackRemoteNotification(Free spins!)"));
	}

	@Test
	public void amazonPushRegistersPostsMissedMessagesAndBroadcastsInForeground() throws Exception {
		ShadowBuild.setManufacturer("Amazon");
		System.setProperty("ozwonder.getKConfigDeviceManufacturerAmazon", "Amazon");
		// Only create is run here, so the ADM handler can process the registration before the
		// activity starts.
		ActivityController<OzWonderMainActivity> activity = Robolectric.buildActivity(OzWonderMainActivity.class).create();
		runAdmHandler();
		assertRegistered(server.next(5), "token=amzn1.adm-registration.v3.");

		activity.start().resume().pause().stop();
		// A checksum that does not match the payload is only logged; the message still arrives.
		adm(new Intent().putExtra("message", "Bonus waiting").putExtra("adm_message_md5", "bm90IHRoZSBzdW0="));
		// The mismatching checksum adds exactly one verifyMD5Checksum line.
		assertEquals(1, ShadowLog.getLogsForTag("verifyMD5Checksum").size());
		assertEquals("Bonus waiting", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, ADMMessageHandler.getNumberOfMissedMessages());

		// Coming back to the front logs the saved message, resets the missed count from 1 to 0 and
		// clears the notification.
		activity.restart().resume();
		assertEquals("Bonus waiting", ShadowLog.getLogsForTag("savedMsg").get(0).msg);
		assertEquals(0, ADMMessageHandler.getNumberOfMissedMessages());
		assertEquals(0, notifications.size());

		// md5 of "from:lobby,message:Jackpot,\uFF58:wide,\uD83D\uDE00:smile", Base64: keys in UTF-8 byte order
		adm(new Intent().putExtra("message", "Jackpot").putExtra("from", "lobby").putExtra("\uD83D\uDE00", "smile")
				.putExtra("\uFF58", "wide").putExtra("adm_message_md5", "aC/OUkkwr3BQJQQ9ulDJHg=="));
		// The count is still 1, so a matching checksum logs nothing further.
		assertEquals(1, ShadowLog.getLogsForTag("verifyMD5Checksum").size());
		// In the foreground, the message is broadcast instead of being posted as a notification.
		assertEquals("Jackpot", ShadowLog.getLogsForTag("broadcastReceiver").get(0).msg);
		assertEquals(0, notifications.size());
	}

	private static void assertRegistered(String request, String token) {
		// The request text is passed as the failure message, so a mismatch shows what actually
		// arrived.
		assertTrue(request, request.startsWith("GET /notification/register?") && request.contains("appid=ozwonder-android")
				&& request.contains("gudid=test-device") && request.contains(token));
	}

	/** Delivers a message as Google's push service does: an ordered broadcast to the app. */
	private void gcm(Intent message) {
		message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName());
		app.sendOrderedBroadcast(message, null);
		// Idling the main looper lets the receiver run before the caller makes its checks.
		ShadowLooper.idleMainLooper();
	}

	/** Delivers a message as Amazon's push service does: a broadcast to the app's ADM receiver. */
	private void adm(Intent message) {
		message.setAction("com.amazon.device.messaging.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName());
		app.sendBroadcast(message);
		runAdmHandler();
	}

	/** Runs the handler service for each intent the ADM receiver started it with, as Android would. */
	private void runAdmHandler() {
		// Idling first makes sure the receiver's startService call has been recorded before the
		// queue is read.
		ShadowLooper.idleMainLooper();
		Intent started;
		// Drains every started service and runs only the ADM handler ones; for those, handleIntent
		// runs the intent synchronously.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (ADMMessageHandler.class.getName().equals(started.getComponent().getClassName())) {
				Robolectric.buildIntentService(ADMMessageHandler.class, started).create().handleIntent();
			}
		}
		// A second idle runs whatever the handler posted to the main thread.
		ShadowLooper.idleMainLooper();
	}
}
