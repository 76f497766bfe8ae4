/*
 * Carries a mode of ACTION_INIT (1) or ACTION_REFRESH (2), read through getMode(); the codes start
 * at 1, so neither factory ever yields a mode of 0.
 */
package com.zalvono.moments.viewmodel.event;

public class RefreshForYouTabEvent {

    public final static int ACTION_INIT = 1;

    public final static int ACTION_REFRESH = 2;


    private int mode;

    private RefreshForYouTabEvent(int action) {
        mode = action;
    }

    public static RefreshForYouTabEvent init() {
        return new RefreshForYouTabEvent(ACTION_INIT);
    }

    public static RefreshForYouTabEvent refresh() {
        return new RefreshForYouTabEvent(ACTION_REFRESH);
    }

    public int getMode() {
        return mode;
    }
}
