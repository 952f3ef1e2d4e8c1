package com.cydefen.sdk;

/**
 * Hands out the process's one Session. It is made on first use and lives as long as the process.
 */
public class SessionFactory {
    private static SessionImpl session;

    private SessionFactory() {}

    /**
     * Synchronized, so two threads that both arrive first still get the same session.
     */
    public static synchronized Session getSession() {
        if (session == null) {
            session = new SessionImpl();
        }
        return session;
    }
}
