/*
 * Carries one final message string, stored as passed and returned by getMessage().
 */
package com.zalvono.moments.viewmodel.event;

public class SnackbarEvent {
    private final String message;
    
    public String getMessage() {
        return message;
    }

    public SnackbarEvent(String message) {
        this.message = message;
    }
}
