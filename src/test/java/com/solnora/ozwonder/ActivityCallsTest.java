/*
 * Calls OzWonderMainActivity's methods by name through Game.call, as the engine does through JNI.
 * It checks both their effects on Android and the lines they send into the game, read as a list
 * from Game.received(). The counts in promoCode and dialogs show that the list keeps every line
 * since Game.newProcess(), so a count that stays at 1 means nothing more was delivered.
 * Game.received() is also called before UI state is read. Each test begins with Game.newProcess()
 * and ends by clearing the Amazon property.
 */
package com.solnora.ozwonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The activity's own calls from the game (device info, links, dialogs, promo codes), made as the
 * engine makes them through JNI.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityCallsTest {
	/**
	 * The system property that isAmazon consults. Clearing it after each test keeps one test's
	 * value from reaching the next.
	 */
	private static final String AMAZON = "ozwonder.getKConfigDeviceManufacturerAmazon";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void newProcess() throws Exception {
		Game.newProcess();
	}

	@After
	public void clearSettings() {
		System.clearProperty(AMAZON);
	}

	private static ActivityController<OzWonderMainActivity> launch(Intent intent) {
		// setup() drives the activity through create, start and resume, so it is ready for calls.
		return Robolectric.buildActivity(OzWonderMainActivity.class, intent).setup();
	}

	private static OzWonderMainActivity start() {
		return launch(new Intent(Intent.ACTION_MAIN)).get();
	}

	/**
	 * Counts occurrences of an exact line among everything the game has received.
	 */
	private static int count(String line) {
		return Collections.frequency(Game.received(), line);
	}

	@Test
	public void deviceInfo() throws Exception {
		OzWonderMainActivity a = start();
		assertEquals("test-device", Game.call(a, "getUDID"));
		// The one defective ANDROID_ID is swapped for the telephony device id.
		Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", Game.call(a, "getUDID"));

		// The screen sizes come back as Float.
		assertTrue((Float) Game.call(a, "getScreenWidth") > 0);
		assertTrue((Float) Game.call(a, "getScreenHeight") > 0);
		assertEquals(Build.MANUFACTURER, Game.call(a, "getDeviceManufacturer"));
		assertEquals(Build.DEVICE, Game.call(a, "getDeviceType"));
		assertEquals(Build.MODEL, Game.call(a, "getDeviceName"));
		assertEquals("1.0.0", Game.call(a, "getCurrentAppVersion"));
		assertEquals(Build.VERSION.RELEASE, Game.call(a, "getOSVersion"));

		// Mobile data down, Wi-Fi up: the network check falls through to Wi-Fi.
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Both answers are true. Overall connectivity counts the Wi-Fi link, and the Wi-Fi check
		// sees it directly.
		assertEquals(true, Game.call(a, "getNetworkConnectivity"));
		assertEquals(true, Game.call(a, "getWifiConnectivity"));

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.availMem = 123456789L;
		shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		// doMemoryInfo returns availMem unchanged, here 123456789 bytes.
		assertEquals(123456789L, Game.call(a, "doMemoryInfo"));

		assertEquals(false, Game.call(a, "isAmazon"));
		System.setProperty(AMAZON, Build.MANUFACTURER);
		// With the property unset, isAmazon answered false. Setting it to this device's
		// manufacturer makes it answer true.
		assertEquals(true, Game.call(a, "isAmazon"));
	}

	@Test
	public void deviceActions() throws Exception {
		OzWonderMainActivity a = start();
		Game.call(a, "doVibrate");
		// doVibrate runs the vibrator for 500 ms.
		assertEquals(500, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		Game.call(a, "doWakeLockOn");
		Game.received();
		int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// The mask isolates FLAG_KEEP_SCREEN_ON from the window's other flags: it is on after
		// doWakeLockOn and off after doWakeLockOff.
		assertEquals(flag, a.getWindow().getAttributes().flags & flag);
		Game.call(a, "doWakeLockOff");
		Game.received();
		assertEquals(0, a.getWindow().getAttributes().flags & flag);

		File root = new File(a.getCacheDir(), "downloads");
		File deep = new File(root, "slot/images");
		assertTrue(deep.mkdirs());
		assertTrue(new File(deep, "reel.png").createNewFile());
		assertTrue(new File(root, "index.json").createNewFile());
		// removeDirectory deletes the whole tree, nested files and subdirectories included, and
		// leaves the cache directory above it in place.
		Game.call(a, "removeDirectory", root.getPath());
		assertFalse(root.exists());
		assertTrue(a.getCacheDir().exists());

		Game.call(a, "copyToClipboard", "PROMO-42");
		Game.received();
		ClipboardManager cb = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// copyToClipboard puts the text in the first item of the primary clip.
		assertEquals("PROMO-42", cb.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void linksAndMail() throws Exception {
		OzWonderMainActivity a = start();
		// Clearing activities started earlier makes getNextStartedActivity return the one gotoURL
		// starts.
		shadowOf(app).clearNextStartedActivities();
		Game.call(a, "gotoURL", "http://127.0.0.1/news");
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/news"), view.getData());

		Game.call(a, "doRating");
		// doRating opens the market details page for this package.
		assertEquals(Uri.parse("market://details?id=com.solnora.ozwonder"), shadowOf(app).getNextStartedActivity().getData());

		Game.call(a, "sendEmail", "support@example.com", "Help", "My coins");
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// sendEmail wraps a SENDTO intent in a chooser. The address is the mailto URI's
		// scheme-specific part, and the subject and text travel as extras.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
		assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("My coins", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Game.received() is called before the latest dialog is read.
	 */
	private static AlertDialog shown() {
		Game.received();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog d, int which) {
		// Clicks the dialog button of the given kind, BUTTON_POSITIVE or BUTTON_NEGATIVE.
		d.getButton(which).performClick();
	}

	@Test
	public void dialogs() throws Exception {
		OzWonderMainActivity a = start();
		Game.call(a, "backKey");
		AlertDialog d = shown();
		assertEquals("Do you want to leave the game?", shadowOf(d).getMessage().toString());
		assertEquals("No", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Yes", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(d, AlertDialog.BUTTON_POSITIVE);
		Game.received();
		// Yes sends the task to the back without finishing the activity.
		assertTrue(shadowOf(a).isTaskMovedToBack());
		assertFalse(a.isFinishing());

		Game.call(a, "showAlertView", "Gift", "Take your gift?", "Later", "Take", "");
		d = shown();
		assertEquals("Take your gift?", shadowOf(d).getMessage().toString());
		click(d, AlertDialog.BUTTON_POSITIVE);
		// The positive button reaches the game as doLeftButton() and the negative one as
		// doRightButton().
		assertEquals(1, count("doLeftButton()"));
		Game.call(a, "showAlertView", "Gift", "Take your gift?", "Later", "Take", "");
		click(shown(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, count("doRightButton()"));

		// With a link, right opens it instead of reaching the game, and left does nothing.
		shadowOf(app).clearNextStartedActivities();
		Game.call(a, "showAlertView", "New", "See the news", "Close", "Open", "http://127.0.0.1/news");
		click(shown(), AlertDialog.BUTTON_NEGATIVE);
		Game.received();
		assertEquals(Uri.parse("http://127.0.0.1/news"), shadowOf(app).getNextStartedActivity().getData());
		Game.call(a, "showAlertView", "New", "See the news", "Close", "Open", "http://127.0.0.1/news");
		click(shown(), AlertDialog.BUTTON_POSITIVE);
		// Both counts are still 1 from the earlier clicks, so neither button on the dialog with a
		// link reached the game.
		List<String> got = Game.received();
		assertEquals(1, Collections.frequency(got, "doLeftButton()"));
		assertEquals(1, Collections.frequency(got, "doRightButton()"));

		Game.call(a, "showOneButtonAlertView", "Note", "Saved", "OK");
		d = shown();
		assertEquals("Saved", shadowOf(d).getMessage().toString());
		// The one-button dialog hides the negative button, and OK closes the dialog.
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		click(d, AlertDialog.BUTTON_POSITIVE);
		Game.received();
		assertFalse(d.isShowing());
	}

	@Test
	public void promoCode() throws Exception {
		Intent promo = new Intent(Intent.ACTION_VIEW, Uri.parse("ozwonder://promo_code?code=SPIN50"));
		ActivityController<OzWonderMainActivity> c = launch(promo);
		// First launch: the query waits until the game asks for it.
		assertEquals(0, count("setPromoCodeQuery(code=SPIN50)"));
		Game.call(c.get(), "doRemptionCheck");
		// doRemptionCheck delivers the held query once.
		assertEquals(1, count("setPromoCodeQuery(code=SPIN50)"));

		// The same link again (resume, then onNewIntent) is not delivered twice.
		c.pause().resume();
		c.pause().newIntent(promo).resume();
		// The count is still 1 after a plain resume and after a new intent with the same link.
		assertEquals(1, count("setPromoCodeQuery(code=SPIN50)"));

		// A new query on a later resume reaches the game at once.
		c.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ozwonder://promo_code?code=GOLD7"))).resume();
		// A new code reaches the game at once on resume. The later doRemptionCheck does not
		// deliver it again, so the count stays at 1.
		assertEquals(1, count("setPromoCodeQuery(code=GOLD7)"));
		Game.call(c.get(), "doRemptionCheck");
		assertEquals(1, count("setPromoCodeQuery(code=GOLD7)"));
	}
}
