/*
 * Carries REFRESH_ALL (0) or REFRESH_CHECKED (1), each from its own factory; the private
 * constructor keeps action() to these two values.
 */
package com.zalvono.moments.viewmodel.event;

public class ShareRoleEvent {
    public static final int REFRESH_ALL = 0;
    public static final int REFRESH_CHECKED = 1;

    private int action;
    public int action() {
        return action;
    }

    private ShareRoleEvent(int action) {
        this.action = action;
    }

    public static ShareRoleEvent refreshAll() {
        return new ShareRoleEvent(REFRESH_ALL);
    }

    public static ShareRoleEvent refreshChecked() {
        return new ShareRoleEvent(REFRESH_CHECKED);
    }
}
