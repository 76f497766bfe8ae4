/*
 * Carries a selected index fixed at construction; no bound check is made on it.
 */
package com.zalvono.moments.viewmodel.event;

public class MainTabChangeEvent {
    private int selectedIndex;
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public MainTabChangeEvent(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
