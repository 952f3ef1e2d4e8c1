package com.prisatro.corefacade.coremanagement;

import com.prisatro.corefacade.logger.KeyValueCollection;
import com.prisatro.util.Log;
import com.prisatro.util.LogModule;

/**
 * Entry point to the core's services; here, its logger.
 */
public class CoreManager {
    /**
     * Made when the class loads, so getService never returns null and needs no locking.
     */
    private static final CoreManager s_service = new CoreManager();
    private final CoreLogger m_coreLogger = new CoreLogger();

    private CoreManager() {}

    public static CoreManager getService() {
        return s_service;
    }

    public CoreLogger getCoreLogger() {
        return m_coreLogger;
    }

    /** Writes UI events through the SDK's Log under the atm module. */
    public static class CoreLogger {
        public void logUIEvent(KeyValueCollection collection) {
            // Logged at info level, with the fields in the order they were added.
            Log.i(LogModule.atm, "UI event " + collection);
        }
    }
}
