/*
 * Reports a delete outcome through two final flags, built only by the two factories.
 */
package com.zalvono.moments.viewmodel.event;

public class DoDeleteTaskFinishedEvent {
    public final boolean isSuccess;
    /**
     * Meaningful only when isSuccess is false: success() always sets it false, while
     * permissionFail() passes the caller's value through.
     */
    public final boolean isPermissionFailInPrimary;

    public static DoDeleteTaskFinishedEvent success() {
        return new DoDeleteTaskFinishedEvent(true, false);
    }

    public static DoDeleteTaskFinishedEvent permissionFail(boolean isPermissionFailInPrimary) {
        return new DoDeleteTaskFinishedEvent(false, isPermissionFailInPrimary);
    }

    private DoDeleteTaskFinishedEvent(boolean isSuccess, boolean isPermissionFailInPrimary) {
        this.isSuccess = isSuccess;
        this.isPermissionFailInPrimary = isPermissionFailInPrimary;
    }
}
