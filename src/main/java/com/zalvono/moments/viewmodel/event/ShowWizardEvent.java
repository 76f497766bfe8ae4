/*
 * Holds a name string; showLiveWizard() is the only builder, so getName() always returns "live".
 */
package com.zalvono.moments.viewmodel.event;

public class ShowWizardEvent {

    private String name;

    private ShowWizardEvent(String name) {
        this.name = name;
    }

    public static ShowWizardEvent showLiveWizard() {
        return new ShowWizardEvent("live");
    }

    public String getName() {
        return name;
    }
}
