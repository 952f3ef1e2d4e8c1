package com.prisatro.mail;

import android.content.Context;

import com.prisatro.util.Log;

/**
 * The SDK's mail driver; it holds the application context that mails are sent from.
 */
public class MailSender {
    private static final String TAG = "MailSender";
    private static final MailSender s_instance = new MailSender();

    private Context m_context;

    private MailSender() {}

    public static MailSender getInstance() {
        return s_instance;
    }

    /**
     * Each call replaces the held context, synchronized on the one instance.
     */
    public synchronized void init(Context context) {
        Log.v(TAG, "init " + context);
        m_context = context;
    }
}
