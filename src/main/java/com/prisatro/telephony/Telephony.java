/*
 * Bridges Android telephony to native code through one shared instance, s_self, which
 * updateContext creates and registers both as a PhoneStateListener for call and service state and,
 * through s_smsReceiver, for SMS-sent broadcasts. Call-state changes are stored in s_callState and
 * passed to native code as a mapped state, while service state is kept for isServiceAvailable. A
 * send goes sendSms or sendSmsFromNative, then sendSms_, which stores a pending SmsEntry under a
 * new serial and a random code and hands the parts to SmsManager. Each part's result comes back as
 * a broadcast to onReceiveSmsSend, which matches serial and code and fires the entry's callback
 * once. updateContext must have run before any send; otherwise the callback gets 622 at once.
 */
package com.prisatro.telephony;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.prisatro.corefacade.coremanagement.CoreManager;
import com.prisatro.corefacade.logger.KeyValueCollection;
import com.prisatro.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends PhoneStateListener so the same object can be passed to TelephonyManager.listen; the
 * private constructor means the only instance is the one updateContext stores in s_self.
 */
public class Telephony extends PhoneStateListener {
    /**
     * errorCode is the broadcast result code (Activity.RESULT_OK on success, an SmsManager error
     * otherwise), or 622 or 714 when sendSms fails before any result can arrive.
     */
    public interface SmsCallback {
        void onSmsSent(int errorCode, String phoneNumber);
    }

    private static final String TAG = Telephony.class.getName();
    /**
     * Private action that both the PendingIntent and the receiver's IntentFilter use, so only
     * these send results reach onReceiveSmsSend; the two extras carry the entry's serial and
     * random code back.
     */
    private static final String ACTION_SMS_SENT = "com.prisatro.app.SMS_SENT_ACTION";
    private static final String EXTRA_SERIAL = "com.prisatro.app.SMS_SERIAL";
    private static final String EXTRA_CODE = "com.prisatro.app.SMS_CODE";

    /**
     * Set on the first successful updateContext and never replaced; the receiver, both
     * synchronized blocks and sendSms all reach the instance through it.
     */
    private static Telephony s_self;
    /**
     * Idle until updateContext reads the real state, so getTangoState returns 0 before that.
     */
    private static int s_callState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Power-off until the first service-state callback, so isServiceAvailable is false until then.
     */
    private static int s_serviceState = ServiceState.STATE_POWER_OFF;

    /**
     * Next serial to hand out, read and incremented only under the s_self lock; it is also the
     * PendingIntent request code, which keeps each send's PendingIntent distinct.
     */
    private int m_smsSerial = 0;
    /**
     * Context used to create PendingIntents and to unregister the receiver; each updateContext
     * call replaces it.
     */
    private Context m_context;
    /**
     * Pending sends keyed by serial. An entry is removed when a matching result broadcast reports
     * a failed part or the last part sent, so sends with no result stay here.
     */
    private Map<Integer, SmsEntry> m_smsEntries = new HashMap<Integer, SmsEntry>();
    /**
     * One receiver for the process life, registered on at most one context at a time.
     */
    private static BroadcastReceiver s_smsReceiver;
    private static TelephonyManager s_telephonyManager;

    /**
     * Receives the value from callState2TangoState, so only 0, 2 or 3.
     */
    public native void onStateChangedNative(int state);

