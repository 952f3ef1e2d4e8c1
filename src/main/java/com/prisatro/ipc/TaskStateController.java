package com.prisatro.ipc;

/**
 * What the SDK's IPC side may ask of the app's task: to bring its last activity to the front.
 */
public interface TaskStateController {
    void bringToForeground();
}
