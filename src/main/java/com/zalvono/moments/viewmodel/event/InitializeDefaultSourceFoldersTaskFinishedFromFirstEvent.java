/*
 * Carries no data; receivers react to its type alone.
 */
package com.zalvono.moments.viewmodel.event;

public class InitializeDefaultSourceFoldersTaskFinishedFromFirstEvent {
    public InitializeDefaultSourceFoldersTaskFinishedFromFirstEvent() {

    }
}
