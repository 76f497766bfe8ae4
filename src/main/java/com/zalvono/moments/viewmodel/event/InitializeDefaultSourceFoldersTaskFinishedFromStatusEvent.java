/*
 * Holds no fields; only its distinct type separates it from the FromFirst event.
 */
package com.zalvono.moments.viewmodel.event;

public class InitializeDefaultSourceFoldersTaskFinishedFromStatusEvent {
    public InitializeDefaultSourceFoldersTaskFinishedFromStatusEvent() {

    }
}
