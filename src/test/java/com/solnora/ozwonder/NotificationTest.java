/*
 * Checks, under Robolectric, the game's local notifications and the HTTP helper. The first test
 * schedules notifications through the activity and moves it to the background so NotifyService is
 * started. It runs that service until the 2-second notification is posted, then replays the tap
 * and checks that the tap is tracked only once and that the service stops. The second test points
 * HttpRequest at a LocalServer, with a refused address between two good ones, and checks how
 * buildQuery encodes its map.
 */
package com.solnora.ozwonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solnora.ozwonder.notification.NotifyService;
import com.solnora.ozwonder.utils.http.HttpRequest;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Game.newProcess();
	}

	@Test
	public void localNotificationIsPostedOnTimeAndTrackedOnceWhenTapped() throws Exception {
		ActivityController<OzWonderMainActivity> activity = Robolectric.buildActivity(OzWonderMainActivity.class).setup();
		Game.call(activity.get(), "setNotification", "removed", 1);
		// The delay is in seconds: 2592000 s is 30 days, so the saved time should be about now
		// plus 2592000000 ms.
		Game.call(activity.get(), "setNotification", "Come back", 2592000);
		long inThirtyDays = System.currentTimeMillis() + 2592000000L;
		// The second call's time is expected under the key notification_time_1, read from the same
		// preferences file the app writes.
		long saved = app.getSharedPreferences("notification_array", Context.MODE_MULTI_PROCESS).getLong("notification_time_1", 0);
		// The 5000 ms margin covers the time between the call and this line; the actual value is
		// printed if the check fails.
		assertTrue(String.valueOf(saved), Math.abs(saved - inThirtyDays) < 5000);
		Game.call(activity.get(), "removeAllNotification");
		// After the clear, only these two remain: one due in 2 seconds, which the test waits for,
		// and one due in 60 seconds, which must not appear during the test.
		Game.call(activity.get(), "setNotification", "Your bonus is ready", 2);
		Game.call(activity.get(), "setNotification", "Later", 60);
		ShadowApplication shadowApp = shadowOf(app);
		// Emptying the started-service queue makes the next check see only the restart triggered
		// below.
		shadowApp.clearStartedServices();
		// The game restarts the service while the activity is in front.
		Game.call(activity.get(), "doRestartService");
		assertEquals(NotifyService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		// Drains the stopped-service queue so the check after the tap sees only the stop caused by
		// resuming.
		while (shadowApp.getNextStoppedService() != null) { }

		activity.pause().stop();
		Intent started = shadowApp.getNextStartedService();
		assertEquals(NotifyService.class.getName(), started.getComponent().getClassName());
		// Runs the started intent through onCreate and onStartCommand, with flags 0 and start id
		// 1.
		ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class, started).create().startCommand(0, 1);

		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		long end = System.currentTimeMillis() + 5000;
		// Polls for up to 5 seconds, which is long enough for the 2-second notification but not
		// for the 60-second one; hence exactly 1 below.
		while (notifications.size() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(1, notifications.size());
		Notification shown = notifications.getAllNotifications().get(0);
		assertEquals("Oz Wonder Slots", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your bonus is ready", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.icon, shown.getSmallIcon().getResId());

		// The tap brings the activity back with the message; resuming stops the service.
		activity.restart();
		// The tap is reproduced by delivering the intent saved in the notification's PendingIntent
		// to the restarted activity.
		activity.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
		activity.resume();
		assertEquals(1, Collections.frequency(Game.received(), "trackLocalNotification(Your bonus is ready)"));
		assertEquals(NotifyService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		// After destroy, the test waits up to 5 seconds for the service's "i'm dead" log line.
		service.destroy();
		end = System.currentTimeMillis() + 5000;
		while (ShadowLog.getLogsForTag("NotifyService").stream().noneMatch(l -> l.msg.equals("i'm dead"))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// A second pause and resume must neither track the tap again nor post the 60-second
		// notification, and the service must have logged its death only once.
		activity.pause().resume();
		assertEquals(1, Collections.frequency(Game.received(), "trackLocalNotification(Your bonus is ready)"));
		assertEquals(1, notifications.size());
		assertEquals(1, ShadowLog.getLogsForTag("NotifyService").stream().filter(l -> l.msg.equals("i'm dead")).count());
	}

	@Test
	public void httpRequestGetsEveryUrlPastAFailedOneAndBuildsQueries() throws Exception {
		try (LocalServer server = new LocalServer(18765, "ok")) {
			new HttpRequest().execute(server.url("/a?x=1"), "http://127.0.0.1:1/refused", server.url("/b"));
			assertEquals("GET /a?x=1 ", server.next(5));
			assertEquals("GET /b ", server.next(5));
		}
		assertNull(HttpRequest.buildQuery(null));
		assertEquals("", HttpRequest.buildQuery(new HashMap<String, String>()));
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("a", "x y&z");
		// Form encoding turns the space into "+" and "&" into "%26".
		assertEquals("a=x+y%26z", HttpRequest.buildQuery(args));
		args.put("b", "1");
		String query = HttpRequest.buildQuery(args);
		// A HashMap has no fixed order, so either order of the two pairs is accepted.
		assertTrue(query, query.equals("a=x+y%26z&b=1") || query.equals("b=1&a=x+y%26z"));
	}
}
