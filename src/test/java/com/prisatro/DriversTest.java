/*
 * Checks the platform drivers the native core calls into. IpHelper fills C-style buffers with
 * device details, Network reports connectivity changes and switches Wi-Fi around a call, Telephony
 * reports call state and SMS results, and Log routes between Android, the native logger and a gzip
 * file. Each test starts from a freshly created session, and what reaches native code is read from
 * the tango_sdk log with SessionTest.logged.
 */
package com.prisatro;

import static com.cydefen.sdk.SessionTest.logged;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.*;
import android.net.wifi.*;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.telephony.*;
import android.webkit.WebSettings;
import com.android.internal.telephony.ISms;
import com.cydefen.sdk.SessionTest;
import com.prisatro.iphelper.IpHelper;
import com.prisatro.network.Network;
import com.prisatro.telephony.Telephony;
import com.prisatro.util.Log;
import java.io.*;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DriversTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final TelephonyManager phone = app.getSystemService(TelephonyManager.class);

	@Before
	public void initSession() throws Exception {
		// freshSession also drops Telephony's singleton, so no test sees another test's driver
		// state.
		SessionTest.freshSession(true);
	}

	/** What a driver writes into a zeroed buffer, as the native core hands it one. */
	private static String cString(Consumer<byte[]> driver) {
		// Uses a zeroed 256-byte buffer, and the text ends at the first zero byte: "en_US" written
		// to bytes 0 to 4 leaves b[5] at 0 and n at 5. A driver must leave a zero byte, or the
		// scan runs off the end and throws.
		byte[] b = new byte[256];
		driver.accept(b);
		int n = 0;
		while (b[n] != 0) n++;
		return new String(b, 0, n, StandardCharsets.UTF_8);
	}

	@Test
	public void ipHelperDescribesTheDevice() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(phone).setSimOperator("310260");
		shadowOf(phone).setDeviceId("356938035643809");
		// The device name is the model and the product joined by an underscore.
		assertEquals(Build.MODEL + "_" + Build.PRODUCT, cString(IpHelper::getDevName));
		assertEquals(Build.VERSION.RELEASE, cString(IpHelper::getOsVersion));
		assertEquals("en_US", cString(IpHelper::getLocale));
		assertEquals("310260", cString(IpHelper::getCarrierInfo));
		assertEquals("356938035643809", cString(IpHelper::getDevID));
		assertEquals("test-device", cString(IpHelper::getAndroidID));
		assertEquals(WebSettings.getDefaultUserAgent(app), cString(IpHelper::getUserAgent));
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, IpHelper.getScreenWidth());
		// The device counts as a smartphone, yet not as SMS-capable here.
		assertTrue(IpHelper.isSmartPhone() && !IpHelper.isSMSCapable());
		byte[] ips = new byte[16];
		// A positive return means an address was found, and only the first 4 of the 16 bytes are
		// read as IPv4; that address must not be loopback. When no address is found, the check is
		// skipped.
		if (IpHelper.getLocalIpv4Address(ips) > 0)
			assertFalse(InetAddress.getByAddress(Arrays.copyOf(ips, 4)).isLoopbackAddress());
	}

	@Test
	public void networkReportsChangesAndTurnsWifiOffForACall() {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		WifiManager wifi = app.getSystemService(WifiManager.class);
		WifiInfo ap = ShadowWifiInfo.newInstance();
		// The BSSID set here is what the Wi-Fi change message carries.
		shadowOf(ap).setBSSID("02:00:00:00:01:00");
		shadowOf(wifi).setConnectionInfo(ap);
		connect(cm, ConnectivityManager.TYPE_WIFI, 0);
		// The arguments are the connectivity type (TYPE_WIFI is 1), the subtype (0) and the BSSID.
		assertTrue(logged("tango_sdk", "sendNetworkChangeMessage(1, 0, 02:00:00:00:01:00)"));
		Network.enforce3GWhileInCall();
		// On Wi-Fi, the in-call rule leaves Wi-Fi on.
		assertTrue(wifi.isWifiEnabled());

		connect(cm, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		// TYPE_MOBILE is 0 and NETWORK_TYPE_LTE is 13. A mobile connection sends an empty BSSID.
		assertTrue(logged("tango_sdk", "sendNetworkChangeMessage(0, 13, )"));
		Network.enforce3GWhileInCall();
		// On mobile data the rule turns Wi-Fi off, and restore turns it back on.
		assertFalse(wifi.isWifiEnabled());
		Network.restoreCustomerWifiSettingAfterCall();
		assertTrue(wifi.isWifiEnabled());
	}

	private void connect(ConnectivityManager cm, int type, int subtype) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
				NetworkInfo.State.CONNECTED);
		// Both the active network and the broadcast extra carry the same info, so a receiver
		// reading either one sees the change.
		shadowOf(cm).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
	}

	/** Gives the device the SMS service that Robolectric's lacks: subscription 1, no IMS. */
	private static void smsService() {
		Binder binder = new Binder();
		// asBinder returns the binder, any call returning int answers 1 (the subscription id), and
		// every other call answers false, which leaves IMS off.
		ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class}, (p, m, a) ->
				m.getName().equals("asBinder") ? binder : m.getReturnType() == int.class ? (Object) 1 : (Object) false);
		// attachInterface makes the binder hand back the proxy itself for the ISms descriptor.
		binder.attachInterface(sms, ISms.class.getName());
		// Registered under isms, the service name Android's SmsManager looks up.
		ShadowServiceManager.addBinderService("isms", ISms.class, sms);
	}

	@Test
	public void telephonyReportsCallStateAndTheSentSms() throws Exception {
		smsService();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// Going off-hook is reported to native code as state 3.
		assertTrue(logged("tango_sdk", "onStateChangedNative(3)"));

		Telephony.sendSmsFromNative("+15550100", "Join me", 7);
		// Robolectric records the sent intents of the last multipart send; a short message has
		// one.
		PendingIntent sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getSentIntents().get(0);
		Intent result = shadowOf(sent).getSavedIntent();
		String code = "com.prisatro.app.SMS_CODE";
		// The result intent carries an int under SMS_CODE. A copy with that value plus one is
		// ignored, so results are matched by that code.
		Intent forged = new Intent(result).putExtra(code, result.getIntExtra(code, 0) + 1);
		app.sendOrderedBroadcast(forged, null, null, null, Activity.RESULT_OK, null, null);
		assertFalse(logged("tango_sdk", "onSmsSentNative"));
		app.sendOrderedBroadcast(result, null, null, null, Activity.RESULT_OK, null, null);
		// The arguments are request id 7, success, the result code (-1 is Activity.RESULT_OK) and
		// the number.
		assertTrue(logged("tango_sdk", "onSmsSentNative(7, true, -1, +15550100)"));

		// A long message goes in two parts, and a failed second part is what native code hears.
		Telephony.sendSmsFromNative("+15550100", "Join me ".repeat(25), 8);
		java.util.List<PendingIntent> parts = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getSentIntents();
		assertEquals(2, parts.size());
		app.sendOrderedBroadcast(shadowOf(parts.get(0)).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
		// A successful first part is not reported on its own.
		assertFalse(logged("tango_sdk", "onSmsSentNative(8"));
		app.sendOrderedBroadcast(shadowOf(parts.get(1)).getSavedIntent(), null, null, null, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
		// The failing second part reports false with RESULT_ERROR_GENERIC_FAILURE, which is 1.
		assertTrue(logged("tango_sdk", "onSmsSentNative(8, false, 1, +15550100)"));

		// Before the driver has a context, the send fails at once and native code hears it.
		SessionTest.freshSession(false);
		Telephony.sendSmsFromNative("+15550100", "Join me", 9);
		assertTrue(logged("tango_sdk", "onSmsSentNative(9, false, 622, +15550100)"));
	}

	@Test
	public void logGoesToAndroidThenToTheNativeLoggerAndItsFiles() throws Exception {
		// The native logger writes its output gzipped, next to this file, with .gz appended.
		File file = File.createTempFile("tango", ".log");
		Log.i("Drivers", "before");
		// Before native logging is on, lines go to Android under the tag Tango, prefixed with the
		// module id and the caller's tag.
		assertTrue(logged("Tango", "moduleId: 193 : Drivers : before"));
		// A VIEW intent with this log URL switches native logging on and points it at the file.
		app.sendBroadcast(new Intent(Intent.ACTION_VIEW, Uri.parse("ozwondertango://log?tango_logs=on&file=" + file)));
		// Called only to idle the main looper, so the broadcast is handled before the next log
		// line.
		logged("", "");
		Log.w("Drivers", "during");
		app.sendBroadcast(new Intent(Intent.ACTION_VIEW, Uri.parse("ozwondertango://log?tango_logs=off&file=" + file)));
		logged("", "");
		Log.i("Drivers", "after");
		assertTrue(logged("tango_sdk", "moduleId: 193 : Drivers : during"));
		// While logging is on, lines go to the native logger instead of Android. After it is off,
		// nothing more reaches the native logger.
		assertFalse(logged("Tango", "during") || logged("tango_sdk", "after"));
		try (InputStream in = new GZIPInputStream(new FileInputStream(file + ".gz"))) {
			// The file holds only the line written while logging was on, with its level letter W
			// and a newline.
			assertEquals("W moduleId: 193 : Drivers : during\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
