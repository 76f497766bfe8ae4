/*
 * Carries one flag that defaults to false when the no-argument constructor is used.
 */
package com.zalvono.moments.viewmodel.event;

public class RefreshTabViewPagerEvent {
    private boolean gotoTabMore = false;

    public RefreshTabViewPagerEvent() {
    }

    public RefreshTabViewPagerEvent(boolean gotoTabMore) {
        this.gotoTabMore = gotoTabMore;
    }

    public boolean isGotoTabMore() {
        return gotoTabMore;
    }
}
