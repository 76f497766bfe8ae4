/*
 * The private constructor makes getProfile() the only builder, so action() always returns
 * PROFILE_GET, 0.
 */
package com.zalvono.moments.viewmodel.event;

public class ProfileEvent {
    public static final int PROFILE_GET = 0;

    private int action;
    public int action() {
        return action;
    }

    private ProfileEvent(int action) {
        this.action = action;
    }

    public static ProfileEvent getProfile() {
        return new ProfileEvent(ProfileEvent.PROFILE_GET);
    }
}
