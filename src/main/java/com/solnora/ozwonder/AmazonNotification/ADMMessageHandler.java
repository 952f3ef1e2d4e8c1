package com.solnora.ozwonder.AmazonNotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.solnora.ozwonder.OzWonderMainActivity;
import com.solnora.ozwonder.R;
import com.solnora.ozwonder.utils.http.HttpRequest;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ADMMessageHandler extends ADMMessageHandlerBase {

    /**
     * These fields are static, so they are shared by all handler instances but last only as long
     * as the process.
     */
    private static String savedMessage = null;
    private static int numberOfMissedMessages = 0;
    public static boolean inBackground = true;
    public static String LOG_TAG = "ADMservice";

    /**
     * Receiver that routes ADM intents to ADMMessageHandler.
     */
    public static class MessageAlertReceiver extends ADMMessageReceiver {

        public MessageAlertReceiver() {
            super(ADMMessageHandler.class);
        }
    }

    public ADMMessageHandler() {
        super(ADMMessageHandler.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    protected void onMessage(final Intent intent) {

        Log.i("onMessage", "received a message");

        final String msgKey = getString(R.string.json_data_msg_key);
        final String intentAction = getString(R.string.intent_msg_action);

        // Extract the message data from the intent
        final Bundle extras = intent.getExtras();

        // Call the verifyMD5Checksum method to verify that the message was not corrupted in transit.
        verifyMD5Checksum(extras);

        // Null when the payload has no "message" key.
        String msg = extras.getString("message");

        // When true, the message becomes a system notification; otherwise it is broadcast to the
        // running app, whose receiver must match both the action and the category read from
        // resources.
        if (inBackground) {

            postNotification(msg);
        } else {

            final String msgCategory = getString(R.string.intent_msg_category);

            // Package our message onto an intent for later access
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(intentAction);
            broadcastIntent.addCategory(msgCategory);

            // assemble the data payload
            broadcastIntent.putExtra(msgKey, msg);
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Generates a notification based on the payload.
     * If user selects notification, start the main activity
     */
    private void postNotification(String newMsg) {
        savedMessage = newMsg;

        numberOfMissedMessages += 1;

        // Get handle to ApplicationContext, NotificationManager
        Context ctx = getApplicationContext();
        final ApplicationInfo info = ctx.getApplicationInfo();
        NotificationManager mNotificationManager = (NotificationManager)
            ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // instantiate NotificationCompat.Builder
        NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(ctx);

        // Set pending intent to launch Activity.class
        Intent notificationIntent = new Intent(ctx, OzWonderMainActivity.class);
        notificationIntent.putExtra("remoteNotification", newMsg);
        // With SINGLE_TOP and CLEAR_TOP, an existing main activity instance is reused rather than
        // stacked again.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        stackBuilder.addParentStack(OzWonderMainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, so tapping any of them delivers the latest message.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set notification params
        mBuilder.setSmallIcon(info.icon)
                .setContentTitle(ctx.getPackageManager().getApplicationLabel(info))
                .setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(newMsg)).setContentText(newMsg).setAutoCancel(true);

        // Set Content Intent and send Notification
        mBuilder.setContentIntent(contentIntent);
        // The missed-message count is the notification id, so each missed message gets its own
        // entry (1, 2, 3...). After the count is reset, ids restart at 1 and replace older entries
        // with the same id.
        mNotificationManager.notify(numberOfMissedMessages, mBuilder.build());

        Log.d(LOG_TAG, "postNotification");
    }

    public static String getMostRecentMissedMessage() {
        // Reading the message resets the counter, but the saved text is kept, so a second call
        // returns the same message.
        numberOfMissedMessages = 0;
        return savedMessage;
    }

    public static int getNumberOfMissedMessages() { return numberOfMissedMessages; }


    private void verifyMD5Checksum(final Bundle extras) {

        final String consolidationKey = getString(R.string.json_data_consolidation_key);

        // The message consolidation key is an optional field and is not included in the message.
        // As a result, it is not included in the md5 sent from the service.

        final Set<String> extrasKeySet = extras.keySet();
        final Map<String, String> extrasHashMap = new HashMap<String, String>();

        // Pull the data from the intent into a Map object that can be used by the checksum calculator
        for (final String key : extrasKeySet) {
            // The checksum field and the consolidation key are left out because the service's
            // checksum does not cover them.
            if (!key.equals("adm_message_md5") && !key.equals(consolidationKey)) {
                extrasHashMap.put(key, extras.getString(key));
            }
        }

        // We will use a sample checksum calculator to verify the integrity of the message.
        final ADMSampleMD5ChecksumCalculator checksumCalculator = new  ADMSampleMD5ChecksumCalculator();
        final String md5 = checksumCalculator.calculateChecksum(extrasHashMap);

        // A mismatching MD5 checksum indicates a corrupted message.
        final String admMd5 = extras.getString("adm_message_md5");

        // A mismatch is only logged, and the message is still delivered.
        if (!admMd5.trim().equals(md5.trim())) {
            final String errMsg = "SampleADMMessageHandler:onMessage MD5 checksum verification failure. Message received with errors";
            Log.w("verifyMD5Checksum", errMsg);
        }
    }

    @Override
    protected void onRegistrationError(final String error) {
        Log.e("onRegistrationError", " failed reg id :" + error);
    }

    @Override
    protected void onRegistered(final String registrationId) {
        Log.i("onRegistered", " success reg id :"+registrationId);

        // sync the registration information with our servers
        try {
            HashMap<String, String> parms = new HashMap<String, String>();

            parms.put("appid", getString(R.string.sw_app_id));
            // The cast requires getInstance to return the main activity.
            parms.put("gudid", ((OzWonderMainActivity)OzWonderMainActivity.getInstance()).getUDID());
            parms.put("token", registrationId);

            String parameters = HttpRequest.buildQuery(parms);
            String url = new URI(getString(R.string.amazon_notification_protocol),
                    null,
                    "//" + getString(R.string.amazon_notification_endpoint),
                    parameters,
                    null).toASCIIString();

            // Make the http request
            new HttpRequest().execute(url);
        } catch (URISyntaxException e1) { }
    }

    @Override
    protected void onUnregistered(final String oldRegId) {
        Log.i("onUnregistered", " unreg id :"+oldRegId);
    }
}
