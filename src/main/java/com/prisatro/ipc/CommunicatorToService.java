package com.prisatro.ipc;

import android.content.Context;

import com.prisatro.util.Log;

/**
 * The app's side of the link to the social app's service: it holds the application context and
 * the controller of the app's task for that link.
 */
public class CommunicatorToService {
    private static final String TAG = "CommunicatorToService";
    /**
     * Made when the class loads: the one instance for the process.
     */
    private static final CommunicatorToService s_instance = new CommunicatorToService();

    private Context m_context;
    private TaskStateController m_taskStateController;

    private CommunicatorToService() {}

    public static CommunicatorToService getInstance() {
        return s_instance;
    }

    /**
     * A later init replaces the context held.
     */
    public synchronized void init(Context context) {
        Log.v(TAG, "init " + context);
        m_context = context;
    }

    /**
     * Replaces any earlier controller; passing null clears it.
     */
    public synchronized void setTaskStateController(TaskStateController controller) {
        m_taskStateController = controller;
    }
}
