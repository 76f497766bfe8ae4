/*
 * The private constructor leaves upadateLanguage() as the only builder, so action() always returns
 * LANGUAGE_UPDATE, 0.
 */
package com.zalvono.moments.viewmodel.event;

public class LanguageUpdateEvent {
    public static final int LANGUAGE_UPDATE = 0;

    private int action;
    public int action() {
        return action;
    }

    private LanguageUpdateEvent(int action) {
        this.action = action;
    }

    public static LanguageUpdateEvent upadateLanguage() {
        return new LanguageUpdateEvent(LANGUAGE_UPDATE);
    }
}
