/*
 * Carries a single unread flag, fixed at construction and read through isUnread().
 */
package com.zalvono.moments.viewmodel.event;

public class ExploreUnreadEvent {
    private boolean unread;
    public boolean isUnread() {
        return unread;
    }

    public ExploreUnreadEvent(boolean isUnread) {
        this.unread = isUnread;
    }
}
