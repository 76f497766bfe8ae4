/*
 * Carries one of two login action codes, chosen by its static factories, with an ApiLoginException
 * attached only for the OTP case.
 */
package com.zalvono.moments.viewmodel.event;

import com.zalvono.moments.network.ApiLoginException;

public class LoginExceptionEvent {
    public static final int EVENT_NEED_OTP = 0;
    public static final int EVENT_RELOGIN = 1;

    /**
     * Null for EVENT_RELOGIN events, since needRelogin() uses the one-argument constructor; check
     * action() before reading it.
     */
    private ApiLoginException mException;
    public ApiLoginException getException() {
        return mException;
    }

    private int action;
    public int action() {
        return action;
    }

    private LoginExceptionEvent(int code) {
        this.action = code;
    }

    private LoginExceptionEvent(int code, ApiLoginException exception) {
        this.action = code;
        this.mException = exception;
    }

    public static LoginExceptionEvent needOtp(ApiLoginException e) {
        return new LoginExceptionEvent(EVENT_NEED_OTP, e);
    }

    public static LoginExceptionEvent needRelogin() {
        return new LoginExceptionEvent(EVENT_RELOGIN);
    }

}