    /**
     * May be called again with a new context: the receiver moves to the new context and the
     * listener is registered again. A null context or a null TelephonyManager returns early
     * without touching s_self.
     */
    public synchronized static void updateContext(Context ctx) {
        if (ctx == null) {
            Log.e(TAG, "FATAL: updateContext(context = null)");
            return;
        }

        // cache telephony manager
        s_telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (s_telephonyManager == null) {
            Log.e(TAG, "FATAL: getSystemService() = null");
            return;
        }

        // Only the first successful call creates the instance and its receiver.
        if (null == s_self) {
            s_self = new Telephony();

            s_smsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // getResultCode() is the code the system set for this broadcast, which the
                    // entry lookup uses to tell success from failure.
                    s_self.onReceiveSmsSend(context, intent, getResultCode());
                }
            };
        }

        // Unregisters from the old context before registering on the new one; on the first call
        // m_context is still null, so nothing is unregistered.
        if (s_self.m_context != null) {
            s_self.m_context.unregisterReceiver(s_smsReceiver);
        }

        s_self.m_context = ctx;
        ctx.registerReceiver(s_smsReceiver, new IntentFilter(ACTION_SMS_SENT));

        // current call state
        s_callState = s_telephonyManager.getCallState();
        s_telephonyManager.listen(s_self, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SERVICE_STATE);
        Log.v(TAG, "in updateContext(), phone listener is registered");
    }

    /**
     * Stores the new state before onStateChanged so native code sees the same value getTangoState
     * would return.
     */
    public synchronized void onCallStateChanged(int state, String incomingNumber) {
        s_callState = state;
        onStateChanged();
        super.onCallStateChanged(state, incomingNumber);
    }

    public synchronized void onServiceStateChanged(ServiceState state) {
        s_serviceState = state.getState();
        super.onServiceStateChanged(state);
    }

    /**
     * Maps Android call states to the values native code gets: off-hook gives 3, ringing gives 2,
     * and idle or any other value gives 0, so 1 is never produced.
     */
    private static int callState2TangoState(int callState)  {

        int tangoState = 0;

        switch (callState) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
                tangoState = 3;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                tangoState = 2;
                break;
            case TelephonyManager.CALL_STATE_IDLE:
            default:
                tangoState = 0;
                break;
        }

        return tangoState;
    }

    private void onStateChanged() {
        Log.v(TAG, "in onStateChanged(), call state is " + s_callState);
        onStateChangedNative(callState2TangoState(s_callState));
    }

    /**
     * The result comes from s_callState, as last set by updateContext or onCallStateChanged; e.g.
     * after a ringing callback it returns 2.
     */
    public synchronized static int getTangoState() {
        int callState = s_callState;

        if (s_telephonyManager != null) {
            s_telephonyManager.getCallState();
        }

        Log.v(TAG, "in getTangoState(), call state is " + callState);
        return callState2TangoState(callState);
    }

    // make an attempt to avoid NullPointerExceptions as much as possible
    public static void sendSms(String phoneNumber, String message, SmsCallback callback) {
        // s_self is null until updateContext succeeds; then the callback gets 622. An exception
        // from sendSms_ gives 714. Both paths call the callback directly, so it must be non-null
        // here.
        if (s_self != null) {
            try { 
                s_self.sendSms_(phoneNumber, message, callback);
            } catch (Exception e) {
                KeyValueCollection collection = KeyValueCollection.create();
                if (null != collection) {
                    collection.add("atm_event_type", "send_sms_exception");
                    collection.add("receiver_number", phoneNumber);
                    collection.add("exception", e.toString());
                    CoreManager.getService().getCoreLogger().logUIEvent(collection);
                }
                callback.onSmsSent(714, phoneNumber);
            }
        } else {
            KeyValueCollection collection = KeyValueCollection.create();
            if (null != collection) {
                collection.add("atm_event_type", "null_s_self");
                collection.add("receiver_number", phoneNumber);
                CoreManager.getService().getCoreLogger().logUIEvent(collection);
            }
            callback.onSmsSent(622, phoneNumber);
        }
    }
    
    // return true if sending message as is will be split into multiple sms parts
    public static boolean willMessageSpanMultipleSMS(String message) {
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> smsbody = smsManager.divideMessage(message);
        return smsbody.size() > 1;
    }

    // send sms from C++ code
    public static void sendSmsFromNative(String phoneNumber, String message, final int nativeSerial) {
        Log.v(TAG, "in sendSMSFromNative(), number is:" + phoneNumber +
                " message: " + message + ", serial is " + nativeSerial);

        sendSms(phoneNumber, message, new Telephony.SmsCallback() {
            public void onSmsSent(int errorCode, String phoneNumber) {
                boolean success = (Activity.RESULT_OK == errorCode); 
                onSmsSentNative(nativeSerial, success, errorCode, phoneNumber); 
            }
        });
    } 
    
    /**
     * True only while the last service-state callback reported STATE_IN_SERVICE.
     */
    public static boolean isServiceAvailable() {
        return s_serviceState == ServiceState.STATE_IN_SERVICE;
    }

    private static native void onSmsSentNative(int nativeSerial, boolean success, int extraCode, String phoneNumber);

    private Telephony() {}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void getSignalStrength(KeyValueCollection collection) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            List<CellInfo> info = s_telephonyManager.getAllCellInfo();
            if (info != null && info.size() != 0) {
                CellInfo serving = info.get(0);
                if (serving instanceof CellInfoLte) {
                    collection.add("network", "lte");
                    collection.add("dbm", Integer.toString(((CellInfoLte)serving).getCellSignalStrength().getDbm()));
                    collection.add("asu", Integer.toString(((CellInfoLte)serving).getCellSignalStrength().getAsuLevel()));
                } else if (serving instanceof CellInfoGsm) {
                    collection.add("network", "gsm");
                    collection.add("dbm", Integer.toString(((CellInfoGsm)serving).getCellSignalStrength().getDbm()));
                    collection.add("asu", Integer.toString(((CellInfoGsm)serving).getCellSignalStrength().getAsuLevel()));
                } else if (serving instanceof CellInfoCdma) {
                    collection.add("network", "cdma");
                    collection.add("dbm", Integer.toString(((CellInfoCdma)serving).getCellSignalStrength().getDbm()));
                    collection.add("asu", Integer.toString(((CellInfoCdma)serving).getCellSignalStrength().getAsuLevel()));                   
                }
            }
        }
    }
    
    /**
     * Records a pending entry first, then sends, so the result broadcast always finds its entry.
     * Each part of a multipart message reports its own result through the send's PendingIntent.
     */
    private void sendSms_(String phoneNumber, String message, final SmsCallback callback) {
        Log.v(TAG, "in sendSMS(), number is:" + phoneNumber + " message: " + message);

        final int serial;
        final int securityCode;
        SmsManager smsManager = SmsManager.getDefault();
        // The part count sets how many OK results the entry must see before its callback fires.
        ArrayList<String> smsbody = smsManager.divideMessage(message);

        // Same lock as onReceiveSmsSend, so the serial increment and the map insert happen
        // together, and the HashMap is only ever touched under this lock.
        synchronized (s_self) {
            serial = m_smsSerial;
            ++m_smsSerial;

            // A fresh random code per send; a result whose code differs from the stored one is
            // dropped, so a broadcast with a matching serial alone cannot complete the entry.
            securityCode = new SecureRandom().nextInt();
            
            SmsEntry entry = new SmsEntry();
            entry.securityCode = securityCode;
            entry.phoneNumber = phoneNumber;
            entry.callback = callback;
            entry.parts = smsbody.size();

            m_smsEntries.put(serial, entry);
        }

        Intent intent = new Intent(ACTION_SMS_SENT);
        intent.putExtra(EXTRA_SERIAL, serial);
        intent.putExtra(EXTRA_CODE, securityCode);
        ArrayList<PendingIntent> sentPIs = new ArrayList<PendingIntent>();
        // Request code serial gives each send its own PendingIntent; FLAG_UPDATE_CURRENT makes a
        // reused request code take this intent's extras.
        PendingIntent sentPI = PendingIntent.getBroadcast(m_context, serial, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        // The same PendingIntent is listed once per part, so a 3-part message yields three
        // broadcasts that all carry this serial and code.
        for (int i = 0; i < smsbody.size(); i++) {
            sentPIs.add(sentPI);
        }
        Log.v(TAG, "in sendSMS(), sending to number:" + phoneNumber +
                   " message: " + message + ", serial: " + serial + ", code " + securityCode);
        // Results arrive later and asynchronously through s_smsReceiver; with no delivery intents,
        // only sent results are reported.
        smsManager.sendMultipartTextMessage(phoneNumber, null, smsbody, sentPIs, null);

        KeyValueCollection collection = KeyValueCollection.create();
        if (null != collection) {
            collection.add("atm_event_type", "telephony_send_sms");
            collection.add("receiver_number", phoneNumber);
            // Logs the random code as unique_id, the same value onReceiveSmsSend logs, so the send
            // and its results can be matched in the events.
            collection.add("unique_id", Integer.toString(securityCode));
            collection.add("call_state", Integer.toString(s_telephonyManager.getCallState()));
            collection.add("data_activity", Integer.toString(s_telephonyManager.getDataActivity()));
            collection.add("data_state", Integer.toString(s_telephonyManager.getDataState()));
            collection.add("sim_state", Integer.toString(s_telephonyManager.getSimState()));
            collection.add("roam", Boolean.toString(s_telephonyManager.isNetworkRoaming()));
            collection.add("msg_parts", Integer.toString(smsbody.size()));
            getSignalStrength(collection);
            CoreManager.getService().getCoreLogger().logUIEvent(collection);
        }
    }

    private void onReceiveSmsSend(Context context, Intent intent, final int resultCode) {
        // Missing extras default to -1; serials start at 0, so -1 matches no entry unless the
        // counter has gone negative.
        final int serial = intent.getIntExtra(EXTRA_SERIAL, -1);
        final int securityCode = intent.getIntExtra(EXTRA_CODE, -1);
        // Only shown in the log line below; the callback gets resultCode, not this value.
        final int errorCode = intent.getIntExtra("errorCode", 195948557);

        KeyValueCollection collection = KeyValueCollection.create();
        if (null != collection) {
            collection.add("atm_event_type", "telephony_sms_result_handler");
            collection.add("unique_id", Integer.toString(securityCode));
            collection.add("result_code", Integer.toString(resultCode));
            CoreManager.getService().getCoreLogger().logUIEvent(collection);
        }

        // Without extras the result is only logged, and the pending entry stays in the map.
        if (intent.getExtras() == null) {
            return;
        }

        String kv = "";

        for (String key : intent.getExtras().keySet()) {
            kv += key;
            kv += ":";
            kv += intent.getExtras().get(key).toString();
            kv += ";";
        }

        Log.v(TAG, "in onReceiveSmsSend(), serial is:" + serial + ", result is: "
                   + resultCode + " error code:" + errorCode
                   + " bundle size:" + intent.getExtras().size()
                   + " kv: " + kv);
        
        SmsEntry smsEntry = null;

        // Look up and remove the entry under the lock, so each entry's callback runs at most once:
        // on the first failed part, or once every part has been sent. The callback itself is
        // invoked after the lock is released.
        synchronized (s_self) {
            smsEntry = m_smsEntries.get(serial);
            if (null != smsEntry && smsEntry.securityCode != securityCode) {
                Log.w(TAG, "SMS security code mismatched." + 
                        "  Expected: " + smsEntry.securityCode + ", actual " + securityCode);
                smsEntry = null;
            }

            // Example: a 3-part send stores parts = 3; two OK results decrement it to 1, and the
            // third reaches 0, removes the entry and fires with RESULT_OK. If part two fails, the
            // decrement is skipped, the entry is removed at once and fires with that code, and
            // later results find nothing.
            if (null != smsEntry && (resultCode != Activity.RESULT_OK || --smsEntry.parts == 0)) {
                m_smsEntries.remove(serial);
            } else {
                smsEntry = null;
            }
        }

        if (null != smsEntry) {
            // A null callback is skipped, but the entry has already been removed.
            if (null != smsEntry.callback) {
                Log.v(TAG, "callback result code:" + resultCode + " phone number: " + smsEntry.phoneNumber);
                smsEntry.callback.onSmsSent(resultCode, smsEntry.phoneNumber);
            }
        }
    }

    /**
     * One pending send; securityCode and parts are read and changed only under the s_self lock,
     * and parts counts the OK results still expected.
     */
    private class SmsEntry {
        int securityCode;
        String phoneNumber;
        SmsCallback callback;
        int parts;
    }
}
