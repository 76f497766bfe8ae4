/*
 * Carries no fields; its type alone is the signal to receivers.
 */
package com.zalvono.moments.viewmodel.event;

public class ForceLogoutEvent {
    public ForceLogoutEvent() { }
}
