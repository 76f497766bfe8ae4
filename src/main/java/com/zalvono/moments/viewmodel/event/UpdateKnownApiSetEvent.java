/*
 * Holds no data; its type alone tells receivers to act.
 */
package com.zalvono.moments.viewmodel.event;

public class UpdateKnownApiSetEvent {

    public UpdateKnownApiSetEvent() {

    }
}
