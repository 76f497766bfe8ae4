/*
 * Carries no data; receivers act on the arrival of an instance alone.
 */
package com.zalvono.moments.viewmodel.event;

public class CustomizeBackupFoldersTaskFinishedEvent {
    public CustomizeBackupFoldersTaskFinishedEvent() {

    }
}
