package com.zalvono.moments.util;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers with the default bus at most once, so paired onStart/onStop calls never throw for a
 * subscriber that is already (un)registered.
 */
public class EventBusHelper {
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
