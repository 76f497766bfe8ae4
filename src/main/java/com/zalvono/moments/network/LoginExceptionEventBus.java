/*
 * Lazily creates a single EventBus, separate from the default bus, using double-checked locking.
 * The volatile field makes the finished instance visible to other threads.
 */
package com.zalvono.moments.network;

import org.greenrobot.eventbus.EventBus;

/*
 * Separate EventBus instance for login exception events.
 */
public class LoginExceptionEventBus {

    static volatile EventBus alternativeEventBusInstance;

    public static EventBus getAlternativeEventBus() {
        if (alternativeEventBusInstance == null) {
            synchronized (EventBus.class) {
                if (alternativeEventBusInstance == null) {
                    alternativeEventBusInstance = new EventBus();
                }
            }
        }
        return alternativeEventBusInstance;
    }
}
